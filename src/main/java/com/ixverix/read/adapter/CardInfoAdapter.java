/*
 * Shows novels as cards, each with a title and a cover image loaded asynchronously through
 * Universal Image Loader's shared instance. setNovels copies the caller's list into the adapter's
 * own list. getView reuses a recycled row through a holder kept in the view's tag, then rebinds
 * the title and cover for that position. Neither setter nor constructor notifies the view, so the
 * caller calls notifyDataSetChanged after setNovels for the new list to appear.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;

import java.util.ArrayList;
import java.util.List;

public class CardInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private List<NovelModel> novels = new ArrayList<NovelModel>();
    private LinearLayout.LayoutParams layoutParams;

    public CardInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Shows cover_default1 while a cover is loading, and caches images in memory and on disk,
        // so a card scrolled back into view can be served from the cache.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cover_default1).cacheInMemory(true)
                .cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
    }

    public void setNovels(List<NovelModel> novels) {
        // Clears before copying, so the adapter owns its list and later changes to the caller's
        // list do not reach it until setNovels is called again.
        this.novels.clear();
        this.novels.addAll(novels);
    }

    @Override
    public int getCount() {
        return novels != null && novels.size() > 0 ? novels.size() : 0;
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
    public View getView(int position, View view, ViewGroup parent) {
        CardInfoViewHolder viewHolder;
        // findViewById runs only when a row is first inflated. A recycled row takes its views from
        // the holder in its tag, so each bind below must reset every field it shows.
        if (view == null) {
            view = inflater.inflate(R.layout.card_info_item, null);
            viewHolder = new CardInfoViewHolder(
                    (ImageView) view.findViewById(R.id.card_imgBookIcon),
                    (TextView) view.findViewById(R.id.tvNovelName));
            view.setTag(viewHolder);
        } else {
            viewHolder = (CardInfoViewHolder) view.getTag();
        }

        viewHolder.titleText.setText(novels.get(position).articlename);
        imageLoader.displayImage(novels.get(position).cover,
                viewHolder.cover, displayOptions);
        // Ellipsis and crop are reapplied on every bind, not only at inflation. Long titles end in
        // an ellipsis, and covers fill their view with the overflow cut off.
        viewHolder.titleText.setEllipsize(TruncateAt.END);
        viewHolder.cover.setScaleType(ScaleType.CENTER_CROP);

        return view;
    }

    class CardInfoViewHolder {
        protected TextView titleText;
        protected ImageView cover;

        public CardInfoViewHolder(ImageView cover, TextView titleText) {
            this.titleText = titleText;
            this.cover = cover;
        }
    }

}
