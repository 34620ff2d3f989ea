/*
 * Shows a list of blocks as grid cells, each with an optional name and an image taken from the
 * block's main photo size. Every holder is inflated from one layout and gets the listener passed
 * to the adapter. Each holder listens for its ripple animation to finish and then reports its
 * current position to that listener. If binding throws, the block is serialized to JSON and logged
 * to Crashlytics instead of crashing the list.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.subcategory.Block;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

/**
 * Sub category adapter
 */

public class SubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed to each image view through setCallingClass and used as the prefix of logged binding
     * errors.
     */
    private final String TAG = SubCategoryAdapter.class.getSimpleName();
    /**
     * Kept by reference as passed in, so a later change to this list is read directly by binding
     * and by getItemCount.
     */
    List<Block> mBlocks;
    private SubCategoryClickListener mSubCategoryClickListener;

    public SubCategoryAdapter(List<Block> blocks, SubCategoryClickListener subCategoryClickListener) {
        this.mBlocks = blocks;
        mSubCategoryClickListener = subCategoryClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_block, parent, false);
        // Every holder gets the same listener instance that the adapter received in its
        // constructor.
        return new SubCategoryViewHolder(view, mSubCategoryClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            Block block = mBlocks.get(position);
            String blockName = block.getName();
            if (!TextUtils.isEmpty(blockName)) {
                ((SubCategoryViewHolder) holder).blockTextView.setText(blockName);
                // A recycled holder may have had its text hidden for a block without a name
                ((SubCategoryViewHolder) holder).blockTextView.setVisibility(View.VISIBLE);
            } else {
                ((SubCategoryViewHolder) holder).blockTextView.setVisibility(View.GONE);
            }
            // A recycled holder may still show the picture of another block
            ((SubCategoryViewHolder) holder).blockImageView.setImageURI((Uri) null);
            // If anything in this chain throws, the catch below logs it, and the image stays
            // cleared by the previous line, so the cell shows no picture.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(block.getPhoto().getSizes().getMain()));
            ((SubCategoryViewHolder) holder).blockImageView.setCallingClass(TAG);
            ((SubCategoryViewHolder) holder).blockImageView.setImageURI(uri);
        } catch (Exception ex) {
            String json = new Gson().toJson(mBlocks.get(position));
            Crashlytics.logException(new Throwable(TAG + " JSON:\n" + json + "\n" + ex.toString()));
        }
    }

    @Override
    public int getItemCount() {
        return mBlocks.size();
    }

    /**
     * Receives only a position, so the implementer has to look the block up in the list it gave
     * the adapter.
     */
    public interface SubCategoryClickListener {
        public void onSubCategoryBlockClicked(int currentItemPosition);
    }

    public class SubCategoryViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public WrapContentDraweeView blockImageView;
        public TextView blockTextView;
        RippleView rippleView;
        private SubCategoryClickListener mSubCategoryClickListener;

        public SubCategoryViewHolder(View itemView, SubCategoryClickListener subCategoryClickListener) {
            super(itemView);
            blockImageView = (WrapContentDraweeView) itemView.findViewById(R.id.blockImageView);
            blockTextView = (TextView) itemView.findViewById(R.id.blocktextView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            mSubCategoryClickListener = subCategoryClickListener;
            rippleView.setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // The position is read when the ripple finishes rather than at bind time, so it
            // reflects any move of the item since it was bound.
            mSubCategoryClickListener.onSubCategoryBlockClicked(getPosition());
        }
    }
}
