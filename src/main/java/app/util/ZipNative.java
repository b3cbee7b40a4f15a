/*
 * Extracts a zip file into a directory and builds a zip from a file or a directory tree, reporting
 * the outcome as a boolean instead of throwing. unzip walks the entries in order, creating
 * directories and copying file bytes through copy. zip opens one output stream and lets the
 * recursive add write one entry per file and per directory, each named by its path below the root.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The first way ZipArchiver tries: the platform's zip classes with UTF-8 entry names. Each method
 * returns false on any failure, so the caller falls back to its charset versions.
 */
public class ZipNative {

    public static boolean unzip(String zipFilePath, String destDirectory) {
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            // The separator is appended so that a sibling directory such as dest2 does not pass
            // the prefix test for dest.
            String base = new File(destDirectory).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDirectory, entry.getName());
                // Entries that resolve outside destDirectory are skipped.
                if (!target.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) return false;
                    continue;
                }
                File parent = target.getParentFile();
                // A file entry can arrive without an entry for its directory, so the parent is
                // created here too; a failed mkdirs ends the whole unzip with false.
                if (!parent.isDirectory() && !parent.mkdirs()) return false;
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException: an entry name that is not UTF-8.
            return false;
        }
    }

    /**
     * Zips a directory's contents (or a single file) at the archive root, as ZipArchiver.zipFile
     * does.
     */
    public static boolean zip(String sourceFilePath, String zipFilePath) {
        File source = new File(sourceFilePath);
        // For a single file the root is its parent, so the entry name is just the file name:
        // /a/b.txt gives the entry b.txt.
        File root = source.isDirectory() ? source : source.getParentFile();
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            add(source, root.getPath(), zipOut);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void add(File source, String rootPath, ZipOutputStream zipOut) throws IOException {
        File[] children = source.isDirectory() ? source.listFiles() : new File[]{source};
        if (children == null) {
            return;
        }
        for (File file : children) {
            // The +1 drops the separator after the root: root /a and file /a/x/y.txt give x/y.txt.
            String name = file.getPath().substring(rootPath.length() + 1);
            if (file.isDirectory()) {
                // A trailing slash marks the entry as a directory, so empty directories also
                // appear in the archive.
                zipOut.putNextEntry(new ZipEntry(name + "/"));
                zipOut.closeEntry();
                add(file, rootPath, zipOut);
            } else {
                zipOut.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zipOut);
                }
                zipOut.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
