/*
 * Drives the forum screens end to end: PostListActivity for one forum, WritePostActivity to add a
 * post, PostDetailActivity to read it and WriteCommentActivity to reply with a picture.
 * Robolectric does not open the activities an Intent asks for. So each Intent one screen starts is
 * launched by hand, and results are handed back with receiveResult. Every test uses a random forum
 * id to keep posts from other tests out of its list. The list's adapter includes one header row,
 * so row 1 is the newest post.
 */
package com.quavatra.base.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.*;

import com.avos.avoscloud.*;
import com.ixverix.read.AppTest;
import com.quavatra.base.R;
import com.quavatra.base.forum.model.*;
import com.quavatra.base.forum.service.ForumService;
import com.quavatra.photo.PhotoHelper;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.FileOutputStream;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PostListActivityTest extends AppTest {

    private final ForumModel forum = new ForumModel();
    private PostListActivity list;
    private ListView lv;

    private void open() {
        // Keeps an id the test has already set, because pagesByCursorAndRefreshStartsOver saves
        // its posts under that id before opening. Otherwise a fresh id is made.
        forum.id = forum.id != null ? forum.id : UUID.randomUUID().toString();
        forum.name = "f";
        list = start(PostListActivity.class, new Intent().putExtra("forum", forum));
        lv = (ListView) list.findViewById(R.id.list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String title(int row) {
        return ((PostModel) lv.getAdapter().getItem(row)).title;
    }

    /** Empty forum; write a post, see it listed, open it, reply with a picture. */
    @Test
    public void writePostThenReplyWithPicture() throws Exception {
        open();
        assertEquals(1, lv.getHeaderViewsCount());
        // A new forum has no posts, so the empty background is what shows.
        waitFor(() -> list.findViewById(R.id.empty_bg).isShown());
        list.findViewById(R.id.tvAsk).performClick();
        Intent toWrite = started(list);
        WritePostActivity write = start(WritePostActivity.class, toWrite);
        ((EditText) write.findViewById(R.id.etPostTitle)).setText("T");
        ((EditText) write.findViewById(R.id.etSaveContent)).setText("第一段\n第二段");
        write.findViewById(R.id.tvEdit).performClick();
        waitFor(write::isFinishing);
        // The writer's result code is returned to the list under the Intent that started the
        // writer. Two rows then means the header plus the new post.
        shadowOf(list).receiveResult(toWrite, shadowOf(write).getResultCode(), null);
        waitFor(() -> lv.getAdapter().getCount() == 2);

        // Clicking row 1 opens the post; the detail Intent the list started is launched by hand
        // below.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        PostDetailActivity detail = start(PostDetailActivity.class, started(list));
        assertEquals("T", text(detail, R.id.post_title));
        waitFor(() -> text(detail, R.id.post_content).equals("第一段\n第二段"));
        detail.findViewById(R.id.tvReply).performClick();
        Intent toReply = started(detail);
        WriteCommentActivity reply = start(WriteCommentActivity.class, toReply);
        ShadowActivity shadow = shadowOf(reply);
        reply.findViewById(R.id.send_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // from the gallery
        // -1 is RESULT_OK, with the gallery's picked image as the data.
        shadow.receiveResult(started(reply), -1, new Intent().setData(Uri.parse("file:///p.jpg")));
        Intent crop = started(reply);   // the cropper writes its picture to cropUri
        // No cropper runs, so the test writes a 40x30 JPEG to cropUri itself before reporting the
        // crop as done.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(PhotoHelper.cropUri.getPath()));
        shadow.receiveResult(crop, -1, null);   // RESULT_OK
        EditText content = (EditText) reply.findViewById(R.id.etSaveContent);
        // The cropped picture enters the text as an img tag pointing at a file in photoDir;
        // sending is expected to replace it with an uploaded url.
        assertTrue(content.getText().toString().startsWith("<img src=\"file://" + PhotoHelper.photoDir));
        content.append("看图");
        reply.findViewById(R.id.tvEdit).performClick();
        waitFor(reply::isFinishing);
        String comment = ((CommentModel) shadow.getResultIntent().getParcelableExtra("comment")).content;
        // avoscloud_files in the text shows the picture's url was replaced by the uploaded one,
        // and the typed text stays at the end.
        assertTrue(comment, comment.contains("avoscloud_files") && comment.endsWith("看图"));

        // The detail screen gets the same result Intent, carrying the new CommentModel, so it can
        // show the reply without reloading.
        shadowOf(detail).receiveResult(toReply, -1, shadow.getResultIntent());
        assertTrue(text(detail, R.id.post_info).endsWith("1 回复"));
        TextView shown = detail.findViewById(R.id.comment_list).findViewById(R.id.comment_content);
        // The img tag is rendered as an image span over the object replacement character U+FFFC,
        // followed by a newline and the typed text.
        waitFor(() -> shown.getText().toString().equals("\uFFFC\n看图"));
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, 1, ImageSpan.class).length);
        list.onRefresh();   // the reply is stored and counted on its post
        waitFor(() -> ((PostModel) lv.getAdapter().getItem(1)).commentCount == 1);
    }

    /** Paging: a page starts below the last sortTime shown, also when a refresh comes meanwhile; refresh starts over. */
    @Test
    public void pagesByCursorAndRefreshStartsOver() throws Exception {
        forum.id = UUID.randomUUID().toString();
        // Eleven posts p0 to p10 with sortTime 1000 to 1010, so p10 is newest and comes first.
        for (int i = 0; i < 11; i++) save("p" + i, 1000 + i);
        open();
        // With the header, 11 rows means at least ten posts came on the first page. The later
        // count of 12 is the header plus all eleven.
        waitFor(() -> lv.getAdapter().getCount() >= 11);
        assertEquals("p10", title(1));
        // Reports the last of 11 rows as visible, which asks for the next page.
        list.onScroll(lv, 0, 11, 11);
        list.onRefresh();   // pulled while the next page is still on its way
        // Exactly 12 rows, with p10 first and p0 last, shows that the page and the refresh
        // together neither repeated nor dropped a post.
        waitFor(() -> lv.getAdapter().getCount() == 12);
        assertEquals("p10", title(1));
        assertEquals("p0", title(11));
        // sortTime 5000 is above every other post's, so after a refresh "new" must be row 1.
        save("new", 5000);
        list.onRefresh();
        waitFor(() -> "new".equals(title(1)));
    }

    private void save(String title, long time) throws Exception {
        PostModel post = new PostModel();
        post.title = title;
        post.author = AVUser.getCurrentUser();
        post.sortTime = time;
        boolean[] done = {false};
        ForumService.savePost(post, forum, new SaveCallback() {
            @Override
            public void done(AVException e) {
                done[0] = e == null;
            }
        });
        waitFor(() -> done[0]);
    }
}
