package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Font Utils
 */
public class FontUtil {

    public static String fontFamily = "sans_serif";

    static private Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    /**
     * create typeface
     * @param context context
     * @param fontname fontname
     * @param fontstyle fontstyle
     * @return Typeface
     */
    static public Typeface createTypeface(Context context, String fontname, int fontstyle) {
        // fontname and context are ignored; every call gives sans serif with the requested style.
        return Typeface.create(Typeface.SANS_SERIF, fontstyle);
    }

}
