package com.norvino.fruits.plus.drawer;

import com.mikepenz.materialdrawer.model.i;
import com.norvino.fruits.plus.R;

public class SectionDrawerItem extends i {

    /**
     * Returns the layoutRes for creating the item view
     * @return the layoutRes
     */
    @Override
    public int j() {
        return R.layout.material_drawer_item_section2;
    }
}
