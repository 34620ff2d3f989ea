/*
 * Re-prompts the user to enable notifications. askPermissionDialog checks whether the app's
 * notifications are enabled and, if not, shows a non-cancelable dialog whose message comes from
 * Firebase Remote Config. ALLOW opens the app's system notification settings and CANCEL dismisses
 * the dialog; both record the choice through Firebase and Fabric. Shared preference counters are
 * cleared when notifications are found enabled and adjusted each time the dialog is shown.
 */
package com.synera.android.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.network.FirebaseRemoteConfigSingleton;

import java.util.HashMap;

public class NotificationPermissionManager {
    private Context context;
    private NotificationManagerCompat mNotificationManager;
    private SharedPreferencesManager mSharedPreferenceManager;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Returns a fresh instance on every call, so no state carries over between calls.
     */
    public static NotificationPermissionManager getInstance(Context context) {
        return new NotificationPermissionManager(context);
    }

    private NotificationPermissionManager(Context context) {
        this.context = context;
        mNotificationManager = NotificationManagerCompat.from(context);
        mSharedPreferenceManager = new SharedPreferencesManager(context);
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getRemoteConfig();
    }

    private boolean checkNotificationPermission() {
        if(mNotificationManager != null && mNotificationManager.areNotificationsEnabled())
            return true;

        return false;
    }

    /**
     * Has a side effect: when notifications are enabled, it clears the stored prompt launch count
     * before returning false.
     */
    private boolean shouldAskForNotificationPermission() {
        boolean notificationPermissionAllowed = checkNotificationPermission();

        //Notifications already allowed: reset the prompt counter
        if(notificationPermissionAllowed)
            mSharedPreferenceManager.clearNotificationPromptLaunchCount();

        return !notificationPermissionAllowed;
    }

    public void askPermissionDialog() {
        if(!shouldAskForNotificationPermission())
            return;

        // The message is read with the key that Utils.getFirebaseRemoteConfigKey builds from
        // "reprompt_message". Because setCancelable(false) stops back presses and outside taps
        // from dismissing it, only the two buttons close the dialog.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(mFirebaseRemoteConfig.getString(Utils.getFirebaseRemoteConfigKey("reprompt_message")))
                .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        goToNotificationSettings(context);
                        tagNotificationAllowed("Allowed");
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tagNotificationAllowed("Cancelled");
                    }
                })
                .show();

        // show() returns at once, so these updates run as soon as the dialog appears, before the
        // user picks a button. The prompt count goes to 0, the login fragment is marked shown, and
        // the launch count drops by one.
        mSharedPreferenceManager.setNotificationPromptLaunchCount(0);
        mSharedPreferenceManager.setLoginFragmentShown(true);
        mSharedPreferenceManager.setLaunchCount(mSharedPreferenceManager.getLaunchCount() - 1);
    }

    /**
     * Picks the settings screen by API level. Oreo and later open the app notification page with
     * the standard package extra. Lollipop through N_MR1 use the same action with "app_package"
     * and "app_uid" extras. Older versions open the app details page through a package URI.
     */
    public static void goToNotificationSettings(Context context) {
        Intent intent = new Intent();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        }
        context.startActivity(intent);
    }

    /**
     * Uses the unfiltered map overload, so Firebase logs "reprompt_allowed" with all keys, a name
     * tagFirebaseAnalyticsNewEvent would drop.
     */
    private void tagNotificationAllowed(String eventState) {
        HashMap<String,String> eventProperties = new HashMap<>();
        eventProperties.put("Event State", eventState);
        eventProperties.put("Email Id", NewEventManager.getEmailId());

        FirebaseAnalyticsManager.tagFirebaseAnalyticsEvent("Reprompt Allowed", eventProperties);
        FabricManager.tagFabricAnswersEvent("Reprompt Allowed", eventProperties);
    }
}
