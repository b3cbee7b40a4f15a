package com.melnoro.mindmaster.view.app_view;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import c.b.a.e0.i.t;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.view.EDView;
import com.melnoro.mindmasterg.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import mindmap.app.edit.contract.EditPresenter;
import mindmap.app.edit.contract.ExportPresenter;
import mindmap.app.edit.contract.FileManager;
import mindmap.app.edit.contract.FileOperateListener;
import mindmap.app.edit.contract.MindEditListener;
import mindmap.app.edit.contract.OutlineListener;
import mindmap.app.edit.contract.ShareListener;
import mindmap.app.edit.contract.StyleListener;
import mindmap.app.edit.contract.TopicListener;
import mindmap.app.edit.ui.base.App;
import mindmap.app.edit.ui.base.BaseActivity;
import mindmap.app.edit.ui.base.NeighborMap;
import mindmap.app.edit.ui.state.FileListState;
import mindmap.app.edit.ui.widget.DownloadProgressDialog;
import mindmap.app.edit.ui.widget.HintBarUtils;
import mindmap.app.edit.ui.widget.ModeSelector;
import mindmap.app.edit.ui.widget.cloud.CloudClientFactory;
import mindmap.app.edit.ui.widget.cloud.UploadFileTask;
import mindmap.app.model.action.SaveAction;
import mindmap.app.model.view.menu.ViewStyleMenu;
import mindmap.app.util.FileUtil;

import java.io.File;
import java.util.List;

public class ShowMindFileActivity extends BaseActivity implements MindEditListener, FileOperateListener, View.OnClickListener, TopicListener, StyleListener, ShareListener, OutlineListener {
    public Snackbar snackbar;
    public ImageView backButton;
    public List<MindFile> mindFiles;
    public PopupWindow popupWindow;
    public boolean saving;
    public ImageView undoButton;
    public ImageView redoButton;
    public DownloadProgressDialog mDownLoadProcessDialog;
    public HintBarUtils hintBarUtils;
    public View contentView;
    public ImageView insertButton;
    public ImageView styleButton;
    public View divideView;
    public AppCompatImageView outlineIcon;
    public AppCompatImageView presentIcon;
    public ImageView shareButton;
    public EDView editListener;
    public FrameLayout exitLoadingLayout;
    public FileManager presenter;
    public AppCompatImageView searchIcon;
    public EditPresenter editPresenter;
    public ExportPresenter exportPresenter;
    public AppCompatImageView more2;
    public FragmentManager fragmentManager;
    public boolean delayExit;
    public ConstraintLayout bottom_bar;
    public boolean awaitingShare;
    public ViewStyleMenu view_style_menu;
    public List<NeighborMap> neighborMaps;
    public ModeSelector ms;
    public ImageView deleteButton;
    public SaveFileTask saveFileTask;
    public int state = 0;

    /**
     * Saves the document in the background, then uploads the local file through the cloud client
     * and finishes the flow according to saveAction.
     */
    public class UploadToCloudTask extends AsyncTask<MindFile, Integer, String> {
        public MindFile file;
        public boolean success;
        public SaveAction saveAction;

        @Override
        public String doInBackground(MindFile... mindFiles) {
            if (mindFiles[0] != null) {
                file = mindFiles[0].clone();
            }
            // A null argument leaves file null and success false, so onPostExecute reports a save
            // failure.
            if (file == null){
                return null;
            }
            // Set before the write and cleared only at the end of the upload flow or on a failure.
            saving = true;
            // CREATE writes through saveArchive. Every other action uses save, whose flag is true
            // only for EXIT.
            if (saveAction == SaveAction.CREATE ) {
                success = getDocument().saveArchive(file);
            } else {
                success = getDocument().save(file, saveAction == SaveAction.EXIT);
            }
            // Flushes the document's storage path, not the path of the file passed in.
            FileUtil.flush(getDocument().getMindFile().getStoragePath(App.getInstance().getDataDirectory()));

            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            handleSaveResult(success);
        }

