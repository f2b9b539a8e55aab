/*
 * Builds a RecyclerView list from one NodeItem. setNodeItem rebuilds the rows and refreshes them.
 * getItemViewType maps each row's node type to one of five view-type codes, and onCreateViewHolder
 * builds the matching holder, passing it the whole NodeItem and the lifecycle stored at that
 * moment. Holders created before setLifecycle is called get a null lifecycle. The adapter is also
 * the PanoListener handed to pano holders: it keeps the last PanoItem chosen through
 * onPanoSelected and returns it from getPanoItem.
 */
package com.norvino.fruits.plus.fragments.adapters;

import android.arch.lifecycle.Lifecycle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.File;
import com.norvino.fruits.plus.models.Node;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.PanoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a node as a card at position 0 followed by one card per child node. The holder is chosen
 * by node type: MAP, PANO360, YOUTUBE, GALLERY (card plus an image list), else NodeHolder.
 */
public class NodeViewAdapter extends RecyclerView.Adapter<NodeHolder> implements PanoNodeHolder.PanoListener {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * RecyclerView recycles a holder only between rows with the same code, so a holder is never
     * rebound to a node of another type.
     */
    private static final int TYPE_NODE = 0;
    private static final int TYPE_MAP = 1;
    private static final int TYPE_PANO = 2;
    private static final int TYPE_YOUTUBE = 3;
    private static final int TYPE_GALLERY = 4;

    /**
     * The item given to setNodeItem; every holder receives it at construction, and
     * GalleryNodeHolder reads its children when row 0 has no files.
     */
    private NodeItem nodeItem;
    /**
     * Index 0 is the node itself and the rest are its children. Two children give 3 rows; a null
     * item gives 0.
     */
    private final List<Node> nodes = new ArrayList<>();
    private Lifecycle lifecycle;
    /**
     * Last pano chosen through onPanoSelected; null until then, and not reset by setNodeItem.
     */
    private PanoItem panoItem;

    public void setLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    /**
     * The node itself becomes the first row; its children follow in their order.
     */
    public void setNodeItem(NodeItem nodeItem) {
        this.nodeItem = nodeItem;
        nodes.clear();
        if (nodeItem != null) {
            // A NodeItem that is not already a Node is wrapped by the Node constructor, so row 0
            // has the same type as the child rows.
            nodes.add(nodeItem instanceof Node ? (Node) nodeItem : new Node(nodeItem));
            if (nodeItem.getNodes() != null) {
                nodes.addAll(nodeItem.getNodes());
            }
        }
        // Every row is refreshed, since both positions and view types may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        NodeItem.Type type = nodes.get(position).getNodeType();
        // A node without a type gets the plain card, because switching on a null enum would throw
        // NullPointerException.
        if (type == null) return TYPE_NODE;
        switch (type) {
            case MAP:
                return TYPE_MAP;
            case PANO360:
                return TYPE_PANO;
            case YOUTUBE:
                return TYPE_YOUTUBE;
            case GALLERY:
                return TYPE_GALLERY;
            default:
                return TYPE_NODE;
        }
    }

    @Override
    public NodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        NodeHolder holder;
        switch (viewType) {
            case TYPE_MAP:
                holder = new MapNodeHolder(inflater.inflate(R.layout.node_view_item, parent, false), nodeItem);
                break;
            case TYPE_PANO:
                // The adapter passes itself as the listener, so the pano holder's choice lands in
                // panoItem.
                holder = new PanoNodeHolder(inflater.inflate(R.layout.node_view_item, parent, false), nodeItem, this);
                break;
            case TYPE_YOUTUBE:
                holder = new YoutubeNodeHolder(inflater.inflate(R.layout.node_view_youtube_item, parent, false), nodeItem);
                break;
            case TYPE_GALLERY:
                // The gallery row is built in code: a vertical LinearLayout holds the usual node
                // card above a nested RecyclerView for the images.
                LinearLayout layout = new LinearLayout(parent.getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                // The outer layout is the item view, so its params must be
                // RecyclerView.LayoutParams: full width and as tall as its content.
                layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(inflater.inflate(R.layout.node_view_item, layout, false));
                RecyclerView gallery = new RecyclerView(parent.getContext());
                // With nested scrolling off, the inner list does not run its own nested scrolling
                // inside the outer list.
                gallery.setNestedScrollingEnabled(false);
                layout.addView(gallery, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new GalleryNodeHolder(layout, nodeItem, gallery);
                break;
            default:
                holder = new NodeHolder(inflater.inflate(R.layout.node_view_item, parent, false), nodeItem);
                break;
        }
        // A later setLifecycle call does not reach holders already created.
        holder.setLifecycle(lifecycle);
        return holder;
    }

    @Override
    public void onBindViewHolder(NodeHolder holder, int position) {
        // The position lets a holder tell the node's own card (0) from child cards.
        holder.bind(nodes.get(position), position);
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public PanoItem getPanoItem() {
        return panoItem;
    }

    @Override
    public void onPanoSelected(PanoItem panoItem) {
        this.panoItem = panoItem;
    }

    /**
     * A node card with the node's files below it, as a swipeable row (Pager) or a 3-column grid.
     * A node without files of its own shows the files of its children.
     */
    static class GalleryNodeHolder extends NodeHolder {

        RecyclerView gallery;

        GalleryNodeHolder(View itemView, NodeItem nodeItem, RecyclerView gallery) {
            super(itemView, nodeItem);
            this.gallery = gallery;
        }

        @Override
        public void bind(Node node, int position) {
            super.bind(node, position);
            // A fresh list is made on each bind, so a recycled holder never shows the previous
            // node's files.
            List<File> files = new ArrayList<>();
            if (node.getFiles() != null) files.addAll(node.getFiles());
            // Only row 0 falls back to the children's files. For example, a gallery node with no
            // files and two children holding 3 and 2 files shows 5 images.
            if (files.isEmpty() && position == 0 && nodeItem.getNodes() != null) {
                for (Node child : nodeItem.getNodes()) {
                    if (child.getFiles() != null) files.addAll(child.getFiles());
                }
            }
            // A grid uses 3 columns. Clearing the fling listener removes any PagerSnapHelper that
            // a recycled holder attached for a Pager row.
            if (node.getGallery() == Node.GalleryType.Grid) {
                gallery.setLayoutManager(new GridLayoutManager(gallery.getContext(), 3));
                gallery.setOnFlingListener(null);
            } else {
                gallery.setLayoutManager(new LinearLayoutManager(gallery.getContext(), LinearLayoutManager.HORIZONTAL, false));
                // The snap helper is attached only when no fling listener is set, because
                // attaching a SnapHelper to a RecyclerView that already has one throws
                // IllegalStateException.
                if (gallery.getOnFlingListener() == null) {
                    new PagerSnapHelper().attachToRecyclerView(gallery);
                }
            }
            // A new adapter is set on every bind, replacing the previous node's images.
            gallery.setAdapter(new GalleryAdapter(files));
        }
    }
}
