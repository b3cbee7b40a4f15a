/*
 * Hosts the mind map editor screen: it builds the canvas view and its text-edit overlay, then
 * wires the top toolbar, the bottom edit sheet, voice input and several activity-result launchers
 * for images, PDFs and cropping. State is shared through three activity-scoped view models and
 * through LiveDataBus keys. The observers registered in registerEvents and observeData react to
 * those values by changing the canvas, the toolbar icons and the keyboard layout. The current
 * document always comes from PageManager.getCurrentPage() and may be null, so nearly every handler
 * checks it first. initData must run before initView, because the observers and the stylus
 * controller read the view-model fields. Toolbar actions requested while text is being edited set
 * a pending flag and end the edit, and onEditEnd replays them.
 */
package app.editor.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.custom_view.CountdownText;
import com.melnoro.edbean.view.edview2.EDCanvasView;
import com.melnoro.edbean.view.edview2.editview.EDShapeEditView;
import com.melnoro.mindmaster.broadcast.InputMethodSwitchBroadcast;
import com.melnoro.mindmaster.view.app_view.ocr.OcrResultActivity;
import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedChatData;
import com.melnoro.mindmaster.view.app_view.show_file.pdf.ShowPdfActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.LockBottomSheetBehavior;
import com.melnoro.mindmaster.view.custom_view.materialintro.view.MaterialIntroImageView;
import com.melnoro.mindmaster.view.photograph.CameraActivity;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.bugly.crashreport.CrashReport;

import app.analytics.Analytics;
import app.audio.recorder.AudioRecorder;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.analytics3.BaseFragment;
import app.shared.livedata.ArcHelper;
import app.livedata.LiveDataBus;
import app.livedata.Preferences;
import app.livedata.ExportMessage;
import app.livedata.BoolPair;
import app.ui.background.config.BackgroundDefaults;
import app.download.Language;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Topic;
import app.hyperlink.HyperlinkEntry;
import app.icons.LayoutState;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.SelectTool;
import app.core.model.config.ConfigLoader;
import j.h.c.h.svg.TextRenderer;
import j.h.c.h.svg.TextEditUtil;
import app.format.types.FillType;
import app.edit.command.ActionManager;
import app.core.view.EditState;
import app.editor.control.MenuFilters;
import app.editor.control.PageListener;
import app.core.view.ThemeConfig;
import app.diagram.theme.Theme;
import app.core.view.bubble.BubbleListener;
import app.pattern.editor.BubbleMenuManager;
import app.mindmap.textedit.ShapeTextEditor;
import app.ui.binding.MindMapBinding;
import app.ui.dialog.PasswordDialog;
import ai.chat.ui.AiChatViewModel;
import ai.chat.ui.ChatController;
import app.ai.route.AiRouter;
import app.ai.route.ImageViewModel;
import app.search.settings.v1.SearchDialog;
import app.flutter.bridge.FlutterHelper;
import account.password.ui.UserSession;
import app.file2.DatabaseManager;
import app.checkin.ui.TaskManager;
import app.theme.ThemeColors;
import app.thread.TaskExecutor;
import app.common.ToastUtils;
import com.app.utils.DisplayUtils;
import app.util.FileUtils;
import app.util.BitmapUtils;
import app.util.MediaSaver;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.PrefsUtils;
import app.view.intro.config.IntroConfig;
import app.view.intro.listener.IntroListener;
import app.view.intro.listener.IntroSettings;
import app.ui.decor.materialintro.shape.FocusGravity;
import app.ui.decor.materialintro.shape.FocusType;
import app.ui.decor.materialintro.shape.ShapeType;
import app.view.popup.TipPopup;
import app.view.popup.VoiceTipPopup;
import app.member.order.VipLimitChecker;
import app.ai.recognition.AudioRecognizer.RecognitionResult;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Serves as the single click listener for every toolbar and edit-panel button bound in initViews
 * and initBottomSheet. It also receives the permission results that permissionChecker reports
 * through onPermissionsResult.
 */
