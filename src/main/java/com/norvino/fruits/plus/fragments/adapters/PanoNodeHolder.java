/*
 * Renders a node as a 360° panorama preview and links each bound preview into a chain of PanoItem
 * entries held by a PanoListener. renderImage shows the node's image, or the http second title of
 * a PANO360 node, and records which source should open. It then appends a new PanoItem after the
 * listener's current one and passes the new item to onPanoSelected. Tapping the preview, or an
 * auto-open flag on the node, sets the static PanoItem.current and starts Pano360ViewerActivity
 * from the current activity.
 */
package com.norvino.fruits.plus.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.Pano360ViewerActivity;
import com.norvino.fruits.plus.models.Node;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.models.PanoItem;
import com.norvino.fruits.plus.utils.BackgroundHelper;
import com.norvino.fruits.plus.utils.FilePathUtils;
import com.norvino.fruits.plus.utils.ImageLoader;

public class PanoNodeHolder extends NodeHolder {

    PanoListener listener;

    public PanoNodeHolder(View itemView, NodeItem nodeItem, PanoListener listener) {
        super(itemView, nodeItem);
        this.listener = listener;
    }

    @Override
    public void bind(Node node, int position) {
        this.node = node;
        this.position = position;
        renderContent();
    }

    @Override
    void renderImage(Node node, NodeView tempNodeView) {

        String imageToOpen = null;
        String title2 = node.title2();

        if (node.getImage() != null) {
            ImageLoader.displayImage(node.getImage(), image, true);
            if (image.getVisibility() == View.VISIBLE && node.getImageHeight() >= 10) {
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.height = SizeUtils.dp2px(node.getImageHeight().floatValue());
                image.setLayoutParams(params);
            }
            // The path to open is resolved from the image file's name; an image object without a
            // file leaves it null.
            if (node.getImage() != null && node.getImage().getImage() != null) {
                imageToOpen =
                        FilePathUtils.resolvePath(node.getImage().getImage().getName());
            }
        } else if (node.getNodeType()
                == NodeItem.Type.PANO360 && title2 != null && title2.startsWith("http")) {
            ImageLoader.displayUrlOrPath(title2, image, true);
            imageToOpen = title2;
        } else {
            BackgroundHelper.setViewHidden(image, true);
        }
        // For a PANO360 node with an http title2, that URL is what opens, even when a node image
        // was displayed.
        if (node.getNodeType()
                == NodeItem.Type.PANO360 && title2 != null && title2.startsWith("http")) {
            imageToOpen = title2;
        }

        PanoItem current = new PanoItem();
        current.setLink(imageToOpen);

        // add to pano
        if (listener.getPanoItem() != null) {
            // Each bind links the new item after the one the listener currently holds, so
            // panoramas bound in order form a forward chain.
            listener.getPanoItem().setNext(current);
        }
        listener.onPanoSelected(current);

        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(v -> openPano(current, v));

        // The static tryingToOpen flag is checked and set together, so only the first auto-open
        // node starts the viewer. The launch is posted 500 ms later on the current thread's
        // looper.
        if (node.isPanoAutoOpen() && !PanoItem.tryingToOpen) {
            PanoItem.tryingToOpen = true;
            PanoItem.current = current;
            new Handler().postDelayed(() -> launchPanoViewer(), 500);
        }
    }

    private void openPano(PanoItem current, View v) {
        PanoItem.current = current;
        launchPanoViewer();
    }

    /**
     * Does nothing when there is no current activity.
     */
    private void launchPanoViewer() {
        Activity activity = AppQurApplication.getCurrentActivity();
        if (activity == null) return;
        Intent intent = new Intent(activity, Pano360ViewerActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Supplied by the list's owner. getPanoItem gives the item the next one is linked after, and
     * onPanoSelected receives each newly built item.
     */
    public interface PanoListener {

        PanoItem getPanoItem();

        void onPanoSelected(PanoItem panoItem);
    }
}
