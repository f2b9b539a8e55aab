/*
 * Hosts a quiz fragment built from the codes in the QUIZZES_CODES extra. When that extra is
 * absent, the activity finishes before any layout is set. FragmentFactory builds the fragment, and
 * onFragmentReady places it in the frame container. Leaving by the up arrow or by back goes
 * through confirmExit, which asks for confirmation while the quiz is still running.
 */
package com.norvino.fruits.plus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.fragments.FragmentFactory;
import com.norvino.fruits.plus.fragments.quiz.QuizFragment;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ActionResultHandler;
import com.norvino.fruits.plus.utils.ActionUtils.FragmentListener;
import com.norvino.fruits.plus.utils.AdUtils;

public class QuizNodeViewActivity extends BaseActivity implements FragmentListener {

    FrameLayout frameContainer;
    Toolbar toolbar;
    Screen screen;

    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String quizzesCodes = getIntent().getStringExtra("QUIZZES_CODES");
        // Without quiz codes there is nothing to show, so the activity closes at once.
        if (quizzesCodes == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        frameContainer = (FrameLayout) findViewById(R.id.frame_container);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        registerKeyboardListener();

        fragmentManager = getSupportFragmentManager();

        // Load banner and interstitial ads
        AdUtils.loadBannerAds(screen, this);
        AdUtils.loadInterstitial(screen, this);

        // Load quiz fragment for the given codes
        onFragmentReady(FragmentFactory.createQuizFragment(quizzesCodes));
    }

    @Override
    public BasicFragment getCurrentFragment() {
        Fragment displayedFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (displayedFragment instanceof BasicFragment) {
            return (BasicFragment) displayedFragment;
        } else {
            return null;
        }
    }

    @Override
    public void onFragmentReady(BasicFragment fragment) {
        // replace keeps a single fragment in the container.
        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up uses the same confirmation as back, so neither one leaves an unfinished quiz
            // without asking.
            confirmExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    void confirmExit() {
        // Ask for confirmation unless the quiz is finished
        if (!(getCurrentFragment() instanceof QuizFragment) ||
                !((QuizFragment) getCurrentFragment()).isFinished()) {
            IconicsDrawable iconBuilder = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_triangle).color(Color.parseColor("#007c3a")).sizeDp(22).paddingDp(2);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_quiz_alert_title)
                    .setMessage(R.string.dialog_quiz_alert_message)
                    .setPositiveButton(R.string.dialog_quiz_alert_exit, (dialog, which) -> {
                        // Exit closes both the dialog and the activity.
                        dialog.dismiss();
                        finish();
                    })
                    .setCancelable(true)
                    .setIcon(iconBuilder)
                    .setNegativeButton(R.string.dialog_quiz_alert_cancel, (dialog, which) -> {
                        // Cancel only closes the dialog, and the quiz stays open.
                        dialog.dismiss();
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that ActionResultHandler does not claim go to the superclass.
        if (!ActionResultHandler.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
