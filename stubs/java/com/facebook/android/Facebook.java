// Stand-in for the Facebook SDK's sign-in (no network, no dialog): authorize signs in at once as one
// stand-in user, and the session token and its expiry can be saved and restored.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {
    static final String USER_ID = "100001";
    static final String USER_NAME = "Stand-in User";

    private String accessToken;
    private long accessExpires;

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = "stand-in-token-" + USER_ID;
        // 0 means the token never expires, as the offline_access permission gives.
        accessExpires = 0;
        listener.onComplete(new Bundle());
    }

    /**
     * Clears the session without the server call the SDK's logout makes.
     */
    public void logout(Context context) {
        accessToken = null;
        accessExpires = 0;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public static interface DialogListener {
        void onComplete(Bundle values);
    }
}
