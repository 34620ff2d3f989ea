/*
 * Shows a paged list of the followers of one designer, whose id and name come from the fragment
 * arguments. onViewCreated, the retry controls and the login, follow and unfollow broadcasts all
 * lead to onPreLoadDesignerFollowers, which shows the loading state and calls
 * loadDesignerFollowers. loadDesignerFollowers builds a GET request, adding auth headers when a
 * user is logged in, and runs it on DesignerFollowersAsync, which answers through
 * onDesignerFollowersLoaded or onDesignerFollowersLoadFailure. Page 1 replaces the adapter and
 * records the total page count; later pages, asked for when the list is scrolled to its last item,
 * are appended to the same follower list. pageCounter holds the page to request next, is
 * incremented only after a 200 response, and is set back to 1 before a full reload.
 */
package com.synera.android.ui.fragments.designer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.designer.DesignerFollowersAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.desinger.DesignerFollowers;
import com.synera.android.models.desinger.Follower;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.adapters.DesignerFollowersAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the callback target for the follower loader, the retry ripple, the adapter's bottom
 * retry button and the designer screen's login flow.
 */
public class DesignerFollowersFragment extends Fragment implements DesignerFollowersAsync.DesignerFollowersLoader, RippleView.OnRippleCompleteListener, DesignerFollowersAdapter.RetryButtonClickListener, DesignerFragment.LoginListener {
    String TAG = DesignerFollowersFragment.class.getSimpleName();
    NestedScrollView mNestedScrollView;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mProgressWheelLL;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    DesignerFollowersAdapter mDesignerFollowersAdapter;
    /**
     * Set in onAttach and used in onDestroy to unregister the broadcast receivers.
     */
    private WeakReference<DesignerActivity> mReference;
    /**
     * A single set is reset before each change of screen state, so fades from an earlier state do
     * not mix with the new ones.
     */
    AnimationSet mAnimationSet;
    private TextView mNoFollowers;
    /**
     * Start and end times of a request, in milliseconds, used only for the elapsed time in the
     * analytics events.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Reloads from page 1 only when the "login_status" extra equals "login", ignoring case.
     */
    private BroadcastReceiver mLoginBroadCastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("login_status").equalsIgnoreCase("login")) {
                pageCounter = 1;
                onPreLoadDesignerFollowers();
            }
        }
    };
    SharedPreferencesManager mSharedPreferencesManager;

    boolean loading = true;
    int lastVisibleItem;
    int totalItemCount;

    /**
     * Backs the adapter; later pages are added to this same list so the adapter can be told about
     * only the inserted range.
     */
    List<Follower> mFollowers;
    List<Follower> mNewPageFollowers;

    /**
     * Read only from the page 1 response; the scroll listener and the success handler compare
     * pageCounter against it.
     */
    int mTotalPages;

    /**
     * Any follow event reloads the list from page 1, whatever the intent carries.
     */
    private BroadcastReceiver mFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pageCounter = 1;
            onPreLoadDesignerFollowers();
        }
    };

    /**
     * Same full reload as for a follow, for the unfollow broadcast.
     */
    BroadcastReceiver mUnFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pageCounter = 1;
            onPreLoadDesignerFollowers();
        }
    };

    /**
     * The page number put into the next request; it starts at 1.
     */
    private int pageCounter = 1;

    @Override
    public void onDesignerFollowersLoadSuccess(Response response) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the host must be a DesignerActivity, otherwise attaching throws
        // ClassCastException.
        mReference = new WeakReference<>((DesignerActivity) activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        // Receivers are registered in onCreate and removed in onDestroy, so they stay live for the
        // whole fragment life, not just while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginBroadCastReciever,
                new IntentFilter("login_success"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFollowReceiver,
                new IntentFilter("follow_click"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUnFollowReceiver,
                new IntentFilter("Unfollow_click"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_designer_followers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first, because the preload step touches the views it looks up.
        onPreLoadDesignerFollowers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags the screen each time it returns to the foreground, not only on the first show.
        EventManager.tagAppFlow("Designer Followers Screen");
    }

    private void initViews(View rootView) {
        initRecyclerView(rootView);
        initProgressWheel(rootView);
        initNoInternetView(rootView);
        initNoFollowersTextView(rootView);
        initNestedScrollViewContainer(rootView);
    }

    private void initNestedScrollViewContainer(View rootView) {
        mNestedScrollView = rootView.findViewById(R.id.scrolling_container);
    }

    private void initNoFollowersTextView(View rootView) {
        mNoFollowers = rootView.findViewById(R.id.no_followers);
        // Hidden at start; only a load result with no followers makes it visible.
        mNoFollowers.setVisibility(View.GONE);
    }

    private void initNoInternetView(View rootView) {
        mConnectionContainer = rootView.findViewById(R.id.connection_container);
        mNoInternetLL = rootView.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);

        RippleView retryRipple = rootView.findViewById(R.id.retry_button_ripple_container);
        // A completed ripple on the retry button reaches onComplete.
        retryRipple.setOnRippleCompleteListener(this);

    }

    private void initProgressWheel(View rootView) {
        mProgressWheelLL = rootView.findViewById(R.id.progressWheelLL);
        mProgressWheel = rootView.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initRecyclerView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Kept as a typed reference so the scroll listener can call findLastVisibleItemPosition.
        mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = mDesignerFollowersAdapter.getItemCount();
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

                // Reached the bottom: load the next page or mark the list as complete
                if (lastVisibleItem == totalItemCount - 1) {
                    loading = false;
                    // Example: with mTotalPages 3, a successful page 1 leaves pageCounter at 2, so
                    // reaching the bottom asks for page 2; after page 3 succeeds the counter is 4,
                    // and the footer is marked as the last page instead. While a later page is
                    // still loading, repeated scroll events are dropped by the running-task check
                    // in loadDesignerFollowers.
                    if (pageCounter <= mTotalPages) {
                        Logger.d(TAG, "pagecounter<=totalItemCount: " + pageCounter + " " + totalItemCount);
                        onRetryButtonClickedBottom();
                    } else {
                        Logger.d(TAG, "Last page done");
                        mDesignerFollowersAdapter.lastPage();
                    }
                }
            }


        });
        // Starts hidden and is faded in only after page 1 returns followers.
        mRecyclerView.setVisibility(View.GONE);
    }


    /**
     * Replaces the loading state with the no-internet view and hides the list.
     */
    private void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mRecyclerView.setVisibility(View.GONE);
    }


    /**
     * Reloads with the current pageCounter, which is still 1 after a page 1 failure because the
     * counter only moves on success.
     */
    public void onRetryButtonClicked() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        onPreLoadDesignerFollowers();

    }

    /**
     * Used by onLoginComplete to force the next load to start from page 1.
     */
    public void setPageCounter(int pageCounter) {
        this.pageCounter = pageCounter;
    }

    private void tagDesignerFollowersLoadSuccessEvent() {
        HashMap<String, String> data = new HashMap<String, String>();
        // Example: a start of 1000 and an end of 1350 give 350.0, sent as the text "350.0".
        double numberOfMilliSecondTaken = mEndTime - mStartTime;
        data.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Bundle.getLong returns 0 when "designer_id" is absent, so the event then carries "0".
        data.put("Designer Name", getArguments().getString("designer_name"));
        data.put("Designer Id", String.valueOf(getArguments().getLong("designer_id")));
        data.put("Number Of milliseconds Taken", String.valueOf(numberOfMilliSecondTaken));
        EventManager.tagEvent("Designer's Followers Loading Success", data);


    }


    /**
     * Called only on the 200 path of onDesignerFollowersLoaded, after the page has been shown.
     */
    private void setNextPage() {
        this.pageCounter++;
    }

    /**
     * Called only for a non-zero response code, so the body and code sent here come from a real
     * server reply.
     */
    private void tagDesignerFollowersLoadFailedEvent(Response response) {
        HashMap<String, String> data = new HashMap<String, String>();
        double numberOfMilliSecondTaken = mEndTime - mStartTime;
        data.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        data.put("Response", response.getBody());
        data.put("Response Code", response.getResponseCode() + "");
        data.put("Designer Name", getArguments().getString("designer_name"));
        data.put("Designer Id", String.valueOf(getArguments().getLong("designer_id")));

        data.put("Number Of milliseconds Taken", String.valueOf(numberOfMilliSecondTaken));
        EventManager.tagEvent("Designer's Followers Loading Failed", data);
    }

    /**
     * Keeps the rows already shown and only removes the loading footer.
     */
    public void onNoInternetBottom() {
        mDesignerFollowersAdapter.hideProgress();
    }

    /**
     * Hides the loading footer and shows a toast; the rows already loaded stay in place.
     */
    public void couldNotLoadProductListingBottom() {
        mDesignerFollowersAdapter.hideProgress();
        Toast.makeText(getActivity(), "Problem loading Orders", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest request when the fragment is destroyed.
        if (mDesignerFollowersAsync != null) {
            mDesignerFollowersAsync.cancel(true);
        }
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager = null;
        }
        // Unregisters through the activity held by the weak reference rather than through
        // getActivity.
        LocalBroadcastManager.getInstance(mReference.get()).unregisterReceiver(mLoginBroadCastReciever);
        LocalBroadcastManager.getInstance(mReference.get()).unregisterReceiver(mFollowReceiver);
        LocalBroadcastManager.getInstance(mReference.get()).unregisterReceiver(mUnFollowReceiver);
    }


    /**
     * The most recent request task; loadDesignerFollowers checks its status to avoid overlapping
     * requests.
     */
    DesignerFollowersAsync mDesignerFollowersAsync = null;

    @Override
    public void onRetryButtonClickedBottom() {
        // An exception from showing the footer or starting the load is logged with the page number
        // rather than thrown back to the scroll listener or the adapter.
        try {
            mDesignerFollowersAdapter.showProgress();
            loadDesignerFollowers();
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "onRetryButtonBottom pageCoutner " + pageCounter, e);
            Crashlytics.logException(new Throwable(TAG + " onRetry bottom page counter " + pageCounter + "\n" + e.toString()));
        }
    }

    @Override
    public void loginUser() {
        // mSharedPreferencesManager is assigned in loadDesignerFollowers, so this relies on a load
        // having run first; the host must also be a BaseMenuActivity.
        if (!mSharedPreferencesManager.getLoggedIn()) {
            mSharedPreferencesManager.clearLoginFragmentShown();
            Bundle loginBundle = new Bundle();
            loginBundle.putString("title", "You need to Log in to follow this user\n\nConnect using");
            BaseMenuActivity baseMenuActivity = (BaseMenuActivity) getActivity();
            baseMenuActivity.showLoginFragment(loginBundle);
        }
    }

    @Override
    public void onPreLoadDesignerFollowers() {
        mAnimationSet.reset();
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRecyclerView));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));

        mNoFollowers.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        loadDesignerFollowers();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry ripple triggers a reload; other ripples are ignored.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            onPreLoadDesignerFollowers();
        }
    }

    @Override
    public void loadDesignerFollowers() {
        // Returns early when not attached, because getArguments, getActivity and getString(int)
        // below need an attached fragment; getString would throw without one.
        if (!isAdded()) {
            return;
        }
        // When a request is already running for a page other than 1, the new call is dropped, so
        // the same later page is not requested twice.
        if (mDesignerFollowersAsync != null && mDesignerFollowersAsync.getStatus() == AsyncTask.Status.RUNNING) {
            if (pageCounter != 1) {
                return;
            }
            // A reload from page 1 replaces the running request so its result cannot arrive as page 1.
            mDesignerFollowersAsync.cancel(true);
        }
        // Timing starts just before the request is built, so the elapsed time includes header and
        // preference setup.
        mStartTime = System.currentTimeMillis();
        mDesignerFollowersAsync = new DesignerFollowersAsync(this);

        // The designer id comes from the generic Bundle.get and is turned into text, so a stored
        // long 42 becomes "42"; the page query value is the current pageCounter.
        String url = "https://api.storefront.example/api/v1/designers/" + getArguments().get("designer_id") + "/all_followers?page=" + pageCounter;

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headers.put("Token", getString(R.string.token));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        headers.put("Sub-App", EventManager.SUB_APP);

        // A new manager is made on each load and kept in the field, where loginUser later reads
        // it.
        mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        Logger.d(TAG, "logged in : " + mSharedPreferencesManager.getLoggedIn());

        // Logged-in users send their auth headers from the stored login response
        if (mSharedPreferencesManager.getLoggedIn()) {
            try {
                // The stored login response is expected to hold an "mHeaders" object whose values
                // are arrays; only the first element of each is sent. If parsing fails, the error
                // is logged and the request still goes out with whatever auth headers were added
                // before the failure.
                JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                JSONObject loginHeaders = jsonObject.getJSONObject("mHeaders");
                headers.put("access-token", loginHeaders.getJSONArray("access-token").get(0).toString());
                headers.put("client", loginHeaders.getJSONArray("client").get(0).toString());
                headers.put("token-type", loginHeaders.getJSONArray("token-type").get(0).toString());
                headers.put("uid", loginHeaders.getJSONArray("uid").get(0).toString());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }

        }

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(headers)
                .build();

        // The request runs off the calling thread; its result comes back through
        // onDesignerFollowersLoaded or onDesignerFollowersLoadFailure.
        mDesignerFollowersAsync.executeTask(request);
    }


    @Override
    public void onDesignerFollowersLoaded(Response response) {
        String jsonString = response.getBody();
        mAnimationSet.reset();
        try {
            Gson gson = new Gson();
            // Only a 200 response advances pageCounter; 204 and every other code leave it
            // unchanged.
            if (response.getResponseCode() == 200) {
                mEndTime = System.currentTimeMillis();
                tagDesignerFollowersLoadSuccessEvent();
                if (pageCounter == 1) {
                    DesignerFollowers models = gson.fromJson(jsonString, DesignerFollowers.class);
                    // With zero results the no-followers text is shown and the method returns
                    // before setNextPage, so pageCounter stays at 1.
                    if (models.getResults() > 0) {
                        mFollowers = models.getFollowers();
                        mDesignerFollowersAdapter = new DesignerFollowersAdapter(mFollowers, this);
                        // Passing false to swapAdapter keeps the existing item views for reuse
                        // instead of removing and recycling them.
                        mRecyclerView.swapAdapter(mDesignerFollowersAdapter, false);
                        mDesignerFollowersAdapter.notifyDataSetChanged();
                        // The total page count is taken from page 1 only and used for all later
                        // pages.
                        mTotalPages = models.getTotalPages();
                        mAnimationSet.reset();
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                    } else {
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoFollowers));
                        return;
                    }
                } else {
                    DesignerFollowers models = gson.fromJson(jsonString, DesignerFollowers.class);
                    mNewPageFollowers = models.getFollowers();
                    // Example: with 20 rows shown and 10 new ones, the adapter is told about
                    // positions 20 to 29 only.
                    int insertStart = mFollowers.size();
                    mFollowers.addAll(mNewPageFollowers);
                    mDesignerFollowersAdapter.notifyItemRangeInserted(insertStart, mNewPageFollowers.size());
                }

                // isShown is false if the list or any of its ancestors is hidden, in which case
                // the list is faded in.
                if (!mRecyclerView.isShown()) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                }

                // When page 1 is also the last page (mTotalPages 1), the footer is marked finished
                // right away and the counter moves to 2.
                if (pageCounter == mTotalPages) {
                    mDesignerFollowersAdapter.lastPage();
                }
                setNextPage();
                Logger.d(TAG, "Page Counter: " + pageCounter);

            } else if (response.getResponseCode() == 204) {
                // no followers
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                // A 204 means no followers: the loading views are hidden and the no-followers text
                // is shown.
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoFollowers));
            } else {
                onDesignerFollowersLoadFailure(response);
            }
        } catch (Exception e) {
            // Parse errors and other exceptions go through the failure path with the original
            // response; a 200 with a malformed body on page 1 thus sends a failure event with code
            // 200 and shows the no-internet view.
            onDesignerFollowersLoadFailure(response);
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

    }

    @Override
    public void onDesignerFollowersLoadFailure(Response response) {
        // A code of 0 is handled as the no-connection case and is the only code that skips the
        // failure event.
        int responseCode = response.getResponseCode();
        mEndTime = System.currentTimeMillis();

        if (responseCode != 0) {
            tagDesignerFollowersLoadFailedEvent(response);
        }

        // A failure on page 1 replaces the whole screen. A failure on a later page only changes
        // the footer of the existing list.
        if (pageCounter == 1) {
            if (responseCode == 0) {
                onNoInternet();
            } else if (responseCode == 204) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoFollowers));
                // On page 1 a 204 shows the no-followers text and removes the progress wheel at
                // once, not with a fade.
                mProgressWheelLL.setVisibility(View.GONE);
            } else if (responseCode == 500) {
                // A server error on page 1 shows a toast and also the no-internet view, so the
                // retry button is offered.
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else {
                onNoInternet();
            }
        } else {
            // On later pages, codes 0 and 500 only hide the footer, while 204 and any other code
            // also show a toast.
            if (responseCode == 0) {
                onNoInternetBottom();
            } else if (responseCode == 204) {
                couldNotLoadProductListingBottom();
            } else if (responseCode == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternetBottom();
            } else {
                couldNotLoadProductListingBottom();
            }
        }
    }

    @Override
    public void onLoginComplete() {
        // After login the list is reloaded from page 1 so it is fetched again with the logged-in
        // auth headers.
        this.setPageCounter(1);
        onPreLoadDesignerFollowers();
    }
}
