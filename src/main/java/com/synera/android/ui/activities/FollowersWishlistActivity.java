/*
 * Shows a paged list of followers' wishlist data for the wishlist ids passed in the intent. Pages
 * are fetched through GetFollowersWishlistAsync, and results come back through the load listener
 * callbacks. onCreate binds views and calls getFirstPageData, which shows the loading state and
 * calls getNextPage. The scroll listener loads later pages by moving mPageCounter to mNextPage,
 * and the loading flag stops it from starting a second load. These counters, mTotalPages and the
 * adapter are shared between the scroll listener and the response handlers. Page 1 is special: it
 * builds the adapter, and its failures change the whole screen.
 */
package com.synera.android.ui.activities;

import android.graphics.drawable.Drawable;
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
import com.synera.android.async.GetFollowersWishlistAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Wishlist.FollowersData;
import com.synera.android.models.Wishlist.FollowersWishlistInfo;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.usersnotifications.UsersWishListNotificationAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FollowersWishlistActivity extends AnimationActivity implements PaginatedDataLoader,
        RippleView.OnRippleCompleteListener,
        GetFollowersWishlistAsync.onFollowersWishlistLoadListener,
        UsersWishListNotificationAdapter.onFollowerListItemClicked{

    private static final String TAG = FollowersWishlistActivity.class.getSimpleName();
    /**
     * Page number sent in the next request; starts at 1 and is overwritten with mNextPage before
     * each scroll-triggered load.
     */
    private int mPageCounter = 1;
    /**
     * Next page number from the last response; 0 until a page succeeds, which keeps the scroll
     * listener from paging early, and Integer.MAX_VALUE once the response gives no next page.
     */
    private int mNextPage = 0;
    /**
     * Row id of the notification to remove through NotificationsManager when the first page
     * answers 204.
     */
    private int mRowId;
    private String mUrl;
    private String mWishlist_id;
    private Toolbar mToolBar;

    private RelativeLayout mConnectionContainerLL;
    private LinearLayout mProgressBarLL, mNoInternetLL;
    private MaterialProgressBar mProgressWheel;
    private RippleView mRetryRippleView;
    private AnimationSet mAnimationSet;
    private RecyclerView mRecyclerView;
    private UsersWishListNotificationAdapter mAdapter;
    private GetFollowersWishlistAsync mAsyncTask;
    private FollowersWishlistInfo mFollowersWishLisInfo;
    private List<FollowersData> mFollowersList;
    private int mTotalPages;
    /**
     * True when the scroll listener may start another page load; cleared when one starts and set
     * again after a successful response.
     */
    private boolean loading = true;
    private int lastVisibleItemPosition, visibleItemCount, totalItemsCount;
    /**
     * Number of rows from the end of the list at which the next page is requested.
     */
    private int sThreshHold = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers_wishlist);
        Bundle mBundle = getIntent().getExtras();
        // Without extras, mWishlist_id stays null and building the URL in getNextPage throws; that
        // exception is caught and logged there.
        if (mBundle != null) {
            mWishlist_id = mBundle.getString("wishlist_ids");
            mRowId = mBundle.getInt("rowId");
            Logger.d(TAG, "Wishlist ids : " + mWishlist_id);
        }

        // Views must be bound first because getFirstPageData uses the progress wheel and the
        // layouts.
        initViews();
        getFirstPageData();
    }

    private void initViews() {
        // Each state change resets this shared set before adding its animations, so animations
        // from earlier states do not pile up.
        mAnimationSet = new AnimationSet(false);
        initToolBar();
        initRecyclerView();
        initNoInternetView();
        initRetryButton();
    }

    private void initToolBar() {
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initRetryButton() {
        mRetryRippleView = findViewById(R.id.retry_button_ripple_container);
        mRetryRippleView.setOnRippleCompleteListener(this);
    }

    private void initNoInternetView() {
        mConnectionContainerLL = findViewById(R.id.connectionContainer);
        mNoInternetLL = findViewById(R.id.noInternetLL);
        mProgressBarLL = findViewById(R.id.progressWheelLL);
        mProgressWheel = findViewById(R.id.progressWheel);
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                visibleItemCount = mRecyclerView.getLayoutManager().getChildCount();
                totalItemsCount = mRecyclerView.getLayoutManager().getItemCount();
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Starts a load when none is pending, a page has arrived (mNextPage != 0) and the
                // last visible row is within sThreshHold of the end. For example, with 20 rows and
                // row 9 last visible, 10 >= 20 - 10 fires. Clearing loading first stops later
                // scroll events from firing again before the response.
                if (loading && mNextPage != 0 && (lastVisibleItemPosition + 1 >= (totalItemsCount - sThreshHold) || ((lastVisibleItemPosition + 1) >= (totalItemsCount - sThreshHold)))) {
                    loading = false;
                    setNextPage();
                    // When mNextPage was Integer.MAX_VALUE, mPageCounter now exceeds mTotalPages,
                    // so the adapter is marked as on its last page and no request is made.
                    if (mPageCounter <= mTotalPages) {
                        onRetryButtonClicked();
                    }else {
                        mAdapter.lastPage();
                    }

                }

                if (!loading) {
                    if (totalItemsCount <= (lastVisibleItemPosition)) {
                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public void getNextPage() {
        try {
            // Cancels any earlier task before replacing it, so mAsyncTask holds only the newest
            // request.
            if (mAsyncTask != null) {
                mAsyncTask.cancel(true);
            }

            mAsyncTask = new GetFollowersWishlistAsync(this, this);
            // The first character of mWishlist_id is dropped before it goes into the query, and
            // mPageCounter selects the page.
            mUrl = "https://api.shop.example/api/v1/user/wishlists/notified_wishlists?wishlist_ids=" + mWishlist_id.substring(1,mWishlist_id.length()) + "&page=" + mPageCounter;

            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);
            HashMap<String, String> headers = new HashMap<String, String>();
            try {
                headers.put("Device-ID", NetworkUtil.getDeviceId(this));
                headers.put("Token", getString(R.string.token));
                // Auth headers come from the stored login response: each value is the first
                // element of the matching array under its mHeaders object. If parsing fails, the
                // error is logged and the request is still sent with the headers added before the
                // failure.
                JSONObject jsonObject = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
            Request getFollwersWishlistRequest = new Request.RequestBuilder(mUrl, Request.RequestTypeEnum.GET).setHeaders(headers).build();

            // The task was given this activity as its listener, so the result is handled by
            // onFollowerWishListLoaded or onFollowerWishListLoadFailed.
            mAsyncTask.executeTask(getFollwersWishlistRequest);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(1, TAG, "API Fails", e);
            Crashlytics.logException(new Throwable(TAG + " API Failed\n" + e.toString() ));

        }
    }

    @Override
    public void setNextPage() {
        // Takes the page number from the last response instead of adding one, so paging follows
        // whatever next page the response gives.
        mPageCounter = mNextPage;
    }

    @Override
    public void setFirstPageData(String url) {

    }


    @Override
    public void onNoInternet() {
        // Fades out the progress view, and the list if it is shown, then makes the connection
        // container visible and fades in the no-internet view.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressBarLL));

        if (mRecyclerView.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        }
        mConnectionContainerLL.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));

    }

    @Override
    public void getFirstPageData() {
        try {
            // Sets up the progress wheel and switches to the loading state before requesting. The
            // request is for whatever page mPageCounter holds, which is 1 on first launch.
            Drawable fillUpDrawable = new MaterialProgressDrawable(this, mProgressWheel);
            mProgressWheel.setImageDrawable(fillUpDrawable);
            mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);

            mAnimationSet.reset();
            mConnectionContainerLL.setVisibility(View.VISIBLE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainerLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressBarLL));

            getNextPage();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString() ));
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry button is handled; it restarts through getFirstPageData so the loading
        // state is shown again.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                getFirstPageData();
                break;
        }

    }

    @Override
    public void onWishListItmesClicked(int position) {

    }

    @Override
    public void onWishListMoreButtonClicked(int position) {

    }


    @Override
    public void onFollowerWishListLoaded(Response response) {
        Gson gson = new Gson();
        try{
            // Any code other than 200, including 204, goes to the failure handler.
            if (response.getResponseCode() == HttpURLConnection.HTTP_OK){
                mFollowersWishLisInfo = gson.fromJson(response.getBody(), FollowersWishlistInfo.class);
                // Page 1 builds a new adapter over the parsed list and swaps it in. Later pages
                // append to mFollowersList and notify only the new range; for example, 20 rows
                // plus 10 new gives notifyItemRangeInserted(20, 10).
                if (mPageCounter == 1) {
                    mFollowersList = mFollowersWishLisInfo.getWishLists();
                    mAdapter = new UsersWishListNotificationAdapter(mContext, this, mFollowersList);
                    mRecyclerView.swapAdapter(mAdapter, false);
                } else {
                    int insertStart = mFollowersList.size();
                    mFollowersList.addAll(mFollowersWishLisInfo.getWishLists());
                    mAdapter.notifyItemRangeInserted(insertStart, mFollowersWishLisInfo.getWishLists().size());
                }
                // The adapter is marked as on its last page when this page equals the total or
                // when no next page is given. In the second case mNextPage becomes
                // Integer.MAX_VALUE, so the next scroll trigger sets mPageCounter above
                // mTotalPages.
                mTotalPages = mFollowersWishLisInfo.getTotalPages();
                if (mPageCounter == mTotalPages) {
                    mAdapter.lastPage();
                }

                if (mFollowersWishLisInfo.getNextPage() != null) {
                    mNextPage = mFollowersWishLisInfo.getNextPage();
                } else {
                    mAdapter.lastPage();
                    mNextPage = Integer.MAX_VALUE;
                }
                onUsersDataLoaded();
                // Re-arms the scroll listener only after the new rows are in place.
                loading = true;
                tagEventForUserWishlistLoadSuccess(response);
            }  else {
                onFollowerWishListLoadFailed(response);
            }
        }catch (Exception e){
            // Parse or adapter errors are only logged; the screen stays as it is, and loading
            // stays false if the page came from a scroll trigger.
            e.printStackTrace();
            String error_message="Parsing error";
            CrashReportManager.logException(0, TAG, error_message, e);
            Crashlytics.logException(new Throwable(TAG + " " + error_message + "\n" + e.toString() ));

        }

    }

    private void tagEventForUserWishlistLoadSuccess(Response response) {
        Map<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // The request URL and page number identify which page loaded in the analytics event.
        properties.put("Request URL", response.getRequest().getUrl());
        properties.put("Page Number", String.valueOf(mPageCounter));

        EventManager.tagEvent("Following Wishlist Notification Load Success", properties);
    }

    private void onUsersDataLoaded() {
        // Leaves the loading or error state. The progress fade-out and list fade-in apply only to
        // page 1, because later pages load while the list is already showing.
        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.reset();

        if (mConnectionContainerLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainerLL));
        }

        if (mPageCounter == 1) {
            if (mProgressBarLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressBarLL));
            }

            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }
    }

    @Override
    public void onFollowerWishListLoadFailed(Response response) {
        // Page 1 failures change the whole screen, while later-page failures only update the
        // adapter's progress state and keep the loaded rows visible.
        if (mPageCounter == 1) {
            // Code 0 is treated as no connection. Code 204 shows the private-wishlist message,
            // deletes notification row mRowId and closes the screen only if a row was deleted.
            // Code 500 shows a server error and the no-internet view, and any other code goes to
            // conuldNotLoadWishlist.
            if (response.getResponseCode() == 0) {
                onNoInternet();

            } else if (response.getResponseCode() == 204) {
                Toast.makeText(this, getString(R.string.wishlist_private_error_msg), Toast.LENGTH_LONG).show();
                NotificationsManager notificationsManager = new NotificationsManager();
                int deletedRow = notificationsManager.removeNotificationById(mRowId);
                if (deletedRow > 0) {
                    finish();
                }
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(this, "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();

            } else {
                conuldNotLoadWishlist();

            }
        } else {
            // For later pages, 204 marks the adapter's last page and every other failure hides its
            // progress.
            if (response.getResponseCode() == 0) {
                mAdapter.hideProgress();
            } else if (response.getResponseCode() == 204) {
                mAdapter.lastPage();
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(this, "Server error", Toast.LENGTH_LONG).show();
                mAdapter.hideProgress();
            } else {
                mAdapter.hideProgress();
                Toast.makeText(this, "Problem loading products", Toast.LENGTH_LONG).show();
            }
        }
        // Every failure, on any page, is reported with its response code and body.
        tagEventForUserWishlistLoadFailed(response);

    }

    private void tagEventForUserWishlistLoadFailed(Response response) {
        Map<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Request URL", response.getRequest().getUrl());
        properties.put("Response Code", response.getResponseCode() + "");
        properties.put("Response", response.getBody());
        properties.put("Page Number", String.valueOf(mPageCounter));

        EventManager.tagEvent("Following Wishlist NOtification Load Failed", properties);
    }

    @Override
    public void conuldNotLoadWishlist() {
        // Shows the same error view as onNoInternet, but adds a toast and fades the list out even
        // when it is not shown.
        Toast.makeText(this, "Could not load products", Toast.LENGTH_LONG).show();
        mAnimationSet.reset();

        if (mProgressBarLL.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressBarLL));
        }

        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        mConnectionContainerLL.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    @Override
    public void onRetryButtonClicked() {
        try {
            // Shows the adapter's progress, then requests mPageCounter; the scroll listener calls
            // this for later pages. Any exception, including one from showProgress, is logged with
            // the page number and URL.
            mAdapter.showProgress();
            getNextPage();
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionMessage = "ShowProgress on page number: " + mPageCounter + " and url: " + mUrl;
            CrashReportManager.logException(1, TAG, exceptionMessage, e);
            Crashlytics.logException(new Throwable(TAG + exceptionMessage + "\n" + e.toString() ));
        }
    }

}
