/*
 * Runs the book search screen. Hot keywords fetched through UserApi become tappable chips in
 * flowLayout. Tapping a chip or the search button starts a keyword query and a popularity query
 * together, and each reply refills its own list and adapter. Clearing the text returns to the chip
 * view. initData uses views and adapters that initHolder binds, so the base class must call
 * initHolder first. Item clicks index searchResults and popularResults by row position, so each
 * list must keep the same order as its adapter.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ObjectListCallback;
import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.db.BaseOrmModel;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.RecommendListAdapter;
import com.ixverix.read.api.ListHeightUtil;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.view.FlowLayoutView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseNoSwipActivity{
    /**
     * Each list holds what its adapter shows. The item click handlers look rows up here by
     * position.
     */
    private List<NovelModel> searchResults, popularResults;
    private RecommendListAdapter searchAdapter, popularAdapter;
    private ImageView backButton, clearButton;
    private EditText searchEdit;
    private TextView searchButton, resultTitle;
    private ListView resultList, popularList;
    private LinearLayout searchResultLayout;
    private FlowLayoutView flowLayout;
    /**
     * Reassigned for every inflated chip, so after loading it points only to the last one.
     */
    private TextView keywordView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yuemin_search;
    }

    @Override
    protected void initData() {
        popularResults = new ArrayList<NovelModel>();
        searchResults = new ArrayList<NovelModel>();
        // The reply comes back asynchronously, so the chips appear later. The adapters below are
        // set up without waiting for them.
        loadHotKeywords();
        searchAdapter = new RecommendListAdapter(mContext, searchResults, R.layout.view_novel_list_item);
        resultList.setAdapter(searchAdapter);
        popularAdapter = new RecommendListAdapter(mContext, popularResults, R.layout.view_novel_list_item);
        popularList.setAdapter(popularAdapter);
    }

    private void loadHotKeywords() {
        UserApi.fetchHotKeywords(new ObjectListCallback() {
            @Override
            public void onResponselist(List<Object> result) {
                // A null or empty reply leaves flowLayout without chips. Otherwise each entry's
                // toString becomes one chip, added in reply order: three keywords give three
                // TextViews.
                if(null != result && result.size() > 0) {
                    for(int i = 0; i < result.size(); i++) {
                        // With attachToRoot false, inflate returns the TextView itself and takes
                        // its layout params from flowLayout. The addView below does the attaching.
                        keywordView = (TextView) (LayoutInflater.from(mContext).inflate(
                                R.layout.lay_txt, flowLayout, false));
                        keywordView.setText(result.get(i).toString());
                        bindKeywordClick(keywordView);
                        flowLayout.addView(keywordView);
                    }
                }
            }
        });
    }

    private void bindKeywordClick(final TextView keyword) {
        keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same path as the search button. Setting non-empty text fires
                // afterTextChanged without resetting the view. The selection call then moves the
                // cursor to the end of the copied keyword.
                searchEdit.setText(keyword.getText().toString());
                search(keyword.getText().toString());
                searchEdit.setSelection(searchEdit.length());
                flowLayout.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.VISIBLE);
                resultTitle.setText("搜索结果");
                visible(clearButton);
            }
        });
    }

    @Override
    protected void initHolder() {
        backButton=(ImageView) findViewById(R.id.imgBack);
        flowLayout = (FlowLayoutView) findViewById(R.id.flow_view);
        searchEdit=(EditText) findViewById(R.id.search_edit);
        clearButton=(ImageView) findViewById(R.id.search_close);
        searchButton=(TextView) findViewById(R.id.txt_sea);
        resultTitle=(TextView) findViewById(R.id.txt_sea_get);
        resultList=(ListView) findViewById(R.id.sea_get_list);
        popularList=(ListView) findViewById(R.id.sea_other_list);
        searchResultLayout = (LinearLayout) findViewById(R.id.lay_search);
        // INVISIBLE keeps the button's space in the layout until a search reveals it.
        clearButton.setVisibility(View.INVISIBLE);
        
    }

    /**
     * Each search also reloads the popular list. The two replies arrive independently and in no
     * fixed order.
     */
    private void search(final String keyword) {
        loadPopularNovels();
        // Requests page 1 with up to 20 results for the keyword.
        NovelApi.loadNovelsByCategory("search", 1, 20,
                "", keyword, new OrmListCallback() {
		            @Override
		            public void onResponselist(List<? extends BaseOrmModel> result) {
		                // An empty reply clears the results and sets the not-found title. Callers
		                // set the results title right after calling search, so when this reply
		                // arrives later, the not-found message replaces it.
		                if(result.size() > 0) {
		                    searchResults.clear();
		                    searchResults.addAll((List) result);
		                }else {
		                    resultTitle.setText("没有搜索到相关书籍，请确认搜索内容！");
		                    searchResults.clear();
		                }
		                // Skips the adapter and view work once the activity is closing.
		                // searchResults has already been updated by then.
		                if(!SearchActivity.this.isFinishing())
		                {
		                    searchAdapter.clearNotNotify();
		                    searchAdapter.addAll(searchResults);
		                    // Runs after the adapter is refilled, so the height is worked out from
		                    // the new rows.
		                    new ListHeightUtil().setListViewHeight(resultList);
		                }
		            }
        });
    }

    private void loadPopularNovels() {
        NovelApi.loadNovelsByCategory("popularity", 1, 5,
                "", "", new OrmListCallback() {
		            @Override
		            public void onResponselist(List<? extends BaseOrmModel> result) {
		                // Unlike search, an empty reply keeps the previous popular list and its
		                // adapter as they were.
		                if(result.size() > 0) {
		                    popularResults.clear();
		                    popularResults.addAll((List) result);
		                    if(!SearchActivity.this.isFinishing())
		                    {
		                        popularAdapter.clearNotNotify();
		                        popularAdapter.addAll(popularResults);
		                        new ListHeightUtil().setListViewHeight(popularList);
		                    }
		                }
            }
        });
    }

    @Override
    protected void bindListener() {
        backButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only empty text resets the screen to the chips. Typing does not search; only the
                // button or a chip does.
                String key=searchEdit.getText().toString();
                if(key.equals(""))
                {
                    flowLayout.setVisibility(View.VISIBLE);
                    searchResultLayout.setVisibility(View.GONE);
                    resultTitle.setText("热门搜索");
                }
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final NovelModel novel = searchResults.get(position);
                // Records the novel's name together with the current search text before opening
                // the detail screen.
                UserApi.saveSearchHistory(novel.articlename, searchEdit.getText().toString());
                Intent intent = new Intent(SearchActivity.this, NovelInfoActivity.class);
		        intent.putExtra("article", novel);
		        startActivity(intent);
            }
        });
        popularList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Popular rows open details without recording search history.
                final NovelModel novel = popularResults.get(position);

                Intent intent = new Intent(SearchActivity.this, NovelInfoActivity.class);
                intent.putExtra("article", novel);
                startActivity(intent);
            }
        });
    }

    private class SearchClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View view) {
            // A single listener serves the back, clear and search views, telling them apart by
            // identity.
            if(view == backButton) {
                finish();
            } else if(view == clearButton) {
                flowLayout.setVisibility(View.VISIBLE);
                searchResultLayout.setVisibility(View.GONE);
                resultTitle.setText("热门搜索");
                // Emptying the text also fires afterTextChanged, which repeats the same reset.
                searchEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            } else if(view == searchButton) {
                String keyword = searchEdit.getText().toString();
                // Only the exact empty string is rejected. A keyword of spaces still searches.
                if(!"".equals(keyword)) {
                    search(keyword);
                    flowLayout.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                    resultTitle.setText("搜索结果");
                    visible(clearButton);
                }
            }
        }
    }
    /**
     * Instance initializers run during construction, so the listener exists before bindListener
     * attaches it.
     */
    private SearchClickListener clickListener = new SearchClickListener();
    
    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause here pairs with the resume in onResume to bound each session.
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
