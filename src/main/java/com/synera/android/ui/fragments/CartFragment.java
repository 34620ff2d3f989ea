/*
 * Runs the shopping cart screen. It fetches the cart from the server and shows one of four states:
 * progress, empty, retry, or the item list with its order bar. Each action from the list adapter
 * becomes one network request built by buildRequest. Quantity, removal, wishlist and coupon
 * changes show a blocking progress dialog, while wallet toggles do not; every successful change
 * reloads the whole cart, so the totals shown come from the server's next reply. For logged-in
 * users the wallet is fetched after each loaded cart and feeds the adapter's referral footer, and
 * checkout copies the cart figures into PaymentRelatedInfo's static fields before opening the
 * address or payment screen.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartAsync;
import com.synera.android.async.CartDeleteItemAsync;
import com.synera.android.async.CartUpdateItemAsync;
import com.synera.android.async.CouponAsync;
import com.synera.android.async.MoveToWishListAsync;
import com.synera.android.async.wallet.ApplyReferralMoneyAsync;
import com.synera.android.async.wallet.ApplyRefundMoneyAsync;
import com.synera.android.async.wallet.GetUserWallet;
import com.synera.android.async.wallet.RemoveReferralMoneyAsync;
import com.synera.android.async.wallet.RemoveRefundMoneyAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.CartItems;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.cart.PushCart;
import com.synera.android.models.wallet.WalletDetails;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.AddBillingShippingActivity;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.adapters.CartAdapterRecycler;
import com.synera.android.ui.fragments.filters.NetworkStatusDialogFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The cart: line items, quantity, removal, move to wishlist, coupon, referral / refund money and
 * checkout. Shown by CartActivity and by the Cart tab of the home screen. The cart is reloaded on
 * every resume and after every change, so the server stays the one source of totals.
 */
