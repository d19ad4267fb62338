package com.prisalor.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The one handler of the main thread: request results and toasts from worker threads are posted
 * through it.
 */
public class UIHandler extends Handler {

    private static UIHandler instance;

    private UIHandler() {
        // Bound to the main looper whichever thread calls get() first, so everything posted
        // through it runs on the main thread.
        super(Looper.getMainLooper());
    }

    public static synchronized UIHandler get() {
        if (instance == null) {
            instance = new UIHandler();
        }
        return instance;
    }
}
