/*
 * Shows the screen's node items in a grid. loadContent sets up the grid layout, and createAdapter
 * supplies the grid adapter that renders the items returned by getNodes.
 */
package com.norvino.fruits.plus.fragments;

import android.support.v7.widget.RecyclerView;

import com.norvino.fruits.plus.fragments.nodelayouts.NodeGridAdapter;
import com.norvino.fruits.plus.models.NodeItem;

import java.util.List;

public class GridFragment extends NodeListScreen {

    public GridFragment() {
    }

    @Override
    public void loadContent() {
        setupGridLayout();
    }

    @Override
    public List<NodeItem> getNodes() {
        return getScreen().getNodeItems();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new NodeGridAdapter();
    }

}
