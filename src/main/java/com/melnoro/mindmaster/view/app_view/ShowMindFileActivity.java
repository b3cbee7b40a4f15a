/*
 * Runs the editing screen for one mind-map document. onCreate binds the views and hands
 * loadDocument to a worker thread, which imports or unpacks the file, puts a new EDDocument into
 * DocumentHolder and wires it to the EDView; later code reaches it through getDocument(). Toolbar
 * clicks arrive in onClick, text and selection events in the listeners from initEditListeners, and
 * styling goes through six fragments indexed by currentTab. startSave picks an AsyncTask inner
 * class by sync state; each writes the file, updates its database row, then syncs, uploads, shares
 * or finishes according to its SaveAction. The shared flags saving, exitPending, saveDone and
 * isReady gate exit, toasts and guarded actions.
 */
package com.melnoro.mindmaster.view.app_view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;


import com.dropbox.core.v2.files.FileMetadata;
import app.kit.core.action.Action;
import app.kit.core.event.LinkEvent;
import app.kit.core.event.SyncEvent;
import app.mindmap.layout.Topic;
import app.kit.core.model.text.TextObject;
import app.file2.FileStore;
import app.kit.sheet.BottomSheet;
import app.kit.ui.listener.ContentPresenter;
import app.kit.ui.listener.DocumentController;
import app.kit.ui.listener.EditorListener;
import core.common.app.file.FileOperateListener;
import app.kit.ui.listener.MindSaver;
import app.kit.ui.listener.PageController;
import app.editor.control.PageListener;
import app.kit.ui.listener.ShareListener;
import app.kit.ui.listener.SheetListener;
import app.kit.ui.listener.StyleListener;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.analytics3.BaseFragment;
import app.kit.ui.view.dialog.ImageSelector;
import app.kit.ui.view.dialog.LoadingDialog;
import app.kit.ui.view.dialog.SaveAsFragment;
import app.community.home.ShareDialog;
import app.kit.ui.view.fragment.ToolFragment;
import app.view.popup.TipPopup;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.ededit.KnifeEditText2;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.LongClickImagView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import java.util.List;
import android.os.Build;
import android.text.TextUtils;
import app.mind.common.ui.panel.PagePanel;
import androidx.core.graphics.ColorUtils;
import app.util.FileUtils;
import com.melnoro.edbean.data.RecentView;
import java.io.File;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import mind.core.app.ui.base.BasePanel;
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
import core.shared.mind.model.DocumentHolder;
import app.mindmap.layout.Shape;
import mind.core.doc.model.TopicKinds;
import core.mindmap.editor.model.geometry.PooledPath;
import core.mindmap.editor.model.geometry.OutlineBuilder;
import mind.core.doc.share.ShareBean;
import app.util.PrefsUtils;
import com.melnoro.edbean.edobject.EDDocument;
import java.util.ArrayList;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import app.mind.client.listener.FileManager;
import app.search.settings.v1.SearchSettingDialog;
import app.mind.client.ui.record.OpenedFileRegistry;
import app.mindmap.core.AppConfig;
import app.mind.editor.EditMode;
import app.mind.editor.event.FileOperateResult;
import app.mind.editor.event.FileSearchResult;
import app.mind.editor.event.FileSyncResult;
import app.mind.editor.model.SvgGlobals;
import app.mind.editor.model.history.UndoState;
import app.mind.editor.model.text.RichText;
import app.util.TextUtil;
import app.util.ZipArchiver;
import com.melnoro.edbean.data.Template;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import mind.core.app.contract.FileEventListener;
import mind.core.app.contract.FileRepository;
import app.theme.ThemeColors;
import mind.core.app.ui.dialog.TipMessageFragment;
import mind.core.app.ui.style.BoundaryStyleFragment;
import mind.core.app.ui.style.MapStyleFragment;
import mind.core.app.ui.style.PageStyleFragment;
import mind.core.app.ui.style.RelationStyleFragment;
import mind.core.app.ui.style.SummaryStyleFragment;
import mind.core.app.ui.style.TopicStyleFragment;
import app.util.DeviceState;
import mind.core.engine.event.FileCreateResult;
import mind.core.engine.event.FileDeleteResult;
import mind.core.engine.event.FileMoveResult;
import mind.core.engine.event.FileRenameResult;
import mind.core.engine.event.FileShareResult;
import mind.core.engine.event.SharePrepareResult;
import mind.core.engine.model.BasePage;
import mind.core.engine.model.Page;
import mind.core.engine.model.RenderOptions;
import core.mindmap.editor.model.TouchOps;
import mind.core.engine.model.UndoStack;
import mind.core.engine.model.Workspace;
import app.util.BitmapUtils;
import app.thread.TaskExecutor;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.app_view.signin.SignInActivity;
import java.io.IOException;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import com.melnoro.mindmaster.view.app_view.main_page.MainPageActivity;
import lib.mind.app.contract.PagePresenter;
import lib.mind.app.ui.ThemeConfig;
import lib.mind.app.ui.dialog.ExportFreeDialog;
import app.account2.state.MessageBus;
import lib.mind.model.cloud.CloudFile;
import lib.mind.model.doc.edit.Editor;
import lib.mind.model.result.DeviceListResult;
import lib.mind.model.result.FileCopyResult;
import lib.mind.model.result.FileLoadResult;
import lib.mind.model.result.FileOperateCallback;
import lib.mind.model.result.FileStatusResult;
import lib.mind.util.FileCompare;
import app.util.ScreenUtils;
import app.executor.ThreadPools;
import android.text.Editable;
import android.text.SpannableString;
import android.view.Window;
import androidx.core.view.ViewCompat;
import lib.mind.app.presenter.ContentPresenterImpl;
import lib.mind.app.presenter.FileManagerImpl;
import lib.mind.app.presenter.MindSaverImpl;
import lib.mind.app.presenter.SyncPresenter;
import lib.mind.app.presenter.WorkVersionStore;
import lib.mind.app.presenter.WorkVersionStoreImpl;
import lib.mind.app.ui.ShareTargets;
import lib.mind.app.ui.dialog.CommentDialog;
import lib.mind.app.ui.dialog.HyperlinkDialog;
import lib.mind.app.ui.dialog.StyleDialog;
import lib.mind.app.ui.dialog.TagSelectDialog;
import lib.mind.doc.event.DownloadResult;
import lib.mind.doc.event.FileEmptyResult;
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
import lib.mind.doc.model.Tag;
import lib.mind.doc.model.TagList;
import lib.mind.doc.model.find.FindFlag;
import lib.mind.doc.model.text.TextNode;
import lib.mind.doc.model.text.TextOptions;
import lib.mind.net.callback.ProgressCallback;
import app.util.StatusBarUtils;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.webkit.WebView;
import androidx.lifecycle.Observer;
import com.melnoro.mindmaster.view.ocr.OcrResultActivity;
import java.util.Timer;
import java.util.TimerTask;
import mindmap.app.listener.ViewStateListener;
import app.account2.state.EventBus;
import mindmap.app.ui.dialog.BottomSheetHelper;
import mindmap.app.ui.dialog.SearchSettingsFragment;
import mindmap.app.ui.panel.PanelFragment;
import mindmap.common.ResourceLoader;
import mindmap.engine.EditModeConfig;
import mindmap.engine.model.DocUpdater;
import mindmap.engine.model.text.EdText;
import app.main.util.NetworkUtils;
import app.core.util.thread.ThreadPool;
import com.melnoro.mindmaster.view.custom_view.LockBottomSheetBehavior;
import core.mindmap.editor.model.DocConstants;
import app.core.model.event.ResultEvent;
import app.core.model.event.ShareEvent;
import app.core.ui.contract.EditController;
import app.core.ui.view.widget.tip.TipPopupBuilder;
import android.content.Context;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import androidx.fragment.app.FragmentTransaction;
import app.util.TimeUtils;
import lib.mind.doc.model.Fill;
import lib.mind.doc.model.ShapeImage;
import lib.mind.doc.model.ShapeLink;
import app.format.types.ElementId;
import lib.mind.doc.model.text.EDText;
import lib.mind.ui.listener.FileCallback;
import lib.mind.ui.view.dialog.DialogController;
import lib.mind.ui.view.dialog.ExportDialog;
import lib.mind.ui.view.dialog.ImagePreviewDialog;
import lib.mind.ui.view.dialog.MenuActionDialog;
import lib.mind.ui.view.dialog.MenuSheet;
import lib.mind.ui.view.dialog.TotalDialog;
import com.melnoro.edbean.edobject.geometry.EDColor;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import mind.app.core.ViewMode;
import app.model.holder.FileListResult;
import mind.app.core.event.LayoutEvent;
import mind.app.core.event.LoginState;
import mind.app.core.model.MediaModel;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import mind.app.ui.view.dialog.DocFileHelper;
import mind.app.ui.view.dialog.EncryptDialog;
import mind.app.ui.view.dialog.FileActionMenu;
import mind.app.ui.view.dialog.MediaDialog;
import mind.app.ui.view.dialog.RenameDialog;
import mind.app.ui.view.panel.BoundaryFragment;
import mind.app.ui.view.panel.InsertMenu;
import mind.app.ui.view.panel.OtherFragment;
import mind.app.ui.view.panel.PageSetFragment;
import mind.app.ui.view.panel.RelateFragment;
import mind.app.ui.view.panel.ShapeSetFragment;
import mind.app.ui.view.panel.SummaryFragment;
import mind.app.ui.view.widget.guide.config.GuideConfig;
import mind.app.ui.view.widget.guide.config.OnGuideFinishListener;
import mind.app.ui.view.widget.guide.style.Align;
import mind.app.ui.view.widget.guide.style.Area;
import mind.app.ui.view.widget.guide.util.ScreenUtil;
import mind.app.ui.view.widget.guide.view.GuideView;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.melnoro.mindmaster.view.ocr.OcrCameraActivity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import lib.mind.engine.ModeUtil;
import lib.mind.engine.event.FileQueryResult;
import lib.mind.engine.event.ResourceResult;
import lib.mind.engine.event.UserInfoResult;
import lib.mind.engine.model.MindEngine;
import lib.mind.app.ui.Constants;
import lib.mind.app.ui.dialog.ExportPdfSettingFragment;
import lib.mind.app.ui.dialog.PageNameDialog;
import lib.mind.app.ui.dialog.PageOpeFragment;
import lib.mind.app.ui.dialog.TipWorkOpeFragment;
import lib.mind.app.ui.state.EditState;
import lib.mind.widget.BottomSheetBuilder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import mindmap.app.edit.contract.EditPresenter;
import mindmap.app.edit.contract.ExportPresenter;
import mindmap.app.edit.ui.base.NeighborMap;
import mindmap.app.edit.ui.state.FileListState;
import mindmap.app.edit.ui.widget.DownloadProgressDialog;
import mindmap.app.edit.ui.widget.HintBarUtils;
import mindmap.app.edit.ui.widget.ModeSelector;
import mindmap.app.edit.ui.widget.cloud.CloudClientFactory;
import mindmap.app.edit.ui.widget.cloud.UploadFileTask;
import mindmap.app.model.action.SaveAction;
import mindmap.app.model.view.menu.ViewStyleMenu;
import android.app.Activity;
import android.view.MotionEvent;
import com.app.utils.DisplayUtils;
import app.core.ui.page.cloud.CloudSyncManager;
import app.core.ui.page.cloud.SyncTask;
import app.core.ui.page.dialog.MoreMenuDialog;

/**
 * 脑图文件编辑
 *
 * Screen that shows and edits one mind file. It is its own click listener for every toolbar
 * button, so onClick tells them apart by view.
 *
 * Screen that shows and edits one mind file. It implements the presenter and model callbacks it
 * registers for, and works on the document held by DocumentHolder, not on a copy of its own.
 *
 * Displays the content of a mind file.
 *
 * This is the editor screen for one mind map file. It loads the file, saves and syncs it, exports
 * it as PDF, shares it and applies the theme.
 *
 * 文件展示页面
 *
 * Editing screen for one open mind map file. It receives document, file, sync, layout, account and
 * share callbacks, and owns the bottom style panels, the first-run guide and the file action menu.
 *
 * Screen that shows and edits a mind map file and receives document, file, resource, event and
 * account callbacks.
 */

