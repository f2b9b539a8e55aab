/*
 * Receives a loaded list of node items through one callback.
 */
package com.norvino.fruits.plus.fragments;

import com.norvino.fruits.plus.models.NodeItem;

import java.util.List;

public interface NodeItemsCallback {
    void onNodeItemsLoaded(List<NodeItem> nodeItems);
}
