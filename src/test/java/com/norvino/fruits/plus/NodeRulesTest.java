/*
 * Robolectric tests for the rules behind the node screens. They cover tag lookup through
 * NodeListUtils and its per-tag cache in the app's TinyDb, the branches a node tap takes given
 * screen-wide and per-node click settings, pager padding and the start node, and the holder
 * NodeViewAdapter builds for each row. Each test changes App's screens and nodes through setters
 * before it taps, and App.reload runs afterwards. Holders, lists and spoken text come from
 * NodeJobsTest's static helpers, while tap, click, action, set and findRecycler build inputs or
 * look things up here.
 */
package com.norvino.fruits.plus;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.norvino.fruits.plus.fragments.ListFragment;
import com.norvino.fruits.plus.fragments.RelatedNodesScreen;
import com.norvino.fruits.plus.fragments.ScreenDialogFragment;
import com.norvino.fruits.plus.fragments.TaggedNodesFragment;
import com.norvino.fruits.plus.fragments.adapters.MapNodeHolder;
import com.norvino.fruits.plus.fragments.adapters.NodeHolder;
import com.norvino.fruits.plus.fragments.adapters.NodeViewAdapter;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.File;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeItemClick;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.NodeListUtils;
import com.norvino.fruits.plus.utils.SoundPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.norvino.fruits.plus.AppTestSupport.currentFragment;
import static com.norvino.fruits.plus.AppTestSupport.idle;
import static com.norvino.fruits.plus.AppTestSupport.ids;
import static com.norvino.fruits.plus.AppTestSupport.startApp;
import static com.norvino.fruits.plus.AppTestSupport.texts;
import static com.norvino.fruits.plus.NodeJobsTest.holder;
import static com.norvino.fruits.plus.NodeJobsTest.recycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the node jobs: tag matching and its cache, openNode branches, holder choice per row. */
@RunWith(RobolectricTestRunner.class)
public class NodeRulesTest {

    @After
    public void reloadData() {
        App.reload();
    }

