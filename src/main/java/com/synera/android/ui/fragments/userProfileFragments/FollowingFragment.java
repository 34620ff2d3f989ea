/*
 * Shows a paged list of the users one account follows, and lets the viewer follow or unfollow each
 * row. Loading starts lazily from setUserVisibleHint and runs through getFirstPageData and
 * getNextPage to a GetFollowingListAsync task. The answer comes back through
 * onFollowersLoadedSuccess or onFollowersLoadingFailed, which switch the screen between the list,
 * a progress wheel, an empty message and a retry view. Paging state is held in mPageCounter, the
 * page asked for, and mNextPage, the page the server names next; the scroll listener advances
 * both. Follow and unfollow requests remember the tapped row in mLastClickPosition and patch that
 * row on success. They then send local broadcasts that this fragment's own receivers also hear, so
 * on the owner's profile a change reloads the list from page one.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.FollowUserAsync;
import com.synera.android.async.GetFollowingListAsync;
import com.synera.android.async.UnfollowUserAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.followings.FollowingUsers;
import com.synera.android.models.followings.Followings;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.UsersProfileActivity;
import com.synera.android.ui.adapters.userProfile.FollowingUsersAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * Class to list followings of user
 *
 */
public class FollowingFragment extends Fragment implements PaginatedDataLoader, RippleView.OnRippleCompleteListener, GetFollowingListAsync.FollowingListingListener, FollowingUsersAdapter.FollowingClickListener, UnfollowUserAsync.UnfollowUserLoader, FollowUserAsync.FollowUserLoader {

    /**
     * Used as the log tag, and sent as the Source property of follow and unfollow events.
     */
    private static final String TAG = "FollowingFragment";
    private LinearLayout mNoInternetLL;
    private RelativeLayout mConnectionContainer;
    private TextView mEmptyTextView;
    /**
     * Page number the server named as next, copied into mPageCounter by setNextPage. The value 0
     * stops the scroll listener from paging. Integer.MAX_VALUE marks that no later page exists, so
     * the next scroll finds it above mTotalPages and calls lastPage instead of loading.
     */
    private int mNextPage = 1;
    /**
     * Page the current or last list request asked for; it goes into the URL. The value 1 selects
     * the full-screen handling of results and errors, instead of the footer handling used for
     * later pages.
     */
    private int mPageCounter = 1;
    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private MaterialProgressBar mProgressWheel;
    private ProgressWheel mProgressWheelBottom;
    private LinearLayout mProgressWheelLL;
    /**
     * Shared by every view-state method below; each one resets it before adding its animations, so
     * only the animations of the latest state remain in it.
     */
    private AnimationSet mAnimationSet;
    private NestedScrollView mNestedScrollView;
    private GetFollowingListAsync mGetFollowingListAsync;
    /**
     * Id of the user whose followings are listed, sent as user_id; it stays 0 when the arguments
     * lack userId.
     */
    private int mAccountableId;
    /**
     * True when the list belongs to the signed-in user. It chooses the empty-list text and the
     * analytics names, whether an unfollowed row is removed, and which broadcasts reload the list.
     */
    private boolean isMyProfile;
    private SharedPreferencesManager mSharedPreferencesManager;
    private int visibleItemCount; // Number of Items in RecyclerView currently
    private int totalItemsCount; // Total Number of items in RecyclerView
    private int lastVisibleItemPosition; // Position of the last visible item
    private boolean loading = true; // boolean for checking if new item currently loading or not
    private Followings mFollowing;
    private FollowingUsersAdapter mAdapter;
    private List<FollowingUsers> mFollowingUsers;
    /**
     * Number of rows before the end of the list at which the scroll listener asks for the next
     * page.
     */
    private static int sThreshHold = 10;
    private Tracker mTracker;
    private FollowUserAsync mFollowAsync;
    private ProgressDialog mProgressDialog;
    /**
     * Set when a page request is issued and when its answer arrives; their difference is the
     * milliseconds reported in the load events.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Adapter position of the last follow button tapped; the follow and unfollow callbacks read
     * and patch the row at this index.
     */
    private int mLastClickPosition;
    private UnfollowUserAsync mUnfollowUserAsync;
    /**
     * URL of the latest list request, kept so that a failure in onRetryButtonClicked can be
     * reported together with it.
     */
    private String mUrl;
    /**
     * Total page count from the latest successful response; it stays null until a first page has
     * arrived.
     */
    private Integer mTotalPages;
    private String mUserName;
    /**
     * Set by getFirstPageData so that setUserVisibleHint starts the first load only once.
     */
    private boolean mFollowingLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity and kept for views, dialogs, broadcasts and
        // preferences, so the host must be an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //For getting AnimationSet
        mAnimationSet = new AnimationSet(false);
        Synera synera = (Synera) mActivity.getApplication();
        mSharedPreferencesManager = new SharedPreferencesManager(mActivity);
        // Arguments are read only when userId is present; otherwise the id stays 0, isMyProfile
        // false and the user name null.
        Bundle args = getArguments();
        if (args != null && args.containsKey("userId")) {
            mAccountableId = args.getInt("userId");
            isMyProfile = args.getBoolean("my_profile");
            mUserName = args.getString("userName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout holding the list, both progress wheels, the empty text and the retry
        // view; the views are looked up later, in onViewCreated.
        return inflater.inflate(R.layout.frament_followers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be found before the receivers are registered, since any of the three
        // broadcasts leads to getFirstPageData, which touches them.
        initViews(view);
        // The three receivers registered here are unregistered in onDestroy. Each one resets
        // paging and reloads from page one under its own conditions.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUnFollowReceiver, new IntentFilter("Unfollow_click"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFollowClickReceiver, new IntentFilter("follow_click"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mLoginBroadCastReceiever, new IntentFilter("login_success"));
    }

    /**
     * Initializing Views
     * @param rootView
     */
    private void initViews(View rootView) {
        mEmptyTextView = (TextView) rootView.findViewById(R.id.emptyTextView);
        // setDefaultView has to run last, because it animates the progress and no-internet layouts
        // that the init calls before it look up.
        initRecyclerView(rootView);
        initProgressWheel(rootView);
        initNoInternetView(rootView);
        initProgressDialog();
        initNestedScrollView(rootView);
        setDefaultView();
    }

    /**
     * Setting Default View
     */
    private void setDefaultView() {
        // Starting state: the retry layout is faded out and the progress wheel faded in while the
        // first page is awaited.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

    }

    /**
     * Initializing NestedScrollView
     * @param rootView
     */
    private void initNestedScrollView(View rootView) {
        mNestedScrollView = (NestedScrollView) rootView.findViewById(R.id.scrolling_container);
    }

    /**
     * Initializing ProgressDialog
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(getString(R.string.please_wait));
    }

    /**
     * Initializing No Internet View
     * @param rootView
     */
    private void initNoInternetView(View rootView) {
        mConnectionContainer = (RelativeLayout) rootView.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) rootView.findViewById(R.id.noInternetLL);
        RippleView rippleView = (RippleView) rootView.findViewById(R.id.retry_button_ripple_container);
        // Tapping retry reaches onComplete, which restarts loading through getFirstPageData.
        rippleView.setOnRippleCompleteListener(this);
    }

    /**
     * Initializing ProgressWheel
     * @param rootView
     */
    private void initProgressWheel(View rootView) {
        mProgressWheelLL = (LinearLayout) rootView.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) rootView.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelBottom = (ProgressWheel) rootView.findViewById(R.id.progressWheelBottom);
    }

