/*
 * Serializable holder for one clipart symbol. path names the SVG asset that is rendered and
 * inserted, bitmap caches the rendered image, and index records the item's position in the list it
 * was last bound in. That index decides whether a privilege is needed. ClipartViewModel builds the
 * items through the nested Builder.
 */
package app.clipart.group;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ClipartItem implements Serializable {

    public String path = "";
    public Bitmap bitmap = null;
    /**
     * An item that was never bound keeps 0, which openItem treats as below the locked range.
     */
    public int index = 0;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * bitmap starts null and index starts at 0; GroupDetailAdapter sets both when the item is
     * bound.
     */
    public ClipartItem(Builder builder) {
        String name = builder.getName();
        this.path = builder.getPath();
        String lang = builder.getLang();
    }

    public static final class Builder {

        public String name;
        public String path;
        public String lang;

        public Builder() {
        }

        public String getLang() {
            return this.lang;
        }

        public String getName() {
            return this.name;
        }

        public String getPath() {
            return this.path;
        }

        public ClipartItem build() {
            return new ClipartItem(this);
        }

        public Builder setLang(String lang) {
            this.lang = lang;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }
    }
}
