/*
 * Shows a confirmation dialog. On the positive button it deletes every entry directly inside the
 * cache folder one by one, then confirms with a toast; the negative button only closes the dialog.
 */
package com.ixverix.read.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quavatra.base.manager.support.FileUtil;
import com.quavatra.base.manager.support.StorageConfig;
import com.ixverix.read.api.ToastUtils;

import java.io.File;

/**
 * Asks, then deletes everything under the book cache folder (StorageConfig.cachePath, one
 * folder per book); the folder itself stays.
 */
public class ClearCacheDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("清除缓存")
                .setMessage("是否清除已缓存的书籍内容？")
                .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listFiles returns null when the folder does not exist or cannot be
                        // listed, and that case is treated as nothing to delete.
                        File[] files = new File(StorageConfig.cachePath).listFiles();
                        if (files != null) {
                            for (File file : files) {
                                // Each entry has its own try, so one failed deletion does not stop
                                // the rest.
                                try {
                                    FileUtil.deleteFile(file);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // Shown even if some deletions failed.
                        ToastUtils.showToast("缓存已清除");
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
