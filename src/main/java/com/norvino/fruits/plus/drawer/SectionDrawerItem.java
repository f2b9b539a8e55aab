package com.norvino.fruits.plus.drawer;

import com.norvino.fruits.plus.R;

public class SectionDrawerItem extends com.mikepenz.materialdrawer.model.SectionDrawerItem {

    /**
     * Returns the layoutRes for creating the item view
     * @return the layoutRes
     */
    @Override
    public int getLayoutRes() {
        return R.layout.material_drawer_item_section2;
    }
}
