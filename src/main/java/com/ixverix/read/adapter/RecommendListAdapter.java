package com.ixverix.read.adapter;

import android.content.Context;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.yuyh.a.a.a_2;
import com.yuyh.a.a.b_2;

import java.util.List;

/**
 * Binds a NovelModel to a list row: title, keywords, author in the tvTime view, and the cover URL
 * with cover_default1.
 */
public class RecommendListAdapter extends a_2 {

    public RecommendListAdapter(Context context, List<NovelModel> list, int... id) {
        super(context, list, id);
    }

    public void bindNovel(b_2 holder, int position, NovelModel novel) {
        holder.a(R.id.tvNovelName, novel.articlename)
                .a(R.id.tvRecommendShort, novel.keywords)
                .a(R.id.tvTime, novel.author)
                .a(R.id.ivRecommendCover, novel.cover, R.drawable.cover_default1);
    }

    @Override
    public void convert(b_2 holder, int position, Object item) {
        // Items must be NovelModel, or the cast throws ClassCastException.
        NovelModel novel = (NovelModel) item;
        bindNovel(holder, position, novel);
    }
}
