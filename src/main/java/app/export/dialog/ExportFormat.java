/*
 * Holds one export choice as title, description, icon resource, format type and background colour.
 * The values are filled through a chained Builder whose build copies them into a new object.
 * FormatAdapter draws a card from them, and ExportDialogFragment routes the tap by formatType.
 */
package app.export.dialog;

/**
 * 导出格式数据模型
 */
public class ExportFormat {
    public String title;
    public String description;
    public int iconResId;
    public int formatType;
    public int backgroundColor;

    /**
     * Copies the builder's current values; any field never set stays null or 0.
     */
    public ExportFormat(Builder builder) {
        title = builder.title;
        description = builder.description;
        iconResId = builder.iconResId;
        formatType = builder.formatType;
        backgroundColor = builder.backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getFormatType() {
        return formatType;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns the same builder so calls chain, and build can be called again after
     * further setters to get a separate object.
     */
    public static final class Builder {
        public String title;
        public String description;
        public int iconResId;
        public int formatType;
        public int backgroundColor;
        public Builder() {
        }

        public Builder setTitle(String val) {
            title = val;
            return this;
        }

        public Builder setDescription(String val) {
            description = val;
            return this;
        }

        public Builder setIconResId(int val) {
            iconResId = val;
            return this;
        }

        public Builder setFormatType(int val) {
            formatType = val;
            return this;
        }

        public Builder setBackgroundColor(int val) {
            backgroundColor = val;
            return this;
        }

        public ExportFormat build() {
            return new ExportFormat(this);
        }
    }
}
