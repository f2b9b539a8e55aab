/*
 * Picks a random node in three stages: one matching the search text, else one from the given
 * screen, else one from all of the app's nodes. Each stage runs only when the stages before it
 * produced nothing.
 */
package com.norvino.fruits.plus.utils;

import com.blankj.utilcode.util.ObjectUtils;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.Screen;

import java.util.List;
import java.util.Random;

public class NodePicker {
    public static NodeItem pickRandomNode(String search, String screen_id){
        NodeItem nodeItem = null;
        if(!ObjectUtils.isEmpty(search)) {
            // The search runs with a null first argument, so it is not limited to one screen here.
            List<NodeItem> nodeItems = NodeListUtils.getNodeItems(null, search);
            if (!ObjectUtils.isEmpty(nodeItems)) {
                Random random = new Random();
                nodeItem = nodeItems.get(random.nextInt(nodeItems.size()));
            }
        }

        if(nodeItem != null) return nodeItem;

        Screen screen = App.get().screen(screen_id);
        if(screen != null && !ObjectUtils.isEmpty(screen.getNodeItems())){
            Random random = new Random();
            nodeItem = screen.getNodeItems().get(random.nextInt(screen.getNodeItems().size()));
        }
        if(nodeItem != null) return nodeItem;

        // Fall back to any node of the app
        Random random = new Random();
        // Copies the node map's values to an array and picks a uniformly random index.
        nodeItem = (NodeItem) App.get().getNodeMap().values().toArray()[random.nextInt(App.get().getNodeMap().values().size())];
        return nodeItem;
    }
}
