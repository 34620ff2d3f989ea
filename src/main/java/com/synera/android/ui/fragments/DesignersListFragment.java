/*
 * Shows a paginated, two-column staggered grid of designers fetched over HTTP, with a full-screen
 * progress or retry overlay for the first page and a footer spinner for later pages. onViewCreated
 * builds the query from the fragment arguments and starts page 1 through getNextPage, which runs
 * one DesignersListAsync task at a time. The task calls back into DesignersListLoaded or
 * DesignersListLoadFailed. The scroll listener, the loading flag and the page fields mPageCounter,
 * mNextPage and mTotalPages together decide when the next page is requested and when the adapter
 * is told the last page is reached.
 */
package com.synera.android.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.async.designer.DesignersListAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.EventManager;
import com.synera.android.models.designerslist.Designer;
import com.synera.android.models.designerslist.DesignersList;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.adapters.DesignersListAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own retry-ripple listener, pagination driver, async-task callback and adapter click
 * handler, so all of these share the fields below.
 */
public class DesignersListFragment extends Fragment implements RippleView.OnRippleCompleteListener,
        PaginatedDataLoader, DesignersListAsync.DesignersListLoader, DesignersListAdapter.DesignerClickListener{

    private final String TAG = DesignersListFragment.class.getSimpleName();
    /**
     * Holds the query string beginning with '?', for example "?key=sorted&value=x", and
     * getNextPage appends "&page=N" to it; the tag helpers parse it back into key and value.
     */
    String urlParams = "";

    private RecyclerView mDesignersListRecyclerView;
    private MaterialProgressBar mProgressWheel;
    private ProgressWheel mProgressWheelBottom;
    private LinearLayout mProgressWheelLL;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;

    AnimationSet mAnimationSet;
    DesignersListAdapter mDesignersListAdapter;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private DesignersListAsync mDesignersListAsync;
    DesignersList mDesignersList;
    List<Designer> mDesigners;

    /**
     * Filled on every scroll callback from the layout manager; pastVisiblesItems holds the last
     * visible position of each of the two grid columns.
     */
    int visibleItemCount;
    int totalItemCount;
    int[] pastVisiblesItems;

    /**
     * Lets the near-end check trigger a page request only while true; the check sets it false and
     * the second scroll test sets it true again.
     */
    boolean loading = true;

    /**
     * Number of items before the end at which the next page is requested.
     */
    static int sThreshHold = 10;
    /**
     * Page that is requested, or was last requested, and appended to the URL; page 1 selects the
     * first-page code paths in the callbacks.
     */
    int mPageCounter = 1;
    /**
     * Next page number reported by the server, or Integer.MAX_VALUE once the server reports none;
     * setNextPage copies it into mPageCounter.
     */
    int mNextPage = 1;
    int mTotalPages;

    String url = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One shared set reused by every state change; each change resets it before adding its
        // animations.
        mAnimationSet = new AnimationSet(false);
    }

    /**
     * When args is null, no arguments are set, and buildUrl later reads the "type" value from
     * getArguments().
     */
    public static DesignersListFragment newInstance(Bundle args) {
        DesignersListFragment fragment = new DesignersListFragment();
        if(args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designers_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must exist before buildUrl and getFirstPageData, because getFirstPageData
        // changes overlay visibility and the callbacks use the RecyclerView.
        initViews(view);
        buildUrl();
        getFirstPageData();
    }

    /**
     * Chooses the query from the "type" argument, compared without regard to case:
     * "mostLikelyToBuyDesignerList" uses designer_ids under key=list, and "Designers List" uses
     * value under key=sorted. Any other type leaves urlParams empty.
     */
    private void buildUrl() {
        Bundle bundle = getArguments();
        String value = bundle.getString("type");

        if(value.equalsIgnoreCase("mostLikelyToBuyDesignerList")) {
            urlParams = "?key=list&value="+bundle.getString("designer_ids");

        } else if (value.equalsIgnoreCase("Designers List")) {
            urlParams = "?key=sorted&value="+bundle.getString("value");
        }
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
    }

    private void initRecyclerView(View view) {
        mDesignersListRecyclerView = (RecyclerView) view.findViewById(R.id.designersListRecyclerView);

        // Two vertical spans, which is why the scroll logic below reads exactly two column
        // positions.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mDesignersListRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mDesignersListRecyclerView.setHasFixedSize(true);

        mDesignersListRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        mDesignersListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
                totalItemCount = mStaggeredGridLayoutManager.getItemCount();
                pastVisiblesItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);

                // mNextPage is never set to 0 by the code shown; it starts at 1, and the callback
                // sets it to the server value or Integer.MAX_VALUE.
                if (loading && (mNextPage != 0)) {
                    // Triggers when either column's last visible position is within the threshold
                    // of the end. Example: 40 items and the threshold of 10 give a trigger point
                    // of 30, so a last visible position of 29 (29+1=30) starts the load.
                    if ((pastVisiblesItems[1] + 1) >= totalItemCount - sThreshHold || (pastVisiblesItems[0] + 1) >= totalItemCount - sThreshHold) {
                        loading = false;
                        setNextPage();
                        // After the final page, mNextPage is Integer.MAX_VALUE, so mPageCounter
                        // exceeds any smaller total and the adapter is told lastPage instead of
                        // fetching again.
                        if (mPageCounter <= mTotalPages) {
                            onRetryButtonClicked();
                        } else {
                            mDesignersListAdapter.lastPage();
                        }
                    }
                }
                if(!loading) {
                    // Re-arms the trigger once first-column progress satisfies total minus visible
                    // <= position plus visible. With 40 items and 8 visible, any first-column
                    // position of 24 or more meets it, so at the example trigger point above the
                    // flag is set true again in the same callback. getNextPage's RUNNING check is
                    // what stops a second request while one is in flight.
                    if (totalItemCount - visibleItemCount <= pastVisiblesItems[0] + visibleItemCount) {
                        loading = true;
                    }
                }
            }
        });
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel  = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelBottom = (ProgressWheel) view.findViewById(R.id.progressWheelBottom);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        onRetryButtonClicked();
    }

    @Override
    public void getNextPage() {
        // Skips the request while a task is running; otherwise it replaces the finished task with
        // a fresh one, because an AsyncTask instance can be executed only once.
        if(mDesignersListAsync.getStatus() != AsyncTask.Status.RUNNING) {
            mDesignersListAsync.cancel(true);
            mDesignersListAsync = new DesignersListAsync(this);
            // The page number comes from mPageCounter, so callers must set it before calling, as
            // setNextPage does on scroll. A retry resends the same page.
            url = "https://api.store.example/api/v1/designers"+urlParams+"&page="+mPageCounter;
            HashMap<String, String> header = new HashMap<>();
            header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            header.put("Token", getString(R.string.token));
            header.put("app_source", NetworkUtil.getSource());
            header.put("app_version", NetworkUtil.getAppVersion());
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(header)
                    .build();
            // For page 1 the full-screen overlay from getFirstPageData shows progress instead of
            // the adapter footer.
            if(mPageCounter != 1) {
                mDesignersListAdapter.showProgress();
            }
            mDesignersListAsync.executeTask(request);
        }

    }

    @Override
    public void setNextPage() {
        mPageCounter = mNextPage;
    }

    @Override
    public void onNoInternet() {
        // Builds the retry screen: the progress layout and any visible list get fade-out
        // animations, and the container is shown with the no-internet layout faded in. Retry later
        // goes through onComplete to onRetryButtonClicked.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mDesignersListRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mDesignersListRecyclerView));
        }
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    @Override
    public void getFirstPageData() {
        try {
            // Shows the overlay container with the progress layout and hides the list and retry
            // view before page 1 is requested.
            mAnimationSet.reset();
            mConnectionContainer.setVisibility(View.VISIBLE);
            mNoInternetLL.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mDesignersListRecyclerView.setVisibility(View.GONE);
            // When no task exists yet, loadDesignersList creates one; otherwise getNextPage
            // replaces it if it is not running. Any exception is logged to Crashlytics instead of
            // being thrown.
            if (mDesignersListAsync != null) {
                getNextPage();
            } else {
                loadDesignersList();
            }
        } catch(Exception e) {
            Crashlytics.logException(new Throwable(TAG+" URL Dead\n"+e.toString()));
        }
    }

    @Override
    public void loadDesignersList() {
        mDesignersListAsync = new DesignersListAsync(this);
        getNextPage();
    }

    @Override
    public void DesignersListLoaded(Response response) {
        try{
            // Parsing or any later step that throws goes to the catch, which logs the raw body.
            mDesignersList = new Gson().fromJson(response.getBody(), DesignersList.class);
            // Page 1 creates a new adapter around the parsed list and swaps it in. Later pages
            // append to mDesigners and report only the new range. Example: 20 existing items and
            // 20 new ones give notifyItemRangeInserted(20, 20).
            if (mPageCounter == 1) {
                mDesigners = mDesignersList.getDesigners();
                mDesignersListAdapter = new DesignersListAdapter(this, mDesigners);
                mDesignersListRecyclerView.swapAdapter(mDesignersListAdapter, false);
            } else {
                int insertStart = mDesigners.size();
                mDesigners.addAll(mDesignersList.getDesigners());
                mDesignersListAdapter.notifyItemRangeInserted(insertStart, mDesigners.size() - insertStart);
            }
            mTotalPages = mDesignersList.getTotalPages();
            if(mDesignersList.getNextPage()!=null){
                mNextPage = mDesignersList.getNextPage();
            } else {
                // A null next page marks the end, and the large value makes the scroll check see
                // mPageCounter above mTotalPages.
                mNextPage = Integer.MAX_VALUE;
                mDesignersListAdapter.lastPage();
            }
            mNoInternetLL.setVisibility(View.GONE);
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
            // Only the first page has the full-screen progress layout to remove and the list to
            // reveal; later pages only need the overlay container faded out.
            if (mPageCounter == 1) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mDesignersListRecyclerView));
            }
            tagDesignersListLoadSuccess(response);
        } catch (Exception e){
            Crashlytics.logException(new Throwable(TAG+" Issue in Response\n"+response.getBody()+"\n"+e.toString()));
            // A failed later page, or a failure after data already exists, leaves the current list
            // on screen instead of switching to the retry view.
            if (mPageCounter == 1 && mDesigners == null) {
                couldNotLoadDesignerListing();
            }
        }

    }

    private void tagDesignersListLoadSuccess(Response response) {
        // Parses urlParams positionally. "?key=sorted&value=x" becomes "key=sorted&value=x", then
        // splits into two pairs, giving key "sorted" and value "x". Any exception here reaches
        // DesignersListLoaded's catch.
        String stringParams = urlParams.substring(1);
        String[] arrayParams = stringParams.split("&");
        String key = arrayParams[0].split("=")[1];
        String value = arrayParams[1].split("=")[1];

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Request URL",url);
        map.put("Request Params",urlParams);
        map.put("Page Number",String.valueOf(mPageCounter));
        map.put("key",key);
        map.put("value",value);
        EventManager.tagEvent("Designers List Load Success", map);
    }

    @Override
    public void DesignersListLoadFailed(Response response) {
        // Page 1 failures change the full-screen state, and later-page failures only affect the
        // footer. Response code 0 is sent to the no-internet handlers on both paths.
        if (mPageCounter == 1) {
            if (response.getResponseCode() == 0) {
                onNoInternet();
            } else if (response.getResponseCode() == 204) {
                // A 204 on page 1 shows an indefinite message, and pressing Dismiss also finishes
                // the hosting activity.
                final Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(android.R.id.content), "No content found for the applied Sort/Filter", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                        getActivity().finish();
                    }
                });
                // Changing snackbar background color
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
                snackbar.show();
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mDesignersListRecyclerView));
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else        couldNotLoadDesignerListing();
        } else {
            // For later pages, 204 is treated as reaching the end, and other failures hide the
            // footer spinner. Code 500 and unlisted codes also show a toast.
            if (response.getResponseCode() == 0) {
                onNoInternetBottom();
            } else if (response.getResponseCode() == 204) {
                mDesignersListAdapter.lastPage();
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternetBottom();
            } else couldNotLoadDesignerListingBottom();
        }
        // Only failures other than 204 and 0 are tagged, and parsing errors from urlParams are
        // logged instead of being thrown.
        if (!(response.getResponseCode() == 204 || response.getResponseCode() == 0)) {
            try {
                tagDesignersListLoadFailed(response);
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG+" Issue in Params\n"+urlParams+"\n"+e.toString()));
            }
        }
    }

    private void tagDesignersListLoadFailed(Response response) {
        String stringParams = urlParams.substring(1);
        String[] arrayParams = stringParams.split("&");
        String key = arrayParams[0].split("=")[1];
        String value = arrayParams[1].split("=")[1];

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(EventManager.getEmailIdKey(),EventManager.getEmailIdValue());
        map.put("Response Code",String.valueOf(response.getResponseCode()));
        map.put("Response", response.getBody());
        map.put("Request URL",url);
        map.put("Page Number",String.valueOf(mPageCounter));
        map.put("key",key);
        map.put("value",value);
        EventManager.tagEvent("Designers List Load Failed",map);
    }

    /**
     * Unlisted first-page errors reuse the no-internet retry screen.
     */
    private void couldNotLoadDesignerListing() {
        onNoInternet();
    }

    private void couldNotLoadDesignerListingBottom() {
        Toast.makeText(getActivity(), "Problem Loading Designers", Toast.LENGTH_LONG).show();
        onNoInternetBottom();
    }

    /**
     * Hides the footer spinner that getNextPage showed for pages after the first.
     */
    private void onNoInternetBottom( ) {
        mDesignersListAdapter.hideProgress();
    }

    @Override
    public void setFirstPageData(String content) {

    }

    /**
     * Ignores positions at or beyond the size of mDesigners. Otherwise it opens DesignerActivity
     * with the designer id as a string, the name, and a fixed Source of "Designers List", then
     * tags the click.
     */
    @Override
    public void onDesignerClicked(int position) {
        //start new activity. bundle data
        if (position < mDesigners.size()) {
            int designerId = mDesigners.get(position).getId();
            String designerName = mDesigners.get(position).getName();
            Bundle extra = new Bundle();
            extra.putString("designer_id", String.valueOf(designerId));
            extra.putString("designer_name", designerName);
            extra.putString("Source", "Designers List");

            Intent designerIntent = new Intent(getActivity(), DesignerActivity.class);
            designerIntent.putExtras(extra);
            startActivity(designerIntent);

            tagDesignerClicked(position);
        }
    }

    private void tagDesignerClicked(int position) {
        int designerId = mDesigners.get(position).getId();
        String designerName = mDesigners.get(position).getName();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(EventManager.getEmailIdKey(),EventManager.getEmailIdValue());
        map.put("Designer Id", String.valueOf(designerId));
        map.put("Designer Name", designerName);
        EventManager.tagEvent("Designers List Designer Clicked", map);
    }

    /**
     * Re-requests the page in mPageCounter, for both the retry button and the scroll trigger.
     */
    @Override
    public void onRetryButtonClicked() {
        getNextPage();
    }
}
