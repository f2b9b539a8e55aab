/*
 * Menu item model where each constructed item draws a random id and registers itself in a shared
 * static map, so getById can find any item built so far. Items can nest through children.
 */
package com.norvino.fruits.plus.models;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class MenuItem implements Serializable {

    public static Random random = new Random();
    /**
     * Holds a reference to every constructed item, keyed by its menuId.
     */
    public static Map<Integer, MenuItem> menuItemsMap = new HashMap<>();

    Integer menuId;
    Type type = Type.MENU;
    ShowAsAction show;
    TextComponent text;
    String color;
    Image icon;
    String selectedColor;
    Action action;
    List<MenuItem> children;

    /**
     * Counts uniqueKey calls for the debug log only.
     */
    static int uniqueKeyCalls = 0;

    public MenuItem() {
        menuId = uniqueKey();
        menuItemsMap.put(menuId, this);
    }

    // Picks a random id that is not yet registered in menuItemsMap
    static Integer uniqueKey() {
        Log.d("MenuItem", "------------------uniqueKey(); map size=" + menuItemsMap.size() + "; call count=" + ++uniqueKeyCalls);
        // nextInt(20000) + 1000 yields an id from 1000 to 20999.
        Integer key = random.nextInt(20000) + 1000;
        if (menuItemsMap.containsKey(key)) {
            // Retries on a collision; retries become more frequent as the map fills those 20000
            // slots.
            return uniqueKey();
        }
        return key;
    }

    public static MenuItem getById(Integer id) {
        return menuItemsMap.get(id);
    }

    public enum Type {
        LABEL, MENU, DIVIDER
    }

    public enum ShowAsAction {
        NEVER, ALWAYS, If_ROOM, WITH_TEXT
    }

    /**
     * Falls back to the action's enum name, then the id as a string, whenever the previous step
     * throws, e.g. a NullPointerException when text or action is null.
     */
    public String name() {
        try {
            return text.get();
        } catch (Exception e) {
            try {
                return action.valueOf().name();
            } catch (Exception ex) {
                return "" + menuId;
            }
        }
    }
}
