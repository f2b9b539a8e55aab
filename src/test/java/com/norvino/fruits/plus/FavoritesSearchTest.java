/*
 * Robolectric tests that start the fruits app through AppTestSupport and drive its screens as a
 * user would, covering favourites and search. Favourites are checked in two ways: as the id list
 * that TinyDb keeps under "favorite_nodes", and as the rows the Favourites screen shows. Search is
 * checked on one list screen and across the whole app. The global-search test edits the loaded
 * model, so every test ends by reloading the shipped data. The helpers below read the current
 * fragment's RecyclerView, which is the list each assertion works on.
 */
package com.norvino.fruits.plus;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.fragments.FavoritesFragment;
import com.norvino.fruits.plus.fragments.ListFragment;
import com.norvino.fruits.plus.fragments.RelatedNodesScreen;
import com.norvino.fruits.plus.fragments.SearchFragment;
import com.norvino.fruits.plus.fragments.WebViewFragment;
import com.norvino.fruits.plus.fragments.csv.CsvRelatedFragment;
import com.norvino.fruits.plus.models.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.norvino.fruits.plus.AppTestSupport.childWithText;
import static com.norvino.fruits.plus.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 (favourites) and 15 (search). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesSearchTest {

    /**
     * JUnit runs this after every test, including tests that left the model untouched, so no test
     * depends on the order in which the tests run.
     */
    @After
    public void reloadModel() {
        // The global-search test changes the loaded model; later tests start from the shipped data.
        App.reload();
    }

    @Test
    public void heartsAndTheActionMenuMarkNodesAndRowsThatTheFavouritesScreenLists() {
        MainActivity activity = AppTestSupport.startApp();

        // Heart on the node card of Apple's detail.
        tapListItem(activity, "Apple");
        assertTrue(AppTestSupport.currentFragment(activity) instanceof RelatedNodesScreen);
        // This is the heart on Apple's own detail card, found in the current fragment's view and
        // not in the toolbar. Tapping it while Apple is not a favourite adds the id.
        touch(AppTestSupport.currentFragment(activity).getView().findViewById(R.id.item_favorite_icon));
        // Nodes are stored as "n_" plus the name in lower case. The CSV row further down is stored
        // as "csv_1_cherry", so a single list holds both kinds.
        assertTrue(favorites().contains("n_apple"));
        // the toolbar's heart is white; the card's, on a white card, is not
        assertNotEquals(Color.WHITE, heartColor(AppTestSupport.currentFragment(activity).getView()));

        // ADD_TO_FAVORITES in the action menu of Banana's detail.
        activity.onBackPressed();
        AppTestSupport.idle();
        tapListItem(activity, "Banana");
        // The first entry of the fruits screen's action menu adds a favourite on a detail screen.
        // The next test clicks that same entry on the list screen and gets the Favourites screen.
        shadowOf(activity).clickMenuItem(App.get().screen("fruits").getActionMenu().get(0).getMenuId());
        AppTestSupport.idle();
        assertTrue(favorites().contains("n_banana"));

        // Heart on a table row.
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit table");
        RecyclerView table = list(activity);
        assertNotEquals(Color.WHITE, heartColor(childWithText(table, "Cherry")));
        touch(childWithText(table, "Cherry").findViewById(R.id.item_favorite_icon));
        // A table row has a heart of its own, and its id takes the "csv_1_" form rather than "n_".
        assertTrue(favorites().contains("csv_1_cherry"));

        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "My favourites");
        assertTrue(AppTestSupport.currentFragment(activity) instanceof FavoritesFragment);
        List<String> texts = AppTestSupport.texts(list(activity));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Cherry", "Apple", "Banana")));
        // Grape was never given a heart, so it must not appear. This shows the screen lists only
        // stored ids and not every node.
        assertFalse(texts.toString(), texts.contains("Grape"));
        // The row comes through NodeItemCsvWrapper with its image.
        assertEquals(View.VISIBLE, childWithText(list(activity), "Cherry").findViewById(R.id.item_image).getVisibility());

        // A tap opens the row; its heart removes it, and the list no longer shows it after going back.
        childWithText(list(activity), "Cherry").performClick();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentFragment(activity) instanceof CsvRelatedFragment);
        // Cherry is already a favourite at this point, so the same heart removes it this time.
        touch(AppTestSupport.currentFragment(activity).getView().findViewById(R.id.item_favorite_icon));
        assertFalse(favorites().contains("csv_1_cherry"));
        activity.onBackPressed();
        // The test waits longer than idle() here so the Favourites list shows the removal made on
        // the detail screen before it is read again.
        AppTestSupport.idleFor(300);
        assertTrue(AppTestSupport.currentFragment(activity) instanceof FavoritesFragment);
        texts = AppTestSupport.texts(list(activity));
        assertFalse(texts.toString(), texts.contains("Cherry"));
        assertTrue(texts.toString(), texts.contains("Apple"));

        childWithText(list(activity), "Apple").performClick();
        AppTestSupport.idle();
        // Opening a node from the Favourites list gives a RelatedNodesScreen for that node, and
        // its id matches the stored one.
        assertEquals("n_apple", ((RelatedNodesScreen) AppTestSupport.currentFragment(activity)).getNodeItem().id());
    }

    @Test
    public void favouriteMenuItemOnAListScreenOpensTheFavourites() {
        MainActivity activity = AppTestSupport.startApp();
        shadowOf(activity).clickMenuItem(App.get().screen("fruits").getActionMenu().get(0).getMenuId());
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentFragment(activity) instanceof FavoritesFragment);
        // No heart has been tapped in this test, so the Favourites list it opens is empty.
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void listScreenSearchFiltersByTitlesBodyAndChildrenAndClosingRestoresTheList() {
        MainActivity activity = AppTestSupport.startApp();
        RecyclerView list = list(activity);
        // The shipped fruits screen shows 7 items. The search below must filter these and then
        // restore them.
        assertEquals(7, list.getAdapter().getItemCount());
        MenuItem searchItem = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(112233);
        // The item is null when the toolbar did not add a search entry for this screen.
        assertNotNull("fruits has searchEnable", searchItem);
        // Expanding the item creates activity.searchView, which search() writes its queries into.
        searchItem.expandActionView();

        // Each query filters the full list again, not the result of the query before it. For
        // example, "potassium" finds Banana even though the previous result held only Cherry.
        assertEquals(Arrays.asList("Cherry"), search(activity, "PRUNUS"));            // title2, any case
        assertEquals(Arrays.asList("Banana"), search(activity, "potassium"));         // body
        assertEquals(Arrays.asList("Fruit links"), search(activity, "fruit shop"));   // a child's title
        assertEquals(Arrays.asList("Go to the apple"), search(activity, "go to"));    // title
        search(activity, "durian");
        assertEquals(0, list.getAdapter().getItemCount());

        // Back closes the open search first and stays on the ListFragment, and the list returns to
        // all 7 items.
        activity.onBackPressed();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentFragment(activity) instanceof ListFragment);
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void globalSearchOpensTheSearchScreenOverAllSearchableNodes() {
        // The test reloads first so its changes start from the shipped data and not from a model
        // another test left behind.
        App.reload();
        App.get().setGlobalSearch(true);
        App.get().screen("web").setSearchEnable(true);
        // The saved start screen makes the app open on the web screen, which has no list of its
        // own to filter.
        AppQurApplication.getTinyDb().putString("DEFAULT_SCREEN_ID", "web");
        MainActivity activity = AppTestSupport.startApp();
        assertTrue(AppTestSupport.currentFragment(activity) instanceof WebViewFragment);
        assertNotNull(activity.searchView);

        // The query is only typed, not submitted, and that is enough to switch the app to the
        // SearchFragment.
        activity.searchView.setQuery("yellow", false);
        AppTestSupport.idle();

        assertTrue(AppTestSupport.currentFragment(activity) instanceof SearchFragment);
        List<String> found = titles(list(activity));
        // Banana's body says yellow; the quizzes' questions do too, but QUIZ and QUESTION nodes are left out.
        assertTrue(found.toString(), found.contains("Banana"));
        assertFalse(found.toString(), found.contains("Choose the fruit") || found.contains("Name the fruit")
                || found.contains("Which fruit is yellow?") || found.contains("Long, yellow and curved?"));

        // Banana of screen fruits and of screen pager.
        int foundCount = list(activity).getAdapter().getItemCount();
        // Banana appears twice because two screens each list it.
        assertEquals(2, foundCount);

        // Clearing the query restores the full list of searchable nodes.
        activity.searchView.setQuery("", false);
        AppTestSupport.idle();
        // With an empty query, every searchable node is listed, which must be more than 2 + 10 =
        // 12 items.
        assertTrue(list(activity).getAdapter().getItemCount() > foundCount + 10);
    }

    // ---- helpers ----

    private static List<String> favorites() {
        // Reads the stored ids each time it is called, so it reflects the latest heart or menu
        // tap.
        return AppQurApplication.getTinyDb().getListString("favorite_nodes");
    }

    private static int heartColor(View item) {
        // Reads the icon's current color. The cast fails if the icon's drawable is not an
        // IconicsDrawable.
        return ((IconicsDrawable) ((ImageView) item.findViewById(R.id.item_favorite_icon)).getDrawable()).getColor();
    }

    private static RecyclerView list(MainActivity activity) {
        // Always reads the list from the fragment that is current at the time of the call, so it
        // stays valid after navigation.
        return AppTestSupport.currentFragment(activity).getView().findViewById(R.id.recycler_view_content);
    }

    private static List<String> search(MainActivity activity, String query) {
        // Passing false sets the text without submitting it, and idle() lets the filter run before
        // the rows are read.
        activity.searchView.setQuery(query, false);
        AppTestSupport.idle();
        return titles(list(activity));
    }

    /** Titles of the items shown, in order. */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // The loop counts attached child views, not adapter items, so only rows that have been
        // laid out are returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText()));
        }
        return out;
    }

    private static void tapListItem(MainActivity activity, String title) {
        // Matches the first child whose text equals the title, then idles so the detail fragment
        // is current when this returns.
        childWithText(list(activity), title).performClick();
        AppTestSupport.idle();
    }
}
