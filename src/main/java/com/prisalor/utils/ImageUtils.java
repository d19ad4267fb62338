/*
 * Resolves button style names to a drawable resource and a text colour, and loads images from URLs
 * into views. The style table is filled once in a static block and is only read after that. Image
 * loading hands the fetch and decode to AppHttpUtils.http().execute, then posts the view update
 * through UIHandler. download sets an ImageView's picture, and updateImage sets a container's
 * background.
 */
package com.prisalor.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.UIHandler;
import com.prisalor.layout.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {

    /**
     * Button styles by name (e.g. "blue", "light_gray"): the button_<name>_src drawable and its
     * text colour.
     */
    private static final Map<String, ButtonData> BUTTON_STYLES = new HashMap<String, ButtonData>();

    static {
        // Keys must be lowercase with no surrounding spaces, since lookups trim and lowercase
        // their input; a key such as "Blue" could never be found.
        addStyle("blue", R.drawable.button_blue_src, Color.WHITE);
        addStyle("blue_turquoise", R.drawable.button_blue_turquoise_src, Color.WHITE);
        addStyle("bright_green", R.drawable.button_bright_green_src, Color.WHITE);
        addStyle("bright_light_dark", R.drawable.button_bright_light_dark_src, Color.WHITE);
        addStyle("bright_pink", R.drawable.button_bright_pink_src, Color.WHITE);
        addStyle("dark_blue", R.drawable.button_dark_blue_src, Color.WHITE);
        addStyle("drak_orange", R.drawable.button_drak_orange_src, Color.WHITE);
        addStyle("gray", R.drawable.button_gray_src, Color.BLACK);
        addStyle("green", R.drawable.button_green_src, Color.WHITE);
        addStyle("light_blue", R.drawable.button_light_blue_src, Color.BLACK);
        addStyle("light_dark_blue", R.drawable.button_light_dark_blue_src, Color.WHITE);
        addStyle("light_dark_green", R.drawable.button_light_dark_green_src, Color.WHITE);
        addStyle("light_gray", R.drawable.button_light_gray_src, Color.BLACK);
        addStyle("light_green", R.drawable.button_light_green_src, Color.BLACK);
        addStyle("light_red", R.drawable.button_light_red_src, Color.BLACK);
        addStyle("orange", R.drawable.button_orange_src, Color.WHITE);
        addStyle("pink_red", R.drawable.button_pink_red_src, Color.WHITE);
        addStyle("purple", R.drawable.button_purple_src, Color.WHITE);
        addStyle("turquoise", R.drawable.button_turquoise_src, Color.WHITE);
        addStyle("white_gray", R.drawable.button_white_gray_src, Color.BLACK);
        addStyle("yellow", R.drawable.button_yellow_src, Color.BLACK);
        addStyle("icon1", R.drawable.button_icon1_src, Color.WHITE);
        addStyle("icon2", R.drawable.button_icon2_src, Color.WHITE);
        addStyle("icon3", R.drawable.button_icon3_src, Color.WHITE);
        addStyle("icon4", R.drawable.button_icon4_src, Color.WHITE);
        addStyle("icon5", R.drawable.button_icon5_src, Color.WHITE);
        addStyle("icon6", R.drawable.button_icon6_src, Color.WHITE);
        addStyle("icon7", R.drawable.button_icon7_src, Color.WHITE);
        addStyle("icon8", R.drawable.button_icon8_src, Color.WHITE);
        addStyle("icon9", R.drawable.button_icon9_src, Color.WHITE);
        addStyle("icon10", R.drawable.button_icon10_src, Color.WHITE);
        addStyle("icon11", R.drawable.button_icon11_src, Color.WHITE);
    }

    /**
     * Note the argument order: ButtonData takes the text colour first and the drawable second. A
     * repeated name replaces the earlier entry.
     */
    private static void addStyle(String name, int drawableResId, int textColor) {
        BUTTON_STYLES.put(name, new ButtonData(textColor, drawableResId));
    }

    /**
     * The button data of a style name, or null for anything else (callers then take the value
     * as Base64 image data).
     */
    public static ButtonData defineDrawableStructure(String buttonStyle) {
        // Example: " Light_Gray " becomes "light_gray" and yields button_light_gray_src with black
        // text. "red" matches no key and yields null, and a null name yields null without being
        // trimmed.
        return buttonStyle == null ? null : BUTTON_STYLES.get(buttonStyle.trim().toLowerCase());
    }

    /**
     * Fetches the image off the main thread and sets it into the view.
     */
    public static void download(String url, ImageView target, boolean inMemory) {
        // inMemory is passed through unchanged to MemoryUtils.getDrawable.
        load(url, target, inMemory);
    }

    /**
     * Fetches the image off the main thread and makes it the background of the view.
     */
    public static void updateImage(String url, ViewGroup target) {
        // Always passes true as the in-memory flag.
        load(url, target, true);
    }

    private static void load(final String url, final View target, final boolean inMemory) {
        AppHttpUtils.http().execute(new Runnable() {
            public void run() {
                try {
                    // Runs inside the Runnable given to execute; image is final so the posted
                    // Runnable can read it.
                    final Drawable image = MemoryUtils.getDrawable(AppHttpUtils.http().fetch(url, null), inMemory);
                    // Only the view change is posted through UIHandler, because Android views may
                    // be changed only on the thread that created them.
                    UIHandler.get().post(new Runnable() {
                        public void run() {
                            // An ImageView gets its picture set; any other view, such as the
                            // ViewGroup from updateImage, gets the image as its background.
                            if (target instanceof ImageView) {
                                ((ImageView) target).setImageDrawable(image);
                            } else {
                                target.setBackgroundDrawable(image);
                            }
                        }
                    });
                } catch (IOException e) {
                    // On failure the view keeps what it showed, the URL and error are logged, and
                    // nothing is posted.
                    Log.e("ImageUtils", "Image cannot be loaded: " + url, e);
                }
            }
        });
    }

    public static class ButtonData {
        /**
         * addStyle fills this with Color.WHITE or Color.BLACK, a colour value rather than a
         * resource id.
         */
        private final int textColorId;
        private final int drawableResourceId;

        public ButtonData(int textColorId, int drawableResourceId) {
            this.textColorId = textColorId;
            this.drawableResourceId = drawableResourceId;
        }

        public int getTextColorId() {
            return textColorId;
        }

        public int getDrawableResourceId() {
            return drawableResourceId;
        }

        /**
         * Light buttons carry dark text; the (white) icons on them are darkened too.
         */
        public boolean isNeedInvertIcon() {
            // True for the seven black-text styles: gray, light_blue, light_gray, light_green,
            // light_red, white_gray and yellow.
            return textColorId == Color.BLACK;
        }
    }
}
