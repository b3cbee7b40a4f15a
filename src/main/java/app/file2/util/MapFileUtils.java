package app.file2.util;

import android.text.TextUtils;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.util.OpenSSlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.analytics3.AppController;
import app.cloud.file.CloudFileConverter;
import app.util.FileUtils;
import app.util.ZipArchiver;

/**
 * Paths, names, sizes and passwords of map files. A cloud path looks like
 * "user/Personal/a/b.emmx" (folders end with "/"); the local archive is MapFile.fileLocalPath and
 * its content is unzipped into the cache folder of its cloud type, under the folders of the cloud
 * path after the space, in a folder named like the map without its suffix.
 */
public class MapFileUtils {

    public static final String EMMX_SUFFIX = ".emmx";
    public static final String XMIND_SUFFIX = ".xmind";
    public static final String MMAP_SUFFIX = ".mmap";
    public static final String MM_SUFFIX = ".mm";
    /** The content folder is zipped to its own path plus this suffix before it replaces the archive */
    public static final String BACKUP_SUFFIX = ".bak";
    // CloudFileConverter.getCloudCachePath joins the map folder, getCacheDirName and this into a
    // new archive path; each call gives a map its own archive.
    public static final String cacheDirSuffix = EMMX_SUFFIX;
    private static final String PASSWORD_FILE = "/encryptedPassword/encryptedPassword";
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static String getCacheDirName() {
        return generateUniqueName();
    }

    public static String getUserDir() {
        return AppController.getApplication().getUsername() + File.separator;
    }

    /** The folder the map's archive is unzipped to, without a trailing separator */
    public static String getFileDir(MapFile file) {
        String cloudPath = file.getFileCloudPath();
        StringBuilder builder = new StringBuilder(CloudFileConverter.getMapFileRoot(file.getCloudType()) + "cache" + File.separator);
        if (!TextUtils.isEmpty(cloudPath)) {
            String[] dirs = cloudPath.split("/");
            for (int i = 2; i < dirs.length - 1; i++) {
                builder.append(dirs[i]).append(File.separator);
            }
        }
        builder.append(getFileName(cloudPath));
        return builder.toString();
    }

    /** The media folder inside the map's content folder, ending with a separator */
    public static String getMediaDir(MapFile file) {
        return getFileDir(file) + "/media/";
    }

    public static String getLocalPath(MapFile file) {
        return file.getFileLocalPath();
    }

    /** Local archive of a map saved under the given file name in the user's map folder */
    public static String getLocalPath(String fileName) {
        return CloudFileConverter.getMapFileRoot(0) + fileName;
    }

    public static boolean isLocalFile(MapFile file) {
        return !TextUtils.isEmpty(file.getFileLocalPath()) && new File(file.getFileLocalPath()).exists();
    }

    public static boolean isLocalOnly(MapFile file) {
        return TextUtils.isEmpty(file.getFileCloudId()) || "-1".equals(file.getFileCloudId()) || "0".equals(file.getFileCloudId());
    }

    public static boolean isSharedFile(MapFile file) {
        return file.getShareId() > 0;
    }

    public static boolean isUnzipped(MapFile file) {
        File dir = new File(getFileDir(file));
        String[] names = dir.list();
        return dir.isDirectory() && names != null && names.length > 0;
    }

    /** The content folder holds the pages, their relations and the document */
    public static boolean isValidMindFile(MapFile file) {
        String dir = getFileDir(file);
        String[] pages = new File(dir + "/page/").list();
        return pages != null && pages.length > 0 && new File(dir + "/rels/page_rels.xml").exists()
                && new File(dir + "/document.xml").exists();
    }

    /** Unzipped content that is valid and not older than the archive can be opened without unzipping */
    public static boolean canOpenDirectly(MapFile file) {
        if (!isValidMindFile(file)) {
            return false;
        }
        File archive = new File(file.getFileLocalPath());
        return !archive.exists() || getCacheModifiedTime(file) >= archive.lastModified();
    }

    public static boolean hasInvalidContent(MapFile file) {
        return !isValidMindFile(file);
    }

