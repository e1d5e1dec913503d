package com.quavatra.base.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixverix.read.AppTest;
import com.quavatra.base.R;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.service.ForumService;
import com.quavatra.photo.PhotoHelper;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PostListActivityTest extends AppTest {

    private static ForumModel forum() {
        ForumModel forum = new ForumModel();
        forum.id = UUID.randomUUID().toString();
        forum.name = "测试板块";
        forum.description = "板块简介";
        return forum;
    }

    private static PostListActivity open(ForumModel forum) {
        return start(PostListActivity.class, new Intent().putExtra("forum", forum));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** J23: empty forum, write a post, see it listed, open it, reply with a picture. */
    @Test
    public void writePostThenReplyWithPicture() throws Exception {
        ForumModel forum = forum();
        final PostListActivity list = open(forum);
        final ListView lv = (ListView) list.findViewById(R.id.list);
        assertEquals(1, lv.getHeaderViewsCount());
        assertEquals("测试板块", text(list, R.id.tvTitle));
        waitFor(() -> list.findViewById(R.id.empty_bg).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.tvAsk).performClick();
        Intent toWrite = started(list);
        final WritePostActivity write = start(WritePostActivity.class, toWrite);
        ((EditText) write.findViewById(R.id.etPostTitle)).setText("第一帖");
        ((EditText) write.findViewById(R.id.etSaveContent)).setText("正文内容");
        write.findViewById(R.id.tvEdit).performClick();
        waitFor(write::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(write).getResultCode());
        Shadows.shadowOf(list).receiveResult(toWrite, Activity.RESULT_OK, null);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.empty_bg).getVisibility());

        View row = lv.getAdapter().getView(1, null, lv);
        lv.performItemClick(row, 1, 1);
        Intent toDetail = started(list);
        final PostDetailActivity detail = start(PostDetailActivity.class, toDetail);
        assertEquals("第一帖", text(detail, R.id.post_title));
        waitFor(() -> text(detail, R.id.post_content).equals("正文内容"));
        assertTrue(text(detail, R.id.post_info).endsWith("0 回复"));

        detail.findViewById(R.id.tvReply).performClick();
        Intent toReply = started(detail);
        WriteCommentActivity reply = start(WriteCommentActivity.class, toReply);
        ShadowActivity replyShadow = Shadows.shadowOf(reply);
        reply.findViewById(R.id.send_pic).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // from the gallery
        Intent pick = replyShadow.getNextStartedActivityForResult().intent;
        File chosen = new File(reply.getCacheDir(), "chosen.jpg");
        picture(chosen);
        replyShadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Intent crop = replyShadow.getNextStartedActivityForResult().intent;
        picture(new File(PhotoHelper.cropUri.getPath()));
        replyShadow.receiveResult(crop, Activity.RESULT_OK, null);
        EditText content = (EditText) reply.findViewById(R.id.etSaveContent);
        assertTrue(content.getText().toString().startsWith("<img src=\"file://" + PhotoHelper.photoDir));
        content.append("看图");
        reply.findViewById(R.id.tvEdit).performClick();
        waitFor(reply::isFinishing);
        Intent result = replyShadow.getResultIntent();
        CommentModel comment = result.getParcelableExtra("comment");
        assertTrue(comment.content, comment.content.contains("avoscloud_files") && comment.content.endsWith("看图"));
        assertFalse(comment.content.contains(PhotoHelper.photoDir));

        Shadows.shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, result);
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.comment_list)).getChildCount());
        assertTrue(text(detail, R.id.post_info).endsWith("1 回复"));

        // The reply is stored: the list shows its count, a new detail screen loads it.
        list.onRefresh();
        waitFor(() -> ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.post_info))
                .getText().toString().startsWith("1 回复"));
        final PostDetailActivity again = start(PostDetailActivity.class, toDetail);
        waitFor(() -> ((ViewGroup) again.findViewById(R.id.comment_list)).getChildCount() == 1);
    }

    /** Paging: each page starts below the last sortTime shown, with no repeats; refresh starts over. */
    @Test
    public void pagesByCursorAndRefreshStartsOver() throws Exception {
        ForumModel forum = forum();
        for (int i = 0; i < 11; i++) {
            save(forum, "p" + i, 1000 + i);
        }
        final PostListActivity list = open(forum);
        final ListView lv = (ListView) list.findViewById(R.id.list);
        waitFor(() -> lv.getAdapter().getCount() >= 11);
        assertEquals("p10", ((PostModel) lv.getAdapter().getItem(1)).title);
        list.onScroll(lv, 0, lv.getAdapter().getCount(), lv.getAdapter().getCount());
        waitFor(() -> lv.getAdapter().getCount() == 12);
        list.onScroll(lv, 0, 12, 12);
        settle(300);
        assertEquals(12, lv.getAdapter().getCount());
        Set<String> titles = new HashSet<String>();
        for (int i = 1; i < 12; i++) {
            titles.add(((PostModel) lv.getAdapter().getItem(i)).title);
        }
        assertEquals(11, titles.size());
        assertEquals("p0", ((PostModel) lv.getAdapter().getItem(11)).title);

        save(forum, "newest", 5000);
        list.onRefresh();
        waitFor(() -> "newest".equals(((PostModel) lv.getAdapter().getItem(1)).title));
    }

    private static void save(ForumModel forum, String title, long time) throws Exception {
        PostModel post = new PostModel();
        post.title = title;
        post.content = title;
        post.author = AVUser.q();
        post.createTime = time;
        post.sortTime = time;
        final boolean[] done = {false};
        ForumService.savePost(post, forum, new com.avos.avoscloud.ay() {
            @Override
            public void b(com.avos.avoscloud.AVException e) {
                done[0] = e == null;
            }
        });
        waitFor(() -> done[0]);
    }
}
