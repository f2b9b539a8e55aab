/*
 * Shows the screen's bottom menu as up to five navigation tabs over a view pager. Each page is a
 * fragment built lazily from its menu item's action. Once the view exists, setupBottomMenu builds
 * the tab items, wires the tab listener, attaches the pager adapter and selects currentIndex, in
 * that order. A tab whose fragment is a BlankFragment runs its item's action and does not page.
 * The title comes from the fragment at currentIndex, after that fragment's screen style is
 * applied.
 */
package com.norvino.fruits.plus.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.MenuItem;
import com.norvino.fruits.plus.models.StyleColor;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.ImageLoader;
import com.norvino.fruits.plus.utils.ThemeUtils;

import java.util.ArrayList;

public class BottomMenuFragment extends ScreenFragment {
    BottomMenuPagerAdapter pagerAdapter;

    /**
     * Index of the page shown. setupBottomMenu selects it again, and getTitleText reads the
     * fragment at it. Only onTabSelected changes it, and only after paging to a new tab.
     */
    int currentIndex = 0;

    AHBottomNavigationViewPager pager;
    AHBottomNavigation bottomNavigation;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_menu;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views must be found before setupBottomMenu runs, because it uses both.
        pager = (AHBottomNavigationViewPager) view.findViewById(R.id.view_pager);
        bottomNavigation = (AHBottomNavigation) view.findViewById(R.id.bottom_navigation);

        setupBottomMenu();
    }


    protected void setupBottomMenu() {
        ArrayList<AHBottomNavigationItem> items = new ArrayList<>();

        for (MenuItem menuItem : getScreen().getBottomMenu()) {
            String title = menuItem.getText().get();
            // Only an IconicsDrawable is tinted white; any other drawable keeps its own colours.
            Drawable icon = ImageLoader.createIconDrawable(menuItem.getIcon());
            if (icon instanceof IconicsDrawable) {
                ((IconicsDrawable) icon).color(ContextCompat.getColor(getContext(), R.color.md_white_1000));
            }

            // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse,
            // so one bad menu colour stops the whole setup.
            int color = Color.parseColor(menuItem.getColor());

            AHBottomNavigationItem item = new AHBottomNavigationItem(title, icon, color);
            items.add(item);
            // The bottom navigation shows at most five items
            if (items.size() >= 5) {
                // Stopping after the fifth add keeps tab positions in step with the adapter's
                // five-slot cache and its count cap of five.
                break;
            }
        }

        bottomNavigation.addItems(items);
        bottomNavigation.setColored(true);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> onTabSelected(position, wasSelected));
        // Keeps one page on each side of the current page alive in the pager.
        pager.setOffscreenPageLimit(1);

        pagerAdapter = new BottomMenuPagerAdapter(getChildFragmentManager());

        pager.setAdapter(pagerAdapter);

        // If selecting this tab fires the tab listener, onTabSelected reads pagerAdapter, so the
        // adapter must already be set.
        bottomNavigation.setCurrentItem(currentIndex);
    }

    /**
     * Tabs backed by a BlankFragment run their action and leave the current page and its tab
     * selected. Reselecting a tab returns false.
     */
    private boolean onTabSelected(int position, boolean wasSelected) {
        // getFragment creates and caches the fragment if it is absent. So a blank tab's fragment
        // is built here even though the pager never shows it.
        if (pagerAdapter.getFragment(position) instanceof BlankFragment) {
            ActionUtils.consumeAction(getScreen().getBottomMenu().get(position).getAction(), true);
            return false;
        }

        if (wasSelected) {
            return false;
        }

        // Pages without smooth scrolling. updateTitle then picks up the new currentIndex through
        // getTitleText.
        pager.setCurrentItem(position, false);
        currentIndex = position;
        updateTitle();
        return true;
    }

    @Override
    public String getTitleText() {
        // Each time the title is requested, the style of the child's screen is applied as a side
        // effect before the child's title is returned.
        BasicFragment fragment = pagerAdapter.getFragment(currentIndex);
        if (fragment != null) {
            if (fragment.getScreen() != null) {
                ThemeUtils.applyFirstValidStyle(new StyleColor[]{fragment.getScreen().getStyleColor()});
            }
            return fragment.getTitleText();
        }
        return super.getTitleText();
    }

    class BottomMenuPagerAdapter extends FragmentPagerAdapter {

        BottomMenuPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * One slot per tab position, 0 to 4. A position of 5 or more would throw
         * ArrayIndexOutOfBoundsException, and the caps in setupBottomMenu and getCount keep
         * positions below that.
         */
        BasicFragment[] fragmentCache = new BasicFragment[5];

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public BasicFragment getFragment(int position) {
            if (fragmentCache[position] != null) {
                return fragmentCache[position];
            }
            // Each fragment is built once, from the action of the bottom menu item at the same
            // position. It is told to hide its own title.
            BasicFragment fragment = ActionUtils.createFragment(
                    getScreen().getBottomMenu().get(position).getAction());

            fragment.setTitleHidden(true);
            fragmentCache[position] = fragment;

            return fragment;
        }

        @Override
        public int getCount() {
            try {
                int count = getScreen().getBottomMenu().size();
                // For example, seven menu items give a count of 5, and three give 3.
                return count < 5 ? count : 5;
            }
            catch (Exception e) {
                return 0;
            }
        }
    }

}
