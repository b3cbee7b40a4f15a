/*
 * Decodes the image at uri on a new thread, then posts the outcome to the view's message queue. On
 * success the posted step applies the scale, sets the bitmap and then calls onSuccess. A decode
 * failure posts onError instead, so in both cases the callback runs through the view's queue. Each
 * call to execute starts its own thread.
 */
package app.ui.decor.cropview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melnoro.mindmaster.view.custom_view.simplecropview.CropImageView;

import java.io.IOException;
import java.io.InputStream;

import app.ui.decor.cropview.callback.LoadCallback;

/**
 * Loads an image into a CropImageView off the main thread (CropImageView.load(uri)). The frame
 * scale set here applies to this load only.
 */
public class LoadRequest {
    public final CropImageView cropImageView;
    public final Uri uri;
    /**
     * -1 means unset; only a positive value is passed to the view.
     */
    public float initialFrameScale = -1f;

    public LoadRequest(CropImageView cropImageView, Uri uri) {
        this.cropImageView = cropImageView;
        this.uri = uri;
    }

    public LoadRequest initialFrameScale(float scale) {
        initialFrameScale = scale;
        return this;
    }

    public void execute(final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = decode();
                } catch (final Exception e) {
                    cropImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null callback is allowed; the outcome is then dropped.
                            if (callback != null) callback.onError(e);
                        }
                    });
                    return;
                }
                cropImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Applied before the bitmap is set; zero or a negative value leaves the
                        // view's own frame scale.
                        if (initialFrameScale > 0) cropImageView.setInitialFrameScale(initialFrameScale);
                        cropImageView.setImageBitmap(bitmap);
                        if (callback != null) callback.onSuccess();
                    }
                });
            }
        }).start();
    }

    public Bitmap decode() throws IOException {
        Bitmap bitmap;
        // A uri with no scheme, such as a bare path, is read as a file like a file: uri; any other
        // scheme goes through the content resolver.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            bitmap = BitmapFactory.decodeFile(uri.getPath());
        } else {
            InputStream in = cropImageView.getContext().getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // openInputStream can return null; the check stops close from failing then, and
                // decodeStream of null gives a null bitmap.
                if (in != null) in.close();
            }
        }
        // BitmapFactory returns null instead of throwing for data it cannot read, so null becomes
        // an IOException that reaches onError.
        if (bitmap == null) throw new IOException("cannot decode " + uri);
        return bitmap;
    }
}
