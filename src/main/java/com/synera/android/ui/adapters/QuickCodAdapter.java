/*
 * Shows a cart in a RecyclerView for cash-on-delivery checkout, with one row per line item and one
 * extra footer row holding the delivery address, the coupon entry and the price totals. The
 * constructor moves items whose design id is in the non-COD list to the end, so row positions
 * index straight into the reordered list and the footer sits at position size. The footer's views
 * are also captured into adapter fields when the footer holder is created, and later binds read
 * those fields. User actions go back through the fragment given to the constructor, which serves
 * as both the DataChanged and the AddressChangedListener callback. The static counters are reset
 * in the constructor and grow as rows bind.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.address.Address;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.LineItem;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.AddAddressActivity;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.ViewAddressActivity;
import com.synera.android.ui.fragments.QuickCodFragment;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter registers itself as the click listener on the change-address link and as the ripple
 * listener on the add-address button, and tells the two apart by view id in onClick and
 * onComplete.
 */
public class QuickCodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RippleView.OnRippleCompleteListener, View.OnClickListener {

    /**
     * Used as the log and Crashlytics prefix, as the "Source" extra for the add-address screen,
     * and as the calling class given to each product image view.
     */
    public final String TAG = QuickCodAdapter.class.getSimpleName();
    /**
     * Request codes handed to startActivityForResult by startAddAddressActivity and
     * startChangeAddressActivity, so the hosting activity can tell the two results apart.
     */
    private static final int ADD_ADDRESS_INTENT = 1411;
    private static final int EDIT_ADDRESS_INTENT = 1412;
    private Context mContext;
    private Cart mCart;
    private List<LineItem> mLineItems;
    /**
     * Receives coupon-apply, quantity-change and remove-item requests; this adapter only reports
     * them and never edits the list for these actions itself.
     */
    private CartAdapterRecycler.DataChanged mDataChanged;
    private SharedPreferencesManager mAppSharedPrefs;
    private String currencyCode;
    private Address mAddress;
    /**
     * Coupon and address views are taken from the footer layout in onCreateViewHolder, so
     * setFooter and setAddress need that footer holder to have been created by this adapter first.
     */
    private EditText mCouponEditText;
    private RippleView mApplyRippleView;
    private TextView mCouponAppliedText;
    /**
     * Static, so they are shared by every instance; they count bind events rather than distinct
     * items, and a row bound again adds to them again.
     */
    public static int outOfStockItems;
    public static int limitedStockItems;
    public static int scrollToPosition;
    private TextView mPriceHeader;
    private AddressChangedListener mAddressChanged;
    private ImageButton arrows;
    RelativeLayout mPriceDetailHeader;
    private LocationManager mLocationManager;
    private TextView changeAddressLink;
    private RippleView addNewAddressButton;
    /**
     * Design ids that cannot be paid by COD; they decide the row order, the per-row "COD not
     * available" label and the "--" shown for COD charges.
     */
    private List<Integer> mNonCodIds;
    /**
     * A non-empty value makes setAddress highlight the mobile number after a delay.
     */
    private String mIsNoValid = "";
    /**
     * Worked out once in the constructor, so a change to the stored billing or shipping ids after
     * construction does not show until a new adapter is built.
     */
    private boolean isBillingShipping = false;
    private LinearLayout expandableContent;
    private LinearLayout mainContainer;
    private LinearLayout container;


