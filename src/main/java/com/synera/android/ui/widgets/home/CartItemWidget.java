/*
 * Binds one cart line item into a small card: title, quantity and price text, a thumbnail from the
 * item's small image, and taps that open the product page. A parent list creates the holder
 * through viewInflate, and the constructor looks up the four views once. setupCartItem then fills
 * them on each bind. Quantity and price both go through getSpannable, which keeps a plain label
 * and draws the value bold and black.
 */
package com.synera.android.ui.widgets.home;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.Utils.HomePageRedirectionUtil;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.models.cart.LineItem;
import com.synera.android.ui.widgets.WrapContentDraweeView;

public class CartItemWidget extends BoardItemViewHolder {
    private WrapContentDraweeView cartItemImage;
    private TextView itemTitle;
    private TextView quantityText;
    private TextView discountPrice;

    public CartItemWidget(View itemView) {
        super(itemView);
        this.cartItemImage = itemView.findViewById(R.id.item_image);
        this.itemTitle = itemView.findViewById(R.id.item_title);
        this.quantityText = itemView.findViewById(R.id.quantity);
        this.discountPrice = itemView.findViewById(R.id.discount_price);
    }

    /**
     * Expects a non-null item, because its getters are called before setupClickListener checks for
     * null. The image URL gets a scheme added if it lacks one before it is parsed into a Uri.
     */
    public void setupCartItem(final LineItem item) {
        setTitle(item.getTitle());
        setQuantity(String.valueOf(item.getQuantity()));
        // The currency symbol is picked by Utils.getCurrencySymbol from three forms held on the
        // item, and the price shown is the snapshot price.
        setDiscountPrice(Utils.getCurrencySymbol(item.getHexSymbol(),item.getStrCurrencySymbol(),item.getSymbol()), item.getSnapshotPrice());
        Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(item.getSizes().getSmall()));
        cartItemImage.setDiskCache(true);
        cartItemImage.setImageURI(imageUri);

        setupClickListener(item);
    }

    /**
     * Visibility is set in both branches because holders are reused. A blank title uses GONE so
     * the row takes no space, and a later non-blank title must show the view again.
     */
    private void setTitle(String title) {
        if(StringUtils.isBlank(title))
            itemTitle.setVisibility(View.GONE);
        else {
            itemTitle.setVisibility(View.VISIBLE);
            itemTitle.setText(title);
        }
    }

    private void setQuantity(String quantity) {
        if(StringUtils.isBlank(quantity))
            quantityText.setVisibility(View.GONE);
        else {
            quantityText.setVisibility(View.VISIBLE);
            // For quantity "2" this gives "Qty: 2", with only "2" bold and black.
            Spannable spannable = getSpannable("Qty: ", quantity);

            quantityText.setText(spannable, TextView.BufferType.SPANNABLE);
            // This colours the whole text black, label included, while the span colours only the
            // value.
            quantityText.setTextColor(Color.BLACK);
        }
    }

    private void setDiscountPrice(String currencySymbol, String discountPriceText) {
        if(StringUtils.isBlank(discountPriceText))
            discountPrice.setVisibility(View.GONE);
        else {
            // With symbol "$" and price "499" the view reads "Price: $ 499". A blank price hides
            // the row even when a symbol is present.
            String text = currencySymbol + " " + discountPriceText;
            Spannable spannable = getSpannable("Price: ", text);
            discountPrice.setVisibility(View.VISIBLE);
            discountPrice.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * The spans run from head.length() to the end of head plus value. For head "Qty: " (length 5)
     * and value "12", both spans cover indexes 5 to 7, so only "12" is styled.
     */
    private Spannable getSpannable(String head, String value) {
        int startIndex = head.length();
        Spannable spannable = new SpannableString(head + value);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + value.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, startIndex + value.length(), 0);
        return spannable;
    }

    /**
     * One listener is shared by the image and the title, so only those two views open the product.
     * The design id is turned into a string for the redirect.
     */
    private void setupClickListener(final LineItem item) {
        if(item != null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomePageRedirectionUtil.redirectProduct(view.getContext(), String.valueOf(item.getDesignId()), item.getTitle());
                }
            };

            cartItemImage.setOnClickListener(onClickListener);
            itemTitle.setOnClickListener(onClickListener);
        }

    }
    /**
     * attachToRoot is false because the RecyclerView attaches the holder's view itself.
     */
    public static CartItemWidget viewInflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_cart_item, parent, false);
        return new CartItemWidget(view);
    }
}
