/*
 * Renders the screen's content menu as a material drawer slider added inside the container.
 * DrawerHelper builds the menu items. Each click is tracked and then routed by the item's kind and
 * tag, with Action tags handed to ActionUtils.
 */
package com.norvino.fruits.plus.fragments;

import android.os.Bundle;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.norvino.fruits.plus.drawer.ExpandableDrawerItem;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.AnalyticsTracker;
import com.norvino.fruits.plus.utils.DrawerHelper;

import java.util.ArrayList;

public class ContentMenuFragment extends ContainerScreen implements ItemContainerProvider {

    Drawer drawer;

    public ContentMenuFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupDrawer();
    }

    void setupDrawer() {
        ArrayList drawerItems = new ArrayList<>();
        // Fills drawerItems in place; the raw list is then handed to the builder.
        DrawerHelper.addMenuItems(getScreen().getContentMenu(), drawerItems, 1, true);

        // buildView creates the drawer view without attaching it to the activity, which lets its
        // slider be added to the container below.
        drawer = new DrawerBuilder()
                .withActivity(getActivity())
                .withTranslucentStatusBar(false)
                .withDrawerItems(drawerItems)
                .withOnDrawerItemClickListener((view, position, drawerItem) -> onDrawerItemClick(view, position, drawerItem))
                .buildView();

        container.addView(drawer.getSlider());

        applyBackground(drawer.getSlider());
    }

    /**
     * Returns true to mark a click as handled: for expandable items and for tags that are not an
     * Action. Returns false for untagged items, and otherwise returns whatever consumeAction
     * returns.
     */
    private static boolean onDrawerItemClick(View view, int position,
                                             IDrawerItem drawerItem) {
        if (drawerItem instanceof com.mikepenz.materialdrawer.model.BaseDrawerItem) {
            // Every named drawer item is tracked under its text before routing, even when no
            // action follows.
            AnalyticsTracker.trackEvent("Content Menu", ((com.mikepenz.materialdrawer.model.BaseDrawerItem) drawerItem)
                    .getName().getText()
                    .toString());
        }

        // Expandable items return here, before their tag is read, so they never run an action.
        if (drawerItem instanceof ExpandableDrawerItem) {
            return true;
        }
        Object tag = drawerItem.getTag();
        if (tag == null) {
            return false;
        }
        if (!(tag instanceof Action)) {
            return true;
        }
        Action action = (Action) tag;

        return ActionUtils.consumeAction(action, true);
    }

}
