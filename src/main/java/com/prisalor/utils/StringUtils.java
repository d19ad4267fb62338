package com.prisalor.utils;

public class StringUtils {

    public static boolean isEmpty(String value) {
        // Whitespace-only counts as empty, so "  " is treated like null.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * The value, or "" when it is null.
     */
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * True when any of the fields is empty.
     */
    public static boolean checkTextFieldsOnEmpty(String... fields) {
        for (String field : fields) {
            if (isEmpty(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns HTML the server sent escaped (&amp;lt;p&amp;gt;...) back into markup.
     */
    public static String decode(String html) {
        // "&amp;" is replaced last so a double-escaped "&amp;lt;" becomes "&lt;", not "<".
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
