/*
 * Line cap styles with a text label, looked up by ordinal (0 to 4) or by exact label.
 */
package app.format.types;

public enum LineCap {

    NONE("None"),
    FLAT_CAP("Flat"),
    SQUARE_CAP("Square"),
    ROUND_CAP("Round"),
    MPEN_CAP_STYLE("MPenCap");

    public String label;

    LineCap(String label) {
        this.label = label;
    }

    /**
     * Out-of-range ordinals and unmatched labels both give NONE, so fromIndex(5) returns NONE.
     */
    public static LineCap fromIndex(int index) {
        for (LineCap lineCap : LineCap.values()) {
            if (lineCap.ordinal() == index) {
                return lineCap;
            }
        }
        return NONE;
    }

    public static LineCap fromLabel(String label) {
        for (LineCap lineCap : LineCap.values()) {
            if (lineCap.getLabel().equals(label)) {
                return lineCap;
            }
        }
        return NONE;
    }

    public String getLabel() {
        return this.label;
    }

}
