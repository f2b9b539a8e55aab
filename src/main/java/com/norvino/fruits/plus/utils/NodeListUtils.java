/*
 * Builds the NodeItem list for a comma-separated tag string. queryNodes scans App's node map to
 * find matches. Outside preview, the result is cached in TinyDb as node ids per tag string,
 * followed by a trailing "versionCode=N" marker. When a later call finds a marker that differs
 * from the current app version code, or hits an exception while reading, it drops the entry and
 * recurses to rebuild it. Cached ids are resolved back through App.node, and any id that returns
 * null is skipped. Preview builds bypass the cache for both reads and writes.
 */
package com.norvino.fruits.plus.utils;

import com.blankj.utilcode.util.AppUtils;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.Screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NodeListUtils {
    public static List<NodeItem> getNodeItems(Screen screen, String tags) {
        if (AppHelper.isPreviewApp()) {
            List<NodeItem> nodes = queryNodes(tags);
            if (screen != null && screen.isSortNodeItems()) {
                Collections.sort(nodes, NodeItem.nodeItemComparator());
            }

            return nodes;
        }

        // The version code stamps each cache entry, so an app update invalidates it.
        int versionCode = AppUtils.getAppVersionCode();
        ArrayList<String> nodeIds = AppQurApplication.getTinyDb().getListString(cacheKey(tags));
        if (nodeIds != null && !nodeIds.isEmpty()) {
            try {
                // The marker is the last element. For example, ids [a, b, "versionCode=12"] read
                // under version 13 are treated as expired.
                boolean cacheExpired = !nodeIds.get(nodeIds.size() - 1).equalsIgnoreCase("versionCode=" + versionCode);
                if (cacheExpired) {
                    AppQurApplication.getTinyDb().remove(cacheKey(tags));

                    return getNodeItems(screen, tags);
                }

                List<NodeItem> items = new ArrayList<>();
                // The loop also visits the trailing marker. Only lookups that return non-null are
                // kept.
                for (String nodeId : nodeIds) {
                    NodeItem nodeItem = App.get().node(nodeId);
                    if (nodeItem == null) {
                        continue;
                    }

                    items.add(nodeItem);
                }

                return items;
            } catch (Exception ex) {
                com.orhanobut.logger.Logger.e(ex, ex.getMessage());

                AppQurApplication.getTinyDb().remove(cacheKey(tags));
                return getNodeItems(screen, tags);
            }
        } else {
            if (nodeIds == null) {
                nodeIds = new ArrayList<>();
            }

            // Sorting happens before the ids are stored, so later cache reads return the sorted
            // order without sorting again.
            List<NodeItem> items = queryNodes(tags);
            if (screen != null && screen.isSortNodeItems()) {
                Collections.sort(items, NodeItem.nodeItemComparator());
            }

            for (NodeItem item : items) {
                nodeIds.add(item.getId());
            }

            // Appended last, which is where the expiry check above looks for it. An empty result
            // still stores a list holding just this marker.
            nodeIds.add("versionCode=" + versionCode);
            AppQurApplication.getTinyDb().putListString(cacheKey(tags), nodeIds);

            return items;
        }
    }

    private static String cacheKey(String tags) {
        return "NODE_IDS_tags_" + tags;
    }

    /**
     * A blank tag string gives an empty list, and "[all]" gives every node. Otherwise the string
     * is split on commas, each tag is trimmed, and blank tags are dropped.
     */
    private static List<NodeItem> queryNodes(String tags) {
        if (AppHelper.isBlankString(tags)) {
            return Collections.emptyList();
        }

        if ("[all]".equals(tags)) {
            return new ArrayList<>(App.get().getNodeMap().values());
        }

        String[] allTags;
        ArrayList<String> tagList = new ArrayList<>();
        String[] tagArray = tags.split(",");
        for (String tag : tagArray) {
            if (AppHelper.isBlankString(tag)) continue;

            tagList.add(tag.trim());
        }

        allTags = tagList.toArray(new String[tagList.size()]);
        List<NodeItem> nodeItems = new ArrayList<>();
        for (NodeItem nodeItem : App.get().getNodeMap().values()) {
            boolean isMatch = matchesTags(allTags, nodeItem.getTags());
            if (!isMatch) continue;

            nodeItems.add(nodeItem);
        }

        return nodeItems;
    }

    /**
     * An item matches when any requested tag equals any of its comma-split tags exactly. Item tags
     * are not trimmed, so "a, b" yields " b", which does not match "b".
     */
    private static boolean matchesTags(final String[] tags, final String itemTag) {
        if (itemTag == null || itemTag.length() == 0) return false;
        if (itemTag.trim().length() == 0) return false;

        final String[] itemTags = itemTag.split(",");
        // The single-tag branch returns the same result as the general nested loop.
        if (tags.length == 1) {
            for (int i = 0; i < itemTags.length; i++) {
                if (tags[0].equals(itemTags[i])) return true;
            }
        } else {
            for (int i = 0; i < tags.length; i++) {
                for (int j = 0; j < itemTags.length; j++) {
                    if (tags[i].equals(itemTags[j])) return true;
                }
            }
        }

        return false;
    }
}
