/*
 * Shows one node's content in a RecyclerView, followed by a list of related nodes named by the
 * node's comma-separated codes. The node comes from setNode or, lazily, from the NODE_ID argument,
 * and its view settings drive the title, background, action bar and floating menu. Building the
 * options menu stores the add-to-favorites entry in favoriteMenuItem. observeMenuItem then
 * refreshes that entry's icon for the fragment on display, whether it stands alone or is the
 * current page of a NodePagerScreen. A hidden title makes this fragment leave the menu and style
 * color alone.
 */
package com.norvino.fruits.plus.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvino.fruits.plus.BaseActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.fragments.adapters.NodeViewAdapter;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.Ad;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.utils.AdUtils;
import com.norvino.fruits.plus.utils.AnalyticsTracker;
import com.norvino.fruits.plus.utils.BackgroundHelper;
import com.norvino.fruits.plus.utils.DialogHelper;
import com.norvino.fruits.plus.utils.FavoriteHelper;
import com.norvino.fruits.plus.utils.SearchMenuHelper;
import com.norvino.fruits.plus.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class RelatedNodesScreen extends BasicFragment implements NodeItemSource {

    ViewGroup screenLayout;
    RecyclerView recyclerView;
    LinearLayout relatedNodesLayout;
    NodeItem node;
    /**
     * Add-to-favorites entry from the last built menu, read by observeMenuItem; it stays null when
     * no entry matches.
     */
    MenuItem favoriteMenuItem;

    public void setNode(NodeItem node) {
        this.node = node;
    }

    public NodeItem getNode() {
        // A node from setNode is used first; otherwise it is looked up from the NODE_ID argument
        // and cached.
        Bundle args = getArguments();
        if (node == null && args != null) {
            String nodeId = args.getString("NODE_ID");
            node = App.get().node(nodeId);
        }

        return node;
    }

    @Override
    public NodeItem getNodeItem() {
        return getNode();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Fragments with a hidden title, such as NodePagerScreen pages, keep the inherited menu as
        // is.
        if (titleHidden) {
            return;
        }

        // A screen action menu replaces the inflated menu, and entries without text are skipped.
        if (screen != null && screen.hasActionMenu()) {
            menu.clear();
            for (com.norvino.fruits.plus.models.MenuItem menuItem : screen.getActionMenu()) {
                if (menuItem.getText() == null) {
                    continue;
                }

                SearchMenuHelper.addMenuItem(menu, menuItem);
            }
        }

        // Finds the add-to-favorites entry, sets its icon for the current node and keeps it for
        // observeMenuItem. If several match, the last one is kept.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            com.norvino.fruits.plus.models.MenuItem m = com.norvino.fruits.plus.models.MenuItem.getById(menuItem.getItemId());
            if (m != null && m.getAction() != null && m.getAction().valueOf() == Action.Type.ADD_TO_FAVORITES) {
                FavoriteHelper.updateFavoriteIcon(this, menuItem);
                favoriteMenuItem = menuItem;
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        com.norvino.fruits.plus.models.MenuItem m = com.norvino.fruits.plus.models.MenuItem.getById(item.getItemId());
        // The favorites click is handled here, and the node view is redrawn to show the new state;
        // other items go to the inherited handling.
        if (m != null && m.getAction() != null && m.getAction().valueOf() == Action.Type.ADD_TO_FAVORITES) {
            FavoriteHelper.onFavoriteMenuClicked(getActivity(), item);
            recyclerView.getAdapter().notifyDataSetChanged();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screenLayout = (ViewGroup) view.findViewById(R.id.screen_layout);
        applyMargins(screenLayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);

        relatedNodesLayout = (LinearLayout) view.findViewById(R.id.related_nodes_layout);

        // Both steps read the node field, not getNode(), so the node must already be stored there
        // when the view is created.
        setupAdapter();
        setupRelatedNodes();
    }

    public void setupAdapter() {
        NodeViewAdapter adapter = new NodeViewAdapter();
        adapter.setLifecycle(getLifecycle());
        adapter.setNodeItem(node);
        recyclerView.setAdapter(adapter);
    }

    private void setupRelatedNodes() {
        // With no related codes, the section is hidden.
        if (node.getRelated() == null) {
            relatedNodesLayout.setVisibility(View.GONE);
        } else {
            List<NodeItem> nodes = new ArrayList<>();
            // Codes are split on commas and trimmed, and unknown codes are dropped: for A1, B2,X
            // with only A1 and X known, the section lists those two in that order.
            String[] codes = node.getRelated().split(",");
            for (String code : codes) {
                NodeItem n = App.get().nodeByCode(code.trim());
                if (n != null) {
                    nodes.add(n);
                }
            }

            if (nodes.isEmpty()) {
                relatedNodesLayout.setVisibility(View.GONE);
            } else {
                relatedNodesLayout.setVisibility(View.VISIBLE);

                RelatedNodesFragment relatedNodesFragment = new RelatedNodesFragment();
                relatedNodesFragment.setNodes(nodes);
                // The list is shown as a child fragment in the related_nodes container.
                getChildFragmentManager().beginTransaction().add(R.id.related_nodes, relatedNodesFragment).commit();
            }
        }
    }

    @Override
    public void onResume() {
        // The style color is applied before the inherited onResume runs.
        applyStyleColor();
        super.onResume();
    }

    protected void applyStyleColor() {
        if (titleHidden) {
            return;
        }
        // Applied only when the screen has a default node code, using the first valid of the
        // screen's and the app's style colors.
        if (this.screen != null && this.screen.hasDefaultNodeCode()) {
            ThemeUtils.applyFirstValidStyle(screen.getStyleColor(), App.get().getStyleColor());
        }
    }

    @Override
    protected void applyBackground(View backgroundView) {
        // Only a transparent node layout with a background uses that background: as an image when
        // the view has a background_image child, otherwise as the view's background. Every other
        // case, including any exception, paints white.
        try {
            if (getNode().nodeView2().isTransparentLayout()) {
                if (getNode().nodeView2().isBackgroundEmpty()) {
                    backgroundView.setBackgroundColor(Color.WHITE);
                } else {
                    ImageView imageView = (ImageView) backgroundView.findViewById(R.id.background_image);
                    if (imageView != null) {
                        BackgroundHelper.applyImage(node.nodeView2().getBackground(), imageView);
                    } else {
                        BackgroundHelper.applyBackground(node.nodeView2().getBackground(), backgroundView);
                    }
                }
            } else {
                backgroundView.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            backgroundView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void updateTitle() {
        if (!screen.isNodeViewsAsPager()) {
            super.updateTitle();
        }
    }

    @Override
    public String getTitleText() {
        try {
            return getNode().getTitle().get();
        } catch (Exception e) {
            return super.getTitleText();
        }
    }

    @Override
    public boolean isActionBarHidden() {
        // The node view's hide-title flag decides only for nodes that open in a new activity and
        // have a node view; other nodes use the inherited rule.
        if (getNode().getNodeItemClick() != null && getNode().getNodeItemClick().isOpenNewActivity() && getNode().getNodeView() != null) {
            return getNode().getNodeView().isHideTitle();
        }
        return super.isActionBarHidden();
    }

    @Override
    protected void showInterstitialAd() {
        try {
            AdUtils.showInterstitial((BaseActivity) getActivity(), getScreen(), Ad.Mode.NODE, Ad.Behavior.ON_OPEN);
        } catch (Exception e) {
            com.orhanobut.logger.Logger.d(e.getMessage(), e);
            AnalyticsTracker.trackError("onOpenShowInterstitialAd", e);
        }
    }

    @Override
    protected boolean hasFabMenu() {
        try {
            return !AppHelper.isEmptyValue(getNode().nodeView2().getFabMenu());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected List<com.norvino.fruits.plus.models.MenuItem> getFabMenuItems() {
        try {
            return getNode().nodeView2().getFabMenu();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    public String getFragmentTag() {
        try {
            // Joins screen tag, node id and class name, for example <screen tag>;
            // 42_on_RelatedNodesScreen. It falls back to the inherited tag if the screen or node
            // is missing.
            return getScreen().tag() + "; " + getNode().getId() + "_on_" + getClass().getSimpleName();
        } catch (Exception e) {
            return super.getFragmentTag();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.node_view_recycler;
    }

    /**
     * Static entry point that refreshes the favorites icon of the fragment
     * BasicFragment.getCurrent() reports. It does nothing while a dialog is showing, reaches into
     * a NodePagerScreen for its current page, and logs any failure instead of throwing.
     */
    public static void observeMenuItem() {
        try {
            if (DialogHelper.isDialogShowing()) {
                return;
            }

            BasicFragment fragment = BasicFragment.getCurrent();
            if (fragment instanceof RelatedNodesScreen) {
                RelatedNodesScreen f = (RelatedNodesScreen) fragment;
                FavoriteHelper.updateFavoriteIcon(fragment, f.favoriteMenuItem);
            } else if (fragment instanceof NodePagerScreen) {
                NodePagerScreen f = (NodePagerScreen) fragment;
                BasicFragment pagerFragment = f.getCurrentFragment();
                if (pagerFragment instanceof RelatedNodesScreen) {
                    RelatedNodesScreen rnf = (RelatedNodesScreen) pagerFragment;
                    FavoriteHelper.updateFavoriteIcon(pagerFragment, rnf.favoriteMenuItem);
                }
            }

        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e, "observeMenuItem()");
        }
    }

    /**
     * Related-node list shown under the node view. It lists the nodes given through setNodes and
     * turns off title, menu and style handling, so the enclosing screen keeps control of them.
     */
    public static class RelatedNodesFragment extends ListFragment {

        List<NodeItem> nodes;

        public void setNodes(List<NodeItem> nodes) {
            this.nodes = nodes;
        }

        @Override
        public List<NodeItem> getNodes() {
            return nodes;
        }

        @Override
        public void updateTitle() {
            //disable
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            //disable
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            //disable
            return false;
        }

        @Override
        protected void applyStyleColor() {
            // disable
        }

        @Override
        protected void setupLayoutManager() {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
    }
}
