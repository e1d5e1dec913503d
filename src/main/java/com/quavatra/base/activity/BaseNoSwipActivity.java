/*
 * Abstract AppCompat activity that sets the layout, paints the status bar white and prepares the
 * window, then calls initHolder, initData and bindListener in that order. It owns a lazily built
 * loading dialog and a message progress dialog, closes both in onDestroy, and offers helpers for
 * view visibility.
 */
package com.quavatra.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.quavatra.base.R;
import com.quavatra.base.util.WindowUtil;
import com.quavatra.base.view.ProgressMessageDialog;
import com.quavatra.base.view.loadding.LoadingDialog;

public abstract class BaseNoSwipActivity extends AppCompatActivity {

    protected Context mContext;
    /**
     * 加载对话框.
     */
    private LoadingDialog dialog;

    /**
     * Created on the first showProgressDialog and reused afterwards; it is never reset to null.
     */
    private ProgressMessageDialog proDialog = null;

    protected abstract void bindListener();

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initHolder();

    public void closeProgressDialog() {
        // Posted rather than run directly, so when called from onDestroy the dismissal runs after
        // onDestroy returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                }
            }
        });
    }

    public void dismissDialog() {

        if (dialog != null) {
            dialog.dismiss();
            // Dropping the reference makes the next getDialog build a fresh dialog, whereas
            // hideDialog keeps the same instance.
            dialog = null;
        }

    }

    public LoadingDialog getDialog() {

        if (dialog == null) {
            dialog = new LoadingDialog(this);
            dialog.setCancelable(true);
        }

        return dialog;
    }

    protected void gone(View... views) {
        // Null or empty arguments and null entries are ignored.
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null)
                    view.setVisibility(View.GONE);
            }
        }
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both return false.
     */
    protected boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(getLayoutId());

        // The third argument requests the light status bar mode for the white background.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);

        WindowUtil.initWindow(getWindow());

        initHolder();

        initData();

        bindListener();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        closeProgressDialog();
        super.onDestroy();
    }

    public void showDialog() {

        // Skips showing once the activity is finishing.
        if (!isFinishing()) {

            getDialog().show();
        }
    }

    public void showProgressDialog(String message) {

        if (proDialog == null) {
            proDialog = new ProgressMessageDialog(this);
            proDialog.setCancelable(true);
        }

        if (!proDialog.isShowing()) {
            proDialog.show();
        }

        // Set on every call, so repeated calls update the message of a dialog that is already
        // showing.
        proDialog.messageView.setText(message);
    }

    protected void visible(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null)
                    view.setVisibility(View.VISIBLE);
            }
        }
    }
}
