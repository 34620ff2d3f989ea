/*
 * Hosts a payment checkout page in a WebView and hands its outcome back to the calling activity.
 * onCreate reads the start URL from the launching intent and parses a stored create-order
 * response, then initView and showContent configure the WebView, attach its clients and start the
 * load. The WebViewClient records the last started URL for the refresh menu action and takes
 * timestamps on guest and login pages so that load durations can be reported with the order's id
 * and total. Page script ends the screen through the injected interface, which sets RESULT_OK or
 * RESULT_CANCELED with a "result" extra and finishes; a back press asks for confirmation first.
 */
package com.synera.android.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.FabricManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;

public class PaypalCreditcardWebview extends AnimationActivity {
    /**
     * Last URL reported by onPageStarted; seeded with the launch URL so refresh works before any
     * navigation callback arrives.
     */
    private String currentUrl;
    /**
     * Refresh actions taken in this activity instance, sent with each refresh analytics event.
     */
    private int refreshCount = 0;
    private final String TAG = PaypalCreditcardWebview.class.getSimpleName();
    /**
     * Request code callers can pass to startActivityForResult; it is not read inside this class.
     */
    public static final int REQUEST_PAYPAL_CC = 1;
    /**
     * Launch URL taken from the intent extra "url" and loaded once by showContent.
     */
    private String url;
    WebView mWebView;
    ProgressBar mProgressBar;
    /**
     * Epoch-millisecond timestamps; a completion event reports complete minus start, e.g. start
     * 1000 and complete 3500 gives "2500".
     */
    Long mGuestLoadStart,mGuestLoadComplete,mLoginLoadStart,mLoginLoadComplete;
    Boolean tagLoginStart=true;
    Boolean tagLoginComplete=true;
    Boolean tagReviewStart=true;
    Boolean tagReviewComplete=false;
    Boolean tagGuestStart=true;
    Boolean tagGuestComplete=true;
    Boolean tagShippingStart=true;
    Boolean tagShippingComplete=true;

    /**
     * Parsed from the stored create-order JSON; every tagEventFor method reads its id and order
     * details, so those calls throw if it is null.
     */
    private OrderPlaceResponse mOrderPlaceResponse;
    private SharedPreferencesManager mSharedPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = findViewById(R.id.paypal_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Payment");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // The launching intent must carry extras; a missing "url" key leaves url null.
        url = getIntent().getExtras().getString("url");
        currentUrl = url;

        mSharedPreferencesManager = new SharedPreferencesManager(this);
        String createOrderResponse = mSharedPreferencesManager.getCreateOrderResponse();

        Gson gson = new Gson();
        // Gson maps the stored JSON onto OrderPlaceResponse; a null or empty string yields null
        // here.
        mOrderPlaceResponse = gson.fromJson(createOrderResponse, OrderPlaceResponse.class);

        // Runs after url and mOrderPlaceResponse are set, because showContent starts loading at
        // once and the page callbacks read both.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tags a visit each time the screen comes to the foreground, not only on creation.
        tagEventForScreenVisit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((Synera) getApplicationContext()).forceUnregisterComponentCallbacks();
    }

