package com.melnoro.mindmaster.view.app_view;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import mind.core.app.contract.ExportView;
import mind.core.app.contract.FileListView;
import mind.core.app.contract.FileOperateListener;
import mind.core.app.contract.FilePresenter;
import mind.core.app.contract.FolderView;
import mind.core.app.contract.ShareModel;
import mind.core.app.contract.SyncView;
import mind.core.app.contract.VersionModel;
import mind.core.app.contract.VersionView;
import mind.core.app.ui.base.App;
import mind.core.app.ui.base.BaseActivity;
import mind.core.app.ui.base.BasePanel;
import mind.core.app.ui.dialog.ContentAdjustDialog;
import mind.core.app.ui.dialog.ExportPdfDialog;
import mind.core.app.ui.dialog.MenuDialog;
import mind.core.app.ui.panel.InsertPanel;
import mind.core.app.ui.panel.LinePanel;
import mind.core.app.ui.panel.MapStylePanel;
import mind.core.app.ui.panel.ShapeStylePanel;
import mind.core.app.ui.panel.TextPanel;
import mind.core.app.ui.panel.TopicPanel;
import mind.core.app.ui.save.SaveManager;
import mind.core.app.ui.save.SaveTask;
import mind.core.app.ui.widget.color.ColorPickerDialog;
import mind.core.doc.event.FileRestoreResult;
import mind.core.doc.event.ShareListEvent;
import mind.core.doc.model.DocumentHolder;
import mind.core.doc.model.LayoutRules;
import mind.core.doc.model.Shape;
import mind.core.doc.model.TopicKinds;
import mind.core.doc.model.outline.OutlinePath;
import mind.core.doc.model.outline.OutlineRecorder;
import mind.core.doc.model.text.TextObject;
import mind.core.doc.share.ShareBean;
import mind.core.util.FileUtil;
import mind.core.util.PrefsUtil;
import mind.core.util.ValidationUtil;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.ededit.KnifeEditText2;
import com.melnoro.edbean.edobject.EDDocument;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that shows and edits one mind file. It implements the presenter and model callbacks it
 * registers for, and works on the document held by DocumentHolder, not on a copy of its own.
 */
public class ShowMindFileActivity extends BaseActivity implements FileListView, FileOperateListener, View.OnClickListener, VersionView, ExportView, FolderView, SyncView {
    public ExportFileTask exportTask;
    public ImageView addButton;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public ImageView doneButton;
    public boolean saving;
    public ImageView redoIcon;
    public boolean saveDone;
    public ImageView undoIcon;
    public TextView pageNumberView;
    public ImageView ivPagePrev;
    public ExportPdfDialog exportPdfDialog;
    public View bottomDivider;
    public ContentAdjustDialog contentAdjuster;
    public View auxiliaryView;
    public ImageView backView;
    public ImageView boldButton;
    public ImageView addIcon;
    public View contentRootView;
    public KnifeEditText2 editText;
    public ConstraintLayout contentLayout;
    public boolean editMode;
    public boolean hasColorChanged;
    public int backgroundColor;
    public ImageView ivShare;
    public int swatchColor;
    public ColorPickerDialog colorPicker;
    public EDView editView;
    public View contentView2;
    public FrameLayout loadingLayer;
    public FilePresenter presenter;
    public ShareModel eventListener;
    public AppCompatImageView backIcon;
    public int statusBarHeight;
    public VersionModel workVersionStore;
    public AppCompatImageView clearButton;
    public String shareLink;
    public int screenWidth;
    public int screenHeight;
    public EDView.EditTextListener viewListener;
    public AppCompatImageView deleteButton;
    public float density;
    public FragmentManager fragmentManager;
    public boolean exitPending;
    public ConstraintLayout bottomBar;
    public TextObject currentTextObject;
    public Handler handler;
    public List<BasePanel> panels;
    public Runnable pendingTask;
    public MenuDialog activeMenuDialog;
    public ScrollFrameLayout scrollLayout;
    public ImageView arrowView;
    public ImageView applyButton;
    public ImageView actionIcon;
    /**
     * Index of the open bottom-sheet tab. stopCurrentPanel reads it as a position in panels, from
     * 0 to 5.
     */
    public int currentTab = 0;

