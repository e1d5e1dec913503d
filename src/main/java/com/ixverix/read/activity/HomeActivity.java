/*
 * Runs the app's main screen: a TabView with four pages, an update check at start-up, a
 * double-press back exit and a one-time privacy notice. onCreate builds the tabs, then calls the
 * initViews, initUpdate and initExtras hooks in that order, and schedules the notice for 2000 ms
 * later. checkVersion fetches version data through UpdateManager. When the server's versionCode is
 * higher than the installed one, it shows an upgrade dialog on the UI thread. handleBackPress and
 * the handler share the exitPending flag, and the handler clears it one second after the first
 * press.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavatra.base.BaseSdk;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.share.QqShare;
import com.quavatra.base.slideview.SlidePositionListener;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.model.VersionModel;
import com.ixverix.read.tabview.CateView;
import com.ixverix.read.tabview.CatelineView;
import com.ixverix.read.tabview.ItemListView;
import com.ixverix.read.tabview.NovelCityView;
import com.ixverix.read.tabview.NovelMineView;
import com.ixverix.read.tabview.TabView;
import com.ixverix.read.update.UpdateManager;
import com.ixverix.read.view.PopupDialog;

/**
 * Registered as the TabView's slide listener, so page changes arrive in slideToIndex and
 * slideToPosition.
 */
public class HomeActivity extends Activity implements SlidePositionListener {
	/**
	 * onActivityResult acts on a login result only when it carries this request code together with
	 * RESULT_OK.
	 */
	private final int REQUEST_LOGIN = 10071;

	// 滑动view
	public TabView tabView;
	private CateView cateView;
	private Context mContext;
	private NovelCityView[] cityViews = new NovelCityView[5];
	private ItemListView[] listViews = new ItemListView[5];
	private PopupDialog popupDialog;
    public static HomeActivity instance=null;

