package com.synera.android.network;

import java.util.List;
import java.util.Map;

/**
 * What {@link ApiClient#execute} got back. Code 0 and a null body mean the request never got an
 * answer. Header names are lower-cased. The login response is stored with Gson, and its readers
 * take the auth headers from the JSON as mHeaders.&lt;name&gt;[0]; the request is left out of that
 * JSON, as it may carry the password.
 */
public class Response {

    private int mResponseCode;
    private String mBody;
    private Map<String, List<String>> mHeaders;
    private transient Request mRequest;

    public Response() {
    }

    Response(Request request, int responseCode, String body, Map<String, List<String>> headers) {
        mRequest = request;
        mResponseCode = responseCode;
        mBody = body;
        mHeaders = headers;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public Request getRequest() {
        return mRequest;
    }
}
