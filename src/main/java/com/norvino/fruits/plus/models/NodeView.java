/*
 * Describes how a node is drawn: the order of image and text, flat or card style, spacing, icons,
 * background, extra actions and show/hide flags. The defaults are an image-then-text layout in a
 * card. ttsAction() moves the text-to-speech action out of customActions and caches it.
 * isBackgroundEmpty tells whether the background has anything to draw.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class NodeView implements Serializable {

    @Getter(value = AccessLevel.NONE)
    @Setter(value = AccessLevel.NONE)
    public enum ViewLayout {
        IMAGE_TEXT_TEXT,
        TEXT_TEXT_IMAGE,
        IMAGE_BOTTOM_TEXT_TEXT,
        TEXT_TEXT_IMAGE_BOTTOM
    }

    @Getter(value = AccessLevel.NONE)
    @Setter(value = AccessLevel.NONE)
    public enum ViewType {
        FLAT,
        CARD
    }

    ViewLayout layout = ViewLayout.IMAGE_TEXT_TEXT;
    ViewType view = ViewType.CARD;


    public boolean isFlat() {
        return view == ViewType.FLAT;
    }

    RoundRadius roundRadius;
    Spacing margin, padding;

    Image voiceIcon, favoriteIcon, favoriteIconOn;
    ImageSimple background;
    List<IconAction> customActions;
    IconAction ttsAction;
    List<MenuItem> fabMenu;

    boolean hideTitle, hideBody, hideImage, hideFavoriteIcon, hideVoiceIcon, centerTitle, showSimilar, showInDialog, transparentLayout;

    // Moves the first text-to-speech action out of the custom actions and caches it
    public IconAction ttsAction() {
        // With customActions null this returns null even if ttsAction was set through its setter.
        if (customActions == null)
            return null;

        if (ttsAction != null)
            return ttsAction;

        for (IconAction customAction : customActions) {
            if (customAction.isActionType(Action.Type.TEXT_TO_SPEECH)) {
                ttsAction = customAction;
                break;
            }
        }

        // If nothing matched, removing null leaves the list as it is and the cache stays null, so
        // the next call searches again.
        customActions.remove(ttsAction);

        return ttsAction;
    }

    public boolean isBackgroundEmpty() {
        if (background == null)
            return true;

        // An IMAGE_SIMPLE with no image or a COLOR with no color counts as empty, and every other
        // type counts as non-empty.
        if (background.type == ImageSimple.Type.IMAGE_SIMPLE && background.getImage() == null)
            return true;

        if (background.type == ImageSimple.Type.COLOR && background.color == null)
            return true;

        return false;
    }
}