    @Test
    public void tagsMatchAnyListedTagAndTheirCacheIsClearedUnderTheSameKey() {
        MainActivity activity = startApp();
        // With a null screen, the lookup searches all nodes by tag.
        assertEquals(set("n_apple", "n_cherry"), ids(NodeListUtils.getNodeItems(null, "red")));
        // A comma-separated list matches a node that has any of the tags, and spaces after commas
        // are ignored. Yellow or sour gives three nodes.
        assertEquals(set("n_banana", "n_lemon", "m_image"), ids(NodeListUtils.getNodeItems(null, "yellow, sour")));
        // A string of only separators and blanks holds no tag, so nothing matches.
        assertTrue(NodeListUtils.getNodeItems(null, " , ").isEmpty());
        com.norvino.fruits.plus.models.Screen sorted = App.get().screen("tagged");
        sorted.setSortNodeItems(true);
        List<String> titles = new ArrayList<>();
        for (NodeItem item : NodeListUtils.getNodeItems(sorted, "sweet")) titles.add(item.title());
        // On a screen with sorting turned on, the tag results come back in title order.
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry", "Grape", "Orange", "Pear"), titles);
        // a screen sorted on first read hashes the same before and after it
        com.norvino.fruits.plus.models.Screen fruits = App.get().screen("fruits");
        fruits.setSortNodeItems(true);
        java.util.Set<com.norvino.fruits.plus.models.Screen> screens = new java.util.HashSet<>(Arrays.asList(fruits));
        fruits.getNodeItems();
        // The set lookup only succeeds if reading the screen's nodes, which sorts them, leaves its
        // hashCode unchanged.
        assertTrue(screens.contains(fruits));

        // the ids are cached per tags string; clearTagKeys must drop that cache
        App.get().node("n_grape").setTags("red");
        // Grape is now red, but the ids for "red" were cached by the first query, so the count is
        // still 2 (apple and cherry).
        assertEquals(2, NodeListUtils.getNodeItems(null, "red").size());
        assertTrue(AppQurApplication.getTinyDb().getAll().containsKey("NODE_IDS_tags_red"));
        App.clearTagKeys();
        assertFalse(AppQurApplication.getTinyDb().getAll().containsKey("NODE_IDS_tags_red"));
        // After clearTagKeys removes that key, the query is computed again and grape is included.
        assertEquals(set("n_apple", "n_cherry", "n_grape"), ids(NodeListUtils.getNodeItems(null, "red")));

        // a tag no node has: the list is empty and empty_view is shown
        ActionUtils.consumeAction(action("SHOW_BY_TAG", "no_such_tag"), true);
        idle();
        TaggedNodesFragment empty = (TaggedNodesFragment) currentFragment(activity);
        assertEquals(0, recycler(empty).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void openNodeFollowsScreenClickNodeClickActionTtsSoundAndDialog() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity activity = startApp();
        ListFragment list = (ListFragment) currentFragment(activity);

        // a screen-wide click applies to nodes without their own (apple), not to cherry (own click, embedded)
        App.get().screen("fruits").setAllNodeItemClick(click("openNewActivity"));
        tap(list, 0);
        assertEquals("n_apple", shadowOf(activity).getNextStartedActivity().getStringExtra("NODE_ID"));
        tap(list, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(list.getChildFragmentManager().findFragmentById(R.id.bottom_container) instanceof RelatedNodesScreen);

        // a click action runs with the onClick value as its tag: a NODE_VIEW of kiwi opens kiwi in a new activity
        NodeItemClick withAction = click("openNewActivity");
        // The action's NODE_VIEW decides the node, so tapping banana opens kiwi. Only one intent
        // is recorded.
        withAction.setAction(Action.nodeItem(App.get().node("n_kiwi")));
        App.get().node("n_banana").setNodeItemClick(withAction);
        tap(list, 1);
        assertEquals("n_kiwi", shadowOf(activity).getNextStartedActivity().getStringExtra("NODE_ID"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // dontOpen with TTS and sound: speaks and plays, opens nothing
        NodeItemClick speak = click("dontOpen");
        speak.setPlayTts(true);
        speak.setTtsWord("Grape");
        speak.setTtsLanguage("en-US");
        speak.setPlaySound(true);
        File ding = new File();
        ding.setName("sounds/ding.wav");
        speak.setSound(ding);
        App.get().node("n_grape").setNodeItemClick(speak);
        // Reset so the STARTED check can only come from this tap.
        SoundPlayer.getPlayer().reset();
        tap(list, 3);
        assertEquals("Grape", NodeJobsTest.spoken());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundPlayer.getPlayer()).getState());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(list, currentFragment(activity));

        // location TOP embeds above the list
        NodeItemClick top = click("default");
        top.setViewLocation(NodeItemClick.ViewLocation.TOP);
        App.get().node("n_cherry").setNodeItemClick(top);
        tap(list, 2);
        Fragment above = list.getChildFragmentManager().findFragmentById(R.id.top_container);
        assertTrue(String.valueOf(above), above instanceof RelatedNodesScreen);

        // nodeView.showInDialog: the node opens in a dialog over the list
        App.get().screen("fruits").setAllNodeItemClick(null);
        App.get().node("n_apple").getNodeView().setShowInDialog(true);
        tap(list, 0);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(String.valueOf(dialog), dialog instanceof ScreenDialogFragment);
        assertTrue(texts(dialog.getView()).contains("Malus domestica"));
        assertSame(list, currentFragment(activity));
    }

    @Test
    public void pagersHonourPaddingPagerAndPagerSelectedNode() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity activity = startApp();
        com.norvino.fruits.plus.models.Screen swipe = App.get().screen("swipe");
        swipe.setPagerTransformer("DefaultTransformer");
        swipe.setPaddingPager(true);
        // 12 dp is asked for, but the padding is raised to 20 dp. At density 2.0, dp2px(20) would
        // be 40 px.
        swipe.setPagerPaddingValue(12);
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Swipe fruits");
        tap((ListFragment) currentFragment(activity), 0);
        View pagerScreen = currentFragment(activity).getView();
        assertEquals(View.GONE, pagerScreen.findViewById(R.id.pager).getVisibility());
        android.support.v4.view.ViewPager padded = (android.support.v4.view.ViewPager) pagerScreen.findViewById(R.id.pager2);
        assertEquals(View.VISIBLE, padded.getVisibility());
        // With padding turned on, the second pager is the one shown, and it still pages over all
        // four swipe nodes.
        assertEquals(com.blankj.utilcode.util.SizeUtils.dp2px(20), padded.getPaddingLeft()); // never below 20 dp
        assertEquals(4, padded.getAdapter().getCount());

        // the PAGER screen opens at pagerSelectedNode and plays its sound at once
        App.get().screen("pager").setPagerSelectedNode("p_cherry");
        SoundPlayer.getPlayer().reset();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Cards (pager)");
        android.support.v4.view.ViewPager cards = (android.support.v4.view.ViewPager) currentFragment(activity).getView().findViewById(R.id.pager);
        // p_cherry is the third node of the pager screen, so it opens at index 2. Its sound starts
        // with no page change.
        assertEquals(2, cards.getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundPlayer.getPlayer()).getState());
        // also without button images
        App.get().screen("pager").setPagerPreviousImage(null);
        App.get().screen("pager").setPagerNextImage(null);
        SoundPlayer.getPlayer().reset();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Cards (pager)");
        // With both button images null, the button bar is hidden, and the sound for the start node
        // still plays.
        assertEquals(View.GONE, currentFragment(activity).getView().findViewById(R.id.buttons).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundPlayer.getPlayer()).getState());
    }

    @Test
    public void eachRowOfANodeViewGetsTheHolderOfItsOwnType() {
        startApp();
        NodeJobsTest.refuseOutsideHosts();
        // Gson reads this unquoted, single-quoted JSON. It gives a parent with three children:
        // map, gallery and link.
        NodeItem parent = AppQurApplication.gson.fromJson("{type:'CONTENT',id:'x',title:{text:[{text:'Market'}]},"
                + "nodes:[{type:'MAP',id:'x1',title2:{text:[{text:'Viktualienmarkt'}]}},"
                + "{type:'GALLERY',id:'x2',files:[{name:'images/kiwi.png'},{name:'images/pear.png'}]},"
                + "{type:'LINK',id:'x3',title:{text:[{text:'Pear'}]},title2:{text:[{text:'node://pear'}]}}]}", NodeItem.class);
        parent.setScreen(App.get().screen("fruits"));
        NodeViewAdapter adapter = new NodeViewAdapter();
        adapter.setNodeItem(parent);
        // An unattached FrameLayout is used as the parent for inflating the holders.
        FrameLayout host = new FrameLayout(AppQurApplication.getCurrentActivity());
        List<NodeHolder> rows = new ArrayList<>();
        // Holders are created and bound by hand for each view type, with no RecyclerView. Row 0 is
        // the parent's card, and rows 1 to 3 are its children, so there are four rows.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            NodeHolder row = adapter.onCreateViewHolder(host, adapter.getItemViewType(i));
            adapter.onBindViewHolder(row, i);
            rows.add(row);
        }
        assertEquals(4, rows.size());
        assertEquals(NodeHolder.class, rows.get(0).getClass());
        assertTrue(rows.get(1) instanceof MapNodeHolder);
        RecyclerView gallery = findRecycler(rows.get(2).itemView);
        // The gallery row binds the two files of its own child node.
        assertEquals(2, gallery.getAdapter().getItemCount()); // a child gallery shows its own files
        assertEquals(NodeHolder.class, rows.get(3).getClass());
        assertTrue(texts(rows.get(3).itemView).contains("Pear"));
    }

    // ---- private steps ----

    private static void tap(ListFragment list, int position) {
        // Taps a row, then waits so the screen change is done before the caller checks.
        holder(recycler(list), position).itemView.performClick();
        idle();
    }

    private static NodeItemClick click(String onClick) {
        NodeItemClick click = new NodeItemClick();
        click.setOnClick(onClick);
        // DEFAULT placement, so only the click type set by each test decides where the node opens.
        click.setViewLocation(NodeItemClick.ViewLocation.DEFAULT);
        return click;
    }

    private static Action action(String type, String argument) {
        // The type is a nested object, as the Action JSON expects. The argument is placed inside
        // single quotes in the text.
        return AppQurApplication.gson.fromJson("{type:{type:'" + type + "'},argument:'" + argument + "'}", Action.class);
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * Searches depth first through nested groups, unlike NodeJobsTest's one-level version. It
     * returns the first RecyclerView found, or null.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
