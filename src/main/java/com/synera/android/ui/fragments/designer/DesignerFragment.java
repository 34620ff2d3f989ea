/*
 * Shows one designer's profile page: once the view exists it hides the cover photo, tabs, pager
 * and app bar, shows a progress view and fetches the profile with a GET request keyed by the
 * designer_id argument. The reply goes through onDesignerProfileLoaded to either
 * onDesignerLoadSuccess, which parses it with Gson into mDesignerProfile, sets the follow label
 * and builds the tab pager, or onDesignerLoadFail, which reveals the retry layout. A follow tap
 * runs through onComplete and onFollowClicked, which sends a follow POST or an unfollow DELETE
 * chosen by the button's current label; the result comes back through the loader callbacks.
 * Visibility changes are batched in the shared mAnimationSet, and a local broadcast receiver
 * registered in onCreate and removed in onDestroy reloads the profile when the login state
 * changes.
 */
package com.synera.android.ui.fragments.designer;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.FollowDesignerAsync;
import com.synera.android.async.UnfollowDesignerAsync;
import com.synera.android.async.designer.DesignerProfileAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.desinger.DesignerProfile;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.DesignerTabsViewPagerAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the callback target for three async loaders (profile, follow, unfollow) and for both
 * ripple containers, so one instance receives the results of every network call it starts.
 */
