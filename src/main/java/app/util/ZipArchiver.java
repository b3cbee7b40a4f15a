/*
 * Extracts and creates zip archives, trying ZipNative first and falling back to Java code.
 * unzipFile falls back to unzipFileWithCharset with UTF-8 names, which uses Apache Ant's ZipFile.
 * That method in turn hands off to ZipExtractor below API N, for archives with no entries, or
 * after an IOException. zipFile writes entries named relative to the source root with GBK name
 * encoding. The Java paths reject the main thread and post caught exceptions to the
 * "bus_key_exception" LiveDataBus channel.
 */
package app.util;

import android.os.Build;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

import app.livedata.LiveDataBus;

/**
 * Zip 解压/压缩工具
 */
public class ZipArchiver {

    /**
     * 解压 Zip（优先 ZipNative，失败再用 UTF-8 编码）
     */
    public static boolean unzipFile(String zipFilePath, String destDirectory) {
        // When ZipNative fails, the Java path below also enforces the worker-thread rule, so a
        // main-thread caller gets an exception only on fallback.
        if (ZipNative.unzip(zipFilePath, destDirectory)) {
            return true;
        }
        return unzipFileWithCharset(zipFilePath, destDirectory, "UTF-8");
    }

    /**
     * 解压 Zip（指定 charset）
     */
    public static boolean unzipFileWithCharset(String zipFilePath, String destDirectory, String charset) {
        // Extraction does blocking file I/O, so a main-thread call throws IllegalStateException
        // instead of running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("This method must be called on a worker thread");
        }

        boolean success = true;
        File dirFile = new File(destDirectory);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            return false;
        }

        // Below API N the whole job is handed to ZipExtractor, and its result is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return ZipExtractor.unzip(zipFilePath, destDirectory);
        }

        // The charset decodes entry names stored in the archive.
        try (ZipFile ze = new ZipFile(new File(zipFilePath), charset)) {
            boolean done = false;
            Enumeration<org.apache.tools.zip.ZipEntry> entries = ze.getEntries();
            while (entries.hasMoreElements()) {
                done = true;
                org.apache.tools.zip.ZipEntry ie = entries.nextElement();
                String filePath = destDirectory + "/" + ie.getName();
                // Entries whose canonical path leaves destDirectory, such as "../x", are skipped
                // one by one without failing the extraction.
                if (!isWithinDirectory(destDirectory, filePath)) {
                    continue;
                }
                if (ie.isDirectory()) {
                    File fileP = new File(filePath);
                    if (!fileP.exists()) {
                        if (!fileP.mkdirs()) {
                            // A directory that cannot be created stops the loop and returns false;
                            // files already written stay on disk.
                            success = false;
                            break;
                        }
                    }
                } else {
                    // The parent directory is cut at the last slash, so "dest/a/b.txt" needs
                    // "dest/a".
                    String file_path = filePath.substring(0, filePath.lastIndexOf("/"));
                    File file_dir = new File(file_path);
                    if (!file_dir.exists()) {
                        if (!file_dir.mkdirs()) {
                            success = false;
                            break;
                        }
                    }

                    try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(filePath));
                         BufferedInputStream bis = new BufferedInputStream(ze.getInputStream(ie))) {
                        byte[] buf = new byte[1024];
                        int len = bis.read(buf);
                        while (len != -1) {
                            fileOut.write(buf, 0, len);
                            len = bis.read(buf);
                        }
                        fileOut.close();
                        bis.close();
                    }
                }
            }

            // An archive that yielded no entries is retried with ZipExtractor, which also returns
            // false if it still finds none.
            if (!done) {
                return ZipExtractor.unzip(zipFilePath, destDirectory);
            }
        } catch (IOException e) {
            // isWithinDirectory and stream errors both end here; the exception is posted, then
            // ZipExtractor's result becomes the return value.
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class)
                    .post(e);
            e.printStackTrace();
            return ZipExtractor.unzip(zipFilePath, destDirectory);
        }
        return success;
    }

    private static boolean isWithinDirectory(String dir, String filePath) throws IOException {
        // Canonical paths resolve ".." segments and symlinks before comparing.
        String base = new File(dir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // A trailing separator keeps sibling names out: with base "/data/out", "/data/out2/f"
        // fails the prefix check while "/data/out/f" passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * 压缩时递归写入文件
     */
    public static void addFilesToZip(File source, String path, ZipOutputStream zipOut) throws IOException {
        // A plain file is treated as a one-element list; if listFiles returns null for an
        // unreadable directory, nothing is written.
        File[] children = source.isDirectory() ? source.listFiles() : new File[]{source};
        if (children == null) {
            return;
        }

        byte[] buffer = new byte[1024];
        for (File file : children) {
            if (file.isDirectory()) {
                // Entry names are relative to the root: with path "/s" and directory "/s/img", the
                // entry is "img/", and the trailing slash marks it as a directory.
                String path1 = file.getPath().substring(path.length() + 1) + "/";
                zipOut.putNextEntry(new ZipEntry(path1));
                // The same root is passed down, so nested files keep their full relative names,
                // such as "img/a.png".
                addFilesToZip(file, path, zipOut);
            } else {
                String path1 = file.getPath().substring(path.length() + 1);
                try (FileInputStream fileIn = new FileInputStream(file);
                     BufferedInputStream bis = new BufferedInputStream(fileIn)) {
                    zipOut.putNextEntry(new ZipEntry(new String(path1.getBytes(), "UTF-8")));

                    int bytesRead;
                    while ((bytesRead = bis.read(buffer)) > 0) {
                        zipOut.write(buffer, 0, bytesRead);
                    }
                    fileIn.close();
                }
            }
        }
    }

    /**
     * 将文件夹压缩成Zip
     *
     * @param sourceFilePath    原文件夹路径
     * @param zipFilePath       要生成的zip文件路径
     */
    public static boolean zipFile(String sourceFilePath, String zipFilePath) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("This method must be called on a worker thread");
        }
        // Unlike unzipFile, the thread check runs before the native attempt.
        if (ZipNative.zip(sourceFilePath, zipFilePath)) return true;

        try (FileOutputStream fos = new FileOutputStream(zipFilePath);
             BufferedOutputStream bos = new BufferedOutputStream(fos);
             ZipOutputStream zipOut = new ZipOutputStream(bos)) {
            zipOut.setEncoding("GBK");

            File fileToZip = new File(sourceFilePath);
            File file = new File(sourceFilePath);
            String zipRootDir;
            // For a directory, its contents land at the archive top; for a single file "/s/a.txt",
            // the root is "/s", so the entry is just "a.txt".
            if (file.isDirectory()) {
                zipRootDir = file.getPath();
            } else {
                zipRootDir = file.getParent();
            }
            addFilesToZip(fileToZip, zipRootDir, zipOut);
            zipOut.closeEntry();
        } catch (Exception e) {
            // Any exception is posted and reported as false; a partially written zip file is left
            // at zipFilePath.
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class)
                    .post(e);
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
