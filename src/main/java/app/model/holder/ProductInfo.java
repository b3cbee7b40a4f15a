/*
 * Holds up to ten descriptive strings for one item, such as name, code, version and url, alongside
 * the BaseState flags; each constructor fills a different subset and leaves the rest null.
 */
package app.model.holder;

public class ProductInfo extends BaseState{
    public String name;
    public String author;
    public String url;
    public String code;
    public String version;
    public String summary;
    public String date;
    public String size;
    public String type;
    public String tag;

    /**
     * Leaves all ten strings null.
     */
    public ProductInfo(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    /**
     * Fills name, author and url, and the other seven strings stay null.
     */
    public ProductInfo(boolean enabled, boolean flagged, String name, String author, String url) {
        super(enabled, flagged);
        this.name = name;
        this.author = author;
        this.url = url;
    }

    /**
     * Argument order differs from field order: code and summary come before date and version, and
     * url is last; author is the one field this constructor leaves null.
     */
    public ProductInfo(boolean enabled, boolean flagged, String name, String code, String summary, String date, String version, String size, String type, String tag, String url) {
        super(enabled, flagged);
        this.name = name;
        this.code = code;
        this.summary = summary;
        this.date = date;
        this.version = version;
        this.size = size;
        this.type = type;
        this.tag = tag;
        this.url = url;
    }

    /**
     * Sets only code, leaving the other nine strings null.
     */
    public ProductInfo(boolean enabled, boolean flagged, String code) {
        super(enabled, flagged);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public String getType() {
        return type;
    }

    public String getSummary() {
        return summary;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTag() {
        return tag;
    }

    public String getSize() {
        return size;
    }
}
