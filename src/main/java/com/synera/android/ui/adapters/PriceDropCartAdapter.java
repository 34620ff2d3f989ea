/*
 * Binds a list of PushCart entries into cart-style rows, reusing the list_item_cart layout and
 * CartAdapterRecycler's view holder. The type string given at construction picks the banner: a
 * stock count for "Quantity_Dropped_Cart" or a saving for "Price_Dropped_Cart". onBindViewHolder
 * fills the image, title, designer, stock state, prices, variant rows and addon rows, and a last
 * price-equals-total check can hide the extra detail again. Tapping the image, title or designer
 * opens the product detail screen. Out-of-stock rows raise the shared static counter, and a
 * per-instance set of positions keeps each position from being counted twice.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.cart.PushCart;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ProductDetailActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PriceDropCartAdapter extends RecyclerView.Adapter<CartAdapterRecycler.CartViewHolder> {

    private static final String TAG = PriceDropCartAdapter.class.getSimpleName();
    private List<PushCart> mCartItemList; //Container which holds Cartitems
    private Context mContext;  //Supportin context
    private PushCart mNotificationCart;
    /**
     * Static, so every instance shares this count, and each new adapter resets it to zero. It goes
     * up once for each out-of-stock row position, the first time that row is bound.
     */
    public static int outOfStockItems;
    /**
     * Positions already added to outOfStockItems; Set.add returns false for a repeat, so rebinding
     * a recycled row at the same position does not count it again.
     */
    private final Set<Integer> mCountedOutOfStockPositions = new HashSet<>();
    public DataChanged mDataChanged;
    private String mType;

    /**
     * Resets the static counter so counting starts over for this list; the list is kept by
     * reference. Type must be non-null, because onBindViewHolder calls equals on it.
     */
    public PriceDropCartAdapter(List<PushCart> mCartItemList, Context mContext,
                                DataChanged dataChanged, String Type) {
        this.mCartItemList = mCartItemList;
        this.mContext = mContext;
        mDataChanged = dataChanged;
        outOfStockItems = 0;
        mType = Type;
    }

    @Override
    public CartAdapterRecycler.CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.list_item_cart, parent, false);

        return new CartAdapterRecycler.CartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CartAdapterRecycler.CartViewHolder holder, int position) {
        final PushCart productDetail = mCartItemList.get(position);

        String currencySymbol = Utils.getCurrencySymbol(productDetail.getHexSymbol(),
                productDetail.getStrCurrencySymbol(), productDetail.getCurrencySymbol());

        String imageUrl = getImageUrl(productDetail);

        Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));
        holder.productImageView.setCallingClass(TAG);
        holder.productImageView.setImageURI(imageUri);
        // Both views are shown again on every bind because a recycled holder may still carry GONE
        // from an earlier row.
        holder.previousPriceRL.setVisibility(View.VISIBLE);
        holder.stockCountTextView.setVisibility(View.VISIBLE);

        // The quantity banner needs positive stock, e.g. stock 7 gives "Only 7 items left"; with
        // zero stock neither branch sets the text here.
        if(mType.equals("Quantity_Dropped_Cart")
                && productDetail.getStock() > 0){
            //Only 7 item available
            holder.stockCountTextView.setText("Only "+productDetail.getStock()+" items left");

        } else if(mType.equals("Price_Dropped_Cart")){

            // The saving shows only when the actual price parses higher than the current price,
            // e.g. "2000" against "1500"; the amount comes from getReducedAmount and is not
            // computed here. Both strings must parse as doubles, or parseDouble throws
            // NumberFormatException.
            if(productDetail.getActualPrice() != null
                    && Double.parseDouble(productDetail.getActualPrice()) > Double.parseDouble(productDetail.getPrice())){
                //YOU SAVE RS.1813.00
                holder.stockCountTextView.setText("You save " + currencySymbol +
                        productDetail.getReducedAmount() + " on this item");

            } else{
                holder.stockCountTextView.setVisibility(View.GONE);
            }
        }

        // Image, title and designer taps all hide the soft keyboard first and then open the same
        // detail screen.
        holder.productImageRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Utils.hideSoftKeyboard(mContext, rippleView);
                navigateToProductDetailScreen(productDetail);
            }
        });

        holder.productTitleTextView.setText(productDetail.getTitle());
        holder.productTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(mContext, view);
                navigateToProductDetailScreen(productDetail);
            }
        });

        holder.designerTextView.setText("by " + productDetail.getDesigner());
        holder.designerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(mContext, view);
                navigateToProductDetailScreen(productDetail);
            }
        });

        // Hidden by default so that only the limited-stock branch below shows it.
        holder.availableItemTextView.setVisibility(View.GONE);
        // parseBoolean is true only for "true" in any case; any other value, null included, falls
        // through to the stock checks.
        if (Boolean.parseBoolean(productDetail.getState())) {  //Product is published
            holder.outOfOrderTextView.setVisibility(View.GONE);
        } else if (productDetail.getStock() > 0) {
            String itemAvlabl;

            holder.availableItemTextView.setVisibility(View.VISIBLE);
            if(productDetail.getStock()==1)
                itemAvlabl = "Only " + productDetail.getStock() + " item available.";
            else
                itemAvlabl = "Only " + productDetail.getStock() + " items available.";

            holder.availableItemTextView.setText(itemAvlabl);
            holder.outOfOrderTextView.setVisibility(View.GONE);
            // Clamps the model's own quantity to the stock, e.g. quantity 5 with stock 3 becomes
            // 3; because the PushCart in the list is changed, the quantity text below and later
            // binds see the clamped value.
            if (productDetail.getQuantity() > productDetail.getStock())
                productDetail.setQuantity(productDetail.getStock());
        } else {
            holder.stockCountTextView.setVisibility(View.GONE);
            holder.outOfOrderTextView.setVisibility(View.VISIBLE);
            // Counted only on the first bind of this position.
            if (mCountedOutOfStockPositions.add(position))
                outOfStockItems++;
        }

        // previous or actual price
        if (productDetail.getActualPrice() != null) {
            holder.previousPriceTextView.setText(currencySymbol +
                    productDetail.getActualPrice().toString());
            // Adds the strike-through flag to the existing paint flags rather than replacing them.
            holder.previousPriceTextView.setPaintFlags(holder.previousPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Hides the whole previous-price block; the reset near the top of this method shows it
            // again on the next bind.
            holder.previousPriceRL.setVisibility(View.GONE);
        }

        // Selling price
        Logger.v(TAG, "Discount Price : " + productDetail.getDiscountPrice() + " -- >  And server price : " + productDetail.getPrice());
        holder.totalPriceTextView.setText(currencySymbol + productDetail.getPrice().toString());
        holder.subtotalPriceTextView.setText(currencySymbol + productDetail.getTotal().toString());

        // The quantity decides the subtotal first, but a variant or addon below can show it again
        // and the final price check can hide it.
        if (productDetail.getQuantity() > 1) {
            holder.subTotalText.setVisibility(View.VISIBLE);
            holder.subtotalPriceTextView.setVisibility(View.VISIBLE);
        } else {
            holder.subTotalText.setVisibility(View.GONE);
            holder.subtotalPriceTextView.setVisibility(View.GONE);
        }

        holder.quantitySpinnerText.setText(productDetail.getQuantity() + "");


        holder.removeImageButton.setVisibility(View.GONE);

        if(productDetail.getVariant() != null){

        if (productDetail.getVariant().getOptionTypeValues().size() > 0) {

            holder.variantLayout.setVisibility(View.VISIBLE);
            // Clears rows added by an earlier bind of this recycled holder; without it variant
            // rows would pile up.
            holder.variantLayout.removeAllViews();

            for(int i = 0 ; i < productDetail.getVariant().getOptionTypeValues().size() ;i++)
            {
                String key = productDetail.getVariant().getOptionTypeValues().get(i).getOptionType().toString() + ": ";
               String value = productDetail.getVariant().getOptionTypeValues().get(i).getPName().toString();

                View vaniantList = LayoutInflater.from(mContext).inflate(R.layout.addon_item, null);
                TextView addonKeyTxt =  vaniantList.findViewById(R.id.addon_key_textview);
                TextView addonValueTxt = vaniantList.findViewById(R.id.addon_value_textview);
                addonKeyTxt.setText(key);
                addonValueTxt.setText(value);
               holder.variantLayout.addView(vaniantList);

            }
            // Any variant shows the subtotal even when the quantity is 1.
            holder.subTotalText.setVisibility(View.VISIBLE);
            holder.subtotalPriceTextView.setVisibility(View.VISIBLE);
        } else {
            holder.variantLayout.setVisibility(View.GONE);
        }
        } else {
            holder.variantLayout.setVisibility(View.GONE);
        }

        if (productDetail.getLineItemAddons() != null) {

            if (productDetail.getLineItemAddons().size() > 0) {

                holder.addonLayout.setVisibility(View.VISIBLE);

                // Same clearing as for variants, so addon rows don't repeat across binds.
                holder.addonLayout.removeAllViews();

                for(int i = 0 ; i < productDetail.getLineItemAddons().size() ;i++)
                {
                    String key = productDetail.getLineItemAddons().get(i).getName().toString();
                    // The addon price is prefixed with the same currency symbol as the main
                    // prices.
                    String value = currencySymbol+productDetail.getLineItemAddons().get(i).getPrice();

                    View vaniantList = LayoutInflater.from(mContext).inflate(R.layout.addon_item, null);
                    TextView addonKeyTxt =  vaniantList.findViewById(R.id.addon_key_textview);
                    TextView addonValueTxt = vaniantList.findViewById(R.id.addon_value_textview);

                    addonKeyTxt.setText(key);
                    addonValueTxt.setText(value);

                    holder.addonLayout.addView(vaniantList);

                }

                holder.subTotalText.setVisibility(View.VISIBLE);
                holder.subtotalPriceTextView.setVisibility(View.VISIBLE);
            } else {
                holder.addonLayout.setVisibility(View.GONE);
            }
        } else {
            holder.addonLayout.setVisibility(View.GONE);
        }

        // Runs last on purpose: when the price equals the total, this overrides whatever the
        // earlier steps showed for subtotal, addons and variants.
        if (productDetail.getPrice().equals(productDetail.getTotal())) {
            holder.subTotalText.setVisibility(View.GONE);
            holder.subtotalPriceTextView.setVisibility(View.GONE);
            holder.addonLayout.setVisibility(View.GONE);
            holder.variantLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Reads the image URL; if reading it throws, the exception is sent to Crashlytics together
     * with the whole PushCart as JSON, and the starting value is returned instead.
     */
    private String getImageUrl(PushCart productDetail) {

        new DensityUtils().getDensity();

        String imageUrl = "";
        try {
            imageUrl = productDetail.getImage();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Image url issue\n" + new Gson().toJson(productDetail) + "\n"
                    + e.toString()));
        }

        return imageUrl;
    }

    @Override
    public int getItemCount() {
        return mCartItemList.size();
    }

    /**
     * Callbacks implemented by the host screen; this adapter only stores the instance in
     * mDataChanged.
     */
    public interface DataChanged {
        void removeItem(LineItem lineItem);

        void removeItem(PushCart lineItem);

        void updateQuantity(int position, int count);

        void updateFooterData(Cart cart);

        void couponApply(String couponName);

        void moveItemToWishList(int position);
    }

    /**
     * Always sends the listing type "Price_Dropped_Listing", whatever mType is; getDesignId must
     * be non-null because toString is called on it.
     */
    private void navigateToProductDetailScreen(PushCart productDetailResponse) {

        Bundle bundle = new Bundle();
        bundle.putString("productId", productDetailResponse.getDesignId().toString());
        bundle.putString("productTitle", productDetailResponse.getTitle());
        bundle.putString("listingType", "Price_Dropped_Listing");
        Intent intentProductDetail = new Intent(mContext, ProductDetailActivity.class);
        intentProductDetail.putExtras(bundle);
        mContext.startActivity(intentProductDetail);
    }
}
