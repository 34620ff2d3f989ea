/*
 * Shows a system notification for a received push Intent, running as an AsyncTask. The constructor
 * stores the push through NotificationsManager and keeps the returned ID as the notification ID.
 * doInBackground fetches the optional image named by the "PushImageHandler" extra through Fresco,
 * retrying, and onPostExecute builds the notification on the main thread with that bitmap. When an
 * image URL was given but no bitmap came back, showTextNotification builds a text-only
 * notification instead, but only when no sync row ID was passed in. Both builders share the same
 * gates: a per-day count in SharedPreferencesManager, a threshold that the "ignore_threshold"
 * extra can bypass, and per-type switches from the stored settings JSON.
 */
package com.synera.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.database.NotificationsManager;
import com.synera.android.database.SyncRequestManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Settings.NotificationSettings;
import com.synera.android.models.Settings.Settings;
import com.synera.android.network.Request;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.SplashActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import org.json.JSONException;

/**
 * Builds and shows the notification for a received push, loading its image first if one is given.
 */
public class SendNotification extends AsyncTask<String, Void, Bitmap> {

    /**
     * Context passed by the caller; it builds the notifications and receives the final
     * received-notification broadcast.
     */
    Context mContext;
    /**
     * The push Intent whose extras supply every title, message, type and image field;
     * onPostExecute also adds a "rowId" extra to it.
     */
    Intent intent;
    private String TAG = SendNotification.class.getSimpleName();
    /**
     * ID of a sync row tied to this push; -1 means none. Above -1, the row is deleted after a full
     * notification is built. Left at -1, a failed image load falls back to a text notification.
     */
    long DB_rowID = -1;
    /**
     * ID from NotificationsManager, used both as the NotificationManager ID and as the
     * PendingIntent request code, so each stored push gets its own notification and click extras.
     */
    int rowId = -1;
    /**
     * Result of the retry loop in doInBackground; the loop stops once this is non-null.
     */
    Bitmap mImageBitmap = null;
    /**
     * Written by the Fresco subscriber callback. Because it is a field, a bitmap that arrives
     * after one getBitmap call has returned is picked up by the next call.
     */
    Bitmap mTempImageBitmap = null;
    /**
     * Raw "PushImageHandler" value, before any scheme is added.
     */
    String url;
    /**
     * Built from the application context when the task is created; it holds the daily count, the
     * last-seen date, the threshold and the settings JSON.
     */
    private SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

    /**
     * Must run before execute: storeNewNotification fixes the notification ID that both display
     * paths and the click PendingIntent rely on. Its long result is cast to int because
     * NotificationManager IDs are ints.
     */
    public SendNotification(Context context, Intent intent, long DB_rowId) {
        this.DB_rowID = DB_rowId;
        this.mContext = context;
        this.intent = intent;
        //here we generate a unique ID for the notification.
        rowId = (int) NotificationsManager.storeNewNotification(intent);
    }

