/*
 * Exercises the quiz screen end to end under Robolectric. Each test opens a quiz through the
 * drawer of a newly started main activity, answers it by tapping answer cards or typing text, and
 * advances the main looper past the delays between questions. It then checks the fragment's state,
 * the result dialog and the best score kept in TinyDB. The static App model is reloaded before
 * each test, so settings a test changes on it, such as exam mode or the number of allowed wrong
 * answers, do not carry into the next test. Most tests go through openQuizFromDrawer, and pick
 * drives choice questions on whatever page is current.
 */
package com.norvino.fruits.plus;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvino.fruits.plus.fragments.quiz.Question;
import com.norvino.fruits.plus.fragments.quiz.QuizFragment;
import com.norvino.fruits.plus.fragments.quiz.answer.ChoiceQuestionFragment;
import com.norvino.fruits.plus.fragments.quiz.answer.EnterTextQuestionFragment;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.utils.SoundPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.norvino.fruits.plus.AppTestSupport.idle;
import static com.norvino.fruits.plus.AppTestSupport.idleFor;
import static com.norvino.fruits.plus.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Before
    public void freshData() {
        App.reload(); // the model is static; tests below change quiz settings on it
        // The quiz plays sounds through the shared player. Robolectric's media player needs media
        // info for a source before it can be prepared, so this provider gives every source a 1000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void choiceQuizFromDrawerRunsToResult() {
        QuizNodeViewActivity quiz = openQuizFromDrawer("Choose the fruit", "quiz_choice");
        QuizFragment fragment = (QuizFragment) AppTestSupport.currentFragment(quiz);
        // The quiz_choice node holds three questions. The same three questions and answers are
        // used by every choice test below.
        assertEquals(3, fragment.getQuestions().size());
        assertTrue(texts(fragment.getView()).contains("Which fruit is yellow?"));
        assertTrue(texts(fragment.getView()).contains("Listen"));   // question 1 has an audio file
        // the numbers strip on the white page: each number is dark, whatever its question's state
        List<TextView> numbers = AppTestSupport.findAll(quiz.findViewById(R.id.q_numbers), TextView.class);
        assertEquals(3, numbers.size());
        // A luminance under 0.3 counts as dark text. It is checked for all three numbers,
        // including the one for the question being shown.
        for (TextView number : numbers) assertTrue(ColorUtils.calculateLuminance(number.getCurrentTextColor()) < 0.3);
        quiz.findViewById(R.id.fab_hint).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Think of the colour."));
        ShadowDialog.getLatestDialog().dismiss();

        // Resets the shared player so that the STARTED state checked below comes from the answer's
        // sound and not from the question audio.
        SoundPlayer.getPlayer().reset();
        pick(fragment, "Banana");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundPlayer.getPlayer()).getState());   // correct voice
        // 600 ms is enough for the delay after a right answer to move the pager to the next
        // question.
        idleFor(600);
        assertEquals(1, fragment.getCurrentIndex());
        pick(fragment, "Lemon");             // training: a wrong pick leaves the question open
        idleFor(600);
        assertEquals(1, fragment.getCurrentIndex());
        assertFalse(fragment.getQuestions().get(1).isAnswered());
        pick(fragment, "Cherry");
        idleFor(600);
        pick(fragment, "Orange");
        idleFor(600);

        // Trace: Banana is right on question 1. On question 2, Lemon is wrong and Cherry is then
        // right. Orange is right on question 3. The score below is 2 / 3, so a question that took
        // a wrong pick is not counted even once it is answered right.
        assertTrue(fragment.isFinished());
        List<String> result = texts(ShadowDialog.getLatestDialog().findViewById(R.id.quiz_result).getRootView());
        assertTrue(result.toString(), result.contains("Your result: 2 / 3"));
        assertTrue(result.toString(), result.contains("Best result: 2 / 3"));
        assertTrue(result.toString(), result.contains("Training completed. Well done!"));
        // No best score was stored earlier in this test, so this run's 2 is saved as the best
        // under the key built from the quiz code.
        assertEquals(2, AppQurApplication.getTinyDb().getInt("QUIZ_BEST_RESULT_n_quiz_choice"));

        // The exit item on the result dialog closes the quiz activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.quiz_exit_menu).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void enterTextQuizMatchesFirstTrueAnswerIgnoringCaseAndSpaces() {
        QuizNodeViewActivity quiz = openQuizFromDrawer("Name the fruit", "quiz_text");
        QuizFragment fragment = (QuizFragment) AppTestSupport.currentFragment(quiz);
        Question first = fragment.getQuestions().get(0);
        // Each Question builds or returns its page fragment for the given quiz fragment. For this
        // quiz the page is a text-entry page.
        EnterTextQuestionFragment page = (EnterTextQuestionFragment) first.getFragment(fragment);
        EditText input = page.getView().findViewById(R.id.answer_text);
        assertTrue(texts(page.getView()).contains("Long, yellow and curved?"));
        assertFalse(texts(page.getView()).contains("Banana"));   // the page does not give the answer away

        input.setText("Apple");
        page.getView().findViewById(R.id.answer_done).performClick();
        idleFor(600);
        assertEquals("", input.getText().toString());       // wrong text is cleared
        // The wrong entry marks the question INCORRECT, but in training mode the pager stays on
        // it.
        assertEquals(Question.Status.INCORRECT, first.getStatus());
        assertEquals(0, fragment.getCurrentIndex());         // training: try again

        // Leading and trailing spaces and mixed case are ignored, so this entry still matches
        // "Banana".
        input.setText("  bAnAnA ");
        page.getView().findViewById(R.id.answer_done).performClick();
        idleFor(600);
        assertTrue(first.isCorrect());
        assertEquals(1, fragment.getCurrentIndex());
    }

    @Test
    public void livesRunOutAndEndTheQuiz() {
        QuizNodeViewActivity quiz = openQuizFromDrawer("Choose the fruit", "quiz_choice");
        QuizFragment fragment = (QuizFragment) AppTestSupport.currentFragment(quiz);
        // Stores a best score of 3 before the run, so the test can check that a worse run does not
        // overwrite it.
        AppQurApplication.getTinyDb().putInt("QUIZ_BEST_RESULT_n_quiz_choice", 3);

        pick(fragment, "Cherry");   // acceptableWrongAnswer 2: first life lost
        // A wrong pick in training does not move on, so a plain idle is enough here and no timed
        // wait is needed.
        idle();
        assertFalse(fragment.isFinished());
        pick(fragment, "Kiwi");     // second life lost: the quiz ends
        idle();

        assertTrue(fragment.isFinished());
        List<String> result = texts(ShadowDialog.getLatestDialog().findViewById(R.id.quiz_result).getRootView());
        assertTrue(result.toString(), result.contains("Your result: 0 / 3"));
        assertTrue(result.toString(), result.contains("Best result: 3 / 3"));   // a worse run keeps the best
        assertEquals(3, AppQurApplication.getTinyDb().getInt("QUIZ_BEST_RESULT_n_quiz_choice"));

        // Playing again closes this activity and starts a new one for the same quiz code.
        ShadowDialog.getLatestDialog().findViewById(R.id.quiz_again).performClick();
        assertTrue(quiz.isFinishing());
        Intent again = shadowOf(quiz).getNextStartedActivity();
        assertEquals("quiz_choice", again.getStringExtra("QUIZZES_CODES"));
    }

    @Test
    public void timerEndsTheQuizAtZero() {
        QuizNodeViewActivity quiz = openQuizFromDrawer("Choose the fruit", "quiz_choice");
        QuizFragment fragment = (QuizFragment) AppTestSupport.currentFragment(quiz);
        // 30 s is halfway through the quiz's time limit.
        idleFor(30_000);
        assertFalse(fragment.isFinished());
        idleFor(32_000);   // 60 s quizSolveTime: zero is shown, one second later the quiz ends
        assertTrue(fragment.isFinished());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.quiz_result));
    }

    @Test
    public void examModeTakesOnePickAndShowsTheRightAnswer() {
        NodeItem item = App.get().nodeByCode("quiz_choice");
        // The mode is changed on the static model before the quiz opens, so the new quiz reads
        // exam mode and hidden lives.
        item.setQuizExamMode(true);
        item.setShowLife(false);
        QuizNodeViewActivity quiz = openQuizFromDrawer("Choose the fruit", "quiz_choice");
        QuizFragment fragment = (QuizFragment) AppTestSupport.currentFragment(quiz);
        Question first = fragment.getQuestions().get(0);
        assertFalse(quiz.findViewById(R.id.fab_hint).isShown());   // no hint in exam mode

        pick(fragment, "Kiwi");
        pick(fragment, "Banana");   // a second pick is ignored
        for (Question.Answer a : first.getAnswers()) {
            // After one pick, only the right answers and the picked wrong one leave NEW, so the
            // right answer is revealed. The answer body is the message, so a failure names the
            // card.
            assertEquals(a.getBody(), a.isCorrectAnswer() || a.getBody().equals("Kiwi"), a.getStatus() != Question.Status.NEW);
        }
        assertTrue(first.isAnswered());
        assertEquals(Question.Status.INCORRECT, first.getStatus());   // scored as wrong
        idleFor(600);
        assertEquals(1, fragment.getCurrentIndex());   // exam moves on after a wrong pick

        pick(fragment, "Cherry");
        idleFor(600);
        pick(fragment, "Apple");
        idleFor(600);
        assertTrue(fragment.isFinished());
        List<String> result = texts(ShadowDialog.getLatestDialog().findViewById(R.id.quiz_result).getRootView());
        // Trace: Kiwi is wrong, Cherry is right and Apple is wrong, which gives 1 / 3.
        assertTrue(result.toString(), result.contains("Your result: 1 / 3"));
        assertTrue(result.toString(), result.contains("Sorry, you did not pass the exam. Try again."));

        // with no wrong answer allowed, a run without one passes
        item.setAcceptableWrongAnswer(0);
        // App is not reloaded here, so this second activity still reads exam mode from the changed
        // item, now with zero allowed wrong answers.
        fragment = (QuizFragment) AppTestSupport.currentFragment(openQuizFromDrawer("Choose the fruit", "quiz_choice"));
        for (String right : new String[]{"Banana", "Cherry", "Orange"}) {
            pick(fragment, right);
            idleFor(600);
        }
        result = texts(ShadowDialog.getLatestDialog().findViewById(R.id.quiz_result).getRootView());
        // The passed-exam text is compared through its string resource rather than a literal.
        assertTrue(result.toString(), result.contains(quiz.getString(R.string.quiz_exam_completed_message)));
    }

    @Test
    public void leavingAnUnfinishedQuizAsksFirstAndEmptyQuizCloses() {
        QuizNodeViewActivity quiz = openQuizFromDrawer("Choose the fruit", "quiz_choice");
        // Back on a quiz that is still running opens a confirmation dialog instead of finishing at
        // once.
        quiz.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Exit quiz"));
        assertFalse(quiz.isFinishing());
        ((android.support.v7.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(quiz.isFinishing());

        // Empties quiz_text's question list on the static model before a new main activity opens
        // it.
        App.get().nodeByCode("quiz_text").setNodes(new ArrayList<>());
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(main, main.getFirstDrawer(), "Name the fruit");
        // it finishes in onStart, so (as on a device) it is never made visible
        QuizNodeViewActivity emptyQuiz = Robolectric.buildActivity(QuizNodeViewActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().get();
        idle();
        assertTrue(emptyQuiz.isFinishing());
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("This quiz has no questions."));
    }

    /**
     * Starts a new main activity on each call and taps the labelled drawer item. It checks that
     * the started intent targets QuizNodeViewActivity and carries the quiz code in QUIZZES_CODES.
     * It then builds that activity fully with setup and idles, so the quiz fragment is in place.
     */
    private static QuizNodeViewActivity openQuizFromDrawer(String label, String code) {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(main, main.getFirstDrawer(), label);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(QuizNodeViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(code, started.getStringExtra("QUIZZES_CODES"));
        QuizNodeViewActivity quiz = Robolectric.buildActivity(QuizNodeViewActivity.class, started).setup().get();
        idle();
        return quiz;
    }

    /** Taps the answer card showing {@code text} on the current question's page. */
    private static void pick(QuizFragment fragment, String text) {
        // Uses the fragment's current index. Calling this before the delay after an answer has
        // passed therefore taps the same question again, which the exam test does on purpose.
        Question current = fragment.getQuestions().get(fragment.getCurrentIndex());
        ChoiceQuestionFragment page = (ChoiceQuestionFragment) current.getFragment(fragment);
        RecyclerView answers = page.getView().findViewById(R.id.answer);
        // Only cards the RecyclerView has attached as children are searched, so an answer scrolled
        // out of its layout would not be found.
        for (int i = 0; i < answers.getChildCount(); i++) {
            View card = answers.getChildAt(i);
            if (texts(card).contains(text)) {
                card.performClick();
                return;
            }
        }
        // The failure message lists every text on the answer list, to show what was on screen.
        throw new AssertionError("no answer " + text + " in " + texts(answers));
    }
}