    // 双击退出
	private boolean exitPending;
	/**
	 * Any message clears exitPending. handleBackPress posts an empty message 1000 ms after the
	 * first back press, which sets how long the exit window stays open.
	 */
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			exitPending = false;
		}

	};

	protected void initViews() {}

	protected void initExtras() {}

	/**
	 * Hook that onCreate calls between initViews and initExtras; here it only starts the version
	 * check.
	 */
	protected void initUpdate() {
		checkVersion();
	}

	/**
	 * The dialog is built inside a posted runnable, so it is shown on the UI thread whichever
	 * thread delivers the response.
	 */
	public void checkVersion() {
		UpdateManager.checkUpdate(new ResponseCallback() {
			@Override public void onResponse(Object result) {
				try {
					// The result's text is parsed as JSON. Any exception from here down, such as a
					// null result or a null forceUpdates list, reaches the empty catch and ends
					// the check without a dialog.
					final VersionModel version = com.alibaba.fastjson.JSON.parseObject(result.toString(), VersionModel.class);
					// Example: a server versionCode of 12 against an installed 11 shows the
					// dialog; 11 or lower shows nothing.
					if (version.versionCode > AppInfo.versionCode) {
						// True when the channel is in forceUpdates, else when isupdate is 1; when
						// true the dialog cannot be dismissed and Cancel leaves through onBackPressed.
						final boolean forceUpdate = version.forceUpdates.contains(AppInfo.channel) || version.isupdate == 1;

						YueMinAppSDK.runOnUiThread(new Runnable() {
							@Override public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								builder.setTitle(version.appname + "升级");
								builder.setMessage("更新内容\n" + version.description);
								builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
										// A non-empty loadUrl downloads the APK directly.
										// Otherwise the store page for this package opens and the
										// activity finishes.
										if (!TextUtils.isEmpty(version.loadUrl))
											UpdateManager.downloadApk(version.loadUrl);
										else {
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
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
										if (forceUpdate)
											onBackPressed();
									}
								});
								if (forceUpdate) {
									builder.setCancelable(false);
								}
								builder.create();
								builder.show();
							}
						});
					}
				} catch (Exception e) {}
			}
		});
	}

	public void onTabSelected(int showdailog) {}

	/**
	 * Returns 1 when the press only arms the exit, which shows a toast and starts a one-second
	 * timer. Returns 2 when a second press comes within that second; it then ends the session
	 * through MobclickAgent.onKillProcess and finishes.
	 */
	public int handleBackPress() {
		if (!exitPending) {
			exitPending = true;
			ToastUtil.showForDuration(mContext.getString(R.string.gohome), 1000);
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			MobclickAgent.onKillProcess(this);
			finish();
			return 2;
		}
		return 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Codes 10103 and 10104 pass their result data to QqShare.handleQqResult.
		if (requestCode == 10103 || requestCode == 10104) {
			QqShare.handleQqResult(data);
		}else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			// The first-login step runs only when check_info is non-empty and the firstlogin flag
			// is true.
			if(!TextUtils.isEmpty(PrefsManager.getInstance().getString("check_info")))
			if (PrefsManager.getInstance().getBoolean("firstlogin", false)) {
			NovelMineView.onFirstLogin(tabView,mContext);
				}
		}
		// super runs for every request code, after the branches above.
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mContext = this;
        instance=this;
        // Tabs are added in display order: index 0 is the city page, 1 and 2 are item lists built
        // with 0 and -1, and 3 is the cateline page. setParamters runs after all four are added.
        tabView = new TabView(this);
		tabView.addTab(cityViews[0] = new NovelCityView(this));
		tabView.addTab(listViews[0] = new ItemListView(this, 0));
		tabView.addTab(listViews[1] = new ItemListView(this, -1));
		tabView.addTab(new CatelineView(this));
		tabView.setParamters();
		tabView.setSlideListener(this);
		setContentView(tabView);
		// These hooks run after setContentView, so overrides can already use tabView.
		initViews();
		initUpdate();
		initExtras();
		if (!TextUtils.isEmpty(PrefsManager.getInstance().getString("check_info"))) {}
		// The notice appears two seconds after creation, anchored on tabView.
		BaseSdk.runOnUiThreadDelay(new Runnable() {
			@Override public void run() {
				showNoticeDialog();
			}
		},2000);
	}

	/**
	 * Back reaches super.onKeyDown only on the second press within a second. The first back press,
	 * and every other key, returns false without calling super.
	 */
	@Override public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPress() == 2) return super.onKeyDown(keyCode, event);

		return false;
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes whichever tab page is current each time the activity resumes.
		tabView.currentPage.refresh();
	}

	@Override public void slideToPosition(float position) {
	}

	/**
	 * Only index 3 acts, refreshing cateView when it is not null; cases 0 to 2 are empty.
	 */
	@Override public void slideToIndex(int index) {
		switch (index) {
			case 0: {

				break;
			}
			case 1: {

				break;
			}
			case 2: {
				break;
			}
			case 3: {
				if (cateView != null)
					cateView.refresh();
				break;
			}
		}
	}

	/**
	 * Builds the notice text from three pieces: an intro span linking to the user agreement
	 * (NoticeType 0), a privacy-policy span (NoticeType 1), and plain closing text.
	 */
	private void setupNoticeView(View view) {
		TextView tv = (TextView) view.findViewById(R.id.txt_info_notice);
		SpannableString style = new SpannableString("　　"+AppInfo.appName+"为了保护您的隐私和个人信息安全，根据国家相关法律规定和标准制定了《"+AppInfo.appName+"用户协议》和");
         style.setSpan(new ClickableSpan() {
             @Override
             public void onClick(View widget) {
                 Intent intent=new Intent(mContext, NoticeActivity.class);
                 intent.putExtra("NoticeType",0);
                mContext.startActivity(intent);
             }
             @Override
             public void updateDrawState(TextPaint ds) {
                 super.updateDrawState(ds);
                 ds.setColor(Color.BLUE);
             }
         }, 42, style.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(style);
		SpannableString style1 = new SpannableString("《"+AppInfo.appName+"用户隐私保护政策》");
		style1.setSpan(new ClickableSpan() {
			@Override public void onClick(View widget) {
                Intent intent=new Intent(mContext, NoticeActivity.class);
                intent.putExtra("NoticeType",1);
                mContext.startActivity(intent);
			}

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
            }

        }, 0, style1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(style1);
		tv.append(new SpannableString("，请您在使用前仔细阅读并了解。\n　　若您同意上述用户协议和隐私保护政策，请点击同意并开始使用我们的产品和服务。"));
		// Without LinkMovementMethod the ClickableSpans would not react to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());


        TextView tvnotice = (TextView) view.findViewById(R.id.tvnotice);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.notice_checkBox);
        tvnotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Agreement is saved, and the dialog closes, only when the box is ticked.
                if (checkBox.isChecked()) {
                PrefsManager.getInstance().putString("UserYinDialog", "同意");
                popupDialog.dismiss();
                }
			}
		});
	}
	/**
	 * Shown only while UserYinDialog is unset. Once the user agrees in setupNoticeView, the value
	 * is saved and later launches skip the dialog.
	 */
	private void showNoticeDialog() {
		if(!TextUtils.isEmpty(PrefsManager.getInstance().getString("UserYinDialog"))) return;

        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_notice, null);
		setupNoticeView(view);
		// Kept in popupDialog so the agree handler in setupNoticeView can dismiss it.
		popupDialog = new PopupDialog.PopupDialogBuilder(mContext).setContentView(view).setSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).create()
				.showAtLocation(tabView, Gravity.CENTER, 0, 0);

	}
}
