/*
 * Shows the products of one order notification, passed in as JSON under the "response" argument,
 * in a list whose adapter depends on the notification type: dispatched orders or delivered orders
 * to rate and review. For non-dispatched notifications with products, it first fetches from the
 * server, with Volley, which line items can be returned, and only builds the list once that reply
 * arrives. A failed fetch shows a no-internet view whose retry button repeats the request. Taps in
 * the list open product details, a review dialog, the app rating dialog or the return flow, and
 * most actions are tagged through EventManager.
 */
package com.synera.android.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.interfaces.OrderDesignClickListener;
import com.synera.android.managers.EventManager;
import com.synera.android.models.ordernotifications.Design;
import com.synera.android.models.ordernotifications.OrderNotifications;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ReturnReasonsActivity;
import com.synera.android.ui.adapters.DeliveredOrderNotificationAdapter;
import com.synera.android.ui.adapters.DispatchOrderNotificationAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for both list adapters and for the retry ripple. Its state is built
 * in onViewCreated, so every callback assumes that has already run.
 */
public class OrdersNotificationsFragment extends Fragment implements OrderDesignClickListener, DeliveredOrderNotificationAdapter.RateButtonClickListener, RippleView.OnRippleCompleteListener {

    private LinearLayout mProgressWheelLL;

    private MaterialProgressBar mProgressWheel;

    private RecyclerView mOrdersNotificationsRecyclerView;

    private LinearLayout mNoInternetLL;

    private RelativeLayout mConnectionContainer;
    /**
     * Only one of the two adapters is set, picked by the notification type in setupRecyclerView.
     */
    DispatchOrderNotificationAdapter mDispatchOrderNotificationAdapter;
    DeliveredOrderNotificationAdapter mDeliveredOrderNotificationAdapter;
    OrderNotifications mOrderNotifications;
    /**
     * Copied from the notification in setupRecyclerView and passed on as the listing type when a
     * product is opened; it stays null until that method runs.
     */
    String mType;
    SharedPreferencesManager mSharedPreferencesManager;
    /**
     * A single set is reused by the loading, error and list steps; each of them resets it before
     * adding its own animations.
     */
    AnimationSet mAnimationSet;
    private final String TAG = OrdersNotificationsFragment.class.getSimpleName();
    /**
     * Holds the raw returnable reply; it stays empty for dispatched notifications, and
     * setupRecyclerView then falls back to an empty JSON object.
     */
    String returnableResponse = "";

    public OrdersNotificationsFragment() {

    }

    /**
     * Callers must put the notification JSON under "response" in the bundle, because onViewCreated
     * reads it without a null check.
     */
    public static OrdersNotificationsFragment newInstance(Bundle bundle) {
        OrdersNotificationsFragment orderNotificationsFragment = new OrdersNotificationsFragment();
        orderNotificationsFragment.setArguments(bundle);
        return orderNotificationsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        Bundle bundle = getArguments();
        String response = bundle.getString("response");
        Gson gson = new Gson();
        // If "response" is missing or is not a JSON object, the calls on mOrderNotifications below
        // fail.
        mOrderNotifications = gson.fromJson(response, OrderNotifications.class);
        // Views must be bound before either branch runs, because both of them touch the progress,
        // error and list views.
        initViews(view);
        // The returnable lookup is needed only for delivered items, and it needs at least one line
        // item id to build its query. Every other case goes straight to the list.
        if (!mOrderNotifications.getType().equalsIgnoreCase("OrderDispatched") && !mOrderNotifications.getDesigns().isEmpty()) {
            callForReturnable();
        } else {
            setupRecyclerView();
        }
    }

