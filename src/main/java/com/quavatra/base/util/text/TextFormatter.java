package com.quavatra.base.util.text;

/**
 * Tidies text a user wrote before it is stored.
 */
public class TextFormatter {

    /**
     * Line ends become "\n" and runs of blank lines become one blank line.
     */
    public static String format(String text) {
        return text.replaceAll("\r\n?", "\n").replaceAll("\n\\s*\n(\\s*\n)+", "\n\n");
    }
}