public class DesignerFragment extends Fragment implements
        RippleView.OnRippleCompleteListener,
        DesignerProfileAsync.ProfileLoader,
        FollowDesignerAsync.FollowDesignerLoader,
        UnfollowDesignerAsync.UnfollowDesignerLoader {
    /**
     * Used as the log tag, as the calling-class name for the cover image view, and as the prefix
     * of Crashlytics messages.
     */
    final String TAG = DesignerFragment.class.getSimpleName();

    WrapContentDraweeView mCoverPhotoImageView;
    ImageView mDisplayPictureImageView;

    TextView mTitleTextView;

    AppBarLayout mAppbarLayout;
    TabLayout mTabLayout;
    Toolbar mToolbar;
    Button mFollowButton;
    RippleView mFollowRippleContainer;


    ViewPager mViewPager;
    LinearLayout mNoInternetLinearLayout, mProgressBarContainer;
    Context mContext;

    CollapsingToolbarLayout mCollapsingToolbarLayout;

    /**
     * The three task fields are kept so that onDestroy can cancel them and the progress dialog's
     * cancel listener can stop a running follow or unfollow.
     */
    DesignerProfileAsync mDesignerProfileAsync;
    /**
     * Null until onDesignerLoadSuccess parses a reply; the follow, unfollow and analytics methods
     * read its id, name and counts, so they depend on a successful load first.
     */
    DesignerProfile mDesignerProfile;
    FollowDesignerAsync mFollowDesignerAsync;
    UnfollowDesignerAsync mUnfollowDesignerAsync;

    /**
     * Created with shareInterpolator false; callers reset it and then add the fade animations that
     * AnimationUtil builds for each batch of views.
     */
    AnimationSet mAnimationSet;

    RelativeLayout mConnectionContainer;
    boolean appBarLayoutCollapsed = false;

    /**
     * Assigned in initViewPagerAdapter to the Followers tab fragment, and called after a follow or
     * unfollow succeeds.
     */
    LoginListener mLoginListener;
    ProgressDialog mProgressDialog;
    /**
     * Only assigned in loadDesignerProfile, so onFollowClicked and onShareDesignerClicked need a
     * profile load to have started before they run.
     */
    SharedPreferencesManager mSharedPreferencesManager;

    /**
     * mStartTime is set when the profile request is built and mEndTime when a success or failure
     * is handled; their difference is the load time sent with the analytics events.
     */
    private long mStartTime;
    private long mEndTime;

    /**
     * The toolbar's logo view, found by getLogoView; it starts INVISIBLE and the offset listener
     * fades it in only while the app bar is fully collapsed.
     */
    View mLogoView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // onAttach runs before onCreate in the fragment lifecycle, so mContext is already set when
        // the receiver is registered here.
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        // Listens for the "login_success" action; the matching unregister call is in onDestroy, so
        // the receiver lives as long as the fragment instance.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLoginBroadCastReciever, new IntentFilter("login_success"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_designer, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Views must be looked up before the preload, because onDesignerProfilePreload immediately
        // animates the progress and no-internet containers found here.
        initViews(v);
        onDesignerProfilePreload();
    }

    private void initViews(View v) {
        // initAppbarLayout has to run before initToolbar, since initToolbar adds its offset
        // listener to mAppbarLayout; initTabLayout has to run before initViewPagerAdapter links
        // the tabs to the pager.
        initCoverPhotoImageView(v);
        initTabLayout(v);
        initViewPager(v);
        initNoInternetLayout(v);
        initAppbarLayout(v);
        initToolbar(v);
        initFollowButton(v);
    }

    public void collapseAppBarLayout() {
        // Passing false collapses the app bar, which in turn triggers the offset listener that
        // fades the home logo in.
        mAppbarLayout.setExpanded(false);
    }


    private void initProgressDialog() {
        // A new dialog is built for each follow tap; the follow and unfollow callbacks cancel it
        // once a reply arrives.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        // Cancelable so the user can back out of a slow request; the listener below then stops
        // whichever follow or unfollow task is still running.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mFollowDesignerAsync != null && mFollowDesignerAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    mFollowDesignerAsync.cancel(true);
                }
                if (mUnfollowDesignerAsync != null && mUnfollowDesignerAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    mUnfollowDesignerAsync.cancel(true);
                }
            }
        });
    }

    private void initFollowButton(View v) {

        mFollowRippleContainer = (RippleView) v.findViewById(R.id.follow_ripple_container);
        // Taps are handled in onComplete after the ripple animation ends, not on the button's own
        // click.
        mFollowRippleContainer.setOnRippleCompleteListener(this);

        mFollowButton = (Button) v.findViewById(R.id.follow);
    }

    private void initAppbarLayout(View v) {
        mAppbarLayout = (AppBarLayout) v.findViewById(R.id.appbar);
        // Kept hidden until onDesignerLoadSuccess fades it in, so the app bar does not show before
        // there is a profile to show.
        mAppbarLayout.setVisibility(View.GONE);
    }

    private void initToolbar(View v) {
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar);
        ((DesignerActivity) getActivity()).setSupportActionBar(mToolbar);

        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // Read from the fragment arguments, so the name is shown right away, before the profile
        // request returns.
        String title = getArguments().getString("designer_name");
        // The toolbar and collapsing titles are blanked so that only mTitleTextView shows the
        // designer name.
        mToolbar.setTitle("");
        // The logo has to be set before getLogoView runs, since that method searches the toolbar
        // for the logo's view.
        mToolbar.setLogo(R.mipmap.ic_go_home);
        mCollapsingToolbarLayout.setTitle(" ");
        ((DesignerActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon is read only after home-as-up is enabled, which is what gives the
        // toolbar a navigation icon to tint white.
        mToolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        mLogoView = getLogoView();
        // INVISIBLE rather than GONE keeps the logo's space in the toolbar, so fading it in later
        // does not shift the layout.
        mLogoView.setVisibility(View.INVISIBLE);

        mTitleTextView = (TextView) v.findViewById(R.id.titleTextView);
        mTitleTextView.setText(title);


        mLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });

        // Fades the home logo in when the app bar is fully collapsed and out again when it expands
        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Both values live in the listener object, so they persist between offset callbacks.
            Boolean isShown = false;
            Integer scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The shared set is reset on every offset change, so only the fade chosen for this
                // offset is added.
                mAnimationSet.reset();

                // The total scroll range is read once, on the first callback, and reused after
                // that.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                // verticalOffset is 0 when fully expanded and minus the scroll range when fully
                // collapsed; with a range of 300, an offset of -300 gives 0 and the logo fades in,
                // while a later offset of -200 gives 100 and it fades out.
                if (scrollRange + verticalOffset == 0) {
                    if (mLogoView.getVisibility() != View.VISIBLE)
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mLogoView));
                    isShown = true;
                } else if (isShown) {
                    if (mLogoView.getVisibility() == View.VISIBLE)
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimationInVisible(mLogoView));
                    isShown = false;
                }

            }
        });

    }

    /**
     * Opens the home screen with the extra target set to "home"; FLAG_ACTIVITY_CLEAR_TOP reuses an
     * existing home activity in the task and finishes the activities above it.
     */
    private void goHome() {
        Bundle bundle = new Bundle();
        bundle.putString("target", "home");
        Intent i = new Intent(getActivity(), TabbedHomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(bundle);
        startActivity(i);
        // Replaces the default window transition with the app's open and close animations for this
        // jump home.
        getActivity().overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    // Finds the toolbar's logo view by temporarily tagging it with a content description
    private View getLogoView() {
        // hasNoLogoDescription is true when the toolbar has no logo description yet. In that case a
        // placeholder description is set only for the search and cleared again afterwards. An
        // existing description is reused and left in place.
        Boolean hasNoLogoDescription = TextUtils.isEmpty(mToolbar.getLogoDescription());
        // String.valueOf turns the toolbar's CharSequence into the String that findViewsWithText
        // needs.
        String originalDescription = String.valueOf(!hasNoLogoDescription ? mToolbar.getLogoDescription() : "logoContentDescription");
        mToolbar.setLogoDescription(originalDescription);
        ArrayList<View> potentialViews = new ArrayList<View>();
        // Collects every view under the toolbar whose content description contains that text.
        mToolbar.findViewsWithText(potentialViews, originalDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Takes the first match, or null when no view matched.
        View logoView = potentialViews.size() > 0 ? potentialViews.get(0) : null;
        if (hasNoLogoDescription) {
            mToolbar.setLogoDescription(null);
        }
        return logoView;
    }

    private void initNoInternetLayout(View v) {
        mConnectionContainer = (RelativeLayout) v.findViewById(R.id.connectionContainer);
        mNoInternetLinearLayout = (LinearLayout) v.findViewById(R.id.noInternetLL);
        mProgressBarContainer = (LinearLayout) v.findViewById(R.id.progressWheelLL);

        // Only the colour scheme is set here; the progress container that holds this wheel is
        // shown and hidden through mAnimationSet.
        MaterialProgressBar progressWheel = (MaterialProgressBar) v.findViewById(R.id.progressWheel);

        progressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        // The no-internet layout starts hidden and is faded in only by onDesignerLoadFail.
        mNoInternetLinearLayout.setVisibility(View.GONE);
        RippleView retryRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);

        // The retry container shares this fragment's onComplete handler and is told apart from the
        // follow container by its view id.
        retryRippleView.setOnRippleCompleteListener(this);
    }

    private void initViewPager(View v) {
        mViewPager = (ViewPager) v.findViewById(R.id.designer_options_view_pager);
        // The pager stays hidden until the profile loads and its adapter is set.
        mViewPager.setVisibility(View.GONE);
    }

    private void initViewPagerAdapter() {
        // Called from the async success callback, which may arrive after the fragment is detached;
        // the child fragment manager and arguments are only used while it is attached.
        if (isAdded()) {
            DesignerTabsViewPagerAdapter adapter = new DesignerTabsViewPagerAdapter(getChildFragmentManager());

            DesignerProductsListingFragment designerProductsListingFragment = new DesignerProductsListingFragment();
            // All three tab fragments get the same arguments, including designer_id and
            // designer_name.
            designerProductsListingFragment.setArguments(getArguments());

            DesignerProductsReviewsFragment designerProductsReviewsFragment = new DesignerProductsReviewsFragment();
            designerProductsReviewsFragment.setArguments(getArguments());

            DesignerFollowersFragment designerFollowersFragment = new DesignerFollowersFragment();
            designerFollowersFragment.setArguments(getArguments());

            adapter.addFragment(designerProductsListingFragment, "Products");
            // The Reviews tab is added only when the "display_ratings" remote config flag is true,
            // so there are either two or three tabs.
            if (FirebaseRemoteConfig.getInstance().getBoolean(Utils.getFirebaseRemoteConfigKey("display_ratings"))) {
                adapter.addFragment(designerProductsReviewsFragment, "Reviews");
            }
            adapter.addFragment(designerFollowersFragment, "Followers");
            mViewPager.setAdapter(adapter);
            // A limit of 3 keeps every page (at most three) alive, so switching tabs does not
            // rebuild them.
            mViewPager.setOffscreenPageLimit(3);
            mTabLayout.setupWithViewPager(mViewPager);

            // The Followers fragment is kept as the listener so a later follow or unfollow can
            // notify it.
            mLoginListener = designerFollowersFragment;
        }
    }

    private void initTabLayout(View v) {
        mTabLayout = (TabLayout) v.findViewById(R.id.designer_options);
        mTabLayout.setVisibility(View.GONE);
    }

    private void initCoverPhotoImageView(View v) {
        mCoverPhotoImageView = (WrapContentDraweeView) v.findViewById(R.id.cover_photo);
        // The cover photo stays hidden until a successful load fades it in.
        mCoverPhotoImageView.setVisibility(View.GONE);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Both ripple containers report here; they are told apart by view id, and any other id is
        // ignored.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                // Retrying repeats the full preload, showing the progress view again before the
                // new request.
                onDesignerProfilePreload();
                break;
            case R.id.follow_ripple_container:
                onFollowClicked();
                break;
        }
    }

    public void onShareDesignerClicked() {

        // When logged out, the login-fragment-shown flag is cleared and the login screen is opened
        // with a share-specific title; otherwise the id and name from the arguments are passed to
        // the share helper.
        if (!mSharedPreferencesManager.getLoggedIn()) {
            mSharedPreferencesManager.clearLoginFragmentShown();
            Bundle bundle = new Bundle();
            bundle.putString("title", "You need to Log in to share this designer" + "\n" + "\n" + "Connect using");
            ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
        } else {
            String id = String.valueOf(getArguments().get("designer_id"));
            String name = String.valueOf(getArguments().get("designer_name"));
            Utils.shareDesigner(getActivity(), id, name);
        }
    }

    private void onFollowClicked() {
        // Logged-out users get the login screen instead of a request, so the progress dialog is
        // only shown for logged-in users.
        if (!mSharedPreferencesManager.getLoggedIn()) {
            mSharedPreferencesManager.clearLoginFragmentShown();
            Bundle bundle = new Bundle();
            bundle.putString("title", "You need to Log in to follow this designer" + "\n" + "\n" + "Connect using");
            ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
        } else {
            initProgressDialog();
            mProgressDialog.show();
            // The button label picks the request: "follow" sends a follow and "unfollow" sends an
            // unfollow, compared case-insensitively, so the label set after each load or success
            // is the follow state.
            if (mFollowButton.getText().toString().equalsIgnoreCase("follow")) {
                tagFollowDesignerClicked();
                followDesigner();
            } else if (mFollowButton.getText().toString().equalsIgnoreCase("unfollow")) {
                tagUnfollowDesignerClicked();
                unfollowDesigner();
            }
        }
    }

    private void tagFollowDesignerClicked() {
        // Reads mDesignerProfile, so it relies on a profile having loaded successfully.
        HashMap<String, String> tags = new HashMap<>();
        tags.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        tags.put("Designer Id", String.valueOf(mDesignerProfile.getId()));
        tags.put("Designer Name", mDesignerProfile.getName());
        tags.put("Designer City", mDesignerProfile.getCity());
        tags.put("Designer Rating", String.valueOf(mDesignerProfile.getAverageRating()));
        tags.put("Designer's Designs Quantity", String.valueOf(mDesignerProfile.getTotalDesigns()));
        tags.put("Designer's Followers Count", String.valueOf(mDesignerProfile.getTotalFollowers()));

        EventManager.tagEvent("Designer Follow Click", tags);
    }

    private void tagUnfollowDesignerClicked() {
        HashMap<String, String> tags = new HashMap<>();
        tags.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        tags.put("Designer Id", String.valueOf(mDesignerProfile.getId()));
        tags.put("Designer Name", mDesignerProfile.getName());
        tags.put("Designer City", mDesignerProfile.getCity());
        tags.put("Designer Rating", String.valueOf(mDesignerProfile.getAverageRating()));
        tags.put("Designer's Designs Quantity", String.valueOf(mDesignerProfile.getTotalDesigns()));
        tags.put("Designer's Followers Count", String.valueOf(mDesignerProfile.getTotalFollowers()));

        EventManager.tagEvent("Designer Unfollow Click", tags);
    }

    @Override
    public void onDesignerProfilePreload() {
        // Fades the progress view in and the no-internet layout out before the request starts;
        // this runs on the first load and on every retry.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressBarContainer));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLinearLayout));
        loadDesignerProfile();
    }

    @Override
    public void loadDesignerProfile() {
        // Also reached from the login broadcast, so the request is only sent while the fragment is
        // attached.
        if (isAdded()) {
            mStartTime = System.currentTimeMillis();
            mDesignerProfileAsync = new DesignerProfileAsync(this);

            // The designer_id argument is appended as the last path segment; a missing argument
            // becomes the text "null".
            String url = "https://api.store.example/api/v1/designers/" + getArguments().get("designer_id");

            HashMap<String, String> headers = new HashMap<>();

            headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            headers.put("Token", getString(R.string.token));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            // These five headers go with every profile request, logged in or not.
            headers.put("Sub-App", EventManager.SUB_APP);

            // A new manager is created here on each load, and this is the only place the field is
            // set.
            mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

            // When logged in, the stored login response is parsed as JSON; its "mHeaders" object
            // maps each auth header name to an array, and the first element of each array is sent.
            if (mSharedPreferencesManager.getLoggedIn()) {
                try {
                    JSONObject data = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                    JSONObject headers_login = data.getJSONObject("mHeaders");
                    headers.put("access-token", headers_login.getJSONArray("access-token").get(0).toString());
                    headers.put("client", headers_login.getJSONArray("client").get(0).toString());
                    headers.put("token-type", headers_login.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", headers_login.getJSONArray("uid").get(0).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }

            }

            Request request = new Request.RequestBuilder(url,
                    Request.RequestTypeEnum.GET).setHeaders(headers).build();

            mDesignerProfileAsync.executeTask(request);
        }
    }

    @Override
    public void onDesignerProfileLoaded(Response response) {
        mAnimationSet.reset();
        // The progress view and the connection container are faded out on any reply; a failure
        // then fades the container back in.
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressBarContainer));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        // Only HTTP 200 counts as success; every other code, including the 0 used for no
        // connection, goes to the failure path.
        if (response.getResponseCode() == 200) {
            onDesignerLoadSuccess(response);
        } else {
            onDesignerLoadFail(response);
        }
    }

    @Override
    public void onDesignerLoadSuccess(Response response) {

        Gson gson = new Gson();
        try {
            // The end time is taken before parsing, so the logged duration covers the network wait
            // but not Gson.
            mEndTime = System.currentTimeMillis();
            DesignerProfile designerProfile = gson.fromJson(response.getBody(), DesignerProfile.class);
            mDesignerProfile = designerProfile;
            //loading cover photo
            Uri coverPhotoUri = Uri.parse(Utils.addHttpSchemeIfMissing(designerProfile.getImage()));
            mCoverPhotoImageView.setCallingClass(TAG);
            mCoverPhotoImageView.setImageURI(coverPhotoUri);
            //setting follow/unfollow button text
            if (designerProfile.getFollowing()) {
                mFollowButton.setText("Unfollow");
            } else {
                mFollowButton.setText("Follow");
            }
            // A new batch reveals the cover photo, tabs, app bar and pager together after the data
            // is in place.
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCoverPhotoImageView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mTabLayout));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mAppbarLayout));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mViewPager));
            initViewPagerAdapter();

            tagDesignerPageLoadSuccess();
        } catch (Exception e) {
            onDesignerLoadFail(response);
            Crashlytics.logException(new Throwable(TAG + " Response issue" + "\n" + response.getBody() + "\n" + e.toString()));
        }

    }

    @Override
    public void onDesignerLoadFail(Response response) {
        // The end time is set here as well, so the failure event also reports how long the load
        // took.
        mEndTime = System.currentTimeMillis();
        tagDesignerPageLoadFailure(response);
        // The set is not reset here, so these fade-ins join the animations already added by the
        // caller.
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLinearLayout));
    }

    private void tagDesignerPageLoadSuccess() {
        HashMap<String, String> tags = new HashMap<>();

        // The long difference is turned into a double, so 1200 ms is logged as "1200.0".
        double timeDiff = mEndTime - mStartTime;

        tags.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        tags.put("Designer Id", String.valueOf(mDesignerProfile.getId()));
        tags.put("Designer Name", mDesignerProfile.getName());
        tags.put("Designer City", mDesignerProfile.getCity());
        tags.put("Designer Rating", String.valueOf(mDesignerProfile.getAverageRating()));
        tags.put("Designer's Designs Quantity", String.valueOf(mDesignerProfile.getTotalDesigns()));
        tags.put("Designer's Followers Count", String.valueOf(mDesignerProfile.getTotalFollowers()));
        tags.put("Source", getArguments().getString("Source"));
        tags.put("Number Of milliseconds Taken", String.valueOf(timeDiff));
        Bundle args = getArguments();
        // The Api tag is added only when the webDeepLink argument exists and holds a non-null
        // string.
        if (args.containsKey("webDeepLink")) {
            if (args.getString("webDeepLink") != null) {
                tags.put("Api", "True");
            }
        }
        EventManager.tagEvent("Designer Load Success", tags);
        HashMap<String, String> designer = new HashMap<>();
        designer.put("Designer Id", String.valueOf(mDesignerProfile.getId()));
        designer.put("Designer Name", mDesignerProfile.getName());

        // Records this designer's id, name and image with the event manager after each successful
        // load.
        EventManager.setMostLikelyDesigner(designer, mDesignerProfile.getImage());
    }

    private void tagDesignerPageLoadFailure(Response response) {
        HashMap<String, String> tags = new HashMap<>();
        double timeDiff = mEndTime - mStartTime;
        tags.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Uses the arguments rather than mDesignerProfile, since on a failed load there may be no
        // parsed profile.
        tags.put("Designer Id", String.valueOf(getArguments().get("designer_id")));
        tags.put("Designer Name", getArguments().getString("designer_name"));
        tags.put("Response", response.getBody());
        tags.put("Response Code", "" + response.getResponseCode());
        tags.put("Source", getArguments().getString("Source"));
        tags.put("Number Of milliseconds Taken", String.valueOf(timeDiff));
        Bundle args = getArguments();
        if (args.containsKey("webDeepLink")) {
            if (args.getString("webDeepLink") != null) {
                tags.put("Api", "True");
            }
        }

        EventManager.tagEvent("Designer Load Failure", tags);
    }

    @Override
    public void followDesigner() {
        HashMap<String, String> body = new HashMap<>();
        // The designer id goes in the POST body, unlike unfollow, which puts it in the query
        // string.
        body.put("designer_id", String.valueOf(mDesignerProfile.getId()));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
        headers.put("Token", mContext.getString(R.string.token));

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        // The app_source, app_version and Sub-App headers are inside the try, so a failed parse of
        // the stored login response also leaves them out of the request.
        try {
            JSONObject data = new JSONObject(sharedPreferencesManager.getLoginResponse());
            JSONObject headers_login = data.getJSONObject("mHeaders");
            headers.put("access-token", headers_login.getJSONArray("access-token").get(0).toString());
            headers.put("client", headers_login.getJSONArray("client").get(0).toString());
            headers.put("token-type", headers_login.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headers_login.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        Request request = new Request.RequestBuilder("https://api.store.example/api/v1/user/follow_designer",
                Request.RequestTypeEnum.POST).setHeaders(headers).setBody(body).build();

        // A new task is built per request and kept in the field so onDestroy and the dialog's
        // cancel listener can stop it.
        mFollowDesignerAsync = new FollowDesignerAsync(this);
        mFollowDesignerAsync.executeTask(request);
    }

    @Override
    public void onFollowDesignerSuccess(Response response) {
        // The dialog is closed before the code check, so a non-200 reply just closes it with no
        // message.
        mProgressDialog.cancel();
        if (response.getResponseCode() == 200) {
            mFollowButton.setText("Unfollow");
            Utils.showSnackBar("You are now following " + mDesignerProfile.getName(), getActivity(), Snackbar.LENGTH_LONG);
            // The "follow_designer" broadcast tells other local receivers that the follow state
            // changed.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("follow_designer"));
            // Relies on initViewPagerAdapter having set the listener, which only happens after a
            // successful profile load.
            mLoginListener.onLoginComplete();
            tagEventForDesignerFollowSuccess();
        }

    }

    private void tagEventForDesignerFollowSuccess() {
        HashMap<String, String> tags = new HashMap<>();
        tags.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        tags.put("Designer Id", String.valueOf(mDesignerProfile.getId()));
        tags.put("Designer Name", mDesignerProfile.getName());
        tags.put("Designer City", mDesignerProfile.getCity());
        tags.put("Designer Rating", String.valueOf(mDesignerProfile.getAverageRating()));
        tags.put("Designer's Designs Quantity", String.valueOf(mDesignerProfile.getTotalDesigns()));
        tags.put("Designer's Followers Count", String.valueOf(mDesignerProfile.getTotalFollowers()));
        EventManager.tagEvent("Designer Follow Success", tags);
    }

    @Override
    public void onFollowDesignerFailure(Response response) {
        mProgressDialog.cancel();
        // A code of 0 is shown as the no-internet message; any other failure code gets the generic
        // error message.
        if (response.getResponseCode() == 0) {
            Utils.showSnackBar(mContext.getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_LONG);
        } else {
            Utils.showSnackBar(mContext.getString(R.string.some_error_occured), getActivity(), Snackbar.LENGTH_LONG);
        }
        tagEventForDesignerFollowFailure(response);
    }

    private void tagEventForDesignerFollowFailure(Response response) {
        HashMap<String, String> tags = new HashMap<>();
        tags.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        tags.put("Designer Id", String.valueOf(mDesignerProfile.getId()));
        tags.put("Designer Name", mDesignerProfile.getName());
        tags.put("Designer City", mDesignerProfile.getCity());
        tags.put("Designer Rating", String.valueOf(mDesignerProfile.getAverageRating()));
        tags.put("Designer's Designs Quantity", String.valueOf(mDesignerProfile.getTotalDesigns()));
        tags.put("Designer's Followers Count", String.valueOf(mDesignerProfile.getTotalFollowers()));
        tags.put("Response", response.getBody());
        tags.put("Response Code", "" + response.getResponseCode());
        // The request URL is read back from the response, so it records the exact endpoint that
        // failed.
        tags.put("Request URL", response.getRequest().getUrl());

        EventManager.tagEvent("Designer Follow Failure", tags);
    }

    @Override
    public void unfollowDesigner() {
        // Unfollow sends the designer id as a query parameter on a DELETE request, with no body.
        String url = "https://api.store.example/api/v1/user/unfollow_designer" + "?designer_id=" + mDesignerProfile.getId();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
        headers.put("Token", mContext.getString(R.string.token));

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        // As in followDesigner, a parse failure leaves out the auth headers and the app_source,
        // app_version and Sub-App headers.
        try {
            JSONObject data = new JSONObject(sharedPreferencesManager.getLoginResponse());
            JSONObject headers_login = data.getJSONObject("mHeaders");
            headers.put("access-token", headers_login.getJSONArray("access-token").get(0).toString());
            headers.put("client", headers_login.getJSONArray("client").get(0).toString());
            headers.put("token-type", headers_login.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headers_login.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        Request request = new Request.RequestBuilder(url,
                Request.RequestTypeEnum.DELETE).setHeaders(headers).build();

        mUnfollowDesignerAsync = new UnfollowDesignerAsync(this);
        mUnfollowDesignerAsync.executeTask(request);
    }

    @Override
    public void onUnfollowDesignerSuccess(Response response) {
        mProgressDialog.cancel();
        // As with follow, only a 200 flips the label back to "Follow" and sends the broadcast and
        // listener call.
        if (response.getResponseCode() == 200) {
            mFollowButton.setText("Follow");
            Utils.showSnackBar("You are not following this designer", getActivity(), Snackbar.LENGTH_LONG);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("follow_designer"));
            mLoginListener.onLoginComplete();
            tagEventForDesignerUnFollowSuccess();
        }
    }

    private void tagEventForDesignerUnFollowSuccess() {
        HashMap<String, String> tags = new HashMap<>();
        tags.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        tags.put("Designer Id", String.valueOf(mDesignerProfile.getId()));
        tags.put("Designer Name", mDesignerProfile.getName());
        tags.put("Designer City", mDesignerProfile.getCity());
        tags.put("Designer Rating", String.valueOf(mDesignerProfile.getAverageRating()));
        tags.put("Designer's Designs Quantity", String.valueOf(mDesignerProfile.getTotalDesigns()));
        tags.put("Designer's Followers Count", String.valueOf(mDesignerProfile.getTotalFollowers()));
        EventManager.tagEvent("Designer UnFollow Success", tags);
    }

    @Override
    public void onUnfollowDesignerFailure(Response response) {
        mProgressDialog.cancel();
        if (response.getResponseCode() == 0) {
            Utils.showSnackBar(mContext.getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_LONG);
        } else {
            Utils.showSnackBar(mContext.getString(R.string.some_error_occured), getActivity(), Snackbar.LENGTH_LONG);
        }
        tagEventForDesignerUnFollowFailure(response);

    }

    private void tagEventForDesignerUnFollowFailure(Response response) {
        HashMap<String, String> tags = new HashMap<>();
        tags.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        tags.put("Designer Id", String.valueOf(mDesignerProfile.getId()));
        tags.put("Designer Name", mDesignerProfile.getName());
        tags.put("Designer City", mDesignerProfile.getCity());
        tags.put("Designer Rating", String.valueOf(mDesignerProfile.getAverageRating()));
        tags.put("Designer's Designs Quantity", String.valueOf(mDesignerProfile.getTotalDesigns()));
        tags.put("Designer's Followers Count", String.valueOf(mDesignerProfile.getTotalFollowers()));
        tags.put("Response", response.getBody());
        tags.put("Response Code", "" + response.getResponseCode());
        tags.put("Request URL", response.getRequest().getUrl());
        EventManager.tagEvent("Designer UnFollow Failure", tags);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog only exists after a follow tap, hence the null check.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager = null;
        }

        // The tasks are cancelled so their callbacks do not run against a destroyed fragment and
        // its views.
        if (mDesignerProfileAsync != null) {
            mDesignerProfileAsync.cancel(true);
        }
        if (mFollowDesignerAsync != null) {
            mFollowDesignerAsync.cancel(true);
        }
        if (mUnfollowDesignerAsync != null) {
            mUnfollowDesignerAsync.cancel(true);
        }

        if (mViewPager != null) {
            // Clears the pager's child views when the fragment is destroyed.
            mViewPager.removeAllViews();
        }

        // Matches the registration in onCreate; mContext is still set because onDetach has not run
        // yet.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLoginBroadCastReciever);
    }

    private BroadcastReceiver mLoginBroadCastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the values "login" and "logout", compared case-insensitively, trigger a reload;
            // other values are ignored.
            String loginStatus = intent.getStringExtra("login_status");

            if (loginStatus.equalsIgnoreCase("logout") || loginStatus.equalsIgnoreCase("login")) {
                Logger.d(TAG, "login received");
                // The reload rebuilds the request headers from the new login state, and the reply
                // resets the follow label and tabs.
                if (isAdded()) {
                    loadDesignerProfile();
                }
            }
        }
    };

    /**
     * Implemented by the Followers tab fragment, which is stored in mLoginListener and called
     * after a follow or unfollow succeeds.
     */
    interface LoginListener {
        void onLoginComplete();
    }
}