    private void callForReturnable() {
        // Reset first, so that animations from an earlier attempt or from the error state are not
        // played again on a retry.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        if (mNoInternetLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }
        RequestQueue mVolleyRequestQueue = VolleySingleton.getInstance().getRequestQueue();
        String url;
        // A staging flag in shared preferences picks the staging base URL. The same flag also
        // picks the staging token in getHeaders, so the host and the token always match.
        if (mSharedPreferencesManager.getStagingApkTest()) {
            url = ApiUrls.BASE_URL_STAGING + "user/cart/line_item/returnable";
        } else {
            url = "https://api.shop.example/api/v1/user/cart/line_item/returnable";
        }
        String itemId = "";
        // Builds a comma-separated id list. For line item ids 11 and 12, the loop gives "11,12,"
        // and the substring below trims it to "11,12".
        for (int i = 0; i < mOrderNotifications.getDesigns().size(); i++) {
            itemId = itemId + mOrderNotifications.getDesigns().get(i).getLineItemId() + ",";
        }
        // Needs at least one design. With none, itemId is empty and substring(0, -1) throws, which
        // is why onViewCreated checks for an empty list first.
        itemId = itemId.substring(0, itemId.length() - 1);
        url = url + "?ids=" + itemId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is stored in the field rather than passed along, because
                // setupRecyclerView reads it from there.
                returnableResponse = response;
                setupRecyclerView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onReturnableLoadFailed(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Device id and app token are put in first, so they are still sent if parsing the
                // saved login below fails.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                if (mSharedPreferencesManager.getStagingApkTest()) {
                    headers.put("Token", getString(R.string.staging_token));
                } else {
                    headers.put("Token", getString(R.string.token));
                }
                try {
                    // The saved login response must hold an "mHeaders" object whose entries are
                    // arrays; only the first element of each array is sent. Any parse error is
                    // logged to Crashlytics, and the request then goes out without the session
                    // headers.
                    JSONObject jsonObject = (new JSONObject(mSharedPreferencesManager.getLoginResponse())).getJSONObject("mHeaders");
                    headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                    headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                    headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
                // Only header names are logged; values carry credentials
                Logger.d("Volley", headers.keySet() + "");
                return headers;
            }
        };
        mVolleyRequestQueue.add(stringRequest);
    }

    private void onReturnableLoadFailed(final VolleyError volleyError) {
        // The toast and view changes need an attached fragment, because getActivity() and
        // getString() depend on one. The event below is tagged in either case.
        if (isAdded()) {
            // Connection failures get the no-internet message; every other Volley error is shown
            // as a server error.
            if (volleyError instanceof NetworkError) {
                Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();
            }
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        }
        tagReturnableLoadFailedEvent(volleyError);
    }

    private void tagReturnableLoadFailedEvent(VolleyError volleyError) {
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            // networkResponse can be null, for example when no connection was made. The exception
            // is then caught, and the event is still tagged with only the email property.
            props.put("Response", Utils.trimVolleyErrorMessage(new String(volleyError.networkResponse.data), "message"));
            props.put("Response Code", String.valueOf(volleyError.networkResponse.statusCode));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(this.TAG + " Orders Notification Response Volley issue\n" + e.toString()));
        }
        EventManager.tagEvent("Returnable Load Failed", props);
    }

    /**
     * Binds the list, then the progress and no-internet views, and hides all of them until a load
     * step decides what to show.
     */
    private void initViews(View view) {
        initRecyclerView(view);
        initConnectionContainer(view);
    }

    private void initConnectionContainer(View view) {
        initProgressWheel(view);
        initNoInternetView(view);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelLL.setVisibility(View.GONE);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        mNoInternetLL.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {
        mOrdersNotificationsRecyclerView = (RecyclerView) view.findViewById(R.id.ordersNotificationRecyclerView);
        mOrdersNotificationsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mOrdersNotificationsRecyclerView.setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        try {
            // Reading the type again here lets the same method serve both the direct path and the
            // network callback path.
            mType = mOrderNotifications.getType();
            // If the designs list is empty, get(0) throws; the catch below logs it, and no adapter
            // is set.
            Logger.d("TAG", mOrderNotifications.getDesigns().get(0).getLineItemId());
            JSONObject returnable = new JSONObject();
            // An empty reply means no lookup was made, so the delivered adapter gets an empty
            // object instead of a parse error.
            if(!returnableResponse.equalsIgnoreCase("")) {
                returnable = new JSONObject(returnableResponse);
            }
            if (mType.equalsIgnoreCase("OrderDispatched")) {
                mDispatchOrderNotificationAdapter = new DispatchOrderNotificationAdapter(mOrderNotifications, this);
                mOrdersNotificationsRecyclerView.setAdapter(mDispatchOrderNotificationAdapter);
                mDispatchOrderNotificationAdapter.notifyDataSetChanged();
                getActivity().setTitle("Products Dispatched");
            } else if (mType.equalsIgnoreCase("Rate&Review")) {
                mDeliveredOrderNotificationAdapter = new DeliveredOrderNotificationAdapter(mOrderNotifications, this, this, returnable);
                mOrdersNotificationsRecyclerView.setAdapter(mDeliveredOrderNotificationAdapter);
                mDeliveredOrderNotificationAdapter.notifyDataSetChanged();
                getActivity().setTitle("Products Delivered");
                tagReturnableLoadSuccessEvent();
            }
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mOrdersNotificationsRecyclerView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            // The progress container is hidden directly, so it is gone even before the fade
            // finishes.
            mProgressWheelLL.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    private void tagReturnableLoadSuccessEvent() {
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Returnable Load Success", props);
    }

    @Override
    public void onOrderDesignClicked(int position) {
        // Adapter positions are one more than list indexes, so position 1 maps to designs index 0.
        // With 3 designs, positions 1 to 3 pass this check.
        if (position < mOrderNotifications.getDesigns().size() + 1) {
            List<Design> designs = mOrderNotifications.getDesigns();
            String productId = designs.get(position - 1).getDesignId();
            Bundle bundle = new Bundle();
            bundle.putString("productTitle", mOrderNotifications.getDesigns().get(position - 1).getDesignTitle());
            bundle.putString("productId", productId);
            bundle.putString("listingType", mType);
            Intent productDetailActivityIntent = new Intent(getActivity(), ProductDetailActivity.class);
            productDetailActivityIntent.putExtras(bundle);
            startActivity(productDetailActivityIntent);
        }
    }

    @Override
    public void onHeaderClicked() {
        try {
            // Copies the order's tracking number to the clipboard; if that fails, it is logged to
            // Crashlytics and no toast is shown.
            String number = mOrderNotifications.getTrackingNumber();
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("TrackingNumber", number);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), "Copied Tracking Number to clipboard", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Copying Tracking Number issue" + e.toString()));
        }
    }

    @Override
    public void onRateButtonClicked(int position) {
        if (position < mOrderNotifications.getDesigns().size() + 1) {
            // The design id must be numeric text, because parseInt throws otherwise. It uses the
            // same one-based offset as onOrderDesignClicked.
            Integer designId = Integer.parseInt(mOrderNotifications.getDesigns().get(position - 1).getDesignId());
            WriteReviewDialogFragment writeReviewDialogFragment = WriteReviewDialogFragment.newInstance(new SharedPreferencesManager(getActivity()).getUserName(), designId, null, null, null);
            // Sets this fragment as the target, so the dialog can report back to it with request
            // code 0.
            writeReviewDialogFragment.setTargetFragment(this, 0);
            writeReviewDialogFragment.show(getFragmentManager(), "");
            tagRateTheProductButtonClicked(position);
        }
    }

    private void tagRateTheProductButtonClicked(int position) {
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("Order Notification Design Id", mOrderNotifications.getDesigns().get(position - 1).getDesignId());
        EventManager.tagEvent("Order Notification Rate The Product Clicked", props);
    }

    @Override
    public void onReturnButtonClicked(int position) {
        // Gson writes the whole list as "[...]", and the substring below drops the brackets. For
        // one design that leaves one JSON object; for several it leaves the objects separated by
        // commas.
        String parsedLineItem = new Gson().toJson(mOrderNotifications.getDesigns());
        // Image and designer id come from the tapped design, at index position minus one.
        String imageUrl = mOrderNotifications.getDesigns().get(position - 1).getDesignImage();
        String designerId = mOrderNotifications.getDesigns().get(position - 1).getDesignerId();
        String orderId = mOrderNotifications.getOrderNumber();
        Bundle bundle = new Bundle();
        bundle.putString("lineItem", parsedLineItem.substring(1, parsedLineItem.length() - 1));
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("designerId", designerId);
        bundle.putString("orderId", orderId);
        bundle.putString("source", "notification");
        // The return form (ReturnReasonsListFragment) takes the products as a list: here the one tapped.
        bundle.putStringArrayList("lineItemsArray", new ArrayList<>(Collections.singletonList(new Gson().toJson(mOrderNotifications.getDesigns().get(position - 1)))));
        bundle.putStringArrayList("imageUrlArray", new ArrayList<>(Collections.singletonList(imageUrl)));
        // Matches the single entry in the two list extras above.
        bundle.putInt("count", 1);
        // The event is tagged before the activity starts, so the tap is recorded even if the
        // launch fails.
        tagReturnButtonClicked(position);
        Intent returnReasonsActivityIntent = new Intent(getActivity(), ReturnReasonsActivity.class);
        returnReasonsActivityIntent.putExtras(bundle);
        startActivity(returnReasonsActivityIntent);
    }

    private void tagReturnButtonClicked(int position) {
        // Sends the full design list as JSON together with the tapped design's designer id and the
        // order number.
        String parsedLineItem = new Gson().toJson(mOrderNotifications.getDesigns());
        String designerOrderId = mOrderNotifications.getDesigns().get(position - 1).getDesignerId();
        String orderId = mOrderNotifications.getOrderNumber();
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("Order Notification Line Item", parsedLineItem);
        props.put("Order Notification Order Id", orderId);
        props.put("Order Notification Designer Order Id", designerOrderId);
        EventManager.tagEvent("Order Notification Return Button Clicked", props);
    }

    @Override
    public void onRateTheAppButtonClicked() {
        showRateNowFragment();
    }

    private void showRateNowFragment() {
        RateUsOrGiveFeedbackDialogFragment rateUsOrGiveFeedbackDialogFragment = RateUsOrGiveFeedbackDialogFragment.newInstance("From Delivery Notification");
        // Uses the activity's FragmentManager, not this fragment's, unlike the review dialog in
        // onRateButtonClicked.
        rateUsOrGiveFeedbackDialogFragment.show(getActivity().getFragmentManager(), "");
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The retry path reuses the full fetch, so it resets the animations and rebuilds the URL
        // from the current designs.
        callForReturnable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the preference manager reference when the fragment is destroyed; nothing else in
        // the fragment clears it.
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager = null;
        }
    }
}
