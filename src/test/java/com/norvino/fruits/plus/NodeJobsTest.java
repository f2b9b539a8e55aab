/*
 * Robolectric tests that start the main activity, move through it with drawer taps, item clicks,
 * link spans and touch events, and then check which fragment, view holder, started intent or side
 * effect results. Each test begins with startApp and calls idle after any tap that changes the
 * screen, so the checks see the new state. The static helpers at the end find bound holders, URL
 * spans, a pager's transformer and the last spoken text, and NodeRulesTest reuses them.
 * refuseOutsideHosts swaps Glide's HTTP loader for one that fails every request, and App.reload
 * runs after every test.
 */
package com.norvino.fruits.plus;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.norvino.fruits.plus.fragments.GridFragment;
import com.norvino.fruits.plus.fragments.ListFragment;
import com.norvino.fruits.plus.fragments.NodePagerScreen;
import com.norvino.fruits.plus.fragments.PagerFragment;
import com.norvino.fruits.plus.fragments.RelatedNodesScreen;
import com.norvino.fruits.plus.fragments.StaggeredGridFragment;
import com.norvino.fruits.plus.fragments.TaggedNodeListFragment;
import com.norvino.fruits.plus.fragments.TaggedNodesFragment;
import com.norvino.fruits.plus.fragments.adapters.MapNodeHolder;
import com.norvino.fruits.plus.fragments.adapters.NodeHolder;
import com.norvino.fruits.plus.fragments.adapters.PanoNodeHolder;
import com.norvino.fruits.plus.fragments.adapters.YoutubeNodeHolder;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.utils.FavoriteHelper;
import com.norvino.fruits.plus.utils.SoundPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.norvino.fruits.plus.AppTestSupport.currentFragment;
import static com.norvino.fruits.plus.AppTestSupport.idle;
import static com.norvino.fruits.plus.AppTestSupport.startApp;
import static com.norvino.fruits.plus.AppTestSupport.tapDrawerItem;
import static com.norvino.fruits.plus.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 6, 7, 10: node lists, node detail, node pager, PAGER screen, tagged nodes. */
@RunWith(RobolectricTestRunner.class)
public class NodeJobsTest {

    @After
    public void reloadData() {
        // Runs after every test. Tests here and in NodeRulesTest change App's shared nodes and
        // screens, for example by marking a favourite or through setters.
        App.reload();
    }

