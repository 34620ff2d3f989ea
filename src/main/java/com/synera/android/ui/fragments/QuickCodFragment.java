/*
 * Runs a quick cash-on-delivery checkout screen. It fetches the cart and COD eligibility for a
 * pincode from the server and shows them through QuickCodAdapter. From there the user can edit or
 * remove items, apply a coupon, pick an address and place a COD order. Each action builds a
 * request carrying the app token and, when logged in, the stored login headers, then hands it to
 * an async loader whose callbacks this fragment implements; the cart-changing success callbacks
 * call loadQuickCod again so list and totals are rebuilt from the server. Fields shared by these
 * callbacks hold the chosen address and pincode, the eligibility flags from the last load, the
 * line item being acted on and request timings for analytics. onDestroy dismisses the progress
 * dialog, cancels the load, cart, coupon and wish-list tasks and unregisters the login receiver.
 */
package com.synera.android.ui.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.LoginManager;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartDeleteItemAsync;
import com.synera.android.async.CartUpdateItemAsync;
import com.synera.android.async.CouponAsync;
import com.synera.android.async.CreateOrderAsync;
import com.synera.android.async.MoveToWishListAsync;
import com.synera.android.async.QuickCodAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.QuickCod.QuickCod;
import com.synera.android.models.QuickCod.QuickCodData;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.address.ListOfAddress;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.cart.PushCart;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.AddBillingShippingActivity;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.ThankYouActivity;
import com.synera.android.ui.activities.VerifyOtpActivity;
import com.synera.android.ui.activities.ViewAddressActivity;
import com.synera.android.ui.adapters.CartAdapterRecycler;
import com.synera.android.ui.adapters.QuickCodAdapter;
import com.synera.android.ui.fragments.filters.NetworkStatusDialogFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interface of every loader and adapter it drives, so one instance
 * receives results for loading, coupons, cart edits, wish-list moves, address clicks and order
 * creation. Several callbacks touch views or getActivity(), so they assume the fragment is still
 * attached; some check isAdded() first.
 */
