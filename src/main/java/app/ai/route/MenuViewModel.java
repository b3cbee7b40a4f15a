package app.ai.route;

import android.app.Dialog;
import android.graphics.Rect;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.mindmap.layout.DiagramShape;

/**
 * Activity-wide state of the editor's menu panel: which menu page shows (a stack, so goBack returns
 * to the page before), whether the panel is open, where it sits, and the values that the style
 * pages share with each other.
 */
public class MenuViewModel extends ViewModel {
    private final MutableLiveData<MenuEvent> menuEvent = new MutableLiveData<>();
    private final MutableLiveData<RectEvent> rectEvent = new MutableLiveData<>();
    private final MutableLiveData<SizeEvent> contentSizeEvent = new MutableLiveData<>();
    private final MutableLiveData<StyleChange> styleChange = new MutableLiveData<>();
    private final MutableLiveData<List<String>> styles = new MutableLiveData<>();
    private final MutableLiveData<DiagramShape> markLive = new MutableLiveData<>();
    private final MutableLiveData<StringPair> markRequestLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> menuVisible = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> selectEvent = new MutableLiveData<>();
    public final MutableLiveData<Integer> menuWidthEvent = new MutableLiveData<>();
    public final MutableLiveData<Integer> menuHeightEvent = new MutableLiveData<>();
    private final MutableLiveData<Integer> colorIndex = new MutableLiveData<>();
    private final MutableLiveData<Integer> pageIndex = new MutableLiveData<>();
    private final MutableLiveData<String> themeName = new MutableLiveData<>();
    private final MutableLiveData<String> layoutName = new MutableLiveData<>();
    private final MutableLiveData<String> backgroundName = new MutableLiveData<>();
    private final MutableLiveData<String> shapeName = new MutableLiveData<>();
    private final MutableLiveData<String> styleName = new MutableLiveData<>();
    private final MutableLiveData<String> subtitle = new MutableLiveData<>();
    private final MutableLiveData<String> caption = new MutableLiveData<>();
    // Stylus panel: chosen tool, finger drawing, pen enabled and marker color.
    private final MutableLiveData<Integer> selectedIndex = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> visibleState = new MutableLiveData<>(Boolean.FALSE);
    private final MutableLiveData<Boolean> enabledState = new MutableLiveData<>(Boolean.FALSE);
    private final MutableLiveData<Integer> opacity = new MutableLiveData<>();
    // Last color picked on the color page, for each kind it colors.
    public final MutableLiveData<String> shapeFillColor = new MutableLiveData<>();
    public final MutableLiveData<String> shapeLineColor = new MutableLiveData<>();
    public final MutableLiveData<String> fillColor = new MutableLiveData<>();
    public final MutableLiveData<String> lineColor = new MutableLiveData<>();
    public final MutableLiveData<String> textColor = new MutableLiveData<>();
    public final MutableLiveData<String> textBgColor = new MutableLiveData<>();
    /** Menu pages opened so far, the showing one last. */
    private final List<Integer> history = new ArrayList<>();
    private FragmentManager fragmentManager;
    /** Size of the menu panel, handed on with each page opened; 0 while unknown. */
    private int contentWidth;
    private int contentHeight;

    public MutableLiveData<MenuEvent> getMenuEvent() {
        return menuEvent;
    }

    public MutableLiveData<RectEvent> getRectEvent() {
        return rectEvent;
    }

    public MutableLiveData<SizeEvent> getContentSizeEvent() {
        return contentSizeEvent;
    }

    public MutableLiveData<StyleChange> getStyleChange() {
        return styleChange;
    }

    public MutableLiveData<List<String>> getStyles() {
        return styles;
    }

    public MutableLiveData<DiagramShape> getMarkLive() {
        return markLive;
    }

    public MutableLiveData<StringPair> getMarkRequestLive() {
        return markRequestLive;
    }

    // The layout and connector icons shown on the shape panel's rows. They have fields of their
    // own: menuWidthEvent/menuHeightEvent carry the topic width to and from the width editor
    // (ShapeStyleFragment2), which applies menuHeightEvent to the map as an edit.
    private final MutableLiveData<Integer> layoutIcon = new MutableLiveData<>();
    private final MutableLiveData<Integer> connectorIcon = new MutableLiveData<>();

    public MutableLiveData<Integer> getMenuWidth() {
        return layoutIcon;
    }

    public void setMenuWidth(int value) {
        layoutIcon.setValue(value);
    }

    public MutableLiveData<Integer> getMenuHeight() {
        return connectorIcon;
    }

    public void setMenuHeight(int value) {
        connectorIcon.setValue(value);
    }

