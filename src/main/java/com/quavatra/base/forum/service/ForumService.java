/*
 * Maps forum posts and replies to LeanCloud objects and back. The fetch methods run a blocking
 * query on BackgroundTasks, copy each row into a model, and hand the list or the error to deliver,
 * which always calls back on the UI thread. Replies point to their post, and posts to their forum,
 * through pointers built from the model ids. Saving a reply is a chain: upload pictures, save the
 * reply, then update the post's count and sortTime, each step running only after the one before it
 * succeeded.
 */
package com.quavatra.base.forum.service;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.SaveCallback;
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
        /**
         * Exactly one argument is non-null: the list, possibly empty, on success, or the exception
         * on failure.
         */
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
                // Matches posts whose forum pointer has this id; only the id is needed to build
                // the pointer.
                query.whereEqualTo("forum", AVObject.createWithoutData(ForumModel.class.getSimpleName(), forum.id));
                // Pages by value, not by offset: the caller passes the sortTime of the last post
                // on the previous page. For example, a page that ends at sortTime 1000 is followed
                // by cursor 1000, which returns posts below 1000.
                if (cursor > 0) {
                    query.whereLessThan("sortTime", cursor);
                }
                query.orderByDescending("sortTime");
                query.limit(pageSize);
                // Loads the author's user data in the same query, so post.author is filled instead
                // of being a bare pointer.
                query.include("author");

                List<PostModel> posts = null;
                AVException error = null;
                try {
                    // A blocking network call, which is why the whole query runs on
                    // BackgroundTasks.
                    List<AVObject> results = query.find();
                    // Created only after the query succeeds, so on an error posts stays null.
                    posts = new ArrayList<PostModel>();
                    for (AVObject object : results) {
                        PostModel post = new PostModel();
                        post.id = object.getObjectId();
                        post.title = object.getString("title");
                        post.content = object.getString("content");
                        post.author = object.getAVUser("author");
                        post.anonymous = object.getBoolean("anonymous");
                        post.createTime = object.getLong("createTime");
                        post.sortTime = object.getLong("sortTime");
                        post.commentCount = object.getInt("commentCount");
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
                query.whereEqualTo("post", AVObject.createWithoutData(PostModel.class.getSimpleName(), post.id));
                // The server returns newest first; the list is reversed below.
                query.orderByDescending("createTime");
                query.include("user");
                // Both user pointers are included, so each comment carries full user data.
                query.include("replyUser");

                List<CommentModel> comments = null;
                AVException error = null;
                try {
                    List<AVObject> results = query.find();
                    comments = new ArrayList<CommentModel>();
                    for (AVObject object : results) {
                        CommentModel comment = new CommentModel();
                        comment.content = object.getString("content");
                        comment.anonymous = object.getBoolean("anonymous");
                        comment.user = object.getAVUser("user");
                        comment.replyUser = object.getAVUser("replyUser");
                        comment.createTime = object.getLong("createTime");
                        comment.targetType = object.getString("targetType");
                        comment.targetId = object.getString("targetId");
                        // Every comment shares the caller's post object; none gets a copy.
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
    public static void savePost(PostModel post, ForumModel forum, SaveCallback callback) {
        // Runs on the calling thread up to saveInBackground, which does the network work itself.
        AVObject object = new AVObject(PostModel.class.getSimpleName());
        object.put("forum", AVObject.createWithoutData(ForumModel.class.getSimpleName(), forum.id));
        object.put("title", post.title);
        object.put("content", post.content);
        object.put("author", post.author);
        object.put("anonymous", post.anonymous);
        object.put("createTime", post.createTime);
        object.put("sortTime", post.sortTime);
        // A new post starts with no replies, and saveComment raises the count from here.
        object.put("commentCount", 0);
        object.saveInBackground(callback);
    }

    /**
     * Uploads the local pictures in the reply, saves it, and then counts it on its post and
     * moves the post's sortTime to the reply's time. The callback gets the first failure, or null.
     */
    public static void saveComment(final CommentModel comment, final SaveCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Runs first and blocks, so the saved content is what uploadEmbeddedImages
                // returned; the caller's comment object is changed too.
                comment.content = AnswerRepository.uploadEmbeddedImages(comment.content);

                AVObject object = new AVObject(CommentModel.class.getSimpleName());
                object.put("content", comment.content);
                object.put("anonymous", comment.anonymous);
                object.put("user", comment.user);
                object.put("replyUser", comment.replyUser);
                object.put("createTime", comment.createTime);
                object.put("targetType", comment.targetType);
                object.put("targetId", comment.targetId);
                // comment.post must be set and carry an id, because this pointer is the reply
                // row's only link to its post.
                object.put("post", AVObject.createWithoutData(PostModel.class.getSimpleName(), comment.post.id));
                object.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // A failed reply save stops the chain, so the post's count and sortTime
                        // stay as they were.
                        if (e != null) {
                            callback.done(e);
                            return;
                        }
                        AVObject post = AVObject.createWithoutData(PostModel.class.getSimpleName(), comment.post.id);
                        // increment asks the server to add 1 to its stored value, so concurrent
                        // replies are each counted instead of overwriting one another.
                        post.increment("commentCount");
                        // Moves the post to the top of its forum's list, because fetchPosts orders
                        // by sortTime.
                        post.put("sortTime", comment.createTime);
                        // If only this update fails, the reply row is already saved and the
                        // callback still gets the error.
                        post.saveInBackground(callback);
                    }
                });
            }
        });
    }

    private static <T> void deliver(final ResultCallback<T> callback, final List<T> list, final AVException error) {
        // Callbacks touch views, so the result is posted to the UI thread whichever thread ran the
        // query.
        BaseSdk.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(list, error);
            }
        });
    }
}
