package com.quavatra.base.forum.service;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.ay;
import com.quavatra.base.BaseSdk;
import com.quavatra.base.answer.remote.AnswerRepository;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.util.BackgroundTasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes forum posts and replies in LeanCloud, under the class names PostModel and
 * CommentModel. Queries run on BackgroundTasks; results come back on the UI thread.
 */
public class ForumService {

    /**
     * Gets a page of results, or null and the exception when the query failed.
     */
    public interface ResultCallback<T> {
        void onResult(List<T> objectList, AVException exception);
    }

    /**
     * Loads up to pageSize posts of the forum, newest sortTime first. cursor 0 asks for the first
     * page; otherwise only posts with a sortTime below the cursor come.
     */
    public static void fetchPosts(final int pageSize, final long cursor, final ForumModel forum,
                                  final ResultCallback<PostModel> callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                AVQuery<AVObject> query = new AVQuery<AVObject>(PostModel.class.getSimpleName());
                query.a("forum", AVObject.a(ForumModel.class.getSimpleName(), forum.id));
                if (cursor > 0) {
                    query.whereLessThan("sortTime", cursor);
                }
                query.c("sortTime");
                query.c(pageSize);
                query.a("author");

                List<PostModel> posts = null;
                AVException error = null;
                try {
                    List<AVObject> results = query.e();
                    posts = new ArrayList<PostModel>();
                    for (AVObject object : results) {
                        PostModel post = new PostModel();
                        post.id = object.e();
                        post.title = object.k("title");
                        post.content = object.k("content");
                        post.author = object.j("author");
                        post.anonymous = object.f("anonymous");
                        post.createTime = object.h("createTime");
                        post.sortTime = object.h("sortTime");
                        post.commentCount = object.g("commentCount");
                        posts.add(post);
                    }
                } catch (AVException e) {
                    error = e;
                }
                deliver(callback, posts, error);
            }
        });
    }

    /**
     * Loads all replies to the post, oldest first.
     */
    public static void fetchComments(final PostModel post, final ResultCallback<CommentModel> callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                AVQuery<AVObject> query = new AVQuery<AVObject>(CommentModel.class.getSimpleName());
                query.a("post", AVObject.a(PostModel.class.getSimpleName(), post.id));
                query.c("createTime");
                query.a("user");
                query.a("replyUser");

                List<CommentModel> comments = null;
                AVException error = null;
                try {
                    List<AVObject> results = query.e();
                    comments = new ArrayList<CommentModel>();
                    for (AVObject object : results) {
                        CommentModel comment = new CommentModel();
                        comment.content = object.k("content");
                        comment.anonymous = object.f("anonymous");
                        comment.user = object.j("user");
                        comment.replyUser = object.j("replyUser");
                        comment.createTime = object.h("createTime");
                        comment.targetType = object.k("targetType");
                        comment.targetId = object.k("targetId");
                        comment.post = post;
                        comments.add(comment);
                    }
                    // The query orders newest first; a thread reads oldest first.
                    Collections.reverse(comments);
                } catch (AVException e) {
                    error = e;
                }
                deliver(callback, comments, error);
            }
        });
    }

    /**
     * Saves a new post in the forum; its sortTime is set by the caller.
     */
    public static void savePost(PostModel post, ForumModel forum, ay callback) {
        AVObject object = new AVObject(PostModel.class.getSimpleName());
        object.a("forum", AVObject.a(ForumModel.class.getSimpleName(), forum.id));
        object.a("title", (Object) post.title);
        object.a("content", (Object) post.content);
        object.a("author", post.author);
        object.a("anonymous", post.anonymous);
        object.a("createTime", post.createTime);
        object.a("sortTime", post.sortTime);
        object.a("commentCount", 0);
        object.a(callback);
    }

    /**
     * Uploads the local pictures in the reply, saves it, and then counts it on its post and
     * moves the post's sortTime to the reply's time. The callback gets the first failure, or null.
     */
    public static void saveComment(final CommentModel comment, final ay callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                comment.content = AnswerRepository.uploadEmbeddedImages(comment.content);

                AVObject object = new AVObject(CommentModel.class.getSimpleName());
                object.a("content", (Object) comment.content);
                object.a("anonymous", comment.anonymous);
                object.a("user", comment.user);
                object.a("replyUser", comment.replyUser);
                object.a("createTime", comment.createTime);
                object.a("targetType", (Object) comment.targetType);
                object.a("targetId", (Object) comment.targetId);
                object.a("post", AVObject.a(PostModel.class.getSimpleName(), comment.post.id));
                object.a(new ay() {
                    @Override
                    public void b(AVException e) {
                        if (e != null) {
                            callback.b(e);
                            return;
                        }
                        AVObject post = AVObject.a(PostModel.class.getSimpleName(), comment.post.id);
                        post.l("commentCount");
                        post.a("sortTime", comment.createTime);
                        post.a(callback);
                    }
                });
            }
        });
    }

    private static <T> void deliver(final ResultCallback<T> callback, final List<T> list, final AVException error) {
        BaseSdk.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(list, error);
            }
        });
    }
}
