package com.ixverix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.CommentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.ixverix.read.R;
import com.ixverix.read.api.ToastUtils;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.view.PopupDialog;
import com.ixverix.read.welfare.WelfActivity;

/**
 * Profile page: shows the signed-in user's nickname, ID, avatar and VIP badge, and starts the
 * login, edit, VIP, settings, about, rating and feedback screens.
 */
public class MineActivity extends BaseNoSwipActivity {

    private MineClickHandler clickHandler = new MineClickHandler();

    private LinearLayout payVipLayout, commentLayout, aboutLayout, feedbackLayout;
    private ImageView userIconView, vipView;
    private TextView nickNameView, userIdView, loginButton, editView;

    private MissUser user;

    /**
     * A result for any of these three codes with RESULT_OK reloads the user. The edit and VIP
     * screens reuse loginRequestCode, so their results reload as well.
     */
    private final int loginRequestCode = 10001, settingRequestCode = 10002;

    public final int vipRequestCode = 10003;

    private DisplayImageOptions displayOptions;
    /**
     * Static, so only the most recently shown popup is held. The popup buttons dismiss whichever
     * one this field points to when clicked.
     */
    public static PopupDialog popupDialog;

    /**
     * The popup fills the parent and is centred; the given view only supplies the window to attach
     * to.
     */
    public static void showFirstLoginPop(View view, final Context context) {
        View popView = LayoutInflater.from(context).inflate(R.layout.view_first_login_pop, null);
        // Listeners are bound before popupDialog is assigned. They read the field only when
        // clicked, by which time it is set.
        bindPopupListeners(popView, context);

        popupDialog = new PopupDialog.PopupDialogBuilder(context)
                .setContentView(popView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .create()
                .showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private static void bindPopupListeners(View popView, final Context context) {
        final ImageView signButton = (ImageView) popView.findViewById(R.id.pop_sign_btn);
        final ImageView newMoreButton = (ImageView) popView.findViewById(R.id.btn_new_more);
        final ImageView newOtherButton = (ImageView) popView.findViewById(R.id.btn_new_other);

        // This button only closes the popup and leaves "firstlogin" set, so the popup is shown
        // again on the next refresh. The other two buttons clear the flag first.
        signButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                popupDialog.dismiss();
            }
        });
        newOtherButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                PrefsManager.getInstance().putBoolean("firstlogin", false);
                Intent commentIntent = new Intent(context, WelfActivity.class);
                context.startActivity(commentIntent);
                popupDialog.dismiss();
            }
        });
        newMoreButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                PrefsManager.getInstance().putBoolean("firstlogin", false);
                Intent commentIntent = new Intent(context, ActionActivity.class);
                context.startActivity(commentIntent);
                popupDialog.dismiss();
            }
        });

    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        // The cached user is read before the request, so the reply can be compared with it.
        user = UserSession.getCurrentUser();
        if (UserSession.isLoggedIn()) {
            visible(editView, nickNameView, userIdView);

            loginButton.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(user.nickName)) {
                nickNameView.setText(user.nickName);
            } else {
                nickNameView.setText("请修改昵称");
            }
            userIdView.setText("ID:" + user.userName);
            //最新用户数据

            UserApi.queryUser(user.phoneNumber, AppInfo.channel, "mobile", new ResponseCallback() {

                // Runs when the server copy arrives. The toasts compare the old cached user with
                // the new one: a VIP whose expirytime grew gets the renewal message, a non-VIP who
                // is now "1" gets the purchase message, and a higher coin count gets the top-up
                // message.
                @Override
                public void onResponse(Object result) {
                    try {
                        // coins are parsed as ints. A non-numeric value throws, the catch swallows
                        // it, and the session is neither saved nor shown.
                        MissUser u = (MissUser) result;
                        //升级会员或会员续费成功提示
                        if (!user.isVip.equals("0")) {
                            if (u.expirytime > user.expirytime) {
                                ToastUtils.showNewToast("会员续费成功！");
                            }
                        } else if (u.isVip.equals("1")) {
                            ToastUtils.showNewToast("会员购买成功！");
                        }
                        //充值成功提示
                        if (Integer.parseInt(user.coins) < Integer.parseInt(u.coins)) {
                            ToastUtils.showNewToast("充值成功！");
                        }
                        // The fresh user is stored first and then read back, so the views show the
                        // stored copy.
                        UserSession.saveLoginStatus("phone");
                        UserSession.saveUser(u);
                        user = UserSession.getCurrentUser();
                        if (user.nickName == null || user.nickName.equals("")) {
                            nickNameView.setText("请修改昵称");
                        } else {
                            nickNameView.setText(user.nickName);
                        }
                        userIdView.setText("ID:" + user.userName);
                        ImageLoader.getInstance().displayImage(UserSession.getAvatarUrl(), userIconView, displayOptions);
                        if (user.isVip.equals("1")) {
                            vipView.setVisibility(View.VISIBLE);
                        } else {
                            vipView.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Shown only when "check_info" is non-empty and "firstlogin" is true; a missing
            // "firstlogin" counts as false.
            if (!TextUtils.isEmpty(PrefsManager.getInstance().getString("check_info")) && Boolean.valueOf(PrefsManager.getInstance().getBoolean("firstlogin", false))) {
                showFirstLoginPop(userIconView, mContext);
            }
        } else {
            editView.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            nickNameView.setVisibility(View.INVISIBLE);
            userIdView.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(UserSession.getAvatarUrl(), userIconView, displayOptions);
            vipView.setVisibility(View.GONE);
        }
    }

    /**
     * 调用登录
     */
    protected void gotoLogin() {
        // mContext must be an Activity for the result to come back to onActivityResult.
        Intent loginIntent = new Intent(mContext, MsLoginActivity.class);
        ((Activity) mContext).startActivityForResult(loginIntent, loginRequestCode);
    }

    @Override
    public void bindListener() {
        loginButton.setOnClickListener(clickHandler);
        payVipLayout.setOnClickListener(clickHandler);
        commentLayout.setOnClickListener(clickHandler);
        aboutLayout.setOnClickListener(clickHandler);
        feedbackLayout.setOnClickListener(clickHandler);
        userIconView.setOnClickListener(clickHandler);
        editView.setOnClickListener(clickHandler);
        findViewById(R.id.mine_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent(mContext, MsSettingActivity.class);
                ((Activity) mContext).startActivityForResult(settingIntent, settingRequestCode);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_nov_mine;
    }

    @Override
    public void initData() {

        // The same default image fills all three placeholder slots, and the avatar is drawn
        // through RoundedDisplayer, which clips it to an ellipse.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_icon_defulte)
                .showImageForEmptyUri(R.drawable.user_icon_defulte)
                .showImageOnFail(R.drawable.user_icon_defulte)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .displayer(new RoundedDisplayer(0))
                .build();
        user = UserSession.getCurrentUser();

        // Same as refreshUserInfo, but from the cached user only, with no server request, so the
        // payment toasts never appear here.
        if (UserSession.isLoggedIn()) {
            visible(editView, nickNameView, userIdView);
            loginButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(user.nickName)) {
                nickNameView.setText(user.nickName);
                userIdView.setText("ID:" + user.userName);
            } else {
                nickNameView.setText("请修改昵称");
                userIdView.setText("ID:" + user.userName);
            }
            ImageLoader.getInstance().displayImage(UserSession.getAvatarUrl(), userIconView, displayOptions);
            if ("1".equals(user.isVip)) {
                vipView.setVisibility(View.VISIBLE);
            } else {
                vipView.setVisibility(View.GONE);
            }

        } else {
            editView.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            nickNameView.setVisibility(View.INVISIBLE);
            userIdView.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(UserSession.getAvatarUrl(), userIconView, displayOptions);
        }
    }

    @Override
    public void initHolder() {
        findViewById(R.id.imgBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        payVipLayout = (LinearLayout) findViewById(R.id.mine_pay_vip);
        commentLayout = (LinearLayout) findViewById(R.id.mine_comment);
        aboutLayout = (LinearLayout) findViewById(R.id.mine_about);
        feedbackLayout = (LinearLayout) findViewById(R.id.mine_feedback);
        nickNameView = (TextView) findViewById(R.id.tvUserName);
        userIdView = (TextView) findViewById(R.id.tvUserId);
        loginButton = (TextView) findViewById(R.id.btn_login);
        userIconView = (ImageView) findViewById(R.id.mine_user_icon);
        vipView = (ImageView) findViewById(R.id.user_vip);
        editView = (TextView) findViewById(R.id.tvEdit);
        // The VIP entry is hidden entirely when AppInfo.vipEnabled is false.
        if (AppInfo.vipEnabled) {
            payVipLayout.setVisibility(View.VISIBLE);
        } else {
            payVipLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == loginRequestCode || requestCode == settingRequestCode || requestCode == vipRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                refreshUserInfo();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "start" marks a payment begun elsewhere. It is set to "end" before the refresh, so each
        // payment triggers one reload.
        if ("start".equals(PrefsManager.getInstance().getString("vip_pay"))) {
            PrefsManager.getInstance().putString("vip_pay", "end");
            refreshUserInfo();
        }
    }

    private class MineClickHandler extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == userIconView || v == editView) {
                if (UserSession.isLoggedIn()) {
                    Intent userEditIntent = new Intent(mContext, UserEditActivity.class);
                    ((Activity) mContext).startActivityForResult(userEditIntent, loginRequestCode);
                } else {
                    gotoLogin();
                }
            } else if (v == loginButton) {
                gotoLogin();
            } else if (v == payVipLayout) {
                if (UserSession.isLoggedIn()) {
                    Intent rechargeIntent = new Intent(mContext, ActionVipActivity.class);
                    ((Activity) mContext).startActivityForResult(rechargeIntent, loginRequestCode);
                } else {
                    gotoLogin();
                }
            } else if (v == commentLayout) {
                CommentUtils.goComment(mContext);
            } else if (v == aboutLayout) {
                Intent aboutIntent = new Intent(mContext, AboutActivity.class);
                mContext.startActivity(aboutIntent);
            } else if (v == feedbackLayout) {
                FeedbackAgent agent = new FeedbackAgent(mContext);
                agent.startDefaultThreadActivity();
                String threadId = "来自" + AppInfo.appName + "端";
                agent.getDefaultThread().setContact(threadId);
            }
        }

    }

    /**
     * The corner radius passed in is never used. The drawable this sets always draws an ellipse
     * filling its bounds, which is a circle when the bounds are square.
     */
    private class RoundedDisplayer extends RoundedBitmapDisplayer {

        public RoundedDisplayer(int cornerRadiusPixels) {
            super(cornerRadiusPixels);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // margin is inherited from RoundedBitmapDisplayer and is trimmed from each edge of the
            // bitmap before scaling.
            imageAware.setImageDrawable(new RoundedDrawable(bitmap, margin));
        }

        public class RoundedDrawable extends Drawable {
            private final BitmapShader shader;
            private final Paint paint;
            private final int inset;

            private final RectF cornerRect = new RectF();

            private RectF srcRect;

            public RoundedDrawable(Bitmap bitmap, int margin) {
                // inset is fixed at 0, so the shape fills the bounds exactly.
                this.inset = 0;
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                srcRect = new RectF(margin, margin, bitmap.getWidth() - margin,
                        bitmap.getHeight() - margin);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);
            }

            @Override
            public void draw(Canvas canvas) {
                // Radii of half the width and half the height make the round rect an inscribed
                // ellipse. For example, 120 by 120 bounds give a radius of 60, a full circle.
                canvas.drawRoundRect(cornerRect, cornerRect.width() / 2,
                        cornerRect.height() / 2, paint);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                cornerRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
                Matrix transform = new Matrix();
                // FILL scales each axis separately, so a 200 by 100 bitmap in 100 by 100 bounds is
                // scaled by 0.5 across and 1.0 down, not cropped. The matrix is rebuilt on every
                // bounds change, so the image follows the view size.
                transform.setRectToRect(srcRect, cornerRect, Matrix.ScaleToFit.FILL);
                shader.setLocalMatrix(transform);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }

            @Override
            public int getOpacity() {
                // Translucent, because the pixels outside the ellipse are left transparent.
                return PixelFormat.TRANSLUCENT;
            }

        }
    }
}
