package app.util;

import android.content.Context;
import android.provider.MediaStore;

public class MediaSaver {

    // 保存图片到相册返回true/false
    public static boolean saveImageToGallery(Context context, String imagePath) {
        try {
            // true only when no exception was thrown and a URI was returned.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(),imagePath, null, null);
            return uri != null;
        } catch (Exception e) {

        }
        return false;
    }
}
