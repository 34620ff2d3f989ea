/*
 * Binds a product design into a grid card: title, image, an optional offer message, the display
 * price, a struck-through original price and a percent-off badge. setupDesignItem sets the click
 * handler and image, then passes each value to a setter. Each setter hides its view when the value
 * is missing or zero, so reused holders never show stale text. Prices are formatted by
 * getPriceText as the symbol, a space and the Double's string form.
 */
package com.synera.android.ui.widgets.home;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.Utils.HomePageRedirectionUtil;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.events.HomePageEvents;
import com.synera.android.models.searchResults.Design;
import com.synera.android.models.searchResults.ProductOffer;
import com.synera.android.ui.widgets.WrapContentDraweeView;

public class DesignItemWidget extends BoardItemViewHolder {
    private WrapContentDraweeView itemImage;
    private TextView itemTitle;
    private TextView itemDisplayPrice;
    private TextView itemActualPrice;
    private TextView percentOff;
    private TextView productOffer;

    public DesignItemWidget(View itemView) {
        super(itemView);
        this.itemTitle = itemView.findViewById(R.id.item_title);
        this.itemDisplayPrice = itemView.findViewById(R.id.display_price);
        this.itemActualPrice = itemView.findViewById(R.id.actual_price);
        this.percentOff = itemView.findViewById(R.id.percent_off);
        this.itemImage = itemView.findViewById(R.id.item_image);
        this.productOffer = itemView.findViewById(R.id.product_offer);
    }

    public void setupDesignItem(final Design design) {
        // A tap opens the product page by design id and title. It then logs the click with the
        // board id and board type from the base holder.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageRedirectionUtil.redirectProduct(v.getContext(), String.valueOf(design.getId()), design.getTitle());
                HomePageEvents.tagDesignItemClicked(design,getBoardId(), getBoardType());
            }
        });
        itemTitle.setText(design.getTitle());

        Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(design.getSizes().getSmall()));
        // The aspect ratio is set before the image URI so the view is sized as 7 wide by 8 high.
        itemImage.setAspectRatio(7f/8f);
        itemImage.setDiskCache(true);
        itemImage.setImageURI(imageUri);

        String currencySymbol = Utils.getCurrencySymbol(design.getHexSymbol(), design.getSymbol(),design.getStringSymbol());
        setProductOffer(design.getProductOffer());
        setDisplayPrice(design.getDiscountPrice(), currencySymbol);
        // The discount price is passed as well so the original price can be hidden when the two
        // match.
        setActualPrice(design.getDiscountPrice(), design.getPrice(), currencySymbol);
        setPercentOff(design.getDiscountPercent());
    }

    private void setProductOffer(ProductOffer productOffer){
        // The message is shown only when an offer exists and its message is not blank; otherwise
        // the view is hidden.
        if(productOffer != null && !StringUtils.isBlank(productOffer.getMsg())){
            this.productOffer.setVisibility(View.VISIBLE);
            this.productOffer.setText(productOffer.getMsg());
        } else {
            this.productOffer.setVisibility(View.GONE);
        }
    }
    private void setDisplayPrice(Double displayPrice, String currencySymbol) {
        // Null and zero both hide the price. The Double is unboxed for the zero test only after
        // the null check.
        if(displayPrice != null && displayPrice != 0) {
            itemDisplayPrice.setVisibility(View.VISIBLE);
            itemDisplayPrice.setText(getPriceText(displayPrice, currencySymbol));
        } else {
            itemDisplayPrice.setVisibility(View.GONE);
        }
    }

    private void setActualPrice(Double displayPrice, Double actualPrice, String symbol) {
        // equals compares the boxed Doubles by value. With a discount of 799.0 and a price of
        // 999.0, "$ 999.0" is shown struck through. Equal prices hide this view so the amount
        // appears once, and a null discount never equals, so the price is shown.
        if(actualPrice == null || actualPrice == 0 || actualPrice.equals(displayPrice)) {
            itemActualPrice.setVisibility(View.GONE);
        } else {
            itemActualPrice.setVisibility(View.VISIBLE);
            Spannable spannable = new SpannableString(getPriceText(actualPrice, symbol));
            spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), 0);
            itemActualPrice.setText(spannable);
        }
    }

    /**
     * Concatenation uses Double's string form, so a price of 499 reads "$ 499.0".
     */
    private String getPriceText(Double price, String currencySymbol) {
        return currencySymbol + " " + price;
    }

    private void setPercentOff(Double percentDiscount) {
        if(percentDiscount == null || percentDiscount == 0) {
            percentOff.setVisibility(View.GONE);
        } else {
            percentOff.setVisibility(View.VISIBLE);
            // intValue truncates, so 33.9 shows as "-33%" and 0.4 shows as "-0%".
            percentOff.setText("-" + percentDiscount.intValue() + "%");
        }
    }

    public static DesignItemWidget viewInflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_design_item, parent, false);
        return new DesignItemWidget(view);
    }
}
