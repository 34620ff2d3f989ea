/*
 * Fetches a Braintree client token from the shop API, keeps it across fragment recreation, and
 * posts a payment nonce with device data to check out an order. When a subclass has enabled
 * Braintree, onResume either hands an already held token to the subclass or clears state and
 * requests a new one; the async loader calls back onClientTokenFetched, which stores the token,
 * notifies the subclass, registers this fragment as a listener on mBraintreeFragment if one is
 * set, and records an analytics event with the fetch duration. Subclasses supply the reset,
 * dismiss and authorization hooks and start checkout through makeTransaction. Both network calls
 * send the same headers, adding stored login headers when the user is logged in.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.BinData;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.async.ClientTokenAsync;
import com.synera.android.async.CreateTransactionAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.paypal.android.sdk.onetouch.core.PayPalOneTouchCore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Braintree cancel, error and nonce callbacks and both async result interfaces, so
 * subclasses get these callbacks with logging and progress-dialog cleanup already done; overrides
 * marked CallSuper must call super.
 */
public abstract class BTreeBaseFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback, BraintreeCancelListener, BraintreeErrorListener, PaymentMethodNonceCreatedListener, ClientTokenAsync.ClientTokenLoader , CreateTransactionAsync.CreateTransactionListener{
    private static final String TAG = "BTreeBaseFragment";
    /**
     * JSON key read from the token response body; a body without it goes to the JSONException
     * branch in onClientTokenFetched.
     */
    private static final String CLIENT_TOKEN_KEY = "client_token";
    /**
     * Bundle keys used to save and restore the token and customer id across fragment recreation.
     */
    private static final String EXTRA_CUSTOMER_ID = "com.synera.android.EXTRA_CUSTOMER_ID";
    private static final String EXTRA_AUTHORIZATION = "com.synera.android.EXTRA_AUTHORIZATION";
    /**
     * Field names of the checkout request body built by getBodyJson.
     */
    private static String NONCE = "nonce";
    private static String DEVICE_DATA = "device_data";

    /**
     * Not created in this class; a subclass assigns it. performReset removes it from the activity
     * and clears it, and listeners are added or removed only while it is non-null.
     */
    protected BraintreeFragment mBraintreeFragment;

    /**
     * Braintree authorization (client token) fetched from the server.
     */
    protected String mAuthorization;

    /**
     * Saved and restored with instance state; not otherwise read here.
     */
    protected String mCustomerId;

    /**
     * Defaults to false, so onResume does nothing with Braintree until a subclass calls
     * setUseBraintree(true).
     */
    private boolean mUseBraintree = false;
    /**
     * Refers to the latest dialog from showProgressDialog; dismissProgressDialog acts on that one
     * only.
     */
    ProgressDialog btProgressDialog;

    /**
     * Wall-clock marks around a token request; start 1000 and end 1350 are reported as "350"
     * milliseconds.
     */
    private long mTokenStartTime;
    private long mTokenEndTime;

    /**
     * Retry toast, kept so the next token result can cancel it instead of leaving it on screen.
     */
    Toast mToast;