    @Test
    public void listGridAndStaggeredScreensShowCardsInTheirLayouts() {
        // startApp opens on the list screen, so currentFragment is the ListFragment whose rows are
        // read below.
        MainActivity activity = startApp();
        RecyclerView list = recycler(currentFragment(activity));
        // apple IMAGE_TEXT_TEXT, banana TEXT_TEXT_IMAGE, cherry IMAGE_BOTTOM_TEXT_TEXT, grape TEXT_TEXT_IMAGE_BOTTOM
        int[] types = {100, 200, 300, 400};
        // Positions 0 to 3 are checked in order, so the order of the expected array must follow
        // the order of the nodes in the adapter.
        for (int i = 0; i < types.length; i++) assertEquals(types[i], list.getAdapter().getItemViewType(i));
        // holder lays the list out first when the row is not yet bound, so rows below the visible
        // area can also be read.
        List<String> apple = texts(holder(list, 0).itemView);
        assertTrue(apple.toString(), apple.contains("Apple") && apple.contains("Apple is crisp and sweet, grows on trees..."));
        // A single item decoration is the only sign of the divider that the test checks.
        assertEquals(1, list.getItemDecorationCount()); // showDivider

        tapDrawerItem(activity, activity.getFirstDrawer(), "Grid");
        assertTrue(currentFragment(activity) instanceof GridFragment);
        // The RecyclerView is read again from the new current fragment, because each screen
        // inflates its own list.
        RecyclerView grid = recycler(currentFragment(activity));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(texts(holder(grid, 1).itemView).contains("Lemon"));

        tapDrawerItem(activity, activity.getFirstDrawer(), "Media (staggered grid)");
        assertTrue(currentFragment(activity) instanceof StaggeredGridFragment);
        RecyclerView media = recycler(currentFragment(activity));
        assertEquals(2, ((StaggeredGridLayoutManager) media.getLayoutManager()).getSpanCount());
        // All six media nodes are in the adapter. Because the list is not empty, the empty view
        // below must stay hidden.
        assertEquals(6, media.getAdapter().getItemCount());
        assertEquals(View.GONE, currentFragment(activity).getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void tapOnAListItemOpensTheNodeByItsClickSetting() {
        MainActivity activity = startApp();
        ListFragment list = (ListFragment) currentFragment(activity);

        // cherry: default click with BOTTOM location -> embedded below the list, 240 dp high
        holder(recycler(list), 2).itemView.performClick();
        // The click's screen change is only seen after idle, so every check of the new screen
        // comes after it.
        idle();
        // The list is still the current fragment because the node goes into the list's child
        // fragment manager, not into the main container.
        assertSame(list, currentFragment(activity));
        Fragment embedded = list.getChildFragmentManager().findFragmentById(R.id.bottom_container);
        assertTrue(String.valueOf(embedded), embedded instanceof RelatedNodesScreen);
        assertTrue(texts(embedded.getView()).contains("Prunus avium"));
        // the embedded node leaves the list's toolbar items (search, favourites, second menu) in place
        assertEquals(5, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected pixel height is round(240 × density). At density 2.0 that is 480 px, and
        // the delta of 1 allows for rounding in the layout code.
        assertEquals(Math.round(240 * density), list.getView().findViewById(R.id.bottom_container).getLayoutParams().height, 1);

        // grape: openNewActivity -> NodeViewActivity with the node id
        holder(recycler(list), 3).itemView.performClick();
        idle();
        // getNextStartedActivity returns the intent that the shadow recorded for the click. The
        // same intent then builds the NodeViewActivity, so the extra is checked end to end.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NodeViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("n_grape", intent.getStringExtra("NODE_ID"));
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // before idle and the checks.
        NodeViewActivity nodeActivity = Robolectric.buildActivity(NodeViewActivity.class, intent).setup().get();
        idle();
        assertTrue(currentFragment(nodeActivity) instanceof RelatedNodesScreen);
        assertTrue(texts(currentFragment(nodeActivity).getView()).contains("Vitis vinifera"));
        nodeActivity.finish();

        // apple: no click setting -> NODE_VIEW in the main container
        activity = startApp();
        holder(recycler(currentFragment(activity)), 0).itemView.performClick();
        idle();
        assertTrue(currentFragment(activity) instanceof RelatedNodesScreen);
        // A node opened in the main container puts its title in the activity's toolbar.
        assertEquals("Apple", String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));
    }

    @Test
    public void nodeDetailShowsTitlesBodyIconsActionsAndRelatedNodes() {
        // Registers US English with the shadow TextToSpeech engine before the app creates one, so
        // a check for that locale reports it as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getSecondDrawer(), "Apple (node)");
        RelatedNodesScreen screen = (RelatedNodesScreen) currentFragment(activity);
        NodeHolder card = (NodeHolder) holder((RecyclerView) screen.getView().findViewById(R.id.recycler_view), 0);
        List<String> shown = texts(card.itemView);
        // The third text in the card is the body. Only its start is compared because the full body
        // is longer.
        assertTrue(shown.toString(), shown.contains("Apple") && shown.contains("Malus domestica")
                && shown.get(2).startsWith("Apple is crisp and sweet, grows on trees."));

        // the TTS custom action becomes the voice icon; Share, Copy and Order stay as buttons
        ViewGroup actions = (ViewGroup) card.itemView.findViewById(R.id.action_layout);
        // The action layout has only three children because the TTS action is shown as the voice
        // icon, not as a button.
        assertEquals(3, actions.getChildCount());
        View voice = card.itemView.findViewById(R.id.item_voice_icon);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.item_voice_icon_layout).getVisibility());
        // touch sends a down and up pair instead of performClick, so listeners that react to touch
        // events fire as well.
        touch(voice);
        idle();
        // spoken finishes the engine's start by hand and returns the text the app gave it.
        assertEquals("Apple", spoken());

        touch(card.itemView.findViewById(R.id.item_favorite_icon));
        assertTrue(FavoriteHelper.isFavorite(App.get().node("n_apple")));

        // In the action layout, child 0 is Share, child 1 is Copy and child 2 is Order.
        touch(actions.getChildAt(1)); // Copy
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip must hold a text item whose text starts with the node title.
        assertTrue(String.valueOf(clipboard.getPrimaryClip()), clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Apple"));

        // related codes "banana,cherry,pear" are listed below the card (pear lives on another screen)
        View related = screen.getView().findViewById(R.id.related_nodes_layout);
        assertEquals(View.VISIBLE, related.getVisibility());
        List<String> relatedTexts = texts(related);
        // containsAll ignores order and any other text in the related layout.
        assertTrue(relatedTexts.toString(), relatedTexts.containsAll(java.util.Arrays.asList("Banana", "Cherry", "Pear")));
    }

    @Test
    public void linksInTheBodyAndLinkChildrenOpenTheirTargets() {
        MainActivity activity = startApp();
        // Position 4 of the start list is the node whose body holds the links.
        holder(recycler(currentFragment(activity)), 4).itemView.performClick(); // "Fruit links"
        idle();
        RelatedNodesScreen screen = (RelatedNodesScreen) currentFragment(activity);
        RecyclerView cards = (RecyclerView) screen.getView().findViewById(R.id.recycler_view);
        TextView body = (TextView) holder(cards, 0).itemView.findViewById(R.id.item_description);

        // span finds the URLSpan whose URL matches exactly and calls its onClick. This acts as a
        // tap on the link without needing touch coordinates.
        span(body, "tel:+49301234567").onClick(body);
        // A tel: link becomes a dial intent that carries the same URI as its data.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49301234567", dial.getDataString());

        // A web link becomes a plain view intent for the URL.
        span(body, "https://example.org/fruit").onClick(body);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/fruit", web.getDataString());

        // A node: link opens the node in the same activity. getNode shows which node is open.
        span(body, "node://banana").onClick(body);
        idle();
        assertTrue(currentFragment(activity) instanceof RelatedNodesScreen);
        assertEquals("n_banana", ((RelatedNodesScreen) currentFragment(activity)).getNode().getId());

        // A screen: link replaces the current fragment with that screen.
        span(body, "screen://grid").onClick(body);
        idle();
        assertTrue(currentFragment(activity) instanceof GridFragment);

        // the LINK children: labels underlined; the node:// card opens its node
        View nodeLink = holder(cards, 1).itemView;
        assertTrue(texts(nodeLink).contains("Open the banana"));
        // The click goes to the inner card view, because that view holds the LINK row's click
        // handling.
        nodeLink.findViewById(R.id.card_view).performClick();
        idle();
        assertEquals("n_banana", ((RelatedNodesScreen) currentFragment(activity)).getNode().getId());
    }

    @Test
    public void mediaNodesOpenInTheirOwnHolders() {
        MainActivity activity = startApp();
        // Set before the media screen opens, so every image load on it fails at once.
        refuseOutsideHosts();
        tapDrawerItem(activity, activity.getFirstDrawer(), "Media (staggered grid)");
        StaggeredGridFragment media = (StaggeredGridFragment) currentFragment(activity);

        // Position 5 of the media screen is the map node. Its first card must be a MapNodeHolder.
        RecyclerView.ViewHolder map = openFromList(activity, media, 5);
        assertTrue(map instanceof MapNodeHolder);
        map.itemView.findViewById(R.id.item_image).performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Tapping the map image starts a view intent for a map search whose query begins with the
        // place name.
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("https://www.google.com/maps/search/Viktualienmarkt"));

        RecyclerView.ViewHolder pano = openFromList(activity, media, 3);
        assertTrue(pano instanceof PanoNodeHolder);
        pano.itemView.findViewById(R.id.item_image).performClick();
        // The panorama image opens the 360 viewer activity.
        assertEquals(Pano360ViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        RecyclerView.ViewHolder video = openFromList(activity, media, 4);
        assertTrue(video instanceof YoutubeNodeHolder);
        // The video holder hides its second title and still shows the node's title.
        assertEquals(View.GONE, video.itemView.findViewById(R.id.item_title2).getVisibility());
        assertTrue(texts(video.itemView).contains("Fruit video"));

        RecyclerView.ViewHolder gallery = openFromList(activity, media, 0);
        // The gallery's inner RecyclerView is a direct child of the card, so the one-level search
        // is enough.
        RecyclerView pictures = findRecycler((ViewGroup) gallery.itemView);
        assertEquals(5, pictures.getAdapter().getItemCount());
        holder(pictures, 2).itemView.findViewById(R.id.gallery_image).performClick();
        assertEquals(ImageViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // ImageViewActivity takes its start position and image list from static fields set before
        // it starts. Tapping picture 2 selects the third file.
        assertEquals(2, ImageViewActivity.startPosition);
        assertEquals("images/cherry.png", ImageViewActivity.images.get(2).getName());
    }

    @Test
    public void swipeScreenPagesThroughNodeDetails() {
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getFirstDrawer(), "Swipe fruits");
        // Position 1 of the swipe screen is Pear.
        holder(recycler(currentFragment(activity)), 1).itemView.performClick(); // Pear
        idle();
        NodePagerScreen pagerScreen = (NodePagerScreen) currentFragment(activity);
        ViewPager pager = (ViewPager) pagerScreen.getView().findViewById(R.id.pager);
        // The pager opens at the tapped position, 1 of 4 pages, which shows that it pages over the
        // whole list.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(transformer(pager) instanceof CubeOutTransformer);
        assertEquals(View.VISIBLE, pagerScreen.getView().findViewById(R.id.indicator_default).getVisibility());
        // The second pager stays hidden because this screen asks for no pager padding.
        // NodeRulesTest shows that padding switches to pager2.
        assertEquals(View.GONE, pagerScreen.getView().findViewById(R.id.pager2).getVisibility());

        // Paging by hand must update getNodeItem, the toolbar title and the shown fragment
        // together.
        pager.setCurrentItem(2);
        idle();
        assertEquals("s_kiwi", pagerScreen.getNodeItem().getId());
        assertEquals("Kiwi", String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));
        assertTrue(texts(pagerScreen.getCurrentFragment().getView()).contains("Actinidia deliciosa"));
    }

