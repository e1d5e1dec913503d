/*
 * Converts bytes to and from Base64 with NO_WRAP on both sides, so encoded strings contain no line
 * breaks.
 */
package com.quavatra.base.util.codec;

import android.util.Base64;

/**
 * Turns bytes into a string that can be kept in preferences, and back.
 */
public class StringCodec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
