/*
 * Search list over every node in the app, with a localized title; the adapter is created on the
 * first createAdapter call and reused after that.
 */
package com.norvino.fruits.plus.fragments;

import android.support.v7.widget.RecyclerView;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.adapters.SearchAdapter;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.NodeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all nodes of the app for search.
 */
public class SearchFragment extends ListFragment {

    @Override
    public RecyclerView.Adapter createAdapter() {
        if (adapter == null) {
            adapter = new SearchAdapter();
        }
        return adapter;
    }

    SearchAdapter adapter;

    @Override
    public List<NodeItem> getNodes() {
        // Builds a new list from the node map on each call, in the map's iteration order.
        return new ArrayList<>(App.get().getNodeMap().values());
    }

    @Override
    public String getTitleText() {
        return getContext().getResources().getString(R.string.search);
    }
}
