package com.ixverix.read.adapter;

import android.content.Context;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.user.StringCache;
import com.yuyh.a.a.a_2;
import com.yuyh.a.a.b_2;

import java.util.List;

public class NovelInfoAdapter extends a_2 {
    private Boolean showEnd = false;

    public NovelInfoAdapter(Context context, List data, int... itemLayoutIds) {
        super(context, data, itemLayoutIds);
    }

    /**
     * Binds name, summary, author with a "  著" suffix, word count and category name. Sortid is
     * looked up as given, without the above-16 clamp used by the category adapters.
     */
    public void bindNovelInfo(b_2 holder, int position, NovelModel novel) {
        holder.a(R.id.tvNovelName, novel.articlename)
                .a(R.id.tv_info_arc, novel.info)
                .a(R.id.tvauthor, novel.author + "  著")
                .a(R.id.tv_nov_num, novel.wordCountStr + "\t|\t" + StringCache.cache.get(novel.Sortid))
                .a(R.id.ivRecommendCover, novel.cover, R.drawable.cover_default1);
        if (showEnd) {
            holder.b(R.id.img_is_end, android.view.View.VISIBLE);
            if (novel.fullflag.equals("0")) {
                holder.b(R.id.img_is_end, android.view.View.INVISIBLE);
            } else {
                holder.a(R.id.img_is_end, R.drawable.jiaobiao);
            }
        } else {
            holder.b(R.id.img_is_end, android.view.View.GONE);
        }
    }

    @Override
    public void convert(b_2 holder, int position, Object item) {
        bindNovelInfo(holder, position, (NovelModel) item);
    }
}
