/*
 * Keeps the ids of favorited items as one string list under the "favorite_nodes" key of the app's
 * TinyDB store. loadFavoriteIds reads that list and caches it in a static field for 75 ms. The
 * other methods resolve the ids to NodeItems or CsvRows, test membership, or toggle an id and
 * write the list back. onFavoriteMenuClicked toggles the item shown by the current fragment and,
 * for node items, refreshes the menu icon.
 */
package com.norvino.fruits.plus.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.BaseMainActivity;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.fragments.CsvRowSource;
import com.norvino.fruits.plus.fragments.NodeItemSource;
import com.norvino.fruits.plus.fragments.csv.CsvRow;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.HasId;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.models.Screen;

import java.util.ArrayList;

public class FavoriteHelper {

    /**
     * This cache is shared by all callers. lastReadTime starts at 0, so the first call always
     * reads from storage.
     */
    private static ArrayList<String> favoriteIdsCache;
    private static long lastReadTime;

    /**
     * Ids that App cannot resolve to a node are dropped, so the result can be shorter than the
     * stored list.
     */
    public static ArrayList<NodeItem> getFavoriteNodes() {
        final ArrayList<String> favorites = loadFavoriteIds();
        ArrayList<NodeItem> nodes = new ArrayList<NodeItem>();
        for (String nodeId : favorites) {
            NodeItem node = App.get().node(nodeId);
            if (node == null)
                continue;
            nodes.add(node);
        }
        return nodes;
    }

    public static ArrayList<CsvRow> getFavoriteCsvRows() {
        final ArrayList<String> favorites = loadFavoriteIds();
        ArrayList<CsvRow> nodes = new ArrayList<CsvRow>();
        // Only ids starting with "csv_" are looked up as rows: stored ids "12" and "csv_3" yield
        // at most the row for "csv_3".
        for (String nodeId : favorites) {
            if (nodeId == null || !nodeId.startsWith("csv_"))
                continue;
            CsvRow csvRow = CsvRow.findByExternalId(nodeId);
            if (csvRow == null)
                continue;
            nodes.add(csvRow);
        }
        return nodes;
    }

    /**
     * When the list was read less than 75 ms ago, the cached list object itself is returned. A
     * missing stored list becomes an empty one.
     */
    public static ArrayList<String> loadFavoriteIds() {
        if (System.currentTimeMillis() - lastReadTime < 75 && favoriteIdsCache != null) {
            return favoriteIdsCache;
        }
        favoriteIdsCache = getPreferenceStore().getListString("favorite_nodes");
        if (favoriteIdsCache == null) {
            favoriteIdsCache = new ArrayList<String>();
        }
        lastReadTime = System.currentTimeMillis();
        return favoriteIdsCache;
    }

    public static boolean isFavorite(HasId node) {
        return loadFavoriteIds().contains(node.id());
    }

    /**
     * With allowCache, the cached list is trusted for up to 500 ms instead of 75 ms.
     */
    public static boolean isFavorite(HasId node, boolean allowCache) {
        if (System.currentTimeMillis() - lastReadTime < 500 && favoriteIdsCache != null && allowCache) {
            return favoriteIdsCache.contains(node.id());
        }
        return loadFavoriteIds().contains(node.id());
    }

    /**
     * Edits the list returned by loadFavoriteIds in place, which also updates the cache, then
     * writes the whole list back.
     */
    public static void toggleFavorite(HasId node) {
        final ArrayList<String> favorites = loadFavoriteIds();
        if (favorites.contains(node.id())) {
            favorites.remove(node.id());
        } else {
            favorites.add(node.id());
        }
        getPreferenceStore().putListString("favorite_nodes", favorites);
    }

    private static com.mukesh.tinydb.TinyDB getPreferenceStore() {
        return AppQurApplication.getTinyDb();
    }

    public static void onFavoriteMenuClicked(Activity activity, android.view.MenuItem item) {
        if (!(activity instanceof BaseMainActivity))
            return;
        BasicFragment currentFragment = ((BaseMainActivity) activity).getCurrentFragment();

        HasId favoriteObject = null;
        if (currentFragment instanceof NodeItemSource) {
            favoriteObject = ((NodeItemSource) currentFragment).getNodeItem();
            if (favoriteObject == null)
                return;
        } else if (currentFragment instanceof CsvRowSource) {
            favoriteObject = ((CsvRowSource) currentFragment).getCsvRow();
            if (favoriteObject == null)
                return;
        } else {
            return;
        }

        toggleFavorite(favoriteObject);
        // Only node items get an icon refresh; toggling a CSV row leaves the menu icon as it was.
        if (currentFragment instanceof NodeItemSource) updateFavoriteIcon(currentFragment, item);
    }

    /**
     * currentFragment must implement NodeItemSource and have a Screen. getAllNodeItemView is used
     * when it is set, else getAllNodeView. When no style image loads, the built-in heart icons are
     * used.
     */
    public static void updateFavoriteIcon(BasicFragment currentFragment, android.view.MenuItem item) {
        NodeItem node = ((NodeItemSource) currentFragment).getNodeItem();
        if (node == null)
            return;

        Screen screen = currentFragment.getScreen();

        NodeView itemNodeViewStyle = screen.getAllNodeItemView() == null ? screen.getAllNodeView() : screen.getAllNodeItemView();

        Drawable icon = null;

        if (isFavorite(node)) {
            icon = itemNodeViewStyle != null ? ImageLoader.loadImageDrawable(itemNodeViewStyle.getFavoriteIconOn()) : null;
            if (icon == null) {
                icon = favoriteIcon;
            }
        } else {
            icon = itemNodeViewStyle != null ? ImageLoader.loadImageDrawable(itemNodeViewStyle.getFavoriteIcon()) : null;
            if (icon == null) {
                icon = favoriteBorderIcon;
            }
        }
        // Icon drawables, including the shared static ones, are resized to 22 dp and tinted white
        // in place.
        if (icon instanceof IconicsDrawable) {
            ((IconicsDrawable) icon).sizeDp(22).color(Color.WHITE);
        }
        if (icon != null) {
            item.setIcon(icon);
        }
    }

    /**
     * These are built once at class initialization and shared by every updateFavoriteIcon call.
     */
    public static final Drawable favoriteBorderIcon = new IconicsDrawable(AppQurApplication.getInstance()).icon(GoogleMaterial.Icon.gmd_favorite_border).sizeDp(22);
    public static final Drawable favoriteIcon = new IconicsDrawable(AppQurApplication.getInstance()).icon(GoogleMaterial.Icon.gmd_favorite).sizeDp(22);


}
