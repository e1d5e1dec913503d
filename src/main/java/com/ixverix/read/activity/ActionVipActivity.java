/*
 * Shows the VIP purchase page in a web view and sends its payment links to outside apps.
 * loadVipPage signs the current user name with the server time and loads the list URL. The same
 * URL is rebuilt on a JS alert, on a tap of the error view, after a refused WeChat request, and
 * from the result dialog. The WebViewClient routes each link. Loading progress and errorShown
 * decide whether the page, the progress bar or the error layout is shown. The dialog's positive
 * button ends the activity with RESULT_OK.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.manager.StatisticsManager;
import com.quavatra.base.shopping.ui.X5WebView;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.api.Md5Util;
import com.ixverix.read.api.ServerTime;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.model.MissUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开通VIP页面
 */
public class ActionVipActivity extends BaseNoSwipActivity {

    private ImageView backButton;

    private TextView titleView;

    private X5WebView webView;

    private android.widget.ProgressBar progressBar;

    private LinearLayout errorLayout;

    /**
     * Set by showErrorView and cleared by a tap on the error layout; while it is set, a load that
     * reaches 100% keeps the page hidden and the error layout up.
     */
    private boolean errorShown = false;

    /**
     * Read again from UserSession before every list URL is built, so a sign-in or sign-out between
     * loads is picked up.
     */
    private MissUser user = null;

    private BackClickListener backClickListener = new BackClickListener();

    /**
     * Sent as the Referer header when shouldOverrideUrlLoading loads an ordinary link in place.
     */
    private String refererUrl = "http://api.books.example";

