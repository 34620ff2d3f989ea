/*
 * Robolectric tests that send requests through ApiClient and through the Volley queue to a local
 * Backend, which is started on a free port before each test and stopped after it. setUp writes the
 * application into Synera's private static context by reflection. It then stores the local base
 * URL as Server Ip in the app's shared preferences and turns staging off; individual tests turn
 * staging on to check how URLs are rewritten. Responses are checked for their code, body, headers
 * and the request they answered, including a Response that has been through Gson and back.
 */
package com.synera.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.synera.android.Synera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;

import backend.Backend;

/** ApiClient and the Volley queue against the stand-in backend on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // Synera.onCreate starts SDKs; only its context is needed
public class NetworkTest {

    private Backend mBackend;
    /**
     * Base of the local API, ending in /api/v1/ so that endpoint paths can be appended directly.
     */
    private String mBase;

    @Before
    public void setUp() throws Exception {
        // The test runs under a plain Application, so Synera's static sContext is filled in by
        // hand before any code reads it.
        Field context = Synera.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // Port 0 lets the backend take any free port, and port() reports the one it chose.
        mBackend = Backend.start(0);
        mBase = "http://127.0.0.1:" + mBackend.port() + "/api/v1/";
        staging(false);
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    private void staging(boolean on) {
        // commit writes synchronously, so the very next request already sees the setting. Server
        // Ip is stored even while staging is off.
        RuntimeEnvironment.getApplication().getSharedPreferences("synera_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("staging_apk_test", on).putString("Server Ip", mBase).commit();
    }

    /**
     * Headers that every app request here carries; NetworkUtil supplies the source and version
     * values.
     */
    private static HashMap<String, String> appHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", "test-device");
        headers.put("Token", "test-token");
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        return headers;
    }

    private Response signIn() throws Exception {
        HashMap<String, String> body = new HashMap<>();
        body.put("email", "demo@example.com");
        body.put("password", "password123");
        return new ApiClient().execute(new Request.RequestBuilder(mBase + "account/sign_in", Request.RequestTypeEnum.POST)
                .setHeaders(appHeaders()).setBody(body).build());
    }

    @Test
    public void getWithAppHeaders() throws Exception {
        Response response = new ApiClient().execute(new Request.RequestBuilder(mBase + "banner_slider",
                Request.RequestTypeEnum.GET).setHeaders(appHeaders()).build());
        assertEquals(200, response.getResponseCode());
        assertTrue(new JSONObject(response.getBody()).has("banners"));
        // The response keeps the request it answered, and with staging off its URL is unchanged.
        assertEquals(mBase + "banner_slider", response.getRequest().getUrl());
    }

    @Test
    public void postSignInReturnsSessionHeaders() throws Exception {
        Response response = signIn();
        assertEquals(200, response.getResponseCode());
        assertEquals(1, new JSONObject(response.getBody()).getJSONObject("data").getInt("id"));
        // Header values come back as lists, so the first entry is read.
        assertFalse(response.getHeaders().get("access-token").get(0).isEmpty());
    }

    @Test
    public void loginHeadersKeptAndSentBack() throws Exception {
        // Stored the way the app stores it, then read back as mHeaders.<name>[0].
        String stored = new Gson().toJson(signIn());
        assertFalse(stored.contains("password123"));
        JSONObject saved = new JSONObject(stored).getJSONObject("mHeaders");
        HashMap<String, String> headers = appHeaders();
        for (String name : new String[]{"access-token", "client", "token-type", "uid"}) {
            headers.put(name, saved.getJSONArray(name).getString(0));
        }
        String signOut = mBase + "account/sign_out";
        ApiClient client = new ApiClient();
        // Without the session headers sign_out answers 401; with the four headers copied from the
        // stored login it answers 200.
        assertEquals(401, client.execute(new Request.RequestBuilder(signOut, Request.RequestTypeEnum.DELETE).setHeaders(appHeaders()).build()).getResponseCode());
        assertEquals(200, client.execute(new Request.RequestBuilder(signOut, Request.RequestTypeEnum.DELETE).setHeaders(headers).build()).getResponseCode());
        // The stored JSON also deserialises back into a Response that keeps its code.
        assertEquals(200, new Gson().fromJson(stored, Response.class).getResponseCode());
    }

    @Test
    public void nothingListeningGivesCodeZero() throws Exception {
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Response response = new ApiClient().execute(new Request.RequestBuilder("http://127.0.0.1:" + port + "/api/v1/user/cart",
                Request.RequestTypeEnum.GET).setHeaders(appHeaders()).build());
        // A failed connection is expected to come back as code 0 with a null body rather than as
        // an exception.
        assertEquals(0, response.getResponseCode());
        assertNull(response.getBody());
    }

    @Test
    public void stagingSendsApiAndOutsideHostsToServerIp() throws Exception {
        String places = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=a%20b&key=k";
        assertEquals(places, ApiClient.stagingUrl(places));
        staging(true);
        String origin = "http://127.0.0.1:" + mBackend.port();
        // With staging on, outside hosts and the staging API base are rewritten to the origin of
        // Server Ip, keeping path and query. The CDN image host is left as it is.
        assertEquals(origin + "/maps/api/place/autocomplete/json?input=a%20b&key=k", ApiClient.stagingUrl(places));
        assertEquals(origin + "/api/listbranches/SBI", ApiClient.stagingUrl("https://api.techm.co.in/api/listbranches/SBI"));
        assertEquals(origin + "/api/v1/user/returns", ApiClient.stagingUrl(ApiUrls.BASE_URL_STAGING + "user/returns"));
        assertEquals("https://cdn.example/a.png", ApiClient.stagingUrl("https://cdn.example/a.png"));
        // Even with the doubled slash, this URL is expected to reach banner_slider once staging
        // rewrites it.
        Response response = new ApiClient().execute(new Request.RequestBuilder("https://api.store.example/api/v1//banner_slider",
                Request.RequestTypeEnum.GET).setHeaders(appHeaders()).build());
        assertEquals(200, response.getResponseCode());
    }

    @Test
    public void stagingRedirectsVolleyQueue() throws Exception {
        staging(true);
        final String[] body = new String[1];
        // A one-element array lets the listener lambdas hand their result back to the test thread.
        VolleySingleton.getInstance().getRequestQueue().add(new StringRequest(com.android.volley.Request.Method.GET,
                "https://api.synera.com/api/v1/banner_slider", result -> body[0] = result, error -> body[0] = "error " + error));
        // Volley delivers its callbacks on the main looper, which Robolectric holds paused. The
        // loop idles it every 25 ms, for up to 200 rounds (about five seconds), until a body or an
        // error arrives.
        for (int i = 0; i < 200 && body[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The assertion message shows the body or the error text when the check fails.
        assertTrue(String.valueOf(body[0]), body[0] != null && body[0].startsWith("{"));
    }
}
