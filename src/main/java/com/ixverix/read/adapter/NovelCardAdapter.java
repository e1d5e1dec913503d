package com.ixverix.read.adapter;

import android.content.Context;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.yuyh.a.a.a_2;
import com.yuyh.a.a.b_2;

import java.util.List;

public class NovelCardAdapter extends a_2 {

    /**
     * Layouts come from the caller's itemLayoutIds; each row binds only the name and the cover,
     * with cover_default1 given alongside the cover.
     */
    public NovelCardAdapter(Context context, List data, int... itemLayoutIds) {
        super(context, data, itemLayoutIds);
    }

    public void bindNovel(b_2 holder,int position, NovelModel novel) {
        holder.a(R.id.tvNovelName,novel.articlename)
                .a(R.id.card_imgBookIcon,novel.cover, R.drawable.cover_default1);
    }

    @Override
    public void convert(b_2 holder, int position, Object item) {
        bindNovel(holder,position, (NovelModel) item);
    }
}
