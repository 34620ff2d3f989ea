/*
 * Handles incoming push broadcasts: some message types only set flags in shared preferences, while
 * the rest become status-bar notifications. Each push is first compared with the most recently
 * stored notification, so a repeat of the same push within 20 seconds is dropped. Plain pushes are
 * stored in the notifications database and their row id becomes the notification id. Pushes with
 * an image or a most-likely-to-buy type are enriched from EventManager data and handed to
 * SendNotification. Plain notifications are posted only under a daily count threshold and the
 * user's per-type settings. As a cart loader, onCartLoaded reuses the intent saved by the last
 * onReceive and runs it through startNotification when the cart holds items.
 */
package com.synera.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FirebaseAnalyticsManager;
import com.synera.android.models.Settings.NotificationSettings;
import com.synera.android.models.Settings.Settings;
import com.synera.android.models.cart.CartItems;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.SplashActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CartAsync.CartLoader so that a CartAsync built with this receiver reports back
 * through onCartLoaded or onEmptyCart.
 */
public class CustomPushReceiver extends BroadcastReceiver implements CartAsync.CartLoader {

	/**
	 * Recreated on every onReceive call from the incoming context; showNotification and loadCart
	 * read it, so they rely on onReceive having run first on this instance.
	 */
	SharedPreferencesManager mSharedPreferencesManager;

	private static final String TAG = CustomPushReceiver.class.getSimpleName();

	private final int YOUR_NOTIFICATION_ID = 1;

	String mReceivedData;

	/**
	 * Holds the cart request task started by loadCart; each call replaces it with a new one.
	 */
	private CartAsync mCartAsync;

	/**
	 * Intent of the latest broadcast, kept so that onCartLoaded can later pass it to
	 * startNotification once the cart request returns.
	 */
	private Intent mIntent;

