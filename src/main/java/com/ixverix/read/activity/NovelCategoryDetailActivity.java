/*
 * Reuses the popularity list page, but swaps in the category's name as the title and a search by
 * category id as the request.
 */
package com.ixverix.read.activity;

import com.quavatra.base.callback.OrmListCallback;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.model.SortModel;

/**
 * The novels of the category given as the "sort" extra; a tap opens the book page.
 */
public class NovelCategoryDetailActivity extends NovelPopularityActivity {

    /**
     * Read from the intent on each call; without a "sort" extra, both overrides fail with a null
     * pointer.
     */
    private SortModel getSort() {
        return (SortModel) getIntent().getSerializableExtra("sort");
    }

    @Override
    protected String getListTitle() {
        return getSort().sortName;
    }

    @Override
    protected void requestNovels(OrmListCallback callback) {
        // args: sortid, fullflag, (unused), gender, keyword
        NovelApi.searchNovels(1, 20, callback, getSort().sortId, "", "", "", "");
    }
}
