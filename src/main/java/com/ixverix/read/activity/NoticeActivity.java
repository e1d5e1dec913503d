/*
 * Shows either the user agreement or the privacy policy in a web view, chosen by the NoticeType
 * extra. The web view stays invisible while a page loads and is shown only when progress reaches
 * 100 with no error. A host-lookup, timeout or connect error swaps in an error layout, and tapping
 * that layout reloads the same url. The loadError flag is shared by the error callback, the retry
 * tap and the progress callback.
 */
package com.ixverix.read.activity;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.shopping.ui.X5WebView;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;

/**
 * 协议与隐私
 *
 */
public class NoticeActivity extends BaseNoSwipActivity {

    /** 返回 */
    private ImageView backButton;
    /** 标题 */
    private TextView titleText;
    /** 进度条 */
    private ProgressBar progressBar;
    /** 网页WebView */
    private X5WebView webView;

    /** 数据加载错误页面 */
    private LinearLayout errorLayout;

    /**
     * url地址
     */
    private String url = "";

    /**
     * 是否网页加载错误
     */
    private boolean loadError = false;
    /**
     * 点击监听
     */
    private BackClickListener backClickListener = new BackClickListener();

    /**
     * 点击监听
     */
    private class BackClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == backButton) {
                onBackPressed();
            }
        }
    }

    /**
     * 网络连接错误显示控件
     */
    private void showErrorView() {
        // The flag is set first so that when progress reaches 100 the page stays hidden behind the
        // error layout.
        loadError = true;
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        // Tapping the error layout clears the flag before reloading, so a later load that
        // completes can show the page again.
        errorLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                loadError = false;

                webView.loadUrl(url);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action;
    }

    @Override
    protected void initHolder() {
         backButton = (ImageView) findViewById(R.id.imgBack);
         titleText = (TextView) findViewById(R.id.tvActiontTitle);
         progressBar = (ProgressBar) findViewById(R.id.progressBar);
         webView = (X5WebView) findViewById(R.id.webAction);
         errorLayout = (LinearLayout) findViewById(R.id.detail_webview_error);
    }

    @Override
    protected void initData() {
        // A missing extra or 0 shows the agreement, and any other value shows the privacy policy.
        if(getIntent().getIntExtra("NoticeType",0)==0){
            titleText.setText("用户协议");
            url = "http://book.novelapp.example/Agreement.html";
        }else {
            titleText.setText("隐私保护政策");
            url = "http://book.novelapp.example/notice.html";
        }
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(url);

    }

    @Override
    protected void bindListener() {
        backButton.setOnClickListener(backClickListener);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // 在这里显示自定义错误页
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_TIMEOUT
                        || errorCode == WebViewClient.ERROR_CONNECT) {
                    showErrorView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Returning true means the web view does not load links tapped inside the page, so the
            // page stays on the current document.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                    return true;


            }
        });
        // 设置setWebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                // Alerts are confirmed at once and reported as handled, so no dialog appears and
                // the page script goes on running.
                result.confirm();

                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Every progress update shows the bar and hides the page. At 100 the bar is
                // hidden, and the page is shown and the error layout hidden only if no error was
                // recorded.
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                if (progress == 100) {
                    if (!loadError) {
                        webView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
