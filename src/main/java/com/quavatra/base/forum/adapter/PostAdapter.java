/*
 * Backs a ListView of forum posts from an in-memory list that callers change through clear, addAll
 * or getItems. None of these notify the view, so the caller must call notifyDataSetChanged after
 * any change.
 */
package com.quavatra.base.forum.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavatra.base.R;
import com.quavatra.base.forum.model.PostModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of a forum's post list: the title, then the reply count and the time of the latest activity.
 */
public class PostAdapter extends BaseAdapter {

    private List<PostModel> items = new ArrayList<PostModel>();

    /**
     * Shows month, day and time only; the year is not shown.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public void clear() {
        items.clear();
    }

    public void addAll(List<PostModel> posts) {
        items.addAll(posts);
    }

    public PostModel getPost(int position) {
        return items.get(position);
    }

    /**
     * The adapter's own list; changes to it show after notifyDataSetChanged.
     */
    public List<PostModel> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay the same across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and both text views are set on every call, so a reused row never
        // keeps another post's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_post, parent, false);
        }
        PostModel post = items.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(post.title);
        ((TextView) convertView.findViewById(R.id.post_info)).setText(post.commentCount + " 回复  "
                + dateFormat.format(new Date(post.sortTime)));
        return convertView;
    }
}
