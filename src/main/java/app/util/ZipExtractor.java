/*
 * Stream-based zip extraction using java.util.zip, which ZipArchiver uses as its fallback.
 * createZipInputStream decodes entry names as GBK when a charset-aware constructor exists, and
 * otherwise falls back to the default. unzip reads entries one after another, skips any that would
 * land outside the target directory, and succeeds only if at least one entry was seen and every
 * needed directory was created.
 */
package app.util;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    public static ZipInputStream createZipInputStream(InputStream inputStream) {
        ZipInputStream zipInputStream = null;
        
        // From API N the charset constructor is called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            zipInputStream = new ZipInputStream(inputStream, Charset.forName("GBK"));
        } else {
            // The charset constructor is looked up reflectively on older API levels
            try {
                zipInputStream = ZipInputStream.class.getConstructor(InputStream.class, Charset.class)
                        .newInstance(inputStream, Charset.forName("GBK"));
            } catch (NoSuchMethodException |
                    IllegalAccessException |
                    InstantiationException |
                    InvocationTargetException e) {
                // On failure zipInputStream stays null, so the plain constructor below is used and
                // names are decoded as UTF-8.
                e.printStackTrace();
            }
        }
        
        if (zipInputStream == null) {
            zipInputStream = new ZipInputStream(inputStream);
        }
        
        return zipInputStream;
    }
    
    public static boolean unzip(String zipFile, String dir) {
        File destDir = new File(dir);
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                return false;
            }
        }

        boolean success = true;
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipFile));
             ZipInputStream zis = createZipInputStream(bis)) {
            boolean done = false;
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                done = true;
                String filePath = dir + "/" + ze.getName();
                // A skipped entry must still advance the stream before continue; otherwise the
                // loop would revisit the same entry forever.
                if (!isWithinDirectory(dir, filePath)) {
                    ze = zis.getNextEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    File fileP = new File(filePath);
                    if (!fileP.exists()) {
                        if (!fileP.mkdirs()) {
                            success = false;
                            break;
                        }
                    }
                } else {
                    // The parent directory is taken up to the last slash, so "dir/a/b.txt" needs
                    // "dir/a".
                    String file_path = filePath.substring(0, filePath.lastIndexOf("/"));
                    File file_dir = new File(file_path);
                    if (!file_dir.exists()) {
                        if (!file_dir.mkdirs()) {
                            success = false;
                            break;
                        }
                    }
                    try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(filePath))) {
                        byte[] buf = new byte[1024];
                        // zis.read returns only the current entry's bytes and gives -1 at that
                        // entry's end, so each file receives only its own data.
                        int len = zis.read(buf);
                        while (len != -1) {
                            fileOut.write(buf, 0, len);
                            len = zis.read(buf);
                        }
                    }
                }
                ze = zis.getNextEntry();
            }
            // An archive with no entries reports false even though no error occurred.
            success &= done;
        } catch (IOException ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    private static boolean isWithinDirectory(String dir, String filePath) throws IOException {
        // Canonical paths resolve ".." and symlinks, and the separator-terminated prefix stops
        // "/out2" from matching base "/out".
        String base = new File(dir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
}
