/*
 * Shows a paginated feed of product designs in a RecyclerView, with wishlist toggles and product
 * sharing. When it is created, the last stored first-page response is drawn from shared
 * preferences at once, and the network is then queried page by page through GetFeedsAsync, whose
 * results come back through onFeedsDataLoaded or onFeedsLoadFailed. The scroll listener drives
 * paging through the shared fields mPageCounter, mNextPage, mTotalPages and loading. A fresh first
 * page that arrives while a cached list is on screen is held behind a banner until it is tapped.
 * Wishlist changes go through ModifyWishlistAsync and local broadcasts. Sharing builds a Branch
 * short link and attaches the cached image, downloading it first or falling back to a text-only
 * share.
 */
package com.synera.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.adapters.FeedsAdapter;
import com.synera.android.async.GetFeedsAsync;
import com.synera.android.async.ImageLoaderAsync;
import com.synera.android.async.UserProfile.ModifyWishlistAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FirebaseAnalyticsManager;
import com.synera.android.models.feeds.FeedDesign;
import com.synera.android.models.feeds.FeedsData;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.widgets.CustomRecyclerView;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.behavior.VariableScrollSpeedLinearLayoutManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for ripple clicks, feed results, paging, adapter item clicks,
 * wishlist results, image downloads and the banner click. Each async callback reads or writes the
 * fields below, so the position and page fields must hold the values set by the call that started
 * the request.
 */
