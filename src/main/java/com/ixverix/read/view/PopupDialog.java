/*
 * Wraps a PopupWindow whose settings come only through PopupDialogBuilder. The private constructor
 * applies the builder's context, content view and size to the window once.
 */
package com.ixverix.read.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window over the screen, built with PopupDialogBuilder: content view and size, then
 * create() and showAtLocation(). It takes focus, so the back key closes it.
 */
public class PopupDialog {
    private PopupWindow popupWindow;

    private PopupDialog(PopupDialogBuilder builder) {
        popupWindow = new PopupWindow(builder.context);
        popupWindow.setContentView(builder.contentView);
        // Width and height are 0 unless setSize was called.
        popupWindow.setWidth(builder.width);
        popupWindow.setHeight(builder.height);
        // Fully transparent, so only the content view is seen.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setFocusable(true);
    }

    /**
     * The parent view only supplies the window to attach to.
     */
    public PopupDialog showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        // Returns itself, so the caller can keep the dialog for a later dismiss().
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Setters return the builder for chaining. Each create() call builds a new window from the
     * current settings.
     */
    public static class PopupDialogBuilder {
        private Context context;
        private View contentView;
        private int width, height;

        public PopupDialogBuilder(Context context) {
            this.context = context;
        }

        public PopupDialogBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public PopupDialogBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupDialog create() {
            return new PopupDialog(this);
        }
    }
}
