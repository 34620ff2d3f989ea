package com.synera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.ui.activities.SplashActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

/** The app's start: launcher, splash hand-over, and the home tab against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Backend mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start(0);
        SharedPreferencesManager preferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        preferences.setStagingApkTest(true);
        preferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    /** Runs the main looper until the activity shows the text, or fails after ten seconds. */
    static void waitForText(Activity activity, String text) throws InterruptedException {
        waitForText(activity, text, 200);
    }

    static void waitForText(Activity activity, String text, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && (i == 0 || !texts(activity.getWindow().getDecorView()).contains(text)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(text + " not in " + texts(activity.getWindow().getDecorView()),
                texts(activity.getWindow().getDecorView()).contains(text));
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Starts the launcher activity and follows the splash to the activity it opens. */
    static Activity start(Intent launch) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void launcherOpensHomeWithBannersAndTags() throws Exception {
        Activity home = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(TabbedHomeActivity.class, home.getClass());
        waitForText(home, "Eid");
    }
}
