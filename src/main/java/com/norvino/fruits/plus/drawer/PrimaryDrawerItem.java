package com.norvino.fruits.plus.drawer;

import com.norvino.fruits.plus.R;

public class PrimaryDrawerItem extends com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem<PrimaryDrawerItem> {

    /**
     * Returns the layoutRes for creating the item view
     * @return the layoutRes
     */
    @Override
    public int getLayoutRes() {
        return R.layout.material_drawer_item_primary2;
    }
}
