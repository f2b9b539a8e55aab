package com.norvino.fruits.plus.fragments.adapters;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.orhanobut.logger.Logger;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.ImageViewActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.AppConstants.ColorUtils;
import com.norvino.fruits.plus.fragments.RelatedNodesScreen;
import com.norvino.fruits.plus.fragments.common.DefaultIcons;
import com.norvino.fruits.plus.lib.ClickListener;
import com.norvino.fruits.plus.lib.touch.TouchListener;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.File;
import com.norvino.fruits.plus.models.ImageSimple;
import com.norvino.fruits.plus.models.Node;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.BackgroundHelper;
import com.norvino.fruits.plus.utils.CardViewUtils;
import com.norvino.fruits.plus.utils.FavoriteHelper;
import com.norvino.fruits.plus.utils.ImageLoader;
import com.norvino.fruits.plus.utils.LinkOpener;
import com.norvino.fruits.plus.utils.TextViewHelper;
import com.norvino.fruits.plus.views.ActionGroup;

import java.util.Arrays;

public class NodeHolder extends RecyclerView.ViewHolder {

    /**
     * The item whose nodes this holder shows; its own views and its Screen supply all display
     * settings.
     */
    NodeItem nodeItem;
    CardView cardView;
    TextView title,  subtitle, description;
    ImageView image;

    ImageView favoriteIcon;
    View favoriteIconLayout;

    ImageView voiceIcon;
    View voiceIconLayout;

    View actionLayoutLine;
    ActionGroup actionLayout;

    Node node;
    /**
     * Set by bind; only the row at position 0 draws the voice, favourite and custom-action
     * controls.
     */
    int position;
    /**
     * True while the card shows the default white (or its layout colour, before any override). A
     * transparent or colour override sets it false, so the next plain bind paints white once and
     * sets it back to true.
     */
    boolean backgroundOverridden = true;
    Lifecycle lifecycle;

    public NodeItem getNodeItem() {
        return nodeItem;
    }

    /**
     * Every child view is looked up once here. A layout that lacks one of them yields null, which
     * is why the subtitle, icons and description are checked before being configured.
     */
    public NodeHolder(View itemView, NodeItem nodeItem) {
        super(itemView);
        this.nodeItem = nodeItem;
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        title = (TextView) itemView.findViewById(R.id.item_title);
        subtitle = (TextView) itemView.findViewById(R.id.item_title2);

        // setTextDirection needs API 17, so on older devices the subtitle keeps its default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (subtitle != null) {
                subtitle.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }

        description = (TextView) itemView.findViewById(R.id.item_description);
        image = (ImageView) itemView.findViewById(R.id.item_image);

        favoriteIcon = (ImageView) itemView.findViewById(R.id.item_favorite_icon);
        favoriteIconLayout = itemView.findViewById(R.id.item_favorite_icon_layout);

        voiceIcon = (ImageView) itemView.findViewById(R.id.item_voice_icon);
        voiceIconLayout = itemView.findViewById(R.id.item_voice_icon_layout);

        actionLayoutLine = itemView.findViewById(R.id.action_layout_line);
        actionLayout = (ActionGroup) itemView.findViewById(R.id.action_layout);

