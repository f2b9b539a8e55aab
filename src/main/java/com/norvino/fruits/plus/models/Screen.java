/*
 * Holds the configuration of one app screen, filled from JSON by Gson (the hasNavigation key feeds
 * openNewActivity) and implementing Serializable. Most members are plain accessors over the
 * fields. The logic sits in two readers that change state. getNodeItems sorts the node list in
 * place once while sortNodeItems is set, then clears that flag. getDefaultNode resolves
 * defaultNodeCode through App.get().nodeByCode and caches a hit. equals, hashCode and toString all
 * read through these getters, so calling them can trigger the sort or the lookup; the has* helpers
 * and defaultNodeIsLocationBased answer which menus, sources and default node the screen carries.
 */
package com.norvino.fruits.plus.models;

import com.google.gson.annotations.SerializedName;
import com.norvino.fruits.plus.AppHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A mutable bag of settings with no validation: every setter stores its argument as given. Reading
 * changes fields in only two places, getNodeItems and getDefaultNode, and equals, hashCode,
 * toString and defaultNodeIsLocationBased inherit that through their calls.
 */
public class Screen implements Serializable {

    /**
     * Starts as LIST whenever the object is built through the no-argument constructor, so a screen
     * that never sets it still reports a list layout. A null set later makes isList return false
     * and is treated as a value of its own by equals and hashCode.
     */
    LayoutType layoutType = LayoutType.LIST;
    /**
     * Boxed, so an absent count stays null rather than 0; equals and hashCode treat null as a
     * distinct value.
     */
    Integer columnCount;
    String name;
    /**
     * Also feeds tag(), which prefixes it with tag_.
     */
    String machineName;
    /**
     * Gson reads the key hasNavigation into this field, so renaming the Java field leaves the JSON
     * key unchanged, but removing the annotation would switch the key to openNewActivity.
     */
    @SerializedName("hasNavigation")
    boolean openNewActivity;
    DrawerNavigation first;
    DrawerNavigation second;
    /**
     * Each menu list may be absent or empty; the has*Menu methods below ask AppHelper.isEmptyValue
     * about the raw field instead of callers testing these lists themselves.
     */
    List<MenuItem> actionMenu;
    List<MenuItem> tabMenu;
    List<MenuItem> bottomMenu;
    List<MenuItem> fabMenu;
    List<MenuItem> contentMenu;
    StyleColor styleColor;
    ImageSimple background;
    Spacing margin;
    Spacing padding;
    boolean searchEnable;
    boolean hideActionbar;
    boolean favoriteEnable;
    boolean ttsEnable;
    boolean showAlphabetIndex;
    String alphabetIndex;
    boolean showDivider;
    boolean showSearchBox;
    boolean nodeViewsAsPager;
    /**
     * One-shot request: getNodeItems sorts nodeItems in place while this is true and then sets it
     * to false, so after the first read it no longer shows the value the screen was built with.
     */
    boolean sortNodeItems;
    boolean showInDialog;
    boolean secureScreen;
    /**
     * Runtime state that starts false yet takes part in equals and hashCode, so two screens built
     * from the same settings stop being equal once one has this set.
     */
    boolean pinEntered = false;
    String pinsOfScreen;
    boolean additionalKeyboard;
    String additionalKeyboardSymbols;
    /**
     * defaultNodeCode is the lookup key and defaultNode the cached result; getDefaultNode fills
     * the second from the first on the first lookup that finds a node.
     */
    String defaultNodeCode;
    NodeItem defaultNode;
    String byTags;
    String webViewUrl;
    File byCsvFile;
    FormBuilder formBuilder;
    NodeView allNodeItemView;
    NodeView allNodeView;
    NodeItemClick allNodeItemClick;
    List<Ad> ads;
    Image actionbarHomeIcon;

    /**
     * title() wraps this field with an empty-string fallback for display.
     */
    TextComponent title;
    TextComponent caption;
    List<NodeItem> nodeItems;
    String pagerSelectedNode;
    String pagerTransformer;
    boolean showPagerIndicator;
    boolean paddingPager;
    boolean pagerAutoPlayAudioTts;
    /**
     * Compared with Double.compare and hashed from its raw bits, so 0.0 and -0.0 count as
     * different values while two NaN values count as equal.
     */
    double pagerPaddingValue;
    Image pagerPreviousImage;
    Image pagerNextImage;

    /**
     * Transient, so Java serialization and Gson's default rules both skip it. It is also left out
     * of equals and hashCode, though toString prints it.
     */
    transient String gotoId;

