/*
 * Builds the settings screen: help and feedback, legal pages, sharing and rating, a notification
 * switch, and a developer testing panel. onViewCreated creates the SharedPreferencesManager first.
 * The init methods then find each view and register this fragment as its listener, so every
 * RippleView tap arrives in onComplete and every plain click in onClick, each switching on the
 * view id. Most actions tag an analytics event through EventManager and then either open
 * WebViewActivity with a URL from Firebase Remote Config, call a Utils helper, or write a
 * preference. Stored preferences are the source of truth for the checkbox and toggles, which are
 * set from them on creation and again after each change.
 */
package com.synera.android.ui.fragments;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.OrderReturns.ReturnSuccess;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ReturnSuccessActivity;
import com.synera.android.ui.activities.SplashActivity;
import com.synera.android.ui.activities.WebViewActivity;

import java.util.HashMap;

public class SettingsFragment extends Fragment implements RippleView.OnRippleCompleteListener, View.OnClickListener{
    private static final String TAG = SettingsFragment.class.getSimpleName();
    RippleView mTermsServiceRippleView;
    TextView mBuildNumberTextView;
    RippleView mFeedBackRippleView;
    RippleView mShowNotificationRippleView;
    CheckBox mShowNotificationCheckBox;
    RippleView mContactUsRippleView;
    RippleView mPrivacyPolicyRippleView;

    RippleView mNeedHelpRippleView;

    RippleView mRateUsRippleView;
    RippleView mUpdateAppRippleView;
    RippleView mShareAppRippleView;

    RippleView mShareAndEarnRippleView;

    Boolean shareAppClicked = false;
    SharedPreferencesManager mSharedPreferencesManager;
    private boolean showUpdate;

    RelativeLayout mTestingRLL;
    EditText mIpEditText;
    LinearLayout mIpLL;
    EditText mCcEditText;
    LinearLayout mCcLL;
    Button mSaveIpButton;
    Button mSaveCcButton;
    ToggleButton mStagingToggleButton;
    ToggleButton mUsToggleButton;
    LinearLayout mStagingLL;
    LinearLayout mUsLL;
    LinearLayout mFcmTokenLL;

    LinearLayout mTestActivityLayout;
    TextView mTestActivityNameTextView;
    Button mTestButton;


    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads the
     * arguments back.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The manager must exist before initViews, since the notification checkbox, both toggles
        // and both text fields take their starting values from it.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());

