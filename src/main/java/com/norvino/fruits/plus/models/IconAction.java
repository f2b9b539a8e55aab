/*
 * Pairs an image and label with an optional Action, and passes type checks and tagging on to that
 * action.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class IconAction implements Serializable {

    Image icon;
    Action action;
    String label;

    public boolean isActionType(Action.Type type) {
        // With no action, no type matches and setTag does nothing.
        if(action == null) return false;
        return action.valueOf() == type;
    }

    public void setTag(Object tag) {
        if(action != null) {
            action.setTag(tag);
        }
    }

}
