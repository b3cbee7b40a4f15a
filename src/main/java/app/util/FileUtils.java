package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.analytics3.AppController;

/**
 * The app's folders (under the app's files, cache and external files dirs) and the file helpers
 * around them: read/write/copy/delete, sizes, content uris, the media store and share intents.
 * Folder paths end with the separator, so callers append file names to them.
 */
public class FileUtils {

    public static final String CLOUD_FILE_CACHE_NAME = "cloud_file_cache.json";
    public static final String cloudFileListName = "cloud_file_list.json";
    public static final String DOWNLOAD_RECORD_NAME = "download_record.json";
    public static final String FILE_NAME = "download_cache.json";
    /** The list of the local files (local path, cloud path, last modified) under the root folder. */
    public static final String LOCAL_FILES_NAME = "local_files.json";
    /** Less free space than this counts as not enough. */
    public static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    /** Extension (with its dot) and MIME type of the files the app opens or attaches. */
    public static final String[][] MIME_TYPES = {
            {".3gp", "video/3gpp"}, {".apk", "application/vnd.android.package-archive"},
            {".bmp", "image/bmp"}, {".c", "text/plain"}, {".conf", "text/plain"}, {".cpp", "text/plain"},
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".gif", "image/gif"}, {".h", "text/plain"}, {".htm", "text/html"}, {".html", "text/html"},
            {".java", "text/plain"}, {".jpeg", "image/jpeg"}, {".jpg", "image/jpeg"}, {".js", "application/x-javascript"},
            {".log", "text/plain"}, {".m4a", "audio/mp4a-latm"}, {".mp3", "audio/x-mpeg"}, {".mp4", "video/mp4"},
            {".mpeg", "video/mpeg"}, {".ogg", "audio/ogg"}, {".pdf", "application/pdf"}, {".png", "image/png"},
            {".rar", "application/x-rar-compressed"}, {".rtf", "application/rtf"}, {".svg", "image/svg+xml"},
            {".txt", "text/plain"}, {".wav", "audio/x-wav"}, {".wps", "application/vnd.ms-works"},
            {".xml", "text/plain"}, {".zip", "application/zip"}, {".emmx", "application/octet-stream"},
            {"", "*/*"}};
    public static final String[][] mimeTypes = MIME_TYPES;
    public static final String[][] mimeTypeMap = MIME_TYPES;

    private static Context context() {
        return AppController.getAppContext();
    }

    /** The folder, created if missing, with a trailing separator. */
    private static String dir(File parent, String name) {
        File dir = name == null ? parent : new File(parent, name);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    private static File externalRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    // ---- app folders ----

    public static String getRootDir() {
        return dir(context().getFilesDir(), null);
    }

    public static String getDirectory(Context context) {
        return dir(context.getFilesDir(), null);
    }

    public static String getDocumentDir() {
        return dir(context().getFilesDir(), "document");
    }

    public static String getDataDir() {
        return dir(context().getFilesDir(), "data");
    }

    public static String getAppDataDir() {
        return getDataDir();
    }

    public static String getAppDataDir(Context context) {
        return dir(context.getFilesDir(), "data");
    }

    public static String getUserDataDir() {
        return dir(context().getFilesDir(), "user");
    }

    public static String getCacheDirPath() {
        return dir(context().getCacheDir(), null);
    }

    public static String getCacheDir() {
        return getCacheDirPath();
    }

    public static String getCacheDir(Context context) {
        return dir(context.getCacheDir(), null);
    }

    public static String getTempDir() {
        return dir(context().getCacheDir(), "temp");
    }

    /** The temp folder under the given (user) folder. */
    public static String getTempDir(String baseDir) {
        return dir(new File(baseDir), "temp");
    }

    public static String getTempPath() {
        return getTempDir();
    }

    public static String getTempPath(Context context) {
        return dir(context.getCacheDir(), "temp");
    }

    public static String getSaveTempRoot() {
        return dir(context().getCacheDir(), "save");
    }

    public static String getEncryptTempRoot() {
        return dir(context().getCacheDir(), "encrypt");
    }

    public static String getImageCachePath() {
        return dir(context().getCacheDir(), "image");
    }

    /** The folder of the photos taken with the camera. */
    public static String getCameraDir(Context context) {
        return dir(externalRoot(context), "camera");
    }

    public static String getSeparator() {
        return File.separator;
    }

    /** The separator of Windows paths, for paths that came from elsewhere. */
    public static String getAltSeparator() {
        return "\\";
    }

    public static String getDocCachePath(Context context, int userId) {
        return dir(context.getCacheDir(), "doc" + File.separator + userId);
    }

    public static String getPicturesDir() {
        return dir(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null
                ? context().getExternalFilesDir(Environment.DIRECTORY_PICTURES) : context().getFilesDir(), null);
    }

    public static String getOutputDir() {
        return dir(externalRoot(context()), "output");
    }

    public static String getSaveDir() {
        return dir(context().getFilesDir(), "icon");
    }

    public static String getImageDirectory(Context context) {
        return dir(externalRoot(context), "image");
    }

    public static String getPdfDirectory(Context context) {
        return dir(externalRoot(context), "pdf");
    }

    public static String getAvatarDir() {
        return dir(context().getFilesDir(), "avatar");
    }

    public static String getPhotoDir(Context context) {
        return dir(context.getFilesDir(), "avatar");
    }

    public static String getDownloadDir() {
        return getDownloadDir(context());
    }

    public static String getDownloadDir(Context context) {
        return dir(externalRoot(context), "download");
    }

    public static String getImportDirectory() {
        return dir(context().getFilesDir(), "import");
    }

    public static String getMediaDirectory() {
        return dir(context().getFilesDir(), "media");
    }

    public static String getResourceDir() {
        return dir(context().getFilesDir(), "resource");
    }

    public static String getWorkDir() {
        return dir(context().getFilesDir(), "work");
    }

    public static String getPublicDir() {
        return dir(context().getFilesDir(), "public");
    }

    public static String getRecentDir() {
        return dir(context().getFilesDir(), "recent");
    }

    public static String getPatchDir() {
        return dir(context().getFilesDir(), "patch");
    }

    public static String getVersionRootDir() {
        return dir(context().getFilesDir(), "version");
    }

    public static String getLogDirectory() {
        return dir(context().getFilesDir(), "log");
    }

    public static String getCrashLogDir() {
        return dir(new File(getLogDirectory()), "crash");
    }

    public static String getFileLogDir() {
        return dir(new File(getLogDirectory()), "file");
    }

    public static String getDatabasePath(String dataPath) {
        return dir(new File(dataPath), "databases");
    }

    /** The folder of the given user (user name or account id). */
    public static String getUserDir(String user) {
        return dir(context().getFilesDir(), TextUtils.isEmpty(user) ? "guest" : user);
    }

    public static String getUserTempDir(String user) {
        return dir(new File(getUserDir(user)), "temp");
    }

    public static String getHistoryFilePath() {
        return getDataDir() + "search_history.txt";
    }

    public static String getSearchHistoryPath() {
        return getDataDir() + "search_key.json";
    }

    public static String getTagCachePath() {
        return getCacheDirPath() + "tags.json";
    }

    public static String getMyTagFilePath() {
        return getDataDir() + "my_tags.json";
    }

    public static String getSelectedTagsPath() {
        return getDataDir() + "selected_tags.json";
    }

    public static String getClassDataPath() {
        return getDataDir() + "class_data.json";
    }

    public static String getClassCachePath() {
        return getCacheDirPath() + "class_cache.json";
    }

    public static String getRecentFormulaPath() {
        return getDataDir() + "recent_formula.json";
    }

    public static String getActivityCachePath() {
        return getCacheDirPath() + "activity.json";
    }

    public static String getActivityFilePath() {
        return getDataDir() + "activity.json";
    }

    /** Creates the app folders. */
    public static void initStorage() {
        getDataDir();
        getTempDir();
        getImageCachePath();
        getDownloadDir();
    }

    // ---- space ----

    public static boolean hasEnoughSpace() {
        StatFs stat = new StatFs(context().getFilesDir().getPath());
        return stat.getAvailableBytes() > MIN_FREE_SPACE;
    }

    // ---- files and folders ----

    public static boolean ensureDir(File file) {
        File dir = file.getName().contains(".") ? file.getParentFile() : file;
        return dir == null || dir.exists() || dir.mkdirs();
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    public static boolean createDirectory(File dir) {
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Frees the path for what is written or renamed there next (FileHelper.validateDirectory is
     * called on a target right before it is replaced): a file or folder there is deleted.
     */
    public static boolean isDirectoryValid(File dir) {
        return dir != null && (!dir.exists() || deleteFile(dir));
    }

    public static boolean isValidFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile() && new File(path).length() > 0;
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) return 0;
        return file.isDirectory() ? getDirectorySize(file) : file.length();
    }

    public static long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) return dir.length();
        for (File f : files) size += f.isDirectory() ? getDirectorySize(f) : f.length();
        return size;
    }

    /** Size as "12.3MB", "0B". */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = (int) (Math.log10(size) / Math.log10(1024));
        unit = Math.min(unit, units.length - 1);
        double value = size / Math.pow(1024, unit);
        return unit == 0 ? size + "B" : String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public static String formatSize(Long size) {
        return formatFileSize(size == null ? 0 : size);
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteFile(f);
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) deleteFile(f);
    }

    public static boolean renameFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        return new File(from).renameTo(target);
    }

    // ---- read and write ----

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    /** Text of an asset file, or null. */
    public static String readText(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return new String(readStream(in), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeBytes(File file, byte[] data) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    // ---- copy ----

    /**
     * Copies a file, or an asset when from is a relative path: ClipArtShape.importSvgFile copies
     * the clipart it then reads with SVG.getFromAsset ("clipart/res/...") into the map's media.
     * A folder as the target takes the file under its own name (BackgroundController.saveEncrypted
     * puts the password file back into its folder).
     */
    public static void copyFileOrThrow(String from, String to) throws IOException {
        File target = new File(to);
        if (target.isDirectory()) target = new File(target, new File(from).getName());
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (InputStream in = from.startsWith("/") ? new FileInputStream(from) : AppController.getApplication().getAssets().open(from);
                OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        }
    }

    public static boolean copyFile(String from, String to) {
        // The document saves copy their content folder with it as well as single files.
        if (new File(from).isDirectory()) return copyDir(from, to);
        try {
            copyFileOrThrow(from, to);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(File from, File to) {
        return copyFile(from.getPath(), to.getPath());
    }

    /** Copies a folder with all it holds into the target folder. */
    public static boolean copyDir(String from, String to) {
        File source = new File(from);
        if (!source.isDirectory()) return copyFile(from, to);
        new File(to).mkdirs();
        File[] files = source.listFiles();
        boolean ok = true;
        if (files != null) for (File f : files) ok &= copyDir(f.getPath(), new File(to, f.getName()).getPath());
        return ok;
    }

    // ---- uris ----

    public static String getDocumentAuthority() {
        return context().getPackageName() + ".fileprovider";
    }

    /** A content uri of the app's file provider for the file. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The file's own content uri (the file provider's), through which it is written and shared. */
    public static Uri getContentUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    /** A new media store entry for the file (Downloads), to be written through its uri. */
    private static Uri newMediaEntry(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getName()));
        Uri collection = file.getName().toLowerCase(Locale.US).endsWith(".png")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : Build.VERSION.SDK_INT >= 29 ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        return context.getContentResolver().insert(collection, values);
    }

    /** Copies the file into the media store under the given name and returns its uri. */
    public static Uri insertMedia(Context context, String path, String name) {
        File file = new File(path);
        String ext = path.lastIndexOf('.') >= 0 ? path.substring(path.lastIndexOf('.')) : "";
        Uri uri = newMediaEntry(context, new File(file.getParent(), name.endsWith(ext) ? name : name + ext));
        if (uri == null) return null;
        try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(readStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return uri;
    }

    /** Saves the bitmap as a png picture of the media store; title (a separator and a name) is its folder under Pictures, name its file name. */
    public static Uri saveBitmapToMediaStore(Context context, String title, String name, Bitmap bitmap, int quality) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + title + File.separator);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return null;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return uri;
    }

    public static String getMimeType(String fileName) {
        String lower = fileName.toLowerCase(Locale.US);
        for (String[] type : MIME_TYPES) {
            if (!type[0].isEmpty() && lower.endsWith(type[0])) return type[1];
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(lower);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null ? mime : "*/*";
    }

    /**
     * The file path of a uri. A file uri gives its path; with copy set (a uri of another app) or
     * when the media store has no path for it, the content is copied into the temp folder.
     */
    public static String getPathFromUri(Context context, Uri uri, boolean copy) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!copy) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path) && new File(path).canRead()) return path;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(name)) name = String.valueOf(System.currentTimeMillis());
        File target = new File(dir(context.getCacheDir(), "temp"), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) return null;
            out.write(readStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return target.getPath();
    }

    // ---- open, share, save ----

    public static void openFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** Opens the mind file with this app. */
    public static void openMindFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/octet-stream");
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(context.getContentResolver().getType(uri) != null ? context.getContentResolver().getType(uri) : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareUris(Context context, List<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, null));
    }

    // ---- device ----

    /** The device id used where an IMEI was asked. */
    public static String getImei() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static String getProfessionCachePath() {
        return getCacheDirPath() + "profession.json";
    }

    // ---- roots of the document files, by the owner folder (first part of a cloud path) ----
    /** The owner's map folder, where the archives of the cloud maps are kept (as CloudFileConverter.getMapFileRoot). */
    public static String resolveStorageRoot(Context context, String folder) {
        return dir(new File(getUserDir(folder)), "mapfile");
    }

    /** The owner's cache folder, where the archives are unzipped to be opened (MapFileMigrator reads the old ones there). */
    public static String resolveContentRoot(Context context, String folder) {
        return dir(new File(getUserDir(folder)), "cache");
    }

    /** The owner's folder of versioned copies under the version root. */
    public static String resolveVersionedRoot(Context context, String folder) {
        return dir(new File(getVersionRootDir()), TextUtils.isEmpty(folder) ? "guest" : folder);
    }

    /** The owner's folder of the local documents under the document folder. */
    public static String resolveLocalRoot(Context context, String folder) {
        return dir(new File(getDocumentDir()), TextUtils.isEmpty(folder) ? "guest" : folder);
    }
}