    /**
     * Header is never returned by getItemViewType, so in practice only the Normal and Footer types
     * are created.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * The fragment is stored as both callback targets. The list from the cart is reordered in
     * place, because no copy is made here.
     */
    public QuickCodAdapter(Context context, Cart mCart, QuickCodFragment mdataChanged, Address mAddress,
                           List<Integer> mNonCodIds, String isNoValid) {
        this.mContext = context;
        this.mCart = mCart;
        this.mLineItems = mCart.getLineItems();
        this.mDataChanged = mdataChanged;
        this.mAppSharedPrefs = new SharedPreferencesManager(mContext);
        this.mAddress = mAddress;
        this.mAddressChanged = mdataChanged;
        outOfStockItems = 0;
        limitedStockItems = 0;
        scrollToPosition = 0;
        this.mNonCodIds = mNonCodIds;
        this.mIsNoValid = isNoValid;
        // Must run before any bind, since positions and myPosition captures refer to the reordered
        // list.
        sortNonCodLineItems();
        isBillingShipping = checkBillingShippingAddress();
    }

    // Moves the line items that cannot be paid by COD to the end of the list
    private void sortNonCodLineItems() {
        // Runs once per original item. A non-COD item at i is moved to the end and i stays put,
        // because the next item shifts into i; otherwise i advances. Items already moved are never
        // examined again. Example with [A*, B, C*, D] (starred items are non-COD): A moves to give
        // [B, C, D, A]; B stays (i=1); C moves to give [B, D, A, C]; D stays. Each group keeps its
        // relative order.
        if (mLineItems != null && mNonCodIds != null) {
            int remaining = mLineItems.size();
            int i = 0;
            for (; remaining > 0; remaining--) {
                if (mNonCodIds.contains(mLineItems.get(i).getDesignId())) {
                    LineItem mNonCodItem = mLineItems.get(i);
                    mLineItems.remove(i);
                    mLineItems.add(mNonCodItem);
                } else {
                    i++;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For Header nothing is inflated and null is returned.
        RecyclerView.ViewHolder rowView = null;
        switch (viewType) {
            case VIEW_TYPES.Header:
                // TODO : Add Header
                break;
            case VIEW_TYPES.Normal:
                View rawProductView = LayoutInflater.from(parent.getContext()).inflate((R.layout.list_item_quick_cod), parent, false);
                rowView = new QuickCodCartViewHolder(rawProductView);
                break;
            case VIEW_TYPES.Footer:
                View rowViewFooter = LayoutInflater.from(parent.getContext()).inflate((R.layout.quick_cod_view_footer), parent, false);

                // Kept in adapter fields as well as in the holder; setFooter and setAddress use
                // these fields, and the next footer creation overwrites them.
                addNewAddressButton = (RippleView) rowViewFooter.findViewById(R.id.add_address_ripple_view);
                changeAddressLink = (TextView) rowViewFooter.findViewById(R.id.change_address_link);
                mCouponEditText = (EditText) rowViewFooter.findViewById(R.id.coupon_code_editText);
                mApplyRippleView = (RippleView) rowViewFooter.findViewById(R.id.apply_coupon_ripple_view);
                mCouponAppliedText = (TextView) rowViewFooter.findViewById(R.id.coupon_applied);

                arrows = (ImageButton) rowViewFooter.findViewById(R.id.expandcollapsebutton);
                mPriceDetailHeader = (RelativeLayout) rowViewFooter.findViewById(R.id.price_details_header);
                mPriceHeader = (TextView) rowViewFooter.findViewById(R.id.price_value_header);
                container = (LinearLayout) rowViewFooter.findViewById(R.id.order_layout);
                mainContainer = (LinearLayout) rowViewFooter.findViewById(R.id.main_container);
                expandableContent = (LinearLayout) rowViewFooter.findViewById(R.id.expandableContent);

                changeAddressLink.setOnClickListener(this);
                addNewAddressButton.setOnRippleCompleteListener(this);
                // Hides the price header and the toggle arrow and forces the price details open,
                // so the breakdown is always expanded.
                mPriceHeader.setVisibility(View.GONE);
                arrows.setVisibility(View.GONE);
                expandableContent.setVisibility(View.VISIBLE);

                rowView = new QuickCodFooterViewHolder(rowViewFooter);
                break;
        }

        return rowView;
    }

    /**
     * The last position is always the footer, which holds the address section.
     */
    public void scrollToAddress(RecyclerView mRecyclerView) {
        mRecyclerView.smoothScrollToPosition(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Position size is the footer and every smaller position is an item row. Any exception
            // while binding is printed and sent to Crashlytics and then swallowed, so the row may
            // stay partly filled.
            if (position == mLineItems.size()) {
                setFooter(holder);
            } else {
                setCodCartDetails(holder, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));

        }
    }

    /**
     * Returns true only when an address is present and AddressUtil reports equal shipping and
     * billing ids. Any exception while reading them is logged and gives false.
     */
    private boolean checkBillingShippingAddress() {
        try {
            if (mAddress != null) {
                if (AddressUtil.getShipping_id() == AddressUtil.getBilling_id()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Billing or shipping address not available "
                    + e.getMessage()));
        }
        return false;
    }

    /**
     * Fills the footer's address block when an address exists. Otherwise it shows the no-address
     * layout and hides the change link, which is read from the adapter field.
     */
    private void setAddress(final RecyclerView.ViewHolder holder) {
        if (mAddress != null) {
            QuickCodFooterViewHolder addressHolder = (QuickCodFooterViewHolder) holder;
            addressHolder.addressName.setText(mAddress.getName());
            addressHolder.addressBody.setText(mAddress.getStreetAddress());
            addressHolder.addressCityWithPincode.setText(mAddress.getCity() + " - " + mAddress.getPincode());
            addressHolder.addressState.setText(mAddress.getState());
            addressHolder.addressCountry.setText(mAddress.getCountry());
            addressHolder.addressMobile.setText(" " + mAddress.getPhone());
            addressHolder.noAddressLayout.setVisibility(View.GONE);
            addressHolder.addressLayout.setVisibility(View.VISIBLE);
            changeAddressLink.setVisibility(View.VISIBLE);
            // The Handler is created on the binding thread, which is the main thread, and the
            // mobile field gets the red rounded background one second later. The runnable holds
            // this holder, so a recycled holder still gets the highlight.
            if (mIsNoValid != null && !mIsNoValid.equalsIgnoreCase("")) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        QuickCodFooterViewHolder addressHolder = (QuickCodFooterViewHolder) holder;
                        addressHolder.addressMobile.setBackground(mContext.getResources().getDrawable(R.drawable.bg_red_round_corners));
                    }
                };
                handler.postDelayed(runnable, 1000);
            }

            // The note is shown when billing and shipping differ, and it is always shown when
            // there is no address.
            if (isBillingShipping) {
                addressHolder.billingShippingSame.setVisibility(View.GONE);
            } else {
                addressHolder.billingShippingSame.setVisibility(View.VISIBLE);
            }

        } else {
            QuickCodFooterViewHolder addressHolder = (QuickCodFooterViewHolder) holder;
            addressHolder.addressLayout.setVisibility(View.GONE);
            addressHolder.noAddressLayout.setVisibility(View.VISIBLE);
            changeAddressLink.setVisibility(View.GONE);
            addressHolder.billingShippingSame.setVisibility(View.VISIBLE);
        }

    }

