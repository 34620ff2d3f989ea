/*
 * Keeps three SQLite tables of frequently seen products, categories and designers, each row
 * carrying a count and a time. All methods share one SQLiteDatabase taken from the DatabaseHelper
 * singleton when the object is built. The three tables are used the same way: insert a row, then
 * update its count and time by its key, read it back sorted by count with the highest first, or
 * clear the whole table. No method keeps any state besides the table names and the database
 * handle.
 */
package com.synera.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

public class MostLikelyManager {
    private final String mMostLikelyProductTableName = "mostLikelyProduct";
    private final String mMostLikelyCategoryTableName = "mostLikelyCategory";
    private final String mMostLikelyDesignerTableName = "mostLikelyDesigner";
    private final String TAG = MostLikelyManager.class.getSimpleName();
    private final DatabaseHelper mDatabaseHelper;
    /**
     * Fetched once in the constructor, so DatabaseHelper must already be set up before this class
     * is created, and every later call uses this same handle.
     */
    private final SQLiteDatabase mSqLiteDatabase;

    public MostLikelyManager() {
        mDatabaseHelper = DatabaseHelper.getInstance();
        mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();
    }

    public Cursor getMostLikelyProductCursor() {
        String sql;
        // rowid is aliased as _id because Android's CursorAdapter needs a column with that name.
        // The caller owns the returned cursor and must close it.
        sql = "SELECT rowid _id, * from " + mMostLikelyProductTableName + " ORDER BY count desc";

        return mSqLiteDatabase.rawQuery(sql, null);
    }

    public void clearMostLikelyProductTable() {
        // A null where clause and null arguments delete every row in the table.
        mSqLiteDatabase.delete(mMostLikelyProductTableName, null, null);
    }

    public Long insertMostLikelyProductRow(String productId, String title, String count, String time, String url) {
        ContentValues values = new ContentValues();
        // If a put fails, the failure is logged and the insert still runs with whatever values
        // were already added.
        try {
            values.put("productId", productId);
            values.put("productTitle", title);
            values.put("imageUrl", url);
            values.put("count", count);
            values.put("time", time);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\n Putting values issue in Insert Most Likely Product\n" + e.toString()));
        }
        // insertOrThrow throws an SQLException on failure instead of returning -1, so a returned
        // value is always the new rowid.
        return mSqLiteDatabase.insertOrThrow(MostLikelyManager.this.mMostLikelyProductTableName, null, values);
    }

    public Integer updateMostLikelyProductRow(String count, String time, String productId) {
        ContentValues values = new ContentValues();
        try {
            values.put("count", count);
            values.put("time", time);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\n Putting Values issue in Update Most Likely Product\n" + e.toString()));
        }
        // Only count and time are changed. The result is the number of matched rows, so 0 means no
        // row has this productId, and the caller can insert one instead.
        return mSqLiteDatabase.update(MostLikelyManager.this.mMostLikelyProductTableName, values, "productId=?", new String[]{productId});
    }

    public void deleteMostLikelyProduct(String productId) {
        // Removes every row with this productId, and does nothing if none match.
        mSqLiteDatabase.delete(mMostLikelyProductTableName, "productId=?", new String[]{productId});
    }

    public Cursor getMostLikelyCategoryCursor() {
        String sql;
        sql = "SELECT rowid _id, * from " + mMostLikelyCategoryTableName + " ORDER BY count desc";

        return mSqLiteDatabase.rawQuery(sql, null);
    }

    public void clearMostLikelyCategoryTable() {
        mSqLiteDatabase.delete(mMostLikelyCategoryTableName, null, null);
    }

    /**
     * Builds the same kind of row as the product insert, but a category is identified by its key
     * and value pair instead of a single id.
     */
    public Long insertMostLikelyCategoryRow(String key, String value, String title, String url, String count, String time) {
        ContentValues values = new ContentValues();
        try {
            values.put("key", key);
            values.put("value", value);
            values.put("title", title);
            values.put("imageUrl", url);
            values.put("count", count);
            values.put("time", time);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\n Putting Values in Insert Most Likely Category\n" + e.toString()));
        }

        return mSqLiteDatabase.insertOrThrow(MostLikelyManager.this.mMostLikelyCategoryTableName, null, values);
    }

    public Integer updateMostLikelyCategoryRow(String key, String value, String count, String time) {
        ContentValues values = new ContentValues();
        try {
            values.put("count", count);
            values.put("time", time);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\n Putting Values in Update Most Likely Category\n" + e.toString()));
        }
        // A row matches only when both key and value are equal. For example, key "color" with
        // value "red" leaves a row with key "color" and value "blue" unchanged.
        return mSqLiteDatabase.update(MostLikelyManager.this.mMostLikelyCategoryTableName, values, "key=? AND value=?", new String[]{key, value});
    }

    public Cursor getMostLikelyDesignerCursor() {
        String sql;
        // This query has the same _id alias and descending count order as the product and category
        // cursors, and the caller must close it too.
        sql = "SELECT rowid _id, * from " + mMostLikelyDesignerTableName + " ORDER BY count desc";

        return mSqLiteDatabase.rawQuery(sql, null);
    }

    public void clearMostLikelyDesignerTable() {
        mSqLiteDatabase.delete(mMostLikelyDesignerTableName, null, null);
    }

    public Long insertMostLikelyDesigner(String designerId, String designerName, String url, String count, String time) {
        ContentValues values = new ContentValues();
        try {
            values.put("designerId", designerId);
            values.put("designerName", designerName);
            values.put("imageUrl", url);
            values.put("count", count);
            values.put("time", time);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\n Putting values in Insert Most Likely Designer\n" + e.toString()));
        }
        // Like the other inserts, this throws on failure rather than returning -1.
        return mSqLiteDatabase.insertOrThrow(MostLikelyManager.this.mMostLikelyDesignerTableName, null, values);
    }

    public Integer updateMostLikelyDesigner(String designerId, String count, String time) {
        ContentValues values = new ContentValues();
        try {
            values.put("count", count);
            values.put("time", time);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\n Putting Values in Update Most Likely Designer\n" + e.toString()));
        }
        // Returns the number of designer rows updated, which is 0 when designerId is not found.
        return mSqLiteDatabase.update(MostLikelyManager.this.mMostLikelyDesignerTableName, values, "designerId=?", new String[]{designerId});
    }
}
