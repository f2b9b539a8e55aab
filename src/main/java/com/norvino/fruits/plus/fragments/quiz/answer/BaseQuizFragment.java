/*
 * Holds the parent quiz fragment and the current question that every answer screen reads, finds
 * the screen and content layouts once the view exists, and hides the title. setQuizFragment and
 * setQuestion must both be called before the view is created, because subclasses read the question
 * in onViewCreated and every quiz-item lookup below goes through quizFragment.
 */
package com.norvino.fruits.plus.fragments.quiz.answer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.fragments.quiz.Question;
import com.norvino.fruits.plus.fragments.quiz.QuizFragment;

public abstract class BaseQuizFragment extends BasicFragment {
    protected QuizFragment quizFragment;
    protected Question question;
    
    protected ViewGroup screenLayout;
    protected ViewGroup contentLayout;

    public void setQuizFragment(QuizFragment quizFragment) {
        this.quizFragment = quizFragment;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screenLayout = view.findViewById(R.id.screen_layout);
        contentLayout = view.findViewById(R.id.content);
        setTitleHidden(true);
    }

    /**
     * Both settings are read from the quiz item again on every call and are never cached here.
     */
    protected boolean isCentredContent() {
        return quizFragment.loadQuizItem().isCentredQuizContent();
    }

    public boolean isExamMode() {
        return quizFragment.loadQuizItem().isQuizExamMode();
    }
}
