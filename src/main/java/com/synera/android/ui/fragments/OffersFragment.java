/*
 * Shows a scrolling list of offers fetched over the network, switching between a progress wheel, a
 * no-internet panel with a retry button, and a no-offers message. Loading starts in onViewCreated
 * through getFirstPageData, which creates a GetOffersAsync task; getNextPage sends a GET request
 * with device and optional login headers, and the task reports back through onOffersLoaded or
 * onOffersLoadFailed. In the designer app one fixed URL returns offers and coupons, which are
 * merged into a single list; otherwise pages are requested by number and appended as the user
 * scrolls near the end. Paging state is shared across mPageCounter, mNextPage and mTotalPages, and
 * initViews must bind the views before any load runs. Analytics events record the screen visit,
 * load timings and outcomes, and offer clicks.
 */
package com.synera.android.ui.fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetOffersAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.EventManager;
import com.synera.android.models.offers.DesignerOffers;
import com.synera.android.models.offers.Offer;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.adapters.OffersAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OffersFragment extends Fragment implements RippleView.OnRippleCompleteListener, GetOffersAsync.OffersLoader, PaginatedDataLoader, OffersAdapter.OfferClickListener {
    private final String TAG = OffersFragment.class.getSimpleName();
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private RelativeLayout mConnectionContainer;
    private ProgressWheel mProgressWheelBottom;
    private TextView mNoOffersTextView;
    Context mContext;
    SharedPreferencesManager mSharedPreferencesManager;
    AnimationSet mAnimationSet;
    private RecyclerView mOffersRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private long mStartTime;
    private long mEndTime;
    List<Offer> mOffers;
    OffersAdapter mOffersAdapter;
    GetOffersAsync mGetOffersAsync;
    DesignerOffers mDesignerOffers;
    int totalItemCount;
    int visibleItems;
    boolean loading = true;
    /**
     * Page number used in the next request URL and in analytics; it only advances when setNextPage
     * copies mNextPage into it.
     */
    int mPageCounter = 1;
    /**
     * Next page reported by the server, or Integer.MAX_VALUE once there is none, which pushes
     * mPageCounter past mTotalPages and stops further paging.
     */
    int mNextPage = 1;
    String url = "";
    int lastVisibleItem;
    /**
     * Starts at 1 and is only overwritten in the paged (non-designer) branch of onOffersLoaded, so
     * in the designer app the single response is always treated as the last page.
     */
    Integer mTotalPages = 1;
    static int sThreshHold = 10;

    /**
     * Arguments are attached only when non-null; the analytics methods later read the "Source" key
     * from these arguments.
     */
    public static OffersFragment newInstance(Bundle args) {
        OffersFragment fragment = new OffersFragment();

        if (args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One AnimationSet is reused for every state change; each transition resets it before
        // adding its fade animations, so animations from an earlier state are not carried over.
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onAttach runs before onCreateView, so the layout manager,
        // preferences manager and URL choice can all rely on mContext.
        this.mContext = context;
        mSharedPreferencesManager = new SharedPreferencesManager(mContext);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, since getFirstPageData immediately changes their visibility.
        initViews(view);
        getFirstPageData();
        tagScreenVisitEvent();
    }


    private void tagScreenVisitEvent() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        EventManager.tagScreenVisitEvent("Designer Offer Visited", map);
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheel(view);
        initNoOffersView(view);
        initNoInternetView(view);
    }

    private void initNoOffersView(View view) {
        mNoOffersTextView = (TextView) view.findViewById(R.id.no_offers);
        mNoOffersTextView.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {
        mOffersRecyclerView = (RecyclerView) view.findViewById(R.id.offersRecyclerView);
        // Kept in a field so the scroll listener can ask for the last visible position.
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mOffersRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mOffersRecyclerView.setHasFixedSize(true);
        mOffersRecyclerView.setLayoutManager(mLinearLayoutManager);
        mOffersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mOffersAdapter.getItemCount();
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

                // Prefetch trigger: with 20 adapter items, reaching position 15 (20 - 5) starts
                // loading the next page before the user hits the bottom.
                if (lastVisibleItem >= totalItemCount - 5) {

                    loading = false;
                    // Repeated calls while scrolling are harmless because mNextPage only changes
                    // when a response arrives, so the counter keeps the same value until then.
                    setNextPage();

                    // Once no next page exists mNextPage is Integer.MAX_VALUE, so this check fails
                    // and the adapter is told it has reached the end instead of fetching.
                    if (mPageCounter <= mTotalPages) {
                        // Reuses the retry path so the adapter shows its footer progress before
                        // the request is sent.
                        onRetryBottomClicked();
                    } else {
                        mOffersAdapter.lastPage();
                    }

                }

            }
        });
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelBottom = (ProgressWheel) view.findViewById(R.id.progressWheelBottom);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
    }

    @Override
    public void onNoInternet() {

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        // The list is only faded out if it was visible, which avoids animating a view that
        // getFirstPageData already hid.
        if (mOffersRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mOffersRecyclerView));
        }
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));

    }


    @Override
    public void getNextPage() {

        // Guards against calls after the fragment is detached, when getString and getActivity
        // below would have no host.
        if (!isAdded()) return;
        // A request already in flight blocks a new one, so rapid scroll events produce only one
        // request per page.
        if (mGetOffersAsync.getStatus() == AsyncTask.Status.RUNNING) return;

        mGetOffersAsync.cancel(true);
        // An AsyncTask can execute only once, so a fresh task is built for every request.
        mGetOffersAsync = new GetOffersAsync(this);

        // The designer endpoint is a single unpaged URL; the other endpoint embeds mPageCounter,
        // e.g. page 3 is requested as ...?page=3.
        if (Utils.isDesignerApp(mContext)) {
            url = ApiUrls.DESIGNER_OFFERS;
        } else {
            url = "https://api.storefront.example/api/v1/offers?page=" + mPageCounter;
        }

        // Start of the timing that the analytics methods report as milliseconds taken.
        mStartTime = System.currentTimeMillis();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headers.put("Token", getString(R.string.token));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        headers.put("Sub-App", EventManager.SUB_APP);

        // Auth headers are copied from the saved login response: its "mHeaders" object holds each
        // header as an array, and the first element of each is used.
        if (mSharedPreferencesManager.getLoggedIn()) {

            try {
                JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }

        }

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(headers)
                .build();

        mGetOffersAsync.execute(request);

        // Only the first page uses the full-screen progress wheel; later pages rely on the
        // adapter's footer progress shown by onRetryBottomClicked.
        if (mPageCounter == 1) {
            mAnimationSet.reset();
            // The fade-in is added only when the wheel is not already visible, so repeated
            // first-page requests do not restart it.
            if (mProgressWheelLL.getVisibility() != View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                mProgressWheelLL.setVisibility(View.VISIBLE);
            }
            if (mNoInternetLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            }
        }
    }

    @Override
    public void setFirstPageData(String response) {

    }

    @Override
    public void setNextPage() {
        mPageCounter = mNextPage;
    }

    /**
     * Entry point for the initial load and for the retry button; it does not reset mPageCounter,
     * so a retry re-requests the current page.
     */
    @Override
    public void getFirstPageData() {
        if (!isAdded()) return;

        try {
            mAnimationSet.reset();
            // The connection container holds the progress wheel and the no-internet panel, so it
            // is shown while the no-internet panel is hidden.
            mConnectionContainer.setVisibility(View.VISIBLE);
            mNoInternetLL.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

            mOffersRecyclerView.setVisibility(View.GONE);

            // The first call has no task yet and goes through loadOffers to create one; later
            // calls reuse getNextPage, which replaces the finished task itself.
            if (mGetOffersAsync == null) {
                loadOffers();
            } else {
                getNextPage();
            }

        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\nIssue Getting First Page\n" + e.toString()));
        }
    }

    @Override
    public void loadOffers() {
        if (!isAdded()) return;

        mGetOffersAsync = new GetOffersAsync(this);
        getNextPage();
    }

    @Override
    public void onOffersLoaded(Response response) {
        try {
            // Only a 200 is treated as success; every other code, including 204 for no content,
            // goes to onOffersLoadFailed.
            if (response.getResponseCode() == 200) {
                mDesignerOffers = new Gson().fromJson(response.getBody(), DesignerOffers.class);
                mEndTime = System.currentTimeMillis();


                // In the designer app offers and coupons are merged into one list and the adapter
                // is replaced on every response, since there is only one page.
                if (Utils.isDesignerApp(mContext)) {
                    mOffers = mDesignerOffers.getOffers();
                    mOffers.addAll(mDesignerOffers.getCoupons());
                    mOffersAdapter = new OffersAdapter(mDesignerOffers, mOffers, mContext, this);
                    mOffersRecyclerView.swapAdapter(mOffersAdapter, false);
                } else {

                    mTotalPages = mDesignerOffers.getTotalPages();

                    // The first page replaces the adapter; later pages append to the same list and
                    // notify only the new range, e.g. 10 existing offers plus 10 new ones gives
                    // notifyItemRangeInserted(10, 10).
                    if (mPageCounter == 1) {
                        mOffers = mDesignerOffers.getOffers();
                        mOffersAdapter = new OffersAdapter(mDesignerOffers, mOffers, mContext, this);
                        mOffersRecyclerView.swapAdapter(mOffersAdapter, false);
                    } else {
                        int insertStart = mOffers.size();
                        mOffers.addAll(mDesignerOffers.getOffers());
                        mOffersAdapter.notifyItemRangeInserted(insertStart, mDesignerOffers.getOffers().size());
                    }

                    if (mDesignerOffers.getNextPage() != null) {
                        mNextPage = mDesignerOffers.getNextPage();
                    } else {
                        mNextPage = Integer.MAX_VALUE;
                    }
                }


                // mTotalPages is an Integer compared with the int mPageCounter, so it is unboxed
                // and compared by value; on the final page paging is closed by forcing mNextPage
                // to Integer.MAX_VALUE.
                if (mTotalPages == mPageCounter) {
                    mNextPage = Integer.MAX_VALUE;
                    mOffersAdapter.lastPage();
                }

                // After any successful page the progress and connection views fade out and the
                // list fades in.
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mOffersRecyclerView));
                mProgressWheelLL.setVisibility(View.GONE);
                mNoInternetLL.setVisibility(View.GONE);

                tagOffersLoadSuccess();

            } else {
                onOffersLoadFailed(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + "\nIssue in Response\n" + response.getBody() + "\nResponse Code: " + response.getResponseCode() + "\n" + e.toString()));
            onOffersLoadFailed(response);
        }

    }

    private void tagOffersLoadSuccess() {
        EventManager.log("Offers Loaded 200 " + mPageCounter);

        Bundle bundle = getArguments();
        HashMap<String, String> map = new HashMap<>();
        double timeDuration = mEndTime - mStartTime;

        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Request URL", url);
        map.put("Page Number", String.valueOf(mPageCounter));
        map.put("Number Of milliseconds Taken", String.valueOf(timeDuration));
        map.put("Source", bundle.getString("Source"));

        EventManager.tagEvent("Designer Offer Load Success", map);
    }

    @Override
    public void onOffersLoadFailed(Response response) {
        // End time is recorded even when the fragment is detached, because the failure analytics
        // event below is always sent.
        mEndTime = System.currentTimeMillis();
        if (isAdded()) {
            // First-page failures change the whole screen, while later-page failures only affect
            // the adapter's footer so the offers already shown stay visible.
            if (mPageCounter == 1) {
                // A response code of 0 is treated as no connection.
                if (response.getResponseCode() == 0) {
                    onNoInternet();
                } else if (response.getResponseCode() == 204) {
                    // The "No Offers Found" snackbar appears only when hosted by OffersActivity,
                    // and its Dismiss action also closes that activity.
                    if (getActivity() instanceof OffersActivity) {
                        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                "No Offers Found", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                                getActivity().finish();
                            }
                        });

                        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
                        snackbar.show();
                    }
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mOffersRecyclerView));
                    mNoOffersTextView.setVisibility(View.VISIBLE);

                } else {
                    // Any other first-page error shows a toast and then the no-internet panel, so
                    // the retry button is offered.
                    Toast.makeText(getActivity(), "Some error occurred", Toast.LENGTH_LONG).show();
                    onNoInternet();
                }
            } else {
                if (response.getResponseCode() == 0) {
                    onNoInternetBottom();
                } else if (response.getResponseCode() == 204) {
                    // A 204 on a later page means there are no more offers, so the adapter is
                    // marked as finished.
                    if (mOffersAdapter != null) {
                        mOffersAdapter.lastPage();
                    }
                } else if (response.getResponseCode() == 500) {
                    Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                    onNoInternetBottom();
                } else {
                    couldNotLoadProductListingBottom();
                }
            }
        }

        tagOffersLoadFailed(response);
    }

    private void tagOffersLoadFailed(Response response) {
        // Logs the code and page number, then sends an event with timing, URL, response body and
        // code, and the "Source" argument.
        EventManager.log("Offers Loaded " + response.getResponseCode() + " " + mPageCounter);

        Bundle bundle = getArguments();
        HashMap<String, String> map = new HashMap<>();
        double timeDuration = mEndTime - mStartTime;

        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Request URL", url);
        map.put("Page Number", String.valueOf(mPageCounter));
        map.put("Number Of milliseconds Taken", String.valueOf(timeDuration));
        map.put("Response", response.getBody());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        map.put("Source", bundle.getString("Source"));

        EventManager.tagEvent("Designer Offer Load Failed", map);
    }

    /**
     * Hides the adapter's footer progress without a message, leaving already loaded offers in
     * place.
     */
    public void onNoInternetBottom() {
        if(isAdded()) {
            if (mOffersAdapter != null) {
                mOffersAdapter.hideProgress();
            }
        }

    }


    /**
     * Hides the footer progress and tells the user the next page could not be loaded.
     */
    public void couldNotLoadProductListingBottom() {
        if (isAdded()) {
            mOffersAdapter.hideProgress();
            Toast.makeText(getActivity(), "Problem loading offers", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        getFirstPageData();
    }

    @Override
    public void onOfferClicked(Integer position) {
        // The bounds check skips positions past the end of the list.
        if (position < mOffers.size()) {
            // Only the non-designer app opens DesignerActivity; in the designer app clicks do
            // nothing.
            if (!Utils.isDesignerApp(mContext)) {
                Intent intent = new Intent(getActivity(), DesignerActivity.class);
                intent.putExtra("Source", "Offer");
                intent.putExtra("designer_id", mOffers.get(position).getDesignerId());
                // The name comes from getDesingerName when it is set, otherwise from
                // getDesignerName.
                if (mOffers.get(position).getDesingerName() != null) {
                    intent.putExtra("designer_name", mOffers.get(position).getDesingerName());
                } else {
                    intent.putExtra("designer_name", mOffers.get(position).getDesignerName());
                }
                startActivity(intent);

                tagOfferClicked(position);
            }
        }
    }

    private void tagOfferClicked(Integer position) {
        EventManager.log("Offer Block clicked " + mOffers.get(position).getDesingerName());

        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        // An item without a code is tagged as an offer with its discount and an end date formatted
        // as dd/MMM/yyyy; an item with a code is tagged as a coupon with its expiry.
        if (mOffers.get(position).getCode() == null) {
            map.put("Designer Name", mOffers.get(position).getDesingerName());
            map.put("Offer Discount", String.valueOf(mOffers.get(position).getPercentOff()));
            map.put("Offer End Date", Utils.getDate(mOffers.get(position).getEndDate(), "dd/MMM/yyyy"));

            EventManager.tagEvent("Designer Offer Clicked", map);
        } else {
            map.put("Designer Name", mOffers.get(position).getDesignerName());
            map.put("Coupon Code", String.valueOf(mOffers.get(position).getCode()));
            map.put("Coupon Expires On", mOffers.get(position).getExpiresOn());

            EventManager.tagEvent("Designer Coupon Clicked", map);

        }

    }


    @Override
    public void onRetryBottomClicked() {
        try {
            mOffersAdapter.showProgress();
            getNextPage();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\nError Getting Next Page: Page number " + mPageCounter + "\n" + e.toString()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is only told about destruction if a response ever created it.
        if (mOffersAdapter != null) {
            mOffersAdapter.onFragmentDestroy();
        }
    }
}
