/*
 * Builds a light-themed yes/no alert whose message comes from the fragment arguments, and forwards
 * the button pressed to an optional listener.
 */
package com.ixverix.read.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks the question given under "info" in the arguments, with confirm and cancel buttons.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * One method is called per button press. Closing the dialog by back or by an outside touch
     * calls neither.
     */
    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * May stay null; both buttons then only close the dialog.
     */
    private OnConfirmListener listener;

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is read without a null check, so arguments holding "info" must be set
        // before the dialog is shown.
        return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(getArguments().getString("info"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }
}
