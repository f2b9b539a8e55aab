/*
 * Base for screens that place content in a container view, with two extra slots above and below
 * it. onViewCreated looks up the layout views and turns the screen's margin into padding on the
 * outer layout and its padding into padding on the inner container, then adds the caption.
 * getContainer later hands out the top or bottom slot and records it in currentContainer.
 */
package com.norvino.fruits.plus.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.NodeItemClick;

public abstract class ContainerScreen extends ScreenFragment implements ItemContainerProvider {

    protected ViewGroup screenLayout;
    protected LinearLayout topContainer, bottomContainer, currentContainer, container;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screenLayout = (ViewGroup) view.findViewById(R.id.screen_layout);
        container = (LinearLayout) view.findViewById(R.id.container);
        topContainer = (LinearLayout) view.findViewById(R.id.top_container);
        bottomContainer = (LinearLayout) view.findViewById(R.id.bottom_container);

        // Each side is converted from dp to pixels and rounded to the nearest pixel: 5dp at
        // density 1.5 gives 7.5 + 0.5 = 8px. The screen field is read without a null check, so it
        // must already be set when this runs.
        float scale = getResources().getDisplayMetrics().density;
        if (this.screen.getMargin() != null) {
            screenLayout.setPadding(
                    (int) (this.screen.getMargin().getLeft() * scale + 0.5f),
                    (int) (this.screen.getMargin().getTop() * scale + 0.5f),
                    (int) (this.screen.getMargin().getRight() * scale + 0.5f),
                    (int) (this.screen.getMargin().getBottom() * scale + 0.5f));
        }
        if (this.screen.getPadding() != null) {
            container.setPadding(
                    (int) (this.screen.getPadding().getLeft() * scale + 0.5f),
                    (int) (this.screen.getPadding().getTop() * scale + 0.5f),
                    (int) (this.screen.getPadding().getRight() * scale + 0.5f),
                    (int) (this.screen.getPadding().getBottom() * scale + 0.5f));
        }

        addCaption(screenLayout, container);
    }

    @Override
    public ViewGroup getContainer(NodeItemClick.ViewLocation location, Integer minHeight) {
        // Any location other than TOP, including null, selects the bottom slot.
        if (location == NodeItemClick.ViewLocation.TOP) {
            currentContainer = topContainer;
        } else {
            currentContainer = bottomContainer;
        }

        // A minHeight of 0 or more, in dp, replaces the slot's height, and a negative value keeps
        // the current height.
        if (minHeight >= 0) {
            ViewGroup.LayoutParams params = currentContainer.getLayoutParams();
            params.height = SizeUtils.dp2px(minHeight);
            currentContainer.setLayoutParams(params);
        }

        return currentContainer;
    }
}
