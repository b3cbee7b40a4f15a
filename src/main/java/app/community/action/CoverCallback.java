/*
 * Receives the HTTP response for one cover image and either hands the body to WorkCoverLoader for
 * saving or, on a network failure, counts the cover as done. Every callback of one loadCovers
 * batch shares the remaining counter and the list, and whichever callback brings the counter to
 * zero posts the whole list.
 */
package app.community.action;

import app.net.ResponseCallback;
import com.melnoro.edbean.data.EDPublish;
import androidx.lifecycle.MutableLiveData;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

class CoverCallback extends ResponseCallback {
    final String path;
    final EDPublish publish;
    final List list;
    final AtomicInteger remaining;
    final MutableLiveData liveData;

    public CoverCallback(AtomicInteger remaining, MutableLiveData liveData, List list, String path, EDPublish publish)
    {
        this.remaining = remaining;
        this.liveData = liveData;
        this.list = list;
        this.path = path;
        this.publish = publish;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed request leaves the publish without local image data but still counts down, so
        // the list is posted even when some downloads fail.
        if (remaining.decrementAndGet() == 0) {
            liveData.postValue(list);
        }
    }

    @Override
    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
        if (call.isCanceled()) {
            return;
        }
        // SaveListener does the decrement once writing finishes, so this method must not decrement
        // on this path as well.
        WorkCoverLoader.downloadFile(response, body, path, new SaveListener(this));

    }
}
