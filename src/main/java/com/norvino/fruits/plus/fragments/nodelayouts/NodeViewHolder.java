/*
 * Row holder used by all the node adapters. It looks up a card, title, body and image by id, and
 * bind styles them from the item and its optional NodeView. NodeView flags hide the title, body or
 * image; otherwise each is filled from the item, with the image height taken from the item. The
 * card is then styled as flat or raised by applyFlatStyle or applyCardStyle. RecyclerView reuses
 * holders for different items, so the style methods set elevation, radius, padding and margins in
 * both branches, and a NodeView background color is reset to white when the holder is reused for
 * an item without one.
 */
package com.norvino.fruits.plus.fragments.nodelayouts;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.adapters.NodeItemAdapter;
import com.norvino.fruits.plus.models.ImageSimple;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.utils.BackgroundHelper;
import com.norvino.fruits.plus.utils.ImageLoader;
import com.norvino.fruits.plus.utils.TextViewHelper;

public class NodeViewHolder extends RecyclerView.ViewHolder implements NodeItemAdapter.NodeBindable {

    CardView cardView;
    TextView bodyView;
    TextView titleView;
    ImageView imageView;

    /**
     * Written by the style methods to record which of the two styles was applied last.
     */
    boolean flatLayout = false;
    /**
     * False while the card shows a NodeView color, so the next bind without a color knows to
     * restore white. It starts true, so a new holder is not repainted.
     */
    boolean useDefaultBackground = true;

    NodeItem item;

    public NodeViewHolder(View v) {
        super(v);
        cardView = (CardView) v.findViewById(R.id.card_view);
        titleView = (TextView) v.findViewById(R.id.item_title);
        bodyView = (TextView) v.findViewById(R.id.item_description);
        imageView = (ImageView) v.findViewById(R.id.item_image);
    }

    @Override
    public void bind(NodeItem item) {
        this.item = item;

        // nodeView may be null; every use below checks it first, and null means show everything
        // with the default card style.
        NodeView nodeView = item.nodeView();

        if (nodeView != null && nodeView.isHideTitle()) {
            BackgroundHelper.setViewHidden(titleView, true);
        } else {
            // Appearance and gravity are set on every bind so a reused holder does not keep the
            // previous item's title style.
            TextViewHelper.setTextAppearanceRes(titleView, android.R.style.TextAppearance_Large);
            TextViewHelper.setHtmlText(titleView, item.title(), false);

            if (nodeView != null && nodeView.isCenterTitle()) {
                titleView.setGravity(Gravity.CENTER);
            } else {
                titleView.setGravity(Gravity.TOP);
            }
        }

        if (nodeView != null && nodeView.isHideBody()) {
            BackgroundHelper.setViewHidden(bodyView, true);
        } else {
            TextViewHelper.setHtmlText(bodyView, item.getBody(40), true);
        }

        if (nodeView != null && nodeView.isHideImage()) {
            BackgroundHelper.setViewHidden(imageView, true);
        } else {
            ImageLoader.displayImage(item.getImage(), imageView);

            // Visibility is checked after displayImage, so the height override applies only to a
            // visible image. Heights under 10 keep the layout's own height. For example, 150
            // becomes dp2px(150), which is 450 px at density 3.
            if (imageView.getVisibility() == View.VISIBLE && item.getImageHeight() >= 10) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = SizeUtils.dp2px(item.getImageHeight().floatValue());
                imageView.setLayoutParams(params);
            }
        }

        if (item.isFlat()) {
            applyFlatStyle(nodeView);
        } else {
            applyCardStyle(nodeView);
        }

