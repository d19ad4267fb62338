/*
 * Static helpers for the app's screens: inflating layouts, reading intent extras, showing dialogs
 * and toasts, and starting other apps for calls, email, links and maps. Each outgoing intent
 * passes through start(), which adds FLAG_ACTIVITY_NEW_TASK so a Context that is not an Activity
 * can launch it. HideAnimationListener hides a view once its animation ends.
 */
package com.prisalor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Toast;

import com.prisalor.api.UIHandler;
import com.prisalor.layout.R;
import com.prisalor.model.LocationItem;

public class ViewUtils {

    public static View loadLayout(Context context, int layoutId) {
        // With a null root the view is not attached and the layout_ attributes of its root element
        // are not applied, so the caller adds it to a parent.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * The string extra under key, or defaultValue when there is none.
     */
    public static String getExtraKey(Bundle extras, String key, String defaultValue) {
        // Bundle.getString also gives null when the value under key is not a String, so a
        // non-string extra yields defaultValue.
        if (extras == null || extras.getString(key) == null) {
            return defaultValue;
        }
        return extras.getString(key);
    }

    /**
     * True when the intent carries a non-empty value under key.
     */
    public static boolean hasExtraValue(Intent intent, String key) {
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        // Any extra type counts through toString, so an Integer 0 gives "0" and true, while a
        // blank string gives false.
        return value != null && StringUtils.isNotEmpty(value.toString());
    }

    /**
     * The id of the drawable with this name, 0 when there is none.
     */
    public static int getImageResourceIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static View.OnKeyListener getOnEnterKeyListener(final Runnable action) {
        return new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key press, not the release, runs the action, so one Enter runs it once.
                // The event is then consumed, and other keys return false to keep their default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    action.run();
                    return true;
                }
                return false;
            }
        };
    }

    public static void showDialog(Context context, int messageId) {
        showDialog(context, context.getString(messageId));
    }

    public static void showDialog(Context context, String message) {
        showDialog(context, message, null);
    }

    /**
     * A message with an OK button; onOk (may be null) runs when it is pressed.
     */
    public static void showDialog(Context context, String message, final Runnable onOk) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before onOk runs.
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .show();
    }

    /**
     * May be called from any thread: the toast is shown on the main thread.
     */
    public static void showShortToast(final Context context, final int messageId) {
        UIHandler.get().post(new Runnable() {
            public void run() {
                Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void call(Context context, String phoneNumber) {
        // ACTION_CALL places the call without a dialer step and needs the CALL_PHONE permission.
        start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void email(Context context, String[] to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the choice to apps that handle mail. EXTRA_EMAIL is left out when
        // to is null.
        intent.setType("message/rfc822");
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    public static void openLinkInBrowser(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the place in the maps app, or shows location_cannot_shown when it has no coordinates.
     */
    public static void viewLocation(Context context, LocationItem location) {
        if (location == null || StringUtils.checkTextFieldsOnEmpty(location.getLatitude(), location.getLongitude())) {
            Toast.makeText(context, R.string.location_cannot_shown, Toast.LENGTH_SHORT).show();
            return;
        }
        String point = location.getLatitude() + "," + location.getLongitude();
        // Latitude 48.1 and longitude 11.5 give geo:48.1,11.5?q=48.1,11.5, with the point as both
        // the map center and the query.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
    }

    /**
     * Settings only: the caller's WebViewClient stays.
     */
    public static void plubWebView(WebView webView) {
        // Turns on JavaScript and built-in zoom. Scroll bars are drawn over the content inside the
        // view's padding.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private static void start(Context context, Intent intent) {
        // Needed when context is not an Activity, since startActivity from such a context without
        // this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hides the view (GONE) when its animation ends.
     */
    public static class HideAnimationListener implements Animation.AnimationListener {
        private final View view;

        public HideAnimationListener(View view) {
            this.view = view;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // Unlike INVISIBLE, GONE also frees the view's space in the layout.
            view.setVisibility(View.GONE);
        }
    }
}
