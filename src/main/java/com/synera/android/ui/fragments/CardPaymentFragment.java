/*
 * Runs the card-payment step of checkout. When the pay button is pressed, it posts an
 * order-creation request to the backend through PayuCreateOrderAsync, which reports back through
 * createPayuOrderSuccessful or createPayuOrderFailed. On success it parses the reply into
 * CreateOrderPayu and builds PayU PaymentParams from it, then swaps in CardDetailFragment with
 * those params and the PayuConfig. Both outcomes tag analytics events with the elapsed time
 * between request and reply. The flag payuOrderCreated and the fields mPayuId, mAmount and
 * mPayType carry state from the click, across the async call, into connectToPayu.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.PayuAyncTasks.PayuCreateOrderAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FirebaseAnalyticsManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.managers.UTMManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.Payu.CreateOrderPayu;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.AppConfig;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Payu.Payu;
import com.payu.india.Payu.PayuConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted inside an activity that owns the address, order and payment_options_layout views;
 * initViews and connectToPayu reach those views through getActivity().
 */
public class CardPaymentFragment extends Fragment implements PayuCreateOrderAsync.PayuCreateOrderLoader {
    private static final String TAG = "CardPaymentFragment";
    /**
     * Created in initViews and read by both result callbacks, so a result cannot be handled before
     * onViewCreated has run.
     */
    private SharedPreferencesManager mAppSharedPrefs;

    private boolean payuOrderCreated;  // To check if the payu order has been created successfully
    /**
     * Replaced with a new task on each order request; only the latest task is referenced.
     */
    private PayuCreateOrderAsync mPayuCreateOrderAsync;
    private int mPayuId = -1;   // radioButton id associated with current gateway

    /**
     * Shown when the order request starts and dismissed in connectToPayu once the card screen is
     * ready.
     */
    private ProgressDialog mProgressDialog;
    private RippleView mCardPaymentButton;
    /**
     * Built in connectToPayu and handed to CardDetailFragment as a Parcelable, together with
     * mPayuConfig.
     */
    private PaymentParams mPaymentParams;
    private PayuConfig mPayuConfig;
    /**
     * Raw JSON taken from the fragment arguments and its Gson-parsed form, which supplies the
     * amount parts, pay type and info text for the card option.
     */
    private String mAvailableOptionsString;
    private AvailablePaymentOptions mAvailablePaymentOptions;

    /**
     * Hash strings first read from the fragment arguments; connectToPayu later overwrites the VAS
     * hash with the value from the order response.
     */
    private String mPaymentRelatedDetailsForMobileSdkHash = "";
    private String mVasForMobileSdkHash = "";
    private String mDeleteUserCardHash = "";
    /**
     * Parsed order-creation reply; it stays null until a successful response has been parsed,
     * which is why the offer-building code checks it for null.
     */
    private CreateOrderPayu mCreateOrderPayu;

    private double mAmount = 0.00; // order amount

    /**
     * Pay type recorded at click time and passed on to connectToPayu after the order reply
     * arrives.
     */
    private String mPayType = "";

    // payu options
    private String key = "";
    /**
     * Holds the PayU request fields that connectToPayu fills from the order response before
     * copying them into mPaymentParams.
     */
    private String amountString = "";
    private String productInfo = "";
    private String firstName = "";
    private String email = "";
    private String txnId = "";
    private String successUrl = "";
    private String failureUrl = "";
    private String mPaymentHash = "";

    /**
     * Replaced in connectToPayu with the merchant key, a colon, and the user's accountable id or
     * email.
     */
    private String mUserCredential = "default";

    private TextView mTotalPaymentTextView;
    /**
     * Display text for the total, taken from the "You Pay" argument rather than computed here.
     */
    private String mTotalPaymentString;

