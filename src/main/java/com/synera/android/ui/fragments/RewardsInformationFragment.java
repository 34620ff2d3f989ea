/*
 * Shows an invitation screen built from a deep-link parameter map, and lets the visitor sign in
 * from it with Facebook, Google or email registration. newInstance stores the map in the
 * arguments. onViewCreated wires the views, and setContentInViews fills them; for rewards links
 * while referral is active, it also starts an asynchronous GET of the reward rules, whose
 * callbacks fill the rewards text. Facebook login runs from the SDK callback to a server callback
 * request, and email login runs from RegisterActivity's result to a sign-in POST; both save user
 * data through SharedPreferencesManager and broadcast "login_success". A local receiver,
 * registered in onCreate and removed in onDestroy, answers that broadcast by opening the home
 * screen and finishing the host activity.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DeepLinks;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.LoginManager;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.FacebookServerLoginAsync;
import com.synera.android.async.GetReferralInfoAsync;
import com.synera.android.async.LoginAsync;
import com.synera.android.async.wallet.GetReferralRulesInfo;
import com.synera.android.async.wallet.ReferralInfo;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.login.LoginErrors;
import com.synera.android.models.login.SocialLoginErrors;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.RegisterActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own views and to the results of four asynchronous tasks. Every callback that
 * receives a task result checks isAdded() before touching views or resources, because a result can
 * arrive after the fragment has left its activity.
 */
public class RewardsInformationFragment extends Fragment implements View.OnClickListener, FacebookServerLoginAsync.FacebookServerLoginLoader, RippleView.OnRippleCompleteListener, LoginAsync.LoginLoader, GetReferralInfoAsync.ReferralResponseListener, GetReferralRulesInfo.ReferralRulesListener {

    private final String TAG = RewardsInformationFragment.class.getSimpleName();
    private SimpleDraweeView mProfileImageView;
    private TextView mSignUpEmailTextView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private TextView mRewardsTextView;
    private ImageButton mCloseImageButton;
    private Button mGoogleSignInButton;
    /**
     * Set in onAttach by casting the host activity. The Google click in onClick only proceeds when
     * this is non-null.
     */
    private LoginDialogFragment.GoogleLoginProvider mGoogleLoginProvider;
    private SharedPreferencesManager mSharedPreferencesManager;
    private LoginButton mFbLoginButton;
    private CallbackManager mCallbackManager;
    /**
     * Created once in onCreate with this fragment as listener, and reused for each Facebook server
     * login.
     */
    FacebookServerLoginAsync mFacebookServerLoginAsync;
    private LoginManager mLoginManager;
    /**
     * Stored by the Facebook SDK onSuccess callback before loadFacebookServerLogin reads its
     * access token. It is passed again to LoginManager once the server accepts the login.
     */
    LoginResult mLoginResult;
    /**
     * Built non-cancellable by initProgressDialog for the Facebook flow, then replaced by
     * startLogin with a cancellable dialog for the email flow.
     */
    ProgressDialog mProgressDialog;
    /**
     * Last Facebook server response. On success it is serialized into preferences, and on failure
     * its body is parsed for the error text.
     */
    Response mResponse;
    LoginDialogFragment.PostFacebookLogin mPostFacebookLogin;
    LoginDialogFragment.LoginCallbacks mLoginCallbacks;
    private Context mContext;
    /**
     * Parsed from the reward rules body in onReferralRulesLoaded.
     */
    private ReferralInfo mReferralInfo;
    private ProgressBar mProgressBar;
    /**
     * The email login task currently running. The dismiss listener set in startLogin cancels it.
     */
    LoginAsync mLoginAsync;
    /**
     * Email and password come from the registration result extras and form the sign-in POST body.
     * mEmail is also shown in the success toast.
     */
    String mEmail;
    String mPassword;

    /**
     * Wall-clock milliseconds around the reward rules request. mStartTime is set only in
     * fetchReferralInfo, and the end is set in whichever result callback runs; their difference
     * goes into the analytics events.
     */
    private long mStartTime;
    private long mEndTime;

