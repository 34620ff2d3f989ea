package com.synera.android.network;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.sharedresources.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a {@link Request} synchronously over HttpURLConnection; callers are background tasks.
 * A request that gets no answer (no network, refused, timed out) gives a Response with code 0.
 */
public class ApiClient {

    private static final String TAG = ApiClient.class.getSimpleName();
    private static final int TIMEOUT_MS = 30000;
    /** Hosts sent to the "Server Ip" base while staging is on: the API hosts and outside services. */
    private static final List<String> STAGING_HOSTS = Arrays.asList("api.shop.example", "api.store.example",
            "api.storefront.example", "api.synera.com", "api.shopfront.example", "staging-api.shop.example",
            "maps.googleapis.com", "api.techm.co.in");
    private static final Pattern ORIGIN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://([^/?#:]*)[^/?#]*");

    public Response execute(Request request) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(stagingUrl(request.getUrl())).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getRequestType().name());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            writeBody(connection, request);
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            Map<String, List<String>> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) { // the status line comes under a null name
                    headers.put(header.getKey().toLowerCase(Locale.US), header.getValue());
                }
            }
            return new Response(request, code, read(in), headers);
        } catch (IOException e) {
            Logger.e(TAG, request.getRequestType() + " " + request.getUrl() + " failed: " + e);
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            return new Response(request, 0, null, new LinkedHashMap<String, List<String>>());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * While staging is on, a URL for one of {@link #STAGING_HOSTS} goes to the "Server Ip" base
     * instead, keeping its path and query. Server Ip is stored as typed in Settings (default
     * "http://staging-api.example/api/v1/"), so a trailing "api/v1/" is dropped from it, as the
     * path brings its own. Any other URL, or any URL while staging is off, is returned unchanged.
     */
    static String stagingUrl(String url) {
        SharedPreferencesManager preferences = new SharedPreferencesManager(Synera.getAppContext());
        Matcher origin = ORIGIN.matcher(url == null ? "" : url);
        if (url == null || !preferences.getStagingApkTest() || !origin.find()
                || !STAGING_HOSTS.contains(origin.group(1).toLowerCase(Locale.US))) {
            return url;
        }
        String base = preferences.getServerIp().trim().replaceFirst("(/api/v1)?/*$", "");
        if (base.isEmpty()) {
            return url;
        }
        return (base.contains("://") ? base : "http://" + base) + url.substring(origin.end());
    }

    private static void writeBody(HttpURLConnection connection, Request request) throws IOException {
        String body;
        String contentType;
        if (request.getRequestType() == Request.RequestTypeEnum.GET) {
            return;
        } else if (request.getBodyJson() != null) {
            body = request.getBodyJson().toString();
            contentType = "application/json; charset=UTF-8";
        } else if (request.getBody() != null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : request.getBody().entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            body = form.toString();
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        } else {
            return;
        }
        if (connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
