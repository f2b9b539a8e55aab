/*
 * Builds a free-text question screen: onViewCreated shows the question text, image and optional
 * audio, picks the answer to match against, and restores text entered earlier. The done button and
 * the keyboard's done or enter key both call checkAnswer, which compares the trimmed input,
 * ignoring case, with the tag-stripped answer body, updates statuses and the card colour, plays a
 * sound, may cost a life, and advances in exam mode or once the question is correct. The entered
 * text is kept in the answer's tag so a recreated view shows it again, and the input is locked
 * once the question is correct.
 */
package com.norvino.fruits.plus.fragments.quiz.answer;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.quiz.Question;
import com.norvino.fruits.plus.models.File;
import com.norvino.fruits.plus.utils.FilePathUtils;
import com.norvino.fruits.plus.utils.ImageLoader;
import com.norvino.fruits.plus.utils.TextViewHelper;
import com.norvino.fruits.plus.views.AudioView;

public class EnterTextQuestionFragment extends BaseQuizFragment {
    TextView titleText;
    TextView bodyText;
    ImageView imageView;
    AudioView audioView;
    CardView answerCard;
    EditText answerInput;
    ImageView doneButton;

    Question.Answer correctAnswer;
    String expectedAnswer = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_enter_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout questionLayout = view.findViewById(R.id.question);
        titleText = view.findViewById(R.id.q_title);
        bodyText = view.findViewById(R.id.q_body);
        imageView = view.findViewById(R.id.q_image);
        audioView = view.findViewById(R.id.q_audio);
        answerCard = view.findViewById(R.id.answer_card_layout);
        answerInput = view.findViewById(R.id.answer_text);
        doneButton = view.findViewById(R.id.answer_done);

