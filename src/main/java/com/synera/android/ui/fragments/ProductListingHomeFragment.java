/*
 * Shows a two-column, endlessly paged grid of products for the search key and value passed in the
 * fragment arguments, with a sort dialog, a filter screen and a retry panel. onViewCreated binds
 * the views and calls getFirstPageData. That method, and later the scroll listener, the sort
 * choice and the filter result, all end in getNextPage, which builds a GET request from mKey,
 * mValue, mPageCounter, mFilterParams, mSortKey and mSortId and runs GetProductListingAsync. The
 * task reports back through onProductListingLoaded or onProductListingLoadFailed. Page 1 replaces
 * the adapter and later pages append to it. mPageCounter, mNextPage and loading together decide
 * when the next page is requested and when paging stops.
 */
package com.synera.android.ui.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.GetProductListingAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.interfaces.SortAndFilterButtonListener;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.Design;
import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.SearchResults;
import com.synera.android.models.searchResults.Sorts;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.FiltersActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.SearchResultsActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.ProductListingAdapter;
import com.synera.android.ui.adapters.ProductListingHomeAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * The loader task is built with this fragment as its callback, and the adapter receives it as both
 * its click listener and its search listener. The ripple views and the sort dialog also report
 * back to it, so the fragment holds all of this listener logic itself.
 */
