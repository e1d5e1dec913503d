// Stand-in for the list-adapter library's adapter base (com.yuyh.easyadapter.abslistview.EasyLVAdapter).
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub uses raw types, while the library's EasyLVAdapter is generic in its item type.
 */
public abstract class EasyLVAdapter extends BaseAdapter {

    protected Context mContext;

    /** The adapter's own copy of the rows, so callers may clear and refill their list. */
    protected List mList;

    private int[] layoutIds;

    public EasyLVAdapter(Context context, List list, int... layoutIds) {
        this.mContext = context;
        this.mList = new ArrayList(list);
        this.layoutIds = layoutIds;
    }

    /** Binds item, the row at position, to the views of holder. */
    public abstract void convert(EasyLVHolder holder, int position, Object item);

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EasyLVHolder holder;
        if (convertView == null) {
            // Every row uses the first layout; no adapter picks among several.
            convertView = LayoutInflater.from(mContext).inflate(layoutIds[0], parent, false);
            holder = new EasyLVHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EasyLVHolder) convertView.getTag();
        }
        convert(holder, position, mList.get(position));
        return convertView;
    }

    public Object getData(int position) {
        return mList.get(position);
    }

    public void addAll(List list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void clearNotNotify() {
        mList.clear();
    }
}