    /**
     * The map is stored as a Serializable under "map". setContentInViews reads keys such as
     * "$og_title", "$og_description", "$deeplink_path", "userName", "userImage" and "referrer_id"
     * from it.
     */
    public static RewardsInformationFragment newInstance(HashMap<String, String> map) {
        Bundle args = new Bundle();
        args.putSerializable("map", map);
        RewardsInformationFragment fragment = new RewardsInformationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reacts to every local "login_success", including the one this fragment sends itself. On
     * email login, onloginSuccess broadcasts and then calls openHomeActivity directly, and
     * LocalBroadcastManager delivers on the main thread later. The isFinishing check stops a
     * second home launch when the activity is already finishing.
     */
    private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getActivity().isFinishing())
                openHomeActivity();
        }
    };

    /**
     * The host must implement all three LoginDialogFragment interfaces; otherwise these casts
     * throw ClassCastException at attach time. mContext keeps the activity for later toasts and
     * preference access.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mGoogleLoginProvider = (LoginDialogFragment.GoogleLoginProvider) activity;
        mPostFacebookLogin = (LoginDialogFragment.PostFacebookLogin) activity;
        mLoginCallbacks = (LoginDialogFragment.LoginCallbacks) activity;
        mContext = activity;
    }

    /**
     * Registering here and unregistering in onDestroy ties the receiver to the fragment's
     * lifetime, not the view's, so a login broadcast is still handled while the view is being
     * recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginBroadcastReceiver, new IntentFilter("login_success"));
        mFacebookServerLoginAsync = new FacebookServerLoginAsync(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewards_information, container, false);
    }

    /**
     * Both managers must exist before initViews and setContentInViews run, because
     * setContentInViews writes the referrer id and reads the referral flag through
     * mSharedPreferencesManager.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginManager = new LoginManager(getActivity());
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        initViews(view);
        setContentInViews();
    }

    /**
     * The progress dialog is built first so the Facebook callbacks always find one. The text views
     * must be bound before setContentInViews fills them.
     */
    private void initViews(View view) {
        initProgressDialog();
        initTextViews(view);
        initImageViews(view);
        initFacebookLogin(view);
        initGoogleLogin(view);
        initSignUpButton(view);
    }

    /**
     * The rewards text starts hidden and the progress bar starts visible. Each branch of
     * setContentInViews, or a later referral callback, decides what stays shown.
     */
    private void initTextViews(View view) {
        mTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
        mDescriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        mRewardsTextView = (TextView) view.findViewById(R.id.rewardsTextView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mRewardsTextView.setVisibility(View.GONE);

    }

    private void initImageViews(View view) {
        mProfileImageView = (SimpleDraweeView) view.findViewById(R.id.profileImageView);
        mCloseImageButton = (ImageButton) view.findViewById(R.id.closeImageButton);
        mCloseImageButton.setOnClickListener(this);
    }

    /**
     * Without arguments, nothing is filled and the progress bar stays visible. The deep link path
     * picks one of three layouts, and the "rewards" checks come first. For example, a path
     * containing "rewards" with referral inactive shows "<userName> has invited you on
     * Storefront!" plus the no-referral text. A path matching none of the three leaves the
     * progress bar spinning and only the profile image is loaded.
     */
    private void setContentInViews() {
        Bundle args = getArguments();
        if (args != null) {
            HashMap<String, String> map = (HashMap<String, String>) args.getSerializable("map");
            String title = map.get("$og_title");
            String description = map.get("$og_description");
            String deepLinkPath = map.get("$deeplink_path");

            String userName = map.get("userName");
            String userImage = map.get("userImage");

            // The referrer id is kept in preferences so loadFacebookServerLogin can append it to
            // the callback URL later.
            if(map.containsKey("referrer_id")) {
                Logger.d(TAG, map.get("referrer_id"));
                mSharedPreferencesManager.setReferrerId(map.get("referrer_id"));
            }else{
                Logger.d(TAG, "referrer id doesn't exist");
            }


            // The referral state is read from preferences as already stored; this screen does not
            // fetch it.
            boolean isReferralActive = mSharedPreferencesManager.isReferralActive();

            // Active referral: the title shows at once, the description is cleared and the
            // progress bar keeps spinning. onReferralRulesLoaded later supplies the description
            // and the reward amount.
            if (deepLinkPath.contains("rewards") && isReferralActive){
                mTitleTextView.setText(title);
                mDescriptionTextView.setText("");
                fetchReferralInfo();
            }else if(deepLinkPath.contains("rewards") && !isReferralActive){
                mProgressBar.setVisibility(View.GONE);
                mRewardsTextView.setVisibility(View.VISIBLE);
                mDescriptionTextView.setVisibility(View.GONE);
                mTitleTextView.setText(userName + " has invited you on Storefront!");
                mRewardsTextView.setText(getString(R.string.no_referral_running_text));
            }else if (deepLinkPath.contains(DeepLinks.SHARE_APP)){
                mProgressBar.setVisibility(View.GONE);
                mTitleTextView.setText(title);
                mDescriptionTextView.setText(description);
            }

            // The profile image loads in every branch. The rounding parameters are applied to the
            // hierarchy before the controller is attached.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(userImage));
            mProfileImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
            mProfileImageView.setController(FrescoUtils.getDraweeController(mProfileImageView, uri, TAG));
        }
    }

    /**
     * Builds authenticated headers from the login response that onloginSuccess or
     * onFacebookServerLoginSuccess stored as a Gson-serialized Response. Its "mHeaders" object
     * maps each header name to an array, and the first element is used, so
     * {"access-token":["abc"]} yields access-token "abc". If parsing throws JSONException, the
     * remaining headers, including app_source and app_version, are skipped, but the request is
     * still sent.
     */
    private void fetchReferralInfo() {
        mStartTime = System.currentTimeMillis();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));

        try {
            JSONObject jsonObject = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            Logger.v("", "Login Response headers loaded");
            headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.RequestBuilder("https://api.storefront.example/api/v1/reward", Request.RequestTypeEnum.GET)
                .setHeaders(headers)
                .build();

        // The result arrives in onReferralRulesLoaded on success or in onReferralInfoLoadFailed
        // otherwise.
        GetReferralRulesInfo asyncGetReferralRulesInfo = new GetReferralRulesInfo(this);
        asyncGetReferralRulesInfo.executeTask(request);
    }

    /**
     * Routes the close button, the underlined email sign-up text and the Google button. The Google
     * path sets the Google referral flag in preferences before handing sign-in to the host
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeImageButton:
                openHomeActivity();
                break;
            case R.id.signUpEmailTextView:
                showRegisterActivity();
                break;
            case R.id.sign_in_button:
                EventManager.log("Google Sign in Clicked");
                if (mGoogleLoginProvider != null) {
                    mSharedPreferencesManager.setGoogleReferral(true);
                    mGoogleLoginProvider.onGoogleSignIn();
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginBroadcastReceiver);
    }

    /**
     * Handles the register ripple by clearing the login-fragment-shown flag and asking the host,
     * cast to BaseMenuActivity, to show its login fragment with a fixed title.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {

            case R.id.registerRippleView:
                EventManager.log("Register Clicked");
                new SharedPreferencesManager(getActivity()).clearLoginFragmentShown();

                Bundle bundle = new Bundle();
                bundle.putString("title", "Register to use the app\n\nConnect using");
                ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);

                break;

        }
    }

    /**
     * Non-cancellable, so it stays up until onFacebookServerLoginComplete dismisses it after the
     * server answers.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Verifying with server...");
        mProgressDialog.setCancelable(false);
    }

    /**
     * The CallbackManager only fires these callbacks when onActivityResult forwards results to it,
     * which happens for every request code other than 100. setFragment makes the SDK start its
     * login from this fragment, so the result comes back to this fragment's onActivityResult.
     */
    private void initFacebookLogin(View v) {
        mCallbackManager = CallbackManager.Factory.create();
        mFbLoginButton = (LoginButton) v.findViewById(R.id.btnFacebookLogin);
        mFbLoginButton.setReadPermissions(Arrays.asList(
                "user_friends", "email", "user_likes, user_birthday, user_location, user_hometown, user_relationships"));
        mFbLoginButton.setFragment(this);

        mFbLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                EventManager.log("Facebook login success");
                // The result must be stored before onPreFacebookServerLogin, because
                // loadFacebookServerLogin reads its token.
                mLoginResult = loginResult;
                onPreFacebookServerLogin();
                Logger.d(TAG, loginResult.toString());
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), getString(R.string.login_cancelled), Toast.LENGTH_LONG).show();
                EventManager.log("Facebool Login Canceled");
            }

            @Override
            public void onError(FacebookException e) {
                Logger.d(TAG, e.getMessage());
                Toast.makeText(getActivity(), "Login Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPreFacebookServerLogin() {
        // The dialog is shown before the request is built and sent.
        mProgressDialog.show();
        loadFacebookServerLogin();

    }

    /**
     * Sends the Facebook access token as a header to the server callback. The referral query and
     * header are added only when referral is active and the user came from a deep link. In that
     * branch the "referral" header is always "true", and a stored referrer id of 42 makes the URL
     * end with "&referral=true&referrer=42".
     */
    @Override
    public void loadFacebookServerLogin() {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("access-token", mLoginResult.getAccessToken().getToken().toString());
        headers.put("Provider", "facebook");
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());

        String url = "";
        if (mSharedPreferencesManager.isReferralActive() && mSharedPreferencesManager.isFromDeeplink()) {
            headers.put("referral", String.valueOf(mSharedPreferencesManager.isFromDeeplink()));
            url = "https://api.storefront.example/api/v1/account/facebook/callback?resource_class=Account&referral=true&referrer=" + mSharedPreferencesManager.getReferrerId();
        } else {
            url = "https://api.storefront.example/api/v1/account/facebook/callback?resource_class=Account";
        }

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(headers)
                .build();
        mFacebookServerLoginAsync.executeTask(request);
    }

    /**
     * On 200, reads data.id as the customer id and saves the user fields. A JSON error there is
     * reported to Crashlytics, but the success path still runs afterwards. The dialog is dismissed
     * after either branch.
     */
    @Override
    public void onFacebookServerLoginComplete(Response response) {
        if (isAdded()) {
            mResponse = response;
            if (response.getResponseCode() == 200) {
                try {

                    Logger.v("Login", "FACEBOOK LOGIN: " + response.getBody().toString());
                    String data = new JSONObject(response.getBody().toString()).get("data").toString();
                    int customerId = new JSONObject(data).getInt("id");
                    EventManager.setCustomerId(String.valueOf(customerId));
                    saveUserDataInSharedPreference(new JSONObject(response.getBody().toString()).getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(this.TAG + " Facebook login response issue " + response.getBody() + "\n" + e.toString()));
                }

                onFacebookServerLoginSuccess(mLoginCallbacks);
            } else {

                onFacebookServerLoginFailure();
            }
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }

    /**
     * The parameter is the mLoginCallbacks field passed in by onFacebookServerLoginComplete.
     * Storing the whole Response as JSON gives fetchReferralInfo the "mHeaders" it reads later.
     * The "login_success" broadcast triggers this fragment's own receiver, which opens the home
     * screen.
     */
    @Override
    public void onFacebookServerLoginSuccess(LoginDialogFragment.LoginCallbacks mLoginCallbacks) {
        mLoginManager.onFacebookLogin(mLoginResult, mLoginCallbacks, "Custom OnBoarding");
        Gson gson = new Gson();
        new SharedPreferencesManager(getActivity()).setLoginResponse(gson.toJson(mResponse));
        Utils.setBranchIdentity();

        mPostFacebookLogin.loadCartCount();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("login_success").putExtra("login_status", "login"));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("user_profile"));
    }

    /**
     * Parses the failed body as SocialLoginErrors for the toast text, and signs out of the
     * Facebook session through LoginManager.
     */
    @Override
    public void onFacebookServerLoginFailure() {

        Gson gson = new Gson();
        SocialLoginErrors errors = gson.fromJson(mResponse.getBody(), SocialLoginErrors.class);
        String error = errors.getError();
        mLoginManager.onFacebookLogOut();
        Toast.makeText(getActivity(), "Login Failed : " + error, Toast.LENGTH_LONG).show();
    }

    /**
     * "name", "image" and "new_referral_account" are optional. "total_followers", "total_users"
     * and "referral_login" are required, and a missing one throws JSONException to the caller
     * after the earlier values were already saved. The deep-link messages then follow this
     * pattern: first login, referred and active shows the eligible toast. First login, referred
     * and inactive shows the no-referral toast. First login, not referred and inactive shows
     * nothing. Every other combination shows the not-eligible toast.
     */
    private void saveUserDataInSharedPreference(JSONObject userData) throws JSONException {
        mSharedPreferencesManager.setLoginFragmentShown(true);
        if (userData.has("name"))
            mSharedPreferencesManager.setUserName(userData.getString("name"));
        if (userData.has("image"))
            mSharedPreferencesManager.setUserImage(userData.getString("image"));
        mSharedPreferencesManager.setFollowersCount(userData.getInt("total_followers"));
        mSharedPreferencesManager.setFollowingCount(userData.getInt("total_users"));
        mSharedPreferencesManager.setIsFromReferral(userData.getBoolean("referral_login"));

        if (userData.has("new_referral_account"))
            mSharedPreferencesManager.setFirstTimeUser(userData.getBoolean("new_referral_account"));

        if (mSharedPreferencesManager.isFromDeeplink()) {

            if (mSharedPreferencesManager.isFirstLogin() && mSharedPreferencesManager.isReferredUser() && mSharedPreferencesManager.isReferralActive()) {
                Toast.makeText(mContext, getString(R.string.eligible_from_referral_programe), Toast.LENGTH_LONG).show();
            } else if (mSharedPreferencesManager.isFirstLogin() && (mSharedPreferencesManager.isReferredUser() || !mSharedPreferencesManager.isReferralActive())) {
                if (!mSharedPreferencesManager.isReferralActive() && mSharedPreferencesManager.isReferredUser())
                    Toast.makeText(mContext, getString(R.string.no_referral_running_text), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, getString(R.string.not_eligible_msg), Toast.LENGTH_LONG).show();
            }
            // Clearing the deep-link flag means these messages appear at most once per deep-link
            // visit.
            mSharedPreferencesManager.setIsFromDeeplink(false);
        }

    }

    /**
     * Clicks reach onClick, which delegates sign-in to the host activity.
     */
    private void initGoogleLogin(View v) {
        mGoogleSignInButton = (Button) v.findViewById(R.id.sign_in_button);
        mGoogleSignInButton.setOnClickListener(this);
    }

    /**
     * The underlined text works as the email sign-up button through onClick.
     */
    private void initSignUpButton(View v) {
        mSignUpEmailTextView = (TextView) v.findViewById(R.id.signUpEmailTextView);
        mSignUpEmailTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSignUpEmailTextView.setOnClickListener(this);
    }

    /**
     * Request code 100 is what onActivityResult matches to recognise the registration result. The
     * "referral" extra is always true from this screen.
     */
    private void showRegisterActivity() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("referral", true);
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * On RESULT_OK, the extras are expected to carry "email" and "password", which loginUser
     * reads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 100) { //100 is for register activity
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            loginUser(bundle);
        } else {
            Toast.makeText(getActivity(), "Registration cancelled", Toast.LENGTH_LONG).show();
        }

    }

    private void loginUser(Bundle bundle) {
        mEmail = bundle.getString("email");
        mPassword = bundle.getString("password");

        startLogin();
    }

    /**
     * Replaces the Facebook dialog field with an indeterminate, cancellable dialog. Dismissing it
     * by any means calls cancel(true) on mLoginAsync, and that includes the dismiss in
     * onLoginResponseLoaded after a response has arrived.
     */
    @Override
    public void startLogin() {

        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Logging in ...", true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mLoginAsync != null)
                    mLoginAsync.cancel(true);
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("email", mEmail);
        params.put("password", mPassword);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        Logger.v("DEVICE_ID", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());

        // The email and password travel in the POST body, and the device id and app details travel
        // as headers.
        Request request = new Request.RequestBuilder("https://api.storefront.example/api/v1/account/sign_in", Request.RequestTypeEnum.POST)
                .setBody(params)
                .setHeaders(headers)
                .build();
        // A new task is created for each attempt, so the dismiss listener always cancels the
        // latest one.
        mLoginAsync = new LoginAsync(this);
        mLoginAsync.executeTask(request);
    }

    @Override
    public void onLoginResponseLoaded(Response response) {
        if (isAdded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (response.getResponseCode() == 200) {
                onloginSuccess(response);
            } else {
                onLoginFailed(response);
            }
        }
    }


    /**
     * The inner try covers parsing data.id and data.accountable_id and saving the user fields; a
     * failure there is reported, but the stored response, the broadcast and the callbacks still
     * run. Any other exception shows a generic snackbar. Both paths end in openHomeActivity.
     */
    @Override
    public void onloginSuccess(Response response) {
        try {
            EventManager.log("Login succees ");
            try {
                Logger.v("Login", "EMAIL LOGIN: " + response.getBody().toString());
                String data = new JSONObject(response.getBody().toString()).get("data").toString();
                int customerId = new JSONObject(data).getInt("id");
                int accountableId = new JSONObject(data).getInt("accountable_id");
                Logger.d("USER_ID", customerId + "");
                Logger.d("ACCOUNTABLE ID", accountableId + "");
                EventManager.setCustomerId(String.valueOf(customerId));
                Toast.makeText(getActivity(), "You are logged in as " + mEmail, Toast.LENGTH_LONG).show();
                saveUserDataInSharedPreference(new JSONObject(response.getBody().toString()).getJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(this.TAG + " Login success response issue " + response.getBody() + "\n" + e.toString()));
            }
            Gson gson = new Gson();
            // This stored JSON is what fetchReferralInfo later parses for "mHeaders".
            mSharedPreferencesManager.setLoginResponse(gson.toJson(response));
            mLoginManager.onEmailLogin(mEmail, "Custom OnBoarding");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("login_success").putExtra("login_status", "login"));
            if (mLoginCallbacks != null)
                mLoginCallbacks.onLoginSuccess();
            Utils.setBranchIdentity();
            openHomeActivity();
        } catch (Exception e) {
            showSnackBar(getString(R.string.something_went_wrong));
            Crashlytics.logException(new Throwable(this.TAG + " Login response issue " + response.getBody() + "\n" + e.toString()));
            openHomeActivity();
        }
    }

    /**
     * Clearing and then setting the flag leaves it true. FLAG_ACTIVITY_CLEAR_TOP reuses an
     * existing home activity in the task and removes the activities above it, and finish() closes
     * the host activity.
     */
    private void openHomeActivity() {
        mSharedPreferencesManager.clearLoginFragmentShown();
        mSharedPreferencesManager.setLoginFragmentShown(true);
        Intent intent = new Intent(getActivity(), TabbedHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Response code 0 is treated as no connection. Otherwise the body must be a JSON object with a
     * non-null "errors" to produce a specific message. Every failure, whatever its kind, still
     * notifies onLoginFailure and opens the home screen.
     */
    @Override
    public void onLoginFailed(Response response) {
        if (response.getResponseCode() == 0) {
            showSnackBar("No Internet Connection");
        } else {
            JSONObject errorObject = null;
            try {
                errorObject = new JSONObject(response.getBody());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(this.TAG + " Login failed " + response.getBody() + "\n" + e.toString()));
                couldNotGetLoginResponse();
            }
            // a parse failure has already been reported above
            if (errorObject != null) {
                if (errorObject.has("errors") && !errorObject.isNull("errors")) {
                    toastLoginError(errorObject.toString());
                } else {
                    couldNotGetLoginResponse();
                }
            }
        }
        if (mLoginCallbacks != null)
            mLoginCallbacks.onLoginFailure();

        openHomeActivity();
    }

    @Override
    public void couldNotGetLoginResponse() {
        showSnackBar(getString(R.string.something_went_wrong));
    }

    /**
     * Uses the first entry of the errors list, so {"errors":["Invalid login"]} toasts "Invalid
     * login". An empty list or a body of another shape throws, and the generic snackbar is shown
     * instead.
     */
    private void toastLoginError(String errors) {
        try {
            Gson gson = new Gson();
            LoginErrors loginErrors = gson.fromJson(errors, LoginErrors.class);
            String error = loginErrors.getErrors().get(0);
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            couldNotGetLoginResponse();
        }
    }

    /**
     * Attaches to the activity's content view and does nothing once the fragment is detached. The
     * action has no listener.
     */
    private void showSnackBar(String message) {
        if (isAdded()) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("Action", null);
            View view = snackbar.getView();
            view.setBackgroundColor(getResources().getColor(R.color.light_white));


            snackbar.show();
        }
    }

    /**
     * Result of the referral info listener: only a 200 reveals the rewards text and hides the
     * progress bar; other codes leave the views unchanged.
     */
    @Override
    public void onResponseReceived(Response response) {
        if (isAdded() && response.getResponseCode() == 200) {
            mRewardsTextView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both the rewards text and the progress bar, so the screen shows neither a spinner nor
     * a reward line.
     */
    @Override
    public void couldNotLoadData() {
        if (isAdded()) {
            mRewardsTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * The currency symbol comes from a hex code point. For example, "24" parses to 36 and becomes
     * "$". If parsing fails, it falls back to the string symbol and then, if that is empty, to the
     * plain symbol. The amount and symbol are saved before the views change. A non-null message
     * produces "Refer and earn $50" for an amount of 50; a null message hides the rewards line.
     */
    @Override
    public void onReferralRulesLoaded(Response response) {
        if (isAdded()) {
            try {
                mEndTime = System.currentTimeMillis();
                String body = response.getBody();
                mReferralInfo = new Gson().fromJson(body, ReferralInfo.class);

                String currencySymbol = null;
                try {
                    currencySymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mReferralInfo.getHexSymbol(), 16)));
                } catch (Exception e) {   //if currency symbol parsing fails, fallback
                    CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
                    currencySymbol = mReferralInfo.getStringSymbol();
                    if (currencySymbol == null || TextUtils.isEmpty(currencySymbol)) {
                        currencySymbol = mReferralInfo.getSymbol();
                    }
                }

                mSharedPreferencesManager.setReferralAmount(mReferralInfo.getAmount());
                mSharedPreferencesManager.setCurrencySymbol(currencySymbol);

                if (mReferralInfo.getMessage() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    mRewardsTextView.setVisibility(View.VISIBLE);
                    mRewardsTextView.setText("Refer and earn " + currencySymbol + mReferralInfo.getAmount());
                    mDescriptionTextView.setText(mReferralInfo.getMessage());
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mRewardsTextView.setVisibility(View.GONE);
                }

                tagEventForRewardInfoLoadSuccess(response);

            } catch (Exception e) {
                CrashReportManager.logException(1, TAG, "referral info issue", e);
                mProgressBar.setVisibility(View.GONE);
                mRewardsTextView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Elapsed time is mEndTime minus mStartTime. A start of 1000 and an end of 1450 report "450".
     */
    private void tagEventForRewardInfoLoadSuccess(Response response) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response Body", response.getBody());
        map.put("Number Of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));
        EventManager.tagEvent("Reward Rules Load Success", map);
    }

    /**
     * Code 0 means no connection and puts the no-internet text into the rewards line. Other codes
     * keep the existing text and show a short generic toast.
     */
    @Override
    public void onReferralInfoLoadFailed(Response response) {
        if (isAdded()) {
            mEndTime = System.currentTimeMillis();
            if (response.getResponseCode() == 0) {
                mProgressBar.setVisibility(View.GONE);
                mRewardsTextView.setVisibility(View.VISIBLE);
                mRewardsTextView.setText(getString(R.string.no_internet));
            } else {
                mProgressBar.setVisibility(View.GONE);
                mRewardsTextView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
            tagEventForRewardInfoLoadFailed(response);
        }
    }

    /**
     * Records the failing request's URL and response code, next to the same elapsed-time figure
     * used on success.
     */
    private void tagEventForRewardInfoLoadFailed(Response response) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response Code", response.getResponseCode() + "");
        map.put("Request URL", response.getRequest().getUrl());
        map.put("Number Of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));
        EventManager.tagEvent("Reward Rules Load Failed", map);
    }
}
