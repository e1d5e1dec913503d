package com.quavatra.base.answer.remote;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.ay;
import com.ixverix.read.AppTest;
import com.quavatra.base.answer.model.AnswerModel;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.model.QuestionModel;
import com.quavatra.photo.PhotoHelper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AnswerRepositoryTest extends AppTest {

    private static List<BaseModel> load(Consumer<AnswerRepository.ListCallback> call) throws Exception {
        final Object[] result = {null, false};
        call.accept(models -> { result[0] = models; result[1] = true; });
        waitFor(() -> (Boolean) result[1]);
        return (List<BaseModel>) result[0];
    }

    private static BaseModel find(List<BaseModel> models, String cover) {
        for (BaseModel model : models) {
            if (cover.equals(model.cover)) return model;
        }
        throw new AssertionError("not listed: " + cover);
    }

    private static ay saved(final boolean[] done) {
        return new ay() {
            @Override
            public void b(AVException e) {
                done[0] = e == null;
            }
        };
    }

    /** Saves a question of the current user and returns its id, read back from "my questions". */
    private static String ask(String cover) throws Exception {
        QuestionModel question = new QuestionModel();
        question.author = AVUser.q();
        question.cover = cover;
        question.createTime = System.currentTimeMillis();
        final boolean[] done = {false};
        AnswerRepository.saveQuestion(question, saved(done));
        waitFor(() -> done[0]);
        return find(load(cb -> AnswerRepository.loadQuestions(0, 10, true, cb)), cover).title;
    }

    private static void answer(String questionId, String cover) throws Exception {
        AnswerModel answer = new AnswerModel();
        answer.author = AVUser.q();
        answer.cover = cover;
        final boolean[] done = {false};
        AnswerRepository.saveAnswer(answer, 0, questionId, saved(done));
        waitFor(() -> done[0]);
    }

    /** J24: a question, an answer with an uploaded picture, and the three answer lists. */
    @Test
    public void savesAndLoadsQuestionsAndAnswers() throws Exception {
        String tag = UUID.randomUUID().toString();
        final String qid = ask("问题" + tag);
        assertNull(load(cb -> AnswerRepository.loadAnswers(qid, 0, 10, false, cb)));

        new File(PhotoHelper.photoDir).mkdirs();
        File picture = new File(PhotoHelper.photoDir + tag + ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        answer(qid, "答" + tag + "<img src=\"file://" + picture.getPath() + "\"/>");
        assertFalse(picture.exists());

        List<BaseModel> answers = load(cb -> AnswerRepository.loadAnswers(qid, 0, 10, false, cb));
        assertEquals(1, answers.size());
        String content = answers.get(0).cover;
        String url = content.substring(content.indexOf("src=\"") + 5, content.indexOf("\"/>"));
        assertTrue(url, url.startsWith("file://") && url.contains("avoscloud_files"));
        assertTrue(new File(PhotoHelper.photoDir + url.hashCode()).exists());

        AnswerModel mine = (AnswerModel) find(load(cb -> AnswerRepository.loadAnswers(null, 0, 10, true, cb)), content);
        assertEquals("问题" + tag, mine.question.cover);
        AnswerModel toMe = (AnswerModel) find(load(cb -> AnswerRepository.loadAnswersToMyQuestions(0, 10, cb)), content);
        assertEquals(qid, toMe.question.title);
        QuestionModel question = (QuestionModel) find(load(cb -> AnswerRepository.loadQuestions(0, 10, false, cb)), "问题" + tag);
        assertEquals(1, question.viewCount);
    }

    /** Views and likes count once per id, however often they are sent. */
    @Test
    public void viewsAndLikesCountOnce() throws Exception {
        String tag = UUID.randomUUID().toString();
        final String qid = ask("问题" + tag);
        answer(qid, "答" + tag);
        String aid = load(cb -> AnswerRepository.loadAnswers(qid, 0, 10, false, cb)).get(0).title;
        for (int i = 0; i < 2; i++) {
            AnswerRepository.addQuestionViewCount(qid);
            AnswerRepository.addAnswerViewCount(aid);
            AnswerRepository.likeAnswer(aid);
            settle(100);
        }
        assertEquals(1, find(load(cb -> AnswerRepository.loadQuestions(0, 10, true, cb)), "问题" + tag).likeCount);
        AnswerModel answer = (AnswerModel) load(cb -> AnswerRepository.loadAnswers(qid, 0, 10, false, cb)).get(0);
        assertEquals(1, answer.likeCount);
        assertEquals(1, answer.commentCount);
    }
}
