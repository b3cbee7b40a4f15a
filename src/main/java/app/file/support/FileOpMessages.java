/*
 * Builds short English failure messages for file operations, and collects running log text in two
 * buffers. The static builders cut each path down through lastPathSegment, so a message shows only
 * the final name with its leading separator. The instance side is an accumulator. appendPrimary,
 * appendSecondary and logException add ';'-terminated entries, getPrimaryLog and getSecondaryLog
 * read them out, and clear empties both, so one instance can be reused across operations.
 */
package app.file.support;

import android.text.TextUtils;

import app.util.FileUtils;

import java.io.File;

public class FileOpMessages {
    /**
     * Lists every reason that applies, each followed by a space, instead of stopping at the first.
     * The existence and folder checks run only when both paths are non-empty, so no File is built
     * from a null or empty path. Example: both paths are "/x/a", both name existing files, and the
     * separator is '/'. The result is then "copy file fail: same path  , old file: /a , new file:
     * /a".
     */
    public static String copyFileFailMessage(String oldFilePath, String newFilePath) {
        StringBuilder stringBuilder = new StringBuilder("copy file fail: ");
        boolean oldIsEmpty = TextUtils.isEmpty(oldFilePath);
        boolean newIsEmpty = TextUtils.isEmpty(newFilePath);
        // When the new path is null, equals returns false, so no same-path note is added.
        if (!oldIsEmpty && oldFilePath.equals(newFilePath)) {
            stringBuilder.append("same path ");
        }
        if (oldIsEmpty) {
            stringBuilder.append("old file path is null ");
        }
        if (newIsEmpty) {
            stringBuilder.append("new file path is null ");
        }
        if (!oldIsEmpty && !newIsEmpty) {
            File oldFile = new File(oldFilePath);
            boolean oldExists = oldFile.exists();
            if (!oldExists) {
                stringBuilder.append("old file is not exist ");
            }
            File newFile = new File(newFilePath);
            boolean newExists = newFile.exists();
            if (!newExists) {
                stringBuilder.append("new file is not exist ");
            }
            // The folder-to-file note needs both paths to exist, because isDirectory is false for
            // a missing path.
            if (oldExists && newExists) {
                if (oldFile.isDirectory() && !newFile.isDirectory()) {
                    stringBuilder.append("copy folder to file ");
                }
            }
        }
        // Null or empty paths still reach lastPathSegment, and a null one is printed as "null" by
        // the format.
        return String.format("%s , old file: %s , new file: %s", stringBuilder.toString(), lastPathSegment(oldFilePath), lastPathSegment(newFilePath));
    }

    public static String createFileFailMessage(File file) {
        return String.format("create file fail: %s", lastPathSegment(file.getPath()));
    }

    public static String createFileExistsMessage(File file) {
        return String.format("create file has been exist: %s", lastPathSegment(file.getPath()));
    }

    public static String deleteFileFailMessage(File file) {
        return String.format("delete file fail: %s", lastPathSegment(file.getPath()));
    }

    /**
     * A null path makes the message end in "null". An empty one makes it end right after the colon
     * and space.
     */
    public static String deletePathFailMessage(String path) {
        if (TextUtils.isEmpty(path)) {
            return String.format("delete file fail because deletePath is null: %s", lastPathSegment(path));
        } else {
            return String.format("delete file fail: %s", lastPathSegment(path));
        }
    }

    public static String renameFileFailMessage(File oldFile, File newFile) {
        // Existence is read when the message is built, so it shows the state after the failed
        // rename.
        String oldState = oldFile.exists() ? "is exist" : "is not exist";
        String newState = newFile.exists() ? "is exist" : "is not exist";
        return String.format("rename file fail: old file: %s %s , new file: %s %s", lastPathSegment(oldFile.getPath()), oldState, lastPathSegment(newFile.getPath()), newState);
    }

    // Returns the part of the path from the last separator on, or the whole path if it has none.
    public static String lastPathSegment(String path) {
        // The null that comes back is printed as "null" by the String.format callers.
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf(FileUtils.getSeparator());
        // The alternate separator is searched only when the primary one is absent. A path holding
        // both is cut at the last primary separator, even if an alternate one comes after it.
        if (index < 0) {
            index = path.lastIndexOf(FileUtils.getAltSeparator());
            if (index < 0) {
                return path;
            }
        }
        // The separator is kept in the result. With '/' as separator, "/a/b.txt" becomes "/b.txt"
        // and "dir/" becomes "/".
        return path.substring(index);
    }

    public static String zipFileFailMessage(String oldFile, String newFile) {
        return String.format("zip file fail: old file: %s , new file: %s", lastPathSegment(oldFile), lastPathSegment(newFile));
    }

    public static String unzipFileFailMessage(String zipFile, String destDir) {
        return String.format("unzip file fail: zip file: %s , dest folder: %s", lastPathSegment(zipFile), lastPathSegment(destDir));
    }

    public static String validateFolderFailMessage(File dir) {
        return String.format("folder is not writable: %s", lastPathSegment(dir.getPath()));
    }

    public static String emptyPathFailMessage(String path) {
        // Unlike the other builders, this one prints the path whole, not cut to its last segment.
        return String.format("path is empty: %s", path);
    }

    /**
     * Each entry added through the methods below ends with ';'. The builders are never replaced,
     * only emptied by clear.
     */
    public final StringBuilder primaryLog = new StringBuilder();
    public final StringBuilder secondaryLog = new StringBuilder();

    /**
     * Returns this so calls can be chained. A null or empty message adds nothing, not even the
     * ';'.
     */
    public FileOpMessages appendPrimary(CharSequence message) {
        if (TextUtils.isEmpty(message)) {
            return this;
        }
        primaryLog.append(message).append(";");
        return this;
    }

    /**
     * Uses the same skip rule as appendPrimary but returns nothing, so it cannot be chained.
     */
    public void appendSecondary(CharSequence message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        secondaryLog.append(message).append(";");
    }

    public void clear() {
        primaryLog.delete(0, primaryLog.length());
        secondaryLog.delete(0, secondaryLog.length());
    }

    public String getPrimaryLog() {
        return primaryLog.toString();
    }

    public String getSecondaryLog() {
        return secondaryLog.toString();
    }

    /**
     * Prints the trace to standard error. It then appends "Cause By: " with the exception text,
     * plus one "at <frame>;" entry for each of the exception's own stack frames, all into the
     * primary log.
     */
    public void logException(Exception ex) {
        ex.printStackTrace();
        StackTraceElement[] stackTrace = ex.getStackTrace();
        primaryLog.append("Cause By: ").append(ex.toString()).append(";");
        for (StackTraceElement stackTraceElement : stackTrace) {
            primaryLog.append("at ").append(stackTraceElement).append(";");
        }
    }

    /**
     * True once any entry has been added since construction or the last clear.
     */
    public boolean hasPrimaryLog() {
        return primaryLog.length() != 0;
    }

    public boolean hasSecondaryLog() {
        return secondaryLog.length() != 0;
    }
}