    /**
     * Initializing RecyclerView
     * @param rootView
     */
    private void initRecyclerView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager recyclerLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // Child count is the number of rows currently laid out and item count is the
                // adapter size. The last visible position is zero-based, hence the +1 in the
                // checks below.
                visibleItemCount = mRecyclerView.getLayoutManager().getChildCount();
                totalItemsCount = mRecyclerView.getLayoutManager().getItemCount();
                lastVisibleItemPosition = recyclerLayoutManager.findLastVisibleItemPosition();
                // Paging runs only while loading is true and mNextPage is not 0; mNextPage is 0
                // while a broadcast-driven reload of page one is pending.
                if (loading) {
                    if (mNextPage != 0) {
                        // Example with sThreshHold 10: 20 rows with last visible position 9 gives
                        // 10 >= 20 - 10, so the next page is requested. With last visible position
                        // 8 it is not.
                        if ((lastVisibleItemPosition + 1 >= totalItemsCount - sThreshHold) || (lastVisibleItemPosition + 1 >= totalItemsCount - sThreshHold)) {
                            // Cleared so that this branch does not run again until the check
                            // further down sets it back.
                            loading = false;
                            setNextPage();
                            // mTotalPages is set by the first successful response, which is also
                            // what first builds the adapter. After a last page set mNextPage to
                            // Integer.MAX_VALUE, mPageCounter now exceeds the total, so the
                            // adapter is told it holds the last page.
                            if (mPageCounter <= mTotalPages) {
                                // Used here as the load call: with mPageCounter above 1 it shows
                                // the adapter's footer progress and then calls getNextPage.
                                onRetryButtonClicked();
                            } else {
                                mAdapter.lastPage();
                            }
                        }
                    }
                }
                if (!loading) {
                    // Re-arms paging. With 20 rows, 8 of them visible and last visible position 9,
                    // the test 12 <= 17 holds, so loading turns true again in the same callback. A
                    // repeated request for a page already in flight is then dropped by the
                    // running-task check in getNextPage.
                    if ((totalItemsCount - visibleItemCount) <= (lastVisibleItemPosition + visibleItemCount)) {
                        loading = true;
                    }
                }

            }
        });
    }

    /**
     * Track Data
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Screen tracking applies only to the owner's list.
        if(isVisibleToUser && isMyProfile) {
            UserProfileFragment.setCurrentScreen("My Following Screen");
            // The profile screen tag is sent only while the parent profile screen is itself
            // visible.
            if(UserProfileFragment.isUserProfileVisible){
                UserProfileFragment.tagUserProfileScreen();
            }
        }
        // Lazy start: the first page is fetched the first time this page becomes visible to the
        // user, not when its view is created.
        if(isVisibleToUser && ! mFollowingLoaded){
            getFirstPageData();
        }
    }

    /**
     *
     * @param args
     * @return Holding the new Following Fragment
     */
    public static Fragment newInstance(Bundle args) {
        // The arguments should carry userId, my_profile and userName, the keys onCreate reads.
        FollowingFragment followingFragmnet = new FollowingFragment();
        followingFragmnet.setArguments(args);
        return followingFragmnet;
    }

    /**
     * Load Next Page Data
     */
    @Override
    public void getNextPage() {
        // Does nothing once the fragment is detached, since getString and the activity are needed
        // below.
        if (isAdded()) {
            // The start time is taken before the running check, so it also moves when the request
            // is then dropped.
            mStartTime = System.currentTimeMillis();
            // A request is issued only when the current task is not running; a fresh task from
            // initAsync is still pending and passes. The old task is cancelled and a new task
            // object is made for each request.
            if (mGetFollowingListAsync.getStatus() != AsyncTask.Status.RUNNING) {
                mGetFollowingListAsync.cancel(true);
                mGetFollowingListAsync = new GetFollowingListAsync(this, mActivity);
                // The page number comes from mPageCounter, so callers set it before calling: to 1
                // for a reload, or through setNextPage when paging.
                mUrl = "https://api.shop.example/api/v1/user/following_users?user_id=" + mAccountableId + "&page=" + mPageCounter;
                Logger.d(TAG, mUrl);
                HashMap<String, String> headers = new HashMap<>();
                // Headers put before the login-header parsing survive a failure there. If the
                // stored login response is missing or malformed, the request still goes out with
                // Device-ID, Token, app_source and app_version, but without the session headers
                // and Sub-App.
                try {
                    headers.put("Device-ID", NetworkUtil.getDeviceId(mActivity));
                    headers.put("Token", getString(R.string.token));
                    headers.put("app_source", NetworkUtil.getSource());
                    headers.put("app_version", NetworkUtil.getAppVersion());
                    // The stored login response is JSON with an mHeaders object whose entries are
                    // arrays, and the first element of each array is the value sent.
                    JSONObject mHeaders = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    headers.put("access-token", mHeaders.getJSONArray("access-token").get(0).toString());
                    headers.put("client", mHeaders.getJSONArray("client").get(0).toString());
                    headers.put("token-type", mHeaders.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", mHeaders.getJSONArray("uid").get(0).toString());
                    headers.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
                Request request = new Request.RequestBuilder(mUrl, Request.RequestTypeEnum.GET).setHeaders(headers).build();
                mGetFollowingListAsync.executeTask(new Request[]{request});
            }
        }
    }

    /**
     * Set next page
     */
    @Override
    public void setNextPage() {
        // Moves the counter to the page the last response named as next. The scroll listener calls
        // this just before it decides whether to load.
        mPageCounter = mNextPage;
    }

    /**
     * No Internet View
     */
    @Override
    public void onNoInternet() {
        // Full-screen offline state: the list is hidden, and the connection container with the
        // no-internet layout and its retry button is shown.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mRecyclerView.setVisibility(View.GONE);
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    @Override
    public void getFirstPageData() {
        try {
            // Set before anything else, so that setUserVisibleHint will not start another first
            // load.
            mFollowingLoaded = true;
            mAnimationSet.reset();
            // The list is faded out only if it is showing, and the progress wheel is queued to
            // appear in its place.
            if (mRecyclerView.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mEmptyTextView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            // A task object exists only after a first load; either branch ends with a fresh task
            // from initAsync.
            if (mGetFollowingListAsync == null) {
                initAsync();

            } else {
                // A reload replaces a page request still running, so its answer cannot arrive
                // as page 1.
                mGetFollowingListAsync.cancel(true);
                initAsync();
            }
            // This method leaves mPageCounter as it is. The broadcast receivers set it to 1 before
            // calling, and the first load from setUserVisibleHint runs with its initial value of
            // 1.
            getNextPage();
        }
        catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(1, TAG, "URL dead", e);
            Crashlytics.logException(new Throwable(TAG + " URL Dead\n" + e.toString()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another user's list is tagged on every resume; the owner's list is tagged from
        // setUserVisibleHint instead.
        if (! isMyProfile) {
            EventManager.tagAppFlow("User Following Screen");
        }
    }

    private void initAsync() {
        mGetFollowingListAsync = new GetFollowingListAsync(this, mActivity);
    }

    /**
     *
     * @param rippleView
     */
    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry ripple is handled. The paths in this class that show it run on page-one
        // failures, so retrying restarts the first page.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            getFirstPageData();

        }
    }

    /**
     *
     * @param response
     */
    @Override
    public void onFollowersLoadedSuccess(Response response) {
        try {
            // A 200 with an empty list is treated as a failure and passed on with that code.
            // onFollowersLoadingFailed routes it to its generic branch: couldNotLoadFollowers on
            // page one, and hiding the footer progress on later pages.
            if (response.getResponseCode() == 200) {
                Gson gson = new Gson();
                Logger.d(TAG, " " + response.getBody());
                mFollowing = gson.fromJson(response.getBody(), Followings.class);
                mEndTime = System.currentTimeMillis();
                if (mFollowing.getFollowingUsers().size() != 0) {
                    // Page one replaces the whole list and the adapter; this is how a reload
                    // driven by a broadcast drops the stale rows.
                    if (mPageCounter == 1) {
                        mFollowingUsers = mFollowing.getFollowingUsers();
                        mAdapter = new FollowingUsersAdapter(this, mFollowingUsers, isMyProfile);
                        mRecyclerView.swapAdapter(mAdapter, false);
                        onFollowersDataLoaded();

                    } else {
                        // Later pages are appended in place. Example: with 20 rows held and 20
                        // more received, the call is notifyItemRangeInserted(20, 20).
                        int insertStart = mFollowingUsers.size();
                        mFollowingUsers.addAll(mFollowing.getFollowingUsers());
                        mAdapter.notifyItemRangeInserted(insertStart, mFollowing.getFollowingUsers().size());
                    }
                    // Updated on every page, so the scroll listener compares against the latest
                    // total.
                    mTotalPages = mFollowing.getTotalPages();
                    // A null next page means this page was the last. The adapter is told, and
                    // mNextPage becomes Integer.MAX_VALUE, so setNextPage pushes mPageCounter
                    // above mTotalPages and the scroll listener stops requesting.
                    if (mFollowing.getNextPage() != null) {
                        mNextPage = mFollowing.getNextPage();
                    } else {
                        mAdapter.lastPage();
                        mNextPage = Integer.MAX_VALUE;
                    }

                    if (isMyProfile) {
                        // Keeps the owner's stored following count equal to the server total after
                        // each page.
                        mSharedPreferencesManager.setFollowingCount(mFollowing.getTotalUsers());
                    }
                    tagEventFollowersLoadSuccess(response);
                } else {
                    onFollowersLoadingFailed(response);
                }
            } else {
                onFollowersLoadingFailed(response);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(1, TAG, "PARSE ERROOR", e);
            Crashlytics.logException(new Throwable(TAG + " Parse Error\n" + e.toString()));
        }

    }

    /**
     * Track the success of following load
     * @param response
     */
    private void tagEventFollowersLoadSuccess(Response response) {
        HashMap<String, String> eventProperties = new HashMap<>();
        // Milliseconds between the latest request in getNextPage and this answer. It is held as a
        // double, so the event shows it with a decimal part, for example 1234.0.
        double timeTaken = mEndTime - mStartTime;
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Request URL", response.getRequest().getUrl());
        eventProperties.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        EventManager.tagEvent("Following Users List Load Success", eventProperties);
        // Each successful page also sends a user_profile local broadcast.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("user_profile"));

    }

    /**
     * Load inital User Data
     */
    private void onFollowersDataLoaded() {
        // Reached from the page-one branch of onFollowersLoadedSuccess. It hides the retry layouts
        // and reveals the list in place of the progress wheel.
        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
        if (mPageCounter == 1) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }
    }

    /**
     * Load data failure
     * @param response
     */
    @Override
    public void onFollowersLoadingFailed(Response response) {
        int responseCode = response.getResponseCode();
        Logger.d(TAG, " " + responseCode);
        Logger.d(TAG, " " + response.getBody());
        mEndTime = System.currentTimeMillis();

        // Page-one failures change the whole screen and are reported as events. Failures of later
        // pages only touch the adapter footer and are not reported.
        if (mPageCounter == 1) {
            // Code 0 is handled as having no connection, and 204 as the user following nobody.
            if (responseCode == 0) {
                onNoInternet();
            } else if (responseCode == 204) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
                if (isAdded()) {
                    mEmptyTextView.setVisibility(View.VISIBLE);
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mEmptyTextView));
                    // The owner sees a fixed message; for another user, the userName argument is
                    // placed before the other-user text.
                    if (isMyProfile) {
                        mEmptyTextView.setText(getString(R.string.no_following_text));
                    } else {
                        mEmptyTextView.setText(mUserName + " " + getString(R.string.no_following_other_user));
                    }
                }
            } else if (responseCode == 500) {
                // A server error shows a toast and then the same retry view as the offline case.
                Toast.makeText(mActivity, "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else {
                couldNotLoadFollowers();
            }
            tagEventFollowingUserLoadFailure(response);
        } else {
            if (responseCode == 0) {
                onNoInternetFooterView();

            } else if (responseCode == 204) {
                // No content on a later page means the list has ended.
                mAdapter.lastPage();
            } else if (responseCode == 500) {
                Toast.makeText(mActivity, "Server error", Toast.LENGTH_LONG).show();
                onNoInternetFooterView();
            } else {
                couldNotLoadFollowersFooterView();
            }

        }
    }

    /**
     *
     * @param response
     */
    private void tagEventFollowingUserLoadFailure(Response response) {
        HashMap<String, String> eventProperties = new HashMap<>();
        double timeTaken = mEndTime - mStartTime;
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Response Code", String.valueOf(response.getResponseCode()));
        eventProperties.put("Response", response.getBody());
        eventProperties.put("Request URL", response.getRequest().getUrl());
        eventProperties.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        EventManager.tagEvent("Following Users List Load Failure", eventProperties);

    }

    /**
     * Hides the footer progress of the list
     */
    private void couldNotLoadFollowersFooterView() {
        // Scrolling near the end again reaches onRetryButtonClicked, which shows the footer
        // progress once more and retries the page.
        mAdapter.hideProgress();
    }

    private void onNoInternetFooterView() {
        mAdapter.hideProgress();
    }

    /**
     * Could not load followers
     */
    @Override
    public void couldNotLoadFollowers() {
        // Full-screen error state that reuses the no-internet layout with its retry button; the
        // list is faded out and the connection container made visible.
        mAnimationSet.reset();

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mConnectionContainer.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    /**
     * Profile Visible Based on the following user Clicked
     * @param viewClicked
     * @param position
     */
    @Override
    public void onFollowingUserClicked(View viewClicked, int position) {
        // Position is an index into the shared mFollowingUsers list that the adapter displays.
        FollowingUsers followingUsers = mFollowingUsers.get(position);
        switch (viewClicked.getId()) {
            case R.id.rippleView:
                // Tapping the row opens UsersProfileActivity with the row's name, counts, image,
                // follow state and id.
                Bundle bundle = new Bundle();
                bundle.putString("userName", followingUsers.getName());
                bundle.putInt("followerCount", followingUsers.getTotalFollowers());
                bundle.putInt("followingCount", followingUsers.getTotalUsers());
                bundle.putInt("designersCount", followingUsers.getTotalDesigners());
                bundle.putString("image_url", followingUsers.getImage());
                bundle.putBoolean("isFollowing", followingUsers.getFollowing());
                bundle.putInt("id", followingUsers.getId());
                Intent intent = new Intent(mActivity, UsersProfileActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                tagEventForUserClicked(followingUsers);
                break;
            case R.id.follow_button_rippleView:
                // Stored before any request is made, so that the follow and unfollow callbacks
                // patch this row.
                mLastClickPosition = position;
                if (mSharedPreferencesManager.getLoggedIn()) {
                    // The button toggles: a followed row is unfollowed, and any other row is
                    // followed.
                    if (followingUsers.getFollowing()) {
                        unfollowUser(followingUsers.getId());
                    } else {
                        followUser(followingUsers.getId());
                    }
                } else {
                    // Guests get the host's login fragment instead, and the host activity must be
                    // a BaseMenuActivity for this cast to succeed.
                    mSharedPreferencesManager.setLoginFragmentShown(false);
                    Bundle followArguments = new Bundle();
                    followArguments.putString("title", "Log in to follow this user\n\nConnect using");
                    ((BaseMenuActivity) mActivity).showLoginFragment(followArguments);
                }
                break;
        }
    }

    /**
     * Tracking Event on User Click
     * @param followingUsers
     */
    private void tagEventForUserClicked(FollowingUsers followingUsers) {
        // Reports the viewer's own counts from preferences alongside the tapped row's counts,
        // under an event name that tells the owner's list from another user's.
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("User Name", mSharedPreferencesManager.getUserName());
        eventProperties.put("User Follower Count", String.valueOf(mSharedPreferencesManager.getFollowersCount()));
        eventProperties.put("User Following Count", String.valueOf(mSharedPreferencesManager.getFollowingCount()));
        eventProperties.put("Following's Name", followingUsers.getName());
        eventProperties.put("Following's Follower Count", String.valueOf(followingUsers.getTotalFollowers()));
        eventProperties.put("Following's Following Count", String.valueOf(followingUsers.getTotalUsers()));
        eventProperties.put("Following Deisigner Count", String.valueOf(followingUsers.getTotalDesigners()));
        if (isMyProfile) {
            EventManager.tagEvent("My Following User Clicked", eventProperties);
        } else {
            EventManager.tagEvent("Others Following User Clicked", eventProperties);
        }

    }

    /**
     * Retry button clicked if no internet Connection is available
     */
    @Override
    public void onRetryButtonClicked() {
        try {
            if (mPageCounter == 1) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
                if (mNoInternetLL.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                }
                if (mProgressWheel.getVisibility() != View.VISIBLE) {
                    mConnectionContainer.setVisibility(View.VISIBLE);
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheel));
                }
                getNextPage();
            } else {
                mAdapter.showProgress();
                getNextPage();
            }
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "ShowProgress on page number: " + mPageCounter + " and url: " + mUrl, e);
            Crashlytics.logException(new Throwable(TAG + " page number " + mPageCounter + " url " + mUrl + "\n" + e.toString()));
        }
    }

    /**
     * @param userId
     */
    @Override
    public void followUser(long userId) {
        // Only one follow request runs at a time; a new tap cancels the previous task.
        if (mFollowAsync != null) {
            mFollowAsync.cancel(true);
        }
        mFollowAsync = new FollowUserAsync(this);
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        // The dialog stays up until a follow callback cancels it.
        mProgressDialog.show();
        HashMap<String, String> body = new HashMap<>();
        body.put("user_id", String.valueOf(userId));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(mActivity));
        headers.put("Token", getString(R.string.token));
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        try {
            // Session headers are read from the stored login response, as in getNextPage. Here
            // app_source, app_version and Sub-App are put after the parsing, so a parse failure
            // loses them as well.
            JSONObject loginHeaders = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            headers.put("access-token", loginHeaders.getJSONArray("access-token").get(0).toString());
            headers.put("client", loginHeaders.getJSONArray("client").get(0).toString());
            headers.put("token-type", loginHeaders.getJSONArray("token-type").get(0).toString());
            headers.put("uid", loginHeaders.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        // Following is a POST with the target id in the body; unfollowing below is a DELETE with
        // the id in the query.
        com.synera.android.network.Request request = new com.synera.android.network.Request.RequestBuilder("https://api.shop.example/api/v1/user/follow_user", com.synera.android.network.Request.RequestTypeEnum.POST).setHeaders(headers).setBody(body).build();
        mFollowAsync.executeTask(new Request[]{request});
    }

    /**
     * @param response
     */
    @Override
    public void onFollowUserSuccess(Response response) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (mFollowAsync != null)
                mFollowAsync.cancel(true);
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.cancel();
            // On 200 the row is patched locally instead of reloaded: it is marked as followed and
            // its follower count rises by one, so 41 becomes 42.
            if (response.getResponseCode() == 200) {
                FollowingUsers followingUser = mFollowingUsers.get(mLastClickPosition);
                followingUser.setFollowing(true);
                followingUser.setTotalFollowers(followingUser.getTotalFollowers() + 1);
                mFollowingUsers.set(mLastClickPosition, followingUser);
                mAdapter.notifyItemChanged(mLastClickPosition);
                Utils.showSnackBar(getString(R.string.follow_success) + " " + mFollowingUsers.get(mLastClickPosition).getName(), mActivity, Snackbar.LENGTH_LONG);
                // The owner's stored following count rises by one to match.
                mSharedPreferencesManager.setFollowingCount(mSharedPreferencesManager.getFollowingCount() + 1);
                // This fragment hears its own follow_click broadcast, and on the owner's list that
                // reloads from page one.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("follow_click"));
                tagEventForFollowUserSuccess(followingUser);
            } else {
                onFollowUserFailure(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(1, TAG, "PARSING ERROR", e);
            Crashlytics.logException(new Throwable(TAG + " Parse error\n" + e.toString()));
        }
    }

    /**
     * @param response
     */
    @Override
    public void onFollowUserFailure(Response response) {
        if (mFollowAsync != null) {
            mFollowAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // Code 0 shows the no-internet message, and any other failure shows a try-later message.
        if (response.getResponseCode() == 0) {
            Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_LONG);
        } else {
            Utils.showSnackBar(getString(R.string.try_later), mActivity, Snackbar.LENGTH_LONG);
        }
        tagEventForFollowUserFailure(response);

    }

    /**
     * @param userId
     */
    @Override
    public void unfollowUser(long userId) {
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        mProgressDialog.show();
        // A new unfollow request cancels any previous one still held.
        if (mUnfollowUserAsync != null)
            mUnfollowUserAsync.cancel(true);
        mUnfollowUserAsync = new UnfollowUserAsync(this);
        String url = "https://api.shop.example/api/v1/user/unfollow_user?user_id=" + userId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(mActivity));
        headers.put("Token", getString(R.string.token));
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        try {
            JSONObject loginHeaders = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            headers.put("access-token", loginHeaders.getJSONArray("access-token").get(0).toString());
            headers.put("client", loginHeaders.getJSONArray("client").get(0).toString());
            headers.put("token-type", loginHeaders.getJSONArray("token-type").get(0).toString());
            headers.put("uid", loginHeaders.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        com.synera.android.network.Request request = new com.synera.android.network.Request.RequestBuilder(url, com.synera.android.network.Request.RequestTypeEnum.DELETE).setHeaders(headers).build();
        mUnfollowUserAsync.executeTask(new Request[]{request});

    }

    /**
     * @param response
     */
    @Override
    public void onUnfollowUserSuccess(Response response) {
        if (mUnfollowUserAsync != null)
            mUnfollowUserAsync.cancel(true);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // On 200 the row is marked as not followed and its follower count drops by one.
        if (response.getResponseCode() == 200) {
            FollowingUsers followingUser = mFollowingUsers.get(mLastClickPosition);
            followingUser.setFollowing(false);
            followingUser.setTotalFollowers(followingUser.getTotalFollowers() - 1);
            mFollowingUsers.set(mLastClickPosition, followingUser);
            mAdapter.notifyItemChanged(mLastClickPosition);
            // The check keeps the stored count from going below 0; a count of 0 stays 0.
            if (mSharedPreferencesManager.getFollowingCount() >= 1) {
                mSharedPreferencesManager.setFollowingCount(mSharedPreferencesManager.getFollowingCount() - 1);
            }
            // An unfollowed user no longer belongs on the owner's list, so the row at the tapped
            // position is removed.
            if (isMyProfile) {
                mAdapter.notifyItemRemoved(mLastClickPosition);
                mFollowingUsers.remove(mLastClickPosition);
            }
            // The broadcast carries the unfollowed id. This fragment's own receiver hears it and
            // reloads page one on the owner's list, or on another user's list that has a row with
            // that id.
            Intent i = new Intent("Unfollow_click");
            i.putExtra("user_id", followingUser.getId());
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(i);
            tagEventForUnFollowClickSuccess(followingUser);
        } else {
            onUnfollowUserFailure(response);
        }
    }

    /**
     * @param response
     */
    @Override
    public void onUnfollowUserFailure(Response response) {
        if (mUnfollowUserAsync != null)
            mUnfollowUserAsync.cancel(true);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        if (response.getResponseCode() == 0) {
            Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_LONG);
        } else {
            Utils.showSnackBar(getString(R.string.try_later), mActivity, Snackbar.LENGTH_LONG);
        }
        tagEventForUnFollowClickFailure(response);
    }

    /**
     * @param followingUsers
     */
    private void tagEventForFollowUserSuccess(FollowingUsers followingUsers) {
        // Called after the row and the stored count were updated, so the counts reported are the
        // new ones.
        HashMap<String, String> eventProperties = new HashMap<String, String>();

        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("User Name", mSharedPreferencesManager.getUserName());
        eventProperties.put("User Follower Count", String.valueOf(mSharedPreferencesManager.getFollowersCount()));
        eventProperties.put("User Following Count", String.valueOf(mSharedPreferencesManager.getFollowingCount()));
        eventProperties.put("Following user Name", followingUsers.getName());
        eventProperties.put("Following's Follower Count", String.valueOf(followingUsers.getTotalFollowers()));
        eventProperties.put("Following's Following Count", String.valueOf(followingUsers.getTotalUsers()));
        eventProperties.put("Following Deisigner Count", String.valueOf(followingUsers.getTotalDesigners()));
        eventProperties.put("Source", TAG);

        EventManager.tagEvent("Follow Button Click Success", eventProperties);

    }

    /**
     * @param followingUsers
     */
    private void tagEventForUnFollowClickSuccess(FollowingUsers followingUsers) {
        HashMap<String, String> eventProperties = new HashMap<String, String>();

        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("User Name", mSharedPreferencesManager.getUserName());
        eventProperties.put("User Follower Count", String.valueOf(mSharedPreferencesManager.getFollowersCount()));
        eventProperties.put("User Following Count", String.valueOf(mSharedPreferencesManager.getFollowingCount()));
        eventProperties.put("Following user Name", followingUsers.getName());
        eventProperties.put("Following's Follower Count", String.valueOf(followingUsers.getTotalFollowers()));
        eventProperties.put("Following's Following Count", String.valueOf(followingUsers.getTotalUsers()));
        eventProperties.put("Following Deisigner Count", String.valueOf(followingUsers.getTotalDesigners()));
        eventProperties.put("Source", TAG);

        EventManager.tagEvent("Unfollow Button Click Success", eventProperties);
    }

    /**
     * @param response
     */
    private void tagEventForFollowUserFailure(Response response) {
        // Describes the row at mLastClickPosition, which is the row the failed request was for.
        HashMap<String, String> eventProperties = new HashMap<String, String>();

        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Response Code", String.valueOf(response.getResponseCode()));
        eventProperties.put("Response", String.valueOf(response.getBody()));
        eventProperties.put("User Name", mSharedPreferencesManager.getUserName());
        eventProperties.put("User Follower Count", String.valueOf(mSharedPreferencesManager.getFollowersCount()));
        eventProperties.put("User Following Count", String.valueOf(mSharedPreferencesManager.getFollowingCount()));
        eventProperties.put("Following user Name", mFollowingUsers.get(mLastClickPosition).getName());
        eventProperties.put("Following's Follower Count", String.valueOf(mFollowingUsers.get(mLastClickPosition).getTotalFollowers()));
        eventProperties.put("Following's Following Count", String.valueOf(mFollowingUsers.get(mLastClickPosition).getTotalUsers()));
        eventProperties.put("Following Deisigner Count", String.valueOf(mFollowingUsers.get(mLastClickPosition).getTotalDesigners()));
        eventProperties.put("Source", TAG);

        EventManager.tagEvent("Follow Button Click Failure", eventProperties);

    }

    /**
     * Unfollow counterpart of tagEventForFollowUserFailure, reporting the response code, the body
     * and the tapped row.
     */
    private void tagEventForUnFollowClickFailure(Response response) {
        HashMap<String, String> eventProperties = new HashMap<String, String>();

        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Response Code", String.valueOf(response.getResponseCode()));
        eventProperties.put("Response", String.valueOf(response.getBody()));
        eventProperties.put("User Name", mSharedPreferencesManager.getUserName());
        eventProperties.put("User Follower Count", String.valueOf(mSharedPreferencesManager.getFollowersCount()));
        eventProperties.put("User Following Count", String.valueOf(mSharedPreferencesManager.getFollowingCount()));
        eventProperties.put("Following user Name", mFollowingUsers.get(mLastClickPosition).getName());
        eventProperties.put("Following's Follower Count", String.valueOf(mFollowingUsers.get(mLastClickPosition).getTotalFollowers()));
        eventProperties.put("Following's Following Count", String.valueOf(mFollowingUsers.get(mLastClickPosition).getTotalUsers()));
        eventProperties.put("Following Deisigner Count", String.valueOf(mFollowingUsers.get(mLastClickPosition).getTotalDesigners()));
        eventProperties.put("Source", TAG);

        EventManager.tagEvent("Unfollow Button Click failure", eventProperties);
    }

    /**
     * On an unfollow, the owner's list always reloads. Another user's list reloads only when it
     * holds a row with the unfollowed id.
     */
    BroadcastReceiver mUnFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isMyProfile) {
                // The counter goes back to page one, so the reload asks for the first page and its
                // answer replaces the list; mNextPage 0 holds off scroll paging meanwhile.
                mPageCounter = 1;
                mNextPage = 0;
                getFirstPageData();
            } else {
                // An intent without user_id yields 0.
                int unfollowUserId = intent.getIntExtra("user_id", 0);
                if (mFollowingUsers != null && mFollowingUsers.size() > 0) {
                    for (int i = 0; i < mFollowingUsers.size(); i++) {
                        Logger.d(TAG, "unfollow Id : " + unfollowUserId);
                        Logger.d(TAG, "user id : " + mFollowingUsers.get(i).getId());
                        if (mFollowingUsers.get(i).getId() == unfollowUserId) {
                            mPageCounter = 1;
                            mNextPage = 0;
                            getFirstPageData();
                            break;
                        }
                    }

                }
            }
        }
    };

    /**
     * Follow changes made elsewhere reload only the owner's list, whose contents they change.
     */
    private BroadcastReceiver mFollowClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "Broadcast for follow received");
            if (isMyProfile) {
                // mNextPage 0 blocks scroll paging until the new first page answers.
                mPageCounter = 1;
                mNextPage = 0;
                getFirstPageData();
            }
        }
    };

    /**
     * Login state changes reload another user's list, whose rows carry a follow state for the
     * viewer; the owner's list is left alone.
     */
    private BroadcastReceiver mLoginBroadCastReceiever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isMyProfile) {
                String status = intent.getStringExtra("login_status");
                // Only the statuses login and logout, in any letter case, trigger the reload.
                if (status.equalsIgnoreCase("logout") || status.equalsIgnoreCase("login")) {
                        Logger.d(TAG, "login received");
                    mPageCounter = 1;
                    mNextPage = 0;
                    getFirstPageData();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three tasks are cancelled and the dialog closed before the receivers registered in
        // onViewCreated are removed.
        if (mFollowAsync != null) {
            mFollowAsync.cancel(true);
        }
        if (mGetFollowingListAsync != null) {
            mGetFollowingListAsync.cancel(true);
        }
        if (mUnfollowUserAsync != null) {
            mUnfollowUserAsync.cancel(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFollowClickReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUnFollowReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLoginBroadCastReceiever);
    }

    /**
     * Part of PaginatedDataLoader; in this class pages arrive through onFollowersLoadedSuccess, so
     * the body stays empty.
     */
    @Override
    public void setFirstPageData(String data) {
    }
}
