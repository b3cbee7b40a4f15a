/*
 * A menu entry holding an icon resource, a title resource and a click listener. It is built
 * through Builder: builder(id) starts one, the setters chain, and build copies the three values
 * into a new MenuItem.
 */
package app.pattern.editor;

import android.view.View;

public class MenuItem {

    public int iconRes;
    public int title;
    public View.OnClickListener onClick;

    public MenuItem(Builder builder) {
        this.iconRes = builder.iconRes;
        this.title = builder.title;
        this.onClick = builder.onClick;
    }

    /**
     * The id becomes the builder's tag. An icon or title that is never set stays 0, and a listener
     * that is never set stays null.
     */
    public static Builder builder(int id) {
        return new Builder(id);
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitle() {
        return title;
    }

    public static final class Builder {
        public int tag;
        public int iconRes;
        public int title;
        public View.OnClickListener onClick;

        public Builder(int tag) {
            this.tag = tag;
        }

        /**
         * Every call returns a new MenuItem holding the builder's current values.
         */
        public MenuItem build() {
            return new MenuItem(this);
        }

        public Builder setOnClick(View.OnClickListener onClick) {
            this.onClick = onClick;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }
    }
}