    private void setFooter(final RecyclerView.ViewHolder holder) {

        final QuickCodFooterViewHolder footerViewHolder = (QuickCodFooterViewHolder) holder;
        try {
            // The cart gives a hex code point. It is parsed in base 16, cast to char (keeping only
            // 16 bits) and turned into a one-character string, so "0024" gives 36 and then "$". On
            // any parse failure the code uses the cart's string symbol if it is non-empty, and
            // otherwise its plain symbol.
            currencyCode = String.valueOf(Character.toChars((char) Integer.parseInt(mCart.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "symbol encoding failed", e);
            Crashlytics.logException(new Throwable(TAG + " symbol encoding issue\n" + e.toString()));
            String symbol = mCart.getStrCurrencySymbol();
            if (symbol != null && !TextUtils.isEmpty(symbol)) {
                currencyCode = symbol;
            } else {
                currencyCode = mCart.getSymbol();
            }
        }

        // A separate preferences manager is built from the footer's context just to read and
        // update the stored currency label.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(footerViewHolder.footerTotalAmount.getContext());

        footerViewHolder.itemTotalAmount.setText(currencyCode + mCart.getItemTotal());
        footerViewHolder.discountAmount.setText("- " + currencyCode + mCart.getDiscount());
        String currency = sharedPreferencesManager.getCurrencySymbol();

        // The stored currency label follows the first line item's symbol whenever they differ;
        // with an empty list the stored value is kept.
        if (mLineItems.size() > 0) {
            if (!currency.equals(mLineItems.get(0).getSymbol())) {
                sharedPreferencesManager.setCurrencySymbol(mLineItems.get(0).getSymbol());
                currency = mLineItems.get(0).getSymbol();
            }
        }

        Double grandTotal = mCart.getGrandTotal();

        setAddress(holder);

        // "INR" or "Rs" (any case) show amounts with the bare symbol. For other labels the label
        // is prefixed only when it differs from the symbol; for example, label "USD" with symbol
        // "$" and total 12.5 gives "USD $12.5".
        if (currency.equalsIgnoreCase("INR") || currency.equalsIgnoreCase("Rs")) {
            footerViewHolder.totalCodAmount.setText(currencyCode + mCart.getTotalCodCharges());
            footerViewHolder.footerTotalAmount.setText(currencyCode + grandTotal);
            footerViewHolder.priceHeader.setText(currencyCode + grandTotal);
        } else {
            if (!currency.equals(currencyCode)) {
                footerViewHolder.totalCodAmount.setText(currency + " " + currencyCode + mCart.getTotalCodCharges());
                footerViewHolder.footerTotalAmount.setText(currency + " " + currencyCode + grandTotal);
                footerViewHolder.priceHeader.setText(currency + " " + currencyCode + grandTotal);
            } else {
                footerViewHolder.totalCodAmount.setText(currencyCode + mCart.getTotalCodCharges());
                footerViewHolder.footerTotalAmount.setText(currencyCode + grandTotal);
                footerViewHolder.priceHeader.setText(currencyCode + grandTotal);
            }
        }


        // The COD charges row is only visible for the "INR"/"Rs" labels, even though its text is
        // set in every case above.
        if (currency.equalsIgnoreCase("INR") || currency.equalsIgnoreCase("Rs")) {
            footerViewHolder.mTotalCodChargesView.setVisibility(View.VISIBLE);
        } else {
            footerViewHolder.mTotalCodChargesView.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on every footer bind. It hides the keyboard and
        // passes the trimmed coupon text to the fragment.
        mApplyRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Utils.hideSoftKeyboard(mContext, rippleView);
                mDataChanged.couponApply(mCouponEditText.getText().toString().trim());
            }
        });

        // Picks the first cart message that contains the applied-coupon prefix and shows it in
        // full; if none matches, the coupon line is hidden.
        List<String> messageList = new ArrayList<String>(Arrays.asList(mCart.getMessages()));
        Iterator<String> messageIterator = messageList.iterator();
        String message = "";
        while (messageIterator.hasNext()) {
            String msg = messageIterator.next();
            if (msg.contains("Applied Discount Coupon - ")) {
                message = msg;
                break;
            }
        }
        if (!message.equalsIgnoreCase("")) {
            mCouponAppliedText.setVisibility(View.VISIBLE);
            mCouponAppliedText.setText(message);
            Logger.v(TAG, "Coupon Message : " + message);
        } else {
            mCouponAppliedText.setVisibility(View.GONE);
        }
        mCart.getMinimumOrderDiscount();
        mCart.getShippingDiscountOffer();

        // Runs after the amounts above so that, when any item cannot be paid by COD, the COD
        // charge text becomes "--" whatever was set before.
        if (mNonCodIds != null && mNonCodIds.size() > 0) {
            footerViewHolder.totalCodAmount.setText("--");
        }
    }

