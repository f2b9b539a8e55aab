package com.norvino.fruits.plus.fragments;

import android.view.ViewGroup;

import com.norvino.fruits.plus.models.NodeItemClick;

/**
 * Supplies the container for a view location; minHeight may be null.
 */
public interface ItemContainerProvider {
    ViewGroup getContainer(NodeItemClick.ViewLocation viewLocation, Integer minHeight);

}
