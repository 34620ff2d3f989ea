/*
 * Shows one product in a two-column staggered list and handles what a shopper can do from it: buy,
 * add to cart, check cash on delivery, review, share and open related screens. Loading runs as a
 * chain: onViewCreated requests the policy tabs, both tab callbacks then call loadProduct, and a
 * parsed product builds the ProductDetailsAdapter and, if remote config allows, requests similar
 * products. Buy Now, Add to Cart and Quick COD share one gate: a chosen size, then customization,
 * then addToCart or the pincode check. The flags mPlaceOrderClicked and mQuickCodClicked decide
 * where a successful cart response leads. Sharing, reviews, contact permissions and most analytics
 * events read the loaded mProductDetail, so those handlers expect it to be set.
 */
package com.synera.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.ContactsUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.AddToCartAsync;
import com.synera.android.async.CodAsync;
import com.synera.android.async.CustomRequestAsync;
import com.synera.android.async.GetProductDetailTabAsync;
import com.synera.android.async.GetSimilarProductsAsync;
import com.synera.android.async.ListAddressAsync;
import com.synera.android.async.ProductDetailAsync;
import com.synera.android.async.UserProfile.SetUserRecentProductsAsync;
import com.synera.android.async.ValidateReviewerAsync;
import com.synera.android.interfaces.BuyNowAddToCartDisplayListener;
import com.synera.android.interfaces.UrgencyListener;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FabricManager;
import com.synera.android.managers.FirebaseAnalyticsManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.Recents.Design;
import com.synera.android.models.SimilarProducts;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.address.ListOfAddress;
import com.synera.android.models.productDetail.AddonOptionType;
import com.synera.android.models.productDetail.AddonType;
import com.synera.android.models.productDetail.AddonTypeValue;
import com.synera.android.models.productDetail.COD;
import com.synera.android.models.productDetail.Image;
import com.synera.android.models.productDetail.ProductDetail;
import com.synera.android.models.productDetail.TabDetails;
import com.synera.android.models.productDetail.Variant;
import com.synera.android.models.productDetail.VariantSizeChart;
import com.synera.android.models.productDetail.WhatsappContact;
import com.synera.android.models.ratings.RatingsList;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.Headers;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.ReviewsListActivity;
import com.synera.android.ui.adapters.ProductDetailsAdapter;
import com.synera.android.ui.widgets.CustomRecyclerView;
import com.synera.android.ui.widgets.MaterialProgressBar;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of the background tasks it starts and of the adapter, so
 * network responses and clicks inside the list all arrive on this one instance. Many response
 * handlers check isAdded first, because a response can arrive after the fragment has left its
 * activity.
 */
