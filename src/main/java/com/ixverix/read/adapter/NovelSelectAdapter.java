/*
 * Shows shelf novels in a selectable list or card grid. Each row has a cover, a name, a
 * read-status line and a check icon that reflects a selection map keyed by position. The mode is
 * fixed at construction, and getView inflates the card or list layout to match, filling the same
 * holder fields from different view ids. setData copies the novels but keeps the caller's map
 * itself, so the caller can change entries in that map and call notifyDataSetChanged to redraw the
 * check icons without another setData.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixverix.read.R;
import com.ixverix.read.api.DateUtil;
import com.ixverix.read.model.NovLibModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private Boolean cardMode;
    private List<NovLibModel> novels = new ArrayList<>();
    /**
     * Keyed by adapter position, not by book. It must hold a Boolean for every position shown,
     * since getView reads each value straight into an if condition.
     */
    private Map<Integer, Boolean> selection = new HashMap<>();

    public NovelSelectAdapter(Context context, Boolean cardMode) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.cardMode = cardMode;
    }

    public void setData(List<NovLibModel> data, Map<Integer, Boolean> selection) {
        this.novels.clear();
        this.selection = selection;
        this.novels.addAll(data);
    }

    @Override
    public int getCount() {
        return novels != null ? novels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return novels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (cardMode) {
            NovelSelectViewHolder viewHolder;
            if (view == null) {
                viewHolder = new NovelSelectViewHolder();
                view = inflater.inflate(R.layout.view_novel_card_item, null);
                viewHolder.nameText = (TextView) view.findViewById(R.id.tvNovelName);
                // In the card layout the status text sits in the ivUnReadDot view and the check
                // icon is selectImg. The list layout uses tvRecommendShort and ckSelect for the
                // same holder fields.
                viewHolder.statusText = (TextView) view.findViewById(R.id.ivUnReadDot);
                viewHolder.cover = (ImageView) view.findViewById(R.id.card_imgBookIcon);
                viewHolder.selectIcon = (ImageView) view.findViewById(R.id.selectImg);
                view.setTag(viewHolder);
            } else {
                viewHolder = (NovelSelectViewHolder) view.getTag();
            }

            NovLibModel novel = novels.get(position);
            // The icon is made visible on every bind. Its image, not its visibility, shows whether
            // the row is selected.
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
            // Glide loads the cover asynchronously into this view and shows cover_default1 until
            // the image arrives.
            Glide.with(context).load(novel.cover).placeholder(R.drawable.cover_default1)
                    .into(viewHolder.cover);
            if (selection.get(position)) {
                viewHolder.selectIcon.setImageResource(R.drawable.ic_select_true);
            } else {
                viewHolder.selectIcon.setImageResource(R.drawable.ic_select_false);
            }

            viewHolder.nameText.setText(novel.articleName);
            // A non-null lastReadChapterId marks the book as started. Cards show only the read or
            // unread word, with no time.
            if (novel.lastReadChapterId != null) {
                viewHolder.statusText.setText("已读");
            } else {
                viewHolder.statusText.setText("未读");
            }

        } else {
            NovelSelectViewHolder viewHolder;
            if (view == null) {
                viewHolder = new NovelSelectViewHolder();
                view = inflater.inflate(R.layout.view_novel_list_item, null);
                viewHolder.nameText = (TextView) view.findViewById(R.id.tvNovelName);
                viewHolder.statusText = (TextView) view.findViewById(R.id.tvRecommendShort);
                viewHolder.cover = (ImageView) view.findViewById(R.id.ivRecommendCover);
                viewHolder.selectIcon = (ImageView) view.findViewById(R.id.ckSelect);
                view.setTag(viewHolder);
            } else {
                viewHolder = (NovelSelectViewHolder) view.getTag();
            }

            NovLibModel novel = novels.get(position);
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(novel.cover).placeholder(R.drawable.cover_default1)
                    .into(viewHolder.cover);
            if (selection.get(position)) {
                viewHolder.selectIcon.setImageResource(R.drawable.ic_select_true);
            } else {
                viewHolder.selectIcon.setImageResource(R.drawable.ic_select_false);
            }

            viewHolder.nameText.setText(novel.articleName);
            viewHolder.nameText.setText(novel.articleName);
            if (novel.lastReadChapterId != null) {
                // A list row puts a relative time built from lastTime first, then a read or an
                // added suffix, depending on whether a last read chapter is recorded.
                viewHolder.statusText.setText(DateUtil.timeAgo("" + novel.lastTime) + "阅读");
            } else {
                viewHolder.statusText.setText(DateUtil.timeAgo("" + novel.lastTime) + "添加");
            }
            // tvTime is not held in the holder, so it is looked up on each bind and hidden. The
            // time then appears only in the status line.
            TextView timeText = (TextView) view.findViewById(R.id.tvTime);
            timeText.setVisibility(View.GONE);
        }

        return view;
    }

    private class NovelSelectViewHolder {
        private TextView statusText;
        private TextView nameText;
        private ImageView cover;
        private ImageView selectIcon;
    }
}
