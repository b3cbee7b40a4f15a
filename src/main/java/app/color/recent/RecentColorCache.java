/*
 * Keeps per-scene lists of recently used colour strings in a static ConcurrentHashMap and mirrors
 * each list to document preferences as one comma-joined string. getRecentColors returns a list of
 * exactly the requested size. It reuses the cached list when that is long enough, otherwise
 * rebuilds from preferences or from defaults, then writes the result back through saveColors.
 * pushRecentColor copies the cached list, moves or inserts a colour at index 1 behind the leading
 * "#" entry, and saves it the same way. getOrCreateList stores an empty list for a scene it has
 * not seen.
 */
package app.color.recent;

import android.os.Build;
import android.text.TextUtils;

import app.analytics3.AppController;
import app.mindmap.layout.ColorUtils;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.diagram.theme.ThemeColor;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 最近使用颜色缓存管理类。
 * 提供内存缓存，并将数据持久化保存到本地存储。
 * 支持按场景（如文字颜色、文字背景色等）管理最近使用的颜色列表。
 */
public class RecentColorCache {

    // 线程安全的内存缓存：Key 是场景标识，Value 是颜色字符串列表
    public static Map<String, List<String>> cache = new ConcurrentHashMap<>();

    // 获取对应场景的颜色列表，若不存在则初始化为空列表。
    public static List<String> getOrCreateList(String sceneKey) {
        List<String> stringList = cache.get(sceneKey);
        // An unseen scene gets an empty list stored under its key, so later calls see that same
        // instance until saveColors replaces it.
        if (stringList == null) {
            stringList = new ArrayList<>();
            cache.put(sceneKey, stringList);
        }
        return stringList;
    }

    /**
     * 获取指定场景的最近使用颜色列表。
     * <p>
     * 如果内存缓存中有数据且数量足够，则直接返回；
     * 否则尝试从本地存储加载历史数据；
     * 若仍无数据，则填充默认值（预设颜色或当前文档主题颜色）；
     * 最终确保列表大小等于 targetSize，不足补白色（#FFFFFF），多余截取。
     *
     * @param sceneKey   场景标识符（如：doc_recent_text_color）
     * @param targetSize 需要返回的颜色数量
     * @return 最近使用的颜色列表（长度恒等于 targetSize）
     */
    public static List<String> getRecentColors(String sceneKey, int targetSize) {
        List<String> colorList = getOrCreateList(sceneKey);
        // 如果内存中数据已足够，直接返回子列表（避免复制整个列表）
        if (colorList.size() >= targetSize) {
            // The result is a subList view backed by the cached list, not a copy. With 10 cached
            // entries and targetSize 8, the first 8 are returned and nothing is reloaded or saved.
            return colorList.subList(0, targetSize);
        }

        // A shorter cached list is discarded and the list is rebuilt from preferences or defaults.
        // For example, 6 cached entries with targetSize 8 reach this point.
        colorList = new ArrayList<>();
        // 尝试从本地存储中读取持久化数据
        String colorsStr = (String) PrefsUtils.getDocumentValue(AppController.getApplication(), sceneKey, "");
        // An empty or missing stored string means nothing was saved for this scene, so defaults
        // are generated.
        if (TextUtils.isEmpty(colorsStr)) {
            // 如果没有历史数据，根据不同场景填充初始颜色
            if (sceneKey.equals("doc_recent_text_color") || sceneKey.equals("doc_recent_text_bg_color")) {
                // 文本相关场景：默认给出一组预设颜色
                colorList.add("#");       // 占位项
                colorList.add("#978EFF"); // 淡紫
                colorList.add("#FFD231"); // 金色
                colorList.add("#FF9431"); // 橙色
                colorList.add("#FF6231"); // 橙红
                colorList.add("#FF4A76"); // 粉红
                colorList.add("#8AA4FF"); // 天蓝
                colorList.add("#FF6955"); // 浅红
            } else {
                // 其他场景：以“#”开头，后续追加当前文档主题的颜色
                colorList.add("#");

                // Without a current page or theme the list keeps only "#" and is padded with
                // whites below.
                BackgroundController currentPage = PageManager.getCurrentPage();
                if (currentPage != null) {
                    ThemeColor themeColor = currentPage.getThemeStore().getCurrentShape();
                    if (themeColor != null) {
                        // 从索引 2 开始，取主题每组颜色的第一个值
                        for (int i = 2; i < themeColor.getColors().length; i++) {
                            // Stops once the list, counting the leading "#", reaches targetSize.
                            // With 6 theme colour groups and targetSize 8 it adds indices 2 to 5,
                            // giving 5 entries before padding.
                            if (colorList.size() >= targetSize) {
                                break;
                            }
                            colorList.add(ColorUtils.colorToHexOrWhite(themeColor.getColors()[i][0]));
                        }
                    }
                }
            }
        } else {
            // 从持久化数据恢复列表（格式：color1,color2,color3,...）
            colorList.addAll(Arrays.asList(colorsStr.split(",")));
        }

        // 根据目标大小调整列表长度：不足则补白（#FFFFFF），过长则截断
        if (colorList.size() < targetSize) {
            // Text scenes start with 8 entries, so targetSize 10 appends two "#FFFFFF" entries.
            for (int i = colorList.size(); i < targetSize; i++) {
                colorList.add("#FFFFFF");
            }
        } else if (colorList.size() > targetSize) {
            // With targetSize 5 the text preset keeps "#", "#978EFF", "#FFD231", "#FF9431",
            // "#FF6231". The view of the rebuilt list is what gets cached and returned.
            colorList = colorList.subList(0, targetSize);
        }

        // 将最终结果保存回缓存和持久化存储（即使数据未变，也确保一致性）
        saveColors(sceneKey, colorList);
        return colorList;
    }