    public void focusSelectedNode() {
        // Usable area: the screen minus the bottom bar, 60 dp and the status bar. Example: height
        // 2000, bar 400, density 3 (180 px), status bar 75 gives 1345. After the 5 px inset the
        // rect spans 5..1340 vertically.
        Rect visibleRect =  new Rect(0, 0, screenWidth
                , (int)(screenHeight - contentLayout.getHeight() - (60 * density) -  statusBarHeight ) );
        visibleRect.inset(5,5);
        Shape shape = getDocument().getEditor().getSelectedShape();

        if (shape == null)
            return;
        RectF shapeBounds = new RectF();
        // The outline objects are only recycled outside the special layouts
        if (shape.getOwner() != null && LayoutRules.isSpecialLayout(shape.getOwner().getLayoutType())) {
            OutlineRecorder recorder = OutlineRecorder.obtain();
            shape.drawOutline(recorder , 0.0F);
            OutlinePath path = OutlinePath.obtain();
            recorder.writeTo(path);
            path.computeBounds(shapeBounds, false);

        } else {
            OutlineRecorder recorder = OutlineRecorder.obtain();
            shape.drawOutline(recorder , 0.0F);
            OutlinePath path = OutlinePath.obtain();
            recorder.writeTo(path);
            path.computeBounds(shapeBounds, false);
            recorder.recycle();
            path.recycle();
        }
        RectF screenBounds = editView.toScreenRect(shapeBounds);
        int offsetY = 0;
        // A negative offset scrolls up when the shape starts above the area. A positive one
        // scrolls down when it ends below. Example: top 2 against 5 gives -3.
        if (screenBounds.top < visibleRect.top) {
            offsetY = (int) (screenBounds.top -  visibleRect.top);
        } else if (screenBounds.bottom > visibleRect.bottom) {
            offsetY =  (int) (screenBounds.bottom - visibleRect.bottom);

        }

        int offsetX = 0;
        if(screenBounds.left <= visibleRect.left) {
            offsetX = (int) (screenBounds.left -  visibleRect.left);
        } else if (screenBounds.right > visibleRect.width()) {
            offsetX =  (int) (screenBounds.right - visibleRect.width());
        }

        if(offsetX != 0 || offsetY != 0) {
            scrollLayout.scrollByOffset(offsetX, offsetY);
        }

        // Only a floating topic whose parent is the page root gets its text selected and focused.
        // This happens once, after 200 ms. The ticks do nothing.
        if (getDocument().getEditor().getSelectedShape() != null && getDocument().getEditor().getSelectedShape().getTopicType() == TopicKinds.Type.ID4_Floating && getDocument().getEditor().getSelectedShape().getPage().getRootTopic().getId().equals(getDocument().getEditor().getSelectedShape().getParentId() )) {
            CountDownTimer timer = new CountDownTimer(200, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    editText.selectAll();
                    editText.setFocusable(true);
                    editText.requestFocus();
                }
            };
            timer.start();

        }
    }

    /**
     * Can be called from any thread. The work is posted to the UI thread.
     */
    public final void refreshUiAsync() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSaveError(ShowMindFileActivity.this);
            }
        });

    }


    /**
     * Same scrolling as focusSelectedNode, but with a 20 px inset. The selected shape is read
     * again after scrolling, before the focus step.
     */
    public void scrollSelectionIntoView(int extraMarginH, int extraMarginV) {
        Rect visibleRect =  new Rect(0, 0, screenWidth
                , (int)(screenHeight - contentLayout.getHeight() - (60 * density) -  statusBarHeight ) );
        visibleRect.inset(20,20);
        Shape shape = getDocument().getEditor().getSelectedShape();
        if (shape == null)
            return;
        RectF shapeBounds = new RectF();
        if (shape.getOwner() != null && LayoutRules.isSpecialLayout(shape.getOwner().getLayoutType())) {
            OutlineRecorder recorder = OutlineRecorder.obtain();
            shape.drawOutline(recorder, 0.0F);
            OutlinePath path = OutlinePath.obtain();
            recorder.writeTo(path);
            path.computeBounds(shapeBounds, false);

        } else {
            OutlineRecorder recorder = OutlineRecorder.obtain();
            shape.drawOutline(recorder, 0.0F);
            OutlinePath path = OutlinePath.obtain();
            recorder.writeTo(path);
            path.computeBounds(shapeBounds, false);
            recorder.recycle();
            path.recycle();
        }

        RectF screenBounds = editView.toScreenRect(shapeBounds);
        int offsetY = 0;
        if (screenBounds.top < visibleRect.top) {
            offsetY = (int) (screenBounds.top -  visibleRect.top);

        } else if (screenBounds.bottom > visibleRect.bottom) {
            offsetY =  (int) (screenBounds.bottom - visibleRect.bottom);

        }

        int offsetX = 0;
        if(screenBounds.left <= visibleRect.left) {
            offsetX = (int) (screenBounds.left -  visibleRect.left);
        } else if (screenBounds.right > visibleRect.width()) {
            offsetX =  (int) (screenBounds.right - visibleRect.width());
        }

        if(offsetX != 0 || offsetY != 0) {
            scrollLayout.scrollByOffset(offsetX, offsetY);
        }

        if (getDocument() == null) {
            return;
        }
        shape = getDocument().getEditor().getSelectedShape();
        if (shape != null && shape.getTopicType() == TopicKinds.Type.ID4_Floating && shape.getPage().getRootTopic().getId().equals(shape.getParentId())) {
            CountDownTimer timer = new CountDownTimer(200, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    editText.selectAll();
                    editText.setFocusable(true);
                    editText.requestFocus();
                }
            };
            timer.start();
        }

    }

    /**
     * Shows "current/total", using File.separator as the slash. Example: search index 2 of 5 shows
     * "3/5". A negative index, or any index with no hits, shows "0/count". The toast is shown only
     * for action code 1 with no results.
     */
    public final void updateSearchCount(int actionCode) {
        if (getDocument() == null)
            return;

        int count = getDocument().getEditor().getSearchCount();
        int index =  getDocument().getEditor().getSearchIndex() + 1;

        if (count < 0)
            count = 0;

        if (index < 0 || (count == 0 && index > 0))
            index = 0;

        pageNumberView.setText(index + File.separator + count);

        if (actionCode == 1 && count == 0)
            showToast(getString(R.string.tip_search_not_result));
    }

    @Override
    public void onShareListLoaded(ShareListEvent event) {
        // Ignored once the screen is exiting or no file is loaded. A failed event changes nothing.
        if (getDocument() == null || getDocument().getMindFile() == null || exitPending) {
            return;
        }
        MindFile file = getDocument().getMindFile().clone();
        if (event.isSuccess()) {
            List<ShareBean> shareData = event.getShares();
            // 查找是否找到当前文件的分享路径
            String findPath = App.instance().getCloudRoot() + File.separator +
                    getString(R.string.Personal_str) + File.separator + getString(R.string.Share_str)
                    + File.separator + file.getFileName();

            // Only the first share whose path matches cloud root/Personal/Share/file name is used.
            // Its id is written to the file table, keyed by local path.
            for (ShareBean shareBean : shareData) {
                if (shareBean.getPath().equals(findPath)) {
                    file.setShareId(shareBean.getShareId());
                    shareLink = shareBean.getLinkBase() + shareBean.getLinkCode();
                    App.instance().getFileDao().updateField("share_id", String.valueOf(file.getShareId()), file.getLocalPath());
                    break;
                }
            }
        }
    }

    /**
     * Needs a loaded document with a cloud path. The first two segments and the file name are
     * dropped from the path. Example: "a/b/c/d/x.emmx" gives "c/", then "c/d/", and the trailing
     * separator is trimmed to "c/d". A path ending in a separator keeps its trailing one. A path
     * with fewer than four segments gives "".
     */
    public final void openParentFolder() {
        System.currentTimeMillis();
        String shareHttpPath = getDocument().getMindFile().getCloudPath();
        String[] arr = shareHttpPath.split(File.separator);
        String share = "";
        // 替换成自己文件夹的地址
        for (int i = 2; i < arr.length - 1; i++) {
            share = share + arr[i] + File.separator;
            if (i == arr.length - 2 && shareHttpPath.lastIndexOf(File.separator) != shareHttpPath.length() - 1) {
                share = share.substring(0, share.length() - 1);
            }
        }
        presenter.loadFolder(App.instance().getUserId(), App.instance().getToken(), share, getDocument().getMindFile().getParentPath());
    }

    /**
     * Does nothing while the sheet is hidden. panels must keep this order of types, because a
     * wrong type at a position fails the cast. A tab outside 0..5 stops nothing.
     */
    public void stopCurrentPanel() {
        if (panels == null)
            return;
        if (bottomSheetBehavior == null || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
            return;
        switch (currentTab) {
            case 0:
                MapStylePanel panel = (MapStylePanel) panels.get(0);
                if (panel!= null)
                    panel.stop();
                break;
            case 1:
                TopicPanel pane1 = (TopicPanel) panels.get(1);
                if (pane1!= null)
                    pane1.stop();
                break;

            case 2:
                TextPanel panel2 = (TextPanel) panels.get(2);
                if (panel2!= null)
                    panel2.stop();
                break;

            case 3:
                LinePanel panel3 = (LinePanel) panels.get(3);
                if (panel3!= null)
                    panel3.stop();
                break;

            case 4:
                ShapeStylePanel shapeStyle = (ShapeStylePanel) panels.get(4);
                if (shapeStyle != null)
                    shapeStyle.stop();
                break;

            case 5:
                InsertPanel insertNavigation = (InsertPanel) panels.get(5);
                if (insertNavigation!= null)
                    insertNavigation.stop();
                break;

        }

    }

    /**
     * Copies an outside file into the user's Personal folder and records it in the file table.
     * Returns false, and copies nothing, when the user folder or the root path is empty.
     */
    public final boolean importMindFile(File mindFile) {
        String rootPath = FileUtil.getRootPath(App.instance().getContext());
        String id = App.instance().getUserFolder();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(rootPath))
            return false;
        String importCloudPath = id + File.separator + getString(R.string.Personal_str) + File.separator + mindFile.getName();
        String ablePath = FileUtil.getRootPath(App.instance().getContext()) + id + File.separator + getString(R.string.Personal_str) + File.separator;

        // Cloud paths already stored under the target folder. Together with the disk check below,
        // they decide whether a name is taken.
        List<MindFile> fileList =  App.instance().getFileDao().queryByParent(ablePath, App.instance().getUserId());
        List<String> pathPatterns = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            pathPatterns.add(fileList.get(i).getCloudPath());
        }
        String importFileName = mindFile.getName();
        MindFile insertFile = new MindFile();
        insertFile.setParentPath(ablePath);
        int i = 1;

        // Append "(n)" to the name until neither the database nor the disk has it
        while (pathPatterns.contains(importCloudPath) || new File(rootPath + importCloudPath).exists()) {
            int position = mindFile.getName().indexOf(".");
            importFileName = mindFile.getName().substring(0, position) + "(" + i + ")" + getString(R.string.emmx);
            importCloudPath = id + File.separator + getString(R.string.Personal_str) + File.separator + importFileName;
            i++;
        }
        // The copy is made before the row is inserted, so the row always names a file that was
        // written under the final name.
        FileUtil.copy(mindFile.getAbsolutePath(), rootPath + importCloudPath);

        insertFile.setFolder(true);
        insertFile.setUserId(App.instance().getUserId());
        insertFile.setLocalPath(App.instance().getContext(), rootPath + importCloudPath);
        insertFile.setFileName(importFileName);
        insertFile.setCloudPath(importCloudPath);
        insertFile.setSyncState(0);
        insertFile.setSyncTag("");
        insertFile.setShareId(0);
        insertFile.setWorkId(0);
        insertFile.setSyncPublic("");
        insertFile.setSyncPrice("0");
        insertFile.setFileSize(FileUtil.getSize(mindFile));
        insertFile.setLastModifyTimeUtc(System.currentTimeMillis(),  App.instance().getTimeOffset());
        // This replaces the parent path set above with the real parent of the copied file plus
        // "/".
        insertFile.setParentPath(new File(rootPath + importCloudPath).getParent() + "/");

        App.instance().getFileDao().insert(insertFile);
        saveRecentView();
        return true;

    }

    public final void applyPaletteTheme(Bitmap bitmap){
        // Picks dark or light bars from the bitmap's colours. -16777216 is opaque black and -1 is
        // opaque white as ARGB ints.
        b.t.a.b_2.b(bitmap).a(new b.t.a.b_2.d_2() {
            @Override
            public void a(b.t.a.b_2 palette) {
                b.t.a.b_2.e_2 swatch = palette.f();
                // 判断背景是明亮或暗色
                if (swatch != null) {
                    float[] hsv = swatch.c();

                    // Values above 0.5 count as bright. The last argument is therefore false in
                    // this branch. In the other branch it is true, except at exactly 0.5, where it
                    // is false.
                    if (hsv[2] > 0.5) {
                        // 背景为亮色
                        backgroundColor = getResources().getColor(R.color.white);
                        swatchColor = swatch.e();
                        ShowMindFileActivity.applyBarTheme(ShowMindFileActivity.this, -16777216, -1, hsv[2] < 0.5);
                    } else {
                        // 背景为暗色
                        backgroundColor = getResources().getColor(R.color.black);
                        swatchColor = swatch.e();
                        ShowMindFileActivity.applyBarTheme(ShowMindFileActivity.this, -1, -16777216, hsv[2] < 0.5);
                    }
                } else {
                    backgroundColor = getResources().getColor(R.color.black);
                    swatchColor = getResources().getColor(R.color.white);
                    ShowMindFileActivity.applyBarTheme(ShowMindFileActivity.this, -1, -16777216, false);
                }
            }
        });
    }

    public final void showColorPicker(int colorValue) {
        colorPicker = new ColorPickerDialog(this);
        colorPicker.setOnColorPickedListener((colorValue1, colorType) -> {
            // Black is taken as transparent white
            if (colorValue1 == 0) {
                colorValue1 = 0x00ffffff;
            }

            // Type 1 colours the text and type 2 the highlight. Other types only mark the colour.
            // Any pick sets hasColorChanged, which makes the next insert commit the edit.
            if (colorType == 1) {
                editText.applyTextColor(colorValue1);
                editText.applyChanges();
            } else if (colorType == 2) {
                editText.applyHighlightColor(colorValue1);
                editText.applyChanges();
            }
            colorPicker.markColor(colorValue1);
            hasColorChanged = true;
        });
        colorPicker.setCurrentColor(colorValue);
        colorPicker.show();
    }

    /**
     * A running edit is committed and closed first, even when the summary then cannot be inserted.
     */
    public final void insertSummary() {
        editView.resetTouchState();
        if (editMode) {
            if (editText.applyChanges() || hasColorChanged)
                commitEdit();
            editText.clearContent();
            editText.exitEditing();
        }

        if (!editView.canInsertSummary()) {
            showToast(getString(R.string.tip_cannot_insert_summary));
            return;
        }
        if (getDocument() == null)
            return;
        boolean flag = getDocument().getEditor().insertSummary(true);
        if (getDocument().getEditor().getSelectedShape() != null) {
            // In edit mode the editor is rebound to the new shape's text and scrolled into view.
            // Otherwise editing is started through the listener.
            if (flag) {
                if (editMode) {
                    currentTextObject = getDocument().getEditor().getSelectedShape().getTextObject();
                    if (currentTextObject != null) {
                        editText.setEDText(currentTextObject);
                        if (editView.getDocAider().getSelectedObject() != null)
                            editText.setObjId(editView.getDocAider().getSelectedObject().getObjectId());
                    }
                    focusSelectedNode();
                } else {
                    prepareInsert();
                    viewListener.onEditText(getDocument().getEditor().getSelectedShape().getTextObject());
                }
            }
        } else {
            showToast(getString(R.string.tip_click_shape));
        }
    }

    /**
     * May be null. Callers that can run after the document is gone check for it.
     */
    public EDDocument getDocument() {
        return DocumentHolder.current();
    }

    /**
     * Same steps as insertSummary. A shape that already has a callout returns without a toast.
     */
    public final void insertCallout() {
        editView.resetTouchState();
        if (editMode) {
            if (editText.applyChanges() || hasColorChanged)
                commitEdit();
            editText.clearContent();
            editText.exitEditing();
        }

        if (!editView.canInsertCallout()) {
            showToast(getString(R.string.tip_cannot_insert_callout));
            return;
        }
        if (getDocument() == null)
            return;

        if (getDocument().getEditor().getSelectedShape() != null) {
            if (getDocument().getEditor().getSelectedShape().hasCallout())
                return;
            getDocument().getEditor().insertCallout();

            if (editMode) {
                currentTextObject = getDocument().getEditor().getSelectedShape().getTextObject();
                if (currentTextObject != null) {
                    editText.setEDText(currentTextObject);
                    if (editView.getDocAider().getSelectedObject() != null)
                        editText.setObjId(editView.getDocAider().getSelectedObject().getObjectId());
                }
                focusSelectedNode();
            } else  {
                prepareInsert();
                viewListener.onEditText(getDocument().getEditor().getSelectedShape().getTextObject());
            }

        }  else {
            showToast(getString(R.string.tip_click_shape));
        }
    }

    @Override
    public void onEventIgnored(FileRestoreResult event) {}

    public final void saveFile() {
        // Any queued save for the same cloud path is cancelled before a new one is started.
        SaveManager.getInstance().cancel(getDocument().getMindFile().getCloudPath());
        SaveManager.getInstance().save(getDocument().getMindFile()).setCallback(new SaveTask.Callback() {
            @Override
            public void onResult(int requestCode, boolean success, boolean done, String content, String md5) {
                if (success) {
                    saving = false;
                    resetSaving(ShowMindFileActivity.this);
                    // When signed out, a successful save ends here, with no sync tag, share
                    // refresh or version.
                    if (!App.instance().isSignedIn()) {
                        clearSaving(ShowMindFileActivity.this);
                        return;
                    }
                    MindFile localfile =  App.instance().getFileDao().findByLocalPath(getDocument().getMindFile().getLocalPath(), String.valueOf(App.instance().getUserId()));
                    if (localfile != null) {
                        // The saved md5 becomes the sync tag, and state 1 is set on the table row.
                        // The row is then copied into the open document's file.
                        localfile.setSyncTag(md5);
                        localfile.setSyncState(1);
                        getDocument().getMindFile().copyFrom(localfile);
                    }
                    if (localfile != null && localfile.isShared()) {
                        eventListener.refreshShare(App.instance().getUserId(), App.instance().getToken(), localfile.getShareId());
                    }
                    // A version is saved only while the preference is 0. 0 is also the default
                    // when it is unset.
                    if (((Integer) PrefsUtil.get(App.instance().getContext(), "is_use_work_version", 0)) == 0) {
                        workVersionStore.saveVersion(App.instance().getUserId(), getDocument().getMindFile(), "", getDocument().getPages().size());
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failure handling waits for the final result. The document stays
                            // marked modified, and an empty message falls back to save_fail.
                            if (done) {
                                if(loadingLayer != null && loadingLayer.getVisibility() == View.VISIBLE)
                                    loadingLayer.setVisibility(View.GONE);
                                getDocument().setModified(true);

                                showSaveError(ShowMindFileActivity.this);
                                // No toast once saveDone is set.
                                if (!saveDone) {
                                    String toastTxt = content;
                                    if (ValidationUtil.isEmpty(content)) {
                                        toastTxt = getString(R.string.save_fail);
                                    }
                                    showToast(toastTxt);
                                }
                            }
                        }
                    });

                    if (done) {
                        saving = false;
                        if (editView != null)
                            editView.setModified(false);
                        resetSaving(ShowMindFileActivity.this);
                        clearSaving(ShowMindFileActivity.this);

                    }
                }
            }
        });
    }

}
