/*
 * Fill types with a text label, looked up by label or by ordinal, with PT_None as the fallback for
 * both.
 */
package app.format.types;

public enum FillType {

    PT_None("None"), /*表示填充的缺省类型*/
    PT_SolidColor("Solid"),
    PT_Linear("Linear"),
    PT_Radial("Radial"), /*径向填充*/
    PT_Rectangle("Rectangle"), /*矩形填充*/
    PT_Conical("Conical"), /*锥形填充*/
    PT_Hatch("Hatch"), /*表示格纹填充方法*/
    PT_Texture("Texture"); /*表示纹理填充方法*/

    public String label;

    FillType(String label) {
        this.label = label;
    }

    /**
     * Matching is exact and case-sensitive, so "solid" or a null label gives PT_None.
     */
    public static FillType fromLabel(String label) {
        for (FillType fillType : FillType.values()) {
            if (fillType.getLabel().equals(label)) {
                return fillType;
            }
        }
        return PT_None;
    }

    /**
     * Valid ordinals run from 0 to 7; fromIndex(8) gives PT_None.
     */
    public static FillType fromIndex(int index) {
        for (FillType fillType : FillType.values()) {
            if (fillType.ordinal() == index) {
                return fillType;
            }
        }
        return PT_None;
    }

    public String getLabel() {
        return this.label;
    }

}