    @Test
    public void pagerScreenShowsCardsWithButtonsAndPlaysOnPageChange() {
        // Every sound source gets a 500 ms duration and no preparation delay, so the shadow
        // MediaPlayer can prepare and start any file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getFirstDrawer(), "Cards (pager)");
        PagerFragment pagerScreen = (PagerFragment) currentFragment(activity);
        View root = pagerScreen.getView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, root.findViewById(R.id.buttons).getVisibility());
        assertTrue(texts(pager).contains("Malus domestica"));

        // On the first page, previous does nothing, so the current item stays 0.
        root.findViewById(R.id.prev_button).performClick(); // first page: stays
        assertEquals(0, pager.getCurrentItem());
        // The player is reset so that the STARTED state checked below can only come from the page
        // change.
        SoundPlayer.getPlayer().reset();
        root.findViewById(R.id.next_button).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("p_banana", pagerScreen.getNodeItem().getId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundPlayer.getPlayer()).getState());
        // Five more taps from page 1 would reach 6, but the pager has four pages, so it stops at
        // index 3.
        for (int i = 0; i < 5; i++) root.findViewById(R.id.next_button).performClick();
        assertEquals(3, pager.getCurrentItem()); // last page: stays
    }

    @Test
    public void taggedScreenAndShowByTagListMatchingNodes() {
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getFirstDrawer(), "Sweet fruits (tags)");
        TaggedNodesFragment tagged = (TaggedNodesFragment) currentFragment(activity);
        List<String> titles = titles(recycler(tagged));
        assertEquals(titles.toString(), 6, titles.size());
        assertTrue(titles.containsAll(java.util.Arrays.asList("Apple", "Banana", "Cherry", "Grape", "Orange", "Pear")));

        // a node of a tagged pager screen opens in a pager over the tagged nodes
        int pear = titles.indexOf("Pear");
        holder(recycler(tagged), pear).itemView.performClick();
        idle();
        TaggedNodeListFragment pagerScreen = (TaggedNodeListFragment) currentFragment(activity);
        ViewPager pager = (ViewPager) pagerScreen.getView().findViewById(R.id.pager);
        // The pager covers all six tagged nodes and opens at the tapped one, with the depth
        // transformer.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(pear, pager.getCurrentItem());
        assertTrue(transformer(pager) instanceof DepthPageTransformer);

        tapDrawerItem(activity, activity.getSecondDrawer(), "Red fruits");
        List<String> red = titles(recycler(currentFragment(activity)));
        assertEquals(red.toString(), 2, red.size());
        assertTrue(red.containsAll(java.util.Arrays.asList("Apple", "Cherry")));

        tapDrawerItem(activity, activity.getSecondDrawer(), "All nodes");
        // The All nodes list must hold exactly as many items as App's node map.
        assertEquals(App.get().getNodeMap().size(), recycler(currentFragment(activity)).getAdapter().getItemCount());
    }

    // ---- private steps ----

    static RecyclerView recycler(Fragment fragment) {
        // List screens use recycler_view_content. Node screens use recycler_view, which is why
        // node cards are read by that id elsewhere.
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_content);
    }

    /** The holder at a position, laying the list out tall enough when it is not on screen. */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, such as rows
        // below the fold in a fresh list.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // The list scrolls to the row and is then measured and laid out at exactly 1080 by
            // 20000 px. Such a tall area binds many rows at once, so the second lookup finds the
            // holder.
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        // Fails with the position in the message instead of returning null.
        assertNotNull("no holder at " + position, holder);
        return holder;
    }

    /** Taps an item of a list screen and returns the first card of the opened node. */
    private static RecyclerView.ViewHolder openFromList(MainActivity activity, Fragment list, int position) {
        // Waits for the node screen to open, then returns row 0 of its cards, which is the node's
        // own card.
        holder(recycler(list), position).itemView.performClick();
        idle();
        Fragment node = currentFragment(activity);
        assertTrue(String.valueOf(node), node instanceof RelatedNodesScreen);
        return holder((RecyclerView) node.getView().findViewById(R.id.recycler_view), 0);
    }

    /**
     * Binds every row in turn through holder. Each row must have an item_title TextView, or the
     * cast and getText fail.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) holder(list, i).itemView.findViewById(R.id.item_title)).getText().toString());
        }
        return out;
    }

    /**
     * Looks only at direct children and returns the first RecyclerView found, or null if there is
     * none.
     */
    private static RecyclerView findRecycler(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RecyclerView) return (RecyclerView) group.getChildAt(i);
        }
        return null;
    }

    static URLSpan span(TextView view, String url) {
        // Searches the whole text for URLSpans and compares each URL exactly, so a URL with a
        // different scheme or a trailing slash does not match.
        for (URLSpan span : ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class)) {
            if (url.equals(span.getURL())) return span;
        }
        // The error message includes the text, so a failed lookup shows which links were actually
        // there.
        throw new AssertionError("no link " + url + " in " + view.getText());
    }

    /** Lets the last TextToSpeech engine finish its start (as the engine would) and gives what it spoke. */
    static String spoken() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine does not call its init listener, so it is called here with SUCCESS.
        // The app's listener then speaks.
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }

    static void touch(View view) {
        // Both events share the same down time. The up event comes 10 ms later at the same point
        // (1, 1) inside the view, which counts as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static Object transformer(ViewPager pager) {
        try {
            // ViewPager has no getter for its transformer, so the private field is read by
            // reflection. A rename of that field in the support library makes this fail.
            Field field = ViewPager.class.getDeclaredField("mPageTransformer");
            field.setAccessible(true);
            return field.get(pager);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown as AssertionError, so callers need no throws clause
            // and the test fails with the cause.
            throw new AssertionError(e);
        }
    }

    /** Glide's http loads fail at once (as with no network) so no test reaches an outside host. */
    static void refuseOutsideHosts() {
        // Replaces the loader for GlideUrl to InputStream in the application's Glide registry.
        // From then on, every HTTP image request is served by RefusingLoader.
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().replace(GlideUrl.class, InputStream.class,
                new ModelLoaderFactory<GlideUrl, InputStream>() {
                    @Override
                    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                        return new RefusingLoader();
                    }

                    // The factory holds no resources, so there is nothing to release.
                    @Override
                    public void teardown() {
                    }
                });
    }

    /**
     * Fails every URL load at once. Each load reports an IOException that names the URL to the
     * callback, and nothing is opened, so cleanup and cancel have nothing to do.
     */
    static class RefusingLoader implements ModelLoader<GlideUrl, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
            return new LoadData<>(url, new DataFetcher<InputStream>() {
                @Override
                public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                    // The failure is reported synchronously from loadData, so Glide sees the error
                    // right away.
                    callback.onLoadFailed(new IOException("outside host refused: " + url));
                }

                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }

                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }

                @Override
                public DataSource getDataSource() {
                    // REMOTE and InputStream match the data type this loader is registered for.
                    return DataSource.REMOTE;
                }
            });
        }

        @Override
        public boolean handles(GlideUrl url) {
            // Claims every URL, so no request falls through to another loader.
            return true;
        }
    }
}
