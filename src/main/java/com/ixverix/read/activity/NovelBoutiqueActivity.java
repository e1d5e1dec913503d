/*
 * Shows featured novels in a ViewPager that wraps around at both ends. The loaded list gets a copy
 * of the last novel at the front and a copy of the first novel at the end. When the pager lands on
 * one of these copies, onPageSelected jumps without animation to the matching real page. A touch
 * that barely moves between down and up counts as a tap and opens the detail screen for the
 * current item. The shared fields realPageCount and currentPage are kept up to date by the
 * page-change listener.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.db.BaseOrmModel;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.RecommendPagerAdapter;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.model.NovelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品小说
 *
 */
public class NovelBoutiqueActivity extends BaseNoSwipActivity {

    /** 精品小说列表ViewPager */
    private ViewPager viewPager;
    /** 精品小说列表adapter */
    private RecommendPagerAdapter adapter;
    /** 数据源 */
    private List<NovelModel> novelList;
    /*总有几页*/
    private static int realPageCount = 3;
    /*是否正在循环跳转*/
    private boolean isWrapping = false;
    /*当前是第几页*/
    private int currentPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_boutique;
    }

    @Override
    protected void initHolder() {
        viewPager = (ViewPager) findViewById(R.id.novel_boutique_listview);
    }

    @Override
    protected void initData() {
        adapter = new RecommendPagerAdapter(this);
        novelList = new ArrayList<>();
        adapter.setNovels(novelList);
        viewPager.setAdapter(adapter);
        loadRecommendList();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int endX = (int) event.getX();
                        int endY = (int) event.getY();
                        int currentItem = viewPager.getCurrentItem();

                        // A tap is a release within 10 pixels of the press on both axes. The size
                        // check guards an empty list. Returning false lets the pager still handle
                        // swipes.
                        if(Math.abs(endX - startX) < 10 && Math.abs(endY - startY) < 10 && currentItem < novelList.size()) {
                            // currentItem indexes the padded list, so a copy page opens the same
                            // novel as the real page it copies.
                            NovelModel model = novelList.get(currentItem);
                            Intent intent=new Intent(NovelBoutiqueActivity.this, NovelInfoActivity.class);
                            intent.putExtra("article", model);
                            NovelBoutiqueActivity.this.startActivity(intent);
                        }
                        break;
                }
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With n novels the padded list holds n+2 items, and the real pages are 1 to n.
                // For n = 3 the list is [C,A,B,C,A]: selecting 4 jumps to 1 (A), and selecting 0
                // jumps to 3 (C).
                realPageCount = novelList.size() - 2;
                isWrapping = true;
                if (position>realPageCount) { //如果是最后一张的下一张，就切换到第二页（其实是第一页的复制）
                    currentPage = 1;
                    viewPager.setCurrentItem(currentPage, false);
                } else if(position<1){ //如果是第一张上一张，就切换到倒数第二页（其实是最后一页的复制）
                    currentPage = realPageCount;
                    viewPager.setCurrentItem(currentPage, false);
                }else{
                    currentPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    if (isWrapping) {
                        isWrapping = false;
                    }
                }
            }

        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    /**
     * 加载精品推荐中小说
     */
    private void loadRecommendList() {
        // The list is loaded by category "competitive" and the result is padded for wrapping.
        NovelApi.loadNovelsByCategory("competitive", 1, 60, "", "", new OrmListCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponselist(List<? extends BaseOrmModel> list) {
                // The list is padded only for a non-empty reply. An empty reply leaves the list as
                // it was, which is unpadded on first load.
                if (list.size() > 0) {
                    novelList.clear();
                    novelList.add((NovelModel) list.get(list.size() - 1));
                    novelList.addAll((List<NovelModel>) list);
                    novelList.add((NovelModel) list.get(0));
                }
                // The adapter already holds this same list, so notifying it is what makes the
                // pager redraw.
                adapter.setNovels(novelList);
                adapter.notifyDataSetChanged();
                // Start on the first real page, not on the copy of the last one at 0.
                viewPager.setCurrentItem(currentPage, false);
            }
        });
    }
}
