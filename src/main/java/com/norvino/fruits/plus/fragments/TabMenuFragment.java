/*
 * Shows the screen's tab menu as a TabLayout over a ViewPager, whose pages are fragments built
 * lazily from each tab item's action. Tabs are built before the adapter is attached, and then the
 * two widgets are linked both ways: swiping a page moves the selected tab, and selecting a tab
 * moves the pager. A tab backed by a BlankFragment runs its action instead of paging. setupTabs
 * runs again on configuration changes, because the choice between fixed and scrollable tabs
 * depends on the screen width.
 */
package com.norvino.fruits.plus.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.MenuItem;
import com.norvino.fruits.plus.utils.ActionUtils;

public class TabMenuFragment extends ScreenFragment {

    ViewPager viewPager;
    TabLayout tabLayout;

    TabMenuPagerAdapter pagerAdapter;

    public TabMenuFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        // Tabs are added while the pager has no adapter and its current item is 0, so the first
        // tab starts selected. The tab listener is added later, so this selection runs no action.
        setupTabs();

        pagerAdapter = new TabMenuPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        // Swiping between pages updates the selected tab through this library listener.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // As in the bottom menu: a tab backed by a BlankFragment runs its action instead.
                if (pagerAdapter.getFragment(tab.getPosition()) instanceof BlankFragment) {
                    ActionUtils.consumeAction(getScreen().getTabMenu().get(tab.getPosition()).getAction(), true);
                    // Returns without paging, so the pager keeps its current page.
                    return;
                }
                // Uses the pager's default smooth scroll to reach the page.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setupTabs();
    }

    public void setupTabs() {
        // Clearing first lets the method run again without duplicating tabs.
        tabLayout.removeAllTabs();

        StringBuilder sb = new StringBuilder();
        for (MenuItem menuItem : getScreen().getTabMenu()) {
            String title = menuItem.getText().get();
            TabLayout.Tab tab = tabLayout.newTab().setText(title);
            // The tab of the shown page is selected again, so a repeated call keeps the position.
            tabLayout.addTab(tab, tabLayout.getTabCount() == viewPager.getCurrentItem());
            sb.append(title);
        }

        // Screen width converted from pixels to dp.
        double screenSize = SizeUtils.px2dp(ScreenUtils.getScreenWidth());

        // Fixed tabs only when all titles roughly fit on screen
        if (sb.length() + 2.1 * getScreen().getTabMenu().size() < screenSize / 10) {
            // For example, on a 360 dp screen the limit is 36. Three titles totalling 20
            // characters give 20 + 6.3 = 26.3, so the tabs are fixed. With 30 characters the sum
            // is 36.3, so the tabs scroll.
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Asks for a new layout pass so the changed mode takes effect.
        tabLayout.requestLayout();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_menu;
    }

    class TabMenuPagerAdapter extends FragmentPagerAdapter {

        /**
         * Caches fragments by tab position with no size limit, matching getCount, which counts
         * every tab menu item.
         */
        SparseArray<BasicFragment> fragmentCache = new SparseArray<>();

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        TabMenuPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public BasicFragment getFragment(int position) {
            BasicFragment fragment = fragmentCache.get(position);
            if (fragment != null) {
                return fragment;
            }

            // A fragment is created once per position, from that tab's action, and is told to hide
            // its own title.
            fragment = ActionUtils.createFragment(getScreen().getTabMenu().get(position).getAction());
            fragment.setTitleHidden(true);

            fragmentCache.put(position, fragment);

            return fragment;
        }

        @Override
        public int getCount() {
            return getScreen().getTabMenu().size();
        }
    }

}
