package com.ixverix.read.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.CommonUtil;
import com.quavatra.base.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.user.UserSession;

/**
 * 手机短信登录Activity
 *
 */
public class MsLoginActivity extends BaseNoSwipActivity {
    /** 退出 */
    private ImageView exitImage;
    /** 手机 */
    private EditText phoneInput;
    /** 验证码 */
    private EditText smsCodeInput;
    /** 登录 */
    private Button loginButton;
    /** 发送短信 */
    private Button sendCodeButton;


    /** 倒计时 */
    private final int countdownMsg = 1001;
    /** 发送结果 */
    private final int smsResultMsg = 1002;
    /** 计数 */
    private int countdownSeconds = 60;


    /** 计时发送的Handler */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == countdownMsg) {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    sendCodeButton.setText(countdownSeconds + "s");
                    countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
                } else {
                    sendCodeButton.setText("获取验证码");
                    sendCodeButton.setEnabled(true);
                }
            } else if (msg.what == smsResultMsg) {
                if (msg.obj.toString().length() != 4) {
                    ToastUtil.show("短信验证码发送失败，请稍后再试");
                }
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(countdownSeconds + "s");
                countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mslogin;
    }

    @Override
    protected void initHolder() {
         exitImage = (ImageView) findViewById(R.id.imgExitLogin);
         phoneInput = (EditText) findViewById(R.id.etLoginName);
         smsCodeInput = (EditText) findViewById(R.id.etSmsCode);
         loginButton = (Button) findViewById(R.id.btnLogin);
         sendCodeButton = (Button) findViewById(R.id.btnSmdcode);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListener() {
        loginButton.setOnClickListener(clickHandler);
        sendCodeButton.setOnClickListener(clickHandler);
        exitImage.setOnClickListener(clickHandler);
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

    @Override
    protected void onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 点击监听 */
    private ClickHandler clickHandler = new ClickHandler();


    /**
     * 点击监听
     */
    private class ClickHandler extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {

            if(v == exitImage){
                onBackPressed();
            }else if (v == sendCodeButton) {
                // 获取验证码
                final String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("请输入手机号");
                    return;
                } else if(!CommonUtil.isValidPhone(phone)){
                    ToastUtil.show("请输入正确手机号");
                    return;
                }
                countdownSeconds = 60;
                sendCodeButton.setEnabled(false);
                smsCodeInput.requestFocus();

                UserApi.sendSmsCode(phone, new ResponseCallback() {
                    @Override
                    public void onResponse(Object obj) {
                        String s = obj.toString();
                        Message msg = countdownHandler.obtainMessage();
                        msg.what = smsResultMsg;
                        msg.obj = s;
                        countdownHandler.sendMessage(msg);
                    }
                });
            }else if(v == loginButton){
                final String phone = phoneInput.getText().toString();
                final String sms = smsCodeInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("请输入手机号");
                    return;
                } else if(!CommonUtil.isValidPhone(phone)){
                    ToastUtil.show("请输入正确手机号");
                    return;
                }else if(TextUtils.isEmpty(sms.trim())){
                    ToastUtil.show("请输入短信验证码");
                    return;
                }
                final String channel = AppInfo.channel;

                // 验证验证码
                UserApi.verifySmsCode(phone, sms, channel, new ResponseCallback() {
                    @Override
                    public void onResponse(Object obj) {
                        System.out.println("-------->"+obj.toString());
                        if (obj.toString().equals("success!")) {
                            // 验证通过，登录
                            UserApi.loginByPhone(phone, channel, "mobile", new ResponseCallback() {
                                @Override
                                public void onResponse(Object obj) {

                                    try{
                                        MissUser user = (MissUser)obj;
                                        MissUser resuser = completeUserInfo(user);
                                        UserSession.saveLoginStatus("phone");
                                        UserSession.saveUser(resuser);
                                        // The first phone login of this install arms the first-login popup.
                                        PrefsManager.getInstance().putBoolean("firstlogin", PrefsManager.getInstance().getBoolean("firstlogin", true));
                                        setResult(RESULT_OK);
                                        finish();
                                    }catch (Exception e){
                                        ToastUtil.show("登录失败！");
                                    }
                                }
                            });
                        } else {
                            ToastUtil.show("验证码错误");
                        }
                    }
                });


            }
        }
    }

    /**
     *补充用户信息
     *
     * */
    private MissUser completeUserInfo(MissUser missUser){
        String category = PrefsManager.getInstance().getString("SELECT_CATEGORY");
        if (TextUtils.isEmpty(missUser.like) && !TextUtils.isEmpty(category)) {
            missUser.like = category;
        }
        String sex = PrefsManager.getInstance().getString("sex_select");
        String day = PrefsManager.getInstance().getString("SELECT_SEX");
        if(TextUtils.isEmpty(missUser.sex) && !TextUtils.isEmpty(sex)){
            missUser.sex = sex;
        }
        if(TextUtils.isEmpty(missUser.birthday) && !TextUtils.isEmpty(day)){
            missUser.birthday = day;
        }
        UserApi.updateUserInfo(missUser.like, missUser.userName, missUser.nickName, TextUtils.isEmpty(missUser.sex) ? 0 : Integer.parseInt(missUser.sex), missUser.birthday, missUser.city, new ResponseCallback() {
            @Override
            public void onResponse(Object obj) {

            }
        });
        return  missUser;
    }
}
