/*
 * Shows a two-column staggered grid of weekly hot-selling designs for the design ids passed in the
 * "designs" argument, fetching them page by page over HTTP. onViewCreated trims that argument,
 * builds the views and calls getFirstPageData, which creates the task through loadProducts;
 * getNextPage then sends a GET for the page in mPageCounter. Results arrive in
 * onProductsLoadSuccess or onProductsLoadFailed. Page 1 creates the adapter over mDesigns, later
 * pages are appended to the same list, and mNextPage and mTotalPages decide whether a scroll near
 * the end fetches more or marks the last page. Failures show a full-screen retry view on page 1
 * and only hide the footer progress on later pages.
 */
package com.synera.android.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.GetWeeklyHotSellingAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.weeklyHotSelling.Design;
import com.synera.android.models.weeklyHotSelling.WeeklyHotSelling;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.adapters.WeeklyHotSellingProductsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the paging loader, the receiver of the async task's results, the click listener for grid
 * items and the listener for the retry button's ripple.
 */
public class WeeklyHotSellingProductsFragment extends Fragment implements PaginatedDataLoader, GetWeeklyHotSellingAsync.WeeklyHotSellingLoader, WeeklyHotSellingProductsAdapter.HotSellingProductClickListener, RippleView.OnRippleCompleteListener {

    private final String TAG = WeeklyHotSellingProductsFragment.class.getSimpleName();

    WeeklyHotSelling mWeeklyHotSelling;
    private GetWeeklyHotSellingAsync mWeeklyHotSellingAsync;
    AnimationSet mAnimationSet;
    private WeeklyHotSellingProductsAdapter mWeeklyHotSellingProductsAdapter;

    String designIds;
    private RecyclerView mProductsListRecyclerView;
    private LinearLayout mNoInternetLL, mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private ProgressWheel mProgressWheelBottom;
    private RelativeLayout mConnectionContainer;

    /**
     * pastVisiblesItems holds the last visible position of each span; only indices 0 and 1 are
     * read, matching the two spans set in initRecyclerView.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems[];
    /**
     * True while a scroll near the end may start a fetch; set false when one starts and back to
     * true by the second check in onScrolled.
     */
    boolean loading = true;
    static int sThreshHold = 10;
    /**
     * mPageCounter is the page requested next, mNextPage is the page the server reported, and
     * mTotalPages is the server's total; mNextPage set to Integer.MAX_VALUE marks the end, so the
     * scroll check finds mPageCounter above mTotalPages and calls lastPage instead of fetching.
     */
    int mPageCounter = 1, mNextPage = 1, mTotalPages;
    StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    /**
     * Kept in a field so onRetry's error log can report the last requested address.
     */
    String url = "";

    /**
     * The same list object is handed to the adapter on page 1 and extended in place on later
     * pages, so replacing it would detach the adapter from new items.
     */
    List<Design> mDesigns;

    String mCurrencySymbol;
    SharedPreferencesManager mSharedPreferencesManager;


    /**
     * The bundle is expected to carry the design ids under "designs".
     */
    public static WeeklyHotSellingProductsFragment newInstance(Bundle params) {
        WeeklyHotSellingProductsFragment fragment = new WeeklyHotSellingProductsFragment();
        fragment.setArguments(params);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weekly_hot_selling_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            designIds = bundle.getString("designs");
            if (designIds != null) {
                // Drops the first and last character, e.g. "[12, 34]" becomes "12, 34";
                // getFirstPageData later turns the space into %20.
                designIds = designIds.substring(1, designIds.length() - 1);
            }
        }

