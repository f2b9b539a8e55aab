/*
 * Runs one quiz screen. It reads comma-separated quiz codes from the arguments, pools their
 * question nodes into a list of Question objects, and wires a pager and a number strip to that
 * list. It also sets up a hint button, plus an optional timer and a life counter in the menu.
 * nextQuestion moves forward past answered questions, wraps back to unanswered ones and finally
 * shows QuizResultDialog once. loadQuizItem must have filled questions before setupQuiz or
 * showQuestion run. The static startTime is the elapsed-time reference that QuizResultDialog
 * reads.
 */
package com.norvino.fruits.plus.fragments.quiz;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppConstants;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.QuizNodeViewActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.ScreenFragment;
import com.norvino.fruits.plus.fragments.quiz.view.LifeView;
import com.norvino.fruits.plus.fragments.quiz.view.QNumbersRecyclerView;
import com.norvino.fruits.plus.fragments.quiz.view.QViewPager;
import com.norvino.fruits.plus.fragments.quiz.view.TimeTextView;
import com.norvino.fruits.plus.fragments.quiz.view.TimeoutListener;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.File;
import com.norvino.fruits.plus.models.Node;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.BackgroundHelper;
import com.norvino.fruits.plus.utils.FilePathUtils;
import com.norvino.fruits.plus.utils.NodeListUtils;
import com.norvino.fruits.plus.utils.SoundPlayer;
import com.norvino.fruits.plus.utils.TextViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class QuizFragment extends ScreenFragment implements TimeoutListener {
    /**
     * Null until loadQuizItem has built it.
     */
    List<Question> questions;
    NodeItem quizItem;

    ViewGroup screenLayout;
    QViewPager pager;
    QNumbersRecyclerView numbersView;
    Question currentQuestion;
    FloatingActionButton hintButton;
    TimeTextView timerView;
    LifeView lifeView;

    /**
     * Question nodes pooled from every accepted quiz, before the total count is applied.
     */
    List<Node> nodes;

    /**
     * Set once by onFinished; it stops both nextQuestion and a second result dialog.
     */
    boolean finished = false;

    public QNumbersRecyclerView getNumbersView() {
        return numbersView;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public Screen getScreen() {
        // Cached after the first call; loadQuizItem also assigns screen when it builds the quiz.
        if (screen == null) {
            screen = loadQuizItem().getScreen();
        }
        return screen;
    }

    /**
     * Does the loading work only while quizItem is unset and arguments exist; later calls just
     * return the cached quiz. When no code is given it returns null without caching, so every call
     * reads the arguments again.
     */
    public NodeItem loadQuizItem() {
        Bundle bundle = getArguments();
        if (quizItem == null && bundle != null) {
            String code = bundle.getString("QUIZZES_CODES");
            NodeItem node = null;

            if (code != null) {
                node = App.get().nodeByCode(code);
            } else {
                return null;
            }

            // set once the tag lookup contributed at least one quiz; those keep their order
            boolean quizByTag = false;
            // A quiz node with no children can act as a container. Its tags with the marker
            // removed become a tag lookup, and each found item's code is appended. Example: code
            // "Q1" with tags "[quiz_by_tag]fruit" looks up tag "fruit" and may become "Q1,Q7,Q9".
            if (node != null && AppHelper.isEmptyValue(node.getNodes())
                    && node.getTags() != null && node.getTags().contains("[quiz_by_tag]")) {
                String tag = node.getTags().replace("[quiz_by_tag]", "");
                List<NodeItem> taggedQuizzes = NodeListUtils.getNodeItems(null, tag);
                for (NodeItem item : taggedQuizzes) {
                    code += "," + item.getCode();
                    quizByTag = true;
                }
            }

            // Codes are split on commas and each piece is trimmed before lookup.
            String[] codes = code.split(",");
            List<NodeItem> quizzes = new ArrayList<>();
            nodes = new ArrayList<>();

            // This local shadows the field; the field itself is assigned only once a quiz list
            // exists, further down.
            NodeItem quizItem = null;
            NodeItem.QuizType quizType = null;

            for (String item : codes) {

                if (item != null) {

                    quizItem = App.get().nodeByCode(item.trim());

                    if (quizItem != null && quizItem.getNodeType() == NodeItem.Type.QUIZ) {

                        // The first QUIZ found fixes the quiz type, and quizzes of any other type
                        // are skipped. That keeps the pooled questions on the single view type
                        // that Question.getFragment chooses.
                        if (quizType == null) {
                            quizType = quizItem.getQuizType();
                        } else {
                            if (quizType != quizItem.getQuizType()) {
                                continue;
                            }
                        }

                        quizzes.add(quizItem);

                        // Only QUESTION children are pooled; other child nodes are ignored.
                        for (Node questionNode : quizItem.getNodes()) {
                            if (questionNode.getNodeType() == NodeItem.Type.QUESTION) {
                                nodes.add(questionNode);
                            }
                        }
                    }
                }
            }

            if (quizzes.size() == 0) {
                return null;
            }

            // With several quizzes, the settings (count, randomizing, screen) come from the first
            // one. That is the first after sorting, or the first in code order when the tag lookup
            // added quizzes.
            if (quizzes.size() == 1) {
                this.quizItem = quizzes.get(0);
            } else {
                if (!quizByTag) Collections.sort(quizzes, NodeItem.nodeItemComparator());
                this.quizItem = quizzes.get(0);
            }

            // An assigned count of 0 means all pooled questions, and larger counts are clamped.
            // Example: with 6 pooled nodes, 0 gives 6, 10 gives 6, and 4 gives the first 4.
            int totalCount = this.quizItem.getAssignedQuestionsCount();
            if (totalCount == 0) totalCount = nodes.size();
            if (totalCount > nodes.size()) totalCount = nodes.size();

            // Shuffling before the count is applied makes a smaller count pick a random subset
            // instead of always the first nodes.
            if (this.quizItem.isRandomizeQuestions()) {
                Collections.shuffle(nodes, new Random());
            }

            questions = new ArrayList<>(totalCount);

            for (int i = 0; i < totalCount; i++) {
                questions.add(new Question(nodes.get(i), i));
            }

            this.screen = this.quizItem.getScreen();
        }
        return quizItem;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screenLayout = view.findViewById(R.id.screen_layout);
        pager = view.findViewById(R.id.q_vpager);
        numbersView = view.findViewById(R.id.q_numbers);
        hintButton = view.findViewById(R.id.fab_hint);

        IconicsDrawable builder = new IconicsDrawable(getContext())
                .icon(FontAwesome.Icon.faw_lightbulb)
                .color(Color.WHITE)
                .sizeDp(16);

        hintButton.setImageDrawable(builder);

        hintButton.setBackgroundTintList(ColorStateList.valueOf(AppConstants.ColorUtils.highlightColor));

        hintButton.setOnClickListener(v -> onHintClicked(v));

        addCaption(screenLayout, numbersView);

        // When the load yields no quiz or no questions, a toast is shown and, inside
        // QuizNodeViewActivity, the screen closes instead of setting up.
        quizItem = loadQuizItem();
        if (quizItem != null && !AppHelper.isEmptyValue(questions)) {
            setupQuiz();
        } else {
            ToastUtils.showShort(R.string.empty_quiz);
            if (getActivity() instanceof QuizNodeViewActivity) {
                getActivity().finish();
            }
        }
    }


    private void onHintClicked(View v) {
        if (currentQuestion == null) return;
        showHintDialog();
    }

    /**
     * The number strip and the pager receive this fragment before their init calls. Then question
     * 0 is selected, and the timing reference is taken only after setup.
     */
    private void setupQuiz() {

        numbersView.setQuizFragment(this);
        pager.setQuizFragment(this);

        numbersView.initAdapter();
        pager.initPager();

        if (!quizItem.isShowQuestionsIndicator()) {
            numbersView.setVisibility(View.GONE);
        }

        showQuestion(0);
        startTime = System.currentTimeMillis();
    }

    /**
     * Static, so one value is shared by the process; each quiz setup overwrites it, and
     * QuizResultDialog subtracts it from the current time.
     */
    public static long startTime;

    @Override
    protected void applyBackground(View view) {
        // Any exception here, including a null quiz, falls back to a white background. A
        // background_image view in the layout is preferred over painting the root view.
        try {
            if (loadQuizItem().nodeView2().isBackgroundEmpty()) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                ImageView backgroundImage = view.findViewById(R.id.background_image);
                if (backgroundImage != null) {
                    BackgroundHelper.applyImage(loadQuizItem().nodeView2().getBackground(), backgroundImage);
                } else {
                    BackgroundHelper.applyBackground(loadQuizItem().nodeView2().getBackground(), view);
                }
            }
        } catch (Exception ex) {
            view.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public String getTitleText() {
        // Falls back to the default title when loading fails, for example when loadQuizItem
        // returns null.
        try {
            return loadQuizItem().title();
        } catch (Exception ex) {
            return super.getTitleText();
        }
    }

    @Override
    public String getSubtitle() {
        return quizItem.getBody(40);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_quiz;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch on each call, and nothing is added when there is no
        // quiz.
        menu.clear();
        if (loadQuizItem() == null) return;

        if (loadQuizItem().isTimeBased()) {

            timerView = new TimeTextView(getContext());
            // The countdown starts as soon as the menu is built, with this fragment passed as its
            // TimeoutListener.
            timerView.start(quizItem.getQuizSolveTime(), this);

            // Both items use group 100; the life item's order 10 places it before the timer's 20.
            MenuItem item = menu.add(100, 100, 20, "Timer");
            item.setActionView(timerView);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        // The life view is always created, even when hidden, because loseLife calls it.
        lifeView = new LifeView(getContext());
        lifeView.bind(quizItem, this);

        if (loadQuizItem().isShowLife()) {
            MenuItem item = menu.add(100, 200, 10, "Life");
            item.setActionView(lifeView);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    /**
     * Needs currentQuestion to be set; onHintClicked checks this before calling. The hint text is
     * rendered as HTML.
     */
    public void showHintDialog() {
        new AlertDialog.Builder(getContext())
                .setIcon(new IconicsDrawable(getContext()).icon(FontAwesome.Icon.faw_lightbulb)
                        .color(AppConstants.ColorUtils.highlightColor).sizeDp(16))
                .setTitle(R.string.question_hint_title)
                .setMessage(TextViewHelper.parseHtml(currentQuestion.getHint()))
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_close, QuizFragment::dismissDialog)
                .show();
    }

    private static void dismissDialog(DialogInterface d, int which) {
        d.dismiss();
    }


    /**
     * Moves the selected flag from the old question to the new one, then refreshes the whole
     * number list so it redraws the selection, and scrolls and pages to index i. The hint button
     * stays hidden in exam mode or when the hint is blank.
     */
    public void showQuestion(int i) {

        if (currentQuestion != null) {
            currentQuestion.setSelected(false);
        }

        currentQuestion = questions.get(i);
        currentQuestion.setSelected(true);

        numbersView.getRecyclerAdapter().notifyDataSetChanged();
        numbersView.smoothScrollToPosition(i);
        pager.setCurrentItem(i, true);

        if (quizItem.isQuizExamMode() || currentQuestion == null || AppHelper.isBlankString(currentQuestion.getHint())) {
            hintButton.hide();
        } else {
            hintButton.show();
        }
    }

    /**
     * Example with 5 questions, at index 1, where index 2 is answered: index 2 is shown, then the
     * recursive call shows index 3. From the last index, it jumps to the first unanswered
     * question, or finishes when all are answered.
     */
    public void nextQuestion() {

        if (finished) {
            return;
        }

        int i = getCurrentIndex() + 1;

        if (i >= questions.size()) {
            for (int j = 0; j < questions.size(); j++) {
                if (!questions.get(j).isAnswered()) {
                    showQuestion(j);
                    return;
                }
            }

            finishQuiz();
            return;
        }

        if (questions.get(i).isAnswered()) {
            showQuestion(i);
            // Showing the answered question first advances currentQuestion, so the recursive call
            // continues from it. The depth equals the run of consecutive answered questions.
            nextQuestion();
            return;
        }

        showQuestion(i);
    }

    /**
     * With no current question, selects the first one as a side effect and reports 0.
     */
    public int getCurrentIndex() {
        if (currentQuestion == null) {
            currentQuestion = questions.get(0);
            return 0;
        }

        return questions.indexOf(currentQuestion);
    }

    /**
     * A wrong answer costs one life.
     */
    public void loseLife() {
        lifeView.loseLife();
    }

    /**
     * Skipping is always allowed after the quiz has finished or when loading the quiz fails.
     */
    public boolean canSkip() {
        try {
            if (isFinished()) {
                return true;
            }
            return loadQuizItem().isSkippableQuestion();
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * The voice file name is resolved to a path before playback; any failure is only logged, so a
     * missing sound never interrupts the quiz.
     */
    public void playCorrectSound() {
        try {
            File file = loadQuizItem().getCorrectVoice();
            if (file != null && file.getName() != null) {
                SoundPlayer.playSource(AppQurApplication.getInstance(), FilePathUtils.resolvePath(file.getName()));
            }
        } catch (Exception ex) {
            Logger.d(ex.getMessage(), ex);
        }
    }

    public void playIncorrectSound() {
        try {
            File file = loadQuizItem().getIncorrectVoice();
            if (file != null && file.getName() != null) {
                SoundPlayer.playSource(AppQurApplication.getInstance(), FilePathUtils.resolvePath(file.getName()));
            }
        } catch (Exception ex) {
            Logger.d(ex.getMessage(), ex);
        }
    }

    public void finishQuiz() {
        onFinished();
    }

    /**
     * Runs at most once, because of finished. A failure to show the result dialog is only logged,
     * and the quiz stays finished.
     */
    @Override
    public void onFinished() {
        if (finished) {
            return;
        }

        finished = true;

        try {
            QuizResultDialog.show(quizItem, questions);
        } catch (Exception ex) {
            Logger.d(ex.getMessage(), ex);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the menu countdown so it does not keep running after the fragment is gone.
        super.onDestroy();
        if (timerView != null) {
            timerView.cancel();
        }
    }
}
