/*
 * Runs the net-banking step of checkout through the PayU SDK. It loads the bank list, lets the
 * user pick a bank, creates a server order, and then passes the filled-in payment parameters to
 * the PayU payment activity. When the view is created it asks PayU for payment-related details
 * (the net banks) and then for the value-added-service reply (bank down status). Each accepted
 * reply is cached as JSON in shared preferences so later loads skip the network, and setupAdapter
 * fills the spinner once both are present. The pay-now ripple first creates the order with
 * PayuCreateOrderAsync, and the success callback builds PaymentParams and hashes from that reply
 * and launches the payment.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.PayuUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.PayuAyncTasks.PayuCreateOrderAsync;
import com.synera.android.managers.CrashReportManager;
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
import com.synera.android.ui.widgets.SpinnerReselect;
import com.payu.india.Extras.PayUChecksum;
import com.payu.india.Interfaces.PaymentRelatedDetailsListener;
import com.payu.india.Interfaces.ValueAddedServiceApiListener;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PayuResponse;
import com.payu.paymentparamhelper.PayuErrors;
import com.payu.paymentparamhelper.PostData;
import com.payu.india.Payu.Payu;
import com.payu.india.Payu.PayuConstants;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.PostParams.PaymentPostParams;
import com.payu.india.Tasks.GetPaymentRelatedDetailsTask;
import com.payu.india.Tasks.ValueAddedServiceTask;
import com.payu.payuui.Activity.PaymentsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces. The order loader covers createOrderPayu,
 * createPayuOrderSuccessful and createPayuOrderFailed, PaymentRelatedDetailsListener receives the
 * bank list, and ValueAddedServiceApiListener receives bank down status. Both PayU listener
 * callbacks and the failure callback do their work only while isAdded() is true, because the async
 * tasks can finish after the fragment has been removed.
 */
