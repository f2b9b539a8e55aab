/*
 * Lists favourites as one node list. Saved CSV rows, wrapped as nodes, come first, followed by
 * favourite nodes. Wrapped rows open through the CSV row path, and all other nodes open the normal
 * way. The list is built again on each getNodes call, and refreshUi calls updateAdapter after the
 * base refresh.
 */
package com.norvino.fruits.plus.fragments;

import android.graphics.Color;
import android.view.View;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.csv.CsvListFragment;
import com.norvino.fruits.plus.fragments.csv.CsvRow;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeItemCsvWrapper;
import com.norvino.fruits.plus.utils.FavoriteHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends ListFragment {

    @Override
    public List<NodeItem> getNodes() {
        List<NodeItem> list = new ArrayList<>();

        for (CsvRow row : FavoriteHelper.getFavoriteCsvRows()) {
            list.add(new NodeItemCsvWrapper(row));
        }

        list.addAll(FavoriteHelper.getFavoriteNodes());

        return list;
    }

    @Override
    public void openNode(NodeItem node) {
        if (node instanceof NodeItemCsvWrapper) {
            NodeItemCsvWrapper wrapper = (NodeItemCsvWrapper) node;

            CsvRow row = wrapper.getCsvRow();
            // A wrapper without a row opens nothing.
            if (row == null) {
                return;
            }

            // Uses the wrapper's screen if it has one, and otherwise falls back to this fragment's
            // screen, which the factory sets to null for favourites.
            CsvListFragment.openRow(row, wrapper.getScreen() == null ? getScreen() : wrapper.getScreen(),
                    getActivity());
        }
        else {
            super.openNode(node);
        }
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        updateAdapter();
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.favorites);
    }

    @Override
    protected void applyBackground(View rootView) {
        // Uses a fixed white background in place of the screen's background.
        rootView.setBackgroundColor(Color.WHITE);
    }
}
