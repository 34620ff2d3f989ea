/*
 * Runs the Paytm checkout screen. It reads the payment options passed in the fragment arguments,
 * shows the Paytm info text and amount, and on a ripple tap posts an order-create request through
 * PaytmCreateOrderAsync, using auth headers rebuilt from the stored login response. The task
 * reports back through onCreatePaytmOrderSuccess or onCreatePaytmOrderFailure. Success parses the
 * body into mCreateOrderPaytm, which startPaytmTransaction then uses to build the Paytm SDK order
 * and launch the payment UI. SDK callbacks lead either to verifyPaytmPayment, which opens
 * ThankYouActivity when the returned bundle passes its checks, or to cancel analytics. mStartTime
 * and mEndTime bracket the create-order call and feed the elapsed time into both create-order
 * analytics events.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.PaytmAsyncTasks.PaytmCreateOrderAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FirebaseAnalyticsManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.managers.UTMManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.Paytm.CreateOrderPaytm;
import com.synera.android.models.Paytm.PaytmSdkCreateParams;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.ThankYouActivity;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmFragment extends Fragment implements PaytmCreateOrderAsync.PaytmCreateOrderLoader {

    private static final String TAG = "PaytmFragment";
    /**
     * Replaced on each createPaytmOrder call. The progress dialog's dismiss listener cancels
     * whichever task this field holds at the moment of dismissal.
     */
    PaytmCreateOrderAsync mPaytmCreateOrderAsync;
    TextView mPaymentInfoTextView;
    RippleView mPaytmRippleView;

    /**
     * Raw JSON from the AVAILABLE_PAY_OPTIONS argument; initViews parses it with Gson into
     * mAvailablePaymentOptions.
     */
    private String mAvailableOptionsString;
    /**
     * Read on every Paytm tap for the pay type value. It is read again after a verified payment
     * for the total and hex symbol passed to ThankYouActivity.
     */
    private AvailablePaymentOptions mAvailablePaymentOptions;
    /**
     * Start is set before the request is built and end is set when either result callback runs, so
     * end minus start is the milliseconds reported in analytics. For example, a start of 1000 and
     * an end of 1850 report 850.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Kept so verifyPaytmPayment can forward the create-order status code and body to
     * ThankYouActivity. It stays null until a success callback sets it.
     */
    private Response mCreateOrderResponse;
    /**
     * Null until onCreatePaytmOrderSuccess parses the body, which is why the analytics helpers
     * check it for null before reading order details.
     */
    private CreateOrderPaytm mCreateOrderPaytm;
    /**
     * Shown while the create-order request runs. Both result callbacks dismiss it, but only if it
     * is still showing.
     */
    private ProgressDialog mProgressDialog;
    private TextView mTotalPaymentTextView;
    private String mTotalPaymentString;
    /**
     * Built in initViews from the host activity. The success path stores the create-order body and
     * code here, and the cancel event later reads that code back.
     */
    SharedPreferencesManager mSharedPreferencesManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_paytm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are parsed and views bound only once the view exists, since initViews looks up
        // children of this view.
        initViews(view);
    }

    /**
     * The fragment must be created with AVAILABLE_PAY_OPTIONS holding JSON whose details include a
     * Paytm option. Both the info text below and the tap handler read down that chain directly.
     */
    private void initViews(View view) {
        mPaymentInfoTextView = (TextView) view.findViewById(R.id.paymentInfoTextView);
        mPaytmRippleView = (RippleView) view.findViewById(R.id.paytmRippleView);
        // The order is created after the ripple animation completes, not on the raw click. The
        // Paytm option's value is sent as the order's pay_type.
        mPaytmRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                createPaytmOrder(mAvailablePaymentOptions.getDetails().getPaymentOptions().getPaytm().getValue());
            }
        });
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // Both strings come straight from the fragment arguments, and the total is shown exactly
        // as given, with no formatting here.
        mAvailableOptionsString = getArguments().getString("AVAILABLE_PAY_OPTIONS");
        mTotalPaymentString = getArguments().getString("You Pay");
        mAvailablePaymentOptions = new Gson().fromJson(mAvailableOptionsString, AvailablePaymentOptions.class);
        String paymentInfo = mAvailablePaymentOptions.getDetails().getPaymentOptions().getPaytm().getInfo();
        mPaymentInfoTextView.setText(paymentInfo);

        mTotalPaymentTextView = (TextView) view.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);
    }

    /**
     * Builds and sends the create-order POST. Header building and body building sit in separate
     * try blocks. If parsing the stored login response fails, the error is logged to Crashlytics,
     * but the request is still sent with whatever headers were added before the failure.
     */
    @Override
    public void createPaytmOrder(String paymentType){
        // A fresh task is made for each tap. The dismiss listener below reads this field, so it
        // always cancels the latest task.
        mPaytmCreateOrderAsync = new PaytmCreateOrderAsync(this);
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
                getString(R.string.creating_paytm), true);
        mProgressDialog.setCancelable(true);
        // The dialog is cancelable, so the user can dismiss it. Any dismissal, including the one
        // done by the result callbacks, calls cancel on the task currently in
        // mPaytmCreateOrderAsync.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if ( mPaytmCreateOrderAsync != null ) {
                    mPaytmCreateOrderAsync.cancel(true);
                }
            }
        });

        // The address ids come from AddressUtil. A shipping id of -1 falls back to the billing id;
        // for example, shipping -1 with billing 42 sends 42 for both.
        int shipping_id = AddressUtil.getShipping_id();
        int billing_id = AddressUtil.getBilling_id();

        if (shipping_id == -1) shipping_id = billing_id;

        Logger.v("", "Shipping Id: " + shipping_id);
        Logger.v("", "Billing Id: " + billing_id);
        // Timing starts here, before headers and body are assembled, so the reported duration
        // includes that work as well as the network call.
        mStartTime = System.currentTimeMillis();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());

        HashMap<String, String> headers = new HashMap<>();

        try {
            // The static token and device id are added first, so they are present even if parsing
            // the login response below throws.
            headers.put("Token", getString(R.string.token));
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));

            // The stored login response is JSON whose mHeaders object maps each header name to an
            // array. Only the first element of each array is used.
            JSONObject jsonObject = new JSONObject(sharedPreferencesManager.getLoginResponse());
            jsonObject = jsonObject.getJSONObject("mHeaders");

            String access_token = jsonObject.getJSONArray("access-token").get(0).toString();
            String client = jsonObject.getJSONArray("client").get(0).toString();
            String token_type = jsonObject.getJSONArray("token-type").get(0).toString();
            String uid = jsonObject.getJSONArray("uid").get(0).toString();
            headers.put("access-token", access_token);
            headers.put("client", client);
            headers.put("token-type", token_type);
            headers.put("uid", uid);

            // These three headers are added only if all four auth headers were read, because a
            // JSONException above jumps straight to the catch.
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject address = new JSONObject();
            // Address ids are sent as strings, and the UTM JSON from UTMManager is attached. The
            // resulting body has the shape {"order":{shipping_address, billing_address, pay_type,
            // utm}}.
            address.put("shipping_address", String.valueOf(shipping_id));
            address.put("billing_address", String.valueOf(billing_id));
            address.put("pay_type", paymentType);
            address.put("utm", UTMManager.getInstance().getJson());

            jsonObject.put("order", address);
            Logger.v("ORDERS", "ORDERS: " + jsonObject.toString());
            Request request = new Request.RequestBuilder("https://api.store.example/api/v1/user/orders", Request.RequestTypeEnum.POST)
                    .setHeaders(headers)
                    .setBodyJson(jsonObject)
                    .build();
            // The request runs through the async task, and its result arrives later in
            // onCreatePaytmOrderSuccess or onCreatePaytmOrderFailure.
            mPaytmCreateOrderAsync.executeTask(new Request[]{request});
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Acts only while the fragment is attached. It stores the body and code in shared preferences,
     * parses the order, saves any cashback message, tags analytics and launches the SDK. Any
     * exception on that path, including a body that does not parse into an order with details,
     * reroutes to onCreatePaytmOrderFailure with the same response. The user then sees the failure
     * handling for that response's code.
     */
    @Override
    public void onCreatePaytmOrderSuccess(Response response) {
        if ( isAdded() ) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            try {
                // End time is set before parsing and tagging, so the reported duration excludes
                // that work.
                mEndTime = System.currentTimeMillis();
                mSharedPreferencesManager.setCreateOrderResponse(response.getBody());
                mSharedPreferencesManager.setCreateOrderResponseCode(response.getResponseCode());

                mCreateOrderResponse = response;

                mCreateOrderPaytm = new Gson().fromJson(response.getBody(), CreateOrderPaytm.class);
                // Only a non-null, non-empty cashback message is written. Otherwise any message
                // stored earlier is left in place.
                if (mCreateOrderPaytm.getOrderDetails().getOrderCashbackMsg() != null && !mCreateOrderPaytm.getOrderDetails().getOrderCashbackMsg().equals(""))
                    mSharedPreferencesManager.setCashbackMsg(mCreateOrderPaytm.getOrderDetails().getOrderCashbackMsg());
                Logger.d(TAG, response.getBody());

                FirebaseAnalyticsManager.tagFirebaseCheckoutProgress(FirebaseAnalyticsManager.CREATE_ORDER, PaymentActivity.PAY_TYPE);
                tagCreateOrderSuccessEvent(response, mCreateOrderPaytm.getOrderDetails().getLtvTotal());
                // Called last because it reads mCreateOrderPaytm, which is set above.
                startPaytmTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + "Issue in Paytm Transaction " + response.getBody() + " Exception: " + e.toString()));
                onCreatePaytmOrderFailure(response);
            }
        }
    }

    /**
     * Splits failures by status code. Code 0 shows a no-connection snackbar and tags no event.
     * Code 422 shows the server's errors text in a toast, opens the Cart tab and finishes the
     * activity. Any other code tags the failure and shows a generic snackbar.
     */
    @Override
    public void onCreatePaytmOrderFailure(Response response) {
        if ( isAdded() ) {
            if ( mProgressDialog != null && mProgressDialog.isShowing() ) {
                mProgressDialog.dismiss();
            }
            mEndTime = System.currentTimeMillis();
            if ( response.getResponseCode() == 0 ) {
                Utils.showSnackBar("No Internet Connection.", getActivity(), Snackbar.LENGTH_SHORT);
            } else {
                if (response.getResponseCode() == 422) {
                    if (isAdded()) {
                        try {
                            // For 422 the body must be JSON with an errors string, for example
                            // {"errors":"Out of stock"}. Otherwise the catch shows the generic
                            // snackbar without tagging the event or leaving the screen.
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            Toast.makeText(getActivity(), jsonObject.getString("errors"), Toast.LENGTH_LONG).show();
                            Utils.startTabbedHomeActivityWithTarget(getActivity(), "Cart");
                            tagCreateOrderFailedEvent(response);
                            // Finishing the host activity closes this checkout screen, so the user
                            // is left on the cart started just above.
                            getActivity().finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(new Throwable(TAG + " Order Create Failed " + response.getBody() + "\n" + e.toString()));
                            Utils.showSnackbar("Failed to create Paytm Order", getActivity());
                        }
                    }
                } else {
                    tagCreateOrderFailedEvent(response);
                    Crashlytics.logException(new Throwable(TAG + " Order Create Failed" + response.getBody() + "\n"));
                    Utils.showSnackbar("Failed to create Paytm Order", getActivity());
                }
            }
        }
    }

    /**
     * Builds two analytics maps from the static PaymentRelatedInfo totals and the failed response.
     * The first is sent under three EventManager tags; the second goes to NewEventManager as
     * Create Order with state Failure. One catch wraps everything, so an error partway stops any
     * events not yet sent and only logs the message to Crashlytics.
     */
    private void tagCreateOrderFailedEvent(Response response) {
        try {
            HashMap<String, String> event = new HashMap<>();
            event.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            event.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            event.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            event.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
            event.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
            event.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
            event.put("Response Code", "" + response.getResponseCode());
            event.put("Response", response.getBody());
            event.put("Pay Type", PaymentActivity.PAY_TYPE);
            // The elapsed time depends on the calling callback having set mEndTime before this
            // runs.
            event.put("Number Of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));
            EventManager.tagEvent(EventManager.getCreateOrderFailedEventTag(), event);
            EventManager.tagEvent(EventManager.getChildCreateOrderFailesEventTag(), event);
            EventManager.tagEvent("Create Order Failed",event);

            final HashMap<String, String> event1 = new HashMap<>();
            event1.put("Event State", "Failure");
            event1.put("Pay Type", PaymentActivity.PAY_TYPE);
            event1.put("Email Id", NewEventManager.getEmailId());
            // The login source is chosen in a fixed priority: Facebook, then Google, then email,
            // otherwise a placeholder.
            if (mSharedPreferencesManager.getFbLoggedIn()) {
                event1.put("Login Info", "Facebook");
            } else if (mSharedPreferencesManager.getGoogleLoggedIn()) {
                event1.put("Login Info", "Google");
            } else if (mSharedPreferencesManager.getEmailLoggedIn()) {
                event1.put("Login Info", "Email");
            } else {
                event1.put("Login Info", "Could not Identify");
            }
            // A null, empty or whitespace-only user name falls back to the stored email.
            if (mSharedPreferencesManager.getUserName() != null && !mSharedPreferencesManager.getUserName().trim().equalsIgnoreCase("")) {
                event1.put("User Name", mSharedPreferencesManager.getUserName());
            } else {
                event1.put("User Name", mSharedPreferencesManager.getUserEmail());
            }

            event1.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            event1.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            event1.put("Response", response.getBody());
            event1.put("Response Code", String.valueOf(response.getResponseCode()));
            event1.put("Number of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));
            // Lists each non-zero discount with a short prefix, then the coupon code, separated by
            // spaces. For example, with symbol $, refund 50, referral zero, wallet 20 and coupon
            // SAVE, the result is "mir:$50 wal:$20 cpn:SAVE". With nothing applied it becomes NA.
            String offers = "";
            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
                offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";

            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
                offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";

            if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
                offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";

            // The coupon is added only when a parsed order exists, because mCreateOrderPaytm is
            // null if creation failed before parsing.
            if (mCreateOrderPaytm != null && mCreateOrderPaytm.getOrderDetails().getCouponCode() != null)
                offers = offers + "cpn:" + mCreateOrderPaytm.getOrderDetails().getCouponCode();

            // Trimming removes the trailing space left by the last discount entry when no coupon
            // follows it.
            offers = offers.trim();

            if (offers.equals("")) offers = "NA";

            event1.put("Offers", offers);
            NewEventManager.tagNewEvent("Create Order", event1);

        } catch (Exception e) {
            Crashlytics.logException(new Throwable("tag create order fail event" + e.getMessage()));
        }
    }

    /**
     * Builds the Paytm SDK request from the PaytmSdkCreateParams in the parsed order and starts
     * the payment UI. It needs mCreateOrderPaytm to be set, so it is reached from the success
     * handler. The staging flag in shared preferences selects the staging or production service.
     */
    private void startPaytmTransaction() {
        PaytmPGService paytmService;
        if (mSharedPreferencesManager.getStagingApkTest()){
            paytmService = PaytmPGService.getStagingService();
        }
        else {
            paytmService = PaytmPGService.getProductionService();
        }

        final Map<String, String> paramMap = new HashMap<String, String>();
        PaytmSdkCreateParams paytmParams = mCreateOrderPaytm.getPaytmSdkCreateParams();
        // Each parameter is passed as the server returned it; only the amount is converted, with
        // String.valueOf.
        paramMap.put("ORDER_ID", paytmParams.getORDERID());
        paramMap.put("MID", paytmParams.getMID());
        paramMap.put("CUST_ID", paytmParams.getCUSTID());
        paramMap.put("CHANNEL_ID", paytmParams.getCHANNELID());
        paramMap.put("INDUSTRY_TYPE_ID", paytmParams.getINDUSTRYTYPEID());
        paramMap.put("WEBSITE", paytmParams.getWEBSITE());
        paramMap.put("TXN_AMOUNT", String.valueOf(paytmParams.getTXNAMOUNT()));
        paramMap.put("THEME", paytmParams.getTHEME());
        paramMap.put("EMAIL", paytmParams.getEMAIL());
        // A leading plus sign is stripped, so +15550100 becomes 15550100. The number must be
        // non-empty because its first character is read.
        paramMap.put("MOBILE_NO", ( (paytmParams.getMOBILENO().charAt(0) == '+') ? paytmParams.getMOBILENO().substring(1) : paytmParams.getMOBILENO()));
        paramMap.put("CALLBACK_URL", paytmParams.getCALLBACKURL());
        // Create Paytm order object
        PaytmOrder order = new PaytmOrder(paramMap);
        // Create Paytm Merchant Objects
        PaytmMerchant merchant = new PaytmMerchant(paytmParams.getCHECKSUMGENERATEURL(), paytmParams.getCALLBACKURL());

        // Called before startPaymentTransaction so the service holds this order and merchant when
        // the payment starts.
        paytmService.initialize(order, merchant, null);

        // These callbacks can arrive after the fragment is detached, which is why every snackbar
        // call checks isAdded first.
        paytmService.startPaymentTransaction(getActivity(), true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionSuccess(Bundle inResponse) {
                Logger.d("LOG", "Payment Transaction is successful " + inResponse);
                verifyPaytmPayment(inResponse);
            }

            @Override
            public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                Logger.d("LOG", "Payment Transaction Failed " + inResponse);
                Logger.d("LOG", "Error Message " + inErrorMessage);
                if ( isAdded() ) {
                    Utils.showSnackbar(inErrorMessage, getActivity());
                }
                tagPaytmPaymentCancelEvent(inErrorMessage, inResponse);
            }

            @Override
            public void networkNotAvailable() {
                Logger.d(TAG, "Network not available");
                tagPaytmPaymentCancelEvent("Network not available", null);
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                if ( isAdded() ) {
                    Utils.showSnackbar(inErrorMessage, getActivity());
                }
                tagPaytmPaymentCancelEvent(inErrorMessage, null);
            }

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                if ( isAdded() ) {
                    Utils.showSnackbar(inErrorMessage, getActivity());
                }
                tagPaytmPaymentCancelEvent(inErrorMessage, null);
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode,
                                              String inErrorMessage, String inFailingUrl) {
                Logger.d("WebPageFailed", "Error Loading WebPage " + inErrorMessage + " " + iniErrorCode + " " + inFailingUrl);
                if ( isAdded() ) {
                    Utils.showSnackbar(inErrorMessage, getActivity());
                }
            }

            @Override
            public void onBackPressedCancelTransaction() {
                tagPaytmPaymentCancelEvent("The User Cancelled", null);
            }
        });
    }

    /**
     * The payment counts as complete only when the bundle has IS_CHECKSUM_VALID equal to Y and
     * RESPCODE equal to 01, both compared case-insensitively. Any other bundle is ignored, with no
     * message and no event. On a match it opens ThankYouActivity if still attached, then tags the
     * success event even if the fragment was detached.
     */
    private void verifyPaytmPayment(Bundle inResponse) {
        if (inResponse.containsKey("IS_CHECKSUM_VALID") && inResponse.getString("IS_CHECKSUM_VALID").equalsIgnoreCase("Y")
                && inResponse.containsKey("RESPCODE") && inResponse.getString("RESPCODE").equalsIgnoreCase("01")) {
            Logger.d(TAG, "Payment Successful in my method");
            if ( isAdded() ) {
                Intent intent = new Intent(getActivity(), ThankYouActivity.class);
                intent.putExtra("PAYMENT_OPTION", PaymentActivity.PAYMENT_OPTION + " Success");
                intent.putExtra("Payment Method", "Paytm");
                intent.putExtra("Event State", "Success");
                try {
                    // The create-order body is forwarded under both the Response Body and response
                    // keys. If reading mCreateOrderResponse throws, the catch logs it and the
                    // intent is still sent without these extras.
                    intent.putExtra("Response Code", String.valueOf(mCreateOrderResponse.getResponseCode()));
                    intent.putExtra("Response Body", mCreateOrderResponse.getBody());
                    intent.putExtra("response", mCreateOrderResponse.getBody());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
                // Amount and symbol come from the payment options parsed at startup, not from the
                // Paytm response.
                intent.putExtra("AMOUNT", mAvailablePaymentOptions.getDetails().getTotal().toString());
                intent.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
                startActivity(intent);
                // The host activity is finished so that back navigation from the thank-you screen
                // does not return to this payment screen.
                getActivity().finish();
            }

            JSONObject jsonObject = new JSONObject();
            try {
                // Every bundle entry is copied into JSON as an object. If one put throws, copying
                // stops there, but the partial object is still tagged.
                for (String key : inResponse.keySet()) {
                    jsonObject.put(key, inResponse.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error Reading response from Paytm" + "\n" + inResponse + "\n" + e.toString()));
            }
            tagPaytmPaymentSuccessEvent(jsonObject);
        }
    }

    /**
     * Sends Paytm Payment Success only when mCreateOrderPaytm is non-null; otherwise the map built
     * so far is discarded. Billing, shipping and totals each sit in their own try. A failing
     * address group is filled with exception placeholders, totals fields already added stay, and
     * the full order JSON is logged to both crash reporters before the event is sent.
     */
    private void tagPaytmPaymentSuccessEvent(JSONObject inResponse) {
        HashMap<String, String> event = new HashMap<>();
        event.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        event.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        event.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        event.put("Payment Method", PaymentActivity.PAY_TYPE);
        // Unlike in the create-order events, the wallet discount here is sent without the currency
        // symbol.
        event.put("Wallet Discount", String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT));

        if (mCreateOrderPaytm != null) {
            try {
                event.put("Billing City", mCreateOrderPaytm.getOrderDetails().getBillingAddress().getCity());
                event.put("Billing Country", mCreateOrderPaytm.getOrderDetails().getBillingAddress().getCountry());
                event.put("Billing Pincode", mCreateOrderPaytm.getOrderDetails().getBillingAddress().getPincode());
                event.put("Billing State", mCreateOrderPaytm.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                event.put("Billing City", "exception");
                event.put("Billing Country", "exception");
                event.put("Billing Pincode", "exception");
                event.put("Billing State", "exception");
                CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception" + "\n" + new Gson().toJson(mCreateOrderPaytm) + "\n" + e.toString()));
            }

            try {
                event.put("Shipping City", mCreateOrderPaytm.getOrderDetails().getShippingAdderess().getCity());
                event.put("Shipping Country", mCreateOrderPaytm.getOrderDetails().getShippingAdderess().getCountry());
                event.put("Shipping Pincode", mCreateOrderPaytm.getOrderDetails().getShippingAdderess().getPincode());
                event.put("Shipping State", mCreateOrderPaytm.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                event.put("Shipping City", "exception");
                event.put("Shipping Country", "exception");
                event.put("Shipping Pincode", "exception");
                event.put("Shipping State", "exception");
                CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Shipping Address Exception" + "\n" + new Gson().toJson(mCreateOrderPaytm) + "\n" + e.toString()));
            }

            try {
                event.put("Order Total", mCreateOrderPaytm.getOrderDetails().getTotal().toString());
                // When no coupon code exists, the literal string null is recorded.
                event.put("Coupon Used", mCreateOrderPaytm.getOrderDetails().getCouponUsed() ? "Yes" : "No");
                event.put("Coupon Code", (mCreateOrderPaytm.getOrderDetails().getCouponCode() != null) ? mCreateOrderPaytm.getOrderDetails().getCouponCode() : "null");
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception" + "\n" + new Gson().toJson(mCreateOrderPaytm) + "\n" + e.toString()));
            }

            if (inResponse != null) {
                event.put("Response", inResponse.toString());
            }

            EventManager.tagEvent("Paytm Payment Success", event);
        }
    }

    /**
     * Mirrors the failure tagging for a created order: three EventManager tags, plus
     * NewEventManager's Create Order with state Success. ltvTotal is used for the INR total and
     * the order amount, while the currency total comes from PaymentRelatedInfo. Only the
     * order-number parse is guarded, so any other exception propagates to
     * onCreatePaytmOrderSuccess, which then runs the failure path.
     */
    private void tagCreateOrderSuccessEvent(Response response, Double ltvTotal) {
        HashMap<String, String> event = new HashMap<>();
        event.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        event.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        event.put("Order INR Total", String.valueOf(ltvTotal));
        event.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        event.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        event.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        event.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT));
        event.put("Response", response.getBody());
        event.put("Response Code", "" + response.getResponseCode());
        event.put("Pay Type", PaymentActivity.PAY_TYPE);
        event.put("Number Of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));
        EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), event);
        EventManager.tagEvent(EventManager.getChildCreateOrderSuccesEventTag(), event);
        EventManager.tagEvent("Create Order Success",event);
        final HashMap<String, String> event1 = new HashMap<>();
        event1.put("Event State", "Success");
        event1.put("Pay Type", PaymentActivity.PAY_TYPE);

        try {
            // Parses the body a second time, as OrderPlaceResponse, to get the number. If that
            // fails, the key is simply left out.
            OrderPlaceResponse orderPlaceResponse = new Gson().fromJson(response.getBody(), OrderPlaceResponse.class);
            event1.put("Order Number", orderPlaceResponse.getNumber());
        } catch (Exception e) {
        }
        event1.put("Email Id", NewEventManager.getEmailId());
        if (mSharedPreferencesManager.getFbLoggedIn()) {
            event1.put("Login Info", "Facebook");
        } else if (mSharedPreferencesManager.getGoogleLoggedIn()) {
            event1.put("Login Info", "Google");
        } else if (mSharedPreferencesManager.getEmailLoggedIn()) {
            event1.put("Login Info", "Email");
        } else {
            event1.put("Login Info", "Could not Identify");
        }
        if (mSharedPreferencesManager.getUserName() != null && !mSharedPreferencesManager.getUserName().trim().equalsIgnoreCase("")) {
            event1.put("User Name", mSharedPreferencesManager.getUserName());
        } else {
            event1.put("User Name", mSharedPreferencesManager.getUserEmail());
        }
        event1.put("Order Amount", String.valueOf(ltvTotal));
        event1.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        event1.put("Response", response.getBody());
        event1.put("Response Code", String.valueOf(response.getResponseCode()));
        event1.put("Number of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));
        // Same offers format as in the failure event; for example, only a coupon SAVE gives
        // "cpn:SAVE".
        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
            offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";

        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
            offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";

        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
            offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";

        if (mCreateOrderPaytm != null && mCreateOrderPaytm.getOrderDetails().getCouponCode() != null)
            offers = offers + "cpn:" + mCreateOrderPaytm.getOrderDetails().getCouponCode();

        offers = offers.trim();

        if (offers.equals("")) offers = "NA";

        event1.put("Offers", offers);
        NewEventManager.tagNewEvent("Create Order", event1);

    }

    /**
     * Builds two maps for an SDK payment that did not complete. The first goes to EventManager as
     * Paytm Payment User Cancelled and carries raw address JSON plus bundle entries. The second
     * goes to NewEventManager as Payment with state Cancelled. msg is either the SDK message or a
     * fixed text from the caller, and inResponse may be null.
     */
    private void tagPaytmPaymentCancelEvent(String msg, Bundle inResponse) {
        HashMap<String, String> event = new HashMap<>();
        final HashMap<String, String> event1 = new HashMap<>();
        // Event State
        event1.put("Event State", "Cancelled");

        // User Details
        event.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        event1.put("Email Id", NewEventManager.getEmailId());
        if (mSharedPreferencesManager.getFbLoggedIn()) {
            event1.put("Login Info", "Facebook");
        } else if (mSharedPreferencesManager.getGoogleLoggedIn()) {
            event1.put("Login Info", "Google");
        } else if (mSharedPreferencesManager.getEmailLoggedIn()) {
            event1.put("Login Info", "Email");
        } else {
            event1.put("Login Info", "Could not Identify");
        }
        if (mSharedPreferencesManager.getUserName() != null && !mSharedPreferencesManager.getUserName().trim().equalsIgnoreCase("")) {
            event1.put("User Name", mSharedPreferencesManager.getUserName());
        } else {
            event1.put("User Name", mSharedPreferencesManager.getUserEmail());
        }

        // Order Details
        event.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        event1.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        // The order amount is added only when an order was parsed. The response code below is read
        // from shared preferences, where the success handler stored it.
        if (mCreateOrderPaytm != null)
            event1.put("Order Amount", String.valueOf(mCreateOrderPaytm.getOrderDetails().getLtvTotal()));

        event.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        event1.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        event.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        event.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));

        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
            offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";

        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
            offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";

        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
            offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";

        if (mCreateOrderPaytm != null && mCreateOrderPaytm.getOrderDetails().getCouponCode() != null)
            offers = offers + "cpn:" + mCreateOrderPaytm.getOrderDetails().getCouponCode();

        offers = offers.trim();

        if (offers.equals("")) offers = "NA";

        event1.put("Offers", offers);


        event.put("Response", msg);
        event1.put("Response", msg);
        event1.put("Response Code", String.valueOf(mSharedPreferencesManager.getCreateOrderResponseCode()));
        event.put("Payment Method", PaymentActivity.PAY_TYPE);
        event1.put("Payment Method", (PaymentActivity.PAY_TYPE));

        if (inResponse != null) {
            // Bundle entries are copied with getString, which yields null for non-string values.
            // Each key overwrites any same-named entry added earlier, such as Response.
            for (String key : inResponse.keySet()) {
                event.put(key, inResponse.getString(key));
            }
        }

        // Billing and shipping each have their own try. A missing address or phone replaces all of
        // that group's fields with exception, while the other group and both events still go out.
        try {
            event.put("Billing ID", String.valueOf(AddressUtil.getBilling_id()));
            event.put("Billing Address", new Gson().toJson(AddressUtil.getBillingAddress()));
            event.put("Billing Address Phone", AddressUtil.getBillingAddress().getPhone().toString());
            event1.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
        } catch (Exception e) {
            event.put("Billing ID", "exception");
            event.put("Billing Address", "exception");
            event.put("Billing Address Phone", "exception");
            event1.put("Billing Country", "exception");
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        try {
            event.put("Shipping ID", String.valueOf(AddressUtil.getShipping_id()));
            event.put("Shipping Address", new Gson().toJson(AddressUtil.getShippingAddress()));
            event.put("Shipping Address Phone", AddressUtil.getShippingAddress().getPhone().toString());
            event1.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
        } catch (Exception e) {
            event.put("Shipping ID", "exception");
            event.put("Shipping Address", "exception");
            event.put("Shipping Address Phone", "exception");
            event1.put("Shipping Country", "exception");
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        // The order number is added only when the parsed order carries one.
        if (mCreateOrderPaytm != null && mCreateOrderPaytm.getNumber() != null) {
            event1.put("Order Number", mCreateOrderPaytm.getNumber());
        }

        EventManager.tagEvent("Paytm Payment User Cancelled", event);
        NewEventManager.tagNewEvent("Payment", event1);
    }
}
