/*
 * Pages through the screen's node items in a ViewPager, one child fragment per node, starting at
 * the node passed in or named by the NODE_ID argument. onViewCreated picks one of two pager views
 * from the screen's transformer and padding settings, attaches the adapter, shows or hides the dot
 * indicator and jumps to the node's index. Each page change then replaces the current node, marks
 * it selected and refreshes the UI. The title, floating menu and ad follow the current node.
 */
package com.norvino.fruits.plus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SizeUtils;
import com.norvino.fruits.plus.BaseActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.models.Ad;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.AdUtils;
import com.norvino.fruits.plus.utils.AnalyticsTracker;
import com.norvino.fruits.plus.utils.BackgroundHelper;
import com.norvino.fruits.plus.utils.PageTransformers;
import com.norvino.fruits.plus.views.PaddingViewPager;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class NodePagerScreen extends BasicFragment implements NodeItemSource {

    NodeItem node;
    ViewPager pager;
    android.support.v4.app.FragmentPagerAdapter pagerAdapter;

    public void setNode(NodeItem node) {
        this.node = node;
    }

    /**
     * Any exception while reading the screen's nodes, such as a missing screen, gives a new empty
     * list, so the pager shows no pages.
     */
    public List<NodeItem> getNodes() {
        try {
            return getScreen().getNodeItems();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    public NodeItem getNodeItem() {
        // A node from setNode is used first; otherwise the node is looked up from the NODE_ID
        // argument and cached in the field.
        Bundle args = getArguments();
        if (node == null && args != null) {
            String nodeId = args.getString("NODE_ID");
            node = App.get().node(nodeId);
        }

        return node;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pager_fragment;
    }

    public android.support.v4.app.FragmentPagerAdapter createAdapter() {
        return new NodePagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pagerAdapter = createAdapter();

        Screen screen = getScreen();
        // The padded pager is used only for the DefaultTransformer name with padding enabled.
        // Every other case, including a missing screen, uses the plain pager and hides the other
        // view.
        if (getScreen() != null && "DefaultTransformer".equals(screen.getPagerTransformer()) && screen.isPaddingPager()) {
            pager = (ViewPager) view.findViewById(R.id.pager2);
            PaddingViewPager paddingViewPager = (PaddingViewPager) pager;

            // The page margin is at least 20dp: 32.7 becomes 32dp, while 12 or 20 give 20dp.
            if (screen.getPagerPaddingValue() > 20) {
                paddingViewPager.setPageMargin(SizeUtils.dp2px((int) screen.getPagerPaddingValue()));
            } else {
                paddingViewPager.setPageMargin(SizeUtils.dp2px(20));
            }

            BackgroundHelper.setViewHidden(pager, false);
            BackgroundHelper.setViewHidden(view.findViewById(R.id.pager), true);
            // Set before applyMargins runs further down.
            setNoMargins(true);
        } else {
            pager = (ViewPager) view.findViewById(R.id.pager);
            BackgroundHelper.setViewHidden(pager, false);
            BackgroundHelper.setViewHidden(view.findViewById(R.id.pager2), true);

            // The transformer class is found by the screen's transformer name and built through
            // its no-argument constructor. Unknown names or a failed construction leave the
            // pager's default paging. Passing true draws pages from last to first.
            Class pageTransformer = PageTransformers.getTransformers().get(screen != null ? screen.getPagerTransformer() : null);
            if (pageTransformer != null) {
                ViewPager.PageTransformer transformer = null;

                try {
                    transformer = (ViewPager.PageTransformer) pageTransformer.newInstance();
                } catch (Exception e) {
                    com.orhanobut.logger.Logger.e(e, e.getMessage());
                }

                if (transformer != null) {
                    pager.setPageTransformer(true, transformer);
                }
            }
        }

        applyMargins((ViewGroup) view);

        pager.setAdapter(pagerAdapter);

        if (screen != null && screen.isShowPagerIndicator()) {
            CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.indicator_default);
            BackgroundHelper.setViewHidden(circleIndicator, false);
            circleIndicator.setVisibility(View.VISIBLE);
            circleIndicator.setViewPager(pager);
        } else {
            BackgroundHelper.setViewHidden(view.findViewById(R.id.indicator_default), true);
        }

        try {
            // A node missing from the list gives index -1, which ViewPager treats as the first
            // page.
            int index = getNodes().indexOf(getNodeItem());
            pager.setCurrentItem(index);
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e, e.getMessage());
        }
        // The listener is added after the first jump, so moving to the starting node does not call
        // selectNode.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectNode(position);
            }
        });
    }

    public void selectNode(int position) {
        // The page position indexes the same getNodes() list the adapter builds its pages from.
        node = getNodes().get(position);
        NodeItem.selected(node);
        refreshUi();
    }

    public BasicFragment getCurrentFragment() {
        // Rebuilds the tag FragmentPagerAdapter gives its pages: pager id 7 on page 2 gives
        // android:switcher:7:2. Returns null when no such page exists or any step fails.
        try {
            return (BasicFragment) getChildFragmentManager().findFragmentByTag(makeFragmentTag(pager.getId(), pager.getCurrentItem()));
        } catch (Exception e) {
            return null;
        }
    }

    class NodePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        NodePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        public BasicFragment createFragment(int position) {
            // Each page is a node item fragment with its title hidden; a RelatedNodesScreen page,
            // for example, then skips its own options menu and style color.
            BasicFragment nodeFragment = FragmentFactory.createNodeItemFragment(getNodes().get(position));
            nodeFragment.setTitleHidden(true);
            return nodeFragment;
        }

        @Override
        public int getCount() {
            // Falls back to 0 pages if the node list cannot be read.
            try {
                return getNodes().size();
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    protected boolean hasFabMenu() {
        // The floating menu comes from the current node's view settings, and any failure means no
        // menu.
        try {
            return !AppHelper.isEmptyValue(getNodeItem().nodeView2().getFabMenu());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected List<com.norvino.fruits.plus.models.MenuItem> getFabMenuItems() {
        try {
            return getNodeItem().nodeView2().getFabMenu();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    protected void showInterstitialAd() {
        try {
            // Ad failures are logged and reported but never rethrown, so opening the page carries
            // on.
            AdUtils.showInterstitial((BaseActivity) getActivity(), getScreen(), Ad.Mode.NODE, Ad.Behavior.ON_OPEN);
        } catch (Exception e) {
            com.orhanobut.logger.Logger.d(e.getMessage(), e);
            AnalyticsTracker.trackError("onOpenShowInterstitialAd", e);
        }
    }

    @Override
    public String getTitleText() {
        // Title of the current node, or the inherited title when the node or its title is missing.
        try {
            return getNodeItem().getTitle().get();
        } catch (Exception e) {
            return super.getTitleText();
        }
    }

    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
