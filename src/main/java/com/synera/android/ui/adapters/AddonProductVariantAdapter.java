/*
 * Shows one button per variant of an add-on product, labelled with the variant's first option type
 * value. Tapping a button passes the product id, variant id, discount price and price as strings
 * to the AddonProductVariant callback. The tap then moves the highlight from the last tapped
 * button to this one. The last tapped view and its text are kept in adapter fields shared by all
 * rows, so one button at a time carries the selected look.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.productDetail.AddonProduct;
import com.synera.android.models.productDetail.OptionTypeValue;
import com.synera.android.models.productDetail.Variant;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.AddonProductVariantDialogFragment;

import java.util.ArrayList;

public class AddonProductVariantAdapter extends RecyclerView.Adapter<AddonProductVariantAdapter.RecyclerViewHolder> {
    public static final String TAG = "AddonProductVariantAdapter";
    private AddonProduct mAddonProduct;
    Context mContext;
    /**
     * Both start null, so the first tap has nothing to reset; after each tap they hold the button
     * just tapped.
     */
    private View mLastClickedView = null;
    private TextView mSizeText = null;
    /**
     * Receives the chosen variant; it is the dialog fragment passed to the constructor.
     */
    private AddonProductVariant addonProductVariantLoader;

    public interface AddonProductVariant {
        void addonDesignToLineItem(String productId, String variantId, String discountPrice, String price);
    }

    public AddonProductVariantAdapter(AddonProduct addonProduct, FragmentActivity activity, Context context, AddonProductVariantDialogFragment productVariant) {
        this.mAddonProduct = addonProduct;
        mContext = context;
        addonProductVariantLoader = productVariant;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.addon_products_button_layout, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        try {
            Variant variant = mAddonProduct.getVariants().get(position);
            // The cast needs the variant to return an ArrayList; any other list type throws and
            // ends in the catch below.
            ArrayList<OptionTypeValue> optionTypeValues = (ArrayList<OptionTypeValue>) variant.getOptionTypeValues();
            // Only the first option type value labels the button. An empty list throws here
            // instead of reaching the else, so the catch hides the button.
            if (optionTypeValues.get(0) != null) {
                holder.mAddonButton.setVisibility(View.VISIBLE);
                holder.mAddonButton.setText(optionTypeValues.get(0).getName());
                holder.mAddonButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.d(TAG, "" + mAddonProduct.getId());
                        // The callback runs before the highlight changes. The ids and prices are
                        // turned into strings inside the click handler, which the bind-time catch
                        // does not cover.
                        addonProductVariantLoader.addonDesignToLineItem(mAddonProduct.getId().toString(),
                                variant.getId().toString(), variant.getDiscountPrice().toString(),
                                variant.getPrice().toString());
                        // Restores the previously tapped button to the light background and black
                        // text before the new one is marked.
                        if (mLastClickedView != null && mSizeText != null) {
                            mLastClickedView.setBackgroundResource(R.drawable.square_light_white_layout);
                            mSizeText.setTextColor(mContext.getResources().getColor(R.color.black));
                        }
                        mLastClickedView = view;
                        mSizeText = holder.mAddonButton;
                        view.setBackgroundResource(R.drawable.square_layout);
                        holder.mAddonButton.setTextColor(mContext.getResources().getColor(R.color.white));
                    }
                });
            } else
                holder.mAddonButton.setVisibility(View.GONE);
        } catch (Exception exception) {
            // A failure while binding is logged and the row's button is hidden, so the list itself
            // does not crash.
            holder.mAddonButton.setVisibility(View.GONE);
            CrashReportManager.logException(TAG +" AddonProVariantAdapter"+ exception.toString());
        }
    }

    @Override
    public int getItemCount() {
        // One row per variant, matching the index used in onBindViewHolder.
        return mAddonProduct.getVariants().size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView mAddonButton;

        RecyclerViewHolder(View view) {
            super(view);
            mAddonButton = view.findViewById(R.id.variantButton);
        }
    }
}
