/*
 * Adds the search action to an activity's options menu and routes typed queries to a search
 * fragment held in static state. Typing calls findOrOpenSearch. That method uses the fragment
 * already in R.id.frame_container when it is a PinLock; otherwise it sets expandOnOpen and opens a
 * SearchFragment at the root of the back stack. The next time the menu is built, addSearchMenuItem
 * expands the action view, replays pendingQuery and shows the keyboard after a delay. addMenuItem
 * separately turns a model menu item into a platform menu item.
 */
package com.norvino.fruits.plus.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.BaseMainActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.PinLock;
import com.norvino.fruits.plus.fragments.SearchFragment;

public class SearchMenuHelper {
    /**
     * The fragment that last received a query; closing the search view resets it through
     * resetSearch.
     */
    public static PinLock searchFragment;
    public static boolean expandOnOpen = false;
    public static String pendingQuery = null;
    /**
     * True only while a pending query is replayed, so the text change caused by the replay does
     * not call findOrOpenSearch again.
     */
    public static boolean suppressQueryChange = false;
    public static SearchView addSearchMenuItem(BaseMainActivity activity, Menu menu) {
        SearchView searchView;
        // Only a newly created SearchView gets the hint, text colors and listeners here; a reused
        // one gets just a new menu item.
        if(activity.searchView == null){
            searchView = new SearchView(activity);
            searchView.setQueryHint(activity.getResources().getString(R.string.search_text));
            // Both branches use the fixed id 112233, so the search item always has the same id.
            MenuItem menuItem = menu.add(Menu.NONE, 112233, Menu.NONE, R.string.search);
            menuItem.setIcon(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_search).sizeDp(24).paddingDp(2));
            menuItem.setActionView(searchView);
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setTextColor(ThemeUtils.tintColor);
            ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
            searchClose.setColorFilter(ThemeUtils.tintColor);
            if(expandOnOpen){
                menuItem.expandActionView();
                if(pendingQuery != null && pendingQuery.trim().length() != 0){
                    suppressQueryChange = true;
                    // Submitting the replayed query calls onQueryTextSubmit, which sets
                    // pendingQuery again and passes the query to searchFragment. For example,
                    // "apple" gives a suppressed change, then a submit of "apple", and only then
                    // is the field set to null.
                    searchView.setQuery(pendingQuery, true);
                    suppressQueryChange = false;
                    pendingQuery = null;
                }
                // Shows the soft keyboard 1500 ms later, and only if it is not already visible.
                activity.postDelayed(() -> showKeyboard(activity), 1500L);
                expandOnOpen = false;
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Returns false while no search fragment has been found yet, which leaves the
                // submit to the view's default handling.
                @Override public boolean onQueryTextSubmit(String query) {pendingQuery = query; return searchFragment != null && searchFragment.onSearchQuery(query);}
                @Override public boolean onQueryTextChange(String query) {if (suppressQueryChange) return false;return (searchFragment = findOrOpenSearch(activity, query)).onSearchQuery(query);}
            });
            // Closing resets the search fragment's list; returning true overrides the view's own close.
            searchView.setOnCloseListener(() -> resetSearch());
        }else{
            searchView = activity.searchView;
            MenuItem menuItem = menu.add(Menu.NONE, 112233, Menu.NONE, R.string.search);
            menuItem.setIcon(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_search).sizeDp(24).paddingDp(2));
            menuItem.setActionView(searchView);
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            if(expandOnOpen){
                menuItem.expandActionView();
                if(pendingQuery != null && pendingQuery.trim().length() != 0){
                    suppressQueryChange = true;
                    searchView.setQuery(pendingQuery, true);
                    suppressQueryChange = false;
                    pendingQuery = null;
                }
                activity.postDelayed(() -> showKeyboardSafely(activity), 1500L);
                expandOnOpen = false;
            }
        }
        return searchView;
    }
    private static void showKeyboard(BaseMainActivity activity){if(!KeyboardUtils.isSoftInputVisible(activity)) KeyboardUtils.showSoftInput(activity);}
    private static boolean resetSearch(){return searchFragment != null && searchFragment.resetSearch();}
    private static void showKeyboardSafely(BaseMainActivity activity){
        try {
            if(!KeyboardUtils.isSoftInputVisible(activity)) KeyboardUtils.showSoftInput(activity);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static PinLock findOrOpenSearch(BaseMainActivity activity, String query){
        // An empty or null query keeps the earlier pendingQuery instead of clearing it.
        pendingQuery = query == null ||query.length() == 0 ? pendingQuery : query;
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // SearchFragment is returned through the PinLock type, so it is a PinLock and is found
        // here on the next call.
        if(fragment instanceof PinLock){
            return (PinLock) fragment;
        }

        expandOnOpen = true;

        if(activity.getSupportFragmentManager().getBackStackEntryCount() == 0){
            SearchFragment searchFragment = new SearchFragment();
            activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, searchFragment, "search").addToBackStack("search").commit();
            // Running pending transactions at once attaches the fragment before it is returned, so
            // the caller's onSearchQuery reaches an added fragment.
            activity.getSupportFragmentManager().executePendingTransactions();
            return searchFragment;
        }else if(activity.getSupportFragmentManager().getBackStackEntryCount() > 0){
            // Pop back to the root screen, then try again
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.scheduleFragmentLoad();
            return findOrOpenSearch(activity, query);
        }
        return null;
    }
    public static SearchView inflateSearchMenu(BaseMainActivity activity, Menu menu) {
        return addSearchMenuItem(activity, menu);
    }
    public static MenuItem addMenuItem(Menu menu, com.norvino.fruits.plus.models.MenuItem item) {
        // Items go into group 200 with order 0.
        MenuItem menuItem = menu.add(200, item.getMenuId(), 0, item.getText().get());
        Drawable icon = ImageLoader.createIconDrawable(item.getIcon());
        if(icon instanceof  IconicsDrawable){
            ((IconicsDrawable) icon).sizeDp(22);
        }
        menuItem.setIcon(icon);
        // Without a show mode, the item keeps the platform default.
        if(item.getShow() == null){return menuItem;}
        switch (item.getShow()){
            case WITH_TEXT: menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);break;
            case If_ROOM: menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);break;
            case ALWAYS: menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);break;
            case NEVER: menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);break;
        }
        return menuItem;
    }

}
