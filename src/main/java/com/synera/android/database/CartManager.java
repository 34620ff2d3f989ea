package com.synera.android.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.synera.android.database.Tables.Cart;
import com.synera.android.models.productDetail.ProductDetail;

import java.util.ArrayList;

/**
 * Local copy of the cart: one JSON row per product in the cart table.
 */
public class CartManager {

    private final SQLiteDatabase mSqLiteDatabase = DatabaseHelper.getInstance().getSqliteDatabase();

    /**
     * Rows are inserted in list order; an empty list inserts nothing.
     */
    public void saveProducts(ArrayList<ProductDetail> productDetails) {
        Gson gson = new Gson();
        for (ProductDetail detail : productDetails) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Cart.PRODUCT, gson.toJson(detail));
            mSqLiteDatabase.insert(Cart.TABLE_NAME, null, contentValues);
        }
    }

    public void clearTable() {
        mSqLiteDatabase.delete(Cart.TABLE_NAME, null, null);
    }
}
