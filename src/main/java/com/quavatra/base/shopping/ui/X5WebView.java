/*
 * A WebView that turns on JavaScript and DOM storage in every constructor, so any page shown in it
 * can run scripts and keep local storage.
 */
package com.quavatra.base.shopping.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view of the notice, pay and ad pages. Their pages run scripts (the screens answer their
 * alerts), so JavaScript and DOM storage are on.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        initSettings();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
