/*
 * Shows order items as image rows with a checkbox; only returnable items get a visible checkbox
 * and full opacity. Tapping the image toggles the checkbox, and each checkbox change reports the
 * holder's bound position and new state to the listener. Long presses report the adapter position
 * instead. The last image-tapped holder is kept in a static field shared by all instances, which
 * the static onButtonClicked toggles. The checked state shown is taken from each item's stored
 * flag at bind time.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.orders.DesignerOrder;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.OrderDetails;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;

/**
 * Adapter to Hold Products
 */

public class ReturnSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = ReturnSelectionAdapter.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this adapter; it is set only when an item image
     * is tapped.
     */
    private static ProductViewHolder selectedViewHolder;
    /**
     * Each item supplies its image sizes, its returnable flag and its stored checked flag.
     */
    private  ArrayList<LineItem> mReturnableProductsList;
    Context context;
    OrderDetails mOrderDetails;
    int intDesignerOrderPosition;
    DesignerOrder mDesignerOrder;
    private boolean remove = false;
    /**
     * Each instance of this adapter reports to the listener passed to its own constructor.
     */
    private ProductSelectionListener mProductSelectionListener;

    public ReturnSelectionAdapter(ArrayList<LineItem> returnableProductsList, OrderDetails mOrderDetails, int intDesignerOrderPosition, Context context, ProductSelectionListener productSelectionListener) {
        super();
        this.mReturnableProductsList = returnableProductsList;
        this.mOrderDetails = mOrderDetails;
        this.intDesignerOrderPosition = intDesignerOrderPosition;
        this.context = context;
        this.mProductSelectionListener = productSelectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // One layout is used for every view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items_return, parent, false);

        return new ProductViewHolder(view);

    }

    public interface ProductSelectionListener {
        void onProductSelected(int position, Boolean isChecked);
        void onProductLongClicked(int position);
        void onProductClicked(Integer position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ProductViewHolder) {

            ProductViewHolder productViewHolder = (ProductViewHolder) viewHolder;
            // Stores the bound position on the holder so the checked-change listener can report
            // it; it is refreshed on every bind.
            productViewHolder.position = position;

            String imgUrl = mReturnableProductsList.get(position).getSizes().getSmallM();
            String largerUrl = mReturnableProductsList.get(position).getSizes().getLarge();
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(imgUrl));
            WrapContentDraweeView mImageView = productViewHolder.mProductImage;
            mImageView.setCallingClass("RETURNS");
            mImageView.setImageURI(uri);

            // setChecked fires the checkbox's change listener whenever the state differs from what
            // the holder last showed, so binding can itself report a selection to the listener.
            if (mReturnableProductsList.get(position).getReturnable()) {
                productViewHolder.mCheckBox.setVisibility(View.VISIBLE);
                productViewHolder.mCheckBox.setChecked(mReturnableProductsList.get(position).getChecked());
                productViewHolder.mProductImage.setAlpha(1.0f);

            } else {
                productViewHolder.mCheckBox.setVisibility(View.GONE);
                // Non-returnable items keep the image at half opacity and offer no checkbox.
                productViewHolder.mProductImage.setAlpha(0.5f);
            }
        }
    }

    private void setCheckBoxListener(final RecyclerView.ViewHolder holder, int position) {
        final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        // The position is stored as the checkbox tag so it can be read back when the box is
        // clicked.
        productViewHolder.mCheckBox.setTag(new Integer(position));
        productViewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClicked(holder,position);
            }
        });
    }


    /**
     * Holds one product row. Image taps, long presses and checkbox changes are passed to the
     * adapter's selection listener.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {

        WrapContentDraweeView mProductImage;
        CheckBox mCheckBox;
        /**
         * The adapter position from the last bind, read by the checked-change callback.
         */
        int position;

        public ProductViewHolder(View view) {
            super(view);

            this.mProductImage = (WrapContentDraweeView) view.findViewById(R.id.imgProduct);
            mProductImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers this holder before toggling, so a later onButtonClicked call
                    // toggles the same row.
                    selectedViewHolder = ProductViewHolder.this;
                    // Toggling fires the change listener below, which is what reports the
                    // selection; the image tap itself reports nothing directly.
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                }
            });

            this.mCheckBox = (CheckBox) view.findViewById(R.id.selectProductRadioButton);

            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses the position stored at bind time, not getAdapterPosition, unlike the
                    // long-press handler.
                    mProductSelectionListener.onProductSelected(position, isChecked);
                }
            });

            mProductImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mProductSelectionListener.onProductLongClicked(getAdapterPosition());
                    // Returning true consumes the long press, so the click listener above does
                    // not also run on release.
                    return true;
                }
            });

        }

    }

    /**
     * Flips the checkbox of the last image-tapped holder, which then reports the change through
     * that holder's listener. An image must have been tapped first, since the field starts null.
     */
    public static void onButtonClicked() {
        if(selectedViewHolder.mCheckBox.isChecked()) {
             selectedViewHolder.mCheckBox.setChecked(false);
        } else {
             selectedViewHolder.mCheckBox.setChecked(true);
        }
    }

    private void onProductClicked(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        int tag = (Integer) productViewHolder.mCheckBox.getTag();
        remove = productViewHolder.mCheckBox.isChecked();
        mReturnableProductsList.get(position).setChecked(!remove);
        mProductSelectionListener.onProductSelected(tag, remove);

    }

    /**
     * The row count follows the list's size.
     */
    public int getItemCount() {
        return mReturnableProductsList.size();
    }

}
