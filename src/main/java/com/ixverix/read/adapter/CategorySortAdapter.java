/*
 * Binds each sort to a button row. The button's label comes from StringCache.cache, and a click
 * opens NovelCategoryDetailActivity with that SortModel under the extra key "sort". Ids above 16
 * are clamped to "16" before the name lookup.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quavatra.base.callback.NoDoubleClickListener;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelCategoryDetailActivity;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.user.StringCache;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class CategorySortAdapter extends EasyLVAdapter {
    /**
     * Kept because the click handler needs a Context both to build and to start the intent.
     */
    private Context context;


    public CategorySortAdapter(Context context, List data, int... itemLayoutIds) {
        super(context, data, itemLayoutIds);
        this.context = context;
    }

    public void bindSort(EasyLVHolder holder, int position, SortModel sort) {
        String sortId = sort.sortId;
        // parseInt throws on a non-numeric sortId. A value such as "40" is shown with the name
        // stored under "16".
        if (Integer.parseInt(sortId) > 16) {
            sortId = "16";
        }
        holder.setText(R.id.btn_sort_item, StringCache.cache.get(sortId));
        holder.setOnClickListener(R.id.btn_sort_item, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(context, NovelCategoryDetailActivity.class);
                // The intent carries the SortModel captured when the row was bound, so the tap
                // opens exactly the sort shown on the button.
                intent.putExtra("sort", sort);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public void convert(EasyLVHolder holder, int position, Object item) {
        bindSort(holder, position, (SortModel) item);
    }
}
