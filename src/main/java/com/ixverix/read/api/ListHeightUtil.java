/*
 * Measures every row, or the first cell of every grid row, with unspecified size, then sets the
 * view's layout height to their sum plus dividers or spacing, so the whole list shows without
 * scrolling on its own; the view must already have layout params.
 */
package com.ixverix.read.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list or grid that sits inside a scroll view to the full height of its rows.
 */
public class ListHeightUtil {

    public void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds a fresh view for each row, so no recycled view skews the
            // height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows: 4 rows of 100 px with 2 px dividers give 406.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * rowSpacing is the px between two rows.
     */
    public void setGridViewHeight(GridView gridView, int rowSpacing) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before its first layout a grid holds only its requested column count; a measure applies it.
        if (gridView.getNumColumns() < 1) {
            gridView.measure(0, 0);
        }
        int columns = Math.max(gridView.getNumColumns(), 1);
        // Ceiling division: 7 items in 3 columns make 3 rows.
        int rows = (adapter.getCount() + columns - 1) / columns;
        int height = 0;
        // Only each row's first cell is measured, e.g. items 0, 3 and 6, so cells in a row are
        // taken to be of equal height.
        for (int i = 0; i < adapter.getCount(); i += columns) {
            View item = adapter.getView(i, null, gridView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = height + rowSpacing * Math.max(rows - 1, 0);
        gridView.setLayoutParams(params);
    }
}
