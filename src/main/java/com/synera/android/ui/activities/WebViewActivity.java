/*
 * Shows a web page in a WebView, in one of two modes picked from the intent extras. Type "Web"
 * loads the webLink extra, shows a fading progress wheel and handles main-page load errors. Any
 * other type loads the url extra, shows a top progress bar and guesses a title from the URL. Page
 * URLs pass through formatUrl, which adds api_layout=true, and only synera.com hosts get the app
 * and login headers. Link clicks are routed to the dialer, mail apps, RedirectHelper, native
 * screens or a formatted reload, and page file uploads return through onActivityResult under
 * request code FCR.
 */
package com.synera.android.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.inapp.RedirectHelper;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class WebViewActivity extends BaseMenuActivity implements View.OnClickListener {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * mainUrl is the formatted start URL. loadUrl starts equal to it, and showLoading replaces it
     * (in "Web" mode only) with the formatted URL of the latest navigation, which is what retry,
     * the login reload and the error check use.
     */
    String mainUrl, loadUrl;
    MaterialProgressBar mProgressWheel;
    WebView mWebView;
    LinearLayout mProgressWheelLL, mNoInternetLL;
    ProgressBar mProgressBar;
    Button mRetryButton;
    private AnimationSet mAnimationSet;
    /**
     * showAsWebView is false for the "Web" type. hasFailed is set when the main page fails,
     * cleared by retry, and read by onPageFinished to blank the view instead of revealing it.
     */
    private Boolean showAsWebView = true, hasFailed = false;

    /**
     * Pending upload callbacks: the single-Uri one is used by the openFileChooser overloads, the
     * array one by onShowFileChooser. Each is cleared after it is answered, so a later result
     * cannot reach it twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Request code shared by every file chooser this activity launches.
     */
    private final static int FCR = 1;
    private String mCameraPhotoPath;


    /**
     * Hands the picked file back to the page that asked for it. On Lollipop and later the array
     * callback gets the picked Uri, or the camera path when the result has no intent. It gets null
     * when the user cancels.
     */
    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;

            if (requestCode == FCR) {
                // No upload is pending, so the result is ignored.
                if (null == mUploadMessageArray) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    if (intent == null) {
                        //Capture Photo if no image available
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // The callback is answered even with null, so the page's pending file request is
                // closed and a later chooser can open.
                mUploadMessageArray.onReceiveValue(results);
                mUploadMessageArray = null;
            }
        } else {
            if (requestCode == FCR) {
                if (null == mUploadMessage) return;
                // Older platforms: null when cancelled or when no intent came back, otherwise the
                // intent's data Uri.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_webview);

        mWebView = (WebView) findViewById(R.id.webView);
        initToolbar();
        // Extras are required here; a missing bundle fails on the getString call below.
        Bundle mBundle = getIntent().getExtras();
        // Listens for local "login_success" broadcasts for the activity's lifetime; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginLogoutReceiver, new IntentFilter("login_success"));

        mAnimationSet = new AnimationSet(false);
        // The type match ignores case; a missing type defaults to "NOT_WEB" and so takes the other
        // branch.
        if (mBundle.getString("type", "NOT_WEB").equalsIgnoreCase("Web")) {
            // For example, webLink "m.synera.com/sale" becomes "m.synera.com/sale?api_layout=true"
            // before Utils.addHttpSchemeIfMissing gets it.
            this.loadUrl = this.mainUrl = Utils.addHttpSchemeIfMissing(formatUrl(mBundle.getString("webLink")));
            showAsWebView = false;
            setTitleTextView(mBundle.getString("title", null));
        } else {
            showAsWebView = true;
            this.loadUrl = this.mainUrl = formatUrl(mBundle.getString("url"));

            String pageType = mBundle.getString("type");
            //default title
            if (loadUrl.contains("privacy")) {

                setTitleTextView("Privacy Policy");

            } else if (loadUrl.contains("terms")) {

                setTitleTextView("Terms and Conditions");

            } else if (loadUrl.contains("help") || loadUrl.contains("contact")) {

                setTitleTextView("Contact Us");

            } else if (loadUrl.contains("tnc")) {
                setTitleTextView("Terms and Conditions");
            } else if (loadUrl.contains("stitching_information")) {
                setTitleTextView("How Stitching Works");
            } else if (loadUrl.contains("faq")) {
                setTitleTextView("FAQ");
            } else if (pageType != null && pageType.contains("Track")) {
                setTitleTextView("Track Order");
            } else {
                setTitleTextView("");
            }
        }
        // initView ends in showContent, which already issues the first loadUrl. The settings and
        // chrome client below are therefore applied after that load has been requested.
        initView();


        WebSettings webSettings = mWebView.getSettings();

        webSettings.setAllowFileAccess(true);

        // Lollipop and later allow mixed content in compatibility mode and use a hardware layer.
        // KitKat uses a hardware layer, and older versions a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The three openFileChooser methods carry no @Override. Each stores the single-Uri
        // callback and opens a chooser for any file type, while onShowFileChooser serves the
        // array-based path.
        mWebView.setWebChromeClient(new WebChromeClient() {

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);

            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FCR);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);

                // Both the top bar and the wheel panel are hidden once the page reports full
                // progress, whichever mode is active.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressWheelLL.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A request still waiting is answered with null before it is replaced, so the
                // earlier page request is not left open.
                if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(null);
                }
                mUploadMessageArray = filePathCallback;

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                // With an empty list of initial intents, the chooser offers only the apps that
                // answer ACTION_GET_CONTENT.
                Intent[] intentArray = new Intent[0];

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, FCR);

                // Returning true tells WebView that the activity will deliver the result through
                // the stored callback.
                return true;
            }
        });
    }

    /**
     * Creates an empty .jpg in the public Pictures directory. Its name is "img_", a
     * yyyyMMdd_HHmmss timestamp and "_", followed by the random digits createTempFile adds.
     */
    private File createImageFile() throws IOException {


        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A non-blank title is titleized into the header text view. A blank one hides the text view,
     * and the whole header only when showAsWebView is true. The activity's own title is cleared so
     * only the custom view shows text, and nothing changes if the text view is absent.
     */
    private void setTitleTextView(String title) {
        RelativeLayout mHeaderLayout = (RelativeLayout) findViewById(R.id.title_layout);
        TextView tvTitle = (TextView) findViewById(R.id.titleTextView);

        if (tvTitle != null) {
            if (!StringUtils.isBlank(title)) {
                tvTitle.setText(StringUtils.titleize(title));
            } else {
                tvTitle.setVisibility(View.GONE);
                if (mHeaderLayout != null && showAsWebView)
                    mHeaderLayout.setVisibility(View.GONE);
            }
            setTitle("");
        }
    }

    private String formatUrl(String url) {
        if (url == null || url.isEmpty()) {
            url = "m.synera.com";
        }
        Uri oldUri = Uri.parse(url);
        if (oldUri.getQueryParameter("api_layout") != null) {
            return url;
        }
        Uri.Builder newUri = oldUri.buildUpon();
        newUri.appendQueryParameter("api_layout", "true");
        return newUri.build().toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBarBackButton();
        return true;
    }

    /**
     * showContent runs last because it uses mProgressBar, which is only assigned here. In "Web"
     * mode the top bar is hidden and a fade-in for the wheel panel is queued instead.
     */
    private void initView() {
        initNoInternetView();
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) findViewById(R.id.progressWheel);
        mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.windowDarkBackground));

        if (mProgressWheel != null) {
            mProgressWheel.setColorSchemeResources(R.color.material_grey_500);
            mProgressWheel.setCircleBackgroundEnabled(false);
        }


        if (showAsWebView) {
            mProgressWheelLL.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

        } else {
            mProgressBar.setVisibility(View.GONE);
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        }


        showContent();
    }

    /**
     * The no-internet panel starts hidden and is faded in only by onReceivedError.
     */
    private void initNoInternetView() {
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        mRetryButton = (Button) findViewById(R.id.retry_button);
        if (mRetryButton != null) {
            mRetryButton.setOnClickListener(this);
        }
        mNoInternetLL.setVisibility(View.GONE);


    }

    /**
     * Retry works only when the network is up. It clears hasFailed so the next onPageFinished
     * reveals the page, and reloads loadUrl, or mainUrl if loadUrl is empty. When offline it only
     * shows a toast.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.retry_button) {
            if (Utils.isNetworkAvailable(this)) {
                hasFailed = false;
                if (!loadUrl.isEmpty()) {
                    showLoading(loadUrl);
                    mNoInternetLL.setVisibility(View.GONE);
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                    mWebView.loadUrl(loadUrl, getHeaderFor(loadUrl));
                } else {
                    showLoading(mainUrl);
                    mNoInternetLL.setVisibility(View.GONE);
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                    mWebView.loadUrl(mainUrl, getHeaderFor(mainUrl));
                }
            } else {
                Toast.makeText(WebViewActivity.this, getResources().getString(R.string.no_internet),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns on JavaScript and DOM storage and installs the navigation and error client before the
     * first loadUrl, so that load's callbacks go through it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showContent() {
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green_color), PorterDuff.Mode.SRC_IN);
        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true keeps WebView from loading the tel: URL itself, and the current
                // page is reloaded behind the dialer.
                if (url.startsWith("tel:")) {
                    //handle telephone
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                    return true;
                } else if (url.startsWith("mailto:")) {
                    //handle mail
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(Intent.createChooser(intent, "Select mail client"));
                    view.reload();
                    return true;
                } else {
                    Uri uri = Uri.parse(url);
                    // Custom-scheme links are passed to RedirectHelper, and its result decides
                    // whether WebView still loads the URL.
                    if (uri.getScheme().equalsIgnoreCase("synera")) {
                        return RedirectHelper.redirect(mContext, url, "webview");
                    } else if (uri.getHost() != null && uri.getHost().contains("m.synera.com")) {
                        String page_type = uri.getQueryParameter("page_type");
                        return startPreferredActivity(page_type, url);
                    } else {
                        // Other links are reloaded with api_layout added and with headers from
                        // getHeaderFor, which are empty for hosts other than synera.com. Returning
                        // true cancels the original load.
                        String formattedUrl = formatUrl(url);
                        view.loadUrl(formattedUrl, getHeaderFor(formattedUrl));
                        return true;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the "Web" mode reacts here. After a failure, the finished page is replaced
                // by the blank dark page rather than shown.
                if (!showAsWebView) {
                    if (!hasFailed) {
                        mProgressBar.setVisibility(View.GONE);
                        mProgressWheelLL.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        tagWebViewLoaded(url);
                    } else {
                        loadBlankWebView();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Uri failingUri = Uri.parse(failingUrl);

                if (!showAsWebView && (failingUri.getHost() != null && failingUri.getPath() != null) &&
                        (failingUri.getHost().equalsIgnoreCase(Uri.parse(loadUrl).getHost()) &&
                                failingUri.getPath().equalsIgnoreCase(Uri.parse(loadUrl).getPath()))) {
                    hasFailed = true;
                    loadBlankWebView();
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
                    tagWebViewLoadFailed(errorCode, description, failingUrl);
                }
            }

            // The newer per-request callback hands its values to the older overload, so a single
            // host/path check handles both.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                //call on received error - single handled mechanism for all errors
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });
        mWebView.loadUrl(loadUrl, getHeaderFor(loadUrl));

    }

    private HashMap<String, String> getHeaderFor(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            String lowerHost = host.toLowerCase();
            if (lowerHost.equals("synera.com") || lowerHost.endsWith(".synera.com")) {
                return getHeader();
            }
        }
        return new HashMap<String, String>();
    }

    /**
     * Builds the app headers and, when logged in, adds four auth values. Each is the first element
     * of an array under "mHeaders" in the stored login response JSON. A parse failure is logged to
     * Crashlytics and the headers put so far are still returned. The final map comes from
     * Request.RequestBuilder's getHeaders, built with loadUrl.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));
        Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(this));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        headers.put("Sub-App", EventManager.SUB_APP);
        if (mSharedPreferencesManager.getLoggedIn()) {
            try {
                JSONObject loginResponse = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                JSONObject loginHeaders = loginResponse.getJSONObject("mHeaders");
                headers.put("access-token", loginHeaders.getJSONArray("access-token").get(0).toString());
                headers.put("client", loginHeaders.getJSONArray("client").get(0).toString());
                headers.put("token-type", loginHeaders.getJSONArray("token-type").get(0).toString());
                headers.put("uid", loginHeaders.getJSONArray("uid").get(0).toString());
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
        return new Request.RequestBuilder(loadUrl, Request.RequestTypeEnum.GET).setHeaders(headers).build().getHeaders();
    }

    /**
     * A blank page_type is guessed from the path. A path containing both "designers" and "designs"
     * becomes "detail", "/lp/" becomes "landing", and anything else becomes "NO_PAGE"; "listing"
     * is reached only when page_type says so. Returning true means a native screen was started and
     * WebView should not load the URL.
     */
    private boolean startPreferredActivity(String page_type, String url) {
        if (page_type == null || page_type.equalsIgnoreCase("")) {
            Uri uri = Uri.parse(url);
            if (uri.getPath().contains("designers") && uri.getPath().contains("designs")) {
                page_type = "detail";
            } else if (uri.getPath().contains("/lp/")) {
                page_type = "landing";
            } else {
                page_type = "NO_PAGE";
            }
        }
        Intent intent;
        Bundle b = new Bundle();
        b.putString("Source", "webview");
        b.putString("webDeepLink", url);
        switch (page_type) {
            case "detail":
                intent = new Intent(this, ProductDetailActivity.class);
                intent.putExtras(b);
                startActivity(intent);
                return true;
            case "listing":
                intent = new Intent(this, ProductListingActivity.class);
                intent.putExtras(b);
                startActivity(intent);
                return true;
            case "landing":
                intent = new Intent(this, SubCategoryActivity.class);
                Uri landingUri = Uri.parse(url);
                // The text after the last "/lp/" is the landing key. For example,
                // "/lp/summer-sale" gives value "summer-sale" and a title titleized from "summer
                // sale". An empty remainder returns false so the page loads in WebView.
                int lpIndex = landingUri.getPath().lastIndexOf("/lp/");
                if (lpIndex < 0) {
                    return false;
                }
                String path = landingUri.getPath().substring(lpIndex + 4);
                String title = path.replaceAll("-", " ");
                title = StringUtils.titleize(title);
                if (path.equalsIgnoreCase("")) {
                    return false;
                }
                b.putString("title", title);
                b.putString("key", "landing_page");
                b.putString("value", path);
                intent.putExtras(b);
                startActivity(intent);
                return true;
            // Returning false lets WebView load the raw URL. loadUrl gets the formatted copy,
            // which still matches in onReceivedError because only host and path are compared.
            default:
                showLoading(url);
                return false;
        }
    }

    /**
     * Logs a successful load and tags a "WebView Page Load" event. The title and source come from
     * the original extras, with placeholders when absent.
     */
    private void tagWebViewLoaded(String url) {
        Bundle mBundle = getIntent().getExtras();
        EventManager.log("WebView: " + mBundle.getString("title", "TITLE_NOT_SHOWN") + " " + url);
        HashMap<String, String> urlProperties = new HashMap<>();

        urlProperties.put("Event State", "Success");
        urlProperties.put("Source", mBundle.getString("Source", "NO_SOURCE"));
        urlProperties.put("title", mBundle.getString("title", "TITLE_NOT_SHOWN"));
        urlProperties.put("webLink", url);

        EventManager.tagEvent("WebView Page Load", urlProperties);
    }

    /**
     * Same event name as a success, with state "Failure" plus the error description and code.
     */
    private void tagWebViewLoadFailed(int errorCode, String description, String failingUrl) {
        Bundle mBundle = getIntent().getExtras();
        EventManager.log("WebView: " + mBundle.getString("title", "TITLE_NOT_SHOWN") + " " + failingUrl + " ERR: " + errorCode);
        HashMap<String, String> urlProperties = new HashMap<>();

        urlProperties.put("Event State", "Failure");
        urlProperties.put("Source", mBundle.getString("Source", "NO_SOURCE"));
        urlProperties.put("title", mBundle.getString("title", "TITLE_NOT_SHOWN"));
        urlProperties.put("Description", description);
        urlProperties.put("Response Code", String.valueOf(errorCode));
        urlProperties.put("webLink", failingUrl);
        EventManager.tagEvent("WebView Page Load", urlProperties);
    }

    private void loadBlankWebView() {
        // A blank dark page covers WebView's own error page.
        mWebView.loadDataWithBaseURL(null, "<!DOCTYPE html><html><body bgcolor=\"#424242\"></body></html>", "text/html", "utf-8", null);
    }

    /**
     * Only in "Web" mode: queues the wheel fade-in and records the formatted URL as loadUrl, the
     * page that retry reloads and errors are checked against.
     */
    private void showLoading(String url) {
        if (!showAsWebView) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            loadUrl = formatUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history before leaving the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button also steps back through the WebView's history first and finishes
        // the activity only when none is left; the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After a login, the current page is reloaded, and getHeaderFor is re-run so the new login
     * headers are sent. Nothing happens if the stored state is still logged out.
     */
    BroadcastReceiver mLoginLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mSharedPreferencesManager.getLoggedIn()) {
                showLoading(loadUrl);
                mWebView.loadUrl(loadUrl, getHeaderFor(loadUrl));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the login receiver registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginLogoutReceiver);

        // CookieManager is one instance for the whole app, so session cookies of every WebView are
        // cleared, not only this one's.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
        } else {
            cookieManager.removeSessionCookie();
        }
    }
}
