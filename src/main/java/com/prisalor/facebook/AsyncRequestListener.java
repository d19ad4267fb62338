package com.prisalor.facebook;

import com.facebook.android.AsyncFacebookRunner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a Graph answer to onComplete(JSONObject) as a JSON object; null when the answer is not one
 * or is a Graph error. Called on the request's background thread.
 */
public abstract class AsyncRequestListener implements AsyncFacebookRunner.RequestListener {
    @Override
    public void onComplete(String response) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(response);
            // A Graph error comes as a JSON object with an "error" key. It is passed on as null,
            // like unparsable text, so a subclass cannot tell the two cases apart.
            if (obj.has("error")) {
                obj = null;
            }
        } catch (JSONException e) {
        }
        onComplete(obj);
    }

    /**
     * Runs on a background thread; post to the main thread before touching views.
     */
    public abstract void onComplete(JSONObject obj);
}
