/*
 * Shows the posts of one forum, passed in the "forum" extra, as a paged list under a header built
 * in code from the forum's icon, name and description. Paging state lives in cursor, noMoreData
 * and loading: pull-to-refresh resets them and loads the first page, and scrolling to the end
 * loads the next page from cursor. Results from the post-detail and write-post screens, told apart
 * by request code, either refresh the list or swap one edited post into it.
 */
package com.quavatra.base.forum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.quavatra.image.ImageOptions;
import com.quavatra.base.R;
import com.quavatra.base.callback.LoginCallback;
import com.quavatra.base.answer.LoginChecker;
import com.quavatra.base.forum.adapter.PostAdapter;
import com.quavatra.base.forum.service.ForumService;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PostListActivity extends BaseSwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, LoginCallback, AbsListView.OnScrollListener {

    /**
     * Read from the intent in onCreate; the header, the title and every fetch depend on it, so it
     * must be set before initViews runs.
     */
    private ForumModel forum;

    private ImageView backButton;

    private ListView listView;

    private PostAdapter adapter;

    private TextView askButton;

    private int pageSize = 10;

    /**
     * 0 means load the first page; after each non-empty result it holds the sortTime of the last
     * post in the adapter and is passed to fetchPosts as the start of the next page.
     */
    private long cursor = 0;

    /**
     * Set once a page comes back short or empty, so scroll events stop fetching until refresh
     * clears it.
     */
    private boolean noMoreData = false;

    /**
     * onScroll fires many times while the end is in view; this flag lets only one fetch run at a
     * time.
     */
    private boolean loading = false;

    private SwipeRefreshLayout refreshLayout;

    private View emptyView;

    private TextView titleView;

    /**
     * The ids 10000 and 10001 let the RelativeLayout rules put the name right of the icon and the
     * description right of the icon and below the name. The header takes list position 0, so every
     * adapter index is one less than its list position.
     */
    private void addListHeader(ListView listView) {
        RelativeLayout rl = new RelativeLayout(this);

        ImageView image = new ImageView(this);
        image.setId(10000);
        LayoutParams imgLp = new LayoutParams(DensityUtil.dp2px(60), DensityUtil.dp2px(60));
        imgLp.setMargins(DensityUtil.dp2px(20), DensityUtil.dp2px(20), 0, 0);
        ImageLoader.getInstance().displayImage(forum.iconUrl, image,
                ImageOptions.getDisplayOptions());
        rl.addView(image, imgLp);

        TextView name = new TextView(this);
        name.setId(10001);
        name.setTextColor(getResources().getColor(
                R.color.main_text_color_dark));
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        name.setText(forum.name);
        name.setGravity(Gravity.CENTER);

        LayoutParams tvLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(30));
        tvLp.setMargins(DensityUtil.dp2px(18), DensityUtil.dp2px(20), 0, 0);
        tvLp.addRule(RelativeLayout.RIGHT_OF, 10000);
        rl.addView(name, tvLp);

        TextView info = new TextView(this);
        info.setTextColor(getResources().getColor(
                R.color.main_text_color_gray));
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        info.setText(forum.description);
        info.setLines(2);

        LayoutParams infoLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(40));
        infoLp.setMargins(DensityUtil.dp2px(18), 0, 0, 0);
        infoLp.addRule(RelativeLayout.RIGHT_OF, 10000);
        infoLp.addRule(RelativeLayout.BELOW, 10001);

        rl.addView(info, infoLp);
        listView.addHeaderView(rl);
        // The header is added before setAdapter, which older ListView versions require.
        adapter = new PostAdapter();
        listView.setAdapter(adapter);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        askButton = (TextView) findViewById(R.id.tvAsk);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(forum.name);
        emptyView = findViewById(R.id.empty_bg);
        listView = (ListView) findViewById(R.id.list);
        addListHeader(listView);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));

        refreshLayout.setOnRefreshListener(this);

        // show refresh animation immediately:
        refreshLayout.setRefreshing(true);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        askButton.setOnClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Items already shown stay until the first page arrives, when loadPosts clears them because
     * the request started at cursor 0. If a fetch is already running, loadPosts does nothing and
     * the spinner stops when that fetch ends.
     */
    public void refresh() {
        cursor = 0;
        noMoreData = false;
        refreshLayout.setRefreshing(true);

        loadPosts();
    }

    @Override
    public void onRefresh() {
        refresh();
    }


    /**
     * The empty image keeps a 680:268 ratio over the screen width minus 40dp of margins; with
     * screenWidth 1080 and dp2px(40) = 120 the height is 960 * 268 / 680 = 378 px.
     */
    public void showEmptyView() {
        if (adapter.getCount() == 0) {
            emptyView.getLayoutParams().height = (AppInfo.screenWidth - DensityUtil.dp2px(40)) * 268 / 680;
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void loadPosts() {
        if (!loading && !noMoreData) {
            loading = true;
            // Only later pages show the footer indicator; the first page uses the swipe spinner.
            if (cursor > 0) {
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
            }
            // Captured so the callback knows whether this request was for the first page, even
            // though cursor changes before it returns.
            final long from = cursor;
            ForumService.fetchPosts(pageSize, cursor, forum,
                    new ForumService.ResultCallback<PostModel>() {

                        @Override
                        public void onResult(List<PostModel> objectList,
                                             AVException exception) {
                            refreshLayout.setRefreshing(false);
                            loading = false;
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            // Assumed true first, so an error or empty result ends paging. With
                            // pageSize 10, a 10-post result keeps paging on and a 7-post result
                            // stops it.
                            noMoreData = true;
                            if (objectList != null && objectList.size() > 0) {
                                // a full page means there may be more to load
                                if (objectList.size() == pageSize) noMoreData = false;
                                if (from == 0)
                                    adapter.clear();
                                emptyView.setVisibility(View.GONE);
                                adapter.addAll(objectList);
                                // The adapter's last post sets the next start point, so the next
                                // request continues after everything already shown.
                                cursor = adapter.getPost(adapter.getCount() - 1).sortTime;
                                adapter.notifyDataSetChanged();
                            } else {
                                // Reached on empty, null or failed results; showEmptyView only
                                // shows the placeholder if the adapter holds no posts, so earlier
                                // pages stay visible.
                                showEmptyView();
                            }
                        }
                    });
        }
    }

    private static final int REQ_READ = 20001;

    private static final int REQ_WRITE = 20000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new post from the writer reloads everything. An edited post from the detail screen is
        // put in place by id, and result code 10000 from that screen also reloads everything.
        if (requestCode == REQ_WRITE && resultCode == RESULT_OK) {
            refresh();
        } else if (requestCode == REQ_READ && resultCode == RESULT_OK) {
            if (data != null) {
                PostModel post = data.getExtras().getParcelable("post");
                // Each item whose id matches is replaced at the same index, so the list order is
                // kept.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (post.id.equals(adapter.getItems().get(i).id)) {
                        adapter.getItems().remove(i);
                        adapter.getItems().add(i, post);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQ_READ && resultCode == 10000) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            this.finish();
        } else if (v == askButton) {
            // The writer opens only when requireLogin returns false; this activity is passed as
            // the login callback.
            if (!LoginChecker.requireLogin(this, this)) {
                Intent intent = new Intent(this, WritePostActivity.class);
                intent.putExtra("forum", forum);
                startActivityForResult(intent, REQ_WRITE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        try {
            // Without a "forum" parcelable the screen shows a toast and closes. initViews must run
            // before bindListeners and loadPosts, because they use the views and adapter it
            // creates.
            if (getIntent().getExtras() != null && getIntent().getExtras().getParcelable("forum") != null) {
                forum = getIntent().getExtras().getParcelable("forum");
                initViews();
                bindListeners();
                loadPosts();

                // Each of these forum names sends its own analytics event; any other name sends
                // none.
                if (forum.name.equals("娱乐八卦圈")) {
                    MobclickAgent.onEvent(this, "forum_yule");
                } else if (forum.name.equals("情感小天地")) {
                    MobclickAgent.onEvent(this, "forum_情感");
                } else if (forum.name.equals("就是爱自拍")) {
                    MobclickAgent.onEvent(this, "forum_zipai");
                } else if (forum.name.equals("单身姐妹趴")) {
                    MobclickAgent.onEvent(this, "forum_danshen");
                } else if (forum.name.equals("闲聊吐槽圈")) {
                    MobclickAgent.onEvent(this, "forum_xianliao");
                } else if (forum.name.equals("\u517b\u989c\u7d20\u7cc1\u7ba1")) {
                    MobclickAgent.onEvent(this, "forum_yangyan");
                } else if (forum.name.equals("婚后那些事")) {
                    MobclickAgent.onEvent(this, "forum_hunhou");
                }
            } else {
                ToastUtil.show("未找到相应板块");
                finish();
            }
        } catch (NullPointerException ne) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position 0 is the forum header
        if (position != 0) {
            Intent intent = new Intent(this, PostDetailActivity.class);
            // position - 1 turns the list position into the adapter index. The title is turned
            // gray before the detail screen opens, marking the post as read.
            intent.putExtra("post", adapter.getPost(position - 1));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setTextColor(parent.getContext().getResources()
                    .getColor(R.color.main_text_color_gray));
            startActivityForResult(intent, REQ_READ);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible: firstVisibleItem 3 with 4 visible rows reaches a
        // total of 7, header included. loadPosts' flags stop repeat fetches.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPosts();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
