/*
 * Settings screen where each switch mirrors one boolean preference. initData reads the preference
 * into the switch, and the switch listener writes it back at once, so there is no separate save
 * step. The page-turn style label is read from an int preference, and the cache and page-turn
 * style options open dialogs. The logout button appears only for a logged-in user. Leaving by the
 * back key or by logout returns RESULT_OK to the caller.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.util.CommonUtil;
import com.quavatra.base.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.view.ClearCacheDialog;
import com.ixverix.read.view.FlipStyleSelectDialog;
import com.ixverix.read.view.SwitchView;

/**
 * 设置
 *
 */
public class MsSettingActivity extends BaseNoSwipActivity{
    /** 是否自动购买 */
    private SwitchView autoBuySwitch;
    /** 更新时提醒 */
    private SwitchView remindUpdateSwitch;
    /** 休息时提醒 */
    private SwitchView remindRelaxSwitch;
    /** 清除缓存 */
    private LinearLayout clearCacheLayout;
    /** 翻页方式 */
    private LinearLayout flipStyleLayout;
    /** 评论 */
    private LinearLayout commLayout;
    /** 关于 */
    private LinearLayout aboutLayout;
    /** 翻页方式 */
    private TextView flipStyleText;
    /** 退出登录 */
    private Button exitLoginButton;


    /**
     * The array index is the stored flipStyle value and also the position the style dialog
     * reports, so this order has to match both.
     */
    private String[] flipStyleNames = {"模拟翻书效果", "水平翻页效果", "无效果"};




    @Override
    protected int getLayoutId() {
        return R.layout.activity_mssetting;
    }

    @Override
    protected void initHolder() {
        autoBuySwitch = (SwitchView) findViewById(R.id.isAutoBuy);
        remindUpdateSwitch = (SwitchView) findViewById(R.id.isRemindUpdate);
        remindRelaxSwitch = (SwitchView) findViewById(R.id.isRemindRelax);
        clearCacheLayout  = (LinearLayout)findViewById(R.id.clearCache);
        flipStyleLayout = (LinearLayout)findViewById(R.id.flipStyle);
        flipStyleText = (TextView)findViewById(R.id.tvFlipStyle);
        exitLoginButton = (Button) findViewById(R.id.btnExitLogin);

        commLayout = (LinearLayout) findViewById(R.id.lay_comm);
        aboutLayout = (LinearLayout) findViewById(R.id.lay_about);
        // The comment and about rows start hidden. Their click listeners are bound later but
        // cannot fire unless these rows are made visible.
        aboutLayout.setVisibility(View.GONE);
        commLayout.setVisibility(View.GONE);


    }



    @Override
    protected void initData() {
        // The auto-buy row is shown only when the check_info preference is non-empty. The switch
        // state is loaded either way.
        if(TextUtils.isEmpty(PrefsManager.getInstance().getString("check_info"))){
            findViewById(R.id.llAutoBuyNextChapter).setVisibility(View.GONE);
        }else{
            findViewById(R.id.llAutoBuyNextChapter).setVisibility(View.VISIBLE);
        }
        // When a preference was never set, auto-buy and update reminders default to on and the
        // rest reminder defaults to off.
        autoBuySwitch.setSwitch(PrefsManager.getInstance().getBoolean("isBuyNextChapter", true));
        remindUpdateSwitch.setSwitch(PrefsManager.getInstance().getBoolean("reNovelUpdate", true));
        remindRelaxSwitch.setSwitch(PrefsManager.getInstance().getBoolean("isRemindRelax", false));
        // The default of 2 shows "无效果". The % 3 keeps any non-negative stored value inside the
        // three names; a stored 4, for example, gives index 1.
        flipStyleText.setText(flipStyleNames[PrefsManager.getInstance().getInt("flipStyle", 2)%3]);
        if(UserSession.isLoggedIn()){
            visible(exitLoginButton);
        }else{
            gone(exitLoginButton);
        }

    }

    @Override
    protected void bindListener() {
        // Each switch writes the same key that initData reads, as soon as it is toggled.
        autoBuySwitch.setSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void onSwitchOn() {
                PrefsManager.getInstance().putBoolean("isBuyNextChapter",true);
            }

            @Override
            public void onSwitchOff() {
                PrefsManager.getInstance().putBoolean("isBuyNextChapter",false);
            }
        });

        remindUpdateSwitch.setSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void onSwitchOn() {
                PrefsManager.getInstance().putBoolean("reNovelUpdate",true);
            }

            @Override
            public void onSwitchOff() {
                PrefsManager.getInstance().putBoolean("reNovelUpdate",false);
            }
        });

        remindRelaxSwitch.setSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void onSwitchOn() {
                PrefsManager.getInstance().putBoolean("isRemindRelax",true);
            }

            @Override
            public void onSwitchOff() {
                PrefsManager.getInstance().putBoolean("isRemindRelax",false);
            }
        });

        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClearCacheDialog dialog = new ClearCacheDialog();
                dialog.show(getFragmentManager(),"ClearCacheDialog");
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        flipStyleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipStyleSelectDialog dialog = new FlipStyleSelectDialog();
                dialog.show(getFragmentManager(), FlipStyleSelectDialog.TAG);
                // This listener only updates the label. Nothing in this class writes the flipStyle
                // preference.
                dialog.setStyleSelectListener(new FlipStyleSelectDialog.StyleSelectListener() {
                    @Override
                    public void onStyleSelected(int position) {
                        // The position is used directly as an index, so it must lie between 0 and
                        // 2 and follow the order of flipStyleNames.
                        flipStyleText.setText(flipStyleNames[position]);
                    }
                });
            }
        });

        exitLoginButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //退出登录
                UserSession.logout();
                ToastUtil.show("已经退出登录");
                onBackPressed();
            }
        });
        commLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                CommonUtil.openAppMarket(mContext);
            }
        });
        aboutLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both the back key and logout come through here. The imgBack arrow calls finish()
        // directly instead, so it does not set this result.
        setResult(RESULT_OK);
        finish();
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
