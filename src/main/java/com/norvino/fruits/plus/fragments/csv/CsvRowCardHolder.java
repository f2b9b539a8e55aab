/*
 * Binds a CSV row into a card: titles, HTML body, image and the card's background colour, all
 * taken from the node view. It binds the row the same way on each call to bindRow.
 */
package com.norvino.fruits.plus.fragments.csv;

import android.graphics.Color;
import android.view.View;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.models.ImageSimple;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.BackgroundHelper;
import com.norvino.fruits.plus.utils.TextViewHelper;

public class CsvRowCardHolder extends CsvViewHolder {

    public CsvRowCardHolder(View itemView, Screen screen) {
        super(itemView, screen);

        applyFlatStyle(null);


    }

    @Override
    public void bindRow(CsvRow row) {
        this.row = row;
        updateViews();
    }

    /**
     * Update values for the views currently being held
     */
    private void updateViews() {

        NodeView nodeView = getNodeView();

        bindTitles(getRow(), nodeView);

        // The body is shown as HTML unless the node view hides it or the body is blank. In those
        // cases the description view is hidden.
        if ((nodeView == null || !nodeView.isHideBody()) && !AppHelper.isBlankString(row.getBody())) {
            TextViewHelper.setHtmlText(descriptionView, row.getBody(), true);
        } else {
            BackgroundHelper.setViewHidden(descriptionView, true);
        }

        bindImage(getRow(), nodeView);

        // Only colour-type backgrounds tint the card. The flag tracks whether white is applied, so
        // a recycled card that had a colour goes back to white once.
        if (nodeView != null && nodeView.getBackground() != null && nodeView.getBackground().getType() == ImageSimple.Type.COLOR) {
            cardView.setCardBackgroundColor(Color.parseColor(nodeView.getBackground().getColor()));
            defaultCardBackground = false;
        } else if (!defaultCardBackground) {
            cardView.setCardBackgroundColor(Color.WHITE);
            defaultCardBackground = true;
        }

    }
}
