/*
 * Shows designer coupons in a two-column list, loaded one page at a time from a coupons endpoint
 * using the coupon ids in the fragment arguments. getFirstPageData and getNextPage send requests
 * through a DesignerCouponsAsync task. Results come back to onDesignerCouponsLoadedSuccessfully or
 * onDesignerCouponsLoadingFailed, which either build or extend the adapter or swap in a retry
 * panel. A scroll listener shares loading, mPageCounter, mNextPage and mTotalPages with the
 * response handler, so it can ask for the next page as the list nears its end. onViewCreated must
 * run before any request, because it sets mBundle and every view the loaders touch.
 */
package com.synera.android.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.async.DesignerCouponsAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.coupons.Coupon;
import com.synera.android.models.coupons.Coupons;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.adapters.CouponsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.List;

public class CouponsFragment extends Fragment implements RippleView.OnRippleCompleteListener, PaginatedDataLoader, DesignerCouponsAsync.DesignerCouponsLoader, CouponsAdapter.CouponsClickListener {

    private final String TAG = CouponsFragment.class.getSimpleName();
    /**
     * How many items from the end of the list the scroll listener waits for before it asks for the
     * next page.
     */
    static int sThreshHold = 5;
    /**
     * One shared set that the loading, error and success paths each reset before they queue their
     * view animations.
     */
    AnimationSet mAnimationSet;
    Bundle mBundle;
    RecyclerView mCouponsRecyclerView;
    CouponsAdapter mCouponsAdapter;
    List<Coupon> mCoupons;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mProgressWheelLL, mNoInternetLL;
    private RelativeLayout mConnectionContainer;
    LinearLayoutManager mLinearLayoutManager;
    int visibleItemCount, totalItemCount;
    int[] pastVisiblesItems;
    int lastVisibleItem;
    /**
     * Gate for the scroll listener: false from the moment a next-page load is triggered until the
     * re-arm check sets it back to true.
     */
    boolean loading = true;
    /**
     * Page number sent in the request; 1 marks the first load, which uses the full-screen spinner
     * and builds a new adapter.
     */
    int mPageCounter = 1;
    /**
     * Next page number reported by the server, or Integer.MAX_VALUE once the server reports none;
     * setNextPage copies it into mPageCounter.
     */
    int mNextPage = 1;
    int mTotalPages;
    StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private DesignerCouponsAsync mDesignerCouponsAsync;
    String url = "";
    /**
     * Coupon ids from the arguments with their first and last characters stripped; they are
     * inserted as-is into the request query.
     */
    String mCouponIds = "";
    private ProgressWheel mProgressWheelBottom;

    /**
     * A null bundle is replaced by an empty one, but onViewCreated still expects the arguments to
     * hold "type" and "coupon_ids" strings.
     */
    public static CouponsFragment newInstance(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        CouponsFragment fragment = new CouponsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBundle = getArguments();
        // Only "expiring_coupons", in any letter case, gets the expiring title; any other type
        // value falls back to the new-coupons title.
        if (mBundle.getString("type").equalsIgnoreCase("expiring_coupons")) {
            getActivity().setTitle("Expiring Coupons");
        } else {
            getActivity().setTitle("New Coupons");
        }
        initViews(view);
        // Views must be initialised first, since getFirstPageData immediately changes their
        // visibility.
        getFirstPageData();
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initNoInternetView(view);
        initProgressWheel(view);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelBottom = (ProgressWheel) view.findViewById(com.synera.android.R.id.progressWheelBottom);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
    }

