/*
 * Binds each novel to a card showing its name and a cover loaded from its URL, with cover_default1
 * as the fallback image. convert casts the item to NovelModel and delegates to bindNovel.
 */
package com.ixverix.read.adapter;

import android.content.Context;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovelCardAdapter extends EasyLVAdapter {

    public NovelCardAdapter(Context context, List data, int... itemLayoutIds) {
        super(context, data, itemLayoutIds);
    }

    public void bindNovel(EasyLVHolder holder,int position, NovelModel novel) {
        // The holder's setters return the holder, so both views are bound in one chained
        // statement.
        holder.setText(R.id.tvNovelName,novel.articlename)
                .setImageUrl(R.id.card_imgBookIcon,novel.cover, R.drawable.cover_default1);
    }

    @Override
    public void convert(EasyLVHolder holder, int position, Object item) {
        bindNovel(holder,position, (NovelModel) item);
    }
}
