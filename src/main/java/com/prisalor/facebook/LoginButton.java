package com.prisalor.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.Facebook;
import com.prisalor.api.CachingManager;

/**
 * Facebook sign-in button: a click signs in when signed out and out when signed in. A sign-in
 * saves the session and tells the auth listeners; a sign-out clears the saved session and the
 * cached Facebook user and tells the logout listeners.
 */
public class LoginButton extends ImageButton {
    private Facebook mFb;
    private String[] mPermissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the first click, because the listener uses mFb. The context must be an
     * Activity, since authorize is given it cast to one.
     */
    public void init(Facebook fb, String[] permissions) {
        mFb = fb;
        mPermissions = permissions;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFb.isSessionValid()) {
                    // Listeners hear the begin before the session is dropped, and the finish only
                    // after the stored session and the cached user are cleared.
                    SessionEvents.onLogoutBegin();
                    mFb.logout(getContext());
                    SessionStore.clear(getContext());
                    CachingManager.instance().setFacebookUID(null);
                    CachingManager.instance().setFacebookUserName(null);
                    SessionEvents.onLogoutFinish();
                } else {
                    // Only onComplete is handled here. The session is saved before the auth
                    // listeners run, so they find it stored.
                    mFb.authorize((Activity) getContext(), mPermissions, new Facebook.DialogListener() {
                        @Override
                        public void onComplete(Bundle values) {
                            SessionStore.save(mFb, getContext());
                            SessionEvents.onLoginSuccess();
                        }
                    });
                }
            }
        });
    }
}
