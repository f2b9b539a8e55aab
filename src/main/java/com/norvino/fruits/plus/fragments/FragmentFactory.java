/*
 * Builds the fragment for a screen, node, favourites list, tag filter, web page, CSV row or quiz,
 * and sets its arguments and model. createScreenFragment checks screen features in a fixed
 * priority, so when a screen has several, the first match wins. Some branches hand off to the
 * other factory methods and return their result directly. Arguments carry IDs, such as the
 * screen's machine name, under string keys, next to the objects set through setScreen, setNode and
 * similar. Node fragments also depend on the static current screen read from BasicFragment.
 */
package com.norvino.fruits.plus.fragments;

import android.os.Bundle;

import com.norvino.fruits.plus.BaseMainActivity;
import com.norvino.fruits.plus.fragments.csv.CsvListFragment;
import com.norvino.fruits.plus.fragments.csv.CsvRelatedFragment;
import com.norvino.fruits.plus.fragments.csv.CsvRow;
import com.norvino.fruits.plus.fragments.quiz.QuizFragment;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.Screen;

public class FragmentFactory {

    public static BasicFragment createScreenFragment(final Screen screen) {
        BasicFragment fragment;

        // A null screen returns null rather than a blank fragment.
        if (screen == null) {
            return null;
        }

        // The bottom menu beats the tab menu, which beats a default node, and so on down the
        // chain. A screen with both a bottom and a tab menu gets only the bottom menu.
        if (screen.hasBottomMenu()) {
            fragment = new BottomMenuFragment();

        }
        else if (screen.hasTabMenu()) {
            fragment = new TabMenuFragment();
        }
        else if (screen.getDefaultNode() != null && !screen.defaultNodeIsLocationBased()) {
            // The node is tied to this screen before it is passed on, because createNodeFragment
            // reads node.getScreen().
            screen.getDefaultNode().setScreen(screen);

            return createNodeFragment(screen.getDefaultNode());
        }
        else if (screen.hasContentMenu()) {
            fragment = new ContentMenuFragment();
        }
        else if (screen.hasForm()) {
            fragment = new FormFragment();
        }
        else if (screen.hasTags()) {
            // Tag and web view screens return fragments that set their own arguments, so they skip
            // the common SCREEN_ID setup below.
            return createTagsFragment(screen.getByTags(), screen);

        }
        else if (screen.hasWebViewUrl()) {
            return createWebViewFragment(screen.getWebViewUrl(), screen);
        }
        else if (screen.hasCsvFile()) {
            fragment = new CsvListFragment();
        }
        else if (screen.getLayoutType() == Screen.LayoutType.LIST) {
            fragment = new ListFragment();
        }
        else if (screen.getLayoutType() == Screen.LayoutType.GRID) {
            fragment = new GridFragment();
        }
        else if (screen.getLayoutType() == Screen.LayoutType.STAGGERED_GRID) {
            fragment = new StaggeredGridFragment();
        }
        else if (screen.getLayoutType() == Screen.LayoutType.PAGER) {
            fragment = new PagerFragment();
        }
        else {
            // With no matching feature or layout type, the screen still gets a BlankFragment,
            // which the bottom and tab menus treat as a trigger for the item's action.
            fragment = new BlankFragment();
        }

        Bundle args = new Bundle();
        // The machine name is stored as SCREEN_ID next to the screen object set below.
        args.putString("SCREEN_ID", screen.getMachineName());
        fragment.setArguments(args);

        fragment.setScreen(screen);

        return fragment;
    }

    /**
     * node.getScreen() must be non-null; otherwise the getMachineName call throws
     * NullPointerException.
     */
    public static RelatedNodesScreen createNodeItemFragment(final NodeItem node) {
        if (node == null) {
            return null;
        }

        RelatedNodesScreen fragment = new RelatedNodesScreen();

        Bundle args = new Bundle();
        args.putString("SCREEN_ID", node.getScreen().getMachineName());
        args.putString("NODE_ID", node.getId());
        fragment.setArguments(args);

        fragment.setNode(node);

        fragment.setScreen(node.getScreen());

        return fragment;

    }

