/*
 * Builds the book city tab from the tab_novel_city layout. Each refresh() fires four separate
 * requests: banners, six hot novels, six boutique novels and three novels from the liked
 * categories. Each callback replaces its own list and adapter contents, then sizes the hot grid,
 * boutique grid or recommend list to its rows with ListHeightUtil. The lists sit beside the
 * adapters so that a click position maps straight to the NovelModel to open.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ObjectListCallback;
import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.manager.PrefsManager;
import com.ixverix.read.R;
import com.ixverix.read.activity.LibActivity;
import com.ixverix.read.activity.MineActivity;
import com.ixverix.read.activity.NovelBoutiqueActivity;
import com.ixverix.read.activity.NovelCategoryActivity;
import com.ixverix.read.activity.SearchActivity;
import com.ixverix.read.adapter.BannerPagerAdapter;
import com.ixverix.read.adapter.CardInfoAdapter;
import com.ixverix.read.adapter.NovelCardAdapter;
import com.ixverix.read.adapter.RecommendGridAdapter;
import com.ixverix.read.api.ListHeightUtil;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.model.BannerModel;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.welfare.WelfActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The book city page: search, shelf and mine at the top, the banners, the boutique, category and
 * welfare entries, then hot novels, boutique novels and novels of the user's liked categories.
 */
public class NovelCityView extends CateView {
    /**
     * These entry views are compared by identity in bindListeners, where any view not matched
     * earlier opens WelfActivity.
     */
    private View searchView, shelfView, mineView, boutiqueView, categoryView, welfareView;
    private ViewPager bannerPager;
    private GridView hotGrid, boutiqueGrid;
    private ListView recommendList;
    private BannerPagerAdapter bannerAdapter;
    private CardInfoAdapter hotAdapter;
    private NovelCardAdapter boutiqueAdapter;
    private RecommendGridAdapter recommendAdapter;
    /**
     * Holds the two loop copies described in onPageSelected, so it is two longer than the number
     * of real banners, and its indices match the pager's pages.
     */
    private List<BannerModel> banners = new ArrayList<BannerModel>();
    /**
     * Each of these lists matches its adapter's rows one to one, and the click handlers index into
     * it with the adapter position.
     */
    private List<NovelModel> hotNovels = new ArrayList<NovelModel>();
    private List<NovelModel> boutiqueNovels = new ArrayList<NovelModel>();
    private List<NovelModel> recommendNovels = new ArrayList<NovelModel>();

