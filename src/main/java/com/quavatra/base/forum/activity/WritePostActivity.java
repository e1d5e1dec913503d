/*
 * Collects a title and body for a new forum post, checks that both are non-empty after trimming,
 * and saves the post through ForumService.savePost while a loading dialog is shown. The forum from
 * the intent supplies the screen title and the post's target forum. On success the activity closes
 * with RESULT_OK. On failure it stays open with the text intact, so the user can send again.
 */
package com.quavatra.base.forum.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.R;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.service.ForumService;
import com.quavatra.base.forum.view.ScrollEditText;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.ToastUtil;
import com.quavatra.base.util.text.TextFormatter;

/**
 * Writes a new post in the forum passed in the "forum" extra. Answers RESULT_OK once it is saved.
 */
public class WritePostActivity extends BaseSwipeBackActivity {

    private ForumModel forum;

    private ImageView backButton;

    private TextView sendButton;

    private EditText titleEdit;

    private ScrollEditText contentEdit;

    private InputMethodManager inputManager;

    /**
     * Both buttons share this listener; NoDoubleClickListener passes their clicks on to
     * onNoDoubleClick.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Hides the keyboard before either action, so it does not stay up over the loading
            // dialog or the screen that follows.
            inputManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            if (v == backButton) {
                onBackPressed();
            } else if (v == sendButton) {
                send();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_post);
        forum = getIntent().getExtras().getParcelable("forum");
        inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        backButton = (ImageView) findViewById(R.id.imgBack);
        sendButton = (TextView) findViewById(R.id.tvEdit);
        titleEdit = (EditText) findViewById(R.id.etPostTitle);
        contentEdit = (ScrollEditText) findViewById(R.id.etSaveContent);
        ((TextView) findViewById(R.id.tvTitle)).setText(forum.name);

        backButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
    }

    private void send() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // The title is checked first, so when both are empty only the title prompt shows.
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show("请输入标题");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入内容");
            return;
        }
        PostModel post = new PostModel();
        post.title = title;
        // Only the content goes through TextFormatter; the title is saved as typed.
        post.content = TextFormatter.format(content);
        post.author = AVUser.getCurrentUser();
        post.anonymous = false;
        post.createTime = System.currentTimeMillis();
        // A new post sorts by its creation time until its first reply moves sortTime.
        post.sortTime = post.createTime;
        showLoading("正在发布...");
        ForumService.savePost(post, forum, new SaveCallback() {
            @Override
            public void done(AVException exception) {
                // Dismissed on both outcomes, before the result is handled.
                dismissLoading();
                if (exception == null) {
                    // No data intent is set, so the caller learns only that a post was saved, not
                    // which one.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show("发帖失败：" + exception.getMessage());
                }
            }
        });
    }
}