    /**
     * Lets a subclass that adds state refuse equality with a plain Screen; because equals asks the
     * other object, such a pair compares unequal from either side.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Screen;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Screen)) return false;
        Screen other = (Screen) o;
        // Asked of the other object rather than this one, so symmetry holds when exactly one side
        // is a subclass that overrides canEqual.
        if (!other.canEqual(this)) return false;
        // Getters, not fields, are read on both sides, so a subclass that overrides a getter is
        // compared through its override.
        LayoutType this$layoutType = this.getLayoutType();
        LayoutType other$layoutType = other.getLayoutType();
        if (this$layoutType == null ? other$layoutType != null : !this$layoutType.equals(other$layoutType)) return false;
        Integer this$columnCount = this.getColumnCount();
        Integer other$columnCount = other.getColumnCount();
        if (this$columnCount == null ? other$columnCount != null : !this$columnCount.equals(other$columnCount)) return false;
        String this$name = this.getName();
        String other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        String this$machineName = this.getMachineName();
        String other$machineName = other.getMachineName();
        if (this$machineName == null ? other$machineName != null : !this$machineName.equals(other$machineName)) return false;
        if (this.isOpenNewActivity() != other.isOpenNewActivity()) return false;
        DrawerNavigation this$first = this.getFirst();
        DrawerNavigation other$first = other.getFirst();
        if (this$first == null ? other$first != null : !this$first.equals(other$first)) return false;
        DrawerNavigation this$second = this.getSecond();
        DrawerNavigation other$second = other.getSecond();
        if (this$second == null ? other$second != null : !this$second.equals(other$second)) return false;
        List<MenuItem> this$actionMenu = this.getActionMenu();
        List<MenuItem> other$actionMenu = other.getActionMenu();
        if (this$actionMenu == null ? other$actionMenu != null : !this$actionMenu.equals(other$actionMenu)) return false;
        List<MenuItem> this$tabMenu = this.getTabMenu();
        List<MenuItem> other$tabMenu = other.getTabMenu();
        if (this$tabMenu == null ? other$tabMenu != null : !this$tabMenu.equals(other$tabMenu)) return false;
        List<MenuItem> this$bottomMenu = this.getBottomMenu();
        List<MenuItem> other$bottomMenu = other.getBottomMenu();
        if (this$bottomMenu == null ? other$bottomMenu != null : !this$bottomMenu.equals(other$bottomMenu)) return false;
        List<MenuItem> this$fabMenu = this.getFabMenu();
        List<MenuItem> other$fabMenu = other.getFabMenu();
        if (this$fabMenu == null ? other$fabMenu != null : !this$fabMenu.equals(other$fabMenu)) return false;
        List<MenuItem> this$contentMenu = this.getContentMenu();
        List<MenuItem> other$contentMenu = other.getContentMenu();
        if (this$contentMenu == null ? other$contentMenu != null : !this$contentMenu.equals(other$contentMenu)) return false;
        StyleColor this$styleColor = this.getStyleColor();
        StyleColor other$styleColor = other.getStyleColor();
        if (this$styleColor == null ? other$styleColor != null : !this$styleColor.equals(other$styleColor)) return false;
        ImageSimple this$background = this.getBackground();
        ImageSimple other$background = other.getBackground();
        if (this$background == null ? other$background != null : !this$background.equals(other$background)) return false;
        Spacing this$margin = this.getMargin();
        Spacing other$margin = other.getMargin();
        if (this$margin == null ? other$margin != null : !this$margin.equals(other$margin)) return false;
        Spacing this$padding = this.getPadding();
        Spacing other$padding = other.getPadding();
        if (this$padding == null ? other$padding != null : !this$padding.equals(other$padding)) return false;
        if (this.isSearchEnable() != other.isSearchEnable()) return false;
        if (this.isHideActionbar() != other.isHideActionbar()) return false;
        if (this.isFavoriteEnable() != other.isFavoriteEnable()) return false;
        if (this.isTtsEnable() != other.isTtsEnable()) return false;
        if (this.isShowAlphabetIndex() != other.isShowAlphabetIndex()) return false;
        String this$alphabetIndex = this.getAlphabetIndex();
        String other$alphabetIndex = other.getAlphabetIndex();
        if (this$alphabetIndex == null ? other$alphabetIndex != null : !this$alphabetIndex.equals(other$alphabetIndex)) return false;
        if (this.isShowDivider() != other.isShowDivider()) return false;
        if (this.isShowSearchBox() != other.isShowSearchBox()) return false;
        if (this.isNodeViewsAsPager() != other.isNodeViewsAsPager()) return false;
        if (this.isSortNodeItems() != other.isSortNodeItems()) return false;
        if (this.isShowInDialog() != other.isShowInDialog()) return false;
        if (this.isSecureScreen() != other.isSecureScreen()) return false;
        if (this.isPinEntered() != other.isPinEntered()) return false;
        String this$pinsOfScreen = this.getPinsOfScreen();
        String other$pinsOfScreen = other.getPinsOfScreen();
        if (this$pinsOfScreen == null ? other$pinsOfScreen != null : !this$pinsOfScreen.equals(other$pinsOfScreen)) return false;
        if (this.isAdditionalKeyboard() != other.isAdditionalKeyboard()) return false;
        String this$additionalKeyboardSymbols = this.getAdditionalKeyboardSymbols();
        String other$additionalKeyboardSymbols = other.getAdditionalKeyboardSymbols();
        if (this$additionalKeyboardSymbols == null ? other$additionalKeyboardSymbols != null : !this$additionalKeyboardSymbols.equals(other$additionalKeyboardSymbols))
            return false;
        String this$defaultNodeCode = this.getDefaultNodeCode();
        String other$defaultNodeCode = other.getDefaultNodeCode();
        if (this$defaultNodeCode == null ? other$defaultNodeCode != null : !this$defaultNodeCode.equals(other$defaultNodeCode))
            return false;
        // getDefaultNode may run the code lookup on both screens here, so comparing two screens
        // can fill their cached defaultNode as a side effect.
        NodeItem this$defaultNode = this.getDefaultNode();
        NodeItem other$defaultNode = other.getDefaultNode();
        if (this$defaultNode == null ? other$defaultNode != null : !this$defaultNode.equals(other$defaultNode))
            return false;
        String this$byTags = this.getByTags();
        String other$byTags = other.getByTags();
        if (this$byTags == null ? other$byTags != null : !this$byTags.equals(other$byTags)) return false;
        String this$webViewUrl = this.getWebViewUrl();
        String other$webViewUrl = other.getWebViewUrl();
        if (this$webViewUrl == null ? other$webViewUrl != null : !this$webViewUrl.equals(other$webViewUrl))
            return false;
        File this$byCsvFile = this.getByCsvFile();
        File other$byCsvFile = other.getByCsvFile();
        if (this$byCsvFile == null ? other$byCsvFile != null : !this$byCsvFile.equals(other$byCsvFile))
            return false;
        FormBuilder this$formBuilder = this.getFormBuilder();
        FormBuilder other$formBuilder = other.getFormBuilder();
        if (this$formBuilder == null ? other$formBuilder != null : !this$formBuilder.equals(other$formBuilder))
            return false;
        NodeView this$allNodeItemView = this.getAllNodeItemView();
        NodeView other$allNodeItemView = other.getAllNodeItemView();
        if (this$allNodeItemView == null ? other$allNodeItemView != null : !this$allNodeItemView.equals(other$allNodeItemView))
            return false;
        NodeView this$allNodeView = this.getAllNodeView();
        NodeView other$allNodeView = other.getAllNodeView();
        if (this$allNodeView == null ? other$allNodeView != null : !this$allNodeView.equals(other$allNodeView))
            return false;
        NodeItemClick this$allNodeItemClick = this.getAllNodeItemClick();
        NodeItemClick other$allNodeItemClick = other.getAllNodeItemClick();
        if (this$allNodeItemClick == null ? other$allNodeItemClick != null : !this$allNodeItemClick.equals(other$allNodeItemClick))
            return false;
        List<Ad> this$ads = this.getAds();
        List<Ad> other$ads = other.getAds();
        if (this$ads == null ? other$ads != null : !this$ads.equals(other$ads)) return false;
        Image this$actionbarHomeIcon = this.getActionbarHomeIcon();
        Image other$actionbarHomeIcon = other.getActionbarHomeIcon();
        if (this$actionbarHomeIcon == null ? other$actionbarHomeIcon != null : !this$actionbarHomeIcon.equals(other$actionbarHomeIcon))
            return false;
        TextComponent this$title = this.getTitle();
        TextComponent other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        TextComponent this$caption = this.getCaption();
        TextComponent other$caption = other.getCaption();
        if (this$caption == null ? other$caption != null : !this$caption.equals(other$caption)) return false;
        // Each side's getNodeItems sorts its own list first if that screen's flag is still set.
        // List equality is order-sensitive, so element order matters from here on.
        List<NodeItem> this$nodeItems = this.getNodeItems();
        List<NodeItem> other$nodeItems = other.getNodeItems();
        if (this$nodeItems == null ? other$nodeItems != null : !this$nodeItems.equals(other$nodeItems))
            return false;
        String this$pagerSelectedNode = this.getPagerSelectedNode();
        String other$pagerSelectedNode = other.getPagerSelectedNode();
        if (this$pagerSelectedNode == null ? other$pagerSelectedNode != null : !this$pagerSelectedNode.equals(other$pagerSelectedNode))
            return false;
        String this$pagerTransformer = this.getPagerTransformer();
        String other$pagerTransformer = other.getPagerTransformer();
        if (this$pagerTransformer == null ? other$pagerTransformer != null : !this$pagerTransformer.equals(other$pagerTransformer))
            return false;
        if (this.isShowPagerIndicator() != other.isShowPagerIndicator()) return false;
        if (this.isPaddingPager() != other.isPaddingPager()) return false;
        if (this.isPagerAutoPlayAudioTts() != other.isPagerAutoPlayAudioTts()) return false;
        // Double.compare returns 0 for two NaN values and nonzero for 0.0 against -0.0, which
        // matches the bit-based hash of the same field in hashCode.
        if (Double.compare(this.getPagerPaddingValue(), other.getPagerPaddingValue()) != 0)
            return false;
        Image this$pagerPreviousImage = this.getPagerPreviousImage();
        Image other$pagerPreviousImage = other.getPagerPreviousImage();
        if (this$pagerPreviousImage == null ? other$pagerPreviousImage != null : !this$pagerPreviousImage.equals(other$pagerPreviousImage))
            return false;
        Image this$pagerNextImage = this.getPagerNextImage();
        Image other$pagerNextImage = other.getPagerNextImage();
        if (this$pagerNextImage == null ? other$pagerNextImage != null : !this$pagerNextImage.equals(other$pagerNextImage))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The lazy sort runs first, so its flag and the list order are hashed as they stay.
        this.getNodeItems();
        // Each step multiplies the running result by 59 and adds the next field's hash: 43 for a
        // null reference, and 79 or 97 for true or false. For example, a null layoutType and a
        // null columnCount give 1*59+43 = 102, then 102*59+43 = 6061. Overflow wraps around, which
        // int hashing tolerates.
        int PRIME = 59;
        int result = 1;
        Object $layoutType = this.getLayoutType();
        result = result * PRIME + ($layoutType == null ? 43 : $layoutType.hashCode());
        Object $columnCount = this.getColumnCount();
        result = result * PRIME + ($columnCount == null ? 43 : $columnCount.hashCode());
        Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        Object $machineName = this.getMachineName();
        result = result * PRIME + ($machineName == null ? 43 : $machineName.hashCode());
        result = result * PRIME + (this.isOpenNewActivity() ? 79 : 97);
        Object $first = this.getFirst();
        result = result * PRIME + ($first == null ? 43 : $first.hashCode());
        Object $second = this.getSecond();
        result = result * PRIME + ($second == null ? 43 : $second.hashCode());
        Object $actionMenu = this.getActionMenu();
        result = result * PRIME + ($actionMenu == null ? 43 : $actionMenu.hashCode());
        Object $tabMenu = this.getTabMenu();
        result = result * PRIME + ($tabMenu == null ? 43 : $tabMenu.hashCode());
        Object $bottomMenu = this.getBottomMenu();
        result = result * PRIME + ($bottomMenu == null ? 43 : $bottomMenu.hashCode());
        Object $fabMenu = this.getFabMenu();
        result = result * PRIME + ($fabMenu == null ? 43 : $fabMenu.hashCode());
        Object $contentMenu = this.getContentMenu();
        result = result * PRIME + ($contentMenu == null ? 43 : $contentMenu.hashCode());
        Object $styleColor = this.getStyleColor();
        result = result * PRIME + ($styleColor == null ? 43 : $styleColor.hashCode());
        Object $background = this.getBackground();
        result = result * PRIME + ($background == null ? 43 : $background.hashCode());
        Object $margin = this.getMargin();
        result = result * PRIME + ($margin == null ? 43 : $margin.hashCode());
        Object $padding = this.getPadding();
        result = result * PRIME + ($padding == null ? 43 : $padding.hashCode());
        result = result * PRIME + (this.isSearchEnable() ? 79 : 97);
        result = result * PRIME + (this.isHideActionbar() ? 79 : 97);
        result = result * PRIME + (this.isFavoriteEnable() ? 79 : 97);
        result = result * PRIME + (this.isTtsEnable() ? 79 : 97);
        result = result * PRIME + (this.isShowAlphabetIndex() ? 79 : 97);
        Object $alphabetIndex = this.getAlphabetIndex();
        result = result * PRIME + ($alphabetIndex == null ? 43 : $alphabetIndex.hashCode());
        result = result * PRIME + (this.isShowDivider() ? 79 : 97);
        result = result * PRIME + (this.isShowSearchBox() ? 79 : 97);
        result = result * PRIME + (this.isNodeViewsAsPager() ? 79 : 97);
        result = result * PRIME + (this.isSortNodeItems() ? 79 : 97);
        result = result * PRIME + (this.isShowInDialog() ? 79 : 97);
        result = result * PRIME + (this.isSecureScreen() ? 79 : 97);
        result = result * PRIME + (this.isPinEntered() ? 79 : 97);
        Object $pinsOfScreen = this.getPinsOfScreen();
        result = result * PRIME + ($pinsOfScreen == null ? 43 : $pinsOfScreen.hashCode());
        result = result * PRIME + (this.isAdditionalKeyboard() ? 79 : 97);
        Object $additionalKeyboardSymbols = this.getAdditionalKeyboardSymbols();
        result = result * PRIME + ($additionalKeyboardSymbols == null ? 43 : $additionalKeyboardSymbols.hashCode());
        Object $defaultNodeCode = this.getDefaultNodeCode();
        result = result * PRIME + ($defaultNodeCode == null ? 43 : $defaultNodeCode.hashCode());
        Object $defaultNode = this.getDefaultNode();
        result = result * PRIME + ($defaultNode == null ? 43 : $defaultNode.hashCode());
        Object $byTags = this.getByTags();
        result = result * PRIME + ($byTags == null ? 43 : $byTags.hashCode());
        Object $webViewUrl = this.getWebViewUrl();
        result = result * PRIME + ($webViewUrl == null ? 43 : $webViewUrl.hashCode());
        Object $byCsvFile = this.getByCsvFile();
        result = result * PRIME + ($byCsvFile == null ? 43 : $byCsvFile.hashCode());
        Object $formBuilder = this.getFormBuilder();
        result = result * PRIME + ($formBuilder == null ? 43 : $formBuilder.hashCode());
        Object $allNodeItemView = this.getAllNodeItemView();
        result = result * PRIME + ($allNodeItemView == null ? 43 : $allNodeItemView.hashCode());
        Object $allNodeView = this.getAllNodeView();
        result = result * PRIME + ($allNodeView == null ? 43 : $allNodeView.hashCode());
        Object $allNodeItemClick = this.getAllNodeItemClick();
        result = result * PRIME + ($allNodeItemClick == null ? 43 : $allNodeItemClick.hashCode());
        Object $ads = this.getAds();
        result = result * PRIME + ($ads == null ? 43 : $ads.hashCode());
        Object $actionbarHomeIcon = this.getActionbarHomeIcon();
        result = result * PRIME + ($actionbarHomeIcon == null ? 43 : $actionbarHomeIcon.hashCode());
        Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        Object $caption = this.getCaption();
        result = result * PRIME + ($caption == null ? 43 : $caption.hashCode());
        // Second call in this method; the first call above already cleared the flag, so this one
        // returns the list as it stands.
        Object $nodeItems = this.getNodeItems();
        result = result * PRIME + ($nodeItems == null ? 43 : $nodeItems.hashCode());
        Object $pagerSelectedNode = this.getPagerSelectedNode();
        result = result * PRIME + ($pagerSelectedNode == null ? 43 : $pagerSelectedNode.hashCode());
        Object $pagerTransformer = this.getPagerTransformer();
        result = result * PRIME + ($pagerTransformer == null ? 43 : $pagerTransformer.hashCode());
        result = result * PRIME + (this.isShowPagerIndicator() ? 79 : 97);
        result = result * PRIME + (this.isPaddingPager() ? 79 : 97);
        result = result * PRIME + (this.isPagerAutoPlayAudioTts() ? 79 : 97);
        // Folds the 64 raw bits to 32 by XOR-ing the high half into the low half, as
        // Double.hashCode does. For 1.0 the bits are 0x3FF0000000000000, which folds to
        // 0x3FF00000. doubleToLongBits maps every NaN to one pattern, so values equal under
        // Double.compare hash alike.
        final long $pagerPaddingValue = Double.doubleToLongBits(this.getPagerPaddingValue());
        result = result * PRIME + (int)($pagerPaddingValue >>> 32 ^ $pagerPaddingValue);
        Object $pagerPreviousImage = this.getPagerPreviousImage();
        result = result * PRIME + ($pagerPreviousImage == null ? 43 : $pagerPreviousImage.hashCode());
        Object $pagerNextImage = this.getPagerNextImage();
        result = result * PRIME + ($pagerNextImage == null ? 43 : $pagerNextImage.hashCode());
        return result;
    }

    /**
     * Setters keep the reference they are given, so later changes to a passed list show through in
     * this screen and in its hash.
     */
    public void setActionMenu(List<MenuItem> actionMenu) {
        this.actionMenu = actionMenu;
    }

