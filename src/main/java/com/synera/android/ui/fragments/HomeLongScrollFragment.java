/*
 * Shows the homepage as a vertically scrolling, paged list of widgets fetched from the server, and
 * shows a cached copy first when one exists. Once the view is created it fills the list from the
 * cached JSON, if any, and then requests page one. Each successful response either replaces the
 * list (page one) or appends to it, and records the next page. Scrolling near the end then
 * requests that next page. Failures fall back to the cache, to a full-screen retry panel, or to an
 * error in the adapter's footer. The fields mCurrentPage, mNextPage, loading and isCache decide
 * which request runs and how its result is applied.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.ToastUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CustomRequestAsync;
import com.synera.android.events.HomePageEvents;
import com.synera.android.managers.EventManager;
import com.synera.android.models.homepage.HomePage;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.HomeLongAdapter;
import com.synera.android.ui.widgets.home.StoryBlockWidget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeLongScrollFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, CustomRequestAsync.CustomReqestListener,
        HomeLongAdapter.RetryListener {

    public final static String TAG = "HomeLongScrollFragment";

    /**
     * Total page count from the last applied response; it is set back to 1 on refresh and when
     * cached data is shown.
     */
    private Integer mTotalPages = 1;
    private List<HomepageWidget> mWidgets;
    /**
     * Page number sent with the next request; 1 makes populateData replace the list, and any
     * higher value makes it append.
     */
    private Integer mCurrentPage = 1;
    /**
     * Next page reported by the server; null stops scroll loading and marks the adapter as fully
     * loaded.
     */
    private Integer mNextPage = null;
    private HomeFragment.FragmentLoader mFragmentLoader;
    /**
     * True while the list shows cached rather than live data; scroll loading is held off in this
     * state, and the connection receiver reloads only in this state.
     */
    private boolean isCache = false;

    /**
     * Reused for every fade transition, so it is reset before new animations are added.
     */
    private AnimationSet mAnimationSet = new AnimationSet(false);

    private RelativeLayout mConnectionContainer;
    private TextView mErrorMessageText;
    private LinearLayout mProgressWheel;
    private LinearLayout mNoInternetLL;

    RecyclerView mHomeUiList;

    SwipeRefreshLayout swipeRefreshLayout;

    HomeLongAdapter adapter;
    private long mStartTime;
    private long mEndtime;
    private Context mContext;

    /**
     * Lets the adapter add its cart widget on a "cart_updated" broadcast; broadcasts that arrive
     * before the first adapter exists are dropped.
     */
    private BroadcastReceiver cartUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(adapter != null) {
                adapter.addCartWidget();
            }
        }
    };

    /*Pagination*/
    private boolean loading = true;
    /**
     * Number of items from the end of the list at which the next page is requested.
     */
    private final int visibleThreshold = 3;

    /**
     * Create and return a new instance
     *
     * @return {@link HomeLongScrollFragment}
     */
    public static HomeLongScrollFragment newInstance() {
        return new HomeLongScrollFragment();
    }


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers listen only to in-process LocalBroadcastManager broadcasts, and onDestroy
        // unregisters the same two instances.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(cartUpdateListener, new IntentFilter("cart_updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mConnectionReceiver,
                new IntentFilter("connection_established"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cartUpdateListener);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mConnectionReceiver);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement HomeFragment.FragmentLoader, or this cast throws
        // ClassCastException on attach.
        mFragmentLoader = (HomeFragment.FragmentLoader) activity;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_home_long, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Must run after initView, because loading uses the refresh layout, the list and the error
        // views found there.
        loadHomeUi();

    }

    private void initView(View view) {
        initListView(view);
        initNoInternetView(view);
    }

    private void initListView(View view) {
        mHomeUiList = view.findViewById(R.id.home_ui_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);

        mHomeUiList.setLayoutManager(new LinearLayoutManager(mContext));
        mHomeUiList.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.w_gap)));
        swipeRefreshLayout.setOnRefreshListener(this);
        addScrollListener();

    }

    private void addScrollListener(){
        mHomeUiList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: with 20 items, 5 visible and the first visible at 12, 20 - 5 = 15 <= 12
                // + 3 = 15, so the next page is requested.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                if(!loading && (mNextPage != null)){
                    if((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        // Cached data sets mNextPage to null anyway; this check also keeps scroll
                        // loading off until live data replaces the cache.
                        if(!isCache){
                            Logger.d(TAG, "Scroll loading");
                            // mCurrentPage must take the next page number before the request is
                            // made, so the URL carries it and populateData appends instead of
                            // replacing.
                            setNextPage();
                            requestPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a gap above every item except the first and below the last, so items are separated and
     * the list ends with a gap but does not start with one.
     */
    private class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int verticalSpaceHeight;

        VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(parent.getChildAdapterPosition(view) != 0) {
                outRect.top = verticalSpaceHeight;
            }
            if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = verticalSpaceHeight;
            }
        }
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mProgressWheel = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);

        mErrorMessageText = (TextView) view.findViewById(R.id.error_message_text);

        // Stays hidden until a page-one failure with no cache calls onNoInternet.
        mNoInternetLL.setVisibility(View.GONE);

        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Retries only when a network is reported; otherwise a toast is shown and the
                // panel stays on screen.
                if (Utils.isNetworkAvailable(mContext)) {
                    // Fade out the no-internet layout and fade in the progress wheel
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheel));
                    loadRequest();
                } else {
                    Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT)
                            .show();

                }
            }
        });
    }

    /**
     * The refresh spinner is turned on only when cached content is on screen; a fresh request is
     * sent either way.
     */
    private void loadHomeUi() {
        if (populateCachedData()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        loadRequest();
    }

    private void resetPages() {
        mCurrentPage = 1;
        mTotalPages = 1;
        // loading stays true until a response arrives, which blocks scroll-triggered requests in
        // between.
        loading = true;
        isCache = false;
        mNextPage = null;
    }

    @Override
    public void onRefresh() {
        Logger.d(TAG, "Page Refreshed");
        // Going back to page 1 makes the coming response replace the list instead of appending to
        // it.
        resetPages();
        loadRequest();
    }

    /**
     * Reached only from the page-one branch of populateData, so the stored JSON always holds the
     * first page that populateCachedData later reads.
     */
    private void cacheResponse(HomePage homePage) {
        if (null != homePage) {

            String s = new Gson().toJson(homePage, HomePage.class);

            SharedPreferencesManager.getInstance().setHomePageCache(s);
        }
    }

    private void populateData(HomePage homePage) {

        // Empty banners are filtered out before the null check; a null widget list is handled as
        // no content.
        List<HomepageWidget> homepageWidgets = HomeLongAdapter.removeEmptyBanners(homePage.getHomepageWidgets());

        if(homepageWidgets != null) {
            Logger.d(TAG, "Current Page: " + mCurrentPage + " | isCache: " + isCache);

            if (mCurrentPage == 1){

                mConnectionContainer.setVisibility(View.GONE);
                mHomeUiList.setVisibility(View.VISIBLE);

                mWidgets = homepageWidgets;
                cacheResponse(homePage);
                adapter = new HomeLongAdapter(getActivity(), mWidgets, this);
                mHomeUiList.setAdapter(adapter);

            } else if(mCurrentPage > 1){

                if(mWidgets != null) {
                    mWidgets.addAll(homepageWidgets);
                    adapter = new HomeLongAdapter(getActivity(), mWidgets, this);
                    // Later pages build a new adapter over the grown list; passing false keeps the
                    // existing item views instead of removing and recycling them.
                    mHomeUiList.swapAdapter(adapter, false);
                }
            }

        } else {
            handleNoContent();
        }

    }

    /**
     * Returns true when cached data is already shown or was just loaded, and false when no cache
     * is stored. Loading it sets the total pages to 1 and the next page to null, so no further
     * page is fetched from the cache.
     */
    private boolean populateCachedData() {
        if (isCache) return true;
        else {
            final String jsonString = SharedPreferencesManager.getInstance().getHomePageCache();
            if (StringUtils.isBlank(jsonString)) {
                return false;
            } else {

                populateData(new Gson().fromJson(jsonString, HomePage.class));
                updatePageData(1, null);
                Logger.d(TAG, "Cached Data Populated");
                isCache = true;
                return true;
            }
        }
    }

    /**
     * Builds a GET request for mCurrentPage and appends each stored visited-story key. For
     * example, page 2 with keys a and b gives "...?page=2&visited_sc[]=a&visited_sc[]=b". The
     * result arrives in onResponseSuccess or onResponseFailure, and nothing is sent while the
     * fragment is detached.
     */
    @Override
    public void loadRequest() {

        SharedPreferencesManager sharedPreferences = new SharedPreferencesManager(getActivity());
        if (isAdded()){
            mStartTime = System.currentTimeMillis();
            // Set before the request so the scroll listener cannot start a second load while this
            // one is in flight.
            loading = true;

            String url =  "https://api.store.example/api/v1/dynamic_homepage";

            Uri.Builder uriBuilder = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("page", String.valueOf(mCurrentPage));
            url = uriBuilder.build().toString();
            // Expired entries are pruned first, so their ids are not appended below.
            removeSeenStory();
            // Append the ids of the visited stories
            if(!(sharedPreferences.getTimeStamp() == null)) {

                java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {}.getType();
                Gson gson = new Gson();
                String json = sharedPreferences.getTimeStamp();
                HashMap<String, String> visitedStoryMap = gson.fromJson(json, type);
                Iterator i = visitedStoryMap.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry me = (Map.Entry) i.next();
                    // Keys are concatenated as they are, after the URI builder has produced its
                    // output.
                    url = url + "&visited_sc[]=" + me.getKey();
                }
                Logger.d("AppendURl",""+url);
            }
            HashMap<String, String> requestHeaders = Headers.getRequestHeaders();

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(requestHeaders)
                    .build();

            new CustomRequestAsync(this).executeTask(request);
        }
    }

    // Removes the seen story cards
    // whose validation period has expired
    private void removeSeenStory(){
        // The current time is formatted and parsed again so both dates share the precision of
        // StoryBlockWidget.SEEN_TIME_FORMAT.
        Date d=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat(StoryBlockWidget.SEEN_TIME_FORMAT);
        String currentTime=sdf.format(d);
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        int timeLimitstory = sharedPreferencesManager.getStoryValidationPeriod();
        if (!(sharedPreferencesManager.getTimeStamp() == null)) {
            String json = sharedPreferencesManager.getTimeStamp();
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            HashMap<String, String> visitedStoryMap = gson.fromJson(json, type);
            // A second copy is modified so that removals do not disturb iteration over the first
            // map.
            HashMap<String, String> tempvisitedStoryMap = gson.fromJson(json, type);
            try {

                for (Map.Entry<String, String> entry : visitedStoryMap.entrySet()) {
                    String key = entry.getKey();
                    Date d1 = sdf.parse(entry.getValue());
                    Date d2 = sdf.parse(currentTime);
                    long difference = d2.getTime() - d1.getTime();
                    // Integer division truncates: an entry seen 3 h 59 min ago gives 3, so with a
                    // validation period of 4 it is kept.
                    long diffinHour = difference / (60 * 60 * 1000);
                    if (diffinHour >= timeLimitstory){
                        tempvisitedStoryMap.remove(key);
                        // The pruned map is saved after each removal, so storage reflects every
                        // removal made so far.
                        sharedPreferencesManager.setTimeStamp(gson.toJson(tempvisitedStoryMap));

                    }
                }

            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onResponseSuccess(Response response) {

        if (isAdded()) {
            // A blank body is treated as a failed response, which shows its error handling.
            if (StringUtils.isBlank(response.getBody())) {
                onResponseFailure(response);
                return;
            }

            loading = false;
            swipeRefreshLayout.setRefreshing(false);

            Gson gson = new Gson();
            HomePage homePage;

            try {
                homePage = gson.fromJson(response.getBody(), HomePage.class);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                // On a parse error the spinner is already stopped and loading is false, but the
                // list and page data stay unchanged.
                return;
            }

            // Clearing isCache marks the list as live, which turns scroll loading back on.
            isCache = false;
            populateData(homePage);
            // Runs after populateData, so the allpagesLoaded flag lands on the adapter that was
            // just created.
            updatePageData(homePage.getTotalPages(), homePage.getNextPage());
            mEndtime = System.currentTimeMillis();

            if (mFragmentLoader != null) {
                mFragmentLoader.onFragmentLoaded();
            }

            // The reported duration runs from the start of loadRequest to this response.
            HomePageEvents.tagHomPageLoaded(response, mEndtime - mStartTime, mCurrentPage);
        }
    }

    @Override
    public void onResponseFailure(Response response) {


        if (!isAdded()) return;

        swipeRefreshLayout.setRefreshing(false);

        // Code 0 and code 204 both end in the no-internet handling, 500 shows a server message,
        // and every other code shows a generic response error.
        switch (response.getResponseCode()) {

            case 0: {

                handleNoInternet();
            }
            break;
            case 204: {

                handleNoContent();
            }
            break;
            case 500: {

                handleInternalServerError();
            }
            break;
            default: {

                handleResponseError();
            }
            break;
        }
        mEndtime = System.currentTimeMillis();
        HomePageEvents.tagHomPageLoaded(response, mEndtime - mStartTime, mCurrentPage);

    }

    private void showMessage(final String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Page one shows the cache if there is one and otherwise the full-screen panel; later pages
     * report in the adapter's footer. Example: a 500 on page 3 passes "Error In Server!..." to
     * adapter.hideProgress. If cached data is already showing, page one returns at once.
     */
    private void errorHandling(final String message) {
        if (mCurrentPage == 1) {
            if (populateCachedData())
                return;
            onNoInternet(message);
        } else {
            onNoInternetBottom(message);
        }
    }

    private void handleNoInternet() {

        showMessage(getResources().getString(R.string.no_internet));
        // A null message makes onNoInternet use the check_connection string, while the footer path
        // receives null.
        errorHandling(null);
    }

    private void handleNoContent() {
        handleNoInternet();
    }

    private void handleInternalServerError() {
        String message = "Error In Server!\nPlease Try Again";

        showMessage("Server Error!");
        errorHandling(message);
    }

    private void handleResponseError() {
        String message = "Oops ! Empty Response...\nPlease Retry Again";

        showMessage("Error in Response");
        errorHandling(message);
    }

    private void setNextPage() {
        // Called only from the scroll listener after mNextPage has been checked for null.
        mCurrentPage = mNextPage;
    }

    private void updatePageData(final Integer totalPages, final Integer nextPage) {
        Logger.d(TAG, "Before>>mTotalPages: " + mTotalPages + " | mCurrentPage: " + mCurrentPage + " | mNextPage: " + mNextPage);

        // Cached data calls this with (1, null), which ends pagination for the cache.
        mTotalPages = totalPages;
        mNextPage = nextPage;

        if(mNextPage == null){
            if (adapter != null) {
                adapter.allpagesLoaded = true;
            }
        }
        Logger.d(TAG, "Afters>>mTotalPages: " + mTotalPages + " | mCurrentPage: " + mCurrentPage + " | mNextPage: " + mNextPage);
    }

    private void onNoInternet(String message) {

        if (StringUtils.isBlank(message)) {
            message = getString(R.string.check_connection);
        }
        mAnimationSet.reset();
        mErrorMessageText.setText(message);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mHomeUiList));
        mProgressWheel.setVisibility(View.GONE);
        // The progress wheel is hidden and the retry panel shown, so the retry button can start a
        // new load.
        mNoInternetLL.setVisibility(View.VISIBLE);
    }

    private void onNoInternetBottom(final String message) {
        if (isAdded() && adapter != null) {
            adapter.hideProgress(message);
        }
    }

    /**
     * Shows progress for the footer and loads next page request
     */
    private void requestPage() {
        if (adapter != null) {
            adapter.showProgress();
        }
        loadRequest();
    }

    @Override
    public void onRetry() {
        // mCurrentPage still holds the page that failed, so the footer retry requests that same
        // page again.
        requestPage();
    }

    BroadcastReceiver mConnectionReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only while cached content is shown; loadHomeUi keeps the cache on screen and
            // requests fresh data.
            if(isAdded() && isCache) {
                ToastUtils.showText(getActivity(), "Internet Connected, Enjoy Shopping.");
                EventManager.log("Boards Refreshed!!");
                loadHomeUi();
            }
        }
    };
}
