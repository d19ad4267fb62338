package com.prisalor.api;

/**
 * Base64 decoding of the images the server sends inside its JSON.
 */
public class Base64 {

    /**
     * The flags are those of android.util.Base64, for example DEFAULT. Malformed input throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String data, int flags) {
        return android.util.Base64.decode(data, flags);
    }
}
