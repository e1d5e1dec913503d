/*
 * Returns a User-Agent string, preferring the WebView default and falling back to the JVM's
 * http.agent property.
 */
package com.ixverix.read.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

public class UserAgentUtils {
    private static String userAgent = "";
    private static String webUserAgent = "";

    /**
     * 获取系统User-Agent
     */
    private static String getSystemUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * 获取webview的userAgent,如果获取不到，就取系统的userAgent
     */
    public static String getUserAgent(Context context) {
        String webViewUserAgent = getWebViewUserAgent(context);
        return TextUtils.isEmpty(webViewUserAgent) ? getSystemUserAgent() : webViewUserAgent;
    }

    private static String getWebViewUserAgent(Context context) {
        // WebSettings.getDefaultUserAgent exists from API 17; below that, or if the call throws,
        // null is returned and getUserAgent uses the system value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return null;
    }
}
