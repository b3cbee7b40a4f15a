/*
 * Reads the formula and symbol catalogue from the JSON text latex.json into per-category lists,
 * and keeps a list of recently used formulas stored as JSON in a file. load reads the text, fills
 * the lists through parseFormulaJson, then reloads the recent list; later reads go through the
 * getters. All state lives in the instance returned by getInstance. setRecent followed by
 * saveRecent writes the recent list back in the shape that loadRecent reads.
 */
package app.formula;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FormulaRepository {

    /**
     * Created on the first call to getInstance and then reused from this static field.
     */
    public static FormulaRepository instance;

    /**
     * Filled by parseFormulaJson, which only appends, so calling load twice adds every entry
     * again.
     */
    public List<FormulaItem> mathFormulas = new ArrayList<>();
    public List<FormulaItem> physicsFormulas = new ArrayList<>();
    public List<FormulaItem> chemistryFormulas = new ArrayList<>();
    /**
     * Symbol groups sorted by formula_name into math, greece and other; groups with any other name
     * are dropped.
     */
    public List<FormulaGroup> mathSymbols = new ArrayList<>();
    public List<FormulaGroup> greeceSymbols = new ArrayList<>();
    public List<FormulaGroup> otherSymbols = new ArrayList<>();

    /**
     * When read from disk, only entries that have both an icon and latex are kept.
     */
    public List<FormulaItem> recentFormulas = new ArrayList<>();

    public static FormulaRepository getInstance() {
        if(instance == null) {
            instance = new FormulaRepository();
        }
        return instance;
    }

    /**
     * Builds a new list on each call, math then physics then chemistry; changes to it don't reach
     * the stored lists.
     */
    public List<FormulaItem> getFormulas() {
        List<FormulaItem> list = new ArrayList<>();
        list.addAll(mathFormulas);
        list.addAll(physicsFormulas);
        list.addAll(chemistryFormulas);
        return list;
    }

    public List<FormulaItem> getRecentFormulas() {
        return recentFormulas;
    }

    public List<FormulaGroup> getGreeceSymbols() {
        return greeceSymbols;
    }

    public List<FormulaGroup> getMathSymbols() {
        return mathSymbols;
    }

    public List<FormulaGroup> getOtherSymbols() {
        return otherSymbols;
    }

    public List<FormulaItem> getChemistryFormulas() {
        return chemistryFormulas;
    }

    public List<FormulaItem> getMathFormulas() {
        return mathFormulas;
    }

    public List<FormulaItem> getPhysicsFormulas() {
        return physicsFormulas;
    }

    /**
     * Returns quietly on empty text. Any exception, including a JSON parse error, is printed and
     * stops the load, and entries already appended stay in the lists.
     */
    public void load(Context context) {
        try {
            String text = FileUtils.readText(context, "latex.json");
            if(TextUtils.isEmpty(text)) {
                return;
            }
            JSONArray jsonArray = JSON.parseArray(text);
            parseFormulaJson(jsonArray);
            loadRecent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an array of objects with type and list; each list entry has formula_name and
     * formula_list, and each formula_list entry is a titled group with its own list of items. For
     * type "symbol" the group is stored under formula_name and its items join it; for type
     * "formula" the items go straight into the math, physics or chemistry list and the group is
     * not kept. Other types or names are ignored.
     */
    public final void parseFormulaJson(JSONArray jsonArray) {
        if(jsonArray == null) {
            return;
        }
        for(int i = 0; i < jsonArray.size(); i++) {
            JSONObject typeObj = jsonArray.getJSONObject(i);
            String type = typeObj.getString("type");
            JSONArray groupArr = typeObj.getJSONArray("list");
            for(int j = 0; j < groupArr.size(); j++) {
                JSONObject groupObj = groupArr.getJSONObject(j);
                String groupName = groupObj.getString("formula_name");
                JSONArray itemArr = groupObj.getJSONArray("formula_list");
                for(int k = 0; k < itemArr.size(); k++) {
                    JSONObject itemObj = itemArr.getJSONObject(k);
                    JSONArray itemDetailArr = itemObj.getJSONArray("list");
                    FormulaGroup formulaGroup = new FormulaGroup();
                    formulaGroup.titleZh = itemObj.getString("title_zh");
                    formulaGroup.titleEn = itemObj.getString("title_en");
                    itemObj.getString("title_ja");
                    itemObj.getString("title_ko");

                    if("symbol".equals(type)) {
                        if("math".equals(groupName)) {
                            mathSymbols.add(formulaGroup);
                        } else if("greece".equals(groupName)) {
                            greeceSymbols.add(formulaGroup);
                        } else if("other".equals(groupName)) {
                            otherSymbols.add(formulaGroup);
                        }
                    }

                    for(int m = 0; m < itemDetailArr.size(); m++) {
                        JSONObject itemDetailObj = itemDetailArr.getJSONObject(m);
                        FormulaItem formulaItem = new FormulaItem();

                        formulaItem.nameZh = itemDetailObj.getString("name_zh");
                        formulaItem.nameEn = itemDetailObj.getString("name_en");
                        formulaItem.nameJa = itemDetailObj.getString("name_ja");
                        formulaItem.nameKo = itemDetailObj.getString("name_ko");
                        formulaItem.latex = itemDetailObj.getString("latex");
                        formulaItem.icon = itemDetailObj.getString("icon");
                        // width and height stay 0 when their keys are absent.
                        if(itemDetailObj.containsKey("width")) {
                            formulaItem.width = itemDetailObj.getIntValue("width");
                        }
                        if(itemDetailObj.containsKey("height")) {
                            formulaItem.height = itemDetailObj.getIntValue("height");
                        }
                        if("symbol".equals(type)) {
                            formulaItem.type = FormulaItem.TYPE_SYMBOL;
                            formulaGroup.items.add(formulaItem);
                            // Each symbol takes its group's Chinese title as groupName, which
                            // saveRecent writes out with the item.
                            formulaItem.groupName = formulaGroup.getTitleZh();
                        } else if("formula".equals(type)) {
                            formulaItem.type = FormulaItem.TYPE_FORMULA;
                            if("math".equals(groupName)) {
                                mathFormulas.add(formulaItem);
                            } else if("physics".equals(groupName)) {
                                physicsFormulas.add(formulaItem);
                            } else if("chemistry".equals(groupName)) {
                                chemistryFormulas.add(formulaItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the list first, so a missing or empty file leaves it empty. Only IOException is
     * caught here; a JSON parse error propagates to the caller, and load catches it.
     */
    public final void loadRecent() {
        recentFormulas.clear();
        String path = FileUtils.getRecentFormulaPath();
        if(!new File(path).exists()) {
            return;
        }
        try {
            byte[] data = FileUtils.readBytes(new File(path));
            // Decoded with the platform default charset, the same one getBytes uses in saveRecent.
            String dataString = new String(data);
            if(TextUtils.isEmpty(dataString)) {
                return;
            }
            JSONArray ja = JSON.parseArray(dataString);
            for(int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // type, width and height are not stored, so reloaded items have 0 for each, and 0
                // is TYPE_FORMULA even for a symbol.
                FormulaItem item = new FormulaItem();

                item.nameZh = jo.getString("name_zh");
                item.nameEn = jo.getString("name_en");
                item.nameJa = jo.getString("name_ja");
                item.nameKo = jo.getString("name_ko");
                item.latex = jo.getString("latex");
                item.icon = jo.getString("icon");
                item.groupName = jo.getString("group_name");
                if(!TextUtils.isEmpty(item.icon) && !TextUtils.isEmpty(item.latex)) {
                    recentFormulas.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the elements into the existing list; nothing is written to disk until saveRecent is
     * called.
     */
    public void setRecent(List<FormulaItem> list) {
        recentFormulas.clear();
        recentFormulas.addAll(list);
    }

    /**
     * Writes the same keys that loadRecent reads; an I/O failure is only printed.
     */
    public void saveRecent() {
        String path = FileUtils.getRecentFormulaPath();
        try {
            JSONArray ja = new JSONArray();
            for(int i = 0; i < recentFormulas.size(); i++) {
                JSONObject jo = new JSONObject();
                FormulaItem item = recentFormulas.get(i);
                jo.put("name_zh", item.getNameZh());
                jo.put("name_en", item.getNameEn());
                jo.put("name_ja", item.getNameJa());
                jo.put("name_ko", item.getNameKo());
                jo.put("latex", item.getLatex());
                jo.put("icon", item.getIcon());

                jo.put("group_name", item.getGroupName());
                ja.add(jo);
            }
            FileUtils.writeBytes(new File(path), ja.toJSONString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so each group holds a reference to the repository that created it.
     */
    public class FormulaGroup {
        public List<FormulaItem> items = new ArrayList<>();
        public String titleZh;
        public String titleEn;

        public List<FormulaItem> getItems() {
            return items;
        }

        public String getTitleEn() {
            return titleEn;
        }

        public String getTitleZh() {
            return titleZh;
        }
    }

    public class FormulaItem {

        /**
         * Values of type, set by parseFormulaJson from the JSON type field.
         */
        public static final int TYPE_FORMULA = 0;
        public static final int TYPE_SYMBOL = 1;

        public int type;
        public String nameZh;
        public String nameEn;
        public String nameJa;
        public String nameKo;
        public String latex;
        public String icon;
        public String groupName;
        public int width;
        public int height;

        public String getGroupName() {
            return groupName;
        }

        public int getHeight() {
            return height;
        }

        public String getIcon() {
            return icon;
        }

        public String getLatex() {
            return latex;
        }

        public String getNameEn() {
            return nameEn;
        }

        public String getNameJa() {
            return nameJa;
        }

        public String getNameKo() {
            return nameKo;
        }

        public String getNameZh() {
            return nameZh;
        }

        public int getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }
    }
}