	/**
	 * Entry point for each push broadcast. Nothing happens when the extras are missing or empty,
	 * when isDouble reports a repeat, or when the type extra is absent or null. Types are compared
	 * after trimming and ignoring case, so " ShareAppOnFb " still matches. Exceptions from the
	 * preference writes or the duplicate check are caught here and reported through
	 * CrashReportManager, so a bad push does not crash the receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.d("debuglogging", TAG + " : onReceive()");

		try {
			Context applicationContext = context.getApplicationContext();
			mSharedPreferencesManager = new SharedPreferencesManager(context);

			mIntent = intent;

			Bundle bundle = intent.getExtras();

			if (bundle != null && !bundle.isEmpty()) {
				if (!isDouble(intent)) {

					if (bundle.containsKey("type") && bundle.getString("type") != null) {   // done to avoid null pointer exception

						String type = bundle.getString("type").trim();

						if (type != null && type.equalsIgnoreCase("rate5StarsToShow")) {

							Logger.v("debuglogging", TAG + " : onReceive() : 5 star rating notification received");

							//show 5 star rating
							mSharedPreferencesManager.setRate5StarsToShow(true);
						}
						else if (type != null && type.equalsIgnoreCase("rateOrFeedbackToShow")) {

							Logger.v("debuglogging", TAG + " : onReceive() : 3 star rating notification received");

							//show rate or feedback
							mSharedPreferencesManager.setRateOrFeedbackToShow(true);
						}
						else if (type != null && type.equalsIgnoreCase("ShareAppOnFb")) {

							Logger.d("debuglogging", TAG + " : onReceive() : Share App on Facebook notification received");

							mSharedPreferencesManager.setShareAppOnFb(true);
							// getString returns null for a missing banner key, and that null is
							// passed on to the preference setter unchanged.
							String stringExtra = intent.getExtras().getString("ShareAppOnFbBanner");
							mSharedPreferencesManager.setShareAppOnFbBanner(stringExtra);

							// The invite message and the referral flag are stored only when a
							// message key exists; without it only the share flag and banner are
							// set.
							if (bundle.containsKey("message")) {
								mSharedPreferencesManager.setFacebookInviteMessage(bundle.getString("message"));
								//true if referral is "true", else false
								mSharedPreferencesManager.setFacebookRefferalInvite("true".equalsIgnoreCase(bundle.getString("referral")));
							}

						}
						else if (type != null && type.equalsIgnoreCase("Google App Invite")) {

							Logger.d("debuglogging", TAG + " : onReceive() : Google App invite notification received");

							mSharedPreferencesManager.setShareOnGoogle(true);

							if (bundle.containsKey("message")) {
								mSharedPreferencesManager.setGoogleInviteMessage(bundle.getString("message"));
								mSharedPreferencesManager.setGoogleInviteReferral("true".equalsIgnoreCase(bundle.getString("referral")));
							}

						}
						else if (type != null && type.equalsIgnoreCase("refer_and_earn")) {

							Logger.d("debuglogging", TAG + " : onReceive() : Refer and earn campaign notification received");

							mSharedPreferencesManager.setReferralCampgain(true);
						}
						else {
							// Every other type, such as price drops or coupons, goes on to be
							// displayed.
							startNotification(applicationContext, intent);
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();

			Logger.d("debuglogging", TAG + " : onReceive() : exception : " + e.toString());


			CrashReportManager.notificationException(1, "" + TAG, "Notification issue: ", e);
		}
	}

	/**
	 * Decides whether this push repeats the last stored notification by parsing that row's bundle
	 * column as JSON and comparing it key by key with the incoming extras. It is a repeat only
	 * when bundleFrom, type and notificationMainTitle all match and the stored timestamp is less
	 * than 20000 ms old. The PushImageHandler match does not change the result, since the second
	 * branch accepts the same case without it. Returns false when no row is stored or the stored
	 * bundle is not valid JSON.
	 */
	private boolean isDouble(Intent intent) {
		NotificationsManager notificationsManager = new NotificationsManager();
		Cursor cursor = notificationsManager.getLastCursor();
		boolean isSame = false, bundleFrom = false;
		boolean timeStamp = false;
		boolean type = false;
		boolean notificationMainTitle = false;
		boolean pushImageHandler = false;

		if(cursor == null){
			Logger.d(TAG, "cursor : null");
			return isSame;
		}

		Bundle currentNotificationBundle = intent.getExtras();
		if (!currentNotificationBundle.isEmpty()){
			try {
				String notificationBundle = cursor.getString(cursor.getColumnIndex("bundle"));

				JSONObject notificationBundleJson = new JSONObject(notificationBundle);

				// A key matches only when it is present on both sides with equal strings; because
				// bundleFrom is required below, pushes without bundleFrom are never treated as
				// repeats.
				if (currentNotificationBundle.containsKey("bundleFrom") && notificationBundleJson.has("bundleFrom")
						&& notificationBundleJson.getString("bundleFrom").equals(currentNotificationBundle.getString("bundleFrom"))){
					bundleFrom = true;
				}
				// The stored timestamp was written by startNotification before the row was saved,
				// so it is the arrival time of the earlier push. Example: stored at 10000 ms and
				// now 25000 ms gives 15000, under 20000, so the time test passes; at 31000 ms it
				// fails.
				if (notificationBundleJson.has("timestamp")){
					Long notificationTimeStamp = notificationBundleJson.getLong("timestamp");
					Long difference = new Date().getTime() - notificationTimeStamp;
					if(difference < 20000)
						timeStamp = true;
				}
				//Type Notification
				if (currentNotificationBundle.containsKey("type") && notificationBundleJson.has("type")
						&& notificationBundleJson.getString("type").equals(currentNotificationBundle.getString("type"))){
					type = true;
				}
				//notificationMainTitle
				if (currentNotificationBundle.containsKey("notificationMainTitle") && notificationBundleJson.has("notificationMainTitle")
						&& notificationBundleJson.getString("notificationMainTitle").equals(currentNotificationBundle.getString("notificationMainTitle"))){
					notificationMainTitle = true;
				}
				//PushImageHandler
				if (currentNotificationBundle.containsKey("PushImageHandler") && notificationBundleJson.has("PushImageHandler")
						&& notificationBundleJson.getString("PushImageHandler").equals(currentNotificationBundle.getString("PushImageHandler"))){
					pushImageHandler = true;
				}

			}catch (JSONException e){
				// A malformed stored bundle lets the new push through rather than blocking it.
				cursor.close();
				return false;
			}
		}

		if (bundleFrom && timeStamp && type && pushImageHandler && notificationMainTitle){
			isSame = true;
		}
		else if (bundleFrom && timeStamp && type && notificationMainTitle){
			isSame = true;
		}

		cursor.close();
		return isSame;
	}

