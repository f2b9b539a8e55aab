/*
 * Lets a class hand back the node item it stands for.
 */
package com.norvino.fruits.plus.fragments;

import com.norvino.fruits.plus.models.NodeItem;

public interface NodeItemSource {
    NodeItem getNodeItem();
}
