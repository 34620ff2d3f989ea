package com.synera.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores raw "blocks" strings in the recentBlocks table; getCursor returns them newest first.
 */
public class RecentBlocksManager {

    public String mTableName = "recentBlocks";
    private final SQLiteDatabase mSqLiteDatabase;
    private final DatabaseHelper mDatabaseHelper;

    public RecentBlocksManager()
    {
        mDatabaseHelper = DatabaseHelper.getInstance();
        mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();
    }

    public void insertRow(String blocks)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("blocks", blocks);

        // insert returns -1 on failure, and that result is ignored here.
        mSqLiteDatabase.insert(mTableName, null, initialValues);
    }

    public Cursor getCursor()
    {
        return  mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName + " order by rowid desc", null);
    }

    public void clearTable()
    {
        mSqLiteDatabase.delete(mTableName, null,null);
    }

}
