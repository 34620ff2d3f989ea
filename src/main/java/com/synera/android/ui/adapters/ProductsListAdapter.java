/*
 * Binds each order line item from a list into a row showing its image, certification badge, title,
 * quantity, price, add-ons, variants, amount, discount and refund amount. onBindViewHolder reads
 * one item by position and turns each optional field into a string, with null becoming empty. It
 * then shows, fills or hides the matching view depending on whether that string is empty. Add-ons
 * and variants are built as child TextViews by two helpers that read the same item by position.
 * Row taps reach the listener through the holder's ripple callback, and any exception while
 * binding is logged rather than thrown.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.models.OrderReturns.LineItemAddon;
import com.synera.android.models.OrderReturns.OptionTypeValue;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ProductsListAdapter extends RecyclerView.Adapter<ProductsListAdapter.ProductViewHolder> {
    /**
     * Used as a prefix for log lines and crash reports, and passed to the image view as its
     * calling class.
     */
    private final String TAG = ProductsListAdapter.class.getSimpleName();
    /**
     * Held by reference, so every bind and the item count read the caller's list directly.
     */
    private ArrayList<LineItem> mProductsList;
    /**
     * Receives the holder's position when a row's ripple animation finishes.
     */
    private ProductClickListener mProductClickListener;

    public ProductsListAdapter(ArrayList<LineItem> productsList, ProductClickListener productClickListener) {
        // The size is read before the list is stored, so a null list throws here in the
        // constructor rather than during a later bind.
        Logger.d("debuglogging", TAG + " : ProductsListAdapter() : products list size : " + productsList.size());
        this.mProductsList = productsList;
        this.mProductClickListener = productClickListener;
    }

    /**
     * Callback for row taps; the position comes from the holder, not from the line item.
     */
    public interface ProductClickListener {
        void onProductClicked(int position);
    }

    @Override
    public ProductsListAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.list_item_track_orders, parent, false);

        return new ProductViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ProductsListAdapter.ProductViewHolder holder, final int position) {
        // The whole bind runs inside one try, so a failure part way through, such as a null sizes
        // object, leaves the later views holding whatever this recycled holder showed before.
        try {
            LineItem product = mProductsList.get(position);

            String currencySymbol = product.getCurrencySymbol();
            // Resolves the symbol shown before every amount in the row; the same string is passed
            // to the add-on helper so add-on prices use it too.
            String currency_symbol = Utils.getCurrencySymbol(product.getHexSymbol(), currencySymbol, null);

            String strTitle, strDesigner, strMRP, strPrice, strSubTotal, strDiscount, strNetPrice;

            // A null title becomes empty, which hides the title view further down.
            if (product.getTitle() != null) {
                strTitle = product.getTitle();
            } else {
                strTitle = "";
            }

            if (product.getDesignerName() != null && !product.getDesignerName().trim().isEmpty()) {
                strDesigner = product.getDesignerName();
                holder.mDesigner.setText(strDesigner);
            }

            if (String.valueOf(product.getQuantity()) != null) {
                strMRP = String.valueOf(product.getQuantity());
            } else {
                strMRP = "";
            }

            if (String.valueOf(product.getPrice()) != null) {
                strPrice = String.valueOf(product.getPrice());
            } else {
                strPrice = "";
            }

            // A null total, net price or discount becomes an empty string, and the matching view
            // is hidden below.
            if(product.getTotal() != null) {
                strSubTotal = String.valueOf(product.getTotal());
            } else {
                strSubTotal = "";
            }

            if(product.getNetPrice() != null) {
                // Net price is trimmed, so " 450.00 " is shown as "Refund Amount: <symbol>
                // 450.00".
                strNetPrice = String.valueOf(product.getNetPrice().trim());
            } else {
                strNetPrice = "";
            }

            if(product.getDiscount() != null) {
                strDiscount = String.valueOf(product.getDiscount().trim());
            } else {
                strDiscount = "";
            }

            Context context = holder.mProductImage.getContext();
            // Uses the small-medium image size; a null sizes object throws here and ends the bind
            // through the catch below.
            String imgUrl = mProductsList.get(position).getSizes().getSmallM();
            // Records the normalized image URL in the crash log before the image is loaded.
            Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(imgUrl));

            // The badge is set visible or gone in both branches, because a recycled holder may
            // still show the previous item's badge.
            if(product.getSyneraCertified()) {
                holder.mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                holder.mSyneraCertifiedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.synera_certified));
            } else {
                holder.mSyneraCertifiedImageView.setVisibility(View.GONE);
            }

            // The same normalized URL that was logged is parsed and handed to the image view.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(imgUrl));
            WrapContentDraweeView mImageView = holder.mProductImage;
            mImageView.setCallingClass(TAG);
            mImageView.setImageURI(uri);

            if (!strTitle.isEmpty()) {
                holder.mTitle.setVisibility(View.VISIBLE);
                holder.mTitle.setText(strTitle);
            } else {
                holder.mTitle.setVisibility(View.GONE);
            }

            holder.mDesigner.setVisibility(View.GONE);

            if (!strMRP.isEmpty()) {
                holder.mQuantity.setText("Quantity: " + strMRP);
            } else {
                holder.mQuantity.setVisibility(View.GONE);
            }

            if (!strPrice.equalsIgnoreCase("")) {
                holder.mSubTotal.setText("Price: " + currency_symbol + " " + strPrice);
            } else {
                holder.mSubTotal.setVisibility(View.GONE);
            }

            // Add-ons are laid out after the price line; the helper looks up the item again by
            // position.
            setLineItemAddons(holder, position, currency_symbol);

            if (!strSubTotal.isEmpty()) {
                holder.mTotal.setVisibility(View.VISIBLE);
                holder.mTotal.setText("Amount: " + currency_symbol + " " + strSubTotal);
            } else {
                holder.mTotal.setVisibility(View.GONE);
            }

            // The container is shown when a variant exists, but the helper can still hide it when
            // there are no option values or when it fails.
            if(product.getVariant() != null) {
                holder.mVariantLL.setVisibility(View.VISIBLE);
                setLineItemVariants(holder, position);
            } else {
                holder.mVariantLL.setVisibility(View.GONE);
            }

            // With a discount of "50" the line reads "Discount: <symbol> 50".
            if(!strDiscount.isEmpty()) {
                String mDiscountValue;
                mDiscountValue = "Discount: " + currency_symbol + " " + strDiscount;
                holder.mDiscount.setVisibility(View.VISIBLE);
                holder.mDiscount.setText(mDiscountValue);
            } else {
                holder.mDiscount.setVisibility(View.GONE);
            }

            if(!strNetPrice.isEmpty()) {
                String mNetPriceValue;
                mNetPriceValue = "Refund Amount: " + currency_symbol + " " + strNetPrice;
                holder.mRefundAmount.setVisibility(View.VISIBLE);
                holder.mRefundAmount.setText(mNetPriceValue);
            } else {
                holder.mRefundAmount.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Errors only go to the debug log and the crash report manager; the row keeps whatever
            // was set before the failure.
            Logger.d("debuglogging", TAG + " : onBindViewHolder() : exception : " + e.toString());
            CrashReportManager.logException(TAG + " : onBindViewHolder() : exception\n" + e.toString());
        }
    }

    /**
     * Rebuilds the add-on rows as one TextView per add-on, with the name on the first line and the
     * symbol plus snapshot price on the second. With an empty list both the label and the
     * container are hidden, and a null list throws to the caller's catch.
     */
    private void setLineItemAddons(final ProductsListAdapter.ProductViewHolder holder, int position, String currencySymbol) {
        Logger.d("debuglogging", TAG + " : setLineItemAddons()");
        List<LineItemAddon> lineItemAddonList = mProductsList.get(position).getLineItemAddons();
        int addonsSize = lineItemAddonList.size();

        if (addonsSize > 0) {
            LinearLayout layout = holder.mLineItemAddonLL;
            holder.mAddons.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            // Cleared first because a recycled holder still carries the previous item's add-on
            // views.
            layout.removeAllViews();

            for (int i = 0; i < addonsSize; i++) {
                String strLineItemAddonName = lineItemAddonList.get(i).getName();
                String strLineItemAddonPrice = lineItemAddonList.get(i).getSnapshotPrice();
                TextView textView = new TextView(layout.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each add-on line sits 5 dp below the one before, converted to pixels.
                lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                textView.setLayoutParams(lp);
                textView.setText(strLineItemAddonName + ": \n" + currencySymbol + " " + strLineItemAddonPrice);
                layout.addView(textView);
            }
        } else {
            holder.mAddons.setVisibility(View.GONE);
            holder.mLineItemAddonLL.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the variant rows as "optionType: name" text, so type "Size" with name "M" gives
     * "Size: M". An empty list hides the container. Any exception also hides it and is reported to
     * Crashlytics here, so it never reaches onBindViewHolder's catch.
     */
    private void setLineItemVariants(final ProductsListAdapter.ProductViewHolder holder, int position) {
        try {
            List<OptionTypeValue> optionTypeValueList = mProductsList.get(position).getVariant().getOptionTypeValues();
            int optionTypeValueListSize = optionTypeValueList.size();
            if (optionTypeValueListSize > 0) {
                LinearLayout layout = holder.mVariantLL;
                // Cleared so that option values from a previously bound item are not kept.
                layout.removeAllViews();

                for(int i = 0; i < optionTypeValueListSize; i++){
                    String strVariantName = optionTypeValueList.get(i).getPName();
                    String strVariantType = optionTypeValueList.get(i).getOptionType();
                    TextView textView = new TextView(layout.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                    textView.setLayoutParams(lp);
                    textView.setText(strVariantType + ": " + strVariantName);
                    layout.addView(textView);
                }
            } else {
                holder.mVariantLL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : setLineItemVariants() : exception : " + e.toString());
            holder.mVariantLL.setVisibility(View.GONE);
            Throwable mVariantException = new Throwable(TAG + " Variant issue\n" + e.toString());
            Crashlytics.logException(mVariantException);
        }

    }

    // return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the live list size, which has to match the items that bind by position.
        return mProductsList.size();
    }

    // class to hold a reference to each item of layout manager
    public class ProductViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        /**
         * Looked up once per inflated row and reused on every later bind of this holder.
         */
        TextView mTitle, mDesigner, mQuantity, mSubTotal, mTotal, mAddons;
        RippleView mProductRippleView;
        WrapContentDraweeView mProductImage;
        LinearLayout mLineItemAddonLL, mVariantLL;
        ImageView mSyneraCertifiedImageView;
        TextView mDiscount, mRefundAmount;

        public ProductViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.txtTitle);
            mDesigner = (TextView) v.findViewById(R.id.txtDesigner);
            mQuantity = (TextView) v.findViewById(R.id.txtQuantity);
            mSubTotal = (TextView) v.findViewById(R.id.currentPriceTextView);
            mTotal = (TextView) v.findViewById(R.id.txtTotal);
            mProductImage = (WrapContentDraweeView) v.findViewById(R.id.imgProduct);
            mLineItemAddonLL = (LinearLayout) v.findViewById(R.id.lineItemAddonsLL);
            mAddons = (TextView) v.findViewById(R.id.txtAddons);
            mVariantLL = (LinearLayout) v.findViewById(R.id.variantsLL);
            mProductRippleView = (RippleView) v.findViewById(R.id.productRippleView);
            mSyneraCertifiedImageView = (ImageView) v.findViewById(R.id.syneraCertifiedImageView);
            mDiscount = (TextView) v.findViewById(R.id.txtDiscount);
            mRefundAmount = (TextView) v.findViewById(R.id.txtNetPrice);
            // The ripple view may be absent from the layout; in that case the row raises no tap
            // callback.
            if (mProductRippleView != null)
                mProductRippleView.setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Reports the tap only after the ripple animation completes, passing the holder's
            // current position.
            mProductClickListener.onProductClicked(getPosition());
        }
    }

}
