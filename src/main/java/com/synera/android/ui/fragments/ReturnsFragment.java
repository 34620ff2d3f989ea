/*
 * Shows the signed-in user's product returns as a paged list and lets the user save courier
 * tracking details for a return, ask for help by e-mail, view a return's products or add bank
 * details. loadReturns fetches one page with a GET, and onReturnsLoadSuccess flattens each return
 * into DesignerOrder rows appended to mDesignerOrdersList, which the ReturnsAdapter displays; the
 * scroll listener asks for the next page while mLoading is false and pages remain. The adapter
 * calls back through ReturnsClickListener: a save checks the entered details, builds a JSON body
 * and sends it with a PUT in updateReturnRequest, and a successful save reloads the list from page
 * one. mPage, mTotalPages and mLoading are shared by the scroll listener and the network callbacks
 * and decide which page is fetched next. Load and update outcomes, with their timings, are
 * reported as analytics events.
 */
package com.synera.android.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderReturns.DesignerOrder;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.models.OrderReturns.OrderReturns;
import com.synera.android.models.OrderReturns.Return;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.ProductsListActivity;
import com.synera.android.ui.activities.RefundDetailActivity;
import com.synera.android.ui.adapters.ReturnsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the retry button's ripple listener and as the adapter's click listener. onAttach
 * must run before onViewCreated, because the progress dialog is built from the stored mContext.
 */
public class ReturnsFragment extends Fragment implements RippleView.OnRippleCompleteListener, ReturnsAdapter.ReturnsClickListener {

    private static final String TAG = "ReturnsFragment";
    private Context mContext;
    private RecyclerView mOrderReturnRecyclerView;
    private TextView mNoReturnsTextView;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mProgressWheelLL, mNoInternetLL;
    OrderReturns mOrderReturns;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mConnectionContainer;
    SharedPreferencesManager mSharedPreferencesManager;
    private AnimationSet mAnimationSet;
    ReturnsAdapter mReturnsAdapter;
    /**
     * Snapshot of the layout manager, refreshed on every onScrolled call; the last two values feed
     * the pagination check.
     */
    private int visibleItemCount, totalItemCount, lastVisibleItemPosition;
    /**
     * Set in onSaveButtonClicked from the chosen row. mReturnId becomes part of the PUT URL, and
     * both ids are sent with the save analytics events.
     */
    private String mReturnId = "", mOrderId = "";
    /**
     * The courier and tracking values last submitted, kept only so the save success and failure
     * events can report them.
     */
    private String mCourierCompany = "", mTrackingNumber = "";
    /**
     * Rows that back the adapter. The adapter built for page one holds this same list, so the list
     * is appended to and cleared in place, never replaced; otherwise the adapter would keep
     * showing stale rows.
     */
    private List<DesignerOrder> mDesignerOrdersList;
    /**
     * Body of the PUT request, built in onSaveButtonClicked and read by updateReturnRequest.
     */
    private JSONObject mReturnObject;
    /**
     * Read from the "helpCenter" argument. It starts the first load in onViewCreated, enables the
     * order_number and category query filters, and is passed to the adapter.
     */
    private Boolean mHelpCenter = false;
    private View mView;
    /**
     * Starts true so the scroll listener cannot fetch a page before the first response arrives. It
     * is set true whenever a request is queued and false in both Volley callbacks, which keeps a
     * second request for the same page from being queued.
     */
    private boolean mLoading = true;
    /**
     * The 1-based page to request next. It increments only after a page parses successfully, so a
     * failed load or a retry asks for the same page again.
     */
    private int mPage = 1;
    /**
     * Taken from each parsed response; it stays 1 until the first page arrives.
     */
    private int mTotalPages = 1;
    /**
     * The next page is fetched once the last visible row is within this many rows of the end of
     * the list.
     */
    private static int mPaginationThreshold = 5;
    /**
     * URL of the latest list request, reused by both load analytics events.
     */
    String strUrl;
    /**
     * Request timing in milliseconds: the first pair covers list loads and the second pair covers
     * the PUT. Each event reports end minus start.
     */
    private long mStartTime, mEndTime, mUpdateStartTime, mUpdateEndTime;
    JSONObject mMainObject;
    /**
     * Optional paragraphs of the help e-mail. They are fields, so onHelpButtonClicked clears them
     * on every click to stop text from a previous row leaking into the next mail.
     */
    String strMessage2 = "";
    String strMessage3 = "";
    String strMessage4 = "";

    public ReturnsFragment() {
    }

    /**
     * Always attaches a Bundle, even an empty one, because onViewCreated and loadReturns call
     * getArguments() and dereference it without a null check. With no "helpCenter" key the mode
     * defaults to false.
     */
    public static ReturnsFragment newInstance() {
        Bundle args = new Bundle();
        ReturnsFragment fragment = new ReturnsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Kept for building the ProgressDialog in initViews, which runs later in onViewCreated.
        mContext = context;
        Logger.d("debuglogging", TAG + " : onAttach()");
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_returning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // The arguments Bundle must be present here, and newInstance guarantees that.
        mHelpCenter = getArguments().getBoolean("helpCenter", false);
        mAnimationSet = new AnimationSet(false);
        initViews(view);
        // The first page is requested right away only in help-center mode.
        if (mHelpCenter)
            loadReturns();
    }

