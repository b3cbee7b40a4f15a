package com.melnoro.mindmaster.view.app_view;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import app.core.model.action.FileAction;
import app.core.model.element.DocumentManager;
import app.core.model.element.metrics.DisplayUtils;
import app.core.ui.file.CloudFileHelper;
import app.core.ui.file.EditEventListener;
import app.core.ui.file.ExportListener;
import app.core.ui.file.FileCreateListener;
import app.core.ui.file.FileManager;
import app.core.ui.file.FileOperateListener;
import app.core.ui.file.ResourceListener;
import app.core.ui.file.ViewEventListener;
import app.core.ui.page.cloud.CloudSyncManager;
import app.core.ui.page.cloud.SyncTask;
import app.core.ui.page.common.App;
import app.core.ui.page.common.BaseActivity;
import app.core.ui.page.common.FileItem;
import app.core.ui.page.dialog.ActionMenuDialog;
import app.core.ui.page.dialog.ExportPdfDialog;
import app.core.ui.page.dialog.FileInfoFragment;
import app.core.ui.page.dialog.MoreMenuDialog;
import app.core.util.FileUtils;
import app.core.util.ZipUtils;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowMindFileActivity extends BaseActivity implements EditEventListener, FileOperateListener, View.OnClickListener, ViewEventListener, ResourceListener, ExportListener, FileCreateListener {
    public ExportFileTask exportTask;
    public ImageView backView;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public Snackbar snackbar;
    public ImageView undoView;
    public boolean saving;
    public ImageView redoView;
    public ImageView addTopicView;
    public ExportPdfDialog exportPdfDialog;
    public ActionMenuDialog actionMenu;
    public View auxiliaryView;
    public MoreMenuDialog moreMenu;
    public View bottomDivider;
    public ImageView addSubTopicView;
    public ImageView styleView;
    public ImageView moreView;
    public View maskView;
    public ImageView shareView;
    public AppCompatImageView boldButton;
    public AppCompatImageView cancelButton;
    public ImageView outlineView;
    public EDView editView;
    public View dragHandleView;
    public FrameLayout loadingLayer;
    public FileManager presenter;
    public CloudFileHelper eventListener;
    public int screenHeight;
    public AppCompatImageView clearButton;
    public EDView.ShapeClickListener gestureListener;
    public AppCompatImageView bgColorIcon;
    public EDView.EditTextListener viewListener;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public FragmentManager fragmentManager;
    public ConstraintLayout contentRootView;
    public boolean awaitingShare;
    public FrameLayout containerLayout;
    public Handler handler;
    public List<FileItem> fileItems;
    public Runnable pendingRunnable;
    public ScrollFrameLayout scrollLayout;
    public FileInfoFragment.Listener fileListener;
    public ImageView searchView;
    public ConstraintLayout bottomSheetLayout;
    public SaveFileTask saveTask;
    public ImageView playView;
    public ImageView insertView;
    public UploadFileTask uploadTask;
    public int currentTab = 0;

    /**
     * setAction must be called before execute. With no action set, the task takes the saveFile
     * path as a non-exit save but skips the pre-save step.
     */
    public class SaveFileTask extends AsyncTask<MindFile, Integer, String> {
        public boolean success;
        public MindFile mindFile;
        public FileAction action;

        @Override
        public String doInBackground(MindFile... files) {
            // files[0] is read directly, so execute needs at least one argument. A null argument
            // leaves mindFile null; the task then returns early, and onPostExecute reports a
            // failed save.
            if (files[0] != null) {
                mindFile = files[0].clone();
            }
            if (mindFile == null) {
                return null;
            }
            ShowMindFileActivity activity = ShowMindFileActivity.this;
            // saving is set here on the background thread and cleared by whichever result path
            // reports back.
            activity.saving = true;
            if (action == FileAction.SAVE) {
                // Only SAVE runs the pre-save step. CREATE goes through createFile, and every
                // other action goes through saveFile with the exit flag true only for EXIT.
                ShowMindFileActivity.beforeSave(activity);
            }
            success = action == FileAction.CREATE ? ShowMindFileActivity.this.getDocument().createFile(mindFile)
                    : ShowMindFileActivity.this.getDocument().saveFile(mindFile, action == FileAction.EXIT);
            // export every page as svg; the pages after the main one are zipped together
            FileUtils.delete(mindFile.getCacheDir(App.getInstance().getFileManager()));
            String dir = mindFile.getCacheDir(App.getInstance().getFileManager()) + File.separator;
            List list = ShowMindFileActivity.this.getDocument()
                    .exportSvgPages(dir, ShowMindFileActivity.this.getString(com.melnoro.mindmasterg.R.string.main_str));
            // Index 0 is the main page and is skipped. Each later page is copied to
            // more/<index>.svg. With 3 pages this gives more/1.svg and more/2.svg, zipped into
            // more.zip. With a single page neither the folder nor the zip is written.
            for (int i = 1; i < list.size(); i++) {
                FileUtils.copy((String) list.get(i), dir + "more/" + i + ".svg");
            }
            if (list.size() > 1) {
                ZipUtils.zip(dir + "more", dir + "more.zip");
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            onSaveFinished(success);
        }

        public final void onSaveFinished(boolean saved) {
            Activity activity;
            Runnable runnable;
            if (saved) {
                CloudSyncManager.fileChanged = true;
                ShowMindFileActivity.setCurrentFile(ShowMindFileActivity.this, mindFile);
                ShowMindFileActivity.this.editView.onSaved();
                // A newly created file keeps its modified flag. Other actions clear it after a
                // successful save.
                if (this.action != FileAction.CREATE) {
                    ShowMindFileActivity.this.editView.setModified(false);
                }
                ShowMindFileActivity.updateFileInfo(ShowMindFileActivity.this);
                SyncTask syncTask = null;
                // EXIT never gets a sync task, so it always takes the local runnable below and
                // finishes with result 1. The same local path is used whenever createSyncTask
                // returns null.
                if (this.action != FileAction.EXIT) {
                    syncTask = CloudSyncManager.getInstance().createSyncTask(mindFile);
                }
                mindFile.setLastModify(System.currentTimeMillis(), App.getInstance().getUserName());
                List<String> columns = new ArrayList<>();
                List<String> values = new ArrayList<>();
                columns.add("file_size");
                columns.add("last_modify");
                values.add(String.valueOf(FileUtils.getSize(new File(mindFile.getPath()))));
                values.add(mindFile.getLastModifyText());
                FileAction currentAction = this.action;
                // EXIT writes sync state 2 to the row, since no sync runs for it. CREATE also
                // writes the state and sync_tag, but only when the file's state is not 0. A plain
                // SAVE updates only size and time here.
                if (currentAction == FileAction.EXIT) {
                    mindFile.getSyncState();
                    mindFile.setSyncState(2);
                    columns.add("sync_state");
                    values.add(String.valueOf(mindFile.getSyncState()));
                } else if (currentAction == FileAction.CREATE && mindFile.getSyncState() != 0) {
                    mindFile.setSyncState(2);
                    columns.add("sync_state");
                    values.add(String.valueOf(mindFile.getSyncState()));
                    columns.add("sync_tag");
                    values.add(String.valueOf(mindFile.getSyncTag()));
                }
                // columns and values are parallel lists, so the nth value goes to the nth column;
                // keep additions paired and in the same order.
                App.getInstance().getFileDao().update(columns, values, mindFile.getPath());
                if (syncTask != null) {
                    syncTask.start(new SyncTask.Callback() {
                        @Override
                        public void onResult(int code, boolean synced, boolean notifyUser, String message, String tag) {
                            // Success needs all three conditions. A sync that reports success
                            // while sync is disabled falls into the failure branch, which does
                            // nothing unless notifyUser is set.
                            if (synced && SaveFileTask.this.mindFile != null && App.getInstance().isSyncEnabled()) {
                                ShowMindFileActivity activity1 = ShowMindFileActivity.this;
                                activity1.saving = false;
                                ShowMindFileActivity.hideProgress(activity1);
                                SaveFileTask.this.mindFile.setSyncTag(tag);
                                SaveFileTask.this.mindFile.setSyncState(1);
                                if (ShowMindFileActivity.this.getDocument() != null) {
                                    // The task works on its own clone, so the sync tag and state
                                    // set just above reach the open document only through this
                                    // copy.
                                    ShowMindFileActivity.this.getDocument().getMindFile().copyFrom(SaveFileTask.this.mindFile);
                                }
                                FileAction taskAction = SaveFileTask.this.action;
                                // CREATE stops after copying the synced state back. SHARE marks
                                // the share as pending and shares. A published file gets its
                                // published copy updated and the activity stays open. SAVE stays
                                // open, and any other action finishes with result 1.
                                if (taskAction != FileAction.CREATE) {
                                    if (taskAction == FileAction.SHARE) {
                                        ShowMindFileActivity activity2 = ShowMindFileActivity.this;
                                        activity2.awaitingShare = true;
                                        ShowMindFileActivity.shareFile(activity2);
                                    } else {
                                        if (SaveFileTask.this.mindFile.isPublished()
                                                && SaveFileTask.this.action != FileAction.EXIT) {
                                            ShowMindFileActivity.this.eventListener.updatePublishedFile(App.getInstance().getToken(),
                                                    App.getInstance().getUserId(), SaveFileTask.this.mindFile.getFileId());
                                            return;
                                        }
                                        if (SaveFileTask.this.action != FileAction.SAVE) {
                                            ShowMindFileActivity.this.finishWithResult(1);
                                        }
                                    }
                                }
                            } else {
                                ShowMindFileActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (notifyUser) {
                                            ShowMindFileActivity activity3 = ShowMindFileActivity.this;
                                            activity3.saving = false;
                                            FrameLayout loading = activity3.loadingLayer;
                                            if (loading != null && loading.getVisibility() == View.VISIBLE) {
                                                ShowMindFileActivity.this.loadingLayer.setVisibility(View.GONE);
                                            }
                                            // A failed sync puts the document back into the
                                            // modified state so the edits still count as unsaved.
                                            ShowMindFileActivity.this.getDocument().setModified(true);
                                            ShowMindFileActivity.refreshState(ShowMindFileActivity.this);
                                            // The save-failure toast is shown only when the
                                            // callback supplied no message.
                                            if (TextUtils.isEmpty(message)) {
                                                ShowMindFileActivity activity4 = ShowMindFileActivity.this;
                                                activity4.showToast(activity4.getString(com.melnoro.mindmasterg.R.string.save_fail));
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                    return;
                }
                activity = ShowMindFileActivity.this;
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        ShowMindFileActivity activity = ShowMindFileActivity.this;
                        activity.saving = false;
                        FileAction taskAction = SaveFileTask.this.action;
                        if (taskAction != FileAction.CREATE) {
                            if (taskAction == FileAction.SAVE) {
                                // Vertical offset of 50 dp, for example 150 px at density 3.0.
                                activity.showToastWithOffset(activity.getString(com.melnoro.mindmasterg.R.string.tip_save_success), 0,
                                        (int) (DisplayUtils.getDensity() * 50.0F));
                            } else if (taskAction != FileAction.SHARE && taskAction != FileAction.PUBLISH) {
                                activity.finishWithResult(SaveFileTask.this.mindFile != null ? 1 : 0);
                            } else {
                                // sharing and publishing need cloud sync
                                ShowMindFileActivity activity1 = ShowMindFileActivity.this;
                                activity1.showToast(activity1.getString(com.melnoro.mindmasterg.R.string.tip_should_open_sync));
                            }
                        }
                        FrameLayout loading = ShowMindFileActivity.this.loadingLayer;
                        if (loading != null && loading.getVisibility() == View.VISIBLE) {
                            ShowMindFileActivity.this.loadingLayer.setVisibility(View.GONE);
                        }
                    }
                };
            } else {
                activity = ShowMindFileActivity.this;
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        ShowMindFileActivity activity = ShowMindFileActivity.this;
                        activity.saving = false;
                        FrameLayout loading = activity.loadingLayer;
                        if (loading != null && loading.getVisibility() == View.VISIBLE) {
                            ShowMindFileActivity.this.loadingLayer.setVisibility(View.GONE);
                        }
                        ShowMindFileActivity.this.getDocument().setModified(true);
                        ShowMindFileActivity.refreshState(ShowMindFileActivity.this);
                        ShowMindFileActivity activity1 = ShowMindFileActivity.this;
                        activity1.showToast(activity1.getString(com.melnoro.mindmasterg.R.string.save_fail));
                    }
                };
            }
            activity.runOnUiThread(runnable);
        }

        public void setAction(FileAction action) {
            this.action = action;
        }
    }

    /**
     * When no file is passed but the document has one, the current file from DocumentManager is
     * used instead.
     */
    public class CreateFileTask extends AsyncTask<MindFile, Integer, String> {
        public boolean success;
        public MindFile mindFile;

        @Override
        public String doInBackground(MindFile... files) {
            if (files[0] != null) {
                mindFile = files[0].clone();
            }
            if (mindFile == null && ShowMindFileActivity.this.getDocument() != null && ShowMindFileActivity.this.getDocument().getMindFile() != null) {
                mindFile = DocumentManager.getInstance().getCurrentFile();
            }
            if (mindFile == null) {
                // The task still returns normally, so onPostExecute sees success false and takes
                // the failure branch, which hides the progress again.
                ShowMindFileActivity.hideProgress(ShowMindFileActivity.this);
                return null;
            }
            success = ShowMindFileActivity.this.getDocument().createFile(mindFile);
            FileUtils.delete(ShowMindFileActivity.this.getDocument().getMindFile().getCacheDir(App.getInstance().getFileManager()));
            String dir = mindFile.getCacheDir(App.getInstance().getFileManager()) + File.separator;
            List list = ShowMindFileActivity.this.getDocument()
                    .exportSvgPages(dir, ShowMindFileActivity.this.getString(com.melnoro.mindmasterg.R.string.main_str));
            for (int i = 1; i < list.size(); i++) {
                FileUtils.copy((String) list.get(i), dir + "more/" + i + ".svg");
            }
            if (list.size() > 1) {
                ZipUtils.zip(dir + "more", dir + "more.zip");
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The modified flag is cleared even when creation fails.
            EDView view = ShowMindFileActivity.this.editView;
            if (view != null) {
                view.setModified(false);
                ShowMindFileActivity.this.editView.onSaved();
            }
            if (success) {
                CloudSyncManager.fileChanged = true;
                ShowMindFileActivity activity = ShowMindFileActivity.this;
                ShowMindFileActivity.setCurrentFile(activity, activity.getDocument().getMindFile());
                ShowMindFileActivity.updateFileInfo(ShowMindFileActivity.this);
                CloudSyncManager.getInstance().syncFile(ShowMindFileActivity.this.getDocument().getMindFile().getFileName());
                ShowMindFileActivity.onFileCreated(ShowMindFileActivity.this);
            } else {
                ShowMindFileActivity activity = ShowMindFileActivity.this;
                activity.saving = false;
                ShowMindFileActivity.refreshState(activity);
                ShowMindFileActivity.hideProgress(ShowMindFileActivity.this);
            }
        }
    }

    /**
     * Does nothing unless a document exists, is modified and has a file. Only sync state 1 moves
     * to 2. Files in state 0 or 2 are saved without touching the database row.
     */
    public class AutoSaveTask extends AsyncTask<MindFile, Integer, String> {
        @Override
        public String doInBackground(MindFile... files) {
            if (ShowMindFileActivity.this.getDocument() != null && ShowMindFileActivity.this.getDocument().isModified()
                    && ShowMindFileActivity.this.getDocument().getMindFile() != null) {
                ShowMindFileActivity.this.getDocument().autoSave(ShowMindFileActivity.this.getDocument().getMindFile());
                ShowMindFileActivity activity = ShowMindFileActivity.this;
                ShowMindFileActivity.setCurrentFile(activity, activity.getDocument().getMindFile());
                // a synced file becomes modified locally
                if (ShowMindFileActivity.this.getDocument().getMindFile().getSyncState() == 1) {
                    ShowMindFileActivity.this.getDocument().getMindFile().setSyncState(2);
                    ShowMindFileActivity.this.getDocument().getMindFile().setLastModify(System.currentTimeMillis(), App.getInstance().getUserName());
                    List<String> columns = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    columns.add("sync_state");
                    columns.add("last_modify");
                    // This literal must match the setSyncState(2) call above, or the row and the
                    // in-memory file disagree.
                    values.add("2");
                    values.add(ShowMindFileActivity.this.getDocument().getMindFile().getLastModifyText());
                    App.getInstance().getFileDao().update(columns, values, ShowMindFileActivity.this.getDocument().getMindFile().getPath());
                }
            }
            return null;
        }
    }

    /**
     * Resizes the bottom sheet by following the finger. Moving down shrinks it: at height 800, a
     * drag from rawY 500 to 560 gives dy 60 and a height of 740.
     */
    public class DragTouchListener implements View.OnTouchListener {
        public float lastY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Keeps parent views from intercepting the gesture, so the whole drag reaches this
            // listener.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // lastY is reset on DOWN and after every move, so each step applies only the
                // distance since the previous event.
                lastY = event.getRawY();
            } else {
                BottomSheetBehavior<ConstraintLayout> behavior;
                int height;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float dy = event.getRawY() - lastY;
                    ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ShowMindFileActivity.this.bottomSheetLayout.getLayoutParams();
                    // On UP the last delta is applied without the screenHeight clamp used during
                    // moves. With a 2000 px screen, a final height under 600 closes the sheet.
                    double newHeight = layoutParams.height = (int) (layoutParams.height - dy);
                    ShowMindFileActivity activity = ShowMindFileActivity.this;
                    // dragged below 30% of the screen: close the sheet
                    if (newHeight < activity.screenHeight * 0.3) {
                        ShowMindFileActivity.closeBottomSheet(activity);
                    }
                    ShowMindFileActivity.this.bottomSheetLayout.setLayoutParams(layoutParams);
                    behavior = ShowMindFileActivity.this.bottomSheetBehavior;
                    height = layoutParams.height;
                } else {
                    float dy = event.getRawY() - lastY;
                    ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ShowMindFileActivity.this.bottomSheetLayout.getLayoutParams();
                    int newHeight = layoutParams.height = (int) (layoutParams.height - dy);
                    int maxHeight = ShowMindFileActivity.this.screenHeight;
                    // Height is capped at the screen height. With a 2000 px screen, a computed
                    // 2100 becomes 2000.
                    if (newHeight > maxHeight) {
                        layoutParams.height = maxHeight;
                    }
                    ShowMindFileActivity.this.bottomSheetLayout.setLayoutParams(layoutParams);
                    lastY = event.getRawY();
                    // A negative dy means the finger moved up and the sheet grew; only then is the
                    // growth passed on as a positive amount.
                    if (dy < 0.0F) {
                        ShowMindFileActivity.this.bottomSheetBehavior.n0((int) -dy);
                    }
                    behavior = ShowMindFileActivity.this.bottomSheetBehavior;
                    height = layoutParams.height;
                }
                behavior.t0(height);
            }
            // Every event is consumed, so the handle never passes touches on.
            return true;
        }
    }
}
