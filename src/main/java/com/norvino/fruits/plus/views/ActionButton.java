/*
 * Inflates a row holding an icon and a label, and binds one IconAction to it. The icon is loaded
 * and sized, the label is set from HTML text, and a touch listener runs the action. A null action
 * hides the whole button. When a TagProvider is given, its tag is stored on the action while
 * binding, before any touch happens.
 */
package com.norvino.fruits.plus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.lib.touch.TouchListener;
import com.norvino.fruits.plus.models.IconAction;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.ImageLoader;
import com.norvino.fruits.plus.utils.TextViewHelper;

public class ActionButton extends LinearLayout {
    ImageView iconView;
    TextView labelView;

    IconAction iconAction;

    public ActionButton(Context context) {
        // Passes null attributes and style 0, so no XML attributes apply to a button built in
        // code.
        this(context, null, 0);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    void initViews() {
        inflate(getContext(), R.layout.action_button, this);
        iconView = (ImageView) findViewById(R.id.action_icon);
        labelView = (TextView) findViewById(R.id.action_label);
    }

    /**
     * iconSize is in dp and becomes the pixel width and height of the icon. The touch listener is
     * set only when the action carries a non-null action, so such a button shows but does nothing
     * on touch.
     */
    public void bind(IconAction iconAction, int iconSize, TagProvider tagProvider) {
        this.iconAction = iconAction;
        if (iconAction == null) {
            setVisibility(GONE);
            return;
        }

        ImageLoader.displayImage(iconAction.getIcon(), iconView);
        // The size is applied only if the icon view is visible after loading; a hidden icon keeps
        // its layout size.
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams iconLayout = iconView.getLayoutParams();
            iconLayout.width = SizeUtils.dp2px(iconSize);
            iconLayout.height = SizeUtils.dp2px(iconSize);
            iconView.setLayoutParams(iconLayout);
        }
        TextViewHelper.setHtmlText(labelView, iconAction.getLabel(), true);

        if (iconAction.getAction() != null) {
            if (tagProvider != null) {
                // The tag is read once here and stored on the shared model object, not fetched
                // again at touch time.
                iconAction.setTag(tagProvider.getTag());
            }
            setOnTouchListener(new TouchListener(
                    v -> runAction(iconAction, v)
            ));
        }
    }

    private static void runAction(IconAction iconAction, View view) {
        ActionUtils.consumeAction(iconAction.getAction(), true);
    }

    /**
     * Supplies an object stored on each bound IconAction as its tag.
     */
    public interface TagProvider {
        Object getTag();
    }
}