        // One set is reused for every view transition and is reset before each new group of fades.
        mAnimationSet = new AnimationSet(false);
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        initViews(view);
        // Runs after initViews because it changes the visibility of the views found there.
        getFirstPageData();
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initNoInternetView(view);
        initProgressWheel(view);
    }

    private void initRecyclerView(View view) {
        mProductsListRecyclerView = (RecyclerView) view.findViewById(R.id.productsListRecyclerView);
        // Two vertical spans; the scroll listener reads exactly two last-visible positions to
        // match.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // Set margin decoration and stagger effect
        mProductsListRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mProductsListRecyclerView.setHasFixedSize(true);

        mProductsListRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        // On scrolling
        mProductsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
                totalItemCount = mStaggeredGridLayoutManager.getItemCount();
                pastVisiblesItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);

                if (loading) {
                    if (mNextPage != 0) {
                        // Fires when either column's last visible item is within sThreshHold of
                        // the end, e.g. with 30 items, a last visible position of 19 gives 20 >=
                        // 20 and starts the next page.
                        if ((pastVisiblesItems[1] + 1 >= totalItemCount - sThreshHold) || (pastVisiblesItems[0] + 1 >= totalItemCount - sThreshHold)) {
                            // Cleared before the fetch so the scroll events that follow don't
                            // start the same page again.
                            loading = false;
                            // Copies mNextPage into mPageCounter, which getNextPage reads to build
                            // the request.
                            setNextPage();
                            // Loading anymore data from server
                            if (mPageCounter <= mTotalPages) {
                                onRetry();
                            } else {
                                mWeeklyHotSellingProductsAdapter.lastPage();
                            }
                        }
                    }
                }

                if (!loading) {
                    // Re-arms loading, e.g. 30 items, 8 visible and first-column position 14 give
                    // 22 <= 22; after a failed later page mNextPage is unchanged, so the next
                    // trigger requests the same page again.
                    if (totalItemCount - visibleItemCount <= pastVisiblesItems[0] + visibleItemCount) {
                        loading = true;
                    }
                }
            }
        });
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        //Retry button Ripple
        RippleView mRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        // onComplete filters by id, so only this ripple starts a retry.
        mRippleView.setOnRippleCompleteListener(this);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);

        mProgressWheelBottom = (ProgressWheel) view.findViewById(R.id.progressWheelBottom);
    }

    /**
     * If paginated data, get next page
     */
    @Override
    public void getNextPage() {
        // A task that is still running makes this call do nothing, so overlapping scroll triggers
        // send one request; otherwise the old task is cancelled and a fresh one is made for each
        // request.
        if (mWeeklyHotSellingAsync.getStatus() != AsyncTask.Status.RUNNING) {

            mWeeklyHotSellingAsync.cancel(true);
            mWeeklyHotSellingAsync = new GetWeeklyHotSellingAsync(this);

            // The page number comes from mPageCounter, e.g. page 3 ends the query with "&page=3".
            url = "https://api.store.example/api/v1/designs/weekly_hot_selling?designs=" + designIds + "&page=" + mPageCounter;

            // Each request carries the device id, the token from string resources, the app source,
            // the app version and the sub-app name.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("Token", getString(R.string.token));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            Request productsRequest = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(headers)
                    .build();

            mWeeklyHotSellingAsync.executeTask(new Request[]{productsRequest});

            // Only page 1 uses the full-screen progress; later pages rely on the footer progress
            // that onRetry shows through the adapter.
            if (mPageCounter == 1) {
                mAnimationSet.reset();
                mConnectionContainer.setVisibility(View.VISIBLE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            }
            if (mPageCounter == 1) {
                mAnimationSet.reset();

                // Fades the progress in only if it isn't on screen yet, then fades out the retry
                // view in case a previous attempt showed it.
                if (!mProgressWheelLL.isShown()) {
                    mConnectionContainer.setVisibility(View.VISIBLE);
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                }

                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            }

        }
    }

    @Override
    public void setNextPage() {
        mPageCounter = mNextPage;
    }

    @Override
    public void setFirstPageData(String s) {

    }

    @Override
    public void getFirstPageData() {
        // Serves both the first load and the retry button: the first call finds no task and goes
        // through loadProducts, later calls reuse getNextPage with the unchanged mPageCounter.
        try {
            mAnimationSet.reset();

            //show only process bar
            mConnectionContainer.setVisibility(View.VISIBLE);
            mNoInternetLL.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mProductsListRecyclerView.setVisibility(View.GONE);

            // Encodes spaces for the query; repeating it on retry changes nothing because no
            // spaces remain. A null designIds throws here, and the catch only logs it.
            designIds = designIds.replace(" ","%20");

            if (mWeeklyHotSellingAsync == null) {
                loadProducts();
            } else {
                getNextPage();
            }

        } catch (Exception e) {
            CrashReportManager.logException(Integer.valueOf(1), TAG, "URL Dead", e);
            Crashlytics.logException(new Throwable(TAG + " URL Dead\n" + e.toString()));
        }
    }

    @Override
    public void loadProducts() {
        // Creates the first task, which getNextPage then cancels and replaces before sending the
        // request.
        mWeeklyHotSellingAsync = new GetWeeklyHotSellingAsync(this);
        getNextPage();
    }

    @Override
    public void onProductsLoadSuccess(Response response) {
        // Only a 200 body is parsed; every other code, 204 included, goes to onProductsLoadFailed.
        if (response.getResponseCode() == 200) {
            try {
                mWeeklyHotSelling = new Gson().fromJson(response.getBody(), WeeklyHotSelling.class);
                // The currency symbol of the first design is used for the whole list. An empty
                // design list ends loading: page 1 shows the retry view, later pages mark the end.
                List<Design> newDesigns = mWeeklyHotSelling.getHotSellingDesigns().getDesigns();
                if (newDesigns.isEmpty()) {
                    if (mPageCounter == 1) {
                        couldNotLoadProductListing();
                    } else {
                        // An empty later page is treated as the end of the list.
                        mNextPage = Integer.MAX_VALUE;
                        mWeeklyHotSellingProductsAdapter.lastPage();
                    }
                    return;
                }
                mCurrencySymbol = mWeeklyHotSelling.getHotSellingDesigns().getDesigns().get(0).getSymbol();

                // Page 1 builds the adapter with the first design's hex symbol, symbol and string
                // symbol for price display.
                if (mPageCounter == 1) {
                    mDesigns = mWeeklyHotSelling.getHotSellingDesigns().getDesigns();
                    mWeeklyHotSellingProductsAdapter = new WeeklyHotSellingProductsAdapter(mDesigns, this, mWeeklyHotSelling.getHotSellingDesigns().getDesigns().get(0).getHexSymbol(), mCurrencySymbol, mWeeklyHotSelling.getHotSellingDesigns().getDesigns().get(0).getStrCurrencySymbol());
                    mProductsListRecyclerView.setAdapter(mWeeklyHotSellingProductsAdapter);
                } else {
                    // Notifies only the new range, e.g. 20 existing items and 20 new ones give
                    // notifyItemRangeInserted(20, 20).
                    int insertStart = mDesigns.size();
                    mDesigns.addAll(mWeeklyHotSelling.getHotSellingDesigns().getDesigns());
                    mWeeklyHotSellingProductsAdapter.notifyItemRangeInserted(insertStart, mWeeklyHotSelling.getHotSellingDesigns().getDesigns().size());
                }

                // A null next page from the server means this page is the last.
                if (mWeeklyHotSelling.getHotSellingDesigns().getNextPage() != null) {
                    mNextPage = mWeeklyHotSelling.getHotSellingDesigns().getNextPage();
                } else {
                    mNextPage = Integer.MAX_VALUE;
                    mWeeklyHotSellingProductsAdapter.lastPage();
                }

                mTotalPages = mWeeklyHotSelling.getHotSellingDesigns().getTotalPages();
                // The last page is also marked when the counter reaches the server's total, even
                // if a next page was given.
                if (mPageCounter == mTotalPages) {
                    mWeeklyHotSellingProductsAdapter.lastPage();
                }

                onProductsPostLoad();

            } catch (Exception e) {
                e.printStackTrace();

                CrashReportManager.logException(Integer.valueOf(0), TAG, "Some issue in response", e);
                Crashlytics.logException(new Throwable(TAG + " Response issue " + response.getBody() + "\n" + e.toString()));
            }
        } else {
            onProductsLoadFailed(response);
        }

    }

    /**
     * Fades out the status container; on page 1 it also hides the full-screen progress and reveals
     * the grid.
     */
    private void onProductsPostLoad() {

        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        if (mPageCounter == 1) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProductsListRecyclerView));
        }
        // A changed currency is stored and the dialog-shown flag cleared; the dialog appears only
        // for currencies other than "INR" or "Rs".
        if (!mSharedPreferencesManager.getCurrencySymbol().equalsIgnoreCase(mCurrencySymbol)) {
            mSharedPreferencesManager.setCurrencySymbol(mCurrencySymbol);
            mSharedPreferencesManager.clearCurrencyDialogShown();
            if (!mCurrencySymbol.equalsIgnoreCase("INR") && !mCurrencySymbol.equalsIgnoreCase("Rs")) {
                showCurrencyDialog();
            }
        }
        tagListingLoadSuccess();
    }

    /**
     * Records a success event keyed by the user's email id.
     */
    private void tagListingLoadSuccess() {
        HashMap<String, String> params;

        params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Weekly Hot Selling Load Success", params);
    }

    private void showCurrencyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("All the prices shown throughout the app are in " + mCurrencySymbol);
        builder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping "Got it" records that the currency dialog was seen before dismissing it.
                mSharedPreferencesManager.setCurrencyDialogShown(true);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onProductsLoadFailed(Response response) {
        // On page 1, code 0 and 500 lead to the retry view (500 with a "Server error" toast) and
        // any other code to a "Could not load products" toast plus that view.
        if (mPageCounter == 1) {
            if (response.getResponseCode() == 0) {
                onNoInternet();
            } else if(response.getResponseCode()==500){
                Toast.makeText(getActivity(),"Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            }
            else {
                couldNotLoadProductListing();
            }
        } else {
            // On later pages, code 0 hides the footer, 204 marks the end of the list, and any
            // other code hides the footer with a toast.
            if (response.getResponseCode() == 0) {
                onNoInternetBottom();
            } else if (response.getResponseCode() == 204) {
                mNextPage = Integer.MAX_VALUE;
                mWeeklyHotSellingProductsAdapter.lastPage();
            } else {
                couldNotLoadProductListingBottom();
            }
        }

        // A 204 is treated as a normal end of data, so it is not tagged as a failure.
        if (response.getResponseCode() != 204) {
            tagListingLoadFailed(response);
        }
    }

    /**
     * The failure event carries the response body, its code and the request URL.
     */
    private void tagListingLoadFailed(Response response) {
        HashMap<String, String> params;

        params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Response", response.getBody());
        params.put("Response Code", String.valueOf(response.getResponseCode()));
        params.put("Request URL", response.getRequest().getUrl());

        EventManager.tagEvent("Weekly Hot Selling Load Failure", params);
    }

    /**
     * Fades out the progress and, if shown, the grid, then shows the container with the retry
     * view.
     */
    @Override
    public void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mProductsListRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProductsListRecyclerView));
        }
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    private void couldNotLoadProductListing() {
        Toast.makeText(getActivity(), "Could not load products", Toast.LENGTH_LONG).show();
        onNoInternet();
    }

    /**
     * Later-page failures keep the loaded grid and only remove the footer progress.
     */
    public void onNoInternetBottom() {
        mWeeklyHotSellingProductsAdapter.hideProgress();
    }

    public void couldNotLoadProductListingBottom() {
        mWeeklyHotSellingProductsAdapter.hideProgress();
        Toast.makeText(getActivity(), "Problem loading products", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProductClicked(int position) {
        try {
            // Positions at or past the end of mDesigns are ignored.
            if (position < mDesigns.size()) {
                Design design = mDesigns.get(position);
                int productId = design.getId();

                Bundle bundle = new Bundle();
                bundle.putString("listingType", "Designer Weekly Hot Selling Products");
                bundle.putString("productId", String.valueOf(productId));
                bundle.putString("productTitle", design.getTitle());

                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

                // Tagging runs after the detail screen is started, so a tagging error cannot block
                // navigation.
                tagOnProductClicked(position);
            }
        } catch (Exception e) {
            CrashReportManager.logException(Integer.valueOf(0), TAG, "Product Click issue", e);
            Crashlytics.logException(new Throwable(TAG + " Product click issue\n" + e.toString()));
        }

    }

    private void tagOnProductClicked(int position) {
        try {
            HashMap<String, String> params;
            Design design = mDesigns.get(position);
            int productId = design.getId();

            String currency;
            try {
                // Parses the hex symbol in base 16 and turns that code unit into a one-character
                // string; on failure it falls back to the string symbol, or to the plain symbol if
                // that is null or empty.
                currency = String.valueOf(Character.toChars((char) Integer.parseInt(mDesigns.get(position).getHexSymbol(), 16)));
            } catch (Exception e) {
                CrashReportManager.logException(Integer.valueOf(1), TAG, "Currency Symbol Encode", e);
                Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));

                currency = mDesigns.get(position).getStrCurrencySymbol();
                if (currency != null) {
                    if (TextUtils.isEmpty(currency)) {
                        currency = mDesigns.get(position).getSymbol();
                    }
                } else {
                    currency = mDesigns.get(position).getSymbol();
                }
            }

            // Two events are sent: one specific to this list and a general product-click event
            // whose Source names this list; prices are prefixed with the currency string.
            params = new HashMap<>();
            params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            params.put("Product Id", String.valueOf(productId));
            params.put("Product Title", design.getTitle().toString());
            params.put("Product Price", currency.concat(design.getPrice().toString()));
            params.put("Product Discount Price", currency.concat(design.getDiscountPrice().toString()));
            params.put("Product Designer", design.getDesigner().toString());
            params.put("Product Category", design.getCategoryName());
            EventManager.tagEvent("Weekly Hot Selling Product Clicked", params);

            params = new HashMap<>();
            params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            params.put("Product Id", String.valueOf(productId));
            params.put("Product Title", design.getTitle().toString());
            params.put("Product Price", currency.concat(design.getPrice().toString()));
            params.put("Product Discount Price", currency.concat(design.getDiscountPrice().toString()));
            params.put("Product Designer", design.getDesigner().toString());
            params.put("Product Category", design.getCategoryName());
            params.put("Source", "Weekly Hot Selling Products List");
            EventManager.tagEvent("All Product Clicked", params);
        } catch (Exception e) {
            CrashReportManager.logException(Integer.valueOf(0), TAG, "Event Tagging Issue", e);
            Crashlytics.logException(new Throwable(TAG + " Event tagging issue \n" + e.toString()));
        }
    }

    /**
     * Called by the scroll trigger; before page 1 creates the adapter, showProgress throws and the
     * catch logs the page number and url instead of fetching.
     */
    @Override
    public void onRetry() {
        try {
            mWeeklyHotSellingProductsAdapter.showProgress();
            getNextPage();
        } catch (Exception e) {
            CrashReportManager.logException(Integer.valueOf(0), TAG, "ShowProgress on page number: " + mPageCounter + " and url: " + url, e);
            Crashlytics.logException(new Throwable(TAG + " Page number " + mPageCounter + " url " + url + "\n" + e.toString()));
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry button's ripple restarts loading.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            onRetryButtonClicked();
        }
    }

    private void onRetryButtonClicked() {
        // Restarts from the full-screen loading state for the page in mPageCounter.
        getFirstPageData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task is null only if the first load failed before loadProducts ran.
        if (mWeeklyHotSellingAsync != null) {
            mWeeklyHotSellingAsync.cancel(true);
        }
    }
}
