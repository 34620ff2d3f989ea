/*
 * Shows the user's confirmed orders as a paged list, fetching one page at a time in the background
 * and appending later pages as the user scrolls to the bottom. The first fetch starts the first
 * time the fragment becomes visible; loadOrders builds an authenticated GET for the current
 * pageCounter and hands it to OrderTrackingAsync, which reports back through onOrdersLoaded or
 * onOrderLoadingFailed. A successful first page creates the adapter and sets mTotalPages, and
 * later pages are appended to the same Orders list the adapter holds. pageCounter, mTotalPages and
 * mOrders are shared between the scroll listener, the callbacks and the click handler. Failures on
 * the first page swap the list for a no-internet or empty-list view, while failures on later pages
 * only stop the footer progress.
 */
package com.synera.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.OrderTrackingAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.Orders;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.adapters.ConfirmedOrdersAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ConfirmedOrdersFragment is a subClass of Fragment that provides UI display
 * list of confirmed orders
 */
public class ConfirmedOrdersFragment extends Fragment implements
        OrderTrackingAsync.OrdersLoader, ConfirmedOrdersAdapter.OrdersClickListener,
        RippleView.OnRippleCompleteListener {

    /**
     * Set in onAttach and used to read the device id when building request headers.
     */
    Context mContext;
    private RecyclerView mRecyclerView;
    ConfirmedOrdersAdapter mConfirmedOrdersAdapter;
    Orders mOrders;
    private MaterialProgressBar mProgressWheel;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Guards the first fetch so it runs only once, the first time the fragment becomes visible;
     * later visibility changes only tag the screen.
     */
    private boolean shouldLoad = true;
    /**
     * Scratch values written by the scroll listener on each scroll event to detect that the last
     * row is on screen.
     */
    int totalItemCount;
    int lastVisibleItem;
    boolean loading = true;
    private String TAG = ConfirmedOrdersFragment.class.getSimpleName();
    AnimationSet mAnimationSet;
    OrderTrackingAsync mOrderTrackingAsync = null;
    private TextView mNoConfirmedOrdersTextView;
    /**
     * Number of the next page to request; it starts at 1 and grows only after a successful load,
     * so a retry re-requests the same page.
     */
    int pageCounter = 1;
    /**
     * Taken from the first page's response and stays 0 until that page arrives.
     */
    int mTotalPages;
    /**
     * Start and end times of the latest request, whose difference is reported in the success and
     * failure analytics events.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * The most recently requested address, kept so the analytics events can report it.
     */
    String url;
    SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Holds the last appended page only long enough to copy its orders into mOrders.
     */
    Orders newPageOrders;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False means each added animation keeps its own interpolator; the set is reset and
        // refilled before every visibility change.
        mAnimationSet = new AnimationSet(false);
        Logger.d("returnspanel", "ConfirmedOrdersFragment : onCreate");

    }

    /**
     * Static Factory Method
     * This methods instantiates a new instance of this fragment
     *
     * @return object of the ConfirmedOrdersFragment
     */
    public static ConfirmedOrdersFragment newInstance() {
        // No arguments are passed, so the bundle is always empty.
        Bundle args = new Bundle();
        ConfirmedOrdersFragment fragment = new ConfirmedOrdersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use because loadOrders needs a Context after the view exists.
        mContext = context;
        Logger.d("returnspanel", "ConfirmedOrdersFragment : onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("returnspanel", "ConfirmedOrdersFragment : onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_order_tracking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d("returnspanel", "ConfirmedOrdersFragment : onViewCreated");
        // Views must be bound here before any load can finish, since the callbacks touch the
        // recycler view, progress wheel and text views.
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("returnspanel", "ConfirmedOrdersFragment : setUserVisibleHint");
        // Analytics screen tagging happens on every show, independent of whether a load is
        // started.
        if (isVisibleToUser) {
            OrdersActivity.setCurrentScreen("Confirmed Orders List Screen");
            OrdersActivity.tagOrderScreen();
        }
        // Clearing shouldLoad before calling loadOrders stops a second visibility callback from
        // queueing another first-page fetch.
        if (isVisibleToUser && shouldLoad) {
            shouldLoad = false;
            loadOrders();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("returnspanel", "ConfirmedOrdersFragment : onResume");
    }

    /**
     * This method is used to initialize the UI elements
     *
     * @param rootView the View object is passed to access the root view
     */
    private void initViews(View rootView) {
        // The recycler view is set up first and left hidden until the first page has loaded.
        initRecyclerView(rootView);
        initProgressWheel(rootView);
        initNoInternetView(rootView);
        initTextView(rootView);
    }

    /**
     * This method is used to initialize the textview
     *
     * @param rootView the View object is passed to access the root view
     */
    private void initTextView(View rootView) {
        // The layout's empty-state text view is reused and relabelled; it stays hidden until a
        // first-page 204 response.
        mNoConfirmedOrdersTextView = (TextView) rootView.findViewById(R.id.noPendingPaymentTextView);
        mNoConfirmedOrdersTextView.setText("No confirmed orders");
        mNoConfirmedOrdersTextView.setVisibility(View.GONE);
    }

    /**
     * This method is used to init the no internet connection view
     *
     * @param rootView the View object is passed to access the root view
     */
    private void initNoInternetView(View rootView) {
        // This container wraps both the no-internet view and the progress wheel, and fades out
        // once the first page has loaded.
        mConnectionContainer = (RelativeLayout) rootView.findViewById(R.id.connectionContainerOrders);

        mNoInternetLL = (LinearLayout) rootView.findViewById(R.id.noInternetLL);
        // The retry ripple registered just below calls back into onComplete, which routes to
        // onRetryButtonClicked.
        mNoInternetLL.setVisibility(View.GONE);

        ((RippleView) rootView.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
    }

    /**
     * This method is used to initialize the progressWheel
     *
     * @param rootView the View object is passed to access the root view
     */
    private void initProgressWheel(View rootView) {
        mProgressWheelLL = (LinearLayout) rootView.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) rootView.findViewById(R.id.progressWheel);
        // The wheel's container starts visible, so progress shows while the first page loads.
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    /**
     * This method is used to initialize recycler view
     *
     * @param rootView the View object is passed to access the root view
     */
    private void initRecyclerView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_orders);
        // The layout manager is kept in a field because the scroll listener asks it for the last
        // visible position.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Paging is driven by scrolling: whenever the last row is on screen, the next page is
        // requested or the adapter is told there are no more.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mConfirmedOrdersAdapter.getItemCount();
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();


                //At the end of recyclerView: load the next page
                if (lastVisibleItem == totalItemCount - 1) {
                    // This event fires many times while the last row stays visible; duplicate
                    // requests are dropped by the running-task check in loadOrders.
                    loading = false;

                    // Example with mTotalPages 3: after page 1 pageCounter is 2 and a fetch
                    // starts; after page 3 pageCounter is 4, so the else branch marks the last
                    // page.
                    if (pageCounter <= mTotalPages) {
                        Logger.d(TAG, "pagecounter<=totalItemCount: " + (pageCounter) + " " + totalItemCount);
                        onRetryButtonClickedBottom();
                    } else {
                        Logger.d(TAG, "Last page done");
                        // Reached on every scroll to the end once all pages are in, so lastPage is
                        // called repeatedly.
                        mConfirmedOrdersAdapter.lastPage();
                    }
                }
            }
        });
        //product recyclerView hidden Initially
        mRecyclerView.setVisibility(View.GONE);

    }

    /**
     * This method is called when no internet connection is available.
     * It reset the Animation object and runs animation on UI elements
     */
    private void onNoInternet() {
        // Clears queued animations so the no-internet view fades in and the progress wheel fades
        // out without earlier fades mixed in.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * This method is called when user press the retry button on UI.
     * It hides the no internet view, shows the progress wheel and reloads the orders
     */
    private void onRetryButtonClicked() {
        // The current pageCounter is reused because it only advances on success, so the failed
        // page is asked for again.
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        loadOrders();
    }

    /**
     * Starts an AsyncTask to load the orders.
     */
    @Override
    public void loadOrders() {
        // Only one request runs at a time; a call while a task is RUNNING is ignored rather than
        // queued.
        if (mOrderTrackingAsync == null || mOrderTrackingAsync.getStatus() != AsyncTask.Status.RUNNING) {

            // Timed from here to the callback so analytics can report how long the page took.
            mStartTime = System.currentTimeMillis();

            mOrderTrackingAsync = new OrderTrackingAsync(this);

            // The page number is appended as a query parameter, so the request always follows
            // pageCounter.
            url = "https://api.store.example/api/v1/user/orders/confirmed?page=" + pageCounter;
            //Adding Headers For Request
            HashMap<String, String> headers = new HashMap<>();
            // Device and app token headers are added before the login headers so they are sent
            // even if the stored login data cannot be parsed.
            headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            headers.put("Token", getString(R.string.token));

            mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
            Logger.d(TAG, "login data loaded");

            try {
                // The saved login response is parsed as JSON; each auth header is stored as an
                // array and only its first element is sent.
                JSONObject mHeaders = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                headers.put("access-token", mHeaders.getJSONArray("access-token").get(0).toString());
                headers.put("client", mHeaders.getJSONArray("client").get(0).toString());
                headers.put("token-type", mHeaders.getJSONArray("token-type").get(0).toString());
                headers.put("uid", mHeaders.getJSONArray("uid").get(0).toString());
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);
            } catch (Exception e) {
                // A parse failure is logged and the request still goes out with whatever headers
                // were added before the exception.
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }

            Logger.d("debuglogging", TAG + " : loadOrders() : request url : " + url);
            Logger.d("debuglogging", TAG + " : loadOrders() : request headers : " + headers.keySet().toString());

            // GET is built from the url and headers collected above.
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();

            // Results come back through onOrdersLoaded or onOrderLoadingFailed, both implemented
            // below.
            mOrderTrackingAsync.executeTask(request);
        }
    }

    /**
     * This method is used to Tag an analytics Event
     *
     */
    private void tagOrdersLoadSuccessEvent() {
        Map<String, String> eventProperties = new HashMap<>();
        double millisecondsTaken = mEndTime - mStartTime;
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Request URL", url);
        eventProperties.put("Page Number", String.valueOf(pageCounter));
        eventProperties.put("Number Of milliseconds Taken", String.valueOf(millisecondsTaken));
        EventManager.tagEvent("Confirmed Orders Load Success", eventProperties);
    }

    /**
     * This method is called when the order request has returned.
     * The response is passed as a parameter.
     *
     * @param response The response of the orders request
     */
    @Override
    public void onOrdersLoaded(Response response) {
        String responseString;
        responseString = response.getBody();

        // Resetting here ensures only the fades added by this response are queued.
        mAnimationSet.reset();


        try {
            Logger.d("debuglogging", TAG + " : onOrdersLoaded() : response code : " + response.getResponseCode());

            Gson gson = new Gson();
            // Only 200 is treated as success; every other code, including 204, goes to
            // onOrderLoadingFailed.
            if (response.getResponseCode() == 200) {
                mEndTime = System.currentTimeMillis();
                // Page 1 replaces the whole list with a new adapter, while later pages append to
                // the existing list.
                if (pageCounter == 1) {
                    mOrders = gson.fromJson(responseString, Orders.class);

                    mConfirmedOrdersAdapter = new ConfirmedOrdersAdapter(mOrders, this);
                    // Passing false to swapAdapter keeps existing views for reuse instead of
                    // removing and recycling them.
                    mRecyclerView.swapAdapter(mConfirmedOrdersAdapter, false);
                    mConfirmedOrdersAdapter.notifyDataSetChanged();

                    // Total pages come only from the first page, so later responses cannot change
                    // the paging limit.
                    mTotalPages = mOrders.getTotalPages();

        /*Load first page*/
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer)); // hide NoInternetLL and progressWhellLL
                } else {
                    newPageOrders = gson.fromJson(responseString, Orders.class);
                    // The insert start is the old size, e.g. 10 existing orders plus 10 new ones
                    // notify positions 10 through 19; it must be read before addAll.
                    int insertStart = mOrders.getOrders().size();
                    mOrders.getOrders().addAll(newPageOrders.getOrders());
                    mConfirmedOrdersAdapter.notifyItemRangeInserted(insertStart, newPageOrders.getOrders().size());
                }
        // The list is faded in only if it is not already showing, which after the first page means
        // it was hidden.
        if (!mRecyclerView.isShown())
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));

        /*Last Page reached*/
        if(pageCounter == mTotalPages){
            // Checked before the counter grows, so the page just loaded is compared with the
            // total.
            mConfirmedOrdersAdapter.lastPage();
        }

        /*Increase Page Counter*/
                setNextPage();
                // Advanced only on success, so a failed page is requested again by the next scroll
                // or retry.
                Logger.d(TAG, "Page Counter: " + pageCounter);
                tagOrdersLoadSuccessEvent();
            } else {
                // Non-200 responses reuse the same failure handling as network errors.
                onOrderLoadingFailed(response);
            }
        } catch (Exception e) {
            // Any exception, for example a 200 body that Gson cannot parse, is logged with the
            // body and then handled as a failure using the same response.
            Crashlytics.logException(new Throwable(TAG + " Order Loading Failed " + response.getBody() + "\n" + e.toString()));
            onOrderLoadingFailed(response);
        }

    }

    private void setNextPage() {
        // The only place the page number moves forward.
        pageCounter++;
    }

    /**
     * This method is used to Tag an analytics Event
     */
    private void tagOrderLoadFailedEvent() {
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Order Loading Failed", eventProperties);
    }

    /**
     * Results that the order data failed to be loaded. The failed
     * response is passed as a parameter.
     *
     * @param response The data of response
     */
    @Override
    public void onOrderLoadingFailed(Response response) {
        // The end time is set here as well so the failure event can report the request duration.
        int responseCode = response.getResponseCode(); // Response.getResponseCode() gives the HttpStatus code of response
        mEndTime = System.currentTimeMillis();


        // On page 1 nothing is on screen yet, so failures swap in a full-screen state; on later
        // pages the loaded rows stay and only the footer changes.
        if (pageCounter == 1) {
            // A code of 0, a 500 and any other code all show the same no-internet view with its
            // retry button; 500 also shows a toast.
            if (responseCode == 0) {
                onNoInternet();
            } else if (responseCode == 204) { // When the response doesn't have any body
                // A first-page 204 shows the empty-list text in place of the no-internet view.
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoConfirmedOrdersTextView));
                mProgressWheelLL.setVisibility(View.GONE);
            } else if (responseCode == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else {
                onNoInternet();
            }
        } else {
            // On later pages 0 and 500 only hide the footer progress, while 204 and other codes
            // also show a toast.
            if (responseCode == 0) {
                onNoInternetBottom();
            } else if (responseCode == 204) {
                couldNotLoadProductListingBottom();
            } else if (responseCode == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternetBottom();
            } else {
                couldNotLoadProductListingBottom();
            }
        }


        // A 204 is not reported as a failure event because on page 1 it means the list is empty.
        if(responseCode!=204)
       tagConfirmedOrderLoadFailed(response);

    }

    /**
     * This method is used to Tag an analytics Event
     *
     */
    private void tagConfirmedOrderLoadFailed(Response response) {
        Map<String, String> eventProperties = new HashMap<>();
        // Uses the start time from the last loadOrders call and the end time set in
        // onOrderLoadingFailed.
        double millisecondsTaken = mEndTime - mStartTime;
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Response Code", "" + response.getResponseCode());
        eventProperties.put("Response", response.getBody());
        eventProperties.put("Request URL", url);
        eventProperties.put("Page Number", String.valueOf(pageCounter));
        eventProperties.put("Number Of milliseconds Taken", String.valueOf(millisecondsTaken));
        EventManager.tagEvent("Confirmed Orders Load Failed", eventProperties);
    }

    public void onNoInternetBottom() {

        // Only hides the footer progress; the next scroll to the end triggers another attempt.
        mConfirmedOrdersAdapter.hideProgress();

    }

    public void couldNotLoadProductListingBottom() {
        // Hides the footer progress and tells the user the page did not load; pageCounter is
        // unchanged so the same page is asked for next.
        mConfirmedOrdersAdapter.hideProgress();
        Toast.makeText(getActivity(), "Problem loading Orders", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mOrderTrackingAsync != null) {
            // Cancelling with true interrupts a task still running so its result does not arrive
            // after the fragment is gone.
            mOrderTrackingAsync.cancel(true);
        }
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager = null;
        }
    }

    /**
     * This method is used to Tag an analytics Event
     *
     * @param orderID the id of the order tapped by user
     */
    private void tagOrdersClickEvent(int orderID) {
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Order ID", String.valueOf(orderID));
        EventManager.tagEvent("Order Clicked", eventProperties);
    }

    /**
     * "onOrdersClicked" is used to start the "OrderInformation" Activity
     *
     * @param position the position of order list item tapped by user
     */
    @Override
    public void onOrdersClicked(View view, int position) {
        try {
            Bundle bundle = new Bundle();
            // The position indexes mOrders directly, which works because the adapter was built on
            // the same list that later pages are appended to.
            int orderId = mOrders.getOrders().get(position).getId();
            String orderNumber = mOrders.getOrders().get(position).getNumber();

            bundle.putString("orderId", String.valueOf(orderId));
            bundle.putString("Source", "Confirmed Order");
            bundle.putString("orderNumber", orderNumber);

            tagOrdersClickEvent(orderId);

            // The order id, number and source label go as string extras to the order details
            // screen.
            Intent intent = new Intent(getActivity(), OrderInformationActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error Opening Order Information Activity " + e.toString()));
        }
    }

    @Override
    public void onRetryButtonClickedBottom() {
        try {
            // The footer progress is shown first; if loadOrders is skipped because a task is
            // running, the footer stays until that task answers.
            mConfirmedOrdersAdapter.showProgress();
            loadOrders();
        } catch (Exception e) {
            CrashReportManager.logException(Integer.valueOf(1), TAG, "onRetryButtonBottom pageCoutner " + pageCounter, e);
            Crashlytics.logException(new Throwable(TAG + " Page Counter " + pageCounter + "\n" + e.toString()));
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry button's ripple is handled; any other ripple id is ignored.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;
        }
    }


}
