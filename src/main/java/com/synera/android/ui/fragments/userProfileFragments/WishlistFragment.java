/*
 * Shows the signed-in user's wishlist as a two-column staggered grid loaded one page at a time. It
 * also provides an empty state, a no-connection view with retry, sharing, a privacy toggle and
 * item deletion with a snackbar undo. getNextPage builds the request and runs a
 * GetProductListingAsync, whose onProductListingLoaded and onProductListingLoadFailed callbacks
 * update the shared paging fields mPageCounter, mNextPage and mTotalPages. Those callbacks also
 * re-arm the loading gate that the scroll listener checks before asking for another page. Screen
 * states are switched by resetting the shared mAnimationSet and queueing fades from AnimationUtil.
 * Delete requests wait in mRequestList and are sent only when the snackbar closes without undo,
 * while local broadcasts for a new wishlist item or a login reload page one.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.synera.android.async.GetProductListingAsync;
import com.synera.android.async.ToggleWishlistPrivacyAsync;
import com.synera.android.async.UserProfile.DeleteWishListItemAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.interfaces.SortAndFilterButtonListener;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.Wishlist.Design;
import com.synera.android.models.Wishlist.Wishlist;
import com.synera.android.models.Wishlist.WishlistResults;
import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.SearchResults;
import com.synera.android.models.searchResults.Sorts;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.FiltersActivity;
import com.synera.android.ui.activities.FiltersColumnActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.adapters.userProfile.WishlistAdapter;
import com.synera.android.ui.fragments.SortDialogFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements every listener and loader interface itself, so the ripples, the paging callbacks, the
 * sort dialog, the adapter clicks and the delete and privacy tasks all call back into this single
 * fragment instance.
 */
public class WishlistFragment extends Fragment implements RippleView.OnRippleCompleteListener, PaginatedDataLoader, View.OnClickListener, GetProductListingAsync.ProductListingLoader, SortAndFilterButtonListener
        , SortDialogFragment.SortOptionClickListener, WishlistAdapter.WishlistProductClickListener