    public MutableLiveData<Integer> getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int value) {
        colorIndex.setValue(value);
    }

    public MutableLiveData<Integer> getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int value) {
        pageIndex.setValue(value);
    }

    public MutableLiveData<String> getThemeName() {
        return themeName;
    }

    public void setThemeName(String name) {
        themeName.setValue(name);
    }

    public MutableLiveData<String> getLayoutName() {
        return layoutName;
    }

    public MutableLiveData<String> getBackgroundName() {
        return backgroundName;
    }

    public MutableLiveData<String> getShapeName() {
        return shapeName;
    }

    public MutableLiveData<String> getStyleName() {
        return styleName;
    }

    public MutableLiveData<String> getSubtitle() {
        return subtitle;
    }

    public MutableLiveData<String> getCaption() {
        return caption;
    }

    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public MutableLiveData<Boolean> getVisibleState() {
        return visibleState;
    }

    public MutableLiveData<Boolean> getEnabledState() {
        return enabledState;
    }

    public MutableLiveData<Integer> getOpacity() {
        return opacity;
    }

    /** The menu page showing, 0 when none was opened. */
    public int getMenuPosition() {
        return history.isEmpty() ? 0 : history.get(history.size() - 1);
    }

    /** Opens the panel on the given page, as the first page of a new history. */
    public void openMenu(int position) {
        history.clear();
        menuVisible.setValue(Boolean.TRUE);
        navigate(position, -1, null);
    }

    public void navigateTo(int position) {
        navigate(position, -1, null);
    }

    /** Opens a page that reads extra parameters, e.g. the "route" of a Flutter page. */
    public void navigateWithExtras(int position, Map<String, String> params) {
        navigate(position, -1, params);
    }

    /** Opens a page; without keepHistory, back leaves the menu instead of returning here. */
    public void navigateWithHistory(int position, boolean keepHistory) {
        if (!keepHistory) {
            history.clear();
        }
        navigate(position, -1, null);
    }

    /** Opens a sub page of a style page for one kind of shape. */
    public void pushMenu(int position, int shapeType) {
        navigate(position, shapeType, null);
    }

    private void navigate(int position, int shapeType, Map<String, String> params) {
        history.add(position);
        menuEvent.setValue(new MenuEvent(position, shapeType, contentWidth, contentHeight, params));
    }

    /** Returns to the page opened before; from the first page it closes the menu. */
    public void goBack() {
        if (!history.isEmpty()) {
            history.remove(history.size() - 1);
        }
        if (history.isEmpty()) {
            resetMenu();
            return;
        }
        menuEvent.setValue(new MenuEvent(getMenuPosition(), -1, contentWidth, contentHeight, null));
    }

    public void setShapeFillColor(String color) {
        shapeFillColor.setValue(color);
    }

    public void setShapeLineColor(String color) {
        shapeLineColor.setValue(color);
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

    public void closeMenu() {
        menuVisible.setValue(Boolean.FALSE);
    }

    /** Closes the menu and puts it back on its first page. */
    public void resetMenu() {
        history.clear();
        menuVisible.setValue(Boolean.FALSE);
        menuEvent.setValue(new MenuEvent(0, -1, contentWidth, contentHeight, null));
    }

    public void updateMark(DiagramShape shape) {
        markLive.setValue(shape);
    }

    public void postStringPair(String first, String second) {
        markRequestLive.postValue(new StringPair(first, second));
    }

    /** Image paths to insert into the map; the map screen observes them through getStyles. */
    public void postItemList(List<String> items) {
        styles.postValue(items);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** Whether a dialog of the editor's activity is showing. */
    public boolean isDialogShowing() {
        if (fragmentManager == null) {
            return false;
        }
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void dismissDialog() {
        if (fragmentManager == null) {
            return;
        }
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onCleared() {
        fragmentManager = null;
    }

    /** A menu page to show: its position, the kind of shape it is for (-1 none), the panel size and extras. */
    public static class MenuEvent {
        private final int menuPosition;
        private final int shapeType;
        private final int contentWidth;
        private final int contentHeight;
        private final Map<String, String> params;

        public MenuEvent(int menuPosition, int shapeType, int contentWidth, int contentHeight, Map<String, String> params) {
            this.menuPosition = menuPosition;
            this.shapeType = shapeType;
            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
            this.params = params;
        }

        public int getMenuPosition() {
            return menuPosition;
        }

        public int getShapeType() {
            return shapeType;
        }

        public int getContentWidth() {
            return contentWidth;
        }

        public int getContentHeight() {
            return contentHeight;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }

    public static class RectEvent {
        private final Rect rect;

        public RectEvent(Rect rect) {
            this.rect = rect;
        }

        public Rect getRect() {
            return rect;
        }
    }

    public static class SizeEvent {
        private final int width;
        private final int height;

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

    public static class StringPair {
        private final String first;
        private final String second;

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
}
