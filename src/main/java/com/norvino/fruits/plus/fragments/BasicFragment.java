package com.norvino.fruits.plus.fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.BaseActivity;
import com.norvino.fruits.plus.FabHost;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.Ad;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.MenuItem;
import com.norvino.fruits.plus.models.NodeItemClick;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.models.StyleColor;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.AdUtils;
import com.norvino.fruits.plus.utils.AnalyticsTracker;
import com.norvino.fruits.plus.utils.BackgroundHelper;
import com.norvino.fruits.plus.utils.ImageLoader;
import com.norvino.fruits.plus.utils.TextViewHelper;
import com.norvino.fruits.plus.utils.ThemeUtils;
import com.norvino.fruits.plus.views.CaptionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment of a Screen: background, caption, title, FAB menu and the secure screen check.
 */
public abstract class BasicFragment extends Fragment {

    protected Screen screen;
    boolean noMargins = false;
    protected boolean titleHidden = false;
    protected boolean hideToolbar = false;

    public void setScreen(Screen screen) { this.screen = screen; }
    public void setNoMargins(boolean flag) {
        noMargins = flag;
    }
    public void setTitleHidden(boolean value) {
        titleHidden = value;
    }
    public void setHideToolbar(boolean value) {
        hideToolbar = value;
    }

    public Screen getScreen() {
        Bundle args = getArguments();
        if (screen == null && args != null) {
            String screenID = args.getString("SCREEN_ID");
            screen = App.get().screen(screenID);
        }
        return screen;
    }

    /**
     * Get the support (compatibility) version of the action bar.
     */
    public android.support.v7.app.ActionBar getSupportActionBar() {
        try {
            return ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        } catch (Exception ex) {
            com.orhanobut.logger.Logger.e(ex, "BasicFragment.getSupportActionBar()");
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (screen == null) screen = getScreen();

        AnalyticsTracker.trackScreen(this);
        enableOptionsMenu();

        return inflater.inflate(getLayoutId(),container, false);
    }

    /**
     * @return the layoutId to inflate the UI when rendering the fragment
     */
    public int getLayoutId() {
        return R.layout.fragment_layout;
    }

    /**
     * Overriding allows to decide whether the fragment has options menu items.
     */
    protected void enableOptionsMenu() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyBackground(view);

        if (getScreen() != null && getScreen().isSecureScreen() && !getScreen().isPinEntered()) {
            SecureScreenDialog.showIfNeeded(screen, getActivity(), getChildFragmentManager());
        }

        // show the interstitial ad configured for opening the screen
        showInterstitialAd();
    }

    protected void showInterstitialAd() {
        try {
            AdUtils.showInterstitial((BaseActivity) getActivity(), screen, Ad.Mode.SCREEN, Ad.Behavior.ON_OPEN);
        } catch (Exception ex) {
            com.orhanobut.logger.Logger.d(ex.getMessage(), ex);
            AnalyticsTracker.trackError("onOpenShowInterstitialAd", ex);
        }
    }

    protected boolean hasFabMenu() {
        try { return screen.hasFabMenu(); } catch (Exception ignore) { return false; }
    }

    protected List<MenuItem> getFabMenuItems() {
        try { return screen.getFabMenu();} catch (Exception ignore) { return new ArrayList<MenuItem>(); }
    }
    /**
     * Prepares the (FAB) FloatingActionButton of the activity for this fragment.
     */
    public void updateFab() {
        if (!(getActivity() instanceof FabHost)) return;

        FloatingActionButton fab = ((FabHost) getActivity()).getFabMenu();
        if (fab == null) return;

        if (!hasFabMenu()) { fab.hide(); return; }

        // prevent re-show or resetting animations
        if (fab.getVisibility() == View.VISIBLE) return;

        // set image icon
        MenuItem fabParent = getFabMenuItems().get(0);
        fab.setImageDrawable(ImageLoader.createIconDrawable(fabParent.getIcon().getIcon(), 20));
        int backgroundColor = ThemeUtils.parseColorOrFallback(fabParent.getColor(), getScreen().getStyleColor(), App.get().getStyleColor());
        fab.setSupportBackgroundTintList(ColorStateList.valueOf(backgroundColor));

        // set click action for primary
        List<MenuItem> children = fabParent.getChildren();
        if (children == null || children.isEmpty()) {
            fab.setOnClickListener(v -> runFabAction(fabParent, v));
        } else {
            showFabSubmenu(fab, fabParent);
        }

        fab.show();
    }

    private static void runFabAction(MenuItem fabParent, View v) {
        ActionUtils.consumeAction(fabParent.getAction(), true);
    }

    /**
     * Builds the FAB sub-menu from the children of the FAB menu item.
     * @param fabButton the FloatingActionButton to attach the sub-menu to
     */
    void showFabSubmenu(FloatingActionButton fabButton, MenuItem fabParent) {

        FABRevealMenu menu = ((FabHost) getActivity()).getFabRevealMenu();

        List<MenuItem> children = fabParent.getChildren();
        ArrayList<com.hlab.fabrevealmenu.model.FABMenuItem> menuItems = new ArrayList<>();
        for (MenuItem child : children) {
            com.hlab.fabrevealmenu.model.FABMenuItem item = new com.hlab.fabrevealmenu.model.FABMenuItem(
                child.getMenuId(),
                child.getText().get(),
                ImageLoader.createDefaultIconDrawable(child.getIcon())
            );
            menuItems.add(item);
        }

        int color = ThemeUtils.parseColorOrFallback(null, new StyleColor[]{getScreen().getStyleColor(), App.get().getStyleColor()});
        menu.setMenuBackgroundColor(color);
        menu.setMenuItems(menuItems);             // add list
        menu.bindAnchorView(fabButton);
        menu.setOnFABMenuSelectedListener((v, pressedId) -> runSubmenuItem(v, pressedId));
    }

