/*
 * Stores each book's reader state in PrefsManager under keys made of a prefix and the article id:
 * chapters_, bookmarks_ and readpos_. Lists are read back as ArrayList and always written as new
 * ArrayList copies, so the stored type matches what the getters ask for. removeBookCache clears
 * only the chapter list and the folder named by StoragePaths.bookPath plus the id, leaving the
 * bookmarks and the position.
 */
package com.ixverix.read.api;

import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.manager.support.BookMark;
import com.quavatra.base.manager.support.FileUtil;
import com.quavatra.base.manager.support.StoragePaths;
import com.ixverix.read.model.ChapterModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the reader keeps per book, through PrefsManager: the chapter list, the bookmarks and the
 * reading position (chapter, start, end). The chapter texts are files in the book's folder.
 */
public class BookMarkStore {

    private static BookMarkStore instance;

    public static synchronized BookMarkStore getInstance() {
        if (instance == null) {
            instance = new BookMarkStore();
        }
        return instance;
    }

    /**
     * The stored chapter list, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public List<ChapterModel> getChapters(String articleId) {
        return PrefsManager.getInstance().getObject("chapters_" + articleId, ArrayList.class);
    }

    public void saveChapters(String articleId, List<ChapterModel> chapters) {
        // Copied into an ArrayList, the class getChapters reads back, whatever list type the
        // caller passed.
        PrefsManager.getInstance().putObject("chapters_" + articleId, new ArrayList<ChapterModel>(chapters));
    }

    /**
     * Drops the stored chapter list, so the book's chapters are fetched fresh the next time it is
     * read. Bookmarks and the reading position stay.
     */
    public void removeChapters(String articleId) {
        PrefsManager.getInstance().remove("chapters_" + articleId);
    }

    /**
     * The bookmarks in the order they were added, or null when there are none.
     */
    @SuppressWarnings("unchecked")
    public List<BookMark> getBookMarks(String articleId) {
        return PrefsManager.getInstance().getObject("bookmarks_" + articleId, ArrayList.class);
    }

    public void saveBookMarks(String articleId, List<BookMark> marks) {
        PrefsManager.getInstance().putObject("bookmarks_" + articleId, new ArrayList<BookMark>(marks));
    }

    /**
     * Adds the bookmark at the end; false, and nothing added, when one is already set at the
     * same chapter and start.
     */
    public boolean addBookMark(String articleId, BookMark mark) {
        List<BookMark> marks = getBookMarks(articleId);
        // A null stored list starts a new one, so the first mark of a book creates the key.
        if (marks == null) {
            marks = new ArrayList<BookMark>();
        }
        for (BookMark item : marks) {
            // Only chapter and start are compared; a mark at the same place with a different end
            // still counts as a duplicate.
            if (item.chapter == mark.chapter && item.startPos == mark.startPos) {
                return false;
            }
        }
        marks.add(mark);
        saveBookMarks(articleId, marks);
        return true;
    }

    public void removeBookMarks(String articleId) {
        PrefsManager.getInstance().remove("bookmarks_" + articleId);
    }

    /**
     * Chapter (1-based), start and end of the page last read; chapter 1 from its start when the
     * book has not been read.
     */
    public int[] getReadPos(String articleId) {
        int[] pos = PrefsManager.getInstance().getObject("readpos_" + articleId, int[].class);
        // The default array is new on each call, so a caller that changes it changes nothing
        // stored.
        return pos != null ? pos : new int[]{1, 0, 0};
    }

    public void saveReadPos(String articleId, int chapter, int startPos, int endPos) {
        // Always three ints in the order chapter, start, end, the layout that getReadPos returns.
        PrefsManager.getInstance().putObject("readpos_" + articleId, new int[]{chapter, startPos, endPos});
    }

    /**
     * Forgets where the book was read up to.
     */
    public void removeReadRecords(String articleId) {
        PrefsManager.getInstance().remove("readpos_" + articleId);
    }

    /**
     * Drops the book's cached chapter list and chapter texts.
     */
    public void removeBookCache(String articleId) {
        PrefsManager.getInstance().remove("chapters_" + articleId);
        // The folder is the book's subfolder of bookPath, e.g. <files>/book/<articleId> as
        // ReadApplication sets it.
        FileUtil.deleteFile(new File(StoragePaths.bookPath + articleId));
    }
}
