/*
 * Hosts the map editor. Static factories put a CloudMapFileVO (plus optional template, import and
 * generated-content extras) into an intent for TabletShowMindFileActivity. onCreate runs
 * openFromIntent on a pool thread, which picks a path by the file's open type: new, xmind import,
 * Mubu import or opening a downloaded archive. openDocument then posts the document's state to the
 * StyleViewModel and runs StorageTipTask on the UI thread, which ends in checkPerformanceTip
 * unlocking the editor. initData and initEventBus tie LiveData and LiveDataBus channels to
 * dialogs, toasts and view-model updates. Every failure path and the normal close meet in
 * exitWithResult, which clears temp state and PageManager before finishing.
 */
package com.melnoro.mindmaster.view.app_view.show_file;


import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.TransitionSet;

import com.melnoro.edbean.data.Template;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.file.work_version.WorkVersionActivity;
import com.melnoro.mindmaster.view.base.ContainerDialogActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

import app.livedata.RetryState;
import app.livedata.BoolPair;
import app.livedata.ItemState;
import app.livedata.ExportMessage;
import app.livedata.LiveDataBus;
import app.analytics.Analytics;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.download.DownloadRecord;
import app.icons.LayoutState;
import app.attrs.StringFilter;
import app.attrs.XmindJsonImporter;
import app.attrs.XmindSheetImporter;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.Topic;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.SvgIds;
import app.sector.geom.ScreenScale;
import j.h.c.h.svg.Relation;
import j.h.c.h.layout.LayoutManager;
import app.diagram.theme.ThemeColor;
import app.mindmap.model.TopicSummary;
import app.editor.control.StyleFollow;
import app.model.holder.ItemsWithMeta;
import app.account2.SimpleResult;
import app.cloud.file.CloudFileConverter;
import app.cloud.file.CloudFileResult;
import app.evtedor.importer.MubuImporter;
import app.cloud.sync.EmptyFileSyncListener;
import app.member.order.VipLimitChecker;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.analytics3.LoginHelper;
import account.password.ui.UserSession;
import app.ui.dialog.PasswordDialog;
import app.ui.dialog.RemindDialog;
import app.editor.fragment.PanelViewModel;
import app.editor.fragment.StyleViewModel;
import ai.chat.ui.GeneratedChatFragment;
import app.export.dialog.ExportDialog;
import app.ai.route.ImageViewModel;
import app.convert.dialog.TemplateManager;
import app.publish.cloud.ActionCallback;
import app.publish.cloud.ExportSetDialog;
import app.publish.cloud.PublishDialogFragment;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishWorkDialog;
import app.cloud.file.rename.CloudSyncViewModel;
import app.cloud.file.rename.RenameDialogFragment;
import app.share.file.ShareDialogFragment;
import app.share.file.ShareListLoader;
import app.share.file.ShareViewModel;
import app.device.ui.DeviceAddRepository;
import app.device.ui.DeviceListDialog;
import app.device.ui.DeviceViewModel;
import app.checkin.ui.DataCallback;
import app.checkin.ui.PublishTipDialog;
import app.checkin.ui.TaskManager;
import app.account3.ShareCheckRepository.ShareCheckResult;
import app.net.url.NetConfig;
import app.common.ToastUtils;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.ZipArchiver;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Subclasses supply the three abstract callbacks at the end. contentWidth, contentHeight,
 * floatingMenu, showHelper and permissionChecker are inherited, not declared here.
 */
