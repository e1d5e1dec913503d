/*
 * Shows the about screen with the app's version name and icon, and wires one click listener to the
 * back button, the version row and the QQ row. Tapping the version row asks UpdateManager for the
 * latest version, parses the reply on the UI thread, and either offers an upgrade dialog or
 * reports that the app is current. An upgrade goes through a direct APK download when the reply
 * carries a download URL, and through the market app otherwise.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.model.VersionModel;
import com.ixverix.read.update.UpdateManager;

/**
 * 关于我们页面
 */
public class AboutActivity extends BaseNoSwipActivity {
	private ImageView backButton;
	private ImageView iconView;
	private LinearLayout checkVersionLayout;
	private LinearLayout versionLayout;
	private RelativeLayout progressLayout;
	private LinearLayout qqLayout;
	private TextView versionNameView;

	/**
	 * One listener instance serves every clickable view and tells them apart by comparing the
	 * clicked view with the fields filled in initHolder, so those fields must be set before
	 * bindListener runs.
	 */
	private AboutClickListener clickListener = new AboutClickListener();
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void initHolder() {
		backButton = (ImageView)findViewById(R.id.imgBack);
		iconView = (ImageView)findViewById(R.id.img_icon);
		checkVersionLayout = (LinearLayout)findViewById(R.id.layoutCheckVersion);
		versionLayout = (LinearLayout)findViewById(R.id.layoutVersion);
		qqLayout = (LinearLayout)findViewById(R.id.layoutQQ);
		progressLayout = (RelativeLayout)findViewById(R.id.layoutProgress);
		versionNameView = (TextView)findViewById(R.id.versionName);
		// The version row is forced visible because it is the entry that starts the update check.
		versionLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		versionNameView.setText("V" + AppInfo.versionName);
		iconView.setImageDrawable(YueMinAppSDK.getAppImg());
	}

	@Override
	protected void bindListener() {
		backButton.setOnClickListener(clickListener);
		checkVersionLayout.setOnClickListener(clickListener);
		versionLayout.setOnClickListener(clickListener);
		qqLayout.setOnClickListener(clickListener);
	}
	
	private class AboutClickListener extends NoDoubleClickListener{
		@Override
		public void onNoDoubleClick(View v) {
			if(v == backButton){
				onBackPressed();
			} 
			else if(v == checkVersionLayout){
				// the check-version entry does nothing here
			}
			else if(v == versionLayout){
				// The progress overlay is shown before the request and hidden first thing in the
				// UI-thread callback, so it is cleared even when parsing fails afterwards.
				visible(progressLayout);
				UpdateManager.checkUpdate(new ResponseCallback() {
					@Override
					public void onResponse(final Object o) {
						// All view and dialog work from the callback is posted to the UI thread
						// rather than run on whatever thread delivers the response.
						YueMinAppSDK.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									gone(progressLayout);
									final VersionModel model = com.alibaba.fastjson.JSON.parseObject(o.toString(), VersionModel.class);
									// An upgrade is offered only when the server's versionCode is
									// strictly greater than the installed one; an equal code
									// counts as current.
									if(model.versionCode > AppInfo.versionCode){
										AlertDialog.Builder alert = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
										alert.setTitle(model.appname + "升级");
										alert.setMessage("更新内容\n" + model.description);
										alert.setPositiveButton("升级", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if(!TextUtils.isEmpty(model.loadUrl)){
													UpdateManager.downloadApk(model.loadUrl);
												} else {
													try {
														Intent intent = new Intent(Intent.ACTION_VIEW);
														intent.setData(Uri.parse("market://details?id=" + AppInfo.packageName));
														startActivity(intent);

														finish();
													} catch (Exception e) {
														ToastUtil.show("您的手机上没有安装Android应用市场");
														e.printStackTrace();
													}
												}
											}
										});
										alert.setNegativeButton( "取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										alert.setCancelable(true);
										alert.create().show();
									} else {
										ToastUtil.show(AppInfo.appName + ":当前已经是最新版本");
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.show(AppInfo.appName + "请求错误！");
								}
							}
						});
					}
				});
			}
			else if(v == qqLayout){
				// If no installed app handles the QQ chat scheme, the exception is caught and the
				// user is asked to install QQ.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show("请先安装QQ！");
				}
			}
		}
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
}