public class MindMapFragment extends BaseFragment
        implements View.OnClickListener, MindMapHost, KeyEventHandler, EDPermissionChecker.PermissionResultListener
{

    /**
     * Set by showTemplateDialog and cleared by dismissTemplateDialog and by the dialog's own
     * dismiss callback. While it is true, a back press only calls resetWidth, and onShapeChanged
     * leaves the bottom bar alone when a shape stays selected.
     */
    public boolean isTemplateDialogShown;
    /**
     * Marks that the current edit is ending because of a close request: back, page back, or the
     * keyboard being hidden. onEditEnd clears it together with the pending flags below.
     */
    public boolean isCloseRequested;
    /**
     * Each of these flags records a toolbar action that was requested while text was being edited.
     * The action sets its flag, ends the edit and returns. onEditEnd then runs the save, format,
     * add, refresh, outline and share actions whose flags are set, and resets every flag, so no
     * flag outlives one edit.
     */
    public boolean isSavePending;
    public boolean isAddPending;
    public boolean isFormatPending;
    public boolean isRefreshPending;
    public boolean isStylePending;
    public boolean isLayoutPending;
    public boolean isOutlinePending;
    public boolean isSharePending;
    /**
     * Copied from the init event's save field. In onModeChanged it decides whether mode 0 brings
     * back the bottom bar and edit panel, and whether mode 1 hides them.
     */
    public boolean isEditModeActive;
    // 设置选中的颜色
    public int contrastColor;
    /**
     * These metrics are measured in onAttach. screenWidth and screenHeight are measured again in
     * onConfigurationChanged, and all of them are used to size the visible frame handed to the
     * canvas.
     */
    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;
    /**
     * Holds the canvas height taken when the init event arrives, or the screen height when there
     * is no canvas. The rect observer derives keyboardHeight as editorHeight minus the visible
     * bottom. The edit path forces the keyboard open when the bar bottom plus footerHeight reaches
     * this height.
     */
    public int editorHeight;
    /**
     * Recorded in onResume and compared in onConfigurationChanged. The layout-param step runs only
     * when the orientation really changed.
     */
    public int orientation;
    /**
     * Written by CropImageContract.createIntent with the file the crop screen is told to write.
     * cropLauncher's callback passes this path, not the returned Uri, to the OCR screen.
     */
    public String ocrOutputPath;
    /**
     * Dismissed in onPause, and dismissed and cleared when the add button opens its menu.
     */
    public TipPopup popupWindow;
    /**
     * All three view models come from initViewModel with the activity as scope. Other fragments
     * and dialogs of the same activity therefore see the same instances and the same live data.
     */
    public StyleViewModel viewModel;
    public ImageViewModel actionViewModel;
    public AiChatViewModel aiViewModel;

    /**
     * Created in onCreateView before initViews runs. Every view lookup in this class goes through
     * it.
     */
    public MindMapBinding binding;

    /**
     * The overlay the shape text editor draws into. It is added above the canvas in initCanvas and
     * starts GONE. It is hidden again when a generation finishes, and it is disabled in mode 2.
     */
    public EDShapeEditView shapeEditView;

    // 编辑器视图
    public EDCanvasView canvasView;
    /**
     * Built in initListeners and registered on the canvas. The fragment also calls it directly,
     * for example onExitEdit from back handling and onKeyboardClose on configuration change.
     */
    public PageListener pageListener;
    /** Pen mode on the canvas: strokes become relationships, boundaries, summaries or highlights. */
    public app.stylus.StylusInputController stylusInput;
    /**
     * Handed to the BubbleMenuManager singleton in initListeners, so the bubble menu's buttons
     * call back into this fragment.
     */
    public BubbleListener bubbleListener;

    /**
     * The behavior of the edit panel llEdit. initBottomSheet locks it and allows only the hidden
     * and expanded states, which expandBottomSheet and collapseBottomSheet switch between.
     */
    public BottomSheetBehavior<LinearLayout> sheetBehavior;
    /**
     * Built during field initialization so its launcher is registered before the fragment starts.
     * Results come back through onPermissionsResult.
     */
    public final EDPermissionChecker permissionChecker = new EDPermissionChecker(getLifecycle(), this);

    /**
     * The voice-input tip built by showVoiceTip. It is dismissed on the voice button's first
     * touch, in hideBottomBar and in onDestroy.
     */
    public TipPopup tipPopup;
    /**
     * The last colour dialog opened by showColorPicker. onDestroy dismisses its dialog.
     */
    public ColorPickerDialog colorPicker;
    /**
     * These equal 50 dp and 38 dp, set in onAttach. While text is edited, the rect observer
     * subtracts both from the visible height. The 50 dp top also appears as the upper edge of
     * every scroll target rect.
     */
    public int headerHeight;
    public int footerHeight;
    /**
     * Latches to true on the first ACTION_DOWN on the voice button that passes the
     * audio-permission check. Nothing in this class sets it back to false.
     */
    public boolean isVoicePermitted;
    /**
     * Set when the format painter is applied from the text toolbar or the bubble. It is cleared
     * when the selection is removed, or moves to another shape, during editing. While it is set, a
     * drag-and-drop onto the canvas ends the edit.
     */
    public boolean isFormatPainterActive;
    /**
     * Created on first use by showTemplateDialog and reused after that.
     */
    public SearchDialog templateDialog;

    /**
     * Derived in two places: the visible-rect observer (editorHeight minus the visible bottom) and
     * the toolbar-height observer (the reported height). collapseBottomSheet resets the edit gap
     * but not this value.
     */
    public int keyboardHeight = 0;

    // 输入法弹出
    public boolean isKeyboardVisible = false;
    public boolean isFirstLayoutPending = false;
    public boolean isPopupAnchored = false;
    public boolean isEditPanelOpen = false;
    /**
     * The part of the screen the keyboard leaves free. Its bottom is the lower edge of the target
     * rect used to scroll the edited shape or the cursor into view. An empty rect stops the cursor
     * correction.
     */
    public Rect visibleRect = new Rect();

    /**
     * Launched with bus insert type 16. The picked image becomes the current page's background.
     */
    public ActivityResultLauncher<Uri> imagePickLauncher = registerForActivityResult(
            new PickImageContract(),
            uri -> {
                if (uri == null) {
                    return;
                }
                try {
                    // A path that cannot be resolved, or is empty, ends the result quietly without
                    // tracking the event.
                    String path = FileUtils.getPathFromUri(getContext(), uri, false);
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    // 超过 1MB 的背景图先压缩
                    if (FileUtils.getFileSize(new File(path)) > 1048576L) {
                        BitmapUtils.compressImage(path);
                    }
                    // The document is read when the result arrives rather than when the picker was
                    // launched, so the background goes onto whichever document is current then.
                    BackgroundController document = PageManager.getCurrentPage();
                    if (document != null) {
                        document.getDocAider().setBackgroundImage(path);
                    }
                    // Tracked only when the whole path succeeds. Any exception before this line,
                    // including one from compression, skips the event and is only printed.
                    Analytics.trackEvent("S_Add_Background_Success", "S_Add_Background_Success", "Click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    );

    /**
     * Kept in a field so onDestroy can remove this exact instance from chatController.messages,
     * which observeData registers with the fragment, not its view, as owner.
     */
    public Observer aiResultObserver = new Observer<ChatController.ChatMessage>() {
        @Override
        public void onChanged(ChatController.ChatMessage message) {
            onGenerateResult(message);
        }
    };

    /**
     * Launched by gotoInsertImage. On tablets the chosen path is inserted into the map at the
     * selection. On phones the image is copied to a new file in the pictures folder and sent to
     * the crop screen, and that chain ends on the OCR screen.
     */
    public ActivityResultLauncher<String> photoLauncher = registerForActivityResult(
            new PickImageOrCameraContract(),
            uriStr -> {
                if (!TextUtils.isEmpty(uriStr)) {
                    if (ScreenUtils.isTablet(requireActivity())) {
                        BackgroundController document = getDocument();
                        if (document != null) {
                            document.getEditor().insertImageAtSelection(uriStr);
                        }
                    } else {
                        // The file name is the current time in milliseconds followed by the png
                        // resource suffix, so two picks never reuse a file unless they happen in
                        // the same millisecond.
                        File cropFile = new File(FileUtils.getPicturesDir(), System.currentTimeMillis() + getString(R.string.png));
                        FileUtils.copyFile(uriStr, cropFile.getAbsolutePath());
                        // From Android N a file Uri may not leave the app; the crop screen gets a content Uri.
                        Uri f = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileUtils.getUriForFile(requireContext(), cropFile) : Uri.fromFile(cropFile);
                        try {
                            // No installed app handles the crop action, so a toast replaces the
                            // crop step and no OCR follows.
                            this.cropLauncher.launch(f);
                        } catch (ActivityNotFoundException e) {
                            showToast(AppController.getLocalizedString(R.string.tip_photo_not_use));
                        }
                    }
                }
            }
    );

    /**
     * Launched by bus insert type 11. Any file can be picked, and only a local path that ends with
     * the PDF suffix and exists opens in ShowPdfActivity.
     */
    public ActivityResultLauncher<Uri> pdfLauncher = registerForActivityResult(
            new GetContentContract(),
            uri -> {
                if (uri != null) {
                    String uriStr = FileUtils.getPathFromUri(requireContext(), uri, true);
                    if (TextUtils.isEmpty(uriStr)) {
                        return;
                    }
                    // Rejection messages go to itemRefs with CENTER gravity, and the host shows
                    // them. Each rejection ends the result without opening anything.
                    if (!uriStr.endsWith(getString(R.string.pdf))) {
                        viewModel.getItemRefs().setValue(new ExportMessage(getString(R.string.tip_not_pdf), Gravity.CENTER));
                        return;
                    }
                    if (!new File(uriStr).exists()) {
                        viewModel.getItemRefs().setValue(new ExportMessage(getString(R.string.tip_file_not_exits), Gravity.CENTER));
                        return;
                    }
                    Intent intent = new Intent(requireContext(), ShowPdfActivity.class);
                    intent.putExtra(getString(R.string.pdf_uri_str), uriStr);
                    startActivity(intent);
                }
            }
    );

    /**
     * The returned Uri is only checked for null. The OCR screen reads ocrOutputPath, which
     * CropImageContract set when it built the crop intent. An empty path opens nothing.
     */
    public ActivityResultLauncher<Uri> cropLauncher = registerForActivityResult(
            new CropImageContract(),
            uri -> {
                if (uri == null) {
                    return;
                }
                // 进入OCR 的页面
                if (!TextUtils.isEmpty(ocrOutputPath)) {
                    Intent intent = new Intent(requireContext(), OcrResultActivity.class);
                    intent.putExtra("key_recognize_type", "ocr");
                    intent.putExtra("outputFilePath", ocrOutputPath);
                    intent.putExtra("key_recognize_language", 0);
                    startActivity(intent);
                }
            }
    );

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ConfigLoader.load();

        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        headerHeight = DisplayUtils.dp2px(context, 50.0F);
        footerHeight = DisplayUtils.dp2px(context, 38.0F);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public void initData() {
        initViewModel();
    }

    @Override
    public void initView() {
        registerEvents();
        observeData();
        // The host activity has to be an AppCompatActivity. Any other host makes this cast throw.
        stylusInput = new app.stylus.StylusInputController((androidx.appcompat.app.AppCompatActivity) requireActivity(), actionViewModel, binding, canvasView);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        binding = MindMapBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }

    /**
     * Its input is ignored. It opens the system picker over external images, and the result is the
     * picked item's Uri, or null when no intent comes back.
     */
    public class PickImageContract extends ActivityResultContract<Uri, Uri>
    {
        @Override
        public Intent createIntent(Context context, Uri input) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            // The result code is never consulted. Only an intent that is absent makes the result
            // null.
            if (intent == null) {
                return null;
            }
            return intent.getData();
        }
    }

    /**
     * initCanvas runs first because the rest of this method and initListeners use canvasView. The
     * drag listener and setPageListener both need it.
     */
    public final void initViews() {
        // 编辑器初始化
        initCanvas();
        // The toolbar's root is padded by the status-bar height so its buttons sit below the
        // status bar.
        binding.layoutShowPageMenu.rootLayout.setPadding(0, ScreenUtils.getStatusBarHeight(getContext()), 0, 0);
        // 添加点击事件
        binding.layoutShowPageMenu.ivRedo.setOnClickListener(this);
        binding.layoutShowPageMenu.ivUndo.setOnClickListener(this);
        binding.layoutShowPageMenu.ivPageSave.setOnClickListener(this);
        binding.layoutShowPageMenu.ivAddOther.setOnClickListener(this);
        binding.layoutShowPageMenu.ivPageSet.setOnClickListener(this);
        binding.layoutShowPageMenu.ivPageBack.setOnClickListener(this);
        binding.layoutShowPageMenu.ivPageExport.setOnClickListener(this);
        binding.layoutShowPageMenu.ivPageMenu.setOnClickListener(this);
        binding.layoutShowPageMenu.tvPageEditmode.setOnClickListener(this);
        binding.layoutShowPageMenu.ivOutline.setOnClickListener(this);

        binding.layoutTipGeneratedText.ivCloseAi.setOnClickListener(this);
        // Sheet初始化
        initBottomSheet();

        // Creates pageListener and bubbleListener and registers them. This has to follow
        // initCanvas, because it calls canvasView.setPageListener.
        initListeners();

        // Drag-and-drop support on the canvas view. Storage permission is checked through
        // isImageInsertAllowed.
        canvasView.getView().setOnDragListener(new MindMapDragHandler() {

            @Override
            public EDCanvasView getMapHost() {
                return canvasView;
            }

            @Override
            public boolean isImageInsertAllowed() {
                return EDPermissionChecker.hasAllPermissions(requireContext(), EDPermissionChecker.getStoragePermissions());
            }

            @Override
            public void beginInsertion() {
                // With the format painter active, a drop ends the edit.
                if (isFormatPainterActive) {
                    pageListener.onExitEdit();
                }
            }

            @Override
            public void attachTopicToMap(TextRenderer textHolder) {
                if (isFormatPainterActive) {
                    TextEditUtil.refreshEditState(canvasView);
                }
            }
        });

        // The countdown drives recording. onStart starts the recorder, onTimeEnd stops it when
        // time runs out, and onCancel only hides the panel. showVoicePanel starts the countdown at
        // 60.
        binding.tvCountTime.setTimeEndInterface(new CountdownText.TimeEndInterface() {
            @Override
            public void onTimeEnd() {
                Analytics.trackEvent("S_Edit_Function", "S_Edit_Function_Method", "TTS");
                AudioRecorder.getInstance().stop();
            }

            @Override
            public void onStart() {
                // Each text chunk the recorder returns is queued on the shared voice recognizer.
                // Its results arrive in observeData's voiceRecognizer observer, which pastes them
                // into the document.
                AudioRecorder.getInstance().start(text -> {
                    viewModel.voiceRecognizer.enqueue(text);
                });
            }

            @Override
            public void onCancel() {
                hideVoicePanel();
            }
        });
    }

    /**
     * On tablets the camera screen opens directly with the saved background index. On phones the
     * content picker for images opens, but only when AppController.canPickImage() allows it.
     * Otherwise a toast is shown and the empty Intent built first is returned.
     */
    public class PickImageOrCameraContract extends ActivityResultContract<String, String>
    {
        @Override
        public Intent createIntent(Context context, String input) {
            Intent intent = new Intent();
            if (ScreenUtils.isTablet(requireContext())) {
                // 直接跳到相机
                intent = new Intent(requireContext(), CameraActivity.class);
                intent.putExtra("type", BackgroundDefaults.selectedIndex);
            } else {
                if (AppController.canPickImage()) {
                    try {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                    } catch (ActivityNotFoundException e) {
                        showToast(getString(R.string.tip_photo_not_use));
                    }
                } else {
                    showToast(getString(R.string.tip_photo_not_use));
                }
            }
            return intent;
        }

        @Override
        public String parseResult(int resultCode, Intent intent) {
            // The "path" extra is read first; otherwise the data Uri is resolved to a path. A
            // result with neither gives null, which the callback ignores.
            if (intent == null) {
                return null;
            }
            String path = intent.getStringExtra("path");
            if (path == null && intent.getData() != null) {
                path = FileUtils.getPathFromUri(requireContext(), intent.getData(), false);
            }
            return path;
        }
    }

    /**
     * Asks for any MIME type. The PDF suffix and existence checks happen in pdfLauncher's
     * callback, not here.
     */
    public class GetContentContract extends ActivityResultContract<Uri, Uri>
    {
        @Override
        public Intent createIntent(Context context, Uri input) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent.getData();
        }
    }

    /**
     * Creates the output file first and records its path in ocrOutputPath before the crop intent
     * exists. The crop screen then writes into that file through MediaStore.EXTRA_OUTPUT.
     */
    public class CropImageContract extends ActivityResultContract<Uri, Uri>
    {
        @Override
        public Intent createIntent(Context context, Uri input) {
            File cropFile = new File(FileUtils.getPicturesDir(), System.currentTimeMillis() + getString(R.string.png));
            try {
                // When the file neither exists nor can be created, an empty Intent is returned and
                // ocrOutputPath keeps its earlier value. An IOException is printed, and building
                // the crop intent goes on.
                if (!cropFile.exists() && !cropFile.createNewFile()) {
                    return new Intent();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ocrOutputPath = cropFile.getAbsolutePath();
            Uri f = Uri.fromFile(cropFile);
            Intent intent = new Intent(getString(R.string.action_crop));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The read grant lets the crop screen open the content Uri that photoLauncher
                // passes as input from Android N on.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(input, getString(R.string.image_type));
            // 比例不固定
            intent.putExtra(getString(R.string.aspectX_str), 0.1);
            intent.putExtra(getString(R.string.aspectY_str), 0.1);
            intent.putExtra(getString(R.string.crop_str), "true");
            intent.putExtra(getString(R.string.scale_str), true);
            intent.putExtra(getString(R.string.return_data_str), false);
            // The crop output goes to a file Uri of the new file, while the input set above is the
            // Uri from the caller.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, f);
            intent.putExtra(getString(R.string.outputFormat_str), Bitmap.CompressFormat.PNG.toString());
            intent.putExtra(getString(R.string.noFaceDetection_Str), true); // no face detection
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent.getData();
        }
    }

    @Override
    public boolean onBackPressed() {
        // 如果弹窗打开则关闭弹窗
        if (isTemplateDialogShown) {
            viewModel.resetWidth();
            return true;
        }

        if (canvasView.isEditing()) {
            isCloseRequested = true;
            if (canvasView.getEDShapeEditController() != null) {
                // pageListener.onExitEdit finishes the edit, runs onEditEnd and relays the canvas.
                // The direct finishEditing(true) covers the case where initListeners has not
                // created the listener yet.
                PageListener listener = pageListener;
                if (listener != null) {
                    listener.onExitEdit();
                } else {
                    canvasView.getEDShapeEditController().finishEditing(true);
                }
            } else {
                TextEditUtil.finishEdit(canvasView);
            }
            collapseBottomSheet();
            return true;
        }

        // Voice recognition and the recorder are released before the activity handles back, so
        // recording never goes on past the screen.
        viewModel.voiceRecognizer.reset();
        AudioRecorder.getInstance().release();
        hideVoicePanel();
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void registerEvents() {
        LiveDataBus.get().with("bus_key_mindmap_span_state", Preferences.class)
                .observe(getViewLifecycleOwner(), state -> {
                    onSpanStateChanged(state);
                });
        // Cursor states come from the end of scrollToEditingShape's animation, among other
        // posters. onCursorStateChanged scrolls the canvas again when the cursor lies outside the
        // visible area.
        LiveDataBus.get().with("bus_key_mindmap_edit_cursor_state", ArcHelper.class)
                .observe(getViewLifecycleOwner(), cursor -> {
                    onCursorStateChanged(cursor);
                });

        LiveDataBus.get().with("bus_key_ocr_recognize_result", List.class)
                .observe(getViewLifecycleOwner(), new Observer<List>()
                {
                    @Override
                    public void onChanged(List list) {
                        BackgroundController document = getDocument();
                        if (document != null && list != null) {
                            document.getDocAider().addTextItems(list);
                        }
                    }
                });

        LiveDataBus.get().with("bus_key_audio_recognize_result", List.class)
                .observe(getViewLifecycleOwner(), new Observer<List>()
                {
                    @Override
                    public void onChanged(List list) {
                        BackgroundController document = getDocument();
                        if (document != null && list != null) {
                            // The per-document value doc_new_audio is 0 by default, which passes
                            // true to pasteLines. Any other stored value passes false.
                            int newAudio = (Integer) PrefsUtils.getDocumentValue(getContext(), "doc_new_audio", 0);
                            document.getDocAider().pasteLines(list, newAudio == 0);
                        }
                    }
                });

        LiveDataBus.get().with("bus_key_image_from_pdf", String.class)
                .observe(getViewLifecycleOwner(), new Observer<String>()
                {
                    @Override
                    public void onChanged(String s) {
                        BackgroundController document = getDocument();
                        if (document != null && s != null) {
                            document.getDocAider().insertImageAtSelection(s);
                        }
                    }
                });

        // The payload is an insert type code from the insert menus. Each case below handles one
        // code, and codes not listed do nothing.
        LiveDataBus.get().with("bus_key_insert_other", Integer.class)
                .observe(getViewLifecycleOwner(), new Observer<Integer>()
                {
                    @Override
                    public void onChanged(Integer a) {
                        // Types 11 and 12 skip the feature check. Any other type goes through only
                        // when VipLimitChecker.checkAndShowUpgrade allows it.
                        if (a == 12 || a == 11 || VipLimitChecker.checkAndShowUpgrade(a, requireActivity().getSupportFragmentManager())) {
                            switch (a) {
                                case 0:
                                    insertSummary();
                                    break;
                                case 1:
                                    // Case 1 ends any open text edit. If the canvas still reports
                                    // editing, it closes the keyboard and clears the edit states,
                                    // then needs a selected shape before it enters edit mode and
                                    // closes the menu.
                                    canvasView.finishEditing();
                                    if (canvasView.editing) {
                                        pageListener.onKeyboardClose();
                                        canvasView.setEditStates(false);
                                    }
                                    if (canvasView.getDocAider().getSelectedShape() == null) {
                                        viewModel.getItemRefs().setValue(new ExportMessage(getString(R.string.tip_click_shape), Gravity.CENTER));
                                        return;
                                    }
                                    canvasView.getDocAider().enterEditMode(true);
                                    actionViewModel.resetMenu();
                                    break;
                                case 2:
                                    insertCallout();
                                    break;
                                case 3:
                                    // Case 3 ends editing the same way as case 1, then needs both
                                    // canInsertBoundary and a selection. It calls
                                    // autoLayoutBranches with false, while insertSummary calls it
                                    // with true.
                                    canvasView.finishEditing();
                                    if (canvasView.editing) {
                                        pageListener.onKeyboardClose();
                                        canvasView.setEditStates(false);
                                    }

                                    if (!canvasView.canInsertBoundary()) {
                                        viewModel.getItemRefs().setValue(
                                                new ExportMessage(getString(R.string.tip_cannot_insert_boundary),
                                                        Gravity.CENTER));
                                        return;
                                    }
                                    if (canvasView.getDocAider().getSelectedShape() == null) {
                                        viewModel.getItemRefs().setValue(new ExportMessage(getString(R.string.tip_click_shape), Gravity.CENTER));
                                        return;
                                    }
                                    canvasView.getDocAider().autoLayoutBranches(false);
                                    break;
                                // Cases 4 to 7 each need a document and a current topic. Without a
                                // topic they show the tap-a-shape message; with one they hand the
                                // topic to AiRouter. Only case 4 also resets the menu.
                                case 4: {
                                    BackgroundController document = getDocument();
                                    if (document == null) {
                                        return;
                                    }
                                    Topic topic = document.getDocAider().getCurrentTopic();
                                    if (topic == null) {
                                        viewModel.getItemRefs().setValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_click_shape), Gravity.CENTER));
                                        return;
                                    }
                                    AiRouter.generate((EDBaseActivity) getActivity(), topic);
                                    actionViewModel.resetMenu();
                                    break;
                                }
                                case 5: {
                                    BackgroundController document = getDocument();
                                    if (document == null) {
                                        return;
                                    }
                                    Topic topic = document.getDocAider().getCurrentTopic();
                                    if (topic == null) {
                                        viewModel.getItemRefs().setValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_click_shape), Gravity.CENTER));
                                        return;
                                    }
                                    AiRouter.expand((EDBaseActivity) requireActivity(), topic);
                                    break;
                                }
                                case 6: {
                                    // 润色，精简
                                    BackgroundController document = getDocument();
                                    if (document == null) {
                                        return;
                                    }
                                    Topic topic = document.getDocAider().getCurrentTopic();
                                    if (topic == null) {
                                        viewModel.getItemRefs()
                                                .setValue(new ExportMessage(
                                                        getString(R.string.tip_click_shape),
                                                        Gravity.CENTER
                                                ));
                                        return;
                                    }
                                    AiRouter.polish((EDBaseActivity) requireActivity(), topic);
                                    break;
                                }
                                case 7: {
                                    // 续写
                                    BackgroundController document = getDocument();
                                    if (document == null) {
                                        return;
                                    }
                                    Topic topic = document.getDocAider().getCurrentTopic();
                                    if (topic == null) {
                                        viewModel.getItemRefs()
                                                .setValue(new ExportMessage(
                                                        getString(R.string.tip_click_shape),
                                                        Gravity.CENTER
                                                ));
                                        return;
                                    }
                                    AiRouter.continueWriting((EDBaseActivity) requireActivity(), topic);
                                    break;
                                }
                                // Codes 40 to 48 are forwarded unchanged on the branch-number bus
                                // key for whichever observer handles them.
                                case 44:
                                case 45:
                                case 46:
                                case 47:
                                case 48:
                                case 40:
                                case 41:
                                case 42:
                                case 43:
                                    LiveDataBus.get().with("bus_key_branch_num").post(a);
                                    break;
                                // Case 10 needs only a document, and it passes the current topic
                                // to text-to-image as it is.
                                case 10: {
                                    // AI 文生图
                                    BackgroundController document = getDocument();
                                    if (document == null) {
                                        return;
                                    }
                                    Topic topic = document.getDocAider().getCurrentTopic();
                                    AiRouter.textToImage((EDBaseActivity) requireActivity(), topic);
                                    break;
                                }
                                case 11:
                                    try {
                                        pdfLauncher.launch(null);
                                    } catch (ActivityNotFoundException e) {
                                        showToast(getString(R.string.tip_photo_not_use));
                                    }
                                    break;
                                case 12:
                                    // With camera permission the image insert starts at once.
                                    // Otherwise the permission tip is shown under the key
                                    // permission_camera, and a grant in onPermissionsResult calls
                                    // gotoInsertImage.
                                    if (EDPermissionChecker.hasAllPermissions(getContext(), EDPermissionChecker.getCameraPermission())) {
                                        gotoInsertImage();
                                        return;
                                    }
                                    permissionChecker.showPermissionTip(getActivity(), "permission_camera");
                                    break;
                                case 13:
                                    // 设置Todo
                                    canvasView.addTodo();
                                    int todoCount = Math.max(0,
                                            ((Integer) PrefsUtils.getDefaultValue(requireContext(), "todo_set_limit", 0)) - 1);
                                    PrefsUtils.putDefaultValue(getContext(), "todo_set_limit", todoCount);
                                    break;
                                case 14:
                                    // 添加日程
                                    if (EDPermissionChecker.hasAllPermissions(getContext(), EDPermissionChecker.getCalendarPermissions())) {
                                        canvasView.addSchedule();
                                        return;
                                    }
                                    permissionChecker.showPermissionTip(getActivity(), "permission_calendar");
                                    break;
                                case 16:
                                    imagePickLauncher.launch(null);
                                    break;
                                // Codes 20 and 21 close the menu, track the draw event with a
                                // different label each, and open the draw home route or the
                                // background route. Code 19 opens the chat sheet.
                                case 20:
                                    actionViewModel.resetMenu();
                                    Analytics.trackEventPair(AppController.getAppContext(), "AI_Draw", "S_AI_Draw", "Add");
                                    FlutterHelper.openRoute(requireActivity(), "/aiDraw/home");
                                    break;
                                case 21:
                                    actionViewModel.resetMenu();
                                    Analytics.trackEventPair(AppController.getAppContext(), "AI_Draw", "S_AI_Draw", "Background");
                                    FlutterHelper.openRoute(requireActivity(), FlutterHelper.buildRouteUrl("setBackground"));
                                    break;
                                case 19:
                                    actionViewModel.resetMenu();
                                    AiRouter.showChat(getChildFragmentManager());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });

        LiveDataBus.get().with("bus_key_audio_error", String.class)
                .observe(getViewLifecycleOwner(), new Observer<String>()
                {
                    @Override
                    public void onChanged(String s) {
                        // Audio errors show at BOTTOM gravity, unlike the insert messages, which
                        // use CENTER.
                        viewModel.getItemRefs().setValue(new ExportMessage(s, Gravity.BOTTOM));
                    }
                });

        LiveDataBus.get().with("bus_key_insert_generated", GeneratedChatData.class)
                .observe(getViewLifecycleOwner(), new Observer<GeneratedChatData>()
                {
                    @Override
                    public void onChanged(GeneratedChatData data) {
                        BackgroundController document = getDocument();
                        if (document == null) {
                            return;
                        }
                        // The generated content becomes a map whose root text is the localized
                        // main-idea string.
                        document.getDocAider().generateMapFromText(AppController.getLocalizedString(R.string.main_idea), data.getContent());
                    }
                });

        LiveDataBus.get().with("bus_key_doc_change_drill", Boolean.class)
                .observe(getViewLifecycleOwner(), new Observer<Boolean>()
                {
                    @Override
                    public void onChanged(Boolean a) {
                        // The outer check already needs RESUMED, so runWhenResumed runs the task
                        // at once here. An event that arrives while the fragment is paused is
                        // dropped, not queued.
                        if (isResumed()) {
                            Runnable runnable = new Runnable()
                            {
                                @Override
                                public void run() {
                                    BackgroundController document = getDocument();
                                    if (document == null) {
                                        return;
                                    }

                                    // 判断是否阻断
                                    Topic rootTopic = document.getDocAider().getCurrentPage().getRootTopic();

                                    // The outline button looks enabled (black, or white in dark
                                    // mode) only when the page's root topic is visible and not
                                    // drilled into. Otherwise it is greyed. onSelectionChanged and
                                    // onThemeChanged apply the same rule.
                                    if (rootTopic != null && (!rootTopic.hidden && !rootTopic.hasDrillerId())) {
                                        binding.layoutShowPageMenu.ivOutline.setColorFilter(
                                                ThemeColors.isDarkModeActive() ? 0xFFFFFFFF : 0xFF000000);
                                    } else {
                                        binding.layoutShowPageMenu.ivOutline.setColorFilter(
                                                getResources().getColor(R.color.fill_color_8d8d8d));
                                    }
                                }
                            };
                            runWhenResumed(runnable);
                        }
                    }
                });

        LiveDataBus.get().with("bus_key_doc_event", Integer.class)
                .observe(getViewLifecycleOwner(), new Observer<Integer>()
                {
                    @Override
                    public void onChanged(Integer event) {
                        if (isResumed()) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The resumed state is checked again inside the task before
                                    // the event is forwarded to the canvas's view listener.
                                    if (canvasView != null && canvasView.getViewListener() != null) {
                                        if (isResumed()) {
                                            canvasView.getViewListener().onDocEvent(event);
                                        }
                                    }
                                }
                            };
                            runWhenResumed(runnable);
                        }
                    }
                });

        // Does the same as afterInsertTopic: closes the menu, then either refreshes the open text
        // edit or opens the editor on the selected shape.
        LiveDataBus.get().with("bus_key_change_edit_item", DiagramShape.class)
                .observe(getViewLifecycleOwner(), new Observer<DiagramShape>()
                {
                    @Override
                    public void onChanged(DiagramShape edShape) {
                        if (isResumed()) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    BackgroundController document = getDocument();
                                    if (document == null) {
                                        return;
                                    }
                                    actionViewModel.resetMenu();
                                    if (canvasView != null &&
                                            canvasView.editing) {
                                        TextEditUtil.refreshEditState(canvasView);
                                    } else {
                                        editShape(document.getDocAider().getSelectedShape());
                                    }
                                }
                            };
                            runWhenResumed(runnable);
                        }
                    }
                });

        LiveDataBus.get().with("bus_key_change_button_state", Boolean.class)
                .observe(getViewLifecycleOwner(), new Observer<Boolean>()
                {
                    @Override
                    public void onChanged(Boolean event) {
                        if (isResumed()) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (canvasView != null) {
                                        canvasView.getViewListener().updateButtons();
                                    }
                                }
                            };
                            runWhenResumed(runnable);
                        }
                    }
                });

    }

    @Override
    public void observeData()
    {
        // refreshCanvas ignores the Boolean payload and only redraws the canvas when one exists.
        viewModel.getRefreshEvent().observe(getViewLifecycleOwner(), b -> {
            refreshCanvas(b);
        });

        // The payload is an index into the current document's page list. An empty list or a null
        // page at that index ends the switch before anything changes.
        viewModel.getPageLive().observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer index) {
                // 获取文档
                BackgroundController document = PageManager.getCurrentPage();
                if (document == null || document.getPages().isEmpty()) {
                    return;
                }
                // 切换数据
                DiagramPage page = document.getPages().get(index);

                if (page == null) {
                    return;
                }
                // An edit open on the page left ends: its text is written to that page and the
                // edit box hidden.
                canvasView.finishEditing();
                boolean opened = false;
                // The canvas is rebound only when it has no aider or a different document's aider.
                // In that case the aider gets the canvas's view listener, and opened makes sure
                // the view is redrawn.
                if (canvasView.getDocAider() == null || canvasView.getDocAider() != document.getDocAider()) {
                    canvasView.setDocAider(document.getDocAider());
                    document.getDocAider().setViewListener(canvasView.getViewListener());
                    opened = true;
                }
                // The toolbar takes its colours from the shown page's background.
                viewModel.getLiveFile().setValue(page.getFillStyle());

                // In view mode 2, the mode a page switch and openOutlineMode set, a scroll saved
                // for the page is restored once and its saved flag is cleared. A page with none
                // is shown as a newly opened map is: its main idea in the middle of the view.
                if (document.getDocAider().getDepth() == 2) {
                    hideBottomBar(false);
                    if (page.scrollSaved) {
                        canvasView.scrollCanvasTo(page.getPanX(), page.getPanY());
                    } else {
                        canvasView.invalidateView();
                    }
                    // The flag is cleared even when it was already false, so a saved scroll is
                    // used at most once.
                    page.setScrollSaved(false);
                } else if (opened) {
                    canvasView.invalidateView();
                }
                // Runs for every switch that got this far, whatever the view mode.
                canvasView.refreshPage();
            }
        });

        viewModel.getLiveFile().observe(getViewLifecycleOwner(), fill -> {
            viewModel.applyFillColor(fill);
        });

        // alpha is the undo state and beta the redo state; onModeChanged builds the pair from
        // canUndo and canRedo. Each button shows only while the view state is idle. INVISIBLE
        // keeps its space in the toolbar.
        viewModel.getFileLive().observe(getViewLifecycleOwner(), state -> {
            if (state.alpha && LayoutState.isViewStateIdle()) {
                binding.layoutShowPageMenu.ivUndo.setVisibility(View.VISIBLE);
                binding.layoutShowPageMenu.viewUndo.setVisibility(View.VISIBLE);
            } else {
                binding.layoutShowPageMenu.ivUndo.setVisibility(View.INVISIBLE);
                binding.layoutShowPageMenu.viewUndo.setVisibility(View.INVISIBLE);
            }

            if (state.beta && LayoutState.isViewStateIdle()) {
                binding.layoutShowPageMenu.ivRedo.setVisibility(View.VISIBLE);
                binding.layoutShowPageMenu.viewRedo.setVisibility(View.VISIBLE);
            } else {
                binding.layoutShowPageMenu.ivRedo.setVisibility(View.INVISIBLE);
                binding.layoutShowPageMenu.viewRedo.setVisibility(View.INVISIBLE);
            }

            BackgroundController document = getDocument();
            if (document == null) {
                return;
            }

            ActionManager history = document.getDocAider().getActionStack();
            // Any history with something to undo or redo reports a canvas edit.
            if (history != null && (history.canRedo() || history.canUndo())) {
                AnalyticsReporter.reportCanvasEdit(null);
            }
        });

        // Icons are black, or white in dark mode, when saving is possible. They turn grey when the
        // value is false, as it is while a save task runs or the document is unmodified.
        viewModel.getSaveEnabled().observe(this, enabled -> {
            int color = ThemeColors.isDarkModeActive() ? 0xFFFFFFFF : 0xFF000000;
            if (!enabled) {
                color = getResources().getColor(R.color.fill_color_8d8d8d);
            }
            binding.layoutShowPageMenu.ivPageSave.setColorFilter(color);
        });

        // Mode 0 shows the editing controls. Mode 1 hides them and shows the edit-mode button.
        // Mode 2, AI mode, disables the toolbar. The canvas refreshes its own mode state after the
        // toolbar is updated.
        viewModel.getOpacityLive().observe(getViewLifecycleOwner(), mode -> {
            onModeChanged(mode);
            canvasView.refreshMode();
        });

        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), isDark -> {
            // After recolouring for the new theme, a drill-change event is posted so the outline
            // button gets its colour from the root-topic rule.
            onThemeChanged(isDark);

            LiveDataBus.get().with("bus_key_doc_change_drill", Boolean.class).post(Boolean.TRUE);
        });

        // Menu position 13 is the add menu that toggleAddMenu opens and 1 is the format menu that
        // toggleFormatMenu opens. Their activated state is what those toggles check. Nothing is
        // done until a fill text colour is known.
        actionViewModel.getMenuEvent().observe(getViewLifecycleOwner(), menuEvent -> {
            if (viewModel.fillTextColorLive.getValue() == null) return;

            int color = viewModel.fillTextColorLive.getValue().intValue();
            if (menuEvent.getMenuPosition() == 13) {
                binding.layoutShowPageMenu.ivAddOther.setActivated(true);
                binding.layoutShowPageMenu.viewAddOther.setColorFilter(ThemeColors.isDarkModeActive() ? getResources().getColor(R.color.fill_color_303030) : contrastColor);
            } else {
                binding.layoutShowPageMenu.ivAddOther.setActivated(false);
                binding.layoutShowPageMenu.viewAddOther.setColorFilter(color);
            }

            if (menuEvent.getMenuPosition() == 1) {
                binding.layoutShowPageMenu.ivPageSet.setActivated(true);
                binding.layoutShowPageMenu.viewPageSet.setColorFilter(ThemeColors.isDarkModeActive() ? getResources().getColor(R.color.fill_color_303030) : contrastColor);
            } else {
                binding.layoutShowPageMenu.ivPageSet.setActivated(false);
                binding.layoutShowPageMenu.viewPageSet.setColorFilter(color);
            }

            // Any non-negative position means a menu panel is opening. The edit is ended and page
            // swapping is turned off before the panel is placed.
            if (menuEvent.getMenuPosition() >= 0) {
                canvasView.finishEditing();
                canvasView.setShowSwapPageFlag(1);
                canvasView.setSwapEnabled(false);
                // The host places the menu panel at the rect's top, under the toolbar; an empty
                // rect keeps the panel's size.
                int toolbarBottom = binding.layoutShowPageMenu.rootLayout.getBottom();
                actionViewModel.postRect(new Rect(0, toolbarBottom, 0, toolbarBottom));
            }
        });

        // The style list from the image view model is inserted as images into the current document
        // while the fragment is resumed.
        actionViewModel.getItemListEvent().observe(getViewLifecycleOwner(), styles -> applyStyles(styles));

        // Worked example: editorHeight 2000 and rect.bottom 1200 give keyboardHeight 800. With
        // status bar 60, header 150 and footer 114 while editing, the visible height is 1200 - 60
        // - 264 = 876. A keyboard height of zero or less counts as a closed keyboard.
        viewModel.getRectLive().observe(getViewLifecycleOwner(), new Observer<Rect>()
        {
            @Override
            public void onChanged(Rect rect) {
                visibleRect.set(rect);
                int visibleHeight = rect.bottom - statusBarHeight - (canvasView.editing ? (headerHeight + footerHeight) : 0);
                keyboardHeight = editorHeight - rect.bottom;

                if (keyboardHeight > 0) {
                    canvasView.setVisibleFrame(0, DisplayUtils.dp2px(requireContext(), 50.0F), screenWidth, visibleHeight);
                    canvasView.adjustView();
                    if (canvasView.editing) {
                        showBottomBar(true);
                        focusEditingShape();
                    }
                } else {
                    // 关闭键盘
                    if (canvasView.editing ||
                            (binding.constraintDocumentOpe.getVisibility() == View.VISIBLE && canvasView.hasEditor())) {
                        isCloseRequested = true;
                        hideBottomBar(true);
                        collapseBottomSheet();
                        TextEditUtil.finishEdit(canvasView);
                    }
                    keyboardHeight = 0;
                }
                // While editing, the sheet's gap grows by keyboard height plus status-bar height,
                // so the edit panel sits above the keyboard.
                if (canvasView.editing) {
                    expandBottomSheet(keyboardHeight + statusBarHeight);
                }
            }
        });

        // The payload is a keyboard height. A positive value equal to the canvas height is
        // ignored. The first positive value marks the keyboard as visible and focuses the edited
        // shape; later positive values are applied only when they differ. Example: screen 2400,
        // keyboard 900 and bar 150 give a frame 1350 high.
        viewModel.toolbarActionEvent().observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer height) {
                if (height > 0) {
                    if (height == canvasView.getHeight()) {
                        return;
                    }

                    if (isKeyboardVisible) {
                        if (keyboardHeight != height) {
                            keyboardHeight = height;
                            // The gap and frame are updated in a post, after the current layout
                            // pass, when an already open keyboard changes height.
                            binding.getRoot().post(() -> {
                                expandBottomSheet(keyboardHeight);
                                visibleRect.set(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());
                                canvasView.setVisibleFrame(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());
                            });
                        }
                        return;
                    }
                    isKeyboardVisible = true;
                    keyboardHeight = height;

                    binding.getRoot().post(() -> {
                        expandBottomSheet(keyboardHeight);
                    });

                    visibleRect.set(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());

                    focusEditingShape();
                    canvasView.setVisibleFrame(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());
                } else if (isFirstLayoutPending) {
                    if (isKeyboardVisible && !isPopupAnchored && !isEditPanelOpen) {
                        return;
                    }
                    isKeyboardVisible = true;
                    keyboardHeight = 0;
                    expandBottomSheet(keyboardHeight);
                    visibleRect.set(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());
                    focusEditingShape();
                    canvasView.setVisibleFrame(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());
                } else if (isKeyboardVisible) {
                    // While the input method is being switched, a zero height does not count as
                    // closing. The keyboard stays marked as visible and the layout is sized from
                    // the reported height.
                    if (InputMethodSwitchBroadcast.isSwitching(requireContext())) {
                        keyboardHeight = height;
                        expandBottomSheet(keyboardHeight);

                        isKeyboardVisible = true;
                        visibleRect.set(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());
                        canvasView.setVisibleFrame(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());
                        return;
                    }

                    // A height of zero or less with no anchored popup and no open edit panel ends
                    // the edit as a close. pageListener.onKeyboardClose is called, though this
                    // listener's version does nothing. With a popup or panel open, only the frame
                    // is resized.
                    if (!isPopupAnchored && !isEditPanelOpen) {
                        if (canvasView.editing ||
                                (binding.constraintDocumentOpe.getVisibility() == View.VISIBLE && canvasView.hasEditor())) {
                            isCloseRequested = true;
                            hideBottomBar(true);
                            collapseBottomSheet();
                            TextEditUtil.finishEdit(canvasView);
                        }
                        pageListener.onKeyboardClose();
                    } else {
                        visibleRect.set(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());
                        canvasView.setVisibleFrame(0, 0, screenWidth, screenHeight - keyboardHeight - binding.constraintShowOpe.getHeight());
                    }
                }
            }
        });

        viewModel.getColorLive().observe(getViewLifecycleOwner(), new Observer<Preferences>()
        {
            @Override
            public void onChanged(Preferences state) {
                // The flags map in the order onSpanChanged builds them: enabled is bold, selected
                // is italic, expanded is underline and checked is strikethrough. s1 is the text
                // colour and s2 the highlight colour.
                binding.ivShowBold.setSelected(state.enabled);
                binding.ivShowItalic.setSelected(state.selected);
                binding.ivShowUnderline.setSelected(state.expanded);
                binding.ivShowStrikethrough.setSelected(state.checked);

                binding.ivShowTextForeColorBg.setColorFilter(ColorUtils.parseColorString(state.s1));
                int bgA = Color.alpha(ColorUtils.parseColorString(state.s1));
                // A fully transparent colour (alpha 0) hides its swatch but keeps its space.
                // Visibility is only set when it differs from the current one.
                int bgV = bgA == 0 ? View.INVISIBLE : View.VISIBLE;
                if (binding.ivShowTextForeColorBg.getVisibility() != bgV) binding.ivShowTextForeColorBg.setVisibility(bgV);

                binding.ivShowTextBgColorBg.setColorFilter(ColorUtils.parseColorString(state.s2));
                int ftA = Color.alpha(ColorUtils.parseColorString(state.s2));
                int ftV = ftA == 0 ? View.INVISIBLE : View.VISIBLE;
                if (binding.ivShowTextBgColorBg.getVisibility() != ftV) binding.ivShowTextBgColorBg.setVisibility(ftV);
            }
        });

        // Registered only while the init event has no value. The observer removes itself on its
        // first call, so the setup below runs once. If a value is already there, this setup does
        // not run at all.
        if (viewModel.getInitEvent().getValue() == null) {
            viewModel.getInitEvent().observe(getViewLifecycleOwner(), new Observer<StyleViewModel.SaveEvent>()
            {
                @Override
                public void onChanged(StyleViewModel.SaveEvent initEvent) {
                    isEditModeActive = initEvent.save;

                    viewModel.getInitEvent().removeObserver(this);

                    editorHeight = canvasView == null ? screenHeight : canvasView.getHeight();
                    binding.constraintDocumentOpe.setVisibility(View.VISIBLE);
                    binding.llEdit.setVisibility(View.VISIBLE);
                    // An idle view state without a pending AI start shows the bottom bar, and on a
                    // first install may start the intro. Otherwise the bar is hidden. A pending
                    // start enters layout state 2 and sends the root topic's text to the chat
                    // controller.
                    if (LayoutState.isViewStateIdle() && (!initEvent.pending)) {
                        showBottomBar(false);
                        if (UserSession.firstInstall) {
                            checkEditIntro();
                        }
                    } else {
                        hideBottomBar(false);
                        if (initEvent.pending) {
                            BackgroundController document = PageManager.getCurrentPage();
                            if (document != null) {
                                viewModel.applyLayoutState(2);

                                String text = document.getDocAider().getCurrentPage().getRootTopic().getTextHolder().getTextModel().concatText();
                                aiViewModel.chatController.sendText(text, text, 20, null, true, false);
                            }
                        }
                    }
                    collapseBottomSheet();
                }
            });
        }

        viewModel.getShowIntro().observe(getViewLifecycleOwner(), flag -> {
            showEditIntro();
        });

        // Ignored while editing. The whole root slides: to 0 when the document bar is not visible,
        // otherwise up by the bar's height. A visible bar 120 px high moves the root to -120.
        viewModel.getToggleBottomBar().observe(getViewLifecycleOwner(), new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean v) {
                if (canvasView.editing) {
                    return;
                }
                int newY = binding.constraintDocumentOpe.getVisibility() != View.VISIBLE ? 0 : -binding.constraintDocumentOpe.getHeight();
                translateView(binding.getRoot(), newY);
            }
        });

        viewModel.getAddSchedule().observe(getViewLifecycleOwner(), new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only a true value adds a schedule. False is ignored.
                if (aBoolean) {
                    canvasView.addSchedule();
                }
            }
        });

        viewModel.getWidthLive().observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer integer) {
                // Mode 1 of modeEvent, which openOutline sets, makes this observer and the style
                // and mark observers below ignore their events.
                if (viewModel.modeEvent().getValue().intValue() == 1) return;
                // 1 opens the template dialog with action 0. Any other width value dismisses it.
                if (integer == 1) {
                    openTemplateDialog(0);
                } else {
                    dismissTemplateDialog();
                }
            }
        });

        actionViewModel.getStyleChange().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.StyleChange>()
        {
            @Override
            public void onChanged(ImageViewModel.StyleChange styleChange) {
                // Styles apply only outside the outline mode and while the fragment is resumed, to
                // the document current at that moment.
                if (viewModel.modeEvent().getValue().intValue() == 1) return;
                BackgroundController document = PageManager.getCurrentPage();
                if (document != null && isResumed()) {
                    document.getDocAider().applyStyle(styleChange.getKey(), styleChange.getValue());
                }
            }
        });

        // A mark picked on the Insert panel's mark page goes on the selected topic while the map
        // shows; the outline takes it in its own mode.
        actionViewModel.getStringPairEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.StringPair>() {
            @Override
            public void onChanged(ImageViewModel.StringPair mark) {
                if (viewModel.modeEvent().getValue().intValue() == 1) return;
                BackgroundController document = PageManager.getCurrentPage();
                if (document != null && isResumed()) {
                    document.getEditor().createStyledTopic(mark.getFirst(), mark.getSecond()).subscribe();
                }
            }
        });

        // Owned by the fragment. onDestroy also removes this observer by hand through the
        // aiResultObserver field.
        aiViewModel.chatController.messages.observe(this, aiResultObserver);

        viewModel.voiceRecognizer.getResults().observe(this, new Observer<RecognitionResult>() {
            @Override
            public void onChanged(RecognitionResult recognitionResult) {
                // Failed recognitions and empty text are dropped. Each result is pasted as a
                // one-line list under the same doc_new_audio rule as the audio bus result.
                if (!recognitionResult.isSuccess() || TextUtils.isEmpty(recognitionResult.getText())) {
                    return;
                }

                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                ArrayList<String> strList = new ArrayList<>();
                strList.add(recognitionResult.getText());
                int newAudio = (Integer) PrefsUtils.getDocumentValue(getContext(), "doc_new_audio", 0);
                document.getDocAider().pasteLines(strList, newAudio == 0);
            }
        });

        // Observed with the view lifecycle as owner, so this is removed when the view is
        // destroyed.
        viewModel.relayoutEvent.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                canvasView.requestRelayout();
            }
        });

        // Any value, FALSE included, ends the open text edit. Toolbar clicks set FALSE before
        // opening their panels.
        actionViewModel.visibleEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                canvasView.finishEditing();
            }
        });

        viewModel.getNotificationState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A positive count shows the menu dot, in the contrast colour or a dark grey in
                // dark mode. Zero, null or a negative count hides it and gives it the fill text
                // colour when one is known.
                if (integer != null && integer > 0) {
                    binding.layoutShowPageMenu.viewMenu.setVisibility(View.VISIBLE);
                    binding.layoutShowPageMenu.viewMenu.setColorFilter(ThemeColors.isDarkModeActive() ? getResources().getColor(R.color.fill_color_303030) : contrastColor);
                } else {
                    binding.layoutShowPageMenu.viewMenu.setVisibility(View.INVISIBLE);
                    if (viewModel.fillTextColorLive.getValue() == null) return;
                    int color = viewModel.fillTextColorLive.getValue().intValue();
                    binding.layoutShowPageMenu.viewMenu.setColorFilter(color);
                }
            }
        });
    }

    @Override
    public void initViewModel() {
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        actionViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
        aiViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
    }

    private void refreshCanvas(Boolean isDark) {
        EDCanvasView canvas = canvasView;
        if (canvas != null) {
            canvas.refreshView();
        }
    }

    /**
     * The list goes to insertImages. It is ignored while there is no document or the fragment is
     * not resumed.
     */
    private void applyStyles(List styles) {
        BackgroundController document = getDocument();

        if (document == null || !isResumed()) {
            return;
        }

        document.getDocAider().insertImages(styles);
    }

    /**
     * Runs after the insert's async step completes. It closes the menu, then refreshes the open
     * text edit, or opens the editor on the new selection when nothing is being edited.
     */
    private void afterInsertTopic(BackgroundController document) throws Throwable
    {
        actionViewModel.resetMenu();
        if (canvasView != null && canvasView.editing) {
            TextEditUtil.refreshEditState(canvasView);
        } else {
            editShape(document.getDocAider().getSelectedShape());
        }
    }

    private void afterInsertSubtopic(BackgroundController document) throws Throwable
    {
        actionViewModel.resetMenu();
        if (canvasView != null && canvasView.editing) {
            TextEditUtil.refreshEditState(canvasView);
        } else {
            editShape(document.getDocAider().getSelectedShape());
        }
    }

    private void hideGeneratingBarAfterStream()
    {
        binding.layoutTipGeneratedText.constraintTipGeneratedError.setVisibility(View.GONE);
    }

    private void hideGeneratingBarAfterFinish()
    {
        binding.layoutTipGeneratedText.constraintTipGeneratedError.setVisibility(View.GONE);
    }

    /**
     * Sets modeEvent to 1. Observers that check that value then skip template, style and mark
     * events.
     */
    private void openOutline()
    {
        viewModel.modeEvent().setValue(1);
    }

    private void hideGeneratingTip()
    {
        binding.layoutTipGeneratedText.constraintTipGeneratedError.setVisibility(View.GONE);
    }

    public void focusEditingShape()
    {
        scrollToEditingShape(false);
    }

    /**
     * Scrolls the canvas so the edited text lands inside the area between the 50 dp toolbar and
     * visibleRect.bottom, inset by 5 px. The shape's bottom goes to the target's vertical centre,
     * and the shape's horizontal centre to the target's. The overlay controller's bounds are used
     * when it exists; otherwise TextEditUtil.textBounds is used.
     */
    public void scrollToEditingShape(boolean animated)
    {
        if (canvasView.getEDShapeEditController() != null) {
            if (canvasView.getEDShapeEditController().getShapeBounds() == null) {
                return;
            }

            // Before the first layout the visible rect can be empty. The whole screen then stands
            // in for it.
            if (visibleRect.height() <= 0) {
                visibleRect.set(0, 0, screenWidth, screenHeight);
            }

            Rect targetRect = new Rect(0, DisplayUtils.dp2px(requireContext(), 50.0f), screenWidth, visibleRect.bottom);
            targetRect.inset(5, 5);

            RectF shapeRect = canvasView.mapRect(canvasView.getEDShapeEditController()
                    .getShapeBounds());

            // Example: target 0..1080 by 150..1350, inset to 5..1075 and 155..1345, has centre
            // (540, 750). A shape with bottom 1500 and centre x 600 gives dy 750 and dx 60, so the
            // scroll moves by (60, 750).
            final int dy = (int) (shapeRect.bottom - targetRect.centerY());
            final int dx = (int) (shapeRect.centerX() - targetRect.centerX());

            if (dx == 0 && dy == 0) {
                return;
            }

            final float startX = canvasView.getMScrollX();
            final float startY = canvasView.getMScrollY();

            if (animated) {
                final ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                animator.setInterpolator(new DecelerateInterpolator());
                // A 50 ms decelerating animation steps from the start scroll to the full offset.
                animator.setDuration(50L);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        float delta = (Float) va.getAnimatedValue();

                        int finalY = (int) (startY + (dy * delta));
                        int finalX = (int) (startX + (delta * dx));
                        canvasView.scrollCanvasTo(finalX, finalY);
                    }
                });

                // Posted so the animation starts after any layout that is already queued.
                canvasView.post(new Runnable()
                {
                    @Override
                    public void run() {
                        animator.start();
                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 在动画结束后发送广播
                        if (canvasView != null && canvasView.getEDShapeEditController() != null) {
                            // When the scroll ends, the editor's cursor position is posted on the
                            // cursor bus key, so onCursorStateChanged can bring the cursor itself
                            // into view.
                            ArcHelper cursor = canvasView.getEDShapeEditController()
                                    .getCursorInfo();

                            if (cursor != null) {
                                LiveDataBus.get().with("bus_key_mindmap_edit_cursor_state").post(cursor);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                canvasView.scrollCanvasTo(startX + dx, startY + dy);
            }

        } else {
            BackgroundController document = getDocument();
            if (document == null) {
                return;
            }

            // An empty text-bounds rect means no text edit is open, so there is nothing to scroll
            // to.
            RectF editingRect = TextEditUtil.textBounds;
            if (editingRect.isEmpty()) {
                return;
            }

            Rect targetRect = new Rect(0, DisplayUtils.dp2px(requireContext(), 50.0f), screenWidth, visibleRect.bottom);
            targetRect.inset(5, 5);

            RectF bounds = canvasView.mapRect(editingRect);

            final int dy = (int) (bounds.bottom - targetRect.centerY());
            final int dx = (int) (bounds.centerX() - targetRect.centerX());

            if (dx == 0 && dy == 0) {
                return;
            }

            final float startX = canvasView.getMScrollX();
            final float startY = canvasView.getMScrollY();

            if (animated) {
                final ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(50L);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        float delta = (Float) va.getAnimatedValue();
                        int finalY = (int) (startY + (dy * delta));
                        int finalX = (int) (startX + (delta * dx));

                        canvasView.scrollTo(finalX, finalY);
                    }
                });

                canvasView.post(new Runnable()
                {
                    @Override
                    public void run() {
                        animator.start();
                    }
                });
            } else {
                canvasView.scrollCanvasTo(startX + dx, startY + dy);
            }
        }
    }

    public final void initCanvas()
    {
        BackgroundController document = getDocument();
        if (document == null) {
            showToast(getString(R.string.tip_open_file_fail));
            requireActivity().finish();
        }
        // View type 0 is created and added at index 0, so it lies under the edit overlay added
        // next and under every other child of frameShow.
        canvasView = (EDCanvasView) BackgroundController.createViewOfType(getContext(), 0);
        binding.frameShow.addView(canvasView.getView(), 0,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));

        shapeEditView = new EDShapeEditView(getContext());

        binding.frameShow.addView(shapeEditView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // The controller links the canvas with its overlay. Span tracking is off only when the
        // DeviceState flag is set and the app language is Japanese, and on in every other case.
        ShapeTextEditor shapeTextEditor = new ShapeTextEditor(canvasView, shapeEditView);
        // 判断当前语言
        if (DeviceState.getInstance()
                .isMindMasterGFlag() && AppController.getApplication().getLanguageCode().equals(Language.JP.getCode()))
        {
            ShapeTextEditor.setSpanTracking(false);
        } else {
            ShapeTextEditor.setSpanTracking(true);
        }
        canvasView.setEDShapeEditController(shapeTextEditor);

        // The overlay stays hidden until an edit starts.
        shapeEditView.setVisibility(View.GONE);
    }

    public final void initBottomSheet()
    {
        binding.ivAddSame.setOnClickListener(this);
        binding.ivAddSub.setOnClickListener(this);

        binding.ivShowBold.setOnClickListener(this);
        binding.ivShowItalic.setOnClickListener(this);
        binding.ivShowUnderline.setOnClickListener(this);
        binding.ivShowStrikethrough.setOnClickListener(this);
        binding.ivShowTextForeColor.setOnClickListener(this);
        binding.ivShowTextBgColor.setOnClickListener(this);

        binding.formatPainterButton.setOnClickListener(this);
        // The layout has to give llEdit a LockBottomSheetBehavior, or the cast below throws.
        // Locked, with no peek height, hideable and skipping the collapsed state, the sheet only
        // ever hides or expands.
        sheetBehavior = BottomSheetBehavior.from(binding.llEdit);

        ((LockBottomSheetBehavior) sheetBehavior).setLocked(true);

        sheetBehavior.setPeekHeight(0);

        sheetBehavior.setHideable(true);
        sheetBehavior.setSkipCollapsed(true);

        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initListeners() {
        pageListener = new PageListener() {
            // When the canvas is not editing yet, the sheet, bar and sheet state are opened and
            // the canvas takes focus first. Then the overlay editor opens on the selected shape,
            // and the voice button hides if the edit began.
            private void continueEdit(BackgroundController document) {
                if (!canvasView.editing) {
                    expandBottomSheet(keyboardHeight);
                    showBottomBar(true);
                    viewModel.getBottomSheetState().setValue(1);
                    canvasView.getView().requestFocus();
                }
                editShape(document.getDocAider().getSelectedShape());
                if (canvasView.editing) {
                    hideVoiceButton();
                }
            }

            @Override
            public void onSelectShape() {
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                EditState.reset();
                viewModel.getThemeLive().setValue(document.getDocAider().getSelectedShape());
            }

            @Override
            public void onRefresh() {
                EDCanvasView canvas = canvasView;
                if (canvas != null) {
                    canvas.post(new Runnable() {
                        @Override
                        public void run() {
                            canvasView.relayout(0L);
                        }
                    });
                }
            }

            @Override
            public void edit() {
                BackgroundController document = getDocument();
                if (LayoutState.isViewStateIdle() && document != null) {
                    Analytics.trackEventNameValue(AppController.getAppContext(), AnalyticsReporter.INPUT, AnalyticsReporter.ENTER_INPUT);
                    viewModel.resetWidth();
                    actionViewModel.resetMenu();
                    canvasView.finishEditing();
                    if (canvasView.getEDShapeEditController() == null) {
                        TextEditUtil.editScale = document.getDocAider().getActiveMap().getMatrixScale();
                        TextEditUtil.openEditor(canvasView, document.getDocAider().getSelectedShape(), getBackgroundColorString());
                        // editing is read after openEditor. If the editor opened straight into
                        // editing the view just scrolls. Otherwise the sheet and bar open, and the
                        // keyboard is forced when the bar bottom plus footer reaches editorHeight:
                        // bar bottom 1900 plus footer 114 against 2000 forces it.
                        boolean editing = canvasView.editing;
                        if (canvasView.editing) {
                            hideVoiceButton();
                        }
                        if (editing) {
                            if (canvasView.editing) {
                                focusEditingShape();
                            }
                        } else {
                            expandBottomSheet(keyboardHeight);
                            showBottomBar(true);
                            viewModel.getBottomSheetState().setValue(1);
                            int bottom = binding.constraintDocumentOpe.getBottom();
                            if (bottom + footerHeight >= editorHeight) {
                                if (canvasView.getEDShapeEditController() != null) {
                                    focusEditingShape();
                                } else {
                                    canvasView.getView().requestFocus();
                                }
                                InputMethodManager inputMethodManager = (InputMethodManager) requireContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputMethodManager != null) {
                                    inputMethodManager.showSoftInput(canvasView.getView(), InputMethodManager.SHOW_FORCED);
                                }
                            } else if (canvasView.editing) {
                                focusEditingShape();
                            }
                        }
                    } else {
                        canvasView.post(() -> continueEdit(document));
                    }
                }
            }

            @Override
            public void onSaveImages() {
                // Feature 18 has to pass the upgrade check. The images of the selection's children
                // come first, then the selection's own image. Only paths that resolve and exist on
                // disk are saved to the gallery. With none found nothing is saved and no toast is
                // shown.
                if (!VipLimitChecker.checkAndShowUpgrade(18, requireActivity().getSupportFragmentManager())) {
                    return;
                }
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                DiagramShape selection = document.getDocAider().getSelectedShape();
                if (canvasView != null && selection != null) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < selection.getChildCount(); i++) {
                        // asFlags yields the child's image part, or null when the child carries no
                        // image.
                        if (selection.getChild(i).asFlags() != null) {
                            String path = selection.getChild(i).asFlags().getResolvedPath(document);
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                list.add(path);
                            }
                        }
                    }
                    ImageShape image = selection.asFlags();
                    if (image != null && !TextUtils.isEmpty(image.getResolvedPath(document)) && new File(image.getResolvedPath(document)).exists()) {
                        list.add(image.getResolvedPath(document));
                    }
                    if (list.size() <= 0) {
                        return;
                    }
                    for (String path : list) {
                        MediaSaver.saveImageToGallery(AppController.getAppContext(), path);
                    }
                    showToast(getString(R.string.tip_download_image_success));
                }
            }

            @Override
            public void onModified() {
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                // Save stays disabled while a save task runs. The modified mark goes to the cloud
                // sync store for cloud type 2 and to the local store otherwise, on a background
                // thread.
                boolean saveEnabled = !viewModel.getStyleManager().isSaving() && document.isModified();
                viewModel.getSaveEnabled().setValue(saveEnabled);
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (document != null && document.isModified() && document.getCloudFile() != null) {
                            if (document.getCloudFile().getCloudType() == 2) {
                                DatabaseManager.getDropboxStore().setFileFlag(document.getCloudFile().getFileId(), document.isModified());
                            } else {
                                DatabaseManager.getFileStore().setFileFlag(document.getCloudFile().getFileId(), document.isModified());
                            }
                        }
                    }
                });
            }

            @Override
            public void onEditEnd() {
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                if (!isSharePending && !isCloseRequested && !isSavePending && !isFormatPending && !isAddPending
                        && !isRefreshPending && !isStylePending && !isLayoutPending && !isOutlinePending) {
                    PointF point = TextEditUtil.textOrigin;
                }
                // The edit states are cleared before the replay, because each replayed action
                // starts with an editing check of its own.
                canvasView.setEditStates(false);
                if (isSavePending) {
                    viewModel.saveStyle();
                }
                if (isFormatPending) {
                    toggleFormatMenu();
                }
                if (isAddPending) {
                    toggleAddMenu();
                }
                if (isRefreshPending) {
                    viewModel.syncDocumentState();
                }
                if (isOutlinePending) {
                    openOutlineMode();
                }
                if (isSharePending) {
                    onShareClick();
                }
                // The stored text origin is used once and cleared, so a later edit end does not
                // scroll again.
                if (TextEditUtil.textOrigin != null) {
                    document.getDocAider().scrollCanvasBy(TextEditUtil.textOrigin);
                    TextEditUtil.textOrigin = null;
                }
                isCloseRequested = false;
                isSavePending = false;
                isFormatPending = false;
                isAddPending = false;
                isRefreshPending = false;
                isStylePending = false;
                isLayoutPending = false;
                isOutlinePending = false;
                isSharePending = false;
            }

            @Override
            public void onTopicButtonsEnabled(boolean topicEnabled, boolean subtopicEnabled) {
                binding.ivAddSame.setEnabled(topicEnabled);
                binding.ivAddSub.setEnabled(subtopicEnabled);
            }

            @Override
            public void onShowImages() {
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                DiagramShape selection = document.getDocAider().getSelectedShape();
                if (canvasView != null && selection != null) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < selection.getChildCount(); i++) {
                        if (selection.getChild(i).asFlags() != null) {
                            String path = selection.getChild(i).asFlags().getResolvedPath(document);
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                list.add(path);
                            }
                        }
                    }
                    ImageShape image = selection.asFlags();
                    if (image != null && !TextUtils.isEmpty(image.getResolvedPath(document)) && new File(image.getResolvedPath(document)).exists()) {
                        list.add(image.getResolvedPath(document));
                    }
                    if (list.size() <= 0) {
                        return;
                    }
                    ImagePreviewDialog dialog = new ImagePreviewDialog();
                    dialog.setImages(list);
                    dialog.show(getChildFragmentManager(), "showImageDialog");
                }
            }

            @Override
            public void onSpanChanged(boolean bold, boolean italic, boolean underline, boolean strikethrough,
                                      String textColor, String highlightColor) {
                // The arguments go into Preferences in the order that the colour observer reads
                // back as bold, italic, underline, strikethrough, text colour and highlight
                // colour.
                Preferences state = new Preferences(bold, italic, underline, strikethrough, textColor, highlightColor);
                viewModel.getColorLive().setValue(state);
            }

            @Override
            public void onInsertConnector() {
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                // Only a refusal is handled here: a message is shown when the connector cannot be
                // inserted.
                if (!document.getDocAider().canInsertConnector()) {
                    viewModel.getItemRefs()
                            .setValue(new ExportMessage(getString(R.string.tip_cannot_insert_inner_connector), Gravity.CENTER));
                }
            }

            @Override
            public void onInsertLink() {
                viewModel.onInsertLink();
            }

            @Override
            public void onShowNote() {
                viewModel.showNote(true);
            }

            @Override
            public void onShowInsertMenu() {
                InsertMenuDialog dialog = new InsertMenuDialog(requireContext());
                dialog.setListener(new InsertMenuDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int type) {
                        canvasView.setInsertType(type);
                    }
                });
                dialog.show();
            }

            @Override
            public void onPageReady() {
                // Reported only while resumed and while AI mode (mode 2) is off.
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED && !isAiModeActive()) {
                    viewModel.onPageLoaded();
                }
            }

            @Override
            public void onExitEdit() {
                if (canvasView.getEDShapeEditController() != null) {
                    if (canvasView.getEDShapeEditController().isEditorActive()) {
                        canvasView.getEDShapeEditController().finishEditing(true);
                        onEditEnd();
                        onRefresh();
                    }
                } else {
                    TextEditUtil.finishEdit(canvasView);
                }
            }

            @Override
            public void onSelectionChanged(boolean changed) {
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                DiagramShape shape = document.getDocAider().getSelectedShape();
                viewModel.getThemeLive().setValue(shape);
                // -1 is 0xFFFFFFFF, white. The add button greys out when the selected shape cannot
                // take children. The outline button follows the root-topic rule. A null selection
                // also closes the menu.
                int white = -1;
                if (shape != null && !shape.canAddChild()) {
                    binding.layoutShowPageMenu.ivAddOther.setColorFilter(getResources().getColor(R.color.fill_color_8d8d8d));
                } else {
                    binding.layoutShowPageMenu.ivAddOther.setColorFilter(ThemeColors.isDarkModeActive() ? 0xFFFFFFFF : 0xFF000000);
                }
                Topic rootTopic = document.getDocAider().getCurrentPage().getRootTopic();
                if (rootTopic != null && !rootTopic.hidden && !rootTopic.hasDrillerId()) {
                    binding.layoutShowPageMenu.ivOutline.setColorFilter(!ThemeColors.isDarkModeActive() ? 0xFF000000 : white);
                } else {
                    binding.layoutShowPageMenu.ivOutline.setColorFilter(getResources().getColor(R.color.fill_color_8d8d8d));
                }
                if (shape == null) {
                    actionViewModel.resetMenu();
                }
                onRefresh();
            }

            @Override
            public void onShapeChanged(boolean changed) {
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                DiagramShape selection = document.getDocAider().getSelectedShape();
                if (selection == null) {
                    hideBottomBar(true);
                    collapseBottomSheet();
                    actionViewModel.resetMenu();
                    if (canvasView.editing) {
                        isFormatPainterActive = false;
                        hideSoftInput();
                    }
                    showVoiceButton();
                } else if (!isTemplateDialogShown) {
                    if (canvasView.editing) {
                        if (selection.getId() != TextEditUtil.selectionIndex) {
                            isFormatPainterActive = false;
                            hideSoftInput();
                        }
                    } else {
                        showBottomBar(true);
                        collapseBottomSheet();
                        showVoiceButton();
                    }
                }
            }

            @Override
            public void onLinkTip(int linkType) {
                // Shows a confirm dialog about the topic's link. Confirming opens the editor after
                // 150 ms and asks for the keyboard implicitly, while cancelling leaves the topic
                // as it is.
                PasswordDialog tipFragment = PasswordDialog.newInstance(2);
                tipFragment.setTitleText(getString(R.string.tip_document_edit_topic_link));
                tipFragment.setCancelText(getString(R.string.cancel));
                tipFragment.setConfirmText(getString(R.string.tip_determine));
                tipFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    private void editWithKeyboard() {
                        edit();
                        InputMethodManager inputMethodManager = (InputMethodManager) requireContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(canvasView.getView(), InputMethodManager.SHOW_IMPLICIT);
                        }
                    }

                    @Override
                    public void onConfirm() {
                        binding.getRoot().postDelayed(() -> editWithKeyboard(), 150);
                    }
                });
                tipFragment.show(getActivity().getSupportFragmentManager(), "linkTipFragment");
            }

            @Override
            public void onDoubleTap() {}

            @Override
            public void onKeyboardClose() {}

            @Override
            public void onLongPress() {}

            @Override
            public int getToolbarHeight() {
                return 0;
            }

            @Override
            public boolean isTouchLocked() {
                return false;
            }

            @Override
            public boolean onTouch(MotionEvent event, boolean handled) {
                // In pen mode the stroke goes to the stylus tools and the canvas does not pan.
                return stylusInput != null && stylusInput.handleStylusEvent(event, !handled);
            }

            @Override
            public void onScaleChanged() {}

            // The bubble's format brush: the format painter of the text toolbar's button.
            @Override
            public void onPageBack() {
                TextEditUtil.applyFormatPainter(canvasView);
                isFormatPainterActive = true;
            }

            // The bubble's clear format: the shape style panel's reset format (ShapeStyleFragment2.pasteStyle).
            @Override
            public void onPageForward() {
                MenuFilters.prepare();
            }
        };
        canvasView.setPageListener(pageListener);

        bubbleListener = new BubbleListener() {
            @Override
            public void onEdit() {
                DiagramShape shape = canvasView.getDocAider().getSelectedShape();
                if (shape == null) {
                    return;
                }
                canvasView.getDocAider().hideBubble();
                // A shape with links gets a confirmation first. The tip type is 1 when there are
                // URLs, else 2 when there are files, else 0.
                // Links are kept on topics; entry type 3 is a web address, 2 a file.
                if (shape.asListener() != null && !shape.asListener().getHyperlinks().isEmpty()) {
                    // Example: link types [3, 2, 2] give urlCount 1, so tip 1. [2] gives tip 2.
                    // Links of other types give tip 0.
                    int urlCount = 0, fileCount = 0;
                    for (HyperlinkEntry link : shape.asListener().getHyperlinkList()) {
                        urlCount += link.getType() == 3 ? 1 : 0;
                        fileCount += link.getType() == 2 ? 1 : 0;
                    }
                    pageListener.onLinkTip(urlCount > 0 ? 1 : fileCount > 0 ? 2 : 0);
                    return;
                }
                pageListener.edit();
            }

            @Override
            public void onExpand(Topic topic) {
                AiRouter.expand((EDBaseActivity) requireActivity(), topic);
            }

            @Override
            public void onPolish(Topic topic) {
                AiRouter.polish((EDBaseActivity) requireActivity(), topic);
            }

            @Override
            public void onContinue(Topic topic) {
                AiRouter.continueWriting((EDBaseActivity) requireActivity(), topic);
            }

            @Override
            public void onTextToImage(DiagramShape shape) {
                AiRouter.textToImage((EDBaseActivity) requireActivity(), shape);
            }

            @Override
            public void onApplyTheme(boolean resetStyle, boolean resetLayout) {
                applyMapTheme(resetStyle, resetLayout);
            }

            @Override
            public void onGenerate(Topic topic) {
                AiRouter.generate((EDBaseActivity) getActivity(), topic);
            }

            @Override
            public void onAdd() {
                toggleAddMenu();
            }

            @Override
            public void onChat() {
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                Topic topic = document.getDocAider().getCurrentTopic();
                if (topic != null && AiRouter.topicText(topic) != null) {
                    Analytics.trackEvent("S_Add_GPT", "S_GPT_Method", "Edit");
                    AiRouter.showChat(requireActivity().getSupportFragmentManager());
                }
            }

            @Override
            public void onFormat() {
                toggleFormatMenu();
            }

            @Override
            public void onAiDraw(DiagramShape shape) {
                BackgroundController document = getDocument();
                if (document == null) {
                    return;
                }
                DiagramShape selection = document.getDocAider().getSelectedShape();
                if (canvasView != null && selection != null) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < selection.getChildCount(); i++) {
                        if (selection.getChild(i).asFlags() != null) {
                            String path = selection.getChild(i).asFlags().getResolvedPath(document);
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                list.add(path);
                            }
                        }
                    }
                    ImageShape image = selection.asFlags();
                    if (image != null && !TextUtils.isEmpty(image.getResolvedPath(document)) && new File(image.getResolvedPath(document)).exists()) {
                        list.add(image.getResolvedPath(document));
                    }
                    if (list.size() <= 0) {
                        return;
                    }
                    FlutterHelper.openRoute(requireActivity(),
                            String.format("/aiDraw/home?tab=2&selectedImagePath=%1$s",
                                    URLEncoder.encode(list.get(0))));
                }
            }
        };
        BubbleMenuManager.getInstance().setBubbleListener(bubbleListener);

        // Every touch is consumed, and touches are ignored while text is edited. Permission is
        // asked only on an ACTION_DOWN. A MOVE or UP before a grant keeps the flag false and does
        // nothing.
        binding.ivAddVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (canvasView.editing) {
                    return true;
                }
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (!isVoicePermitted) {
                    isVoicePermitted = action == MotionEvent.ACTION_DOWN && checkAudioPermission();
                }
                if (!isVoicePermitted) {
                    return true;
                }
                // UP or CANCEL ends recording and hides the panel. DOWN dismisses the tip, ends
                // editing, needs feature 27, and shows the panel, whose countdown start begins
                // recording.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        Analytics.trackEvent("S_Edit_Function", "S_Edit_Function_Method", "TTS");
                        hideVoicePanel();
                        AudioRecorder.getInstance().stop();
                    }
                } else {
                    TipPopup tip = tipPopup;
                    if (tip != null) {
                        tip.dismissPopup();
                        tipPopup = null;
                    }
                    EDCanvasView canvas = canvasView;
                    if (canvas != null) {
                        canvas.finishEditing();
                    }
                    if (!VipLimitChecker.checkAndShowUpgrade(27, getChildFragmentManager())) {
                        return true;
                    }
                    binding.ivAddVoice.requestFocus();
                    showVoicePanel();
                }
                return true;
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        if (v.getId() == binding.layoutShowPageMenu.ivPageBack.getId()) {
            isCloseRequested = true;
            requireActivity().onBackPressed();
        } else if (v.getId() == binding.layoutShowPageMenu.ivPageExport.getId()) {
            actionViewModel.visibleEvent.setValue(Boolean.FALSE);
            onShareClick();
        } else if (v.getId() == binding.layoutShowPageMenu.ivPageMenu.getId()) {
            // Setting the count to 1 shows the menu dot through the notification-state observer.
            viewModel.getNotificationState().setValue(1);
            actionViewModel.resetMenu();
        } else if (v.getId() == binding.layoutShowPageMenu.ivAddOther.getId()) {
            BackgroundController doc = getDocument();
            if (doc == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            actionViewModel.visibleEvent.setValue(Boolean.FALSE);

            // A selection that is not a topic cannot take inserted items, so a message is shown
            // instead of opening the add menu.
            if (doc.getDocAider().getSelectedShape() != null && doc.getDocAider().getCurrentTopic() == null) {
                viewModel.getItemRefs()
                        .setValue(new ExportMessage(
                                getString(R.string.tip_select_topic_to_insert),
                                Gravity.BOTTOM
                        ));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            PopupWindow window = popupWindow;
            if (window != null && window.isShowing()) {
                popupWindow.dismissPopup();
                popupWindow = null;
            }
            TipPopup tip = tipPopup;
            if (tip != null) {
                tip.dismissPopup();
            }
            toggleAddMenu();

        } else if (v.getId() == binding.layoutShowPageMenu.ivPageSet.getId()) {
            actionViewModel.visibleEvent.setValue(Boolean.FALSE);
            // 格式
            Analytics.trackEventNameValue(
                    requireContext(),
                    AnalyticsReporter.TOPBAR,
                    AnalyticsReporter.TOPBAR_FORMAT
            );
            Analytics.trackEvent("S_Edit_Function", "S_Edit_Function_Method", "Format");
            toggleFormatMenu();
        } else if (v.getId() == binding.layoutShowPageMenu.ivUndo.getId()) {
            // 撤销
            Analytics.trackEventNameValue(
                    AppController.getAppContext(),
                    AnalyticsReporter.TOPBAR,
                    AnalyticsReporter.UNDO
            );
            Analytics.trackEvent("S_Edit_Function", "S_Edit_Function_Method", "Undo");
            // Any exception from undo is swallowed, so the toolbar click does nothing visible.
            try {
                undo();
            } catch (Exception e) {
            }

        } else if (v.getId() == binding.layoutShowPageMenu.ivRedo.getId()) {
            // 重做
            Analytics.trackEventNameValue(
                    AppController.getAppContext(),
                    AnalyticsReporter.TOPBAR,
                    AnalyticsReporter.REDO
            );
            Analytics.trackEvent("S_Edit_Function", "S_Edit_Function_Method", "Redo");
            redo();
        } else if (v.getId() == binding.layoutShowPageMenu.ivOutline.getId()) {
            // 大纲
            actionViewModel.visibleEvent.setValue(Boolean.FALSE);
            Analytics.trackEvent("S_Edit_Function", "S_Edit_Function_Method", "Outline");
            openOutlineMode();
        } else if (v.getId() == binding.ivAddSame.getId()) {
            Analytics.trackEvent("S_Edit_Function", "S_Edit_Function_Method", "Topic");
            insertTopic();
        } else if (v.getId() == binding.ivAddSub.getId()) {
            Analytics.trackEvent("S_Edit_Function", "S_Edit_Function_Method", "Subtopic");
            insertSubtopic();
        } else if (v.getId() == binding.ivShowBold.getId()) {
            // 加粗
            Analytics.trackEventNameValue(
                    AppController.getAppContext(),
                    AnalyticsReporter.INPUT,
                    AnalyticsReporter.CLICK_BOLD_FONT
            );
            // The icon flips at once. A later span-state event sets it again from the editor's
            // real state.
            TextEditUtil.applyBold(canvasView);
            binding.ivShowBold.setSelected(!binding.ivShowBold.isSelected());
        } else if (v.getId() == binding.ivShowItalic.getId()) {
            // 斜体
            Analytics.trackEventNameValue(
                    AppController.getAppContext(),
                    AnalyticsReporter.INPUT,
                    AnalyticsReporter.CLICK_ITALIC_FONT
            );
            TextEditUtil.setItalic(canvasView);
            binding.ivShowItalic.setSelected(!binding.ivShowItalic.isSelected());
        } else if (v.getId() == binding
                .ivShowUnderline.getId()) {
            Analytics.trackEventNameValue(
                    AppController
                            .getAppContext(),
                    AnalyticsReporter.INPUT,
                    AnalyticsReporter.CLICK_UNDERLINE_FONT
            );
            TextEditUtil.setUnderline(canvasView);
            binding
                    .ivShowUnderline.setSelected(!binding
                    .ivShowUnderline.isSelected());
        } else if (v.getId() == binding
                .ivShowStrikethrough.getId()) {
            Analytics.trackEventNameValue(
                    AppController
                            .getAppContext(),
                    AnalyticsReporter.INPUT,
                    AnalyticsReporter.CLICK_STRIKETHROUGH_FONT
            );
            TextEditUtil.setStrikeThrough(canvasView);
            binding
                    .ivShowStrikethrough.setSelected(!binding
                    .ivShowStrikethrough.isSelected());
        } else if (v.getId() == binding
                .ivShowTextForeColor.getId()) {
            Analytics.trackEventNameValue(
                    AppController
                            .getAppContext(),
                    AnalyticsReporter.INPUT,
                    AnalyticsReporter.CLICK_FONT_COLOR
            );
            showColorPicker(1);
        } else if (v.getId() == binding
                .ivShowTextBgColor.getId()) {
            Analytics.trackEventNameValue(
                    AppController
                            .getAppContext(),
                    AnalyticsReporter.INPUT,
                    AnalyticsReporter.CLICK_FONT_FILL_COLOR
            );
            showColorPicker(2);
        } else if (v.getId() == binding.formatPainterButton.getId()) {
            Analytics.trackEventNameValue(
                    AppController
                            .getAppContext(),
                    AnalyticsReporter.INPUT,
                    AnalyticsReporter.CLICK_FORMAT_PAINTER
            );
            TextEditUtil.applyFormatPainter(canvasView);
            isFormatPainterActive = true;
        } else if (v.getId() == binding.layoutShowPageMenu.ivPageSave.getId()) {
            Analytics.trackEventNameValue(
                    requireContext(),
                    AnalyticsReporter.TOPBAR,
                    AnalyticsReporter.SAVE
            );
            // Saving while editing is deferred: the flag is set, the edit ends, and onEditEnd
            // calls saveStyle.
            if (canvasView.isEditing()) {
                isSavePending = true;
                TextEditUtil.finishEdit(canvasView);
                collapseBottomSheet();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            viewModel.saveStyle();
        } else if (v.getId() == binding.layoutShowPageMenu.tvPageEditmode.getId()) {
            viewModel.applyLayoutState(0);
        } else if (v.getId() == binding.layoutTipGeneratedText.ivCloseAi.getId()) {
            Analytics.trackEvent("S_Add_GPT", "S_GPT_Stop", "Click");
            binding.layoutTipGeneratedText.constraintTipGeneratedError.setVisibility(View.GONE);

            // 关闭AI
            aiViewModel.chatController.closeSession(true);
            aiViewModel.chatController.release();
            viewModel.applyLayoutState(0);

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void toggleAddMenu()
    {
        if (canvasView.isEditing()) {
            isAddPending = true;
            TextEditUtil.finishEdit(canvasView);
            collapseBottomSheet();
            return;
        }

        Analytics.trackEventNameValue(
                requireContext(),
                AnalyticsReporter.TOPBAR,
                AnalyticsReporter.TOPBAR_ADD
        );
        Analytics.trackEvent("S_Edit_Function", "S_Edit_Function_Method", "Add");

        if (binding.layoutShowPageMenu.ivAddOther.isActivated()) {
            actionViewModel.resetMenu();
        } else {
            actionViewModel.navigateTo(13);
        }
    }

    public final void showColorPicker(int colorStyle)
    {
        colorPicker = new ColorPickerDialog(requireContext());
        colorPicker.setOnColorSelectedListener(new ColorPickerDialog.ColorSelectedListener()
        {
            @Override
            public void onColorSelected(int color, int style, boolean isDefault) {
                if (color == 0) {
                    color = 0;
                }

                if (style == 1) {
                    if (isDefault) {
                        try {
                            // A default text colour is read from the current shape's default
                            // character format. Any failure keeps the picked colour, and an empty
                            // colour string tells the editor to use its default.
                            color = ColorUtils.parseColorString(
                                    canvasView.getDocAider().getEditor().getCurrentShape().ensureTextHolder().getTextModel().getDefaultStyle().getCharFormat().getColor()
                            );
                        } catch (Exception e) {
                        }

                        binding.ivShowTextForeColorBg.setColorFilter(color);
                        TextEditUtil.setForeColor(canvasView, "", color);
                    } else {
                        binding.ivShowTextForeColorBg.setColorFilter(color);
                        TextEditUtil.setForeColor(canvasView, ColorUtils.colorToHex(color), color);
                    }
                } else if (style == 2) {
                    // Highlight colour 0 means none: the swatch turns light grey and an empty
                    // colour string is passed. Any other colour is passed as hex.
                    if (color == 0) {
                        binding.ivShowTextBgColorBg.setColorFilter(getResources().getColor(R.color.fill_color_cccccc));
                        TextEditUtil.setBackColor(canvasView, "", color);
                    } else {
                        binding.ivShowTextBgColorBg.setColorFilter(color);
                        TextEditUtil.setBackColor(canvasView, ColorUtils.colorToHex(color), color);
                    }
                }
                // Without an overlay controller, the canvas view takes focus back from the dialog
                // so the inline edit keeps the keyboard.
                if (canvasView.getEDShapeEditController() == null) {
                    canvasView.getView().requestFocus();
                }
            }
        });

        colorPicker.setDialogType(colorStyle);
        colorPicker.showDialog();
    }

    public final void insertTopic()
    {
        if (MapLayoutHelper.layoutInProgress) {
            return;
        }

        if (canvasView == null || !canvasView.canInsertTopic()) {
            return;
        }

        BackgroundController document = getDocument();
        if (document == null) {
            return;
        }

        document.getDocAider()
                .saveAsync(false)
                .subscribe(() -> afterInsertTopic(document));
    }

    public final void insertSubtopic()
    {
        if (MapLayoutHelper.layoutInProgress) {
            return;
        }

        if (canvasView == null || !canvasView.canInsertTopic()) {
            return;
        }

        BackgroundController document = getDocument();
        if (document == null) {
            return;
        }

        document.getDocAider()
                .loadInBackground()
                .subscribe(() -> afterInsertSubtopic(document));
    }

    public final void insertSummary()
    {
        canvasView.finishEditing();

        if (canvasView.editing) {
            TextEditUtil.finishEdit(canvasView);
            collapseBottomSheet();
            return;
        }
        if (!canvasView.canInsertSummary()) {
            viewModel.getItemRefs().setValue(new ExportMessage(
                    getString(R.string.tip_cannot_insert_summary),
                    Gravity.CENTER
            ));
            return;
        }
        BackgroundController document = getDocument();

        if (document == null) {
            return;
        }

        // The tap-a-shape message appears after the layout call when nothing is selected.
        document.getDocAider().autoLayoutBranches(true);

        if (document.getDocAider()
                .getSelectedShape() == null)
        {
            viewModel.getItemRefs()
                    .setValue(new ExportMessage(
                            getString(R.string.tip_click_shape),
                            Gravity.CENTER
                    ));
        }
    }

    public final void insertCallout()
    {
        canvasView.finishEditing();

        if (canvasView.editing) {
            TextEditUtil.finishEdit(canvasView);
            collapseBottomSheet();
            return;
        }
        if (!canvasView.canInsertCallout()) {
            viewModel.getItemRefs().setValue(new ExportMessage(
                    getString(R.string.tip_cannot_insert_callout),
                    Gravity.CENTER
            ));
            return;
        }
        BackgroundController document = getDocument();

        if (document == null) {
            return;
        }

        if (document.getDocAider().getSelectedShape() != null) {
            Topic topic = document.getDocAider().getSelectedShape().asTopic();
            if (topic != null && topic.getCalloutCount() > 0) {
                return;
            }
            document.getDocAider().addCallouts();
        } else {
            viewModel.getItemRefs()
                    .setValue(new ExportMessage(
                            getString(R.string.tip_click_shape),
                            Gravity.CENTER
                    ));
        }
    }

    public final void openOutlineMode()
    {

        BackgroundController document = PageManager.getCurrentPage();
        if (document == null) {
            return;
        }
        canvasView.finishEditing();
        canvasView.clearSelection();
        actionViewModel.resetMenu();

        viewModel.resetWidth();

        // The edit just ended writes its text on an io thread: the outline opens once it is written.
        if (canvasView.isEditing() || canvasView.endPending) {
            isOutlinePending = true;
            TextEditUtil.finishEdit(canvasView);
            collapseBottomSheet();
            return;
        }

        // 判断是否阻断
        Topic rootTopic = document.getDocAider().getCurrentPage().getRootTopic();

        // Only a visible, undrilled root topic allows the outline. Outline mode is entered 1 ms
        // later in a post; a drilled or hidden root shows a toast instead.
        if (rootTopic != null && (!rootTopic.hidden && !rootTopic.hasDrillerId())) {
            document.getDocAider().setClickCount(2);
            binding.getRoot().postDelayed(() -> {
                openOutline();
            }, 1L);
            return;
        }
        ToastUtils.show(R.string.tip_drilled_cannot_outline);
    }

    public final void toggleFormatMenu()
    {
        if (canvasView.isEditing()) {
            isFormatPending = true;
            TextEditUtil.finishEdit(canvasView);
            collapseBottomSheet();
            return;
        }

        if (binding.layoutShowPageMenu.ivPageSet.isActivated()) {
            actionViewModel.resetMenu();
        } else {
            actionViewModel.navigateTo(1);
        }
    }

    public final void redo()
    {
        EDCanvasView canvas = canvasView;
        if (canvas != null) {
            if (canvas.editing) {
                TextEditUtil.finishEdit(canvasView);
                collapseBottomSheet();
                return;
            }
            BackgroundController document = getDocument();
            if (document == null) {
                return;
            }
            canvasView.finishEditing();

            SelectTool selectionTool = document.getDocAider()
                    .getEditor();

            if (selectionTool != null && selectionTool.hasPendingEdit()) {
                return;
            }

            ActionManager history = document.getDocAider()
                    .getActionStack();

            if (history != null) {
                history.redo();
            }

            MapLayoutHelper.relayoutMap(document.getDocAider()
                    .getCurrentPage());
            document.getDocAider().getCurrentPage().refreshLayout();
            document.getDocAider().refreshHistory();
            if (canvasView.getViewListener() != null) {
                canvasView.getViewListener().onHistoryChanged();
            }

            canvasView.onHistoryChanged();

        }
        actionViewModel.resetMenu();
    }

    public final void undo()
    {
        EDCanvasView canvas = canvasView;
        if (canvas != null) {
            if (canvas.editing) {
                TextEditUtil.finishEdit(canvasView);
                collapseBottomSheet();
                return;
            }
            BackgroundController document = getDocument();
            if (document == null) {
                return;
            }
            canvasView.finishEditing();

            SelectTool selectionTool = document.getDocAider()
                    .getEditor();

            if (selectionTool != null && selectionTool.hasPendingEdit()) {
                return;
            }

            ActionManager history = document.getDocAider()
                    .getActionStack();

            if (history != null) {
                history.undo();
            }

            MapLayoutHelper.relayoutMap(document.getDocAider()
                    .getCurrentPage());
            document.getDocAider().getCurrentPage().refreshLayout();
            document.getDocAider().refreshHistory();
            if (canvasView.getViewListener() != null) {
                canvasView.getViewListener().onHistoryChanged();
            }

            canvasView.onHistoryChanged();

        }
        actionViewModel.resetMenu();
    }

    public final void onShareClick() {
        // Sharing while editing is deferred through isSharePending. Otherwise menu 0 opens.
        BackgroundController document = getDocument();
        if (document == null) {
            return;
        }

        if (canvasView.isEditing()) {
            isSharePending = true;
            TextEditUtil.finishEdit(canvasView);
            collapseBottomSheet();

            return;
        }
        Analytics.trackEventNameValue(
                requireContext(),
                AnalyticsReporter.TOPBAR,
                AnalyticsReporter.SHARE
        );
        Analytics.trackEvent("MindMaster_App_Share_Entry", "edit_pop_up_view_type", "file_more");

        actionViewModel.navigateTo(0);
    }

    /**
     * Does nothing unless the canvas is editing. The gap view takes the given height so the panel
     * sits above the keyboard, and its layout params change only when the height differs.
     */
    public final void expandBottomSheet(int height) {
        if (canvasView.editing) {
            ViewGroup.LayoutParams layoutParams = binding.viewEditGap.getLayoutParams();
            if (layoutParams.height != height) {
                layoutParams.height = height;
                binding.viewEditGap.setLayoutParams(layoutParams);
            }
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            hideVoiceButton();
        }
    }

    // 返回背景填充色的 rgba 字符串，供文本编辑使用
    public final String getBackgroundColorString() {
        BackgroundController document = getDocument();
        if (document == null) {
            return "";
        }
        DiagramPage page = document.getDocAider().getCurrentPage();
        if (page == null) {
            return "";
        }
        FillStyle fill = document.getDocAider().getCurrentPage().getFillStyle();
        if (fill.getFillType() == FillType.PT_SolidColor) {
            return page.getFillStyle().getFirstColor().toRgbaString();
        }
        if (fill.getFillType() == FillType.PT_None) {
            return "";
        }
        if (fill.getFillType() == FillType.PT_Texture) {
            if (viewModel.fillTextColorLive.getValue() == null) {
                return "";
            }
            int color = viewModel.fillTextColorLive.getValue().intValue();
            return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ","
                    + Color.alpha(color) * 1.0F / 255.0F + ")";
        }
        return "";
    }

    public void collapseBottomSheet() {
        // Resets the gap to 0 and hides the sheet. It also marks the keyboard as not visible,
        // publishes sheet state 0 and shows the voice button, so any later keyboard height counts
        // as a new opening.
        ViewGroup.LayoutParams layoutParams = binding.viewEditGap.getLayoutParams();
        layoutParams.height = 0;
        binding.viewEditGap.setLayoutParams(layoutParams);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        isKeyboardVisible = false;
        viewModel.getBottomSheetState().setValue(0);
        showVoiceButton();
    }

    /**
     * The cursor offsets are relative to the overlay. A point off-screen horizontally, above 10
     * px, or below the visible bottom is scrolled to the target centre: y 1500 against centre 750
     * scrolls by 750. The 200 ms animation starts after 100 ms and stops stepping if editing ends.
     */
    private void onCursorStateChanged(ArcHelper cursor) {
        if (!canvasView.editing || cursor == null) {
            return;
        }
        float x = shapeEditView.getX() + cursor.getOffsetX();
        float y = shapeEditView.getY() + cursor.getOffsetY();
        if (visibleRect.isEmpty()) {
            return;
        }
        if ((x > screenWidth || x < 0.0F) || (y < 10.0F || y > visibleRect.bottom)) {
            Rect targetRect = new Rect(0, DisplayUtils.dp2px(requireContext(), 50.0f), screenWidth, visibleRect.bottom);
            targetRect.inset(5, 5);
            int deltaY = (int) (y - targetRect.centerY());
            int deltaX = (int) (x - targetRect.centerX());

            if (deltaX == 0 && deltaY == 0) {
                return;
            }

            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(200L);

            final float startX = canvasView.getMScrollX();
            final float startY = canvasView.getMScrollY();

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator secondAnimator) {
                    if (!canvasView.editing) {
                        return;
                    }

                    float progress = (Float) secondAnimator.getAnimatedValue();

                    int scrollY = (int) (startY + (deltaY * progress));
                    int scrollX = (int) (startX + (progress * deltaX));

                    canvasView.scrollCanvasTo(scrollX, scrollY);
                }
            });
            canvasView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator.start();
                }
            }, 100L);
        }
    }

    public final void showTemplateDialog(int actionId)
    {
        if (isTemplateDialogShown) return;
        isTemplateDialogShown = true;

        EDCanvasView canvas = canvasView;
        if (canvas != null) {
            canvas.pause();
        }

        if (templateDialog == null) {
            initTemplateDialog();
        }
        templateDialog.showWithMode(getChildFragmentManager(), actionId);
    }

    public final void initTemplateDialog()
    {
        templateDialog = SearchDialog.newInstance();
        templateDialog.setCallback(new SearchDialog.SearchDialogListener() {
            @Override
            public void onRedo() {
                redo();
            }

            @Override
            public void onSearchStart() {
                canvasView.finishEditing();
            }

            @Override
            public void onUndo() {
                undo();
            }

            @Override
            public void dismiss() {
                isTemplateDialogShown = false;
            }
        });
    }

    public final void dismissTemplateDialog()
    {
        if (!isTemplateDialogShown) return;

        isTemplateDialogShown = false;
        BaseDialogFragment dialog = templateDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        EDCanvasView canvas = canvasView;
        if (canvas != null) {
            canvas.resume();
        }
    }

    private void onSpanStateChanged(Preferences state) {
        viewModel.getColorLive().setValue(state);
    }

    public void hideBottomBar(boolean animated)
    {

        BackgroundController document = getDocument();

        if (document == null) {
            return;
        }

        if (LayoutState.isViewStateIdle() && document.getDocAider()
                .getEditor()
                .getCurrentShape() == null)
        {
            return;
        }

        TipPopup tip = tipPopup;
        if (tip != null) {
            tip.dismissPopup();
            tipPopup = null;
        }

        if (binding.constraintDocumentOpe.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!animated) {
            binding.constraintDocumentOpe.setVisibility(View.INVISIBLE);
            return;
        }

        binding.constraintDocumentOpe.animate()
                .translationY(binding.constraintDocumentOpe.getHeight())
                .setDuration(100L)
                .setInterpolator(new LinearInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        binding.constraintDocumentOpe.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    /**
     * The current document from PageManager; may be null.
     */
    public BackgroundController getDocument() {
        return PageManager.getCurrentPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        TipPopup popup = popupWindow;
        if (popup != null) {
            popup.dismissPopup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        orientation = getResources().getConfiguration().orientation;
        EDCanvasView canvas = canvasView;
        if (canvas != null) {
            canvas.resume();
        }
        aiViewModel.resume();
    }

    /**
     * The tip bar hides 3000 ms after each call.
     */
    public final void showGeneratingTip(String text) {
        binding.layoutTipGeneratedText.constraintTipGeneratedError.setVisibility(View.VISIBLE);
        binding.layoutTipGeneratedText.tvToastError.setText(text);
        binding.layoutTipGeneratedText.constraintTipGeneratedError.postDelayed(() -> {
            hideGeneratingTip();
        }, 3000L);
    }

    public final void gotoInsertImage()
    {
        try {
            photoLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.tip_photo_not_use));
        }
    }

    @Override
    public void onPermissionsResult(String key, boolean granted, List<String> grantedList, List<String> deniedList) {
        if (!granted) {
            return;
        }
        if ("permission_calendar".equals(key)) {
            canvasView.addSchedule();
        } else if ("permission_camera".equals(key)) {
            gotoInsertImage();
        }
    }

    public final boolean checkAudioPermission() {
        if (EDPermissionChecker.hasAllPermissions(requireContext(), EDPermissionChecker.getAudioPermissions())) {
            return true;
        }
        permissionChecker.showPermissionTip(requireActivity(), "permission_audio");
        return false;
    }

    /**
     * Toolbar icons turn white on dark and black on light. The background chips take the fill text
     * colour. Nothing is done until that colour is known.
     */
    public final void onThemeChanged(boolean isDark) {
        BackgroundController document = getDocument();
        if (document == null) {
            return;
        }

        if (viewModel.fillTextColorLive.getValue() == null) return;
        int color = viewModel.fillTextColorLive.getValue().intValue();

        ImageView backButton = binding.layoutShowPageMenu.ivPageBack;
        int white = -1;
        backButton.setColorFilter(isDark ? 0xFFFFFFFF : 0xFF000000);
        binding.layoutShowPageMenu.ivUndo.setColorFilter(isDark ? 0xFFFFFFFF : 0xFF000000);
        binding.layoutShowPageMenu.ivRedo.setColorFilter(isDark ? 0xFFFFFFFF : 0xFF000000);
        binding.layoutShowPageMenu.ivPageMenu.setColorFilter(isDark ? 0xFFFFFFFF : 0xFF000000);
        binding.layoutShowPageMenu.ivPageExport.setColorFilter(isDark ? 0xFFFFFFFF : 0xFF000000);
        binding.layoutShowPageMenu.ivPageSet.setColorFilter(isDark ? 0xFFFFFFFF : 0xFF000000);
        binding.layoutShowPageMenu.tvPageEditmode.setTextColor(isDark ? 0xFFFFFFFF : 0xFF000000);

        binding.layoutShowPageMenu.ivAddOther.setColorFilter(isDark ? 0xFFFFFFFF : 0xFF000000);

        Topic rootTopic = document.getDocAider().getCurrentPage().getRootTopic();
        if (rootTopic != null && (!rootTopic.hidden && !rootTopic.hasDrillerId())) {
            binding.layoutShowPageMenu.ivOutline.setColorFilter(
                    !ThemeColors.isDarkModeActive() ? 0xFF000000 : white
            );
        } else {
            binding.layoutShowPageMenu.ivOutline.setColorFilter(getResources().getColor(R.color.fill_color_8d8d8d));
        }
        boolean saving = viewModel.getStyleManager().isSaving();
        boolean saveEnabled = !saving && document.isModified();
        viewModel.getSaveEnabled().setValue(saveEnabled);

        viewModel.getToolbarStyle().setValue(new ToolbarStyle(true, color, 255, isDark));

        binding.layoutShowPageMenu.viewPageExport.setColorFilter(color);
        binding.layoutShowPageMenu.viewRedo.setColorFilter(color);
        binding.layoutShowPageMenu.viewUndo.setColorFilter(color);
        binding.layoutShowPageMenu.viewBack.setColorFilter(color);
        binding.layoutShowPageMenu.viewEditmode.setColorFilter(color);
        binding.layoutShowPageMenu.viewPageSave.setColorFilter(color);
        binding.layoutShowPageMenu.viewOutline.setColorFilter(color);

        if (canvasView.getEDShapeEditController() != null) {
            canvasView.getEDShapeEditController().setDefaultColor(color);
        }

        // 选中态使用亮度降低 20% 的颜色
        float[] hsb = new float[3];
        Color.colorToHSV(color, hsb);
        // Brightness drops by 0.2. For example, white (0, 0, 1) becomes brightness 0.8, which is
        // 0xFFCCCCCC. Black ends below 0 and counts as black, so the active chip uses a dark grey
        // resource instead.
        hsb[2] -= 0.2F;
        contrastColor = Color.HSVToColor(hsb);

        boolean isBlack = hsb[0] == 0.0F && hsb[1] == 0.0F && hsb[2] <= 0.0F;
        if (binding.layoutShowPageMenu.ivPageSet.isActivated()) {
            binding.layoutShowPageMenu.viewPageSet.setColorFilter(isBlack ? getResources().getColor(R.color.fill_color_303030) : contrastColor);
            binding.layoutShowPageMenu.viewAddOther.setColorFilter(color);
        } else if (binding.layoutShowPageMenu.ivAddOther.isActivated()) {
            binding.layoutShowPageMenu.viewPageSet.setColorFilter(color);
            binding.layoutShowPageMenu.viewAddOther.setColorFilter(isBlack ? getResources().getColor(R.color.fill_color_303030) : contrastColor);
        } else {
            binding.layoutShowPageMenu.viewAddOther.setColorFilter(color);
            binding.layoutShowPageMenu.viewPageSet.setColorFilter(color);
        }

    }

    /**
     * Modes 0 and 2 show the add, format and save buttons; mode 1 shows the edit-mode button. Mode
     * 2 shows the AI close button and disables the toolbar and edit controls. Any exception is
     * reported to the crash service with category 8.
     */
    public final void onModeChanged(int mode) {
        BackgroundController document = getDocument();
        if (document == null) {
            return;
        }
        try {
            EDCanvasView canvas = canvasView;
            if (canvas != null) {
                canvas.finishEditing();
            }

            binding.layoutShowPageMenu.viewAddOther.setVisibility(mode != 0 && mode != 2 ? View.GONE : View.VISIBLE);
            binding.layoutShowPageMenu.ivAddOther.setVisibility(mode != 0 && mode != 2 ? View.GONE : View.VISIBLE);
            binding.layoutShowPageMenu.viewPageSet.setVisibility(mode != 0 && mode != 2 ? View.GONE : View.VISIBLE);
            binding.layoutShowPageMenu.ivPageSet.setVisibility(mode != 0 && mode != 2 ? View.GONE : View.VISIBLE);
            binding.layoutShowPageMenu.viewPageSave.setVisibility(mode != 0 && mode != 2 ? View.GONE : View.VISIBLE);
            binding.layoutShowPageMenu.ivPageSave.setVisibility(mode != 0 && mode != 2 ? View.GONE : View.VISIBLE);

            binding.layoutShowPageMenu.viewEditmode.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
            binding.layoutShowPageMenu.tvPageEditmode.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);

            binding.layoutTipGeneratedText.llCloseGenerated.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);

            binding.layoutShowPageMenu.ivPageMenu.setEnabled(mode != 2);
            binding.layoutShowPageMenu.ivPageExport.setEnabled(mode != 2);
            binding.layoutShowPageMenu.ivAddOther.setEnabled(mode != 2);
            binding.layoutShowPageMenu.ivPageSet.setEnabled(mode != 2);
            binding.layoutShowPageMenu.ivPageSave.setEnabled(mode != 2);
            binding.layoutShowPageMenu.tvPageEditmode.setEnabled(mode != 2);
            binding.layoutShowPageMenu.ivOutline.setEnabled(mode != 2);
            binding.ivAddSame.setEnabled(mode != 2);
            binding.ivAddSub.setEnabled(mode != 2);
            binding.ivAddVoice.setEnabled(mode != 2);
            binding.layoutShowPageMenu.ivUndo.setEnabled(mode != 2);
            binding.layoutShowPageMenu.ivRedo.setEnabled(mode != 2);
            shapeEditView.setEnabled(mode != 2);

            if (mode == 0) {
                if (isEditModeActive) {
                    if (document.getDocAider().getSelectedShape() != null) {
                        showBottomBar(true);
                    }
                    binding.llEdit.setVisibility(View.VISIBLE);
                }
                document.getDocAider().refreshState();
                ActionManager history = document.getDocAider().getActionStack();
                if (history != null) {
                    // The undo and redo buttons are refreshed from the history through fileLive.
                    viewModel.getFileLive().setValue(new BoolPair(history.canUndo(), history.canRedo()));
                }
            } else if (mode == 1) {
                actionViewModel.resetMenu();
                if (isEditModeActive) {
                    hideBottomBar(true);
                    collapseBottomSheet();
                    binding.constraintDocumentOpe.setVisibility(View.GONE);
                    binding.llEdit.setVisibility(View.GONE);
                }
                binding.layoutShowPageMenu.ivUndo.setVisibility(View.GONE);
                binding.layoutShowPageMenu.viewUndo.setVisibility(View.GONE);
                binding.layoutShowPageMenu.ivRedo.setVisibility(View.GONE);
                binding.layoutShowPageMenu.viewRedo.setVisibility(View.GONE);
                document.getDocAider().refreshState();
            }
        } catch (Exception e) {
            CrashReport.postException(8, "MindMapFragment Exception", e.getMessage(), e.fillInStackTrace().getMessage(), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().cancelWriteTimer();
        TaskManager.getInstance().clearListener();
        EDCanvasView canvas = canvasView;
        if (canvas != null) {
            canvas.clearCache(true);
            canvasView.clearHistory();
            canvasView.release();
        }

        TipPopup tip = tipPopup;
        if (tip != null) {
            tip.dismissPopup();
        }

        ColorPickerDialog picker = colorPicker;
        if (picker != null) {
            picker.dialog.dismiss();
        }

        viewModel.voiceRecognizer.reset();

        AudioRecorder.getInstance().release();

        AiChatViewModel ai = aiViewModel;
        if (ai != null) {
            Observer observer = aiResultObserver;
            if (observer != null) {
                ai.chatController.messages.removeObserver(observer);
            }
        }
    }

    public final void checkEditIntro() {
        // A stored 1 means the intro was already shown, so the canvas is told it finished.
        if (((Integer) PrefsUtils.getDefaultValue(requireContext(), "is_show_intro_edit", 0)).intValue() == 1) {
            canvasView.onIntroFinished();
            return;
        }

        viewModel.getShowIntro().setValue(Boolean.TRUE);
    }

    /**
     * The intro is skipped when the DeviceState flag is set with a Korean app language, or when it
     * was already shown. The steps run topic, insert more, page set, save, and each click shows
     * the next one.
     */
    public final void showEditIntro() {
        int shown = (Integer) PrefsUtils.getDefaultValue(AppController.getAppContext(), "is_show_intro_edit", 0);
        String region = AppController.getApplication().getLanguageCode();
        if (DeviceState.getInstance().isMindMasterGFlag() && Language.KR.getCode().equals(region) || shown == 1) {
            canvasView.onIntroFinished();
            return;
        }
        // The locked orientation holds for the whole intro and is replaced by the user's choice
        // when the last step is clicked.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        IntroConfig.init(requireContext());
        IntroSettings.scale = 2.0F;
        MaterialIntroImageView.Builder saveBuilder = new MaterialIntroImageView.Builder(requireActivity());
        saveBuilder.setImage(R.drawable.icon_intro_doc_ope);
        saveBuilder.enableDotAnimation(true);
        FocusGravity focusGravity = FocusGravity.CENTER;
        saveBuilder.setFocusGravity(focusGravity);
        saveBuilder.setTipPosition(3);
        FocusType focus = FocusType.ALL;
        saveBuilder.setFocusType(focus);
        saveBuilder.setDelayMillis(400);
        saveBuilder.setAnimationDuration(800);
        saveBuilder.enableFadeAnimation(true);
        saveBuilder.performClick(false);
        ShapeType shapeType = ShapeType.CIRCLE;
        saveBuilder.setShapeType(shapeType);
        saveBuilder.setTarget(binding.layoutShowPageMenu.viewIntroPageOpe);
        saveBuilder.setListener(new IntroListener() {
            @Override
            public void onIntroClicked(String usageId) {
                // The last step shows the voice tip after 50 ms, marks the intro as shown,
                // restores the user's orientation and tells the canvas the intro finished.
                showVoiceTip(50);
                PrefsUtils.putDefaultValue(requireContext(), "is_show_intro_edit", 1);
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                canvasView.onIntroFinished();
            }
        });
        saveBuilder.setUsageId("insert_doc_save");
        MaterialIntroImageView saveIntro = saveBuilder.build();
        MaterialIntroImageView.Builder pageSetBuilder = new MaterialIntroImageView.Builder(requireActivity());
        pageSetBuilder.setImage(R.drawable.icon_intro_pageset);
        pageSetBuilder.enableDotAnimation(true);
        pageSetBuilder.setFocusGravity(focusGravity);
        pageSetBuilder.setTipPosition(3);
        pageSetBuilder.setFocusType(focus);
        pageSetBuilder.setDelayMillis(400);
        pageSetBuilder.setAnimationDuration(800);
        pageSetBuilder.enableFadeAnimation(true);
        pageSetBuilder.performClick(false);
        pageSetBuilder.setShapeType(shapeType);
        pageSetBuilder.setTarget(binding.layoutShowPageMenu.viewIntroPageSet);
        pageSetBuilder.setListener(new IntroListener() {
            @Override
            public void onIntroClicked(String usageId) {
                MaterialIntroImageView view = saveIntro;
                if (view != null) {
                    view.show(requireActivity());
                }
            }
        });
        pageSetBuilder.setUsageId("insert_pageset");
        MaterialIntroImageView pageSetIntro = pageSetBuilder.build();
        MaterialIntroImageView.Builder insertMoreBuilder = new MaterialIntroImageView.Builder(requireActivity());
        insertMoreBuilder.setImage(R.drawable.icon_intro_insert_more);
        insertMoreBuilder.enableDotAnimation(true);
        insertMoreBuilder.setFocusGravity(focusGravity);
        insertMoreBuilder.setTipPosition(3);
        insertMoreBuilder.setFocusType(focus);
        insertMoreBuilder.setDelayMillis(400);
        insertMoreBuilder.setAnimationDuration(200);
        insertMoreBuilder.enableFadeAnimation(true);
        insertMoreBuilder.performClick(false);
        insertMoreBuilder.setShapeType(shapeType);
        insertMoreBuilder.setTarget(binding.layoutShowPageMenu.viewIntroAddOther);
        insertMoreBuilder.setListener(new IntroListener() {
            @Override
            public void onIntroClicked(String usageId) {
                MaterialIntroImageView view = pageSetIntro;
                if (view != null) {
                    view.show(requireActivity());
                }
            }
        });
        insertMoreBuilder.setUsageId("insert_more");
        MaterialIntroImageView insertMoreIntro = insertMoreBuilder.build();
        MaterialIntroImageView.Builder topicBuilder = new MaterialIntroImageView.Builder(requireActivity());
        topicBuilder.setImage(R.drawable.icon_intro_insert_topic);
        topicBuilder.enableDotAnimation(true);
        topicBuilder.setFocusGravity(focusGravity);
        topicBuilder.setTipPosition(1);
        topicBuilder.setFocusType(focus);
        topicBuilder.setDelayMillis(400);
        topicBuilder.setAnimationDuration(800);
        topicBuilder.enableFadeAnimation(true);
        topicBuilder.performClick(false);
        topicBuilder.setShapeType(shapeType);
        topicBuilder.setTarget(binding.viewIntroAddTopic);
        topicBuilder.setListener(new IntroListener() {
            @Override
            public void onIntroClicked(String usageId) {
                MaterialIntroImageView view = insertMoreIntro;
                if (view != null) {
                    view.show(requireActivity());
                }
            }
        });
        topicBuilder.setUsageId("insert_topic");
        topicBuilder.build().show(requireActivity());
    }

    /**
     * Shows the panel, starts the wave animation and starts a 60-second countdown, whose onStart
     * callback begins recording.
     */
    public final void showVoicePanel() {
        binding.constraintRecord.setVisibility(View.VISIBLE);
        binding.ivVoiceWave.start();
        binding.tvCountTime.start(60);
    }

    public final void hideVoicePanel() {
        binding.constraintRecord.setVisibility(View.GONE);
        binding.ivVoiceWave.stop();
        binding.tvCountTime.stop();
    }

    /**
     * Scaling keeps the voice button's place in the layout while it is hidden.
     */
    public final void showVoiceButton() {
        binding.ivAddVoice.setScaleX(1.0F);
        binding.ivAddVoice.setScaleY(1.0F);
    }

    public final void hideVoiceButton() {
        binding.ivAddVoice.setScaleX(0.0F);
        binding.ivAddVoice.setScaleY(0.0F);
    }

    public final void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(canvasView.getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Closes the menu, bar, sheet and edit before the dialog opens, then hides the bubble when
     * there is a document.
     */
    public final void openTemplateDialog(int type) {
        actionViewModel.resetMenu();
        hideBottomBar(true);
        collapseBottomSheet();
        canvasView.finishEditing();
        showTemplateDialog(type);
        BackgroundController document = getDocument();
        if (document == null) {
            return;
        }
        document.getDocAider().hideBubble();
    }

    /**
     * Applies the theme store's current theme to the page, as the theme panel does
     * (ThemeFragment.onThemeClicked, EditorController.applyStyle). Skipped while the selection tool
     * is active. The page's own formats that the theme would overwrite (page.needsRefresh: shape
     * styles and text runs with resetStyle, branch styles with resetLayout) decide whether to ask.
     */
    public final void applyMapTheme(boolean resetStyle, boolean resetLayout) {
        canvasView.finishEditing();
        BackgroundController document = getDocument();
        if (document != null && document.getDocAider() != null
                && (document.getDocAider().getEditor() == null || !document.getDocAider().getEditor().hasPendingEdit())) {
            DiagramPage page = document.getDocAider().getCurrentPage();
            Theme theme = document.getThemeStore().getCurrentTheme();
            if (page == null || theme == null) {
                return;
            }
            int themeId = theme.getThemeId();
            boolean hasCustomStyle = page.needsRefresh(resetStyle, resetLayout, resetStyle);
            // Re-applying the page's current theme needs no prompt; custom styles stay when the
            // setting asks for it.
            if (page.getThemeId() == themeId) {
                document.getDocAider().applyStyle(themeId, !(hasCustomStyle && ThemeConfig.keepCustom));
                return;
            }
            // A different theme over custom styles asks first: confirm covers them (apply to
            // all), keep part leaves them. Without custom styles it covers directly.
            if (hasCustomStyle) {
                PasswordDialog tipFragment = PasswordDialog.newInstance(2);
                tipFragment.setTitleText(getString(R.string.tip_cover_with_theme));
                tipFragment.setConfirmText(getString(R.string.tip_cover));
                tipFragment.setCancelText(getString(R.string.tip_keep_part));
                tipFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        document.getDocAider().applyStyle(themeId, true);
                    }
                });
                tipFragment.setCancelListener(new PasswordDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        document.getDocAider().applyStyle(themeId, false);
                    }
                });
                // The dialog is shown through the parent fragment manager, and each choice applies
                // the new theme id with or without covering custom styles.
                tipFragment.show(getParentFragmentManager(), "tipDetermineFragment");
            } else {
                document.getDocAider().applyStyle(themeId, true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        pageListener.onKeyboardClose();
        screenWidth = ScreenUtils.getScreenWidth(AppController.getAppContext());
        editorHeight = screenHeight = ScreenUtils.getScreenHeight(AppController.getAppContext());
        EDCanvasView canvas = canvasView;
        if (canvas == null) {
            return;
        }
        canvas.finishEditing();
        canvasView.setScreenWidth(screenWidth);
        canvasView.setScreenHeight(screenHeight);
        viewModel.getBottomSheetState().setValue(0);

        if (orientation == getResources().getConfiguration().orientation) {
            return;
        }

        orientation = getResources().getConfiguration().orientation;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = canvasView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            canvasView.setLayoutParams(layoutParams);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = canvasView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            canvasView.setLayoutParams(layoutParams);
        }
    }

    /**
     * The preview is updated only on the EDCanvasView implementation and only for non-empty
     * content. The chat session writes the generated text into the map itself; the preview
     * brings the topic being written (the message's point, its id) into view.
     */
    public final void updateGeneratingPreview(ChatController.ChatMessage msg) {
        if (canvasView.getView() instanceof EDCanvasView) {
            EDCanvasView edCanvasView = (EDCanvasView) canvasView.getView();
            BackgroundController document = PageManager.getCurrentPage();
            if (document != null && !TextUtils.isEmpty(msg.getContent())) {
                edCanvasView.showGeneratedTopic(document
                        .getDocAider()
                        .getCurrentPage()
                        .getTopicById(msg.getPoint()));

                document
                        .getDocAider()
                        .getCurrentPage()
                        .setPreviewMode(false);

                canvasView.getView().invalidate();
            }
        }
    }

    public final void finishGenerate(ChatController.ChatMessage msg)
    {
        // Status 1, once the controller no longer streams: AI mode goes back to 0, the AI state
        // resets and the bar hides after 3000 ms.
        if (msg.getType() == 1) {
            if (!aiViewModel.chatController.isStreaming()) {
                binding.layoutTipGeneratedText.constraintTipGeneratedError.postDelayed(() -> {
                    hideGeneratingBarAfterStream();
                }, 3000L);
                viewModel.applyLayoutState(0);
                // 关闭AI
                aiViewModel.chatController.release();
            }
            return;
        }

        // Types 2 and -3 relay out and refresh the page, and type 2 also brings the current topic
        // into view. Every other type shows the error bar. Either way, AI mode ends, the
        // controller is released, and -5 also marks the session forbidden.
        shapeEditView.setVisibility(View.GONE);
        if (msg.getType() != 2 && msg.getType() != -3) {
            binding.layoutTipGeneratedText.constraintTipGeneratedError.setVisibility(View.VISIBLE);
        } else {
            BackgroundController document = PageManager.getCurrentPage();
            if (document != null) {
                DiagramPage page = document.getDocAider().getCurrentPage();
                MapLayoutHelper.relayoutMap(page);
                page.refreshLayout();
                document.getDocAider().refreshLayout();
                document.getDocAider().refreshView();
                // 添加AI创建的节点元素
                if (msg.getType() == 2) {
                    Topic topic = document.getDocAider().getCurrentTopic();
                    if (topic != null && canvasView.getView() instanceof EDCanvasView) {
                        ((EDCanvasView) canvasView.getView()).showGeneratedTopic(topic);
                    }
                }
            }
        }

        binding.layoutTipGeneratedText.constraintTipGeneratedError.postDelayed(() -> {
            hideGeneratingBarAfterFinish();
        }, 3000L);

        viewModel.applyLayoutState(0);
        // 关闭AI
        aiViewModel.chatController.release();
        if (msg.getType() == -5) {
            aiViewModel.chatController.markForbidden();
        }
    }

    /**
     * Only type 1 changes the status text. formatType 0 or 21 and 1 or 20 share texts; 3 and 8 set
     * their text directly; 2, 4 and 5 have their own; any other value gets the mind-map text.
     */
    public final void updateGeneratingText(int type, int formatType)
    {
        if (type == 1) {
            String formatText;
            if (formatType == 0 || formatType == 21) {
                formatText = AppController.getLocalizedString(R.string.tip_generated_intelligent_lenovo);
            } else if (formatType == 1 || formatType == 20) {
                formatText = AppController.getLocalizedString(R.string.tip_generated_one_click);
            } else if (formatType == 2) {
                formatText = AppController.getLocalizedString(R.string.tip_generated_note);
            } else if (formatType == 3) {
                binding.layoutTipGeneratedText.tvGeneratedLoad.setText(getContext().getString(R.string.tip_ai_help_you_polish));
                return;
            } else if (formatType == 8) {
                binding.layoutTipGeneratedText.tvGeneratedLoad.setText(getContext().getString(R.string.tip_ai_help_you_steamline));
                return;
            } else if (formatType == 4) {
                formatText = AppController.getLocalizedString(R.string.tip_generated_translate);
            } else if (formatType == 5) {
                formatText = AppController.getLocalizedString(R.string.tip_generated_tarot);
            } else {
                formatText = AppController.getLocalizedString(R.string.tip_generated_mind);
            }

            binding.layoutTipGeneratedText.tvGeneratedLoad.setText(AppController.getLocalizedString(R.string.tip_generated_now_format, formatText));
        }
    }

    /**
     * Invalid messages are dropped. The status text always updates; tips and the finish step run
     * only while AI mode (mode 2) is on.
     */
    public final void onGenerateResult(ChatController.ChatMessage msg)
    {
        if (!msg.isFlagged()) {
            return;
        }

        // 根据 不同的类型显示不同提示
        updateGeneratingText(msg.getType(), msg.getChatType());

        if (!isAiModeActive()) {
            return;
        }

        switch (msg.getType()) {
            case -5:
                showGeneratingTip(getString(R.string.tip_generated_forbidden_hint));
                break;
            case -4:
                showGeneratingTip(getString(R.string.tip_generated_off));
                break;
            case -3:
                AiRouter.showRechargeDot(getChildFragmentManager(), msg.getChatType());
                break;
            case -2:
                // 内容非法
                showGeneratingTip(getString(R.string.tip_generated_illegal));
                break;
            case -1:
                showGeneratingTip(getString(R.string.tip_generated_error));
                break;
            case 0:
                showGeneratingTip(getString(R.string.tip_generated_timeout));
                break;
            case 1:
                // 生成中
                updateGeneratingPreview(msg);
                break;
            case 2:
                // 发送完成
                showGeneratingTip(getString(R.string.tip_ai_finish_output));

                Analytics.trackEvent("S_Add_GPT", "S_GPT_Success", "Topic");
                break;
            case 3:
                // 没有内容
                showGeneratingTip(getString(R.string.tip_generated_empty_content));
                break;
            default:
                break;
        }

        // Runs for every message that reaches this point, including types without a case, so the
        // finish step decides what ends.
        finishGenerate(msg);
    }

    /**
     * Shown at most once, and only in the idle view state. The Timer fires after delay ms, then
     * the popup is built on the main thread through a post and marked as shown.
     */
    public final void showVoiceTip(int delay)
    {
        // 启动引导
        if (((Integer) PrefsUtils.getDefaultValue(requireContext(), "show_insert_with_voice_tip", 0)).intValue() == 1) {
            return;
        }

        if (!LayoutState.isViewStateIdle()) {
            return;
        }

        actionViewModel.resetMenu();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                binding.getRoot().post(new Runnable() {
                    @Override
                    public void run() {
                        VoiceTipPopup voiceTip = new VoiceTipPopup(binding.ivAddVoice);
                        voiceTip.setText(getString(R.string.tip_input_voice_popup));
                        voiceTip.setTextSize(12);
                        voiceTip.setTextColor(getResources().getColor(R.color.text_color_default));
                        voiceTip.setTextPadding(14);
                        voiceTip.setTextGravity(Gravity.CENTER);
                        voiceTip.setCornerRadius(4);
                        voiceTip.setGravity(Gravity.BOTTOM);
                        voiceTip.setBackgroundColor(Color.WHITE);
                        voiceTip.setShadowColor(Color.parseColor("#33000000"));
                        voiceTip.setArrowWidth(6);
                        voiceTip.setArrowHeight(4);
                        voiceTip.setMargin(8);
                        voiceTip.setArrowDirection(0);
                        voiceTip.setOffsetX(6);
                        voiceTip.setOffsetY(65);
                        voiceTip.setPaddingHorizontal(0);
                        voiceTip.setPaddingVertical(0);
                        // 设置是否显示箭头
                        voiceTip.setShowArrow(false);
                        // 设置是否可以自动消失
                        voiceTip.setAutoDismiss(false);
                        tipPopup = voiceTip;
                        tipPopup.setOutsideTouchable(false);
                        tipPopup.setDimEnabled(true);
                        tipPopup.showTip();

                        PrefsUtils.putDefaultValue(requireContext(), "show_insert_with_voice_tip", 1);
                    }
                });

            }
        }, delay);

    }

    /**
     * Only acts in the idle view state while the bar is hidden. An animated show slides the bar
     * back to translation 0, which reverses hideBottomBar's slide.
     */
    public void showBottomBar(boolean animated) {
        if (!LayoutState.isViewStateIdle()) {
            return;
        }
        if (binding.constraintDocumentOpe.getVisibility() == View.VISIBLE) {
            return;
        }
        if (binding.constraintDocumentOpe.getVisibility() != View.VISIBLE) {
            binding.constraintDocumentOpe.setVisibility(View.VISIBLE);
        }
        if (animated) {
            binding.constraintDocumentOpe.animate()
                    .translationY(0.0F)
                    .setDuration(100L)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            binding.constraintDocumentOpe.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
    }

    /**
     * Does nothing without an overlay controller. Otherwise it opens the editor on the shape and
     * scrolls it into view without animation.
     */
    public final void editShape(DiagramShape shape) {
        if (canvasView.getEDShapeEditController() != null) {
            canvasView.getEDShapeEditController().editShape(shape);
            scrollToEditingShape(false);
        }
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Runs the task at once while the fragment is resumed, else when it next reaches RESUMED.
     */
    public void runWhenResumed(Runnable runnable) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            runnable.run();
            return;
        }
        getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // The observer removes itself before running the task, so the task runs on one
                    // resume only.
                    source.getLifecycle().removeObserver(this);
                    runnable.run();
                }
            }
        });
    }

    /**
     * Slides the view vertically to the given translation.
     */
    public void translateView(View view, int translationY) {
        view.animate().translationY(translationY).setDuration(200).start();
    }

    /**
     * AI mode is mode 2 of the opacity live data: set when a generation starts, back to 0 when it
     * ends or is stopped.
     */
    public boolean isAiModeActive() {
        Integer mode = viewModel.getOpacityLive().getValue();
        return mode != null && mode == 2;
    }

}
