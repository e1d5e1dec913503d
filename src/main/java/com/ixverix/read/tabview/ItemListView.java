/*
 * Pages through NovelApi.searchNovels twenty novels at a time. refresh() reloads page 1 and
 * replaces the list, while scrolling to the bottom loads pageNum + 1 and appends it. novels
 * mirrors the adapter's rows so that a clicked position finds its NovelModel. The loading flag
 * keeps only one request in flight, and hasMore stops paging once a page comes back short.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.db.BaseOrmModel;
import com.ixverix.read.R;
import com.ixverix.read.adapter.NovelInfoAdapter;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.model.NovelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A page listing novels by their full flag ("0" serial); a negative flag lists every novel. The
 * next page is loaded when the list is scrolled to its end.
 */
public class ItemListView extends CateView {
    /**
     * A page shorter than this ends paging; for example, 13 results set hasMore to false.
     */
    private static final int PAGE_SIZE = 20;

    private String fullflag;
    private NovelInfoAdapter adapter;
    private List<NovelModel> novels = new ArrayList<NovelModel>();
    private int pageNum = 1;
    private boolean loading, hasMore = true;

    public ItemListView(Context context, int fullflag) {
        super(context);
        // A negative flag becomes the empty string; for example, -1 gives "" and 0 gives "0".
        this.fullflag = fullflag < 0 ? "" : String.valueOf(fullflag);
        ListView listView = new ListView(context);
        addView(listView);
        adapter = new NovelInfoAdapter(context, new ArrayList<NovelModel>(), R.layout.item_novel_info);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNovel(novels.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This holds on every scroll event while the last row is visible, hence the
                // loading guard. totalItemCount > 0 stops an empty list from asking for page 2
                // before page 1 arrives.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && hasMore) {
                    loadPage(pageNum + 1);
                }
            }
        });
    }

    @Override
    public void refresh() {
        loadPage(1);
    }

    private void loadPage(final int page) {
        // Drops calls while a request is out, so a burst of scroll events loads the next page only
        // once.
        if (loading) {
            return;
        }
        loading = true;
        NovelApi.searchNovels(page, PAGE_SIZE, new OrmListCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponselist(List<? extends BaseOrmModel> list) {
                loading = false;
                // pageNum moves only when a page arrives, so the next scroll asks for the page
                // after the last one received.
                pageNum = page;
                hasMore = list.size() >= PAGE_SIZE;
                // Page 1 means a refresh: the old rows are removed before the new ones are added,
                // which keeps novels and the adapter in step.
                if (page == 1) {
                    novels.clear();
                    adapter.clearNotNotify();
                }
                novels.addAll((List<NovelModel>) list);
                adapter.addAll(list);
            }
        }, "", fullflag, "", "", "");
    }
}
