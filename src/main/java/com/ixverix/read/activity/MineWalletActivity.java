/*
 * Shows the wallet screen. initHolder looks up the back icon, the charge button, four row layouts,
 * the VIP checkbox and the level text. bindListener sends every click through one no-double-click
 * handler that tells the views apart by identity. The VIP checkbox recolours its own text as it
 * toggles, and pause and resume are reported to Umeng analytics.
 */
package com.ixverix.read.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;

public class MineWalletActivity extends BaseNoSwipActivity {

    private ImageView backView;
    private Button chargeButton;
    private LinearLayout vipLayout, levelLayout, payHistoryLayout, buyHistoryLayout;
    private CheckBox vipSwitch;
    private TextView levelView;

    /**
     * One handler serves the back icon, the charge button and the four rows.
     */
    private WalletClickHandler clickHandler = new WalletClickHandler();

    @Override
    protected void bindListener() {
        backView.setOnClickListener(clickHandler);
        chargeButton.setOnClickListener(clickHandler);
        vipLayout.setOnClickListener(clickHandler);
        levelLayout.setOnClickListener(clickHandler);
        payHistoryLayout.setOnClickListener(clickHandler);
        buyHistoryLayout.setOnClickListener(clickHandler);
        vipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows white text and unchecked shows msfont_color;
				// Resources.getColor(int) reads the colour without applying a theme.
				if (isChecked) {
					vipSwitch.setTextColor(mContext.getResources().getColor(R.color.white));
				}else {
					vipSwitch.setTextColor(mContext.getResources().getColor(R.color.msfont_color));
					}
			}
		});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_wallet;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initHolder() {
        backView = (ImageView) findViewById(R.id.imgBack);
        chargeButton = (Button) findViewById(R.id.btn_charge);
        vipLayout = (LinearLayout) findViewById(R.id.layoutVip);
        levelLayout = (LinearLayout) findViewById(R.id.mine_level);
        payHistoryLayout = (LinearLayout) findViewById(R.id.mine_pay_history);
        buyHistoryLayout = (LinearLayout) findViewById(R.id.mine_buy_history);
        vipSwitch = (CheckBox) findViewById(R.id.cbVipOpen);
        levelView = (TextView) findViewById(R.id.tvMineLevel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to Umeng analytics; it is paired with onResume so time on this screen
        // is counted.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the Umeng page session that onPause closes.
        MobclickAgent.onResume(this);
    }

    private class WalletClickHandler extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == backView) {
                // Goes through onBackPressed, the same path as the system back key, rather than
                // calling finish directly.
                onBackPressed();
            } else if (v == chargeButton) {

            } else if (v == vipLayout) {

            } else if (v == levelLayout) {

            } else if (v == payHistoryLayout) {

            } else if (v == buyHistoryLayout) {

            }
        }
    }
}
