package com.quavatra.base.answer.remote;

import com.avos.avoscloud.*;
import com.ixverix.read.AppTest;
import com.quavatra.base.answer.model.*;
import com.quavatra.photo.PhotoHelper;

import org.junit.Test;

import java.io.File;
import java.util.*;
import java.util.function.Consumer;

import static org.junit.Assert.*;

public class AnswerRepositoryTest extends AppTest {

    private final String q = "Q" + UUID.randomUUID();
    private boolean saved;
    private final SaveCallback done = new SaveCallback() {
        public void done(AVException e) { saved = e == null; }
    };

    private static List<BaseModel> load(Consumer<AnswerRepository.ListCallback> call) throws Exception {
        Object[] result = {null, null};
        call.accept(models -> { result[0] = models; result[1] = true; });
        waitFor(() -> result[1] != null);
        return (List<BaseModel>) result[0];
    }

    private static BaseModel find(List<BaseModel> models, String cover) {
        return models.stream().filter(m -> cover.equals(m.cover)).findFirst().get();
    }

    private List<BaseModel> questions(boolean mine) throws Exception {
        return load(cb -> AnswerRepository.loadQuestions(0, 10, mine, cb));
    }

    private List<BaseModel> answers(String qid) throws Exception {
        return load(cb -> AnswerRepository.loadAnswers(qid, 0, 10, qid == null, cb));
    }

    /** Saves a question and an answer to it; returns the question's id. */
    private String ask(String answer) throws Exception {
        QuestionModel question = new QuestionModel();
        question.author = AVUser.getCurrentUser();
        question.cover = q;
        AnswerRepository.saveQuestion(question, done);
        waitFor(() -> saved);
        String qid = find(questions(true), question.cover).title;
        assertNull(answers(qid));
        AnswerModel model = new AnswerModel();
        model.author = AVUser.getCurrentUser();
        model.cover = answer;
        saved = false;
        AnswerRepository.saveAnswer(model, 0, qid, done);
        waitFor(() -> saved);
        return qid;
    }

    /** J24: a question, an answer with an uploaded picture, and the lists they show in. */
    @Test
    public void savesAndLoadsQuestionsAndAnswers() throws Exception {
        new File(PhotoHelper.photoDir).mkdirs();
        File picture = new File(PhotoHelper.photoDir + q);
        picture.createNewFile();
        String qid = ask("A<img src=\"file://" + picture.getPath() + "\"/>");
        String content = answers(qid).get(0).cover;
        String url = content.substring(content.indexOf("src=\"") + 5, content.indexOf("\"/>"));
        assertTrue(url, url.contains("avoscloud_files"));
        assertFalse(picture.exists());
        assertTrue(new File(PhotoHelper.photoDir + url.hashCode()).exists());
        assertEquals(q, ((AnswerModel) find(answers(null), content)).question.cover);
        assertEquals(qid, ((AnswerModel) find(load(cb -> AnswerRepository.loadAnswersToMyQuestions(0, 10, cb)), content)).question.title);
        assertEquals(1, ((QuestionModel) find(questions(false), q)).viewCount);
    }

    /** Views and likes count once per id, however often they are sent. */
    @Test
    public void viewsAndLikesCountOnce() throws Exception {
        String qid = ask(q);
        String aid = answers(qid).get(0).title;
        for (int i = 0; i < 2; i++) {
            AnswerRepository.addQuestionViewCount(qid);
            AnswerRepository.addAnswerViewCount(aid);
            AnswerRepository.likeAnswer(aid);
            settle(100);
        }
        assertEquals(1, find(questions(true), q).likeCount);
        AnswerModel answer = (AnswerModel) answers(qid).get(0);
        assertEquals("views 1 likes 1", "views " + answer.likeCount + " likes " + answer.commentCount);
    }

    private static List<String> covers(List<BaseModel> models) {
        List<String> covers = new ArrayList<String>();
        for (BaseModel model : models) covers.add(model.cover);
        return covers;
    }

    /** Pages of two: the first holds the two newest, the next starts after them. */
    @Test
    public void pagesFollowOnWithoutOverlap() throws Exception {
        String qid = ask(q + "a0");
        for (int i = 1; i < 3; i++) {
            AnswerModel model = new AnswerModel();
            model.author = AVUser.getCurrentUser();
            model.cover = q + "a" + i;
            saved = false;
            AnswerRepository.saveAnswer(model, 0, qid, done);
            waitFor(() -> saved);
            QuestionModel question = new QuestionModel();
            question.author = AVUser.getCurrentUser();
            question.cover = q + i;
            saved = false;
            AnswerRepository.saveQuestion(question, done);
            waitFor(() -> saved);
        }
        List<String> newest = Arrays.asList(q + "a2", q + "a1");
        assertEquals(newest, covers(load(cb -> AnswerRepository.loadAnswers(qid, 0, 2, false, cb))));
        assertEquals(Arrays.asList(q + "a0"), covers(load(cb -> AnswerRepository.loadAnswers(qid, 1, 2, false, cb))));
        assertEquals(newest, covers(load(cb -> AnswerRepository.loadAnswersToMyQuestions(0, 2, cb))));
        assertEquals(q + "a0", load(cb -> AnswerRepository.loadAnswersToMyQuestions(1, 2, cb)).get(0).cover);
        assertEquals(Arrays.asList(q + "2", q + "1"), covers(load(cb -> AnswerRepository.loadQuestions(0, 2, true, cb))));
        assertEquals(q, load(cb -> AnswerRepository.loadQuestions(1, 2, true, cb)).get(0).cover);
    }
}
