/*
 * Shows the login sheet and runs its two server logins: e-mail sign-in posts the address and
 * password, and a Facebook login sends the SDK's access token to the server's callback. Each runs
 * as an async task whose result comes back to the matching loader method here. That method returns
 * early if the sheet is detached, closes the progress dialog and branches on a response code of
 * exactly 200. On success, both paths save the user fields from the body, store the whole response
 * as JSON, hand over to LoginManager and end in onSessionStarted. The receiver registered in
 * onCreate is unregistered in onDestroy, which also cancels any running task.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.LoginManager;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.FacebookServerLoginAsync;
import com.synera.android.async.LoginAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.login.LoginErrors;
import com.synera.android.models.login.SocialLoginErrors;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.RegisterActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login sheet (shown by BaseMenuActivity.showLoginFragment). Arguments: "title", the prompt
 * shown on top, and optionally "Source", the screen reported with the login event. It offers
 * Facebook, Google (run by the host through GoogleLoginProvider), e-mail sign-in and registration.
 * A server login stores the whole response (its headers are the session), sets the session flags
 * through LoginManager and broadcasts "login_success"; that broadcast, whichever way the login
 * happened, closes the sheet.
 */
public class LoginDialogFragment extends DialogFragment implements View.OnClickListener,
        LoginAsync.LoginLoader, FacebookServerLoginAsync.FacebookServerLoginLoader {

    /**
     * Prefixes the Logger and Crashlytics messages written by this class.
     */
    public static final String TAG = LoginDialogFragment.class.getSimpleName();
    /**
     * RegisterActivity answers with "email" and "password", which are signed in at once.
     */
    private static final int REGISTER_REQUEST = 100;
    /**
     * Target of the e-mail sign-in POST, whose body is the email and password.
     */
    private static final String SIGN_IN_URL = "https://api.storefront.example/api/v1/account/sign_in";
    /**
     * Target of the Facebook server login GET. It already has a query string, so
     * loadFacebookServerLogin appends its extra parameters with "&".
     */
    private static final String FACEBOOK_CALLBACK_URL = "https://api.storefront.example/api/v1/account/facebook/callback?resource_class=Account";

    /**
     * Each of these three host callbacks is set in onAttach and is null when the host does not
     * implement that interface.
     */
    private GoogleLoginProvider mGoogleLoginProvider;
    private PostFacebookLogin mPostFacebookLogin;
    private LoginCallbacks mLoginCallbacks;
    private SharedPreferencesManager mSharedPreferencesManager;
    private LoginManager mLoginManager;
    private CallbackManager mCallbackManager;
    /**
     * Set by the Facebook callback's onSuccess. The server login reads its token and LoginManager
     * receives it afterwards, so the server step must only start after an SDK success.
     */
    private LoginResult mLoginResult;
    /**
     * Last Facebook server response, kept so that onFacebookServerLoginFailure can read its code
     * and body without a parameter.
     */
    private Response mResponse;
    private LoginAsync mLoginAsync;
    /**
     * Both tasks are kept so that the progress dialog's cancel listener and onDestroy can stop
     * them.
     */
    private FacebookServerLoginAsync mFacebookServerLoginAsync;
    private ProgressDialog mProgressDialog;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    /**
     * Credentials of the attempt in flight, taken from the fields or from RegisterActivity's
     * result. mEmail is also shown in the success toast and passed to LoginManager.
     */
    private String mEmail;
    private String mPassword;
    private String mSource;

    /**
     * Only a broadcast whose "login_status" extra is "login" closes the sheet, and only while it
     * is attached. dismissAllowingStateLoss is used because the broadcast can arrive after the
     * host has saved its state, where dismiss would throw.
     */
    private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login".equals(intent.getStringExtra("login_status")) && isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    };

    public static LoginDialogFragment newInstance(Bundle args) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each host callback is optional: a host that is not a GoogleLoginProvider gets no Google
        // button.
        mGoogleLoginProvider = context instanceof GoogleLoginProvider ? (GoogleLoginProvider) context : null;
        mPostFacebookLogin = context instanceof PostFacebookLogin ? (PostFacebookLogin) context : null;
        mLoginCallbacks = context instanceof LoginCallbacks ? (LoginCallbacks) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the sheet's own theme without a title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoginDialogFragment);
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        mLoginManager = new LoginManager(getActivity());
        // Created before the view exists because initFacebookLogin registers the button with it
        // and onActivityResult forwards to it.
        mCallbackManager = CallbackManager.Factory.create();
        // Missing arguments are read as an empty bundle, so the event source falls back to
        // EventManager.LOGIN_DIALOG.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mSource = args.getString("Source", EventManager.LOGIN_DIALOG);
        // Screens clear this flag before asking for the sheet; it is set again once it is shown.
        mSharedPreferencesManager.setLoginFragmentShown(true);
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginBroadcastReceiver, new IntentFilter("login_success"));
        EventManager.tagAppFlow(EventManager.SCREEN_LOGIN_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_dialog, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.titleTextView)).setText(args != null && args.containsKey("title") ? args.getString("title") : "Log in to continue\n\nConnect using");
        ((ImageButton) view.findViewById(R.id.closeImageButton)).setOnClickListener(this);
        // With no title argument, a fixed two-part prompt is shown.
        Button googleButton = (Button) view.findViewById(R.id.sign_in_button);
        googleButton.setOnClickListener(this);
        // Hiding the button when the host is not a GoogleLoginProvider keeps onClick from reaching
        // the call on a null provider.
        googleButton.setVisibility(mGoogleLoginProvider != null ? View.VISIBLE : View.GONE);
        ((Button) view.findViewById(R.id.loginButton)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.signUpEmailTextView)).setOnClickListener(this);
        mEmailEditText = (EditText) view.findViewById(R.id.emailEditText);
        mPasswordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        initFacebookLogin((LoginButton) view.findViewById(R.id.btnFacebookLogin));
        return view;
    }

    private void initFacebookLogin(LoginButton loginButton) {
        // Asks Facebook for the e-mail address and friends list permissions.
        loginButton.setReadPermissions(Arrays.asList("email", "user_friends"));
        // The Facebook result then comes back to this fragment's onActivityResult.
        loginButton.setFragment(this);
        // Only success moves on, to the server verification. Cancel and error just show a toast
        // and leave the sheet open for another try.
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                EventManager.log("Facebook login success");
                mLoginResult = loginResult;
                onPreFacebookServerLogin();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), getString(R.string.login_cancelled), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                Logger.e(TAG, "Facebook login error: " + e);
                Toast.makeText(getActivity(), "Login Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any other view that uses this listener is ignored.
        switch (v.getId()) {
            case R.id.closeImageButton:
                dismiss();
                break;
            case R.id.sign_in_button:
                EventManager.log("Google Sign in Clicked");
                mGoogleLoginProvider.onGoogleSignIn();
                break;
            case R.id.loginButton:
                // The e-mail is trimmed but the password is not, so surrounding spaces are part of
                // the password sent.
                mEmail = mEmailEditText.getText().toString().trim();
                mPassword = mPasswordEditText.getText().toString();
                if (TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword)) {
                    Toast.makeText(getActivity(), "Enter your e-mail and password", Toast.LENGTH_SHORT).show();
                } else {
                    startLogin();
                }
                break;
            case R.id.signUpEmailTextView:
                // Its result is handled in onActivityResult under REGISTER_REQUEST.
                startActivityForResult(new Intent(getActivity(), RegisterActivity.class), REGISTER_REQUEST);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code other than REGISTER_REQUEST goes to Facebook's CallbackManager, which
        // routes the LoginButton's result to the registered callback. A cancelled registration, or
        // one with no data, does nothing.
        if (requestCode != REGISTER_REQUEST) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            mEmail = data.getStringExtra("email");
            mPassword = data.getStringExtra("password");
            startLogin();
        }
    }

    @Override
    public void startLogin() {
        // The final argument makes the dialog cancelable, and cancelling it, for example with
        // back, cancels the sign-in task.
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Logging in ...", true, true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mLoginAsync != null)
                    mLoginAsync.cancel(true);
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("email", mEmail);
        params.put("password", mPassword);
        // Only device and app identification go as headers on this request.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        Request request = new Request.RequestBuilder(SIGN_IN_URL, Request.RequestTypeEnum.POST)
                .setBody(params)
                .setHeaders(headers)
                .build();
        // Each attempt gets a new task, stored so that it can be cancelled.
        mLoginAsync = new LoginAsync(this);
        mLoginAsync.executeTask(request);
    }

    @Override
    public void onLoginResponseLoaded(Response response) {
        // The response can arrive after the sheet has gone. It is then dropped, and no toast or
        // callback runs without a context.
        if (!isAdded()) {
            return;
        }
        dismissProgressDialog();
        // Only exactly 200 counts as success. For example, 201 or 401 both go to onLoginFailed.
        if (response.getResponseCode() == 200) {
            onloginSuccess(response);
        } else {
            onLoginFailed(response);
        }
    }

    @Override
    public void onloginSuccess(Response response) {
        // The user fields are stored before the response is saved and the session flags are set.
        saveUserData(response);
        // Stored before the session flags are set, so the first authenticated request finds its
        // headers.
        mSharedPreferencesManager.setLoginResponse(new Gson().toJson(response));
        mLoginManager.onEmailLogin(mEmail, mSource);
        Toast.makeText(getActivity(), "You are logged in as " + mEmail, Toast.LENGTH_LONG).show();
        // Optional. It is null when the host does not implement LoginCallbacks.
        if (mLoginCallbacks != null)
            mLoginCallbacks.onLoginSuccess();
        onSessionStarted();
    }

    /**
     * 0 means no answer. Otherwise the first message of {"errors":["msg", ...]} is shown.
     */
    @Override
    public void onLoginFailed(Response response) {
        // A code of 0 is shown as no connection and is not reported as a failure event.
        if (response.getResponseCode() == 0) {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("Response Code", String.valueOf(response.getResponseCode()));
            EventManager.tagEvent(EventManager.EMAIL_LOGIN_FAILED, map);
            // A body that is not JSON, or that has no errors or an empty list, throws here and
            // falls through to the generic message.
            try {
                LoginErrors loginErrors = new Gson().fromJson(response.getBody(), LoginErrors.class);
                Toast.makeText(getActivity(), loginErrors.getErrors().get(0), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Login failed " + response.getBody() + "\n" + e.toString()));
                couldNotGetLoginResponse();
            }
        }
        // The host hears of the failure in both branches.
        if (mLoginCallbacks != null)
            mLoginCallbacks.onLoginFailure();
    }

    @Override
    public void couldNotGetLoginResponse() {
        // Dismisses the dialog itself, so it is safe whether or not onLoginResponseLoaded ran
        // first. The toast still needs the fragment to be attached.
        dismissProgressDialog();
        if (isAdded())
            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPreFacebookServerLogin() {
        // Unlike the e-mail login's dialog, this one is not cancelable, so the server verification
        // cannot be abandoned with back.
        mProgressDialog = ProgressDialog.show(getActivity(), null, "Verifying with server...", true, false);
        loadFacebookServerLogin();
    }

    /**
     * The Facebook token goes as the access-token header. After a referral deep link (with the
     * program active) the referrer is added to the query and a "referral" header is sent.
     */
    @Override
    public void loadFacebookServerLogin() {
        HashMap<String, String> headers = new HashMap<>();
        // Relies on mLoginResult, which only the Facebook onSuccess sets.
        headers.put("access-token", mLoginResult.getAccessToken().getToken());
        headers.put("Provider", "facebook");
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        String url = FACEBOOK_CALLBACK_URL;
        // Both flags must hold. For example, a referrer id of 42 gives
        // "...resource_class=Account&referral=true&referrer=42".
        if (mSharedPreferencesManager.isReferralActive() && mSharedPreferencesManager.isFromDeeplink()) {
            headers.put("referral", "true");
            url += "&referral=true&referrer=" + mSharedPreferencesManager.getReferrerId();
        }
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(headers)
                .build();
        // Its result returns through onFacebookServerLoginComplete.
        mFacebookServerLoginAsync = new FacebookServerLoginAsync(this);
        mFacebookServerLoginAsync.executeTask(request);
    }

    @Override
    public void onFacebookServerLoginComplete(Response response) {
        if (!isAdded()) {
            return;
        }
        dismissProgressDialog();
        // Stored before the branch because onFacebookServerLoginFailure reads the code and body
        // from this field.
        mResponse = response;
        if (response.getResponseCode() == 200) {
            // Same storage order as the e-mail path: user fields first, then the whole response as
            // JSON.
            saveUserData(response);
            mSharedPreferencesManager.setLoginResponse(new Gson().toJson(response));
            onFacebookServerLoginSuccess(mLoginCallbacks);
        } else {
            onFacebookServerLoginFailure();
        }
    }

    @Override
    public void onFacebookServerLoginSuccess(LoginCallbacks loginCallbacks) {
        // LoginManager reports the success to the callbacks itself.
        mLoginManager.onFacebookLogin(mLoginResult, loginCallbacks, mSource);
        onSessionStarted();
    }

    /**
     * The Facebook session is ended too, so the next attempt starts afresh. The body is
     * {"error":"msg"}; code 0 means no answer.
     */
    @Override
    public void onFacebookServerLoginFailure() {
        // This generic message stays when the body does not parse.
        String error = getString(R.string.something_went_wrong);
        if (mResponse.getResponseCode() == 0) {
            error = getString(R.string.no_internet);
        } else {
            try {
                error = new Gson().fromJson(mResponse.getBody(), SocialLoginErrors.class).getError();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Facebook login failed " + mResponse.getBody() + "\n" + e.toString()));
            }
        }
        // The failure event is tagged for every code, including 0.
        HashMap<String, String> map = new HashMap<>();
        map.put("Response Code", String.valueOf(mResponse.getResponseCode()));
        EventManager.tagEvent(EventManager.FACEBOOK_LOGIN_FAILED, map);
        mLoginManager.onFacebookLogOut();
        Toast.makeText(getActivity(), "Login Failed : " + error, Toast.LENGTH_LONG).show();
        if (mLoginCallbacks != null)
            mLoginCallbacks.onLoginFailure();
    }

    /**
     * Common end of both server logins: the host reloads its cart badge, the profile screens
     * reload, and every screen hears "login_success" (this sheet then closes).
     */
    private void onSessionStarted() {
        // Runs before the broadcasts are sent.
        Utils.setBranchIdentity();
        if (mPostFacebookLogin != null)
            mPostFacebookLogin.loadCartCount();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("user_profile"));
        // The "login_status" extra is what the receiver checks before it closes the sheet.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("login_success").putExtra("login_status", "login"));
    }

    /**
     * Reads the user from the login body {"data":{"id", "name", "image", "total_followers",
     * "total_users", "referral_login", "new_referral_account"}}.
     */
    private void saveUserData(Response response) {
        try {
            // A missing "data" object, or a missing or non-integer "id", throws. Everything after
            // it is then skipped and only logged, while the login itself still goes ahead.
            JSONObject data = new JSONObject(response.getBody()).getJSONObject("data");
            EventManager.setCustomerId(String.valueOf(data.getInt("id")));
            // Name, image and the new-account flag are only written when present, so earlier
            // stored values otherwise remain.
            if (data.has("name"))
                mSharedPreferencesManager.setUserName(data.getString("name"));
            if (data.has("image"))
                mSharedPreferencesManager.setUserImage(data.getString("image"));
            // The opt readers give 0 or false when a key is missing, so these are always
            // overwritten.
            mSharedPreferencesManager.setFollowersCount(data.optInt("total_followers"));
            mSharedPreferencesManager.setFollowingCount(data.optInt("total_users"));
            mSharedPreferencesManager.setIsFromReferral(data.optBoolean("referral_login"));
            if (data.has("new_referral_account"))
                mSharedPreferencesManager.setFirstTimeUser(data.getBoolean("new_referral_account"));
        } catch (JSONException e) {
            Crashlytics.logException(new Throwable(TAG + " Login response issue " + response.getBody() + "\n" + e.toString()));
        }
    }

    private void dismissProgressDialog() {
        // The dialog can be null if no login was started, or already closed by a loader method.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        // Cancelled tasks could still deliver results, which the isAdded checks in the loader
        // methods drop.
        if (mLoginAsync != null)
            mLoginAsync.cancel(true);
        if (mFacebookServerLoginAsync != null)
            mFacebookServerLoginAsync.cancel(true);
        // Paired with the register in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginBroadcastReceiver);
    }

    /**
     * Implemented by the host: runs Google sign-in (the app has no Google auth library of its own).
     */
    public interface GoogleLoginProvider {
        void onGoogleSignIn();
    }

    /**
     * Implemented by the host: refreshes its cart badge once the user is logged in.
     */
    public interface PostFacebookLogin {
        void loadCartCount();
    }

    /**
     * Implemented by the host to hear the outcome of a login started from the sheet.
     */
    public interface LoginCallbacks {
        void onLoginSuccess();

        void onLoginFailure();
    }
}
