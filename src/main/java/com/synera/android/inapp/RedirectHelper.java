/*
 * Turns an in-app link string into a screen launch and returns whether it handled the link.
 * redirect parses the URL and accepts only two forms: the synera scheme with host "page", and the
 * market scheme with host "details". Synera links are dispatched on their exact path to an
 * activity through openActivity, which forwards the caller's source and the query parameters as
 * intent extras. Market links go to openMarket, which hands the URI to the system, and the login
 * path shows a login fragment instead.
 */
package com.synera.android.inapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.EventManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.NpsFeedbackActivity;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.RefundDetailActivity;

import java.util.Set;

public class RedirectHelper {
    private static final String TAG = RedirectHelper.class.getSimpleName();

    /**
     * Each path constant is compared with Uri.getPath in a switch, so matching is exact and
     * case-sensitive, including the leading slash; "/productlisting" falls to the default and
     * returns false.
     */
    private static final String PRODUCT_LISTING = "/ProductListing";
    private static final String PRODUCT_DETAIL = "/ProductDetail";
    private static final String CART = "/cart";
    private static final String LOGIN = "/login";
    private static final String NPS_FEEDBACK = "/nps_feedback";
    private static final String ORDER_DETAIL= "/orderDetail";
    private static final String RETURNS = "/returns";
    private static final String COMPLETED_RETURNS = "/completedReturns";

    private static final String MARKET_SCHEME = "market";
    private static final String SYNERA_SCHEME = "synera";

    public static boolean redirect(Context context, String url, String source) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        if (url == null || url.isEmpty()) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        String host = uri.getHost();

        if (scheme == null || scheme.isEmpty()) {
            Logger.e(TAG, "Scheme Not Present");
            return false;
        }

        Logger.v(TAG, "Url: " + url);

        // The scheme test ignores case, and so does the market host test, but the "page" host test
        // does not.
        if (scheme.equalsIgnoreCase(SYNERA_SCHEME)) {
            if (!"page".equals(host)) {
                return false;
            }
        }else if(scheme.equalsIgnoreCase(MARKET_SCHEME)){
            if (!"details".equalsIgnoreCase(host)){
                return false;
            }
            // A market link returns true even if openMarket fails, because that failure is handled
            // inside it with a toast.
            openMarket(context, uri);
            return true;
        }
        else{
            return false;
        }

        String path = uri.getPath();
        switch (path) {
            case PRODUCT_LISTING:
                openActivity(context, ProductListingActivity.class, uri, "Source", source);
                break;

            case PRODUCT_DETAIL:
                openActivity(context, ProductDetailActivity.class, uri, "Source", source);
                break;

            case CART:
                openActivity(context, CartActivity.class, uri, "Source", source);
                break;

            case ORDER_DETAIL:
                // Order detail is the only destination that stores the source under a lowercase
                // "source" key.
                openActivity(context, OrderInformationActivity.class, uri, "source", source);
                break;

            case RETURNS :
                openActivity(context, RefundDetailActivity.class, uri, "Source", source);
                break;

            case LOGIN:
                // Only a BaseMenuActivity can host the login fragment, and clearing the shown flag
                // first lets it appear again. A logged-in user gets a toast instead, and a
                // logged-out user in any other context gets nothing, yet the method still returns
                // true.
                if (context instanceof BaseMenuActivity &&
                        !sharedPreferencesManager.getLoggedIn()) {
                    sharedPreferencesManager.clearLoginFragmentShown();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Log in to Continue");
                    ((BaseMenuActivity) context).showLoginFragment(bundle);
                } else {
                    if (sharedPreferencesManager.getLoggedIn()) {
                        Toast.makeText(context, "Already Logged In!!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            case NPS_FEEDBACK:
                openActivity(context, NpsFeedbackActivity.class, uri, "Source", source);
                break;

            default:
                return false;
        }

        return true;
    }

    private static void openActivity(Context context, Class<?> activity, Uri uri, String sourceKey, String source) {
        Intent intent = new Intent(context, activity);
        if (source != null && !source.isEmpty()) {
            intent.putExtra(sourceKey, source);
        }
        // Each query parameter name becomes an extra holding that parameter's first value, and
        // empty names are skipped. A parameter named like sourceKey overwrites the source extra
        // set above.
        Set<String> keys = uri.getQueryParameterNames();

        if (keys == null || keys.isEmpty()){
        }else {
            // Pass every query parameter on as an intent extra
            for (String key : keys) {
                if (key == null || key.isEmpty()) {
                    continue;
                }
                intent.putExtra(key, uri.getQueryParameter(key));
                Logger.d("Key/Value", key + " = " + uri.getQueryParameter(key));
            }
        }

        Logger.v(TAG, "Activity Started: " + activity.getSimpleName());
        context.startActivity(intent);
        EventManager.log("Redirected to " + activity.getSimpleName());
        Logger.d("debuglogging", "Redirected to " + activity.getSimpleName());
    }

    private static void openMarket(Context context, Uri uri){
        try {
            // ACTION_VIEW lets the system choose an app for the market URI. If starting it throws,
            // the exception is caught and the toast uses the application context rather than the
            // caller's.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            EventManager.log("Redirected to playstore");
            Logger.d("debuglogging", "Redirected to playstore");
        } catch (Exception e) {
            Toast.makeText(Synera.getAppContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
