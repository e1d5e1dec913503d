/*
 * Reads and writes question and answer records through the AVOSCloud SDK and maps them to the
 * app's AnswerModel and QuestionModel objects. Each loader builds a paged AVQuery with skip = page
 * × pageSize and runs it blocking on a BackgroundTasks thread. It copies each row's fields into
 * models and posts the list, or null, to ListCallback on the UI thread. Saves turn a model into an
 * AVObject and hand the result to the caller's SaveCallback through saveInBackground. View and
 * like counters check a per-id flag in AnswerPrefs and skip the server increment once that flag is
 * stored.
 */
package com.quavatra.base.answer.remote;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.AVFile;
import com.quavatra.photo.PhotoHelper;
import com.quavatra.base.BaseSdk;
import com.quavatra.base.answer.cache.AnswerPrefs;
import com.quavatra.base.answer.model.AnswerModel;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.model.QuestionModel;
import com.quavatra.base.util.BackgroundTasks;
import com.quavatra.base.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; every member is static.
 */
public class AnswerRepository {

    /**
     * Loads answers to questions posted by AVUser.getCurrentUser(). Each answer carries its replyTo question.
     * The callback gets null both when nothing matches and when the query fails.
     */
    public static void loadAnswersToMyQuestions(final int page, final int pageSize, final ListCallback callback) {
        // find() blocks on the network, so the whole query runs on a background thread and only
        // the callback is moved back to the UI thread.
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                int limit = pageSize;
                // Pages are zero-based: page 0 with pageSize 20 skips 0 rows, and page 2 skips 40.
                int skip = page * pageSize;

                AVQuery<AVObject> questionQuery = new AVQuery<AVObject>(QuestionModel.class.getSimpleName());
                questionQuery.whereEqualTo("user", AVUser.getCurrentUser());

                AVQuery<AVObject> query = new AVQuery<AVObject>(AnswerModel.class.getSimpleName());
                // questionQuery is never run by itself; it is passed as the value compared with
                // "replyTo", so the match depends on which questions the current user posted.
                query.whereEqualTo("replyTo", questionQuery);
                // Answers whose delete flag is true are filtered out on the server.
                query.whereEqualTo("delete", false);
                query.orderByDescending("createdAt");
                query.skip(skip);
                query.limit(limit);
                // The include calls make the server return the referenced user and question filled
                // in, so getAVUser and getAVObject in the loop read their fields without another
                // request.
                query.include("user");
                query.include("replyTo");

                try {
                    List<AVObject> results = query.find();
                    // An empty page is handled like a missing result, and the callback gets null
                    // rather than an empty list.
                    if (results != null && results.size() > 0) {
                        final List<BaseModel> models = new ArrayList<BaseModel>();
                        for (int i = 0; i < results.size(); i++) {
                            AVObject object = results.get(i);

                            AnswerModel answerModel = new AnswerModel();
                            answerModel.version = object.getInt("version");
                            answerModel.objectId = object.getObjectId();
                            answerModel.author = object.getAVUser("user");
                            answerModel.content = object.getString("content");
                            answerModel.isAnonymous = object.getBoolean("anonymous");
                            answerModel.isChecked = object.getBoolean("checked");
                            answerModel.isDeleted = object.getBoolean("delete");

                            answerModel.createTime = object.getLong("createTime");
                            answerModel.updateTime = object.getLong("updateTime");

                            answerModel.viewerCount = object.getInt("viewerCount");
                            answerModel.likeCount = object.getInt("like");

                            // The question is read from the included replyTo object and attached
                            // to each answer as answerModel.question.
                            AVObject objectQuestion = object.getAVObject("replyTo");
                            QuestionModel questionModel = new QuestionModel();
                            questionModel.version = objectQuestion.getInt("version");
                            questionModel.objectId = objectQuestion.getObjectId();
                            questionModel.author = objectQuestion.getAVUser("user");
                            questionModel.content = objectQuestion.getString("content");
                            questionModel.isAnonymous = objectQuestion.getBoolean("anonymous");
                            questionModel.isChecked = objectQuestion.getBoolean("checked");
                            questionModel.isDeleted = objectQuestion.getBoolean("delete");

                            questionModel.createTime = objectQuestion.getLong("createTime");
                            questionModel.updateTime = objectQuestion.getLong("updateTime");

                            questionModel.viewerCount = objectQuestion.getInt("viewerCount");
                            questionModel.answerCount = i;

                            answerModel.question = questionModel;

                            models.add(answerModel);
                        }
                        // models is fully built before it is posted, and it is final so the
                        // UI-thread Runnable can capture it.
                        BaseSdk.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(models);
                            }
                        });
                    } else {
                        BaseSdk.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null);
                            }
                        });
                    }

                } catch (AVException e) {
                    // The error text is shown to the user after a "query failed" label, and then
                    // the callback still runs with null.
                    ToastUtil.show("查询失败：" + e.getMessage());
                    BaseSdk.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads questions, optionally only those of AVUser.getCurrentUser(). A second query is built for every row
     * on this same background thread, so cost grows with page size.
     */
    public static void loadQuestions(final int page, final int pageSize, final boolean mineOnly, final ListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                int limit = pageSize;
                // Paging works as in the other loaders: skip = page × pageSize.
                int skip = page * pageSize;

                AVQuery<AVObject> query = new AVQuery<AVObject>(QuestionModel.class.getSimpleName());
                query.orderByDescending("createdAt");
                query.skip(skip);
                query.limit(limit);
                // Only questions not marked deleted are returned.
                query.whereEqualTo("delete", false);
                query.include("user");
                // Without mineOnly, questions from all users are listed.
                if (mineOnly) {
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                }

                try {
                    List<AVObject> results = query.find();
                    // Unlike the two answer loaders, only a null result becomes null here, and an
                    // empty page reaches the callback as an empty list.
                    if (results != null) {
                        final ArrayList<BaseModel> models = new ArrayList<BaseModel>();
                        for (int i = 0; i < results.size(); i++) {
                            AVObject object = results.get(i);

                            QuestionModel questionModel = new QuestionModel();
                            questionModel.version = object.getInt("version");
                            questionModel.objectId = object.getObjectId();
                            questionModel.author = object.getAVUser("user");
                            questionModel.content = object.getString("content");
                            questionModel.isAnonymous = object.getBoolean("anonymous");
                            questionModel.isChecked = object.getBoolean("checked");
                            questionModel.isDeleted = object.getBoolean("delete");

                            questionModel.createTime = object.getLong("createTime");
                            questionModel.updateTime = object.getLong("updateTime");

                            questionModel.viewerCount = object.getInt("viewerCount");

                            // Per-question query on AnswerModel keyed by this row's object; its
                            // result fills answerCount.
                            AVQuery<AVObject> subQuery = new AVQuery<AVObject>(AnswerModel.class.getSimpleName());
                            subQuery.whereEqualTo("replyTo", object);
                            // count() counts every AnswerModel row whose replyTo is this question,
                            // with no delete filter. An AVException thrown here leaves the loop
                            // through the outer catch, so the whole page is reported as null.
                            questionModel.answerCount = subQuery.count();

                            models.add(questionModel);
                        }
                        BaseSdk.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(models);
                            }
                        });
                    } else {
                        BaseSdk.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null);
                            }
                        });
                    }
                } catch (AVException e) {
                    ToastUtil.show("查询失败：" + e.getMessage());
                    BaseSdk.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * type 0 makes replyToId a question id; any other value makes it an answer id. The caller's
     * answer.content is rewritten in place during the upload step.
     */
    public static void saveAnswer(final AnswerModel answer, final int type, final String replyToId, final SaveCallback callback) {
        // Image uploads block, so this work runs on a background thread. The final save is
        // asynchronous and reports to callback.
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                answer.content = uploadEmbeddedImages(answer.content);

                AVObject object = new AVObject(AnswerModel.class.getSimpleName());
                object.put("version", answer.version);
                object.put("user", answer.author);
                object.put("content", answer.content);
                object.put("anonymous", answer.isAnonymous);
                object.put("checked", answer.isChecked);
                object.put("delete", answer.isDeleted);

                // Both timestamps come from the model as given; nothing here sets them.
                object.put("createTime", answer.createTime);
                object.put("updateTime", answer.updateTime);

                // viewerCount and like are not written for a new answer. They only change later
                // through addAnswerViewCount and likeAnswer.
                object.put("type", type);
                // 类型 0 回复问题，其余回复回答
                if (type == 0) {
                    // createWithoutData builds a pointer from the id alone, without fetching the
                    // question.
                    object.put("replyTo", AVObject.createWithoutData(QuestionModel.class.getSimpleName(), replyToId));
                } else {
                    object.put("replyTo", AVObject.createWithoutData(AnswerModel.class.getSimpleName(), replyToId));
                }
                object.put("type", type);
                object.saveInBackground(callback);
            }
        });
    }

    /**
     * Runs on the caller's thread and copies question.content as given. Unlike saveAnswer, no
     * embedded images are processed here.
     */
    public static void saveQuestion(QuestionModel question, SaveCallback callback) {
        // Everything here runs on the caller's thread up to saveInBackground, which does the
        // network work.
        AVObject object = new AVObject(QuestionModel.class.getSimpleName());
        object.put("version", question.version);
        object.put("user", question.author);
        object.put("content", question.content);
        object.put("anonymous", question.isAnonymous);
        object.put("checked", question.isChecked);
        object.put("delete", question.isDeleted);

        object.put("createTime", question.createTime);
        object.put("updateTime", question.updateTime);

        // answerCount is not stored. loadQuestions computes it with a count query each time it
        // loads.
        object.put("viewerCount", question.viewerCount);
        object.saveInBackground(callback);
    }

    /**
     * The flag check and the increment run on the caller's thread, except the save itself.
     * increment() asks the server to add to the stored value rather than overwrite it, so counts
     * from different devices accumulate.
     */
    public static void addQuestionViewCount(final String questionId) {
        // 有提交过相同的请求就通过了
        if (TextUtils.isEmpty(AnswerPrefs.getCachedValue("question_viewer_" + questionId))) {
            // Only the pointer and the counter change are sent; the question is not fetched first.
            AVObject object = AVObject.createWithoutData(QuestionModel.class.getSimpleName(), questionId);
            object.increment("viewerCount");
            // With fetch-when-save, the server sends back the updated values into this local
            // object, which is not used afterwards.
            object.setFetchWhenSave(true);
            // done() stores the flag whether or not e is null, so a failed increment is not tried
            // again on later views.
            object.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // 有提交过相同的请求就通过了
                    AnswerPrefs.putCachedValue("question_viewer_" + questionId, "true");
                }
            });
        }
    }

    /**
     * With mineOnly, questionId is not used and answers by AVUser.getCurrentUser() are loaded. Otherwise all
     * answers replying to questionId are loaded. Empty or failed results reach the callback as
     * null.
     */
    public static void loadAnswers(final String questionId, final int page, final int pageSize, final boolean mineOnly, final ListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                int limit = pageSize;
                int skip = page * pageSize;

                AVQuery<AVObject> query = new AVQuery<AVObject>(AnswerModel.class.getSimpleName());
                // Both branches include replyTo, but only the mineOnly branch reads it below.
                if (mineOnly) {
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                    query.include("replyTo");
                } else {
                    // questionId is turned into a pointer without a lookup, so an unknown id
                    // simply matches no answers.
                    query.whereEqualTo("replyTo", AVObject.createWithoutData(QuestionModel.class.getSimpleName(), questionId));
                    query.include("replyTo");
                }
                query.whereEqualTo("delete", false);
                query.orderByDescending("createdAt");
                query.skip(skip);
                query.limit(limit);
                query.include("user");

                try {
                    List<AVObject> results = query.find();
                    // Empty and null results both map to a null callback.
                    if (results != null && results.size() > 0) {
                        final List<BaseModel> models = new ArrayList<BaseModel>();
                        for (int i = 0; i < results.size(); i++) {
                            AVObject object = results.get(i);

                            AnswerModel answerModel = new AnswerModel();
                            answerModel.version = object.getInt("version");
                            answerModel.objectId = object.getObjectId();
                            answerModel.author = object.getAVUser("user");
                            answerModel.content = object.getString("content");
                            answerModel.isAnonymous = object.getBoolean("anonymous");
                            answerModel.isChecked = object.getBoolean("checked");
                            answerModel.isDeleted = object.getBoolean("delete");

                            answerModel.createTime = object.getLong("createTime");
                            answerModel.updateTime = object.getLong("updateTime");

                            answerModel.viewerCount = object.getInt("viewerCount");
                            answerModel.likeCount = object.getInt("like");

                            // Outside mineOnly, answerModel.question is left unset, since the
                            // caller already knows the question from questionId.
                            if (mineOnly) {
                                AVObject objectQuestion = object.getAVObject("replyTo");
                                QuestionModel questionModel = new QuestionModel();
                                questionModel.version = objectQuestion.getInt("version");
                                questionModel.objectId = objectQuestion.getObjectId();
                                questionModel.author = objectQuestion.getAVUser("user");
                                questionModel.content = objectQuestion.getString("content");
                                questionModel.isAnonymous = objectQuestion.getBoolean("anonymous");
                                questionModel.isChecked = objectQuestion.getBoolean("checked");
                                questionModel.isDeleted = objectQuestion.getBoolean("delete");

                                questionModel.createTime = objectQuestion.getLong("createTime");
                                questionModel.updateTime = objectQuestion.getLong("updateTime");

                                questionModel.viewerCount = objectQuestion.getInt("viewerCount");
                                questionModel.answerCount = i;

                                answerModel.question = questionModel;
                            }

                            models.add(answerModel);
                        }
                        BaseSdk.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(models);
                            }
                        });
                    } else {
                        BaseSdk.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null);
                            }
                        });
                    }

                } catch (AVException e) {
                    ToastUtil.show("查询失败：" + e.getMessage());
                    BaseSdk.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same once-per-id scheme as addQuestionViewCount. The "answer_viewer_" prefix keeps
     * these keys apart from question keys in the shared prefs file.
     */
    public static void addAnswerViewCount(final String answerId) {
        // 有提交过相同的请求就通过了
        if (TextUtils.isEmpty(AnswerPrefs.getCachedValue("answer_viewer_" + answerId))) {
            AVObject object = AVObject.createWithoutData(AnswerModel.class.getSimpleName(), answerId);
            object.increment("viewerCount");
            object.setFetchWhenSave(true);
            object.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // 有提交过相同的请求就通过了
                    AnswerPrefs.putCachedValue("answer_viewer_" + answerId, "true");
                }
            });
        }
    }

    /**
     * The flag key holds only the answer id, so it applies to this app install and not to a
     * particular AVUser.
     */
    public static void likeAnswer(final String answerId) {
        // 有提交过相同的请求就通过了
        if (TextUtils.isEmpty(AnswerPrefs.getCachedValue("answer_like_" + answerId))) {
            AVObject object = AVObject.createWithoutData(AnswerModel.class.getSimpleName(), answerId);
            object.increment("like");
            object.setFetchWhenSave(true);
            object.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // Unlike the view counters, the flag is stored only on success, so a failed
                    // like can be sent again. On failure, a toast shows the error after a "like
                    // failed" label.
                    if(e == null){
                        // 有提交过相同的请求就通过了
                        AnswerPrefs.putCachedValue("answer_like_" + answerId, "true");
                    }else{
                        ToastUtil.show("点赞失败：" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Every loader here calls onResult on the UI thread, and models may be null for empty or
     * failed queries.
     */
    public interface ListCallback {
        void onResult(List<BaseModel> models);
    }

    public static String uploadEmbeddedImages(String content) {
        int pos = 0;
        while (content.indexOf("<img src=\"file://", pos) != -1) {
            int tagStart = content.indexOf("<img src=\"file://", pos);
            // Every matching tag must end with "/>. Otherwise tagEnd is -1 and the substring below
            // throws outside the try.
            int tagEnd = content.indexOf("\"/>", tagStart);

            String imgPath = content.substring(tagStart + "<img src=\"file://".length(), tagEnd);

            String url = null;
            try {
                // The remote file name is the path's hashCode as a decimal string, with "" forcing
                // the int into a String. Two different paths can therefore share a name.
                AVFile file = AVFile.withAbsoluteLocalPath("" + imgPath.hashCode(), imgPath);
                file.save();
                url = file.getUrl();

                // replace() swaps every occurrence of this path, so an image embedded twice is
                // uploaded once and both tags get the URL.
                content = content.replace("file://" + imgPath, url);
                // pos moves past the first "/> found from the previous position, 3 being the
                // length of "/>.
                pos = content.indexOf("\"/>", pos) + 3;

                File source = new File(imgPath);// 源文件路径
                // The local file is moved under PhotoHelper.photoDir, named by the URL's hash
                // code. After this it no longer exists at imgPath.
                File dest = new File(PhotoHelper.photoDir + url.hashCode());// 目标文件路径
                // renameTo reports failure by returning false, not by throwing. A failed move
                // leaves the file at imgPath and does not reach the catch.
                source.renameTo(dest);
            } catch (Exception e) {
                e.printStackTrace();
                // 跳过上传失败的图片
                pos = tagEnd + 3;
            }
        }

        return content;
    }

}