    @Override
    public void onResume() {
        Logger.d("debuglogging", TAG + " : onResume()");
        super.onResume();
    }

    /**
     * Creates the row list before anything can load, then wires up the dialog, list, connection
     * views and empty-state text from the inflated layout.
     */
    private void initViews(View view) {
        mDesignerOrdersList = new ArrayList<>();
        initProgressDialog();
        initRecyclerView(view);
        initConnectionContainer(view);
        initTextView(view);
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside it, so it stays up until a PUT
     * callback calls hideProgressDialog.
     */
    private void showProgressDialog(String message) {
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);

    }

    /**
     * Guarded because the callbacks may run before initProgressDialog has assigned the dialog.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void initTextView(View view) {
        mNoReturnsTextView = (TextView) view.findViewById(R.id.noPendingReturns);
        // Stays hidden until onEmptyResponse queues its fade-in.
        mNoReturnsTextView.setText("No Returns for this order!!");
        mNoReturnsTextView.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {
        mOrderReturnRecyclerView = (RecyclerView) view.findViewById(R.id.orderReturnRecyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mOrderReturnRecyclerView.setLayoutManager(linearLayoutManager);
        // The list starts hidden and is revealed by the animations queued in onReturnsLoadSuccess.
        mOrderReturnRecyclerView.setVisibility(View.GONE);
        mOrderReturnRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Read on every scroll event, in both directions, so the threshold check always
                // uses current layout positions.
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                // For example, with 20 rows loaded and row 14 as the last visible one, 14 + 1 >=
                // 20 - 5, so the next page loads. After the final page, mPage exceeds mTotalPages,
                // and scrolling stops fetching.
                if (!mLoading && mPage <= mTotalPages && ((lastVisibleItemPosition + 1) >= (totalItemCount - mPaginationThreshold))) {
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
        // The ripple listener fires onComplete only when the ripple animation ends, not on the
        // initial touch.
        RippleView retryRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryRippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry container is handled. It requests the current mPage again, which a
        // failure left unchanged.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                loadReturns();
                break;
        }
    }

    private void loadReturns() {
        // Both objects are recreated when null, so loadReturns works whichever caller reaches it
        // first.
        if (mAnimationSet == null) {
            mAnimationSet = new AnimationSet(false);
        }
        mAnimationSet.reset();
        if (mSharedPreferencesManager == null) {
            mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        }
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // A staging build uses the server address stored in preferences; otherwise the fixed
        // production endpoint is used.
        if (mSharedPreferencesManager.getStagingApkTest()) {
            strUrl = mSharedPreferencesManager.getServerIp() + "user/returns";
        } else {
            strUrl = "https://api.shop.example/api/v1/user/returns";
        }
        Uri.Builder builder = Uri.parse(strUrl).buildUpon();
        Bundle arguments = getArguments();
        // Filters are added only in help-center mode and only when the argument is present and
        // non-empty. For example, page 2 with an order number yields a query of
        // order_number=<number>&page=2.
        if (mHelpCenter && arguments.containsKey("orderNumber") && !arguments.getString("orderNumber", "").isEmpty())
            builder.appendQueryParameter("order_number", arguments.getString("orderNumber"));
        if (mHelpCenter && arguments.containsKey("category") && !arguments.getString("category", "").isEmpty())
            builder.appendQueryParameter("category", arguments.getString("category"));
        // Always sent, so each call fetches exactly the page that mPage names.
        builder.appendQueryParameter("page", String.valueOf(mPage));
        strUrl = builder.build().toString();
        Logger.d("debuglogging", TAG + " : loadReturns() : request url : " + strUrl);
        // Set before the request is queued, so a scroll event cannot queue a duplicate while this
        // one is in flight.
        mLoading = true;
        mStartTime = System.currentTimeMillis();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.d("debuglogging", TAG + " : loadReturns() : response : " + s);
                mLoading = false;
                mEndTime = System.currentTimeMillis();
                // An empty body is treated as "no returns" instead of being passed to Gson.
                if (!s.equalsIgnoreCase("")) {
                    onReturnsLoadSuccess(s);
                } else {
                    onEmptyResponse();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.d("debuglogging", TAG + " : loadReturns() : onErrorResponse : " + volleyError.toString());
                // Cleared before the failure handler runs, so the user can retry or scroll again.
                mLoading = false;
                mEndTime = System.currentTimeMillis();
                onReturnsLoadFailure(volleyError);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Logger.d("debuglogging", TAG + " : loadReturns() : parseNetworkResponse : " + response.toString());
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                // The staging and production builds each send their own API token from string
                // resources.
                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    params.put("Token", getString(R.string.staging_token));
                } else {
                    params.put("Token", getString(R.string.token));
                }
                // The extra COUNTRY header is sent only when the US-build flag is set.
                if(new SharedPreferencesManager(getActivity()).getUsApkTest())
                    params.put("COUNTRY","IN");
                try {
                    // The stored login response must be JSON with an "mHeaders" object whose auth
                    // fields are arrays; only the first element of each array is sent.
                    JSONObject loginData = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                    JSONObject headers = loginData.getJSONObject("mHeaders");
                    params.put("access-token", headers.getJSONArray("access-token").get(0).toString());
                    params.put("client", headers.getJSONArray("client").get(0).toString());
                    params.put("token-type", headers.getJSONArray("token-type").get(0).toString());
                    params.put("uid", headers.getJSONArray("uid").get(0).toString());
                    params.put("app_source", NetworkUtil.getSource());
                    params.put("app_version", NetworkUtil.getAppVersion());
                    params.put("Sub-App", EventManager.SUB_APP);
                    Logger.d("debuglogging", TAG + " : loadReturns() : getHeaders : request headers : " + params.keySet().toString());
                } catch (Exception e) {
                    // If parsing fails, the request still goes out with the headers added before
                    // the failure. The app_source, app_version and Sub-App headers sit after the
                    // parsing, so they are dropped as well.
                    CrashReportManager.logException(0, TAG, "Headers issue", e);
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
                Logger.d(TAG, params.keySet() + "");
                return params;
            }
        };
        // 15 second timeout with zero retries, so a slow or failed call reaches the error listener
        // once instead of being sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // Only the first page swaps the whole screen. The fade-out animations are queued only for
        // the views that are currently visible, together with a fade-in for the progress wheel;
        // later pages keep the list on screen.
        if (mPage <= 1) {
            mAnimationSet.reset();
            if (mNoReturnsTextView.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoReturnsTextView));
            }
            if (mOrderReturnRecyclerView.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mOrderReturnRecyclerView));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            if (mNoInternetLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            }
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Restarts paging from the first page. The shared list is cleared and the adapter notified
     * before the request, so old rows vanish at once and the new page-one adapter starts from an
     * empty list.
     */
    private void reloadReturns() {
        mPage = 1;
        mDesignerOrdersList.clear();
        if (mReturnsAdapter != null) {
            mReturnsAdapter.notifyDataSetChanged();
        }
        loadReturns();
    }

