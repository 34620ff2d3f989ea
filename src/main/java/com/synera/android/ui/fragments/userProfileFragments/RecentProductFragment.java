/*
 * Shows the signed-in user's recently viewed products in a two-column staggered grid and loads
 * them from the server one page at a time. onViewCreated builds the views and calls
 * getFirstPageData, which goes through getNextPage to start a GetProductListingAsync request; its
 * callback, onProductListingLoaded or onProductListingLoadFailed, fills the RecentsAdapter or
 * switches to the progress, no-internet or empty view. The grid's scroll listener moves
 * mPageCounter to mNextPage and asks for more until the last page. Sort and filter choices come
 * back through a dialog callback or onActivityResult and restart at page 1. A "new_recent" local
 * broadcast also reloads page 1.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetProductListingAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.interfaces.SortAndFilterButtonListener;
import com.synera.android.interfaces.SortFilterChangeListener;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.Recents.Design;
import com.synera.android.models.Recents.RecentResults;
import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.SearchResults;
import com.synera.android.models.searchResults.Sorts;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.FiltersActivity;
import com.synera.android.ui.activities.FiltersColumnActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.userProfile.RecentsAdapter;
import com.synera.android.ui.fragments.SortDialogFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the Recents tab and is its own listener for paging, load results, sort and filter buttons,
 * ripple clicks and product clicks. Most view work goes through the shared mAnimationSet, which
 * each state change resets before adding its own fades.
 */
public class RecentProductFragment extends Fragment implements PaginatedDataLoader, View.OnClickListener, GetProductListingAsync.ProductListingLoader, SortAndFilterButtonListener, SortDialogFragment.SortOptionClickListener, TabbedHomeActivity.SortFilterClickListener, RippleView.OnRippleCompleteListener, RecentsAdapter.RecentsClickListener {

    private String TAG = RecentProductFragment.class.getSimpleName();
    /**
     * Holds only the most recently parsed page of results, not all pages. Currency symbols for
     * click events and the filter screen are read from its first design.
     */
    RecentResults mRecentResults;
    Boolean isLoaded = false;
    private RecyclerView mRecyclerView;
    private String mKey;
    /**
     * The list the adapter shows. It is created from page 1, and every later page is appended to
     * this same list.
     */
    List<Design> mDesignResults;
    private String mValue;
    private MaterialProgressBar mProgressWheel;
    private ProgressWheel mProgressWheelBottom;
    private LinearLayout mNoInternetLL;
    /**
     * At most one request runs at a time. getNextPage replaces this task only when it is not
     * RUNNING.
     */
    private GetProductListingAsync mProductListingAsync;
    private RelativeLayout mConnectionContainer;

    private TextView mFilterButton, mSortButton;
    // hide/show filter elements
    boolean mSortFilterVisible = true;

    /**
     * Last visible adapter position in each of the two grid columns, as filled in by the scroll
     * listener.
     */
    int[] pastVisiblesItems;
    /**
     * Gate for scroll paging. It is cleared when a page is requested and set again once the user
     * scrolls far enough into the loaded items.
     */
    boolean loading = true;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    int visibleItemCount, totalItemCount;

    private LinearLayout mProgressWheelLL;
    //Filter and sort
    private ImageView mFilterImageView, mSortImageView;
    private RippleView mSortLayout, mFilterLayout;
    // Min Load Threshold
    static int sThreshHold = 10;
    /**
     * Next page number reported by the server. 0 blocks scroll paging after a sort or filter
     * reset, and Integer.MAX_VALUE marks that the server sent no next page.
     */
    int mNextPage = 1;
    String url = "";
    AnimationSet mAnimationSet;
    DialogFragment mSortFragment;
    private long mStartTime, mEndTime;
    /**
     * Page that the next request asks for. The value 1 selects the first-page branches in loading,
     * success and failure handling.
     */
    int mPageCounter = 1;
    /**
     * Total page count from the latest successful response. It stays 0 until a page has loaded.
     */
    int mTotalPages;
    Filters mFilters;
    /**
     * Row index of the product opened in the detail screen, so a rating returned by that screen
     * can be written back to the same row.
     */
    int mLastClickedDesignPosition;
    /**
     * Status code of the latest response, with 0 used when there was no connection. It is sent
     * with both the success and the failure analytics events.
     */
    private int mResponseCode = 0;

    private class SCROLL_DIRECTION {
        public static final int ScrollUp = 0;
        public static final int ScrollDown = 1;
    }

    // sort and filter values
    String mSortKey = "";
    /**
     * Sort id and key together mark an active sort. The id stays 0 while no sort has been picked.
     */
    int mSortId = 0;
    /**
     * Filter query returned by the filter screen. Empty means no filter, which decides the 204
     * branch on page 1.
     */
    String mFilterParams = "";
    Sorts mSortsResults;
    RelativeLayout mSortFilterLL;
    /**
     * Tracks the alpha state of the sort/filter bar so that hideSortFilterView fades it out only
     * once. mSortFilterVisible separately tracks the bar's slide on scroll.
     */
    Boolean mSortFilterShown = true;
    /**
     * Id of the last sort option picked. It is passed back to SortDialogFragment so the dialog can
     * show the current choice.
     */
    int position;
    ViewPropertyAnimator viewPropertyAnimator;

