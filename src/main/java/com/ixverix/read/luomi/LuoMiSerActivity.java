/*
 * Shows the page given in the "web_luomi_url" extra inside an X5WebView, with a progress bar and a
 * tap-to-retry error layout. initHolder finds the views, bindListener installs the web clients,
 * and initData loads the URL. The web view stays hidden while the page loads and is shown at
 * progress 100, unless a host lookup, connect or timeout error has set loadFailed. Analytics pause
 * and resume calls go through MobclickAgent.
 */
package com.ixverix.read.luomi;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.shopping.ui.X5WebView;
import com.quavatra.base.util.AppInfo;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;

public class LuoMiSerActivity extends BaseNoSwipActivity {
    private TextView titleTextView;
    private ProgressBar progressBar;
    private X5WebView webView;
    private LinearLayout errorLayout;
    /**
     * Set by showErrorPage and cleared on a retry tap; it stops the web view from being shown when
     * progress reaches 100.
     */
    private boolean loadFailed = false;
    /**
     * Kept so the error layout can reload the same page.
     */
    private String url = "";
    private void showErrorPage() {
        loadFailed = true;
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                // Cleared before the reload so that the next load reaching 100 shows the page
                // again.
                loadFailed = false;
                if (!TextUtils.isEmpty(url))
                    webView.loadUrl(url);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action;
    }

    protected void bindListener() {
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only these three error codes switch to the error page; other errors leave the
                // normal progress handling in place.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    showErrorPage();
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same view; returning true stops the default handling.
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                // The page stays hidden on every progress update until it reaches 100.
                webView.setVisibility(View.INVISIBLE);
                if (newProgress == 100) {
                    if (!loadFailed) {
                        webView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    protected void initData() {
        titleTextView.setText(AppInfo.appName);
        webView.setVisibility(View.INVISIBLE);
        url = getIntent().getStringExtra("web_luomi_url");
        webView.loadUrl(url);
    }

    protected void initHolder() {
        findViewById(R.id.imgBack).setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                LuoMiSerActivity.this.finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.tvActiontTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (X5WebView) findViewById(R.id.webAction);
        errorLayout = (LinearLayout) findViewById(R.id.detail_webview_error);
    }

    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics session matches the time this screen is in the
        // foreground.
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