    static final String EXTRA_PAYMENT_METHOD_NONCE = "payment_method_nonce";
    static final String EXTRA_DEVICE_DATA = "device_data";
    static final String EXTRA_ANDROID_PAY_CART = "android_pay_cart";
    static final String EXTRA_COLLECT_DEVICE_DATA = "collect_device_data";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, getClass().getSimpleName());

        // Null on first creation; a restored token lets onResume skip the network fetch.
        if (savedInstanceState != null) {
            mAuthorization = savedInstanceState.getString(EXTRA_AUTHORIZATION);
            mCustomerId = savedInstanceState.getString(EXTRA_CUSTOMER_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_AUTHORIZATION, mAuthorization);
        outState.putString(EXTRA_CUSTOMER_ID, mCustomerId);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getUseBraintree()) {
            return;
        }
        // Runs on every resume before the token check, passing false to the PayPal One Touch core.
        PayPalOneTouchCore.useHardcodedConfig(getActivity(), false);
        handleAuthorizationState();
    }

    /**
     * No token means full reset and refetch; with a token the subclass is notified directly,
     * without re-adding listeners as fetchAuthorization does.
     */
    private void handleAuthorizationState() {
        if (mAuthorization == null) {
            performReset();
        } else {
            onAuthorizationFetched();
        }
    }

    @Override
    @CallSuper
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        Logger.d(TAG, "Payment Method Nonce received: " + paymentMethodNonce.getTypeLabel());
    }

    @Override
    @CallSuper
    public void onCancel(int requestCode) {
        dismissProgressDialog();
        Logger.d(TAG, "Cancel received: " + requestCode);
    }

    @Override
    @CallSuper
    public void onError(Exception error) {
        dismissProgressDialog();
        Logger.d(TAG, "Error received " + "\n" + error.toString());
        Crashlytics.logException(new Throwable(TAG + " " + "\n" + error.toString()));
    }

    /**
     * Guarded by isAdded because getActivity is needed for the fragment manager. The order
     * matters: the token is cleared first, so the fetchAuthorization call at the end always goes
     * to fetchClientToken; the Braintree fragment is removed through the framework fragment
     * manager before the subclass resets its own state.
     */
    private void performReset() {
        if (isAdded()) {
            mAuthorization = null;
            if (mBraintreeFragment != null) {
                getActivity().getFragmentManager().beginTransaction().remove(mBraintreeFragment).commit();
                mBraintreeFragment = null;
            }
            reset();
            fetchAuthorization();
        }
    }

    protected abstract void reset();

    protected abstract void fragmentDismiss();

    protected boolean getUseBraintree() {
        return mUseBraintree;
    }

    protected void setUseBraintree(boolean useBraintree) {
        mUseBraintree = useBraintree;
    }

    protected abstract void onAuthorizationFetched();

    /**
     * With a token held, notifies the subclass and registers listeners at once; otherwise starts a
     * network fetch whose callback does the same on success.
     */
    protected void fetchAuthorization() {
        if (mAuthorization != null) {
            onAuthorizationFetched();
            addListeners();
        } else {
            fetchClientToken();
        }
    }

    /**
     * The dialog is non-cancelable, so it closes only through dismissProgressDialog, which
     * onCancel and onError also call.
     */
    protected void showProgressDialog(String title, String message, boolean indeterminate) {
        this.btProgressDialog = ProgressDialog.show(getActivity(), title, message, indeterminate);
        btProgressDialog.setCancelable(false);
    }

    /**
     * Null-safe; the reference is kept after dismissing, so a later call dismisses the same dialog
     * again.
     */
    protected void dismissProgressDialog() {
        if (btProgressDialog != null) {
            btProgressDialog.dismiss();
        }
    }

    /**
     * Thin entry point for subclasses; the checkout request is built and sent by
     * createTransaction.
     */
    protected void makeTransaction(String orderId, String nonce, String deviceData) {
        createTransaction(orderId, nonce, deviceData);
    }

    protected void showDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the snackbar without showing it; the caller must call show(). It is anchored to the
     * activity's content root and stays until its Dismiss action is tapped.
     */
    protected Snackbar showSnackbar(String message, Activity activity) {
        final Snackbar snackBar = Snackbar.make(activity.findViewById(android.R.id.content),
                message, Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackBar.dismiss();
            }
        });
        snackBar.getView().setBackgroundColor(activity.getResources().getColor(R.color.light_white));
        // Padding values are raw pixels, not density-independent units.
        snackBar.getView().setPadding(0, 10, 0, 10);
        return snackBar;
    }

    private void addListeners() {
        if (mBraintreeFragment != null) {
            mBraintreeFragment.addListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters this fragment so a destroyed fragment no longer receives Braintree
        // callbacks; skipped if no Braintree fragment is referenced.
        super.onDestroy();
        if (mBraintreeFragment != null) {
            mBraintreeFragment.removeListener(this);
        }
    }

    /**
     * Builds a multi-line text block from the BIN fields through string concatenation, so a null
     * getter value shows as "null".
     */
    public static String getDisplayString(BinData binData) {
        return "Bin Data: \n         - Prepaid: " + binData.getPrepaid() +
                "\n         - Healthcare: " + binData.getHealthcare() +
                "\n         - Debit: " + binData.getDebit() +
                "\n         - Durbin Regulated: " + binData.getDurbinRegulated() +
                "\n         - Commercial: " + binData.getCommercial() +
                "\n         - Payroll: " + binData.getPayroll() +
                "\n         - Issuing Bank: " + binData.getIssuingBank() +
                "\n         - Country of Issuance: " + binData.getCountryOfIssuance() +
                "\n         - Product Id: " + binData.getProductId();
    }

    @Override
    public void fetchClientToken() {
        if (isAdded()) {
            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getContext());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Token", getString(R.string.token));
            Logger.v("Token", "TOKEN: set");
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            // Login headers come from the stored login response JSON: the first element of each
            // array under "mHeaders". A JSONException stops adding the remaining login headers,
            // but the request is still sent with the headers already set.
            if (preferencesManager.getLoggedIn()) {
                try {
                    JSONObject loginHeaderResponse = new JSONObject(preferencesManager.getLoginResponse());
                    JSONObject mirawHeaders = loginHeaderResponse.getJSONObject("mHeaders");
                    headers.put("access-token", mirawHeaders.getJSONArray("access-token").get(0).toString());
                    Logger.v("Access_Token", "ACCESS_TOKEN: set");
                    headers.put("client", mirawHeaders.getJSONArray("client").get(0).toString());
                    Logger.v("Client", "CLIENT: set");
                    headers.put("token-type", mirawHeaders.getJSONArray("token-type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " + mirawHeaders.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", mirawHeaders.getJSONArray("uid").get(0).toString());
                    Logger.v("UID", "UID: " + mirawHeaders.getJSONArray("uid").get(0).toString());
                } catch (JSONException e) {
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                    e.printStackTrace();
                }
            }
            // Stamped just before the request is built, so the reported duration covers request
            // building and the network round trip.
            mTokenStartTime = System.currentTimeMillis();

            String currentTokenUrl = "https://api.shop.example/api/v1//user/orders/braintree_client_token";
            Request btTokenRequest = new Request.RequestBuilder(currentTokenUrl, Request.RequestTypeEnum.GET).setHeaders(headers).build();

            new ClientTokenAsync(this).executeTask(btTokenRequest);
        }
    }

    /**
     * Sends one analytics event per token result with the state, HTTP code, elapsed time and
     * whether a token is now held.
     */
    private void tagClientTokenFetched(Response response, String state){
        HashMap<String, String> tagMap = new HashMap<>();
        tagMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        tagMap.put("Event State", state);
        tagMap.put("Response Code", String.valueOf(response.getResponseCode()));
        tagMap.put("Number Of milliseconds Taken", String.valueOf(mTokenEndTime - mTokenStartTime));
        tagMap.put("Authorization", mAuthorization != null ? "notNull" : "isNull");
        EventManager.tagEvent("Braintree Token Fetch", tagMap);

    }
    @Override
    public void onClientTokenFetched(Response response) {
        // Results that arrive after the fragment is detached are dropped, including their
        // analytics event.
        if (isAdded()) {
            if (mToast != null) {
                mToast.cancel();
            }
            // Stays "Failure" unless a token is parsed and non-null, which also covers a 200
            // response whose body lacks the token key.
            String eventState = "Failure";
            mTokenEndTime = System.currentTimeMillis();
            // Success needs status 200 and a non-blank body; any other status or an empty body
            // shows the error dialog. A 200 with malformed JSON is only logged, with no dialog.
            if (response.getResponseCode() == 200 && !StringUtils.isBlank(response.getBody())) {
                try {
                    mAuthorization = new JSONObject(response.getBody()).getString(CLIENT_TOKEN_KEY);
                    Logger.d(TAG, "onClientTokenFetched : " + (mAuthorization != null ? "received" : "null"));
                    if (mAuthorization != null) {
                        onAuthorizationFetched();
                        addListeners();
                        eventState = "Success";
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, TAG + "Client Token issue " + "\n" + e.toString());
                    Crashlytics.logException(new Throwable(TAG + "Client Token issue " + "\n" + e.toString()));
                }
            } else {
                String errorMessage = getString(R.string.token_not_initialized);
                // response code 0 means the request never reached the server
                if (response.getResponseCode() == 0) {
                    errorMessage = getString(R.string.token_not_initialized_no_internet);
                }
                // The dialog cannot be cancelled, so the user must choose: OK closes it and
                // dismisses the fragment through the subclass; Retry shows a toast and requests
                // again, which resets the start time.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(errorMessage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                fragmentDismiss();
                            }
                        }).setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mToast = Toast.makeText(getContext(), getString(R.string.retrying), Toast.LENGTH_SHORT);
                        mToast.show();
                        fetchClientToken();
                    }
                }).show();
            }
            // Runs after either branch; the end time was set when this result arrived.
            tagClientTokenFetched(response, eventState);
        }
    }

    /**
     * Builds the checkout body with the nonce and device data; on a JSONException it returns null,
     * and that null is passed on as the request body.
     */
    private JSONObject getBodyJson(String nonce, String deviceData) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(NONCE, nonce);
            bodyJson.put(DEVICE_DATA, deviceData);
        } catch (JSONException e) {
            bodyJson = null;
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Json Error Request Body" + "\n" + e.toString()));
        }
        return bodyJson;
    }

    @Override
    public void createTransaction(String orderID, String nonce, String deviceData) {
        if (isAdded()) {
            // The Uri builder encodes orderID as a single path segment; an order id "A12" gives
            // .../orders/A12/braintree_checkout.
            Uri currentCreateTransactionURL = Uri.parse("https://api.shop.example/api/v1/user/orders/").buildUpon().appendPath(orderID).appendPath("braintree_checkout").build();
            String currentCreateTransactionURLString = currentCreateTransactionURL.toString();
            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getContext());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Token", getString(R.string.token));
            Logger.v("Token", "TOKEN: set");
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            // Same login-header logic as fetchClientToken: a JSONException leaves the remaining
            // headers unset, but the request is still sent.
            if (preferencesManager.getLoggedIn()) {
                try {
                    JSONObject loginHeaderResponse = new JSONObject(preferencesManager.getLoginResponse());
                    JSONObject mirawHeaders = loginHeaderResponse.getJSONObject("mHeaders");
                    headers.put("access-token", mirawHeaders.getJSONArray("access-token").get(0).toString());
                    Logger.v("Access_Token", "ACCESS_TOKEN: set");
                    headers.put("client", mirawHeaders.getJSONArray("client").get(0).toString());
                    Logger.v("Client", "CLIENT: set");
                    headers.put("token-type", mirawHeaders.getJSONArray("token-type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " + mirawHeaders.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", mirawHeaders.getJSONArray("uid").get(0).toString());
                    Logger.v("UID", "UID: " + mirawHeaders.getJSONArray("uid").get(0).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                }
            }

            Request transactionRequest = new Request.RequestBuilder(currentCreateTransactionURLString, Request.RequestTypeEnum.POST).setHeaders(headers).setBodyJson(getBodyJson(nonce, deviceData)).build();

            // Runs asynchronously; the result goes to the CreateTransactionListener callback that
            // the subclass implements.
            new CreateTransactionAsync(this).executeTask(transactionRequest);
        }
    }

}
