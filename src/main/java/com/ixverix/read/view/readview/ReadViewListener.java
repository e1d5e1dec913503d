package com.ixverix.read.view.readview;

/**
 * What the read view reports to its screen.
 */
public interface ReadViewListener {

    /**
     * A tap in the middle of the page: show or hide the menu.
     */
    void onMenuToggle();

    /**
     * Another chapter (1-based) is now shown.
     */
    void onChapterChanged(int chapterOrder);

    /**
     * A page of the chapter is now shown; etag is 1 for the first page shown of a chapter just
     * entered and 0 for a page turned within the chapter.
     */
    void onPageChanged(int chapterOrder, int etag);

    /**
     * A page is being turned, so the menu should go.
     */
    void onMenuDismiss();

    /**
     * The last page of chapter order was turned: the screen opens chapter order + 1.
     */
    void onChapterRequested(int order);
}
