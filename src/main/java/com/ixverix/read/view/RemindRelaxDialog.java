/*
 * Shows a light alert telling the reader how many minutes they have read, taken from the fragment
 * tag, and records the time the dialog was built.
 */
package com.ixverix.read.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.quavatra.base.manager.PrefsManager;

/**
 * Tells the reader to take a rest. The tag it is shown with is the minutes read. Showing it
 * stores the time under dialog_notice, so the reader's remind timer waits another 20 minutes.
 */
public class RemindRelaxDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs whenever the dialog is created, including when the system recreates the fragment,
        // so the stored time moves each time.
        PrefsManager.getInstance().putLong("dialog_notice", System.currentTimeMillis());
        return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("休息提醒")
                .setMessage("您已经连续阅读" + getTag() + "分钟了，起来活动一下，休息休息眼睛吧。")
                .setPositiveButton("知道了", null)
                .create();
    }
}
