/*
 * Bootstraps the app process: attachBaseContext installs MultiDex first, then onCreate runs a
 * fixed sequence of library setups (CleverTap, Firebase, in-app callbacks, Crashlytics via Fabric,
 * Branch, Facebook, fonts, Fresco) and registers a connectivity receiver. The static sContext set
 * during onCreate is what getAppContext hands to the rest of the app, so callers must not use it
 * before onCreate reaches that point. The component-callback overrides feed a nested tracker that
 * records Google Mobile Ads callbacks so they can later be removed in one call. onLowMemory drops
 * Fresco's memory caches and reports the event to Crashlytics.
 */
package com.synera.android;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.ApplicationErrorReport;
import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.logging.FLog;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.android.Utils.FontsOverride;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.inapp.InAppActivityLifecycleCallback;
import com.synera.android.managers.EventManager;
import com.synera.android.receivers.NetWorkStateReceiver;
import com.synera.android.sharedresources.Logger;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class Synera extends Application implements ComponentCallbacks2 {

    /*  Strings */
    private static Context sContext;

    public static final String tag = "Synera";
    private static String TAG = "Synera";
    private static String PACKAGE_NAME;

    /*  Google Analytics */
    private Tracker mTracker;

    /** Optional piece of relevant runtime data */
    private long mStartTime;
    private long mEndTime;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /* Lifecycle calls */
    @Override
    public void onCreate() {
        // These three steps run before super.onCreate, so the package name, the log flag and
        // CleverTap's lifecycle registration are in place before the base class's onCreate work.
        initPackageName();
        initLogger();
        initClevertap();
        super.onCreate();
        // run() is called directly below, so this block runs synchronously on the main thread; no
        // other thread is involved.
        Runnable appStart = new Runnable() {
            @Override
            public void run() {
                // Must come first: initFacebookSdk reads getAppContext() and initFonts uses
                // sContext, so moving this line later would hand them null.
                sContext = getApplicationContext();
                initFirebase();
                initMint();
                initCustomInApp();
                initFabric();
                initImageLoader(sContext);
                initLifecycleCallbacks();
                initBranchIo();
                initFacebookSdk();
                initFonts();
                // Fresco has to be initialized here because onLowMemory calls
                // Fresco.getImagePipeline(), which relies on this setup.
                initFresco();
                isNetworkChaged();
            }
        };

        appStart.run();
    }

    /**
     * If app_name is neither "Synera" nor "Synera Staging", the story intro is switched off. Any
     * exception is swallowed, and the preference is then left unchanged.
     */
    private void initSubapp() {
        try {
                 // Both checks read the same app_name string; any other name, such as a flavor's
                 // own name, disables the story intro.
                 if(!getAppContext().getResources().getString(R.string.app_name).equals("Synera") && !getAppContext().getResources().getString(R.string.app_name).equals("Synera Staging"))
                 {
                     /*turned off intro for subapps*/
                    new SharedPreferencesManager(getBaseContext()).setStoryIntro(false);
                 }
        } catch (Exception e)
        {
        }
    }

    /**
     * Registers the receiver dynamically with the application context for connectivity-change
     * broadcasts; it is never unregistered here, so it lives for the whole process.
     */
    private void isNetworkChaged() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetWorkStateReceiver receiver = new NetWorkStateReceiver();
        registerReceiver(receiver, filter);
    }

    private void initCustomInApp() {
        InAppActivityLifecycleCallback.register(this);
    }

    private void initApptimize() {
    }

    /*  Helper methods */
    private void initLogger() {
        // Copies the build's should_log resource into the shared Logger switch.
        Logger.sSHOULD_LOG = getResources().getBoolean(R.bool.should_log);
    }

    private void initClevertap() {
        ActivityLifecycleCallback.register(this);
    }

    private void initPackageName() {
        PACKAGE_NAME  = getPackageName();
    }

    private void initUninstallIO() {
    }

    private void initFirebase() {
        FirebaseApp.initializeApp(this);
    }

    private void initFonts() {
        FontsOverride.setDefaultFont(sContext, "DEFAULT", "fonts/MYRIADPRO-REGULAR.OTF");
        FontsOverride.setDefaultFont(sContext, "MONOSPACE", "fonts/MYRIADPRO-REGULAR.OTF");
        FontsOverride.setDefaultFont(sContext, "SERIF", "fonts/MYRIADPRO-REGULAR.OTF");
        FontsOverride.setDefaultFont(sContext, "SANS_SERIF", "fonts/MYRIADPRO-REGULAR.OTF");
    }

    private void initCalligraphy() {
    }

    private void initFacebookSdk() {
        FacebookSdk.setApplicationId(getAppContext().getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
    }

    public static void initImageLoader(Context context) {
    }

    /**
     * Downsampling lets the pipeline decode large images at reduced size; the cache limits are
     * added before build() so the config is final when Fresco.initialize receives it.
     */
    private void initFresco() {
        ImagePipelineConfig.Builder imagePipelineConfigBuilder =
                ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true);
        configureCaches(imagePipelineConfigBuilder, this);
        FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        Fresco.initialize(this, imagePipelineConfigBuilder.build());
    }

    private static void configureCaches(ImagePipelineConfig.Builder configBuilder, Context context) {
        // maxMemory returns a long; for example a 256 MB heap gives a memory cache limit of 64 MB
        // below.
        final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
        final int MAX_DISK_CACHE_SIZE = 40 * ByteConstants.MB;
        final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());
        configBuilder.setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
            // Fresco's MemoryCacheParams takes, in order, the maximum cache size, maximum entry
            // count, maximum eviction-queue size, maximum eviction-queue entry count and maximum
            // single-entry size; only the byte sizes are bounded here, each at a quarter of the
            // heap.
            final MemoryCacheParams memoryCacheParams =new MemoryCacheParams(
                    MAX_MEMORY_CACHE_SIZE,
                    Integer.MAX_VALUE,
                    MAX_MEMORY_CACHE_SIZE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE
            );

            @Override
            public MemoryCacheParams get() {
                // The same instance is returned on every call, so the limits are fixed at startup
                // and do not follow later heap changes.
                return memoryCacheParams;
            }
        }).setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName(context.getString(R.string.app_name))
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE).build())
                .setRequestListeners(requestListeners);

    }

    /**
     * getAutoInstance sets up the Branch singleton, which reads its configuration from the app
     * manifest.
     */
    private void initBranchIo() {
        // Configure Branch
        Branch.getAutoInstance(this);
    }

    private void initLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new SyneraActivityLifecycleCallbacks());
    }

    /**
     * Crashlytics is built explicitly not disabled and handed to Fabric, which is what makes the
     * Crashlytics calls in onLowMemory work.
     */
    private void initFabric() {
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build();
        Fabric.with(new Fabric.Builder(this).kits(crashlyticsKit).build());
    }

    private void initMint() {
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because MultiDex needs the base context, and before
        // onCreate so classes from secondary dex files load during startup.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return sContext;
    }

    /* Google Analytics */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.string.ga_tracker_id);
        }
        return mTracker;
    }

    /**
     * Called when the system is running low on memory; clears Fresco's memory caches.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Fresco.getImagePipeline().clearMemoryCaches();
        // Sends a non-fatal Throwable carrying the user's email and customer ID from EventManager,
        // then writes the same text to the Crashlytics log at priority 0.
        Crashlytics.logException(new Throwable(Synera.class.getSimpleName() + "\n" + " Cleared memory cache for user: " + EventManager.getEmailIdValue() + "\n"
                + "Customer ID: " + EventManager.getCustomerId()));
        Crashlytics.getInstance().core.log(0, Synera.class.getSimpleName(),
                "Cleared memory cache for user: " + EventManager.getEmailIdValue() + "\n"
                        + "Customer ID: " + EventManager.getCustomerId());
    }

    @Override
    @TargetApi(value = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerComponentCallbacks(ComponentCallbacks callbacks) {
        super.registerComponentCallbacks(callbacks);
        // Every registration through the application passes through here so the tracker can decide
        // whether to remember it.
        ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.onComponentCallbacksRegistered(callbacks);
    }

    @Override
    @TargetApi(value = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void unregisterComponentCallbacks(ComponentCallbacks callbacks) {
        // The tracker is updated before the real unregistration; while unregisterAll is running it
        // ignores this call, because that loop calls back into this method.
        ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.onComponentCallbacksUnregistered(callbacks);
        super.unregisterComponentCallbacks(callbacks);
    }

    /**
     * Un-registers all ComponentCallbacks instances tracked by
     * ComponentCallbacksBehavioralAdjustmentToolIcs.
     */
    public void forceUnregisterComponentCallbacks() {
        // The tracker relies on ICE_CREAM_SANDWICH component-callback APIs, so on older releases
        // this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.unregisterAll(this);
        }
    }
    @TargetApi(value = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static class ComponentCallbacksBehavioralAdjustmentToolIcs {
        static ComponentCallbacksBehavioralAdjustmentToolIcs INSTANCE =
                new ComponentCallbacksBehavioralAdjustmentToolIcs();
        private static final String TAG = ComponentCallbacksBehavioralAdjustmentToolIcs.class.getSimpleName();
        /**
         * Weak keys let a callback be garbage-collected without being unregistered; its entry then
         * disappears from the map on its own. Each value holds the stack trace of where the
         * callback was registered.
         */
        private WeakHashMap<ComponentCallbacks, ApplicationErrorReport.CrashInfo> mCallbacks
                = new WeakHashMap<ComponentCallbacks, ApplicationErrorReport.CrashInfo>();
        /**
         * True only while unregisterAll is looping, so the re-entrant unregister calls cannot
         * change the map during iteration.
         */
        private boolean mSuspended = false;

        public void onComponentCallbacksRegistered(ComponentCallbacks callbacks) {
            // Captures the stack trace of the registration in a CrashInfo object.
            Throwable throwable = new Throwable("Callback registered here.");
            ApplicationErrorReport.CrashInfo crashInfo = new ApplicationErrorReport.CrashInfo(throwable);
            if (!mSuspended) {
                // Only callbacks whose class name is in the com.google.android.gms.ads package are
                // tracked; every other registration is ignored.
                if (callbacks.getClass().getName().startsWith("com.google.android.gms.ads")) {
                    mCallbacks.put(callbacks, crashInfo);
                }
            }
        }
        public void onComponentCallbacksUnregistered(ComponentCallbacks callbacks) {
            if (!mSuspended) {
                mCallbacks.remove(callbacks);
            }
        }
        public void unregisterAll(Context context) {
            // context.unregisterComponentCallbacks below comes back through
            // Synera.unregisterComponentCallbacks into onComponentCallbacksUnregistered;
            // suspending makes that a no-op, so the entry set is not changed mid-loop (which would
            // throw ConcurrentModificationException).
            mSuspended = true;
            for (Map.Entry<ComponentCallbacks, ApplicationErrorReport.CrashInfo> entry : mCallbacks.entrySet()) {
                // A key collected during iteration reads as null and is skipped.
                if (entry.getKey() == null) continue;
                // Failures are swallowed so one bad callback cannot stop the rest from being
                // removed.
                try {
                    context.unregisterComponentCallbacks(entry.getKey());
                } catch (Exception e) {
                }
            }
            // The map is cleared in one step after the loop, and only then is normal tracking
            // resumed.
            mCallbacks.clear();
            mSuspended = false;
        }
    }
}
