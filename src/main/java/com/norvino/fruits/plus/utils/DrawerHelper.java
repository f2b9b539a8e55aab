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
import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.model.b_2;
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
    public static c_2 createDrawer(final android.support.v7.app.e activity, Toolbar toolbar, DrawerNavigation info, Screen screen, boolean rtl, c_2.a_2 onItemClickListener) {
        return createDrawer(activity, toolbar, info, screen, rtl, onItemClickListener, null);
    }

    public static c_2 createDrawer(final android.support.v7.app.e activity, Toolbar toolbar, DrawerNavigation info, Screen screen, boolean rtl, c_2.a_2 onItemClickListener, c_2 originalDrawer) {
        if (info == null)
            return null;

        ArrayList<com.mikepenz.materialdrawer.model.a.a_2> drawerItems = new ArrayList<>();
        addMenuItems(info.getMenu(), drawerItems, 1);

        com.mikepenz.materialdrawer.d builder = new com.mikepenz.materialdrawer.d().a(activity).a(toolbar).d(screen.isHideActionbar()).a(drawerItems)
                .a(onItemClickListener).b(rtl ? Gravity.END : Gravity.START);

        builder.a(new c_2.c() {
            @Override
            public void a(View v) {
                // close the FAB reveal menu when the drawer opens
                try {
                    if (activity instanceof FabHost) {
                        FABRevealMenu fabMenu = ((FabHost) activity).getFabRevealMenu();
                        if (fabMenu != null && fabMenu.b()) {
                            fabMenu.d();
                        }
                    }
                } catch (Exception e) {
                    com.c.a.f.a(e.getMessage(), e);
                }
            }

            @Override
            public void b(View v) {
            }

            @Override
            public void a(View drawerView, float slideOffset) {
            }
        });

        c_2 drawer = null;
        if (originalDrawer == null) {
            drawer = builder.e();
        } else {
            drawer = builder.a(originalDrawer);
        }
        BackgroundHelper.applyBackground(info.getBackground(), drawer.e());
        if (info.getHeader() != null) {
            // inflate the drawer header
            View view = activity.getLayoutInflater().inflate(R.layout.header, null, false);
            bindHeader(info.getHeader(), view);

            drawer.a(view, false, false,
                    com.mikepenz.materialdrawer.a.c.a(info.getHeader().getHeight()));
        }

        drawer.a(-1L);

        return drawer;
    }

    public static void addMenuItems(List<MenuItem> items, List<com.mikepenz.materialdrawer.model.a.a_2> drawerItems, int level) {
        addMenuItems(items, drawerItems, level, false);
    }

    public static void addMenuItems(List<MenuItem> items, List<com.mikepenz.materialdrawer.model.a.a_2> drawerItems, int level, boolean addExpandableItems) {
        if (items == null || drawerItems == null)
            return;
        for (MenuItem submenu : items) {

            b_2 drawerItem = null;
            if (submenu.getType() == MenuItem.Type.MENU) {
                if (!AppHelper.isEmptyValue(submenu.getChildren())) {
                    drawerItem = applyMenuStyle((com.mikepenz.materialdrawer.model.d) (addExpandableItems ? new ExpandableDrawerItem() : new com.mikepenz.materialdrawer.model.g()).a(submenu.getText().get()), submenu);

                    ArrayList<com.mikepenz.materialdrawer.model.a.a_2> subItems = new ArrayList<>();
                    addMenuItems(submenu.getChildren(), subItems, level + 1, addExpandableItems);
                    drawerItem.a(subItems);
                } else {
                    drawerItem = applyMenuStyle((com.mikepenz.materialdrawer.model.d) ((com.mikepenz.materialdrawer.model.a_2) (addExpandableItems ? new PrimaryDrawerItem() : new com.mikepenz.materialdrawer.model.h()).a(submenu.getText().get())).c(level), submenu);
                }

            } else if (submenu.getType() == MenuItem.Type.LABEL) {
                drawerItem = applyLabelStyle((addExpandableItems ? new SectionDrawerItem() : new com.mikepenz.materialdrawer.model.i()).a(submenu.getText().get()), submenu);
            } else if (submenu.getType() == MenuItem.Type.DIVIDER) {
                drawerItem = new com.mikepenz.materialdrawer.model.f();
            }

            if (drawerItem != null) {
                Action action = submenu.getAction();
                if (action != null) {
                    // link the action to the drawer item's identifier
                    action.setIdentifier(drawerItem.d());
                    drawerItem.a(action);
                }
                drawerItems.add(drawerItem);
            }
        }
    }

    private static com.mikepenz.materialdrawer.model.d applyMenuStyle(com.mikepenz.materialdrawer.model.d drawerItem, MenuItem submenu) {
        try {
            if (!AppConstants.ColorUtils.isDefaultThemeColor(submenu.getColor())) {
                drawerItem.b(Color.parseColor(submenu.getColor()));
            }
            if (!AppConstants.ColorUtils.isDefaultThemeColor(submenu.getSelectedColor())) {
                drawerItem.a(Color.parseColor(submenu.getSelectedColor()));
            }
        } catch (Exception e) {
            com.c.a.f.a(e, "menuStyle()");
        }

        Drawable icon = ImageLoader.createIconDrawable(submenu.getIcon());
        if (icon != null) {
            drawerItem.a(icon);
        }

        return drawerItem;
    }

    private static com.mikepenz.materialdrawer.model.i applyLabelStyle(com.mikepenz.materialdrawer.model.i drawerItem, MenuItem submenu) {
        try {
            if (!AppConstants.ColorUtils.isDefaultThemeColor(submenu.getColor())) {
                drawerItem.a(Color.parseColor(submenu.getColor()));
            }
        } catch (Exception e) {
            com.c.a.f.a(e, "menuStyle()");
        }
        return drawerItem;
    }

    private static void bindHeader(DrawerHeader header, View rootView) {
        if (header == null || rootView == null)
            return;

        BackgroundHelper.applyBackground(header.getBackground(), rootView);

        ImageView headerImage = (ImageView) rootView.findViewById(R.id.nav_header_icon);
        ImageLoader.displayImage(header.getImage(), headerImage);

        TextView headerText = (TextView) rootView.findViewById(R.id.nav_header_text);
        TextView headerDescription = (TextView) rootView.findViewById(R.id.nav_header_description);

        TextViewHelper.setHtmlText(headerText, header.getTitle());
        TextViewHelper.setHtmlText(headerDescription, header.getDescription());
    }

    // Add additional menu item programmatically
    public static boolean addSecondMenuItem(c_2 drawer, Menu menu, Activity activity) {
        if (drawer != null && menu != null) {
            android.view.MenuItem item = menu.add(100, 200, 50, "Second Menu");
            item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

            com.mikepenz.iconics.b_2 icon = new com.mikepenz.iconics.b_2(activity).a(GoogleMaterial.Icon.gmd_menu).i(23).k(20).e(2);
            item.setIcon(icon);
            return true;
        }
        return false;

    }

}
