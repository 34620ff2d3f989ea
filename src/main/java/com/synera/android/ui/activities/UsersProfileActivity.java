/*
 * Shows another user's profile: a collapsing header with name, picture and follower and following
 * counts read from the launching Intent's extras, a four-tab pager of lists, and a follow or
 * unfollow button. onCreate builds everything through initViews, where the header step runs before
 * the pager and button steps because it loads the extras into the fields those steps read. A
 * ripple tap on the button sends a follow POST or an unfollow DELETE through an async task, with
 * auth headers parsed from the stored login response. The task calls back into this activity,
 * which updates the button label, the local counts and the stored following count, then sends a
 * local broadcast.
 */
package com.synera.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.FollowUserAsync;
import com.synera.android.async.UnfollowUserAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.adapters.ProfileTabPagerAdapter;
import com.synera.android.ui.fragments.LoginDialogFragment;
import com.synera.android.ui.fragments.userProfileFragments.DesignersFollowingFragment;
import com.synera.android.ui.fragments.userProfileFragments.FollowersFragment;
import com.synera.android.ui.fragments.userProfileFragments.FollowingFragment;
import com.synera.android.ui.fragments.userProfileFragments.UsersWishListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the ripple listener for three containers and as the loader callback for both the follow
 * and unfollow tasks, so the results of both tasks come back to the callbacks below.
 */
