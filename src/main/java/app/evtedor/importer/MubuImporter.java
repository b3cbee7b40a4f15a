package app.evtedor.importer;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.cloudfile.MubuFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.MubuOriginData;

import app.executor.ThreadPools;
import app.format.types.ElementId;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the origin data of a fetched share link by its file id until the import reads it, and
 * turns that data into a new page of the current document: the file name becomes the main idea
 * and each outline node a topic under its parent, with its note and folded state.
 */
public class MubuImporter {
    public interface ImportCallback {
        /** current is "done/total" topics. */
        void onProgress(String current);

        void onFinished(boolean success);
    }

    private int total;
    private int done;

    /**
     * Runs on the worker pool; the callback is called on the main thread. Fails when no origin data
     * is cached for fileId, its json does not parse, or there is no current document.
     */
    public void startImport(String fileId, ImportCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        ThreadPools.submit(() -> {
            boolean success = false;
            try {
                MubuOriginData origin = getOriginData(fileId);
                BackgroundController document = PageManager.getCurrentPage();
                if (origin != null && !TextUtil.isBlank(origin.json) && document != null) {
                    MubuFileData data = new Gson().fromJson(origin.json, MubuFileData.class);
                    if (data != null) {
                        // The editor hands an empty document: the map is a new page of it, as the
                        // xmind import builds its sheets.
                        DiagramPage map = PageManager.createPage(document, null);
                        document.getPages().add(map);
                        document.getEditor().setMainIdea(map, origin.name, false, true);
                        total = countNodes(data.nodes);
                        done = 0;
                        addNodes(map, map.getRootTopic(), data.nodes, callback, main);
                        MapLayoutHelper.relayoutMap(map);
                        map.refreshLayout();
                        success = true;
                    }
                }
            } catch (Exception e) {
                success = false;
            }
            boolean result = success;
            main.post(() -> callback.onFinished(result));
        });
    }

    private static int countNodes(List<MubuFileData.MubuNodeData> nodes) {
        int count = 0;
        if (nodes != null) {
            for (MubuFileData.MubuNodeData node : nodes) {
                count += 1 + countNodes(node.children);
            }
        }
        return count;
    }

    private void addNodes(DiagramPage map, Topic parent, List<MubuFileData.MubuNodeData> nodes, ImportCallback callback, Handler main) {
        if (nodes == null || parent == null) {
            return;
        }
        for (MubuFileData.MubuNodeData node : nodes) {
            Topic topic = map.createShape(parent.isMainIdea() ? ElementId.ID4_MainTopic : ElementId.ID4_SubTopic, true).asTopic();
            if (topic == null) {
                continue;
            }
            topic.connectTo(parent, -1);
            map.insertNode(topic);
            // Node text and notes are HTML fragments.
            topic.ensureTextHolder().setText(node.text == null ? "" : Html.fromHtml(node.text).toString());
            if (!TextUtil.isBlank(node.note)) {
                topic.getNote().getTextBlock().setText(Html.fromHtml(node.note).toString());
            }
            addNodes(map, topic, node.children, callback, main);
            topic.setCollapsed(node.collapsed);
            String current = ++done + "/" + total;
            main.post(() -> callback.onProgress(current));
        }
    }

    private static final Map<String, MubuOriginData> originCache = new HashMap<>();

    public static synchronized void clearOriginCache() {
        originCache.clear();
    }

    public static synchronized void putOriginData(String fileId, MubuOriginData data) {
        originCache.put(fileId, data);
    }

    public static synchronized MubuOriginData getOriginData(String fileId) {
        return originCache.get(fileId);
    }
}
