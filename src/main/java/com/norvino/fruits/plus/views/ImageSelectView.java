/*
 * A horizontal form row: a label takes the free width, and an image button starts a chooser for
 * one or more images. Only the view that asked last is remembered, through a static weak reference
 * set just before the chooser opens. onImagesPicked fills that view's list. It takes no request
 * code, so whoever receives the activity result decides which results to forward.
 */
package com.norvino.fruits.plus.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppQurApplication;
import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Form field with a label and a button that asks the hosting activity for images
 * (ACTION_GET_CONTENT, image/*). The activity's result comes back through onImagesPicked to the
 * view that asked last; the chosen uris are kept in getUriList().
 */
public class ImageSelectView extends LinearLayout {

    /**
     * Request code passed to startActivityForResult, so the activity can recognise this picker's
     * result.
     */
    public static final int REQUEST_CODE = 4711;

    private final AppCompatTextView labelView;
    /**
     * Each successful pick replaces this list's contents rather than appending. getUriList returns
     * this same list.
     */
    private final List<Uri> uriList = new ArrayList<>();
    /**
     * Weak, so a view that goes away while the chooser is open can still be collected;
     * onImagesPicked then finds null and does nothing.
     */
    private static WeakReference<ImageSelectView> asking = new WeakReference<>(null);

    public ImageSelectView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        labelView = new AppCompatTextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Zero width with weight 1 lets the label fill whatever space the button leaves.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        AppCompatImageButton button = new AppCompatImageButton(context);
        button.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_images).color(Color.DKGRAY).sizeDp(24));
        button.setOnClickListener(v -> pickImages());
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public List<Uri> getUriList() {
        return uriList;
    }

    private void pickImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE lets the picker return several images as clip data.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Context context = getContext();
        // When the view's context is not an activity, the app's current activity starts the
        // chooser instead.
        Activity activity = context instanceof Activity ? (Activity) context : AppQurApplication.getCurrentActivity();
        // Set before starting, so the result goes to this view even if another view asked earlier.
        asking = new WeakReference<>(this);
        // A failure to start the chooser is only logged, and uriList keeps its old contents.
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
        } catch (Exception e) {
            Logger.e(e, "ImageSelectView");
        }
    }

    /** The picker's result (one uri, or several as clip data) replaces the asking view's choice. */
    public static void onImagesPicked(int resultCode, Intent data) {
        ImageSelectView view = asking.get();
        // A cancelled or empty result leaves the earlier choice in place.
        if (view == null || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        view.uriList.clear();
        // Several images arrive as clip data; when clip data is present, getData is not read.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                view.uriList.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            view.uriList.add(data.getData());
        }
    }
}
