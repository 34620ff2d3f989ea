/*
 * Loads the signed-in user's pending product returns from the server page by page, shows them as
 * rows in a RecyclerView, and handles each row's actions: saving courier and tracking details,
 * emailing for help, opening the product list and opening the bank form. Becoming visible runs
 * reloadReturns or loadReturns, which queue a Volley GET with auth headers read from the saved
 * login response; onReturnsLoadSuccess parses the reply with Gson and appends rows to
 * mDesignerOrdersList, the same list the adapter displays. A scroll listener asks for the next
 * page while no request is in flight and pages remain. A save checks the input, builds a JSON body
 * in mReturnObject and sends it with updateReturnRequest as a PUT; on success the list reloads
 * from page 1. initViews must run in onViewCreated before any load, because the loading code reads
 * the views and the row list it creates.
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
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ProductsListActivity;
import com.synera.android.ui.adapters.PendingReturnsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the retry ripple button and for the adapter's row callbacks, so every
 * row action comes back here with an adapter position that indexes mDesignerOrdersList.
 */
public class PendingReturnsFragment extends Fragment implements RippleView.OnRippleCompleteListener
        , PendingReturnsAdapter.PendingReturnsClickListener {

    private static final String TAG = PendingReturnsFragment.class.getSimpleName();

    /**
     * Number of rows from the end at which the next page is fetched; with 20 rows loaded, a last
     * visible index of 14 gives 15 >= 20 - 5 and starts the load.
     */
    private static int mPaginationThreshold = 5;
    /**
     * Static and public so other screens can set it. When it is true, the next visible hint
     * restarts from page 1; it is cleared before the request is queued, so it forces only one
     * reload.
     */
    public static Boolean mShouldReloadPendingReturns = true;

    private RecyclerView mOrderReturnRecyclerView;
    PendingReturnsAdapter mPendingReturnsAdapter;
    private TextView mNoPendingReturnsTextView;
    private Context mContext;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private AnimationSet mAnimationSet;
    private ProgressDialog mProgressDialog;

    private JSONObject mReturnObject;
    JSONObject mMainObject;
    /**
     * Kept so that onResume can replay the last visibility hint and run the loading check again
     * once the views exist.
     */
    private boolean mIsVisibleToUser = false;
    /**
     * Starts true so the scroll listener cannot start a page load before the first request. It is
     * set true when each list request is queued and false in both Volley callbacks, which stops
     * page fetches from overlapping.
     */
    private boolean mLoading = true;
    private int visibleItemCount, totalItemCount, lastVisibleItemPosition;

    private Gson gson;

    /**
     * Next 1-based page to request. It goes up only after a page parses, so after a failure the
     * same page is asked for again by retry or by scrolling.
     */
    private int mPage = 1;

    /**
     * This field and the three below hold the values of the latest save, so the update success and
     * failure events can report them after the asynchronous PUT has returned.
     */
    private String mReturnId = "";
    private String mOrderId = "";
    private String mCourierCompany = "";
    private String mTrackingNumber = "";

    OrderReturns mOrderReturns;
    /**
     * Page count the server reported; it starts at 1 so that the first page is allowed.
     */
    private int mTotalPages = 1;

    private View mView;

    SharedPreferencesManager mSharedPreferencesManager;

    /**
     * Rows shown by the adapter. PendingReturnsAdapter gets this same list instance, so appending
     * here and then calling notify updates the screen, and reloadReturns clears it in place
     * instead of replacing it.
     */
    private List<DesignerOrder> mDesignerOrdersList;
    /**
     * Returns from the most recently parsed page only; setUserVisibleHint loads when this is null
     * or empty.
     */
    private List<Return> mReturnsList;

    /**
     * URL of the latest list request, kept for the list load success and failure events.
     */
    String strUrl;

    /**
     * Set when the list request is queued and again when it answers; the difference is sent as the
     * duration in the list events.
     */
    private long mStartTime;
    private long mEndTime;

    /**
     * Optional paragraphs of the help email, reset to empty at the start of each help click.
     */
    String strMessage2 = "", strMessage3 = "", strMessage4 = "";

    /**
     * Same timing as above, but for the save PUT request.
     */
    private long mUpdateStartTime;
    private long mUpdateEndTime;

    public PendingReturnsFragment() {
    }

    public static PendingReturnsFragment newInstance() {
        Bundle args = new Bundle();
        PendingReturnsFragment fragment = new PendingReturnsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Saved here because the progress dialog and the custom dialog are built from this
        // context, and both are used after onViewCreated.
        mContext = context;
        Logger.d("debuglogging", TAG + " : onAttach()");
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_returning, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        // Created here because loadReturns reads it to choose between the staging server and the
        // production server.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        mAnimationSet = new AnimationSet(false);
        initViews(view);
    }

    @Override
    public void onResume() {
        Logger.d("debuglogging", TAG + " : onResume()");
        super.onResume();
        // Replays the stored hint, so a page that became visible before resume runs its load check
        // now that the views are in place.
        setUserVisibleHint(mIsVisibleToUser);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger.d("debuglogging", TAG + " : setUserVisibleHint()");
        mIsVisibleToUser = isVisibleToUser;

        // The screen name is tagged on every visible hint, even when the fragment is not yet
        // added.
        if (isVisibleToUser) {
            OrdersActivity.setCurrentScreen("Pending Returns List Screen");
            OrdersActivity.tagOrderScreen();
        }

        // Loading needs the fragment attached, since the request headers and messages use
        // getActivity and string resources.
        if (mIsVisibleToUser && isAdded()) {
            try {
                if (mShouldReloadPendingReturns) {
                    mShouldReloadPendingReturns = false;
                    // Resets to page 1 and clears the existing rows before fetching again.
                    reloadReturns();
                } else {
                    // Without a forced reload, it fetches only when nothing has been parsed yet
                    // and the no-internet panel is hidden, so an offline state waits for the retry
                    // button instead of firing a request on every swipe.
                    if (mNoInternetLL.getVisibility() != View.VISIBLE
                            && (mReturnsList == null || mReturnsList.size() == 0)) {
                        loadReturns();
                    }
                }
            } catch (Exception e) {
                // Exceptions from view access or loading are logged and reported instead of
                // crashing the pager.
                Logger.d("debuglogging", TAG + " : setUserVisibleHint() : exception : " + e.toString());
                CrashReportManager.logException(TAG + "\n" + e.toString());
            }
        }
    }

    private void initViews(View view) {
        // Must exist before any load: reloadReturns clears it and onReturnsLoadSuccess appends to
        // it.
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
     * Blocks touches outside and back presses, so a save in flight cannot be dismissed.
     */
    private void showProgressDialog(String message) {
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        // Null-checked because this can be called before the dialog has been built.
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    private void initTextView(View view) {
        mNoPendingReturnsTextView = view.findViewById(R.id.noPendingReturns);
        mNoPendingReturnsTextView.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {

        mOrderReturnRecyclerView = view.findViewById(R.id.orderReturnRecyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mOrderReturnRecyclerView.setLayoutManager(linearLayoutManager);
        mOrderReturnRecyclerView.setVisibility(View.GONE);
        mOrderReturnRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();


                // Fetches only when no request is in flight and a page is left. mPage already
                // points past the last loaded page, so with 3 total pages, loading page 3 makes
                // mPage 4 and scrolling stops fetching.
                if (!mLoading && mPage <= mTotalPages) {

                    // Both halves test the same thing: whether the last visible row is within
                    // mPaginationThreshold of the end. With 12 rows and last visible index 6, 7 >=
                    // 12 - 5 is true and a load starts.
                    if ((lastVisibleItemPosition + 1) >= totalItemCount - mPaginationThreshold
                            || lastVisibleItemPosition + 1 >= (totalItemCount - mPaginationThreshold)) {
                        loadReturns();
                    }
                }
            }
        });
    }

    private void initConnectionContainer(View view) {
        initProgressWheel(view);
        initNoInternetView(view);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = view.findViewById(R.id.progressWheelLL);
        mProgressWheel = view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelLL.setVisibility(View.GONE);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = view.findViewById(R.id.connectionContainerOrderReturn);
        mNoInternetLL = view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);

        RippleView rippleView = view.findViewById(R.id.retry_button_ripple_container);
        // The retry action runs in onComplete, after the ripple animation ends rather than on the
        // raw click.
        rippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {

        int id = rippleView.getId();

        // Dispatches on the view id, so only the retry container starts a retry.
        if (id == R.id.retry_button_ripple_container) {
            onRetryButtonClicked();
        }
    }

    private void loadReturns() {

        // Each helper is recreated if missing, so loadReturns can run even when onViewCreated has
        // not built it.
        if (mAnimationSet == null) mAnimationSet = new AnimationSet(false);

        if (mSharedPreferencesManager == null)
            mSharedPreferencesManager = new SharedPreferencesManager(getActivity());

        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();

        // A staging test build uses the server address stored in preferences; otherwise it uses
        // the production base. The path and page are then added, so page 2 ends with
        // "user/returns/pending?page=2".
        strUrl = mSharedPreferencesManager.getStagingApkTest() ? mSharedPreferencesManager.getServerIp() : "https://api.shop.example/api/v1/";
        strUrl = strUrl + "user/returns/pending";
        strUrl = strUrl + "?page=" + mPage;

        Logger.d("debuglogging", TAG + " : loadReturns() : request url : " + strUrl);

        // Marked in flight before the request is queued, so scroll events that arrive in the
        // meantime start no duplicate load.
        mLoading = true;
        mStartTime = System.currentTimeMillis();

        StringRequest returnsRequest = new StringRequest(Request.Method.GET, strUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("debuglogging", TAG + " : loadReturns() : response : " + response);
                        mLoading = false;
                        mEndTime = System.currentTimeMillis();
                        // An empty body means there are no returns and shows the empty-state text
                        // without parsing; any other body goes to the Gson parse.
                        if (!response.equalsIgnoreCase("")) {
                            onReturnsLoadSuccess(response);
                        } else {
                            onEmptyResponse();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("debuglogging", TAG + " : loadReturns() : onErrorResponse : " + error.toString());
                mLoading = false;
                mEndTime = System.currentTimeMillis();
                onReturnsLoadFailure(error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Only logs the raw network response; decoding stays with StringRequest.
                Logger.d("debuglogging", TAG + " : loadReturns() : parseNetworkResponse : " + response.toString());
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));

                if (new SharedPreferencesManager(getActivity()).getStagingApkTest())
                    headers.put("Token", getString(R.string.staging_token));
                else
                    headers.put("Token", getString(R.string.token));

                if (new SharedPreferencesManager(getActivity()).getUsApkTest()) {
                    headers.put("COUNTRY", "IN");
                }

                try {
                    JSONObject jsonObjectHeaders = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    headers.put("access-token", jsonObjectHeaders.getJSONArray("access-token").get(0).toString());
                    headers.put("client", jsonObjectHeaders.getJSONArray("client").get(0).toString());
                    headers.put("token-type", jsonObjectHeaders.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", jsonObjectHeaders.getJSONArray("uid").get(0).toString());
                    headers.put("app_source", NetworkUtil.getSource());
                    headers.put("app_version", NetworkUtil.getAppVersion());
                    headers.put("Sub-App", EventManager.SUB_APP);
                    Logger.d("debuglogging", TAG + " : loadReturns() : getHeaders : request headers : " + headers.keySet().toString());
                } catch (Exception e) {
                    CrashReportManager.logException(0, TAG, "Headers issue", e);
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }

                Logger.d(TAG, "" + headers.keySet());
                return headers;
            }
        };

        // 15-second timeout with zero retries, so a slow request fails once instead of being sent
        // again; the backoff multiplier has no effect without retries.
        returnsRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));

        // Only the first page swaps the whole screen for the spinner; later pages keep the list on
        // screen while they load.
        if (mPage <= 1) {
            mAnimationSet.reset();

            if (mNoPendingReturnsTextView.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoPendingReturnsTextView));
            }

            if (mNoInternetLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            }

            if (mOrderReturnRecyclerView.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mOrderReturnRecyclerView));
            }

            // Fade-outs are added only for panels that are currently visible, and the spinner
            // fade-in is always added last.
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        }

        // Queued after the screen state is set; Volley delivers both callbacks on the main thread,
        // so they can touch views directly.
        queue.add(returnsRequest);
    }

    /**
     * mTotalPages is not reset here; the next response overwrites it.
     */
    private void reloadReturns() {
        mPage = 1;
        mDesignerOrdersList.clear();
        // Notified right after the clear so the adapter does not keep showing or binding rows that
        // have just been removed.
        if (mPendingReturnsAdapter != null) mPendingReturnsAdapter.notifyDataSetChanged();
        loadReturns();
    }

    private void onEmptyResponse() {
        Logger.d("debuglogging", TAG + " : onEmptyResponse() : response : empty");
        // Shows the no-returns text and hides the spinner at once by setting it GONE, whatever the
        // animation set does.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoPendingReturnsTextView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mProgressWheelLL.setVisibility(View.GONE);
    }

    private void onReturnsLoadSuccess(String response) {
        // The size before this page, used both to notify only the new range and to remove this
        // page's partial rows if parsing fails.
        int previousSize = mDesignerOrdersList.size();
        try {
            // The event is tagged before parsing, so a body that fails to parse is still reported
            // as loaded.
            tagReturnsLoadSuccessEvent(response);
            Logger.d("debuglogging", TAG + " : onReturnsLoadSuccess() : response : " + response);
            mOrderReturns = (new Gson()).fromJson(response, OrderReturns.class);
            // The reply's page count controls the scroll listener and the no-more-pages signal
            // below.
            mTotalPages = mOrderReturns.getTotalPages();

            mReturnsList = new ArrayList<>();
            // The new ArrayList is replaced at once by the parsed list; if the reply has no
            // returns array, the loop throws and the catch handles it as a failure.
            mReturnsList = mOrderReturns.getReturns();

            for (Return r : mReturnsList) {
                // A return without designer orders adds no row.
                if (r.getDesignerOrders() == null || r.getDesignerOrders().isEmpty()) {
                    continue;
                }

                String orderId = r.getId();

                // A domestic return adds one row per designer order, each tagged with the parent
                // return's id as its order id; a domestic return with 3 designer orders adds 3
                // rows.
                if (r.getDomestic() != null && r.getDomestic()) {
                    for (DesignerOrder order : r.getDesignerOrders()) {
                        order.setDomestic(true);
                        order.setOrderId(orderId);
                        mDesignerOrdersList.add(order);
                    }
                } else {
                    // International returns are shown as one row holding the ids of all its designer orders
                    DesignerOrder firstDesignerOrder = r.getDesignerOrders().get(0);

                    // Collects the return designer order id of every designer order into the first
                    // one, so one save on that row sends tracking for all of them. A return with 3
                    // designer orders gives one row with a 3-element id list, and that row's
                    // products are the first order's line items.
                    ArrayList<Double> ids = new ArrayList<>();
                    for (DesignerOrder designerOrder : r.getDesignerOrders()) {
                        ids.add(designerOrder.getReturnDesignerOrderId());
                    }

                    firstDesignerOrder.setReturnDesignerOrderIdsList(ids);
                    firstDesignerOrder.setDomestic(false);
                    firstDesignerOrder.setOrderId(orderId);

                    // Copied only when both are present, so the row carries both of the return's
                    // tracking values or neither.
                    if (r.getCourierCompany() != null && r.getTrackingNumber() != null) {
                        firstDesignerOrder.setCourierCompany(r.getCourierCompany());
                        firstDesignerOrder.setTrackingNumber(r.getTrackingNumber());
                    }

                    mDesignerOrdersList.add(firstDesignerOrder);
                }
            }

            if (mDesignerOrdersList.size() > 0) {
                // The test is on the whole list, so a later page that adds no rows still takes
                // this branch and notifies an empty range.
                if (mPage == 1) {
                    // The adapter gets the shared list itself, which is why later pages only need
                    // notifyItemRangeInserted.
                    mPendingReturnsAdapter = new PendingReturnsAdapter(mDesignerOrdersList, this);
                    mOrderReturnRecyclerView.setAdapter(mPendingReturnsAdapter);
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                    mProgressWheelLL.setVisibility(View.GONE);
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mOrderReturnRecyclerView));
                } else {
                    // Only the new rows are notified: with previousSize 10 and 16 rows now, the
                    // call inserts 6 rows starting at 10.
                    mPendingReturnsAdapter.notifyItemRangeInserted(previousSize, mDesignerOrdersList.size() - previousSize);
                }

                if (mPage >= mTotalPages) {
                    // Tells the adapter the last page has arrived; mPage is at or past mTotalPages
                    // here.
                    mPendingReturnsAdapter.onNoMorePages();
                }
            } else {
                // Reached only when no page has produced any row, so the empty state never
                // replaces rows already shown.
                onEmptyResponse();
            }
            // Advances even when the page added nothing, so the next scroll asks for the next page
            // instead of repeating this one.
            mPage++;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("debuglogging", TAG + " : onReturnsLoadSuccess() : exception : " + e.toString());
            Crashlytics.logException(new Throwable(TAG + " Returns Loading Error \n" + e.toString()));
            // Removes the rows this page appended before the error, so a retry of the same page
            // does not duplicate them.
            mDesignerOrdersList.subList(previousSize, mDesignerOrdersList.size()).clear();
            // A null error marks a parse failure; the failure handler and its event accept it and
            // leave out the response details.
            onReturnsLoadFailure(null);
        }
    }

    private void tagReturnsLoadSuccessEvent(String response) {
        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Response", response);
        params.put("Request URL", strUrl);
        // Uses the timestamps set around the list request.
        params.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Order Returning Returns Loaded", params);
    }

    private void onReturnsLoadFailure(VolleyError error) {
        // Skipped once the fragment is detached, because the callback can arrive after the user
        // has left the screen.
        if (isAdded()) {
            // A failure on the first page replaces the spinner with the no-internet panel and its
            // retry button; a later failure keeps the list and only hides the adapter's loading
            // indicator.
            if (mPage == 1) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
            } else {
                if (mPendingReturnsAdapter != null) {
                    mPendingReturnsAdapter.hideProgress();
                }
            }

            tagReturnsLoadingFailed(error);
        }
    }

    private void tagReturnsLoadingFailed(VolleyError error) {
        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        if (error != null) {
            try {
                if (error.networkResponse != null) {
                    // The error body is decoded with the platform's default charset, then passed
                    // to Utils to trim it to its "message" part.
                    String message = new String(error.networkResponse.data);
                    message = Utils.trimVolleyErrorMessage(message, "message");
                    params.put("Response", message);
                    params.put("Response Code", String.valueOf(error.networkResponse.statusCode));
                }
            } catch (Exception e) {
                CrashReportManager.logException(0, TAG, "Return orders mLoading failed event, issue in Volley Response", e);
                Crashlytics.logException(new Throwable(TAG + " issue in Volley response\n" + e.toString()));
            }
        }

        params.put("Request URL", strUrl);
        params.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Order Returning Returns Loading Failed", params);
    }

    @Override
    public void onSaveButtonClicked(int position, String courierCompany, String trackingNumber, String returnType, Boolean isDomestic, String returnId) {

        // The keyboard is hidden first, so the snackbars and dialog below are not covered by it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);

        // Blocks only when the row is explicitly marked not fillable (false); a null flag goes on
        // to the other checks.
        if (mDesignerOrdersList.get(position).getFillTrackingDetails() != null && !mDesignerOrdersList.get(position).getFillTrackingDetails()) {
            Snackbar.make(getView(), "You can fill details after approval", Snackbar.LENGTH_LONG).show();
            return;
        } else if (courierCompany.trim().equalsIgnoreCase("") || trackingNumber.trim().equalsIgnoreCase("")) {
            Snackbar.make(getView(), "Please fill in all the details", Snackbar.LENGTH_SHORT).show();
            return;
        } else if (mDesignerOrdersList.get(position).getTrackingNumber() != null
                && !mDesignerOrdersList.get(position).getTrackingNumber().trim().equals("")
                && mDesignerOrdersList.get(position).getTrackingNumber().trim().equalsIgnoreCase(trackingNumber)
                && mDesignerOrdersList.get(position).getCourierCompany() != null
                && !mDesignerOrdersList.get(position).getCourierCompany().trim().equals("")
                && mDesignerOrdersList.get(position).getCourierCompany().trim().equalsIgnoreCase(courierCompany)) {
            showNewAlertDialog();
            return;
        } else if (mDesignerOrdersList.get(position).getReturnTrackingCompany() != null
                && !mDesignerOrdersList.get(position).getReturnTrackingCompany().trim().equals("")
                && mDesignerOrdersList.get(position).getReturnTrackingCompany().trim().equals(courierCompany)
                && mDesignerOrdersList.get(position).getReturnTrackingNumber() != null &&
                !mDesignerOrdersList.get(position).getReturnTrackingNumber().trim().equals("")
                && mDesignerOrdersList.get(position).getReturnTrackingNumber().trim().equals(trackingNumber)) {
            Snackbar.make(getView(), "Please change the values", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Stored only after all checks pass, so the analytics fields describe a save that was
        // really sent.
        mCourierCompany = courierCompany;
        mTrackingNumber = trackingNumber;

        Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : position : " + position);

        mReturnId = String.valueOf(mDesignerOrdersList.get(position).getReturnId());

        // The previous order id is kept when this row has none.
        if (mDesignerOrdersList.get(position).getOrderId() != null) {
            mOrderId = String.valueOf(mDesignerOrdersList.get(position).getOrderId());
        }

        ArrayList<Double> returnIds = new ArrayList<>();

        DesignerOrder clickedItem = mDesignerOrdersList.get(position);

        // Domestic rows, and rows with no domestic flag, send their own single id; international
        // rows send the id list built in onReturnsLoadSuccess.
        if (clickedItem.getDomestic() == null || clickedItem.getDomestic()) {
            returnIds.add(clickedItem.getReturnDesignerOrderId());
        } else {
            returnIds = clickedItem.getReturnDesignerOrderIdsList();
        }

        // Body shape:
        // {"return":{"return_designer_orders_attributes":[{"id","tracking_company","tracking_number"},
        // ...]}}. An international row with ids 11 and 12 sends two entries with the same courier
        // and number.
        mReturnObject = new JSONObject();
        JSONObject mainObj = new JSONObject();
        JSONArray returnArray = new JSONArray();
        int counter = 0;

        for (double id : returnIds) {
            JSONObject singleObject = new JSONObject();

            try {
                singleObject.put("id", id);
                singleObject.put("tracking_company", courierCompany);
                singleObject.put("tracking_number", trackingNumber);

                // The counter goes up only after a successful put, so a failed entry leaves no gap
                // in the array.
                returnArray.put(counter, singleObject);
                counter++;
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : return_designer_orders_attribute : json exception : " + e.toString());
            }
        }

        try {
            mainObj.put("return_designer_orders_attributes", returnArray);
            mReturnObject.put("return", mainObj);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : return : json exception : " + e.toString());
        }

        Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : return object : " + mReturnObject.toString());
        // Sends mReturnObject to the return whose id was stored in mReturnId above.
        updateReturnRequest();
    }

    private void showNewAlertDialog() {
        // A one-button dialog; pressing OK only dismisses it, since AlertDialog closes itself
        // after a button click.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        TextView textView = new TextView(getActivity());
        textView.setText("Not this one, You have to enter the shipping details of product shipped by YOU.");
        textView.setTextSize(17);
        textView.setPadding(75, 75, 75, 25);
        textView.setLineSpacing(0.5f, 1.5f);
        builder.setTitle("Invalid Shipping Details");
        builder.setView(textView);
        builder.create().show();
    }

    private void showAlertDialog() {
        // A dialog built from the dialog_tnc layout with its own OK button, which dismisses it; it
        // can also be dismissed by back press or an outside touch.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_tnc, null);
        builder.setView(layout);

        TextView titleTextView = layout.findViewById(R.id.titleTextView);
        TextView descTextView = layout.findViewById(R.id.tnCTextView);

        titleTextView.setText("Incorrect Shipping Details");
        descTextView.setText("No, not this one! Shipping details of product shipped by YOU to return.");

        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();

        Button okButton = layout.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Uses position as an index into the last parsed page's returns and takes the title from the
     * first line item of the first designer order; if any lookup fails, those keys are left out
     * but the event is still sent.
     */
    private void tagSaveButtonClickedEvent(int position, String courierCompany, String trackingNumber, String returnType) {
        HashMap<String, String> params = new HashMap<>();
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

    @Override
    public void onHelpButtonClicked(int position, String courierCompany, String trackingNumber, String returnType) {
        try {
            // Out-of-range positions do nothing.
            if (position < mDesignerOrdersList.size()) {

                String orderId = mDesignerOrdersList.get(position).getOrderId();

                // A missing return id is written as "Not Available" so the email still reads as a
                // sentence.
                String returnId = "Not Available";
                if (mDesignerOrdersList.get(position).getReturnId() != null) {
                    returnId = String.valueOf(mDesignerOrdersList.get(position).getReturnId());
                }

                // Only the first line item's title is quoted; a row with no line items throws and
                // is reported by the catch below.
                String prodTitle = mDesignerOrdersList.get(position).getLineItems().get(0).getTitle();

                String strCourierCompany = "";
                if (mDesignerOrdersList.get(position).getReturnTrackingCompany() != null) {
                    strCourierCompany = String.valueOf(mDesignerOrdersList.get(position).getReturnTrackingCompany());
                }

                String strTrackingNumber = "";
                if (mDesignerOrdersList.get(position).getReturnTrackingNumber() != null) {
                    strTrackingNumber = String.valueOf(mDesignerOrdersList.get(position).getReturnTrackingNumber());
                }

                String strReturnType = "";
                if (mDesignerOrdersList.get(position).getReturnReturnType() != null) {
                    strReturnType = String.valueOf(mDesignerOrdersList.get(position).getReturnReturnType());
                }

                // With courier "X", number "123" and return type "refund", the body is the
                // greeting, the ids and product line, then three extra paragraphs; each empty
                // field drops its paragraph.
                String strMessage = "Hi,\n\n" + "My order ID is " + orderId + " and return ID is " + returnId
                        + "\n\n" + "I had requested the return for the following product in the order: " + prodTitle;

                strMessage2 = "";
                strMessage3 = "";
                strMessage4 = "";

                if (!strCourierCompany.equalsIgnoreCase("")) {
                    strMessage2 = "\n\n" + "I have couriered the product with " + strCourierCompany;
                }

                if (!strTrackingNumber.equalsIgnoreCase("")) {
                    strMessage3 = "\n\n" + "And the tracking number is " + strTrackingNumber;
                }

                if (!strReturnType.equalsIgnoreCase("")) {
                    strMessage4 = "\n\n" + "I would like to have " + strReturnType + " for the product.";
                }

                strMessage = strMessage + strMessage2 + strMessage3 + strMessage4;

                // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the
                // subject and body filled in.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:team@shop.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Return request query");
                emailIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
                getActivity().startActivity(Intent.createChooser(emailIntent, "Select mail client"));
            }
        } catch (Exception e) {
            // The row is looked up again only to add its return id to the crash report.
            if (mDesignerOrdersList.get(position).getReturnId() != null) {
                CrashReportManager.logException(TAG + " onHelpButtonClicked() : return id : " + mDesignerOrdersList.get(position).getReturnId() + "\n" + e.toString());
            } else {
                CrashReportManager.logException(TAG + " onHelpButtonClicked()\n" + e.toString());
            }
        }
    }

    @Override
    public void onProductsClicked(View view, int position) {
        Logger.d("debuglogging", TAG + " : onProductsClicked() : position : " + position);

        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }

        // Needs rows, an attached fragment and at least one line item for the clicked row.
        if (mDesignerOrdersList != null && mDesignerOrdersList.size() > 0
                && mDesignerOrdersList.get(position).getLineItems().size() > 0
                && isAdded() && mDesignerOrdersList.get(position).getLineItems().size() > 0) {

            DesignerOrder clickedOrder = mDesignerOrdersList.get(position);
            ArrayList<LineItem> receivedLineItems = new ArrayList<>();
            // Copied into an ArrayList because putParcelableArrayList takes only an ArrayList.
            receivedLineItems.addAll(clickedOrder.getLineItems());

            Logger.d("debuglogging", TAG + " : onProductsClicked() : products list size : " + receivedLineItems.size());

            Bundle bundle = new Bundle();
            bundle.putString("Source", "Pending Return");
            bundle.putParcelableArrayList("Products List", receivedLineItems);
            Intent intent = new Intent(getActivity(), ProductsListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onAddBankDetailsButtonClicked(String returnId) {
        Logger.d("debuglogging", TAG + " : onAddBankDetailsButtonClicked() : return id : " + returnId);
        Bundle bundle = new Bundle();
        bundle.putString("Return Id", returnId);
        bundle.putBoolean("Require Bank Info", true);
        bundle.putString("Source", "Pending Return");
        Intent intent = new Intent(getActivity(), BankFormActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing BankFormActivity in the task and removes
        // the activities above it, instead of stacking a second form.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same lookups as the save event but without a try, so a position with no matching return or
     * line item throws.
     */
    private void tagHelpButtonClicked(int position, String courierCompany, String trackingNumber, String returnType) {
        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        params.put("Order Returning Return Order Id", mOrderReturns.getReturns().get(position).getId());
        params.put("Order Returning Return Product Title", mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getLineItems().get(0).getTitle());

        params.put("Order Returning Courier Company", courierCompany);
        params.put("Order Returning Tracking Number", trackingNumber);
        params.put("Order Returning Return Type", returnType);

        EventManager.tagEvent("Order Returning Help Button Clicked", params);
    }

    /**
     * Builds mMainObject for one designer order of the return at this position: mReturnId comes
     * from that return, and the first designer order's id is formatted with "%.0f", so 1234.0
     * becomes "1234". Empty values are left out, and if formatting fails the id key is dropped.
     */
    private void createReturnObject(int position, String courierCompany, String trackingNumber, String returnType) {
        try {
            mMainObject = new JSONObject();
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            mReturnId = String.valueOf(mOrderReturns.getReturns().get(position).getReturnId());

            String id = "";
            try {
                id = String.format(Locale.US, "%.0f", mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getReturnDesignerOrderId());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error creating Order ID\n" + e.toString()));
            }

            if (!id.equalsIgnoreCase("")) {
                object.put("id", id);
            }

            if (!courierCompany.equalsIgnoreCase("")) {
                object.put("tracking_company", courierCompany);
            }

            if (!trackingNumber.equalsIgnoreCase("")) {
                object.put("tracking_number", trackingNumber);
            }

            if (!returnType.equalsIgnoreCase("")) {
                object.put("return_type", returnType);
            }
            jsonArray.put(0, object);

            JSONObject obj = new JSONObject();
            obj.put("return_designer_orders_attributes", jsonArray);

            mMainObject.put("return", obj);

            Logger.d("RETURNOBJECT", mMainObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    private void updateReturnRequest() {
        // The dialog created here is then given its message and made non-cancelable by
        // showProgressDialog.
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait...", "Saving Details", true, false);
        showProgressDialog("Please wait... Saving Details");
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        // mReturnId must already be set by onSaveButtonClicked, since it forms the last part of
        // the PUT path.
        final String url = NetworkUtil.getRequestUrl("user/returns/" + mReturnId);

        mUpdateStartTime = System.currentTimeMillis();
        JsonObjectRequest updateRequest = new JsonObjectRequest(Request.Method.PUT, url, mReturnObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("debuglogging", TAG + " : updateReturnRequest() : onResponse() : response : " + response.toString());
                mUpdateEndTime = System.currentTimeMillis();
                // The dialog is dismissed before the result is handled, so the toast or snackbar
                // appears over the list.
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));

                if (new SharedPreferencesManager(getActivity()).getStagingApkTest())
                    headers.put("Token", getString(R.string.staging_token));
                else
                    headers.put("Token", getString(R.string.token));

                try {
                    JSONObject jsonObjectHeaders = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    headers.put("access-token", jsonObjectHeaders.getJSONArray("access-token").get(0).toString());
                    headers.put("client", jsonObjectHeaders.getJSONArray("client").get(0).toString());
                    headers.put("token-type", jsonObjectHeaders.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", jsonObjectHeaders.getJSONArray("uid").get(0).toString());
                    headers.put("app_source", NetworkUtil.getSource());
                    headers.put("app_version", NetworkUtil.getAppVersion());
                    headers.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    CrashReportManager.logException(TAG + " : updateReturnRequest() : getHeaders()\n" + e.toString());
                }

                Logger.d("debuglogging", TAG + " : updateReturnRequest() : request headers : " + headers.keySet().toString());
                return headers;
            }
        };
        // No retries, so a PUT that times out is not sent a second time.
        updateRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        Logger.d("debuglogging", TAG + " : updateReturnRequest() : request url : " + url);
        Logger.d("debuglogging", TAG + " : updateReturnRequest() : request body : " + mReturnObject.toString());
        queue.add(updateRequest);
    }

    private void onRequestUpdateSuccess(String url, JSONObject response) {
        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onRequestUpdateSuccess() : response : " + response.toString());
            String message = "Return request updated successfully";
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            // Reports a fixed status of 200, since the listener receives only the JSON body.
            tagReturnUpdateSuccess(url, 200, response.toString());
            // Reloads from page 1 so the rows show the saved details and the latest state of the
            // returns.
            reloadReturns();
        }
    }

    private void tagReturnRequestUpdatedSuccessfully() {
        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Reports mMainObject, the body built by createReturnObject, not mReturnObject.
        params.put("Order Returning Update Request Object", mMainObject.toString());
        EventManager.tagEvent("Order Returning Save Success", params);
    }

    private void onRequestUpdateFailed(String url, VolleyError error) {
        if (isAdded()) {
            int statusCode = 0;
            try {
                // With no network response, the field access throws, the status stays 0 and the
                // message becomes "No Internet Connection".
                statusCode = error.networkResponse.statusCode;
            } catch (Exception e) {
                CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : Status code null from volley\n" + e.toString());
            }

            Logger.d("debuglogging", TAG + " : onRequestUpdateFailed() : status code : " + statusCode + ", error : " + error.toString());
            String message = "Some error occurred, please try again later";

            if (statusCode == 0) {
                message = "No Internet Connection";
            } else if (statusCode == 401) {
                message = "Token Invalid";
            } else if (statusCode == 400) {
                message = "Order not Found";
            } else if (statusCode == 422) {
                // For 422 the server's own error text is shown when the body parses to a non-blank
                // error; otherwise the generic message stays.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String json = new String(error.networkResponse.data, "UTF-8");
                        gson = new Gson();
                        com.synera.android.models.errors.Error error1 = gson.fromJson(json, com.synera.android.models.errors.Error.class);
                        if (error1 != null && error1.getError() != null && !error1.getError().trim().isEmpty()) {
                            message = error1.getError();
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : response code : 422\n" + e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : response code : 422\n" + e.toString());
                    }

                }
            } else if (statusCode == 500) {
                message = getActivity().getResources().getString(R.string.internal_server_error) + ", please try again later";
            } else {
                // Any other status, such as 403 or 503, shows the check-connection string.
                message = getActivity().getResources().getString(R.string.check_connection);
            }

            Utils.showSnackBar(message, getActivity(), Snackbar.LENGTH_LONG);
            // Reports the message shown to the user as the response, not the raw error body.
            tagReturnUpdateFailure(url, statusCode, message);
        }
    }

    /**
     * Same fields and event name as tagReturnUpdateFailure; only the "Event State" value differs.
     */
    private void tagReturnUpdateSuccess(String requestUrl, int statusCode, String response) {

        HashMap<String, String> params = new HashMap<>();
        params.put("Event State", "Success");
        params.put("Email Id", NewEventManager.getEmailId());
        params.put("Source", "Pending Return");
        params.put("Request URL", requestUrl);
        params.put("Response Code", String.valueOf(statusCode));
        params.put("Response", response);
        params.put("Return Id", mReturnId);
        params.put("Order ID", mOrderId);
        params.put("Courier Company", mCourierCompany);
        params.put("Tracking Number", mTrackingNumber);
        params.put("Number of milliseconds Taken", String.valueOf((mUpdateEndTime - mUpdateStartTime)));

        NewEventManager.tagNewEvent("Save Return Tracking", params);
    }

    private void tagReturnUpdateFailure(String requestUrl, int statusCode, String response) {

        HashMap<String, String> params = new HashMap<>();
        params.put("Event State", "Failure");
        params.put("Email Id", NewEventManager.getEmailId());
        params.put("Source", "Pending Return");
        params.put("Request URL", requestUrl);
        params.put("Response Code", String.valueOf(statusCode));
        params.put("Response", response);
        params.put("Return Id", mReturnId);
        params.put("Order ID", mOrderId);
        params.put("Courier Company", mCourierCompany);
        params.put("Tracking Number", mTrackingNumber);
        params.put("Number of milliseconds Taken", String.valueOf((mUpdateEndTime - mUpdateStartTime)));

        NewEventManager.tagNewEvent("Save Return Tracking", params);
    }

    private void tagReturnRequestUpdateFailure(VolleyError error) {
        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        // The response fields sit inside the try, so an error without a network response still
        // sends the event with the request object.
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

    @Override
    public void onRetryButtonClicked() {
        // Shows the adapter's loading indicator when rows exist, then asks for the current mPage
        // again instead of resetting, so a failed later page is retried where it stopped; on page
        // 1 loadReturns swaps the panels back to the spinner.
        if (mPendingReturnsAdapter != null) mPendingReturnsAdapter.showProgress();
        loadReturns();
    }
}
