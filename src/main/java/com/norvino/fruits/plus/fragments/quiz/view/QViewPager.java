/*
 * Pages through quiz questions, one fragment per question taken from the QuizFragment, and keeps
 * the fragment's current index in step with the visible page. setQuizFragment must precede
 * initPager and any touch, because both read it. When the fragment disallows skipping, the pager
 * ignores swipes, so the user cannot drag to another page.
 */
package com.norvino.fruits.plus.fragments.quiz.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norvino.fruits.plus.fragments.quiz.QuizFragment;

public class QViewPager extends ViewPager {
    QuizFragment quizFragment;

    public void setQuizFragment(QuizFragment quizFragment) {
        this.quizFragment = quizFragment;
    }

    QuizPagerAdapter pagerAdapter;

    public QViewPager(Context context) {
        this(context, null);
    }

    public QViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initPager() {
        pagerAdapter = new QuizPagerAdapter(quizFragment.getChildFragmentManager());
        setAdapter(pagerAdapter);

        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips the call when the fragment already shows this page, so a page change
                // started by the fragment itself is not sent back to it.
                if (quizFragment.getCurrentIndex() == position) return;
                quizFragment.showQuestion(position);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (quizFragment.canSkip()) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches to the page's children instead of starting a drag.
        if (quizFragment.canSkip()) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    class QuizPagerAdapter extends FragmentPagerAdapter {

        public QuizPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return quizFragment.getQuestions().get(position).getFragment(quizFragment);
        }

        @Override
        public int getCount() {
            return quizFragment.getQuestions().size();
        }
    }
}
