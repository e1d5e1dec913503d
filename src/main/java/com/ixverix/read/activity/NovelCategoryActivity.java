/*
 * Groups novel categories into three grids: modern, ancient and all others. requestSorts reuses
 * the category list cached in preferences when the last successful fetch was under ten minutes
 * ago; otherwise it fetches the list and caches it. Either path ends in displaySorts, which splits
 * allSorts into the three lists and refills each adapter. Nothing loads without a network
 * connection, not even the cache.
 */
package com.ixverix.read.activity;

import android.view.View;
import android.widget.GridView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.ObjectListCallback;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.util.NetUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.CategorySortAdapter;
import com.ixverix.read.api.ListHeightUtil;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说类别
 *
 */
public class NovelCategoryActivity extends BaseNoSwipActivity {

    /** 所有类别 */
    private List<SortModel> allSorts = new ArrayList<>();
    /** 古装类别 */
    private List<SortModel> ancientSorts = new ArrayList<>();
    /** 现代类别 */
    private List<SortModel> modernSorts = new ArrayList<>();
    /** 其他类别 */
    private List<SortModel> otherSorts = new ArrayList<>();

    /**  古装类别 */
    private CategorySortAdapter ancientAdapter;
    /** 现代类别 */
    private CategorySortAdapter modernAdapter;
    /** 其他类别 */
    private CategorySortAdapter otherAdapter;

    /** 古代类别 */
    private GridView ancientGrid;
    /** 现代类别 */
    private GridView modernGrid;
    /** 其他类别 */
    private GridView otherGrid;


    /**
     * 显示类别
     */
    private void displaySorts() {
        // The list read from the cache may be absent, so both null and empty lists return without
        // touching the grids.
        if (allSorts == null || allSorts.size() <= 0) {
            return;
        }
        for (int i = 0; i < allSorts.size(); i++) {
            SortModel sort = allSorts.get(i);
            // A category whose sortCount is the string "0" is left out of every grid.
            if ("0".equals(sort.sortCount)) {
                continue;
            }
            // superSortName alone picks the grid, and any other value, including null, goes to the
            // other grid.
            if ("现代".equals(sort.superSortName)) {
                modernSorts.add(sort);
            } else if ("古装".equals(sort.superSortName)) {
                ancientSorts.add(sort);
            } else {
                otherSorts.add(sort);
            }
        }
        // The three group lists are only appended to here and never cleared.
        ancientAdapter.clearNotNotify();
        ancientAdapter.addAll(ancientSorts);
        new ListHeightUtil().setGridViewHeight(ancientGrid, 36);

        modernAdapter.clearNotNotify();
        modernAdapter.addAll(modernSorts);
        new ListHeightUtil().setGridViewHeight(modernGrid, 36);

        otherAdapter.clearNotNotify();
        otherAdapter.addAll(otherSorts);
        new ListHeightUtil().setGridViewHeight(otherGrid, 36);
    }
    /**
     * 加载所有类别
     */
    private void requestSorts() {
        // Without a network the method returns before even checking the cache.
        if (!NetUtil.isNetworkAvailable()) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // 10 * 60 * 1000 is 600000 ms, or ten minutes since the last successful fetch.
        if (currentTimeMillis - PrefsManager.getInstance().getLong("last_request_sort_time") < 10 * 60 * 1000) {
            allSorts.clear();
            // This replaces the allSorts reference with the cached list, so the clear() above acts
            // on the old list.
            allSorts = PrefsManager.getInstance().getObject("last_sortList", List.class);
            displaySorts();
        } else {
            NovelApi.loadSorts(new ObjectListCallback() {
                @Override
                public void onResponselist(List<Object> list) {
                    if (list.size() > 0) {
                        // The stored time is when the request was made, and it is written only for
                        // a non-empty reply. An empty reply leaves the cache as it was, so the
                        // next open tries the fetch again.
                        PrefsManager.getInstance().putLong("last_request_sort_time", currentTimeMillis);
                        allSorts.clear();
                        for (int i = 0; i < list.size(); i++) {
                            allSorts.add((SortModel) list.get(i));
                        }
                        PrefsManager.getInstance().putObject("last_sortList", allSorts);
                        displaySorts();
                    }
                }
            });
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_category;
    }

    @Override
    protected void initHolder() {
         ancientGrid = (GridView) findViewById(R.id.lay_his_grid);
         modernGrid  = (GridView) findViewById(R.id.lay_now_grid);
         otherGrid = (GridView) findViewById(R.id.lay_other_grid);
    }

    @Override
    protected void initData() {
        ancientAdapter = new CategorySortAdapter(mContext, ancientSorts, R.layout.view_novel_category_item);
        modernAdapter = new CategorySortAdapter(mContext, modernSorts, R.layout.view_novel_category_item);
        otherAdapter = new CategorySortAdapter(mContext, otherSorts, R.layout.view_novel_category_item);

        ancientGrid.setAdapter(ancientAdapter);
        modernGrid.setAdapter(modernAdapter);
        otherGrid.setAdapter(otherAdapter);

        // The adapters must be attached before this call, because displaySorts fills them.
        requestSorts();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
