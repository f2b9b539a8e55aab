/*
 * Holds a node's click behaviour: the onClick mode string, sound and text-to-speech settings, and
 * where a view is placed and how tall it is. isOpenNewActivity, isDontOpen and isGotoFormScreen
 * compare onClick against fixed strings and do not read the boolean fields of those names.
 * getOnClick and both height getters write their default back into the field, so later reads see
 * the stored value.
 */
package com.norvino.fruits.plus.models;

import com.norvino.fruits.plus.AppHelper;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class NodeItemClick implements Serializable {
    String onClick;
    boolean openNewActivity;
    boolean dontOpen;
    boolean playSound;
    File sound;
    boolean playTts;
    String ttsWord;
    String ttsLanguage;
    boolean gotoFormScreen;
    ViewLocation viewLocation;
    Integer viewLocationHeight;
    Action action;

    @Getter(value = AccessLevel.NONE)
    @Setter(value = AccessLevel.NONE)
    public enum ViewLocation {
        DEFAULT,
        TOP,
        BOTTOM
    }

    /**
     * True when onClick is blank or "default" and viewLocation is anything but DEFAULT, so a null
     * viewLocation also makes it true.
     */
    public boolean isLocationBasedNode() {
        return onClickIsDefault() && !viewLocationIsDefault();
    }

    public String getOnClick() {
        onClick = AppHelper.isBlankString(onClick)? "default" : onClick;
        return onClick;
    }

    public boolean onClickIsDefault() {
        return AppHelper.isBlankString(onClick) || "default".equals(onClick);
    }

    public boolean isOpenNewActivity() {
        return "openNewActivity".equals(onClick);
    }

    public boolean isDontOpen() {
        return "dontOpen".equals(onClick);
    }

    public boolean isGotoFormScreen() {
        return "gotoFormScreen".equals(onClick);
    }

    public boolean viewLocationIsDefault() {
        return viewLocation == ViewLocation.DEFAULT;
    }

    public boolean viewLocationIsTop() {
        return viewLocation == ViewLocation.TOP;
    }

    public boolean viewLocationIsBottom() {
        return viewLocation == ViewLocation.BOTTOM;
    }

    /**
     * Keeps -1 as it is; null, zero and any other value below 1 are replaced by 40 and stored, so
     * -5 becomes 40.
     */
    public int getViewLocationHeight() {
        // -1 is kept as an explicit value
        if (viewLocationHeight != null && viewLocationHeight == -1) {
            return -1;

        }
        if (viewLocationHeight == null || viewLocationHeight < 1) {
            viewLocationHeight = 40;
        }
        return viewLocationHeight;
    }

    /**
     * A null or sub-1 height becomes defaultHeight before the no-argument getter runs, so a stored
     * -1 is replaced here. A defaultHeight of -1 is returned as -1, and a defaultHeight of 0 ends
     * as 40.
     */
    public int getViewLocationHeight(int defaultHeight) {
        if (viewLocationHeight == null || viewLocationHeight < 1) {
            viewLocationHeight = defaultHeight;
        }
        return getViewLocationHeight();
    }
}
