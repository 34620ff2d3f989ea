/*
 * Shows one designer's products in a two-column staggered grid that loads page by page from the
 * search endpoint, with sort, filter, in-list search and wishlist hearts. Loads go through
 * GetDesignerProductListingAsync: getFirstPageData or getNextPage builds a URL from the shared
 * paging, sort, filter and search-term fields and sends it, and the task calls back
 * onProductListingLoaded or onProductListingLoadFailed, which fill the adapter or choose an error
 * view. A scroll listener asks for the next page as the grid nears its end, with mPageCounter,
 * mNextPage, mTotalPages and the loading flag deciding whether a request goes out. Sort choices
 * come back from SortDialogFragment and filter choices from FiltersColumnActivity through
 * onActivityResult; each resets paging to page 1 before fetching again. Wishlist toggles run
 * through ModifyWishlistAsync, and for logged-out users they resume after a local login_success
 * broadcast.
 */
package com.synera.android.ui.fragments.designer;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.UserProfile.ModifyWishlistAsync;
import com.synera.android.async.designer.GetDesignerProductListingAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.interfaces.SortAndFilterButtonListener;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FirebaseAnalyticsManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.searchResults.Design;
import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.Search;
import com.synera.android.models.searchResults.SearchResults;
import com.synera.android.models.searchResults.Sorts;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.FiltersColumnActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.ProductListingAdapter;
import com.synera.android.ui.fragments.SortDialogFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that acts as the listener for every callback it drives: the listing task, the adapter's
 * item and heart clicks, the sort dialog, the sort and filter ripples, the search box and the
 * wishlist task. Most state lives in package-private fields shared across these callbacks, so the
 * order in which they fire matters.
 */
public class DesignerProductsListingFragment extends Fragment implements PaginatedDataLoader, View.OnClickListener, GetDesignerProductListingAsync.ProductListingLoader, ProductListingAdapter.ProductListingClickListener, SortAndFilterButtonListener, SortDialogFragment.SortOptionClickListener, ProductListingActivity.SortFilterClickListener, RippleView.OnRippleCompleteListener, SearchView.OnQueryTextListener, ModifyWishlistAsync.ModifyWishlistLoader {

    /**
     * This request code is used for ProductDetailActivity results.
     */
    private static final int PRODUCT_DETAIL_REQUEST_CODE = 8888;
    /**
     * Request code for FiltersColumnActivity; onActivityResult matches it to apply the returned
     * filter query.
     */
    private static final int FILTER_RESULT_CODE = 1001;
    private String tag = DesignerProductsListingFragment.class.getSimpleName();
    private String TAG = DesignerProductsListingFragment.class.getSimpleName();
    private Activity mActivity;
    private MaterialProgressBar mProgressWheel;
    private ProgressWheel mProgressWheelBottom;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private RelativeLayout mConnectionContainer;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    /**
     * Query parameter name for the designer; onCreate sets it to "designer_ids" whenever arguments
     * are present.
     */
    private String mKey;
    /**
     * Designer id taken from the "designer_id" argument as text and placed after mKey in every
     * listing URL.
     */
    private String mValue;
    SharedPreferencesManager mSharedPreferencesManager;
    List<Design> mDesignResults;
    int position;
    int visibleItemCount;
    int totalItemCount;
    /**
     * Last visible adapter position in each of the grid's two spans, filled by the scroll
     * listener; index 0 and 1 are the two columns.
     */
    int[] pastVisiblesItems;
    SearchResults mSearchResults;
    Sorts mSortsResults;
    Filters data, mFilters;
    AnimationSet mAnimationSet;
    String mDesignerName;
    String mCurrencySymbol;
    /**
     * Set by updateFilters when a non-empty filter JSON comes back; while true, getNextPage skips
     * the page-1 loader animation.
     */
    private Boolean isFilterApplied = false;
    ProductListingAdapter mProductListingAdapter;
    /**
     * Gate for scroll-triggered paging: cleared when a next-page fetch is started and set again by
     * the scroll listener's re-arm check.
     */
    boolean loading = true;
    /**
     * Tracks whether the sort and filter bar is slid into view, so the scroll listener animates it
     * only on a change of state.
     */
    boolean mSortFilterVisible = true;
    /**
     * mPageCounter is the page to request, mNextPage is the page the server reported as next (0
     * blocks paging after a reset, Integer.MAX_VALUE marks no further page), and mTotalPages is
     * the server's page count.
     */
    int mPageCounter = 1, mTotalPages, mNextPage = 1;
    String url = "";
    private long mStartTime;
    private long mEndTime;
    Tracker mTracker;
    // sort and filter part
    private RippleView mSortRippleView;
    private RippleView mFilterRippleView;
    TextView mFilter;
    TextView mSort;
    ImageView filterImageView;
    ImageView sortImageView;
    DialogFragment mSortFragment;
    TextView mNoResultsTextView;
    private LinearLayout sortLinearLayout;
    private LinearLayout filterLinearLayout;
    private RelativeLayout mFilterSortButtonLayout;
    SearchView mSearchView;
    ViewPropertyAnimator viewPropertyAnimator;
    private NestedScrollView mSearchContainer;
    NestedScrollView mNestedScrollView;
    private GetDesignerProductListingAsync mGetDesignerProductListingAsync;
    /**
     * Position of the product opened in ProductDetailActivity, used to apply the rating and
     * wishlist changes that activity returns.
     */
    int mLastClickedDesignPosition;
    private Design mWishlistProductDesign;
    /**
     * Design id and position of the item whose heart was last tapped; the wishlist callbacks and
     * the login retry read them after the request finishes.
     */
    Integer mWishlistProductId;
    Integer mWishlistProductPosition;
    /**
     * True while a heart tap is waiting for the user to log in; the login receiver clears it and
     * replays the tap.
     */
    Boolean mFromWishlist = false;
    /**
     * How many items from the end of the list the scroll listener starts fetching the next page.
     */
    static int sThreshHold = 10;

