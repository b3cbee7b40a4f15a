package com.melnoro.mindmaster.view.app_view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import lib.mind.app.presenter.ActionListener;
import lib.mind.app.presenter.ContentPresenter;
import lib.mind.app.presenter.ContentPresenterImpl;
import lib.mind.app.presenter.FileActionListener;
import lib.mind.app.presenter.FileEventListener;
import lib.mind.app.presenter.FileManager;
import lib.mind.app.presenter.FileManagerImpl;
import lib.mind.app.presenter.FileOperateListener;
import lib.mind.app.presenter.MindSaver;
import lib.mind.app.presenter.MindSaverImpl;
import lib.mind.app.presenter.SaveListener;
import lib.mind.app.presenter.ShareListener;
import lib.mind.app.presenter.SyncListener;
import lib.mind.app.presenter.SyncPresenter;
import lib.mind.app.presenter.WorkVersionStore;
import lib.mind.app.presenter.WorkVersionStoreImpl;
import lib.mind.app.ui.ShareTargets;
import lib.mind.app.ui.base.App;
import lib.mind.app.ui.base.BaseActivity;
import lib.mind.app.ui.base.FileItem;
import lib.mind.app.ui.dialog.CommentDialog;
import lib.mind.app.ui.dialog.ExportPdfDialog;
import lib.mind.app.ui.dialog.HyperlinkDialog;
import lib.mind.app.ui.dialog.StyleDialog;
import lib.mind.app.ui.dialog.TagSelectDialog;
import lib.mind.app.ui.view.color.ColorPickerView;
import lib.mind.doc.event.DownloadResult;
import lib.mind.doc.event.FileDeleteResult;
import lib.mind.doc.event.FileEmptyResult;
import lib.mind.doc.event.FileRenameResult;
import lib.mind.doc.event.FileShareResult;
import lib.mind.doc.event.RecordsResult;
import lib.mind.doc.event.SaveResult;
import lib.mind.doc.event.ShareMeta;
import lib.mind.doc.event.ShareRequest;
import lib.mind.doc.event.StatusResult;
import lib.mind.doc.event.SyncResult;
import lib.mind.doc.event.ThumbnailResult;
import lib.mind.doc.model.Comment;
import lib.mind.doc.model.CommentList;
import lib.mind.doc.model.DocManager;
import lib.mind.doc.model.Document;
import lib.mind.doc.model.Hyperlink;
import lib.mind.doc.model.HyperlinkList;
import lib.mind.doc.model.LinkedShape;
import lib.mind.doc.model.Shape;
import lib.mind.doc.model.Tag;
import lib.mind.doc.model.TagList;
import lib.mind.doc.model.Topic;
import lib.mind.doc.model.find.FindFlag;
import lib.mind.doc.model.text.TextNode;
import lib.mind.doc.model.text.TextOptions;
import lib.mind.doc.model.util.DisplayUtil;
import lib.mind.net.callback.ProgressCallback;
import lib.mind.util.PrefsUtil;
import lib.mind.util.ScreenUtils;
import lib.mind.util.StatusBarUtils;
import lib.mind.widget.BottomSheet;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.ededit.KnifeEditText2;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.LongClickImagView;
import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShowMindFileActivity extends BaseActivity implements FileOperateListener, FileActionListener, View.OnClickListener, SyncListener, SaveListener, ActionListener, ShareListener {

    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public ImageView backView;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2;
    public ImageView ivShare;
    public BottomSheetBehavior<ConstraintLayout> mainSheet;
    public List<MindFile> fileList;
    public boolean searchMode;
    public ImageView addIcon;
    /**
     * When true, a completed save shows no success tip.
     */
    public boolean saveDone;
    public ImageView arrowView;
    public ExportPdfDialog exportPdfDialog;
    public View contentView;
    public ClearEditText searchInput;
    public ClearEditText replaceInput;
    public StyleDialog styleDialog;
    public View bottomDivider;
    public ImageView addButton;
    public ImageView boldButton;
    public ImageView applyButton;
    public ImageView backIcon;
    public KnifeEditText2 editText;
    public BottomSheet keyboardHelper;
    public int imageLoader;
    public ImageView dragBarView;
    public int backgroundColor2;
    public ColorPickerView colorPicker;
    public EDView editView;
    public View auxiliaryView;
    public FrameLayout loadingLayer;
    public FileManager presenter;
    public AppCompatImageView clearButton;
    public FileEventListener eventListener;
    public AppCompatImageView doneButton;
    public MindSaver mindSaver;
    public AppCompatImageView bgColorIcon;
    public int statusBarHeight;
    public ContentPresenter contentPresenter;
    public AppCompatImageView foreColorIcon;
    public int landscapeKeyboardHeight;
    public WorkVersionStore workVersionStore;
    /**
     * Last file name used for sharing, reused when a thumbnail result has no path.
     */
    public String imageNameWhenShare;
    public LongClickImagView decreaseIndentButton;
    /**
     * Finished uploads in the current share batch, shared by shareFileList and shareFileListAs and
     * reset to 0 when the batch completes.
     */
    public int pendingShareCount;
    public AppCompatImageView deleteButton;
    public AppCompatImageView underlineButton;
    public EDView.EditTextListener viewListener;
    public AppCompatImageView backIcon2;
    public FragmentManager fragmentManager;
    public ImageView backButton;
    /**
     * When true, a thumbnail result closes the activity instead of sharing.
     */
    public boolean needFinish;
    public ConstraintLayout bottomBar;
    /**
     * While true, the next successful thumbnail result starts a share and clears it.
     */
    public boolean pendingShareFile;
    /**
     * 分享到那个目标
     */
    public int shareTarget;
    public Handler handler;
    public List<FileItem> fileItems;
    public FrameLayout contentLayer;
    public Runnable pendingRunnable;
    public TagSelectDialog.PickCallback pickCallback;
    public TagSelectDialog imageSelector;
    public ImageView actionIconA;
    public SyncStateTask exportTask2;
    public ConstraintLayout sheetLayout;
    public ImageView actionIconB;
    public View bottomBar2;
    public ImageView actionIconC;
    public BottomSheetBehavior<ConstraintLayout> lowerSheetBehavior;
    public int currentTab = 0;

    /**
     * Uploads every path in lists, then shares the document once all uploads have finished. Cloud
     * files are shared by file id, others by the uploaded directory plus file name. An empty list
     * uploads nothing and shares nothing.
     */
    public void shareFileList(ShareRequest shareRequest, List<String> lists) {
        for (int i = 0; i < lists.size(); i++) {
            eventListener.uploadShareFile(lists.get(i), shareRequest, new ProgressCallback() {
                @Override
                public void onProgress(float i, float j, boolean finish, String state) {
                    if (finish) {
                        pendingShareCount++;
                        // onProgress can fire many times per upload; only calls with finish true
                        // count, and the share runs when the count equals lists.size(). The
                        // counter is reset afterwards so the next batch starts from zero.
                        if (pendingShareCount == lists.size()) {
                            String title = getDocument().getMindFile().getTitle();
                            String nickName = (String) PrefsUtil.get(ShowMindFileActivity.this, "nick_name", "");
                            String downPath = "Share" + File.separator + title + getString(R.string.emmx);
                            if (getDocument().getMindFile().isCloudFile()) {
                                eventListener.shareCloudFile(App.getInstance().getDataType(), getDocument().getMindFile().getFileId(), title, shareRequest.getTargetId(), 1);
                            } else {
                                eventListener.shareFile(App.getInstance().getDataType(), title, nickName, shareRequest.getDirectory() + shareRequest.getFileName(), downPath, shareRequest.getTargetId(), 1);
                            }
                            pendingShareCount = 0;
                        }

                    }
                }

                @Override
                public void onFailed() {
                    clearSaving(ShowMindFileActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorTip(getString(R.string.share_fail));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onRenameResult(FileRenameResult fileRenameResult) {

    }

    /**
     * Drops the first two elements of the path split on File.separator and keeps the rest, with a
     * trailing separator only if the input had one. A leading separator gives an empty first
     * element, so "/a/b/c.txt" becomes "b/c.txt", "a/b/c.txt" becomes "c.txt" and "/a/b/" becomes
     * "b/". Null, empty or fewer than three elements give "".
     */
    public final String trimLeadingPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String[] strings1 = path.split(File.separator);
        String result = "";
        for (int i = 2; i < strings1.length; i++) {
            result += strings1[i] + File.separator;
            if (i == strings1.length - 1) {
                if (path.lastIndexOf(File.separator) != path.length() - 1) {
                    result = result.substring(0, result.length() - 1);
                }
            }
        }

        return result;
    }

    /**
     * Builds a text node from the note editor's text, styled like the selected shape.
     */
    public final TextNode buildNoteTextNode() {
        // Returns null with no document or no selected shape. The node copies the shape's text
        // block, then its text is replaced by the editor content using the font, size and color of
        // the linked shape under the page theme.
        if (getDocument() == null) {
            return null;
        }
        Shape shape = getDocument().getEditor().getSelectedShape();
        if (shape == null) {
            return null;
        }
        TextNode textNode = new TextNode(App.getInstance().getRootPath(), shape.getTextBlock().getId());
        textNode.copyFrom(shape.getTextBlock());
        Editable text = editText.getText();
        LinkedShape linkedShape = shape.getLinkedShape();
        TextOptions options = new TextOptions();
        Document page = getDocument().getEditor().getCurrentPage();
        page.getTheme().fillTextOptions(DocManager.getInstance().getFontManager(), options, linkedShape.getFontName(),
                linkedShape.getFontSize(), linkedShape.getTextColor(page.getTheme().getColorScheme()), true);
        textNode.getRichText().setSpannedText(new SpannableString(text), DocManager.getInstance().getDefaultFont(), options, -TextNode.DEFAULT_WIDTH);
        return textNode;
    }

    @Override
    public void onRecordsResult(RecordsResult recordsResult) {

    }

    public final boolean isDropboxLinked() {
        // Linked means a non-empty "access-token" in the "dropbox-sample" preferences; mode 0 is
        // MODE_PRIVATE.
        return !TextUtils.isEmpty(getSharedPreferences("dropbox-sample", 0).getString("access-token", null));
    }

    /**
     * Same flow as shareFileList, driven by a ShareMeta. Both methods count with
     * pendingShareCount, so only one batch can be in flight at a time.
     */
    public void shareFileListAs(ShareMeta shareMeta, List<String> lists) {
        for (int i = 0; i < lists.size(); i++) {
            eventListener.uploadShareFileAs(lists.get(i), shareMeta, new ProgressCallback() {
                @Override
                public void onProgress(float i, float j, boolean finish, String state) {
                    if (finish) {
                        pendingShareCount++;
                        if (pendingShareCount == lists.size()) {
                            String title = getDocument().getMindFile().getTitle();
                            String nickName = (String) PrefsUtil.get(ShowMindFileActivity.this, "nick_name", "");
                            String downPath = "Share" + File.separator + title + getString(R.string.emmx);
                            if (getDocument().getMindFile().isCloudFile()) {
                                eventListener.shareCloudFile(App.getInstance().getDataType(), getDocument().getMindFile().getFileId(), title, shareMeta.getTargetId(), 1);
                            } else {
                                eventListener.shareFile(App.getInstance().getDataType(), title, nickName, shareMeta.getDirectory() + shareMeta.getFileName(), downPath, shareMeta.getTargetId(), 1);
                            }
                            pendingShareCount = 0;
                        }

                    }
                }

                @Override
                public void onFailed() {
                    clearSaving(ShowMindFileActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorTip(getString(R.string.share_fail));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onStatusResult(StatusResult statusResult) {

    }

    public void collapseToolSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public final int getSearchFlags() {
        // Each preference enables its flag only when stored as 1; with both set the result is
        // eRFF_Case | eRFF_Hidden.
        int flags = 0;
        int case_sensitive = (int) PrefsUtil.get(this, "content_case_sensitive", 0);
        int include_hide = (int) PrefsUtil.get(this, "content_include_hide", 0);
        if (case_sensitive == 1) {
            flags |= FindFlag.eRFF_Case.num();
        }
        if (include_hide == 1) {
            flags |= FindFlag.eRFF_Hidden.num();
        }
        return flags;
    }

    @Override
    public void onSyncResult(SyncResult syncResult) {

    }

    public final void collapseNodeSheet() {
        // Does nothing before the sheet is created, and leaves an already hidden sheet alone.
        if (bottomSheetBehavior2 == null) return;
        if (bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    public final void setMediaFolder(MindFile mindFile) {
        // A null file leaves the media folder unchanged; the path ends in a separator so file
        // names can be appended directly.
        if (mindFile != null)
            DocManager.getInstance().setMediaFolder(mindFile.getContentPath(App.getInstance().getRootPath()) + File.separator + getString(R.string.media_str) + File.separator);

    }

    @Override
    public void onDeleteResult(FileDeleteResult fileDeleteResult) {

    }

    public final void collapseNoteSheet() {
        if (sheetLayout != null && lowerSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            lowerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    public final void setStatusBar(boolean colored, boolean whiteIcons, boolean fitTop, int color) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 21) {
            // layout behind the status bar (LAYOUT_STABLE | LAYOUT_FULLSCREEN)
            getWindow().getDecorView().setSystemUiVisibility(1280);
            if (colored) {
                getWindow().setStatusBarColor(color);
            } else {
                // Color 0 is fully transparent, so content drawn behind the bar shows through.
                getWindow().setStatusBarColor(0);
            }
            if (Build.VERSION.SDK_INT >= 23 && !whiteIcons) {
                // adds LIGHT_STATUS_BAR for dark status bar icons
                getWindow().getDecorView().setSystemUiVisibility(9216);
            }
            if (fitTop) {
                // Content is laid out behind the status bar, so this pads it down by the bar
                // height.
                getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            }
        } else if (sdk >= 19) {
            Window window = getWindow();
            // FLAG_TRANSLUCENT_STATUS
            window.addFlags(67108864);
            View childAt = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
            // The old status bar view is removed before a new one is added, so repeated calls keep
            // a single colored view.
            StatusBarUtils.removeStatusBarView(this);
            StatusBarUtils.addStatusBarView(this, color, statusBarHeight);
            StatusBarUtils.setTopPadding(childAt, statusBarHeight);
            if (childAt != null) {
                ViewCompat.setFitsSystemWindows(childAt, false);
            }
            StatusBarUtils.fitContent(this, statusBarHeight);
        }
    }

    @Override
    public void onThumbnailResult(ThumbnailResult thumbnailResult) {
        // A share starts once per request: pendingShareFile is cleared here, and no share starts
        // when the activity is about to finish.
        if (thumbnailResult.isSuccess() && pendingShareFile && !needFinish) {
            pendingShareFile = false;
            String fileName = thumbnailResult.getPath();
            // An empty thumbnail path falls back to the name kept from the previous share, and a
            // usable name is kept for the next one.
            if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(imageNameWhenShare)) {
                fileName = imageNameWhenShare;
            }
            if (!TextUtils.isEmpty(fileName)) {
                imageNameWhenShare = fileName;
                // the first three targets need their app to be installed
                if (shareTarget < 3) {
                    if (!ScreenUtils.isAppInstalled(this, ShareTargets.packageNames[shareTarget])) {
                        showTip(getString(R.string.no_install_app));
                    } else {
                        hideLoadingView();
                        if (getDocument() != null) {
                            ShareTargets.share(ShowMindFileActivity.this, shareTarget, fileName, getDocument().getMindFile().getTitle(), getDocument().getMindFile().getContentPath(App.getInstance().getRootPath()) + "/" + getString(R.string.thumbnail_png));
                        }
                    }
                } else {
                    if (getDocument() != null) {
                        ShareTargets.share(ShowMindFileActivity.this, shareTarget, fileName, getDocument().getMindFile().getTitle(), getDocument().getMindFile().getContentPath(App.getInstance().getRootPath()) + "/" + getString(R.string.thumbnail_png));
                    }
                }
            }
            // Runs whenever a share was pending, even if no file name was found.
            eventListener.finishShare(App.getInstance().getDataType(), App.getInstance().getUserId());
        }
        if (needFinish) {
            // Closes with the document's index plus one, so 0 can only mean there was no document.
            finishWithResult(getDocument() != null ? getDocument().getMindFile().getIndex() + 1 : 0);
        }

        // Runs on every path, including failed thumbnails.
        hideLoadingView();

    }

    @Override
    public void onSaveResult(SaveResult saveResult) {
        // The SVG goes to main_svg under the save path; only this write's completion clears the
        // saving state and shows the tip.
        if (saveResult.isSuccess() && getDocument() != null && getDocument().getMindFile() != null) {
            presenter.writeFile(saveResult.getSvgData(), getDocument().getMindFile().getSavePath(App.getInstance().getRootPath()) + File.separator + getString(R.string.main_svg), new ProgressCallback() {

                @Override
                public void onProgress(float i, float j, boolean finish, String state) {
                    if (finish) {
                        clearSaving(ShowMindFileActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!saveDone) {
                                    // The offset is 50 dp in pixels, for example 150 at density 3.
                                    showTipAt(getString(R.string.tip_save_success), 0, (int) (DisplayUtil.getDensity() * 50.0F));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailed() {
                    clearSaving(ShowMindFileActivity.this);
                }
            });
            // Documents with more than one page also write the extra page data to more.zip; its
            // progress and failure are ignored.
            if (saveResult.getFileInfo().getPageCount() > 1) {
                presenter.writeFile(saveResult.getMoreData(), getDocument().getMindFile().getSavePath(App.getInstance().getRootPath()) + "/more.zip", new ProgressCallback() {
                    @Override
                    public void onProgress(float i, float j, boolean finish, String state) {
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        } else {
            // A failed save, or one with no document, only hides the loading view.
            hideLoadingView();
        }
    }

    public final void hideLoadingView() {
        // Visibility is checked on the calling thread and the change is posted to the UI thread,
        // so this can be called from background callbacks.
        FrameLayout layer = loadingLayer;
        if (layer != null && layer.getVisibility() == View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayer.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Requires a loaded document. Targets below 3 stop early when their app is missing; cloud
     * files ask for a cloud share folder keyed by file id, all others for the user's share folder.
     */
    public final void startShare() {
        int target = shareTarget;
        if (target < 3) {
            if (!ScreenUtils.isAppInstalled(this, ShareTargets.packageNames[target])) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearSaving(ShowMindFileActivity.this);
                        showTip(getString(R.string.no_install_app));
                    }
                });
                return;
            }
            if (getDocument().getMindFile().isCloudFile()) {
                eventListener.requestCloudShareFolder(App.getInstance().getDataType(), App.getInstance().getUserId(), getDocument().getMindFile().getFileId());
                return;
            }
        } else if (getDocument().getMindFile().isCloudFile()) {
            eventListener.requestCloudShareFolder(App.getInstance().getDataType(), App.getInstance().getUserId(), getDocument().getMindFile().getFileId());
            return;
        }
        eventListener.requestShareFolder(App.getInstance().getDataType(), App.getInstance().getUserId());
    }

    @Override
    public void onEmptyResult(FileEmptyResult fileEmptyResult) {

    }

    public final void collapseStyleSheet() {
        // Does nothing before the sheet is created, and leaves an already hidden sheet alone.
        if (mainSheet == null) return;
        if (mainSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mainSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    public final void showTagSelectDialog(Topic topic) {
        // The dialog edits its own list; the topic's tags change only if the dialog reports a
        // change when dismissed.
        TagList tagList = new TagList();
        tagList.addAll(topic.getTags());
        imageSelector = new TagSelectDialog(this);
        imageSelector.setTagList(tagList);
        imageSelector.show();
        imageSelector.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (imageSelector.isChanged()) {
                    List<Tag> tags = imageSelector.getTags();
                    getDocument().getEditor().setTags(tags);
                }
            }
        });
        // Lets the dialog pick any openable file; the result returns to this activity with request
        // code 5.
        pickCallback = () -> {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("*/*");
            intent.addCategory("android.intent.category.OPENABLE");
            startActivityForResult(intent, 5);
        };
        imageSelector.setPickCallback(pickCallback);
    }

    public final void exitSearchMode() {
        // No-op outside search mode; otherwise hides the keyboard helper, drops focus from both
        // fields and clears search results in the view.
        if (!searchMode) {
            return;
        }
        searchMode = false;
        keyboardHelper.hide();
        searchInput.clearFocus();
        replaceInput.clearFocus();
        EDView view = editView;
        if (view != null) {
            view.clearSearch();
        }
    }

    public final void showCommentDialog(Topic topic) {
        CommentList commentList = new CommentList();
        commentList.addAll(topic.getComments());
        CommentDialog dialog = new CommentDialog(this);
        dialog.setCommentList(commentList);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (dialog.isChanged()) {
                    List<Comment> comments = dialog.getComments();
                    // The editor receives the comments in the reverse of the dialog's order.
                    Collections.reverse(comments);
                    getDocument().getEditor().setComments(comments);
                }
            }
        });
    }

    @Override
    public void onShareLinkResult(FileShareResult fileShareResult) {

    }

    @Override
    public void onDownloadResult(DownloadResult downloadResult) {

    }

    public final void initPresenters() {
        // Copy-on-write lets the list be iterated while other threads modify it.
        fileList = new CopyOnWriteArrayList<>();
        presenter = new FileManagerImpl(this);
        eventListener = new FileEventListener(this);
        new SyncPresenter(this, this);
        mindSaver = new MindSaverImpl(this);
        workVersionStore = new WorkVersionStoreImpl(this);
        contentPresenter = new ContentPresenterImpl(this);
        ScreenUtils.initScreen(this);
        ScreenUtils.initDensity(this);
        // Bound to the looper of the calling thread, which then runs the polling task.
        handler = new Handler();
        // checks every second whether the document changed and runs the task if so
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                if (editView != null && getDocument() != null && getDocument().isModified()) {
                    exportTask2 = new SyncStateTask();
                    // A new task is created on each tick; exportTask2 holds only the latest.
                    exportTask2.execute(new MindFile[0]);
                }
                // Reposts itself unconditionally, so polling continues until the callbacks are
                // removed from handler.
                handler.postDelayed(this, 1000L);
            }
        };
        handler.postDelayed(pendingRunnable, 1000L);
        mindSaver.loadUserInfo(App.getInstance().getDataType(), App.getInstance().getUserId());
    }

    public final void showHyperlinkDialog(Topic topic) {
        HyperlinkList hyperlinkList = new HyperlinkList();
        hyperlinkList.addAll(topic.getHyperlinks());
        HyperlinkDialog dialog = new HyperlinkDialog(this);
        dialog.setHyperlinkList(hyperlinkList);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // Hyperlinks are written back only when the dialog reports a change.
                if (dialog.isChanged()) {
                    Vector<Hyperlink> hyperlinks = dialog.getHyperlinks();
                    getDocument().getEditor().setHyperlinks(hyperlinks);
                }
            }
        });
    }
}