public class NBFragment extends Fragment implements PayuCreateOrderAsync.PayuCreateOrderLoader,
        PaymentRelatedDetailsListener, ValueAddedServiceApiListener {

    /**
     * Prefix for log lines and for the Throwable messages sent to Crashlytics from this class.
     */
    private static final String TAG = "NBFragment";

    /**
     * Shows the "You Pay" argument text unchanged; no amount is computed here.
     */
    private TextView mTotalPaymentTextView;
    /**
     * Pay-now control; its completion listener chooses between reloading banks, creating an order
     * or starting payment.
     */
    private RippleView mPayNowRippleView;
    /**
     * Bank-down message view; both branches of the spinner selection listener set it to GONE.
     */
    private TextView mBankDownTextView;

    /**
     * Shared by showProgressDialog and hideProgressDialog; createOrderPayu replaces it with a new
     * dialog, so hideProgressDialog dismisses whichever instance is current.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Its visibility also serves as state: VISIBLE means the bank list is not loaded yet, so
     * pay-now reloads the list instead of paying; setupAdapter sets it GONE on success.
     */
    private Button mGetBankListButton;
    /**
     * Hidden until setupAdapter has both the bank list and the down-status map.
     */
    private SpinnerReselect mBanksListSpinner;
    private ArrayAdapter<String> mAdapter;

    /**
     * Start and end times of the order-create request, reported as mEndTime - mStartTime; for
     * example a start of 1000 and an end of 2350 give "1350" milliseconds.
     */
    private long mStartTime;
    private long mEndTime;

    /**
     * Text from the "You Pay" argument, shown in mTotalPaymentTextView.
     */
    private String mTotalPaymentString;

    //PayU Preparation
    private Gson gson;
    /**
     * Its environment is set once in initPayuConfig, but its data is overwritten by each request
     * (bank list, VAS, payment), so it holds the post data of the latest call.
     */
    private PayuConfig mPayUConfig;
    /**
     * Bank-list reply, either fresh from GetPaymentRelatedDetailsTask or restored from the cached
     * JSON.
     */
    private PayuResponse mPayuResponse;
    /**
     * Value-added-service reply; getValueAddedResponse resets it to null before each request so
     * its timeout timer can tell whether a reply has arrived.
     */
    private PayuResponse mValueAddedResponse;
    /**
     * Parsed order-create reply; connectToPayu and setPayUHashes take every payment parameter and
     * hash from it.
     */
    private CreateOrderPayu mCreateOrderPayu;
    private PayuCreateOrderAsync mPayuCreateOrderAsync;
    /**
     * Parsed from the AVAILABLE_PAY_OPTIONS argument; its net-banking value becomes the order's
     * pay_type.
     */
    private AvailablePaymentOptions mAvailablePaymentOptions;
    /**
     * Gets key and user credentials in initPayuPaymentParams, order fields in connectToPayu and
     * the bank code in startNetBankingPayment, in that order.
     */
    private PaymentParams mPaymentParams;
    /**
     * Post data built for the last bank-list request.
     */
    private PostData mPostData;
    /**
     * Created fresh by setPayUHashes from the order reply; connectToPayu reads the payment hash
     * from it.
     */
    private PayuHashes mPayUHashes;
    /**
     * Kept in a field so the timeout timer in getValueAddedResponse can check and cancel the
     * running task.
     */
    private ValueAddedServiceTask valueAddedServiceTask;
    private PayUChecksum checksum;
    /**
     * Down-status map from the VAS reply; setupAdapter only checks it for null before showing the
     * spinner.
     */
    private HashMap<String, Integer> valueAddedHashMap;

    /**
     * Set true after a successful order create, so pay-now then skips a second order and goes
     * straight to startNetBankingPayment; createPayuOrderFailed sets it back to false.
     */
    private boolean payuOrderCreated;

    /**
     * Bank code of the chosen spinner row; the placeholder row gives "default", which disables
     * pay-now.
     */
    String bankCode = "";

    /**
     * Bank list from the details reply; setupAdapter puts a placeholder at index 0 so spinner
     * position i and list index i name the same bank.
     */
    private ArrayList<PaymentDetails> mNetBankingList = null;
    /**
     * Merchant key picked by build type in initPayuPaymentParams; generateHashFromSdk also feeds
     * it into the checksum.
     */
    private String key = "";
    /**
     * Whole-number order total as text, built in connectToPayu.
     */
    private String amountString = "";
    private String productInfo = "";
    private String firstName = "";
    private String email = "";
    private String txnId = "";
    private String successUrl = "";
    private String failureUrl = "";
    /**
     * Built as key + ":" + accountable id in initPayuPaymentParams.
     */
    private String userCredential = "";
    /**
     * Payment hash taken from the order reply and copied into PayuHashes by setPayUHashes.
     */
    private String mPaymentHash = "";
    /**
     * Both hashes are read from the arguments with "" as the default when the key is absent.
     */
    private String mPaymentRelatedDetailsForMobileSdkHash = "";
    private String mVasForMobileSdkHash = "";

    /**
     * Holds the cached bank-list and VAS JSON, the stored order reply and code, and the login
     * flags read for events.
     */
    SharedPreferencesManager mAppSharedPrefs ;

    /**
     * createPayuOrderSuccessful passes these three values to connectToPayu; no code here assigns
     * them, so their initial values are what it receives.
     */
    private int mPayuId = -1;
    private double mAmount = 0;
    private String mPayType = "";

    /**
     * The framework recreates fragments through this constructor, so every input reaches the
     * fragment only through getArguments().
     */
    public NBFragment() {
        // Required empty public constructor
    }

    /**
     * Order matters here: the PayU instance, prefs, config and params are set up before
     * onViewCreated calls getBanksListfromPayU, which reads mPaymentParams and mPayUConfig.
     * mGetBankListButton is assigned after the ripple listener is attached, which works because
     * the listener only reads it on a later click.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreateView()");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_net_banking, container, false);

        //PayU Preparation
        Payu.setInstance(getActivity());
        // Created before any click handler or callback can run, since all of them read prefs.
        mAppSharedPrefs = new SharedPreferencesManager(getActivity());
        gson = new Gson();
        // Config comes before params; getBanksListfromPayU skips the request if either is still
        // null.
        initPayuConfig();
        initPayuPaymentParams();


        //initializing views from activity fragment
        initHeaderViews(rootView);
        // Requires an arguments Bundle holding the AVAILABLE_PAY_OPTIONS JSON; without a Bundle
        // this line throws.
        mAvailablePaymentOptions = new Gson().fromJson(getArguments().getString("AVAILABLE_PAY_OPTIONS"),
                AvailablePaymentOptions.class);
        mTotalPaymentString = getArguments().getString("You Pay");
        mTotalPaymentTextView = (TextView) rootView.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);

        // The "" default keeps these fields non-null when the caller does not supply the hashes.
        mPaymentRelatedDetailsForMobileSdkHash = getArguments().getString("payment_related_details_for_mobile_sdk","");
        mVasForMobileSdkHash = getArguments().getString("vas_for_mobile_sdk", "");

        // Created once here and reused by showProgressDialog until createOrderPayu replaces it.
        mProgressDialog = new ProgressDialog(getActivity());

        mPayNowRippleView = (RippleView) rootView.findViewById(R.id.netbanking_paynow_rippleview);
        mPayNowRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // A hidden list button means the banks loaded, so the click pays; a visible one
                // means it must reload them.
                if (mGetBankListButton.getVisibility() != View.VISIBLE)
                {
                    // First tap creates the order, and the payment starts from the success
                    // callback; later taps, with the order already created, reuse the built params
                    // with the current bankCode.
                    if (!payuOrderCreated)
                    {
                        try {
                            // Every getter in this chain must return non-null; a null anywhere
                            // throws, the catch only prints it, and the tap has no other effect.
                            createOrderPayu(mAvailablePaymentOptions.getDetails().
                                    getPaymentOptions().getNetBanking().getValue());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        startNetBankingPayment();
                    }
                }
                else {
                    // Clearing both caches makes getBanksListfromPayU and getValueAddedResponse go
                    // back to the network, so a retry does not reuse a stale or failed reply.
                    mAppSharedPrefs.setPayuNetbankingPaymentRelatedDetailsResponse("");
                    mAppSharedPrefs.setPayuNetbankingVasResponse("");
                    getBanksListfromPayU();
                }
            }
        });

        mGetBankListButton = (Button) rootView.findViewById(R.id.getBankDetailsButton);
        // Starts VISIBLE, which puts pay-now in reload mode until setupAdapter hides this button.
        mGetBankListButton.setVisibility(View.VISIBLE);

        mBankDownTextView = (TextView) rootView.findViewById(R.id.netBankingErrorText);

        // Spinner starts hidden until the bank data arrives.
        initSpinnerView(rootView);

        //show layouts
        showOrderLayout(rootView);
        showAddressLayout();



        return rootView;
    }

    /**
     * The first bank-list load starts once the view exists, since setupAdapter and the dialog need
     * the views created in onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBanksListfromPayU();
    }


    /**
     * Screen visits are tagged here and also from setUserVisibleHint, so one visit can be tagged
     * from both.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Netbanking Screen");
        tagEventForScreenVisit();
    }

    /**
     * The dialog cannot be cancelled by touch or back, so it stays up until setupAdapter, an error
     * branch or onDestroy dismisses it.
     */
    private void showProgressDialog(String text)
    {
        mProgressDialog.setMessage(text);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The null and isShowing checks let callbacks, error paths and onDestroy call this even when
     * nothing is showing.
     */
    private void hideProgressDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Debug builds use the PayU staging environment and others use production; the same config
     * object serves the details, VAS and payment calls.
     */
    private void initPayuConfig()
    {
        mPayUConfig = new PayuConfig();
        if (Utils.isDebug()) {
            mPayUConfig.setEnvironment(PayuConstants.STAGING_ENV);
        } else {
            mPayUConfig.setEnvironment(PayuConstants.PRODUCTION_ENV);
        }
    }

    private void showAddressLayout()
    {
        getActivity().findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.delivery_address_head).setVisibility(View.VISIBLE);
    }

    private void showOrderLayout(View view)
    {
        getActivity().findViewById(R.id.order_status_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Hidden here; setupAdapter shows and enables it once both replies are present.
     */
    private void initSpinnerView(View rootView)
    {
        mBanksListSpinner = (SpinnerReselect) rootView.findViewById(R.id.netBankingSpinner);
        mBanksListSpinner.setVisibility(View.GONE);
    }

    /**
     * Called when the hosting pager changes this page's visibility; only becoming visible tags a
     * visit.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            tagEventForScreenVisit();
        }
    }

    /**
     * Sends one screen-visit event keyed by the user's email.
     */
    private void tagEventForScreenVisit()
    {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagScreenVisitEvent("Payu Net Banking Visited", properties);
    }

    /**
     * Sends two events with the same property map: the net-banking-specific one and the generic
     * pay-now one.
     */
    private void tagPayuNetbankPayNowButtonClickEvent()
    {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL + PaymentRelatedInfo.ORDER_TOTAL);
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        EventManager.tagEvent("Payu NetBank Pay Now Clicked", properties);
        EventManager.tagEvent("Payu Pay Now Clicked", properties);
    }


    /**
     * The listener is on the whole back-button layout rather than the icon; a tap hides the
     * keyboard, tags a cancellation and pops the back stack.
     */
    private void initHeaderViews(View view)
    {
        RelativeLayout parent = (RelativeLayout)view.findViewById(R.id.backBtnLayout);

        // implementing click on parent and not subview to increase clickable area
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //to hide keyboard
                Utils.hideSoftKeyboard(getActivity(), view);

                //tag event for canceledpayment
                tagEventForPaymentCanceled(mAppSharedPrefs.getCreateOrderResponse());

                getFragmentManager().popBackStack();
            }
        });

    }

    /**
     * Sends up to two cancellation events built from the stored order-reply JSON. Gson returns
     * null for a null or empty string, so before any order exists syneraOrder is null: the first
     * event is then skipped, and the second is sent without order number or amount. Billing,
     * shipping and totals each have their own try, so one missing part writes "exception" values
     * (or nothing, for totals) without losing the others.
     */
    private void tagEventForPaymentCanceled(String CreateOrderResponse) {

        OrderPlaceResponse syneraOrder = new Gson().fromJson(CreateOrderResponse, OrderPlaceResponse.class);
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // A blank or null user name falls back to the stored email.
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL + PaymentRelatedInfo.ORDER_TOTAL);
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        properties.put("Payment Method", PaymentActivity.PAYMENT_OPTION);
        if (syneraOrder != null) {
            try {
                // Any null in the billing chain throws, and all four billing fields then become
                // "exception".
                properties.put("Billing City", syneraOrder.getOrderDetails().getBillingAddress().getCity());
                properties.put("Billing Country", syneraOrder.getOrderDetails().getBillingAddress().getCountry());
                properties.put("Billing Pincode", syneraOrder.getOrderDetails().getBillingAddress().getPincode());
                properties.put("Billing State", syneraOrder.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                properties.put("Billing City", "exception");
                properties.put("Billing Country", "exception");
                properties.put("Billing Pincode", "exception");
                properties.put("Billing State", "exception");
                CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception "
                        + new Gson().toJson(syneraOrder) + "\n" + e.toString()));

            }

            try {
                // Same pattern for shipping; a failure here does not touch the billing fields
                // already set.
                properties.put("Shipping City", syneraOrder.getOrderDetails().getShippingAdderess().getCity());
                properties.put("Shipping Country", syneraOrder.getOrderDetails().getShippingAdderess().getCountry());
                properties.put("Shipping Pincode", syneraOrder.getOrderDetails().getShippingAdderess().getPincode());
                properties.put("Shipping State", syneraOrder.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                properties.put("Shipping City", "exception");
                properties.put("Shipping Country", "exception");
                properties.put("Shipping Pincode", "exception");
                properties.put("Shipping State", "exception");
                CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Shipping Address exception "
                        + new Gson().toJson(syneraOrder) + "\n" + e.toString()));
            }

            try {
                // A missing coupon code is sent as the literal text "null" rather than omitted.
                properties.put("Order Total", syneraOrder.getOrderDetails().getTotal().toString());
                properties.put("Coupon Used", (syneraOrder.getOrderDetails().getCouponUsed()) ? "Yes" : "No");
                properties.put("Coupon Code",
                        (syneraOrder.getOrderDetails().getCouponCode() != null)
                                ? (syneraOrder.getOrderDetails().getCouponCode()) : ("null"));
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon used/Coupon Code Exception "
                        + new Gson().toJson(syneraOrder) + "\n" + e.toString()));
            }
            // The raw reply is attached only when one was stored.
            if (CreateOrderResponse != null) {
                properties.put("Response", CreateOrderResponse);
            }
            EventManager.tagEvent("Payment Cancelled", properties);
        }



        // Second property map, sent through NewEventManager with "Event State" set to "Cancelled".
        HashMap<String, String> mCleverTapProperties = new HashMap<>();
        mCleverTapProperties.put("Event State", "Cancelled");
        mCleverTapProperties.put("Email Id", NewEventManager.getEmailId());

        // The first login flag that is set wins, in the order shown; none set gives "Could not
        // Identify".
        if (mAppSharedPrefs.getFbLoggedIn())
            mCleverTapProperties.put("Login Info", "Facebook");
        else if (mAppSharedPrefs.getGoogleLoggedIn())
            mCleverTapProperties.put("Login Info", "Google");
        else if (mAppSharedPrefs.getEmailLoggedIn())
            mCleverTapProperties.put("Login Info", "Email");
        else
            mCleverTapProperties.put("Login Info", "Could not Identify");

        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
        {
            mCleverTapProperties.put("User Name", mAppSharedPrefs.getUserName());
        }
        else
        {
            mCleverTapProperties.put("User Name", mAppSharedPrefs.getUserEmail());
        }

        mCleverTapProperties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL +
                PaymentRelatedInfo.ORDER_TOTAL);
        if (syneraOrder != null)
            mCleverTapProperties.put("Order Amount", String.valueOf(syneraOrder.getOrderDetails().getLtvTotal()));

        mCleverTapProperties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

        // Builds a space-separated list of tag:amount entries, adding one for each discount that
        // StringUtils.isStringZero does not call zero, then the coupon with no trailing space.
        // After trimming, an empty result becomes "NA". For example, with all three discounts zero
        // and coupon SAVE10 it becomes "cpn:SAVE10".
        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
            offers = offers + "mir" + ":" + PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.REFUND_MONEY + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
            offers = offers + "ref" + ":" + PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.REFERRAL_DISCOUNT + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
            offers = offers + "wal" + ":" + PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.WALLET_DISCOUNT + " ";
        if (syneraOrder != null && syneraOrder.getOrderDetails().getCouponCode() != null) {
            offers = offers + "cpn" + ":" + syneraOrder.getOrderDetails().getCouponCode();
        }
        offers = offers.trim();
        mCleverTapProperties.put("Offers", offers.equals("") ? "NA" : offers);

        mCleverTapProperties.put("Response", CreateOrderResponse);
        mCleverTapProperties.put("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));
        mCleverTapProperties.put("Payment Method", PaymentActivity.PAY_TYPE);
        // AddressUtil's stored addresses may be missing; any exception records "exception" for
        // that country.
        try {
            mCleverTapProperties.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
        }
        catch (Exception e)
        {
            mCleverTapProperties.put("Billing Country", "exception");
        }

        try {
            mCleverTapProperties.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
        }
        catch (Exception e)
        {
            mCleverTapProperties.put("Shipping Country", "exception");
        }

        // Order number is added only when the stored reply parsed and carries one.
        if (syneraOrder != null && syneraOrder.getNumber() != null)
            mCleverTapProperties.put("Order Number", syneraOrder.getNumber());


        NewEventManager.tagNewEvent("Payment", mCleverTapProperties);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Uses the cached bank-list JSON when present; otherwise it builds a
     * payment_related_details_for_mobile_sdk web-service request and runs it. Both paths end in
     * getValueAddedResponse: the network path through onPaymentRelatedDetailsResponse, the cached
     * path directly and without a progress dialog.
     */
    private void getBanksListfromPayU() {
        if (mAppSharedPrefs.getPayuNetbankingPaymentRelatedDetailsResponse().equals("")) {
            try {
                Logger.d("debuglogging", TAG + " : getBanksListfromPayU() : before create order : " + mPaymentRelatedDetailsForMobileSdkHash);
                if (mPaymentParams != null && mPayUConfig != null) {
                    MerchantWebService merchantWebService = new MerchantWebService();
                    merchantWebService.setKey(mPaymentParams.getKey());
                    merchantWebService.setCommand("payment_related_details_for_mobile_sdk");
                    // var1 is the user credential string from initPayuPaymentParams, in the form
                    // key:accountableId.
                    merchantWebService.setVar1(mPaymentParams.getUserCredentials());


                    // The hash is computed locally from the command and var1 with the production
                    // helper; the mPaymentRelatedDetailsForMobileSdkHash argument is only logged.
                    String correctHash = PayuUtils.generateWebServiceProductionHashFromSDK
                            (merchantWebService.getCommand(), merchantWebService.getVar1());

                    merchantWebService.setHash(correctHash);

                    Logger.d("debuglogging", TAG + " : getBanksListfronPayU() : correct mPaymentRelatedDetailsForMobileSdkHash : " + correctHash);
                    Logger.d("debuglogging", TAG + " : getBanksListfronPayU() : sent mPaymentRelatedDetailsForMobileSdkHash : " + merchantWebService.getHash());
                    // The SDK checks the web-service fields; any code other than NO_ERROR means
                    // the request was not built and getResult holds the message.
                    mPostData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();
                    if (mPostData.getCode() == PayuErrors.NO_ERROR) {
                        Logger.d("debuglogging",TAG + " : getBanksListFromPayU() : postData : " + mPostData.getResult());
                        // set result to config
                        PayuConfig payuConfig = mPayUConfig;
                        payuConfig.setData(mPostData.getResult());
                        showProgressDialog("Getting Banks List...");
                        // Runs in the background and reports to onPaymentRelatedDetailsResponse on
                        // this fragment.
                        new GetPaymentRelatedDetailsTask(this).execute(payuConfig);
                        new CountDownTimer(EventManager.RESPONSE_TIMEOUT, 1000){

                            @Override
                            public void onTick(long l)
                            {

                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();


                    } else {
                        Logger.d("debuglogging", TAG + " : getBanksListFromPayU() : postData : status : " + mPostData.getStatus());
                        Logger.d("debuglogging", TAG + " : getBanksListFromPayU() : postData : code : " + mPostData.getCode());
                        // Failed post data: the dialog is dismissed and the SDK's message is shown
                        // as a toast.
                        hideProgressDialog();
                        Toast.makeText(getActivity(), mPostData.getResult(), Toast.LENGTH_LONG).show();
                    }
                } else
                    Logger.d("debuglogging", TAG + " : getBanksListFromPayU() : payuconfig or paymentparams is null");
            }
            catch (Exception e)
            {
                Logger.d("debuglogging", TAG + " : getBanksListfromPayU() : exception : " + e.toString());
            }
        }
        else
        {
            // Cached path: the stored JSON is restored into mPayuResponse and its net banks,
            // skipping the network and the progress dialog.
            if(getActivity() != null && !getActivity().isFinishing())
            {
                mPayuResponse=gson.fromJson(mAppSharedPrefs.getPayuNetbankingPaymentRelatedDetailsResponse(), PayuResponse.class);
                mNetBankingList = mPayuResponse.getNetBanks();
                getValueAddedResponse();
            }
        }
    }

    /**
     * Caches the reply only when its status is SUCCESS, so a failed reply is fetched again next
     * time. It still stores whatever arrived and moves on to the VAS step while the activity is
     * alive.
     */
    @Override
    public void onPaymentRelatedDetailsResponse(PayuResponse payuResponse) {
        if(isAdded()) {
            if (payuResponse != null)
                Logger.d("debuglogging", TAG + " : onPaymentRelatedDetailsResponse() : payu response : " + payuResponse.toString());
            else
                Logger.d("debuglogging", TAG + " : onPaymentRelatedDetailsResponse() : payu response : null");

            // When payuResponse is non-null, getResponseStatus() must also be non-null for this
            // check.
            if (payuResponse != null && "SUCCESS".equalsIgnoreCase(payuResponse.getResponseStatus().getStatus())) {
                mAppSharedPrefs.setPayuNetbankingPaymentRelatedDetailsResponse(new Gson().toJson(payuResponse));
            }

            mPayuResponse = payuResponse;

            Logger.d("debuglogging", "NBFragment : on payment related details response : payuresponse : " + mPayuResponse.toString());

            // May be null when the reply lists no banks; setupAdapter then shows "Unable to fetch
            // Banks List" and keeps the reload button.
            mNetBankingList = mPayuResponse.getNetBanks();

            if (mPayuResponse.getStoredCards() != null)
                Logger.d("debuglogging", TAG + " : onPaymentRelatedDetailsResponse() : getStoredCards : " + mPayuResponse.getStoredCards().toString());
            else
                Logger.d("debuglogging", TAG + " : onPaymentRelatedDetailsResponse() : getStoredCards : null");

            // The chain continues only while the host activity is alive, since the next steps show
            // toasts and build views.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getValueAddedResponse();
            }
        }
    }

    /**
     * Fetches bank down status with the vas_for_mobile_sdk command, or restores it from cache,
     * then calls setupAdapter. A network reply goes through onValueAddedServiceApiResponse, and a
     * timer calls setupAdapter if no reply arrives within RESPONSE_TIMEOUT.
     */
    private void getValueAddedResponse()
    {
        if (mAppSharedPrefs.getPayuNetbankingVasResponse().equals(""))
        {
            PostData postData = new PostData();
            // create MerchantWebService Object and set parameters
            MerchantWebService merchantWebService = new MerchantWebService();
            merchantWebService.setKey(mPaymentParams.getKey());
            merchantWebService.setCommand("vas_for_mobile_sdk");
            // var1 "default" is the argument this command is sent with; the hash below is built
            // from the same value.
            merchantWebService.setVar1("default");
            // Unlike the bank-list request, this hash follows the build type: staging helper in
            // debug, production otherwise.
            String correctVasForMobileSdkHash = Utils.isDebug() ?
                    PayuUtils.generateWebServiceStagingHashFromSDK(merchantWebService.getCommand(), merchantWebService.getVar1()) :
                    PayuUtils.generateWebServiceProductionHashFromSDK(merchantWebService.getCommand(), merchantWebService.getVar1());
            merchantWebService.setHash(correctVasForMobileSdkHash);

            Logger.d("debuglogging", TAG + " : getValueAddedResponse() : sent vas_for_mobile_sdk_hash : " + merchantWebService.getHash());
            postData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();

            if (postData != null && postData.getCode() == PayuErrors.NO_ERROR) {
                // Same alias as in getBanksListfromPayU; this overwrites the bank-list post data
                // in mPayUConfig.
                PayuConfig payuConfig = mPayUConfig;
                payuConfig.setData(postData.getResult());

                valueAddedServiceTask = new ValueAddedServiceTask(this);
                // Cleared before execute so the timer below treats null as "no reply yet"; a reply
                // that arrives first makes the timer do nothing.
                mValueAddedResponse = null;

                Logger.d("debuglogging", TAG + " : getValueAddedResponse() : valueAddedServiceTask.execute()");
                valueAddedServiceTask.execute(payuConfig);

                // Fires once after RESPONSE_TIMEOUT ms (onTick is empty). If still no reply, it
                // cancels the task and calls setupAdapter, which with a null reply only hides the
                // dialog, so the spinner stays hidden and the reload button stays visible.
                new CountDownTimer(EventManager.RESPONSE_TIMEOUT, 1000){
                    @Override
                    public void onTick(long arg0) {

                    }

                    @Override
                    public void onFinish() {
                        Logger.d("debuglogging", TAG + " : getValueAddedResponse() : on finish : timeout");
                        // isAdded() is checked because the timer can outlive the fragment;
                        // isCancelled() avoids cancelling twice.
                        if (isAdded() && mValueAddedResponse == null && !valueAddedServiceTask.isCancelled())
                        {
                            valueAddedServiceTask.cancel(true);
                            setupAdapter();
                        }
                    }
                }.start();

            } else {
                // Failed post data: the SDK message is shown, then setupAdapter at least dismisses
                // the dialog.
                if (postData != null) {
                    Toast.makeText(getActivity(), postData.getResult(), Toast.LENGTH_LONG).show();
                }
                setupAdapter();
            }
        }
        else
        {
            // Cached path: the VAS reply comes from stored JSON, with no task and no timer.
            mValueAddedResponse = gson.fromJson(mAppSharedPrefs.getPayuNetbankingVasResponse(), PayuResponse.class);
            Logger.d("debuglogging", TAG + " : onValueAddedServiceApiResponse() : NetBankingDownStatus : " + mValueAddedResponse.getNetBankingDownStatus());
            setupAdapter();
        }
    }

    /**
     * Caches the reply only when it carries a down-status map. It stores the value even when null,
     * in which case setupAdapter only hides the dialog.
     */
    @Override
    public void onValueAddedServiceApiResponse(PayuResponse value) {
        if(isAdded()) {
            if (value != null)
                Logger.d("debuglogging", TAG + " : onValueAddedServiceApiResponse() : payu response : " + value.toString());
            else
                Logger.d("debuglogging", TAG + " : onValueAddedServiceApiResponse() : payu response : null");

            if (value != null && value.getNetBankingDownStatus() != null)
                Logger.d("debuglogging", TAG + " : onValueAddedServiceApiResponse() : NetBankingDownStatus : " + value.getNetBankingDownStatus());
            else
                Logger.d("debuglogging", TAG + " : onValueAddedServiceApiResponse() : NetBankingDownStatus : null");

            if (value != null && value.getNetBankingDownStatus() != null) {
                mAppSharedPrefs.setPayuNetbankingVasResponse(new Gson().toJson(value));
            }

            mValueAddedResponse = value;
            setupAdapter();
        }
    }

    /**
     * Always hides the progress dialog first, since every path of the loading chain ends here. It
     * builds the spinner only when the activity is alive and the VAS reply, its down-status map
     * and the bank list are all present; otherwise it shows an error and restores the reload
     * button.
     */
    private void setupAdapter()
    {
        Logger.d("debuglogging", TAG + " : setupAdapter()");
        hideProgressDialog();

        if (getActivity() != null && !getActivity().isFinishing() && mValueAddedResponse != null) {
            valueAddedHashMap = mValueAddedResponse.getNetBankingDownStatus();

            if (valueAddedHashMap != null && mNetBankingList != null) {

                // Hiding mGetBankListButton switches the pay-now listener from reloading banks to
                // the order and payment path.
                mPayNowRippleView.setVisibility(View.VISIBLE);
                mGetBankListButton.setVisibility(View.GONE);
                mBanksListSpinner.setVisibility(View.VISIBLE);
                mBanksListSpinner.setEnabled(true);


                // Placeholder row whose codes are all "default"; the selection listener treats
                // that code as "no bank chosen".
                PaymentDetails spinnerPaymentDetail = new PaymentDetails();
                spinnerPaymentDetail.setBankName("Select Your Bank");
                spinnerPaymentDetail.setBankCode("default");
                spinnerPaymentDetail.setBankId("default");
                spinnerPaymentDetail.setPgId("default");
                // Inserted at index 0 so positions line up: banks A and B become [Select Your
                // Bank, A, B], and spinner position 2 reads B's code.
                mNetBankingList.add(0, spinnerPaymentDetail);

                // Names are copied in list order, so adapter positions match mNetBankingList
                // indexes.
                List<String> bankNameList = new ArrayList<>();
                for (int i = 0; i < mNetBankingList.size(); i++)
                {
                    bankNameList.add(mNetBankingList.get(i).getBankName());
                }
                Logger.d("debuglogging", TAG + " : setupAdapter() : netbanks list : " + bankNameList.toString());

                mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                        bankNameList);
                mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mBanksListSpinner.setAdapter(mAdapter);

                mBanksListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Looks up the chosen row's code by the same index the spinner reports.
                        bankCode = mNetBankingList.get(i).getBankCode();

                        Logger.d("debuglogging", TAG + " : setupAdapter() : banks list spinner : on item selected : " + bankCode + " : " + mNetBankingList.get(i).getBankName());
                        // Pay-now is enabled only for a real bank code; the placeholder's
                        // "default" or an empty code disables it.
                        if (!bankCode.contentEquals("default") && !bankCode.equals("")) {
                            mBankDownTextView.setVisibility(View.GONE);
                            mPayNowRippleView.setEnabled(true);
                        } else {
                            mBankDownTextView.setVisibility(View.GONE);
                            mPayNowRippleView.setEnabled(false);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            else {
                // Missing bank list or down-status map: the spinner is hidden and the reload
                // button shown, so the next pay-now tap fetches again.
                Logger.d("payu4.4.1", "NBFragment : on payment related details response : bankinglist is null");
                mBanksListSpinner.setVisibility(View.GONE);
                mGetBankListButton.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Unable to fetch Banks List", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts a new order to the server with the chosen addresses, the pay type and UTM data, using
     * auth headers taken from the stored login reply. The reply goes to createPayuOrderSuccessful
     * or createPayuOrderFailed through PayuCreateOrderAsync.
     */
    @Override
    public void createOrderPayu(String paymentType) {
        Logger.d("payu4.4.1", "NBFragment : createOrderPayu");
        int shipping_id = AddressUtil.getShipping_id();
        int billing_id = AddressUtil.getBilling_id();

        // When no shipping address is chosen (-1), the billing one is used; shipping -1 and
        // billing 42 send "42" for both.
        if (shipping_id == -1)
            shipping_id = billing_id;

        Logger.v("", "Shipping Id: " + shipping_id);
        Logger.v("", "Billing Id: " + billing_id);

        // Start of the timing reported in the success and failure events.
        mStartTime = System.currentTimeMillis();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());

        HashMap<String, String> header = new HashMap<>();

        // This replaces the dialog made in onCreateView; the callbacks dismiss this new instance.
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.creating_payu_order), false);

        try {
            //set headers
            header.put("Token", getString(R.string.token));
            header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(getActivity()));

            // The stored login reply must hold an mHeaders object whose entries are arrays; the
            // first element of each becomes a header. A missing key or bad JSON throws
            // JSONException, which is logged to Crashlytics, and no request is sent.
            JSONObject mHeaders = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");

            header.put("access-token", mHeaders.getJSONArray("access-token").get(0).toString());
            header.put("client", mHeaders.getJSONArray("client").get(0).toString());
            header.put("token-type", mHeaders.getJSONArray("token-type").get(0).toString());
            Logger.v("", "Token-Type: " + mHeaders.getJSONArray("token-type").get(0).toString());
            header.put("uid", mHeaders.getJSONArray("uid").get(0).toString());
            Logger.v("", "Uid: " + mHeaders.getJSONArray("uid").get(0).toString());
            header.put("app_source", NetworkUtil.getSource());
            header.put("app_version", NetworkUtil.getAppVersion());
            header.put("Sub-App", EventManager.SUB_APP);


            //create jsonObject body
            JSONObject body = new JSONObject();
            JSONObject order = new JSONObject();

            // Address ids are sent as strings, not numbers.
            order.put("shipping_address", String.valueOf(shipping_id));
            order.put("billing_address", String.valueOf(billing_id));
            order.put("pay_type", paymentType);
            order.put("utm", UTMManager.getInstance().getJson());

            body.put("order", order);

            Logger.v("ORDERS", "ORDERS: " + body.toString());

            String url = "https://api.storefront.example/api/v1/user/orders";

            // POST request with the auth headers and the JSON body {"order": {...}}.
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                    .setHeaders(header)
                    .setBodyJson(body)
                    .build();

            // The async task reports back through the PayuCreateOrderLoader methods on this
            // fragment.
            mPayuCreateOrderAsync = new PayuCreateOrderAsync(this);
            mPayuCreateOrderAsync.executeTask(request);


        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
        }
    }

    /**
     * Stores the raw reply and code in prefs, which the back-press cancellation event reads, and
     * marks the order created before connecting. Any exception, including a reply that does not
     * parse into CreateOrderPayu, is sent to createPayuOrderFailed, which sets payuOrderCreated
     * back to false.
     */
    @Override
    public void createPayuOrderSuccessful(Response response) {
        try {
            Logger.d("payu4.4.1", "NBFragment : createPayuOrderSuccessful");
            hideProgressDialog();
            mEndTime = System.currentTimeMillis();

            Logger.v(TAG, "Payu Create Order: " + response.getBody().toString());
            mAppSharedPrefs.setCreateOrderResponse(response.getBody());
            mAppSharedPrefs.setCreateOrderResponseCode(response.getResponseCode());

            mCreateOrderPayu = new Gson().fromJson(response.getBody(), CreateOrderPayu.class);

            payuOrderCreated = true;

            FirebaseAnalyticsManager.tagFirebaseCheckoutProgress(FirebaseAnalyticsManager.CREATE_ORDER,
                    PaymentActivity.PAY_TYPE);

            // getOrderDetails() must be non-null; otherwise this throws and the failure path runs.
            tageCreateOrderSuccessEvent(response, mCreateOrderPayu.getOrderDetails().getLtvTotal());
            connectToPayu(mPayuId, mAmount, mPayType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " PayU Order create response issue " + response.getBody() + "\n" +
                e.toString()));
            createPayuOrderFailed(response);
        }
    }

    /**
     * Sends two EventManager events with identical properties, plus one NewEventManager "Create
     * Order" event with state "Success". Both carry the duration mEndTime - mStartTime and the
     * same offers summary as the cancellation event.
     */
    private void tageCreateOrderSuccessEvent(Response response, Double totalLTV) {
        //EventManager
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL + PaymentRelatedInfo.ORDER_TOTAL);
        properties.put("Order INR Total", String.valueOf(totalLTV));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

        properties.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL +
                PaymentRelatedInfo.REFUND_MONEY);
        properties.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL +
                PaymentRelatedInfo.REFERRAL_DISCOUNT);

        properties.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL +
                PaymentRelatedInfo.WALLET_DISCOUNT);

        properties.put("Response", response.getBody());
        properties.put("Response Code", "" + response.getResponseCode());
        properties.put("Pay Type", PaymentActivity.PAY_TYPE);
        properties.put("Number Of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));
        EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), properties);
        EventManager.tagEvent("Create Order Success", properties);
        //EventManager ends




        HashMap<String, String> mCleverTapProperties = new HashMap<>();
        mCleverTapProperties.put("Event State", "Success");
        mCleverTapProperties.put("Pay Type", PaymentActivity.PAY_TYPE);

        try {
            // The order number is parsed again from the body as OrderPlaceResponse; if that fails
            // the key is left out and the event is still sent.
            mCleverTapProperties.put("Order Number", new Gson().fromJson(response.getBody(), OrderPlaceResponse.class).getNumber());
        }
        catch (Exception e)
        {

        }

        mCleverTapProperties.put("Email Id", NewEventManager.getEmailId());

        if (mAppSharedPrefs.getFbLoggedIn())
            mCleverTapProperties.put("Login Info", "Facebook");
        else if (mAppSharedPrefs.getGoogleLoggedIn())
            mCleverTapProperties.put("Login Info", "Google");
        else if (mAppSharedPrefs.getEmailLoggedIn())
            mCleverTapProperties.put("Login Info", "Email");
        else
            mCleverTapProperties.put("Login Info", "Could not Identify");

        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
        {
            mCleverTapProperties.put("User Name", mAppSharedPrefs.getUserName());
        }
        else
        {
            mCleverTapProperties.put("User Name", mAppSharedPrefs.getUserEmail());
        }

        mCleverTapProperties.put("Order Amount", String.valueOf(totalLTV));
        mCleverTapProperties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

        mCleverTapProperties.put("Response", response.getBody());
        mCleverTapProperties.put("Response Code", String.valueOf(response.getResponseCode()));

        mCleverTapProperties.put("Number of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));

        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
            offers = offers + "mir" + ":" + PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.REFUND_MONEY + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
            offers = offers + "ref" + ":" + PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.REFERRAL_DISCOUNT + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
            offers = offers + "wal" + ":" + PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.WALLET_DISCOUNT + " ";
        // Coupon entry comes from the parsed order, only when one was parsed and it has a code.
        if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null) {
            offers = offers + "cpn" + ":" + mCreateOrderPayu.getOrderDetails().getCouponCode();
        }
        offers = offers.trim();
        mCleverTapProperties.put("Offers", offers.equals("") ? "NA" : offers);

        NewEventManager.tagNewEvent("Create Order", mCleverTapProperties);
    }

    /**
     * Runs only after a successful order create. It fills a parameter map copied into the host
     * activity's intent extras, fills mPaymentParams from the order reply, builds the hashes and
     * starts payment. The id, amount and payType arguments are not read in the body.
     */
    private void connectToPayu(int id, double amount, String payType) {
        if (payuOrderCreated) {
            Logger.d("payu4.4.1", "NBFragment : connectToPayu");
            try {
                HashMap<String, String> payuParams = new HashMap<>();
                successUrl = "https://api.storefront.example/api/v1/orders/payu_response";
                failureUrl = "https://api.storefront.example/api/v1/orders/payu_response";

                // In staging-test builds the return URLs are rewritten: with the staging-APK flag
                // the production base becomes the staging base, otherwise the saved server address
                // becomes the production base. replaceAll reads its first argument as a regular
                // expression, where '.' matches any character, so the literal base still matches
                // itself.
                if(AppConfig.testForStaging())
                {
                    // if staging apk, replace url with staging url
                    // otherwise replace the server ip with the production url
                    if(new SharedPreferencesManager(Synera.getAppContext()).getStagingApkTest())
                    {
                        successUrl = successUrl.replaceAll("https://api.storefront.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                        failureUrl = failureUrl.replaceAll("https://api.storefront.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                    }
                    else {
                        successUrl = successUrl.replaceAll(mAppSharedPrefs.getServerIp(),"https://api.storefront.example/api/v1/");
                        failureUrl = failureUrl.replaceAll(mAppSharedPrefs.getServerIp(),"https://api.storefront.example/api/v1/");
                    }
                }

                productInfo = mCreateOrderPayu.getPayuMobileCreateParams().getProductinfo();
                txnId = mCreateOrderPayu.getPayuMobileCreateParams().getTxnid();
                // A null email becomes "" so later string fields and the hash inputs are never
                // null.
                email = mCreateOrderPayu.getPayuMobileCreateParams().getEmail() == null ? "" : mCreateOrderPayu.getPayuMobileCreateParams().getEmail();
                firstName = mCreateOrderPayu.getPayuMobileCreateParams().getFirstname();

                payuParams.put("surl", successUrl);
                payuParams.put("furl", failureUrl);
                payuParams.put("productinfo", mCreateOrderPayu.getPayuMobileCreateParams().getProductinfo());
                payuParams.put("txnid", mCreateOrderPayu.getPayuMobileCreateParams().getTxnid());

                payuParams.put("email", mCreateOrderPayu.getPayuMobileCreateParams().getEmail() != null ? mCreateOrderPayu.getPayuMobileCreateParams().getEmail() : "");

                payuParams.put("firstname", mCreateOrderPayu.getPayuMobileCreateParams().getFirstname());

                // user_credentials is added only when an accountable id exists; the merchant id
                // comes from the manifest meta-data entry payu_merchant_id.
                if (Utils.getAccountableId() != null) {
                    payuParams.put("user_credentials", getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id") + ":" + Utils.getAccountableId());
                }

                payuParams.put("address1", mCreateOrderPayu.getPayuMobileCreateParams().getAddress1());
                payuParams.put("address2", mCreateOrderPayu.getPayuMobileCreateParams().getAddress2());
                payuParams.put("city", mCreateOrderPayu.getPayuMobileCreateParams().getCity());
                payuParams.put("state", mCreateOrderPayu.getPayuMobileCreateParams().getState());
                payuParams.put("country", mCreateOrderPayu.getPayuMobileCreateParams().getCountry());
                payuParams.put("zipcode", mCreateOrderPayu.getPayuMobileCreateParams().getZipcode());
                payuParams.put("phone", mCreateOrderPayu.getPayuMobileCreateParams().getPhone());
                payuParams.put("shipping_address1", mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress1());
                payuParams.put("shipping_address2", mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress2());
                payuParams.put("shipping_city", mCreateOrderPayu.getPayuMobileCreateParams().getShippingCity());
                payuParams.put("shipping_state", mCreateOrderPayu.getPayuMobileCreateParams().getShippingState());
                payuParams.put("shipping_country", mCreateOrderPayu.getPayuMobileCreateParams().getShippingCountry());
                payuParams.put("shipping_zipcode", mCreateOrderPayu.getPayuMobileCreateParams().getShippingZipcode());
                payuParams.put("shipping_phone", mCreateOrderPayu.getPayuMobileCreateParams().getShippingPhone());

                mProgressDialog.setMessage("Connecting to Payu");

                // The total is cut to a whole number, not rounded: 499.99 becomes 499 and
                // amountString "499". A null total throws and lands in the generic catch.
                int finalAmount = (int) ((double) mCreateOrderPayu.getOrderDetails().getTotal());
                amountString = String.valueOf(finalAmount);

                mPaymentHash = mCreateOrderPayu.getPayuMobileCreateParams().getHash();
                // Stores the payment-related-details hash from the order reply in prefs.
                mAppSharedPrefs.setIbibiHash(mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
                Logger.v("payu4.4.1", "NBFragment : connectToPayu : merchant_ibibo_hash : " + mCreateOrderPayu.getPayuMobileCreateParams().getMerchantIbiboCodes());
                Logger.v("payu4.4.1", "NBFragment : connectToPayu : payment_hash : " + mCreateOrderPayu.getPayuMobileCreateParams().getHash());
                Logger.v("payu4.4.1", "NBFragment : connectToPayu : vas_for_mobile_sdk : " + mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk());
                Logger.v("payu4.4.1", "NBFragment : connectToPayu : payment_related_details_for_mobile_sdk : " + mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
                Logger.d("payu4.4.1", "NBFragment : connectToPayu : delete_user_card_hash : " + mCreateOrderPayu.getPayuMobileCreateParams().getDeleteUserCard());
                mAppSharedPrefs.setIbibiHash(mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());

                hideProgressDialog();

                // These extras go on the host activity's own intent, so anything reading that
                // intent later sees the amount, the map entries and the manifest merchant key.
                getActivity().getIntent().putExtra("Amount", finalAmount);
                for (String key : payuParams.keySet()) {
                    getActivity().getIntent().putExtra(key, payuParams.get(key));
                }
                getActivity().getIntent().putExtra("key", getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id"));
                // Must run before setHash below, since it creates mPayUHashes.
                setPayUHashes();

                // These fields, together with key and the udf values from initPayuPaymentParams,
                // are what PaymentPostParams validates in startNetBankingPayment.
                mPaymentParams.setAmount(amountString);
                mPaymentParams.setProductInfo(productInfo);
                mPaymentParams.setFirstName(firstName);
                mPaymentParams.setEmail(email);

                mPaymentParams.setTxnId(txnId);
                mPaymentParams.setSurl(successUrl);
                mPaymentParams.setFurl(failureUrl);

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


                // The payment hash comes from the server's order reply, not from
                // generateHashFromSdk.
                mPaymentParams.setHash(mPayUHashes.getPaymentHash());

                hideProgressDialog();
                startNetBankingPayment();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Issue Connecting to PayU issue\n" + e.toString()));
                Utils.showSnackbar("Issue connecting to Payu", getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new PayuHashes each call from mPaymentHash and the order reply; mCreateOrderPayu
     * must already be set.
     */
    private void setPayUHashes()
    {
        Logger.d("debuglogging", TAG + " : setPayUHashes()");
        mPayUHashes = new PayuHashes();
        mPayUHashes.setPaymentHash(mPaymentHash);
        mPayUHashes.setVasForMobileSdkHash(mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk());
        mPayUHashes.setPaymentRelatedDetailsForMobileSdkHash(mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
        mPayUHashes.setDeleteCardHash(mCreateOrderPayu.getPayuMobileCreateParams().getDeleteUserCard());
        mPayUHashes.setStoredCardsHash(mCreateOrderPayu.getPayuMobileCreateParams().getGetUserCards());
        mPayUHashes.setSaveCardHash(mCreateOrderPayu.getPayuMobileCreateParams().getSaveUserCard());
    }

    /**
     * Picks the merchant key by build type and sets the user credential as key:accountableId; a
     * key K and id 17 give "K:17". The five udf fields are set to "" so they hold known values,
     * and generateHashFromSdk copies these same values into its checksum.
     */
    private void initPayuPaymentParams()
    {
        Logger.d("payu4.4.1", "NBFragment : initPayuPaymentParams");
        if (Utils.isDebug())
            key = "PAYU_TEST_MERCHANT_KEY";
        else
            key = "PAYU_MERCHANT_KEY";

        userCredential = key + ":" + Utils.getAccountableId();

        mPaymentParams = new PaymentParams();
        mPaymentParams.setKey(key);
        mPaymentParams.setUserCredentials(userCredential);

        mPaymentParams.setUdf1("");
        mPaymentParams.setUdf2("");
        mPaymentParams.setUdf3("");
        mPaymentParams.setUdf4("");
        mPaymentParams.setUdf5("");
    }

    /**
     * Builds the payment checksum from the current params, key and salt. On NO_ERROR it writes the
     * result to both mPayUHashes and mPaymentHash, so mPayUHashes must exist first; on any other
     * code nothing changes.
     */
    private void generateHashFromSdk() {
        PostData postData = new PostData();
        // payment Hash
        checksum = null;
        checksum = new PayUChecksum();
        checksum.setAmount(mPaymentParams.getAmount());
        checksum.setKey(key);
        checksum.setTxnid(mPaymentParams.getTxnId());
        checksum.setEmail(mPaymentParams.getEmail());
        checksum.setSalt("PAYU_MERCHANT_SALT");
        checksum.setProductinfo(mPaymentParams.getProductInfo());
        checksum.setFirstname(mPaymentParams.getFirstName());
        checksum.setUdf1(mPaymentParams.getUdf1());
        checksum.setUdf2(mPaymentParams.getUdf2());
        checksum.setUdf3(mPaymentParams.getUdf3());
        checksum.setUdf4(mPaymentParams.getUdf4());
        checksum.setUdf5(mPaymentParams.getUdf5());

        postData = checksum.getHash();
        if (postData.getCode() == PayuErrors.NO_ERROR) {
            // success
            mPayUHashes.setPaymentHash(postData.getResult());
            mPaymentHash = postData.getResult();
            Logger.d("payu4.4.1", "NBFragment : generateHashFromSdk : payment hash : " + mPaymentHash);
        }
    }

    /**
     * Sets the selected bank and builds the post data with payment mode "NB". It puts that data
     * into the shared config and opens the PayU payment activity. The activity, not the fragment,
     * starts it, so the result arrives in the host activity's onActivityResult with
     * PAYU_REQUEST_CODE.
     */
    private void startNetBankingPayment() {
        try {
            // bankCode is the code of the current spinner row; the placeholder "default" reaches
            // here only if pay-now is still enabled.
            mPaymentParams.setBankCode(bankCode);


            //postData
            Logger.d("debuglogging", TAG + " : startNetBankingPayment() : mPaymentParams : " + mPaymentParams.toString());
            PostData paymentPostParams = new PaymentPostParams(mPaymentParams, "NB").getPaymentPostParams();
            // A code other than NO_ERROR means a required field failed validation, and the SDK's
            // message is shown instead.
            if (paymentPostParams != null && paymentPostParams.getCode() == PayuErrors.NO_ERROR) {
                Logger.d("debuglogging", TAG + " : startNetBankingPayment() : payu config environment : " + mPayUConfig.getEnvironment());
                Logger.d("debuglogging", TAG + " : startNetBankingPayment() : post data getResult : " + paymentPostParams.getResult());

                // okay good to go
                mPayUConfig.setData(paymentPostParams.getResult());
                Intent intent = new Intent(getActivity(), PaymentsActivity.class);
                intent.putExtra("payuConfig", mPayUConfig);
                getActivity().startActivityForResult(intent, PayuConstants.PAYU_REQUEST_CODE);
            }
            else if (paymentPostParams != null)
            {
                Toast.makeText(getActivity(), paymentPostParams.getResult(), Toast.LENGTH_LONG).show();
            }
            else
            {
                Logger.d("debuglogging", TAG + " : startNetbankingPayment() : postdata is null");
            }
        }
        catch (Exception e)
        {
            Logger.d("debuglogging", TAG + " : startNetbankingPayment() : exception : " + e.toString());
        }
    }


    /**
     * Handles a failed order create while the fragment is added, clearing payuOrderCreated so the
     * next tap creates a new order. Code 0 is shown as no internet. HTTP 422 shows the server's
     * "errors" text, opens the cart tab, tags the failure and finishes the activity. Any other
     * code tags the failure, logs it and shows a snackbar.
     */
    @Override
    public void createPayuOrderFailed(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            mEndTime = System.currentTimeMillis();
            payuOrderCreated = false;
            if (response.getResponseCode() == 0) {
                Utils.showSnackbar("No Internet Connection.", getActivity());
            }
            else if (response.getResponseCode() == 422)
            {
                if (isAdded()) {
                    try {
                        // For 422 the body must be JSON with an "errors" string; otherwise only
                        // the failure snackbar is shown and the activity stays open.
                        JSONObject responseObj = new JSONObject(response.getBody());
                        Toast.makeText(getActivity(), responseObj.getString("errors"), Toast.LENGTH_LONG).show();
                        Utils.startTabbedHomeActivityWithTarget(getActivity(), "Cart");
                        tagCreateOrderFailedEvent(response);
                        getActivity().finish();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Payu Order Failed " + response.getBody() +
                                "\n" + e.toString()));
                        Utils.showSnackbar("Failed to create Payu Order", getActivity());
                    }
                }
            }
            else {
                tagCreateOrderFailedEvent(response);
                Crashlytics.logException(new Throwable(TAG + " PayU Order Failed" + response.getBody() + "\n"));
                Utils.showSnackbar("Failed to create Payu Order", getActivity());

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("Response Code",
                        response.getResponseCode());
                properties.put("Response Body", response.getBody());
            }

        }

    }

    /**
     * Same event layout as the success tagger, with "Failure" state and the amount taken from
     * PaymentRelatedInfo; an exception while building the events is logged to Crashlytics so the
     * failure handler continues.
     */
    private  void tagCreateOrderFailedEvent(Response response)
    {
        try {
            //EventManager

            HashMap<String, String> properties = new HashMap<>();
            properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL + PaymentRelatedInfo.ORDER_TOTAL);
            properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

            properties.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.REFUND_MONEY);
            properties.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.REFERRAL_DISCOUNT);
            properties.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.WALLET_DISCOUNT);

            properties.put("Response Code", "" + response.getResponseCode());
            properties.put("Response", response.getBody());
            properties.put("Pay Type", PaymentActivity.PAY_TYPE);
            properties.put("Number Of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));

            EventManager.tagEvent(EventManager.getCreateOrderFailedEventTag(), properties);
            EventManager.tagEvent("Create Order Failed", properties);
            //EventManager ends


            HashMap<String, String> mCleverTapProperties = new HashMap<>();
            mCleverTapProperties.put("Event State", "Failure");
            mCleverTapProperties.put("Pay Type", PaymentActivity.PAY_TYPE);

            mCleverTapProperties.put("Email Id", NewEventManager.getEmailId());

            if (mAppSharedPrefs.getFbLoggedIn())
                mCleverTapProperties.put("Login Info", "Facebook");
            else if (mAppSharedPrefs.getGoogleLoggedIn())
                mCleverTapProperties.put("Login Info", "Google");
            else if (mAppSharedPrefs.getEmailLoggedIn())
                mCleverTapProperties.put("Login Info", "Email");
            else
                mCleverTapProperties.put("Login Info", "Could not Identify");

            if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            {
                mCleverTapProperties.put("User Name", mAppSharedPrefs.getUserName());
            }
            else
            {
                mCleverTapProperties.put("User Name", mAppSharedPrefs.getUserEmail());
            }

            mCleverTapProperties.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL +
                    PaymentRelatedInfo.ORDER_TOTAL);

            mCleverTapProperties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

            mCleverTapProperties.put("Response", response.getBody());
            mCleverTapProperties.put("Response Code", String.valueOf(response.getResponseCode()));

            mCleverTapProperties.put("Number of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));

            String offers = "";
            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
                offers = offers + "mir" + ":" + PaymentRelatedInfo.CURRENCY_SYMBOL +
                        PaymentRelatedInfo.REFUND_MONEY + " ";
            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
                offers = offers + "ref" + ":" + PaymentRelatedInfo.CURRENCY_SYMBOL +
                        PaymentRelatedInfo.REFERRAL_DISCOUNT + " ";
            if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
                offers = offers + "wal" + ":" + PaymentRelatedInfo.CURRENCY_SYMBOL +
                        PaymentRelatedInfo.WALLET_DISCOUNT + " ";
            // A coupon is listed only if an earlier order reply was parsed in this fragment.
            if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null) {
                offers = offers + "cpn" + ":" + mCreateOrderPayu.getOrderDetails().getCouponCode();
            }
            offers = offers.trim();
            mCleverTapProperties.put("Offers", offers.equals("") ? "NA" : offers);

            NewEventManager.tagNewEvent("Create Order", mCleverTapProperties);
        }
        catch (Exception e)
        {
            Crashlytics.logException(new Throwable("tag create order fail event" + e.getMessage()));
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any visible dialog so it does not outlive the fragment's window.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds one fixed key-value pair to the state before the superclass saves it, so the Bundle
        // is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
