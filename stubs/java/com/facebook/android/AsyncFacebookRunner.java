// Stand-in for the Facebook SDK's AsyncFacebookRunner: answers a Graph request on a background thread
// with the signed-in stand-in user's JSON for that user's own path, and a Graph-style error otherwise.
package com.facebook.android;

public class AsyncFacebookRunner {
    private final Facebook fb;

    public AsyncFacebookRunner(Facebook fb) {
        this.fb = fb;
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                boolean ownPath = "/me".equals(graphPath) || ("/" + Facebook.USER_ID).equals(graphPath);
                if (fb.isSessionValid() && ownPath) {
                    listener.onComplete("{\"id\":\"" + Facebook.USER_ID + "\",\"name\":\"" + Facebook.USER_NAME + "\"}");
                } else {
                    listener.onComplete("{\"error\":{\"type\":\"OAuthException\",\"message\":\"Unsupported request: "
                            + graphPath + "\"}}");
                }
            }
        }.start();
    }

    public static interface RequestListener {
        void onComplete(String response);
    }
}
