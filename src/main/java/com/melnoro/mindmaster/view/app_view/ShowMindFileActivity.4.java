package com.melnoro.mindmaster.view.app_view;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import app.mind.client.listener.ContentPresenter;
import app.mind.client.listener.EditListener;
import app.mind.client.listener.FileManager;
import app.mind.client.listener.FileOperateListener;
import app.mind.client.listener.SearchResultListener;
import app.mind.client.listener.ShareListener;
import app.mind.client.listener.SyncListener;
import app.mind.client.listener.ThemeListener;
import app.mind.client.listener.UserInfoListener;
import app.mind.client.ui.base.App;
import app.mind.client.ui.base.BaseActivity;
import app.mind.client.ui.base.ListItem;
import app.mind.client.ui.panel.ContentPanel;
import app.mind.client.ui.panel.MenuPanel;
import app.mind.client.ui.panel.ToolPanel;
import app.mind.client.ui.record.OpenedFileRegistry;
import app.mind.client.ui.widget.color.ColorPickerPanel;
import app.mind.editor.AppConfig;
import app.mind.editor.EditMode;
import app.mind.editor.event.FileOperateResult;
import app.mind.editor.event.FileSearchResult;
import app.mind.editor.event.FileSyncResult;
import app.mind.editor.model.DocumentManager;
import app.mind.editor.model.SvgGlobals;
import app.mind.editor.model.display.DisplayUtil;
import app.mind.editor.model.history.UndoState;
import app.mind.editor.model.text.RichText;
import app.mind.sheet.BottomSheet;
import app.mind.util.FileUtil;
import app.mind.util.PrefsUtil;
import app.mind.util.StringUtil;
import app.mind.util.ZipUtil;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.data.Template;
import com.melnoro.edbean.ededit.KnifeEditText2;
import com.melnoro.edbean.edobject.EDDocument;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowMindFileActivity extends BaseActivity implements EditListener, FileOperateListener, View.OnClickListener, ThemeListener, SearchResultListener, SyncListener, ShareListener {
    public ImageView backButton;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public ImageView backIcon;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2;
    public Snackbar snackbar;
    public ImageView backView;
    public List<MindFile> fileList;
    public ImageView ivRedo;
    public LinearLayout replaceBar;
    public ImageView ivMore;
    public TextView firstTab;
    public ImageView ivShare;
    public TextView replaceTab;
    public ImageView leftTabIcon;
    public TextView countText;
    public ImageView rightTabIcon;
    public ImageView boldButton;
    public ClearEditText searchInput;
    public ContentPanel contentAdjuster;
    public View coverView;
    public TextView editModeText;
    public ImageView ivPagePrev;
    public ImageView ivInsertTool;
    public ImageView ivFormatTool;
    public ImageView clearSearchButton;
    public KnifeEditText2 editText;
    public ImageView clearSearchButton2;
    public ConstraintLayout contentLayout;
    public BottomSheet keyboardHelper;
    public View auxiliaryView;
    public AppCompatImageView addVoiceIcon;
    public boolean isReady;
    public AppCompatImageView addSameIcon;
    public AppCompatImageView cancelButton;
    public int backgroundColor;
    public ImageView addVoiceView;
    public int lastBackgroundColor;
    public ImageView addIcon;
    public int backgroundColor2;
    public ImageView addSubView;
    public ColorPickerPanel colorPicker;
    public EDView editView;
    public View bottomDivider;
    public FrameLayout loadingLayer;
    public FileManager presenter;
    public UserInfoListener eventListener;
    public AppCompatImageView barIconStart;
    public ContentPresenter contentPresenter;
    public AppCompatImageView barIconCenter;
    public EDView.EditTextListener viewListener;
    public AppCompatImageView barIconEnd;
    public CoordinatorLayout opeMenuLayout;
    public FragmentManager fragmentManager;
    public RichText currentTextObject;
    public FrameLayout layoutContainer;
    public List<ListItem> fileItems;
    public MenuPanel activeMenuDialog;
    public ScrollFrameLayout scrollLayout;
    public ImageView arrowView;
    public ImageView addOtherIcon;
    public SyncStateTask exportTask2;
    public ImageView deleteButton2;
    public ImageView applyButton;
    public ImageView addButton;
    public int currentTab = 0;

    // Gives the opened file a free name when another listed file already uses its path.
    public final void resolveFileNameConflict() {
        if (DocumentManager.getCurrent() == null) {
            return;
        }
        MindFile mindFile = DocumentManager.getCurrent().getMindFile();
        if (mindFile == null) {
            return;
        }
        // The cloud id is copied from the stored record for this path and user, so a cloud-linked
        // file is not seen as a conflict below.
        MindFile mFile = App.getInstance().getFileDatabase().findByPath(mindFile.getLocalPath(), App.getInstance().getUserId() + "");
        if (mFile != null && !TextUtils.isEmpty(mFile.getCloudId())) {
            mindFile.setCloudId(mFile.getCloudId());
        }
        OpenedFileRegistry.getInstance().addPath(mindFile.getFilePath());
        // Snapshot of listed names used by the loop below. It is not updated when a rename
        // happens.
        List<String> eList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            eList.add(fileList.get(i).getFileName());
        }


        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).getFilePath().equals(mindFile.getFilePath())) {
                // A path match with the same non-empty cloud id is the same file, not a conflict.
                if (!TextUtils.isEmpty(mindFile.getCloudId()) && fileList.get(i).getCloudId().equals(mindFile.getCloudId())) {
                    continue;
                }
                if (!OpenedFileRegistry.getInstance().isRegistered(mindFile)) {
                    String mPath = mindFile.getFilePath();
                    // The file name must contain a '.', and the path must contain a '/'. The
                    // substrings below cut at these indexes.
                    int index2 = mindFile.getFileName().lastIndexOf(".");
                    int index = mindFile.getFilePath().lastIndexOf("/");
                    String name = mindFile.getDisplayName();
                    String base = FileUtil.getRootPath(App.getInstance().getAppContext());
                    int n = 1;
                    // The first pass tests the unchanged display name and path. After that,
                    // "Plan.emmx" becomes "Plan(1)" plus the R.string.emmx suffix, then "Plan(2)"
                    // and so on, until the name is not listed and no file exists at root plus
                    // path.
                    while (eList.contains(name) || (new File(base + mPath)).exists()) {
                        name = mindFile.getFileName().substring(0, index2) + "(" + n + ")" + App.getStringRes(R.string.emmx);
                        mPath = mindFile.getFilePath().substring(0, index) + "/" + name;
                        n++;
                    }
                    // Paths are passed with the leading part trimmed.
                    presenter.rename(App.getInstance().getUserId(), trimLeadingPath(mindFile.getFilePath()), trimLeadingPath(mPath));
                }
                // Only the first entry with a matching path is handled.
                break;
            }
        }
        // The file is saved whether or not a rename happened.
        saveFile();
    }

    public final void refreshEditModeViews() {
        // Any open bubble is dismissed first so it does not stay over views that are about to
        // hide.
        if (editView != null) {
            editView.dismissBubble();
        }

        // Edit mode shows the editing tools. View mode hides them and shows the mode label
        // instead.
        if (EditMode.isEnabled()) {
            rightTabIcon.setVisibility(View.VISIBLE);
            addOtherIcon.setVisibility(View.VISIBLE);
            leftTabIcon.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            ivFormatTool.setVisibility(View.VISIBLE);
            ivInsertTool.setVisibility(View.VISIBLE);
            boldButton.setVisibility(View.GONE);
            editModeText.setVisibility(View.GONE);

        } else {
            rightTabIcon.setVisibility(View.GONE);
            addOtherIcon.setVisibility(View.GONE);
            leftTabIcon.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            ivFormatTool.setVisibility(View.GONE);
            ivInsertTool.setVisibility(View.GONE);
            boldButton.setVisibility(View.VISIBLE);
            editModeText.setVisibility(View.VISIBLE);

            // Leaving edit mode resets the tabs to the first one and collapses every sheet.
            firstTab.setSelected(true);
            replaceTab.setSelected(false);
            replaceBar.setVisibility(View.GONE);
            collapseNodeSheet();
            collapseNoteSheet();
            collapseToolSheet();

            applyButton.setVisibility(View.GONE);
            ivRedo.setVisibility(View.GONE);
            deleteButton2.setVisibility(View.GONE);
            ivMore.setVisibility(View.GONE);
        }


        if (activeMenuDialog != null) {
            activeMenuDialog.close();
        }

        // Undo and redo buttons are re-synced with the document's history after the mode switch.
        if (DocumentManager.getCurrent() != null) {
            UndoState textData = DocumentManager.getCurrent().getDocAider().getUndoState();
            if (textData != null) {
                updateActionButtons(textData.canUndo(), textData.canRedo());
            }
        }

    }

    public final void startSearch() {
        hideSoftKeyboard();
        String search = searchInput.getText().toString();
        if (StringUtil.isBlank(search)) {
            DocumentManager.getCurrent().getDocAider().clearSearchResult();
            updateSearchCount(0);
            return;
        }
        // This static flag from ToolPanel is consumed here, so the reset runs at most once per
        // request.
        if (ToolPanel.needResetSearch) {
            ToolPanel.needResetSearch = false;
            if (getDocument() == null) {
                return;
            }
            getDocument().getDocAider().resetSearchState();
        }

        if (getDocument() == null) {
            return;
        }
        // The search count is set to 1 after a search and to 0 after clearing.
        getDocument().getDocAider().search(search, getSearchFlags());
        updateSearchCount(1);
    }

    @Override
    public void onFileSearch(FileSearchResult fileSearchResult) {

    }

    public final void applyTextEdit() {
        // The edit is pushed only when the editor reports a change. The stored text object is
        // updated before the view gets the new one.
        if (editText != null && editText.isTextChanged()) {
            RichText editObj = buildTextNodeDocument();
            if (editObj == null) {
                return;
            }
            currentTextObject.copyFrom(editObj);
            editView.applyTextObject(editObj);
        }
    }

    public final void loadDocument() {
        // Static SVG state is reset before a new document is built.
        isReady = false;
        SvgGlobals.reset();
        Intent intent = getIntent();
        if (intent == null || !App.getInstance().isInitialized()) {
            finishWithResult(0);
            return;
        }
        int type = 0;
        // 3 combines FLAG_GRANT_READ_URI_PERMISSION (1) and FLAG_GRANT_WRITE_URI_PERMISSION (2).
        // setFlags replaces every other flag on the intent.
        intent.setFlags(3);
        String typeId = intent.getType();
        MindFile mindFile = null;
        // An in-app launch carries no MIME type and no data, only extras. Anything else is treated
        // as an external open of an .emmx file.
        if (typeId == null && intent.getData() == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                type = bundle.getInt(getString(R.string.OpenType_str), 0);
                mindFile = (MindFile) bundle.getParcelable(getString(R.string.MindFile_str));
            } else {
                type = intent.getIntExtra(getString(R.string.OpenType_str), 0);
                mindFile = intent.getParcelableExtra(getString(R.string.MindFile_str));
            }
            if (mindFile == null) {
                finishWithResult(0);
                return;
            }
            // Marks that the document was opened from inside the app.
            App.getInstance().openedInApp = true;
        } else {
            Uri uri = intent.getData();

            // Some senders put the URI only in ClipData, so the first clip item is the fallback.
            if (uri == null && intent.getClipData() != null) {
                ClipData.Item item = intent.getClipData().getItemAt(0);
                if (item != null) {
                    uri = item.getUri();
                }
            }

            if (uri == null) {
                finishWithResult(0);
                return;
            }
            String path = FileUtil.getPathFromUri(this, uri, false);
            // Only paths ending in .emmx are accepted. Everything else closes the activity.
            if (!TextUtils.isEmpty(path) && path.endsWith(".emmx")) {
                File pFile = new File(path);
                if (!pFile.exists()) {
                    finishWithResult(0);
                }
                boolean result = importMindFile(pFile);
                if (!result) {
                    finishWithResult(0);
                }
            } else {
                finishWithResult(0);
                return;
            }
            type = 1;
        }

        if (mindFile == null) {
            finishWithResult(0);
            return;
        }

        MindFile autoMindFile = mindFile.clone();
        EDDocument doc = DocumentManager.create(this);
        // This must be set before wiring the view. Later steps and callbacks read the document
        // through DocumentManager.getCurrent().
        DocumentManager.setCurrent(doc);
        editView.setDocAider(doc.getDocAider());
        doc.getDocAider().setViewListener(editView.getViewListener());

        setMediaFolder(mindFile);
        // Open type 0 creates a new document with version "9.0" and reports CREATE. Other types
        // open existing content.
        if (type == 0) {
            doc.setMindFile(mindFile);
            doc.setVersion("9.0");
            Bundle bundle = intent.getExtras();
            Template template = bundle != null ? bundle.getParcelable(getString(R.string.Template_str)) : intent.getParcelableExtra(getString(R.string.Template_str));
            // A template is applied only when both its theme id and layout id are non-zero.
            if (template != null && template.themeId != 0 && template.layoutId != 0) {
                doc.getDocAider().applyTemplate(this, template);
            }
            editView.focusTopShape();
            notifyFileAction(AppConfig.FileAction.CREATE);
        } else {
            boolean isRecovery = false;
            // Unpacked content is missing or invalid, so it is rebuilt from the local archive. An
            // empty archive cannot be recovered.
            if (!autoMindFile.hasValidContent(App.getInstance().getAppContext())) {
                if (FileUtil.getFileSize(new File(autoMindFile.getLocalPath())) == 0) {
                    finishWithResult(0);
                    return;
                }
                // Old content is removed first so files from a previous unpack do not mix with the
                // new one.
                FileUtil.delete(autoMindFile.getContentPath(App.getInstance().getAppContext()));
                if (!ZipUtil.unzip(autoMindFile.getLocalPath(), autoMindFile.getContentPath(App.getInstance().getAppContext()))) {
                    // For a file with sync state 1, a failed unzip also removes the local archive
                    // and its content folder.
                    if (autoMindFile != null && autoMindFile.getSyncState() == 1) {
                        FileUtil.delete(autoMindFile.getContentPath(App.getInstance().getAppContext()));
                        FileUtil.delete(autoMindFile.getLocalPath());
                    }

                    finishWithResult(0);
                    return;
                }
                if (autoMindFile == null) {
                    return;
                }
                mindFile.refreshEncryption(App.getInstance().getAppContext());
                isRecovery = true;

            }
            if (DocumentManager.getCurrent() == null) {
                finishWithResult(0);
                return;
            }
            // A recovered document is opened the same way as open type 3.
            doc.open(mindFile, type == 3 || isRecovery);
            saveRecentView();
            // Shared files in storage mode 1 or 2 also report CREATE after opening.
            if (mindFile.getShareState() == 1 && (mindFile.getStorageMode() == 1 || mindFile.getStorageMode() == 2)) {
                notifyFileAction(AppConfig.FileAction.CREATE);
            }
        }
        doc.getDocAider().loadHashData();
        doc.getDocAider().checkVersion();
        doc.getDocAider().checkShapes();

        // The storage path is deleted once the document has been opened.
        FileUtil.delete(mindFile.getStoragePath(App.getInstance().getAppContext()));
        // isReady is false from the start of this method until here, so other code can tell a
        // half-loaded document.
        isReady = true;
        // Listeners get the user only after the document is marked ready.
        eventListener.onUserChanged(App.getInstance().getUserId(), App.getInstance().getToken());

        initPageFragment();
        initFragments();
        initSaveAsFragment();

        if (viewListener != null) {
            viewListener.onDocumentReady();
        }
        // The dialog, snackbar and intro are posted to the UI thread after loading finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long usedSpace = (long) PrefsUtil.get(ShowMindFileActivity.this, "used_storage", 0L);
                long maxSpace = (long) PrefsUtil.get(ShowMindFileActivity.this, "max_storage", 0L);
                // Warns when max minus used is at most 1024 * 1024 = 1,048,576. If neither pref
                // was ever written, both read 0, so the difference of 0 also shows the snackbar.
                if (maxSpace - usedSpace <= 1024 * 1024) {
                    // The snackbar is built once and reused on later loads.
                    if (snackbar == null) {
                        Snackbar sP = Snackbar.make(opeMenuLayout, R.string.tip_will_not_enough_space, Snackbar.LENGTH_INDEFINITE);
                        sP.setActionTextColor(getResources().getColor(R.color.fill_color_default));
                        sP.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchActivity(ShowMindFileActivity.this, UnlockActivity.class, null);
                            }
                        });
                        snackbar = sP;
                        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setMaxLines(6);
                    }
                    snackbar.show();
                }

                // For a newer-version document, touch stays off until the user confirms. Cancel
                // closes the activity.
                if (getDocument() != null && getDocument().isHigherVersion()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowMindFileActivity.this);
                    builder.setMessage(getString(R.string.tip_open_hign_version_doc));
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(0);
                        }
                    });
                    builder.setPositiveButton(getString(R.string.tip_determine), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2, int which) {
                            if (dialog2 != null) {
                                dialog2.dismiss();
                            }
                            editView.onDocLoaded();
                            editView.enableTouch();

                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // AlertDialog creates its buttons only on show(), so they are styled after it.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.fill_color_default));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.fill_color_default));
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                } else {
                    editView.onDocLoaded();

                    // The legacy layout refresh runs only on API 19 and lower.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        DocumentManager.getCurrent().getDocAider().refreshLegacyLayout();
                    }

                    if (App.introEnabled) {
                        int isShow = (Integer) PrefsUtil.get(App.getInstance().getAppContext(), "is_show_intro_edit", 0);
                        // The intro pref equal to 1 enables touch and returns early, so
                        // onDocumentShown is not called on that path.
                        if (isShow == 1) {
                            editView.enableTouch();
                            return;
                        }
                        collapseOptionsSheet();
                        // While the intro runs, touch is not enabled here.
                        showEditIntro(ShowMindFileActivity.this, 100);
                    } else {
                        if (getDocument() != null) {
                            if (getDocument().getMindFile().getSyncState() == 0) {
                                if (bottomSheetBehavior != null) {
                                    // 50 dp in pixels, for example 150 px at density 3.0.
                                    bottomSheetBehavior.setPeekHeight((int) (DisplayUtil.getDensity() * 50));
                                    collapseOptionsSheet();
                                }
                            }
                        }
                        editView.enableTouch();
                    }

                    onDocumentShown(ShowMindFileActivity.this);
                }
            }
        });
    }


    @Override
    public void onFileSync(FileSyncResult fileSyncResult) {

    }

    /**
     * Tinting runs on the UI thread, so this may be called from any thread.
     */
    public final void applyThemeColors(int color, int fillColor, boolean isWhite) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 is opaque white (0xFFFFFFFF) and -16777216 is opaque black (0xFF000000),
                // matching Color.WHITE and Color.BLACK.
                backButton.setColorFilter(isWhite ? -1 : -16777216);
                applyButton.setColorFilter(isWhite ? -1 : -16777216);
                deleteButton2.setColorFilter(isWhite ? -1 : -16777216);
                addButton.setColorFilter(isWhite ? -1 : -16777216);
                arrowView.setColorFilter(isWhite ? -1 : -16777216);
                addOtherIcon.setColorFilter(isWhite ? -1 : -16777216);
                editModeText.setTextColor(isWhite ? Color.WHITE : Color.BLACK);
                backIcon.setColorFilter(!isWhite ? Color.BLACK : Color.WHITE);

                addIcon.setColorFilter(backgroundColor);
                addSubView.setColorFilter(backgroundColor);

                showSaveError(ShowMindFileActivity.this);
                addVoiceIcon.setColorFilter(color);
                addSameIcon.setColorFilter(color);
                cancelButton.setColorFilter(color);

                backView.setColorFilter(backgroundColor2);
                ivMore.setColorFilter(backgroundColor2);
                ivRedo.setColorFilter(backgroundColor2);
                ivShare.setColorFilter(backgroundColor2);
                ivPagePrev.setColorFilter(backgroundColor2);
                boldButton.setColorFilter(backgroundColor2);
                ivFormatTool.setColorFilter(backgroundColor2);

                // The dimmed tab color lowers HSV value by 0.2. A white bar (0, 0, 1.0) becomes
                // (0, 0, 0.8), a light gray. A black bar (0, 0, 0) goes to -0.2, which is why the
                // black check below tests for at most 0.
                float[] backHsv = new float[3];
                Color.colorToHSV(backgroundColor2, backHsv);
                backHsv[2] -= 0.2f;
                int packColor = Color.HSVToColor(backHsv);
                // a black icon color cannot be darkened, so a fixed dim color is used instead
                boolean isBlackTheme = (backHsv[0] == 0) && (backHsv[1] == 0) && (backHsv[2] <= 0);

                addVoiceView.setColorFilter(fillColor);
                addIcon.setColorFilter(fillColor);
                addSubView.setColorFilter(fillColor);


                if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    // The selected tab keeps the bar color and the other tab is dimmed. Both use
                    // the bar color when the second sheet is hidden.
                    if (currentTab <= 0) {
                        leftTabIcon.setColorFilter(backgroundColor2);
                        rightTabIcon.setColorFilter(isBlackTheme ? getResources().getColor(R.color.fill_color_303030) : packColor);
                    } else {
                        leftTabIcon.setColorFilter(isBlackTheme ? getResources().getColor(R.color.fill_color_303030) : packColor);
                        rightTabIcon.setColorFilter(backgroundColor2);
                    }
                } else {
                    rightTabIcon.setColorFilter(backgroundColor2);
                    leftTabIcon.setColorFilter(backgroundColor2);
                }
                refreshThemeTint(ShowMindFileActivity.this);
                // Remembers which bar color the icons were last tinted with.
                lastBackgroundColor = backgroundColor2;
            }
        });
    }

    public final void startSearchWithOption() {
        hideSoftKeyboard();
        String search = searchInput.getText().toString();
        if (StringUtil.isBlank(search)) {
            DocumentManager.getCurrent().getDocAider().clearSearchResult();
            updateSearchCount(0);
            return;
        }
        if (ToolPanel.needResetSearch) {
            ToolPanel.needResetSearch = false;
            if (getDocument() == null) {
                return;
            }
            getDocument().getDocAider().resetSearchState();
        }

        if (getDocument() == null) {
            return;
        }
        // Same as startSearch, except that searchWithOption is called with the extra flag true.
        getDocument().getDocAider().searchWithOption(search, getSearchFlags(), true);
        updateSearchCount(1);
    }

    @Override
    public void onFileOperate(FileOperateResult fileOperateResult) {

    }
}
