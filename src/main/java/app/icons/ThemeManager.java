/*
 * Fills two tables that map each LayoutMode to a drawable resource, once at class load. It reads
 * the bundled theme icon JSON into ThemeItem objects and reports whether the device supports an
 * x86 ABI. loadThemes appends light-theme items and then dark-theme items to a list the caller
 * supplies. Every item shares the file's top-level pathFormat, which ThemeItem.formatImagePath
 * later combines with a family name and the item id to build an image path. An IOException is
 * posted on a LiveDataBus channel rather than thrown.
 */
package app.icons;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.melnoro.mindmasterg.R;
import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.livedata.LiveDataBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.melnoro.edbean.edobject.Enum.LayoutMode.*;

public class ThemeManager {

    /**
     * Several modes share one drawable: MapACW and MapCW both use layout_map_reverse, and Any,
     * Radial, Wall, Matrix and Max all fall back to layout_freedom. Both maps are public and
     * mutable.
     */
    public static Map<LayoutMode, Integer> layoutIcons = new HashMap<>();
    /**
     * Holds modes that layoutIcons lacks (TimeLeft, TimeTop, TreeTableLeft, TreeTableTop), and a
     * few entries reuse plain drawables such as layout_stagger and layout_freedom.
     */
    public static Map<LayoutMode, Integer> vectorLayoutIcons = new HashMap<>();

