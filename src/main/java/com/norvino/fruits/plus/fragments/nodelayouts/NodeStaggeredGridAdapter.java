/*
 * Staggered-grid variant of NodeItemAdapter that keeps its view-type codes, binding and click
 * handling but inflates staggered-grid layouts. Codes 100 and 200 get their own layouts. Codes
 * 300, 400 and anything else use the image-text staggered layout assigned before the switch.
 */
package com.norvino.fruits.plus.fragments.nodelayouts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.NodeItemsCallback;
import com.norvino.fruits.plus.fragments.adapters.NodeItemAdapter;

public class NodeStaggeredGridAdapter  extends NodeItemAdapter implements NodeItemsCallback {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.node_item_staggered_grid_image_text;

        // For example, a TEXT_TEXT_IMAGE_BOTTOM item gets code 400, matches no case, and keeps
        // node_item_staggered_grid_image_text.
        switch (viewType) {
            case 100:
                layout = R.layout.node_item_staggered_grid_image_text;
                break;
            case 200:
                layout = R.layout.node_item_staggered_grid_text_image;
                break;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new NodeViewHolder(v);
    }
}
