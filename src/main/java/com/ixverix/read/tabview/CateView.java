/*
 * Base class for the home tab pages. Each subclass builds its views in the constructor and loads
 * data only in refresh(), and every page opens a novel the same way through openNovel.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.ixverix.read.activity.NovelInfoActivity;
import com.ixverix.read.model.NovelModel;

/**
 * A page of the home TabView. refresh() loads what the page shows; the TabView calls it when the
 * page comes to the front and HomeActivity when the screen returns.
 */
public abstract class CateView extends FrameLayout {

    public CateView(Context context) {
        super(context);
    }

    public abstract void refresh();

    /**
     * Opens the book page of the given novel.
     */
    protected void openNovel(NovelModel novel) {
        Intent intent = new Intent(getContext(), NovelInfoActivity.class);
        // The whole NovelModel travels under the "article" key, so that key must stay the same
        // wherever the novel is read back.
        intent.putExtra("article", novel);
        getContext().startActivity(intent);
    }
}
