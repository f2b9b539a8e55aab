/*
 * Shows the screen's node items as a plain list. loadContent sets up the layout manager, and
 * createAdapter supplies a NodeItemAdapter. FavoritesFragment extends this class with its own node
 * source.
 */
package com.norvino.fruits.plus.fragments;

import android.support.v7.widget.RecyclerView;

import com.norvino.fruits.plus.fragments.adapters.NodeItemAdapter;
import com.norvino.fruits.plus.models.NodeItem;

import java.util.List;

public class ListFragment extends NodeListScreen {

    public ListFragment() {
    }

    @Override
    public void loadContent() {
        setupLayoutManager();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new NodeItemAdapter();
    }

    @Override
    public List<NodeItem> getNodes() {
        return screen.getNodeItems();
    }

}
