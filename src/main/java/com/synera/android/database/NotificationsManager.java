package com.synera.android.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetNotificationsTableAsync;
import com.synera.android.async.GetUnseenNotificationsAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.UTMManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.CouponsActivity;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.DesignerProductsActivity;
import com.synera.android.ui.activities.DesignersListActivity;
import com.synera.android.ui.activities.FollowersWishlistActivity;
import com.synera.android.ui.activities.MyWalletActivity;
import com.synera.android.ui.activities.NpsFeedbackActivity;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.OrdersNotificationsActivity;
import com.synera.android.ui.activities.PriceDropActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.UserReviewNotificationActivity;
import com.synera.android.ui.activities.WebViewActivity;
import com.synera.android.ui.activities.WeeklyHotSellingProductsActivity;
import com.synera.android.ui.activities.WishlistActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores each notification in the "notifications" table as a JSON copy of its bundle plus a seen
 * flag, with SQLite rowid as its id. It also receives the callbacks of its own asynchronous reads.
 */
public class NotificationsManager implements GetNotificationsTableAsync.NotificationsLoader, GetUnseenNotificationsAsync.UnseenNotificationLoader {

    public String mTableName = "notifications";
    GetNotificationsTableAsync mGetNotificationsTableAsync;
    private final String TAG = NotificationsManager.class.getSimpleName();
    private Boolean mNotificationCountChange = false;

    private final DatabaseHelper mDatabaseHelper;
    private final SQLiteDatabase mSqLiteDatabase;

    public NotificationsManager()
    {
        mDatabaseHelper = DatabaseHelper.getInstance();
        mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();
    }

