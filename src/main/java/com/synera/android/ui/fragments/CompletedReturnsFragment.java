/*
 * Shows the user's completed returns as a paged list, fetched page by page from a returns endpoint
 * with a Volley GET request. Loading starts once when the fragment first becomes visible, or right
 * after the view is created when the "helpCenter" argument is true. Later pages come from the
 * scroll listener near the end of the list and from the two retry controls. Each response is
 * parsed with Gson and flattened into mDesignerOrdersList, which the adapter shares, and mPage
 * moves on only after a page parses. mLoading, the page counters and one shared AnimationSet
 * decide which of the progress, list, empty and no-internet views fade in or out.
 */
package com.synera.android.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.OrderReturns.DesignerOrder;
import com.synera.android.models.OrderReturns.OrderReturns;
import com.synera.android.models.OrderReturns.Return;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ProductsListActivity;
import com.synera.android.ui.adapters.CompletedReturnsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompletedReturnsFragment extends Fragment implements RippleView.OnRippleCompleteListener, CompletedReturnsAdapter.CompletedReturnsClickListener {
    private static final String TAG = "CompletedReturnsFragment";
    /**
     * Read from the arguments in onViewCreated; when true, loading starts there and an
     * "orderNumber" argument, if non-empty, filters the request.
     */
    private Boolean mHelpCenter = false;
    private RecyclerView mOrderReturnRecyclerView;
    /**
     * Lets setUserVisibleHint start only the first load; it is cleared before that load is sent.
     */
    private Boolean shouldLoad = true;
    /**
     * Starts true so the scroll listener cannot request a page before the first load runs; set
     * true when a request is sent and false in both Volley callbacks.
     */
    private boolean mLoading = true;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private List<Return> mReturnsList;
    private TextView mNoCompletedReturnsTextView;
    OrderReturns mOrderReturns;
    /**
     * Filled by the scroll listener on each scroll, just before the pagination check.
     */
    private int visibleItemCount, totalItemCount, lastVisibleItemPosition;
    /**
     * The next page is requested once the last visible row is within this many rows of the end,
     * e.g. 20 rows and last visible index 14 gives 15 >= 20 - 5.
     */
    private static int mPaginationThreshold = 5;
    private CompletedReturnsAdapter mCompletedReturnsAdapter;
    /**
     * Handed to the adapter on page 1 and appended to in place, so notifyItemRangeInserted over
     * the same instance is enough for later pages.
     */
    private List<DesignerOrder> mDesignerOrdersList;
    /**
     * One-based number of the next page to request; it grows only after a page parses, so a failed
     * page is asked for again on retry.
     */
    private int mPage = 1;
    /**
     * Taken from each parsed response; stays 1 until the first page arrives.
     */
    private int mTotalPages = 1;
    /**
     * Kept as a field so the success and failure events report the URL of the latest request.
     */
    String strUrl;
    /**
     * Bracket one request: the start is set when sending, the end when a response is parsed or
     * fails.
     */
    private long mStartTime, mEndTime;
    private AnimationSet mAnimationSet;
    SharedPreferencesManager mSharedPreferencesManager;

    /**
     * The bundle starts empty, so "helpCenter" reads false and no order filter applies unless keys
     * are added to these arguments.
     */
    public static CompletedReturnsFragment newInstance() {
        Bundle args = new Bundle();
        CompletedReturnsFragment fragment = new CompletedReturnsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_completed_returns, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before any load, because loadReturns reads the staging flag, server IP and login
        // response from it.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        mAnimationSet = new AnimationSet(false);

        // getArguments() must be non-null here; newInstance always sets an empty bundle.
        mHelpCenter = getArguments().getBoolean("helpCenter", false);

        initViews(view);
        if (mHelpCenter) {
            loadReturns();
        }
    }

    /**
     * Called by the hosting pager as the page is shown or hidden; each time it becomes visible it
     * updates the activity's screen name and tag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            OrdersActivity.setCurrentScreen("Completed Returns List Screen");
            OrdersActivity.tagOrderScreen();
        }
        if (isVisibleToUser && shouldLoad) {
            shouldLoad = false;
            loadReturns();
        }
    }

    private void initViews(View view) {
        // A new list each time the view is built; the adapter is given this instance on page 1.
        mDesignerOrdersList = new ArrayList<>();
        initRecyclerView(view);
        initConnectionContainer(view);
        initTextView(view);
    }

    private void initTextView(View view) {
        mNoCompletedReturnsTextView = (TextView) view.findViewById(R.id.noCompletedReturnsTextView);
        mNoCompletedReturnsTextView.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {

        mOrderReturnRecyclerView = (RecyclerView) view.findViewById(R.id.orderReturnRecyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mOrderReturnRecyclerView.setLayoutManager(linearLayoutManager);
        // Hidden until the first page arrives; the first load fades it in with the progress wheel
        // fading out.
        mOrderReturnRecyclerView.setVisibility(View.GONE);

        mOrderReturnRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // mPage is the next page, so after the last page loads mPage exceeds mTotalPages
                // and scrolling stops requesting, e.g. 3 pages makes mPage 4 > 3.
                if (!mLoading && mPage <= mTotalPages
                        && ((lastVisibleItemPosition + 1) >= (totalItemCount - mPaginationThreshold)
                        || (lastVisibleItemPosition + 1) >= (totalItemCount - mPaginationThreshold))) {
                    loadReturns();

                }
            }
        });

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
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainerOrderReturn);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);

        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
    }

    /**
     * Comes from the retry button on the full-screen no-internet view and asks again for mPage.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                loadReturns();
                break;
        }
    }

    /**
     * Builds the URL for mPage, sets up the request, prepares first-page view animations and
     * queues the request; each result arrives in a listener below.
     */
    private void loadReturns() {

        if (mAnimationSet == null) {
            mAnimationSet = new AnimationSet(false);
        }

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // With the staging flag on, the base URL is the server IP stored in preferences; otherwise
        // it is the fixed API base.
        strUrl = mSharedPreferencesManager.getStagingApkTest() ? mSharedPreferencesManager.getServerIp() : "https://api.storefront.example/api/v1/";
        strUrl = strUrl + "user/returns/completed";
        Bundle bundle = getArguments();
        // The order filter is added only in help-center mode and only for a non-empty order
        // number; Uri.encode escapes it for the query string.
        if (mHelpCenter && bundle.containsKey("orderNumber") && !bundle.getString("orderNumber", "").isEmpty()) {
            strUrl = strUrl + "?order_number=" + Uri.encode(bundle.getString("orderNumber"));
        }
        // Picks "&" if a query string already exists, so "completed?order_number=X&page=2" or
        // "completed?page=1".
        strUrl += (strUrl.contains("?") ? "&" : "?") + "page=" + mPage;
        mStartTime = System.currentTimeMillis();
        Logger.d("debuglogging", TAG + " : loadReturns() : request url : " + strUrl);
        // Set before queueing so further scrolls during the request do not send duplicate requests
        // for the same page.
        mLoading = true;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("debuglogging", TAG + " : loadReturns() : " + response);
                        mLoading = false;
                        // An empty body is treated as having no returns and shows the empty-state
                        // text; mPage does not change.
                        if (!response.equals("")) {
                            onCompletedReturnsLoaded(response);
                        } else {
                            onEmptyResponse();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoading = false;
                onCompletedReturnsLoadingFailed(volleyError);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Logger.d(TAG, response.toString());
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));

                if (new SharedPreferencesManager(getActivity()).getStagingApkTest())
                    headers.put("Token", getString(R.string.staging_token));
                else
                    headers.put("Token", getString(R.string.token));

                if(new SharedPreferencesManager(getActivity()).getUsApkTest()){
                    headers.put("COUNTRY", "IN");
                }

                // If the login JSON is missing or lacks a key, the headers put before the failure
                // are kept and the rest, including app_source and Sub-App, are left out; the
                // request is still sent.
                try {
                    JSONObject objLogin = new JSONObject(mSharedPreferencesManager.getLoginResponse());

                    JSONObject objHeaders = objLogin.getJSONObject("mHeaders");
                    headers.put("access-token", objHeaders.getJSONArray("access-token").get(0).toString());
                    headers.put("client", objHeaders.getJSONArray("client").get(0).toString());
                    headers.put("token-type", objHeaders.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", objHeaders.getJSONArray("uid").get(0).toString());
                    headers.put("app_source", NetworkUtil.getSource());
                    headers.put("app_version", NetworkUtil.getAppVersion());

                    headers.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
                // Only header names are logged, the values carry credentials
                Logger.d("debuglogging", TAG + " : loadReturns() : request headers : " + headers.keySet().toString());
                return headers;
            }
        };
        // Fifteen-second timeout with zero retries, so one attempt is made and any failure goes
        // straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Only the first page swaps the full-screen views; later pages leave the list in place and
        // use the adapter's showProgress and hideProgress.
        if (mPage <= 1) {
            mAnimationSet.reset();
            if (mNoCompletedReturnsTextView.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoCompletedReturnsTextView));
            if (mOrderReturnRecyclerView.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mOrderReturnRecyclerView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            if (mNoInternetLL.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }

        requestQueue.add(stringRequest);
    }

    /**
     * Fades in the empty-state text and hides the wheel; the list and adapter are left as they
     * were.
     */
    private void onEmptyResponse() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoCompletedReturnsTextView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mProgressWheelLL.setVisibility(View.GONE);
    }

    /**
     * Turns the parsed returns into list rows, then either creates the adapter for page 1 or
     * reports the newly added rows, and finally moves mPage on.
     */
    private void onCompletedReturnsLoaded(String response) {
        try {
            mEndTime = System.currentTimeMillis();
            Gson gson = new Gson();
            mOrderReturns = gson.fromJson(response, OrderReturns.class);
            mTotalPages = mOrderReturns.getTotalPages();
            // Row count before this page, e.g. 10 rows plus 4 new gives
            // notifyItemRangeInserted(10, 4).
            int previousSize = mDesignerOrdersList.size();
            mReturnsList = new ArrayList<>();
            mReturnsList = mOrderReturns.getReturns();
            for (Return tempReturn : mReturnsList) {
                // Returns with no designer orders add no row, so a page can add zero rows.
                if (tempReturn.getDesignerOrders() != null && !tempReturn.getDesignerOrders().isEmpty()) {
                    String orderId = tempReturn.getId();
                    // A null domestic flag counts as non-domestic; a domestic return gives one row
                    // per designer order, each tagged with the return's id.
                    if (tempReturn.getDomestic() != null && tempReturn.getDomestic()) {
                        for (DesignerOrder designerOrder : tempReturn.getDesignerOrders()) {
                            designerOrder.setDomestic(true);
                            designerOrder.setOrderId(orderId);
                            mDesignerOrdersList.add(designerOrder);
                        }
                    } else {
                        // Non-domestic returns are shown as one entry holding all return designer order ids
                        DesignerOrder parentDesignerOrderForReturns = tempReturn.getDesignerOrders().get(0);
                        // e.g. a return with three designer orders becomes one row, its first
                        // designer order, carrying all three return designer order ids.
                        ArrayList<Double> returnDesignerOrderIdList = new ArrayList<>();
                        for (DesignerOrder tempDesignerOrder : tempReturn.getDesignerOrders()) {
                            returnDesignerOrderIdList.add(tempDesignerOrder.getReturnDesignerOrderId());
                        }
                        parentDesignerOrderForReturns.setReturnDesignerOrderIdsList(returnDesignerOrderIdList);
                        parentDesignerOrderForReturns.setDomestic(false);
                        parentDesignerOrderForReturns.setOrderId(orderId);

                        mDesignerOrdersList.add(parentDesignerOrderForReturns);
                    }
                }
            }
            // The first page builds the adapter over the shared list and swaps the progress wheel
            // for the list.
            if (mPage == 1) {
                mCompletedReturnsAdapter = new CompletedReturnsAdapter(mDesignerOrdersList, this);
                mOrderReturnRecyclerView.setAdapter(mCompletedReturnsAdapter);
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mProgressWheelLL.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mOrderReturnRecyclerView));
            } else if (mCompletedReturnsAdapter != null) {
                mCompletedReturnsAdapter.notifyItemRangeInserted(previousSize, mDesignerOrdersList.size() - previousSize);
            }
            // mPage still holds the page just loaded here, for example 2 >= 2, so the adapter
            // stops offering more.
            if (mPage >= mTotalPages) {
                mCompletedReturnsAdapter.onNoMorePages();
            }
            // Reached only when nothing above threw, so a page that fails to parse keeps its
            // number and is fetched again on retry.
            mPage = mPage + 1;
            tagCompletedReturnsLoadingSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Returns Loading error", e);
            Crashlytics.logException(new Throwable(TAG + " Returns Loading Error\n" + e.toString()));
            // Any parse or null failure shows the same failure UI as a network error; the null
            // error means no response fields are tagged.
            onCompletedReturnsLoadingFailed(null);
        }
    }

    /**
     * Reports the request URL and the time between sending and parsing.
     */
    private void tagCompletedReturnsLoadingSuccess() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Request URL", strUrl);
        properties.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Completed Returns Load Success", properties);
    }

    /**
     * Skipped once the fragment is no longer added, since the request can finish after it is
     * detached. A first-page failure shows the no-internet view; a later one hides the adapter's
     * progress.
     */
    private void onCompletedReturnsLoadingFailed(VolleyError volleyError) {
        if (isAdded()) {
            mEndTime = System.currentTimeMillis();
            if (mPage == 1) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
            } else if (mCompletedReturnsAdapter != null) {
                mCompletedReturnsAdapter.hideProgress();
            }
            tagCompletedReturnsLoadingFailure(volleyError);
        }
    }

    /**
     * Response text and status code are added only when the error carries a network response.
     */
    private void tagCompletedReturnsLoadingFailure(VolleyError volleyError) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            if (volleyError != null && volleyError.networkResponse != null) {
                properties.put("Response", Utils.trimVolleyErrorMessage(new String(volleyError.networkResponse.data), "message"));
                properties.put("Response Code", String.valueOf(volleyError.networkResponse.statusCode));
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Completed Returns Response Volley issue\n" + e.toString()));
        }
        properties.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        properties.put("Request URL", strUrl);
        EventManager.tagEvent("Completed Returns Load Failure", properties);

    }

    /**
     * The adapter was built over mDesignerOrdersList, so itemPosition is read as an index into
     * that list.
     */
    @Override
    public void onProductsClicked(int itemPosition) {
        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onProductsClicked() : position : " + itemPosition);

            // Opens the product screen only for a non-negative position in a non-empty list whose
            // row has at least one line item.
            if (itemPosition >= 0 && mDesignerOrdersList != null && mDesignerOrdersList.size() > 0
                    && mDesignerOrdersList.get(itemPosition).getLineItems().size() > 0
                    && mDesignerOrdersList.get(itemPosition).getLineItems().size() > 0) {

                DesignerOrder designerOrder = mDesignerOrdersList.get(itemPosition);
                // Copied into an ArrayList because putParcelableArrayList requires one.
                ArrayList mListLineItems = new ArrayList<>();
                mListLineItems.addAll(designerOrder.getLineItems());

                Logger.d("debuglogging", TAG + " : onProductsClicked() : products list size : " + mListLineItems.size());

                Bundle bundle = new Bundle();
                bundle.putString("Source", "Completed Returns");
                bundle.putParcelableArrayList("Products List", mListLineItems);
                Intent i = new Intent(getActivity(), ProductsListActivity.class);
                i.putExtras(bundle);
                startActivity(i);

            }

        }
    }

    /**
     * Retry from the adapter: shows its progress again and asks for mPage, the page that failed.
     */
    @Override
    public void onRetryButtonClicked() {
        if (mCompletedReturnsAdapter != null) {
            mCompletedReturnsAdapter.showProgress();
        }
        loadReturns();
    }

    /**
     * Drops the preferences manager before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager = null;
        }
        super.onDestroy();
    }
}
