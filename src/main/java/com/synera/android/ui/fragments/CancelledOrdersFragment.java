/*
 * Shows the user's cancelled orders as a paged list that loads more as the user scrolls, and opens
 * an order's details when one is tapped. The first load starts when the fragment first becomes
 * visible. Each later page is requested when the last row scrolls into view. Results come back
 * through the OrdersLoader callbacks: successes either build the adapter (page one) or append to
 * it, and failures pick an empty, offline or toast state depending on the page and response code.
 * The page counter, total pages and request timestamps are shared by the loading, tagging and
 * scrolling code, so their update order matters.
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
import com.synera.android.ui.adapters.CancelledOrdersAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;

import org.json.JSONObject;

public class CancelledOrdersFragment extends Fragment implements OrderTrackingAsync.OrdersLoader, CancelledOrdersAdapter.OrdersClickListener, RippleView.OnRippleCompleteListener {
    String TAG = OrdersFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private LinearLayout mProgressWheelLL, mNoInternetLL;
    private MaterialProgressBar mProgressWheel;
    CancelledOrdersAdapter mCancelledOrdersAdapter;
    Orders mOrders, newPageOrders;
    private RelativeLayout mConnectionContainer;
    /**
     * Guards the first load so that it happens once, the first time the fragment becomes visible,
     * and not on every tab switch.
     */
    private Boolean shouldLoad = true;
    boolean loading = true;
    int lastVisibleItem, totalItemCount;
    OrderTrackingAsync mOrderTrackingAsync = null;
    /**
     * One-based number of the next page to request. It is advanced only after a successful page,
     * so a failed page is asked for again on retry.
     */
    int pageCounter = 1;
    String url;
    /**
     * Taken from the first page's response, and read by the scroll listener to decide between
     * fetching more and marking the last page.
     */
    int mTotalPages;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Stamped when a request starts and when its response arrives, and reported in milliseconds by
     * the success and failure events.
     */
    private long mStartTime, mEndTime;
    SharedPreferencesManager mSharedPreferencesManager;
    AnimationSet mAnimationSet;
    private TextView mNoCancelledOrdersTextView;
    Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
    }

    /**
     * Arguments are set to an empty bundle; the fragment takes no parameters.
     */
    public static CancelledOrdersFragment newInstance() {
        Bundle bundle = new Bundle();

        CancelledOrdersFragment mFragment = new CancelledOrdersFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the Device-ID header when a request is made.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_tracking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            OrdersActivity.setCurrentScreen("Cancelled Orders List Screen");
            OrdersActivity.tagOrderScreen();
        }
        // Visibility alone re-tags the current screen each time. Only the first visible call with
        // shouldLoad still true triggers loading, and the flag is cleared before the call.
        if (isVisibleToUser && shouldLoad) {
            shouldLoad = false;
            loadOrders();
        }
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
        initTextView(view);
    }

    private void initTextView(View view) {
        // Reuses the view with this id as the empty-state label, overwriting its text. It stays
        // hidden until a first page answers 204.
        mNoCancelledOrdersTextView = (TextView) view.findViewById(R.id.noPendingPaymentTextView);

        mNoCancelledOrdersTextView.setText("No cancelled orders");
        mNoCancelledOrdersTextView.setVisibility(View.GONE);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainerOrders);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);

        // Hidden until a first-page failure fades it in; the retry ripple below is handled in
        // onComplete.
        mNoInternetLL.setVisibility(View.GONE);

        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);

        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_orders);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the last item becomes visible
                totalItemCount = mCancelledOrdersAdapter.getItemCount();
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem == totalItemCount - 1) {
                    loading = false;
                    if (pageCounter <= mTotalPages) {
                        Logger.d(TAG, "pagecounter<=totalItemCount: " + pageCounter + " " + totalItemCount);
                        onRetryButtonClickedBottom();
                    } else {
                        Logger.d(TAG, "Last page done");
                        mCancelledOrdersAdapter.lastPage();
                    }
                }
            }
        });

        mRecyclerView.setVisibility(View.GONE);
    }

    private void onNoInternet() {
        // Clears earlier animations in the shared set before queuing a fade-in of the offline view
        // and a fade-out of the spinner; the list is hidden directly.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));

        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Used only for the full-screen retry button, which appears after a first-page failure. It
     * swaps the offline view back to the spinner, and pageCounter is unchanged, so the same page
     * is requested again.
     */
    private void onRetryButtonClicked() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        loadOrders();
    }


    @Override
    public void loadOrders() {
        // Starts a new task only when none exists or the previous one has stopped running. This
        // keeps a page from being requested twice while an earlier request is in flight.
        if (mOrderTrackingAsync == null || mOrderTrackingAsync.getStatus() != AsyncTask.Status.RUNNING) {
            mStartTime = System.currentTimeMillis();
            mOrderTrackingAsync = new OrderTrackingAsync(this);
            // The page number in the query comes from pageCounter at request time, and url is kept
            // so the event tags report the page that was asked for.
            url = "https://api.store.example/api/v1/user/orders/canceled?page=" + pageCounter;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            headers.put("Token", getString(R.string.token));

            mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
            Logger.d(TAG, "login data loaded");

            // The stored login response is JSON whose mHeaders object maps each name to an array,
            // and only the first element of each is sent. If parsing fails at any point, the
            // request still goes out with the headers added before the failure, and the later
            // app_source, app_version and Sub-App headers are left out.
            try {
                JSONObject loginResponse = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                JSONObject loginMHeader = loginResponse.getJSONObject("mHeaders");
                headers.put("access-token", loginMHeader.getJSONArray("access-token").get(0).toString());
                headers.put("client", loginMHeader.getJSONArray("client").get(0).toString());
                headers.put("token-type", loginMHeader.getJSONArray("token-type").get(0).toString());
                headers.put("uid", loginMHeader.getJSONArray("uid").get(0).toString());
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(headers)
                    .build();
            mOrderTrackingAsync.executeTask(request);
        }
    }

    private void tagOrdersLoadSuccessEvent() {
        HashMap<String, String> mProps = new HashMap<>();
        double time = mEndTime - mStartTime;
        mProps.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        mProps.put("Request URL", url);
        mProps.put("Page Number", String.valueOf(pageCounter));
        mProps.put("Number Of milliseconds Taken", String.valueOf(time));
        EventManager.tagEvent("Cancelled Orders Load Success", mProps);
    }

    @Override
    public void onOrdersLoaded(Response response) {
        String json = response.getBody();
        mAnimationSet.reset();

        try {
            Gson gson = new Gson();

            int code = 0;
            code = response.getResponseCode();
            // Only 200 is treated as success. Every other code, and any exception thrown while
            // parsing or updating the list, goes to onOrderLoadingFailed with the same response.
            if (code == 200) {
                mEndTime = System.currentTimeMillis();

                // The first page creates the adapter and sets the total page count. Later pages
                // append to mOrders's list and notify only the inserted range. Example: with 20
                // rows shown and a page of 10, start is 20 and rows 20 to 29 are inserted.
                if (pageCounter == 1) {
                    mOrders = gson.fromJson(json, Orders.class);
                    mCancelledOrdersAdapter = new CancelledOrdersAdapter(mOrders, this);
                    mRecyclerView.swapAdapter(mCancelledOrdersAdapter, false);
                    mCancelledOrdersAdapter.notifyDataSetChanged();

                    mTotalPages = mOrders.getTotalPages();

                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                } else {
                    newPageOrders = gson.fromJson(json, Orders.class);
                    int start = mOrders.getOrders().size();
                    mOrders.getOrders().addAll(newPageOrders.getOrders());
                    mCancelledOrdersAdapter.notifyItemRangeInserted(start, newPageOrders.getOrders().size());
                }
                if (!mRecyclerView.isShown())
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));

                // Checked before setNextPage, while pageCounter still holds the page just loaded,
                // so the adapter is told as soon as the final page arrives.
                if (pageCounter == mTotalPages) {
                    mCancelledOrdersAdapter.lastPage();
                }
                // Must come after the last-page check. The success event then reports the
                // incremented counter, the number of the next page.
                setNextPage();

                Logger.d(TAG, "Page Counter: " + pageCounter);
                tagOrdersLoadSuccessEvent();
            } else {
                onOrderLoadingFailed(response);
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " " + response.getBody() + "\n" + e.toString()));
            onOrderLoadingFailed(response);
        }
    }

    private void setNextPage() {
        pageCounter++;
    }

    private void tagOrderLoadFailedEvent() {
        HashMap<String, String> mProps = new HashMap<>();
        mProps.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Order Loading Failed", mProps);
    }

    @Override
    public void onOrderLoadingFailed(Response response) {
        int code = response.getResponseCode();
        mEndTime = System.currentTimeMillis();

        // The page counter tells which state to show. On the first page there is no adapter
        // content, so failures switch the whole screen. On later pages only the adapter's bottom
        // progress is hidden, and the rows already loaded stay.
        if (pageCounter == 1) {
            if (code == 0) {
                onNoInternet();
            } else if (code == 204) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoCancelledOrdersTextView));
                mProgressWheelLL.setVisibility(View.GONE);
            } else if (code == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else {
                onNoInternet();
            }

        } else if (pageCounter != 1) {
            if (code == 0) {
                onNoInternetBottom();
            } else if (code == 204) {
                couldNotLoadProductListingBottom();
            } else if (code == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternetBottom();
            } else {
                couldNotLoadProductListingBottom();
            }
        }
        // Every code but 204 is tagged.
        if (code != 204) {
            tagCancelledOrdersLoadFailed(response);
        }
    }

    private void tagCancelledOrdersLoadFailed(Response response) {
        HashMap<String, String> mProps = new HashMap<>();
        mProps.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        mProps.put("Response", response.getBody());
        mProps.put("Response Code", "" + response.getResponseCode());
        mProps.put("Request URL", url);
        mProps.put("Page Number", String.valueOf(pageCounter));
        mProps.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Cancelled Orders Load Failed", mProps);
    }

    public void onNoInternetBottom() {
        // Hides the adapter's bottom progress; scrolling back to the end triggers the same page
        // again because pageCounter was not advanced.
        mCancelledOrdersAdapter.hideProgress();
    }

    public void couldNotLoadProductListingBottom() {
        mCancelledOrdersAdapter.hideProgress();

        Toast.makeText(getActivity(), "Problem loading Orders", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mOrderTrackingAsync != null) {
            // Asks a task that still exists to stop, with interruption allowed, when the fragment
            // is destroyed.
            mOrderTrackingAsync.cancel(true);
        }
    }

    private void tagOrdersClickEvent(int orderId) {
        HashMap<String, String> mProps = new HashMap<>();
        mProps.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        mProps.put("Order ID", String.valueOf(orderId));

        EventManager.tagEvent("Order Clicked", mProps);
    }

    @Override
    public void onOrdersClicked(View view, int position) {
        try {
            Bundle mBundle = new Bundle();
            int orderId = mOrders.getOrders().get(position).getId();
            String orderNumber = mOrders.getOrders().get(position).getNumber();
            mBundle.putString("orderId", String.valueOf(orderId));
            mBundle.putString("Source", "Cancelled Order");
            mBundle.putString("orderNumber", orderNumber);
            tagOrdersClickEvent(orderId);

            Intent mOrderInformationIntent = new Intent(getActivity(), OrderInformationActivity.class);
            mOrderInformationIntent.putExtras(mBundle);
            startActivity(mOrderInformationIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error Opening Order Information Activity " + e.toString()));
        }

    }


    @Override
    public void onRetryButtonClickedBottom() {
        try {
            mCancelledOrdersAdapter.showProgress();
            loadOrders();
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "onRetryButtonBottom pageCoutner " + pageCounter, e);
            Crashlytics.logException(new Throwable(TAG + " Page counter: " + pageCounter + "\n" + e.toString()));
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        int id = rippleView.getId();
        // This listener is registered only on the retry ripple in initNoInternetView, and the id
        // check keeps other ripples from triggering a reload.
        if (id == R.id.retry_button_ripple_container) {
            onRetryButtonClicked();
        }
    }
}
