/*
 * Shows a scrollable explanation screen that asks for the GET_ACCOUNTS and READ_PHONE_STATE
 * runtime permissions. The next button first scrolls to the bottom; later presses call next().
 * next() finishes when both permissions are granted, opens the app settings page in settings mode,
 * or sends a system request through initPermissionChecking. onRequestPermissionsResult stores
 * never-ask flags for permanently denied permissions and always finishes. The preference holding
 * the installed-apps consent is written only by the dialog in showInstalledAppsPermissionDialog.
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

public class RequestPermissionsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Prefix for the message sent to Crashlytics when tagInstalledAppsPermission fails.
     */
    private final String TAG = RequestPermissionsActivity.class.getSimpleName();

    private Button mNextButton;
    private Button mSkipButton;

    private ScrollView mScrollView;
    private TextView mPermissionsTextView;

    public static int REQUEST_CODE = 9000;
    /**
     * Becomes true on the first next press that actually scrolls, after which next presses go
     * straight to next().
     */
    private boolean mScrolledToBottom = false;

    Context mContext = this;
    /**
     * Request code shared by requestPermissions and the switch in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS = 0;

    Boolean mContactsPermGranted = false;
    Boolean mStoragePermGranted = false;
    Boolean mSmsPermGranted = false;
    Boolean mPhoneStatePermGranted = false;

    /**
     * When true, next() opens app settings instead of asking again; only checkPermissionsGranted
     * sets it, and only after mShouldShowSettings.
     */
    Boolean mShouldOpenSettings = false;
    /**
     * Marks that a system request has been sent at least once.
     */
    Boolean mShouldShowSettings = false;

    SharedPreferencesManager mSharedPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_permissions);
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
    }

    /**
     * Called only from next() after the both-granted case, so the list normally holds one or two
     * entries. If it is empty, nothing happens and the screen stays open.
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
            ActivityCompat.requestPermissions(this,
                    permissionsToBeRequested.toArray(new String[permissionsToBeRequested.size()]), MY_PERMISSIONS);
            mShouldShowSettings = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // setResult sits inside the MY_PERMISSIONS case, while finish() below runs for any request
        // code. Another code therefore closes the activity with whatever result was set before.
        switch (requestCode) {
            case MY_PERMISSIONS: {

                // The live permission state is checked, not grantResults. If the permission is
                // denied and there is no rationale after a request, it is treated as permanently
                // denied and stored as a never-ask flag.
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

                setResult(RESULT_OK);
            }
        }

        finish();

    }

    /**
     * Finishes with RESULT_OK when GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are
     * all granted. If none of the three has a rationale and a request was made, it switches the
     * button and message to settings mode.
     */
    private void checkPermissionsGranted() {

        if ((ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {

            setResult(RESULT_OK);
            finish();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.GET_ACCOUNTS) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {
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
                if (mScrolledToBottom) {
                    next();
                } else {
                    // fullScroll returns false when the bottom is already visible, so short
                    // content moves on at the first press.
                    if (mScrollView.fullScroll(View.FOCUS_DOWN)) {
                        mScrolledToBottom = true;
                    } else {
                        next();
                    }
                }
                break;

            case R.id.skipButton:
                // Skip finishes without touching any preference, so the ask-for-permission flag
                // stays as it was.
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

    private void next() {


        // Both fields are refreshed from the live state on each press. Returning from settings
        // with both permissions granted lets the next press finish.
        mContactsPermGranted = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
        mPhoneStatePermGranted = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (mContactsPermGranted && mPhoneStatePermGranted) {
            setResult(RESULT_OK);
            // The ask-for-permission flag is cleared only on this fully granted path.
            mSharedPreferencesManager.setAskForPermission(false);
            finish();
        } else if (mShouldOpenSettings) {

            //Open settings command
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse("package:" + getPackageName()));
            // The "package:" URI opens this app's own details page; the activity stays open
            // underneath.
            startActivity(intent);

        } else {
            initPermissionChecking();
        }
    }

    /**
     * Builds a consent dialog that cannot be cancelled. ALLOW stores "Allowed" and DENY stores
     * "Denied"; each then logs the choice and finishes with RESULT_OK.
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
                // Runs after the preference write so the event carries the new value.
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

        // Only the two buttons can close the dialog.
        alertDialogBuilder.setCancelable(false);

        AlertDialog permissionDialog = alertDialogBuilder.create();
        // getButton returns the buttons only after show(), so styling has to come after it.
        permissionDialog.show();
        permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#00A298"));
        permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#00A298"));
        permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        permissionDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setPadding(50, 50, 55, 65);
        permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setPadding(50, 50, 55, 65);

    }

    /**
     * Logs the stored consent together with EventManager's email key and value. Exceptions are
     * printed and reported to Crashlytics with TAG, and are not rethrown, so the dialog handlers
     * still reach finish().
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
