/*
 * Hosts a screen inside one activity. applyScreen sets up the layout, two navigation drawers, ads
 * and the first fragment, and later fragments are stacked in the frame container through
 * onFragmentReady. Drawer clicks and toolbar menu items become Action objects, which go to
 * ActionUtils.dispatch together with the shared actionQueue and this activity as fragment
 * listener. isBackPressBlocked uses up back presses step by step: it closes drawers and search,
 * runs in-fragment navigation and pops the fragment stack, and only then does BackExitHelper
 * handle leaving. The toolbar, drawers and queue are assigned only in applyScreen, so it must run
 * before the members that read them.
 */
package com.norvino.fruits.plus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.KeyboardUtils;
import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.norvino.fruits.plus.fragments.BackNavigable;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.fragments.FragmentFactory;
import com.norvino.fruits.plus.fragments.NodeItemSource;
import com.norvino.fruits.plus.fragments.csv.CsvRelatedFragment;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.Ad;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.DrawerNavigation;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ActionResultHandler;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.AdUtils;
import com.norvino.fruits.plus.utils.AnalyticsTracker;
import com.norvino.fruits.plus.utils.BackExitHelper;
import com.norvino.fruits.plus.utils.DrawerHelper;
import com.norvino.fruits.plus.utils.ImageLoader;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseMainActivity extends BaseActivity implements Drawer.OnDrawerItemClickListener, FabHost, ActionUtils.FragmentListener, ActionUtils.QueueProvider {

    /**
     * May be null after setupDrawers, so every use here checks it first.
     */
    protected Drawer firstDrawer;
    protected Drawer secondDrawer;
    /**
     * Read by closeSearchIfOpen, which treats null as no search being open.
     */
    public SearchView searchView;
    protected Toolbar toolbar;
    FrameLayout frameContainer;
    RelativeLayout adLayoutTop, adLayoutBottom;
    Screen screen;
    /**
     * Pending actions in last-in-first-out order (see applyScreen), shared with ActionUtils
     * through getQueue and each dispatch call.
     */
    Queue<Action> actionQueue;
    /**
     * Counts consecutive failed fragment transactions in onFragmentReady and is reset to 0 after a
     * success.
     */
    int retryCount=0;




    public Drawer getFirstDrawer() {
        return firstDrawer;
    }

    public Drawer getSecondDrawer() {
        return secondDrawer;
    }

    /**
     * get the queue of pending actions to be executed.
     *
     * @return pending actions queue
     */
    @Override
    public Queue<Action> getQueue() {
        return actionQueue;
    }

    void applyScreen(Screen screen) {
        this.screen = screen;


        // Window features must be requested before setContentView, so the full-screen setup comes
        // first; if it throws, the failure is only logged and the action bar stays.
        if (screen.isHideActionbar()) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            } catch (Exception e) {
                com.orhanobut.logger.Logger.d(e.getMessage(), e);
            }
        }
        setContentView(R.layout.activity_main);

        // The toolbar has to be found before setupDrawers, which attaches the drawers and the
        // navigation icon to it.
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        frameContainer = (FrameLayout) findViewById(R.id.frame_container);


        adLayoutTop = (RelativeLayout) findViewById(R.id.adLayoutTop);
        adLayoutBottom = (RelativeLayout) findViewById(R.id.adLayoutBottom);

        // asLifoQueue makes add and offer push to the front, so the action added last is polled
        // first.
        actionQueue = Collections.asLifoQueue(new LinkedList<Action>());

        registerKeyboardListener();
        setupDrawers();

        AdUtils.initAds();
        AdUtils.loadInterstitial(screen, this);


        //load screen content
        onFragmentReady(FragmentFactory.createScreenFragment(screen));
        // Refreshes the fragment just shown 150 ms later, after its asynchronous commit has had a
        // chance to run.
        scheduleFragmentLoad();
    }

    /**
     * Takes the drawer menus from the screen itself when it opens in its own activity, otherwise
     * the app-wide ones. Icon precedence: a null first drawer clears the icon, two drawers give a
     * 23x20 dp menu icon with 2 dp padding, and a screen home icon that loads replaces either of
     * these.
     */
    private void setupDrawers() {

        DrawerNavigation first, second;


        if (screen.isOpenNewActivity()) {

            first = screen.getFirst();
            second = screen.getSecond();
        } else {
            first= App.get().getFirst();
            second= App.get().getSecond();
        }

        //create drawers and populate menus
        firstDrawer = DrawerHelper.createDrawer(this, toolbar, first, screen, false, this);
        // The second drawer is built after the first and receives it, so this order must be kept.
        secondDrawer = DrawerHelper.createDrawer(this, toolbar, second, screen, true, this,firstDrawer);

        if (firstDrawer == null) {
            toolbar.setNavigationIcon(null);
        }

        if (firstDrawer != null && secondDrawer != null) {
            toolbar.setNavigationIcon(new com.mikepenz.iconics.IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_menu).sizeDpX(23).sizeDpY(20).paddingDp(2));
        }

        if (screen.getActionbarHomeIcon() != null) {
            Drawable drawable = ImageLoader.createIconDrawable(screen.getActionbarHomeIcon());
            if (drawable != null) {

                if (drawable instanceof com.mikepenz.iconics.IconicsDrawable) {
                    ((com.mikepenz.iconics.IconicsDrawable) drawable).sizeDp(22);
                }
                toolbar.setNavigationIcon(drawable);
                // The logo is cleared so only the custom home icon shows.
                toolbar.setLogo(null);
            }
        }
    }

    /**
     * Returns the dispatch result for Action tags; expandable items return true before their tag
     * is read.
     */
    @Override
    public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {


        if (drawerItem instanceof com.mikepenz.materialdrawer.model.BaseDrawerItem)   {
            // The label is First Menu only while the first drawer is open; every other case,
            // including no open drawer, is logged as Second Menu.
            AnalyticsTracker.trackEvent("Drawer Menu", (firstDrawer != null && firstDrawer.isDrawerOpen() ? "First Menu" : "Second Menu"), ((com.mikepenz.materialdrawer.model.BaseDrawerItem) drawerItem).getName().getText().toString());
        }

        if (drawerItem instanceof com.mikepenz.materialdrawer.model.ExpandableDrawerItem) {
            return true;
        }

        // A null tag returns false, and a non-Action tag returns true. Only
        // Action tags are dispatched.
        Object drawerItemAction = drawerItem.getTag();
        if (drawerItemAction == null) {
            return false;
        }
        if (!(drawerItemAction instanceof Action)) {
            return true;
        }

        //close both drawers on item click
        if (firstDrawer != null && firstDrawer.isDrawerOpen()) {
            // Each open drawer is handled twice: once now and again through deselect() 500 ms later.
            firstDrawer.closeDrawer();
            postDelayed(() -> deselectFirstDrawer(), 500L);

        }

        if (secondDrawer != null && secondDrawer.isDrawerOpen()) {
            secondDrawer.closeDrawer();
            postDelayed(() -> deselectSecondDrawer(), 500L);
        }

        return ActionUtils.dispatch((Action) drawerItemAction, this, actionQueue, this);
    }

    private void deselectFirstDrawer() {
        firstDrawer.deselect();
    }

    private void deselectSecondDrawer() {
        secondDrawer.deselect();
    }

    /**
     * Shows the fragment in the frame container and loads its banner ads. An empty container gets
     * a replace with no back stack entry, so the first fragment has nothing to pop. Later
     * fragments are added on top with their tag and pushed on the back stack, after any open
     * search is closed. On an exception the same fragment is retried. Failures at counts 0, 1 and
     * 2 just retry, and the fourth straight failure, with retryCount at 3, triggers a process
     * restart through ProcessPhoenix.
     */
    @Override
    public void onFragmentReady(BasicFragment fragment) {
        try {

            if (getSupportFragmentManager().findFragmentById(R.id.frame_container) == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, fragment.getFragmentTag()).commit();
            } else {
                closeSearchIfOpen();
                getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, fragment.getFragmentTag()).addToBackStack(fragment.getFragmentTag()).commit();
            }

            AdUtils.loadBannerAds(fragment.getScreen(), this);
            retryCount=0;
        } catch (Exception e) {
            if(retryCount>2){
                ProcessPhoenix.triggerRebirth(this);
                finish();
            }
            retryCount++;
            onFragmentReady(fragment);
        }
    }




    /**
     * The 150 ms delay lets fragment transactions and back stack pops made just before run first.
     */
    public void scheduleFragmentLoad() {
        postDelayed(() -> refreshCurrentFragment(), 150L);
    }

    /**
     * Does nothing when the container holds no BasicFragment; otherwise it redraws the fragment
     * and reloads banners for its screen.
     */
    private void refreshCurrentFragment() {
        BasicFragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        fragment.refreshUi();
        AdUtils.loadBannerAds(fragment.getScreen(), this);
    }

    /**
     * get current framgent in view
     *
     * @return current fragment
     */
    @Override
    public BasicFragment getCurrentFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Any other fragment type, or an empty container, gives null.
        return f instanceof BasicFragment ? (BasicFragment) f : null;
    }

    /**
     * isBackPressBlocked returns true when it has already used the press; only otherwise does
     * BackExitHelper decide how to leave.
     */
    @Override
    public void onBackPressed() {
        if (isBackPressBlocked()) {
            return;
        }

        BackExitHelper.handleBackExit(this);
    }

    /**
     * Runs the platform back handling and skips the chain above.
     */
    protected void callSuperBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the press at the first step that applies, in this order: the parent class, an open
     * first drawer, an open second drawer, an open search, the fragment's own goBack, then popping
     * the back stack. Returns false only when none of these used the press and the back stack is
     * empty.
     */
    @Override
    protected boolean isBackPressBlocked() {

        if (super.isBackPressBlocked()) return true;

        //close drawers if opened
        if (firstDrawer != null && firstDrawer.isDrawerOpen()) {
            firstDrawer.closeDrawer();
            return true;
        }

        if (secondDrawer != null && secondDrawer.isDrawerOpen()) {
            secondDrawer.closeDrawer();
            return true;
        }

        //close search if opened
        if (closeSearchIfOpen()) {
            return true;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        //handle fragment back navigation
        if (fragment instanceof BackNavigable) {
            if (((BackNavigable) fragment).goBack()) {
                return true;
            }
        }

        // An interstitial is requested on every press that gets here, before the stack check, so
        // it also happens when the press goes on to exit. Node mode is used for item sources and
        // CSV fragments, and screen mode for all others.
        if (fragment instanceof NodeItemSource || fragment instanceof CsvRelatedFragment) {
            //interstitial on exit node
            AdUtils.showInterstitial(this, BasicFragment.getCurrentScreen(), Ad.Mode.NODE, Ad.Behavior.ON_EXIT);
        } else {
            //interstitial on exit screen
            AdUtils.showInterstitial(this, BasicFragment.getCurrentScreen(), Ad.Mode.SCREEN, Ad.Behavior.ON_EXIT);
        }

        //pop fragment if stack contains other fragments
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, so the new top fragment is refreshed by the delayed
            // load rather than at once.
            getSupportFragmentManager().popBackStack();
            scheduleFragmentLoad();
            return true;
        }

        return false;
    }

    /**
     * Closes the FAB reveal menu first. Id 200 opens the second drawer, other ids are mapped to
     * app menu items that carry an Action, and unknown ids go to the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getFabRevealMenu().isShowing()) {
            getFabRevealMenu().closeMenu();
        }

        //open the second menu
        if (item.getItemId() == 200 ) {
            secondDrawer.openDrawer();
            return true;
        }

        com.norvino.fruits.plus.models.MenuItem menuItem = com.norvino.fruits.plus.models.MenuItem.getById(item.getItemId());

        //handle app create menu action
        if(menuItem !=null && menuItem.getAction()!=null){

            AnalyticsTracker.trackEvent("Action Menu", menuItem.name());

            Action action = menuItem.getAction();

            // When the current fragment is an item source, add to favorites returns false so the
            // framework passes the item on to the fragments; on other fragments it is swapped for
            // the screen favoriting action.
            if(menuItem.getAction().valueOf() == Action.Type.ADD_TO_FAVORITES){
                if(getCurrentFragment() instanceof NodeItemSource){
                    return false;
                }else{
                    action=    Action.favoriteScreenView();
                }
            }


            ActionUtils.dispatch(action, this, actionQueue, this);


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when a search view was expanded and has now been collapsed; the soft
     * keyboard is hidden from the focused view first.
     */
    public boolean closeSearchIfOpen() {

        if (searchView != null && !searchView.isIconified()) {
            View focus = getCurrentFocus();
            if (focus != null) {
                KeyboardUtils.hideSoftInput(focus);
            }
            searchView.setIconified(true);

            //some times the next call is needed
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActionResultHandler sees every result first; the parent gets only the results it reports
        // as not handled.
        if (!ActionResultHandler.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public FloatingActionButton getFabMenu() {
        // Looked up by id on each call, not cached.
        return (FloatingActionButton) findViewById(R.id.fab_menu);
    }

    @Override
    public FABRevealMenu getFabRevealMenu() {
        return (FABRevealMenu) findViewById(R.id.fab_rev_menu);
    }


    /**
     * used to open a specific ui section in app that belongs to current main activity.
     *
     * @param fragment fragment to open
     */
    public static void showFragment(BasicFragment fragment) {
        // The fragment reaches onFragmentReady only if the current activity implements
        // FragmentListener; otherwise it is dropped, and exceptions are logged, not thrown.
        try {
            if (AppQurApplication.getCurrentActivity() instanceof ActionUtils.FragmentListener) {
                ((ActionUtils.FragmentListener) AppQurApplication.getCurrentActivity()).onFragmentReady(fragment);
            }
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e, e.getMessage());
        }
    }

    /**
     * Returns the drawer activity's screen when it can be read; otherwise it falls back to the
     * screen BasicFragment reports.
     */
    public static Screen getCurrentScreen() {
        try {
            return AppQurApplication.getDrawerActivity().screen;
        } catch (Exception e) {
            //when cast exception or null point
            return BasicFragment.getCurrentScreen();
        }
    }
}
