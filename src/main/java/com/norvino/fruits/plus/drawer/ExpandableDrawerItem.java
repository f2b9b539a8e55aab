package com.norvino.fruits.plus.drawer;

import android.content.Context;
import android.support.v4.view.u;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialdrawer.model.b_2;
import com.mikepenz.materialdrawer.model.e;
import com.norvino.fruits.plus.R;

import java.util.List;

public class ExpandableDrawerItem extends com.mikepenz.materialdrawer.model.c {
    protected com.mikepenz.materialdrawer.a.b iconProvider;
    protected int collapsedRotation = 0;
    protected int expandedRotation = 180;
    private c_2.a_2 userClickListener;
    private c_2.a_2 internalClickListener = new c_2.a_2() {
        @Override
        public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.a.a_2 drawerItem) {
            if (drawerItem instanceof b_2 && drawerItem.e()) {
                b_2 expandable = (b_2) drawerItem;
                if (expandable.b() != null) {
                    if (expandable.a()) {
                        u.n(view.findViewById(R.id.material_drawer_arrow))
                                .c(expandedRotation)
                                .c();
                    } else {
                        u.n(view.findViewById(R.id.material_drawer_arrow))
                                .c(collapsedRotation)
                                .c();
                    }
                }
            }
            return userClickListener != null && userClickListener.onItemClick(view, position, drawerItem);
        }
    };

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, List list) {
        bindExpandable((ExpandableViewHolder) viewHolder, list);
    }

    @Override
    public RecyclerView.ViewHolder b(View view) {
        return createViewHolder(view);
    }

    @Override
    public c_2.a_2 m() {
        return internalClickListener;
    }

    public void bindExpandable(ExpandableViewHolder holder, List payloads) {
        super.a(holder, payloads);

        Context ctx = holder.itemView.getContext();

        a(holder);

        //set the arrow according to the drawer
        if (holder.arrow.getDrawable() instanceof com.mikepenz.iconics.b_2) {
            ((com.mikepenz.iconics.b_2) holder.arrow.getDrawable()).a(iconProvider != null ? iconProvider.a(ctx) : d(ctx));
        }

        holder.arrow.clearAnimation();
        if (!a()) {
            holder.arrow.setRotation(collapsedRotation);
        } else {
            holder.arrow.setRotation(expandedRotation);
        }

        a(this, holder.itemView);
    }

    public ExpandableViewHolder createViewHolder(View view) { return new ExpandableViewHolder(view);    }

    @Override
    public int h() {  return R.id.material_drawer_item_expandable;  }

    @Override
    public int j() {return R.layout.material_drawer_item_expandable2;}

    /** our ViewHolder */
    public static class ExpandableViewHolder extends e {
        public ImageView arrow;

        public ExpandableViewHolder(View view) {
            super(view);
            this.arrow = view.findViewById(R.id.material_drawer_arrow);

            //set the icon
            arrow.setImageDrawable(new com.mikepenz.iconics.b_2(view.getContext(), MaterialDrawerFont.Icon.mdf_expand_more).g(16).e(2).a(-16777216));
        }
    }
}
