/*
 * Tags become spaces first, then entities are decoded with &amp; last, so "&amp;lt;" ends up as
 * the literal "&lt;" rather than "<"; finally white space collapses.
 */
package com.quavatra.base.util.text;

/**
 * Makes a book blurb from the server fit for one text view: no HTML tags or entities, runs of
 * white space (full-width spaces and line breaks too) become one space.
 */
public class TextCleaner {

    public static String clean(String text) {
        text = text.replaceAll("<[^>]*>", " ");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
        return text.replaceAll("[\\s\u3000]+", " ").trim();
    }
}
