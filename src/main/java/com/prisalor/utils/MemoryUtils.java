package com.prisalor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisalor.api.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns image data into drawables, in memory or through a file in the cache dir.
 */
public class MemoryUtils {

    /**
     * Must be set through setContext before getDrawable runs with inMemory false, which takes the
     * cache dir from it.
     */
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    /**
     * Base64 image data to a Drawable; null when there is no data.
     */
    public static Drawable getBitmapByData(String data, boolean inMemory) {
        // Null or empty data returns before any decoding.
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        return getDrawable(Base64.decode(data, 0), inMemory);
    }

    /**
     * Decodes the image bytes in memory, or writes them to a file in the cache dir and decodes
     * that file. Null when the file cannot be written.
     */
    public static Drawable getDrawable(byte[] image, boolean inMemory) {
        if (inMemory) {
            return Drawable.createFromStream(new ByteArrayInputStream(image), "src");
        }
        try {
            // The temp file lives only until the drawable is built; it is deleted right after
            // decoding.
            File file = File.createTempFile("image", ".img", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(image);
            out.close();
            Drawable drawable = Drawable.createFromPath(file.getPath());
            file.delete();
            return drawable;
        } catch (IOException e) {
            Log.e("MemoryUtils", "Image file cannot be written", e);
            return null;
        }
    }
}
