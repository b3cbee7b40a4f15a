/*
 * Publishes posts with a cover and sub-URLs, reporting progress through a TransferListener. Also
 * deletes posts by id and reports shares to a platform.
 */
package app.account2;

import app.http.TransferListener;

import java.util.List;

public interface PostPublisher {
    void publishPost(String token, int type, String title, String coverUrl, String subtitle, List<String> subUrlList, String sign, TransferListener listener);

    void deletePost(int postId, String token);

    void reportShare(int entryId, String platform, String postUrl, String title, String content);
}