    /**
     * Binds one item row. With one item or fewer the remove button is hidden, so the only item
     * cannot be removed from this row.
     */
    private void setCodCartDetails(RecyclerView.ViewHolder holder, int position) {
        final LineItem productDetail = mLineItems.get(position);
        final int myPosition = position;
        if (mLineItems.size() <= 1) {
            QuickCodCartViewHolder cartViewHolder = (QuickCodCartViewHolder) holder;
            cartViewHolder.removeImageButton.setVisibility(View.GONE);
        }

        try {
            // Same hex-to-symbol decoding as the footer, but from the item, with the same
            // fallbacks; it overwrites the shared currencyCode field that setFooter also writes.
            currencyCode = String.valueOf(Character.toChars((char) Integer.parseInt(productDetail.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "symbol encoding failed", e);
            Crashlytics.logException(new Throwable(TAG + " Currency encoding failed\n" + e.toString()));
            Logger.d(TAG, " Currency encoding failed\n" + e.toString());
            String symbol = productDetail.getStrCurrencySymbol();
            if (symbol != null && !TextUtils.isEmpty(symbol)) {
                currencyCode = symbol;
            } else {
                currencyCode = productDetail.getSymbol();
            }
        }

        // getImageUrl yields "" when the item has no sizes, and the scheme helper then runs on
        // that empty string.
        String url = Utils.addHttpSchemeIfMissing(getImageUrl(productDetail));
        Uri uri = Uri.parse(url);
        final QuickCodCartViewHolder cartViewHolder = (QuickCodCartViewHolder) holder;

        cartViewHolder.productImageView.setCallingClass(TAG);
        cartViewHolder.productImageView.setImageURI(uri);
        if (productDetail.getSyneraCertified()) {
            cartViewHolder.syneraCertifiedImageView.setVisibility(View.VISIBLE);
            cartViewHolder.syneraCertifiedImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.synera_certified));
        } else {
            cartViewHolder.syneraCertifiedImageView.setVisibility(View.GONE);
        }
        cartViewHolder.productTitleTextView.setText(productDetail.getTitle());
        cartViewHolder.designerTextView.setText("by " + productDetail.getDesigner());
        cartViewHolder.priceTextView.setText(" " + currencyCode + productDetail.getSnapshotPrice());
        cartViewHolder.subTotalTextView.setText(" " + currencyCode + productDetail.getTotal());

        // The subtotal line only adds information when more than one unit is ordered.
        if (productDetail.getQuantity() > 1) {
            cartViewHolder.subTotalTextView.setVisibility(View.VISIBLE);
            cartViewHolder.subTotalText.setVisibility(View.VISIBLE);
        } else {
            cartViewHolder.subTotalTextView.setVisibility(View.GONE);
            cartViewHolder.subTotalText.setVisibility(View.GONE);
        }

        // When the required stock is available both warnings are hidden. Otherwise, positive stock
        // shows "Only N item available" and zero or less shows out of stock; both cases bump a
        // static counter and record this row in scrollToPosition, so it holds the last such row
        // bound.
        if (productDetail.getRequiredStock()) {
            cartViewHolder.outOfOrderTextView.setVisibility(View.GONE);
            cartViewHolder.availableItemTextView.setVisibility(View.GONE);
        } else {
            if (productDetail.getStock() > 0) {
                cartViewHolder.availableItemTextView.setVisibility(View.VISIBLE);
                cartViewHolder.availableItemTextView.setText("Only " + productDetail.getStock() + " item available.");
                cartViewHolder.outOfOrderTextView.setVisibility(View.GONE);
                limitedStockItems++;
                scrollToPosition = position;
            } else {
                cartViewHolder.outOfOrderTextView.setVisibility(View.VISIBLE);
                cartViewHolder.availableItemTextView.setVisibility(View.GONE);
                outOfStockItems++;
                scrollToPosition = position;
            }
        }

        cartViewHolder.quantitySpinner.setText(productDetail.getQuantity() + " ");
        cartViewHolder.quantitySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(mContext, v);
                // Offers quantities 1 to stock, one per slot, and preselects the entry equal to
                // the current quantity. For example, with stock 3 the entries are "1", "2", "3";
                // quantity 2 checks index 1, and quantity 5 checks nothing (-1). Stock 0 shows a
                // toast instead.
                CharSequence[] items = new CharSequence[productDetail.getStock()];

                if (items.length > 0) {
                    for (int i = 1; i <= productDetail.getStock(); i++) {
                        items[i - 1] = String.valueOf(i);
                    }

                    int checkedItem = -1;
                    for (int itemCount = 0; itemCount < items.length; itemCount++) {
                        if (productDetail.getQuantity() == Integer.parseInt(items[itemCount].toString())) {
                            checkedItem = itemCount;
                            break;
                        }
                    }

                    new AlertDialog.Builder(mContext)
                            .setTitle("Choose Quantity")
                            .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is zero-based, so adding one gives the quantity. The
                                    // request is sent only when it differs from the current
                                    // quantity of the item at this row, and the dialog closes
                                    // either way.
                                    int itemSelected = which + 1;
                                    if (itemSelected != mLineItems.get(myPosition).getQuantity()) {
                                        mDataChanged.updateQuantity(productDetail.getId(), itemSelected);
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    Toast.makeText(mContext, "Sorry, we don't have this product in stock right now.", Toast.LENGTH_LONG).show();
                }

            }
        });

        cartViewHolder.removeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(mContext, v);
                // Sends the item currently at the bound position; removal and refresh are left to
                // the fragment.
                mDataChanged.removeItem(mLineItems.get(myPosition));
            }
        });

        // The rows are cleared before rebuilding, so a recycled holder does not pile up old rows.
        // One addon_item is inflated per option value and shows "type: name".
        if (productDetail.getVariant() != null) {
            if (productDetail.getVariant().getOptionTypeValues().size() > 0) {
                cartViewHolder.variantLayout.setVisibility(View.VISIBLE);
                cartViewHolder.variantLayout.removeAllViews();
                for (int j = 0; j < productDetail.getVariant().getOptionTypeValues().size(); j++) {
                    View variantView = LayoutInflater.from(mContext).inflate(R.layout.addon_item, null);
                    TextView key = (TextView) variantView.findViewById(R.id.addon_key_textview);
                    key.setText(productDetail.getVariant().getOptionTypeValues().get(j).getOptionType().toString() + ": ");
                    TextView value = (TextView) variantView.findViewById(R.id.addon_value_textview);
                    value.setText(productDetail.getVariant().getOptionTypeValues().get(j).getPName().toString());
                    cartViewHolder.variantLayout.addView(variantView);
                }
            } else {
                cartViewHolder.variantLayout.setVisibility(View.GONE);
            }
        } else {
            cartViewHolder.variantLayout.setVisibility(View.GONE);
        }

        // After sorting, the rows with this label are grouped at the end of the list.
        if (mNonCodIds.contains(productDetail.getDesignId())) {
            cartViewHolder.mCodNotAvailable.setVisibility(View.VISIBLE);
        } else {
            cartViewHolder.mCodNotAvailable.setVisibility(View.GONE);
        }


    }

    /**
     * The same reordered list the rows are bound from, not a copy.
     */
    public List<LineItem> getProducts() {
        return mLineItems;
    }

    /**
     * Any failure reading the small image size is logged with the item serialized by Gson, and the
     * empty URL is returned.
     */
    private String getImageUrl(LineItem item) {
        String imageUrl = "";
        try {
            imageUrl = item.getSizes().getSmallM();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Image Url exception\n" + new Gson().toJson(item) + "\n" + e.toString()));
        }

        return imageUrl;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the item count is treated as the footer.
        int returnType = VIEW_TYPES.Normal;
        if (position >= mLineItems.size()) {
            returnType = VIEW_TYPES.Footer;
        }
        return returnType;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty cart still shows a single footer row.
        return mLineItems.size() + 1;
    }

    /**
     * mContext must be a QuickCodActivity, because the result comes back to that activity under
     * ADD_ADDRESS_INTENT.
     */
    private void startAddAddressActivity(boolean enableLocation) {
        Intent intent = new Intent(mContext, AddAddressActivity.class);
        intent.putExtra("Source", TAG);
        intent.putExtra("isEnabled", enableLocation);
        ((QuickCodActivity) mContext).startActivityForResult(intent, ADD_ADDRESS_INTENT);
    }

    /**
     * Passes the stored addresses from preferences, so this needs mAppSharedPrefs to be non-null,
     * which is no longer true after onFragmentDestroy.
     */
    private void startChangeAddressActivity() {
        Intent intent = new Intent(mContext, ViewAddressActivity.class);
        intent.putExtra("getAddress", (mAppSharedPrefs.getAddresses()));
        ((QuickCodActivity) mContext).startActivityForResult(intent, EDIT_ADDRESS_INTENT);
    }

    @Override
    public void onClick(View view) {
        // Only the change-address link is handled; it is forwarded to the listener rather than
        // opening a screen here.
        if (view.getId() == R.id.change_address_link) {
            mAddressChanged.changeAddressClicked();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Adding an address needs a network connection. The listener is told whether GPS or
        // network location is on, and either one counts as on. Without a connection a snackbar is
        // shown, which needs mContext to be a QuickCodActivity.
        if (rippleView.getId() == R.id.add_address_ripple_view) {
            if (Utils.isNetworkAvailable(mContext)) {
                mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = mLocationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!isGPSEnabled && !isNetworkEnabled) {
                    mAddressChanged.addAddressClicked(false);
                } else {
                    mAddressChanged.addAddressClicked(true);
                }
            } else {
                Utils.showSnackBar("No Internet Connection.", (QuickCodActivity) mContext, Snackbar.LENGTH_LONG);
            }
        }
    }

    /**
     * Looks up each row's views once. The certified badge, the variant block and the COD label
     * start hidden until a bind decides their visibility.
     */
    public static class QuickCodCartViewHolder extends RecyclerView.ViewHolder {

        WrapContentDraweeView productImageView;
        TextView productTitleTextView;
        TextView designerTextView;
        TextView quantitySpinner;
        TextView stockCountTextView;
        TextView availableItemTextView;
        TextView priceTextView;
        TextView subTotalTextView;
        TextView subTotalText;
        ImageButton removeImageButton;
        TextView outOfOrderTextView;
        ImageView syneraCertifiedImageView;
        LinearLayout variantLayout;
        RippleView productImageRippleView;
        TextView mCodNotAvailable;

        public QuickCodCartViewHolder(View v) {
            super(v);
            productImageView = (WrapContentDraweeView) v.findViewById(R.id.productImageView);
            productImageRippleView = (RippleView) v.findViewById(R.id.productImageRippleView);
            syneraCertifiedImageView = (ImageView) v.findViewById(R.id.syneraCertifiedImageView);
            productTitleTextView = (TextView) v.findViewById(R.id.productDescriptionTextView);
            removeImageButton = (ImageButton) v.findViewById(R.id.removeImageButton);
            designerTextView = (TextView) v.findViewById(R.id.designerTextView);
            quantitySpinner = (TextView) v.findViewById(R.id.quantitySpinner);
            variantLayout = (LinearLayout) v.findViewById(R.id.variantLayout);
            mCodNotAvailable = (TextView) v.findViewById(R.id.cod_not_available);
            outOfOrderTextView = (TextView) v.findViewById(R.id.outOfStockTextView);
            stockCountTextView = (TextView) v.findViewById(R.id.cartStockCountTextView);
            availableItemTextView = (TextView) v.findViewById(R.id.availableItemTextView);
            priceTextView = (TextView) v.findViewById(R.id.priceTextView);
            subTotalTextView = (TextView) v.findViewById(R.id.subTotalTextView);
            subTotalText = (TextView) v.findViewById(R.id.subTotalText);

            syneraCertifiedImageView.setVisibility(View.GONE);
            variantLayout.setVisibility(View.GONE);
            mCodNotAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the footer's views. Some of the same views are also kept in adapter fields, and the
     * coupon ones are used only through those fields.
     */
    public static class QuickCodFooterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout addressLayout;
        RelativeLayout noAddressLayout;
        TextView addressName;
        TextView addressBody;
        TextView addressCityWithPincode;
        TextView addressState;
        TextView addressCountry;
        TextView addressMobile;
        TextView billingShippingSame;
        ImageButton arrows;
        TextView priceHeader;
        LinearLayout expandableContent;
        LinearLayout orderLayout;
        EditText couponCodeEditText;
        RippleView applyCouponRippleView;
        TextView itemTotalAmount;
        TextView discountAmount;
        RelativeLayout mTotalCodChargesView;
        TextView totalCodAmount;
        TextView footerTotalAmount;
        TextView couponAppliedText;

        public QuickCodFooterViewHolder(View itemView) {
            super(itemView);
            addressLayout = (RelativeLayout) itemView.findViewById(R.id.choosen_address);
            noAddressLayout = (RelativeLayout) itemView.findViewById(R.id.no_address_view);
            addressName = (TextView) itemView.findViewById(R.id.name);
            addressBody = (TextView) itemView.findViewById(R.id.address);
            addressCityWithPincode = (TextView) itemView.findViewById(R.id.city_with_pincode);
            addressState = (TextView) itemView.findViewById(R.id.state);
            addressCountry = (TextView) itemView.findViewById(R.id.country);
            addressMobile = (TextView) itemView.findViewById(R.id.mobile);
            billingShippingSame = (TextView) itemView.findViewById(R.id.cod_information);

            arrows = (ImageButton) itemView.findViewById(R.id.expandcollapsebutton);
            priceHeader = (TextView) itemView.findViewById(R.id.price_value_header);
            expandableContent = (LinearLayout) itemView.findViewById(R.id.expandableContent);
            orderLayout = (LinearLayout) itemView.findViewById(R.id.order_layout);


            couponCodeEditText = (EditText) itemView.findViewById(R.id.coupon_code_editText);
            applyCouponRippleView = (RippleView) itemView.findViewById(R.id.apply_coupon_ripple_view);
            itemTotalAmount = (TextView) itemView.findViewById(R.id.item_total_amt);
            discountAmount = (TextView) itemView.findViewById(R.id.discount_amt);
            mTotalCodChargesView = (RelativeLayout) itemView.findViewById(R.id.total_cod_charges_view);
            totalCodAmount = (TextView) itemView.findViewById(R.id.total_cod_amount);
            footerTotalAmount = (TextView) itemView.findViewById(R.id.total_amt);
            couponAppliedText = (TextView) itemView.findViewById(R.id.coupon_applied);
        }

    }

    /**
     * Releases the preferences reference; code that reads mAppSharedPrefs afterwards needs it
     * non-null.
     */
    public void onFragmentDestroy() {
        if (mAppSharedPrefs != null) {
            mAppSharedPrefs = null;
        }
    }

    /**
     * Implemented by the fragment passed to the constructor. addAddressClicked receives whether
     * any location provider is enabled.
     */
    public interface AddressChangedListener {
        void changeAddressClicked();

        void addAddressClicked(boolean enableLocation);
    }
}
