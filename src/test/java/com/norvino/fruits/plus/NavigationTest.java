/*
 * Runs MainActivity and the screen activities under Robolectric to check which screen opens at
 * start, a failed data load, both drawers and the toolbar's action items, where screens open, back
 * handling and the exit message rules. BackExitHelper, AppHelper and App keep state in statics,
 * which the tests clear through setStatic reflection before and after each test, so a back press
 * or a preview flag from one test does not carry over into the next. Helpers find drawer items by
 * their name text, read a drawer's gravity from its layout params and step drawer animations by
 * hand.
 */
package com.norvino.fruits.plus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.BaseDrawerItem;
import com.mikepenz.materialdrawer.model.ContainerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.norvino.fruits.plus.fragments.FavoritesFragment;
import com.norvino.fruits.plus.fragments.GridFragment;
import com.norvino.fruits.plus.fragments.ListFragment;
import com.norvino.fruits.plus.fragments.ScreenDialogFragment;
import com.norvino.fruits.plus.fragments.WebViewFragment;
import com.norvino.fruits.plus.fragments.csv.CsvListFragment;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.utils.BackExitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.norvino.fruits.plus.AppTestSupport.setStatic;
import static com.norvino.fruits.plus.AppTestSupport.toastTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3, 22, 23: start, drawers and menus, screen routing, back and exit, theme. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void forgetLastBackPress() throws Exception {
        // A zero time makes the first back press at the root count as a first press, not the
        // second of a pair.
        setStatic(BackExitHelper.class, "lastBackPressTime", 0L);
    }

    @After
    public void reloadShippedData() throws Exception {
        // Clearing the cached preview flag and the App instance lets the next App.get() load the
        // data afresh, undoing the preview setup and any edits to the data.
        setStatic(AppHelper.class, "cachedPreviewFlag", null);
        setStatic(App.class, "instance", null);
    }

    @Test
    public void startShowsTheSavedDefaultScreen() {
        // Stored before the app starts, because the start screen is chosen while MainActivity is
        // created.
        AppQurApplication.getTinyDb().putString("DEFAULT_SCREEN_ID", "grid");

        MainActivity activity = AppTestSupport.startApp();

        assertEquals("Fruit grid", String.valueOf(toolbar(activity).getTitle()));
        assertTrue(AppTestSupport.currentFragment(activity) instanceof GridFragment);
    }

    @Test
    public void dataThatFailsToLoadShowsShakeToastAndOpensPreview() throws Exception {
        // Test-side only: the preview build reads data.json from PREVIEW_PATH; an empty folder makes App.get() null.
        File empty = Files.createTempDirectory("no-data").toFile();
        AppQurApplication.getTinyDb().putString("PREVIEW_PATH", empty.getAbsolutePath());
        // The preview flag is forced on and the instance cleared, so App.get() reads from the
        // empty folder and yields null.
        setStatic(AppHelper.class, "cachedPreviewFlag", true);
        setStatic(App.class, "instance", null);

        MainActivity activity = AppTestSupport.startApp();

        assertNull(App.get());
        assertTrue(toastTexts().toString(), toastTexts().contains(activity.getString(R.string.shake_your_phone)));
        // On failed data the activity starts PreviewMainActivity with SHAKED set to true and
        // attaches no fragment.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SHAKED", false));
        assertNull(AppTestSupport.currentFragment(activity));
    }

    @Test
    public void drawersShowHeaderExpandableItemsIconsAndRunTheTappedAction() {
        // The icon is removed in the data before the app starts, so the drawer is built without
        // it.
        for (com.norvino.fruits.plus.models.MenuItem menuItem : App.get().getFirst().getMenu()) {
            if (menuItem.getText() != null && "Fruit table".equals(menuItem.getText().get())) menuItem.setIcon(null);
        }
        MainActivity activity = AppTestSupport.startApp();
        Drawer first = activity.getFirstDrawer();
        Drawer second = activity.getSecondDrawer();

        assertEquals(Gravity.START, gravity(first));
        assertEquals(Gravity.END, gravity(second));
        // The header is the first item of the header adapter, a ContainerDrawerItem whose view
        // holds the header texts.
        View headerView = ((ContainerDrawerItem) first.getHeaderAdapter().getAdapterItem(0)).getView();
        List<String> header = AppTestSupport.texts(headerView);
        assertTrue(header.toString(), header.contains("Fruits") && header.contains("Everything about fruit"));
        // the texts fit inside the 140 dp header, above its padding
        first.getDrawerLayout().openDrawer(first.getSlider(), false);
        AppTestSupport.idle();
        int bottom = headerView.findViewById(R.id.nav_header_description).getBottom();
        assertTrue(bottom + " > " + headerView.getHeight(), bottom > 0 && bottom <= headerView.getHeight() - headerView.getPaddingBottom());
        first.getDrawerLayout().closeDrawer(first.getSlider(), false);

        ExpandableDrawerItem layouts = (ExpandableDrawerItem) item(first.getDrawerItems(), "Layouts");
        // Sub-items must keep the order given in the data.
        assertEquals("[Grid, Media (staggered grid), Cards (pager), Swipe fruits]", names(layouts.getSubItems()).toString());
        BaseDrawerItem fruitList = (BaseDrawerItem) item(first.getDrawerItems(), "Fruit list");
        assertTrue(fruitList.getIcon().getIcon() instanceof IconicsDrawable);
        assertEquals("gmd_list", ((IconicsDrawable) fruitList.getIcon().getIcon()).getIcon().getName());
        // an item without an icon is drawn without one
        assertNull(((BaseDrawerItem) item(first.getDrawerItems(), "Fruit table")).getIcon());

        AppTestSupport.tapDrawerItem(activity, first, "Grid");
        assertTrue(AppTestSupport.currentFragment(activity) instanceof GridFragment);
        assertEquals("Fruit grid", String.valueOf(toolbar(activity).getTitle()));

        // toolbar item 200 opens the second (right) drawer; its items run their actions too
        assertTrue(toolbar(activity).getMenu().performIdentifierAction(200, 0));
        // settle() runs the slide to its end; before that, isDrawerOpen would not report the
        // drawer as open.
        settle(second);
        assertTrue(second.getDrawerLayout().isDrawerOpen(Gravity.END));
        AppTestSupport.tapDrawerItem(activity, second, "Call the fruit shop");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number from the menu item as a tel: URI.
        assertEquals("tel:+49301234567", dial.getDataString());
    }

    @Test
    public void actionMenuItemsSitInTheToolbarAndRunTheirActions() {
        MainActivity activity = AppTestSupport.startApp();
        Menu menu = toolbar(activity).getMenu();

        List<String> titles = new ArrayList<>();
        MenuItem favourites = null;
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
            // The item is picked by its title; the containsAll check above fails first if it is
            // missing.
            if ("My favourites".equals(String.valueOf(menu.getItem(i).getTitle()))) favourites = menu.getItem(i);
        }
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("Favourite", "Share", "My favourites")));
        assertNotNull(menu.findItem(200));
        assertTrue(favourites.getIcon() instanceof IconicsDrawable);

        // performIdentifierAction runs the item's action, which must open the favourites screen in
        // place.
        assertTrue(menu.performIdentifierAction(favourites.getItemId(), 0));
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentFragment(activity) instanceof FavoritesFragment);
    }

    @Test
    public void screensOpenInPlaceInTheirOwnActivityInADialogAndAtAnAnchor() {
        MainActivity activity = AppTestSupport.startApp();
        Drawer first = activity.getFirstDrawer();

        AppTestSupport.tapDrawerItem(activity, first, "Tips (anchor)");
        Fragment web = AppTestSupport.currentFragment(activity);
        assertTrue(web instanceof WebViewFragment);
        // The anchor reaches the WebViewFragment as its WEB_VIEW_ID argument.
        assertEquals("tips", web.getArguments().getString("WEB_VIEW_ID"));
        assertNull("an anchor on an unknown screen", App.get().screen("screen://nosuch#tips"));

        AppTestSupport.tapDrawerItem(activity, first, "Fruit tip (dialog)");
        // A dialog screen is added under the tag "dialog" and leaves the current fragment as it
        // was.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof ScreenDialogFragment);
        assertTrue(AppTestSupport.texts(dialog.getView()).contains("Fruit tip"));
        assertTrue(AppTestSupport.currentFragment(activity) instanceof WebViewFragment);

        AppTestSupport.tapDrawerItem(activity, first, "Fruit shop (own menu)");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), started.getComponent().getClassName());
        // The own-menu screen is not opened in place: it starts ScreenActivity with its id in
        // SCREEN_ID.
        assertEquals("own_nav", started.getStringExtra("SCREEN_ID"));

        // the screen's own drawer and colours (Screen.styleColor) in ScreenActivity
        ScreenActivity shop = Robolectric.buildActivity(ScreenActivity.class, started).setup().get();
        AppTestSupport.idle();
        assertEquals("Fruit shop", String.valueOf(toolbar(shop).getTitle()));
        assertEquals("[Shop, Say hello, Call the shop, Close]", names(shop.getFirstDrawer().getDrawerItems()).toString());
        // This screen defines no second drawer, so the activity has none.
        assertNull(shop.getSecondDrawer());
        assertEquals(0xFF0288D1, ((ColorDrawable) toolbar(shop).getBackground()).getColor());
        // screen colours that do not parse give way to the app's
        App.get().screen("own_nav").setStyleColor(new com.norvino.fruits.plus.models.StyleColor());
        ScreenActivity plain = Robolectric.buildActivity(ScreenActivity.class, started).setup().get();
        AppTestSupport.idle();
        assertEquals(0xFF2E7D32, ((ColorDrawable) toolbar(plain).getBackground()).getColor());
        // The first ScreenActivity stays usable, and its drawer items run their actions.
        AppTestSupport.tapDrawerItem(shop, shop.getFirstDrawer(), "Call the shop");
        assertEquals(Intent.ACTION_DIAL, shadowOf(shop).getNextStartedActivity().getAction());

        // toolbar home/up leaves ScreenActivity and NodeViewActivity
        assertTrue(shadowOf(shop).clickMenuItem(android.R.id.home));
        assertTrue(shop.isFinishing());
        // NodeViewActivity is built directly with a NODE_ID extra, without a caller starting it.
        NodeViewActivity node = Robolectric.buildActivity(NodeViewActivity.class,
                new Intent(shop, NodeViewActivity.class).putExtra("NODE_ID", "n_apple")).setup().get();
        AppTestSupport.idle();
        assertTrue(shadowOf(node).clickMenuItem(android.R.id.home));
        assertTrue(node.isFinishing());
    }

    @Test
    public void backLetsTheFragmentGoBackFirstThenPopsThenAsksBeforeExit() {
        MainActivity activity = AppTestSupport.startApp();
        // App.styleColor / Screen.styleColor colour the toolbar of the main screen
        assertEquals(0xFF2E7D32, ((ColorDrawable) toolbar(activity).getBackground()).getColor());

        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit table");
        CsvListFragment table = (CsvListFragment) AppTestSupport.currentFragment(activity);
        RecyclerView list = (RecyclerView) table.getView().findViewById(R.id.recycler_view_content);
        int all = list.getAdapter().getItemCount();
        assertTrue(table.onSearchQuery("cherry"));
        AppTestSupport.idle();
        // The search must narrow the table, so the back press below can be seen to restore it.
        assertTrue(list.getAdapter().getItemCount() < all);

        activity.onBackPressed();   // the BackNavigable fragment clears its search first
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentFragment(activity) instanceof CsvListFragment);
        assertEquals(all, list.getAdapter().getItemCount());

        activity.onBackPressed();   // pops to the previous screen
        // Idling for 200 ms gives the pop time to run on the main looper before the current
        // fragment is checked.
        AppTestSupport.idleFor(200);
        assertTrue(AppTestSupport.currentFragment(activity) instanceof ListFragment);
        assertEquals("Fruits", String.valueOf(toolbar(activity).getTitle()));

        activity.onBackPressed();   // root: "press again to exit"
        AppTestSupport.idle();
        // The first press at the root only shows the toast; the second, within the helper's time
        // window, finishes the activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitMessageRules() {
        MainActivity activity = AppTestSupport.startApp();
        // a message in the current language wins over backExitMessage
        App.language(App.byCode("de"));
        activity.onBackPressed();
        assertEquals("Zum Beenden erneut Zurück drücken", ShadowToast.getTextOfLatestToast());
        App.clearLanguage();

        // an open drawer takes the press before the exit rules
        forgetBackPress();
        activity.getFirstDrawer().openDrawer();
        settle(activity.getFirstDrawer());
        assertTrue(activity.getFirstDrawer().isDrawerOpen());
        activity.onBackPressed();
        settle(activity.getFirstDrawer());
        // The press only closes the drawer and the activity stays open.
        assertFalse(activity.getFirstDrawer().isDrawerOpen());
        assertFalse(activity.isFinishing());

        // a blank message falls back to the default text
        App.get().setBackExitMessage("");
        // Both the single message and the per-language list are emptied, so only the built-in
        // string is left.
        App.get().setBackExitMessages(new ArrayList<>());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // no message at all exits at once
        forgetBackPress();
        App.get().setBackExitMessage(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Wraps the reflection exception in an AssertionError, so test bodies can call it without
     * declaring throws.
     */
    private static void forgetBackPress() {
        try {
            setStatic(BackExitHelper.class, "lastBackPressTime", 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the drawer's slide animation to its end (Robolectric draws no frames, so computeScroll is called here). */
    private static void settle(Drawer drawer) {
        // Forty steps of 20 ms advance the clock by 800 ms in all, calling computeScroll after
        // each step to move the drawer.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.getDrawerLayout().computeScroll();
        }
        AppTestSupport.idle();
    }

    private static Toolbar toolbar(BaseActivity activity) {
        // Takes BaseActivity, so it serves MainActivity and ScreenActivity alike.
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    private static int gravity(Drawer drawer) {
        // The side a drawer opens from is the gravity in its slider's DrawerLayout params: START
        // or END.
        return ((DrawerLayout.LayoutParams) drawer.getSlider().getLayoutParams()).gravity;
    }

    /**
     * Searches only the list it is given, not sub-items, and returns the first BaseDrawerItem
     * whose name text matches exactly; other item types are skipped.
     */
    private static IDrawerItem item(List<IDrawerItem> items, String name) {
        for (IDrawerItem item : items) {
            if (item instanceof BaseDrawerItem && name.equals(String.valueOf(((BaseDrawerItem) item).getName().getText()))) {
                return item;
            }
        }
        // Fails with the names that are present, so a renamed item shows in the message.
        throw new AssertionError("no drawer item " + name + " in " + names(items));
    }

    /**
     * Name texts of the BaseDrawerItems in list order; other item types are left out.
     */
    private static List<String> names(List<IDrawerItem> items) {
        List<String> out = new ArrayList<>();
        for (IDrawerItem item : items) {
            if (item instanceof BaseDrawerItem) out.add(String.valueOf(((BaseDrawerItem) item).getName().getText()));
        }
        return out;
    }
}
