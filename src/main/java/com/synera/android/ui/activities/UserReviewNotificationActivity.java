/*
 * Shows a paginated list of review notifications for the review ids passed in the launching
 * intent, and opens a user's profile when one is tapped. onCreate reads the extras, builds the
 * views and requests page one. getNextPage sends a GET through UserReviewNotificationAsync, which
 * calls back onUserReviewDataLoaded or onUserReviewDataLoadFailed. A success builds the adapter on
 * page one or appends to it later, and the scroll listener asks for further pages near the list's
 * end. mPageCounter, mNextPage, mTotalPages and the loading flag carry the paging state between
 * these callbacks, and the adapter only exists after the first page succeeds.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.UserReviewNotificationAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.followings.User;
import com.synera.android.models.reviewsnotifications.RatingReviewData;
import com.synera.android.models.reviewsnotifications.RatingReviewInfo;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.usersnotifications.UsersDesignReviewNotificationAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own pager, retry-ripple listener, async result listener and row click listener, so
 * every callback lands on this one instance and shares its fields.
 */
public class UserReviewNotificationActivity extends AnimationActivity implements PaginatedDataLoader,
        RippleView.OnRippleCompleteListener,
        UserReviewNotificationAsync.UserReviewNotificationDataListener,
        UsersDesignReviewNotificationAdapter.UserReviewItemClickListener {

    private static final String TAG = "UserReviewNotificationActivity";
    private RelativeLayout mConnectionContainerLL;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressBarLL;
    private Toolbar mToolBar;
    private MaterialProgressBar mProgressWheel;
    private RecyclerView mRecyclerView;
    private RippleView mRetryRippleView;

    private AnimationSet mAnimationSet;
    /**
     * Raw id list from the intent; getNextPage drops its first and last characters before putting
     * it in the query.
     */
    private String mReviews_ids;
    private String mUrl;
    private int mTotalPages;
    /**
     * Page the next request asks for; it starts at 1, and the value 1 is also how the callbacks
     * tell a first load from an appended one.
     */
    private int mPageCounter = 1;
    /**
     * Page number reported by the last successful response; 0 means no response has arrived yet,
     * which keeps the scroll listener from paging, and Integer.MAX_VALUE means no further page
     * exists.
     */
    private int mNextPage = 0;

    private List<RatingReviewData> mRatingReviewData;
    private RatingReviewInfo mRatingReviewInfo;
    private int mRowId;

    // Adapter And AsyncTask
    private UsersDesignReviewNotificationAdapter mAdapter;
    private UserReviewNotificationAsync mAsyncTask;

    // For Pagination
    private int visibleItemCount, totalItemsCount, lastVisibleItemPosition;
    /**
     * Set to false while a page request triggered by scrolling is pending, so repeated scroll
     * events near the end don't fire duplicate requests.
     */
    private boolean loading = true;
    /**
     * How many rows from the end of the list the scroll listener starts loading the next page.
     */
    private int sThreshHold = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_followers_wishlist);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mReviews_ids = extras.getString("review_ids");
            // Id of the stored notification row, used to delete it if the server reports no
            // content for page one.
            mRowId = extras.getInt("rowId");

            Logger.d(TAG, mReviews_ids);
        }

        initViews();
        // Page one is requested right away, so every view has to be bound by initViews before this
        // call.
        getFirstPageData();
    }

    private void initViews() {
        // The single shared set is reset and refilled by each view-state change instead of
        // creating a new set every time.
        mAnimationSet = new AnimationSet(false);

        initToolBar();

        initRecyclerView();

        initNoInternetView();

        initRetryButton();
    }

    private void initToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initRetryButton() {
        mRetryRippleView = (RippleView) findViewById(R.id.retry_button_ripple_container);
        mRetryRippleView.setOnRippleCompleteListener(this);
    }

    private void initNoInternetView() {
        mConnectionContainerLL = (RelativeLayout) findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        mProgressBarLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) findViewById(R.id.progressWheel);
    }

    private void initRecyclerView() {

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                visibleItemCount = mRecyclerView.getLayoutManager().getChildCount();
                totalItemsCount = mRecyclerView.getLayoutManager().getItemCount();
                lastVisibleItemPosition = llm.findLastVisibleItemPosition();

                // Fires once the last visible row is within sThreshHold rows of the end: with 30
                // items and a threshold of 10, it fires when the last visible position reaches 19,
                // since 19 + 1 >= 30 - 10.
                if (lastVisibleItemPosition + 1 >= totalItemsCount - sThreshHold || lastVisibleItemPosition + 1 >= totalItemsCount - sThreshHold) {
                    // mNextPage != 0 holds only after a first successful response, which is also
                    // when mAdapter is created, so the calls below don't run against a null
                    // adapter.
                    if (loading && mNextPage != 0) {
                        loading = false;

                        // Copies the reported next page into mPageCounter; if that was
                        // Integer.MAX_VALUE it exceeds mTotalPages and the else branch marks the
                        // adapter's last page instead of requesting.
                        setNextPage();
                        if (mPageCounter <= mTotalPages) {
                            onRetryButtonClicked();
                        } else {
                            mAdapter.lastPage();
                        }
                    }
                }
                // Re-arms paging once the last visible row reaches the tail: with 30 items and 8
                // visible, loading turns true again when the last visible position is 22 or more.
                if (!loading && totalItemsCount - visibleItemCount <= lastVisibleItemPosition) {
                    loading = true;
                }
            }
        });
    }

    @Override
    public void getNextPage() {

        try {
            // Cancels any request still running, so only the most recent request from this
            // activity goes on to deliver a result.
            if (mAsyncTask != null)
                mAsyncTask.cancel(true);

            mAsyncTask = new UserReviewNotificationAsync(this, this);
            // substring keeps everything but the outer characters, so an id list "[4,7,9]" becomes
            // "4,7,9"; a null or shorter-than-two id string throws here and the outer catch only
            // logs it, sending no request.
            mUrl = "https://api.shop.example/api/v1/user/reviews/notified_reviews?review_ids=" + mReviews_ids.substring(1,mReviews_ids.length() - 1) + "&page=" + mPageCounter;
            Logger.d(TAG, mUrl);

            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(UserReviewNotificationActivity.this);
            HashMap<String, String> headers = new HashMap<>();
            // The headers are added in order, so if the stored login response is missing or lacks
            // "mHeaders", only Device-ID and Token are set and the request still goes out with
            // them.
            try {
                headers.put("Device-ID", NetworkUtil.getDeviceId(this));
                headers.put("Token", getString(R.string.token));
                JSONObject headerObject = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                // Each session header value is the first element of its JSON array inside the
                // saved login response.
                headers.put("access-token", headerObject.getJSONArray("access-token").get(0).toString());
                headers.put("client", headerObject.getJSONArray("client").get(0).toString());
                headers.put("token-type", headerObject.getJSONArray("token-type").get(0).toString());
                headers.put("uid", headerObject.getJSONArray("uid").get(0).toString());
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + ex.toString()));
            }


            Request request = new Request.RequestBuilder(mUrl, Request.RequestTypeEnum.GET)
                    .setHeaders(headers)
                    .build();

            mAsyncTask.executeTask(request);
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReportManager.logException(0, TAG, "API failed", ex);
            Crashlytics.logException(new Throwable(TAG + " API failed\n" + ex.toString()));
        }
    }


    @Override
    public void setFirstPageData(String data) {

    }

    @Override
    public void setNextPage() {
        // Only moves the counter; the caller must check it against mTotalPages before requesting.
        mPageCounter = mNextPage;
    }

    @Override
    public void onNoInternet() {

        // Reset clears the animations queued by the previous state change before this state's
        // fades are added.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressBarLL));

        // The list is faded out only when it is actually showing, which on a first-page failure
        // may not be the case.
        if (mRecyclerView.isShown())
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));

        mConnectionContainerLL.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    @Override
    public void getFirstPageData() {
        try {
            // A new progress drawable is attached on every call, so retries rebuild the spinner.
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(this, mProgressWheel);
            mProgressWheel.setImageDrawable(progressDrawable);
            mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);

            mAnimationSet.reset();
            //FadeOut recyclerView, noInternetLL
            mConnectionContainerLL.setVisibility(View.VISIBLE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            //FadeIn mConnectionContainerLL,progressBarll
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainerLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressBarLL));
            // Requests whatever page mPageCounter currently holds, which is 1 on the initial load
            // and on a retry before any page has loaded.
            getNextPage();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * For interacting with ripple on no internet screen
     */
    @Override
    public void onComplete(RippleView rippleView) {
        // Retry from the no-internet screen restarts the full first-page flow rather than
        // onRetryButtonClicked, since the adapter may not exist yet.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            getFirstPageData();
        }
    }

    @Override
    public void onUserReviewDataLoaded(Response response) {
        Gson gson = new Gson();
        try {
            if (response.getResponseCode() == 200) {

                mRatingReviewInfo = gson.fromJson(response.getBody(), RatingReviewInfo.class);
                // On page one the parsed list becomes the backing data and a new adapter replaces
                // whatever the RecyclerView held.
                if (mPageCounter == 1) {
                    mRatingReviewData = mRatingReviewInfo.getData();
                    mAdapter = new UsersDesignReviewNotificationAdapter(this, mRatingReviewData, this);
                    mRecyclerView.swapAdapter(mAdapter, false);
                } else {
                    // Later pages are appended to the same list and only the new range is
                    // announced: with 20 rows held and 10 received, the adapter is told of 10 rows
                    // inserted at 20.
                    int insertStart = mRatingReviewData.size();
                    List<RatingReviewData> newData = mRatingReviewInfo.getData();
                    mRatingReviewData.addAll(newData);
                    mAdapter.notifyItemRangeInserted(insertStart, newData.size());
                }
                mTotalPages = mRatingReviewInfo.getTotalPages();

                // Remove progressBar from RecyclerView
                if (mPageCounter == mTotalPages)
                    mAdapter.lastPage();
                if (mRatingReviewInfo.getNextPage() != null) {
                    mNextPage = mRatingReviewInfo.getNextPage();
                } else {
                    mAdapter.lastPage();
                    // Integer.MAX_VALUE makes the next setNextPage push mPageCounter past
                    // mTotalPages, so the scroll listener stops requesting.
                    mNextPage = Integer.MAX_VALUE;
                }
                //FadeOut noInternetLL,connectionContainer,progressBarll,
                //FadeIn recyclerView
                UserReviewDataLoaded();

                tagEventForRatingLoadSuccess(response);
            } else {
                onUserReviewDataLoadFailed(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Parsing error", e);
            Crashlytics.logException(new Throwable(TAG + " Parsing Error\n" + e.toString()));
        }
    }

    private void tagEventForRatingLoadSuccess(Response response) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Request URL", response.getRequest().getUrl());
        // The full response body is sent with the analytics event.
        properties.put("Response", response.getBody());
        EventManager.tagEvent("Following Ratings Notification Load Success", properties);
    }

    private void UserReviewDataLoaded() {

        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.reset();
        // The connection container is faded out only if visible; the progress wheel and list are
        // changed only on page one, since later pages show progress inside the adapter.
        if (mConnectionContainerLL.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainerLL));
        if (mPageCounter == 1) {
            if (mProgressBarLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressBarLL));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }
    }

    @Override
    public void onUserReviewDataLoadFailed(Response response) {
        // Page-one failures change the full-screen state because no adapter exists yet; later
        // failures only adjust the adapter's footer.
        if (mPageCounter == 1) {
            // Response code 0 is handled as no connection and shows the retry screen.
            if (response.getResponseCode() == 0) {
                onNoInternet();
            } else if (response.getResponseCode() == 204) {
                Toast.makeText(UserReviewNotificationActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                // On 204 the stored notification row is deleted and the activity closes only if at
                // least one row was removed; otherwise the user stays on the current screen.
                if (new NotificationsManager().removeNotificationById(mRowId) > 0) {
                    finish();
                }
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(UserReviewNotificationActivity.this, "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else
                onCouldNotLoadData();
        } else {
            if (response.getResponseCode() == 0) {
                // A failed later page hides the adapter's progress footer; mNextPage is unchanged,
                // so scrolling can trigger the same page again.
                mAdapter.hideProgress();
            } else if (response.getResponseCode() == 204) {
                // 204 on a later page is treated as the end of the list.
                mAdapter.lastPage();
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(UserReviewNotificationActivity.this, "Server error", Toast.LENGTH_LONG).show();
                mAdapter.hideProgress();
            } else {
                mAdapter.hideProgress();
                Toast.makeText(UserReviewNotificationActivity.this, "Problem loading products", Toast.LENGTH_LONG).show();
            }
        }
        tagEventForRatingDataLoadFailed(response);
    }

    private void tagEventForRatingDataLoadFailed(Response response) {
        HashMap<String, String> trackingProperties = new HashMap<String, String>();
        trackingProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        trackingProperties.put("Response Code", response.getResponseCode() + "");
        trackingProperties.put("Response", response.getBody());
        trackingProperties.put("Request URL", response.getRequest().getUrl());
        EventManager.tagEvent("Following Ratings Notification Load Failed", trackingProperties);
    }

    @Override
    public void onCouldNotLoadData() {
        Toast.makeText(UserReviewNotificationActivity.this, "Could not load products", Toast.LENGTH_LONG).show();
        mAnimationSet.reset();
        // The progress wheel is faded only if currently shown; the no-internet layout doubles as
        // the error screen with its retry button.
        if (mProgressBarLL.isShown())
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressBarLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        mConnectionContainerLL.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    @Override
    public void onRetryButtonClicked() {
        try {
            // Throws if the adapter hasn't been created yet; the catch logs the page number and
            // URL, and getNextPage is not reached in that case.
            mAdapter.showProgress();
            getNextPage();
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "ShowProgress on page number: " + mPageCounter + " and url: " + mUrl, e);
            Crashlytics.logException(new Throwable(TAG + " ShowProgress on page number: " + mPageCounter + " and url: " + mUrl + "\n" + e.toString()));
        }
    }


    @Override
    public void onUserProfileClickListener(int position) {
        // The position must index mRatingReviewData; each field of the tapped row's user is copied
        // into the extras for UsersProfileActivity.
        Bundle bundle = new Bundle();

        tagEventForUserClicked(mRatingReviewData.get(position).getUser());
        bundle.putString("userName", mRatingReviewData.get(position).getUser().getName());
        bundle.putInt("followerCount", mRatingReviewData.get(position).getUser().getTotalFollowers());
        bundle.putInt("followingCount", mRatingReviewData.get(position).getUser().getTotalUsers());
        bundle.putInt("designersCount", mRatingReviewData.get(position).getUser().getTotalDesigners());
        bundle.putString("image_url", mRatingReviewData.get(position).getUser().getImage());
        bundle.putBoolean("isFollowing", mRatingReviewData.get(position).getUser().getFollowing());
        bundle.putInt("id", mRatingReviewData.get(position).getUser().getId());
        Intent intent = new Intent(UserReviewNotificationActivity.this, UsersProfileActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void tagEventForUserClicked(User user) {
        HashMap<String, String> properties = new HashMap<String, String>();
        // The event pairs the signed-in user's stored name and counts with the tapped user's
        // details.
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(mContext);
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("User Name", preferencesManager.getUserName());
        properties.put("User Follower Count", String.valueOf(preferencesManager.getFollowersCount()));
        properties.put("User Following Count", String.valueOf(preferencesManager.getFollowingCount()));
        properties.put("Following's Name", user.getName());
        properties.put("Following's Id", user.getId() + "");
        properties.put("Following's Follower Count", user.getTotalFollowers() + "");
        properties.put("Following's Following Count", user.getTotalUsers() + "");
        properties.put("Following Deisigner Count", user.getTotalDesigners() + "");
        EventManager.tagEvent("Following Notification Rated Products User Clicked", properties);
    }
}