public abstract class ShowContainerActivity extends ShowBaseActivity implements EDPermissionChecker.PermissionResultListener {
    /**
     * Set from the "isUseTemplate" extra. A positive value makes the first save event start the
     * use-template task, and it sends openCurrentDocument down the save-before-exit path.
     */
    public int templateId;
    /**
     * False while a file is being opened or reloaded. openDocument and loadCloudFileAsync set it
     * true, and openCurrentDocument syncs document state only when it is true.
     */
    public boolean documentReady;
    /**
     * Set when a save result with position 1 asks to open the file in another app.
     */
    public boolean openInAppRequested;
    /**
     * Passed to showHelper.supportsOrientation by openInApp.
     */
    public int exportType;
    /**
     * Gates sharing on builds without the MindMaster G flag. It is the share-check result, or,
     * when that fails, whether the user info has content.
     */
    public boolean vipActive;
    public boolean exitOnSave;
    public DeviceViewModel deviceViewModel;
    /**
     * The main editor view model. Almost every observer and open step posts to it, and it is
     * assigned only in initData.
     */
    public StyleViewModel docViewModel;
    public ImageViewModel fileDialogModel;
    public PanelViewModel pageViewModel;
    /**
     * Holds the CloudSyncViewModel. The ShareViewModel is in cloudSyncModel.
     */
    public CloudSyncViewModel shareViewModel;
    /**
     * Holds the ShareViewModel that observeShareData, openInApp and onResume use.
     */
    public ShareViewModel cloudSyncModel;
    /**
     * Callback handed to the TaskManager share, use, new and write tasks. onDestroy sets it to
     * null.
     */
    public DataCallback syncListener = new DataCallback() {
        @Override
        public void onMessage(String str) {
            // A "WRITE" message is dropped for users whose "subscription" preference is positive.
            // Every other message posts a save request.
            int subscriptionId = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
            if ("WRITE".equals(str) && subscriptionId > 0) return;
            docViewModel.getSaveLive().postValue(Boolean.TRUE);
        }

        @Override
        public void onArraysReceived(int[] iArr, int[] iArr2, int[] iArr3, int[] iArr4, int[] iArr5, int[] iArr6) { }
    };
    /**
     * Opens WorkVersionActivity with the string posted to getTextLive. Any non-zero result code
     * makes the open file reload.
     */
    public ActivityResultLauncher<String> workVersionLauncher =
            registerForActivityResult(new WorkVersionContract(), new ActivityResultCallback<Integer>() {
                @Override
                public void onActivityResult(Integer mData) {
                    // Posted for every result, including a cancelled one.
                    docViewModel.getSelectionLive().postValue(Boolean.TRUE);
                    if (mData != null && mData.intValue() != 0) {
                        docViewModel.setVisibleTrue();
                        // The active map's render cache is released before the reload replaces the
                        // page.
                        DiagramPage selection = getCurrentDocument().getEditor().getActiveMap();
                        if (selection != null)
                            selection.releaseRenderCache(false);
                        // loadCloudFileAsync unzips and writes the database, so it runs on the
                        // fixed pool rather than the UI thread.
                        ThreadPools.getFixedPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                loadCloudFileAsync();
                            }
                        });
                    }
                }
            });

    /**
     * Builds the intent for opening an existing map in the editor host (phone and tablet alike; the
     * older phone editor ShowMindFileActivity is the same screen). Note that it sets the open type
     * on the caller's cloudFile object itself before parcelling it.
     */
    public static Intent getOpenIntent(Context context, CloudMapFileVO cloudFile) {
        // The existing-file, create and new-file intents all start TabletShowMindFileActivity.
        Intent intent = new Intent(context, TabletShowMindFileActivity.class);
        int sdk = Build.VERSION.SDK_INT;
        // FLAG_ACTIVITY_LAUNCH_ADJACENT is a multi-window flag; it is added only on API 24 through
        // 32.
        if (sdk >= 24 && sdk < 33) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
        Bundle bundle = new Bundle();
        cloudFile.setOpenType(CloudMapFileVO.STATE_LOCAL);
        // The extra key is a localized string resource, so openFromIntent must read it with the
        // same R.string.MapFile_str.
        bundle.putParcelable(AppController.getLocalizedString(R.string.MapFile_str), cloudFile);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Each optional extra is added only when it carries something: useTemplate above 0,
     * templateIndex of 0 or more with an existing template, hasXmindPath true, non-empty mainIdea
     * or content, and oneClickGenerated true. The open type is left as the caller set it, and
     * openFromIntent branches on it.
     */
    public static Intent getCreateIntent(Context context, int useTemplate, int templateIndex, CloudMapFileVO cloudFile,
            boolean hasXmindPath, String xmindPath, String mainIdea, String content, boolean oneClickGenerated) {
        Intent intent = new Intent(context, TabletShowMindFileActivity.class);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 24 && sdk < 33) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
        Bundle bundle = new Bundle();
        if (useTemplate > 0) {
            bundle.putInt("isUseTemplate", useTemplate);
        }
        // An index of -1 or one with no template adds nothing, and the editor then gets no
        // template.
        if (templateIndex > -1 && TemplateManager.getInstance().getTemplate(templateIndex) != null) {
            bundle.putParcelable(AppController.getLocalizedString(R.string.Template_str), TemplateManager.getInstance().getTemplate(templateIndex));
        }
        if (hasXmindPath) {
            bundle.putString("xmind_path", xmindPath);
        }
        if (!TextUtils.isEmpty(mainIdea)) {
            bundle.putString("mainIdeaString", mainIdea);
        }
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("content", content);
        }
        if (oneClickGenerated) {
            bundle.putBoolean("oneClickGenerated", oneClickGenerated);
        }
        bundle.putParcelable(AppController.getLocalizedString(R.string.MapFile_str), cloudFile);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Marks the file STATE_UNSET, which openFromIntent handles as a brand-new file. It attaches
     * template 0 when the TemplateManager has one.
     */
    public static Intent getNewFileIntent(Context context, CloudMapFileVO cloudFile) {
        Intent intent = new Intent(context, TabletShowMindFileActivity.class);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 24 && sdk < 33) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
        Bundle bundle = new Bundle();
        if (TemplateManager.getInstance().getTemplate(0) != null) {
            bundle.putParcelable(AppController.getLocalizedString(R.string.Template_str), TemplateManager.getInstance().getTemplate(0));
        }
        cloudFile.setOpenType(CloudMapFileVO.STATE_UNSET);
        bundle.putParcelable(AppController.getLocalizedString(R.string.MapFile_str), cloudFile);
        // addFlags ORs bits in, so setting the adjacent flag a second time leaves the flags
        // unchanged.
        if (sdk >= 24 && sdk < 33) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Observer for "bus_key_file_upload_success". It swaps in the uploaded record only when it
     * belongs to the file currently open.
     */
    private void onFileUploadSuccess(app.cloud.sync.TaskManager.TaskKey result) {
        AppLogger.logInfo("CrashTwoFiles", "\u6536\u5230\u6587\u4ef6\u4e0a\u4f20\u6210\u529f\u6d88\u606f");
        BackgroundController document = getCurrentDocument();
        if (document != null) {
            MapFile file = document.getCloudFile();
            // Both sides must be non-null and the local paths equal by Objects.equals. An upload
            // of any other file leaves the open document's record unchanged.
            if (file != null && result.mapFile != null && Objects.equals(file.getFileLocalPath(), result.mapFile.getFileLocalPath())) {
                // The task key's mapFile is the record the upload finished with; its cloudFile is
                // set only for a conflict copy, to the old file.
                document.setCloudFile(result.mapFile);
                AppLogger.logInfo("CrashTwoFiles",
                        "\u6536\u5230\u6587\u4ef6\u4e0a\u4f20\u6210\u529f\u6d88\u606f\uff1a" + document.getCloudFile().getFileLocalPath());
            }
        }
    }

    /**
     * Null before openFromIntent adds a page and after PageManager.clearAll.
     */
    public BackgroundController getCurrentDocument() {
        return PageManager.getCurrentPage();
    }

    /**
     * Finishes opening when the document has both an active map and a cloud file. Otherwise it
     * counts as a failed open: local copies are removed unless they hold unsynced edits, and the
     * activity exits.
     */
    public final void openDocument(BackgroundController document, CloudMapFileVO cloudFile, boolean checkHeight, boolean remindHighVersion) {
        if (document.getEditor().getActiveMap() != null && document.getCloudFile() != null) {
            document.getEditor().exitEditMode();
            document.getEditor().clearSelection();
            int fileId = cloudFile.getFileId();
            documentReady = true;
            if (EDPermissionChecker.hasPermission(this, EDPermissionChecker.getNoPermission())) {
                cloudSyncModel.cancelShare();
            }
            docViewModel.getEncryptLive().postValue(MapFileUtils.isEncrypted(cloudFile));
            docViewModel.getThemeLive().postValue(document.getEditor().getSelectedShape());
            docViewModel.getPageState().updateName(cloudFile.getFileDisplayName());
            // The mode is 1 when the height check is off, for example with a template that has an
            // outline entry, and 0 otherwise.
            docViewModel.modeEvent().postValue(!checkHeight ? 1 : 0);
            // openDocument is reached from pool threads and import callbacks, and StorageTipTask
            // shows dialog fragments, so it is posted to the UI thread.
            runOnUiThread(new StorageTipTask(this, remindHighVersion, document, fileId));
            return;
        }
        DownloadRecord downloadRecord;
        // Cloud type 2 files are tracked in getDropboxStore and every other type in getFileStore.
        // The same split recurs throughout the class.
        if (cloudFile.getCloudType() == 2) {
            downloadRecord = DatabaseManager.getDropboxStore().getFile(cloudFile.getFileId());
        } else {
            downloadRecord = DatabaseManager.getFileStore().getFile(cloudFile.getFileId());
        }
        // The unpacked directory and the archive are deleted only when there is no download record
        // or the record is not marked modified, so unsynced local edits survive a failed open.
        if (downloadRecord == null || !downloadRecord.isModified()) {
            FileUtils.deleteFile(MapFileUtils.getFileDir(cloudFile));
            FileUtils.deleteFile(cloudFile.getFileLocalPath());
        }
        UserSession.getInstance().onBackgroundChanged(true);
        exitWithResult(false);
    }

    public boolean hasStoragePermission() {
        if (permissionChecker.checkPermission(this, EDPermissionChecker.getNoPermission())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true at once when write storage is granted, and otherwise falls back to the
     * getNoPermission check. The export observer opens its dialog only when this is true.
     */
    public boolean hasFilePermission() {
        if (EDPermissionChecker.hasPermission(this, EDPermissionChecker.getWriteStoragePermission())) return true;
        return hasStoragePermission();
    }

    /**
     * The common exit used by every failure path and the normal close. It ends the analytics
     * session, sets UserSession flags, empties the temp and cache directories, and returns the
     * current file as the "mapfile" extra. It then clears all pages, resets the error-file
     * preferences and finishes. It returns without doing any of this while isFillEnabled is true.
     */
    public void exitWithResult(boolean needRefresh) {
        if (docViewModel.isFillEnabled()) return;
        AnalyticsReporter.stopEditTimer();
        AnalyticsReporter.endSession();
        UserSession.pendingLogout = needRefresh;
        FileUtils.clearDirectory(new File(FileUtils.getTempDir()));
        FileUtils.clearDirectory(new File(FileUtils.getCacheDirPath()));
        // Starts the main screen first when it is not already open, so finishing does not leave
        // the app without one.
        if (!AppController.getApplication().isMainActivityOpen()) goToMain();
        UserSession.needSync = true;
        UserSession.debugMode = true;
        Intent intent = new Intent();
        BackgroundController file = getCurrentDocument();
        // The result extra is read from the current document before PageManager.clearAll runs
        // further down.
        if (file != null && file.getCloudFile() != null)
            intent.putExtra("mapfile", CloudMapFileVO.fromMapFile(getCurrentDocument().getCloudFile()).build());
        // The result code is the literal 1, not Activity.RESULT_OK (-1), so callers must test for
        // 1.
        setResult(1, intent);
        PageManager.clearAll();
        // Resets the error-file preferences: next id to 0 and cloud type to -1. StorageTipTask
        // reads a separate "show_error_file_last_id" key.
        PrefsUtils.putDefaultValue(this, "show_error_file_next_id", 0);
        PrefsUtils.putDefaultValue(this, "show_error_file_cloud_type", -1);
        GeneratedChatFragment.resetState();
        finish();
    }

    /**
     * Wires three observers on cloudSyncModel: the share list, the share check and the sharing
     * flag. Called once, at the end of initData.
     */
    public final void observeShareData() {
        cloudSyncModel.shareListLoader.resultSubject.observe(this, new Observer<ShareListLoader.ShareListResult>() {
            @Override
            public void onChanged(ShareListLoader.ShareListResult cloudFileListResponse) {
                BackgroundController document = PageManager.getCurrentPage();
                if (document == null || document.getCloudFile() == null) return;
                MapFile cloudFile = document.getCloudFile().clone();
                if (!cloudFileListResponse.isSuccess()) {
                    // A failed response returns here, before the exitOnSave check, so a pending
                    // exit waits for a later successful result.
                    return;
                }
                List<TopicSummary> records = cloudFileListResponse.getFiles();
                // The expected author path is language code, localized "Personal", localized
                // "Share" and display name, joined by File.separator. For code L, strings P and S
                // and file N on Android it reads "L/P/S/N".
                String sharePath = AppController.getApplication().getLanguageCode()
                        + File.separator + AppController.getLocalizedString(R.string.Personal_str)
                        + File.separator
                        + AppController.getLocalizedString(R.string.Share_str)
                        + File.separator + cloudFile.getFileDisplayName();
                for (TopicSummary record : records) {
                    // Only the first matching record is used.
                    if (record.getAuthor().equals(sharePath)) {
                        docViewModel.stubAction(record.getTag() + record.getName());
                        // The preview link is the asset base URL, then the record's subtitle, then
                        // the localized preview suffix.
                        docViewModel.stubString(NetConfig.getAssetBaseUrl() + record.getSubtitle() + AppController.getLocalizedString(R.string.preview_str));
                        break;
                    }
                }
                if (exitOnSave) {
                    exitWithResult(false);
                }
            }
        });
        cloudSyncModel.shareCheckRepository.checkResult.observe(this, new Observer<ShareCheckResult>() {
            @Override
            public void onChanged(ShareCheckResult shareCheckResult) {
                vipActive = shareCheckResult.isSuccess();
                // A failed share check still sets vipActive when the user info reports content.
                if (!vipActive) vipActive = UserSession.getInstance().getUserInfo().hasContent();
            }
        });
        cloudSyncModel.isSharing.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean needFullSync) {
                // Each share reported through isSharing reports the daily share task, with syncListener.
                TaskManager.getInstance().startShareTask(syncListener);
            }
        });
    }

    /**
     * Imports an .xmind archive into the given document. It unzips the archive beside itself,
     * parses it, and removes the unzipped folder whatever the outcome. On success it centres every
     * page and writes mapFile back to its DAO. On failure with an importer that reports isEnabled,
     * it exits and posts "bus_key_import_encryption_file".
     */
    public final boolean importXmindFile(BackgroundController document, String path, MapFile mapFile) {
        if (TextUtils.isEmpty(path)) return false;
        // The suffix test is case-sensitive, so "Plan.XMIND" returns false.
        if (!path.endsWith(".xmind")) return false;
        int index = path.lastIndexOf(".");
        // The unzip folder is the path without its extension: "/d/plan.xmind" unzips to "/d/plan".
        // The negative-index branch cannot occur after the suffix check.
        String xmindDir = path.substring(0, index < 0 ? path.length() : index);
        if (!ZipArchiver.unzipFile(path, xmindDir)) {
            return false;
        }
        String jsonFile = xmindDir + "/content.json";
        StringFilter fileProcessor;
        // Archives with a content.json use the JSON importer, and others use the sheet importer.
        if (new File(jsonFile).exists()) {
            fileProcessor = new XmindJsonImporter(path);
        } else {
            fileProcessor = new XmindSheetImporter(path);
        }
        boolean result = fileProcessor.importFile(xmindDir);
        // The folder is deleted before the result is acted on, so neither branch below may read
        // it.
        FileUtils.deleteFile(xmindDir);
        if (result) {
            for (int i = 0; i < document.getPages().size(); ++i) {
                // Puts the origin at the screen centre. With contentWidth 1080 and contentHeight
                // 2000 the offsets are -540 and -1000 at the current density.
                document.getPages().get(i).setViewTransform(ScreenScale.getDensity(), -contentWidth * 0.5F, -contentHeight * 0.5F);
            }
            if (mapFile.getCloudType() == 2) {
                DatabaseManager.getCloudMapDao().update(mapFile);
            } else {
                DatabaseManager.getMapFileDao().update(mapFile);
            }
        } else if (fileProcessor.isEnabled()) {
            exitWithResult(false);
            LiveDataBus.getInstance().getChannel("bus_key_import_encryption_file").post(Boolean.TRUE);
        }
        return result;
    }

    /**
     * Runs on the fixed pool from onCreate. It resets global layout, style and page state,
     * requires a logged-in user, and reads the CloudMapFileVO extra. It then loads the file by
     * open type into a fresh page. Every failure ends in exitWithResult. Success reaches
     * openDocument here or, for Mubu and generated content, from a later callback.
     */
    public final void openFromIntent() {
        LayoutManager.clearManagers();
        StyleFollow.enterEdit(this);
        PageManager.initialize(this);
        boolean openedExisting = false;
        documentReady = false;
        SvgIds.reset();
        Intent intent = getIntent();
        if (intent == null || !UserSession.getInstance().isLoggedIn()) {
            exitWithResult(false);
            return;
        }
        // setFlags replaces all of the intent's flags with the two URI-grant flags instead of
        // adding them.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        String scheme = intent.getType();
        Template template = null;
        boolean needCheckHeight = true;
        CloudMapFileVO parcelable = null;
        // The file record is read only from intents with neither a MIME type nor a data URI. Any
        // other intent keeps parcelable null and exits at the next check.
        if (scheme == null && intent.getData() == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The extras Bundle is tried first, then getParcelableExtra when there are no
                // extras. Both use the localized key that the factories write.
                parcelable = (CloudMapFileVO) bundle.getParcelable(getString(R.string.MapFile_str));
                if (bundle.containsKey("isUseTemplate")) {
                    templateId = bundle.getInt("isUseTemplate");
                }
            } else {
                parcelable = (CloudMapFileVO) intent.getParcelableExtra(getString(R.string.MapFile_str));
            }
            if (parcelable == null) {
                exitWithResult(false);
                return;
            }
            UserSession.autoLoginEnabled = true;
        }
        if (parcelable == null) {
            exitWithResult(false);
            return;
        }
        // From here on the method works on the clone, not on the object taken from the intent.
        CloudMapFileVO cloudFile = parcelable.clone();
        // Any page left from an earlier open is dropped, so the new page is the only current page.
        PageManager.clearAll();
        BackgroundController document = PageManager.addPage(this);
        String cacheDir = MapFileUtils.getFileDir(cloudFile) + File.separator + getString(R.string.media_str) + File.separator;
        document.setCacheDir(cacheDir);
        // The zoom default comes from the "doc_edit_mode_default" preference, with 0 when unset.
        int zoomMode = (Integer) PrefsUtils.getDocumentValue(this, "doc_edit_mode_default", 0);
        // New file: the editor is bound immediately and marked for rename on first save. New is
        // open type 0, what a file made by the create sheet carries; getOpenIntent marks 1 (default).
        if (cloudFile.getOpenType() == CloudMapFileVO.STATE_UNSET) {
            cloudFile.setShouldRename(true);
            Analytics.trackEventPairNoContext("S_Enter_Editpage_Success", "S_Enter_Method", "New");
            document.bindCloudFile(cloudFile);
            // New files and Mubu imports are stamped with document version "12.0".
            document.setDocVersion("12.0");
            document.getEditor().setLocked(false);
            Bundle bundle = intent.getExtras();
            String mindIdea = "";
            String content = "";
            boolean isOneClickGenerated = false;
            if (bundle != null) {
                template = (Template) bundle.getParcelable(getString(R.string.Template_str));
                mindIdea = bundle.getString("mainIdeaString");
                content = bundle.getString("content");
                isOneClickGenerated = bundle.getBoolean("oneClickGenerated");
            }
            // One-click generated maps always get zoom mode 2, whatever the preference says.
            docViewModel.applyZoom(isOneClickGenerated ? 2 : zoomMode);
            docViewModel.setPendingSave(isOneClickGenerated);
            if (template != null) {
                // A template is applied only when both styleId and layoutId are non-zero. A
                // template with an Outline entry turns off the height check even when it is not applied.
                if (template.theme != 0 && template.layout != 0) {
                    // The template is laid out with the current content size, which onCreate sets
                    // before this method is submitted.
                    document.getEditor().addTemplate(template, mindIdea, content, contentWidth, contentHeight);
                    // generated content finishes opening through "bus_key_generated_map_finish"
                    if (!TextUtils.isEmpty(content)) return;
                }
                // Turns off the height check, so openDocument posts mode 1.
                if (template.outline != 0) needCheckHeight = false;
            }
            docViewModel.applyStyleAsync(0);
        } else if (cloudFile.getOpenType() != CloudMapFileVO.STATE_LOCAL
                && cloudFile.getOpenType() != CloudMapFileVO.STATE_SYNCING
                && cloudFile.getOpenType() != CloudMapFileVO.STATE_CLOUD) {
            // The Mubu import path is a different branch. Any open type outside the six handled
            // here skips both imports and goes straight to openDocument, which exits because no
            // map is loaded.
            if (cloudFile.getOpenType() == CloudMapFileVO.STATE_SYNCED) {
                docViewModel.applyZoom(zoomMode);
                String path = intent.getStringExtra("xmind_path");
                // A blank path or a file missing from disk exits before anything is imported.
                if (TextUtil.isBlank(path) || !new File(path).exists()) {
                    exitWithResult(false);
                    return;
                }
                document.getEditor().setLocked(false);
                // The cloud file is set before importXmindFile, which reads the page list and
                // updates the DAO for this record.
                document.setCloudFile(cloudFile);
                if (!importXmindFile(document, path, cloudFile)) {
                    try {
                        // Both database entries for the failed file are removed. Exceptions are
                        // swallowed so that the failure toast and the exit still run.
                        DatabaseManager.getFileStore().deleteFile(cloudFile.fileId);
                        DatabaseManager.getMapFileDao().deleteFile(cloudFile.fileId);
                    } catch (Exception e) {
                    }
                    docViewModel.getItemRefs().postValue(new ExportMessage(getString(R.string.tip_open_fail), Gravity.BOTTOM));
                    UserSession.getInstance().onBackgroundChanged(true);
                    exitWithResult(false);
                    return;
                }
                Analytics.trackEventPairNoContext("S_Enter_Editpage_Success", "S_Enter_Method", "Import");
                Analytics.trackEventPairNoContext("S_Import", "S_Import_Success", "xmind");
                docViewModel.applyStyleAsync(0);
            } else if (cloudFile.getOpenType() == CloudMapFileVO.STATE_FAILED) {
                docViewModel.applyZoom(zoomMode);
                document.setDocVersion("12.0");
                document.getEditor().setLocked(false);
                document.setCloudFile(cloudFile);
                String path = cloudFile.getImportFilePath();
                // The import reports back through the callback, and the success branch itself
                // calls openDocument. That is why this branch returns instead of falling through.
                new MubuImporter().startImport(path, new MubuImporter.ImportCallback() {
                    @Override
                    public void onProgress(String current) {
                        // Forwards the import's progress text to the view model for display.
                        docViewModel.setImportProgress(current);
                    }

                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            Analytics.trackEventPairNoContext("S_Enter_Editpage_Success", "S_Enter_Method", "Import");
                            docViewModel.getItemRefs().postValue(new ExportMessage(getString(R.string.tip_import_mubu_success), Gravity.BOTTOM));
                            docViewModel.applyStyleAsync(0);
                            // The height check stays on and the high-version reminder is off for
                            // imported Mubu files.
                            openDocument(document, cloudFile, true, false);
                            Analytics.trackEventPairNoContext("S_Import", "S_Import_Success", "Mubu");
                        } else {
                            try {
                                DatabaseManager.getFileStore().deleteFile(cloudFile.fileId);
                                DatabaseManager.getMapFileDao().deleteFile(cloudFile.fileId);
                            } catch (Exception e) {
                            }
                            docViewModel.getItemRefs().postValue(new ExportMessage(getString(R.string.tip_import_mubu_parse_fail), Gravity.BOTTOM));
                            UserSession.getInstance().onBackgroundChanged(true);
                            exitWithResult(false);
                        }
                    }
                });
                return;
            }
        } else {
            docViewModel.applyZoom(zoomMode);
            Analytics.trackEventPairNoContext("S_Enter_Editpage_Success", "S_Enter_Method", "Open");
            boolean isEncryption;
            // Files without an unpacked copy are unzipped from their downloaded archive. A zero-byte
            // download exits before anything is deleted.
            if (!MapFileUtils.isUnzipped(cloudFile)) {
                // A zero-length download exits before the unpacked folder or any record is
                // touched.
                if (FileUtils.getFileSize(new File(cloudFile.getFileLocalPath())) == 0L) {
                    exitWithResult(false);
                    return;
                }
                // Any old unpacked folder is removed first, so the extraction does not mix with
                // stale files.
                FileUtils.deleteFile(MapFileUtils.getFileDir(cloudFile));
                if (!ZipArchiver.unzipFile(cloudFile.getFileLocalPath(), MapFileUtils.getFileDir(cloudFile))) {
                    DownloadRecord downloadRecord;
                    if (cloudFile.getCloudType() == 2) {
                        downloadRecord = DatabaseManager.getDropboxStore().getFile(cloudFile.getFileId());
                    } else {
                        downloadRecord = DatabaseManager.getFileStore().getFile(cloudFile.getFileId());
                    }
                    // The same keep-edits rule as in openDocument: local copies go only when no
                    // download record is marked modified.
                    if (downloadRecord == null || !downloadRecord.isModified()) {
                        FileUtils.deleteFile(MapFileUtils.getFileDir(cloudFile));
                        FileUtils.deleteFile(cloudFile.getFileLocalPath());
                        UserSession.getInstance().onBackgroundChanged(true);
                    }
                    docViewModel.getItemRefs().postValue(new ExportMessage(getString(R.string.tip_open_fail), Gravity.BOTTOM));
                    exitWithResult(false);
                    return;
                }
                // Encryption is read from a freshly unpacked copy only. A file that was already
                // unpacked opens with isEncryption false.
                isEncryption = MapFileUtils.isEncrypted(cloudFile);
            } else {
                if (!new File(cloudFile.getFileLocalPath()).exists())
                    document.setErrorMode(true);
                isEncryption = false;
            }
            // Exits if the current page has gone by this point, before openCloudFile uses the
            // document.
            if (PageManager.getCurrentPage() == null) {
                exitWithResult(false);
                return;
            }
            if (!document.openCloudFile(cloudFile, isEncryption)) {
                // remove a partially opened file
                FileUtils.deleteFile(MapFileUtils.getFileDir(cloudFile));
                FileUtils.deleteFile(cloudFile.getFileLocalPath());
                UserSession.getInstance().onBackgroundChanged(true);
                exitWithResult(false);
                return;
            }
            // Opens of STATE_LOCAL files are reported as default opens. Other types also request
            // applyStyleAsync(0) and are reported as cloud opens.
            if (cloudFile.getOpenType() == CloudMapFileVO.STATE_LOCAL) {
                Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.EVENT_OPEN_DEFAULT);
            } else {
                docViewModel.applyStyleAsync(0);
                Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.DOCUMENT_OPEN_CLOUD_FILE_SUCCESS);
            }
            docViewModel.syncDocumentState();
            openedExisting = true;
        }
        // openedExisting is true only for the archive branch, so only those opens can trigger
        // StorageTipTask's high-version reminder. needCheckHeight is false only for a template
        // with an outline entry.
        openDocument(document, cloudFile, needCheckHeight, openedExisting);
        GeneratedChatFragment.resetState();
    }

    /**
     * Starts sharing the file when a user is logged in, and calls onNeedLogin otherwise. On
     * MindMaster G builds a file that is already shared (shareId above 0) first asks to overwrite
     * the earlier share. Cancelling that question leaves the editor entirely.
     */
    public void checkShareCover(CloudMapFileVO file) {
        if (UserSession.getInstance().isLoggedIn()) {
            if (DeviceState.getInstance().isMindMasterGFlag() && file.getShareId() > 0) {
                PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(2);
                tipDetermineFragment.setTitleText(getString(R.string.tip_cover_share));
                tipDetermineFragment.setConfirmText(getString(R.string.tip_cover));
                tipDetermineFragment.setCancelText(getString(R.string.cancel));
                tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        shareCloudFile(file);
                    }
                });
                tipDetermineFragment.setCancelListener(new PasswordDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        exitWithResult(false);
                    }
                });
                tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
            } else {
                shareCloudFile(file);
            }
        } else onNeedLogin();
    }

    /**
     * Reloads the open file after a restored work version, on a pool thread. It unzips again if
     * needed, re-inserts the file row, clears the file's flag in its store and reopens it into a
     * fresh page. It then writes a new DownloadRecord stamped with the current time and finishes
     * on the UI thread. Zero-length or unzippable archives exit.
     */
    public void loadCloudFileAsync() {
        documentReady = false;
        docViewModel.setVisibleTrue();
        SvgIds.reset();
        // The current document must exist, and its cloud file is cloned before
        // PageManager.clearAll drops that page.
        CloudMapFileVO cloudFile = getCurrentDocument().getCloudFile().clone();
        if (!MapFileUtils.isUnzipped(cloudFile)) {
            if (FileUtils.getFileSize(new File(cloudFile.getFileLocalPath())) == 0L) {
                exitWithResult(false);
                return;
            }
            FileUtils.deleteFile(MapFileUtils.getFileDir(cloudFile));
            if (!ZipArchiver.unzipFile(cloudFile.getFileLocalPath(), MapFileUtils.getFileDir(cloudFile))) {
                exitWithResult(false);
                return;
            }
        }
        if (cloudFile.getCloudType() == 2) {
            DatabaseManager.getCloudMapDao().insertFile(cloudFile);
            DatabaseManager.getDropboxStore().setFileFlag(cloudFile.getFileId(), false);
        } else {
            DatabaseManager.getMapFileDao().insertFile(cloudFile);
            DatabaseManager.getFileStore().setFileFlag(cloudFile.getFileId(), false);
        }
        PageManager.clearAll();
        BackgroundController document = PageManager.addPage(this);
        // Always opened with isEncryption true, unlike openFromIntent, which passes false for an
        // already-unpacked file.
        document.openCloudFile(cloudFile, true);
        document.getEditor().exitEditMode();
        document.getEditor().clearSelection();
        document.getEditor().setLocked(false);
        String cacheDir = MapFileUtils.getFileDir(cloudFile) + File.separator + getString(R.string.media_str) + File.separator;
        document.setCacheDir(cacheDir);
        docViewModel.syncDocumentState();
        documentReady = true;
        if (EDPermissionChecker.hasPermission(this, EDPermissionChecker.getNoPermission())) {
            cloudSyncModel.cancelShare();
        }
        docViewModel.getThemeLive().postValue(document.getEditor().getSelectedShape());
        docViewModel.getEncryptLive().postValue(cloudFile.getEncrypt() > 0);
        // The new record carries the current time, ETag, file id and local path. It is written to
        // the same store as the file flag above.
        DownloadRecord downloadRecord = new DownloadRecord();
        downloadRecord.setUpdateTime(System.currentTimeMillis());
        downloadRecord.setETag(cloudFile.getETag());
        downloadRecord.setFileId(cloudFile.getFileId());
        downloadRecord.setFileLocalPath(cloudFile.getFileLocalPath());
        if (cloudFile.getCloudType() == 2) {
            DatabaseManager.getDropboxStore().insertFile(downloadRecord);
        } else {
            DatabaseManager.getFileStore().insertFile(downloadRecord);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The high-version reminder is skipped when "remind_open_doc_height" is false.
                // Page 1 is shown either when the RemindDialog is dismissed or straight away.
                if ((Boolean) PrefsUtils.getOtherValue(ShowContainerActivity.this, "remind_open_doc_height", Boolean.TRUE) && document.isHighVersionDoc()) {
                    RemindDialog remindDialog = new RemindDialog();
                    remindDialog.show(getSupportFragmentManager(), "ToRemindHeightDocFragment");
                    remindDialog.setListener(new RemindDialog.DismissCallback() {
                        @Override
                        public void dismiss() {
                            document.getEditor().showPage(1);
                        }
                    });
                } else {
                    document.getEditor().showPage(1);
                }
                // Error mode and applyStyleAsync(4) run as soon as the dialog is shown, without
                // waiting for it to close.
                document.setErrorMode(true);
                docViewModel.applyStyleAsync(4);
            }
        });
    }

    /**
     * Pushes document state through syncDocumentState. openCurrentDocument calls it on a pool
     * thread before exiting.
     */
    public final void syncFromDocument(BackgroundController document) {
        docViewModel.syncDocumentState();
    }

    /**
     * Sets a combined fade-and-slide from slideEdge only where the fragment has no transition yet,
     * so transitions set elsewhere are kept.
     */
    public void setFragmentTransition(Fragment fragment, int slideEdge) {
        if (fragment.getEnterTransition() == null) {
            TransitionSet set = new TransitionSet();
            set.addTransition(new Fade());
            set.addTransition(new Slide(slideEdge));
            // Ordering 0 is TransitionSet.ORDERING_TOGETHER, so the fade and the slide run at the
            // same time.
            set.setOrdering(0);
            fragment.setEnterTransition(set);
        }
        if (fragment.getExitTransition() == null) {
            TransitionSet set = new TransitionSet();
            set.addTransition(new Fade());
            set.addTransition(new Slide(slideEdge));
            set.setOrdering(0);
            fragment.setExitTransition(set);
        }
    }

    /**
     * Posts a page's name, theme, theme colour, layout structure and undo/redo state to the view
     * model. It is called whenever the shown page or its data changes.
     */
    public final void applyPageState(DiagramPage diagramPage) {
        docViewModel.getNameLive().postValue(diagramPage.getName());
        docViewModel.getStyleLive().postValue(diagramPage.getTheme());
        // The colour is looked up in the page's theme store by the theme's colorThemeId.
        ThemeColor themeColor = diagramPage.getDocumentModel().getThemeStore().getShapes().findThemeColor(diagramPage.getTheme().getColorThemeId());
        docViewModel.getBoundsLive().postValue(themeColor);
        Topic mainLayout = diagramPage.findMainIdea();
        // The main idea's layout wins over the page layout mode. Only the enum ordinal is posted.
        docViewModel.getStructureLive().postValue((mainLayout != null ? mainLayout.getLayout() : diagramPage.getLayoutMode()).ordinal());
        docViewModel.getFileLive().postValue(new BoolPair(diagramPage.getUndoManager().canUndo(), diagramPage.getUndoManager().canRedo()));
    }

    /**
     * Shares to an app through cloudSyncModel.shareAt when showHelper accepts exportType, and
     * otherwise shows the not-installed toast.
     */
    public final void openInApp(int shareId) {
        if (showHelper.supportsOrientation(this, exportType)) {
            cloudSyncModel.shareAt(shareId);
        } else {
            docViewModel.clearVisibleFlag();
            docViewModel.getItemRefs().postValue(new ExportMessage(getString(R.string.no_install_app), Gravity.BOTTOM));
        }
    }

    /**
     * The last step of opening: it unlocks the editor, shows page 0, binds the view model with
     * showIntro and registers every page's id with the link manager. A page with 5000 or more
     * shapes, or 50 or more images, first gets a performance dialog while
     * "can_show_shape_limit_tip" is 1. In that case all of these steps run only once the dialog
     * closes.
     */
    public final void checkPerformanceTip(BackgroundController document, boolean showIntro) {
        int size = document.getPages().size();
        int pageIndex;
        // An active index below 0 or past the end falls back to page 0.
        if (size <= 0 || (pageIndex = document.getActiveIndex()) < 0 || pageIndex >= document.getPages().size()) {
            pageIndex = 0;
        }
        DiagramPage diagramPage = document.getPages().get(pageIndex);
        boolean canShowTip = ((Integer) PrefsUtils.getDefaultValue(this, "can_show_shape_limit_tip", Integer.valueOf(1))).intValue() == 1;
        // large pages get a performance warning before the editor starts rendering
        if (diagramPage != null && (diagramPage.getShapeCount() >= 5000 || diagramPage.getImageCount() >= 50) && canShowTip) {
            PasswordDialog tipDialog = PasswordDialog.newInstance(2);
            // Shape count decides the message first. 6000 shapes and 80 images shows the shape
            // warning, and 100 shapes with 60 images shows the image warning.
            tipDialog.setTitleText(AppController.getLocalizedString(diagramPage.getShapeCount() >= 5000 ? R.string.tip_page_shape_performance_limit
                    : R.string.tip_page_img_performance_limit));
            tipDialog.setConfirmText(getString(R.string.tip_determine));
            tipDialog.setCancelText(getString(R.string.tip_never_remind));
            tipDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    tipDialog.dismiss();
                }
            });
            tipDialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                @Override
                public void cancel() {
                    tipDialog.dismiss();
                    // "Never remind" stores 0, so the check in this method stays false from then
                    // on.
                    PrefsUtils.putDefaultValue(ShowContainerActivity.this, "can_show_shape_limit_tip", 0);
                }
            });
            tipDialog.setDismissListener(new PasswordDialog.DismissListener() {
                @Override
                public void dismiss() {
                    // Both buttons dismiss the dialog, so this listener is the one place that
                    // continues opening after the warning.
                    document.getEditor().setLocked(false);
                    document.getEditor().showPage(0);
                    showHelper.bindViewModel(docViewModel, showIntro);
                    for (int i = 0; i < document.getPages().size(); i++) {
                        // Each page is registered under the open file's id.
                        docViewModel.getLinkManager().registerPage(document.getCloudFile().getFileId(), document.getPages().get(i).getPageId());
                    }
                }
            });
            tipDialog.show(getSupportFragmentManager(), "PerformanceTip");
        } else {
            document.getEditor().setLocked(false);
            document.getEditor().showPage(0);
            showHelper.bindViewModel(docViewModel, showIntro);
            for (int i = 0; i < document.getPages().size(); i++) {
                docViewModel.getLinkManager().registerPage(document.getCloudFile().getFileId(), document.getPages().get(i).getPageId());
            }
        }
    }

    /**
     * Connects the app-wide LiveDataBus channels to this activity. Every observer is bound to the
     * activity's lifecycle.
     */
    @Override
    public void initEventBus() {
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_ai_route_path_mind_activity", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String router) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("router", router);
                // Opens the AI route in ContainerDialogActivity with type 0 and the received
                // router string.
                ContainerDialogActivity.startDialog(ShowContainerActivity.this, null, bundle);
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_file_upload_success", app.cloud.sync.TaskManager.TaskKey.class).observe(this, result -> onFileUploadSuccess(result));
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_page_action_manager_change", BoolPair.class).observe(this, new Observer<BoolPair>() {
            @Override
            public void onChanged(BoolPair state) {
                // Each page's history posts its own state, also a page left: an edit ended by a
                // page switch is committed to its page after the switch. The toolbar shows the
                // history of the page shown.
                BackgroundController currentFile = PageManager.getCurrentPage();
                DiagramPage shown = currentFile != null ? currentFile.getEditor().getActiveMap() : null;
                docViewModel.getFileLive().postValue(shown != null ? new BoolPair(shown.getUndoManager().canUndo(), shown.getUndoManager().canRedo()) : state);
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_action_manager_change", BoolPair.class).observe(this, new Observer<BoolPair>() {
            @Override
            public void onChanged(BoolPair state) {
                // Document-level history state goes to the background LiveData, separate from the
                // per-page state in getFileLive.
                docViewModel.getBgLive().postValue(state);
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_page_change", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Forwards the new active page index. The getPageLive observer in initData then
                // applies that page's state.
                docViewModel.getPageLive().postValue(integer);
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_page_data_change", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                BackgroundController currentFile = PageManager.getCurrentPage();
                if (currentFile != null && !currentFile.getPages().isEmpty()) {
                    // The posted integer must be a valid index into the current document's pages.
                    DiagramPage diagramPage = currentFile.getPages().get(integer);
                    if (diagramPage == null) return;
                    applyPageState(diagramPage);
                }
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_shape_change", DiagramShape.class).observe(this, new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape shape) {
                docViewModel.getThemeLive().postValue(shape);
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_kiwi_error", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                // Reports a load failure for files that are not encrypted. The message is split on
                // "-" into one event parameter: "load-3" gives {"load": "3"}, and "a-b-c" gives
                // {"a": "b"}.
                BackgroundController currentFile = PageManager.getCurrentPage();
                if (currentFile != null && currentFile.getCloudFile() != null) {
                    if (MapFileUtils.isEncrypted(currentFile.getCloudFile())) {
                        return;
                    }
                    String[] parts = error.split("-");
                    Map<String, String> map = new HashMap<>(1);
                    map.put(parts[0], parts[1]);
                    Analytics.trackEventMapWithContext(ShowContainerActivity.this, "Event_Doc_Kiwi_Fail", map);
                }
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_parse_result", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                // Only the two success strings are told apart. Any other value is logged as an XML
                // parse failure.
                if ("bus_key_doc_result_kiwi_success".equals(result)) {
                    Analytics.trackEventPairNoContext("S_Parse_File", "S_Parse_Kiwi", "Result_Success");
                } else if ("bus_key_doc_result_xml_success".equals(result)) {
                    Analytics.trackEventPairNoContext("S_Parse_File", "S_Parse_Xml", "Result_Success");
                } else {
                    Analytics.trackEventPairNoContext("S_Parse_File", "S_Parse_Xml", "Result_Fail");
                }
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_file_exit_result", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                if ("bus_key_doc_result_kiwi_success".equals(result)) {
                    Analytics.trackEventPairNoContext("S_Open_Page_File", "S_Parse_Kiwi", "Result_Success");
                } else if ("bus_key_doc_result_xml_success".equals(result)) {
                    Analytics.trackEventPairNoContext("S_Open_Page_File", "S_Parse_Xml", "Result_Success");
                } else {
                    Analytics.trackEventPairNoContext("S_Open_Page_File", "S_Parse_Xml", "Result_Fail");
                }
            }
        });
        // Asks before deleting the selected topic together with its subtree. On confirm, every
        // link attached to those topics is removed from the link manager and cleared, and only
        // then is the topic detached. Only the confirm button has a listener.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_delete_shape_link_tip", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(2);
                tipDetermineFragment.setTitleText(getString(R.string.tip_document_delete_topic_link));
                tipDetermineFragment.setCancelText(getString(R.string.cancel));
                tipDetermineFragment.setConfirmText(getString(R.string.tip_determine));
                tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Shape selected = PageManager.getCurrentPage().getEditor().getSelectedShape();
                        Vector<Shape> shapes = new Vector<>();
                        // The descendants are collected first and the selected topic is appended
                        // last, so its own links are handled too.
                        selected.collectDescendantsList(shapes, true);
                        shapes.add(selected);
                        for (int i = 0; i < shapes.size(); i++) {
                            Shape shape = shapes.get(i);
                            if (shape != null && shape.asListener() != null) {
                                DiagramShape topic = shape.asListener();
                                List<Relation> links = topic.ensureTextHolder().getLinks().getSourceLinks();
                                // Source and target links are handled in one pass, so each
                                // attached link's id reaches removeLink.
                                links.addAll(topic.ensureTextHolder().getLinks().getTargetLinks());
                                for (int j = 0; j < links.size(); j++) {
                                    docViewModel.getLinkManager().removeLink(links.get(j).getId());
                                }
                                topic.ensureTextHolder().getLinks().clear();
                            }
                        }
                        PageManager.getCurrentPage().getEditor().detachSelected();
                    }
                });
                tipDetermineFragment.show(getSupportFragmentManager(), "linkTipFragment");
            }
        });
        // Same as the subtree case, but only the selected topic's links are removed before
        // deleteTopic runs.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_delete_current_shape_link_tip", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(2);
                tipDetermineFragment.setTitleText(getString(R.string.tip_document_delete_curr_topic_link));
                tipDetermineFragment.setCancelText(getString(R.string.cancel));
                tipDetermineFragment.setConfirmText(getString(R.string.tip_determine));
                tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        DiagramShape topic = PageManager.getCurrentPage().getEditor().getSelectedShape();
                        if (topic != null && topic.asListener() != null) {
                            List<Relation> links = topic.ensureTextHolder().getLinks().getSourceLinks();
                            links.addAll(topic.ensureTextHolder().getLinks().getTargetLinks());
                            for (int i = 0; i < links.size(); i++) {
                                docViewModel.getLinkManager().removeLink(links.get(i).getId());
                            }
                            topic.ensureTextHolder().getLinks().clear();
                        }
                        PageManager.getCurrentPage().getEditor().deleteTopic();
                    }
                });
                tipDetermineFragment.show(getSupportFragmentManager(), "linkTipFragment");
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_delete_link_tip", List.class).observe(this, new Observer<List>() {
            @Override
            public void onChanged(List list) {
                for (int i = 0; i < list.size(); i++) {
                    // Items arrive untyped and are turned into link ids with String.valueOf.
                    docViewModel.getLinkManager().removeLink(String.valueOf(list.get(i)));
                }
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_style_follow_tip", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The toast is posted to the UI thread; the posted Boolean is ignored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ShowContainerActivity.this, AppController.getLocalizedString(R.string.tip_style_follow_close_tip), true,
                                (int) AppController.getDimensionPx(R.dimen.width_size_default_50));
                    }
                });
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_parse_doc_error", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) { }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_generated_map_finish", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                BackgroundController currentFile = PageManager.getCurrentPage();
                if (currentFile == null) {
                    return;
                }
                // Finishes an open that openFromIntent left early for template-generated content.
                // The height check is on and there is no high-version reminder.
                openDocument(currentFile, currentFile.getCloudFile(), true, false);
                GeneratedChatFragment.resetState();
                docViewModel.applyStyleAsync(0);
            }
        });
    }

    /**
     * Shows the edit-mode tip until the user confirms it once, which stores 1 in
     * "show_to_editmode_tip". It is skipped while LayoutState reports loading or done.
     */
    public final void showEditModeTip() {
        if (LayoutState.isViewStateLoading() || LayoutState.isViewStateDone()) return;
        int isShow = ((Integer) PrefsUtils.getDocumentValue(AppController.getApplication(), "show_to_editmode_tip", Integer.valueOf(0))).intValue();
        if (isShow == 1) return;
        PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(0);
        tipDetermineFragment.setTitleText(getString(R.string.tip_editmode_to_edit));
        tipDetermineFragment.setConfirmText(getString(R.string.confirm));
        tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "show_to_editmode_tip", 1);
            }
        });
        tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
    }

    /**
     * Creates the activity's view models and attaches every LiveData observer.
     * ViewModelProvider(this) returns the same instances across configuration changes. It ends
     * with observeShareData, which needs cloudSyncModel to be set.
     */
    @Override
    public void initData() {
        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        docViewModel = new ViewModelProvider(this).get(StyleViewModel.class);
        docViewModel.clearStyle();
        pageViewModel = new ViewModelProvider(this).get(PanelViewModel.class);
        fileDialogModel = new ViewModelProvider(this).get(ImageViewModel.class);
        fileDialogModel.setFragmentManager(getSupportFragmentManager());
        shareViewModel = new ViewModelProvider(this).get(CloudSyncViewModel.class);
        cloudSyncModel = new ViewModelProvider(this).get(ShareViewModel.class);
        docViewModel.getStyleController().getSyncHelper().getSyncResult().observe(this, new Observer<SimpleResult>() {
            @Override
            public void onChanged(SimpleResult m) {
                // Only a failed result whose message equals the localized upload-failure text
                // calls onSyncUploadFail.
                if (!m.isSuccess() && AppController.getLocalizedString(R.string.tip_sync_upload_fail).equals(m.getMessage())) {
                    onSyncUploadFail();
                }
            }
        });

        deviceViewModel.addRepository.addResult.observe(this, new Observer<DeviceAddRepository.AddResult>() {
            @Override
            public void onChanged(DeviceAddRepository.AddResult r) {
                // Loading, accepted and unauthorized results need nothing.
                if (r.isLoading() || r.isAccepted()) {
                    return;
                }
                if (r.isGatewayTimeout()) {
                    // A gateway timeout only marks the add as pending. onResume and onLoginResult
                    // later refresh the device list when the flag is set.
                    DeviceViewModel.sAddPending = true;
                    return;
                }
                if (r.isUnauthorized()) {
                    return;
                }
                // Any other result shows the device list. Closing it logs the user out unless
                // DeviceListDialog.sNeedsRefresh is set.
                DeviceListDialog deviceListDialog = new DeviceListDialog();
                deviceListDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!DeviceListDialog.sNeedsRefresh) {
                            AppController.getApplication().logout();
                        }
                    }
                });
                deviceListDialog.show(getSupportFragmentManager(), "deviceDialog");
            }
        });

        docViewModel.getShapeLive().observe(this, new Observer<RetryState>() {
            @Override
            public void onChanged(RetryState style) {
                // Tablets keep their system bars. On phones the fonts and icons turn dark when
                // style.enabled is false, and the navigation bar takes style.retries as its
                // colour.
                if (!DeviceState.getInstance().isTabletFlag()) {
                    com.gyf.immersionbar.ImmersionBar bar = com.gyf.immersionbar.ImmersionBar.with(ShowContainerActivity.this);
                    bar.transparentStatusBar();
                    bar.statusBarDarkFont(!style.enabled);
                    bar.navigationBarColorInt(style.retries);
                    bar.navigationBarDarkIcon(!style.enabled);
                    bar.init();
                }
            }
        });
        docViewModel.getPageLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                BackgroundController currentFile = PageManager.getCurrentPage();
                if (currentFile == null) return;
                if (currentFile.getPages().isEmpty()) return;
                DiagramPage diagramPage = currentFile.getPages().get(integer);
                // The index must be in range; a null page is skipped.
                if (diagramPage == null) return;
                applyPageState(diagramPage);
            }
        });
        docViewModel.getItemRefs().observe(this, new Observer<ExportMessage>() {
            @Override
            public void onChanged(ExportMessage i) {
                // Message gravity picks the toast style: CENTER, TOP with offsets, or BOTTOM
                // short. Other gravities show nothing.
                switch (i.gravity) {
                    case Gravity.CENTER:
                        ToastUtils.showCenterToast(ShowContainerActivity.this, i.message, false);
                        break;
                    case Gravity.TOP:
                        showToastWithIcon(i.message, i.xOffset, i.yOffset);
                        break;
                    case Gravity.BOTTOM:
                        showShortToast(i.message);
                        break;
                }
            }
        });
        docViewModel.getTextLive().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                workVersionLauncher.launch(s);
            }
        });
        docViewModel.getStyleManager().getSaveResults().observe(this, new Observer<ItemState>() {
            @Override
            public void onChanged(ItemState sharePayload) {
                // A dirty payload is read by position: 1 opens the file in another app, 2 opens
                // the publish dialog, and other positions do nothing. A clean loaded payload
                // clears the visible flag and handles the free-file limit. Position -1 on a
                // payload that is neither exits.
                if (sharePayload.dirty) {
                    int position = sharePayload.position;
                    if (position == 1) {
                        openInAppRequested = true;
                        BackgroundController document = PageManager.getCurrentPage();
                        if (document == null || document.getCloudFile() == null) return;
                        openInApp(document.getCloudFile().getShareId());
                    } else if (position == 2) {
                        BackgroundController document2 = PageManager.getCurrentPage();
                        if (document2 == null || document2.getCloudFile() == null) return;
                        // Tablets get PublishDialogFragment and phones get PublishWorkDialog. Both
                        // confirm callbacks show the same tip and close the publish dialog.
                        if (DeviceState.getInstance().isTabletFlag()) {
                            PublishDialogFragment publishWorkDialog = PublishDialogFragment.newInstance(PublishMode.DEFAULT);
                            publishWorkDialog.setMapFile(document2.getCloudFile());
                            publishWorkDialog.setCallback(new ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(0);
                                    tipDetermineFragment.setTitleText(getString(R.string.tip_publish_when_decrypt_file));
                                    tipDetermineFragment.setConfirmText(getString(R.string.confirm));
                                    tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
                                    publishWorkDialog.dismiss();
                                }
                            });
                            publishWorkDialog.show(getSupportFragmentManager(), "tabletPublishWorkDialog");
                        } else {
                            PublishWorkDialog publishWorkDialog = PublishWorkDialog.newInstance(PublishMode.DEFAULT);
                            publishWorkDialog.setFile(document2.getCloudFile());
                            publishWorkDialog.setCallback(new ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(0);
                                    tipDetermineFragment.setTitleText(getString(R.string.tip_publish_when_decrypt_file));
                                    tipDetermineFragment.setConfirmText(getString(R.string.confirm));
                                    tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
                                    publishWorkDialog.dismiss();
                                }
                            });
                            publishWorkDialog.show(getSupportFragmentManager(), "publishWorkDialog");
                        }
                        docViewModel.clearVisibleFlag();
                    }
                } else if (sharePayload.loaded) {
                    docViewModel.clearVisibleFlag();
                    // The limit is recognised by exact match with the localized over-count text.
                    if (sharePayload.text.equals(getString(R.string.tip_free_file_over_count))) {
                        onFreeFileOverCount();
                    }
                } else if (sharePayload.position == -1) {
                    exitWithResult(false);
                }
            }
        });
        docViewModel.getIndexLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // floatingMenu is the keyboard-height popup. 0 takes it down. 1 (edit) and 2
                // (publish) show it afresh after hiding; 3 (sync) shows or resizes it in place.
                if (integer.intValue() == 1) {
                    floatingMenu.hide();
                    floatingMenu.showEditMode();
                } else if (integer.intValue() == 2) {
                    floatingMenu.hide();
                    floatingMenu.show();
                } else if (integer.intValue() == 0) {
                    floatingMenu.hide();
                } else if (integer.intValue() == 3) {
                    floatingMenu.show();
                }
            }
        });

        docViewModel.getLockedFlags().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                BackgroundController currentFile = getCurrentDocument();
                if (currentFile == null || currentFile.getCloudFile() == null) return;
                // Opens the rename dialog for the current file; the callback does nothing.
                RenameDialogFragment fragment = new RenameDialogFragment();
                fragment.setHint(getString(R.string.tip_menu_rename_hint));
                fragment.setMindFile(currentFile.getCloudFile());
                fragment.show(getSupportFragmentManager(), "renameFragment");
                fragment.setCallback(new RenameDialogFragment.RenameCallback() {
                    @Override
                    public void onRenamed(String name) { }
                });
            }
        });
        docViewModel.getFlagFlow().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                BackgroundController currentFile = getCurrentDocument();
                // VipLimitChecker.checkAndShowUpgrade(23, ...) must return true before the dialog
                // is shown.
                if (VipLimitChecker.checkAndShowUpgrade(23, getSupportFragmentManager()) && currentFile != null
                        && currentFile.getCloudFile() != null) {
                    CloudMapFileVO cloudFile = currentFile.getCloudFile();
                    boolean isEncrypted = MapFileUtils.isEncrypted(cloudFile);
                    // Encrypted files get dialog type 7 to decrypt, and others get type 6 to
                    // encrypt. The outcome is posted to getEncryptLive so the UI follows.
                    PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(isEncrypted ? 7 : 6);
                    tipDetermineFragment.setTitleText(getString(isEncrypted ? R.string.tip_decrypt_file : R.string.tip_encrypt_file));
                    if (isEncrypted) tipDetermineFragment.setContent(getString(R.string.tip_tip_decrypt_file_title));
                    tipDetermineFragment.setConfirmText(getString(R.string.confirm));
                    tipDetermineFragment.setCancelText(getString(R.string.cancel));
                    tipDetermineFragment.setFile(cloudFile);
                    tipDetermineFragment.setDecryptListener(new PasswordDialog.OnEncryptPasswordListener() {
                        @Override
                        public void onDecryptSuccess() {
                            docViewModel.getEncryptLive().postValue(Boolean.FALSE);
                            AnalyticsReporter.reportCanvasEdit("app_encryptfile_edit");
                        }

                        @Override
                        public void onEncryptPassword(String pwd) { }
                    });
                    tipDetermineFragment.setEncryptListener(new PasswordDialog.EncryptListener() {
                        @Override
                        public void onEncrypted() {
                            docViewModel.getEncryptLive().postValue(Boolean.TRUE);
                            AnalyticsReporter.reportCanvasEdit("app_encryptfile_edit");
                        }
                    });
                    tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
                }
            }
        });
        docViewModel.getRotateFlags().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sharePayload) {
                // The checks run in a fixed order: network, then login, then the G-build or
                // vipActive gate, then the encryption tip, then checkShareCover.
                Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.SHARE);
                if (!checkNetwork()) return;
                BackgroundController currentFile = PageManager.getCurrentPage();
                if (!UserSession.getInstance().isLoggedIn()) {
                    startLogin();
                    return;
                }
                if (currentFile == null) return;
                if (!DeviceState.getInstance().isMindMasterGFlag() && !vipActive) {
                    LoginHelper.startLoginWithType(ShowContainerActivity.this);
                    Analytics.trackEventPairNoContext("MindMaster_App_Share_Pop_Up", "share_pop_up_phone", "");
                    return;
                }
                CloudMapFileVO cloudFile = currentFile.getCloudFile();
                if (cloudFile == null) return;
                if (MapFileUtils.isEncrypted(cloudFile)) {
                    PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(0);
                    tipDetermineFragment.setTitleText(getString(R.string.tip_share_when_decrypt_file));
                    tipDetermineFragment.setConfirmText(getString(R.string.confirm));
                    tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
                } else checkShareCover(cloudFile);
            }
        });
        docViewModel.getEnabledLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sharePayload) {
                // Publishing is blocked for encrypted files and for maps below the size threshold.
                // Otherwise a logged-in user's request goes on as applyStyleAsync(2).
                Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.PUBLISH_CLICK_PUBLISH);
                if (!checkNetwork()) return;
                BackgroundController currentFile = PageManager.getCurrentPage();
                if (currentFile == null || currentFile.getCloudFile() == null) return;
                if (MapFileUtils.isEncrypted(currentFile.getCloudFile())) {
                    PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(0);
                    tipDetermineFragment.setTitleText(getString(R.string.tip_publish_when_decrypt_file));
                    tipDetermineFragment.setConfirmText(getString(R.string.confirm));
                    tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
                    return;
                }
                // publishing needs at least 10 topics with 100 characters of text in total
                boolean needTip = true;
                int count = 0;
                int len = 0;
                for (int i = 0; i < currentFile.getPages().size(); ++i) {
                    Vector<Shape> shapes = currentFile.getPages().get(i).getChildren();
                    for (int j = 0; j < shapes.size(); ++j) {
                        // Children without a listener do not count as topics.
                        DiagramShape is = shapes.get(j).asListener();
                        if (is != null) {
                            ++count;
                            len += is.ensureTextHolder().getTextModel().concatText().length();
                            // Counting stops once both thresholds are met: 10 topics of 10
                            // characters pass at the tenth. 12 topics of 8 characters (96 in
                            // total) still show the tip.
                            if (count >= 10 && len >= 100) {
                                // Setting i to the page count ends the outer loop after the break
                                // leaves the inner one.
                                i = currentFile.getPages().size();
                                needTip = false;
                                break;
                            }
                        }
                    }
                }
                if (needTip) {
                    new PublishTipDialog().show(getSupportFragmentManager(), "tipPublishDialog");
                    return;
                }
                if (UserSession.getInstance().isLoggedIn()) {
                    docViewModel.setVisibleTrue();
                    docViewModel.applyStyleAsync(2);
                }
            }
        });
        docViewModel.getExportRequestLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // 0 is ignored. Any other value opens the export dialog only with file permission
                // and an open file.
                if (integer.intValue() == 0) {
                    return;
                }
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.EXPORT, AnalyticsReporter.CLICK_EXPORT);
                BackgroundController currentFile = PageManager.getCurrentPage();
                if (hasFilePermission() && currentFile != null && currentFile.getCloudFile() != null) {
                    showExportDialog();
                }
            }
        });
        // The first-save observer is attached only while getResultLive holds no value. A retained
        // view model that already has a value gets no observer.
        if (docViewModel.getResultLive().getValue() == null) {
            docViewModel.getResultLive().observe(this, new Observer<StyleViewModel.SaveEvent>() {
                @Override
                public void onChanged(StyleViewModel.SaveEvent saveEvent) {
                    // only the first event starts the background tasks
                    docViewModel.getResultLive().removeObserver(this);
                    // Five seconds after the first save, tasks start if a page is still open and
                    // the activity is alive: use-template when templateId is positive, new-file
                    // for STATE_UNSET files, and the write task every time.
                    ThreadPools.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (PageManager.getCurrentPage() != null && !isDestroyed()) {
                                if (templateId > 0) TaskManager.getInstance().startUseTask(syncListener);
                                if (PageManager.getCurrentPage().getCloudFile().getOpenType() == CloudMapFileVO.STATE_UNSET)
                                    TaskManager.getInstance().startNewTask(syncListener);
                                TaskManager.getInstance().startWriteTask(syncListener);
                            }
                        }
                    }, 5000L);
                }
            });
        }
        docViewModel.getStyleController().bindAccount(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        // Tablets only. Above API 30 the Bluetooth-connect permission is also required, and
        // showHelper.isSupported is posted to getFillLive.
        if (DeviceState.getInstance().isTabletFlag() && (Build.VERSION.SDK_INT > 30 ? EDPermissionChecker.hasPermission(this, EDPermissionChecker.getBluetoothConnectPermission()) : true))
            docViewModel.getFillLive().postValue(showHelper.isSupported(this));
        docViewModel.getLinkManager().getSync().getLive().observe(this, new Observer<ItemsWithMeta>() {
            @Override
            public void onChanged(ItemsWithMeta unionItem) {
                // Hyperlinks are applied only for a successful, non-empty result.
                if (unionItem.isSuccess() && !unionItem.getItems().isEmpty())
                    PageManager.getCurrentPage().getEditor().applyHyperlinks(unionItem.getItems(), unionItem.getName(), unionItem.getCount());
            }
        });
        docViewModel.undoStack.getResults().observe(this, new Observer<CloudFileResult>() {
            @Override
            public void onChanged(CloudFileResult cfr) {
                // The undo, redo and font-picker results all feed renameFiles with their items.
                docViewModel.renameFiles(cfr.items);
            }
        });
        docViewModel.redoStack.getResults().observe(this, new Observer<CloudFileResult>() {
            @Override
            public void onChanged(CloudFileResult cfr) {
                docViewModel.renameFiles(cfr.items);
            }
        });
        docViewModel.fontPicker.getResults().observe(this, new Observer<CloudFileResult>() {
            @Override
            public void onChanged(CloudFileResult cfr) {
                docViewModel.renameFiles(cfr.items);
            }
        });
        docViewModel.renameRequests.observe(this, new Observer<StyleViewModel.FileRename>() {
            @Override
            public void onChanged(StyleViewModel.FileRename fileRename) {
                // Each rename is uploaded for the current user through shareViewModel, with the
                // old and new paths and the current file converted to a cloud file.
                shareViewModel.uploadSingleFile(UserSession.getInstance().getUserId(), fileRename.getOldPath(), fileRename.getNewPath(), CloudFileConverter.toCloudFileVO(PageManager.getCurrentPage().getCloudFile()));
            }
        });
        docViewModel.enabledFlags.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sharePayload) {
                BackgroundController document = PageManager.getCurrentPage();
                // Shares at 0 when no document is open.
                int shareId = document != null ? document.getCloudFile().getShareId() : 0;
                cloudSyncModel.shareAt(shareId);
            }
        });
        docViewModel.saveFlags.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The write-storage request is tagged with ExportSetDialog's class name.
                permissionChecker.checkPermissionWithTag(ShowContainerActivity.this, ExportSetDialog.class.getName(), EDPermissionChecker.getWriteStoragePermission());
            }
        });
        observeShareData();
    }

    public final void showShareDialog() {
        ShareDialogFragment.newInstance(1).show(getSupportFragmentManager(), "ShareFileDialog");
    }

    /**
     * Shows the share dialog for the file; null is ignored. A file without a cloud id is uploaded
     * first, and the dialog opens when the upload finishes or fails alike.
     */
    public final void shareCloudFile(CloudMapFileVO file) {
        if (file != null) {
            if (TextUtil.isBlank(file.fileCloudId)) {
                // the file has to be uploaded before it can be shared
                app.cloud.sync.TaskManager.getInstance().startUploadTask(file, new EmptyFileSyncListener() {
                    @Override
                    @SuppressLint("CheckResult")
                    public void onFinish(app.cloud.sync.TaskManager.TaskKey result) {
                        super.onFinish(result);
                        showShareDialog();
                    }

                    @Override
                    @SuppressLint("CheckResult")
                    public void onFail(app.cloud.sync.TaskManager.TaskKey result, int code, String message) {
                        super.onFail(result, code, message);
                        showShareDialog();
                    }
                });
            } else {
                showShareDialog();
            }
        }
    }

    @Override
    public void onLoginResult() {
        if (UserSession.getInstance().isLoggedIn()) {
            // A device add that timed out earlier is retried once the user logs in.
            if (DeviceViewModel.sAddPending) refreshSyncState();
            docViewModel.getItemRefs().postValue(new ExportMessage(getString(R.string.login_success), Gravity.BOTTOM));
        }
    }

    public final void showExportDialog() {
        BaseDialogFragment exportContainerBottomDialogFragment = ExportDialog.newInstance(null);
        // The dialog is shown only when newInstance returns a fragment.
        if (exportContainerBottomDialogFragment != null) {
            exportContainerBottomDialogFragment.show(getSupportFragmentManager(), "ExportContainerBottomDialogFragment");
        }
    }

    /**
     * Handles leaving the editor. It exits at once when nothing is open, and otherwise decides on
     * the pool whether the file must be saved first. Open files that need no rename or save exit
     * straight away. Other files set exitOnSave and request applyStyleAsync(-1), leaving the exit
     * to the share-list observer or the save result. Error-visible files go to the save path
     * unless isFillEnabled.
     */
    public void openCurrentDocument() {
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null || document.getCloudFile() == null) {
            exitWithResult(false);
            return;
        }
        docViewModel.setVisibleTrue();
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                CloudMapFileVO cloudFile = document.getCloudFile();
                boolean modified = document.isErrorVisible();
                // Example: an unmodified STATE_LOCAL file without a template exits here, while a
                // new file (shouldRename true) or one opened with a template goes on to save.
                if (!modified && templateId <= 0) {
                    if (!cloudFile.isShouldRename() && cloudFile.getOpenType() != CloudMapFileVO.STATE_SYNCING
                            && cloudFile.getOpenType() != CloudMapFileVO.STATE_SYNCED
                            && cloudFile.getOpenType() != CloudMapFileVO.STATE_FAILED) {
                        if (documentReady) {
                            syncFromDocument(document);
                        }
                        DownloadRecord downloadRecord;
                        if (cloudFile.getCloudType() == 2) {
                            downloadRecord = DatabaseManager.getDropboxStore().getFile(cloudFile.getFileId());
                        } else {
                            downloadRecord = DatabaseManager.getFileStore().getFile(cloudFile.getFileId());
                        }
                        // Exits with needRefresh true only when the file's download record has a
                        // positive modify flag.
                        exitWithResult(downloadRecord != null && downloadRecord.getModifyFlag() > 0L);
                    } else {
                        // Marks that the next successful share-list result in observeShareData
                        // should exit.
                        exitOnSave = true;
                        AnalyticsReporter.reportSaveSuccess("app_save");
                        docViewModel.applyStyleAsync(-1);
                    }
                } else if (docViewModel.isFillEnabled()) {
                    if (cloudFile.getCloudType() == 2) {
                        // Writes the file row to the DAO for its cloud type before syncing and
                        // exiting with a refresh.
                        DatabaseManager.getCloudMapDao().insertFile(document.getCloudFile());
                    } else {
                        DatabaseManager.getMapFileDao().insertFile(document.getCloudFile());
                    }
                    syncFromDocument(document);
                    exitWithResult(true);
                } else {
                    exitOnSave = true;
                    AnalyticsReporter.reportSaveSuccess("app_save");
                    docViewModel.applyStyleAsync(-1);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            AppLogger.logInfo("OnViewTap", "dispatchTouchEvent");
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(e);
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Refreshes the device list only for a logged-in user.
     */
    public void refreshSyncState() {
        if (UserSession.getInstance().isLoggedIn()) {
            deviceViewModel.refreshDeviceList();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new screen size is used by later template layouts and xmind view transforms, and the
        // floating menu updates its screen height.
        contentWidth = ScreenUtils.getScreenWidth(this);
        contentHeight = ScreenUtils.getScreenHeight(this);
        floatingMenu.updateScreenHeight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // docViewModel must already be assigned here; in the code shown only initData assigns it.
        showHelper.bindToActivity(this, docViewModel);
        // The content size is set before openFromIntent is submitted, because template layout and
        // xmind import read it.
        contentWidth = ScreenUtils.getScreenWidth(this);
        contentHeight = ScreenUtils.getScreenHeight(this);
        // Opening unzips and parses files, so it runs on the fixed pool rather than the UI thread.
        ThreadPools.getFixedPool().submit(new Runnable() {
            @Override
            public void run() {
                openFromIntent();
            }
        });
        AnalyticsReporter.startEditTimer();
        AnalyticsReporter.startSession();
        hasStoragePermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides and unregisters the floating menu, cancels the write timer and clears the
        // TaskManager listener before dropping syncListener.
        floatingMenu.hide();
        floatingMenu.dismissAndUnregister();
        TaskManager.getInstance().cancelWriteTimer();
        TaskManager.getInstance().clearListener();
        syncListener = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent returns the newest intent from now on. The open itself runs only from
        // onCreate.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posts false to the panel's shape flag and hides the soft keyboard.
        pageViewModel.getShapeFlag().postValue(Boolean.FALSE);
        hideSoftInput(0);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries a timed-out device add when the main activity is open.
        if (UserSession.getInstance().isLoggedIn() && DeviceViewModel.sAddPending && AppController.getApplication().isMainActivityOpen()) {
            refreshSyncState();
        }
        if (UserSession.getInstance().isLoggedIn() && UserSession.needInfoRefresh)
            docViewModel.getStyleController().bindAccount(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        // Warns with a toast on each resume while free space is short.
        if (!FileUtils.hasEnoughSpace()) docViewModel.getItemRefs().postValue(new ExportMessage(getString(R.string.tip_local_space_not_enougn), Gravity.BOTTOM));
        int tabPos = ((Integer) PrefsUtils.getOtherValue(this, "main_page_tab_index", -1)).intValue();
        // A stored main tab index of 0 or more starts openCurrentDocument, which leads to the
        // exit.
        if (tabPos > -1) {
            openCurrentDocument();
        }
        // Reloads share data on each resume, which drives the share-list observer and any pending
        // exitOnSave.
        cloudSyncModel.loadShareData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPermissionsResult(String permissionName, boolean granted, List<String> item1, List<String> item2) { }

    /**
     * Called when a save result's text equals the free-file over-count message.
     */
    public abstract void onFreeFileOverCount();

    /**
     * Called when sharing is attempted with no user logged in.
     */
    public abstract void onNeedLogin();

    /**
     * Called for a failed upload sync result and by StorageTipTask when storage is nearly full
     * without a subscription.
     */
    public abstract void onSyncUploadFail();

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) { }

    /**
     * Starts WorkVersionActivity with a string under the localized version key. parseResult
     * ignores the returned intent and passes on the raw result code, so RESULT_OK (-1) counts as
     * non-zero and reloads, while RESULT_CANCELED (0) does not.
     */
    public class WorkVersionContract extends ActivityResultContract<String, Integer> {
        @Override
        public Intent createIntent(Context context, String mData) {
            Intent intent = new Intent(ShowContainerActivity.this, WorkVersionActivity.class);
            intent.putExtra(getString(R.string.version_mind_obj), mData);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 24 && sdk < 33)
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, Intent intent) {
            return resultCode;
        }
    }
}