public class QuickCodFragment extends Fragment implements RippleView.OnRippleCompleteListener,
        CartDeleteItemAsync.DeleteItemCartLoader, CartUpdateItemAsync.UpdateItemCartLoader,
        MoveToWishListAsync.MoveToWishListLoader, CartAdapterRecycler.DataChanged,
        CouponAsync.CouponApplyLoader, QuickCodAdapter.AddressChangedListener,
        QuickCodAsync.QuickCodLoader, CreateOrderAsync.CreateOrderLoader {

    public static final String TAG = "QuickCodFragment";
    /**
     * Request codes that onActivityResult uses to tell an add-address result from a change-address
     * result. Its if/else chain also compares against VerifyOtpActivity.REQUEST_CODE, so these
     * values must stay distinct from that one.
     */
    private static final int ADD_ADDRESS_INTENT = 1411;
    private static final int EDIT_ADDRESS_INTENT = 1412;
    public static final String PAYMENT_TYPE = "Cash On Delivery";
    /**
     * Context stored in onAttach and used for network checks, toasts and the adapter, so it is
     * available before any view exists.
     */
    private Context mContext;
    private SharedPreferencesManager mAppSharedPrefs;
    private AnimationSet mAnimationSet;
    private View mShadowView;
    private RippleView mPlaceOrderRippleView;
    private RecyclerView mQuickCodListView;
    private LinearLayoutManager mLinearLayoutManager;
    private LinearLayout mPlaceOrderLL;
    private QuickCodAsync mQuickCodAsync;
    private TextView mNoInternetTextView;
    private RippleView mRetryButtonRippleContainer;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private Button placeOrderButton;
    private QuickCodAdapter mQuickCodAdapter;
    /**
     * Cart from the last successful load; null until onQuickCodLoaded runs. setPaymentInfo,
     * placeOrder, the coupon tags and the order callbacks all read it.
     */
    private Cart mCart;
    /**
     * Address the order ships to and is billed to. chooseDefaultAddress sets it, and
     * onQuickCodLoaded clears it when its pincode no longer matches mPincode, which then blocks
     * createOrder and the OTP path.
     */
    private Address defaultAddress;
    private boolean mShowProgressWheelOnCartLoad = false;
    private CreateOrderAsync mCreateOrderAsync;
    private ProgressDialog mProgressDialog;
    private CartDeleteItemAsync mCartDeleteItemAsync;
    private CartUpdateItemAsync mCartUpdateItemAsync;
    /**
     * Copied from the server on each load. onComplete takes the OTP path only when the first two
     * are both true. otp_verified is also set to true by a successful VerifyOtpActivity result.
     */
    private boolean quick_cod_available = false, cod_available = false, otp_verified = false;
    /**
     * Copy of the server's valid-phone string. Empty or null means there is nothing to report; any
     * other value is shown as a snackbar in place of starting OTP verification.
     */
    private String isNoValid = "";
    /**
     * Design ids the server reports as not available for COD. Its size is the count in
     * startPlaceOrder's dialog title and in the redirect analytics event.
     */
    private List<Integer> nonCod;
    private CouponAsync mCouponAsync;
    /**
     * Pincode the cart is queried for. It comes from the host activity's intent in onCreate and is
     * replaced by setPincode after an address is added or changed; loadQuickCod sends no request
     * while it is null.
     */
    private String mPincode;
    /**
     * Timers shared by the load and order flows. loadQuickCod and createOrder both overwrite
     * mStartTime, so an elapsed time always measures from whichever of the two started last.
     */
    private long mStartTime, mEndTime;

    public QuickCodFragment() {
    }

    /**
     * Adapter row that animateRecyclerView scrolls to and shakes; copied from
     * QuickCodAdapter.scrollToPosition just before the animation starts.
     */
    private int mScrollToPosition = 0;
    NestedScrollView mNestedScrollView;
    private boolean isCouponApplied = false;
    /**
     * Holds "-1" until applyCoupon stores the text typed into the coupon field.
     */
    private String mCouponCode = "-1";
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;


    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The host activity's intent must carry extras, because the result of getExtras() is
        // dereferenced directly to read "pincode". The "login_success" receiver registered here is
        // removed in onDestroy, which keeps the registration paired with this fragment's lifetime.
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        mPincode = getActivity().getIntent().getExtras().getString("pincode");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginLogoutReceiver, new IntentFilter("login_success"));

    }

    /**
     * Reacts to login and logout broadcasts; the receiver is registered in onCreate and
     * unregistered in onDestroy. If the user was sent to log in from moveItemToWishList, the flag
     * is cleared and the move is retried for the item still held in mLineItem. Otherwise
     * addresses and the cart are reloaded, because both depend on the logged-in account.
     */
    BroadcastReceiver mLoginLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMoveToWishList) {
                mMoveToWishList = false;
                moveItemToWishList(0);
            } else {
                getAddresses();
                loadQuickCod();
            }
        }
    };

    /**
     * Builds a new fragment with an empty arguments bundle. The analytics methods read "Source"
     * from getArguments() with a default, so with this bundle they report "Quick COD".
     */
    public QuickCodFragment newInstance() {
        Bundle args = new Bundle();
        QuickCodFragment fragment = new QuickCodFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_quick_cod, container, false);

        // The preferences helper is created here because onViewCreated calls getAddresses right
        // after this returns, and getAddresses reads it.
        mAppSharedPrefs = new SharedPreferencesManager(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound first because loadQuickCod's callbacks fade and fill them.
        initViews(view);

        // Addresses are read before loading so defaultAddress is known when loadQuickCod decides
        // whether to add address_id to the URL.
        getAddresses();

        loadQuickCod();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Parses the stored address JSON and, for a non-empty list, picks the default through
     * chooseDefaultAddress. An empty list leaves defaultAddress as it was. A null parse result or
     * any exception, such as malformed JSON, sets it to null and reports the exception to
     * Crashlytics.
     */
    private void getAddresses() {
        try {
            Gson gson = new Gson();
            ListOfAddress addresses = gson.fromJson(mAppSharedPrefs.getAddresses(), ListOfAddress.class);
            if(addresses!=null) {
                ArrayList<Address> addressArrayList = addresses.getAddresses();

                Logger.v(TAG, mAppSharedPrefs.getAddresses());
                if (!addressArrayList.isEmpty()) {
                    chooseDefaultAddress(addressArrayList);
                }
            }
            else defaultAddress = null;
        } catch (Exception e) {
            defaultAddress = null;
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error getting Addresses\n" + e.toString()));
        }
    }

    /**
     * True only when the stored JSON parses to a list with at least one address. addAddressClicked
     * uses this to choose between the address list and the add-address form.
     */
    private boolean hasAddresses() {
        Gson gson = new Gson();
        ListOfAddress addresses = gson.fromJson(mAppSharedPrefs.getAddresses(), ListOfAddress.class);
        return !(addresses == null || addresses.getAddresses().size() == 0);
    }

    /**
     * Expects a non-empty list, since it starts from index 0. Three passes run in order and each
     * later match wins: the first address, then the first with default == 1, then the first whose
     * ship status is true. For [A(default 0, ship false), B(default 1, ship false), C(default 0,
     * ship true)] the result is C; without C it would be B.
     */
    private void chooseDefaultAddress(ArrayList<Address> addresses) {
        defaultAddress = addresses.get(0);
        for (int i = 0; i < addresses.size(); ++i) {
            if (addresses.get(i).getDefault().intValue() == 1) {
                defaultAddress = addresses.get(i);
                break;
            }
        }
        for (int i = 0; i < addresses.size(); ++i) {
            if (addresses.get(i).getShipAddressStatus()) {
                defaultAddress = addresses.get(i);
                break;
            }
        }
    }

    /**
     * Returns false, with a toast and a scroll to the address row, when an address is chosen but
     * AddressUtil reports different shipping and billing ids. For example, shipping 7 and billing
     * 9 fails, while 7 and 7 passes. Any exception, such as AddressUtil having no addresses, also
     * returns false. With no defaultAddress it returns true, and startOtpVerification then handles
     * the missing address.
     */
    private boolean checkBillingShippingAddress() {
        try {
            if (defaultAddress != null && AddressUtil.getShipping_id() != AddressUtil.getBilling_id()) {
                Logger.v(TAG, AddressUtil.getBillingAddress().toString() + "||||" + AddressUtil.getShippingAddress());
                Toast.makeText(getActivity(), getResources().getString(R.string.cod_information), Toast.LENGTH_SHORT).show();
                mQuickCodAdapter.scrollToAddress(mQuickCodListView);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Billing or shipping address not available " + e.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * Each initializer finds its views and sets their first visibility: the progress wheel is
     * shown and the list, footer and retry views are hidden, so the screen opens in its loading
     * state.
     */
    private void initViews(View view) {

        initEmptyQuickCodView(view);
        initProgressWheel(view);
        initQuickCodListView(view);

        initPlaceOrderView(view);
        initNestedScrollView(view);
    }

    private void initNestedScrollView(View view) {
        mNestedScrollView = view.findViewById(R.id.nestedSrollView);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = view.findViewById(R.id.progressWheelLL);
        mProgressWheel = view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);

        // The wheel stays visible until the first load callback fades it out.
        mProgressWheelLL.setVisibility(View.VISIBLE);

    }

    private void initEmptyQuickCodView(View view) {
        mNoInternetTextView = view.findViewById(R.id.noInternetTextView);
        mNoInternetTextView.setVisibility(View.GONE);

        mRetryButtonRippleContainer = view.findViewById(R.id.retry_button_ripple_container);
        mRetryButtonRippleContainer.setVisibility(View.GONE);
        // The retry ripple and the place-order ripple share this fragment as listener; onComplete
        // tells them apart by view id.
        mRetryButtonRippleContainer.setOnRippleCompleteListener(this);
    }

    private void initQuickCodListView(View view) {
        mQuickCodListView = view.findViewById(R.id.quickCodListView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mQuickCodListView.setLayoutManager(mLinearLayoutManager);
        // The list stays hidden until onQuickCodLoaded fades it in with a populated adapter.
        mQuickCodListView.setVisibility(View.GONE);
        mQuickCodListView.setNestedScrollingEnabled(true);
    }


    private void initPlaceOrderView(View view) {
        mPlaceOrderLL = view.findViewById(R.id.placeOrderLL);

        mShadowView = view.findViewById(R.id.shadowView);

        placeOrderButton = view.findViewById(R.id.placeOrderButton);

        // The footer and its shadow stay hidden until a cart has loaded and a price can be shown.
        mPlaceOrderLL.setVisibility(View.GONE);
        mShadowView.setVisibility(View.GONE);

        mPlaceOrderRippleView = view.findViewById(R.id.rippleView);
        mPlaceOrderRippleView.setOnRippleCompleteListener(this);

    }

    /**
     * Turns the hex code point from the cart into a one-character currency symbol and writes
     * "Place Order for <symbol><total>" on the button. With "0024" the parse gives 36 and the
     * symbol "$". Format "0" drops the fraction, so 1249.6 becomes "1250" and the text becomes
     * "Place Order for $1250". The bold span covers indices 0 to 15, which is "Place Order for"
     * without the trailing space. A non-hex symbol throws NumberFormatException, which in
     * onQuickCodLoaded lands in its catch and closes the screen.
     */
    public void setPlaceOrderText(Double grand_total, String hex_symbol) {
        DecimalFormat decimalFormat = new DecimalFormat("0");
        String symbol = String.valueOf(Character.toChars((char) Integer.parseInt(hex_symbol, 16)));
        SpannableStringBuilder text = new SpannableStringBuilder(
                "Place Order for ");
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 15,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.append(symbol).append(decimalFormat.format(grand_total));
        placeOrderButton.setText(text);
        placeOrderButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Created lazily in moveItemToWishList, replaced by moveToWishList for each request, and
     * cancelled in onDestroy.
     */
    MoveToWishListAsync mMoveToWishListAsync;

    @Override
    public void moveToWishList() {

        // Runs only when a task object exists and is not RUNNING, so a second tap while a move is
        // in flight does nothing. moveItemToWishList creates the first instance, so the first call
        // always passes this check.
        if (mMoveToWishListAsync != null &&
                mMoveToWishListAsync.getStatus() != AsyncTask.Status.RUNNING) {

            // Switches to the loading state: the progress wheel fades in and the list, retry
            // views, footer and shadow are hidden until a callback restores them.
            mAnimationSet.reset();
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(getActivity(), mProgressWheel);
            mProgressWheel.setImageDrawable(progressDrawable);

            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            if (!mProgressWheelLL.isShown())
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mQuickCodListView.setVisibility(View.GONE);
            mRetryButtonRippleContainer.setVisibility(View.GONE);
            mNoInternetTextView.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));

            // The previous task object is cancelled and a new one built, so each move request runs
            // on its own instance.
            mMoveToWishListAsync.cancel(true);
            mMoveToWishListAsync = new MoveToWishListAsync(QuickCodFragment.this, getActivity());
            // The line item id goes in the path and its design id in the query, both taken from
            // mLineItemToMove and sent as a DELETE request.
            String url = "https://api.shop.example/api/v1/user/cart/line_item/" + mLineItemToMove.getId().intValue()
                    + "/move_to_wishlist?design_id=" + mLineItemToMove.getDesignId().intValue();
            HashMap<String, String> headers = new HashMap<>();
            SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(getActivity());
            try {
                headers.put("Token", getString(R.string.token));
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));

                // The stored login response holds an "mHeaders" object whose entries are arrays;
                // the first element of each becomes a request header. If parsing fails, the
                // exception is logged and the request still goes out with the headers added up to
                // that point.
                JSONObject jsonObject = new JSONObject(appSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
                headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.DELETE).setHeaders(headers).build();
            mMoveToWishListAsync.executeTask(request);
        }

    }

    @Override
    public void moveToWishListSuccess(Response response) {
        // Ignores the result once detached, because the work below needs getActivity(). Only code
        // 200 counts as success; any other code is passed on to moveToWishListFailure. On success
        // it broadcasts "new_wishlist" for any local listeners, reloads the cart and asks the
        // host, which must be a BaseMenuActivity, to refresh its cart count.
        if (!isAdded())
            return;
        if (response.getResponseCode() == 200) {
            showSnackBar("Item successfully moved to Wish List", Snackbar.LENGTH_LONG);
            Intent intent = new Intent("new_wishlist");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            loadQuickCod();
            ((BaseMenuActivity) getActivity()).loadCartCount();
            tagItemCartMoveToWishListSuccessEvent();
        } else {
            moveToWishListFailure(response);
        }
    }

    @Override
    public void moveToWishListFailure(Response response) {
        // Code 0 is treated as no connection; every other code is reported as a server error. The
        // same text becomes the message of the retry dialog shown below.
        String body;
        if (response.getResponseCode() == 0) {
            showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
            body = getActivity().getResources().getString(R.string.no_internet);
        } else {
            showSnackBar(getActivity().getResources().getString(R.string.internal_server_error), Snackbar.LENGTH_LONG);
            body = getActivity().getResources().getString(R.string.internal_server_error);
        }

        // Restores the list, footer and shadow and hides the wheel, so the cart stays usable while
        // the dialog is open.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
        tagItemCartMoveToWishListFailureEvent(response);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Any retry dialog already showing with this tag is dismissed and removed in the same
        // transaction that adds the new one, so only one is visible at a time.
        Fragment prev = fragmentManager.findFragmentByTag(MoveToWishlistNetworkStatusDialogFragment.TAG);
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismissAllowingStateLoss();
            ft.remove(df);
        }

        try {
            Bundle args = new Bundle();
            args.putString("message", body);
            // show can throw, for example after the host's state has been saved; the exception is
            // logged and no dialog appears.
            DialogFragment newFragment = MoveToWishlistNetworkStatusDialogFragment.newInstance(args);
            newFragment.show(ft, MoveToWishlistNetworkStatusDialogFragment.TAG);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error showing retry dialog for Move To Wishlist\n" + e.toString()));
        }
    }

    /**
     * Reads mLineItem, which removeItem sets, so it assumes an item was chosen from the remove
     * dialog. The price symbol falls back in order: the hex code point parsed to a character, then
     * the item's currency-symbol string, then its plain symbol.
     */
    private void tagItemCartMoveToWishListSuccessEvent() {
        String hex_symbol = "";
        try {
            hex_symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            hex_symbol = mLineItem.getStrCurrencySymbol();
            if (hex_symbol == null || TextUtils.isEmpty(hex_symbol)) {
                hex_symbol = mLineItem.getSymbol();
            }
        }
        HashMap<String, String> param = new HashMap<>();
        param.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        param.put("Product Id", mLineItem.getId().toString());
        param.put("Product Title", mLineItem.getTitle());
        param.put("Product Price", hex_symbol.concat(mLineItem.getTotal()));
        param.put("Product Quantity", mLineItem.getQuantity().toString());
        param.put("Product Designer", mLineItem.getDesigner());
        param.put("Product Category", mLineItem.getCategoryName());

        EventManager.tagEvent("Move to Wishlist Success", param);

    }


    /**
     * Same fields and symbol fallback as the success event, plus the raw response body and status
     * code.
     */
    private void tagItemCartMoveToWishListFailureEvent(Response response) {
        String hex_symbol = "";
        try {
            hex_symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            hex_symbol = mLineItem.getStrCurrencySymbol();
            if (hex_symbol == null || TextUtils.isEmpty(hex_symbol)) {
                hex_symbol = mLineItem.getSymbol();
            }
        }
        HashMap<String, String> param = new HashMap<>();
        param.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        param.put("Product Id", mLineItem.getId().toString());
        param.put("Product Title", mLineItem.getTitle());
        param.put("Product Price", hex_symbol.concat(mLineItem.getTotal()));
        param.put("Product Quantity", mLineItem.getQuantity().toString());
        param.put("Product Designer", mLineItem.getDesigner());
        param.put("Product Category", mLineItem.getCategoryName());
        param.put("Response", response.getBody());
        param.put("Response Code", response.getResponseCode() + "");

        EventManager.tagEvent("Move to Wishlist Failure", param);

    }


    /**
     * Returns at once when detached. With a pincode of "400001" and a default address whose
     * pincode is "400001" and id 12, the URL becomes ".../quick_cod?pincode=400001&address_id=12".
     * If the pincodes differ, address_id is left off. Without a pincode it only shows a toast and
     * sends nothing. Guests get the base headers only; login headers are added when the
     * preferences say the user is logged in.
     */
    @Override
    public void loadQuickCod() {
        if (!isAdded()) {
            return;
        }
        if (Utils.isNetworkAvailable(mContext)) {
            if (mPincode != null) {
                mStartTime = System.currentTimeMillis();
                String url = "https://api.shop.example/api/v1/user/cart/quick_cod" + "?pincode=" + mPincode;
                if (defaultAddress != null && mPincode.equalsIgnoreCase(defaultAddress.getPincode())) {
                    url = url + "&address_id=" + defaultAddress.getId();
                }


                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Token", getString(R.string.token));
                Logger.v("Token", "TOKEN: " + getString(R.string.token));
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);


                if (mAppSharedPrefs.getLoggedIn()) {
                    try {
                        JSONObject jsonObject = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                        headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                        Logger.v("Access_Token", "ACCESS_TOKEN: " + jsonObject.getJSONArray("access-token").get(0).toString());
                        headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                        Logger.v("Client", "CLIENT: " + jsonObject.getJSONArray("client").get(0).toString());
                        headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                        Logger.v("Token Type", "TOKEN TYPE: " + jsonObject.getJSONArray("token-type").get(0).toString());
                        headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                        Logger.v("UID", "UID: " + jsonObject.getJSONArray("uid").get(0).toString());

                    } catch (JSONException e) {
                        Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                        e.printStackTrace();
                    }
                }

                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();
                // The field always holds the latest load task, and that is the one onDestroy
                // cancels.
                mQuickCodAsync = new QuickCodAsync(this);
                mQuickCodAsync.executeTask(request);
            } else
                Toast.makeText(mContext, "Pincode not Available", Toast.LENGTH_SHORT).show();

        } else {
            showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        }

    }


    @Override
    public void onQuickCodLoaded(Response response) {
        // Copies the eligibility flags, the phone message, the non-COD ids and the cart out of the
        // response, then rebuilds the screen from them. Any exception on this path, such as a null
        // section in the body or an unparsable currency hex, falls to the catch, which closes the
        // activity.
        Gson gson = new Gson();
        try {
            QuickCodData quickCodData = gson.fromJson(response.getBody(), QuickCodData.class);
            QuickCod quickCod = quickCodData.getQuickCod();
            mPlaceOrderRippleView.setEnabled(true);
            quick_cod_available = quickCod.getChargesAvailable();
            cod_available = quickCod.getAvailable();
            otp_verified = quickCod.getOtpVerified();
            isNoValid = quickCod.getValidPhone();
            nonCod = quickCod.getNotAvailableDesignIds();
            mCart = quickCodData.getCart();
            // The chosen address is dropped when it lies outside the queried pincode, so the
            // adapter shows no address and the order paths ask for one.
            if (defaultAddress != null && !mPincode.equalsIgnoreCase(defaultAddress.getPincode()))
                defaultAddress = null;
            mEndTime = System.currentTimeMillis();
            Logger.v("", "Response Body: " + response.getBody());
            Logger.v("", "Response Code: " + response.getResponseCode());

            mAnimationSet.reset();

            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));

            placeOrderButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            // The button text is set before the empty check, so it is already filled if the cart
            // later gains items.
            setPlaceOrderText(mCart.getGrandTotal(), mCart.getHexSymbol());
            Logger.v("LineItem Size", "LineItem Size: " + mCart.getLineItems().size());
            // An empty cart goes to onQuickCodEmpty with this response. Its code is not 0 in this
            // path, so that method closes the activity.
            if (mCart.getLineItems().size() == 0) {
                onQuickCodEmpty(response);
                return;
            }

            Logger.v("Total", "Total: " + mCart.getTotal() + "   " + mCart.getDiscount() + "   " + mCart.getItemTotal());

            // A new adapter is built on every load, so rows, stock counters and totals always come
            // from the latest cart.
            mQuickCodAdapter = new QuickCodAdapter(mContext, mCart, this, defaultAddress, nonCod
                    , isNoValid);
            mQuickCodListView.setAdapter(mQuickCodAdapter);
            mQuickCodAdapter.notifyDataSetChanged();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
            // Publishes totals to shared static fields before the analytics call, which the order
            // events read later.
            setPaymentInfo();
            tagQuickCodLoadedSuccess(response);
        } catch (Exception e) {
            mEndTime = System.currentTimeMillis();
            if (isAdded()) {
                Toast.makeText(getActivity(), "Problem Loading  ." + e.getMessage(), Toast.LENGTH_SHORT).show();
                Logger.v(TAG, "Getting some error: " + e.getMessage());
            }
            Logger.v(TAG, e.toString());
            CrashReportManager.logException(0, TAG, "Quick Cod Load issue", e);
            Crashlytics.logException(new Throwable(TAG + " Quick Cod Load issue\n Response: " + response.getBody() + " Response Code: " + response.getResponseCode() + "\n" + e.toString()));
            tagLoadQuickCodFailed(response);
            getActivity().finish();
        }


    }

    /**
     * Writes the currency symbol, discount, wallet discount and grand total into
     * PaymentRelatedInfo's static fields and sets PaymentActivity.PAY_TYPE. The order analytics
     * read these later. A null wallet discount is stored as "0", and a grand total of 1249.6 is
     * stored as "1249.6".
     */
    private void setPaymentInfo() {
        PaymentRelatedInfo.CURRENCY_SYMBOL = String.valueOf(Character.toChars((char) Integer.parseInt(mCart.getHexSymbol(), 16)));
        PaymentRelatedInfo.DISCOUNT = mCart.getDiscount();
        if (mCart.getWallet_discount() != null)
            PaymentRelatedInfo.WALLET_DISCOUNT = String.valueOf(mCart.getWallet_discount());
        else
            PaymentRelatedInfo.WALLET_DISCOUNT = "0";
        PaymentRelatedInfo.ORDER_TOTAL = String.valueOf(mCart.getGrandTotal());
        PaymentActivity.PAY_TYPE = "Quick COD";
    }

    /**
     * The elapsed time is a long difference widened to double, so a start of 1000 and an end of
     * 1450 is reported as "450.0". The load is sent twice, once to each event manager, with
     * overlapping keys.
     */
    private void tagQuickCodLoadedSuccess(Response response) {

        HashMap<String, String> params = new HashMap<>();
        double diff = mEndTime - mStartTime;

        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Event State", "Success");
        params.put("CART VALUE", mCart.getGrandTotal().toString());
        params.put("CART DISCOUNT", mCart.getDiscount());
        params.put("Cod Charges", mCart.getTotalCodCharges().toString());
        params.put("Request URL", response.getRequest().getUrl());
        params.put("Response", response.getBody());
        params.put("Response Code", String.valueOf(response.getResponseCode()));
        params.put("Number Of milliseconds Taken", String.valueOf(diff));
        EventManager.tagEvent("Quick Cod Cart Load", params);

        HashMap<String, String> param = new HashMap<>();
        param.put("Event State", "Success");
        param.put("Email Id", NewEventManager.getEmailId());
        param.put("Login Info", NewEventManager.getLoginInfo());
        param.put("Source", getArguments().getString("Source", "Quick COD"));
        param.put("CART VALUE", mCart.getGrandTotal().toString());
        param.put("CART DISCOUNT", mCart.getDiscount());
        param.put("CART ITEM TOTAL", mCart.getItemTotal());
        param.put("Hex Symbol", mCart.getSymbol());
        param.put("Request URL", response.getRequest().getUrl());
        param.put("Response", response.getBody());
        param.put("Response Code", String.valueOf(response.getResponseCode()));
        param.put("Number of milliseconds Taken", String.valueOf(diff));
        NewEventManager.tagNewEvent("Cart Load", param);
    }

    /**
     * Reached from the loader or from onQuickCodLoaded on an empty cart. Code 0 shows the
     * no-internet text and the retry ripple; any other code finishes the host activity. The footer
     * and shadow are hidden in both cases.
     */
    @Override
    public void onQuickCodEmpty(Response response) {

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mQuickCodListView.setVisibility(View.GONE);

        if (response.getResponseCode() == 0) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetTextView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRetryButtonRippleContainer));
        } else {
            Logger.v(TAG, "Cart Empty : " + response.getBody());
            getActivity().finish();


        }
        mShadowView.setVisibility(View.GONE);
        mPlaceOrderLL.setVisibility(View.GONE);

        tagLoadQuickCodFailed(response);
    }

    /**
     * Each try block swallows its own failure, so both events are still sent with whatever fields
     * could be read, even when the response carries no request. "Source" needs non-null fragment
     * arguments.
     */
    private void tagLoadQuickCodFailed(Response response) {
        HashMap<String, String> params = new HashMap<>();
        try {
            double diff = mEndTime - mStartTime;
            params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            params.put("Event State", "Failure");
            params.put("Request URL", response.getRequest().getUrl());
            params.put("Response", response.getBody());
            params.put("Response Code", String.valueOf(response.getResponseCode()));
            params.put("Number Of milliseconds Taken", String.valueOf(diff));
        } catch (Exception e) {

        }
        EventManager.tagEvent("Quick Cod Cart Load", params);


        HashMap<String, String> param = new HashMap<>();
        param.put("Event State", "Failure");
        param.put("Email Id", NewEventManager.getEmailId());
        param.put("Login Info", NewEventManager.getLoginInfo());
        param.put("Source", getArguments().getString("Source", "Quick COD"));
        try {
            double diff = mEndTime - mStartTime;
            param.put("Request URL", response.getRequest().getUrl());
            param.put("Response", response.getBody());
            param.put("Response Code", String.valueOf(response.getResponseCode()));
            param.put("Number Of milliseconds Taken", String.valueOf(diff));
        } catch (Exception e) {

        }
        NewEventManager.tagNewEvent("Cart Load", param);
    }

    /**
     * The retry ripple hides the retry views, rereads addresses and reloads. The place-order
     * ripple needs a connection. When the last load reported both COD and its charges as
     * available, it checks that billing matches shipping and then goes to OTP. Otherwise it opens
     * the dialog that offers other payment options.
     */
    @Override
    public void onComplete(RippleView rippleView) {

        switch (rippleView.getId()) {

            case R.id.retry_button_ripple_container:

                mAnimationSet.reset();

                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetTextView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRetryButtonRippleContainer));

                getAddresses();
                loadQuickCod();
                break;

            case R.id.rippleView:
                if (Utils.isNetworkAvailable(getActivity())) {
                    if (cod_available && quick_cod_available) {
                        if (checkBillingShippingAddress())
                            startOtpVerification();
                    } else
                        startPlaceOrder();

                } else
                    showSnackBar(getResources().getString(R.string.no_internet), Snackbar.LENGTH_SHORT);
                break;

            default:

                break;
        }

    }

    /**
     * Scrolls toward the flagged row, then waits 500 ms for the scroll to bring it on screen
     * before looking it up; if the row is still not laid out, nothing is animated. It then
     * animates scrollY to the row's bottom plus 300 px over 1000 ms and, afterwards, shakes the
     * row sideways through offsets of 20, 15 and 6 px in both directions over 1500 ms.
     */
    private void animateRecyclerView() {
        mQuickCodListView.smoothScrollToPosition(mScrollToPosition);
        mQuickCodListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View viewById = ((LinearLayoutManager) mQuickCodListView.getLayoutManager()).findViewByPosition(mScrollToPosition);
                if (viewById != null) {
                    ObjectAnimator scroll = ObjectAnimator.ofInt(mQuickCodListView, "scrollY", viewById.getBottom() + 300).setDuration(1000);
                    ObjectAnimator shake = ObjectAnimator.ofFloat(viewById, "translationX",
                            0, 20, -20, 15, -15, 6, -6, 0).setDuration(1500);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(scroll, shake);
                    animatorSet.start();
                }
            }
        }, 500);
    }

    /**
     * Uses the static stock counters that QuickCodAdapter keeps. When nothing is out of stock or
     * limited and an address exists: an already verified user orders at once, a non-empty phone
     * message is shown instead, and otherwise OTP verification starts. Out-of-stock items take
     * precedence over limited stock, so with 1 out-of-stock and 2 limited items only the delete
     * prompt and its scroll appear.
     */
    private void startOtpVerification() {
        if (QuickCodAdapter.outOfStockItems == 0 && QuickCodAdapter.limitedStockItems == 0 && defaultAddress != null) {
            if (otp_verified) {
                createOrder("Cash On Delivery");
            } else if (isNoValid != null && !isNoValid.equalsIgnoreCase("")) {
                Utils.showSnackbar(isNoValid, getActivity());
            } else
                startVerifyOtpActivity();
        } else if (QuickCodAdapter.outOfStockItems > 0) {
            mScrollToPosition = QuickCodAdapter.scrollToPosition;
            animateRecyclerView();
            showSnackBar("Please delete Out of Stock Items to Proceed", Snackbar.LENGTH_LONG);
        } else if (QuickCodAdapter.limitedStockItems > 0) {
            mScrollToPosition = QuickCodAdapter.scrollToPosition;
            animateRecyclerView();
            showSnackBar("Please change quantity of Items to Proceed", Snackbar.LENGTH_LONG);
        } else if (defaultAddress == null) {
            Toast.makeText(mContext, getResources().getString(R.string.please_enter_address), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same stock and address gate as startOtpVerification, then offers the choices for a
     * cart that cannot go COD. With two non-COD design ids the title reads "2 Items not available
     * for COD". The positive button goes to other payments. The neutral button opens the address
     * list, whose result returns through EDIT_ADDRESS_INTENT. The dialog can be cancelled, which
     * does nothing.
     */
    private void startPlaceOrder() {
        if (QuickCodAdapter.outOfStockItems == 0 && QuickCodAdapter.limitedStockItems == 0 && defaultAddress != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle(nonCod.size() + " Items not available for COD");
            builder.setMessage("Please try one of these:\n* Remove Non Available Items. \n* Change Address. \n* Pay Using Other Payment Options.");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Payment Options",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            placeOrder();
                            dialog.cancel();
                        }
                    });

            builder.setNeutralButton("Change Address", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    startChangeAddressActivity();
                }
            });

            builder.create().show();
        } else if (QuickCodAdapter.outOfStockItems > 0) {
            mScrollToPosition = QuickCodAdapter.scrollToPosition;
            animateRecyclerView();
            showSnackBar("Please delete Out of Stock Items to Proceed", Snackbar.LENGTH_LONG);
        } else if (QuickCodAdapter.limitedStockItems > 0) {
            mScrollToPosition = QuickCodAdapter.scrollToPosition;
            animateRecyclerView();
            showSnackBar("Please change quantity of Items to Proceed", Snackbar.LENGTH_LONG);
        } else if (defaultAddress == null) {
            Toast.makeText(mContext, getResources().getString(R.string.please_enter_address), Toast.LENGTH_SHORT).show();
        }
    }

    private void placeOrder() {

        // Does nothing without a loaded cart.
        if (mCart != null) {
            if (mCart.getLineItems().size() != 0) {
                Gson gson = new Gson();
                String jsonText = mAppSharedPrefs.getAddresses();
                // Rereads the stored addresses, this time as AddressArray. A null list inside it
                // leads to the add-address branch below.
                AddressArray addressArrayList = gson.fromJson(jsonText, AddressArray.class);
                ArrayList<Address> addressArray = null;
                if (addressArrayList != null) {
                    try {
                        addressArray = addressArrayList.getAddresses();
                    } catch (NullPointerException e) {
                        Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    }
                }
                // The line items travel as JSON to whichever screen opens next.
                String products_details = new Gson().toJson(mCart.getLineItems());
                boolean isLocationEnabled = Utils.isLocationEnabled(mContext);
                tagRedirectToOtherPayments();
                // With no saved address the add-address screen opens without a result callback;
                // otherwise PaymentActivity opens for a result under CART_REQUEST_CODE.
                if (addressArray == null || addressArray.size() == 0) {
                    Intent intent = new Intent(getActivity(), AddBillingShippingActivity.class);
                    intent.putExtra("isEnabled", isLocationEnabled);
                    intent.putExtra("PRODUCT_DETAILS", products_details);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    intent.putExtra("PRODUCT_DETAILS", products_details);
                    startActivityForResult(intent, PaymentActivity.CART_REQUEST_CODE);
                }
            } else {
                if (isAdded())
                    Toast.makeText(getActivity(), "No Products Found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * If reading the AddressUtil ids throws, both address keys are set to "NO ADDRESS" and the
     * event is still sent.
     */
    private void tagRedirectToOtherPayments() {
        HashMap<String, String> param = new HashMap<>();
        param.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            param.put("Non COD Items", String.valueOf(nonCod.size()));
            param.put("Billing Address", String.valueOf(AddressUtil.getBilling_id()));
            param.put("Shipping Address", String.valueOf(AddressUtil.getShipping_id()));
        } catch (Exception e) {
            e.printStackTrace();
            param.put("Billing Address", "NO ADDRESS");
            param.put("Shipping Address", "NO ADDRESS");
        }
        EventManager.tagEvent("Quick COD to Other Payments Redirected", param);

    }


    /**
     * Refuses to run without a chosen address. It disables the place-order ripple and the list and
     * shows a blocking progress dialog; createOrderFailed or onDestroy dismisses it. Shipping and
     * billing both use the same address id, the same condition checkBillingShippingAddress
     * enforces on the OTP path.
     */
    @Override
    public void createOrder(String paymentType) {
        if (defaultAddress != null) {
        mPlaceOrderRippleView.setEnabled(false);
        placeOrderButton.setText(getResources().getString(R.string.placing_order));
        mQuickCodListView.setEnabled(false);

        mProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.creating_cod), getResources().getString(R.string.please_wait));

        String mShipAddressId = String.valueOf(defaultAddress.getId());
        String mBillAddressId = String.valueOf(defaultAddress.getId());

        mStartTime = System.currentTimeMillis();
        SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(getActivity());

        String url = "https://api.shop.example/api/v1/user/orders";
        HashMap<String, String> headers = new HashMap<>();

        // Login headers are read unconditionally here. A parse failure is logged and the POST
        // still goes out with the headers added before the failure.
        try {

            headers.put("Token", getString(R.string.token));
            Logger.v("", "Token: " + getString(R.string.token));
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(getActivity()));

            JSONObject jsonObject = new JSONObject(appSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");

            headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
            Logger.v("", "Access-Token: " + jsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
            Logger.v("", "Client: " + jsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
            Logger.v("", "Token-Type: " + jsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            Logger.v("", "Uid: " + jsonObject.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        JSONObject data = null;

        try {

            // With address 12 the body is
            // {"order":{"shipping_address":"12","billing_address":"12","pay_type":"Cash On
            // Delivery","quick_cod_request":"true"}}. The ids and the flag are sent as strings.
            data = new JSONObject();
            JSONObject orderObject = new JSONObject();
            orderObject.put("shipping_address", mShipAddressId);
            orderObject.put("billing_address", mBillAddressId);
            orderObject.put("pay_type", paymentType);
            orderObject.put("quick_cod_request", "true");
            data.put("order", orderObject);
            Logger.v("ORDERS", "ORDERS: " + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST).setHeaders(headers).setBodyJson(data).build();
        mCreateOrderAsync = new CreateOrderAsync(QuickCodFragment.this);
        mCreateOrderAsync.executeTask(request);
        }else {
            showSnackBar(getResources().getString(R.string.address_not_valid), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void createOrderSuccessful(Response response) {
        // Ignored once detached. Every result reaching here opens ThankYouActivity with CLEAR_TOP
        // and then finishes this activity, so Back does not return to the checkout. A 200 carries
        // the success label and the response body under two keys; any other code carries the
        // failure label. Both carry the cart's grand total and hex symbol.
        if (isAdded()) {
            mEndTime = System.currentTimeMillis();
            Intent intent = new Intent(getActivity(), ThankYouActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (response.getResponseCode() == 200) {
                intent.putExtra("PAYMENT_OPTION", "Cash On Delivery Initiated");

                try {
                    intent.putExtra("Response Code", response.getResponseCode());
                    intent.putExtra("Response Body", response.getBody());
                    intent.putExtra("response", response.getBody());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
                tageCreateOrderSuccessEvent(response);

                Toast.makeText(getActivity(), "Order Created Successfully", Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("PAYMENT_OPTION", "Cash On Delivery Failed");
                Toast.makeText(getActivity(), "Some Error Ocurred", Toast.LENGTH_SHORT).show();
            }
            intent.putExtra("AMOUNT", mCart.getGrandTotal());
            intent.putExtra("HEX_SYMBOL", mCart.getHexSymbol());
            startActivity(intent);
            getActivity().finish();
        }
    }


    /**
     * Reads the static PaymentRelatedInfo values. setPaymentInfo assigned some of them during the
     * load; REFUND_MONEY and REFERRAL_DISCOUNT are not assigned in this fragment. The same map is
     * tagged under three event names. For the second manager the order number is parsed from the
     * body, and "exception" is recorded if that parse fails.
     */
    private void tageCreateOrderSuccessEvent(Response response) {

        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Event State", "Success");
        params.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        params.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        params.put("Response", response.getBody());
        params.put("Response Code", response.getResponseCode() + "");
        params.put("Pay Type", PaymentActivity.PAY_TYPE);
        params.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        params.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        params.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
        long diff = mEndTime - mStartTime;
        params.put("Number Of milliseconds Taken", String.valueOf(diff));
        EventManager.tagEvent("Quick COD Create Order Success", params);
        EventManager.tagEvent("Create Order Success", params);
        EventManager.tagEvent("Create Order Clicked", params);

        HashMap<String, String> param = new HashMap<>();
        param.put("Event State", "Success");
        param.put("Pay Type", PaymentActivity.PAY_TYPE);
        try {
            Gson gson = new Gson();
            param.put("Order Number", gson.fromJson(response.getBody(), OrderPlaceResponse.class).getNumber());
        } catch (Exception e) {
            param.put("Order Number", "exception");
        }
        param.put("Email Id", NewEventManager.getEmailId());
        param.put("Login Info", NewEventManager.getLoginInfo());
        param.put("User Name", NewEventManager.getUserName());
        param.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        param.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        param.put("Response", response.getBody());
        param.put("Response Code", response.getResponseCode() + "");
        diff = mEndTime - mStartTime;
        param.put("Number Of milliseconds Taken", String.valueOf(diff));
        param.put("Offers", NewEventManager.getOffers());
        NewEventManager.tagNewEvent("Create Order", param);
    }

    /**
     * Code 0 closes the screen. 422 shows the server's "errors" string and reloads the cart so
     * stock, totals and the place-order ripple follow the server. 500 logs the user out through
     * LoginManager and closes the screen. Other codes show a toast and re-enable ordering. isAdded() guards every
     * branch because the callback can arrive after the fragment is detached.
     */
    @Override
    public void createOrderFailed(Response response) {
        if (isAdded()) {
            // mProgressDialog was set by createOrder, which is the only place the order request
            // starts from.
            mProgressDialog.dismiss();
            mEndTime = System.currentTimeMillis();
            if (response.getResponseCode() == 0) {
                showSnackBar("No Internet Connection", Snackbar.LENGTH_LONG);
                getActivity().finish();
            } else if (response.getResponseCode() == 422) {

                if (isAdded()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        String message = jsonObject.getString("errors");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        loadQuickCod();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Create Order Exception " + response.getBody() + "\n" + e.toString()));
                        Toast.makeText(getActivity(), "Some Error Ocurred", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                LoginManager.onServerLogout();
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "Some Error Ocurred", Toast.LENGTH_SHORT).show();
                Crashlytics.logException(new Throwable(TAG + " Create order Exception " + response.getBody() + "\n"));
                mPlaceOrderRippleView.setEnabled(true);
                mQuickCodListView.setEnabled(true);
                // Restores the price text that createOrder replaced with the "placing order"
                // label.
                setPlaceOrderText(mCart.getGrandTotal(), mCart.getHexSymbol());
            }
            tagEventForCreateOrderFailed(response);
        }
    }

    /**
     * The first block is wrapped on its own, so a response without a request still lets the second
     * event go out. An unparsable body records "exception" as the order number.
     */
    private void tagEventForCreateOrderFailed(Response response) {
        try {

            HashMap<String, String> params = new HashMap<>();
            params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            params.put("Response Code", "" + response.getResponseCode());
            params.put("Request URL", response.getRequest().getUrl());
            params.put("Response", response.getBody());
            params.put("Pay Type", PaymentActivity.PAY_TYPE);
            long diff = mEndTime - mStartTime;
            params.put("Number Of milliseconds Taken", String.valueOf(diff));
            EventManager.tagEvent("Quick COD Create Order Failed", params);
            EventManager.tagEvent("Create Order Failed", params);
            EventManager.tagEvent("Create Order Clicked", params);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("Event State", "Failure");
        param.put("Email Id", NewEventManager.getEmailId());
        param.put("Login Info", NewEventManager.getLoginInfo());
        param.put("User Name", NewEventManager.getUserName());
        param.put("Pay Type", PaymentActivity.PAY_TYPE);
        try {
            Gson gson = new Gson();
            param.put("Order Number", gson.fromJson(response.getBody(), OrderPlaceResponse.class).getNumber());
        } catch (Exception e) {
            param.put("Order Number", "exception");
        }
        try {
            param.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            param.put("Response Code", "" + response.getResponseCode());
            param.put("Response", response.getBody());
            long diff = mEndTime - mStartTime;
            param.put("Number Of milliseconds Taken", String.valueOf(diff));
            param.put("Offers", NewEventManager.getOffers());
            param.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        } catch (Exception e) {

        }
        NewEventManager.tagNewEvent("Create Order", param);
    }

    /**
     * Snapshot of mLineItem taken when a wish-list move starts; moveToWishList builds its URL from
     * it.
     */
    LineItem mLineItemToMove;

    @Override
    public void removeItem(LineItem clickedLineItem) {
        // Does nothing when detached and only shows a snackbar when offline. Otherwise it
        // remembers the item and its id for retries and analytics and offers a choice. Position 0
        // deletes and position 1 moves to the wish list, so the entries in
        // R.array.remove_from_cart must stay in that order.
        if (isAdded())
            if (Utils.isNetworkAvailable(mContext)) {
                mLineItem = clickedLineItem;
                mIdRemove = clickedLineItem.getId();
                Logger.v("ID REMOVE", "REMOVE ID: " + clickedLineItem.getId());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("What would you like to do?");

                builder.setItems(R.array.remove_from_cart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                removeItemFromCart(mLineItem.getId());
                                break;

                            case 1:
                                moveItemToWishList(0);
                                break;

                            default:
                                break;
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
            }
    }

    @Override
    public void removeItem(PushCart pushCart) {

    }

    /**
     * Set when the login prompt is shown for a wish-list move. The login receiver clears it and
     * resumes the move.
     */
    Boolean mMoveToWishList = false;

    @Override
    public void moveItemToWishList(int id) {
        if (Utils.isNetworkAvailable(mContext)) {

            if (id < mCart.getLineItems().size()) {
                if (!mAppSharedPrefs.getLoggedIn()) {
                    mAppSharedPrefs.clearLoginFragmentShown();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Log in to move to Wishlist\n\nConnect using");
                    mMoveToWishList = true;
                    ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
                } else {
                    mLineItemToMove = mLineItem;
                    if (mMoveToWishListAsync == null)
                        mMoveToWishListAsync = new MoveToWishListAsync(QuickCodFragment.this, getActivity());
                    moveToWishList();

                }
            }
        } else {
            showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Set by removeItem. The id goes into the delete-retry dialog, and the item feeds the
     * wish-list move and the analytics events.
     */
    private int mIdRemove = -1;
    private LineItem mLineItem = null;

    @Override
    public void updateQuantity(int id, int quantity) {

        if (Utils.isNetworkAvailable(mContext)) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mQuickCodListView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));

            mShowProgressWheelOnCartLoad = false;
            mIdUpdate = id;
            mQuantity = quantity;
            updateCartItem(id, quantity);
        } else {
            showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Both stay -1 until the first quantity change.
     */
    private int mIdUpdate = -1;
    private int mQuantity = -1;

    @Override
    public void updateCartItemPrice(int itemTotal) {

    }

    @Override
    public void updateFooterData(Cart cart) {

    }


    @Override
    public void couponApply(String couponCode) {

        if (Utils.isNetworkAvailable(mContext)) {

            if (!couponCode.trim().equalsIgnoreCase("")) {
                mAnimationSet.reset();

                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mQuickCodListView));
                mShowProgressWheelOnCartLoad = false;

                SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(getActivity());

                String url = "https://api.shop.example/api/v1/user/cart/assign_coupon";

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Token", getString(R.string.token));
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);


                if (mAppSharedPrefs.getLoggedIn()) {
                    try {
                        JSONObject jsonObject = new JSONObject(appSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
                        Logger.v("", "Login Response: " + jsonObject.getJSONArray("access-token").get(0).toString());
                        headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                        headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                        headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                        headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    }
                }
                HashMap<String, String> body = new HashMap<>();
                body.put("code", couponCode);
                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.PUT).setHeaders(headers).setBody(body).build();
                mCouponAsync = new CouponAsync(QuickCodFragment.this);
                mCouponAsync.executeTask(request);
            } else {
                showSnackBar("Please Enter Proper Coupon Code", Snackbar.LENGTH_LONG);
            }
        } else {
            showSnackBar(getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void applyCoupon() {

        EditText editTextCoupon = (EditText) getView().findViewById(R.id.coupon_code_editText);
        if (!editTextCoupon.getText().toString().trim().equalsIgnoreCase("")) {
            mAnimationSet.reset();

            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mQuickCodListView));
            mShowProgressWheelOnCartLoad = false;

            mCouponCode = editTextCoupon.getText().toString();
            SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(getActivity());

            String url = "https://api.shop.example/api/v1/user/cart/assign_coupon";

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Token", getString(R.string.token));
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);


            if (mAppSharedPrefs.getLoggedIn()) {
                try {
                    JSONObject jsonObject = new JSONObject(appSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
                    Logger.v("", "Login Response: " + jsonObject.getJSONArray("access-token").get(0).toString());
                    headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                    headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                    headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
            }

            HashMap<String, String> body = new HashMap<>();
            body.put("code", editTextCoupon.getText().toString());

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.PUT).setHeaders(headers).setBody(body).build();
            mCouponAsync = new CouponAsync(QuickCodFragment.this);
            mCouponAsync.executeTask(request);
        } else {
            showSnackBar("Please Enter Proper Coupon Code", Snackbar.LENGTH_LONG);
        }
    }

    /*coupon code STARTS HERE*/
    private void tagApplyCouponSuccessEvent(Response response) {
        String symbol = "";
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mCart.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            symbol = mCart.getStrCurrencySymbol();
            if (symbol == null || TextUtils.isEmpty(symbol)) {
                symbol = mCart.getSymbol();
            }
        }
        HashMap<String, String> param = new HashMap<>();
        param.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        param.put("Coupon Code", response.getRequest().getBody().get("code"));
        param.put("Order Amount", symbol.concat(mCart.getGrandTotal().toString()));
        param.put("Response", response.getBody());
        param.put("Response Code", response.getResponseCode() + "");
        EventManager.tagEvent("Apply Coupon Success", param);
    }

    @Override
    public void couponAppliedSuccessfully(Response response) {

        tagApplyCouponSuccessEvent(response);
        isCouponApplied = true;
        loadQuickCod();
        showSnackBar("Coupon Code Applied Successfully", Snackbar.LENGTH_LONG);
    }

    private void tagApplyCouponFailedEvent(Response response) {
        String symbol = "";
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mCart.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            symbol = mCart.getStrCurrencySymbol();
            if (symbol == null || TextUtils.isEmpty(symbol)) {
                symbol = mCart.getSymbol();
            }
        }
        HashMap<String, String> param = new HashMap<>();
        param.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        param.put("Coupon Code", response.getRequest().getBody().get("code"));
        param.put("Order Amount", symbol.concat(mCart.getGrandTotal().toString()));
        param.put("Response", response.getBody());
        param.put("Response Code", response.getResponseCode() + "");
        EventManager.tagEvent("Apply Coupon Failed", param);

    }

    @Override
    public void couponAppliedFailed(Response response) {
        // Restores the list and footer first, so the cart stays usable whatever the outcome. For
        // code 0 it reports no connection. Otherwise it builds "<first error key> <first coupon
        // error>", so {"errors":{"coupon":["is expired"]}} gives "coupon is expired". Any parse
        // failure falls to the catch, which shows the generic coupon prompt.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));

        if (response.getResponseCode() == 0) {
            showSnackBar(getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        } else {
            try {
                tagApplyCouponFailedEvent(response);
                JSONObject jsonObject = new JSONObject(response.getBody());
                Iterator<String> iterator = jsonObject.getJSONObject("errors").keys();
                String message = "";
                if (jsonObject.get("errors") instanceof JSONObject) {
                    message = iterator.next() + " " + jsonObject.getJSONObject("errors").getJSONArray("coupon").getString(0);
                } else if (jsonObject.get("errors") instanceof String) {
                    message = iterator.next() + " " + jsonObject.getString("errors");

                }
                showSnackBar(message, Snackbar.LENGTH_LONG);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Coupon Code issue\n" + e.toString()));
                showSnackBar("Please Enter Proper Coupon Code", Snackbar.LENGTH_LONG);
                CrashReportManager.logException(0, TAG, "Coupon Code improper", e);
            }
        }
    }

    /* coupon code ENDS HERE */
    @Override
    public void removeItemFromCart(final int id) {
        mAnimationSet.reset();

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));

        mShowProgressWheelOnCartLoad = false;
        String url = "https://api.shop.example/api/v1/user/cart/line_item/" + id;
        SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        headers.put("Sub-App", EventManager.SUB_APP);

        // The set is reset a second time here, so from this point it holds only the footer and
        // shadow fade-outs.
        mAnimationSet.reset();

        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));

        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject jsonObject = new JSONObject(appSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
                Logger.v("", "Login Response: " + jsonObject.getJSONArray("access-token").get(0).toString());
                headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.DELETE).setHeaders(headers).build();
        mCartDeleteItemAsync = new CartDeleteItemAsync(QuickCodFragment.this);
        mCartDeleteItemAsync.executeTask(request);
    }

    private void tagCartItemDeletedSuccessEvent() {
        String symbol = "";
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            symbol = mLineItem.getStrCurrencySymbol();
            if (symbol == null || TextUtils.isEmpty(symbol)) {
                symbol = mLineItem.getSymbol();
            }
        }
        HashMap<String, String> param = new HashMap<>();
        param.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        param.put("Product Id", mLineItem.getId().toString());
        param.put("Product Title", mLineItem.getTitle());
        param.put("Product Price", symbol.concat(mLineItem.getTotal()));
        param.put("Product Quantity", mLineItem.getQuantity().toString());
        param.put("Product Designer", mLineItem.getDesigner());
        param.put("Product Category", mLineItem.getCategoryName());
        EventManager.tagEvent("Cart Item Deletion Success", param);
    }

    @Override
    public void cartItemDeletedSuccessfully(Response response) {
        tagCartItemDeletedSuccessEvent();
        showSnackBar("Item deleted Successfully", Snackbar.LENGTH_LONG);
        loadQuickCod();
        if (getActivity() instanceof QuickCodActivity) {
            Intent intent = new Intent("add_to_cart_success");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        if (getActivity() instanceof BaseMenuActivity)
            ((BaseMenuActivity) getActivity()).loadCart();
    }

    private void tagCartItemDeletionFailedEvent(Response response) {
        String symbol = "";
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            symbol = mLineItem.getStrCurrencySymbol();
            if (symbol == null || TextUtils.isEmpty(symbol)) {
                symbol = mLineItem.getSymbol();
            }
        }
        HashMap<String, String> param = new HashMap<>();
        param.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        param.put("Product Id", mLineItem.getId().toString());
        param.put("Product Title", mLineItem.getTitle());
        param.put("Product Price", symbol.concat(mLineItem.getTotal()));
        param.put("Product Quantity", mLineItem.getQuantity().toString());
        param.put("Product Designer", mLineItem.getDesigner());
        param.put("Product Category", mLineItem.getCategoryName());
        param.put("Response", response.getBody());
        param.put("Response Code", response.getResponseCode() + "");
        EventManager.tagEvent("Cart Item Deletion Failed", param);

    }

    @Override
    public void cartItemDeletionFailed(Response response) {
        tagCartItemDeletionFailedEvent(response);

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));


        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag(NetworkStatusDialogFragment.TAG);
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismissAllowingStateLoss();
            ft.remove(df);
        }

        DialogFragment newFragment = new NetworkStatusDialogFragment();

        try {
            Bundle args = new Bundle();
            args.putString("ACTION", "REMOVE");
            args.putInt("ID", mIdRemove);
            Gson gson = new Gson();
            args.putString("LineItem", gson.toJson(mLineItem));
            newFragment.setArguments(args);
            newFragment.show(ft, NetworkStatusDialogFragment.TAG);
        } catch (IllegalStateException e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

    }

    @Override
    public void updateCartItem(int id, int quantity) {
        String url = "https://api.shop.example/api/v1/user/cart/line_item/" + id;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        headers.put("Sub-App", EventManager.SUB_APP);


        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject jsonObject = new JSONObject(mAppSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
                Logger.v("", "Login Response: " + jsonObject.getJSONArray("access-token").get(0).toString());
                headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }

        HashMap<String, String> body = new HashMap<>();
        body.put("quantity", String.valueOf(quantity));
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.PUT).setHeaders(headers).setBody(body).build();
        mCartUpdateItemAsync = new CartUpdateItemAsync(QuickCodFragment.this);
        mCartUpdateItemAsync.executeTask(request);
    }

    private void tagCartItemUpdatedSuccessEvent() {
        HashMap<String, String> param = new HashMap<>();
        param.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Cart Updation Success", param);
    }

    @Override
    public void cartItemUpdatedSuccessfully(Response response) {
        tagCartItemUpdatedSuccessEvent();
        showSnackBar("Item Updated Successfully", Snackbar.LENGTH_LONG);
        loadQuickCod();
        if(getActivity() instanceof QuickCodActivity){
            Intent intent = new Intent("add_to_cart_success");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        if(getActivity() instanceof BaseMenuActivity)
            ((BaseMenuActivity) getActivity()).loadCart();
    }

    private void tagCartItemUpdateFailEvent(Response response) {
        HashMap<String, String> param = new HashMap<>();
        param.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            param.put("Response", response.getBody());
            param.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Cart Updation Failed", param);
    }

    @Override
    public void cartItemUpdationFailed(Response response) {
        tagCartItemUpdateFailEvent(response);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));

        if (response.getResponseCode() == 0) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            Fragment prev = fragmentManager.findFragmentByTag(NetworkStatusDialogFragment.TAG);
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismissAllowingStateLoss();
                ft.remove(df);
            }

            DialogFragment newFragment = new NetworkStatusDialogFragment();

            try {
                Bundle args = new Bundle();
                args.putString("ACTION", "UPDATE");
                args.putInt("ID", mIdUpdate);
                args.putInt("QUANTITY", mQuantity);
                newFragment.setArguments(args);
                newFragment.show(ft, NetworkStatusDialogFragment.TAG);
            } catch (IllegalStateException e) {
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        } else if (response.getResponseCode() == 422) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody()).getJSONObject("errors");
                String message = jsonObject.keys().next() +
                        " " + jsonObject.getJSONArray(jsonObject.keys().next()).get(0);
                Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Cart Quantity update error\n" + response.getBody() + "\n" + e.toString()));
            }
            loadQuickCod();
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Update Failed", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }


    }

    //Address code starts here

    private void startVerifyOtpActivity() {
        if (defaultAddress != null) {
            Intent intent = new Intent(getActivity(), VerifyOtpActivity.class);
            intent.putExtra("address_id", defaultAddress.getId());
            startActivityForResult(intent, VerifyOtpActivity.REQUEST_CODE);
        } else {
            showSnackBar(getResources().getString(R.string.address_not_valid), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Passes this fragment's TAG as the source and forwards the location flag. The result returns
     * under ADD_ADDRESS_INTENT.
     */
    private void startAddAddressActivity(boolean isEnabled) {
        Intent intent = new Intent(getActivity(), AddBillingShippingActivity.class);
        intent.putExtra("Source", TAG);
        intent.putExtra("isEnabled", isEnabled);
        startActivityForResult(intent, ADD_ADDRESS_INTENT);

    }

    /**
     * Hands the stored address JSON to the list screen unchanged. The result returns under
     * EDIT_ADDRESS_INTENT.
     */
    private void startChangeAddressActivity() {
        Intent intent = new Intent(getActivity(), ViewAddressActivity.class);
        String json = mAppSharedPrefs.getAddresses();
        intent.putExtra("getAddress", json);
        startActivityForResult(intent, EDIT_ADDRESS_INTENT);
    }

    @Override
    public void addAddressClicked(boolean isEnabled) {
        if (Utils.isNetworkAvailable(mContext)) {
            if (hasAddresses()) {
                startChangeAddressActivity();
            } else {
                startAddAddressActivity(isEnabled);
            }
        } else {
            showSnackBar(getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void changeAddressClicked() {
        startChangeAddressActivity();
    }

    /**
     * Moves the query to the chosen address's pincode. The next load then asks for that pincode,
     * and because the two now match, the load also sends address_id. With no address, mPincode
     * keeps its value.
     */
    private void setPincode() {
        if (defaultAddress != null) {
            mPincode = defaultAddress.getPincode();
        }
    }

    /**
     * Anchors the snackbar to this fragment's root view, so it needs that view to exist.
     */
    private void showSnackBar(String message, int duration) {
        Snackbar snackbar = Snackbar.make(getView(), message, duration).setAction("Action", null);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For both address results the order matters. getAddresses picks the new default,
        // setPincode copies its pincode, and only then does loadQuickCod build its URL. For
        // example, switching to an address in 560001 makes the reload query 560001 with that
        // address's id. Results other than RESULT_OK are ignored.
        if (requestCode == ADD_ADDRESS_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                getAddresses();
                setPincode();
                Logger.v(TAG, "Add Address Successful");
                loadQuickCod();
            }
        } else if (requestCode == EDIT_ADDRESS_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                getAddresses();
                setPincode();
                Logger.v(TAG, "Change Address Successful");
                loadQuickCod();
            }
        } else if (requestCode == VerifyOtpActivity.REQUEST_CODE) {
            // A verified OTP marks the user as verified and places the COD order right away.
            if (resultCode == Activity.RESULT_OK) {
                otp_verified = true;
                Toast.makeText(getActivity(), "Otp Verified", Toast.LENGTH_SHORT).show();
                createOrder("Cash On Delivery");
            }
        }
    }
    /*ADDRESS CODE ENDS HERE*/


    @Override
    public void onDestroy() {
        // Dismisses the blocking dialog and cancels the tasks it holds, so their callbacks do not
        // reach a destroyed fragment. It then lets the adapter clean up and removes the receiver
        // registered in onCreate before calling super.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mQuickCodAsync != null) {
            mQuickCodAsync.cancel(true);
        }
        if(mCartDeleteItemAsync!= null){
            mCartDeleteItemAsync.cancel(true);
        }

        if (mCartUpdateItemAsync != null) {
            mCartUpdateItemAsync.cancel(true);
        }
        if (mCouponAsync != null) {
            mCouponAsync.cancel(true);
        }

        if (mMoveToWishListAsync != null) {
            mMoveToWishListAsync.cancel(true);
        }
        if (mQuickCodAdapter != null){
            mQuickCodAdapter.onFragmentDestroy();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginLogoutReceiver);
        super.onDestroy();
    }


}
