/*
 * Builds the navigation drawer from a DrawerNavigation model. createDrawer turns the model's menu
 * tree into drawer items through addMenuItems, which recurses into child menus and styles each
 * item with applyMenuStyle or applyLabelStyle. After the drawer is built, it gets the model's
 * background and, when one is set, an inflated header filled by bindHeader. Each item that has an
 * Action keeps it as its tag, so the Action can be read back from a clicked item.
 * addSecondMenuItem separately adds a fixed action-bar item with a menu icon.
 */
package com.norvino.fruits.plus.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.norvino.fruits.plus.AppConstants;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.FabHost;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.drawer.ExpandableDrawerItem;
import com.norvino.fruits.plus.drawer.PrimaryDrawerItem;
import com.norvino.fruits.plus.drawer.SectionDrawerItem;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.DrawerHeader;
import com.norvino.fruits.plus.models.DrawerNavigation;
import com.norvino.fruits.plus.models.MenuItem;
import com.norvino.fruits.plus.models.Screen;

import java.util.ArrayList;
import java.util.List;

public class DrawerHelper {

    // Create Material Drawer
    public static Drawer createDrawer(final android.support.v7.app.AppCompatActivity activity, Toolbar toolbar, DrawerNavigation info, Screen screen, boolean rtl, Drawer.OnDrawerItemClickListener onItemClickListener) {
        // Passing null as originalDrawer makes the full overload build a new drawer.
        return createDrawer(activity, toolbar, info, screen, rtl, onItemClickListener, null);
    }

    /**
     * Returns null when info is null. screen must be non-null, because its isHideActionbar flag
     * sets full-screen mode. With rtl true the drawer opens from the end edge.
     */
    public static Drawer createDrawer(final android.support.v7.app.AppCompatActivity activity, Toolbar toolbar, DrawerNavigation info, Screen screen, boolean rtl, Drawer.OnDrawerItemClickListener onItemClickListener, Drawer originalDrawer) {
        if (info == null)
            return null;

        ArrayList<com.mikepenz.materialdrawer.model.interfaces.IDrawerItem> drawerItems = new ArrayList<>();
        // Top-level items start at level 1, and each nested menu adds one through the recursion;
        // this overload uses the library's own item classes.
        addMenuItems(info.getMenu(), drawerItems, 1);

        com.mikepenz.materialdrawer.DrawerBuilder builder = new com.mikepenz.materialdrawer.DrawerBuilder().withActivity(activity).withToolbar(toolbar).withFullscreen(screen.isHideActionbar()).withDrawerItems(drawerItems)
                .withOnDrawerItemClickListener(onItemClickListener).withDrawerGravity(rtl ? Gravity.END : Gravity.START);

        builder.withOnDrawerListener(new Drawer.OnDrawerListener() {
            @Override
            public void onDrawerOpened(View v) {
                // close the FAB reveal menu when the drawer opens
                try {
                    // Activities that are not a FabHost are skipped, a menu that is not showing is
                    // left alone, and any error is logged at debug level.
                    if (activity instanceof FabHost) {
                        FABRevealMenu fabMenu = ((FabHost) activity).getFabRevealMenu();
                        if (fabMenu != null && fabMenu.isShowing()) {
                            fabMenu.closeMenu();
                        }
                    }
                } catch (Exception e) {
                    com.orhanobut.logger.Logger.d(e.getMessage(), e);
                }
            }

            @Override
            public void onDrawerClosed(View v) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });

        Drawer drawer = null;
        // Without an original drawer a new one is built; otherwise append attaches this builder's
        // drawer to the existing drawer instead of building a separate one.
        if (originalDrawer == null) {
            drawer = builder.build();
        } else {
            drawer = builder.append(originalDrawer);
        }
        BackgroundHelper.applyBackground(info.getBackground(), drawer.getSlider());
        if (info.getHeader() != null) {
            // inflate the drawer header
            View view = activity.getLayoutInflater().inflate(R.layout.header, null, false);
            bindHeader(info.getHeader(), view);

            // The header is set without padding or a divider, at the model's height in dp.
            drawer.setHeader(view, false, false,
                    com.mikepenz.materialdrawer.holder.DimenHolder.fromDp(info.getHeader().getHeight()));
        }

        drawer.setSelection(-1L);

        return drawer;
    }

    public static void addMenuItems(List<MenuItem> items, List<com.mikepenz.materialdrawer.model.interfaces.IDrawerItem> drawerItems, int level) {
        addMenuItems(items, drawerItems, level, false);
    }