    public void setActionbarHomeIcon(Image actionbarHomeIcon) {
        this.actionbarHomeIcon = actionbarHomeIcon;
    }

    public void setAdditionalKeyboard(boolean additionalKeyboard) {
        this.additionalKeyboard = additionalKeyboard;
    }

    public void setAdditionalKeyboardSymbols(String additionalKeyboardSymbols) {
        this.additionalKeyboardSymbols = additionalKeyboardSymbols;
    }

    public void setAds(List<Ad> ads) {
        this.ads = ads;
    }

    public void setAllNodeItemClick(NodeItemClick allNodeItemClick) {
        this.allNodeItemClick = allNodeItemClick;
    }

    public void setAllNodeItemView(NodeView allNodeItemView) {
        this.allNodeItemView = allNodeItemView;
    }

    public void setAllNodeView(NodeView allNodeView) {
        this.allNodeView = allNodeView;
    }

    public void setAlphabetIndex(String alphabetIndex) {
        this.alphabetIndex = alphabetIndex;
    }

    public void setBackground(ImageSimple background) {
        this.background = background;
    }

    public void setBottomMenu(List<MenuItem> bottomMenu) {
        this.bottomMenu = bottomMenu;
    }

    public void setByCsvFile(File byCsvFile) {
        this.byCsvFile = byCsvFile;
    }