    static {
        layoutIcons.put(OLyt_Map, R.drawable.layout_map);
        layoutIcons.put(OLyt_MapACW, R.drawable.layout_map_reverse);
        layoutIcons.put(OLyt_MapCW, R.drawable.layout_map_reverse);
        layoutIcons.put(OLyt_MapDown, R.drawable.layout_map_down);
        layoutIcons.put(OLyt_RightMap, R.drawable.layout_right);
        layoutIcons.put(OLyt_LeftMap, R.drawable.layout_left);
        layoutIcons.put(OLyt_Bottom, R.drawable.layout_bottom);
        layoutIcons.put(OLyt_Top, R.drawable.layout_top);
        layoutIcons.put(OLyt_TreeAlt,R.drawable.layout_stagger);
        layoutIcons.put(OLyt_TreeAltUp,R.drawable.layout_stagger_up);
        layoutIcons.put(OLyt_Tree, R.drawable.layout_tree);
        layoutIcons.put(OLyt_TreeUp, R.drawable.layout_tree_up);
        layoutIcons.put(OLyt_RightTree, R.drawable.layout_righttree);
        layoutIcons.put(OLyt_LeftTree, R.drawable.layout_lefttree);
        layoutIcons.put(OLyt_RightTreeUp, R.drawable.layout_righttree_up);
        layoutIcons.put(OLyt_LeftTreeUp, R.drawable.layout_lefttree_up);
        layoutIcons.put(OLyt_FishLeft, R.drawable.layout_left_fishbone);
        layoutIcons.put(OLyt_FishRight, R.drawable.layout_right_fishbone);
        layoutIcons.put(OLyt_TimeRight, R.drawable.layout_linehorizontal);
        layoutIcons.put(OLyt_TimeRightTurn, R.drawable.layout_timehorturn);
        layoutIcons.put(OLyt_TimeBottom, R.drawable.layout_linevertical);
        // The timeline tree modes reuse the right-tree icons, up and down respectively.
        layoutIcons.put(OLyt_TimeTreeUp, R.drawable.layout_righttree_up);
        layoutIcons.put(OLyt_TimeTreeDown, R.drawable.layout_righttree);
        layoutIcons.put(OLyt_TopBottom, R.drawable.layout_top_bottom);
        layoutIcons.put(OLyt_Any, R.drawable.layout_freedom);

        layoutIcons.put(OLyt_Sector, R.drawable.layout_sector);
        layoutIcons.put(OLyt_Bubble, R.drawable.layout_bubble);
        layoutIcons.put(OLyt_Circle, R.drawable.layout_circle);
        layoutIcons.put(OLyt_Radial, R.drawable.layout_freedom);
        layoutIcons.put(OLyt_Wall, R.drawable.layout_freedom);
        layoutIcons.put(OLyt_Matrix, R.drawable.layout_freedom);
        layoutIcons.put(OLyt_Max, R.drawable.layout_freedom);

        vectorLayoutIcons.put(LayoutMode.OLyt_Map, R.drawable.vector_layout_map);
        vectorLayoutIcons.put(LayoutMode.OLyt_MapACW, R.drawable.vector_layout_map_reverse);
        vectorLayoutIcons.put(LayoutMode.OLyt_MapCW, R.drawable.vector_layout_map_reverse);
        vectorLayoutIcons.put(LayoutMode.OLyt_MapDown, R.drawable.vector_layout_map_bottom);
        vectorLayoutIcons.put(LayoutMode.OLyt_RightMap, R.drawable.vector_layout_right);
        vectorLayoutIcons.put(LayoutMode.OLyt_LeftMap, R.drawable.vector_layout_left);
        vectorLayoutIcons.put(LayoutMode.OLyt_Bottom, R.drawable.vector_layout_bottom);
        vectorLayoutIcons.put(LayoutMode.OLyt_Top, R.drawable.vector_layout_top);
        vectorLayoutIcons.put(LayoutMode.OLyt_TreeAlt,R.drawable.layout_stagger);
        vectorLayoutIcons.put(LayoutMode.OLyt_TreeAltUp,R.drawable.layout_stagger_up);
        vectorLayoutIcons.put(LayoutMode.OLyt_Tree, R.drawable.vector_layout_tree);
        vectorLayoutIcons.put(LayoutMode.OLyt_TreeUp, R.drawable.vector_layout_tree_up);
        vectorLayoutIcons.put(LayoutMode.OLyt_RightTree, R.drawable.vector_layout_tree_right_bottom);
        vectorLayoutIcons.put(LayoutMode.OLyt_LeftTree, R.drawable.vector_layout_tree_left_bottom);
        vectorLayoutIcons.put(LayoutMode.OLyt_RightTreeUp, R.drawable.vector_layout_tree_right_up);
        vectorLayoutIcons.put(LayoutMode.OLyt_LeftTreeUp, R.drawable.vector_layout_tree_left_up);
        vectorLayoutIcons.put(LayoutMode.OLyt_FishLeft, R.drawable.vector_layout_fish_left);
        vectorLayoutIcons.put(LayoutMode.OLyt_FishRight, R.drawable.vector_layout_fish_right);
        vectorLayoutIcons.put(LayoutMode.OLyt_TimeRight, R.drawable.vector_layout_timeline_right);
        vectorLayoutIcons.put(LayoutMode.OLyt_TimeBottom, R.drawable.vector_layout_timeline_bottom);
        vectorLayoutIcons.put(LayoutMode.OLyt_TimeRightTurn, R.drawable.vector_layout_timeline_return);
        vectorLayoutIcons.put(LayoutMode.OLyt_TimeLeft, R.drawable.vector_layout_timeline_left);
        vectorLayoutIcons.put(LayoutMode.OLyt_TimeTop, R.drawable.vector_layout_timeline_top);
        vectorLayoutIcons.put(LayoutMode.OLyt_TimeTreeUp, R.drawable.vector_layout_tree_right_up);
        vectorLayoutIcons.put(LayoutMode.OLyt_TimeTreeDown, R.drawable.vector_layout_tree_right_bottom);
        vectorLayoutIcons.put(LayoutMode.OLyt_TopBottom, R.drawable.vector_layout_top_bottom);
        vectorLayoutIcons.put(LayoutMode.OLyt_Any, R.drawable.layout_freedom);

        vectorLayoutIcons.put(LayoutMode.OLyt_Sector, R.drawable.vector_layout_sector);
        vectorLayoutIcons.put(LayoutMode.OLyt_Bubble, R.drawable.vector_layout_bubble);
        vectorLayoutIcons.put(LayoutMode.OLyt_Circle, R.drawable.vector_layout_circle);
        vectorLayoutIcons.put(LayoutMode.OLyt_Radial, R.drawable.layout_freedom);
        vectorLayoutIcons.put(LayoutMode.OLyt_Wall, R.drawable.layout_freedom);
        vectorLayoutIcons.put(LayoutMode.OLyt_Matrix, R.drawable.layout_freedom);

        vectorLayoutIcons.put(LayoutMode.OLyt_TreeTableLeft, R.drawable.vector_layout_sheet_left);
        vectorLayoutIcons.put(LayoutMode.OLyt_TreeTableTop, R.drawable.vector_layout_sheet_top);

        vectorLayoutIcons.put(LayoutMode.OLyt_Max, R.drawable.layout_freedom);
    }