    Tracker mTracker;
    RecentsAdapter mRecentsAdapter;
    private NestedScrollView mNestedScrollView;
    Filters data;
    /**
     * Points back at this fragment, so the ripple and click handlers send sort and filter taps
     * through the interface methods. onDestroy clears it.
     */
    SortAndFilterButtonListener mSortAndFilterButtonListerner;

    SortFilterChangeListener mSortFilterChangeListener;

    //Empty Recents view
    RelativeLayout mEmptyRecentsRLL;
    RippleView mEmptyRecentsRippleView;



    /**
     * Arguments are expected to carry "key", "value" and "title", plus an optional "Source" that
     * the analytics events pass on.
     */
    public static RecentProductFragment newInstance(Bundle args) {
        RecentProductFragment fragment = new RecentProductFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSortAndFilterButtonListerner = this;
        // The host activity must implement SortFilterChangeListener. Otherwise this cast throws
        // ClassCastException when the fragment is attached.
        mSortFilterChangeListener = (SortFilterChangeListener) activity;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mKey and mValue stay null. getFirstPageData then fails inside its try
        // block and only reports the error, so no request goes out.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mKey = bundle.getString("key");
            mValue = bundle.getString("value");
            String title = bundle.getString("title");
            getActivity().setTitle(title);
        }
        mAnimationSet = new AnimationSet(false);
        // Registered for the whole fragment lifetime. onDestroy unregisters it, so every creation
        // is paired with a single removal.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRecentBroadcastReciever, new IntentFilter("new_recent"));
        Synera application = (Synera) getActivity().getApplication();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_profile_recent_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Both counters go back to 1 so a recreated view always starts from the first page, even
        // if an earlier view had paged further.
        mPageCounter = 1;
        mNextPage = 1;
        getFirstPageData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * When this tab becomes visible, it records its screen name with UserProfileFragment. It tags
     * the profile screen only if that profile is visible too.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            UserProfileFragment.setCurrentScreen("Recent Products Screen");
            if (UserProfileFragment.isUserProfileVisible) {
                UserProfileFragment.tagUserProfileScreen();
            }
        }
    }

    /**
     * initRecyclerView and initFilterAndSort must run before any load, because the scroll listener
     * and the load callbacks use the views they look up.
     */
    private void initViews(View view) {

        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
        initFilterAndSort(view);
        initEmptyRecents(view);
        initNestedScrollView(view);
    }

    private void initNestedScrollView(View view) {
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.scrolling_container);
    }

    private void initEmptyRecents(View view) {
        mEmptyRecentsRLL = (RelativeLayout) view.findViewById(R.id.emptyRecentsRLL);
        mEmptyRecentsRippleView = (RippleView) view.findViewById(R.id.emptyRecentsRippleView);
        mEmptyRecentsRippleView.setOnRippleCompleteListener(this);
        mEmptyRecentsRLL.setVisibility(View.GONE);
    }

    private void initFilterAndSort(View view) {

        mSortFilterLL = (RelativeLayout) view.findViewById(R.id.sortFilterListingRLL);
        mSortLayout = (RippleView) view.findViewById(R.id.main_sort_layout);
        mFilterLayout = (RippleView) view.findViewById(R.id.main_filter_layout);
        mSortImageView = (ImageView) view.findViewById(R.id.sort_imageview);
        mSortButton = (TextView) view.findViewById(R.id.sortButton);
        mFilterImageView = (ImageView) view.findViewById(R.id.filter_imageview);
        mFilterButton = (TextView) view.findViewById(R.id.filterButton);

        mSortLayout.setOnRippleCompleteListener(this);
        mFilterLayout.setOnRippleCompleteListener(this);
        // The bar is set to GONE and also marked faded. Both the View visibility and the
        // mSortFilterShown flag begin in the hidden state.
        mSortFilterLL.setVisibility(View.GONE);
        hideSortFilterView();
    }


    private void initRecyclerView(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_list);
        // Two vertical columns are used. That is why the scroll listener reads two positions from
        // findLastVisibleItemPositions.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        // Handles paging and the sliding of the sort/filter bar for every scroll event of the
        // grid.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
                totalItemCount = mStaggeredGridLayoutManager.getItemCount();
                // With a null argument, the layout manager returns a new array with one entry per
                // column, so indices 0 and 1 are both valid here.
                pastVisiblesItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);

                if (loading) {
                    // Triggers when either column's last visible item is within sThreshHold of the
                    // end. For example, with 40 items and a threshold of 10, it fires once
                    // position 29 is visible in any column, because 29 + 1 >= 40 - 10. mNextPage 0
                    // blocks paging while a sort or filter reload is pending.
                    if (mNextPage != 0 && ((pastVisiblesItems[1] + 1 >= totalItemCount - sThreshHold) || pastVisiblesItems[0] + 1 >= totalItemCount - sThreshHold)) {
                        loading = false;
                        // Advances mPageCounter to the server's next page. After the final page,
                        // mNextPage is Integer.MAX_VALUE, so the bound check below fails and the
                        // adapter is marked as finished.
                        setNextPage();
                        // load more products
                        if (mPageCounter <= mTotalPages) {
                            // Shows the adapter's bottom progress and requests mPageCounter.
                            onRetryButton();
                        } else {
                            mRecentsAdapter.lastPage();
                        }
                    }
                }
                // Re-arms paging once the last visible position of the first column reaches the
                // threshold. With 40 items and 6 visible, that happens as soon as 34 <= position +
                // 6, for example at position 28.
                if (!loading) {
                    if (totalItemCount - visibleItemCount <= (pastVisiblesItems[0] + visibleItemCount)) {
                        loading = true;
                    }
                }

                // A downward scroll (positive dy) slides the bar 50dp down, and an upward scroll
                // slides it back to 0. The flag makes each direction animate only once until the
                // direction changes.
                if (dy > 0 && mSortFilterVisible == true) {
                    // Scroll Down

                    Logger.d(TAG, "going up " + dy);
                    ObjectAnimator mSortObjectAnimator = ObjectAnimator.ofFloat(mSortFilterLL, "translationY", DensityUtils.getPxFromDp(50));
                    mSortObjectAnimator.setDuration(500).start();
                    mSortFilterVisible = false;


                } else if (dy < 0 && mSortFilterVisible == false) {
                    // Scroll Up
                    Logger.d(TAG, "going down " + dy);
                    ObjectAnimator mSortObjectAnimator = ObjectAnimator.ofFloat(mSortFilterLL, "translationY", -DensityUtils.getPxFromDp(0));
                    mSortObjectAnimator.setDuration(500).start();
                    mSortFilterVisible = true;
                }
            }
        });
    }


    private void initProgressWheel(View view) {

        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        // Only the full-screen wheel gets a color scheme. The bottom wheel keeps the style its
        // layout gives it.
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelBottom = (ProgressWheel) view.findViewById(R.id.progressWheelBottom);
    }

    private void initNoInternetView(View view) {

        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        RippleView retryRippleContainer = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryRippleContainer.setOnRippleCompleteListener(this);
        // The no-internet block starts hidden and is only shown by onNoInternet or
        // couldNotLoadProductListing.
        mNoInternetLL.setVisibility(View.GONE);
    }

    /**
     * this is for loading next page
     */
    @Override
    public void getNextPage() {
        // Checks only the current task's status. A call made while a request is RUNNING does
        // nothing, and the caller's page is not requested until another trigger comes.
        if (mProductListingAsync.getStatus() != AsyncTask.Status.RUNNING) {
            mProductListingAsync.cancel(true);
            mProductListingAsync = new GetProductListingAsync(this);
            mStartTime = System.currentTimeMillis();
            // The page number is the only query parameter. The sort, filter, key and value fields
            // are not added to this request.
            url = "https://api.store.example/api/v1/designs/recent_designs?page=" + mPageCounter;
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            // Every request carries the device id, the app token from resources, the source, the
            // app version and the sub-app header.
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            headerMap.put("Sub-App", EventManager.SUB_APP);
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headerMap).build();

            // The answer comes back through onProductListingLoaded or onProductListingLoadFailed,
            // which read mPageCounter to decide whether it was page 1.
            mProductListingAsync.executeTask(request);

            hideSortFilterView();
            Logger.d(TAG, "Getting next page Product listing, page number: " + mPageCounter);

            // For page 1 it fades the list out and the progress in. If the progress is already on
            // screen, its container and fade are left as they are.
            if (mPageCounter == 1) {

                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));

                if (!mProgressWheel.isShown()) {
                    mConnectionContainer.setVisibility(View.VISIBLE);
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheel));
                }

                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
                // The retry block is faded out only when it is visible, so an earlier no-internet
                // state does not stay behind the new progress.
                if (mNoInternetLL.getVisibility() == View.VISIBLE) {

                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                }

            }


        }
    }

    /**
     * this is for moving the current page to the next page number returned by the server
     */
    @Override
    public void setNextPage() {
        // Copies the page number from the latest response. It is called by the scroll listener
        // before the bound check against mTotalPages.
        mPageCounter = mNextPage;
    }

    @Override
    public void getFirstPageData() {

        // Any failure below, including a null mValue or an encoding error, is caught and reported
        // to the crash tools, and no request is made.
        try {
            mAnimationSet.reset();
            // Brings up the full-screen progress state and hides the retry block and the list
            // before the request starts.
            mConnectionContainer.setVisibility(View.VISIBLE);
            mNoInternetLL.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            if (mRecyclerView.getVisibility() == View.VISIBLE) {
                mRecyclerView.setVisibility(View.GONE);
            }

            // Concatenating with "" turns a null key into the text "null" instead of throwing.
            // URLEncoder then turns spaces into "+", so "red dress" becomes "red+dress".
            mKey = URLEncoder.encode("" + mKey, "UTF-8");
            // The value is encoded only when it contains a space. After one encoding it has no
            // spaces left, so later reloads leave it unchanged.
            if (mValue.contains(" "))
                mValue = URLEncoder.encode("" + mValue, "UTF-8");

            // mProductListingAsync is null only before the first request. After that, a reload
            // replaces a request still running, so its answer cannot arrive as page 1.
            if (mProductListingAsync == null) {
                loadProductListing();
            } else {
                mProductListingAsync.cancel(true);
                mProductListingAsync = new GetProductListingAsync(this);
                getNextPage();
            }
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "URL Dead", e);
            Crashlytics.logException(new Throwable(TAG + " URL Dead\n" + e.toString()));
        }
    }

    @Override
    public void loadProductListing() {
        // Used for the very first request, when no task exists yet.
        mProductListingAsync = new GetProductListingAsync(this);
        getNextPage();
    }

    @Override
    public void onProductListingLoaded(Response response) { //Response from the network

        Gson gson = new Gson();
        String responseString = response.getBody();
        new TypeToken<SearchResults>() {
        }.getType();

        try {
            // The code is stored before parsing so that both analytics paths see it. A 200 with a
            // body that cannot be parsed ends in the catch block below.
            mResponseCode = response.getResponseCode();
            if (response.getResponseCode() == 200) {

                RecentResults recentResults = gson.fromJson(responseString, RecentResults.class);

                // A page counts as loaded only when it has a recent-design block with at least one
                // design.
                if (recentResults.getRecentDesign() != null && recentResults.getRecentDesign().getDesigns().size() != 0) {
                    mRecentResults = recentResults;


                    // Page 1 builds a new adapter, taking the currency symbols from the first
                    // design of that page, and scrolls back to the top. This also replaces a list
                    // from an earlier sort, filter or reload.
                    if (mPageCounter == 1) {
                        mDesignResults = mRecentResults.getRecentDesign().getDesigns();
                        mRecentsAdapter = new RecentsAdapter(getActivity(), mDesignResults, this
                                , mDesignResults.get(0).getHexSymbol()
                                , mDesignResults.get(0).getSymbol()
                                , mDesignResults.get(0).getStrCurrencySymbol());
                        // swapAdapter with false drops recycled views from the old adapter, so
                        // item views are built fresh for the new list.
                        mRecyclerView.swapAdapter(mRecentsAdapter, false);
                        mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, 0);
                    } else {
                        // Records the old size before appending. For example, with 20 rows loaded
                        // and 20 new ones, this notifies inserts at positions 20 through 39.
                        int insertStart = mDesignResults.size();
                        mDesignResults.addAll(mRecentResults.getRecentDesign().getDesigns());
                        mRecentsAdapter.notifyItemRangeInserted(insertStart, mRecentResults.getRecentDesign().getDesigns().size());
                    }

                    // Updated on every page, and the scroll listener compares mPageCounter against
                    // it.
                    mTotalPages = mRecentResults.getRecentDesign().getTotalPages();

                    // The adapter is told there are no more pages either when the current page
                    // equals the total or when the server sends no next page.
                    if (mPageCounter == mTotalPages) {
                        mRecentsAdapter.lastPage();
                    }
                    if (mRecentResults.getRecentDesign().getNextPage() != null)
                        mNextPage = mRecentResults.getRecentDesign().getNextPage();
                    else {
                        mRecentsAdapter.lastPage();
                        // Integer.MAX_VALUE makes the next scroll check see mPageCounter above
                        // mTotalPages, so it calls lastPage instead of requesting more.
                        mNextPage = Integer.MAX_VALUE;
                    }
                    mEndTime = System.currentTimeMillis();

                    tagEventForRecentProductLoaded(response);

                    // Runs after the timing event, so the event's duration covers only the network
                    // request.
                    onProductListingPostLoad();
                } else if (mPageCounter == 1) {
                    // An empty first page shows the empty-recents view. An empty later page only
                    // ends paging.
                    hideSortFilterView();
                    showEmptyRecents();
                } else {
                    mRecentsAdapter.lastPage();
                }


            } else {
                // Any code other than 200 goes to the failure handler, which decides by code and
                // page.
                onProductListingLoadFailed(response);
            }
        } catch (Exception e) {
            Logger.d(TAG, "" + e.getMessage());
            // Failure handling runs with the original response code. For a 200 that could not be
            // parsed, that code falls into the generic "could not load" branch.
            onProductListingLoadFailed(response);
            Crashlytics.logException(new Throwable(TAG + " Response\n" + response.getBody() + "\n" + e.toString()));
        }
    }

    /**
     * Sends two success events: one in the older format and one combined "Product Listing Load"
     * event. Both carry the page number and the duration.
     */
    private void tagEventForRecentProductLoaded(Response response) {
        EventManager.log("Recents loaded 200 " + mPageCounter);

        HashMap<String, String> map = new HashMap<>();
        // The duration is a double. For example, a start of 1000 ms and an end of 1450 ms is sent
        // as "450.0".
        double totalTime = (double) (mEndTime - mStartTime);
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Page Number", String.valueOf(mPageCounter));
        map.put("Number Of milliseconds Taken", String.valueOf(totalTime));
        map.put("Response", response.getBody());
        EventManager.tagEvent("Recent Products Load Success", map);

        HashMap<String, String> recentsLoadMap = new HashMap<>();
        recentsLoadMap.put("Event State", "Success");
        recentsLoadMap.put("type", "Recents Listing");
        // Source is added only when the fragment's arguments include it.
        if (getArguments().containsKey("Source")) {
            recentsLoadMap.put("Source", getArguments().getString("Source"));
        }
        recentsLoadMap.put("Email Id", NewEventManager.getEmailId());
        recentsLoadMap.put("Number of milliseconds Taken", String.valueOf(totalTime));
        recentsLoadMap.put("Page Number", String.valueOf(mPageCounter));
        // url holds the last requested page URL, which is also used in the failure event.
        recentsLoadMap.put("Request URL", url);
        recentsLoadMap.put("Response Code", String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load", recentsLoadMap);
    }

    @Override
    public void onProductListingLoadFailed(Response response) { //Response from the network

        // Sets the end time here so the failure event has a duration as well.
        mEndTime = System.currentTimeMillis();

        mResponseCode = response.getResponseCode();

        // Page 1 failures change the whole screen. Later-page failures only change the adapter's
        // bottom row.
        if (mPageCounter == 1) {

            // Code 0 is handled as no connection and shows the retry block.
            if (response.getResponseCode() == 0) {
                onNoInternet();

            } else if (response.getResponseCode() == 204 && (!mFilterParams.equalsIgnoreCase("") || (mSortId != 0 && !mSortKey.equalsIgnoreCase("")))) {
                // A 204 while a filter or sort is active keeps the current list visible and shows
                // a dismissable message, instead of showing the empty view.
                final Snackbar snackbar = Snackbar.make(getActivity()
                        .findViewById(android.R.id.content), "No content found for the applied Sort/Filter", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });

                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white)); // change Snackbar's background color;
                snackbar.show();

                // Fades out the progress and retry containers and brings the list back, so the
                // earlier results stay in view.
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
            } else if (response.getResponseCode() == 204) {

                // A 204 with no sort or filter means there are no recent products at all, so the
                // empty-recents view is shown.
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));

                hideSortFilterView();

                showEmptyRecents();
            } else if (response.getResponseCode() == 500) {

                // A 500 shows a toast and then the same retry block used for no connection.
                Toast.makeText(getActivity(), "Server" + " error", Toast.LENGTH_LONG).show();
                onNoInternet();

            } else {
                couldNotLoadProductListing();
            }
        } else {
            // For later pages, 0 and 500 only hide the bottom progress. 204 ends paging, and other
            // codes also show a toast.
            if (response.getResponseCode() == 0) {
                onNoInternetBottom();
            } else if (response.getResponseCode() == 204) {
                // On a later page, a 204 means the previous page was the last one.
                mRecentsAdapter.lastPage();
            } else if (response.getResponseCode() == 500) {

                Toast.makeText(getActivity(), "Server" + " error", Toast.LENGTH_LONG).show();
                onNoInternetBottom();

            } else {

                couldNotLoadProductListingBottom();
            }
        }

        // A 204 is not treated as a failure for analytics.
        if (response.getResponseCode() != 204)
            tagRecentsLoadFailed(response);

    }

    /**
     * Mirrors tagEventForRecentProductLoaded with the failure state and response body. It uses the
     * stored mResponseCode, which onProductListingLoadFailed has just set.
     */
    private void tagRecentsLoadFailed(Response response) {

        EventManager.log("Recents load failed " + response.getResponseCode() + " " + mPageCounter);
        HashMap<String, String> map = new HashMap<>();
        double totalTime = (double) (mEndTime - mStartTime);
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        map.put("Response", response.getBody());
        map.put("Request URL", url);
        map.put("Page Number", String.valueOf(mPageCounter));
        map.put("Number Of milliseconds Taken", String.valueOf(totalTime));
        EventManager.tagEvent("Recents Load Failed", map);

        HashMap<String, String> recentsLoadFailedMap = new HashMap<>();
        recentsLoadFailedMap.put("Event State", "Failure");
        recentsLoadFailedMap.put("type", "Recents Listing");
        if (getArguments().containsKey("Source")) {
            recentsLoadFailedMap.put("Source", getArguments().getString("Source"));
        }
        recentsLoadFailedMap.put("Email Id", NewEventManager.getEmailId());
        recentsLoadFailedMap.put("Number of milliseconds Taken", String.valueOf(totalTime));
        recentsLoadFailedMap.put("Page Number", String.valueOf(mPageCounter));
        recentsLoadFailedMap.put("Request URL", url);
        recentsLoadFailedMap.put("Response Code", String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load", recentsLoadFailedMap);

    }

    /**
     * Hides the bottom progress row so the user can scroll to the end again, which triggers a new
     * request through the scroll listener.
     */
    public void onNoInternetBottom() {
        mRecentsAdapter.hideProgress();
    }

    /**
     * Same as onNoInternetBottom, plus a toast.
     */
    public void couldNotLoadProductListingBottom() {
        mRecentsAdapter.hideProgress();
        Toast.makeText(getActivity(), "Problem loading products", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the full-screen retry block. Its ripple calls onRetryButtonClicked, which reloads page
     * 1.
     */
    @Override
    public void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        // The list is faded out only when it is on screen, so a failure after a reload does not
        // animate an already hidden list.
        if (mRecyclerView.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        }
        // The container is made visible directly because the retry block sits inside it.
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));

    }

    /**
     * Same screen as onNoInternet, plus a toast.
     */
    @Override
    public void couldNotLoadProductListing() {
        // Skipped when the fragment is no longer attached, because the toast and the views would
        // need a live activity.
        if (isAdded()) {
            Toast.makeText(getActivity(), "Could not load products", Toast.LENGTH_LONG).show();
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            if (mProgressWheelLL.isShown()) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));

            mConnectionContainer.setVisibility(View.VISIBLE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        }
    }

    /**
     * Runs after each successful page. It clears the retry and progress states, and on page 1 it
     * reveals the list.
     */
    @Override
    public void onProductListingPostLoad() {

        mNoInternetLL.setVisibility(View.GONE);
        //don't touch this anim set
        mAnimationSet.reset();

        // Fades out the connection container only if it is showing.
        if (mConnectionContainer.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        }
        // Later pages are appended to a list that is already visible, so only page 1 swaps the
        // progress for the list.
        if (mPageCounter == 1) {

            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
            if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }
        // Hides the empty view, which may still be showing from an earlier empty load that a
        // broadcast reload replaced.
        if (mEmptyRecentsRLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mEmptyRecentsRLL));
        }

    }

    /**
     * Taps on rows past the end of the list are ignored, for example a footer row at the last
     * position.
     */
    @Override
    public void onRecentProductClicked(View view, int position) {
        if (position < mDesignResults.size()) {
            tagEventForProductClick(position);
            // Stored before the detail screen opens so onActivityResult can update this row.
            mLastClickedDesignPosition = position;
            sendGADataForProductClick(position);
            Bundle bundle = new Bundle();
            bundle.putString("productId", mDesignResults.get(position).getId().toString());
            bundle.putString("productTitle", mDesignResults.get(position).getTitle());
            bundle.putString("listingType", "Recents Listing");

            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtras(bundle);
            // Started from the parent fragment with request code 8882, which the same code in
            // onActivityResult matches.
            getParentFragment().startActivityForResult(intent, 8882);

        }
    }

    /**
     * Builds a Google Analytics product click with the product id, title and custom dimension 3
     * set to "Recents Listing".
     */
    private void sendGADataForProductClick(int position) {
        Product product = new Product()
                .setId(String.valueOf(mDesignResults.get(position).getId()))
                .setName(mDesignResults.get(position).getTitle())
                .setCustomDimension(3, "Recents Listing");

        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction);
    }

    /**
     * Logs the clicked product's price, discount, designer and category. The currency symbol comes
     * from the first design of the latest page, not from the clicked row.
     */
    private void tagEventForProductClick(int position) {
        // For example, a price of 999 and a symbol "Rs" give "Rs999" in the price fields.
        String currencySymbol = Utils.getCurrencySymbol((mRecentResults.getRecentDesign().getDesigns().get(0).getHexSymbol())
                , (mRecentResults.getRecentDesign().getDesigns().get(0).getStrCurrencySymbol())
                , (mRecentResults.getRecentDesign().getDesigns().get(0).getSymbol()));
        EventManager.log("Recent product cliked " + mDesignResults.get(position).getId());

        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", mDesignResults.get(position).getId().toString());
        map.put("Product Title", mDesignResults.get(position).getTitle().toString());
        map.put("Product Price", currencySymbol.concat(mDesignResults.get(position).getPrice().toString()));
        map.put("Product Discount Price", currencySymbol.concat(mDesignResults.get(position).getDiscountPrice().toString()));
        map.put("Product Designer", mDesignResults.get(position).getDesigner().toString());
        map.put("Product Category", mDesignResults.get(position).getCategoryName());
        map.put("Product Price INR", String.valueOf(mDesignResults.get(position).getInrPrice()));
        map.put("Product Discount Value", String.valueOf(mDesignResults.get(position).getInrDiscountPrice()));
        map.put("Product Discount Percent", String.valueOf(mDesignResults.get(position).getDiscountPercent()));
        map.put("Position", String.valueOf(position));

        String remaningTime = "NA";
        // Remaining campaign time is computed only when the product has an offer end time and the
        // remote campaign-timer flag is on. Otherwise "NA" is sent.
        if (mDesignResults.get(position).getPromotionOfferEndTime() != null &&
                FirebaseRemoteConfigSingleton.getInstance().getBoolean(EventManager.CAMPAIGN_TIMER)) {
            // The end time is in epoch milliseconds, so subtracting the current time gives the
            // time left, which is negative once the offer has ended.
            long mTimeDiff = mDesignResults.get(position).getPromotionOfferEndTime() - System.currentTimeMillis();
            remaningTime = Utils.getTimeRemaining(mTimeDiff);
        }
        map.put("Campaign Timer Feature Flag Status", String.valueOf(FirebaseRemoteConfigSingleton.getInstance().getBoolean(EventManager.CAMPAIGN_TIMER)));
        map.put("Campaign Timer Remaining Time", remaningTime);

        // The same map is reused. The second event carries every field from the first, plus
        // "Source".
        EventManager.tagEvent("Recent Product Clicked", map);
        // Added only after the first event is tagged, so "Recent Product Clicked" does not include
        // Source.
        map.put("Source", "Recents Product Listing");

        EventManager.tagEvent("All Product Clicked", map);

    }

    /**
     * for Retry
     */
    @Override
    public void onRetryButton() {
        // Called from the scroll listener for the next page. If the adapter does not exist yet,
        // the error is caught and reported together with the page and URL.
        try {
            mRecentsAdapter.showProgress();
            getNextPage();
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "ShowProgress on page number: " + mPageCounter + " and url: " + url, e);
            Crashlytics.logException(new Throwable(TAG + " Page number: " + mPageCounter + " URL " + url + "\n" + e.toString()));
        }
    }

    /**
     * Routes plain clicks on the sort, filter and retry views. The ripple views send their taps
     * through onComplete instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.main_sort_layout:
                mSortAndFilterButtonListerner.onSortButtonClicked(mSortsResults);
                break;
            case R.id.main_filter_layout:
                mSortAndFilterButtonListerner.onFilterButtonClicked(mFilters);
                break;
            case R.id.retryButton:
                onRetryButtonClicked();
                break;


        }
    }

    /**
     * for Retry
     */
    private void onRetryButtonClicked() {
        // Reloads from the first page. mPageCounter is left as it is, so the page requested is
        // whatever the counter holds at that moment.
        getFirstPageData();
    }

    @Override
    public void setFirstPageData(String data) {
    }

    /**
     * Cancels a running request, drops the listener, tracker and adapter references, and
     * unregisters the "new_recent" receiver that onCreate registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProductListingAsync != null) {
            mProductListingAsync.cancel(true);
        }
        if (mSortAndFilterButtonListerner != null)
            mSortAndFilterButtonListerner = null;
        if (mSortFilterChangeListener != null)
            mSortFilterChangeListener = null;
        if (mTracker != null)
            mTracker = null;

        if (mRecentsAdapter != null) {
            // Lets the adapter release its own resources before the reference is dropped.
            mRecentsAdapter.onFragmentDestroy();
            mRecentsAdapter = null;
        }
        // Needs getActivity to be non-null here, matching the context used at registration in
        // onCreate.
        LocalBroadcastManager
                .getInstance(getActivity()).unregisterReceiver(mRecentBroadcastReciever);
    }

    /**
     * Stores the sort id and key so the 204 handling and a later filter can see them. It then
     * resets to page 1 and blocks scroll paging until a response arrives.
     */
    public void sort_results(int id, String key) {
        String sort_query_string;
        mSortId = id;
        mSortKey = key;
        if (mFilterParams != "") {
            sort_query_string = "https://api.store.example/api/v1/search?" + key + "=" + id + mFilterParams;
        } else {
            sort_query_string = "https://api.store.example/api/v1/search?" + key + "=" + id;
        }
        if (mProductListingAsync != null) {
            mProductListingAsync.cancel(true);
        }
        mPageCounter = 1;
        // With mNextPage at 0, the scroll listener does not page while the reset request is
        // pending.
        mNextPage = 0;
        getNextPage();
    }

    /**
     * Stores the filter query so the 204 handling can tell a filter is active. It then resets to
     * page 1 in the same way as sort_results.
     */
    public void filter_results(String query_params) {
        String filter_query_string;
        mFilterParams = query_params;
        if (mSortId != 0 && mSortKey != "") {
            filter_query_string = "https://api.store.example/api/v1/search?term=" + query_params + "&" + mSortKey + "=" + mSortId;
        } else
            filter_query_string = "https://api.store.example/api/v1/search?term=" + query_params;

        if (mProductListingAsync != null) {
            mProductListingAsync.cancel(true);
        }
        mPageCounter = 1;
        mNextPage = 0;
        getNextPage();
    }

    /**
     * Handles two results: the filter screen's result, with FILTER_RECENT_REQ_CODE, and the
     * product detail screen's result, with 8882. Both screens are started from the parent
     * fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FiltersColumnActivity.FILTER_RECENT_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The list is hidden before the reload so the old results are not shown under the
                // new filter.
                mRecyclerView.setVisibility(View.GONE);
                String result = data.getStringExtra("filterQueryParams");
                String filterslist = data.getStringExtra("filters");
                boolean apply = data.getBooleanExtra("apply", false);
                // Updates the filters to match the screen's choice before the reload uses the
                // query.
                updateFilters(filterslist);
                filter_results(result);
            }
        } else if (requestCode == 8882) {
            // A returned rating updates the clicked row in place. The review count goes up by one,
            // starting from 0 when it was null, so a null count becomes 1.
            if (resultCode == Activity.RESULT_OK) {
                if (data.getExtras() != null && data.getExtras().containsKey("product_rating")) {
                    // Guards against the list having been replaced by a shorter reload while the
                    // detail screen was open.
                    if (mDesignResults != null && mLastClickedDesignPosition < mDesignResults.size()) {
                        mDesignResults.get(mLastClickedDesignPosition).setRating(data.getExtras().getFloat("product_rating"));
                        if (mDesignResults.get(mLastClickedDesignPosition).getTotalReview() == null) {
                            mDesignResults.get(mLastClickedDesignPosition).setTotalReview(0);
                        }
                        mDesignResults.get(mLastClickedDesignPosition).setTotalReview(mDesignResults.get(mLastClickedDesignPosition).getTotalReview() + 1);
                        // Only the changed row is redrawn.
                        mRecentsAdapter.notifyItemChanged(mLastClickedDesignPosition);
                    }
                }
            }
        }
    }

    /**
     * Copies only the id filters and range filters from the returned JSON into the existing
     * mFilters object.
     */
    private void updateFilters(String filterslist) {

        Gson gson = new Gson();
        Filters filters = gson.fromJson(filterslist, new TypeToken<Filters>() {
        }.getType());
        if (filterslist != null) {
            mFilters.setIdFilters(filters.getIdFilters());
            mFilters.setRangeFilters(filters.getRangeFilters());
        }

    }

    /**
     * Serializes the sort options to JSON for the dialog and passes it the last picked id. The
     * chosen option comes back through onSortOptionClicked.
     */
    @Override
    public void onSortButtonClicked(Sorts sortsResults) {
        // Skipped when detached, because the dialog needs the activity's FragmentManager.
        if (isAdded()) {
            mSortKey = sortsResults.getKey();
            Gson gson = new Gson();
            String sorts = gson.toJson(sortsResults);
            mSortFragment = SortDialogFragment.newInstance(sorts, this, position);
            if (!mSortFragment.isAdded()) {
                mSortFragment.show(getActivity().getFragmentManager(), "SortDialogFragment");
            }
        }
    }

    /**
     * Opens the filter screen with the current filters as JSON and the currency symbols from the
     * first design of the latest page. Any failure, including having no loaded page, shows a toast
     * and is reported.
     */
    @Override
    public void onFilterButtonClicked(Filters filters) {
        try {
            Intent filterIntent = new Intent(getActivity(), FiltersActivity.class);
            Gson gson = new Gson();
            // Stored so that updateFilters can merge the returned choices into the same object.
            mFilters = filters;
            String filterJson = gson.toJson(mFilters);

            Bundle extras = new Bundle();
            extras.putString("filters", filterJson);
            extras.putString("KEY_HEX_VALUE",
                    mRecentResults.getRecentDesign().getDesigns().get(0).getHexSymbol());
            extras.putString("STR_CURRENCY_SYMBOL",
                    mRecentResults.getRecentDesign().getDesigns().get(0).getStrCurrencySymbol());
            extras.putString("CURRENCY_SYMBOL",
                    mRecentResults.getRecentDesign().getDesigns().get(0).getSymbol());
            filterIntent.putExtras(extras);
            mConnectionContainer.setVisibility(View.GONE);
            // Started from the parent fragment with request code FILTER_RECENT_REQ_CODE, which
            // onActivityResult matches.
            getParentFragment().startActivityForResult(filterIntent, FiltersColumnActivity.FILTER_RECENT_REQ_CODE);
            // Gives the filter screen a slide-up entrance and a fade-out exit.
            getActivity().overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.fade_out);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Some problem in Filter", Toast.LENGTH_SHORT).show();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Fades the list out, stores the picked id for the next time the dialog opens, and closes the
     * dialog before reloading sorted results.
     */
    @Override
    public void onSortOptionClicked(int id) {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        position = id;
        mSortFragment.dismiss();
        sort_results(id, mSortKey);
    }

    @Override
    public void onSortClicked() {
        // Does nothing until sort options exist.
        if (mSortsResults != null) {
            mSortAndFilterButtonListerner.onSortButtonClicked(mSortsResults);
        }
    }

    @Override
    public void onFilterClicked() {
        // Does nothing until filters exist.
        if (mFilters != null) {
            mSortAndFilterButtonListerner.onFilterButtonClicked(mFilters);
        }
    }

    /**
     * Dispatches ripple taps by view id. Each ripple gets this listener in its init method.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;
            case R.id.emptyRecentsRippleView:
                onEmptyRecentsClicked();
                break;
            case R.id.main_filter_layout:
                onFilterClicked();
                break;
            case R.id.main_sort_layout:
                onSortClicked();
                break;
        }
    }

    /**
     * Leaves the empty Recents state by acting as the system back button.
     */
    private void onEmptyRecentsClicked() {
        getActivity().onBackPressed();
    }


    /**
     * Fades the bar in over 500 ms through evenly spaced alpha steps and marks it as shown.
     */
    private void showSortFilterView() {
        ObjectAnimator mSortObjectAnimator = ObjectAnimator.ofFloat(mSortFilterLL, "alpha", 0, 0.25f, 0.5f, 0.75f, 1);
        mSortObjectAnimator.setDuration(500).start();
        mSortFilterShown = true;

    }

    /**
     * Fades the bar out over 200 ms. The flag keeps repeated calls, for example one per page
     * request, from restarting the fade.
     */
    private void hideSortFilterView() {
        if (mSortFilterShown) {
            ObjectAnimator mSortObjectAnimator = ObjectAnimator.ofFloat(mSortFilterLL, "alpha", 1, .75f, .5f, .25f, 0);
            mSortObjectAnimator.setDuration(200).start();
            mSortFilterShown = false;
        }
    }

    /**
     * Swaps the connection container for the empty view. It is skipped when detached, because
     * failure callbacks can arrive after the fragment is gone.
     */
    private void showEmptyRecents() {
        if (isAdded()) {

            mNoInternetLL.setVisibility(View.GONE);
            //don't touch this anim set
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mEmptyRecentsRLL));
        }
    }

    /**
     * Reloads Recents from page 1 when another screen sends "new_recent", hiding the empty view
     * first if it is on screen.
     */
    private BroadcastReceiver mRecentBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mEmptyRecentsRLL.isShown()) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mEmptyRecentsRLL));
            }
            // The counter is reset before the reload so the response is handled as page 1 and
            // replaces the whole list.
            mPageCounter = 1;
            getFirstPageData();
        }
    };

    /**
     * Does the same reload as the "new_recent" receiver, but only while the fragment is attached.
     */
    private BroadcastReceiver mLoadRecentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                if (mEmptyRecentsRLL.isShown()) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mEmptyRecentsRLL));
                }
                mPageCounter = 1;
                getFirstPageData();
            }
        }
    };
}
