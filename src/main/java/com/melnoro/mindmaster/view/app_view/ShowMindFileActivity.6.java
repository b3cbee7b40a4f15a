package com.melnoro.mindmaster.view.app_view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.edobject.EDDocument;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.LongClickImagView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmaster.view.app_view.main_page.MainPageActivity;
import com.melnoro.mindmaster.view.app_view.signin.SignInActivity;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.mind.app.contract.ActionListener;
import lib.mind.app.contract.ContentPresenter;
import lib.mind.app.contract.DocumentListener;
import lib.mind.app.contract.FileManager;
import lib.mind.app.contract.FileOperateListener;
import lib.mind.app.contract.MindSaver;
import lib.mind.app.contract.PageListener;
import lib.mind.app.contract.PagePresenter;
import lib.mind.app.contract.SaveListener;
import lib.mind.app.contract.ToolbarListener;
import lib.mind.app.ui.ThemeConfig;
import lib.mind.app.ui.base.App;
import lib.mind.app.ui.base.BaseActivity;
import lib.mind.app.ui.base.BaseFragment;
import lib.mind.app.ui.dialog.ActionMenu;
import lib.mind.app.ui.dialog.ExportFreeDialog;
import lib.mind.app.ui.dialog.ExportPdfDialog;
import lib.mind.app.ui.dialog.MenuDialog;
import lib.mind.app.ui.dialog.OptionsFragment;
import lib.mind.app.ui.tip.popup.TipPopup;
import lib.mind.event.bus.MessageBus;
import lib.mind.model.AppConfig;
import lib.mind.model.Connectivity;
import lib.mind.model.cloud.CloudFile;
import lib.mind.model.doc.DocumentFactory;
import lib.mind.model.doc.SvgGlobals;
import lib.mind.model.doc.TouchOps;
import lib.mind.model.doc.edit.Editor;
import lib.mind.model.doc.metrics.Dimens;
import lib.mind.model.doc.text.TextObject;
import lib.mind.model.result.DeviceListResult;
import lib.mind.model.result.FileCopyResult;
import lib.mind.model.result.FileLoadResult;
import lib.mind.model.result.FileOperateCallback;
import lib.mind.model.result.FileStatusResult;
import lib.mind.model.result.FileSyncResult;
import lib.mind.util.FileCompare;
import lib.mind.util.FileUtils;
import lib.mind.util.PrefsUtil;
import lib.mind.util.ScreenUtils;
import lib.mind.util.thread.ThreadPools;
import lib.mind.widget.BottomSheet;

/**
 * This is the editor screen for one mind map file. It loads the file, saves and syncs it, exports
 * it as PDF, shares it and applies the theme.
 */
