package com.synera.android.async;

import android.content.Context;

/**
 * Adds the product page's line items to the cart (POST user/cart/line_item). The request and the
 * 200 / failure routing are those of AddToCartStoryAsync, whose AddedToCartLoader callers name
 * as AddToCartAsync.AddedToCartLoader.
 */
public class AddToCartAsync extends AddToCartStoryAsync {

    public AddToCartAsync(AddedToCartLoader addedToCartLoader, Context context) {
        super(addedToCartLoader, context);
    }
}
