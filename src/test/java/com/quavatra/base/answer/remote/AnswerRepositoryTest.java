/*
 * Runs AnswerRepository's save and paged load calls for questions and answers written by the
 * current user, and checks what each list returns. Every test tags its content with q, a random
 * string, so find and the newest-first checks pick out this test's rows among others in the same
 * store. Each call reports through a callback. The helpers load and ask turn those callbacks into
 * plain returns by waiting until the callback has set a flag.
 */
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
    /**
     * Shared by every save in a test, so saved must be set back to false before each new save;
     * otherwise the next waitFor would pass at once on the old value.
     */
    private final SaveCallback done = new SaveCallback() {
        public void done(AVException e) { saved = e == null; }
    };

    private static List<BaseModel> load(Consumer<AnswerRepository.ListCallback> call) throws Exception {
        // result[1] marks that the callback ran, because result[0] may itself be null: answers to
        // a question with no answers come back as null (see ask).
        Object[] result = {null, null};
        call.accept(models -> { result[0] = models; result[1] = true; });
        waitFor(() -> result[1] != null);
        return (List<BaseModel>) result[0];
    }

    private static BaseModel find(List<BaseModel> models, String content) {
        // get throws when no model has that content, which fails the test.
        return models.stream().filter(m -> content.equals(m.content)).findFirst().get();
    }

    private List<BaseModel> questions(boolean mine) throws Exception {
        return load(cb -> AnswerRepository.loadQuestions(0, 10, mine, cb));
    }

    private List<BaseModel> answers(String qid) throws Exception {
        // The fourth argument is true only when qid is null. savesAndLoadsQuestionsAndAnswers uses
        // that case to list answers across questions, each with its question attached.
        return load(cb -> AnswerRepository.loadAnswers(qid, 0, 10, qid == null, cb));
    }

    /** Saves a question and an answer to it; returns the question's id. */
    private String ask(String answer) throws Exception {
        QuestionModel question = new QuestionModel();
        question.author = AVUser.getCurrentUser();
        question.content = q;
        AnswerRepository.saveQuestion(question, done);
        waitFor(() -> saved);
        // The id is read back from the user's own questions because a SaveCallback carries only an
        // exception, not the saved object.
        String qid = find(questions(true), question.content).objectId;
        // A question with no answers yet loads as null, not as an empty list.
        assertNull(answers(qid));
        AnswerModel model = new AnswerModel();
        model.author = AVUser.getCurrentUser();
        model.content = answer;
        saved = false;
        AnswerRepository.saveAnswer(model, 0, qid, done);
        waitFor(() -> saved);
        return qid;
    }

    /** A question, an answer with an uploaded picture, and the lists they show in. */
    @Test
    public void savesAndLoadsQuestionsAndAnswers() throws Exception {
        // photoDir may not exist yet, and the picture has to sit inside it for the checks on
        // photoDir below.
        new File(PhotoHelper.photoDir).mkdirs();
        File picture = new File(PhotoHelper.photoDir + q);
        picture.createNewFile();
        String qid = ask("A<img src=\"file://" + picture.getPath() + "\"/>");
        String content = answers(qid).get(0).content;
        String url = content.substring(content.indexOf("src=\"") + 5, content.indexOf("\"/>"));
        assertTrue(url, url.contains("avoscloud_files"));
        assertFalse(picture.exists());
        // After the save the local original is gone, and a file named by the uploaded url's
        // hashCode exists in photoDir.
        assertTrue(new File(PhotoHelper.photoDir + url.hashCode()).exists());
        assertEquals(q, ((AnswerModel) find(answers(null), content)).question.content);
        // The current user asked qid, so this answer also appears in loadAnswersToMyQuestions,
        // carrying its question's id.
        assertEquals(qid, ((AnswerModel) find(load(cb -> AnswerRepository.loadAnswersToMyQuestions(0, 10, cb)), content)).question.objectId);
        assertEquals(1, ((QuestionModel) find(questions(false), q)).answerCount);
    }

    /** Views and likes count once per id, however often they are sent. */
    @Test
    public void viewsAndLikesCountOnce() throws Exception {
        String qid = ask(q);
        String aid = answers(qid).get(0).objectId;
        // Two rounds of all three calls for the same ids. Counts start at 0, so any double
        // counting would show as 2 instead of the asserted 1.
        for (int i = 0; i < 2; i++) {
            AnswerRepository.addQuestionViewCount(qid);
            AnswerRepository.addAnswerViewCount(aid);
            AnswerRepository.likeAnswer(aid);
            settle(100);
        }
        assertEquals(1, find(questions(true), q).viewerCount);
        AnswerModel answer = (AnswerModel) answers(qid).get(0);
        assertEquals("views 1 likes 1", "views " + answer.viewerCount + " likes " + answer.likeCount);
    }

    private static List<String> contents(List<BaseModel> models) {
        List<String> contents = new ArrayList<String>();
        for (BaseModel model : models) contents.add(model.content);
        return contents;
    }

    /** Pages of two: the first holds the two newest, the next starts after them. */
    @Test
    public void pagesFollowOnWithoutOverlap() throws Exception {
        // Together with ask this saves a0, q1, a1, q2, a2 after q. Each save waits for the
        // previous callback, so the order they were made in is fixed.
        String qid = ask(q + "a0");
        for (int i = 1; i < 3; i++) {
            AnswerModel model = new AnswerModel();
            model.author = AVUser.getCurrentUser();
            model.content = q + "a" + i;
            saved = false;
            AnswerRepository.saveAnswer(model, 0, qid, done);
            waitFor(() -> saved);
            QuestionModel question = new QuestionModel();
            question.author = AVUser.getCurrentUser();
            question.content = q + i;
            saved = false;
            AnswerRepository.saveQuestion(question, done);
            waitFor(() -> saved);
        }
        List<String> newest = Arrays.asList(q + "a2", q + "a1");
        assertEquals(newest, contents(load(cb -> AnswerRepository.loadAnswers(qid, 0, 2, false, cb))));
        // The second argument counts pages, not rows: page 1 of size 2 skips the two newest
        // answers, a2 and a1, which leaves only a0 of the three.
        assertEquals(Arrays.asList(q + "a0"), contents(load(cb -> AnswerRepository.loadAnswers(qid, 1, 2, false, cb))));
        assertEquals(newest, contents(load(cb -> AnswerRepository.loadAnswersToMyQuestions(0, 2, cb))));
        // Older answers to this user's questions from other tests may follow a0 on this page, so
        // only its first row is checked.
        assertEquals(q + "a0", load(cb -> AnswerRepository.loadAnswersToMyQuestions(1, 2, cb)).get(0).content);
        assertEquals(Arrays.asList(q + "2", q + "1"), contents(load(cb -> AnswerRepository.loadQuestions(0, 2, true, cb))));
        // q, saved first by ask, is the third newest of this user's questions, so it opens page 1.
        assertEquals(q, load(cb -> AnswerRepository.loadQuestions(1, 2, true, cb)).get(0).content);
    }
}
