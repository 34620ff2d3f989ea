/*
 * Loads the designers a user follows page by page into a two-column grid. The first page is
 * requested once both the view exists and the tab is visible, from onViewCreated or from
 * setUserVisibleHint. Later pages are requested by a scroll listener near the end of the grid.
 * GetDesignersFollowingAsync reports to onDesignersDataLoadSuccess, which replaces or appends the
 * list and advances mPage, or to onDesignersDataLoadFailed and onCouldNotLoadData. For page 1
 * these choose a full-screen state through showState; for later pages they change the adapter's
 * footer. mDesignersLoaded prevents a second first-page load, local broadcasts force a reload, and
 * onDestroyView resets everything so the next view loads afresh.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetDesignersFollowingAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.designers.DesignerDetails;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.adapters.userProfile.DesignersFollowingAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The "Favourite Designers" tab of a profile: paged two-column grid of the designers "userId"
 * follows; a tap opens the designer. Loads the first time the tab is shown. Arguments: "userId"
 * (int), "my_profile", "userName".
 */
public class DesignersFollowingFragment extends Fragment implements GetDesignersFollowingAsync.DesignerDataListener,
        DesignersFollowingAdapter.DesignersClickListener, RippleView.OnRippleCompleteListener {

    private static final String TAG = "DesignersFollowingFragment";
    /**
     * The next page is requested when the last visible position is within this many items of the
     * adapter's count.
     */
    private static final int THRESHOLD = 4;
    /**
     * Read from the arguments in onCreate; a missing "userId" becomes 0 in the request URL.
     */
    private int mUserId;
    private boolean isMyProfile;
    private String mUserName;
    private RecyclerView mRecyclerView;
    private NestedScrollView mNestedScrollView;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private TextView mEmptyTextView;
    private GetDesignersFollowingAsync mGetDesignersFollowingAsync;
    private DesignersFollowingAdapter mAdapter;
    /**
     * The list shared with the adapter; later pages are appended to it in place.
     */
    private List<DesignerDetails> mDesigners;
    /**
     * The page to request next. It starts at 1 and rises after each page that loads successfully.
     */
    private int mPage = 1;
    /**
     * Taken from "total_pages" in each successful response; it stops the scroll listener once
     * mPage passes it.
     */
    private int mTotalPages = 1;
    /**
     * True once the first page has been requested for the current view.
     */
    private boolean mDesignersLoaded = false;

    public static Fragment newInstance(Bundle args) {
        DesignersFollowingFragment fragment = new DesignersFollowingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getInt("userId");
            isMyProfile = args.getBoolean("my_profile");
            mUserName = args.getString("userName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_followers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.scrolling_container);
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) view.findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter's footer spans the columns, which needs a staggered grid.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each of the two columns reports its own last visible position; the largest of
                // them counts.
                int lastVisible = 0;
                for (int position : layoutManager.findLastVisibleItemPositions(null)) {
                    lastVisible = Math.max(lastVisible, position);
                }
                // mPage > 1 means page 1 has loaded, and mPage <= mTotalPages means pages remain.
                // Example: with 20 items and lastVisible 15, 16 >= 20 - 4 triggers a load.
                // loadPage ignores calls while a task runs, so repeated scroll events start only
                // one request.
                if (mAdapter != null && mPage > 1 && mPage <= mTotalPages && lastVisible + 1 >= mAdapter.getItemCount() - THRESHOLD) {
                    loadPage();
                }
            }
        });
        // One receiver handles both actions; onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReloadReceiver, new IntentFilter("follow_designer"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReloadReceiver, new IntentFilter("login_success"));
        // Covers a tab that was already visible before its view existed; setUserVisibleHint skips
        // loading while mRecyclerView is null.
        if (getUserVisibleHint() && !mDesignersLoaded) {
            getFirstPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the user's own profile reports the screen name to UserProfileFragment.
        if (isVisibleToUser && isMyProfile) {
            UserProfileFragment.setCurrentScreen("My Favourite Designers Screen");
            if (UserProfileFragment.isUserProfileVisible) {
                UserProfileFragment.tagUserProfileScreen();
            }
        }
        if (isVisibleToUser && !mDesignersLoaded && mRecyclerView != null) {
            getFirstPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isMyProfile) {
            EventManager.tagAppFlow("User Favourite Designers Screen");
        }
    }

    private void getFirstPage() {
        // Set before the request so that a second trigger, from visibility or view creation, does
        // not start another first-page load.
        mDesignersLoaded = true;
        mPage = 1;
        // The old task is cancelled and cleared, so loadPage's running check cannot skip the new
        // page-1 request.
        if (mGetDesignersFollowingAsync != null) {
            mGetDesignersFollowingAsync.cancel(true);
            mGetDesignersFollowingAsync = null;
        }
        showState(mProgressWheelLL);
        loadPage();
    }

    private void loadPage() {
        // Only one load runs at a time; the caller is ignored while a task is running.
        if (mGetDesignersFollowingAsync != null && mGetDesignersFollowingAsync.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Requests the page held in mPage; mPage only advances when a response succeeds.
        String url = "https://api.shop.example/api/v1/user/following_designers?user_id=" + mUserId + "&page=" + mPage;
        Logger.d(TAG, url);
        mGetDesignersFollowingAsync = new GetDesignersFollowingAsync(this, getActivity());
        mGetDesignersFollowingAsync.executeTask(new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build());
    }

    /**
     * Shows one of the full-screen states (progress, retry, empty text) or, for null, the grid.
     */
    private void showState(View state) {
        // The grid shows only for null. Every other state uses the scroll container, and the
        // connection container holds the progress and retry views but not the empty text.
        mRecyclerView.setVisibility(state == null ? View.VISIBLE : View.GONE);
        mNestedScrollView.setVisibility(state == null ? View.GONE : View.VISIBLE);
        mConnectionContainer.setVisibility(state == mEmptyTextView || state == null ? View.GONE : View.VISIBLE);
        mProgressWheelLL.setVisibility(state == mProgressWheelLL ? View.VISIBLE : View.GONE);
        mNoInternetLL.setVisibility(state == mNoInternetLL ? View.VISIBLE : View.GONE);
        mEmptyTextView.setVisibility(state == mEmptyTextView ? View.VISIBLE : View.GONE);
    }

    /**
     * 200: {"designers":[...], "total_pages":N}. An empty list is handled like a 204.
     */
    @Override
    public void onDesignersDataLoadSuccess(Response response) {
        // A response that arrives after the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }
        try {
            if (response.getResponseCode() != 200) {
                onDesignersDataLoadFailed(response);
                return;
            }
            JSONObject body = new JSONObject(response.getBody());
            List<DesignerDetails> page = new Gson().fromJson(body.getJSONArray("designers").toString(), new TypeToken<List<DesignerDetails>>() {
            }.getType());
            // An empty page is relabelled 204. On page 1 this shows the empty text, and on later
            // pages it ends paging.
            if (page.isEmpty()) {
                response.setResponseCode(204);
                onDesignersDataLoadFailed(response);
                return;
            }
            // A missing "total_pages" counts as 1, so only the first page is fetched.
            mTotalPages = body.optInt("total_pages", 1);
            // Page 1 replaces the list and the adapter, which also covers a reload after a
            // broadcast or a retry.
            if (mPage == 1) {
                mDesigners = page;
                mAdapter = new DesignersFollowingAdapter(mDesigners, this);
                mRecyclerView.swapAdapter(mAdapter, false);
                onDesignerDataLoaded();
            } else {
                // Example: with 20 designers and a page of 10, the new items take positions 20 to
                // 29.
                int start = mDesigners.size();
                mDesigners.addAll(page);
                mAdapter.notifyItemRangeInserted(start, page.size());
            }
            // Example: with total_pages 3, loading page 3 makes mPage 4. The adapter is then told
            // it reached the last page, and the scroll listener stops.
            mPage++;
            if (mPage > mTotalPages) {
                mAdapter.lastPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Parse Error\n" + e.toString()));
            onCouldNotLoadData();
        }
    }

    @Override
    public void onDesignerDataLoaded() {
        showState(null);
    }

    @Override
    public void onDesignersDataLoadFailed(Response response) {
        if (!isAdded()) {
            return;
        }
        int responseCode = response.getResponseCode();
        // mPage is still the page that failed, so a value above 1 means a later page failed and
        // only the footer changes.
        if (mPage > 1) {
            if (responseCode == 204) {
                mAdapter.lastPage();
            } else {
                mAdapter.hideProgress();
            }
        } else if (responseCode == 204) {
            mEmptyTextView.setText(isMyProfile ? "You are not following any designer yet" : mUserName + " is not following any designer yet");
            showState(mEmptyTextView);
        } else {
            // Code 0 skips the snackbar and goes straight to the retry view.
            if (responseCode != 0) {
                Utils.showSnackBar(getString(R.string.try_later), getActivity(), Snackbar.LENGTH_LONG);
            }
            onCouldNotLoadData();
        }
        // Every failure is logged as an event, 204 included, with its code and page number.
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Response Code", String.valueOf(responseCode));
        eventProperties.put("Page Number", String.valueOf(mPage));
        EventManager.tagEvent("Favourite Designers Load Failure", eventProperties);
    }

    @Override
    public void onCouldNotLoadData() {
        // A later page that fails shows the footer's retry; page 1, or a missing adapter, gets the
        // full-screen retry.
        if (mPage > 1 && mAdapter != null) {
            mAdapter.hideProgress();
        } else {
            showState(mNoInternetLL);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the full-screen retry button restarts from page 1.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            getFirstPage();
        }
    }

    @Override
    public void onRetryButtonClicked() {
        // The footer retry requests the same mPage again.
        mAdapter.showProgress();
        loadPage();
    }

    @Override
    public void onDesignersItemClicked(View view, int position) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= mDesigners.size()) {
            return;
        }
        DesignerDetails designer = mDesigners.get(position);
        Bundle bundle = new Bundle();
        bundle.putLong("designer_id", designer.getId());
        bundle.putString("designer_name", designer.getName());
        bundle.putString("Source", isMyProfile ? "My Favourite Designers" : "User Favourite Designers");
        Intent intent = new Intent(getActivity(), DesignerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The own list reloads when a designer is followed or unfollowed; another user's list reloads
     * on login or logout.
     */
    private final BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Trace: on the own profile, "follow_designer" gives true != false, so the list
            // reloads, while "login_success" gives true != true, so it does not. On another user's
            // profile only "login_success" reloads. Nothing reloads before the first load.
            boolean loginChange = "login_success".equals(intent.getAction());
            if (mDesignersLoaded && isMyProfile != loginChange) {
                getFirstPage();
            }
        }
    };

    /**
     * The pager may destroy this page's view and build it again: the list then loads afresh when
     * the page is next shown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receivers registered in onViewCreated are removed here, matching the view's
        // lifetime.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReloadReceiver);
        if (mGetDesignersFollowingAsync != null) {
            mGetDesignersFollowingAsync.cancel(true);
        }
        if (mAdapter != null) {
            mAdapter.onFragmentDestroy();
        }
        // With mRecyclerView null, setUserVisibleHint skips loading until onViewCreated runs
        // again. Resetting mDesignersLoaded then lets that view load page 1.
        mAdapter = null;
        mRecyclerView = null;
        mDesignersLoaded = false;
    }
}
