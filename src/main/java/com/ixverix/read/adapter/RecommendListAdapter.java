/*
 * Binds recommended novels to list rows through EasyLVAdapter. convert casts each item to
 * NovelModel, and bindNovel writes the title, keywords and author and loads the cover with a
 * placeholder. The layout ids given to the constructor go straight to the base adapter.
 */
package com.ixverix.read.adapter;

import android.content.Context;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class RecommendListAdapter extends EasyLVAdapter {

    public RecommendListAdapter(Context context, List<NovelModel> list, int... id) {
        super(context, list, id);
    }

    public void bindNovel(EasyLVHolder holder, int position, NovelModel novel) {
        holder.setText(R.id.tvNovelName, novel.articlename)
                .setText(R.id.tvRecommendShort, novel.keywords)
                .setText(R.id.tvTime, novel.author)
                .setImageUrl(R.id.ivRecommendCover, novel.cover, R.drawable.cover_default1);
    }

    @Override
    public void convert(EasyLVHolder holder, int position, Object item) {
        NovelModel novel = (NovelModel) item;
        bindNovel(holder, position, novel);
    }
}
