/*
 * Declares operations for publishing: showing a publish title, size and tags, and submitting
 * posts, drafts, media and video. publishPost and publishDraft take a TransferListener, while
 * publishMedia and publishVideo take a resource list, a media string, a resource id and a
 * published flag.
 */
package app.account2;

import java.util.List;
import java.util.Map;

import app.http.TransferListener;

public interface PublishView {

    void showPublishTitle(int ordinal, String title);

    void showPublishSize(int width, int height);

    void showPublishTags(int ordinal, int parent, String title);

    /**
     * extras carries additional string key-value pairs alongside the title and message.
     */
    void publishPost(String title, String message, Map<String, String> extras,
                     TransferListener listener);

    void publishDraft(String title, String message, String packageUrl,
                      String image, String contentJson, String blockIds,
                      String frameJson, String sourceJson, TransferListener listener);

    void publishMedia(int duration, int bytes, String title,
                      String message, float x, boolean visible,
                      List<String> resources, String media, int resourceId,
                      boolean published);

    void publishVideo(int duration, String name, String title,
                      String message, String mimeType, float x, String y,
                      boolean z, List<String> list, String media,
                      int resourceId, boolean published);
}
