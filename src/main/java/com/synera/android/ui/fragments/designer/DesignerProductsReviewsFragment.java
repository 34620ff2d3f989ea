/*
 * Shows a designer's product reviews as a paged list, loading each page from the server in an
 * async task and adding it to the list when the user scrolls to the end. After the views are set
 * up, onPreLoadDesignerProductsReviews switches the screen to its loading state and calls
 * loadDesignerProductsReviews, which builds a GET request with device, app and optional login
 * headers. The result comes back through onDesignerProductsReviewsLoaded or
 * onDesignerProductsReviewsLoadFailure. These use the shared pageCounter to choose between
 * full-screen states for the first page and footer handling in the adapter for later pages. A
 * local "reviews_update" broadcast resets paging to page 1 and reloads.
 */
package com.synera.android.ui.fragments.designer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.designer.DesignerProductsReviewsAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.desinger.Design;
import com.synera.android.models.desinger.DesignerReviews;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.DesignerProductsReviewsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DesignerProductsReviewsFragment extends Fragment implements DesignerProductsReviewsAsync.DesignerProductsReviewsLoader, RippleView.OnRippleCompleteListener, DesignerProductsReviewsAdapter.RetryButtonClickListener {
    /**
     * Prefix used on debug log lines and on the text of crash reports from this fragment.
     */
    String TAG = DesignerProductsReviewsFragment.class.getSimpleName();

    NestedScrollView mNestedScrollView;
    private RecyclerView mRecyclerView;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private TextView mNoReviews;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set when a request is built; mEndTime is set when a response is handled, and the difference
     * is reported as the elapsed milliseconds in the analytics events.
     */
    private long mStartTime;
    private long mEndTime;
    private Activity mActivity;
    DesignerProductsReviewsAdapter mDesignersProductsReviewsAdapter;
    /**
     * Page count from the first-page response; the scroll listener compares pageCounter with it to
     * decide between fetching another page and marking the last page.
     */
    int mTotalPages;
    int totalItemCount;
    int lastVisibleItem;
    boolean loading = true;
    /**
     * Shared by every screen-state change: each one resets it and then adds fade-in and fade-out
     * animations for the views to show and hide.
     */
    AnimationSet mAnimationSet;
    DesignerProductsReviewsAsync mDesignersProductsReviewsAsync = null;
    /**
     * mDesignerReviews is the list passed to the adapter on page 1; later pages are added to it
     * with addAll, and the adapter is told about the inserted range.
     */
    List<Design> mDesignerReviews, mNewDesignerReviews;
    /**
     * The 1-based page to request next. It goes up only after a 200 response and is set back to 1
     * by the update broadcast. While it is 1, failures use the full-screen states instead of the
     * list footer.
     */
    int pageCounter = 1;
    SharedPreferencesManager mSharedPreferencesManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so onDestroy can unregister the broadcast receiver with the same activity context.
        mActivity = activity;
    }


    /**
     * Handles the "reviews_update" broadcast by reloading the list from the first page.
     */
    private BroadcastReceiver mReviewUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                pageCounter = 1;
                // The in-flight task is cancelled and cleared because loadDesignerProductsReviews
                // skips starting a request while the old task is still RUNNING, which would drop
                // the page-1 reload.
                if (mDesignersProductsReviewsAsync != null) {
                    mDesignersProductsReviewsAsync.cancel(true);
                    mDesignersProductsReviewsAsync = null;
                }
                // The reload reads views, arguments and resources, so it runs only while the
                // fragment is attached.
                if (isAdded())
                    onPreLoadDesignerProductsReviews();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        // Registered here and unregistered in onDestroy, so the receiver is paired with the
        // fragment's create and destroy calls.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReviewUpdateReceiver, new IntentFilter("reviews_update"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designer_products_reviews, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The first load runs only after initViews, because onPreLoadDesignerProductsReviews
        // animates the views that initViews looks up.
        onPreLoadDesignerProductsReviews();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Designer Products Reviews Screen");
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
        initNoreviewsTextView(view);
        initNestedScrollViewContainer(view);
    }

    private void initNestedScrollViewContainer(View view) {
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.scrolling_container);
    }

    private void initNoreviewsTextView(View view) {
        mNoReviews = (TextView) view.findViewById(R.id.no_reviews);
        // Stays hidden until a load reports no reviews.
        mNoReviews.setVisibility(View.GONE);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connection_container);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);
        RippleView no_internet_retry_ripple = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        // Taps on the full-screen retry button arrive in onComplete.
        no_internet_retry_ripple.setOnRippleCompleteListener(this);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Runs when the last adapter position becomes visible. For example, with 10 items and
        // position 9 visible, it requests page pageCounter if that is at most mTotalPages. With
        // mTotalPages 3, once page 3 has loaded pageCounter is 4, so the adapter is marked as on
        // its last page.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = mDesignersProductsReviewsAdapter.getItemCount();
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem == totalItemCount - 1) {
                    loading = false;
                    if (pageCounter <= mTotalPages) {
                        Logger.d(TAG, "pagecounter<=totalItemCount: " + pageCounter + " " + totalItemCount);
                        onRetryButtonClickedBottom();
                    } else {
                        Logger.d(TAG, "Last page done");
                        mDesignersProductsReviewsAdapter.lastPage();
                    }
                }
            }
        });
        // The list stays hidden until the first page with results fades it in.
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Full-screen error state used only while the first page has not loaded: shows the no-internet
     * layout, hides the progress wheel and the list.
     */
    private void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Sets the visibility directly before reloading, so the progress wheel is already showing
     * while the request is being built.
     */
    public void onRetryButtonClicked() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        onPreLoadDesignerProductsReviews();
    }

    private void tagDesignerReviewssLoadSuccessEvent() {
        HashMap<String, String> properties = new HashMap<>();
        // Elapsed time between the start of the request and the handling of its response, in
        // milliseconds.
        double numberOfMiliSecondIsTaken = mEndTime - mStartTime;
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Both event methods expect the fragment arguments to hold "designer_name" and
        // "designer_id".
        properties.put("Designer Name", getArguments().getString("designer_name"));
        properties.put("Designer Id", String.valueOf(getArguments().getLong("designer_id")));
        properties.put("Number Of milliseconds Taken", String.valueOf(numberOfMiliSecondIsTaken));
        EventManager.tagEvent("Designer's Reviews Loading Success", properties);
    }

    private void setNextPage() {
        pageCounter += 1;
    }

    private void tagDesignerReviewsLoadFailedEvent(Response response) {
        HashMap<String, String> properties = new HashMap<>();
        double numberOfMiliSecondIsTaken = mEndTime - mStartTime;
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Response Code", "" + response.getResponseCode());
        properties.put("Response", response.getBody());
        properties.put("Designer Name", getArguments().getString("designer_name"));
        properties.put("Designer Id", String.valueOf(getArguments().getLong("designer_id")));
        properties.put("Number Of milliseconds Taken", String.valueOf(numberOfMiliSecondIsTaken));
        EventManager.tagEvent("Designer's Reviews Loading Failed", properties);
    }

    /**
     * Used for failures on pages after the first: the loaded rows stay on screen, and only the
     * adapter's footer progress is removed.
     */
    public void onNoInternetBottom() {
        mDesignersProductsReviewsAdapter.hideProgress();
    }

    public void couldNotLoadProductListingBottom() {
        mDesignersProductsReviewsAdapter.hideProgress();
        Toast.makeText(getActivity(), "Problem loading Orders", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its result is not handled after the fragment is destroyed.
        if (mDesignersProductsReviewsAsync != null) {
            mDesignersProductsReviewsAsync.cancel(true);
        }
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReviewUpdateReceiver);
    }

    /**
     * Fetches the page in pageCounter with a progress footer. It is called from the scroll
     * listener and from the adapter's retry footer, and any exception is logged along with the
     * current page counter.
     */
    @Override
    public void onRetryButtonClickedBottom() {
        try {
            mDesignersProductsReviewsAdapter.showProgress();
            loadDesignerProductsReviews();
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "onRetryButtonBottom pageCoutner " + pageCounter, e);
            Crashlytics.logException(new Throwable(TAG + " onRetryBottom page counter: " + pageCounter + "\n" + e.toString()));
        }
    }

    @Override
    public void onComplete(RippleView view) {
        // Only the full-screen retry container starts a reload; pageCounter is still 1 at that
        // point, because it rises only on success.
        if (view.getId() == R.id.retry_button_ripple_container) {
            onPreLoadDesignerProductsReviews();
        }
    }

    /**
     * Puts the screen into its loading state and then requests the current page; it does not reset
     * pageCounter itself.
     */
    @Override
    public void onPreLoadDesignerProductsReviews() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoReviews));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        loadDesignerProductsReviews();
    }

    @Override
    public void loadDesignerProductsReviews() {
        // Allows only one request at a time. While a task is RUNNING the call does nothing, so
        // repeated scroll events during a load don't send duplicate requests.
        if (mDesignersProductsReviewsAsync == null || mDesignersProductsReviewsAsync.getStatus() != AsyncTask.Status.RUNNING) {
            mStartTime = System.currentTimeMillis();
            mDesignersProductsReviewsAsync = new DesignerProductsReviewsAsync(this);
            // The endpoint is built from the "designer_id" argument and the current page number.
            String url = "https://api.storefront.example/api/v1/designers/" + getArguments().get("designer_id") + "/designs/reviews?page=" + pageCounter;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("Token", getString(R.string.token));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
            Logger.d(TAG, "logged in : " + mSharedPreferencesManager.getLoggedIn());
            // For logged-in users, the first value of each auth header array is copied from the
            // stored login response's "mHeaders" object. If parsing fails, the error is logged,
            // any headers already added stay, and the request is still sent.
            if (mSharedPreferencesManager.getLoggedIn()) {
                try {
                    JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                    headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                    headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
            }
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(headers)
                    .build();
            mDesignersProductsReviewsAsync.executeTask(request);
        }
    }

    /**
     * Left empty; both success and error status codes are handled in
     * onDesignerProductsReviewsLoaded.
     */
    @Override
    public void onDesignerProductsReviewsLoadSuccess(Response response) {
    }

    /**
     * Chooses the outcome from the status code: 200 fills or extends the list, 204 shows the
     * no-reviews text, and any other code, or an exception while handling the body, goes to the
     * failure handler.
     */
    @Override
    public void onDesignerProductsReviewsLoaded(Response response) {
        String responseBody = response.getBody();
        mAnimationSet.reset();
        try {
            Gson gson = new Gson();
            if (response.getResponseCode() == 200) {
                mEndTime = System.currentTimeMillis();
                tagDesignerReviewssLoadSuccessEvent();
                // The first page creates a new adapter over the parsed designs and records the
                // total page count. An empty result instead shows the no-reviews text.
                if (pageCounter == 1) { //first page
                    DesignerReviews designerReviews;
                    designerReviews = gson.fromJson(responseBody, DesignerReviews.class);
                    if (designerReviews.getResults() > 0) {
                        mDesignerReviews = designerReviews.getDesigns();
                        mDesignersProductsReviewsAdapter = new DesignerProductsReviewsAdapter(mDesignerReviews, this);
                        mRecyclerView.swapAdapter(mDesignersProductsReviewsAdapter, false);
                        mDesignersProductsReviewsAdapter.notifyDataSetChanged();
                        mTotalPages = designerReviews.getTotalPages();
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                    } else {
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoReviews));
                        // Returns before setNextPage, so pageCounter stays 1 and a later reload
                        // asks for the first page again.
                        return;
                    }
                } else {
                    // Later pages are appended after the existing rows. For example, with 20 rows
                    // loaded and 10 new designs, the adapter is told about 10 items inserted at
                    // position 20.
                    mNewDesignerReviews = gson.fromJson(responseBody, DesignerReviews.class).getDesigns();
                    int insertStart = mDesignerReviews.size();
                    mDesignerReviews.addAll(mNewDesignerReviews);
                    mDesignersProductsReviewsAdapter.notifyItemRangeInserted(insertStart, mNewDesignerReviews.size());
                }
                if (!mRecyclerView.isShown()) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                }
                // Checked before the increment. With a single page, pageCounter 1 equals
                // mTotalPages 1, so the adapter is marked as on its last page at once.
                if (pageCounter == mTotalPages) {
                    mDesignersProductsReviewsAdapter.lastPage();
                }
                setNextPage();

                Logger.d(TAG, "Page Counter: " + pageCounter);
            } else if (response.getResponseCode() == 204) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoReviews));
            } else {
                onDesignerProductsReviewsLoadFailure(response);
            }
        } catch (Exception e) {
            onDesignerProductsReviewsLoadFailure(response);
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    @Override
    public void onDesignerProductsReviewsLoadFailure(Response response) {
        // A response code of 0 is treated as no connection and is not sent as a failure event.
        int responseCode = response.getResponseCode();
        mEndTime = System.currentTimeMillis();
        if (responseCode != 0) {
            tagDesignerReviewsLoadFailedEvent(response);
        }
        // Page 1 means nothing is on screen yet, so full-screen states are used; for later pages
        // the loaded rows are kept and only the footer changes.
        if (pageCounter == 1) {
            if (responseCode == 0) {
                onNoInternet();
            } else if (responseCode == 204) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoReviews));
                // Also hides the progress layout directly, not only through a fade-out animation.
                mProgressWheelLL.setVisibility(View.GONE);
            } else if (responseCode == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else {
                onNoInternet();
            }
        } else {
            // Later pages: no connection and 500 only remove the footer progress (500 also shows a
            // toast); 204 and other codes also show the loading-problem toast.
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
    }
}
