/*
 * Serializable model of something the app can do, such as opening a screen or node, starting a
 * quiz or placing a call. It holds a type name with its argument label, an argument string, and an
 * optional body, file and identifier. Static factories build the common cases, and valueOf() turns
 * the stored name back into the Type enum. Lombok generates accessors, equals and toString, but
 * the free-form tag and tags are left out of both equality and toString, so attaching them never
 * changes whether two actions compare equal.
 */
package com.norvino.fruits.plus.models;

import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString(exclude = {"argumentFile", "tag", "tags"})
@EqualsAndHashCode(exclude = {"tag", "tags"})
public class Action implements Serializable {

    // Each string given to a constant labels what that action's argument holds; constants declared
    // without one have a null label.
    public enum Type {
        SCREEN_VIEW("Screen"),
        LINK("Link"),
        SCREEN_SCROLL("Screen ID"),
        FAVORITE_SCREEN_VIEW,
        LAST_READ_SCREEN_VIEW,
        NODE_VIEW("Node"),
        NODE_VIEW_LOCATION_BASED("Node"),
        CSV_ROW_VIEW("Row"),
        START_QUIZ("Code of Quiz Node"),

        START_QUIZZES_BY_TAG("Tag"),
        SHOW_RANDOM_NODE,
        SHOW_RANDOM_NODE_FROM_SCREEN("Screen"),
        SHOW_RANDOM_NODE_BY_TAG("Tag"),
        SHARE_ME("Link"),
        RATE("Link"),
        MORE_APPS("Link"),
        EXIT,
        SHOW_MESSAGE("Message"),
        FONT_SIZE_INCREASE,
        FONT_SIZE_DECREASE,
        FONT_RESIZE,
        SELECT_LANGUAGE("Select language"),
        SCAN_QR_CODE,
        SCAN_QR_CODE_OPEN_LINK("Link"),
        TEL_CALL("Phone number"),
        SEND_ITEM_VIA_SMS,
        SEND_EMAIL("E-mail"),
        COPY,
        DETECT_LOCATION,
        SET_AS_WALLPAPER,
        SET_AS_RINGTONE,
        SET_AS_DEFAULT_SCREEN("Screen code"),
        SHARE_THIS_ITEM,
        SAVE,
        TEXT_TO_SPEECH,
        PLAY_SOUND,
        ADD_TO_FAVORITES,
        SHOW_BY_TAG("Tag"),
        HIDE_SELECTED_NODE,
        SHOW_ALL_HIDDEN_NODES,
        RUN_METHOD("Method name"),
        CUSTOM_ACTION("Code");

        Type() {
        }

        Type(String argumentName) {
            this.argumentName = argumentName;
        }

        String argumentName;

        public String getArgumentName() {
            return argumentName;
        }
    }

    @Data
    static class TypeClass implements Serializable {
        String argumentName;
        String type;
    }

    TypeClass type;
    String argument;
    File argumentFile;
    String body;
    Long identifier;
    Object tag;
    Map<String, Object> tags;

    public Type valueOf() {
        try {
            if (this.type != null && this.type.type != null) {
                Type actionType = Type.valueOf(this.type.type);
                if (actionType == Type.SCREEN_SCROLL) { // treat "screen scroll" as "open screen"
                    actionType = Type.SCREEN_VIEW;
                    if (!argument.startsWith("screen://")) {
                        argument = "screen://" + argument;
                    }
                }
                return actionType;
            }
        } catch (IllegalArgumentException e) {
            Logger.d("Action.type is not found. " + e.getMessage());
        }
        return null;
    }

    // Creates the map on first use so callers never get null; putTag returns whatever value the
    // key held before.
    public Map<String, Object> getTags() {
        if (tags == null) {
            tags = new HashMap<String, Object>();
        }
        return tags;
    }

    public Object putTag(String tag, Object value) {
        return getTags().put(tag, value);
    }

    // True only when the tag holds Boolean.TRUE; a missing tag or the string "true" gives false.
    public boolean isOpenNewActivity() {
        return Boolean.TRUE.equals(getTags().get("openNewActivity"));
    }

    public static Action screen() {
        return screen(App.get().defaultScreen().getMachineName());
    }

    public static Action screen(String machineName) {
        String argument = machineName;
        if (argument != null && argument.startsWith("screen://")) {
            argument = argument.replace("screen://", "");
        }
        Action a = new Action();
        a.argument = argument;
        a.type = new TypeClass();
        a.type.type = Type.SCREEN_VIEW.name();
        a.type.argumentName = Type.SCREEN_VIEW.getArgumentName();
        return a;
    }

    // Quiz nodes are sent to quizNode, whose argument is the node's code rather than its id.
    public static Action nodeItem(NodeItem nodeItem) {
        if (nodeItem.nodeType == NodeItem.Type.QUIZ) {
            return quizNode(nodeItem);
        }
        Action a = new Action();
        a.argument = nodeItem.id;
        a.type = new TypeClass();
        a.type.type = Type.NODE_VIEW.name();
        a.type.argumentName = Type.NODE_VIEW.getArgumentName();
        return a;
    }

    public static Action nodeItemLocationBased(NodeItem nodeItem) {
        Action a = new Action();
        a.argument = nodeItem.id;
        a.type = new TypeClass();
        a.type.type = Type.NODE_VIEW_LOCATION_BASED.name();
        a.type.argumentName = Type.NODE_VIEW_LOCATION_BASED.getArgumentName();
        return a;
    }

    public static Action quizNode(NodeItem nodeItem) {
        Action a = new Action();
        a.argument = nodeItem.getCode();
        a.type = new TypeClass();
        a.type.type = Type.START_QUIZ.name();
        a.type.argumentName = Type.START_QUIZ.getArgumentName();
        return a;
    }

    // Unlike the screen and node factories, this factory and the ones below leave
    // type.argumentName null.
    public static Action favoriteScreenView() {
        Action a = new Action();
        a.type = new TypeClass();
        a.type.type = Type.FAVORITE_SCREEN_VIEW.name();
        return a;
    }

    public static Action phoneCall(String phoneNumber) {
        Action a = new Action();
        a.type = new TypeClass();
        a.type.type = Type.TEL_CALL.name();
        a.argument = phoneNumber;
        return a;
    }

    public static Action csvRow(String value) {
        Action a = new Action();
        a.type = new TypeClass();
        a.type.type = Type.CSV_ROW_VIEW.name();
        a.argument = value.replace("csv://", "");
        return a;
    }

    public static Action email(String value) {
        Action a = new Action();
        a.type = new TypeClass();
        a.type.type = Type.SEND_EMAIL.name();
        a.argument = value.replace("mailto://", "");
        return a;
    }

    public static Action qrCode() {
        Action a = new Action();
        a.type = new TypeClass();
        a.type.type = Type.SCAN_QR_CODE.name();
        return a;
    }

}
