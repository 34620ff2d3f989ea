/*
 * Turns homepage board entries into navigation: a key and value choose a sub-category, offers, web
 * view or product listing screen, and the title is passed along. Separate helpers open the cart
 * and a product detail page. Every screen opened here gets a Source extra set to SOURCE.
 */
package com.synera.android.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.SubCategoryActivity;

public class HomePageRedirectionUtil {
  private static String TAG = "HomePageRedirectionUtil";

  /**
   * Public and not final. Its value is written as the Source extra on every screen opened from
   * this class.
   */
  public static String SOURCE = "DYNAMIC_HOMEPAGE";

  /**
   * Does nothing for a null item. Otherwise it forwards the item's name, key and value.
   */
  public static void redirect(Context context, BoardItem boardItem) {
    if (boardItem == null) {
      return;
    }

    redirect(context, boardItem.getName(), boardItem.getKey(), boardItem.getValue());
  }

  /**
   * A blank key or value means no navigation. Keys are compared ignoring case, so landing_page,
   * LANDING_PAGE and Landing_Page all open SubCategoryActivity.
   */
  public static void redirect(Context context, String title, String key, String value) {
    if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
      return;
    }

    // Any exception while building or starting the intent is caught and sent to Crashlytics with
    // the key and value, so the caller never sees it.
    try {
      Intent intent = null;
      Bundle bundle = new Bundle();

      if (key.equalsIgnoreCase("landing_page")) {
        bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("key", key);
        bundle.putString("value", value);

        intent = new Intent(context, SubCategoryActivity.class);
        // The extras are copied into the intent here and again in the shared step below. The later
        // copy is the one that includes Source.
        intent.putExtras(bundle);
      } else if (key.equalsIgnoreCase("App")) {
        if (value.equalsIgnoreCase("offers")) {
          bundle = new Bundle();
          bundle.putString("title", title);

          intent = new Intent(context, OffersActivity.class);
        }
      } else if (key.equalsIgnoreCase("webview")) {
        // The web view path builds its own bundle, hands it to Utils.openWebView and returns
        // before the shared start step.
        bundle = new Bundle();
        bundle.putString("type", "Web");
        bundle.putString("webLink", value);
        bundle.putString("Source", SOURCE);

        Utils.openWebView(context, bundle, title);


        return;
      } else {
        /*
         * Any other key opens the product listing.
         */

        bundle.putString("title", title);
        bundle.putString("key", key);
        bundle.putString("value", value);

        // The listing gets title, key and value now. The shared step below adds Source and starts
        // it.
        intent = new Intent(context, ProductListingActivity.class);
      }

      // intent is null only for the App key with a value other than offers. In that case nothing
      // is started.
      if (intent != null) {
        bundle.putString("Source", SOURCE);

        intent.putExtras(bundle);
        context.startActivity(intent);
      }
    } catch (Exception e) {
      Throwable throwable = new Throwable(TAG + " Redirection is null\nKey: " + key + " Value: " + value + "\n" + e.toString());
      Crashlytics.logException(throwable);
    }
  }

  /**
   * Open cart page.
   * @param context
   */
  public static void redirectCart(Context context){
    Intent intent = new Intent(context, CartActivity.class);
    intent.putExtra("Source", SOURCE);
    // With SINGLE_TOP, a cart screen already on top of the task gets the new intent instead of a
    // second copy being created.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(intent);
  }
  
  
  /**
   * Open product detail page after getting productId
   * @param context Context
   * @param productId String
   * @param productTitle String
   */
  public static void redirectProduct(Context context, String productId, String productTitle){
    // A null productId opens nothing. A null productTitle is passed along as is.
    if(productId != null) {
      Intent intent = new Intent(context, ProductDetailActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("productId", productId);
      bundle.putString("productTitle", productTitle);
      bundle.putString("Source", SOURCE);
      intent.putExtras(bundle);
      context.startActivity(intent);
    }
  }
}