    /**
     * Converts each MenuItem into a drawer item and appends it to drawerItems in input order;
     * nothing happens when either list is null. addExpandableItems selects this app's
     * ExpandableDrawerItem, PrimaryDrawerItem and SectionDrawerItem classes instead of the
     * library's, and it is passed down to every nested level.
     */
    public static void addMenuItems(List<MenuItem> items, List<com.mikepenz.materialdrawer.model.interfaces.IDrawerItem> drawerItems, int level, boolean addExpandableItems) {
        if (items == null || drawerItems == null)
            return;
        for (MenuItem submenu : items) {

            AbstractDrawerItem drawerItem = null;
            // A MENU with children becomes an expandable item whose sub-items are built one level
            // deeper; a MENU without children becomes a primary item indented by level. Example: a
            // top-level menu with two leaf children yields one expandable item holding two primary
            // items at level 2. The level is set only on primary items.
            if (submenu.getType() == MenuItem.Type.MENU) {
                if (!AppHelper.isEmptyValue(submenu.getChildren())) {
                    drawerItem = applyMenuStyle((com.mikepenz.materialdrawer.model.BaseDrawerItem) (addExpandableItems ? new ExpandableDrawerItem() : new com.mikepenz.materialdrawer.model.ExpandableDrawerItem()).withName(submenu.getText().get()), submenu);

                    ArrayList<com.mikepenz.materialdrawer.model.interfaces.IDrawerItem> subItems = new ArrayList<>();
                    addMenuItems(submenu.getChildren(), subItems, level + 1, addExpandableItems);
                    drawerItem.withSubItems(subItems);
                } else {
                    drawerItem = applyMenuStyle((com.mikepenz.materialdrawer.model.BaseDrawerItem) ((com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem) (addExpandableItems ? new PrimaryDrawerItem() : new com.mikepenz.materialdrawer.model.PrimaryDrawerItem()).withName(submenu.getText().get())).withLevel(level), submenu);
                }

            } else if (submenu.getType() == MenuItem.Type.LABEL) {
                // A LABEL becomes a section header styled only by text color, and a DIVIDER
                // becomes a plain divider. Any other type leaves drawerItem null, so the entry is
                // skipped.
                drawerItem = applyLabelStyle((addExpandableItems ? new SectionDrawerItem() : new com.mikepenz.materialdrawer.model.SectionDrawerItem()).withName(submenu.getText().get()), submenu);
            } else if (submenu.getType() == MenuItem.Type.DIVIDER) {
                drawerItem = new com.mikepenz.materialdrawer.model.DividerDrawerItem();
            }

            if (drawerItem != null) {
                Action action = submenu.getAction();
                // The item also keeps the Action as its tag, so each one can be found from the
                // other.
                if (action != null) {
                    // link the action to the drawer item's identifier
                    action.setIdentifier(drawerItem.getIdentifier());
                    drawerItem.withTag(action);
                }
                drawerItems.add(drawerItem);
            }
        }
    }

    /**
     * Colors that equal the theme default are left unset, so the drawer theme applies. Both colors
     * share one try: if the text color fails to parse, the selected color is skipped too and the
     * failure is only logged. The icon is added outside the try, and only when createIconDrawable
     * returns one.
     */
    private static com.mikepenz.materialdrawer.model.BaseDrawerItem applyMenuStyle(com.mikepenz.materialdrawer.model.BaseDrawerItem drawerItem, MenuItem submenu) {
        try {
            if (!AppConstants.ColorUtils.isDefaultThemeColor(submenu.getColor())) {
                drawerItem.withTextColor(Color.parseColor(submenu.getColor()));
            }
            if (!AppConstants.ColorUtils.isDefaultThemeColor(submenu.getSelectedColor())) {
                drawerItem.withSelectedTextColor(Color.parseColor(submenu.getSelectedColor()));
            }
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e, "menuStyle()");
        }

        Drawable icon = ImageLoader.createIconDrawable(submenu.getIcon());
        if (icon != null) {
            drawerItem.withIcon(icon);
        }

        return drawerItem;
    }

    /**
     * Uses the same color rule as applyMenuStyle, but labels get only a text color and no icon.
     */
    private static com.mikepenz.materialdrawer.model.SectionDrawerItem applyLabelStyle(com.mikepenz.materialdrawer.model.SectionDrawerItem drawerItem, MenuItem submenu) {
        try {
            if (!AppConstants.ColorUtils.isDefaultThemeColor(submenu.getColor())) {
                drawerItem.withTextColor(Color.parseColor(submenu.getColor()));
            }
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e, "menuStyle()");
        }
        return drawerItem;
    }

    /**
     * Does nothing when the model or the view is null.
     */
    private static void bindHeader(DrawerHeader header, View rootView) {
        if (header == null || rootView == null)
            return;

        BackgroundHelper.applyBackground(header.getBackground(), rootView);

        ImageView headerImage = (ImageView) rootView.findViewById(R.id.nav_header_icon);
        ImageLoader.displayImage(header.getImage(), headerImage);

        TextView headerText = (TextView) rootView.findViewById(R.id.nav_header_text);
        TextView headerDescription = (TextView) rootView.findViewById(R.id.nav_header_description);

        TextViewHelper.bindComponent(headerText, header.getTitle());
        TextViewHelper.bindComponent(headerDescription, header.getDescription());
    }

    // Add additional menu item programmatically
    public static boolean addSecondMenuItem(Drawer drawer, Menu menu, Activity activity) {
        // Returns false without touching the menu when drawer or menu is null. Otherwise it adds
        // the item with group 100, id 200 and order 50, always shown as an action.
        if (drawer != null && menu != null) {
            android.view.MenuItem item = menu.add(100, 200, 50, "Second Menu");
            item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

            com.mikepenz.iconics.IconicsDrawable icon = new com.mikepenz.iconics.IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_menu).sizeDpX(23).sizeDpY(20).paddingDp(2);
            item.setIcon(icon);
            return true;
        }
        return false;

    }

}