        // Color.parseColor throws IllegalArgumentException for a color string it cannot read, so
        // bind fails on such a value.
        if (nodeView != null && nodeView.getBackground() != null && nodeView.getBackground().getType() == ImageSimple.Type.COLOR) {
            cardView.setCardBackgroundColor(Color.parseColor(nodeView.getBackground().getColor()));
            useDefaultBackground = false;
        } else if (!useDefaultBackground) {
            cardView.setCardBackgroundColor(Color.WHITE);
            useDefaultBackground = true;
        }

    }


    void applyFlatStyle(NodeView nodeView) {
        // Density converts the NodeView dp values to pixels.
        final float scale = AppQurApplication.getInstance().getResources().getDisplayMetrics().density;

        cardView.setUseCompatPadding(false);

        cardView.setCardElevation(0);
        cardView.setMaxCardElevation(0);

        if (nodeView != null && nodeView.getRoundRadius() != null) {
            // The radius is scaled by density: 8 at density 2 gives 16 px. Without a radius, a
            // flat card has square corners.
            cardView.setRadius((nodeView.getRoundRadius().getAll() * scale));
        } else {
            cardView.setRadius(0);
        }

        if (nodeView != null && nodeView.getPadding() != null) {
            // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is
            // 4.5, plus 0.5 is 5.0, giving 5 px.
            int leftPx = (int) (nodeView.getPadding().getLeft() * scale + 0.5f);
            int topPx = (int) (nodeView.getPadding().getTop() * scale + 0.5f);
            int rightPx = (int) (nodeView.getPadding().getRight() * scale + 0.5f);
            int bottomPx = (int) (nodeView.getPadding().getBottom() * scale + 0.5f);

            cardView.setContentPadding(leftPx, topPx, rightPx, bottomPx);
        } else {
            cardView.setContentPadding(0, 0, 0, 0);
        }

        if (nodeView != null && nodeView.getMargin() != null) {
            // The cast requires the card's parent to give it margin-capable layout params;
            // otherwise it throws ClassCastException.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

            int leftPx = (int) (nodeView.getMargin().getLeft() * scale + 0.5f);
            int topPx = (int) (nodeView.getMargin().getTop() * scale + 0.5f);
            int rightPx = (int) (nodeView.getMargin().getRight() * scale + 0.5f);
            int bottomPx = (int) (nodeView.getMargin().getBottom() * scale + 0.5f);

            p.setMargins(leftPx, topPx, rightPx, bottomPx);

            cardView.setLayoutParams(p);
        } else {
            // Zero margins clear any margins left by the item this holder showed before.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            cardView.setLayoutParams(p);
        }

        flatLayout = true;
    }


    void applyCardStyle(NodeView nodeView) {
        final float scale = AppQurApplication.getInstance().getResources().getDisplayMetrics().density;

        // Compat padding makes CardView reserve space for its shadow on every API level, which the
        // flat style turns off.
        cardView.setUseCompatPadding(true);

        // Raised cards use a fixed 2 dp elevation, for example 4 px at density 2.
        cardView.setCardElevation(2 * scale);
        cardView.setMaxCardElevation(2 * scale);

        if (nodeView != null && nodeView.getRoundRadius() != null) {
            cardView.setRadius((nodeView.getRoundRadius().getAll() * scale));
        } else {
            // The default raised radius is 5 dp, so 15 px at density 3.
            cardView.setRadius((5 * scale));
        }

        if (nodeView != null && nodeView.getPadding() != null) {
            int leftPx = (int) (nodeView.getPadding().getLeft() * scale + 0.5f);
            int topPx = (int) (nodeView.getPadding().getTop() * scale + 0.5f);
            int rightPx = (int) (nodeView.getPadding().getRight() * scale + 0.5f);
            int bottomPx = (int) (nodeView.getPadding().getBottom() * scale + 0.5f);

            cardView.setContentPadding(leftPx, topPx, rightPx, bottomPx);
        } else {
            cardView.setContentPadding(0, 0, 0, 0);
        }

        if (nodeView != null && nodeView.getMargin() != null) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

            int leftPx = (int) (nodeView.getMargin().getLeft() * scale + 0.5f);
            int topPx = (int) (nodeView.getMargin().getTop() * scale + 0.5f);
            int rightPx = (int) (nodeView.getMargin().getRight() * scale + 0.5f);
            int bottomPx = (int) (nodeView.getMargin().getBottom() * scale + 0.5f);

            p.setMargins(leftPx, topPx, rightPx, bottomPx);

            cardView.setLayoutParams(p);
        } else {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

            // The default raised card gets 4 dp side margins and none at top or bottom: at density
            // 2 that is (int) 8.5, so 8 px.
            int pixels = (int) (4 * scale + 0.5f);

            p.setMargins(pixels, 0, pixels, 0);

            cardView.setLayoutParams(p);
        }

        flatLayout = false;
    }
}