public class FeedsFragment extends Fragment implements RippleView.OnRippleCompleteListener, GetFeedsAsync.FeedsListener,
        PaginatedDataLoader,
        FeedsAdapter.FeedItemClickListener,
        ModifyWishlistAsync.ModifyWishlistLoader,
        ImageLoaderAsync.CacheImageLoader,
        View.OnClickListener {

    /**
     * Prefix for every Crashlytics message and crash report sent from this fragment.
     */
    private static final String TAG = "FeedsFragment";
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private Activity mActivity;
    private FeedsAdapter mFeedAdapter;
    /**
     * Page number sent in the request URL. Value 1 selects the first-page handling in
     * onFeedsDataLoaded, onFeedsLoadFailed and onRetryButtonClicked, and it is only advanced by
     * setNextPage.
     */
    private int mPageCounter = 1;
    private FeedsData mFeedsData;
    /**
     * Total page count reported by the most recent parsed response; the scroll listener compares
     * mPageCounter against it to detect the last page.
     */
    private int mTotalPages;
    /**
     * Next page number reported by the server. It is set to Integer.MAX_VALUE when a response
     * carries no next page.
     */
    private int mNextPage = 1;
    private GetFeedsAsync mGetFeedsAsync;

    private int visibleItemCount = 0;
    private int totalItemsCount;
    private int lastVisibleItemPosition;
    /**
     * Arms the scroll listener. It is cleared once the end threshold is crossed and set again by
     * setNextPage or by the re-arm branch, so one crossing starts at most one request.
     */
    private boolean loading = true;

    /**
     * Number of items from the end at which the next page is requested. With 40 items, position 31
     * triggers the request (31 > 30) and position 30 does not.
     */
    private int sThreshHold = 10;
    /**
     * Adapter position of the design whose wishlist request is in flight. The result handlers read
     * it and then reset it to 0.
     */
    private int mLastClickedDesignPosition;

    private CustomRecyclerView mRecyclerView;

    /**
     * Designs on screen, indexed by adapter position in the wishlist, share and analytics code.
     * Paging appends to it alongside the adapter's own addFeedDesigns.
     */
    private List<FeedDesign> mFeedDesigns;
    /**
     * Fresh first-page designs held while the new-products banner is shown, or null when nothing
     * is pending. Later pages are appended to it too, so a tap on the banner keeps them.
     */
    private List<FeedDesign> mNewFeedDesigns;
    private NestedScrollView mNestedScrollView;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;

    /**
     * Set when a page request is sent. mEndTime is set when the result is handled, and their
     * difference is reported as the load duration.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    /**
     * Supplies FEED_POSITION. With 0 the first page loads as soon as the view is created; with 1
     * it loads when the tab becomes visible.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();

    /**
     * Design captured at wishlist click time so that the Firebase add-to-wishlist event can
     * describe it after the request returns.
     */
    private FeedDesign mWishlistProductDesign;
    private SharedPreferencesManager mSharedPreferencesManager;

    private BottomSheetLayout mBottomSheetLayout;
    private AnimationSet mAnimationSet;
    private ModifyWishlistAsync mModifyWishlistAsync;
    /**
     * Handles "wishlist_added" broadcasts. The "id" extra is compared with each design's id turned
     * into a string; every match gets its count raised by one and the "wishlist_id" extra stored,
     * and the adapter is refreshed for each match.
     */
    BroadcastReceiver mWishlistAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("id")) {
                String productId = bundle.getString("id");
                String wishlistId = bundle.getString("wishlist_id");
                if (mFeedDesigns != null) {
                    for (int i = 0; i < mFeedDesigns.size(); i++) {
                        // The id arrives as a string extra, so the design id goes through
                        // String.valueOf before the compare. An id of 42 matches the extra "42"
                        // only.
                        if (String.valueOf(mFeedDesigns.get(i).getId()).equals(productId)) {
                            int updatedWishlistCount = mFeedDesigns.get(i).getWishlistCount() + 1;

                            mFeedDesigns.get(i).setWishlistCount(updatedWishlistCount);
                            mFeedDesigns.get(i).setWishlistId(wishlistId);

                            if (mFeedAdapter != null)
                                mFeedAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };
    /**
     * Mirror of the added receiver for "wishlist_removed": each matching design loses one from its
     * count and has its wishlist id cleared to null, which makes the next icon tap send a POST
     * again.
     */
    BroadcastReceiver mWishlistRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("id")) {
                String productId = bundle.getString("id");
                if (mFeedDesigns != null) {
                    for (int i = 0; i < mFeedDesigns.size(); i++) {
                        if (String.valueOf(mFeedDesigns.get(i).getId()).equals(productId)) {
                            int updatedWishlistCount = mFeedDesigns.get(i).getWishlistCount() - 1;

                            mFeedDesigns.get(i).setWishlistCount(updatedWishlistCount);
                            mFeedDesigns.get(i).setWishlistId(null);

                            if (mFeedAdapter != null)
                                mFeedAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        }
    };
    /**
     * Banner announcing that a newer first page is waiting; tapping it goes through onClick to
     * swapFeedsAdapter.
     */
    private TextView mNewProductsAvailableTextView;
    /**
     * Becomes true after any page parses successfully and never goes back to false, so the request
     * timeout stops forcing the no-internet view once a page has loaded.
     */
    private boolean mFeedLoaded = false;

    /**
     * Prepares the shared AnimationSet and the preferences manager before any view work. The
     * remote config fetch uses the cache expiry kept in preferences, and fetched values are
     * activated only when the fetch succeeds; until then FEED_POSITION reads return the values
     * already active.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        mFirebaseRemoteConfig.fetch(mSharedPreferencesManager.getFirebaseRemoteConfigCacheExpiry()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                }
            }
        });
    }

    /**
     * URIs of local image files written for shares. onResume hands them to Utils.deleteShareFile
     * once the user returns from the share target.
     */
    ArrayList<Uri> mSharedImagesArrayList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        if (mSharedImagesArrayList.size() > 0) {
            Utils.deleteShareFile(mSharedImagesArrayList);
        }
    }

    /**
     * Keeps the host activity that the broadcasts, toasts, device id lookup and login fragment
     * calls use.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Only delegates to super; in the AndroidX Fragment that call invokes the Activity overload
     * when an activity hosts the fragment, so mActivity is still set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Inflates the feed layout without attaching it, because the fragment machinery adds the
     * returned view to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_feeds, container, false);
    }

    /**
     * Registers both wishlist receivers, then binds all views; the views must be bound before the
     * cache load because loadFeedFromCache swaps an adapter into mRecyclerView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mWishlistAddedReceiver, new IntentFilter("wishlist_added"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mWishlistRemovedReceiver, new IntentFilter("wishlist_removed"));
        initViews(view);

        // A non-empty stored first-page body is turned into a synthetic 200 response and drawn at
        // once, hiding the loading and connection views.
        if (mSharedPreferencesManager != null && !mSharedPreferencesManager.getFeedResponse().equalsIgnoreCase("")) {
            Response cachedResponse = new Response();
            cachedResponse.setBody(mSharedPreferencesManager.getFeedResponse());
            cachedResponse.setResponseCode(200);
            loadFeedFromCache(cachedResponse);

            mProgressWheelLL.setVisibility(View.GONE);
            mConnectionContainer.setVisibility(View.GONE);

            mAnimationSet.reset();
            if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }
            if (mConnectionContainer.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }
        // With FEED_POSITION 0 the network request starts here, even when a cached list is already
        // shown; the cached case then routes the fresh first page to the banner.
        if (mFirebaseRemoteConfig.getLong(EventManager.FEED_POSITION) == 0) {
            getFirstPageData();
        }
    }

    /**
     * Called by the pager when the tab's visibility changes. On becoming visible it records the
     * screen name in ParentHomeFragment and tags it when the parent is visible, and with
     * FEED_POSITION 1 it starts a request each time it reports visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ParentHomeFragment.setCurrentScreen("Feeds Screen");
            if (ParentHomeFragment.isParentHomeVisible)
                ParentHomeFragment.tagParentHomeScreen();
        }
        if (isVisibleToUser && mFirebaseRemoteConfig.getLong(EventManager.FEED_POSITION) == 1) {
            getFirstPageData();
        }
    }

    /**
     * Binds the recycler, no-internet panel, progress wheel, bottom sheet, scroll container and
     * banner; each bound field is used by the loading and failure handlers.
     */
    private void initViews(View view) {
        initRecyclerView(view);
        initNoInternetView(view);
        initProgressWheel(view);
        initBottomSheetLayout(view);
        initNestedScrollView(view);
        initNewProductsAvailableView(view);
    }

    /**
     * The banner starts hidden and uses this fragment as its click listener, so onClick must
     * handle its id.
     */
    private void initNewProductsAvailableView(View view) {
        mNewProductsAvailableTextView = view.findViewById(R.id.newProductAvailableTextView);
        mNewProductsAvailableTextView.setOnClickListener(this);
        mNewProductsAvailableTextView.setVisibility(View.GONE);
    }

    private void initNestedScrollView(View view) {
        mNestedScrollView = view.findViewById(R.id.scrolling_container);
    }

    private void initBottomSheetLayout(View view) {
        mBottomSheetLayout = view.findViewById(R.id.bottomsheet);
    }

    /**
     * Binds the full-screen progress wheel that getFirstPageData fades in and the load handlers
     * fade out.
     */
    private void initProgressWheel(View view) {
        mProgressWheelLL = view.findViewById(R.id.progressWheelLL);
        mProgressWheel = view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    /**
     * The retry ripple reports back to onComplete, which routes to onRetryButtonClicked; the panel
     * starts hidden and onNoInternet reveals it.
     */
    private void initNoInternetView(View view) {
        mConnectionContainer = view.findViewById(R.id.connectionContainer);
        mNoInternetLL = view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);
        RippleView retryButton = view.findViewById(R.id.retry_button_ripple_container);
        retryButton.setOnRippleCompleteListener(this);
    }

    /**
     * Installs the layout manager, margin decoration and paging scroll listener. The listener
     * records lastVisibleItemPosition, which moveToTop later reads.
     */
    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new VariableScrollSpeedLinearLayoutManager(view.getContext(), 2));
        mRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // Reads the count fresh on every scroll, so appended pages and the footer are
                // included at once.
                totalItemsCount = mFeedAdapter.getItemCount();
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                // Start loading the next page once the last visible item nears the end of the list
                if (loading) {
                    // moveToTop also reads lastVisibleItemPosition.
                    if (lastVisibleItemPosition > totalItemsCount - sThreshHold) {
                        Logger.d("FeedAdapter", "pastvisibeleItme = totalItemsCount: " + lastVisibleItemPosition + " " + totalItemsCount);
                        loading = false;
                        // At the last page only the footer switches to its end state. Otherwise a
                        // request starts only when the server advertised a later page; for
                        // example, counter 2 with next page 3 moves the counter to 3 and requests
                        // page=3.
                        if (mPageCounter == mTotalPages) {
                            Logger.d("FeedAdapter", "Last page done");
                            mFeedAdapter.lastPage();
                        } else if (mPageCounter < mNextPage) {
                            setNextPage();
                            getNextPage();
                        }
                    }
                }
                // This branch runs when the end was reached but the requested page has not arrived
                // yet, so mNextPage has not advanced. It shows the footer spinner while that request
                // still runs (after a failed page the retry panel stays) and re-arms the listener so
                // a later scroll checks again.
                if (!loading && mPageCounter == mNextPage && mNextPage < mTotalPages) {
                    Logger.d("FeedAdapter", "pagecounter<=nextpage: " + mPageCounter + " " + mNextPage);
                    if (mFeedAdapter != null && mGetFeedsAsync != null && mGetFeedsAsync.getStatus() != AsyncTask.Status.FINISHED) {
                        mFeedAdapter.showProgress();
                    }
                    loading = true;
                } else if (!loading && mPageCounter == mTotalPages) {
                    if (mFeedAdapter != null)
                        mFeedAdapter.lastPage();
                }
            }
        });
    }

    /**
     * Attaches the given bundle through setArguments, which the fragment framework keeps across
     * recreation.
     */
    public static FeedsFragment newInstance(Bundle arguments) {
        FeedsFragment fragment = new FeedsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Routes ripple completions by view id; only the retry button is handled.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        int id = rippleView.getId();
        switch (id) {
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;
        }
    }

    /**
     * On page 1 the whole first-page path runs again, including the placeholder when there is no
     * cache. On later pages the footer spinner comes back and the same mPageCounter is requested
     * again, since setNextPage already advanced it before the failed request.
     */
    @Override
    public void onRetryButtonClicked() {
        if (mPageCounter == 1) {
            getFirstPageData();
        } else {
            mFeedAdapter.showProgress();
            getNextPage();
        }
    }

    /**
     * Ignored when the fragment is detached. The body is parsed with Gson; page 1 either builds
     * the list or parks it behind the banner, and later pages are appended. Paging bounds are then
     * updated, and any exception during parsing or list work is logged and sent to
     * onFeedsLoadFailed with the same response.
     */
    @Override
    public void onFeedsDataLoaded(Response response) {
        if (isAdded()) {
            try {
                mFeedsData = new Gson().fromJson(response.getBody(), FeedsData.class);
                if (mPageCounter == 1) {
                    // This check runs before setFeedResponse below, so it tells whether a cache
                    // existed before this response: no cache builds the adapter, while a cache
                    // means the cached list is on screen and the fresh designs wait behind the
                    // banner.
                    if (mSharedPreferencesManager.getFeedResponse().equalsIgnoreCase("")) {
                        mFeedDesigns = mFeedsData.getDesigns();
                        mAnimationSet.reset();
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                        mFeedAdapter = new FeedsAdapter(mFeedDesigns, getActivity(), this);
                        mRecyclerView.swapAdapter(mFeedAdapter, false);
                    } else {
                        showNewProductsAvailableView();
                    }
                    // Overwrites the stored first page, so the next onViewCreated draws this body
                    // straight away.
                    mSharedPreferencesManager.setFeedResponse(response.getBody());
                } else {
                    mFeedDesigns.addAll(mFeedsData.getDesigns());
                    if (mNewFeedDesigns != null) {
                        // Keeps the parked first page in step with pages loaded in the meantime,
                        // so swapping it in later does not drop them.
                        mNewFeedDesigns.addAll(mFeedsData.getDesigns());
                    }
                    // The new designs go in at the footer's position, the last one before the append.
                    int insertStart = mFeedAdapter.getItemCount() - 1;
                    mFeedAdapter.addFeedDesigns(mFeedsData.getDesigns());
                    // With 20 designs plus the footer the adapter reports 21 items, so insertStart
                    // is 20, and 20 new designs are announced as inserted at positions 20 to 39.
                    mFeedAdapter.notifyItemRangeInserted(insertStart, mFeedsData.getDesigns().size());
                }
                mTotalPages = mFeedsData.getTotalPages();
                // getNextPage returns an object here and can be null; a null marks the feed as
                // finished by showing the footer's end state and setting the sentinel.
                if (mFeedsData.getNextPage() != null) {
                    mNextPage = mFeedsData.getNextPage();
                } else {
                    mFeedAdapter.lastPage();
                    mNextPage = Integer.MAX_VALUE;
                }
                // A counter equal to the reported total also shows the end state, even when a next
                // page was still given.
                if (mPageCounter == mTotalPages) {
                    mFeedAdapter.lastPage();
                }
                // Closes the timing started in getNextPage and marks a successful load for the
                // timeout check.
                mEndTime = System.currentTimeMillis();
                mFeedLoaded = true;
                tagEventForFeedsLoaded(response);
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " " + e.getMessage()));
                Crashlytics.logException(new Exception(TAG + " " + e.getMessage()));
                e.printStackTrace();
                onFeedsLoadFailed(response);
            }
        }
    }

    private void showNewProductsAvailableView() {
        // Keeps the fresh designs aside without touching the adapter or the backing list.
        // swapFeedsAdapter later builds a new adapter from this list when the banner is tapped.
        mNewFeedDesigns = mFeedsData.getDesigns();
        // Resetting first drops animations left over from earlier transitions, so only the banner
        // fade-in is in the set.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNewProductsAvailableTextView));
    }

    /**
     * Sets the banner GONE right away after queuing the fade-out.
     */
    private void hideNewProductsAvailableView() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNewProductsAvailableTextView));
        mNewProductsAvailableTextView.setVisibility(View.GONE);
    }

    /**
     * Scrolls toward the top and hides the banner first. The list and adapter are replaced only
     * when parked designs exist, and swapAdapter with true recycles the old views. mNewFeedDesigns
     * is cleared either way, so a later tap with nothing parked only scrolls and hides.
     */
    private void swapFeedsAdapter() {
        moveToTop();
        hideNewProductsAvailableView();
        if (mNewFeedDesigns != null && mNewFeedDesigns.size() > 0) {
            mFeedDesigns = mNewFeedDesigns;
            mFeedAdapter = new FeedsAdapter(mFeedDesigns, getActivity(), this);
            mRecyclerView.swapAdapter(mFeedAdapter, true);
        }
        mNewFeedDesigns = null;
    }

    /**
     * Mirrors the first-page path for a stored body: it sets the list, adapter and paging bounds
     * but leaves mPageCounter at 1. Because of that, the next network response is treated as a
     * fresh first page and goes behind the banner. Any exception is logged with the cached body,
     * and nothing else is shown for it.
     */
    private void loadFeedFromCache(Response response) {
        try {
            mFeedsData = new Gson().fromJson(response.getBody(), FeedsData.class);
            mFeedDesigns = mFeedsData.getDesigns();
            mFeedAdapter = new FeedsAdapter(mFeedDesigns, getActivity(), this);
            mRecyclerView.swapAdapter(mFeedAdapter, false);
            mTotalPages = mFeedsData.getTotalPages();
            if (mFeedsData.getNextPage() != null) {
                mNextPage = mFeedsData.getNextPage();
            } else {
                mFeedAdapter.lastPage();
                mNextPage = Integer.MAX_VALUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + "\nError loading feed from cache\n" + response.getBody() + "\n" + e.toString()));
            Crashlytics.logException(new Exception(TAG + "\nError loading feed from cache\n" + response.getBody() + "\n" + e.toString()));
        }
    }

    /**
     * Sends the success event with the page number and elapsed time. The difference is a double,
     * so a start of 1000 and an end of 1850 report "850.0".
     */
    private void tagEventForFeedsLoaded(Response response) {
        EventManager.log("Feeds loaded " + response.getResponseCode() + " " + mPageCounter);
        HashMap<String, String> eventProperties = new HashMap<>();
        double timeInMilliSeconds = (mEndTime - mStartTime);
        Logger.d("time required to get feed data : ", timeInMilliSeconds + " seconds");
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Page Number", "" + mPageCounter);
        eventProperties.put("Number Of milliseconds Taken", String.valueOf(timeInMilliSeconds));
        EventManager.tagEvent("Feeds Load Success", eventProperties);
    }

    /**
     * Ignored when detached. A first-page failure shows the no-internet view; code 0 means no HTTP
     * response came back, and any other code also shows a toast. A later-page failure only hides
     * the footer spinner, so the list stays as it was.
     */
    @Override
    public void onFeedsLoadFailed(Response response) {
        if (isAdded()) {
            if (mPageCounter == 1) {
                if (response.getResponseCode() == 0)
                    onNoInternet();
                else {
                    onNoInternet();
                    Toast.makeText(mActivity, "server error", Toast.LENGTH_SHORT).show();
                }
            } else {
                mFeedAdapter.hideProgress();
            }
            mEndTime = System.currentTimeMillis();
            tagEventForFeedLoadFail(response);
        }
    }

    /**
     * Like the success event, but it also records the response code and the URL taken from the
     * response's request.
     */
    private void tagEventForFeedLoadFail(Response response) {
        EventManager.log("Feeds loaded " + response.getResponseCode() + " " + mPageCounter);
        HashMap<String, String> eventProperties = new HashMap<>();
        double timeInMilliSeconds = (mEndTime - mStartTime);
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Page Number", "" + mPageCounter);
        eventProperties.put("Response Code", "" + response.getResponseCode());
        eventProperties.put("Request URL", response.getRequest().getUrl());
        eventProperties.put("Number Of milliseconds Taken", String.valueOf(timeInMilliSeconds));
        EventManager.tagEvent("Feeds Load Failure", eventProperties);
    }

    /**
     * Acts only when no feed is cached; with a cached list on screen nothing changes. Otherwise it
     * hides the list and the progress wheel and shows the retry panel inside the scroll container.
     */
    @Override
    public void onNoInternet() {
        if (mSharedPreferencesManager != null && mSharedPreferencesManager.getFeedResponse().equalsIgnoreCase("")) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
            mRecyclerView.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mProgressWheelLL.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
            mNoInternetLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The full-screen placeholder is shown only when nothing is cached. The request always follows
     * and asks for mPageCounter, which is only 1 until paging has advanced it.
     */
    @Override
    public void getFirstPageData() {
        if (mSharedPreferencesManager != null && mSharedPreferencesManager.getFeedResponse().equalsIgnoreCase("")) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            mNoInternetLL.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
            mRecyclerView.setVisibility(View.GONE);

        }
        getNextPage();
    }

    @Override
    public void setFirstPageData(String response) {

    }

    /**
     * Does nothing when detached. Each call builds the page URL from mPageCounter, adds device,
     * app and sub-app headers, and replaces mGetFeedsAsync with a new task, so the scroll listener
     * and the timeout look only at the latest request.
     */
    @Override
    public void getNextPage() {
        if (isAdded()) {
            String url = "https://api.shopfront.example/api/v1/design_feed?page=" + mPageCounter;
            mStartTime = System.currentTimeMillis();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Device-ID", NetworkUtil.getDeviceId(mActivity));
            headers.put("Token", getString(R.string.token));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            // Logged-in requests also carry auth headers, each taken as the first element of an
            // array under the "mHeaders" object in the stored login response. If parsing fails the
            // error is logged and the request goes out without them.
            if (mSharedPreferencesManager.getLoggedIn()) {
                try {
                    String userCredentials = mSharedPreferencesManager.getLoginResponse();
                    JSONObject userDetail = new JSONObject(userCredentials).getJSONObject("mHeaders");
                    headers.put("access-token", userDetail.getJSONArray("access-token").get(0).toString());
                    headers.put("client", userDetail.getJSONArray("client").get(0).toString());
                    headers.put("token-type", userDetail.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", userDetail.getJSONArray("uid").get(0).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                    Crashlytics.logException(new Exception(TAG + " " + "\n" + e.toString()));
                }
            }

            mGetFeedsAsync = new GetFeedsAsync(this);

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(headers)
                    .build();

            mGetFeedsAsync.execute(request);
            // Falls back to the no-internet view if the feed has not arrived before the timeout
            new CountDownTimer(EventManager.RESPONSE_TIMEOUT, 1000) {
                @Override
                public void onFinish() {
                    // The fallback applies only while attached and before any page has ever
                    // loaded, and only when the list is hidden, missing or empty. onNoInternet
                    // itself does nothing when a cache exists; a task still running is then
                    // cancelled with interruption.
                    if (isAdded() && !mFeedLoaded && (!mRecyclerView.isShown() || mFeedAdapter == null || mFeedAdapter.getItemCount() <= 0)) {
                        onNoInternet();
                        if (mGetFeedsAsync.getStatus() == AsyncTask.Status.RUNNING) {
                            mGetFeedsAsync.cancel(true);
                        }
                    }
                }

                @Override
                public void onTick(long l) {

                }
            }.start();
        }
    }

    /**
     * Must be called before getNextPage, because the URL reads mPageCounter; it also re-arms the
     * scroll listener.
     */
    @Override
    public void setNextPage() {
        loading = true;
        mPageCounter = mNextPage;
    }

    /**
     * For logged-in users with a position inside the list, it records the design and position for
     * the result callbacks, then sends a POST when the design has no wishlist id and a DELETE to
     * the design's remove endpoint otherwise. Logged-out users get that item redrawn from its
     * unchanged design and the login fragment opened, which requires the host to be a
     * BaseMenuActivity.
     */
    @Override
    public void onWishlistIconClickListener(int position) {
        if (mSharedPreferencesManager.getLoggedIn()) {
            if (isAdded() && position < mFeedDesigns.size()) {
                FeedDesign feedDesign = mFeedDesigns.get(position);
                mWishlistProductDesign = feedDesign;
                mLastClickedDesignPosition = position;

                // An earlier request still running is cancelled, since the position fields now
                // belong to this click.
                if (mModifyWishlistAsync != null && mModifyWishlistAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    mModifyWishlistAsync.cancel(true);
                }

                mModifyWishlistAsync = new ModifyWishlistAsync(this, mActivity);
                // A second manager instance reads the same stored login response; if parsing
                // fails, the request is still sent, with only the headers set before the error.
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mActivity);
                String url;
                Request request;
                HashMap<String, String> headers = new HashMap<>();
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                try {
                    headers.put("Device-ID", NetworkUtil.getDeviceId(mActivity));
                    headers.put("Token", getString(R.string.token));
                    String userCredentials = sharedPreferencesManager.getLoginResponse();
                    JSONObject userDetail = new JSONObject(userCredentials).getJSONObject("mHeaders");
                    headers.put("access-token", userDetail.getJSONArray("access-token").get(0).toString());
                    headers.put("client", userDetail.getJSONArray("client").get(0).toString());
                    headers.put("token-type", userDetail.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", userDetail.getJSONArray("uid").get(0).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                    Crashlytics.logException(new Exception(TAG + " " + "\n" + e.toString()));
                }
                if (feedDesign.getWishlistId() == null) {
                    url = "https://api.shopfront.example/api/v1/user/wishlists?design_id=" + mFeedDesigns.get(position).getId();
                    request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                            .setHeaders(headers)
                            .build();

                } else {
                    url = "https://api.shopfront.example/api/v1//designs/" + mFeedDesigns.get(position).getId() + "/remove_wishlist";
                    request = new Request.RequestBuilder(url, Request.RequestTypeEnum.DELETE)
                            .setHeaders(headers)
                            .build();

                }

                mModifyWishlistAsync.executeTask(request);
            }
        } else {
            mLastClickedDesignPosition = position;
            mFeedAdapter.notifyItemChanged(position);
            mSharedPreferencesManager.setLoginFragmentShown(false);
            Bundle bundle = new Bundle();
            bundle.putString("title", "Log in to add to Wishlist\n\nConnect using");
            ((BaseMenuActivity) mActivity).showLoginFragment(bundle);
        }
    }

    @Override
    public void modifyWishlist(boolean added) {

    }

    /**
     * Passes straight to shareProduct, which stores the position and image for later steps.
     */
    @Override
    public void onShareProductClicked(int position, ImageView imageView, Integer imagePosition) {
        shareProduct(position, imageView, imagePosition);
    }

    /**
     * Reads mShareProductPosition, so it needs a share to have been started first; a null position
     * fails on unboxing. The price fields take the currency symbol built from the design's hex,
     * string and plain symbols, and the image URL is that of the first image.
     */
    public void tagEventForShareProductClicked(String platform) {
        EventManager.log("Feed share product clicked " + mFeedDesigns.get(mShareProductPosition).getId().toString());
        HashMap<String, String> productProperties = new HashMap<>();
        String currencySymbol = Utils.getCurrencySymbol(mFeedDesigns.get(mShareProductPosition).getHexSymbol(),
                mFeedDesigns.get(mShareProductPosition).getStringSymbol(),
                mFeedDesigns.get(mShareProductPosition).getSymbol());
        productProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        productProperties.put("Product Id", mFeedDesigns.get(mShareProductPosition).getId().toString());
        productProperties.put("Product Title", mFeedDesigns.get(mShareProductPosition).getTitle().toString());
        productProperties.put("Product Type", mFeedDesigns.get(mShareProductPosition).getType().toString());
        productProperties.put("Product Image Url", mFeedDesigns.get(mShareProductPosition).getImages().get(0).getSizes().getLarge());
        productProperties.put("Product Price", currencySymbol.concat(mFeedDesigns.get(mShareProductPosition).getPrice().toString()));
        productProperties.put("Product Discount Price", currencySymbol.concat(mFeedDesigns.get(mShareProductPosition).getDiscountPrice().toString()));
        productProperties.put("Product Discount Percent", mFeedDesigns.get(mShareProductPosition).getDiscountPercent().toString());
        productProperties.put("Product Designer", mFeedDesigns.get(mShareProductPosition).getDesigner().toString());
        productProperties.put("Share Channel", platform);
        productProperties.put("Product Category", mFeedDesigns.get(mShareProductPosition).getCategoryName());

        EventManager.tagEvent("Product Share Click", productProperties);
        EventManager.tagEvent("Feed Product Share Click", productProperties);
    }

    /**
     * Ignored when detached. It broadcasts "new_wishlist", which neither receiver here listens
     * for, so counts are not changed twice. Code 200 is handled as an add, using the id in the
     * body, and code 201 as a removal; any other code goes to onModifyWishlistFailed. The stored
     * position is then reset to 0.
     */
    @Override
    public void onModifyWishlistSuccess(Response response) {
        if (isAdded()) {
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_wishlist"));
            if (response.getResponseCode() == 200) {
                try {
                    // The new count is computed before the id is parsed, and both setters run
                    // after the parse, so a malformed body leaves the design unchanged.
                    int newWishCount = mFeedDesigns.get(mLastClickedDesignPosition).getWishlistCount() + 1;
                    int wishlistId = new JSONObject(response.getBody()).getInt("id");
                    mFeedDesigns.get(mLastClickedDesignPosition).setWishlistId(wishlistId);
                    mFeedDesigns.get(mLastClickedDesignPosition).setWishlistCount(newWishCount);
                    mFeedAdapter.notifyItemChanged(mLastClickedDesignPosition);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                    Crashlytics.logException(new Exception(TAG + " " + "\n" + e.toString()));
                }
                // The Firebase event uses the design captured at click time and passes the
                // discount price as both of its price arguments, with the currency taken from the
                // response headers.
                FirebaseAnalyticsManager.tagFirebaseAddToWishlist(String.valueOf(mWishlistProductDesign.getId()),
                        mWishlistProductDesign.getTitle(),
                        mWishlistProductDesign.getCategoryName(),
                        1L,
                        mWishlistProductDesign.getDiscountPrice(),
                        mWishlistProductDesign.getDiscountPrice(),
                        Utils.getCurrency(response.getHeaders(), getContext()));
                tagEventForWishListAdd();
            } else if (response.getResponseCode() == 201) {
                int newWishCount = mFeedDesigns.get(mLastClickedDesignPosition).getWishlistCount() - 1;
                mFeedDesigns.get(mLastClickedDesignPosition).setWishlistId(null);
                mFeedDesigns.get(mLastClickedDesignPosition).setWishlistCount(newWishCount);
                mFeedAdapter.notifyItemChanged(mLastClickedDesignPosition);
                tagEventForWishListRemove();
            }
            if (isAdded()) {
                if (response.getResponseCode() == 200)
                    Utils.showSnackBar("Added to your Wishlist", mActivity, Snackbar.LENGTH_SHORT);
                else if (response.getResponseCode() == 201)
                    Utils.showSnackBar("Removed from your Wishlist", mActivity, Snackbar.LENGTH_SHORT);
                else
                    onModifyWishlistFailed(response);
            }
            mLastClickedDesignPosition = 0;
        }
    }

    /**
     * Redraws the item at the stored position so its icon matches the unchanged design. Code 0
     * shows the no-internet text and other codes a server error, and the position is reset to 0
     * even when detached.
     */
    @Override
    public void onModifyWishlistFailed(Response response) {
        if (isAdded()) {
            if (response.getResponseCode() == 0) {
                mFeedAdapter.notifyItemChanged(mLastClickedDesignPosition);
                Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);
            } else {
                mFeedAdapter.notifyItemChanged(mLastClickedDesignPosition);
                Utils.showSnackBar("Server error", mActivity, Snackbar.LENGTH_SHORT);
            }
        }

        mLastClickedDesignPosition = 0;
    }

    /**
     * Runs before the success handler resets the position, so the product fields describe the
     * clicked design; the currency symbol comes from the first design in the list.
     */
    private void tagEventForWishListAdd() {
        EventManager.log("Feed Add to Wishlist ");
        String currencySymbol = Utils.getCurrencySymbol(mFeedDesigns.get(0).getHexSymbol(),
                mFeedDesigns.get(0).getStringSymbol(),
                mFeedDesigns.get(0).getSymbol());
        HashMap<String, String> productProperties = new HashMap<>();
        productProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        productProperties.put("Product Id", String.valueOf(mFeedDesigns.get(mLastClickedDesignPosition).getId()));
        productProperties.put("Product Title", String.valueOf(mFeedDesigns.get(mLastClickedDesignPosition).getTitle()));
        productProperties.put("Product Price", currencySymbol.concat(String.valueOf(mFeedDesigns.get(mLastClickedDesignPosition).getPrice())));
        productProperties.put("Product Discount Price", currencySymbol.concat(String.valueOf(mFeedDesigns.get(mLastClickedDesignPosition).getDiscountPrice())));
        productProperties.put("Product Designer", mFeedDesigns.get(mLastClickedDesignPosition).getDesigner());
        productProperties.put("Product Category", mFeedDesigns.get(mLastClickedDesignPosition).getCategoryName());

        EventManager.tagEvent("Feed Product Added To Wishlist", productProperties);
        EventManager.tagEvent("Add to WishList", productProperties);
    }

    /**
     * Same property set as the add event, sent under the removal event names.
     */
    private void tagEventForWishListRemove() {
        EventManager.log("Removed from wishlist");
        String currencySymbol = Utils.getCurrencySymbol(mFeedDesigns.get(0).getHexSymbol(),
                mFeedDesigns.get(0).getStringSymbol(),
                mFeedDesigns.get(0).getSymbol());
        HashMap<String, String> productProperties = new HashMap<>();
        productProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        productProperties.put("Product Id", String.valueOf(mFeedDesigns.get(mLastClickedDesignPosition).getId()));
        productProperties.put("Product Title", String.valueOf(mFeedDesigns.get(mLastClickedDesignPosition).getTitle()));
        productProperties.put("Product Price", currencySymbol.concat(String.valueOf(mFeedDesigns.get(mLastClickedDesignPosition).getPrice())));
        productProperties.put("Product Discount Price", currencySymbol.concat(String.valueOf(mFeedDesigns.get(mLastClickedDesignPosition).getDiscountPrice())));
        productProperties.put("Product Designer", mFeedDesigns.get(mLastClickedDesignPosition).getDesigner());
        productProperties.put("Product Category", mFeedDesigns.get(mLastClickedDesignPosition).getCategoryName());

        EventManager.tagEvent("Feed Product Removed from Wishlist", productProperties);
        EventManager.tagEvent("Remove from WishList", productProperties);
    }

    /**
     * Share state kept across the permission dialogs, the image download and its polling, which
     * re-enter the share flow without their original arguments.
     */
    private Integer mShareProductPosition;
    private ImageView mImageView;
    private Integer mImagePosition;
    private String shareUrl;

    /**
     * Stores the inputs for later re-entry, then looks for the selected image in the disk cache.
     * With a cached file it builds a Branch object and link properties from the design, creates a
     * short link asynchronously, and on success shares the file, title and link through the bottom
     * sheet. A link error ends the share without a message.
     */
    private void shareProduct(int position, ImageView imageView, Integer imagePosition) {
        mShareProductPosition = position;
        mImageView = imageView;
        mImagePosition = imagePosition;

        EventManager.log("Share product clicked Feed");

        try {
            // The cache key and the link's image tag use the image at imagePosition, while the
            // content image is always the design's first image.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(mFeedDesigns.get(position).getImages().get(imagePosition).getSizes().getLarge()));
            ImageRequest imageRequest = ImageRequest.fromUri(uri);

            // Looks up the image in the image pipeline's main disk cache by its encoded key. An
            // image not yet cached is downloaded after the storage permission check. A missing
            // file or an exception from the lookup stops sharing from this path, and only the
            // exception shows a toast.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            FileBinaryResource cacheResource = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            if (cacheResource == null) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    fetchImageAndShareProduct();
                } else {
                    showPermissionRequestDialog();
                }
                // Returns in both branches; after the download, onImageLoaded calls shareProduct
                // again, and that call finds the cached file.
                return;
            }
            File cacheFile = cacheResource.getFile();
            if (cacheFile == null) {
                return;
            }

            BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                    .setTitle("Shopfront")
                    .setContentDescription("Product on Shopfront")
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .setContentImageUrl(mFeedDesigns.get(position).getImages().get(0).getSizes().getLarge());

            LinkProperties linkProperties = new LinkProperties()
                    .setFeature("product_sharing")
                    .setChannel("android_app")
                    .addControlParameter("$deeplink_path", "product?productId=" + mFeedDesigns.get(position).getId() + "&listingType=deepLink")
                    .addControlParameter("$android_url", mFeedDesigns.get(position).getDesignShareUrl())
                    .addControlParameter("$ios_url", mFeedDesigns.get(position).getDesignShareUrl())
                    .addControlParameter(Branch.OG_TITLE, mFeedDesigns.get(position).getTitle())
                    .addControlParameter(Branch.OG_DESC, mFeedDesigns.get(position).getTitle())
                    .addControlParameter(Branch.OG_IMAGE_URL, Utils.addHttpSchemeIfMissing(mFeedDesigns.get(position).getImages().get(imagePosition).getSizes().getLarge()))
                    .addControlParameter("~campaign", "app_product_share");

            branchUniversalObject.generateShortUrl(getActivity(), linkProperties,
                    new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            if (error == null) {
                                try {
                                    shareUrl = url;
                                    // The product id is added as a query string, so a short link
                                    // for design 42 gains "?product_id=42".
                                    shareUrl = shareUrl + "?product_id=" + mFeedDesigns.get(position).getId();
                                    Uri bmpUri = Utils.getLocalBitmapUri(imageView, uri);
                                    // Recorded so that onResume can delete the local bitmap file
                                    // after the share target returns.
                                    mSharedImagesArrayList.add(bmpUri);

                                    Utils.shareProduct(getActivity(),
                                            cacheFile,
                                            mFeedDesigns.get(position).getTitle(),
                                            shareUrl,
                                            mFeedDesigns.get(position).getImages().get(imagePosition).getSizes().getLarge(),
                                            mBottomSheetLayout,
                                            bmpUri);
                                } catch (Exception e) {
                                    CrashReportManager.logException(1, TAG, "Size : " + mFeedDesigns.size() + " Position : " + position, e);
                                    Crashlytics.logException(new Throwable(TAG + " " + e.toString()));
                                    Crashlytics.logException(new Exception(TAG + " " + e.toString()));
                                }
                            }
                        }
                    });

        } catch (Exception exception) {
            Crashlytics.logException(new Throwable(TAG + "\n Error Loading image from Cache\n" + exception.toString()));
            Toast.makeText(getActivity(), "Error Loading Image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same Branch link as shareProduct and shares only the title and link. The Integer
     * arguments come from the stored share fields, so shareProduct must have run first.
     */
    private void shareProductWithoutImage(Integer position, Integer imagePosition) {
        mShareProductPosition = position;
        mImagePosition = imagePosition;

        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setTitle("Shopfront")
                .setContentDescription("Product on Shopfront")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentImageUrl(mFeedDesigns.get(position).getImages().get(0).getSizes().getLarge());

        LinkProperties linkProperties = new LinkProperties()
                .setFeature("product_sharing")
                .setChannel("android_app")
                .addControlParameter("$deeplink_path", "product?productId=" + mFeedDesigns.get(position).getId() + "&listingType=deepLink")
                .addControlParameter("$android_url", mFeedDesigns.get(position).getDesignShareUrl())
                .addControlParameter("$ios_url", mFeedDesigns.get(position).getDesignShareUrl())
                .addControlParameter(Branch.OG_TITLE, mFeedDesigns.get(position).getTitle())
                .addControlParameter(Branch.OG_DESC, mFeedDesigns.get(position).getTitle())
                .addControlParameter(Branch.OG_IMAGE_URL, Utils.addHttpSchemeIfMissing(mFeedDesigns.get(position).getImages().get(imagePosition).getSizes().getLarge()))
                .addControlParameter("~campaign", "app_product_share");

        branchUniversalObject.generateShortUrl(getActivity(), linkProperties,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        if (error == null) {
                            try {
                                shareUrl = url;
                                shareUrl = shareUrl + "?product_id=" + mFeedDesigns.get(position).getId();

                                Utils.shareProductWithoutImage(getActivity(),
                                        mFeedDesigns.get(position).getTitle(),
                                        shareUrl,
                                        mBottomSheetLayout);
                            } catch (Exception e) {
                                CrashReportManager.logException(1, TAG, "Size : " + mFeedDesigns.size() + " Position : " + String.valueOf(position), e);
                                Crashlytics.logException(new Throwable(TAG + " " + e.toString()));
                            }
                        }
                    }
                });

    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS = 1;

    /**
     * Explains the storage permission. "Next" starts the system request; "Cancel" shows the
     * warning dialog, which leads to a text-only share.
     */
    private void showPermissionRequestDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.storage_permission_justification));
        alertDialogBuilder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPermissionRequest();
            }
        });
        alertDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showWarningDialog();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Both OK and dismissal by back or outside touch lead to a text-only share for the stored
     * position and image.
     */
    private void showWarningDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.share_product_permission_warning));
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                shareProductWithoutImage(mShareProductPosition, mImagePosition);
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                shareProductWithoutImage(mShareProductPosition, mImagePosition);
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Uses the fragment's requestPermissions, so the result comes back to this fragment's
     * onRequestPermissionsResult with MY_PERMISSIONS.
     */
    private void startPermissionRequest() {
        List<String> requiredPermissions = new ArrayList<>();
        requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), MY_PERMISSIONS);
    }

    /**
     * Checks the actual permission state instead of grantResults. If granted, the image is
     * downloaded and shared. If denied and no rationale should be shown, which happens after
     * "don't ask again", the preference is cleared and the settings dialog appears. Any other
     * denial shows the warning dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_LONG).show();
                fetchImageAndShareProduct();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                mSharedPreferencesManager.setAskForStoragePermission(false);
                showGotoSettingsDialog();
            } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                showWarningDialog();
            }
        }
    }

    /**
     * Shown while the image downloads and dismissed by onImageLoaded when the file is found or the
     * lookup fails.
     */
    ProgressDialog mImageLoadingProgressDialog;

    /**
     * The dialog is cancelable, and cancelling it cancels the download task. The URL is that of
     * the stored image position, and completion comes back through onImageLoaded.
     */
    private void fetchImageAndShareProduct() {
        mImageLoadingProgressDialog = ProgressDialog.show(getActivity(),
                "Please wait...",
                "Loading Image", true);
        mImageLoadingProgressDialog.setCancelable(true);
        final ImageLoaderAsync imageLoaderAsync = new ImageLoaderAsync(this);
        mImageLoadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                imageLoaderAsync.cancel(true);
            }
        });
        imageLoaderAsync.execute(Utils.addHttpSchemeIfMissing(mFeedDesigns.get(mShareProductPosition).getImages().get(mImagePosition).getSizes().getLarge()));
    }

    /**
     * Shown after a permanent denial; OK or dismissal both fall back to a text-only share, and the
     * dialog does not open settings itself.
     */
    private void showGotoSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.share_product_goto_settings));
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                shareProductWithoutImage(mShareProductPosition, mImagePosition);
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                shareProductWithoutImage(mShareProductPosition, mImagePosition);
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Uses the last position recorded by the scroll listener. From position 57 it jumps to 3 and
     * then smooth-scrolls to 0; from 2 it only smooth-scrolls; at 0 it does nothing.
     */
    public void moveToTop() {
        if (mRecyclerView != null && mFeedAdapter != null) {
            if (lastVisibleItemPosition != 0) {
                if (lastVisibleItemPosition > 3)
                    mRecyclerView.scrollToPosition(3);
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Delay before each cache check after a download: 4000 ms for the first check, then 2000 ms
     * once a check finds no file; it stays at 2000 for later shares by this fragment.
     */
    private int mWaitTime = 4000;

    @Override
    public void onImageLoaded() {
        // Polls the image cache until the downloaded image is available, then shares it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(mFeedDesigns.get(mShareProductPosition).getImages().get(mImagePosition).getSizes().getLarge()));
                    ImageRequest imageRequest = ImageRequest.fromUri(uri);
                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
                    // If the cache has no entry yet, the resource is null and getFile throws, so
                    // the catch below dismisses the dialog and falls back to a text-only share;
                    // only a present entry with a null file leads to another check.
                    File cacheFile = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
                    if (cacheFile == null) {
                        mWaitTime = 2000;
                        onImageLoaded();
                    } else {
                        if (mImageLoadingProgressDialog != null) {
                            mImageLoadingProgressDialog.dismiss();
                        }
                        // The image is now in the disk cache, so this call takes the cached-file
                        // path instead of downloading again.
                        shareProduct(mShareProductPosition, mImageView, mImagePosition);
                    }
                } catch (Exception exception) {
                    if (mImageLoadingProgressDialog != null) {
                        mImageLoadingProgressDialog.dismiss();
                    }
                    Crashlytics.logException(new Throwable(TAG + "\n Error Loading Image\n" + exception.toString()));
                    Toast.makeText(getActivity(), "Error Loading Image", Toast.LENGTH_LONG).show();
                    shareProductWithoutImage(mShareProductPosition, mImagePosition);
                }
            }
        }, mWaitTime);
    }

    /**
     * Deletes the file at each recorded URI's path and ignores the result of delete; the list
     * itself is left unchanged.
     */
    private void deleteShareFile() {
        if (mSharedImagesArrayList.size() > 0) {
            for (int i = 0; i < mSharedImagesArrayList.size(); i++) {
                new File(mSharedImagesArrayList.get(i).getPath()).delete();
            }
        }
    }

    /**
     * Unregisters the receivers added in onViewCreated, so each new view registers them once
     * instead of adding another copy.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mWishlistAddedReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mWishlistRemovedReceiver);
        super.onDestroyView();
    }

    /**
     * Dispatches by view id; only the new-products banner is handled, and it logs the tap and
     * swaps in the parked designs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newProductAvailableTextView:
                EventManager.log("Feed show new products clicked");
                swapFeedsAdapter();
                break;
        }
    }

    @Override
    public void getFeedsData() {

    }

    @Override
    public void onCouldNotLoadData() {

    }
}