    public static int getVectorIcon(LayoutMode type) {
        // containsKey guards the unboxing of get, which would throw on a null Integer. A mode with
        // no entry, or a null type, returns -1, so callers must check before using the result as a
        // resource id.
        if (vectorLayoutIcons != null && vectorLayoutIcons.containsKey(type)) {
            return vectorLayoutIcons.get(type);
        }

        return -1;
    }

    public static boolean loaded = false;
    public static int maxItems = 20;

    /**
     * Appends to themeItems without clearing it, so two calls duplicate every entry; the list must
     * be non-null and mutable.
     */
    public static void loadThemes(Context context, List<ThemeItem> themeItems) {
        InputStreamReader isr = null;
        BufferedReader buf = null;
        try {
            isr = new InputStreamReader(
                    context.getAssets().open("theme/theme_icon.json"),
                    StandardCharsets.UTF_8);
            buf = new BufferedReader(isr);
            String value = null;
            StringBuilder buffer = new StringBuilder();
            // readLine drops line terminators, which JSON tolerates because they are only
            // whitespace between tokens.
            while ((value = buf.readLine()) != null) {
                buffer.append(value);
            }

            String json = buffer.toString();

            // OrderedField keeps object keys in file order. Only IOException is caught below, so a
            // parse error from fastjson propagates to the caller.
            JSONObject jsonObject = JSON.parseObject(json, Feature.OrderedField);
            if (jsonObject != null) {
                String pathFormat = jsonObject.getString("pathFormat");
                // The file must contain both arrays, because getJSONArray gives null for a missing
                // key and size() on null throws.
                JSONArray lightArray = jsonObject.getJSONArray("light_theme");
                for (int i = 0; i < lightArray.size(); i++) {
                    JSONObject icon = lightArray.getJSONObject(i);
                    ThemeItem item = new ThemeItem();
                    item.pathFormat = pathFormat;
                    // getIntValue yields 0 when "id" is absent. Each entry needs "vip", because a
                    // missing Boolean cannot be unboxed into the field.
                    item.id = icon.getIntValue("id");
                    item.vip = icon.getBoolean("vip");
                    themeItems.add(item);
                }

                // Dark items follow the light ones in the same list, and ThemeItem carries no
                // theme flag, so only list position tells them apart.
                JSONArray darkArray = jsonObject.getJSONArray("dark_theme");
                for (int i = 0; i < darkArray.size(); i++) {
                    JSONObject icon = darkArray.getJSONObject(i);
                    ThemeItem item = new ThemeItem();
                    item.pathFormat = pathFormat;
                    item.id = icon.getIntValue("id");
                    item.vip = icon.getBoolean("vip");
                    themeItems.add(item);
                }
            }
        } catch (IOException ex) {
            // An IOException can only come from opening or reading the asset, before any parsing,
            // so no items have been added when it is posted.
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(ex);
            ex.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader, so the second close acts
            // on an already closed stream and does nothing.
            try {
                if (buf != null) {
                    buf.close();
                }

                if (isr != null) {
                    isr.close();
                }
            } catch (IOException ex) {
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(ex);
                ex.printStackTrace();
            }

        }
    }

    /**
     * One icon entry from either theme array; pathFormat is copied from the file's top level.
     */
    public static class ThemeItem {
        public int id;
        public boolean vip;
        public String pathFormat;

        public String formatImagePath(String familyName) {
            // pathFormat must take a string and then an integer. For example, the format
            // "theme/%s/%d" with family "classic" and id 3 gives "theme/classic/3.png".
            return String.format(pathFormat, familyName, id) + ".png";
        }

        public int getId() {
            return id;
        }

        public boolean isVip() {
            return vip;
        }
    }

    public static boolean isX86() {
        // SUPPORTED_ABIS lists every ABI the device supports, so an x86 or x86_64 entry matches
        // case-insensitively even when it is not the primary one.
        for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
            if (Build.SUPPORTED_ABIS[i].equalsIgnoreCase("x86") ||
                    Build.SUPPORTED_ABIS[i].equalsIgnoreCase("x86_64")) {
                return true;
            }
        }

        return false;
    }

}
