/*
 * Shows the signed-in user's wallet balances and handles taps on its ripple views. onCreate builds
 * the views, then calls getFirstPageData. That shows the loading state and, if the user is logged
 * in, sends a GET through GetUserWallet with auth headers copied from the stored login response.
 * The result comes back through onWalletLoaded, which fills in the referral, return and total
 * amounts, or through onWalletLoadFailed, which swaps the wheel for the retry view. The shared
 * mAnimationSet is reset before each state change, and mStartTime/mEndTime bracket the request so
 * both outcomes log its duration.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.wallet.GetUserWallet;
import com.synera.android.interfaces.DataLoader;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.wallet.WalletDetails;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends AnimationActivity implements DataLoader, GetUserWallet.WalletLoadListener, RippleView.OnRippleCompleteListener {

    private static final String TAG = MyWalletActivity.class.getSimpleName();
    private Toolbar mToolBar;
    private TextView mReferrelTextView, mSyneraMoneyTextView, mTermsAndConditionTextView;
    private TextView mTotalAmountTextView;
    private RippleView mStartEarningRippleView, mTermsAndConditionRippleView;
    private LinearLayout mNoInternetLL;
    private RelativeLayout mConnectionContainerRL;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mProgressWheelLL;
    private RelativeLayout mWalletViewRL;
    private RippleView mRetryButtonRippleView;
    private Button mEarnMoreButton;

    // Animation
    private AnimationSet mAnimationSet;
    /**
     * Set just before the wallet request is sent and paired with mEndTime, which both callbacks
     * set first, to give the logged duration; e.g. start 1000 and end 1320 log "320".
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Parsed from the success response and read by tagEventWalletInfoLoaded, so it must be
     * assigned before that call.
     */
    private WalletDetails mWalletDetails;
    private SharedPreferencesManager mSharedPreferencesManager;


    /**
     * initViews must run first: getFirstPageData resets mAnimationSet and touches the container
     * views, which stay null until initViews assigns them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initViews();
        getFirstPageData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Wallet Screen");
    }


    /**
     * Init views
     */
    private void initViews() {
        // initToolbar installs the toolbar as the support action bar, so getSupportActionBar on
        // the next lines has a bar to return.
        initToolbar();
        getSupportActionBar().setTitle("My Wallet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mStartEarningRippleView = (RippleView) findViewById(R.id.inviteRippleView);
        mReferrelTextView = (TextView) findViewById(R.id.referralAmountTextView);
        mSyneraMoneyTextView = (TextView) findViewById(R.id.syneraMoneyAmountTextView);
        mTermsAndConditionTextView = (TextView) findViewById(R.id.termsConditionTextView);
        // This view should be visible only in case of no Internet
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        mConnectionContainerRL = (RelativeLayout) findViewById(R.id.connectionContainer);
        mProgressWheel = (MaterialProgressBar) findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mWalletViewRL = (RelativeLayout) findViewById(R.id.walletViewRL);
        mRetryButtonRippleView = (RippleView) findViewById(R.id.retry_button_ripple_container);
        mTotalAmountTextView = (TextView) findViewById(R.id.totalAmountTextView);
        mTermsAndConditionRippleView = (RippleView) findViewById(R.id.termsAndConditionRippleView);
        mEarnMoreButton = (Button) findViewById(R.id.earnMoreButton);

        mRetryButtonRippleView.setOnRippleCompleteListener(this);

        // false keeps each fade added later on its own interpolator instead of a shared one; this
        // class only resets and refills the set.
        mAnimationSet = new AnimationSet(false);

        mSharedPreferencesManager = new SharedPreferencesManager(this);

        //showing or hiding the Invite and earn ripple
        boolean isReferralActive = mSharedPreferencesManager.isReferralActive();
        boolean isReferralEnabled = mSharedPreferencesManager.isReferralEnabled();

        Logger.d("debuglogging", TAG + " : initViews() : isReferralActive : " + isReferralActive + ", isReferralEnabled : " + isReferralEnabled);

        // The invite ripple is shown and given a listener only when both flags are true; otherwise
        // it is GONE and its taps never reach onComplete.
        if (isReferralActive && isReferralEnabled) {
            mStartEarningRippleView.setVisibility(View.VISIBLE);
            mStartEarningRippleView.setOnRippleCompleteListener(this);
        } else {
            mStartEarningRippleView.setVisibility(View.GONE);
        }

        //hiding or showing the TnC ripple
        boolean isReferralAmountValid = mSharedPreferencesManager.isReferralAmountValid();
        // With an invalid referral amount the terms text is hidden and the terms ripple gets no
        // listener, so the terms case in onComplete cannot fire.
        if (!isReferralAmountValid) {
            mTermsAndConditionTextView.setVisibility(View.GONE);
        } else {
            mTermsAndConditionRippleView.setOnRippleCompleteListener(this);
        }
    }

    /**
     * initialize toolbar
     */
    private void initToolbar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
    }

    @Override
    public void onNoInternet() {
        // Reached from onWalletLoadFailed: clears the fades queued by the previous state, then
        // fades the wheel out and the no-internet view with its retry ripple in.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));

    }

    @Override
    public void setFirstPageData(String data) {

    }

    /**
     * Entry point for both the first load and the retry ripple. The container is made visible
     * before its fade is queued, and the no-internet view is faded out so a retry from the error
     * state returns to the spinner.
     */
    @Override
    public void getFirstPageData() {
        mAnimationSet.reset();

        mConnectionContainerRL.setVisibility(View.VISIBLE);

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainerRL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

        fetchWalletInfo();
    }

    private void fetchWalletInfo() {
        // When the user is not logged in no request goes out, neither callback runs and the
        // loading state stays on screen.
        boolean isUserLoggedIn = new SharedPreferencesManager(this).getLoggedIn();
        if (isUserLoggedIn) {
            mStartTime = System.currentTimeMillis();
            getWalletDetails();
        }
    }

    private void getWalletDetails() {
        String URL = "https://api.shop.example/api/v1/user/wallet";

        // Token and Device-ID go in first, so they are sent even when the stored login response
        // cannot be parsed.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));

        try {
            // The login response is stored as JSON whose "mHeaders" object maps each header name
            // to an array, and only element 0 of each array is sent. If parsing throws midway, the
            // headers already put stay and the rest are left out; e.g. a missing "client" array
            // keeps access-token but drops client, token-type, uid, app_source and app_version.
            JSONObject object = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            object = object.getJSONObject("mHeaders");

            headers.put("access-token", object.getJSONArray("access-token").get(0).toString());
            headers.put("client", object.getJSONArray("client").get(0).toString());
            headers.put("token-type", object.getJSONArray("token-type").get(0).toString());
            headers.put("uid", object.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("user is not logged in "+e.getMessage()));
        }

        Request request = new Request.RequestBuilder(URL, Request.RequestTypeEnum.GET)
                .setHeaders(headers)
                .build();

        // The request is sent even when header parsing failed, and its outcome arrives through
        // onWalletLoaded or onWalletLoadFailed.
        new GetUserWallet(this).execute(request);
    }

    private void submitReferralHistory(JSONArray enquiryArray){
        SharedPreferencesManager sharedPreferencesManager=new SharedPreferencesManager(this);
        String URL = "https://api.shop.example/api/v1/user/submit_credits";

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));

        JSONObject body = new JSONObject();

        try {
            JSONObject object = new JSONObject(sharedPreferencesManager.getLoginResponse());
            object = object.getJSONObject("mHeaders");

            headers.put("access-token", object.getJSONArray("access-token").get(0).toString());
            headers.put("client", object.getJSONArray("client").get(0).toString());
            headers.put("token-type", object.getJSONArray("token-type").get(0).toString());
            headers.put("uid", object.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());

            body.put("history",enquiryArray);

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("user is not logged in "+e.getMessage()));
        }
        Logger.d(TAG, body.toString());
        Request request = new Request.RequestBuilder(URL, Request.RequestTypeEnum.POST)
                        .setHeaders(headers)
                        .setBodyJson(body)
                        .build();

        new GetUserWallet(this).execute(request);
    }

    @Override
    public void onWalletLoaded(Response response) {
        mEndTime = System.currentTimeMillis();
        mWalletDetails = new Gson().fromJson(response.getBody(), WalletDetails.class);
        String currencySymbol;
        try {
            // The hex string is read as a base-16 number, narrowed to char and turned into a
            // one-character string; e.g. "41" parses to 65 and yields "A". Any exception, such as
            // a non-hex string, falls back to the string symbol and, if that is null or empty, to
            // the plain symbol.
            int hexSymbol = Integer.parseInt(mWalletDetails.getHexSymbol(), 16);

            currencySymbol = String.valueOf(Character.toChars((char) hexSymbol));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            currencySymbol = mWalletDetails.getStringSymbol();
            if(currencySymbol == null || TextUtils.isEmpty(currencySymbol)) currencySymbol = mWalletDetails.getSymbol();
        }

        // Tagging comes after mWalletDetails and mEndTime are set, since it reads both.
        tagEventWalletInfoLoaded(response);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainerRL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheel));
        // Each amount shows as symbol, a space, then the value; e.g. symbol "A" and referral 50
        // give "A 50".
        mReferrelTextView.setText(currencySymbol + " " + mWalletDetails.getWallet().getReferralAmount());
        mSyneraMoneyTextView.setText(currencySymbol + " " + mWalletDetails.getWallet().getReturnAmount());
        mTotalAmountTextView.setText(currencySymbol + " " + mWalletDetails.getTotal());
        // Only a positive total replaces the button label; a zero or negative total keeps the
        // label from the layout.
        if (mWalletDetails.getTotal() > 0) {
            mEarnMoreButton.setText(getString(R.string.earn_more_text));
        }
    }

    private void tagEventWalletInfoLoaded(Response response) {
        EventManager.log("Wallet info loaded 200 ");
        HashMap<String, String> parameters = new HashMap<>();
        // The analytics symbol comes from Utils.getCurrencySymbol with the same three fields, and
        // the amounts are appended without the space used on screen.
        String currencySymbol = Utils.getCurrencySymbol(mWalletDetails.getHexSymbol(), mWalletDetails.getStringSymbol(), mWalletDetails.getSymbol());
        parameters.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        parameters.put("Source", TAG);
        parameters.put("Request URL", response.getRequest().getUrl());
        parameters.put("Wallet Referral Money", currencySymbol + mWalletDetails.getWallet().getReferralAmount());
        parameters.put("Wallet Synera Money", currencySymbol + mWalletDetails.getWallet().getReturnAmount());
        parameters.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Wallet Load Success", parameters);
    }

    @Override
    public void onWalletLoadFailed(Response response) {
        // Set before tagging so the failure event also carries the request duration.
        mEndTime = System.currentTimeMillis();
        // Every failure, not only response code 0 (no connection), hides the progress wheel and
        // shows the retry view, and is logged.
        onNoInternet();
        tagEventWalletLoadFailed(response);
    }

    private void tagEventWalletLoadFailed(Response response) {
        // The log call sits outside the try; any exception while building the map or tagging is
        // reported to CrashReportManager instead of leaving this callback.
        EventManager.log("Wallet info loaded " + response.getResponseCode());
        HashMap<String, String> parameterMap = new HashMap<>();
        try {
            parameterMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            parameterMap.put("Source", TAG);
            parameterMap.put("Request URL", response.getRequest().getUrl());
            parameterMap.put("Response Code", "" + response.getResponseCode());
            parameterMap.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            EventManager.tagEvent("Wallet Load Failure", parameterMap);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(1, TAG, "Wallet load failure Event tag", e);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Dispatches by view id; only ripples given a listener in initViews reach here.
        switch (rippleView.getId()) {

            case R.id.inviteRippleView:
                // The click is tagged before the referral info screen starts.
                tagEventReferAndEarnClicked();
                startActivity(new Intent(this, ReferAndEarnInfoActivity.class));
                break;

            case R.id.retry_button_ripple_container:
                // Retry repeats the whole first-load sequence, including the loading fades and a
                // new request.
                getFirstPageData();
                break;

            case R.id.termsAndConditionRippleView:
                Bundle bundle = new Bundle();
                // The staging flag decides which terms URL is passed to WebViewActivity under the
                // "url" extra.
                if (mSharedPreferencesManager.getStagingApkTest()) {
                    bundle.putString("url", "https://staging-api.shop.example/tnc");
                } else {
                    bundle.putString("url", "https://api.shop.example/tnc");
                }

                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtras(bundle);
                startActivity(i);

                break;
        }
    }

    private void tagEventReferAndEarnClicked() {
        EventManager.log("Refern and Earn Clicked");
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        parameterMap.put("Source", TAG);
        EventManager.tagEvent("Refer and Earn Clicked", parameterMap);
    }

}
