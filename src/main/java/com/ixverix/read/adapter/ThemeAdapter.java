/*
 * Shows reader theme swatches, each with its background image and a check mark on the selected
 * position. setSelected moves the mark by storing the new index and calling notifyDataSetChanged,
 * which rebinds every row.
 */
package com.ixverix.read.adapter;

import android.content.Context;

import com.quavatra.base.manager.BookImageLoader;
import com.quavatra.base.manager.support.Theme;
import com.ixverix.read.R;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class ThemeAdapter extends EasyLVAdapter
{
    /**
     * Adapter position of the selected theme. The constructor always overwrites this initial 0
     * with the value it is given.
     */
    private int selectedIndex = 0;

    public ThemeAdapter(Context context, List<Theme> themeList, int selectedIndex)
    {
        super(context, themeList, R.layout.item_read_theme);
        this.selectedIndex = selectedIndex;
    }

    public void setSelected(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void bindTheme(EasyLVHolder holder, int position, Theme theme)
    {
        if (theme != null)
        {
            BookImageLoader.display(theme.background,
                    holder.getView(R.id.ivThemeBg));
            // Only the row at selectedIndex shows the mark, and only if its theme is non-null. An
            // index outside the list marks no row.
            if (selectedIndex == position)
            {
                holder.setVisible(R.id.ivSelected, true);
            }
            else
            {
                holder.setVisible(R.id.ivSelected, false);
            }
        }
    }

    @Override
    public void convert(EasyLVHolder holder, int position, Object item) {
        bindTheme(holder,position, (Theme) item);
    }
}
