package com.prisalor.api;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Static front of the shared HttpUtils, which CommonView creates once.
 */
public class AppHttpUtils {

    /**
     * Null until setHttp is called; every request method below dereferences it, so a call before
     * then throws NullPointerException.
     */
    private static HttpUtils http;

    public static HttpUtils http() {
        return http;
    }

    public static void setHttp(HttpUtils httpUtils) {
        http = httpUtils;
    }

    /**
     * The body or the error is delivered to the callback on the main thread.
     */
    public static void executeGetRequest(String url, AsyncCallback<String> callback) {
        http.get(url, callback);
    }

    /**
     * Returns the body, or null when the request fails.
     */
    public static String executeGetSyncRequest(String url) {
        return executeSyncRequest(url, null);
    }

    /**
     * Form-encoded POST; returns the body, or null when the request fails.
     */
    public static String executePostSyncRequest(String url, Map<String, String> params) {
        return executeSyncRequest(url, params);
    }

    public static void addToMailingList(AsyncCallback<String> callback, String name, String email,
                                        String appCode, String tabSpecialId) {
        // Keys are the form field names sent to the server. A null name or email goes out as an
        // empty value, because fetch encodes null as "".
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_code", appCode);
        params.put("tab_id", tabSpecialId);
        params.put("name", name);
        params.put("email", email);
        http.post(AppConstants.MAILING_LIST_SAVE, params, callback);
    }

    private static String executeSyncRequest(String url, Map<String, String> params) {
        try {
            // The body is always decoded as UTF-8, whatever charset the response declares. Any
            // IOException, including an HTTP error status, is logged and turned into null.
            return new String(http.fetch(url, params), "UTF-8");
        } catch (IOException e) {
            Log.e("AppHttpUtils", "Request failed: " + url, e);
            return null;
        }
    }
}
