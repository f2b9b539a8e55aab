/*
 * Base RecyclerView adapter for lists of NodeItem. It receives its items through the
 * NodeItemsCallback method and its click handling through NodeListScreen's listener.
 * getItemViewType maps each item's NodeView layout to a numeric code (100, 200, 300 or 400), and
 * onCreateViewHolder maps that code back to a list layout, so the two switches must stay in step.
 * NodeGridAdapter and NodeStaggeredGridAdapter override only onCreateViewHolder and reuse the same
 * codes. Binding is delegated to holders that implement NodeBindable.
 */
package com.norvino.fruits.plus.fragments.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.NodeItemsCallback;
import com.norvino.fruits.plus.fragments.NodeListScreen;
import com.norvino.fruits.plus.fragments.nodelayouts.NodeViewHolder;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeView;

import java.util.List;

public class NodeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NodeItemsCallback, NodeListScreen.NodeClickSource {

    public final int fixedViewType = 300; // IMAGE_BOTTOM_TEXT_TEXT

    protected List<NodeItem> items;

    protected NodeListScreen.OnItemClickListener listener;

    public interface NodeBindable {
        void bind(NodeItem item);
    }

    @Override
    public void onNodeItemsLoaded(List<NodeItem> items) {
        this.items = items;
    }

    @Override
    public void setOnItemClickListener(NodeListScreen.OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This default keeps the layout set when the code matches no case: for example, viewType
        // 700 inflates the image-text-text layout.
        int layout = R.layout.node_item_list_image_text_text;

        switch (viewType) {
            case 100:
                layout = R.layout.node_item_list_image_text_text;
                break;
            case 200:
                layout = R.layout.node_item_list_text_text_image;
                break;
            case 300:
                layout = R.layout.node_item_list_image_bottom_text_text;
                break;
            case 400:
                layout = R.layout.node_item_list_text_text_image_bottom;
                break;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new NodeViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        NodeItem nodeItem = items.get(position);

        NodeView nodeView = nodeItem.nodeView();

        // Items without a NodeView get code 100, as do unknown layouts through the default branch.
        if (nodeView == null) {
            return 100; // IMAGE_TEXT_TEXT
        }

        switch (nodeView.getLayout()) {
            case IMAGE_TEXT_TEXT:
                return 100;
            case TEXT_TEXT_IMAGE:
                return 200;
            case TEXT_TEXT_IMAGE_BOTTOM:
                return 400;
            case IMAGE_BOTTOM_TEXT_TEXT:
                return 300;
            default:
                return 100;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NodeItem item = items.get(position);

        // Holders that do not implement NodeBindable keep whatever their layout shows.
        if (holder instanceof NodeBindable)
            ((NodeBindable) holder).bind(item);

        // With no listener the row gets no new handler, so a reused holder keeps any handler set
        // in an earlier bind.
        if (holder == null || listener == null)
            return;


        // The lambda captures this item, not the position, so a tap reports the item that was
        // bound even if positions shift later.
        holder.itemView.setOnClickListener(v -> notifyItemClick(item, v));
    }

    private void notifyItemClick(NodeItem item, View v) {
        listener.onItemClick(item);
    }

    @Override
    public int getItemCount() {
        // Before onNodeItemsLoaded runs, items is null and the list shows as empty.
        if (items == null)
            return 0;

        return items.size();
    }

}