public class ShowMindFileActivity extends EDBaseActivity implements EditorListener, FileOperateListener, View.OnClickListener,
        SheetListener, PageListener, StyleListener, ShareListener {

    public ImageView backButton;
    public BottomSheetBehavior<ConstraintLayout> styleSheetBehavior;
    public SaveFileTask saveFileTask;
    public ImageView undoButton;
    /**
     * Behaviour of bottomSheetLayout, the page-set sheet. setupBottomSheet creates and locks it,
     * and hideBottomSheet, collapseNodeSheet and toggleSaveAsSheet change its state. Whether it is
     * STATE_HIDDEN decides what back presses close first and how the tab icons are tinted.
     */
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2;
    /**
     * Storage warning built by loadDocument. It is created once and reused on later loads, and any
     * touch on the map dismisses it through onTouchDown.
     */
    public Snackbar snackbar;
    public ImageView redoButton;
    public BottomSheetBehavior<ConstraintLayout> outlineSheetBehavior;
    /**
     * Files listed for the current folder. onFilesLoaded replaces its contents and
     * resolveFileNameConflict reads it to find a clashing name. initPresenters makes it a
     * CopyOnWriteArrayList, so one thread can iterate while a callback swaps the contents.
     */
    public List<MindFile> fileList;
    public ImageView saveButton;
    public ConstraintLayout searchLayout;
    /**
     * Small popup that shows the current font size while a size button is pressed. initTipPopup
     * builds it, and showTipPopup builds it again when it is null.
     */
    public PopupWindow popupWindow;
    public LinearLayout searchBar;
    public TextView hintView;
    public LinearLayout replaceBar;
    /**
     * Set by handleExit just before the EXIT save starts; once true, onShareListLoaded ignores
     * incoming share lists.
     */
    public boolean exitPending;
    public ImageView shareButton;
    public TextView firstTab;
    /**
     * True while a save or sync is running. finishWithResult refuses to close the activity and
     * handleExit returns early while it is set, so every save path must clear it on success and on
     * failure, or the screen cannot be closed.
     */
    public boolean saving;
    public ImageView styleButton;
    public TextView replaceTab;
    /**
     * Set to true by updateSearchTabs when the search bar opens. While true, onBackPressed closes
     * the edit panel first, and later updateSearchTabs calls return at once.
     */
    public boolean editing;
    public ImageView insertButton;
    public TextView pageNumberView;
    public ConstraintLayout contentLayout;
    public ImageView outlineButton;
    public ImageView searchPrevButton;
    public TipPopup tipPopup;
    public AppCompatImageView moreButton;
    public ImageView searchNextButton;

    public ExportPdfSettingFragment exportPdfDialog;
    public View toolbarDivider;
    public ClearEditText searchInput;
    /**
     * File action menu, built once by initActionMenu and reused on every showOptionsMenu call;
     * refreshTheme refreshes it when dark mode flips.
     */
    public FileActionMenu actionMenu;
    public View topMask;
    public ClearEditText replaceInput;

    public ShareDialog contentAdjuster;
    public View bottomMask;
    public ImageView replaceButton;
    public TextView titleView;
    public ImageView replaceAllButton;
    public ImageView closeButton;
    public ImageView searchCloseButton;
    public ImageView arrowIcon;
    public ImageView caseButton;
    public AppCompatImageView deleteButton;
    public ImageView wholeWordButton;
    public View auxiliaryView;
    public ImageView searchScopeButton;
    /**
     * Rich-text input used for inline topic editing. Its history tells whether typed changes need
     * committing, and changeSize returns the new font size that the tip popup shows.
     */
    public KnifeEditText2 editText;
    public ImageView searchOptionButton;
    public TipPopup insertMoreTip;
    /**
     * Read by applySearchTheme: 0 gives the first search tab white text, and any other value gives
     * the white text to the replace tab.
     */
    public int selectedTab;
    public LinearLayout toolLayout;
    public BottomSheet bottomSheet;
    public ConstraintLayout bottomBar;
    /**
     * False while loadDocument or loadFile is building the document, true once it is attached.
     * onBackPressed, showOptionsMenu and the fragment selectors do nothing until it is set.
     */
    public boolean isReady;
    public AppCompatImageView addTopicIcon;
    /**
     * Set by finishWithResult right after finish(). Save callbacks check it, so they show no toast
     * once the screen is closing.
     */
    public boolean saveDone;
    public AppCompatImageView addSubtopicIcon;
    /**
     * Set just before a finished save hands over to startShare or shareFile for a share request.
     */
    public boolean awaitingShare;
    public AppCompatImageView addFloatIcon;
    /**
     * 分享到那个目标
     */
    public int shareTarget;
    public AppCompatImageView addVoiceIcon;
    /**
     * Contrast color chosen by applyPaletteTheme or onStyleChanged from the page background.
     * applyThemeColors tints two add views with it before their final tint.
     */
    public int backgroundColor;
    public ImageView operationIcon;
    public int bottomInset;
    public ImageView addOtherOptionButton;
    public ColorPickerDialog colorPicker;
    public EDView editView;
    public View bottomDivider;
    public FrameLayout contentLayer;
    public DocumentController documentController;
    public AppCompatImageView relationIcon;
    public ProgressBar progressBar;
    public FileEventListener eventListener;
    public AppCompatImageView calloutIcon;
    public ContentPresenter contentPresenter;
    public AppCompatImageView summaryIcon;
    public int keyboardHeight;
    public PageController pageController;
    public AppCompatImageView boundaryIcon;
    public int toolbarHeight;
    public MindSaver mindSaver;
    public ImageView arrowView;
    public String filePath;
    /**
     * When true, most toolbar actions only end inline input through viewListener.onTouchDown and
     * return. The EditTextListener tracks its own input state in isEditMode instead.
     */
    public boolean editMode;
    public LongClickImagView secondArrowView;
    public int viewWidth;
    /**
     * Keyboard height last measured by the global layout listener in onUndoRecord. It is saved
     * under the preference height_of_input, reloaded by initEditListeners, and applySheetLayout
     * sizes editSpaceView with it.
     */
    public int bottomBarHeight;
    public AppCompatImageView markerIcon;
    public int screenHeight;
    public FileStore fileStore;
    public AppCompatImageView imageIcon;
    public int screenWidth;
    public EDView.EditTextListener viewListener;
    public AppCompatImageView noteIcon;
    /**
     * Display density from ScreenUtils, used to turn dp sizes into pixels; for example 50 dp
     * becomes 150 px at density 3.
     */
    public float density;
    public CoordinatorLayout coordinatorLayout;
    public EDView.ShapeClickListener gestureListener;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public FragmentManager fragmentManager;
    public ImageView ivMore;
    /**
     * Cached result of checkStoragePermission for PDF export. It is also set when request 102 is
     * granted.
     */
    public boolean storagePermissionGranted;
    public FragmentTransaction fragmentTransaction;
    public ConstraintLayout bottomPanel;
    /**
     * Marks formatting done through buttons or the color picker, which the text history may not
     * record. Commit checks treat it like pending history, and onTouchDown clears it after
     * committing.
     */
    public boolean hasColorChanged;
    public FrameLayout sheetFrame;
    public TextObject currentTextObject;
    /**
     * Counts share uploads that reported completion. When it reaches the number of files, the
     * share request is sent and the count goes back to 0.
     */
    public int pendingShareCount;
    public FrameLayout outlineFrame;
    /**
     * Main-thread handler that reposts pendingRunnable every second. onDestroy removes the
     * callback.
     */
    public Handler handler;
    /**
     * The six style fragments built by initFragments, in tab order: other, summary, relation,
     * boundary, shape set, page set. currentTab indexes this list, so the add order must match
     * every get(n) call on it.
     */
    public List<BaseFragment> fileItems;
    public FrameLayout styleFrame;
    /**
     * Modification poll created by initPresenters and removed in onDestroy.
     */
    public Runnable pendingRunnable;
    public ShareDialog shareDialog;
    public ScrollFrameLayout scrollFrame;
    public ImageSelector.Callback fileListener;
    public SaveAsFragment saveAsFragment;
    public ConstraintLayout headerLayout;
    /**
     * Tag editing dialog from showTagSelectDialog. Request 5 in onActivityResult passes the picked
     * file URI back into it.
     */
    public TagSelectDialog imageSelector;
    public ImageView menuIcon;
    public ConstraintLayout bottomSheetLayout;
    public LoadingDialog loadingDialog;
    public ImageView toolIcon;
    public ConstraintLayout fileInfoLayout;
    public CopyFileTask copyTask;
    public ImageView closeSearchIcon;
    public ConstraintLayout pageLayout;
    /**
     * Running SAVE_AS task. startSave cancels it before starting a new one.
     */
    public SaveAsTask exportTask;
    public ImageView zoomIcon;
    public View sheetMask;
    public UploadToCloudTask uploadTask;
    public ImageView layoutIcon;
    /**
     * Behaviour of contentLayout. collapseToolSheet hides it and expandToolSheet expands it;
     * applySheetLayout creates it locked with a 50 dp peek.
     */
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public SyncStateTask syncTask;
    /**
     * Index of the visible style fragment and panel, 0 to 5. The selection handlers choose it and
     * onSaveInstanceState stores it.
     */
    public int currentTab = 0;
    public int bottomBarHeight2 = 0;
    public ImageView pageSearchIcon;
    public ImageView backView;
    public ImageView ivRedo;
    public ImageView ivShare;
    public ImageView undoIcon;
    public ConstraintLayout bottomLayout;
    public ImageView addOtherView;
    public ImageView boldButton;
    public View contentView;
    public View contentView2;
    public View introPageOpeView;
    public TextView modeText;
    public ImageView searchView;
    public ImageView pageSaveView;
    public LinearLayout bottomToolbarLayout;
    public View editSpaceView;
    /**
     * True while inline text input is open. onUndoRecord sets it and onTouchDown clears it after
     * committing the text.
     */
    public boolean isEditing;
    public AppCompatImageView addSameIcon;
    public AppCompatImageView cancelButton;
    public ImageView addVoiceView;
    public ImageView addIcon;
    public ImageView addSubView;
    public FrameLayout loadingLayer;
    /**
     * File presenter used to rename files, save, load folders and write files.
     */
    public FileManager presenter;
    public AppCompatImageView backIcon2;
    public AppCompatImageView doneButton;
    public AppCompatImageView underLineIcon;
    public LongClickImagView addSizeIcon;
    public LongClickImagView decreaseIndentButton;
    public AppCompatImageView clearButton;
    public AppCompatImageView leftAngleButton;
    public CoordinatorLayout opeMenuLayout;
    public ImageView dragBarView;
    public FrameLayout containerLayout;
    public FrameLayout layoutContainer;
    public PagePanel pagePanel;
    public ScrollFrameLayout scrollLayout;
    public ConstraintLayout contentLayout2;
    public ImageView addOtherIcon;
    public ConstraintLayout bottomSheetLayout2;
    public ImageView deleteButton2;
    public ImageView applyButton;
    public ImageView ivPagePrev;
    public ImageView addButton;
    public ImageView redoIcon;
    public View contentRootView;
    public int swatchColor;
    public ImageView backIcon;
    public int statusBarHeight;
    /**
     * Stores a work version after a successful save when the is_use_work_version preference is 0.
     */
    public WorkVersionStore workVersionStore;
    /**
     * Share link built from the matching share entry in onShareListLoaded.
     */
    public String shareLink;
    /**
     * Style panels indexed like currentTab. stopCurrentPanel casts each index to a fixed panel
     * type.
     */
    public List<BasePanel> panels;
    public Runnable pendingTask;

    /**
     * Page operations fragment. initPageFragment replaces it with a new instance each time it
     * runs.
     */
    public PageOpeFragment activeMenuDialog;
    public ImageView actionIcon;
    public ImageView leftTabIcon;
    public TextView countText;
    public ImageView rightTabIcon;
    public View coverView;
    public TextView editModeText;
    public ImageView ivInsertTool;
    public ImageView ivFormatTool;
    public ImageView clearSearchButton;
    public ImageView clearSearchButton2;
    /**
     * Top sheet that slides the search bar in and out, built by initSearchBar with a 120 ms
     * duration.
     */
    public BottomSheet keyboardHelper;
    /**
     * The backgroundColor2 value applied by the last applyThemeColors run.
     */
    public int lastBackgroundColor;
    public int backgroundColor2;
    public AppCompatImageView barIconStart;
    public AppCompatImageView barIconCenter;
    public AppCompatImageView barIconEnd;
    /**
     * SyncStateTask started by the modification poll; onLayoutRequested cancels it while it is
     * still running.
     */
    public SyncStateTask exportTask2;
    public ImageView sideUndoIcon;
    public ImageView sideRedoIcon;
    public TextView resultCountView;
    public ImageView searchBackIcon;
    public ImageView searchOptionIcon;
    public ImageView findPrevIcon;
    public ImageView findNextIcon;
    public ImageView replaceIcon;
    public ImageView saveIcon;
    public ImageView replaceAllIcon;
    public ImageView matchCaseIcon;
    public ImageView wholeWordIcon;
    public AppCompatImageView bgColorIcon;
    public ImageView rightActionIcon;
    public FileRepository fileRepository;
    public AppCompatImageView foreColorIcon;
    public AppCompatImageView addChildIcon;
    public ImageView moreIcon;
    /**
     * Behaviour of bottomPanel, created by initOptionSheet with a locked peek height and hidden at
     * start.
     */
    public BottomSheetBehavior<ConstraintLayout> lowerSheetBehavior;
    public MenuDialog menuDialog;
    public TextView pageText;
    public boolean textEditing;
    public AppCompatImageView italicButton;
    public ImageView addSameView;
    public AppCompatImageView underlineButton;
    public PagePresenter pagePresenter;
    public AppCompatImageView strikeButton;
    public MessageBus messageBus;
    public AppCompatImageView markerButton;
    public ImageView sheetBackgroundView;
    public boolean editModeBackup;
    /**
     * These three fields each hold the last task of one route in startSave: exportTask3 for files
     * in other sync states, saveToDriveTask for sync state 2 and exportTask4 for sync state 1.
     */
    public SaveFileTask exportTask3;
    public SaveToDriveTask saveToDriveTask;
    public ImageView addMarkButton;
    public UploadTask exportTask4;
    /**
     * Behaviour of bottomLayout, as tall as the screen. initBottomSheet creates it and
     * collapseStyleSheet hides it.
     */
    public BottomSheetBehavior<ConstraintLayout> mainSheet;
    /**
     * exitSearchMode returns early unless this is true.
     */
    public boolean searchMode;
    public StyleDialog styleDialog;
    /**
     * Page background color that onStyleChanged stores next to backgroundColor.
     */
    public int imageLoader;
    /**
     * Added to the measured keyboard height in landscape by the global layout listener.
     */
    public int landscapeKeyboardHeight;
    /**
     * Last non-empty image path used for a share. onThumbnailResult falls back to it when a result
     * carries no path.
     */
    public String imageNameWhenShare;
    /**
     * When set, onThumbnailResult closes the screen after handling the result, with the file index
     * plus one as result code.
     */
    public boolean needFinish;
    /**
     * Makes onThumbnailResult handle only the first successful result after a share request; it is
     * cleared there.
     */
    public boolean pendingShareFile;
    public TagSelectDialog.PickCallback pickCallback;
    public ImageView actionIconA;
    public ConstraintLayout sheetLayout;
    public ImageView actionIconB;
    public LinearLayout bottomBar2;
    public ImageView actionIconC;
    public ImageView titleIcon;
    public TextView titleText;
    public ImageView actionIconD;
    public ImageView extraIcon;
    public ImageView actionIconF;
    public ImageView actionIconE;
    public ImageView toolbarIcon;
    /**
     * Search tab chosen in onClick: 0 for search only, 1 for search and replace.
     */
    public int searchTab;
    public ResourceLoader resourceLoader;
    public ImageView addPageButton;
    public int indentLevel;
    public int elevation;
    public ViewStateListener viewStateListener;
    public EDView editListener;
    public AppCompatImageView strikethroughButton;
    public int actionBarHeight;
    public LongClickImagView decreaseSizeIcon;
    public AppCompatImageView fontColorIcon;
    public AppCompatImageView fillColorIcon;
    public int maxHeight;
    public AppCompatImageView clearFormatButton;
    public List<BaseFragment> fragments;
    public BottomSheetHelper bottomSheetHelper;
    public ImageView insertMoreButton;
    public int actionCount = 0;
    public ImageView ivPageNext;
    public EditController editController;
    public View secondBottomBar;
    public ImageView ivClose, ivMenu;
    public AppCompatImageView borderColorIcon;

    public View secondContentView;
    public View maskView;
    public FrameLayout editContainer;
    public FragmentTransaction transaction;
    public MindFileTask mindFileTask;
    public ExportDialog exportDialog;
    public DialogController dialogController;
    public View bottomPlace;
    public boolean isEditMode;
    public int appbarHeight;
    public View lineBottomView;
    public FileCallback fileCallback;
    public AppCompatImageView finishEdit;
    public EDView.EditTextListener listener;
    public EDView.ShapeClickListener clickListener;
    /**
     * Keyboard watcher added in onUndoRecord and removed by onTouchDown through contentRootView.
     */
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    public boolean isPrintPdf;
    public boolean canLoadCanvas;
    public EDText ed;
    public Handler myHandler;
    public TotalDialog totalDialogController;
    public MenuSheet menuS;
    public View dividerView;
    public boolean isNewFile;
    public View insertMoreView;
    public View pageSetView;
    public View itemMenu;
    public PageListener pageListener;
    public String fileName;
    public DocFileHelper.Callback docFileCallback;
    public ImageView shareIcon;
    public ImageView searchIcon;
    public ImageView styleIcon;

    public ConstraintLayout topLayout;

    public ImageView rightIcon;

    public View shadowView;

    public boolean pendingRefresh;

    public FrameLayout pageContainer;

    public ImageView leftIcon;

    public ImageView leftIcon2;

    public ImageView rightIcon2;

    public ImageView rightIcon3;

    public int keyboardState = 0;
    public List<MindFile> mindFiles;
    public DownloadProgressDialog mDownLoadProcessDialog;
    public HintBarUtils hintBarUtils;
    public View divideView;
    public AppCompatImageView outlineIcon;
    public AppCompatImageView presentIcon;
    public FrameLayout exitLoadingLayout;
    public EditPresenter editPresenter;
    public ExportPresenter exportPresenter;
    public AppCompatImageView more2;
    public boolean delayExit;
    public ConstraintLayout bottom_bar;
    public ViewStyleMenu view_style_menu;
    public List<NeighborMap> neighborMaps;
    public ModeSelector ms;
    public int state = 0;
    public ImageView undoView;
    public ImageView redoView;
    public ImageView addTopicView;
    public MoreMenuDialog moreMenu;
    public ImageView addSubTopicView;
    public ImageView styleView;
    public ImageView moreView;
    public ImageView shareView;
    public ImageView outlineView;
    public View dragHandleView;
    public SaveFileTask saveTask;
    public ImageView playView;
    public ImageView insertView;
    /**
     * MindFile built by importMindFile. loadDocument opens it right after a successful import of
     * an external .emmx file.
     */
    private MindFile importedMindFile;

    /**
     * The static access methods from here on each forward to one instance method with the same
     * arguments and add no checks of their own, so callers holding only an activity reference can
     * run these helpers.
     */
    public static void accessUpdateUndoRedo(ShowMindFileActivity activity) {
        activity.updateUndoRedo();
    }

    /**
     * Forwards to checkExportPdf, so export still goes through the permission and subscription
     * checks.
     */
    public static void accessShowExportDialog(ShowMindFileActivity activity) {
        activity.checkExportPdf();
    }

    public static boolean accessHasUnsavedChanges(ShowMindFileActivity activity) {
        return activity.hasUnsavedChanges();
    }

    public static void accessApplyDriveFile(ShowMindFileActivity activity, FileMetadata driveFile) {
        activity.applyDriveFile(driveFile);
    }

    public static void accessCancelTasks(ShowMindFileActivity activity) {
        activity.cancelTasks();
    }

    /**
     * Forwards to toggleSaveAsSheet, which opens the save-as sheet when hidden and hides it
     * otherwise.
     */
    public static void accessShowSaveDialog(ShowMindFileActivity activity) {
        activity.toggleSaveAsSheet();
    }

    public static void accessShowStyleSheet(ShowMindFileActivity activity) {
        activity.showStyleSheet();
    }

    public static void accessShowMoreMenu(ShowMindFileActivity activity) {
        activity.showOptionsMenu();
    }

    public static void accessHandleAction(ShowMindFileActivity activity, Action action) {
        activity.handleAction(action);
    }

    public static void accessSyncFile(ShowMindFileActivity activity) {
        activity.syncFile();
    }

    public static void accessSaveCurrentFile(ShowMindFileActivity activity) {
        activity.saveFile();
    }

    public static void accessHideToolbar(ShowMindFileActivity activity) {
        activity.hideToolbar();
    }

    public static void accessOpenSearch(ShowMindFileActivity activity) {
        activity.openSearch();
    }

    public static void accessShowTip(ShowMindFileActivity activity, String text) {
        activity.showTip(text);
    }

    public static void accessRefreshOutline(ShowMindFileActivity activity) {
        activity.refreshOutline();
    }

    public static void accessRefreshTitle(ShowMindFileActivity activity) {
        activity.refreshTitle();
    }

    public static void accessLoadFile(ShowMindFileActivity activity) {
        activity.loadFile();
    }

    public static void accessSaveFileAs(ShowMindFileActivity activity, String name, boolean first, boolean second) {
        activity.saveFileAs(name, first, second);
    }

    public static void accessShowToolTab(ShowMindFileActivity activity, int tab) {
        activity.showToolTab(tab);
    }

    public static void accessShowInsertMenu(ShowMindFileActivity activity) {
        activity.showInsertMenu();
    }

    public static void accessShowToolbar(ShowMindFileActivity activity) {
        activity.showToolbar();
    }

    public static void accessInitListeners(ShowMindFileActivity activity) {
        activity.initListeners();
    }

    /**
     * Forwards to bindViews, which looks up every view again and reruns all the sheet and listener
     * setup.
     */
    public static void accessInitViews(ShowMindFileActivity activity) {
        activity.bindViews();
    }

    public static void accessEditTopic(ShowMindFileActivity activity, Topic topic) {
        activity.editTopic(topic);
    }

    public static void accessCheckLogin(ShowMindFileActivity activity) {
        activity.checkLogin();
    }

    public static void accessInsertTopic(ShowMindFileActivity activity, Topic topic) {
        activity.insertTopic(topic);
    }

    public static void accessDeleteTopic(ShowMindFileActivity activity, Topic topic) {
        activity.deleteTopic(topic);
    }

    public static void accessSelectTopic(ShowMindFileActivity activity, Topic topic) {
        activity.selectTopic(topic);
    }

    public static boolean accessCheckStoragePermission(ShowMindFileActivity activity) {
        return activity.checkStoragePermission();
    }

    public static void accessUploadFile(ShowMindFileActivity activity) {
        activity.uploadFile();
    }

    public static void accessShowOutline(ShowMindFileActivity activity) {
        activity.showOutline();
    }

    public static void accessFinishEditing(ShowMindFileActivity activity, boolean first, boolean second) {
        activity.finishEditing(first, second);
    }

    /**
     * Forwards to exitSearchMode, which does nothing unless searchMode is set.
     */
    public static void accessCloseSearch(ShowMindFileActivity activity) {
        activity.exitSearchMode();
    }

    public static void accessSwitchPage(ShowMindFileActivity activity, int page) {
        activity.switchPage(page);
    }

    public static void accessMoveView(ShowMindFileActivity activity, int x, int y, boolean animate) {
        activity.moveView(x, y, animate);
    }

    public static boolean accessIsFileChanged(ShowMindFileActivity activity) {
        return activity.isFileChanged();
    }

    public static void accessSaveBitmap(ShowMindFileActivity activity, Bitmap bitmap) {
        activity.saveBitmap(bitmap);
    }

    public static void accessExitEditor(ShowMindFileActivity activity) {
        activity.exitEditor();
    }

    public static void accessDismissPopup(ShowMindFileActivity activity) {
        activity.dismissPopup();
    }

    public static void accessOpenMindFile(ShowMindFileActivity activity, MindFile file) {
        activity.openMindFile(file);
    }

    public static void accessShowShareDialog(ShowMindFileActivity activity) {
        activity.showShareDialog();
    }

    public static void accessHideKeyboard(ShowMindFileActivity activity) {
        activity.hideKeyboard();
    }

    /**
     * Sync events bring no change on this screen.
     */
    @Override
    public void onSyncEvent(SyncEvent event) {
    }

    /**
     * Builds the font-size popup: a wrap-content window holding one text view, which hintView
     * keeps so showTipPopup can fill it.
     */
    public final void initTipPopup() {
        popupWindow = new PopupWindow();
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(this).inflate(R.layout.popuplayout_show_tip, null);
        hintView = inflate.findViewById(R.id.tv_show_tip);


        popupWindow.setContentView(inflate);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup; the transparent background drawable set next is what
        // PopupWindow needs on older platforms before such touches are honoured.
        popupWindow.setOutsideTouchable(true);
        Drawable drawable = getResources().getDrawable(R.drawable.alpha_none);
        popupWindow.setBackgroundDrawable(drawable);
    }

    /**
     * 面板未隐藏且 isDelsys 为 true 时隐藏面板；否则展开到折叠高度，返回 true 表示面板之前处于隐藏状态
     */
    public final boolean hideBottomSheet(boolean isDelsys) {
        // Without the behaviour there is no sheet to show, so false is returned.
        if (bottomSheetBehavior2 == null) {
            return false;
        }
        // A repeated request for the tab already shown closes an open sheet; selectFragmentByType
        // passes true in exactly that case.
        if (bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN && isDelsys) {
            bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_HIDDEN);
            return false;
        }
        // Taps that come too quickly after the last one leave the sheet as it is.
        if (TimeUtils.isFastClick()) {
            return false;
        }
        // The fragment at index 4 is refreshed before the sheet shows, so its controls reflect the
        // current selection.
        if (fileItems != null) {
            ToolFragment fragment = (ToolFragment) fileItems.get(4);
            if (fragment != null) {
                fragment.refresh();
            }
        }
        // Bubbles are dismissed and the selection scrolled into view before the sheet covers the
        // lower screen.
        editView.dismissBubble();
        editView.setShowSwapPageFlag(1);
        editView.scrollToShowSelection(false);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) bottomSheetLayout.getLayoutParams();
        // A sheet dragged below 30% of the screen, such as 500 px on a 2000 px screen, is reset.
        // Example: screenHeight 2000 gives half 1000, above 680, so 1000; 1200 gives 600 and 960,
        // so 680; 800 gives 400 and 640, so 640.
        if (lp.height < screenHeight * 0.3) {
            if (screenHeight / 2 > 680) {
                lp.height = screenHeight / 2;
            } else if (screenHeight * 0.8 < 680) {
                lp.height = (int) (screenHeight * 0.8);
            } else {
                lp.height = 680;
            }
            bottomSheetBehavior2.setPeekHeight(lp.height);
        }
        bottomSheetLayout.setLayoutParams(lp);

        // Read before collapsing: true means the sheet was hidden and is now opening, and
        // selectFragmentByType then skips the style notification.
        boolean isVisible = bottomSheetBehavior2.getState() == BottomSheetBehavior.STATE_HIDDEN;
        bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return isVisible;
    }

    @Override
    public void onLinkEvent(LinkEvent event) {
        // Any link event clears this shared flag, whatever the event carries. Code that polls
        // AppController.awaitingEvent sees false from then on.
        AppController.awaitingEvent = false;
    }

    /**
     * Looks up the editing views, registers this activity as click listener, hides the voice and
     * size buttons, installs hold-to-repeat size listeners and runs the search, edit-listener,
     * menu, toolbar and sheet setup. The sheet setup reads screenHeight, so onCreate measures the
     * screen before calling here.
     */
    public final void bindViews() {
        opeMenuLayout = findViewById(R.id.coordinator_ope_menu);
        scrollLayout = findViewById(R.id.framelayout_show);
        editView = findViewById(R.id.webview_show);
        // LAYER_TYPE_NONE keeps the map view without a separate hardware or software layer.
        editView.setLayerType(View.LAYER_TYPE_NONE, null);
        editView.setScrollFrameLayout(scrollLayout);
        loadingLayer = findViewById(R.id.frame_loading);
        progressBar = findViewById(R.id.progressBar_show);

        // Indeterminate tint lists exist from API 21; every state of the list gets the same
        // default fill color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorUtils.createTintList(getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default)
            ));
        }

        addSameIcon = findViewById(R.id.iv_add_same);

        editText = findViewById(R.id.knife_edit);

        contentLayout = findViewById(R.id.constraint_show_ope);
        bottomToolbarLayout = findViewById(R.id.ll_edit);
        editSpaceView = findViewById(R.id.view_edit_space);

        addVoiceIcon = findViewById(R.id.iv_add_voice);
        // The voice button and its view stay hidden on this screen.
        addVoiceIcon.setVisibility(View.GONE);
        addSameIcon = findViewById(R.id.iv_add_same);
        cancelButton = findViewById(R.id.iv_add_sub);

        addVoiceView = findViewById(R.id.view_add_voice);
        addVoiceView.setVisibility(View.GONE);
        addIcon = findViewById(R.id.view_add_same);
        addSubView = findViewById(R.id.view_add_sub);

        auxiliaryView = findViewById(R.id.view_intro_add_topic);

        contentLayout2 = findViewById(R.id.constraint_insert_picture);

        bottomSheetLayout = findViewById(R.id.constraint_pageset);
        bottomBar = findViewById(R.id.constraint_pagetoggle);

        dragBarView = findViewById(R.id.view_drag_bar);
        bottomPanel = findViewById(R.id.page_set_drag_view);
        bottomDivider = findViewById(R.id.page_set_drag_bar);

        contentLayer = findViewById(R.id.frame_pagetoggle);

        containerLayout = findViewById(R.id.frame_pageset);

        arrowView = findViewById(R.id.iv_page_set);
        addOtherIcon = findViewById(R.id.iv_add_other);

        backButton = findViewById(R.id.iv_page_back);
        menuIcon = findViewById(R.id.iv_page_save);

        pageSaveView = findViewById(R.id.view_page_save);

        backView = findViewById(R.id.view_back);
        ivRedo = findViewById(R.id.view_undo);
        ivMore = findViewById(R.id.view_redo);
        ivShare = findViewById(R.id.view_ope);
        undoIcon = findViewById(R.id.view_page_set);
        addOtherView  = findViewById(R.id.view_add_other);

        boldButton = findViewById(R.id.view_editmode);
        contentView = findViewById(R.id.view_intro_add_other);

        contentView2 = findViewById(R.id.view_intro_page_set);

        introPageOpeView = findViewById(R.id.view_intro_page_ope);

        searchView = findViewById(R.id.view_search);

        ivPagePrev = findViewById(R.id.iv_page_ope);
        modeText = findViewById(R.id.tv_page_editmode);

        bottomLayout = findViewById(R.id.constraint_record);

        deleteButton2 = findViewById(R.id.iv_redo);
        applyButton = findViewById(R.id.iv_undo);

        backIcon2 = findViewById(R.id.iv_show_bold);
        doneButton = findViewById(R.id.iv_show_italic);
        underLineIcon = findViewById(R.id.iv_show_underline);
        deleteButton = findViewById(R.id.iv_show_strikethrough);
        addSizeIcon = findViewById(R.id.iv_show_addsize);
        decreaseIndentButton = findViewById(R.id.iv_show_reducesize);
        clearButton = findViewById(R.id.iv_show_text_fore_color);
        leftAngleButton = findViewById(R.id.iv_show_text_bg_color);
        moreButton = findViewById(R.id.iv_show_clear);

        // Both font-size buttons start hidden.
        addSizeIcon.setVisibility(View.GONE);
        decreaseIndentButton.setVisibility(View.GONE);

        backIcon2.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        underLineIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addSizeIcon.setOnClickListener(this);
        decreaseIndentButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        leftAngleButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        menuIcon.setOnClickListener(this);

        addOtherIcon.setOnClickListener(this);

        arrowView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ivPagePrev.setOnClickListener(this);
        modeText.setOnClickListener(this);

        addSameIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        contentLayout2 = findViewById(R.id.constraint_insert_picture);
        bottomBar = findViewById(R.id.constraint_pagetoggle);
        bottomSheetLayout = findViewById(R.id.constraint_pageset);
        bottomSheetLayout2 = findViewById(R.id.constraint_save_as);
        containerLayout = findViewById(R.id.frame_pageset);
        layoutContainer = findViewById(R.id.frame_save_as);
        contentLayer = findViewById(R.id.frame_pagetoggle);


        backButton = findViewById(R.id.iv_page_back);
        arrowView = findViewById(R.id.iv_page_set);
        ivPagePrev = findViewById(R.id.iv_page_ope);
        menuIcon = findViewById(R.id.iv_page_save);
        pageSearchIcon = findViewById(R.id.iv_page_search);

        deleteButton2 = findViewById(R.id.iv_redo);
        applyButton = findViewById(R.id.iv_undo);

        backIcon2 = findViewById(R.id.iv_show_bold);
        doneButton = findViewById(R.id.iv_show_italic);
        underLineIcon = findViewById(R.id.iv_show_underline);
        deleteButton = findViewById(R.id.iv_show_strikethrough);
        addSizeIcon = findViewById(R.id.iv_show_addsize);
        decreaseIndentButton = findViewById(R.id.iv_show_reducesize);
        clearButton = findViewById(R.id.iv_show_text_fore_color);
        leftAngleButton = findViewById(R.id.iv_show_text_bg_color);
        moreButton = findViewById(R.id.iv_show_clear);

        addSizeIcon.setVisibility(View.GONE);
        decreaseIndentButton.setVisibility(View.GONE);

        backIcon2.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        underLineIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addSizeIcon.setOnClickListener(this);
        decreaseIndentButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        leftAngleButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        arrowView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ivPagePrev.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        pageSearchIcon.setOnClickListener(this);

        addSameIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Touches on the drag handle go to SheetDragListener.
        bottomPanel.setOnTouchListener(new SheetDragListener());

        // Holding the size buttons keeps changing the font size and shows the current value
        decreaseIndentButton.setRepeatParams(new LongClickImagView.RepeatListener() {
            @Override
            public void onRepeat() {
                // Each repeat, every 50 ms while the button is held, shrinks the font one step and
                // shows the returned size; hasColorChanged makes the next commit write it.
                int tmpSize = editText.changeSize(false);
                hasColorChanged = true;
                showTipPopup(String.valueOf(tmpSize));

            }

            @Override
            public void onRepeatRelease() {
                // Releasing the button dismisses the size popup.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }, 50L);

        addSizeIcon.setRepeatParams(new LongClickImagView.RepeatListener() {
            @Override
            public void onRepeat() {
                int tmpSize = editText.changeSize(true);

                hasColorChanged = true;

                showTipPopup(String.valueOf(tmpSize));
            }

            @Override
            public void onRepeatRelease() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }, 50L);

        // initBottomSheet and initOptionSheet end by hiding their sheets, so the screen opens with
        // those panels closed.
        initSearchBar();
        initEditListeners();
        initActionMenu();
        initToolbar();
        setupBottomSheet();
        initBottomSheet();
        initOptionSheet();
    }

    // Shows the save-as sheet when hidden, hides it otherwise
    public final void toggleSaveAsSheet() {
        // Works on bottomSheetBehavior2; nothing happens before setupBottomSheet has created it.
        BottomSheetBehavior<ConstraintLayout> behavior = bottomSheetBehavior2;
        if (behavior == null) {
            return;
        }
        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            // Editing stops before the sheet opens, and the save-as fragment gets the current
            // MindFile so its fields match the open file. The fragment exists only after
            // loadDocument has run initSaveAsFragment.
            editView.stopEditing();
            bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_EXPANDED);
            SaveAsFragment fragment = saveAsFragment;
            if (fragment != null) {
                fragment.setMindFile(getDocument().getMindFile());
            }
        } else {
            bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Tests bottomSheetBehavior, the contentLayout sheet, for STATE_COLLAPSED.
     */
    public boolean isPageSetSheetCollapsed() {
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    /**
     * Asks mindSaver to refresh with the user's id and token; users who are not logged in get no
     * refresh.
     */
    public final void refreshCurrentFile() {
        if (AppController.getApplication().isLoggedIn()) {
            mindSaver.refresh(AppController.getApplication().getUserId(), AppController.getApplication().getUserToken());
        }
    }

    /**
     * Records the open file in the recent-files list: copies the content folder's thumbnail to a
     * new timestamped file, fills a RecentView with name, size, revision, user and cloud data, and
     * stores it through the recent manager. Without a thumbnail in the content folder nothing is
     * recorded.
     */
    public final void saveRecentView() {
        if (getDocument() == null) return;

        MindFile mindFile = getDocument().getMindFile().clone();

        final File file = new File(mindFile.getContentPath(AppController.getApplication().getAppContext()) +
                "/" + getString(R.string.thumbnail_png));

        if (!file.exists()) {
            return;
        }

        RecentView recentView;
        // Files with a cloud id are matched by path and cloud id, local ones by path only. A match
        // is updated in place; otherwise a new entry is created.
        if (TextUtils.isEmpty(mindFile.getCloudId())) {
            recentView = AppController.getApplication().getRecentManager().findByPath(mindFile.getLocalPath());
        } else {
            recentView = AppController.getApplication().getRecentManager().findByPathAndCloudId(mindFile.getLocalPath(), mindFile.getCloudId());
        }

        if (recentView == null) {
            recentView = new RecentView();
        } else {
            // The old entry's thumbnail copy is deleted because a fresh copy with a new name
            // replaces it.
            FileUtils.deleteFile(recentView.getThumb());
        }

        // The copy name is the thumbnail folder plus the current time in milliseconds plus the png
        // suffix, so each call writes a new file.
        String thumbnailPath = FileUtils.getThumbnailDir(AppController.getApplication().getRootPath(), AppController.getApplication().getUserDir()) + System.currentTimeMillis() + getString(R.string.png);
        //复制一份
        FileUtils.copyFile((mindFile.getContentPath(AppController.getApplication().getAppContext()) +
                "/" + getString(R.string.thumbnail_png)), thumbnailPath);

        recentView.setModifyTime(System.currentTimeMillis());
        recentView.setThumb(thumbnailPath);

        // getImageSize fills this array with width, then height.
        int[] size = new int[2];
        BitmapUtils.getImageSize(file.getAbsolutePath(), size);
        recentView.setThumbWidth(size[0]);
        recentView.setThumbHeight(size[1]);
        recentView.setName(mindFile.getFileName());
        recentView.setUserId(AppController.getApplication().getUserId());
        recentView.setLocalPath(mindFile.getLocalPath());
        recentView.setFileSize(mindFile.getFileSize());
        recentView.setDropboxRev(mindFile.getRevision());
        recentView.setModifiedTime(mindFile.getModifiedTime());
        recentView.setCloudId(mindFile.getCloudId());
        recentView.setFileType(mindFile.getFileType());

        // Cloud files without a remote reference are not recorded
        if ((TextUtils.isEmpty(recentView.driveFileId) && mindFile.getStorageType() == 2) ||
                (TextUtils.isEmpty(recentView.dropboxPath) && mindFile.getStorageType() == 1)) {
            return;
        }

        // Storage type 1 goes through updateDropbox, type 2 through updateDrive, and any other
        // type through updateLocal with encrypt set to 1 when the content is encrypted and 0
        // otherwise.
        if (mindFile.getStorageType() == 1) {
            AppController.getApplication().getRecentManager().updateDropbox(recentView, recentView.getDropboxPath());
        } else if (mindFile.getStorageType() == 2) {
            AppController.getApplication().getRecentManager().updateDrive(recentView, recentView.getDriveFileId());
        } else {
            recentView.setEncrypt(mindFile.hasEncryptedContent(this) ? 1 : 0);
            AppController.getApplication().getRecentManager().updateLocal(recentView);
        }
    }

    /**
     * Same as saveRecentView, except the revision and modified time come from showBean's getRev()
     * and getServerModified(), not from the MindFile.
     */
    public final void saveRecentViewWithPage(FileMetadata showBean) {
        if (getDocument() == null) return;

        MindFile mindFile = getDocument().getMindFile().clone();

        final File file = new File(mindFile.getContentPath(AppController.getApplication().getAppContext()) +
                "/" + getString(R.string.thumbnail_png));

        if (!file.exists()) {
            return;
        }

        RecentView recentView;
        if (TextUtils.isEmpty(mindFile.getCloudId())) {
            recentView = AppController.getApplication().getRecentManager().findByPath(mindFile.getLocalPath());
        } else {
            recentView = AppController.getApplication().getRecentManager().findByPathAndCloudId(mindFile.getLocalPath(), mindFile.getCloudId());
        }

        if (recentView == null) {
            recentView = new RecentView();
        } else {
            // Same thumbnail replacement as saveRecentView: the previous copy is deleted before a
            // new one is written.
            FileUtils.deleteFile(recentView.getThumb());
        }

        String thumbnailPath = FileUtils.getThumbnailDir(AppController.getApplication().getRootPath(), AppController.getApplication().getUserDir()) + System.currentTimeMillis() + getString(R.string.png);
        //复制一份
        FileUtils.copyFile((mindFile.getContentPath(AppController.getApplication().getAppContext()) +
                "/" + getString(R.string.thumbnail_png)), thumbnailPath);

        recentView.setModifyTime(System.currentTimeMillis());
        recentView.setThumb(thumbnailPath);

        int[] size = new int[2];
        BitmapUtils.getImageSize(file.getAbsolutePath(), size);
        recentView.setThumbWidth(size[0]);
        recentView.setThumbHeight(size[1]);
        recentView.setName(mindFile.getFileName());
        recentView.setUserId(AppController.getApplication().getUserId());
        recentView.setLocalPath(mindFile.getLocalPath());
        recentView.setFileSize(mindFile.getFileSize());
        recentView.setDropboxRev(showBean.getRev());
        recentView.setModifiedTime(showBean.getServerModified());
        recentView.setCloudId(mindFile.getCloudId());
        recentView.setFileType(mindFile.getFileType());

        // Cloud files without a remote reference are not recorded
        if ((TextUtils.isEmpty(recentView.driveFileId) && mindFile.getStorageType() == 2) ||
                (TextUtils.isEmpty(recentView.dropboxPath) && mindFile.getStorageType() == 1)) {
            return;
        }

        if (mindFile.getStorageType() == 1) {
            AppController.getApplication().getRecentManager().updateDropbox(recentView, recentView.getDropboxPath());
        } else if (mindFile.getStorageType() == 2) {
            AppController.getApplication().getRecentManager().updateDrive(recentView, recentView.getDriveFileId());
        } else {
            recentView.setEncrypt(mindFile.hasEncryptedContent(this) ? 1 : 0);
            AppController.getApplication().getRecentManager().updateLocal(recentView);
        }
    }

    /**
     * Scrolls the map so the selected shape lies inside the area above the bottom toolbar. The
     * area spans the screen width and the height left after contentLayout, 60 dp and the status
     * bar, shrunk by 5 px per side; the shape's outline bounds are converted to screen space and
     * any overflow becomes the scroll offset.
     */
    public void focusSelectedNode() {
        // Example: screenHeight 2000, a 300 px contentLayout, density 3 and a 75 px status bar
        // give a bottom edge of 2000 - 300 - 180 - 75 = 1445, or 1440 after the inset.
        Rect visibleRect =  new Rect(0, 0, screenWidth
                , (int)(screenHeight - contentLayout.getHeight() - (60 * density) -  statusBarHeight ) );
        visibleRect.inset(5,5);
        Shape shape = getDocument().getEditor().getSelectedShape();

        if (shape == null)
            return;
        RectF shapeBounds = new RectF();
        // The outline objects are only recycled outside the special layouts
        if (shape.getTopic() != null && DocConstants.isFixedLayout(shape.getTopic().getLayout())) {
            OutlineBuilder recorder = OutlineBuilder.obtain();
            shape.buildOutline(recorder , 0.0F);
            PooledPath path = PooledPath.obtain();
            recorder.writeTo(path);
            path.computeBounds(shapeBounds, false);

        } else {
            OutlineBuilder recorder = OutlineBuilder.obtain();
            shape.buildOutline(recorder , 0.0F);
            PooledPath path = PooledPath.obtain();
            recorder.writeTo(path);
            path.computeBounds(shapeBounds, false);
            recorder.recycle();
            path.recycle();
        }
        // The outline bounds are in document space; toScreenRect maps them to the screen so they
        // can be compared with visibleRect.
        RectF screenBounds = editView.toScreenRect(shapeBounds);
        int offsetY = 0;
        // Example: a shape bottom at 1500 against a visible bottom of 1440 scrolls down by 60; a
        // top above the area gives a negative offset and scrolls up.
        if (screenBounds.top < visibleRect.top) {
            offsetY = (int) (screenBounds.top -  visibleRect.top);
        } else if (screenBounds.bottom > visibleRect.bottom) {
            offsetY =  (int) (screenBounds.bottom - visibleRect.bottom);

        }

        // Horizontally the right edge is compared with visibleRect.width(), the screen width less
        // 10 px, and a left edge on or before the 5 px margin scrolls left.
        int offsetX = 0;
        if(screenBounds.left <= visibleRect.left) {
            offsetX = (int) (screenBounds.left -  visibleRect.left);
        } else if (screenBounds.right > visibleRect.width()) {
            offsetX =  (int) (screenBounds.right - visibleRect.width());
        }

        // No scroll happens when the shape already fits.
        if(offsetX != 0 || offsetY != 0) {
            scrollLayout.scrollByOffset(offsetX, offsetY);
        }

        // A floating topic attached directly to the root gets all its text selected and focused
        // 200 ms later, after the scroll; CountDownTimer calls onFinish on the thread that created
        // it.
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
     * Lets worker threads update the save icon, which must change on the UI thread.
     */
    public final void refreshUiAsync() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSaveIconColor();
            }
        });

    }


    /**
     * Same scroll as focusSelectedNode with a 20 px inset, so the shape keeps a wider margin from
     * the edges.
     */
    public void scrollSelectionIntoView(int extraMarginH, int extraMarginV) {
        Rect visibleRect =  new Rect(0, 0, screenWidth
                , (int)(screenHeight - contentLayout.getHeight() - (60 * density) -  statusBarHeight ) );
        visibleRect.inset(20,20);
        Shape shape = getDocument().getEditor().getSelectedShape();
        if (shape == null)
            return;
        RectF shapeBounds = new RectF();
        if (shape.getTopic() != null && DocConstants.isFixedLayout(shape.getTopic().getLayout())) {
            OutlineBuilder recorder = OutlineBuilder.obtain();
            shape.buildOutline(recorder, 0.0F);
            PooledPath path = PooledPath.obtain();
            recorder.writeTo(path);
            path.computeBounds(shapeBounds, false);

        } else {
            OutlineBuilder recorder = OutlineBuilder.obtain();
            shape.buildOutline(recorder, 0.0F);
            PooledPath path = PooledPath.obtain();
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

        // The document is checked again before the floating-topic test reads the selection a
        // second time.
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
     * Shows the search position as current/total in pageNumberView; File.separator is a slash on
     * Android. Callers pass 0 after clearing, 1 after searching and 2 after replacing, and only 1
     * with no hits shows the not-found toast.
     */
    public final void updateSearchCount(int actionCode) {
        if (getDocument() == null)
            return;

        // The editor's current index is 0-based, so 1 is added for display.
        int count = getDocument().getEditor().getSearchCount();
        int index =  getDocument().getEditor().getCurrentIndex() + 1;

        if (count < 0)
            count = 0;

        // Example: 5 hits with currentIndex 2 show 3/5; currentIndex -1 shows 0/5; no hits with an
        // index of 1 shows 0/0.
        if (index < 0 || (count == 0 && index > 0))
            index = 0;

        pageNumberView.setText(index + File.separator + count);

        if (actionCode == 1 && count == 0)
            showToast(getString(R.string.tip_search_not_result));
    }

    @Override
    public void onShareListLoaded(ShareListEvent event) {
        // Nothing is done without an open file, or once exit has started.
        if (getDocument() == null || getDocument().getMindFile() == null || exitPending) {
            return;
        }
        // The share id is set on a clone, so the document's own MindFile keeps its value; only the
        // database row's share_id and shareLink are updated.
        MindFile file = getDocument().getMindFile().clone();
        if (event.isSuccess()) {
            List<ShareBean> shareData = event.getShares();
            // 查找是否找到当前文件的分享路径
            String findPath = AppController.getApplication().getCloudRoot() + File.separator +
                    getString(R.string.Personal_str) + File.separator + getString(R.string.Share_str)
                    + File.separator + file.getFileName();

            // Only the first entry whose path is cloud root/Personal/Share/file name is used.
            for (ShareBean shareBean : shareData) {
                if (shareBean.getPath().equals(findPath)) {
                    file.setShareId(shareBean.getShareId());
                    shareLink = shareBean.getLinkBase() + shareBean.getLinkCode();
                    AppController.getApplication().getFileDao().updateField("share_id", String.valueOf(file.getShareId()), file.getLocalPath());
                    break;
                }
            }
        }
    }

    /**
     * Builds the folder part of the cloud path without its first two segments and without the file
     * name, then asks the presenter to load that folder. Example: /42/Personal/A/b.emmx splits
     * into an empty string, 42, Personal, A and b.emmx; the loop keeps Personal/A/ and drops the
     * trailing slash, giving Personal/A.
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
        presenter.loadFolder(AppController.getApplication().getUserId(), AppController.getApplication().getToken(), share, getDocument().getMindFile().getParentPath());
    }

    /**
     * Stops the panel of the current tab while the contentLayout sheet is showing. Each index is
     * cast to a fixed type, so panels must hold MapStylePanel, TopicPanel, TextPanel, LinePanel,
     * ShapeStylePanel and InsertPanel in that order; a currentTab outside 0 to 5 stops nothing.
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
     * Copies an external .emmx file into the user's Personal folder under a free name, inserts a
     * database row for it, keeps it in importedMindFile and records it as recent. Returns false
     * only when the user folder or root directory is unknown.
     */
    public final boolean importMindFile(File mindFile) {
        String rootPath = FileUtils.getRootDir();
        String id = AppController.getApplication().getUserFolder();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(rootPath))
            return false;
        String importCloudPath = id + File.separator + getString(R.string.Personal_str) + File.separator + mindFile.getName();
        String ablePath = FileUtils.getRootDir() + id + File.separator + getString(R.string.Personal_str) + File.separator;

        // Cloud paths already in the database for that folder count as taken, and so do files
        // present on disk.
        List<MindFile> fileList =  AppController.getApplication().getFileDao().queryByParent(ablePath, AppController.getApplication().getUserId());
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
            // Example: importing plan.emmx when it exists gives plan(1).emmx, then plan(2).emmx;
            // the base name is cut at the first dot.
            int position = mindFile.getName().indexOf(".");
            importFileName = mindFile.getName().substring(0, position) + "(" + i + ")" + getString(R.string.emmx);
            importCloudPath = id + File.separator + getString(R.string.Personal_str) + File.separator + importFileName;
            i++;
        }
        // The file is copied to the first free path before its row is written.
        FileUtils.copyFile(mindFile.getAbsolutePath(), rootPath + importCloudPath);

        insertFile.setFolder(false);
        insertFile.setUserId(AppController.getApplication().getUserId());
        insertFile.setLocalPath(AppController.getAppContext(), rootPath + importCloudPath);
        insertFile.setFileName(importFileName);
        insertFile.setCloudPath(importCloudPath);
        insertFile.setSyncState(0);
        insertFile.setSyncTag("");
        insertFile.setShareId(0);
        insertFile.setWorkId(0);
        insertFile.setSyncPublic("");
        insertFile.setSyncPrice("0");
        insertFile.setFileSize(FileUtils.getFileSize(mindFile));
        insertFile.setLastModifyTimeUtc(System.currentTimeMillis(),  AppController.getApplication().getLocale());
        // The parent path is rewritten from the final file location, with a trailing slash,
        // replacing the folder set earlier.
        insertFile.setParentPath(new File(rootPath + importCloudPath).getParent() + "/");

        AppController.getApplication().getFileDao().insert(insertFile);
        // loadDocument reads this field right after a true result.
        importedMindFile = insertFile;
        saveRecentView();
        return true;

    }

    /**
     * Derives icon colors from a bitmap's dominant swatch; Palette computes the swatches
     * asynchronously and calls back with them. The float array holds HSL values, so index 2 is
     * lightness.
     */
    public final void applyPaletteTheme(Bitmap bitmap){
        androidx.palette.graphics.Palette.from(bitmap).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(androidx.palette.graphics.Palette palette) {
                androidx.palette.graphics.Palette.Swatch swatch = palette.getDominantSwatch();
                // 判断背景是明亮或暗色
                if (swatch != null) {
                    float[] hsv = swatch.getHsl();

                    // Example: lightness 0.7 takes the light branch and passes isWhite false, so
                    // the top icons turn black; 0.3 passes true and they turn white; exactly 0.5
                    // takes the dark branch yet passes false.
                    if (hsv[2] > 0.5) {
                        // 背景为亮色
                        backgroundColor = getResources().getColor(R.color.white);
                        swatchColor = swatch.getRgb();
                        ShowMindFileActivity.this.applyThemeColors(-16777216, -1, hsv[2] < 0.5);
                    } else {
                        // 背景为暗色
                        backgroundColor = getResources().getColor(R.color.black);
                        swatchColor = swatch.getRgb();
                        ShowMindFileActivity.this.applyThemeColors(-1, -16777216, hsv[2] < 0.5);
                    }
                } else {
                    backgroundColor = getResources().getColor(R.color.black);
                    swatchColor = getResources().getColor(R.color.white);
                    // Without a dominant swatch the dark colors are used, with isWhite false.
                    ShowMindFileActivity.this.applyThemeColors(-1, -16777216, false);
                }
            }
        });
    }

    /**
     * Opens the color picker for inline text. A picked color becomes the foreground for type 1 or
     * the background for type 2, is marked in the picker and flagged for commit. The argument is
     * handed to setCurrentColor as the starting color.
     */
    public final void showColorPicker(int colorValue) {
        colorPicker = new ColorPickerDialog(this);
        colorPicker.setOnColorPickedListener((colorValue1, colorType) -> {
            // Black is taken as transparent white
            if (colorValue1 == 0) {
                colorValue1 = 0x00ffffff;
            }

            if (colorType == 1) {
                editText.applyForeColor(colorValue1);
                editText.hasHistory();
            } else if (colorType == 2) {
                editText.applyBgColor(colorValue1);
                editText.hasHistory();
            }
            // hasColorChanged makes the next commit save the color even when the text history does
            // not record it.
            colorPicker.markColor(colorValue1);
            hasColorChanged = true;
        });
        colorPicker.setCurrentColor(colorValue);
        colorPicker.show();
    }

    /**
     * Adds a summary to the selection. Pending inline input is committed first, then the editor
     * inserts; on success in edit mode the new summary text loads into editText and is scrolled
     * to, otherwise inline editing opens for it through viewListener.onEditText.
     */
    public final void insertSummary() {
        editView.resetTouchState();
        if (editMode) {
            if (editText.hasHistory() || hasColorChanged)
                commitEdit();
            editText.clearText();
            editText.clearHistory();
        }

        // canInsertSummary is checked before the document, so the view rejects selections it
        // cannot summarise with a toast.
        if (!editView.canInsertSummary()) {
            showToast(getString(R.string.tip_cannot_insert_summary));
            return;
        }
        if (getDocument() == null)
            return;
        boolean flag = getDocument().getEditor().insertSummary(true);
        if (getDocument().getEditor().getSelectedShape() != null) {
            if (flag) {
                // editMode keeps the input open and swaps in the new text; the else branch
                // prepares a fresh input.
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
     * Every caller reads the shared DocumentHolder, so after loadFile swaps the document all code
     * sees the new one; the result is null before loadDocument sets it.
     */
    public EDDocument getDocument() {
        return DocumentHolder.current();
    }

    /**
     * Adds a callout with the same commit-then-insert flow as insertSummary; a shape that already
     * has a callout is left as it is.
     */
    public final void insertCallout() {
        editView.resetTouchState();
        if (editMode) {
            if (editText.hasHistory() || hasColorChanged)
                commitEdit();
            editText.clearText();
            editText.clearHistory();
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

    /**
     * Saves the document's MindFile through SaveManager. A pending save for the same cloud path is
     * cancelled first, so only the newest request reports back.
     */
    public final void saveFile() {
        SaveManager.getInstance().cancel(getDocument().getMindFile().getCloudPath());
        SaveManager.getInstance().save(getDocument().getMindFile()).setCallback(new SaveTask.Callback() {
            @Override
            public void onResult(int requestCode, boolean success, boolean done, String content, String md5) {
                // On success a signed-in user's database row is marked synced, with sync state 1
                // and the returned md5 as tag, and copied into the document's MindFile. The
                // loading view is hidden here only for users who are not signed in.
                if (success) {
                    saving = false;
                    resetSaving(ShowMindFileActivity.this);
                    if (!AppController.getApplication().isSignedIn()) {
                        hideLoadingView();
                        return;
                    }
                    MindFile localfile =  AppController.getApplication().getFileDao().findByLocalPath(getDocument().getMindFile().getLocalPath(), String.valueOf(AppController.getApplication().getUserId()));
                    if (localfile != null) {
                        localfile.setSyncTag(md5);
                        localfile.setSyncState(1);
                        getDocument().getMindFile().copyFrom(localfile);
                    }
                    // Shared files also refresh their share entry on the server.
                    if (localfile != null && localfile.isShared()) {
                        eventListener.refreshShare(AppController.getApplication().getUserId(), AppController.getApplication().getToken(), localfile.getShareId());
                    }
                    // A work version is stored when the is_use_work_version preference is 0, with
                    // the page count.
                    if (((Integer) PrefsUtils.getDefaultValue(AppController.getAppContext(), "is_use_work_version", 0)) == 0) {
                        workVersionStore.saveVersion(AppController.getApplication().getUserId(), getDocument().getMindFile(), "", getDocument().getPages().size());
                    }
                }
                else {
                    // Failure handling runs on the UI thread; only a finished attempt (done)
                    // restores the modified mark and shows content as message, or the generic
                    // save-failure text when content is empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (done) {
                                if(loadingLayer != null && loadingLayer.getVisibility() == View.VISIBLE)
                                    loadingLayer.setVisibility(View.GONE);
                                getDocument().setModified(true);

                                updateSaveIconColor();
                                if (!saveDone) {
                                    String toastTxt = content;
                                    if (TextUtil.isEmpty(content)) {
                                        toastTxt = getString(R.string.save_fail);
                                    }
                                    showToast(toastTxt);
                                }
                            }
                        }
                    });

                    // Once done, the saving flag and the view's modified mark are cleared and
                    // loading is hidden.
                    if (done) {
                        saving = false;
                        if (editView != null)
                            editView.setModified(false);
                        resetSaving(ShowMindFileActivity.this);
                        hideLoadingView();

                    }
                }
            }
        });
    }

    // Gives the opened file a free name when another listed file already uses its path.
    public final void resolveFileNameConflict() {
        // Runs only with an open document and MindFile.
        if (DocumentHolder.current() == null) {
            return;
        }
        MindFile mindFile = DocumentHolder.current().getMindFile();
        if (mindFile == null) {
            return;
        }
        // A cloud id stored in the database is copied onto the MindFile when present.
        MindFile mFile = AppController.getApplication().getFileDatabase().findByPath(mindFile.getLocalPath(), AppController.getApplication().getUserId() + "");
        if (mFile != null && !TextUtils.isEmpty(mFile.getCloudId())) {
            mindFile.setCloudId(mFile.getCloudId());
        }
        // The cloud path is added to OpenedFileRegistry before the list is checked.
        OpenedFileRegistry.getInstance().addPath(mindFile.getCloudPath());
        List<String> eList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            eList.add(fileList.get(i).getFileName());
        }


        // A listed file with the same cloud path clashes unless both have the same non-empty cloud
        // id. For a clashing file not registered, a name with (n) is found that is neither among
        // the listed names nor on disk, and the presenter renames the file. Example: Plan.emmx
        // taken gives Plan(1).emmx in the same folder.
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).getCloudPath().equals(mindFile.getCloudPath())) {
                if (!TextUtils.isEmpty(mindFile.getCloudId()) && fileList.get(i).getCloudId().equals(mindFile.getCloudId())) {
                    continue;
                }
                if (!OpenedFileRegistry.getInstance().isRegistered(mindFile)) {
                    String mPath = mindFile.getCloudPath();
                    int index2 = mindFile.getFileName().lastIndexOf(".");
                    int index = mindFile.getCloudPath().lastIndexOf("/");
                    String name = mindFile.getFileName();
                    String base = FileUtils.getRootDir();
                    int n = 1;
                    while (eList.contains(name) || (new File(base + mPath)).exists()) {
                        name = mindFile.getFileName().substring(0, index2) + "(" + n + ")" + AppController.getLocalizedString(R.string.emmx);
                        mPath = mindFile.getCloudPath().substring(0, index) + "/" + name;
                        n++;
                    }
                    // Both paths pass through trimLeadingPath, which drops their first two
                    // segments.
                    presenter.rename(AppController.getApplication().getUserId(), trimLeadingPath(mindFile.getCloudPath()), trimLeadingPath(mPath));
                }
                break;
            }
        }
        // The file is saved whether or not a rename happened.
        saveFile();
    }

    /**
     * Shows or hides the editing tools to match EditMode. In edit mode the tool icons appear and
     * the edit-mode prompt hides; otherwise search returns to its first tab, the three sheets
     * close and the undo and redo buttons hide. Then the page menu closes and undo and redo are
     * resynced.
     */
    public final void refreshEditModeViews() {
        if (editView != null) {
            editView.dismissBubble();
        }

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

        // Button state comes from the document's undo state when one exists.
        if (DocumentHolder.current() != null) {
            UndoState textData = DocumentHolder.current().getEditor().getUndoState();
            if (textData != null) {
                updateActionButtons(textData.canUndo(), textData.canRedo());
            }
        }

    }

    /**
     * Searches topic text with the options from getSearchFlags. A blank query clears the results
     * and shows 0/0.
     */
    public final void startSearch() {
        hideSoftKeyboard();
        String search = searchInput.getText().toString();
        if (TextUtil.isBlank(search)) {
            DocumentHolder.current().getEditor().clearSearchResult();
            updateSearchCount(0);
            return;
        }
        // This static flag from SearchSettingDialog is consumed here, so the reset runs at most
        // once per request.
        if (SearchSettingDialog.changed) {
            SearchSettingDialog.changed = false;
            if (getDocument() == null) {
                return;
            }
            getDocument().getEditor().resetSearchState();
        }

        if (getDocument() == null) {
            return;
        }
        // updateSearchCount(1) shows the result and a toast when nothing is found.
        getDocument().getEditor().search(search, getSearchFlags());
        updateSearchCount(1);
    }

    @Override
    public void onFileSearch(FileSearchResult fileSearchResult) {

    }

    /**
     * Writes the inline editor's text back into the edited object when it has history: the built
     * RichText is copied into currentTextObject and applied to the view. currentTextObject must be
     * set before this runs.
     */
    public final void applyTextEdit() {
        if (editText != null && editText.hasHistory()) {
            RichText editObj = buildTextNodeDocument();
            if (editObj == null) {
                return;
            }
            currentTextObject.copyFrom(editObj);
            editView.applyTextObject(editObj);
        }
    }

    /**
     * Builds the document from the launch intent on a worker thread. In-app launches carry an
     * OpenType and a MindFile in extras; launches from other apps carry a URI to an .emmx file,
     * which is imported first. Type 0 creates a new file from an optional template; other types
     * unpack and load an existing one. A UI step then shows a storage warning, a newer-version
     * dialog or the intro, and enables touch.
     */
    public final void loadDocument() {
        // isReady stays false until the document and fragments exist.
        isReady = false;
        SvgGlobals.reset();
        Intent intent = getIntent();
        if (intent == null || !AppController.getApplication().isInitialized()) {
            finishWithResult(0);
            return;
        }
        int type = 0;
        // Flags 3 are FLAG_GRANT_READ_URI_PERMISSION and FLAG_GRANT_WRITE_URI_PERMISSION; setFlags
        // replaces any other flags on the intent.
        intent.setFlags(3);
        String typeId = intent.getType();
        MindFile mindFile = null;
        // No MIME type and no data means the launch came from inside the app.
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
            AppController.getApplication().openedInApp = true;
        } else {
            Uri uri = intent.getData();

            // Some senders put the URI only in ClipData; its first item is used.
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
            // Only a resolvable path ending in .emmx is accepted; anything else closes the screen
            // with result 0.
            String path = FileUtils.getPathFromUri(this, uri, false);
            if (!TextUtils.isEmpty(path) && path.endsWith(".emmx")) {
                File pFile = new File(path);
                if (!pFile.exists()) {
                    finishWithResult(0);
                    return;
                }
                boolean result = importMindFile(pFile);
                if (!result) {
                    finishWithResult(0);
                    return;
                }
                mindFile = importedMindFile;
            } else {
                finishWithResult(0);
                return;
            }
            // Imported files always load as type 1.
            type = 1;
        }

        if (mindFile == null) {
            finishWithResult(0);
            return;
        }

        // The content checks below use a clone; the original MindFile goes to the document.
        MindFile autoMindFile = mindFile.clone();
        EDDocument doc = EDDocument.create(this);
        // This must be set before wiring the view. Later steps and callbacks read the document
        // through DocumentHolder.current().
        DocumentHolder.setCurrent(doc);
        // The view and editor are linked both ways: the view uses the editor, and the editor
        // reports through the view's listener.
        editView.setDocAider(doc.getEditor());
        doc.getEditor().setViewListener(editView.getViewListener());

        setMediaFolder(mindFile);
        // Type 0 is a new file. A template applies only when both its theme id and layout id are
        // non-zero, and a CREATE save writes the first archive.
        if (type == 0) {
            doc.bindMindFile(mindFile);
            doc.setDocVersion("9.0");
            Bundle bundle = intent.getExtras();
            Template template = bundle != null ? bundle.getParcelable(getString(R.string.Template_str)) : intent.getParcelableExtra(getString(R.string.Template_str));
            if (template != null && template.themeId != 0 && template.layoutId != 0) {
                doc.getEditor().applyTemplate(this, template);
            }
            editView.focusRootTopic();
            startSave(SaveAction.CREATE);
        } else {
            // For other types the unpacked content folder must be valid. When it is not, an empty
            // local file ends loading; otherwise the folder is deleted and rebuilt from the local
            // archive, and the load counts as a recovery.
            boolean isRecovery = false;
            if (!autoMindFile.hasValidContent(AppController.getApplication().getAppContext())) {
                if (FileUtils.getFileSize(new File(autoMindFile.getLocalPath())) == 0) {
                    finishWithResult(0);
                    return;
                }
                FileUtils.deleteFile(autoMindFile.getContentPath(AppController.getApplication().getAppContext()));
                if (!ZipArchiver.unzipFile(autoMindFile.getLocalPath(), autoMindFile.getContentPath(AppController.getApplication().getAppContext()))) {
                    // When unzipping fails, a file in sync state 1 loses both its content folder
                    // and its local archive; other files keep them.
                    if (autoMindFile != null && autoMindFile.getSyncState() == 1) {
                        FileUtils.deleteFile(autoMindFile.getContentPath(AppController.getApplication().getAppContext()));
                        FileUtils.deleteFile(autoMindFile.getLocalPath());
                    }

                    finishWithResult(0);
                    return;
                }
                if (autoMindFile == null) {
                    return;
                }
                mindFile.refreshEncryption(AppController.getApplication().getAppContext());
                isRecovery = true;

            }
            if (DocumentHolder.current() == null) {
                finishWithResult(0);
                return;
            }
            // The second argument is true for type 3 and after a recovery.
            doc.load(mindFile, type == 3 || isRecovery);
            saveRecentView();
            // Files with share state 1 in storage mode 1 or 2 get a CREATE save after loading.
            if (mindFile.getShareState() == 1 && (mindFile.getStorageMode() == 1 || mindFile.getStorageMode() == 2)) {
                startSave(SaveAction.CREATE);
            }
        }
        // Both branches run these editor checks before the temporary storage folder is deleted.
        doc.getEditor().loadHashData();
        doc.getEditor().checkVersion();
        doc.getEditor().checkShapes();

        FileUtils.deleteFile(mindFile.getStoragePath(AppController.getApplication().getAppContext()));
        // Marks the screen ready and reports the user to the event listener, then builds the page,
        // style and save-as fragments.
        isReady = true;
        eventListener.onUserChanged(AppController.getApplication().getUserId(), AppController.getApplication().getToken());

        initPageFragment();
        initFragments();
        initSaveAsFragment();

        if (viewListener != null) {
            viewListener.onDocumentReady();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Storage warning: when free space, max minus used from preferences, is at most 1
                // MiB, an indefinite snackbar offers the unlock screen. With neither preference
                // stored both read 0, so the gap is 0 and the warning shows.
                long usedSpace = (long) PrefsUtils.getDefaultValue(ShowMindFileActivity.this, "used_storage", 0L);
                long maxSpace = (long) PrefsUtils.getDefaultValue(ShowMindFileActivity.this, "max_storage", 0L);
                if (maxSpace - usedSpace <= 1024 * 1024) {
                    if (snackbar == null) {
                        Snackbar sP = Snackbar.make(opeMenuLayout, R.string.tip_will_not_enough_space, Snackbar.LENGTH_INDEFINITE);
                        sP.setActionTextColor(getResources().getColor(R.color.fill_color_default));
                        sP.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityWithExtras(ShowMindFileActivity.this, UnlockActivity.class, null);
                            }
                        });
                        snackbar = sP;
                        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setMaxLines(6);
                    }
                    snackbar.show();
                }

                // A document needing a newer version asks first: cancel closes with result 0,
                // confirm draws it and enables touch.
                if (getDocument() != null && getDocument().isNeedUpgrade()) {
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
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.fill_color_default));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.fill_color_default));
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                } else {
                    editView.onDocLoaded();

                    // API 19 and lower get an extra legacy layout refresh.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        DocumentHolder.current().getEditor().refreshLegacyLayout();
                    }

                    // With the intro enabled and not yet shown, the options sheet collapses and
                    // the intro starts 100 ms later. When it was already shown, touch is enabled
                    // and the runnable returns before onDocumentShown.
                    if (AppController.introEnabled) {
                        int isShow = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication().getAppContext(), "is_show_intro_edit", 0);
                        if (isShow == 1) {
                            editView.enableTouch();
                            return;
                        }
                        collapseOptionsSheet();
                        showEditIntro(ShowMindFileActivity.this, 100);
                    } else {
                        // Files with sync state 0 get a 50 dp peek on the tool sheet before it
                        // collapses.
                        if (getDocument() != null) {
                            if (getDocument().getMindFile().getSyncState() == 0) {
                                if (bottomSheetBehavior != null) {
                                    bottomSheetBehavior.setPeekHeight((int) (ScreenUtils.getDensity() * 50));
                                    collapseOptionsSheet();
                                }
                            }
                        }
                        editView.enableTouch();
                    }

                    // Runs only on the path without the intro and the upgrade dialog.
                    onDocumentShown(ShowMindFileActivity.this);
                }
            }
        });
    }


    @Override
    public void onFileSync(FileSyncResult fileSyncResult) {

    }

    /**
     * Recolors the toolbar on the UI thread. isWhite chooses white or black for the top icons (-1
     * and -16777216 are the int values of Color.WHITE and Color.BLACK); color tints the add
     * buttons, fillColor their views, and backgroundColor2 the top bar icons.
     */
    public final void applyThemeColors(int color, int fillColor, boolean isWhite) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backButton.setColorFilter(isWhite ? -1 : -16777216);
                applyButton.setColorFilter(isWhite ? -1 : -16777216);
                deleteButton2.setColorFilter(isWhite ? -1 : -16777216);
                addButton.setColorFilter(isWhite ? -1 : -16777216);
                arrowView.setColorFilter(isWhite ? -1 : -16777216);
                addOtherIcon.setColorFilter(isWhite ? -1 : -16777216);
                editModeText.setTextColor(isWhite ? Color.WHITE : Color.BLACK);
                backIcon.setColorFilter(!isWhite ? Color.BLACK : Color.WHITE);

                // These two views are tinted with backgroundColor here and then with fillColor
                // below, so fillColor is what shows.
                addIcon.setColorFilter(backgroundColor);
                addSubView.setColorFilter(backgroundColor);

                updateSaveIconColor();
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

                // packColor is backgroundColor2 with its HSV value lowered by 0.2, used for the
                // tab that is not active; for example a value of 0.6 becomes 0.4.
                float[] backHsv = new float[3];
                Color.colorToHSV(backgroundColor2, backHsv);
                backHsv[2] -= 0.2f;
                int packColor = Color.HSVToColor(backHsv);
                // a black icon color cannot be darkened, so a fixed dim color is used instead
                boolean isBlackTheme = (backHsv[0] == 0) && (backHsv[1] == 0) && (backHsv[2] <= 0);

                addVoiceView.setColorFilter(fillColor);
                addIcon.setColorFilter(fillColor);
                addSubView.setColorFilter(fillColor);


                // With the page-set sheet open, tab 0 keeps the left icon at full color and dims
                // the right one, and any other tab does the reverse; with the sheet hidden both
                // use full color.
                if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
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
                lastBackgroundColor = backgroundColor2;
            }
        });
    }

    /**
     * Same as startSearch but calls searchWithOption with true as last argument.
     */
    public final void startSearchWithOption() {
        hideSoftKeyboard();
        String search = searchInput.getText().toString();
        if (TextUtil.isBlank(search)) {
            DocumentHolder.current().getEditor().clearSearchResult();
            updateSearchCount(0);
            return;
        }
        if (SearchSettingDialog.changed) {
            SearchSettingDialog.changed = false;
            if (getDocument() == null) {
                return;
            }
            getDocument().getEditor().resetSearchState();
        }

        if (getDocument() == null) {
            return;
        }
        getDocument().getEditor().searchWithOption(search, getSearchFlags(), true);
        updateSearchCount(1);
    }

    @Override
    public void onFileOperate(FileOperateResult fileOperateResult) {

    }

    /**
     * Opens the style fragment that fits the selection: index 5 for no selection, 1 for a summary,
     * 2 for a relation, 3 for a boundary and 4 for any other shape. Choosing the tab already shown
     * sets styleChanged, which makes hideBottomSheet close an open sheet, so a second tap toggles
     * it.
     */
    public final void selectFragmentByType() {
        if (!isReady) {
            return;
        }
        if (editMode) {
            viewListener.onTouchDown();
            editView.setEditStates(false);
            return;
        }

        boolean styleChanged = false;

        if (getDocument() == null) return;
        Shape selectedShape = editView.getDocAider().getSelectedShape();
        // Each fragment is refreshed before it is shown so its values match the selection.
        if (selectedShape == null) {

            PageStyleFragment page = (PageStyleFragment) fileItems.get(5);
            if (page != null) {
                page.refresh();
            }

            styleChanged = currentTab == 5;
            currentTab = 5;
        } else if (getDocument().getEditor().getSelection().getKind() == TopicKinds.Kind.ID4_Summary) {

            SummaryStyleFragment summary = (SummaryStyleFragment) fileItems.get(1);
            if (summary != null) {
                summary.refresh();
            }
            styleChanged = currentTab == 1;
            currentTab = 1;

        } else if (getDocument().getEditor().getSelection().getKind() == TopicKinds.Kind.ID4_RelatConnector) {

            RelationStyleFragment connector = (RelationStyleFragment) fileItems.get(2);
            if (connector != null) {
                connector.refresh();
            }
            styleChanged = currentTab == 2;
            currentTab = 2;
        } else if (getDocument().getEditor().getSelection().getKind() == TopicKinds.Kind.ID4_Boundary) {

            BoundaryStyleFragment boundary = (BoundaryStyleFragment) fileItems.get(3);
            if (boundary != null) {
                boundary.refresh();
            }

            styleChanged = currentTab == 3;
            currentTab = 3;
        } else {
            TopicStyleFragment mPhoto = (TopicStyleFragment) fileItems.get(4);
            if (mPhoto != null) {
                mPhoto.refresh();
            }

            styleChanged = currentTab == 4;
            currentTab = 4;
        }

        // Only the fragment at currentTab is shown; the others are hidden in the same transaction.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fileItems.size(); i++) {
            if (currentTab == i) {
                fragmentTransaction.show(fileItems.get(i));
            } else {
                fragmentTransaction.hide(fileItems.get(i));
            }
        }
        fragmentTransaction.commit();

        // Example: the first tap on a topic opens the sheet and returns true, so no style event; a
        // second tap closes it, returns false and calls onStyleChanged.
        boolean mHide = hideBottomSheet(styleChanged);
        if (!mHide) {
            if (viewListener != null) viewListener.onStyleChanged();
        }
    }

    /**
     * Always opens tab 0, with the same toggle rule as selectFragmentByType.
     */
    public final void showSelectedFragment() {
        if (!isReady) {
            return;
        }
        if (editMode) {
            viewListener.onTouchDown();
            editView.setEditStates(false);
            return;
        }

        if (getDocument() == null) return;

        boolean styleChanged = false;
        MapStyleFragment page = (MapStyleFragment) fileItems.get(0);
        if (page != null) {
            page.refresh();
        }

        styleChanged = currentTab == 0;
        currentTab = 0;

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fileItems.size(); i++) {
            if (currentTab == i) {
                fragmentTransaction.show(fileItems.get(i));
            } else {
                fragmentTransaction.hide(fileItems.get(i));
            }
        }
        fragmentTransaction.commit();

        boolean mHide = hideBottomSheet(styleChanged);
        if (!mHide) {
            if (viewListener != null) viewListener.onStyleChanged();
        }
    }


    /**
     * Shares the document after three checks: network, login, where sign-in starts with request 4,
     * and encryption, since encrypted content shows a tip instead of sharing.
     */
    public final void shareDocument() {
        if (!checkNetwork()) return;
        if (!AppController.getApplication().isLoggedIn()) {
            startActivityForResult(new Intent(this, SignInActivity.class), 4);
        } else {

            if (getDocument().getMindFile().hasEncryptedContent(this)) {
                TipMessageFragment mTipMessageFragment = new TipMessageFragment();
                mTipMessageFragment.setMessage(getString(R.string.tip_share_when_decrypt_file));
                mTipMessageFragment.show(getSupportFragmentManager(), "tipMessageFragment");
            } else {
                shareFile();
            }


        }

    }


    /**
     * Undoes one step. editMode only ends input, and a touch operation in progress blocks undo.
     * The item is applied, the editor relaid out, listeners told and the buttons updated from the
     * item's own canUndo and canRedo.
     */
    public final void performUndo() {
        if (editMode) {
            viewListener.onTouchDown();
            return;
        }

        if (editView != null) {
            EDDocument document = getDocument();
            if (document == null) return;
            TouchOps getEdior = getDocument().getEditor().getTouchOps();
            if ((getEdior != null && getEdior.isEditing())) return;
            UndoStack.Item undoItem = document.getEditor().getUndoItem();
            if (undoItem == null) return;
            undoItem.apply();
            document.getEditor().relayout();
            if (editView.getViewListener() != null) {
                editView.getViewListener().onContentChanged();
            }
            editView.updateLayers();
            updateActionButtons(undoItem.canUndo(), undoItem.canRedo());

        }
    }

    /**
     * Like startSearch, but the empty test uses TextUtil.isEmpty, clearing goes through the
     * Workspace editor, and the editor's resetSearch and search with false are called.
     */
    public final void searchDocuments() {
        hideKeyboard();
        String mStrInput = searchInput.getText().toString();

        if (TextUtil.isEmpty(mStrInput)) {
            Workspace.getInstance().getEditor().clearSearch();
            updateSearchCount(0);
            return;
        }

        if (SearchSettingDialog.changed) {
            SearchSettingDialog.changed = false;
            if (getDocument() == null) return;
            getDocument().getEditor().resetSearch();
        }
        if (getDocument() == null) return;
        getDocument().getEditor().search(mStrInput, getSearchFlags(), false);
        updateSearchCount(1);
    }

    /**
     * This path does not consult SearchSettingDialog.changed. It differs from
     * searchDocumentsFiltered only in the last argument passed to replace.
     */
    public final void searchDocumentsStrict() {
        hideKeyboard();
        String mStrInput = searchInput.getText().toString();
        String replaceStr = replaceInput.getText().toString();


        if (TextUtil.isEmpty(mStrInput)) {
            Workspace.getInstance().getEditor().clearSearch();
            updateSearchCount(0);
            return;
        }

        if (getDocument() == null) return;

        // Runs replacement with the search text, replacement text, flags and false; code 2 updates
        // the counter without the not-found toast.
        getDocument().getEditor().insertText(mStrInput, replaceStr, getSearchFlags(), false);
        updateSearchCount(2);

    }

    /**
     * Replacement with true as last argument; an empty query only clears the search and updates
     * the count with code 0.
     */
    public final void searchDocumentsFiltered() {
        hideKeyboard();
        String mStrInput = searchInput.getText().toString();
        String replaceStr = replaceInput.getText().toString();

        int searchCount;
        if (TextUtil.isEmpty(mStrInput)) {
            Workspace.getInstance().getEditor().clearSearch();
            searchCount = 0;
        } else {
            if (getDocument() == null) return;

            getDocument().getEditor().insertText(mStrInput, replaceStr, getSearchFlags(), true);
            searchCount = 2;
        }
        updateSearchCount(searchCount);

    }

    /**
     * Searches by name, otherwise in the same flow as searchDocuments.
     */
    public final void searchDocumentsByName() {
        hideKeyboard();
        String mStrInput = searchInput.getText().toString();


        if (TextUtil.isEmpty(mStrInput)) {
            Workspace.getInstance().getEditor().clearSearch();
            updateSearchCount(0);
            return;
        }


        if (SearchSettingDialog.changed) {
            SearchSettingDialog.changed = false;
            if (getDocument() == null) return;
            getDocument().getEditor().resetSearch();
        }
        if (getDocument() == null) return;
        getDocument().getEditor().searchByName(mStrInput, getSearchFlags());
        updateSearchCount(1);

    }


    /**
     * Opens the file action menu once the document is ready, after closing the node and note
     * sheets; in editMode it only ends input.
     */
    public final void showOptionsMenu() {
        if (!isReady) {
            return;
        }
        if (getDocument() == null) return;
        if (editMode) {
            viewListener.onTouchDown();
            editView.setEditStates(false);
            return;
        }
        collapseNodeSheet();
        collapseNoteSheet();
        initActionMenu();
        actionMenu.show();
    }


    /**
     * Closes the page panel and collapses the note sheet when the sheet is not already collapsed.
     */
    public final void hideBottomSheetPanel() {
        if (bottomPanel != null) {
            if (lowerSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                if (activeMenuDialog != null) {
                    activeMenuDialog.closePanel();
                }
                lowerSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * The save icon is gray while the document is unmodified and full black or white, following
     * dark mode, once there are unsaved changes. With no document it uses the full color.
     */
    public final void updateSaveIconColor() {
        int color;
        if (ThemeColors.isDarkModeActive()) {
            color = Color.WHITE;
        } else {
            color = Color.BLACK;
        }
        if (getDocument() != null && !getDocument().isModified()) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            float value = hsv[2];
            int sign = value > 0.0F ? 1 : value == 0.0F ? 0 : -1;
            color = getResources().getColor(R.color.fill_color_8d8d8d);
        }
        saveIcon.setColorFilter(color);
    }

    /**
     * Asks in one request with code 123 for whichever of camera, network state, internet and
     * storage write are not granted. Returns true only when all were granted at call time; 0 is
     * PackageManager.PERMISSION_GRANTED.
     */
    public final boolean checkPermissions() {
        String[] permissions = {"android.permission.CAMERA", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE"};
        ArrayList<String> missing = new ArrayList<>();
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                missing.add(permission);
                granted = false;
            }
        }
        String[] request = new String[missing.size()];
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(request), 123);
        }
        return granted;
    }

    @Override
    public void onFileMoved(FileMoveResult result) {}

    /**
     * API 29 and later return true without asking. Earlier versions request write access with code
     * 102 and return false; onRequestPermissionsResult then calls startStorageAction when it is
     * granted.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            requestPermissionWithRationale("android.permission.WRITE_EXTERNAL_STORAGE",
                    getString(R.string.permission_write_external_rationale), 102);
            return false;
        }
        return true;
    }

    @Override
    public void onFileShared(FileShareResult result) {}

    /**
     * Returns true for subscribers, whose subscription preference is 1. Others see a snackbar
     * leading to the unlock screen, and a logged-in user's member info is refreshed when
     * memberRefreshEnabled is set.
     */
    public final boolean checkMembership() {
        if (((Integer) PrefsUtils.getDefaultValue(AppController.getAppContext(), "subscription", Integer.valueOf(0))).intValue() == 1) {
            return true;
        }
        if (AppController.getApplication().isLoggedIn() && AppController.memberRefreshEnabled) {
            contentPresenter.refreshMemberInfo(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
        }
        Snackbar snackbar = Snackbar.make(editView, R.string.tip_unopen_member, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowMindFileActivity.this.startActivityWithExtras(ShowMindFileActivity.this, UnlockActivity.class, null);
            }
        });
        snackbar.show();
        return false;
    }

    /**
     * Builds the share package once the server is ready: a PNG thumbnail per page, SVG exports and
     * a config.json listing them, all in the file's cache folder, then uploads them on
     * TaskExecutor. A failure hides loading and posts a share-failure toast to the UI thread.
     */
    @Override
    public void onSharePrepared(SharePrepareResult result) {
        Runnable runnable;
        if (result.isSuccess()) {
            EDView view = editView;
            if (view == null || view.getSelectTool() == null) {
                return;
            }
            List<String> files = new ArrayList<>();
            MindFile file = getDocument().getMindFile();
            // Upload state 0 is set on the document's MindFile before any file is written.
            file.setUploadState(0);
            String dir = getDocument().getMindFile().getCachePath(AppController.getAppContext()) + File.separator;
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            EDDocument document = getDocument();
            if (document == null) {
                return;
            }
            // Page thumbnails, SVG exports and a config.json describing them are collected for upload
            JSONArray array = new JSONArray();
            for (int index = 0; index < document.getPages().size(); index++) {
                JSONObject object = new JSONObject();
                array.add(object);
                BasePage page = (Page) document.getPages().get(index);
                // Names run thumb.png, thumb2.png, thumb3.png: the first page has no number and
                // page n gets n.
                String thumbName = "thumb" + (index == 0 ? "" : String.valueOf(index + 1)) + ".png";
                object.put("thumb", thumbName);
                object.put("title", page.getTitle());
                int width = Math.round(page.getWidth());
                // Thumbnails are 300 px wide with the height scaled to the page. Example: a 1200
                // by 800 page renders at 300 by 200.
                Bitmap bitmap = page.toBitmap(-1, 300, Math.round(page.getHeight()) * 300 / width,
                        RenderOptions.Target.DF_ToBitmap.getNum(), 40, false);
                if (bitmap != null) {
                    String thumbPath = dir + thumbName;
                    document.saveBitmap(thumbPath, bitmap, getString(R.string.PNG), 100);
                    files.add(thumbPath);
                    BitmapUtils.recycle(bitmap);
                }
            }
            List<String> svgFiles = getDocument().exportSvgPages(dir, getString(R.string.main_str));
            if (svgFiles != null) {
                files.addAll(svgFiles);
                for (int i = 0; i < svgFiles.size(); i++) {
                    int lastIndexOf = svgFiles.get(i).lastIndexOf(File.separator);
                    // SVG file names are matched to config entries by index, so entry i gets the
                    // name of the i-th SVG.
                    array.getJSONObject(i).put("svg", svgFiles.get(i).substring(lastIndexOf + 1));
                }
            }
            String configPath = dir + "config.json";
            try {
                // If writing the config fails, the share stops with a failure toast.
                FileUtils.writeBytes(new File(configPath), array.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                hideLoadingView();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.share_fail));
                    }
                });
                return;
            }
            files.add(configPath);
            if (files.size() > 0) {
                Runnable uploadTask = new Runnable() {
                    @Override
                    public void run() {
                        ShowMindFileActivity.this.uploadShareFiles(result, files);
                    }
                };
                // Uploading runs off the UI thread through uploadShareFiles.
                TaskExecutor.execute(uploadTask);
                return;
            }
            hideLoadingView();
            runnable = new Runnable() {
                @Override
                public void run() {
                    ShowMindFileActivity activity = ShowMindFileActivity.this;
                    activity.showToast(activity.getString(R.string.share_fail));
                }
            };
        } else {
            hideLoadingView();
            runnable = new Runnable() {
                @Override
                public void run() {
                    ShowMindFileActivity activity = ShowMindFileActivity.this;
                    activity.showToast(activity.getString(R.string.share_fail));
                }
            };
        }
        runOnUiThread(runnable);
    }

    /**
     * Recolors the search bar for dark or light mode, only when dark mode support is enabled; the
     * tab text colors follow selectedTab either way.
     */
    public final void applySearchTheme() {
        if (ThemeColors.isDarkModeEnabled()) {
            if (ThemeColors.isDarkModeActive()) {
                firstTab.setBackgroundResource(R.drawable.search_tab_left_selector_dark);
                replaceTab.setBackgroundResource(R.drawable.search_tab_right_selector_dark);
                searchInput.setTextColor(ThemeColors.colorDimGray);
                replaceInput.setTextColor(ThemeColors.colorDimGray);
                searchInput.setHintTextColor(ThemeColors.colorDimGray);
                replaceInput.setHintTextColor(ThemeColors.colorDimGray);
                searchInput.setBackgroundStrokeColor(ThemeColors.colorSilver);
                replaceInput.setBackgroundStrokeColor(ThemeColors.colorSilver);
                resultCountView.setTextColor(ThemeColors.colorSilver);
                searchBackIcon.setColorFilter(ThemeColors.colorSilver);
                findPrevIcon.setColorFilter(ThemeColors.colorSilver);
                findNextIcon.setColorFilter(ThemeColors.colorSilver);
                searchOptionIcon.setColorFilter(ThemeColors.colorSilver);
                matchCaseIcon.setColorFilter(ThemeColors.colorSilver);
                wholeWordIcon.setColorFilter(ThemeColors.colorSilver);
                replaceIcon.setColorFilter(ThemeColors.colorSilver);
                replaceAllIcon.setColorFilter(ThemeColors.colorSilver);
            } else {
                firstTab.setBackgroundResource(R.drawable.search_tab_left_selector);
                replaceTab.setBackgroundResource(R.drawable.search_tab_right_selector);
                searchInput.setTextColor(ThemeColors.colorDeepGray);
                replaceInput.setTextColor(ThemeColors.colorDeepGray);
                searchInput.setHintTextColor(ThemeColors.colorSilver);
                replaceInput.setHintTextColor(ThemeColors.colorSilver);
                searchInput.setBackgroundStrokeColor(ThemeColors.colorMidGray);
                replaceInput.setBackgroundStrokeColor(ThemeColors.colorMidGray);
                resultCountView.setTextColor(ThemeColors.colorDeepGray);
                searchBackIcon.setColorFilter(ThemeColors.colorDeepGray);
                findPrevIcon.setColorFilter(ThemeColors.colorDeepGray);
                findNextIcon.setColorFilter(ThemeColors.colorDeepGray);
                searchOptionIcon.setColorFilter(ThemeColors.colorDeepGray);
                matchCaseIcon.setColorFilter(ThemeColors.colorDeepGray);
                wholeWordIcon.setColorFilter(ThemeColors.colorDeepGray);
                replaceIcon.setColorFilter(ThemeColors.colorDeepGray);
                replaceAllIcon.setColorFilter(ThemeColors.colorDeepGray);
            }
        }
        if (selectedTab == 0) {
            firstTab.setTextColor(Color.WHITE);
            replaceTab.setTextColor(ThemeColors.colorDefault);
        } else {
            firstTab.setTextColor(ThemeColors.colorDefault);
            replaceTab.setTextColor(Color.WHITE);
        }
    }

    /**
     * Shows the undo and redo icons only on tablets that can undo or redo; phones always get
     * INVISIBLE, which keeps the icons' space. Runs on the UI thread, so worker callbacks may call
     * it.
     */
    public final void updateActionButtons(boolean canUndo, boolean canRedo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (canUndo && DeviceState.getInstance().isTabletFlag()) {
                    ShowMindFileActivity.this.undoIcon.setVisibility(View.VISIBLE);
                    ShowMindFileActivity.this.sideUndoIcon.setVisibility(View.VISIBLE);
                } else {
                    ShowMindFileActivity.this.undoIcon.setVisibility(View.INVISIBLE);
                    ShowMindFileActivity.this.sideUndoIcon.setVisibility(View.INVISIBLE);
                }
                if (canRedo && DeviceState.getInstance().isTabletFlag()) {
                    ShowMindFileActivity.this.redoIcon.setVisibility(View.VISIBLE);
                    ShowMindFileActivity.this.sideRedoIcon.setVisibility(View.VISIBLE);
                } else {
                    ShowMindFileActivity.this.redoIcon.setVisibility(View.INVISIBLE);
                    ShowMindFileActivity.this.sideRedoIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onFileCreated(FileCreateResult result) {}

    /**
     * Collapses the contentLayout sheet on tablets only.
     */
    public void collapseSideSheet() {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Share entry with checks: storage permission, then sign-in. An already shared file asks
     * before its share is overwritten; otherwise the share dialog opens. Users not signed in get a
     * snackbar leading to sign-in with request 4.
     */
    public final void confirmShare() {
        if (checkStoragePermission()) {
            if (AppController.getApplication().isSignedIn()) {
                if (getDocument().getMindFile() != null && getDocument().getMindFile().isShared()) {
                    TextView see = new TextView(this);
                    see.setText(getString(R.string.tip_cover_share));
                    float density = ScreenUtils.getDensity();
                    // Padding in dp is scaled by density; at density 3 it is 48, 72, 48 and 48 px.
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
                        startActivityForResult(new Intent(ShowMindFileActivity.this, SignInActivity.class), 4);
                    }
                });
                sb.show();
            }
        }
    }

    /**
     * Reapplies colors only when the dark-mode state differs from ThemeConfig.lastDark, so
     * repeated calls without a change do nothing. The visible style fragment is refreshed and
     * redrawn at once; the hidden ones are only refreshed.
     */
    public final void refreshTheme() {
        if (!ThemeColors.isDarkModeEnabled()) {
            return;
        }
        if (ThemeConfig.lastDark == ThemeColors.isDarkModeActive()) {
            return;
        }
        ThemeConfig.lastDark = ThemeColors.isDarkModeActive();
        applyBackground();
        if (actionMenu != null) {
            actionMenu.refresh();
        }
        if (sheetBackgroundView != null) {
            sheetBackgroundView.setImageResource(ThemeColors.isDarkModeActive() ? R.drawable.bg_bottom_sheet_dark : R.drawable.bg_bottom_sheet);
        }
        if (containerLayout != null) {
            containerLayout.setBackgroundColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorDark : ThemeColors.colorWhite);
        }
        if (contentLayer != null) {
            contentLayer.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.bg_bottom_sheet_dark : R.drawable.bg_bottom_sheet);
        }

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
     * Closes the three sheets, resets the view, opens the search bar through updateSearchTabs and
     * cancels any touch in the editor.
     */
    public final void refreshAll() {
        collapseNodeSheet();
        collapseNoteSheet();
        collapseToolSheet();
        editView.resetState();
        updateSearchTabs();
        getDocument().getEditor().cancelTouch();
    }

    /**
     * Sets the search panel background for the current mode and recolors its controls.
     */
    public final void applyBackground() {
        if (searchLayout != null) {
            searchLayout.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.bg_search_topic_dark : R.drawable.bg_search_topic);
        }
        applySearchTheme();
    }

    /**
     * Clears the selection. Open text input is finished instead, and a locked touch operation
     * blocks it. After clearing, the editor resets, the listener is told and undo and redo are
     * resynced.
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
            // The undo and redo buttons are re-synced with the document's history.
            UndoState undoState = document.getEditor().getUndoState();
            if (undoState != null) {
                updateActionButtons(undoState.canUndo(), undoState.canRedo());
            }
        }
    }

    /**
     * Result of a document change. Success clears pending state and saves the file through the
     * presenter. Failure with no error text restores the modified mark and shows a save failure
     * with a 50 dp offset; the error space shows a snackbar leading to the unlock screen, with
     * that string as its text; any other error goes to showError. Loading is hidden in every case.
     */
    @Override
    public void onDocumentChanged(FileOperateCallback callback) {
        final FileOperateCallback result = callback;
        if (result.isSuccess()) {
            AppController.getApplication().clearPending();
            presenter.save(result.getFile(), result.getPath(), messageBus);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (TextUtils.isEmpty(result.getError())) {
                        if (loadingLayer != null && loadingLayer.getVisibility() == View.VISIBLE) {
                            loadingLayer.setVisibility(View.GONE);
                        }
                        getDocument().setModified(true);
                        updateSaveIconColor();
                        showSaveToast(getString(R.string.save_fail), Gravity.NO_GRAVITY, (int) (50 * ScreenUtils.getDensity()));
                    } else {
                        if ("space".equals(result.getError())) {
                            Snackbar sb = Snackbar.make(editView, result.getError(), Snackbar.LENGTH_LONG);
                            sb.setActionTextColor(getResources().getColor(R.color.fill_color_default));
                            sb.setAction(R.string.tip_to_unload_number,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivityWithExtras(ShowMindFileActivity.this, UnlockActivity.class, null);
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

    /**
     * Expands the contentLayout sheet only when a network is available.
     */
    public void expandToolSheet() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Reloads the open document from its own MindFile: the content folder is rebuilt from the
     * archive when invalid, a new EDDocument replaces the one in DocumentHolder and is wired to
     * the view, and the fragments are rebuilt. The UI step then redraws, marks the view modified
     * and starts a SAVE, so every reload ends with a save and an empty undo history.
     */
    public final void loadFile() {

        isReady = false;

        showLoadingView();

        SvgGlobals.reset();

        if (getDocument() == null || getDocument().getMindFile() == null) {
            finishWithResult(0);
            return;
        }

        setMediaFolder(getDocument().getMindFile());

        final MindFile copy = getDocument().getMindFile().clone();

        // rebuild the working copy from the local file when it is not usable
        if (!copy.hasValidContent(AppController.getApplication().getAppContext())) {
            // An empty local archive cannot be unpacked, so loading ends with result 0.
            if (copy == null || FileUtils.getFileSize(new File(copy.getLocalPath())) == 0) {
                finishWithResult(0);
                return;
            }
            FileUtils.deleteFile(copy.getContentPath(AppController.getApplication().getAppContext()));
            // If the local file cannot be unpacked into the content folder, loading stops with
            // result 0. In storage mode 1 both files are deleted first.
            if (!ZipArchiver.unzipFile(copy.getLocalPath(), copy.getContentPath(AppController.getApplication().getAppContext()))) {
                // Only storage mode 1 loses both the content folder and the local archive when
                // unzipping fails.
                if (copy.getStorageMode() == 1) {
                    FileUtils.deleteFile(copy.getContentPath(AppController.getApplication().getAppContext()));
                    FileUtils.deleteFile(copy.getLocalPath());
                }
                finishWithResult(0);
                return;
            }
        }
        // The copy gets share state 0 and is cached before the new document loads it.
        copy.setShareState(0);
        copy.setWorkId(AppController.getApplication().getAppContext());
        AppController.getApplication().getFileCache().save(copy);
        // The old document is cleared from DocumentHolder before the new one becomes current.
        DocumentHolder.clear();
        EDDocument document = EDDocument.create(this);
        DocumentHolder.setCurrent(document);
        document.load(copy, true);
        editView.setDocAider(document.getEditor());
        document.getEditor().setViewListener(editView.getViewListener());
        document.getEditor().init();
        document.getEditor().refresh();
        document.getEditor().update();
        saveRecentView();
        isReady = true;
        contentPresenter.attach(AppController.getAppContext(), AppController.getApplication().getSaveFolder());
        initPageFragment();
        initFragments();
        if (viewListener != null) {
            viewListener.onScrollEnd();
        }
        // show dialog when high version
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same newer-version dialog as loadDocument, but confirming redraws through the
                // doc aider.
                if (getDocument() != null && getDocument().isNeedUpgrade()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowMindFileActivity.this);
                    builder.setMessage(getString(R.string.tip_open_hign_version_doc));

                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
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
                // Storage mode 2 is set on the copy only.
                copy.setStorageMode(2);
                editView.setModified(true);
                if (loadingLayer != null) {
                    loadingLayer.setVisibility(View.VISIBLE);
                }
                // saving is set before startSave, so a back press during the save returns early in
                // handleExit.
                saving = true;
                startSave(SaveAction.SAVE);
                if (DocumentHolder.current() != null) {
                    // Undo history is cleared so the reload itself cannot be undone.
                    DocumentHolder.current().getEditor().clearUndo();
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
     * Starts PDF export once storage permission is held. The cached flag is checked first and
     * refreshed from checkStoragePermission only when false. Subscribers export at once; others
     * see ExportFreeDialog, which can export or open the unlock screen.
     */
    public void checkExportPdf() {
        if (!storagePermissionGranted && !(storagePermissionGranted = checkStoragePermission())) {
            return;
        }
        if (getDocument() != null && getDocument().getEditor().getSheet().getRootTopic() != null && getDocument().getMindFile() != null) {
            if ((int) PrefsUtils.getDefaultValue(this, "subscription", 0) == 1) {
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
                    startActivityWithExtras(ShowMindFileActivity.this, UnlockActivity.class, null);
                }
            });
            toExportFreeFragment.show(getSupportFragmentManager(), "toExportFreeFragmentPdf");
        }
    }

    /**
     * Starts the background save for an action. SAVE_AS uses SaveAsTask; other actions choose by
     * sync state: 1 uses UploadTask, 2 SaveToDriveTask, anything else SaveFileTask. A running task
     * of the same kind is cancelled first, so one save per route runs at a time. Nothing happens
     * before the view has a select tool.
     */
    public final void startSave(SaveAction action) {
        if (editView != null && editView.getSelectTool() != null) {
            if (action == SaveAction.SAVE_AS) {
                if (exportTask != null && !exportTask.isCancelled()) {
                    exportTask.cancel(true);
                }
                exportTask = new SaveAsTask();
                exportTask.executeOnExecutor(ThreadPools.getWorkerPool(), getDocument().getMindFile());
            } else {
                if (getDocument().getMindFile().getSyncState() == 1) {
                    if (exportTask4 != null && !exportTask4.isCancelled()) {
                        exportTask4.cancel(true);
                    }
                    exportTask4 = new UploadTask();
                    exportTask4.setAction(action);
                    exportTask4.executeOnExecutor(ThreadPools.getWorkerPool(), getDocument().getMindFile());
                } else if (getDocument().getMindFile().getSyncState() == 2) {
                    if (saveToDriveTask != null && !saveToDriveTask.isCancelled()) {
                        saveToDriveTask.cancel(true);
                    }
                    saveToDriveTask = new SaveToDriveTask();
                    saveToDriveTask.setAction(action);
                    saveToDriveTask.executeOnExecutor(ThreadPools.getWorkerPool(), getDocument().getMindFile());
                } else {
                    if (exportTask3 != null && !exportTask3.isCancelled()) {
                        exportTask3.cancel(true);
                    }
                    exportTask3 = new SaveFileTask();
                    exportTask3.setAction(action);
                    exportTask3.executeOnExecutor(ThreadPools.getWorkerPool(), getDocument().getMindFile());
                }
            }
        }
    }

    /**
     * Writes a PDF to the given path and offers it through the share sheet. isUsTopicName picks
     * exportPdfFit over exportPdf and saveOnly is passed through. The settings dialog is dismissed
     * either way, a null result shows a failure toast, and loading is hidden at the end.
     */
    public final void exportAndShare(final String exportType, boolean isUsTopicName, boolean saveOnly) {

        final Uri finalAbsolutePath;
        if (isUsTopicName) {
            finalAbsolutePath = getDocument().exportPdfFit(exportType, saveOnly);
        } else {
            finalAbsolutePath = getDocument().exportPdf(exportType, saveOnly);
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
            FileUtils.shareUris(ShowMindFileActivity.this, filePaths);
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
     * Points the document's media path at its MindFile's content folder, then updates the recent
     * entry.
     */
    public final void resetMediaPath() {
        if (getDocument() != null && getDocument().getMindFile() != null) {
            MindFile merged = getDocument().getMindFile().clone();
            getDocument().setMediaPath(merged.getContentPath(AppController.getApplication().getAppContext()));
        }
        saveRecentView();
    }

    /**
     * Registers this device for the user. A listed Android entry with this device key counts as
     * the device, and its token is updated when it differs from the current one. With no such
     * entry the device is registered; a null list changes nothing.
     */
    @Override
    public void onMediaFoldersLoaded(DeviceListResult result) {
        if (result.isSuccess()) {
            SparseArray<CloudFile> list = result.getDevices();
            String media_token = ScreenUtils.getDeviceKey();
            String current_token = AppController.getApplication().getDeviceToken();
            if (list != null) {
                // register this device, or update its token when it is already listed
                boolean exists = false;
                for (int i = 0; i < list.size(); i++) {
                    CloudFile item = list.get(list.keyAt(i));
                    if ("android".equals(item.getType()) && media_token.equals(item.getId())) {
                        if (!current_token.equals(item.getName())) {
                            mindSaver.updateDeviceToken(AppController.getAppContext(), current_token);
                        }
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    mindSaver.registerDevice(AppController.getAppContext(), current_token, media_token);
                }
            }
        }
    }

    @Override
    public void onFileCopied(FileCopyResult result) {

    }

    /**
     * Closes the screen with a result code unless a save is running; both tests return while
     * saving is set, whatever the code. Callers pass 0 for failure, 1 after local saves, 2 after
     * an upload, 3 after a Drive save, the open mode plus one on a plain exit and the file index
     * plus one after a share.
     */
    public void finishWithResult(int resultCode) {
        if (saving && resultCode != 0) {
            return;
        }
        if (saving) {
            return;
        }
        // These flags tell the rest of the app that the editor is closing and with which code;
        // users who are not guests are sent to the main page first.
        AppController.closing = true;
        AppController.getApplication().exitCode = resultCode;
        if (!AppController.getApplication().isGuest()) {
            startActivityWithExtras(this, MainPageActivity.class, null);
        }
        AppController.finished = true;
        AppController.getApplication().exitRequested = true;
        finish();
        // Set after finish() so pending save callbacks suppress their toasts.
        saveDone = true;
    }

    /**
     * Uploads each share file, counting completions in pendingShareCount. When the count reaches
     * the list size the share is sent, as a cloud share with the work id for cloud files or as a
     * file share with the upload path otherwise, and the count resets. Example: with three files
     * the third completion sends it.
     */
    public void shareFileList(ShareRequest shareRequest, List<String> lists) {
        for (int i = 0; i < lists.size(); i++) {
            eventListener.uploadShareFile(lists.get(i), shareRequest, new ProgressCallback() {
                @Override
                public void onProgress(float i, float j, boolean finish, String state) {
                    if (finish) {
                        pendingShareCount++;
                        if (pendingShareCount == lists.size()) {
                            String title = getDocument().getMindFile().getBaseName();
                            String nickName = (String) PrefsUtils.getDefaultValue(ShowMindFileActivity.this, "nick_name", "");
                            String downPath = "Share" + File.separator + title + getString(R.string.emmx);
                            // The download path is Share, a separator, the base name and the .emmx
                            // suffix.
                            if (getDocument().getMindFile().isCloudFile()) {
                                eventListener.shareCloudFile(AppController.getApplication().getDataType(), getDocument().getMindFile().getWorkId(), title, shareRequest.getTargetId(), 1);
                            } else {
                                eventListener.shareFile(AppController.getApplication().getDataType(), title, nickName, shareRequest.getDirectory() + shareRequest.getFileName(), downPath, shareRequest.getTargetId(), 1);
                            }
                            pendingShareCount = 0;
                        }

                    }
                }

                @Override
                public void onFailed() {
                    hideLoadingView();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.share_fail));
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
     * Drops the first two segments of a slash path and keeps a trailing slash only if the input
     * had one. Example: /42/Personal/a.emmx gives Personal/a.emmx, and /42/A/ gives A/. Null or
     * empty input, or a path with two or fewer segments, gives an empty string.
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
        if (getDocument() == null) {
            return null;
        }
        Shape shape = getDocument().getEditor().getSelectedShape();
        if (shape == null) {
            return null;
        }
        TextNode textNode = new TextNode(AppController.getApplication().getRootPath(), shape.getTextBlock().getId());
        // The node copies the selected shape's text block, then takes the note editor's text as
        // its content.
        textNode.copyFrom(shape.getTextBlock());
        Editable text = editText.getText();
        LinkedShape linkedShape = shape.getLinkedShape();
        TextOptions options = new TextOptions();
        Document page = getDocument().getEditor().getCurrentPage();
        // Font name, size and color come from the shape's linked shape, with the color resolved
        // through the page theme.
        page.getTheme().fillTextOptions(DocManager.getInstance().getFontManager(), options, linkedShape.getFontName(),
                linkedShape.getFontSize(), linkedShape.getTextColor(page.getTheme().getColorScheme()), true);
        textNode.getRichText().setSpannedText(new SpannableString(text), DocManager.getInstance().getDefaultFont(), options, -TextNode.DEFAULT_WIDTH);
        return textNode;
    }

    @Override
    public void onRecordsResult(RecordsResult recordsResult) {

    }

    /**
     * Dropbox counts as linked when the dropbox-sample preferences hold a non-empty access token.
     */
    public final boolean isDropboxLinked() {
        return !TextUtils.isEmpty(getSharedPreferences("dropbox-sample", 0).getString("access-token", null));
    }

    /**
     * Same counting upload as shareFileList, taking a ShareMeta and going through
     * uploadShareFileAs.
     */
    public void shareFileListAs(ShareMeta shareMeta, List<String> lists) {
        for (int i = 0; i < lists.size(); i++) {
            eventListener.uploadShareFileAs(lists.get(i), shareMeta, new ProgressCallback() {
                @Override
                public void onProgress(float i, float j, boolean finish, String state) {
                    if (finish) {
                        pendingShareCount++;
                        if (pendingShareCount == lists.size()) {
                            String title = getDocument().getMindFile().getBaseName();
                            String nickName = (String) PrefsUtils.getDefaultValue(ShowMindFileActivity.this, "nick_name", "");
                            String downPath = "Share" + File.separator + title + getString(R.string.emmx);
                            if (getDocument().getMindFile().isCloudFile()) {
                                eventListener.shareCloudFile(AppController.getApplication().getDataType(), getDocument().getMindFile().getWorkId(), title, shareMeta.getTargetId(), 1);
                            } else {
                                eventListener.shareFile(AppController.getApplication().getDataType(), title, nickName, shareMeta.getDirectory() + shareMeta.getFileName(), downPath, shareMeta.getTargetId(), 1);
                            }
                            pendingShareCount = 0;
                        }

                    }
                }

                @Override
                public void onFailed() {
                    hideLoadingView();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.share_fail));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onStatusResult(StatusResult statusResult) {

    }

    /**
     * Hides the contentLayout sheet; bottomSheetBehavior must already exist.
     */
    public void collapseToolSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Builds FindFlag bits from preferences: content_case_sensitive 1 adds the case flag and
     * content_include_hide 1 the hidden flag. Example: both set give eRFF_Case | eRFF_Hidden;
     * neither gives 0.
     */
    public final int getSearchFlags() {
        int flags = 0;
        int case_sensitive = (int) PrefsUtils.getDefaultValue(this, "content_case_sensitive", 0);
        int include_hide = (int) PrefsUtils.getDefaultValue(this, "content_include_hide", 0);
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

    /**
     * Hides the page-set sheet when it exists and is showing.
     */
    public final void collapseNodeSheet() {
        if (bottomSheetBehavior2 == null) return;
        if (bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Tells DocManager where media lives: the content folder, then the media folder name, each
     * followed by a separator. A null file changes nothing.
     */
    public final void setMediaFolder(MindFile mindFile) {
        if (mindFile != null)
            DocManager.getInstance().setMediaFolder(mindFile.getContentPath(AppController.getApplication().getAppContext()) + File.separator + getString(R.string.media_str) + File.separator);

    }

    /**
     * Hides the note sheet when it exists and is showing.
     */
    public final void collapseNoteSheet() {
        if (lowerSheetBehavior != null && lowerSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            lowerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Sets the status bar color and icon style. On API 21 and later content draws behind the bar,
     * which is colored or transparent, and fitTop pads the content view by the bar height. On API
     * 19 and 20 a translucent bar is used; older versions are left alone.
     */
    public final void setStatusBar(boolean colored, boolean whiteIcons, boolean fitTop, int color) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 21) {
            // layout behind the status bar (LAYOUT_STABLE | LAYOUT_FULLSCREEN)
            getWindow().getDecorView().setSystemUiVisibility(1280);
            // Color 0 makes the bar fully transparent.
            if (colored) {
                getWindow().setStatusBarColor(color);
            } else {
                getWindow().setStatusBarColor(0);
            }
            if (Build.VERSION.SDK_INT >= 23 && !whiteIcons) {
                // adds LIGHT_STATUS_BAR for dark status bar icons
                getWindow().getDecorView().setSystemUiVisibility(9216);
            }
            // The padding keeps content below the bar now that it draws behind it.
            if (fitTop) {
                getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            }
        } else if (sdk >= 19) {
            // API 19 and 20 have no status bar color call, so StatusBarUtils adds a colored view
            // of statusBarHeight and pads the content by the same amount.
            Window window = getWindow();
            // FLAG_TRANSLUCENT_STATUS
            window.addFlags(67108864);
            View childAt = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
            StatusBarUtils.removeStatusBarView(this);
            StatusBarUtils.addStatusBarView(this, color, statusBarHeight);
            StatusBarUtils.setTopPadding(childAt, statusBarHeight);
            if (childAt != null) {
                ViewCompat.setFitsSystemWindows(childAt, false);
            }
            StatusBarUtils.fitContent(this, statusBarHeight);
        }
    }

    /**
     * Finishes a share once the thumbnail exists. Only the first success after a request is
     * handled, and not while the screen is closing. Targets 0 to 2 need their app installed,
     * otherwise a tip shows; the share itself gets the image path, base name and content
     * thumbnail.
     */
    @Override
    public void onThumbnailResult(ThumbnailResult thumbnailResult) {
        if (thumbnailResult.isSuccess() && pendingShareFile && !needFinish) {
            pendingShareFile = false;
            String fileName = thumbnailResult.getPath();
            // An empty result path falls back to the last stored image name.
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
                            ShareTargets.share(ShowMindFileActivity.this, shareTarget, fileName, getDocument().getMindFile().getBaseName(), getDocument().getMindFile().getContentPath(AppController.getApplication().getAppContext()) + "/" + getString(R.string.thumbnail_png));
                        }
                    }
                } else {
                    if (getDocument() != null) {
                        ShareTargets.share(ShowMindFileActivity.this, shareTarget, fileName, getDocument().getMindFile().getBaseName(), getDocument().getMindFile().getContentPath(AppController.getApplication().getAppContext()) + "/" + getString(R.string.thumbnail_png));
                    }
                }
            }
            // The server is told the share finished even when the target app was missing.
            eventListener.finishShare(AppController.getApplication().getDataType(), AppController.getApplication().getUserId());
        }
        // When needFinish is set, the screen closes with the file index plus one, or 0 without a
        // document.
        if (needFinish) {
            finishWithResult(getDocument() != null ? getDocument().getMindFile().getIndex() + 1 : 0);
        }

        hideLoadingView();

    }

    /**
     * After a successful save result the SVG data is written to the content folder's main SVG
     * file; completion hides loading and shows a success toast unless the screen is closing. Files
     * with more than one page also get more.zip written, with no follow-up.
     */
    @Override
    public void onSaveResult(SaveResult saveResult) {
        if (saveResult.isSuccess() && getDocument() != null && getDocument().getMindFile() != null) {
            presenter.writeFile(saveResult.getSvgData(), getDocument().getMindFile().getContentPath(AppController.getApplication().getAppContext()) + File.separator + getString(R.string.main_svg), new ProgressCallback() {

                @Override
                public void onProgress(float i, float j, boolean finish, String state) {
                    if (finish) {
                        hideLoadingView();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!saveDone) {
                                    showTipAt(getString(R.string.tip_save_success), 0, (int) (ScreenUtils.getDensity() * 50.0F));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailed() {
                    hideLoadingView();
                }
            });
            if (saveResult.getFileInfo().getPageCount() > 1) {
                presenter.writeFile(saveResult.getMoreData(), getDocument().getMindFile().getContentPath(AppController.getApplication().getAppContext()) + "/more.zip", new ProgressCallback() {
                    @Override
                    public void onProgress(float i, float j, boolean finish, String state) {
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        } else {
            hideLoadingView();
        }
    }

    /**
     * Checks visibility on the calling thread and posts the change to the UI thread, so worker
     * threads may call it; an already hidden layer is left as is.
     */
    public final void hideLoadingView() {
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
     * Asks the server for a share folder. Targets 0 to 2 first need their app installed, otherwise
     * loading hides and a tip shows. Cloud files request the cloud share folder with their work
     * id; other files the personal one.
     */
    public final void startShare() {
        int target = shareTarget;
        if (target < 3) {
            if (!ScreenUtils.isAppInstalled(this, ShareTargets.packageNames[target])) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                        showTip(getString(R.string.no_install_app));
                    }
                });
                return;
            }
            if (getDocument().getMindFile().isCloudFile()) {
                eventListener.requestCloudShareFolder(AppController.getApplication().getDataType(), AppController.getApplication().getUserId(), getDocument().getMindFile().getWorkId());
                return;
            }
        } else if (getDocument().getMindFile().isCloudFile()) {
            eventListener.requestCloudShareFolder(AppController.getApplication().getDataType(), AppController.getApplication().getUserId(), getDocument().getMindFile().getWorkId());
            return;
        }
        eventListener.requestShareFolder(AppController.getApplication().getDataType(), AppController.getApplication().getUserId());
    }

    @Override
    public void onEmptyResult(FileEmptyResult fileEmptyResult) {

    }

    /**
     * Hides the full-height style sheet when it exists and is showing.
     */
    public final void collapseStyleSheet() {
        if (mainSheet == null) return;
        if (mainSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mainSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Edits tags on a copy of the topic's list; on dismiss the editor gets the new tags only when
     * the dialog reports a change. Its pick callback opens the system file picker with request 5,
     * and onActivityResult passes the chosen URI back.
     */
    public final void showTagSelectDialog(Topic topic) {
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
        pickCallback = () -> {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("*/*");
            intent.addCategory("android.intent.category.OPENABLE");
            startActivityForResult(intent, 5);
        };
        imageSelector.setPickCallback(pickCallback);
    }

    /**
     * Leaves search: hides the search sheet, clears focus from both inputs and clears the view's
     * highlights. Calls while not in search mode do nothing.
     */
    public final void exitSearchMode() {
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

    /**
     * Edits a copy of the topic's comments; a changed list is reversed before it is stored.
     */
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
                    Collections.reverse(comments);
                    getDocument().getEditor().setComments(comments);
                }
            }
        });
    }

    @Override
    public void onDownloadResult(DownloadResult downloadResult) {

    }

    /**
     * Creates the presenters, initialises screen metrics and starts a one-second poll. Each tick
     * with a modified document starts a new SyncStateTask, so one runs per second while changes
     * stay unsaved; the runnable reposts itself until onDestroy removes it. User info is loaded
     * last.
     */
    public final void initPresenters() {
        // Thread-safe list, so callbacks can replace its contents while other code iterates it.
        fileList = new CopyOnWriteArrayList<>();
        presenter = new FileManagerImpl(this);
        eventListener = new FileEventListener(this);
        new SyncPresenter(this, this);
        mindSaver = new MindSaverImpl(this);
        workVersionStore = new WorkVersionStoreImpl(this);
        contentPresenter = new ContentPresenterImpl(this);
        ScreenUtils.init(this);
        ScreenUtils.initDensity(this);
        handler = new Handler();
        // checks every second whether the document changed and runs the task if so
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                if (editView != null && getDocument() != null && getDocument().isModified()) {
                    exportTask2 = new SyncStateTask();
                    exportTask2.execute(new MindFile[0]);
                }
                handler.postDelayed(this, 1000L);
            }
        };
        handler.postDelayed(pendingRunnable, 1000L);
        mindSaver.loadUserInfo(AppController.getApplication().getDataType(), AppController.getApplication().getUserId());
    }

    /**
     * Edits a copy of the topic's hyperlinks and stores them on dismiss when changed.
     */
    public final void showHyperlinkDialog(Topic topic) {
        HyperlinkList hyperlinkList = new HyperlinkList();
        hyperlinkList.addAll(topic.getHyperlinks());
        HyperlinkDialog dialog = new HyperlinkDialog(this);
        dialog.setHyperlinkList(hyperlinkList);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (dialog.isChanged()) {
                    Vector<Hyperlink> hyperlinks = dialog.getHyperlinks();
                    getDocument().getEditor().setHyperlinks(hyperlinks);
                }
            }
        });
    }

    /**
     * Back handles one layer per press: nothing before load, then the edit panel, inline input,
     * page-set sheet, style sheet and note sheet, and only then exit.
     */
    @Override
    public void onBackPressed() {
        if (!isReady) return;
        if (editing) {
            closeEditPanel();
            exitEditMode();
        } else if (editMode) {
            viewListener.onTouchDown();
        } else if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            collapseNodeSheet();
        } else if (mainSheet != null && mainSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            collapseStyleSheet();
        } else if (lowerSheetBehavior != null && lowerSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            collapseNoteSheet();
        } else {
            handleExit();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Dispatches every toolbar click by view id. Many branches end inline input first when
     * editMode is set, and several change the document directly through its editor.
     */
    @Override
    public void onClick(View v) {
        // Back button: open sheets close first, one per press; otherwise the exit flow starts.
        if (v.getId() == backButton.getId()) {
            if (editMode) {
                viewListener.onTouchDown();
                return;
            }
            editView.hideFloatingViews();
            if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                collapseNodeSheet();
                return;
            }
            if (lowerSheetBehavior != null && lowerSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                collapseNoteSheet();
                return;
            }
            handleExit();
        } else if (v.getId() == addButton.getId()) {
            collapseNoteSheet();
            showOptionsMenu();
        } else if (v.getId() == backIcon.getId()) {
            collapseNoteSheet();
            openFileSelector();
        } else if (v.getId() == closeButton.getId() || v.getId() == toolbarIcon.getId()) {
            closeEditPanel();
            exitEditMode();
        } else if (v.getId() == actionIconA.getId()) {
            searchDocuments();
        } else if (v.getId() == actionIconB.getId()) {
            openInsertMenu();
        } else if (v.getId() == actionIconC.getId()) {
            searchDocumentsStrict();
        } else if (v.getId() == actionIconD.getId()) {
            searchDocumentsFiltered();
        } else if (v.getId() == firstTab.getId()) {
            // updateSearchTabs returns at once while the bar is already open, so the tab selection
            // and replace bar are set here directly.
            searchTab = 0;
            updateSearchTabs();
            firstTab.setSelected(true);
            replaceTab.setSelected(false);
            replaceBar.setVisibility(View.GONE);
        } else if (v.getId() == replaceTab.getId()) {
            searchTab = 1;
            updateSearchTabs();
            firstTab.setSelected(false);
            replaceTab.setSelected(true);
            replaceBar.setVisibility(View.VISIBLE);
        } else if (v.getId() == actionIconF.getId()) {
            openFontPanel();
            finishSearchOption();
        } else if (v.getId() == actionIconE.getId()) {
            openStyleSheet();
            finishSearchOption();
        } else if (v.getId() == rightActionIcon().getId()) {
            // Changed settings reset the search so the next query uses the new options.
            SearchSettingsFragment searchSettingsFragment = new SearchSettingsFragment();
            searchSettingsFragment.show(getSupportFragmentManager(), "searchSettingFragment");
            searchSettingsFragment.setCallback(new SearchSettingsFragment.Callback() {
                @Override
                public void onSettingsChanged() {
                    if (ShowMindFileActivity.this.getDocument() == null) {
                        return;
                    }
                    ShowMindFileActivity.this.getDocument().getEditor().resetSearch();
                    syncEditorState(ShowMindFileActivity.this);
                }
            });
        } else if (v.getId() == addSameIcon.getId()) {
            // Adding is ignored while the document updates or the canvas is attached. Pending
            // input is committed, a sibling is added, and in edit mode its text loads into
            // editText with the editor opened at the last touch point; otherwise inline editing
            // starts on it.
            if (DocUpdater.updating || editView.isCanvasAttached()) return;
            if (editMode) {
                if (editText.hasHistory() || hasColorChanged) {
                    commitPendingInput();
                }
                editText.clearText();
                editText.clearHistory();
            }
            getDocument().getEditor().addSiblingTopic(false);
            if (getDocument().getEditor().getSelectedTopic() == null) {
                return;
            }
            if (editMode) {
                EdText text = getDocument().getEditor().getSelectedTopic().getText();
                currentTextObject = text;
                if (text != null) {
                    editText.setEDText(text);
                    if (getDocument().getEditor().getSelectedTopic() != null) {
                        editText.setObjId(getDocument().getEditor().getSelectedTopic().getId());
                    }
                }
                openTextEditorAt(getDocument().getEditor().getLastTouchPoint().x, getDocument().getEditor().getLastTouchPoint().y);
                return;
            }
            viewListener.startEdit(getDocument().getEditor().getSelectedTopic().getText());
        } else if (v.getId() == cancelButton.getId()) {
            if (DocUpdater.updating || editView.isCanvasAttached()) return;
            if (editMode) {
                if (editText.hasHistory() || hasColorChanged) {
                    commitPendingInput();
                }
                editText.clearText();
                editText.clearHistory();
            }
            // Child topic: same flow as the sibling button, but the editor opens without a touch
            // point.
            getDocument().getEditor().addChildTopic();
            if (getDocument().getEditor().getSelectedTopic() == null) {
                return;
            }
            if (editMode) {
                EdText text = getDocument().getEditor().getSelectedTopic().getText();
                currentTextObject = text;
                if (text != null) {
                    editText.setEDText(text);
                    if (getDocument().getEditor().getSelectedTopic() != null) {
                        editText.setObjId(getDocument().getEditor().getSelectedTopic().getId());
                    }
                }
                openTextEditor();
                return;
            }
            viewListener.startEdit(getDocument().getEditor().getSelectedTopic().getText());
        } else if (v.getId() == insertMoreButton.getId()) {
            // The one-time insert tip closes on first use.
            if (insertMoreTip != null && insertMoreTip.isShowing()) {
                insertMoreTip.close();
                insertMoreTip = null;
            }
            collapseNoteSheet();
            showSelectedFragment();
        } else if (v.getId() == applyButton.getId()) {
            collapseNoteSheet();
            selectFragmentByType();
        } else if (v.getId() == addVoiceView.getId()) {
            // Undo through the document's UndoState; the view and buttons refresh and edit mode is
            // reset afterwards.
            if (editMode) {
                viewListener.onTouchDown();
                editView.setEditStates(false);
                return;
            }
            if (editView != null) {
                TouchOps touchOps = getDocument().getEditor().getTouchOps();
                if (touchOps != null && touchOps.isLocked()) {
                    return;
                }
                EDDocument document = getDocument();
                if (document == null) {
                    return;
                }
                UndoState undoState = document.getEditor().getUndoState();
                if (undoState == null) {
                    return;
                }
                undoState.undo();
                getDocument().getEditor().refreshView();
                editView.updateLayers();
                updateActionButtons(undoState.canUndo(), undoState.canRedo());
            }
            resetEditMode();
        } else if (v.getId() == deleteButton2.getId()) {
            if (editMode) {
                viewListener.onTouchDown();
                editView.setEditStates(false);
                return;
            }
            if (editView != null) {
                TouchOps touchOps = getDocument().getEditor().getTouchOps();
                if (touchOps != null && touchOps.isLocked()) {
                    return;
                }
                // Redo reaches the document through the editor and redoes one step.
                EDDocument document = getDocument().getEditor().getDocument();
                if (document == null) {
                    return;
                }
                UndoState undoState = document.getEditor().getUndoState();
                if (undoState == null) {
                    return;
                }
                undoState.redo();
                getDocument().getEditor().refreshView();
                editView.updateLayers();
                updateActionButtons(undoState.canUndo(), undoState.canRedo());
            }
        } else if (v.getId() == boldButton.getId()) {
            // Each style button toggles: isSelectionStyled is asked with 1 for bold, 2 italic, 3
            // underline and 4 strikethrough, and the style is applied when absent and removed when
            // present.
            boolean useBold = !editText.isSelectionStyled(1);
            editText.applyBold(useBold);
            hasColorChanged = true;
        } else if (v.getId() == italicButton.getId()) {
            boolean useItalic = !editText.isSelectionStyled(2);
            editText.applyItalic(useItalic);
            hasColorChanged = true;
        } else if (v.getId() == underlineButton.getId()) {
            boolean useUnderline = !editText.isSelectionStyled(3);
            editText.applyUnderline(useUnderline);
            hasColorChanged = true;
        } else if (v.getId() == strikethroughButton.getId()) {
            boolean useStrike = !editText.isSelectionStyled(4);
            editText.applyStrikethrough(useStrike);
            hasColorChanged = true;
        } else if (v.getId() == addSizeIcon.getId()) {
            // One size step; the popup shows the new size and a Timer hides it after 2 s on the UI
            // thread, then cancels itself.
            int currentSize = editText.changeSize(true);
            hasColorChanged = true;
            showTipPopup(String.valueOf(currentSize));
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    });
                    timer.cancel();
                }
            }, 2000L);
        } else if (v.getId() == decreaseSizeIcon.getId()) {
            int currentSize = editText.changeSize(false);
            hasColorChanged = true;
            showTipPopup(String.valueOf(currentSize));
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    });
                    timer.cancel();
                }
            }, 2000L);
        } else if (v.getId() == fontColorIcon.getId()) {
            // 1 opens the picker for text color, 2 for background color.
            showColorPicker(1);
        } else if (v.getId() == fillColorIcon.getId()) {
            showColorPicker(2);
        } else if (v.getId() == clearFormatButton.getId()) {
            editText.applyDefaultStyle();
            hasColorChanged = true;
        } else if (v.getId() == menuIcon.getId()) {
            // Save button: nothing happens for an unmodified document.
            if (getDocument() == null || !getDocument().isModified()) {
                return;
            }
            // Shared files while online go through the upload task, everything else is saved directly
            if (getDocument().getMindFile().getShareState() == 0 && NetworkUtils.isNetworkAvailable(this)) {
                // With share state 0 and a network, OpenFileTask saves on ThreadPool, guarded by
                // saving so a second tap is ignored; otherwise startSave(SAVE) runs.
                if (editView == null || editView.getSelectTool() == null || saving) {
                    return;
                }
                saving = true;
                if (AppController.getApplication().isSyncEnabled()) {
                    refreshUiAsync();
                }
                showLoadingView();
                new OpenFileTask().executeOnExecutor(ThreadPool.getExecutor(), new MindFile[]{getDocument().getMindFile()});
            } else {
                startSave(SaveAction.SAVE);
            }
        } else if (v.getId() == editModeText.getId()) {
            // Switches to mode 0 and redraws the edit state.
            EditModeConfig.setMode(0);
            resetEditState();
            editView.refreshEditMode();
        }
    }

    /**
     * On rotation or resize input ends, screen metrics refresh, the map view fills its parent
     * again, and the page and style fragments and two sheets are rebuilt for the new size. The new
     * page fragment gets onScreenChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (editMode) {
            viewListener.onTouchDown();
            editView.setEditStates(false);
        }
        screenWidth = ScreenUtils.getScreenWidth(AppController.getAppContext());
        screenHeight = ScreenUtils.getScreenHeight(AppController.getAppContext());
        maxHeight = ScreenUtils.getMaxHeight(this);
        editView.hideFloatingViews();
        editView.setScreenWidth(screenWidth);
        editView.setScreenHeight(screenHeight);
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                && editView != null) {
            ViewGroup.LayoutParams params = editView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            editView.setLayoutParams(params);
        }
        // initFragments shows fileItems at currentTab again, so the open style tab survives.
        initPageFragment();
        initFragments();
        setupBottomSheet();
        initBottomSheet();
        if (activeMenuDialog != null) {
            activeMenuDialog.onScreenChanged();
        }
    }

    /**
     * Reads the default edit mode and screen metrics, sets up the window and status bar, binds the
     * layout and starts loadDocument on ThreadPool. The three EventBus observers follow this
     * activity's lifecycle and insert OCR text, audio text or a PDF image into the current
     * document when one exists.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Web content debugging follows AppConfig.DEBUG on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(AppConfig.DEBUG);
        }
        EditModeConfig.setMode((Integer) PrefsUtils.getDocumentValue(this, "doc_edit_mode_default", 0));
        density = ScreenUtils.getDensity();
        statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        actionBarHeight = ScreenUtils.getActionBarHeight(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        maxHeight = ScreenUtils.getMaxHeight(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        getWindow().setBackgroundDrawableResource(com.melnoro.mindmasterg.R.color.white);

        // Colored status bar, white icons, content padded below it.
        this.setStatusBar(true, true, true, this.getResources().getColor(com.melnoro.mindmasterg.R.color.fill_color_2e2e2e));
        setContentView(com.melnoro.mindmasterg.R.layout.activity_show);
        getWindow().setBackgroundDrawableResource(com.melnoro.mindmasterg.R.color.white);
        bindViews();
        initHelpers();
        initTipPopup();

        // DocManager is initialised on the UI thread before the loader thread runs.
        DocManager.init(this);
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                ShowMindFileActivity.this.loadDocument();
            }
        };
        // Loading runs off the UI thread; loadDocument posts its UI work back with runOnUiThread.
        ThreadPool.getExecutor().submit(loadRunnable);
        initOcr();
        EventBus.getInstance().with("bus_key_ocr_recognize_result", List.class).observe(this, new Observer<List>() {
            @Override
            public void onChanged(List list) {
                EDDocument document = getDocument();
                if (document == null || list == null) {
                    return;
                }
                document.getEditor().insertOcrResult(list);
            }
        });
        EventBus.getInstance().with("bus_key_audio_recognize_result", List.class).observe(this, new Observer<List>() {
            @Override
            public void onChanged(List list) {
                EDDocument document = getDocument();
                if (document == null || list == null) {
                    return;
                }
                document.getEditor().insertAudioResult(list);
            }
        });
        EventBus.getInstance().with("bus_key_image_from_pdf", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String imagePath) {
                EDDocument document = getDocument();
                if (document == null || imagePath == null) {
                    return;
                }
                document.getEditor().insertPdfImage(imagePath);
            }
        });
    }

    /**
     * Releases the view's cache and history, closes dialogs and stops the modification poll.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editView != null) {
            editView.clearCache(true);
            editView.clearHistory();
        }
        if (imageSelector != null) {
            imageSelector.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    /**
     * Only the stored intent changes; loadDocument is not run again for it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (insertMoreTip != null) {
            insertMoreTip.close();
        }
    }

    /**
     * Handles results by request code: 4 sign-in, 9 version history, 6 outline, 5 a file for the
     * tag dialog, 10 an attachment that must be an existing PDF, 11 a cropped PDF region. A return
     * inside the switch ends the method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // After sign-in a pending login refreshes the file and clears the flag.
            case 4:
                if (intent != null && AppController.getApplication().isLoggedIn()) {
                    if (AppController.loginPending) {
                        refreshCurrentFile();
                        AppController.loginPending = false;
                    }
                    showToast(getString(com.melnoro.mindmasterg.R.string.login_success));
                }
                break;
            // resultCode 1 from version history shows loading and resets the search flags.
            case 9:
                if (resultCode == 1) {
                    showLoadingView();
                    resetSearchFlags();
                }
                break;
            // After the outline screen the view is told of changes and the undo buttons are
            // resynced from DocManager's editor.
            case 6: {
                if (editView.getViewListener() != null) {
                    editView.getViewListener().notifyChanged();
                }
                UndoState undoState = DocManager.getInstance().getEditor().getUndoState();
                if (undoState == null) {
                    return;
                }
                updateActionButtons(undoState.canUndo(), undoState.canRedo());
                break;
            }
            case 5:
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null && imageSelector != null) {
                        imageSelector.setImage(data);
                    }
                }
                break;
            // The attachment opens in ShowPdfActivity with request 12 after checks for a path, a
            // pdf suffix and an existing file, each with its own toast.
            case 10: {
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data == null) {
                        return;
                    }
                    String path = FileUtils.getPathFromUri(this, data, true);
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    if (!path.endsWith(getString(com.melnoro.mindmasterg.R.string.pdf))) {
                        showToast(getString(com.melnoro.mindmasterg.R.string.tip_not_pdf));
                        return;
                    }
                    if (!new File(path).exists()) {
                        showToast(getString(com.melnoro.mindmasterg.R.string.tip_file_not_exits));
                        return;
                    }
                    Intent pdfIntent = new Intent(ShowMindFileActivity.this, ShowPdfActivity.class);
                    pdfIntent.putExtra(getString(com.melnoro.mindmasterg.R.string.pdf_uri_str), path);
                    startActivityForResult(pdfIntent, 12);
                }
                break;
            }
            // insertTopicType 1 inserts the crop as an image; any other value sends it to
            // OcrResultActivity.
            case 11: {
                if (intent != null) {
                    String cropPath = intent.getStringExtra("cropPdfUri");
                    int insertTopicType = intent.getIntExtra("insertTopicType", 0);
                    if (cropPath == null) {
                        return;
                    }
                    EDDocument doc = getDocument();
                    if (doc == null) {
                        return;
                    }
                    if (insertTopicType == 1) {
                        doc.getEditor().insertPdfImage(cropPath);
                    } else {
                        Intent ocrIntent = new Intent(this, OcrResultActivity.class);
                        ocrIntent.putExtra("outputFilePath", cropPath);
                        startActivityForResult(ocrIntent, 12);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Empty grantResults are ignored. Request 104 reloads the first entry of fragments when the
     * page-set sheet is open; request 102 continues the pending storage action when granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 104:
                    if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        PanelFragment fragment = (PanelFragment) this.fragments.get(0);
                        if (fragment != null) {
                            fragment.reload();
                        }
                    }
                    break;
                case 102:
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // On API 23 and later a denial for which
                        // shouldShowRequestPermissionRationale returns false shows the app's own
                        // rationale dialog; otherwise nothing more happens.
                        if (Build.VERSION.SDK_INT < 23 || shouldShowRequestPermissionRationale(permissions[0])) {
                            return;
                        }
                        showRationaleDialog();
                        return;
                    }
                    this.storagePermissionGranted = true;
                    startStorageAction();
                    return;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }

    /**
     * On resume a pending refresh runs for logged-in, synced users, a changed user is synced, the
     * scroll watcher restarts and the view updates.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppController.getApplication().isLoggedIn() && AppController.refreshPending) {
            if (AppController.getApplication().isSynced()) {
                refreshCurrentFile();
                AppController.refreshPending = false;
            }

        }
        if (AppController.getApplication().isLoggedIn() && AppController.userChanged) {
            contentPresenter.syncUser(AppController.getApplication().getUserId(), AppController.getApplication().getUserName());
        }
        if (editView != null) {
            editView.startScrollWatcher();
        }

        updateView();
    }

    /**
     * Only currentTab is stored; super is not called, so the framework puts no view or fragment
     * state into this bundle.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(getString(R.string.selectIndex_str), currentTab);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds and uploads the share package after a share event, like onSharePrepared but into the
     * storage folder and with the share id reset to 0. A config.json write failure is only logged
     * and the package still uploads.
     */
    @Override
    public void onShare(ShareEvent event) {
        if (event.isSuccess()) {
            if (editView == null || editView.getSelectTool() == null) {
                return;
            }
            // 导出图片source
            final List<String> shareFiles = new ArrayList<>();
            getDocument().getMindFile().setShareId(0);

            // 保存缩略图
            String path = getDocument().getMindFile().getStoragePath(AppController.getAppContext()) + File.separator;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            int width = 300;
            EDDocument doc = getDocument();
            if (doc == null) {
                return;
            }

            JSONArray arr = new JSONArray();

            for (int i = 0; i < doc.getPages().size(); i++) {
                JSONObject item = new JSONObject();
                arr.add(item);

                Document page = doc.getPages().get(i);
                // i + 1 is an int joined to the string, so names are thumb.png, thumb2.png and so
                // on.
                String thumbPath = "thumb" + (i == 0 ? "" : i + 1) + ".png";
                item.put("thumb", thumbPath);
                item.put("title", page.getTitle());

                // Height is page height times 300 divided by page width; a 1000 by 600 page gives
                // 180.
                int height = Math.round(page.getPageHeight()) * width / Math.round(page.getPageWidth());

                Bitmap thumb = page.renderBitmap(-1, width, height, DocConstants.DrawFlag.DF_ToBitmap.getNum(), 40, false);
                if (thumb != null) {
                    String thumbPath2 = path + thumbPath;
                    doc.saveBitmap(thumbPath2, thumb, getString(R.string.PNG), 100);
                    shareFiles.add(thumbPath2);
                    BitmapUtils.recycle(thumb);
                }
            }

            List<String> svgList = getDocument().exportSvgPages(path, getString(R.string.main_str));
            if (svgList != null) {
                shareFiles.addAll(svgList);

                for (int i = 0; i < svgList.size(); i++) {
                    int index = svgList.get(i).lastIndexOf(File.separator);
                    arr.getJSONObject(i).put("svg", svgList.get(i).substring(index + 1));
                }
            }

            String txtPath = path + "config.json";
            try {
                FileUtils.writeBytes(new File(txtPath), arr.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            shareFiles.add(txtPath);

            // shareFileList runs on TaskExecutor and sends the share once every file reports
            // completion.
            if (shareFiles.size() > 0) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        shareFileList(event, shareFiles);
                    }
                };
                TaskExecutor.execute(runnable);
            } else {
                hideLoadingView();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.share_fail));
                    }
                });
            }
        } else {
            hideLoadingView();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.share_fail));
                }
            });
        }
    }

    @Override
    public void onResultEvent(ResultEvent event) {

    }

    /**
     * Sets editSpaceView's height to the saved keyboard height, then creates the locked
     * contentLayout behaviour with a 50 dp peek and hides it. Does nothing before editSpaceView is
     * bound.
     */
    public final void applySheetLayout() {

        if (editSpaceView == null) {
            return;
        }
        LinearLayout.LayoutParams params;
        if (editSpaceView.getLayoutParams() != null) {
            params = (LinearLayout.LayoutParams) editSpaceView.getLayoutParams();
            params.height = bottomBarHeight;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        }
        editSpaceView.setLayoutParams(params);

        bottomSheetBehavior = BottomSheetBehavior.from(contentLayout);
        ((LockBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
        bottomSheetBehavior.setPeekHeight((int) (density * 50));
        bottomSheetBehavior.setHideable(true);
        collapseToolSheet();

    }

    /**
     * Shows the insert-more tip once, after which the preference show_insert_more_tip is 1. The
     * Timer thread waits delay ms, posts the popup to the UI thread and cancels itself.
     */
    public final void showInsertMoreTip(int delay) {
        int times = (int) PrefsUtils.getDefaultValue(this, "show_insert_more_tip", 0);
        if (times == 1) {
            return;
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipPopupBuilder builder = new TipPopupBuilder(addOtherIcon);
                        builder.setText(getString(R.string.tip_insert_more_popup));
                        builder.setTextSize(12);
                        builder.setTextColor(getResources().getColor(R.color.text_color_default));
                        builder.setPadding(14);
                        builder.setGravity(Gravity.CENTER);
                        builder.setMaxLines(4);
                        builder.setAnimationStyle(257);
                        builder.setBackgroundColor(Color.WHITE);
                        builder.setShadowColor(Color.parseColor("#33000000"));
                        builder.setArrowSize(6);
                        builder.setArrowOffset(4);
                        builder.setOffsetX(-119);
                        builder.setOffsetY(0);
                        builder.setWidth(6);
                        builder.setHeight(144);
                        builder.setMarginLeft(0);
                        builder.setMarginTop(0);
                        builder.setCancelable(false);
                        builder.setFocusable(false);
                        insertMoreTip = builder;
                        insertMoreTip.setOutsideTouchable(false);
                        insertMoreTip.setTouchEnabled(true);
                        insertMoreTip.show();
                        PrefsUtils.putDefaultValue(ShowMindFileActivity.this, "show_insert_more_tip", 1);
                    }
                });
                timer.cancel();
            }
        }, delay);
    }

    /**
     * Builds the EDView listeners. EditTextListener drives inline text input, toolbar state,
     * selection and page style; ShapeClickListener forwards shape moves, copies, edits and
     * selections to static handlers.
     */
    public final void initEditListeners() {
        // Keyboard height from earlier sessions, 0 when it was never measured.
        bottomBarHeight = (Integer) PrefsUtils.getDefaultValue(ShowMindFileActivity.this, "height_of_input", 0);

        listener = new EDView.EditTextListener() {
            @Override
            public void onContentSize(boolean isWidth, boolean isHeight) {
                ShowMindFileActivity.handleContentSize(ShowMindFileActivity.this, isWidth, isHeight);
            }

            @Override
            public void onScrollEnd() {

            }

            // Only true is acted on: the document is marked changed and the menu back button
            // shown.
            @Override
            public void onModified(boolean isModified) {
                if (isModified) {
                    ShowMindFileActivity.markDocumentChanged(ShowMindFileActivity.this);
                    ShowMindFileActivity.showMenuBack(ShowMindFileActivity.this);
                }
            }

            // Ends inline input when isEditMode: pending text is committed, the keyboard hidden,
            // the keyboard watcher removed, the tool sheet hidden and the document marked modified
            // if anything changed. Flags and editor are then cleared. The snackbar is dismissed on
            // any touch.
            @Override
            public void onTouchDown() {
                InputMethodManager imm;
                if (snackbar != null) {
                    snackbar.dismiss();//隐藏snackbar
                }

                if (isEditMode) {
                    if (editText.hasHistory() || hasColorChanged) {
                        ShowMindFileActivity.commitEditText(ShowMindFileActivity.this);
                    }

                    // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
                    }

                    if (contentRootView != null && globalLayoutListener != null) {
                        contentRootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                    collapseToolSheet();

                    if (editText.hasHistory() || hasColorChanged) {
                        getDocument().setModified(true);
                    }

                    // Reset after the modified check so the next input starts clean.
                    hasColorChanged = false;

                    isEditMode = false;
                    editText.clearText();
                    editText.clearHistory();
                    boolean hasScroll = scrollLayout.isScrolled();
                    if (editView != null && editView.getShouldExtendPage()) {
                        // After a scroll, extending the page waits 250ms. The Timer runs on its
                        // own thread, so the call is posted to the UI thread and the timer is
                        // cancelled after one run.
                        if (hasScroll) {
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            editView.enableExtendPage();
                                        }
                                    });
                                    timer.cancel();
                                }
                            }, 250);
                        } else {
                            editView.enableExtendPage();
                        }
                    }
                }


            }

            @Override
            public void onDocModified() {
                runOnUiThread(() ->
                        ShowMindFileActivity.updateIcons(ShowMindFileActivity.this));

            }

            // Opens inline input for the given text. Fast repeats are ignored, and reopening for
            // the shape already being edited does nothing. The bottom bar, a 130 dp sheet peek, a
            // keyboard watcher and a keyboard toggle follow, and the view enters edit state.
            @Override
            public void onUndoRecord(EDText edText) {
                if (TimeUtils.isFastClick()) {
                    return;
                }
                ShowMindFileActivity.markDocumentChanged(ShowMindFileActivity.this);
                ShowMindFileActivity.showMenuBack(ShowMindFileActivity.this);
                if (isEditMode && DocumentHolder.current().getEditor().getSelectedShape() != null
                        && DocumentHolder.current().getEditor().getSelectedShape().getId() == editText.getObjId()) {
                    return;
                }

                ed = edText;
                bottomBar2.setVisibility(View.VISIBLE);
                editText.setFocusable(true);
                editText.requestFocus();
                // New text loads only when input was closed; while input is open the current text
                // stays.
                if (ed != null && !isEditMode) {
                    editText.setEDText(ed);
                    if (DocumentHolder.current().getEditor().getSelectedShape() != null) {
                        editText.setObjId(DocumentHolder.current().getEditor().getSelectedShape().getId());
                    }
                }

                int peekHeight = (int) (ScreenUtils.getDensity() * 130f);
                bottomSheetBehavior2.setPeekHeight(peekHeight);

                collapseOptionsSheet();

                final FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
                contentRootView = content.getChildAt(0);
                // Counts watcher runs; the first run happens before the keyboard is up, so a zero
                // height on it must not end input.
                final int[] m = {0};
                // Keep the input bar above the soft keyboard; the keyboard closing ends editing
                globalLayoutListener = () -> {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    // Keyboard height is the gap below the visible frame, plus
                    // landscapeKeyboardHeight in landscape or the status bar height in portrait
                    // when maxHeight differs from screenHeight. Example: screenHeight 2000, frame
                    // bottom 1200, status bar 75 and maxHeight 2100 give 875.
                    int lastHeight = screenHeight - r.bottom;

                    if (ScreenUtils.isLandscape()) {
                        lastHeight += landscapeKeyboardHeight;
                    } else {
                        lastHeight += maxHeight == screenHeight ? 0 : statusBarHeight;
                    }

                    if (lastHeight > 0) {
                        // A new height resizes bottomPlace and is saved under height_of_input for
                        // later sessions.
                        if (bottomBarHeight != lastHeight) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomPlace.getLayoutParams();
                            if (params == null) {
                                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lastHeight);
                            } else {
                                params.height = lastHeight;
                                params.weight = -1;
                            }
                            bottomPlace.setLayoutParams(params);
                            if (bottomBarHeight != lastHeight) {
                                bottomBarHeight = lastHeight;
                                PrefsUtils.putDefaultValue(ShowMindFileActivity.this, "height_of_input", lastHeight);
                            }
                        }

                        showBubble();
                    } else {

                        // A zero height after the first run means the keyboard closed, which ends
                        // input.
                        if (m[0] != 0) {
                            listener.onTouchDown();
                        }
                    }

                    m[0]++;
                };
                contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                // toggleSoftInput flips the keyboard's visibility to bring it up for the input.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null && m[0] == 0) {
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // The shape is scrolled into view only when input was closed before this call.
                if (!isEditMode) {
                    focusSelectedNode();
                }

                editView.dismissBubble();

                isEditMode = true;
                editView.setEditStates(true);

            }

            // canBack enables the add-sibling button and canForward the add-child button.
            @Override
            public void onToolbarState(boolean canBack, boolean canForward) {
                if (canBack) {
                    addSameIcon.setEnabled(true);
                } else {
                    addSameIcon.setEnabled(false);
                }
                if (canForward) {
                    cancelButton.setEnabled(true);
                } else {
                    cancelButton.setEnabled(false);
                }
            }

            // Previews the selected shape's images: existing child image files first, then the
            // shape's own image. Nothing opens without a file on disk. The background is the page
            // fill color, or black (-16777216 is Color.BLACK) when the fill has none.
            @Override
            public void onImageClicked() {
                if (getDocument() == null) {
                    return;
                }
                ShapeLink shape = getDocument().getEditor().getSelectedShape();
                if (editView != null && shape != null) {
                    int color = -16777216;
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < shape.getChildCount(); i++) {
                        if (shape.getChildAt(i).getImage() != null) {
                            String path = shape.getChildAt(i).getImage().getFilePath();
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                paths.add(path);
                            }
                        }
                    }
                    ShapeImage image = shape.getImage();
                    if (image != null && !TextUtils.isEmpty(image.getFilePath()) && new File(image.getFilePath()).exists()) {
                        paths.add(image.getFilePath());
                    }
                    if (paths.size() <= 0) {
                        return;
                    }
                    if (image != null) {
                        shape = image.getOwner();
                    }
                    if (shape != null && shape.getPage() != null) {
                        EDColor fillColor = shape.getPage().getFill().getColor();
                        if (fillColor != null) {
                            color = fillColor.getArgb();
                        }
                    }
                    ImagePreviewDialog dialog = new ImagePreviewDialog();
                    dialog.setImagePaths(paths);
                    dialog.setBackgroundColor(color);
                    dialog.show(getSupportFragmentManager(), "showImageDialog");
                }
            }

            // Syncs the style fragment with the selection while the tool sheet is visible; 5 is
            // STATE_HIDDEN. Tab 0 stays; other tabs switch by shape type to 1 summary, 2 relation,
            // 3 boundary or 4 any other shape. Afterwards the current panel is stopped.
            @Override
            public void onSelectionEnd() {
                if (bottomSheetBehavior == null) {
                    return;
                }
                if (bottomSheetBehavior.getState() == 5) {
                    return;
                }

                if (getDocument() == null) {
                    return;
                }

                ShapeLink shape = getDocument().getEditor().getSelectedShape();

                if (currentTab != 0) {
                    if (editView.getDocAider().getCurrentShape() == null) {
                        return;
                    }

                    if (shape.getShapeType() == ElementId.ID4_Summary) {
                        currentTab = 1;
                    } else if (shape.getShapeType() == ElementId.ID4_RelatConnector) {
                        currentTab = 2;
                    } else if (shape.getShapeType() == ElementId.ID4_Boundary) {
                        currentTab = 3;
                    } else {
                        currentTab = 4;
                    }
                }

                transaction = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < fileItems.size(); i++) {
                    if (currentTab != i) {
                        transaction.hide(fileItems.get(i));
                    } else {
                        transaction.show(fileItems.get(i));
                    }
                }
                transaction.commit();

                stopCurrentPanel();

            }

            // Picks toolbar colors from the page background. A solid fill lighter than 0.5 sets
            // backgroundColor black with isWhite false, so top icons are black; darker fills set
            // white with white icons. No fill gives black with black icons. Built-in textures 3,
            // 6, 9, 12, 15, 18, 24 and 27 give white with white icons; other textures are sampled
            // from their bitmap.
            @Override
            public void onStyleChanged() {
                if (getDocument() == null) {
                    return;
                }
                Page page = getDocument().getEditor().getPage();
                if (page == null) {
                    return;
                }
                Fill fill = getDocument().getEditor().getPage().getFill();
                if (fill.getFillType() == Fill.FillType.PT_SolidColor) {
                    String color = page.getFill().getColor().getHexString();

                    float[] hsl = new float[3];
                    ColorUtils.colorToHSL(Color.parseColor(color), hsl);
                    double l = hsl[2];
                    // Example: fill #FFFFFF has lightness 1.0 and takes the first branch; #202020
                    // has about 0.13 and takes the second.
                    if (l > 0.5) {
                        backgroundColor = getResources().getColor(R.color.black);
                        imageLoader = Color.parseColor(color);
                        ShowMindFileActivity.this.applyThemeColors(-1, -16777216, hsl[2] < 0.5);
                    } else {
                        backgroundColor = getResources().getColor(R.color.white);
                        imageLoader = Color.parseColor(color);
                        ShowMindFileActivity.this.applyThemeColors(-16777216, -1, hsl[2] < 0.5);
                    }
                } else if (fill.getFillType() == Fill.FillType.PT_None) {
                    backgroundColor = getResources().getColor(R.color.black);
                    imageLoader = getResources().getColor(R.color.white);
                    ShowMindFileActivity.this.applyThemeColors(-1, -16777216, false);
                } else if (fill.getFillType() == Fill.FillType.PT_Texture) {
                    if (!page.isCustomTexture()) {
                        int val = page.getTexture().getIndex();
                        if (val == 3 || val == 6 || val == 9 || val == 12 || val == 15 || val == 18 || val == 24 || val == 27) {
                            backgroundColor = getResources().getColor(R.color.white);
                            imageLoader = getResources().getColor(R.color.black);
                            ShowMindFileActivity.this.applyThemeColors(-16777216, -1, true);
                            return;
                        }
                    }
                    Bitmap bg = page.getBackgroundBitmap();
                    if (bg != null) {
                        ShowMindFileActivity.applyThemeFromBitmap(ShowMindFileActivity.this, bg);
                    }
                }
            }

            // A tap on empty space hides an expanded tool sheet and shows the menu back button; a
            // tap on a shape collapses the options sheet to a 50 dp peek unless search is open.
            @Override
            public void onShapeTapped() {

                if (DocumentHolder.current().getEditor().getSelectedShape() == null) {
                    if (isEdMenuExpansion()) {
                        collapseToolSheet();
                    }
                    ShowMindFileActivity.showMenuBack(ShowMindFileActivity.this);
                } else {
                    if (!editing) {
                        int peekHeight = (int) (ScreenUtils.getDensity() * 50f);
                        bottomSheetBehavior2.setPeekHeight(peekHeight);
                        collapseOptionsSheet();
                    }
                }
            }

            // Warns when a connector cannot be inserted for the current selection.
            @Override
            public void onEditStarted() {
                if (getDocument() == null) {
                    return;
                }
                if (!getDocument().getEditor().canInsertConnector()) {
                    showToast(getString(R.string.tip_cannot_insert_inner_connector));
                }
            }

            // Shows the VIP loading hint with 30 when enabled and not a fast repeat, then
            // refreshes the edit state.
            @Override
            public void onRefreshRequested() {
                if (AppController.vipTipEnabled && !TimeUtils.isFastClick()) {
                    ShowMindFileActivity.showVipLoading(ShowMindFileActivity.this, 30);
                }

                ShowMindFileActivity.refreshEditState(ShowMindFileActivity.this);
            }

            // Shows MenuActionDialog and passes the chosen action index to editView.onMenuAction.
            @Override
            public void onInputEnd() {
                MenuActionDialog dialog = new MenuActionDialog(ShowMindFileActivity.this);
                dialog.setOnActionListener(new MenuActionDialog.OnActionListener() {
                    @Override
                    public void onAction(int i) {
                        editView.onMenuAction(i);
                    }
                });
                dialog.show();
            }

            @Override
            public void onScrollRequested() {
                ShowMindFileActivity.handleScrollRequest(ShowMindFileActivity.this);
            }

            // A running SyncStateTask is cancelled when a layout is requested.
            @Override
            public void onLayoutRequested() {
                AsyncTask exportTask = exportTask2;
                if (exportTask != null && !exportTask.isCancelled()) {
                    exportTask2.cancel(true);
                }
            }

            // Canvas commits are posted to the UI thread.
            @Override
            public void onRepaint() {
                if (editView != null) {
                    runOnUiThread(() -> editView.commitCanvas());
                }

            }

            // After an animation the view takes the page's scale and offsets on the UI thread,
            // once view, document, editor and page all exist.
            @Override
            public void onAnimationEnd() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (editView == null) return;
                        if (getDocument() == null) return;
                        if (getDocument().getEditor() == null) return;
                        if (getDocument().getEditor().getPage() == null) return;
                        editView.applyPageState(getDocument().getEditor().getPage().getScale(),
                                getDocument().getEditor().getPage().getOffsetX(),
                                getDocument().getEditor().getPage().getOffsetY());
                    }
                });
            }

            // On a successful selection of an editable shape, open input swaps in the new shape's
            // text and scrolls to it; closed input opens 200 ms later through onUndoRecord.
            @Override
            public void onSelectionChanged(boolean isBegin, boolean success) {
                if (success) {
                    if (getDocument() == null) {
                        return;
                    }
                    Shape shape = getDocument().getEditor().getSelectedShape();
                    if (shape != null && !shape.isEditDisabled()) {
                        if (isEditMode) {
                            ed = shape.getText();
                            if (ed != null) {
                                editText.setEDText(ed);
                            }
                            focusSelectedNode();
                        } else {
                            CountDownTimer countDownTimer = new CountDownTimer(200, 50) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    onUndoRecord(shape.getText());
                                }
                            };
                            countDownTimer.start();
                        }

                    }
                }
            }

        };
        editView.setEditTextListener(listener);

        // Each callback passes the topic to a static handler together with this activity.
        clickListener = new EDView.ShapeClickListener() {
            @Override
            public void onShapeMoved(Topic topic) {
                ShowMindFileActivity.handleShapeMoved(ShowMindFileActivity.this, topic);
            }

            @Override
            public void onShapeCopied(Topic topic) {
                ShowMindFileActivity.handleShapeCopied(ShowMindFileActivity.this, topic);
            }

            @Override
            public void onShapeEdited(Topic topic) {
                ShowMindFileActivity.handleShapeEdited(ShowMindFileActivity.this, topic);
            }

            @Override
            public void onShapeSelected(Topic topic) {
                ShowMindFileActivity.handleShapeSelected(ShowMindFileActivity.this, topic);
            }

        };
        if (editView != null) {
            editView.setShapeClickInfoListener(clickListener);
        }

    }

    /**
     * Runs the first-edit guide unless the preference is_show_intro_edit is already 1. Orientation
     * is locked meanwhile (14 is SCREEN_ORIENTATION_LOCKED); the last guide's finish stores the
     * preference, sets orientation 2, SCREEN_ORIENTATION_USER, and enables touch.
     */
    public final void showIntroTips() {
        if (((Integer) PrefsUtils.getDefaultValue(this, "is_show_intro_edit", Integer.valueOf(0))).intValue() == 1) {
            editView.enableTouch();
            return;
        }
        setRequestedOrientation(14);
        ScreenUtil.init(this);
        GuideConfig.scale = 2.0F;
        // Each guide shows the previous one when it finishes, so the tips run from the
        // insert-topic button back to the save button.
        GuideView.Builder introSave = new GuideView.Builder(this);
        introSave.setImageRes(R.drawable.icon_intro_doc_ope);
        introSave.setClickable(true);
        introSave.setAlign(Align.CENTER);
        introSave.setPosition(3);
        introSave.setArea(Area.ALL);
        introSave.setOffset(400);
        introSave.setDelay(800);
        introSave.setOutsideTouchable(true);
        introSave.setAutoDismiss(false);
        introSave.setShape(Shape.CIRCLE);
        introSave.setTarget(contentView);
        introSave.setOnFinishListener(new OnGuideFinishListener() {
            @Override
            public void onFinish(String passId) {
                PrefsUtils.putDefaultValue(ShowMindFileActivity.this, "is_show_intro_edit", 1);
                ShowMindFileActivity.this.setRequestedOrientation(2);
                ShowMindFileActivity.this.editView.enableTouch();
            }
        });
        introSave.setId("insert_doc_save");
        GuideView saveGuide = introSave.build();
        GuideView.Builder introPageSet = new GuideView.Builder(this);
        introPageSet.setImageRes(R.drawable.icon_intro_pageset);
        introPageSet.setClickable(true);
        introPageSet.setAlign(Align.CENTER);
        introPageSet.setPosition(3);
        introPageSet.setArea(Area.ALL);
        introPageSet.setOffset(400);
        introPageSet.setDelay(800);
        introPageSet.setOutsideTouchable(true);
        introPageSet.setAutoDismiss(false);
        introPageSet.setShape(Shape.CIRCLE);
        introPageSet.setTarget(pageSetView);
        introPageSet.setOnFinishListener(new OnGuideFinishListener() {
            @Override
            public void onFinish(String id) {
                if (saveGuide != null) {
                    saveGuide.show(ShowMindFileActivity.this);
                }
            }
        });
        introPageSet.setId("insert_pageset");
        GuideView pageSetGuide = introPageSet.build();
        GuideView.Builder introInsertMore = new GuideView.Builder(this);
        introInsertMore.setImageRes(R.drawable.icon_intro_insert_more);
        introInsertMore.setClickable(true);
        introInsertMore.setAlign(Align.CENTER);
        introInsertMore.setPosition(3);
        introInsertMore.setArea(Area.ALL);
        introInsertMore.setOffset(400);
        // The insert-more guide waits 200 ms; the other guides wait 800.
        introInsertMore.setDelay(200);
        introInsertMore.setOutsideTouchable(true);
        introInsertMore.setAutoDismiss(false);
        introInsertMore.setShape(Shape.CIRCLE);
        introInsertMore.setTarget(insertMoreView);
        introInsertMore.setOnFinishListener(new OnGuideFinishListener() {
            @Override
            public void onFinish(String id) {
                if (pageSetGuide != null) {
                    pageSetGuide.show(ShowMindFileActivity.this);
                }
            }
        });
        introInsertMore.setId("insert_more");
        GuideView insertMoreGuide = introInsertMore.build();
        GuideView.Builder introInsertTopic = new GuideView.Builder(this);
        introInsertTopic.setImageRes(R.drawable.icon_intro_insert_topic);
        introInsertTopic.setClickable(true);
        introInsertTopic.setAlign(Align.CENTER);
        introInsertTopic.setPosition(1);
        introInsertTopic.setArea(Area.ALL);
        introInsertTopic.setOffset(400);
        introInsertTopic.setDelay(800);
        introInsertTopic.setOutsideTouchable(true);
        introInsertTopic.setAutoDismiss(false);
        introInsertTopic.setShape(Shape.CIRCLE);
        introInsertTopic.setTarget(auxiliaryView);
        introInsertTopic.setOnFinishListener(new OnGuideFinishListener() {
            @Override
            public void onFinish(String id) {
                if (insertMoreGuide != null) {
                    insertMoreGuide.show(ShowMindFileActivity.this);
                }
            }
        });
        introInsertTopic.setId("insert_topic");
        // Only the insert-topic guide is shown directly; its finish starts the chain.
        introInsertTopic.buildAndShow();
    }

    /**
     * Builds the file action menu once and keeps it. Outline opens with request 6, history with
     * request 9 and the file's version data, slide show sets ViewMode 1, save-as starts a SAVE_AS
     * save and encryption needs canEncrypt.
     */
    public final void initActionMenu() {
        if (actionMenu == null) {
            actionMenu = new FileActionMenu(this);
            actionMenu.setOnMenuClickListener(new FileActionMenu.OnMenuClickListener() {
                @Override
                public void onExport() {
                    ShowMindFileActivity.exportDocument(ShowMindFileActivity.this);
                }

                @Override
                public void onShare() {
                    ShowMindFileActivity.this.shareDocument();
                }

                @Override
                public void onOutline() {
                    Intent newIntent = new Intent(ShowMindFileActivity.this, OutlineActivity.class);
                    newIntent.addFlags(4096);
                    startActivityForResult(newIntent, 6);
                }

                @Override
                public void onDismiss() {
                }

                @Override
                public void onSlideShow() {
                    ViewMode.setMode(1);
                    ShowMindFileActivity.enterSlideShow(ShowMindFileActivity.this);

                    editView.updateLayers();
                }

                @Override
                public void onHistory() {
                    Intent newIntent = new Intent(ShowMindFileActivity.this, WorkVersionActivity.class);
                    newIntent.putExtra(getString(R.string.version_mind_obj), getDocument().getMindFile().getVersionData());
                    newIntent.addFlags(4096);
                    startActivityForResult(newIntent, 9);
                }

                @Override
                public void onSaveAs() {
                    startSave(SaveAction.SAVE_AS);

                }

                @Override
                public void onRename() {
                    RenameDialog rename = new RenameDialog();
                    rename.setHint(getString(R.string.tip_menu_rename_hint));
                    rename.setFile(DocumentHolder.current().getMindFile());
                    rename.show(getSupportFragmentManager(), "renameFragment");
                    rename.setOnRenameListener(new RenameDialog.OnRenameListener() {
                        @Override
                        public void onRenamed(MindFile file) {

                        }
                    });
                }

                @Override
                public void onPrint() {
                    ShowMindFileActivity.this.printDocument();
                }

                @Override
                public void onEncrypt() {
                    if (!canEncrypt(ShowMindFileActivity.this)) {
                        return;
                    }
                    EncryptDialog encrypt = new EncryptDialog();
                    encrypt.setFileInfo(getDocument().getMindFile());
                    encrypt.show(getSupportFragmentManager(), "encryptFileFragment");

                }
            });
        }

    }

    /**
     * Schedules the intro after delay ms unless it was already shown or preview mode is on; in
     * that case touch is enabled at once instead.
     */
    public final void scheduleIntro(int delay) {
        if (((Integer) PrefsUtils.getDefaultValue(this, "is_show_intro_edit", Integer.valueOf(0))).intValue() != 1 && !AppController.getApplication().isPreviewMode()) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startEditIntro(ShowMindFileActivity.this);
                        }
                    });
                    timer.cancel();
                }
            }, delay);
            return;
        }
        editView.enableTouch();

    }

    @Override
    public void onLayoutEvent(LayoutEvent event) {

    }

    /**
     * Requests the OCR SDK access token; errors are only printed.
     */
    public final void initOcr() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                String token = accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError ocrError) {
                ocrError.printStackTrace();
            }
        }, getApplicationContext());
    }

    /**
     * Edits the topic's media in MediaDialog, with files under the content folder's media
     * directory; on dismiss a changed list is stored.
     */
    public final void showMediaPicker(final Topic shape) {

        if (getDocument() == null) {
            return;
        }
        MediaModel model = new MediaModel(shape.getId());
        model.setMediaList(shape.getMediaList());
        String mediaDir = getDocument().getMindFile().getContentPath(AppController.getApplication().getAppContext()) + "/media/";
        final MediaDialog attachBottomSheetLayout = new MediaDialog(this);
        attachBottomSheetLayout.setModel(model);
        attachBottomSheetLayout.setMediaDir(mediaDir);
        attachBottomSheetLayout.show();
        attachBottomSheetLayout.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (attachBottomSheetLayout.isChanged()) {
                    getDocument().getEditor().setMedia(attachBottomSheetLayout.getMediaList());
                }
            }
        });

    }

    @Override
    public void onLoginStateChanged(final LoginState state) {
        // Acts only on a checked state that is invalid.
        if (!state.isChecked() || state.isValid()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A login on another device only sets the AppController flag, and an offline state does
                // nothing. Any other invalid state logs the user out and opens sign-in with
                // "deviceMsg" 1.
                if (state.isOtherDevice()) {
                    AppController.otherDeviceLogin = true;
                } else if (!state.isOffline()) {
                    AppController.getApplication().logout();
                    Intent intent = new Intent(ShowMindFileActivity.this, SignInActivity.class);
                    intent.putExtra("deviceMsg", 1);
                    startActivityForResult(intent, 4);
                }
            }
        });

    }

    /**
     * Sizes the page-set sheet, creates its locked behaviour with the peek equal to its height,
     * and sends onStyleChanged when it collapses or hides. Example: screenHeight 1600 gives 800;
     * 1000 gives 680; 800 gives 640.
     */
    public final void setupBottomSheet() {
        // Half the screen when that is above 680, otherwise 680 but no more than 80% of the screen.
        int bottomSheetHeight = (int) ((screenHeight / 2) > 680 ? screenHeight / 2 : (screenHeight * 0.8 < 680 ? screenHeight * 0.8 : 680));
        ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheetLayout.getLayoutParams();
        layoutParams.height = bottomSheetHeight;
        bottomSheetLayout.setLayoutParams(layoutParams);
        bottomSheetBehavior2 = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior2.setPeekHeight(bottomSheetHeight);
        ((LockBottomSheetBehavior) bottomSheetBehavior2).setLocked(true);
        applyBottomSheetState();
        bottomSheetBehavior2.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (viewListener != null && ((newState == BottomSheetBehavior.STATE_COLLAPSED) || (newState == BottomSheetBehavior.STATE_HIDDEN))) {
                    viewListener.onStyleChanged();
                }
            }
        });
    }

    /**
     * Posts the overlay to visible; a layer already showing is left alone.
     */
    public final void showLoadingView() {
        if (loadingLayer != null && loadingLayer.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayer.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public void onSelectEvent(FileListResult event) {

    }

    /**
     * Rebuilds the six style fragments. Old instances of these classes still held by the fragment
     * manager are removed in the same transaction, the new ones are added to containerLayout with
     * tags, and only currentTab is shown. The insert menu listener on the first fragment handles
     * every insert action.
     */
    public void initFragments() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        if (fileItems == null) {
            fileItems = new ArrayList<>();
        } else {
            fileItems.clear();
        }
        OtherFragment otherFragment = new OtherFragment();
        fileItems.add(otherFragment);
        SummaryFragment summaryFragment = new SummaryFragment();
        fileItems.add(summaryFragment);
        RelateFragment relateFragment = new RelateFragment();
        fileItems.add(relateFragment);
        BoundaryFragment boundaryFragment = new BoundaryFragment();
        fileItems.add(boundaryFragment);
        ShapeSetFragment shapeSetFragment = new ShapeSetFragment();
        fileItems.add(shapeSetFragment);
        PageSetFragment pageSetFragment = new PageSetFragment();
        fileItems.add(pageSetFragment);
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PageSetFragment || fragment instanceof SummaryFragment || fragment instanceof RelateFragment || fragment instanceof BoundaryFragment || fragment instanceof ShapeSetFragment || fragment instanceof OtherFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        // The add order fixes indices 0 to 5, which currentTab and the selection handlers rely on.
        fragmentTransaction.add(containerLayout.getId(), otherFragment, getString(R.string.otherFragment_str));
        fragmentTransaction.add(containerLayout.getId(), summaryFragment, getString(R.string.summaryFragment_str));
        fragmentTransaction.add(containerLayout.getId(), relateFragment, getString(R.string.relateFragment_str));
        fragmentTransaction.add(containerLayout.getId(), boundaryFragment, getString(R.string.boundaryFragment_str));
        fragmentTransaction.add(containerLayout.getId(), shapeSetFragment, getString(R.string.shapeSetFragment_str));
        fragmentTransaction.add(containerLayout.getId(), pageSetFragment, getString(R.string.pageSetFragment_str));


        for (int i = 0; i < fileItems.size(); i++) {
            fragmentTransaction.hide(fileItems.get(i));
        }
        fragmentTransaction.show(fileItems.get(currentTab));
        fragmentTransaction.commit();

        otherFragment.setInsertListener(new InsertMenu.Listener() {
            @Override
            public void onInsertNote() {
                // Note, comment, link and tag inserts need a selected topic; without one a toast
                // asks for a shape.
                if (getDocument() == null) {
                    return;
                }
                Topic tmpShape = getDocument().getEditor().getSelectedTopic();
                if (tmpShape == null){
                    Toast.makeText(ShowMindFileActivity.this,getString(R.string.tip_click_shape),Toast.LENGTH_SHORT).show();
                    return;
                }
                showNoteEditor(ShowMindFileActivity.this,tmpShape);

            }

            // Relation and boundary inserts end open input first and need a selected shape.
            @Override
            public void onInsertRelation() {
                editView.dismissBubble();
                if (editMode) {
                    viewListener.onTouchDown();
                    editView.setEditStates(false);
                }

                if (null == editView.getDocAider().getSelectedShape()){
                    showToast(getString(R.string.tip_click_shape));
                    return;
                }
                editView.getDocAider().setRelationMode(true);
                showRelationHint(ShowMindFileActivity.this);
            }

            @Override
            public void onInsertBoundary() {
                editView.dismissBubble();
                if (editMode) {
                    viewListener.onTouchDown();
                    editView.setEditStates(false);
                }

                // Boundaries also need an unlocked view.
                if (!editView.isNotLocked()) {
                    showToast(getString(R.string.tip_cannot_insert_boundary));
                    return;
                }

                if (null == editView.getDocAider().getSelectedShape()){
                    showToast(getString(R.string.tip_click_shape));
                    return;
                }
                editView.getDocAider().addBoundary(false);
            }

            @Override
            public void onInsertComment() {
                if (getDocument() == null) {
                    return;
                }
                Topic tmpShape = getDocument().getEditor().getSelectedTopic();
                if (tmpShape == null){
                    Toast.makeText(ShowMindFileActivity.this,getString(R.string.tip_click_shape),Toast.LENGTH_SHORT).show();
                    return;
                }
                showCommentEditor(ShowMindFileActivity.this,tmpShape);

            }

            @Override
            public void onInsertImage() {
                insertImage(ShowMindFileActivity.this);
            }

            // Attachments start the system picker with request 10, handled in onActivityResult.
            @Override
            public void onInsertAttachment() {
                Analytics.trackEventName(ShowMindFileActivity.this, AnalyticsReporter.ADD_ATTACHMENT);
                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileIntent.setType("*/*");
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(fileIntent, 10);

            }

            // OCR starts only when canUseOcr allows it.
            @Override
            public void onRecognizeText() {
                if (!canUseOcr(ShowMindFileActivity.this)) {
                    return;
                }
                Analytics.trackEventName(ShowMindFileActivity.this, AnalyticsReporter.CLICK_OCR);
                startActivity(new Intent(ShowMindFileActivity.this, OcrCameraActivity.class));
            }

            @Override
            public void onInsertFormula() {
                insertFormula(ShowMindFileActivity.this);
            }

            @Override
            public void onInsertLink() {
                if (getDocument() == null) {
                    return;
                }
                Topic tmpShape = getDocument().getEditor().getSelectedTopic();
                if (tmpShape == null){
                    Toast.makeText(ShowMindFileActivity.this,getString(R.string.tip_click_shape),Toast.LENGTH_SHORT).show();
                    return;
                }
                showLinkEditor(ShowMindFileActivity.this,tmpShape);
            }

            @Override
            public void onInsertTag() {
                if (getDocument() == null) {
                    return;
                }
                Topic tmpShape = getDocument().getEditor().getSelectedTopic();
                if (tmpShape == null){
                    Toast.makeText(ShowMindFileActivity.this,getString(R.string.tip_click_shape),Toast.LENGTH_SHORT).show();
                    return;
                }
                showTagEditor(ShowMindFileActivity.this,tmpShape);

            }
        });
    }


    /**
     * Shows the edit-mode tip outside simple mode until the user closes it once; closing stores
     * show_to_editmode_tip as 1.
     */
    public final void showEditModeTip() {
        if (!ModeUtil.isSimpleMode()) {
            Integer res = (Integer) PrefsUtils.getDocumentValue(AppController.getApplication().getAppContext(), "show_to_editmode_tip", 0);
            if (res == 1) {
                return;
            }

            TipWorkOpeFragment tipDialog = new TipWorkOpeFragment();
            tipDialog.setTip(getString(R.string.tip_editmode_to_edit));
            tipDialog.setTipListener(new TipWorkOpeFragment.TipListener() {
                @Override
                public void onTipClosed() {
                    PrefsUtils.putDocumentValue(AppController.getApplication().getAppContext(), "show_to_editmode_tip", 1);
                }
            });

            tipDialog.show(getSupportFragmentManager(), "TipWorkOpeFragment");
        }
    }

    @Override
    public void onFileDeleted(FileDeleteResult result) {
    }

    /**
     * init option sheet height according to screen height
     */
    public final void initOptionSheet() {
        // Same sizing as setupBottomSheet but with 70% of the screen. Example: screenHeight 1600
        // gives 800; 1000 gives 680; 900 gives 630.
        int offset = 680;
        int height = screenHeight;
        int targetHeight;
        int halfHeight = screenHeight / 2;
        if (halfHeight > offset) {
            targetHeight = halfHeight;
        } else if (height * 0.7 < offset) {
            targetHeight = (int) (height * 0.7);
        } else {
            targetHeight = offset;
        }

        ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) bottomPanel
                .getLayoutParams();
        params.height = targetHeight;
        bottomPanel.setLayoutParams(params);
        bottomPanel.setBackgroundColor(Color.TRANSPARENT);
        lowerSheetBehavior = BottomSheetBehavior.from(bottomPanel);
        lowerSheetBehavior.setPeekHeight(targetHeight);
        ((LockBottomSheetBehavior) lowerSheetBehavior).setLocked(true);
        collapseNoteSheet();
    }

    /**
     * shows the search bar and marks the active tab
     */
    public final void updateSearchTabs() {
        // editing stays true afterwards, so later calls return here.
        if (editing) {
            return;
        }
        editing = true;
        keyboardHelper.show();

        if (editView != null) {
            editView.cancelEdit();
        }
        // Simple mode shows the close button and search bar; other modes show the add icon
        // instead.
        if (ModeUtil.isSimpleMode()) {
            closeButton.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            addIcon.setVisibility(View.VISIBLE);
        }
        // The tab marks and text colors follow the replace bar's visibility.
        firstTab.setSelected(replaceBar.getVisibility() != View.VISIBLE);
        replaceTab.setSelected(replaceBar.getVisibility() == View.VISIBLE);

        if (replaceBar.getVisibility() != View.VISIBLE) {
            firstTab.setTextColor(getResources().getColor(R.color.white));
            replaceTab.setTextColor(getResources().getColor(R.color.fill_color_default));
        } else {
            firstTab.setTextColor(getResources().getColor(R.color.fill_color_default));
            replaceTab.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * After user info loads, the device id is submitted with the user's token and id.
     */
    @Override
    public void onUserInfoLoaded(UserInfoResult result) {
        if (result.isSuccess()) {
            String name = ScreenUtils.getDeviceId(this);
            String path = String.valueOf(AppController.getApplication().getUserId());
            mindSaver.submit(AppController.getApplication().getUserToken(), path, name);
        }
    }

    /**
     * Replaces the page operations fragment in pageContainer, removing earlier instances first.
     * Its listener names pages and switches the view between documents.
     */
    public void initPageFragment() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof PageOpeFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        activeMenuDialog = new PageOpeFragment();
        fragmentTransaction.add(pageContainer.getId(), activeMenuDialog,
                getString(R.string.pageOpeFragment_str));
        fragmentTransaction.show(activeMenuDialog);
        fragmentTransaction.commit();

        activeMenuDialog.setPageListener(new PageOpeFragment.PageOpeListener() {
            @Override
            public void onNameRequest(final int type, String name) {
                final PageNameDialog t = new PageNameDialog();
                t.setTitle(getString(R.string.tip_page_new_name));
                t.setText(name);
                t.setNameListener(new PageNameDialog.NameListener() {
                    @Override
                    public void onNameEntered(String s, String newName) {
                        boolean ret = false;
                        // Type 1 renames and type 2 duplicates; the dialog closes only when the
                        // operation returns true, so a rejected name keeps it open.
                        if (type == 1) {
                            ret = activeMenuDialog.renamePage(s, newName);
                        } else if (type == 2) {
                            ret = activeMenuDialog.duplicatePage(s, newName);
                        }

                        if (ret) {
                            t.dismiss();
                        }
                    }
                });
                t.show(getSupportFragmentManager(), "");
            }

            // Switches the view to the document at index in MindEngine; selecting the one already
            // shown does nothing. The view reloads, clears the selection, relays out, redraws and
            // rereads page style.
            @Override
            public void onPageSelected(int index, boolean isCurrent) {
                if (editView != null && editView.getDocAider() != null) {
                    Document document = MindEngine.getInstance().getDocuments().get(index);
                    if (editView.getDocAider().getDocument() == document) {
                        return;
                    }
                    editView.getDocAider().setDocument(document);
                    editView.setReload(true);
                    editView.getDocAider().reset();
                    editView.getDocAider().setSelected(null);
                    editView.getDocAider().layoutTopics();
                    editView.getDocAider().updateBounds();
                    editView.getDocAider().refreshView();
                    if (viewListener != null) {
                        viewListener.onStyleChanged();
                    }
                    if (MindEngine.getInstance() != null) {
                        MindEngine.getInstance().getCanvas().invalidate();
                    }

                    // isCurrent also triggers onPageChanged.
                    if (isCurrent) {
                        ShowMindFileActivity.onPageChanged(ShowMindFileActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Opens the share target dialog; the chosen index goes to shareTarget and a SHARE save starts,
     * so the share runs after the save finishes.
     */
    public final void showShareDialog() {
        contentAdjuster = new ShareDialog(this);
        contentAdjuster.setShareListener(new ShareDialog.ShareListener() {
            @Override
            public void onShareTypeSelected(int which) {
                shareTarget = which;
                ShowMindFileActivity.prepareShare(ShowMindFileActivity.this);
                startSave(SaveAction.SHARE);
            }
        });
        contentAdjuster.show();
    }

    @Override
    public void onResourceLoaded(ResourceResult result) {
    }

    /**
     * initialize the bottom sheet
     */
    public final void initBottomSheet() {
        // Height is the full screen, so the sheet covers it when shown.
        ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) bottomLayout
                .getLayoutParams();
        params.height = screenHeight;
        bottomLayout.setLayoutParams(params);
        mainSheet = BottomSheetBehavior.from(bottomLayout);
        mainSheet.setPeekHeight(params.height);
        mainSheet.setHideable(true);
        mainSheet.setSkipCollapsed(false);
        ((LockBottomSheetBehavior) mainSheet).setLocked(true);
        collapseStyleSheet();
    }

    /**
     * shows the hint popup near the top of the map view
     */
    public final void showTipPopup(String text) {
        if (popupWindow == null) {
            initTipPopup();
        }
        TextView view = hintView;
        if (view != null) {
            view.setText(text);
            // Shown at the top of the map view, 100 dp down; nothing shows when the popup has no
            // text view.
            popupWindow.showAtLocation(editView, Gravity.TOP, 0, DisplayUtils.dp2px(this, 100.0F));
        }
    }

    /**
     * Updates the folder listing. Without a current map, saving is cleared and the listing is left
     * alone. A failed load still refreshes the list with its old contents.
     */
    @Override
    public void onFilesLoaded(FileLoadResult results) {
        if (MindEngine.getInstance() == null || MindEngine.getInstance().getCurrentMap() == null) {
            saving = false;
            return;
        }
        if (results.isSuccess()) {
            fileList.clear();
            fileList.addAll(results.getFiles());
        }
        refreshFileList();
    }

    /**
     * Replaces the save-as fragment in layoutContainer, removing earlier instances. Closing and
     * saving hide loading; its share action starts share preparation.
     */
    public void initSaveAsFragment() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        fragmentTransaction = fragmentManager.beginTransaction();
        saveAsFragment = new SaveAsFragment();
        saveAsFragment.setSaveAsListener(new SaveAsFragment.SaveAsListener() {
            @Override
            public void onClosed() {
                hideLoadingView();
            }

            @Override
            public void onShare() {
                ShowMindFileActivity.prepareShare(ShowMindFileActivity.this);
            }

            @Override
            public void onSaved() {
                ShowMindFileActivity.dismissSaveAs(ShowMindFileActivity.this);
                hideLoadingView();
            }
        });
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof SaveAsFragment) {
                fragmentTransaction.remove(f);
            }
        }
        fragmentTransaction.add(layoutContainer.getId(), saveAsFragment,
                getString(R.string.saveasFragment_str));
        fragmentTransaction.show(saveAsFragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows loading and the export settings dialog. PDF export picks a free name in the PDF
     * folder, image export a free folder in the image folder, and cancel hides loading.
     */
    public void exportPdf() {
        showLoadingView();
        exportPdfDialog = new ExportPdfSettingFragment();
        exportPdfDialog.setTitle(getString(R.string.tip_export_pdf_title));
        exportPdfDialog.setExportListener(new ExportPdfSettingFragment.ExportListener() {
            @Override
            public void onExportPdf(boolean pdf, boolean pw) {
                String name = getDocument().getMindFile().getBaseName();
                if (TextUtil.isEmpty(name)) {
                    name = getString(R.string.tip_unname);
                }
                String root = FileUtils.getPdfDirectory(AppController.getApplication().getAppContext());

                // Example: Plan.pdf taken gives Plan(1).pdf, then Plan(2).pdf. An empty base name
                // uses the unnamed text.
                int index = 1;
                File targetFile = new File(root + name + getString(R.string.pdf));
                while (targetFile.exists()) {
                    String path = root + name + "(" + index + ")" + getString(R.string.pdf);
                    targetFile = new File(path);
                    index++;
                }
                final String finalPath = targetFile.getPath();

                ShowMindFileActivity.this.exportAndShare(finalPath, pdf, pw);
            }

            @Override
            public void onExportImage(final boolean pw) {
                String name = getDocument().getMindFile().getBaseName();
                if (TextUtil.isEmpty(name)) {
                    name = getString(R.string.tip_unname);
                }
                String root = FileUtils.getImageDirectory(AppController.getApplication().getAppContext());

                // Same free-name search for the image folder, which is then created.
                int index = 1;
                String rootPath = root + name;
                File f = new File(rootPath);
                while (f.exists()) {
                    rootPath = root + name + "(" + index + ")";
                    f = new File(rootPath);
                    index++;
                }
                f.mkdirs();
                final ArrayList<Uri> uris = getDocument().exportImages(rootPath, pw, false);
                if (uris != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.tip_export_img));

                            if (exportPdfDialog != null) {
                                exportPdfDialog.dismiss();
                            }
                        }
                    });
                    // Exported images are added to the gallery after the success toast is posted.
                    FileUtils.addToGallery(ShowMindFileActivity.this, uris);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.tip_fail_to_create_pic));

                            if (exportPdfDialog != null) {
                                exportPdfDialog.dismiss();
                            }
                        }
                    });
                }
                hideLoadingView();
            }

            @Override
            public void cancel() {
                hideLoadingView();
            }
        });

        exportPdfDialog.show(getSupportFragmentManager(), "exportPdfSettingFragment");
    }

    @Override
    public void onFileQueried(FileQueryResult result) {

    }

    /**
     * Binds the search bar, makes it a top sheet that starts hidden and wires its buttons to
     * onClick. The keyboard's search action submits a search, the done action in the replace field
     * submits a replace, and clearing the search field clears highlights.
     */
    public final void initSearchBar() {
        searchLayout = (ConstraintLayout) findViewById(R.id.constraint_search);
        searchBar = (LinearLayout) findViewById(R.id.ll_search_bar);
        backIcon = (ImageView) findViewById(R.id.iv_page_search);
        replaceBar = (LinearLayout) findViewById(R.id.ll_search_replace);
        firstTab = (TextView) findViewById(R.id.tv_search_tab);
        replaceTab = (TextView) findViewById(R.id.tv_replace_tab);
        pageNumberView = (TextView) findViewById(R.id.tv_search_result);
        closeButton = (ImageView) findViewById(R.id.iv_close_search);
        addIcon = (ImageView) findViewById(R.id.iv_close_search_editmode);
        rightActionIcon = (ImageView) findViewById(R.id.iv_search_setting);

        searchInput = (ClearEditText) findViewById(R.id.et_search_topic);
        replaceInput = (ClearEditText) findViewById(R.id.et_replace_topic);
        actionIconA = (ImageView) findViewById(R.id.iv_search_topic_pre);
        actionIconB = (ImageView) findViewById(R.id.iv_search_topic_next);
        actionIconC = (ImageView) findViewById(R.id.iv_replace_topic);
        redoButton = (ImageView) findViewById(R.id.iv_replace_all_topic);
        actionIconD = (ImageView) findViewById(R.id.iv_replace_undo);
        actionIconE = (ImageView) findViewById(R.id.iv_replace_redo);

        BottomSheetBuilder builder = new BottomSheetBuilder(searchLayout);
        builder.setDuration(120);
        builder.setGravity(Gravity.TOP);
        builder.setCancelable(true);
        builder.setState(BottomSheet.BottomSheetState.HIDDEN);
        keyboardHelper = builder.build();

        backIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        rightActionIcon.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        replaceTab.setOnClickListener(this);
        actionIconA.setOnClickListener(this);
        actionIconB.setOnClickListener(this);
        actionIconC.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        actionIconD.setOnClickListener(this);
        actionIconE.setOnClickListener(this);
        searchInput.setShouldShowDeleteBtn(true);
        replaceInput.setShouldShowDeleteBtn(true);
        searchInput.setBackgroundStrokeColor(Constants.inputStrokeColor);
        replaceInput.setBackgroundStrokeColor(Constants.inputStrokeColor);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ShowMindFileActivity.submitSearch(ShowMindFileActivity.this);
                    return true;
                }
                return false;
            }
        });

        replaceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ShowMindFileActivity.submitReplace(ShowMindFileActivity.this);
                    return true;
                }
                return false;
            }
        });
        searchInput.setClearTextListener(new ClearEditText.ClearTextListener() {
            @Override
            public void onClearText() {
                if (getDocument() == null) {
                    return;
                }
                getDocument().getSearchHelper().clear();
                ShowMindFileActivity.clearSearch(ShowMindFileActivity.this);
            }
        });
    }

    /**
     * Leaves the editor. Open editing ends and loading shows; while a save runs nothing else
     * happens. A modified document sets exitPending and starts an EXIT save, whose task closes the
     * screen. An unmodified document closes at once with open mode plus one, for example 1 for
     * open mode 0.
     */
    public final void handleExit() {
        if (getDocument() == null) {
            return;
        }
        editView.finishEdit();

        showLoadingView();

        if (saving) {
            return;
        }
        int status = 0;
        if (getDocument().isModified()) {
            // When saving is set with open mode 0, sync_state 2 is written for files that are not
            // in sync state 0, and the status becomes open mode plus one without a new save.
            if (saving && getDocument().getMindFile().getOpenMode() == 0) {
                EditState.needRefresh = true;
                List<String> keys = new ArrayList<>();
                List<String> values = new ArrayList<>();
                if (getDocument().getMindFile().getSyncState() != 0) {
                    keys.add("sync_state");
                    values.add("2");
                }
                AppController.getApplication().getFileDao().update(keys, values, getDocument().getMindFile().getWorkId());
                resetEditState();
                status = getDocument().getMindFile().getOpenMode() + 1;
            } else {
                exitPending = true;
                startSave(SaveAction.EXIT);
                return;
            }
        } else {
            if (isReady) {
                resetEditState();
            }
            status = getDocument().getMindFile() == null ? 0 : getDocument().getMindFile()
                    .getOpenMode() + 1;
        }
        finishWithResult(status);
    }

    public class UploadToCloudTask extends AsyncTask<MindFile, Integer, String> {
        public MindFile file;
        public boolean success;
        public SaveAction saveAction;

        @Override
        public String doInBackground(MindFile... mindFiles) {
            if (mindFiles[0] != null) {
                file = mindFiles[0].clone();
            }
            if (file == null){
                return null;
            }
            saving = true;
            if (saveAction == SaveAction.CREATE ) {
                success = getDocument().saveArchive(file);
            } else {
                success = getDocument().save(file, saveAction == SaveAction.EXIT);
            }
            FileUtils.flush(getDocument().getMindFile().getStoragePath(AppController.getApplication().getAppContext()));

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


                if ((saveAction == SaveAction.EXIT && file.getSyncState() != 0) ||
                        saveAction == SaveAction.CREATE && file.getSyncState() != 0) {
                    file.setSyncState(2);
                }
                uploadToCloud();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitLoadingLayout != null && exitLoadingLayout.getVisibility() == View.VISIBLE) {
                            exitLoadingLayout.setVisibility(View.GONE);
                        }
                        saving = false;
                        getDocument().setModified(true);
                        updateSaveIconColor();
                        showToast(getString(R.string.save_fail));
                    }
                });
            }
        }

        public void setAction(SaveAction saveAction) {
            this.saveAction = saveAction;
        }

        public void uploadToCloud() {
            if (!canSaveLocally(ShowMindFileActivity.this)) {
                saving = false;
                return;
            }

            // drop the first two segments of the cloud path
            String[] paths = getDocument().getMindFile().getCloudPath().split("[/]");
            StringBuilder cloudPathBuilder = new StringBuilder();
            for (int i = 2; i < paths.length; i++) {
                cloudPathBuilder.append(File.separator);
                cloudPathBuilder.append(paths[i]);
            }
            new UploadFileTask(CloudClientFactory.getClient(),
                    new UploadFileTask.Callback() {
                        @Override
                        public void onError(Exception e) {
                            saving = false;
                            hideLoadingView();
                            getDocument().setModified(true);
                            updateSaveIconColor();
                            showToast(getString(R.string.save_fail));

                        }

                        @Override
                        public void onUploaded(FileMetadata localFile) {
                            if (localFile != null) {
                                bindDriveFile(ShowMindFileActivity.this, localFile);
                            }

                            if (saveAction == SaveAction.CREATE) {
                                saving = false;
                                hideLoadingView();
                                return;
                            }
                            if (saveAction == SaveAction.SHARE) {
                                awaitingShare = true;
                                ShowMindFileActivity.this.startShare();
                                return;
                            }
                            if (saveAction == SaveAction.SAVE) {
                                saving = false;
                                hideLoadingView();
                                return;
                            }

                            if (saveAction == SaveAction.EXIT) {
                                saving = false;
                                hideLoadingView();
                                finishWithResult(file != null ? 2 : 0);
                                return;
                            }
                            saving = false;
                            hideLoadingView();
                            finishWithResult(file != null ? 2 : 0);
                        }
                    }).execute(new String[]{getDocument().getMindFile().getLocalPath(), cloudPathBuilder.toString()});
        }
    }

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
            success = getDocument().save(file, false);
            FileUtils.flush(getDocument().getMindFile().getStoragePath(AppController.getApplication().getAppContext()));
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

                onSaveDone(ShowMindFileActivity.this);
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitLoadingLayout != null && exitLoadingLayout.getVisibility() == View.VISIBLE) {
                            exitLoadingLayout.setVisibility(View.GONE);
                        }
                        getDocument().setModified(true);
                        updateSaveIconColor();
                        showToast(getString(R.string.save_fail));
                    }
                });
            }
        }
    }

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
            FileUtils.flush(file.getStoragePath(AppController.getApplication().getAppContext()));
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

                markSaved(ShowMindFileActivity.this);

                if ((saveAction == SaveAction.EXIT && file.getSyncState() != 0) ||
                        saveAction == SaveAction.SAVE && file.getSyncState() != 0) {
                    file.setSyncState(2);
                }
                saveToDrive();
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        hideLoadingView();

                        getDocument().setModified(true);
                        updateSaveIconColor();
                        showToast(getString(R.string.save_fail));
                    }
                });
            }
        }

        public void setAction(SaveAction saveAction) {
            this.saveAction = saveAction;
        }

        public void saveToDrive() {
            if (AppController.getApplication().getDriveServiceHelper() == null) return;


            String tags = file.getTags().size() > 0 ? (String) file.getTags().get(0) : null;

            Task<com.google.api.services.drive.model.File> fileTask;
            OnFailureListener failureListener;

            if (saveAction == SaveAction.CREATE || TextUtils.isEmpty(file.getVersionTag())) {
                fileTask = AppController.getApplication().getDriveServiceHelper().uploadFile(tags, getDocument().getMindFile().getLocalPath());

                fileTask.addOnSuccessListener(new OnSuccessListener<com.google.api.services.drive.model.File>() {
                    @Override
                    public void onSuccess(com.google.api.services.drive.model.File driveFile) {
                        getDocument().getMindFile().setVersionTag(driveFile.getId());
                        getDocument().getMindFile().getVersionedPath(AppController.getApplication().getAppContext());
                        if (saveAction == SaveAction.CREATE) {
                            saving = false;
                            hideLoadingView();
                            return;
                        }
                        if (saveAction == SaveAction.SHARE) {
                            awaitingShare = true;
                            ShowMindFileActivity.this.startShare();
                            return;
                        }

                        if (saveAction == SaveAction.SAVE) {
                            saving = false;
                            hideLoadingView();
                            return;
                        }

                        if (saveAction == SaveAction.EXIT) {
                            saving = false;
                            hideLoadingView();
                            finishWithResult(file != null ? 3 : 0);
                            return;
                        }
                        saving = false;
                        hideLoadingView();
                        finishWithResult(getDocument().getMindFile() != null ? 3 : 0);
                    }
                });
                failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        saving = false;
                        hideLoadingView();
                        getDocument().setModified(true);
                        updateSaveIconColor();
                        showToast(getString(R.string.save_fail));
                    }
                };
            } else {
                fileTask = AppController.getApplication().getDriveServiceHelper().saveFile(file.getVersionTag(), file.getLocalPath());
                fileTask.addOnSuccessListener(new OnSuccessListener<com.google.api.services.drive.model.File>() {
                    @Override
                    public void onSuccess(com.google.api.services.drive.model.File driveFile) {
                        if (saveAction == SaveAction.CREATE) {
                            saving = false;
                            hideLoadingView();
                            return;
                        }
                        if (saveAction == SaveAction.SHARE) {
                            awaitingShare = true;
                            ShowMindFileActivity.this.startShare();
                            return;
                        }
                        if (saveAction == SaveAction.EXIT) {
                            saving = false;
                            hideLoadingView();
                            finishWithResult(file != null ? 3 : 0);
                            return;
                        }
                        if (saveAction == SaveAction.SAVE) {
                            saving = false;
                            hideLoadingView();
                            return;
                        }
                        saving = false;
                        finishWithResult(file != null ? 3 : 0);
                    }
                });
                // On update failure, this branch hides the exit overlay instead of calling
                // hideLoadingView.
                failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (exitLoadingLayout != null && exitLoadingLayout.getVisibility() == View.VISIBLE) {
                            exitLoadingLayout.setVisibility(View.GONE);
                        }
                        saving = false;
                        getDocument().setModified(true);
                        updateSaveIconColor();
                        showToast(getString(R.string.save_fail));
                    }
                };
            }
            fileTask.addOnFailureListener(failureListener);

        }
    }

    public class SaveFileTask extends AsyncTask<MindFile, Integer, String> {
        public boolean success;
        public MindFile mindFile;
        public SaveAction action;

        @Override
        public String doInBackground(MindFile... files) {
            if (files[0] != null) {
                mindFile = files[0].clone();
            }
            if (mindFile == null) {
                return null;
            }
            ShowMindFileActivity activity = ShowMindFileActivity.this;
            activity.saving = true;
            if (action == SaveAction.SAVE) {
                ShowMindFileActivity.beforeSave(activity);
            }
            success = action == SaveAction.CREATE ? ShowMindFileActivity.this.getDocument().saveArchive(mindFile)
                    : ShowMindFileActivity.this.getDocument().save(mindFile, action == SaveAction.EXIT);
            // export every page as svg; the pages after the main one are zipped together
            FileUtils.deleteFile(mindFile.getCacheDir(AppController.getApplication().getFileManager()));
            String dir = mindFile.getCacheDir(AppController.getApplication().getFileManager()) + File.separator;
            List list = ShowMindFileActivity.this.getDocument()
                    .exportSvgPages(dir, ShowMindFileActivity.this.getString(com.melnoro.mindmasterg.R.string.main_str));
            for (int i = 1; i < list.size(); i++) {
                FileUtils.copyFile((String) list.get(i), dir + "more/" + i + ".svg");
            }
            if (list.size() > 1) {
                ZipArchiver.zipFile(dir + "more", dir + "more.zip");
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
                if (this.action != SaveAction.CREATE) {
                    ShowMindFileActivity.this.editView.setModified(false);
                }
                ShowMindFileActivity.updateFileInfo(ShowMindFileActivity.this);
                SyncTask syncTask = null;
                if (this.action != SaveAction.EXIT) {
                    syncTask = CloudSyncManager.getInstance().createSyncTask(mindFile);
                }
                mindFile.setLastModifyTimeUtc(System.currentTimeMillis(), AppController.getApplication().getLocale());
                List<String> columns = new ArrayList<>();
                List<String> values = new ArrayList<>();
                columns.add("file_size");
                columns.add("last_modify");
                values.add(String.valueOf(FileUtils.getFileSize(new File(mindFile.getLocalPath()))));
                values.add(mindFile.getLastModify());
                SaveAction currentAction = this.action;
                if (currentAction == SaveAction.EXIT) {
                    mindFile.getSyncState();
                    mindFile.setSyncState(2);
                    columns.add("sync_state");
                    values.add(String.valueOf(mindFile.getSyncState()));
                } else if (currentAction == SaveAction.CREATE && mindFile.getSyncState() != 0) {
                    mindFile.setSyncState(2);
                    columns.add("sync_state");
                    values.add(String.valueOf(mindFile.getSyncState()));
                    columns.add("sync_tag");
                    values.add(String.valueOf(mindFile.getSyncTag()));
                }
                AppController.getApplication().getFileDao().update(columns, values, mindFile.getLocalPath());
                if (syncTask != null) {
                    syncTask.start(new SyncTask.Callback() {
                        @Override
                        public void onResult(int code, boolean synced, boolean notifyUser, String message, String tag) {
                            if (synced && SaveFileTask.this.mindFile != null && AppController.getApplication().isSyncEnabled()) {
                                ShowMindFileActivity activity1 = ShowMindFileActivity.this;
                                activity1.saving = false;
                                ShowMindFileActivity.hideProgress(activity1);
                                SaveFileTask.this.mindFile.setSyncTag(tag);
                                SaveFileTask.this.mindFile.setSyncState(1);
                                if (ShowMindFileActivity.this.getDocument() != null) {
                                    ShowMindFileActivity.this.getDocument().getMindFile().copyFrom(SaveFileTask.this.mindFile);
                                }
                                SaveAction taskAction = SaveFileTask.this.action;
                                if (taskAction != SaveAction.CREATE) {
                                    if (taskAction == SaveAction.SHARE) {
                                        ShowMindFileActivity activity2 = ShowMindFileActivity.this;
                                        activity2.awaitingShare = true;
                                        ShowMindFileActivity.shareFile(activity2);
                                    } else {
                                        if (SaveFileTask.this.mindFile.isPublished()
                                                && SaveFileTask.this.action != SaveAction.EXIT) {
                                            ShowMindFileActivity.this.eventListener.updatePublishedFile(AppController.getApplication().getToken(),
                                                    AppController.getApplication().getUserId(), SaveFileTask.this.mindFile.getWorkId());
                                            return;
                                        }
                                        if (SaveFileTask.this.action != SaveAction.SAVE) {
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
                                            ShowMindFileActivity.this.getDocument().setModified(true);
                                            ShowMindFileActivity.refreshState(ShowMindFileActivity.this);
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
                        SaveAction taskAction = SaveFileTask.this.action;
                        if (taskAction != SaveAction.CREATE) {
                            if (taskAction == SaveAction.SAVE) {
                                activity.showToastWithOffset(activity.getString(com.melnoro.mindmasterg.R.string.tip_save_success), 0,
                                        (int) (DisplayUtils.getDensity(ShowMindFileActivity.this) * 50.0F));
                            } else if (taskAction != SaveAction.SHARE && taskAction != SaveAction.PUBLISH) {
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

        public void setAction(SaveAction action) {
            this.action = action;
        }
    }

    public class CreateFileTask extends AsyncTask<MindFile, Integer, String> {
        public boolean success;
        public MindFile mindFile;

        @Override
        public String doInBackground(MindFile... files) {
            if (files[0] != null) {
                mindFile = files[0].clone();
            }
            if (mindFile == null && ShowMindFileActivity.this.getDocument() != null && ShowMindFileActivity.this.getDocument().getMindFile() != null) {
                mindFile = DocumentHolder.current().getMindFile();
            }
            if (mindFile == null) {
                ShowMindFileActivity.hideProgress(ShowMindFileActivity.this);
                return null;
            }
            success = ShowMindFileActivity.this.getDocument().saveArchive(mindFile);
            FileUtils.deleteFile(ShowMindFileActivity.this.getDocument().getMindFile().getCacheDir(AppController.getApplication().getFileManager()));
            String dir = mindFile.getCacheDir(AppController.getApplication().getFileManager()) + File.separator;
            List list = ShowMindFileActivity.this.getDocument()
                    .exportSvgPages(dir, ShowMindFileActivity.this.getString(com.melnoro.mindmasterg.R.string.main_str));
            for (int i = 1; i < list.size(); i++) {
                FileUtils.copyFile((String) list.get(i), dir + "more/" + i + ".svg");
            }
            if (list.size() > 1) {
                ZipArchiver.zipFile(dir + "more", dir + "more.zip");
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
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

    public class AutoSaveTask extends AsyncTask<MindFile, Integer, String> {
        @Override
        public String doInBackground(MindFile... files) {
            if (ShowMindFileActivity.this.getDocument() != null && ShowMindFileActivity.this.getDocument().isModified()
                    && ShowMindFileActivity.this.getDocument().getMindFile() != null) {
                ShowMindFileActivity.this.getDocument().save(ShowMindFileActivity.this.getDocument().getMindFile(), false);
                ShowMindFileActivity activity = ShowMindFileActivity.this;
                ShowMindFileActivity.setCurrentFile(activity, activity.getDocument().getMindFile());
                // a synced file becomes modified locally
                if (ShowMindFileActivity.this.getDocument().getMindFile().getSyncState() == 1) {
                    ShowMindFileActivity.this.getDocument().getMindFile().setSyncState(2);
                    ShowMindFileActivity.this.getDocument().getMindFile().setLastModifyTimeUtc(System.currentTimeMillis(), AppController.getApplication().getLocale());
                    List<String> columns = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    columns.add("sync_state");
                    columns.add("last_modify");
                    values.add("2");
                    values.add(ShowMindFileActivity.this.getDocument().getMindFile().getLastModify());
                    AppController.getApplication().getFileDao().update(columns, values, ShowMindFileActivity.this.getDocument().getMindFile().getLocalPath());
                }
            }
            return null;
        }
    }

    public class DragTouchListener implements View.OnTouchListener {
        public float lastY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastY = event.getRawY();
            } else {
                BottomSheetBehavior<ConstraintLayout> behavior;
                int height;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float dy = event.getRawY() - lastY;
                    ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ShowMindFileActivity.this.bottomSheetLayout.getLayoutParams();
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
                    if (newHeight > maxHeight) {
                        layoutParams.height = maxHeight;
                    }
                    ShowMindFileActivity.this.bottomSheetLayout.setLayoutParams(layoutParams);
                    lastY = event.getRawY();
                    if (dy < 0.0F) {
                        ShowMindFileActivity.this.bottomSheetBehavior.setPeekHeight((int) -dy);
                    }
                    behavior = ShowMindFileActivity.this.bottomSheetBehavior;
                    height = layoutParams.height;
                }
                behavior.setPeekHeight(height);
            }
            return true;
        }
    }
}
