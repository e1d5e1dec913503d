/*
 * Builds ViewPager pages for recommended novels using the same cover layout and text as the grid
 * cells: cover image, blurred background, author, word count, category, summary and title. Every
 * page is inflated fresh in instantiateItem, added to the container and returned as its own key,
 * and destroyItem removes it again. Novels come from setNovels, which copies them into the held
 * list. Covers load through the shared image loader with a placeholder and memory and disk
 * caching.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

public class RecommendPagerAdapter extends PagerAdapter {

    Context context;
    private LayoutInflater inflater;
    List<NovelModel> novels = new ArrayList<>();
    private int itemHeight;
    private int itemWidth;
    private DisplayImageOptions displayOptions;

    public RecommendPagerAdapter(Context context) {
        this.context = context;
        // Index 1 of the screen size less 70 and index 0 less 100; for example 800 by 480 gives a
        // height of 730 and a width of 380.
        itemHeight = DensityUtil.getScreenSize(context)[1] - 70;
        itemWidth = DensityUtil.getScreenSize(context)[0] - 100;
        inflater = LayoutInflater.from(context);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_default1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(100)
                .build();
    }

    /**
     * Copies into the held list. The pager picks up the new count after notifyDataSetChanged.
     */
    public void setNovels(List<NovelModel> lists) {
        novels.clear();
        novels.addAll(lists);
    }

    @Override
    public int getCount() {
        return novels != null ? novels.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key, matching what instantiateItem returns.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A fresh holder per page, since pages are not recycled. It ties the load callback below
        // to this page's views.
        final RecommendPagerHolder holder = new RecommendPagerHolder();


        // Inflated without a parent and given no explicit params here, unlike the grid cells. Its
        // sizing is left to the pager once the view is added.
        View convertView = inflater.inflate(R.layout.recom_view_cover, null);
        holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.reco_view);
        holder.coverImage = (ImageView) convertView.findViewById(R.id.ivRecommendCover);
        holder.shortText = (TextView) convertView.findViewById(R.id.tvRecommendShort);
        holder.infoText = (TextView) convertView.findViewById(R.id.tvinfo);
        holder.nameText = (TextView) convertView.findViewById(R.id.tvNovelName);
        convertView.setTag(holder);

        // Positions come from the pager and stay below getCount, so the index is within the list.
        NovelModel recommend = novels.get(position);

        // On completion, the blurred cover becomes this page's background through the captured
        // holder; the other callbacks do nothing.
        ImageLoader.getInstance().displayImage(recommend.cover, holder.coverImage, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmap from StackBlur.blur becomes the background of this page's cover layout.
                // Nothing is set when loading fails or is cancelled.
                Bitmap bitmap = net.qiujuer.genius.blur.StackBlur.blur(loadedImage, 50, false);
                holder.coverLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        holder.shortText.setText("by" + recommend.author + "      " + recommend.wordCountStr + "\t|\t" + StringCache.cache.get(recommend.Sortid));
        holder.infoText.setText(recommend.info);
        holder.nameText.setText("—— " + recommend.articlename);

        // ViewPager expects instantiateItem itself to attach the page, so the view is added before
        // it is returned as the key.
        container.addView(convertView);
        return convertView;
    }

    private class RecommendPagerHolder {
        private ImageView coverImage;
        private RelativeLayout coverLayout;
        private TextView shortText, nameText, infoText;
    }
}
