/*
 * Lists a CSV file's top-level rows from a database cursor and optionally adds a letter index that
 * scrolls the list. buildAdapter picks one of three orderings. onSearchQuery swaps in a filtered
 * cursor, and resetSearch swaps the unfiltered one back. setupAlphabetIndex builds a letter list
 * and a map from each letter to the position of its first row, caches both per CSV file, and
 * scrollToLetter reads that map. The rowClickPending flag is shared by onRowClicked, goBack,
 * onSearchQuery and resetSearch. The static openRow is also called from the related-rows screen.
 */
package com.norvino.fruits.plus.fragments.csv;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.BaseMainActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.BackNavigable;
import com.norvino.fruits.plus.fragments.FragmentFactory;
import com.norvino.fruits.plus.fragments.NodeListScreen;
import com.norvino.fruits.plus.fragments.adapters.ItemClickSupport;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeItemClick;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.AnalyticsTracker;
import com.norvino.fruits.plus.utils.DialogHelper;
import com.norvino.fruits.plus.utils.FilePathUtils;
import com.norvino.fruits.plus.utils.SoundPlayer;
import com.norvino.fruits.plus.utils.TtsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the top-level rows (parentExternalId is null) of the screen's CSV file from the nodes
 * table. It can show an alphabet index beside the list, and it searches through onSearchQuery.
 */
public class CsvListFragment extends NodeListScreen implements BackNavigable {

    /**
     * The letter index beside the list. Its visibility decides which ordering buildAdapter and
     * resetSearch query.
     */
    RecyclerView alphabetIndexView;
    /**
     * Set when a row is opened from this list. goBack and resetSearch check it before doing
     * anything else.
     */
    boolean rowClickPending = false;

    public static interface OnRowClickListener {
        public void onItemClick(CsvRow row);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_view_csv;
    }

