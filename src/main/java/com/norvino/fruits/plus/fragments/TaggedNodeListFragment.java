/*
 * Pager screen whose nodes are the screen's nodes that match its tags, computed on the first
 * getNodes call and kept for this fragment's lifetime.
 */
package com.norvino.fruits.plus.fragments;

import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.utils.NodeListUtils;

import java.util.List;

public class TaggedNodeListFragment extends NodePagerScreen {
    List<NodeItem> nodes;

    @Override
    public List<NodeItem> getNodes() {
        if (nodes == null) {
            nodes = NodeListUtils.getNodeItems(getScreen(), getScreen().getByTags());
        }
        return nodes;
    }
}
