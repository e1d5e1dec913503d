/*
 * Turns a numeric word-count string into a label, switching to units of 万 from 10000 up.
 */
package com.ixverix.read.api;

import java.util.Locale;

public class NumberFormatter {

    /**
     * Word count for display: "8600" gives "8600字", "123456" gives "12.3万字".
     */
    public static String format(String count) {
        int n = Integer.parseInt(count);
        if (n < 10000) {
            return n + "字";
        }
        // Locale.US keeps a dot as the decimal mark.
        return String.format(Locale.US, "%.1f万字", n / 10000f);
    }
}
