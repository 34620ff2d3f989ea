/*
 * Builds the account menu shown inside a parent profile fragment, where each row is a ripple view
 * whose completion callback opens orders, addresses, wallet, notification settings, help,
 * referral, or the host activity's login/logout flow. Login state is read from shared preferences
 * when the view is built, then kept current by a local broadcast receiver registered in onCreate
 * and unregistered in onDestroy. Tapping the address row starts a fetch: loadAddressList shows a
 * progress dialog, builds auth headers from the stored login response and runs ListAddressAsync,
 * which reports back through loadAddressSuccess or loadAddressFailed. A remote config flag
 * combined with a stored flag decides whether the referral row appears.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.ListAddressAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.MyWalletActivity;
import com.synera.android.ui.activities.NotificationSettingsActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.UserProfile_AddBillingShippingActivity;
import com.synera.android.ui.activities.UserProfile_ViewAddressActivity;
import com.synera.android.ui.activities.WebViewActivity;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the ripple callback and the address loader callback, so one instance is the
 * listener for every row and also receives the result of the address fetch it starts.
 */
public class MyAccountFragment extends Fragment implements RippleView.OnRippleCompleteListener,
        ListAddressAsync.AddressLoader {

    private static final String TAG = "MyAccountFragment";

    private RippleView mMyAccountMyOrdersTextView;
    private RippleView mMyAccountMyAddressesTextView;
    private RippleView mMyAccountLogoutTextView;
    private RippleView mMyAccountMySettingsTextView;
    private RippleView mHelpCenterRippleView;
    private ProgressDialog mProgressDialog;
    private Button mLoginLogoutTextView;
    /**
     * Created in onViewCreated, so it is null before the view exists; initViews and every click
     * path depend on it being set first.
     */
    SharedPreferencesManager mSharedPreferencesManager;
    private RippleView mMyWalletRippleView;
    /**
     * Holds the most recent address task so the progress dialog's cancel listener can stop it;
     * each loadAddressList call replaces it.
     */
    private ListAddressAsync mListAddressAsync;
    /**
    * "Refer And Earn" Referral Program
    */
    private RippleView mReferAndEarnRippleView;
    private TextView mReferAndEarnTextView;
    /**
     * Set in onCreate, before initReferralOption and the help center click read it.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static MyAccountFragment newInstance() {
        // No arguments are passed; the empty bundle only satisfies setArguments.
        Bundle args = new Bundle();
        MyAccountFragment fragment = new MyAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reacts to "login_success" broadcasts: a "login_status" of "login" shows Logout and the
     * settings row, "logout" shows Login and hides the row, and any other value changes nothing.
     * The null check skips broadcasts that arrive before initViews has bound the button.
     */
    private BroadcastReceiver mLoginBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mLoginLogoutTextView != null) {
                String loginStatus = intent.getStringExtra("login_status");
                if (loginStatus.equalsIgnoreCase("login")) {
                    mLoginLogoutTextView.setText("Logout");
                    mMyAccountMySettingsTextView.setVisibility(View.VISIBLE);
                } else if (loginStatus.equalsIgnoreCase("logout")) {
                    mLoginLogoutTextView.setText("Login");
                    mMyAccountMySettingsTextView.setVisibility(View.GONE);
                }
            }
        }
    };

    public MyAccountFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so it covers the whole fragment lifetime, including periods with
        // no view; it is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(mLoginBroadcastReciever, new IntentFilter("login_success"));

        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getRemoteConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the parent fragment's activity, so this fragment is expected to be nested in
        // another fragment. It must be assigned before initViews, because setLoginLogoutTextView
        // and initReferralOption both read preferences.
        mSharedPreferencesManager = new SharedPreferencesManager(getParentFragment().getActivity());
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            UserProfileFragment.setCurrentScreen("MyAccount Screen");
            if (UserProfileFragment.isUserProfileVisible) {
                UserProfileFragment.tagUserProfileScreen();
            }
        }
    }

    private void initViews(View view) {
        mMyAccountMyOrdersTextView = (RippleView) view.findViewById(R.id.myAccountMyOrdersTextView);
        mMyAccountMyAddressesTextView = (RippleView) view.findViewById(R.id.myAccountMyAddressesTextView);
        mMyAccountLogoutTextView = (RippleView) view.findViewById(R.id.myAccountLogoutTextView);
        mMyAccountMySettingsTextView = (RippleView) view.findViewById(R.id.myAccountMySettingsTextView);
        mHelpCenterRippleView = (RippleView) view.findViewById(R.id.help_center_rippleview);
        mLoginLogoutTextView = (Button) view.findViewById(R.id.loginLogoutTextView);
        mMyWalletRippleView = (RippleView) view.findViewById(R.id.myWalletRippleView);
        // Must follow the findViewById calls, since it writes to the button and the settings row.
        setLoginLogoutTextView();
        mMyAccountMyOrdersTextView.setOnRippleCompleteListener(this);
        mMyAccountMyAddressesTextView.setOnRippleCompleteListener(this);
        mMyAccountLogoutTextView.setOnRippleCompleteListener(this);
        mMyAccountMySettingsTextView.setOnRippleCompleteListener(this);
        mMyWalletRippleView.setOnRippleCompleteListener(this);
        mHelpCenterRippleView.setOnRippleCompleteListener(this);

        //initialize "refer and earn" option.
        initReferralOption(view);
        // The dialog is built once per view here; loadAddressList shows it and the load callbacks
        // dismiss it.
        initProgressDialog();
    }

    /**
     * Enables and shows the referral option if it is both active and enabled.
     */
    private void initReferralOption(View view) {
        mReferAndEarnRippleView = (RippleView) view.findViewById(R.id.referAndEarnRippleView);
        mReferAndEarnTextView = (TextView) view.findViewById(R.id.referAndEarnTextView);

        // The remote flag is written to preferences before the stored active flag is read, and the
        // row appears only when both are true; for example, enabled remotely but inactive in
        // preferences hides both the row and its divider.
        boolean isReferralEnabled = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("referral"));
        mSharedPreferencesManager.setReferralEnabled(isReferralEnabled);

        boolean isReferralActive = mSharedPreferencesManager.isReferralActive();
        Logger.d("debuglogging", TAG + " : initReferralOption() : " + "isReferralActive : "
                + isReferralActive + ", isReferralEnabled : " + isReferralEnabled);

        if(isReferralActive && isReferralEnabled) {
            view.findViewById(R.id.referralDividerView).setVisibility(View.VISIBLE);
            mReferAndEarnRippleView.setVisibility(View.VISIBLE);
            // The listener is attached only in this branch, so a hidden row never reaches the
            // referral case in onComplete.
            mReferAndEarnRippleView.setOnRippleCompleteListener(this);
        } else {
            view.findViewById(R.id.referralDividerView).setVisibility(View.GONE);
            mReferAndEarnRippleView.setVisibility(View.GONE);
        }
    }


    private void setLoginLogoutTextView() {
        // Applies the same label and visibility rule as the broadcast receiver, but from the
        // stored login state at build time.
        if (mSharedPreferencesManager.getLoggedIn()) {
            mLoginLogoutTextView.setText("Logout");
            mMyAccountMySettingsTextView.setVisibility(View.VISIBLE);
        } else {
            mLoginLogoutTextView.setText("Login");
            mMyAccountMySettingsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Orders, addresses and wallet open only for a logged-in user; otherwise the host's
        // login/logout option runs instead. The logout row always delegates to that option,
        // whatever the state.
        switch (rippleView.getId()) {
            case R.id.myAccountMyOrdersTextView:
                // Login state is read from the host activity's own preferences manager, which
                // requires the host to be a TabbedHomeActivity.
                if (((TabbedHomeActivity) getActivity()).mSharedPreferencesManager.getLoggedIn()) {
                    EventManager.log("My Orders Clicked");
                    startActivity(new Intent(getActivity(), OrdersActivity.class));
                } else
                    ((TabbedHomeActivity) getActivity()).onLoginLogoutOptionClicked();
                // Runs in both branches; its "Logged In" attribute records which branch was taken,
                // while the log call above fires only for a logged-in user.
                tagMyOrdersClicked();
                break;
            case R.id.myAccountMyAddressesTextView:
                EventManager.log("My Address Clicked");
                if (((TabbedHomeActivity) getActivity()).mSharedPreferencesManager.getLoggedIn()) {
                    loadAddressList();
                } else {
                    ((TabbedHomeActivity) getActivity()).onLoginLogoutOptionClicked();
                }
                break;
            case R.id.myAccountLogoutTextView:
                ((TabbedHomeActivity) getActivity()).onLoginLogoutOptionClicked();
                EventManager.log("Logout clicked");
                break;
            case R.id.myAccountMySettingsTextView:
                EventManager.log("Notification Settings Clicked");
                openNotificationSettingsActivity();
                break;
            case R.id.myWalletRippleView:
                EventManager.log("My Wallet Clicked");
                if (((TabbedHomeActivity) getActivity()).mSharedPreferencesManager.getLoggedIn()) {
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                } else {
                    ((TabbedHomeActivity) getActivity()).onLoginLogoutOptionClicked();
                }
                break;
            case R.id.help_center_rippleview:
                EventManager.log(getContext().getResources().getString(R.string.help_panel) + " Clicked");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type", "Web");
                // The page address comes from remote config under the contact-us key, so it can
                // change without a new build.
                intent.putExtra("webLink", mFirebaseRemoteConfig.getString(EventManager.CONTACT_US_URL));
                intent.putExtra("title", getContext().getResources().getString(R.string.help_panel));
                startActivity(intent);
                tagHelpCenterClicked();
                break;

            case R.id.referAndEarnRippleView:
                tagEventReferAndEarnClicked();
                Intent referralIntent = new Intent(getActivity(), ReferAndEarnInfoActivity.class);
                startActivity(referralIntent);
                break;

        }
    }

    private void tagEventReferAndEarnClicked() {
        EventManager.log("Refer and Earn Clicked");

        // Each referral click is tagged with the user's email attribute and this class's TAG as
        // the source.
        HashMap<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventAttributes.put("Source", TAG);

        EventManager.tagEvent("Refer and Earn Clicked", eventAttributes);
    }

    private void openNotificationSettingsActivity() {
        startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading_addresses));
        // Cancelling the dialog, for example with the back button, cancels the running address
        // task with interruption allowed.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mListAddressAsync != null) {
                    mListAddressAsync.cancel(true);
                }
            }
        });
    }

    @Override
    public void loadAddressList() {
        // Stored addresses are cleared before the request, so a failed fetch leaves no earlier
        // list behind.
        mProgressDialog.show();
        mSharedPreferencesManager.clearAddresses();
        HashMap<String, String> headerMap = new HashMap<>();
        // If the stored login response is not JSON or lacks a field, the exception is sent to
        // Crashlytics and the request still goes out with only the headers added before the
        // failure; for example, a missing "client" array leaves access-token set but client,
        // token-type, uid, app_source and app_version absent.
        try {
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject headerObject = jsonObject.getJSONObject("mHeaders");
            // Each auth header is the first element of an array under "mHeaders"; for
            // {"mHeaders":{"uid":["a"]}} the uid header becomes "a".
            headerMap.put("access-token", headerObject.getJSONArray("access-token").get(0)
                    .toString());
            headerMap.put("client", headerObject.getJSONArray("client").get(0).toString());
            headerMap.put("token-type", headerObject.getJSONArray("token-type").get(0).toString());
            headerMap.put("uid", headerObject.getJSONArray("uid").get(0).toString());
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        Request getAddressListRequest = new Request.RequestBuilder("https://api.shop.example/api/v1/user/addresses", Request
                .RequestTypeEnum.GET)
                .setHeaders(headerMap)
                .build();
        // A new task is built for each call, because the task is executed once per instance.
        mListAddressAsync = new ListAddressAsync(this, getActivity());
        mListAddressAsync.executeTask(new Request[]{getAddressListRequest});
    }

    @Override
    public void loadAddressFailed(Response response) {
        // The dialog is dismissed before the isAdded check, so it closes even when the fragment
        // has already detached.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (!isAdded()) {
            return;
        }
        // A response code of 0 is treated as no connection; any other code shows the generic
        // loading error.
        if (response.getResponseCode() == 0) {
            showSnackBar(getString(R.string.no_internet));
        } else {
            showSnackBar(getString(R.string.problem_loading_data));
        }
    }

    @Override
    public void loadAddressSuccess(Response response) {
        // Nothing runs once the fragment is detached, since getString and startActivity need an
        // attached fragment.
        if (isAdded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // 200 stores the body and opens the address list; 204 (no content) opens the
            // add-address form; any other code, such as 500, falls through to loadAddressFailed
            // and shows the generic error.
            if (response.getResponseCode() == 200) {
                String body = response.getBody();
                mSharedPreferencesManager.setAddresses(body);
                startActivity(new Intent(getActivity(), UserProfile_ViewAddressActivity.class));
            } else if (response.getResponseCode() == 204) {
                //Clearing previous saved addresses.
                mSharedPreferencesManager.clearAddresses();
                Intent intent = new Intent(getActivity(), UserProfile_AddBillingShippingActivity.class);
                // Tells the form whether device location is currently enabled, as reported by
                // Utils.isLocationEnabled.
                intent.putExtra("isEnabled", Utils.isLocationEnabled(getActivity()));
                startActivity(intent);
            } else {
                loadAddressFailed(response);
            }
        }
    }

    private void showSnackBar(String message) {
        // Anchored to the activity's content view so it shows regardless of this fragment's
        // layout; the action has no listener.
        Snackbar snackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("Action", null);
        snackBar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
        snackBar.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver stops updating this fragment once
        // it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginBroadcastReciever);
    }

    private void tagHelpCenterClicked() {
        // Help clicks carry the source, login state and email attribute, and are tagged after the
        // help page is started.
        HashMap<String, String> eventAttributes = new HashMap<String, String>();
        eventAttributes.put("Source", "My Account");
        eventAttributes.put("Logged In", String.valueOf(mSharedPreferencesManager.getLoggedIn()));
        eventAttributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        EventManager.tagEvent("Help Center Clicked", eventAttributes);
    }

    private void tagMyOrdersClicked() {
        // Holds the same attributes as the help center event, tagged under the orders event name.
        HashMap<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("Source", "My Account");
        eventAttributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventAttributes.put("Logged In", String.valueOf(mSharedPreferencesManager.getLoggedIn()));

        EventManager.tagEvent("My Orders Clicked", eventAttributes);
    }
}