    void runSubmenuItem(View view, int pressedId) {
        MenuItem fabChild = null;
        if (pressedId < 20) {
            List<MenuItem> children = getFabMenuItems().get(0).getChildren();
            fabChild = children.get(pressedId);
        } else {
            fabChild = MenuItem.getById(pressedId);
        }
        if (fabChild == null) {
            ToastUtils.showShort("Error: FabRevMenu #102");
            return;
        }
        ActionUtils.consumeAction(fabChild.getAction(), true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (BasicFragment.getCurrent() != this) return;
        updateFab();
        updateTitle();                   // when the fragment is shown the title must be updated
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getScreen() != null && screen.defaultNodeIsLocationBased() && this instanceof ItemContainerProvider) {
            NodeItemClick location = screen.getDefaultNode().getNodeItemClick();
            ViewGroup parent = ((ItemContainerProvider) this).getContainer(location.getViewLocation(), location.getViewLocationHeight());

            BasicFragment nodeFragment = FragmentFactory.createNodeFragment(screen.getDefaultNode());
            nodeFragment.setNoMargins(true);    // fix margins for Nodes on Screens
            nodeFragment.setTitleHidden(true);  // fix the title for Nodes on Screens

            getChildFragmentManager().beginTransaction()
                .replace(parent.getId(), nodeFragment, nodeFragment.getFragmentTag())
                .commit();
        }
    }

    /**
     * Adds the caption text of the screen before the given view.
     * @param view the View component before which the caption is inserted
     */
    public void addCaption(ViewGroup cell, View view) {
        if (screen == null ||
            screen.getCaption() == null ||
            screen.getCaption().getText() == null ||
            AppHelper.isBlankString(screen.getCaption().get())) return;
        int position = cell.indexOfChild(view);
        CaptionView captionView = new CaptionView(getContext());
        cell.addView(captionView, position);
        TextViewHelper.bindComponent(captionView.getCaption(), screen.getCaption());
    }

    protected void applyBackground(View view) {
        if (screen == null || view == null) return;
        if (screen.isBackgroundEmpty()) {
            view.setBackgroundColor(Color.WHITE);
        } else {
            View image = view.findViewById(R.id.background_image);
            if (image instanceof ImageView) {
                BackgroundHelper.applyImage(screen.getBackground(), (ImageView) image);
            }
            BackgroundHelper.applyBackground(screen.getBackground(), view);
        }
    }

    /**
     * Removes the margins of the container when margins are disabled or the action bar is hidden.
     * @param container to apply the margins
     */
    protected void applyMargins(ViewGroup container) {
        if (!noMargins && !isActionBarHidden()) return;
        if (container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            marginParams.setMargins(0, 0, 0, 0);
            container.setLayoutParams(marginParams);
        }
    }

    /**
     * Updates the FAB and the title.
     */
    public void refreshUi() {
        updateFab();
        updateTitle();
    }

    /**
     * Hides the ActionBar when the screen wants it hidden, otherwise shows it with title and subtitle.
     * Nothing is done when the title is hidden.
     */
    public void updateTitle() {
        if (titleHidden) return;
        try {
            if (isActionBarHidden()) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
                getSupportActionBar().setTitle(getTitleText());
                getSupportActionBar().setSubtitle(getSubtitle());
            }
        } catch (Exception ex) {
            com.orhanobut.logger.Logger.d("Error: Couldn't set title.", ex);
        }
    }

    public void postDelayedRun(Runnable runnable, long timeMillis) {
        new Handler().postDelayed(runnable, timeMillis);
    }

    /**
     * Define how to read the title of the fragment.
     * @return a String with the screen title
     */
    public String getTitleText() {
        return screen.getTitle() == null ? null : screen.getTitle().get();
    }

    /**
     * @return the subtitle shown in the ActionBar
     */
    public String getSubtitle() { return null; }

    /**
     * @return true if the config hides the toolbar!
     */
    public boolean isActionBarHidden() {
        return screen != null && screen.isHideActionbar();
    }
    @Override
    public String toString() {
        if (screen != null) {
            return "BasicFragment=" + getClass().getName() + ", Screen(name[" + screen.getName() + "]; id[" + screen.getMachineName() + "])";
        } else {
            return "BasicFragment=" + getClass().getName();
        }
    }

    /**
     * The tag used when the fragment is put into a container
     * @return the screen tag
     */
    public String getFragmentTag() {
        try {
            return getScreen().tag() + "_on_" + getClass().getSimpleName(); // ex. someScreenID_on_MaterialListFragment
        } catch (Exception ignore) {
            return getClass().getSimpleName();
        }
    }

    /**
     * Return the current visible BasicFragment of the current activity.
     */
    public static BasicFragment getCurrent() {
        try {
            return AppQurApplication.getBaseActivity().getCurrentFragment();
        } catch (Exception ignore) { return null; }
    }

    /**
     * Return the Screen of the current visible BasicFragment.
     */
    public static Screen getCurrentScreen() {
        try {
            return getCurrent().screen;
        } catch (Exception ignore) { return null; }
    }
}
