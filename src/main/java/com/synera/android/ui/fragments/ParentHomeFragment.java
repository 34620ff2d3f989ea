/*
 * Builds the home screen from one banner-and-tag response: a banner carousel, a row of menu tags
 * and a tab pager of child fragments. On view creation it renders any response cached in
 * SharedPreferencesManager at once, then loadBlocks fetches fresh data with GetBlocksAsync.
 * onBlocksLoaded parses the result, rebuilds the banners, the tags and, depending on two flags,
 * the pager, and stores the body as the new cache. It then starts a countdown that calls
 * loadBlocks again, so refreshes repeat while the fragment lives. Failures are routed by response
 * code to a no-internet view, a snackbar retry or a placeholder banner, and remote config picks
 * the menu or search icon, the feed tab and the refresh interval.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetBlocksAsync;
import com.synera.android.async.GetUnseenNotificationsAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.BannersTags.Banner;
import com.synera.android.models.BannersTags.BannerTags;
import com.synera.android.models.BannersTags.Tag;
import com.synera.android.models.BannersTags.Tags;
import com.synera.android.models.BlocksBannersTags.Block;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.SearchResultsActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.BannersPagerAdapter;
import com.synera.android.ui.adapters.DesignerTabsViewPagerAdapter;
import com.synera.android.ui.adapters.ProfileTabPagerAdapter;
import com.synera.android.ui.fragments.designer.DesignerProductsListingFragment;
import com.synera.android.ui.fragments.designer.DesignerProductsReviewsFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.viewpagerIndicator.HackyAutoScrollViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentHomeFragment extends Fragment implements GetBlocksAsync.BlocksLoader, BannersPagerAdapter.BannerClickListener, RippleView.OnRippleCompleteListener, GetUnseenNotificationsAsync.UnseenNotificationLoader {
    /**
     * Besides logging, sent as the Source property of Category Clicked events and used as a prefix
     * in crash messages.
     */
    private static final String TAG = ParentHomeFragment.class.getSimpleName();
    /**
     * Null until setCurrentScreen is called, and tagParentHomeScreen skips blank values.
     */
    private static String CURRENT_SCREEN;
    /**
     * Current blocks request, kept so the refresh timer can skip a reload while it is still
     * RUNNING and onDestroy can cancel it.
     */
    private GetBlocksAsync mGetBlocksAscyn;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private MaterialProgressBar mProgressBar;
    private HackyAutoScrollViewPager mBannerViewPager;
    private LinearLayout mBannerPagerIndicatorLL;
    private ViewPager mViewPager;
    private Context mContext;
    /**
     * Banners shown in the carousel, replaced by each parse or by the one-item placeholder; the
     * indicator, touch and click handlers index into it by page position.
     */
    private List<Banner> mBanners;
    private BannersPagerAdapter mBannersPagerAdapter;
    private CoordinatorLayout mCoordinateLayout;
    /**
     * Host activity, cast in onAttach(Activity) and told through onFragmentLoaded after each
     * successful network load.
     */
    private HomeFragment.FragmentLoader mFragmentLoader;
    /**
     * One shared set: each UI transition resets it before adding its fades, so fades queued for an
     * earlier state don't carry over.
     */
    private AnimationSet mAnimationSet;
    private ProfileTabPagerAdapter mProfileTabPagerAdapter;
    private LinearLayout mTagsLinearLayout;
    /**
     * Tags from the latest response; updateTags merges saved click counts into them before they
     * are stored back as the menu.
     */
    private List<Tag> mTags;
    private List<Block> mBlocks;
    private HorizontalScrollView mTagsHorizontalScrollView;
    private TabLayout mTabLayout;
    /**
     * Mirrors setUserVisibleHint: true while this page is the one the user sees. Static, so it can
     * be read without an instance and is shared by all instances.
     */
    public static boolean isParentHomeVisible;
    /**
     * Feed tab fragment; stays null unless the SHOW_FEED remote flag was on when a pager was
     * built, and each user checks for null.
     */
    private FeedsFragment mFeedFragment;
    /**
     * Start and end times in milliseconds of the latest blocks request; their difference is
     * reported in the load success and failure events.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Pending refresh; at most one exists because startRefreshCountDownTimer cancels the old one
     * before making another.
     */
    private CountDownTimer mCountDownTimer;
    private RippleView mMenuRippleView;
    private ImageView mSearchIconImageView;
    private TextView mSearchTextView;
    /**
     * Text of the bandwidth class measured during the last successful response; empty until the
     * first onBlocksLoaded.
     */
    private String connectionQuality = "";

    public static String getCurrentScreen() {
        return CURRENT_SCREEN;
    }

    /**
     * Prefixes the given name, so "Feed" is stored as "ParentHome-Feed".
     */
    public static void setCurrentScreen(String currentScreen) {
        CURRENT_SCREEN = "ParentHome" + "-" + currentScreen;
    }

    /**
     * Sends the current screen as an app-flow event, and sends nothing while no screen has been
     * set.
     */
    public static void tagParentHomeScreen(){
        if(!StringUtils.isBlank(getCurrentScreen())){
            EventManager.tagAppFlow(getCurrentScreen());
        }

    }

    /**
     * When true, a successful load builds the non-designer tab pager. onViewCreated clears it once
     * the pager has been built from cache, and onRetryButtonClicked sets it again.
     */
    Boolean setViewPager = true;
    /**
     * Set by the snackbar Retry action; while true, successful loads leave the existing tab pager
     * in place.
     */
    Boolean fromSnackbar = false;
    SharedPreferencesManager mSharedPreferencesManager;
    FirebaseRemoteConfig mFireBaseRemoteConfig;

    /**
     * Empty constructor needed because the system recreates fragments through it; newInstance also
     * passes no arguments.
     */
    public ParentHomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for view and resource work in later callbacks such as loadBlocks, buildCircles and
        // setIndicator.
        mContext = context;
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement HomeFragment.FragmentLoader; any other activity fails this cast
        // with ClassCastException.
        mFragmentLoader = (HomeFragment.FragmentLoader) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        mFireBaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        // Fetches remote config with the cache expiry stored in preferences and activates the
        // fetched values only on success, so later getBoolean and getLong reads see them. Until
        // the fetch finishes, reads in initViews, setUpViewPager and the timer use whatever values
        // were active before.
        mFireBaseRemoteConfig.fetch(mSharedPreferencesManager.getFirebaseRemoteConfigCacheExpiry()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mFireBaseRemoteConfig.activateFetched();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags the screen only when this page is actually shown, since setUserVisibleHint also
        // tags it when it becomes visible.
        if (getUserVisibleHint()) {
            tagParentHomeScreen();
        }
        // Redraws the tag row from the stored menu, so an order changed by earlier tag clicks
        // shows when the user returns.
        if(!mSharedPreferencesManager.getMenu().equalsIgnoreCase("")){
            setUpTags();
        }
        // Once GET_ACCOUNTS is granted, resets the never-ask-for-contacts flag to false.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            mSharedPreferencesManager.setNeverAskForContactsPermission(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible sets the static flag, tags the screen and starts the
        // unseen-notification read that ends in a Home Screen Visited event.
        if (isVisibleToUser) {
            isParentHomeVisible = true;
            tagParentHomeScreen();
            Logger.d(TAG, "VISIBLE TO USER");
            readUnseenNotification();
        } else {
            isParentHomeVisible = false;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_parent, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound first, because both the cached render below and loadBlocks use them.
        initViews(view);

        // With a cached response, the screen is built from it at once, as if a 200 response had
        // arrived. The tab pager is then marked as built, so the network result doesn't rebuild
        // it.
        if (!mSharedPreferencesManager.getBannerResponse().equalsIgnoreCase("")) {
            setViewPager = false;

            Response response = new Response();
            response.setBody(mSharedPreferencesManager.getBannerResponse());
            response.setResponseCode(200);
            loadBannersFromCache(response);

            // Hides the loading and connection views directly, so the cached content shows without
            // waiting for a fade.
            mConnectionContainer.setVisibility(View.GONE);
            mProgressWheelLL.setVisibility(View.GONE);

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCoordinateLayout));

            if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }
            if (mConnectionContainer.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mViewPager));
        }
        // A fresh request is sent even when the cache was used, so the cached content is replaced
        // once the network answers.
        loadBlocks();
    }


    private void initViews(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mCoordinateLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        mProgressBar = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mViewPager = (ViewPager) view.findViewById(R.id.homeTabsViewPager);
        mTabLayout = (TabLayout) view.findViewById(R.id.homeTabLayout);
        mBannerViewPager = (HackyAutoScrollViewPager) view.findViewById(R.id.bannerViewPager);
        mBannerPagerIndicatorLL = (LinearLayout) view.findViewById(R.id.bannerPagerIndicatorLL);
        mMenuRippleView = (RippleView) view.findViewById(R.id.menuRippleView);
        mSearchIconImageView = (ImageView) view.findViewById(R.id.searchIconImageView);
        mSearchTextView = (TextView) view.findViewById(R.id.searchTextView);
        mProgressBar.setColorSchemeResources(R.color.progress_wheel_color);
        RippleView retryButtonRippleContainer = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButtonRippleContainer.setOnRippleCompleteListener(this);
        // The main app, or any app with the SUBAPPS_MENU flag on, shows a menu button that opens
        // the drawer of the host, which must then be a TabbedHomeActivity. Other apps show a
        // search icon instead.
        if(Utils.isMainApp(getActivity()) || mFireBaseRemoteConfig.getBoolean(EventManager.SUBAPPS_MENU)){
            mSearchIconImageView.setVisibility(View.GONE);
            mMenuRippleView.setVisibility(View.VISIBLE);
            mMenuRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    ((TabbedHomeActivity)getActivity()).openDrawer();
                }
            });
        }else {
            mMenuRippleView.setVisibility(View.GONE);
            mSearchIconImageView.setVisibility(View.VISIBLE);
            mSearchIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isAdded guards against a click arriving after the fragment has left its
                    // activity, when getActivity would return null.
                    if (isAdded()) {
                        Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        // The search box is wired in every app and, unlike the icon, passes Home as the Source
        // extra.
        mSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAdded()){
                    EventManager.log("Search clicked. Home");
                    Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
                    intent.putExtra("Source","Home");
                    startActivity(intent);
                }
            }
        });

        // With GET_ACCOUNTS granted, the device account emails are also saved through Utils.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            mSharedPreferencesManager.setNeverAskForContactsPermission(false);
            Utils.saveDeviceEmails();
        }
        initTagsView(view);
    }

    private void initTagsView(View view) {
        mTagsHorizontalScrollView = view.findViewById(R.id.tagsHorizontalScrollView);
        mTagsLinearLayout = view.findViewById(R.id.tagsLinearLayout);
    }

    /**
     * Builds the fragment without arguments; all its data comes from the network or from the
     * preferences cache.
     */
    public static Fragment newInstance() {
        ParentHomeFragment fragment = new ParentHomeFragment();
        return fragment;
    }

    @Override
    public void loadBlocks() {
        // Skipped when the fragment is not attached, since getActivity and getString below need an
        // activity.
        if (isAdded()) {
            // Start time for the load-duration metric, paired with mEndTime, which is set when a
            // result or a failure comes back.
            mStartTime = System.currentTimeMillis();
            // The loading state is shown only when there is nothing to display yet, meaning no
            // banners in memory or no cached response; otherwise the current content stays visible
            // during a refresh.
            if (mBanners == null || mSharedPreferencesManager.getBannerResponse().equalsIgnoreCase("")) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mViewPager));
            }
            // Sampling runs until onBlocksLoaded stops it and reads the resulting connection
            // quality.
            DeviceBandwidthSampler.getInstance().startSampling();
            // A new task object is made for each request, and this fragment is passed as its
            // BlocksLoader, so the outcome returns through onBlocksLoaded.
            mGetBlocksAscyn = new GetBlocksAsync(this);
            // Designer apps load from the designer banners-and-tags endpoint; all other apps use
            // the fixed banner slider URL.
            String url = Utils.isDesignerApp(mContext) ?
                    ApiUrls.DESIGNER_BANNERS_TAGS : "https://api.store.example/api/v1//banner_slider";

            // Headers identify the device, token, app source, app version and sub-app on every
            // blocks request.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("Token", getString(R.string.token));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();
            mGetBlocksAscyn.executeTask(request);
        }
    }

    /**
     * The duration is in milliseconds, and the 1000 ms tick interval has no effect because onTick
     * is empty.
     */
    private void startRefreshCountDownTimer(int duration) {
        // Cancelling the previous timer keeps only one refresh pending, since every load result
        // and every cache replay starts a new one.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        Logger.d("debuglogging", TAG + " : startRefreshCountDownTimer() : count down timer : on start : " + duration);
        mCountDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Logger.d("debuglogging", TAG + " : startRefreshCountDownTimer() : count down timer : on finish");
                // Reloads only while attached and when the previous request is not still running,
                // so a slow request isn't duplicated. The onBlocksLoaded that follows starts the
                // next timer, which makes the refreshes repeat.
                if (isAdded() && mGetBlocksAscyn.getStatus() != AsyncTask.Status.RUNNING) {
                    Logger.d("debuglogging", TAG + " : startRefreshCountDownTimer() : loading blocks");
                    loadBlocks();
                }
            }
        }.start();
    }

    @Override
    public void onBlocksLoaded(Response response) {
        try {
            // Ends the sampling started in loadBlocks before the bandwidth class is read.
            DeviceBandwidthSampler.getInstance().stopSampling();
            connectionQuality = Utils.getConnectionBandwidth().toString();
            Logger.d("Connection Quality", connectionQuality);
            Gson gson = new Gson();
            // Any code other than 200, including 204 and 0, is routed in onBlocksLoadFailed.
            if (response.getResponseCode() == 200) {
                BannerTags bannersBlocks = gson.fromJson(response.getBody(), BannerTags.class);
                // A missing or empty banner list is replaced by the single placeholder banner, so
                // mBanners holds at least one item after a 200 response.
                if(bannersBlocks.getBanners() != null && bannersBlocks.getBanners().size() > 0){
                    mBanners = bannersBlocks.getBanners();
                }else{
                    createDefaultBanner();
                }
                mTags = bannersBlocks.getTags();
                mEndTime = System.currentTimeMillis();
                // Content fades in only if it was hidden, and the loading and connection views
                // fade out only if they show, so repeated refreshes queue no needless fades.
                if (mCoordinateLayout.getVisibility() == View.GONE) {
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCoordinateLayout));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mViewPager));
                }
                if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                }
                if (mConnectionContainer.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                }

                // The normal tab pager is rebuilt only while setViewPager is true and no snackbar
                // retry has happened. setViewPager is not cleared here, so while it stays true
                // each such refresh replaces the pager's adapter and its fragments.
                if (!Utils.isDesignerApp(mContext) && setViewPager && !fromSnackbar) {
                    setUpViewPager(response);
                }

                // Designer apps rebuild their fixed three-tab pager on every successful load.
                if (Utils.isDesignerApp(mContext)) {
                    setUpDesignerViewPager();
                }

                // The raw body becomes the cache that onViewCreated replays on the next view
                // creation and that onNoInternet checks to choose between the full-screen failure
                // view and the snackbar.
                setUpBanners();
                mSharedPreferencesManager.setBannerResponse(response.getBody());
                mFragmentLoader.onFragmentLoaded();
                tagEventForBlocksLoad(response);
                // Redraws the tag row with merged click counts, then stores search suggestions
                // built from the same tags.
                initTags();
                setSuggestions(mTags);
            } else
                onBlocksLoadFailed(response);

        } catch (Exception e) {
            e.printStackTrace();
            // A parse or setup error is logged with the body and then handled like a failed load,
            // so the user still sees the failure message.
            Crashlytics.logException(new Throwable(TAG + " Blocks response issue " + response.getBody() + "\n" + e.toString()));
            couldNotLoadBlocks();
        }
        // Runs after success, failure and exceptions alike, so a refresh is always scheduled; the
        // interval in milliseconds comes from remote config.
        startRefreshCountDownTimer((int) mFireBaseRemoteConfig.getLong(Utils.getFirebaseRemoteConfigKey("refresh_timer")));
    }

    /**
     * Builds a map from each title, as returned by StringUtils.capitalize, to a one-entry map of
     * the tag's key and value. The first tag with a given capitalized title wins, tags with a null
     * key are skipped, and titles matched by StringUtils.hasString against the exclusion list
     * holding "other" are left out. A null list stores an empty map, serialized as "{}".
     */
    private void setSuggestions(List<Tag> tags) {
        Map<String, HashMap<String, String>> map = new HashMap<>();
        String[] stringArray = {"other"};
        ArrayList<String> excludedTags = new ArrayList<>(Arrays.asList(stringArray));
        if(tags != null) {
            for (Tag tag : tags) {
                if (!map.containsKey(StringUtils.capitalize(tag.getTitle()))) {
                    if (tag.getKey() != null) {
                        if (!(StringUtils.hasString(excludedTags, tag.getTitle()))) {
                            Map<String, String> keyValue = new HashMap<>();
                            keyValue.put(tag.getKey(), tag.getValue());
                            map.put(StringUtils.capitalize(tag.getTitle()), (HashMap<String, String>) keyValue);
                        }
                    }
                }
            }
        }

        Gson gson = new Gson();
        String jsonString = gson.toJson(map);
        Logger.v(TAG, "Json : " + jsonString);
        // Stored under the Search Suggestions Tags key, replacing the previous set after each
        // successful load.
        mSharedPreferencesManager.setSearchSuggestions("Search Suggestions Tags", jsonString);
    }

    /**
     * Replays a cached body through the same setup steps as a live load. Unlike a live load, it
     * always builds the pager, does not notify the activity, sends no analytics and writes no
     * suggestions.
     */
    private void loadBannersFromCache(Response response) {
        try {
            Gson gson = new Gson();
            BannerTags bannersBlocks = gson.fromJson(response.getBody(), BannerTags.class);
            mBanners = bannersBlocks.getBanners();
            mTags = bannersBlocks.getTags();
            if (Utils.isDesignerApp(mContext)) {
                setUpDesignerViewPager();
            } else {
                setUpViewPager(response);
            }
            setUpBanners();
            initTags();
        } catch (Exception e) {
            e.printStackTrace();
            // Cache problems are only logged; the network load started right after this in
            // onViewCreated can still fill the screen.
            Crashlytics.logException(new Throwable(TAG + " Error loading from cache \n" + response.getBody() + "\n"));
        }
        // Schedules a refresh even for the cache path; the network result replaces this timer when
        // it starts its own.
        startRefreshCountDownTimer((int) mFireBaseRemoteConfig.getLong(Utils.getFirebaseRemoteConfigKey("refresh_timer")));
    }

    /**
     * Merging runs first, so the row drawn by setUpTags uses the saved click counts.
     */
    private void initTags() {
        updateTags();
        setUpTags();
    }

    /**
     * Copies saved click counts into the new tags by case-insensitive title match; for example, a
     * saved "Shoes" with 4 clicks gives a fetched "shoes" 4 clicks. Saved titles missing from the
     * response lose their counts, because storeTags then overwrites the menu with mTags in the
     * order the server sent them.
     */
    private void updateTags() {
        if(!TextUtils.isEmpty(mSharedPreferencesManager.getMenu())) {
            // The stored menu is a bare JSON array, so it is wrapped in an object under "tags" to
            // match the Tags model.
            String tagsJSON = "{\"tags\":" + mSharedPreferencesManager.getMenu() + "}";
            Tags tags = (new Gson()).fromJson(tagsJSON, Tags.class);
            for(int i = 0; i < tags.getTags().size(); i++){
                Tag menuTag = tags.getTags().get(i);
                for(int j = 0; j <  mTags.size(); j++){
                    Tag homeTag = mTags.get(j);
                    if(homeTag.getTitle().equalsIgnoreCase(menuTag.getTitle())){
                        homeTag.setClicks(menuTag.getClicks());
                    }
                }
            }
        }
        storeTags();
    }

    /**
     * Draws one view per stored menu tag, using the BlocksBannersTags Tag model. The parsed list
     * is shared by every click listener made here, so all clicks update the same list. Any error,
     * such as an unreadable menu, hides the whole tag row.
     */
    private void setUpTags() {
        try {
            String tagsJSON = "{\"tags\":" + mSharedPreferencesManager.getMenu() + "}";
            Gson gson = new Gson();
            final List<com.synera.android.models.BlocksBannersTags.Tag> tags = gson.fromJson(tagsJSON, com.synera.android.models.BlocksBannersTags.Tags.class).getTags();
            int tagsSize = tags.size();
            // Clears old tag views first, so repeated calls from onResume and from loads don't add
            // duplicates.
            mTagsLinearLayout.removeAllViews();
            for (int i = 0; i < tagsSize; i++) {
                // Index at build time; it is still sent as the cell number after clicks have
                // reordered the list.
                final int finalI = i;
                View tagItemView = LayoutInflater.from(mTagsLinearLayout.getContext()).inflate(R.layout.menu_tag_layout,mTagsLinearLayout,false);
                TextView tagTextView = tagItemView.findViewById(R.id.tagTextView);
                final String tagTitle = tags.get(i).getTitle();
                tagTextView.setText(tagTitle);
                // The bundle serves both as the ProductListingActivity extras and as the analytics
                // source in onTagClicked.
                final Bundle tagBundle = new Bundle();
                tagBundle.putString("title",tagTitle);
                tagBundle.putString("key", tags.get(i).getKey());
                tagBundle.putString("value", tags.get(i).getValue());
                tagBundle.putString("type", "Menu Tag");
                tagBundle.putString("Source", "tags");
                final com.synera.android.models.BlocksBannersTags.Tag tag = tags.get(i);
                tagItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.d(TAG,"Tag clicks " + tag.getClicks());
                        // Keeps the list ordered by click count, highest first. The clicked tag's
                        // count is raised, then the tag is removed and reinserted before the first
                        // tag whose count is no higher, or appended if there is none. For example,
                        // with counts [5,3,2], clicking the 2 makes it 3; the list becomes [5,3],
                        // 5<=3 fails and 3<=3 holds at k=1, giving [5, 3 (clicked), 3]. A tag that
                        // ties the first tag's count, which is read before removal, goes straight
                        // to index 0.
                        tag.setClicks(tag.getClicks() + 1);
                        int firstClickCount = tags.get(0).getClicks();
                        int currentClickedItemCount = tag.getClicks();
                        tags.remove(tag);
                        if(currentClickedItemCount == firstClickCount){
                            tags.add(0,tag);
                        }else {
                            for (int k = 0; k < tags.size(); k++) {
                                if (tags.get(k).getClicks() <= currentClickedItemCount) {
                                    tags.add(k, tag);
                                    break;
                                } else if (k == tags.size() - 1) {
                                    tags.add(tag);
                                    break;
                                }
                            }
                        }
                        // The new order is saved as the menu, but the visible row is not redrawn
                        // here; it shows on the next setUpTags, such as the one in onResume.
                        Gson gson = new Gson();
                        String tagsJSON = gson.toJson(tags);
                        Logger.d(TAG,tagsJSON);
                        mSharedPreferencesManager.setMenu(tagsJSON);
                        onTagClicked(tagBundle,finalI);
                    }
                });
                mTagsLinearLayout.addView(tagItemView);
            }
            // Shown only after every tag view has been added; the catch below hides the row
            // instead.
            mTagsHorizontalScrollView.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG +" Reading Menu Tags Exception\n" + e.toString()));
            mTagsHorizontalScrollView.setVisibility(View.GONE);
        }

    }

    /**
     * Writes mTags as the JSON array that setUpTags and updateTags read back as the menu.
     */
    private void storeTags() {
        Gson gson = new Gson();
        String tagsJSON = gson.toJson(mTags);
        mSharedPreferencesManager.setMenu(tagsJSON);
    }

    /**
     * A single banner gets a non-cycling adapter and no indicator dots. More than one gets a
     * cycling adapter that scrolls every 3000 ms, plus one dot per banner. An empty list sets no
     * adapter, and a null list throws inside the try and is only logged with the banner JSON.
     */
    private void setUpBanners() {
        try {
            if (isAdded()) {
                if (mBanners.size() == 1) {
                    Logger.d("defaultbanner", "ParentHomeFragment : setUpBanners() size = 1");
                    mBannersPagerAdapter = new BannersPagerAdapter(mBanners, false, this);
                    mBannerViewPager.setAdapter(mBannersPagerAdapter);
                } else if (mBanners.size() > 1) {
                    mBannersPagerAdapter = new BannersPagerAdapter(mBanners, true, this);
                    mBannerViewPager.setAdapter(mBannersPagerAdapter);
                    mBannerViewPager.setPageMargin(DensityUtils.getPxFromDp(5));
                    // Keeps up to five pages on each side of the current one alive in memory.
                    mBannerViewPager.setOffscreenPageLimit(5);
                    mBannerViewPager.startAutoScroll();
                    mBannerViewPager.setInterval(3000);
                    mBannerViewPager.setCurrentItem(0);
                    mBannerViewPager.setCycle(true);
                    buildCircles();
                }

                mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float positionOffset, int postionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Page positions are reduced modulo the banner count, so with 3 banners
                        // page 7 selects dot 1; this keeps a cycling adapter's positions within
                        // the dots.
                        if (mBanners.size() > 0) {
                            setIndicator(i % mBanners.size());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                setupViewPagerOnTouchListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String json = new Gson().toJson(mBanners);
            CrashReportManager.logException(1,TAG,"Banner JSON: " + json,e);
            Crashlytics.logException(new Throwable(TAG +" Banner JSON " + json + "\n" + e.toString()));
        }


    }

    /**
     * The padding converts 5 dp to pixels with rounding, so density 1.5 gives (int)(7.5 + 0.5) = 8
     * px. Old dots are removed first so their count matches mBanners, which setIndicator relies on
     * when it reads child i for each banner.
     */
    private void buildCircles() {
        float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * scale + 0.5f);
        int cnt = mBanners.size();
        mBannerPagerIndicatorLL.removeAllViews();
        for (int n = 0; n < cnt; n++) {
            ImageView circle = new ImageView(mContext);
            circle.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            mBannerPagerIndicatorLL.addView(circle);
        }
        setIndicator(0);
    }

    /**
     * Out-of-range indices are ignored. Child i of the indicator layout must exist for every
     * banner, as buildCircles ensures; the chosen dot turns white and the others grey.
     */
    private void setIndicator(int index) {
        if (index < mBanners.size()) {
            for (int i = 0; i < mBanners.size(); i++) {
                ImageView circle = (ImageView) mBannerPagerIndicatorLL.getChildAt(i);
                if (i == index) {
                    circle.setColorFilter(mContext.getResources().getColor(android.R.color.white));
                } else {
                    circle.setColorFilter(mContext.getResources().getColor(R.color.material_grey_500));
                }
            }
        }
    }

    /**
     * When a finger lifts, auto-scroll restarts after 5000 ms for carousels with more than one
     * banner. Returning false leaves the event to the pager, so swiping still works.
     */
    private void setupViewPagerOnTouchListener() {
        mBannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mBanners.size() > 1) // only restart timer if pager has more than one item
                            mBannerViewPager.startAutoScroll(5000);
                        break;
                    default:
                }
                return false;
            }
        });
    }

    /**
     * Builds a Browse tab, plus a Feed tab when the SHOW_FEED flag is on; both receive the raw
     * response body as a "response" argument. A FEED_POSITION of 0 puts Feed first and any other
     * value puts it second. The Feed tab gets a custom view: clicking it scrolls the feed to the
     * top if it is already selected, and switches to it otherwise.
     */
    private void setUpViewPager(Response response) {
        if (isAdded() && !Utils.isDesignerApp(mContext)) {
            // The child fragment manager makes the tab fragments belong to this fragment rather
            // than to the activity.
            mProfileTabPagerAdapter = new ProfileTabPagerAdapter(getChildFragmentManager());
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putString("response", response.getBody());
            Long feedPosition = mFireBaseRemoteConfig.getLong(EventManager.FEED_POSITION);
            if(!Utils.isDesignerApp(mContext)) {
                if (mFireBaseRemoteConfig.getBoolean(EventManager.SHOW_FEED)) {
                    mFeedFragment = FeedsFragment.newInstance(fragmentBundle);
                }
            }
            HomeFragment homeFragment = HomeFragment.newInstance(fragmentBundle);
            if(mFeedFragment!=null) {
                if(feedPosition == 0) {
                    mProfileTabPagerAdapter.addFragment(mFeedFragment, "Feed");
                    mProfileTabPagerAdapter.addFragment(homeFragment, "Browse");
                }else {
                    mProfileTabPagerAdapter.addFragment(homeFragment, "Browse");
                    mProfileTabPagerAdapter.addFragment(mFeedFragment, "Feed");
                }
            }else {
                mProfileTabPagerAdapter.addFragment(homeFragment, "Browse");
            }
            mViewPager.setAdapter(mProfileTabPagerAdapter);
            if(!Utils.isDesignerApp(mContext)) {
                if (mFireBaseRemoteConfig.getBoolean(EventManager.SHOW_FEED)) {
                    mTabLayout.setVisibility(View.VISIBLE);
                    mTabLayout.setupWithViewPager(mViewPager);
                    // Inflated with the fragment's view as parent for layout params but not
                    // attached; setCustomView then places it in the Feed tab.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.feed_tab_layout, (ViewGroup) getView(), false);
                    if (feedPosition == 0) {
                        mTabLayout.getTabAt(0).setCustomView(view);
                    }else{
                        mTabLayout.getTabAt(1).setCustomView(view);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mTabLayout.getSelectedTabPosition() == feedPosition && mViewPager.getCurrentItem() == feedPosition) {
                                if (mFeedFragment != null) {
                                    mFeedFragment.moveToTop();
                                }
                            }else {
                                mViewPager.setCurrentItem(feedPosition.intValue());
                                EventManager.log("Feeds Visited ");
                            }
                        }
                    });

                }else{
                    mTabLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Designer apps get three tabs, Products, Reviews and Offers, each given the same designer id
     * argument. An offscreen limit of 3 keeps all three loaded at once.
     */
    private void setUpDesignerViewPager() {
        if (isAdded()) {
            DesignerTabsViewPagerAdapter designerTabsViewPagerAdapter = new DesignerTabsViewPagerAdapter(getChildFragmentManager());
            Bundle designerIdBundle = new Bundle();
            designerIdBundle.putString("designer_id", ApiUrls.DESIGNER_ID);
            DesignerProductsListingFragment designerProductsListingFragment = new DesignerProductsListingFragment();
            designerProductsListingFragment.setArguments(designerIdBundle);
            DesignerProductsReviewsFragment designerProductsReviewsFragment = new DesignerProductsReviewsFragment();
            designerProductsReviewsFragment.setArguments(designerIdBundle);
            OffersFragment offersFragment = new OffersFragment();
            offersFragment.setArguments(designerIdBundle);
            designerTabsViewPagerAdapter.addFragment(designerProductsListingFragment, "Products");
            designerTabsViewPagerAdapter.addFragment(designerProductsReviewsFragment, "Reviews");
            designerTabsViewPagerAdapter.addFragment(offersFragment, "Offers");
            mViewPager.setAdapter(designerTabsViewPagerAdapter);
            mViewPager.setOffscreenPageLimit(3);
            mTabLayout.setupWithViewPager(mViewPager);
        }
    }

    /**
     * Forwards a share click from the feed to its analytics, and does nothing when there is no
     * feed tab.
     */
    public void tagFeedProductShareClickDelegate(String productUrl) {
        if (mFeedFragment != null) {
            mFeedFragment.tagEventForShareProductClicked(productUrl);
        }
    }

    /**
     * A key of "webview", in any case, opens the value as a web link. Any other key, or a missing
     * one (which falls back to the default), opens ProductListingActivity with the bundle as
     * extras. Analytics are sent after navigation, and any exception is only logged.
     */
    public void onTagClicked(Bundle intentExtras, int position) {
        try {
            if (intentExtras.getString("key", "NOT_WEBVIEW").equalsIgnoreCase("webview")) {
                Bundle webViewBundle = new Bundle();
                webViewBundle.putString("type", "Web");
                webViewBundle.putString("webLink",intentExtras.getString("value"));
                webViewBundle.putString("Source", intentExtras.getString("Source"));
                Utils.openWebView(getActivity(), webViewBundle,intentExtras.getString("title"));
            } else {
                Intent intent = new Intent(getActivity(), ProductListingActivity.class);
                if (intentExtras != null) {
                    intent.putExtras(intentExtras);
                }
                startActivity(intent);
            }
            tagEventForMenuTagClicked(intentExtras, position);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Tag clicked " + e.getMessage()));
        }

    }

    /**
     * Sends the click to both event systems: an EventManager event with title, key and value, and
     * a NewEventManager Category Clicked event that adds the type, the source and the tag's cell
     * position.
     */
    private void tagEventForMenuTagClicked(Bundle intentExtras, int position) {
        String title = intentExtras.getString("title");
        String key = intentExtras.getString("key");
        String value = intentExtras.getString("value");
        String type = intentExtras.getString("type");
        EventManager.log("Tag Clicked. Home " + title);
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("title", title);
        properties.put("key", key);
        properties.put("value", value);
        EventManager.tagEvent("Home Menu Tag Clicked", properties);

        HashMap<String, String> mapProperties = new HashMap<>();
        mapProperties.put("Email Id",NewEventManager.getEmailId());
        mapProperties.put("type",type);
        mapProperties.put("Source",TAG);
        mapProperties.put("key",key);
        mapProperties.put("value",value);
        mapProperties.put("Block Name",title);
        mapProperties.put("Cell Number", String.valueOf(position));
        NewEventManager.tagNewEvent("Category Clicked",mapProperties);
    }

    /**
     * The duration is mEndTime minus mStartTime in milliseconds, so times of 1200 and 2050 give
     * "850.0". Connection quality is left out when it reads UNKNOWN, and an empty or null body is
     * sent as an empty string.
     */
    private void tagEventForBlocksLoad(Response response) {
        EventManager.log("BannerSlider Loaded. " + response.getResponseCode());
        HashMap<String, String> properties = new HashMap<>();
        double timeTaken = mEndTime - mStartTime;
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Response Code", "" + response.getResponseCode());
        properties.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        if(!connectionQuality.equalsIgnoreCase("UNKNOWN")) {
            properties.put("User Internet Connection Quality", connectionQuality);
        }
        if (!TextUtils.isEmpty(response.getBody())) {
            properties.put("Response", response.getBody());
        } else {
            properties.put("Response", "");
        }
        EventManager.tagEvent("Home Load Success", properties);
    }


    /**
     * Routes by response code: 0 goes to no-internet handling, 204 to the placeholder banner and
     * any other code to the generic failure. The end time is set before the failure event so that
     * its duration covers the whole request.
     */
    @Override
    public void onBlocksLoadFailed(Response response) {
        Logger.v("Response code:", "Response Code: " + response.getResponseCode() + response.getBody());
        if (response.getResponseCode() == 0) {

            onNoInternet();

        } else if (response.getResponseCode() == 204) {

            loadBlankBanner();

        } else {

            couldNotLoadBlocks();
        }
        mEndTime = System.currentTimeMillis();
        tagHomeLoadFailed(response);
    }

    /**
     * Unlike the success event, the body is sent as it is, even when it is null.
     */
    private void tagHomeLoadFailed(Response response) {
        HashMap<String, String> properties = new HashMap<>();

        double timeTaken = mEndTime - mStartTime;
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Response Code", "" + response.getResponseCode());
        properties.put("Response", response.getBody());
        properties.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        if(!connectionQuality.equalsIgnoreCase("UNKNOWN")) {
            properties.put("User Internet Connection Quality", connectionQuality);
        }
        EventManager.tagEvent("Home Load Failed", properties);
    }

    /**
     * Without a cached response, the screen switches to the no-internet view with its retry
     * button. With a cache, the content stays and an indefinite snackbar offers Retry, which marks
     * the retry as coming from the snackbar so the tab pager is kept.
     */
    private void onNoInternet() {
        // do no internet stuff here
        if (mSharedPreferencesManager.getBannerResponse().equalsIgnoreCase("")) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
            if (mCoordinateLayout.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mCoordinateLayout));
            }
            if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }
        } else {
            Snackbar snackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Problem Refreshing Data", Snackbar.LENGTH_INDEFINITE);
            snackBar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fromSnackbar = true;
                    onRetryButtonClicked();
                }
            });
            snackBar.show();
        }
    }

    /**
     * Acts only while attached, because both the toast and onNoInternet use the activity.
     */
    @Override
    public void couldNotLoadBlocks() {
        if (isAdded()) {
            Toast.makeText(getActivity(), "Problem loading data", Toast.LENGTH_LONG).show();
            onNoInternet();
        }
    }

    /**
     * Replaces mBanners with one banner keyed App with the value do_nothing, which bannerClicked
     * treats as no action.
     */
    private void createDefaultBanner() {
        Banner defaultBanner = new Banner();
        defaultBanner.setKey("App");
        defaultBanner.setValue("do_nothing");
        mBanners = new ArrayList<>();
        mBanners.add(defaultBanner);
    }

    /**
     * Used for a 204 response: it shows the content area with the placeholder banner. Only
     * designer apps rebuild their pager here; the normal tab pager, the tags and the cache are
     * left as they are.
     */
    private void loadBlankBanner() {

        createDefaultBanner();
        if (mCoordinateLayout.getVisibility() == View.GONE) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCoordinateLayout));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mViewPager));
        }
        if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        }
        if (mConnectionContainer.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        }
        setUpBanners();

        if (Utils.isDesignerApp(mContext)) {
            setUpDesignerViewPager();
        }
    }

    /**
     * Ignores clicks while detached or for positions past the list. Key App opens the cart,
     * refer-and-earn or offers screen by value, and any other value does nothing. landing_page
     * opens SubCategoryActivity, webview opens the value as a link, and any other key opens
     * ProductListingActivity with the banner's photo. A null key, or a null value under App,
     * throws and is only logged with the banner JSON.
     */
    @Override
    public void bannerClicked(int position) {
        if (isAdded() && position < mBanners.size()) {
            Banner banner = mBanners.get(position);
            // The click is tagged before navigation, so it is recorded even when navigation
            // throws.
            tagEventForBannerClick(banner, position);
            String key = banner.getKey();

            try {
                if (key.equalsIgnoreCase("App")) {
                    String value = banner.getValue();
                    if (value.equalsIgnoreCase("Cart")) {

                        Intent intent = new Intent(getActivity(), CartActivity.class);
                        intent.putExtra("Source", "Home");
                        startActivity(intent);

                    } else if (value.equalsIgnoreCase("refer_and_earn")) {

                        startActivity(new Intent(getActivity(), ReferAndEarnInfoActivity.class));

                    } else if (value.equalsIgnoreCase("offers")) {
                        Bundle titleBundle = new Bundle();
                        titleBundle.putString("title", banner.getName());
                        Intent intent = new Intent(getActivity(), OffersActivity.class);
                        intent.putExtras(titleBundle);
                        startActivity(intent);
                    } else if (value.equalsIgnoreCase("do_nothing")) {

                        //do nothing

                    }
                } else if (key.equalsIgnoreCase("landing_page")) {
                    Bundle extrasLanding = new Bundle();
                    extrasLanding.putString("title", banner.getName());
                    extrasLanding.putString("key", banner.getKey());
                    extrasLanding.putString("value", banner.getValue());
                    Intent intent = new Intent(getActivity(), SubCategoryActivity.class);
                    intent.putExtras(extrasLanding);
                    startActivity(intent);
                } else if (key.equalsIgnoreCase("webview")) {
                    Bundle webViewBundle = new Bundle();
                    webViewBundle.putString("type", "Web");
                    webViewBundle.putString("webLink", banner.getValue());
                    webViewBundle.putString("Source", "Banner");
                    Utils.openWebView(getActivity(), webViewBundle, banner.getName());
                } else {

                    Bundle extrasLanding = new Bundle();
                    extrasLanding.putString("title", banner.getName());
                    extrasLanding.putString("key", banner.getKey());
                    extrasLanding.putString("value", banner.getValue());
                    extrasLanding.putString("imageUrl", banner.getPhoto());
                    extrasLanding.putString("Source", "Banner");
                    Intent intent = new Intent(getActivity(), ProductListingActivity.class);
                    intent.putExtras(extrasLanding);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Banner Key/Value is null\n" + new Gson().toJson(banner) + "\n" + e.toString()));
            }
        }
    }


    /**
     * Sends the click to both event systems; the newer one uses the type Banner and the banner's
     * position as its cell number.
     */
    private void tagEventForBannerClick(Banner banner, int position) {
        EventManager.log("Banner Clicked. " + banner.getName());
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Banner Name", banner.getName());
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("key", banner.getKey());
        properties.put("value", banner.getValue());
        EventManager.tagEvent("Banner Clicked", properties);

        HashMap<String, String> mapProperties = new HashMap<>();
        mapProperties.put("Email Id",NewEventManager.getEmailId());
        mapProperties.put("type","Banner");
        mapProperties.put("Source",TAG);
        mapProperties.put("Block Name",banner.getName());
        mapProperties.put("key", banner.getKey());
        mapProperties.put("value", banner.getValue());
        mapProperties.put("Cell Number", String.valueOf(position));
        NewEventManager.tagNewEvent("Category Clicked",mapProperties);
    }

    /**
     * Shared ripple callback. Only the retry container is handled here, because the menu ripple
     * has its own listener.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            onRetryButtonClicked();
        }
    }

    /**
     * Shows the progress view, asks for the tab pager to be rebuilt and reloads. The snackbar
     * Retry also lands here, but it has set fromSnackbar, which still keeps the pager.
     */
    private void onRetryButtonClicked() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        if (mNoInternetLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }
        setViewPager = true;
        loadBlocks();
    }

    /**
     * Runs the unseen-notification query, and this fragment, as its UnseenNotificationLoader, gets
     * the cursor back.
     */
    @Override
    public void readUnseenNotification() {
        GetUnseenNotificationsAsync notificationsAsync = new GetUnseenNotificationsAsync(this);
        notificationsAsync.execute();
    }

    @Override
    public void unseenNotificationReadSuccess(Cursor cursor) {
        // The cursor's row count becomes the shared static badge count. It is sent in the Home
        // Screen Visited event, with the badge flag true only when the count is above zero.
        EventManager.NOTIFICATION_COUNT = cursor.getCount();
        HashMap<String, String> homeScreenVisitedProperties = new HashMap<String, String>();
        homeScreenVisitedProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (EventManager.NOTIFICATION_COUNT > 0) {
            homeScreenVisitedProperties.put("Had Notification Badge", String.valueOf(true));
            homeScreenVisitedProperties.put("Notification Badge Count", String.valueOf(EventManager.NOTIFICATION_COUNT));
        } else {
            homeScreenVisitedProperties.put("Had Notification Badge", String.valueOf(false));
            homeScreenVisitedProperties.put("Notification Badge Count", String.valueOf(EventManager.NOTIFICATION_COUNT));
        }
        EventManager.tagEvent("Home Screen Visited", homeScreenVisitedProperties);
    }

    /**
     * Failures are ignored: no event is sent and the badge count keeps its previous value.
     */
    @Override
    public void unseenNotificationReadFailure() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds one fixed string entry to the state bundle before the superclass saves its own
        // state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Requests cancellation of the blocks task with interruption and cancels the refresh
        // timer, so no refresh is scheduled or run after destruction. Clearing the fields also
        // drops the references to the preferences helper and the banner adapter.
        super.onDestroy();
        if(mSharedPreferencesManager != null){
            mSharedPreferencesManager = null;
        }
        if(mViewPager != null) {
            mViewPager.removeAllViews();
        }
        if(mBannerViewPager!=null) {
            mBannerViewPager.removeAllViews();
        }
        if(mGetBlocksAscyn != null) {
            mGetBlocksAscyn.cancel(true);
            mGetBlocksAscyn = null;
        }
        if(mBannersPagerAdapter != null) {
            mBannersPagerAdapter = null;
        }
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
