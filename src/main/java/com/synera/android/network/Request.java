package com.synera.android.network;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * An immutable HTTP request, built with {@link RequestBuilder} and run by {@link ApiClient}.
 * A flat body is sent form-encoded, a JSON body as application/json; a GET sends no body.
 */
public class Request {

    public enum RequestTypeEnum {GET, POST, PUT, DELETE}

    private final String mUrl;
    private final RequestTypeEnum mRequestType;
    private final HashMap<String, String> mHeaders;
    private final HashMap<String, String> mBody;
    // Kept out of Gson: requests are stored as JSON (SendNotification) and JSONObject is no POJO.
    private final transient JSONObject mBodyJson;

    private Request(RequestBuilder builder) {
        mUrl = builder.mUrl;
        mRequestType = builder.mRequestType;
        mHeaders = builder.mHeaders;
        mBody = builder.mBody;
        mBodyJson = builder.mBodyJson;
    }

    public String getUrl() {
        return mUrl;
    }

    RequestTypeEnum getRequestType() {
        return mRequestType;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public HashMap<String, String> getBody() {
        return mBody;
    }

    public JSONObject getBodyJson() {
        return mBodyJson;
    }

    public static class RequestBuilder {
        private final String mUrl;
        private final RequestTypeEnum mRequestType;
        private HashMap<String, String> mHeaders = new HashMap<>();
        private HashMap<String, String> mBody;
        private JSONObject mBodyJson;

        public RequestBuilder(String url, RequestTypeEnum requestType) {
            mUrl = url;
            mRequestType = requestType;
        }

        public RequestBuilder setHeaders(HashMap<String, String> headers) {
            mHeaders = headers;
            return this;
        }

        public RequestBuilder setBody(HashMap<String, String> body) {
            mBody = body;
            return this;
        }

        public RequestBuilder setBodyJson(JSONObject bodyJson) {
            mBodyJson = bodyJson;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
