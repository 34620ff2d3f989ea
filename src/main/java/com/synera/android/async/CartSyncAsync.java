/*
 * Replaces the locally stored cart with the given product list: the table is cleared first, every
 * ProductDetail is then saved, and nothing is reported back.
 */
package com.synera.android.async;

import com.synera.android.database.CartManager;
import com.synera.android.models.productDetail.ProductDetail;

import java.util.ArrayList;

public class CartSyncAsync extends CoreAsync<ArrayList<ProductDetail>,Void,Void> {
    private CartManager mCartManager;
    public CartSyncAsync() {
        mCartManager = new CartManager();
    }

    @Override
    protected Void doInBackground(ArrayList<ProductDetail>... productDetails) {
        ArrayList<ProductDetail> productDetailArrayList = productDetails[0];
        // Clearing before saving means products absent from the new list do not survive the sync.
        mCartManager.clearTable();
        mCartManager.saveProducts(productDetailArrayList);
        return null;
    }
}
