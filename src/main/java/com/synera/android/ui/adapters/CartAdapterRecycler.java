/*
 * Shows a shopping cart as a single RecyclerView list: position 0 is a summary header (item count,
 * grand total, promotion countdown, banner messages), positions 1 to n are line items, and the
 * last position is a footer with totals, offers, coupon entry and a wallet/referral section.
 * getItemViewType, getItemCount and onBindViewHolder share one index mapping in which line item i
 * sits at adapter position i + 1. When the footer holder is created its widgets are stored in
 * adapter fields, so updateReferralFooterView, showProgressOnWallet, hideProgressOnWallet,
 * hideWalletOptions and the checkbox onClick depend on the footer having been created first.
 * Wallet state passed to updateReferralFooterView is kept and replayed whenever a new footer is
 * inflated. User actions such as quantity changes, removal, coupon entry and wallet toggles are
 * handed to the DataChanged, WalletClickListener and OfferClickListener callbacks instead of
 * changing the cart here.
 */
package com.synera.android.ui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.ImpMessage;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.cart.ProductOffer;
import com.synera.android.models.cart.PushCart;
import com.synera.android.models.wallet.WalletDetails;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.fragments.CartFragment;
import com.synera.android.ui.widgets.WrapContentDraweeView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/******************************************************************************
 * CartAdapterRecycler                                                              *
 *                                                                            *
 * Creating the list of cart items and the footer and the header              *
 * implementing onComplete from ripple                                        *
 *****************************************************************************/

public class CartAdapterRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements RippleView.OnRippleCompleteListener, View.OnClickListener {
    /**
     * Used as a prefix in debug logs and Crashlytics messages, and handed to each product image
     * view through setCallingClass.
     */
    private static final String TAG = CartAdapterRecycler.class.getSimpleName();

    /**
     * Taken from cart.getLineItems() in the constructor and never reassigned, so row positions,
     * the item count and getProducts all reflect that one list.
     */
    private List<LineItem> mLineItems;
    private Context mContext;
    private TextView mFooterTotalAmount;
    private TextView mReferralMoneyTextView;
    private TextView mWalletDiscountTextView;
    private CheckBox mReferralMoneyCheckBox;
    private EditText mCouponEditText;
    private RelativeLayout mReferralMoneyRL;
    private RippleView mApplyCoupon;

    /**
     * Static, so it is shared by every instance; the constructor resets it to 0, and binding any
     * limited or out-of-stock row sets it to that row's adapter position (list index + 1), leaving
     * the value of the last such row bound.
     */
    public static int scrollToPosition;
    /**
     * Overwritten by the header bind, the footer bind and every line item bind, so it holds the
     * symbol of whichever row was bound last; updateReferralFooterView reads it without
     * recomputing it.
     */
    String currencyCode;

    /**
     * Source of header and footer totals, offers, messages and wallet usage text; line items are
     * read through mLineItems instead.
     */
    private Cart mCart;
    private RippleView mReferralRippleView;
    private RippleView mRetryWalletRippleView;
    private RelativeLayout mMyWalletOptionRL;
    private ProgressWheel mReferralMoneyProgress;
    /**
     * These static counters are reset when a new adapter is built. They are recounted from the
     * whole list each time an out-of-stock or limited-stock row is bound.
     */
    public static int outOfStockItems;
    public static int limitedStockItems;
    private TextView mReferralMessageTextView;
    private RelativeLayout mReferralComponentRL;
    private TextView mRewardInfoTextView;
    private ImageView mReferAndEarnImageView;

    /**
     * These six fields record the arguments of the last updateReferralFooterView call so
     * onCreateViewHolder can apply the same wallet state to a newly inflated footer.
     */
    private boolean mIsReferralChecked = false;
    private boolean mIsSyneraMoneyClicked = false;
    private boolean mIsCouponApplied = false;
    private float mWalletDiscount;
    private String mTotalAmount;

    /**
     * Stays null until updateReferralFooterView is first called, and onCreateViewHolder checks
     * that before replaying the saved state.
     */
    private WalletDetails mWalletDetails;
    private DataChanged mDataChanged;
    private WalletClickListener mWalletClickListener;
    private OfferClickListener mOfferClickListener;
    private String mMaxAmountValue;

    /**
     * Shared by the footer, checkbox and referral logic, and set to null by onFragmentDestroy.
     */
    private SharedPreferencesManager mSharedPreferencesManager;

    /**
     * The cart must be non-null because its line item list is read right away. The static stock
     * counters and scrollToPosition are reset here, so each new adapter starts counting from zero.
     */
    public CartAdapterRecycler(Context context, Cart cart, DataChanged dataChanged,WalletClickListener walletClickListener,OfferClickListener offerClickListener) {
        this.mContext = context;
        this.mCart = cart;
        mLineItems = cart.getLineItems();
        this.mWalletClickListener = walletClickListener;
        mDataChanged = dataChanged;
        this.mOfferClickListener = offerClickListener;
        outOfStockItems = 0;
        limitedStockItems = 0;
        scrollToPosition = 0;
        mSharedPreferencesManager = new SharedPreferencesManager(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and line item holders only inflate their layouts. The footer branch also stores
        // the footer's widgets in adapter fields and wires its listeners.
        switch (viewType) {
            case VIEW_TYPES.Header:
                Logger.d("debuglogging", TAG + " : onCreateViewHolder() : normal");
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cart_view_header, parent, false);
                return new CartHeaderViewHolder(headerView);
            case VIEW_TYPES.Normal:
                Logger.d("debuglogging", TAG + " : onCreateViewHolder() : normal");
                View cartView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_cart, parent, false);
                return new CartViewHolder(cartView);
            case VIEW_TYPES.Footer:
                Logger.d("debuglogging", TAG + " : onCreateViewHolder() : footer");
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cart_view_footer, parent, false);

                // Footer widgets are kept as adapter fields and not just in the holder, because
                // the public wallet methods change this one footer outside of any bind call.
                RecyclerView.ViewHolder cartFooterViewHolder = new CartFooterViewHolder(footerView);
                mReferralMessageTextView = (TextView) footerView.findViewById(R.id.referralMoneyTextView);
                mReferralMoneyCheckBox = ((CheckBox) footerView.findViewById(R.id.referralMoneyCheckBox));
                mReferralMoneyTextView = (TextView) footerView.findViewById(R.id.referralCashTextView);
                mReferralMoneyProgress = (ProgressWheel) footerView.findViewById(R.id.progressWheelReferralMoney);
                mRetryWalletRippleView = (RippleView) footerView.findViewById(R.id.retry_wallet_rippleview);