public class UsersProfileActivity extends BaseMenuActivity implements RippleView.OnRippleCompleteListener,
        FollowUserAsync.FollowUserLoader,UnfollowUserAsync.UnfollowUserLoader {
    private static final String TAG = "UsersProfileActivity";
    private SimpleDraweeView mProfileImageView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Toolbar mToolBar;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private LoginDialogFragment mLoginDialogFragment;
    private TextView mFollowerCountTextView,mFollowingCountTextView,mUserNameTextView;
    private AppBarLayout mAppBarLayout;
    private RelativeLayout mHeaderView;
    private Button mFollowButton;
    private RippleView mFollowRippleContainer,mFollowingCountRippleContainer,mFollowerCountRippleContainer;
    /**
     * True when the viewer already follows this profile, read from the isFollowing extra. It
     * decides both the button label and whether a tap follows or unfollows, and it is flipped only
     * on a 200 response.
     */
    private boolean mIsFollowing = false;
    private String mUserName;
    /**
     * Profile owner's id from the id extra, or 0 when there are no extras. It is passed to the
     * pager fragments, compared with the logged-in id to hide the button, and sent in follow and
     * unfollow requests.
     */
    private int mAccountableId;
    /**
     * One follow task and one unfollow task are tracked; starting a new one cancels the previous
     * one of the same kind.
     */
    private FollowUserAsync mFollowAsync;
    private UnfollowUserAsync mUnfollowUserAsync;
    private ProgressDialog mProgressDialog;
    /**
     * Reused on every app bar offset change: it is reset, then receives any fade animation for the
     * toolbar logo.
     */
    private AnimationSet mAnimationSet;
    /**
     * Counts come from the launching extras. followerCount is changed locally by one after a
     * successful follow or unfollow rather than being fetched again.
     */
    private int followerCount, followingCount,designerCount;
    private SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Toolbar logo view found by getLogoViewUser. It stays hidden while the header is expanded,
     * and tapping it goes home.
     */
    View mLogoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        mSharedPreferencesManager = new SharedPreferencesManager(this);
        // false lets each added animation keep its own interpolator.
        mAnimationSet = new AnimationSet(false);
        initViews();
    }

    private void initViews() {
         mTabLayout = (TabLayout) findViewById(R.id.userProfileTabLayout);
         mViewPager = (ViewPager) findViewById(R.id.userProfileViewPager);
        // Order matters: initToolBar installs the support action bar that intHeaderViews titles,
        // and intHeaderViews loads the extras that setUpViewPager and initFollowButton read.
        initButtonRipple();
        initToolBar();
        intHeaderViews();
        setUpViewPager();
        initFollowButton();
       initProgressDialog(getString(R.string.please_wait));

    }

    /**
     * Creates the dialog without showing it; followUser and unfollowUser show it, and the
     * callbacks cancel it.
     */
    private void initProgressDialog(String message) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
    }

    private void initFollowButton() {
        mFollowButton = (Button) findViewById(R.id.followUserButton);
        // Hides the button on the viewer's own profile, meaning a logged-in id is stored and
        // parses to the same number as mAccountableId. With no stored id the button stays visible.
        if((Utils.getAccountableId() != null) && (mAccountableId == Integer.parseInt(Utils.getAccountableId()))){
            mFollowButton.setVisibility(View.GONE);
        }else {
            // The starting label reflects the isFollowing extra; the callbacks change it later.
            if (mIsFollowing) {
                mFollowButton.setText("unfollow");
            } else {
                mFollowButton.setText("Follow");
            }
        }

    }

    /**
     * Only the follow container is wired here; the two count containers get this listener in
     * intHeaderViews.
     */
    private void initButtonRipple() {
        mFollowRippleContainer = (RippleView) findViewById(R.id.follow_ripple_container);
        mFollowRippleContainer.setOnRippleCompleteListener(this);

    }

    private void initToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    }

    /**
     * Besides finding the header views, this reads the profile data from the Intent extras and
     * installs the collapse behaviour on the app bar.
     */
    private void intHeaderViews(){
        mFollowerCountTextView = (TextView) findViewById(R.id.profileFollowerCountTextView);
        mFollowingCountTextView = (TextView) findViewById(R.id.profileFollowingCountTextView);
        mFollowingCountRippleContainer = (RippleView) findViewById(R.id.followingCountRippleContainer);
        mFollowerCountRippleContainer = (RippleView) findViewById(R.id.followerCountRippleContainer);
        mFollowerCountRippleContainer.setOnRippleCompleteListener(this);
        mFollowingCountRippleContainer.setOnRippleCompleteListener(this);
        mProfileImageView = (SimpleDraweeView) findViewById(R.id.profileImageView);
        mUserNameTextView = (TextView) findViewById(R.id.profileNameTextView);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mHeaderView = (RelativeLayout) findViewById(R.id.headerRL);

        Intent intent = getIntent();
        Bundle dataBundle = intent.getExtras();

        // Without extras, the name, counts and id keep their defaults, and neither the image nor
        // the count text is set.
        if(dataBundle != null){
             mUserName = dataBundle.getString("userName");
             followerCount = dataBundle.getInt("followerCount");
             followingCount = dataBundle.getInt("followingCount");
             designerCount =dataBundle.getInt("designersCount");
             String imageUrl = dataBundle.getString("image_url");
            mIsFollowing = dataBundle.getBoolean("isFollowing");
            mAccountableId = dataBundle.getInt("id");

            if (mUserName != null) {
                mUserNameTextView.setText(mUserName);
                getSupportActionBar().setTitle(mUserName);
                // The name goes to the action bar title and to the name TextView. The collapsing
                // layout gets a single space so it draws no title of its own.
                mCollapsingToolbarLayout.setTitle(" ");
            } else {
                mUserNameTextView.setText("");
            }

            setProfileImage(imageUrl);
            updateCountsforUser();

        }

        // The logo must be set before getLogoViewUser runs, because that method searches the
        // toolbar for the logo's view. The logo starts invisible and fades in only when the bar
        // fully collapses.
        mToolBar.setLogo(R.mipmap.ic_go_home);
        mLogoView = getLogoViewUser();
        mLogoView.setVisibility(View.INVISIBLE);
        mLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });


        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Both fields live in this listener and persist across callbacks. scrollRange caches
            // the total range on the first call, and isShown records that the collapsed state was
            // reached, so the fade-out runs once on leaving it.
            Integer scrollRange = -1;
            Boolean isShown = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Doubling makes the header fully transparent at half collapse. With a range of
                // 300, an offset of -75 gives 0.5 and alpha 0.5, while -150 gives 1.0 and alpha 0.
                float percentage = ((float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange()) * 2;

                mHeaderView.setAlpha((1 - percentage));

                mAnimationSet.reset();

                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                // Offsets run from 0 when expanded to minus the range when collapsed, so this sum
                // is 0 only when fully collapsed.
                if(scrollRange + verticalOffset == 0){
                    if (mLogoView.getVisibility() != View.VISIBLE) {
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mLogoView));
                    }

                    // Keeps the collapsing title a single space while collapsed.
                    if (!mCollapsingToolbarLayout.getTitle().toString().equalsIgnoreCase("")) {
                        mCollapsingToolbarLayout.setTitle(" ");
                    }

                    isShown = true;
                }

                else if (isShown){
                    // Runs on the first offset after leaving the collapsed state; the logo fades
                    // out and the flag is reset, so this runs once per exit.
                    if (mLogoView.getVisibility() == View.VISIBLE) {
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimationInVisible(mLogoView));
                    }
                    if(mCollapsingToolbarLayout.getTitle().toString().equalsIgnoreCase("")
                            && mUserName != null){
                        mCollapsingToolbarLayout.setTitle(" ");
                    }
                    isShown = false;
                }

            }
        });

    }

    // Finds the toolbar's logo view by temporarily giving it a content description to search for.
    private View getLogoViewUser(){
        Boolean noLogoDesc;
        String logoDesc = null;

        noLogoDesc = TextUtils.isEmpty(mToolBar.getLogoDescription());

        // String.valueOf turns the CharSequence description into the text that the search below
        // uses.
        logoDesc = String.valueOf(!noLogoDesc ? mToolBar.getLogoDescription() : "logoContentDescription");
        mToolBar.setLogoDescription(logoDesc);

        ArrayList<View> potentialViews = new ArrayList<View>();
        // This matches content descriptions rather than visible text. The first match is taken.
        mToolBar.findViewsWithText(potentialViews, logoDesc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        View logoView = null;
        // logoView stays null when no view matches.
        if (potentialViews.size() > 0) {
            logoView = potentialViews.get(0);
        }
        // Puts back the null description only when the placeholder was used; an existing
        // description is left unchanged.
        if (noLogoDesc)
            mToolBar.setLogoDescription(null);

        return  logoView;
    }

    private void updateCountsforUser() {


        // Only one uses the singular, as in "1 Follower"; zero reads "0 Followers".
        if(followerCount == 1){
            mFollowerCountTextView.setText(followerCount + " Follower");
        }else{
            mFollowerCountTextView.setText(followerCount + " Followers");
        }
        // The Following label uses the same word for any count.
        mFollowingCountTextView.setText(followingCount + " Following");

    }

    @Override
    public void onComplete(RippleView rippleView) {
        super.onComplete(rippleView);
        // Dispatches on the tapped container's id.
        switch (rippleView.getId()){
            case R.id.follow_ripple_container:
                EventManager.log("Follow Clicked");
                // A logged-out tap opens the login dialog instead of sending a request, after the
                // loginFragmentShown flag is cleared.
                if (mSharedPreferencesManager.getLoggedIn()) {
                    if (mIsFollowing) {
                        unfollowUser(mAccountableId);
                    } else {
                        followUser(mAccountableId);
                    }
                } else {
                    mSharedPreferencesManager.setLoginFragmentShown(false);
                    Bundle params = new Bundle();
                    params.putString("title", "Log in to follow this user\n\nConnect using");
                    showLoginFragment(params);
                }
                break;

            case R.id.followingCountRippleContainer :
                // Pager indexes follow the tab order in setUpViewPager, with 0 for Followers and 1
                // for Following, so reordering the tabs there changes what these taps open.
                mViewPager.setCurrentItem(1);
                break;
            case R.id.followerCountRippleContainer :
                mViewPager.setCurrentItem(0);
                break;
        }
    }

    private void setProfileImage(String profileImage) {
        // A missing scheme is added before parsing so the image loader gets a full URL, and the
        // image is drawn rounded.
        Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(profileImage));
        mProfileImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
        mProfileImageView.setController(FrescoUtils.getDraweeController(mProfileImageView, uri, TAG));
    }

    private void setUpViewPager() {

        // One Bundle is shared by all four fragments and carries the profile id and name loaded in
        // intHeaderViews.
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("userId",mAccountableId);
        dataBundle.putString("userName",mUserName);
        dataBundle.putString("Source","App");



        ProfileTabPagerAdapter adapter = new ProfileTabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FollowersFragment.newInstance(dataBundle), "Followers");
        adapter.addFragment(FollowingFragment.newInstance(dataBundle), "Following");
        adapter.addFragment(DesignersFollowingFragment.newInstance(dataBundle), "Favourite Designers");
        adapter.addFragment(UsersWishListFragment.newInstance(dataBundle), "WishList");
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps up to two pages on each side of the current one alive. From the first tab, pages 0
        // to 2 stay created, and the wishlist tab is created once the current page is 1 or later.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void followUser(long accountableId) {

        // Cancels any earlier follow task so its callback does not arrive alongside the new one.
        if (mFollowAsync != null) {
            mFollowAsync.cancel(true);
        }
        mFollowAsync = new FollowUserAsync(this);

        HashMap<String, String> requestBody = new HashMap<>();
        // The body carries the activity's mAccountableId as the user_id value.
        requestBody.put("user_id", String.valueOf(mAccountableId));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));
        headers.put("Token", getString(R.string.token));

        // A fresh manager on the application context reads the stored login response; it shadows
        // the field of the same name inside this method.
        SharedPreferencesManager mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

        try {
            JSONObject loginResponse = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            // Each auth header is stored as a JSON array under mHeaders, and only the first
            // element of each is sent.
            JSONObject loginHeader = loginResponse.getJSONObject("mHeaders");

            headers.put("access-token", loginHeader.getJSONArray("access-token").get(0).toString());
            headers.put("client", loginHeader.getJSONArray("client").get(0).toString());
            headers.put("token-type", loginHeader.getJSONArray("token-type").get(0).toString());
            headers.put("uid", loginHeader.getJSONArray("uid").get(0).toString());

            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));

        }

        Request followUserRequest = new Request.RequestBuilder("https://api.shop.example/api/v1/user/follow_user", Request.RequestTypeEnum.POST).setHeaders(headers).setBody(requestBody).build();

        // The dialog is shown just before the task starts; the success or failure callback cancels
        // it.
        mProgressDialog.show();
        mFollowAsync.executeTask(followUserRequest);
    }

    @Override
    public void onFollowUserSuccess(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The finished task is cancelled but kept in the field until the next followUser replaces
        // it.
        if (mFollowAsync != null) {
            mFollowAsync.cancel(true);
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        // Only 200 counts as success. Any other code goes to onFollowUserFailure, which shows the
        // error snackbar and tags the failure event.
        if (response.getResponseCode() == 200) {
            mFollowButton.setText("unfollow");
            mIsFollowing = true;
            Utils.showSnackBar(getString(R.string.follow_success) + " " + mUserName, this, Snackbar.LENGTH_LONG);
            // The viewer's stored following count and this profile's follower count each rise by
            // one before updateCountsforUser redraws the text and the success event reads the
            // counts.
            mSharedPreferencesManager.setFollowingCount(mSharedPreferencesManager.getFollowingCount() + 1);
            followerCount = followerCount + 1;
            // This broadcast carries no extras, unlike the unfollow broadcast, which sends the
            // user id.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("follow_click"));
            updateCountsforUser();
            tagEventForFollowUserSuccess();
        } else {
            onFollowUserFailure(response);
        }
    }

    /**
     * Combines the viewer's stored name and counts with this profile's name and counts. Both the
     * viewer's following count and the profile's follower count already include the increment made
     * just before this call.
     */
    private void tagEventForFollowUserSuccess(){

        HashMap<String, String> eventParams = new HashMap();
        eventParams.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventParams.put("User Name", mSharedPreferencesManager.getUserName());
        eventParams.put("User Follower Count", String.valueOf(mSharedPreferencesManager.getFollowersCount()));
        eventParams.put("User Following Count", String.valueOf(mSharedPreferencesManager.getFollowingCount()));
        eventParams.put("Follower User Name", mUserName);
        eventParams.put("Follower's Follower Count", String.valueOf(followerCount));
        eventParams.put("Follower's Following Count", String.valueOf(followingCount));
        eventParams.put("Followers Deisigner Count", String.valueOf(designerCount));
        EventManager.tagEvent("Follow Button Click Success", eventParams);
    }


    @Override
    public void onFollowUserFailure(Response response) {
        if (mFollowAsync != null) {
            mFollowAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // Response code 0 is treated as no connection. Every other code, including non-200 codes
        // passed on from onFollowUserSuccess, shows the try-later message.
        if (response.getResponseCode() == 0) {
            Utils.showSnackBar(getString(R.string.no_internet), this, Snackbar.LENGTH_LONG);
        } else {
            Utils.showSnackBar(getString(R.string.try_later), this, Snackbar.LENGTH_LONG);
        }
        tagEventForFollowUserFailure(response);

    }

    /**
     * Sends the same fields as the success event, plus the response code, the response body and
     * this activity's tag as Source.
     */
    private void tagEventForFollowUserFailure(Response response){
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventParams.put("Response Code", String.valueOf(response.getResponseCode()));
        eventParams.put("Response", String.valueOf(response.getBody()));
        eventParams.put("User Name", mSharedPreferencesManager.getUserName());
        eventParams.put("User Follower Count", String.valueOf(mSharedPreferencesManager.getFollowersCount()));
        eventParams.put("User Following Count", String.valueOf(mSharedPreferencesManager.getFollowingCount()));
        eventParams.put("Follower User Name", mUserName);
        eventParams.put("Follower's Follower Count", "" + followerCount);
        eventParams.put("Follower's Following Count", String.valueOf(followingCount));
        eventParams.put("Followers Deisigner Count", String.valueOf(designerCount));
        eventParams.put("Source", TAG);
        EventManager.tagEvent("Follow Button Click Failure", eventParams);
    }


    @Override
    public void unfollowUser(long accountableId) {
        // Recreates the dialog if it is missing. Unlike followUser, this shows the dialog before
        // the request is built.
        if (mProgressDialog == null) {
            initProgressDialog(getString(R.string.please_wait));
        }
        mProgressDialog.show();
        if (mUnfollowUserAsync != null) {
            mUnfollowUserAsync.cancel(true);
        }
        mUnfollowUserAsync = new UnfollowUserAsync(this);
        // Unlike the follow request, the id travels in the query string and comes from the
        // accountableId argument, and the DELETE request has no body.
        String unfollowUrl = "https://api.shop.example/api/v1/user/unfollow_user?user_id=" + accountableId;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));
        headers.put("Token", getString(R.string.token));

        SharedPreferencesManager mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        // Builds the headers the same way as followUser, with the same logging fallback if the
        // stored login response cannot be read.
        try {
            JSONObject loginResponse = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject loginHeader = loginResponse.getJSONObject("mHeaders");

            headers.put("access-token", loginHeader.getJSONArray("access-token").get(0).toString());
            headers.put("client", loginHeader.getJSONArray("client").get(0).toString());
            headers.put("token-type", loginHeader.getJSONArray("token-type").get(0).toString());
            headers.put("uid", loginHeader.getJSONArray("uid").get(0).toString());

            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);


        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        Request unfollowUserRequest = new Request.RequestBuilder(unfollowUrl, Request.RequestTypeEnum.DELETE).setHeaders(headers).build();

        mUnfollowUserAsync.executeTask(unfollowUserRequest);
    }

    @Override
    public void onUnfollowUserSuccess(Response response) {
        if (mUnfollowUserAsync != null) {
            mUnfollowUserAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        // Mirrors the follow callback: only 200 flips the state, and anything else goes to
        // onUnfollowUserFailure.
        if (response.getResponseCode() == 200) {
            mFollowButton.setText("Follow");
            mIsFollowing = false;
            // Both counts drop by one. The broadcast carries the unfollowed user's id under
            // user_id so listeners can tell which user changed.
            mSharedPreferencesManager.setFollowingCount(mSharedPreferencesManager.getFollowingCount() - 1);
            followerCount = followerCount - 1;
            Intent followerCountIntent = new Intent("Unfollow_click");
            followerCountIntent.putExtra("user_id",mAccountableId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(followerCountIntent);
            updateCountsforUser();
            tagEventForUnFollowClickSuccess();
        } else {
            onUnfollowUserFailure(response);
        }


    }

    @Override
    public void onUnfollowUserFailure(Response response) {
        if (mUnfollowUserAsync != null) {
            mUnfollowUserAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // As in onFollowUserFailure, code 0 shows the no-connection message and any other code
        // shows the try-later message.
        if (response.getResponseCode() == 0) {
            Utils.showSnackBar(getString(R.string.no_internet), this, Snackbar.LENGTH_LONG);
        } else {
            Utils.showSnackBar(getString(R.string.try_later), this, Snackbar.LENGTH_LONG);
        }

        tagEventForUnFollowClickFailure(response);

    }
    private void tagEventForUnFollowClickSuccess(){

    }

    private void tagEventForUnFollowClickFailure(Response response){

    }
}
