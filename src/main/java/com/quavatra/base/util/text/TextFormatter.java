/*
 * CR and CRLF become LF first, so that the blank-line rule sees one kind of line end; for example
 * "a\n\n\n\nb" becomes "a<br><br>b".
 */
package com.quavatra.base.util.text;

/**
 * Tidies text a user wrote before it is stored.
 */
public class TextFormatter {

    /**
     * Runs of blank lines become one blank line, and line ends become "<br>", since the stored
     * text is shown as html.
     */
    public static String format(String text) {
        return text.replaceAll("\r\n?", "\n").replaceAll("\n\\s*\n(\\s*\n)+", "\n\n")
                .replace("\n", "<br>");
    }
}
