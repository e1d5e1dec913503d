/*
 * Base activity that registers with the skin manager for its lifetime and applies skins and a
 * transparent status bar to each content view. It also lazily creates a single loading dialog and
 * shows or hides it.
 */
package com.quavatra.base.swipeactivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavatra.base.view.loadding.LoadingDialog;
import com.zhy.changeskin.SkinManager;

public class BaseSwipeBackActivity extends SwipeBackActivity {

    public static final String className = BaseSwipeBackActivity.class.getCanonicalName();
    private LoadingDialog loadingDialog = null;

    /**
     * On KitKat and above, shows the view with id "emptyView" inside base if one exists. On
     * Lollipop and above, it then clears the translucent flags and lays content under a
     * transparent status bar. base must not be null, because its resources are read first.
     */
    public static void applyTranslucentStatusBar(Activity activity,View base) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int id = base.getResources().getIdentifier("emptyView", "id", activity.getPackageName());
            if (base!=null && base.findViewById(id) != null)
                base.findViewById(id).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    public void showLoading(String msg){
        // A single dialog is created on first use and reused; later calls only show it if hidden
        // and update the message.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
        }
        if(!loadingDialog.isShowing()){
            // Runs on the calling thread, unlike dismissLoading, so it should be called from the
            // UI thread.
            loadingDialog.show();
        }
        loadingDialog.messageText.setText(msg);
    }

    public void dismissLoading(){
        // Posted to the UI thread so it can be called from any thread; does nothing if no dialog
        // was ever shown.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy.
        SkinManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    @Override
    public void setContentView(int layoutId) {
        // Inflating with a null parent drops the root's layout params from the XML.
        View v = getLayoutInflater().inflate(layoutId, null);
        // Goes through the View overload, which also applies the status bar.
        setContentView(v);
        SkinManager.getInstance().injectSkin(v);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyTranslucentStatusBar(this,view);
        SkinManager.getInstance().injectSkin(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // This overload applies the status bar but does not inject the skin.
        super.setContentView(view, params);
        applyTranslucentStatusBar(this,view);
    }
}
