/*
 * Builds a vertical form field of two text rows: a label at 18sp, filled later through setLabel,
 * over the title of the node that NodeItem.selected() returned when the view was built, at 16sp.
 * The node is captured once in the constructor, so a later change of selection changes neither the
 * title row nor getNodeItem().
 */
package com.norvino.fruits.plus.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.norvino.fruits.plus.models.NodeItem;

/**
 * Form field that shows the node selected when the form was opened (NodeItem.selected()).
 */
public class SelectedNodeView extends LinearLayout {

    private final AppCompatTextView labelView;
    private final AppCompatTextView titleView;
    private final NodeItem nodeItem;

    public SelectedNodeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        nodeItem = NodeItem.selected();

        labelView = new AppCompatTextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new AppCompatTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A null selection leaves the title row empty, and getNodeItem then returns null.
        titleView.setText(nodeItem == null ? null : nodeItem.title());
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public NodeItem getNodeItem() {
        return nodeItem;
    }
}
