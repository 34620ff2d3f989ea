package com.synera.android.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.synera.android.Synera;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FirebaseAnalyticsManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.LoginDialogFragment;

import java.util.HashMap;

/**
 * Keeps the local session in step with the server login. The screens store the server's login
 * response themselves (SharedPreferencesManager.setLoginResponse, read back by Headers) and send
 * the "login_success" broadcast with login_status "login"; this class sets the login flags that
 * make Headers send the auth headers, records the login, and on logout clears the session and
 * sends "login_success" with login_status "logout", which the listening screens use to reset.
 */
public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();

    private final Context mContext;
    private final SharedPreferencesManager mSharedPreferencesManager;

    public LoginManager(Context context) {
        mContext = context;
        mSharedPreferencesManager = new SharedPreferencesManager(context);
    }

    /**
     * After a successful e-mail sign-in: marks the session as an e-mail login for that address.
     */
    public void onEmailLogin(String email, String source) {
        setLoginFlags(false);
        mSharedPreferencesManager.setEmailLogin(true);
        mSharedPreferencesManager.setUserEmail(email);
        tagLogin(EventManager.EMAIL_LOGIN, EventManager.LOGIN_INFO_EMAIL, source);
    }

    /**
     * After the server accepted the Facebook token: marks the session as a Facebook login, keeps
     * the Facebook token, fills in the name and e-mail from the Facebook profile when they are not
     * known yet (asynchronously), and reports success to the login callbacks, if any.
     */
    public void onFacebookLogin(LoginResult loginResult, LoginDialogFragment.LoginCallbacks loginCallbacks, String source) {
        setLoginFlags(true);
        AccessToken accessToken = loginResult == null ? null : loginResult.getAccessToken();
        if (accessToken != null) {
            mSharedPreferencesManager.setUserAccessToken(accessToken.getToken());
            requestFacebookProfile(accessToken);
        }
        tagLogin(EventManager.FB_LOGIN, EventManager.LOGIN_INFO_FB, source);
        if (loginCallbacks != null) {
            loginCallbacks.onLoginSuccess();
        }
    }

    /**
     * Ends the Facebook SDK session. If the app session itself is a Facebook login it is ended
     * too; otherwise (for example after the server refused the Facebook token) only the Facebook
     * side is reset.
     */
    public void onFacebookLogOut() {
        boolean facebookSession = mSharedPreferencesManager.getLoggedIn() && mSharedPreferencesManager.getFbLoggedIn();
        logOutOfFacebook();
        mSharedPreferencesManager.setFbLoggedIn(false);
        mSharedPreferencesManager.clearUserAccessToken();
        if (facebookSession) {
            endSession(mContext, EventManager.FB_LOGOUT);
        }
    }

    /**
     * The server no longer accepts the session (for example a 500 on create order): the user is
     * logged out locally, whatever the login type.
     */
    public static void onServerLogout() {
        Context context = Synera.getAppContext();
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        String event = preferences.getFbLoggedIn() ? EventManager.FB_LOGOUT
                : preferences.getGoogleLoggedIn() ? EventManager.GOOGLE_LOGOUT : EventManager.EMAIL_LOGOUT;
        logOutOfFacebook();
        endSession(context, event);
    }

    private void setLoginFlags(boolean facebook) {
        mSharedPreferencesManager.setLoggedIn(true);
        mSharedPreferencesManager.setFbLoggedIn(facebook);
        mSharedPreferencesManager.setGoogleLogin(false);
        mSharedPreferencesManager.setEmailLogin(false);
        mSharedPreferencesManager.setGuestLogin(false);
    }

    private void requestFacebookProfile(AccessToken accessToken) {
        try {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
                if (object == null) {
                    return;
                }
                if (TextUtils.isEmpty(mSharedPreferencesManager.getUserEmail()) && !TextUtils.isEmpty(object.optString("email"))) {
                    mSharedPreferencesManager.setUserEmail(object.optString("email"));
                }
                if (TextUtils.isEmpty(mSharedPreferencesManager.getUserName()) && !TextUtils.isEmpty(object.optString("name"))) {
                    mSharedPreferencesManager.setUserName(object.optString("name"));
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Facebook profile request issue\n" + e.toString()));
        }
    }

    private void tagLogin(String eventName, String loginInfo, String source) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put(EventManager.LOGIN_INFO, loginInfo);
        map.put(EventManager.LOGIN_SOURCE, source);
        EventManager.tagEvent(eventName, map);
        FirebaseAnalyticsManager.tagFirebaseLoginEvent(loginInfo);
        NewEventManager.addUserProfile();
    }

    private static void logOutOfFacebook() {
        try {
            com.facebook.login.LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Logger.e(TAG, "Facebook logout failed: " + e);
        }
    }

    /**
     * Clears every piece of the user's session kept in preferences: flags, stored login response
     * (and with it the auth headers and account ids), profile data and addresses. The event is
     * tagged first, while the user's e-mail is still known.
     */
    private static void endSession(Context context, String eventName) {
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put(EventManager.LOGOUT_INFO, NewEventManager.getLoginInfo());
        EventManager.tagEvent(eventName, map);

        preferences.setLoggedIn(false);
        preferences.setFbLoggedIn(false);
        preferences.setGoogleLogin(false);
        preferences.setEmailLogin(false);
        preferences.setGuestLogin(false);
        preferences.clearLoginResponse();
        preferences.clearUserName();
        preferences.clearUserEmail();
        preferences.clearUserId();
        preferences.clearUserAccessToken();
        preferences.setUserImage("");
        preferences.setFollowersCount(0);
        preferences.setFollowingCount(0);
        preferences.clearAddresses();
        preferences.clearLoginFragmentShown();

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("login_success").putExtra("login_status", "logout"));
    }
}
