/*
 * Shows the bank-deposit payment step, places the order through a background task and sends the
 * user on according to the result. onCreateView turns the argument JSON into
 * AvailablePaymentOptions, and initViews uses it to fill in the total, the item count and the
 * deposit instructions, and to wire the pay button to createOrder. createOrder builds auth headers
 * from the stored login response, builds an order body from the selected address ids and starts
 * CreateOrderAsync. That task calls back createOrderSuccessful or createOrderFailed. mStartTime
 * and mEndTime link the request to its callback so that the analytics events can report elapsed
 * milliseconds. Dismissing the progress dialog, or destroying the fragment, cancels the running
 * task.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.synera.android.async.CreateOrderAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FirebaseAnalyticsManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.managers.UTMManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.ThankYouActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CreateOrderAsync.CreateOrderLoader so that the task it starts can report back through
 * createOrderSuccessful and createOrderFailed.
 */
public class BankDepositFragment extends Fragment implements CreateOrderAsync.CreateOrderLoader {
    private static final String TAG = "BankDepositFragment";

    /**
     * Comes from the "You Pay" argument and is shown first. Later in initViews the activity-level
     * total view is overwritten with the currency symbol plus the total from the payment options.
     */
    private String mTotalPaymentString;
    private TextView mTotalPaymentTextView;
    private RippleView mOrderNowRippleView;
    private AvailablePaymentOptions mAvailablePaymentOptions;
    /**
     * Created in createOrder and dismissed by whichever callback runs first or by onDestroy. Its
     * dismiss listener cancels mCreateOrderAsync.
     */
    ProgressDialog mProgressDialog;
    /**
     * Holds only the most recently started task, because each createOrder call replaces it.
     * Cancelling therefore affects that task alone.
     */
    CreateOrderAsync mCreateOrderAsync;
    private SharedPreferencesManager mAppSharedPrefs;
    /**
     * mStartTime is set in createOrder before the request is built, and mEndTime is set in each
     * callback. The analytics events report the difference in milliseconds.
     */
    private long mStartTime;
    private long mEndTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context rather than the activity. It is read by the back
        // button and by every analytics helper.
        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.bank_deposit_fragment, container, false);

        // The arguments must carry "AVAILABLE_PAY_OPTIONS" as a JSON string and "You Pay" as
        // display text, and all later reads use the deserialized object.
        Bundle bundle = getArguments();
        String availablePaymentString = bundle.getString("AVAILABLE_PAY_OPTIONS");
        mTotalPaymentString = bundle.getString("You Pay");
        Logger.v("","AVAILABLE OPTIONS: "+availablePaymentString);
        mAvailablePaymentOptions = new Gson().fromJson(availablePaymentString,AvailablePaymentOptions.class);

        // initViews relies on mAvailablePaymentOptions and mTotalPaymentString, so both must be
        // assigned before this call.
        return initViews(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tags the visit only when the fragment becomes visible, not when it is hidden. onResume
        // tags the same screen event as well.
        if (isVisibleToUser) {
            tagScreenVisitEvent();
        }
    }

    private void tagScreenVisitEvent() {
        // The only property is the user's email, stored under the key that EventManager supplies.
        HashMap<String, String> eventPropertyMap = new HashMap<>();
        eventPropertyMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagScreenVisitEvent("Bank Deposit Visited", eventPropertyMap);
    }

    private void initHeaderViews(View headerLayout) {
        RelativeLayout backBtnLayout = (RelativeLayout)headerLayout.findViewById(R.id.backBtnLayout);
        // Handles the back button in this fragment's own header layout, which is distinct from the
        // system back key.
        backBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity(),v);
                // The stored create-order response may be null or may belong to an earlier
                // attempt. The cancel tagging accepts that, because a null parse skips every field
                // taken from the order.
                String createOrderResponse = mAppSharedPrefs.getCreateOrderResponse();
                tagEventForPaymentCanceled(createOrderResponse);
                // The event is tagged before popping, so the fragment is still attached while the
                // analytics reads its state.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Sends two cancellation events: the legacy "Payment Cancelled" through EventManager, and
     * "Payment" with Event State "Cancelled" through NewEventManager. The whole body sits in one
     * try, so an exception is reported rather than thrown into the back-button click. Any work
     * after the failing line is skipped.
     */
    private void tagEventForPaymentCanceled(String response) {
        try {
            OrderPlaceResponse createOrder = new Gson().fromJson(response,OrderPlaceResponse.class);
            HashMap<String, String> eventParamMap = new HashMap<String, String>();
            eventParamMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            // Falls back to the stored email when the user name is null or only whitespace, for
            // example "  " gives the email.
            if(mAppSharedPrefs.getUserName()!=null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
                eventParamMap.put("User Name",mAppSharedPrefs.getUserName());
            }
            else{
                eventParamMap.put("User Name",mAppSharedPrefs.getUserEmail());
            }
            // Amounts come from static PaymentRelatedInfo fields, each prefixed with the currency
            // symbol, for example "$" and "250" become "$250".
            eventParamMap.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            eventParamMap.put("Product Discount Price",PaymentRelatedInfo.DISCOUNT);
            eventParamMap.put("Payment Method", PaymentActivity.PAYMENT_OPTION);
            eventParamMap.put("Synera Money Used",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
            eventParamMap.put("Referral Money Used",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
            eventParamMap.put("Wallet Discount",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
            // Fields taken from the order are added only when the response parsed. Each group has
            // its own try, so a missing billing address does not drop the shipping or total
            // fields. A failed address group records "exception" for all four keys and is
            // reported.
            if (createOrder != null) {
                try{
                    eventParamMap.put("Billing City",createOrder.getOrderDetails().getBillingAddress().getCity());
                    eventParamMap.put("Billing Country",createOrder.getOrderDetails().getBillingAddress().getCountry());
                    eventParamMap.put("Billing Pincode",createOrder.getOrderDetails().getBillingAddress().getPincode());
                    eventParamMap.put("Billing State",createOrder.getOrderDetails().getBillingAddress().getState());
                }catch (Exception ex){
                    eventParamMap.put("Billing City","exception");
                    eventParamMap.put("Billing Country","exception");
                    eventParamMap.put("Billing Pincode","exception");
                    eventParamMap.put("Billing State","exception");

                    CrashReportManager.logException(0,TAG,"Billing Address Exception", ex);
                    Crashlytics.logException(new Throwable(TAG+" Billing Address Exception " + new Gson().toJson(createOrder) + "\n" + ex.toString()));
                }

                try{
                    eventParamMap.put("Shipping City",createOrder.getOrderDetails().getShippingAdderess().getCity());
                    eventParamMap.put("Shipping Country",createOrder.getOrderDetails().getShippingAdderess().getCountry());
                    eventParamMap.put("Shipping Pincode",createOrder.getOrderDetails().getShippingAdderess().getPincode());
                    eventParamMap.put("Shipping State",createOrder.getOrderDetails().getShippingAdderess().getState());
                }catch (Exception ex){
                    eventParamMap.put("Shipping City","exception");
                    eventParamMap.put("Shipping Country","exception");
                    eventParamMap.put("Shipping Pincode","exception");
                    eventParamMap.put("Shipping State","exception");

                    CrashReportManager.logException(0,TAG,"Shipping Address Exception", ex);
                    Crashlytics.logException(new Throwable(TAG+" Shipping Address Exception " + new Gson().toJson(createOrder) + "\n" + ex.toString()));
                }

                // Unlike the address groups, a failure here adds no placeholder values, so these
                // keys are simply absent from the event.
                try{
                    eventParamMap.put("Order Total",createOrder.getOrderDetails().getTotal().toString());
                    eventParamMap.put("Coupon Used",(createOrder.getOrderDetails().getCouponUsed())?"Yes":"No");
                    eventParamMap.put("Coupon Code", (createOrder.getOrderDetails().getCouponCode()!=null)?createOrder.getOrderDetails().getCouponCode():"null");
                }catch (Exception ex){
                    ex.printStackTrace();

                    CrashReportManager.logException(0,TAG,"Order Total/Coupon Used/Coupon Code Exception", ex);
                    Crashlytics.logException(new Throwable(TAG+" Order Total/Coupon Used/Coupon Code Exception " + new Gson().toJson(createOrder) + "\n" + ex.toString()));
                }
                if (response != null) {
                    eventParamMap.put("Response", response);
                }
            }

            EventManager.tagEvent("Payment Cancelled",eventParamMap);

            HashMap<String, String> eventPropertyMap = new HashMap<String,String>();
            eventPropertyMap.put("Event State","Cancelled");

            //USER INFO
            eventPropertyMap.put("Email Id", NewEventManager.getEmailId());
            // Login source is checked in a fixed priority order: Facebook, then Google, then
            // Email, then "Could not Identify" when no flag is set.
            if(mAppSharedPrefs.getFbLoggedIn()){
                eventPropertyMap.put("Login Info","Facebook");
            }
            else if(mAppSharedPrefs.getGoogleLoggedIn()){
                eventPropertyMap.put("Login Info","Google");
            }
            else if(mAppSharedPrefs.getEmailLoggedIn()){
                eventPropertyMap.put("Login Info","Email");
            }
            else{
                eventPropertyMap.put("Login Info","Could not Identify");
            }
            if(mAppSharedPrefs.getUserName()!=null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
                eventPropertyMap.put("User Name",mAppSharedPrefs.getUserName());
            }
            else{
                eventPropertyMap.put("User Name",mAppSharedPrefs.getUserEmail());
            }

            //ORDER DETAILS
            eventPropertyMap.put("Order Currency Total",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            if(createOrder!=null){
                // getOrderDetails() is not guarded here. If it is null, the outer catch takes over
                // and the "Payment" event is not sent, although "Payment Cancelled" has already
                // been tagged.
                eventPropertyMap.put("Order Amount",String.valueOf(createOrder.getOrderDetails().getLtvTotal()));
            }
            eventPropertyMap.put("Product Discount Price",PaymentRelatedInfo.DISCOUNT);
            // Builds a space-separated list of the discounts that are not zero, plus any coupon.
            // For example, refund "50", referral "0", wallet "20", symbol "$" and coupon "SAVE10"
            // give "mir:$50 wal:$20 cpn:SAVE10". When none apply, the trimmed string is empty and
            // "NA" is sent.
            String offers = "";
            if(!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)){
                offers = offers+"mir:"+PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY)+" ";
            }
            if(!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)){
                offers = offers+"ref:"+PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT)+" ";
            }
            if(!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)){
                offers = offers+"wal:"+PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT)+" ";
            }
            if(createOrder!=null){
                if(createOrder.getOrderDetails().getCouponCode()!=null){
                    offers = offers+"cpn:"+createOrder.getOrderDetails().getCouponCode();
                }
            }
            offers = offers.trim();
            eventPropertyMap.put("Offers", offers.equals("")?"NA":offers);

            //RESPONSE DETAILS
            eventPropertyMap.put("Response",response);
            // The response code is kept in preferences separately from the body, so it is read
            // from there rather than from the parsed order.
            eventPropertyMap.put("Response Code",String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));

            //PAY TYPE
            eventPropertyMap.put("Payment Method", PaymentActivity.PAY_TYPE);

            //SHIPPING/BILLING ADDRESS DETAILS
            try{
                // Countries are read from the current selection in AddressUtil, not from the
                // parsed response. Each one falls back to "exception" on its own if the lookup
                // throws.
                eventPropertyMap.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
            }
            catch (Exception e){
                eventPropertyMap.put("Billing Country","exception");
            }

            try{
                eventPropertyMap.put("Shipping Country",AddressUtil.getShippingAddress().getCountry());
            }
            catch (Exception e){
                eventPropertyMap.put("Shipping Country","exception");
            }

            if(createOrder!=null){
                if (createOrder.getNumber() != null) {
                    eventPropertyMap.put("Order Number",createOrder.getNumber());
                }
            }
            NewEventManager.tagNewEvent("Payment",eventPropertyMap);
        }
        catch (Exception e){
            // Reported at level 1, tagged with the payment option, so failures can be told apart
            // by method.
            CrashReportManager.logException(1, TAG, PaymentActivity.PAYMENT_OPTION + " CANCELLED EVENT", e);
            Crashlytics.logException(new Throwable(TAG+" "+ PaymentActivity.PAYMENT_OPTION + " CANCELLED EVENT\n" + e.toString()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the app-flow step before the visit, on every resume.
        EventManager.tagAppFlow("Bank Deposit Screen");
        tagScreenVisitEvent();
    }

    private View initViews(View rootView) {
        // The header must be wired before the rest of the layout because both use the same
        // inflated root.
        initHeaderViews(rootView);
        mTotalPaymentTextView = (TextView) rootView.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);

        // Stays 0 when the details or the item count cannot be read. The error is reported, and
        // the screen still builds.
        int quantity = 0;
        try
        {
            quantity = mAvailablePaymentOptions.getDetails().getItemCount();
        }
        catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
        }

        TextView quantityTextView= (TextView)rootView.findViewById(R.id.quantity);
        // Picks singular or plural, so 1 gives "1 Item" while 0 or 3 give "0 Items" or "3 Items".
        if(quantity == 1)
        {
            quantityTextView.setText(quantity+" Item");
        }
        else
        {
            quantityTextView.setText(quantity+" Items");
        }

        TextView bankDepositInfoTextView = (TextView)rootView.findViewById(R.id.paymentInfoTextView);
        // Shows the deposit instructions that the server sent with the bank-deposit option.
        bankDepositInfoTextView.setText(mAvailablePaymentOptions.getDetails().getPaymentOptions().getBankDeposit().getInfo());

        mOrderNowRippleView = (RippleView)rootView.findViewById(R.id.bankDepositPay);
        // Re-enabled each time the view is built. The ripple listener fires only after the touch
        // animation finishes, not at the moment of the tap.
        mOrderNowRippleView.setEnabled(true);
        mOrderNowRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The bank-deposit option's value becomes the pay_type sent in the order body and
                // shown in the progress message.
                createOrder(mAvailablePaymentOptions.getDetails().getPaymentOptions().getBankDeposit().getValue());
            }
        });

        // Utils.getCurrencySymbol resolves one symbol from the hex, string and plain forms that
        // the server sent.
        String currencySymbol = Utils.getCurrencySymbol(mAvailablePaymentOptions.getDetails().getHexSymbol(),mAvailablePaymentOptions.getDetails().getStrCurrencySymbol(),mAvailablePaymentOptions.getDetails().getSymbol());
        // rootView was inflated with attachToRoot false and is not attached yet, so this lookup
        // resolves against the host activity's layout. The activity must therefore contain
        // total_payment and the four section ids below.
        TextView tv = (TextView) getActivity().findViewById(R.id.total_payment);
        tv.setText(currencySymbol+""+ mAvailablePaymentOptions.getDetails().getTotal());

        // Reveals the address and order sections that the host activity owns, whenever this
        // fragment's view is created.
        getActivity().findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.delivery_address_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_status_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_layout).setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void createOrder(String pay_type) {
        // Indeterminate and not cancelable by back or outside touch, so it only goes away
        // programmatically.
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Creating "+pay_type+" Order ...", true);
        mProgressDialog.setCancelable(false);
        // Runs on every dismissal, including the one in each callback and in onDestroy, so the
        // current task is always told to cancel once the dialog closes.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mCreateOrderAsync != null)
                    mCreateOrderAsync.cancel(true);
            }
        });
        int shipping_id = AddressUtil.getShipping_id();
        int billing_id = AddressUtil.getBilling_id();
        // -1 means no separate shipping address, so ship to the billing address
        if ( shipping_id == -1) {
            // For example, shipping id -1 with billing id 42 sends "42" for both addresses.
            shipping_id = billing_id;
        }
        Logger.v("","Shipping Id: "+shipping_id);
        Logger.v("","Billing Id: "+billing_id);
        // Taken before headers and body are built, so the reported time includes that preparation
        // as well as the network round trip.
        mStartTime = System.currentTimeMillis();
        SharedPreferencesManager prefs = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headers = new HashMap<>();
        // The stored login response is JSON with an "mHeaders" object whose values are arrays, and
        // only the first element of each is used. If parsing fails partway, the request is still
        // sent with whatever headers were added before the failure.
        try {
            headers.put("Token",getString(R.string.token));
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("","Device-ID: "+NetworkUtil.getDeviceId(getActivity()));
            JSONObject loginResponseJson = new JSONObject(prefs.getLoginResponse());
            JSONObject loginResponseHeaders = loginResponseJson.getJSONObject("mHeaders");
            headers.put("access-token", loginResponseHeaders.getJSONArray("access-token").get(0).toString());
            headers.put("client", loginResponseHeaders.getJSONArray("client").get(0).toString());
            headers.put("token-type", loginResponseHeaders.getJSONArray("token-type").get(0).toString());
            Logger.v("","Token-Type: "+loginResponseHeaders.getJSONArray("token-type").get(0).toString());
            headers.put("uid", loginResponseHeaders.getJSONArray("uid").get(0).toString());
            headers.put("app_source",NetworkUtil.getSource());
            headers.put("app_version",NetworkUtil.getAppVersion());
            headers.put("Sub-App",EventManager.SUB_APP);
        }
        catch (JSONException je) {
            je.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+" \n" + je.toString()));
        }
        JSONObject bodyJson = null;
        JSONObject orderJson = null;

        try {
            // Produces
            // {"order":{"shipping_address":"42","billing_address":"42","pay_type":...,"utm":{...}}}.
            // The ids are sent as strings, not numbers.
            orderJson = new JSONObject();
            bodyJson = new JSONObject();
            bodyJson.put("shipping_address",String.valueOf(shipping_id));
            bodyJson.put("billing_address",String.valueOf(billing_id));
            bodyJson.put("pay_type",pay_type);
            bodyJson.put("utm", UTMManager.getInstance().getJson());
            orderJson.put("order",bodyJson);
            Logger.v("ORDERS","ORDERS: "+orderJson.toString());
        }
        catch (JSONException je) {
            je.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+" \n" + je.toString()));
        }

        // Built even if a JSON step above failed, so the request then carries the partial headers
        // or body.
        Request request = new Request.RequestBuilder("https://api.store.example/api/v1/user/orders", Request.RequestTypeEnum.POST)
                .setHeaders(headers)
                .setBodyJson(orderJson)
                .build();

        // A new task is created for each click and replaces the field, so the dismiss listener and
        // onDestroy cancel this one.
        mCreateOrderAsync = new CreateOrderAsync(this);
        mCreateOrderAsync.executeTask(request);
    }

    @Override
    public void createOrderSuccessful(Response response) {
        // Returns early once the fragment is detached, because everything below needs
        // getActivity().
        if(!isAdded()){
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Set before the analytics call so tagCreateOrderSuccessEvent can report the elapsed time.
        mEndTime = System.currentTimeMillis();

        Intent intent = new Intent(getActivity(), ThankYouActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only exactly 200 counts as success. Any other code delivered to this callback still
        // opens the thank-you screen, but with " Failed" appended to the payment option.
        if (response.getResponseCode() == 200) {
            intent.putExtra("PAYMENT_OPTION",PaymentActivity.PAYMENT_OPTION+" Initiated");

            JSONObject responseJson = new JSONObject();

            try {
                intent.putExtra("Response Code", String.valueOf(response.getResponseCode()));
                intent.putExtra("Response Body", response.getBody());
                intent.putExtra("response",response.getBody());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
            }
            FirebaseAnalyticsManager.tagFirebaseCheckoutProgress(FirebaseAnalyticsManager.CREATE_ORDER,PaymentActivity.PAY_TYPE);
            // Analytics are tagged before the toast and before navigation while the fragment is
            // still attached.
            tagCreateOrderSuccessEvent(response);

            Toast.makeText(getActivity(),"Order Created Successfully",Toast.LENGTH_SHORT).show();;
        }
        else {
            intent.putExtra("PAYMENT_OPTION",PaymentActivity.PAYMENT_OPTION+" Failed");
            Toast.makeText(getActivity(),"Some Error Ocurred",Toast.LENGTH_SHORT).show();;
        }

        // Both outcomes pass the amount and hex symbol, then finish the host activity.
        // FLAG_ACTIVITY_CLEAR_TOP keeps ThankYouActivity from stacking on an existing instance.
        intent.putExtra("AMOUNT", mAvailablePaymentOptions.getDetails().getTotal().toString());
        intent.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void createOrderFailed(Response response) {
        if(!isAdded()){
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mEndTime = System.currentTimeMillis();

        // Code 0 means no response was received and shows a connection message. Code 422 means the
        // server rejected the order: its "errors" string is shown and the user is sent to the Cart
        // tab. Every other code gets a generic toast and a report.
        if (response.getResponseCode() == 0) {
            showSnackBar("No Internet Connection");
        } else if(response.getResponseCode()==422){
            if(isAdded()){
                try{
                    JSONObject json = new JSONObject(response.getBody());
                    String error = json.getString("errors");
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    Utils.startTabbedHomeActivityWithTarget(getActivity(),"Cart");
                    getActivity().finish();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Some Error Ocurred",Toast.LENGTH_SHORT).show();
                    Crashlytics.logException(new Throwable(TAG+" Create Order Failed: "+response.getBody()+"\n" + e.toString()));
                }
            }
        }
        else{
            Toast.makeText(getActivity(),"Some Error Ocurred",Toast.LENGTH_SHORT).show();
            Crashlytics.logException(new Throwable(TAG+" Create Order Failed: "+response.getBody()+"\n"));
        }

        // Runs after every failure branch, including after the host activity was finished for a
        // 422, since it only reads preferences and static payment info.
        tagEventForCreateOrderFailed(response);
    }

    /**
     * Tags the same legacy property map under three event names, then a "Create Order" event
     * through NewEventManager with Event State "Success". Unlike the cancel path, the offers list
     * here never includes a coupon.
     */
    private void tagCreateOrderSuccessEvent(Response response) {
        HashMap<String, String> eventPropertyMap = new HashMap<String,String>();
            eventPropertyMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            eventPropertyMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            eventPropertyMap.put("Product Discount Price",PaymentRelatedInfo.DISCOUNT);
            eventPropertyMap.put("Response", response.getBody());
            eventPropertyMap.put("Response Code", response.getResponseCode() + "");
            eventPropertyMap.put("Pay Type", PaymentActivity.PAYMENT_OPTION);
            eventPropertyMap.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
            eventPropertyMap.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
            eventPropertyMap.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
            // Elapsed request time, for example a start of 1000 and an end of 3500 give "2500".
            eventPropertyMap.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

            EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), eventPropertyMap);
            EventManager.tagEvent("Create Order Success", eventPropertyMap);
            EventManager.tagEvent("Create Order Clicked", eventPropertyMap);

        HashMap<String,String> newEventPropertyMap = new HashMap<>();

        newEventPropertyMap.put("Event State", "Success");

        //PAY TYPE
        newEventPropertyMap.put("Pay Type",PaymentActivity.PAY_TYPE);
        try{
            // Reads the order number from the response body. If the body does not parse, the
            // "Order Number" key is simply left out.
            OrderPlaceResponse orderPlaceResponse = new Gson().fromJson(response.getBody(), OrderPlaceResponse.class);
            newEventPropertyMap.put("Order Number",orderPlaceResponse.getNumber());
        }
        catch (Exception e){

        }

        //USER INFO
        newEventPropertyMap.put("Email Id",NewEventManager.getEmailId());
        // Same login-source priority as the cancel event: Facebook, Google, Email, then "Could not
        // Identify".
        if(mAppSharedPrefs.getFbLoggedIn()){
            newEventPropertyMap.put("Login Info","Facebook");
        }
        else if(mAppSharedPrefs.getGoogleLoggedIn()){
            newEventPropertyMap.put("Login Info","Google");
        }
        else if(mAppSharedPrefs.getEmailLoggedIn()){
            newEventPropertyMap.put("Login Info","Email");
        }
        else{
            newEventPropertyMap.put("Login Info","Could not Identify");
        }
        if(mAppSharedPrefs.getUserName()!=null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
            newEventPropertyMap.put("User Name",mAppSharedPrefs.getUserName());
        }
        else{
            newEventPropertyMap.put("User Name",mAppSharedPrefs.getUserEmail());
        }

        //ORDER DETAILS
        newEventPropertyMap.put("Order Amount",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        newEventPropertyMap.put("Product Discount Price",PaymentRelatedInfo.DISCOUNT);
        String offers = "";
        // Same offer encoding as the cancel event, for example "mir:$50 ref:$10", or "NA" when
        // every amount is zero.
        if(!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)){
            offers = offers+"mir:"+PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY)+" ";
        }
        if(!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)){
            offers = offers+"ref:"+PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT)+" ";
        }
        if(!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)){
            offers = offers+"wal:"+PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT)+" ";
        }
        offers = offers.trim();
        newEventPropertyMap.put("Offers", offers.equals("")?"NA":offers);

        //RESPONSE DETAILS
        newEventPropertyMap.put("Response", response.getBody());
        newEventPropertyMap.put("Response Code", String.valueOf(response.getResponseCode()));
        newEventPropertyMap.put("Number of milliseconds Taken",String.valueOf(mEndTime-mStartTime));

        NewEventManager.tagNewEvent("Create Order",newEventPropertyMap);
    }

    /**
     * Mirrors the success tagging with Event State "Failure" and also records the request URL.
     * Everything is inside one try, so a failure here is reported and does not reach the caller.
     */
    private void tagEventForCreateOrderFailed(Response response) {
        try {
            HashMap<String, String> eventPropertyMap = new HashMap<String, String>();
            eventPropertyMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            eventPropertyMap.put("Response Code", response.getResponseCode() + "");
            // Response.getRequest() returns the request that produced this failure, so the URL
            // logged is the one actually posted.
            eventPropertyMap.put("Request URL", response.getRequest().getUrl());
            eventPropertyMap.put("Response", response.getBody());
            eventPropertyMap.put("Pay Type", PaymentActivity.PAYMENT_OPTION);
            eventPropertyMap.put("Number Of milliseconds Taken", String.valueOf(mEndTime-mStartTime));

            EventManager.tagEvent("Create Order Failed", eventPropertyMap);
            EventManager.tagEvent("Create Order Clicked", eventPropertyMap);

            HashMap<String,String> newEventPropertyMap = new HashMap<>();

            newEventPropertyMap.put("Event State", "Failure");

            //PAY TYPE
            newEventPropertyMap.put("Pay Type",PaymentActivity.PAY_TYPE);

            //USER INFO
            newEventPropertyMap.put("Email Id",NewEventManager.getEmailId());
            // Login source uses the same priority order as the other two event builders.
            if(mAppSharedPrefs.getFbLoggedIn()){
                newEventPropertyMap.put("Login Info","Facebook");
            }
            else if(mAppSharedPrefs.getGoogleLoggedIn()){
                newEventPropertyMap.put("Login Info","Google");
            }
            else if(mAppSharedPrefs.getEmailLoggedIn()){
                newEventPropertyMap.put("Login Info","Email");
            }
            else{
                newEventPropertyMap.put("Login Info","Could not Identify");
            }
            if(mAppSharedPrefs.getUserName()!=null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
                newEventPropertyMap.put("User Name",mAppSharedPrefs.getUserName());
            }
            else{
                newEventPropertyMap.put("User Name",mAppSharedPrefs.getUserEmail());
            }

            //ORDER DETAILS
            newEventPropertyMap.put("Order Amount",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            newEventPropertyMap.put("Product Discount Price",PaymentRelatedInfo.DISCOUNT);
            String offers = "";
            if(!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)){
                offers = offers+"mir:"+PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY)+" ";
            }
            if(!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)){
                offers = offers+"ref:"+PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT)+" ";
            }
            // Discounts that are zero are left out of the list, and an empty result becomes "NA".
            if(!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)){
                offers = offers+"wal:"+PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT)+" ";
            }
            offers = offers.trim();
            newEventPropertyMap.put("Offers", offers.equals("")?"NA":offers);

            //RESPONSE DETAILS
            newEventPropertyMap.put("Response", response.getBody());
            newEventPropertyMap.put("Response Code", String.valueOf(response.getResponseCode()));
            // Uses the mEndTime that createOrderFailed set just before calling this method.
            newEventPropertyMap.put("Number of milliseconds Taken",String.valueOf(mEndTime-mStartTime));

            NewEventManager.tagNewEvent("Create Order",newEventPropertyMap);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+" \n" + e.toString()));
        }
    }

    private void showSnackBar(String message){
        // Attached to the activity's content view so it shows regardless of this fragment's
        // layout. It stays up for a long duration, and its "Action" button has no listener.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);

        // Changing background color
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));

        snackbar.show();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the task is cancelled. The dismiss listener also cancels
        // it, and the explicit call covers the case where the dialog was never shown.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mCreateOrderAsync != null) {
            mCreateOrderAsync.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes a fixed key/value pair into the saved state before the superclass adds its own
        // entries.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
