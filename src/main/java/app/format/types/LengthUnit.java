/*
 * Units whose value is the ordinal of the matching ElementId unit constant, looked up by that
 * value.
 */
package app.format.types;

public enum LengthUnit {


    /**
     * The declaration order differs from ElementId, so ordinal and value differ. EU_Mile has
     * ordinal 3 but value 9, and EU_Kilometer has value 4.
     */
    EU_Millimeter(ElementId.ID4_Unit_MM.ordinal()),
    EU_Centimeter(ElementId.ID4_Unit_CM.ordinal()),
    EU_Meter(ElementId.ID4_Unit_M.ordinal()),
    EU_Mile(ElementId.ID4_Unit_Mile.ordinal()),
    EU_Kilometer(ElementId.ID4_Unit_KM.ordinal()),
    EU_Inche(ElementId.ID4_Unit_Inche.ordinal()),
    EU_FeetInche(ElementId.ID4_Unit_FeetInche.ordinal()),
    EU_Feet(ElementId.ID4_Unit_Feet.ordinal()),
    EU_Yard(ElementId.ID4_Unit_Yard.ordinal()),
    EU_Points(ElementId.ID4_Unit_Points.ordinal()),
    EU_Pica(ElementId.ID4_Unit_Pica.ordinal()),
    EU_Didot(ElementId.ID4_Unit_Didot.ordinal()),
    EU_Cicero(ElementId.ID4_Unit_Cicero.ordinal()),
    EU_Degree(ElementId.ID4_Unit_Degree.ordinal()),
    EU_Radian(ElementId.ID4_Unit_Radian.ordinal()),
    EU_DA(ElementId.ID4_Unit_DA.ordinal());

    public final int value;

    LengthUnit(int value) {
        this.value = value;
    }

    /**
     * Matches on value, not ordinal. Values with no entry, such as 0 or 14, give EU_Millimeter.
     */
    public static LengthUnit fromValue(int index) {
        for (LengthUnit alignment : LengthUnit.values()) {
            if (alignment.value == index) {
                return alignment;
            }
        }
        return EU_Millimeter;
    }

    public int getValue() {
        return this.value;
    }
}