    private void tagEventForScreenVisit() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagScreenVisitEvent("PayPal WebView Visited", hashMap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the refresh action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_paypal, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The count and reload happen only when the network check passes; offline taps just show a
        // toast and leave refreshCount unchanged.
        if (id == R.id.action_refresh) {
            if (Utils.isNetworkAvailable(this)) {
                refreshCount++;
                refreshUrl();
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
        // The superclass still receives every item, including refresh.
        return super.onOptionsItemSelected(item);
    }

    private void refreshUrl() {
        // Reloads the last started page rather than the launch URL, so the user stays on the
        // current checkout step; nothing happens before the WebView exists or while currentUrl is
        // blank.
        if (null != mWebView && !StringUtils.isBlank(currentUrl)) {
            mWebView.loadUrl(currentUrl);
            // Sent after the count was incremented by the caller, so the first refresh reports
            // "1".
            tagRefreshClick();
            Logger.d("debuglogging", TAG + " : Refresh Url: " + currentUrl);
        }
    }

    private void tagRefreshClick() {
        HashMap<String, String> hashmap = new HashMap<>();
        hashmap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        hashmap.put("Refresh Count", String.valueOf(refreshCount));
        FabricManager.tagFabricAnswersEvent("Paypal Refresh Click", hashmap);
    }

    private void initView() {
        // Cookies are accepted through the shared CookieManager so cookies set by the checkout
        // pages persist across page loads.
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView = (WebView) this.findViewById(R.id.webView);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        showContent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showContent() {

        //enable Javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Presents a desktop browser identity to the loaded pages instead of the WebView default.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String path = getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(path);
        // loadUrl is asynchronous, so the clients attached later in this method still receive
        // callbacks for this first load.
        mWebView.loadUrl(url);

        // Both start times are taken here, so the first login or guest completion is measured from
        // the initial load request.
        mGuestLoadStart = System.currentTimeMillis();
        mLoginLoadStart = System.currentTimeMillis();

        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        SharedPreferencesManager sharedPrefsManager = new SharedPreferencesManager(this);
        sharedPrefsManager.getStagingApkTest().booleanValue();
        mWebView.setWebChromeClient(new WebChromeClient(){

        });

        //add subclass webViewClient to the webView
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                Logger.d(TAG, "URL loading is: " + url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Logger.d(TAG, "URL loadResource is: " + url);
                // The guest timer restarts when any resource URL contains the guest checkout
                // fragment, so in-page route changes that start no new page still reset it.
                if (url.contains("#/checkout/guest")) {
                    mGuestLoadStart = System.currentTimeMillis();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Keeps currentUrl on the newest started page, which refreshUrl reloads.
                currentUrl = url;
                Logger.d(TAG, "URL loading started is: " + url);
                // Matches "guest" anywhere in the URL, a looser test than the fragment checks in
                // the other callbacks.
                if (url.contains("guest")) {
                    mGuestLoadStart = System.currentTimeMillis();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d(TAG, "URL loading finished is: " + url);
                // Each finish of a matching page sends another completion event; guest durations
                // run from the latest guest start, while login durations always run from the time
                // set in showContent, since nothing else resets mLoginLoadStart.
                if (url.contains("#/checkout/guest")) {
                    mGuestLoadComplete = System.currentTimeMillis();
                    tagEventForGuestComplete();
                }
                if (url.contains("login")) {
                    mLoginLoadComplete = System.currentTimeMillis();
                    tagEventForLoginComplete();
                }
            }
        });

        mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green_color), PorterDuff.Mode.SRC_IN);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // Shows the bar again when a new load starts after it was hidden, then sets the
                // value and hides it at 100; e.g. 40 shows it at 40 percent, 100 hides it.
                if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                }

                mProgressBar.setProgress(progress);
                if (progress == 100) {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Exposes WebAppInterface to page JavaScript under the global name "PayPal"; only its
        // methods annotated with @JavascriptInterface are callable from the page.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "PayPal");
    }

    /**
     * Bridge called by page script on a WebView background thread; each callback moves to the UI
     * thread before setting the result and finishing.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void onSuccess() {
            // The no-argument overloads delegate with an empty string, so the caller always
            // receives a "result" extra.
            onSuccess("");
        }

        @JavascriptInterface
        public void onSuccess(final String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result",result);
                    // setResult must come before finish so the caller's onActivityResult receives
                    // this code and extra.
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();

                }
            });
        }

        @JavascriptInterface
        public void onFailure() {
            onFailure("");
        }

        @JavascriptInterface
        public void onFailure(final String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result",result);
                    // Page-reported failures use the cancel code; a back-press exit also ends
                    // cancelled but without a "result" extra, which is how callers can tell them
                    // apart.
                    setResult(Activity.RESULT_CANCELED,returnIntent);
                    finish();
                }
            });
        }
    }

    /**
     * Each tagEventFor method sends the user's email id, the current time, and the order id and
     * total from mOrderPlaceResponse under a fixed event name.
     */
    private void tagEventForLoginStart() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        hashMap.put("Current Time", String.valueOf(System.currentTimeMillis()));
        hashMap.put("Order ID", String.valueOf(mOrderPlaceResponse.getId()));
        hashMap.put("Order LTV", String.valueOf(mOrderPlaceResponse.getOrderDetails().getLtvTotal()));
        EventManager.tagEvent("Paypal Login Load Started", hashMap);
    }

