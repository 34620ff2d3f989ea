/*
 * Runs the checkout payment screen: it posts the chosen billing and shipping pincode, country and
 * ids to the payment-details endpoint, then fills an order summary, an address card and a
 * PayOptionsFragment from the reply. A zero total skips that screen and creates the order at once.
 * PayU, PayPal web view and address-screen results come back through onActivityResult, which tags
 * analytics and opens ThankYouActivity with success or failure extras, or reloads options after an
 * address change. mAvailablePaymentOptions, set by the load callbacks, and the static PAY_TYPE and
 * PaymentRelatedInfo fields feed every later handler, so options must load before any payment
 * result arrives.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.payu.india.Payu.PayuConstants;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CreateOrderAsync;
import com.synera.android.async.GetPaymentOptionsAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.managers.UTMManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.cart.LineItem;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.PayOptionsFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives ripple taps, both async loaders' callbacks and the fragment's option callback; onClick
 * and onOptionSelected have empty bodies, so plain clicks and option selections change nothing
 * here and all button work runs through onComplete(RippleView).
 */
public class PaymentActivity extends AnimationActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener, GetPaymentOptionsAsync.PaymentOptionsLoader, CreateOrderAsync.CreateOrderLoader, PayOptionsFragment.payOptionClickListener {

    /**
     * Prefix for Crashlytics messages and the Source extra handed to AddAddressActivity.
     */
    private static final String TAG = PaymentActivity.class.getSimpleName();

    public static final Integer CART_REQUEST_CODE = 1000;
    /**
     * Static, so it outlives this activity instance; starts as the text null, is set to Free Order
     * by both order-creation callbacks, and is then read as the Pay Type in legacy analytics
     * events.
     */
    public static String PAYMENT_OPTION = "null";
    /**
     * Static label for the chosen payment method; result handlers append Success or Failed to it
     * for ThankYouActivity, and the new-style cancel tagging strips those words back off. It
     * starts as the text null.
     */
    public static String PAY_TYPE = "null";
    /**
     * Request codes that let onActivityResult tell the add-address and view-address screens apart
     * from the PayU and PayPal requests.
     */
    private static final int ADD_ADDRESS_INTENT = 1411;
    private static final int EDIT_ADDRESS_INTENT = 1412;
    /**
     * Snapshots taken from AddressUtil each time loadPaymentOptions builds its request body.
     */
    private Address mShipAddress;
    private Address mBillAddress;
    private String mProductsString;
    /**
     * Address shown in the address card and copied into the mail-us query; picked by
     * chooseDefaultAddress and null until getData first succeeds.
     */
    private Address mLatestAddress;
    /**
     * JSON list of cart line items from the launching intent; parsed only when the query button is
     * tapped.
     */
    private String mProductDetails = "";

    Bundle extras;
    private LocationManager mLocationManager;
    private String mCurrencyCode;
    private LinearLayout mProgressWheelLL;
    private RelativeLayout mConnectionContainerLL;
    private LinearLayout mNoInternetLL;
    private MaterialProgressBar mProgressWheel;
    private ScrollView mScrollViewContainer;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private PayOptionsFragment mFragment;
    private RippleView mQueryRippleView;
    private CheckBox mIncludeOrderDetailsCheckBox;
    private CheckBox mIncludeAddressCheckBox;
    /**
     * Parsed payment-details reply, set by both load callbacks; the result handlers and order
     * callbacks dereference its details, so they rely on an earlier successful load.
     */
    private AvailablePaymentOptions mAvailablePaymentOptions;
    private GetPaymentOptionsAsync mGetPaymentOptionsAsync;
    private SharedPreferencesManager mAppSharedPrefs;
    RelativeLayout mReferralDiscountRL;
    TextView mTotalItemsTextView;
    TextView mOrderAmtTextView;
    TextView mShippingAmtTextView;
    TextView mDiscountAmtTextView;
    TextView mTotalAmtTextView;
    TextView mReferralDiscountTextView;
    TextView mSyneraMoneyDiscountTextView;
    private CreateOrderAsync mCreateOrderAsync;
    /**
     * One view AnimationSet reused for every screen state: each switch resets it and adds fade
     * animations from AnimationUtil for the loading, content or no-connection layouts.
     */
    private AnimationSet mAnimatoSet;

    /**
     * Bracket the payment-options request: the start is stamped when it is sent and the end in
     * either load callback; the difference is reported as milliseconds taken, and order-creation
     * events reuse that same span.
     */
    private long mStartTime;
    private long mEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("debuglogging", TAG + " : onCreate()");
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAnimatoSet = new AnimationSet(false);
        mAppSharedPrefs = new SharedPreferencesManager(this);

