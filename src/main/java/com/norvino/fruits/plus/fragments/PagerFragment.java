/*
 * Displays a screen's nodes as swipeable cards in a view pager, with optional previous and next
 * image buttons and optional automatic speech or sound for the shown node. The outer fragment
 * resolves its current node lazily, sizes the pager from the screen's margin and padding in dp,
 * and calls playAutoAudio once the view is built and again on each selectNode. NodePagerAdapter
 * builds a NodePageFragment for each position from getNodes(). It passes the node and screen both
 * as fields and as ids in arguments, so a page can look them up again through App when its fields
 * are empty.
 */
package com.norvino.fruits.plus.fragments;

import static com.norvino.fruits.plus.AppHelper.isEmptyValue;
import static com.norvino.fruits.plus.utils.FilePathUtils.resolvePath;
import static com.norvino.fruits.plus.utils.TextViewHelper.setHtmlText;
import static com.norvino.fruits.plus.utils.SoundPlayer.playSource;
import static com.norvino.fruits.plus.utils.TtsUtils.speakAction;
import static com.norvino.fruits.plus.utils.BackgroundHelper.setViewHidden;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.IconAction;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ImageLoader;
import com.norvino.fruits.plus.views.ActionGroup;

/**
 * Shows the screen's nodes in a pager, one card per node.
 */
public class PagerFragment extends NodePagerScreen {

    @Override
    public NodeItem getNodeItem() {
        // Resolves the node once and caches it in node, first from the NODE_ID argument and then
        // from the screen's pager-selected node id. Once node is set, later calls return it
        // without a lookup. It stays null when neither source finds a node.
        Bundle args = getArguments();
        if (node == null && args != null) {
            String nodeId = args.getString("NODE_ID");
            node = App.get().node(nodeId);
        }
        if (node == null && screen.getPagerSelectedNode() != null) {
            node = App.get().node(screen.getPagerSelectedNode());
        }
        return node;
    }

    @Override
    public FragmentPagerAdapter createAdapter() {
        // Uses the child fragment manager so the page fragments are nested inside this fragment
        // rather than held by the activity.
        return new NodePagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Margins are set only when the pager's layout params can hold them. Values are in dp and
        // converted to pixels, so a left margin of 8 becomes 8 times the display density in px.
        if (screen.getMargin() != null && pager.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
            p.setMargins(SizeUtils.dp2px(screen.getMargin().getLeft()), SizeUtils.dp2px(screen.getMargin().getTop()),
                SizeUtils.dp2px(screen.getMargin().getRight()), SizeUtils.dp2px(screen.getMargin().getBottom()));
            pager.setLayoutParams(p);
        }

        if (screen.getPadding() != null) {
            // Padding goes on the root view, not the pager, so it surrounds both the pager and the
            // button row.
            view.setPadding(SizeUtils.dp2px(screen.getPadding().getLeft()), SizeUtils.dp2px(screen.getPadding().getTop()),
                SizeUtils.dp2px(screen.getPadding().getRight()), SizeUtils.dp2px(screen.getPadding().getBottom()));
        }

        ViewGroup vgButtons = (ViewGroup) view.findViewById(R.id.buttons);
        // The button row is shown when at least one image is set. Auto audio for the first page is
        // started after it, with or without button images.
        if (screen.getPagerPreviousImage() == null && screen.getPagerNextImage() == null) {
            setViewHidden(vgButtons, true);
        } else {
            setViewHidden(vgButtons, false);

            ImageView btnPrev = (ImageView) view.findViewById(R.id.prev_button);
            ImageView btnNext = (ImageView) view.findViewById(R.id.next_button);
            // Any image that loads as an icon drawable is resized to 50 dp, giving icon buttons a
            // fixed size; other drawables are left as loaded.
            ImageLoader.displayImage(screen.getPagerPreviousImage(), btnPrev);
            if (btnPrev.getDrawable() instanceof IconicsDrawable) {
                ((IconicsDrawable) btnPrev.getDrawable()).sizeDp(50);
            }
            ImageLoader.displayImage(screen.getPagerNextImage(), btnNext);
            if (btnNext.getDrawable() instanceof IconicsDrawable) {
                ((IconicsDrawable) btnNext.getDrawable()).sizeDp(50);
            }

            btnPrev.setOnClickListener(this::goPrevious);
            btnNext.setOnClickListener(this::goNext);
        }
        playAutoAudio();
    }

    private void goPrevious(View v) {
        // On the first page prevItem is -1, so the click does nothing.
        int prevItem = pager.getCurrentItem() - 1;
        if (prevItem < 0) {
            return;
        }
        pager.setCurrentItem(prevItem, true);
    }

    private void goNext(View v) {
        int nextItem = pager.getCurrentItem() + 1;
        // Stops at the last page. The bound is the same getNodes() count that the adapter's getCount()
        // reports.
        if (nextItem >= getNodes().size()) {
            return;
        }
        pager.setCurrentItem(nextItem, true);
    }

    @Override
    public void selectNode(int itemIndex) {
        // Auto audio is replayed on every page selection, after the base handling.
        super.selectNode(itemIndex);
        playAutoAudio();
    }

