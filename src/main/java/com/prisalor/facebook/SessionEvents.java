/*
 * Static registry that passes Facebook sign-in and sign-out notifications to every registered
 * listener, in the order they were added. Listeners stay registered until removed, so a screen
 * that adds one has to remove it to stop receiving events; adding the same listener twice makes it
 * run twice per event.
 */
package com.prisalor.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of the Facebook sign-in and sign-out, shared by every screen that adds one.
 */
public class SessionEvents {
    private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();
    private static final List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

    public static void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        logoutListeners.add(listener);
    }

    public static void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        logoutListeners.remove(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : authListeners) {
            listener.onAuthSucceed();
        }
    }

    /**
     * Walks the same list as onLogoutFinish, so each logout listener gets both calls around the
     * actual sign-out.
     */
    public static void onLogoutBegin() {
        for (LogoutListener listener : logoutListeners) {
            listener.onLogoutBegin();
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener listener : logoutListeners) {
            listener.onLogoutFinish();
        }
    }

    public static interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public static interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }
}
