/*
 * Serializable model for one node of a content tree, such as a page, media item, quiz or question,
 * read from JSON through Gson names. Lombok supplies the accessors. Display settings fall back to
 * the owning screen's defaults when the node has none of its own. The text helpers turn translated
 * title and body parts into strings for showing, copying, searching and sorting. One selected node
 * is held in a static field shared by every instance.
 */
package com.norvino.fruits.plus.models;

import com.google.gson.annotations.SerializedName;
import com.norvino.fruits.plus.AppHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Since screen is left out of equality, hashing and toString, nodes that differ only in their
 * screen compare equal, and printing a node does not print its screen.
 */
@Data
@ToString(exclude = "screen")
@EqualsAndHashCode(exclude = "screen")
public class NodeItem implements HasId, Titleble, Serializable, Cloneable {

    public enum QuizType {
        SINGLE_CHOICE,
        MULTI_CHOICE,
        YES_NO,
        YES_NO_DUEL,
        SELECT_LETTERS,
        ENTER_TEXT,
        MAKE_SENTENCE,
        SIX_GAME
    }

    /**
     * Static, so it is shared by every NodeItem; it is read and written through the two selected
     * methods.
     */
    static transient NodeItem selectedNode;


    public enum Type {
        LINK, CONTENT, QUIZ,QUESTION,ANSWER, IMAGE, GALLERY, VIDEO, AUDIO, PANO360, YOUTUBE, BOOK,CSV, MAP;
    }

    /**
     * Filled from the JSON key "type"; it stays CONTENT when the key is absent.
     */
    @SerializedName(value = "type")
    protected Type nodeType = Type.CONTENT;
    protected String id;
    protected Screen screen;
    private String code;
    private String tags;
    private String related;
    private String sort;
    private boolean unsearchable;
    boolean audioAutoPlay = false;
    boolean panoAutoOpen = false;

    protected TextComponent title;
    protected TextComponent title2;
    protected List<Translate> body;
    protected Image image;
    protected Double imageHeight;
    /**
     * Defaults to an immutable empty list, so adding to it throws; the setter replaces the list
     * instead.
     */
    List<Node> nodes = Collections.emptyList();

    /**
     * The key "view" fills nodeItemView, read by nodeView(); the key "nodeView" fills nodeView,
     * read by nodeView2().
     */
    @SerializedName(value = "view")
    protected NodeView nodeItemView;
    @SerializedName(value = "nodeView")
    protected NodeView nodeView;

    NodeItemClick nodeItemClick;

    //these fields are used for quiz
    QuizType quizType = QuizType.SINGLE_CHOICE;
    int assignedQuestionsCount = 0;
    int answersColumnCount = 2;
    Integer quizSolveTime;
    boolean isCentredQuizContent;
    Integer acceptableWrongAnswer = 2;
    boolean showLife;
    boolean showQuestionsIndicator;
    boolean quizExamMode;
    boolean randomizeQuestions;
    boolean skippableQuestion = true;
    File correctVoice;
    File incorrectVoice;
    String endMode;

    /**
     * The node's own view is used first, then the screen-wide default; with neither it is false.
     */
    public boolean isFlat(){
        if (nodeItemView != null) {
            return nodeItemView.isFlat();
        } else if (screen.allNodeItemView != null) {
            return screen.allNodeItemView.isFlat();
        }
        return false;
    }
    /**
     * Falls back only when screen is set; with both missing it returns null.
     */
    public NodeView nodeView() {
        return nodeItemView == null && screen != null ? screen.allNodeItemView : nodeItemView;
    }

    public NodeView nodeView2() {
        return nodeView == null && screen != null ? screen.allNodeView : nodeView;
    }

    public boolean isShowInDialog() {
        return nodeView2() != null && nodeView2().showInDialog;
    }

    /**
     * Favorites need the screen switch on; a missing view counts as not hiding the icon.
     */
    public boolean isFavoriteEnable() {
        return (nodeView() == null || !nodeView().hideFavoriteIcon) && screen.favoriteEnable;
    }


    @Override
    public String title() {
        return title != null ? title.get() : null;
    }

    @Override
    public String title2() {
        return title2 != null ? title2.get() : null;
    }

