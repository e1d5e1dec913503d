/*
 * Hosts the coin recharge web page for the session user and bridges its payment links to native
 * apps. The page URL carries a message built from the username, the server time and a sign
 * computed from both. The same load is repeated on start, after any JavaScript alert, on tapping
 * the network-error view, when a WeChat pay request fails to send and when the user reports a
 * payment problem. shouldOverrideUrlLoading routes link clicks: WeChat wap links open externally,
 * kfweixin links become WeChat SDK pay requests, and other links reload with a Referer header. A
 * delayed dialog then lets the user confirm payment, returning RESULT_OK.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.manager.PrefsManager;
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
import com.ixverix.read.model.MissUser;
import com.ixverix.read.user.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动页面
 */
public class ActionActivity extends BaseNoSwipActivity {
	private ImageView backButton;
	private TextView titleView;
	private X5WebView webView;
	private ProgressBar progressBar;
	private LinearLayout errorLayout;

	/**
	 * Set when a connection-level load error shows the error view; while it is true, reaching 100%
	 * progress keeps the WebView hidden. It is cleared only by tapping the error view.
	 */
	private boolean errorShown = false;
	/**
	 * Re-read from UserSession before every reload, so a login change is picked up the next time
	 * the page is rebuilt.
	 */
	private MissUser user = null;
	
