/*
 * Binds one CsvRow into a card layout and styles it from the NodeView of the holder's Screen.
 * bindRow stores the row and runs updateViews, which fills the titles, description, image, voice
 * icon and favorite icon, then applies a flat or card style and a background colour. The subtitle,
 * favorite and voice views may be missing from the inflated layout, so they are null-checked.
 * Touch listeners are attached once in the constructor and read the current row at touch time, so
 * they act on whichever row was bound last. The binding code treats a null NodeView as a request
 * for defaults.
 */
package com.norvino.fruits.plus.fragments.csv;

import static com.norvino.fruits.plus.fragments.common.DefaultIcons.favoriteOffIcon;
import static com.norvino.fruits.plus.fragments.common.DefaultIcons.favoriteOnIcon;
import static com.norvino.fruits.plus.utils.BackgroundHelper.setViewHidden;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.lib.touch.TouchListener;
import com.norvino.fruits.plus.models.Image;
import com.norvino.fruits.plus.models.ImageSimple;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.FavoriteHelper;
import com.norvino.fruits.plus.utils.ImageLoader;
import com.norvino.fruits.plus.utils.TextViewHelper;
import com.orhanobut.logger.Logger;

public class CsvViewHolder extends RecyclerView.ViewHolder {
    Screen screen;

    CardView cardView;
    TextView titleView, subtitleView, descriptionView;
    ImageView imageView;
    ImageView favoriteIconView;
    View favoriteIconLayout;
    ImageView voiceIconView;
    View voiceIconLayout;
    /**
     * Row currently bound; it is replaced on every bindRow because the holder is reused for other
     * positions.
     */
    CsvRow row;

    /**
     * True while the card has the white default rather than a node colour. updateViews uses it to
     * reset a reused holder to white only after a colour was applied.
     */
    boolean defaultCardBackground = true;

    public CsvRow getRow() {
        return row;
    }

    public CsvViewHolder(View itemView, Screen screen) {
        super(itemView);
        this.screen = screen;

        cardView = (CardView) itemView.findViewById(R.id.card_view);
        titleView = (TextView) itemView.findViewById(R.id.item_title);
        subtitleView = (TextView) itemView.findViewById(R.id.item_title2);
        // setTextDirection exists only from API 17 (JELLY_BEAN_MR1), and the subtitle view may be
        // absent from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && subtitleView != null) {
            subtitleView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        descriptionView = (TextView) itemView.findViewById(R.id.item_description);
        imageView = (ImageView) itemView.findViewById(R.id.item_image);

        favoriteIconView = (ImageView) itemView.findViewById(R.id.item_favorite_icon);
        favoriteIconLayout = itemView.findViewById(R.id.item_favorite_icon_layout);

        voiceIconView = (ImageView) itemView.findViewById(R.id.item_voice_icon);
        voiceIconLayout = itemView.findViewById(R.id.item_voice_icon_layout);

        // The icon views are optional in the layout, so listeners are attached only when they
        // exist.
        if (favoriteIconView != null) {
            favoriteIconView.setOnTouchListener(new TouchListener(
                    (v) -> onFavoriteTouch(v)
            ));
        }

        if (voiceIconView != null) {
            voiceIconView.setOnTouchListener(new TouchListener(
                    (v) -> playTtsAction(v)
            ));
        }
    }