        // The subscription is disposed right after subscribe, so the icon takes the primary colour
        // only if it is emitted while subscribing and does not follow later changes.
        IconicsDrawable iconBuilder = new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_check_circle)
                .sizeDp(50);

        com.afollestad.aesthetic.Aesthetic.get().colorPrimary()
                .subscribe(iconBuilder::color)
                .dispose();
        doneButton.setImageDrawable(iconBuilder);

        if (ScreenUtils.isPortrait()) {
            imageView.setMaxHeight(ScreenUtils.getScreenHeight() / 3);
        }

        // Centred content also drops the question's bottom margin and gets a 150 dp minimum
        // height; otherwise the minimum is reset to zero.
        if (isCentredContent()) {
            questionLayout.setGravity(Gravity.CENTER);
            questionLayout.setMinimumHeight(SizeUtils.dp2px(150));

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)questionLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            questionLayout.setLayoutParams(layoutParams);

        } else {
            questionLayout.setGravity(Gravity.NO_GRAVITY);
            questionLayout.setMinimumHeight(SizeUtils.dp2px(0));
        }

        TextViewHelper.setHtmlText(titleText, question.getNode().title2(), true);
        TextViewHelper.setHtmlText(bodyText, question.getNode().body(), true);

        ImageLoader.displayImage(question.getNode().getImage(), imageView);
        if (imageView.getVisibility() == View.VISIBLE) {
            // Same clamp as on the choice screen: 200 dp at density 2 gives 400 px, kept only if
            // it is not above the max height.
            if (question.getNode().getImageHeight() >= 10) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = SizeUtils.dp2px(question.getNode().getImageHeight().floatValue());
                if (layoutParams.height > imageView.getMaxHeight()) {
                    layoutParams.height = imageView.getMaxHeight();
                }
                imageView.setLayoutParams(layoutParams);
            }
        }

        File audioFile = question.getNode().getAudioFile();
        if (audioFile != null) {
            String path = FilePathUtils.resolvePath(audioFile.getName());
            audioView.setAudioItem(AudioView.createItem(getString(R.string.quiz_audio_listen), path, false));
            audioView.setVisibility(View.VISIBLE);
        }

        doneButton.setOnClickListener(this::onDoneClick);

        // The first answer is used unless it is not marked correct, in which case the first
        // correct one is used. With no correct answer it stays the first. An empty list leaves
        // correctAnswer null and expectedAnswer empty, which checkAnswer reports.
        correctAnswer = null;
        try {
            correctAnswer = question.getAnswers().get(0);
            if (!correctAnswer.isCorrectAnswer()) {
                for (Question.Answer a : question.getAnswers()) {
                    if (a.isCorrectAnswer()) {
                        correctAnswer = a;
                        break;
                    }
                }
            }
            // The chosen answer's node is marked true, then each tag is removed by the non-greedy
            // pattern, so "<b>Apple</b> " becomes "Apple".
            correctAnswer.getNode().setTrue(true);
            // expected answer is the answer body without HTML tags
            expectedAnswer = correctAnswer.getBody().replaceAll("\\<.*?\\>", "").trim();
        } catch (Exception e) {
            // Any failure, such as a null body, is only logged; expectedAnswer then stays empty
            // and checkAnswer refuses to grade.
            Logger.i(e.getMessage(), e);
        }

        answerInput.setOnEditorActionListener(this::onEditorAction);

        // An answered question shows its status colour at once, and a finished quiz hides the
        // keyboard.
        if (question.getStatus() != Question.Status.NEW) {
            answerCard.setCardBackgroundColor(question.getStatus().getColor());
        }
        if (quizFragment.isFinished()) {
            hideKeyboard();
        }
        // checkAnswer stores the entered text in the answer's tag; it is put back only into an
        // empty field, so text already there is not overwritten.
        if (correctAnswer != null && correctAnswer.getTag() != null && answerInput.getText().toString().trim().length() == 0) {
            answerInput.setText(correctAnswer.getTag().toString());
        }
        lockInputIfDone();
    }

    private void onDoneClick(View view) {
        checkAnswer(answerInput.getText().toString());
    }

    /**
     * Accepts the IME done action or an enter key-down; returning true consumes the event.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            checkAnswer(answerInput.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * With no expected text it only shows a toast. After that, like choice selection, it ignores
     * input once the quiz is finished, once the exam question has been answered, or once the
     * question is correct, hiding the keyboard each time. Matching ignores case and outer spaces:
     * expected "Apple" accepts " apple " but not "apples".
     */
    void checkAnswer(String answer) {
        if (correctAnswer == null || expectedAnswer.length() == 0) {
            ToastUtils.showShort("Answer is not provided.");
            hideKeyboard();
            return;
        }

        if (quizFragment.isFinished()) {
            hideKeyboard();
            return;
        }
        if (isExamMode() && question.isAnswered()) {
            hideKeyboard();
            return;
        }
        if (question.isCorrect()) {
            hideKeyboard();
            return;
        }

        if (answer.trim().equalsIgnoreCase(expectedAnswer)) {
            // The card shows the question's status colour, which changes only while the question
            // is NEW, not the colour of this entry.
            correctAnswer.setStatus(Question.Status.CORRECT);
            if (question.getStatus() == Question.Status.NEW) {
                question.setStatus(Question.Status.CORRECT);
            }
            answerCard.setCardBackgroundColor(question.getStatus().getColor());
            quizFragment.playCorrectSound();
        } else {
            correctAnswer.setStatus(Question.Status.INCORRECT);
            if (question.getStatus() == Question.Status.NEW) {
                question.setStatus(Question.Status.INCORRECT);
            }
            answerCard.setCardBackgroundColor(question.getStatus().getColor());
            quizFragment.playIncorrectSound();

            // A wrong entry shakes the field and clears it 500 later, then costs a life when lives
            // are shown or in exam mode.
            shakeInput();
            postDelayedRun(this::clearInput, 500);

            if (quizFragment.loadQuizItem().isShowLife() || isExamMode()) {
                quizFragment.loseLife();
            }
        }

        // The trimmed entry is stored as the answer's tag whether right or wrong; onViewCreated
        // uses it to refill the field.
        correctAnswer.setTag(answer.trim());
        question.setAnswered(true);

        boolean questionIsCorrect = question.isCorrect();

        quizFragment.getNumbersView().getRecyclerAdapter().notifyDataSetChanged();

        // Exam mode advances after any single attempt; otherwise only a correct question advances,
        // after a 500 delay.
        if (isExamMode() || questionIsCorrect) {
            postDelayedRun(this::moveToNext, 500);
        }

        lockInputIfDone();
    }

    /**
     * Runs 500 after a wrong entry, so the wrong text stays visible while the field shakes.
     */
    private void clearInput() {
        answerInput.setText("");
    }

    private void moveToNext() {
        quizFragment.nextQuestion();
    }

    void shakeInput() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        answerInput.startAnimation(animation);
    }

    // makes the input read-only, keeping the key listener in the tag
    void lockInputIfDone() {
        // Acts only while a key listener is still set, so repeated calls keep the original
        // listener in the view's tag, which is separate from the answer's tag that holds the text.
        if (question.isCorrect() && answerInput.getKeyListener() != null) {
            answerInput.setTag(answerInput.getKeyListener());
            answerInput.setKeyListener(null);
            hideKeyboard();
        }
    }

    /**
     * Any exception raised while hiding the keyboard for the current activity is logged at debug
     * level and ignored.
     */
    void hideKeyboard() {
        try {
            KeyboardUtils.hideSoftInput(AppQurApplication.getCurrentActivity());
        } catch (Exception e) {
            Logger.d(e.getMessage(), e);
        }
    }
}
