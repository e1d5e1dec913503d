/*
 * Feeds a ViewPager with banner pages, one inflated image page per BannerModel, with Glide loading
 * the model's imgUrl into it. Each page view is also the key object ViewPager hands back.
 * instantiateItem adds the view to the container and returns it, and destroyItem removes that same
 * view.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixverix.read.R;
import com.ixverix.read.model.BannerModel;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    Context context;
    List<BannerModel> banners = new ArrayList<>();
    private LayoutInflater inflater;

    public BannerPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into the existing list rather than keeping the caller's list, so
     * later changes to that list do not reach the pager. The pager sees the new count once
     * notifyDataSetChanged is called.
     */
    public void setBanners(List<BannerModel> list) {
        banners.clear();
        banners.addAll(list);
    }

    @Override
    public int getCount() {
        return banners != null ? banners.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view returned by instantiateItem is its own key, so identity comparison is
        // enough.
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView cityimg;
        // attachToRoot is false, so the view is attached exactly once, by the addView call below.
        View view = inflater.inflate(R.layout.banner_view_item, container, false);
        cityimg = (ImageView) view.findViewById(R.id.ban_img_city);
        Glide.with(context).load(banners.get(position).imgUrl).into(cityimg);
        container.addView(view);
        return view;
    }
}