public class ProductListingHomeFragment extends Fragment implements PaginatedDataLoader,
        View.OnClickListener,
        GetProductListingAsync.ProductListingLoader,
        RippleView.OnRippleCompleteListener,
        ProductListingAdapter.ProductListingClickListener,
        ProductListingHomeAdapter.SearchClickListener,
        SortDialogFragment.SortOptionClickListener,
        SortAndFilterButtonListener {

    static final String TAG = ProductListingHomeFragment.class.getSimpleName();

    List<Design> mDesignResults;
    Filters mFilters;
    SearchResults mSearchResults;
    Sorts mSortsResults;
    ProductListingHomeAdapter mProductListingHomeAdapter;
    RelativeLayout mSortFilterLL;
    DialogFragment mSortFragment;
    /**
     * Set to this fragment in onAttach, so sort and filter taps handled in onComplete reach this
     * class's own onSortButtonClicked and onFilterButtonClicked.
     */
    SortAndFilterButtonListener mSortAndFilterButtonListerner;
    SharedPreferencesManager mSharedPreferencesManager;
    Filters data;
    /**
     * Shared set that each view-state change resets before it adds its own fades.
     */
    AnimationSet mAnimationSet;
    
    private RecyclerView mRecyclerView;
    private MaterialProgressBar mProgressWheel;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL, mProgressWheelLL;
    private ProgressWheel mProgressWheelBottom;
    private GetProductListingAsync mProductListingAsync;

//  Vanish Sort and Filter Field on scroll

    private RippleView mSortLayout;
    private RippleView mFilterLayout;
    private ImageView mSortImageView;
    private TextView mSortButton;
    private ImageView mFilterImageView;
    private TextView mFilterButton;
    ViewPropertyAnimator viewPropertyAnimator;
    /**
     * Tracks the scroll-driven slide of the sort/filter bar (translationY). It is independent of
     * mSortFilterShown, which tracks the bar's alpha fade.
     */
    boolean mSortFilterVisible = true;

    static int sThreshHold = 10;                                // Items left before the next page is requested
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    int visibleItemCount;
    int totalItemCount;
    int[] pastVisiblesItems;

    /**
     * Total page count from the latest successful response. Scrolling only requests a page while
     * mPageCounter is at most this value.
     */
    int mTotalPages;
    /**
     * Gate for the scroll trigger. True means a near-end scroll may start a page request; it is
     * cleared when a request is triggered and set again by the re-arm check in onScrolled.
     */
    boolean loading = true;
    /**
     * Page number put into the next request URL. It is 1 for the first load and after any sort or
     * filter change; otherwise setNextPage copies it from mNextPage.
     */
    int mPageCounter = 1;
    /**
     * Next page as reported by the server. A value of 0 pauses scroll paging while a sort or
     * filter reload is pending. Integer.MAX_VALUE means the server sent no next page, which pushes
     * mPageCounter past mTotalPages so the scroll handler calls lastPage instead of requesting.
     */
    int mNextPage = 1;
    /**
     * Query parameter name and value taken from the arguments bundle. getFirstPageData URL-encodes
     * them before they are concatenated into a request.
     */
    private String mKey, mValue;
    String url = "";
    Boolean mSortFilterShown = true;
    /**
     * Sort parameter name, taken from the Sorts data when the sort dialog opens. The URL builder
     * uses it only together with a non-zero mSortId.
     */
    String mSortKey = "";
    /**
     * Chosen sort option. A value of 0 means no sort, so the URL builder leaves the sort parameter
     * out.
     */
    int mSortId = 0;
    /**
     * Filter query string returned by FiltersActivity. It is appended directly after the page
     * number, so it must carry its own leading separator; an empty value means no filter.
     */
    String mFilterParams = "";
    String mCurrencySymbol;
    /**
     * Last selected sort option, handed back to SortDialogFragment each time the dialog is
     * reopened.
     */
    int position;

    public ProductListingHomeFragment() {}

    /**
     * Callers put "key" and "value" strings in the bundle, and onCreate reads them. If value is
     * missing, mValue.contains throws inside getFirstPageData, the exception is only logged, and
     * no request is made.
     */
    public static ProductListingHomeFragment newInstance(Bundle bundle) {
        ProductListingHomeFragment productListingHomeFragment = new ProductListingHomeFragment();
        productListingHomeFragment.setArguments(bundle);
        return productListingHomeFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSortAndFilterButtonListerner = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onProductListingPostLoad uses this manager later to compare and store the currency
        // symbol.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product_listing_home, container, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mKey = bundle.getString("key");
            mValue = bundle.getString("value");
        }
        // Created with shareInterpolator false, so each fade added later keeps its own
        // interpolator.
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The views must be bound first, because getFirstPageData touches the progress, connection
        // and recycler views.
        getFirstPageData();
    }

    private void initViews(View view) {
        initSortAndFilter(view);
        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
    }

    private void initSortAndFilter(View view) {
        mSortFilterLL = view.findViewById(R.id.sortFilterListingRLL);

        mSortLayout = (RippleView) view.findViewById(R.id.main_sort_layout);
        mFilterLayout = (RippleView) view.findViewById(R.id.main_filter_layout);
        mSortImageView = (ImageView) view.findViewById(R.id.sort_imageview);
        mSortButton = (TextView) view.findViewById(R.id.sortButton);
        mFilterImageView = (ImageView) view.findViewById(R.id.filter_imageview);
        mFilterButton = (TextView) view.findViewById(R.id.filterButton);

        mSortLayout.setOnRippleCompleteListener(this);
        mFilterLayout.setOnRippleCompleteListener(this);
        // The bar starts faded out. showSortFilterView fades it in once a page has loaded, or
        // after certain failures.
        hideSortFilterView();
    }

    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view_list);
        // Two spans. The scroll handler reads exactly two last-visible positions, at indices 0 and
        // 1, so it relies on this span count.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
                totalItemCount = mStaggeredGridLayoutManager.getItemCount();
                pastVisiblesItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);

                // Page trigger: fires when either column's last visible item is within sThreshHold
                // of the end. Example: with 40 items and column 1 at position 29, 30 >= 30, so
                // loading is cleared, mPageCounter takes mNextPage, and the page is requested if
                // it does not exceed mTotalPages; otherwise the adapter is told it has reached the
                // last page. An mNextPage of 0 skips this while a reload is pending.
                if (loading && mNextPage != 0) {
                    if ((pastVisiblesItems[1] + 1) >= (totalItemCount - sThreshHold) ||
                            (pastVisiblesItems[0] + 1) >= (totalItemCount - sThreshHold)) {
                        loading = false;
                        setNextPage();
                        if (mPageCounter <= mTotalPages) {
                            onRetryButton();
                        } else mProductListingHomeAdapter.lastPage();
                    }
                }

                // Re-arm check. With 40 items, 8 visible and column 0 at position 30, 32 <= 38, so
                // loading is set again at once. The RUNNING check in getNextPage is what keeps a
                // second request from starting while one is still in flight.
                if (!loading &&
                        (totalItemCount - visibleItemCount) <= pastVisiblesItems[0] + visibleItemCount) {
                    loading = true;
                }

                // Scrolling the content up (dy > 0) slides the bar down 50dp out of view, and
                // scrolling back (dy < 0) returns it to 0. The flag makes each slide run once per
                // change of direction rather than on every scroll event.
                if (dy > 0 && mSortFilterVisible) {
                    //going up
                    Logger.d(TAG, "going up " + dy);
                    ObjectAnimator.ofFloat(mSortFilterLL, "translationY", DensityUtils.getPxFromDp(50)).setDuration(500).start();

                    mSortFilterVisible = false;
                } else if (dy < 0 && !mSortFilterVisible) {
                    //going bottom
                    Logger.d(TAG, "going down " + dy);
                    ObjectAnimator.ofFloat(mSortFilterLL, "translationY", -DensityUtils.getPxFromDp(0)).setDuration(500).start();
                    mSortFilterVisible = true;
                }
            }
        });
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = view.findViewById(R.id.progressWheelLL);
        mProgressWheel = view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelBottom = view.findViewById(R.id.progressWheelBottom);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = view.findViewById(R.id.connectionContainer);
        mNoInternetLL = view.findViewById(R.id.noInternetLL);
        RippleView rippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        // The retry ripple is routed through onComplete to onRetryButtonClicked.
        rippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void setFirstPageData(String param) {
    }

    @Override
    public void getNextPage() {
        // Only one request runs at a time: while the current task is RUNNING this method does
        // nothing. Otherwise the old task is cancelled and replaced. A freshly created task is not
        // RUNNING, so calls from loadProductListing, sort_results and filter_results always get
        // through.
        if (mProductListingAsync.getStatus() != AsyncTask.Status.RUNNING) {
            mProductListingAsync.cancel(true);
            mProductListingAsync = new GetProductListingAsync(this);
            // Picks one of four query shapes: filter and sort, filter only, sort only, or neither.
            // Example: key category, value shoes, page 2, filter "&color=red" and sort key sort
            // with id 3 give ?category=shoes&page=2&color=red&sort=3.
            if (mSortId != 0 && mSortKey != "" && mFilterParams != "")
                url = "https://api.store.example/api/v1/search?" + mKey + "=" + mValue + "&page=" + mPageCounter + mFilterParams + "&" + mSortKey + "=" + mSortId;
            else if (mFilterParams != "") {
                url = "https://api.store.example/api/v1/search?" + mKey + "=" + mValue + "&page=" + mPageCounter + mFilterParams;
            } else if (mSortId != 0 && mSortKey != "") {
                url = "https://api.store.example/api/v1/search?" + mKey + "=" + mValue + "&page=" + mPageCounter + "&" + mSortKey + "=" + mSortId;
            } else url = "https://api.store.example/api/v1/search?" + mKey + "=" + mValue + "&page=" + mPageCounter;
            // Each request carries device id, token, app source, app version and sub-app headers.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("Token", getString(R.string.token));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
            Request productListingRequest = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();
            mProductListingAsync.executeTask(productListingRequest);
            Logger.d(TAG, "Getting next page Product listing, page number: " + mPageCounter);
            // Only page 1 shows the full-screen progress. On a sort or filter reload, the
            // no-internet panel is also faded out in case an earlier failure left it showing.
            if (mPageCounter == 1) {
                mAnimationSet.reset();
                mConnectionContainer.setVisibility(View.VISIBLE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                if (mSortId != 0 || mFilterParams != "") {
                    mAnimationSet.reset();
                    if (!mProgressWheelLL.isShown()) {
                        mConnectionContainer.setVisibility(View.VISIBLE);
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                    }
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                }
            }
            // The bar is hidden while a request runs. It fades back in after a successful load,
            // after a later-page failure, or after a first-page 204 while a sort or filter is
            // active.
            hideSortFilterView();
        }
    }

    @Override
    public void setNextPage() {
        // Copies the next page reported by the server. When mNextPage is Integer.MAX_VALUE, this
        // makes mPageCounter exceed mTotalPages.
        mPageCounter = mNextPage;
    }

    @Override
    public void getFirstPageData() {
        // Shows the connection container with the progress fading in, and hides the list, before
        // the request is made.
        try {
            mAnimationSet.reset();
            mConnectionContainer.setVisibility(View.VISIBLE);
            mNoInternetLL.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

            mRecyclerView.setVisibility(View.GONE);
            // The key is encoded on every call, but the value only when it contains a space, so a
            // value without spaces enters the URL unchanged.
            mKey = URLEncoder.encode("" + mKey, "UTF-8");
            if (mValue.contains(" "))
                mValue = URLEncoder.encode("" + mValue, "UTF-8");
            // The first call creates the task through loadProductListing. Retries go straight to
            // getNextPage, which replaces the task itself.
            if (mProductListingAsync == null) {
                loadProductListing();
            } else getNextPage();

        } catch (Exception e) {
            // Any exception here, including one from encoding or a missing value, is only logged.
            // No request is made and the progress view stays up.
            CrashReportManager.logException(1, TAG, "URL Dead", e);
            Crashlytics.logException(new Throwable(TAG + " URL Dead\n" + e.toString()));
        }
    }

    @Override
    public void loadProductListing() {
        mProductListingAsync = new GetProductListingAsync(this);
        getNextPage();
    }

    @Override
    public void onProductListingLoaded(Response response) {
        Gson gson = new Gson();
        String responseBody = response.getBody();
        try {
            if (response.getResponseCode() == 200) {
                // On HTTP 200 the body is parsed. Sorts are replaced on every response, but
                // filters are taken only when none are held yet, so selections merged in by
                // updateFilters survive reloads.
                mSearchResults = gson.fromJson(responseBody, SearchResults.class);
                mSortsResults = mSearchResults.getSearch().getSorts();
                if (mFilters == null)
                    mFilters = mSearchResults.getSearch().getFilters();
                mCurrencySymbol = mSearchResults.getSearch().getSymbol();
                // Page 1 (the first load or any sort/filter reload) installs a new adapter and
                // scrolls to the top. Later pages append to the same list.
                if (mPageCounter == 1) {
                    mDesignResults = mSearchResults.getSearch().getDesigns();
                    mProductListingHomeAdapter = new ProductListingHomeAdapter(mSearchResults.getSearch().getHexSymbol(),
                            mDesignResults, this, this, mSearchResults.getSearch().getSymbol(),
                            mSearchResults.getSearch().getStrCurrencySymbol());

                    mRecyclerView.swapAdapter(mProductListingHomeAdapter, false);
                    mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, 0);
                } else {
                    // Position 0 is the header, so the new designs start after the old ones plus one.
                    int insertStart = mDesignResults.size() + 1;
                    mDesignResults.addAll(mSearchResults.getSearch().getDesigns());
                    // Example: with 20 designs already held and 20 arriving, the inserted range
                    // starts at adapter position 21 and spans 20 items.
                    mProductListingHomeAdapter.notifyItemRangeInserted(insertStart, mSearchResults.getSearch().getDesigns().size());
                }
                mTotalPages = mSearchResults.getSearch().getTotalPages();
                // A missing next page marks the end: the footer is told lastPage, and mNextPage
                // becomes Integer.MAX_VALUE so scrolling stops requesting.
                if (mSearchResults.getSearch().getNextPage() != null) {
                    mNextPage = mSearchResults.getSearch().getNextPage();
                } else {
                    mProductListingHomeAdapter.lastPage();
                    mNextPage = Integer.MAX_VALUE;
                }

                // Reaching mTotalPages also ends paging in the adapter, even when the server still
                // names a next page.
                if (mPageCounter == mTotalPages)
                    mProductListingHomeAdapter.lastPage();
                onProductListingPostLoad();
            } else
                onProductListingLoadFailed(response);
        } catch (Exception e) {
            // Any exception from parsing or from a missing field is logged together with the body
            // and handled as a failed load with the same response code. For example, a 200 with a
            // malformed body on page 1 falls through to "Could not load products".
            Logger.d(TAG, "" + e.getMessage());
            Crashlytics.logException(new Throwable(TAG + " Response issue " + response.getBody() + "\n" + e.toString()));
            onProductListingLoadFailed(response);
        }

    }

    @Override
    public void onProductListingLoadFailed(Response response) {
//        shows that the progress is on first page
        if (mPageCounter == 1) {
            // A code of 0 is treated as no connection and shows the retry panel.
            if (response.getResponseCode() == 0)
                onNoInternet();
            else if (response.getResponseCode() == 204 && (!mFilterParams.equalsIgnoreCase("") || mSortId != 0 && !mSortKey.equalsIgnoreCase(""))) {
                final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No content found for the applied Sort/Filter", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
                snackbar.show();
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                showSortFilterView();
            } else if (response.getResponseCode() == 204) {
                final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No content found for the applied Sort/Filter", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        getActivity().finish();
                    }
                });
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
                snackbar.show();
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG)
                        .show();
                onNoInternet();
            } else couldNotLoadProductListing();
        } else {
            // For later pages, a 204 means there are no more pages, so lastPage ends the footer.
            // Other codes hide the footer progress, and the bar is shown again in every case.
            if (response.getResponseCode() == 0)
                onNoInternetBottom();
            else if (response.getResponseCode() == 204)
                mProductListingHomeAdapter.lastPage();
            else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG)
                        .show();
                onNoInternetBottom();
            } else couldNotLoadProductListingBottom();
            showSortFilterView();
        }

    }

    public void onNoInternetBottom() {
        // Only removes the footer spinner. mPageCounter is unchanged, so the next near-end scroll
        // requests the same page again.
        mProductListingHomeAdapter.hideProgress();
    }

    public void couldNotLoadProductListingBottom() {
        mProductListingHomeAdapter.hideProgress();
        Toast.makeText(getActivity(), "Problem loading products", Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void couldNotLoadProductListing() {
        // Handles a first-page failure other than 0, 204 or 500. It fades out the progress and the
        // list, and fades in the retry panel inside the connection container.
        Toast.makeText(getActivity(), "Could not load products", Toast.LENGTH_LONG)
                .show();
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mConnectionContainer.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    @Override
    public void onNoInternet() {
        // Unlike couldNotLoadProductListing, this shows no toast. It is used for codes 0 and 500
        // on page 1.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mRecyclerView.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        }
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    @Override
    public void onProductListingPostLoad() {

        // On success the retry panel is hidden at once and the container fades out. Only page 1
        // fades the list in, because later pages append to a list that is already showing.
        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        if (mPageCounter == 1) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }
        // The new symbol is compared with the stored one, ignoring case. A change stores it,
        // clears the shown flag, and shows the notice unless the new symbol is INR or Rs. Example:
        // stored INR and response USD shows the dialog; stored USD and response usd does nothing.
        if (!mSharedPreferencesManager.getCurrencySymbol().equalsIgnoreCase(mCurrencySymbol)) {
            mSharedPreferencesManager.setCurrencySymbol(mCurrencySymbol);
            mSharedPreferencesManager.clearCurrencyDialogShown();
            if (!mCurrencySymbol.equalsIgnoreCase("INR") && !mCurrencySymbol.equalsIgnoreCase("Rs"))
                showCurrencyDialog();
        }
        showSortFilterView();
    }

    /**
     * Tells the user which currency the prices are shown in.
     */
    private void showCurrencyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("All the prices shown throughout the app are in " + mCurrencySymbol);
        builder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only pressing "Got it" records that the notice was seen. Closing the dialog any
                // other way leaves the flag cleared.
                mSharedPreferencesManager.setCurrencyDialogShown(true);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onProductListingClicked(View view) {
        // The view's tag must hold an Integer index into mDesignResults. An index at or past the
        // list size is ignored, and no detail screen opens.
        int position = (Integer) view.getTag();
        if (position < mDesignResults.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("productId", mDesignResults.get(position).getId().toString());
            bundle.putString("productTitle", mDesignResults.get(position).getTitle());
            // The detail screen starts with the product id, the title and a fixed listing-type
            // label.
            bundle.putString("listingType", "Product Listing");
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    @Override
    public void onHeartClicked(Integer position) {
    }

    @Override
    public void onRetryButton() {

        // The scroll handler calls this for every page after the first. Exceptions are logged with
        // the page number and URL instead of escaping the scroll callback.
        try {
            getNextPage();
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "ShowProgress on page number: " + mPageCounter + " and url: " + url, e);
            Crashlytics.logException(new Throwable(TAG + " Page number " + mPageCounter + " url " + url + "\n" + e.toString()));
        }
    }

    private void showSortFilterView() {
        // Always replays the fade-in from 0, even when the bar is already visible.
        // hideSortFilterView, by contrast, runs only while mSortFilterShown is true, so repeated
        // hides do nothing.
        ObjectAnimator.ofFloat(mSortFilterLL, "alpha", 0, .25f, .50f, .75f, 1).setDuration(500).start();
        mSortFilterShown = true;
    }

    private void hideSortFilterView() {
        if (mSortFilterShown) {
            ObjectAnimator.ofFloat(mSortFilterLL, "alpha", 1, .75f, .50f, .25f, 0).setDuration(200).start();
            mSortFilterShown = false;
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Sort and filter taps go through mSortAndFilterButtonListerner. The retry ripple restarts
        // from getFirstPageData.
        switch (rippleView.getId()) {
            case R.id.main_sort_layout:
                mSortAndFilterButtonListerner.onSortButtonClicked(mSortsResults);
                break;

            case R.id.main_filter_layout:
                mSortAndFilterButtonListerner.onFilterButtonClicked(mFilters);
                break;

            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;

            default:
                break;

        }
    }

    private void onRetryButtonClicked() {
        // Reloads with the current mPageCounter, which is still 1 after a first-page failure.
        getFirstPageData();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Sends a click on retryButton to the same reload as the retry ripple.
            case R.id.retryButton:
                onRetryButtonClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearchClicked() {
        Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
        intent.putExtra("Source", "Product Listing");
        startActivity(intent);
    }

    @Override
    public void onMenuClicked() {
        ((TabbedHomeActivity) getActivity()).openDrawer();
    }


    @Override
    public void onSortButtonClicked(final Sorts sortsData) {
        // Sorts arrive with the first response, so a tap before then does nothing.
        if (sortsData == null)
            return;
        Gson gson = new Gson();
        // The sort key is stored here because onSortOptionClicked receives only the option
        // position.
        mSortKey = sortsData.getKey();
        // The dialog gets the sorts as JSON plus the last chosen position. It is shown through the
        // platform fragment manager because it is an android.app.DialogFragment.
        mSortFragment = SortDialogFragment.newInstance(gson.toJson(sortsData), this, position);
        if (!mSortFragment.isAdded())
            mSortFragment.show(getActivity().getFragmentManager(), "SortDialogFragment");
    }

    @Override
    public void onFilterButtonClicked(final Filters filtersData) {

        //Launch Filters activity
        try {
            Intent filtersIntent = new Intent(getActivity(), FiltersActivity.class);
            Gson gson = new Gson();
            // The passed filters become mFilters, and the currency fields come from the last
            // response. Before the first response mSearchResults is null, so the exception is
            // caught and a toast is shown.
            mFilters = filtersData;
            String filtersStringObject = gson.toJson(mFilters);
            Bundle bundle = new Bundle();
            bundle.putString("filters", filtersStringObject);
            bundle.putString("KEY_HEX_VALUE", mSearchResults.getSearch().getHexSymbol());
            bundle.putString("STR_CURRENCY_SYMBOL", mSearchResults.getSearch().getStrCurrencySymbol());
            bundle.putString("CURRENCY_SYMBOL", mSearchResults.getSearch().getSymbol());
            filtersIntent.putExtras(bundle);
            mConnectionContainer.setVisibility(View.GONE);
            ((TabbedHomeActivity) getActivity()).startActivityForResult(filtersIntent, 1004);
            getActivity().overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.fade_out);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Some problem in Filter", Toast.LENGTH_SHORT).show();
            Crashlytics.logException(new Throwable(TAG + " Problem in filter\n" + e.toString()));
        }
    }

    public void sort_results(int sortId, String key) {
        String sortUrl = "";
        mSortId = sortId;
        // Stores the sort so that getNextPage includes it in every following page request.
        mSortKey = key;
        if (mFilterParams != "") {
            sortUrl = "https://api.store.example/api/v1/search?" + key + "=" + sortId + mFilterParams;
        } else {
            sortUrl = "https://api.store.example/api/v1/search?" + key + "=" + sortId;
        }
        if (null != mProductListingAsync)
            mProductListingAsync.cancel(true);
        // The running task is cancelled and replaced. The new task is not RUNNING, so getNextPage
        // goes ahead.
        mProductListingAsync = new GetProductListingAsync(this);
        // Paging restarts at page 1. mNextPage 0 holds off scroll requests until the response
        // supplies the next page.
        mPageCounter = 1;
        mNextPage = 0;
        getNextPage();
    }

    public void filter_results(String params) {
        String sortUrl = "";
        // The new filter string is kept together with any existing sort. As with sorting, paging
        // restarts at page 1 and scroll requests wait for the response.
        mFilterParams = params;
        if (mSortId != 0 && mSortKey != "") {
            sortUrl = "https://api.store.example/api/v1/search?term=" + params + "&" + mSortKey + "=" + mSortId;
        } else {
            sortUrl = "https://api.store.example/api/v1/search?term=" + params;
        }
        if (null != mProductListingAsync)
            mProductListingAsync.cancel(true);
        mProductListingAsync = new GetProductListingAsync(this);
        mPageCounter = 1;
        mNextPage = 0;
        getNextPage();
    }

    @Override
    public void onSortOptionClicked(int posi) {
        // The list fades out while the reload runs.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        position = posi;
        mSortFragment.dismiss();
        // The option position doubles as the sort id. Choosing position 0 sets mSortId to 0, so
        // the reload is sent without a sort parameter.
        sort_results(posi, mSortKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1004, from the filter screen, is handled. Any result other than
        // RESULT_OK leaves the current filters and list as they are.
        if (requestCode == 1004) {
            TabbedHomeActivity tabbedHomeActivity = ((TabbedHomeActivity) getActivity());
            String filterParams;
            String filters;
            boolean applyFilters;
            if (resultCode == Activity.RESULT_OK) {
                mRecyclerView.setVisibility(View.GONE);
                // filterQueryParams is appended to later request URLs, and filters is JSON merged
                // into mFilters.
                filterParams = data.getStringExtra("filterQueryParams");
                filters = data.getStringExtra("filters");
                applyFilters = data.getBooleanExtra("apply", false);
                updateFilters(filters);
                // mFilters now carries the new selections for the next filter tap, and the list
                // reloads from page 1 with the new query.
                filter_results(filterParams);

            } else {
                tabbedHomeActivity = ((TabbedHomeActivity) getActivity());
            }
        }
    }

    private void updateFilters(String filters) {
        Gson gson = new Gson();
        Type type = new TypeToken<Filters>() {
        }.getType();
        Filters filterResult = gson.fromJson(filters, type);
        // Only the id and range filters are copied onto the held Filters object; its other fields
        // are kept. A null JSON string leaves mFilters unchanged.
        if (null != filters) {
            mFilters.setIdFilters(filterResult.getIdFilters());
            mFilters.setRangeFilters(filterResult.getRangeFilters());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight when the fragment is destroyed.
        if (null != mProductListingAsync)
            mProductListingAsync.cancel(true);
    }
}
