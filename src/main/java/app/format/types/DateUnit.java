/*
 * Date units with a numeric value, equal to each ordinal here, and a display label.
 */
package app.format.types;

public enum DateUnit {
    DU_YEAR(0, "年"),
    DU_QUARTER(1, "季"),
    DU_MONTH(2, "月"),
    DU_WEEK(3, "周"),
    DU_WORKINGDDAY(4, "天"),
    DU_HOUR(5, "小时"),
    DU_MINUTR(6, "分");


    public final int value;

    public String label;

    DateUnit(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public static DateUnit fromValue(int index) {
        for (DateUnit alignment : DateUnit.values()) {
            if (alignment.getValue() == index) {
                return alignment;
            }
        }
        // An unknown value returns DU_QUARTER, so fromValue(9) gives the unit with value 1.
        return DU_QUARTER;
    }

    public int getValue() {
        return this.value;
    }
}
