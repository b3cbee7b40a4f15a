/*
 * Imports map files picked by the user and turns them into new cloud file records. importFromUri
 * resolves the Uri to a path, reports the extension to analytics and repairs the suffix. It then
 * sends .mmap and .mm files through a size check into a conversion dialog, and .emmx and .xmind
 * files into importMapInBackground; anything else is posted as a failed import. Background work
 * runs on ThreadPools and builds a CloudMapFileVO with a name unique in its category.
 * publishImportedMap then stores a download record for it and posts it on a LiveDataBus key chosen
 * by its cloud type.
 */
package app.cloud.file;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.cloudfile.MubuOriginData;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

import app.analytics.Analytics;
import app.executor.ThreadPools;
import app.evtedor.importer.MubuImporter;
import app.file2.DatabaseManager;
import app.download.DownloadRecord;
import app.file2.util.MapFileUtils;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import app.convert.dialog.ConvertDialog;
import app.convert.dialog.TemplateManager;
import app.ui.dialog.PasswordDialog;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.TextUtil;

import app.livedata.LiveDataBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapImporter {
    /**
     * Delegates to createLocalMapFile, so the record keeps the given path as its import path and
     * its cloud path still takes the EMMX suffix.
     */
    public static CloudMapFileVO createXmindMapFile(String path, int category, int storage) {
        return createLocalMapFile(path, category, storage);
    }

    public static void importFromUri(EDBaseActivity activity, Uri sourceUri, int category, int storage) {
        if (sourceUri == null) {
            return;
        }
        // The last argument is true when the Uri string does not contain the document authority.
        String sourceFilePath = FileUtils.getPathFromUri(activity, sourceUri, !sourceUri.toString().contains(FileUtils.getDocumentAuthority()));

        // An empty or blank resolved path ends the import without posting any result.
        if (TextUtil.isEmptyOrSpace(sourceFilePath)) {
            return;
        }

        // Takes the text from the last dot, e.g. ".xmind" for "/a/b.xmind", and reports the two
        // mind-map formats under other labels. A path with no dot makes substring throw, which is
        // caught so analytics never stops the import.
        try {
            String ext = sourceFilePath.substring(sourceFilePath.lastIndexOf("."));
            if (".mmap".equals(ext)) {
                ext = "manager";
            } else if (".mm".equals(ext)) {
                ext = "freemind";
            }
            Analytics.trackEventPairNoContext("S_Import", "S_Import_Type", ext);
        } catch (Exception e) {

        }

        // A path that only contains a known suffix somewhere in its name is renamed to end with it
        if (!sourceFilePath.endsWith(MapFileUtils.EMMX_SUFFIX) && !sourceFilePath.endsWith(MapFileUtils.XMIND_SUFFIX) && !sourceFilePath.endsWith(MapFileUtils.MMAP_SUFFIX) && !sourceFilePath.endsWith(MapFileUtils.MM_SUFFIX)) {
            // When both suffixes appear in the path, the EMMX suffix is the one restored.
            boolean isEmmx = sourceFilePath.contains(MapFileUtils.EMMX_SUFFIX);
            boolean isXmind = sourceFilePath.contains(MapFileUtils.XMIND_SUFFIX);
            if (isEmmx || isXmind) {
                int lastSeparatorIndex = sourceFilePath.lastIndexOf(File.separator);
                // The name ends at the first dot after the last separator, so "/dir/a.emmx.tmp"
                // becomes "/dir/a.emmx". If the rename fails the old path is kept; it then matches
                // no branch below and is posted as a failed import.
                int extensionIndex = sourceFilePath.indexOf(".", lastSeparatorIndex);
                if (lastSeparatorIndex != -1 && extensionIndex != -1 && lastSeparatorIndex < extensionIndex) {
                    String dir = sourceFilePath.substring(0, lastSeparatorIndex + 1);
                    String name = sourceFilePath.substring(lastSeparatorIndex + 1, extensionIndex);
                    File source = new File(sourceFilePath);
                    String targetPath = dir + name + (isEmmx ? MapFileUtils.EMMX_SUFFIX : MapFileUtils.XMIND_SUFFIX);
                    boolean isRename = source.renameTo(new File(targetPath));
                    if (isRename) {
                        sourceFilePath = targetPath;
                    }
                }
            }
        }

        // Sanitising works by copying, not renaming: the copy with the cleaned name sits beside
        // the source and later steps use it. The control-character pass reads the name left by the
        // first pass.
        if (sourceFilePath.endsWith(MapFileUtils.MMAP_SUFFIX) || sourceFilePath.endsWith(MapFileUtils.MM_SUFFIX)) {
            File sourceFile = new File(sourceFilePath);
            if (TextUtil.containsIllegalFileChars(sourceFile.getName())) {
                String destName = TextUtil.replaceIllegalFileChars(sourceFile.getName());
                FileUtils.copyFile(sourceFilePath, sourceFile.getParent() + "/" + destName);
                sourceFilePath = sourceFile.getParent() + "/" + destName;
                sourceFile = new File(sourceFilePath);
            }
            if (TextUtil.containsControlChars(sourceFile.getName())) {
                String destName = TextUtil.replaceControlChars(sourceFile.getName());
                FileUtils.copyFile(sourceFilePath, sourceFile.getParent() + "/" + destName);
                sourceFilePath = sourceFile.getParent() + "/" + destName;
            }
            // Stops here when checkFileSizeLimit has already shown its limit dialog.
            if (checkFileSizeLimit(activity, sourceFilePath)) return;

            // The dialog takes over the conversion, so on this path no import result is posted
            // from this method.
            ConvertDialog convertDialog = new ConvertDialog(storage);
            convertDialog.setFilePath(sourceFilePath);
            convertDialog.setFileType(category);
            convertDialog.show(activity.getSupportFragmentManager(), "convertMindFragment");
            return;
        } else if (sourceFilePath.endsWith(MapFileUtils.EMMX_SUFFIX) || sourceFilePath.endsWith(MapFileUtils.XMIND_SUFFIX)) {
            // needDownLoad is passed as true, which gives imported EMMX files the syncing open
            // type.
            importMapInBackground(activity, sourceFilePath, true, category, storage);
            return;
        }
        // For an unsupported file, a copy sitting in the import directory is deleted before the
        // failure is posted.
        if (sourceFilePath.contains(FileUtils.getImportDirectory())) {
            FileUtils.deleteFile(sourceFilePath);
        }
        postFileImportResult(false);
    }

    /**
     * Download state 0 with modify flag 1 is stored for the new file. Cloud type 2 routes the
     * record to the Dropbox store and the Dropbox bus key; any other value goes to the general
     * file store and key.
     */
    public static void publishImportedMap(CloudMapFileVO file) {
        DownloadRecord.Builder mDownTaskBuilder = DownloadRecord.newBuilder();
        mDownTaskBuilder.setFileId(file.fileId);
        mDownTaskBuilder.setDownloadState(0);
        mDownTaskBuilder.setFileLocalPath(file.getFileLocalPath());
        mDownTaskBuilder.setModifyFlag(1L);
        final DownloadRecord downloadRecord = mDownTaskBuilder.build();
        if (file.getCloudType() == 2) {
            DatabaseManager.getDropboxStore().updateFile(downloadRecord);
            LiveDataBus.get().with("bus_key_file_import_map_dropbox", CloudMapFileVO.class).post(file);
        } else {
            DatabaseManager.getFileStore().updateFile(downloadRecord);
            LiveDataBus.get().with("bus_key_file_import_map", CloudMapFileVO.class).post(file);
        }
    }

    /**
     * Parses the file on the calling thread and returns false only when parsing yields nothing.
     * True means record creation was submitted, not that it succeeded.
     */
    public static boolean importMubuData(String filePath, int category, int storage) {
        MubuOriginData mubuOriginData = MubuImporter.getOriginData(filePath);
        if (mubuOriginData == null) return false;
        ThreadPools.submit(() -> {
            String normalized = mubuOriginData.name;
            String fileName = FileSortHelper.toFileName(normalized);
            // A name that fails the validity check is replaced with an empty string before the
            // template copy is created.
            if (!FileSortHelper.checkFileInvalid(fileName, true).first) {
                fileName = "";
            }
            CloudMapFileVO file = TemplateManager.getInstance().createCloudFileWithCopy(category, fileName, "", storage);
            if (file != null) {
                // A null record from the template manager publishes nothing; otherwise the source
                // path is stored on the record before it is published.
                file.setOpenType(CloudMapFileVO.STATE_FAILED);
                file.setImportFilePath(filePath);
                publishImportedMap(file);
            }
        });
        return true;
    }

    /**
     * Posts the outcome on the file import bus key; importFromUri posts false here for unsupported
     * files.
     */
    public static void postFileImportResult(Boolean result) {
        LiveDataBus.get().with("bus_key_file_import_File", Boolean.class).post(result);
    }

    /**
     * Returns true and shows a tip dialog when the file is over the limit for the stored
     * subscription value. Value 1 allows files under 30 MiB (31,457,280 bytes) and value 0 files
     * under 10 MiB (10,485,760 bytes), so a 12 MiB file with value 0 is blocked. Any other stored
     * value sets no limit.
     */
    public static boolean checkFileSizeLimit(EDBaseActivity activity, String sourceFilePath) {
        long fileSize = FileUtils.getFileSize(new File(sourceFilePath));
        int usubscription_limit_import_local_file_mb = (int) PrefsUtils.getDefaultValue(activity, "subscription", 0);
        if (usubscription_limit_import_local_file_mb == 1 && fileSize >= 30 * 1024 * 1024L
                || usubscription_limit_import_local_file_mb == 0 && fileSize >= 10 * 1024 * 1024L) {
            PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(0);
            String tip = activity.getString(usubscription_limit_import_local_file_mb == 1 ? R.string.tip_import_file_limit_member : R.string.tip_import_file_limit_normal);
            tipDetermineFragment.setTitleText(tip);
            tipDetermineFragment.setConfirmText(activity.getString(R.string.confirm));
            tipDetermineFragment.show(activity.getSupportFragmentManager(), "tipDetermineFragment");
            return true;
        }
        return false;
    }

    /**
     * Returns without posting anything when the path is empty or the file is missing. The toast
     * event is posted before the task is queued. Neither branch posts an import result, and a path
     * matching neither suffix does nothing.
     */
    public static void importMapInBackground(Context context, String sourceFilePath, boolean needDownLoad, int category, int storage) {
        if (TextUtils.isEmpty(sourceFilePath)) {
            return;
        }
        File file = new File(sourceFilePath);
        if (!file.exists()) {
            return;
        }
        postShowToast(true);
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                // The suffixes here come from localized string resources, not from the
                // MapFileUtils constants used by importFromUri.
                if (sourceFilePath.endsWith(AppController.getLocalizedString(R.string.emmx))) {
                    CloudMapFileVO file = createEmmxMapFile(sourceFilePath, category, storage);
                    if (file == null) {
                        return;
                    }
                    file.setOpenType(needDownLoad ? CloudMapFileVO.STATE_SYNCING : CloudMapFileVO.STATE_UNSET);
                    publishImportedMap(file);
                } else if (sourceFilePath.endsWith(AppController.getLocalizedString(R.string.xmind))) {
                    // XMind files are first copied into the import directory under a sanitised
                    // name, unless they already sit at that path, and the record points at the
                    // copy.
                    String destinationFileName = FileUtils.getImportDirectory() + TextUtil.replaceIllegalFileChars(new File(sourceFilePath).getName());
                    if (!sourceFilePath.equals(destinationFileName)) {
                        FileUtils.copyFile(sourceFilePath, destinationFileName);
                    }
                    CloudMapFileVO file = createXmindMapFile(destinationFileName, category, storage);
                    if (file != null) {
                        file.setOpenType(CloudMapFileVO.STATE_SYNCED);
                        publishImportedMap(file);
                    }
                }
            }
        });
    }

    /**
     * The template record is created with the source path as its name and then renamed: the file
     * name is sanitised, cut at its first dot and made unique among the user's files in the
     * category.
     */
    public static CloudMapFileVO createEmmxMapFile(String sourceFilePath, int category, int storage) {
        File sourceFile = new File(sourceFilePath);
        CloudMapFileVO file = TemplateManager.getInstance().createCloudFileNamed(category, sourceFilePath, storage);
        if (file == null) {
            return null;
        }
        String name = sourceFile.getName();
        if (TextUtil.containsIllegalFileChars(name)) {
            name = TextUtil.replaceIllegalFileChars(name);
        }
        if (TextUtil.containsControlChars(name)) {
            name = TextUtil.replaceControlChars(name);
        }

        List<MapFile> mapFiles;
        // Storage 2 reads names from the cloud map table; any other value reads them from the
        // local map file table.
        if (storage == 2) {
            mapFiles = DatabaseManager.getCloudMapDao().queryFiles(UserSession.getInstance().getUserId(), category);
        } else {
            mapFiles = DatabaseManager.getMapFileDao().queryFiles(UserSession.getInstance().getUserId(), category);
        }

        List<String> reservedNames = new ArrayList<>();
        for (int i = 0; i < mapFiles.size(); i++) {
            reservedNames.add(mapFiles.get(i).getFileDisplayName());
        }

        // Cutting at the first dot turns "plan.v2.emmx" into "plan".
        int extensionIndex = name.indexOf(".");
        if (extensionIndex >= 0) {
            name = name.substring(0, extensionIndex);
        }

        // Append "(n)" until the name is not taken in the target category
        String baseName = name;
        int expCount = 1;
        // With "plan" and "plan(1)" taken, the loop yields "plan(2)". Each try is built from the
        // base name, so suffixes never stack.
        while (reservedNames.contains(name)) {
            name = baseName + "(" + expCount + ")";
            expCount++;
        }

        file.setFileDisplayName(name);
        // The cloud path keeps the template's parent folder, and for storage 2 it must start with
        // a separator.
        String rcloudPath = MapFileUtils.getParentPath(file.fileCloudPath) + name + MapFileUtils.EMMX_SUFFIX;
        if (storage == 2) {
            if (!rcloudPath.startsWith(File.separator)) {
                rcloudPath = File.separator + rcloudPath;
            }
        }
        file.setFileCloudPath(rcloudPath);
        return file;
    }

    /**
     * Uses the same naming as createEmmxMapFile, except that the template gets no name, the import
     * path is stored and the name is not sanitised. The cloud path takes the EMMX suffix whatever
     * the source type.
     */
    public static CloudMapFileVO createLocalMapFile(String importFilePath, int category, int storage) {
        CloudMapFileVO file = TemplateManager.getInstance().createCloudFileNamed(category, null, storage);
        if (file == null) {
            return null;
        }
        file.importFilePath = importFilePath;

        List<MapFile> mapFiles;
        if (storage == 2) {
            mapFiles = DatabaseManager.getCloudMapDao().queryFiles(UserSession.getInstance().getUserId(), category);
        } else {
            mapFiles = DatabaseManager.getMapFileDao().queryFiles(UserSession.getInstance().getUserId(), category);
        }

        List<String> reservedNames = new ArrayList<>();
        for (int i = 0; i < mapFiles.size(); i++) {
            reservedNames.add(mapFiles.get(i).getFileDisplayName());
        }

        String name = new File(importFilePath).getName();
        int extensionIndex = name.indexOf(".");
        if (extensionIndex >= 0) {
            name = name.substring(0, extensionIndex);
        }
        // Append "(n)" until the name is not taken in the target category
        String baseName = name;
        int expCount = 1;
        while (reservedNames.contains(name)) {
            name = baseName + "(" + expCount + ")";
            expCount++;
        }
        file.setFileDisplayName(name);

        String rcloudPath = MapFileUtils.getParentPath(file.fileCloudPath) + name + MapFileUtils.EMMX_SUFFIX;
        if (storage == 2) {
            if (!rcloudPath.startsWith(File.separator)) {
                rcloudPath = File.separator + rcloudPath;
            }
        }
        file.setFileCloudPath(rcloudPath);
        return file;
    }

    /**
     * Posts on the bus key that shows or hides the import toast.
     */
    public static void postShowToast(boolean show) {
        LiveDataBus.get().with("bus_key_file_show_toast", Boolean.class).post(show);
    }
}