	private ActionClickListener clickListener = new ActionClickListener();
	/**
	 * Sent as the Referer header on every in-page navigation that shouldOverrideUrlLoading loads.
	 */
	private String refererUrl = "http://api.novelsite.example";
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_action;
	}

	@Override
	protected void initHolder() {
		backButton = (ImageView) findViewById(R.id.imgBack);
		titleView = (TextView) findViewById(R.id.tvActiontTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (X5WebView) findViewById(R.id.webAction);
		errorLayout = (LinearLayout) findViewById(R.id.detail_webview_error);
	}

	@Override
	protected void initData() {
		titleView.setText("书币充值");
		// The page stays invisible until onProgressChanged reports 100% with no error shown.
		webView.setVisibility(View.INVISIBLE);

		user = UserSession.getCurrentUser();
		// With no session user or an empty username nothing is loaded, and the screen stays blank.
		if (user != null && !TextUtils.isEmpty(user.userName)) {
			try {
				String time = ServerTime.getInstance().getServerTime();
				String message = "{username:\"" + user.userName + "\"}";
				// The sign comes from Md5Util.md5Joined over the raw message and the same time
				// value sent in the time parameter, so both must come from this single
				// getServerTime call.
				String sign = Md5Util.md5Joined(message, time, "UTF-8");

				// 加载充值界面
				webView.loadUrl("http://pay.coinshop.example/coinslist.action?" +
						"message=" + URLEncoder.encode(message, "UTF-8") +
						"&sign=" + sign +
						"&time=" + time+
						"&app_name=" + AppInfo.appName+
						"&package_name=" + AppInfo.packageName
				);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void bindListener() {
		backButton.setOnClickListener(clickListener);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only host lookup, connect and timeout failures switch to the error view; other
				// error codes leave the page as the WebView rendered it.
				if(errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT){
					showErrorPage();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// WeChat wap payment links are opened by whatever app handles that scheme, and the
				// result dialog is scheduled so the user can confirm afterwards.
				if (url.startsWith("weixin://wap/pay")) {
					PrefsManager.getInstance().recordEvent("vip_pay", "start");
					Intent ie = new Intent();
					ie.setAction(Intent.ACTION_VIEW);
					ie.setData(Uri.parse(url));
					startActivity(ie);
					showPayResultDialog();
				} else if(url.contains("kfweixin")){
					launchWxPay(url);
				} else if(url.contains("alipay")){
					PrefsManager.getInstance().recordEvent("vip_pay", "start");
				}else if (isFinishing()) {
					return true;
				} else{
					try {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer", refererUrl);
						view.loadUrl(url, extraHeaders);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(!url.startsWith("http") && !url.startsWith("https")){
					return true;
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// The alert is cancelled without being shown, and the page's alert instead
				// triggers a rebuild of the recharge page with a fresh time and sign.
				result.cancel();

				user = UserSession.getCurrentUser();
				if(user != null && !TextUtils.isEmpty(user.userName)){
					try {
						String time = ServerTime.getInstance().getServerTime();
						String message2 = "{username:\"" + user.userName + "\"}";
						String sign = Md5Util.md5Joined(message2, time, "UTF-8");

						// 加载充值界面
						webView.loadUrl("http://pay.coinshop.example/coinslist.action?" +
								"message=" + URLEncoder.encode(message2, "UTF-8") +
								"&sign=" + sign +
								"&time=" + time+
								"&app_name=" + AppInfo.appName+
								"&package_name=" + AppInfo.packageName
						);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Every progress step shows the bar and hides the page, so the page becomes
				// visible only once loading reaches 100.
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);

				if(newProgress == 100){
					if(!errorShown){
						webView.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
					}
					progressBar.setVisibility(View.INVISIBLE);
				}
			}

		});
	}

	/** 显示网络失败界面*/
	private void showErrorPage(){
		errorShown = true;
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);

		// The retry listener is attached again each time the error view is shown, replacing the
		// earlier one.
		errorLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Clearing the flag before reloading lets the next 100% progress reveal the page
				// and hide the error view again.
				errorShown = false;
				user = UserSession.getCurrentUser();
				if (user != null && !TextUtils.isEmpty(user.userName)) {
					try {
						String time = ServerTime.getInstance().getServerTime();
						String message = "{username:\"" + user.userName + "\"}";
						String sign = Md5Util.md5Joined(message, time, "UTF-8");

						// 加载充值界面
						webView.loadUrl("http://pay.coinshop.example/coinslist.action?" +
								"message=" + URLEncoder.encode(message, "UTF-8") +
								"&sign=" + sign +
								"&time=" + time+
								"&app_name=" + AppInfo.appName+
								"&package_name=" + AppInfo.packageName
						);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/** 调起微信支付 */
	private void launchWxPay(String url) {
		try {
			// The URL is decoded first; then its first 11 characters are skipped, and the rest
			// must parse as a JSON object holding a payInfo object with the seven PayReq fields.
			String decode = URLDecoder.decode(url,"utf-8");
			String data = decode.substring(11, decode.length());
			Log.e("actionlog---",data);
			JSONObject json = new JSONObject(data);
			JSONObject payInfoJ = json.getJSONObject("payInfo");

			PayReq request = new PayReq();
			request.appId = payInfoJ.getString("appid");
			request.partnerId = payInfoJ.getString("partnerid");
			request.prepayId = payInfoJ.getString("prepayid");
			request.packageValue = payInfoJ.getString("package");
			request.nonceStr = payInfoJ.getString("noncestr");
			request.timeStamp = payInfoJ.getString("timestamp");
			request.sign = payInfoJ.getString("sign");

			// The API is created and registered with the appid taken from the page's payInfo.
			IWXAPI api = WXAPIFactory.createWXAPI(this, request.appId, false);
			api.registerApp(request.appId);
			// When sendReq reports failure, the user is told and the recharge page is rebuilt; on
			// success the outcome is not known here, so the result dialog asks the user.
			if (!api.sendReq(request)) {
				ToastUtil.show("支付失败！");

				user = UserSession.getCurrentUser();
				if (user != null && !TextUtils.isEmpty(user.userName)) {
					try {
						String time = ServerTime.getInstance().getServerTime();
						String message = "{username:\"" + user.userName + "\"}";
						String sign = Md5Util.md5Joined(message, time, "UTF-8");

						// 加载充值界面
						webView.loadUrl("http://pay.coinshop.example/coinslist.action?" +
								"message=" + URLEncoder.encode(message, "UTF-8") +
								"&sign=" + sign +
								"&time=" + time +
								"&app_name=" + AppInfo.appName +
								"&package_name=" + AppInfo.packageName
						);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else {
				showPayResultDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 显示支付结果 */
	private void showPayResultDialog() {
		// The dialog is posted to the UI thread with a 2000 ms delay, so it appears after the
		// payment app has been launched.
		YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle("提示");
				// Reporting a problem keeps the screen open and rebuilds the recharge page.
				builder.setNegativeButton("支付遇到问题", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						user = UserSession.getCurrentUser();
						if (user != null && !TextUtils.isEmpty(user.userName)) {
							try {
								String time = ServerTime.getInstance().getServerTime();
								String message = "{username:\"" + user.userName + "\"}";
								String sign = Md5Util.md5Joined(message, time, "UTF-8");

								// 加载充值界面
								webView.loadUrl("http://pay.coinshop.example/coinslist.action?" +
										"message=" + URLEncoder.encode(message, "UTF-8") +
										"&sign=" + sign +
										"&time=" + time +
										"&app_name=" + AppInfo.appName +
										"&package_name=" + AppInfo.packageName
								);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// Confirming completion returns RESULT_OK to the caller and closes the page; no
				// payment status is checked here.
				builder.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				});
				builder.create().show();
			}
		}, 2000L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to Umeng analytics, paired with the onResume call below for session
		// tracking.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private class ActionClickListener extends NoDoubleClickListener{
		@Override
		public void onNoDoubleClick(View v) {
			if(v == backButton){
				onBackPressed();
			}
		}
	}
}
