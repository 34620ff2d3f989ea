/*
 * Decides where the app goes at launch while timing its startup work. onCreate starts a Facebook
 * deferred app-link fetch and a Firebase Remote Config fetch. onStart runs a Branch session on a
 * worker thread and waits up to two seconds for it. A Branch link opens TabbedHomeActivity with
 * that link's data. Otherwise the intent is checked for a view link, and failing that the app
 * falls back to a delayed start of home or the app intro. Firebase and Branch durations are shared
 * fields, which onDestroy and the two callbacks use to report timings exactly once.
 */
package com.synera.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.database.NotificationsManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.sharedresources.Logger;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {
    private final int PERMISSIONS_REQUEST_CODE = 100;
    public static final String tag = "SplashActivity";
    private SharedPreferencesManager mSharedPreferencesManager;

    private static final String SCREEN_NAME = "Splash screen";

    Uri facebookUri;
    private double mStartTime;
    private double mEndTime;
    private double mFireBaseStartTime;
    private double mBranchStartTime;
    private double mTotalDurationOnPause;
    private double mTotalDurationOnDestroy;
    private double mFirebaseDuration;
    private double mBranchDuration;
    private double mFireBaseEndTime;
    private double mBranchEndTime;
    /**
     * Set by onDestroy when the Branch duration was still zero there, so the late Branch callback
     * sends the timing event itself.
     */
    private boolean tagBranchTime = false;
    /**
     * Same role as tagBranchTime, for the Firebase fetch.
     */
    private boolean tagFirebaseTime = false;
    Intent facebookIntent = new Intent();
    /**
     * Written from the Facebook fetch callback and read when home is started; volatile makes the
     * write visible across threads.
     */
    volatile boolean appLink = false;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Check app is opened
     */
    private boolean mAppRunning = true;

    private String mBuildInfo = "1.7.4";

    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationsManager mNotificationsManager = new NotificationsManager();
        mNotificationsManager.optimizeTable();
        setContentView(R.layout.activity_splash);
        mStartTime = System.currentTimeMillis();
        showBuildInfo();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initViews();
        mSharedPreferencesManager = new SharedPreferencesManager(this);
        resetData();
        Logger.d(tag, EventManager.getEmailIdValue());

        try {
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if (appLinkData != null) {

                                Logger.d("FacebookDeepLinkData", "" + appLinkData.getTargetUri());
                                facebookUri = appLinkData.getTargetUri();
                                appLink = true;

                            }
                        }
                    });
        } catch (Exception ex) {
        }

        Crashlytics.setUserIdentifier(EventManager.getUniqueIdentifier());
        mFireBaseStartTime = System.currentTimeMillis();
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();

        // The cache expiry comes from preferences. Fetched values are activated only on success,
        // but the timing is recorded either way.
        mFirebaseRemoteConfig.fetch(mSharedPreferencesManager.getFirebaseRemoteConfigCacheExpiry()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Logger.d(tag, "Firebase Remote Config fetch success");
                    mFirebaseRemoteConfig.activateFetched();
                }
                mFireBaseEndTime = System.currentTimeMillis();
                mFirebaseDuration = (mFireBaseEndTime - mFireBaseStartTime);
                Logger.d(tag, "Firebase complete time : " + mFirebaseDuration + " ms");
                // Only the callback that finishes last after onDestroy sends the event. Example:
                // onDestroy sets both flags. Branch finishes first, sees Firebase still flagged
                // and clears its own flag. Firebase then sees itself flagged and Branch cleared,
                // so it sends the event.
                if (tagFirebaseTime && tagBranchTime != true) {
                    tagSplashScreenActivityTimings();
                } else {
                    tagFirebaseTime = false;
                }
            }
        });
        SharedPreferencesManager mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        // The fetch listener runs later, so this reads whatever config values are already active,
        // not the ones being fetched now.
        int returnImageSize = (int) mFirebaseRemoteConfig.getLong(Utils.getFirebaseRemoteConfigKey("return_image_size"));
        mSharedPreferencesManager.setReturnImageSize(returnImageSize);

    }


    /**
     * Pushes the current FCM token to CleverTap, opts the user in and enables device network
     * reporting, but only when a default instance exists.
     */
    private void initCleverTap() {
        CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(getApplicationContext());
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (cleverTapAPI != null) {
            cleverTapAPI.pushFcmRegistrationId(refreshedToken, true);
            cleverTapAPI.setOptOut(false);
            cleverTapAPI.enableDeviceNetworkInfoReporting(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAppRunning = true;
    }

    private void resetData() {
        resetSharedPreferenceData();
    }

    private void resetSharedPreferenceData() {
        // Clears the cached response stored under this preference at each launch.
        mSharedPreferencesManager.setStitchingWorksResponse("");
    }


    private void initViews() {

    }


    @Override
    public void onStart() {
        super.onStart();
        // The latch lets the worker thread continue as soon as Branch answers, instead of always
        // waiting the full timeout.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        (new Thread(new Runnable() {
            @Override
            public void run() {
                mBranchStartTime = System.currentTimeMillis();
                Branch branch = Branch.getInstance();
                branch.setRetryCount(1);
                branch.setRetryInterval(10);
                branch.initSession(new Branch.BranchUniversalReferralInitListener() {

                    @Override
                    public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                        // The callback counts the latch down, so it acts on its first call and
                        // ignores any later ones.
                        if (countDownLatch.getCount() > 0) {
                            if (branchUniversalObject != null) {
                                HashMap<String, String> map = branchUniversalObject.getMetadata();
                                Logger.d("BRANCH", map.get("$deeplink_path") + "");
                                openActivity(branchUniversalObject);
                                // Clearing the intent data means the later intent check finds no
                                // view link and does not open a second deep-link screen.
                                getIntent().setData(null);
                                finish();
                            }
                            countDownLatch.countDown();

                            mBranchEndTime = System.currentTimeMillis();
                            mBranchDuration = (mBranchEndTime - mBranchStartTime);
                            Logger.d(tag, "Branch Time Duration : " + mBranchDuration + " ms");
                            Logger.d("Bool", " Branch is " + tagBranchTime + " Firebase is " + tagFirebaseTime);
                            if (tagBranchTime && tagFirebaseTime != true) {
                                tagSplashScreenActivityTimings();
                            } else
                                tagBranchTime = false;


                        }
                    }
                }, getIntent().getData(), SplashActivity.this);

                try {
                    // Waits at most 2000 ms for Branch, then routes the launch whether or not
                    // Branch answered.
                    countDownLatch.await(2000L, TimeUnit.MILLISECONDS);
                    checkIntentForDeepLinkData();
                    EventManager.log("App started");
                } catch (InterruptedException e) {
                    // An interrupted wait still routes the launch, so the user is never left on
                    // the splash screen.
                    checkIntentForDeepLinkData();
                }
            }
        })).start();
    }

    private void checkIntentForDeepLinkData() {

        // Relaunches from recents skip deep-link handling, so an old link in the saved intent is
        // not opened again.
        if (wasLaunchedFromRecents()) {
            startApp();
            return;
        }
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final Uri data = intent.getData();
        Logger.d(tag, "URI Data " + data);
        // Requires a VIEW action with data whose scheme is one of the listed ones or whose host
        // matches the store host, and excludes the Branch link host, which the Branch session
        // handles.
        if (Intent.ACTION_VIEW.equals(action) && data != null && ("synera".equalsIgnoreCase(data.getScheme())
                || "mirrawapp".equalsIgnoreCase(data.getScheme()) || "http".equalsIgnoreCase(data.getScheme())
                || "https".equalsIgnoreCase(data.getScheme()) || "m.store.example".equalsIgnoreCase(data.getHost())) && !"bnc.lt".equalsIgnoreCase(data.getHost())) {
            EventManager.log("App start using synera deeplink " + data.toString());
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("webDeepLink", data.toString());
            Intent tabIntent = new Intent(this, TabbedHomeActivity.class);
            tabIntent.putExtras(fragmentArgs);
            startActivity(tabIntent);
            finish();
        } else {
            startApp();
        }
    }

    /**
     * Method to determine if the app was launched from recents.
     *
     * @return true if launched from recents
     */
    protected boolean wasLaunchedFromRecents() {
        // True only when the launch intent carries the launched-from-history flag bit.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;

    }

    private void openActivity(BranchUniversalObject branchUniversalObject) {
        HashMap<String, String> map = branchUniversalObject.getMetadata();
        String deepLinkPath = map.get("$deeplink_path");
        EventManager.log("App start using branch deeplink" + deepLinkPath);
        Bundle args = new Bundle();
        args.putString("deepLinkPath", deepLinkPath);
        // The whole metadata map goes along as a Serializable extra, which works because HashMap
        // is Serializable.
        args.putSerializable("deepLinkData", map);
        Intent intent = new Intent(this, TabbedHomeActivity.class);
        intent.putExtras(args);
        startActivity(intent);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mSharedPreferencesManager == null) {
            mSharedPreferencesManager = new SharedPreferencesManager(this);
        }
        onNewIntentLocalytics(intent);

    }


    private void onNewIntentLocalytics(Intent intent) {
        // Replaces the activity's intent, so later getIntent() calls for Branch and the link check
        // see the newest launch data.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEndTime = System.currentTimeMillis();
        // Milliseconds from onCreate to the first pause, reported as a seconds range.
        mTotalDurationOnPause = (mEndTime - mStartTime);
        Logger.d(tag, "time taken for since Splash Activity start(onPause) : " + mTotalDurationOnPause + " ms");


        mAppRunning = false;
    }

    private void startApp() {


        // The Handler is bound to the main looper because startApp is called from the Branch
        // worker thread, and activities must be started on the UI thread.
        final Handler mHandler = new Handler(Looper.getMainLooper());

        // The 3000 ms delay keeps the splash screen visible. The mAppRunning check drops the
        // launch if the screen has since paused.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAppRunning) {
                    NewEventManager.setUserProfile();
                    onPermissionsGranted();
                }
            }
        }, 3000);

    }


    private void onPermissionsGranted() {

        if (mAppRunning) {
            Logger.v(tag, "Notification not received, starting home activity.");
            // Home is always started first. When the intro is shown it opens on top of home, so
            // going back from the intro returns to home.
            startHomeActivity();
            if (!mSharedPreferencesManager.getAppIntroShown()) {
                // The remote config flag decides whether a first-run user sees the intro. If it is
                // off, the intro is marked shown so the check is skipped on later launches.
                if (mFirebaseRemoteConfig.getBoolean(EventManager.APP_INTRO)) {
                    EventManager.log("App Intro shown");
                    EventManager.setCustomerId(NetworkUtil.getDeviceId(mContext));
                    showAppIntro();
                } else {
                    tagAppIntro("Not shown");
                    EventManager.log("App intro not shown");
                    mSharedPreferencesManager.setAppIntroShown(true);
                }
            }
            finish();
        }

    }

    private void showBuildInfo() {

    }

    private void tagAppIntro(String eventState) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Event State", eventState);
        EventManager.tagEvent("App Intro", params);
    }

    private void showAppIntro() {
        Intent intent = new Intent(this, com.synera.android.ui.activities.AppIntroActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startHomeActivity() {
        Bundle fragmentArgs = new Bundle();

        // A Facebook deferred link that arrived before this point takes priority. The flag is
        // cleared so the same link is not used twice.
        if (appLink) {
            fragmentArgs.putString("webDeepLink", facebookUri.toString());
            fragmentArgs.putString("Source", "Facebook Deep Link");
            Intent facebookIntent = new Intent(this, TabbedHomeActivity.class);
            facebookIntent.putExtras(fragmentArgs);
            appLink = false;
            startActivity(facebookIntent);
        } else {
            Intent homeIntent = new Intent(this, TabbedHomeActivity.class);
            try {
                // Otherwise any extras on the launch intent, such as notification data, are passed
                // on to home.
                Bundle intentExtras = getIntent().getExtras();
                if (intentExtras != null) {
                    homeIntent.putExtras(intentExtras);
                }
            } catch (Exception e) {
                CrashReportManager.logException("SplashActivity : startHomeActivity : \n" + e.toString());
            }
            startActivity(homeIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEndTime = System.currentTimeMillis();
        mTotalDurationOnDestroy = (mEndTime - mStartTime);
        Logger.d(tag, "onDestroyt Duration: " + mTotalDurationOnDestroy + " ms");


        // A zero duration means that fetch had not finished yet. The event is then left to its
        // callback, which sees the flag set here.
        if (mBranchDuration != 0 && mFirebaseDuration != 0) {
            tagSplashScreenActivityTimings();

        } else {
            if (mBranchDuration == 0) {
                tagBranchTime = true;
            }
            if (mFirebaseDuration == 0) {
                tagFirebaseTime = true;
            }
        }
    }

    private String getRange(double duration) {
        // Converts milliseconds to whole-second bounds. For example, 2350 ms gives 2.35 and "2.0
        // to 3.0 sec", while exactly 2000 ms gives "2.0 to 2.0 sec".
        duration = (duration / 1000);
        double firstPosition = Math.floor(duration);
        double secondPosition = Math.ceil(duration);
        return String.valueOf(firstPosition) + " to " + String.valueOf(secondPosition) + " sec";
    }

    private void tagSplashScreenActivityTimings() {
        // A duration that was never set is reported as "0.0 to 0.0 sec".
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("Firebase Duration", getRange(mFirebaseDuration));
        props.put("Branch Duration", getRange(mBranchDuration));
        props.put("onPause() Duration", getRange(mTotalDurationOnPause));
        props.put("onDestroy() Duration", getRange(mTotalDurationOnDestroy));
        EventManager.tagEvent("Splash Screen Loaded", props);


    }

}
