/*
 * Grid variant of NodeItemAdapter that keeps its view-type codes, binding and click handling but
 * inflates grid layouts. Only codes 100 and 200 have grid layouts of their own. Codes 300, 400 and
 * any other code fall back to the image-text grid layout set before the switch.
 */
package com.norvino.fruits.plus.fragments.nodelayouts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.NodeItemsCallback;
import com.norvino.fruits.plus.fragments.adapters.NodeItemAdapter;

public class NodeGridAdapter extends NodeItemAdapter implements NodeItemsCallback {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.node_item_grid_image_text;

        // For example, an IMAGE_BOTTOM_TEXT_TEXT item gets code 300, matches no case, and is shown
        // with node_item_grid_image_text.
        switch (viewType) {
            case 100:
                layout = R.layout.node_item_grid_image_text;
                break;
            case 200:
                layout = R.layout.node_item_grid_text_image;
                break;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new NodeViewHolder(v);
    }
}
