/*
 * Models one quiz question built from a Node: the constructor wraps each child node in an Answer,
 * shuffles the answers and renumbers them by their new position. Answer extends Question, so it
 * shares the node, index, status and answered fields, and adds an image lookup, a free tag and a
 * link back to its question. The owning QuizFragment shows a question through the view fragment
 * that getFragment creates once. isCorrect later reads the statuses set on the answers.
 */
package com.norvino.fruits.plus.fragments.quiz;

import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.fragments.quiz.answer.ChoiceQuestionFragment;
import com.norvino.fruits.plus.fragments.quiz.answer.EnterTextQuestionFragment;
import com.norvino.fruits.plus.models.File;
import com.norvino.fruits.plus.models.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Data;

@Data
public class Question {

    Node node;
    int index;
    boolean selected;
    /**
     * Every question and answer starts as NEW; QuizResultDialog counts only CORRECT ones, so
     * anything left NEW is scored as incorrect.
     */
    Status status = Status.NEW;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /**
     * Each status carries a display color; NEW uses 0, and QuizResultDialog reuses the CORRECT and
     * INCORRECT colors for its exam message text.
     */
    public enum Status {
        NEW(0),
        CORRECT(Color.parseColor("#81d1a4")),
        INCORRECT(Color.parseColor("#f98070"));

        int color;

        public int getColor() {
            return color;
        }

        Status(int color) {
            this.color = color;
        }
    }

    Fragment fragment;
    /**
     * Cleared again by handleIncorrectAnswer; QuizFragment.nextQuestion passes over answered
     * questions and wraps back to the unanswered ones.
     */
    boolean answered;

    List<Answer> answers = new ArrayList<>();

    public Question(Node node, int i) {
        this.node = node;
        this.index = i;

        if (node.getNodes() != null) {
            for (int j = 0; j < node.getNodes().size(); j++) {

                Node answer = node.getNodes().get(j);

                answers.add(new Answer(this, answer, j));
            }
        }

        // The shuffle happens after all answers are built, then the loop rewrites their indexes.
        // Example: children A, B, C are built with 0, 1, 2; if the shuffle yields C, A, B, they
        // are renumbered C=0, A=1, B=2.
        Collections.shuffle(answers);
        for (int k = 0; k < answers.size(); k++) {
            answers.get(k).setIndex(k);
        }
    }

    /**
     * Answer object
     */
    public static class Answer extends Question {

        Question question;

        File file;

        Object tag;

        /**
         * Returns the cached file if one was found earlier; when no image exists, file stays null
         * and the lookup repeats on each call.
         */
        public File getFile() {
            if (file != null) {
                return file;
            }

            if (node.getImage() != null && node.getImage().getImage() != null) {
                file = node.getImage().getImage();
            }

            // The first file marked as an image replaces any image taken from getImage, so a node
            // with both returns the listed file.
            if (node.getFiles() != null) {
                for (File item : node.getFiles()) {
                    if (item.isImage()) {
                        file = item;
                        break;
                    }
                }
            }

            return file;
        }

        public String getBody() {
            return node.body();
        }

        public boolean isCorrectAnswer() {
            return node.isTrue();
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        /**
         * super runs the Question constructor on the answer node, which also builds Answers for
         * that node's own children, if it has any; j is overwritten by the owning question's
         * renumbering loop.
         */
        public Answer(Question question, Node answer, int j) {
            super(answer, j);
            this.question = question;
        }
    }

    public String getDisplayNumber() {
        // Indexes are zero-based, so index 0 shows as "1".
        return "" + (index + 1);
    }

    public Fragment getFragment(QuizFragment quizFragment) {
        // Built only on the first call and cached; later calls return the same fragment whatever
        // QuizFragment they pass. ENTER_TEXT gets a text-entry view, and every other quiz type
        // gets the choice view.
        if (fragment == null) {
            switch (quizFragment.quizItem.getQuizType()) {
                case ENTER_TEXT:
                    EnterTextQuestionFragment textQuestionFragment = new EnterTextQuestionFragment();
                    textQuestionFragment.setQuizFragment(quizFragment);
                    textQuestionFragment.setQuestion(this);
                    fragment = textQuestionFragment;
                    break;

                default:
                    ChoiceQuestionFragment choiceQuestionFragment = new ChoiceQuestionFragment();
                    choiceQuestionFragment.setQuizFragment(quizFragment);
                    choiceQuestionFragment.setQuestion(this);
                    fragment = choiceQuestionFragment;
                    break;
            }
        }
        return fragment;
    }

    public boolean isCorrect() {
        // A question counts as correct only while it is marked answered and at least one answer
        // both has status CORRECT and comes from a node that is true.
        if (!isAnswered()) {
            return false;
        }

        for (Answer item : answers) {
            if (item.status == Status.CORRECT && item.isCorrectAnswer()) {
                return true;
            }
        }

        return false;
    }

    public void handleIncorrectAnswer() {
        // Unmarks the question so that nextQuestion will return to it later.
        setAnswered(false);
    }

    public String getHint() {
        return node.hint();
    }

    public boolean hasHint() {
        return !AppHelper.isBlankString(getHint());
    }
}
