/*
 * Binds each novel to a detail row: name, blurb, author, word count with category name, and cover.
 * An end badge is drawn only while showEnd is true; otherwise the badge takes no space.
 */
package com.ixverix.read.adapter;

import android.content.Context;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.user.StringCache;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovelInfoAdapter extends EasyLVAdapter {
    private Boolean showEnd = false;

    public NovelInfoAdapter(Context context, List data, int... itemLayoutIds) {
        super(context, data, itemLayoutIds);
    }

    public void bindNovelInfo(EasyLVHolder holder, int position, NovelModel novel) {
        // The author is followed by two spaces and 著. The count line joins wordCountStr and the
        // category name, looked up in StringCache.cache by Sortid, with a tab, a bar and another
        // tab.
        holder.setText(R.id.tvNovelName, novel.articlename)
                .setText(R.id.tv_info_arc, novel.info)
                .setText(R.id.tvauthor, novel.author + "  著")
                .setText(R.id.tv_nov_num, novel.wordCountStr + "\t|\t" + StringCache.cache.get(novel.Sortid))
                .setImageUrl(R.id.ivRecommendCover, novel.cover, R.drawable.cover_default1);
        // With showEnd set, the badge is first made visible, then hidden as INVISIBLE (keeping its
        // space) when fullflag is "0", or given the jiaobiao image otherwise.
        if (showEnd) {
            holder.setVisible(R.id.img_is_end, android.view.View.VISIBLE);
            if (novel.fullflag.equals("0")) {
                holder.setVisible(R.id.img_is_end, android.view.View.INVISIBLE);
            } else {
                holder.setImageResource(R.id.img_is_end, R.drawable.jiaobiao);
            }
        } else {
            holder.setVisible(R.id.img_is_end, android.view.View.GONE);
        }
    }

    @Override
    public void convert(EasyLVHolder holder, int position, Object item) {
        bindNovelInfo(holder, position, (NovelModel) item);
    }
}