    public void setByTags(String byTags) {
        this.byTags = byTags;
    }

    public void setCaption(TextComponent caption) {
        this.caption = caption;
    }

    public void setColumnCount(Integer columnCount) {
        this.columnCount = columnCount;
    }

    public void setContentMenu(List<MenuItem> contentMenu) {
        this.contentMenu = contentMenu;
    }

    /**
     * A non-null node stored here is returned by getDefaultNode as is, with no check against
     * defaultNodeCode.
     */
    public void setDefaultNode(NodeItem defaultNode) {
        this.defaultNode = defaultNode;
    }

    /**
     * Does not clear a cached defaultNode. After one successful lookup, a new code has no effect
     * on getDefaultNode until setDefaultNode(null) is also called.
     */
    public void setDefaultNodeCode(String defaultNodeCode) {
        this.defaultNodeCode = defaultNodeCode;
    }

    public void setFabMenu(List<MenuItem> fabMenu) {
        this.fabMenu = fabMenu;
    }

    public void setFavoriteEnable(boolean favoriteEnable) {
        this.favoriteEnable = favoriteEnable;
    }

    public void setFirst(DrawerNavigation first) {
        this.first = first;
    }

    public void setFormBuilder(FormBuilder formBuilder) {
        this.formBuilder = formBuilder;
    }

