/*
 * Shows a screen or a single node inside a dialog with a coloured title bar and a close icon. Node
 * and screen come from the setters or, when those are empty, from the NODE_ID and SCREEN_ID
 * arguments through App. If no screen is found, the node's own screen is used. onCreateView builds
 * the title bar, onViewCreated puts the node or screen fragment into the layout, and onResume
 * sizes the window.
 */
package com.norvino.fruits.plus.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.orhanobut.logger.Logger;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.DialogHelper;
import com.norvino.fruits.plus.utils.ThemeUtils;

public class ScreenDialogFragment extends DialogFragment {
    NodeItem node;
    Screen screen;
    RelativeLayout dialogLayout;
    ImageView closeButton;
    RelativeLayout titleLayout;
    TextView titleView;

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void setNode(NodeItem node) {
        this.node = node;
    }

    /**
     * Tries the field, then the SCREEN_ID argument, then the node's screen, so a node must be
     * available when neither of the first two gives a screen.
     */
    public Screen getScreen() {
        Bundle args = getArguments();
        if (screen == null && args != null) {
            String screenId = args.getString("SCREEN_ID");
            screen = App.get().screen(screenId);
        }
        if (screen == null) {
            screen = getNode().getScreen();
        }
        return screen;
    }

    /**
     * Returns null when no node was set and the NODE_ID argument finds none; that null case
     * selects the screen path in onCreateView and onViewCreated.
     */
    public NodeItem getNode() {
        Bundle args = getArguments();
        if (node == null && args != null) {
            String nodeId = args.getString("NODE_ID");
            node = App.get().node(nodeId);
        }
        return node;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title so only the layout's own title bar shows. requestFeature has to
        // run before content is set, which is why it happens in onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_as_dialog, container, false);

        dialogLayout = (RelativeLayout) root.findViewById(R.id.dialog);

        String color = null;

        titleLayout = (RelativeLayout) root.findViewById(R.id.title_layout);

        titleView = (TextView) root.findViewById(R.id.title);
        titleView.setTextColor(ThemeUtils.tintColor);

        // The bar uses the screen's primary colour, or the app's when the screen has none.
        // getScreen has already cached the screen in the field that the next line reads.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        if (getScreen().getStyleColor() != null) {
            color = screen.getStyleColor().getColorPrimary();
        } else {
            color = App.get().getStyleColor().getColorPrimary();
        }

        titleLayout.setBackgroundColor(Color.parseColor(color));

        titleView.setText(getScreen().title());

        closeButton = (ImageView) root.findViewById(R.id.close);

        closeButton.setOnClickListener(ScreenDialogFragment::onCloseClick);
        closeButton.setImageDrawable(
            new IconicsDrawable(AppQurApplication.getInstance())
                .icon(GoogleMaterial.Icon.gmd_close)
                .sizeDp(22)
                .paddingDp(5)
                .color(ThemeUtils.tintColor)
        );

        // With a node, only its nodeView2 hide-title flag can hide the bar. The screen's
        // hide-action-bar flag applies only when there is no node.
        if (getNode() != null) {
            if (node.nodeView2() != null && node.nodeView2().isHideTitle()) {
                titleLayout.setVisibility(View.GONE);
            }
        } else if (screen.isHideActionbar()) {
            titleLayout.setVisibility(View.GONE);
        }

        return root;
    }

    private static void onCloseClick(View v) {
        DialogHelper.dismissDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inner fragment's title, margins and toolbar are switched off because the dialog
        // provides its own title bar.
        BasicFragment f = null;
        if (getNode() != null) {
            f = FragmentFactory.createNodeFragment(getNode());
        } else {
            f = FragmentFactory.createScreenFragment(getScreen());
        }
        f.setTitleHidden(true);
        f.setNoMargins(true);
        f.setHideToolbar(true);

        // Replaces whatever fragment is already in the layout container and tags the new one with
        // its own fragment tag.
        getChildFragmentManager().beginTransaction().replace(R.id.layout, f, f.getFragmentTag()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The window is five sixths of the screen width and two thirds of its height, so a
            // 1080×1920 screen gives 900×1280. Any exception is logged, and the dialog keeps its
            // default size.
            int width = ScreenUtils.getScreenWidth() - (ScreenUtils.getScreenWidth() / 6);
            int height = ScreenUtils.getScreenHeight() - (ScreenUtils.getScreenHeight() / 3);
            getDialog().getWindow().setLayout(width, height);
        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
        }
    }
}