    public static BasicFragment createNodeFragment(final NodeItem node) {
        if (node == null) {
            return null;
        }

        // The screen currently shown, not the node's own screen, decides the tag case.
        Screen currentScreen = BasicFragment.getCurrentScreen();

        if (currentScreen != null && currentScreen.hasTags()) {
            // Under a tagged screen, paging nodes get a TaggedNodeListFragment bound to the
            // current screen. Otherwise each node gets a single node view.
            if (currentScreen.isNodeViewsAsPager()) {
                TaggedNodeListFragment tagsListFragment = new TaggedNodeListFragment();

                tagsListFragment.setNode(node);
                tagsListFragment.setScreen(currentScreen);

                Bundle args = new Bundle();
                args.putString("SCREEN_ID", currentScreen.getMachineName());
                args.putString("NODE_ID", node.getId());
                tagsListFragment.setArguments(args);

                return tagsListFragment;
            }
            return createNodeItemFragment(node);
        }

        Screen screen = node.getScreen();

        // Outside tags, the node's own screen decides whether to page. This applies only while
        // some screen is current; with no current screen, a single node view is made.
        if (currentScreen != null && screen != null && screen.isNodeViewsAsPager()) {
            NodePagerScreen nodePagerFragment = new NodePagerScreen();

            nodePagerFragment.setNode(node);
            nodePagerFragment.setScreen(node.getScreen());

            Bundle args = new Bundle();
            args.putString("SCREEN_ID", node.getScreen().getMachineName());
            args.putString("NODE_ID", node.getId());
            nodePagerFragment.setArguments(args);

            return nodePagerFragment;
        }

        return createNodeItemFragment(node);
    }

    public static FavoritesFragment createFavoritesFragment() {
        FavoritesFragment fragment = new FavoritesFragment();
        // Favorites has no screen.
        fragment.setScreen(null);
        return fragment;
    }

    public static TaggedNodesFragment createTagsFragment(final String tags, final Screen screen) {
        TaggedNodesFragment fragment = new TaggedNodesFragment();

        Bundle args = new Bundle();

        // Without a screen, only TAGS is stored.
        if (screen != null) {
            args.putString("SCREEN_ID", screen.getMachineName());
        }

        args.putString("TAGS", tags);
        fragment.setArguments(args);
        fragment.setScreen(screen);
        fragment.setTags(tags);

        return fragment;
    }

    public static WebViewFragment createWebViewFragment(final String url, final Screen screen) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();

        // A null screen falls back to the current screen. If both are null, only the URL is stored
        // and no anchor is set.
        Screen currentScreen = screen != null ? screen : BasicFragment.getCurrentScreen();
        if (currentScreen != null) {
            args.putString("SCREEN_ID", currentScreen.getMachineName());
            // The screen's goto ID serves both as the WEB_VIEW_ID argument and as the fragment's
            // anchor.
            args.putString("WEB_VIEW_ID", currentScreen.getGotoId());
            fragment.setAnchorId(currentScreen.getGotoId());
        }
        args.putString("WEB_VIEW_URL", url);
        fragment.setArguments(args);
        fragment.setScreen(currentScreen);
        fragment.setUrl(url);

        return fragment;
    }

    public static CsvRelatedFragment createCsvRowFragment(final CsvRow row,
                                                          final Screen screen) {
        CsvRelatedFragment fragment = new CsvRelatedFragment();

        Bundle args = new Bundle();
        // This fallback reads BaseMainActivity's current screen, whereas the web view reads
        // BasicFragment's.
        Screen currentScreen = screen != null ? screen : BaseMainActivity.getCurrentScreen();
        if (currentScreen != null) {
            args.putString("SCREEN_ID", currentScreen.getMachineName());
        }
        // Stores both the row's numeric id and its external id; row must be non-null.
        args.putInt("CSV_ROW_ID", row.id);
        args.putString("CSV_ROW_EXTERNAL_ID", row.externalId);
        fragment.setArguments(args);
        fragment.setScreen(currentScreen);
        fragment.setRow(row);

        return fragment;
    }

    public static QuizFragment createQuizFragment(String quizzesCodes) {
        QuizFragment fragment = new QuizFragment();

        Bundle args = new Bundle();
        // Only the codes string is passed, and no screen is set on the quiz fragment.
        args.putString("QUIZZES_CODES", quizzesCodes);

        fragment.setArguments(args);

        return fragment;
    }

}
