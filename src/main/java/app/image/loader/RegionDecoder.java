/*
 * Contract for decoding rectangles of an image at a sample size, reading its size from a Uri, and
 * tracking decoder lifetime.
 */
package app.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface RegionDecoder {
    Point readSize(Context context, Uri uri) throws Exception;


    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isInitialized();

    void recycle();
}
