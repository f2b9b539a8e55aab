/*
 * Callback that the quiz timer and life counter call when they run out.
 */
package com.norvino.fruits.plus.fragments.quiz.view;

public interface TimeoutListener {
    void onFinished();
}
