/*
 * Base for screen fragments that sets the theme colour and builds the options menu, but only while
 * the title is shown and the fragment is the current one. The colour comes from the screen first
 * and the app second. The menu is cleared, then gets the second drawer item and a search entry
 * when the host is BaseMainActivity, then each of the screen's action menu items that has text.
 */
package com.norvino.fruits.plus.fragments;

import static com.norvino.fruits.plus.utils.SearchMenuHelper.addMenuItem;
import static com.norvino.fruits.plus.utils.SearchMenuHelper.addSearchMenuItem;
import static com.norvino.fruits.plus.utils.SearchMenuHelper.inflateSearchMenu;
import static com.norvino.fruits.plus.utils.ThemeUtils.applyFirstValidStyle;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

import com.norvino.fruits.plus.BaseMainActivity;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.MenuItem;
import com.norvino.fruits.plus.utils.DrawerHelper;

public abstract class ScreenFragment extends BasicFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Only the fragment that getCurrent() returns applies colours, so other resumed fragments
        // leave them alone.
        if (getCurrent() != this) {
            return;
        }

        applyStyleColor();
    }

    protected void applyStyleColor() {
        if (titleHidden) {
            return;
        }

        if (screen == null) {
            // Without a screen only the app colour applies.
            applyFirstValidStyle(App.get().getStyleColor());
        } else {
            // Screen colour first, with the app colour as a fallback.
            applyFirstValidStyle(screen.getStyleColor(), App.get().getStyleColor());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        if (titleHidden) {
            return;
        }

        if (getCurrent() != this) {
            return;
        }

        // The menu is cleared before the screen check, so a current fragment without a screen
        // shows an empty menu.
        menu.clear();

        if (screen == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseMainActivity) {
            BaseMainActivity mainActivity = (BaseMainActivity) activity;
            DrawerHelper.addSecondMenuItem(mainActivity.getSecondDrawer(), menu, mainActivity);

            if (screen.isSearchEnable()) {
                // With global search the search menu is inflated; otherwise a search item is
                // added. Either result is stored in the activity's searchView.
                if (App.get().isGlobalSearch()) {
                    mainActivity.searchView = inflateSearchMenu(mainActivity, menu);
                } else {
                    mainActivity.searchView = addSearchMenuItem(mainActivity, menu);
                }
            }
        }

        if (screen.hasActionMenu()) {
            for (MenuItem screenMenu : screen.getActionMenu()) {
                // Menu entries without text are skipped.
                if (screenMenu.getText() == null) {
                    continue;
                }
                addMenuItem(menu, screenMenu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