    /**
     * Each bundle extra becomes a JSON field. A key that JSON rejects is logged and dropped, and
     * the rest are still stored. New rows always start unseen.
     */
    public long insertRow(Bundle bundle)
    {
        ContentValues initialValues = new ContentValues();

        JSONObject json = new JSONObject();

        Set<String> bundleKeys = bundle.keySet();
        for (String key : bundleKeys)
        {
            try
            {
                json.put(key, bundle.get(key));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " inserting row json issue\n" + e.toString()));
            }
        }
        String jsonString = json.toString();

        try
        {
            initialValues.put("bundle",jsonString);
            // seen is stored as the text "true"/"false", and every unseen query compares against
            // the string 'false'.
            initialValues.put("seen","false");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " putting values issue\n" + e.toString()));
        }

        // insertOrThrow raises SQLException on failure instead of returning -1. On success the new
        // rowid is returned.
        return  mSqLiteDatabase.insertOrThrow(mTableName, null, initialValues);
    }

    /**
     * Replaces the whole stored JSON with this bundle and leaves seen unchanged. Returns the
     * number of rows changed, 0 when rowID no longer exists.
     */
    public int updateRow(Bundle bundle, long rowID)
    {
        ContentValues initialValues = new ContentValues();

        JSONObject json = new JSONObject();

        Set<String> bundleKeys = bundle.keySet();
        for (String key : bundleKeys)
        {
            try
            {
                json.put(key, bundle.get(key));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " update row json issue\n" + e.toString()));
            }
        }
        String jsonString =json.toString();

        try
        {
            initialValues.put("bundle",jsonString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " update row putting value issue\n" + e.toString()));
        }

        return mSqLiteDatabase.update(mTableName, initialValues, "rowid=?", new String[]{String.valueOf(rowID)});
}

    /**
     * status lives inside the stored JSON, while seen is a separate column, so reading a
     * notification must update both. The bundle is written back whole first.
     */
    public void updateNotificationStatusAsRead(Bundle bundle, long rowID)
    {
        bundle.putString("status", "read");
        updateRow(bundle, rowID);
        updateOneNotificationStatusAsSeen(rowID);
    }

    public void updateNotificationStatusAsSeen()
    {
        ContentValues initialValues = new ContentValues();

        try
        {
            initialValues.put("seen","true");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Update Notification as Seen putting value issue\n" + e.toString()));
        }

        // A null where clause marks every row in the table as seen.
        int seenStatus = mSqLiteDatabase.update(mTableName, initialValues, null, null);
        Logger.d("doublenotificationfix", "NotificationsManager : marked seen : " + seenStatus);

    }

    public void updateOneNotificationStatusAsSeen(long rowID)
    {
        ContentValues initialValues = new ContentValues();

        initialValues.put("seen","true");
        // rowID is a long, so concatenating it cannot alter the query.
        mSqLiteDatabase.update(mTableName, initialValues, "rowid=" + rowID, null);
    }

    /**
     * Returns null for an empty table; otherwise the cursor is already moved to its last row.
     */
    public Cursor getLastCursor()
    {
        Cursor cursor = null;
        if (!isTableEmpty())
        {
            cursor =  mSqLiteDatabase.rawQuery("Select * from " + mTableName, null);
            cursor.moveToLast();
        }
        return cursor;
    }

    public Cursor getCursor()
    {
        // rowid is aliased to _id, which CursorAdapter requires. Shows newest first and at most 30
        // rows, matching what optimizeTable keeps.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName + " order by rowid desc LIMIT 30", null);
    }

    public Cursor getUnseenCursor()
    {
        return mSqLiteDatabase.rawQuery("Select * from " + mTableName + " where seen='false'", null);
    }

    public int getUnseenCount()
    {
        // Counts by loading every unseen row rather than with COUNT(*).
        Cursor unreadCountCursor = mSqLiteDatabase.rawQuery("Select * from " + mTableName + " where seen='false'", null);
        int unreadCount = 0;
        if(unreadCountCursor != null)
        {
            unreadCount = unreadCountCursor.getCount();
            unreadCountCursor.close();
        }
        return unreadCount;
    }

    public boolean isTableEmpty()
    {
        Cursor countCursor = mSqLiteDatabase.rawQuery("Select COUNT(*) from " + mTableName, null);
        // A null cursor or a cursor with no row is treated as empty.
        boolean isEmpty = (countCursor == null || !countCursor.moveToFirst() || countCursor.getInt(0) == 0);
        countCursor.close();
        return isEmpty;
    }

    public void clearTable()
    {
        mSqLiteDatabase.delete(mTableName, null,null);
    }

    // Keeps only the 30 most recent notifications
    public void optimizeTable()
    {
        // The 30 here must match the LIMIT in getCursor, or the list would show fewer rows than
        // are stored.
        mSqLiteDatabase.delete(mTableName, "rowid NOT IN (SELECT rowid FROM " + mTableName + " ORDER BY rowid DESC LIMIT 30)", null);
    }

    public int getCount()
    {
        // Never more than 30, because getCursor applies LIMIT 30.
        Cursor cursor = getCursor();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void parseNotificationData(Bundle bundle, Context context)throws Exception
    {
        if (bundle.getString("bundleFrom") != null && (bundle.getString("bundleFrom").equalsIgnoreCase("localytics") || bundle.getString("bundleFrom").equalsIgnoreCase("Clevertap")))
        {
            if (context instanceof Activity)
                Logger.v(((Activity)context).getClass().getSimpleName(), "notification received from localytics");
            else
                Logger.v(TAG, "notification received from localytics");


            Logger.v("NOTIFICATION BUNDLE ", " " + bundle.toString());
            Intent notificationIntent;

            // Types are matched case-insensitively and the first matching branch wins. A missing
            // type reads as "" and falls through to the home screen.
            if (bundle.getString("type", "").equalsIgnoreCase("mostLikelyToBuyProduct"))
            {
                try
                {
                    notificationIntent = new Intent(context, ProductDetailActivity.class);
                    // Must be put before putExtras, because the intent takes the bundle's contents
                    // at that call.
                    bundle.putString("listingType", "Most likely to buy product notification listing");
                    notificationIntent.putExtras(bundle);
                }
                catch (Exception e)
                {
                    // If building the intent fails, the user still lands on the home screen and
                    // the failure is logged.
                    notificationIntent = new Intent(context, TabbedHomeActivity.class);
                    Crashlytics.logException(new Throwable(TAG + " most likely to buy product issue issue\n" + e.toString()));
                }

            }
            else if (bundle.getString("type", "").equalsIgnoreCase("mostLikelyToBuyCategory"))
            {
                try
                {
                    notificationIntent = new Intent(context, ProductListingActivity.class);
                    notificationIntent.putExtras(bundle);
                }
                catch (Exception e)
                {
                    notificationIntent = new Intent(context, TabbedHomeActivity.class);
                    Crashlytics.logException(new Throwable(TAG + " most likely to buy category issue\n" + e.toString()));
                }
            }
            else if (bundle.getString("type", "").equalsIgnoreCase("mostLikelyToBuyDesigner"))
            {
                try
                {
                    notificationIntent = new Intent(context, DesignerActivity.class);
                    notificationIntent.putExtras(bundle);
                }
                catch (Exception e)
                {
                    notificationIntent = new Intent(context, TabbedHomeActivity.class);
                    Crashlytics.logException(new Throwable(TAG + " most likely to buy designer issue\n" + e.toString()));
                }
            }
            else if (bundle.getString("type", "").equalsIgnoreCase("mostLikelyToBuyDesignerList"))
            {
                try
                {
                    notificationIntent = new Intent(context, DesignersListActivity.class);
                    notificationIntent.putExtras(bundle);
                }
                catch (Exception e)
                {
                    notificationIntent = new Intent(context, TabbedHomeActivity.class);
                    Crashlytics.logException(new Throwable(TAG + " most likely to buy designers list issue\n" + e.toString()));
                }
            }
            else if (bundle.getString("type", "").equalsIgnoreCase("ProductListing"))
            {
                notificationIntent = new Intent(context, ProductListingActivity.class);
                notificationIntent.putExtras(bundle);
            }
            else if(bundle.getString("type", "").equalsIgnoreCase("ProductDetail"))
            {
                bundle.putString("listingType", "Product Notification Listing");
                notificationIntent = new Intent(context, ProductDetailActivity.class);
                notificationIntent.putExtras(bundle);
            }
            else if(bundle.getString("type", "").equalsIgnoreCase("Cart"))
            {
                notificationIntent = new Intent(context, CartActivity.class);
                notificationIntent.putExtras(bundle);
            }
            else if (bundle.getString("type", "").equalsIgnoreCase("Web"))
            {
                notificationIntent = new Intent(context,WebViewActivity.class);
                notificationIntent.putExtras(bundle);
            }
            else if(bundle.getString("type", "").equalsIgnoreCase("Price_Dropped_Cart"))
            {
                notificationIntent = new Intent(context, PriceDropActivity.class);
                // Rewrites type in canonical case, so "price_dropped_cart" reaches the screen as
                // "Price_Dropped_Cart". The same applies to the three branches below.
                bundle.putString("type", "Price_Dropped_Cart");
                notificationIntent.putExtras(bundle);
            }
            else if(bundle.getString("type", "").equalsIgnoreCase("Price_Dropped_Wishlist"))
            {
                notificationIntent = new Intent(context, PriceDropActivity.class);
                bundle.putString("type", "Price_Dropped_Wishlist");
                notificationIntent.putExtras(bundle);
            }
            else if(bundle.getString("type", "").equalsIgnoreCase("Quantity_Dropped_Wishlist"))
            {
                notificationIntent = new Intent(context, PriceDropActivity.class);
                bundle.putString("type", "Quantity_Dropped_Wishlist");
                notificationIntent.putExtras(bundle);
            }
            else if(bundle.getString("type", "").equalsIgnoreCase("Quantity_Dropped_Cart"))
            {
                notificationIntent = new Intent(context, PriceDropActivity.class);
                bundle.putString("type", "Quantity_Dropped_Cart");
                notificationIntent.putExtras(bundle);
            }
            else if(bundle.getString("type", "").equalsIgnoreCase("Rate_Dropped_Cart"))
            {
                notificationIntent = new Intent(context, CartActivity.class);
                bundle.putString("type", "Rate_Dropped_Cart");
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("OrderDispatched")|| bundle.getString("type", "").equalsIgnoreCase("Rate&Review"))
            {
                notificationIntent = new Intent(context, OrdersNotificationsActivity.class);
                Logger.d("Bundle", bundle.toString());
                notificationIntent.putExtras(bundle);
            }

            else if(bundle.getString("type", "").equalsIgnoreCase("Rate_Dropped_Wishlist"))
            {
                notificationIntent = new Intent(context, WishlistActivity.class);
                notificationIntent.putExtras(bundle);
            }


            else if (bundle.getString("type", "").equalsIgnoreCase("followers_wishlist")) {

                notificationIntent = new Intent(context, FollowersWishlistActivity.class);
                notificationIntent.putExtras(bundle);
            }
            else if (bundle.getString("type", "").equalsIgnoreCase("followers_ratings")) {

                notificationIntent = new Intent(context, UserReviewNotificationActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("new_coupons") || bundle.getString("type", "").equalsIgnoreCase("expiring_coupons"))
            {
                Logger.d(TAG, bundle.toString());
                notificationIntent = new Intent(context, CouponsActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("new_uploads"))
            {
                Logger.d(TAG, bundle.toString());
                notificationIntent = new Intent(context, DesignerProductsActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("hot_selling"))
            {
                Logger.d(TAG, bundle.toString());
                notificationIntent = new Intent(context, WeeklyHotSellingProductsActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("Designer Page"))
            {
                Logger.d(TAG, bundle.toString());
                notificationIntent = new Intent(context, DesignerActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("Designers List"))
            {
                Logger.d(TAG, bundle.toString());
                notificationIntent = new Intent(context, DesignersListActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("referral_money_credited"))
            {
                Logger.d(TAG, "Referral money received : " + bundle.toString());
                notificationIntent = new Intent(context, MyWalletActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("referral_money_debit"))
            {
                Logger.d(TAG, "Referral money deducted : " + bundle.toString());
                notificationIntent = new Intent(context, MyWalletActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("refund_money_credited"))
            {
                Logger.d(TAG, "Referral money received : " + bundle.toString());
                notificationIntent = new Intent(context, MyWalletActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("refer_and_earn_notification"))
            {
                Logger.d(TAG, "Refer and earn notification : " + bundle.toString());
                notificationIntent = new Intent(context, ReferAndEarnInfoActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("SubCategory"))
            {
                Logger.d(TAG, bundle.toString());
                notificationIntent = new Intent(context, SubCategoryActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("NPS_FeedBack"))
            {
                Logger.d(TAG, bundle.toString());
                notificationIntent = new Intent(context, NpsFeedbackActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else if (bundle.getString("type", "").equalsIgnoreCase("OrderDetail"))
            {
                Logger.d(TAG, bundle.toString());
                notificationIntent = new Intent(context, OrderInformationActivity.class);
                notificationIntent.putExtras(bundle);
            }

            else
            {
                notificationIntent = new Intent(context, TabbedHomeActivity.class);
            }
            // Runs after the target intent is built, so a push that was marked read has its stored
            // row updated even though the user lands elsewhere.
            changeStatusInDatabase(bundle);
            UTMManager.getInstance().setUTMDataFromBundle(bundle);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the back stack
            // and closes the activities above it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!(context instanceof Activity))
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(notificationIntent);
        }
    }

    /**
     * rowId doubles as the status-bar notification id. A click from the status bar marks that row
     * read and seen; any other value of the flag only dismisses the system notification. A missing
     * rowId reads as 0.
     */
    private void changeStatusInDatabase(Bundle bundle)
    {
        if (bundle.getString("onNotificationClickFromStatusBar") != null)
        {
            if (bundle.getString("onNotificationClickFromStatusBar").equalsIgnoreCase("true"))
            {
                updateNotificationStatusAsRead(bundle, bundle.getInt("rowId"));
            }
            else
            {
                Utils.getNotificationManager().cancel(bundle.getInt("rowId"));
            }
        }
    }

    /**
     * Returns null if either productId or productTitle is missing from the stored JSON; both
     * values are trimmed.
     */
    private Bundle getMostLikelyProductBundle()
    {
        Bundle notificationBundle = new Bundle();
        try
        {
            JSONObject productImageJson = EventManager.getMostLikelyToBuyProduct();
            notificationBundle.putString("productId", productImageJson.getString("productId").trim().toString());
            notificationBundle.putString("productTitle", productImageJson.getString("productTitle").trim());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            notificationBundle = null;
            Crashlytics.logException(new Throwable(TAG + " getting most likely product bundle issue\n" + e.toString()));
        }
        return notificationBundle;
    }

    /**
     * The local broadcast goes out first; the unseen count is then refreshed asynchronously on a
     * fresh manager.
     */
    public static void sendBroadcastForNotificationReceived(Context context)
    {
        Intent intent = new Intent("notification_received");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        new NotificationsManager().readUnseenNotification();

    }

    /**
     * The intent must carry extras. getExtras hands back a copy, so the status is put back into
     * the intent as well as being stored. Returns the new rowid.
     */
    public static long storeNewNotification(Intent intent)
    {
        Bundle oldBundle = intent.getExtras();
        oldBundle.putString("status", "unread");
        intent.putExtras(oldBundle);

        return new NotificationsManager().insertRow(intent.getExtras());
    }
    public Cursor getBundleById(int id)
    {
        // Same _id alias as getCursor, so the result can be fed to
        // onNotificationTableReadComplete.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName + " where rowid=" + id, null);
    }

    public int removeNotificationById(int id)
    {
        // Returns the number of rows deleted, 0 when the id is absent.
        return mSqLiteDatabase.delete(mTableName, "rowid=?", new String[]{id + ""});
    }

    @Override
    public void onPreNotificationTableRead()
    {
        readNotificationTable();
    }

    @Override
    public void readNotificationTable()
    {
        mGetNotificationsTableAsync= new GetNotificationsTableAsync(this);
        mGetNotificationsTableAsync.execute(new Void[0]);
    }

    @Override
    public void onNotificationTablePostRead() {

    }

    /**
     * Rebuilds one bundle per row. Every JSON value comes back as a String, so numbers stored
     * earlier must be read with getString. Rows with an empty bundle are skipped; rows with
     * unparsable JSON are logged and skipped.
     */
    @Override
    public void onNotificationTableReadComplete(Cursor notificationCursor) {
        List<Bundle> bundlesList = new ArrayList<>();
        if (notificationCursor != null)
        {
            notificationCursor.moveToFirst();
            while(!notificationCursor.isAfterLast())
            {
                String bundleString = notificationCursor.getString(notificationCursor.getColumnIndex("bundle"));
                if (!TextUtils.isEmpty(bundleString))
                {
                    Bundle bundle = new Bundle();
                    try
                    {
                        JSONObject json = new JSONObject(bundleString);
                        Iterator<String> it = json.keys();

                        while (it.hasNext())
                        {
                            String key = it.next();
                            bundle.putString(key, String.valueOf(json.get(key)));
                        }
                        // The cursor must carry the _id alias from getCursor or getBundleById; the
                        // id is re-added as an int under rowId.
                        bundle.putInt("rowId", Integer.parseInt(notificationCursor.getString(notificationCursor.getColumnIndex("_id"))));
                        bundlesList.add(bundle);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " getting Notifications issue\n" + e.toString()));
                    }
                }
                notificationCursor.moveToNext();
            }
        }

        onNotificationTableReadSuccess(bundlesList);
    }

    /**
     * Counts bundles whose status is "unread"; an empty list gives 0.
     */
    private int findCountOfUnreadNotifications(List<Bundle> bundlesList)
    {
        if(bundlesList.size()==0){
            return 0;
        }
        int unreadCount = 0;
        for (int i = 0; i < bundlesList.size(); i++)
        {
            if (bundlesList.get(i).getString("status").equalsIgnoreCase("unread"))
            {
                unreadCount++;
            }
        }
        return unreadCount;
    }

    /**
     * The badge count comes from the seen column, not from the status inside each bundle. The
     * change flag is computed before the cached count is overwritten.
     */
    @Override
    public void onNotificationTableReadSuccess(List<Bundle> bundlesList) {
        Logger.d("doublenotificationfix", "notification table read success");
        int notificationsCount = getUnseenCount();
        if(EventManager.NOTIFICATION_COUNT != notificationsCount) {
            mNotificationCountChange = true;
        } else {
            mNotificationCountChange = false;
        }
        EventManager.NOTIFICATION_COUNT = notificationsCount;
        Utils.applyNotificationCount(mNotificationCountChange,EventManager.NOTIFICATION_COUNT);

    }

    @Override
    public void couldNotReadNotificationTable() {

    }


    @Override
    public void readUnseenNotification() {
        GetUnseenNotificationsAsync unseenNotificationsAsync = new GetUnseenNotificationsAsync(this);
        unseenNotificationsAsync.execute();
    }

    /**
     * The count is the number of rows in the cursor. The flag is true only when it differs from
     * the cached EventManager.NOTIFICATION_COUNT.
     */
    @Override
    public void unseenNotificationReadSuccess(Cursor mCursor) {
        mCursor.moveToFirst();
        Integer unseenCount = mCursor.getCount();
        Logger.d("doublenotificationfix", "NotificationsManager : Unseen Notification count : " + unseenCount);
        Logger.d("doublenotificationfix", "NotificationsManager : event manager notification count : " + EventManager.NOTIFICATION_COUNT);
        if(!unseenCount.equals(EventManager.NOTIFICATION_COUNT)) {
            mNotificationCountChange = true;
        } else {
            mNotificationCountChange = false;
        }


        EventManager.NOTIFICATION_COUNT = unseenCount;
        Utils.applyNotificationCount(mNotificationCountChange, EventManager.NOTIFICATION_COUNT);

    }

    @Override
    public void unseenNotificationReadFailure() {
    }
}