    /**
     * 将颜色列表持久化保存到本地存储，并更新内存缓存。
     * 兼容新旧 Android 版本（API 26+ 使用 String.join，旧版使用循环拼接）。
     *
     * @param sceneKey 场景标识符
     * @param colors   要保存的颜色列表
     */
    public static void saveColors(String sceneKey, List<String> colors) {
        // The given list instance itself is stored, so later changes a caller makes to it show up
        // in the cache.
        cache.put(sceneKey, colors); // 更新内存缓存

        // 将列表转换为逗号分隔的字符串
        String colorsString;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0+ 使用更简洁的 String.join
            colorsString = String.join(",", colors);
        } else {
            // 兼容旧版本，手动拼接（确保不以逗号结尾）
            StringBuilder builder = new StringBuilder();
            // Appends a comma after every element except the last, giving the same string as
            // String.join. An empty list yields an empty string, which getRecentColors later
            // treats as never saved.
            for (int i = 0; i <= colors.size() - 1; i++) {
                if (i < colors.size() - 1) {
                    builder.append(colors.get(i)).append(",");
                } else {
                    builder.append(colors.get(i));
                }
            }
            colorsString = builder.toString();
        }

        // 写入本地存储
        PrefsUtils.putDocumentValue(AppController.getApplication(), sceneKey, colorsString);
    }

    /**
     * 将一个新颜色推送到某个场景的最近使用颜色列表中。
     * <p>
     * 将新颜色插入到索引 1（紧随首个占位项之后），
     * 并移除最后一个元素以保持总长度不变。
     * 若新颜色已存在，则先删除旧位置，再插入到索引 1。
     *
     * @param sceneKey 场景标识符
     * @param color    要推送的颜色（为“#”或空时不更新列表）
     * @param maxSize  列表允许的最大长度（超过将被截断）
     * @return 更新后的颜色列表（新列表副本）
     */
    public static List<String> pushRecentColor(String sceneKey, String color, int maxSize) {
        // 创建缓存列表的副本，避免外部修改影响内部缓存
        List<String> colorList = new ArrayList<>(getOrCreateList(sceneKey));

        // 颜色为 "#" 或为空时不更新列表，直接返回当前副本
        if (color.equals("#") || TextUtils.isEmpty(color)) {
            // Nothing is saved on this path, so preferences keep their previous value.
            return colorList;
        }

        // 如果列表中已存在该颜色：先删除，再插入到索引 1
        if (colorList.contains(color)) {
            // remove(Object) drops the first equal entry, then the colour is reinserted at 1,
            // keeping the length. For example, ["#","A","B","C"] with "C" becomes
            // ["#","C","A","B"].
            colorList.remove(color);
            colorList.add(1, color);
        } else {
            // 否则插入到索引 1，并删除最后一个元素以保持长度
            colorList.add(1, color);
            // The new colour pushes the last entry off the end: ["#","A","B","C"] with "D" becomes
            // ["#","D","A","B"].
            colorList.remove(colorList.size() - 1);
        }

        // 如果总长度超过 maxSize，截断到 maxSize
        if (colorList.size() > maxSize) {
            // This step only shrinks the list; one shorter than maxSize is left as is, and the
            // view is what saveColors caches.
            colorList = colorList.subList(0, maxSize);
        }

        // 持久化保存新列表（并自动更新内存缓存）
        saveColors(sceneKey, colorList);
        return colorList;
    }
}