    private void initRecyclerView(View view) {
        mCouponsRecyclerView = (RecyclerView) view.findViewById(R.id.couponsRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Two spans; the scroll listener reads both entries of findLastVisibleItemPositions and
        // depends on this count.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mCouponsRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        mCouponsRecyclerView.setHasFixedSize(true);
        mCouponsRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mCouponsRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
                        totalItemCount = mStaggeredGridLayoutManager.getItemCount();
                        pastVisiblesItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);

                        if (loading && (mNextPage != 0)) {
                            // Fires when either column's last visible position is within the
                            // threshold of the end. Example: totalItemCount 20 gives 20 - 5 = 15,
                            // so a last visible position of 14 (14 + 1 = 15) triggers it.
                            if ((pastVisiblesItems[1] + 1) >= (totalItemCount - sThreshHold)
                                    || ((pastVisiblesItems[0] + 1) >= (totalItemCount - sThreshHold))) {
                                // Closed before the request so that further scroll events do not
                                // trigger the same page again.
                                loading = false;
                                setNextPage();
                                // Once the server reports no next page, mNextPage is
                                // Integer.MAX_VALUE, so mPageCounter exceeds mTotalPages and only
                                // the end-of-list footer is set.
                                if (mPageCounter <= mTotalPages) {
                                    // Goes through getFirstPageData, which calls getNextPage
                                    // because a task already exists after the first load.
                                    onRetryButtonClicked();
                                } else {
                                    mCouponsAdapter.lastPage();
                                }
                            }
                        }

                        if (!loading) {
                            // Re-arms the trigger. Example: total 20, visible 6, column-0 last
                            // position 14 gives 20 - 6 = 14 <= 14 + 6, so loading is true again.
                            if ((totalItemCount - visibleItemCount) <= (pastVisiblesItems[0] + visibleItemCount)) {
                                loading = true;
                            }
                        }

                    }
                }
        );
    }

    /**
     * Used both by the retry panel and by scroll paging; it re-reads the coupon ids and requests
     * whatever page mPageCounter holds.
     */
    private void onRetryButtonClicked() {
        getFirstPageData();
    }


    @Override
    public void setFirstPageData(String url) {

    }

    @Override
    public void getNextPage() {
        // Does nothing while a request is running, so repeated triggers during a load are dropped
        // rather than queued.
        if (mDesignerCouponsAsync.getStatus() != AsyncTask.Status.RUNNING) {
            // The previous, non-running task is cancelled and replaced because an AsyncTask
            // instance cannot be executed twice.
            mDesignerCouponsAsync.cancel(true);
            mDesignerCouponsAsync = new DesignerCouponsAsync(this);
            // The page comes from mPageCounter, so setNextPage must run before this to fetch
            // anything past page 1.
            url = "https://api.shop.example/api/v1/designers/coupons?coupon_ids=" + mCouponIds + "&page=" + mPageCounter;
            HashMap<String, String> headersMap = new HashMap<>();
            headersMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headersMap.put("Token", getString(R.string.token));
            headersMap.put("app_source", NetworkUtil.getSource());
            headersMap.put("app_version", NetworkUtil.getAppVersion());
            headersMap.put("Sub-App", EventManager.SUB_APP);
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headersMap).build();

            mDesignerCouponsAsync.executeTask(request);
            // Only the first page shows the full-screen spinner; later pages rely on the adapter's
            // footer progress.
            if (mPageCounter == 1) {
                mAnimationSet.reset();
                mConnectionContainer.setVisibility(View.VISIBLE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            }
        }
    }


    @Override
    public void setNextPage() {
        // Copies the server's next-page value (or Integer.MAX_VALUE) into the counter that the
        // request URL uses.
        mPageCounter = mNextPage;
    }

    @Override
    public void getFirstPageData() {
        try {
            // On the first page the list is hidden and the retry panel replaced by the spinner, so
            // a retry after a failure starts from a clean state.
            if (mPageCounter == 1) {
                mAnimationSet.reset();
                mConnectionContainer.setVisibility(View.VISIBLE);
                mNoInternetLL.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                mCouponsRecyclerView.setVisibility(View.GONE);
            }
            String couponIds = mBundle.getString("coupon_ids");
            // Drops the first and last characters of the stored string. Example: "[12, 34]"
            // becomes "12, 34". A string shorter than two characters, or a missing key, throws and
            // ends in the catch below.
            mCouponIds = couponIds.substring(1, couponIds.length() - 1);
            // The first call creates the task through loadDesignerCoupons; later calls reuse
            // getNextPage, which replaces the finished task.
            if (mDesignerCouponsAsync == null) {
                loadDesignerCoupons();
            } else {
                getNextPage();
            }
        } catch (Exception e) {
            // Any exception here is only logged, so the spinner set up above stays visible and no
            // request is sent.
            CrashReportManager.logException(0,TAG, "Some issue", e);
            Crashlytics.logException(new Throwable(TAG +" Some issue"+"\n"+e.toString()));
        }
    }

    @Override
    public void loadDesignerCoupons() {
        mDesignerCouponsAsync = new DesignerCouponsAsync(this);
        getNextPage();
    }


    @Override
    public void onDesignerCouponsLoadedSuccessfully(Response response) {
        try {
            // Only 200 counts as success; every other code, 204 included, goes to the failure
            // handler.
            if (response.getResponseCode() == 200) {
                Gson gson = new Gson();
                Coupons couponsList = gson.fromJson(response.getBody(), Coupons.class);
                mTotalPages = couponsList.getTotalPages();
                // An empty page, even one past the first, shows a toast and closes the hosting
                // activity.
                if (couponsList.getCoupons().isEmpty()) {
                    Toast.makeText(getActivity(), "Coupons Expired", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }
                String type = mBundle.getString("type");

                // Page 1 swaps in a fresh adapter over the parsed list; later pages append to that
                // same list object, so the adapter sees the new items after the range-insert
                // notification.
                if (mPageCounter == 1) {
                    mCoupons = couponsList.getCoupons();
                    mCouponsAdapter = new CouponsAdapter(mCoupons, this, type);
                    mCouponsAdapter.notifyDataSetChanged();
                    mCouponsRecyclerView.setAdapter(mCouponsAdapter);
                } else {
                    // Taken before addAll so the inserted range starts at the old end. Example: 10
                    // existing and 10 new coupons notify positions 10 to 19.
                    int insertStart = mCoupons.size();
                    mCoupons.addAll(couponsList.getCoupons());
                    mCouponsAdapter.notifyItemRangeInserted(insertStart, couponsList.getCoupons().size());
                }
                onDesignerCouponsPostLoad();
                // A null next page marks the end: the footer is told it is the last page, and the
                // MAX_VALUE sentinel makes the scroll listener stop requesting.
                if (couponsList.getNextPage() != null) {
                    mNextPage = couponsList.getNextPage();
                } else {
                    mCouponsAdapter.lastPage();
                    mNextPage = Integer.MAX_VALUE;
                }
                // Also ends paging when the current page equals the reported total, even if a next
                // page number was given.
                if (mPageCounter == mTotalPages) {
                    mCouponsAdapter.lastPage();
                }

                // Launched from a notification: the string "true" marks the stored notification
                // row as read, and any other value cancels the system notification with that row
                // id.
                if (mBundle != null && mBundle.getString("onNotificationClickFromStatusBar") != null) {
                    if (mBundle.getString("onNotificationClickFromStatusBar").equalsIgnoreCase("true")) {
                        new NotificationsManager().updateNotificationStatusAsRead(mBundle, mBundle.getInt("rowId"));
                    } else {
                        Utils.getNotificationManager().cancel(mBundle.getInt("rowId"));
                    }
                }

            } else {
                onDesignerCouponsLoadingFailed(response);
            }
        } catch (Exception e) {
            // Parse or view errors after a 200 are logged with the raw body and then handled as a
            // load failure.
            Crashlytics.logException(new Throwable(TAG +" Coupons Loading failed "+response.getBody()+"\n"+e.toString()));
            e.printStackTrace();
            onDesignerCouponsLoadingFailed(response);
        }
    }

    /**
     * Hides the retry panel and connection container; the spinner-to-list swap happens only on the
     * first page, because later pages never showed it.
     */
    private void onDesignerCouponsPostLoad() {
        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        if (mPageCounter == 1) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCouponsRecyclerView));
        }
        tagCouponsLoadSuccess();
    }

    private void tagCouponsLoadSuccess() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Designer Coupon Load Success", attributes);
    }

    @Override
    public void onDesignerCouponsLoadingFailed(Response response) {
        // The first page swaps the whole screen to the retry panel, while later pages only change
        // the adapter footer. Code 0 is handled as no connection, and 500 adds a server-error
        // toast before the same panel.
        if (mPageCounter == 1) {
            if (response.getResponseCode() == 0) {
                onNoInternet();
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternet();
            } else {
                couldNotLoadCoupons();
            }
        } else {
            if (response.getResponseCode() == 0) {
                onNoInternetBottom();
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                onNoInternetBottom();
            } else {
                couldNotLoadCouponsBottom();
            }
        }

        // Every failure except 204 is reported, with the code, the request URL and the body.
        if (response.getResponseCode() != 204) {
            tagCouponsLoadFailed(response);
        }

    }

    private void tagCouponsLoadFailed(Response response) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        attributes.put("Response Code", String.valueOf(response.getResponseCode()));
        attributes.put("Request URL", response.getRequest().getUrl());
        attributes.put("Response", response.getBody());
        EventManager.tagEvent("Designer Coupon Load Failure", attributes);
    }


    @Override
    public void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        // The list is faded out only when it is on screen, so a failed first load leaves it
        // hidden.
        if (mCouponsRecyclerView.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mCouponsRecyclerView));
        }
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    /**
     * Same panel as onNoInternet but with a toast; here the list is faded out whether it is shown
     * or not.
     */
    private void couldNotLoadCoupons() {
        Toast.makeText(getActivity(), "Could not load Coupons", Toast.LENGTH_LONG).show();
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mConnectionContainer.isShown()) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mCouponsRecyclerView));
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry ripple is handled; it re-runs getFirstPageData with the current page
        // counter.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;
        }
    }

    /**
     * Later-page failures leave the loaded list in place and only hide the footer progress, so the
     * user can retry from the footer.
     */
    public void onNoInternetBottom() {
        mCouponsAdapter.hideProgress();
    }

    public void couldNotLoadCouponsBottom() {
        mCouponsAdapter.hideProgress();
        Toast.makeText(getActivity(), "Problem loading products", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDesignerClicked(int position) {
        // Position indexes mCoupons directly, so it must match the adapter's positions in that
        // same list.
        Coupon coupon = mCoupons.get(position);
        long designerId = coupon.getDesigner().getId();
        String designerName = coupon.getDesigner().getName();
        Bundle bundle = new Bundle();
        bundle.putString("designer_name", designerName);
        bundle.putLong("designer_id", designerId);
        bundle.putString("Source", "Coupon");
        Intent intent = new Intent(getActivity(), DesignerActivity.class);
        intent.putExtras(bundle);
        // The event is tagged before the designer screen starts, with the same coupon position.
        tagDesignerClicked(position);
        startActivity(intent);
    }

    private void tagDesignerClicked(int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Designer Coupon Code", mCoupons.get(position).getCode());
        map.put("Designer Id", String.valueOf(mCoupons.get(position).getDesigner().getId()));
        map.put("Designer Name", mCoupons.get(position).getDesigner().getName());

        EventManager.tagEvent("Designer Coupon Designer Clicked", map);
    }

    @Override
    public void onCouponCopyClicked(int position) {
        try {
            String code = mCoupons.get(position).getCode();
            // Any failure here, including a missing activity or clipboard service, is caught and
            // logged; no toast or event follows in that case.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Coupon", code);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
            tagCopyCouponClicked(position);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0,TAG, "Unable to copy to clipboard", e);
            Crashlytics.logException(new Throwable(TAG+" Unable to copy to clipboard"+"\n"+e.toString()));
        }
    }

    private void tagCopyCouponClicked(int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Designer Coupon Code", mCoupons.get(position).getCode());
        map.put("Designer Id", String.valueOf(mCoupons.get(position).getDesigner().getId()));
        map.put("Designer Name", mCoupons.get(position).getDesigner().getName());

        EventManager.tagEvent("Designer Coupon Clicked", map);
    }

    @Override
    public void onRetryBottomClicked() {
        try {
            getNextPage();
            mCouponsAdapter.showProgress();
        } catch (Exception e) {
            CrashReportManager.logException(0,TAG,"onRetryBottom Page counter: " + mPageCounter, e);
            Crashlytics.logException(new Throwable(TAG+" Page counter "+mPageCounter+"\n"+e.toString()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any in-flight request when the fragment is destroyed, so a late response does
        // not reach a fragment that no longer has a view.
        if (mDesignerCouponsAsync != null) {
            mDesignerCouponsAsync.cancel(true);
        }
    }
}
