/*
 * Lays out a list of IconActions as ActionButtons in a wrapping flexbox, with one button per
 * non-null entry. Every button gets the same icon size and TagProvider. populate appends to any
 * existing children, so calling it twice adds a second set of buttons.
 */
package com.norvino.fruits.plus.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexboxLayout;
import com.norvino.fruits.plus.models.IconAction;

import java.util.List;

public class ActionGroup extends FlexboxLayout {
    List<IconAction> iconActions;

    public ActionGroup(Context context) {
        this(context, null, 0);
    }

    public ActionGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    void initLayout() {
    }

    /**
     * The list itself must not be null, since it is iterated directly. Entries are added in list
     * order.
     */
    public void populate(List<IconAction> iconActions, int iconSize, ActionButton.TagProvider tagProvider) {
        this.iconActions = iconActions;
        // Populate items
        for (IconAction iconAction : iconActions) {
            // Null entries are skipped here, so no hidden placeholder button is created for them.
            if (iconAction == null) continue;
            ActionButton button = new ActionButton(getContext());
            button.bind(iconAction, iconSize, tagProvider);
            addView(button);
        }
    }
}
