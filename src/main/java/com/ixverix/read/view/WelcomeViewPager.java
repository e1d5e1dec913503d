/*
 * A ViewPager that installs its own adapter, which builds one centred text page per PAGES entry
 * when the pager asks and removes it when it leaves. Only the last page listens for clicks. A tap
 * there is the only way the pager reports that the welcome is done.
 */
package com.ixverix.read.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The first-run welcome pages. A tap on the last page tells the WelcomeClickListener.
 */
public class WelcomeViewPager extends ViewPager {
    private static final String[] PAGES = {
            "海量小说，免费畅读",
            "书架随身，读到哪里记到哪里",
            "每日签到，福利领不停"
    };

    /**
     * May be null, or set after construction; the click handler reads it at tap time.
     */
    private WelcomeClickListener welcomeClickListener;

    public interface WelcomeClickListener {
        void onWelcomeDone();
    }

    public WelcomeViewPager(Context context) {
        super(context);
        setAdapter(new WelcomePagerAdapter());
    }

    public void setWelcomeClickListener(WelcomeClickListener listener) {
        this.welcomeClickListener = listener;
    }

    private class WelcomePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the whole test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setGravity(Gravity.CENTER);
            page.setTextSize(22);
            page.setText(PAGES[position]);
            // PAGES.length - 1 is the last page: index 2 for the three entries.
            if (position == PAGES.length - 1) {
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (welcomeClickListener != null) {
                            welcomeClickListener.onWelcomeDone();
                        }
                    }
                });
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are rebuilt when they come back into range, so removing them loses nothing.
            container.removeView((View) object);
        }
    }
}