    /**
     * Runs only while the fragment is attached; a response that arrives after detach is ignored,
     * because getActivity() would then be null.
     */
    private void onEmptyResponse() {
        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onEmptyResponse() : response : empty");
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoReturnsTextView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mProgressWheelLL.setVisibility(View.GONE);
            // When hosted in RefundDetailActivity, its ticket view is hidden when there are no
            // returns and shown again in onReturnsLoadSuccess.
            if (getActivity() instanceof RefundDetailActivity) {
                ((RefundDetailActivity) getActivity()).hideTicketView();
            }
        }
    }

    private void onReturnsLoadSuccess(String s) {
        if (isAdded()) {
            // The row count before this page. It marks the start of the inserted range, and it is
            // the point the list is cut back to if parsing fails.
            int previousSize = mDesignerOrdersList.size();
            try {
                // The success event is logged before parsing, so it is sent even when the body
                // later fails to parse.
                tagReturnsLoadSuccessEvent(s);
                Logger.d("debuglogging", TAG + " : onReturnsLoadSuccess() : response : " + s);
                mOrderReturns = new Gson().fromJson(s, OrderReturns.class);
                mTotalPages = mOrderReturns.getTotalPages();
                for (Return r : mOrderReturns.getReturns()) {
                    // Returns with no designer orders add no row at all.
                    if (r.getDesignerOrders() != null && !r.getDesignerOrders().isEmpty()) {
                        String orderId = r.getId();
                        // A domestic return becomes one row per designer order. Each row is tagged
                        // with the parent return's id and completed flag so row actions can reach
                        // them. A null domestic flag is treated as non-domestic.
                        if (r.getDomestic() != null && r.getDomestic()) {
                            for (DesignerOrder designerOrderTemp : r.getDesignerOrders()) {
                                designerOrderTemp.setDomestic(true);
                                designerOrderTemp.setOrderId(orderId);
                                designerOrderTemp.setCompletedReturn(r.getCompletedReturn());
                                mDesignerOrdersList.add(designerOrderTemp);
                            }
                        } else {
                            // Non-domestic returns are shown as one entry carrying all designer order ids
                            DesignerOrder designerOrder = r.getDesignerOrders().get(0);
                            // Example: a return whose designer orders have return ids 11, 12 and
                            // 13 becomes a single row built from the first order, carrying [11,
                            // 12, 13], so a save updates all three.
                            ArrayList<Double> returnIdList = new ArrayList<>();
                            for (DesignerOrder d : r.getDesignerOrders()) {
                                returnIdList.add(d.getReturnDesignerOrderId());
                            }
                            designerOrder.setReturnDesignerOrderIdsList(returnIdList);
                            designerOrder.setDomestic(false);
                            designerOrder.setOrderId(orderId);
                            designerOrder.setCompletedReturn(r.getCompletedReturn());
                            // Courier and tracking values are copied only when the return has
                            // both, so a row never shows half a pair.
                            if (r.getCourierCompany() != null && r.getTrackingNumber() != null) {
                                designerOrder.setCourierCompany(r.getCourierCompany());
                                designerOrder.setTrackingNumber(r.getTrackingNumber());
                            }
                            mDesignerOrdersList.add(designerOrder);
                        }
                    }
                }
                // Page one installs a fresh adapter over the shared list and swaps the progress
                // wheel for the list.
                if (mPage == 1) {
                    mReturnsAdapter = new ReturnsAdapter(mDesignerOrdersList, this, mHelpCenter);
                    mOrderReturnRecyclerView.setAdapter(mReturnsAdapter);
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                    mProgressWheelLL.setVisibility(View.GONE);
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mOrderReturnRecyclerView));
                    if (getActivity() instanceof RefundDetailActivity) {
                        ((RefundDetailActivity) getActivity()).showTicketView();
                    }
                } else if (mReturnsAdapter != null) {
                    // Example: 10 rows before and 18 after notifies 8 rows inserted at position
                    // 10, so existing rows are not rebound.
                    mReturnsAdapter.notifyItemRangeInserted(previousSize, mDesignerOrdersList.size() - previousSize);
                } else {
                    // Reached only when a later page arrives with no adapter in place.
                    onEmptyResponse();
                }

                // Once the page just parsed reaches mTotalPages, the adapter is told there are no
                // more pages, and the scroll listener stops fetching too. For example, with 3 total
                // pages this happens after the third page.
                if (mPage >= mTotalPages) {
                    mReturnsAdapter.onNoMorePages();
                }
                // Advanced only here, after a successful parse, so the scroll listener and retry
                // ask for the following page.
                mPage++;

            } catch (Exception e) {
                e.printStackTrace();
                Logger.d("debuglogging", TAG + " : onReturnsLoadSuccess() : exception : " + e.toString());
                CrashReportManager.logException(0, TAG, "Returns Loading error", e);
                Crashlytics.logException(new Throwable(TAG + " Returns Loading Error \n" + e.toString()));
                // Rows already added from the failed page are removed, so a retry of the same page
                // does not duplicate them.
                mDesignerOrdersList.subList(previousSize, mDesignerOrdersList.size()).clear();
                // A null error marks a parse failure; tagReturnsLoadingFailed then reports no
                // response code.
                onReturnsLoadFailure(null);
            }
        }
    }

    /**
     * Sends the raw body, the URL and the elapsed load time. mEndTime was set in the response
     * listener before this runs.
     */
    private void tagReturnsLoadSuccessEvent(String s) {
        Map<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Response", s);
        params.put("Request URL", strUrl);
        params.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Order Returning Returns Loaded", params);
    }

    private void onReturnsLoadFailure(VolleyError volleyError) {
        if (isAdded()) {
            // Refreshed here because the parse-failure path reaches this method without passing
            // through the error listener.
            mEndTime = System.currentTimeMillis();
            // A failed first page replaces the screen with the no-internet view; a failed later
            // page only hides the adapter's loading indicator and keeps the loaded rows.
            if (mPage == 1) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
            } else {
                if (mReturnsAdapter != null) {
                    mReturnsAdapter.hideProgress();
                }
            }
            tagReturnsLoadingFailed(volleyError);
        }
    }

    /**
     * The response body and status code are added only when Volley got an HTTP response; timeouts,
     * connection errors and parse failures report just the URL and duration.
     */
    private void tagReturnsLoadingFailed(VolleyError volleyError) {
        Map<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            if (volleyError != null && volleyError.networkResponse != null) {
                params.put("Response", Utils.trimVolleyErrorMessage(new String(volleyError.networkResponse.data), "message"));
                params.put("Response Code", String.valueOf(volleyError.networkResponse.statusCode));
            }
        } catch (Exception e) {
            CrashReportManager.logException(0, TAG, "Return orders loading failed event, issue in Volley Response", e);
            Crashlytics.logException(new Throwable(TAG + " issue in Volley response\n" + e.toString()));
        }
        params.put("Request URL", strUrl);
        params.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Order Returning Returns Loading Failed", params);
    }

    /**
     * Called by the adapter with the row position and the text the user entered. It either shows a
     * message or builds the PUT body and calls updateReturnRequest.
     */
    @Override
    public void onSaveButtonClicked(int position, String courierCompany, String trackingNumber, String returnType, Boolean flag, String salesManger) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.mView.getWindowToken(), 0);
        // Only an explicit false blocks saving; null lets the user continue.
        if (mDesignerOrdersList.get(position).getFillTrackingDetails() != null && !mDesignerOrdersList.get(position).getFillTrackingDetails()){
                Snackbar.make(getView() , "You can fill details after approval" , Snackbar.LENGTH_LONG).show();
        } else if (!courierCompany.trim().equalsIgnoreCase("") && !trackingNumber.trim().equalsIgnoreCase("")) {
            // Both fields must be non-blank. If they match the stored tracking pair (stored side
            // trimmed, compared ignoring case), the dialog tells the user those are the outbound
            // shipping details, not the return shipment.
            if (mDesignerOrdersList.get(position).getTrackingNumber() != null && !mDesignerOrdersList.get(position).getTrackingNumber().trim().equals("") &&
                    mDesignerOrdersList.get(position).getTrackingNumber().trim().equalsIgnoreCase(trackingNumber) && mDesignerOrdersList.get(position).getCourierCompany() != null &&
                    !mDesignerOrdersList.get(position).getCourierCompany().trim().equals("") &&
                    mDesignerOrdersList.get(position).getCourierCompany().trim().equalsIgnoreCase(courierCompany)) {
                showNewAlertDialog();
            } else if (mDesignerOrdersList.get(position).getReturnTrackingCompany() != null &&
                    !mDesignerOrdersList.get(position).getReturnTrackingCompany().trim().equals("") &&
                    mDesignerOrdersList.get(position).getReturnTrackingCompany().trim().equals(courierCompany) &&
                    mDesignerOrdersList.get(position).getReturnTrackingNumber() != null &&
                    !mDesignerOrdersList.get(position).getReturnTrackingNumber().trim().equals("") &&
                    mDesignerOrdersList.get(position).getReturnTrackingNumber().trim().equals(trackingNumber)) {

                // Reached when the input exactly equals the return tracking pair already saved
                // (case-sensitive, stored side trimmed), so the save would change nothing.
                Snackbar.make(getView(), "Please change the values", Snackbar.LENGTH_SHORT).show();
            } else {
                // Kept only for the save analytics events.
                mCourierCompany = courierCompany;
                mTrackingNumber = trackingNumber;
                Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : position : " + position);
                // Becomes the path segment of the PUT URL.
                mReturnId = String.valueOf(mDesignerOrdersList.get(position).getReturnId());
                // Copied only when the row has an order id.
                if (mDesignerOrdersList.get(position).getOrderId() != null) {
                    mOrderId = String.valueOf(mDesignerOrdersList.get(position).getOrderId());
                }
                ArrayList<Double> returnDesignerOrderIdsList = new ArrayList<>();
                DesignerOrder designerOrder = mDesignerOrdersList.get(position);
                // A non-domestic row sends every id collected when the page was parsed; a domestic
                // row, or one with a null flag, sends its own single id.
                if (designerOrder.getDomestic() != null && !designerOrder.getDomestic()) {
                    returnDesignerOrderIdsList = designerOrder.getReturnDesignerOrderIdsList();
                } else {
                    returnDesignerOrderIdsList.add(designerOrder.getReturnDesignerOrderId());
                }

                // Produces
                // {"return":{"return_designer_orders_attributes":[{"id":…,"tracking_company":…,"tracking_number":…},
                // …]}}, with one entry per id, all carrying the same courier and tracking values.
                mReturnObject = new JSONObject();
                JSONObject returnsJSONObject = new JSONObject();
                JSONArray returnDesignerOrdersJSONArray = new JSONArray();
                int index = 0;
                for (Double d : returnDesignerOrderIdsList) {
                    double returnDesignerOrderId = d;
                    JSONObject returnDesignerOrdersJSONObject = new JSONObject();
                    try {
                        returnDesignerOrdersJSONObject.put("id", returnDesignerOrderId);
                        returnDesignerOrdersJSONObject.put("tracking_company", courierCompany);
                        returnDesignerOrdersJSONObject.put("tracking_number", trackingNumber);
                        // The index advances only after an entry is fully built, so the array
                        // stays contiguous even if one entry throws.
                        returnDesignerOrdersJSONArray.put(index, returnDesignerOrdersJSONObject);
                        index++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : return_designer_orders_attribute : json exception : " + e.toString());
                    }
                }
                try {
                    returnsJSONObject.put("return_designer_orders_attributes", returnDesignerOrdersJSONArray);
                    mReturnObject.put("return", returnsJSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : return : json exception : " + e.toString());
                }
                Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : return object : " + mReturnObject.toString());
                // Sent even if building the outer object threw, in which case mReturnObject has no
                // "return" key.
                updateReturnRequest();
            }
        } else {
            // Either field being blank after trimming lands here.
            Snackbar.make(getView(), "Please fill in all the details", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Explains that the entered details match the outbound shipment. The message is a padded
     * TextView set as the dialog view.
     */
    private void showNewAlertDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // AlertDialog closes itself when one of its buttons is clicked, so the empty listener is
        // enough.
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        TextView textView = new TextView(getActivity());
        textView.setText("Not this one, You have to enter the shipping details of product shipped by YOU.");
        textView.setTextSize(17);
        textView.setPadding(75,75,75,25);
        textView.setLineSpacing(0.5f,1.5f);

        alertDialogBuilder.setTitle("Invalid Shipping Details");
        alertDialogBuilder.setView(textView);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    private void showAlertDialog() {
        androidx.appcompat.app.AlertDialog.Builder tnCalertDialog = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertDialogView = layoutInflater.inflate(R.layout.dialog_tnc, null);
        tnCalertDialog.setView(alertDialogView);
        TextView textView = (TextView)alertDialogView.findViewById(R.id.titleTextView);
        textView.setText("Incorrect Shipping Details");
        TextView tnCTextView = (TextView) alertDialogView.findViewById(R.id.tnCTextView);
        tnCTextView.setText("No, not this one! Shipping details of product shipped by YOU to return.");
        final androidx.appcompat.app.AlertDialog alertDialog = tnCalertDialog.create();
        Button mLater = (Button) alertDialogView.findViewById(R.id.okButton);
         mLater.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 alertDialog.dismiss();
             }
         });
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    private void tagSaveButtonClickedEvent(int position, String courierCompany, String trackingNumber, String returnType) {
        Map<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            params.put("Order Returning Courier Company", courierCompany);
            params.put("Order Returning Tracking Number", trackingNumber);
            params.put("Order Returning Return Type", returnType);
            params.put("Order Returning Return Order Id", mOrderReturns.getReturns().get(position).getId());
            params.put("Order Returning Return Product Title", mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getLineItems().get(0).getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Order Returning Save Button Clicked", params);
    }

    /**
     * Builds a pre-filled support e-mail for the row and opens a mail app chooser. Any exception
     * is logged and the click then does nothing.
     */
    @Override
    public void onHelpButtonClicked(int position, String courierCompany, String trackingNumber, String returnType) {
        try {

            // Positions outside the list are ignored.
            if (position < mDesignerOrdersList.size()) {
                strMessage2 = "";
                strMessage3 = "";
                strMessage4 = "";
                String orderId = mDesignerOrdersList.get(position).getOrderId();
                // Falls back to "Not Available" so the mail still reads sensibly when the row has
                // no return id.
                String returnId = "Not Available";
                if (mDesignerOrdersList.get(position).getReturnId() != null) {
                    returnId = String.valueOf(mDesignerOrdersList.get(position).getReturnId());
                }
                // Throws when the row has no line items; the catch below logs it and no mail
                // opens.
                String productTitle = mDesignerOrdersList.get(position).getLineItems().get(0).getTitle();
                String strMessage1 = "Hi,\n\nMy order ID is " + orderId + " and return ID is " + returnId + "\n\nI had requested the return for the following product in the order: " + productTitle;

                String trackingCompany = "";
                if (mDesignerOrdersList.get(position).getReturnTrackingCompany() != null)
                    trackingCompany = mDesignerOrdersList.get(position).getReturnTrackingCompany();
                // Each optional paragraph is added only when its value is non-empty. For example,
                // with courier "ABC", no tracking number and a return type set, the body is the
                // intro, then the courier line, then the return-type line.
                if (!trackingCompany.equalsIgnoreCase("")) {
                    strMessage2 = "\n\nI have couriered the product with " + trackingCompany;
                }

                String tracking_number = "";
                if (mDesignerOrdersList.get(position).getReturnTrackingNumber() != null)
                    tracking_number = mDesignerOrdersList.get(position).getReturnTrackingNumber();
                if (!tracking_number.equalsIgnoreCase("")) {
                    strMessage3 = "\n\nAnd the tracking number is " + tracking_number;
                }

                String returnType2 = "";
                if (mDesignerOrdersList.get(position).getReturnReturnType() != null)
                    returnType2 = mDesignerOrdersList.get(position).getReturnReturnType();
                if (!returnType2.equalsIgnoreCase("")) {
                    strMessage4 = "\n\nI would like to have " + returnType2 + " for the product.";
                }

                String strMessage = strMessage1 + strMessage2 + strMessage3 + strMessage4;
                // ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:team@shop.example"));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Return request query");
                mailIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
                getActivity().startActivity(Intent.createChooser(mailIntent, "Select mail client"));
            }

        } catch (Exception e) {
            // The return id is added to the log when the row has one.
            if (mDesignerOrdersList.get(position).getReturnId() != null) {
                CrashReportManager.logException(TAG + " onHelpButtonClicked() : return id : " + mDesignerOrdersList.get(position).getReturnId() + "\n" + e.toString());
            } else {
                CrashReportManager.logException(TAG + " onHelpButtonClicked()\n" + e.toString());
            }
        }
    }

    /**
     * Opens ProductsListActivity with the row's line items.
     */
    @Override
    public void onProductsClicked(View v, int position) {
        Logger.d("debuglogging", TAG + " : onProductsClicked() : position : " + position);
        // Negative positions, an empty list and rows without line items return early. A position
        // past the end is not checked here.
        if (position < 0 || mDesignerOrdersList == null || mDesignerOrdersList.size() <= 0 || mDesignerOrdersList.get(position).getLineItems().size() <= 0) {
            return;
        }
        if (isAdded() && mDesignerOrdersList.get(position).getLineItems().size() > 0) {
            DesignerOrder designerOrder = mDesignerOrdersList.get(position);
            ArrayList<LineItem> pendingOrderProductsList = new ArrayList<>();
            // Copied into an ArrayList because putParcelableArrayList accepts only that type.
            pendingOrderProductsList.addAll(designerOrder.getLineItems());
            Logger.d("debuglogging", TAG + " : onProductsClicked() : products list size : " + pendingOrderProductsList.size());
            Bundle productsBundle = new Bundle();
            productsBundle.putString("Source", "Pending Return");
            productsBundle.putParcelableArrayList("Products List", pendingOrderProductsList);
            Intent openProductsListIntent = new Intent(getActivity(), ProductsListActivity.class);
            openProductsListIntent.putExtras(productsBundle);
            startActivity(openProductsListIntent);
        }
    }

    /**
     * Opens the bank form for the given return id and asks it to collect bank information.
     */
    @Override
    public void onAddBankDetailsButtonClicked(String returnId) {
        Logger.d("debuglogging", TAG + " : onAddBankDetailsButtonClicked() : return id : " + returnId);
        Bundle returnIdBundle = new Bundle();
        returnIdBundle.putString("Return Id", returnId);
        returnIdBundle.putBoolean("Require Bank Info", true);
        returnIdBundle.putString("Source", "helpCenter");
        Intent bankDetailsIntent = new Intent(getActivity(), BankFormActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing BankFormActivity on the back stack instead
        // of stacking another copy.
        bankDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        bankDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        bankDetailsIntent.putExtras(returnIdBundle);
        // The result returns to onActivityResult with this request code.
        startActivityForResult(bankDetailsIntent, BankFormActivity.BANK_DETAIL_UPDATE);
    }

    /**
     * Adapter retry for a failed later page: the loading indicator comes back and the same mPage
     * is requested again.
     */
    @Override
    public void onRetryButtonClicked() {
        if (mReturnsAdapter != null) {
            mReturnsAdapter.showProgress();
        }
        loadReturns();
    }

    private void tagHelpButtonClicked(int position, String courierCompany, String trackingNumber, String returnType) {
        Map<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Order Returning Return Order Id", mOrderReturns.getReturns().get(position).getId());
        params.put("Order Returning Return Product Title", mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getLineItems().get(0).getTitle());
        params.put("Order Returning Courier Company", courierCompany);
        params.put("Order Returning Tracking Number", trackingNumber);
        params.put("Order Returning Return Type", returnType);
        EventManager.tagEvent("Order Returning Help Button Clicked", params);
    }

    private void createReturnObject(int position, String courierCompany, String trackingNumber, String returnType) {
        try {

            mMainObject = new JSONObject();
            JSONObject rtn_obj = new JSONObject();
            JSONArray returnOderJSONArray = new JSONArray();

            mReturnId = String.valueOf(mOrderReturns.getReturns().get(position).getReturnId());
            String designerOrderId = "";
            try {
                designerOrderId = String.format(Locale.US, "%.0f", mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getReturnDesignerOrderId());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error creating Order ID\n" + e.toString()));
            }

            if (!designerOrderId.equalsIgnoreCase(""))
                rtn_obj.put("id", designerOrderId);
            if (!courierCompany.equalsIgnoreCase(""))
                rtn_obj.put("tracking_company", courierCompany);
            if (!trackingNumber.equalsIgnoreCase(""))
                rtn_obj.put("tracking_number", trackingNumber);
            if (!returnType.equalsIgnoreCase(""))
                rtn_obj.put("return_type", returnType);
            returnOderJSONArray.put(0, rtn_obj);

            JSONObject returnDesignerOrderAttributes = new JSONObject();
            returnDesignerOrderAttributes.put("return_designer_orders_attributes", returnOderJSONArray);
            mMainObject.put("return", returnDesignerOrderAttributes);
            Logger.d("RETURNOBJECT", mMainObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

    }

    /**
     * Sends mReturnObject as a PUT for mReturnId while a blocking progress dialog is shown. Both
     * callbacks dismiss the dialog before handing off.
     */
    private void updateReturnRequest() {
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait...", "Saving Details", true, false);
        showProgressDialog("Please wait... Saving Details");
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // NetworkUtil builds the full URL from the relative path; the return id becomes the last
        // path segment.
        final String url = NetworkUtil.getRequestUrl("user/returns/" + mReturnId);
        mUpdateStartTime = System.currentTimeMillis();
        Logger.d("debuglogging", TAG + " : updateReturnRequest() : request url : " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url, mReturnObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("debuglogging", TAG + " : updateReturnRequest() : onResponse() : response : " + response.toString());
                mUpdateEndTime = System.currentTimeMillis();
                hideProgressDialog();
                onRequestUpdateSuccess(url, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                mUpdateEndTime = System.currentTimeMillis();
                onRequestUpdateFailed(url, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    params.put("Token", getString(R.string.staging_token));
                } else {
                    params.put("Token", getString(R.string.token));
                }
                try {
                    JSONObject loginData = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                    JSONObject headers = loginData.getJSONObject("mHeaders");
                    params.put("access-token", headers.getJSONArray("access-token").get(0).toString());
                    params.put("client", headers.getJSONArray("client").get(0).toString());
                    params.put("token-type", headers.getJSONArray("token-type").get(0).toString());
                    params.put("uid", headers.getJSONArray("uid").get(0).toString());
                    params.put("app_source", NetworkUtil.getSource());
                    params.put("app_version", NetworkUtil.getAppVersion());
                    params.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    CrashReportManager.logException(TAG + " : updateReturnRequest() : getHeaders()\n" + e.toString());
                }
                Logger.d("debuglogging", TAG + " : updateReturnRequest() : request headers : " + params.keySet().toString());
                return params;
            }
        };
        // 15 second timeout and no retries, so the save is never sent twice by Volley.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * On success the user sees a toast, the event records status 200, and the list reloads from
     * page one so the saved details appear.
     */
    private void onRequestUpdateSuccess(String url, JSONObject response) {
        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onRequestUpdateSuccess() : response : " + response.toString());
            Toast.makeText(getActivity(), "Return request updated successfully", Toast.LENGTH_LONG).show();
            tagReturnUpdateSuccess(url, 200, response.toString());
            reloadReturns();
        }
    }

    private void tagReturnRequestUpdatedSuccessfully() {
        Map<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Order Returning Update Request Object", mMainObject.toString());
        EventManager.tagEvent("Order Returning Save Success", params);
    }

    /**
     * Maps the HTTP status to a snackbar message. The same message is sent as the "Response" of
     * the failure event.
     */
    private void onRequestUpdateFailed(String url, VolleyError error) {
        if (isAdded()) {
            int statusCode = 0;
            try {
                // There is no networkResponse when no HTTP reply arrived; the exception is logged
                // and statusCode stays 0.
                statusCode = error.networkResponse.statusCode;
            } catch (Exception e) {
                CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : Status code null from volley\n" + e.toString());
            }
            Logger.d("debuglogging", TAG + " : onRequestUpdateFailed() : status code : " + statusCode + ", error : " + error.toString());
            String message = "Some error occurred, please try again later";
            // Status 0, meaning no HTTP reply, is shown as a connection problem.
            if (statusCode == 0) {
                message = "No Internet Connection";
            } else if (statusCode == 401) {
                message = "Token Invalid";
            } else if (statusCode == 400) {
                message = "Order not Found";
            } else if (statusCode == 422) {
                // A 422 shows the server's "error" text from the UTF-8 body when it is non-blank;
                // otherwise the generic message stays.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseData = new String(error.networkResponse.data, "UTF-8");
                        com.synera.android.models.errors.Error errorResponse = new Gson().fromJson(responseData, com.synera.android.models.errors.Error.class);
                        if (errorResponse != null && errorResponse.getError() != null && !errorResponse.getError().trim().isEmpty()) {
                            message = errorResponse.getError();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : response code : 422\n" + e.toString());
                    }
                }
            } else if (statusCode == 500) {
                // 500 uses the internal-server-error resource; any other status falls back to the
                // check-connection text.
                message = getActivity().getResources().getString(R.string.internal_server_error) + ", please try again later";
            } else {
                message = getActivity().getResources().getString(R.string.check_connection);
            }
            Utils.showSnackBar(message, getActivity(), Snackbar.LENGTH_LONG);
            tagReturnUpdateFailure(url, statusCode, message);
        }
    }

    /**
     * Success and failure both post a "Save Return Tracking" event told apart by "Event State".
     * Duration is the update end time minus its start time.
     */
    private void tagReturnUpdateSuccess(String url, int statusCode, String jsonObject) {
        Map<String, String> params = new HashMap<>();
        params.put("Event State", "Success");
        params.put("Email Id", NewEventManager.getEmailId());
        params.put("Source", "Pending Return");
        params.put("Request URL", url);
        params.put("Response Code", String.valueOf(statusCode));
        params.put("Response", jsonObject);
        params.put("Return Id", mReturnId);
        params.put("Order ID", mOrderId);
        params.put("Courier Company", mCourierCompany);
        params.put("Tracking Number", mTrackingNumber);
        params.put("Number of milliseconds Taken", String.valueOf(mUpdateEndTime - mUpdateStartTime));
        NewEventManager.tagNewEvent("Save Return Tracking", params);
    }

    /**
     * "Response" here carries the message shown to the user, not the server body.
     */
    private void tagReturnUpdateFailure(String url, int statusCode, String jsonObject) {
        Map<String, String> params = new HashMap<>();
        params.put("Event State", "Failure");
        params.put("Email Id", NewEventManager.getEmailId());
        params.put("Source", "Pending Return");
        params.put("Request URL", url);
        params.put("Response Code", String.valueOf(statusCode));
        params.put("Response", jsonObject);
        params.put("Return Id", mReturnId);
        params.put("Order ID", mOrderId);
        params.put("Courier Company", mCourierCompany);
        params.put("Tracking Number", mTrackingNumber);
        params.put("Number of milliseconds Taken", String.valueOf(mUpdateEndTime - mUpdateStartTime));
        NewEventManager.tagNewEvent("Save Return Tracking", params);
    }

    private void tagReturnRequestUpdateFailure(VolleyError error) {
        Map<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            params.put("Response", Utils.trimVolleyErrorMessage(new String(error.networkResponse.data), "message"));
            params.put("Response Code", String.valueOf(error.networkResponse.statusCode));
        } catch (Exception e) {
            CrashReportManager.logException(0, TAG, "Return Request update failure Volley Response issue", e);
            Crashlytics.logException(new Throwable(TAG + " Return Request update failure Volley Response issue\n" + e.toString()));
        }
        params.put("Order Returning Update Request Object", mMainObject.toString());
        EventManager.tagEvent("Order Returning Save Failure", params);
    }

    /**
     * A successful bank form submit reloads the list from page one so the row reflects the new
     * bank details; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BankFormActivity.BANK_DETAIL_UPDATE && resultCode == BankFormActivity.BANK_DETAIL_UPDATE_SUCCESS) {
            reloadReturns();
        }
    }
}
