/*
 * Shows a scrollable explanation screen that asks for the GET_ACCOUNTS and READ_PHONE_STATE
 * runtime permissions and then for an in-app consent to read installed apps. The results are
 * stored through SharedPreferencesManager. initViews hides each explanation block whose permission
 * is already granted or flagged never-ask, and hides the installed-apps block when the stored
 * consent is "Allowed". The next button first scrolls the text to the bottom; later presses go to
 * next(), which finishes, opens the app's system settings page, or requests the missing
 * permissions. After the system answers, never-ask flags are recorded and the consent dialog is
 * shown. Every finish() call in this class comes right after setResult(RESULT_OK).
 */
package com.synera.android.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.EventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestInstalledAppsPermissionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Prefix for the message sent to Crashlytics when tagInstalledAppsPermission fails.
     */
    private final String TAG = RequestPermissionsActivity.class.getSimpleName();

    Button mNextButton;
    Button mSkipButton;

    private ScrollView mScrollView;
    private LinearLayout mContactsPermissionText;
    private LinearLayout mSMSPermissionText;
    private LinearLayout mPhoneStatePermissionText;
    private LinearLayout mInstalledAppsPermissionText;
    TextView mPermissionsTextView;

    public static int REQUEST_CODE = 9000;
    /**
     * Becomes true on the first next press that actually scrolls the ScrollView; after that every
     * next press goes straight to next().
     */
    private boolean mScrolledToBottom = false;

    Context mContext = this;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS = 0;

    Boolean mContactsPermGranted = false;
    Boolean mStoragePermGranted = false;
    Boolean mSmsPermGranted = false;
    Boolean mPhoneStatePermGranted = false;

    /**
     * When true, next() opens the app details settings screen instead of asking the system again;
     * only checkPermissionsGranted sets it, and only once mShouldShowSettings is true.
     */
    Boolean mShouldOpenSettings = false;
    /**
     * Set after initPermissionChecking has sent a system permission request, so settings mode can
     * only follow at least one real request.
     */
    Boolean mShouldShowSettings = false;

    SharedPreferencesManager mSharedPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_installedapps_permissions);
        mSharedPreferencesManager = new SharedPreferencesManager(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {

        mScrollView = findViewById(R.id.scrollView);

        mNextButton = findViewById(R.id.nextButton);
        mSkipButton = findViewById(R.id.skipButton);

        mNextButton.setOnClickListener(this);
        mSkipButton.setOnClickListener(this);

        mPermissionsTextView = findViewById(R.id.permissionsTextView);

        mContactsPermissionText = findViewById(R.id.contactsPermissionText);
        mPhoneStatePermissionText = findViewById(R.id.phoneStatePermissionText);
        mSMSPermissionText = findViewById(R.id.smsPermissionText);
        mInstalledAppsPermissionText = findViewById(R.id.installedAppsPermissionText);

        // The block is shown only while the permission is missing and not flagged never-ask.
        // Example: the user earlier denied with "don't ask again", onRequestPermissionsResult
        // stored the flag, and the block is now GONE.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED &&
                !mSharedPreferencesManager.getNeverAskForContactsPermission()) {
            mContactsPermissionText.setVisibility(View.VISIBLE);
        } else {
            mContactsPermissionText.setVisibility(View.GONE);
        }

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
                !mSharedPreferencesManager.getNeverAskForPhoneStatePermission()) {
            mPhoneStatePermissionText.setVisibility(View.VISIBLE);
        } else {
            mPhoneStatePermissionText.setVisibility(View.GONE);
        }

        // Any stored value other than exactly "Allowed", including "Denied", keeps the
        // installed-apps block visible, and that visibility later decides whether the consent
        // dialog appears.
        if(mSharedPreferencesManager.getInstalledAppsPermission().equals("Allowed")) {
            mInstalledAppsPermissionText.setVisibility(View.GONE);
        } else {
            mInstalledAppsPermissionText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the list from permissions still missing at this moment, so granted ones are never
     * asked for again. An empty list skips the system request and goes straight to the consent
     * dialog or to finishing.
     */
    private void initPermissionChecking() {
        List<String> permissionsToBeRequested = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            permissionsToBeRequested.add(Manifest.permission.GET_ACCOUNTS);
        }

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToBeRequested.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!permissionsToBeRequested.isEmpty()) {
            // The request runs asynchronously; the answer comes back in onRequestPermissionsResult
            // under MY_PERMISSIONS, and this method returns at once.
            ActivityCompat.requestPermissions(this,
                    permissionsToBeRequested.toArray(new String[permissionsToBeRequested.size()]), MY_PERMISSIONS);
            mShouldShowSettings = true;
        } else {
            // Both checks must pass: the block must have been visible when initViews ran, and the
            // consent must still not be "Allowed".
            if(mInstalledAppsPermissionText.getVisibility() == View.VISIBLE && !mSharedPreferencesManager.getInstalledAppsPermission().equals("Allowed")) {
                showInstalledAppsPermissionDialog();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS: {

                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {

                    mContactsPermGranted = true;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.GET_ACCOUNTS)) {

                    mSharedPreferencesManager.setNeverAskForContactsPermission(true);
                }

                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                    mPhoneStatePermGranted = true;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {

                    mSharedPreferencesManager.setNeverAskForPhoneStatePermission(true);
                }

            }
        }

        // Runs for every requestCode, outside the switch, so the screen always moves on to the
        // consent dialog or finishes after a system answer.
        if(mInstalledAppsPermissionText.getVisibility() == View.VISIBLE && !mSharedPreferencesManager.getInstalledAppsPermission().equals("Allowed")) {
            showInstalledAppsPermissionDialog();
        } else {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Does nothing while GET_ACCOUNTS and WRITE_EXTERNAL_STORAGE are both granted. If neither has
     * a rationale to show and a request was already made, it switches the next button and message
     * to settings mode.
     */
    private void checkPermissionsGranted() {

        if ((ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // Nothing to do once both are granted
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.GET_ACCOUNTS)) {
            if (mShouldShowSettings) {
                mNextButton.setText(R.string.permissions_settings);
                mPermissionsTextView.setText(R.string.grant_permissions_from_settings);

                mShouldOpenSettings = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                // fullScroll returns false when the bottom is already on screen. Example: short
                // text that fits the screen means the first press calls next() at once; longer
                // text takes two presses.
                if (mScrolledToBottom) {
                    next();
                } else {
                    if (mScrollView.fullScroll(View.FOCUS_DOWN)) {
                        mScrolledToBottom = true;
                    } else {
                        next();
                    }
                }
                break;

            case R.id.skipButton:
                // Skipping stores the consent as "Denied" and leaves both runtime permissions and
                // the ask-for-permission flag unchanged.
                mSharedPreferencesManager.setInstalledAppsPermission("Denied");
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Finishes and clears the ask-for-permission flag only when both permissions are granted and
     * the consent is "Allowed". Otherwise it opens settings if settings mode is on, or starts a
     * new request.
     */
    private void next() {


        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                mSharedPreferencesManager.getInstalledAppsPermission().equals("Allowed")) {
            setResult(RESULT_OK);
            mSharedPreferencesManager.setAskForPermission(false);
            finish();
        } else if (mShouldOpenSettings) {

            //Open settings command
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory("android.intent.category.DEFAULT");
            // The "package:" URI points the settings screen at this app. onResume re-checks
            // nothing, so the state is only re-read on the next button press.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);

        } else {
            initPermissionChecking();
        }
    }

    /**
     * Builds a consent dialog with a plain TextView as its body. Each button stores its choice,
     * logs it, closes the dialog and finishes the activity.
     */
    private void showInstalledAppsPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        TextView dialogMessText = new TextView(this);

        dialogMessText.setText(R.string.installedapps_permission_dialog_text);
        dialogMessText.setTextColor(Color.BLACK);
        dialogMessText.setPadding(75, 75, 75, 25);
        dialogMessText.setTextSize(18);

        alertDialogBuilder.setView(dialogMessText);

        alertDialogBuilder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSharedPreferencesManager.setInstalledAppsPermission("Allowed");
                setResult(RESULT_OK);
                // Called after the preference is written, because the event reads the consent
                // value back from preferences.
                tagInstalledAppsPermission();
                dialog.cancel();
                finish();
            }
        });

        alertDialogBuilder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSharedPreferencesManager.setInstalledAppsPermission("Denied");
                setResult(RESULT_OK);
                tagInstalledAppsPermission();
                dialog.cancel();
                finish();
            }
        });

        // Back presses and outside taps cannot dismiss the dialog, so the activity can only leave
        // this step through one of the two buttons.
        alertDialogBuilder.setCancelable(false);

        AlertDialog permissionDialog = alertDialogBuilder.create();
        // The buttons are styled after show() because getButton only returns them once the dialog
        // has built its views.
        permissionDialog.show();
        permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#00A298"));
        permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#00A298"));
        permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        permissionDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setPadding(50, 50, 55, 55);
        permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setPadding(50, 50, 55, 55);

    }

    /**
     * Sends an analytics event with EventManager's email key and value plus the currently stored
     * consent. Any exception is printed and reported to Crashlytics with TAG and the method name,
     * so a logging failure cannot stop the caller's finish().
     */
    private void tagInstalledAppsPermission() {
        try {
            HashMap<String, String> installAppsPermEventProperties = new HashMap<>();
            installAppsPermEventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            installAppsPermEventProperties.put("Installed Apps Permission",
                    mSharedPreferencesManager.getInstalledAppsPermission());

            EventManager.tagEvent("Installed Apps Permission", installAppsPermEventProperties);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG +
                    "\ntagInstalledAppsPermission()" + "\n" + e.toString()));
        }
    }

}
