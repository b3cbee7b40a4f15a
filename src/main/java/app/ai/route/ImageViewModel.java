/*
 * Holds the state of the editor's floating menu panel and passes choices made inside it to
 * observers through LiveData fields. The open panel is an integer position, and -1 means no panel.
 * Earlier positions are kept on a stack: pushMenu and navigateTo push onto it, popMenu and goBack
 * pop from it, resetMenu empties it, and navigateWithExtras and navigateWithHistory can replace
 * the position without pushing. Each of these paths ends in computeMenuLayout, which picks a
 * content size for the position and then publishes the MenuEvent and a padded ShowMenuEvent, in
 * that order. The remaining setters forward single values such as names, colors and indexes into
 * their LiveData.
 */
package app.ai.route;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;

import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmasterg.R;

import androidx.lifecycle.MutableLiveData;

import app.analytics3.AppController;
import app.config.ConfigBizHelper;
import app.editor.fragment.MenuStateViewModel;
import app.livedata.SingleEventLiveData;
import app.member.order.VipLimitChecker;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.stylus.StylusInputController;
import app.ui.dialog.ConfirmMessageDialog;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageViewModel extends androidx.lifecycle.AndroidViewModel {
    /**
     * Position of the open panel; -1 means closed. The navigation methods below change it and then
     * call computeMenuLayout, so the published size matches the new position.
     */
    public int menuPosition = -1;
    /**
     * Positions to return to, with the newest last. pushMenu adds the position being left, so the
     * first entry is often -1, and popMenu takes the last entry back.
     */
    public List<Integer> positionStack = new ArrayList<>();
    /**
     * Receives each MenuEvent only after computeMenuLayout has written its content size into it.
     */
    public final MutableLiveData<MenuEvent> menuEvent = new MutableLiveData<>();
    /**
     * Receives the same panel size with padding added, built from the MenuEvent right after
     * menuEvent is set.
     */
    public final MutableLiveData<MenuStateViewModel.ShowMenuEvent> layoutEvent = new MutableLiveData<>();
    public final MutableLiveData<SizeEvent> contentSizeEvent = new MutableLiveData<>();
    public final MutableLiveData<RectEvent> rectEvent = new MutableLiveData<>();
    public final SingleEventLiveData<DiagramShape> itemEvent = new SingleEventLiveData<>();
    public final MutableLiveData<String> titleEvent = new MutableLiveData<>();
    public final MutableLiveData<List<String>> itemListEvent = new MutableLiveData<>();
    public final MutableLiveData<StringPair> stringPairEvent = new MutableLiveData<>();
    public final MutableLiveData<Integer> menuWidthEvent = new MutableLiveData<>();
    public final MutableLiveData<Integer> menuHeightEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> visibleEvent = new MutableLiveData<>();
    public final SingleEventLiveData<String> themeName = new SingleEventLiveData<>();
    public final SingleEventLiveData<String> backgroundName = new SingleEventLiveData<>();
    public final SingleEventLiveData<String> layoutName = new SingleEventLiveData<>();
    public final SingleEventLiveData<String> shapeName = new SingleEventLiveData<>();
    public final SingleEventLiveData<String> styleName = new SingleEventLiveData<>();
    public final SingleEventLiveData<Integer> menuWidth = new SingleEventLiveData<>();
    public final SingleEventLiveData<Integer> menuHeight = new SingleEventLiveData<>();
    public final SingleEventLiveData<Integer> colorIndex = new SingleEventLiveData<>();
    public final SingleEventLiveData<Integer> pageIndex = new SingleEventLiveData<>();
    public final SingleEventLiveData<String> subtitle = new SingleEventLiveData<>();
    public final SingleEventLiveData<String> caption = new SingleEventLiveData<>();
    public final MutableLiveData<MenuOption> optionEvent = new MutableLiveData<>();
    public SingleEventLiveData<Boolean> enabledState = new SingleEventLiveData<>();
    public MutableLiveData<Integer> selectedIndexEvent = new MutableLiveData<>();
    public SingleEventLiveData<Boolean> visibleState = new SingleEventLiveData<>();
    public SingleEventLiveData<Integer> opacity = new SingleEventLiveData<>();
    public SingleEventLiveData<Boolean> tipVisible = new SingleEventLiveData<>();
    /**
     * Used only to show the AI protocol dialog in navigateTo and navigateWithExtras. While it is
     * null, that dialog is skipped and navigation goes ahead at once.
     */
    public FragmentManager fragmentManager;


    public ImageViewModel(Application application) {
        super(application);
        // created but not retained
        new MutableLiveData<>();
        new MutableLiveData<>();
        new SingleEventLiveData<>();
    }

    /**
     * Carries one panel request: the position, either a shape type or a map of extras, and the
     * content size that computeMenuLayout writes into it. As an inner class, each instance holds a
     * reference to this view model.
     */
    public class MenuEvent {
        public int menuPosition;
        public int shapeType;
        public int contentWidth, contentHeight;
        public Map<String, String> extras;

        /**
         * Leaves extras null. Every navigation path except navigateWithExtras builds its event
         * this way, passing a shape type of -1 or the caller's value.
         */
        public MenuEvent(int menuPosition, int shapeType) {
            this.menuPosition = menuPosition;
            this.shapeType = shapeType;
        }

        /**
         * Leaves shapeType at 0, not -1. The raw Map is stored as Map<String, String> without any
         * check of its entry types.
         */
        public MenuEvent(int menuPosition, Map extras) {
            this.menuPosition = menuPosition;
            this.extras = extras;
        }

        public Map<String,String> getExtras() {
            return extras;
        }

        public int getMenuPosition() {
            return menuPosition;
        }

        public int getShapeType() {
            return shapeType;
        }

        /**
         * On anything but a tablet the stored height is capped at the screen height, so the panel
         * fits a phone's screen. The width getter below follows the same rule.
         */
        public int getContentHeight() {
            if (!DeviceState.getInstance().isTabletFlag()) {
                return Math.min(contentHeight, ScreenUtils.getScreenHeight(AppController.getApplication()));
            }
            return contentHeight;
        }

        public int getContentWidth() {
            if (!DeviceState.getInstance().isTabletFlag()) {
                return Math.min(contentWidth, ScreenUtils.getScreenWidth(AppController.getApplication()));
            }
            return contentWidth;
        }

        public void setContentHeight(int height) {
            this.contentHeight = height;
        }

        public void setContentWidth(int width) {
            this.contentWidth = width;
        }

        /**
         * Prints the raw fields, not the getter values, so on a phone the sizes shown may exceed
         * those the layout event uses.
         */
        @Override
        public String toString() {
            return "MenuTypeEvent{" +
                    "menuPosition=" + menuPosition +
                    ", shapeType=" + shapeType +
                    ", contentWidth=" + contentWidth +
                    ", contentHeight=" + contentHeight +
                    ", extras=" + extras +
                    '}';
        }
    }

    /**
     * An id paired with a label, sent to optionEvent by postOption.
     */
    public static class MenuOption {
        public String label;
        public int id;

        public MenuOption(int id,String label) {
            this.label = label;
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public int getId() {
            return id;
        }
    }

    public void setTipVisible(boolean visible) {
        tipVisible.setValue(visible);
    }

    /**
     * Empties the history so goBack cannot reopen an earlier panel, then recomputes for position
     * -1. That position has no case in computeMenuLayout, so a 0 by 0 content size is published.
     */
    public void resetMenu() {
        positionStack.clear();
        menuPosition = -1;
        computeMenuLayout(new MenuEvent(menuPosition, -1));
    }

    public void postTitle(String title){
        titleEvent.setValue(title);
    }

    /** Image paths to insert into the map; the pickers hand them on from their worker threads. */
    public void postItemList(List<String> list){
        // postValue rather than setValue, so this may be called off the main thread. The list
        // reaches observers later on the main thread, and if several lists are posted before then,
        // only the last one is delivered.
        itemListEvent.postValue(list);
    }

    public void postStringPair(String first,String second){
        stringPairEvent.setValue(new StringPair(first,second));
    }

    /**
     * Picks the content width and height in pixels for the event's position from dimension
     * resources. Some positions also adjust the size for editor state or cap it by screen size. It
     * writes both values into the event and then publishes it. Both publishes use setValue, so
     * callers must be on the main thread.
     */
    public final void computeMenuLayout(MenuEvent menuEvent) {
        Resources res = AppController.getApplication().getResources();
        int width = 0;
        int height = 0;
        switch (menuEvent.getMenuPosition()) {
            case 0: {
                // The height is the width_size_default_478 dimension minus this offset. The offset
                // gains the 42 dimension when a page is open and the selection has no leaf shapes,
                // and the 64 dimension when hasSubscription returns true. With no current page,
                // the first check is skipped.
                int offset = 0;
                BackgroundController document = PageManager.getCurrentPage();
                if (null != document) {
                    Shape shape = document.getEditor().getSelectedShape();
                    // A null selection counts the same as a selection with no leaf shapes.
                    if (null == shape || shape.countLeafShapes() <= 0) {
                        offset += (int) res.getDimension(R.dimen.width_size_default_42);
                    }
                }
                if (VipLimitChecker.hasSubscription()) {
                    offset += (int) res.getDimension(R.dimen.width_size_default_64);
                }
                width = (int) res.getDimension(R.dimen.width_size_default_328);
                height = (int) res.getDimension(R.dimen.width_size_default_478) - offset;
                break;
            }
            case 5: {
                width = (int) res.getDimension(R.dimen.width_size_default_296);
                height = (int) res.getDimension(R.dimen.width_size_default_320);
                break;
            }
            case 14: {
                // From API level 23 the width is the 346 dimension, less the 46 dimension when the
                // stylus engine is unavailable. Older versions use the 256 dimension and never
                // query the stylus engine.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    width = (int) (res.getDimension(R.dimen.width_size_default_346) - (StylusInputController.isStylusEngineAvailable() ? 0 : res.getDimension(R.dimen.width_size_default_46)));
                } else {
                    width = (int) res.getDimension(R.dimen.width_size_default_256);
                }
                height = (int) res.getDimension(R.dimen.width_size_default_46);
                break;
            }
            case 1: {
                width = (int) res.getDimension(R.dimen.width_size_default_450);
                height = (int) res.getDimension(R.dimen.width_size_default_388);
                break;
            }
            case 15: {
                width = (int) res.getDimension(R.dimen.width_size_default_328);
                height = (int) res.getDimension(R.dimen.width_size_default_40);
                break;
            }
            case 11:
            case 12:
            case 13:
            case 10:
            case 9:
            case 8:
            case 7:
            case 6:
            case 2:
            case 25:
            case 26: {
                width = (int) res.getDimension(R.dimen.width_size_default_350);
                height = (int) res.getDimension(R.dimen.width_size_default_388);

                // Position 13 shares this case but replaces both values, so the 350 by 388 size
                // applies only to the other positions listed.
                if (13 == menuEvent.getMenuPosition()) {
                    width = (int) res.getDimension(R.dimen.width_size_default_300);
                    height = (int) res.getDimension(R.dimen.width_size_default_292);
                }
                break;

            }
            case 16: {
                width = (int) res.getDimension(R.dimen.width_size_default_350);
                height = (int) res.getDimension(R.dimen.width_size_default_160);
                break;
            }
            case 17: {
                width = (int) res.getDimension(R.dimen.width_size_default_330);
                height = (int) res.getDimension(R.dimen.width_size_default_350);
                break;
            }
            case 18: {
                // Each axis takes the smaller of a dimension and a share of the screen. For a 1080
                // by 2000 pixel screen, the width is at most 540 and the height at most 1400.
                width = (int) Math.min(
                        res.getDimension(R.dimen.width_size_default_404), ScreenUtils.getScreenWidth(AppController.getApplication()) * .5f);
                height = (int) Math.min(res.getDimension(R.dimen.width_size_default_478), ScreenUtils.getScreenHeight(AppController.getApplication()) * .7f);
                break;
            }
            case 19: {
                width = (int) res.getDimension(R.dimen.width_size_default_404);
                height = (int) res.getDimension(R.dimen.width_size_default_624);
                // Caps the height at three quarters of the screen height. On a 2000 pixel tall
                // screen, any larger value becomes 1500, and a smaller one is kept.
                if (height > ScreenUtils.getScreenHeight(AppController.getApplication()) * 0.75f) {
                    height = (int) (ScreenUtils.getScreenHeight(AppController.getApplication()) * 0.75f);
                }
                break;
            }
            // Positions 22 and 24 cap the height at 80% of the screen height. On a 1600 pixel tall
            // screen, anything over 1280 becomes 1280, and the int cast drops any fraction.
            case 22:
                width = (int) res.getDimension(R.dimen.width_size_default_375);
                height = (int) res.getDimension(R.dimen.width_size_default_680);
                // ai
                if (height > ScreenUtils.getScreenHeight(AppController.getApplication()) * 0.8f) {
                    height = (int) (ScreenUtils.getScreenHeight(AppController.getApplication()) * 0.8f);
                }
                break;
            case 24:
                width = (int) res.getDimension(R.dimen.width_size_default_328);
                height = (int) res.getDimension(R.dimen.width_size_default_252);
                if (height > ScreenUtils.getScreenHeight(AppController.getApplication()) * 0.8f) {
                    height = (int) (ScreenUtils.getScreenHeight(AppController.getApplication()) * 0.8f);
                }
                break;
            // Unlisted positions, -1 among them, keep the 0 by 0 size, so the layout event carries
            // only the padding.
            default:
                break;
        }
        // The raw sizes are stored here; the getters apply the phone screen cap only when the
        // sizes are read.
        menuEvent.setContentWidth(width);
        menuEvent.setContentHeight(height);
        // setValue dispatches at once on the main thread, so menuEvent observers run before
        // layoutEvent is set.
        this.menuEvent.setValue(menuEvent);
        // The published size adds the width_size_default_32 dimension to the content size on each
        // axis. It reads that size through the getters, so on a phone it is at most the screen
        // size plus that padding.
        this.layoutEvent.setValue(new MenuStateViewModel.ShowMenuEvent(menuEvent.getMenuPosition(), menuEvent.getShapeType(), (int) (menuEvent.getContentWidth() + res.getDimension(R.dimen.width_size_default_32)), (int) (menuEvent.getContentHeight() + res.getDimension(R.dimen.width_size_default_32))));
    }

    /**
     * Stores the given Rect itself, not a copy. postRect makes a new wrapper on each call.
     */
    public class RectEvent {
        public Rect rect;

        public RectEvent(Rect r) {
            this.rect = r;
        }

        public Rect getRect() {
            return rect;
        }
    }

    public class StringPair {
        public String first;
        public String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }
    }

    public class SizeEvent {
        public int width, height;

        public SizeEvent(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Any negative position counts as closed; -1 is the only negative value these methods set.
     */
    public boolean isMenuOpen() {
        return menuPosition > -1;
    }

    public int getMenuPosition() {
        return menuPosition;
    }

    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndexEvent;
    }

    public MutableLiveData<MenuOption> getOptionEvent() {
        return optionEvent;
    }

    public MutableLiveData<MenuEvent> getMenuEvent() {
        return menuEvent;
    }

    public void postOption(MenuOption menuOption) {
        optionEvent.setValue(menuOption);
    }

    public MutableLiveData<SizeEvent> getContentSizeEvent() {
        return contentSizeEvent;
    }

    public void postContentSize(int width, int height) {
        // These sizes pass through unchanged, with no screen cap or padding, unlike the sizes
        // computeMenuLayout publishes.
        this.contentSizeEvent.setValue(new SizeEvent(width, height));
    }

    public MutableLiveData<RectEvent> getRectEvent() {
        return rectEvent;
    }

    public MutableLiveData<MenuStateViewModel.ShowMenuEvent> getLayoutEvent() {
        return layoutEvent;
    }

    public SingleEventLiveData<DiagramShape> getItemEvent() {
        return itemEvent;
    }

    public void postItem(DiagramShape itemBean) {
        itemEvent.setValue(itemBean);
    }

    public void postRect(Rect rect){
        rectEvent.setValue(new RectEvent(rect));
    }

    public MutableLiveData<String> getTitleEvent() {
        return titleEvent;
    }

    public MutableLiveData<List<String>> getItemListEvent() {
        return itemListEvent;
    }

    public MutableLiveData<StringPair> getStringPairEvent() {
        return stringPairEvent;
    }

    public SingleEventLiveData<String> getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName.setValue(themeName);
    }

    public SingleEventLiveData<Integer> getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int index) {
        this.colorIndex.setValue(index);
    }

    public SingleEventLiveData<Integer> getMenuHeight() {
        return menuHeight;
    }

    public void setMenuHeight(int menuHeight) {
        this.menuHeight.setValue(menuHeight);
    }

    public void goBack() {
        popMenu(-1);
    }

    public SingleEventLiveData<String> getBackgroundName() {
        return backgroundName;
    }

    public void setBackgroundName(String name) {
        backgroundName.setValue(name);
    }

    public void setOpacity(int value) {
        opacity.setValue(value);
    }

    /**
     * Returns to the position on top of the stack and removes it; with an empty stack the panel
     * closes at -1. Example: with stack [-1, 5] and position 14, one call shows 5 and leaves [-1].
     * A second call closes at -1 with an empty stack, and further calls stay at -1.
     */
    public void popMenu(int shapeType) {
        menuPosition = positionStack.size() > 0 ? positionStack.get(positionStack.size() - 1) : -1;
        if (positionStack.size() > 0) {
            positionStack.remove(positionStack.size() - 1);
        }
        computeMenuLayout(new MenuEvent(menuPosition, shapeType));
    }

    public SingleEventLiveData<Boolean> getEnabledState() {
        return enabledState;
    }

    public void setSelectedIndex(int index) {
        selectedIndexEvent.setValue(index);
    }

    public SingleEventLiveData<Boolean> getTipVisible() {
        return tipVisible;
    }

    public void setVisibleState(boolean visible) {
        visibleState.setValue(visible);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * For positions 22 and 17, when shouldShowAiProtocolTip is true, this first shows a dialog
     * built from the tip_ai_protocol strings that back and outside touches cannot dismiss. Only
     * confirming sets the tip_guide_ai_protocol preference and pushes the panel; declining leaves
     * the current panel unchanged. Any other position, or a null fragmentManager, pushes at once.
     */
    public void navigateTo(final int position) {
        if (null != fragmentManager && (position == 22 || position == 17)) {
            if (ConfigBizHelper.shouldShowAiProtocolTip()) {
                ConfirmMessageDialog dialog = ConfirmMessageDialog.newInstance(
                        AppController.getLocalizedString(R.string.tip_ai_protocol),
                        AppController.getLocalizedString(R.string.tip_ai_protocol_content),
                        AppController.getLocalizedString(R.string.tip_user_not_agree),
                        AppController.getLocalizedString(R.string.tip_user_agree));
                dialog.setCancelable(false);
                dialog.setConfirmListener(new ConfirmMessageDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "tip_guide_ai_protocol", true);
                        pushMenu(position, -1);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show(fragmentManager, "tip_ai_protocol");
                // Returns without pushing; the push happens later inside onConfirm, so the stack
                // stays unchanged until the user confirms.
                return;
            }
        }
        pushMenu(position, -1);
    }

    /**
     * Saves the current position, even -1, so popMenu can come back to it.
     */
    public void pushMenu(int position, int shapeType) {
        positionStack.add(menuPosition);
        menuPosition = position;
        computeMenuLayout(new MenuEvent(menuPosition, shapeType));
    }

    /**
     * Uses the same dialog gate as navigateTo, but replaces the position without saving the old
     * one on the stack. The event carries the extras with shape type 0. Going back from this panel
     * therefore returns to whatever was pushed before it.
     */
    public void navigateWithExtras(final int position, final Map<String,String> extras) {
        if(null!=fragmentManager && (position == 22 || position == 17)){
            if(ConfigBizHelper.shouldShowAiProtocolTip()){
                ConfirmMessageDialog dialog = ConfirmMessageDialog.newInstance(
                        AppController.getLocalizedString(R.string.tip_ai_protocol),
                        AppController.getLocalizedString(R.string.tip_ai_protocol_content),
                        AppController.getLocalizedString(R.string.tip_user_not_agree),
                        AppController.getLocalizedString(R.string.tip_user_agree));
                dialog.setCancelable(false);
                dialog.setConfirmListener(new ConfirmMessageDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "tip_guide_ai_protocol", true);
                        menuPosition = position;
                        computeMenuLayout(new MenuEvent(menuPosition, extras));
                    }

                    @Override
                    public void cancel() {
                    }
                });
                dialog.show(fragmentManager, "tip_ai_protocol");
                return;
            }
        }
        menuPosition = position;
        computeMenuLayout(new MenuEvent(menuPosition, extras));
    }

    /**
     * With addToHistory false, the current position is dropped, so going back skips it.
     */
    public void navigateWithHistory(int position, boolean addToHistory) {
        if (addToHistory) {
            positionStack.add(menuPosition);
        }
        menuPosition = position;
        computeMenuLayout(new MenuEvent(menuPosition, -1));
    }

    public SingleEventLiveData<String> getShapeName() {
        return shapeName;
    }

    public void setShapeName(String name) {
        shapeName.setValue(name);
    }

    public SingleEventLiveData<Integer> getMenuWidth() {
        return menuWidth;
    }

    public void setMenuWidth(Integer width) {
        menuWidth.setValue(width);
    }

    public SingleEventLiveData<Integer> getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer index) {
        pageIndex.setValue(index);
    }

    public SingleEventLiveData<String> getStyleName() {
        return styleName;
    }

    public void setStyleName(String s) {
        styleName.setValue(s);
    }

    public SingleEventLiveData<Integer> getOpacity() {
        return opacity;
    }

    public SingleEventLiveData<String> getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String name) {
        layoutName.setValue(name);
    }


    public SingleEventLiveData<Boolean> getVisibleState() {
        return visibleState;
    }

    public SingleEventLiveData<String> getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption.setValue(caption);
    }

    public SingleEventLiveData<String> getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle.setValue(subtitle);
    }

    /** The toggle-level tool was chosen on the page menu. */
    public final MutableLiveData<Boolean> selectEvent = new MutableLiveData<>();
    private final MutableLiveData<StyleChange> styleChange = new MutableLiveData<>();
    // Last color picked on the color page, for each kind it colors.
    public final MutableLiveData<String> fillColor = new MutableLiveData<>();
    public final MutableLiveData<String> lineColor = new MutableLiveData<>();
    public final MutableLiveData<String> textColor = new MutableLiveData<>();
    public final MutableLiveData<String> textBgColor = new MutableLiveData<>();

    public MutableLiveData<StyleChange> getStyleChange() {
        return styleChange;
    }

    public void setFillColor(String color) {
        fillColor.setValue(color);
    }

    public void setLineColor(String color) {
        lineColor.setValue(color);
    }

    public void setTextColor(String color) {
        textColor.setValue(color);
    }

    public void setTextBgColor(String color) {
        textBgColor.setValue(color);
    }

    /** Whether the editor's menu panel is open (back closes it before leaving the editor). */
    public boolean isDialogShowing() {
        return isMenuOpen();
    }

    /** Closes the menu panel. */
    public void dismissDialog() {
        resetMenu();
    }

    /** A theme to apply to the map: key is the theme id, value true to restyle every topic. */
    public static class StyleChange {
        private final int key;
        private final boolean value;

        public StyleChange(int key, boolean value) {
            this.key = key;
            this.value = value;
        }

        public int getKey() {
            return key;
        }

        public boolean getValue() {
            return value;
        }
    }
}
