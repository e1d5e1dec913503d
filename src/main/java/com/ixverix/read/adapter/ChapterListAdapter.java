/*
 * Lists a book's chapters, one title per row, with a VIP icon. The icon's visibility depends on a
 * stored preference and on each chapter's sale price. The preference is read once in the
 * constructor, so checkState stays fixed for the adapter's life. setChapters copies the list
 * without notifying the view, and getView reuses recycled rows through a holder kept in the tag.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.manager.PrefsManager;
import com.ixverix.read.R;
import com.ixverix.read.model.ChapterModel;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ChapterModel> chapters = new ArrayList<ChapterModel>();
    private int checkState = -1; // -1 while no "check_info" is stored; VIP icons stay hidden then

    public ChapterListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // TextUtils.isEmpty treats both null and an empty string as unset. Any other stored text
        // sets checkState to 1, which lets the price decide the icon.
        if (TextUtils.isEmpty(PrefsManager.getInstance().getString("check_info"))) {
            checkState = -1;
        } else {
            checkState = 1;
        }
    }

    public void setChapters(List<ChapterModel> chapters) {
        this.chapters.clear();
        this.chapters.addAll(chapters);
    }

    @Override
    public int getCount() {
        return chapters != null && chapters.size() > 0 ? chapters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ChapterViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ChapterViewHolder();
            view = inflater.inflate(R.layout.view_chap_list_item, null);
            viewHolder.titleText = (TextView) view.findViewById(R.id.list_chapter);
            viewHolder.vipIcon = (ImageView) view.findViewById(R.id.img_isVip);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) view.getTag();
        }

        ChapterModel chapter = chapters.get(position);
        // Set on every bind so that a long chapter name stays on a single line and the row height
        // stays uniform.
        viewHolder.titleText.setMaxLines(1);
        viewHolder.titleText.setText(chapter.chapterName);

        // A hidden icon is INVISIBLE, so it still keeps its space in the row. The
        // icon shows only when check_info is set and the sale price is not the string "0"; a null
        // price counts as priced.
        if (checkState==-1){
            viewHolder.vipIcon.setVisibility(View.INVISIBLE);
        }else if ("0".equals(chapter.saleprice)){
            viewHolder.vipIcon.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.vipIcon.setVisibility(View.VISIBLE);

        }

        return view;
    }

    private class ChapterViewHolder {
        TextView titleText;
        ImageView vipIcon;
    }
}
