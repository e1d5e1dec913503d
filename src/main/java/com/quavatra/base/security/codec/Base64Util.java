/*
 * Turns Base64 text into bytes; malformed text throws IllegalArgumentException.
 */
package com.quavatra.base.security.codec;

import android.util.Base64;

public class Base64Util {

    /**
     * Standard Base64; line breaks in the text are skipped.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
