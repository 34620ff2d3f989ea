/*
 * Collects a name, e-mail, password and confirmation and checks them locally. It then sends them
 * with device headers through CustomRequestAsync, which answers through onResponseSuccess or
 * onResponseFailure on this activity. A progress dialog covers the request and is dismissed in
 * either callback or when the screen is destroyed, and destruction also cancels the request if it
 * is still pending. A failure ends in a toast: the no-connection text, the server's first error
 * message, or the generic fallback.
 */
package com.synera.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.CustomRequestAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * E-mail registration (POST account with name, email, password and password_confirmation). On
 * success it returns RESULT_OK with the "email" and "password" extras, and the caller signs the
 * new account in. With the "referral" extra set (registration from a referral link) the stored
 * referrer goes along.
 */
public class RegisterActivity extends AnimationActivity implements View.OnClickListener, CustomRequestAsync.CustomReqestListener {

    private final String TAG = RegisterActivity.class.getSimpleName();
    private static final String REGISTER_URL = "https://api.storefront.example/api/v1/account";
    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private ProgressDialog mProgressDialog;
    /**
     * The task is held so that onDestroy can cancel a request still in flight.
     */
    private CustomRequestAsync mRegisterAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mNameEditText = (EditText) findViewById(R.id.nameEditText);
        mEmailEditText = (EditText) findViewById(R.id.emailEditText);
        mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
        ((Button) findViewById(R.id.registerButton)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.closeImageButton)).setOnClickListener(this);
        EventManager.tagAppFlow(EventManager.SCREEN_REGISTER_USER);
    }

    @Override
    public void onClick(View v) {
        // Validation runs only for the register button, and a failed check has already shown its
        // toast, so nothing is sent.
        if (v.getId() == R.id.closeImageButton) {
            finish();
        } else if (v.getId() == R.id.registerButton && isValid()) {
            loadRequest();
        }
    }

    /**
     * Checks stop at the first failure, so only one toast appears. For example, a valid name and
     * address with password abc12 stop at the length rule (5 < 6), and the confirmation is never
     * compared. The name and e-mail are trimmed but the passwords are not, so spaces count toward
     * the six characters.
     */
    private boolean isValid() {
        String email = mEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        String error = null;
        if (mNameEditText.getText().toString().trim().isEmpty()) {
            error = "Enter your name";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error = "Enter a valid e-mail address";
        } else if (password.length() < 6) {
            error = "The password needs at least 6 characters";
        } else if (!password.equals(mConfirmPasswordEditText.getText().toString())) {
            error = "The passwords do not match";
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
        return error == null;
    }

    @Override
    public void loadRequest() {
        // The dialog is indeterminate and not cancelable, so it cannot be dismissed to send a
        // second registration while one is pending.
        mProgressDialog = ProgressDialog.show(this, "Please wait ...", "Registering ...", true, false);
        HashMap<String, String> body = new HashMap<>();
        body.put("name", mNameEditText.getText().toString().trim());
        body.put("email", mEmailEditText.getText().toString().trim());
        // The passwords go untrimmed, in the same form that isValid compared.
        body.put("password", mPasswordEditText.getText().toString());
        body.put("password_confirmation", mConfirmPasswordEditText.getText().toString());
        // Referral fields are added only when the intent asks for them and a referrer id is
        // stored; with an empty stored id the body carries neither field.
        String referrerId = new SharedPreferencesManager(this).getReferrerId();
        if (getIntent().getBooleanExtra("referral", false) && !TextUtils.isEmpty(referrerId)) {
            body.put("referral", "true");
            body.put("referrer", referrerId);
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        Request request = new Request.RequestBuilder(REGISTER_URL, Request.RequestTypeEnum.POST)
                .setBody(body)
                .setHeaders(headers)
                .build();
        mRegisterAsync = new CustomRequestAsync(this);
        mRegisterAsync.executeTask(request);
    }

    @Override
    public void onResponseSuccess(Response response) {
        // The result carries the trimmed e-mail and the raw password, the same forms that were
        // registered, so the caller can sign in with exactly those values.
        dismissProgressDialog();
        EventManager.tagEvent(EventManager.EMAIL_SIGN_UP);
        Intent intent = new Intent();
        intent.putExtra("email", mEmailEditText.getText().toString().trim());
        intent.putExtra("password", mPasswordEditText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 0 means no answer. A refusal carries {"errors":["msg", ...]} or, devise style,
     * {"errors":{"full_messages":["msg", ...]}}; the first message is shown.
     */
    @Override
    public void onResponseFailure(Response response) {
        dismissProgressDialog();
        String message = getString(R.string.something_went_wrong);
        // A code of 0 is treated as no connection and skips the analytics event, which is tagged
        // only for real server answers.
        if (response.getResponseCode() == 0) {
            message = getString(R.string.no_internet);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("Response Code", String.valueOf(response.getResponseCode()));
            EventManager.tagEvent(EventManager.REGISTER_FAILED, map);
            // If the body is not JSON, has no errors key, has an errors value that is neither an
            // array nor an object, or has an empty message list, the catch below keeps the generic
            // message and logs the raw body to Crashlytics.
            try {
                Object errors = new JSONObject(response.getBody()).get("errors");
                JSONArray messages = errors instanceof JSONArray ? (JSONArray) errors
                        : ((JSONObject) errors).getJSONArray("full_messages");
                message = messages.getString(0);
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " register failed " + response.getBody() + "\n" + e.toString()));
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void dismissProgressDialog() {
        // The dialog may never have been shown, if register was not pressed, or may already be
        // gone after a callback, and onDestroy also calls this.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // This is null when no registration was started; otherwise the latest request is cancelled
        // so it cannot call back into a finished screen.
        if (mRegisterAsync != null) {
            mRegisterAsync.cancel(true);
        }
        super.onDestroy();
    }
}
