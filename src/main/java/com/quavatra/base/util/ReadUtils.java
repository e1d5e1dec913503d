/*
 * Builds chapter cache paths from StoragePaths.bookPath, the book id and the chapter order, and
 * turns an existing file into a ChapterModel that points at it. getCachedChapter takes its path
 * from getChapterFile, so the two always agree on where a chapter lives. The rating prompt keeps
 * its only state in the static praiseDialog, which is set when the prompt is shown and cleared
 * when it is dismissed.
 */
package com.quavatra.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.manager.support.StoragePaths;
import com.ixverix.read.model.ChapterModel;

import java.io.File;

/**
 * The chapters cached on disk, one text file per chapter in the book's folder, and the request
 * for a rating.
 */
public class ReadUtils {

    /**
     * Non-null exactly while a prompt is on screen; the dismiss listener resets it, so a later
     * call can show the prompt again.
     */
    private static AlertDialog praiseDialog;

    /**
     * Where the text of chapter order (1-based) of the book is cached.
     */
    public static File getChapterFile(String articleId, int order) {
        // The path is plain concatenation, so bookPath must end with a separator; for example id
        // "42" and order 3 give bookPath + "42/3.txt".
        return new File(StoragePaths.bookPath + articleId + File.separator + order + ".txt");
    }

    /**
     * The cached chapter, with contentUrl giving the path of its text, or null when it is not
     * cached.
     */
    public static ChapterModel getCachedChapter(String articleId, int order) {
        File file = getChapterFile(articleId, order);
        // Only existence is checked, so a file of any size counts as cached.
        if (!file.exists()) {
            return null;
        }
        ChapterModel chapter = new ChapterModel();
        chapter.articleid = articleId;
        chapter.chapterorder = order;
        // chapterNum gets the same value as chapterorder, because the file name is the only source
        // of either.
        chapter.chapterNum = order;
        // The model carries only the file path; the chapter text is not read here.
        chapter.contentUrl = file.getPath();
        return chapter;
    }

    /**
     * Asks for a rating in the app market. Agreeing opens the market and stores app_praise as
     * "true", which stops the asking. While the question shows, it is not asked again.
     */
    public static void requestPraise(final Context context) {
        // A call made while the prompt is showing returns without doing anything, so callers may
        // request it repeatedly.
        if (praiseDialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("给个好评");
        builder.setMessage("喜欢这里的小说吗？去应用市场给我们一个好评吧！");
        builder.setPositiveButton("去好评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is written before the market is opened.
                PrefsManager.getInstance().putString("app_praise", "true");
                CommonUtil.openAppMarket(context);
            }
        });
        // Declining stores nothing, so a later call can show the prompt again.
        builder.setNegativeButton("下次再说", null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after either button, a back press or an outside tap, so praiseDialog is
                // cleared on every way out.
                praiseDialog = null;
            }
        });
        praiseDialog = builder.create();
        praiseDialog.show();
    }
}
