// Stand-in for the unserved fabrevealmenu library: a view, hidden until its anchor (the FAB) is
// clicked, that shows the given FABMenuItems (icon + title) as a vertical list at its bottom end.
// Picking an item closes the menu and reports the item's id; a click beside the list closes it.
package com.hlab.fabrevealmenu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.model.FABMenuItem;

import java.util.ArrayList;

public class FABRevealMenu extends FrameLayout {

    private final LinearLayout listLayout;
    private final GradientDrawable listBackground = new GradientDrawable();
    private ArrayList<FABMenuItem> menuItems = new ArrayList<>();
    private OnFABMenuSelectedListener listener;
    private int menuBackgroundColor = Color.WHITE;

    public FABRevealMenu(Context context) {
        this(context, null);
    }

    public FABRevealMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FABRevealMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listBackground.setCornerRadius(dp(4));
        listBackground.setColor(menuBackgroundColor);
        listLayout.setBackground(listBackground);
        listLayout.setElevation(dp(6));
        int padding = (int) dp(8);
        listLayout.setPadding(0, padding, 0, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        int margin = (int) dp(16);
        params.setMargins(margin, margin, margin, margin);
        addView(listLayout, params);
        setOnClickListener(v -> closeMenuNow());
        setVisibility(GONE);
    }

    public void setMenuBackgroundColor(int color) {
        menuBackgroundColor = color;
        listBackground.setColor(color);
        buildRows();
    }

    public void setMenuItems(ArrayList<FABMenuItem> items) {
        menuItems = items != null ? items : new ArrayList<>();
        buildRows();
    }

    public void setOnFABMenuSelectedListener(OnFABMenuSelectedListener listener) {
        this.listener = listener;
    }

    /** The anchor's click opens and closes the menu. */
    public void bindAnchorView(View anchor) {
        anchor.setOnClickListener(v -> {
            if (isShowing()) {
                closeMenuNow();
            } else {
                // The menu appears at once in this stub, unlike the fabrevealmenu library, which
                // opens it with a reveal animation from the anchor.
                setVisibility(VISIBLE);
                bringToFront();
            }
        });
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void closeMenu() {
        closeMenuNow();
    }

    /**
     * The menu is hidden at once, so closeMenu and a click beside the list take effect with no
     * closing animation, unlike the library's animated close.
     */
    private void closeMenuNow() {
        setVisibility(GONE);
    }

    private void buildRows() {
        listLayout.removeAllViews();
        int textColor = ColorUtils.calculateLuminance(menuBackgroundColor) > 0.5 ? Color.BLACK : Color.WHITE;
        int rowPadding = (int) dp(12);
        int iconSize = (int) dp(24);
        for (final FABMenuItem item : menuItems) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(rowPadding * 4 / 3, rowPadding, rowPadding * 2, rowPadding);
            row.setClickable(true);

            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getIconDrawable());
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMarginEnd(rowPadding);
            row.addView(icon, iconParams);

            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setTextColor(textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            row.setOnClickListener(v -> {
                closeMenuNow();
                if (listener != null) {
                    listener.onMenuItemSelected(v, item.getId());
                }
            });
            listLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