public class ShowMindFileActivity extends BaseActivity implements
        DocumentListener,
        FileOperateListener,
        View.OnClickListener,
        ToolbarListener,
        SaveListener,
        ActionListener,
        PageListener {

    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public SaveAsTask exportTask;
    public ImageView backView;
    public ImageView backIcon;
    public ConstraintLayout searchLayout;
    /**
     * This flag is true while the first save after loading runs. While it is true,
     * finishWithResult does nothing.
     */
    public boolean saving;
    public boolean saveDone;
    public ConstraintLayout bottomSheetLayout;
    public TipPopup insertMoreTip;
    public ExportPdfDialog exportPdfDialog;
    public ActionMenu actionMenu;
    public MenuDialog menuDialog;
    public View editSpaceView;
    public ImageView menuIcon;
    public TextView pageText;
    public ImageView doneButton;
    public ImageView clearButton;
    public ImageView cancelButton;
    public ImageView dragBarView;
    public ImageView arrowView;
    public ImageView addIcon;
    public BottomSheet keyboardHelper;
    public View auxiliaryView;
    public boolean textEditing;
    public boolean isReady;
    public AppCompatImageView boldButton;
    public AppCompatImageView italicButton;
    public int backgroundColor;
    public ImageView addSubView;
    public ImageView addSameView;
    public ImageView addButton;
    public EDView editView;
    public View bottomDivider;
    public FrameLayout loadingLayer;
    public FileManager presenter;
    public ContentPresenter contentPresenter;
    public AppCompatImageView underlineButton;
    public PagePresenter pagePresenter;
    public AppCompatImageView strikeButton;
    public MindSaver mindSaver;
    public boolean storagePermissionGranted;
    public LongClickImagView decreaseIndentButton;
    public MessageBus messageBus;
    public EDView.EditTextListener viewListener;
    public AppCompatImageView markerButton;
    public FragmentManager fragmentManager;
    public ImageView sheetBackgroundView;
    public boolean editMode;
    public ConstraintLayout bottomBar;
    public boolean editModeBackup;
    public FrameLayout containerLayout;
    public TextObject currentTextObject;
    public FrameLayout layoutContainer;
    public Handler handler;
    public List<BaseFragment> fileItems;
    public FrameLayout contentLayer;
    public OptionsFragment activeMenuDialog;
    public ScrollFrameLayout scrollLayout;
    public ConstraintLayout contentLayout;
    public ImageView addVoiceView;
    public SaveFileTask exportTask3;
    public SaveToDriveTask saveToDriveTask;
    public ImageView addMarkButton;
    public UploadTask exportTask4;
    /**
     * This is the index into fileItems of the visible tab. It must stay in range for refreshTheme.
     */
    public int currentTab = 0;

    /**
     * Sharing needs storage permission and a signed-in user. A file that is already shared asks
     * before confirmCoverShare replaces it.
     */
    public final void confirmShare() {
        if (checkWriteStoragePermission()) {
            if (App.get().isSignedIn()) {
                if (getDocument().getMindFile() != null && getDocument().getMindFile().isShared()) {
                    TextView see = new TextView(this);
                    see.setText(getString(R.string.tip_cover_share));
                    float density = Dimens.density();
                    // Padding is in dp converted to pixels, for example 16 dp at density 2 gives
                    // 32 px.
                    see.setPadding((int) (16 * density), (int) (24 * density), (int) (16 * density), (int) (16 * density));
                    see.setTextSize(22);
                    see.setTextColor(Color.BLACK);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCustomTitle(see);
                    builder.setPositiveButton(R.string.tip_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmCoverShare(ShowMindFileActivity.this);
                        }
                    });
                    builder.setNegativeButton(R.string.tip_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    Button okBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button cancelBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    okBtn.setTextColor(getResources().getColor(R.color.fill_color_default));
                    cancelBtn.setTextColor(getResources().getColor(R.color.fill_color_default));
                } else {
                    showShareDialog();
                }

            } else {
                Snackbar sb = Snackbar.make(editView, R.string.tip_share_should_login, Snackbar.LENGTH_SHORT);
                sb.setActionTextColor(getResources().getColor(R.color.fill_color_default));
                sb.setAction(R.string.login, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 4 identifies the sign-in result.
                        startActivityForResult(new Intent(ShowMindFileActivity.this, SignInActivity.class), 4);
                    }
                });
                sb.show();
            }
        }
    }

    /**
     * This only acts when theming is enabled and the dark flag has changed since the last call.
     * lastDark is updated first, so repeated calls are no-ops. currentTab must be a valid index
     * into fileItems.
     */
    public final void refreshTheme() {
        if (!ThemeConfig.isEnabled()) {
            return;
        }
        if (ThemeConfig.lastDark == ThemeConfig.dark) {
            return;
        }
        ThemeConfig.lastDark = ThemeConfig.dark;
        applyBackground();
        if (actionMenu != null) {
            actionMenu.refresh();
        }
        if (sheetBackgroundView != null) {
            sheetBackgroundView.setImageResource(ThemeConfig.dark ? R.drawable.bg_bottom_sheet_dark : R.drawable.bg_bottom_sheet);
        }
        if (containerLayout != null) {
            containerLayout.setBackgroundColor(ThemeConfig.dark ? ThemeConfig.darkColor : ThemeConfig.lightColor);
        }
        if (contentLayer != null) {
            contentLayer.setBackgroundResource(ThemeConfig.dark ? R.drawable.bg_bottom_sheet_dark : R.drawable.bg_bottom_sheet);
        }

        // Only the visible tab gets updateUi. The other tabs are only refreshed.
        fileItems.get(currentTab).refresh();
        fileItems.get(currentTab).updateUi();

        for (int k = 0; k < fileItems.size(); k++) {
            if (k != currentTab) {
                fileItems.get(k).refresh();
            }
        }
        if (activeMenuDialog != null) {
            activeMenuDialog.refresh();
            activeMenuDialog.updateUi();
        }
    }

    /**
     * The sheets are collapsed and the view reset before the editor cancels any touch in progress.
     */
    public final void refreshAll() {
        collapseNodeSheet();
        collapseNoteSheet();
        collapseToolSheet();
        editView.resetState();
        updateSearchTabs();
        getDocument().getEditor().cancelTouch();
    }

    public final void applyBackground() {
        if (searchLayout != null) {
            searchLayout.setBackgroundResource(ThemeConfig.dark ? R.drawable.bg_search_topic_dark : R.drawable.bg_search_topic);
        }
        applyThemeColors();
    }

    /**
     * An active text edit takes priority: it is finished and the selection is left alone. A
     * missing document, locked touch ops or no selection also leave everything untouched.
     */
    public final void refreshDocumentView() {
        if (textEditing) {
            viewListener.finishEditing();
            return;
        }
        if (editView != null) {
            EDDocument document = getDocument();
            if (document == null) return;
            TouchOps snapper = getDocument().getEditor().getTouchOps();
            if (snapper != null && snapper.isLocked()) return;
            Editor selection = document.getEditor().getSelection();
            if (selection == null) {
                return;
            }
            selection.clear();
            document.getEditor().reset();
            if (editView.getViewListener() != null) {
                editView.getViewListener().onSelectionCleared();
            }
            editView.resetScrollFlags();
            // The read-only and editable flags are read from the selection after it has been
            // cleared.
            updateActionButtons(selection.isReadOnly(), selection.isEditable());
        }
    }

    /**
     * On success the pending flag is cleared before the presenter saves the result.
     */
    @Override
    public void onDocumentChanged(FileOperateCallback callback) {
        final FileOperateCallback result = callback;
        if (result.isSuccess()) {
            App.get().clearPending();
            presenter.save(result.getFile(), result.getPath(), messageBus);
        } else {
            // Failures are handled on the UI thread. hideLoadingView below runs on both paths and
            // may run before this Runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With no error text, the document is marked modified again so the unsaved
                    // change is kept, and a generic failure toast is shown 50 dp from the bottom,
                    // for example 100 px at density 2.
                    if (TextUtils.isEmpty(result.getError())) {
                        if (loadingLayer != null && loadingLayer.getVisibility() == View.VISIBLE) {
                            loadingLayer.setVisibility(View.GONE);
                        }
                        getDocument().setModified(true);
                        showSaveError(ShowMindFileActivity.this);
                        showSaveToast(getString(R.string.save_fail), Gravity.NO_GRAVITY, (int) (50 * Dimens.density()));
                    } else {
                        // Only the exact error "space" gets a snackbar with an unlock action. Any
                        // other text goes to showError.
                        if ("space".equals(result.getError())) {
                            Snackbar sb = Snackbar.make(editView, result.getError(), Snackbar.LENGTH_LONG);
                            sb.setActionTextColor(getResources().getColor(R.color.fill_color_default));
                            sb.setAction(R.string.tip_to_unload_number,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startPage(ShowMindFileActivity.this, UnlockActivity.class, null);
                                        }
                                    });
                            sb.show();
                        } else {
                            showError(result.getError());
                        }
                    }
                }
            });
        }
        hideLoadingView();
    }

    @Override
    public void onSyncResult(FileLoadResult syncResult) {

    }

    /**
     * Offline, the sheet stays as it is.
     */
    public void expandToolSheet() {
        if (!Connectivity.isOnline()) {
            return;
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public final void loadFile() {

        isReady = false;

        showLoadingView();

        SvgGlobals.reset();

        if (getDocument() == null || getDocument().getMindFile() == null) {
            finishWithResult(0);
            return;
        }

        setMediaFolder(getDocument().getMindFile());

        // The document is reloaded from this clone. The share state, work id and storage mode are
        // changed on the clone, not on the document's current MindFile.
        final MindFile copy = getDocument().getMindFile().clone();

        // rebuild the working copy from the local file when it is not usable
        if (!copy.hasValidContent(App.get().getAppContext())) {
            if (copy == null || FileUtils.getSize(new File(copy.getLocalPath())) == 0) {
                finishWithResult(0);
                return;
            }
            FileUtils.delete(copy.getContentPath(App.get().getAppContext()));
            // If the local file and the content file differ, loading stops with result 0. In
            // storage mode 1 both files are deleted first.
            if (!FileCompare.equal(copy.getLocalPath(), copy.getContentPath(App.get().getAppContext()))) {
                if (copy.getStorageMode() == 1) {
                    FileUtils.delete(copy.getContentPath(App.get().getAppContext()));
                    FileUtils.delete(copy.getLocalPath());
                }
                finishWithResult(0);
                return;
            }
        }
        copy.setShareState(0);
        copy.setWorkId(App.get().getAppContext());
        App.get().getFileCache().save(copy);
        // The factory is cleared before the new document is created and made active, so only this
        // document is active. The editor must be wired to the view before init, refresh and
        // update.
        DocumentFactory.clear();
        EDDocument document = DocumentFactory.create(this);
        DocumentFactory.setActive(document);
        document.load(copy, true);
        editView.setDocAider(document.getEditor());
        document.getEditor().setViewListener(editView.getViewListener());
        document.getEditor().init();
        document.getEditor().refresh();
        document.getEditor().update();
        saveRecentView();
        // isReady turns true only after the editor is wired and laid out. It was set false at the
        // start of this method.
        isReady = true;
        contentPresenter.attach(App.get().getContext(), App.get().getSaveFolder());
        initPageFragment();
        initFragments();
        if (viewListener != null) {
            viewListener.onScrollEnd();
        }
        // show dialog when high version
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getDocument() != null && getDocument().isHighVersion()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowMindFileActivity.this);
                    builder.setMessage(getString(R.string.tip_open_hign_version_doc));

                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel asks to leave with result 0. That request is ignored
                                    // while saving is still true.
                                    finishWithResult(0);
                                }
                            });
                    builder.setPositiveButton(getString(R.string.tip_determine),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    editView.setReload(true);
                                    editView.getDocAider().reset();
                                    editView.getDocAider().layoutTopics();
                                    editView.getDocAider().redraw();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    Button okBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button cancelBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    okBtn.setTextColor(getResources().getColor(R.color.fill_color_default));
                    cancelBtn.setTextColor(getResources().getColor(R.color.fill_color_default));

                } else {
                    editView.setReload(true);
                    editView.getDocAider().reset();
                    editView.getDocAider().layoutTopics();
                    editView.getDocAider().redraw();
                }
                // Both dialog branches end here. The clone is marked as storage mode 2 and the
                // view as modified, and saving is set before the save action goes out, so
                // finishWithResult ignores close requests while that first save runs.
                copy.setStorageMode(2);
                editView.setModified(true);
                if (loadingLayer != null) {
                    loadingLayer.setVisibility(View.VISIBLE);
                }
                saving = true;
                notifySaveAction(ShowMindFileActivity.this, AppConfig.SaveAction.SAVE);
                // Undo history is cleared after the load, so the loaded state cannot be undone.
                if (DocumentFactory.getActive() != null) {
                    DocumentFactory.getActive().getEditor().clearUndo();
                }
                if (viewListener != null) {
                    viewListener.onScrollEnd();
                }
            }
        });
    }

    @Override
    public void onFileEvent(FileStatusResult result) {

    }

    /**
     * Once permission is granted, the field caches it. The assignment inside the condition means
     * later calls skip the check.
     */
    public void checkExportPdf() {
        if (!storagePermissionGranted && !(storagePermissionGranted = checkWriteStoragePermission())) {
            return;
        }
        if (getDocument() != null && getDocument().getEditor().getSheet().getRootTopic() != null && getDocument().getMindFile() != null) {
            // Subscription value 1 exports directly. Any other value, including the default 0,
            // goes through ExportFreeDialog first.
            if ((int) PrefsUtil.get(this, "subscription", 0) == 1) {
                exportPdf();
                return;
            }
            ExportFreeDialog toExportFreeFragment = new ExportFreeDialog();
            toExportFreeFragment.setCallback(new ExportFreeDialog.Callback() {
                @Override
                public void onExport() {
                    exportPdf();
                }

                @Override
                public void onUnlock() {
                    startPage(ShowMindFileActivity.this, UnlockActivity.class, null);
                }
            });
            toExportFreeFragment.show(getSupportFragmentManager(), "toExportFreeFragmentPdf");
        }
    }

    /**
     * Nothing is saved unless the view and its select tool exist. SAVE_AS always uses SaveAsTask.
     * Other actions choose a task by sync state: 1 uploads, 2 saves to drive, any other value
     * saves locally. Each branch cancels only its own earlier task, so tasks of different kinds
     * can overlap.
     */
    public final void startSave(AppConfig.SaveAction action) {
        if (editView != null && editView.getSelectTool() != null) {
            if (action == AppConfig.SaveAction.SAVE_AS) {
                if (exportTask != null && !exportTask.isCancelled()) {
                    exportTask.cancel(true);
                }
                exportTask = new SaveAsTask();
                exportTask.executeOnExecutor(ThreadPools.executor(), getDocument().getMindFile());
            } else {
                if (getDocument().getMindFile().getSyncState() == 1) {
                    if (exportTask4 != null && !exportTask4.isCancelled()) {
                        exportTask4.cancel(true);
                    }
                    exportTask4 = new UploadTask();
                    exportTask4.setAction(action);
                    exportTask4.executeOnExecutor(ThreadPools.executor(), getDocument().getMindFile());
                } else if (getDocument().getMindFile().getSyncState() == 2) {
                    if (saveToDriveTask != null && !saveToDriveTask.isCancelled()) {
                        saveToDriveTask.cancel(true);
                    }
                    saveToDriveTask = new SaveToDriveTask();
                    saveToDriveTask.setAction(action);
                    saveToDriveTask.executeOnExecutor(ThreadPools.executor(), getDocument().getMindFile());
                } else {
                    if (exportTask3 != null && !exportTask3.isCancelled()) {
                        exportTask3.cancel(true);
                    }
                    exportTask3 = new SaveFileTask();
                    exportTask3.setAction(action);
                    exportTask3.executeOnExecutor(ThreadPools.executor(), getDocument().getMindFile());
                }
            }
        }
    }

    @Override
    public void onEventIgnored(FileSyncResult result) {

    }

    /**
     * Dialog dismissal is posted through runOnUiThread, so this method can be called off the UI
     * thread. A null Uri means the PDF could not be created.
     */
    public final void exportAndShare(final String exportType, boolean isUsTopicName, boolean saveOnly) {

        final Uri finalAbsolutePath;
        if (isUsTopicName) {
            finalAbsolutePath = getDocument().createPdfByTopicName(exportType, saveOnly);
        } else {
            finalAbsolutePath = getDocument().createPdf(exportType, saveOnly);
        }
        if (finalAbsolutePath != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (exportPdfDialog != null) {
                        exportPdfDialog.dismiss();
                    }
                }
            });
            ArrayList<Uri> filePaths = new ArrayList<>();
            filePaths.add(finalAbsolutePath);
            FileUtils.shareFiles(ShowMindFileActivity.this, filePaths);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (exportPdfDialog != null) {
                        exportPdfDialog.dismiss();
                    }
                    showToast(getString(R.string.tip_fail_to_create_pdf));
                }
            });
        }
        hideLoadingView();
    }

    /**
     * The media path comes from a clone's content path. The recent view is saved even when there
     * is no document.
     */
    public final void resetMediaPath() {
        if (getDocument() != null && getDocument().getMindFile() != null) {
            MindFile merged = getDocument().getMindFile().clone();
            getDocument().setMediaPath(merged.getContentPath(App.get().getAppContext()));
        }
        saveRecentView();
    }

    /**
     * This does nothing unless the result succeeded and the device list is non-null.
     */
    @Override
    public void onMediaFoldersLoaded(DeviceListResult result) {
        if (result.isSuccess()) {
            SparseArray<CloudFile> list = result.getDevices();
            String media_token = ScreenUtils.getDeviceKey();
            String current_token = App.get().getDeviceToken();
            if (list != null) {
                // register this device, or update its token when it is already listed
                boolean exists = false;
                // Devices are matched by type "android" and an id equal to the device key. The
                // first match ends the search, and a device is registered only when no entry
                // matches.
                for (int i = 0; i < list.size(); i++) {
                    CloudFile item = list.get(list.keyAt(i));
                    if ("android".equals(item.getType()) && media_token.equals(item.getId())) {
                        if (!current_token.equals(item.getName())) {
                            mindSaver.updateDeviceToken(App.get().getContext(), item.getName());
                        }
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    mindSaver.registerDevice(App.get().getContext(), current_token, media_token);
                }
            }
        }
    }

    @Override
    public void onFileCopied(FileCopyResult result) {

    }

    /**
     * While saving is true this returns for every result code, so nothing closes the screen until
     * the flag is cleared elsewhere. Otherwise it records the exit code, reopens the main page
     * unless the user is a guest, and sets saveDone only after finish() has been called.
     */
    public void finishWithResult(int resultCode) {
        if (saving && resultCode != 0) {
            return;
        }
        if (saving) {
            return;
        }
        App.closing = true;
        App.get().exitCode = resultCode;
        if (!App.get().isGuest()) {
            startPage(this, MainPageActivity.class, null);
        }
        App.finished = true;
        App.get().exitRequested = true;
        finish();
        saveDone = true;
    }
}