public class CartFragment extends Fragment implements RippleView.OnRippleCompleteListener,
        CartAsync.CartLoader, CartUpdateItemAsync.UpdateItemCartLoader, CartDeleteItemAsync.DeleteItemCartLoader,
        CouponAsync.CouponApplyLoader, MoveToWishListAsync.MoveToWishListLoader, GetUserWallet.WalletLoadListener,
        ApplyReferralMoneyAsync.ReferralMoneyListener, RemoveReferralMoneyAsync.RemoveReferralListener,
        ApplyRefundMoneyAsync.ApplyRefundListener, RemoveRefundMoneyAsync.RemoveRefundMoneyListener,
        CartAdapterRecycler.DataChanged, CartAdapterRecycler.WalletClickListener, CartAdapterRecycler.OfferClickListener {

    /**
     * Used as the prefix of every Crashlytics message here and as the login prompt's "Source".
     */
    public static final String TAG = "CartFragment";
    /**
     * Ends with a slash, so item paths are appended directly: item 42 becomes CART_URL +
     * "line_item/42".
     */
    private static final String CART_URL = "https://api.shop.example/api/v1/user/cart/";
    /**
     * Fetched with GET by loadWallet after each cart load when the user is logged in.
     */
    private static final String WALLET_URL = "https://api.shop.example/api/v1/user/wallet";

    /**
     * Set in onAttach and used as the Context for dialogs, intents, broadcasts and the adapter.
     */
    private Activity mActivity;
    private SharedPreferencesManager mAppSharedPrefs;
    /**
     * Replaced on each showState call, which adds a fade-in for every view it reveals.
     */
    private AnimationSet mAnimationSet;
    private NestedScrollView mNestedScrollView;
    private RecyclerView mCartListView;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mEmptyCartLayout;
    private LinearLayout mPlaceOrderLL;
    private TextView mNoInternetTextView;
    private RippleView mRetryButtonRippleContainer;
    private View mShadowView;
    private Button mPlaceOrderButton;
    /**
     * Created in onViewCreated and made non-cancelable, so the user waits for each change to
     * finish; showProgress and hideProgress guard it against double show or dismiss.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The last parsed cart. It is null while empty or before the first load, and placeOrder and
     * moveItemToWishList check for that.
     */
    private Cart mCart;
    private CartAdapterRecycler mCartAdapter;
    /**
     * Filled by onWalletLoaded; supplies the refund amount in setPaymentInfo and the totals in
     * updateWalletFooter.
     */
    private WalletDetails mWalletDetails;
    /**
     * The item last picked for removal; the remove / move-to-wishlist choice acts on it.
     */
    private LineItem mLineItem;
    /**
     * The last quantity update sent, repeated by the retry dialog.
     */
    private int mIdUpdate, mQuantity;
    /**
     * mIsReferralChecked is recomputed from wallet_discount on every cart load. The other two
     * flags change only when a server call succeeds, and all three are passed to the wallet
     * footer.
     */
    private boolean mIsReferralChecked, mIsSyneraMoneyClicked, mIsCouponApplied;
    /**
     * Only one cart load runs at a time, because loadCart cancels the previous task before
     * starting a new one.
     */
    private CartAsync mCartAsync;
    /**
     * The last change sent (update, delete, coupon, move, wallet); cancelled in onDestroy.
     */
    private AsyncTask<Request, Void, Response> mChangeTask;

    /**
     * Arguments are optional; onCreate reads "Source", and markNotificationRead reads the
     * notification keys "onNotificationClickFromStatusBar" and "rowId".
     */
    public static CartFragment newInstance(Bundle args) {
        CartFragment fragment = new CartFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; any other Context type throws
        // ClassCastException here.
        mActivity = (Activity) context;
        mAppSharedPrefs = new SharedPreferencesManager(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        // Runs once per fragment creation, not on every resume, so a notification is handled once.
        markNotificationRead();
        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Falls back to "App" both when there are no arguments and when the "Source" key is
        // missing.
        params.put("Source", getArguments() != null ? getArguments().getString("Source", "App") : "App");
        EventManager.tagScreenVisitEvent("Cart Visited", params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedSrollView);
        mCartListView = (RecyclerView) view.findViewById(R.id.cartListView);
        // A vertical list; the adapter from onCartLoaded is attached to it later.
        mCartListView.setLayoutManager(new LinearLayoutManager(mActivity));
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) view.findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mEmptyCartLayout = (LinearLayout) view.findViewById(R.id.empty_cartLL);
        mNoInternetTextView = (TextView) view.findViewById(R.id.noInternetTextView);
        mRetryButtonRippleContainer = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        mRetryButtonRippleContainer.setOnRippleCompleteListener(this);
        mPlaceOrderLL = (LinearLayout) view.findViewById(R.id.placeOrderLL);
        mShadowView = view.findViewById(R.id.shadowView);
        mPlaceOrderButton = (Button) view.findViewById(R.id.placeOrderButton);
        ((RippleView) view.findViewById(R.id.rippleView)).setOnRippleCompleteListener(this);
        // The message is set once; every change shares this single dialog.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(getString(R.string.updating_your_cart));
        mProgressDialog.setCancelable(false);
        // The progress wheel stays up until onResume's loadCart gets a reply.
        showState(mNestedScrollView, mProgressWheelLL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart is reloaded on every resume, including the return from the payment or address
        // screen.
        loadCart();
    }

    @Override
    public void onDestroy() {
        // cancel(true) stops pending loads and changes, and the callbacks also check isAdded
        // before touching the view.
        if (mCartAsync != null) mCartAsync.cancel(true);
        if (mChangeTask != null) mChangeTask.cancel(true);
        // Dismissed here so the dialog does not outlive the fragment.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        // The adapter is told to release its resources before the fragment goes.
        if (mCartAdapter != null) mCartAdapter.onFragmentDestroy();
        super.onDestroy();
    }

    /**
     * A cart opened from a notification marks that notification read (tap in the list) or clears
     * it from the status bar.
     */
    private void markNotificationRead() {
        Bundle args = getArguments();
        // getString returns null when the key is absent, so only launches from a notification go
        // further.
        if (args == null || args.getString("onNotificationClickFromStatusBar") == null) return;
        // "true" (in any case) marks the stored notification row read; any other value cancels the
        // status-bar notification whose id is rowId.
        if (args.getString("onNotificationClickFromStatusBar").equalsIgnoreCase("true")) {
            new NotificationsManager().updateNotificationStatusAsRead(args, args.getInt("rowId"));
        } else {
            Utils.getNotificationManager().cancel(args.getInt("rowId"));
        }
    }

    /**
     * Shows the given views and hides the other state views: progress, empty cart, retry panel,
     * and the list with its order bar.
     */
    private void showState(View... visible) {
        // Before onViewCreated the view fields are still null, so calls made that early do
        // nothing.
        if (mCartListView == null) return;
        mAnimationSet = new AnimationSet(false);
        // View does not override equals, so contains matches the exact view objects passed in.
        List<View> shown = Arrays.asList(visible);
        for (View view : new View[]{mNestedScrollView, mProgressWheelLL, mEmptyCartLayout, mNoInternetTextView,
                mRetryButtonRippleContainer, mCartListView, mPlaceOrderLL, mShadowView}) {
            // For showState(mNestedScrollView, mProgressWheelLL), the other six views are set to
            // GONE. Each of the two passed views that is not already visible gets a fade-in from
            // AnimationUtil.
            if (!shown.contains(view)) {
                view.setVisibility(View.GONE);
            } else if (view.getVisibility() != View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(view));
            }
        }
    }

    private void showCart() {
        // mNestedScrollView is not in this list, so it is hidden; it holds the progress, empty and
        // retry states.
        showState(mCartListView, mPlaceOrderLL, mShadowView);
    }

    private void showSnackBar(String message) {
        // Callbacks may arrive after the fragment leaves its activity, when no snackbar can be
        // shown.
        if (isAdded()) Utils.showSnackbar(message, mActivity);
    }

    private void showProgress() {
        // Keeps a second overlapping change from showing the dialog twice.
        if (isAdded() && !mProgressDialog.isShowing()) mProgressDialog.show();
    }

    private void hideProgress() {
        // There is no isAdded check here, so callbacks that run after detach still take the dialog
        // down.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    private Request buildRequest(String url, Request.RequestTypeEnum type, HashMap<String, String> body) {
        // Every request carries the shared headers. The body is set only when given: quantity and
        // coupon PUTs have one, while deletes and wallet PUTs have none.
        Request.RequestBuilder builder = new Request.RequestBuilder(url, type).setHeaders(Headers.getRequestHeaders());
        if (body != null) builder.setBody(body);
        return builder.build();
    }

    /**
     * Tells the app the cart changed; BaseMenuActivity reloads its cached cart (count, home widget).
     */
    private void notifyCartChanged() {
        // The broadcast action is "add_to_cart_success" for every kind of cart change, removals
        // included.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("add_to_cart_success"));
        if (mActivity instanceof BaseMenuActivity) {
            ((BaseMenuActivity) mActivity).loadCart();
        }
    }

    /**
     * Clearing the shown flag lets the login prompt appear again. Hosts other than
     * BaseMenuActivity get no prompt.
     */
    private void showLogin(String title) {
        mAppSharedPrefs.clearLoginFragmentShown();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("Source", TAG);
        if (mActivity instanceof BaseMenuActivity) {
            ((BaseMenuActivity) mActivity).showLoginFragment(bundle);
        }
    }

    /**
     * The first message of an error body: {"errors":"msg"}, {"errors":{"key":["msg"]}} (shown as
     * "key msg") or {"errors":["msg"]}. Null when the body has none of these.
     */
    private String getErrorMessage(Response response) {
        try {
            // A body that is not JSON or has no "errors" key throws and lands in the catch, which
            // returns null.
            Object errors = new JSONObject(response.getBody()).get("errors");
            if (errors instanceof JSONObject) {
                // For {"errors":{"code":["is invalid"]}} this returns "code is invalid". An empty
                // errors object makes keys().next() throw, which the catch turns into null.
                String key = ((JSONObject) errors).keys().next();
                return key + " " + ((JSONObject) errors).getJSONArray(key).getString(0);
            } else if (errors instanceof JSONArray) {
                return ((JSONArray) errors).getString(0);
            }
            // A plain string, or any other scalar, is returned in its string form.
            return errors.toString();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " error body issue\n" + response.getBody() + "\n" + e.toString()));
            return null;
        }
    }

    // ---------------------------------------------------------------- cart

    @Override
    public void loadCart() {
        // Calls made after detach are ignored.
        if (!isAdded()) return;
        if (mCartAsync != null) mCartAsync.cancel(true);
        // The wheel shows only on the first load or when the list is hidden. Reloads after a
        // change keep the current list on screen until the new cart arrives.
        if (mCartAdapter == null || mCartListView.getVisibility() != View.VISIBLE) {
            showState(mNestedScrollView, mProgressWheelLL);
        }
        // The task reports back through this fragment's CartLoader methods, onCartLoaded and
        // onEmptyCart.
        mCartAsync = new CartAsync(this);
        mCartAsync.executeTask();
    }

    @Override
    public void onCartLoaded(Response response) {
        if (!isAdded()) return;
        try {
            // A malformed body makes Gson throw, and a null parse result causes a
            // NullPointerException on getCart; the catch sends both to the retry panel.
            mCart = new Gson().fromJson(response.getBody(), CartItems.class).getCart();
            // A cart object with no items is treated like a 204 reply.
            if (mCart == null || mCart.getLineItems() == null || mCart.getLineItems().isEmpty()) {
                showEmptyCart();
                return;
            }
            // The adapter gets an empty array rather than null when the server sends no messages.
            if (mCart.getMessages() == null) mCart.setMessages(new String[0]);
            // A wallet_discount of 50 sets the flag true; null or 0 sets it false.
            mIsReferralChecked = mCart.getWallet_discount() != null && mCart.getWallet_discount() > 0;
            // Each load builds a new adapter, so the old one is released first.
            if (mCartAdapter != null) mCartAdapter.onFragmentDestroy();
            mCartAdapter = new CartAdapterRecycler(mActivity, mCart, this, this, this);
            mCartListView.setAdapter(mCartAdapter);
            updateFooterData(mCart);
            showCart();
            // Only logged-in users have a wallet to load, and its footer depends on the adapter
            // just set.
            if (mAppSharedPrefs.getLoggedIn()) {
                loadWallet();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Cart Loaded " + response.getBody() + "\n" + e.toString()));
            showState(mNestedScrollView, mNoInternetTextView, mRetryButtonRippleContainer);
        }
    }

    /**
     * 204 (or a cart without items) shows the empty cart; no connection and server errors show
     * the retry panel.
     */
    @Override
    public void onEmptyCart(Response response) {
        if (!isAdded()) return;
        int code = response.getResponseCode();
        // Code 0 means no reply came. So 0 shows no_internet, 503 shows internal_server_error, and
        // 204 or 404 fall to the empty cart.
        if (code == 0 || code >= 500) {
            mNoInternetTextView.setText(code == 0 ? R.string.no_internet : R.string.internal_server_error);
            showState(mNestedScrollView, mNoInternetTextView, mRetryButtonRippleContainer);
        } else {
            showEmptyCart();
        }
    }

    private void showEmptyCart() {
        // With mCart null, placeOrder and the wishlist move do nothing until the next load.
        mCart = null;
        showState(mNestedScrollView, mEmptyCartLayout);
    }

    @Override
    public void updateFooterData(Cart cart) {
        // Utils chooses the symbol from the cart's three currency fields, and the label is that
        // symbol followed by the grand total's string form.
        String symbol = Utils.getCurrencySymbol(cart.getHexSymbol(), cart.getStrCurrencySymbol(), cart.getSymbol());
        mPlaceOrderButton.setText("Place Order for " + symbol + cart.getGrandTotal());
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            loadCart();
        } else if (rippleView.getId() == R.id.rippleView) {
            placeOrder();
        }
    }

    // ---------------------------------------------------------------- checkout

    /**
     * Items short of stock block checkout (the list scrolls to the first one). A logged-out user
     * is asked to log in. With no saved address the address form comes first, otherwise the
     * payment screen opens with the items as PRODUCT_DETAILS.
     */
    private void placeOrder() {
        // mCart is non-null only after a load with at least one item.
        if (mCart == null || mCart.getLineItems().isEmpty()) return;
        List<LineItem> lineItems = mCart.getLineItems();
        for (int i = 0; i < lineItems.size(); i++) {
            LineItem lineItem = lineItems.get(i);
            // A null requiredStock counts as not available; the first such item stops the
            // checkout.
            if (!Boolean.TRUE.equals(lineItem.getRequiredStock())) {
                mCartListView.smoothScrollToPosition(i + 1);
                // Stock that is null or at most 0 gets the delete message; positive stock that
                // still fails the check gets the change-quantity message.
                showSnackBar(lineItem.getStock() == null || lineItem.getStock() <= 0
                        ? "Please delete Out of Stock Items to Proceed" : "Please change quantity of Items to Proceed");
                return;
            }
        }
        // The stock check runs before the login check, so logged-out users see stock problems
        // first.
        if (!mAppSharedPrefs.getLoggedIn()) {
            showLogin("Log in to place your order\n\nConnect using");
            return;
        }
        // Set before the event below, so the "Order Amount" parameter uses this cart's symbol and
        // total.
        setPaymentInfo();
        // The line items go to the next screen as a JSON string under PRODUCT_DETAILS.
        String productDetails = new Gson().toJson(lineItems);
        AddressArray addressArray = null;
        try {
            // Bad stored address JSON is logged and then treated the same as having no addresses.
            addressArray = new Gson().fromJson(mAppSharedPrefs.getAddresses(), AddressArray.class);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Error getting Addresses\n" + e.toString()));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        EventManager.tagEvent("Place Order Clicked", params);
        // The address form is started without a result code, while the payment screen is started
        // for CART_REQUEST_CODE; either way, onResume reloads the cart on return.
        if (addressArray == null || addressArray.getAddresses() == null || addressArray.getAddresses().isEmpty()) {
            Intent intent = new Intent(mActivity, AddBillingShippingActivity.class);
            intent.putExtra("isEnabled", Utils.isLocationEnabled(mActivity));
            intent.putExtra("PRODUCT_DETAILS", productDetails);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mActivity, PaymentActivity.class);
            intent.putExtra("PRODUCT_DETAILS", productDetails);
            startActivityForResult(intent, PaymentActivity.CART_REQUEST_CODE);
        }
    }

    /**
     * Keeps the cart figures for the payment screens and their events. The cart's
     * wallet_discount is the referral money applied.
     */
    private void setPaymentInfo() {
        // A wallet_discount of 50.0 becomes "50.0", and null becomes "0".
        String walletDiscount = mCart.getWallet_discount() != null ? String.valueOf(mCart.getWallet_discount()) : "0";
        PaymentRelatedInfo.CURRENCY_SYMBOL = Utils.getCurrencySymbol(mCart.getHexSymbol(), mCart.getStrCurrencySymbol(), mCart.getSymbol());
        PaymentRelatedInfo.ORDER_TOTAL = String.valueOf(mCart.getGrandTotal());
        PaymentRelatedInfo.DISCOUNT = mCart.getDiscount() != null ? mCart.getDiscount() : "0";
        PaymentRelatedInfo.WALLET_DISCOUNT = walletDiscount;
        // Equals WALLET_DISCOUNT while referral money is applied, and "0" otherwise.
        PaymentRelatedInfo.REFERRAL_DISCOUNT = mIsReferralChecked ? walletDiscount : "0";
        // Refund money counts only when it was toggled on and the wallet loaded with a wallet
        // block.
        PaymentRelatedInfo.REFUND_MONEY = mIsSyneraMoneyClicked && mWalletDetails != null && mWalletDetails.getWallet() != null
                ? String.valueOf(mWalletDetails.getWallet().getReturnAmount()) : "0";
    }

    // ---------------------------------------------------------------- quantity and removal

    @Override
    public void updateQuantity(int itemId, int quantity) {
        // Quantity changes from the adapter take the same path as retried updates.
        updateCartItem(itemId, quantity);
    }

    @Override
    public void updateCartItem(int id, int quantity) {
        // Kept so that a failed update can be retried with the same values.
        mIdUpdate = id;
        mQuantity = quantity;
        showProgress();
        HashMap<String, String> body = new HashMap<>();
        body.put("quantity", String.valueOf(quantity));
        CartUpdateItemAsync task = new CartUpdateItemAsync(this);
        mChangeTask = task;
        // Item 42 with quantity 3 sends PUT CART_URL + "line_item/42" with quantity=3.
        task.executeTask(buildRequest(CART_URL + "line_item/" + id, Request.RequestTypeEnum.PUT, body));
    }

    /**
     * Price-only refreshes belong to the price-drop screen; the cart reloads whole instead.
     */
    @Override
    public void updateCartItemPrice(int id) {
        loadCart();
    }

    @Override
    public void cartItemUpdatedSuccessfully(Response response) {
        // The dialog is dismissed before the isAdded check, so it closes even after detach.
        hideProgress();
        if (!isAdded()) return;
        // Other screens are told first, then this screen reloads its own totals.
        notifyCartChanged();
        loadCart();
    }

    /**
     * No connection offers a retry of the same update; 422 shows the server's reason.
     */
    @Override
    public void cartItemUpdationFailed(Response response) {
        hideProgress();
        if (!isAdded()) return;
        // With no reply, the retry dialog receives the action, item id and quantity of the last
        // update.
        if (response.getResponseCode() == 0) {
            Bundle args = new Bundle();
            args.putString("ACTION", "UPDATE");
            args.putInt("ID", mIdUpdate);
            args.putInt("QUANTITY", mQuantity);
            showRetryDialog(args);
        } else if (response.getResponseCode() == 422 && getErrorMessage(response) != null) {
            showSnackBar(getErrorMessage(response));
        } else {
            showSnackBar("Item Update Failed");
        }
    }

    private void showRetryDialog(Bundle args) {
        // getActivity is non-null here because each caller has already checked isAdded.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag(NetworkStatusDialogFragment.TAG);
        // An earlier dialog under the same tag is dismissed and removed, so at most one is added.
        if (previous != null) {
            ((DialogFragment) previous).dismissAllowingStateLoss();
            transaction.remove(previous);
        }
        try {
            NetworkStatusDialogFragment dialogFragment = new NetworkStatusDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(transaction, NetworkStatusDialogFragment.TAG);
        } catch (IllegalStateException e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Asks whether to remove the item or move it to the wishlist.
     */
    @Override
    public void removeItem(final LineItem lineItem) {
        if (!isAdded()) return;
        // The delete-failure retry reads this field.
        mLineItem = lineItem;
        new AlertDialog.Builder(mActivity)
                .setTitle("What would you like to do?")
                .setItems(R.array.remove_from_cart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 of R.array.remove_from_cart removes the item; every other index
                        // moves it to the wishlist.
                        if (which == 0) {
                            removeItemFromCart(lineItem.getId());
                        } else {
                            // indexOf searches the current mCart; a result of -1 fails
                            // moveItemToWishList's range check and does nothing.
                            moveItemToWishList(mCart.getLineItems().indexOf(lineItem));
                        }
                    }
                }).create().show();
    }

    /**
     * Price-drop rows only; the cart lists LineItems.
     */
    @Override
    public void removeItem(PushCart pushCart) {
    }

    @Override
    public void removeItemFromCart(int id) {
        showProgress();
        CartDeleteItemAsync task = new CartDeleteItemAsync(this);
        mChangeTask = task;
        // DELETE on the item path with no body.
        task.executeTask(buildRequest(CART_URL + "line_item/" + id, Request.RequestTypeEnum.DELETE, null));
    }

    @Override
    public void cartItemDeletedSuccessfully(Response response) {
        hideProgress();
        if (!isAdded()) return;
        showSnackBar("Item deleted Successfully");
        notifyCartChanged();
        loadCart();
    }

    /**
     * 204: the item was already gone, so the cart reloads. Other failures offer a retry.
     */
    @Override
    public void cartItemDeletionFailed(Response response) {
        hideProgress();
        if (!isAdded()) return;
        // A 204 on delete means the item is already gone, so the cart is simply reloaded.
        if (response.getResponseCode() == 204) {
            showSnackBar(getString(R.string.cart_item_doesnt_exists));
            loadCart();
        } else if (mLineItem != null) {
            Bundle args = new Bundle();
            args.putString("ACTION", "REMOVE");
            args.putInt("ID", mLineItem.getId());
            // The retry arguments carry the whole item as JSON along with its id.
            args.putString("LineItem", new Gson().toJson(mLineItem));
            showRetryDialog(args);
        } else {
            // Used when no item is recorded: code 0 gives no_internet, and any other code gives
            // internal_server_error.
            showSnackBar(getString(response.getResponseCode() == 0 ? R.string.no_internet : R.string.internal_server_error));
        }
    }

    // ---------------------------------------------------------------- wishlist

    @Override
    public void moveItemToWishList(int position) {
        // The login prompt comes first; the range check then guards against stale positions such
        // as -1.
        if (!mAppSharedPrefs.getLoggedIn()) {
            showLogin("Log in to move to Wishlist\n\nConnect using");
        } else if (mCart != null && position >= 0 && position < mCart.getLineItems().size()) {
            mLineItem = mCart.getLineItems().get(position);
            moveToWishList();
        }
    }

    @Override
    public void moveToWishList() {
        if (mLineItem == null) return;
        showProgress();
        MoveToWishListAsync task = new MoveToWishListAsync(this, mActivity);
        mChangeTask = task;
        // DELETE on the item's move_to_wishlist path, with the design id as a query parameter.
        task.executeTask(buildRequest(CART_URL + "line_item/" + mLineItem.getId() + "/move_to_wishlist?design_id="
                + mLineItem.getDesignId(), Request.RequestTypeEnum.DELETE, null));
    }

    @Override
    public void moveToWishListSuccess(Response response) {
        // Any code other than 200 counts as a failure even though it reached the success callback.
        if (response.getResponseCode() != 200) {
            moveToWishListFailure(response);
            return;
        }
        hideProgress();
        if (!isAdded()) return;
        showSnackBar("Item successfully moved to Wish List");
        // Screens listening for "new_wishlist" can refresh, and the cart listeners are told as
        // well.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_wishlist"));
        notifyCartChanged();
        loadCart();
    }

    @Override
    public void moveToWishListFailure(Response response) {
        hideProgress();
        if (!isAdded()) return;
        Bundle args = new Bundle();
        // Code 0 gives no_internet; every other code gives internal_server_error.
        args.putString("message", getString(response.getResponseCode() == 0 ? R.string.no_internet : R.string.internal_server_error));
        try {
            MoveToWishlistNetworkStatusDialogFragment.newInstance(args)
                    .show(getActivity().getSupportFragmentManager(), MoveToWishlistNetworkStatusDialogFragment.TAG);
        } catch (IllegalStateException e) {
            Crashlytics.logException(new Throwable(TAG + " Error showing retry dialog for Move To Wishlist\n" + e.toString()));
        }
    }

    // ---------------------------------------------------------------- coupon

    @Override
    public void couponApply(String coupon) {
        // A code made only of whitespace counts as empty and sends nothing.
        if (TextUtils.isEmpty(coupon.trim())) {
            showSnackBar("Please Enter Proper Coupon Code");
            return;
        }
        showProgress();
        HashMap<String, String> body = new HashMap<>();
        // The trimmed code is sent under "code".
        body.put("code", coupon.trim());
        CouponAsync task = new CouponAsync(this);
        mChangeTask = task;
        task.executeTask(buildRequest(CART_URL + "assign_coupon", Request.RequestTypeEnum.PUT, body));
    }

    /**
     * Applies the code typed in the footer's coupon field.
     */
    @Override
    public void applyCoupon() {
        // getView is null before the view exists or after it is destroyed; then nothing is sent.
        EditText couponEditText = getView() == null ? null : (EditText) getView().findViewById(R.id.coupon_code_editText);
        if (couponEditText != null) {
            couponApply(couponEditText.getText().toString());
        }
    }

    @Override
    public void couponAppliedSuccessfully(Response response) {
        hideProgress();
        if (!isAdded()) return;
        // Once a coupon is applied the flag is never cleared here, and it goes to the wallet
        // footer on later loads.
        mIsCouponApplied = true;
        showSnackBar("Coupon Code Applied Successfully");
        loadCart();
    }

    @Override
    public void couponAppliedFailed(Response response) {
        hideProgress();
        if (!isAdded()) return;
        // A null message (no errors in the body) falls back to the default text.
        String message = response.getResponseCode() == 0 ? getString(R.string.no_internet) : getErrorMessage(response);
        showSnackBar(message != null ? message : "Please Enter Proper Coupon Code");
    }

    // ---------------------------------------------------------------- wallet

    private void loadWallet() {
        // The adapter shows a spinner in the wallet block until the reply arrives.
        if (mCartAdapter != null) mCartAdapter.showProgressOnWallet();
        new GetUserWallet(this).executeTask(buildRequest(WALLET_URL, Request.RequestTypeEnum.GET, null));
    }

    @Override
    public void onWalletLoaded(Response response) {
        if (!isAdded()) return;
        try {
            // A parse failure, or a missing wallet block, throws into the catch and is handled
            // like a failed load.
            mWalletDetails = new Gson().fromJson(response.getBody(), WalletDetails.class);
            // The footer's referral money block shows while there is referral money to use.
            boolean valid = mWalletDetails.getWallet().getReferralAmount() > 0;
            // Referral amount 0 means the flag is false. The stored flag and the last adapter row,
            // the footer, change only when the value differs from the saved one.
            if (valid != mAppSharedPrefs.isReferralAmountValid() && mCartAdapter != null) {
                mAppSharedPrefs.setReferralAmountValid(valid);
                mCartAdapter.notifyItemChanged(mCartAdapter.getItemCount() - 1);
            }
            updateWalletFooter();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Wallet issue\n" + response.getBody() + "\n" + e.toString()));
            onWalletLoadFailed(response);
        }
    }

    @Override
    public void onWalletLoadFailed(Response response) {
        if (isAdded() && mCartAdapter != null) mCartAdapter.couldNotLoadReferral();
    }

    private void updateWalletFooter() {
        // All three are needed; mCart and the adapter come from the cart load that triggered the
        // wallet fetch.
        if (mCartAdapter == null || mWalletDetails == null || mCart == null) return;
        // A null wallet_discount becomes 0f.
        float walletDiscount = mCart.getWallet_discount() != null ? mCart.getWallet_discount() : 0f;
        mCartAdapter.updateReferralFooterView(mWalletDetails, mIsReferralChecked, mIsSyneraMoneyClicked, walletDiscount,
                String.valueOf(mCart.getGrandTotal()), mIsCouponApplied, String.valueOf(mWalletDetails.getTotal()));
    }

    @Override
    public void onRetryWalletClickListener() {
        loadWallet();
    }

    @Override
    public void onWalletClicked() {
        // The adapter calls this for the wallet block, and here it only asks the user to log in.
        showLogin("Log in to use your wallet\n\nConnect using");
    }

    /**
     * Each wallet task has its own cart path, sent with PUT like assign_coupon:
     * user/cart/apply_referral_money, remove_referral_money, apply_refund_money, remove_refund_money.
     */
    @Override
    public void onReferralMoneyClickListener(boolean isChecked) {
        // Both wallet actions are bodiless PUTs, and no progress dialog is shown for them.
        String url = isChecked ? CART_URL + "apply_referral_money" : CART_URL + "remove_referral_money";
        Request request = buildRequest(url, Request.RequestTypeEnum.PUT, null);
        // Stored in mChangeTask, so onDestroy cancels a toggle that is still running.
        mChangeTask = isChecked ? new ApplyReferralMoneyAsync(this, mActivity).executeTask(request)
                : new RemoveReferralMoneyAsync(this, mActivity).executeTask(request);
    }

    @Override
    public void onSyneraMoneyClickListener(boolean isWalletChecked) {
        String url = isWalletChecked ? CART_URL + "apply_refund_money" : CART_URL + "remove_refund_money";
        Request request = buildRequest(url, Request.RequestTypeEnum.PUT, null);
        mChangeTask = isWalletChecked ? new ApplyRefundMoneyAsync(this, mActivity).executeTask(request)
                : new RemoveRefundMoneyAsync(this, mActivity).executeTask(request);
    }

    private void onWalletChanged(boolean isReferral, boolean applied) {
        if (!isAdded()) return;
        // The flag changes before the reload; onCartLoaded then recomputes mIsReferralChecked from
        // wallet_discount.
        if (isReferral) mIsReferralChecked = applied; else mIsSyneraMoneyClicked = applied;
        loadCart();
    }

    /**
     * The check box goes back to the state the server has.
     */
    private void onWalletChangeFailed(Response response) {
        if (!isAdded()) return;
        // A null response counts as no connection, and a body without errors falls back to
        // internal_server_error.
        String message = response == null || response.getResponseCode() == 0 ? getString(R.string.no_internet) : getErrorMessage(response);
        showSnackBar(message != null ? message : getString(R.string.internal_server_error));
        if (mCartAdapter != null) {
            // The adapter is reset to the last referral state the server confirmed, then the
            // footer is redrawn.
            mCartAdapter.updateReferralData(mIsReferralChecked, false);
            updateWalletFooter();
        }
    }

    @Override
    public void onReferralApplySuccess(Response response) {
        // The referral callbacks pass true for the referral flag, and the refund callbacks below
        // pass false for the refund flag.
        onWalletChanged(true, true);
    }

    @Override
    public void onReferralApplyFailed(Response response) {
        onWalletChangeFailed(response);
    }

    @Override
    public void onReferralRemoved(Response response) {
        onWalletChanged(true, false);
    }

    @Override
    public void onRemoveReferralFailed(Response response) {
        onWalletChangeFailed(response);
    }

    @Override
    public void onRefundMoneyApplied(Response response) {
        onWalletChanged(false, true);
    }

    @Override
    public void onRefundMoneyApplyFailed(Response response) {
        onWalletChangeFailed(response);
    }

    @Override
    public void onRefundMoneyRemoved(Response response) {
        onWalletChanged(false, false);
    }

    @Override
    public void onRefundMoneyRemoveFailed(Response response) {
        onWalletChangeFailed(response);
    }

    // ---------------------------------------------------------------- offers

    @Override
    public void openProductListing(String offerHeader, String key, String value) {
        // The offer's key and value become the listing's filter, with "Cart" as the source.
        Intent intent = new Intent(mActivity, ProductListingActivity.class);
        intent.putExtra("title", offerHeader);
        intent.putExtra("key", key);
        intent.putExtra("value", value);
        intent.putExtra("Source", "Cart");
        startActivity(intent);
    }

    @Override
    public void openTnc(List<String> tnc) {
        Bundle args = new Bundle();
        // The terms go in as one JSON string; the child fragment manager ties the dialog to this
        // fragment.
        args.putString("tnc", new Gson().toJson(tnc));
        TncDialogFragment.newInstance(args).show(getChildFragmentManager(), "TncDialogFragment");
    }
}
