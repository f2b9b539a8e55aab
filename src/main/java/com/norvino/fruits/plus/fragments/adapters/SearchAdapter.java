package com.norvino.fruits.plus.fragments.adapters;

import com.norvino.fruits.plus.models.NodeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the global search list: nodes from all screens in one layout (fixedViewType), without
 * the nodes that are never searchable (quizzes and questions).
 */
public class SearchAdapter extends NodeItemAdapter {

    @Override
    public void onNodeItemsLoaded(List<NodeItem> items) {
        List<NodeItem> searchable = new ArrayList<>();
        if (items != null) {
            for (NodeItem item : items) {
                if (!item.isUnsearchable()) searchable.add(item);
            }
        }
        super.onNodeItemsLoaded(searchable);
    }

    @Override
    public int getItemViewType(int position) {
        return fixedViewType;
    }
}
