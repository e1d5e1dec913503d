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
import com.ixverix.read.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The novels of the category given as the "sort" extra; a tap opens the book page.
 */
public class NovelCategoryDetailActivity extends BaseNoSwipActivity {
    private SortModel sort;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private RecommendListAdapter adapter;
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
        sort = (SortModel) getIntent().getSerializableExtra("sort");
        ((TextView) findViewById(R.id.tvTitNovel)).setText(sort.sortName);
        adapter = new RecommendListAdapter(mContext, novels, R.layout.view_novel_list_item);
        listView.setAdapter(adapter);
        loadNovels();
    }

    private void loadNovels() {
        // args: sortid, fullflag, (unused), gender, keyword
        NovelApi.searchNovels(1, 20, new OrmListCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> result) {
                refreshLayout.setRefreshing(false);
                if (result.size() > 0) {
                    novels.clear();
                    novels.addAll((List) result);
                    adapter.clearNotNotify();
                    adapter.addAll(novels);
                }
            }
        }, sort.sortId, "", "", "", "");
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
                intent.putExtra("article", novels.get(position));
                startActivity(intent);
            }
        });
    }
}
