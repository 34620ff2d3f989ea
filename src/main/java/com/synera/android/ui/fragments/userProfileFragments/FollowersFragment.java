/*
 * Lists the followers of one user page by page, with follow and unfollow buttons on each row.
 * GetFollowersAsync callbacks fill FollowersListAdapter and switch the screen between progress,
 * retry, empty text and the list. mPage always holds the next page to request: getFirstPage resets
 * it to 1, loadPage requests it, and each successful page appends its rows and advances it, while
 * the scroll listener asks for more near the end. A follow or unfollow request patches the tapped
 * row through mLastClickPosition, updates the stored following count and sends a local broadcast,
 * and mReloadReceiver reloads the list on these broadcasts and on login. The receiver, running
 * tasks and views belong to the view's lifetime and are released in onDestroyView.
 */
package com.synera.android.ui.fragments.userProfileFragments;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.FollowUserAsync;
import com.synera.android.async.GetFollowersAsync;
import com.synera.android.async.UnfollowUserAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.followers.Friend;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.UsersProfileActivity;
import com.synera.android.ui.adapters.userProfile.FollowersListAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The "Followers" tab of a profile (the user's own, or another user's in UsersProfileActivity):
 * paged list of the users who follow "userId", each with a follow / unfollow button. Loads the
 * first time the tab is shown. Arguments: "userId" (int), "my_profile", "userName".
 */