        if (favoriteIcon != null) {
            // Taps on the favourite and voice icons are routed through TouchListener to
            // onFavoriteClick and playTtsAction.
            favoriteIcon.setOnTouchListener(new TouchListener(this::onFavoriteClick));
        }
        if (voiceIcon != null) {
            voiceIcon.setOnTouchListener(new TouchListener(this::playTtsAction));
        }
        if (description != null) {
            // LinkMovementMethod lets links inside the HTML body respond to taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    /**
     * Runs the text-to-speech action of the favourite-lookup view; renderVoice has already tagged
     * that action with the bound node. Any failure, including a missing view or action, is logged
     * and ignored.
     */
    private void playTtsAction(View v) {
        try {
            ActionUtils.consume(resolveFavoriteNodeView().ttsAction().getAction());
        } catch (Exception e) {
            Logger.e(e, "Error.");
        }
    }

    /**
     * Settings for the node content: the item's own NodeView first, else the screen-wide node
     * view, else null, which means defaults everywhere.
     */
    public NodeView resolveNodeView() {
        if (nodeItem.getNodeView() != null) return nodeItem.getNodeView();
        if (nodeItem.getScreen() != null) return nodeItem.getScreen().getAllNodeView();
        return null;
    }

    /**
     * A wider lookup, used for the voice, favourite and action controls. After the same two
     * sources as resolveNodeView, it tries the item's node-item view and then the screen's
     * all-node-item view. The screen-wide node view counts only when it is non-null, so a missing
     * one lets the item-level views be tried.
     */
    public NodeView resolveFavoriteNodeView() {

        if (nodeItem.getNodeView() != null) return nodeItem.getNodeView();
        if (nodeItem.getScreen() != null && nodeItem.getScreen().getAllNodeView() != null)
            return nodeItem.getScreen().getAllNodeView();

        if (nodeItem.getNodeItemView() != null)
            return nodeItem.getNodeItemView();
        if (nodeItem.getScreen() != null) return nodeItem.getScreen().getAllNodeItemView();

        return null;
    }

    /**
     * Favourites show unless the resolved view hides the icon, and only when the screen enables
     * them; getScreen() is dereferenced directly, so the item needs a screen at this point.
     */
    boolean isFavoriteShown() {
        return !(resolveFavoriteNodeView() != null && resolveFavoriteNodeView().isHideFavoriteIcon())
                && nodeItem.getScreen().isFavoriteEnable();
    }

    public void bind(Node node, int position) {
        this.node = node;
        this.position = position;
        // A recycled holder may still carry a link listener from an earlier node. It is cleared
        // before rendering, and bindHttpLink or bindActionLink set a new one when the new node is
        // a link.
        if (cardView.isClickable()) {
            cardView.setOnClickListener(null);
        }
        renderContent();
    }

    protected void renderContent() {
        NodeView tempNodeView = resolveNodeView();
        // Text styles left from the previous node are reset before the title is drawn again.
        TextViewHelper.resetTextStyle(title);
        TextViewHelper.resetTextStyle(subtitle);
        renderTitle(node, tempNodeView);
        // Unlike the map holder, a blank body is still passed to setHtmlText here.
        if (tempNodeView != null && tempNodeView.isHideBody()) {
            BackgroundHelper.setViewHidden(description, true);
        } else {
            TextViewHelper.setHtmlText(description, node.body(), true);
        }

        renderImage(node, tempNodeView);
        // The voice, favourite and action controls use the wider favourite lookup, while the
        // title, body, image and card style use resolveNodeView.
        renderVoice(node, resolveFavoriteNodeView());
        renderFavorite(node, resolveFavoriteNodeView());
        renderCustomActions(resolveFavoriteNodeView());

        if (tempNodeView != null && tempNodeView.isFlat()) {
            CardViewUtils.applyFlatCardStyle(tempNodeView, cardView);
        } else {
            CardViewUtils.applyCardStyle(tempNodeView, cardView);
        }

        // Example: a holder bound to a node with a colour background sets the flag to false.
        // Rebound to a plain node, it paints white and sets the flag to true, and a further plain
        // bind changes nothing. Color.parseColor throws on a colour string it cannot parse.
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

    void renderTitle(Node node, NodeView tempNodeView) {
        // HTTP links are tried before app links. Once either one binds, the card is already drawn
        // as a link and the normal title and subtitle are skipped.
        if (bindHttpLink(node)) return;
        if (bindActionLink(node)) return;

        if (tempNodeView != null && tempNodeView.isHideTitle()) {
            BackgroundHelper.setViewHidden(title, true);
            BackgroundHelper.setViewHidden(subtitle, true);
        } else {
            TextViewHelper.setTextAppearanceRes(title, android.R.style.TextAppearance_Large);
            TextViewHelper.bindComponent(title, node.getTitle(), false);
            // Gravity is set in both branches because a recycled title may still hold the previous
            // node's centring.
            if (tempNodeView != null && tempNodeView.isCenterTitle()) {
                title.setGravity(Gravity.CENTER);
            } else {
                title.setGravity(Gravity.TOP);
            }

            String title2 = node.title2();
            // A subtitle that is a URL is hidden rather than shown as text.
            if (title2 != null && title2.startsWith("http")) {
                BackgroundHelper.setViewHidden(subtitle, true);
            } else {
                TextViewHelper.setTextAppearanceRes(subtitle, android.R.style.TextAppearance_Large);
                TextViewHelper.bindComponent(subtitle, node.getTitle2(), true);
            }
        }
    }

    /**
     * Returns true only for a LINK node with a title starting with http. title2 is checked first:
     * with title1 "Docs" and an http title2, title2 becomes the link and "Docs" the label. When
     * both titles are URLs, title2 still wins. A blank label falls back to the URL itself.
     */
    boolean bindHttpLink(Node node) {
        if (node.getNodeType() == NodeItem.Type.LINK) {
            String title1 = node.title();
            String title2 = node.title2();
            String link, label;
            if (title2 != null && title2.startsWith("http")) {
                link = node.title2();
                label = title1;
            } else if (title1 != null && title1.startsWith("http")) {
                link = title1;
                label = title2;
            } else {
                link = null;
                label = null;
            }
            if (link != null && link.startsWith("http")) {
                if (AppHelper.isBlankString(label)) label = link;
                TextViewHelper.setTextAppearanceRes(title, android.R.style.TextAppearance_Large);
                // The title component is bound first, then its text is replaced by the chosen
                // label.
                TextViewHelper.bindComponent(title, node.getTitle(), false);
                title.setText(label);
                if (node.getTitle() == null || node.getTitle().getStyle() == null) {
                    // only apply this style if the link is not using a style
                    title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    title.setTextColor(ColorUtils.accentColor);
                }

                BackgroundHelper.setViewHidden(title, false);
                BackgroundHelper.setViewHidden(subtitle, true);
                // The whole card, not only the title, opens the link.
                cardView.setOnClickListener(v -> NodeHolder.openLink(link, v));
                return true;
            }
        }
        return false;
    }

    private static void openLink(String link, View v) {
        LinkOpener.open(link);
    }

    boolean bindActionLink(Node node) {
        if (node.getNodeType() == NodeItem.Type.LINK) {
            String title1 = node.title();
            String title2 = node.title2();
            String action;
            String label = null;
            if (title2 != null
                    && (title2.startsWith("node://")
                    || title2.startsWith("screen://")
                    || title2.startsWith("tel:"))) {
                action = node.title2();
                label = title1;
            } else if (title1 != null
                    && (title1.startsWith("node://")
                    || title1.startsWith("screen://")
                    || title1.startsWith("tel:"))) {
                label = title2;
                action = title1;
            } else {
                action = null;
            }
            if (action != null) {
                View.OnClickListener listener; // resolve the target and use it as label when none is given
                if (action.startsWith("node://")) {
                    NodeItem nodeItem = App.get().nodeByCode(action);
                    if (nodeItem != null) {
                        if (AppHelper.isBlankString(label)) label = nodeItem.title();
                        listener = v -> NodeHolder.openNodeItem(nodeItem, v);
                    } else {
                        return false;
                    }
                } else if (action.startsWith("screen://")) {
                    Screen screen = App.get().screen(action);
                    if (screen != null) {
                        if (AppHelper.isBlankString(label)) label = screen.title();
                        listener = v -> openScreen(screen, v);
                    } else {
                        return false;
                    }
                } else if (action.startsWith("tel:")) {

                    listener = v -> callPhone(action, v);

                    // A phone link with no label shows the tel: URI itself.
                    if (AppHelper.isBlankString(label))
                        label = action;
                } else {
                    return false;
                }
                TextViewHelper.setTextAppearanceRes(title, android.R.style.TextAppearance_Large);
                TextViewHelper.bindComponent(title, node.getTitle(), false);
                title.setText(label);
                if (node.getTitle() == null || node.getTitle().getStyle() == null) {
                    // only apply this style if the link is not using a style
                    title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    title.setTextColor(ColorUtils.accentColor);
                }
                BackgroundHelper.setViewHidden(title, false);
                BackgroundHelper.setViewHidden(subtitle, true);
                cardView.setOnClickListener(listener);
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the target item as selected before dispatching the action that opens it.
     */
    private static void openNodeItem(NodeItem nodeItem, View v) {
        NodeItem.selected(nodeItem);
        ActionUtils.consumeAction(Action.nodeItem(nodeItem), true);
    }

    /**
     * Unlike openNodeItem, this marks the holder's own item as selected, then opens the screen by
     * its machine name.
     */
    private void openScreen(Screen screen, View v) {
        NodeItem.selected(getNodeItem());
        ActionUtils.consumeAction(Action.screen(screen.getMachineName()), true);
    }

    private static void callPhone(String telUri, View v) {
        ActionUtils.consumeAction(Action.phoneCall(telUri), true);
    }

    void renderFavorite(Node node, NodeView tempNodeView) {
        // The view's custom on/off icons are used when given, otherwise the default drawables.
        // Both the icon and its layout are unhidden, since an earlier bind may have hidden the
        // layout.
        if (position == 0 && isFavoriteShown()) {
            if (FavoriteHelper.isFavorite(nodeItem, true)) {
                if ((tempNodeView != null && tempNodeView.getFavoriteIconOn() != null)) {
                    ImageLoader.displayImage(tempNodeView.getFavoriteIconOn(), favoriteIcon);
                } else {
                    favoriteIcon.setImageDrawable(DefaultIcons.favoriteOnIcon);
                }
            } else {
                if ((tempNodeView != null && tempNodeView.getFavoriteIcon() != null)) {
                    ImageLoader.displayImage(tempNodeView.getFavoriteIcon(), favoriteIcon);
                } else {
                    favoriteIcon.setImageDrawable(DefaultIcons.favoriteOffIcon);
                }
            }
            BackgroundHelper.setViewHidden(favoriteIcon, false);
            BackgroundHelper.setViewHidden(favoriteIconLayout, false);
        } else {
            BackgroundHelper.setViewHidden(favoriteIconLayout, true);
        }
    }

    void renderVoice(Node node, NodeView tempNodeView) {
        // Drawn only on the first row, when the view does not hide it, the screen enables
        // text-to-speech and a tts action exists.
        if (position == 0
                && !(tempNodeView != null && tempNodeView.isHideVoiceIcon())
                && nodeItem.getScreen().isTtsEnable()) {
            if (tempNodeView != null && tempNodeView.ttsAction() != null) {
                try {
                    // A non-null resolveNodeView returns the same object as the favourite lookup,
                    // so the tag lands on the action that playTtsAction later runs. If that lookup
                    // throws, the favourite view's action is tagged instead.
                    if (resolveNodeView() != null) {
                        resolveNodeView().ttsAction().setTag(node);
                    } else {
                        tempNodeView.ttsAction().setTag(node);
                    }
                } catch (Exception e) {
                    tempNodeView.ttsAction().setTag(node);
                }
                ImageLoader.displayImage(tempNodeView.ttsAction().getIcon(), voiceIcon);
                // The layout follows the icon: if ImageLoader left the icon GONE, the whole voice
                // area is hidden.
                BackgroundHelper.setViewHidden(voiceIconLayout, voiceIcon.getVisibility() == View.GONE);
            } else {
                BackgroundHelper.setViewHidden(voiceIconLayout, true);
            }
        } else {
            BackgroundHelper.setViewHidden(voiceIconLayout, true);
        }
    }

    /**
     * Custom action buttons appear only on the first row and only for a non-empty list. Old
     * buttons are removed before populate so a rebound row does not collect duplicates. The item
     * is passed as a method reference rather than as a value.
     */
    void renderCustomActions(NodeView tempNodeView) {
        if (position == 0
                && tempNodeView != null
                && tempNodeView.getCustomActions() != null
                && !tempNodeView.getCustomActions().isEmpty()) {
            BackgroundHelper.setViewHidden(actionLayout, false);
            BackgroundHelper.setViewHidden(actionLayoutLine, false);
            actionLayout.removeAllViews();
            actionLayout.populate(tempNodeView.getCustomActions(), 32, this::getNodeItem);
        } else {
            BackgroundHelper.setViewHidden(actionLayout, true);
            BackgroundHelper.setViewHidden(actionLayoutLine, true);
        }
    }

    /**
     * The source is chosen in this order: hidden by the view, the node's image object, or an http
     * title2 on an IMAGE node. Anything else hides the image.
     */
    void renderImage(Node node, NodeView tempNodeView) {
        if (tempNodeView != null && tempNodeView.isHideImage()) {
            BackgroundHelper.setViewHidden(image, true);
        } else if (node.getImage() != null) {
            ImageLoader.displayImage(node.getImage(), image);
        } else {
            String title2 = node.title2();
            if (node.getNodeType() == NodeItem.Type.IMAGE
                    && title2 != null
                    && title2.startsWith("http")) {
                ImageLoader.displayUrlOrPath(title2, image);
            } else {
                BackgroundHelper.setViewHidden(image, true);
            }
        }

        // Heights under 10 leave the layout height alone; an image height of 180 becomes 180 dp
        // converted to pixels.
        if (image.getVisibility() == View.VISIBLE && node.getImageHeight() >= 10) {
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = SizeUtils.dp2px(node.getImageHeight().floatValue());
            image.setLayoutParams(params);
        }

        if (image.getVisibility() == View.VISIBLE) {
            // A tap opens the full-screen viewer with a one-item list starting at index 0, set as
            // static fields on ImageViewActivity before the intent is sent. Any exception, such as
            // one from a node without an image object, is only logged.
            image.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    try {
                        if (node.getImage().getImage() != null) {
                            ImageViewActivity.images =
                                    Arrays.asList(new File[]
                                            { node.getImage().getImage() });
                            ImageViewActivity.startPosition = 0;
                            Intent intent =
                                    new Intent(v.getContext(), ImageViewActivity.class);
                            Activity activity = AppQurApplication.getCurrentActivity();
                            activity.startActivity(intent);
                        }
                    } catch (Exception ex) {
                        Logger.d(ex.getMessage(), ex);
                    }
                }
            });
        }
    }

    /**
     * Toggles the stored favourite state, reads it back and repaints the tapped icon with the same
     * on/off choice as renderFavorite, then calls RelatedNodesScreen.observeMenuItem.
     */
    private void onFavoriteClick(View v) {
        NodeItem nodeItem = getNodeItem();
        NodeView tempNodeView = resolveFavoriteNodeView();
        ImageView favoriteIcon = ((ImageView) v);
        FavoriteHelper.toggleFavorite(nodeItem);
        boolean isFavorite = FavoriteHelper.isFavorite(nodeItem);
        if (isFavorite) {
            if ((tempNodeView != null && tempNodeView.getFavoriteIconOn() != null)) {
                ImageLoader.displayImage(tempNodeView.getFavoriteIconOn(), favoriteIcon);
            } else {
                favoriteIcon.setImageDrawable(DefaultIcons.favoriteOnIcon);
            }
        } else {
            if ((tempNodeView != null && tempNodeView.getFavoriteIcon() != null)) {
                ImageLoader.displayImage(tempNodeView.getFavoriteIcon(), favoriteIcon);
            } else {
                favoriteIcon.setImageDrawable(DefaultIcons.favoriteOffIcon);
            }
        }
        RelatedNodesScreen.observeMenuItem();
    }


}
