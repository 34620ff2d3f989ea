/*
 * Keeps a queue of in-app notifications as JSON in shared preferences and decides which one to
 * display. processResponse runs on a task posted by processResponseAsync and merges the server's
 * list into the saved queue: it drops entries whose id is gone, replaces entries whose update key
 * changed, and appends new ones. It then calls checkIfNotificationAvailable, which picks the first
 * entry that is neither shown nor dismissed. An entry with a priority other than 2 opens
 * InAppWebViewActivity with its HTML, while priority 2 entries are gathered into banners for
 * TabbedHomeActivity. Shown and dismissed state is stored as lists of id-plus-update-key strings
 * and re-read from preferences on every check, so a changed update key makes a notification
 * eligible again.
 */
package com.synera.android.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.models.notifications.CustomerPanelNotification;
import com.synera.android.models.notifications.Notification;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.TabbedHomeActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppNotificationManager {

    private static final String TAG = InAppNotificationManager.class.getSimpleName();
    /**
     * Holds only the last copy loaded from preferences; every method that uses it reloads it
     * first, so it is never the source of truth.
     */
    private static ArrayList<String> mDismissedNotifications;
    /**
     * Same pattern as the dismissed list: reloaded from preferences before each read or append.
     */
    private static ArrayList<String> mShownThisNotification;
    /**
     * Starts false and changes only through setIsInappAllowed.
     */
    private static boolean isAllowed = false;
    public static boolean notificationShown = false;

    /**
     * Not instantiable, because every member is static.
     */
    private InAppNotificationManager() {
    }

    /**
     * The argument must not be null, since it is unboxed into the primitive flag.
     */
    public static void setIsInappAllowed(Boolean isInappAllowed) {
        isAllowed = isInappAllowed;
        Logger.d("debuglogging", "Inapp Notifications : " + String.valueOf(isAllowed));
    }

    public static Boolean getIsInappAllowed() {
        return isAllowed;
    }

    /**
     * Finds at most one notification to display and prunes the saved queue. The scan stops at the
     * first entry that canShow accepts, and each earlier entry is recorded as skipped because it
     * was already shown or dismissed.
     */
    static void checkIfNotificationAvailable(Context context) {
        List<Notification> notificationList;
        List<Integer> skippedList;
        int index;
        // Stays -1 when no eligible entry is found, in which case nothing is displayed but pruning
        // still runs.
        int shown = -1;
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            // While CustomInAppAPI rejects the current activity, the method returns before
            // touching preferences, so nothing is shown or pruned.
            if (!CustomInAppAPI.getInstance(context).canShowInAppOnActivity()) {
                Logger.v("InApp", "Not showing notification on blacklisted activity");
                return;
            }
            Gson gson = new Gson();
            // If nothing is stored, Gson returns null and the size call throws; the catch below
            // logs it and the method ends without change.
            notificationList = gson.fromJson(sp.getInAppNotifications(), getType());
            if (notificationList.size() < 1) return;
            skippedList = new ArrayList<>();
           // Example: for saved entries A (already shown), B (dismissed) and C (new), indices 0
           // and 1 are recorded as skipped and the loop stops with shown = 2. Entries after C are
           // not examined on this pass.
           for (index = 0; index < notificationList.size(); index++) {
                Notification notif = notificationList.get(index);
                if (canShow(context, notif)) {
                    shown = index;
                    break;
                } else skippedList.add(index);
            }

            // For a priority other than 2, createAndShow saves C as shown before launching. The
            // recheck below then sees C as no longer showable.
            if (shown != -1) createAndShow(context, notificationList.get(shown));

            // Iterate from the end so removals don't shift the indices still to be checked
            for (int i = notificationList.size() - 1; i >= 0; i--) {
                // An entry is dropped when it was skipped, or when it is the one just handled and
                // is now marked shown. An entry held back by the priority 1 activity check was
                // never marked shown, so it stays queued.
                if (skippedList.contains(i) || (shown == i && !canShow(context, notificationList.get(i)))) {
                    // Priority 2 entries are never removed here, so createNotificationBanner can
                    // keep finding them in preferences.
                    if (notificationList.get(i).getPriority() != 2) {
                        // Removal is by object, so it deletes the first element equal to this
                        // entry.
                        notificationList.remove(notificationList.get(i));
                    }
                }
            }

            // The pruned list overwrites the stored queue using the same list type token used for
            // reading.
            String jsonToSave = gson.toJson(notificationList, getType());
            new SharedPreferencesManager(context).setInAppNotifications(jsonToSave);

        } catch (Throwable e) {
            Logger.e("InAppManager: Couldn't parse JSON array string from prefs", e.toString());
        }
    }

    /**
     * A fresh anonymous TypeToken subclass carries the generic list type that Gson needs for every
     * read and write of the stored queue.
     */
    private static Type getType() {
        return new TypeToken<ArrayList<Notification>>() {
        }.getType();
    }

    /**
     * An entry with a priority other than 2 is launched as HTML in InAppWebViewActivity; a
     * priority 2 entry is handed to the banner path, which rebuilds its own list from preferences.
     */
    private static void createAndShow(final Context context, final Notification notification) {

        if (notification.getPriority() != 2) {
            String html = notification.getInApp();

            Intent showInApp = new Intent(context, InAppWebViewActivity.class);
            Bundle data = new Bundle();
            data.putString("html", html);
            // InAppWebViewActivity reads the HTML back from this nested bundle, under the same two
            // keys.
            showInApp.putExtra("data_guide", data);
            showInApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Activity currentActivity = CustomInAppAPI.getCurrentActivity();
            // This exception reaches checkIfNotificationAvailable, which logs it.
            if (currentActivity == null) throw new IllegalStateException("Current activity reference not found");
            /*
             * Not showing Notification if currentActivity is not the TabbedHomeActivity
             * when priority(int) is 1;
             */
            if (notification.getPriority() == 1 && !(currentActivity instanceof TabbedHomeActivity)) return;
            /*
             * Saving the fact that this notification has been shown and its id
             * is in shownThisNotification array.
             */
            didShow(context, notification);
            // The activity starts only after the shown mark is saved, so any later check already
            // treats this notification as shown.
            currentActivity.startActivity(showInApp);

        } else {
            createNotificationBanner(context);
        }
    }

    /**
     * Collects showable priority 2 entries from the first four saved entries and passes them to
     * TabbedHomeActivity on the UI thread. Example: with six saved entries where only the fifth
     * has priority 2, an empty list is passed.
     */
    private static void createNotificationBanner(final Context context) {
        final List<Notification> notifications;
        final List<Notification> notifBanners = new ArrayList<>();

        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        Gson gson = new Gson();
        notifications = gson.fromJson(sp.getInAppNotifications(), getType());

        /* If priority is 2 add it in ArrayList */
        if (notifications != null && notifications.size() > 0) {
            int counter = 0;
            for (Notification notification : notifications) {
                counter++;
                // The counter rises for every entry, qualifying or not, so the fifth entry ends
                // the loop.
                if (counter > 4) break;
                if (notification.getPriority() == 2 && canShow(context, notification)) {
                    // Skips an entry equal to one already collected.
                    if (!notifBanners.contains(notification))
                        notifBanners.add(notification);
                }
            }
        }
        final Activity currentActivity = CustomInAppAPI.getCurrentActivity();
        if (currentActivity == null) throw new IllegalStateException("Current activity reference not found");
        // The view is updated on the UI thread because this path can be reached from the task
        // posted by processResponseAsync.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On any other activity the banners are dropped, and none of them is marked shown.
                if (currentActivity instanceof TabbedHomeActivity) {
                    ((TabbedHomeActivity) currentActivity).showNotifications(notifBanners);
                }
            }
        });
    }

    /**
     * Bundle variant, called from InAppWebViewActivity. It reads the stored dismissed list,
     * appends id followed by key when both are non-empty, and writes the list back. Static
     * synchronized methods share the class lock, so this read-modify-write cannot interleave with
     * didShow or canShow.
     */
    static synchronized void didDismiss(final Context context, Bundle notif) {

        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        Gson gson = new Gson();

        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        mDismissedNotifications = gson.fromJson(sp.getDismissedNotifications(), type);
        if (mDismissedNotifications == null) mDismissedNotifications = new ArrayList<String>();

        String mNotifId = notif.getString("id", null);
        String updateKey = notif.getString("key", null);
        // Duplicates are not checked, so dismissing the same version twice stores the string
        // twice; contains lookups behave the same either way.
        if (mNotifId != null && !mNotifId.isEmpty() && updateKey != null && !updateKey.isEmpty()) {
            // Example: id 42 with key v3 is stored as "42v3", the same form getUniqueAppId
            // produces for the lookup.
            String uniqueId = mNotifId + updateKey;
            mDismissedNotifications.add(uniqueId);
        }

        /* Save mDismissedNotifications to shared preferences */
        String dismissedList = gson.toJson(mDismissedNotifications, type);
        sp.setDismissedNotifications(dismissedList);
    }

    /**
     * Notification variant of the dismissal record: the id and update key come from the model via
     * toString. A null notification changes nothing.
     */
    public static synchronized void didDismiss(final Context context, Notification mNotif) {
        if (mNotif == null) return;

        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        Gson gson = new Gson();

        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        mDismissedNotifications = gson.fromJson(sp.getDismissedNotifications(), type);
        if (mDismissedNotifications == null) mDismissedNotifications = new ArrayList<String>();

        String mNotifId = mNotif.getId().toString();
        String updateKey = mNotif.getUpdateKey().toString();
        if (mNotifId != null && !mNotifId.isEmpty() && updateKey != null && !updateKey.isEmpty()) {
            String uniqueId = mNotifId + updateKey;
            mDismissedNotifications.add(uniqueId);
        }

        /* Save mDismissedNotifications to shared preferences */
        String dismissedList = gson.toJson(mDismissedNotifications, type);
        sp.setDismissedNotifications(dismissedList);
    }

    /**
     * Bundle variant of the shown record: it reads the id and key extras and appends to the stored
     * shown list under the class lock.
     */
    static synchronized void didShow(final Context context, Bundle notif) {

        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        Gson gson = new Gson();

        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        mShownThisNotification = gson.fromJson(sp.getShownNotifications(), type);
        if (mShownThisNotification == null) mShownThisNotification = new ArrayList<String>();

        String mNotifId = notif.getString("id", null);
        String updateKey = notif.getString("key", null);
        if (mNotifId != null && !mNotifId.isEmpty() && updateKey != null && !updateKey.isEmpty()) {
            String uniqueId = mNotifId + updateKey;
            mShownThisNotification.add(uniqueId);
        }

        /* Save mShownThisNotification to shared preferences */
        String shownList = gson.toJson(mShownThisNotification, type);
        sp.setShownNotifications(shownList);
    }

    /**
     * Called by createAndShow just before the web view activity starts; it stores the same
     * id-plus-key string that isShownNotification later looks up.
     */
    public static synchronized void didShow(final Context context, Notification mNotif) {
        if (mNotif == null) return;
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        Gson gson = new Gson();

        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        mShownThisNotification = gson.fromJson(sp.getShownNotifications(), type);
        if (mShownThisNotification == null) mShownThisNotification = new ArrayList<String>();

        String mNotifId = mNotif.getId().toString();
        String updateKey = mNotif.getUpdateKey().toString();
        if (mNotifId != null && !mNotifId.isEmpty() && updateKey != null && !updateKey.isEmpty()) {
            String uniqueId = mNotifId + updateKey;
            mShownThisNotification.add(uniqueId);
        }

        /* Save mShownThisNotification to shared preferences */
        String shownList = gson.toJson(mShownThisNotification, type);
        sp.setShownNotifications(shownList);
    }

    /**
     * Builds the id-plus-key string stored by didShow and didDismiss. It returns an empty string
     * for a null notification, for an empty part, or when reading a part throws, such as on a null
     * id.
     */
    private static String getUniqueAppId(Notification notif) {
        String uniqueAppId;
        if (notif == null) return "";
        try {
            String notifId = notif.getId().toString();
            String updateKey = notif.getUpdateKey().toString();
            if (notifId != null && !notifId.isEmpty() && updateKey != null && !updateKey.isEmpty()) {
                uniqueAppId = notifId + updateKey;
            } else {
                uniqueAppId = "";
            }
        } catch (Exception e) {
            Logger.e("Unique Id", e.toString());
            uniqueAppId = "";
        }
        return uniqueAppId;
    }


    /**
     * Scans the stored queue, not an in-memory list, for an entry with the same id but a different
     * update key, and returns its index or -1.
     */
    private static int isUpdatedInApp(final Context context, Notification notification) {
        List<Notification> notificationList;
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        Gson gson = new Gson();
        notificationList = gson.fromJson(sp.getInAppNotifications(), getType());
        if (notificationList != null && notificationList.size() > 0) {
            for (int i = 0; i < notificationList.size(); i++) {
                Notification notif = notificationList.get(i);
                if (notif.getId().equals(notification.getId())) {
                    if (!notif.getUpdateKey().equals(notification.getUpdateKey()))
                        return i;
                }
            }
        }
        return -1;
    }

    /**
     * Index in the given list of the first entry with the same id but a different update key, or
     * -1 if there is none.
     */
    private static int indexOfUpdated(List<Notification> list, Notification notification) {
        for (int i = 0; i < list.size(); i++) {
            Notification notif = list.get(i);
            if (notif.getId().equals(notification.getId())
                    && !notif.getUpdateKey().equals(notification.getUpdateKey()))
                return i;
        }
        return -1;
    }

    /**
     * Deletes every saved entry whose id appears nowhere in the new response. An empty response
     * list therefore removes everything, and a null list on either side does nothing.
     */
    private static void removeOutdatedInapps(List<Notification> oldNotifications, List<Notification> newNotifications) {
        if (oldNotifications == null || newNotifications == null)
            return;

        // An explicit iterator is used because removing through the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<Notification> iterator = oldNotifications.iterator(); iterator.hasNext(); ) {
            Notification notification = iterator.next();
            Boolean deleteFlag = true;
            for (Notification newNotification : newNotifications) {
                if (notification.getId().equals(newNotification.getId())) {
                    deleteFlag = false;
                    break;
                }
            }
            if (deleteFlag)
                iterator.remove();
        }
    }

    /**
     * True when the stored queue already holds an entry with the same id-plus-key string. It reads
     * preferences, not the list that processResponse is building.
     */
    private static Boolean doesInappExists(final Context context, Notification oldNotif) {
        List<Notification> notificationList;
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        Gson gson = new Gson();
        notificationList = gson.fromJson(sp.getInAppNotifications(), getType());
        if (notificationList != null && notificationList.size() > 0) {
            for (Notification oldNotification : notificationList) {
                if (getUniqueAppId(oldNotification).equals(getUniqueAppId(oldNotif)))
                    return true;
            }
        }
        return false;
    }

    /**
     * Reloads the dismissed list from preferences; an empty unique id never counts as dismissed.
     */
    private static boolean isDismissedNotification(Context context, Notification notif) {

        String mNotifId = getUniqueAppId(notif);
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        mDismissedNotifications = gson.fromJson(sp.getDismissedNotifications(), type);
        if (mDismissedNotifications == null) mDismissedNotifications = new ArrayList<String>();
        return !mNotifId.isEmpty() && mDismissedNotifications.contains(mNotifId);
    }

    /**
     * Reloads the shown list from preferences; an empty unique id never counts as shown.
     */
    private static boolean isShownNotification(Context context, Notification notif) {

        String mNotifId = getUniqueAppId(notif);

        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        mShownThisNotification = gson.fromJson(sp.getShownNotifications(), type);
        if (mShownThisNotification == null) mShownThisNotification = new ArrayList<String>();
        return !mNotifId.isEmpty() && mShownThisNotification.contains(mNotifId);
    }

    /**
     * Showable means neither dismissed nor shown for this exact id and update key. Any error while
     * reading preferences counts as not showable.
     */
    private static synchronized boolean canShow(final Context context, Notification notif) {
        if(notif == null) return false;

        try{
            return !(isDismissedNotification(context, notif) || isShownNotification(context, notif));
        }catch (Throwable t){
            return false;
        }
    }

    /**
     * Converts a JSONObject into a Bundle, recursing into nested objects. Values of any type not
     * listed, such as arrays, are skipped without a log.
     */
    private static Bundle getBundleFromJsonObject(JSONObject json) {
        Bundle bundle = new Bundle();
        for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
            String key = iter.next();
            try {
                Object value = json.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Character) {
                    bundle.putChar(key, (Character) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                }else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof JSONObject) {
                    bundle.putBundle(key, getBundleFromJsonObject((JSONObject) value));
                }
            } catch (JSONException e) {
                Logger.v("Json type problem", "InAppManager: Key had foreign object. Discarding");
            }
        }
        return bundle;
    }


    /**
     * Wraps processResponse in CustomInAppAPI.postAsyncSafely under a named tag and logs anything
     * it throws.
     */
    public static void processResponseAsync(final String response, final Context context) {
        CustomInAppAPI.postAsyncSafely("InAppManager#processResponseAsync", new Runnable() {
            @Override
            public void run() {
                try {
                    processResponse(response, context);
                } catch (Throwable e) {
                    Logger.e("Failed to process response!", e.toString());
                }
            }
        });
    }

    private static void processResponse(String jsonString, Context context) {
        try {
            // A null or blank response leaves both the stored queue and the display untouched.
            if (jsonString == null || jsonString.isEmpty()) return;
            CustomerPanelNotification customerPanelNotification = null;
            List<Notification> inAppNotification = null;
            Gson gson = new Gson();
            customerPanelNotification = gson.fromJson(jsonString, CustomerPanelNotification.class);
            if (customerPanelNotification == null) return;
            try {

                List<Notification> savedNotificationList = null;
                SharedPreferencesManager sp = new SharedPreferencesManager(context);
                savedNotificationList = gson.fromJson(sp.getInAppNotifications(), getType());
                // On first use nothing is stored yet, so the merge starts from an empty list.
                if (savedNotificationList == null) savedNotificationList = new ArrayList<>();
                inAppNotification = customerPanelNotification.getCustomerPanelNotification();
                // Pruning runs before the merge, so entries missing from the response are gone
                // first; a null response list skips pruning.
                removeOutdatedInapps(savedNotificationList, inAppNotification);
                if (inAppNotification != null && inAppNotification.size() > 0) {
                    for (Notification notif : inAppNotification) {
                        // Example: saved [A key 1, B key 1] and response [A key 2, C key 1]. B is
                        // pruned, A key 1 is replaced by A key 2 at the end, and C is appended
                        // because the stored queue lacks C key 1, giving [A key 2, C key 1].
                        int updateIndex = indexOfUpdated(savedNotificationList, notif);
                        if (updateIndex != -1) {
                            savedNotificationList.remove(updateIndex);
                            // Appending instead of setting at updateIndex moves the updated entry
                            // to the end. Order matters because the display check takes the first
                            // showable entry.
                            savedNotificationList.add(notif);
                        } else {
                            if (!doesInappExists(context, notif))
                                savedNotificationList.add(notif);
                        }
                    }
                }
                String jsonToSave = gson.toJson(savedNotificationList, getType());
                sp.setInAppNotifications(jsonToSave);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "Failed to parse inapp notification");
                Logger.e(TAG, "Reason: " + e.toString());
            }

            // Runs even when the merge above failed, against whatever queue is stored.
            checkIfNotificationAvailable(context);

        } catch (Throwable t) {
            Logger.v("Failed to Process Response: ",t.toString());
        }
    }

}