    /**
     * 返回按钮点击响应
     */
    private class BackClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == backButton) {
                onBackPressed();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action;
    }

    @Override
    protected void initData() {
        titleView.setText("开通VIP");
        // The web view stays hidden until onProgressChanged reports 100% while no error is shown.
        webView.setVisibility(View.INVISIBLE);
        loadVipPage();
    }

    /**
     * Needs a signed-in user with a non-empty name and otherwise returns without loading anything.
     * The message is the JSON-like text {username:"<name>"}, and Md5Util.md5Joined signs it
     * together with the server time. Only the message is URL-encoded; sign, time, app name and
     * package name are appended as they are. Example: for user a the query starts
     * message=%7Busername%3A%22a%22%7D, and its &time= carries the same time that went into the
     * signature.
     */
    private void loadVipPage() {
        user = UserSession.getCurrentUser();
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.userName)) {
            return;
        }
        try {
            // The time is read fresh for each URL because it is both signed and sent, so the two
            // always match.
            String time = ServerTime.getInstance().getServerTime();
            String postString = "{username:\"" + user.userName + "\"}";
            String sign = Md5Util.md5Joined(postString, time, "UTF-8");
            String url = "";
            if (AppInfo.isOnline) {
                url = "http://vip.pay.example/viplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + sign + "&time=" + time
                        + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
            } else {
                url = "http://vip.pay.example/kfviplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + sign + "&time=" + time
                        + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
            }

            webView.loadUrl(url);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void bindListener() {
        backButton.setOnClickListener(backClickListener);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only connection, host-lookup and timeout failures switch to the error view;
                // other error codes leave the page as it is.
                if (errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
                    showErrorView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Requests passed as a WebResourceRequest get the default handling; the link
                // routing lives in the String overload below.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment links open the payment app through ACTION_VIEW, and returning true keeps
                // the web view from loading them. Two seconds later, on the UI thread, the list
                // reloads and the result dialog asks how the payment went.
                if (url.startsWith("weixin://wap/pay")) {
                    StatisticsManager.getInstance().onEvent("vip_pay", "start");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            loadVipPage();
                            showPayResultDialog();
                        }
                    }, 2 * 1000);

                    return true;
                } else if (url.contains("kfweixin")) {
                    payWithWeixinUrl(url);
                    return true;
                } else if (url.contains("alipay")) {
                    // Links containing alipay only record the payment-start event here and then
                    // reach the final return true.
                    StatisticsManager.getInstance().onEvent("vip_pay", "start");
                } else {
                    // 在当前网页跳转
                    if (!isFinishing()) {
                        // Any other link is loaded in the same view with the Referer header. If
                        // the activity is finishing or the load throws, control falls through to
                        // the final return true.
                        try {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", refererUrl);
                            view.loadUrl(url, extraHeaders);

                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                if (!url.startsWith("http") && !url.startsWith("https")) {
                }

                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling the JsResult and returning true means no native alert appears and the
                // page's alert call returns at once. Any alert from the page triggers a reload of
                // the VIP list with a fresh signature, built as in loadVipPage.
                result.cancel();
                user = UserSession.getCurrentUser();
                if (user == null) {
                    return true;
                }
                if (TextUtils.isEmpty(user.userName)) {
                    return true;
                }
                try {
                    String timestamp = ServerTime.getInstance().getServerTime();
                    String postString = "{username:\"" + user.userName + "\"}";
                    String md5Sign = Md5Util.md5Joined(postString, timestamp, "UTF-8");
                    String url_new = "";
                    if (AppInfo.isOnline) {
                        url_new = "http://vip.pay.example/viplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + md5Sign + "&time=" + timestamp
                                + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
                    } else {
                        url_new = "http://vip.pay.example/kfviplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + md5Sign + "&time=" + timestamp
                                + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
                    }
                    webView.loadUrl(url_new);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Every progress tick shows the bar and hides the page, so a page that is still
                // loading is never visible. At 100% the page and the error layout swap only when
                // errorShown is false, so after a connection failure the error layout stays up.
                // Example: 40 shows only the bar; 100 with no error shows the page and hides the
                // bar.
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                if (progress == 100) {
                    if (!errorShown) {
                        webView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);

                }
            }
        });
    }

    private void payWithWeixinUrl(String url) {
        try {
            String decode = URLDecoder.decode(url, "utf-8");
            if (!decode.startsWith("kfweixin://")) {
                return;
            }

            String parseUrl = decode.substring(11, decode.length());
            JSONObject jsonObject = new JSONObject(parseUrl);
            JSONObject object = jsonObject.getJSONObject("payInfo");
            // 微信支付请求
            PayReq req = new PayReq();

            req.appId = object.getString("appid");
            req.partnerId = object.getString("partnerid");
            req.prepayId = object.getString("prepayid");
            req.packageValue = object.getString("package");
            req.nonceStr = object.getString("noncestr");
            req.timeStamp = object.getString("timestamp");
            req.sign = object.getString("sign");

            // The app id comes from payInfo, so the request is registered and sent under the id
            // the server supplied.
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, req.appId, false); // 自己的appid
            iwxapi.registerApp(req.appId);// 将该app注册到微信

            // If the request is handed over, the dialog lets the user report the outcome. If not,
            // a toast is shown and the list reloads with a fresh signature, built as in
            // loadVipPage.
            boolean send = iwxapi.sendReq(req);
            if (send) {
                showPayResultDialog();
            } else {

                ToastUtil.show("支付失败！");
                user = UserSession.getCurrentUser();
                if (user == null) {
                    return;
                }
                if (TextUtils.isEmpty(user.userName)) {
                    return;
                }
                try {
                    String timestamp = ServerTime.getInstance().getServerTime();
                    String postString = "{username:\"" + user.userName + "\"}";
                    String md5Sign = Md5Util.md5Joined(postString, timestamp, "UTF-8");
                    String url_new = "";
                    if (AppInfo.isOnline) {
                        url_new = "http://vip.pay.example/viplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + md5Sign + "&time=" + timestamp
                                + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
                    } else {
                        url_new = "http://vip.pay.example/kfviplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + md5Sign + "&time=" + timestamp
                                + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
                    }
                    webView.loadUrl(url_new);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showErrorView() {
        // Set before the next progress callback, so that a failed load finishing at 100% does not
        // reveal the page.
        errorShown = true;
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // A new listener replaces the old one each time the error view is shown. errorShown is
        // cleared before the user checks, so even without a reload the next load that reaches 100%
        // shows the page again; the error layout is hidden only at that point.
        errorLayout.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                errorShown = false;
                user = UserSession.getCurrentUser();
                if (user == null) {
                    return;
                }
                if (TextUtils.isEmpty(user.userName)) {
                    return;
                }
                try {
                    String timestamp = ServerTime.getInstance().getServerTime();
                    String postString = "{username:\"" + user.userName + "\"}";
                    String md5Sign = Md5Util.md5Joined(postString, timestamp, "UTF-8");
                    String url_new = "";
                    if (AppInfo.isOnline) {
                        url_new = "http://vip.pay.example/viplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + md5Sign + "&time=" + timestamp
                                + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
                    } else {
                        url_new = "http://vip.pay.example/kfviplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + md5Sign + "&time=" + timestamp
                                + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
                    }
                    webView.loadUrl(url_new);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPayResultDialog() {
        // Not cancelable, so back or an outside tap cannot close it and the user must pick one of
        // the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("提示");
        builder.setCancelable(false);
        // The negative button reloads the list with a fresh signature, built as in loadVipPage, so
        // the user can try paying again.
        builder.setNegativeButton("支付遇到问题", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                user = UserSession.getCurrentUser();
                if (user == null) {
                    return;
                }
                if (TextUtils.isEmpty(user.userName)) {
                    return;
                }
                try {
                    String timestamp = ServerTime.getInstance().getServerTime();
                    String postString = "{username:\"" + user.userName + "\"}";
                    String md5Sign = Md5Util.md5Joined(postString, timestamp, "UTF-8");
                    String url_new = "";
                    if (AppInfo.isOnline) {
                        url_new = "http://vip.pay.example/viplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + md5Sign + "&time=" + timestamp
                                + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
                    } else {
                        url_new = "http://vip.pay.example/kfviplist.action" + "?" + "message=" + URLEncoder.encode(postString, "UTF-8") + "&sign=" + md5Sign + "&time=" + timestamp
                                + "&app_name=" + AppInfo.appName + "&package_name=" + AppInfo.packageName;
                    }
                    webView.loadUrl(url_new);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // RESULT_OK tells the caller that the user reported the payment as done.
                setResult(RESULT_OK);
                finish();
            }

        });
        builder.create().show();
    }

    @Override
    protected void initHolder() {
        // Looks up every view this class uses; the other methods dereference these fields, so it
        // must run before them.
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.tvActiontTitle);
        progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
        webView = (X5WebView) findViewById(R.id.webAction);
        errorLayout = (LinearLayout) findViewById(R.id.detail_webview_error);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume are reported to MobclickAgent in pairs, so analytics can time each
        // visit to this page.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
