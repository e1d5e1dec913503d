/*
 * Hosts the home screen's pages in a sliding tab view. addTab places each page in the inherited
 * body and records it. The wrapped slide listener keeps the title and currentPage in step with the
 * chosen index. pages, TITLES and the icon arrays are all indexed by the same tab position, so
 * four pages must be added, in title order, before tabs are chosen.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.quavatra.base.slideview.SlidePositionListener;
import com.quavatra.base.slideview.SlideTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's tabs: the book city, the serial and full novel lists, and the categories.
 * The page in front is currentPage; a page is refreshed when it comes to the front.
 */
public class TabView extends SlideTabView {
    private static final String[] TITLES = {"书城", "连载", "书库", "分类"};
    // Drawables found by name by SlideTopView; they must be bitmaps.
    private static final String[] NORMAL_ICONS = {"tab_city_normal", "tab_serial_normal",
            "tab_library_normal", "tab_category_normal"};
    private static final String[] SELECT_ICONS = {"tab_city_select", "tab_serial_select",
            "tab_library_select", "tab_category_select"};

    /**
     * Kept in tab order, so slideToIndex can map an index straight to its page.
     */
    private List<CateView> pages = new ArrayList<CateView>();
    public CateView currentPage;

    public TabView(Context context) {
        super(context);
    }

    public void addTab(CateView page) {
        body.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pages.add(page);
        // The first page added starts in front, so choosing tab 0 first does not refresh it.
        if (currentPage == null) {
            currentPage = page;
        }
    }

    /**
     * Gives the tab strip its titles and icons, one for each page added.
     */
    public void setParamters() {
        // The base class builds the strip from these arrays. Any index the strip later reports
        // must also be valid in pages, or pages.get throws.
        setParamters(NORMAL_ICONS, SELECT_ICONS, TITLES);
        title.setText(TITLES[0]);
    }

    /**
     * The listener hears of every tab chosen, after the page has come to the front.
     */
    @Override
    public void setSlideListener(final SlidePositionListener listener) {
        super.setSlideListener(new SlidePositionListener() {
            @Override
            public void slideToIndex(int index) {
                title.setText(TITLES[index]);
                // The strip reports a tap at once and again once the body settles, so a page
                // already in front is not loaded twice.
                if (currentPage != pages.get(index)) {
                    currentPage = pages.get(index);
                    currentPage.refresh();
                }
                // Called without a null check, so setSlideListener needs a non-null listener.
                listener.slideToIndex(index);
            }

            @Override
            public void slideToPosition(float position) {
                listener.slideToPosition(position);
            }
        });
    }
}
