/*
 * Loads search results page by page into a two-column staggered grid. onCreate derives a base
 * query from the extras and starts page 1; every load rebuilds the request URL from the base
 * query, page counter, filter parameters and sort id, and cancels any task still pending.
 * onProductListingLoaded either replaces the grid on page 1 or appends to the shared design list,
 * and records the next page number that the scroll listener uses to fetch more. Sort, filter and
 * retry reset to page 1 through getFirstPageData. Wishlist taps send an add or remove request and
 * patch the matching design when it returns.
 */
package com.synera.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.async.GetProductListingAsync;
import com.synera.android.async.UserProfile.ModifyWishlistAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.Design;
import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.Search;
import com.synera.android.models.searchResults.SearchResults;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.adapters.ProductListingAdapter;
import com.synera.android.ui.fragments.SortDialogFragment;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * Paged product grid for one search: the extras "key"/"value" (a banner, tag, block, push or
 * synera:// link) or a web listing URL in "webDeepLink", titled by "title". It has sort (dialog),
 * filters (FiltersActivity, request 1004), the wishlist heart, the currency notice and a search
 * icon.
 */
public class ProductListingActivity extends BaseMenuActivity implements GetProductListingAsync.ProductListingLoader,
        ProductListingAdapter.ProductListingClickListener, SortDialogFragment.SortOptionClickListener,
        ModifyWishlistAsync.ModifyWishlistLoader, RippleView.OnRippleCompleteListener {

    private static final String TAG = ProductListingActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult to pick up the filter screen's result.
     */
    static final int FILTER_REQ_CODE = 1004;
    /** Items from the end of the grid at which the next page is requested. */
    private static final int THRESHOLD = 10;

    /** Query of the search without page, filters and sort, e.g. "category=sarees"; null when none. */
    String mBaseQuery;
    /**
     * The last URL requested, kept so the filter screen gets the current search with its page,
     * filters and sort.
     */
    private String mUrl = "";
    /**
     * Page being requested: set to 1 by getFirstPageData and to mNextPage by the scroll listener.
     */
    private int mPageCounter = 1;
    /**
     * Integer.MAX_VALUE means no further page is known, which stops the scroll listener from
     * loading more.
     */
    private int mNextPage = Integer.MAX_VALUE;
    /**
     * True while a request is in flight, so scrolling does not start a second page load.
     */
    private boolean mLoading = false;
    /**
     * Query parameter name for the sort; replaced by the server's sorts.key when a response
     * provides one.
     */
    private String mSortKey = "sort";
    /**
     * 0 means no sort, which leaves the sort parameter out of the URL.
     */
    private int mSortId = 0;
    /**
     * Appended to the URL as is, right after the page parameter; empty when no filters are
     * applied.
     */
    private String mFilterParams = "";
    private String mSortsJson;
    /**
     * Filter model from the first response of a search, or the one returned by the filter screen;
     * reset to null only when showListing starts a new search.
     */
    private Filters mFilters;
    private Search mSearch;
    /**
     * Shared with the adapter: later pages are appended to this same list and the adapter is told
     * the inserted range.
     */
    private List<Design> mDesigns;
    /**
     * Position of the tapped heart, read by modifyWishlist to pick the design.
     */
    private Integer mWishlistPosition;
    /**
     * Design id sent in the last wishlist request, used to find that design again when the
     * response comes back.
     */
    private Integer mWishlistDesignId;
    private GetProductListingAsync mProductListingAsync;
    private ProductListingAdapter mProductListingAdapter;
    private SortDialogFragment mSortFragment;

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private TextView mNoResultsTextView;
    private RelativeLayout mSortFilterLL;
    ImageView mSearchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_listing);
        initToolbar();
        setupActionBarBackButton();
        initViews();
        Bundle extras = getIntent().getExtras();
        mBaseQuery = getBaseQuery(extras);
        setTitle(getListingTitle(extras));
        if (mBaseQuery != null) {
            getFirstPageData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Product Listing Screen");
    }

    private void initViews() {
        mConnectionContainer = (RelativeLayout) findViewById(R.id.connectionContainer);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        mNoResultsTextView = (TextView) findViewById(R.id.noResultsTextView);
        mSortFilterLL = (RelativeLayout) findViewById(R.id.sortFilterListingRLL);
        mSearchImageView = (ImageView) findViewById(R.id.searchImageView);
        ((RippleView) findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.main_sort_layout)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.main_filter_layout)).setOnRippleCompleteListener(this);
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductListingActivity.this, SearchResultsActivity.class);
                intent.putExtra("Source", "Product Listing");
                startActivity(intent);
            }
        });
        mConnectionContainer.setVisibility(View.GONE);
        mSortFilterLL.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_list);
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new MarginDecoration(this));
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each of the two spans reports its own last visible position, so the larger of
                // the two is used.
                int[] lastVisible = mLayoutManager.findLastVisibleItemPositions(null);
                int last = Math.max(lastVisible[0], lastVisible[1]);
                // Example: with 30 items loaded and THRESHOLD 10, the next page is requested once
                // position 19 is visible (19 + 1 >= 30 - 10), unless a load is running or no next
                // page is known.
                if (!mLoading && mNextPage != Integer.MAX_VALUE && last + 1 >= mLayoutManager.getItemCount() - THRESHOLD) {
                    mPageCounter = mNextPage;
                    loadProductListing();
                }
            }
        });
    }

    /**
     * "key"/"value" give "key=value" (both encoded). A web listing URL gives its own query, or,
     * without one, its last path segment as the search term ("/red-sarees" gives "term=red+sarees").
     */
    private String getBaseQuery(Bundle extras) {
        // Without extras there is no query, and onCreate then loads nothing.
        if (extras == null) {
            return null;
        }
        try {
            // key and value take precedence over webDeepLink when both are present.
            if (extras.getString("key") != null && extras.getString("value") != null) {
                return URLEncoder.encode(extras.getString("key"), "UTF-8") + "=" + URLEncoder.encode(extras.getString("value"), "UTF-8");
            }
            if (extras.getString("webDeepLink") != null) {
                Uri uri = Uri.parse(extras.getString("webDeepLink"));
                // page_type only tells the web screen which native screen a link is for.
                String query = uri.getEncodedQuery() == null ? "" : uri.getEncodedQuery().replaceAll("(^|&)page_type=[^&]*", "").replaceFirst("^&", "");
                // Example: "page_type=x&category=sarees" leaves "category=sarees" once the leading
                // '&' is stripped. If nothing is left, the last path segment is used as the term
                // instead.
                if (!TextUtils.isEmpty(query)) {
                    return query;
                }
                if (uri.getLastPathSegment() != null) {
                    return "term=" + URLEncoder.encode(uri.getLastPathSegment().replace('-', ' '), "UTF-8");
                }
            }
        } catch (Exception e) {
            // Any exception is logged together with the extras and results in a null query, so
            // nothing is loaded.
            Crashlytics.logException(new Throwable(TAG + " Listing query issue\n" + extras + "\n" + e.toString()));
        }
        return null;
    }

    private String getListingTitle(Bundle extras) {
        if (extras != null && extras.getString("title") != null) {
            return extras.getString("title");
        }
        // Example: a link ending in /red-sarees gets its title from "red sarees" passed through
        // StringUtils.titleize.
        if (extras != null && extras.getString("webDeepLink") != null && Uri.parse(extras.getString("webDeepLink")).getLastPathSegment() != null) {
            return StringUtils.titleize(Uri.parse(extras.getString("webDeepLink")).getLastPathSegment().replace('-', ' '));
        }
        return "Products";
    }

    /**
     * Starts a new search for key=value from page 1, dropping the applied sort and filters.
     */
    void showListing(String key, String value) {
        try {
            mBaseQuery = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Encoding issue\n" + e.toString()));
            return;
        }
        // Sort and filters belong to the previous search, so they are cleared before the reload.
        // mSortsJson and mSortKey stay as they are until a response supplies new ones.
        mSortId = 0;
        mFilterParams = "";
        mFilters = null;
        getFirstPageData();
    }

    /**
     * Loads page 1 of the current search, sort and filters behind the full-screen progress.
     */
    private void getFirstPageData() {
        mPageCounter = 1;
        // Clearing the next page means that, if page 1 fails, scrolling cannot request a later
        // page of the old results.
        mNextPage = Integer.MAX_VALUE;
        mRecyclerView.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.GONE);
        mNoResultsTextView.setVisibility(View.GONE);
        mConnectionContainer.setVisibility(View.VISIBLE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        loadProductListing();
    }

    @Override
    public void loadProductListing() {
        // A pending request is cancelled before the new one starts, so an older page or search
        // does not run alongside it.
        if (mProductListingAsync != null) {
            mProductListingAsync.cancel(true);
        }
        // Example: base query "category=sarees", page 2, no filters and sort id 3 with key "sort"
        // gives "search?category=sarees&page=2&sort=3".
        mUrl = "https://api.store.example/api/v1/search?" + mBaseQuery + "&page=" + mPageCounter + mFilterParams
                + (mSortId != 0 ? "&" + mSortKey + "=" + mSortId : "");
        Request request = new Request.RequestBuilder(mUrl, Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build();
        mLoading = true;
        // Page 1 uses the full-screen progress from getFirstPageData; later pages show the
        // adapter's footer progress instead.
        if (mPageCounter > 1 && mProductListingAdapter != null) {
            mProductListingAdapter.showProgress();
        }
        mProductListingAsync = new GetProductListingAsync(this);
        mProductListingAsync.executeTask(request);
        Logger.d(TAG, "Getting product listing " + mUrl);
    }

    @Override
    public void onProductListingLoaded(Response response) {
        mLoading = false;
        try {
            mSearch = new Gson().fromJson(response.getBody(), SearchResults.class).getSearch();
            if (mSearch.getDesigns() == null || mSearch.getDesigns().isEmpty()) {
                // An empty page is handled like "no content".
                response.setResponseCode(204);
                onProductListingLoadFailed(response);
                return;
            }
            // The dialog needs the options list, which the Sorts model does not keep.
            JSONObject sorts = new JSONObject(response.getBody()).getJSONObject("search").optJSONObject("sorts");
            if (sorts != null) {
                mSortsJson = sorts.toString();
                // The current key is kept when the server's sorts object has none.
                mSortKey = sorts.optString("key", mSortKey);
            }
            // Only the first response after a new search supplies filters. After that, the model
            // from the filter screen is kept, so selections survive page and sort reloads.
            if (mFilters == null) {
                mFilters = mSearch.getFilters();
            }
            if (mPageCounter == 1) {
                mDesigns = mSearch.getDesigns();
                mProductListingAdapter = new ProductListingAdapter(this, mSearch.getHexSymbol(), mDesigns, this,
                        mSearch.getSymbol(), mSearch.getStrCurrencySymbol());
                mRecyclerView.swapAdapter(mProductListingAdapter, false);
                // Returns to the top so a reloaded page 1 starts at its first item.
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            } else {
                // Example: with 20 designs shown and 20 new ones, items 20 to 39 are reported as
                // inserted.
                int start = mDesigns.size();
                mDesigns.addAll(mSearch.getDesigns());
                mProductListingAdapter.notifyItemRangeInserted(start, mSearch.getDesigns().size());
            }
            // A next page not greater than the current one is treated as the end, which also stops
            // repeat loads of the same page.
            if (mSearch.getNextPage() != null && mSearch.getNextPage() > mPageCounter) {
                mNextPage = mSearch.getNextPage();
            } else {
                mNextPage = Integer.MAX_VALUE;
                mProductListingAdapter.lastPage();
            }
            onProductListingPostLoad();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Response issue " + response.getBody() + "\n" + e.toString()));
            // A body that does not parse, or has no search object, is handled as code -1. On page
            // 1 that gives the load-error toast and the retry view; on later pages it gives the
            // problem toast and the footer retry.
            response.setResponseCode(-1);
            onProductListingLoadFailed(response);
        }
    }

    @Override
    public void onProductListingLoadFailed(Response response) {
        mLoading = false;
        int code = response.getResponseCode();
        if (mPageCounter > 1) {
            // Later pages only touch the footer; the next scroll retries the same page.
            if (code == 204) {
                mNextPage = Integer.MAX_VALUE;
                mProductListingAdapter.lastPage();
            } else {
                mNextPage = mPageCounter;
                // Code 0 is the no-connection case and gets no toast here.
                if (code != 0) {
                    Toast.makeText(this, code == 500 ? "Server error" : "Problem loading products", Toast.LENGTH_LONG).show();
                }
                mProductListingAdapter.hideProgress();
            }
            return;
        }
        // Page 1 outcomes: 0 shows the retry view. A 204 after a sort or filter change keeps the
        // old grid with a notice, and any other 204 shows the no-results text. 500 and all other
        // codes show a toast and the retry view.
        if (code == 0) {
            onNoInternet();
        } else if (code == 204 && (mSortId != 0 || !mFilterParams.equals("")) && mDesigns != null) {
            // The earlier results stay; the bar stays so the sort or filters can be changed.
            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No content found for the applied Sort/Filter", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
            mConnectionContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mSortFilterLL.setVisibility(View.VISIBLE);
        } else if (code == 204) {
            mProgressWheelLL.setVisibility(View.GONE);
            mNoResultsTextView.setText("No products found");
            mNoResultsTextView.setVisibility(View.VISIBLE);
        } else if (code == 500) {
            Toast.makeText(this, "Server error", Toast.LENGTH_LONG).show();
            onNoInternet();
        } else {
            couldNotLoadProductListing();
        }
    }

    @Override
    public void couldNotLoadProductListing() {
        Toast.makeText(this, "Could not load products", Toast.LENGTH_LONG).show();
        onNoInternet();
    }

    /**
     * The retry button in this view runs getFirstPageData again.
     */
    private void onNoInternet() {
        mRecyclerView.setVisibility(View.GONE);
        mConnectionContainer.setVisibility(View.VISIBLE);
        mProgressWheelLL.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProductListingPostLoad() {
        mConnectionContainer.setVisibility(View.GONE);
        // Also reached for later pages, where these views are already in this state.
        mRecyclerView.setVisibility(View.VISIBLE);
        mSortFilterLL.setVisibility(View.VISIBLE);
        // The currency notice shows when the currency changes, never for INR or Rs.
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();
        final String symbol = mSearch.getSymbol();
        // Compared case-insensitively with the stored symbol, so the dialog appears once per
        // change. The shown flag is cleared on each change and set when the user confirms.
        if (symbol != null && !symbol.equalsIgnoreCase(preferences.getCurrencySymbol())) {
            preferences.setCurrencySymbol(symbol);
            preferences.clearCurrencyDialogShown();
            if (!symbol.equalsIgnoreCase("INR") && !symbol.equalsIgnoreCase("Rs")) {
                new AlertDialog.Builder(this)
                        .setMessage("All the prices shown throughout the app are in " + symbol)
                        .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferencesManager.getInstance().setCurrencyDialogShown(true);
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        int id = rippleView.getId();
        if (id == R.id.main_sort_layout) {
            onSortClicked();
        } else if (id == R.id.main_filter_layout) {
            onFilterClicked();
        } else if (id == R.id.retry_button_ripple_container) {
            // Retry restarts from page 1 with the current sort and filters.
            getFirstPageData();
        }
    }

    void onSortClicked() {
        // No sort dialog until a response has supplied sort options.
        if (mSortsJson != null) {
            mSortFragment = SortDialogFragment.newInstance(mSortsJson, this, mSortId);
            mSortFragment.show(getFragmentManager(), "SortDialogFragment");
        }
    }

    @Override
    public void onSortOptionClicked(int id) {
        if (mSortFragment != null) {
            mSortFragment.dismiss();
        }
        mSortId = id;
        EventManager.log("Sort applied " + id);
        getFirstPageData();
    }

    void onFilterClicked() {
        // Both come from a loaded response; until one arrives the button does nothing.
        if (mFilters == null || mSearch == null) {
            return;
        }
        Intent intent = new Intent(this, FiltersActivity.class);
        intent.putExtra("filters", new Gson().toJson(mFilters));
        intent.putExtra("KEY_HEX_VALUE", mSearch.getHexSymbol());
        intent.putExtra("STR_CURRENCY_SYMBOL", mSearch.getStrCurrencySymbol());
        intent.putExtra("CURRENCY_SYMBOL", mSearch.getSymbol());
        // The filter screen reloads its choices for this search (filters?<first query pair><selected>).
        intent.putExtra(FiltersColumnActivity.FILTER_URL, mUrl);
        startActivityForResult(intent, FILTER_REQ_CODE);
        overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_REQ_CODE && resultCode == RESULT_OK && data != null) {
            // A null filters extra parses to null and keeps the current model. The query
            // parameters are replaced regardless, and a missing extra clears the applied filters.
            Filters filters = new Gson().fromJson(data.getStringExtra("filters"), Filters.class);
            if (filters != null) {
                mFilters = filters;
            }
            mFilterParams = data.getStringExtra("filterQueryParams") == null ? "" : data.getStringExtra("filterQueryParams");
            getFirstPageData();
        }
    }

    @Override
    public void onProductListingClicked(View view) {
        // The view's tag holds the item position; positions beyond the current list are ignored.
        int position = (Integer) view.getTag();
        if (mDesigns != null && position < mDesigns.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("productId", String.valueOf(mDesigns.get(position).getId()));
            bundle.putString("productTitle", mDesigns.get(position).getTitle());
            bundle.putString("listingType", "Product Listing");
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onHeartClicked(Integer position) {
        if (position == null || mDesigns == null || position >= mDesigns.size()) {
            return;
        }
        mWishlistPosition = position;
        if (SharedPreferencesManager.getInstance().getLoggedIn()) {
            // A design without a wishlist id is not in the wishlist yet, so the tap adds it;
            // otherwise the tap removes it.
            modifyWishlist(mDesigns.get(position).getWishListId() == null);
        } else {
            // Logged-out users are sent to the login screen with its title text, and no wishlist
            // request is made.
            SharedPreferencesManager.getInstance().setLoginFragmentShown(false);
            Bundle bundle = new Bundle();
            bundle.putString("title", "Log in to add to Wishlist\n\nConnect using");
            showLoginFragment(bundle);
        }
    }

    @Override
    public void modifyWishlist(boolean add) {
        // Relies on mWishlistPosition, which onHeartClicked sets and bounds-checks.
        Integer designId = mDesigns.get(mWishlistPosition).getId();
        mWishlistDesignId = designId;
        // An add is a POST with the design id as a query parameter; a removal is a DELETE on the
        // design's remove path.
        Request request = add
                ? new Request.RequestBuilder("https://api.shop.example/api/v1/user/wishlists?design_id=" + designId,
                Request.RequestTypeEnum.POST).setHeaders(Headers.getRequestHeaders()).build()
                : new Request.RequestBuilder("https://api.shop.example/api/v1//designs/" + designId + "/remove_wishlist",
                Request.RequestTypeEnum.DELETE).setHeaders(Headers.getRequestHeaders()).build();
        new ModifyWishlistAsync(this, this).executeTask(request);
    }

    /**
     * 200 is an add (body {"id": wishlist id}), 201 a removal.
     */
    @Override
    public void onModifyWishlistSuccess(Response response) {
        try {
            // The list may have been reloaded (sort, filters) since the tap, so the design is found by its id.
            int position = findWishlistPosition();
            Design design = position >= 0 ? mDesigns.get(position) : null;
            if (response.getResponseCode() == 200) {
                // The new wishlist id is stored on the design, so the next heart tap on it sends a
                // removal.
                Long wishListId = Long.parseLong(new JSONObject(response.getBody()).getString("id"));
                if (design != null) {
                    design.setWishListId(wishListId);
                }
                Toast.makeText(this, R.string.added_to_wishlist, Toast.LENGTH_SHORT).show();
            } else if (response.getResponseCode() == 201) {
                if (design != null) {
                    design.setWishListId(null);
                }
                Toast.makeText(this, R.string.removed_from_wishlist, Toast.LENGTH_SHORT).show();
            } else {
                onModifyWishlistFailed(response);
                return;
            }
            // Other screens listening locally for "new_wishlist" are told the wishlist changed;
            // this is sent only for 200 and 201.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new_wishlist"));
            if (position >= 0) {
                // Redraws the item so its heart reflects the new wishlist id.
                mProductListingAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            // Covers a body that is not JSON or whose id does not parse as a number.
            Crashlytics.logException(new Throwable(TAG + " Wishlist response issue " + response.getBody() + "\n" + e.toString()));
            onModifyWishlistFailed(response);
        }
    }

    private int findWishlistPosition() {
        // Returns -1 when the list or the remembered id is missing, or when the design is no
        // longer listed.
        for (int i = 0; mDesigns != null && mWishlistDesignId != null && i < mDesigns.size(); i++) {
            if (mWishlistDesignId.equals(mDesigns.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onModifyWishlistFailed(Response response) {
        int position = findWishlistPosition();
        if (position >= 0 && mProductListingAdapter != null) {
            // Redraws the item so its heart matches the design's unchanged state.
            mProductListingAdapter.notifyItemChanged(position);
        }
        // Code 0 is reported as no connection, and any other code as a server error.
        Toast.makeText(this, response.getResponseCode() == 0 ? R.string.no_internet : R.string.internal_server_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRetryButton() {
        // Retries the current page with the same URL parts, without resetting to page 1.
        loadProductListing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending listing load is cancelled when the screen is destroyed.
        if (mProductListingAsync != null) {
            mProductListingAsync.cancel(true);
        }
    }

    /**
     * Taps on a listing's sort and filter buttons (the designer listing implements it).
     */
    public interface SortFilterClickListener {
        void onSortClicked();

        void onFilterClicked();
    }
}