, DeleteWishListItemAsync.DeleteWishListItemLoader, ToggleWishlistPrivacyAsync.ToggleWishlistPrivacyLoader{

    /**
     * Prefix for log lines and for the messages passed to the crash reporters.
     */
    private String TAG = WishlistFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private MaterialProgressBar mProgressWheel;
    Tracker mTracker;
    SortAndFilterButtonListener mSortAndFilterButtonListerner;
    private boolean mWishListLoaded = false;
    private String mKey;
    private String mValue;
    AnimationSet mAnimationSet;
    private LinearLayout mNoInternetLL;
    RelativeLayout mEmptyWishlistRLL;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mProgressWheelLL;
    private NestedScrollView mNestedScrollView;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    /**
     * Tracks whether the sort and filter bar is slid into place by the scroll listener. This is
     * separate from mSortFilterShown, which tracks the bar's alpha fade.
     */
    boolean mSortFilterVisible = true;
    /**
     * Scroll paging gate. It is true when the next approach to the list end may start a request,
     * the scroll listener sets it false as it fires, and both listing callbacks set it true again.
     */
    boolean loading = true;
    /**
     * mPageCounter is the page being requested or last handled, and mNextPage is the next page
     * reported by the server. While mNextPage is 0 the scroll listener never pages, and
     * mTotalPages holds the latest total sent by the server.
     */
    int mPageCounter = 1, mNextPage = 1, mTotalPages;
    /**
     * Set around each listing request; their difference is reported as the load time in the
     * success and failure events.
     */
    private long mStartTime, mEndTime;
    RippleView mEmptyWishlistRippleView;
    /**
     * URL of the latest listing request, kept so the analytics events can report it.
     */
    String url = "";
    /**
     * Status code of the latest response handled by onProductListingLoaded, reported in the newer
     * analytics event.
     */
    private int mResponseCode = 0;
    /**
     * Last visible adapter position for each span. It has two entries because the layout manager
     * is built with two spans.
     */
    int [] pastVisiblesItems;
    int visibleItemCount, totalItemCount;

    /**
     * List that backs the adapter. Page one replaces it, and later pages are appended to it in
     * place before the adapter is told about the inserted range.
     */
    List<Design> mDesignResults;
    /**
     * Latest parsed wishlist page; its public flag picks the share dialog options and is negated
     * for the privacy request.
     */
    Wishlist mWishlist;
    Sorts mSortsResults;
    Filters mFilters;
    /**
     * Hex currency symbol taken from the first design of each loaded page and handed to the
     * adapter and the click analytics.
     */
    String mCurrencySymbol;

    //sort and filter
    Filters data;
    /**
     * Filter query string returned by the filter screen, appended when a sort is applied.
     */
    String mFilterParams = "";

    DialogFragment mSortFragment;
    RelativeLayout mSortFilterLL;
    /**
     * Alpha state of the sort and filter bar, so hideSortFilterView runs its fade only once per
     * showing.
     */
    Boolean mSortFilterShown = true;
    SearchResults mSearchResults;

    private SharedPreferencesManager mSharedPreferencesManager;

    String mSortKey = "";
    /**
     * mSortId is the chosen sort option, and position is the selection passed back into the sort
     * dialog.
     */
    int mSortId = 0, position;
    private RippleView mSortLayout, mFilterLayout;
    private TextView mSortButton, mFilterButton;
    private ImageView mSortImageView, mFilterImageView;
    WishlistAdapter mWishlistAdapter;
    /**
     * Index into mDesignResults of the product last opened, so a rating returned from the detail
     * screen updates the right row.
     */
    int mLastClickedDesignPosition;

    /**
     * Paging starts once the last visible position plus one is within this many items of the
     * adapter count.
     */
    static int sThreshHold = 4;

    DeleteWishListItemAsync mDeleteWishListItemAsync;
    ToggleWishlistPrivacyAsync mToggleWishlistPrivacyAsync;
    /**
     * Server wishlist id of the item pending deletion. It forms the delete URL and is reported in
     * the delete events.
     */
    private int mWishListItemId;
    /**
     * Index in mDesignResults of the item pending deletion; the success callback removes this
     * index.
     */
    int mDeletePosition;
    /**
     * Blocking dialog shown while the privacy toggle request runs; both toggle callbacks dismiss
     * it.
     */
    ProgressDialog mToggleProgressDialog;

    /** Creates a `WishlistFragment` instance  */
    public static WishlistFragment newInstance(Bundle args) {
        // Arguments are attached only when non-null; onCreate reads key, value and title from them
        // when present.
        WishlistFragment fragment = new WishlistFragment();
        if(args!=null)
            fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sort and filter ripple clicks are routed through this field, which points back at this
        // fragment's own handlers.
        mSortAndFilterButtonListerner = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            mKey = bundle.getString("key");
            mValue = bundle.getString("value");
            // The hosting activity's title is taken from the "title" argument.
            getActivity().setTitle(bundle.getString("title"));
        }
        mAnimationSet = new AnimationSet(false);
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // Both receivers are registered here and unregistered in onDestroy, so they stay active
        // across view recreation for the whole fragment lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mWishListBroadCastReciever, new IntentFilter("new_wishlist"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginBroadCastReciever, new IntentFilter("login_success"));

        Synera application = (Synera)getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreateView()");
        return inflater.inflate(R.layout.fragment_wishlist, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            UserProfileFragment.setCurrentScreen("Wishlist Screen");
            if (UserProfileFragment.isUserProfileVisible) {
                UserProfileFragment.tagUserProfileScreen();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setDefaultView and the loading paths below use the
        // view fields it fills.
        initViews(view);
        setDefaultView();

        // Only a signed-in user triggers a request. Page one is requested with mNextPage 0, so the
        // scroll listener stays idle until the first response supplies a next page.
        if (mSharedPreferencesManager.getLoggedIn()) {
            mPageCounter = 1;
            mNextPage = 0;
            getFirstPageData();
        } else {
            // Without a login the empty-wishlist state is shown and no request is made.
            showEmptyWishlist();
        }
    }

    /**
     * Queues the starting state, with the no-connection view faded out and the progress wheel
     * faded in; the reset first drops any fades still queued.
     */
    private void setDefaultView() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills every view field and wires the listeners; later handlers assume these fields are set.
     */
    private void initViews(View view){
        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
        initEmptyRecents(view);
        initSortAndFilter(view);
        initNestedScrollView(view);

    }

    private void initNestedScrollView(View view) {
        mNestedScrollView = (NestedScrollView)view.findViewById(R.id.scrolling_container);
    }
    private void initSortAndFilter(View view) {
        mSortFilterLL = (RelativeLayout)view.findViewById(R.id.sortFilterListingRLL);
        mSortLayout = (RippleView)view.findViewById(R.id.main_sort_layout);
        mFilterLayout = (RippleView)view.findViewById(R.id.main_filter_layout);
        mSortImageView = (ImageView)view.findViewById(R.id.sort_imageview);
        mSortButton = (TextView)view.findViewById(R.id.sortButton);
        mFilterImageView = (ImageView) view.findViewById(R.id.filter_imageview);
        mFilterButton = (TextView)view.findViewById(R.id.filterButton);

        mSortLayout.setOnRippleCompleteListener(this);
        mFilterLayout.setOnRippleCompleteListener(this);
        // The bar starts gone. Because mSortFilterShown starts true, the hide call also runs its
        // fade once and sets the flag false.
        mSortFilterLL.setVisibility(View.GONE);
        hideSortFilterView();
    }

    private void initEmptyRecents(View view) {

        mEmptyWishlistRLL = (RelativeLayout)view.findViewById(R.id.emptyWishlistRLL);
        mEmptyWishlistRippleView = (RippleView) view.findViewById(R.id.emptyWishlistRippleView);
        // A tap on the empty state leaves this screen through onEmptyWishlistClicked.
        mEmptyWishlistRippleView.setOnRippleCompleteListener(this);
        mEmptyWishlistRLL.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewWishlist);
        // A vertical layout with two spans, which is why findLastVisibleItemPositions returns
        // exactly two positions.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        MarginDecoration marginDecoration = new MarginDecoration(getActivity());
        mRecyclerView.addItemDecoration(marginDecoration);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
                totalItemCount = mStaggeredGridLayoutManager.getItemCount();
                pastVisiblesItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);
                // Pages only while the gate is open and a next page is known. Before the first
                // response mNextPage is 0, so nothing is requested.
                if (loading && mNextPage != 0)
                {
                    // Fires when either column's last visible item is near the end. For example,
                    // with 20 items and a threshold of 4, a last visible position of 15 gives 16
                    // >= 16, which triggers paging.
                    if ((pastVisiblesItems[1] + 1) >= (totalItemCount - sThreshHold) || (pastVisiblesItems[0] + 1) >= (totalItemCount - sThreshHold))
                    {
                        // Closing the gate before the request stops later scroll events from
                        // starting duplicate requests until a load callback re-arms it.
                        loading = false;
                        setNextPage();
                        // After the last page, onProductListingPostLoad sets mNextPage to
                        // Integer.MAX_VALUE, so setNextPage pushes mPageCounter past mTotalPages
                        // and this branch only marks the adapter's last page. The gate stays
                        // closed afterwards.
                        if (mPageCounter <= mTotalPages)
                            onRetryButton();
                        else {
                            mWishlistAdapter.lastPage();
                        }
                    }
                }
                // Scrolling with positive dy slides the bar 50dp down out of view. Scrolling back
                // the other way returns it to 0, and the flag keeps each animation from restarting
                // on every event.
                if ( (dy > 0) && mSortFilterVisible ) {
                    Logger.d(TAG, "going up " + dy);
                    ObjectAnimator.ofFloat(mSortFilterLL, "translationY", DensityUtils.getPxFromDp(50)).setDuration(500).start();
                    mSortFilterVisible = false;
                }
                else if ( (dy < 0) && !mSortFilterVisible) {
                    Logger.d(TAG, "going down " + dy);
                    ObjectAnimator.ofFloat(mSortFilterLL, "translationY", -DensityUtils.getPxFromDp(0)).setDuration(500).start();
                    mSortFilterVisible = true;
                }
            }
        });
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        RippleView retryButtonRippleContainer = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButtonRippleContainer.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Dispatches ripple completions by view id; ids not listed are ignored.
        switch (rippleView.getId())
        {
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;
            case R.id.emptyWishlistRippleView:
                onEmptyWishlistClicked();
                break;
            case R.id.main_sort_layout:
                // The sort handler receives the stored sorts; onSortButtonClicked reads its key
                // right away.
                mSortAndFilterButtonListerner.onSortButtonClicked(mSortsResults);
                break;
            case R.id.main_filter_layout:
                mSortAndFilterButtonListerner.onFilterButtonClicked(mFilters);
                break;
        }
    }



    private void onEmptyWishlistClicked() {
        // The empty state's action simply backs out of the screen.
        getActivity().onBackPressed();
    }

    private GetProductListingAsync mProductListingAsync;
    @Override
    public void getNextPage() {
        // Cancels the previous listing task so that only one page request is in flight. This
        // requires mProductListingAsync to be set already, which is why getFirstPageData goes
        // through loadProductListing when it is null.
        mProductListingAsync.cancel(true);
        // A new task object is created for every page request.
        mProductListingAsync = new GetProductListingAsync(this);
        mStartTime = System.currentTimeMillis();
        // A fresh progress drawable replaces the old one, so the wheel restarts for each request.
        MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(getActivity(), mProgressWheel);
        mProgressWheel.setImageDrawable(null);
        mProgressWheel.setImageDrawable(progressDrawable);

        // Only the page number varies; sort and filter settings are not part of this request.
        url = "https://api.shop.example/api/v1/user/wishlists?page=" + mPageCounter;
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> mCommonHeader = new HashMap<String, String>();
        mCommonHeader.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        mCommonHeader.put("Token", getString(R.string.token));
        mCommonHeader.put("app_source", NetworkUtil.getSource());
        mCommonHeader.put("app_version", NetworkUtil.getAppVersion());
        mCommonHeader.put("Sub-App", EventManager.SUB_APP);

        // Session headers come from the stored login response, where each one is the first element
        // of an array under "mHeaders". If parsing fails, the request is still sent without them
        // and the exception is reported.
        if(mSharedPreferencesManager.getLoggedIn()){
            try{
                JSONObject jsonObject = new JSONObject(preferencesManager.getLoginResponse());
                jsonObject = jsonObject.getJSONObject("mHeaders");
                mCommonHeader.put("access-token",jsonObject.getJSONArray("access-token").get(0).toString());
                mCommonHeader.put("client", jsonObject.getJSONArray("client").get(0).toString());
                mCommonHeader.put("token-type",jsonObject.getJSONArray("token-type").get(0).toString());
                mCommonHeader.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG +" \n" + e.toString()));
            }
        }

        Request wishlistRequest = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(mCommonHeader)
                .build();

        // The sort and filter bar fades out during every listing load.
        hideSortFilterView();
        mProductListingAsync.executeTask(wishlistRequest);

        // Only page one switches to the full-screen progress state; later pages rely on the
        // adapter's footer progress started in onRetryButton.
        if(mPageCounter == 1){
        mAnimationSet.reset();
        if (!mProgressWheelLL.isShown()) {
            mConnectionContainer.setVisibility(View.VISIBLE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        }
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }
    }

    @Override
    public void setNextPage() {
        // Advances the requested page to the next page reported by the last response.
        mPageCounter = mNextPage;
    }

    @Override
    public void getFirstPageData() {
        // Skips everything when the fragment is not added. The broadcast receivers and retry can
        // call this outside the visible lifetime.
        if (isAdded()) {
            try {
                //Loading the first page
                mAnimationSet.reset();
                if (mEmptyWishlistRLL != null && mEmptyWishlistRLL.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mEmptyWishlistRLL));
                }
                // Queues the loading state: the empty view fades out if shown, the nested scroll
                // view and progress wheel fade in, and the list is hidden.
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
                mConnectionContainer.setVisibility(View.VISIBLE);
                mNoInternetLL.setVisibility(View.GONE);
                MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(getActivity(), mProgressWheel);
                mProgressWheel.setImageDrawable(null);
                mProgressWheel.setImageDrawable(progressDrawable);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                mRecyclerView.setVisibility(View.GONE);
                // The first call creates the task. Later reloads go through getNextPage, which
                // cancels the running task, and callers set mPageCounter to 1 beforehand.
                if (mProductListingAsync == null)
                    loadProductListing();
                else {
                    getNextPage();
                }
            } catch (Exception e) {
                // Any exception during setup is reported to both crash reporters and the screen is
                // left as it is.
                CrashReportManager.logException(1, TAG, "URL Dead", e);
                Crashlytics.logException(new Throwable(TAG+ " URL Dead\n" + e.toString()));
            }
        }
    }

    @Override
    public void loadProductListing() {
        // Creates the task that getNextPage cancels and then replaces.
        mProductListingAsync = new GetProductListingAsync(this);
        getNextPage();
    }

    @Override
    public void onProductListingLoaded(Response response) {
        // The answer re-arms the scroll gate, so the next approach to the end can request a page.
        loading = true;
        Gson gson = new Gson();
        String responseBody = response.getBody();
        // The status code is kept for the newer analytics event.
        mResponseCode = response.getResponseCode();

        Type collectionSearchResults = new TypeToken<SearchResults>() {}.getType();

        try {
            // Only a 200 is parsed; any other status goes to the failure handler with the same
            // response.
            if (response.getResponseCode() == 200) {

                WishlistResults wishlistResults = gson.fromJson(responseBody, WishlistResults.class);
                mWishlist = wishlistResults.getWishlist();

                mEndTime = System.currentTimeMillis();
                // A missing total keeps the value from the previous page.
                if(mWishlist.getTotalPages() != null){
                    mTotalPages = mWishlist.getTotalPages();
                }
                // Reading the first design means a page with no designs throws. The catch below
                // then sends that 200 response to onProductListingLoadFailed, where page one ends
                // in couldNotLoadProductListing.
                mCurrencySymbol = mWishlist.getDesigns().get(0).getHexSymbol();

                // Page one builds a new adapter around a fresh list and scrolls to the top, so a
                // reload after sort, filter or login starts clean.
                if (mPageCounter == 1) {
                    mDesignResults = mWishlist.getDesigns();
                    //Set Adapter
                    mWishlistAdapter = new WishlistAdapter(getActivity(), mDesignResults, mCurrencySymbol, this,
                            mWishlist.getDesigns().get(0).getStrCurrencySymbol(), mWishlist.getDesigns().get(0).getSymbol());
                    mRecyclerView.swapAdapter(mWishlistAdapter, false);
                    mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, 0);
                }

                else {
                    // Adapter position 0 is the share header, so the new rows start one past the
                    // old list size.
                    int insertStart = mDesignResults.size() + 1;
                    mDesignResults.addAll(mWishlist.getDesigns());

                    // For example, with 10 rows already loaded and 6 new ones, the insert starts
                    // at adapter position 11 and covers 6 items.
                    mWishlistAdapter.notifyItemRangeInserted(
                            insertStart,                // start
                            mWishlist.getDesigns().size());
                }

                // A missing next page leaves the old value, so the scroll listener would request
                // that page again.
                if(mWishlist.getNextPage() != null){
                    mNextPage = mWishlist.getNextPage();
                }

                // Marks the adapter's last page as soon as the final page arrives;
                // onProductListingPostLoad repeats the check and also blocks further paging.
                if(mPageCounter == mTotalPages)
                    mWishlistAdapter.lastPage();

                // Analytics are sent before the view state changes.
                tagEventWishlistLoadSuccess(response);

                onProductListingPostLoad();
            } else {
                onProductListingLoadFailed(response);
            }
        } catch (Exception e) {
            Logger.d(TAG, ""+ e.getMessage());
            onProductListingLoadFailed(response);
            Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
        }
    }

    /**
     * Sends the load success to both event systems with page number and elapsed time. The newer
     * event also needs a "Source" argument in the fragment's arguments.
     */
    private void tagEventWishlistLoadSuccess(Response response) {
        EventManager.log("Wishlist load 200 " + mPageCounter);
        HashMap<String, String> wishlistLoadSuccess = new HashMap<String, String>();
        // The elapsed time is the difference of the two timestamps as a double, so it is reported
        // with a decimal part, for example "350.0".
        double timeTaken = mEndTime - mStartTime;
        wishlistLoadSuccess.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        wishlistLoadSuccess.put("Response Body", response.getBody());
        wishlistLoadSuccess.put("Page Number", String.valueOf(mPageCounter));
        wishlistLoadSuccess.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        EventManager.tagEvent("Wishlist Products Load Success", wishlistLoadSuccess);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Event State", "Success");
        map.put("type", "Wishlist Listing");
        map.put("Source", getArguments().getString("Source"));
        map.put("Email Id", NewEventManager.getEmailId());
        map.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        map.put("Page Number",String.valueOf(mPageCounter));
        map.put("Request URL", url);
        map.put("Response Code",String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load", map);
    }

    @Override
    public void onProductListingLoadFailed(Response response) {
        // Failures also re-arm the scroll gate, so reaching the list end again retries the page.
        loading = true;
        mEndTime = System.currentTimeMillis();
        // Page one switches the whole screen state; later pages only touch the adapter footer, so
        // items already loaded stay visible.
        if (mPageCounter == 1) {
            // Status 0 is handled as no connection and shows the retry view.
            if (response.getResponseCode() == 0) {
                onNoInternet();
            } else if (response.getResponseCode() == 204 || response.getResponseCode() == 401) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
                }
                showEmptyWishlist();

            } else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else {
                couldNotLoadProductListing();
            }
        } else {
            if (response.getResponseCode() == 0) {
                onNoInternetBottom();
            } else if (response.getResponseCode() == 204) {
                mWishlistAdapter.lastPage();
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternetBottom();
            } else {
                couldNotLoadProductListingBottom();
            }
        }

        // A 204 is an expected outcome, so only other statuses are tagged as failures.
        if (response.getResponseCode() != 204) {
            tagWishlistLoadFailed(response);
        }
    }


    /**
     * Mirrors the success events with a Failure state, adding the response code and body.
     */
    private void tagWishlistLoadFailed(Response response) {
        EventManager.log("Wishlist load failed " + response.getResponseCode() + " " + mPageCounter);
        HashMap<String, String> mapFailiure = new HashMap<String, String>();
        double timeTaken = mEndTime - mStartTime;
        mapFailiure.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        mapFailiure.put("Response Code", "" + response.getResponseCode());
        mapFailiure.put("Response", response.getBody());
        mapFailiure.put("Request URL", url);
        mapFailiure.put("Page Number", String.valueOf(mPageCounter));
        mapFailiure.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        EventManager.tagEvent("Wishlist Load Failed", mapFailiure);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Event State", "Failure");
        map.put("Source", getArguments().getString("Source"));
        map.put("type", "Wishlist Listing");
        map.put("Email Id", NewEventManager.getEmailId());
        map.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        map.put("Page Number", String.valueOf(mPageCounter));
        map.put("Request URL", url);
        map.put("Response Code",String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load", map);
    }

    /**
     * Hides the retry view, fades out the status container and the list, and fades in the empty
     * state.
     */
    private void showEmptyWishlist() {
        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));

        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mEmptyWishlistRLL));
    }

    /**
     * For a later page, only the footer progress is removed; the loaded items remain.
     */
    public void onNoInternetBottom() {
        mWishlistAdapter.hideProgress();
    }

    public void couldNotLoadProductListingBottom() {
        mWishlistAdapter.hideProgress();
        Toast.makeText(getActivity(), "Problem loading products", Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the progress wheel with the no-connection view, whose retry ripple calls
     * onRetryButtonClicked.
     */
    @Override
    public void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mRecyclerView.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        }
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    /**
     * Shows a toast and ends with the retry view visible, so the user can reload from page one.
     */
    @Override
    public void couldNotLoadProductListing() {
        Toast.makeText(getActivity(), "Could not load products", Toast.LENGTH_LONG).show();
        mAnimationSet.reset();

        if (mPageCounter == 1) {
            if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }

        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        mConnectionContainer.setVisibility(View.VISIBLE);

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    /**
     * Clears the loading state after a successful page. On page one it hides the progress wheel
     * and the nested scroll view and fades the list in.
     */
    @Override
    public void onProductListingPostLoad() {
        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.reset();

        if (mConnectionContainer.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        }

        if (mPageCounter == 1) {
            if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }

            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }

        // For example, with 3 total pages, loading page 3 sets mNextPage to Integer.MAX_VALUE. The
        // next scroll past the threshold then makes mPageCounter exceed 3 and only calls lastPage.
        if(mPageCounter == mTotalPages){
            mWishlistAdapter.lastPage();
            mNextPage = Integer.MAX_VALUE;
        }

        // A successful load hides the empty state, such as one left over from a delete.
        if (mEmptyWishlistRLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mEmptyWishlistRLL));
        }

    }

    /**
     * Used by the scroll listener for later pages. It starts the footer progress, then requests
     * mPageCounter, and any exception, such as one with no adapter yet, is reported instead of
     * thrown.
     */
    @Override
    public void onRetryButton() {
        try {
            mWishlistAdapter.showProgress();
            getNextPage();
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "ShowProgress on page number: " + mPageCounter + " and url: " + url, e);
            Crashlytics.logException(new Throwable(TAG+" Page number "+ mPageCounter + " url: "+url+"\n" + e.toString()));
        }
    }

    @Override
    public void onShareButton() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The option array depends on the current public flag. Item 0 shares the wishlist and item
        // 1 toggles its privacy.
        builder.setItems(!mWishlist.getPublic() ? R.array.wishlist_options_public : R.array.wishlist_options_private, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which)
                {
                    case 0:
                        Utils.shareWishlist(getActivity());
                        tagEventForWishlistShareClick();
                        break;
                    case 1:
                        toggleWishlistPrivacy();
                        tagEventForWishlistPrivacyToggleClick();
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void tagEventForWishlistPrivacyToggleClick() {
        EventManager.log("Wishlist privacy toggle clicked");
        HashMap<String, String> dataWPrivacyToggleClick = new HashMap<>();
        dataWPrivacyToggleClick.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Wishlist Privacy Toggle Click", dataWPrivacyToggleClick);
    }

    private void tagEventForWishlistShareClick() {
        EventManager.log("Wishlist share clicked ");
        HashMap<String, String> dataWShareClick = new HashMap<>();
        dataWShareClick.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Wishlist Share Click", dataWShareClick);
    }

    /**
     * Builds the click event from the design at the given list index, with prices prefixed by the
     * resolved currency symbol.
     */
    private void tagEventForProductClick(int position) {
        Design product = mDesignResults.get(position);
        String currencySymbol = Utils.getCurrencySymbol(mCurrencySymbol, product.getStrCurrencySymbol(), product.getSymbol());

        EventManager.log("Wishlist product clicked " + product.getId());
        HashMap<String, String> dataWProductClick = new HashMap<>();
        dataWProductClick.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        dataWProductClick.put("Product Id", product.getId().toString());
        dataWProductClick.put("Product Title", product.getTitle().toString());
        dataWProductClick.put("Product Price", currencySymbol.concat(product.getPrice().toString()));
        dataWProductClick.put("Product Discount Price", currencySymbol.concat(product.getDiscountPrice().toString()));
        dataWProductClick.put("Product Designer", product.getDesigner().toString());
        dataWProductClick.put("Product Category", product.getCategoryName());
        dataWProductClick.put("Product Price INR", String.valueOf(product.getInrPrice()));
        dataWProductClick.put("Product Discount Value", String.valueOf(product.getInrDiscountPrice()));
        dataWProductClick.put("Product Discount Percent", String.valueOf(product.getDiscountPercent()));
        dataWProductClick.put("Position", String.valueOf(position));
        // The campaign time is computed only when the design has an offer end time and the remote
        // flag is on; otherwise it is "NA".
        String timeRemaining = product.getPromotionOfferEndTime() != null && FirebaseRemoteConfigSingleton.getInstance().getBoolean(EventManager.CAMPAIGN_TIMER)
                    ? Utils.getTimeRemaining(product.getPromotionOfferEndTime() - System.currentTimeMillis()) : "NA";
        dataWProductClick.put("Campaign Timer Feature Flag Status", String.valueOf(FirebaseRemoteConfigSingleton.getInstance().getBoolean(EventManager.CAMPAIGN_TIMER)));
        dataWProductClick.put("Campaign Timer Remaining Time", timeRemaining);
        EventManager.tagEvent("Wishlist Product Clicked", dataWProductClick);

        // The same map is sent again as a general product click, with a "Source" entry added.
        dataWProductClick.put("Source", "Wishlist Product Listing");
        EventManager.tagEvent("All Product Clicked",dataWProductClick);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.retryButton)
            onRetryButtonClicked();
    }

    @Override
    public void onWishlistProductClicked(int position) {
        // Indexes outside the loaded list are ignored.
        if (position < mDesignResults.size()) {

            tagEventForProductClick(position);

            // Remembered so a rating sent back by the detail screen under code 8881 updates this
            // row.
            mLastClickedDesignPosition = position;

            Intent newRecentIntent = new Intent("new_recent");
            // Tells other screens, through a local broadcast, that a product was opened.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(newRecentIntent);

            sendGADataForProductClick(position);

            Bundle bundle = new Bundle();
            bundle.putString("productId", mDesignResults.get(position).getId().toString());
            bundle.putString("productTitle", mDesignResults.get(position).getTitle());
            bundle.putString("listingType", "Wishlist Listing");
            Intent productDetailIntent = new Intent(getActivity(), ProductDetailActivity.class);
            productDetailIntent.putExtras(bundle);

            // Started from the parent fragment; 8881 is the request code onActivityResult checks
            // for rating updates.
            getParentFragment().startActivityForResult(productDetailIntent, 8881);
        }
    }

    private void sendGADataForProductClick(int position) {
        Product productGA = new Product()
                .setId(String.valueOf(mDesignResults.get(position).getId()))
                .setName(mDesignResults.get(position).getTitle())
                .setCustomDimension(3, "Wishlist Listing");

        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);

        HitBuilders.EventBuilder builderGA = new HitBuilders.EventBuilder()
                .addProduct(productGA)
                .setProductAction(productAction);
    }

    /**
     * A signed-in user reloads from page one. Otherwise, only inside a BaseMenuActivity, the empty
     * state and a sign-in toast are shown.
     */
    private void onRetryButtonClicked() {
        if (mSharedPreferencesManager.getLoggedIn()) {
            getFirstPageData();
        } else {
            if (getActivity() instanceof BaseMenuActivity) {
                showEmptyWishlist();
                Toast.makeText(getActivity(), "Login to view your Wishlist!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /** Cancels all Async Processes,
     *  releases the adapter and
     *  removes the Broadcast Receivers
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mProductListingAsync!=null)
            mProductListingAsync.cancel(true);
        if(mDeleteWishListItemAsync!=null)
            mDeleteWishListItemAsync.cancel(true);
        if(mWishlistAdapter!=null)
        {
            // The adapter is released and the field cleared; onDeleteWishListItemSuccess checks
            // for null before notifying it.
            mWishlistAdapter.onFragmentdestroy();
            mWishlistAdapter =null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWishListBroadCastReciever);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginBroadCastReciever);

    }

    //Sort and Filter
    private void showSortFilterView(){
        ObjectAnimator showSortFilterViewAnimation = ObjectAnimator.ofFloat(mSortFilterLL, "alpha", 0, 0.25f, 0.5f, 0.75f, 1).setDuration(500);
        showSortFilterViewAnimation.start();
        mSortFilterShown = true;
    }

    /**
     * Fades the bar out only if it is marked shown, so repeated calls during loads do nothing.
     */
    private void hideSortFilterView(){
        if(mSortFilterShown)
        {
            ObjectAnimator hideSortFilterViewAnimation = ObjectAnimator.ofFloat(mSortFilterLL, "alpha", 1, 0.75f, 0.5f, 0.25f, 0).setDuration(200);
            hideSortFilterViewAnimation.start();
            mSortFilterShown = false;
        }
    }

    @Override
    public void onSortButtonClicked(Sorts results) {
        mSortKey = results.getKey();
        Gson gson = new Gson();
        String sortsJson = gson.toJson(results);
        mSortFragment = SortDialogFragment.newInstance(sortsJson, this, position);
        if (!mSortFragment.isAdded()) {
            mSortFragment.show(getActivity().getFragmentManager(), SortDialogFragment.class.getSimpleName());
        }

    }

    @Override
    public void onFilterButtonClicked(Filters results) {
        try {
            Intent intent = new Intent(getActivity(), FiltersActivity.class);
            Gson gson = new Gson();
            mFilters = results;
            String filtersJson = gson.toJson(mFilters);
            Bundle bundle = new Bundle();

            bundle.putString("filters", filtersJson);
            bundle.putString("KEY_HEX_VALUE", mSearchResults.getSearch().getHexSymbol());
            bundle.putString("STR_CURRENCY_SYMBOL", mSearchResults.getSearch().getStrCurrencySymbol());
            bundle.putString("CURRENCY_SYMBOL", mSearchResults.getSearch().getSymbol());

            intent.putExtras(bundle);

            // The status container is hidden before the filter screen opens.
            mConnectionContainer.setVisibility(View.GONE);
            // Request code FILTER_WISHLIST_REQ_CODE is matched in onActivityResult. As with 8881, the
            // result reaches this fragment only if the parent passes it on.
            getParentFragment().startActivityForResult(intent, FiltersColumnActivity.FILTER_WISHLIST_REQ_CODE);
            getActivity().overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.fade_out);
        } catch (Exception e){
            Toast.makeText(getActivity(),"Some problem in Filter",Toast.LENGTH_SHORT).show();
            Crashlytics.logException(new Throwable(TAG+" Problem in filter\n"+e.toString()));
        }

    }

    //Sort Results
    public void sort_results(int id, String searchKey) {

        mSortId = id;
        mSortKey = searchKey;
        String url = "https://api.shop.example/api/v1/search";

        if (mFilterParams != "") {
            url = url + "?" + searchKey + "=" + id + mFilterParams;
        }
        else {
            url = url +  "?" + searchKey + "=" + id;
        }
        if(mProductListingAsync!=null)
            mProductListingAsync.cancel(true);
        mPageCounter =1;
        mNextPage=0;
        getNextPage();
    }

    //Filter Results
    public void filter_results(String params) {

        mFilterParams = params;
        String url = "https://api.shop.example/api/v1/search";

        if (mSortId != 0 && mSortKey != "") {
            url = url + "?term=" + params + "&" + mSortKey + "=" + mSortId;
        }
        else {
            url = url +  "?term=" + params;
        }
        if(mProductListingAsync!=null)
            mProductListingAsync.cancel(true);
        mPageCounter =1;
        mNextPage=0;
        getNextPage();
    }

    @Override
    public void onSortOptionClicked(int position) {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        this.position = position;
        mSortFragment.dismiss();
        sort_results(position, mSortKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == FiltersColumnActivity.FILTER_WISHLIST_REQ_CODE) {
            // A filter result is applied only when the result is OK and both the query string and
            // the filters JSON are present and non-null.
            if (resultCode == Activity.RESULT_OK && result.hasExtra("filterQueryParams") && result.getStringExtra("filterQueryParams") != null && result.hasExtra("filters") && result.getStringExtra("filters") != null) {
                mRecyclerView.setVisibility(View.GONE);
                final String filterQueryParams = result.getStringExtra("filterQueryParams");
                final String filters = result.getStringExtra("filters");
                final Boolean shouldApply = result.getBooleanExtra("apply", false);

                // The filter selections are merged into mFilters before the reload runs.
                updateFilters(filters);
                filter_results(filterQueryParams);
            }

        } else if (requestCode == 8881) {
            if (resultCode == Activity.RESULT_OK && result.getExtras() != null) {
                Bundle bundle = result.getExtras();
                //update Rating
                if (bundle.containsKey("product_rating")) {
                    // The stored index is checked against the current list, which may have changed
                    // since the product was opened.
                    if (mDesignResults != null && mLastClickedDesignPosition < mDesignResults.size()) {
                        mDesignResults.get(mLastClickedDesignPosition).setRating(result.getExtras().getFloat("product_rating"));
                        // A missing review count starts at 0 before the increment, so a first
                        // rating gives a total of 1.
                        if (mDesignResults.get(mLastClickedDesignPosition).getTotalReview() == null)
                            mDesignResults.get(mLastClickedDesignPosition).setTotalReview(0);
                        mDesignResults.get(mLastClickedDesignPosition).setTotalReview(mDesignResults.get(mLastClickedDesignPosition).getTotalReview() + 1);
                        mWishlistAdapter.notifyItemChanged(mLastClickedDesignPosition);
                    }
                }
            }
        }
    }

    /**
     * Parses the returned filters JSON and copies its id and range filters into the existing
     * mFilters, which onFilterButtonClicked set earlier.
     */
    private void updateFilters(String filters) {
        Gson gson = new Gson();
        Type filtersType = new TypeToken<Filters>() {}.getType();
        Filters selectionsFilters = gson.fromJson(filters, filtersType);
        if (filters != null) {
            mFilters.setIdFilters(selectionsFilters.getIdFilters());
            mFilters.setRangeFilters(selectionsFilters.getRangeFilters());
        }
    }

    @Override
    public void onWishlistProductDeleteClicked(int position) {
        if(isAdded()) {
            if (position < mDesignResults.size()) {
                mDeletePosition = position;
                // The undo flag is reset for each delete, so an earlier undo does not cancel this
                // one.
                mUndoClicked = false;
                mWishListItemId = mDesignResults.get(position).getWishlistId();
                // queue the delete request
                createAsyncObject();

                hideWishlist();

                Snackbar mSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Item will be deleted from wish list", Snackbar.LENGTH_LONG);
                mSnackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is sent only from deleteWishListItem, so dropping the queued
                        // request and the flag stop the send. Cancelling the task covers one that
                        // has already started.
                        mUndoClicked = true;
                        mRequestList.clear();
                        if (mDeleteWishListItemAsync != null)
                            mDeleteWishListItemAsync.cancel(true);
                    }
                });
                mSnackbar.getView().setBackgroundColor(getActivity().getResources().getColor(R.color.light_white));
                mSnackbar.getView().setPadding(0,10,0,10);
                mSnackbar.show();

                // Snackbar calls onDismissed for every dismissal, including the undo action, a
                // timeout or a swipe. The flag decides the outcome in every case.
                mSnackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (mUndoClicked) {
                            showWishList();
                        } else {
                            deleteWishListItem();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fades the progress wheel out if it is visible, together with the nested scroll view, and
     * fades the list back in.
     */
    private void showWishList() {
        mAnimationSet.reset();
        if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mConnectionContainer.setVisibility(View.GONE);
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
    }

    /**
     * Shows the progress state while a delete is pending, creating a fresh progress drawable only
     * if the wheel is not already shown.
     */
    private void hideWishlist() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        if (!mProgressWheelLL.isShown()) {
            mConnectionContainer.setVisibility(View.VISIBLE);
            mNoInternetLL.setVisibility(View.GONE);
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(getActivity(), mProgressWheel);
            mProgressWheel.setImageDrawable(null);
            mProgressWheel.setImageDrawable(progressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        }
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        }    }
    /**
     * On a "new_wishlist" broadcast, a signed-in user reloads from page one.
     */
    private BroadcastReceiver mWishListBroadCastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fetch the new wishlist
            mPageCounter =1;
            if(mSharedPreferencesManager.getLoggedIn())
                getFirstPageData();
        }
    };

    /**
     * On a "login_success" broadcast, the list reloads from page one if the user is now signed in;
     * the login status extra does not affect this.
     */
    private BroadcastReceiver mLoginBroadCastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String loginStatus = intent.getStringExtra("login_status");

            mPageCounter =1;
            if(mSharedPreferencesManager.getLoggedIn())
                getFirstPageData();
        }
    };


    // Delete Wish List Item
    List<Request> mRequestList = new ArrayList<Request>();
    String strDeleteItemUrl;
    /**
     * Set by the undo action and read when the snackbar is dismissed.
     */
    Boolean mUndoClicked = false;
    /**
     * Builds the DELETE request for mWishListItemId and only queues it. All headers are added
     * inside one try, so a login parse failure leaves only the headers added before the failure
     * point.
     */
    private void createAsyncObject() {
        strDeleteItemUrl = "https://api.shop.example/api/v1/user/wishlists/" + mWishListItemId ;
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headerMap = new HashMap<String, String>();
        try {
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headerMap.put("Token", getString(R.string.token));

                JSONObject jsonObject = new JSONObject(preferencesManager.getLoginResponse());
            jsonObject = jsonObject.getJSONObject("mHeaders");
            headerMap.put("access-token",jsonObject.getJSONArray("access-token").get(0).toString());
            headerMap.put("client", jsonObject.getJSONArray("client").get(0).toString());
            headerMap.put("token-type",jsonObject.getJSONArray("token-type").get(0).toString());
            headerMap.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            headerMap.put("Sub-App", EventManager.SUB_APP);
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG +" \n" + e.toString()));
        }

        Request deleteItemRequest = new Request.RequestBuilder(strDeleteItemUrl, Request.RequestTypeEnum.DELETE)
                .setHeaders(headerMap)
                .build();

        // The request is not sent here; deleteWishListItem sends it after the snackbar closes.
        mRequestList.add(deleteItemRequest);

    }

    @Override
    public void deleteWishListItem()
    {
        // Starts one task per queued request and clears the queue after the last one starts.
        // mDeleteWishListItemAsync ends up pointing at the last task, which undo and onDestroy
        // cancel.
        if(mRequestList.size() > 0) {
            for(int i = 0; i < mRequestList.size(); i++) {
                mDeleteWishListItemAsync = new DeleteWishListItemAsync(this, getActivity());
                mDeleteWishListItemAsync.execute(mRequestList.get(i));
                // delete all items
                if (i == mRequestList.size() - 1) {
                    mRequestList.clear();
                }
            }
        }
    }

    @Override
    public void onDeleteWishListItemSuccess(Response response) {
        Logger.d("debuglogging",TAG +" : onDeleteWishListItemSuccess() : response body : "+response.getBody());
        // Only a 200 removes the row; any other status goes to the failure handler.
        if(response.getResponseCode() == 200){
            tagWishListItemDeleteSuccess();
            // The pending index is checked against the list, which may have shrunk since the
            // delete started.
            if (mDeletePosition < mDesignResults.size()) {
                // The delete is tagged before the row is removed, because it reads the design at
                // mDeletePosition.
                tagWishListItemDelete();
                Bundle bundle = new Bundle();
                bundle.putString("id",String.valueOf(mDesignResults.get(mDeletePosition).getId()));

                // Other screens receive the removed product id through a local broadcast.
                Intent wishlistRemoved = new Intent("wishlist_removed");
                wishlistRemoved.putExtras(bundle);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(wishlistRemoved);

                mDesignResults.remove(mDeletePosition);
                if (mWishlistAdapter!=null)
                    mWishlistAdapter.notifyDataSetChanged();
                showWishList();
            }
        // Once the last item is removed, the empty state replaces the list.
        if(mDesignResults.size() == 0){
            showEmptyWishlist();
        }
        }
        else{
            tagWishListItemDeletFailure(response);
            onDeleteWishListItemFailure(response);
        }

    }

    /**
     * Reports the failure only while attached. Status 0 shows a no-connection message, 204 shows
     * none, and every other status shows a server error.
     */
    @Override
    public void onDeleteWishListItemFailure(Response response) {
        if(isAdded()) {
            if (response.getResponseCode() == 0)
                Utils.showSnackBar(getActivity().getResources().getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_LONG);
            else if (response.getResponseCode() != 204)
                Utils.showSnackBar(getActivity().getResources().getString(R.string.internal_server_error), getActivity(), Snackbar.LENGTH_LONG);
            // The list comes back only if it still has items.
            if(mDesignResults.size() > 0)
                showWishList();
        }
    }

    @Override
    public void setFirstPageData(String mUrl) {

    }

    /**
     * Reads the pending design at mDeletePosition, so it must run before that row is removed.
     */
    private void tagWishListItemDelete()
    {
        Design product = mDesignResults.get(mDeletePosition);
        String currencySymbol = Utils.getCurrencySymbol(mCurrencySymbol, product.getStrCurrencySymbol(), product.getSymbol());
        HashMap<String, String> deleteWishListItem = new HashMap<>();
        deleteWishListItem.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        deleteWishListItem.put("Product Id", product.getId().toString());
        deleteWishListItem.put("Product Title", product.getTitle().toString());
        deleteWishListItem.put("Product Price", currencySymbol.concat(product.getPrice().toString()));
        deleteWishListItem.put("Product Discount Price", currencySymbol.concat(product.getDiscountPrice().toString()));
        deleteWishListItem.put("Product Designer", product.getDesigner().toString());
        deleteWishListItem.put("Product Category", product.getCategoryName());

        EventManager.tagEvent("Delete Wishlist Item", deleteWishListItem);
    }

    private void tagWishListItemDeleteSuccess() {
        EventManager.log("Wishlist delete item 200 WishlistId= " + mWishListItemId);
        HashMap<String, String> wishListItemDeleteSuccess = new HashMap<String, String>();
        wishListItemDeleteSuccess.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        wishListItemDeleteSuccess.put("Wishlist ID", String.valueOf(mWishListItemId));
        EventManager.tagEvent("Delete Wishlist Item Success", wishListItemDeleteSuccess);
    }

    /**
     * Reading the response fields is guarded so that a failure there still lets the event be sent.
     */
    private void tagWishListItemDeletFailure(Response response) {
        EventManager.log("Wishlist item delete failure " + response.getResponseCode() + "Wishlistid = " + mWishListItemId);
        HashMap<String, String> wishListItemDeleteFailure = new HashMap<String, String>();
        wishListItemDeleteFailure.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        wishListItemDeleteFailure.put("Wishlist ID", String.valueOf(mWishListItemId));
        try {
            wishListItemDeleteFailure.put("Response", response.getBody());
            wishListItemDeleteFailure.put("Response Code", String.valueOf(response.getResponseCode()));
        }
        catch (Exception e)
        {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Delete Wishlist Item Failure", wishListItemDeleteFailure);
    }

    @Override
    public void toggleWishlistPrivacy()
    {
        mToggleWishlistPrivacyAsync = new ToggleWishlistPrivacyAsync(this);
        mToggleProgressDialog = ProgressDialog.show(getActivity(), "Saving", "Saving your Preferences");
        mToggleProgressDialog.setCancelable(true);
        mToggleProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mToggleWishlistPrivacyAsync.cancel(true);
            }
        });

        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headers.put("Token", getString(R.string.token));

        try {
            JSONObject jsonObject = new JSONObject(preferencesManager.getLoginResponse());
            jsonObject = jsonObject.getJSONObject("mHeaders");
            headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        JSONObject jsonBody = new JSONObject();
        try {
            // The flag is sent as text; for example, a currently public wishlist sends "false".
            jsonBody.put("wishlist_public", String.valueOf(!mWishlist.getPublic()));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Problem creating Body", e);
            Crashlytics.logException(new Throwable(TAG + " Problem creating body\n" + e.toString()));
        }
        Request updatePrivacySetting = new Request.RequestBuilder("https://api.shop.example/api/v1/user/update_privacy_setting", Request.RequestTypeEnum.PUT)
                .setBodyJson(jsonBody)
                .setHeaders(headers)
                .build();

        mToggleWishlistPrivacyAsync.executeTask(updatePrivacySetting);
    }

    @Override
    public void toggleWishlistPrivacySuccess(Response response) {
        mToggleProgressDialog.dismiss();
        if (response.getResponseCode() == 200) {
            Utils.showSnackBar("Preference Saved",getActivity() , Snackbar.LENGTH_LONG);
            //toggle
            mWishlist.setPublic(!mWishlist.getPublic());
            tagToggleWishlistPrivacySuccess();
        }
        else {
            toggleWishlistPrivacyFailure(response);
        }
    }

    private void tagToggleWishlistPrivacySuccess() {
        HashMap<String, String> mapToggleWPrivacySuccess = new HashMap<>();
        mapToggleWPrivacySuccess.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Wishlist Privacy Toggle Success", mapToggleWPrivacySuccess);
    }

    @Override
    public void toggleWishlistPrivacyFailure(Response response) {
        mToggleProgressDialog.dismiss();
        if(response.getResponseCode() == 0)
            Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_LONG);
        else
            Utils.showSnackBar(getString(R.string.internal_server_error), getActivity(), Snackbar.LENGTH_LONG);
        tagToggleWishlistPrivacyFailure(response);
    }

    private void tagToggleWishlistPrivacyFailure(Response response) {
        HashMap<String, String> mapToggleWprivacyFailure = new HashMap<>();
        mapToggleWprivacyFailure.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        mapToggleWprivacyFailure.put("Response Code", "" + response.getResponseCode());
        mapToggleWprivacyFailure.put("Response", response.getBody());
        EventManager.tagEvent("Wishlist Privacy Toggle Failure", mapToggleWprivacyFailure);
    }
}