    /**
     * Inflates straight into this view, so the ids below are found among its own children. The
     * adapters stay empty until refresh().
     */
    public NovelCityView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tab_novel_city, this);
        searchView = findViewById(R.id.tvCitySearch);
        shelfView = findViewById(R.id.tvCityShelf);
        mineView = findViewById(R.id.tvCityMine);
        bannerPager = (ViewPager) findViewById(R.id.vpCityBanner);
        boutiqueView = findViewById(R.id.tvCityBoutique);
        categoryView = findViewById(R.id.tvCityCategory);
        welfareView = findViewById(R.id.tvCityWelfare);
        hotGrid = (GridView) findViewById(R.id.gvCityHot);
        boutiqueGrid = (GridView) findViewById(R.id.gvCityBoutique);
        recommendList = (ListView) findViewById(R.id.lvCityRecommend);

        bannerAdapter = new BannerPagerAdapter(context);
        bannerPager.setAdapter(bannerAdapter);
        hotAdapter = new CardInfoAdapter(context);
        hotGrid.setAdapter(hotAdapter);
        boutiqueAdapter = new NovelCardAdapter(context, new ArrayList<NovelModel>(), R.layout.card_info_item);
        boutiqueGrid.setAdapter(boutiqueAdapter);
        recommendAdapter = new RecommendGridAdapter(context);
        recommendList.setAdapter(recommendAdapter);
        // Called only after every field above is set, because bindListeners compares views against
        // these fields and attaches listeners to them.
        bindListeners();
    }

    private void bindListeners() {
        // One listener serves all six entries and tells them apart by identity, then starts the
        // chosen screen from this view's context.
        NoDoubleClickListener entryListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Class<?> screen;
                if (v == searchView) {
                    screen = SearchActivity.class;
                } else if (v == shelfView) {
                    screen = LibActivity.class;
                } else if (v == mineView) {
                    screen = MineActivity.class;
                } else if (v == boutiqueView) {
                    screen = NovelBoutiqueActivity.class;
                } else if (v == categoryView) {
                    screen = NovelCategoryActivity.class;
                } else {
                    // Any view not matched above opens welfare, so a new entry wired to this
                    // listener needs its own branch first.
                    screen = WelfActivity.class;
                }
                getContext().startActivity(new Intent(getContext(), screen));
            }
        };
        searchView.setOnClickListener(entryListener);
        shelfView.setOnClickListener(entryListener);
        mineView.setOnClickListener(entryListener);
        boutiqueView.setOnClickListener(entryListener);
        categoryView.setOnClickListener(entryListener);
        welfareView.setOnClickListener(entryListener);

        bannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The banner list has a copy of the last banner in front and of the first at the
                // end, so the copies jump to the real pages and the pager loops.
                if (position == 0) {
                    // For example, real banners A B C are held as C A B C A, size 5. Reaching page
                    // 0 (the copy of C) jumps to 3, the real C; reaching page 4 (the copy of A)
                    // jumps to 1, the real A. false turns off the animation so the jump is not
                    // seen.
                    bannerPager.setCurrentItem(banners.size() - 2, false);
                } else if (position == banners.size() - 1) {
                    bannerPager.setCurrentItem(1, false);
                }
            }
        });

        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNovel(hotNovels.get(position));
            }
        });
        boutiqueGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNovel(boutiqueNovels.get(position));
            }
        });
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNovel(recommendNovels.get(position));
            }
        });
    }

    @Override
    public void refresh() {
        NovelApi.loadBanners(new ObjectListCallback() {
            @Override
            public void onResponselist(List<Object> list) {
                banners.clear();
                for (Object banner : list) {
                    banners.add((BannerModel) banner);
                }
                bannerAdapter.setBanners(banners);
                bannerAdapter.notifyDataSetChanged();
                // With more than two entries there is at least one real banner between the copies,
                // so the pager starts on page 1, the first real one. Otherwise its position is
                // left as it is.
                if (banners.size() > 2) {
                    bannerPager.setCurrentItem(1, false);
                }
            }
        });
        // Page 1 of six novels for "popularity" fills the hot grid, and the "competitive" call
        // below fills the boutique grid the same way.
        NovelApi.loadNovelsByCategory("popularity", 1, 6, "", "", new OrmListCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponselist(List<? extends BaseOrmModel> list) {
                hotNovels.clear();
                hotNovels.addAll((List<NovelModel>) list);
                hotAdapter.setNovels(hotNovels);
                hotAdapter.notifyDataSetChanged();
                // The grid is resized only after the adapter has its new rows, because its height
                // depends on how many there are. The vertical spacing is passed in for the gaps
                // between rows.
                new ListHeightUtil().setGridViewHeight(hotGrid, hotGrid.getVerticalSpacing());
            }
        });
        NovelApi.loadNovelsByCategory("competitive", 1, 6, "", "", new OrmListCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponselist(List<? extends BaseOrmModel> list) {
                boutiqueNovels.clear();
                boutiqueNovels.addAll((List<NovelModel>) list);
                // The adapter is emptied first so that each refresh replaces the boutique rows
                // instead of appending to them.
                boutiqueAdapter.clearNotNotify();
                boutiqueAdapter.addAll(boutiqueNovels);
                new ListHeightUtil().setGridViewHeight(boutiqueGrid, boutiqueGrid.getVerticalSpacing());
            }
        });
        // The user is read on every refresh, so a login or logout between refreshes changes which
        // categories are used.
        MissUser user = UserSession.getCurrentUser();
        // A guest's user is made anew at each start; his liked categories stay in SELECT_CATEGORY.
        String like = UserSession.isLoggedIn() && user != null ? user.like : PrefsManager.getInstance().getString("SELECT_CATEGORY");
        // Page 1 of three novels sorted by "shelves", drawn from the comma-separated category ids
        // picked above.
        NovelApi.loadLikedNovels(like, "shelves", 1, 3, "", "", new OrmListCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponselist(List<? extends BaseOrmModel> list) {
                recommendNovels.clear();
                recommendNovels.addAll((List<NovelModel>) list);
                recommendAdapter.setNovels(recommendNovels);
                recommendAdapter.notifyDataSetChanged();
                // The ListView form of the same resize, done after the new rows are set for the
                // same reason as the grids.
                new ListHeightUtil().setListViewHeight(recommendList);
            }
        });
    }
}