    // Stopwatch Times
    private long mStartTime, mEndTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : " + "onCreateView()");
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_card_payment, container, false);
    }

    /**
     * Arguments must be read before initViews, which parses the payment options from them. The
     * PayU instance and config are set up here, so both exist before any button press can lead to
     * connectToPayu.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced without a null check, so this fragment must always be
        // created with an arguments Bundle.
        mPaymentRelatedDetailsForMobileSdkHash = getArguments().getString("payment_related_details_for_mobile_sdk");
        mVasForMobileSdkHash = getArguments().getString("vas_for_mobile_sdk");
        mDeleteUserCardHash = getArguments().getString("delete_user_card");

        //initializing views
        initViews(view);

        // init Payu SDK
        Payu.setInstance(getActivity());

        // init payu config
        initPayuConfig();
    }

    /**
     * Wires the pay button, parses the available payment options and makes the activity's address
     * and order sections visible.
     */
    private void initViews(View view) {
        mProgressDialog = new ProgressDialog(getActivity());
        
        mCardPaymentButton = (RippleView) view.findViewById(R.id.cardPaymentButton);

        // The listener reads mAvailablePaymentOptions when the ripple finishes, so the options
        // parsed later in this method are in place by the time of any click.
        mCardPaymentButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The amount is the item total plus shipping plus the card's additional charge,
                // truncated to a whole number by intValue(), minus the discount. For example,
                // 1000.0 + 50.0 + 20 − 100 gives 970.0. The card option's value is passed as the
                // pay type.
                startPayment(R.id.cardPayRadioButton, mAvailablePaymentOptions.getDetails().getItemTotal() + mAvailablePaymentOptions.getDetails().getShippingTotal() + (double) mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getAdditionalCharge().intValue() - mAvailablePaymentOptions.getDetails().getDiscount(), mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getValue());
            }
        });

        mAppSharedPrefs = new SharedPreferencesManager(view.getContext());

        // Initializing payu options
        mAvailableOptionsString = getArguments().getString("AVAILABLE_PAY_OPTIONS");
        // The display total comes under the literal key "You Pay", which the caller must use when
        // building the arguments.
        mTotalPaymentString = getArguments().getString("You Pay");
        Gson gson = new Gson();
        // Gson returns null for a null JSON string, so a missing AVAILABLE_PAY_OPTIONS argument
        // makes the next line throw.
        mAvailablePaymentOptions = gson.fromJson(mAvailableOptionsString, AvailablePaymentOptions.class);

        ((TextView) view.findViewById(R.id.paymentInfoTextView)).setText(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getInfo());

        mTotalPaymentTextView = (TextView) view.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);
        // These ids are looked up in the host activity rather than in this fragment's view, so the
        // host layout must contain all four.
        getActivity().findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.delivery_address_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_status_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_layout).setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is cancelable, so the user can dismiss it while the order request is still
     * running; the callbacks still arrive afterwards.
     */
    private void showProgressDialog(String message) {
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Safe to call when the dialog is already hidden or was never shown.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Debug builds use PayU's staging environment and all other builds use production; the config
     * travels to CardDetailFragment in connectToPayu.
     */
    private void initPayuConfig() {
        Logger.d("payu4.4.1", "CardPaymentFragment : initPayuConfig");
        mPayuConfig = new PayuConfig();

        // 2: staging environment, 0: production environment
        if (Utils.isDebug()) {
            mPayuConfig.setEnvironment(PayuConstants.STAGING_ENV);
        } else {
            mPayuConfig.setEnvironment(PayuConstants.PRODUCTION_ENV);
        }
    }

    /**
     * Stores the button id, amount and pay type in fields because the async order reply arrives
     * later, and connectToPayu reads them from there.
     */
    private void startPayment(int buttonId, double totalPayment, String payType) {
        mPayuId = buttonId;
        mAmount = totalPayment;
        mPayType = payType;
        showProgressDialog("Creating Payu Order...");
        // Cleared before each request so connectToPayu does nothing unless this attempt's reply
        // parsed successfully.
        payuOrderCreated = false;
        createOrderPayu(payType);
    }

    /**
     * Sends the order-creation POST with auth headers and the shipping address, billing address,
     * pay type and UTM data. Its result arrives through createPayuOrderSuccessful or
     * createPayuOrderFailed.
     */
    @Override
    public void createOrderPayu(String type) {
        // A shipping id of -1 falls back to the billing id. For example, shipping −1 and billing
        // 42 send "42" for both addresses.
        int shippingID = AddressUtil.getShipping_id();
        int billingID = AddressUtil.getBilling_id();
        if (shippingID == -1) {
            shippingID = billingID;
        }
        Logger.v("", "Shipping Id: "+shippingID);
        Logger.v("", "Billing Id: "+billingID);
        // Start of the timing that both callbacks report as "milliseconds Taken".
        mStartTime = System.currentTimeMillis();
        SharedPreferencesManager prefs = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headers = new HashMap<>();
        try {
            headers.put("Token", getString(R.string.token));
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("", "Device-ID: "+NetworkUtil.getDeviceId(getActivity()));
            // The stored login response must be JSON with an mHeaders object. If it is not, a
            // JSONException skips the request entirely and neither callback runs.
            JSONObject loginResponseObject = new JSONObject(prefs.getLoginResponse());
            JSONObject mHeaders = loginResponseObject.getJSONObject("mHeaders");
            // Each auth header is stored as a JSON array, and only its first element is sent.
            headers.put("access-token", mHeaders.getJSONArray("access-token").get(0).toString());
            headers.put("client", mHeaders.getJSONArray("client").get(0).toString());
            headers.put("token-type", mHeaders.getJSONArray("token-type").get(0).toString());
            Logger.v("", "Token-Type: "+mHeaders.getJSONArray("token-type").get(0).toString());
            headers.put("uid", mHeaders.getJSONArray("uid").get(0).toString());
            Logger.v("", "Uid: "+mHeaders.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
            // The body has the shape {"order": {shipping_address, billing_address, pay_type,
            // utm}}, with both address ids sent as strings.
            JSONObject bodyJson = new JSONObject();
            JSONObject orderJson = new JSONObject();
            orderJson.put("shipping_address", String.valueOf(shippingID));
            orderJson.put("billing_address", String.valueOf(billingID));
            orderJson.put("pay_type", type);
            orderJson.put("utm", UTMManager.getInstance().getJson());
            bodyJson.put("order", orderJson);
            Logger.v("ORDERS", "ORDERS: "+bodyJson.toString());
            Request request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/orders", Request.RequestTypeEnum.POST)
                    .setHeaders(headers)
                    .setBodyJson(bodyJson)
                    .build();
            // The task calls back on this fragment through the PayuCreateOrderLoader interface.
            mPayuCreateOrderAsync = new PayuCreateOrderAsync(this);
            mPayuCreateOrderAsync.executeTask(new Request[]{request});
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Parses the order reply, marks the order created, and moves to the PayU card screen before
     * tagging analytics. Any exception in this block, including one from the analytics calls after
     * connectToPayu has already run, sends the same response to createPayuOrderFailed.
     */
    @Override
    public void createPayuOrderSuccessful(Response response) {
        try {
            mEndTime = System.currentTimeMillis();
            Logger.v(TAG, "Payu Create Order: "+response.getBody().toString());
            // The raw body and status code are saved to shared preferences before parsing, so they
            // are kept even when parsing fails.
            mAppSharedPrefs.setCreateOrderResponse(response.getBody().toString());
            mAppSharedPrefs.setCreateOrderResponseCode(response.getResponseCode());
            Gson gson = new Gson();
            mCreateOrderPayu = gson.fromJson(response.getBody(), CreateOrderPayu.class);
            // Set only after Gson parsing succeeds; connectToPayu checks this flag first.
            payuOrderCreated = true;
            connectToPayu(mPayuId, mAmount, mPayType);
            FirebaseAnalyticsManager.tagFirebaseCheckoutProgress(FirebaseAnalyticsManager.CREATE_ORDER, PaymentActivity.PAY_TYPE);
            // Uses the order's LTV total as the amount reported in the events; a null
            // getOrderDetails() throws here and leads to the failure path.
            tageCreateOrderSuccessEvent(response, mCreateOrderPayu.getOrderDetails().getLtvTotal());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " PayU Order create response issue " + response.getBody() + "\n" + e.toString()));
            createPayuOrderFailed(response);
        }
    }

    /**
     * Sends the same value map under two EventManager tags, then builds a separate "Create Order"
     * event for NewEventManager with login source, user name and a compact offers summary.
     */
    private void tageCreateOrderSuccessEvent(Response response, Double totalAmount) {
        HashMap<String, String> valueMapForAdjust = new HashMap<>();
        valueMapForAdjust.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Several values come from static PaymentRelatedInfo fields, so they reflect whatever was
        // last stored there by other screens.
        valueMapForAdjust.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        valueMapForAdjust.put("Order INR Total", String.valueOf(totalAmount));
        valueMapForAdjust.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        valueMapForAdjust.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        valueMapForAdjust.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        valueMapForAdjust.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT));
        valueMapForAdjust.put("Response", response.getBody());
        valueMapForAdjust.put("Response Code", "" + response.getResponseCode());
        valueMapForAdjust.put("Pay Type", PaymentActivity.PAY_TYPE);
        // Elapsed time from the request in createOrderPayu to the reply; mEndTime is set in the
        // success callback before this is called.
        valueMapForAdjust.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

        EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), valueMapForAdjust);
        EventManager.tagEvent("Create Order Success", valueMapForAdjust);

        // Create Order specific new Event
        HashMap<String, String> createOrderSpecificValueMap = new HashMap<>();
        createOrderSpecificValueMap.put("Event State", "Success");
        createOrderSpecificValueMap.put("Pay Type", PaymentActivity.PAY_TYPE);

        // The body is parsed a second time as OrderPlaceResponse only to get the order number; if
        // parsing fails, the event is sent without "Order Number".
        OrderPlaceResponse orderPlaceResponse;
        try {
            Gson gson = new Gson();
            orderPlaceResponse = gson.fromJson(response.getBody(), OrderPlaceResponse.class);
            createOrderSpecificValueMap.put("Order Number", orderPlaceResponse.getNumber());
        } catch (Exception e) {
            // Do Nothing
        }

        createOrderSpecificValueMap.put("Email Id", NewEventManager.getEmailId());
        // Login source is checked in a fixed order (Facebook, then Google, then Email), so the
        // first flag that is set wins.
        if (mAppSharedPrefs.getFbLoggedIn()) {
            createOrderSpecificValueMap.put("Login Info", "Facebook");
        } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
            createOrderSpecificValueMap.put("Login Info", "Google");
        } else if (mAppSharedPrefs.getEmailLoggedIn()) {
            createOrderSpecificValueMap.put("Login Info", "Email");
        } else {
            createOrderSpecificValueMap.put("Login Info", "Could not Identify");
        }
        // A null or whitespace-only user name falls back to the stored email.
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            createOrderSpecificValueMap.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            createOrderSpecificValueMap.put("User Name", mAppSharedPrefs.getUserEmail());
        }

        createOrderSpecificValueMap.put("Order Amount", String.valueOf(totalAmount));
        createOrderSpecificValueMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        createOrderSpecificValueMap.put("Response", response.getBody());
        createOrderSpecificValueMap.put("Response Code", String.valueOf(response.getResponseCode()));
        createOrderSpecificValueMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        // Builds space-separated entries for each amount that StringUtils.isStringZero does not
        // report as zero, then a coupon entry. For example, refund "50", referral "0", wallet "20"
        // and coupon X give "mir:S50 wal:S20 cpn:X", where S is the currency symbol.
        String offers = "";
        if (StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY) == false)
            offers += "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        if (StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT) == false)
            offers += "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        if (StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT) == false)
            offers += "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";

        // The coupon is added last without a trailing space; earlier entries each end in a space.
        if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null)
            offers += "cpn:" + mCreateOrderPayu.getOrderDetails().getCouponCode();
        // Trimming removes the trailing space left when no coupon follows, and an empty summary
        // becomes "NA".
        offers = offers.trim();
        if (offers.equals(""))
            offers = "NA";
        createOrderSpecificValueMap.put("Offers", offers);

        NewEventManager.tagNewEvent("Create Order", createOrderSpecificValueMap);
    }

    /**
     * Tags a "Create Order" failure event and then reacts to the status code. It is also called
     * from createPayuOrderSuccessful when parsing or later steps throw.
     */
    @Override
    public void createPayuOrderFailed(Response response) {
        // The async reply can arrive after the fragment is detached, when getActivity() would
        // return null; in that case nothing is done at all, not even the event.
        if (isAdded()) { // To check if Fragment is attached to activity
            mEndTime = System.currentTimeMillis();
            HashMap<String, String> valueMap = new HashMap<>();

            // Create Order specific new Event
            valueMap.put("Event State", "Failure");
            valueMap.put("Pay Type", PaymentActivity.PAY_TYPE);
            valueMap.put("Email Id", NewEventManager.getEmailId());
            if (mAppSharedPrefs.getFbLoggedIn()) {
                valueMap.put("Login Info", "Facebook");
            } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
                valueMap.put("Login Info", "Google");
            } else if (mAppSharedPrefs.getEmailLoggedIn()) {
                valueMap.put("Login Info", "Email");
            } else {
                valueMap.put("Login Info", "Could not Identify");
            }
            if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
                valueMap.put("User Name", mAppSharedPrefs.getUserName());
            } else {
                valueMap.put("User Name", mAppSharedPrefs.getUserEmail());
            }
            // Unlike the success event, the amount here is the currency symbol plus the stored
            // order total, because there is no parsed reply to read it from.
            valueMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            valueMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            // A null response only skips these two fields; the status-code checks below read it
            // again.
            if (response != null) {
                valueMap.put("Response", response.getBody());
            }
            if (response != null) {
                valueMap.put("Response Code", String.valueOf(response.getResponseCode()));
            }
            valueMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            String offers = "";
            if (StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY) == false)
                offers += "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
            if (StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT) == false)
                offers += "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
            if (StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT) == false)
                offers += "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";

            if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null)
                offers += "cpn:" + mCreateOrderPayu.getOrderDetails().getCouponCode();
            offers = offers.trim();
            if (offers.equals(""))
                offers = "NA";
            valueMap.put("Offers", offers);

            NewEventManager.tagNewEvent("Create Order", valueMap);

            // A status code of 0 is treated as having no network connection.
            if (response.getResponseCode() == 0) {
                Utils.showSnackBar("No Internet Connection.", getActivity(), Snackbar.LENGTH_SHORT);
            } else if (response.getResponseCode() == 422) {
                if (isAdded()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        Toast.makeText(getActivity(), jsonObject.getString("errors"), Toast.LENGTH_LONG).show();
                        // Starts the home activity before finishing this one, so the user lands on
                        // the cart instead of the previous screen.
                        Utils.startTabbedHomeActivityWithTarget(getActivity(), "Cart");
                        getActivity().finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Order Create Failed " + response.getBody() + "\n" + e.toString()));
                        Utils.showSnackbar("Failed to create Paytm Order", getActivity());
                    }
                }
            } else {
                // Any other status is logged with the response body and shown as a generic
                // snackbar.
                Crashlytics.logException(new Throwable(TAG + " Order Create Failed" + response.getBody() + "\n"));
                Utils.showSnackbar("Failed to create Paytm Order", getActivity());
            }
        }
    }

    /**
     * Turns the parsed order reply into PayU PaymentParams and opens CardDetailFragment with them.
     * The radio button id, amount and type arguments are not read in this method; it uses
     * mCreateOrderPayu and fields instead.
     */
    private void connectToPayu(int radiobuttonId, double amount, String type) {
        // Guards against running before this attempt's order reply has parsed, since every value
        // below comes from mCreateOrderPayu.
        if (payuOrderCreated) {
            try {
                HashMap<String, String> payUParams = new HashMap<>();

                // PayU redirects to the same address for success and failure.
                successUrl = "https://api.shop.example/api/v1/orders/payu_response";
                failureUrl = "https://api.shop.example/api/v1/orders/payu_response";
                // In staging-test builds the callback URLs are rewritten before use. replaceAll
                // treats its first argument as a regular expression, so dots in it match any
                // character.
                if (AppConfig.testForStaging()) {
                    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
                    // When the staging APK test preference is on, the production base is replaced
                    // with the staging base.
                    if (sharedPreferencesManager.getStagingApkTest()) {
                        successUrl = successUrl.replaceAll("https://api.shop.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                        failureUrl = failureUrl.replaceAll("https://api.shop.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                    } else {
                        // Otherwise any occurrence of the stored server IP is replaced with the
                        // production base.
                        successUrl = successUrl.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.shop.example/api/v1/");
                        failureUrl = failureUrl.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.shop.example/api/v1/");
                    }
                }
                // The same key starts mUserCredential and is set on mPaymentParams.
                key = "YOUR_PAYU_MERCHANT_KEY";

                productInfo = mCreateOrderPayu.getPayuMobileCreateParams().getProductinfo();
                txnId = mCreateOrderPayu.getPayuMobileCreateParams().getTxnid();
                email = mCreateOrderPayu.getPayuMobileCreateParams().getEmail() == null ? "" : mCreateOrderPayu.getPayuMobileCreateParams().getEmail();
                firstName = mCreateOrderPayu.getPayuMobileCreateParams().getFirstname();
                // Prefers the accountable id and falls back to the email. For example, an
                // accountable id 123 gives the key followed by ":123".
                if (Utils.getAccountableId() != null) {
                    mUserCredential = key + ":" + Utils.getAccountableId();
                } else {
                    mUserCredential = key + ":" + Utils.getEmail(getActivity());
                }

                // This map is filled here but not used afterwards in this method; PayU receives
                // mPaymentParams instead.
                payUParams.put("surl", successUrl);
                payUParams.put("furl", failureUrl);

                payUParams.put("productinfo", productInfo);
                payUParams.put("txnid", txnId);
                payUParams.put("email", email);
                payUParams.put("firstname", firstName);
                payUParams.put("address1", mCreateOrderPayu.getPayuMobileCreateParams().getAddress1());
                payUParams.put("address2", mCreateOrderPayu.getPayuMobileCreateParams().getAddress2());
                payUParams.put("city", mCreateOrderPayu.getPayuMobileCreateParams().getCity());
                payUParams.put("state", mCreateOrderPayu.getPayuMobileCreateParams().getState());
                payUParams.put("country", mCreateOrderPayu.getPayuMobileCreateParams().getCountry());
                payUParams.put("zipcode", mCreateOrderPayu.getPayuMobileCreateParams().getZipcode());
                payUParams.put("phone", mCreateOrderPayu.getPayuMobileCreateParams().getPhone());

                payUParams.put("shipping_address1", mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress1());
                payUParams.put("shipping_address2", mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress2());
                payUParams.put("shipping_city", mCreateOrderPayu.getPayuMobileCreateParams().getShippingCity());
                payUParams.put("shipping_state", mCreateOrderPayu.getPayuMobileCreateParams().getShippingState());
                payUParams.put("shipping_country", mCreateOrderPayu.getPayuMobileCreateParams().getShippingCountry());
                payUParams.put("shipping_zipcode", mCreateOrderPayu.getPayuMobileCreateParams().getShippingZipcode());
                payUParams.put("shipping_phone", mCreateOrderPayu.getPayuMobileCreateParams().getShippingPhone());

                payUParams.put("user_credentials", "YOUR_PAYU_TEST_KEY:test");
                mProgressDialog.setMessage("Connecting to Payu");

                //hash comes from server
                amountString = String.valueOf((int) mCreateOrderPayu.getOrderDetails().getTotal().doubleValue());

                // The payment hash is taken from the server response rather than computed on the
                // device.
                mPaymentHash = mCreateOrderPayu.getPayuMobileCreateParams().getHash();

                // Overwrites the VAS hash read from the arguments, so CardDetailFragment receives
                // the value from this order's reply.
                mVasForMobileSdkHash = mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk();

                Logger.v("Pay Hash", "PAYHASH MERCHANTCODE HASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getMerchantIbiboCodes());
                Logger.v("Pay Hash", "PAYHASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getHash());
                Logger.v("Pay Hash", "PAYHASH VAS: " + mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk());
                Logger.v("Pay Hash", "PAYHASH IBIBO: " + mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());

                // The payment-related-details value from the server goes to shared preferences.
                // The bundle below still passes the one read from the arguments.
                mAppSharedPrefs.setIbibiHash(mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());

                // A fresh PaymentParams is built for each order, so values from an earlier attempt
                // are not carried over.
                mPaymentParams = new PaymentParams();
                mPaymentParams.setKey(key);
                // amountString is the server's order total with its fraction dropped by the int
                // cast. For example, 969.99 becomes "969". It is not mAmount from the button
                // press.
                mPaymentParams.setAmount(amountString);
                mPaymentParams.setProductInfo(productInfo);
                mPaymentParams.setTxnId(txnId);
                mPaymentParams.setSurl(successUrl);
                mPaymentParams.setFurl(failureUrl);
                mPaymentParams.setFirstName(firstName);
                mPaymentParams.setEmail(email);

                // Uses mUserCredential built above.
                mPaymentParams.setUserCredentials(mUserCredential);

                mPaymentParams.setAddress1(mCreateOrderPayu.getPayuMobileCreateParams().getAddress1());
                mPaymentParams.setAddress2(mCreateOrderPayu.getPayuMobileCreateParams().getAddress2());

                mPaymentParams.setCity(mCreateOrderPayu.getPayuMobileCreateParams().getCity());
                mPaymentParams.setState(mCreateOrderPayu.getPayuMobileCreateParams().getState());
                mPaymentParams.setCountry(mCreateOrderPayu.getPayuMobileCreateParams().getCountry());

                mPaymentParams.setZipCode(mCreateOrderPayu.getPayuMobileCreateParams().getZipcode());
                mPaymentParams.setPhone(mCreateOrderPayu.getPayuMobileCreateParams().getPhone());

                mPaymentParams.setShippingAddress1(mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress1());
                mPaymentParams.setShippingAddress2(mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress2());

                mPaymentParams.setShippingCity(mCreateOrderPayu.getPayuMobileCreateParams().getShippingCity());
                mPaymentParams.setShippingState(mCreateOrderPayu.getPayuMobileCreateParams().getShippingState());
                mPaymentParams.setShippingCounty(mCreateOrderPayu.getPayuMobileCreateParams().getShippingCountry());

                mPaymentParams.setShippingZipCode(mCreateOrderPayu.getPayuMobileCreateParams().getShippingZipcode());
                mPaymentParams.setShippingPhone(mCreateOrderPayu.getPayuMobileCreateParams().getShippingPhone());

                // All five user-defined fields are sent as empty strings.
                mPaymentParams.setUdf1("");
                mPaymentParams.setUdf2("");
                mPaymentParams.setUdf3("");
                mPaymentParams.setUdf4("");
                mPaymentParams.setUdf5("");

                // The hash is set last, after every field it is paired with has been filled.
                mPaymentParams.setHash(mPaymentHash);


                // Closes the "Creating Payu Order" dialog before the card screen is shown.
                hideProgressDialog();
                hideProgressDialog();

                // The bundle keys "PayU Payment Params", "payuConfig" and the two hash keys must
                // match what CardDetailFragment reads.
                Bundle bundleAdd = new Bundle();
                bundleAdd.putParcelable("PayU Payment Params", mPaymentParams);
                bundleAdd.putParcelable("payuConfig", mPayuConfig);
                bundleAdd.putString("payment_related_details_for_mobile_sdk", mPaymentRelatedDetailsForMobileSdkHash);
                bundleAdd.putString("vas_for_mobile_sdk", mVasForMobileSdkHash);
                CardDetailFragment cardDetailFragment = new CardDetailFragment();
                cardDetailFragment.setArguments(bundleAdd);
                // Replaces the payment options area and adds the change to the back stack, so Back
                // returns here. commitAllowingStateLoss lets the commit proceed even when the
                // async reply arrives after the activity has saved its state, where a plain commit
                // would throw.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_left, R.anim.slide_in_from_right, R.anim.slide_out_to_right);
                fragmentTransaction.replace(R.id.payment_options_layout, cardDetailFragment, "CardDetailFragment").addToBackStack(null).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Issue Connecting to PayU issue\n" + e.toString()));
                Utils.showSnackbar("Issue connecting to Payu", getActivity());
            }
        }
    }

    /**
     * Puts a fixed key and value pair into the saved state before the framework adds its own
     * entries.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
