/*
 * Checks the tab menu, bottom menu and content menu screens against the shipped data under
 * Robolectric. Each test reloads the static App data before it starts and resets the language and
 * data afterwards, because some tests add items to the live menu lists or switch the language.
 * Pages are found as child fragments of the host whose tag ends in ":" plus the page position, so
 * which page is shown is checked through the fragment attached at the pager's current item. The
 * tests cover page counts and tab switching, fixed versus scrollable tabs, tabs whose item has no
 * page and runs an action instead, and the click paths of the content menu.
 */
package com.norvino.fruits.plus;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.fragments.BottomMenuFragment;
import com.norvino.fruits.plus.fragments.ContentMenuFragment;
import com.norvino.fruits.plus.fragments.FavoritesFragment;
import com.norvino.fruits.plus.fragments.GridFragment;
import com.norvino.fruits.plus.fragments.PagerFragment;
import com.norvino.fruits.plus.fragments.RelatedNodesScreen;
import com.norvino.fruits.plus.fragments.StaggeredGridFragment;
import com.norvino.fruits.plus.fragments.TabMenuFragment;
import com.norvino.fruits.plus.fragments.TaggedNodesFragment;
import com.norvino.fruits.plus.models.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.norvino.fruits.plus.AppTestSupport.currentFragment;
import static com.norvino.fruits.plus.AppTestSupport.idle;
import static com.norvino.fruits.plus.AppTestSupport.startApp;
import static com.norvino.fruits.plus.AppTestSupport.tapDrawerItem;
import static com.norvino.fruits.plus.AppTestSupport.texts;
import static com.norvino.fruits.plus.AppTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 8 and 9 and the content menu of job 2: tab menu, bottom menu, content menu screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Main activity started fresh for each test in start().
     */
    private MainActivity activity;

    @Before
    public void start() {
        App.reload(); // the data is kept in a static between tests
        activity = startApp();
    }

    @After
    public void restoreData() {
        // Clearing the language and reloading undoes what a test changed in the static data, so
        // the next test starts from the shipped menus.
        App.language(null);
        App.reload();
    }

    @Test
    public void tabsScreenShowsOnePagePerTabAndTabsSwitchPages() {
        tapDrawerItem(activity, activity.getFirstDrawer(), "Tabs");

        TabMenuFragment fragment = (TabMenuFragment) currentFragment(activity);
        TabLayout tabs = fragment.getView().findViewById(R.id.tab_layout);
        ViewPager pager = fragment.getView().findViewById(R.id.view_pager);
        // The tab count and the pager's page count must match: one page per tab.
        assertEquals(4, tabs.getTabCount());
        assertEquals(0xFF2E7D32, ((ColorDrawable) tabs.getBackground()).getColor()); // the app's colorPrimary
        assertEquals("Grid", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Favourites", String.valueOf(tabs.getTabAt(3).getText()));
        assertEquals(4, pager.getAdapter().getCount());
        // the titles fit on the screen: fixed tabs
        assertEquals(TabLayout.MODE_FIXED, tabs.getTabMode());
        assertTrue(shownPage(fragment, pager) instanceof GridFragment);
        assertTrue(texts(shownPage(fragment, pager).getView()).contains("Kiwi"));

        // Selecting a tab must move the pager to the same index; page 2 is the tag-filtered list.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shownPage(fragment, pager) instanceof TaggedNodesFragment);
        assertEquals(2, listSize(shownPage(fragment, pager).getView())); // apple, cherry
        tabs.getTabAt(1).select();
        idle();
        assertTrue(shownPage(fragment, pager) instanceof StaggeredGridFragment);
        tabs.getTabAt(3).select();
        idle();
        assertTrue(shownPage(fragment, pager) instanceof FavoritesFragment);
        // a configuration change keeps the shown tab
        fragment.onConfigurationChanged(fragment.getResources().getConfiguration());
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, tabs.getSelectedTabPosition());
        // swiping the pager moves the tab
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, tabs.getSelectedTabPosition());

        // Cherry (shown below a list) on the Red page, which gives no container: the node opens
        tabs.getTabAt(2).select();
        idle();
        // Finds the Cherry row in the first RecyclerView of the Red page; clicking it must replace
        // the whole tab screen with the node's RelatedNodesScreen.
        AppTestSupport.childWithText(AppTestSupport.findAll(shownPage(fragment, pager).getView(), RecyclerView.class).get(0), "Cherry").performClick();
        idle();
        assertEquals("n_cherry", ((RelatedNodesScreen) currentFragment(activity)).getNode().getId());
    }

    /** Fixed tabs only while the titles fit the screen width (320 dp here): the German titles do not. */
    @Test
    public void tabsTurnScrollableWhenTitlesDoNotFit() {
        // The language is set before the screen opens, so the tabs are built with German titles,
        // which are too wide for fixed mode.
        App.language(App.byCode("de"));
        tapDrawerItem(activity, activity.getFirstDrawer(), "Tabs");
        TabLayout tabs = currentFragment(activity).getView().findViewById(R.id.tab_layout);
        assertEquals("Favoriten", String.valueOf(tabs.getTabAt(3).getText()));
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
    }

    @Test
    public void bottomMenuScreenShowsItemsAndSwitchesPages() {
        tapDrawerItem(activity, activity.getFirstDrawer(), "Bottom menu");

        BottomMenuFragment fragment = (BottomMenuFragment) currentFragment(activity);
        AHBottomNavigation navigation = fragment.getView().findViewById(R.id.bottom_navigation);
        ViewPager pager = fragment.getView().findViewById(R.id.view_pager);
        // Title, icon and colour of item 1 come from the bottom menu's data.
        assertEquals(4, navigation.getItemsCount());
        assertEquals("Sweet", navigation.getItem(1).getTitle(activity));
        assertNotNull(navigation.getItem(1).getDrawable(activity));
        assertEquals(0xFFAD1457, navigation.getItem(1).getColor(activity));
        List<String> bar = texts(navigation);
        // On failure, the message shows every text found in the bar.
        assertTrue(bar.toString(), bar.contains("Grid") && bar.contains("Hello"));
        assertTrue(shownPage(fragment, pager) instanceof GridFragment);
        assertTrue(texts(shownPage(fragment, pager).getView()).contains("Kiwi"));
        assertEquals("Fruit grid", toolbarTitle()); // the shown tab's screen gives the title

        // Moving the navigation must move the pager and switch the toolbar title to the bottom
        // screen's.
        navigation.setCurrentItem(1);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shownPage(fragment, pager) instanceof TaggedNodesFragment);
        assertEquals("Fruit bottom menu", toolbarTitle());
        assertEquals(6, listSize(shownPage(fragment, pager).getView())); // the six sweet fruits
    }

    @Test
    public void contentMenuScreenListsItemsAndTapRunsAction() {
        tapDrawerItem(activity, activity.getFirstDrawer(), "Content menu");

        assertTrue(currentFragment(activity) instanceof ContentMenuFragment);
        List<String> shown = texts(currentFragment(activity).getView());
        // containsAll with the list as message shows what was on screen if an entry is missing.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Pick a fruit", "Apple", "Banana", "More", "Say hello")));

        ContentMenuFragment menu = (ContentMenuFragment) currentFragment(activity);
        click(viewWithText(menu.getView(), "Say hello"));
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("Hello fruit!"));
        // assertSame: the message item shows a toast and leaves the same fragment in place.
        assertSame(menu, currentFragment(activity));

        // an item with children opens them; a child runs its action
        click(viewWithText(menu.getView(), "More"));
        click(viewWithText(menu.getView(), "Cards"));
        assertTrue(currentFragment(activity) instanceof PagerFragment);

        // Back returns from the pager screen to the content menu, whose Banana item then opens its
        // node.
        activity.onBackPressed();
        idle();
        click(viewWithText(currentFragment(activity).getView(), "Banana"));
        assertTrue(currentFragment(activity) instanceof RelatedNodesScreen);
        assertTrue(texts(currentFragment(activity).getView()).contains("Banana"));
    }

    /** Page-versus-action rule: a tab whose page is a BlankFragment runs its action and keeps the shown page. */
    @Test
    public void bottomTabWithoutPageRunsItsActionAndKeepsThePage() {
        // getBottomMenu is the live list held by the static data; copies of its first two items
        // are appended before the screen opens, so the navigation and pager are built from the
        // longer list.
        List<com.norvino.fruits.plus.models.MenuItem> items = App.get().screen("bottom").getBottomMenu();
        items.addAll(new java.util.ArrayList<>(items.subList(0, 2)));
        tapDrawerItem(activity, activity.getFirstDrawer(), "Bottom menu");
        BottomMenuFragment fragment = (BottomMenuFragment) currentFragment(activity);
        AHBottomNavigation navigation = fragment.getView().findViewById(R.id.bottom_navigation);
        ViewPager pager = fragment.getView().findViewById(R.id.view_pager);
        assertEquals(5, navigation.getItemsCount()); // six items in the menu, five shown
        assertEquals(5, pager.getAdapter().getCount());

        // With the copies appended, positions 0 to 3 are the original items, so index 2 and index
        // 3 keep their original kinds.
        navigation.setCurrentItem(2); // NODE_VIEW: a page
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shownPage(fragment, pager) instanceof RelatedNodesScreen);
        // No toast yet: moving to a page item runs no action.
        assertNull(ShadowToast.getLatestToast());

        navigation.setCurrentItem(3); // SHOW_MESSAGE: no page, the action runs
        idle();
        assertTrue(shownPage(fragment, pager) instanceof RelatedNodesScreen);
        // The pager stays at 2, the page shown before the message item was selected.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("Hello from the bottom menu"));
        assertTrue(currentFragment(activity) instanceof BottomMenuFragment);
    }

    @Test
    public void tabWithoutPageRunsItsActionAndKeepsThePage() {
        // Appending the bottom menu's item 3 to the live tab list gives the tabs screen a fifth
        // tab, at index 4, with no page.
        List<com.norvino.fruits.plus.models.MenuItem> tabs = App.get().screen("tabs").getTabMenu();
        tabs.add(App.get().screen("bottom").getBottomMenu().get(3)); // SHOW_MESSAGE: no page
        tapDrawerItem(activity, activity.getFirstDrawer(), "Tabs");
        TabMenuFragment fragment = (TabMenuFragment) currentFragment(activity);
        TabLayout tabLayout = fragment.getView().findViewById(R.id.tab_layout);
        ViewPager pager = fragment.getView().findViewById(R.id.view_pager);
        tabLayout.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertNull(ShadowToast.getLatestToast());

        tabLayout.getTabAt(4).select();
        idle();
        // Selecting tab 4 leaves the pager on page 2 while the toast shows that the item's action
        // ran.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("Hello from the bottom menu"));
    }

    /**
     * The page attached at the pager's current index, looked up among the host's child fragments.
     */
    private static BasicFragment shownPage(android.support.v4.app.Fragment host, ViewPager pager) {
        return pageAt(host, pager.getCurrentItem());
    }

    /**
     * Returns the first child fragment whose tag ends in ":" plus the position, or null when that
     * page is not yet created; a matching child that is not a BasicFragment makes the cast throw.
     */
    private static BasicFragment pageAt(android.support.v4.app.Fragment host, int position) {
        for (android.support.v4.app.Fragment child : host.getChildFragmentManager().getFragments()) {
            if (child.getTag() != null && child.getTag().endsWith(":" + position)) return (BasicFragment) child;
        }
        return null;
    }

    private String toolbarTitle() {
        // Reads the toolbar title as a String, giving "null" when no title is set.
        return String.valueOf(((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Item count of the first RecyclerView found depth-first, or -1 when there is none; a list
     * with zero items returns 0 and stops the search.
     */
    private static int listSize(View view) {
        if (view instanceof RecyclerView) return ((RecyclerView) view).getAdapter().getItemCount();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int size = listSize(((ViewGroup) view).getChildAt(i));
                if (size >= 0) return size;
            }
        }
        return -1;
    }

    /**
     * Climbs from the view holding the text to the nearest clickable ancestor, since the text view
     * itself may not take clicks; fails if none exists.
     */
    private static void click(View view) {
        assertNotNull(view);
        while (view != null && !view.isClickable()) view = (View) view.getParent();
        assertNotNull(view);
        // performClick returns true only when a click listener ran, so a clickable row with no
        // listener fails here.
        assertTrue(view.performClick());
        idle();
    }
}
