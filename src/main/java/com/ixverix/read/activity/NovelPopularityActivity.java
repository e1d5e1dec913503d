/*
 * Loads one page of 20 novels into a list that can be pulled to refresh, and opens the book page
 * for the tapped row. getListTitle and requestNovels are the two hooks a subclass overrides to
 * change the title and the request; the load, refresh and tap logic stay here.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.db.BaseOrmModel;
import com.ixverix.read.R;
import com.ixverix.read.adapter.RecommendListAdapter;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.model.NovelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 人气榜: the most popular novels; a tap opens the book page.
 */
public class NovelPopularityActivity extends BaseNoSwipActivity {
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private RecommendListAdapter adapter;
    /**
     * Kept in the same order as the adapter's rows, because a tap reads the novel by its position
     * here.
     */
    private List<NovelModel> novels = new ArrayList<NovelModel>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_popularity;
    }

    @Override
    protected void initHolder() {
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tvTitNovel)).setText(getListTitle());
        adapter = new RecommendListAdapter(mContext, novels, R.layout.view_novel_list_item);
        listView.setAdapter(adapter);
        loadNovels();
    }

    protected String getListTitle() {
        return "人气榜";
    }

    protected void requestNovels(OrmListCallback callback) {
        // First page, 20 items, with the last two filters empty.
        NovelApi.loadNovelsByCategory("popularity", 1, 20, "", "", callback);
    }

    private void loadNovels() {
        requestNovels(new OrmListCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> result) {
                // Stopped before the size check, so the spinner ends even when the answer is
                // empty.
                refreshLayout.setRefreshing(false);
                // An empty answer keeps the rows already shown instead of clearing them, e.g. a
                // failed refresh leaves the last list in place.
                if (result.size() > 0) {
                    novels.clear();
                    novels.addAll((List) result);
                    // The adapter is emptied without a redraw and then refilled, so rows are not
                    // doubled on refresh.
                    adapter.clearNotNotify();
                    adapter.addAll(novels);
                }
            }
        });
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNovels();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, NovelInfoActivity.class);
                // The whole model goes as the "article" extra that NovelInfoActivity requires.
                intent.putExtra("article", novels.get(position));
                startActivity(intent);
            }
        });
    }
}
