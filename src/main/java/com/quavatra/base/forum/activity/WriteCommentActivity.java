package com.quavatra.base.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.photo.PhotoHelper;
import com.quavatra.base.R;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.forum.service.ForumService;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.view.ScrollEditText;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.KeyboardAdjuster;
import com.quavatra.base.util.ToastUtil;
import com.quavatra.base.util.text.TextFormatter;

public class WriteCommentActivity extends BaseSwipeBackActivity {

    private TextView titleView;

    private ImageView backButton;

    private TextView sendButton;

    private ScrollEditText contentEdit;

    private PostModel post;

    private InputMethodManager inputManager;

    /**
     * One NoDoubleClickListener serves back, send and the editor, so a quick second tap on send
     * does not post twice.
     */
    private ReplyClickListener clickListener = new ReplyClickListener();

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);

        titleView = (TextView) findViewById(R.id.tvTitle);

        sendButton = (TextView) findViewById(R.id.tvEdit);
        sendButton.setText("回帖");

        contentEdit = (ScrollEditText) findViewById(R.id.etSaveContent);
        // sendPicButton is declared further down, next to its listener.
        sendPicButton = (ImageView) findViewById(R.id.send_pic);
    }

    private void setupViews() {
        inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        titleView.setText("");
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // Built with the bottom layout so that layout can be adjusted while the soft keyboard is
        // open.
        KeyboardAdjuster adjuster = new KeyboardAdjuster(this,
                findViewById(R.id.bottom_layout));
        adjuster.adjust();
    }

    private class ReplyClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == backButton) {
                inputManager.hideSoftInputFromWindow(
                        contentEdit.getWindowToken(), 0);
                onBackPressed();
            } else if (v == sendButton) {
                // Text that is only whitespace counts as empty and is not sent.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtil.show("你还没有回复哦~");
                } else {
                    final String content = TextFormatter.format(contentEdit.getText()
                            .toString().trim());
                    showLoading("正在回复...");
                    inputManager.hideSoftInputFromWindow(
                            contentEdit.getWindowToken(), 0);
                    final CommentModel comment = new CommentModel();
                    // Non-anonymous by default; only the author of an anonymous post keeps
                    // anonymity, below.
                    comment.anonymous = false;
                    comment.content = content;
                    comment.user = AVUser.getCurrentUser();
                    // the post's author replying to an anonymous post stays anonymous
                    if (comment.user.getObjectId().equals(post.author.getObjectId()) && post.anonymous) {
                        comment.anonymous = true;
                    }
                    // The reply is addressed to the post's author and tied to the post by
                    // targetType "PostModel" and targetId.
                    comment.replyUser = post.author;
                    comment.createTime = System
                            .currentTimeMillis();
                    comment.targetType = "PostModel";
                    comment.targetId = post.id;
                    comment.post = post;
                    showLoading("正在提交评论...");
                    ForumService.saveComment(comment, new SaveCallback() {

                        @Override
                        public void done(AVException exception) {
                            // The loading dialog closes on both outcomes. On failure the screen
                            // stays open with the text intact, so the user can send again.
                            dismissLoading();
                            if (exception == null) {
                                Intent result = new Intent();
                                result.putExtra("comment", comment);
                                setResult(RESULT_OK, result);
                                finish();
                            } else {
                                ToastUtil.show("回帖失败：" + exception.getMessage());
                            }
                        }
                    });
                }

            }
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        // Taps on the editor match neither branch of onNoDoubleClick, so they do nothing there.
        contentEdit.setOnClickListener(clickListener);
        sendPicButton.setOnClickListener(picClickListener);
    }

    private ImageView sendPicButton;

    private View.OnClickListener picClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == sendPicButton) {
                PhotoHelper.choosePhoto(WriteCommentActivity.this);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1, 0 and 3 hand a captured or chosen image to PhotoHelper.handleUri. Code 2
        // receives the cropped result and inserts it into the text.
        switch (requestCode) {
            case 1:
                if (resultCode != Activity.RESULT_CANCELED) {
                    PhotoHelper.handleUri(this, PhotoHelper.cameraUri);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = null;
                    try {
                        // A read failure shows the message and leaves the text unchanged.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                                PhotoHelper.cropUri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtil.show("错误：" + ex.getMessage());
                        break;
                    }
                    String path = PhotoHelper.saveBitmap(bitmap);
                    if (path == null) {
                        ToastUtil.show("图片保存失败");
                        break;
                    }
                    ImageSpan imgSpan = PhotoHelper.createImageSpan(this, path);
                    // The text holds the image tag and its file path, so the path is saved with
                    // the content. The span spans the whole tag, so the editor shows the picture
                    // in its place.
                    SpannableString spanString = new SpannableString("<img src=\"file://" +
                            path + "\"/>");
                    spanString.setSpan(imgSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Editable et = contentEdit.getEditableText();//获取EditText的text
                    int start = contentEdit.getSelectionStart();//获取光标所在位置
                    // A missing cursor (-1) or one at the very end appends the image; otherwise it
                    // is inserted where the cursor is.
                    if (start < 0 || start >= et.length()) {
                        et.append(spanString);//光标越界，追加到最后
                    } else {
                        et.insert(start, spanString);//光标没有越界，正常插入
                    }
                    et.insert(start + spanString.length(), "\n");
                }
                break;
            case 0:
            case 3:
                if (resultCode != Activity.RESULT_CANCELED) {
                    PhotoHelper.handleUri(this, data.getData());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_answer);
        // The "post" extra must be present before the views are set up, because sending reads its
        // id, author and anonymity.
        post = getIntent().getExtras().getParcelable("post");
        initViews();
        setupViews();
        bindListeners();
    }
}