                // Retry asks the host to reload wallet data and puts the footer into its loading
                // state (progress shown, retry and amount hidden). updateReferralFooterView or
                // hideProgressOnWallet later restores the normal state.
                mRetryWalletRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        mWalletClickListener.onRetryWalletClickListener();
                        Logger.d("debuglogging", TAG + " : onCreateViewHolder() : on wallet retry clicked");
                        mRetryWalletRippleView.setVisibility(View.GONE);
                        mReferralMoneyProgress.setVisibility(View.VISIBLE);
                        mReferralMoneyTextView.setVisibility(View.GONE);
                    }
                });

                mMyWalletOptionRL = (RelativeLayout) footerView.findViewById(R.id.walletOptionsRL);
                mWalletDiscountTextView = (TextView) footerView.findViewById(R.id.wallet_discount_amt);
                mWalletDiscountView = (RelativeLayout) footerView.findViewById(R.id.wallet_discount_view);
                mReferralMoneyRL = (RelativeLayout) footerView.findViewById(R.id.referralMoneyRL);
                mFooterTotalAmount = (TextView) footerView.findViewById(R.id.total_amt);
                mCouponEditText = (EditText) footerView.findViewById(R.id.coupon_code_editText);
                mApplyCoupon = (RippleView) footerView.findViewById(R.id.apply_coupon_ripple_view);
                mReferralRippleView = (RippleView) footerView.findViewById(R.id.referral_ripple_view);
                mReferralComponentRL = (RelativeLayout) footerView.findViewById(R.id.referralComponentRL);
                mReferAndEarnImageView = (ImageView) footerView.findViewById(R.id.referAndEarnImageView);
                mRewardInfoTextView = (TextView) footerView.findViewById(R.id.rewardInfoTextView);

                mReferralMoneyCheckBox.setOnClickListener(this);
                mReferralRippleView.setOnRippleCompleteListener(this);
                // The checkbox starts disabled. Only updateReferralFooterView or
                // hideProgressOnWallet enable it, once wallet data has been handled.
                mReferralMoneyCheckBox.setEnabled(false);

                // For a logged-out user the wallet area shows a login prompt or is hidden
                // entirely, depending on the referral-amount preference.
                if (!mSharedPreferencesManager.getLoggedIn()){
                    disableReferralDialog();
                }

                // Replays the last wallet state, so a footer inflated again after recycling shows
                // the same totals and checkbox state as before.
                if (mWalletDetails != null) {
                    updateReferralFooterView(mWalletDetails,mIsReferralChecked,mIsSyneraMoneyClicked,mWalletDiscount,mTotalAmount,mIsCouponApplied,mMaxAmountValue);
                }

                return cartFooterViewHolder;
            // Not reached in practice, because getItemViewType only returns the three VIEW_TYPES
            // values.
            default:
                return null;
        }
    }

    /*
     *  showing, hiding, refer and earn components
     */
    private void disableReferralDialog() {

        // Acts only after the footer exists. If the stored referral amount is valid, the progress
        // wheel gives way to a "login to enable" message; otherwise the whole wallet options block
        // is hidden.
        if (mReferralMoneyProgress != null) {

            if(mSharedPreferencesManager.isReferralAmountValid()){
                mReferralMoneyProgress.setVisibility(View.GONE);
                mReferralMessageTextView.setVisibility(View.VISIBLE);
                mReferralMessageTextView.setText(mContext.getString(R.string.login_to_enable));
            }else{
                mMyWalletOptionRL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps positions to rows: with three line items, position 0 is the header, positions 1 to 3
     * bind items 0 to 2, and position 4 (size + 1) is the footer.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {  //printing the cart view on the app
            if (position == 0) {
                setCartHeader(holder);
            } else if (position == mLineItems.size() + 1) { //setting the footer
                setFooter(holder);
            } else {
                setCartDetails(holder, position - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Fills the header from mCart: countdown timer, offer banners, total quantity and grand total.
     */
    private void setCartHeader(RecyclerView.ViewHolder holder) {

        CartHeaderViewHolder cartHeaderViewHolder = (CartHeaderViewHolder) holder;
        // Keeps a reference to the header holder so cancelHeaderTimer can stop its countdown on
        // detach or when the fragment is destroyed.
        mHeaderViewHolder = cartHeaderViewHolder;

        //set cart timer and cart offer
        if (mCart.getCartCouponPromotionTime() != null && mCart.getCartCouponPromotionTime() > 0) {
            // The promotion time is passed to setUpTimer as an absolute end time in epoch
            // milliseconds. The timer is set up only when that value is present and positive.
            Log.d("Cart_Timer", "" + mCart.getCartCouponPromotionTime());
            cartHeaderViewHolder.setUpTimer(mCart.getCartCouponPromotionTime(), mCart.getCartCouponOfferMsg(), mCart.getCartCouponTimerMsg());
        }

        //Bmgm offer msg from cart
        if (mCart.getCartBmgmMsg() != null && !mCart.getCartBmgmMsg().equals("")) {
            // The offer banner is made visible only when the cart carries a non-empty message.
            cartHeaderViewHolder.mBmgmLayout.setVisibility(View.VISIBLE);
            cartHeaderViewHolder.mBmgmMsgText.setText(mCart.getCartBmgmMsg());
        }


        //Brief Imp cart Offer msg
        ImpMessage importantMessage = mCart.getImpMessage();
        // The important-message banner is shown only for non-blank text. Its background and text
        // colours come from the message, with fixed hex fallbacks when either colour is blank.
        if (importantMessage != null && !StringUtils.isBlank(importantMessage.getMsgText())) {
            cartHeaderViewHolder.mImpMessageLayout.setVisibility(View.VISIBLE);
            cartHeaderViewHolder.mImpMessageText.setText(importantMessage.getMsgText());

            Drawable drawable = cartHeaderViewHolder.mImpMessageLayout.getBackground();
            String bgHexColor;
            String msgColor;

            if (!StringUtils.isBlank(importantMessage.getBgColor())) {
                bgHexColor = importantMessage.getBgColor();
            } else {
                bgHexColor = "#FDE3A7";
            }

            if (!StringUtils.isBlank(importantMessage.getMsgColor())) {
                msgColor = importantMessage.getMsgColor();
            } else {
                msgColor = "#EB974E";
            }

            // Tints the layout's existing background drawable. SRC_ATOP keeps the drawable's shape
            // and swaps its colour. Color.parseColor throws on a malformed colour string, and
            // onBindViewHolder catches it.
            drawable.setColorFilter(Color.parseColor(bgHexColor), PorterDuff.Mode.SRC_ATOP);
            cartHeaderViewHolder.mImpMessageText.setTextColor(Color.parseColor(msgColor));

        } else {
            cartHeaderViewHolder.mImpMessageLayout.setVisibility(View.GONE);
        }


        // Counts units, not rows: two line items with quantities 1 and 3 give "ITEMS (4)".
        int totalQuantity = 0;
        for (int i = 0, lineItemsSize = mCart.getLineItems().size(); i < lineItemsSize; i++) {
            LineItem lineItem = mCart.getLineItems().get(i);

            totalQuantity += lineItem.getQuantity();
        }

        String itemCount = "ITEMS (" + totalQuantity + ")";
        cartHeaderViewHolder.mItemCount.setText(itemCount);

        // Utils.getCurrencySymbol picks a display symbol from the cart's three symbol
        // representations.
        currencyCode = Utils.getCurrencySymbol(mCart.getHexSymbol(), mCart.getStrCurrencySymbol(), mCart.getSymbol());

        Double grandTotalDouble = mCart.getGrandTotal();
        // The Double is concatenated directly, so its format follows Double.toString; a total of
        // 1500 is shown as "1500.0".
        String grandTotal = "TOTAL: " + currencyCode + grandTotalDouble;

        cartHeaderViewHolder.mCartTotal.setText(grandTotal);

    }

    /**
     * Fills the footer: item total, discount, shipping, grand total, coupon action, wallet
     * visibility, offer list and shipping message, in that order.
     */
    private void setFooter(RecyclerView.ViewHolder holder) {
        CartFooterViewHolder cartFooterViewHolder = (CartFooterViewHolder) holder;

        currencyCode = Utils.getCurrencySymbol(mCart.getHexSymbol(), mCart.getStrCurrencySymbol(), mCart.getSymbol());

        // Built from the footer view's context. It reads and may update the currency code stored
        // in preferences.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(cartFooterViewHolder.footerTotalAmt.getContext());

        //total of all
        cartFooterViewHolder.footerItemTotal.setText(currencyCode + mCart.getItemTotal());

        // discount
        if (Float.parseFloat(mCart.getDiscount()) > 0) {
            // The discount string is parsed as a float; a null or non-numeric value throws and
            // ends this footer bind early. A discount of zero or less hides the discount row.
            cartFooterViewHolder.footerDiscountAmt.setText("- " + currencyCode + mCart.getDiscount());
        } else {
            cartFooterViewHolder.mDiscountView.setVisibility(View.GONE);
        }

        // The stored currency is updated to the first line item's symbol when they differ, so
        // later checks in this method use the cart's currency. An empty cart leaves the stored
        // value unchanged.
        String sharedCurrency = sharedPreferencesManager.getCurrencySymbol();

        if (mLineItems.size() > 0) {
            if (!sharedCurrency.equals(mLineItems.get(0).getSymbol())) {
                sharedPreferencesManager.setCurrencySymbol(mLineItems.get(0).getSymbol());
                sharedCurrency = mLineItems.get(0).getSymbol();
            }
        }

        Double grandTotalDouble = mCart.getGrandTotal();

        // For currencies other than INR or Rs, the stored code is put in front of the symbol when
        // the two differ; for example, stored "USD" with symbol "$" and a total of 25 gives "USD
        // $25.0".
        if ((!sharedCurrency.equalsIgnoreCase("INR") && !sharedCurrency.equalsIgnoreCase("Rs"))) {
            if (!sharedCurrency.equals(currencyCode)) {
                cartFooterViewHolder.footerShippingAmt.setText(sharedCurrency + " " + currencyCode + mCart.getShippingTotal());
                cartFooterViewHolder.footerTotalAmt.setText(sharedCurrency + " " + currencyCode + grandTotalDouble);
            } else {
                cartFooterViewHolder.footerShippingAmt.setText(currencyCode + mCart.getShippingTotal());

                cartFooterViewHolder.footerTotalAmt.setText(currencyCode + grandTotalDouble);
            }

        } else {
            cartFooterViewHolder.footerShippingAmt.setText(currencyCode + mCart.getShippingTotal());

            cartFooterViewHolder.footerTotalAmt.setText(currencyCode + grandTotalDouble);

        }

        // The shipping row is hidden only for INR or Rs carts with zero shipping; carts in other
        // currencies always show it, even at zero.
        if ((sharedCurrency.equalsIgnoreCase("INR") || sharedCurrency.equalsIgnoreCase("Rs")) && mCart.getShippingTotal() == 0) {
            cartFooterViewHolder.mShippingTotalView.setVisibility(View.GONE);
        } else {
            cartFooterViewHolder.mShippingTotalView.setVisibility(View.VISIBLE);
        }

        String coupon = mCouponEditText.getText().toString().trim();
        // The listener is attached again on every footer bind and reads the coupon field only when
        // tapped. While referral money is checked, the coupon is refused with a snackbar, and the
        // cast requires mContext to be an Activity.
        mApplyCoupon.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Utils.hideSoftKeyboard(mContext, rippleView);
                if(mIsReferralChecked){
                    Utils.showSnackBar(mContext.getString(R.string.referral_money_is_applied),(Activity)mContext,Snackbar.LENGTH_LONG);
                }else{
                    mDataChanged.couponApply(mCouponEditText.getText().toString().trim());
                }
            }
        });
        // Logged-in users see the wallet block unless the stored referral amount is not valid, in
        // which case it is hidden again right away.
        if (sharedPreferencesManager.getLoggedIn()) {
            mMyWalletOptionRL.setVisibility(View.VISIBLE);

            if (!mSharedPreferencesManager.isReferralAmountValid()){
                mMyWalletOptionRL.setVisibility(View.GONE);
            }
        } else {
            // Logged-out users see a zero wallet discount, and the wallet discount row is hidden
            // unless the cart reports a positive wallet discount.
            disableReferralDialog();
            mWalletDiscountTextView.setText("-" + currencyCode + "0.0");
            if (mCart.getWallet_discount() <= 0) {
                mWalletDiscountView.setVisibility(View.GONE);
            }

        }

        //put offer on here
        mCart.getMinimumOrderDiscount();
        mCart.getShippingDiscountOffer();
        // Each offer message becomes a bold 15sp TextView with a bullet prefix. The container is
        // cleared first so rebinding does not add duplicates.
        String[] messages = mCart.getMessages();
        int offerSize = messages.length;

        cartFooterViewHolder.mOffersLL.removeAllViews();

        for (int i = 0; i < offerSize; i++) {
            TextView toAdd = new TextView(mContext);
            toAdd.setText("\u25cf " + messages[i]);
            toAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            toAdd.setTypeface(toAdd.getTypeface(), Typeface.BOLD);
            toAdd.setTextColor(mContext.getResources().getColor(R.color.black));

            // The first offer keeps default layout params. Every later one gets MATCH_PARENT width
            // and a 5dp top margin to separate the bullets.
            if (i != 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, DensityUtils.getPxFromDp(5f), 0, 0);
                toAdd.setLayoutParams(layoutParams);
            }

            cartFooterViewHolder.mOffersLL.addView(toAdd);
        }

        // With no offer messages, both the offers header and the offers layout are hidden.
        if (offerSize == 0) {
            cartFooterViewHolder.offerLayoutHeader.setVisibility(View.GONE);
            cartFooterViewHolder.availableOfferLayout.setVisibility(View.GONE);
        }

        // The shipping message, its details text and their container are shown or hidden together,
        // depending on whether the cart has a non-empty shipping message.
        if (mCart.getmShippingMsg() != null && !mCart.getmShippingMsg().equals("")) {
            cartFooterViewHolder.mReadyToShipMsg.setVisibility(View.VISIBLE);
            cartFooterViewHolder.mShippingDetailsRL.setVisibility(View.VISIBLE);
            cartFooterViewHolder.mShippingDetails.setVisibility(View.VISIBLE);
            cartFooterViewHolder.mReadyToShipMsg.setText(mCart.getmShippingMsg());
        } else {
            cartFooterViewHolder.mReadyToShipMsg.setVisibility(View.GONE);
            cartFooterViewHolder.mShippingDetailsRL.setVisibility(View.GONE);
            cartFooterViewHolder.mShippingDetails.setVisibility(View.GONE);
        }
    }

    /**
     * The position is the index into mLineItems (adapter position minus one). It is captured by
     * the click listeners below for navigation, quantity changes and removal.
     */
    private void setCartDetails(RecyclerView.ViewHolder holder, final int position) {
        final LineItem productDetail = mLineItems.get(position);

        // The currency symbol is recomputed from this item's own symbol fields, so item prices use
        // the item's currency and not the cart's.
        currencyCode = Utils.getCurrencySymbol(productDetail.getHexSymbol(), productDetail.getStrCurrencySymbol(), productDetail.getSymbol());
        // The image URL is the item's small image size, with an http scheme added when missing.
        // getImageUrl reports lookup failures to Crashlytics and returns its default.
        final String imageUrl = Utils.addHttpSchemeIfMissing(getImageUrl(productDetail));
        Uri uri = Uri.parse(imageUrl);
        CartViewHolder cartViewHolder = (CartViewHolder) holder;
        cartViewHolder.productImageView.setCallingClass(TAG);
        cartViewHolder.productImageView.setImageURI(uri);
        cartViewHolder.mProductOfferTextView.setVisibility(View.GONE);
        // The offer text view is always hidden here. The item's offer block is handled separately
        // by setProductOffer.
        setProductOffer(cartViewHolder, productDetail.getProductOffer());

        if (productDetail.getSyneraCertified()) {
            cartViewHolder.mSyneraCertifiedImageView.setVisibility(View.VISIBLE);

            cartViewHolder.mSyneraCertifiedImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.synera_certified));


        } else {
            cartViewHolder.mSyneraCertifiedImageView.setVisibility(View.GONE);
        }

        cartViewHolder.previousPriceRL.setVisibility(View.GONE);

        // The image ripple, the title and the designer label each hide the keyboard and open the
        // product detail screen for this item.
        cartViewHolder.productImageRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Utils.hideSoftKeyboard(mContext, rippleView);
                navigateToProductDetailScreen(productDetail, position);
            }
        });

        cartViewHolder.productTitleTextView.setText(productDetail.getTitle());
        cartViewHolder.productTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(mContext, view);
                navigateToProductDetailScreen(productDetail, position);
            }
        });

        cartViewHolder.designerTextView.setText("by " + productDetail.getDesigner());
        cartViewHolder.designerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(mContext, view);
                navigateToProductDetailScreen(productDetail, position);
            }
        });

        // The main price is the per-unit snapshot price, and the subtotal is the line total; both
        // are prefixed with the item's symbol.
        cartViewHolder.totalPriceTextView.setText(currencyCode + productDetail.getSnapshotPrice().toString());
        cartViewHolder.subtotalPriceTextView.setText(currencyCode + productDetail.getTotal().toString());

        // The subtotal appears only for quantities above one, but the variant and add-on branches
        // below show it again whenever they render rows.
        if (productDetail.getQuantity() > 1) {
            cartViewHolder.subTotalText.setVisibility(View.VISIBLE);
            cartViewHolder.subtotalPriceTextView.setVisibility(View.VISIBLE);

        } else {
            cartViewHolder.subtotalPriceTextView.setVisibility(View.GONE);
            cartViewHolder.subTotalText.setVisibility(View.GONE);
        }

        // There are three stock states: required stock shows no stock message, a positive stock
        // shows "Only N item available.", and anything else shows the out-of-stock label. The last
        // two recount the static totals and set scrollToPosition, so item index 2 stores 3.
        if (productDetail.getRequiredStock()) {
            cartViewHolder.outOfOrderTextView.setVisibility(View.GONE);
            cartViewHolder.availableItemTextView.setVisibility(View.GONE);
        } else if (productDetail.getStock() > 0) {
            cartViewHolder.availableItemTextView.setVisibility(View.VISIBLE);
            cartViewHolder.availableItemTextView.setText("Only " + productDetail.getStock() + " item available.");
            cartViewHolder.outOfOrderTextView.setVisibility(View.GONE);
            countStockItems();
            scrollToPosition = position + 1;
        } else {
            cartViewHolder.availableItemTextView.setVisibility(View.GONE);
            cartViewHolder.outOfOrderTextView.setVisibility(View.VISIBLE);
            countStockItems();
            scrollToPosition = position + 1;
        }


        // The trailing space is part of the displayed quantity text.
        cartViewHolder.quantitySpinnerText.setText(productDetail.getQuantity() + " ");

        // The picker offers quantities 1 to the current stock and preselects the current quantity.
        // With stock 3 and quantity 2, the options are "1","2","3" with index 1. If the quantity
        // is above the stock, nothing is preselected (-1). A stock of zero shows a toast instead
        // of the dialog.
        cartViewHolder.quantitySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(mContext, v);
                CharSequence[] quantity = new CharSequence[productDetail.getStock()];
                if (quantity.length > 0) {
                    for (Integer i = 1; i <= productDetail.getStock(); i++) {
                        quantity[i - 1] = String.valueOf(i);
                    }
                    int index = -1;
                    for (int i = 0; i < quantity.length; i++) {
                        if (productDetail.getQuantity() == Integer.parseInt(quantity[i].toString())) {
                            index = i;
                            break;
                        }
                    }
                    new AlertDialog.Builder(mContext)
                            .setTitle("Choose Quantity")
                            .setSingleChoiceItems(quantity, index, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The zero-based choice is turned into a quantity. The update
                                    // is sent only if it differs from the item's quantity at the
                                    // time of the click, so choosing the same value just closes
                                    // the dialog.
                                    int selectedQuantity = which + 1;
                                    if (selectedQuantity != mLineItems.get(position).getQuantity()) {
                                        mDataChanged.updateQuantity(productDetail.getId(), selectedQuantity);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .create().show();

                } else {
                    Toast.makeText(mContext, "Sorry, we don't have this product in stock right now.", Toast.LENGTH_LONG).show();
                }
            }
        });

        cartViewHolder.removeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(mContext, view);
                // The item is read from the list at click time and handed to the host for removal;
                // this adapter does not change the list itself.
                mDataChanged.removeItem(mLineItems.get(position));
            }
        });

        // Variant rows are rebuilt from scratch on each bind, one "OptionType: " key and value
        // pair per option value, and the subtotal is forced visible. No variant or an empty option
        // list hides the layout.
        if (productDetail.getVariant() != null) {

            if (productDetail.getVariant().getOptionTypeValues().size() > 0) {
                cartViewHolder.variantLayout.setVisibility(View.VISIBLE);
                cartViewHolder.variantLayout.removeAllViews();
                for (int i = 0; i < productDetail.getVariant().getOptionTypeValues().size(); i++) {
                    View viewItem = LayoutInflater.from(mContext).inflate(R.layout.addon_item, null);
                    ((TextView) (viewItem.findViewById(R.id.addon_key_textview))).setText(productDetail.getVariant().getOptionTypeValues().get(i).getOptionType().toString() + ": ");
                    ((TextView) (viewItem.findViewById(R.id.addon_value_textview))).setText(productDetail.getVariant().getOptionTypeValues().get(i).getPName().toString());
                    cartViewHolder.variantLayout.addView(viewItem);
                }
                cartViewHolder.subTotalText.setVisibility(View.VISIBLE);
                cartViewHolder.subtotalPriceTextView.setVisibility(View.VISIBLE);
            } else {
                cartViewHolder.variantLayout.setVisibility(View.GONE);
            }
        } else {
            cartViewHolder.variantLayout.setVisibility(View.GONE);
        }
        // Add-on rows are rebuilt from scratch on each bind: the add-on name, its price with the
        // item's currency symbol, and any notes shown as "- note" lines inside that row's notes
        // container.
        if (productDetail.getLineItemAddons() != null) {

            if (productDetail.getLineItemAddons().size() > 0) {
                cartViewHolder.addonLayout.setVisibility(View.VISIBLE);
                cartViewHolder.addonLayout.removeAllViews();
                for (int i = 0; i < productDetail.getLineItemAddons().size(); i++) {
                    View viewItem = LayoutInflater.from(mContext).inflate(R.layout.addon_item, null);
                    ((TextView) (viewItem.findViewById(R.id.addon_key_textview))).setText(productDetail.getLineItemAddons().get(i).getName().toString());
                    ((TextView) (viewItem.findViewById(R.id.addon_value_textview))).setText(currencyCode + productDetail.getLineItemAddons().get(i).getPrice().toString());
                    LinearLayout addonNotesLinearlayout = (LinearLayout) viewItem.findViewById(R.id.addon_notes);

                    List<String> addOnNotes = productDetail.getLineItemAddons().get(i).getAddon_notes();

                    if (addOnNotes != null && addOnNotes.size() > 0) {
                        View addonNoteView = null;

                        for (int k = 0; k < addOnNotes.size(); k++) {

                            addonNoteView = LayoutInflater.from(mContext).inflate(R.layout.custom_stitching_addons, null);
                            ((TextView) (addonNoteView.findViewById(R.id.custom_stitching_addon_notes))).setText("- ".concat(addOnNotes.get(k)));
                            addonNotesLinearlayout.addView(addonNoteView);

                            addonNoteView.setVisibility(View.VISIBLE);
                        }

                        // The notes container becomes visible only once at least one note view has
                        // been inflated into it.
                        if (addonNoteView != null) {
                            addonNotesLinearlayout.setVisibility(View.VISIBLE);
                        }
                    }
                    cartViewHolder.addonLayout.addView(viewItem);
                }
                cartViewHolder.subTotalText.setVisibility(View.VISIBLE);
                cartViewHolder.subtotalPriceTextView.setVisibility(View.VISIBLE);
            } else {
                cartViewHolder.addonLayout.setVisibility(View.GONE);
            }
        } else {
            cartViewHolder.addonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the adapter's own list, so changes made by a caller affect what the adapter binds.
     */
    public List<LineItem> getProducts() {
        return mLineItems;
    }

    /**
     * Recounts over the whole list, skipping items whose required stock is TRUE. A positive stock
     * counts as limited; a null or non-positive stock counts as out of stock. For example,
     * [required, stock 2, stock 0] gives limited 1 and out 1.
     */
    private void countStockItems() {
        int limited = 0;
        int out = 0;
        for (LineItem item : mLineItems) {
            if (Boolean.TRUE.equals(item.getRequiredStock())) {
                continue;
            }
            if (item.getStock() != null && item.getStock() > 0) {
                limited++;
            } else {
                out++;
            }
        }
        limitedStockItems = limited;
        outOfStockItems = out;
    }

    /**
     * Cancels the header countdown and clears the reference so it stops updating views. Does
     * nothing if the header was never bound or has no timer.
     */
    private void cancelHeaderTimer() {
        if (mHeaderViewHolder != null && mHeaderViewHolder.countDownTimer != null) {
            mHeaderViewHolder.countDownTimer.cancel();
            mHeaderViewHolder.countDownTimer = null;
        }
    }

    /**
     * Stops the countdown once the list no longer uses this adapter.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        cancelHeaderTimer();
    }

    /**
     * Any exception while reading the small image size, such as missing sizes, is logged to
     * Crashlytics along with the item serialized as JSON.
     */
    private String getImageUrl(LineItem lineItem) {
        new DensityUtils().getDensity();
        String imageUrl = "";
        try {
            imageUrl = lineItem.getSizes().getSmall();
        } catch (Exception e) {

            Crashlytics.logException(new Throwable(TAG + " Image Url exception" + "\n" + new Gson().toJson(lineItem) + "\n" + e.toString()));
        }
        return imageUrl;
    }

    /**
     * Passes the design id, title and source to ProductDetailActivity as extras. The design id
     * must be non-null because toString is called on it. The click is then tagged.
     */
    private void navigateToProductDetailScreen(LineItem lineItem, Integer position) {
        Bundle arguments = new Bundle();
        arguments.putString("productId", lineItem.getDesignId().toString());
        arguments.putString("productTitle", lineItem.getTitle());
        arguments.putString("listingType", lineItem.getSource());

        Intent intent = new Intent(mContext, ProductDetailActivity.class);
        intent.putExtras(arguments);
        mContext.startActivity(intent);
        tagEventForProductClicked(lineItem, position);
    }

    /**
     * The same params map is used for both events, so "Cart Product Clicked" goes out without a
     * Source entry and "All Product Clicked" goes out with Source set to "Cart".
     */
    private void tagEventForProductClicked(LineItem product, Integer position) {

        EventManager.log("Product Clicked Cart" + product.getDesignId());
        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("productId", String.valueOf(product.getDesignId()));
        params.put("productTitle", product.getTitle());
        params.put("Position", String.valueOf(position));
        params.put("Product Designer", product.getDesigner());
        params.put("Product Category", product.getCategoryName());
        EventManager.tagEvent("Cart Product Clicked", params);

        params.put("Source", "Cart");
        EventManager.tagEvent("All Product Clicked", params);

    }

    /**
     * There are three outcomes: no offer or a blank message hides the offer block; a message
     * without a description shows only the header. Wherever no description is shown, the row
     * ripple listener is cleared so a recycled row does not keep the previous item's action.
     */
    private void setProductOffer(CartViewHolder holder, ProductOffer productOffer) {

        if (productOffer != null) {
            holder.mOfferLayout.setVisibility(View.VISIBLE);
            String header = productOffer.getMsg();
            if (!StringUtils.isBlank(header)) {
                holder.mOfferHeader.setVisibility(View.VISIBLE);
                holder.mOfferHeaderText.setText(header);
                holder.mOfferHeaderText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap opens a product listing only when both key and value are non-blank
                        // and an offer listener was supplied.
                        if (!StringUtils.isBlank(productOffer.getKey()) && !StringUtils.isBlank(productOffer.getValue())) {
                            if (mOfferClickListener != null) {
                                mOfferClickListener.openProductListing(header, productOffer.getKey(), productOffer.getValue());
                            }
                        }
                    }
                });
                // The info icon appears only for a non-empty terms list, and tapping it passes
                // that list to the host.
                final List<String> tnc = productOffer.getTnc();
                if (tnc != null && !tnc.isEmpty()) {
                    holder.mOfferInfo.setVisibility(View.VISIBLE);
                    holder.mOfferInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOfferClickListener != null) {
                                mOfferClickListener.openTnc(tnc);
                            }
                        }
                    });
                } else {
                    holder.mOfferInfo.setVisibility(View.GONE);
                }
                String descriptionMsg = productOffer.getDescriptionMsg();
                if (!StringUtils.isBlank(descriptionMsg)) {
                    holder.mOfferDescription.setVisibility(View.VISIBLE);
                    // The description background is tinted with a fixed colour resource. A tap on
                    // the whole row then opens the same listing as the header, under the same key
                    // and value check.
                    Drawable drawable = holder.mOfferDescription.getBackground();
                    drawable.setColorFilter(mContext.getResources().getColor(R.color.default_lineitem_description), PorterDuff.Mode.SRC_ATOP);
                    holder.mOfferDescrptionText.setText(descriptionMsg);
                    holder.mLineItemRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            if (!StringUtils.isBlank(productOffer.getKey()) && !StringUtils.isBlank(productOffer.getValue())) {
                                if (mOfferClickListener != null) {
                                    mOfferClickListener.openProductListing(header, productOffer.getKey(), productOffer.getValue());
                                }
                            }
                        }
                    });
                } else {
                    holder.mOfferDescription.setVisibility(View.GONE);
                    holder.mLineItemRippleView.setOnRippleCompleteListener(null);
                }
            } else {
                holder.mOfferLayout.setVisibility(View.GONE);
                holder.mLineItemRippleView.setOnRippleCompleteListener(null);
            }
        } else {
            holder.mOfferLayout.setVisibility(View.GONE);
            holder.mLineItemRippleView.setOnRippleCompleteListener(null);
        }

    }

    /**
     * Any position beyond the list size is treated as the footer. With three items: 0 is the
     * header, 1 to 3 are normal rows, and 4 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return VIEW_TYPES.Header;
        if (position > mLineItems.size())
            return VIEW_TYPES.Footer;
        return VIEW_TYPES.Normal;
    }

    @Override
    public int getItemCount() {
        // Always at least 2, so an empty cart still shows its header and footer.
        return mLineItems.size() + 2; // 2 for header and footer
    }


    /**
     * Needs the footer to have been created, because the wallet block reference is set only in
     * onCreateViewHolder.
     */
    public void hideWalletOptions() {
        mMyWalletOptionRL.setVisibility(View.GONE);
    }

    @Override
    public void onComplete(RippleView rippleView) {

    }

    /**
     * Set with the other footer widgets in onCreateViewHolder and toggled by the footer and wallet
     * update methods.
     */
    private RelativeLayout mWalletDiscountView;
    private CartHeaderViewHolder mHeaderViewHolder;


    /**
     * Holds the header widgets and the one countdown timer that belongs to this header instance.
     */
    public static class CartHeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mImpMessageLayout;
        TextView mImpMessageText;
        RelativeLayout mSummeryLayout;
        RelativeLayout mBmgmLayout;
        TextView mBmgmMsgText;
        TextView mItemCount;
        TextView mCartTotal;
        TextView mCartOfferMsg;
        TextView mCartTimerMsg;
        TextView mHrsIndexOne;
        TextView mMinIndexOne;
        TextView mSecIndexOne;
        CardView mCartOfferTimer;
        /**
         * At most one timer runs per holder: setUpTimer cancels any previous one, and
         * cancelHeaderTimer stops it from outside.
         */
        CountDownTimer countDownTimer;

        public CartHeaderViewHolder(View itemView) {
            super(itemView);
            mImpMessageLayout = (RelativeLayout) itemView.findViewById(R.id.imp_message_layout);
            mImpMessageText = (TextView) itemView.findViewById(R.id.imp_message_text);
            mSummeryLayout = (RelativeLayout) itemView.findViewById(R.id.summary_info_layout);
            mItemCount = (TextView) itemView.findViewById(R.id.line_items_count);
            mCartTotal = (TextView) itemView.findViewById(R.id.cart_total);
            mCartOfferMsg = (TextView) itemView.findViewById(R.id.cart_offer_msg);
            mCartTimerMsg = (TextView) itemView.findViewById(R.id.cart_timer_msg);
            mBmgmLayout = (RelativeLayout) itemView.findViewById(R.id.bmgmOffer);
            mBmgmMsgText = (TextView) itemView.findViewById(R.id.bmgmOfferText);
            mHrsIndexOne = (TextView) itemView.findViewById(R.id.hrs_index_one);
            mMinIndexOne = (TextView) itemView.findViewById(R.id.min_index_one);
            mSecIndexOne = (TextView) itemView.findViewById(R.id.sec_index_one);
            mCartOfferTimer = (CardView) itemView.findViewById(R.id.cart_offer_timer);
        }

        //Cart Timer and Offer Msg
        public void setUpTimer(Long offerEndTime, String offerMsg, String timerMsg) {

            // The offer and timer messages are set before any checks, so they show even when the
            // countdown card ends up hidden.
            mCartTimerMsg.setText(timerMsg);
            mCartOfferMsg.setText(offerMsg);
            Logger.d("debuglogging", "Promotion Offer End Time " + offerEndTime);
            if (offerEndTime != null && offerEndTime > 0) {
                Long currentTime = System.currentTimeMillis();

                // The remaining time is the end time minus the current wall-clock time. An end
                // time already in the past hides the card and starts no timer.
                Long offerTimerInMillis = offerEndTime - currentTime;
                if (offerTimerInMillis > 0) {
                    // Cancelling the old timer first keeps two timers from writing into the same
                    // views after a rebind.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // Counts down in one-second ticks and starts immediately; the card is made
                    // visible right after.
                    countDownTimer = new CountDownTimer(offerTimerInMillis, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Splits the remaining time into clock units: 3,725,000 ms gives 3725
                            // s, 62 minutes, then 1 hour, 2 minutes and 5 seconds, shown as "01",
                            // "02", "05". Hours are not wrapped, so 90,000 s shows "25".
                            Long secondsUntilFinished =
                                    (millisUntilFinished) / 1000L;
                            Long minutes = secondsUntilFinished / 60;
                            Long hours = minutes / 60;
                            Long min = minutes % 60;
                            Long sec = secondsUntilFinished % 60;

                            mHrsIndexOne.setText(String.format(Locale.getDefault(), "%02d",
                                    hours));
                            mMinIndexOne.setText(String.format(Locale.getDefault(), "%02d", min));
                            mSecIndexOne.setText(String.format(Locale.getDefault(), "%02d", sec));
                        }

                        @Override
                        public void onFinish() {
                            // When timer finishes
                            mCartOfferTimer.setVisibility(View.GONE);
                        }
                    }.start();
                    mCartOfferTimer.setVisibility(View.VISIBLE);
                } else {
                    mCartOfferTimer.setVisibility(View.GONE);
                }

            } else {
                mCartOfferTimer.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Holds the footer's totals, offers and shipping widgets. The wallet and coupon widgets are
     * kept on the adapter instead.
     */
    public static class CartFooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerItemTotal;
        TextView footerDiscountAmt;
        TextView footerShippingAmt;
        TextView footerTotalAmt;
        RelativeLayout mDiscountView;
        TextView offerLayoutHeader;
        RelativeLayout availableOfferLayout;
        RelativeLayout mShippingTotalView;
        LinearLayout mOffersLL;
        TextView mReadyToShipMsg;
        TextView mShippingDetails;
        RelativeLayout mShippingDetailsRL;

        public CartFooterViewHolder(View itemView) {
            super(itemView);
            footerItemTotal = (TextView) itemView.findViewById(R.id.item_total_amt);
            footerDiscountAmt = (TextView) itemView.findViewById(R.id.discount_amt);
            footerTotalAmt = (TextView) itemView.findViewById(R.id.total_amt);
            footerShippingAmt = (TextView) itemView.findViewById(R.id.shipping_total_amt);
            mDiscountView = (RelativeLayout) itemView.findViewById(R.id.discount_view);
            offerLayoutHeader = (TextView) itemView.findViewById(R.id.offerHeaderTextView);
            availableOfferLayout = (RelativeLayout) itemView.findViewById(R.id.availableOfferLayout);
            mShippingTotalView = (RelativeLayout) itemView.findViewById(R.id.shipping_total_view);
            mOffersLL = (LinearLayout) itemView.findViewById(R.id.offersLL);
            mReadyToShipMsg = (TextView) itemView.findViewById(R.id.readyToShipMsg);
            mShippingDetails = (TextView) itemView.findViewById(R.id.shipping_details);
            mShippingDetailsRL = (RelativeLayout) itemView.findViewById(R.id.shippingDetailsRL);
        }

    }

    /**
     * Holds one line item row: image, texts, quantity control, remove button, variant and add-on
     * containers, and the product offer block.
     */
    public static class CartViewHolder extends RecyclerView.ViewHolder {

        WrapContentDraweeView productImageView;
        TextView productTitleTextView;
        TextView designerTextView;
        TextView totalPriceTextView;
        TextView subtotalPriceTextView;
        TextView subTotalText;
        TextView outOfOrderTextView;
        ImageButton removeImageButton;
        RelativeLayout quantitySpinner;
        TextView quantitySpinnerText;
        LinearLayout addonLayout;
        LinearLayout variantLayout;
        RippleView productImageRippleView;
        RelativeLayout previousPriceRL;
        TextView previousPriceTextView;
        TextView stockCountTextView;
        TextView availableItemTextView;
        TextView mProductOfferTextView;

        ImageView mSyneraCertifiedImageView;


        RelativeLayout mOfferLayout;
        LinearLayout mOfferHeader;
        RelativeLayout mOfferDescription;
        TextView mOfferHeaderText;
        TextView mOfferDescrptionText;
        ImageView mOfferInfo;
        RippleView mLineItemRippleView;


        public CartViewHolder(View itemView) {
            super(itemView);
            mProductOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            productImageView = (WrapContentDraweeView) itemView.findViewById(R.id.productImageView);
            productTitleTextView = (TextView) itemView.findViewById(R.id.productDescriptionTextView);
            designerTextView = (TextView) itemView.findViewById(R.id.designerTextView);
            totalPriceTextView = (TextView) itemView.findViewById(R.id.totalTextView);
            subtotalPriceTextView = (TextView) itemView.findViewById(R.id.subTotalTextView);
            subTotalText = (TextView) itemView.findViewById(R.id.subTotalText);
            outOfOrderTextView = (TextView) itemView.findViewById(R.id.outOfStockTextView);
            removeImageButton = (ImageButton) itemView.findViewById(R.id.removeImageButton);
            quantitySpinner = (RelativeLayout) itemView.findViewById(R.id.quantitySpinner);
            quantitySpinnerText = (TextView) itemView.findViewById(R.id.quantity_text);
            addonLayout = (LinearLayout) itemView.findViewById(R.id.addonlayout);
            variantLayout = (LinearLayout) itemView.findViewById(R.id.variantLayout);
            productImageRippleView = (RippleView) itemView.findViewById(R.id.productImageRippleView);
            previousPriceRL = (RelativeLayout) itemView.findViewById(R.id.previousRL);
            previousPriceTextView = (TextView) itemView.findViewById(R.id.previousTextView);
            stockCountTextView = (TextView) itemView.findViewById(R.id.cartStockCountTextView);
            availableItemTextView = (TextView) itemView.findViewById(R.id.availableItemTextView);

            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);

            mOfferLayout = (RelativeLayout) itemView.findViewById(R.id.offer_layout);
            mOfferHeader = (LinearLayout) itemView.findViewById(R.id.offer_header);
            mOfferDescription = (RelativeLayout) itemView.findViewById(R.id.offer_description);
            mOfferHeaderText = (TextView) itemView.findViewById(R.id.offer_header_text);
            mOfferDescrptionText = (TextView) itemView.findViewById(R.id.offer_description_text);
            mOfferInfo = (ImageView) itemView.findViewById(R.id.offer_info);
            mLineItemRippleView = (RippleView) itemView.findViewById(R.id.lineitem_ripple_view);
        }

    }


    /**
     * Implemented by the host to carry out cart changes. This adapter calls removeItem(LineItem),
     * updateQuantity and couponApply.
     */
    public interface DataChanged {

        void removeItem(PushCart pushCart);

        void removeItem(LineItem lineItem);

        void moveItemToWishList(int id);

        void updateQuantity(int itemId, int quantity);

        void couponApply(String coupon);

        void updateFooterData(Cart cart);
    }

    /**
     * Implemented by the host for wallet actions. This adapter calls onRetryWalletClickListener,
     * onReferralMoneyClickListener and onWalletClicked.
     */
    public interface WalletClickListener {
        void onRetryWalletClickListener();

        void onReferralMoneyClickListener(boolean isChecked);

        void onWalletClicked();

        void onSyneraMoneyClickListener(boolean isWalletChecked);
    }

    /**
     * Implemented by the host to open an offer's product listing or its terms list.
     */
    public interface OfferClickListener {
        void openProductListing(String offerHeader, String key, String value);

        void openTnc(List<String> tnc);
    }

    private class VIEW_TYPES {
        /**
         * The values only need to be distinct, since onCreateViewHolder switches on them and
         * getItemViewType returns them.
         */
        public static final int Normal = 2;
        public static final int Footer = 3;
        public static final int Header = 1;
    }

    /*
     *  setting up card data fields and values
     */

    public void updateReferralFooterView(WalletDetails walletDetails, boolean isReferralChecked
            , boolean _isSyneraMoneyClicked, float walletDiscount
            , String totalAmount
            , boolean isCouponApplied
            , String maxAmountValue) {
        // Called by the host when wallet data arrives or changes. It refreshes the footer's wallet
        // area and total, then stores every argument for replay.
        Logger.d("debuglogging", TAG + " : updateReferralFooterView()");

        // Stored before the try block, so even a failed update lets onCreateViewHolder replay this
        // wallet later.
        mWalletDetails = walletDetails;

        // Everything that touches views sits inside the try. If the footer has not been created
        // yet or the wallet data is incomplete, the catch switches the footer to its retry state
        // when the retry view exists.
        try {
            mRewardInfoTextView.setVisibility(View.GONE);
            mReferAndEarnImageView.setVisibility(View.GONE);
            mReferralComponentRL.setVisibility(View.VISIBLE);
            mReferralMoneyCheckBox.setEnabled(true);
            mRetryWalletRippleView.setVisibility(View.GONE);
            mReferralMoneyCheckBox.setEnabled(true);
            mReferralMoneyProgress.setVisibility(View.GONE);
            mReferralMoneyTextView.setVisibility(View.VISIBLE);

            String symbolCart = mCart.getSymbol();
            String referralSymbol = Utils.getCurrencySymbol(mWalletDetails.getHexSymbol(), mWalletDetails.getStringSymbol(), mWalletDetails.getSymbol());

            // Formats the passed total like setFooter does: INR or Rs carts show symbol and
            // amount, and other carts whose symbol differs from currencyCode show both, for
            // example "USD $120.5".
            if (symbolCart.equalsIgnoreCase("INR") || symbolCart.equalsIgnoreCase("Rs")) {
                mFooterTotalAmount.setText(currencyCode + totalAmount);
            } else if (!symbolCart.equals(currencyCode)) {
                mFooterTotalAmount.setText(symbolCart + " " + currencyCode + totalAmount);
            } else {
                mFooterTotalAmount.setText(currencyCode + totalAmount);
            }
            // The wallet discount row is shown only for a positive discount, as "-" plus symbol
            // plus amount.
            if (walletDiscount <= 0) {
                mWalletDiscountView.setVisibility(View.GONE);
            } else {
                mWalletDiscountView.setVisibility(View.VISIBLE);
                mWalletDiscountTextView.setText("-" + currencyCode + walletDiscount);

            }


            // The referral balance is shown with the wallet's own currency symbol, which can
            // differ from the cart's.
            mReferralMoneyTextView.setText(referralSymbol + mWalletDetails.getWallet().getReferralAmount());
            mReferralMessageTextView.setVisibility(View.VISIBLE);

            // The usage message comes from the cart. When the cart has none, the message view is
            // hidden.
            if (mCart.getWalletUsageMsg() != null) {
                mReferralMessageTextView.setText(mCart.getWalletUsageMsg());
            } else {
                mReferralMessageTextView.setVisibility(View.GONE);
            }

            mReferralMoneyCheckBox.setChecked(isReferralChecked);

            // While referral money is applied, the coupon field and apply button are locked;
            // unchecking unlocks them again.
            if (isReferralChecked) {
                mCouponEditText.setEnabled(false);
                mApplyCoupon.setClickable(false);
            } else {
                mCouponEditText.setEnabled(true);
                mApplyCoupon.setClickable(true);
            }

            // This reads as (balance is zero and box unchecked) or a coupon is applied. So an
            // applied coupon always enters this block, even when the referral balance is positive.
            if (mWalletDetails.getWallet().getReferralAmount() == 0 && !mReferralMoneyCheckBox.isChecked() || isCouponApplied) {

                if (mSharedPreferencesManager.isReferralAmountValid()) {
                    mReferralMessageTextView.setVisibility(View.GONE);

                    // Inside that block: a nonzero balance keeps the amount and message visible. A
                    // zero balance with a positive cart wallet discount keeps the box enabled and
                    // shows the usage message. Otherwise the box is disabled and only the amount
                    // is shown.
                    if (mWalletDetails.getWallet().getReferralAmount() != 0) {
                        mReferralMoneyTextView.setVisibility(View.VISIBLE);
                        mReferralMessageTextView.setVisibility(View.VISIBLE);
                    } else if (mCart.getWallet_discount() > 0) {
                        mReferralMoneyCheckBox.setEnabled(true);

                        if (mCart.getWalletUsageMsg() != null) {
                            mReferralMessageTextView.setVisibility(View.VISIBLE);
                            mReferralMessageTextView.setText(mCart.getWalletUsageMsg());
                        }
                    } else {
                        mReferralMoneyCheckBox.setEnabled(false);
                        mReferralMessageTextView.setVisibility(View.GONE);
                        mReferralMoneyTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                  // An invalid stored referral amount hides the whole wallet options block.
                  mMyWalletOptionRL.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("debuglogging", TAG + " : updateReferralFooterView() : exception : " + e.toString());

            // The retry view is the null check because it is assigned together with the other
            // footer widgets when the footer is created.
            if (mRetryWalletRippleView != null) {
                mRetryWalletRippleView.setVisibility(View.VISIBLE);
                mReferralMoneyProgress.setVisibility(View.GONE);
                mReferralMoneyTextView.setVisibility(View.GONE);
                mReferralMoneyCheckBox.setEnabled(false);
            }
        }

        // These fields are saved after the try block, so the replay in onCreateViewHolder uses the
        // latest arguments even when the view update failed.
        mIsReferralChecked = isReferralChecked;
        mIsSyneraMoneyClicked = _isSyneraMoneyClicked;
        this.mIsCouponApplied = isCouponApplied;
        this.mWalletDiscount = walletDiscount;
        this.mTotalAmount = totalAmount;
        this.mMaxAmountValue = maxAmountValue;
    }

    /**
     * Puts the wallet area into its loading state and disables the checkbox. It does nothing until
     * the footer has been created.
     */
    public void showProgressOnWallet() {
        if (mReferralMoneyProgress != null) {
            try {
                mReferralMoneyProgress.setVisibility(View.VISIBLE);
                mRetryWalletRippleView.setVisibility(View.GONE);
                mReferralMoneyCheckBox.setEnabled(false);
                mReferralMoneyTextView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d("debuglogging", TAG + " : showProgressOnWallet() : exception : " + e.toString());
                Crashlytics.logException(new Throwable("Footer View not initialized " + e.getMessage()));
            }
        }

    }

    /**
     * Leaves the loading state: the checkbox is enabled and the amount shown, and both the
     * progress wheel and the retry view are hidden.
     */
    public void hideProgressOnWallet() {
        try {
            if (mRetryWalletRippleView != null) {
                mReferralMoneyCheckBox.setEnabled(true);
                mReferralMoneyTextView.setVisibility(View.VISIBLE);
                mReferralMoneyProgress.setVisibility(View.GONE);
                mRetryWalletRippleView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Footer View not initialized " + e.getMessage()));

        }
    }

    /**
     * Stops the spinner and clears the referral message text, leaving the rest of the wallet area
     * as it is.
     */
    public void couldNotLoadReferral() {
        if (mReferralMoneyProgress != null) {
            mReferralMoneyProgress.setVisibility(View.GONE);
            mReferralMessageTextView.setText("");
        }

    }

    /**
     * Sends two analytics events with the same params, using the cart fragment's class name as the
     * source.
     */
    private void tagEventForReferAndEarnClicked() {
        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Source", CartFragment.class.getSimpleName());
        EventManager.tagEvent("Cart Refer and Earn Clicked", params);

        EventManager.tagEvent("Refer and Earn Clicked", params);
    }

    @Override
    public void onClick(View view) {
        // Android has already toggled the checkbox before onClick runs, so isChecked is the new
        // state. With no network, or when the user is logged out, the toggle is reversed so the
        // box keeps its previous state.
        if (view.getId() == R.id.referralMoneyCheckBox) {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);

            if (sharedPreferencesManager.getLoggedIn()) {
                if (Utils.isNetworkAvailable(mContext)) {
                    mWalletClickListener.onReferralMoneyClickListener(mReferralMoneyCheckBox.isChecked());
                } else {
                    Utils.showSnackbar(mContext.getString(R.string.no_internet), (Activity) mContext);
                    mReferralMoneyCheckBox.setChecked(!mReferralMoneyCheckBox.isChecked());
                }
            } else {
                mReferralMoneyCheckBox.setChecked(!mReferralMoneyCheckBox.isChecked());
                // Logged-out users are handed to the host's wallet click handler instead of having
                // referral money applied.
                mWalletClickListener.onWalletClicked();
            }
        }
    }

    /**
     * Sets the checked state. Passing isDisabled only ever disables the box; re-enabling is left
     * to updateReferralFooterView or hideProgressOnWallet.
     */
    public void updateReferralData(boolean isChecked, boolean isDisabled) {
        this.mReferralMoneyCheckBox.setChecked(isChecked);
        if (isDisabled) {
            this.mReferralMoneyCheckBox.setEnabled(false);
        }
    }

    /**
     * Stops the header countdown and drops the wallet listener and the preferences manager. After
     * this, retry taps, checkbox clicks and methods that read preferences can no longer run
     * normally.
     */
    public void onFragmentDestroy() {
        cancelHeaderTimer();
        if (mWalletClickListener != null) {
            mWalletClickListener = null;
        }
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager = null;
        }
    }
}
