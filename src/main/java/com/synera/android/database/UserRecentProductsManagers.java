/*
 * Stores and reads the user's recently viewed products, one JSON string per row, through the
 * shared database from the DatabaseHelper singleton. saveProducts serialises each ProductDetail
 * with Gson and passes it to insertRow; getCursor returns the rows newest first; clearTable
 * empties the table.
 */
package com.synera.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.synera.android.database.Tables.UserRecentProducts;
import com.synera.android.models.productDetail.ProductDetail;

import java.util.ArrayList;

public class UserRecentProductsManagers {

    public String mTableName = UserRecentProducts.TABLE_NAME;
    private final DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    /**
     * Field initialisers run in order, so mDatabaseHelper is already set when the database handle
     * is fetched here at construction.
     */
    private final SQLiteDatabase mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();

    public void insertRow(String products) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(UserRecentProducts.PRODUCTS, products);
        mSqLiteDatabase.insert(mTableName, null, contentValues);
    }

    /**
     * Inserts one row per list element, in list order, with no transaction around the loop; an
     * empty list inserts nothing.
     */
    public void saveProducts(ArrayList<ProductDetail> productDetails) {
        Gson gson = new Gson();
        for (ProductDetail detail: productDetails) {
            String productJson = gson.toJson(detail);
            insertRow(productJson);
        }
    }

    public Cursor getCursor() {
        // Aliasing rowid as _id gives the cursor the column Android's CursorAdapter needs;
        // descending rowid puts the most recently inserted row first.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName + " order by rowid desc" , null);
    }

    public void clearTable() {
        mSqLiteDatabase.delete(mTableName, null, null);
    }
}
