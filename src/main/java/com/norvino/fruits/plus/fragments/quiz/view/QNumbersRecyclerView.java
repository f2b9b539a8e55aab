/*
 * Horizontal strip of question numbers for a quiz, backed by the hosting QuizFragment's question
 * list. The adapter reads getQuestions() on every count and bind, so setQuizFragment must be
 * called before the list is laid out. Each cell shows the question's display number, a selection
 * overlay and a status colour, and a tap asks the fragment to show that question when the skipping
 * rule allows it.
 */
package com.norvino.fruits.plus.fragments.quiz.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.quiz.Question;
import com.norvino.fruits.plus.fragments.quiz.QuizFragment;

public class QNumbersRecyclerView extends RecyclerView {

    QuizFragment quizFragment;

    public void setQuizFragment(QuizFragment quizFragment) {
        this.quizFragment = quizFragment;
    }

    public QNumbersRecyclerView(Context context) {
        this(context, null, 0);
    }

    public QNumbersRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QNumbersRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter();
    }

    /**
     * Runs from the constructor, so the adapter exists before setQuizFragment; it touches the
     * fragment only once RecyclerView asks for a count.
     */
    public void initAdapter() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new NumberAdapter());
    }

    /**
     * Narrows the return type to NumberAdapter; getRecyclerAdapter returns the same object typed
     * as a plain Adapter.
     */
    @Override
    public NumberAdapter getAdapter() {
        return (NumberAdapter) super.getAdapter();
    }

    public Adapter getRecyclerAdapter() {
        return super.getAdapter();
    }

    class NumberAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(QNumbersRecyclerView.this.getContext())
                    .inflate(R.layout.holder_quiz_number, parent, false);
            return new QuestionHolder(root);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Adapter position and list index coincide, so cell n always shows the n-th question
            // of the fragment's current list.
            Question q = quizFragment.getQuestions().get(position);
            ((QuestionHolder) holder).bind(q);
        }

        @Override
        public int getItemCount() {
            return quizFragment.getQuestions().size();
        }
    }

    class QuestionHolder extends ViewHolder {

        TextView numberText;

        View selectOverlay;
        Question question;

        public QuestionHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.q_number);
            selectOverlay = itemView.findViewById(R.id.select);
            itemView.setOnClickListener(this::onItemClicked);
        }

        /**
         * With skipping allowed any question opens; otherwise only earlier ones do, e.g. at
         * current index 3 tapping index 1 opens it but index 3 or 5 does nothing.
         */
        private void onItemClicked(View view) {
            if (quizFragment.canSkip()) {
                quizFragment.showQuestion(question.getIndex());
            } else {
                // without skipping only questions before the current one can be reopened
                if (quizFragment.getCurrentIndex() > question.getIndex()) {
                    quizFragment.showQuestion(question.getIndex());
                }
            }
        }

        void bind(Question question) {
            this.question = question;
            numberText.setText(question.getDisplayNumber());

            // Both branches set a colour because recycled holders still carry the previous
            // question's overlay and background.
            if (question.isSelected()) {
                selectOverlay.setBackgroundColor(Color.parseColor("#0c618c"));
            } else {
                selectOverlay.setBackgroundColor(Color.TRANSPARENT);
            }

            itemView.setBackgroundColor(question.getStatus().getColor());
        }
    }
}
