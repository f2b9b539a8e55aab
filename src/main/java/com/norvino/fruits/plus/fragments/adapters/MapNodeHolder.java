/*
 * Shows a node as a static map. The node's second title is taken as an address and encoded into a
 * Google Static Maps image request that Glide loads. A tap on the image opens a Google Maps search
 * for the same address. bind and renderContent replace the base versions, so only the body text,
 * the map image, the card style and the background are drawn. The title, favourite, voice and
 * custom-action controls are not rendered here, and the card's click listener is not cleared on
 * bind.
 */
package com.norvino.fruits.plus.fragments.adapters;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.GlideApp;
import com.norvino.fruits.plus.lib.ClickListener;
import com.norvino.fruits.plus.models.ImageSimple;
import com.norvino.fruits.plus.models.Node;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.utils.BackgroundHelper;
import com.norvino.fruits.plus.utils.CardViewUtils;
import com.norvino.fruits.plus.utils.LinkOpener;
import com.norvino.fruits.plus.utils.TextViewHelper;

public class MapNodeHolder extends NodeHolder {
    public MapNodeHolder(View itemView, NodeItem nodeItem) {
        super(itemView, nodeItem);
    }

    @Override
    public void bind(Node node, int position) {
        this.node = node;
        this.position = position;
        renderContent();
    }

    @Override
    protected void renderContent() {
        NodeView tempNodeView = resolveNodeView();
        // The body is hidden when the view settings ask for it or when the body text is blank; the
        // base class hides it only on the setting.
        if ((tempNodeView != null && tempNodeView.isHideBody())
                || AppHelper.isBlankString(node.body())) {
            BackgroundHelper.setViewHidden(description, true);
        } else {
            TextViewHelper.setHtmlText(description, node.body(), true);
        }

        // The map is always requested and shown, whatever the view's hide-image setting says.
        renderImage(node, tempNodeView);

        if (tempNodeView != null && tempNodeView.isFlat()) {
            CardViewUtils.applyFlatCardStyle(tempNodeView, cardView);
        } else {
            CardViewUtils.applyCardStyle(tempNodeView, cardView);
        }

        if (tempNodeView != null && tempNodeView.isTransparentLayout()) {
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            backgroundOverridden = false;
        } else if (tempNodeView != null && tempNodeView.getBackground() != null
                && tempNodeView.getBackground().getType() == ImageSimple.Type.COLOR) {
            cardView.setCardBackgroundColor(Color.parseColor(tempNodeView.getBackground().getColor()));
            backgroundOverridden = false;
        } else if (!backgroundOverridden) {
            cardView.setCardBackgroundColor(Color.WHITE);
            backgroundOverridden = true;
        }
    }

    @Override
    void renderImage(Node node, NodeView tempNodeView) {
        // The address is URI-encoded twice, once for the map centre and once for the red marker,
        // so spaces and commas in it cannot break the query string.
        String address = node.title2();
        String url = "https://maps.googleapis.com/maps/api/staticmap?center="
                + Uri.encode(address)
                + "&zoom=17&size=640x400&maptype=roadmap"
                + "&markers=color:red|"
                + Uri.encode(address)
                + "&key=YOUR_GOOGLE_MAPS_API_KEY";

        BackgroundHelper.setViewHidden(image, false);

        GlideApp.getGlideRequests(AppQurApplication.getInstance()).load(url).centerCrop().into(image);

        image.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // The search link is built from the same encoded address as the map image, so
                    // the opened search matches the marker.
                    String mapUrl = "https://www.google.com/maps/search/" + Uri.encode(address);
                    LinkOpener.open(mapUrl);
                } catch (Exception ex) {
                    // A failure to open the link is only logged at debug level, and the tap then
                    // does nothing.
                    Logger.d(ex.getMessage(), ex);
                }
            }
        });
    }
}