        // The launching intent must carry extras; a missing PRODUCT_DETAILS becomes an empty
        // string, which Gson later reads as null and the query builder turns into an empty item
        // list.
        mProductDetails = getIntent().getExtras().getString("PRODUCT_DETAILS", "");

        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        // The fetch completes asynchronously and values are activated only on success, so
        // initQueryLayout, which runs later in this method, reads whatever config was already
        // active rather than this fetch's result.
        mFirebaseRemoteConfig.fetch(mAppSharedPrefs.getFirebaseRemoteConfigCacheExpiry()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Logger.d(TAG, "Fetch success");
                    mFirebaseRemoteConfig.activateFetched();
                }
            }
        });
        // Clears stored PayU net-banking replies once per creation; the card-related replies are
        // cleared in onResume instead, each time the screen returns to the foreground, such as
        // after the PayU screen closes.
        mAppSharedPrefs.setPayuNetbankingPaymentRelatedDetailsResponse("");
        mAppSharedPrefs.setPayuNetbankingVasResponse("");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAppSharedPrefs.setPayuPaymentRelatedDetailsResponse("");
        mAppSharedPrefs.setPayuVasResponse("");
    }

    @Override
    public void onOptionSelected(Boolean isValid) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts like back: it reports RESULT_CANCELED to the caller and
            // closes, without popping the options fragment first.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Order matters: the scroll container and the progress and no-internet layouts must be found
     * before loadPaymentOptions adds fade animations for them, and the summary views must exist
     * before a load callback writes to them.
     */
    private void initViews() {
        mScrollViewContainer = findViewById(R.id.scrollView);
        intNoInternetViews();
        initProgressViews();
        initOrderSummaryLayout();
        loadPaymentOptions();
        initQueryLayout();
    }

    /**
     * Runs after each successful load, after initQueryLayout has applied the remote-config flag,
     * so the server's flag can only hide the mail-us section, never show one remote config hid.
     * Any exception, such as absent details, is printed and leaves visibility unchanged.
     */
    private void initShowQueryEmail() {
        Gson gson = new Gson();
        try {
            if (!mAvailablePaymentOptions.getDetails().isShowMailUs())
                hideMailUs();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initProgressViews() {
        mProgressWheelLL = findViewById(R.id.progressWheelLL);
        mProgressWheel = findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    /**
     * The retry button inside the no-internet layout reports to onComplete, whose retry branch
     * reloads options when a network is available.
     */
    private void intNoInternetViews() {
        mConnectionContainerLL = findViewById(R.id.connectionContainer);
        mNoInternetLL = findViewById(R.id.noInternetLL);
        RippleView ripple = findViewById(R.id.retry_button_ripple_container);
        ripple.setOnRippleCompleteListener(this);
    }

    /**
     * Caches the summary text views and the referral row; setOrderLayout writes into them after
     * each load.
     */
    public void initOrderSummaryLayout() {
        mOrderAmtTextView = (TextView) findViewById(R.id.total_order_amt);
        mShippingAmtTextView = (TextView) findViewById(R.id.shipping_amt);
        mDiscountAmtTextView = (TextView) findViewById(R.id.discount_amt);
        mTotalAmtTextView = (TextView) findViewById(R.id.total_amt);
        mReferralDiscountTextView = (TextView) findViewById(R.id.referral_discount_amt);
        mSyneraMoneyDiscountTextView = (TextView) findViewById(R.id.synera_money_discount_amt);
        mReferralDiscountRL = (RelativeLayout) findViewById(R.id.referralDiscountRL);
    }


    /**
     * Stores the options, derives mCurrencyCode, writes the item count and then hands the amounts
     * to setOrderLayout, which needs mCurrencyCode set first.
     */
    public void initOrderLayout(AvailablePaymentOptions options) {
        mAvailablePaymentOptions = options;
        // Example: a hex symbol of 0024 parses in base 16 to 36, and Character.toChars(36) gives
        // the single character $.
        try {
            // The hex symbol is the currency sign's code point
            mCurrencyCode = String.valueOf(Character.toChars((char) Integer.parseInt(mAvailablePaymentOptions.getDetails().getHexSymbol(), 16)));
        } catch (Exception e) {
            // Reached when the hex symbol is null or not valid hex; falls back to the plain
            // currency string when it is non-empty, else to the symbol field, and reports the
            // parse failure to Crashlytics.
            String strCurrencySymbol = mAvailablePaymentOptions.getDetails().getStrCurrencySymbol();
            if (strCurrencySymbol != null && !TextUtils.isEmpty(strCurrencySymbol)) {
                mCurrencyCode = strCurrencySymbol;
            } else {
                mCurrencyCode = mAvailablePaymentOptions.getDetails().getSymbol();
            }

            Throwable throwable = new Throwable(TAG + " Currency Issue" + "\n" + e.toString());
            Crashlytics.logException(throwable);
        }
        // A failed item-count read is logged and leaves zero, so the label then reads 0 Items.
        int totalItems = 0;
        try {
            totalItems = mAvailablePaymentOptions.getDetails().getItemCount();
        } catch (Exception e) {
            Throwable throwable = new Throwable(TAG + " " + "\n" + e.toString());
            Crashlytics.logException(throwable);
        }

        mTotalItemsTextView = (TextView) findViewById(R.id.quantity);
        // Only exactly one takes the singular: 1 Item, while 0 or 3 give 0 Items or 3 Items.
        if (totalItems == 1) {
            mTotalItemsTextView.setText(totalItems + " Item");
        } else {
            mTotalItemsTextView.setText(totalItems + " Items");
        }

        // The referral row is shown only when Utils.isMainApp reports this build as the main app.
        if (Utils.isMainApp(this)) {
            mReferralDiscountRL.setVisibility(View.VISIBLE);
        } else {
            mReferralDiscountRL.setVisibility(View.GONE);
        }
        // Not wrapped in a try: details or its wallet discount being null here throws out of the
        // load callback.
        setOrderLayout(options, mAvailablePaymentOptions.getDetails().getItemTotal(), mAvailablePaymentOptions.getDetails().getShippingTotal(), mAvailablePaymentOptions.getDetails().getDiscount(), mAvailablePaymentOptions.getDetails().getTotal(),
                mAvailablePaymentOptions.getDetails().getWalletDiscount().getReferralAmount(), mAvailablePaymentOptions.getDetails().getWalletDiscount().getReturnAmount());
    }

    /**
     * Each row is the currency prefix plus the amount, discounts with a leading minus. When the
     * hex symbol equals 20B9, ignoring case, amounts are cut to whole numbers with intValue, so
     * 499.99 shows as 499; otherwise the boxed value's toString keeps the decimal, so 499.0 shows
     * as 499.0 and a 12.5 discount with a $ prefix as -$12.5.
     */
    public void setOrderLayout(AvailablePaymentOptions options, Double amount, Double shippingAmount, Double discountAmt, Double total, Float referralAmount, Float syneraMoneyDiscount) {
        Logger.d("defaultpaymentoption", "PaymentActivity : setOrderLayout : total : " + total);
        if ("20B9".equalsIgnoreCase(options.getDetails().getHexSymbol())) {
            mOrderAmtTextView.setText(mCurrencyCode + String.valueOf(amount.intValue()).trim());
            mShippingAmtTextView.setText(mCurrencyCode + String.valueOf(shippingAmount.intValue()).trim());
            mDiscountAmtTextView.setText("-" + mCurrencyCode + String.valueOf(discountAmt.intValue()).trim());
            mTotalAmtTextView.setText(mCurrencyCode + total.intValue());
            Logger.d("defaultpaymentoption", "PaymentActivity : setOrderLayout : setting total : " + total);
            mReferralDiscountTextView.setText("-" + mCurrencyCode + referralAmount.intValue());
            mSyneraMoneyDiscountTextView.setText("-" + mCurrencyCode + syneraMoneyDiscount.intValue());
        } else {
            mOrderAmtTextView.setText(mCurrencyCode + amount.toString().trim());
            mShippingAmtTextView.setText(mCurrencyCode + shippingAmount.toString().trim());
            mDiscountAmtTextView.setText("-" + mCurrencyCode + discountAmt.toString().trim());
            mTotalAmtTextView.setText(mCurrencyCode + total);
            Logger.d("defaultpaymentoption", "PaymentActivity : setOrderLayout : setting total : " + total);
            mReferralDiscountTextView.setText("-" + mCurrencyCode + referralAmount);
            mSyneraMoneyDiscountTextView.setText("-" + mCurrencyCode + syneraMoneyDiscount);
        }

    }

    /**
     * Hides both the heading and the body of the mail-us section.
     */
    public void hideMailUs() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.query_email);
        TextView head = (TextView) findViewById(R.id.query_email_head);
        head.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
    }

    /**
     * Fills the address card from mLatestAddress, which getData must already have set, and wires
     * the add and edit buttons to onComplete.
     */
    private void initAddressContainer() {
        TextView name = findViewById(R.id.name);
        name.setText(mLatestAddress.getName());

        TextView line1 = findViewById(R.id.address);
        line1.setText(mLatestAddress.getStreetAddress());

        TextView city = findViewById(R.id.city);
        city.setText(mLatestAddress.getCity());

        TextView state = findViewById(R.id.state);
        // State and pincode share one line, so a state and pincode 12345 show as State - 12345.
        String sState = mLatestAddress.getState() + " - " + mLatestAddress.getPincode();
        state.setText(sState);

        TextView Country = findViewById(R.id.country);
        Country.setText(mLatestAddress.getCountry());

        TextView phone = findViewById(R.id.mobile);
        phone.setText(" : " + mLatestAddress.getPhone());

        RippleView ripplePincode = findViewById(R.id.address_btn_ripple_view);
        ripplePincode.setOnRippleCompleteListener(this);
        RippleView editPincode = findViewById(R.id.edit_address_btn_ripple_view);
        editPincode.setOnRippleCompleteListener(this);
    }

    /**
     * Initial mail-us visibility comes from the remote-config flag named by
     * EventManager.QUERY_US_MAIL; initShowQueryEmail may hide it again after a load.
     */
    private void initQueryLayout() {
        mIncludeOrderDetailsCheckBox = findViewById(R.id.includeOrderDetailsCheckBox);
        mIncludeAddressCheckBox = findViewById(R.id.includeAddressCheckBox);
        mQueryRippleView = findViewById(R.id.queryRippleView);
        mQueryRippleView.setOnRippleCompleteListener(this);
        TextView head = (TextView) findViewById(R.id.query_email_head);
        LinearLayout layout = (LinearLayout) findViewById(R.id.query_email);

        if (mFirebaseRemoteConfig.getBoolean(EventManager.QUERY_US_MAIL)) {
            head.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
        } else {
            head.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the stored address list JSON and picks the address to display. Any failure, including
     * missing JSON or an empty list, is printed and logged and leaves mLatestAddress as it was.
     */
    private void getData() {
        try {
            String addressesJson = mAppSharedPrefs.getAddresses();
            Gson gson = new Gson();
            AddressArray addressArray = gson.fromJson(addressesJson, AddressArray.class);
            ArrayList<Address> addresses = addressArray.getAddresses();
            chooseDefaultAddress(addresses);
        } catch (Exception e) {
            e.printStackTrace();
            Throwable throwable = new Throwable(TAG + " Error getting Addresses\n" + e.toString());
            Crashlytics.logException(throwable);
        }
    }

    /**
     * Priority rises from the first entry, to the first with default equal to 1, to the first with
     * ship-address status set, because the later loop overwrites. Example: for A (plain), B
     * (default) and C (ship), the first loop picks B and the second replaces it with C. An empty
     * list throws from get(0), which getData catches.
     */
    private void chooseDefaultAddress(ArrayList<Address> addresses) {
        mLatestAddress = addresses.get(0);
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getDefault() == 1) {
                mLatestAddress = addresses.get(i);
                break;
            }
        }
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getShipAddressStatus()) {
                mLatestAddress = addresses.get(i);
                break;
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds one fixed entry before the superclass saves view state, so the saved bundle is never
     * empty.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }


    /**
     * Dispatches on request code: PayU and PayPal results open ThankYouActivity with success or
     * failure extras or only tag a cancel, while OK results from the add and edit address screens
     * reload the options.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.d("debuglogging", TAG + " : onActivityResult() : request code : " + requestCode + ", result code : " + resultCode);
        // PayU's request code is the branch logged as payu.
        if (requestCode == PayuConstants.PAYU_REQUEST_CODE) {
            // RESULT_OK with data counts as success; RESULT_OK without data goes to the failure
            // screen.
            if (resultCode == RESULT_OK) {
                Logger.d("debuglogging", TAG + " : onActivityResult() : payu : result ok");
                if (intent != null) {
                    //Success Transaction
                    try {
                        // The PayU reply is parsed only to log whether a card_token key is
                        // present; its value is never logged.
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("payu_response"));

                        if (jsonObject.has("card_token")) {
                            if (jsonObject.getString("card_token") != null) {
                                Logger.d("payu4.4.1", "PaymentActivity : onActivityResult : resultCode = OK, stored card token : present");
                            } else {
                                Logger.d("payu4.4.1", "PaymentActivity : onActivityResult : resultCode = OK, stored card token : null");
                            }
                        } else {
                            Logger.d("payu4.4.1", "PaymentActivity : onActivityResult : resultCode = OK, stored card token : NO SUCH TOKEN");
                        }

                    } catch (JSONException | NullPointerException e) {
                        // A missing payu_response extra gives null, on which the JSONObject
                        // constructor throws NullPointerException; either failure is logged and
                        // control still goes on to the success screen.
                        e.printStackTrace();
                        Logger.d("payu4.4.1", "PaymentActivity : onActivityResult : resultCode = OK, json exception : " + e.toString());
                    }

                    // The success screen gets the stored create-order response twice, under
                    // Response Body and response, the second read through a fresh manager on the
                    // application context, plus the order total and hex symbol.
                    Intent i = new Intent(PaymentActivity.this, ThankYouActivity.class);
                    i.putExtra("PAYMENT_OPTION", PaymentActivity.PAY_TYPE + " Success");
                    i.putExtra("Response Body", mAppSharedPrefs.getCreateOrderResponse());
                    i.putExtra("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));
                    i.putExtra("AMOUNT", PaymentRelatedInfo.ORDER_TOTAL);
                    i.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
                    i.putExtra("response", new SharedPreferencesManager(Synera.getAppContext()).getCreateOrderResponse());
                    // CLEAR_TOP drops any activities above an existing ThankYouActivity, and
                    // finish removes this screen so back does not return to payment.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Intent failureIntent = new Intent(PaymentActivity.this, ThankYouActivity.class);
                    failureIntent.putExtra("ORDER_FAILED_RESPONSE", "null");
                    failureIntent.putExtra("PAYMENT_OPTION", PaymentActivity.PAY_TYPE + " Failed");
                    failureIntent.putExtra("AMOUNT", PaymentRelatedInfo.ORDER_TOTAL);
                    failureIntent.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
                    failureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(failureIntent);
                    finish();
                }
            }
            //Failure Transaction
            else if (resultCode == RESULT_CANCELED) {
                // The cancel is tagged at once; the failure screen opens only when the data holds
                // a non-empty result string, otherwise the user stays here to choose again and
                // tagNewEventForPaymentCancelled sends a further Cancelled Payment event on top of
                // the one already sent.
                Logger.d("debuglogging", TAG + " : onActivityResult() : payu : result cancelled");
                tagEventForPaymentCanceled(mAppSharedPrefs.getCreateOrderResponse());

                if (intent != null) {
                    try {
                        if (intent != null && intent.hasExtra("result")) {
                            String result = intent.getStringExtra("result");

                            //Reason of failure can be known from here
                            if (!TextUtils.isEmpty(result)) {
                                // Any error message in the result is shown as a long toast before
                                // the failure screen opens; a JSON parse error falls to the catch
                                // below, which only logs and leaves the user on this screen.
                                JSONObject response = new JSONObject(result);
                                if (response.has("error"))
                                    Toast.makeText(PaymentActivity.this, response.getString("error"), Toast.LENGTH_LONG).show();
                                Intent i = new Intent(PaymentActivity.this, ThankYouActivity.class);
                                i.putExtra("ORDER_FAILED_RESPONSE", "null");
                                i.putExtra("PAYMENT_OPTION", PaymentActivity.PAY_TYPE + " Failed");
                                i.putExtra("AMOUNT", PaymentRelatedInfo.ORDER_TOTAL);
                                i.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            } else {
                                tagNewEventForPaymentCancelled(mAppSharedPrefs.getCreateOrderResponse());
                            }
                        } else {
                            tagNewEventForPaymentCancelled(mAppSharedPrefs.getCreateOrderResponse());
                        }
                    } catch (Exception e) {
                        Logger.d("debuglogging", TAG + " : onActivityResult() : exception : " + e.toString());
                        Throwable throwable = new Throwable(TAG + " Order Cancel" + "\n" + e.toString());
                        Crashlytics.logException(throwable);
                    }
                } else {
                    Logger.d("debuglogging", TAG + " : onActivityResult() : data : null");
                    tagNewEventForPaymentCancelled(mAppSharedPrefs.getCreateOrderResponse());
                }
            }
        } else if (requestCode == PaypalCreditcardWebview.REQUEST_PAYPAL_CC) {
            // Tags the PayPal reason for every result, before the result code is
            // checked.
            tagPaypalStatusEvent(intent);
            // OK with data is success and OK without data is failure, as in the PayU branch, but
            // this branch also tags a PayPal success event before opening the success screen.
            if (resultCode == RESULT_OK) {

                // get the result of the transaction from the data
                if (intent != null) {
                    Logger.v("Response", "Response: " + intent.getStringExtra("result"));
                    tagEventForPaypalPaymentSuccess(mAppSharedPrefs.getCreateOrderResponse());
                    Intent i = new Intent(PaymentActivity.this, ThankYouActivity.class);
                    i.putExtra("PAYMENT_OPTION", PaymentActivity.PAY_TYPE + " Success");
                    i.putExtra("AMOUNT", PaymentRelatedInfo.ORDER_TOTAL);
                    i.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
                    i.putExtra("response", mAppSharedPrefs.getCreateOrderResponse());
                    i.putExtra("Response Body", mAppSharedPrefs.getCreateOrderResponse());
                    i.putExtra("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(PaymentActivity.this, ThankYouActivity.class);
                    i.putExtra("ORDER_FAILED_RESPONSE", "null");
                    i.putExtra("PAYMENT_OPTION", PaymentActivity.PAY_TYPE + " Failed");
                    i.putExtra("AMOUNT", PaymentRelatedInfo.ORDER_TOTAL);
                    i.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

            } else if (resultCode == RESULT_CANCELED) {
                // the user canceled
                try {
                    // The result JSON must have a number key: getString throws without it, sending
                    // control to the catch, which tags an order-cancel event instead of opening
                    // the failure screen.
                    tagEventForPaymentCanceled(mAppSharedPrefs.getCreateOrderResponse());
                    if (intent != null && intent.hasExtra("result")) {
                        String jsonResponse = intent.getStringExtra("result");
                        if (!TextUtils.isEmpty(jsonResponse)) {

                            JSONObject jsonObject = new JSONObject(jsonResponse);

                            String number = jsonObject.getString("number");
                            Intent i = new Intent(PaymentActivity.this, ThankYouActivity.class);
                            i.putExtra("ORDER_FAILED_RESPONSE", "null");
                            i.putExtra("PAYMENT_OPTION", PaymentActivity.PAY_TYPE + " Failed");
                            i.putExtra("AMOUNT", PaymentRelatedInfo.ORDER_TOTAL);
                            i.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        } else {
                            tagNewEventForPaymentCancelled(mAppSharedPrefs.getCreateOrderResponse());
                        }
                    } else {
                        tagNewEventForPaymentCancelled(mAppSharedPrefs.getCreateOrderResponse());
                    }
                } catch (Exception e) {
                    tagOrderCancelEvent(intent);
                    Throwable throwable = new Throwable(TAG + " Order Cancel Issue" + "\n" + e.toString());
                    Crashlytics.logException(throwable);
                }

            }
        } else if (requestCode == ADD_ADDRESS_INTENT) {
            // After a new address is added the options are reloaded, and the address list is
            // re-read and the card refreshed at once; the load callback re-reads them again when
            // the reply arrives.
            if (resultCode == RESULT_OK) {
                loadPaymentOptions();
                getData();
                initAddressContainer();
            }
        } else if (requestCode == EDIT_ADDRESS_INTENT) {
            // An edited or changed address only triggers a reload; the load callback refreshes the
            // address card.
            if (resultCode == RESULT_OK) {
                loadPaymentOptions();
            }
        }

    }

    /**
     * Sends one Paypal Redirect Reason event. The order number comes from the stored create-order
     * response, or NO ORDER FOUND when it is absent, since Gson returns null for a null string.
     * The reason is the result JSON's reason key, NO_REASON when the key, the result or valid JSON
     * is missing, and paypal_user_cancel when no data came back.
     */
    private void tagPaypalStatusEvent(Intent data) {

        HashMap<String, String> properties = new HashMap<>();
        Gson gson = new Gson();
        OrderPlaceResponse createOrderResponse = gson.fromJson(mAppSharedPrefs.getCreateOrderResponse(), OrderPlaceResponse.class);
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        if (createOrderResponse != null) {
            properties.put("Order Number", createOrderResponse.getNumber());
        } else {
            properties.put("Order Number", "NO ORDER FOUND");
        }
        if (data != null) {
            String result = data.getStringExtra("result");
            try {
                JSONObject jsonObject = new JSONObject(result);
                Logger.d("paypal_reason", jsonObject.optString("reason", "NO_REASON"));
                properties.put("Reason", jsonObject.optString("reason", "NO_REASON"));
            } catch (JSONException | NullPointerException e) {
                Logger.d("paypal_reason", "NO_REASON Exception");
                properties.put("Reason", "NO_REASON");
            }
        } else {
            Logger.d("paypal_reason", "paypal_user_cancel");
            properties.put("Reason", "paypal_user_cancel");
        }
        EventManager.tagEvent("Paypal Redirect Reason", properties);
    }

    /**
     * Sends two events: the legacy Payment Cancelled event, only when the stored response parses
     * to an order, and a Cancelled Payment event through NewEventManager in every case.
     */
    private void tagEventForPaymentCanceled(String responseBody) {
        EventManager.log("Payment Canceled");
        Gson gson = new Gson();
        OrderPlaceResponse orderPlaceResponse = gson.fromJson(responseBody, OrderPlaceResponse.class);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Falls back to the user's email when the stored name is null or blank after trimming.
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null) {
            properties.put("Order INR Total", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));
        }
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        properties.put("Payment Method", PaymentActivity.PAY_TYPE);
        if (orderPlaceResponse != null) {
            // Billing, shipping and totals are read in separate tries, so one missing part fills
            // just its own keys with exception and reports to both crash tools, including the
            // serialized response, without losing the rest.
            try {
                properties.put("Billing City", orderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
                properties.put("Billing Country", orderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                properties.put("Billing Pincode", orderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
                properties.put("Billing State", orderPlaceResponse.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                properties.put("Billing City", "exception");
                properties.put("Billing Country", "exception");
                properties.put("Billing Pincode", "exception");
                properties.put("Billing State", "exception");
                CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
                Throwable throwable = new Throwable(TAG + " Billing Address Exception" + "\n" + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString());
                Crashlytics.logException(throwable);
            }
            try {
                properties.put("Shipping City", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
                properties.put("Shipping Country", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                properties.put("Shipping Pincode", orderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
                properties.put("Shipping State", orderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                properties.put("Shipping City", "exception");
                properties.put("Shipping Country", "exception");
                properties.put("Shipping Pincode", "exception");
                properties.put("Shipping State", "exception");
                CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
                Throwable throwable = new Throwable(TAG + " Shipping Address Exception" + "\n" + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString());
                Crashlytics.logException(throwable);
            }
            try {
                properties.put("Order Total", orderPlaceResponse.getOrderDetails().getTotal().toString());
                properties.put("Coupon Used", orderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
                properties.put("Coupon Code", (orderPlaceResponse.getOrderDetails().getCouponCode() != null) ? orderPlaceResponse.getOrderDetails().getCouponCode() : "null");
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                Throwable throwable = new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception" + "\n" + e.toString());
                Crashlytics.logException(throwable);
            }
            if (responseBody != null) {
                properties.put("Response", responseBody);
            }
            EventManager.tagEvent("Payment Cancelled", properties);
        }

        HashMap<String, String> properties2 = new HashMap<>();

        properties2.put("Event State", "Cancelled");
        properties2.put("Email Id", NewEventManager.getEmailId());

        if (mAppSharedPrefs.getFbLoggedIn()) {
            properties2.put("Login Info", "Facebook");
        } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
            properties2.put("Login Info", "Google");
        } else if (mAppSharedPrefs.getEmailLoggedIn()) {
            properties2.put("Login Info", "Email");
        } else {
            properties2.put("Login Info", "Could not Identify");
        }
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties2.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            properties2.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        properties2.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null) {
            properties2.put("Order Amount", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));
        }
        properties2.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        // Offers is a space-separated tag list: mir for refund money, ref for referral, wal for
        // wallet, each as currency plus amount when StringUtils.isStringZero reports it non-zero,
        // then cpn with the coupon. Example: refund 50, wallet 20, a zero referral, symbol $ and
        // coupon SAVE10 give mir:$50 wal:$20 cpn:SAVE10; no tags at all give NA.
        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)) {
            offers += "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)) {
            offers += "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)) {
            offers += "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
        }
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null) {
            if (orderPlaceResponse.getOrderDetails().getCouponCode() != null) {
                offers += "cpn:" + orderPlaceResponse.getOrderDetails().getCouponCode();
            }
        }
        offers = offers.trim();
        properties2.put("Offers", offers.equals("") ? "NA" : offers);
        properties2.put("Response", responseBody);
        properties2.put("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));
        properties2.put("Payment Method", PaymentActivity.PAY_TYPE);
        try {
            // Countries here come from AddressUtil's current selection, not from the order
            // response as in the legacy event.
            properties2.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
        } catch (Exception e) {
            properties2.put("Billing Country", "exception");
        }
        try {
            properties2.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
        } catch (Exception e) {
            properties2.put("Shipping Country", "exception");
        }
        if (orderPlaceResponse != null) {
            if (orderPlaceResponse.getNumber() != null) {
                properties2.put("Order Number", orderPlaceResponse.getNumber());
            }
        }
        NewEventManager.tagNewEvent("Payment", properties2);
    }

    /**
     * Sends only the NewEventManager Payment event with state Cancelled; used when a gateway
     * cancel brings no usable result, and by tagOrderCancelEvent.
     */
    private void tagNewEventForPaymentCancelled(String responseBody) {
        Gson gson = new Gson();
        OrderPlaceResponse orderPlaceResponse = gson.fromJson(responseBody, OrderPlaceResponse.class);

        HashMap<String, String> properties = new HashMap<>();

        properties.put("Event State", "Cancelled");
        properties.put("Email Id", NewEventManager.getEmailId());

        if (mAppSharedPrefs.getFbLoggedIn()) {
            properties.put("Login Info", "Facebook");
        } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
            properties.put("Login Info", "Google");
        } else if (mAppSharedPrefs.getEmailLoggedIn()) {
            properties.put("Login Info", "Email");
        } else {
            properties.put("Login Info", "Could not Identify");
        }
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        // Removes any Success or Failed word from the method label, so Card Failed is reported as
        // Card.
        String payementString = PaymentActivity.PAY_TYPE;
        if (payementString.contains("Success"))
            payementString = payementString.replaceAll("Success", "").trim();
        if (payementString.contains("Failed"))
            payementString = payementString.replaceAll("Failed", "").trim();
        properties.put("Payment Method", payementString);
        if (orderPlaceResponse != null) {
            if (orderPlaceResponse.getNumber() != null) {
                properties.put("Order Number", orderPlaceResponse.getNumber());
            }
        }
        // Each field sits in its own try so a missing nested object marks only that key as
        // exception; an unreadable amount is left out entirely.
        if (orderPlaceResponse != null) {
            try {
                properties.put("Billing Country", orderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
            } catch (Exception e) {
                properties.put("Billing Country", "exception");
            }
            try {
                properties.put("Shipping Country", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
            } catch (Exception e) {
                properties.put("Shipping Country", "exception");
            }
            try {
                properties.put("Order Amount", orderPlaceResponse.getOrderDetails().getLtvTotal().toString());
            } catch (Exception e) {
            }
        }
        // Starts from NewEventManager.getOffers() rather than an empty string, with the tags
        // appended straight after it; the coupon read is in a try because the parsed response may
        // be null.
        String offers = NewEventManager.getOffers();
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)) {
            offers += "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)) {
            offers += "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)) {
            offers += "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
        }
        try {
            if (orderPlaceResponse.getOrderDetails().getCouponCode() != null) {
                offers += "cpn:" + orderPlaceResponse.getOrderDetails().getCouponCode();
            }
        } catch (Exception e) {
        }

        offers = offers.trim();
        properties.put("Offers", offers.equals("") ? "NA" : offers);
        if (responseBody != null) {
            properties.put("Response", responseBody);
        }
        // A stored response code of -1 is treated as no code, so the key is left out.
        if (mAppSharedPrefs.getCreateOrderResponseCode() != -1) {
            properties.put("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));
        }


        NewEventManager.tagNewEvent("Payment", properties);
    }

    /**
     * Logs the success line always but tags the Paypal Payment Success event only when the stored
     * response has order details; its property groups fail independently, as in the cancel event.
     */
    private void tagEventForPaypalPaymentSuccess(String responseBody) {
        EventManager.log("Paypal payment success");
        Gson gson = new Gson();
        OrderPlaceResponse orderPlaceResponse = gson.fromJson(responseBody, OrderPlaceResponse.class);

        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        properties.put("Payment Method", PaymentActivity.PAY_TYPE);
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null) {
            properties.put("Order INR Total", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));
            try {
                properties.put("Billing City", orderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
                properties.put("Billing Country", orderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                properties.put("Billing Pincode", orderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
                properties.put("Billing State", orderPlaceResponse.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                properties.put("Billing City", "exception");
                properties.put("Billing Country", "exception");
                properties.put("Billing Pincode", "exception");
                properties.put("Billing State", "exception");
                CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
                Throwable throwable = new Throwable(TAG + " Billing Address" + "\n" + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString());
                Crashlytics.logException(throwable);
            }
            try {
                properties.put("Shipping City", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
                properties.put("Shipping Country", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                properties.put("Shipping Pincode", orderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
                properties.put("Shipping State", orderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                properties.put("Shipping City", "exception");
                properties.put("Shipping Country", "exception");
                properties.put("Shipping Pincode", "exception");
                properties.put("Shipping State", "exception");
                CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
                Throwable throwable = new Throwable(TAG + " Shipping Address Exception" + "\n" + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString());
                Crashlytics.logException(throwable);
            }
            try {
                properties.put("Order Total", orderPlaceResponse.getOrderDetails().getTotal().toString());
                properties.put("Coupon Used", orderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
                properties.put("Coupon Code", (orderPlaceResponse.getOrderDetails().getCouponCode() != null) ? orderPlaceResponse.getOrderDetails().getCouponCode() : "null");
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                Throwable throwable = new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception" + "\n" + e.toString());
                Crashlytics.logException(throwable);
            }
            if (responseBody != null) {
                properties.put("Response", responseBody);
            }
            EventManager.tagEvent("Paypal Payment Success", properties);
        }
    }

    /**
     * Reached from the PayPal cancel catch. Tags a legacy event whose name is PAY_TYPE plus
     * Cancelled, such as Card Cancelled, then the NewEventManager cancel event.
     */
    private void tagOrderCancelEvent(Intent data) {
        EventManager.log("Order canceled ");
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        }

        properties.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

        EventManager.tagEvent(PaymentActivity.PAY_TYPE + " Cancelled", properties);
        tagNewEventForPaymentCancelled(mAppSharedPrefs.getCreateOrderResponse());
    }

    /**
     * Finishes directly without calling super, so back never pops the options fragment that was
     * added to the back stack and always returns RESULT_CANCELED to the caller.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs when a ripple's animation ends and dispatches on the view id: add address, edit
     * address, send a payment query, or retry loading.
     */
    @Override
    public void onComplete(RippleView view) {
        switch (view.getId()) {
            case R.id.address_btn_ripple_view:
                // Adding an address needs a connection; the flag passed on is true when either the
                // GPS or the network location provider is enabled.
                if (Utils.isNetworkAvailable(this)) {
                    mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (isGPSEnabled || isNetworkEnabled) {
                        startAddAddressActivity(true);
                    } else
                        startAddAddressActivity(false);
                    tagAddAddressClickEvent();
                } else {
                    Utils.showSnackBar("No Internet Connection.", this, Snackbar.LENGTH_LONG);
                }
                break;

            case R.id.edit_address_btn_ripple_view:
                tagChangeAddressClickEvent();
                Intent i = new Intent(PaymentActivity.this, ViewAddressActivity.class);
                // ViewAddressActivity receives the raw stored address JSON; its OK result reloads
                // options.
                i.putExtra("getAddress", mAppSharedPrefs.getAddresses());
                startActivityForResult(i, EDIT_ADDRESS_INTENT);
                break;
            case R.id.queryRippleView:
                // Builds a plain-text query from whichever checkboxes are ticked and hands it to
                // Utils.sendPaymentQuery; with neither ticked the query is empty.
                String lineItemListString = mProductDetails;
                Type collectionType = new TypeToken<List<LineItem>>() {
                }.getType();
                Gson gson = new Gson();
                // Gson gives null for empty input, so the null check turns a missing product list
                // into zero items.
                List<LineItem> lineItems = gson.fromJson(lineItemListString, collectionType);
                if (lineItems == null)
                    lineItems = new ArrayList<>();
                Logger.d("MailUs", lineItemListString + " " + lineItems.size());
                String query = "";
                if (mIncludeOrderDetailsCheckBox.isChecked()) {
                    try {
                        for (int i1 = 0; i1 < lineItems.size(); i1++) {
                            LineItem item = lineItems.get(i1);
                            Logger.d("LineItemMailUs", "" + item.getDesignId());
                            String name = "Product : " + item.getTitle();
                            String designId = "Design ID : " + item.getDesignId();
                            // The symbol is joined to the total by a space, giving text such as
                            // Amount : $ 25.
                            String amount = "Amount : " + item.getSymbol() + " ".concat(item.getTotal());
                            query += name + "\n" + designId + "\n" + amount + "\n";
                            if (item.getLineItemAddons() != null && item.getLineItemAddons().size() > 0) {
                                query += "Line Item Addon: \n";
                                for (int i2 = 0; i2 < item.getLineItemAddons().size(); i2++) {
                                    // Each add-on name is indented seven spaces and followed by a
                                    // blank line.
                                    String lineItemAddon = "       ".concat(item.getLineItemAddons().get(i2).getName());
                                    query += lineItemAddon + "\n" + "\n";
                                }
                            }
                            if (item.getVariant() != null && item.getVariant().getOptionTypeValues() != null) {
                                String variantName = "";
                                if (item.getVariant().getOptionTypeValues().size() > 0) {
                                    // The loop overwrites variantName, so only the last option
                                    // value is kept: values S then M give Variant Size : M.
                                    for (int i3 = 0; i3 < item.getVariant().getOptionTypeValues().size(); i3++) {
                                        variantName = "Variant Size : " + item.getVariant().getOptionTypeValues().get(i3).getPName();
                                    }
                                    query += variantName + "\n" + "\n";
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An error partway through keeps the text built so far and skips the
                        // remaining items.
                        e.printStackTrace();
                        Throwable throwable = new Throwable(TAG + "\nMail US:" + e.toString());
                        Crashlytics.logException(throwable);
                    }
                }
                // The address block reads mLatestAddress, so it needs getData to have picked an
                // address; country and pincode share a line.
                if (mIncludeAddressCheckBox.isChecked()) {
                    String address = "\nAddress:\n";
                    address += "Name: " + mLatestAddress.getName() + "\n";
                    address += "Street Address: " + mLatestAddress.getStreetAddress() + "\n";
                    address += "City: " + mLatestAddress.getCity() + "\n";
                    address += "State: " + mLatestAddress.getState() + "\n";
                    address += "Country: " + mLatestAddress.getCountry() + " - " + mLatestAddress.getPincode() + "\n";
                    address += "Phone: " + mLatestAddress.getPhone() + "\n\n";
                    query += address;
                }
                tagPaymentQueryClicked();
                Utils.sendPaymentQuery(PaymentActivity.this, query);
                break;
            case R.id.retry_button_ripple_container:
                // Retry reloads only with a connection, otherwise shows the no-internet snackbar
                // and leaves the retry layout up.
                if (Utils.isNetworkAvailable(this))
                    loadPaymentOptions();
                else
                    Utils.showSnackbar(getString(R.string.no_internet), this);
                break;
        }
    }


    /**
     * The Source extra tells AddAddressActivity it was opened from here; isEnabled carries the
     * location-provider check.
     */
    private void startAddAddressActivity(boolean isGPSOn) {
        final Intent intent = new Intent(PaymentActivity.this, AddAddressActivity.class);
        intent.putExtra("Source", TAG);
        intent.putExtra("isEnabled", isGPSOn);
        startActivityForResult(intent, ADD_ADDRESS_INTENT);
    }

    /**
     * Each click tag logs the event name and sends it with only the user's email property.
     */
    private void tagAddAddressClickEvent() {
        EventManager.log("Add Address Clicked");
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Add Address Clicked", properties);
    }

    private void tagChangeAddressClickEvent() {
        EventManager.log("Change Address Clicked");
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Change Address Clicked", properties);
    }

    private void tagPaymentQueryClicked() {
        EventManager.log("Payment query clicked");
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Payment Query Clicked", properties);
    }

    /**
     * Switches to the loading state, builds the location body and headers, stamps mStartTime and
     * starts the async request; the reply arrives in onPaymentOptionsLoaded or
     * onPaymentOptionsLoadedFailed.
     */
    @Override
    public void loadPaymentOptions() {
        mAnimatoSet.reset();
        mAnimatoSet.addAnimation(AnimationUtil.createFadeOutAnimation(mScrollViewContainer));
        mAnimatoSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainerLL));
        mAnimatoSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimatoSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

        // Body shape is location holding billing and shipping objects, each with pincode, country
        // and id. If any step throws, body stays null and the request is still sent without it.
        JSONObject body = null;
        try {
            mShipAddress = AddressUtil.getShippingAddress();
            mBillAddress = AddressUtil.getBillingAddress();
            int shippingId = AddressUtil.getShipping_id();
            int billingId = AddressUtil.getBilling_id();

            JSONObject location = new JSONObject();

            JSONObject billing = new JSONObject();
            billing.put("pincode", mBillAddress.getPincode());
            billing.put("country", mBillAddress.getCountry());
            billing.put("id", billingId);

            JSONObject shipping = new JSONObject();
            shipping.put("pincode", mShipAddress.getPincode());
            shipping.put("country", mShipAddress.getCountry());
            shipping.put("id", shippingId);

            location.put("billing", billing);
            location.put("shipping", shipping);

            body = new JSONObject();
            body.put("location", location);
            Logger.v("PAYMENT OPTIONS", "BODY FOR PAYMENT OPTIONS: " + body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Throwable throwable = new Throwable(TAG + " " + "\n" + e.toString());
            Crashlytics.logException(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mStartTime = System.currentTimeMillis();
        String url = "https://api.shop.example/api/v1/user/cart/payment_details";
        mGetPaymentOptionsAsync = new GetPaymentOptionsAsync(this);
        SharedPreferencesManager mAppSharedPrefs = new SharedPreferencesManager(this);


        // Token and Device-ID are always sent; the session headers come from the first element of
        // each array under mHeaders in the stored login response.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));

        try {
            JSONObject jsonObject = new JSONObject(mAppSharedPrefs.getLoginResponse());
            jsonObject = jsonObject.getJSONObject("mHeaders");
            headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            // app_source and app_version sit inside the same try, so a login-response parse error
            // drops them along with the session headers.
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            Throwable throwable = new Throwable(TAG + " " + "\n" + e.toString());
            Crashlytics.logException(throwable);
        }

        Request paymentOptionsRequest = new Request
                .RequestBuilder(url, Request.RequestTypeEnum.POST)
                .setBodyJson(body)
                .setHeaders(headers)
                .build();
        mGetPaymentOptionsAsync.executeTask(paymentOptionsRequest);
    }

    /**
     * A zero total skips the form: the order is created at once with the credit/debit card
     * option's value as pay type. Otherwise the success is tagged, the content state shown, and
     * the address, summary, card and fragment refreshed in that order; getData must precede
     * initAddressContainer.
     */
    @Override
    public void onPaymentOptionsLoaded(Response response) {
        mEndTime = System.currentTimeMillis();
        Gson gson = new Gson();
        mAvailablePaymentOptions = gson.fromJson(response.getBody(), AvailablePaymentOptions.class);
        if (mAvailablePaymentOptions.getDetails().getTotal() == 0) {
            createOrder(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getValue());
        } else {
            tagContinuePaymentClickSuccessEvent();
            mAnimatoSet.reset();
            mAnimatoSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimatoSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainerLL));
            mAnimatoSet.addAnimation(AnimationUtil.createFadeInAnimation(mScrollViewContainer));
            getData();
            initOrderLayout(mAvailablePaymentOptions);
            initAddressContainer();
            // The first load adds the fragment with the raw reply as AVAILABLE_PAY_OPTIONS and
            // selection reset to 0; commitAllowingStateLoss lets the commit run even after state
            // was saved, and a finishing activity adds nothing.
            if (mFragment == null) {
                Logger.d("defaultpaymentoption", "PaymentActivity : on address change : add fragment");
                mFragment = new PayOptionsFragment(this);
                Bundle args = new Bundle();
                args.putString("AVAILABLE_PAY_OPTIONS", response.getBody());
                mFragment.setArguments(args);
                if (!isFinishing()) {
                    mFragment.mSelectedPayOptionId = 0;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.payment_options_layout, mFragment, "paymentOptions")
                            .addToBackStack(PayOptionsFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
            } else {
                // Later loads, such as after an address change, reuse the fragment: selection
                // resets to 0, its views are rebuilt from the new reply and the scroll view
                // animates to the top.
                Logger.d("defaultpaymentoption", "PaymentActivity : on address change : add views");
                mFragment.mSelectedPayOptionId = 0;
                mFragment.addViews(response.getBody());
                animateToTop(mScrollViewContainer);
            }
            initShowQueryEmail();
        }
    }

    /**
     * Timing is the options-request span; each address group is all-or-nothing, every key becoming
     * exception when any getter throws. Order Currency Total joins symbol, a space and the Double
     * total, such as $ 120.0.
     */
    private void tagContinuePaymentClickSuccessEvent() {
        EventManager.log("Continue Payment Click Success");
        HashMap<String, String> properties = new HashMap<>();
        String currencyCode = Utils.getCurrencySymbol(mAvailablePaymentOptions.getDetails().getHexSymbol(), mAvailablePaymentOptions.getDetails().getStrCurrencySymbol(), mAvailablePaymentOptions.getDetails().getSymbol());

        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Order Currency Total", currencyCode + " " + mAvailablePaymentOptions.getDetails().getTotal().toString());
        properties.put("Order Currency", currencyCode);
        properties.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        try {
            properties.put("Billing ID", String.valueOf(AddressUtil.getBilling_id()));
            properties.put("Billing Name", AddressUtil.getBillingAddress().getName());
            properties.put("Billing Street Address", AddressUtil.getBillingAddress().getStreetAddress());
            properties.put("Billing Landmark", AddressUtil.getBillingAddress().getLandmark());
            properties.put("Billing City", AddressUtil.getBillingAddress().getCity());
            properties.put("Billing State", AddressUtil.getBillingAddress().getState());
            properties.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
            properties.put("Billing Pincode", AddressUtil.getBillingAddress().getPincode());
            properties.put("Billing Address Phone", AddressUtil.getBillingAddress().getPhone().toString());
        } catch (Exception e) {
            properties.put("Billing ID", "exception");
            properties.put("Billing Name", "exception");
            properties.put("Billing Street Address", "exception");
            properties.put("Billing Landmark", "exception");
            properties.put("Billing City", "exception");
            properties.put("Billing State", "exception");
            properties.put("Billing Country", "exception");
            properties.put("Billing Pincode", "exception");
            properties.put("Billing Address Phone", "exception");
            Throwable throwable = new Throwable(TAG + " " + "\n" + e.toString());
            Crashlytics.logException(throwable);
        }

        try {
            properties.put("Shipping ID", String.valueOf(AddressUtil.getShipping_id()));
            properties.put("Shipping Name", AddressUtil.getShippingAddress().getName());
            properties.put("Shipping Street Address", AddressUtil.getShippingAddress().getStreetAddress());
            properties.put("Shipping Landmark", AddressUtil.getShippingAddress().getLandmark());
            properties.put("Shipping City", AddressUtil.getShippingAddress().getCity());
            properties.put("Shipping State", AddressUtil.getShippingAddress().getState());
            properties.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
            properties.put("Shipping Pincode", AddressUtil.getShippingAddress().getPincode());
            properties.put("Shipping Address Phone", AddressUtil.getShippingAddress().getPhone().toString());
        } catch (Exception e) {
            properties.put("Shipping ID", "exception");
            properties.put("Shipping Name", "exception");
            properties.put("Shipping Street Address", "exception");
            properties.put("Shipping Landmark", "exception");
            properties.put("Shipping City", "exception");
            properties.put("Shipping State", "exception");
            properties.put("Shipping Country", "exception");
            properties.put("Shipping Pincode", "exception");
            properties.put("Shipping Address Phone", "exception");
            Throwable throwable = new Throwable(TAG + " " + "\n" + e.toString());
            Crashlytics.logException(throwable);
        }

        EventManager.tagEvent("Continue Payment Click Success", properties);
    }


    /**
     * Code 0 is treated as no connection. Otherwise an error body can still carry details: a zero
     * total goes on to create the order, and any other case shows the retry layout. A non-zero
     * code with a null body leaves the loading state on screen.
     */
    @Override
    public void onPaymentOptionsLoadedFailed(Response response) {
        mEndTime = System.currentTimeMillis();
        if (response.getResponseCode() == 0) {
            onNoInternet();
        } else {
            if (response.getBody() != null) {
                mAvailablePaymentOptions = new Gson().fromJson(response.getBody(), AvailablePaymentOptions.class);
                if (mAvailablePaymentOptions != null) {
                    if (mAvailablePaymentOptions.getDetails() != null) {
                        if (mAvailablePaymentOptions.getDetails().getTotal() == 0) {
                            createOrder(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getValue());
                        } else {
                            onNoInternet();
                        }
                    } else {
                        onNoInternet();
                    }
                } else {
                    onNoInternet();
                }
            }
        }
    }


    /**
     * Hides the progress and content and shows the retry layout.
     */
    private void onNoInternet() {
        mAnimatoSet.reset();
        mAnimatoSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimatoSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mAnimatoSet.addAnimation(AnimationUtil.createFadeOutAnimation(mScrollViewContainer));
    }

    /**
     * Reached here only for zero-total orders. A shipping id of -1 falls back to the billing id,
     * so -1 and 42 send 42 for both, as strings. The body is order holding shipping_address,
     * billing_address, pay_type and utm, with a Sub-App header the options request lacks.
     */
    @Override
    public void createOrder(String payType) {
        int shippingId = AddressUtil.getShipping_id();
        int billingId = AddressUtil.getBilling_id();
        shippingId = (shippingId != -1) ? shippingId : billingId;
        Logger.v("", "Shipping Id: " + shippingId);
        Logger.v("", "Billing Id: " + billingId);


        SharedPreferencesManager mAppSharedPrefs = new SharedPreferencesManager(this);

        HashMap<String, String> headers = new HashMap<>();
        // Everything, including sending, sits in one try, so a login-response parse error logs and
        // sends nothing; neither order callback then fires and the screen stays as it was.
        try {
            headers.put("Token", getString(R.string.token));
            headers.put("Device-ID", NetworkUtil.getDeviceId(this));
            Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(this));
            JSONObject jsonObject = new JSONObject(mAppSharedPrefs.getLoginResponse());
            jsonObject = jsonObject.getJSONObject("mHeaders");

            headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
            Logger.v("", "Token-Type: " + jsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            JSONObject order = new JSONObject();
            JSONObject body = new JSONObject();

            order.put("shipping_address", String.valueOf(shippingId));
            order.put("billing_address", String.valueOf(billingId));
            order.put("pay_type", payType);
            order.put("utm", UTMManager.getInstance().getJson());

            body.put("order", order);
            Logger.v("ORDERS", "ORDERS: " + body.toString());

            String url = "https://api.shop.example/api/v1/user/orders";

            Request request = new Request
                    .RequestBuilder(url, Request.RequestTypeEnum.POST)
                    .setHeaders(headers)
                    .setBodyJson(body)
                    .build();
            mCreateOrderAsync = new CreateOrderAsync(this);
            mCreateOrderAsync.executeTask(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Throwable throwable = new Throwable(TAG + " " + "\n" + e.toString());
            Crashlytics.logException(throwable);
        }
    }


    /**
     * Even this callback checks for 200: any other code opens ThankYouActivity labelled Free Order
     * Failed with an error toast. Both branches label the order Free Order because creation here
     * only follows a zero total.
     */
    @Override
    public void createOrderSuccessful(Response response) {
        Intent i = new Intent(PaymentActivity.this, ThankYouActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (response.getResponseCode() == 200) {
            PAYMENT_OPTION = "Free Order";
            i.putExtra("PAYMENT_OPTION", PAYMENT_OPTION + " " + "Success");
            JSONObject createOrderParams = new JSONObject();
            try {
                createOrderParams.put("Response Code", response.getResponseCode());
                createOrderParams.put("Response Body", response.getBody());
                i.putExtra("response", response.getBody());
            } catch (Exception e) {
                e.printStackTrace();
                Throwable throwable = new Throwable(TAG + " " + "\n" + e.toString());
                Crashlytics.logException(throwable);
            }

            Toast.makeText(PaymentActivity.this, "Order Created Successfully", Toast.LENGTH_SHORT).show();
            tagCreateOrderSuccess(response);
        } else {
            PAYMENT_OPTION = "Free Order";
            i.putExtra("PAYMENT_OPTION", PAYMENT_OPTION + " " + "Failed");
            Toast.makeText(PaymentActivity.this, "Some Error Ocurred", Toast.LENGTH_SHORT).show();
        }
        try {
            i.putExtra("Response Body", response.getBody());
            i.putExtra("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
        }
        // AMOUNT is passed as the Double total here, while the gateway paths pass
        // PaymentRelatedInfo.ORDER_TOTAL as a String.
        i.putExtra("AMOUNT", mAvailablePaymentOptions.getDetails().getTotal());

        startActivity(i);
        finish();

    }

    /**
     * The legacy event is sent twice, under EventManager.getCreateOrderSuccessEventTag() and under
     * Create Order Success. The new event's order number is parsed from the body and silently left
     * out when that fails; offers here carry no coupon tag.
     */
    private void tagCreateOrderSuccess(Response response) {
        EventManager.log("Create order success ");
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Response", response.getBody());
        properties.put("Response Code", String.valueOf(response.getResponseCode()));
        properties.put("Pay Type", PaymentActivity.PAYMENT_OPTION);
        EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), properties);
        EventManager.tagEvent("Create Order Success", properties);

        HashMap<String, String> properties2 = new HashMap<String, String>();
        properties2.put("Event State", "Success");
        properties2.put("Pay Type", PaymentActivity.PAY_TYPE);
        try {
            properties2.put("Order Number", new Gson().fromJson(response.getBody(), OrderPlaceResponse.class).getNumber());
        } catch (Exception e) {
        }
        properties2.put("Email Id", NewEventManager.getEmailId());

        if (mAppSharedPrefs.getFbLoggedIn()) {
            properties2.put("Login Info", "Facebook");
        } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
            properties2.put("Login Info", "Google");
        } else if (mAppSharedPrefs.getEmailLoggedIn()) {
            properties2.put("Login Info", "Email");
        } else {
            properties2.put("Login Info", "Could not Identify");
        }
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties2.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            properties2.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        properties2.put("Order Amount", mAvailablePaymentOptions.getDetails().getTotal().toString());
        properties2.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        properties2.put("Response", response.getBody());
        properties2.put("Response Code", String.valueOf(response.getResponseCode()));
        properties2.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        String offers = "";

        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)) {
            offers += "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)) {
            offers += "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)) {
            offers += "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
        }

        offers = offers.trim();
        properties2.put("Offers", offers.equals("") ? "NA" : offers);

        NewEventManager.tagNewEvent("Create Order", properties2);
    }


    /**
     * ORDER_FAILED_RESPONSE holds a JSON object of code and body, such as Response Code 500 with
     * the raw body; body and code are also passed as separate extras.
     */
    @Override
    public void createOrderFailed(Response response) {
        Toast.makeText(PaymentActivity.this, "Some Error Occurred", Toast.LENGTH_SHORT).show();
        tagCreateOrderFailed(response);
        Intent i = new Intent(PaymentActivity.this, ThankYouActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PAYMENT_OPTION = "Free Order";
        JSONObject createOrderParams = new JSONObject();
        try {
            createOrderParams.put("Response Code", response.getResponseCode());
            createOrderParams.put("Response Body", response.getBody());
            i.putExtra("ORDER_FAILED_RESPONSE", createOrderParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Throwable throwable = new Throwable(TAG + " \n" + e.toString());
            Crashlytics.logException(throwable);
        }
        try {
            i.putExtra("Response Body", response.getBody());
            i.putExtra("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
        }


        i.putExtra("PAYMENT_OPTION", PAYMENT_OPTION + " " + "Failed");
        i.putExtra("AMOUNT", mAvailablePaymentOptions.getDetails().getTotal());
        startActivity(i);
        finish();
    }

    /**
     * Mirrors tagCreateOrderSuccess with state Failure and a single legacy Create Order Failed
     * event.
     */
    private void tagCreateOrderFailed(Response response) {
        EventManager.log("Create order failed " + response.getResponseCode());
        HashMap<String, String> properties = new HashMap<String, String>();

        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        properties.put("Response", response.getBody());
        properties.put("Response Code", String.valueOf(response.getResponseCode()));
        properties.put("Pay Type", PaymentActivity.PAYMENT_OPTION);

        EventManager.tagEvent("Create Order Failed", properties);

        HashMap<String, String> properties2 = new HashMap<String, String>();

        properties2.put("Event State", "Failure");
        properties2.put("Pay Type", PaymentActivity.PAY_TYPE);
        properties2.put("Email Id", NewEventManager.getEmailId());

        if (mAppSharedPrefs.getFbLoggedIn()) {
            properties2.put("Login Info", "Facebook");
        } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
            properties2.put("Login Info", "Google");
        } else if (mAppSharedPrefs.getEmailLoggedIn()) {
            properties2.put("Login Info", "Email");
        } else {
            properties2.put("Login Info", "Could not Identify");
        }
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties2.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            properties2.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        properties2.put("Order Amount", mAvailablePaymentOptions.getDetails().getTotal().toString());
        properties2.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        properties2.put("Response", response.getBody());
        properties2.put("Response Code", String.valueOf(response.getResponseCode()));
        properties2.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        String offers = "";

        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)) {
            offers += "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)) {
            offers += "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)) {
            offers += "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
        }
        offers = offers.trim();
        properties2.put("Offers", offers.equals("") ? "NA" : offers);
        NewEventManager.tagNewEvent("Create Order", properties2);
    }


    /**
     * Scrolls to half the payment options layout's height over 700 ms, 200 ms after posting; the
     * height is read when the runnable runs, so an 800-pixel layout gives scrollY 400.
     */
    private void animateToBottom() {
        try {
            final LinearLayout paymetLL = (LinearLayout) findViewById(R.id.payment_options_layout);
            mScrollViewContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet mAnimatoSet = new AnimatorSet();

                    mAnimatoSet.playSequentially(ObjectAnimator.ofInt(mScrollViewContainer, "scrollY", paymetLL.getHeight() / 2).setDuration(700));
                    mAnimatoSet.start();
                    Logger.d("defaultpaymentoption", "PaymentActivity : animateToBottom : start animation");
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
            Throwable throwable = new Throwable("Animation on Pay Option select " + e.getMessage());
            Crashlytics.logException(throwable);
        }
    }

    /**
     * Scrolls the container to the given view's top over 700 ms after a 200 ms delay. The local
     * AnimatorSet is a separate nineoldandroids object; the field with the same name is left
     * untouched.
     */
    public void animateToTop(final View view) {
        try {
            mScrollViewContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet mAnimatoSet = new AnimatorSet();
                    mAnimatoSet.playSequentially(ObjectAnimator.ofInt(mScrollViewContainer, "scrollY", view.getTop()).setDuration(700));
                    mAnimatoSet.start();
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
            Throwable throwable = new Throwable("Animation on Pay Option select " + e.getMessage());
            Crashlytics.logException(throwable);
        }
    }

}
