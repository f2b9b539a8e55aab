/*
 * Builds a form view from the screen's FormBuilder and adds it to the container. The surrounding
 * card is flattened when the screen's node view is flat or missing. The caption goes into the card
 * layout and the top container, not into the views passed in.
 */
package com.norvino.fruits.plus.fragments;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.FormBuilder;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.views.FormView;

public class FormFragment extends ContainerScreen {

    public FormFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FormBuilder formBuilder = getScreen().getFormBuilder();

        FormView formView = new FormView(getContext());
        formView.buildForm(formBuilder);

        container.addView(formView, formView.defaultLayoutParams());

        // Item view settings take priority over the general node view. If neither is set, the form
        // counts as flat.
        NodeView nodeView = getScreen().getAllNodeItemView() == null ? getScreen().getAllNodeView() : getScreen().getAllNodeItemView();
        boolean isFlat = nodeView == null || nodeView.isFlat();

        setCardFlat(isFlat);
    }

    void setCardFlat(boolean value) {
        // The cast throws ClassCastException if screenLayout is not a CardView.
        CardView cardView = (CardView) this.screenLayout;

        // Only flattening is done here; false leaves the card's settings unchanged.
        if (value) {
            cardView.setUseCompatPadding(false);
            cardView.setCardElevation(0);
            cardView.setMaxCardElevation(0);
            cardView.setRadius(0);
        }
    }

    @Override
    public void addCaption(ViewGroup captionContainer, View rootView) {
        // The arguments passed in are ignored; the caption goes to screenLayout and topContainer
        // instead.
        super.addCaption(screenLayout, topContainer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_form_layout;
    }
}