public class FollowersFragment extends Fragment implements GetFollowersAsync.FollowersDataListener,
        FollowersListAdapter.FollowersClickListener, FollowUserAsync.FollowUserLoader,
        UnfollowUserAsync.UnfollowUserLoader, RippleView.OnRippleCompleteListener {

    private static final String TAG = "FollowersFragment";
    /**
     * The next page is requested when the last visible row is this close to the end.
     */
    private static final int THRESHOLD = 5;
    /**
     * Stays 0 when there are no arguments or the key is missing, and is sent as user_id on every
     * page request.
     */
    private int mUserId;
    private boolean isMyProfile;
    private String mUserName;
    private RecyclerView mRecyclerView;
    private NestedScrollView mNestedScrollView;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private TextView mEmptyTextView;
    private ProgressDialog mProgressDialog;
    private SharedPreferencesManager mSharedPreferencesManager;
    private GetFollowersAsync mGetFollowersAsync;
    private FollowUserAsync mFollowAsync;
    private UnfollowUserAsync mUnfollowUserAsync;
    private FollowersListAdapter mAdapter;
    private List<Friend> mFollowers;
    /**
     * The next page to request, not the last one shown; with total_pages 3 it reads 2, 3 and then
     * 4 after the third page, which ends paging.
     */
    private int mPage = 1;
    /**
     * Replaced from total_pages on every successful page, and 1 when that field is absent.
     */
    private int mTotalPages = 1;
    /**
     * Guards against a second first-page load when both onViewCreated and setUserVisibleHint would
     * start one; onDestroyView clears it so a rebuilt view loads again.
     */
    private boolean mFollowersLoaded = false;
    /**
     * Row of the last follow-button press, read by the follow and unfollow callbacks.
     */
    private int mLastClickPosition;

    public static Fragment newInstance(Bundle args) {
        FollowersFragment fragment = new FollowersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys give 0, false and null, so the empty-list text may read "null has no
            // followers yet" when userName is absent.
            mUserId = args.getInt("userId");
            isMyProfile = args.getBoolean("my_profile");
            mUserName = args.getString("userName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_followers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getActivity();
        mSharedPreferencesManager = new SharedPreferencesManager(context);
        mEmptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.scrolling_container);
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) view.findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // mPage > 1 means page 1 has arrived and mPage <= mTotalPages means pages remain;
                // with 20 rows and THRESHOLD 5, scrolling until row index 14 is the last visible
                // row triggers the next page.
                if (mAdapter != null && mPage > 1 && mPage <= mTotalPages
                        && layoutManager.findLastVisibleItemPosition() + 1 >= mAdapter.getItemCount() - THRESHOLD) {
                    loadPage();
                }
            }
        });
        // The same receiver is registered for all three actions and removed once in onDestroyView,
        // so only a live view reacts to reloads.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(mReloadReceiver, new IntentFilter("follow_click"));
        broadcastManager.registerReceiver(mReloadReceiver, new IntentFilter("Unfollow_click"));
        broadcastManager.registerReceiver(mReloadReceiver, new IntentFilter("login_success"));
        // If the tab is already visible, setUserVisibleHint ran before the view existed and
        // skipped its load because mRecyclerView was null, so the first load happens here.
        if (getUserVisibleHint() && !mFollowersLoaded) {
            getFirstPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Screen naming and profile tagging happen only for the user's own followers tab.
        if (isVisibleToUser && isMyProfile) {
            UserProfileFragment.setCurrentScreen("My Followers Screen");
            if (UserProfileFragment.isUserProfileVisible) {
                UserProfileFragment.tagUserProfileScreen();
            }
        }
        // mRecyclerView is null before onViewCreated and after onDestroyView, and loading then
        // would touch views that don't exist.
        if (isVisibleToUser && !mFollowersLoaded && mRecyclerView != null) {
            getFirstPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only another user's followers list is tagged here; the own profile is tagged in
        // setUserVisibleHint.
        if (!isMyProfile) {
            EventManager.tagAppFlow("User Followers Screen");
        }
    }

    private void getFirstPage() {
        // Set before the request starts, so a visibility change during the load doesn't start
        // another one.
        mFollowersLoaded = true;
        mPage = 1;
        // A request still running would make loadPage return at once, so it is cancelled and
        // dropped so that the fresh page 1 is really requested.
        if (mGetFollowersAsync != null) {
            mGetFollowersAsync.cancel(true);
            mGetFollowersAsync = null;
        }
        showState(mProgressWheelLL);
        loadPage();
    }

    /**
     * Requests page mPage unless a request is already running.
     */
    private void loadPage() {
        // While a page is loading, scroll events call this repeatedly and are ignored. After a
        // failure mPage is unchanged, so a retry asks for the same page.
        if (mGetFollowersAsync != null && mGetFollowersAsync.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        String url = "https://api.shop.example/api/v1/user/followers?user_id=" + mUserId + "&page=" + mPage;
        Logger.d(TAG, url);
        mGetFollowersAsync = new GetFollowersAsync(this, getActivity());
        mGetFollowersAsync.executeTask(new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build());
    }

    /**
     * Shows one of the full-screen states (progress, retry, empty text) or, for null, the list.
     */
    private void showState(View state) {
        mRecyclerView.setVisibility(state == null ? View.VISIBLE : View.GONE);
        mNestedScrollView.setVisibility(state == null ? View.GONE : View.VISIBLE);
        // The full-screen container shows for the progress and retry states; for the empty text
        // only the scroll container and the text show; for null only the list shows.
        mConnectionContainer.setVisibility(state == mEmptyTextView || state == null ? View.GONE : View.VISIBLE);
        mProgressWheelLL.setVisibility(state == mProgressWheelLL ? View.VISIBLE : View.GONE);
        mNoInternetLL.setVisibility(state == mNoInternetLL ? View.VISIBLE : View.GONE);
        mEmptyTextView.setVisibility(state == mEmptyTextView ? View.VISIBLE : View.GONE);
    }

    /**
     * 200: {"followers":[...], "total_pages":N}. An empty list is handled like a 204.
     */
    @Override
    public void onFollowersFetchSuccess(Response response) {
        // The response can arrive after the fragment has left its activity, when getString and
        // view updates would fail.
        if (!isAdded()) {
            return;
        }
        try {
            if (response.getResponseCode() != 200) {
                onFollowersFetchFailed(response);
                return;
            }
            JSONObject body = new JSONObject(response.getBody());
            List<Friend> page = new Gson().fromJson(body.getJSONArray("followers").toString(), new TypeToken<List<Friend>>() {
            }.getType());
            // An empty page takes the 204 path: on page 1 it shows the empty text, and on later
            // pages it marks the last page.
            if (page.isEmpty()) {
                response.setResponseCode(204);
                onFollowersFetchFailed(response);
                return;
            }
            mTotalPages = body.optInt("total_pages", 1);
            // Page 1 replaces both the list and the adapter, which discards rows from an earlier
            // load, for example after a reload broadcast.
            if (mPage == 1) {
                mFollowers = page;
                mAdapter = new FollowersListAdapter(mFollowers, this, isMyProfile);
                mRecyclerView.swapAdapter(mAdapter, false);
                onFollowersDataLoaded();
            } else {
                // Later pages are appended to mFollowers, the list given to the adapter, and
                // announced starting at the old size; with 20 rows and 10 new ones that is
                // positions 20 to 29.
                int start = mFollowers.size();
                mFollowers.addAll(page);
                mAdapter.notifyItemRangeInserted(start, page.size());
            }
            // Advanced only after a page is stored, so a failed page keeps the same number.
            mPage++;
            if (mPage > mTotalPages) {
                mAdapter.lastPage();
            }
            // The total is stored only for the user's own profile, so another user's count never
            // overwrites it.
            if (isMyProfile && body.has("total_followers")) {
                mSharedPreferencesManager.setFollowersCount(body.getInt("total_followers"));
            }
        } catch (Exception e) {
            // A malformed body or a missing followers array ends here and shows the retry state
            // for page 1, or hides the footer progress for later pages.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Parse Error\n" + e.toString()));
            couldNotLoadData();
        }
    }

    @Override
    public void onFollowersDataLoaded() {
        showState(null);
    }

    @Override
    public void onFollowersFetchFailed(Response response) {
        if (!isAdded()) {
            return;
        }
        int responseCode = response.getResponseCode();
        // For later pages the rows already shown stay; a 204 marks the end and any other code only
        // stops the footer progress.
        if (mPage > 1) {
            if (responseCode == 204) {
                mAdapter.lastPage();
            } else {
                mAdapter.hideProgress();
            }
        } else if (responseCode == 204) {
            mEmptyTextView.setText(isMyProfile ? "You have no followers yet" : mUserName + " has no followers yet");
            showState(mEmptyTextView);
        } else {
            // Code 0 gets no snackbar here; the full-screen retry state is shown either way.
            if (responseCode != 0) {
                Utils.showSnackBar(getString(R.string.try_later), getActivity(), Snackbar.LENGTH_LONG);
            }
            couldNotLoadData();
        }
        // Every failure is logged, including the 204 that stands for an empty list, with the page
        // that was requested.
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Response Code", String.valueOf(responseCode));
        eventProperties.put("Page Number", String.valueOf(mPage));
        EventManager.tagEvent("Followers List Load Failure", eventProperties);
    }

    @Override
    public void couldNotLoadData() {
        // Page 1 failures, or failures with no adapter yet, replace the screen with the retry
        // state.
        if (mPage > 1 && mAdapter != null) {
            mAdapter.hideProgress();
        } else {
            showState(mNoInternetLL);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            // The full-screen retry restarts from page 1 with the progress state.
            getFirstPage();
        }
    }

    @Override
    public void onRetryButtonClicked() {
        // The adapter's footer retry asks again for mPage, which did not advance on the failure.
        mAdapter.showProgress();
        loadPage();
    }

    @Override
    public void onFollowerClicked(View view, int position) {
        // Rejects positions outside the list, such as a click delivered after the row left the
        // adapter.
        if (position < 0 || position >= mFollowers.size()) {
            return;
        }
        Friend friend = mFollowers.get(position);
        if (view.getId() == R.id.follow_button_rippleView) {
            // Stored before the request because the follow and unfollow callbacks get only the
            // response, not the row.
            mLastClickPosition = position;
            if (mSharedPreferencesManager.getLoggedIn()) {
                // A null following value counts as not following, so the tap follows the user.
                if (Boolean.TRUE.equals(friend.getFollowing())) {
                    unfollowUser(friend.getId());
                } else {
                    followUser(friend.getId());
                }
            } else if (getActivity() instanceof BaseMenuActivity) {
                mSharedPreferencesManager.setLoginFragmentShown(false);
                Bundle loginArguments = new Bundle();
                loginArguments.putString("title", "Log in to follow this user\n\nConnect using");
                ((BaseMenuActivity) getActivity()).showLoginFragment(loginArguments);
            }
            return;
        }
        // A tap anywhere except the follow button opens that follower's profile, passing the
        // counts and follow state the row already has.
        Bundle bundle = new Bundle();
        bundle.putString("userName", friend.getName());
        bundle.putInt("followerCount", friend.getTotalFollowers());
        bundle.putInt("followingCount", friend.getTotalUsers());
        bundle.putInt("designersCount", friend.getTotalDesigners());
        bundle.putString("image_url", friend.getImage());
        bundle.putBoolean("isFollowing", Boolean.TRUE.equals(friend.getFollowing()));
        bundle.putInt("id", friend.getId());
        Intent intent = new Intent(getActivity(), UsersProfileActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void followUser(long userId) {
        // Dismissed in onFollowUserSuccess, or through onFollowActionFailed.
        mProgressDialog.show();
        HashMap<String, String> body = new HashMap<>();
        body.put("user_id", String.valueOf(userId));
        mFollowAsync = new FollowUserAsync(this);
        mFollowAsync.executeTask(new Request.RequestBuilder("https://api.shop.example/api/v1/user/follow_user", Request.RequestTypeEnum.POST)
                .setHeaders(Headers.getRequestHeaders()).setBody(body).build());
    }

    @Override
    public void onFollowUserSuccess(Response response) {
        if (!isAdded()) {
            return;
        }
        mProgressDialog.dismiss();
        // Marks the row as followed and adds one to its follower count.
        Friend friend = setFollowing(true);
        mSharedPreferencesManager.setFollowingCount(mSharedPreferencesManager.getFollowingCount() + 1);
        Utils.showSnackBar(getString(R.string.follow_success) + " " + friend.getName(), getActivity(), Snackbar.LENGTH_LONG);
        // On the own profile this fragment's receiver gets this too and reloads the list from page
        // 1.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("follow_click"));
    }

    @Override
    public void onFollowUserFailure(Response response) {
        onFollowActionFailed(response);
    }

    @Override
    public void unfollowUser(long userId) {
        mProgressDialog.show();
        mUnfollowUserAsync = new UnfollowUserAsync(this);
        mUnfollowUserAsync.executeTask(new Request.RequestBuilder("https://api.shop.example/api/v1/user/unfollow_user?user_id=" + userId,
                Request.RequestTypeEnum.DELETE).setHeaders(Headers.getRequestHeaders()).build());
    }

    @Override
    public void onUnfollowUserSuccess(Response response) {
        if (!isAdded()) {
            return;
        }
        // Any code other than 200 is reported as a failure and leaves the row unchanged.
        if (response.getResponseCode() != 200) {
            onFollowActionFailed(response);
            return;
        }
        mProgressDialog.dismiss();
        Friend friend = setFollowing(false);
        // Keeps the stored count from dropping below 0; a count of 0 stays 0.
        if (mSharedPreferencesManager.getFollowingCount() >= 1) {
            mSharedPreferencesManager.setFollowingCount(mSharedPreferencesManager.getFollowingCount() - 1);
        }
        Intent intent = new Intent("Unfollow_click");
        // The unfollowed user's id lets other receivers update just that user.
        intent.putExtra("user_id", friend.getId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onUnfollowUserFailure(Response response) {
        onFollowActionFailed(response);
    }

    private void onFollowActionFailed(Response response) {
        if (!isAdded()) {
            return;
        }
        mProgressDialog.dismiss();
        // Code 0 shows the no-internet message; any other code shows the try-later message.
        Utils.showSnackBar(getString(response.getResponseCode() == 0 ? R.string.no_internet : R.string.try_later), getActivity(), Snackbar.LENGTH_LONG);
    }

    /**
     * Friend has no setters: the row at mLastClickPosition is replaced by a copy with the new
     * follow state and follower count.
     */
    private Friend setFollowing(boolean following) {
        Gson gson = new Gson();
        // The row is found through mLastClickPosition, not by user id.
        Friend friend = mFollowers.get(mLastClickPosition);
        JsonObject json = gson.toJsonTree(friend).getAsJsonObject();
        json.addProperty("following", following);
        // Clamped at 0: unfollowing a row with 0 followers gives max(0, -1) = 0, and following a
        // row with 4 gives 5.
        json.addProperty("total_followers", Math.max(0, friend.getTotalFollowers() + (following ? 1 : -1)));
        friend = gson.fromJson(json, Friend.class);
        mFollowers.set(mLastClickPosition, friend);
        mAdapter.notifyItemChanged(mLastClickPosition);
        return friend;
    }

    /**
     * On the own profile a follow or unfollow anywhere changes the follow buttons: reload. Another
     * user's list reloads on login or logout, which changes what "following" means.
     */
    private final BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean loginChange = "login_success".equals(intent.getAction());
            // Reloads happen only after a first load. Own profile: follow or unfollow gives true
            // != false and reloads, login gives true != true and does not. Another user's list:
            // only login reloads.
            if (mFollowersLoaded && isMyProfile != loginChange) {
                getFirstPage();
            }
        }
    };

    /**
     * The pager may destroy this page's view and build it again: the list then loads afresh when
     * the page is next shown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReloadReceiver);
        // cancel(true) asks each running request to stop. Callbacks that still arrive return early
        // once the fragment has left its activity.
        for (AsyncTask task : new AsyncTask[]{mGetFollowersAsync, mFollowAsync, mUnfollowUserAsync}) {
            if (task != null) {
                task.cancel(true);
            }
        }
        if (mAdapter != null) {
            mAdapter.onFragmentDestroy();
        }
        mProgressDialog.dismiss();
        // With mRecyclerView null, setUserVisibleHint won't load until a new view is built.
        mAdapter = null;
        mRecyclerView = null;
        mFollowersLoaded = false;
    }
}
