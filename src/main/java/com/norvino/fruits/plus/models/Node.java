/*
 * Content node extending NodeItem with an encryption flag, attached files, translated hints and a
 * gallery layout. It can be built from a NodeItem, copying the shared fields. View settings
 * resolve from the node's own values first, then from the screen-wide defaults.
 */
package com.norvino.fruits.plus.models;

import com.norvino.fruits.plus.utils.FilePathUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class Node extends NodeItem {
    boolean bodyEncrypt;
    List<File> files;
    List<Translate> hint;
    /**
     * Pager unless set otherwise.
     */
    GalleryType gallery = GalleryType.Pager;
    boolean isTrue;

    public Node() {
    }

    /**
     * Copies only the listed fields, so inherited view fields such as nodeView and nodeItemView
     * stay unset.
     */
    public Node(NodeItem nodeItem) {
        this.id = nodeItem.id;
        this.screen = nodeItem.screen;
        this.nodeType = nodeItem.nodeType;
        this.title = nodeItem.title;
        this.title2 = nodeItem.title2;
        this.body = nodeItem.body;
        this.image = nodeItem.image;
        this.imageHeight = nodeItem.imageHeight;
        this.quizType = nodeItem.quizType;
        this.answersColumnCount = nodeItem.answersColumnCount;
        this.assignedQuestionsCount = nodeItem.assignedQuestionsCount;
        this.audioAutoPlay = nodeItem.audioAutoPlay;
        this.panoAutoOpen = nodeItem.panoAutoOpen;
        // Starts empty rather than null so callers can add files directly.
        this.files = new ArrayList<>();
    }

    public enum GalleryType {
        Pager, Grid
    }

    /**
     * Checks in order: own nodeView, screen.allNodeView, own nodeItemView, screen.allNodeItemView,
     * and returns false if none is set. Requires screen to be non-null whenever nodeView is null.
     */
    @Override
    public boolean isFlat() {
        if (nodeView != null) {
            return nodeView.isFlat();
        } else if (screen.allNodeView != null) {
            return screen.allNodeView.isFlat();
        } else if (nodeItemView != null) {
            return nodeItemView.isFlat();
        } else if (screen.allNodeItemView != null) {
            return screen.allNodeItemView.isFlat();
        }
        return false;
    }

    @Override
    public NodeView nodeView() {
        // Unlike isFlat, this tolerates a null screen and falls back to the parent's nodeView().
        NodeView view = nodeView == null && screen != null ? screen.allNodeView : nodeView;
        if (view == null) view = super.nodeView();
        return view;
    }

    /**
     * Returns an empty string, never null, when hints are missing or resolve to nothing.
     */
    public String hint() {
        if (hint == null || hint.isEmpty()) return "";
        String string = TextComponent.get(hint);
        if (string == null || string.isEmpty()) return "";
        return string;
    }

    /**
     * Returns the first file whose name FilePathUtils recognises as audio, or null if there is
     * none.
     */
    public File getAudioFile() {
        if (files == null || files.isEmpty()) return null;
        for (File file : files)
            if (FilePathUtils.isAudioFile(file.getName())) return file;
        return null;
    }
}
