package app.util;

import android.content.Context;
import android.provider.MediaStore;

public class MediaSaver {

    // 保存图片到相册返回true/false
    public static boolean saveImageToGallery(Context context, String imagePath) {
        try {
            // true only means no exception was thrown. The returned URI is not checked.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),imagePath, null, null);
            return true;
        } catch (Exception e) {

        }
        return false;
    }
}