    /**
     * Rows come from a database cursor built in buildAdapter, not from a NodeItem list.
     */
    @Override
    public List<NodeItem> getNodes() {
        return null;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        alphabetIndexView = (RecyclerView) view.findViewById(R.id.alphabet_index);

        // The flag is cleared each time the view is recreated, so a pending click from an earlier
        // view does not block resetSearch.
        rowClickPending = false;
        if (getScreen() != null && getScreen().isShowAlphabetIndex()) {
            // setupAlphabetIndex runs before updateAdapter because it may hide the index when no
            // letters exist. The rebuilt adapter then uses the ordering that matches the final
            // visibility.
            setupAlphabetIndex();
            updateAdapter();
        } else {
            alphabetIndexView.setVisibility(View.GONE);

            // With the index hidden, the list's margins are zeroed. Start and end margins are
            // cleared only on API 17 and above, where those setters exist.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginEnd(0);
                params.setMarginStart(0);
            }

            recyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void loadContent() {
        // Chooses the list's layout manager from the screen's layout type. Anything other than
        // staggered grid or grid gets the default setup.
        if (getScreen().getLayoutType() == Screen.LayoutType.STAGGERED_GRID) {
            setupStaggeredLayout();
        } else if (getScreen().getLayoutType() == Screen.LayoutType.GRID){
            setupGridLayout();
        } else{
            setupLayoutManager();
        }
    }

    @Override
    public void addCaption(ViewGroup insideLayout, View caption) {
        super.addCaption(captionLayout, captionView);
    }

    @Override
    public void bindSearchListener() {
    }

    @Override
    public void updateAdapter() {
        recyclerView.setAdapter(buildAdapter());
    }

    /**
     * Builds the adapter for the current screen.
     */
    public CsvRowCursorAdapter buildAdapter() {
        // These three queries must stay in step with resetSearch. While the index is visible,
        // rows are ordered by title, which is the order the letter offsets from setupAlphabetIndex
        // assume.
        Integer csvFileId = getScreen().getByCsvFile().getId();
        // Checking visibility rather than the screen flag also covers the case where
        // setupAlphabetIndex hid the index because it found no letters.
        Cursor cursor = null;
        if (alphabetIndexView != null && alphabetIndexView.getVisibility() == View.VISIBLE) {
            cursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where csvFileId=? and parentExternalId is null order by title COLLATE NOCASE", new String[]{String.valueOf(csvFileId)});
        } else if (getScreen().isSortNodeItems()) {
            cursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where csvFileId=? and parentExternalId is null order by sort, title COLLATE NOCASE", new String[]{String.valueOf(csvFileId)});
        } else {
            cursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where csvFileId=? and parentExternalId is null order by id asc", new String[]{String.valueOf(csvFileId)});
        }
        // Each row click goes through onRowClicked, so the pending flag is set before the row
        // opens.
        return new CsvRowCursorAdapter(getContext(), cursor, getScreen(), (row) -> onRowClicked(row));
    }

    private void onRowClicked(CsvRow row) {
        // Set before opening so that a later back press first clears this state, and resetSearch
        // leaves the cursor alone meanwhile.
        rowClickPending = true;
        openRow(row, getScreen(), getActivity());
    }

    public static void openRow(CsvRow row, Screen screen, Activity activity) {

        AnalyticsTracker.trackEvent("Csv Row Clicked", row != null ? row.title() : "", "FileID:" + row.csvFileId);
        NodeItemClick nodeItemClick = screen != null ? screen.getAllNodeItemClick() : null;
        // With no click settings, or with both the click and the view location at their defaults,
        // the row opens in its own fragment and nothing else runs. If showing the fragment throws,
        // the error is logged and the configured click actions below run instead.
        if (nodeItemClick == null || (nodeItemClick.onClickIsDefault() && nodeItemClick.viewLocationIsDefault())) {
            try {
                DialogHelper.dismissDialog();
                BaseMainActivity.showFragment(FragmentFactory.createCsvRowFragment(row, screen));
                return;
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }

        // The action is tagged with the onClick value before it is consumed.
        Action action = nodeItemClick.getAction();
        if (action != null) {
            action.putTag(nodeItemClick.getOnClick(), true);
            ActionUtils.consumeInActivity(action, activity, null, null, true);
        }
        // The word "-" means speak the row's title and "--" means speak title2. Any other word is
        // spoken as written; for example "hello" is spoken as hello.
        if (nodeItemClick.isPlayTts() && !AppHelper.isBlankString(nodeItemClick.getTtsWord())) {
            String text = nodeItemClick.getTtsWord();
            if("-".equals(nodeItemClick.getTtsWord())){
                text = row.title();
            } else if("--".equals(nodeItemClick.getTtsWord())){
                text = row.title2();
            }
            TtsUtils.speakWord(AppQurApplication.getInstance(), text, nodeItemClick.getTtsLanguage());
        }

        if (nodeItemClick.isPlaySound() && nodeItemClick.getSound() != null) {
            // The sound's name is resolved to a file path before playback.
            SoundPlayer.playSource(AppQurApplication.getInstance(), FilePathUtils.resolvePath(nodeItemClick.getSound().getName()));
        }

    }

    void setupAlphabetIndex() {
        Integer csvFileId = getScreen().getByCsvFile().getId();
        // Both cache keys are scoped to the CSV file. For file id 7 they are CSV_ALPHABET_KEY_7
        // and CSV_ALPHABET_KEY_7_map.
        String alphabetKey = "CSV_ALPHABET_KEY_" + csvFileId;
        String alphabetMapKey = "CSV_ALPHABET_KEY_" + csvFileId + "_map";

        ArrayList<String> alphabets;
        if (AppQurApplication.getTinyDb().contains(alphabetKey)) {
            alphabets = AppQurApplication.getTinyDb().getListString(alphabetKey);
        } else {
            alphabets = new ArrayList<>();
        }
        Map<String, Integer> alphabetMap;
        if (AppQurApplication.getTinyDb().contains(alphabetMapKey)) {
            // The map comes back through Gson as an untyped LinkedHashMap, so its numbers are read
            // as Double values, not Integer. scrollToLetter converts them.
            alphabetMap = (Map<String, Integer>) AppQurApplication.getTinyDb().getObject(alphabetMapKey, LinkedHashMap.class, AppQurApplication.gson);
        } else {
            alphabetMap = new LinkedHashMap<>();
        }
        // Letters and positions are computed again whenever either cached value is missing or
        // empty. Otherwise the cached pair is used as is.
        if (alphabets ==null || alphabets.isEmpty() || alphabetMap==null || alphabetMap.isEmpty()) {

            if (AppHelper.isBlankString(screen.getAlphabetIndex())) {
                // With no configured index string, the letters are the distinct upper-cased first
                // characters of the top-level titles, in sorted order.
                Cursor lettersCursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select distinct upper(substr(title, 1, 1)) as alphabet from nodes where csvFileId=? and parentExternalId is null order by alphabet", new String[]{String.valueOf(csvFileId)});
                if (lettersCursor.moveToFirst()) {
                    do {
                        String alphabet = lettersCursor.getString(lettersCursor.getColumnIndex("alphabet"));
                        alphabets.add(alphabet);
                    } while (lettersCursor.moveToNext());
                }
                lettersCursor.close();
            } else {

                // A configured index string gives one letter per character, so "ABC" yields A, B
                // and C, including letters that match no rows.
                for(int i = 0; i<screen.getAlphabetIndex().length();i++){
                    alphabets.add(String.valueOf(screen.getAlphabetIndex().charAt(i)));
                }
            }

            // With no letters, the index is hidden and nothing is cached, so the next call tries
            // again.
            if(alphabets.isEmpty()){
                alphabetIndexView.setVisibility(View.GONE);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                recyclerView.setLayoutParams(params);
                return;
            }

            // Every letter is first mapped to 0, so a configured letter with no rows scrolls to
            // the top.
            for (String alphabet : alphabets) {
                alphabetMap.put(alphabet, 0);
            }

            // map each letter to the list position of its first row
            int position = 0;
            // A running total of the per-letter counts gives each letter's first position. If A
            // has 3 rows, B has 2 and C has 4, the map becomes A→0, B→3 and C→5.
            Cursor cursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select count(*) as count, upper(substr(title, 1,1)) as a from nodes where csvFileId=? and parentExternalId is null group by a order by a", new String[]{String.valueOf(csvFileId)});
            if (cursor.moveToFirst()) {
                do {
                    int count = cursor.getInt(cursor.getColumnIndex("count"));
                    String alphabet = cursor.getString(cursor.getColumnIndex("a"));

                    alphabetMap.put(alphabet, position);
                    position += count;
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Only results that were freshly computed and are non-empty reach the cache.
            AppQurApplication.getTinyDb().putListString(alphabetKey, alphabets);
            AppQurApplication.getTinyDb().putObject(alphabetMapKey, alphabetMap, AppQurApplication.gson);
        }

        alphabetIndexView.setLayoutManager(new LinearLayoutManager(getContext()));

        final AlphabetIndexAdapter adapter = new AlphabetIndexAdapter();
        adapter.setLetters(alphabets);
        alphabetIndexView.setAdapter(adapter);

        // scroll the list to the item selected by alphabet
        ItemClickSupport.attach(alphabetIndexView).setOnItemClickListener((recyclerView, position, v) -> scrollToLetter(alphabets, alphabetMap, adapter, recyclerView, position, v));
    }

    /**
     * The recyclerView parameter is the letter index; this.recyclerView is the row list being
     * scrolled.
     */
    private void scrollToLetter( ArrayList<String> alphabets, Map<String, Integer> alphabetMap, AlphabetIndexAdapter adapter, RecyclerView recyclerView, int position, View v) {
        String letter = alphabets.get(position);
        ToastUtils.showShort(letter);
        Integer itemPosition;
        try {
            // The value is converted through String and Double, so both a fresh Integer 3 and a
            // cached Double 3.0 become 3. A letter missing from the map gives "null", which
            // throws, and the tap is then ignored.
            itemPosition = Double.valueOf(String.valueOf(alphabetMap.get(letter))).intValue();
        } catch (Exception e) {
            return;
        }
        // Any active search is cleared first so the stored positions refer to the full,
        // title-ordered list.
        if (!AppHelper.isBlankString(searchQuery)) {
            resetSearch();
        }
        if (this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(itemPosition, 0);
        } else {
            this.recyclerView.scrollToPosition(itemPosition);
        }
        // Highlights the tapped letter in the index.
        adapter.setSelectedPosition(position);
    }

    @Override
    public boolean goBack() {
        // Returning true tells the caller the back press was handled here. The flag is cleared
        // before resetSearch, which otherwise returns without reloading.
        if (rowClickPending) {
            rowClickPending = false;
            searchQuery = null;
            resetSearch();
            return true;
        }
        if (!AppHelper.isBlankString(searchQuery)) {
            searchQuery = null;
            resetSearch();
            return true;
        }
        // With no pending click and no search, the back press is left for the caller to handle.
        return false;
    }

    @Override
    public boolean onSearchQuery(String query) {
        // A blank query clears an active search and otherwise does nothing, returning true in both
        // cases.
        if (query == null || query.trim().length() == 0) {
            if (searchQuery != null && searchQuery.trim().length() != 0) {
                return resetSearch();
            }
            return true;
        }
        searchQuery = query;
        // Clearing the flag lets a later resetSearch restore the full list.
        rowClickPending = false;
        CsvRowCursorAdapter adapter = (CsvRowCursorAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        // The match is case-insensitive and may fall anywhere in the search column. For example,
        // "Pear" becomes %pear% and is compared with lower(search).
        String q = "%" + query.toLowerCase() + "%";
        Cursor cursor = null;
        Integer csvFileId = getScreen().getByCsvFile().getId();
        // Search results follow the sort setting or id order even while the letter index is
        // showing.
        if (getScreen().isSortNodeItems()) {
            cursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where csvFileId=? and parentExternalId is null and lower(search) like ? order by sort, title COLLATE NOCASE", new String[]{String.valueOf(csvFileId), q});
        } else {
            cursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where csvFileId=? and parentExternalId is null and lower(search) like ? order by id asc", new String[]{String.valueOf(csvFileId), q});
        }
        adapter.swapCursor(cursor);
        AnalyticsTracker.trackEvent("SEARCH", query);
        return true;
    }

    @Override
    public boolean resetSearch() {
        // While a row click is pending, the current cursor is kept and the call reports success.
        if (rowClickPending) {
            return true;
        }
        CsvRowCursorAdapter adapter = (CsvRowCursorAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        Cursor cursor = null;
        Integer csvFileId = getScreen().getByCsvFile().getId();
        // These queries mirror buildAdapter, so a reset restores the same order the list was first
        // shown in.
        if (alphabetIndexView != null && alphabetIndexView.getVisibility() == View.VISIBLE) {
            cursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where csvFileId=? and parentExternalId is null order by title COLLATE NOCASE", new String[]{String.valueOf(csvFileId)});
        } else if (getScreen().isSortNodeItems()) {
            cursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where csvFileId=? and parentExternalId is null order by sort, title COLLATE NOCASE", new String[]{String.valueOf(csvFileId)});
        } else {
            cursor = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where csvFileId=? and parentExternalId is null order by id asc", new String[]{String.valueOf(csvFileId)});
        }
        adapter.swapCursor(cursor);
        searchQuery = null;
        return true;
    }
}
