/*
 * Adds an expandable drawer row whose arrow icon turns between 0 degrees when collapsed and 180
 * degrees when expanded. The drawer gets internalClickListener through
 * getOnDrawerItemClickListener. On each click it animates the arrow to match the item's expanded
 * state, then passes the click on to userClickListener. getViewHolder builds an
 * ExpandableViewHolder, and bindView casts back to that type. On every bind, the arrow's tint and
 * its static rotation are reset from the current state.
 */
package com.norvino.fruits.plus.drawer;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.BaseViewHolder;
import com.norvino.fruits.plus.R;

import java.util.List;

public class ExpandableDrawerItem extends com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem {
    /**
     * When null, the arrow is tinted with the item's icon color instead.
     */
    protected com.mikepenz.materialdrawer.holder.ColorHolder arrowColor;
    protected int collapsedRotation = 0;
    protected int expandedRotation = 180;
    private Drawer.OnDrawerItemClickListener userClickListener;
    /**
     * Runs on each click of this row, because getOnDrawerItemClickListener returns this listener.
     */
    private Drawer.OnDrawerItemClickListener internalClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
            // Disabled items and items that are not AbstractDrawerItem skip the animation, but the
            // click is still forwarded below.
            if (drawerItem instanceof AbstractDrawerItem && drawerItem.isEnabled()) {
                AbstractDrawerItem expandable = (AbstractDrawerItem) drawerItem;
                // Items without sub-items have nothing to expand, so their arrow is not animated.
                if (expandable.getSubItems() != null) {
                    if (expandable.isExpanded()) {
                        ViewCompat.animate(view.findViewById(R.id.material_drawer_arrow))
                                .rotation(expandedRotation)
                                .start();
                    } else {
                        ViewCompat.animate(view.findViewById(R.id.material_drawer_arrow))
                                .rotation(collapsedRotation)
                                .start();
                    }
                }
            }
            // Returns false when no user listener is set; otherwise it returns whatever that
            // listener returns.
            return userClickListener != null && userClickListener.onItemClick(view, position, drawerItem);
        }
    };

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, List list) {
        // The cast holds only because getViewHolder always creates an ExpandableViewHolder for
        // this item.
        bindExpandable((ExpandableViewHolder) viewHolder, list);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    public Drawer.OnDrawerItemClickListener getOnDrawerItemClickListener() {
        return internalClickListener;
    }

    public void bindExpandable(ExpandableViewHolder holder, List payloads) {
        super.bindView(holder, payloads);

        Context ctx = holder.itemView.getContext();

        bindViewHelper(holder);

        //set the arrow according to the drawer
        if (holder.arrow.getDrawable() instanceof com.mikepenz.iconics.IconicsDrawable) {
            ((com.mikepenz.iconics.IconicsDrawable) holder.arrow.getDrawable()).color(arrowColor != null ? arrowColor.color(ctx) : getIconColor(ctx));
        }

        // Holders are recycled, so a rotation still animating from an earlier bind is cancelled
        // before the static rotation is set.
        holder.arrow.clearAnimation();
        if (!isExpanded()) {
            holder.arrow.setRotation(collapsedRotation);
        } else {
            holder.arrow.setRotation(expandedRotation);
        }

        // Lets listeners registered on the item adjust the finished row view.
        onPostBindView(this, holder.itemView);
    }

    public ExpandableViewHolder createViewHolder(View view) { return new ExpandableViewHolder(view);    }

    @Override
    public int getType() {  return R.id.material_drawer_item_expandable;  }

    @Override
    public int getLayoutRes() {return R.layout.material_drawer_item_expandable2;}

    /** our ViewHolder */
    public static class ExpandableViewHolder extends BaseViewHolder {
        public ImageView arrow;

        public ExpandableViewHolder(View view) {
            super(view);
            // The icon is black here; bindExpandable recolors it on every bind.
            this.arrow = view.findViewById(R.id.material_drawer_arrow);

            //set the icon
            arrow.setImageDrawable(new com.mikepenz.iconics.IconicsDrawable(view.getContext(), MaterialDrawerFont.Icon.mdf_expand_more).sizeDp(16).paddingDp(2).color(Color.BLACK));
        }
    }
}
