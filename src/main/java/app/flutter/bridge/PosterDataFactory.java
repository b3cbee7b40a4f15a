/*
 * Builds the nested map that describes a poster. It has a meta section with title, author
 * nickname, cloud identifiers, format version and timestamps, and a data section with the title as
 * a text node, the caller's content and one empty QR code entry.
 */
package app.flutter.bridge;

import com.melnoro.eddata2.entity.MapFile;

import app.util.PrefsUtils;
import app.analytics3.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterDataFactory {
    public static Map<String, Object> buildPosterData(MapFile mapFile, String title, Map content) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> meta = new HashMap<>();
        params.put("meta", meta);

        // With a file, its display name is the meta title while data still uses the title
        // argument. Without one, title is used and both cloud fields are empty.
        meta.put("title", mapFile != null ? mapFile.getFileDisplayName() : title);
        meta.put("author", PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
        meta.put("theme", "");
        meta.put("fileCloudID", mapFile != null ? mapFile.fileCloudId : "");
        meta.put("fileCloudPath", mapFile != null ? mapFile.fileCloudPath : "");
        meta.put("poster_version", "1.0.0");
        // Both times are the current milliseconds as strings, read by two separate calls, so they
        // can differ by one.
        meta.put("created_timestamp", System.currentTimeMillis() + "");
        meta.put("modified_timestamp", System.currentTimeMillis() + "");

        Map<String, Object> data = new HashMap<>();
        params.put("data", data);
        data.put("title", buildTextNode(title));
        data.put("content", content);

        Map<String, Object> qrcodes = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("image", "");
        item.put("title", buildTextNode(""));
        list.add(item);
        qrcodes.put("list", list);
        data.put("qrcodes", qrcodes);

        return params;
    }

    public static Map<String,Object> buildTextNode(String text) {
        // Every text node starts with an empty children list.
        Map<String, Object> node = new HashMap<>();
        node.put("text", text);
        node.put("children", new ArrayList<>());
        return node;
    }
}
