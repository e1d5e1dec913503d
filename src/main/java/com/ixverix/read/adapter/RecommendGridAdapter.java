/*
 * Supplies grid cells for recommended novels, each a fixed-height cover layout showing the cover
 * image, a blurred copy of it as background, and author, word count, category, summary and title
 * text. Views are recycled through a holder stored in the view's tag, so inflation and the height
 * setup happen only for new views. Covers load through the shared Universal Image Loader instance
 * with memory and disk caching and a placeholder cover. The category label is looked up in
 * StringCache.cache by the novel's Sortid.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.ixverix.read.R;
import com.quavatra.base.util.DensityUtil;
import com.ixverix.read.user.StringCache;
import com.ixverix.read.model.NovelModel;

import net.qiujuer.genius.blur.StackBlur;

import java.util.ArrayList;
import java.util.List;

public class RecommendGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<NovelModel> novels = new ArrayList<>();
    private DisplayImageOptions displayOptions;
    /**
     * Cell height in dp, set from the screen size in the constructor and applied only when a cell
     * view is first inflated.
     */
    private int itemHeight;

    public RecommendGridAdapter(Context context) {
        this.itemHeight = 20;
        this.inflater = LayoutInflater.from(context);
        // Height basis is screen size index 1 minus 120, so 800 gives 680. The value is later
        // passed through dp2px, so it is treated as dp.
        itemHeight = DensityUtil.getScreenSize(context)[1] - 50 - 70;

        // The placeholder cover shows while loading, loading starts after a 100 ms delay, and
        // results are cached both in memory and on disk for reuse across cells.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_default1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(100)
                .build();
    }

    /**
     * Copies the items into the held list. The grid shows them after notifyDataSetChanged.
     */
    public void setNovels(List<NovelModel> recommends) {
        this.novels.clear();
        this.novels.addAll(recommends);
    }

    @Override
    public int getCount() {
        // Yields 0 for an empty list and the size otherwise.
        return novels != null && novels.size() > 0 ? novels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return novels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to slots and not to particular novels
        // across setNovels calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecommendGridHolder holder;
        // Only a newly inflated view gets layout params and lookups. A recycled view keeps the
        // height and holder it was given when first created.
        if (convertView == null) {
            holder = new RecommendGridHolder();
            // Inflated without a parent, so the layout's root params are not applied; the params
            // set just below supply the cell size.
            convertView = inflater.inflate(R.layout.recom_view_cover, null);
            holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.reco_view);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(itemHeight));
            holder.coverLayout.setLayoutParams(params);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.ivRecommendCover);
            holder.shortText = (TextView) convertView.findViewById(R.id.tvRecommendShort);
            holder.infoText = (TextView) convertView.findViewById(R.id.tvinfo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvNovelName);
            convertView.setTag(holder);
        } else {
            holder = (RecommendGridHolder) convertView.getTag();
        }
        NovelModel recommend = novels.get(position);
        // The listener captures this holder, so the blurred background is applied to the cover
        // layout of the cell that started the load.
        ImageLoader.getInstance().displayImage(recommend.cover, holder.coverImage, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmap from StackBlur.blur becomes the background of the holder's cover layout.
                // Nothing is set when loading fails or is cancelled.
                Bitmap bitmap = StackBlur.blur(loadedImage, 50, false);
                holder.coverLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        holder.shortText.setText("by" + recommend.author + "      " + recommend.wordCountStr + "\t|\t" + StringCache.cache.get(recommend.Sortid));
        holder.infoText.setText(recommend.info);
        // The title is shown behind an em dash and a space, as in "—— Title".
        holder.nameText.setText("—— " + recommend.articlename);
        return convertView;
    }

    private class RecommendGridHolder {
        private ImageView coverImage;
        private RelativeLayout coverLayout;
        private TextView shortText, nameText, infoText;
    }
}