    /**
     * The shared TTS action is tagged with the current row before it runs, so it acts on this row.
     * Any failure, including a null node view or action, is caught and logged.
     */
    private void playTtsAction(View v) {
        try {
            getNodeView().ttsAction().getAction().setTag(getRow());
            ActionUtils.consume(getNodeView().ttsAction().getAction());
        } catch (Exception e) {
            Logger.e(e, "Error.");
        }
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Returns null when no screen is set; the binding methods then fall back to their built-in
     * defaults.
     */
    public NodeView getNodeView() {
        if (getScreen() != null) {
            return getScreen().getAllNodeItemView();
        }

        return null;
    }

    boolean isFavoriteEnabled() {
        // Favorites show only when the screen enables them and the node view, if there is one,
        // does not hide the icon. For example, an enabled screen with no node view gives true.
        return !(getNodeView() != null && getNodeView().isHideFavoriteIcon()) && getScreen().isFavoriteEnable();
    }

    /**
     * The row body is both the description text and the value checked for blankness before it is
     * shown.
     */
    public String getRowKey() {
        return row.getBody();
    }

    public void bindRow(CsvRow row) {
        this.row = row;

        updateViews();
    }

    private void updateViews() {
        NodeView nodeView = getNodeView();

        bindTitles(getRow(), nodeView);

        // && binds tighter than ||, so the description hides when the node hides the body, or when
        // the body is blank even with no node view.
        if (nodeView != null && nodeView.isHideBody() || AppHelper.isBlankString(getRowKey())) {
            setViewHidden(descriptionView, true);
        } else {
            TextViewHelper.setHtmlText(descriptionView, getRowKey(), true);
        }

        bindImage(getRow(), nodeView);
        bindVoiceIcon();
        bindFavoriteIcon();

        if (nodeView != null && nodeView.isFlat()) {
            applyFlatStyle(nodeView);
        } else {
            applyCardStyle(nodeView);
        }

        // Only a COLOR background is applied; Color.parseColor expects strings such as #RRGGBB or
        // #AARRGGBB. Any other or missing background returns a previously coloured card to white.
        if (nodeView != null && nodeView.getBackground() != null && nodeView.getBackground().getType() == ImageSimple.Type.COLOR) {
            //set background color for card

            cardView.setCardBackgroundColor(Color.parseColor(nodeView.getBackground().getColor()));
            defaultCardBackground = false;
        } else {
            if (!defaultCardBackground) {
                cardView.setCardBackgroundColor(Color.WHITE);
                defaultCardBackground = true;
            }
        }
    }

    void bindTitles(CsvRow row, NodeView nodeView) {
        // Hiding the title also hides the subtitle. Otherwise gravity is set in both branches, so
        // a reused holder does not keep the centering from a prior row.
        if (nodeView != null && nodeView.isHideTitle()) {
            setViewHidden(titleView, true);
            setViewHidden(subtitleView, true);
        } else {
            titleView.setText(row.getTitle());
            if (nodeView != null && nodeView.isCenterTitle()) {
                titleView.setGravity(Gravity.CENTER);
            } else {
                titleView.setGravity(Gravity.TOP);
            }

            // The subtitle shows only when the view exists and the row's additional text is not
            // blank. It is hidden again otherwise, so a previous row's subtitle does not linger.
            if (subtitleView != null && !AppHelper.isBlankString(getRow().getAdditional())) {
                subtitleView.setText(getRow().getAdditional());
                setViewHidden(subtitleView, false);
            } else {
                setViewHidden(subtitleView, true);
            }
        }
    }

    void bindFavoriteIcon() {
        if (favoriteIconView == null) {
            return;
        }

        // When favorites are off, the whole icon layout is hidden and no icon is loaded.
        if (!isFavoriteEnabled()) {
            setViewHidden(favoriteIconLayout, true);
            return;
        }

        NodeView nodeView = getNodeView();

        // A node-supplied on or off image takes priority; otherwise the shared default drawables
        // are used.
        boolean isFavorite = FavoriteHelper.isFavorite(getRow(), true);
        if (isFavorite) {
            Image favoriteIconOn = nodeView != null ? nodeView.getFavoriteIconOn() : null;
            if (favoriteIconOn != null) {
                ImageLoader.displayImage(favoriteIconOn, favoriteIconView);
            } else {
                favoriteIconView.setImageDrawable(favoriteOnIcon);
            }
        } else {
            Image favoriteIconOff = nodeView != null ? nodeView.getFavoriteIcon() : null;
            if (favoriteIconOff != null) {
                ImageLoader.displayImage(favoriteIconOff, favoriteIconView);
            } else {
                favoriteIconView.setImageDrawable(favoriteOffIcon);
            }
        }

        setViewHidden(favoriteIconView, false);
        setViewHidden(favoriteIconLayout, false);
    }

    void bindVoiceIcon() {
        if (voiceIconView == null) {
            return;
        }

        NodeView nodeView = getNodeView();
        // The icon is hidden when the node hides it or TTS is off for the screen. It is shown only
        // when the node view supplies a TTS action.
        if ((nodeView != null && nodeView.isHideVoiceIcon()) || !getScreen().isTtsEnable()) {
            setViewHidden(voiceIconLayout, true);
        } else if (nodeView != null && nodeView.ttsAction() != null) {
            ImageLoader.displayImage(nodeView.ttsAction().getIcon(), voiceIconView);
            // The layout follows the icon view's visibility after loading, so if ImageLoader
            // leaves the icon view GONE, the surrounding layout is hidden as well.
            setViewHidden(voiceIconLayout, voiceIconView.getVisibility() == View.GONE);
        } else {
            setViewHidden(voiceIconLayout, true);
        }
    }

    void bindImage(CsvRow row, NodeView nodeView) {
        if (nodeView != null && nodeView.isHideImage()) {
            setViewHidden(imageView, true);
        } else {
            // ImageLoader takes either a URL or a local path from the row.
            ImageLoader.displayUrlOrPath(row.getImage(), imageView);
        }
    }

    void applyFlatStyle(NodeView nodeView) {
        // density converts dp to pixels, e.g. 1.5 on a 240 dpi screen.
        float scale = AppQurApplication.getInstance().getResources().getDisplayMetrics().density;

        // align flat item like card
        cardView.setUseCompatPadding(false);
        // Flat items drop compat padding and elevation, and default to square corners and zero
        // padding and margins, so they line up edge to edge.
        cardView.setCardElevation(0);
        cardView.setMaxCardElevation(0);

        if (nodeView != null && nodeView.getRoundRadius() != null) {
            // Radius is a float in pixels, so it is scaled without rounding; e.g. 4 dp at density
            // 2.0 gives 8.0.
            cardView.setRadius(nodeView.getRoundRadius().getAll() * scale);
        } else {
            cardView.setRadius(0);
        }

        if (nodeView != null && nodeView.getPadding() != null) {
            // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5
            // gives 4.5 + 0.5 = 5.
            cardView.setContentPadding(
                    (int) (nodeView.getPadding().getLeft() * scale + 0.5f),
                    (int) (nodeView.getPadding().getTop() * scale + 0.5f),
                    (int) (nodeView.getPadding().getRight() * scale + 0.5f),
                    (int) (nodeView.getPadding().getBottom() * scale + 0.5f)
            );
        } else {
            cardView.setContentPadding(0, 0, 0, 0);
        }

        if (nodeView != null && nodeView.getMargin() != null) {
            // Margins are changed on the layout params, which are then reassigned so the new
            // layout takes effect. The parent must supply MarginLayoutParams, or the cast throws.
            ViewGroup.MarginLayoutParams cardViewLayoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            cardViewLayoutParams.setMargins(
                    (int) (nodeView.getMargin().getLeft() * scale + 0.5f),
                    (int) (nodeView.getMargin().getTop() * scale + 0.5f),
                    (int) (nodeView.getMargin().getRight() * scale + 0.5f),
                    (int) (nodeView.getMargin().getBottom() * scale + 0.5f)
            );
            cardView.setLayoutParams(cardViewLayoutParams);
        } else {
            ViewGroup.MarginLayoutParams cardViewLayoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            cardViewLayoutParams.setMargins(0, 0, 0, 0);
            cardView.setLayoutParams(cardViewLayoutParams);
        }
    }

    void applyCardStyle(NodeView nodeView) {
        float scale = AppQurApplication.getInstance().getResources().getDisplayMetrics().density;

        // align default card
        cardView.setUseCompatPadding(true);
        // Cards keep compat padding and a 2 dp elevation, e.g. 3.0 px at density 1.5.
        cardView.setCardElevation(2 * scale);
        cardView.setMaxCardElevation(2 * scale);

        if (nodeView != null && nodeView.getRoundRadius() != null) {
            cardView.setRadius(nodeView.getRoundRadius().getAll() * scale);
        } else {
            // The default corner radius is 5 dp.
            cardView.setRadius(5 * scale);
        }

        if (nodeView != null && nodeView.getPadding() != null) {
            cardView.setContentPadding(
                    (int) (nodeView.getPadding().getLeft() * scale + 0.5f),
                    (int) (nodeView.getPadding().getTop() * scale + 0.5f),
                    (int) (nodeView.getPadding().getRight() * scale + 0.5f),
                    (int) (nodeView.getPadding().getBottom() * scale + 0.5f)
            );
        } else {
            cardView.setContentPadding(0, 0, 0, 0);
        }

        if (nodeView != null && nodeView.getMargin() != null) {
            ViewGroup.MarginLayoutParams cardViewLayoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            cardViewLayoutParams.setMargins(
                    (int) (nodeView.getMargin().getLeft() * scale + 0.5f),
                    (int) (nodeView.getMargin().getTop() * scale + 0.5f),
                    (int) (nodeView.getMargin().getRight() * scale + 0.5f),
                    (int) (nodeView.getMargin().getBottom() * scale + 0.5f)
            );
            cardView.setLayoutParams(cardViewLayoutParams);
        } else {
            ViewGroup.MarginLayoutParams cardViewLayoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            // Default card margins are 4 dp left and right, 0 top and 1 dp bottom. At density 1.5,
            // 4 * 1.5 + 0.5 = 6.5 truncates to 6, and 1 * 1.5 + 0.5 = 2.0 gives 2.
            cardViewLayoutParams.setMargins(
                    (int) (4 * scale + 0.5f),
                    0,
                    (int) (4 * scale + 0.5f),
                    (int) (1 * scale + 0.5f)
            );
            cardView.setLayoutParams(cardViewLayoutParams);
        }
    }

    /**
     * Toggles the stored favorite state first, then reads it back so the icon matches what
     * FavoriteHelper recorded, choosing images the same way as bindFavoriteIcon.
     */
    private void onFavoriteTouch(View view) {
        NodeView nodeView = getNodeView();
        // The touched view is the favorite icon, since this listener is only attached to it.
        ImageView imageView = (ImageView) view;

        FavoriteHelper.toggleFavorite(getRow());
        boolean isFavorite = FavoriteHelper.isFavorite(getRow(), true);
        if (isFavorite) {
            Image favoriteIconOn = nodeView != null ? nodeView.getFavoriteIconOn() : null;
            if (favoriteIconOn != null) {
                ImageLoader.displayImage(favoriteIconOn, imageView);
            } else {
                imageView.setImageDrawable(favoriteOnIcon);
            }
        } else {
            Image favoriteIconOff = nodeView != null ? nodeView.getFavoriteIcon() : null;
            if (favoriteIconOff != null) {
                ImageLoader.displayImage(favoriteIconOff, imageView);
            } else {
                imageView.setImageDrawable(favoriteOffIcon);
            }
        }

        CsvRelatedFragment.resetState();
    }
}