        initViews(view);
    }

    private void initViews(View view) {
        initSupportView(view);
        initLoveView(view);
        initInfoView(view);
        initNotificationsView(view);
        initTestingView(view);
    }

    private void initTestingView(View view) {
        mTestingRLL = (RelativeLayout) view.findViewById(R.id.testingRLL);
        mFcmTokenLL = (LinearLayout) view.findViewById(R.id.fcmTokenLL);
        mFcmTokenLL.setOnClickListener(this);
        // The FCM token row is hidden here even though it gets a click listener; its click copies
        // the token to the clipboard.
        mFcmTokenLL.setVisibility(View.GONE);


        mStagingLL = (LinearLayout) view.findViewById(R.id.stagingLL);
        mUsLL = (LinearLayout) view.findViewById(R.id.usLL);
        mStagingToggleButton = (ToggleButton) view.findViewById(R.id.stagingToggleButton);
        mUsToggleButton = (ToggleButton) view.findViewById(R.id.usToggleButton);
        mStagingLL.setOnClickListener(this);
        mUsLL.setOnClickListener(this);
        mStagingToggleButton.setOnClickListener(this);
        mUsToggleButton.setOnClickListener(this);

        // Two boolean resources decide which testing rows show. Both false hides the whole testing
        // section. Staging true with US false hides only the US row. US true with staging false
        // hides only the staging row. Both true leaves everything visible.
        boolean isStagingFlagOn = getResources().getBoolean(R.bool.test_for_staging);
        boolean isUsFlagOn = getResources().getBoolean(R.bool.test_for_US);
        if (!isStagingFlagOn && !isUsFlagOn) {
            mTestingRLL.setVisibility(View.GONE);
        } else if (!isUsFlagOn) {
            mUsLL.setVisibility(View.GONE);
        } else if (!isStagingFlagOn) {
            mStagingLL.setVisibility(View.GONE);
        }


        // The toggles mirror the stored test flags, so after a restart through SplashActivity they
        // show the state that was saved.
        if (mSharedPreferencesManager.getStagingApkTest()) {
            mStagingToggleButton.setChecked(true);
        } else {
            mStagingToggleButton.setChecked(false);
        }

        if (mSharedPreferencesManager.getUsApkTest()) {
            mUsToggleButton.setChecked(true);
        } else {
            mUsToggleButton.setChecked(false);
        }

        // Both fields are prefilled with the saved server IP and country code, and they are
        // written back only when the matching save button is pressed.
        mIpEditText = (EditText) view.findViewById(R.id.ipEditText);
        mIpEditText.setText(mSharedPreferencesManager.getServerIp());
        mSaveIpButton = (Button) view.findViewById(R.id.saveIpButton);
        mSaveIpButton.setOnClickListener(this);

        mCcEditText = (EditText) view.findViewById(R.id.ccEditText);
        mCcEditText.setText(mSharedPreferencesManager.getCountryCode());
        mSaveCcButton = (Button) view.findViewById(R.id.saveCcButton);
        mSaveCcButton.setOnClickListener(this);

        // The test activity layout is hidden, and no click listener is set on it here.
        mTestActivityLayout = (LinearLayout) view.findViewById(R.id.test_activity_layout);
        mTestActivityLayout.setVisibility(View.GONE);
    }

    /**
     * Parses the fixed JSON from getTestResponse into a ReturnSuccess with Gson and passes it to
     * ReturnSuccessActivity as the "Return Success" extra. CLEAR_TOP together with SINGLE_TOP
     * reuses an existing instance of that activity in the task rather than stacking a new one.
     */
    private void onTestActivityClicked() {
        ReturnSuccess returnSuccess = new Gson().fromJson(getTestResponse(), ReturnSuccess.class);
        Intent i = new Intent(getActivity(), ReturnSuccessActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("Return Success", returnSuccess);
        getActivity().startActivity(i);
    }

    /**
     * Returns a sample body with an id of 70 and a success_msg array of eleven strings, several of
     * them repeated, for Gson to map in onTestActivityClicked.
     */
    private String getTestResponse() {
        return "{\n" +
                " \"id\": 70,\n" +
                " \"success_msg\": [\n" +
                "   \"Your return request has been received successfully.\",\n" +
                "   \"To avail the refund amount or for replacement, kindly ship the product to the address mentioned in the email. Ensure item is unused, unwashed and has all original tags with which it was shipped.\",\n" +
                "   \"As soon as you have shipped the product, go to the 'Pennding Returns' tab in 'My Orders or Purchases' section.\",\n" +
                "   \"In 'Pending Returns' tab, fill the 'Courier Company' and 'Tracking Number' with which you have shipped your product.\",\n" +
                "   \"Incase of damaged / wrong product, images uploaded by you will be verified first. Please wait till your uploaded images is approved by our Support team.\",\n" +
                "   \"You can check your Return request status in 'Pending Returns' tab.\",\n" +
                "   \"Your return request has been received successfully.\",\n" +
                "   \"As soon as you have shipped the product, go to the 'Pennding Returns' tab in 'My Orders or Purchases' section.\",\n" +
                "   \"In 'Pending Returns' tab, fill the 'Courier Company' and 'Tracking Number' with which you have shipped your product.\",\n" +
                "   \"Incase of damaged / wrong product, images uploaded by you will be verified first. Please wait till your uploaded images is approved by our Support team.\",\n" +
                "   \"You can check your Return request status in 'Pending Returns' tab.\"\n" +
                " ]\n" +
                "}";
    }

    /**
     * Shows a fixed message in a padded TextView under an "Invalid Shipping Details" title. The OK
     * listener is empty because an AlertDialog button already dismisses the dialog. Padding is in
     * pixels: 75 on the left, top and right, and 25 on the bottom. setLineSpacing adds 0.5 pixels
     * and multiplies line height by 1.5.
     */
    private void showNewAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        TextView textView = new TextView(getActivity());
        textView.setText("Not this one, You have to enter the shipping details of product shipped by YOU.");
        textView.setTextSize(17);
        textView.setPadding(75, 75, 75, 25);
        textView.setLineSpacing(0.5f, 1.5f);
        builder.setTitle("Invalid Shipping Details");
        builder.setView(textView);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The three support rows report through onComplete once their ripple finishes, not on the raw
     * click.
     */
    private void initSupportView(View view) {
        mNeedHelpRippleView = (RippleView) view.findViewById(R.id.needHelpRippleView);
        mFeedBackRippleView = (RippleView) view.findViewById(R.id.feedbackRippleView);
        mContactUsRippleView = (RippleView) view.findViewById(R.id.contactUsRippleView);
        mNeedHelpRippleView.setOnRippleCompleteListener(this);
        mFeedBackRippleView.setOnRippleCompleteListener(this);
        mContactUsRippleView.setOnRippleCompleteListener(this);
    }

    private void initNotificationsView(View view) {
        mShowNotificationRippleView = (RippleView) view.findViewById(R.id.showNotificationRippleView);
        mShowNotificationCheckBox = (CheckBox) view.findViewById(R.id.showNotificationCheckBox);
        // The checkbox starts from the stored preference and changes only through the ripple row,
        // which keeps box and preference in step.
        mShowNotificationCheckBox.setChecked(mSharedPreferencesManager.getShowNotifications());
        mShowNotificationRippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.d("Settings is :", " Visible to user");
            if (mSharedPreferencesManager.getShowUpdate()) {
                if (mUpdateAppRippleView != null)
                    mUpdateAppRippleView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initLoveView(View view) {
        mRateUsRippleView = (RippleView) view.findViewById(R.id.rateUsRippleView);
        mShareAppRippleView = (RippleView) view.findViewById(R.id.shareAppRippleView);
        // The update row gets a listener like the others; its visibility is changed only in
        // setUserVisibleHint.
        mUpdateAppRippleView = (RippleView) view.findViewById(R.id.updateAppRippleView);

        mShareAndEarnRippleView = (RippleView) view.findViewById(R.id.shareAppAndEarnRippleView);

        mRateUsRippleView.setOnRippleCompleteListener(this);
        mShareAppRippleView.setOnRippleCompleteListener(this);
        mShareAndEarnRippleView.setOnRippleCompleteListener(this);

        mUpdateAppRippleView.setOnRippleCompleteListener(this);
    }

    private void initInfoView(View view) {
        mBuildNumberTextView = (TextView) view.findViewById(R.id.buildNumberTextView);
        mPrivacyPolicyRippleView = (RippleView) view.findViewById(R.id.privacyPolicyRippleView);
        mTermsServiceRippleView = (RippleView) view.findViewById(R.id.termsServiceRippleView);

        // The build label is a fixed string literal, not read from the installed package.
        mBuildNumberTextView.setText("" + "1.7.4");

        mPrivacyPolicyRippleView.setOnRippleCompleteListener(this);
        mTermsServiceRippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Contact Us tags "Contact Us Clicked", opens the remote-config contact URL and then tags
        // "Help Center Clicked", so one tap records two events.
        switch (rippleView.getId()) {
            case R.id.contactUsRippleView:
                tagContactUsClicked();
                Bundle bundle = new Bundle();
                bundle.putString("url", FirebaseRemoteConfigSingleton.getInstance().getString(EventManager
                        .CONTACT_US_URL));
                openWebView(bundle);

                tagHelpCenterClicked();
                break;
            case R.id.feedbackRippleView:
                // Feedback tags nothing here; its event is sent only after a subject is picked in
                // showAlert.
                showAlert();
                break;
            case R.id.privacyPolicyRippleView:
                tagPrivacyPolicyClicked();
                Bundle b = new Bundle();
                b.putString("url", FirebaseRemoteConfigSingleton.getInstance().getString(EventManager.PRIVACY_POLICY_URL));
                openWebView(b);
                break;
            case R.id.termsServiceRippleView:
                tagTermsServiceClicked();
                Bundle a = new Bundle();
                a.putString("url", FirebaseRemoteConfigSingleton.getInstance().getString(EventManager.TERMS_SERVICE_URL));
                openWebView(a);
                break;
            case R.id.needHelpRippleView:
                onNeedHelpClicked();
                break;
            case R.id.shareAppAndEarnRippleView:
                shareApp();
                break;
            // Share App goes through Utils.shareAppByBranch, while Share and Earn goes through
            // shareApp and Utils.shareAppUs.
            case R.id.shareAppRippleView:
                tagShareAppClicked();
                Utils.shareAppByBranch(getActivity());
                break;
            case R.id.rateUsRippleView:
                showRateNowFragment();
                break;
            case R.id.showNotificationRippleView:
                // Toggling must come before tagging so the event records the new state; a box that
                // was checked is logged as "false".
                toggleShowNotifications();
                tagShowNotificationsClicked();
                break;
            case R.id.updateAppRippleView:
                // The update row calls Utils.rateTheApp and then tags "Update App Clicked".
                Utils.rateTheApp(getActivity());
                tagUpdateAppClicked();
                break;
        }
    }

    private void showAlert() {
        // Lets the user pick a feedback subject before sending feedback
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> subjects = new ArrayAdapter<>(
                getActivity(), android.R.layout.select_dialog_singlechoice);
        subjects.add("App feedback");
        subjects.add("Order Status");
        subjects.add("Return Status");
        subjects.add("Suggest App feature");
        subjects.add("Other");
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // which is the index into the adapter, so 0 maps to "App feedback" and 4 maps to "Other".
        // The same subject string goes to Utils.sendFeedback and to the analytics event.
        builder.setAdapter(
                subjects,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Utils.sendFeedback(getActivity(), subjects.getItem(which));
                        tagSendFeedBackClicked(subjects.getItem(which));
                    }
                });
        builder.show();
    }

    private void shareApp() {

        tagShareAndEarnClicked();

        Utils.shareAppUs(getActivity());
    }


    /**
     * Each tag method builds a map holding EventManager's email id key and value and sends one
     * named event.
     */
    private void tagShareAndEarnClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Share and Earn Clicked", map);
    }

    private void tagContactUsClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Contact Us Clicked", map);
    }

    /**
     * Flips the checkbox and the stored preference together. The new value comes from the
     * checkbox's current state, not from the preference.
     */
    private void toggleShowNotifications() {
        if (mShowNotificationCheckBox.isChecked()) {
            mShowNotificationCheckBox.setChecked(false);
            mSharedPreferencesManager.setShowNotifications(false);
        } else {
            mShowNotificationCheckBox.setChecked(true);
            mSharedPreferencesManager.setShowNotifications(true);
        }
    }

    private void tagShowNotificationsClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Show Notifications", String.valueOf(mShowNotificationCheckBox.isChecked()));
        EventManager.tagEvent("Show Notifications Clicked", map);
    }

    private void showRateNowFragment() {
        // Shows the dialog through the activity's framework FragmentManager with an empty tag,
        // then sets the stored rate-or-feedback flag to false straight away.
        RateUsOrGiveFeedbackDialogFragment.newInstance("From App").show(getActivity().getFragmentManager(), "");
        mSharedPreferencesManager.setRateOrFeedbackToShow(false);
    }

    private void openWebView(Bundle b) {
        // The bundle's "url" entry is copied into the intent extras that WebViewActivity receives.
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtras(b);
        getActivity().startActivity(i);

    }

    private void tagSendFeedBackClicked(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("type", type);
        EventManager.tagEvent("Send Feedback Clicked", map);
    }

    private void onNeedHelpClicked() {

        tagNeedHelpClicked();

        Bundle a = new Bundle();
        a.putString("url", FirebaseRemoteConfigSingleton.getInstance().getString(EventManager.FAQ_URL));
        openWebView(a);
    }

    private void tagShareAppClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Share App Clicked", map);
    }

    private void tagPrivacyPolicyClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Privacy Policy Clicked", map);
    }

    private void tagTermsServiceClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Terms and Conditions Clicked", map);
    }

    private void tagNeedHelpClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Need Help Clicked", map);
    }

    private void tagUpdateAppClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Update App Clicked", map);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // By the time the toggle is tapped, Android has already flipped its checked state.
            // startStagingTesting then overwrites it from the stored flag, so the widget always
            // matches the preference.
            case R.id.stagingToggleButton:
                startStagingTesting();
                break;
            case R.id.stagingLL:
                startStagingTesting();
                break;
            case R.id.usToggleButton:
                startUsTesting();
                break;
            case R.id.usLL:
                startUsTesting();
                break;
            case R.id.saveIpButton:
                saveTestServerIp();
                break;
            case R.id.saveCcButton:
                saveTestCountryCode();
                break;
            case R.id.fcmTokenLL:
                copyFcmToken();
                break;
        }
    }

    private void copyFcmToken() {
        // Copies the current token as plain text labelled "FCM Token", shows a long toast, and
        // logs the token under TAG.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("FCM Token", fcmToken);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(getActivity(), "Copied FCM token to clipboard", Toast.LENGTH_LONG).show();
        Logger.d(TAG, fcmToken);
    }

    private void saveTestCountryCode() {
        // The text is stored as typed, without trimming or validation.
        String countryCode = mCcEditText.getText().toString();
        mSharedPreferencesManager.setCountryCode(countryCode);
    }

    private void saveTestServerIp() {
        String serverIp = mIpEditText.getText().toString();
        mSharedPreferencesManager.setServerIp(serverIp);
    }

    private void startStagingTesting() {
        // The preference is written before the restart, so SplashActivity and everything after it
        // see the new staging value; finishing the host activity removes this screen from the back
        // stack.
        mSharedPreferencesManager.setStagingApkTest(!mSharedPreferencesManager.getStagingApkTest());
        mStagingToggleButton.setChecked(mSharedPreferencesManager.getStagingApkTest());

        // Restart the app so the new environment takes effect
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();

    }

    private void startUsTesting() {
        // Unlike staging, the US flag flips without a restart, so it takes effect only where it is
        // next read.
        mSharedPreferencesManager.setUsApkTest(!mSharedPreferencesManager.getUsApkTest());
        mUsToggleButton.setChecked(mSharedPreferencesManager.getUsApkTest());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed key and value into the saved state before the superclass writes its own
        // entries, so the bundle always holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Unlike the other tag methods this one sends no email id; it records the source "Setting" and
     * the stored logged-in flag as text.
     */
    private void tagHelpCenterClicked() {
        HashMap<String, String> map = new HashMap<>();

        map.put("Source", "Setting");
        map.put("Logged In", String.valueOf(mSharedPreferencesManager.getLoggedIn()));

        EventManager.tagEvent("Help Center Clicked", map);
    }
}
