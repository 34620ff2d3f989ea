package com.synera.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.synera.android.Utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * What ./start runs (not part of the test suite): the backend stand-in, staging switched on with
 * Server Ip at it, then the launcher activity under Robolectric; prints the activity in front and
 * its texts. A URI in -Dstart.uri reaches the launcher as a VIEW intent.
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
        Activity front = StartTest.start(launch);
        for (int i = 0; i < 60; i++) StartTest.waitForText(front, "", 1);
        System.out.println("Activity in front: " + front.getClass().getName());
        System.out.println(StartTest.texts(front.getWindow().getDecorView()));
        backend.stop();
    }
}
