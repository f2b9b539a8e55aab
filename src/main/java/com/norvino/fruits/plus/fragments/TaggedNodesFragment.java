/*
 * Lists the screen's nodes filtered by a tag string. The screen's layout type picks both the
 * layout and the adapter: staggered grid, grid, or list for any other type. The tags come from
 * setTags or, if that was not called, from the TAGS argument. The node list is computed on first
 * request and reused after that.
 */
package com.norvino.fruits.plus.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvino.fruits.plus.fragments.adapters.NodeItemAdapter;
import com.norvino.fruits.plus.fragments.nodelayouts.NodeGridAdapter;
import com.norvino.fruits.plus.fragments.nodelayouts.NodeStaggeredGridAdapter;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.NodeListUtils;

import java.util.List;

public class TaggedNodesFragment extends NodeListScreen {
    String tags;
    List<NodeItem> nodeItems;

    public TaggedNodesFragment() {
    }


    public void setTags(String value) {
        tags = value;
    }

    public String getTags() {
        Bundle args = getArguments();
        // The argument is read only while the field is null. If TAGS is absent too, the field
        // stays null and the lookup repeats on each call.
        if (tags == null && args != null) {
            tags = args.getString("TAGS");
        }
        return tags;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resolves the tags once the view exists, so a fragment restored from its arguments alone
        // still has them.
        tags = getTags();
    }

    @Override
    public void loadContent() {
        // Must agree with createAdapter's choice below, so that layout and adapter match for each
        // layout type.
        if (getScreen().getLayoutType() == Screen.LayoutType.STAGGERED_GRID) {
            setupStaggeredLayout();
        }
        else if (getScreen().getLayoutType() == Screen.LayoutType.GRID) {
            setupGridLayout();
        }
        else {
            setupLayoutManager();
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        if (getScreen().getLayoutType() == Screen.LayoutType.STAGGERED_GRID) {
            return new NodeStaggeredGridAdapter();
        }
        else if (getScreen().getLayoutType() == Screen.LayoutType.GRID) {
            return new NodeGridAdapter();
        }
        else {
            return new NodeItemAdapter();
        }
    }

    @Override
    public List<NodeItem> getNodes() {
        // The lookup runs once, and later calls return the same list object.
        if (nodeItems == null) {
            nodeItems = NodeListUtils.getNodeItems(getScreen(), getTags());
        }

        return nodeItems;
    }
}