    /**
     * Replays a pending heart tap once login succeeds; registered in onCreate for "login_success"
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the broadcast once the fragment is detached, since onHeartClicked touches
            // the adapter and the activity.
            if(DesignerProductsListingFragment.this.isAdded()) {
                // The "login_status" extra is compared without case to "login", and the replay
                // only happens when the login was started by a heart tap.
                if (intent.getStringExtra("login_status").equalsIgnoreCase("login") && mFromWishlist) {
                    // Cleared before the replay so a later login broadcast does not toggle the
                    // same item again.
                    mFromWishlist = false;
                    onHeartClicked(mWishlistProductPosition);
                }
            }
        }
    };

    Boolean mWishListAdd = false;
    Boolean mWishListRemove = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity for building intents in onProductListingClicked.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Logger.d("clevertapintegration", TAG + " : on create : source : " +bundle.getString("Source"));

        if (bundle != null) {
            // The key is fixed to the designer filter; only the value and the display name come
            // from the arguments.
            mKey = "designer_ids";
            mValue = String.valueOf(bundle.get("designer_id"));
            mDesignerName = bundle.getString("designer_name");
        }

        mAnimationSet = new AnimationSet(false);

        Synera application = (Synera) getActivity().getApplication();
        // The receiver is registered on the activity's local broadcast manager, matching the
        // unregister call in onDestroy.
        setHasOptionsMenu(true);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginBroadcastReceiver, new IntentFilter("login_success"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_designer_products_listing, container, false);
        // The preferences manager is created here, before onViewCreated starts the first load,
        // because header building and the currency check read it.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before getFirstPageData, which hides the grid and the sort bar
        // straight away.
        initViews(view);
        getFirstPageData();
    }

    @Override
    public void onResume() {
        super.onResume();

        EventManager.tagAppFlow("Product Listing Screen");

        //For handling the back button press on RecyclerView Screen
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled on key release: the search box loses focus and the host activity
                // finishes instead of popping the fragment; the root view is made focusable in
                // touch mode and given focus above so it receives the key at all.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(mSearchView != null) {
                        mSearchView.clearFocus();
                    }
                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * initRecyclerView runs first because initSearchView changes the grid's layout params in the
     * tabbed-home case.
     */
    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
        initFilterAndSort(view);
        initSearchView(view);
        initNoResultsTextView(view);
        initNestedScrollViewContainer(view);
    }

    private void initNestedScrollViewContainer(View view) {
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.scrolling_container);
    }

    private void initNoResultsTextView(View view) {
        mNoResultsTextView = (TextView) view.findViewById(R.id.no_results);
        mNoResultsTextView.setVisibility(View.GONE);
    }

    private void initSearchView(View view) {
        mSearchContainer = (NestedScrollView) view.findViewById(R.id.searchContainer);
        mSearchView = (SearchView) view.findViewById(R.id.search_view);
        // Inside the tabbed home the search box is hidden and the grid's margins are zeroed to
        // fill the space; elsewhere the host is taken to be a DesignerActivity.
        if (getActivity() instanceof TabbedHomeActivity) {
            mSearchContainer.setVisibility(View.GONE);

            // Hiding the search container and removing the margins of recycler view
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mRecyclerView.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            mRecyclerView.setLayoutParams(layoutParams);
        } else {
            // The search box is shown expanded, does not take focus on its own, and sends its
            // submit and change events to this fragment.
            mSearchView.setIconifiedByDefault(false);
            mSearchView.setFocusable(false);
            mSearchView.setQueryHint("Search products");
            mSearchView.setOnQueryTextListener(this);

            // Focusing the search field collapses the host's app bar so results have more room.
            mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((DesignerActivity) getActivity()).collapseAppBarLayout();
                    }
                }
            });
        }
    }

    private void initFilterAndSort(View view) {

        //Sort Filter Layout
        mFilterSortButtonLayout = (RelativeLayout) view.findViewById(R.id.sortFilterListingRLL);

        mSortRippleView = (RippleView) view.findViewById(R.id.main_sort_layout);
        mFilterRippleView = (RippleView) view.findViewById(R.id.main_filter_layout);

        mFilter = (TextView) view.findViewById(R.id.filterButton);
        mSort = (TextView) view.findViewById(R.id.sortButton);

        filterImageView = (ImageView) view.findViewById(R.id.filter_imageview);
        sortImageView = (ImageView) view.findViewById(R.id.sort_imageview);

        mSortRippleView.setOnRippleCompleteListener(this);
        mFilterRippleView.setOnRippleCompleteListener(this);

        // The sort and filter bar starts hidden and is shown by onProductListingPostLoad once a
        // page has loaded.
        mFilterSortButtonLayout.setVisibility(View.GONE);

    }

    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_list);
        // Two vertical columns; the scroll listener therefore reads two last-visible positions.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Child count is the number of laid-out items, item count the adapter's full size,
                // and the positions array is recreated on each call.
                visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
                totalItemCount = mStaggeredGridLayoutManager.getItemCount();
                pastVisiblesItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);

                // Only one next-page fetch is started per arming of the loading flag.
                if (loading) {
                    // mNextPage of 0 means paging was just reset and the first page has not come
                    // back. A fetch starts when either column's last visible item is within
                    // sThreshHold of the end: with 40 items, positions [29, 30] give 31 >= 30, so
                    // it fires.
                    if (mNextPage != 0 && (((pastVisiblesItems[1] + 1) >= (totalItemCount - sThreshHold)) || (pastVisiblesItems[0] + 1) >= (totalItemCount - sThreshHold))) {
                        // Disarm before fetching so further scroll events do not start another
                        // request.
                        loading = false;
                        setNextPage();
                        // setNextPage copied mNextPage into mPageCounter; once no next page exists
                        // mNextPage is Integer.MAX_VALUE, which exceeds mTotalPages, so the
                        // adapter is told it reached the last page instead of fetching.
                        if (mPageCounter <= mTotalPages)
                            onRetryButton();
                        else
                            mProductListingAdapter.lastPage();
                    }
                }

                // Re-arms paging: with 40 items, 8 visible and column 0 at position 29, 40 - 8 =
                // 32 <= 29 + 8 = 37, so loading turns true again.
                if (!loading) {
                    // Only column 0 is used for this check.
                    if ((totalItemCount - visibleItemCount) <= pastVisiblesItems[0] + visibleItemCount) {
                        loading = true;
                    }
                }

                // Scrolling down by more than 10 pixels slides the bar 50 dp down out of view over
                // 500 ms; the visible flag stops repeated animations.
                if (dy > 10 && mSortFilterVisible) {

                    Logger.d(TAG, "going up " + dy);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(mFilterSortButtonLayout, "translationY", DensityUtils.getPxFromDp(50));
                    anim.setDuration(500).start();
                    mSortFilterVisible = false;

                } else if (dy < 0 && !mSortFilterVisible) {
                    // Any upward scroll while the bar is hidden moves it back to a translation of
                    // 0.
                    Logger.d(TAG, "going down " + dy);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(mFilterSortButtonLayout, "translationY", -DensityUtils.getPxFromDp(0));
                    anim.setDuration(500).start();
                    mSortFilterVisible = true;
                }

            }
        });
    }

    /**
     * Binds the full-screen loader container and spinner and the bottom spinner; the spinner is
     * tinted with the progress colour.
     */
    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelBottom = (ProgressWheel) view.findViewById(R.id.progressWheelBottom);
    }

    /**
     * Binds the connection container and the no-internet panel, hidden at start, and routes the
     * retry ripple to onComplete.
     */
    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);

        RippleView retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButtonRippleView.setOnRippleCompleteListener(this);
    }

    /**
     * Starts a request for mPageCounter. The task field must already hold a task;
     * loadProductListing creates one before its first call.
     */
    @Override
    public void getNextPage() {
        // A new request is skipped while the current task is running, unless that task was
        // cancelled; sort, filter and search resets cancel it first so they pass this check.
        if (mGetDesignerProductListingAsync.getStatus() != AsyncTask.Status.RUNNING || mGetDesignerProductListingAsync.isCancelled()) {

            // Cancel the old task before replacing it so its late result cannot reach the
            // callbacks.
            mGetDesignerProductListingAsync.cancel(true);

            mGetDesignerProductListingAsync = new GetDesignerProductListingAsync(this, getActivity());

            // Start time for the duration reported by the load success and failure events.
            mStartTime = System.currentTimeMillis();

            url = getUrl();

            // Headers sent with every listing request; the login headers below are added only for
            // logged-in users.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("Token", getString(R.string.token));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
            if (mSharedPreferencesManager.getLoggedIn()) {
                try {
                    // The stored login response holds an "mHeaders" object whose entries are
                    // arrays; the first element of each becomes the header value. If parsing
                    // fails, the error is logged and the request goes out without these headers.
                    JSONObject loginResponseJsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                    JSONObject headerObject = loginResponseJsonObject.getJSONObject("mHeaders");
                    headers.put("access-token", headerObject.getJSONArray("access-token").get(0).toString());
                    headers.put("client", headerObject.getJSONArray("client").get(0).toString());
                    headers.put("token-type", headerObject.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", headerObject.getJSONArray("uid").get(0).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
            }

            // Build a GET request and hand it to the task, which reports back through
            // onProductListingLoaded or onProductListingLoadFailed.
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();
            mGetDesignerProductListingAsync.executeTask(request);
            Logger.d(TAG, "Getting next page Designer Product listing, page number: " + mPageCounter);

            // Only an unfiltered page 1 replaces the screen with the loader: visible list,
            // no-internet and no-results views fade out and the connection container, scroll
            // container and spinner fade in.
            if (mPageCounter == 1 && !isFilterApplied) {

                hideSortFilterView();

                mAnimationSet.reset();

                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
                }

                if (mNoInternetLL.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                }

                if (mNoResultsTextView.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoResultsTextView));
                }

                // The connection container is made visible before its fade-in so the animation has
                // something to show.
                mConnectionContainer.setVisibility(View.VISIBLE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

            }

        }
    }

    /**
     * Advances the requested page to the one the server named as next.
     */
    @Override
    public void setNextPage() {
        mPageCounter = mNextPage;
    }

    /**
     * Builds the listing URL from the current designer, page, filter, sort and search term. Filter
     * params are appended as they are, so they are expected to start with "&". For designer 42,
     * page 2, sort key "k" with id 3 and no filter, the query is "designer_ids=42&page=2&k=3".
     */
    private String getUrl() {

        String url = "";

        // Sort is included only when both an id other than 0 and a key are set; sort option 0
        // therefore leaves the sort out.
        if (mSortId != 0 && mSortKey != "" && mFilterParams != "") {
            url = "https://api.shop.example/api/v1/search?" + mKey + "=" + mValue + "&page=" + mPageCounter + mFilterParams + "&" + mSortKey + "=" + mSortId;
        } else if (mFilterParams != "") {
            url = "https://api.shop.example/api/v1/search?" + mKey + "=" + mValue + "&page=" + mPageCounter + mFilterParams;
        } else if (mSortId != 0 && mSortKey != "") {
            url = "https://api.shop.example/api/v1/search?" + mKey + "=" + mValue + "&page=" + mPageCounter + "&" + mSortKey + "=" + mSortId;
        } else {
            url = "https://api.shop.example/api/v1/search?" + mKey + "=" + mValue + "&page=" + mPageCounter;
        }

        // The search term is appended last; onQueryTextSubmit stores it already URL-encoded.
        if (!mSearchTerm.equalsIgnoreCase("")) {
            url = url + "&term=" + mSearchTerm;
        }

        return url;
    }

    /**
     * Status code of the latest listing response, set in onProductListingLoaded before any rewrite
     * and reported in the new-style load events.
     */
    int mResponseCode = 0;

    /**
     * Loads from the current page. Page 1 hides the grid and bar and restarts the request even if
     * one is running, so a new query replaces the old one; any other page only retries when no
     * task is running.
     */
    @Override
    public void getFirstPageData() {
        mStartTime = System.currentTimeMillis();
        // Callers that start over set mPageCounter to 1 before calling here so this branch runs.
        if (mPageCounter == 1) {

            mRecyclerView.setVisibility(View.GONE);
            hideSortFilterView();
            // On the first load no task exists yet; loadProductListing creates one and goes
            // through getNextPage, which also plays the loader animation.
            if (mGetDesignerProductListingAsync == null) {
                loadProductListing();
            } else {
                // Later page-1 loads skip getNextPage's animation block; callers such as
                // onQueryTextSubmit and the retry ripple set up the loader views themselves.
                mGetDesignerProductListingAsync.cancel(true);
                mGetDesignerProductListingAsync = new GetDesignerProductListingAsync(this, getActivity());

                url = getUrl();

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                headers.put("Token", getString(R.string.token));
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);
                if (mSharedPreferencesManager.getLoggedIn()) {
                    try {
                        JSONObject loginResponseJsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                        JSONObject headerObject = loginResponseJsonObject.getJSONObject("mHeaders");
                        headers.put("access-token", headerObject.getJSONArray("access-token").get(0).toString());
                        headers.put("client", headerObject.getJSONArray("client").get(0).toString());
                        headers.put("token-type", headerObject.getJSONArray("token-type").get(0).toString());
                        headers.put("uid", headerObject.getJSONArray("uid").get(0).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    }
                }

                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();

                mGetDesignerProductListingAsync.executeTask(request);

            }

        } else {
            // A running request for this page is left alone.
            if (mGetDesignerProductListingAsync.getStatus() == AsyncTask.Status.RUNNING) {

            } else {
                // No request in flight, so the current page is requested again with the same
                // headers as getNextPage.
                mGetDesignerProductListingAsync.cancel(true);
                mGetDesignerProductListingAsync = new GetDesignerProductListingAsync(this, getActivity());

                url = getUrl();

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                headers.put("Token", getString(R.string.token));
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);
                if (mSharedPreferencesManager.getLoggedIn()) {
                    try {
                        JSONObject loginResponseJsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                        JSONObject headerObject = loginResponseJsonObject.getJSONObject("mHeaders");
                        headers.put("access-token", headerObject.getJSONArray("access-token").get(0).toString());
                        headers.put("client", headerObject.getJSONArray("client").get(0).toString());
                        headers.put("token-type", headerObject.getJSONArray("token-type").get(0).toString());
                        headers.put("uid", headerObject.getJSONArray("uid").get(0).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    }
                }

                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();

                mGetDesignerProductListingAsync.executeTask(request);
            }
        }
    }

    /**
     * Creates the first task and starts the request through getNextPage, whose running-status
     * check passes because a new task has not been executed.
     */
    @Override
    public void loadProductListing() {
        mGetDesignerProductListingAsync = new GetDesignerProductListingAsync(this, getActivity());
        getNextPage();
    }

    @Override
    public void setFirstPageData(String data) {

    }

    /**
     * Parses the response and either fills the grid or routes to an error view. A 200 with no
     * designs is rewritten before the failure handler sees it: 500 when the server still names a
     * next page, 204 when it does not.
     */
    @Override
    public void onProductListingLoaded(Response response) {
        Gson gson = new Gson();
        String responseString = response.getBody();
        mResponseCode = response.getResponseCode();
        Type type = new TypeToken<SearchResults>() {
        }.getType();

        // Nudges the grid by 10 pixels; when it moves, the scroll listener runs and re-checks
        // paging and the bar state.
        mRecyclerView.scrollBy(10, 10);
        try {
            // Only a 200 is parsed; 204 shows the no-results text and any other code goes to the
            // failure handler.
            if (response.getResponseCode() == 200) {
                mEndTime = System.currentTimeMillis();
                // Any parse error or missing search object throws into the catch below and is
                // treated as a failed load.
                mSearchResults = gson.fromJson(responseString, type);
                // Non-empty page: sort options, currency and, only if none are held yet, the
                // filter options come from this response, so filters edited by the user are not
                // replaced by later pages.
                if (mSearchResults.getSearch().getDesigns().size() > 0) {
                    mSortsResults = mSearchResults.getSearch().getSorts();
                    if (mFilters == null)
                        mFilters = mSearchResults.getSearch().getFilters();

                    mCurrencySymbol = mSearchResults.getSearch().getSymbol();
                    // Page 1 builds a new adapter over the response's list and swaps it in at the
                    // top; later pages append to that same list.
                    if (mPageCounter == 1) {
                        mDesignResults = mSearchResults.getSearch().getDesigns();
                        mProductListingAdapter = new ProductListingAdapter(getActivity(), mSearchResults.getSearch().getHexSymbol(), mDesignResults, this, mSearchResults.getSearch().getSymbol(), mSearchResults.getSearch().getStrCurrencySymbol());
                        mRecyclerView.swapAdapter(mProductListingAdapter, false);
                        // Jumps back to the first item so a new query or sort starts at the top.
                        mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, 0);
                        FirebaseAnalyticsManager.tagFirebaseViewItemListEvent("Designer : " + mDesignerName);
                    } else {
                        // The insert range starts at the old size: 20 items plus a page of 20
                        // gives notifyItemRangeInserted(20, 20).
                        int insertStart = mDesignResults.size();
                        mDesignResults.addAll(mSearchResults.getSearch().getDesigns());
                        mProductListingAdapter.notifyItemRangeInserted(insertStart, mSearchResults.getSearch().getDesigns().size());
                    }
                    // With no next page reported, mNextPage becomes Integer.MAX_VALUE so the
                    // scroll listener marks the last page instead of fetching.
                    mTotalPages = mSearchResults.getSearch().getTotalPages();
                    if (mSearchResults.getSearch().getNextPage() != null) {
                        mNextPage = mSearchResults.getSearch().getNextPage();
                    } else {
                        mProductListingAdapter.lastPage();
                        mNextPage = Integer.MAX_VALUE;
                    }
                    // The footer is also ended when the page just loaded is the last page by
                    // count.
                    if (mPageCounter == mTotalPages) {
                        mProductListingAdapter.lastPage();
                    }
                    tagDesignerProductsLoadSuccess();
                    onProductListingPostLoad();
                    updateSortView(mSortId);
                    updateFilterView(mFilterParams);
                } else {
                    // Empty page: paging state is updated the same way, guarding the adapter
                    // because page 1 may not have created one yet.
                    mTotalPages = mSearchResults.getSearch().getTotalPages();
                    if (mSearchResults.getSearch().getNextPage() != null) {
                        mNextPage = mSearchResults.getSearch().getNextPage();
                    } else {
                        if (mProductListingAdapter != null)
                            mProductListingAdapter.lastPage();
                        mNextPage = Integer.MAX_VALUE;
                    }
                    if (mPageCounter == mTotalPages && mProductListingAdapter != null) {
                        mProductListingAdapter.lastPage();
                    }

                    // When more pages exist, a later page advances the counter past this empty one
                    // and the load is reported as 500; otherwise it is reported as 204, which
                    // means no content.
                    if (mNextPage != Integer.MAX_VALUE) {
                        if (mPageCounter != 1) {
                            setNextPage();
                        }
                        response.setResponseCode(500);
                    } else {
                        response.setResponseCode(204);
                    }
                    onProductListingLoadFailed(response);
                }
            } else if (response.getResponseCode() == 204) {
                // 204 from the server on this path shows the no-results text whatever the page
                // number.
                showNoResults();
            } else {
                onProductListingLoadFailed(response);
            }

        } catch (Exception e) {
            // A failed parse reports the original response to the failure handler and to crash
            // logging.
            Logger.d(TAG, "" + e.getMessage());
            onProductListingLoadFailed(response);
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Swaps the loader and connection container for the no-results text, also fading out the
     * no-internet panel when it is on screen.
     */
    private void showNoResults() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        if (mNoInternetLL.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoResultsTextView));
    }

    /**
     * Reports a successful load to two event managers with the elapsed time; for a request started
     * at 1000 ms and answered at 1350 ms the time is 350.
     */
    private void tagDesignerProductsLoadSuccess() {

        HashMap<String, String> map = new HashMap<>();
        double millisecondsTaken = (mEndTime - mStartTime);
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Searched Term", mSearchTerm);
        map.put("Designer Id", String.valueOf(mValue));
        // The designer name comes from the first design, which exists because this runs only after
        // a non-empty page has been added.
        map.put("Designer Name", mDesignResults.get(0).getDesigner().toString());
        map.put("Request URL", url);
        map.put("Page Number", String.valueOf(mPageCounter));
        map.put("Number Of milliseconds Taken", String.valueOf(millisecondsTaken));
        EventManager.tagEvent("Designer Products Load Success", map);

        // The new-style event takes its source from the fragment's "Source" argument and the code
        // stored in mResponseCode.
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("Event State","Success");
        eventMap.put("type","Designer Listing");
        eventMap.put("Source",getArguments().getString("Source"));
        eventMap.put("Email Id",NewEventManager.getEmailId());
        eventMap.put("Searched Term",mSearchTerm);
        eventMap.put("Number of milliseconds Taken",String.valueOf(mEndTime - mStartTime));
        eventMap.put("Page Number",String.valueOf(mPageCounter));
        eventMap.put("Request URL",url);
        eventMap.put("Response Code",String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load",eventMap);
    }

    /**
     * Chooses how a failed load is shown. Code 0 stands for no connection; page 1 failures replace
     * the whole screen, while later pages only affect the list footer.
     */
    @Override
    public void onProductListingLoadFailed(Response response) {
        mEndTime = System.currentTimeMillis();
        // No-connection failures are not reported as load failure events.
        if(response.getResponseCode() != 0) {
            tagDesignerProductsLoadFailure(response);
        }
        if (mPageCounter == 1) {
            if (response.getResponseCode() == 0) {
                onNoInternet();
            } else {
                // A 204 on page 1 with a filter or sort active keeps the previous list and the
                // bar, and shows an indefinite snackbar so the user can change the selection.
                if (response.getResponseCode() == 204 && (!mFilterParams.equalsIgnoreCase("") || (mSortId != 0 && !mSortKey.equalsIgnoreCase("")))) {

                    // The snackbar stays until its Dismiss action is tapped.
                    final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                            "No content found for the applied Sort/Filter", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
                    snackbar.show();

                    // The loader and connection views fade out and the existing list fades back
                    // in.
                    mAnimationSet.reset();

                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                    // The bar is shown again so the sort or filter can be changed.
                    showSortFilterView();

                } else {
                    // A 204 on page 1 with no sort or filter shows the no-results text.
                    if (response.getResponseCode() != 204) {
                        // A 500, including an empty page rewritten above, shows a toast and the
                        // no-internet panel with its retry button.
                        if (response.getResponseCode() == 500) {
                            Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                            onNoInternet();
                        } else {
                            couldNotLoadProductListing();
                        }
                    } else {
                        showNoResults();
                    }
                }
            }
        } else {
            // Later pages keep the items already shown: no connection or server error hides the
            // footer spinner, and 204 marks the last page.
            if (response.getResponseCode() == 0) {
                onNoInternetBottom();
            } else {
                if (response.getResponseCode() == 204) {
                    mProductListingAdapter.lastPage();
                } else {
                    if (response.getResponseCode() == 500) {
                        Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                        onNoInternetBottom();
                    } else {
                        couldNotLoadProductListingBottom();
                    }
                }
            }
        }
    }

    /**
     * Reports a failed load with the response body and code. The old-style map takes the code from
     * the response, which may have been rewritten, while the new-style map uses mResponseCode as
     * received.
     */
    private void tagDesignerProductsLoadFailure(Response response) {

        HashMap<String, String> map = new HashMap<>();
        double millisecondsTaken = (mEndTime - mStartTime);
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Searched Term", mSearchTerm);
        map.put("Designer Id", String.valueOf(mValue));
        map.put("Response", response.getBody());
        map.put("Response Code", response.getResponseCode() + "");
        map.put("Request URL", url);
        map.put("Page Number", String.valueOf(mPageCounter));
        map.put("Number Of milliseconds Taken", String.valueOf(millisecondsTaken));
        EventManager.tagEvent("Designer Products Load Failure", map);

        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("Event State","Failure");
        eventMap.put("Source",getArguments().getString("Source"));
        eventMap.put("type","Designer Listing");
        eventMap.put("Email Id",NewEventManager.getEmailId());
        eventMap.put("Searched Term",mSearchTerm);
        eventMap.put("Number of milliseconds Taken",String.valueOf(mEndTime - mStartTime));
        eventMap.put("Page Number",String.valueOf(mPageCounter));
        eventMap.put("Request URL",url);
        eventMap.put("Response Code",String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load",eventMap);
    }

    /**
     * Hides the list footer's spinner after a failed later page; items already loaded stay.
     */
    public void onNoInternetBottom() {
        mProductListingAdapter.hideProgress();
    }

    /**
     * Hides the footer spinner and shows a toast; scrolling can start the fetch again once paging
     * is re-armed.
     */
    public void couldNotLoadProductListingBottom() {
        mProductListingAdapter.hideProgress();
        Toast.makeText(getActivity(), "Problem loading products", Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the grid and loader with the no-internet panel; the connection container stays
     * visible because it holds that panel.
     */
    @Override
    public void onNoInternet() {

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));

        }
        // Visibility is set directly after the fades so the final state holds even without the
        // animations.
        mConnectionContainer.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mNoInternetLL.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a toast and the retry panel; skipped when detached because getActivity would be null.
     */
    @Override
    public void couldNotLoadProductListing() {
        if (isAdded()) {

            Toast.makeText(getActivity(), "Could not load products", Toast.LENGTH_LONG).show();

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            // The container fades out only if on screen, then is set visible again so the retry
            // panel inside it shows.
            if (mConnectionContainer.isShown())
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
            if (mRecyclerView.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
            }
            mConnectionContainer.setVisibility(View.VISIBLE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        }
    }

    /**
     * Runs after each non-empty page: hides the no-internet panel, shows the bar, fades in the
     * grid on page 1, and checks whether the currency changed.
     */
    @Override
    public void onProductListingPostLoad() {

        // Hidden directly because a retry may have left the panel on screen.
        mNoInternetLL.setVisibility(View.GONE);

        showSortFilterView();

        mAnimationSet.reset();
        // Only page 1 swaps the loader for the grid; later pages add to a grid already on screen.
        if (mPageCounter == 1) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
            if (mNestedScrollView.isShown())
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
            if (mProgressWheelLL.isShown())
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }

        // A currency different from the stored one is saved and the dialog-shown flag is cleared,
        // so the notice can show again for the new currency.
        if (!mSharedPreferencesManager.getCurrencySymbol().equalsIgnoreCase(mCurrencySymbol)) {

            mSharedPreferencesManager.setCurrencySymbol(mCurrencySymbol);
            mSharedPreferencesManager.clearCurrencyDialogShown();

            // No dialog is shown for "INR" or "Rs", compared without case.
            if (!(mCurrencySymbol.equalsIgnoreCase("INR") ||
                    mCurrencySymbol.equalsIgnoreCase("Rs"))) {
                showCurrencyDialog();
            }

        }
    }

    /**
     * Tells the user which currency prices are in; tapping "Got it" records that the dialog was
     * shown.
     */
    private void showCurrencyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("All the prices shown throughout the app are in " + mCurrencySymbol);
        builder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSharedPreferencesManager.setCurrencyDialogShown(true);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the tapped product's detail screen for a result; the view's tag must hold its Integer
     * position.
     */
    @Override
    public void onProductListingClicked(View view) {
        int position = (int) view.getTag();
        // Positions outside the loaded list or taps after detachment are ignored.
        if (position < mDesignResults.size() && isAdded()) {
            tagEventForDesignerProductClick(position);
            // Remembered so onActivityResult updates this item's rating and wishlist state.
            mLastClickedDesignPosition = position;
            sendGADataForProductClick(position);
            Bundle bundle = new Bundle();
            bundle.putString("productId", mDesignResults.get(position).getId().toString());
            bundle.putString("productTitle", mDesignResults.get(position).getTitle());
            bundle.putString("listingType", "Designer Product Listing");
            Intent intent = new Intent(mActivity, ProductDetailActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent,PRODUCT_DETAIL_REQUEST_CODE);
        }
    }

    /**
     * Toggles the wishlist state of the item at a position. A null position reuses the one stored
     * by the last tap, which is how the login receiver replays it.
     */
    @Override
    public void onHeartClicked(Integer position) {
        // The position is stored before the login check so a login started below can resume on the
        // same item.
        if(position != null){
            mWishlistProductPosition = position;
        }
        // Logged-in users toggle by the item's wishlist id: present means it is wishlisted and
        // gets removed, missing means it gets added.
        if (mSharedPreferencesManager.getLoggedIn()) {
            if(position!= null && position < mDesignResults.size()) {
                mWishlistProductDesign = mDesignResults.get(position);
                Long wishlistId = mWishlistProductDesign.getWishListId();
                mWishlistProductId = mWishlistProductDesign.getId();
                if (wishlistId != null) {
                    modifyWishlist(false);
                } else {
                    modifyWishlist(true);
                }
            }
        } else {
            // Logged out: the item is redrawn, the login replay is armed, and the host shows its
            // login fragment; the host must be a BaseMenuActivity.
            mProductListingAdapter.notifyItemChanged(mWishlistProductPosition);
            // The receiver registered in onCreate calls onHeartClicked again after a successful
            // login.
            mFromWishlist = true;
            mSharedPreferencesManager.setLoginFragmentShown(false);
            Bundle bundle = new Bundle();
            bundle.putString("title","Log in to add to Wishlist\n\nConnect using");
            ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
        }
    }

    /**
     * Sends an add (POST) or remove (DELETE) request for mWishlistProductId with the login
     * headers; nothing is sent if no product id is set.
     */
    @Override
    public void modifyWishlist(boolean add) {
        ModifyWishlistAsync modifyWishlistAsync = new ModifyWishlistAsync(this, getActivity());

        HashMap<String, String> headers = new HashMap<>();
        // Header building shares one try block, so a failure reading the login response leaves the
        // later headers out but the request still goes out.
        try {
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("Token", getString(R.string.token));
            JSONObject loginResponseJsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject headerObject = loginResponseJsonObject.getJSONObject("mHeaders");
            headers.put("access-token", headerObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", headerObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", headerObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headerObject.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        // The id is set by onHeartClicked for logged-in users before this is called.
        if (mWishlistProductId != null) {

            Request request;

            // Adding posts the design id as a query parameter; removing deletes by design id.
            if (add) {
                String url = "https://api.shop.example/api/v1/user/wishlists?design_id=" + mWishlistProductId;
                request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST).setHeaders(headers).build();

                // These two flags record which action is in flight so the failure callback reports
                // the matching event.
                mWishListAdd = true;
                mWishListRemove = false;
            } else {
                String url = "https://api.shop.example/api/v1//designs/" + mWishlistProductId + "/remove_wishlist";
                request = new Request.RequestBuilder(url, Request.RequestTypeEnum.DELETE).setHeaders(headers).build();

                mWishListAdd = false;
                mWishListRemove = true;
            }

            // Runs the task with AsyncTask.execute, unlike the listing task's executeTask.
            modifyWishlistAsync.execute(request);
        }
    }

    /**
     * Handles a wishlist reply: 200 is treated as an add and 201 as a removal. Other screens are
     * notified through local broadcasts, and the item's wishlist id is updated so its heart
     * redraws.
     */
    @Override
    public void onModifyWishlistSuccess(Response response) {
        if (isAdded()) {
            // "new_wishlist" is broadcast for any successful reply, before the code is checked.
            Intent intent = new Intent("new_wishlist");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            // The added snackbar shows only while the shared "message shown" flag is unset; the
            // same flag gates the removed snackbar, so after either one neither appears again.
            if (response.getResponseCode() == 200) {
                if(isAdded() && !mSharedPreferencesManager.getProductListingWishlistMessageShown()) {
                    Utils.showSnackBar(getActivity().getResources().getString(R.string.added_to_wishlist), getActivity(), Snackbar.LENGTH_LONG);
                    mSharedPreferencesManager.setProductListingWishlistMessageShown(true);
                }

                try {
                    Bundle bundle = new Bundle();
                    JSONObject mWishlistResponse = new JSONObject(response.getBody());
                    bundle.putString("id",String.valueOf(mWishlistProductId));
                    bundle.putString("wishlist_id",mWishlistResponse.getString("id"));
                    Intent intentWishlistAdded = new Intent("wishlist_added");
                    intentWishlistAdded.putExtras(bundle);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentWishlistAdded);

                    FirebaseAnalyticsManager.tagFirebaseAddToWishlist(String.valueOf(mWishlistProductDesign.getId()),
                            mWishlistProductDesign.getTitle(),
                            mWishlistProductDesign.getCategoryName(),
                            1L,
                            mWishlistProductDesign.getDiscountPrice(),
                            mWishlistProductDesign.getDiscountPrice(),
                            Utils.getCurrency(response.getHeaders(),getContext()));

                    tagEventForWishListAdd(response);

                    // The wishlist id comes from the reply's "id" field; a malformed body skips
                    // this update and leaves the heart unchanged.
                    mDesignResults.get(mWishlistProductPosition).setWishListId(Long.parseLong(mWishlistResponse.getString("id")));
                    mProductListingAdapter.notifyItemChanged(mWishlistProductPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (response.getResponseCode() == 201) {
                // Removal mirrors the add path, broadcasting "wishlist_removed" with the design id
                // only.
                if(isAdded() && !mSharedPreferencesManager.getProductListingWishlistMessageShown()) {
                    Utils.showSnackBar(getActivity().getResources().getString(R.string.removed_from_wishlist), getActivity(), Snackbar.LENGTH_LONG);
                    mSharedPreferencesManager.setProductListingWishlistMessageShown(true);
                }
                Bundle bundle = new Bundle();
                bundle.putString("id",String.valueOf(mWishlistProductId));
                Intent intentWishlistRemoved = new Intent("wishlist_removed");
                intentWishlistRemoved.putExtras(bundle);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentWishlistRemoved);

                tagEventForWishListDelete(response);

                // Clearing the wishlist id makes the next tap on this heart an add.
                mDesignResults.get(mWishlistProductPosition).setWishListId(null);
                mProductListingAdapter.notifyItemChanged(mWishlistProductPosition);
            }
        }
    }

    /**
     * Logs the add event with the wishlist id parsed from the reply; a parse failure is sent to
     * crash logging and the event goes out without it.
     */
    private void tagEventForWishListAdd(Response response) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("productId", String.valueOf(mWishlistProductId));
        try {
            JSONObject responseJSONObject = new JSONObject(response.getBody());
            map.put("Wishlist ID", responseJSONObject.getString("id"));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\nGetting Wish List ID from response issue\n" + response.getBody() + "\n" + e.toString()));
        }
        EventManager.tagEvent("Add To WishList Designer Product Listing", map);
    }

    private void tagEventForWishListDelete(Response response) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("productId", String.valueOf(mWishlistProductId));
        try {
            JSONObject responseJSONObject = new JSONObject(response.getBody());
            map.put("Wishlist ID", responseJSONObject.getString("id"));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\nGetting Wish List ID from response issue\n" + response.getBody() + "\n" + e.toString()));
        }
        EventManager.tagEvent("Remove From WishList Designer Product Listing", map);
    }

    /**
     * Redraws the item to undo the heart change and shows a no-internet or server-error toast; the
     * failure event follows the in-flight flags.
     */
    @Override
    public void onModifyWishlistFailed(Response response) {
        if (isAdded()) {
            // The adapter is told the item changed so it redraws from the unchanged wishlist id.
            mProductListingAdapter.notifyItemChanged(mWishlistProductPosition);
            if (response.getResponseCode() == 0) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();
            }
        }

        // Failure events are reported even when the fragment is detached.
        if(mWishListAdd){
            tagEventForWishListAddFailed(response);
        }

        if(mWishListRemove){
            tagEventForWishListDeleteFailed(response);
        }
    }

    private void tagEventForWishListAddFailed(Response response){
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("productId", String.valueOf(mWishlistProductId));
        try {
            map.put("Response", response.getBody());
            map.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\nError Getting Response\n" + e.toString()));
        }
        EventManager.tagEvent("Add To WishList Designer Product Listing Failed", map);
    }

    private void tagEventForWishListDeleteFailed(Response response){
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("productId", String.valueOf(mWishlistProductId));
        try {
            map.put("Response", response.getBody());
            map.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\nError Getting Response\n" + e.toString()));
        }
        EventManager.tagEvent("Remove From WishList Designer Product Listing Failed", map);
    }

    private void sendGADataForProductClick(int position) {
        Product product = new Product()
                .setId(String.valueOf(mDesignResults.get(position).getId()))
                .setName(mDesignResults.get(position).getTitle())
                .setCustomDimension(3, "Product Listing");
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction);
    }

    /**
     * Reports a product click to three events: "Product Clicked", then either the plain or the
     * searched designer event, then "All Product Clicked" with its own map.
     */
    private void tagEventForDesignerProductClick(int position) {

        Search search = mSearchResults.getSearch();
        // Prices in the events are prefixed with a symbol chosen from the search response's hex,
        // string and plain symbols.
        String currencySymbol = Utils.getCurrencySymbol(search.getHexSymbol(), search.getStrCurrencySymbol(), search.getSymbol());

        Design design = mDesignResults.get(position);
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Designer Id", String.valueOf(mValue));
        map.put("Designer Name", mDesignerName);
        map.put("Product Id", design.getId().toString());
        map.put("Product Title", design.getTitle().toString());
        map.put("Product Price", currencySymbol.concat(design.getPrice().toString()));
        map.put("Product Discount Price", currencySymbol.concat(design.getDiscountPrice().toString()));
        map.put("Product Designer", design.getDesigner().toString());
        map.put("Product Category", design.getCategoryName());
        map.put("Product Price INR", String.valueOf(design.getInrPrice()));
        map.put("Product Discount Value", String.valueOf(design.getInrDiscountPrice()));
        map.put("Product Discount Percent", String.valueOf(design.getDiscountPercent()));
        String timeRemaining;
        map.put("Position", String.valueOf(position));
        // Remaining campaign time is reported only when the design has an offer end time and the
        // remote timer flag is on; an end time 90,000 ms after now yields
        // Utils.getTimeRemaining(90000), otherwise "NA".
        if (design.getPromotionOfferEndTime() != null && (FirebaseRemoteConfigSingleton.getInstance().
                getBoolean(EventManager.CAMPAIGN_TIMER))) {
            long remainingTime = (design.getPromotionOfferEndTime()) - System.currentTimeMillis();
            timeRemaining = Utils.getTimeRemaining(remainingTime);
        } else
            timeRemaining = "NA";
        map.put("Campaign Timer Feature Flag Status", String.valueOf(FirebaseRemoteConfigSingleton.
                getInstance().getBoolean(EventManager.CAMPAIGN_TIMER)));
        map.put("Campaign Timer Remaining Time", timeRemaining);
        EventManager.tagEvent("Product Clicked", map);

        // An empty search term sends the plain event; otherwise the term is added to the map and
        // the searched variant is sent.
        if (TextUtils.isEmpty(mSearchTerm)) {
            EventManager.tagEvent("Designer Product Clicked", map);
        } else {
            map.put("Searched Term", mSearchTerm);
            EventManager.tagEvent("Designer Searched Product Clicked", map);
        }

        // Separate map for the all-clicks event, carrying a fixed source instead of the email and
        // designer name.
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("Designer Id", String.valueOf(mValue));
        eventMap.put("Product Id", design.getId().toString());
        eventMap.put("Product Title", design.getTitle().toString());
        eventMap.put("Product Price", currencySymbol.concat(design.getPrice().toString()));
        eventMap.put("Product Discount Price", currencySymbol.concat(design.getDiscountPrice().toString()));
        eventMap.put("Product Designer", design.getDesigner().toString());
        eventMap.put("Source", "Designer Product Listing");
        eventMap.put("Product Category", design.getCategoryName());
        eventMap.put("Product Price INR", String.valueOf(design.getInrPrice()));
        eventMap.put("Product Discount Value", String.valueOf(design.getInrDiscountPrice()));
        eventMap.put("Product Discount Percent", String.valueOf(design.getDiscountPercent()));
        eventMap.put("Position", String.valueOf(position));
        eventMap.put("Campaign Timer Feature Flag Status", String.valueOf(FirebaseRemoteConfigSingleton.
                getInstance().getBoolean(EventManager.CAMPAIGN_TIMER)));
        eventMap.put("Campaign Timer Remaining Time", timeRemaining);
        EventManager.tagEvent("All Product Clicked", eventMap);

        // The design and its large image are recorded as the most likely product; any error is
        // logged and ignored.
        try {
            EventManager.setMostLikelyProduct(map, design.getSizes().getLarge());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Setting most likely product issue\n" + e.toString()));
        }
    }

    /**
     * Shows the list footer spinner and requests the next page; any exception is logged to both
     * crash reporters with the page and URL.
     */
    @Override
    public void onRetryButton() {
        try {
            mProductListingAdapter.showProgress();
            getNextPage();
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "ShowProgress on page number: " + mPageCounter + " and url: " + url, e);
            Crashlytics.logException(new Throwable(TAG + " SHowProgress on page number: " + mPageCounter + " url: " + url + "\n" + e.toString()));
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.retryButton) {
            onRetryButtonClicked();
        }
    }

    /**
     * Ripple taps fire after the ripple finishes; each id maps to sort, filter or retry.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.main_sort_layout:
                onSortClicked();
                break;
            case R.id.main_filter_layout:
                onFilterClicked();
                break;
            case R.id.retry_button_ripple_container:

                // Retry swaps the no-internet panel for the loader, then reloads from the current
                // page.
                mAnimationSet.reset();

                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));

                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

                onRetryButtonClicked();
                break;
        }
    }

    /**
     * Reloads from mPageCounter, which is page 1 unless a later page was being loaded.
     */
    private void onRetryButtonClicked() {
        getFirstPageData();
    }

    /**
     * Cancels any running load so its callback does not reach a destroyed fragment, and
     * unregisters the login receiver added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGetDesignerProductListingAsync != null) {
            mGetDesignerProductListingAsync.cancel(true);
        }

        if (mLoginBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginBroadcastReceiver);
        }
    }

    private class SCROLL_DIRECTION {
        public static final int ScrollUp = 0;
        public static final int ScrollDown = 1;
    }

    /**
     * Current sort id and key, filter query string, and URL-encoded search term read by getUrl;
     * empty or 0 means not applied.
     */
    int mSortId = 0;
    String mSortKey = "";
    String mFilterParams = "";
    String mSearchTerm = "";

    /**
     * Applies a sort and reloads from page 1; getNextPage builds the request URL through getUrl,
     * which includes the active filter and search term.
     */
    public void sort_results(int id, String param) {
        mSortId = id;
        mSortKey = param;
        String newUrl = "";
        if (mFilterParams != "") {
            newUrl = "https://api.shop.example/api/v1/search?" + param + "=" + id + mFilterParams + "&" + mKey + "=" + mValue;
        } else {
            newUrl = "https://api.shop.example/api/v1/search?" + param + "=" + id + "&" + mKey + "=" + mValue;
        }

        // Cancelling first lets getNextPage replace the task even if it is still running.
        if (mGetDesignerProductListingAsync != null) {
            mGetDesignerProductListingAsync.cancel(true);
        }

        // mNextPage 0 stops the scroll listener from paging until the first sorted page reports
        // its next page.
        mPageCounter = 1;
        mNextPage = 0;
        getNextPage();
    }

    /**
     * Applies a filter query string and reloads from page 1 the same way as sort_results;
     * getNextPage rebuilds url through getUrl.
     */
    public void filter_results(String params) {
        mFilterParams = params;
        if (mSortId != 0 && mSortKey != "") {
            url = "https://api.shop.example/api/v1/search?term=" + mSearchTerm + "&" + mKey + "=" + mValue + params + "&" + mSortKey + "=" + mSortId;
        } else {
            url = "https://api.shop.example/api/v1/search?term=" + mSearchTerm + "&" + mKey + "=" + mValue + params;
        }

        // Cancelling first lets getNextPage start a new task even while one is running.
        if (mGetDesignerProductListingAsync != null) {
            mGetDesignerProductListingAsync.cancel(true);
        }
        mPageCounter = 1;
        mNextPage = 0;
        getNextPage();
    }

    /**
     * Applies results from the filter screen and the product detail screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is hidden right away because the filtered page 1 skips the loader animation in
        // getNextPage.
        if (requestCode == FILTER_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mRecyclerView.setVisibility(View.GONE);
                // Both the query-param string and the filter JSON must be present; otherwise the
                // list stays hidden until another load shows it.
                if (data.hasExtra("filterQueryParams") && data.getStringExtra("filterQueryParams") != null
                        && data.hasExtra("filters")
                        && data.getStringExtra("filters") != null) {

                    String filterQueryParams = data.getStringExtra("filterQueryParams");
                    String filterData = data.getStringExtra("filters");
                    Boolean apply = data.getBooleanExtra("apply", false);

                    // Filter options are merged before reloading so the next filter screen opens
                    // with these selections.
                    updateFilters(filterData);

                    filter_results(filterQueryParams);
                }
            } else {

            }
        } else if(requestCode == PRODUCT_DETAIL_REQUEST_CODE){
            // Product detail may return a new rating and, with an "id" extra, the product's
            // wishlist state.
            if(resultCode == getActivity().RESULT_OK && data.getExtras() != null) {
                if(data.getExtras().containsKey("product_rating")){
                    // The stored position is checked against the list size because a new query may
                    // have replaced the list since the click.
                    if (mDesignResults != null && mLastClickedDesignPosition < mDesignResults.size()) {
                        mDesignResults.get(mLastClickedDesignPosition).setRating(data.getExtras().getFloat("product_rating"));
                        mProductListingAdapter.notifyItemChanged(mLastClickedDesignPosition);
                    }
                }

                // With "id" present, a "wishlist_id" means the item is wishlisted and its absence
                // means it was removed.
                if(data.getExtras().containsKey("id")){
                    if (mDesignResults != null && mLastClickedDesignPosition < mDesignResults.size()) {
                        if(data.getExtras().containsKey("wishlist_id")) {
                            mDesignResults.get(mLastClickedDesignPosition).setWishListId(Long.parseLong(data.getExtras().getString("wishlist_id")));
                            mProductListingAdapter.notifyItemChanged(mLastClickedDesignPosition);
                        } else {
                            mDesignResults.get(mLastClickedDesignPosition).setWishListId(null);
                            mProductListingAdapter.notifyItemChanged(mLastClickedDesignPosition);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses filter JSON and copies its id and range filters into mFilters, which must already be
     * set; null or empty input only clears isFilterApplied.
     */
    private void updateFilters(String filters) {
        Gson gson = new Gson();
        if (filters != null && !TextUtils.isEmpty(filters)) {
            isFilterApplied = true;
            Filters data = gson.fromJson(filters, Filters.class);

            if (data != null) {
                // Each filter group replaces the held one only when present in the returned JSON.
                if (data.getIdFilters() != null)
                    mFilters.setIdFilters(data.getIdFilters());
                if (data.getRangeFilters() != null)
                    mFilters.setRangeFilters(data.getRangeFilters());
            }
        } else {
            isFilterApplied = false;
        }
    }

    /**
     * Opens the sort dialog with the sort options as JSON and the last chosen option; the sort key
     * is stored now so onSortOptionClicked can use it.
     */
    @Override
    public void onSortButtonClicked(Sorts sort) {
        mSortKey = sort.getKey();
        Gson gson = new Gson();
        String jsonSorts = gson.toJson(sort);

        // The dialog is shown through the platform fragment manager because SortDialogFragment is
        // a platform DialogFragment.
        mSortFragment = SortDialogFragment.newInstance(jsonSorts, this, position);

        if (!mSortFragment.isAdded())
            mSortFragment.show(getActivity().getFragmentManager(), "SortDialogFragment");
    }

    /**
     * Opens the filter screen with the current filters as JSON, currency details and the current
     * URL; any error shows a toast and is logged.
     */
    @Override
    public void onFilterButtonClicked(Filters filters) {
        try {
            Intent i = new Intent(getActivity(), FiltersColumnActivity.class);
            Gson gson = new Gson();
            // The given filters become the held filters, which updateFilters later merges into.
            mFilters = filters;
            String filterData = gson.toJson(mFilters);

            Bundle bundle = new Bundle();
            bundle.putString("filters", filterData);
            bundle.putString("KEY_HEX_VALUE", mSearchResults.getSearch().getHexSymbol());
            bundle.putString("STR_CURRENCY_SYMBOL", mSearchResults.getSearch().getStrCurrencySymbol());
            bundle.putString("CURRENCY_SYMBOL", mSearchResults.getSearch().getSymbol());
            bundle.putString("Filter Url", url);
            i.putExtras(bundle);
            // The connection container is hidden before leaving so it does not flash when the
            // screen returns.
            mConnectionContainer.setVisibility(View.GONE);

            startActivityForResult(i, FILTER_RESULT_CODE);
            getActivity().overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.fade_out);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Some problem in Filter", Toast.LENGTH_SHORT).show();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * The chosen option's position is used directly as the sort id, so option 0 leaves the URL
     * unsorted and the sort button white.
     */
    @Override
    public void onSortOptionClicked(int position) {

        mAnimationSet.reset();

        if (mRecyclerView.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));

        // Stored so the sort dialog opens on this option next time.
        this.position = position;
        mSortFragment.dismiss();
        // The dialog is dismissed before reloading, and the list fade-out above runs first.
        sort_results(position, mSortKey);
    }

    /**
     * Does nothing until a page has loaded and supplied sort options.
     */
    @Override
    public void onSortClicked() {
        if (mSortsResults != null) {
            onSortButtonClicked(mSortsResults);
        }
    }

    /**
     * Does nothing until a page has loaded and supplied filter options.
     */
    @Override
    public void onFilterClicked() {
        if (mFilters != null) {
            onFilterButtonClicked(mFilters);
        }
    }

    /**
     * Runs a search within this designer's products. The term is stored URL-encoded for getUrl;
     * returning false lets the SearchView also perform its default action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        String encodedSearchTerm = null;
        try {
            // UTF-8 is always supported, so the catch below only satisfies the checked exception.
            encodedSearchTerm = URLEncoder.encode(query, "UTF-8");

            mSearchTerm = encodedSearchTerm;

            hideSortFilterView();
            // Any query except a single character starts over at page 1 with the loader shown.
            if (query.length() != 1) {
                // mNextPage 0 blocks scroll paging until the first page of results arrives.
                mPageCounter = 1;
                mNextPage = 0;

                mAnimationSet.reset();
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
                    hideSortFilterView();
                }
                if(mNoResultsTextView.isShown()) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoResultsTextView));
                }
                mConnectionContainer.setVisibility(View.VISIBLE);
                if (mNoInternetLL.isShown()) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                }
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));

                // A new search clears the filter; sort is kept.
                mFilterParams = "";

                getFirstPageData();
            } else {
                // For a single character the running load is cancelled; if the loader is on
                // screen, the term is cleared and the unsearched listing reloads.
                if (mGetDesignerProductListingAsync != null)
                    mGetDesignerProductListingAsync.cancel(true);

                if(mProgressWheelLL.isShown()) {
                    mSearchTerm = "";
                    getFirstPageData();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        return false;
    }

    /**
     * Clearing the search box reloads the listing without search term or filter, starting at page
     * 1.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.equalsIgnoreCase("")) {

            if (mGetDesignerProductListingAsync != null)
                mGetDesignerProductListingAsync.cancel(true);

            mSearchTerm = "";
            mFilterParams = "";
            // Setting mNextPage to 1 and copying it into mPageCounter resets to page 1 before
            // getNextPage runs.
            mNextPage = 1;
            setNextPage();
            getNextPage();
        }

        return false;
    }

    /**
     * Tints the sort icon and label with the tab colour when a sort id other than 0 is active,
     * white otherwise; MULTIPLY blends the colour into the icon.
     */
    public void updateSortView(int id) {
        if (id != 0) {
            sortImageView.getDrawable().setColorFilter(getResources().getColor(R.color.tab_color), PorterDuff.Mode.MULTIPLY);
            mSort.setTextColor(getResources().getColor(R.color.tab_color));
        } else {
            sortImageView.getDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
            mSort.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Same tinting for the filter button, active whenever the filter query string is not empty.
     */
    public void updateFilterView(String params) {
        if (!params.equalsIgnoreCase("")) {
            filterImageView.getDrawable().setColorFilter(getResources().getColor(R.color.tab_color), PorterDuff.Mode.MULTIPLY);
            mFilter.setTextColor(getResources().getColor(R.color.tab_color));
        } else {
            filterImageView.getDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
            mFilter.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Makes the bar visible and fades it in over 300 ms in four steps.
     */
    public void showSortFilterView() {
        mFilterSortButtonLayout.setVisibility(View.VISIBLE);
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(mFilterSortButtonLayout, "alpha", 0f, 0.25f, 0.5f, 0.75f, 1f).setDuration(300).start();
    }

    /**
     * Fades the bar out over 200 ms only if it is visible, hiding it when the fade ends.
     */
    public void hideSortFilterView() {
        if (mFilterSortButtonLayout.getVisibility() == View.VISIBLE) {
            com.nineoldandroids.animation.ObjectAnimator mSortFilterFadeOutAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(mFilterSortButtonLayout, "alpha", 1f, 0.75f, 0.5f, 0.25f, 0f);

            mSortFilterFadeOutAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set to GONE only after the fade so the bar stays visible while it fades.
                    mFilterSortButtonLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            mSortFilterFadeOutAnimation.setDuration(200).start();
        }
    }

}