    /**
     * Runs off the main thread, and its return value becomes the onPostExecute argument. It
     * returns null when there is no usable "PushImageHandler" extra, when every attempt fails, or
     * when an exception is thrown.
     */
    @Override
    protected Bitmap doInBackground(String... strings) {
        // All three checks are needed because getExtras can be null and the key can be present
        // with a null value.
        if(intent.getExtras() != null &&
                intent.getExtras().containsKey("PushImageHandler") &&
                intent.getExtras().getString("PushImageHandler") != null) {
            url = intent.getExtras().getString("PushImageHandler");
            try {
                // A scheme is added when missing, so Uri.parse yields a URI the image pipeline can
                // fetch.
                String imageUrl = Utils.addHttpSchemeIfMissing(url);
                Uri imageUri = Uri.parse(imageUrl);
                int retryCount = 0;
                int sleepTime = 60000; // 1 minute
                // At most 10 attempts. The sleep follows every attempt, including the one that
                // succeeds, so the task takes at least one minute whenever an image URL is present
                // and up to about ten minutes when every attempt returns null.
                while(mImageBitmap == null && retryCount < 10) {
                    Logger.d("notificationfix", "retry : " + retryCount);
                    retryCount ++;
                    mImageBitmap = getBitmap(imageUri);
                    try {
                        // The pause also gives a Fresco callback from this attempt time to fill
                        // mTempImageBitmap before the next getBitmap call reads it.
                        Thread.sleep(sleepTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return mImageBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Image Loader" + "\n" + e.toString()));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Starts a Fresco fetch for the decoded image, with auto-rotation on, and returns whatever
     * mTempImageBitmap holds at that moment. The caller's retry loop depends on that field being
     * set later by the callback.
     */
    private Bitmap getBitmap(Uri imageUri) {

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(imageUri)
                .setAutoRotateEnabled(true)
                .build();

        // Passing this task as the caller context lets the pipeline tag the request. The
        // DataSource must be closed, which both callback branches do.
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);

        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result, with no
        // hop to another executor.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The bitmap goes through Bitmap.createBitmap before dataSource.close, which
                // releases the pipeline's reference to the decoded image.
                mTempImageBitmap = Bitmap.createBitmap(bitmap);
                dataSource.close();
             }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>>
                                                 dataSource) {
                // On failure the field is left unchanged, so getBitmap returns null (or an earlier
                // result) and the loop tries again.
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, CallerThreadExecutor.getInstance());

        // The result arrives asynchronously, so this may still be null; the caller retries.
        return mTempImageBitmap;

    }

    /**
     * Runs on the main thread with doInBackground's bitmap. The outer try catches every exception,
     * including null extras or a missing "type", so such a push shows nothing and is only logged.
     */
    @Override
    protected void onPostExecute(Bitmap imageBitmap) {
        super.onPostExecute(imageBitmap);

        // Null-safe here, unlike the later getExtras calls, so the type checks below cannot throw.
        String pushType = intent.getExtras() != null ? intent.getExtras().getString("type") : null;
        // Each "mostLikelyToBuy" type is dropped silently when EventManager has no matching data.
        // In that case the count, the sync row and the broadcast are all left untouched.
        if("mostLikelyToBuyProduct".equalsIgnoreCase(pushType)){
            if(EventManager.getMostLikelyToBuyProduct() == null){
                return;
            }
            }else if("mostLikelyToBuyCategory".equalsIgnoreCase(pushType)){
            if(EventManager.getMostLikelyToBuyCategory() == null){
                return;
            }
        }else if("mostLikelyToBuyDesigner".equalsIgnoreCase(pushType)){
            if(EventManager.getMostLikelyToBuyDesigner() == null){
                return;
            }
        }else if("mostLikelyToBuyDesignerList".equalsIgnoreCase(pushType)){
            if(EventManager.getMostLikelyToBuyDesignerList() == null){
                return;
            }
            }


        // TextUtils.isEmpty is true for null, so a push without an image URL always takes the full
        // path, whether or not a bitmap exists.
        try {
            //if an image url came but the image could not be loaded, show a text notification instead
            if(imageBitmap != null || TextUtils.isEmpty(intent.getExtras().getString("PushImageHandler"))) {
                // Fallback title, used when "notificationMainTitle" is absent.
                String title = "Synera";
                Logger.d(TAG, intent.getExtras().toString());

                if (intent.getExtras().getString("notificationMainTitle") != null) {

                    // Equals with no null check, so a titled push without a "type" throws and is
                    // caught by the outer handler.
                    if (intent.getExtras().getString("type").equals("Rate_Dropped_Cart")) {

                        String notificationTitle;

                        try {
                            // Reads "hex_symbol" as a base-16 code point and puts its character in
                            // front of the title. For example, "41" parses to 65, which becomes
                            // "A", giving a title of "A" plus the main title.
                            String symbol = String.valueOf(Character.toChars((char) Integer.parseInt(intent.getExtras().getString("hex_symbol"), 16)));
                            notificationTitle = symbol + intent.getExtras().getString("notificationMainTitle");
                        } catch (Exception e){
                            // If "hex_symbol" is missing or not valid hex, the "symbol" extra is
                            // parsed the same way. An exception from this second attempt goes to
                            // the outer handler.
                            Crashlytics.logException(new Throwable(TAG + " Currency issue" + "\n" + e.toString()));
                            String symbol = String.valueOf(Character.toChars((char) Integer.parseInt(intent.getExtras().getString("symbol"), 16)));
                            notificationTitle = symbol + intent.getExtras().getString("notificationMainTitle");
                        }

                        title = notificationTitle;

                    } else {

                        title = intent.getExtras().getString("notificationMainTitle");

                    }
                }

                NotificationManager mNotifyManager = Utils.getNotificationManager();

                // On Android O and later, a notification is only shown if the channel named in
                // setChannelId ("synera") exists, so this must run before notify.
                checkNotificaitonFromOreo(mContext);
                // The big-picture style is used only when a bitmap exists. Otherwise it is set to
                // null, and setStyle(null) leaves a plain expanded layout.
                NotificationCompat.Builder mBuilder = null;
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(intent.getExtras().getString("message"));

                if (imageBitmap != null) {
                    bigPictureStyle.bigPicture(imageBitmap);
                } else {
                    bigPictureStyle = null;
                }

                // Tapping the notification opens SplashActivity with a copy of every push extra.
                Intent detailIntent = new Intent(mContext, SplashActivity.class);
                // Must come before getExtras on the next line, because getExtras returns a copy
                // and detailIntent would otherwise lack "rowId".
                intent.putExtra("rowId", rowId);
                detailIntent.putExtras(intent.getExtras());

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(Synera.getAppContext());
                stackBuilder.addParentStack(SplashActivity.class);
                stackBuilder.addNextIntent(detailIntent);
                // The request code rowId keeps each notification's PendingIntent separate.
                // FLAG_UPDATE_CURRENT replaces the extras if the same ID is reused.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(rowId, PendingIntent.FLAG_UPDATE_CURRENT);

                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher_new);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Body text comes from "message", or from "body" when "message" is absent.
                String messageNote = intent.getExtras().getString("message");
                if (messageNote == null)
                    messageNote = intent.getExtras().getString("body");

                // The builder is not shown yet; notify below runs only if the threshold and
                // settings gates pass.
                mBuilder = new NotificationCompat.Builder(mContext)
                        .setLights(Color.GREEN, 100, 2000)
                        .setSmallIcon(getNotificationIcon())
                        .setAutoCancel(true)
                        .setLargeIcon(bitmap)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(messageNote)
                        .setStyle(bigPictureStyle)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{1000, 500})
                        .setChannelId("synera")
                        .setColor(ContextCompat.getColor(mContext, R.color.maron));

                Notification mNotification = mBuilder.build();

                // Event properties: the user email key, the type and the title, with the push
                // extras added in the loop below.
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
                props.put("Notification Type", intent.getExtras().getString("type"));
                props.put("Notification Title", title);

                // Daily reset: nowDay is read before cal is moved to the stored date. Only
                // DAY_OF_YEAR is compared, and a stored date of 0 (never set) always counts as a
                // new day.
                Calendar cal = Calendar.getInstance();
                int nowDay = cal.get(Calendar.DAY_OF_YEAR);
                long oldDate = 0;
                long nowMillis = cal.getTimeInMillis();
                oldDate = sharedPreferencesManager.getLastDate();
                cal.setTimeInMillis(oldDate);
                int oldDay = cal.get(Calendar.DAY_OF_YEAR);
                Logger.d(TAG, String.valueOf(nowDay) + "  " + String.valueOf(oldDay));
                // Example: stored day 120 and today 121 gives a different day, so the count is
                // cleared and today's time is stored. Stored day 121 and today 121 keeps the
                // count.
                if ((oldDate != 0) && (oldDay == nowDay)) {
                    //Same Day. Both time is Same.
                } else {
                    //Different Day. Store the Setting Object.
                    sharedPreferencesManager.clearNotificationCount();
                    sharedPreferencesManager.setLastDate(nowMillis);
                }

                // ignore_threshold overrides the daily notification count threshold
                Boolean ignoreThreshold = false;
                // Boolean.valueOf on the string form is true only for "true" in any letter case;
                // any other value leaves the threshold in force.
                if (intent.getExtras().get("ignore_threshold") != null) {
                    Logger.d(TAG, intent.getExtras().get("ignore_threshold").toString());
                    ignoreThreshold = Boolean.valueOf(intent.getExtras().get("ignore_threshold").toString());
                }
                Integer notificationCount = sharedPreferencesManager.getNotificationCount();
                Integer defaultThreshold = sharedPreferencesManager.getNotificationThreshold();
                String settingsData = sharedPreferencesManager.getNotificationSettings();

                // Example: threshold 5 and count 4 shows the notification, then the count becomes
                // 5. The next push is held back unless ignore_threshold is "true".
                if ((notificationCount < defaultThreshold) || ignoreThreshold) {

                    // With no stored settings JSON, every push under the threshold is shown
                    // whatever its type.
                    if (!TextUtils.isEmpty(settingsData)) {
                        Gson gson = new Gson();
                        NotificationSettings notificationSettings = gson.fromJson(settingsData, NotificationSettings.class);
                        Settings settings = notificationSettings.getSettings();

                        // A null "type" throws on equalsIgnoreCase and lands in the outer catch,
                        // so nothing is shown.
                        String type = intent.getExtras().getString("type");
                        // Each known type is shown only when its own setting is on; the two coupon
                        // types share one setting.
                        if (type.equalsIgnoreCase("Quantity_Dropped_Cart") && settings.getQuantityDropCart()) {
                            mNotifyManager.notify(rowId, mNotification);
                        } else if (type.equalsIgnoreCase("Quantity_Dropped_Wishlist") && settings.getQuantityDropWishlist()) {
                            mNotifyManager.notify(rowId, mNotification);
                        } else if (type.equalsIgnoreCase("Price_Dropped_Cart") && settings.getPriceDropCart()) {
                            mNotifyManager.notify(rowId, mNotification);
                        } else if (type.equalsIgnoreCase("Price_Dropped_Wishlist") && settings.getPriceDropWishlist()) {
                            mNotifyManager.notify(rowId, mNotification);
                        } else if (type.equalsIgnoreCase("followers_wishlist") && settings.getUserWishlist()) {
                            mNotifyManager.notify(rowId, mNotification);
                        } else if (type.equalsIgnoreCase("followers_ratings") && settings.getUserRatedDesigns()) {
                            mNotifyManager.notify(rowId, mNotification);
                        } else if ((type.equalsIgnoreCase("expiring_coupons") || type.equalsIgnoreCase("new_coupons")) && settings.getDesignerCoupon()) {
                            mNotifyManager.notify(rowId, mNotification);
                        } else if (type.equalsIgnoreCase("new_uploads") && settings.getDesignerNewUploads()) {
                            mNotifyManager.notify(rowId, mNotification);
                        } else if (type.equalsIgnoreCase("hot_selling") && settings.getDesignerWeeklyHotSelling()) {
                            mNotifyManager.notify(rowId, mNotification);
                        } else if (type.equalsIgnoreCase("Quantity_Dropped_Cart") ||
                                type.equalsIgnoreCase("Quantity_Dropped_Wishlist") ||
                                type.equalsIgnoreCase("Price_Dropped_Cart") ||
                                type.equalsIgnoreCase("Price_Dropped_Wishlist") ||
                                type.equalsIgnoreCase("followers_wishlist") ||
                                type.equalsIgnoreCase("followers_ratings") ||
                                type.equalsIgnoreCase("expiring_coupons") ||
                                type.equalsIgnoreCase("new_coupons") ||
                                type.equalsIgnoreCase("new_uploads") ||
                                type.equalsIgnoreCase("hot_selling")) {
                            // No notification.
                        } else {
                            // Types outside the known list have no setting and are always shown
                            // once under the threshold.
                            mNotifyManager.notify(rowId, mNotification);
                        }

                    } else {
                        mNotifyManager.notify(rowId, mNotification);
                    }
                }

                // The count goes up whether or not notify ran, so suppressed pushes also use up
                // the daily allowance.
                ++notificationCount;
                sharedPreferencesManager.setNotificationCount(notificationCount);

                Log.v(TAG, "Notification ID: " + rowId);
                // The sync row is deleted only on this full path, after the gates, even when the
                // notification itself was suppressed.
                if (DB_rowID > -1) {
                    SyncRequestManager syncRequestManager = new SyncRequestManager();
                    syncRequestManager.deleteRow(DB_rowID);
                }

                // Each extra is written to a JSON object, and most are also added to props as
                // separate string entries.
                JSONObject jsonObject = new JSONObject();
                Bundle extras = intent.getExtras();
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    try {
                        // JSONObject.wrap turns Bundle values into JSON-compatible forms. A value
                        // it cannot wrap gives null, and the toString below then throws for that
                        // key only.
                        jsonObject.put(key, JSONObject.wrap(extras.get(key)));

                        // These transport and bookkeeping keys, matched in any letter case, stay
                        // in the JSON content but not in props as their own entries.
                        if (key.equalsIgnoreCase("ll") ||
                                key.equalsIgnoreCase("onNotificationClickFromStatusBar") ||
                                key.equalsIgnoreCase("rowId") ||
                                key.equalsIgnoreCase("bundleFrom") ||
                                key.equalsIgnoreCase("android.support.content.wakelockid") ||
                                key.equalsIgnoreCase("collapse_key") ||
                                key.equalsIgnoreCase("status") ||
                                key.equalsIgnoreCase("from")) {

                        } else {
                            props.put(key, JSONObject.wrap(extras.get(key)).toString());
                        }
                    } catch (Exception e) {
                        // The catch is inside the loop, so one bad key is logged and the remaining
                        // keys are still processed.
                        e.printStackTrace();
                        CrashReportManager.logException(0, TAG, "Bundle to JSON in Notification", e);
                        Crashlytics.logException(new Throwable(TAG + " Bundle to JSON in Notification" + "\n" + e.toString()));
                    }
                }
                Logger.d(TAG, jsonObject.toString());

                props.put("Notification Content", jsonObject.toString());

                Logger.d("doublenotificationfix", "SendNotification : onPostExecute() : sendBroadcastForNotificationReceived()");
                NotificationsManager.sendBroadcastForNotificationReceived(mContext); // for showing new received for Notifications
            } else {
                // An image was expected but did not load. The text fallback runs only when no sync
                // row was given; with a sync row, nothing is shown and the row is kept.
                if(DB_rowID == -1){
                    Logger.d("notificationfix", "SendNotification : saveNotificationToShowLater()");

                    Logger.d("notificationfix","showing as text notification");
                    // showTextNotification reads the notification ID back from this extra, so it
                    // must be set before the call.
                    intent.putExtra("rowId",rowId);

                    showTextNotification(mContext,intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("doublenotificationfix", "sendnotification : exception caught : " + e.toString());
            Crashlytics.logException(new Throwable(TAG + " Notification Issue" + "\n" + e.toString()));
        }
    }

    /**
     * Lollipop and later get a separate mipmap for the small icon; earlier versions use the
     * launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher_lollypop_notifictaion : R.mipmap.ic_launcher_new;
    }

    /**
     * Creates the "synera" channel group and channel through CleverTapAPI on Android O and later,
     * both with IMPORTANCE_MAX. Below O nothing runs, and the channel ID set on the builder has no
     * effect there.
     */
    private void checkNotificaitonFromOreo(Context mContext) {


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CleverTapAPI.createNotificationChannelGroup(mContext, "synera", "synera");
            // Both createNotificationChannel overloads are called with the same channel ID; the
            // first also passes the group ID "synera".
            CleverTapAPI.createNotificationChannel(mContext, "synera","synera","this is notificaiton",NotificationManager.IMPORTANCE_MAX,"synera", true);
            CleverTapAPI.createNotificationChannel(mContext, "synera", "synera", "this is notificaiton", NotificationManager.IMPORTANCE_MAX, true);

        }

    }

    /**
     * Text-only version of the full path: the same title rules, click intent, daily reset,
     * threshold and settings gates, count increment and broadcast, but with no big picture and no
     * sync-row deletion.
     */
    private void showTextNotification(Context context, Intent intent) {

        NotificationManager mNotifyManager = Utils.getNotificationManager();
        checkNotificaitonFromOreo(context);


        Intent detailIntent = new Intent(context, SplashActivity.class);
        detailIntent.putExtras(intent.getExtras());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(Synera.getAppContext());
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(detailIntent);
        // Set by onPostExecute just before the call. A missing key would give the Bundle default
        // of 0.
        int rowId = intent.getExtras().getInt("rowId");

        // Uses the same request-code scheme as the image path, so a tap opens SplashActivity with
        // this push's extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(rowId, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String title = "Synera";
        // Same title rules as onPostExecute, including the hex currency prefix for
        // "Rate_Dropped_Cart" with "symbol" as a fallback. Exceptions here reach onPostExecute's
        // outer catch.
        if (intent.getExtras().getString("notificationMainTitle") != null) {

            if (intent.getExtras().getString("type").equals("Rate_Dropped_Cart")) {

                String notificationTitle;

                try {
                    String symbol = String.valueOf(Character.toChars((char) Integer.parseInt(intent.getExtras().getString("hex_symbol"), 16)));
                    notificationTitle = symbol + intent.getExtras().getString("notificationMainTitle");
                } catch (Exception e){
                    Crashlytics.logException(new Throwable(TAG + " Currency issue" + "\n" + e.toString()));
                    String symbol = String.valueOf(Character.toChars((char) Integer.parseInt(intent.getExtras().getString("symbol"), 16)));
                    notificationTitle = symbol + intent.getExtras().getString("notificationMainTitle");
                }

                title = notificationTitle;

            } else {

                title = intent.getExtras().getString("notificationMainTitle");

            }
        }

        String messageNote = intent.getExtras().getString("message");
        if (messageNote == null)
            messageNote = intent.getExtras().getString("body");


        // No style is set, so the expanded view shows only the title and text.
        Notification mNotification = new NotificationCompat.Builder(context)
                .setLights(Color.GREEN, 100, 2000)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(messageNote)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 500})
                .setChannelId("synera")
                .setColor(ContextCompat.getColor(context, R.color.maron))
                .build();

        // Same daily reset as the image path: the count is cleared when the stored date is 0 or
        // falls on a different day of the year.
        Calendar cal = Calendar.getInstance();
        int nowDay = cal.get(Calendar.DAY_OF_YEAR);
        long oldDate = 0;
        long nowMillis = cal.getTimeInMillis();
        oldDate = sharedPreferencesManager.getLastDate();
        cal.setTimeInMillis(oldDate);
        int oldDay = cal.get(Calendar.DAY_OF_YEAR);
        Logger.d(TAG, String.valueOf(nowDay) + "  " + String.valueOf(oldDay));
        if ((oldDate != 0) && (oldDay == nowDay)) {
            //Same Day. Both time is Same.
        } else {
            //Different Day. Store the Setting Object.
            sharedPreferencesManager.clearNotificationCount();
            sharedPreferencesManager.setLastDate(nowMillis);
        }

        Boolean ignoreThreshold = false;
        if (intent.getExtras().get("ignore_threshold") != null) {
            // true only for the string "true" in any letter case.
            ignoreThreshold = Boolean.valueOf(intent.getExtras().get("ignore_threshold").toString());
        }
        String settingsData = sharedPreferencesManager.getNotificationSettings();
        Integer notificationCount = sharedPreferencesManager.getNotificationCount();
        Integer defaultThreshold = sharedPreferencesManager.getNotificationThreshold();

        Logger.d("doublenotificationfix", "NotificationCount: " + String.valueOf(notificationCount) + " NotificationThreshold: " + String.valueOf(defaultThreshold));

        // Same gate as the image path: under the daily threshold, or bypassed by ignore_threshold.
        if ((notificationCount < defaultThreshold) || ignoreThreshold) {

            if (!TextUtils.isEmpty(settingsData)) {

                Gson gson = new Gson();
                NotificationSettings notificationSettings = gson.fromJson(settingsData, NotificationSettings.class);
                Settings settings = notificationSettings.getSettings();

                String type = intent.getExtras().getString("type");

                Logger.d("doublenotificationfix", "type : " + intent.getExtras().getString("type"));

                // Same per-type mapping: a known type shows only if its setting is on, a known
                // type with its setting off shows nothing, and an unknown type always shows.
                if (type.equalsIgnoreCase("Quantity_Dropped_Cart") && settings.getQuantityDropCart()) {
                    mNotifyManager.notify(rowId, mNotification);
                } else if (type.equalsIgnoreCase("Quantity_Dropped_Wishlist") && settings.getQuantityDropWishlist()) {
                    mNotifyManager.notify(rowId, mNotification);
                } else if (type.equalsIgnoreCase("Price_Dropped_Cart") && settings.getPriceDropCart()) {
                    mNotifyManager.notify(rowId, mNotification);
                } else if (type.equalsIgnoreCase("Price_Dropped_Wishlist") && settings.getPriceDropWishlist()) {
                    mNotifyManager.notify(rowId, mNotification);
                } else if (type.equalsIgnoreCase("followers_wishlist") && settings.getUserWishlist()) {
                    mNotifyManager.notify(rowId, mNotification);
                } else if (type.equalsIgnoreCase("followers_ratings") && settings.getUserRatedDesigns()) {
                    mNotifyManager.notify(rowId, mNotification);
                } else if ((type.equalsIgnoreCase("expiring_coupons") || type.equalsIgnoreCase("new_coupons")) && settings.getDesignerCoupon()) {
                    mNotifyManager.notify(rowId, mNotification);
                } else if (type.equalsIgnoreCase("new_uploads") && settings.getDesignerNewUploads()) {
                    mNotifyManager.notify(rowId, mNotification);
                } else if (type.equalsIgnoreCase("hot_selling") && settings.getDesignerWeeklyHotSelling()) {
                    mNotifyManager.notify(rowId, mNotification);
                } else if (type.equalsIgnoreCase("Quantity_Dropped_Cart") ||
                        type.equalsIgnoreCase("Quantity_Dropped_Wishlist") ||
                        type.equalsIgnoreCase("Price_Dropped_Cart") ||
                        type.equalsIgnoreCase("Price_Dropped_Wishlist") ||
                        type.equalsIgnoreCase("followers_wishlist") ||
                        type.equalsIgnoreCase("followers_ratings") ||
                        type.equalsIgnoreCase("expiring_coupons") ||
                        type.equalsIgnoreCase("new_coupons") ||
                        type.equalsIgnoreCase("new_uploads") ||
                        type.equalsIgnoreCase("hot_selling")) {
                    // No notification.
                } else {
                    mNotifyManager.notify(rowId, mNotification);
                }

            } else {
                // No stored settings JSON means no per-type filtering.
                mNotifyManager.notify(rowId, mNotification);
            }
        }

        // Incremented even when the push was held back by the threshold or a setting.
        ++notificationCount;
        sharedPreferencesManager.setNotificationCount(notificationCount);

        Logger.d("doublenotificationfix", "Notification ID: " + rowId);

        // Built the same way as in onPostExecute: the email key, type and title, with extras added
        // except the bookkeeping keys.
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("Notification Type", intent.getExtras().getString("type"));
        props.put("Notification Title", title);

        Logger.v(TAG, "Notification ID: " + rowId);
        JSONObject jsonObject = new JSONObject();
        Bundle extras = intent.getExtras();
        Set<String> keys = extras.keySet();
        // The per-key catch keeps one unconvertible value from stopping the rest.
        for (String key : keys) {
            try {
                jsonObject.put(key, JSONObject.wrap(extras.get(key)));

                if (key.equalsIgnoreCase("ll") ||
                        key.equalsIgnoreCase("onNotificationClickFromStatusBar") ||
                        key.equalsIgnoreCase("rowId") ||
                        key.equalsIgnoreCase("bundleFrom") ||
                        key.equalsIgnoreCase("android.support.content.wakelockid") ||
                        key.equalsIgnoreCase("collapse_key") ||
                        key.equalsIgnoreCase("status") ||
                        key.equalsIgnoreCase("from")) {

                } else {
                    props.put(key, JSONObject.wrap(extras.get(key)).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Bundle to JSON in Notification", e);
                Crashlytics.logException(new Throwable(TAG + " Bundle to JSON in Notification" + "\n" + e.toString()));
            }
        }
        Logger.d(TAG, jsonObject.toString());

        props.put("Notification Content", jsonObject.toString());

        Logger.d("doublenotificationfix", "SendNotification : sendBroadcastForNotificationReceived");
        // Uses the task's mContext rather than the context parameter; the only caller passes
        // mContext.
        NotificationsManager.sendBroadcastForNotificationReceived(mContext); // for showing new received for Notifications

    }

    /**
     * Serializes a push so it can be replayed as a sync request. Each extra goes into a JSON
     * object and a string map, and the map becomes the body of a GET Request, with header
     * "Notification: YES", to the given URL. The Request is stored as Gson JSON in a new
     * SyncRequestManager row.
     */
    private void saveNotificationToShowLater(Context context, Intent intent, String url) {
        //GEt data from intent recieved
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        // The caller must pass an intent with non-null extras; getExtras is not checked.
        Set<String> keysetOfNotif = intent.getExtras().keySet();
        HashMap<String, String> notificationContent = new HashMap<String, String>();
        String key;
        for (String aKeysetOfNotif : keysetOfNotif) {
            key = aKeysetOfNotif;
            try {
                // Only JSONException is caught here; a null extra value makes the toString on the
                // next line throw out of the method.
                jsonObject.put(key, intent.getExtras().get(key));
                notificationContent.put(key, intent.getExtras().get(key).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Save notification issue" + "\n" + e.toString()));
            }
        }
        Log.v(TAG, "JSON Object: " + jsonObject.toString());
        // The "Notification" header is part of the stored Request.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Notification", "YES");

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(headers)
                .setBody(notificationContent)
                .build();
        Gson gson = new Gson();
        SyncRequestManager syncRequestManager = new SyncRequestManager();
        // The whole Request, with URL, method, headers and body, is stored as one Gson string.
        syncRequestManager.insertRow(gson.toJson(request));
    }
}
