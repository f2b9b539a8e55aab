/*
 * Supplies a screen with the blank layout and does nothing when asked to update its title.
 */
package com.norvino.fruits.plus.fragments;

import com.norvino.fruits.plus.R;

public class BlankFragment extends BasicFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blank_layout;
    }

    @Override
    public void updateTitle() {
        //Do nothing
    }
}
