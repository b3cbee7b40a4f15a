/*
 * Runs file operations and reports failures as message strings rather than exceptions. Each static
 * method returns "" on success or the failure text it passes through recordError. The instance
 * methods call those statics and append any non-empty result to the primary log of this helper's
 * FileOpMessages, while createFile puts softer notes in the secondary log. hasError and
 * describeFailure read the primary log, and getLog and hasNotes read the secondary one. Both logs
 * keep growing across calls until clearLog.
 */
package app.file;

import android.text.TextUtils;

import app.file.support.FileOpMessages;
import app.util.FileUtils;
import app.util.ZipArchiver;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileHelper {

    /**
     * Each helper has its own log, shared by every reporting method; primary entries are failures
     * and secondary entries are notes.
     */
    public final FileOpMessages log = new FileOpMessages();

    public static String copyFile(String pathFrom, String pathTo) {

        if (!FileUtils.copyFile(pathFrom, pathTo)) {
            return recordError(FileOpMessages.copyFileFailMessage(pathFrom, pathTo));
        }

        return "";
    }

    /**
     * An existing file counts as success and is only noted when a helper is given. Without a
     * helper, an IOException from createNewFile reaches the caller. With one, the catch creates
     * missing parent folders once and then retries. A false from createNewFile becomes an error
     * message.
     */
    public static String createFile(File file, FileHelper helper) throws IOException {
        if (file.exists()) {
            if (helper != null)
                helper.addError(FileOpMessages.createFileExistsMessage(file));
            return "";
        }
        boolean isExist;
        if (helper == null) {
            isExist = file.createNewFile();
        } else {
            try {
                isExist = file.createNewFile();
            } catch (IOException e) {
                // Each branch that cannot create the parent rethrows with the original exception
                // as cause: the parent is null, the parent already exists, or mkdirs fails.
                File parent = file.getParentFile();
                StringBuilder sb = new StringBuilder(FileOpMessages.createFileFailMessage(file));
                if (parent == null) {
                    sb.append("\n parent folder is null");
                    throw new IOException(sb.toString(), e);
                }
                if (parent.exists()) {
                    sb.append("\n parent folder is exist");
                    throw new IOException(sb.toString(), e);
                }
                boolean mkdirs = parent.mkdirs();
                if (!mkdirs) {
                    sb.append("\n parent folder create fail");
                    throw new IOException(sb.toString(), e);
                }
                // Once the parent exists, the message goes to the secondary log as a note, not an
                // error, and the retry follows.
                helper.addError(sb.append("\n parent folder is not create").toString());
                // If the file appeared in the meantime, this counts as success and the retry is
                // skipped.
                if (file.exists()) {
                    return "";
                }
                isExist = file.createNewFile();
            }
        }

        if (!isExist) {
            return recordError(FileOpMessages.createFileFailMessage(file));
        }

        return "";
    }

    /**
     * Any existing path, even a plain file, counts as success; a failed mkdirs reuses the
     * create-file message.
     */
    public static String makeDirs(File dir) {
        if (dir.exists()) {
            return "";
        }
        if (!dir.mkdirs()) {
            return recordError(FileOpMessages.createFileFailMessage(dir));
        }

        return "";
    }

    public static String validateDirectory(File dir) {
        if (!FileUtils.isDirectoryValid(dir)) {
            return recordError(FileOpMessages.validateFolderFailMessage(dir));
        }

        return "";
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so no File is ever built from an empty path.
     */
    public static String validatePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return recordError(FileOpMessages.emptyPathFailMessage(path));
        }
        File theRoot = new File(path);

        return validateDirectory(theRoot);

    }

    /**
     * A missing source counts as success, because renameTo is only tried when the source exists.
     */
    public static String renameFile(File theZip, File t) {
        if (theZip.exists() && !theZip.renameTo(t)) {
            return recordError(FileOpMessages.renameFileFailMessage(theZip, t));
        }

        return "";
    }

    /**
     * Unzips zipFilePath into descDir and reports a failure only when ZipArchiver returns false.
     */
    public static String validateLink(String zipFilePath, String descDir) {
        if (!ZipArchiver.unzipFile(zipFilePath, descDir)) {
            return recordError(FileOpMessages.unzipFileFailMessage(zipFilePath, descDir));
        }

        return "";

    }

    public static void copyFileSilently(String src, String dis) {
        copyFile(src, dis);
    }

    /**
     * Passing no helper lets createFile throw, and that maps to false; an existing file gives
     * true.
     */
    public static boolean canCreateFile(File f1) {
        try {
            String error = createFile(f1, null);
            return error.isEmpty();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean canMakeDirs(File tar) {
        String error = makeDirs(tar);
        return error.isEmpty();
    }

    /**
     * Every static failure path ends here, so callers treat a non-empty return as failure.
     */
    public static String recordError(String error) {

        // Thrown and caught at once; only the message is handed back.
        try {
            throw new RuntimeException(error);
        } catch (Exception e) {
        }

        return error;
    }

    /**
     * Writes to the secondary log, which getLog and hasNotes read, not to the log that hasError
     * checks.
     */
    public void addError(String error) {
        log.appendSecondary(error);
    }

    public void appendLog(CharSequence log) {
        this.log.appendPrimary(log);
    }

    public void clearLog() {
        this.log.clear();
    }

    public void copyFileAndReport(String src, String dis) {
        String error = copyFile(src, dis);
        if (!error.isEmpty())
            this.log.appendPrimary(error);
    }

    /**
     * Passing this routes createFile's notes into this helper; an IOException from the
     * parent-folder handling still reaches the caller.
     */
    public boolean createFileAndReport(File f1) throws IOException {
        String error = createFile(f1, this);
        if (error.isEmpty())
            return true;
        this.log.appendPrimary(error);
        return false;
    }

    public boolean makeDirsAndReport(File dir) {
        String error = makeDirs(dir);
        if (error.isEmpty())
            return true;
        this.log.appendPrimary(error);
        return false;
    }

    public void validateDirectoryAndReport(File dir) {
        String error = validateDirectory(dir);
        if (!error.isEmpty())
            this.log.appendPrimary(error);
    }

    public void validatePathAndReport(String path) {
        String error = validatePath(path);
        if (!error.isEmpty())
            this.log.appendPrimary(error);
    }

    /**
     * Given "Copy failed" and a primary log of "a\nb", the result is "Copy failed because a;b".
     * With no primary log, the message comes back unchanged.
     */
    public String describeFailure(String message) {
        if (!this.log.hasPrimaryLog())
            return message;

        String exc = this.log.getPrimaryLog();
        String msg = exc.replace("\n", ";");
        return message + " because " + msg;
    }

    public String getLog() {
        String log = this.log.getSecondaryLog();
        return log.replace("\n", ";");
    }

    public void recordException(Exception e) {
        this.log.logException(e);
    }

    public boolean hasError() {
        return this.log.hasPrimaryLog();
    }

    public boolean hasNotes() {
        return this.log.hasSecondaryLog();
    }

    public boolean renameFileAndReport(File theZip, File t) {
        String error = renameFile(theZip, t);
        if (error.isEmpty())
            return true;
        this.log.appendPrimary(error);
        return false;
    }

    /**
     * A missing file counts as success; only an empty path or a failed delete is reported.
     */
    public boolean deleteAndReport(String path) {
        // Order of checks: a null or empty path fails, a path that does not exist succeeds without
        // deleting, and deleteFile runs only on existing paths.
        if (!TextUtils.isEmpty(path) && (!new File(path).exists() || FileUtils.deleteFile(path)))
            return true;
        this.log.appendPrimary(FileOpMessages.deletePathFailMessage(path));
        return false;
    }

    /**
     * Fails if zipping the folder fails, or if the archive is missing or empty.
     */
    public boolean zipAndVerify(String srcDir, String zipPath) {
        File zf = new File(zipPath);
        // Existence and length are checked only after zipFile reports success, so a zero-length
        // archive also counts as failure.
        if (!ZipArchiver.zipFile(srcDir, zipPath) || !zf.exists() || zf.length() <= 0) {
            this.log.appendPrimary(FileOpMessages.zipFileFailMessage(srcDir, zipPath));
            return false;
        }
        return true;
    }

    public boolean extractZipAndVerify(String zipFile, String destDir) {
        String error = validateLink(zipFile, destDir);
        if (!error.isEmpty()) {
            this.log.appendPrimary(error);
            return false;
        }
        File zf = new File(destDir);
        // Extraction must leave destDir present with a total size above zero; both checked values
        // go into the message.
        long sizeTheFolder = FileUtils.getDirectorySize(zf);
        if (!zf.exists() || sizeTheFolder <= 0) {
            this.log.appendPrimary(String.format(Locale.getDefault(),
                    "zipFile is not exist: %b or size %d == 0", zf.exists(), sizeTheFolder));
            return false;
        }

        return true;
    }
}
