/*
 * Shows the ratings and reviews of one design, whose id comes from the fragment arguments, and
 * loads further pages as the list scrolls. onViewCreated, the login broadcast and a submitted
 * review all go through onRatingsListPreLoad to loadRatingsList, which runs a GET request on a
 * GetRatingsListAsync that reports back to onRatingsListLoaded or onRatingsListLoadFailed. Page 1
 * builds the adapter from a full RatingsList. Each later page is a ReviewsDetails appended to that
 * list, and mPageCounter then moves to the server's next page. Flags for the host activity are
 * kept in mResultIntent and set as its result.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetRatingsListAsync;
import com.synera.android.async.ValidateReviewerAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.ratings.RatingsList;
import com.synera.android.models.ratings.Review;
import com.synera.android.models.ratings.ReviewsDetails;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.UserReviewsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for both async tasks, the ripple buttons and the adapter's retry and
 * click events, so all of them drive the same page and view state held in the fields below.
 */
public class ReviewsListFragment extends Fragment implements ValidateReviewerAsync.ValidateReviewerLoader, GetRatingsListAsync.RatingsListLoader, RippleView.OnRippleCompleteListener, UserReviewsAdapter.RetryButtonClickListener, UserReviewsAdapter.ReviewsListClicksListener {
    RecyclerView mRecyclerView;
    GetRatingsListAsync mRatingsListAsync;
    RatingsList mRatingsList;
    RelativeLayout mRelativeLayout;
    AnimationSet mAnimationSet;
    Context mContext;
    View mShadowView;
    RippleView mAddToCartRippleContainer;
    UserReviewsAdapter mUserRatingsAdapter;
    List<Review> mReviews;
    SharedPreferencesManager mAppSharedPrefs;
    Intent mResultIntent;
    RelativeLayout mConnectionContainer;
    /**
     * mTotalPages comes from the page-1 response and bounds scroll paging; mTotalItemCount is
     * refreshed from the adapter on each scroll event.
     */
    int mTotalItemCount, mTotalPages;
    boolean mLoading = true;
    /**
     * Page the next request asks for. The value 1 selects the rating URL and the page-1 parsing
     * path, and after each successful load it takes the value of mNextPage.
     */
    int mPageCounter = 1;
    String TAG = OrdersFragment.class.getSimpleName();
    SharedPreferencesManager mSharedPreferencesManager;
    ReviewsDetails mReviewsDetails;
    ValidateReviewerAsync mValidateReviewerAsync;
    ProgressDialog mProgressDialog;
    LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private long mStartTime, mEndTime;
    private MaterialProgressBar mProgressWheel;
    /**
     * Reloads from page 1 when a local "login_success" broadcast carries login_status "login", so
     * the list is fetched again with the new session headers.
     */
    private BroadcastReceiver mLoginBroadCastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("login_status").equalsIgnoreCase("login")) {
                mPageCounter = 1;
                onRatingsListPreLoad();
            }
        }
    };
    /**
     * Next page reported by the server, or Integer.MAX_VALUE once there is none, which keeps
     * mPageCounter above mTotalPages so scrolling only marks the last page.
     */
    private int mNextPage = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Collects the fade animations used in this fragment; the load steps reset it before
        // adding new ones.
        mAnimationSet = new AnimationSet(false);
        mResultIntent = new Intent();
        // Defaults for the host activity's result; later steps read the extras back, set one flag
        // and put them back.
        mResultIntent.putExtra("review_submitted", false);
        mResultIntent.putExtra("add_to_cart_clicked", false);

        // Paired with the unregister call in onDestroy, so the receiver stays registered for the
        // whole life of this fragment instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginBroadCastReciever, new IntentFilter("login_success"));
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onDestroy, which unregisters the login receiver with it.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_ratings_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        mAppSharedPrefs = new SharedPreferencesManager(getActivity());
        // Views must be bound first, since the pre-load step animates them and the load callbacks
        // fill them.
        onRatingsListPreLoad();
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initAddToCartButton(view);
        initLayoutContainer(view);
        initNoInternetView(view);
        initProgressWheel(view);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connection_container);

        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);
        RippleView retryButtonRippleContainer = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButtonRippleContainer.setOnRippleCompleteListener(this);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void setAddToCartOption() {
        // The add-to-cart button and its shadow stay hidden for the "Feeds" source or when
        // in_stock is false; otherwise both fade in. This runs only after page 1 loads, so the
        // button appears only once reviews are shown.
        if (getArguments().containsKey("source") && getArguments().getString("source").equals("Feeds")) {
            mAddToCartRippleContainer.setVisibility(View.GONE);
            mShadowView.setVisibility(View.GONE);
        } else if (!getArguments().getBoolean("in_stock")) {
            mAddToCartRippleContainer.setVisibility(View.GONE);
            mShadowView.setVisibility(View.GONE);
        } else {
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mAddToCartRippleContainer));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        }
    }

    private void initLayoutContainer(View view) {
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.container);
        // Hidden until a successful load fades it in.
        mRelativeLayout.setVisibility(View.GONE);
    }

    private void initAddToCartButton(final View view) {
        mShadowView = view.findViewById(R.id.shadowView);
        mShadowView.setVisibility(View.GONE);
        mAddToCartRippleContainer = (RippleView) view.findViewById(R.id.add_to_cart_ripple_container);
        mAddToCartRippleContainer.setOnRippleCompleteListener(this);
        mAddToCartRippleContainer.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rating_review_list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mTotalItemCount = mUserRatingsAdapter.getItemCount();

                // Load the next page once the second-to-last item becomes visible
                if (linearLayoutManager.findLastVisibleItemPosition() == mTotalItemCount - 2) {
                    mLoading = false;
                    // By now mPageCounter already holds the next page. For example, with 3 total
                    // pages, once page 3 loads with no next page it is Integer.MAX_VALUE, so this
                    // falls through to lastPage. Repeated scroll events while a page is loading
                    // are absorbed by the running-task check in loadRatingsList.
                    if (mPageCounter <= mTotalPages) {
                        Logger.d(TAG, "pagecounter<=totalItemCount: " + mPageCounter + " " + mTotalItemCount);
                        onRetryButtonClickedBottom();
                    } else {
                        Logger.d(TAG, "Last page done");
                        mUserRatingsAdapter.lastPage();
                    }
                }
            }
        });
    }

    private void onNoInternet() {
        // Used only for page-1 failures: it swaps the progress wheel for the retry view and hides
        // the list container.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Retry from the full-screen no-connection view; mPageCounter is unchanged, so the same page
     * is requested again.
     */
    private void onRetryButtonClicked() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        loadRatingsList();
    }

    @Override
    public void onRetryButtonClickedBottom() {
        // Both the bottom retry button and scroll paging land here; any exception is reported to
        // both crash loggers with the page number instead of propagating.
        try {
            mUserRatingsAdapter.showProgress();
            loadRatingsList();
        } catch (Exception e) {
            CrashReportManager.logException(Integer.valueOf(1), TAG, "onRetryButtonBottom pageCoutner " + mPageCounter, e);
            Crashlytics.logException(new Throwable(TAG + " Page number " + mPageCounter + "\n" + e.toString()));
        }
    }

    @Override
    public void onRatingsListPreLoad() {
        // Every caller loads page 1, so a page request still running is replaced.
        if (mRatingsListAsync != null) {
            mRatingsListAsync.cancel(true);
            mRatingsListAsync = null;
        }
        mAnimationSet.reset();
        if (mRelativeLayout.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRelativeLayout));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));

        loadRatingsList();
    }

    @Override
    public void onReviewSubmitSuccess() {
        // Reloads page 1 so the page-1 data, including the user's own rating and review, is
        // fetched again.
        mPageCounter = 1;
        mNextPage = 0;
        onRatingsListPreLoad();
    }

    @Override
    public void loadRatingsList() {

        // getString and getActivity below need the fragment attached, and this method can be
        // called from callbacks after it is detached.
        if (!isAdded())
            return;

        // Starts a request only when none is running, so overlapping scroll triggers send one
        // request per page. A finished task is replaced by a new one.
        if (mRatingsListAsync == null || mRatingsListAsync.getStatus() != AsyncTask.Status.RUNNING) {
            String url;
            // Page 1 uses the rating endpoint, whose body is parsed as a full RatingsList. Later
            // pages use the paged reviews endpoint, whose body is parsed as ReviewsDetails; page
            // 3, for example, requests "/reviews?page=3".
            if (mPageCounter == 1)
                url = "https://api.synera.com/api/v1/designs/" + getArguments().get("design_id") + "/reviews/rating";
            else
                url = "https://api.synera.com/api/v1/designs/" + getArguments().get("design_id") + "/reviews?page=" + mPageCounter;
            // Start of the timing that is sent with the success or failure event.
            mStartTime = System.currentTimeMillis();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Token", getString(R.string.token));
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());

            // Session headers come from the stored login response, each being the first element of
            // the matching array under "mHeaders". If parsing fails, the request still goes out
            // without them.
            if (mSharedPreferencesManager.getLoggedIn()) {
                try {
                    JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                    headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                    headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " + jsonObject.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
            }
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();
            // Each request gets a new task. The field keeps it so later calls can tell whether it
            // is still running and so it can be cancelled.
            mRatingsListAsync = new GetRatingsListAsync(this, getActivity());
            mRatingsListAsync.executeTask(request);
        }
    }

    @Override
    public void couldNotLoadRatingsList() {

    }

    @Override
    public void onRatingsListLoaded(Response response) {
        // Every outcome starts from an empty animation set.
        mAnimationSet.reset();

        if (response.getResponseCode() == 200) {
            mEndTime = System.currentTimeMillis();
            tagReviewsLoadEventSuccess();
            Gson gson = new Gson();
            try {

                // mPageCounter still holds the page that was requested, since it only advances
                // near the end of this method.
                if (mPageCounter == 1) {
                    // The raw page-1 body is passed back to the host activity.
                    mResultIntent.putExtra("ratings_list", response.getBody());
                    mRatingsList = gson.fromJson(response.getBody(), RatingsList.class);
                    mReviews = mRatingsList.getReviewsDetails().getReviews();

                    // The adapter is rebuilt on every page-1 load, so a reload after login or a
                    // new review drops all appended pages.
                    mUserRatingsAdapter = new UserReviewsAdapter(
                            this,
                            mRatingsList,
                            this,
                            mRatingsList.getUserRating() == null ? null : mRatingsList.getUserRating(),
                            mRatingsList.getUserReview() == null ? null : mRatingsList.getUserReview(),
                            (Integer) getArguments().get("design_id"), this, getChildFragmentManager());
                    mRecyclerView.swapAdapter(mUserRatingsAdapter, false);
                    mUserRatingsAdapter.notifyDataSetChanged();
                    // Read by the scroll listener to decide whether another page exists.
                    mTotalPages = mRatingsList.getReviewsDetails().getTotalPages();

                    if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                    }
                    if (mConnectionContainer.getVisibility() == View.VISIBLE) {
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                    }
                    if (mRecyclerView.getVisibility() == View.GONE) {
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                    }

                    setAddToCartOption();
                    // Shared with the later-page branch so that the next-page check below reads
                    // one field either way.
                    mReviewsDetails = mRatingsList.getReviewsDetails();
                } else {
                    mReviewsDetails = gson.fromJson(response.getBody(), ReviewsDetails.class);
                    // Later pages are appended to the reviews list held by mRatingsList. Page 1
                    // data is never re-fetched here.
                    // Row 0 holds the average stats, so new reviews start one past the old ones.
                    int insertStart = mRatingsList.getReviewsDetails().getReviews().size() + 1;
                    mRatingsList.getReviewsDetails().getReviews().addAll(mReviewsDetails.getReviews());

                    // For example, with 10 reviews shown in rows 1 to 10 and 5 new ones, rows 11
                    // to 15 are inserted.
                    mUserRatingsAdapter.notifyItemRangeInserted(insertStart, mReviewsDetails.getReviews().size());
                }

                // A null next page marks the end: the adapter is told at once, and mNextPage
                // becomes Integer.MAX_VALUE so the scroll listener's page check fails from then
                // on.
                if (mReviewsDetails.getNextPage() == null) {
                    mNextPage = Integer.MAX_VALUE;
                    mUserRatingsAdapter.lastPage();
                } else
                    mNextPage = mReviewsDetails.getNextPage();

                // A reload's fade-out may still be running; it would hide the list when it ends.
                if (!mRelativeLayout.isShown() || mRelativeLayout.getAnimation() != null) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRelativeLayout));
                }

                // Must run after mNextPage is set; page 1 with a next page of 2 leaves
                // mPageCounter at 2 for the next scroll.
                setNextPage();
                // reviews_loaded is added to the existing extras, and the activity result is
                // refreshed after every successful page.
                Bundle bundle = mResultIntent.getExtras();
                bundle.putBoolean("reviews_loaded", true);
                mResultIntent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, mResultIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Response issue " + response.getBody() + "\n" + e.toString()));
                couldNotLoadRatingsList();
            }
        } else {
            onRatingsListLoadFailed(response);
        }
    }

    private void setNextPage() {
        mPageCounter = mNextPage;
    }

    @Override
    public void onRatingsListLoadFailed(Response response) {
        int response_code = response.getResponseCode();
        mEndTime = System.currentTimeMillis();
        // Code 0 is treated as no connection, as in onValidateReview, and is not tagged as an
        // analytics event.
        if (response_code != 0) {
            tagReviewsLoadEventFailed(response);
        }
        // Page-1 failures switch to the full-screen retry view, while later pages only hide the
        // adapter's bottom progress and leave the loaded reviews in place. Codes other than 0 and
        // 500 are tagged but change no view.
        if (mPageCounter == 1) {

            if (response_code == 0) {
                onNoInternet();
            } else if (response_code == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            }
        } else {
            if (response_code == 0) {
                onNoInternetBottom();
            } else if (response_code == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternetBottom();
            }
        }
    }

    private void onNoInternetBottom() {
        // mPageCounter is unchanged, so the next scroll or bottom retry requests the same page.
        mUserRatingsAdapter.hideProgress();
    }

    @Override
    public void onRatingsListPostLoad() {

    }

    /**
     * The response body and code are read inside a try block, so a failure while reading them
     * still sends the event with the email and timing.
     */
    private void tagReviewsLoadEventFailed(Response response) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        try {
            attributes.put("Response", response.getBody());
            attributes.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        // Uses mStartTime from loadRatingsList and mEndTime set in the load callback.
        attributes.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Reviews Loading Failed", attributes);
    }

    private void tagReviewsLoadEventSuccess() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        attributes.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Reviews Loading Success", attributes);
    }

    /**
     * Entry point for the write-review click; the dialog only opens after the reviewer check
     * succeeds.
     */
    public void onWriteReviewClicked(Integer design_id) {
        validateReview(design_id);
    }

    @Override
    public void onComplete(RippleView view) {
        // Dispatches on the view id because both ripple buttons share this listener.
        switch (view.getId()) {
            case R.id.add_to_cart_ripple_container:
                // Sets add_to_cart_clicked on the result and closes the activity, leaving the host
                // to act on the flag.
                Bundle bundle = mResultIntent.getExtras();
                bundle.putBoolean("add_to_cart_clicked", true);
                mResultIntent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, mResultIntent);
                getActivity().finish();
                break;
            case R.id.retry_button_ripple_container: {
                onRetryButtonClicked();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the list and reviewer tasks, closes the progress dialog and unregisters the login
        // receiver that onCreate registered.
        if (mRatingsListAsync != null) {
            mRatingsListAsync.cancel(true);
        }
        if (mSharedPreferencesManager != null)
            mSharedPreferencesManager = null;

        if (mValidateReviewerAsync != null && !mValidateReviewerAsync.isCancelled()) {
            mValidateReviewerAsync.cancel(true);
            mValidateReviewerAsync = null;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLoginBroadCastReciever);
    }

    @Override
    public void validateReview(Integer mDesignId) {
        // The dialog can be cancelled by the user. It is dismissed in onValidateReview while the
        // fragment is still added, and otherwise in onDestroy.
        mProgressDialog = ProgressDialog.show(getActivity(), null, "Verifying...");
        mProgressDialog.setCancelable(true);

        // The reviewer check is made per design, so the id goes in the query string.
        String Url = "https://api.synera.com/api/v1/user/reviewer?design_id=" + mDesignId;

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headers.put("Token", getString(R.string.token));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());

        // Adds the same session headers as loadRatingsList. The login flag is read through
        // mAppSharedPrefs and the stored response through a new manager, and if parsing fails the
        // check is sent without them.
        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject jsonObject = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }

        Request request = new Request.RequestBuilder(Url, Request.RequestTypeEnum.GET).setHeaders(headers).build();

        // The design id travels with the task and comes back in onValidateReview.
        mValidateReviewerAsync = new ValidateReviewerAsync(this, mDesignId);
        mValidateReviewerAsync.executeTask(request);

    }

    @Override
    public void onValidateReview(Response response, Integer mDesignId) {
        // Once detached there is no activity for snackbars, and the dialog stays open until
        // onDestroy dismisses it.
        if (isAdded()) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            if (response.getResponseCode() == 0) {
                Utils.showSnackbar(getResources().getString(R.string.no_internet), getActivity());
            } else {
                // A 200 lets the adapter open its write-review dialog, and a 403 is shown as
                // missing purchase history.
                if (response.getResponseCode() == 200) {
                    mUserRatingsAdapter.showWriteReviewDialogFragment(getActivity());
                } else if (response.getResponseCode() == 403) {
                    Utils.showSnackbar("You need to have successful purchase history before you can review this product.", getActivity());
                } else {
                    Utils.showSnackbar("Some Error Occurred", getActivity());
                }
            }
        }
    }
}