	/**
	 * Routes a displayable push. It first stamps the extras with onNotificationClickFromStatusBar
	 * set to "false" and the current time as timestamp, then writes the bundle back into the
	 * intent; that timestamp reaches the stored row and is what isDouble later compares against.
	 * The four mostLikelyToBuy types and any push carrying PushImageHandler take the image path;
	 * the rest are stored, shown and announced by broadcast. Exceptions, such as a null type from
	 * the cart path, are logged and the push is dropped.
	 */
	private void startNotification(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		bundle.putString("onNotificationClickFromStatusBar", "false");
		bundle.putLong("timestamp" , new Date().getTime());
		intent.putExtras(bundle);

		try {
			if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyProduct")) {
				showImageNotification(context, intent);
			} else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyCategory")) {
				showImageNotification(context, intent);
			} else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesigner")) {
				showImageNotification(context, intent);
			} else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesignerList")) {
				showImageNotification(context, intent);
			} else if (intent.getExtras().getString("PushImageHandler") == null) {
				// Storing comes before showing so the row id exists; it is added as the int rowId
				// and becomes the notification id and PendingIntent request code in
				// showNotification.
				long rowId = NotificationsManager.storeNewNotification(intent);

				bundle.putInt("rowId", (int) rowId);
				intent.putExtras(bundle);

				showNotification(context, intent);

				// Sent only on this plain path; the image path does not send this broadcast from
				// here.
				NotificationsManager.sendBroadcastForNotificationReceived(context);
			} else {
				showImageNotification(context, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashReportManager.logException(TAG + " : startNotification() : exception\n" + e.toString());
		}
	}

	/**
	 * Adds data for the four mostLikelyToBuy types from EventManager to the extras. An image URL
	 * goes into PushImageHandler only when the push did not already carry one, so an image sent
	 * with the push wins. If a required key such as productTitle is missing, JSONObject.getString
	 * throws, the exception is logged and the intent is still returned. Other types return the
	 * intent unchanged.
	 */
	private Intent addIntentProperties(Intent intent) {

		Bundle bundle = new Bundle();
		bundle = intent.getExtras();
		try {
			if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyProduct")) {
				JSONObject jsonProduct = EventManager.getMostLikelyToBuyProduct();
				// Product data that is null or has no keys leaves the intent as it was.
				if (jsonProduct == null || jsonProduct.length() <= 0) {
					return intent;
				}
				if (intent.getExtras().getString("PushImageHandler") == null) {
					if (jsonProduct.optString("imageUrl", null) != null) {
						bundle.putString("PushImageHandler", jsonProduct.getString("imageUrl"));
					}
				}
				bundle.putString("productId", jsonProduct.getString("productId"));
				bundle.putString("productTitle", jsonProduct.getString("productTitle"));
				bundle.putString("onNotificationClickFromStatusBar", intent.getExtras().getString("onNotificationClickFromStatusBar"));
				intent.putExtras(bundle);
			}
			else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyCategory")) {
				JSONObject jsonCategory = EventManager.getMostLikelyToBuyCategory();
				if (jsonCategory != null && jsonCategory.length() > 0) {
					if (intent.getExtras().getString("PushImageHandler") == null) {
						if (jsonCategory.optString("imageUrl", null) != null) {
							bundle.putString("PushImageHandler", jsonCategory.getString("imageUrl"));
						}
					}
					bundle.putString("value", jsonCategory.getString("value"));
					bundle.putString("key", jsonCategory.getString("key"));
					bundle.putString("title", jsonCategory.getString("title"));
					bundle.putString("onNotificationClickFromStatusBar", intent.getExtras().getString("onNotificationClickFromStatusBar"));
					// Only the category branch refreshes timestamp here, replacing the value
					// startNotification set.
					bundle.putLong("timestamp", new Date().getTime());
					intent.putExtras(bundle);
				}
			}
			else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesigner")) {
				JSONObject jsonDesigner = EventManager.getMostLikelyToBuyDesigner();

				if (jsonDesigner != null && jsonDesigner.length() > 0) {
					if (intent.getExtras().getString("PushImageHandler") == null) {
						// Unlike the product and category branches, this one also skips an empty
						// imageUrl.
						if (jsonDesigner.optString("imageUrl", null) != null && !jsonDesigner.getString("imageUrl").equalsIgnoreCase("")) {
							bundle.putString("PushImageHandler", jsonDesigner.getString("imageUrl"));
						}
					}
					bundle.putString("designer_id", jsonDesigner.getString("designerId"));
					bundle.putString("designer_name", jsonDesigner.getString("designerName"));
					bundle.putString("onNotificationClickFromStatusBar", intent.getExtras().getString("onNotificationClickFromStatusBar"));
					intent.putExtras(bundle);
				}
			}
			else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesignerList")) {
				JSONObject jsonDesigners = EventManager.getMostLikelyToBuyDesignerList();

				if (jsonDesigners != null && jsonDesigners.length() > 0) {

					// Joins every designerId in the Array list with commas and no spaces: entries
					// with ids 12 and 40 give "12,40", and an empty array gives an empty string.
					JSONArray designerArray = jsonDesigners.getJSONArray("Array");
					String designerIds = "";

					for (int i = 0; i < designerArray.length(); i++) {
						JSONObject designerJson = new JSONObject(designerArray.getJSONObject(i).toString());
						if (i == 0) {
							designerIds += designerJson.getString("designerId");
						} else {
							designerIds += "," + designerJson.getString("designerId");
						}
					}

					bundle.putString("designer_ids", designerIds);

					intent.putExtras(bundle);

					Logger.d(TAG, "Designer IDs\n" + designerIds);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashReportManager.logException(TAG + " : addIntentProperties() : Exception\n" + e.toString());
		}

		return intent;
	}

	/**
	 * Returns false only for a mostLikelyToBuy type whose EventManager data is null, which stops
	 * showImageNotification before anything is shown. An object with no keys still passes, and
	 * addIntentProperties then adds nothing. Every other type returns true.
	 */
	private boolean shouldStoreNotification(Intent intent) {

		if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyProduct")) {
			JSONObject jsonProduct = EventManager.getMostLikelyToBuyProduct();
			if (jsonProduct == null)
				return false;
		} else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyCategory")) {
			JSONObject jsonCategory = EventManager.getMostLikelyToBuyCategory();
			if (jsonCategory == null)
				return false;
		} else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesigner")) {
			JSONObject jsonDesigner = EventManager.getMostLikelyToBuyDesigner();
			if (jsonDesigner == null)
				return false;
		} else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesignerList")) {
			JSONObject jsonDesigners = EventManager.getMostLikelyToBuyDesignerList();
			if (jsonDesigners == null)
				return false;
		}

		return true;
	}

	/**
	 * Image and mostLikelyToBuy path: check the EventManager data, enrich the extras, record the
	 * analytics event with the enriched values, then hand the intent to SendNotification with -1.
	 * This method neither stores a database row nor touches the daily count.
	 */
	private void showImageNotification(Context context, Intent intent) {

		Logger.d("debuglogging", TAG + " : showImageNotification() : intent : " + intent.getExtras().toString());

		if (shouldStoreNotification(intent) == false)
			return;

		// Reassigned so the analytics call and SendNotification read the enriched extras,
		// including any PushImageHandler filled from EventManager.
		intent = addIntentProperties(intent);

		FirebaseAnalyticsManager.tagNotificationReceivedEvent(intent.getExtras().getString("notificationMainTitle"),
				intent.getExtras().getString("type"), intent.getExtras().getString("message"),
				intent.getExtras().getString("PushImageHandler"));

		SendNotification sendNotification = new SendNotification(context, intent, -1);
		sendNotification.execute();
	}

	/**
	 * Builds and posts the plain notification, then counts it and records analytics. A tap opens
	 * SplashActivity with all push extras, behind its parent stack. The PendingIntent request code
	 * is the stored rowId, and FLAG_UPDATE_CURRENT means a second push with the same rowId would
	 * replace the extras of the first.
	 */
	private void showNotification(Context context, Intent intent) {
		Notification notification;
		NotificationManager manager = Utils.getNotificationManager();
		// The channel must exist before posting on Android 8.0 and later, and its id matches the
		// setChannelId value used below.
		checkNotificaitonFromOreo(context);

		Intent splash = new Intent(context, SplashActivity.class);
		splash.putExtras(intent.getExtras());

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(Synera.getAppContext());
		stackBuilder.addParentStack(SplashActivity.class);
		stackBuilder.addNextIntent(splash);

		int notification_id = intent.getExtras().getInt("rowId");
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(notification_id, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new);
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String title;
		if (intent.getExtras().getString("notificationMainTitle") != null) {
			// For Rate_Dropped_Cart the title is prefixed with a character parsed from hex_symbol
			// in base 16; e.g. "24" gives 36, the character '$'. If that parse fails, the symbol
			// extra is parsed the same way, and a failure there escapes to startNotification's
			// catch, so nothing is posted even though the row was already stored.
			if(intent.getExtras().getString("type").equals("Rate_Dropped_Cart")) {
				String symbol;
				try {
					char currencySymbol = (char) Integer.parseInt(intent.getExtras().getString("hex_symbol"), 16);
					symbol = String.valueOf(Character.toChars(currencySymbol));
				}catch (Exception e){
					Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
					char currencySymbol = (char) Integer.parseInt(intent.getExtras().getString("symbol"), 16);
					symbol = String.valueOf(Character.toChars(currencySymbol));
				}
				title = symbol + intent.getExtras().getString("notificationMainTitle");
			}else {
				title = intent.getExtras().getString("notificationMainTitle");
			}
		} else {
			title = "Synera";
		}
		String message = intent.getExtras().getString("message");
		// Pushes that carry their text under body instead of message still get content text.
		if (message == null) {
			message = intent.getExtras().getString("body");
		}

		// The vibration pattern waits 1000 ms and then vibrates for 500 ms; the light flashes
		// green, on for 100 ms and off for 2000 ms.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setLights(Color.GREEN, 100, 2000)
				.setSmallIcon(getNotificationIcon())
				.setAutoCancel(true)
				.setLargeIcon(bitmap)
				.setContentIntent(pendingIntent)
				.setContentTitle(title)
				.setContentText(message)
				.setSound(sound)
				.setVibrate(new long[]{1000, 500})
				.setChannelId("synera")
				.setColor(ContextCompat.getColor(context, R.color.maron));
		notification = notificationBuilder.build();

		// Resets the daily count on the first run (lastDate 0) or when the day of the year differs
		// from the stored one. lastDate changes only on reset, so it marks the first push of the
		// current day.
		Calendar calendar = Calendar.getInstance();
		int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

		long currentTime = calendar.getTimeInMillis();
		long lastDate = mSharedPreferencesManager.getLastDate();

		calendar.setTimeInMillis(lastDate);
		int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
		Logger.d(TAG, String.valueOf(currentDay) + "  " + String.valueOf(lastDay));

		if(lastDate == 0 || (lastDay != currentDay)){
			mSharedPreferencesManager.clearNotificationCount();
			mSharedPreferencesManager.setLastDate(currentTime);
		}

		// ignore_threshold may arrive as a string or a boolean; toString followed by
		// Boolean.valueOf gives true only for "true" in any letter case.
		Boolean ignoreThreshold = false;
		if(intent.getExtras().get("ignore_threshold") != null)
			ignoreThreshold = Boolean.valueOf(intent.getExtras().get("ignore_threshold").toString());

		String notificationSettingsJSON = mSharedPreferencesManager.getNotificationSettings();
		Integer notificationCount = mSharedPreferencesManager.getNotificationCount();
		Integer notificationThreshold = mSharedPreferencesManager.getNotificationThreshold();
		Logger.d("doublenotificationfix", "NotificationCount: "+notificationCount+ " NotificationThreshold: " + notificationThreshold);
		// Example: with threshold 3 and count 2 the push gets through and the count becomes 3
		// below; later pushes that day are held back unless ignore_threshold is true.
		if(notificationCount < notificationThreshold || ignoreThreshold) {
			// Without stored settings every type is shown. With settings, each listed type is
			// posted only when its switch is on, and the coupon switch covers both
			// expiring_coupons and new_coupons. A listed type whose switch is off reaches the
			// empty branch, and any unlisted type is posted.
			if (!TextUtils.isEmpty(notificationSettingsJSON)) {
				Gson gson = new Gson();
				NotificationSettings notificationSettingsObject = gson.fromJson(notificationSettingsJSON, NotificationSettings.class);
				Settings settings = notificationSettingsObject.getSettings();
				String type = intent.getExtras().getString("type");
				Logger.d("doublenotificationfix", "type : " + intent.getExtras().getString("type"));

				if ((type.equalsIgnoreCase("Quantity_Dropped_Cart")) && settings.getQuantityDropCart()) {
					manager.notify(notification_id, notification);
				} else if ((type.equalsIgnoreCase("Quantity_Dropped_Wishlist")) && settings.getQuantityDropWishlist()) {
					manager.notify(notification_id, notification);
				} else if ((type.equalsIgnoreCase("Price_Dropped_Cart")) && settings.getPriceDropCart()) {
					manager.notify(notification_id, notification);
				} else if ((type.equalsIgnoreCase("Price_Dropped_Wishlist")) && settings.getPriceDropWishlist()) {
					manager.notify(notification_id, notification);
				} else if ((type.equalsIgnoreCase("followers_wishlist")) && settings.getUserWishlist()) {
					manager.notify(notification_id, notification);
				} else if ((type.equalsIgnoreCase("followers_ratings")) && settings.getUserRatedDesigns()) {
					manager.notify(notification_id, notification);
				} else if ((type.equalsIgnoreCase("expiring_coupons") || type.equalsIgnoreCase("new_coupons")) && settings.getDesignerCoupon()) {
					manager.notify(notification_id, notification);
				} else if ((type.equalsIgnoreCase("new_uploads")) && settings.getDesignerNewUploads()) {
					manager.notify(notification_id, notification);
				} else if ((type.equalsIgnoreCase("hot_selling")) && settings.getDesignerWeeklyHotSelling()) {
					manager.notify(notification_id, notification);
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
					// known type switched off in settings: not shown
				} else {
					manager.notify(notification_id, notification);
				}
			} else {
				manager.notify(notification_id, notification);
			}
		}

		FirebaseAnalyticsManager.tagNotificationReceivedEvent(intent.getExtras().getString("notificationMainTitle"),
				intent.getExtras().getString("type"), intent.getExtras().getString("message"),
				intent.getExtras().getString("PushImageHandler"));
		// The count grows for every push that reaches this point, whether it was posted, blocked
		// by settings or over the threshold.
		notificationCount = notificationCount+1;
		mSharedPreferencesManager.setNotificationCount(notificationCount);
		Logger.d("doublenotificationfix", "Notification ID: " + notification_id);
		// Collects the email id, type and title, plus every extra except the internal keys listed
		// below, each wrapped by JSONObject.wrap and turned into a string.
		HashMap<String, Object> notificationReceivedHashMap = new HashMap<String, Object>();
		notificationReceivedHashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
		notificationReceivedHashMap.put("Notification Type", intent.getExtras().getString("type"));
		notificationReceivedHashMap.put("Notification Title", title);
		Logger.v(TAG, "Notification ID: " + notification_id);

		org.json.JSONObject jsonObject = new org.json.JSONObject();
		Bundle bundle = intent.getExtras();
		Set<String> keys = bundle.keySet();

		// A failure on one key is logged and the loop moves on, so one bad extra does not stop the
		// others.
		for (String key : keys) {
			try {
				jsonObject.put(key, org.json.JSONObject.wrap(bundle.get(key)));
				if (!key.equalsIgnoreCase("ll") && !key
						.equalsIgnoreCase("onNotificationClickFromStatusBar") && !key.equalsIgnoreCase("rowId") && !key
						.equalsIgnoreCase("bundleFrom") && !key.equalsIgnoreCase("android.support.content.wakelockid")&& !key
						.equalsIgnoreCase("collapse_key")&& !key
						.equalsIgnoreCase("status") && !key
						.equalsIgnoreCase("from"))
					notificationReceivedHashMap.put(key, org.json.JSONObject.wrap(bundle.get(key)).toString());
			} catch (Exception e) {
				e.printStackTrace();
				CrashReportManager.logException(0, TAG, "Bundle to JSON in Notification", e);
				Crashlytics.logException(new Throwable(TAG + " Bundle to JSON in Notification\n" + e.toString()));
			}
		}

		Logger.d(TAG, jsonObject.toString());
		notificationReceivedHashMap.put("Notification Content", jsonObject.toString());
	}

	/**
	 * On Android 8.0 and later, creates the synera channel group and the synera channel with
	 * maximum importance through CleverTap helpers, once with the group id and once without.
	 * Earlier versions skip this because they have no channels.
	 */
	private void checkNotificaitonFromOreo(Context context){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			CleverTapAPI.createNotificationChannelGroup(context, "synera", "synera");
			CleverTapAPI.createNotificationChannel(context, "synera", "synera", "this is notificaiton", NotificationManager.IMPORTANCE_MAX, "synera", true);
			CleverTapAPI.createNotificationChannel(context, "synera", "synera", "this is notificaiton", NotificationManager.IMPORTANCE_MAX, true);
		}
	}

	/**
	 * Android 5.0 and later get a separate status-bar icon; earlier versions reuse the launcher
	 * icon.
	 */
	private int getNotificationIcon() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_launcher_lollypop_notifictaion :
				R.mipmap.ic_launcher_new;
	}

	//////////////////// Cart Processing

	@Override
	public void loadCart() {

		// Builds the GET request for the user's cart. Base headers come from app resources and
		// NetworkUtil. When logged in, the first value of each header array under mHeaders in the
		// stored login response is added. If that JSON cannot be parsed, the error is logged and
		// the request goes out with only the base headers. The reply arrives through onCartLoaded
		// or onEmptyCart on this instance.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Token", Synera.getAppContext().getString(R.string.token));
		headers.put("Device-ID", NetworkUtil.getDeviceId
				(Synera.getAppContext()));
		headers.put("app_source", NetworkUtil.getSource());
		headers.put("app_version", NetworkUtil.getAppVersion());

		if (mSharedPreferencesManager.getLoggedIn()) {

			try {
				JSONObject obj = new JSONObject(mSharedPreferencesManager.getLoginResponse());
				obj = obj.getJSONObject("mHeaders");

				Logger.v("", "Login Response: access-token present");

				headers.put("access-token", obj.getJSONArray("access-token").get(0).toString());
				headers.put("client", obj.getJSONArray("client").get(0).toString());
				headers.put("token-type", obj.getJSONArray("token-type").get(0).toString());
				headers.put("uid", obj.getJSONArray("uid").get(0).toString());

			}
			catch (JSONException e) {
				e.printStackTrace();
				Crashlytics.logException(new Throwable(TAG + " Load Cart issue\n" + e.toString()));
			}
		}

		String cartEndpoint = "https://api.shop.example/api/v1/user/cart";

		Request request = new Request.RequestBuilder(cartEndpoint, Request.RequestTypeEnum.GET)
				.setHeaders(headers)
				.build();

		// Each call makes a new CartAsync with this receiver as its callback target.
		mCartAsync = new CartAsync(this);
		mCartAsync.executeTask(request);

	}

	/**
	 * Only a 200 response is handled. Quantities of all line items are summed; e.g. items with
	 * quantity 1 and 2 give 3. Any positive total runs startNotification again with the intent
	 * kept from onReceive, using the application context. A parse failure or a missing cart is
	 * logged together with the response body, and nothing is shown.
	 */
	@Override
	public void onCartLoaded(Response response) {

		try {
			if (response.getResponseCode() == 200) {

				CartItems cartItems = new Gson().fromJson(response.getBody(), CartItems.class);

				int qty = cartItems.getCart().getLineItems().size();

				int total_qty = 0;

				for (int i = 0; i < qty; i++) {

					total_qty += cartItems.getCart().getLineItems().get(i).getQuantity();
				}

				if (total_qty > 0) {

                    startNotification(Synera.getAppContext(), mIntent);

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			CrashReportManager.logException(1, TAG, "", e);

			Crashlytics.logException(new Throwable(TAG + " Response issue\n" + response.getBody() + "\n" + e.toString()));
		}

	}

	/**
	 * An empty cart leads to no notification.
	 */
	@Override
	public void onEmptyCart(Response response) {
	}

}
