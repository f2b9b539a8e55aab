/*
 * Builds a multiple-choice screen: onViewCreated fills in the question text, image and optional
 * audio, then lays the answers out in a grid whose column count comes from the quiz item. A tapped
 * answer goes from ChoiceHolder to onAnswerSelected, which updates the answer and question
 * statuses, plays a sound, may cost a life, refreshes both this list and the quiz's numbers view,
 * and schedules the move to the next question in exam mode or once the question is correct. The
 * question's answer list is shared: the adapter reads it and selection changes the statuses in it.
 */
package com.norvino.fruits.plus.fragments.quiz.answer;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.quiz.Question;
import com.norvino.fruits.plus.models.File;
import com.norvino.fruits.plus.utils.FilePathUtils;
import com.norvino.fruits.plus.utils.ImageLoader;
import com.norvino.fruits.plus.utils.TextViewHelper;
import com.norvino.fruits.plus.views.AudioView;

/**
 * Shows one quiz question with selectable answers in a grid. Both quizFragment and question must be
 * set before the view is created.
 */
public class ChoiceQuestionFragment extends BaseQuizFragment {
    TextView titleText;
    TextView bodyText;
    ImageView imageView;
    AudioView audioView;
    RecyclerView answersList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_choice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout questionLayout = view.findViewById(R.id.question);
        titleText = view.findViewById(R.id.q_title);
        bodyText = view.findViewById(R.id.q_body);
        imageView = view.findViewById(R.id.q_image);
        audioView = view.findViewById(R.id.q_audio);
        answersList = view.findViewById(R.id.answer);

        // In portrait the image is capped at a third of the screen height, so a 1920 px screen
        // caps it at 640 px; the configured image height below is clamped to this cap.
        if (ScreenUtils.isPortrait()) {
            imageView.setMaxHeight(ScreenUtils.getScreenHeight() / 3);
        }

        // Centred content gets a 150 dp minimum height so a short question sits in the middle;
        // otherwise the minimum is reset to zero.
        if (isCentredContent()) {
            questionLayout.setGravity(Gravity.CENTER);
            questionLayout.setMinimumHeight(SizeUtils.dp2px(150));
        } else {
            questionLayout.setGravity(Gravity.NO_GRAVITY);
            questionLayout.setMinimumHeight(SizeUtils.dp2px(0));
        }

        TextViewHelper.setHtmlText(titleText, question.getNode().title2(), true);
        TextViewHelper.setHtmlText(bodyText, question.getNode().body(), true);