    /**
     * Unzips the archive into the content folder when the folder is empty; false when that fails.
     * Called on freshly unzipped content: an encrypted map's pages and media are decrypted as
     * BackgroundController.saveEncrypted encrypted them (its saved password padded with "x" to 16).
     */
    public static boolean prepareCache(MapFile file) {
        if (!isUnzipped(file) && !ZipArchiver.unzipFile(file.getFileLocalPath(), getFileDir(file))) {
            return false;
        }
        StringBuilder password = new StringBuilder(getPassword(file));
        if (password.length() == 0) {
            return true;
        }
        while (password.length() < 16) {
            password.append("x");
        }
        for (String dir : new String[]{"/page/", "/mmpage/", "/media/"}) {
            File[] files = new File(getFileDir(file) + dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                try {
                    byte[] data = FileUtils.readBytes(files[i]);
                    data = dir.equals("/media/") && data.length > 800 ? OpenSSlUtil.decryptAesRange(password.toString(), data, 0, 800)
                            : OpenSSlUtil.decryptAes(password.toString(), data);
                    if (data != null) {
                        FileUtils.writeBytes(files[i], data);
                    }
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void cleanCache(MapFile file) {
        deleteTree(new File(getFileDir(file)));
    }

    /** Latest modify time of the files in the content folder, 0 when there are none */
    public static long getCacheModifiedTime(MapFile file) {
        return latestModified(new File(getFileDir(file)));
    }

    private static long latestModified(File file) {
        if (!file.isDirectory()) {
            return file.exists() ? file.lastModified() : 0;
        }
        long latest = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                latest = Math.max(latest, latestModified(child));
            }
        }
        return latest;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Size of the local archive, 0 when it is missing */
    public static long getFileSize(MapFile file) {
        if (TextUtils.isEmpty(file.getFileLocalPath())) {
            return 0;
        }
        File local = new File(file.getFileLocalPath());
        return local.isFile() ? local.length() : 0;
    }

    /**
     * Hash of the local archive in lower-case hex, "" when it cannot be read. A Dropbox file's
     * (cloud type 2) is the hash Dropbox lists as its content_hash: SHA-256 of the SHA-256 of each
     * 4 MiB block. Any other file's is its MD5, as object storage gives it in the ETag.
     */
    public static String getFileHash(MapFile file) {
        if (TextUtils.isEmpty(file.getFileLocalPath())) {
            return "";
        }
        boolean dropbox = file.getCloudType() == 2;
        try (InputStream in = new FileInputStream(file.getFileLocalPath())) {
            MessageDigest digest = MessageDigest.getInstance(dropbox ? "SHA-256" : "MD5");
            byte[] buffer = new byte[dropbox ? 4 * 1024 * 1024 : 8192];
            int read;
            while ((read = readBlock(in, buffer)) > 0) {
                if (dropbox) {
                    MessageDigest block = MessageDigest.getInstance("SHA-256");
                    block.update(buffer, 0, read);
                    digest.update(block.digest());
                } else {
                    digest.update(buffer, 0, read);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Reads until buffer is full or the stream ends; returns the count read. */
    private static int readBlock(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        int read;
        while (filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) > 0) {
            filled += read;
        }
        return filled;
    }

    public static boolean isEncrypted(MapFile file) {
        if (file.getEncrypt() == 1) {
            return true;
        }
        File passwordFile = new File(getFileDir(file) + PASSWORD_FILE);
        return passwordFile.exists() && passwordFile.length() > 0;
    }

    public static String getPassword(MapFile file) {
        try {
            byte[] saved = Files.readAllBytes(new File(getFileDir(file) + PASSWORD_FILE).toPath());
            return new String(OpenSSlUtil.decryptRsa(saved, OpenSSlUtil.loadPrivateKey(OpenSSlUtil.priKey())));
        } catch (Throwable e) {
            return "";
        }
    }

    /** Saves the password (at least 4 characters) in the content folder and marks the file encrypted */
    public static boolean encryptFile(MapFile file, String password) {
        if (password == null || password.length() < 4) {
            return false;
        }
        File passwordFile = new File(getFileDir(file) + PASSWORD_FILE);
        try {
            passwordFile.getParentFile().mkdirs();
            Files.write(passwordFile.toPath(), OpenSSlUtil.encryptRsa(password.getBytes(), OpenSSlUtil.loadPublicKey(OpenSSlUtil.pubKey())));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        file.setEncrypt(1);
        return true;
    }

    /** Removes the password when it matches the saved one */
    public static boolean decryptFile(MapFile file, String password) {
        if (password == null || !password.equals(getPassword(file))) {
            return false;
        }
        new File(getFileDir(file) + PASSWORD_FILE).delete();
        file.setEncrypt(0);
        return true;
    }

    /** The map's name: the last part of the path without a trailing "/" and without its suffix */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The folder part of a path, ending with "/"; a folder path gives its parent */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(0, trimmed.lastIndexOf('/') + 1);
    }

    /**
     * Each folder above the path, from the space folder down, then the path itself, e.g.
     * "u/Personal/", "u/Personal/a/", "u/Personal/a/m.emmx": the recent merge makes a row for each
     * below the space folder in turn, under its parent's row, the path's own from its recent record.
     */
    public static List<String> parentPaths(String path) {
        List<String> parents = new ArrayList<>();
        String[] dirs = path.split("/");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dirs.length - 1; i++) {
            builder.append(dirs[i]).append('/');
            if (i >= 1) {
                parents.add(builder.toString());
            }
        }
        parents.add(path);
        return parents;
    }

    /** A folder path with single separators and a trailing "/" */
    public static String normalizePath(String path) {
        String normalized = path.replaceAll("/+", "/");
        return normalized.endsWith("/") ? normalized : normalized + "/";
    }

    /** The root of the user's own space, "user/Personal/" (My files, folder id 0) */
    public static boolean isMinePath(String path) {
        String[] dirs = path.split("/");
        return dirs.length == 2 && "Personal".equals(dirs[1]);
    }

    /** The key of a path on the cloud of the given type: Dropbox (2) wants a leading "/", the others none */
    public static String formatPath(String path, int cloudType) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (cloudType == 2) {
            return path.startsWith("/") ? path : "/" + path;
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** A new random name without separators */
    public static String generateUniqueName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