        public final void handleSaveResult(boolean saved) {
            if (saved) {
                FileListState.needRefresh = true;

                setCurrentFile(ShowMindFileActivity.this, file);
                editListener.onReady();
                editListener.setModified(false);


                // A sync state of 0 is kept. Any other state becomes 2, but only for EXIT or
                // CREATE.
                if ((saveAction == SaveAction.EXIT && file.isSyncState() != 0) ||
                        saveAction == SaveAction.CREATE && file.isSyncState() != 0) {
                    file.setSyncState(2);
                }
                // The upload starts only after the local save succeeded.
                uploadToCloud();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitLoadingLayout != null && exitLoadingLayout.getVisibility() == View.VISIBLE) {
                            exitLoadingLayout.setVisibility(View.GONE);
                        }
                        // Marks the document modified again so the failed save does not count as
                        // saved.
                        saving = false;
                        getDocument().setModified(true);
                        showSaveError(ShowMindFileActivity.this);
                        showToast(getString(R.string.save_fail));
                    }
                });
            }
        }

        public void setAction(SaveAction saveAction) {
            this.saveAction = saveAction;
        }

        public void uploadToCloud() {
            // When this check fails, nothing is uploaded and the flow ends here with saving
            // cleared.
            if (!canSaveLocally(ShowMindFileActivity.this)) {
                saving = false;
                return;
            }

            // drop the first two segments of the cloud path
            String[] paths = getDocument().getMindFile().getCloudPath().split("[/]");
            // For example, "/a/b/c/d.emmx" splits to ["", "a", "b", "c", "d.emmx"], and the loop
            // builds "/b/c/d.emmx". A path with fewer than three segments gives an empty string.
            StringBuilder cloudPathBuilder = new StringBuilder();
            for (int i = 2; i < paths.length; i++) {
                cloudPathBuilder.append(File.separator);
                cloudPathBuilder.append(paths[i]);
            }
            // The task arguments are the local path first and the trimmed cloud path second.
            new UploadFileTask(CloudClientFactory.getClient(),
                    new UploadFileTask.Callback() {
                        @Override
                        public void onError(Exception e) {
                            saving = false;
                            clearSaving(ShowMindFileActivity.this);
                            getDocument().setModified(true);
                            showSaveError(ShowMindFileActivity.this);
                            showToast(getString(R.string.save_fail));

                        }

                        @Override
                        public void onUploaded(t localFile) {
                            // A null result skips binding but still runs the action handling
                            // below.
                            if (localFile != null) {
                                bindDriveFile(ShowMindFileActivity.this, localFile);
                            }

                            if (saveAction == SaveAction.CREATE) {
                                saving = false;
                                clearSaving(ShowMindFileActivity.this);
                                return;
                            }
                            // SHARE returns with saving still true and the saving state not
                            // cleared, so the share flow takes over from here.
                            if (saveAction == SaveAction.SHARE) {
                                awaitingShare = true;
                                startShare(ShowMindFileActivity.this);
                                return;
                            }
                            if (saveAction == SaveAction.SAVE) {
                                saving = false;
                                clearSaving(ShowMindFileActivity.this);
                                return;
                            }

                            if (saveAction == SaveAction.EXIT) {
                                saving = false;
                                clearSaving(ShowMindFileActivity.this);
                                // The cloud flows finish with result 2, or 0 when file is null.
                                finishWithResult(file != null ? 2 : 0);
                                return;
                            }
                            // Any action other than the four above also ends the activity.
                            saving = false;
                            clearSaving(ShowMindFileActivity.this);
                            finishWithResult(file != null ? 2 : 0);
                        }
                    }).execute(new String[]{getDocument().getMindFile().getLocalPath(), cloudPathBuilder.toString()});
        }
    }

    /**
     * Plain save with the exit flag false. It has no upload step and never touches saving.
     */
    public class SimpleSaveTask extends AsyncTask<MindFile, Integer, String> {
        public boolean success;
        public MindFile file;

        @Override
        public String doInBackground(MindFile... mindFiles) {
            if (mindFiles[0] != null) {
                file = mindFiles[0].clone();
            }
            if (file == null){
                return null;
            }
            // success stays false when file is null, which routes to the failure branch.
            success = getDocument().save(file, false);
            FileUtil.flush(getDocument().getMindFile().getStoragePath(App.getInstance().getDataDirectory()));
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            handleSaveResult(success);
        }

        public final void handleSaveResult(boolean saved) {
            if (saved) {
                setCurrentFile(ShowMindFileActivity.this, file);
                editListener.onReady();

                // onSaveDone runs only after setCurrentFile and onReady.
                onSaveDone(ShowMindFileActivity.this);
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitLoadingLayout != null && exitLoadingLayout.getVisibility() == View.VISIBLE) {
                            exitLoadingLayout.setVisibility(View.GONE);
                        }
                        getDocument().setModified(true);
                        showSaveError(ShowMindFileActivity.this);
                        showToast(getString(R.string.save_fail));
                    }
                });
            }
        }
    }

    /**
     * Saves locally, then creates or updates the file on Google Drive. Unlike the cloud task, SAVE
     * writes through saveArchive here.
     */
    public class SaveToDriveTask extends AsyncTask<MindFile, Integer, String> {
        public MindFile file;
        public boolean success;
        public SaveAction saveAction;

        @Override
        public String doInBackground(MindFile... mindFiles) {
            if (mindFiles[0] != null) {
                file = mindFiles[0].clone();
            }
            if (file == null) {
                return null;
            }
            saving = true;
            if (saveAction == SaveAction.SAVE) {
                success = getDocument().saveArchive(file);
            } else {
                success = getDocument().save(file, saveAction == SaveAction.EXIT);
            }
            // Flushes the clone's storage path rather than the document's.
            FileUtil.flush(file.getStoragePath(App.getInstance().getDataDirectory()));
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            handleSaveResult(success);
        }

        public final void handleSaveResult(boolean saved) {
            if (saved) {
                FileListState.needRefresh = true;

                setCurrentFile(ShowMindFileActivity.this, file);
                editListener.onReady();
                editListener.setModified(false);

                // The local save is marked as done before the Drive request starts.
                markSaved(ShowMindFileActivity.this);

                // Same sync-state rule as the cloud task, applied to EXIT and SAVE.
                if ((saveAction == SaveAction.EXIT && file.isSyncState() != 0) ||
                        saveAction == SaveAction.SAVE && file.isSyncState() != 0) {
                    file.setSyncState(2);
                }
                saveToDrive();
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        clearSaving(ShowMindFileActivity.this);

                        getDocument().setModified(true);
                        showSaveError(ShowMindFileActivity.this);
                        showToast(getString(R.string.save_fail));
                    }
                });
            }
        }

        public void setAction(SaveAction saveAction) {
            this.saveAction = saveAction;
        }

        public void saveToDrive() {
            // Without a Drive helper, no request is made and none of the listeners below run.
            if (App.getInstance().getDriveServiceHelper() == null) return;


            // Only the first tag is sent. With no tags, null is passed.
            String tags = file.getTags().size() > 0 ? (String) file.getTags().get(0) : null;

            Task<com.google.api.services.drive.model.File> fileTask;
            OnFailureListener failureListener;

            // A new Drive file is created for CREATE, or when no version tag exists yet. Otherwise
            // the existing Drive file identified by the version tag is updated.
            if (saveAction == SaveAction.CREATE || TextUtils.isEmpty(file.getVersionTag())) {
                fileTask = App.getInstance().getDriveServiceHelper().uploadFile(tags, getDocument().getMindFile().getLocalPath());

                fileTask.addOnSuccessListener(new OnSuccessListener<com.google.api.services.drive.model.File>() {
                    @Override
                    public void onSuccess(com.google.api.services.drive.model.File driveFile) {
                        // Storing the Drive id as the version tag sends later saves of this
                        // document to the update branch.
                        getDocument().getMindFile().setVersionTag(driveFile.getId());
                        getDocument().getMindFile().getVersionedPath(App.getInstance().getDataDirectory());
                        if (saveAction == SaveAction.CREATE) {
                            saving = false;
                            clearSaving(ShowMindFileActivity.this);
                            return;
                        }
                        if (saveAction == SaveAction.SHARE) {
                            awaitingShare = true;
                            startShare(ShowMindFileActivity.this);
                            return;
                        }

                        if (saveAction == SaveAction.SAVE) {
                            saving = false;
                            clearSaving(ShowMindFileActivity.this);
                            return;
                        }

                        if (saveAction == SaveAction.EXIT) {
                            saving = false;
                            clearSaving(ShowMindFileActivity.this);
                            // The Drive flows finish with result 3, or 0 when the file is null.
                            finishWithResult(file != null ? 3 : 0);
                            return;
                        }
                        saving = false;
                        clearSaving(ShowMindFileActivity.this);
                        finishWithResult(getDocument().getMindFile() != null ? 3 : 0);
                    }
                });
                failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        saving = false;
                        clearSaving(ShowMindFileActivity.this);
                        getDocument().setModified(true);
                        showSaveError(ShowMindFileActivity.this);
                        showToast(getString(R.string.save_fail));
                    }
                };
            } else {
                // The update uses the clone's local path and version tag, while the create branch
                // reads the document's local path.
                fileTask = App.getInstance().getDriveServiceHelper().saveFile(file.getVersionTag(), file.getLocalPath());
                fileTask.addOnSuccessListener(new OnSuccessListener<com.google.api.services.drive.model.File>() {
                    @Override
                    public void onSuccess(com.google.api.services.drive.model.File driveFile) {
                        if (saveAction == SaveAction.CREATE) {
                            saving = false;
                            clearSaving(ShowMindFileActivity.this);
                            return;
                        }
                        if (saveAction == SaveAction.SHARE) {
                            awaitingShare = true;
                            startShare(ShowMindFileActivity.this);
                            return;
                        }
                        if (saveAction == SaveAction.EXIT) {
                            saving = false;
                            clearSaving(ShowMindFileActivity.this);
                            finishWithResult(file != null ? 3 : 0);
                            return;
                        }
                        if (saveAction == SaveAction.SAVE) {
                            saving = false;
                            clearSaving(ShowMindFileActivity.this);
                            return;
                        }
                        saving = false;
                        finishWithResult(file != null ? 3 : 0);
                    }
                });
                // On update failure, this branch hides the exit overlay instead of calling
                // clearSaving.
                failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (exitLoadingLayout != null && exitLoadingLayout.getVisibility() == View.VISIBLE) {
                            exitLoadingLayout.setVisibility(View.GONE);
                        }
                        saving = false;
                        getDocument().setModified(true);
                        showSaveError(ShowMindFileActivity.this);
                        showToast(getString(R.string.save_fail));
                    }
                };
            }
            // The failure listener is attached after the success listener and applies to whichever
            // task the branch created.
            fileTask.addOnFailureListener(failureListener);

        }
    }
}
