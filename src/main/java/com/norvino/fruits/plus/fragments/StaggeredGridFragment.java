/*
 * Shows the screen's node items in a staggered grid. loadContent sets up the staggered layout, and
 * createAdapter supplies the matching staggered adapter for the items returned by getNodes.
 */
package com.norvino.fruits.plus.fragments;

import android.support.v7.widget.RecyclerView;

import com.norvino.fruits.plus.fragments.nodelayouts.NodeStaggeredGridAdapter;
import com.norvino.fruits.plus.models.NodeItem;

import java.util.List;

public class StaggeredGridFragment extends NodeListScreen {

    public StaggeredGridFragment() {
    }

    @Override
    public void loadContent() {
        setupStaggeredLayout();
    }

    @Override
    public List<NodeItem> getNodes() {
        return getScreen().getNodeItems();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new NodeStaggeredGridAdapter();
    }
}