    /**
     * The value lives only in memory: being transient, it is dropped when the screen is serialized
     * and read back.
     */
    public void setGotoId(String gotoId) {
        this.gotoId = gotoId;
    }

    public void setHideActionbar(boolean hideActionbar) {
        this.hideActionbar = hideActionbar;
    }

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public void setMargin(Spacing margin) {
        this.margin = margin;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves sortNodeItems as it is. A list set after the first getNodeItems call keeps its given
     * order unless setSortNodeItems(true) is called as well.
     */
    public void setNodeItems(List<NodeItem> nodeItems) {
        this.nodeItems = nodeItems;
    }

    public void setNodeViewsAsPager(boolean nodeViewsAsPager) {
        this.nodeViewsAsPager = nodeViewsAsPager;
    }

    public void setOpenNewActivity(boolean openNewActivity) {
        this.openNewActivity = openNewActivity;
    }

    public void setPadding(Spacing padding) {
        this.padding = padding;
    }

    public void setPaddingPager(boolean paddingPager) {
        this.paddingPager = paddingPager;
    }

    public void setPagerAutoPlayAudioTts(boolean pagerAutoPlayAudioTts) {
        this.pagerAutoPlayAudioTts = pagerAutoPlayAudioTts;
    }

    public void setPagerNextImage(Image pagerNextImage) {
        this.pagerNextImage = pagerNextImage;
    }

    public void setPagerPaddingValue(double pagerPaddingValue) {
        this.pagerPaddingValue = pagerPaddingValue;
    }

    public void setPagerPreviousImage(Image pagerPreviousImage) {
        this.pagerPreviousImage = pagerPreviousImage;
    }

    public void setPagerSelectedNode(String pagerSelectedNode) {
        this.pagerSelectedNode = pagerSelectedNode;
    }

    public void setPagerTransformer(String pagerTransformer) {
        this.pagerTransformer = pagerTransformer;
    }

    /**
     * Changes the results of equals and hashCode, so a screen stored as a hash key or set member
     * should not have this changed while it is stored.
     */
    public void setPinEntered(boolean pinEntered) {
        this.pinEntered = pinEntered;
    }

    public void setPinsOfScreen(String pinsOfScreen) {
        this.pinsOfScreen = pinsOfScreen;
    }

    public void setSearchEnable(boolean searchEnable) {
        this.searchEnable = searchEnable;
    }

    public void setSecond(DrawerNavigation second) {
        this.second = second;
    }

    public void setSecureScreen(boolean secureScreen) {
        this.secureScreen = secureScreen;
    }

    public void setShowAlphabetIndex(boolean showAlphabetIndex) {
        this.showAlphabetIndex = showAlphabetIndex;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setShowInDialog(boolean showInDialog) {
        this.showInDialog = showInDialog;
    }

    public void setShowPagerIndicator(boolean showPagerIndicator) {
        this.showPagerIndicator = showPagerIndicator;
    }

    public void setShowSearchBox(boolean showSearchBox) {
        this.showSearchBox = showSearchBox;
    }

    /**
     * Setting true re-arms the one-shot sort. The sort itself happens on the next getNodeItems
     * call, not here.
     */
    public void setSortNodeItems(boolean sortNodeItems) {
        this.sortNodeItems = sortNodeItems;
    }

    public void setStyleColor(StyleColor styleColor) {
        this.styleColor = styleColor;
    }

    public void setTabMenu(List<MenuItem> tabMenu) {
        this.tabMenu = tabMenu;
    }

    public void setTitle(TextComponent title) {
        this.title = title;
    }

    public void setTtsEnable(boolean ttsEnable) {
        this.ttsEnable = ttsEnable;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    @Override
    public String toString() {
        return "Screen(layoutType=" + this.getLayoutType() + ", columnCount=" + this.getColumnCount() + ", name=" + this.getName() + ", machineName=" + this.getMachineName() + ", openNewActivity=" + this.isOpenNewActivity() + ", first=" + this.getFirst() + ", second=" + this.getSecond() + ", actionMenu=" + this.getActionMenu() + ", tabMenu=" + this.getTabMenu() + ", bottomMenu=" + this.getBottomMenu() + ", fabMenu=" + this.getFabMenu() + ", contentMenu=" + this.getContentMenu() + ", styleColor=" + this.getStyleColor() + ", background=" + this.getBackground() + ", margin=" + this.getMargin() + ", padding=" + this.getPadding() + ", searchEnable=" + this.isSearchEnable() + ", hideActionbar=" + this.isHideActionbar() + ", favoriteEnable=" + this.isFavoriteEnable() + ", ttsEnable=" + this.isTtsEnable() + ", showAlphabetIndex=" + this.isShowAlphabetIndex() + ", alphabetIndex=" + this.getAlphabetIndex() + ", showDivider=" + this.isShowDivider() + ", showSearchBox=" + this.isShowSearchBox() + ", nodeViewsAsPager=" + this.isNodeViewsAsPager() + ", sortNodeItems=" + this.isSortNodeItems() + ", showInDialog=" + this.isShowInDialog() + ", secureScreen=" + this.isSecureScreen() + ", pinEntered=" + this.isPinEntered() + ", pinsOfScreen=" + this.getPinsOfScreen() + ", additionalKeyboard=" + this.isAdditionalKeyboard() + ", additionalKeyboardSymbols=" + this.getAdditionalKeyboardSymbols() + ", defaultNodeCode=" + this.getDefaultNodeCode() + ", defaultNode=" + this.getDefaultNode() + ", byTags=" + this.getByTags() + ", webViewUrl=" + this.getWebViewUrl() + ", byCsvFile=" + this.getByCsvFile() + ", formBuilder=" + this.getFormBuilder() + ", allNodeItemView=" + this.getAllNodeItemView() + ", allNodeView=" + this.getAllNodeView() + ", allNodeItemClick=" + this.getAllNodeItemClick() + ", ads=" + this.getAds() + ", actionbarHomeIcon=" + this.getActionbarHomeIcon() + ", title=" + this.getTitle() + ", caption=" + this.getCaption() + ", nodeItems=" + this.getNodeItems() + ", pagerSelectedNode=" + this.getPagerSelectedNode() + ", pagerTransformer=" + this.getPagerTransformer() + ", showPagerIndicator=" + this.isShowPagerIndicator() + ", paddingPager=" + this.isPaddingPager() + ", pagerAutoPlayAudioTts=" + this.isPagerAutoPlayAudioTts() + ", pagerPaddingValue=" + this.getPagerPaddingValue() + ", pagerPreviousImage=" + this.getPagerPreviousImage() + ", pagerNextImage=" + this.getPagerNextImage() + ", gotoId=" + this.getGotoId() + ")";
    }

    /**
     * Of these four constants, only LIST has its own test, isList; the others have no helper in
     * this class.
     */
    public enum LayoutType {
        LIST, GRID, STAGGERED_GRID, PAGER
    }

    /**
     * Leaves every field at its default or initializer, so a fresh screen has layoutType LIST,
     * pinEntered false and all references null. Gson can build instances through it before filling
     * fields from JSON.
     */
    public Screen() {
    }

    public LayoutType getLayoutType() {
        return this.layoutType;
    }

    public Integer getColumnCount() {
        return this.columnCount;
    }

    public String getName() {
        return this.name;
    }

    public String getMachineName() {
        return this.machineName;
    }

    public boolean isOpenNewActivity() {
        return this.openNewActivity;
    }

    public DrawerNavigation getFirst() {
        return this.first;
    }

    public DrawerNavigation getSecond() {
        return this.second;
    }

    public List<MenuItem> getActionMenu() {
        return this.actionMenu;
    }

    public List<MenuItem> getTabMenu() {
        return this.tabMenu;
    }

    public List<MenuItem> getBottomMenu() {
        return this.bottomMenu;
    }

    public List<MenuItem> getFabMenu() {
        return this.fabMenu;
    }

    public List<MenuItem> getContentMenu() {
        return this.contentMenu;
    }

    public StyleColor getStyleColor() {
        return this.styleColor;
    }

    public ImageSimple getBackground() {
        return this.background;
    }

    public Spacing getMargin() {
        return this.margin;
    }

    public Spacing getPadding() {
        return this.padding;
    }

    public boolean isSearchEnable() {
        return this.searchEnable;
    }

    public boolean isHideActionbar() {
        return this.hideActionbar;
    }

    public boolean isFavoriteEnable() {
        return this.favoriteEnable;
    }

    public boolean isTtsEnable() {
        return this.ttsEnable;
    }

    public boolean isShowAlphabetIndex() {
        return this.showAlphabetIndex;
    }

    public String getAlphabetIndex() {
        return this.alphabetIndex;
    }

    public boolean isShowDivider() {
        return this.showDivider;
    }

    public boolean isShowSearchBox() {
        return this.showSearchBox;
    }

    public boolean isNodeViewsAsPager() {
        return this.nodeViewsAsPager;
    }

    /**
     * Returns the raw flag without sorting; it reads true only until the first getNodeItems call.
     */
    public boolean isSortNodeItems() {
        return this.sortNodeItems;
    }

    public boolean isShowInDialog() {
        return this.showInDialog;
    }

    public boolean isSecureScreen() {
        return this.secureScreen;
    }

    public boolean isPinEntered() {
        return this.pinEntered;
    }

    public String getPinsOfScreen() {
        return this.pinsOfScreen;
    }

    public boolean isAdditionalKeyboard() {
        return this.additionalKeyboard;
    }

    public String getAdditionalKeyboardSymbols() {
        return this.additionalKeyboardSymbols;
    }

    public String getDefaultNodeCode() {
        return this.defaultNodeCode;
    }

    public String getByTags() {
        return this.byTags;
    }

    public String getWebViewUrl() {
        return this.webViewUrl;
    }

    public File getByCsvFile() {
        return this.byCsvFile;
    }

    public FormBuilder getFormBuilder() {
        return this.formBuilder;
    }

    public NodeView getAllNodeItemView() {
        return this.allNodeItemView;
    }

    public NodeView getAllNodeView() {
        return this.allNodeView;
    }

    public NodeItemClick getAllNodeItemClick() {
        return this.allNodeItemClick;
    }

    public List<Ad> getAds() {
        return this.ads;
    }

    public Image getActionbarHomeIcon() {
        return this.actionbarHomeIcon;
    }

    public TextComponent getTitle() {
        return this.title;
    }

    public TextComponent getCaption() {
        return this.caption;
    }

    public String getPagerSelectedNode() {
        return this.pagerSelectedNode;
    }

    public String getPagerTransformer() {
        return this.pagerTransformer;
    }

    public boolean isShowPagerIndicator() {
        return this.showPagerIndicator;
    }

    public boolean isPaddingPager() {
        return this.paddingPager;
    }

    public boolean isPagerAutoPlayAudioTts() {
        return this.pagerAutoPlayAudioTts;
    }

    public double getPagerPaddingValue() {
        return this.pagerPaddingValue;
    }

    public Image getPagerPreviousImage() {
        return this.pagerPreviousImage;
    }

    public Image getPagerNextImage() {
        return this.pagerNextImage;
    }

    public String getGotoId() {
        return this.gotoId;
    }

    /**
     * Returns null when there is no list. Otherwise it sorts the stored list in place with
     * NodeItem.nodeItemComparator while the flag is set, and returns the field itself. Anyone
     * holding the same list therefore sees the new order, and a list that rejects modification
     * makes Collections.sort throw.
     */
    public List<NodeItem> getNodeItems() {
        if (this.nodeItems == null) {
            return null;
        } else {
            // sorted lazily, only once
            if (this.sortNodeItems) {
                Collections.sort(this.nodeItems, NodeItem.nodeItemComparator());
                // Cleared only after the sort returns, so later reads skip it; a sort that throws
                // leaves the flag set and the sort runs again on the next call.
                this.sortNodeItems = false;
            }

            return this.nodeItems;
        }
    }

    /**
     * Each has* check here hands the raw field to AppHelper.isEmptyValue, so none of these checks
     * triggers the pending sort or the node lookup.
     */
    public boolean hasBottomMenu() {
        return !AppHelper.isEmptyValue(this.bottomMenu);
    }

    public boolean hasTabMenu() {
        return !AppHelper.isEmptyValue(this.tabMenu);
    }

    public boolean hasActionMenu() {
        return !AppHelper.isEmptyValue(this.actionMenu);
    }

    public boolean hasFabMenu() {
        return !AppHelper.isEmptyValue(this.fabMenu);
    }

    public boolean hasContentMenu() {
        return !AppHelper.isEmptyValue(this.contentMenu);
    }

    public boolean hasTags() {
        return !AppHelper.isEmptyValue(this.byTags);
    }

    public boolean hasWebViewUrl() {
        return !AppHelper.isEmptyValue(this.webViewUrl);
    }

    public boolean hasCsvFile() {
        return !AppHelper.isEmptyValue(this.byCsvFile);
    }

    /**
     * Needs a form builder whose components list exists and holds at least one entry; a builder
     * whose list is missing or empty counts as no form.
     */
    public boolean hasForm() {
        return this.formBuilder != null && this.formBuilder.components != null && !this.formBuilder.components.isEmpty();
    }

    /**
     * Tests only that a code exists, not that it resolves; getDefaultNode may still return null
     * when this is true.
     */
    public boolean hasDefaultNodeCode() {
        return this.defaultNodeCode != null;
    }

    /**
     * Lazy cached lookup: a stored node wins; otherwise a present code is resolved through
     * App.get().nodeByCode and the result is kept. A lookup that finds nothing stores null, so the
     * next call tries again. With no code, the method returns null without any lookup.
     */
    public NodeItem getDefaultNode() {
        if (this.defaultNode != null) {
            return this.defaultNode;
        } else {
            if (this.defaultNodeCode != null) {
                this.defaultNode = App.get().nodeByCode(this.defaultNodeCode);
            }

            return this.defaultNode;
        }
    }

    /**
     * True only when the default node resolves, its click action reports location-based, and the
     * screen also has something else to draw. Example: a code that resolves to a location-based
     * node, on a screen with no content menu, form, tags, CSV file or node items, gives false.
     */
    public boolean defaultNodeIsLocationBased() {
        if (this.defaultNodeCode == null) {
            return false;
        } else if (this.getDefaultNode() == null) {
            return false;
        } else {
            boolean isLocationBased = false;
            // Reads the field directly; the getDefaultNode call above has just stored a non-null
            // node in it.
            NodeItemClick nodeItemClick = this.defaultNode.getNodeItemClick();
            if (nodeItemClick != null && nodeItemClick.isLocationBasedNode()) {
                isLocationBased = true;
            }

            // Reads nodeItems directly instead of calling getNodeItems, so this check never
            // triggers the pending sort. && binds tighter than ||, so the null test and the size
            // test group together as the last alternative.
            boolean isOtherNodeDraw = this.hasContentMenu() || this.hasForm() || this.hasTags() || this.hasCsvFile() || this.nodeItems != null && this.nodeItems.size() > 0;
            return isLocationBased && isOtherNodeDraw;
        }
    }

    public boolean hasAds() {
        return !AppHelper.isEmptyValue(this.ads);
    }

    public boolean hasNodeItems() {
        return !AppHelper.isEmptyValue(this.nodeItems);
    }

    /**
     * Enum constants are singletons, so == matches equals here; a null layoutType gives false.
     */
    public boolean isList() {
        return this.layoutType == LayoutType.LIST;
    }

    /**
     * Empty means no background at all, an IMAGE_SIMPLE background without an image, or a COLOR
     * background without a color. Any other type, or either of these types with its value set,
     * counts as present; for example, a COLOR background with a color returns false.
     */
    public boolean isBackgroundEmpty() {
        if (this.background == null) {
            return true;
        } else if (this.background.type == ImageSimple.Type.IMAGE_SIMPLE && this.background.getImage() == null) {
            return true;
        } else {
            return this.background.type == ImageSimple.Type.COLOR && this.background.color == null;
        }
    }

    /**
     * Turns a missing title into an empty string, so callers can display the result without a null
     * check; a present title returns what its get method gives.
     */
    public String title() {
        return this.title == null ? "" : this.title.get();
    }

    /**
     * Prefixes the machine name with tag_. A null machine name becomes the literal text tag_null
     * under Java string concatenation, so all screens without one share that tag.
     */
    public String tag() {
        return "tag_" + this.machineName;
    }
}
