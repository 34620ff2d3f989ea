/*
 * Shows one cart line item that arrived through a notification and lets the user change its
 * quantity, delete it, move it to the wishlist or go on to the main cart. The fragment arguments
 * are queued in mBundleList, and onResume turns each one into a PushCart through JSON and Gson,
 * then calls loadCart. loadCart sends a PUT for that item, and CartAsync answers through
 * onCartLoaded or onEmptyCart, which merge the server LineItem into mPushCartItem in
 * UpdateCartInfo and rebuild the adapter. Adapter callbacks start update, delete and move tasks
 * whose results come back to the matching success and failure methods here. mPushCartItem must be
 * set before loadCart runs, and mStartTime and mEndTime are shared by every request for timing
 * events.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartAsync;
import com.synera.android.async.CartDeleteItemAsync;
import com.synera.android.async.CartUpdateItemAsync;
import com.synera.android.async.GetNotificationsTableAsync;
import com.synera.android.async.ListAddressAsync;
import com.synera.android.async.MoveToWishListAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.interfaces.CartCountChangeListener;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.cart.PushCart;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.adapters.PriceDropCartAdapter;
import com.synera.android.ui.fragments.filters.NetworkStatusDialogFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for ripple clicks, adapter row actions and four kinds of async task, so
 * every network result for this screen comes back to a method of this class on the object that
 * started the request.
 */
public class PriceDropCartFragment extends Fragment implements RippleView.OnRippleCompleteListener, CartUpdateItemAsync.UpdateItemCartLoader, PriceDropCartAdapter.DataChanged, CartDeleteItemAsync.DeleteItemCartLoader, CartAsync.CartLoader, MoveToWishListAsync.MoveToWishListLoader {
    private static final String TAG = PriceDropCartFragment.class.getSimpleName();


    /**
     * Each request stores its start in mStartTime and each callback stores its end in mEndTime,
     * and the difference is sent as "Number Of milliseconds Taken". Because both fields are
     * shared, a request started before an earlier one returns overwrites that earlier start.
     */
    private long mStartTime, mEndTime;
    /**
     * Created in initViews and used for the login check in loadCart and for the stored login
     * response in the update requests.
     */
    SharedPreferencesManager mSharedPreferencesManager;
    private RecyclerView mCartListView;
    private LinearLayoutManager mLinearLayoutManager;
    private RippleView mRetryButtonRippleContainer;
    private MaterialProgressBar mProgressWheel;
    private TextView mNoInternetTextView;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mEmptyCartLayout;

    private LinearLayout mPlaceOrderLL;
    private Button mContinueToCartButton;

    private CartUpdateItemAsync mCartUpdateItemAsync;
    private CartAsync mCartAsync;
    private CartDeleteItemAsync mCartDeleteItemAsync;
    private ProgressDialog mProgressDialog;
    /**
     * Created in onCreateView and read by moveItemToWishList to decide between showing login and
     * moving the item.
     */
    private SharedPreferencesManager mAppSharedPrefs;
    /**
     * Backing list for the adapter; UpdateCartInfo clears it and adds mPushCartItem, so after a
     * load it holds exactly one entry.
     */
    private List<PushCart> mCartItemList = new ArrayList<>();
    /**
     * onCreateView appends the argument bundle every time it runs, so a recreated view adds
     * another entry and showNotification then calls loadCart once per entry. It is cleared only
     * after a delete that removed a stored notification.
     */
    private List<Bundle> mBundleList = new ArrayList<>();
    private View mShadowView;
    /**
     * Server copy of the line item parsed in onCartLoaded; it stays null until the first
     * successful load and feeds UpdateCartInfo, the wishlist move and the deletion events.
     */
    private LineItem mCartLineItem;

    /**
     * mIdRemove is set in removeItem and is later sent as "ID" to the retry dialog when a delete
     * fails.
     */
    private int mIdUpdate, mQuantity, mIdRemove;
    private boolean mShowProgressWheelOnCartLoad;
    private MoveToWishListAsync mMoveToWishListAsync;
    /**
     * Snapshot of mCartLineItem taken when a move starts; moveToWishList sends its request only
     * when this is non-null.
     */
    private LineItem mLineItemToMove;
    private ListAddressAsync mAddAddressAsync;
    private CartCountChangeListener cartCountChangeListener;
    private Activity mActivity;
    private PriceDropCartAdapter mCartAdapter;
    private NestedScrollView mNestedScrollView;
    private Bundle mBundle;
    private GetNotificationsTableAsync mGetNotificationsFromDBAsync;
    /**
     * Value of the "type" argument; it is passed to every adapter, and only "Price_Dropped_Cart"
     * makes UpdateCartInfo compute the reduced amount.
     */
    private String mNotificationType;
    /**
     * Collects the fade animations for the view changes; each state change resets it first and
     * then adds fade-ins and fade-outs for the views it shows or hides.
     */
    private AnimationSet mAnimationSet;
    /**
     * Value of the "rowId" argument (0 when absent); it identifies the stored notification that a
     * successful delete removes.
     */
    private int mRowId;
    /**
     * Item built from the notification bundle; its id forms the loadCart URL, and UpdateCartInfo
     * overwrites its price, stock and quantity with server values.
     */
    private PushCart mPushCartItem;

