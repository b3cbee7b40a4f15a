package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Size;

import androidx.core.content.ContextCompat;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: decoding (files, bytes, assets, resources), reading an image's size without
 * decoding it, scaling, encoding to PNG bytes, saving to files and compressing image files in place.
 * Decoders return null when the image cannot be read.
 */
public class BitmapUtils {

    /** Default upper size of an image file after compressImage, in bytes. */
    private static final int DEFAULT_MAX_SIZE = 1024 * 1024;
    /** Upper size of an original picture after compressLargeImage, in bytes. */
    private static final int LARGE_MAX_SIZE = 5 * 1024 * 1024;

    // ---- size ----

    /** Writes the image's width into size[0] and its height into size[1] (0 when unreadable). */
    public static void getImageSize(String path, int[] size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        size[0] = Math.max(options.outWidth, 0);
        size[1] = Math.max(options.outHeight, 0);
    }

    // ---- decode ----

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Decodes the file subsampled by a power of two so that it is not much larger than the given size. */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmap(String path, Size size) {
        return decodeBitmap(path, size.getWidth(), size.getHeight());
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return sample;
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) sample *= 2;
        return sample;
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The drawable resource (bitmap or vector) drawn at its intrinsic size. */
    public static Bitmap loadBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) return null;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** Decodes an image of the app's assets, e.g. "marks/todo/finish.png". */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Parses an SVG file; null when it is not valid SVG. */
    public static SVG loadSvg(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return SVG.getFromInputStream(in);
        } catch (SVGParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- scale and recycle ----

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
    }

    public static Bitmap scale(Bitmap bitmap, float width, float height) {
        return scale(bitmap, Math.round(width), Math.round(height));
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    // ---- bytes ----

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The bytes of an image file. */
    public static byte[] toBytes(String path) {
        try {
            return FileUtils.readBytes(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- save ----

    /** Saves the bitmap to the path: JPEG for .jpg/.jpeg, WEBP for .webp, else PNG. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        String name = path.toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG
                : name.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String dir, String name, int quality) {
        return saveBitmap(bitmap, new File(dir, name).getAbsolutePath(), quality);
    }

    public static boolean saveBytes(byte[] data, String path) {
        try {
            return FileUtils.writeBytes(new File(path), data);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- copy ----

    /** Copies an asset file (e.g. "background/1.png") to the target path. */
    public static boolean copyAssetFile(Context context, String assetPath, String target) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return copy(in, target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies a media file (a path or a content uri) to the target path. */
    public static boolean copyMedia(Context context, String path, String target) {
        try (InputStream in = path.startsWith("content://")
                ? context.getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            return copy(in, target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copy(InputStream in, String target) throws IOException {
        File file = new File(target);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        }
        return true;
    }

    // ---- compress image files ----

    /**
     * Rewrites the image file at the path as a JPEG, starting at the given quality and lowering it
     * in steps of 10 (down to 10) while the result is larger than maxSize bytes.
     */
    public static boolean compressImage(String path, int maxSize, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int q = Math.max(Math.min(quality, 100), 10);
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
        while (out.size() > maxSize && q > 10) {
            q -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
        }
        bitmap.recycle();
        try {
            return FileUtils.writeBytes(new File(path), out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Compresses the image file in place to at most maxSize bytes where quality allows. */
    public static boolean compressToSize(String path, int maxSize) {
        return compressImage(path, maxSize, 100);
    }

    public static boolean compressImage(String path) {
        return compressToSize(path, DEFAULT_MAX_SIZE);
    }

    /** For originals: shrinks the file to at most 5 MB. */
    public static boolean compressLargeImage(String path) {
        return compressToSize(path, LARGE_MAX_SIZE);
    }

    /** Writes the source image subsampled by the given factor (2, 4, 8 ...) to the target path. */
    public static boolean compressToFile(String src, String target, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(sampleSize, 1);
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) return false;
        boolean saved = saveBitmap(bitmap, target, 100);
        bitmap.recycle();
        return saved;
    }
}