    private void tagEventForLoginComplete() {
        // Both Longs are unboxed here; the start is always set in showContent before any page can
        // finish.
        Long totalTimeTaken = mLoginLoadComplete - mLoginLoadStart;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        hashMap.put("Current Time", String.valueOf(System.currentTimeMillis()));
        hashMap.put("Order ID", String.valueOf(mOrderPlaceResponse.getId()));
        hashMap.put("Order LTV", String.valueOf(mOrderPlaceResponse.getOrderDetails().getLtvTotal()));
        hashMap.put("Number Of milliseconds Taken", String.valueOf(totalTimeTaken));
        EventManager.tagEvent("Paypal Login Load Complete", hashMap);
    }

    private void tagEventForGuestStart() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        hashMap.put("Current Time", String.valueOf(System.currentTimeMillis()));
        hashMap.put("Order ID", String.valueOf(mOrderPlaceResponse.getId()));
        hashMap.put("Order LTV", String.valueOf(mOrderPlaceResponse.getOrderDetails().getLtvTotal()));
        EventManager.tagEvent("Paypal Guest Checkout Load Started", hashMap);
    }

    private void tagEventForGuestComplete() {
        // Measured from the latest guest start; if no guest page started since showContent, it
        // measures from the initial load.
        Long totalTimeTaken = mGuestLoadComplete - mGuestLoadStart;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        hashMap.put("Current Time", String.valueOf(System.currentTimeMillis()));
        hashMap.put("Order ID", String.valueOf(mOrderPlaceResponse.getId()));
        hashMap.put("Order LTV", String.valueOf(mOrderPlaceResponse.getOrderDetails().getLtvTotal()));
        hashMap.put("Number Of milliseconds Taken", String.valueOf(totalTimeTaken));
        EventManager.tagEvent("Paypal Guest Checkout Load Complete", hashMap);
    }

    private void tagEventForReviewStart() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        hashMap.put("Current Time", String.valueOf(System.currentTimeMillis()));
        hashMap.put("Order ID", String.valueOf(mOrderPlaceResponse.getId()));
        hashMap.put("Order LTV", String.valueOf(mOrderPlaceResponse.getOrderDetails().getLtvTotal()));
        EventManager.tagEvent("Paypal Review Load Started", hashMap);
    }

    private void tagEventForReviewComplete() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        hashMap.put("Current Time", String.valueOf(System.currentTimeMillis()));
        hashMap.put("Order ID", String.valueOf(mOrderPlaceResponse.getId()));
        hashMap.put("Order LTV", String.valueOf(mOrderPlaceResponse.getOrderDetails().getLtvTotal()));
        EventManager.tagEvent("Paypal Review Load Complete", hashMap);
    }

    private void tagEventForChangeShippingStart() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        hashMap.put("Current Time", String.valueOf(System.currentTimeMillis()));
        hashMap.put("Order ID", String.valueOf(mOrderPlaceResponse.getId()));
        hashMap.put("Order LTV", String.valueOf(mOrderPlaceResponse.getOrderDetails().getLtvTotal()));
        EventManager.tagEvent("Paypal Shipping Change Load Started", hashMap);
    }

    private void tagEventForChangeShippingComplete() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        hashMap.put("Current Time", String.valueOf(System.currentTimeMillis()));
        hashMap.put("Order ID", String.valueOf(mOrderPlaceResponse.getId()));
        hashMap.put("Order LTV", String.valueOf(mOrderPlaceResponse.getOrderDetails().getLtvTotal()));
        EventManager.tagEvent("Paypal Shipping Change Load Completed", hashMap);
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted to confirm cancelling the payment; the normal back action runs only
        // when the user picks Yes.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.cancel_payment));
        builder.setMessage(getString(R.string.are_you_sure));
        // A cancelable dialog can be dismissed by back or an outside tap, which keeps the user on
        // the page.
        builder.setCancelable(true);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Calls the superclass handler directly, because calling this override
                        // would only show the dialog again.
                        PaypalCreditcardWebview.super.onBackPressed();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
