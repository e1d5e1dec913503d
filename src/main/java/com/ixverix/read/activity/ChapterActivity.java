/*
 * Lists every chapter of the novel passed in as the novelChap extra. Cached chapters from
 * BookMarkStore show first. NovelApi.loadChapters then fetches pages of up to pageSize chapters
 * from lastChapterOrder; each page is appended, and the whole list is saved back to the cache.
 * Scrolling to the bottom or pulling to refresh asks for the next page, and hasMore decides
 * whether one may exist. Tapping a chapter saves the list, opens ReadActivity at that chapter and
 * returns RESULT_OK.
 */
package com.ixverix.read.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.db.BaseOrmModel;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.ChapterListAdapter;
import com.ixverix.read.api.BookMarkStore;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.api.ToastUtils;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.NovelModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 所有章节
 */
public class ChapterActivity extends BaseNoSwipActivity {
    private ImageView backButton;

    private String articleId;

    private List<ChapterModel> chapters = new ArrayList<>();

    private ListView chapterList;

    private ChapterListAdapter chapterAdapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Set by onScroll together with scrollItemTotal; equal values mean the last row is on screen.
     */
    private int scrollBottomIndex;

    private int scrollItemTotal;

    private int pageIndex = 0;

    private int pageSize = 100;

    /**
     * Cleared when a request starts and set from its reply, so a bottom scroll while a page is
     * loading shows the no-more toast instead of sending a second request.
     */
    private boolean hasMore = false;

    /**
     * Paging cursor: the chapterorder of the last chapter held, or 0 when nothing is cached.
     */
    private int lastChapterOrder = 0;

    private NovelModel novel;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_chapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        // The extra must be present; without it the next line fails.
        novel = (NovelModel) getIntent().getSerializableExtra("novelChap");
        articleId = novel.articleid;
        chapterAdapter = new ChapterListAdapter(this);
        chapterList.setAdapter(chapterAdapter);
        //加载数据
        List<ChapterModel> chapterInfos = BookMarkStore.getInstance().getChapters(articleId);
        if (chapterInfos != null && chapterInfos.size() > 0) {
            // Only the text before the first '|' is used, as the id of the newest chapter. It is
            // compared with the last cached chapter, which assumes the cache is kept in chapter
            // order. Example: a value starting 812| and a cached last chapterId of 812 mean the
            // cache is current, so no request is sent.
            String[] updateState = novel.lastupdateChapter.split("\\|");
            String lastChapterId = updateState[0];
            ChapterModel maxChapter = chapterInfos.get(chapterInfos.size() - 1);
            lastChapterOrder = maxChapter.chapterorder;
            chapters = chapterInfos;
            chapterAdapter.setChapters(chapters);
            chapterAdapter.notifyDataSetChanged();
            // An outdated cache shows too, and only the chapters after its last one are fetched.
            if (!lastChapterId.equals(maxChapter.chapterId)) {
                loadChapters();
            }
        } else {
            loadChapters();
        }

    }

    @Override
    protected void initHolder() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        chapterList = (ListView) findViewById(R.id.list_chapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * Each call sends one request from the current cursor; an empty reply leaves the list
     * untouched and hasMore false. Example: with pageSize 100, a 100-chapter reply sets hasMore
     * true and moves lastChapterOrder to that reply's last chapterorder; a 37-chapter reply sets
     * hasMore false.
     */
    private void loadChapters() {
        hasMore = false;
        NovelApi.loadChapters(articleId, lastChapterOrder, pageSize, new OrmListCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResponselist(List<? extends BaseOrmModel> chapters) {
                // A full page means more chapters may follow it.
                hasMore = chapters.size() == pageSize;
                if (chapters.size() > 0) {
                    List<ChapterModel> newChapters = new ArrayList<>();
                    newChapters.addAll((Collection<? extends ChapterModel>) chapters);
                    // A page is added after the chapters already listed.
                    ChapterActivity.this.chapters.addAll(newChapters);
                    lastChapterOrder = newChapters.get(newChapters.size() - 1).chapterorder;
                    // The whole list, not just the new page, is saved, so the cache matches what
                    // is shown.
                    BookMarkStore.getInstance().saveChapters(articleId, ChapterActivity.this.chapters);
                    chapterAdapter.setChapters(ChapterActivity.this.chapters);
                    chapterAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void bindListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转前存一下章节数据
                BookMarkStore.getInstance().saveChapters(articleId, chapters);
                ChapterModel chapter = chapters.get(position);
                ReadActivity.launch(ChapterActivity.this, novel, chapter.chapterId);
                setResult(RESULT_OK);
                finish();
            }
        });

        chapterList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: firstVisibleItem 90 and visibleItemCount 10 give 100, which equals a
                // total of 100, so the bottom counts as reached once scrolling stops.
                if (scrollBottomIndex == scrollItemTotal && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//滚动到底
                    if (hasMore) {
                        loadChapters();
                    } else {
                        ToastUtils.showToast("暂无更多");
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollBottomIndex = firstVisibleItem + visibleItemCount;
                scrollItemTotal = totalItemCount;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh also appends from the cursor instead of reloading from the start; the
                // spinner stops at once, without waiting for the reply.
                loadChapters();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
