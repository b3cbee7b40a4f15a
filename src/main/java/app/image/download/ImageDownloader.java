/*
 * Downloads a batch of images with Glide, starting from an RxJava io thread, and reports each
 * result and the end of the batch to a Listener. Callers fill pending with addPending, set a
 * listener and then call start. Each image first gets a target size capped near 1080x1080 pixels.
 * Its success or failure callback then builds a copy of the item with a status, a message and, on
 * success, a file path. Finished items collect in downloaded, and onAllDone fires whenever that
 * map holds at least as many entries as pending.
 */
package app.image.download;

import android.util.Size;

import app.analytics3.AppController;
import app.util.AppLogger;

import com.melnoro.mindmaster.biz.multidl.DownloadImageData;
import com.melnoro.mindmasterg.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloader {

    /**
     * Keyed by item key. downloadAll iterates this same map, and its size is the count that
     * onImageFinished waits for.
     */
    public Map<String, DownloadImageData> pending = new ConcurrentHashMap<>();
    /**
     * Holds finished items by key, failures as well as successes, so a repeated key replaces an
     * entry rather than adding to the count.
     */
    public Map<String, DownloadImageData> downloaded = new ConcurrentHashMap<>();

    public Listener listener;
    /**
     * Set by start. From then on addPending returns without touching pending.
     */
    public boolean started = false;

    public static ImageDownloader create() {
        return new ImageDownloader();
    }

    public ImageDownloader addPending(Map<String, DownloadImageData> pending) {
        if (started || pending == null) {
            return this;
        }

        this.pending.putAll(pending);
        return this;
    }

    public ImageDownloader setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        started = true;

        // With nothing pending no item ever finishes, so downloadAll calls onAllDone directly.
        Observable.just(pending)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(this::downloadAll);
    }

    private void downloadAll(Map<String, DownloadImageData> dataMap) throws Throwable {
        if (dataMap.isEmpty()) {
            if (listener != null) {
                listener.onAllDone(downloaded);
            }
            return;
        }
        for (DownloadImageData data : dataMap.values()) {
            downloadImage(data);
        }
    }

    public final void downloadImage(DownloadImageData data) {
        try {
            // The computed size is written back into the item, so the item records the size
            // actually requested.
            Size size = computeTargetSize(data);
            data.setTargetWidth(size.getWidth());
            data.setTargetHeight(size.getHeight());

            RequestBuilder<File> requestBuilder = Glide.with(AppController.getApplication()).downloadOnly();
            requestBuilder.load(data.getUrl());

            // Returning false from either callback lets Glide go on to notify the target as it
            // would without a listener.
            requestBuilder.listener(new com.bumptech.glide.request.RequestListener<File>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<File> target, boolean isFirstResource) {
                    AppLogger.logInfo("ImportMubuLogger", "onLoadFailed key=" + data.getKey());
                    // A failure also goes through onImageFinished, so a failed image counts toward
                    // completion just like a successful one.
                    DownloadImageData.Builder builder = DownloadImageData.newBuilder(data);
                    builder.withStatus("fail");
                    builder.withMsg(AppController.getLocalizedString(R.string.tip_download_fail));

                    onImageFinished(builder.build());
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, com.bumptech.glide.request.target.Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    AppLogger.logInfo("ImportMubuLogger", "onResourceReady success key=" + data.getKey());
                    DownloadImageData.Builder builder = DownloadImageData.newBuilder(data);
                    builder.withStatus("success");
                    builder.withMsg(AppController.getLocalizedString(R.string.tip_download_image_success));
                    builder.withPath(resource.getAbsolutePath());

                    onImageFinished(builder.build());
                    return false;
                }
            });

            // submit starts the download asynchronously, and results arrive only through the
            // listener above.
            requestBuilder.submit(size.getWidth(), size.getHeight());
        } catch (Exception e) {
        }
    }

    /**
     * synchronized so that the put and the count comparison run as one step when several downloads
     * finish together. onItemDone runs before the completion check.
     */
    public final synchronized void onImageFinished(DownloadImageData data) {
        downloaded.put(data.getKey(), data);
        if (listener != null) {
            listener.onItemDone(data);
        }

        if (downloaded.size() >= pending.size()) {
            if (listener != null) {
                listener.onAllDone(downloaded);
            }
        }
    }

    /**
     * Fills a missing target side from the source aspect ratio, then scales the result down to the
     * 1080x1080 area cap. For example, a target width of 540 with no target height on a 2000x1000
     * source gives a height of 1000/2000*540 = 270. The 540x270 result is under the cap and is
     * returned unchanged.
     */
    public final Size computeTargetSize(DownloadImageData data) {
        int targetWidth = data.getTargetWidth();
        int targetHeight = data.getTargetHeight();

        if (targetWidth * targetHeight == 0) {
            int width = data.getWidth();
            int height = data.getHeight();

            if (targetWidth > 0) {
                targetHeight = (int) (height * 1.0f / width * targetWidth);
            } else if (targetHeight > 0) {
                targetWidth = (int) (width * 1.0f / height * targetHeight);
            } else {
                targetHeight = height;
                targetWidth = width;
            }
        }

        int containerWidth = 1080;
        int containerHeight = 1080;
        int targetSize = targetWidth * targetHeight;
        // Integer.MIN_VALUE is the value Glide uses for Target.SIZE_ORIGINAL, so a size that could
        // not be worked out asks for the image at its original size.
        if (targetSize == 0) {
            targetWidth = Integer.MIN_VALUE;
            targetHeight = Integer.MIN_VALUE;
        } else if (targetSize > containerWidth * containerHeight) {
            // The scale is the square root of the area ratio, applied to each side, so the area
            // lands at the cap. For example, 2000x1000 gives a scale of about 0.7637 and a result
            // of 1527x763.
            float scale = (float) Math.sqrt(containerWidth * containerHeight * 1.0f / targetSize);
            targetWidth = (int) (targetWidth * scale);
            targetHeight = (int) (targetHeight * scale);
        }

        return new Size(targetWidth, targetHeight);
    }

    /**
     * onItemDone receives each finished copy, and onAllDone receives the downloaded map itself
     * rather than a snapshot of it.
     */
    public interface Listener {

        void onItemDone(DownloadImageData data);

        void onAllDone(Map<String, DownloadImageData> downloaded);
    }
}
