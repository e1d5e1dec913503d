/*
 * Shows one forum post and its replies as numbered rows, and opens the reply screen. The html of
 * the body and of each reply is turned into styled text on a background thread, because embedded
 * pictures are loaded synchronously; the text is then set on the UI thread. Replies are fetched
 * once in onCreate. A reply written here is appended straight from the returned extra instead of
 * being refetched, and the post's count and sortTime are updated locally to match what
 * ForumService.saveComment wrote.
 */
package com.quavatra.base.forum.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatra.base.BaseSdk;
import com.quavatra.base.R;
import com.quavatra.base.answer.LoginChecker;
import com.quavatra.base.callback.LoginCallback;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.service.ForumService;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.BackgroundTasks;
import com.quavatra.base.util.ToastUtil;
import com.quavatra.image.ImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows the post passed in the "post" extra and its replies. A reply written from here is added
 * at once, and the post with its new reply count is handed back as "post" with RESULT_OK.
 */
public class PostDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener, LoginCallback {

    /**
     * Marks results coming back from WriteCommentActivity in onActivityResult.
     */
    private static final int REQ_COMMENT = 20002;

    private PostModel post;

    private ImageView backButton;

    private TextView replyButton;

    private TextView infoView;

    private LinearLayout commentList;

    /**
     * Number of the last reply row added. addComment increments it before use, so rows are
     * numbered from 1; loadComments resets it before rebuilding the list.
     */
    private int floor = 0;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Pictures in the html come from the image cache or are loaded into it; this runs off the UI
     * thread (see showHtml).
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Blocks until the picture is in memory, which is why this getter is only used off the
            // UI thread.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(source, ImageOptions.getDisplayOptions());
            if (bitmap == null) {
                return null;
            }
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            // A new drawable has empty bounds and would draw nothing; this sizes it to the
            // bitmap's pixels.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return drawable;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // The post's fields are read without a null check, so every caller must put a "post"
        // parcel.
        post = getIntent().getExtras().getParcelable("post");

        backButton = (ImageView) findViewById(R.id.imgBack);
        replyButton = (TextView) findViewById(R.id.tvReply);
        infoView = (TextView) findViewById(R.id.post_info);
        commentList = (LinearLayout) findViewById(R.id.comment_list);
        ((TextView) findViewById(R.id.tvTitle)).setText("帖子详情");
        ((TextView) findViewById(R.id.post_title)).setText(post.title);
        showInfo();
        showHtml((TextView) findViewById(R.id.post_content), post.content);

        backButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);

        // Started after the post itself is shown, so the body appears without waiting for the
        // replies.
        loadComments();
    }

    private void showInfo() {
        // Called again after each added reply, so the count shown stays current.
        infoView.setText(dateFormat.format(new Date(post.createTime)) + "  " + post.commentCount + " 回复");
    }

    /**
     * The html is turned into text on a background thread, since its pictures may need loading.
     */
    private void showHtml(final TextView view, final String html) {
        // Null or empty html leaves the view's existing text in place and starts no thread.
        if (TextUtils.isEmpty(html)) {
            return;
        }
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final Spanned text = Html.fromHtml(html, imageGetter, null);
                BaseSdk.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is captured, so the text lands in the right row even when
                        // several conversions finish out of order.
                        view.setText(text);
                    }
                });
            }
        });
    }

    private void loadComments() {
        ForumService.fetchComments(post, new ForumService.ResultCallback<CommentModel>() {
            @Override
            public void onResult(List<CommentModel> objectList, AVException exception) {
                // On failure the rows already shown are kept, and only a toast reports the error.
                if (exception != null) {
                    ToastUtil.show("加载回复失败：" + exception.getMessage());
                    return;
                }
                // Clearing first makes a repeated load replace the list instead of appending to
                // it.
                commentList.removeAllViews();
                floor = 0;
                for (CommentModel comment : objectList) {
                    addComment(comment);
                }
            }
        });
    }

    private void addComment(CommentModel comment) {
        // Incremented before use, so the first reply shows floor 1.
        floor++;
        View row = getLayoutInflater().inflate(R.layout.item_forum_comment, commentList, false);
        ((TextView) row.findViewById(R.id.comment_info)).setText(floor + "楼  "
                + dateFormat.format(new Date(comment.createTime)));
        // The row is added at once with empty content, and its text appears when the conversion
        // finishes.
        showHtml((TextView) row.findViewById(R.id.comment_content), comment.content);
        commentList.addView(row);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == replyButton) {
            // requireLogin returns true after it pops the sign-in dialog, so the reply screen
            // opens only for a signed-in user; this activity is the dialog's callback.
            if (!LoginChecker.requireLogin(this, this)) {
                Intent intent = new Intent(this, WriteCommentActivity.class);
                intent.putExtra("post", post);
                startActivityForResult(intent, REQ_COMMENT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the reply screen finishes without setting a result intent.
        if (requestCode == REQ_COMMENT && resultCode == RESULT_OK && data != null) {
            CommentModel comment = data.getExtras().getParcelable("comment");
            // Takes the next floor number, which matches its place at the end of the oldest-first
            // list.
            addComment(comment);
            // The same change the save made on the server: one more reply, sorted by its time.
            post.commentCount++;
            post.sortTime = comment.createTime;
            showInfo();
            // The result is replaced on every reply, so the caller gets the post with the count
            // after the last reply.
            Intent result = new Intent();
            result.putExtra("post", post);
            setResult(RESULT_OK, result);
        }
    }
}
