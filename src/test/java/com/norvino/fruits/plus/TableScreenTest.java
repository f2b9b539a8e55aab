/*
 * Robolectric tests that drive the fruit table screen from the first drawer and check several
 * behaviours against the rows in data.db: the list and its alphabet index, search, the row view
 * with its related rows, opening a row through CSV_ROW_VIEW actions, decoding of encoded bodies,
 * and the layout and sort settings of the screen. Rows are added by writing straight into the
 * app's database file through a second, writable connection. A test must add its rows before it
 * opens the table, because the list reads the rows when the fragment is created. Titles are read
 * back by mapping each adapter item id to its row with CsvRow.findById. The loaded App model is
 * static and shared between tests, so it is reloaded after each one.
 */
package com.norvino.fruits.plus;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norvino.fruits.plus.fragments.csv.CsvListFragment;
import com.norvino.fruits.plus.fragments.csv.CsvRelatedFragment;
import com.norvino.fruits.plus.fragments.csv.CsvRow;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ActionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 13: the table (CSV) screen over data.db, its row view and CSV_ROW_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class TableScreenTest {

    /**
     * JUnit runs this after each test, even one whose assertions failed, so the screen settings
     * changed in the layout test are also undone after a failure.
     */
    @After
    public void reloadModel() {
        // Some tests change the loaded screen model; the next test starts from the shipped data again.
        App.reload();
    }

    @Test
    public void tableScreenListsRowsAndOpensARowWithItsRelatedRows() {
        MainActivity activity = AppTestSupport.startApp();
        CsvListFragment table = openTable(activity);

        RecyclerView list = list(table);
        // The shipped data gives ten rows, and with the default settings the list is a plain
        // vertical list.
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(10, list.getAdapter().getItemCount());
        List<String> texts = AppTestSupport.texts(list);
        // Each row shows both its title and its additional text, so the English and the German
        // name both appear among the texts of the list.
        assertTrue(texts.toString(), texts.contains("Apple") && texts.contains("Apfel"));
        assertEquals(View.VISIBLE, table.getView().findViewById(R.id.alphabet_index).getVisibility());
        // rowView only searches the child views that are attached, so Cherry must be laid out on
        // screen for this to pass.
        View cherry = rowView(list, "Cherry");
        assertEquals(View.VISIBLE, cherry.findViewById(R.id.item_favorite_icon_layout).getVisibility());

        cherry.performClick();
        // The click posts a fragment change, and idle() runs it before the new fragment is
        // inspected.
        AppTestSupport.idle();

        assertTrue(AppTestSupport.currentFragment(activity) instanceof CsvRelatedFragment);
        View rowView = AppTestSupport.currentFragment(activity).getView();
        assertEquals("Cherry", text(rowView, R.id.item_title));
        assertEquals("Kirsche", text(rowView, R.id.item_title2));
        // trim removes the whitespace around the body text, which is rendered from HTML.
        assertEquals("Cherry: small, red stone fruit.", text(rowView, R.id.item_description).trim());
        RecyclerView related = rowView.findViewById(R.id.related_recycler_view);
        assertEquals(View.VISIBLE, related.getVisibility());
        List<String> relatedTexts = AppTestSupport.texts(related);
        assertTrue(relatedTexts.toString(), relatedTexts.contains("Plum") && relatedTexts.contains("Apple"));

        // The second drawer's CSV_ROW_VIEW "3|table" opens the same row by id and screen.
        AppTestSupport.tapDrawerItem(activity, activity.getSecondDrawer(), "Table row: Cherry");
        // The action replaces the current fragment with a new CsvRelatedFragment, which is why the
        // fragment is fetched again.
        CsvRelatedFragment opened = (CsvRelatedFragment) AppTestSupport.currentFragment(activity);
        // The external id follows the same csv_1_ plus key pattern that insertRow writes.
        assertEquals("csv_1_cherry", opened.getCsvRow().getExternalId());
    }

    @Test
    public void alphabetIndexOffsetsMatchTheListOrder() {
        MainActivity activity = AppTestSupport.startApp();
        // Rows added after the shipped ones, so id order and title order differ.
        insertRow(21, "apricot", "apricot", null, "<p>Apricot</p>", null, "0", null);
        // The lower-case "apricot" title checks that the order ignores letter case: Apple,
        // apricot, Avocado sort together among the A rows.
        insertRow(22, "blueberry", "Blueberry", null, "<p>Blueberry</p>", null, "0", null);
        insertRow(23, "avocado", "Avocado", null, "<p>Avocado</p>", null, "0", null);
        CsvListFragment table = openTable(activity);
        RecyclerView list = list(table);

        List<String> titles = titles(list);
        List<String> sorted = new ArrayList<>(titles);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        // When the index is shown, the adapter order must equal a case-insensitive sort of the
        // titles, not the id order in which the rows were inserted.
        assertEquals("rows are listed by title while the index is shown", sorted, titles);

        RecyclerView index = table.getView().findViewById(R.id.alphabet_index);
        // The letter-to-offset map is stored as JSON, so Gson reads it back as a LinkedHashMap
        // whose values are untyped numbers.
        Map<?, ?> offsets = (Map<?, ?>) AppQurApplication.getTinyDb().getObject("CSV_ALPHABET_KEY_1_map", LinkedHashMap.class, AppQurApplication.gson);
        List<String> letters = AppQurApplication.getTinyDb().getListString("CSV_ALPHABET_KEY_1");
        // There is one entry per first letter that occurs among the titles, in alphabetical order,
        // so adapter position i of the index is letter i.
        assertEquals(Arrays.asList("A", "B", "C", "G", "K", "L", "M", "O", "P"), letters);
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i);
            // Gson reads untyped JSON numbers as Double, so an offset of 3 comes back as 3.0. The
            // round trip through String and Double turns it into an int.
            int offset = Double.valueOf(String.valueOf(offsets.get(letter))).intValue();
            assertTrue(letter + " starts at " + offset, titles.get(offset).toUpperCase().startsWith(letter));
            // The offset must point to the first row with that letter: the row before it must
            // start with another letter.
            if (offset > 0) assertFalse(letter, titles.get(offset - 1).toUpperCase().startsWith(letter));
            index.findViewHolderForAdapterPosition(i).itemView.performClick();
            AppTestSupport.idle();
            // A view holder exists only for laid-out rows, so a non-null holder shows that the tap
            // scrolled the letter's first row into view.
            assertNotNull("tap on " + letter + " brings its first row into view", list.findViewHolderForAdapterPosition(offset));
        }
        int bOffset = Double.valueOf(String.valueOf(offsets.get("B"))).intValue();
        index.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTestSupport.idle();
        // B is index position 1. After its tap the first visible row must be exactly B's offset,
        // so the tap puts that row at the top and does not merely bring it somewhere into view.
        assertEquals(bOffset, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void searchMatchesTheLowerCaseSearchColumnAndClearingRestoresTheList() {
        MainActivity activity = AppTestSupport.startApp();
        CsvListFragment table = openTable(activity);
        RecyclerView list = list(table);
        assertNotNull("search item of screen table", activity.searchView);

        // The query is upper case while the search column holds lower-case title plus additional
        // text, so matching must lower-case the query. Here it finds Cherry through its German
        // name.
        activity.searchView.setQuery("KIRSCHE", false);
        AppTestSupport.idle();
        assertEquals(Arrays.asList("Cherry"), titles(list));
        // This checks the views actually drawn, not just the adapter count.
        assertEquals(Arrays.asList("Cherry"), titlesOnScreen(list));

        activity.searchView.setQuery("an", false);
        AppTestSupport.idle();
        // "an" matches inside words (Banana, Mango, Orange), so matching is by substring, and the
        // results stay in title order.
        assertEquals(Arrays.asList("Banana", "Mango", "Orange"), titles(list));

        activity.searchView.setQuery("durian", false);
        AppTestSupport.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // With no match the adapter is empty and the empty view is shown.
        assertEquals(View.VISIBLE, table.getView().findViewById(R.id.empty_view).getVisibility());

        activity.searchView.setQuery("", false);
        AppTestSupport.idle();
        // An empty query restores all ten rows in their first order.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Apple", titles(list).get(0));
    }

    @Test
    public void relatedKeysAreTrimmedUnknownOnesDroppedAndNoKeysHideTheList() {
        MainActivity activity = AppTestSupport.startApp();
        // The related column " pear, ,nosuch,cherry " holds padding, a blank entry and a key with
        // no row. Trimming and dropping both leaves pear and cherry.
        insertRow(30, "quince", "Quince", "Quitte", "<p>Quince</p>", null, "0", " pear, ,nosuch,cherry ");
        openTable(activity);

        // The value "30|table" names the row by id and the screen by name, so row 30 opens even
        // though it was added after the table was loaded.
        dispatch(activity, Action.csvRow("30|table"));
        View rowView = AppTestSupport.currentFragment(activity).getView();
        RecyclerView related = rowView.findViewById(R.id.related_recycler_view);
        assertEquals(2, related.getAdapter().getItemCount());
        List<String> relatedTexts = AppTestSupport.texts(related);
        // Related rows keep the order of their keys: Pear comes before Cherry.
        assertTrue(relatedTexts.toString(), relatedTexts.indexOf("Pear") >= 0
                && relatedTexts.indexOf("Pear") < relatedTexts.indexOf("Cherry"));

        // A tap on a related row opens that row.
        related.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 is Cherry because Pear is listed first.
        AppTestSupport.idle();
        assertEquals("csv_1_cherry", ((CsvRelatedFragment) AppTestSupport.currentFragment(activity)).getCsvRow().getExternalId());

        // Grape has no related keys: list and heading are hidden.
        dispatch(activity, Action.csvRow("4|table"));
        rowView = AppTestSupport.currentFragment(activity).getView();
        assertEquals("Grape", text(rowView, R.id.item_title));
        // Both the list and its heading are GONE rather than INVISIBLE, so they take no space.
        assertEquals(View.GONE, rowView.findViewById(R.id.related_recycler_view).getVisibility());
        assertEquals(View.GONE, rowView.findViewById(R.id.related_text).getVisibility());
    }

    @Test
    public void csvRowViewFindsARowByTitleOrAdditionalInTheCurrentTable() {
        MainActivity activity = AppTestSupport.startApp();
        openTable(activity);

        // "Zitrone" is the additional text of the lemon row, not its title, so the lookup searches
        // both columns within the open table.
        assertTrue(dispatch(activity, Action.csvRow("Zitrone")));
        assertEquals("csv_1_lemon", ((CsvRelatedFragment) AppTestSupport.currentFragment(activity)).getCsvRow().getExternalId());
        assertTrue("any letter case", dispatch(activity, Action.csvRow("zitrone")));
        // Two reads of the same row are equal and hash alike, so the set keeps one of them.
        assertEquals(1, new HashSet<>(Arrays.asList(CsvRow.findById(4), CsvRow.findById(4))).size());

        Object before = AppTestSupport.currentFragment(activity);
        assertFalse("no such row", dispatch(activity, Action.csvRow("Durian")));
        // An unknown row returns false and leaves the current fragment as it was.
        assertEquals(before, AppTestSupport.currentFragment(activity));
    }

    @Test
    public void anEncodedRowReadsBackAsThePlainOne() {
        MainActivity activity = AppTestSupport.startApp();
        String plainBody = "<b>Fig</b>: soft and sweet.";
        String plainBody2 = "<i>Ficus carica</i> is a fig.";
        // Encoded as the app stores it: xorWithKey with CsvRow's own key rule for this row (file 1, type row, id 40).
        String key = AppHelper.md5Hex(1 + ";" + "row" + ";" + 40).substring(0, 8);
        // Passing "1" as the encrypt column marks the bodies as encoded, so CsvRow decodes them
        // with the key derived above.
        insertRow(40, "fig", "Fig", "Feige", AppHelper.xorWithKey(plainBody, key), AppHelper.xorWithKey(plainBody2, key), "1", null);

        CsvRow row = CsvRow.findById(40);
        assertEquals(plainBody, row.getBody());
        assertEquals("read twice, decoded once", plainBody2, row.getBody2());
        // The body must read back the same after several calls, not be decoded a second time.
        assertEquals(plainBody, row.getBody());

        openTable(activity);
        dispatch(activity, Action.csvRow("40|table"));
        View rowView = AppTestSupport.currentFragment(activity).getView();
        // The description shows plainBody2 rendered from HTML, so the <i> tags are gone from the
        // text.
        assertEquals("Ficus carica is a fig.", text(rowView, R.id.item_description).trim());

        // A row not marked "1" is shown as stored.
        insertRow(41, "date", "Date", null, "x^y", null, "0", null);
        // Because the row is not marked "1", "x^y" is returned unchanged.
        assertEquals("x^y", CsvRow.findById(41).getBody());
    }

    @Test
    public void layoutTypeAndSortRulesPickTheLayoutManagerAndTheOrder() {
        MainActivity activity = AppTestSupport.startApp();
        insertRow(50, "apricot", "Apricot", null, "<p>Apricot</p>", null, "0", null);
        SQLiteDatabase db = db();
        // Row 10 gets the sort value "00", which decides where it lands when sorting by sort is
        // on.
        db.execSQL("update nodes set sort=? where id=?", new Object[]{"00", 10});
        db.close();
        // The settings are changed on the loaded in-memory screen model, and reloadModel undoes
        // them. They take effect only for a fragment opened afterwards.
        Screen screen = App.get().screen("table");
        screen.setShowAlphabetIndex(false);
        screen.setSortNodeItems(true);
        screen.setLayoutType(Screen.LayoutType.GRID);
        CsvListFragment table = openTable(activity);
        RecyclerView list = list(table);
        // With the index turned off it is GONE, which lets the sort settings decide the order.
        assertEquals(View.GONE, table.getView().findViewById(R.id.alphabet_index).getVisibility());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // By sort, then title: Plum has sort 00, Apricot none (null sorts first).
        assertEquals(Arrays.asList("Apricot", "Plum", "Apple"), titles(list).subList(0, 3));
        // Rows still bind their views in a grid layout.
        assertTrue(AppTestSupport.texts(list).contains("Plum"));

        screen.setSortNodeItems(false);
        screen.setLayoutType(Screen.LayoutType.STAGGERED_GRID);
        table = openTable(activity);
        list = list(table);
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        List<String> byId = titles(list);
        assertEquals("id order", "Apple", byId.get(0));
        // With sorting off the order is by id, so the shipped Apple comes first and Apricot (id
        // 50) comes last.
        assertEquals("id order", "Apricot", byId.get(byId.size() - 1));
        assertTrue(AppTestSupport.texts(list).contains("Apple"));
    }

    // ---- helpers ----

    private static CsvListFragment openTable(MainActivity activity) {
        // Each tap creates a new fragment, so the current screen settings and rows are read again.
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit table");
        return (CsvListFragment) AppTestSupport.currentFragment(activity);
    }

    private static RecyclerView list(CsvListFragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view_content);
    }

    /** Titles of the rows in adapter order (the adapter's item ids are the row ids). */
    private static List<String> titles(RecyclerView list) {
        // Adapter item ids are longs, and each is cast to int for findById. The list therefore
        // holds all rows, including those off screen.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(CsvRow.findById((int) list.getAdapter().getItemId(i)).getTitle());
        }
        return out;
    }

    /**
     * Only attached child views are read, so rows scrolled off screen are missing here, unlike
     * titles.
     */
    private static List<String> titlesOnScreen(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.item_title));
        return out;
    }

    private static View rowView(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first attached child whose title matches is returned. If none matches, the test
            // fails with the title in the message.
            if (title.equals(text(list.getChildAt(i), R.id.item_title))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * String.valueOf turns the CharSequence, which may be styled, into plain text for comparison.
     */
    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private static boolean dispatch(MainActivity activity, Action action) {
        // The result tells whether the action was handled. idle() then lets the fragment change
        // finish before the caller inspects it.
        boolean handled = ActionUtils.dispatch(action, activity, activity.getQueue(), activity);
        AppTestSupport.idle();
        return handled;
    }

    /** A writable connection to the app's data.db copy (the app opens it read-only). */
    private static SQLiteDatabase db() {
        // The path is taken from the database the app's helper opened, so the writes land in the
        // same file the app reads.
        String path = AppQurApplication.getDatabaseHelper().getDatabase().getPath();
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * key becomes both the code column and the csv_1_ suffix of the external id. Each row is
     * placed in file 1 as type 'row' with a fixed image.
     */
    private static void insertRow(int id, String key, String title, String additional, String body, String body2,
                                  String encrypt, String related) {
        SQLiteDatabase db = db();
        db.execSQL("insert into nodes (id, externalId, csvFileId, type, title, additional, code, body, body2, encrypt, image, related, search) "
                        + "values (?, ?, 1, 'row', ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, "csv_1_" + key, title, additional, key, body, body2, encrypt, "images/apple.png", related,
                        (title + " " + (additional == null ? "" : additional)).toLowerCase()});
        // Closing after each statement keeps no second connection open while the app reads the
        // file.
        db.close();
    }
}
