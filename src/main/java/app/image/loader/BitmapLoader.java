/*
 * Contract for decoding a whole image from a Uri into a Bitmap.
 */
package app.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface BitmapLoader {
    Bitmap load(Context context, Uri uri) throws Exception;
}