    /**
     * Keeps the host as an Activity for dialogs, preferences and intents; a context that is not an
     * Activity fails here with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    /**
     * false lets each added animation keep its own interpolator instead of sharing the set's.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
    }

    /**
     * The arguments must be non-null, because onCreateView reads "type" and "rowId" from them
     * without a null check.
     */
    public static PriceDropCartFragment newInstance(Bundle args) {
        PriceDropCartFragment fragment = new PriceDropCartFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reads the notification fields and queues the bundle; the data is loaded later in onResume,
     * not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        mAppSharedPrefs = new SharedPreferencesManager(mActivity);

        mBundle = getArguments();
        mNotificationType = mBundle.getString("type");
        mRowId = mBundle.getInt("rowId");

        mBundleList.add(mBundle);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews runs here so that every view it looks up exists before onResume starts
        // loading.
        initViews(view);
    }

    /**
     * Leaves the screen in its loading state, with the progress wheel visible and the list,
     * footer, empty layout and retry button hidden. mSharedPreferencesManager must be set before
     * any request method runs.
     */
    private void initViews(View rootView) {
        initEmptyCartView(rootView);
        initProgressWheel(rootView);
        initCartListView(rootView);
        initPlaceOrderView(rootView);
        initProgressDialog();
        initNestedScrollView(rootView);
        mSharedPreferencesManager = new SharedPreferencesManager(mActivity);


    }

    private void initNestedScrollView(View view) {
        mNestedScrollView = view.findViewById(R.id.nestedSrollView);
    }


    /**
     * Cancelling the dialog cancels the running quantity update with interruption; the dialog is
     * shown from updateQuantity and dismissed by either update callback.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(getString(R.string.updating_your_cart));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCartUpdateItemAsync != null)
                    mCartUpdateItemAsync.cancel(true);
            }
        });
    }

    /**
     * The footer button is relabelled to lead to the main cart and stays hidden until a load
     * succeeds; its ripple click is handled in onComplete.
     */
    private void initPlaceOrderView(View rootView) {
        mPlaceOrderLL = rootView.findViewById(R.id.placeOrderLL);
        mContinueToCartButton = rootView.findViewById(R.id.placeOrderButton);
        mContinueToCartButton.setText(getString(R.string.continue_to_main_cart));

        mShadowView = rootView.findViewById(R.id.shadowView);
        mPlaceOrderLL.setVisibility(View.GONE);
        mShadowView.setVisibility(View.GONE);

        RippleView rippleView = rootView.findViewById(R.id.rippleView);
        rippleView.setOnRippleCompleteListener(this);


    }

    private void initCartListView(View rootView) {
        mCartListView = rootView.findViewById(R.id.cartListView);
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        mCartListView.setLayoutManager(mLinearLayoutManager);
        // Hidden until a load result arrives, so an empty adapter never shows.
        mCartListView.setVisibility(View.GONE);


    }

