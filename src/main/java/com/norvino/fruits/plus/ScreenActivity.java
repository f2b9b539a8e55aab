/*
 * Opens the App screen named by the SCREEN_ID extra, building on BaseMainActivity's screen
 * handling. An unknown id finishes the activity. Back first lets DialogHelper close an open
 * dialog. When it does, the current screen's style is re-applied shortly afterwards and the
 * activity stays open.
 */
package com.norvino.fruits.plus;

import android.os.Bundle;
import android.view.MenuItem;

import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ThemeUtils;

public class ScreenActivity extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get and apply screen by id
        String screenId = getIntent().getStringExtra("SCREEN_ID");
        Screen requestedScreen = App.get().screen(screenId);
        if (requestedScreen == null) {
            finish();
            return;
        }

        applyScreen(requestedScreen);

        // The up arrow is shown only when neither drawer field is set after applyScreen.
        if (firstDrawer == null && secondDrawer == null) {
            // Show back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so an open dialog is closed before the activity is
            // left.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isBackPressBlocked()) {
            // A dialog took the back press: the activity stays, and the current screen's style is
            // re-applied 150 ms later.
            postDelayed(ScreenActivity::restoreScreenStyle, 150);
        } else {
            callSuperBackPressed();
        }
    }

    private static void restoreScreenStyle() {
        // Re-apply style of the current screen
        Screen screen = BasicFragment.getCurrentScreen();
        // With no current screen there is no style to restore.
        if (screen != null) {
            ThemeUtils.applyFirstValidStyle(screen.getStyleColor(), App.get().getStyleColor());
        }
    }

}
