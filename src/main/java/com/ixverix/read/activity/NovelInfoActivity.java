/*
 * Shows one novel's details and whether it is already on the shelf, which is read from the local
 * NovelLibModel table by article id. Adding writes that row and may report the user's first add to
 * the server once. Reading opens the reader directly, and the chapter list opens ChapterActivity
 * for a result. Both of these paths end in onReadStarted, which closes this page only when it was
 * opened for a result.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.manager.PrefsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixverix.read.R;
import com.ixverix.read.api.ToastUtils;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.user.StringCache;
import com.ixverix.read.user.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍详情: the novel given as the "article" extra, with add to shelf, read and the chapter list.
 * The reader opens it for request 1001 and closes itself when reading starts from here.
 */
public class NovelInfoActivity extends BaseNoSwipActivity {
    private NovelModel novel;
    private ImageView coverView;
    private TextView nameText, authorText, sortText, wordCountText, infoText;
    private TextView addLibButton, readButton, chapterButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_info;
    }

    @Override
    protected void initHolder() {
        coverView = (ImageView) findViewById(R.id.novel_info_cover);
        nameText = (TextView) findViewById(R.id.novel_info_name);
        authorText = (TextView) findViewById(R.id.novel_info_author);
        sortText = (TextView) findViewById(R.id.novel_info_sort);
        wordCountText = (TextView) findViewById(R.id.novel_info_words);
        infoText = (TextView) findViewById(R.id.novel_info_intro);
        addLibButton = (TextView) findViewById(R.id.novel_info_add);
        readButton = (TextView) findViewById(R.id.novel_info_read);
        chapterButton = (TextView) findViewById(R.id.novel_info_chapters);
    }

    @Override
    protected void initData() {
        // The extra is required: every later step reads novel without a null check.
        novel = (NovelModel) getIntent().getSerializableExtra("article");
        ImageLoader.getInstance().displayImage(novel.cover, coverView);
        nameText.setText(novel.articlename);
        authorText.setText(novel.author + "  著");
        sortText.setText(StringCache.cache.get(novel.Sortid));
        wordCountText.setText(novel.wordCountStr);
        infoText.setText(novel.info);
        showLibState();
    }

    private Map<String, Object> articleParams() {
        // The same one-key filter is the query in showLibState and the match passed to
        // saveOrUpdate, so both go by articleId.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("articleId", novel.articleid);
        return params;
    }

    private void showLibState() {
        // A null or empty result leaves the button as laid out; nothing here turns it back to
        // enabled, so once the book is in, it stays disabled for the life of the page.
        List<NovLibModel> models = DaoUtils.queryByMap(articleParams(), NovLibModel.class);
        if (models != null && models.size() > 0) {
            addLibButton.setText("已在书架");
            addLibButton.setEnabled(false);
        }
    }

    /**
     * Opened by the reader (request 1001): RESULT_OK closes that reader, and this page goes too.
     */
    private void onReadStarted() {
        // getCallingActivity is non-null only for a start made for a result; a page opened with
        // plain startActivity, as from the list screens, stays open under the reader.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addLibButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // As in the reader's add-to-shelf: the first add is reported once for the task
                // list, and the shelf asks for update badges again.
                if (UserSession.isLoggedIn() && TextUtils.isEmpty(PrefsManager.getInstance().getString("first_add_lib"))) {
                    UserApi.reportFirstAddLib(UserSession.getCurrentUser().userName, new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            if (response.toString().equals("success!")) {
                                PrefsManager.getInstance().putString("first_add_lib", "0");
                            }
                        }
                    });
                }
                PrefsManager.getInstance().putLong("last_request_time2", 0L);
                // The row records when the book was added; an existing row for the article is
                // matched by articleParams.
                DaoUtils.saveOrUpdate(new NovLibModel(novel, System.currentTimeMillis()), articleParams());
                ToastUtils.showToast("已加入书架");
                // Re-queries the table so the button shows the shelf state at once.
                showLibState();
            }
        });
        readButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ReadActivity.launch(NovelInfoActivity.this, novel, "");
                onReadStarted();
            }
        });
        chapterButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, ChapterActivity.class);
                intent.putExtra("novelChap", novel);
                // Request code 1 is the one onActivityResult checks; ChapterActivity gets the
                // whole novel as its "novelChap" extra.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChapterActivity answers RESULT_OK once it has opened the reader.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            onReadStarted();
        }
    }
}
