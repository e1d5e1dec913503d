/*
 * Uses the same LoadingDialog style and dialog_loading layout as ProgressMessageDialog. Once the
 * constructor has run, the layout's tvLoadingMessage view is available as messageText.
 */
package com.quavatra.base.view.loadding;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quavatra.base.R;

/**
 * A spinner with a message ("加载中..." until messageText is set), without title or dimming.
 */
public class LoadingDialog extends Dialog {

    public TextView messageText;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        messageText = (TextView) findViewById(R.id.tvLoadingMessage);
    }
}
