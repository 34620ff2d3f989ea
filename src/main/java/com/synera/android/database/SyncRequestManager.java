package com.synera.android.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.synera.android.database.Tables.SyncRequests;

/**
 * Requests kept for a later retry, one JSON row each in the sync_requests table; a row is
 * addressed by its SQLite rowid.
 */
public class SyncRequestManager {

    private final SQLiteDatabase mSqLiteDatabase = DatabaseHelper.getInstance().getSqliteDatabase();

    public void insertRow(String request) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SyncRequests.REQUESTS, request);
        mSqLiteDatabase.insert(SyncRequests.TABLE_NAME, null, contentValues);
    }

    public void deleteRow(long rowId) {
        mSqLiteDatabase.delete(SyncRequests.TABLE_NAME, "rowid=?", new String[]{String.valueOf(rowId)});
    }
}
