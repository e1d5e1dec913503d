/*
 * A Dialog built from the LoadingDialog style and the dialog_loading layout. The constructor looks
 * up tvLoadingMessage once and exposes it as messageView, so callers can set the message text.
 */
package com.quavatra.base.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quavatra.base.R;

/**
 * A spinner with a progress message set through messageView, without title or dimming.
 */
public class ProgressMessageDialog extends Dialog {

    public TextView messageView;

    public ProgressMessageDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.tvLoadingMessage);
    }
}
