/*
 * Shows one user's wishlist as a two-column staggered grid that loads from the server page by
 * page, and lets the viewer add or remove each design from their own wishlist. getFirstPageData
 * starts a load through getNextPage, which sends an authenticated GET for mPageCounter. The
 * GetUsersWishListAsyc callbacks then either build the adapter (page one), append to the shared
 * mDesignResults list, or map the response code to an empty, private, offline or error view. A
 * scroll listener moves mPageCounter to the server's next-page number and requests more while the
 * loading gate is armed. Delete taps send a ModifyWishlistAsync request, and its reply is matched
 * to the row only through mLastClickedDesignPosition; a login broadcast restarts from page one.
 * Successful loads, failures other than 204, product clicks and wishlist changes are tagged as
 * analytics events.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetUsersWishListAsyc;
import com.synera.android.async.UserProfile.ModifyWishlistAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.Wishlist.Design;
import com.synera.android.models.Wishlist.WishlistResults;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.SharedWishlistActivity;
import com.synera.android.ui.activities.UsersProfileActivity;
import com.synera.android.ui.activities.WishlistActivity;
import com.synera.android.ui.adapters.userProfile.UsersWishListAdapter;
import com.synera.android.ui.adapters.userProfile.WishlistAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersWishListFragment extends Fragment implements PaginatedDataLoader, RippleView.OnRippleCompleteListener, GetUsersWishListAsyc.UsersWishListLoader, WishlistAdapter.WishlistProductClickListener, ModifyWishlistAsync.ModifyWishlistLoader {
    private static final String TAG = UsersWishListFragment.class.getSimpleName();
    private int sThreshHold;
    private AnimationSet mAnimationSet;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private RecyclerView mRecyclerView;
    private RelativeLayout mConnectionContainer;
    private NestedScrollView mNestedScrollView;
    /**
     * Next page number reported by the server. It is 0 until a reply supplies one, and the scroll
     * gate ignores 0. onWishListLoaded sets it to Integer.MAX_VALUE after the last page, which
     * pushes mPageCounter past mTotalPages on the next scroll trigger.
     */
    private int mNextPage;
    /**
     * Host activity held weakly; it serves as the Context for requests, toasts and broadcasts, and
     * it shows the login screen. It stays null if the host is none of the three activity types
     * checked in onAttach.
     */
    private WeakReference<BaseMenuActivity> mWeakReference;
    private Tracker mTracker;
    /**
     * Id of the user whose wishlist is listed, read from the "userId" argument; Bundle.getInt
     * yields 0 when the key is absent.
     */
    private int mUserAccountableId;
    /**
     * Only one list request is kept; getNextPage cancels this task before replacing it.
     */
    private GetUsersWishListAsyc mUserWishListAsync;
    private ModifyWishlistAsync mModifyWishlistAsync;
    private String mUserName;
    private WishlistResults mWishlistResults;
    /**
     * Designs loaded so far across all pages. Page one replaces the list, and later pages are
     * appended in place with a matching notifyItemRangeInserted call, so adapter positions index
     * straight into it.
     */
    private List<Design> mDesignResults;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private MaterialProgressBar mProgressWheel;
    private UsersWishListAdapter mAdapter;
    /**
     * Row targeted by the last click or wishlist toggle. The modify callbacks and the add/remove
     * event taggers read it, and it is reset to 0 once a modify reply is handled.
     */
    private int mLastClickedDesignPosition;
    private RelativeLayout mSortFilterLL;
    private ImageView mSortImageView;
    private TextView mSortButton;
    private ImageView mFilterImageView;
    private TextView mFilterButton;
    private RippleView mSortLayout;
    private RippleView mFilterLayout;
    /**
     * Page count from the latest successful reply; it is compared with mPageCounter to detect the
     * last page.
     */
    private int mTotalPages;
    private TextView mEmptyTextView;
    private SharedPreferencesManager mSharedPreferencesManager;
    private int visibleItemCount, totalItemCount;
    /**
     * One entry per span from findLastVisibleItemPositions; with two spans, indices 0 and 1 are
     * the two columns.
     */
    private int[] pastVisiblesItems;
    /**
     * Page number put into the request URL. It starts at 1, is reset to 1 by the login receiver,
     * and is advanced only by setNextPage.
     */
    private int mPageCounter = 1;
    /**
     * Raw hex string from the first design of the latest reply; tagEventForProductClick parses it
     * as a code point.
     */
    private String mCurrencySymbol;
    /**
     * Scroll-pagination gate: set true by every list reply, success or failure, and set false when
     * the scroll listener starts a new page.
     */
    private boolean loading = false;
    /**
     * Tracks whether the sort/filter bar sits at its resting offset, so each scroll direction
     * animates it only once per change.
     */
    private boolean mSortFilterVisible;
    /**
     * Starts true so the first hideSortFilterView call, made from initSortAndFilter, actually
     * fades the bar out.
     */
    private boolean mSortFilterShown = true;
    /**
     * Set in getFirstPageData and read with mEndTime to report load time in the success and
     * failure events.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Last list response code, kept only to be reported in the "Product Listing Load" events.
     */
    private int mResponseCode = 0;
    /**
     * URL of the last list request, reused in analytics and in crash logs from onRetryButton.
     */
    private String mUrl;
    /**
     * Listens for the "login_success" local broadcast. On a "login" or "logout" status it drops
     * pagination back to page one and reloads, because the auth headers sent with each request
     * change.
     */
    private BroadcastReceiver mLoginBroadCastReceiever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentFlag = intent.getStringExtra("login_status");
            if (intentFlag.equalsIgnoreCase("logout") ||
                    intentFlag.equalsIgnoreCase("login")) {
                Logger.d(TAG, "login received");
                mPageCounter = 1;
                mNextPage = 0;
                getFirstPageData();
            }
        }
    };

    /**
     * Empty public constructor, which the Fragment framework needs to recreate the fragment;
     * arguments are passed through newInstance instead.
     */
    public UsersWishListFragment() {
    }

    /**
     * Keeps a weak reference to the host only when it is UsersProfileActivity, WishlistActivity or
     * SharedWishlistActivity; each is stored as a BaseMenuActivity so the fragment can later call
     * showLoginFragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof UsersProfileActivity) {
            mWeakReference = new WeakReference<>((UsersProfileActivity) activity);
        } else if (getActivity() instanceof WishlistActivity) {
            mWeakReference = new WeakReference<>((WishlistActivity) activity);
        } else if (getActivity() instanceof SharedWishlistActivity) {
            mWeakReference = new WeakReference<>((SharedWishlistActivity) activity);
        }
    }

    /**
     * Runs after onAttach, so mWeakReference is already set when the preferences manager is built
     * from it. "userName" is optional and only feeds the private-wishlist message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        Synera application = (Synera) getActivity().getApplication();
        mSharedPreferencesManager = new SharedPreferencesManager(mWeakReference.get());
        Bundle args = getArguments();
        if (args != null) {
            mUserAccountableId = args.getInt("userId");
            if (args.containsKey("userName")) {
                mUserName = args.getString("userName");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_users_wishlist, container, false);
    }

    /**
     * The login receiver is registered here, once the views exist, because its callback calls
     * getFirstPageData, which touches those views; it is unregistered in onDestroy.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        LocalBroadcastManager.getInstance(mWeakReference.get()).registerReceiver(mLoginBroadCastReceiever, new IntentFilter("login_success"));
        getFirstPageData();
    }

    /**
     * All view lookups happen here before any load, since getFirstPageData and every callback read
     * these fields without null checks, except for mEmptyTextView.
     */
    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheelLL(view);
        initOnNoInternetView(view);
        initNestedScrollView(view);
        initSortAndFilter(view);
        mEmptyTextView = (TextView) view.findViewById(R.id.emptyWishlistTextView);
        mEmptyTextView.setVisibility(View.GONE);
    }

    /**
     * The sort and filter ripples report to this fragment's onComplete, which acts only on the
     * retry button, so these two taps trigger nothing here. The bar is set GONE and its alpha is
     * faded to 0.
     */
    private void initSortAndFilter(View view) {
        mSortFilterLL = view.findViewById(R.id.sortFilterListingRLL);
        mSortLayout = view.findViewById(R.id.main_sort_layout);
        mFilterLayout = view.findViewById(R.id.main_filter_layout);
        mSortImageView = view.findViewById(R.id.sort_imageview);
        mSortButton = view.findViewById(R.id.sortButton);
        mFilterImageView = view.findViewById(R.id.filter_imageview);
        mFilterButton = view.findViewById(R.id.filterButton);
        mSortLayout.setOnRippleCompleteListener(this);
        mFilterLayout.setOnRippleCompleteListener(this);
        mSortFilterLL.setVisibility(View.GONE);
        hideSortFilterView();
    }

    /**
     * Fades the bar's alpha from 0 to 1 over 500 ms in quarter steps and records that it is shown.
     */
    private void showSortFilterView() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSortFilterLL, "alpha", 0, 0.25F, 0.5F, 0.75F, 1F);
        objectAnimator.setDuration(500).start();
        mSortFilterShown = true;
    }

    /**
     * Fades out only when the bar is marked shown, so repeated calls do not restart the 200 ms
     * animation.
     */
    private void hideSortFilterView() {
        if (mSortFilterShown) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSortFilterLL, "alpha", 1F, 0.75F, 0.5F, 0.25F, 0);
            objectAnimator.setDuration(200).start();
            mSortFilterShown = false;
        }
    }

    private void initNestedScrollView(View view) {
        mNestedScrollView = view.findViewById(R.id.scrolling_container);
    }

    /**
     * The retry ripple sits inside the no-internet layout; its completion reaches onComplete and
     * restarts from getFirstPageData.
     */
    private void initOnNoInternetView(View view) {
        mConnectionContainer = view.findViewById(R.id.connectionContainer);
        mNoInternetLL = view.findViewById(R.id.noInternetLL);

        RippleView retryRippleContainer = view.findViewById(R.id.retry_button_ripple_container);
        retryRippleContainer.setOnRippleCompleteListener(this);
    }

    private void initProgressWheelLL(View view) {
        mProgressWheelLL = view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    /**
     * Two vertical spans give the staggered grid. setHasFixedSize is safe to use here because
     * items are added through range notifications and do not resize the RecyclerView itself.
     */
    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerViewWishlist);
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(new MarginDecoration(mWeakReference.get()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pagination runs as a latch on loading, which each list answer arms. The block
                // fires when the last visible position in either span plus one reaches
                // totalItemCount − sThreshHold. sThreshHold is never assigned here, so it is 0,
                // and with 20 items that means position 19.
                visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
                totalItemCount = mStaggeredGridLayoutManager.getItemCount();
                // Passing null lets the layout manager allocate an array sized to the span count,
                // which is 2 here.
                pastVisiblesItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);
                // Load the next page once either column nears the end of the list
                if (loading)
                    if (mNextPage != 0 && (((pastVisiblesItems[1] + 1) >= totalItemCount - sThreshHold)
                            || ((pastVisiblesItems[0] + 1) >= totalItemCount - sThreshHold))) {
                        // Disarms before requesting so further scroll events during the load do
                        // not start another one; the answer re-arms it.
                        loading = false;
                        // Copies the server's next page into mPageCounter before the check below.
                        // For example, with mTotalPages 3 and page 3 loaded, mNextPage is
                        // MAX_VALUE, so the counter exceeds 3 and lastPage runs with no request;
                        // loading then stays false, so later scrolls do nothing.
                        setNextPage();

                        if (mPageCounter <= mTotalPages) {
                            // onRetryButton shows the adapter's footer progress and then calls
                            // getNextPage with the new counter.
                            onRetryButton();
                        } else {
                            mAdapter.lastPage();
                        }
                    }

                // Positive dy means the content scrolls toward later items; the bar then slides 50
                // dp down. Negative dy brings its translation back to 0.
                if (dy > 0) {//up
                    if (mSortFilterVisible) {
                        Logger.d(TAG, "going up " + dy);
                        ObjectAnimator.ofFloat(mSortFilterLL, "translationY", DensityUtils.getPxFromDp(50)).setDuration(500).start();
                        mSortFilterVisible = false;
                    }

                } else if (dy < 0) {//down
                    if (!mSortFilterVisible) {
                        Logger.d(TAG, "going down " + dy);
                        ObjectAnimator.ofFloat(mSortFilterLL, "translationY", -DensityUtils.getPxFromDp(0)).setDuration(500).start();
                        mSortFilterVisible = true;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
        }
    }

    /**
     * Expected argument keys are "userId", "userName", "deepLink" and "Source"; "Source" is also
     * copied into every analytics event and into the product-detail intent.
     */
    public static UsersWishListFragment newInstance(Bundle args) {
        UsersWishListFragment fragment = new UsersWishListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing unless the fragment is attached, because it needs getString and the host
     * context. Each call replaces the list task and builds the URL from mUserAccountableId and
     * mPageCounter.
     */
    @Override
    public void getNextPage() {
        if (isAdded()) {
            if (mUserWishListAsync != null) {
                mUserWishListAsync.cancel(true);
            }
            mUserWishListAsync = new GetUsersWishListAsyc(this);
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mWeakReference.get(), mProgressWheel);
            mProgressWheel.setImageDrawable(null);
            mProgressWheel.setImageDrawable(progressDrawable);
            mUrl = "https://api.shop.example/api/v1/user/wishlist_designs?user_id=" + mUserAccountableId + "&page=" + mPageCounter;
            // A deep-link launch adds show=true to the query; getArguments must be non-null here.
            if(getArguments().getBoolean("deepLink",false)){
                mUrl = mUrl + "&show=true";
            }
            HashMap<String, String> headers = new HashMap<>();
            JSONObject mHeaders = null;
            // Auth values come from the stored login response: each of the four headers is the
            // first element of its array under "mHeaders". Device-ID and Token are put first, so
            // if the login JSON is missing or malformed the exception is only logged and the
            // request still goes out with those two headers.
            try {
                headers.put("Device-ID", NetworkUtil.getDeviceId(mWeakReference.get()));
                headers.put("Token", getString(R.string.token));
                JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                mHeaders = jsonObject.getJSONObject("mHeaders");
                headers.put("access-token", mHeaders.getJSONArray("access-token").get(0).toString());
                headers.put("client", mHeaders.getJSONArray("client").get(0).toString());
                headers.put("token-type", mHeaders.getJSONArray("token-type").get(0).toString());
                headers.put("uid", mHeaders.getJSONArray("uid").get(0).toString());
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
            Request userWishlistRequest = new Request.RequestBuilder(mUrl, Request.RequestTypeEnum.GET)
                    .setHeaders(headers)
                    .build();
            mUserWishListAsync.executeTask(userWishlistRequest);
        }
    }

    /**
     * Called from the scroll listener right before the page check, so the request that follows
     * uses the server-provided page number.
     */
    @Override

    public void setNextPage() {
        mPageCounter = mNextPage;
    }

    /**
     * Shows the connection container with its no-internet layout and retry button, and queues
     * fades that hide the progress wheel and, if it is on screen, the grid.
     */
    @Override
    public void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mRecyclerView.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        }
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    /**
     * Entry point for a fresh load from onViewCreated, the retry button and the login receiver. It
     * clears the empty message, starts the timer, shows the progress wheel, hides the grid and
     * requests the page in mPageCounter. Any exception, for example from views not yet created, is
     * only reported.
     */
    @Override
    public void getFirstPageData() {
        try {
            mAnimationSet.reset();
            if (mEmptyTextView != null && mEmptyTextView.getVisibility() == View.VISIBLE) {
                mEmptyTextView.setVisibility(View.GONE);
            }
            mStartTime = System.currentTimeMillis();
            mConnectionContainer.setVisibility(View.VISIBLE);
            mNoInternetLL.setVisibility(View.GONE);
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mWeakReference.get(), mProgressWheel);
            mProgressWheel.setImageDrawable(null);
            mProgressWheel.setImageDrawable(progressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mRecyclerView.setVisibility(View.GONE);
            getNextPage();
            // On the first page the queued animations are rebuilt so that the progress wheel and
            // scroll container show and the no-internet layout hides.
            if (mPageCounter == 1) {
                mAnimationSet.reset();
                if (!mProgressWheelLL.isShown()) {
                    mConnectionContainer.setVisibility(View.VISIBLE);
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                }
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
                }
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            }
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "URL dead", e);
            Crashlytics.logException(new Throwable(TAG + " URL Dead\n" + e.toString()));
        }
    }

    /**
     * Only the retry button is handled; the sort and filter ripples also call this but are
     * ignored.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            getFirstPageData();
        }
    }


    @Override
    public void onWishListLoadSuccess(Response response) {
        // The answer re-arms the scroll gate, so the next approach to the end can request a page.
        loading = true;

        Gson gson = new Gson();
        String body = response.getBody();
        try {
            // The code is stored before branching so that both the success and failure events
            // report it.
            mResponseCode = response.getResponseCode();
            if (response.getResponseCode() == 200) {
                mEndTime = System.currentTimeMillis();
                mWishlistResults = gson.fromJson(body, WishlistResults.class);
                mTotalPages = mWishlistResults.getWishlist().getTotalPages();
                // Currency fields are taken from the first design only. An empty design list makes
                // get(0) throw, and the catch below sends the 200 response into
                // onWishListLoadFailed, which on page one falls through to couldNotLoadData.
                mCurrencySymbol = mWishlistResults.getWishlist().getDesigns().get(0).getHexSymbol();

                // Page one gets a new adapter; swapAdapter with false drops the old view holders,
                // and the scroll returns to the top, so a reload after login starts clean.
                if (mPageCounter == 1) {
                    mDesignResults = mWishlistResults.getWishlist().getDesigns();
                    mAdapter = new UsersWishListAdapter(getActivity(), mCurrencySymbol, this, mDesignResults, mWishlistResults.getWishlist().getDesigns().get(0).getStrCurrencySymbol(),
                            mWishlistResults.getWishlist().getDesigns().get(0).getSymbol());
                    mRecyclerView.swapAdapter(mAdapter, false);
                    mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, 0);
                } else {
                    // Worked example: with 20 designs loaded and 20 arriving on page 2, the
                    // inserted range starts at 20 and has 20 items, so positions 20–39 are bound.
                    int insertStart = mDesignResults.size();
                    mDesignResults.addAll(mWishlistResults.getWishlist().getDesigns());
                    mAdapter.notifyItemRangeInserted(insertStart,
                            mWishlistResults.getWishlist().getDesigns().size());
                }
                // A null next page leaves the previous value in place.
                if (mWishlistResults.getWishlist().getNextPage() != null) {
                    mNextPage = mWishlistResults.getWishlist().getNextPage();
                }
                if (mPageCounter == mTotalPages) {
                    mAdapter.lastPage();
                }
                onWishListLoaded();
            } else {
                onWishListLoadFailed(response);
            }
        } catch (Exception e) {
            Logger.d(TAG, " " + e.getMessage());
            onWishListLoadFailed(response);
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Swaps the loading UI for the grid. The fade-in only happens for page one, since later pages
     * append under an already visible grid. Reaching mTotalPages marks the adapter as finished and
     * sets the MAX_VALUE sentinel.
     */
    private void onWishListLoaded() {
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
        if (mPageCounter == mTotalPages) {
            mAdapter.lastPage();
            mNextPage = Integer.MAX_VALUE;
        }
        if (mEmptyTextView.getVisibility() == View.VISIBLE) {
            mEmptyTextView.setVisibility(View.GONE);
        }
        tagEventForWishLoadSuccess();
    }

    /**
     * Sends one event to each analytics manager. The elapsed time is mEndTime minus mStartTime, so
     * a load started at 1000 ms and answered at 1350 ms reports "350".
     */
    private void tagEventForWishLoadSuccess() {
        HashMap<String, String> userWishListLoadSuccess = new HashMap<>();
        userWishListLoadSuccess.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        userWishListLoadSuccess.put("Source", getArguments().getString("Source"));
        //Net Time
        userWishListLoadSuccess.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("User Wishlist Load Success", userWishListLoadSuccess);

        //New Event
        HashMap<String, String> newEventUserWishListSuccess = new HashMap<>();
        newEventUserWishListSuccess.put("Event State", "Success");
        newEventUserWishListSuccess.put("type", "Wishlist Listing");
        newEventUserWishListSuccess.put("Source", getArguments().getString("Source"));
        newEventUserWishListSuccess.put("Email Id", NewEventManager.getEmailId());
        newEventUserWishListSuccess.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        newEventUserWishListSuccess.put("Page Number", String.valueOf(mPageCounter));
        newEventUserWishListSuccess.put("Request URL", mUrl);
        newEventUserWishListSuccess.put("Response Code", String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load", newEventUserWishListSuccess);
    }

    /**
     * Also re-arms the scroll gate so that a later scroll can retry. On page one, the code decides
     * which full-screen state is shown. On later pages the grid stays, and only the adapter footer
     * changes.
     */
    @Override
    public void onWishListLoadFailed(Response response) {
        loading = true;
        mEndTime = System.currentTimeMillis();
        mResponseCode = response.getResponseCode();
        if (mPageCounter == 1) {
            // A code of 0 is handled as no connection and shows the retry screen.
            if (response.getResponseCode() == 0) {
                onNoInternet();
            } else if (response.getResponseCode() == 204) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
                }

                if (isAdded())
                    showEmptyWishlist(getString(R.string.empty_wishlist_text));
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(mWeakReference.get(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else if (response.getResponseCode() == 422) {
                if (isAdded()) {
                    showEmptyWishlist(mUserName + " " + getString(R.string.private_wishlist_error));
                }
            } else {
                couldNotLoadData();
            }
        } else {
            if (response.getResponseCode() == 0) {
                mAdapter.hideProgress();
            } else if (response.getResponseCode() == 204) {
                mAdapter.lastPage();
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(mWeakReference.get(), "Server error", Toast.LENGTH_LONG).show();
                mAdapter.hideProgress();
            } else {
                mAdapter.hideProgress();
            }
        }

        // 204 is skipped because it is an empty result rather than a load error.
        if (response.getResponseCode() != 204) {
            tagEventForWishListLoadFailure(response);
        }
    }

    private void tagEventForWishListLoadFailure(Response response) {
        HashMap<String, String> userWishListLoadFailure = new HashMap<>();
        userWishListLoadFailure.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        userWishListLoadFailure.put("Source", getArguments().getString("Source"));
        userWishListLoadFailure.put("Response Code", "" + response.getResponseCode());
        userWishListLoadFailure.put("Response", response.getBody());
        userWishListLoadFailure.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("User Wishlist Load Failure", userWishListLoadFailure);

        //New Event
        HashMap<String, String> newEventUserWishListFailure = new HashMap<>();
        newEventUserWishListFailure.put("Event State", "Failure");
        newEventUserWishListFailure.put("Source", getArguments().getString("Source"));
        newEventUserWishListFailure.put("type", "Wishlist Listing");
        newEventUserWishListFailure.put("Email Id", NewEventManager.getEmailId());
        newEventUserWishListFailure.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        newEventUserWishListFailure.put("Page Number", String.valueOf(mPageCounter));
        newEventUserWishListFailure.put("Request URL", mUrl);
        newEventUserWishListFailure.put("Response Code", String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load", newEventUserWishListFailure);
    }

    /**
     * Shows the given text in the empty view in place of the grid and the connection container;
     * the isAdded check repeats the callers' guard because getString already needed it.
     */
    private void showEmptyWishlist(String message) {
        if (isAdded()) {
            mNoInternetLL.setVisibility(View.GONE);
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
            if (mRecyclerView.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
            }
            mEmptyTextView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(message);
        }
    }


    @Override
    public void setFirstPageData(String response) {

    }


    /**
     * Toasts, then shows the connection container with the no-internet layout so the retry button
     * can restart loading.
     */
    @Override
    public void couldNotLoadData() {
        Toast.makeText(mWeakReference.get(), "Could not load products", Toast.LENGTH_LONG).show();
        mAnimationSet.reset();
        if (mPageCounter == 1) {
            if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }


    @Override
    public void onShareButton() {

    }

    /**
     * Positions outside the loaded designs are ignored. The click is tagged, a "new_recent" local
     * broadcast is sent, and the detail screen opens with the design id, title, listing type and
     * the original Source.
     */
    @Override
    public void onWishlistProductClicked(int position) {
        if (position < mDesignResults.size()) {
            tagEventForProductClick(position);
            mLastClickedDesignPosition = position;
            Intent intent = new Intent("new_recent");
            LocalBroadcastManager.getInstance(mWeakReference.get()).sendBroadcast(intent);
            sendGADataForProductClick(position);
            Bundle bundle = new Bundle();
            bundle.putString("productId", mDesignResults.get(position).getId().toString());
            bundle.putString("productTitle", mDesignResults.get(position).getTitle());
            bundle.putString("listingType", "Wishlist Listing");
            bundle.putString("Source", getArguments().getString("Source"));
            Intent productDetailIntent = new Intent(mWeakReference.get(), ProductDetailActivity.class);
            productDetailIntent.putExtras(bundle);
            startActivity(productDetailIntent);
        }
    }

    @Override
    public void modifyWishlist(boolean remove) {

    }

    /**
     * Turns mCurrencySymbol into text by reading it as hex and converting the code point: "24" is
     * 36, which gives "$". If parsing fails, it uses the design's string symbol and, when that is
     * null or empty, getSymbol.
     */
    private void tagEventForProductClick(int position) {
        String currencySymbol = null;
        try {
            currencySymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mCurrencySymbol, 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
            Crashlytics.logException(new Throwable(TAG + " Currency symbol issue\n" + e.toString()));
            currencySymbol = mDesignResults.get(position).getStrCurrencySymbol();
            if (currencySymbol == null || TextUtils.isEmpty(currencySymbol)) {
                currencySymbol = mDesignResults.get(position).getSymbol();
            }
        }
        HashMap<String, String> productClickedWishlistMap = new HashMap<>();
        productClickedWishlistMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        productClickedWishlistMap.put("Product Id", mDesignResults.get(position).getId().toString());
        productClickedWishlistMap.put("Product Title", mDesignResults.get(position).getTitle().toString());
        productClickedWishlistMap.put("Product Price", currencySymbol.concat(mDesignResults.get(position).getPrice().toString()));
        productClickedWishlistMap.put("Product Discount Price", currencySymbol.concat(mDesignResults.get(position).getDiscountPrice().toString()));
        productClickedWishlistMap.put("Product Designer", mDesignResults.get(position).getDesigner().toString());
        productClickedWishlistMap.put("Product Category", mDesignResults.get(position).getCategoryName());
        productClickedWishlistMap.put("Position", String.valueOf(position));

        String campaignTimerRemainingTime = "NA";
        // Remaining time is computed only when the design has a promotion end time and the
        // remote-config campaign-timer flag is on; otherwise "NA" is sent. The flag's value is
        // reported either way.
        if (mDesignResults.get(position).getPromotionOfferEndTime() != null
                && FirebaseRemoteConfigSingleton.getInstance().getBoolean(EventManager.CAMPAIGN_TIMER)) {
            campaignTimerRemainingTime = Utils.getTimeRemaining(
                    mDesignResults.get(position).getPromotionOfferEndTime() - System.currentTimeMillis());
        }

        productClickedWishlistMap.put("Campaign Timer Feature Flag Status",
                String.valueOf(FirebaseRemoteConfigSingleton.getInstance().getBoolean(EventManager.CAMPAIGN_TIMER)));
        productClickedWishlistMap.put("Campaign Timer Remaining Time", campaignTimerRemainingTime);

        //Send event to All Event
        EventManager.tagEvent("Other Users WishList Item Clicked", productClickedWishlistMap);
        // "Source" is added only before the second tagEvent call, so it is set in the "All Product
        // Clicked" map.
        productClickedWishlistMap.put("Source", "Users Wishlist Listing");
        EventManager.tagEvent("All Product Clicked", productClickedWishlistMap);
    }

    // Builds the analytics click hit; it is not sent anywhere
    private void sendGADataForProductClick(int position) {
        Product product = new Product()
                .setId(String.valueOf(mDesignResults.get(position).getId()))
                .setName(mDesignResults.get(position).getTitle())
                .setCustomDimension(3, "Wishlist Listing");
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
        HitBuilders.EventBuilder builder =
                new HitBuilders.EventBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);
    }

    /**
     * Toggles the design: no wishlistId means add (POST), otherwise remove (DELETE).
     * mLastClickedDesignPosition is the only link from this request to its callback, so a second
     * tap before the reply cancels the running request.
     */
    @Override
    public void onWishlistProductDeleteClicked(int position) {
        if (mSharedPreferencesManager.getLoggedIn()) {
            Design design = mDesignResults.get(position);
            mLastClickedDesignPosition = position;
            // Only a running task is cancelled, so the reply that comes back belongs to the newest
            // tap and mLastClickedDesignPosition.
            if (mModifyWishlistAsync != null && mModifyWishlistAsync.getStatus() == AsyncTask.Status.RUNNING) {
                mModifyWishlistAsync.cancel(true);
            }
            mModifyWishlistAsync = new ModifyWishlistAsync(this, mWeakReference.get());
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mWeakReference.get());
            HashMap<String, String> headers = new HashMap<>();
            JSONObject mHeaders = null;
            // Builds the same header set as getNextPage; a missing or malformed login response is
            // logged and the request is still sent.
            try {
                headers.put("Device-ID", NetworkUtil.getDeviceId(mWeakReference.get()));
                headers.put("Token", getString(R.string.token));
                JSONObject jsonObject = new JSONObject(sharedPreferencesManager.getLoginResponse());
                mHeaders = jsonObject.getJSONObject("mHeaders");
                headers.put("access-token", mHeaders.getJSONArray("access-token").get(0).toString());
                headers.put("client", mHeaders.getJSONArray("client").get(0).toString());
                headers.put("token-type", mHeaders.getJSONArray("token-type").get(0).toString());
                headers.put("uid", mHeaders.getJSONArray("uid").get(0).toString());
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }

            Request modifyWishlist;
            if (design.getWishlistId() == null) {//Add to Wishlist
                String url = "https://api.shop.example/api/v1/user/wishlists?design_id=" + mDesignResults.get(position).getId();
                modifyWishlist = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST).setHeaders(headers).build();
            } else {//Remove from Wishlist
                String url = "https://api.shop.example/api/v1//designs/" + mDesignResults.get(position).getId() + "/remove_wishlist";
                modifyWishlist = new Request.RequestBuilder(url, Request.RequestTypeEnum.DELETE).setHeaders(headers).build();
            }
            mModifyWishlistAsync.executeTask(modifyWishlist);
        } else {
            // Logged-out users get no request. The row is rebound from its unchanged Design, and
            // the host is asked to show the login screen with a custom title.
            mLastClickedDesignPosition = position;
            mAdapter.notifyItemChanged(position);
            //Show Login Screen
            mSharedPreferencesManager.setLoginFragmentShown(false);
            Bundle bundle = new Bundle();
            bundle.putString("title", "Log in to add to Wishlist\n\nConnect using");
            mWeakReference.get().showLoginFragment(bundle);
        }
    }

    @Override
    public void onRetryButton() {
        try {
            mAdapter.showProgress();
            getNextPage();
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "ShowProgress on page number: " + mPageCounter + " and url: " + mUrl, e);
            Crashlytics.logException(new Throwable(TAG + " Page number: " + mPageCounter + " url: " + mUrl + "\n" + e.toString()));
        }
    }

    /**
     * The "new_wishlist" broadcast goes out for every reply, before the code is checked. 200 means
     * the design was added and its new wishlist id is read from the body "id". 201 means it was
     * removed, so the id is cleared. Any other code is passed to onModifyWishlistFailed, but only
     * while the fragment is attached.
     */
    @Override
    public void onModifyWishlistSuccess(Response response) {
        Intent intent = new Intent("new_wishlist");
        LocalBroadcastManager.getInstance(mWeakReference.get()).sendBroadcast(intent);
        if (response.getResponseCode() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                int wishlistId = jsonObject.getInt("id");
                mDesignResults.get(mLastClickedDesignPosition).setWishlistId(wishlistId);
                mAdapter.notifyItemChanged(mLastClickedDesignPosition);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
            // The add and remove taggers read the row at mLastClickedDesignPosition, so they must
            // run before that field is reset at the end of this method.
            tagEventForWishListAdd();
        } else if (response.getResponseCode() == 201) {
            mDesignResults.get(mLastClickedDesignPosition).setWishlistId(null);
            mAdapter.notifyItemChanged(mLastClickedDesignPosition);
            tagEventForWishListRemove();
        }
        //Show Snackbar
        if (isAdded()) {
            if (response.getResponseCode() == 200) {
                Utils.showSnackBar("Added to your Wishlist", mWeakReference.get(), Snackbar.LENGTH_SHORT);
            } else if (response.getResponseCode() == 201) {
                Utils.showSnackBar("Removed from your Wishlist", mWeakReference.get(), Snackbar.LENGTH_SHORT);
            } else {
                onModifyWishlistFailed(response);
            }
        }
        // Reset so that a stale position is not reused by a later reply.
        mLastClickedDesignPosition = 0;
    }

    /**
     * Both branches rebind the targeted row so that it again matches its unchanged Design. A code
     * of 0 is shown as no internet; any other code is shown as a server error.
     */
    @Override
    public void onModifyWishlistFailed(Response response) {
        if (response.getResponseCode() == 0) {
            mAdapter.notifyItemChanged(mLastClickedDesignPosition);
            Utils.showSnackBar(getString(R.string.no_internet), mWeakReference.get(), Snackbar.LENGTH_SHORT);
        } else {
            mAdapter.notifyItemChanged(mLastClickedDesignPosition);
            Utils.showSnackBar("Server error", mWeakReference.get(), Snackbar.LENGTH_SHORT);
        }
        mLastClickedDesignPosition = 0;
    }

    /**
     * Records the add for the row at mLastClickedDesignPosition; prices are prefixed with the raw
     * mCurrencySymbol string.
     */
    private void tagEventForWishListAdd() {
        HashMap<String, String> wishListAddMap = new HashMap<>();
        wishListAddMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        wishListAddMap.put("Product Id", String.valueOf(mDesignResults.get(mLastClickedDesignPosition).getId()));
        wishListAddMap.put("Product Title", String.valueOf(mDesignResults.get(mLastClickedDesignPosition).getTitle()));
        wishListAddMap.put("Product Price", mCurrencySymbol.concat(String.valueOf(mDesignResults.get(mLastClickedDesignPosition).getPrice())));
        wishListAddMap.put("Product Discount Price", mCurrencySymbol.concat(String.valueOf(mDesignResults.get(mLastClickedDesignPosition).getDiscountPrice())));
        wishListAddMap.put("Product Designer", mDesignResults.get(mLastClickedDesignPosition).getDesigner());
        wishListAddMap.put("Product Category", mDesignResults.get(mLastClickedDesignPosition).getCategoryName());
        EventManager.tagEvent("Add to WishList", wishListAddMap);
    }

    /**
     * Mirrors the add event for a removal, reading the same row and fields.
     */
    private void tagEventForWishListRemove() {
        HashMap<String, String> wishListRemoveMap = new HashMap<>();
        wishListRemoveMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        wishListRemoveMap.put("Product Id", String.valueOf(mDesignResults.get(mLastClickedDesignPosition).getId()));
        wishListRemoveMap.put("Product Title", String.valueOf(mDesignResults.get(mLastClickedDesignPosition).getTitle()));
        wishListRemoveMap.put("Product Price", mCurrencySymbol.concat(String.valueOf(mDesignResults.get(mLastClickedDesignPosition).getPrice())));
        wishListRemoveMap.put("Product Discount Price", mCurrencySymbol.concat(String.valueOf(mDesignResults.get(mLastClickedDesignPosition).getDiscountPrice())));
        wishListRemoveMap.put("Product Designer", mDesignResults.get(mLastClickedDesignPosition).getDesigner());
        wishListRemoveMap.put("Product Category", mDesignResults.get(mLastClickedDesignPosition).getCategoryName());
        EventManager.tagEvent("Remove from WishList", wishListRemoveMap);
    }

    /**
     * Cancels both in-flight tasks so that their callbacks do not reach a destroyed fragment, and
     * unregisters the login receiver added in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mModifyWishlistAsync != null) {
            mModifyWishlistAsync.cancel(true);
        }
        if (mUserWishListAsync != null) {
            mUserWishListAsync.cancel(true);
        }
        if (mTracker != null) {
            mTracker = null;
        }
        LocalBroadcastManager.getInstance(mWeakReference.get()).unregisterReceiver(mLoginBroadCastReceiever);
    }
}
