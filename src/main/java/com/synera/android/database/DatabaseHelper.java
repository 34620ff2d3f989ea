package com.synera.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synera.android.Synera;

/**
 * One process-wide helper for the local database. It creates every table named in Tables, and
 * the managers share the one open SQLiteDatabase it hands out.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "synera.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sInstance;
    private SQLiteDatabase mSqLiteDatabase;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Built on first use from the application context, so it must not be called before
     * Synera.onCreate has set that context.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(Synera.getAppContext());
        }
        return sInstance;
    }

    /**
     * Opens the database for writing on the first call and returns the same handle afterwards.
     */
    public synchronized SQLiteDatabase getSqliteDatabase() {
        if (mSqLiteDatabase == null || !mSqLiteDatabase.isOpen()) {
            mSqLiteDatabase = getWritableDatabase();
        }
        return mSqLiteDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Tables.RecentBlocks.SCHEMA_RECENT_BLOCKS);
        db.execSQL(Tables.Cart.SCHEMA_CART);
        db.execSQL(Tables.SyncRequests.SCHEMA_SYNC_REQUESTS);
        db.execSQL(Tables.UserRecentProducts.SCHEMA_USER_RECENT_PRODUCTS);
        db.execSQL(Tables.MostLikelyProduct.SCHEMA_MOST_LIKELY_PRODUCT);
        db.execSQL(Tables.MostLikelyCategory.SCHEMA_MOST_LIKELY_CATEGORY);
        db.execSQL(Tables.MostLikelyDesigner.SCHEMA_MOST_LIKELY_DESIGNER);
        db.execSQL(Tables.Notifications.SCHEMA_NOTIFICATIONS);
    }

    /**
     * Version 1 is the only schema so far, so there is nothing to migrate yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