        ImageLoader.displayImage(question.getNode().getImage(), imageView);
        // The height is overridden only when the loader left the image visible and the node gives
        // at least 10; the dp value becomes px and is clamped, e.g. 400 dp at density 3 gives 1200
        // px, cut to 640 on a 1920 px portrait screen.
        if (imageView.getVisibility() == View.VISIBLE) {
            if (question.getNode().getImageHeight() >= 10) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = SizeUtils.dp2px(question.getNode().getImageHeight().floatValue());
                if (layoutParams.height > imageView.getMaxHeight()) {
                    layoutParams.height = imageView.getMaxHeight();
                }
                imageView.setLayoutParams(layoutParams);
            }
        }

        // The audio view is made visible only when the node has an audio file, whose name is first
        // resolved to a path.
        File audioFile = question.getNode().getAudioFile();
        if (audioFile != null) {
            String path = FilePathUtils.resolvePath(audioFile.getName());
            audioView.setAudioItem(AudioView.createItem(getString(R.string.quiz_audio_listen), path, false));
            audioView.setVisibility(View.VISIBLE);
        }

        // A column count below 1, such as 0, is raised to 1 so GridLayoutManager gets a span count
        // it accepts.
        int columnCount = quizFragment.loadQuizItem().getAnswersColumnCount();
        if (columnCount < 1) {
            columnCount = 1;
        }

        answersList.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        ChoiceAdapter choiceAdapter = new ChoiceAdapter();
        answersList.setAdapter(choiceAdapter);
    }

    /**
     * Taps are ignored once the quiz is finished, once an exam-mode question has been answered, or
     * once the question is correct, so outside exam mode the user can retry until correct. The
     * tapped answer always gets its own status, but the question's status changes only while it is
     * still NEW, so the first tap fixes it.
     */
    public void onAnswerSelected(Question.Answer answer, View view) {
        if (quizFragment.isFinished()) {
            return;
        }
        if (isExamMode() && question.isAnswered()) {
            return;
        }
        if (question.isCorrect()) {
            return;
        }
        if (answer.isCorrectAnswer()) {
            answer.setStatus(Question.Status.CORRECT);
            if (question.getStatus() == Question.Status.NEW) {
                question.setStatus(Question.Status.CORRECT);
            }
            quizFragment.playCorrectSound();
        } else {
            answer.setStatus(Question.Status.INCORRECT);
            quizFragment.playIncorrectSound();
            // A wrong answer costs a life only when lives are shown or in exam mode.
            if (quizFragment.loadQuizItem().isShowLife() || isExamMode()) {
                quizFragment.loseLife();
            }
            if (question.getStatus() == Question.Status.NEW) {
                question.setStatus(Question.Status.INCORRECT);
            }
            // Exam mode blocks any further tap on this question, so the correct choice is coloured
            // here for the user to see.
            if (isExamMode()) {
                // reveal the first correct answer
                for (Question.Answer a : question.getAnswers()) {
                    if (a.isCorrectAnswer()) {
                        a.setStatus(Question.Status.CORRECT);
                        break;
                    }
                }
            }
        }
        question.setAnswered(true);

        // Read once after the statuses change, so the incorrect-answer handling and the advance
        // below both use the same value.
        boolean questionIsCorrect = question.isCorrect();

        // Both lists are rebound so the new answer colour and the question's state in the numbers
        // view show at once.
        answersList.getAdapter().notifyDataSetChanged();
        quizFragment.getNumbersView().getRecyclerAdapter().notifyDataSetChanged();

        // Outside exam mode a wrong question goes to handleIncorrectAnswer and the screen stays
        // for another try; in exam mode, or once correct, moveToNext runs after the 500 delay
        // passed to postDelayedRun.
        if (!questionIsCorrect && !isExamMode()) {
            question.handleIncorrectAnswer();
        }

        if (isExamMode() || questionIsCorrect) {
            postDelayedRun(this::moveToNext, 500);
        }
    }

    private void moveToNext() {
        quizFragment.nextQuestion();
    }

    /**
     * The click listener is set once in the constructor but reads the answer field, so after
     * recycling it reports whichever answer the holder currently shows.
     */
    class ChoiceHolder extends RecyclerView.ViewHolder {
        TextView answerText;
        ImageView answerImage;
        Question.Answer answer;
        int columnCount;

        public ChoiceHolder(View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.answer_text);
            answerImage = itemView.findViewById(R.id.answer_image);

            columnCount = quizFragment.loadQuizItem().getAnswersColumnCount();
            itemView.setOnClickListener(this::onAnswerClick);
        }

        private void onAnswerClick(View view) {
            onAnswerSelected(answer, view);
        }

        void bind(Question.Answer a) {
            this.answer = a;
            File file = a.getFile();
            if (file != null && file.getName() != null) {
                ImageLoader.displayUrlOrPath(file.getName(), answerImage);
            } else {
                answerImage.setVisibility(View.GONE);
            }

            TextViewHelper.setHtmlText(answerText, a.getBody(), true);

            // Text gravity is adjusted only for single-column layouts: centred when the content is
            // centred and no image sits beside the text, otherwise no gravity.
            if (columnCount == 1) {
                if (isCentredContent() && answerImage.getVisibility() == View.GONE) {
                    answerText.setGravity(Gravity.CENTER);
                } else if (isCentredContent() && answerImage.getVisibility() == View.VISIBLE) {
                    answerText.setGravity(Gravity.NO_GRAVITY);
                } else if (!isCentredContent()) {
                    answerText.setGravity(Gravity.NO_GRAVITY);
                }
            }

            // A NEW answer keeps the card colour from the layout; any other status paints the card
            // in that status's colour.
            if (a.getStatus() != Question.Status.NEW) {
                ((CardView) itemView).setCardBackgroundColor(a.getStatus().getColor());
            }
        }
    }

    class ChoiceAdapter extends RecyclerView.Adapter<ChoiceHolder> {
        @Override
        public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutResId;

            // A count of exactly 1 uses the choice1 holder layout; every other value uses choice2.
            int columnCount = quizFragment.loadQuizItem().getAnswersColumnCount();
            if (columnCount == 1) {
                layoutResId = R.layout.holder_quiz_answer_choice1;
            } else {
                layoutResId = R.layout.holder_quiz_answer_choice2;
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

            return new ChoiceHolder(view);
        }

        @Override
        public void onBindViewHolder(ChoiceHolder holder, int position) {
            Question.Answer a = question.getAnswers().get(position);
            holder.bind(a);
        }

        @Override
        public int getItemCount() {
            // Returns 0 instead of failing when the answer list cannot be read, for example when
            // the question or its answers are null.
            int size = 0;
            try {
                size = question.getAnswers().size();
            } catch (Exception ignored) {
            }
            return size;
        }
    }
}
