/*
 * Shows the end-of-quiz summary for a list of questions, but only when the current activity is a
 * QuizNodeViewActivity. It counts CORRECT statuses, decides pass or fail for exam mode, updates a
 * stored best score per quiz id and fills a pie chart, texts and the elapsed time. Its three
 * buttons either review the answers in the current QuizFragment, restart the quiz by its code or
 * close the activity.
 */
package com.norvino.fruits.plus.fragments.quiz;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import az.plainpie.PieView;
import az.plainpie.animation.PieAngleAnimation;

import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.QuizNodeViewActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.fragments.quiz.view.TimeTextView;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.TextViewHelper;
import com.norvino.fruits.plus.utils.ThemeUtils;

import java.util.List;

public class QuizResultDialog {

    public static void show(NodeItem quizItem, List<Question> questions) {
        Context context = AppQurApplication.getCurrentActivity();

        // In any other activity the dialog is not shown at all.
        if (!(context instanceof QuizNodeViewActivity)) {
            return;
        }

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_quiz_result, null);
        dlgBuilder.setView(view);
        AlertDialog dialog = dlgBuilder.create();

        // Any question whose status is not CORRECT counts as incorrect, including questions still
        // NEW.
        int total = questions.size();
        int correctCount = 0;
        boolean incorrectAnswer = false;

        for (Question q : questions) {
            if (q.getStatus() == Question.Status.CORRECT) {
                correctCount++;
            }
        }

        // The attempt fails once incorrect answers reach the acceptable count. Example: 10
        // questions with 7 correct and an acceptable count of 3 gives 3 incorrect, which fails.
        // With no incorrect answer it passes, also at an acceptable count of 0.
        int incorrects = total - correctCount;
        if (incorrects > 0 && incorrects >= quizItem.getAcceptableWrongAnswer()) {
            incorrectAnswer = true;
        }

        // The best score is a count of correct answers, stored per quiz id. It is the maximum of
        // the stored and current counts, written back each time. Example: stored 5, now 7, stores
        // 7; now 3, keeps 5.
        int best = AppQurApplication.getTinyDb().getInt("QUIZ_BEST_RESULT_" + quizItem.id());

        if (correctCount > best) {
            best = correctCount;
        }

        AppQurApplication.getTinyDb().putInt("QUIZ_BEST_RESULT_" + quizItem.id(), best);
        PieView pieView = view.findViewById(R.id.pie);
        // Integer division truncates, so 7 of 10 gives 70 and 2 of 3 gives 66.
        pieView.setPercentage(correctCount * 100 / total);

        PieAngleAnimation animation = new PieAngleAnimation(pieView);
        animation.setDuration(1000);
        pieView.startAnimation(animation);

        TextView quizTitle = view.findViewById(R.id.quiz_title);
        TextViewHelper.setHtmlText(quizTitle, quizItem.title(), true);

        TextView quizSubTitle = view.findViewById(R.id.quiz_sub_title);
        TextViewHelper.setHtmlText(quizSubTitle, quizItem.getBody(40), true);

        TextView message = view.findViewById(R.id.quiz_message);

        String messageText = null;
        // Only exam mode has a pass or fail message, colored with the status colors; training mode
        // always shows the completed message in the default color.
        if (quizItem.isQuizExamMode()) {
            messageText = incorrectAnswer
                    ? AppQurApplication.getInstance().getString(R.string.quiz_exam_fail_message)
                    : AppQurApplication.getInstance().getString(R.string.quiz_exam_completed_message);

            message.setTextColor(incorrectAnswer ? Question.Status.INCORRECT.getColor() : Question.Status.CORRECT.getColor());
        } else {
            messageText = AppQurApplication.getInstance().getString(R.string.quiz_training_completed_message);
        }

        message.setText(messageText);

        TextView quizResult = view.findViewById(R.id.quiz_result);
        String resultText = AppQurApplication.getInstance().getString(R.string.quiz_completed_result);
        // The result is passed as one preformatted string, such as "7 / 10".
        quizResult.setText(String.format(resultText, correctCount + " / " + total));

        TextView quizBest = view.findViewById(R.id.quiz_best);
        String bestText = AppQurApplication.getInstance().getString(R.string.quiz_completed_best_result);
        quizBest.setText(String.format(bestText, best + " / " + total));

        TextView quizTime = view.findViewById(R.id.quiz_time);
        String timeFormat = AppQurApplication.getInstance().getString(R.string.quiz_completed_time);

        // The cast applies to the millisecond difference, and the division then yields whole
        // seconds. Example: 95400 ms gives 95 seconds.
        quizTime.setText(String.format(timeFormat, TimeTextView.formatTime((int) (System.currentTimeMillis() - QuizFragment.startTime) / 1000)));

        Button viewAnswersButton = view.findViewById(R.id.quiz_view_answers);
        Button againButton = view.findViewById(R.id.quiz_again);
        Button exitButton = view.findViewById(R.id.quiz_exit_menu);

        // Each subscription is disposed right after subscribing, so a button only gets a color
        // delivered during subscribe and does not follow later theme changes.
        com.afollestad.aesthetic.Aesthetic.get().colorPrimary()
                .subscribe(viewAnswersButton::setBackgroundColor)
                .dispose();

        com.afollestad.aesthetic.Aesthetic.get().colorPrimary()
                .subscribe(againButton::setBackgroundColor)
                .dispose();

        com.afollestad.aesthetic.Aesthetic.get().colorPrimary()
                .subscribe(exitButton::setBackgroundColor)
                .dispose();

        viewAnswersButton.setTextColor(ThemeUtils.tintColor);
        againButton.setTextColor(ThemeUtils.tintColor);
        exitButton.setTextColor(ThemeUtils.tintColor);

        viewAnswersButton.setOnClickListener(v -> {
            onViewAnswersClicked(dialog, v);
        });

        againButton.setOnClickListener(v -> {
            onAgainClicked(dialog, quizItem, v);
        });

        exitButton.setOnClickListener(v -> {
            onExitClicked(dialog, v);
        });


        dialog.show();
    }

    /**
     * Sends the current QuizFragment back to the first question for review. Its finished flag
     * stays set, so nextQuestion does nothing and canSkip returns true.
     */
    private static void onViewAnswersClicked(AlertDialog dialog, View view) {
        BasicFragment current = BasicFragment.getCurrent();

        if (current instanceof QuizFragment) {
            ((QuizFragment) current).showQuestion(0);
        }

        dialog.dismiss();
    }

    /**
     * Closes the current quiz activity and opens the same quiz again by code, so a new fragment
     * rebuilds the questions and their order.
     */
    private static void onAgainClicked(AlertDialog dialog, NodeItem quizItem, View view) {
        if (AppQurApplication.getCurrentActivity() instanceof QuizNodeViewActivity) {
            AppQurApplication.getCurrentActivity().finish();
        }

        dialog.dismiss();

        ActionUtils.openQuiz(quizItem.getCode());
    }

    /**
     * Leaves the quiz by closing its activity, then dismisses the dialog.
     */
    private static void onExitClicked(AlertDialog dialog, View view) {
        if (AppQurApplication.getCurrentActivity() instanceof QuizNodeViewActivity) {
            AppQurApplication.getCurrentActivity().finish();
        }

        dialog.dismiss();
    }
}
