package common.core.data.model;

/**
 * A map type offered by the new-file menu: its icon and its name.
 */
public class MapTypeItem {
    public final int iconRes;
    public final String title;

    public MapTypeItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
