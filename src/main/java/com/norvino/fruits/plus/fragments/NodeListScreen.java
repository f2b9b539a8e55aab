/*
 * Abstract list screen that shows nodes in a RecyclerView and routes clicks and searches on them.
 * onViewCreated lays out the views, then calls loadContent, updateAdapter and bindSearchListener
 * in that order. The nodes from getNodes must therefore be ready once loadContent returns, and the
 * adapter must be attached before the click listener is bound. Adapters that implement
 * NodeItemsCallback receive node lists from updateAdapter, onSearchQuery and resetSearch, while
 * other adapters are attached but never fed. openNode turns a click into actions according to the
 * node's or the screen's NodeItemClick settings, and three helpers let subclasses pick a linear,
 * grid or staggered layout.
 */
package com.norvino.fruits.plus.fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeItemClick;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.AnalyticsTracker;
import com.norvino.fruits.plus.utils.EmptyRecyclerView;
import com.norvino.fruits.plus.utils.FilePathUtils;
import com.norvino.fruits.plus.utils.SoundPlayer;
import com.norvino.fruits.plus.utils.TtsUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeListScreen extends ScreenFragment implements PinLock, ItemContainerProvider {

    protected ViewGroup screenLayout;
    protected LinearLayout topContainer, bottomContainer, currentContainer;
    protected EmptyRecyclerView recyclerView;
    protected TextView emptyText;
    /**
     * Last non-blank query; onSearchQuery uses it to tell whether a blank query must restore the
     * full list.
     */
    protected String searchQuery;
    /**
     * Set in onViewCreated to the outer layout and to the view directly inside it that holds the
     * list; this class does not read them again.
     */
    protected ViewGroup captionLayout;
    protected View captionView;

    @Override
    public int getLayoutId() {
        return R.layout.recycler_view;
    }

    public abstract void loadContent();

    public abstract RecyclerView.Adapter createAdapter();

    public abstract List<NodeItem> getNodes();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screenLayout = (ViewGroup) view.findViewById(R.id.screen_layout);

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler_view_content);
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        emptyText = (TextView) view.findViewById(R.id.empty_text);

        topContainer = (LinearLayout) view.findViewById(R.id.top_container);
        bottomContainer = (LinearLayout) view.findViewById(R.id.bottom_container);

        // Margin and padding go from dp to pixels with rounding: 10dp at density 2.0 gives 20.5,
        // truncated to 20px. A missing screen skips both steps.
        float scale = getResources().getDisplayMetrics().density;
        if (this.getScreen() != null && this.getScreen().getMargin() != null) {
            screenLayout.setPadding(
                    (int) (this.screen.getMargin().getLeft() * scale + 0.5f),
                    (int) (this.screen.getMargin().getTop() * scale + 0.5f),
                    (int) (this.screen.getMargin().getRight() * scale + 0.5f),
                    (int) (this.screen.getMargin().getBottom() * scale + 0.5f));
        }

        if (this.getScreen() != null && this.getScreen().getPadding() != null) {
            recyclerView.setPadding(
                    (int) (this.screen.getPadding().getLeft() * scale + 0.5f),
                    (int) (this.screen.getPadding().getTop() * scale + 0.5f),
                    (int) (this.screen.getPadding().getRight() * scale + 0.5f),
                    (int) (this.screen.getPadding().getBottom() * scale + 0.5f));
        }

        captionLayout = screenLayout;
        // captionView is the list itself when it is a direct child of screenLayout, otherwise the
        // list's parent.
        captionView = recyclerView.getParent() == screenLayout ? recyclerView : (View) recyclerView.getParent();
        addCaption(screenLayout, recyclerView);
        // loadContent must come first because updateAdapter feeds getNodes() to the adapter, and
        // bindSearchListener needs that adapter attached.
        loadContent();
        updateAdapter();
        bindSearchListener();
    }

    @Override
    public ViewGroup getContainer(NodeItemClick.ViewLocation location, Integer minHeight) {
        if (location == NodeItemClick.ViewLocation.TOP) {
            currentContainer = topContainer;
        } else {
            currentContainer = bottomContainer;
        }

        // Null or negative values leave the height unchanged, and 0 gives a zero height.
        if (minHeight != null && minHeight >= 0) {
            ViewGroup.LayoutParams params = currentContainer.getLayoutParams();
            params.height = SizeUtils.dp2px(minHeight);
            currentContainer.setLayoutParams(params);
        }

        return currentContainer;
    }

    /**
     * The first call creates the adapter, feeds it getNodes() and then attaches it. Later calls
     * keep the attached adapter, refeed it and notify it so the rows redraw. An attached adapter
     * that does not implement NodeItemsCallback is left untouched.
     */
    public void updateAdapter() {
        RecyclerView.Adapter oldAdapter = recyclerView.getAdapter();
        if (oldAdapter == null) {
            RecyclerView.Adapter adapter = createAdapter();
            if (adapter instanceof NodeItemsCallback) {
                ((NodeItemsCallback) adapter).onNodeItemsLoaded(getNodes());
            }
            recyclerView.setAdapter(adapter);
        } else if (oldAdapter instanceof NodeItemsCallback) {
            ((NodeItemsCallback) oldAdapter).onNodeItemsLoaded(getNodes());
            oldAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null, empty or whitespace-only names return getNodes() as is. Otherwise nodes flagged
     * unsearchable are skipped, and the rest are kept in list order when contains accepts the
     * untrimmed name. No match gives an empty list.
     */
    public List<NodeItem> searchNodes(String name) {
        if (name == null || name.trim().length() == 0) {
            return getNodes();
        }

        List<NodeItem> result = new ArrayList<>();

        for (NodeItem i : getNodes()) {
            if (i.isUnsearchable()) {
                continue;
            }
            if (i.contains(name)) {
                result.add(i);
            }
        }

        return result;
    }

    /**
     * Adapters that implement NodeClickSource send each clicked item to handleNodeClick. Because
     * it reads the attached adapter, it only has an effect after updateAdapter.
     */
    public void bindSearchListener() {
        if (recyclerView.getAdapter() instanceof NodeClickSource) {
            ((NodeClickSource) recyclerView.getAdapter()).setOnItemClickListener(item -> handleNodeClick(item));
        }
    }

    private void handleNodeClick(NodeItem item) {
        if (item == null) {
            return;
        }

        openNode(item);
    }

    public void openNode(NodeItem nodeItem) {
        // Marks the node selected and logs a NODE_CLICK event with its caption.
        NodeItem.selected(nodeItem);
        AnalyticsTracker.trackEvent("NODE_CLICK", nodeItem != null ? nodeItem.pureCaption() : "");

        NodeItemClick click = null;

        // The node's own click settings come first, and the screen's shared setting applies only
        // when the node has none. With no node setting and no screen, click stays null and the
        // default path below runs.
        if (nodeItem.getNodeItemClick() == null && this.screen != null) {
            click = this.screen.getAllNodeItemClick();
        } else {
            click = nodeItem.getNodeItemClick();
        }

        // No settings, or settings whose on-click and view location are both default, open the
        // node as a plain node action and stop here.
        if (click == null || (click.onClickIsDefault() && click.viewLocationIsDefault())) {
            ActionUtils.consumeInActivity(Action.nodeItem(nodeItem), getActivity(), null, null, true);
            return;
        }

        // Where the current fragment gives no container, the node opens the normal way.
        if (click.isLocationBasedNode() && !ActionUtils.consume(Action.nodeItemLocationBased(nodeItem))) {
            ActionUtils.consumeInActivity(Action.nodeItem(nodeItem), getActivity(), null, null, true);
        }

        // The steps below are not exclusive: one click may run a configured action, open the node
        // view, speak a word and play a sound, in that order.
        Action action = click.getAction();
        if (action != null) {
            action.putTag(click.getOnClick(), true);
            ActionUtils.consumeInActivity(action, getActivity(), null, null, true);
        }

        // The node view opens only when no action value was dispatched, so a configured action
        // takes precedence over isOpenNewActivity.
        if ((action == null || action.valueOf() == null) && click.isOpenNewActivity()) {
            ActionUtils.openNodeView(nodeItem.getId());
        }

        // Speech needs a non-blank word, and sound needs a sound whose name is resolved to a file
        // path.
        if (click.isPlayTts() && !AppHelper.isBlankString(click.getTtsWord())) {
            TtsUtils.speakWord(AppQurApplication.getInstance(), click.getTtsWord(), click.getTtsLanguage());
        }

        if (click.isPlaySound() && click.getSound() != null) {
            SoundPlayer.playSource(AppQurApplication.getInstance(), FilePathUtils.resolvePath(click.getSound().getName()));
        }
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        // Redraws all rows of the adapter attached by updateAdapter.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Default vertical list. Decorations are added rather than replaced, so each call adds another
     * divider.
     */
    protected void setupLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (getScreen() != null && getScreen().isShowDivider()) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    protected final void setupGridLayout() {
        // The column count comes from the screen when it is at least 1, else it is 3: a count of 2
        // gives 2 columns, and 0 or null gives 3.
        int columns = 3;
        if (getScreen() != null && getScreen().getColumnCount() != null && getScreen().getColumnCount() >= 1) {
            columns = getScreen().getColumnCount();
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        if (getScreen() != null && getScreen().isShowDivider()) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    protected final void setupStaggeredLayout() {
        int columns = 3;
        if (getScreen() != null && getScreen().getColumnCount() != null && getScreen().getColumnCount() >= 1) {
            columns = getScreen().getColumnCount();
        }
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps the manager from moving items to close gaps between columns of
        // unequal height.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        if (getScreen() != null && getScreen().isShowDivider()) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    @Override
    public boolean onSearchQuery(String query) {
        // A blank query after an earlier search restores the full list. With no earlier search
        // nothing changes.
        if (query == null || query.trim().length() == 0) {
            if (searchQuery == null || searchQuery.trim().length() == 0) {
                return true;
            }
            return resetSearch(); // an earlier search is active: restore the default node list-view
        }

        // Keeps the query so a later blank query knows to restore the list. Every call returns true.
        searchQuery = query;

        // Only adapters that implement NodeItemsCallback show the filtered list; others keep their
        // rows, and the search is still tracked.
        List<NodeItem> items = searchNodes(query);
        RecyclerView.Adapter a = recyclerView.getAdapter();
        if (a instanceof NodeItemsCallback) {
            ((NodeItemsCallback) a).onNodeItemsLoaded(items);
            a.notifyDataSetChanged();
        }

        AnalyticsTracker.trackEvent("SEARCH", query);

        return true;
    }

    @Override
    public boolean resetSearch() {
        // Refeeds the full list but leaves searchQuery as it was, so a later blank query resets
        // the list again.
        RecyclerView.Adapter a = recyclerView.getAdapter();
        if (a instanceof NodeItemsCallback) {
            // restore to default node list-view
            ((NodeItemsCallback) a).onNodeItemsLoaded(getNodes());
            a.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Adapters that pass item clicks to the screen; bindSearchListener sets the listener.
     */
    public interface NodeClickSource {
        void setOnItemClickListener(OnItemClickListener listener);
    }

    public interface OnItemClickListener {
        void onItemClick(NodeItem item);
    }
}
