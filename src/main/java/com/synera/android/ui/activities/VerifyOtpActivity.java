/*
 * Asks the server to text a one-time code for the cart's billing address, lets the user type it,
 * and posts it back for checking. onCreate builds the view and then sends the first request at
 * once. The resend link calls the same requestOtp with resend true and is held off by a 30-second
 * countdown. Both requests build the same headers from the saved login response and go through
 * async tasks that report back to the matching Success and Failed callbacks here. A verified code
 * sets RESULT_OK and finishes. The progress dialog and countdown timer are shared state, released
 * in the callbacks and in onDestroy.
 */
package com.synera.android.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.SendOtpAsync;
import com.synera.android.async.VerifyOtpAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOtpActivity extends BaseMenuActivity implements
        RippleView.OnRippleCompleteListener, View.OnClickListener,
        SendOtpAsync.SendOtpLoader, VerifyOtpAsync.VerifyOtpLoader {


    public static final int REQUEST_CODE = 420;
    private static final String TAG = "VerifyOtpActivity";
    SharedPreferencesManager mAppSharedPrefs;
    TextView mAutoOtpInfo;
    TextView mOtpInfo;
    EditText mOtpEditText;
    RippleView mVerifyOtpRippleView;
    Button mVerifyOtp;
    Button mResendOtpLink;
    TextView mPhoneNumber;
    ImageButton mBackButton;
    ProgressDialog mProgressDialog;
    /**
     * Countdown that keeps the resend link disabled. It is replaced on each requestOtp call and
     * set to null by closeTimer, so later closeTimer calls do nothing.
     */
    private CountDownTimer mResendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        // Must exist before requestOtp below, which reads the stored login response from it.
        mAppSharedPrefs = new SharedPreferencesManager(this);
        // Runs before requestOtp because requestOtp disables and relabels mResendOtpLink, which
        // must already be looked up here.
        initView();
        // The first request is not a resend, so the body carries resend "false".
        requestOtp(false);

    }

    private void initView() {
        mAutoOtpInfo = (TextView) findViewById(R.id.auto_otp_information);
        mOtpInfo = (TextView) findViewById(R.id.otp_information);
        mOtpEditText = (EditText) findViewById(R.id.otp_edit_text);

        mVerifyOtpRippleView = (RippleView) findViewById(R.id.verify_otp_rippleview);
        mVerifyOtp = (Button) findViewById(R.id.otp_verify_button);
        mResendOtpLink = (Button) findViewById(R.id.otp_resend_link);
        // Must be looked up before getPhoneNumber runs below, because that method hides this view
        // when the address lookup fails.
        mPhoneNumber = (TextView) findViewById(R.id.phone_number);
        mBackButton = (ImageButton) findViewById(R.id.back_button);

        // Phone number after the "for " prefix is shown in bold italic
        String phoneNumberText = "for " + getPhoneNumber();
        Spannable WordtoSpan = new SpannableString(phoneNumberText);
        // Start index 4 is the length of "for ", so only the number is styled. For "for 5551234"
        // the span covers characters 4 to 11. If the lookup failed, the text is just "for " and
        // the span is empty, from 4 to 4.
        WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 4, WordtoSpan.length(),
                0);
        mPhoneNumber.setText(WordtoSpan);
        mAutoOtpInfo.setVisibility(View.GONE);

        mResendOtpLink.setOnClickListener(this);
        mResendOtpLink.setVisibility(View.VISIBLE);

        // Finishing without setResult leaves the default canceled result for the activity that
        // started this one.
        mBackButton.setOnClickListener(v -> finish());

        mVerifyOtpRippleView.setOnRippleCompleteListener(this);
    }

    /**
     * Any exception from the address lookup, such as no billing address, is caught. The phone view
     * is then hidden, the error is logged to Crashlytics, and an empty string is returned.
     */
    private String getPhoneNumber() {
        try {
            return AddressUtil.getBillingAddress().getPhone();
        } catch (Exception e) {
            mPhoneNumber.setVisibility(View.GONE);
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Billing or shipping address not available " + e.getMessage()));
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        super.onComplete(rippleView);
        // Verification starts only after the ripple animation on the verify button completes, not
        // on the raw click.
        switch (rippleView.getId()) {
            case R.id.verify_otp_rippleview: {
                String OTP = mOtpEditText.getText().toString();
                // Only a truly empty field is rejected. Text made only of spaces passes and is
                // sent as typed.
                if (!OTP.equalsIgnoreCase("")) {
                    // The network is checked before verifyOtp, so no progress dialog appears while
                    // offline.
                    if (Utils.isNetworkAvailable(VerifyOtpActivity.this)) {
                        verifyOtp(OTP);
                    } else {
                        Utils.showSnackbar(getResources().getString(
                                R.string.no_internet), VerifyOtpActivity.this);
                    }
                } else {
                    Toast.makeText(
                            VerifyOtpActivity.this,
                            "OTP field cannot be blank",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.otp_resend_link:
                // When offline, only a snackbar is shown, and the link keeps its current enabled
                // state and text.
                if (Utils.isNetworkAvailable(this)) {
                    requestOtp(true);
                } else {
                    Utils.showSnackbar(getResources().getString(R.string.no_internet), this);
                }
                break;
        }
    }

    @Override
    public void requestOtp(Boolean resendOtp) {
        // Disabled before the request goes out, so repeated taps can't send duplicate requests
        // before the countdown shows.
        mResendOtpLink.setEnabled(false);
        // Resend link stays disabled for 30 seconds, showing the countdown
        mResendTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division turns milliseconds into whole seconds: 29,400 ms left shows 29.
                String resendOtperInfo = mResendOtpLink.getContext().getString(R.string.resend_otp_in, millisUntilFinished / 1000 + "");
                Spannable WordtoSpan1 = new SpannableString(resendOtperInfo);
                WordtoSpan1.setSpan(new UnderlineSpan(), 0, WordtoSpan1.length(),
                        0);
                mResendOtpLink.setText(WordtoSpan1);
            }

            @Override
            public void onFinish() {
                String resendOtpStr = mResendOtpLink.getContext().getString(R.string.resend_otp);
                Spannable WordtoSpan1 = new SpannableString(resendOtpStr);
                WordtoSpan1.setSpan(new UnderlineSpan(), 0, WordtoSpan1.length(),
                        0);
                // Also reached directly from closeTimer, which uses it to restore the label and
                // re-enable the link early.
                mResendOtpLink.setVisibility(View.VISIBLE);
                mResendOtpLink.setEnabled(true);
                mResendOtpLink.setText(WordtoSpan1);
            }

        }.start();

        SendOtpAsync sendOtpAsync = new SendOtpAsync(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));
        Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(this));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        headers.put("Sub-App", EventManager.SUB_APP);
        try {
            // The stored login response holds an "mHeaders" object in which each header is a JSON
            // array, and the first element is used. If a key is missing, the headers added before
            // it stay: a missing "token-type" keeps access-token and client but drops uid. The
            // request is still sent.
            JSONObject jsonObject = new JSONObject(mAppSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
            headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
            Logger.v("", "Token-Type: " + jsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        JSONObject bodyJsonObject = null;
        // The body has the form {"cart":{"address_id":…,"resend":"true"|"false"}}, with resend as
        // a string. If a put fails, whatever was built so far is still sent; that may be an empty
        // object.
        try {
            bodyJsonObject = new JSONObject();
            JSONObject cartJsonObject = new JSONObject();
            cartJsonObject.put("address_id", AddressUtil.getBilling_id());
            cartJsonObject.put("resend", String.valueOf(resendOtp));
            bodyJsonObject.put("cart", cartJsonObject);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Error Creating Body for Send OTP request\n" + e.toString()));
        }
        Request request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/cart/generate_otp", Request.RequestTypeEnum.POST)
                .setHeaders(headers).setBodyJson(bodyJsonObject).build();
        // This activity is the loader passed to the task, so the outcome arrives in
        // requestOtpSuccess or requestOtpFailed.
        sendOtpAsync.executeTask(request);


    }

    @Override
    public void requestOtpSuccess(Response response) {
        // Only a 200 response is parsed. Other codes that reach this callback do nothing.
        if (response.getResponseCode() == 200) {
            try {
                JSONObject otp_send_resp = new JSONObject(response.getBody());
                // otp_sent must be present, non-null and true. Missing, null or false all lead to
                // the check-number message.
                if (otp_send_resp.has("otp_sent")
                        && !otp_send_resp.isNull("otp_sent")
                        && otp_send_resp.getBoolean("otp_sent")) {
                    Utils.showSnackbar("You will receive a Text Message soon", VerifyOtpActivity.this);
                    return;
                } else {
                    Utils.showSnackbar("Please Check Your Contact Number.", VerifyOtpActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error generating JSON object from response\n" + response.getBody() + "\n" + e.toString()));
            }
        }

    }

    @Override
    public void requestOtpFailed(Response respond) {
        // Code 0 is treated as no connection. Only this branch closes the timer, so the resend
        // link comes back at once. On 500 or other errors the countdown keeps running.
        if (respond.getResponseCode() == 0) {
            Toast.makeText(VerifyOtpActivity.this,
                    "No Internet Connection",
                    Toast.LENGTH_LONG).show();
            closeTimer();
        } else if (respond.getResponseCode() == 500) {
            Toast.makeText(VerifyOtpActivity.this,
                    "Server Error, Please Try Again.", Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(VerifyOtpActivity.this, "Some error occurred", Toast.LENGTH_LONG)
                    .show();
        }

    }

    @Override
    public void verifyOtp(String otp) {
        Utils.hideSoftKeyboard(this, mOtpEditText);
        // The dialog is cancelable, and it is dismissed in both verify callbacks and in onDestroy.
        mProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.verifying_otp), true);
        mProgressDialog.setCancelable(true);

        VerifyOtpAsync verifyOtpAsync = new VerifyOtpAsync(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));
        Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(this));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        headers.put("Sub-App", EventManager.SUB_APP);
        try {
            // These headers are built the same way as in requestOtp, and a missing key drops that
            // header and the ones after it.
            JSONObject jsonObject = new JSONObject(mAppSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
            headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
            Logger.v("", "Token-Type: " + jsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        JSONObject bodyJsonObject = null;
        try {
            bodyJsonObject = new JSONObject();
            JSONObject cartJsonObject = new JSONObject();
            // The body has the form {"cart":{"otp":…}}. The code goes as typed, without trimming.
            cartJsonObject.put("otp", otp);
            bodyJsonObject.put("cart", cartJsonObject);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Error Creating Body for Verify OTP request\n" + e.toString()));
        }
        Request request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/cart/verify_otp", Request.RequestTypeEnum.POST)
                .setHeaders(headers).setBodyJson(bodyJsonObject).build();
        // The outcome arrives in verifyOtpSuccess or verifyOtpFailed.
        verifyOtpAsync.executeTask(request);
    }

    @Override
    public void verifyOtpSuccess(Response response) {
        // The dialog is dismissed before the response is checked, so it closes whatever the
        // outcome.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (response.getResponseCode() == 200) {
            try {
                JSONObject otp_verify_resp = new JSONObject(response.getBody());
                // Only a verified value of true finishes with RESULT_OK. False, missing, null or a
                // non-200 code leave the activity open with no message.
                if (otp_verify_resp.has("verified") && !otp_verify_resp.isNull("verified") && otp_verify_resp.getBoolean("verified")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error creating JSON from Response\n" + response.getBody() + "\n" + e.toString()));
            }
        }
    }

    @Override
    public void verifyOtpFailed(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // Code 0 means no connection. Every other code is reported as a wrong code.
        if (response.getResponseCode() == 0) {
            Utils.showSnackbar("OTP not verified, Please Check the Internet Connection", VerifyOtpActivity.this);
        } else {
            Utils.showSnackbar("OTP not verified, please recheck OTP received", VerifyOtpActivity.this);
        }
    }

    private void closeTimer() {
        if (mResendTimer != null) {
            // cancel stops further ticks. onFinish is then called by hand, because a cancelled
            // timer never calls it, and it restores the "resend" label and re-enables the link.
            mResendTimer.cancel();
            mResendTimer.onFinish();
            mResendTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog is not left attached to the window of a destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Stops the countdown so it no longer updates the link after the activity is gone.
        closeTimer();
        super.onDestroy();
    }
}
