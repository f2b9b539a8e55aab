/*
 * Styles a support CardView from a NodeView's corner radius, padding and margin, converting dp
 * values to pixels with SizeUtils. The flat variant removes elevation and compat padding and uses
 * zero for any missing value. The other variant adds 2dp elevation and uses a 5dp radius and 4dp
 * side margins as defaults. A value comes from the NodeView only when both the view and that
 * sub-object are non-null. Both methods cast the card's layout params to MarginLayoutParams, so
 * the card needs params from a parent that supports margins.
 */
package com.norvino.fruits.plus.utils;

import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SizeUtils;
import com.norvino.fruits.plus.models.NodeView;

public class CardViewUtils {
    /**
     * A null cardView returns at once, while a null view falls back to zero radius, padding and
     * margins.
     */
    public static void applyFlatCardStyle(NodeView view, CardView cardView){
        if(cardView==null)
            return;

        cardView.setUseCompatPadding(false);
        cardView.setCardElevation(0);
        cardView.setMaxCardElevation(0);

        // getAll supplies one radius that is used for every corner.
        if(view!=null && view.getRoundRadius()!=null)
            cardView.setRadius(SizeUtils.dp2px(view.getRoundRadius().getAll()));
        else
            cardView.setRadius(0);

        if(view!=null && view.getPadding()!=null)
            cardView.setContentPadding(SizeUtils.dp2px(view.getPadding().getLeft()), SizeUtils.dp2px(view.getPadding().getTop()), SizeUtils.dp2px(view.getPadding().getRight()), SizeUtils.dp2px(view.getPadding().getBottom()));
        else
            cardView.setContentPadding(0, 0, 0, 0);

        if(view!=null && view.getMargin()!=null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            layoutParams.setMargins(SizeUtils.dp2px(view.getMargin().getLeft()), SizeUtils.dp2px(view.getMargin().getTop()), SizeUtils.dp2px(view.getMargin().getRight()), SizeUtils.dp2px(view.getMargin().getBottom()));
            // Setting the params back is what makes the changed margins take effect in layout.
            cardView.setLayoutParams(layoutParams);
        }else{

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            cardView.setLayoutParams(layoutParams);
        }
    }

    /**
     * card must not be null. A null view uses the defaults below.
     */
    public static void applyCardStyle(NodeView view, CardView card) {
        card.setUseCompatPadding(true);
        card.setCardElevation(SizeUtils.dp2px(2));
        card.setMaxCardElevation(SizeUtils.dp2px(2));

        // Example: a NodeView without a round radius gets a 5dp radius, converted to pixels for
        // the current density.
        if(view!=null && view.getRoundRadius()!=null)
            card.setRadius(SizeUtils.dp2px(view.getRoundRadius().getAll()));
        else
            card.setRadius(SizeUtils.dp2px(5));

        if(view!=null && view.getPadding()!=null)
            card.setContentPadding(SizeUtils.dp2px(view.getPadding().getLeft()), SizeUtils.dp2px(view.getPadding().getTop()), SizeUtils.dp2px(view.getPadding().getRight()), SizeUtils.dp2px(view.getPadding().getBottom()));
        else
            card.setContentPadding(0, 0, 0, 0);

        if(view!=null && view.getMargin()!=null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
            layoutParams.setMargins(SizeUtils.dp2px(view.getMargin().getLeft()), SizeUtils.dp2px(view.getMargin().getTop()), SizeUtils.dp2px(view.getMargin().getRight()), SizeUtils.dp2px(view.getMargin().getBottom()));
            card.setLayoutParams(layoutParams);
        }else{
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
            // Default margins are 4dp on the left and right, 1dp at the bottom and none on top.
            layoutParams.setMargins(SizeUtils.dp2px(4), 0, SizeUtils.dp2px(4), SizeUtils.dp2px(1));
            card.setLayoutParams(layoutParams);
        }
    }
}