public class ProductDetailWithSimilarProductsFragment extends Fragment implements
        ProductDetailAsync.ProductLoader,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GetProductDetailTabAsync.ProductDetailsTabLoader,
        ProductDetailsAdapter.ProductDetailListener,
        ProductDetailActivity.BuyNowAddToCartClickListener,
        GetSimilarProductsAsync.SimilarProductsDataListeners,
        AddToCartAsync.AddedToCartLoader,
        RippleView.OnRippleCompleteListener, CustomizationDialogFragment.CustomizationSelectionListener,
        ListAddressAsync.AddressLoader, CodAsync.CodLoader,  ValidateReviewerAsync.ValidateReviewerLoader{


    /**
     * Prefix for log lines and crash reports written by this class.
     */
    private static final String TAG = ProductDetailWithSimilarProductsFragment.class.getSimpleName();

    /**
     * Request code used when asking for WRITE_CONTACTS. onRequestPermissionsResult compares
     * against it to decide whether to add the stored contacts and start the chat.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1001;
    /**
     * Request code for the storage permission used by image sharing. onRequestPermissionsResult
     * uses it to retry sharing with or without an image.
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1002;
    /**
     * Result of the latest cash-on-delivery check. It is set only when the check returns HTTP 200.
     */
    private COD mCod;
    //model classes
    private ProductDetail mProductDetail;
    /**
     * Parsed similar-products response, passed straight to the adapter on HTTP 200.
     */
    private SimilarProducts mSimilarProducts;
    /**
     * Parsed policy tabs. The raw body is also saved to shared preferences in the same callback.
     */
    private TabDetails mTabDetail;
    /**
     * One progress dialog reference shared by the COD check, add to cart and reviewer validation.
     * Each new show replaces the reference. The COD and cart dialogs cancel their own task when
     * dismissed.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Product id from the arguments, reread in loadProduct. It can become null when the arguments
     * lack "productId", and null selects the deep-link branch there.
     */
    private String mProductId = "";
    /**
     * Pincode typed in the COD dialog. It is reused by tagCodLoadSuccess and passed to
     * QuickCodActivity after a Quick COD cart success.
     */
    private String strPinCode;
    /**
     * Currency symbol derived in onProductLoaded and prefixed to prices in analytics events. It
     * stays null until a product has loaded.
     */
    private String strSymbol;

    /**
     * Cleared and refilled whenever the screen switches between progress, list and no-internet
     * states. The fade animations themselves come from AnimationUtil.
     */
    private AnimationSet mAnimationSet;
    private LinearLayout mNoInternetLL;
    private RelativeLayout mConnectionContainerRL;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    /**
     * List that hosts the adapter. It uses a two-span staggered grid set up in initRecyclerView.
     */
    private CustomRecyclerView mRecyclerView;
    /**
     * Created only in onProductLoaded. The scroll listener, the click gates and sharing all
     * dereference it, so they depend on a product having loaded.
     */
    private ProductDetailsAdapter mAdapter;
    /**
     * Task that records the product as recently viewed. It is kept so onDestroy can cancel it.
     */
    private SetUserRecentProductsAsync mSetUserRecentProductsAsync;
    /**
     * Listing type from the arguments. "Recents Listing" sends track_recent=false and suppresses
     * the "new_recent" broadcast, "Story Widget" changes the event source, and the value is sent
     * as the line item's source.
     */
    private String mListingType = "";
    /**
     * Record which button started the current cart flow. Each click handler sets both, and
     * addedToCartSuccessful reads them to open the cart, start Quick COD or just show a snackbar.
     */
    private boolean mPlaceOrderClicked = false, mQuickCodClicked = false;

    /**
     * Set by the adapter through setProductSizeSelected. When the product has variants, every
     * purchase button waits for it.
     */
    private boolean isSelectSize = false;
    /**
     * Set by onCanCanClicked. While true, Add to Cart skips the size prompt and addToCart skips
     * the incomplete-addon check.
     */
    public boolean canCanSelected = false;
    private boolean isCodChecked = false;
    private boolean isCodAvailable = false;
    /**
     * Copied from the adapter on each scroll. Zero means the size row has not been measured yet,
     * which makes the scroll listener measure it.
     */
    private int mSizeLinearLayout_Y = 0;
    /**
     * Rating passed with the last rating-container click. A value above zero makes
     * onActivityResult also refresh the rating shown on the source listing.
     */
    private float mRatingValue;


    /**
     * Remote config consulted for the similar-products layout, the customization dropdown, urgency
     * messages and the sticky Quick COD button flag.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Host activity cast in onAttach. It shows and hides the bottom option buttons and is cleared
     * in onDestroy.
     */
    private BuyNowAddToCartDisplayListener mBuyNowAddToCartDisplayListener;

    //async
    private ProductDetailAsync mAsync;
    /**
     * Each task handle is kept so onDestroy, or a progress dialog's dismiss listener, can cancel
     * the request still running.
     */
    private GetProductDetailTabAsync productDetailTabAsync;
    private GetSimilarProductsAsync mGetSimilarProductsAsync;
    private AddToCartAsync mAddToCartAsync;
    private CodAsync mCodAsync;
    private ListAddressAsync mAddAddressAsync;
    ValidateReviewerAsync mValidateReviewerAsync;

    /**
     * Shared timer for product, COD and similar-products requests. Each request resets mStartTime,
     * so a logged duration runs from the most recent start. For example, loadSimilarProducts
     * restarts it after the product load has finished.
     */
    private long mStartTime, mEndTime;
    private SharedPreferencesManager mAppSharedPrefs;

    //Analytics
    private Tracker mTracker;


    /**
     * Receives the urgency message text. It is null-checked before use, so without it the request
     * still runs but nothing is shown.
     */
    private UrgencyListener mListener;
    /**
     * Notes text built for one addon at a time while startAddingToCart fills the line item.
     */
    private String ids;
    private Uri mImageUri;
    /**
     * Short link created for sharing. The image path appends "?product_id=" and the id before
     * sharing it.
     */
    private String shareUrl;

    /**
     * Product images used for sharing. They are indexed with the pager position modulo their
     * count.
     */
    private ArrayList<Image> mImages;
    /**
     * Image dialog opened last by onShowDialog. The countdown timer dismisses it through this
     * field.
     */
    private ImageDialogFramgnet mImageDialogFramgnet;
    /**
     * Price baseline for variant changes. initVariant builds it lazily from the product's own
     * prices.
     */
    private Variant selectedVariant;

    /**
     * The host must implement BuyNowAddToCartDisplayListener. Otherwise this cast throws and the
     * fragment cannot attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBuyNowAddToCartDisplayListener = (BuyNowAddToCartDisplayListener) activity;

    }

    /**
     * Prepares the objects later steps need before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnimationSet = new AnimationSet(false);
        mAppSharedPrefs = new SharedPreferencesManager(getActivity());
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getRemoteConfig();

        Synera synera = (Synera) getActivity().getApplication();
        // Listens for "login_success" so a Quick COD that needed a login resumes afterwards.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginLogoutReceiver,
                new IntentFilter("login_success"));

    }

    /**
     * Sets the receiver of urgency messages. It can be called at any time because the listener is
     * checked for null when a message arrives.
     */
    public void setUrgencyListener(UrgencyListener listener) {
        mListener = listener;
    }

    /**
     * Only inflates the layout. Views are found and wired in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_product_detail_recyclerview, container, false);
        return view;
    }

    /**
     * initViews has to run before loadTabDetails, since the callbacks of that chain touch the list
     * and progress views. The arguments are read here and read again in loadProduct.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mProductId = bundle.getString("productId");
            mListingType = bundle.getString("listingType");
        }
        // Starts the load chain. The product request is sent from the tab callback whether the
        // tabs arrive or fail.
        loadTabDetails();
        if (bundle != null) {
            // Only the presence of the key matters; its value is never read.
            if (bundle.get("showStoryFinishedDialog") != null) {
                showStoryFinishedDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records that the user reached this screen each time it comes to the front.
        EventManager.tagAppFlow("Product Detail Screen");

    }

    /**
     * Finds and sets up every view the fragment keeps a reference to. Each lookup needs its id in
     * the inflated layout.
     */
    private void initViews(View view) {
        initRecyclerView(view);
        initConnectionContainer(view);
        initNoInternetViews(view);
        initProgressViews(view);
    }

    private void initNoInternetViews(View view) {
        // Starts hidden and is faded in by onProductLoadFailed when the product request gets no
        // response. The retry ripple calls onComplete, which reloads.
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
    }

    private void initProgressViews(View view) {
        // Progress indicator shown while the product loads. onProductLoaded fades it out.
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initConnectionContainer(View view) {
        // Container of the status views. onProductLoaded hides it once a product is parsed.
        mConnectionContainerRL = (RelativeLayout) view.findViewById(R.id.connectionContainer);

    }

    private void initRecyclerView(View view) {
        // Two vertical spans. Letting items move between spans reduces gaps when item heights
        // change.
        mRecyclerView = (CustomRecyclerView) view.findViewById(R.id.recyclerView);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mRecyclerView.setLayoutManager(layoutManager);
        // On each scroll this updates the bottom buttons through checkTabsOnScreen. While the
        // adapter reports a size-row height of 0, it passes the first child's height and top to
        // the adapter, but only when that child is the product detail holder.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkTabsOnScreen();
                mSizeLinearLayout_Y = mAdapter.getSizeLinearHeight();
                if (mSizeLinearLayout_Y == 0) {
                    View view = recyclerView.getChildAt(0);
                    if (recyclerView.getChildViewHolder(view) instanceof ProductDetailsAdapter.ProductDetailHolder) {
                        mAdapter.calculateSizeLLHeight(view.getHeight(), view.getTop());
                    }
                }
            }
        });
    }

    /**
     * Takes the list's hit rectangle and asks whether any part of the adapter's tabs view is
     * visible. The answer picks onTabsVisible or onTabsInvisible. onHeightChanged calls it too, so
     * it runs after layout changes as well as scrolls.
     */
    public void checkTabsOnScreen() {
        Rect scrollBounds = new Rect();
        mRecyclerView.getHitRect(scrollBounds);
        View tabView = mAdapter.getTabsRL();
        printStaggeredLayoutItemInfo();
        if (tabView.getLocalVisibleRect(scrollBounds)) {
            onTabsVisible();
        } else {
            onTabsInvisible();
        }
    }

    /**
     * Makes sure the price row is on screen before the callback runs. If it is visible, the
     * callback runs at once. Otherwise the adapter scrolls the row into view and receives the
     * callback to run afterwards.
     */
    private void checkPriceAndAnimate(ProductDetailsAdapter.CustomAnimationCallback callback) {
        Rect scrollBounds = new Rect();
        mRecyclerView.getHitRect(scrollBounds);
        View pricingLL = mAdapter.getPricingLL();
        printStaggeredLayoutItemInfo();
        if (pricingLL.getLocalVisibleRect(scrollBounds)) {
            if (callback != null) {
                callback.performAnimation();
            }
        } else {
            mAdapter.animateViewToTop(mRecyclerView, pricingLL, callback);
        }
    }

    /**
     * info holds, for each of the two spans, the position of the last visible item, or -1 if the
     * span shows none. A value of 0 in the second span means the top item is still the last one
     * there. A positive value means the list has moved past it. A value of -1 matches neither
     * branch, so nothing happens.
     */
    private void onTabsVisible() {
        final int[] info = getLastVisibleChild();

        if (info[1] == 0) {
            onTabsVisibleAtBottom();
        } else if (info[1] > 0) {
            onTabsVisibleAtTop();
        }
    }

    /**
     * Only writes each span's last visible position to the debug log.
     */
    private void printStaggeredLayoutItemInfo() {
        final StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager) mRecyclerView
                .getLayoutManager());
        int[] info = layoutManager.findLastVisibleItemPositions(null);
        printIntoInfo(info);

    }

    /**
     * Returns an array with one entry per span, two here because of the layout manager set up in
     * initRecyclerView.
     */
    private int[] getLastVisibleChild() {
        final StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager) mRecyclerView
                .getLayoutManager());
        int[] info = layoutManager.findLastVisibleItemPositions(null);
        return info;
    }

    /**
     * Logs each entry under the tag "info[i]".
     */
    private void printIntoInfo(int[] info) {
        for (int i = 0; i < info.length; i++) {
            Log.d("info[" + i + "]", info[i] + "");
        }
    }

    /**
     * Only logs. Tabs seen while the list is scrolled leave the bottom buttons as they are.
     */
    private void onTabsVisibleAtTop() {
        Log.d("blackstrip", " visible at top");
    }

    /**
     * Hides the bottom option buttons while the tabs are visible and the list is at its top.
     */
    private void onTabsVisibleAtBottom() {
        Log.d("blackstrip", " visible at bottom");
        mBuyNowAddToCartDisplayListener.hideOptionButtonsRL();
    }

    /**
     * Uses the same test on the second span as onTabsVisible, but for a tabs view that is off
     * screen.
     */
    private void onTabsInvisible() {
        final int[] info = getLastVisibleChild();
        if (info[1] == 0) {
            onTabsInvisibleAtBottom();
        } else if (info[1] > 0) {
            onTabsInvisibleAtTop();
        }

    }

    private void onTabsInvisibleAtTop() {
    }

    /**
     * Shows the bottom option buttons again when the tabs are off screen at the top of the list.
     */
    private void onTabsInvisibleAtBottom() {
        mBuyNowAddToCartDisplayListener.showOptionButtonsRL();
    }


    /**
     * Retry path: replaces the no-internet view with the progress view and restarts the chain from
     * the tabs request, so the product request follows from the tab callbacks.
     */
    @Override
    public void onProductPreLoad() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        loadTabDetails();
    }

    /**
     * Requests the policy tabs with the base header set. The response goes to onTabDetailsLoaded
     * or onTabDetailsLoadingFailed on this fragment.
     */
    @Override
    public void loadTabDetails() {
        productDetailTabAsync = new GetProductDetailTabAsync(this);
        String url = "https://api.store.example/api/v1/design_policies/";
        HashMap<String, String> header = new HashMap<>();
        // Base header set repeated in most requests here: device id, the token from resources, the
        // app source and the app version.
        header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        header.put("Token", getActivity().getString(R.string.token));
        header.put("app_source", NetworkUtil.getSource());
        header.put("app_version", NetworkUtil.getAppVersion());
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(header)
                .build();
        productDetailTabAsync.executeTask(request);
    }

    /**
     * After the tabs are parsed, the raw JSON is saved to preferences and the success event is
     * tagged. The finally block calls loadProduct even when parsing throws, so a bad tab body only
     * produces a crash report.
     */
    @Override
    public void onTabDetailsLoaded(Response response) {
        if (isAdded()) {
            try {
                mTabDetail = new Gson().fromJson(response.getBody(), TabDetails.class);
                Logger.d(TAG, "Added tab details to sharedprefs");
                mAppSharedPrefs.setTabDetails(response.getBody());
                tagEventTabsLoaded();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Parsing Tab Details issue\n"+response.getBody()+"\n" + e.toString()));
            } finally {
                loadProduct();
            }
        }
    }

    /**
     * Logs a successful tabs load together with the product id.
     */
    private void tagEventTabsLoaded() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("productId", mProductId);
        EventManager.tagEvent("Product Detail Specifications Tabs Load Success", properties);
    }

    /**
     * A failed tabs request is only tagged; the product still loads.
     */
    @Override
    public void onTabDetailsLoadingFailed(Response response) {
        if (isAdded()) {
            tagEventTabsLoadFailed(response);
            loadProduct();
        }
    }

    /**
     * Records the failed tabs response body, code and URL.
     */
    private void tagEventTabsLoadFailed(Response response) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("productId", mProductId);
        properties.put("Response", response.getBody());
        properties.put("Response Code", String.valueOf(response.getResponseCode()));
        properties.put("Request URL", response.getRequest().getUrl());
        EventManager.tagEvent("Product Detail Specifications Tabs Load Failure", properties);
    }

    @Override
    public void loadProduct() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mProductId = bundle.getString("productId");
            mListingType = bundle.getString("listingType");
        }
        mStartTime = System.currentTimeMillis();
        mAsync = new ProductDetailAsync(this);
        String requestUrl = "";
        // With a productId the URL has no query string yet. That is why the track_recent branch
        // further down starts with '?' when the URL has no query string.
        if (mProductId != null)
            requestUrl = "https://api.store.example/api/v1//designs/" + mProductId;
        else {
            // Any exception here, such as a missing deep link (Uri.parse of null) or a link
            // without a host, is reported and leaves requestUrl empty, so the fallback below runs.
            try {
                String url = "";
                Uri uri = Uri.parse(bundle.getString("webDeepLink"));
                // A link on a host other than the mobile site keeps its host in front of the path.
                // A link on the mobile site keeps only its path. Both get "?api=true".
                if (!uri.getHost().equalsIgnoreCase("m.store.example")) {
                    url = uri.getHost() + uri.getPath() + "?api=true";
                } else {
                    url = uri.getPath() + "?api=true";
                }
                // Copies each query parameter of the deep link after "api=true". For example, path
                // "/p/5" with query "c=2" becomes "/p/5?api=true&c=2".
                if (uri.getQuery() != null) {

                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    for (String name : uri.getQueryParameterNames()) {
                        builder.appendQueryParameter(name, uri.getQueryParameter(name));
                    }
                    url = builder.build().toString();
                }
                // Spaces become '+' so the URL stays valid.
                if (url.contains(" ")) {
                    url = url.replaceAll(" ", "+");
                }
                // Without a redirect URL in the arguments or in preferences, the converted path is
                // put behind the API base. A stored redirect is first copied into the arguments
                // and then used, and a redirect already in the arguments is used as it is.
                if (bundle.getString("redirect_request_url") == null &&
                        mAppSharedPrefs.getRedirectRequestUrl().equalsIgnoreCase("")) {
                    requestUrl = "https://api.store.example/" + url;
                } else if (bundle.getString("redirect_request_url") == null &&
                        !mAppSharedPrefs.getRedirectRequestUrl().equalsIgnoreCase("")) {
                    bundle.putString("redirect_request_url", mAppSharedPrefs.getRedirectRequestUrl());
                    requestUrl = bundle.getString("redirect_request_url");
                } else {
                    requestUrl = bundle.getString("redirect_request_url");
                }
            } catch (Exception e) {
                if (bundle != null)
                    CrashReportManager.logException(TAG + " loadProduct() \nIntent : " + bundle.toString() + " \nException : " + e.toString());
                else
                    CrashReportManager.logException(TAG + " loadProduct() \nIntent : null \nException : " + e.toString());
            }
        }
        // Fallback when no URL was built. It uses the "productId" of the most-likely-to-buy
        // product, or the default product id saved by the last successful load when that product
        // is missing, empty or has no readable id.
        if (requestUrl.equalsIgnoreCase("")) {
            JSONObject product = EventManager.getMostLikelyToBuyProduct();
            if (product != null && product.length() > 0) {
                try {
                    requestUrl = "https://api.store.example/api/v1//designs/" + product.getString("productId");
                } catch (Exception e) {
                    requestUrl = "https://api.store.example/api/v1//designs/" + mAppSharedPrefs.getDefaultProductId();
                }
            } else {
                requestUrl = "https://api.store.example/api/v1//designs/" + mAppSharedPrefs.getDefaultProductId();
            }
        }
        Request request;
        SharedPreferencesManager sharedPrefInstance = new SharedPreferencesManager(getActivity());
        HashMap<String, String> header = new HashMap<>();
        header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        header.put("Token", getString(R.string.token));
        header.put("app_source", NetworkUtil.getSource());
        header.put("app_version", NetworkUtil.getAppVersion());
        // Login headers are added only for an https URL on the API host, so a redirect URL
        // pointing elsewhere gets just the base set. Each value is the first element of an array
        // under "mHeaders" in the stored login response. A parse failure is reported, and any
        // header added before it stays in the map.
        if (mAppSharedPrefs.getLoggedIn() && isApiHostUrl(requestUrl)) {
            try {
                JSONObject resp = new JSONObject(sharedPrefInstance.getLoginResponse());
                JSONObject headers = resp.getJSONObject("mHeaders");
                header.put("access-token", headers.getJSONArray("access-token").get(0).toString());
                header.put("client", headers.getJSONArray("client").get(0).toString());
                header.put("token-type", headers.getJSONArray("token-type").get(0).toString());
                header.put("uid", headers.getJSONArray("uid").get(0).toString());

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
            }

        }
        // "Recents Listing" adds track_recent=false, any other non-null type adds true, and a null
        // type adds nothing. For example, a designs URL for product 42 gets "?track_recent=true",
        // while a redirect URL already holding "?x=1" gets "&track_recent=true".
        if (mListingType != null) {
            try {
                if (mListingType.equalsIgnoreCase("Recents Listing")) {
                    if (!requestUrl.contains("?")) {
                        requestUrl += "?track_recent=false";
                    } else {
                        requestUrl += "&track_recent=false";
                    }
                } else {
                    if (!requestUrl.contains("?")) {
                        requestUrl += "?track_recent=true";
                    } else {
                        requestUrl += "&track_recent=true";
                    }
                }
            } catch (Exception e) {
                CrashReportManager.logException(0, TAG, "Recents Update URL issue", e);
                Crashlytics.logException(new Throwable(TAG + " Recents Update URL issue\n" + e.toString()));
            }

        }
        request = new Request.RequestBuilder(requestUrl,
                Request.RequestTypeEnum.GET)
                .setHeaders(header)
                .build();
        mRequestUrl = requestUrl; // to be used at "Product Detail Load" event
        mAsync.executeTask(request);
    }

    /**
     * True only for the https scheme together with the API host, compared without case. A null
     * URL, http, or any other host including a subdomain gives false.
     */
    private static boolean isApiHostUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "api.store.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onProductLoaded(Response response) {
        // The isAdded guard drops responses that arrive after the fragment has detached. Any
        // exception in the steps below goes to onProductLoadFailed with this same response. With a
        // 200 code that method only tags the failure and leaves the progress view up.
        if (isAdded()) {
            try {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mConnectionContainerRL.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mConnectionContainerRL.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                mEndTime = System.currentTimeMillis();
                mProductDetail = new Gson().fromJson(response.getBody(), ProductDetail.class);
                // A product with an id becomes the default that loadProduct falls back to the next
                // time no URL can be built.
                if (mProductDetail != null && mProductDetail.getId() != null)
                    mAppSharedPrefs.setDefaultProductId(String.valueOf(mProductDetail.getId()));
                // Addon types used by checkLineItemAddons and startAddingToCart.
                // onCustomizationSelected may replace them with the dialog's list.
                mAddOnType = mProductDetail.getAddonTypes();
                strSymbol = Utils.getCurrencySymbol(mProductDetail.getHexSymbol(), mProductDetail.getStrCurrencySymbol(), mProductDetail.getSymbol());
                // Any listing except the recents list broadcasts "new_recent", matching the
                // track_recent=true flag sent in loadProduct.
                if (mListingType != null) {
                    if (!mListingType.equalsIgnoreCase("Recents Listing")) {
                        Intent intent = new Intent("new_recent");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }

                tagProductDetailLoadSuccess(mProductDetail, response);

                FirebaseAnalyticsManager.tagFirebaseViewItemEvent(String.valueOf(mProductDetail.getId()));

                // Passes the raw product JSON to the task that records recently viewed products.
                saveUserRecentProduct(response.getBody());

                // The adapter's boolean argument asks for the similar-products section. It is true
                // only outside the designer app and when the remote flag is on, and only then is
                // the similar-products request sent.
                if (!Utils.isDesignerApp(getActivity()) && mFirebaseRemoteConfig.getBoolean(EventManager.VERTICAL_SIMILAR_PRODUCTS)) {
                    mAdapter = new ProductDetailsAdapter(this, mProductDetail, getChildFragmentManager(),
                            mBuyNowAddToCartDisplayListener, this, getContext(), true, mFirebaseRemoteConfig);
                    loadSimilarProducts();
                } else {
                    mAdapter = new ProductDetailsAdapter(this, mProductDetail, getChildFragmentManager(),
                            mBuyNowAddToCartDisplayListener, this, getContext(), false, mFirebaseRemoteConfig);
                }
                // Only after this line is mAdapter attached to the list, so the scroll listener's
                // adapter calls have something to act on.
                mRecyclerView.setAdapter(mAdapter);

                //Urgency count from backend
                if (mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_urgency_message"))
                        && mProductDetail.getState().trim().equalsIgnoreCase("in_stock"))
                    loadUrgencyMessage();

            } catch (Exception e) {
                onProductLoadFailed(response);
            }
        }

    }

    /**
     * Sends the urgency request outcome to Fabric Answers. It reads mProductDetail's id, so it
     * expects a loaded product.
     */
    private void tagUrgencyMessage(Response response, String eventState) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Email Id", NewEventManager.getEmailId());
        properties.put("Event State", eventState);
        properties.put("Request URL", response.getRequest().getUrl());
        properties.put("Response Code", String.valueOf(response.getResponseCode()));
        properties.put("productId", String.valueOf(mProductDetail.getId()));
        properties.put("Response", response.getBody());
        FabricManager.tagFabricAnswersEvent("Urgency Message", properties);
    }

    private void loadUrgencyMessage() {

        // Asks for the line-items count only when the product has an id and a non-zero quantity.
        // With id 42 and quantity 3, the path ends in designs/42/get_line_items_count with
        // quantity=3 as the query. The reply goes to customRequestListener.
        if (mProductDetail != null && mProductDetail.getId() != null && mProductDetail.getQuantity() != 0) {
            Integer productid = mProductDetail.getId();
            Uri uri = Uri.parse("https://api.store.example/api/v1/")
                    .buildUpon()
                    .appendPath("designs")
                    .appendPath(String.valueOf(productid))
                    .appendPath("get_line_items_count")
                    .appendQueryParameter("quantity", String.valueOf(mProductDetail.getQuantity()))
                    .build();

            Request request = new Request.RequestBuilder(uri.toString(), Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build();
            CustomRequestAsync customRequestAsync = new CustomRequestAsync(customRequestListener);
            customRequestAsync.execute(request);
        }
    }

    /**
     * Handles the urgency reply. A blank body is ignored, and a body without a readable "message"
     * still forwards an empty string to mListener. Failures are only tagged and have no isAdded
     * check.
     */
    private CustomRequestAsync.CustomReqestListener customRequestListener = new CustomRequestAsync.CustomReqestListener() {

        @Override
        public void onResponseSuccess(Response response) {
            if (isAdded()) {
                String message = response.getBody();
                if (StringUtils.isBlank(message))
                    return;

                String messageShown = "";
                try {
                    JSONObject json = new JSONObject(message);
                    messageShown = json.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mListener != null) {
                    mListener.showUrgencyMessage(messageShown, mProductDetail != null ? mProductDetail.getId() : null);
                }
                tagUrgencyMessage(response, "Success");

            }
        }

        @Override
        public void onResponseFailure(Response response) {
            tagUrgencyMessage(response, "Failure");
        }

        @Override
        public void loadRequest() {

        }
    };

    /**
     * Code 0 means no response, so the list is hidden and the no-internet view with its retry
     * button fades in. Code 204 hides the similar-products section if the adapter exists. Other
     * codes only tag the failure.
     */
    @Override
    public void onProductLoadFailed(Response response) {
        if (response.getResponseCode() == 0) {
            mAnimationSet.reset();
            mRecyclerView.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        } else if (response.getResponseCode() == 204) {
            if (mAdapter != null) {
                mAdapter.hideSimilarProductsView();
            }
        }
        tagProductDetailLoadFailed(response);
    }

    private void tagProductDetailLoadFailed(final Response response) {
        // Needs the fragment arguments, since "productId", "productTitle" and "Source" are read
        // from them. The duration is mEndTime minus mStartTime, so it uses whatever values the
        // timer holds when the failure arrives.
        EventManager.log("Product detail load failed. " + response.getResponseCode() + " " + getArguments().getString("productId"));
        Map<String, String> params = new HashMap<String, String>();
        double timeTaken = mEndTime - mStartTime;

        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Product Id", getArguments().getString("productId"));
        params.put("Product Title", getArguments().getString("productTitle"));
        params.put("Response", response.getBody());
        params.put("Response Code", response.getResponseCode() + "");
        params.put("Source", getArguments().getString("Source"));
        params.put("Number Of milliseconds Taken", String.valueOf(timeTaken));

        Bundle bundle = getArguments();
        if (bundle.containsKey("webDeepLink") && bundle.getString("webDeepLink") != null) {
            Uri uri = Uri.parse(bundle.getString("webDeepLink"));
            String query = uri.getQuery();
            // Every "utm_" pair in the deep link becomes its own property. Example:
            // "utm_source=fb&utm_campaign=x&id=3" adds utm_source=fb and utm_campaign=x. A utm_
            // parameter without '=' is skipped, and one with an empty value is added as "".
            if (query != null && query.contains("utm_")) {
                String[] queries = query.split("&");
                for (String q : queries) {
                    if (q.contains("utm_") && q.contains("=")) {
                        String[] queryParts = q.split("=");
                        params.put(queryParts[0], queryParts.length > 1 ? queryParts[1] : "");
                    }
                }
            }
        }
        // Sends the failure to the first event manager with product, response and utm fields.
        EventManager.tagEvent("Product Details Load Failed", params);

        // The second event family reports the same failure under "Product Detail Load" with the
        // URL stored by loadProduct.
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Email Id", NewEventManager.getEmailId());
        properties.put("Source", getArguments().getString("Source"));
        properties.put("Event State", "Failure");
        properties.put("productId", getArguments().getString("productId"));
        properties.put("productTitle", getArguments().getString("productTitle"));
        properties.put("Response", response.getBody());
        properties.put("Response Code", String.valueOf(response.getResponseCode()));
        properties.put("Request URL", mRequestUrl);
        properties.put("Number of milliseconds Taken", String.valueOf(timeTaken));
        NewEventManager.tagNewEvent("Product Detail Load", properties);
    }

    /**
     * Sends "Product Details Load Success" to the first event manager and "Product Detail Load" to
     * the second. It also records the designer as most likely. Any exception stops the remaining
     * tags and is reported with the id parsed from the arguments.
     */
    private void tagProductDetailLoadSuccess(ProductDetail productDetail, Response response) {
        if (productDetail != null) {
            try {
                EventManager.log("Product detail load success. " + mProductDetail.getId().toString());
                Map<String, String> params = new HashMap<String, String>();
                double timeTaken = mEndTime - mStartTime;

                params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
                params.put("Product Id", productDetail.getId().toString());
                params.put("Product Title", productDetail.getTitle().toString());
                params.put("Product Type", productDetail.getType().toString());
                params.put("Product Quantity", productDetail.getQuantity().toString());
                if (productDetail.getPrice() != null) {
                    params.put("Product Price", strSymbol.concat(productDetail.getPrice().toString()));
                } else {
                    params.put("Product Price", "Error");
                }
                params.put("Product Discount Price", strSymbol.concat(productDetail.getDiscountPrice().toString()));
                params.put("Product State", productDetail.getState().toString());
                params.put("Product Designer", productDetail.getDesigner().getName().toString());
                params.put("Product Category", productDetail.getCategoryName());
                params.put("Source", getArguments().getString("Source"));
                params.put("Number Of milliseconds Taken", String.valueOf(timeTaken));


                Bundle bundle = getArguments();
                if (bundle.containsKey("webDeepLink") && bundle.getString("webDeepLink") != null) {
                    Uri uri = Uri.parse(bundle.getString("webDeepLink"));
                    String query = uri.getQuery();
                    // Each "utm_" pair of the deep link's query is split on '=' and added as its
                    // own property.
                    if (query != null && query.contains("utm_")) {
                        String[] queries = query.split("&");
                        for (String q : queries) {
                            if (q.contains("utm_")) {
                                String[] queryParts = q.split("=");
                                params.put(queryParts[0], queryParts[1]);
                            }
                        }
                    }
                }
                EventManager.tagEvent("Product Details Load Success", params);

                HashMap<String, String> properties = new HashMap<>();
                properties.put("Email Id", NewEventManager.getEmailId());
                // Both branches copy the argument's "Source"; the first just writes the known
                // value directly.
                if (getArguments() != null && getArguments().getString("Source") != null && (getArguments().getString("Source")).equals("Facebook Deep Link")) {
                    properties.put("Source", "Facebook Deep Link");
                } else {
                    properties.put("Source", getArguments().getString("Source"));
                }
                properties.put("Event State", "Success");
                properties.put("productId", productDetail.getId().toString());
                properties.put("productTitle", productDetail.getTitle().toString());
                properties.put("Product Type", productDetail.getType().toString());
                // The promotion message is attached unless it equals "Deal is live now".
                if (!mAppSharedPrefs.getPromotionMessage().equalsIgnoreCase("Deal is live now")) {
                    properties.put("Product Details Offer Message", mAppSharedPrefs.getPromotionMessage());
                }
                if (productDetail.getPrice() != null) {
                    properties.put("Product Price", strSymbol.concat(productDetail.getPrice().toString()));
                } else {
                    properties.put("Product Price", "Error");
                }
                properties.put("Product Discount Price", strSymbol.concat(productDetail.getDiscountPrice().toString()));
                properties.put("Product Designer", productDetail.getDesigner().getName().toString());
                properties.put("Product State", productDetail.getState().toString());
                properties.put("Product Category", productDetail.getCategoryName());
                properties.put("Product Quantity", productDetail.getQuantity().toString());
                properties.put("Response", response.getBody());
                properties.put("Response Code", String.valueOf(response.getResponseCode()));
                properties.put("Request URL", mRequestUrl);
                properties.put("Number of milliseconds Taken", String.valueOf(timeTaken));

                NewEventManager.tagNewEvent("Product Detail Load", properties);
                // A Facebook deep-link source also fires a dedicated event with the same
                // properties.
                if (getArguments().getString("Source") != null && (getArguments().getString("Source")).equals("Facebook Deep Link")) {
                    NewEventManager.tagNewEvent("Facebook Deep Link Product Detail Load", properties);
                }
                // This map will be used for setting most likely designer
                HashMap<String, String> designerInfo = new HashMap<>();
                designerInfo.put("Designer Id", String.valueOf(productDetail.getDesigner().getId()));
                designerInfo.put("Designer Name", productDetail.getDesigner().getName());
                EventManager.setMostLikelyDesigner(designerInfo, productDetail.getDesigner().getImage());
                Logger.d(TAG, "source : " + getArguments().getString("Source"));

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " tagProductDetailLoadSuccess Exception for Product ID: " + getProductDetailId() + "\n" + response.toString() + "\n" + e.toString()));
            }
        }
    }


    /**
     * Opens the reviews list when the product has reviews. With none, a logged-in user goes to
     * validateReview and a logged-out user sees the login prompt. The list opens for a result,
     * which onActivityResult reads.
     */
    @Override
    public void onRatingContainerClicked(ProductDetail productDetail, float rating) {
        mRatingValue = rating;
        String stock = productDetail.getState().trim();
        boolean inStock = stock.equalsIgnoreCase("in_stock");
        EventManager.log("Reviews clicked " + mProductDetail.getId().toString());

        if (productDetail.getTotalReview() != null && productDetail.getTotalReview() != 0) {
            Intent intent = new Intent(getActivity(), ReviewsListActivity.class);
            intent.putExtra("design_id", productDetail.getId());
            intent.putExtra("in_stock", inStock);
            startActivityForResult(intent, ReviewsListActivity.REQUEST_CODE);
        } else if (mAppSharedPrefs.getLoggedIn()) {
            validateReview(productDetail.getId());
        } else if (!mAppSharedPrefs.getLoggedIn()) {
            mAppSharedPrefs.clearLoginFragmentShown();
            Bundle bundle = new Bundle();
            bundle.putString("title", "You need to Log in to rate this product\n\nConnect using");
            ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
        } else {
            Intent intent = new Intent(getActivity(), ReviewsListActivity.class);
            intent.putExtra("design_id", productDetail.getId());
            intent.putExtra("in_stock", inStock);
            startActivityForResult(intent, ReviewsListActivity.REQUEST_CODE);
        }
    }

    /**
     * Opens the size chart of the chosen variant in a dialog.
     */
    @Override
    public void onVariantSizeChartClicked(VariantSizeChart variantSizeChart) {
        VariantSizeChartDialogFragment.newInstance(null, variantSizeChart).show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Asks the host activity to show its login screen, with a wishlist title.
     */
    @Override
    public void showLoginDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Log in to add to Wishlist\n\nConnect using");
        ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
    }

    /**
     * Shows a message from the adapter only while the fragment is attached.
     */
    @Override
    public void showSnackbar(String message) {
        if (isAdded()) {
            Utils.showSnackBar(message, getActivity(), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Called by the adapter when a size is picked or cleared. The purchase buttons read the value.
     */
    @Override
    public void setProductSizeSelected(boolean selectSize) {
        isSelectSize = selectSize;
    }


    /**
     * Opens another detail screen for the clicked product. "Feed Products List" is not the recents
     * type, so that load sends track_recent=true.
     */
    @Override
    public void onSimilarProductClicked(Design design) {
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("productId", String.valueOf(design.getId()));
        bundle.putString("listingType", "Feed Products List");
        intent.putExtras(bundle);
        startActivity(intent);
        tagOnProductClicked(design);
    }

    /**
     * Opens the designer page using the loaded product's designer id and name. The click is tagged
     * before the activity starts.
     */
    @Override
    public void onDesignerNameClicked(String imageUrl) {
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), DesignerActivity.class);
            intent.putExtra("Source", "ProductDetail");
            intent.putExtra("designer_id", (long) mProductDetail.getDesigner().getId());
            intent.putExtra("designer_name", mProductDetail.getDesigner().getName());
            tagProductDesignerClick(imageUrl);
            startActivity(intent);
        }
    }

    /**
     * Records the designer click with the product's prices, discount and category. It needs
     * mProductDetail and strSymbol to be set.
     */
    public void tagProductDesignerClick(String imageUrl) {
        EventManager.log("Product Designer Clicked. " + mProductDetail.getId().toString() + " " + mProductDetail.getDesigner().getName().toString());
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle().toString());
        params.put("Product Type", mProductDetail.getType().toString());
        params.put("Product Image Url", imageUrl);
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        params.put("Product Discount Percent", mProductDetail.getDiscountPercent().toString());
        params.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        params.put("Product Category", mProductDetail.getCategoryName());
        params.put("Designer Id", String.valueOf(mProductDetail.getDesigner().getId()));
        EventManager.tagEvent("Product Designer Click", params);


    }

    /**
     * The local strSymbol comes from the clicked design's own currency fields and hides the field
     * of the same name. A failure to record the design as most likely is only reported.
     */
    private void tagOnProductClicked(Design design) {
        EventManager.log("Similar Product Clicked. " + design.getId().toString());
        String strSymbol = Utils.getCurrencySymbol(design.getHexSymbol(), design.getStrCurrencySymbol(), design.getSymbol());

        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Product Id", design.getId().toString());
        properties.put("Product Title", design.getTitle().toString());
        properties.put("Product Price", strSymbol.concat(design.getPrice().toString()));
        properties.put("Product Discount Price", strSymbol.concat(design.getDiscountPrice().toString()));
        properties.put("Product Designer", design.getDesigner().toString());
        properties.put("Product Category", design.getCategoryName());

        EventManager.tagEvent("Similar Product Clicked", properties);

        // New events
        HashMap<String, String> properties2 = new HashMap<>();
        properties2.put("Product Id", design.getId().toString());
        properties2.put("Product Title", design.getTitle().toString());
        properties2.put("Product Price", strSymbol.concat(design.getPrice().toString()));
        properties2.put("Product Discount Price", strSymbol.concat(design.getDiscountPrice().toString()));
        properties2.put("Product Designer", design.getDesigner().toString());
        properties2.put("Source", "Similar Products");
        properties2.put("Product Category", design.getCategoryName());
        EventManager.tagEvent("All Product Clicked", properties2);

        //Setting most Likely Product
        try {
            EventManager.setMostLikelyProduct(properties, design.getSizes().getLarge());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Setting most likely product issue\n" + e.toString()));
        }

    }

    /**
     * With variants and no size chosen, it prompts and scrolls to the sizes. Otherwise it opens
     * the customization dialog if the product has addon types, or adds to cart directly. Any
     * exception is reported with the product JSON and a generic error is shown.
     */
    @Override
    public void onBuyNowClicked() {
        try {

            mPlaceOrderClicked = true;
            mQuickCodClicked = false;

            if (mProductDetail != null && mProductDetail.getVariants() != null && mProductDetail.getVariants().size() != 0) {
                if (!isSelectSize) {
                    Utils.showSnackbar("Select your size", getActivity());
                    mAdapter.animateHorizontalScrollView(mRecyclerView);
                } else {
                    if (mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                        showCustomizationDialog();
                    } else {
                        addToCart();
                    }
                }
            } else {
                if (mProductDetail != null && mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                    showCustomizationDialog();
                } else {
                    addToCart();
                }
            }

        } catch (Exception e) {
            String productDetailJson = new Gson().toJson(mProductDetail);
            CrashReportManager.logException(1, TAG, productDetailJson, e);
            Crashlytics.logException(new Throwable(TAG + " " + productDetailJson + "\n" + e.toString()));
            Utils.showSnackBar(getString(R.string.some_error_occured), getActivity(), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * The Check button gets a null listener here and a real one in onShow, so invalid input keeps
     * the dialog open. Cancel clears the Quick COD flag, which ends that flow.
     */
    private void getPincodeFromUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Check Cod Availability");

        final EditText input = new EditText(getActivity());
        input.setHint(getResources().getString(R.string.enter_pin_code));
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        input.setLayoutParams(params);
        container.addView(input);
        alertDialogBuilder.setView(container);

        alertDialogBuilder.setPositiveButton("Check", null);

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mQuickCodClicked = false;
                dialog.cancel();
            }
        });

        final AlertDialog malertDialog = alertDialogBuilder.create();
        String prevPin = mAppSharedPrefs.getPincode();
        // Prefills the pincode saved by a previous successful check.
        if (prevPin != null && !prevPin.equalsIgnoreCase("")) {
            input.setText(mAppSharedPrefs.getPincode());
        }
        malertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = malertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a network the dialog stays open with a message. The pincode is
                        // read only when online.
                        if (Utils.isNetworkAvailable(getActivity())) {
                            strPinCode = input.getText().toString();
                            // Accepts exactly six characters after trimming. For example, "56001"
                            // shows the invalid-pincode toast and nothing is sent.
                            if (strPinCode.trim().equalsIgnoreCase("") || strPinCode.trim().length() != 6) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_pincode), Toast.LENGTH_SHORT).show();
                            } else {
                                mProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Checking COD Availability ...", true);
                                mProgressDialog.setCancelable(true);
                                // Dismissing the progress dialog, by the user or by onCodLoaded,
                                // cancels the COD task.
                                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (mCodAsync != null)
                                            mCodAsync.cancel(true);
                                    }
                                });
                                // Cancels any earlier check still running, so only the newest
                                // response reaches onCodLoaded.
                                if (mCodAsync != null)
                                    mCodAsync.cancel(true);
                                Utils.hideSoftKeyboard(getActivity(), input);
                                mCodAsync = new CodAsync(ProductDetailWithSimilarProductsFragment.this);
                                String url = "https://api.store.example/api/v1//designs/"
                                        + mProductDetail.getId() + "/cod?pincode=" + strPinCode;

                                HashMap<String, String> header = new HashMap<>();

                                header.put("Device-ID", NetworkUtil.getDeviceId(getActivity().getApplicationContext()));
                                header.put("Token", getActivity().getString(R.string.token));
                                header.put("app_source", NetworkUtil.getSource());
                                header.put("app_version", NetworkUtil.getAppVersion());


                                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(header).build();
                                mCodAsync.executeTask(request);
                                // The typed pincode is stored as the user's pincode right away.
                                // setPincode runs only after COD proves available.
                                mAppSharedPrefs.setUserPincode(strPinCode);
                                mStartTime = System.currentTimeMillis();
                                dialog.dismiss();
                            }
                        } else {
                            Utils.showSnackbar(getResources().getString(R.string.no_internet), getActivity());
                        }
                    }
                });
            }
        });
        malertDialog.show();
    }

    //COD
    @Override
    public void onCodLoaded(Response response) {
        // Dismisses the progress dialog before reading the result, which also cancels the finished
        // task through its dismiss listener.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        String message = response.getBody();
        Gson gson = new Gson();


        // On HTTP 200 with COD available, it saves the pincode and calls addToCart. While the
        // Quick COD flag is set, that cart success opens QuickCodActivity. With COD unavailable it
        // only shows a toast. Non-200 codes go to onCodLoadingFailed.
        if (response.getResponseCode() == 200) {
            mCod = gson.fromJson(message, COD.class);
            if (mCod.getCod()) {
                mAppSharedPrefs.setPincode(strPinCode);
                Toast.makeText(getActivity(), getResources().getString(R.string.cod_available), Toast.LENGTH_SHORT).show();
                addToCart();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.cod_unavailable), Toast.LENGTH_LONG).show();
            }
            mEndTime = System.currentTimeMillis();
            tagCodLoadSuccess(response);
        } else {
            onCodLoadingFailed(response);
        }

    }

    /**
     * Logs the COD check duration and the pincode used.
     */
    private void tagCodLoadSuccess(Response response) {
        EventManager.log("Cod load success. " + mProductDetail.getId().toString());
        double timeTaken = mEndTime - mStartTime;
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        properties.put("COD Pincode", strPinCode);
        EventManager.tagEvent("Check COD Load Success", properties);
    }

    @Override
    public void onCodLoadingFailed(final Response response) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (response.getResponseCode() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else if (response.getResponseCode() == 500) {
                    Utils.showSnackbar("Server error", getActivity());
                }
            }
        }, 900);
        mEndTime = System.currentTimeMillis();
        tagCodLoadFailed(response);
    }

    /**
     * Records the failed COD response, code, URL and duration.
     */
    private void tagCodLoadFailed(Response response) {
        EventManager.log("Cod load failed . " + mProductDetail.getId().toString());
        double timeTaken = mEndTime - mStartTime;
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        properties.put("Response", response.getBody());
        properties.put("Response Code", String.valueOf(response.getResponseCode()));
        properties.put("Request URL", response.getRequest().getUrl());
        EventManager.tagEvent("Check COD Load Failure", properties);
    }

    @Override
    public void onQuickCodClicked() {
        try {
            mQuickCodClicked = true;
            mPlaceOrderClicked = false;
            if (!mAppSharedPrefs.getLoggedIn()) {
                mAppSharedPrefs.clearLoginFragmentShown();
                Bundle bundle = new Bundle();
                bundle.putString("title", "You need to Log in for Quick COD\n\nConnect using");
                bundle.putString("Source", CartFragment.TAG);
                ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
            } else {
                loadAddressList();
                if (mProductDetail != null && mProductDetail.getVariants() != null && mProductDetail.getVariants().size() != 0) {
                    if (!isSelectSize) {
                        Utils.showSnackbar("Select your size", getActivity());
                        mAdapter.animateHorizontalScrollView(mRecyclerView);
                    } else {
                        if (mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                            showCustomizationDialog();
                        } else {
                            getPincodeFromUser();
                        }
                    }
                } else {
                    if (mProductDetail != null && mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                        showCustomizationDialog();
                    } else {
                        getPincodeFromUser();
                    }
                }
            }
        } catch (Exception e) {
            String producDetailString = new Gson().toJson(mProductDetail);
            Logger.v(TAG, e.toString());
            CrashReportManager.logException(1, TAG, producDetailString, e);
            Crashlytics.logException(new Throwable(TAG + " " + producDetailString + "\n" + e.toString()));

            Utils.showSnackBar(getString(R.string.some_error_occured), getActivity(), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Buy Now route after customization: it uses the same cart request, and the Buy Now flag later
     * opens the cart screen.
     */
    private void placeOrder() {
        addToCart();
    }

    /**
     * Scrolls the list to the reviews section. It needs mAdapter, so a product must have loaded.
     */
    public void scrollToReviews() {
        mAdapter.scrollToReviews(mRecyclerView);
    }

    @Override
    public void onAddToCartClicked() {
        try {
            mPlaceOrderClicked = false;
            mQuickCodClicked = false;

            if (mProductDetail != null && mProductDetail.getVariants() != null && mProductDetail.getVariants().size() != 0) {
                if (!isSelectSize) {
                    if (!canCanSelected) {
                        Utils.showSnackbar("Select your size", getActivity());
                        mAdapter.animateHorizontalScrollView(mRecyclerView);
                    }
                } else {
                    if (mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                        showCustomizationDialog();
                    } else {
                        addToCart();
                    }
                }
            } else {
                if (mProductDetail != null && mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                    showCustomizationDialog();
                } else {

                    addToCart();
                }
            }

        } catch (Exception e) {
            String productJson = new Gson().toJson(mProductDetail);
            CrashReportManager.logException(1, TAG, productJson, e);
            Crashlytics.logException(new Throwable(TAG + " " + productJson + "\n" + e.toString()));
            Utils.showSnackBar(getString(R.string.some_error_occured), getActivity(), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Returns the indices of the first customization option still unselected, or null if none is
     * missing or the check is off. For example, if addon 0 selected id 7, value 2 has id 7 and
     * option 1 is blank, the map is addonType=0, addonTypeValue=2, addonOptionType=1. The adapter
     * uses it to point at that view.
     */
    private HashMap<String, Integer> checkLineItemAddons() {
        if (mAdapter != null
                && mFirebaseRemoteConfig.getBoolean(EventManager.CUSTOMIZATION_DROPDOWN)
                && mAddOnType != null
                && !mAddOnType.isEmpty()) {

            List<Integer> addOnOptionsIds = mAdapter.getAddOnOptionIds();

            final int addonSize = addOnOptionsIds.size();

            HashMap<String, Integer> outOfBoundsHashMap = new HashMap<>();

            for (int i = 0; i < addonSize; i++) {
                int selectedAddOnId = addOnOptionsIds.get(i);
                outOfBoundsHashMap.put("addonType", i);
                // Pairs the adapter's selected id at index i with addon type i, so both lists must
                // follow the same order.
                List<AddonTypeValue> addonTypeValues = mAddOnType.get(i).getAddonTypeValues();
                int typeValueSize = addonTypeValues.size();
                for (int j = 0; j < typeValueSize; j++) {
                    AddonTypeValue addonTypeValue = addonTypeValues.get(j);
                    outOfBoundsHashMap.put("addonTypeValue", j);
                    // Only values with standard stitching sizes and child options, whose id
                    // matches the selection, are checked.
                    if (addonTypeValue.getStandardStichingSizes() != null
                            && addonTypeValue.getId() == selectedAddOnId && addonTypeValue.getHasChild()) {
                        ArrayList<AddonOptionType> addonOptionTypes = (ArrayList<AddonOptionType>) addonTypeValue.getAddonOptionTypes();
                        int addonOptionTypeSize = addonOptionTypes.size();
                        for (int k = 0; k < addonOptionTypeSize; k++) {
                            AddonOptionType addonOptionType = addonOptionTypes.get(k);
                            outOfBoundsHashMap.put("addonOptionType", k);
                            String pName = addonOptionType.getPName();
                            if (StringUtils.isBlank(addonOptionType.getSelectedId())) {
                                return outOfBoundsHashMap;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing without a loaded product. Incomplete customization without CanCan makes the
     * adapter highlight the missing option and stops here. Otherwise it sends the cart request if
     * a network is available.
     */
    private void addToCart() {
        if (mProductDetail != null) {
            HashMap<String, Integer> outOfBoundsHashMap = checkLineItemAddons();
            if (outOfBoundsHashMap != null && !canCanSelected) {
                if (mAdapter != null) {
                    if (!canCanSelected) {
                        mAdapter.notifyUnSelectedView(mRecyclerView, outOfBoundsHashMap, getActivity());

                    }
                }
                return;
            }


            if (Utils.isNetworkAvailable(getActivity())) {
                startAddingToCart();
            } else {
                Utils.showSnackbar(getString(R.string.no_internet), getActivity());
            }
        }
    }

    @Override
    public void startAddingToCart() {
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Adding Product to Cart ...", true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mAddToCartAsync != null)
                    mAddToCartAsync.cancel(true);
            }
        });

        String url = "https://api.store.example/api/v1/user/cart/line_item";
        JSONObject lineItems = new JSONObject();
        try {
            JSONObject jlineItem = new JSONObject();
            jlineItem.put("design_id", mProductDetail.getId().toString());
            if (mProductDetail.getVariants() != null && mProductDetail.getVariants().size() > 0)
                jlineItem.put("variant_id", String.valueOf(mAdapter.getVarientId()));
            jlineItem.put("quantity", String.valueOf(1));
            if (mAdapter.getProductSize() != null)
                jlineItem.put("name", mAdapter.getProductSize());
            // create addon block
            if (mProductDetail.getAddonTypes().size() != 0) {
                JSONObject jlineItemAddons = new JSONObject();
                if (mFirebaseRemoteConfig.getBoolean(EventManager.CUSTOMIZATION_DROPDOWN)) {
                    addOnOptionsIds = mAdapter.getAddOnOptionIds();
                }

                for (int i = 0, size = addOnOptionsIds.size(); i < size; i++) {
                    JSONObject obj = new JSONObject();
                    int addOnId = (Integer) addOnOptionsIds.get(i);
                    ArrayList<AddonTypeValue> addonTypeValues = (ArrayList<AddonTypeValue>)
                            mAddOnType.get(i).getAddonTypeValues();
                    int typeValueSize = addonTypeValues.size();
                    // Builds one notes string per addon from "Title:selectedId" pairs joined by ",
                    // ". "Select" is removed from each title and checkbox options are skipped. For
                    // example, "Select Length" with L2 and "Select Neck" with N1 give " Length:L2,
                    // Neck:N1".
                    ids = "";
                    for (int j = 0; j < typeValueSize; j++) {
                        int addonId = addonTypeValues.get(j).getId();
                        if (addonTypeValues.get(j).getHasChild() && addonId == addOnId) {
                            ArrayList<AddonOptionType> addonOptionTypes = (ArrayList<AddonOptionType>)
                                    addonTypeValues.get(j).getAddonOptionTypes();
                            int addonOptionTypeSize = addonOptionTypes.size();
                            for (int k = 0; k < addonOptionTypeSize; k++) {
                                String mTitle1 = addonOptionTypes.get(k).getPName();
                                // The standard stitching choice is stored on the value instead of
                                // the notes, and is then put in front as "Standard Stitching
                                // Size:size-" plus its value.
                                if (mTitle1.equalsIgnoreCase("standard stitching options")) {
                                    addonTypeValues.get(j).setSelectedStandardStitchingSize(addonOptionTypes.get(k).getSelectedId());
                                } else {
                                    String mTitle = mTitle1.replaceAll("Select", "");

                                    if(!addonOptionTypes.get(k).getOptionType().equals("checkbox")) {
                                        if (ids.equalsIgnoreCase(""))
                                            ids = ids + mTitle + ":" + addonOptionTypes.get(k).getSelectedId();
                                        else
                                            ids = ids + ", " + mTitle + ":" + addonOptionTypes.get(k).getSelectedId();
                                    }
                                }
                            }
                            if (addonTypeValues.get(j).getSelectedStandardStitchingSize() != null) {
                                // The prefix is added even when no other notes exist. Size 36
                                // alone yields "Standard Stitching Size:size-36, ".
                                ids = "Standard Stitching Size:size-" + addonTypeValues.get(j).getSelectedStandardStitchingSize() + ", " + ids;
                            }
                        }
                    }
                    obj.put("addon_type_value_id", String.valueOf(addOnId));

                    //CanCan Options Selected Block
                    if (canCanSelected && addOnId == mCanCanID && mCanCanOptions != null) {

                        // For the CanCan addon, each option type whose id is in mCanCanOptions
                        // adds "its name:name of its first option value" to the notes.
                        List<AddonOptionType> addonOptionTypesList = mAddonTypeValue.getAddonOptionTypes();
                        for (int a = 0; a < addonOptionTypesList.size(); a++) {
                            if (mCanCanOptions.contains(addonOptionTypesList.get(a).getId().toString())) {
                                String key = addonOptionTypesList.get(a).getPName();
                                if (ids.equalsIgnoreCase(""))
                                    ids = ids + key + ":" + addonOptionTypesList.get(a).getAddonOptionValues().get(0).getPName();
                                else
                                    ids = ids + ", " + key + ":" + addonOptionTypesList.get(a).getAddonOptionValues().get(0).getPName();
                            }
                        }
                    }

                    obj.put("notes", ids);


                    // Sends the selected CanCan addon option type ids.
                    if (canCanSelected && addOnId == mCanCanID) {
                        // The list is sent in List.toString form, for example "[3, 5]". A null or
                        // empty list sends "".
                        if (mCanCanOptions != null && mCanCanOptions.size() > 0) {
                            obj.put("addon_option_type_id", mCanCanOptions.toString());
                        } else {
                            obj.put("addon_option_type_id", "");
                        }
                    }

                    // Addons are keyed by their index as a string: "0", "1" and so on.
                    jlineItemAddons.put(String.valueOf(i), obj);
                }
                jlineItem.put("line_item_addons_attributes", jlineItemAddons);
            }
            jlineItem.put("source", mListingType);
            JSONArray arr = new JSONArray();
            arr.put(jlineItem);
            //CompleteTheLook addon add to lineitem
            if (mAddonHashMap != null) {
                // Each complete-the-look entry maps a design id to a variant id. A null value
                // passed to JSONObject.put removes the key, so that item is sent without
                // variant_id.
                for (Map.Entry<String, String> entry : mAddonHashMap.entrySet()) {
                    JSONObject jAddonlineItem = new JSONObject();
                    jAddonlineItem.put("design_id", entry.getKey());
                    if (entry.getValue() != null)
                        jAddonlineItem.put("variant_id", entry.getValue());
                    else
                        jAddonlineItem.put("variant_id", null);

                        arr.put(jAddonlineItem);
                }
            }

            lineItems.put("line_items", arr);
            Logger.d("debuglogging", TAG + " : startAddingToCart() : line item object : " + lineItems.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
        }


        HashMap<String, String> header = new HashMap<String, String>();
        SharedPreferencesManager sharedPrefInstance = new SharedPreferencesManager(getActivity());
        header.put("Token", getString(R.string.token));
        header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        header.put("app_source", NetworkUtil.getSource());
        header.put("app_version", NetworkUtil.getAppVersion());

        // The cart URL is fixed, so login headers are added for any logged-in user without a host
        // check.
        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject resp = new JSONObject(sharedPrefInstance.getLoginResponse());
                JSONObject headers = resp.getJSONObject("mHeaders");
                header.put("access-token", headers.getJSONArray("access-token") .get(0).toString());
                header.put("client", headers.getJSONArray("client").get(0).toString());
                header.put("token-type", headers.getJSONArray("token-type").get(0).toString());
                header.put("uid", headers.getJSONArray("uid").get(0).toString());

            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
            }

        }
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                .setBodyJson(lineItems)
                .setHeaders(header)
                .build();
        mAddToCartAsync = new AddToCartAsync(this, getActivity());
        mAddToCartAsync.executeTask(request);
    }

    private void sendAddToCartDataToGA() {

        Product product = new Product()
                .setId(String.valueOf(mProductDetail.getId()))
                .setName(mProductDetail.getTitle())
                .setCustomDimension(3, mListingType);
        ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction);
        mTracker.send(builder.build());
    }

    @Override
    public void addedToCartSuccessful(Response response) {
        if (isAdded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            if (response.getResponseCode() == 200) {
                if (mPlaceOrderClicked) {
                    tagBuyNowCLickSuccessEvent(response);
                    Intent intent = new Intent(getActivity(), CartActivity.class);
                    // "Story Widget" listings keep their source on the cart screen; every other
                    // source becomes "Product Detail".
                    if (mListingType != null && mListingType.equals("Story Widget")) {
                        intent.putExtra("Source", "Story Widget");
                    } else {
                        intent.putExtra("Source", "Product Detail");
                    }
                    startActivity(intent);
                    mPlaceOrderClicked = false;
                } else if (mQuickCodClicked) {
                    tagQuickCodClickSuccessEvent();
                    startQuickCodActivity(strPinCode);
                    mQuickCodClicked = false;
                } else {
                    tagAddToCartSuccessEvent(response);
                    Utils.showSnackBar("Added to cart", getActivity(), Snackbar.LENGTH_SHORT);
                }

                FirebaseAnalyticsManager.tagFirebaseAddToCartEvent(String.valueOf(mProductDetail.getId()),
                        mProductDetail.getTitle(),
                        mProductDetail.getCategoryName(), (long) 1, mProductDetail.getDiscountPrice(),
                        mProductDetail.getDiscountPrice(), Utils.getCurrency(response.getHeaders(), getContext()));
                //CompleteTheLook addon add to lineitem
                if (mAddonHashMap != null) {
                    for (Map.Entry<String, String> entry : mAddonHashMap.entrySet()) {
                        FirebaseAnalyticsManager.tagCompleteTheLookOpted(entry.getKey(), entry.getValue(), Utils.getCurrency(response.getHeaders(), getContext()));
                    }
                }

                Intent intent = new Intent("add_to_cart_success");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                if (getActivity() instanceof BaseMenuActivity) {
                    ((BaseMenuActivity) getActivity()).loadCart();
                }
            } else {
                // Other codes are tagged by flag, then the first key under "errors" and its first
                // message form the toast. For example, {"errors":{"size":["is required"]}} shows
                // "size is required". An unparsable body falls back to addedToCartFailed.
                try {
                    if (mPlaceOrderClicked)
                        tagBuyNowCLickFailedEvent(response);
                    else if (mQuickCodClicked) {
                        tagQuickCodClickFailedEvent(response);
                        mQuickCodClicked = false;
                    } else
                        tagAddToCartFailEvent(response);
                    JSONObject dataJson = new JSONObject(response.getBody());
                    JSONObject dataJSON = dataJson.getJSONObject("errors");
                    String key = "";
                    Iterator<String> keys = dataJSON.keys();
                    if (keys.hasNext()) {
                        key = keys.next();
                        if (dataJSON.getJSONArray(key) instanceof JSONArray) {
                            key = key + " " + dataJSON.getJSONArray(key).get(0).toString();
                        }
                    }

                    addToCartFailed(key);
                } catch (Exception e) {
                    Logger.v("", "Exception: " + e.toString());
                    Crashlytics.logException(new Throwable(TAG + " Add to cart Response issue " + response.getBody() + "\n" + e.toString()));
                    addedToCartFailed(response);
                }
            }
        }
    }

    @Override
    public void addedToCartFailed(Response response) {
        if (isAdded()) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
        }

        if (mPlaceOrderClicked)
            tagBuyNowCLickFailedEvent(response);
        else if (mQuickCodClicked) {
            tagQuickCodClickFailedEvent(response);
            mQuickCodClicked = false;
        } else
            tagAddToCartFailEvent(response);
        if (Integer.valueOf(response.getResponseCode()) == 0) {
            Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_SHORT);
        } else {
            try {
                JSONObject dataJson = new JSONObject(response.getBody());
                JSONObject dataJSON = dataJson.getJSONObject("errors");
                String key = "";
                Iterator<String> keys = dataJSON.keys();
                if (keys.hasNext()) {
                    key = keys.next();
                    if (dataJSON.getJSONArray(key) instanceof JSONArray) {
                        key = key + " " + dataJSON.getJSONArray(key).get(0).toString();
                    }
                }
                Utils.showSnackBar(key, getActivity(), Snackbar.LENGTH_SHORT);
            } catch (Exception e) {
                Logger.v("", "Exception: " + e.toString());
                Crashlytics.logException(new Throwable(TAG + " Add to cart Response issue " + response.getBody() + "\n" + e.toString()));
            }
        }
    }

    /**
     * Toast is skipped once the fragment is detached.
     */
    private void addToCartFailed(String key) {
        if (isAdded()) {
            Toast.makeText(getActivity(), key, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void loadAddressList() {
        if (mAppSharedPrefs.getLoggedIn()) {
            SharedPreferencesManager sharedPrefInstance = new SharedPreferencesManager(getActivity());
            Request request;
            HashMap<String, String> header = new HashMap<>();
            try {
                header.put("Token", getString(R.string.token));
                header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                JSONObject resp = new JSONObject(sharedPrefInstance.getLoginResponse());
                JSONObject headers = resp.getJSONObject("mHeaders");
                header.put("access-token", headers.getJSONArray("access-token").get(0).toString());
                header.put("client", headers.getJSONArray("client").get(0).toString());
                header.put("token-type", headers.getJSONArray("token-type").get(0).toString());
                header.put("uid", headers.getJSONArray("uid").get(0).toString());
                header.put("app_source", NetworkUtil.getSource());
                header.put("app_version", NetworkUtil.getAppVersion());
                header.put("Sub-App", EventManager.SUB_APP);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
            request = new Request.RequestBuilder("https://api.store.example/api/v1/user/addresses", Request.RequestTypeEnum.GET)
                    .setHeaders(header)
                    .build();
            mAddAddressAsync = new ListAddressAsync(this, getActivity());
            mAddAddressAsync.executeTask(request);
        }
    }

    @Override
    public void loadAddressFailed(Response response) {
        if (response.getResponseCode() == 0) {
            showSnackBar(getString(R.string.no_internet));
        } else if (response.getResponseCode() == 422) {
            if (isAdded()) {
                JSONObject reader;
                try {
                    reader = new JSONObject(response.getBody());
                    Toast.makeText(getActivity(), reader.getString("errors"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
            }
        } else {
            showSnackBar(getString(R.string.problem_loading_data));
        }
    }

    /**
     * Snackbar on the activity's content view with a light background, unlike the Utils snackbars
     * used elsewhere.
     */
    private void showSnackBar(String msg) {
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.light_white));
        snackbar.show();
    }

    private void tagPlaceOrderClickFailedEvent(Response response) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Response", response.getBody());
        params.put("Response Code", response.getResponseCode() + "");
        EventManager.tagEvent("Place Order Click Failure", params);
        EventManager.tagEvent("Place Order Click", params);
    }


    @Override
    public void loadAddressSuccess(Response response) {
        if (isAdded()) {
            if (response.getResponseCode() == 200) {
                mAppSharedPrefs.clearAddresses();
                saveAddresses(response.getBody());
            } else if (response.getResponseCode() == 204) {
                mAppSharedPrefs.clearAddresses();
            } else {
                loadAddressFailed(response);
            }
        }
    }

    /**
     * Turns a null "default" value into 0: unboxing null throws, the catch sets 0 and reports it.
     * Other values are written back unchanged. The list is then wrapped in an AddressArray and
     * stored as JSON.
     */
    private void saveAddresses(String body) {
        ListOfAddress listAddresses = new Gson().fromJson(body, ListOfAddress.class);

        ArrayList<Address> addresses = listAddresses.getAddresses();
        Logger.d(TAG, "Total names" + listAddresses.getAddresses());

        for (int i = 0; i < addresses.size(); i++) {
            try {
                if (addresses.get(i).getDefault() == 1)
                    addresses.get(i).setDefault(1);
            } catch (NullPointerException e) {
                addresses.get(i).setDefault(0);
                Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
            }
        }
        AddressArray array = new AddressArray();
        array.setAddresses(addresses);
        String listOfAddress = new Gson().toJson(array);
        mAppSharedPrefs.setAddresses(listOfAddress);
        Logger.v(TAG, "Sam Address: ProductDetailWithSimilar " + mAppSharedPrefs.getAddresses());

    }

    /**
     * Sends Buy Now success to both event managers. Source priority is a "Story Widget" listing,
     * then a Facebook deep link by listing type or "Source" argument, then "Product Detail".
     * Product Offer is added only with a type and a non-empty message.
     */
    private void tagBuyNowCLickSuccessEvent(Response response) {
        EventManager.log("Buy now success. " + mProductDetail.getId().toString());
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle().toString());
        params.put("Product Type", mProductDetail.getType().toString());
        params.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        params.put("Product State", mProductDetail.getState().toString());
        params.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        params.put("Product Category", mProductDetail.getCategoryName());

        if ((mProductDetail.getProductOffer() != null && mProductDetail.getProductOffer().getType() != null
                && mProductDetail.getProductOffer().getMsg() != null) && (!mProductDetail.getProductOffer().getMsg().equals(""))) {
            params.put("Product Offer", mProductDetail.getProductOffer().getType() + " : " + mProductDetail.getProductOffer().getMsg());
        }
        EventManager.tagEvent("Buy Now Click Success", params);
        EventManager.tagEvent("Buy Now Clicked", params);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Event State", "Success");
        if (mListingType != null && mListingType.equals("Story Widget")) {
            properties.put("Source", "Story Widget");
        } else if ((mListingType != null && mListingType.equals("Facebook Deep Link")) || (getArguments() != null && getArguments().getString("Source") != null && getArguments().getString("Source").equals("Facebook Deep Link"))) {
            properties.put("Source", "Facebook Deep Link");
        } else {
            properties.put("Source", "Product Detail");
        }
        properties.put("Email Id", NewEventManager.getEmailId());

        properties.put("productId", mProductDetail.getId().toString());
        properties.put("productTitle", mProductDetail.getTitle().toString());
        properties.put("Product Category", mProductDetail.getCategoryName());
        properties.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        properties.put("Product Quantity", mProductDetail.getQuantity().toString());
        properties.put("Product State", mProductDetail.getState());

        if (mProductDetail.getPrice() != null) {
            properties.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            properties.put("Product Price", "Error");
        }
        properties.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));

        properties.put("Request URL", response.getRequest().getUrl());
        properties.put("Response", response.getBody());
        properties.put("Response Code", String.valueOf(response.getResponseCode()));

        NewEventManager.tagNewEvent("Buy Now Clicked", properties);
    }

    /**
     * Same fields and source rules as the Buy Now success event, under the add-to-cart event
     * names.
     */
    private void tagAddToCartSuccessEvent(Response response) {
        EventManager.log("Add to cart success. " + mProductDetail.getId().toString());
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle().toString());
        params.put("Product Type", mProductDetail.getType().toString());
        params.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        params.put("Product State", mProductDetail.getState().toString());
        params.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        params.put("Product Category", mProductDetail.getCategoryName());

        if ((mProductDetail.getProductOffer() != null && mProductDetail.getProductOffer().getType() != null
                && mProductDetail.getProductOffer().getMsg() != null) && (!mProductDetail.getProductOffer().getMsg().equals(""))) {
            params.put("Product Offer", mProductDetail.getProductOffer().getType() + " : " + mProductDetail.getProductOffer().getMsg());
        }
        EventManager.tagEvent("Add To Cart Click Success", params);
        EventManager.tagEvent("Add To Cart Clicked", params);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Event State", "Success");
        if (mListingType != null && mListingType.equals("Story Widget")) {
            properties.put("Source", "Story Widget");
        } else if ((mListingType != null && mListingType.equals("Facebook Deep Link")) || (getArguments() != null && getArguments().getString("Source") != null && getArguments().getString("Source").equals("Facebook Deep Link"))) {
            properties.put("Source", "Facebook Deep Link");
        } else {
            properties.put("Source", "Product Detail");
        }
        properties.put("Email Id", NewEventManager.getEmailId());

        properties.put("productId", mProductDetail.getId().toString());
        properties.put("productTitle", mProductDetail.getTitle().toString());
        properties.put("Product Category", mProductDetail.getCategoryName());
        properties.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        properties.put("Product Quantity", mProductDetail.getQuantity().toString());
        properties.put("Product State", mProductDetail.getState());

        if (mProductDetail.getPrice() != null) {
            properties.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            properties.put("Product Price", "Error");
        }
        properties.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));

        properties.put("Request URL", response.getRequest().getUrl());
        properties.put("Response", response.getBody());
        properties.put("Response Code", String.valueOf(response.getResponseCode()));

        NewEventManager.tagNewEvent("Add To Cart", properties);
    }

    /**
     * Adds the remote sticky-button flag so Quick COD clicks can be split by button position. It
     * sends legacy events only.
     */
    private void tagQuickCodClickSuccessEvent() {
        EventManager.log("Quick COD success. " + mProductDetail.getId().toString());
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle());
        params.put("Product Type", mProductDetail.getType());
        params.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        params.put("Product State", mProductDetail.getState());
        params.put("Product Designer", mProductDetail.getDesigner().getName());
        params.put("Product Category", mProductDetail.getCategoryName());
        params.put("Quick COD Button Bottom", String.valueOf(mFirebaseRemoteConfig.getBoolean(EventManager.STICKY_BUTTON)));

        EventManager.tagEvent("Quick Cod Click Success", params);
        EventManager.tagEvent("Quick Cod Clicked", params);
    }

    /**
     * The Facebook source is taken only from the "Source" argument here. The response fields are
     * inside try blocks: the legacy map just stops adding them on error, while the new map gets
     * "exception" for each.
     */
    private void tagBuyNowCLickFailedEvent(Response response) {
        EventManager.log("Buy now failed. " + response.getResponseCode() + " " + mProductDetail.getId().toString());
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle().toString());
        params.put("Product Type", mProductDetail.getType().toString());
        params.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        params.put("Product State", mProductDetail.getState().toString());
        params.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        params.put("Product Category", mProductDetail.getCategoryName());
        if ((mProductDetail.getProductOffer() != null && mProductDetail.getProductOffer().getType() != null &&
                mProductDetail.getProductOffer().getMsg() != null) && (!mProductDetail.getProductOffer().getMsg().equals(""))) {
            params.put("Product Offer", mProductDetail.getProductOffer().getType() + " : " + mProductDetail.getProductOffer().getMsg());
        }
        try {
            params.put("Response", response.getBody());
            params.put("Response Code", response.getResponseCode() + "");
            params.put("Request URL", response.getRequest().getUrl());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
        }
        EventManager.tagEvent("Buy Now Click Failed", params);
        EventManager.tagEvent("Buy Now Clicked", params);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Event State", "Failure");
        if (mListingType != null && mListingType.equals("Story Widget")) {
            properties.put("Source", "Story Widget");
        } else if (getArguments() != null && getArguments().getString("Source") != null && getArguments().getString("Source").equals("Facebook Deep Link")) {
            properties.put("Source", "Facebook Deep Link");
        } else {
            properties.put("Source", "Product Detail");
        }
        properties.put("Email Id", NewEventManager.getEmailId());

        properties.put("productId", mProductDetail.getId().toString());
        properties.put("productTitle", mProductDetail.getTitle().toString());
        properties.put("Product Category", mProductDetail.getCategoryName());
        properties.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        properties.put("Product Quantity", mProductDetail.getQuantity().toString());
        properties.put("Product State", mProductDetail.getState());

        if (mProductDetail.getPrice() != null) {
            properties.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            properties.put("Product Price", "Error");
        }
        properties.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));

        try {
            properties.put("Request URL", response.getRequest().getUrl());
            properties.put("Response", response.getBody());
            properties.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            properties.put("Request URL", "exception");
            properties.put("Response", "exception");
            properties.put("Response Code", "exception");
        }

        NewEventManager.tagNewEvent("Buy Now Clicked", properties);
    }

    /**
     * Source is only "Story Widget" or "Product Detail" here, with no Facebook branch.
     */
    private void tagAddToCartFailEvent(Response response) {
        EventManager.log("Add to cart failed. " + response.getResponseCode() + " " + mProductDetail.getId().toString());
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle().toString());
        params.put("Product Type", mProductDetail.getType().toString());
        params.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        params.put("Product State", mProductDetail.getState().toString());
        params.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        params.put("Product Category", mProductDetail.getCategoryName());
        if ((mProductDetail.getProductOffer() != null && mProductDetail.getProductOffer().getType() != null &&
                mProductDetail.getProductOffer().getMsg() != null) && (!mProductDetail.getProductOffer().getMsg().equals(""))) {
            params.put("Product Offer", mProductDetail.getProductOffer().getType() + " : " + mProductDetail.getProductOffer().getMsg());
        }
        try {
            params.put("Response", response.getBody());
            params.put("Response Code", response.getResponseCode() + "");
            params.put("Request URL", response.getRequest().getUrl());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
        }
        EventManager.tagEvent("Add To Cart Click Failed", params);
        EventManager.tagEvent("Add To Cart Clicked", params);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Event State", "Failure");
        if (mListingType != null && mListingType.equals("Story Widget")) {
            properties.put("Source", "Story Widget");
        } else {
            properties.put("Source", "Product Detail");
        }
        properties.put("Email Id", NewEventManager.getEmailId());

        properties.put("productId", mProductDetail.getId().toString());
        properties.put("productTitle", mProductDetail.getTitle().toString());
        properties.put("Product Category", mProductDetail.getCategoryName());
        properties.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        properties.put("Product Quantity", mProductDetail.getQuantity().toString());
        properties.put("Product State", mProductDetail.getState());

        if (mProductDetail.getPrice() != null) {
            properties.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            properties.put("Product Price", "Error");
        }
        properties.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));

        try {
            properties.put("Request URL", response.getRequest().getUrl());
            properties.put("Response", response.getBody());
            properties.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            properties.put("Request URL", "exception");
            properties.put("Response", "exception");
            properties.put("Response Code", "exception");
        }

        NewEventManager.tagNewEvent("Add To Cart", properties);
    }

    /**
     * Quick COD failure goes to the legacy event names only, with the sticky-button flag and the
     * response fields.
     */
    private void tagQuickCodClickFailedEvent(Response response) {
        EventManager.log("Quick cod order failed. " + response.getResponseCode() + " " + mProductDetail.getId().toString());
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle());
        params.put("Product Type", mProductDetail.getType());
        params.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        params.put("Product State", mProductDetail.getState());
        params.put("Product Designer", mProductDetail.getDesigner().getName());
        params.put("Product Category", mProductDetail.getCategoryName());
        params.put("Quick COD Button Bottom", String.valueOf(mFirebaseRemoteConfig.getBoolean(EventManager.STICKY_BUTTON)));
        try {
            params.put("Response", response.getBody());
            params.put("Response Code", String.valueOf(response.getResponseCode()));
            params.put("Request URL", response.getRequest().getUrl());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
        }
        EventManager.tagEvent("Quick Cod Click Failed", params);
        EventManager.tagEvent("Quick Cod Clicked", params);
    }


    //Similar Products
    @Override
    public void onSimilarProductsLoaded(Response response) {
        // Only HTTP 200 fills the section and is tagged. The timer stops here, so the duration
        // covers just the similar-products request.
        if (isAdded()) {
            mResponseCode = response.getResponseCode();
            Gson gson = new Gson();
            if (response.getResponseCode() == 200) {
                mEndTime = System.currentTimeMillis();
                mSimilarProducts = gson.fromJson(response.getBody(), SimilarProducts.class);
                mAdapter.showSimilarProducts(mSimilarProducts);
                tagSimilarProductsLoadedEvent();
            }
        }
    }

    /**
     * "Page Number" reports mSimilarProductsPage, which stays 1 in this class.
     */
    private void tagSimilarProductsLoadedEvent() {
        EventManager.log("Similar Product loaded success. " + mProductDetail.getId().toString());
        double timeTaken = mEndTime - mStartTime;
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle().toString());
        params.put("Product Type", mProductDetail.getType().toString());
        params.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));

        EventManager.tagEvent("Similar Products Load Success", params);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Event State", "Success");
        properties.put("type", "Similar Products");

        if (mListingType != null && mListingType.equals("Story Widget")) {
            properties.put("Source", "Story Widget");
        } else {
            properties.put("Source", getArguments().getString("Source"));
        }

        properties.put("Email Id", NewEventManager.getEmailId());

        properties.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        properties.put("Page Number", String.valueOf(mSimilarProductsPage));
        properties.put("Request URL", mSimilarProductsUrl);
        properties.put("Response Code", String.valueOf(mResponseCode));

        NewEventManager.tagNewEvent("Product Listing Load", properties);
    }

    /**
     * Code of the last similar-products response, read by both similar-products event methods.
     */
    private int mResponseCode = 0;

    @Override
    public void onSimilarProductsLoadFailed(Response response) {
        if (isAdded()) {
            mEndTime = System.currentTimeMillis();
            mResponseCode = response.getResponseCode();
            if (response.getResponseCode() == 0) {
                mAdapter.showNoIntenetForSimilarProducts();
                Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_LONG);
            } else if (response.getResponseCode() == 204) {
                mAdapter.hideSimilarProductsView();
            } else {
                mAdapter.showNoIntenetForSimilarProducts();
                Utils.showSnackBar(getString(R.string.something_went_wrong), getActivity(), Snackbar.LENGTH_LONG);
            }
            if (response.getResponseCode() != 204) {
                tagSimilarProductsLoadFailedEvent();
            }
        }
    }

    /**
     * Mirrors the success event with "Failure" and the stored response code.
     */
    private void tagSimilarProductsLoadFailedEvent() {
        EventManager.log("Similar product load failed. " + mResponseCode + " " + mProductDetail.getId().toString());
        double timeTaken = mEndTime - mStartTime;
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Number Of milliseconds Taken", String.valueOf(timeTaken));
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle().toString());
        params.put("Product Type", mProductDetail.getType().toString());
        params.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        EventManager.tagEvent("Similar Products Load Failed", params);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Event State", "Failure");
        if (mListingType != null && mListingType.equals("Story Widget")) {
            properties.put("Source", "Story Widget");
        } else {
            properties.put("Source", getArguments().getString("Source"));
        }
        properties.put("type", "Similar Products");
        properties.put("Email Id", NewEventManager.getEmailId());

        properties.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        properties.put("Page Number", String.valueOf(mSimilarProductsPage));
        properties.put("Request URL", mSimilarProductsUrl);
        properties.put("Response Code", String.valueOf(mResponseCode));

        NewEventManager.tagNewEvent("Product Listing Load", properties);
    }

    /**
     * URL of the last product request, read by both product load events.
     */
    private String mRequestUrl = "";
    private String mSimilarProductsUrl = "";
    private int mSimilarProductsPage = 1;

    @Override
    public void loadSimilarProducts() {
        if (isAdded()) {
            mStartTime = System.currentTimeMillis();
            Request request;
            String url = "https://api.store.example/api/v1/designs/" + mProductDetail.getId() + "/similar_designs_unbxd";
            HashMap<String, String> header = new HashMap<>();
            header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            header.put("Token", getString(R.string.token));
            header.put("app_source", NetworkUtil.getSource());
            header.put("app_version", NetworkUtil.getAppVersion());

            mSimilarProductsUrl = url; // to be used at "Product Listing Load" event
            request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(header)
                    .build();
            mGetSimilarProductsAsync = new GetSimilarProductsAsync(getActivity(), this);
            mGetSimilarProductsAsync.executeTask(request);
        }
    }

    /**
     * Passes the raw product JSON to the recent-products task; onDestroy cancels it.
     */
    private void saveUserRecentProduct(String body) {
        mSetUserRecentProductsAsync = new SetUserRecentProductsAsync();
        mSetUserRecentProductsAsync.executeTask(body);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ReviewsListActivity.REQUEST_CODE) {
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();

            if (extras != null) {
                if (extras.containsKey("reviews_loaded") && extras.getBoolean("reviews_loaded")) {
                    RatingsList ratingsList = new Gson().fromJson(extras.get("ratings_list").toString(), RatingsList.class);
                    if (mAdapter != null) {
                        mAdapter.refreshRatings(ratingsList);
                        if (mRatingValue > 0) {
                            mAdapter.refreshRatingValueOfSourceListing();
                        }
                    }
                }
                if (extras.containsKey("add_to_cart_clicked") && extras.getBoolean("add_to_cart_clicked")) {
                    onAddToCartClicked();
                }


            }

        }
    }

    /**
     * Passes a submitted rating and text to the adapter when one exists.
     */
    public void onReviewSubmitted(int rating, String review) {
        if (mAdapter != null) {
            mAdapter.onReviewSubmitted(rating, review);
        }
    }

    /**
     * With a rationale needed, a dialog either requests the permission through this fragment or
     * shares text only. Otherwise the request goes through the activity, so its result arrives at
     * the activity's onRequestPermissionsResult.
     */
    public void requestStorage() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Permission needed to share image");
            builder.setTitle("Permission needed");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareProductWithoutImage();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }

    }

    /**
     * Shares with an image only when storage permission is granted. Without it, and with no
     * rationale to show, the text-only path runs with no request. The image is the pager position
     * modulo the image count; position 7 with 3 images uses index 1.
     */
    public void shareProduct() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestStorage();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                shareProductWithoutImage();
            } else {
                mImages = mProductDetail.getImages();
                int imagePos = mAdapter.getCurrentItemInViewPager();
                mShareImagePosition = imagePos % mImages.size();
                final Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(mImages.get(imagePos % mImages.size()).getSizes().getLarge()));
                BranchUniversalObject buo = new BranchUniversalObject()
                        .setTitle("Storefront")
                        .setContentDescription("Product on Storefront")
                        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                        .setContentImageUrl(mImages.get(mShareImagePosition).getSizes().getLarge());

                LinkProperties linkProperties = new LinkProperties()
                        .setFeature("product_sharing")
                        .setChannel("android_app")
                        .addControlParameter("$deeplink_path", "product?" + "productId=" + mProductDetail.getId() + "&" + "listingType=deepLink")
                        .addControlParameter("$android_url", mProductDetail.getDesignShareUrl())
                        .addControlParameter("$ios_url", mProductDetail.getDesignShareUrl())
                        .addControlParameter("$og_title", mProductDetail.getTitle())
                        .addControlParameter("$og_description", mProductDetail.getDescription())
                        .addControlParameter("$og_image_url", Utils.addHttpSchemeIfMissing(mImages.get(mShareImagePosition).getSizes().getLarge()))
                        .addControlParameter("~campaign", "app_product_share");

                // On success the link gets "?product_id=" and the id, then the image is fetched. A
                // link error on this path is ignored.
                buo.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        if (error == null) {
                            try {
                                shareUrl = url;
                                shareUrl = shareUrl + "?product_id=" + mProductDetail.getId();
                                createImageToShare(uri);
                            } catch (Exception e) {
                                Crashlytics.logException(new Throwable(TAG + " Share product with image Link issue\n" + e.toString()));
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Fetches the decoded image through Fresco at high priority with network fetch allowed. The
     * bitmap is shared with the title and shareUrl. Any exception shows a toast and falls back to
     * text-only sharing.
     */
    public void createImageToShare(Uri uri) {

        try {
            DataSource<CloseableReference<CloseableImage>> dataSource = null;

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setRequestPriority(Priority.HIGH)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            dataSource =
                    imagePipeline.fetchDecodedImage(imageRequest, getContext());
            try {
                // The subscriber runs on the thread that delivers the image and closes the data
                // source itself. A null bitmap is only logged and nothing is shared.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                        if (bitmap == null) {
                            Log.d(TAG, "Bitmap data source returned success, but bitmap null.");
                            return;
                        }
                        Utils.shareProductWithOrWithoutImage(bitmap, mProductDetail.getTitle(), getContext(), shareUrl);

                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        // No cleanup required here
                    }
                }, CallerThreadExecutor.getInstance());
            } finally {
                // Closes here only when the fetch already finished during subscribe, such as a
                // cache hit.
                if (dataSource != null && dataSource.isFinished()) {
                    dataSource.close();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\n Error Loading Image From Cache\n" + e.toString()));
            Toast.makeText(getActivity(), "Error loading image", Toast.LENGTH_LONG).show();
            shareProductWithoutImage();
        }
    }

    /**
     * Builds the same short link as shareProduct without the product_id suffix. It shares through
     * the host's bottom sheet, so the host must be a ProductDetailActivity. Branch errors are
     * reported.
     */
    public void shareProductWithoutImage() {
        if (mProductDetail != null) {
            mImages = mProductDetail.getImages();
            int imgPosition = mAdapter.getCurrentItemInViewPager();
            mShareImagePosition = imgPosition % mImages.size();
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setTitle("Storefront")
                    .setContentDescription("Product on Storefront")
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .setContentImageUrl(mImages.get(mShareImagePosition).getSizes().getLarge());

            final LinkProperties linkProperties = new LinkProperties()
                    .setFeature("product_sharing")
                    .setChannel("android_app")
                    .addControlParameter("$deeplink_path", "product?" + "productId=" + mProductDetail.getId() + "&" + "listingType=deepLink")
                    .addControlParameter("$android_url", mProductDetail.getDesignShareUrl())
                    .addControlParameter("$ios_url", mProductDetail.getDesignShareUrl())
                    .addControlParameter("$og_title", mProductDetail.getTitle())
                    .addControlParameter("$og_description", mProductDetail.getDescription())
                    .addControlParameter("$og_image_url", Utils.addHttpSchemeIfMissing(mImages.get(mShareImagePosition).getSizes().getLarge()))
                    .addControlParameter("~campaign", "app_product_share");

            buo.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    if (error == null) {
                        try {
                            shareUrl = url;
                            Utils.shareProductWithoutImage(getActivity(), mProductDetail.getTitle(), shareUrl, ((ProductDetailActivity) getActivity()).mBottomSheet);
                        } catch (Exception e) {
                            Crashlytics.logException(new Throwable(TAG + " Share product without image issue\n" + e.toString()));
                        }
                    } else {
                        Crashlytics.logException(new Throwable(TAG + " Share product without image issue: Branch Error \n" + error.toString()));
                    }
                }
            });

        }
    }

    @Override
    public void writeSyneraContacts() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CONTACTS},
                        READ_CONTACTS_PERMISSIONS_REQUEST);
            } else {
                showWhatsappChatPermissionsDialog();
            }
        } else if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            addSyneraContactAndStartChat();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {

            // results are empty when the request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addSyneraContactAndStartChat();
            } else {
                Toast.makeText(getActivity(), "App doesn't have permissions.", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                shareProductWithoutImage();
            } else {
                shareProduct();
            }
        }
    }

    /**
     * Grant sends the contacts permission request. The other button copies the first stored number
     * to the clipboard and marks contacts as added, so later clicks go straight to the chat.
     */
    private void showWhatsappChatPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.order_on_whatsapp_permission_text)
                .setPositiveButton(R.string.grant_permissions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String[] PERMISSIONS = {Manifest.permission.WRITE_CONTACTS};
                        requestPermissions(PERMISSIONS, READ_CONTACTS_PERMISSIONS_REQUEST);
                    }
                })
                .setNegativeButton(R.string.add_number_manually, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        copyWhatsappContactToClipboard();
                        Toast.makeText(getActivity(), R.string.add_whatsapp_number_manually_message, Toast.LENGTH_LONG).show();
                        mAppSharedPrefs.setSyneraContactsAdded(true);
                    }
                });
        builder.create()
                .show();
    }

    /**
     * Uses the first contact of the stored JSON list.
     */
    private void copyWhatsappContactToClipboard() {
        String contactsJSON = mAppSharedPrefs.getSyneraContactsJSON();
        ArrayList<WhatsappContact> whatsappContactArrayList;
        whatsappContactArrayList = new Gson().fromJson(contactsJSON,
                new TypeToken<ArrayList<WhatsappContact>>() {
                }.getType());
        WhatsappContact whatsappContact = whatsappContactArrayList.get(0);
        Utils.copyToClipboard(getActivity(), "whatsapp contact", whatsappContact.getMobileNumber());
    }

    private void addSyneraContactAndStartChat() {
        // The preferences flag stops the contacts being added twice. Empty stored JSON hides the
        // order button. A failure shows a toast and resets the flag so the next click tries again.
        if (!mAppSharedPrefs.syneraContactsAdded()) {
            String contactsJSON = mAppSharedPrefs.getSyneraContactsJSON();
            if (!TextUtils.isEmpty(contactsJSON)) {
                try {
                    ArrayList<WhatsappContact> whatsappContactArrayList;
                    whatsappContactArrayList = new Gson().fromJson(contactsJSON,
                            new TypeToken<ArrayList<WhatsappContact>>() {
                            }.getType());
                    ContactsUtil.addSyneraContacts(getActivity(), whatsappContactArrayList);
                    mAppSharedPrefs.setSyneraContactsAdded(true);
                    mAdapter.shareProductInfoOnWhatsapp();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.failed_to_add_contacts, Toast.LENGTH_LONG).show();
                    mAppSharedPrefs.setSyneraContactsAdded(false);
                }
            } else {
                // hide whatsapp button
                getView().findViewById(R.id.orderOnWhatsappRippleContainer).setVisibility(View.GONE);
            }
        } else {
            mAdapter.shareProductInfoOnWhatsapp();
        }
    }

    /**
     * Reads mImages, which shareProduct or shareProductWithoutImage fill, so a share must have
     * been started first. shareContent chooses "Image And Text" or "Text".
     */
    public void tagProductShareClick(String channel, Boolean shareContent) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Product Id", mProductDetail.getId().toString());
        params.put("Product Title", mProductDetail.getTitle().toString());
        params.put("Product Type", mProductDetail.getType().toString());
        params.put("Product Image Url", mImages.get(mAdapter.getCurrentItemInViewPager() % mImages.size()).getSizes().getLarge());
        if (mProductDetail.getPrice() != null) {
            params.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            params.put("Product Price", "Error");
        }
        params.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        params.put("Product Discount Percent", mProductDetail.getDiscountPercent().toString());
        params.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        params.put("Share Channel", channel);
        params.put("Product Category", mProductDetail.getCategoryName());
        if (shareContent)
            params.put("Share Content", "Image And Text");
        else
            params.put("Share Content", "Text");

        EventManager.tagEvent("Product Share Click", params);

        EventManager.tagEvent("Product Detail Share Product Clicked", params);

    }


    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            onProductPreLoad();
        }
    }

    /**
     * Addon types that the cart body pairs by index with the selected option ids.
     */
    private List<AddonType> mAddOnType;

    /**
     * With the dropdown flag off, the dialog receives the product JSON and symbol and answers
     * through onCustomizationSelected. With it on, the choices already sit in the adapter, so the
     * flow continues with the same routing as onCustomizationSelected.
     */
    private void showCustomizationDialog() {
        if (!mFirebaseRemoteConfig.getBoolean(EventManager.CUSTOMIZATION_DROPDOWN)) {
            String productDetailString = new Gson().toJson(mProductDetail);
            Bundle bundle = new Bundle();
            bundle.putString("productDetailResponse", productDetailString);
            bundle.putString("symbol", strSymbol);
            CustomizationDialogFragment fragment = CustomizationDialogFragment.newInstance(bundle, this);
            fragment.show(getActivity().getSupportFragmentManager(), null);
            EventManager.log("Customization Dialog Started. " + mProductId);
        } else {
            if (mPlaceOrderClicked)
                placeOrder();
            else if (mQuickCodClicked)
                getPincodeFromUser();
            else
                addToCart();
        }

    }

    /**
     * Stores the dialog's choices for startAddingToCart, where index i of addOnOptionsIds must
     * match addonType i. Only Buy Now goes through placeOrder. Quick COD first asks for the
     * pincode, and every other case goes to addToCart.
     */
    @Override
    public void onCustomizationSelected(ArrayList addOnOptionsIds, List<AddonType> addonType) {
        // The raw list is kept; startAddingToCart casts each element to Integer.
        Logger.d(TAG, addOnOptionsIds.toString());
        this.addOnOptionsIds = addOnOptionsIds;
        this.mAddOnType = addonType;

        if (mPlaceOrderClicked)
            placeOrder();
        else if (mQuickCodClicked)
            getPincodeFromUser();
        else
            addToCart();
    }

    /**
     * Passes the wishlist result to the host activity as RESULT_OK while attached.
     */
    public void setWishlistResult(Intent result) {
        if (this.isAdded()) {
            getActivity().setResult(Activity.RESULT_OK, result);
        }
    }


    /**
     * Opens the Quick COD screen with the checked pincode and a "Quick COD" source.
     */
    private void startQuickCodActivity(String strPinCode) {
        Intent intent = new Intent(getActivity(), QuickCodActivity.class);
        intent.putExtra("pincode", strPinCode);
        intent.putExtra("Source", "Quick COD");
        startActivity(intent);
    }

    /**
     * Ids chosen in the customization dialog. In dropdown mode startAddingToCart overwrites them
     * with the adapter's ids.
     */
    private List addOnOptionsIds;
    private Boolean mValidReviewer = false;

    @Override
    public void onDestroy() {
        // The receiver is removed first, before the fragment leaves its activity, which the
        // LocalBroadcastManager lookup needs.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginLogoutReceiver);
        super.onDestroy();
        if (mAdapter != null)
            mAdapter.onFragmentDestroy();

        // Cancels each running task so late callbacks find no work to do. The listener reference
        // is cleared as well.
        if (mAddToCartAsync != null && !mAddToCartAsync.isCancelled()) {
            mAddToCartAsync.cancel(true);
            mAddToCartAsync = null;
        }
        if (mBuyNowAddToCartDisplayListener != null)
            mBuyNowAddToCartDisplayListener = null;
        if (mAsync != null && !mAsync.isCancelled()) {
            mAsync.cancel(true);
        }
        if (mGetSimilarProductsAsync != null && !mGetSimilarProductsAsync.isCancelled()) {
            mGetSimilarProductsAsync.cancel(true);
            mGetSimilarProductsAsync = null;
        }
        if (mSetUserRecentProductsAsync != null && !mSetUserRecentProductsAsync.isCancelled()) {
            mSetUserRecentProductsAsync.cancel(true);
            mSetUserRecentProductsAsync = null;
        }
        if (productDetailTabAsync != null && !productDetailTabAsync.isCancelled()) {
            productDetailTabAsync.cancel(true);
            productDetailTabAsync = null;
        }
        if (mValidateReviewerAsync != null && !mValidateReviewerAsync.isCancelled()) {
            mValidateReviewerAsync.cancel(true);
            mValidateReviewerAsync = null;
        }
    }

    @Override
    public void couldNotLoadProduct() {

    }

    @Override
    public void onProductPostLoad() {

    }

    /**
     * Image index used for the share link's image and og image.
     */
    private int mShareImagePosition;

    @Override
    public void validateReview(Integer design_id) {
        mProgressDialog = ProgressDialog.show(getActivity(), null, "Verifying...");
        mProgressDialog.setCancelable(true);
        String url;
        url = "https://api.store.example/api/v1/user/reviewer?design_id=" + design_id;
        SharedPreferencesManager sharedPrefInstance = new SharedPreferencesManager(getActivity());
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        header.put("Token", getString(R.string.token));
        header.put("app_source", NetworkUtil.getSource());
        header.put("app_version", NetworkUtil.getAppVersion());
        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject resp = new JSONObject(sharedPrefInstance.getLoginResponse());
                JSONObject headers = resp.getJSONObject("mHeaders");
                header.put("access-token", headers.getJSONArray("access-token").get(0).toString());
                header.put("client", headers.getJSONArray("client").get(0).toString());
                header.put("token-type", headers.getJSONArray("token-type").get(0).toString());
                header.put("uid", headers.getJSONArray("uid").get(0).toString());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
        Request validateRequest = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(header)
                .build();
        mValidateReviewerAsync = new ValidateReviewerAsync(this, design_id);
        mValidateReviewerAsync.executeTask(validateRequest);
    }


    @Override
    public void onValidateReview(Response response, Integer design_id) {
        if (isAdded()) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            if (response.getResponseCode() == 0) {
                Utils.showSnackbar(getResources().getString(R.string.no_internet), getActivity());
            } else if (response.getResponseCode() == 200) {
                WriteReviewDialogFragment writeReviewDialogFragment;
                writeReviewDialogFragment = WriteReviewDialogFragment.newInstance(mAppSharedPrefs.getUserName(), design_id, null, null, null);
                writeReviewDialogFragment.setTargetFragment(this, 0);
                writeReviewDialogFragment.show(getActivity().getSupportFragmentManager(), "");
            } else if (response.getResponseCode() == 403) {
                Utils.showSnackbar("You need to have successful purchase history before you can review this product.", getActivity());
            } else {
                Utils.showSnackbar("Some Error Occurred", getActivity());
            }
        }

    }

    /**
     * Parses "productId", or -1 when the key is missing or null. For example, "42" gives 42.
     * Integer.parseInt throws for a non-numeric id.
     */
    public int getProductDetailId() {
        Bundle bundle = getArguments();
        return bundle != null ? Integer.parseInt(bundle.getString("productId", "-1")) : -1;

    }

    BroadcastReceiver mLoginLogoutReceiver = new BroadcastReceiver() {
        // Runs on "login_success". A pending Quick COD that needed login restarts, and the flag is
        // cleared first because onQuickCodClicked sets it again.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAppSharedPrefs.getLoggedIn() && mQuickCodClicked && isAdded()) {
                mQuickCodClicked = false;
                onQuickCodClicked();
            }
        }
    };

    /**
     * Builds the price baseline once, from the product's own prices.
     */
    private void initVariant() {
        if (selectedVariant == null) {
            selectedVariant = new Variant();
            selectedVariant.setDiscountPrice(mProductDetail.getDiscountPrice());
            selectedVariant.setPrice(mProductDetail.getPrice());
        }
    }

    @Override
    public void onVariantSelected(final Variant variant) {
        initVariant();
        if (selectedVariant.getDiscountPrice() != null && !selectedVariant.getDiscountPrice().equals(variant.getDiscountPrice())) {
            selectedVariant = variant;
            mAdapter.startPulse(mAdapter.getNewPriceView(), 1);
            checkPriceAndAnimate(new ProductDetailsAdapter.CustomAnimationCallback() {
                @Override
                public void performAnimation() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null)
                                mAdapter.setProductPrice(variant.getPrice(), variant.getDiscountPrice());
                        }
                    }, 200);
                }
            });


        }
    }

    @Override
    public void onSizeChartClicked(AddonTypeValue selectedSize) {
        if (isAdded()) {
            Bundle args = new Bundle();
            args.putString("stitchingInfoImage", selectedSize.getStitchingInfoImage());

            SizeChartDialogFragment sizeChartDialogFragment =
                    SizeChartDialogFragment.newInstance(args, selectedSize.getSizeChart());
            sizeChartDialogFragment.show(getActivity().getSupportFragmentManager(), "");
            EventManager.log("Size Chart Opened");
        }
    }

    @Override
    public void onHeightChanged() {
        checkTabsOnScreen();
    }

    @Override
    public void onStitchingInfoClicked() {
        StitchingWorksDialogFragment stitchingWorksDialogFragment =
                StitchingWorksDialogFragment.newInstance();
        stitchingWorksDialogFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void onShowDialog(final long duration, long interval, final AddonOptionType addonOptionType, final int position) {
        mImageDialogFramgnet = new ImageDialogFramgnet(addonOptionType, position);
        if (duration == 0 || interval == 0) {
            mImageDialogFramgnet.show(getActivity().getFragmentManager(), "ImageDialogFramgnet");
        } else {
            mImageDialogFramgnet.show(getActivity().getFragmentManager(), "ImageDialogFramgnet");
            // dismisses the dialog when the timer finishes
            new CountDownTimer(duration, interval) {

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    mImageDialogFramgnet.dismiss();
                }
            }.start();
        }
    }


    @Override
    public void onTimerEnds() {
        Log.d("Timer Ended..", " Refreshing Activity");
        ((ProductDetailActivity) getActivity()).recreate();
    }

    /**
     * CanCan addon value id and its data, read by startAddingToCart when CanCan is selected.
     */
    int mCanCanID = 0;
    AddonTypeValue mAddonTypeValue = null;

    @Override
    public void onCanCanClicked(boolean canCanSelected, int mCanCanID, AddonTypeValue mAddonTypeValue) {
        this.canCanSelected = canCanSelected;
        this.mCanCanID = mCanCanID;
        this.mAddonTypeValue = mAddonTypeValue;

    }

    /**
     * Chosen CanCan option ids as strings, matched against option type ids converted to text.
     */
    List<String> mCanCanOptions = null;

    @Override
    public void addCanCanToLineItem(List<String> mCanCanOptions) {
        this.mCanCanOptions = mCanCanOptions;
    }

    /**
     * Complete-the-look items mapping design id to variant id. It starts empty, is replaced as a
     * whole, and each entry becomes an extra cart line item.
     */
    HashMap<String, String> mAddonHashMap = new HashMap<>();

    @Override
    public void addAddonToCart(HashMap<String, String> mAddonHashMap) {
        this.mAddonHashMap = mAddonHashMap;
    }

    /**
     * Full-screen dialog that closes on any touch release. Closing it presses back on the
     * activity, which leaves the product screen. The dismiss listener is set after show and still
     * applies.
     */
    public void showStoryFinishedDialog() {
        final Dialog dialogIntro = new Dialog(getContext(), R.style.transparent_dialog) {
            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.dismiss();
                }
                return super.onTouchEvent(event);
            }
        };

        dialogIntro.setContentView(getLayoutInflater().inflate(R.layout.story_popup_dialog, null));
        dialogIntro.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView storyImageView = dialogIntro.findViewById(R.id.featureIntroImageView);
        storyImageView.setBackgroundResource(R.drawable.story_intro_finished);
        dialogIntro.setCancelable(true);
        dialogIntro.show();

        dialogIntro.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.d("dismiss", "dialogIntro");
                getActivity().onBackPressed();
            }
        });

    }

}
