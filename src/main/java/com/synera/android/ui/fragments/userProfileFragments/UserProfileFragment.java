/*
 * Shows the signed-in user's profile: a header with name, avatar and follower and following
 * counts, above a tabbed ViewPager of child fragments. The header always reads from
 * SharedPreferencesManager. fetchUserProfile asks the server for fresh values, and
 * onUserProfileSuccess writes them back into preferences before redrawing the header. Local
 * broadcasts registered in onCreate and released in onDestroy keep the screen in step: a login or
 * logout rebuilds the pager, "user_profile" redraws the header, and follow or unfollow events
 * redraw the counts. Tapping the counts or the avatar jumps to the matching tab, and page changes
 * show or hide the host activity's sort/filter view.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.synera.android.R;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.UserProfile.GetUserProfile;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.ProfileTabPagerAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own page-change listener, profile-request listener and ripple-tap listener; these
 * are attached in setupViewPager, fetchUserProfile and initHeaderViews respectively.
 */
public class UserProfileFragment extends Fragment implements ViewPager.OnPageChangeListener, GetUserProfile.UserProfileListener, RippleView.OnRippleCompleteListener {

    private static final String TAG = "UserProfileFragment";
    /**
     * Kept from onAttach; fetchUserProfile reads the device id with it and onDestroy unregisters
     * the receivers with it.
     */
    private Activity mActivity;
    private SimpleDraweeView mUserImageView;
    private TextView mUserNameTextView;
    private TextView mFollowersCountTextView;
    private TextView mFollowingCountTextView;
    /**
     * Null until initViewPager runs; getCurrentItem, onComplete and onDestroy check for that
     * before using it.
     */
    public ViewPager mProfileViewPager;
    private TabLayout mProfileTabLayout;
    ProfileTabPagerAdapter mProfileTabPagerAdapter;
    private RippleView mFollowerCountRippleContainer;
    private RippleView mFollowingCountRippleContainer;
    private RippleView mUserImageRippleContainer;
    private RelativeLayout mHeaderView;
    private AppBarLayout mAppBarLayout;
    private RelativeLayout mFollowingFollowersRelativeLayout;
    RecentProductFragment mRecentProductFragment;
    /**
     * Static, so one value is shared by every instance; it stays null until setCurrentScreen is
     * first called.
     */
    private static String CURRENT_SCREEN;
    private SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Set by the logout broadcast and consumed once by setupViewPager, which then expands the app
     * bar and opens tab 2 (My Account).
     */
    boolean mIsFromLogout = false;
    /**
     * Guards the one-time "load_recent" broadcast sent the first time this fragment becomes
     * visible.
     */
    private Boolean isRecentLoaded = false;
    /**
     * Static copy of the latest visibility hint, written on every setUserVisibleHint call, both
     * true and false.
     */
    public static boolean isUserProfileVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        mActivity = (Activity) context;
    }

    /**
     * Stores the given bundle as the fragment's arguments; nothing in this class reads them back.
     */
    public static UserProfileFragment newInstance(Bundle bundle) {
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the receivers are registered, because each receiver and onViewCreated
        // read from it.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // Four receivers are registered here and released only in onDestroy, so they outlive any
        // view recreation; they touch header and pager views, which exist only after
        // onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLogoutReceiver, new IntentFilter("login_success"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mProfileInfoReceiver, new IntentFilter("user_profile"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUnFollowReceiver, new IntentFilter("Unfollow_click"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFollowClickReceiver, new IntentFilter("follow_click"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the request is sent because the success path writes into the
        // header views.
        initViews(view);
        // Logged-out users get no request, and initHeaderViews has already hidden the header for
        // them.
        if(mSharedPreferencesManager.getLoggedIn()){
            fetchUserProfile();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserProfileVisible = isVisibleToUser;
        if (isVisibleToUser) {
            tagUserProfileScreen();
            // Only the first visible call broadcasts; later calls just retag the screen. The flag
            // is never reset, so after a login or logout the logout receiver sends its own
            // "load_recent".
            if (!isRecentLoaded) {
                isRecentLoaded = true;
                Intent intent = new Intent("load_recent");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }

        }
    }

    /**
     * Does nothing while logged out, so a header hidden for a logged-out user stays hidden.
     */
    private BroadcastReceiver mProfileInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "Profile received");
            if (mSharedPreferencesManager != null && mSharedPreferencesManager.getLoggedIn())
                setUserInfoInHeader();
        }
    };

    private void initViews(View view) {
        // Builds the pager first, then the header; the tab layout's overscroll mode is then chosen
        // by the login state.
        initViewPager(view);
        initHeaderViews(view);
        if(mSharedPreferencesManager.getLoggedIn())
            mProfileTabLayout.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        else
            mProfileTabLayout.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public static String getCurrentScreen() {
        return CURRENT_SCREEN;
    }

    public static void setCurrentScreen(String screen) {
        // Adds a prefix to the given name, so "Wishlist" is stored as "UserProfile-Wishlist".
        CURRENT_SCREEN = "UserProfile-" + screen;
    }

    /**
     * Sends the current screen name to EventManager, skipping the call while CURRENT_SCREEN is
     * null or blank.
     */
    public static void tagUserProfileScreen(){
        if(!StringUtils.isBlank(getCurrentScreen())){
            EventManager.tagAppFlow(getCurrentScreen());
        }
    }

    private void initHeaderViews(View view) {
        mHeaderView = view.findViewById(R.id.headerRL);
        mFollowingFollowersRelativeLayout = view.findViewById(R.id.followingFollowersRelativeLayout);
        mFollowersCountTextView = view.findViewById(R.id.profileFollowerCountTextView);
        mFollowingCountTextView = view.findViewById(R.id.profileFollowingCountTextView);
        mUserNameTextView = view.findViewById(R.id.profileNameTextView);
        mUserImageView = view.findViewById(R.id.profileImageView);
        mFollowerCountRippleContainer = view.findViewById(R.id.followerCountRippleContainer);
        mFollowingCountRippleContainer = view.findViewById(R.id.followingCountRippleContainer);
        // All three containers share this one listener; onComplete tells them apart by view id.
        mFollowingCountRippleContainer.setOnRippleCompleteListener(this);
        mFollowerCountRippleContainer.setOnRippleCompleteListener(this);
        mAppBarLayout = view.findViewById(R.id.appBar);
        mUserImageRippleContainer = view.findViewById(R.id.userImageRippleContainer);
        mUserImageRippleContainer.setOnRippleCompleteListener(this);
        // Logged-out users see no header at all.
        if(mSharedPreferencesManager != null && mSharedPreferencesManager.getLoggedIn())
            setUserInfoInHeader();
        else
            mHeaderView.setVisibility(View.GONE);
    }

    /**
     * Shows whatever values were last stored in preferences; onUserProfileSuccess and the login
     * broadcast call this after those values change.
     */
    private void setUserInfoInHeader(){
        if(mSharedPreferencesManager != null && mSharedPreferencesManager.getLoggedIn()) {
            mHeaderView.setVisibility(View.VISIBLE);
            int followersCount = mSharedPreferencesManager.getFollowersCount();
            int followingCount = mSharedPreferencesManager.getFollowingCount();
            String userImage = mSharedPreferencesManager.getUserImage();
            // Guest logins show the stored email in place of a user name.
            String userName = mSharedPreferencesManager.isGuestLogin() ? mSharedPreferencesManager.getUserEmail() : mSharedPreferencesManager.getUserName();
            mUserNameTextView.setText(userName);
            // Designer builds hide the whole followers/following row instead of filling in the
            // counts.
            if (!Utils.isDesignerApp(getActivity())) {
                // Only one takes the singular: "0 Followers", "1 Follower", "2 Followers".
                if (followersCount == 1)
                    mFollowersCountTextView.setText(followersCount + " Follower");
                else
                    mFollowersCountTextView.setText(followersCount + " Followers");
                mFollowingCountTextView.setText(followingCount + " Following");
            } else mFollowingFollowersRelativeLayout.setVisibility(View.GONE);
            // The scheme is added before parsing so that a stored image path without one can still
            // be loaded by Fresco.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(userImage));
            mUserImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
            mUserImageView.setController(FrescoUtils.getDraweeController(mUserImageView, uri, TAG));
        }
    }

    private void initViewPager(View view) {
        mProfileViewPager = view.findViewById(R.id.profileViewPager);
        mProfileTabLayout = view.findViewById(R.id.profileTabLayout);
        setupViewPager();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            tagUserProfileScreen();
        }
    }

    /**
     * Builds a new adapter on every call, so calling it again after a login or logout replaces the
     * whole tab set. Recent and Wishlist share the same argument bundle.
     */
    private void setupViewPager() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Trending");
        bundle.putString("key", "collection");
        bundle.putString("value", "trending");
        bundle.putString("Source", "UserProfileFragment");
        // Tabs stay fixed unless the three follow tabs are added below, which switches the layout
        // to scrollable mode.
        mProfileTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mProfileTabPagerAdapter = new ProfileTabPagerAdapter(getChildFragmentManager());
        mRecentProductFragment = RecentProductFragment.newInstance(bundle);
        mProfileTabPagerAdapter.addFragment(mRecentProductFragment, "Recent");
        mProfileTabPagerAdapter.addFragment(WishlistFragment.newInstance(bundle), "Wishlist");
        mProfileTabPagerAdapter.addFragment(MyAccountFragment.newInstance(), "My Account");
        // The follow tabs need a numeric accountable id; Integer.parseInt throws
        // NumberFormatException if the stored id is not a number.
        if(mSharedPreferencesManager != null && mSharedPreferencesManager.getLoggedIn() && Utils.getAccountableId() != null) {
            Bundle followBundle = new Bundle();
            followBundle.putInt("userId", Integer.parseInt(Utils.getAccountableId()));
            followBundle.putBoolean("my_profile", true);
            followBundle.putString("userName", mSharedPreferencesManager.getUserName());
            if (!Utils.isDesignerApp(getActivity())) {
                // Tab order matters: onComplete opens index 3 for Followers and index 4 for
                // Following, and the logout receiver removes indices 3 to 5.
                mProfileTabPagerAdapter.addFragment(FollowersFragment.newInstance(followBundle), "Followers");
                mProfileTabPagerAdapter.addFragment(FollowingFragment.newInstance(followBundle), "Following");
                mProfileTabPagerAdapter.addFragment(DesignersFollowingFragment.newInstance(followBundle), "Favourite Designers");
                mProfileTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
        // When the fragment is not added, the new adapter is built but never attached to the
        // pager.
        if (isAdded() && mProfileViewPager != null) {
            mProfileViewPager.setAdapter(mProfileTabPagerAdapter);
            mProfileTabLayout.setupWithViewPager(mProfileViewPager);
            // A limit of six keeps all tabs, the three base tabs plus the three follow tabs, alive
            // while the user switches between them.
            mProfileViewPager.setOffscreenPageLimit(6);
            if(mIsFromLogout) {
                mIsFromLogout = false;
                // After a logout the pager opens My Account at index 2, with the app bar fully
                // expanded.
                mAppBarLayout.setExpanded(true);
                mProfileViewPager.setCurrentItem(2);
            }
            mProfileViewPager.addOnPageChangeListener(this);
        }
    }

    /**
     * Follow and unfollow events both redraw the two counts from preferences, so they show
     * whatever value the sender stored.
     */
    BroadcastReceiver mUnFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFollowersAndFollowinfCount();
        }
    };

    private BroadcastReceiver mFollowClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "Broadcast for follow received");
            updateFollowersAndFollowinfCount();
        }
    };

    /**
     * Unlike setUserInfoInHeader, this checks neither the login state nor the designer-build flag;
     * it only rewrites the two count texts.
     */
    private void updateFollowersAndFollowinfCount() {
        int followersCount = mSharedPreferencesManager.getFollowersCount();
        int followingCount = mSharedPreferencesManager.getFollowingCount();
        if (followersCount == 1)
            mFollowersCountTextView.setText(followersCount + " Follower");
        else
            mFollowersCountTextView.setText(followersCount + " Followers");
        mFollowingCountTextView.setText(followingCount + " Following");
    }

    /**
     * Reads the "login_status" extra of "login_success" broadcasts. "dismissed" returns at once;
     * "logout" drops the follow tabs, hides the header and marks the pager to open My Account;
     * "login" redraws the header. Any other status skips all three branches but still rebuilds the
     * pager.
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("login_status").equals("dismissed"))
                return;
            else if (intent.getStringExtra("login_status").equals("logout")) {
                mProfileTabPagerAdapter.removeFragment(3);
                mProfileTabPagerAdapter.removeFragment(4);
                mProfileTabPagerAdapter.removeFragment(5);
                mIsFromLogout=true;
                mHeaderView.setVisibility(View.GONE);
            }else if(intent.getStringExtra("login_status").equals("login")) {
                setUserInfoInHeader();
            }
            // Marks a recent-list reload as pending; it is cleared below only if the recent
            // fragment is already added.
            fromLogin=true;
            if (isAdded())
                if (getActivity() instanceof TabbedHomeActivity) {
                    ((TabbedHomeActivity) getActivity()).setLoadRecents(true);
                }
            // The pager is rebuilt after the branches, so the login state now held in preferences
            // decides whether the follow tabs come back.
            setupViewPager();
            // mRecentProductFragment now refers to the instance setupViewPager has just created.
            if (mRecentProductFragment.isAdded()) {
                Intent loadRecentIntent = new Intent("load_recent");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loadRecentIntent);
                fromLogin = false;
            }
        }
    };
    /**
     * Stays true when the new recent fragment was not yet added at the time of the broadcast.
     */
    Boolean fromLogin = false;

    /**
     * Does nothing while the fragment is detached; getString below needs an attached fragment and
     * would otherwise throw IllegalStateException.
     */
    private void fetchUserProfile(){
        if(isAdded()) {
            GetUserProfile getProfileTask = new GetUserProfile(this);
            String url = "https://api.store.example/api/v1/user/profile?user_id=" + Utils.getAccountableId();
            HashMap<String, String> header = new HashMap<String, String>();
            String device_id = NetworkUtil.getDeviceId(mActivity);
            header.put("Device-ID", device_id);
            header.put("Token", getString(R.string.token));
            header.put("app_source", NetworkUtil.getSource());
            header.put("app_version", NetworkUtil.getAppVersion());
            // The reply arrives in onUserProfileSuccess or onUserProfileFailed.
            getProfileTask.executeTask(new Request[]{new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(header).build()});
        }
    }

    /**
     * Only page selection matters here; scroll callbacks are left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the Recent tab (0) shows the sort/filter view, and every other tab hides it. This
        // assumes the host is TabbedHomeActivity.
        switch (position) {
            case 0:
                if(isAdded())
                    ((TabbedHomeActivity) getActivity()).showSortFilterView();
                break;
            case 1:
                if(isAdded())
                    ((TabbedHomeActivity) getActivity()).hideSortFilterView();
                break;
            case 2:
                if(isAdded())
                    ((TabbedHomeActivity) getActivity()).hideSortFilterView();
                break;
            default:
                if(isAdded())
                    ((TabbedHomeActivity) getActivity()).hideSortFilterView();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                // Forwards every activity result, whatever its request code, to each child
                // fragment, skipping null entries.
                List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                if (fragmentList != null) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
    /**
     * Only a 200 response updates anything. A missing or mistyped key throws JSONException, which
     * is logged and reported to Crashlytics; any fields already written before that key stay
     * written.
     */
    @Override
    public void onUserProfileSuccess(Response response) {
        if(mSharedPreferencesManager != null && response.getResponseCode() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                mSharedPreferencesManager.setUserName(jsonObject.getString("name"));
                mSharedPreferencesManager.setUserImage(jsonObject.getString("image"));
                mSharedPreferencesManager.setFollowersCount(jsonObject.getInt("total_followers"));
                // The following count is read from the "total_users" key.
                mSharedPreferencesManager.setFollowingCount(jsonObject.getInt("total_users"));

                setUserInfoInHeader();

            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
    }

    @Override
    public void onUserProfileFailed(Response response) {
        // A failure is only logged with its status code; the header keeps the values already
        // stored.
        Logger.d("onUserProfileFailed", response.getResponseCode()+"");
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Followers opens index 3, Following opens index 4, and the avatar opens My Account at
        // index 2. Indices 3 and 4 exist only when the follow tabs were added.
        switch (rippleView.getId()) {
            case R.id.followerCountRippleContainer:
                if (mProfileViewPager != null)
                    mProfileViewPager.setCurrentItem(3);
                break;
            case R.id.followingCountRippleContainer:
                if (mProfileViewPager != null)
                    mProfileViewPager.setCurrentItem(4);
                break;
            case R.id.userImageRippleContainer:
                if (mProfileViewPager != null)
                    mProfileViewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Returns 0, the Recent tab, while no pager exists.
     */
    public int getCurrentItem(){
        if(mProfileViewPager != null)
            return  mProfileViewPager.getCurrentItem();
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment as a page listener and clears the pager's child views before the
        // fragment goes away.
        if (mProfileViewPager != null) {
            mProfileViewPager.removeOnPageChangeListener(this);
            mProfileViewPager.removeAllViews();
        }
        // Releases the same four receivers registered in onCreate.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLogoutReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFollowClickReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mProfileInfoReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUnFollowReceiver);
    }
}
