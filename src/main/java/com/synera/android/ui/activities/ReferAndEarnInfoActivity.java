/*
 * Shows the refer-and-earn screen. When the stored referral flag is on, it requests the reward
 * rules with device and login headers. It then switches between a loading view, a no-connection
 * view with retry, and the invite content, depending on the response. GetReferralRulesInfo calls
 * back into onReferralRulesLoaded or onReferralInfoLoadFailed. The parsed ReferralInfo in
 * mReferralInfo then drives the invite flow, the how-it-works screen and the analytics events.
 * Each view switch resets the shared AnimationSet before adding new fades, and request timing is
 * kept in mStartTime and mEndTime for the success event.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.wallet.GetReferralRulesInfo;
import com.synera.android.async.wallet.ReferralInfo;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself both as the ripple click listener and as the receiver of the referral rules
 * callbacks.
 */
public class ReferAndEarnInfoActivity extends BaseMenuActivity implements RippleView.OnRippleCompleteListener, GetReferralRulesInfo.ReferralRulesListener {

    private static final String TAG = ReferAndEarnInfoActivity.class.getSimpleName();
    private RippleView mInviteButtonRippleView;
    /**
     * Null until a non-empty response body parses. The invite, how-it-works and event code all
     * check it before use, so an invite tap before loading falls to the plain referral flow.
     */
    private ReferralInfo mReferralInfo;
    private BottomSheetLayout mBottomSheetLayout;
    private TextView mTitleTextView;
    private LinearLayout mNoInternetLL, mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private RelativeLayout mConnectionContainerRL;
    private ScrollView mInviteViewSV;
    private TextView mRewardAmountTextView;
    private RippleView mHowItWorkRippleView, mRetryButtonRippleView;
    /**
     * Shared by every state change; each change resets it before adding its fades, so fades from
     * an earlier state are dropped.
     */
    private AnimationSet mAnimationSet;
    /**
     * Wall-clock milliseconds around the rules request; their difference is reported when the
     * rules load.
     */
    private long mStartTime, mEndTime;
    private SharedPreferencesManager mSharedPreferencesManager;
    private Toolbar mToolBar;
    private ImageView mReferAndEarnImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the inflated layout.
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);
        initViews();
    }

    private void initViews() {
        // The invite ripple is looked up here, before the branch below may hide it when no
        // referral is running.
        intToolBar();
        initRippleView();
        initBottomSheet();
        mTitleTextView = (TextView) findViewById(R.id.referralTitleTextView);
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mConnectionContainerRL = (RelativeLayout) findViewById(R.id.connectionContainer);
        mInviteViewSV = (ScrollView) findViewById(R.id.inviteViewRL);
        mRewardAmountTextView = (TextView) findViewById(R.id.rewardMoneyTextView);
        mHowItWorkRippleView = (RippleView) findViewById(R.id.howItWorksRippleView);
        mRetryButtonRippleView = (RippleView) findViewById(R.id.retry_button_ripple_container);
        mReferAndEarnImageView = (ImageView) findViewById(R.id.referAndHeaderImageView);
        // Created before the referral check below and kept for the login checks in onComplete.
        mSharedPreferencesManager = new SharedPreferencesManager(this);

        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet = new AnimationSet(false);
        // With referral active, the how-it-works and retry buttons get listeners and the rules are
        // fetched. Otherwise no request is made and the screen shows the no-referral text with the
        // invite, reward and how-it-works views hidden, the same layout a 204 response produces.
        if (mSharedPreferencesManager.isReferralActive()) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mHowItWorkRippleView.setOnRippleCompleteListener(this);
            mRetryButtonRippleView.setOnRippleCompleteListener(this);
            getReferralInfo();
        } else {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainerRL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mInviteViewSV));
            mTitleTextView.setText(getString(R.string.no_referral_running_text));
            mInviteButtonRippleView.setVisibility(View.GONE);
            mReferAndEarnImageView.setVisibility(View.INVISIBLE);
            findViewById(R.id.textView1).setVisibility(View.GONE);
            findViewById(R.id.textView2).setVisibility(View.GONE);
            mRewardAmountTextView.setVisibility(View.GONE);
            mHowItWorkRippleView.setVisibility(View.GONE);
        }
    }

    private void initBottomSheet() {
        mBottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);
    }

    /**
     * Starts the rules request, and restarts it from the retry button: hides the content, fades in
     * the loading container, records mStartTime and sends a GET with the base headers plus the
     * login headers.
     */
    private void getReferralInfo() {
        mAnimationSet.reset();
        mInviteViewSV.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainerRL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        mStartTime = System.currentTimeMillis();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", getString(R.string.token));
        headerMap.put("Device-ID", NetworkUtil.getDeviceId(this));
        headerMap.put("app_source", NetworkUtil.getSource());
        headerMap.put("app_version", NetworkUtil.getAppVersion());
        try {
            // The stored login response holds an mHeaders object whose entries are arrays, and the
            // first element of each becomes a header. If the JSON is missing or malformed the
            // request still goes out, keeping any headers added before the failing key; for
            // example, access-token stays if only client is absent.
            JSONObject mHeaders = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            Logger.v("", "Login Response: access token read");
            headerMap.put("access-token", mHeaders.getJSONArray("access-token").get(0).toString());
            headerMap.put("client", mHeaders.getJSONArray("client").get(0).toString());
            headerMap.put("token-type", mHeaders.getJSONArray("token-type").get(0).toString());
            headerMap.put("uid", mHeaders.getJSONArray("uid").get(0).toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("user is not logged in " + e.getMessage()));
        }

        Request request = new Request.RequestBuilder("https://api.store.example/api/v1/reward", Request.RequestTypeEnum.GET)
                .setHeaders(headerMap)
                .build();
        // The task reports back through onReferralRulesLoaded or onReferralInfoLoadFailed on this
        // activity.
        new GetReferralRulesInfo(this).executeTask(request);
    }

    private void initRippleView() {
        mInviteButtonRippleView = (RippleView) findViewById(R.id.inviteRippleView);
        mInviteButtonRippleView.setOnRippleCompleteListener(this);
    }

    private void intToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Shows the Up arrow, which onOptionsItemSelected handles with finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The base class handling runs first, then the view id picks the action.
        super.onComplete(rippleView);
        switch (rippleView.getId()) {
            case R.id.inviteRippleView:
                {
                    // A logged-in user gets the install-referral share sheet when the loaded
                    // referral type is new_user. Otherwise the user gets the general referral
                    // sheet, including when the rules have not loaded yet.
                    if (mSharedPreferencesManager.getLoggedIn()) {
                        if (mReferralInfo != null && "new_user".equals(mReferralInfo.getReferralType())) {
                            Utils.appReferralInstall(this, mBottomSheetLayout, getSupportFragmentManager()); //Install app
                        } else {
                            Utils.appReferral(this, mBottomSheetLayout, getSupportFragmentManager()); //refer app
                    }
                } else {
                    // Resets the stored login-fragment flag before showing the login prompt with a
                    // custom title.
                    mSharedPreferencesManager.clearLoginFragmentShown();
                    Bundle bundle = new Bundle();
                    bundle.putString("title",  "Log in to share app with your friends\n\nConnect using");
                    showLoginFragment(bundle);
                }
                // Tagged for both logged-in and logged-out taps; the event only carries data once
                // the rules are loaded.
                tagEventReferralInviteClicked();
                }
                break;
            case R.id.howItWorksRippleView:
                {
                    // Ignored until the rules have loaded; the three step texts go to
                    // HowItWorksActivity as extras.
                    if (mReferralInfo != null) {
                        tagEventForHowItWorksClicked();
                        Intent intent = new Intent(this, HowItWorksActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("invite_info", mReferralInfo.getStep1());
                        bundle.putString("reward_info", mReferralInfo.getStep2());
                        bundle.putString("shopping_info", mReferralInfo.getStep3());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.retry_button_ripple_container:
                // Retry re-runs the whole request, which also resets the start time.
                getReferralInfo();
                break;
        }
    }

    private void tagEventForHowItWorksClicked() {
        EventManager.log("How it works clicked");
        // EventManager.log always runs, but the tagged event needs loaded rules for the reward
        // amount, written as currency symbol plus amount.
        if (mReferralInfo != null) {
            String currencySymbol = Utils.getCurrencySymbol(mReferralInfo.getHexSymbol(), mReferralInfo.getStringSymbol(), mReferralInfo.getSymbol());
            HashMap<String, String> map = new HashMap<>();
            map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            map.put("Rererral Reward Amount", currencySymbol + mReferralInfo.getAmount());
            EventManager.tagEvent("Referral How it works Cliked", map);
        }
    }

    private void tagEventReferralInviteClicked() {
        EventManager.log("Referral Invite Clicked");
        // Same pattern as the how-it-works event: the log line always runs, and the tagged event
        // only runs once the rules are loaded.
        if (mReferralInfo != null) {
            String currencySymbol = Utils.getCurrencySymbol(mReferralInfo.getHexSymbol(), mReferralInfo.getStringSymbol(), mReferralInfo.getSymbol());
            HashMap<String, String> map = new HashMap<>();
            map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            map.put("Rererral Reward Amount", currencySymbol + mReferralInfo.getAmount());
            EventManager.tagEvent("Referral Invite Clicked", map);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity; any other item is reported as not handled here, whatever super
        // returned.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                return  true;
            }
            default:
                return false;
        }
    }

    @Override
    public void onReferralRulesLoaded(Response response) {

        // There are three outcomes: a non-empty body is parsed and shown, an empty body with code
        // 204 means no referral is running, and anything else is treated as a failure.
        if (!TextUtils.isEmpty(response.getBody())) {
            try {
                // Taken before parsing, so the reported time ends when the response arrives rather
                // than after parsing.
                mEndTime = System.currentTimeMillis();
                mReferralInfo = new Gson().fromJson(response.getBody(), ReferralInfo.class);
                String currencySymbol;
                try {
                    // The hex field is read as a base-16 code point; for example, "41" gives 65
                    // and the text "A". A null or non-hex value throws and falls back to the
                    // string symbol, then to the plain symbol if that is empty.
                    currencySymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mReferralInfo.getHexSymbol(), 16)));
                } catch (Exception e) {
                    CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
                    Crashlytics.logException(new Throwable("Currency Symbol encoding " + e.getMessage()));
                    currencySymbol = mReferralInfo.getStringSymbol();
                    if (currencySymbol == null || TextUtils.isEmpty(currencySymbol))
                        currencySymbol = mReferralInfo.getSymbol();
                }
                mAnimationSet.reset();
                mInviteViewSV.setVisibility(View.VISIBLE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mInviteViewSV));
                // The fade-out is added only if the container is currently on screen.
                if (mConnectionContainerRL.isShown())
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainerRL));

                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                // With symbol "$" and amount 100 this reads "Earn $100".
                mRewardAmountTextView.setText("Earn " + currencySymbol + mReferralInfo.getAmount());
                mTitleTextView.setText(mReferralInfo.getMessage());

            } catch (Exception e) {
                CrashReportManager.logException(1, TAG, "Parsing error", e);
                Crashlytics.logException(new Throwable("Referral info parsing error " + e.getMessage()));
                e.printStackTrace();
                onReferralInfoLoadFailed(response);
                return;
            }
            // This runs only when the non-empty body was parsed and shown.
            tagEventReferAndEarnRulesLoaded(response);
        } else if (response.getResponseCode() == 204){
            // An empty 204 body hides the loading, connection and no-internet views and shows only
            // the no-referral title.
            mAnimationSet.reset();
            mInviteViewSV.setVisibility(View.VISIBLE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainerRL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
            mTitleTextView.setText(getString(R.string.no_referral_running_text));
            mInviteViewSV.setVisibility(View.VISIBLE);
            mInviteButtonRippleView.setVisibility(View.GONE);
            mReferAndEarnImageView.setVisibility(View.INVISIBLE);
            findViewById(R.id.textView1).setVisibility(View.GONE);
            findViewById(R.id.textView2).setVisibility(View.GONE);
            mRewardAmountTextView.setVisibility(View.GONE);
            mHowItWorkRippleView.setVisibility(View.GONE);
        } else {
            // An empty body with any other code shows the retry view.
            onReferralInfoLoadFailed(response);
        }
    }

    /**
     * The duration is mEndTime minus mStartTime; a request started at 1000 and answered at 1350 is
     * reported as "350".
     */
    private void tagEventReferAndEarnRulesLoaded(Response response) {
        EventManager.log("Refer and Earn Rules 200");
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Request URL", response.getRequest().getUrl());
        map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Refer and Earns Rules Load Success", map);
    }

    @Override
    public void onReferralInfoLoadFailed(Response response) {
        EventManager.log("Refer Info Load Failed " + response.getResponseCode());
        mEndTime = System.currentTimeMillis();
        mAnimationSet.reset();
        mInviteViewSV.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainerRL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        tagEventReferAndEarnRulesLoadFailed(response);
    }

    private void tagEventReferAndEarnRulesLoadFailed(Response response) {
        EventManager.log("Refer and Earn Rules Failed" + response.getResponseCode());
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Request URL", response.getRequest().getUrl());
        // The response code is added as text to the failure event.
        map.put("Response Code", response.getResponseCode() + "");
        EventManager.tagEvent("Refer and Earn Rules Load Failed", map);
    }
}
