/*
 * Renders category tiles in a grid. Each tile has a name from StringCache.cache and an icon found
 * by resource name among the app's drawables. Tapping a tile opens NovelCategoryDetailActivity
 * with that tile's SortModel under the extra "sort". setSorts copies the given list without
 * notifying the view, and getView reuses recycled rows through a holder kept in the tag.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.callback.NoDoubleClickListener;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelCategoryDetailActivity;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.user.StringCache;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<SortModel> sorts = new ArrayList<SortModel>();

    public CategoryGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setSorts(List<SortModel> sorts) {

        this.sorts.clear();
        this.sorts.addAll(sorts);
    }

    @Override
    public int getCount() {
        return sorts != null && sorts.size() > 0 ? sorts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        if (view == null) {
            viewHolder = new CategoryViewHolder();
            view = inflater.inflate(R.layout.cate_item, null);
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.cate_item_lay);
            viewHolder.icon = (ImageView) view.findViewById(R.id.img_cate_item);
            viewHolder.nameText = (TextView) view.findViewById(R.id.txt_cate_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) view.getTag();
        }

        // sortId must be a decimal integer string, because parseInt throws otherwise. Any id above
        // 16 is folded to "16" for both the name and the icon, so "23" shows the name stored under
        // "16" and the drawable cb_category_16.
        String sortId = sorts.get(position).sortId;
        if (Integer.parseInt(sortId) > 16) {
            sortId = "16";
        }
        viewHolder.nameText.setText(StringCache.cache.get(sortId));
        // getIdentifier returns 0 when no drawable has that name. The tile then gets neither an
        // icon nor a click handler.
        int img_id = context.getResources().getIdentifier("cb_category_" + sortId, "drawable", context.getPackageName());
        if (img_id != 0) {
            viewHolder.icon.setBackgroundResource(img_id);
            viewHolder.layout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The handler reads sorts.get(position) when tapped, not when bound, so it
                    // sends whatever entry sits at that position in the adapter's list at tap
                    // time.
                    Intent intent = new Intent(context, NovelCategoryDetailActivity.class);
                    intent.putExtra("sort", sorts.get(position));
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

    private class CategoryViewHolder {
        private LinearLayout layout;
        private ImageView icon;
        private TextView nameText;
    }

}
