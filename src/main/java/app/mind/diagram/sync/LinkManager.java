package app.mind.diagram.sync;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;

import account.password.ui.UserSession;
import app.account2.CloudFileCallback;
import app.model.holder.ItemsWithMeta;
import app.net.ResponseCallback;
import app.net.api.ResourceApi;
import j.h.c.h.svg.Relation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps the open document's reciprocal links in step with the server (reciprocal_link get_link and
 * del_link). registerPage asks for the links held for one page and posts them through getSync(),
 * one ItemsWithMeta per source file: the items, the source file id as name and the page id as
 * count. removeLink deletes a link on the server when its topic link is removed here.
 */
public class LinkManager {
    public final LinkSync sync = new LinkSync();
    public final ResourceApi api = new ResourceApi();

    public void registerPage(int fileId, int pageId) {
        UserSession user = UserSession.getInstance();
        if (!user.isLoggedIn()) {
            return;
        }
        api.getResourceRange(user.getUserId(), user.getToken(), String.valueOf(fileId), pageId, new ResponseCallback() {
            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                if (200 != response.code()) {
                    sync.onItemsWithMeta(new ItemsWithMeta(false, false));
                    return;
                }
                List<Relation> links;
                try {
                    links = Relation.parseList(JSON.parseObject(body.string()));
                } catch (Exception e) {
                    sync.onItemsWithMeta(new ItemsWithMeta(false, false));
                    return;
                }
                // Grouped by the file the link starts in, in server order.
                Map<Integer, List<Relation>> bySource = new LinkedHashMap<>();
                for (Relation link : links) {
                    List<Relation> group = bySource.get(link.fromFileId);
                    if (group == null) {
                        bySource.put(link.fromFileId, group = new ArrayList<>());
                    }
                    group.add(link);
                }
                for (Map.Entry<Integer, List<Relation>> entry : bySource.entrySet()) {
                    sync.onItemsWithMeta(new ItemsWithMeta(true, false, entry.getValue(), String.valueOf(entry.getKey()), pageId));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                sync.onItemsWithMeta(new ItemsWithMeta(false, true));
            }
        });
    }

    public void removeLink(String linkId) {
        UserSession user = UserSession.getInstance();
        if (!user.isLoggedIn()) {
            return;
        }
        // The server's answer changes nothing here: the link is already gone from the topic.
        api.downloadResource(user.getUserId(), linkId, new ResponseCallback() {
            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    public LinkSync getSync() {
        return sync;
    }

    /**
     * Receives the link results on the network thread and hands each one to the main thread;
     * setValue there, rather than postValue, so that results of several pages or files in a row
     * are all delivered.
     */
    public static class LinkSync extends CloudFileCallback {
        public final MutableLiveData<ItemsWithMeta> live = new MutableLiveData<>();
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onItemsWithMeta(ItemsWithMeta result) {
            mainHandler.post(() -> live.setValue(result));
        }

        public MutableLiveData<ItemsWithMeta> getLive() {
            return live;
        }
    }
}
