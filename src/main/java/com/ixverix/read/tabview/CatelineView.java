/*
 * Builds a three-column grid in the constructor. Each refresh() fills it from NovelApi.loadSorts
 * by handing the adapter a newly built category list.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.widget.GridView;

import com.quavatra.base.callback.ObjectListCallback;
import com.ixverix.read.adapter.CategoryGridAdapter;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories page: a grid of the server's categories; a category opens its novels.
 */
public class CatelineView extends CateView {
    private CategoryGridAdapter adapter;

    public CatelineView(Context context) {
        super(context);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(3);
        addView(gridView);
        adapter = new CategoryGridAdapter(context);
        gridView.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        NovelApi.loadSorts(new ObjectListCallback() {
            @Override
            public void onResponselist(List<Object> list) {
                // The callback delivers plain Objects, so each one is cast; an element that is not
                // a SortModel would throw ClassCastException.
                List<SortModel> sorts = new ArrayList<SortModel>();
                for (Object sort : list) {
                    sorts.add((SortModel) sort);
                }
                // A new list is built on every answer rather than added to, and
                // notifyDataSetChanged makes the grid redraw with it.
                adapter.setSorts(sorts);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
