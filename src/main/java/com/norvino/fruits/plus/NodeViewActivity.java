/*
 * Shows a single node item of the loaded App in its own activity. onCreate looks up the node named
 * by the NODE_ID extra and finishes at once if there is none. Otherwise it marks the node selected
 * and decides fullscreen from the node's view settings or the screen's. It then applies the theme,
 * inflates the layout, loads ads for the node's screen and dispatches a node-item action.
 * ActionUtils hands the resulting fragment back through onFragmentReady, which puts it in the
 * frame container. Up and back both finish; back first offers an exit interstitial.
 */
package com.norvino.fruits.plus;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.Ad;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ActionResultHandler;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.ActionUtils.FragmentListener;
import com.norvino.fruits.plus.utils.AdUtils;
import com.norvino.fruits.plus.utils.ThemeUtils;

public class NodeViewActivity extends BaseActivity implements FragmentListener, FabHost {

    FrameLayout frameContainer;
    Toolbar toolbar;

    NodeItem nodeItem;
    Screen screen;
    NodeView nodeView; // For hide toolbar only!
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String nodeId = getIntent().getStringExtra("NODE_ID");
        // An id with no matching node ends the activity before any layout is set.
        nodeItem = App.get().node(nodeId);
        if (nodeItem == null) {
            finish();
            return;
        }

        // Mark node item as selected
        NodeItem.selected(nodeItem);

        screen = nodeItem.getScreen();
        nodeView = nodeItem.getNodeView();
        // The node's own view settings win; the screen's all-node view is the fallback.
        if (nodeView == null) {
            nodeView = screen.getAllNodeView();
        }
        // Hide title and go fullscreen when the node view asks for it
        boolean hideToolBar = nodeView != null && nodeView.isHideTitle();
        if (hideToolBar) {
            // requestWindowFeature must run before setContentView, which is why the fullscreen
            // setup comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Apply screen style, falling back to app style
        ThemeUtils.applyFirstValidStyle(screen.getStyleColor(), App.get().getStyleColor());
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        frameContainer = (FrameLayout) findViewById(R.id.frame_container);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Lets the additional keyboard view follow keyboard visibility on this screen.
        registerKeyboardListener();

        fragmentManager = getSupportFragmentManager();

        // Load banner and interstitial ads
        AdUtils.loadBannerAds(screen, this);
        // Ads are loaded for the node's screen, not for the app as a whole.
        AdUtils.loadInterstitial(screen, this);

        // Perform fragment loading for selected NodeItem
        ActionUtils.dispatch(Action.nodeItem(nodeItem), this, null, this);
    }

    @Override
    public void onFragmentReady(BasicFragment fragment) {
        // replace keeps a single fragment in the container; the commit runs asynchronously.
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment, fragment.getFragmentTag())
                .commit();
    }

    @Override
    public BasicFragment getCurrentFragment() {
        Fragment displayedFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (displayedFragment instanceof BasicFragment) {
            return (BasicFragment) displayedFragment;
        } else {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dismiss fab menu
        if (getFabRevealMenu().isShowing()) {
            getFabRevealMenu().closeMenu();
        }

        // The home (up) arrow finishes this activity and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            // Go back to prev activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The interstitial is offered in NODE mode with ON_EXIT behaviour, and finish follows
        // right away either way.
        AdUtils.showInterstitial(this, screen, Ad.Mode.NODE, Ad.Behavior.ON_EXIT);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that ActionResultHandler does not claim go to the superclass, which passes them
        // on to fragments.
        if (!ActionResultHandler.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public FloatingActionButton getFabMenu() {
        // Looked up in the layout on each call rather than cached.
        return (FloatingActionButton) findViewById(R.id.fab_menu);
    }

    @Override
    public FABRevealMenu getFabRevealMenu() {
        return (FABRevealMenu) findViewById(R.id.fab_rev_menu);
    }

}
