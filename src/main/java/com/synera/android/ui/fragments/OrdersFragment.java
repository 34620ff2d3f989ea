/*
 * Shows the user's pending orders as a paged list that loads on demand. The first load runs once,
 * from onViewCreated when the tab is already visible or from setUserVisibleHint once the view
 * exists, with mShouldLoad keeping it to a single start. mPageCounter names the page to request
 * and advances only after a successful load. Page 1 creates the adapter and later pages are
 * appended to the same Orders list. Scrolling to the adapter's footer calls
 * onRetryButtonClickedBottom, which shows footer progress and calls loadOrders again. The failure
 * handler branches on whether page 1 or a later page failed.
 */
package com.synera.android.ui.fragments;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.async.OrderTrackingAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.Orders;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.adapters.OrdersAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;

/**
 * The "Pending" tab of the orders screen: orders still waiting for payment, paged, loaded the first
 * time the tab is shown. A tap opens the order's details.
 */
public class OrdersFragment extends Fragment implements OrderTrackingAsync.OrdersLoader,
        OrdersAdapter.OrdersClickListener, RippleView.OnRippleCompleteListener {

    private static final String TAG = OrdersFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private TextView mNoPendingOrdersTextView;
    /**
     * A single set that is reset at the start of each callback before that callback adds its
     * fades.
     */
    private AnimationSet mAnimationSet = new AnimationSet(false);
    private OrderTrackingAsync mOrderTrackingAsync;
    private OrdersAdapter mOrdersAdapter;
    /**
     * Holds page 1's Orders. Later pages are appended to its list, and onOrdersClicked indexes
     * into that same list.
     */
    private Orders mOrders;
    /**
     * True until the first load starts; both start points clear it so the load runs once per
     * fragment instance.
     */
    private boolean mShouldLoad = true;
    /**
     * The next page to request; it moves on only after a page has loaded.
     */
    private int mPageCounter = 1;
    /**
     * Read from page 1, defaulting to 1 when the server sends no total, and compared with
     * mPageCounter to stop paging.
     */
    private int mTotalPages = 1;

    /**
     * Gives an empty arguments bundle.
     */
    public static OrdersFragment newInstance() {
        OrdersFragment fragment = new OrdersFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_tracking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_orders);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // At the footer row while pages remain: fetch the next one (the footer goes once
                // the last page has loaded).
                if (mOrdersAdapter != null && mPageCounter <= mTotalPages
                        && mLinearLayoutManager.findLastVisibleItemPosition() == mOrdersAdapter.getItemCount() - 1) {
                    onRetryButtonClickedBottom();
                }
            }
        });
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainerOrders);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        // The retry panel starts hidden and is shown only by a page 1 failure.
        mNoInternetLL.setVisibility(View.GONE);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) view.findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mNoPendingOrdersTextView = (TextView) view.findViewById(R.id.noPendingPaymentTextView);
        mNoPendingOrdersTextView.setText("No pending orders");
        mNoPendingOrdersTextView.setVisibility(View.GONE);
        // The first tab is shown before the pager calls setUserVisibleHint on a created view.
        if (getUserVisibleHint() && mShouldLoad) {
            mShouldLoad = false;
            loadOrders();
        }
    }

    /**
     * Each time the tab becomes visible it tags the screen. Before onViewCreated, mRecyclerView is
     * null, so the load is left for onViewCreated to start.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            OrdersActivity.setCurrentScreen("Pending Orders List Screen");
            OrdersActivity.tagOrderScreen();
        }
        if (isVisibleToUser && mShouldLoad && mRecyclerView != null) {
            mShouldLoad = false;
            loadOrders();
        }
    }

    @Override
    public void loadOrders() {
        // One request at a time; scroll events during a load are dropped.
        if (mOrderTrackingAsync == null || mOrderTrackingAsync.getStatus() != AsyncTask.Status.RUNNING) {
            // The counter moves only on success, so after a failure the same page is requested
            // again.
            String url = "https://api.store.example/api/v1/user/orders/pending?page=" + mPageCounter;
            Logger.d("debuglogging", TAG + " : loadOrders() : request url : " + url);
            mOrderTrackingAsync = new OrderTrackingAsync(this);
            mOrderTrackingAsync.executeTask(new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build());
        }
    }

    @Override
    public void onOrdersLoaded(Response response) {
        if (!isAdded()) {
            return;
        }
        try {
            // A null order list in a later page throws inside addAll and becomes a 500 failure
            // through the catch.
            Orders page = new Gson().fromJson(response.getBody(), Orders.class);
            mAnimationSet.reset();
            // Page 1 replaces the model and the adapter. Later pages append; for example, with 20
            // orders shown and a page of 20 arriving, this notifies rows 20 to 39.
            if (mPageCounter == 1) {
                mOrders = page;
                mTotalPages = mOrders.getTotalPages() == null ? 1 : mOrders.getTotalPages();
                mOrdersAdapter = new OrdersAdapter(mOrders, this);
                mRecyclerView.swapAdapter(mOrdersAdapter, false);
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
            } else {
                int start = mOrders.getOrders().size();
                mOrders.getOrders().addAll(page.getOrders());
                mOrdersAdapter.notifyItemRangeInserted(start, page.getOrders().size());
            }
            // For example, with 3 total pages the call after page 3 marks the last page and the
            // counter becomes 4. The scroll check 4 <= 3 is then false, so no more pages are
            // requested.
            if (mPageCounter >= mTotalPages) {
                mOrdersAdapter.lastPage();
            }
            mPageCounter++;
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Order Loading Failed " + response.getBody() + "\n" + e.toString()));
            response.setResponseCode(500);
            onOrderLoadingFailed(response);
        }
    }

    @Override
    public void onOrderLoadingFailed(Response response) {
        if (!isAdded()) {
            return;
        }
        int responseCode = response.getResponseCode();
        // The counter still being 1 means the first page failed, so there is no adapter or list to
        // fall back on.
        if (mPageCounter == 1) {
            mAnimationSet.reset();
            // A 204 on page 1 means there are no pending orders, so the empty text is shown
            // instead of the retry panel.
            if (responseCode == 204) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoPendingOrdersTextView));
                mProgressWheelLL.setVisibility(View.GONE);
            } else {
                // Code 0 shows no toast, only the retry panel; 500 shows "Server error" and any
                // other code shows the generic message.
                if (responseCode != 0) {
                    Toast.makeText(getActivity(), responseCode == 500 ? "Server error" : "Problem loading Orders", Toast.LENGTH_LONG).show();
                }
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mRecyclerView.setVisibility(View.GONE);
            }
        } else if (responseCode == 204) {
            mOrdersAdapter.lastPage();
        } else {
            mOrdersAdapter.hideProgress();
        }
        // A 204 only means the list is empty or finished, so it is not tagged as a failure.
        if (responseCode != 204) {
            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            eventProperties.put("Response Code", String.valueOf(responseCode));
            eventProperties.put("Page Number", String.valueOf(mPageCounter));
            EventManager.tagEvent("Pending Orders Load Failed", eventProperties);
        }
    }

    /**
     * The position indexes mOrders' list directly. "orderId" and "orderNumber" are the keys
     * OrderInformationFragment reads from its arguments, and any exception here is only logged.
     */
    @Override
    public void onOrdersClicked(View view, int position) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", String.valueOf(mOrders.getOrders().get(position).getId()));
            bundle.putString("Source", "Pending Order");
            bundle.putString("orderNumber", mOrders.getOrders().get(position).getNumber());
            Intent intent = new Intent(getActivity(), OrderInformationActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error Opening Order Information Activity " + e.toString()));
        }
    }

    /**
     * Reached from the adapter's footer and from the scroll listener. Both run only after the
     * adapter exists, which this method needs.
     */
    @Override
    public void onRetryButtonClickedBottom() {
        mOrdersAdapter.showProgress();
        loadOrders();
    }

    /**
     * Swaps the retry panel for the spinner. Since the counter did not move, the same page is
     * requested again.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            mNoInternetLL.setVisibility(View.GONE);
            mProgressWheelLL.setVisibility(View.VISIBLE);
            loadOrders();
        }
    }

    /**
     * Cancels a running request so its callback does not run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOrderTrackingAsync != null) {
            mOrderTrackingAsync.cancel(true);
        }
    }
}
