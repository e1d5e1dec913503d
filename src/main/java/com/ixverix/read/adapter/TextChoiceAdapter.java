/*
 * Shows a list of strings as rows, drawing the row at selectedIndex as white text on blue and
 * every other row as dark text on white. setSelectedIndex stores the new index and redraws the
 * list. Rows are recycled through a holder kept in the view's tag. The caller's list reference is
 * kept as is, so its later changes appear after a refresh.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixverix.read.R;

import java.util.List;

/**
 * 文本选项列表适配器，高亮当前选中项
 */
public class TextChoiceAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    /**
     * Starts at 0, so the first row is highlighted. An index outside the list highlights no row.
     */
    private int selectedIndex = 0;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Any int is accepted without a range check. notifyDataSetChanged rebinds the visible rows so
     * the old highlight is cleared.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();

    }

    public TextChoiceAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        // The list given to the constructor must not be null, since its size is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextChoiceHolder holder = null;
        if (convertView == null) {
            holder = new TextChoiceHolder();
            // Inflated without a parent, so the row layout's root params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.text_view_item, null);

            holder.label = (TextView) convertView.findViewById(R.id.txt_view_item);
            convertView.setTag(holder);
        } else {
            holder = (TextChoiceHolder) convertView.getTag();
        }
        // Both branches set the text, text colour and background, so a recycled row never keeps
        // the colours of the row it showed before.
        if (position == selectedIndex) {
            //被选中
            holder.label.setText(items.get(position));
            holder.label.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.label.setBackgroundColor(ContextCompat.getColor(context, R.color.msblue));
        } else {
            holder.label.setText(items.get(position));
            holder.label.setTextColor(ContextCompat.getColor(context, R.color.mstext_black));
            holder.label.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        return convertView;
    }

    private class TextChoiceHolder {
        TextView label;

    }
}
