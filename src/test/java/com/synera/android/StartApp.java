package com.synera.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * What ./start runs (not part of the test suite): the backend stand-in, staging switched on with
 * Server Ip at it, then the launcher activity under Robolectric, followed to each activity that the
 * one in front starts until none is for five seconds (one that starts another as it is created, as
 * home does for a deep link, stays behind it); prints the last, in front, and its texts. A URI in
 * -Dstart.uri reaches the launcher as a VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        SharedPreferencesManager preferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        preferences.setStagingApkTest(true);
        preferences.setServerIp("http://127.0.0.1:" + backend.port() + "/api/v1/");
        String uri = System.getProperty("start.uri", "");
        Intent launch = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Activity front = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int idle = 0; idle < 100; idle++) {
            Intent next = shadowOf(front).getNextStartedActivity(); // the last started, over any others
            if (next != null) {
                while (shadowOf(front).getNextStartedActivity() != null) ; // the ones it covers (home under the intro)
                ActivityController<? extends Activity> created = Robolectric.buildActivity(
                        shadowOf(next).getIntentClass().asSubclass(Activity.class), next).create();
                front = created.get();
                if (shadowOf(front).peekNextStartedActivity() == null) created.start().postCreate(null).resume().visible();
                idle = -1;
            } else {
                StartTest.waitForText(front, "", 1);
            }
        }
        System.out.println("Activity in front: " + front.getClass().getName());
        System.out.println(StartTest.texts(front.getWindow().getDecorView()));
        backend.stop();
    }
}