    /**
     * Plays at most one automatic action for the current node. It takes the node's own view, or
     * the screen's all-node view as a fallback, and walks its custom actions in order. It stops at
     * the first text-to-speech action or at the first play-sound action that has a file name.
     */
    void playAutoAudio() {
        // Does nothing when auto play is off for the screen or no node resolves.
        if (!getScreen().isPagerAutoPlayAudioTts() || getNodeItem() == null) {
            return;
        }

        NodeView nodeItemView = null;
        if (getNodeItem().getNodeItemView() == null) {
            nodeItemView = getScreen().getAllNodeItemView();
        } else {
            nodeItemView = getNodeItem().getNodeItemView();
        }

        if (nodeItemView == null || isEmptyValue(nodeItemView.getCustomActions())) {
            return;
        }

        for (IconAction iconAction : nodeItemView.getCustomActions()) {
            if (iconAction == null || iconAction.getAction() == null) {
                continue;
            }
            if (iconAction.isActionType(Action.Type.TEXT_TO_SPEECH)) {
                speakAction(iconAction.getAction());
                break;
            } else if (iconAction.isActionType(Action.Type.PLAY_SOUND)) {
                // A sound action without a file or file name is skipped and the loop moves on to
                // the next action. A named file is resolved to a path before it plays.
                if (iconAction.getAction().getArgumentFile() != null && iconAction.getAction().getArgumentFile().getName() != null) {
                    playSource(AppQurApplication.getInstance(), resolvePath(iconAction.getAction().getArgumentFile().getName()));
                    break;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.pager_list_screen_fragment;
    }

    /**
     * createPage(position) builds a new page on each call and getCount() returns the node count, so both must read
     * the same getNodes() list.
     */
    class NodePagerAdapter extends FragmentPagerAdapter {

        public NodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Sets NODE_ID and SCREEN_ID as arguments as well as the fields, because arguments survive
         * when the system recreates the fragment while plain fields come back empty. The position
         * must be within getNodes(), or get throws IndexOutOfBoundsException.
         */
        public NodePageFragment createPage(int position) {
            NodeItem node = getNodes().get(position);
            NodePageFragment f = new NodePageFragment();
            Bundle args = new Bundle();
            args.putString("NODE_ID", node.getId());
            args.putString("SCREEN_ID", getScreen().getMachineName());
            f.setArguments(args);
            f.setNode(node);
            f.setScreen(getScreen());
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a fresh page on each call. FragmentPagerAdapter asks for one only when no
            // fragment for that position is already attached.
            return createPage(position);
        }

        @Override
        public int getCount() {
            return getNodes().size();
        }
    }

    /**
     * Instances of this class are fragments representing a single object in our collection.
     */
    public static class NodePageFragment extends Fragment {
        /**
         * Set by the adapter. It is null after recreation until getNode or getScreen reloads it
         * from the arguments.
         */
        NodeItem node;
        Screen screen;

        public void setNode(NodeItem node) {
            this.node = node;
        }

        public void setScreen(Screen screen) {
            this.screen = screen;
        }

        /**
         * Looks up the NODE_ID argument only while the field is empty and caches the result;
         * getScreen does the same with SCREEN_ID.
         */
        public NodeItem getNode() {
            Bundle args = getArguments();
            if (node == null && args != null) {
                String nodeId = args.getString("NODE_ID");
                node = App.get().node(nodeId);
            }
            return node;
        }

        public Screen getScreen() {
            Bundle args = getArguments();
            if (screen == null && args != null) {
                String screenId = args.getString("SCREEN_ID");
                screen = App.get().screen(screenId);
            }
            return screen;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Builds one card: image, title, second title and body as HTML, then action buttons,
            // then background and hide flags. These come from the node's own view, or from the
            // screen's all-node view when the node has none.
            CardView rootView = (CardView) inflater.inflate(
                R.layout.pager_node_fragment, container, false);

            NodeItem node = getNode();
            NodeView nodeItemView = null;
            if (node.getNodeItemView() == null) {
                nodeItemView = getScreen().getAllNodeItemView();
            } else {
                nodeItemView = node.getNodeItemView();
            }

            ImageView imgView = (ImageView) rootView.findViewById(R.id.node_image);

            ImageLoader.displayImage(node.getImage(), imgView);
            // A custom image height is used only when the image is visible and at least 10 dp. A
            // height of 120 becomes dp2px(120) px, while 5 keeps the layout's own height.
            if (imgView.getVisibility() == View.VISIBLE && getNode().getImageHeight() >= 10) {
                ViewGroup.LayoutParams p = imgView.getLayoutParams();
                p.height = SizeUtils.dp2px(getNode().getImageHeight().floatValue());
                imgView.setLayoutParams(p);
            }

            TextView txtTitle = (TextView) rootView.findViewById(R.id.node_title);
            setHtmlText(txtTitle, node.title(), true);

            TextView txtAdditional = (TextView) rootView.findViewById(R.id.node_additional);
            setHtmlText(txtAdditional, node.title2(), true);

            TextView txtBody = (TextView) rootView.findViewById(R.id.node_body);
            setHtmlText(txtBody, node.body(), true);

            ActionGroup group = (ActionGroup) rootView.findViewById(R.id.action_group);
            if (nodeItemView != null && !isEmptyValue(nodeItemView.getCustomActions())) {
                // Buttons are sized 40, and getNode is passed as a callback so the group can read
                // this page's node.
                group.populate(nodeItemView.getCustomActions(), 40, this::getNode);
            } else {
                setViewHidden(group, true);
            }

            // Title and second title share the isHideTitle flag. The image is only ever hidden
            // here, never made visible, so otherwise its visibility stays as displayImage left it.
            if (nodeItemView != null) {
                com.norvino.fruits.plus.utils.BackgroundHelper.applyBackground(nodeItemView.getBackground(), rootView);

                setViewHidden(rootView.findViewById(R.id.node_title), nodeItemView.isHideTitle());
                setViewHidden(rootView.findViewById(R.id.node_additional), nodeItemView.isHideTitle());
                setViewHidden(rootView.findViewById(R.id.node_body), nodeItemView.isHideBody());
                if (nodeItemView.isHideImage()) {
                    setViewHidden(imgView, true);
                }
            }

            return rootView;
        }
    }
}