    private void initProgressWheel(View rootView) {
        mProgressWheelLL = rootView.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) rootView.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelLL.setVisibility(View.VISIBLE);

    }

    /**
     * The retry ripple shares onComplete with the footer ripple; the two are told apart by view
     * id.
     */
    private void initEmptyCartView(View rootView) {
        mEmptyCartLayout = rootView.findViewById(R.id.empty_cartLL);
        mEmptyCartLayout.setVisibility(View.GONE);
        mNoInternetTextView = rootView.findViewById(R.id.noInternetTextView);
        mNoInternetTextView.setVisibility(View.GONE);
        mRetryButtonRippleContainer = rootView.findViewById(R.id.retry_button_ripple_container);
        mRetryButtonRippleContainer.setVisibility(View.GONE);
        mRetryButtonRippleContainer.setOnRippleCompleteListener(this);
    }

    /**
     * A fresh spinner drawable is set on every resume, and the cart is fetched again each time the
     * fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAnimationSet.reset();
        MaterialProgressDrawable spinner =
                new MaterialProgressDrawable(mActivity, mProgressWheel);
        mProgressWheel.setImageDrawable(spinner);

        onNotificationReceived();

    }

    /**
     * A malformed notification field is only logged here, which leaves the screen showing the
     * loading wheel.
     */
    private void onNotificationReceived() {
        try {
            showNotification();
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }


    /**
     * Flattens each queued bundle into a JSONObject and lets Gson map it onto PushCart.
     * "design_add_ons" and "design_variants" hold JSON text and are parsed back into an array and
     * an object; every other value becomes a string, so an int rowId of 7 becomes "7". A key
     * mapped to null throws NullPointerException from toString, which the JSONException handler
     * does not catch.
     */
    private void showNotification() throws JSONException {
        Gson gson = new Gson();
        if (mBundleList.size() > 0) {
            for (int i = 0; i < mBundleList.size(); i++) {
                Bundle bundle = mBundleList.get(i);
                Set<String> keys = bundle.keySet();
                JSONObject obj = new JSONObject();
                for (String key : keys) {
                    if (key.equals("design_add_ons")) {
                        obj.put(key, new JSONArray(bundle.get(key).toString()));
                    } else if (key.equals("design_variants")) {
                        obj.put(key, new JSONObject(bundle.get(key).toString()));
                    } else {
                        obj.put(key, bundle.get(key).toString());
                    }
                }
                Logger.v("Cart String :", " " + obj.toString());
                mPushCartItem = gson.fromJson(obj.toString(), PushCart.class);
                // Called once per bundle; each request uses the id read at the time of the call,
                // but every callback reads mPushCartItem, which by then holds the last bundle's
                // item.
                loadCart();


            }
        } else {
            // With no bundles no request is made, and only the empty-cart fade is queued.
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mEmptyCartLayout));
        }
    }

    /**
     * Builds the adapter over the current list and queues fades that reveal the footer and list;
     * the empty layout and the wheel are faded out only when they are currently visible.
     */
    public void showCart() {

        int length = mCartItemList.size();
        for (int i = 0; i < length; i++){
            mCartItemList.get(i).getStock().intValue();
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        if (mEmptyCartLayout.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mEmptyCartLayout));
        }

        if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCartListView));

        mCartAdapter = new PriceDropCartAdapter(mCartItemList, mActivity, this, mNotificationType);
        mCartListView.setAdapter(mCartAdapter);

    }

    /**
     * Reads the stored notification bundle JSON of each cursor row into a Bundle.
     */
    private Bundle convertCursorIntoBundle(Cursor cursor) {
        // Rows are merged into this one Bundle, so a key found in a later row replaces the value
        // from an earlier row; a null cursor returns an empty Bundle.
        Bundle bundle = new Bundle();
        while (cursor != null && cursor.moveToNext()) {
            String bundleStr = cursor.getString(cursor.getColumnIndex("bundle"));

            //Converting the string to Bundle
            try {
                JSONObject mainJsonObject = new JSONObject(bundleStr);
                Iterator<String> iterator = mainJsonObject.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    // Every value is stored as a string, so nested objects and arrays are kept as
                    // JSON text, which is the form showNotification parses back for the add-on and
                    // variant keys.
                    bundle.putString(key, String.valueOf(mainJsonObject.get(key)));
                }
            } catch (JSONException e) {
                // A row with malformed JSON is skipped after logging, and the rows after it are
                // still read.
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                e.printStackTrace();
            }
        }
        return bundle;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The retry button reloads the same notification item, and the footer ripple opens the
        // main cart with a "Source" extra.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                loadCart();
                break;
            case R.id.rippleView:
                Intent intent = new Intent(mActivity, CartActivity.class);
                intent.putExtra("Source", "Price Dropped Cart");
                startActivity(intent);
                break;
        }
    }

    private void tagCartItemUpdatedSuccessEvent() {
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Cart Updation Success", eventProperties);
    }

    private void tagCartItemUpdationFailedEvent() {
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Cart Updation Failed", eventProperties);
    }

    /**
     * getView is null once the fragment is detached, so the isAdded check keeps Snackbar.make from
     * receiving a null view.
     */
    private void showSnackbar(String message, int length) {
        if (isAdded()) {
            Snackbar snackbar = Snackbar.make(getView(), message, length)
                    .setAction("Action", null);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.light_white));
            snackbar.show();
        }
    }

    @Override
    public void updateCartItem(int mIdUpdate, int mQuantity) {
        mStartTime = System.currentTimeMillis();
        String urlUpdateItem = "https://api.storefront.example/api/v1/user/cart/line_item/" + mIdUpdate;
        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Token", getString(R.string.token));
        mHeaders.put("Device-ID", NetworkUtil.getDeviceId(mActivity));

        try {
            JSONObject mLoginResponseJSON = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject mHeadersJSON = mLoginResponseJSON.getJSONObject("mHeaders");
            mHeaders.put("access-token", mHeadersJSON.getJSONArray("access-token").get(0).toString());
            mHeaders.put("client", mHeadersJSON.getJSONArray("client").get(0).toString());
            mHeaders.put("token-type", mHeadersJSON.getJSONArray("token-type").get(0).toString());
            mHeaders.put("uid", mHeadersJSON.getJSONArray("uid").get(0).toString());

            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("quantity", String.valueOf(mQuantity));

        Request mUpdateCartRequest = new Request.RequestBuilder(urlUpdateItem, Request.RequestTypeEnum.PUT).setHeaders(mHeaders).setBody(bodyParams).build();
        // A new task is made for every call and kept in the field so that cancelling the progress
        // dialog can reach it.
        mCartUpdateItemAsync = new CartUpdateItemAsync(this);
        mCartUpdateItemAsync.executeTask(mUpdateCartRequest);
    }

    @Override
    public void updateCartItemPrice(int mIdUpdatePrice) {
        mStartTime = System.currentTimeMillis();
        String urlUpdateItem = "https://api.storefront.example/api/v1/user/cart/line_item/" + mIdUpdatePrice + "/update_through_notification";
        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Token", getString(R.string.token));
        mHeaders.put("Device-ID", NetworkUtil.getDeviceId(mActivity));

        try {
            JSONObject mLoginResponseJSON = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject mHeadersJSON = mLoginResponseJSON.getJSONObject("mHeaders");
            mHeaders.put("access-token", mHeadersJSON.getJSONArray("access-token").get(0).toString());
            mHeaders.put("client", mHeadersJSON.getJSONArray("client").get(0).toString());
            mHeaders.put("token-type", mHeadersJSON.getJSONArray("token-type").get(0).toString());
            mHeaders.put("uid", mHeadersJSON.getJSONArray("uid").get(0).toString());

            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        Request mUpdateCartRequest = new Request.RequestBuilder(urlUpdateItem, Request.RequestTypeEnum.PUT).setHeaders(mHeaders).build();
        mCartUpdateItemAsync = new CartUpdateItemAsync(this);
        mCartUpdateItemAsync.executeTask(mUpdateCartRequest);
    }

    @Override
    public void cartItemUpdatedSuccessfully(Response response) {
        // The dialog is dismissed before the isAdded check, so it closes even when the fragment
        // has been detached.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (isAdded()) {
            mEndTime = System.currentTimeMillis();
            tagCartItemUpdatedSuccessEvent();

            // Reloading refreshes this item, and the "add_to_cart_success" broadcast plus the
            // host's loadCart refresh the cart count elsewhere in the app.
            loadCart();
            Intent addToCartSuccessIntent = new Intent("add_to_cart_success");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(addToCartSuccessIntent);
            if (getActivity() instanceof BaseMenuActivity) {
                ((BaseMenuActivity) getActivity()).loadCart();
            }
        }

        Logger.v(TAG, "Success : " + response.getBody().toString());
    }

    @Override
    public void cartItemUpdationFailed(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mEndTime = System.currentTimeMillis();
        tagCartItemUpdationFailedEvent();
        // A response code of 0 is treated as no connection. For 204 the continue button and shadow
        // are hidden and the item is redrawn from the last loaded mCartLineItem.
        if (response.getResponseCode() == 0 && isAdded()) {
            Utils.showSnackbar(getString(R.string.no_internet), mActivity);
        } else if (response.getResponseCode() == 204) {
            mContinueToCartButton.setVisibility(View.GONE);
            mShadowView.setVisibility(View.GONE);
            UpdateCartInfo();
        }
        if (response != null && response.getBody() != null) {
            Logger.v(TAG, "failure : " + response.getBody().toString());
        }
    }

    @Override
    public void removeItem(final PushCart lineItem) {
        if (!isAdded()) {
            return;
        }
        mIdRemove = lineItem.getId();
        Logger.v("ID REMOVE", "REMOVE ID: " + lineItem.getId());
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("What would you like to do?");
        builder.setItems(R.array.remove_from_cart, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        removeItemFromCart(lineItem.getId());
                        break;
                    case 1:
                        moveItemToWishList(0);
                        break;
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void moveItemToWishList(int position) {
        if (position < mCartItemList.size()) {
            if (!mAppSharedPrefs.getLoggedIn()) {
                // set shared pref loginFragmentShown as false, a new login fragment will be shown
                mAppSharedPrefs.clearLoginFragmentShown();
                Bundle args = new Bundle();
                args.putString("title", "Log in to move to Wishlist\n\nConnect using");
                ((BaseMenuActivity) mActivity).showLoginFragment(args);
            } else {
                mLineItemToMove = mCartLineItem;
                if (mMoveToWishListAsync == null) {
                    mMoveToWishListAsync = new MoveToWishListAsync(this, mActivity);
                }
                moveToWishList();
            }

        }
    }

    @Override
    public void updateQuantity(int mIdUpdate, int mQuantity) {

        this.mIdUpdate = mIdUpdate;
        this.mQuantity = mQuantity;
        mProgressDialog.show();
        updateCartItem(mIdUpdate, mQuantity);
    }

    @Override
    public void loadCart() {

        mAnimationSet.reset();

        MaterialProgressDrawable spinner =
                new MaterialProgressDrawable(mActivity, mProgressWheel);
        mProgressWheel.setImageDrawable(spinner);

        if (!mProgressWheelLL.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        }
        mEmptyCartLayout.setVisibility(View.GONE);
        mCartListView.setVisibility(View.GONE);
        mRetryButtonRippleContainer.setVisibility(View.GONE);
        mNoInternetTextView.setVisibility(View.GONE);
        mStartTime = System.currentTimeMillis();

        String urlCart = "https://api.storefront.example/api/v1/user/cart/line_item/" + mPushCartItem.getId() + "/update_through_notification";

        SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(mActivity);
        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Token", getString(R.string.token));
        mHeaders.put("Device-ID", NetworkUtil.getDeviceId(mActivity));

        //app and app version information.
        mHeaders.put("app_source", NetworkUtil.getSource());
        mHeaders.put("app_version", NetworkUtil.getAppVersion());
        mHeaders.put("Sub-App", EventManager.SUB_APP);

        Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(mActivity));

        // Unlike the other requests, the login headers are added only when logged in, and the app
        // headers above are always sent, so a guest can still load the item.
        if (mSharedPreferencesManager.getLoggedIn()) {
            try {
                JSONObject mLoginResponseJSON = new JSONObject(appSharedPrefs.getLoginResponse());
                JSONObject mHeadersJSON = mLoginResponseJSON.getJSONObject("mHeaders");
                mHeaders.put("access-token", mHeadersJSON.getJSONArray("access-token").get(0).toString());
                mHeaders.put("client", mHeadersJSON.getJSONArray("client").get(0).toString());
                mHeaders.put("token-type", mHeadersJSON.getJSONArray("token-type").get(0).toString());
                Logger.v("Token Type", "TOKEN TYPE: " + mHeadersJSON.getJSONArray("token-type").get(0).toString());
                mHeaders.put("uid", mHeadersJSON.getJSONArray("uid").get(0).toString());

            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
        Request mCartRequest = new Request.RequestBuilder(urlCart, Request.RequestTypeEnum.PUT).setHeaders(mHeaders).build();
        mCartAsync = new CartAsync(this);
        mCartAsync.executeTask(mCartRequest);
    }

    @Override
    public void onEmptyCart(Response response) {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mCartListView.setVisibility(View.GONE);
        mEndTime = System.currentTimeMillis();
        if (response.getResponseCode() == 0) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetTextView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRetryButtonRippleContainer));
        } else if (response.getResponseCode() == 204) {
            if (isAdded()) {
                mContinueToCartButton.setVisibility(View.GONE);
                mShadowView.setVisibility(View.GONE);
                UpdateCartInfo();
            }
        } else {
            Bundle arg = getArguments();
            if (arg != null) {
                // When "onNotificationClickFromStatusBar" is "true" in any letter case, the stored
                // notification row is marked read; any other non-null value cancels the system
                // notification whose id is rowId, and when the key is absent nothing happens.
                if (arg.getString("onNotificationClickFromStatusBar") != null) {
                    if (arg.getString("onNotificationClickFromStatusBar").equalsIgnoreCase("true")) {
                        NotificationsManager notificationsManager = new NotificationsManager();
                        notificationsManager.updateNotificationStatusAsRead(arg, arg.getInt("rowId"));
                    } else {
                        Utils.getNotificationManager().cancel(arg.getInt("rowId"));
                    }
                }
            }


            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mEmptyCartLayout));
        }
        mShadowView.setVisibility(View.GONE);
        mPlaceOrderLL.setVisibility(View.GONE);
    }

    @Override
    public void onCartLoaded(Response response) {
        Gson gson = new Gson();
        try {
            mEndTime = System.currentTimeMillis();
            Logger.v("", "Response Body: " + response.getBody());
            Logger.v("", "Response Code: " + response.getResponseCode());
            mCartLineItem = gson.fromJson(response.getBody(), LineItem.class);
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
            Logger.v("Total", "Total: " + mCartLineItem.getTotal() + "   " + mPushCartItem.getDiscountPrice());
            UpdateCartInfo();
            // UpdateCartInfo has just built and set an adapter and run the notification handling,
            // so both happen a second time here on a successful load.
            mCartAdapter = new PriceDropCartAdapter(mCartItemList, mActivity, this, mNotificationType);
            mCartListView.setAdapter(mCartAdapter);
            mCartAdapter.notifyDataSetChanged();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCartListView));
            Bundle args = getArguments();
            if (args != null) {
                if (args.getString("onNotificationClickFromStatusBar") != null) {
                    if (args.getString("onNotificationClickFromStatusBar").equalsIgnoreCase("true")) {
                        NotificationsManager notificationsManager = new NotificationsManager();
                        notificationsManager.updateNotificationStatusAsRead(args, args.getInt("rowId"));
                    } else {
                        Utils.getNotificationManager().cancel(args.getInt("rowId"));
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(mActivity, "Problem Loading Data.", Toast.LENGTH_SHORT).show();
            Crashlytics.logException(new Throwable(TAG + " Cart Loaded " + response.getBody() + "\n" + e.toString()));
        }
    }

    /**
     * Rebuilds the one-item list from mPushCartItem merged with server data; when mCartLineItem is
     * null the notification item is shown unchanged.
     */
    private void UpdateCartInfo() {
        mCartItemList.clear();
        if (mCartLineItem != null) {
            mPushCartItem.setPrice(mCartLineItem.getSnapshotPrice());
            mPushCartItem.setTotal(mCartLineItem.getTotal());
            mPushCartItem.setStock(mCartLineItem.getStock());
            mPushCartItem.setLineItemAddons(mCartLineItem.getLineItemAddons());
            mPushCartItem.setVariant(mCartLineItem.getVariant());

            // The quantity is capped at the available stock, so stock 3 with quantity 5 shows 3.
            if (mCartLineItem.getStock() < mCartLineItem.getQuantity())
                mPushCartItem.setQuantity(mCartLineItem.getStock());
            else
                mPushCartItem.setQuantity(mCartLineItem.getQuantity());

            mPushCartItem.setState("" + mCartLineItem.getRequiredStock());
            if (mNotificationType.equals("Price_Dropped_Cart")) {
                // The saving is (actual price - snapshot price) × quantity; "1200.00" and "999.50"
                // with quantity 2 give 401.00. A price that is not numeric throws
                // NumberFormatException, and a null mNotificationType throws at the check above.
                Double reducedAmountVal = (Double.parseDouble(mPushCartItem.getActualPrice()) - Double.parseDouble(mCartLineItem.getSnapshotPrice())) * mPushCartItem.getQuantity();
                // String.format uses the default locale, so the decimal separator can be a comma.
                String reducedAmount = String.format("%.2f", reducedAmountVal);
                mPushCartItem.setReducedAmount(reducedAmount);
                mPushCartItem.setNotes(mCartLineItem.getNotes());
            }

        }


        mCartItemList.add(mPushCartItem);

        mCartAdapter = new PriceDropCartAdapter(mCartItemList, mActivity, this, mNotificationType);
        mCartListView.setAdapter(mCartAdapter);
        mCartAdapter.notifyDataSetChanged();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));

        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCartListView));
        Bundle args = getArguments();
        if (args != null) {
            if (args.getString("onNotificationClickFromStatusBar") != null) {
                if (args.getString("onNotificationClickFromStatusBar").equalsIgnoreCase("true")) {
                    NotificationsManager notificationsManager = new NotificationsManager();
                    notificationsManager.updateNotificationStatusAsRead(args, args.getInt("rowId"));
                } else {
                    Utils.getNotificationManager().cancel(args.getInt("rowId"));
                }
            }
        }

    }

    @Override
    public void removeItemFromCart(int mIdRemove) {

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mCartListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));

        mShowProgressWheelOnCartLoad = false;
        mStartTime = System.currentTimeMillis();
        String urlCart = "https://api.storefront.example/api/v1/user/cart/line_item/" + mIdRemove;

        SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(mActivity);
        HashMap<String, String> mHeaders = new HashMap<>();

        mHeaders.put("Token", getString(R.string.token));
        mHeaders.put("Device-ID", NetworkUtil.getDeviceId(mActivity));

        try {
            JSONObject mLoginResponseJSON = new JSONObject(appSharedPrefs.getLoginResponse());
            JSONObject mHeadersJSON = mLoginResponseJSON.getJSONObject("mHeaders");
            mHeaders.put("access-token", mHeadersJSON.getJSONArray("access-token").get(0).toString());
            mHeaders.put("client", mHeadersJSON.getJSONArray("client").get(0).toString());
            mHeaders.put("token-type", mHeadersJSON.getJSONArray("token-type").get(0).toString());
            mHeaders.put("uid", mHeadersJSON.getJSONArray("uid").get(0).toString());

            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);

            // When the login headers parse, the loading-state set built above is replaced by only
            // the footer and shadow fade-outs; on a parse failure the full set remains.
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        Request mCartRequest = new Request.RequestBuilder(urlCart, Request.RequestTypeEnum.DELETE).setHeaders(mHeaders).build();
        mCartDeleteItemAsync = new CartDeleteItemAsync(this);
        mCartDeleteItemAsync.executeTask(mCartRequest);
    }

    @Override
    public void cartItemDeletedSuccessfully(Response response) {
        // Work is skipped once the fragment is detached, because the snackbar and broadcast need
        // an attached activity.
        if (!isAdded()) return;
        mEndTime = System.currentTimeMillis();
        tagCartItemDeletedSuccessEvent();
        showSnackbar("Item deleted Successfully", Snackbar.LENGTH_LONG);
        Intent addToCartSuccessIntent = new Intent("add_to_cart_success");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(addToCartSuccessIntent);

        if (getActivity() instanceof BaseMenuActivity) {
            ((BaseMenuActivity) getActivity()).loadCart();
        }
        NotificationsManager notificationsManager = new NotificationsManager();
        // The activity is finished only when a stored notification row was removed; when none
        // matched mRowId the screen stays open.
        int affectedRows = notificationsManager.removeNotificationById(mRowId);
        if (affectedRows > 0) {
            mBundleList.clear();
            mActivity.finish();
        }

    }

    /**
     * Needs a loaded mCartLineItem; the fallback path and the property reads outside the try would
     * throw NullPointerException without one.
     */
    private void tagCartItemDeletedSuccessEvent() {


        String symbol = null;
        try {
            // The hex code is parsed as a number and cast to char, so "41" becomes 65 and gives
            // "A"; the cast keeps only the low 16 bits of larger values.
            char symbolChar = (char) Integer.parseInt(mCartLineItem.getHexSymbol(), 16);
            symbol = String.valueOf(Character.toChars(symbolChar));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            // If the hex code is missing or invalid, the string symbol is used, then the plain
            // symbol.
            symbol = mCartLineItem.getStrCurrencySymbol();
            if (symbol == null || TextUtils.isEmpty(symbol)) {
                symbol = mCartLineItem.getSymbol();
            }
        }
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Product Id", mCartLineItem.getId().toString());
        eventProperties.put("Product Title", mCartLineItem.getTitle().toString());

        // Each of these property values is sent with the currency symbol prepended.
        eventProperties.put("Product Price", symbol.concat(mCartLineItem.getTotal().toString()));
        eventProperties.put("Product Quantity", symbol.concat(mCartLineItem.getQuantity().toString()));
        eventProperties.put("Product Designer", symbol.concat(mCartLineItem.getDesigner().toString()));

        eventProperties.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Cart Item Deletion Success", eventProperties);
    }

    private void tagCartItemDeletionFailedEvent() {
        // Any exception while building the event, including a missing line item, is logged and no
        // event is sent.
        try {
            String mSymbol = Utils.getCurrencySymbol(mCartLineItem.getHexSymbol(), mCartLineItem.getStrCurrencySymbol(), mCartLineItem.getSymbol());
            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            if (mCartLineItem != null) {
                eventProperties.put("Product Id", mCartLineItem.getId().toString());
                eventProperties.put("Product Title", mCartLineItem.getTitle().toString());

                eventProperties.put("Product Price", mSymbol.concat(mCartLineItem.getTotal().toString()));
                eventProperties.put("Product Quantity", mSymbol.concat(mCartLineItem.getQuantity().toString()));
                eventProperties.put("Product Designer", mSymbol.concat(mCartLineItem.getDesigner().toString()));
            }
            eventProperties.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            EventManager.tagEvent("Cart Item Deletion Failed", eventProperties);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Cart delete failed event\n" + e.toString()));
        }
    }

    @Override
    public void cartItemDeletionFailed(Response response) {
        mEndTime = System.currentTimeMillis();
        tagCartItemDeletionFailedEvent();
        if (!isAdded()) return;
        // A code of 0 only shows the no-connection snackbar, and 204 means the item is already
        // gone. Any other code restores the list and footer and opens the retry dialog.
        if (response.getResponseCode() == 0) {
            Utils.showSnackbar(getString(R.string.no_internet), mActivity);
            return;
        } else if (response.getResponseCode() == 204) {
            Utils.showSnackbar(getString(R.string.cart_item_doesnt_exists), mActivity);
        } else {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCartListView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));

            FragmentManager fragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // An existing dialog with the same tag is dismissed and removed in the same
            // transaction as the new show, so only one copy is on screen.
            NetworkStatusDialogFragment networkStatusDialogFragment = (NetworkStatusDialogFragment) fragmentManager.findFragmentByTag(NetworkStatusDialogFragment.TAG);
            if (networkStatusDialogFragment != null) {
                networkStatusDialogFragment.dismissAllowingStateLoss();
                fragmentTransaction.remove(networkStatusDialogFragment);
            }
            networkStatusDialogFragment = new NetworkStatusDialogFragment();
            try {
                Bundle bundle = new Bundle();
                bundle.putString("ACTION", "REMOVE");
                // The dialog receives the action, the id and the line item as JSON so it can
                // repeat the delete.
                bundle.putInt("ID", mIdRemove);
                Gson gson = new Gson();
                String data = gson.toJson(mCartLineItem);
                bundle.putString("LineItem", data);
                networkStatusDialogFragment.setArguments(bundle);
                networkStatusDialogFragment.show(fragmentTransaction, NetworkStatusDialogFragment.TAG);
            } catch (IllegalStateException e) {
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }


        }
    }

    /**
     * Network call and method to move item to wishlist
     */
    @Override
    public void moveToWishList() {
        // Requires the task to exist, which moveItemToWishList ensures, and ignores a call while a
        // move is still running.
        if (mMoveToWishListAsync.getStatus() == AsyncTask.Status.RUNNING) return;

        mAnimationSet.reset();

        MaterialProgressDrawable spinner =
                new MaterialProgressDrawable(mActivity, mProgressWheel);
        mProgressWheel.setImageDrawable(spinner);

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));

        if (!mProgressWheelLL.isShown()) {

            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        }
        mEmptyCartLayout.setVisibility(View.GONE);
        mCartListView.setVisibility(View.GONE);
        mRetryButtonRippleContainer.setVisibility(View.GONE);
        mNoInternetTextView.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));

        // An AsyncTask can run only once, so the old task is cancelled and a new one is made for
        // every move.
        mMoveToWishListAsync.cancel(true);
        mMoveToWishListAsync = new MoveToWishListAsync(this, mActivity);

        // When mLineItemToMove is null no request is sent, and the screen stays in the loading
        // state set above.
        if (mLineItemToMove != null) {
            // The design id is sent as a query parameter on a DELETE to the item's wishlist path.
            String stringUrl = "https://api.storefront.example/api/v1/user/cart/line_item/" + mLineItemToMove.getId().intValue() + "/move_to_wishlist?design_id=" + mLineItemToMove.getDesignId().intValue();
            SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(mActivity);
            HashMap<String, String> headers = new HashMap<>();

            try {
                headers.put("Token", getString(R.string.token));
                headers.put("Device-ID", NetworkUtil.getDeviceId(mActivity));
                JSONObject mLoginResponseJSON = new JSONObject(appSharedPrefs.getLoginResponse());
                JSONObject mHeadersJSON = mLoginResponseJSON.getJSONObject("mHeaders");

                headers.put("access-token", mHeadersJSON.getJSONArray("access-token").get(0).toString());
                headers.put("client", mHeadersJSON.getJSONArray("client").get(0).toString());
                headers.put("token-type", mHeadersJSON.getJSONArray("token-type").get(0).toString());
                headers.put("uid", mHeadersJSON.getJSONArray("uid").get(0).toString());

                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);

            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }

            Request moveToWishListRequest = new Request.RequestBuilder(stringUrl, Request.RequestTypeEnum.DELETE).setHeaders(headers).build();
            mMoveToWishListAsync.executeTask(moveToWishListRequest);
        }
    }

    @Override
    public void moveToWishListSuccess(Response response) {
        // Only 200 counts as success; any other code is passed to moveToWishListFailure.
        if (response.getResponseCode() == 200) {
            showSnackbar("Item successfully moved to Wish List", Snackbar.LENGTH_LONG);
            Intent addToCartSuccessIntent = new Intent("new_wishlist");
            // The broadcast is sent through mActivity even when detached, but the reload runs only
            // while the fragment is attached.
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(addToCartSuccessIntent);
            if (isAdded()) {
                loadCart();
            }
        } else {
            moveToWishListFailure(response);
        }
    }

    @Override
    public void moveToWishListFailure(Response response) {
        // A code of 0 shows the no-connection message and every other code shows the server error,
        // and then the footer and shadow are faded back in.
        if (response.getResponseCode() == 0) {
            showSnackbar(mActivity.getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        } else {
            showSnackbar(mActivity.getResources().getString(R.string.internal_server_error), Snackbar.LENGTH_LONG);
        }
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mCartListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
    }


    /**
     * Interface callback left empty; this screen does not apply coupons.
     */
    @Override
    public void couponApply(String couponCode) {

    }


    /**
     * Interface callback left empty; this screen has no cart footer totals to update.
     */
    @Override
    public void updateFooterData(Cart cart) {

    }

    /**
     * Interface callback left empty; removal on this screen goes through removeItem(PushCart).
     */
    @Override
    public void removeItem(LineItem lineItem) {

    }


}