    /**
     * A node with no children copies its own title and body. Otherwise only the children's titles
     * and bodies are joined, each followed by a blank line, skipping null children and null parts,
     * and this node's own title is left out.
     */
    public String text4Copy() {
        if (nodes == null || nodes.isEmpty())
            return AppHelper.htmlToPlainText((title() != null ? title() + "\r\n\r\n" : "") + body());

        StringBuilder sb = new StringBuilder();
        for (Node node : nodes) {
            if (node == null) {
                continue;
            }
            String title = node.title();
            if (title != null) {
                sb.append(title);
                sb.append("\r\n\r\n");
            }
            String body = node.body();
            if (body != null) {
                sb.append(body);
                sb.append("\r\n\r\n");
            }
        }
        return AppHelper.htmlToPlainText(sb.toString());
    }

    public String getBody(int max) {
        if (body == null || body.isEmpty()) {
            return "";
        }
        String t = TextComponent.get(body);
        if (t == null) return "";
        // Strips tags with a non-greedy match, then truncates when the length is over max, so
        // with max 5 "Hello" stays and "Hello!" becomes "Hello...".
        t = t.replaceAll("\\<.*?\\>", "");
        if (t.length() > max) {
            t = t.substring(0, max) + "...";
        }
        return t;
    }

    @Override
    public String body() {
        if (body == null || body.isEmpty()) {
            return "";
        }
        String s = TextComponent.get(body);
        if (s == null || s.isEmpty()) return "";
        return s;
    }


    /**
     * Stores 0 into the field, so later reads and serialization see 0 rather than null.
     */
    public Double getImageHeight() {
        if (imageHeight == null) imageHeight = 0d;
        return imageHeight;
    }

    /**
     * Object.clone makes a shallow copy, so lists and text components stay shared with the
     * original; if cloning fails, this same object is returned.
     */
    @Override
    public NodeItem clone() {
        try {
            return (NodeItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
    }

    /**
     * Checks title, title2 and body in turn, then asks each child, stopping at the first match.
     */
    public boolean contains(String s) {
        if (title != null && AppHelper.containsIgnoreCase(title.get(), s)) {
            return true;
        }
        if (title2 != null && AppHelper.containsIgnoreCase(title2.get(), s)) {
            return true;
        }
        if (body != null && AppHelper.containsIgnoreCase(TextComponent.get(body), s)) {
            return true;
        }
        if (nodes != null) {
            for (Node node : nodes) {
                if (node.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A node with a non-empty sort key sorts before one without; for example, sort "a" against an
     * empty one gives -1. Two keys are compared as strings, so "10" sorts before "9". Without any
     * key the captions are compared, and a missing caption gives 0.
     */
    public static Comparator<NodeItem> nodeItemComparator() {
        return (first, second) -> {
            if ((second != null && second.getSort() != null && second.getSort().length() != 0) || (first != null && first.getSort() != null && first.getSort().length() != 0))
                if (second == null || second.getSort() == null || second.getSort().length() == 0) {
                    return -1;
                } else if (first == null || first.getSort() == null || first.getSort().length() == 0) {
                    return 1;
                } else {
                    return first.getSort().compareTo(second.getSort());
                }
            if (first == null || first.pureCaption() == null || second == null || second.pureCaption() == null)
                return 0;
            else return first.pureCaption().compareTo(second.pureCaption());
        };
    }


    @Override
    public String id() {
        return getId();
    }

    public String pureCaption() {
        // Takes title first, then title2, then the body text.
        TextComponent tc = title == null ? title2 : title;
        if (tc == null) {
            return body();
        }
        return tc.get();
    }

    // quiz and question nodes are never searchable
    public boolean isUnsearchable() {
        // Writes the flag, so setting it false on a quiz or question is undone on the next read.
        if (nodeType == Type.QUIZ || nodeType == Type.QUESTION) {
            unsearchable = true;
        }
        return unsearchable;
    }

    public boolean isTimeBased() {
        try {
            // Unboxing a null solve time throws and is caught, so null counts as not timed, as
            // does zero or less.
            return getQuizSolveTime() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public void addBodyTranslate(String text, Language language) {
        // Blank or null text adds nothing, and the list is only created on the first real
        // addition.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        if (body == null) body = new ArrayList<>();
        body.add(new Translate(text, language));
    }

    public static void selected(NodeItem clicked) {
        NodeItem.selectedNode = clicked;
    }

    public static NodeItem selected() {
        return NodeItem.selectedNode;
    }
}
