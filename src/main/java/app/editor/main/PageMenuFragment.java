/*
 * Drives the editor's page menu panel. It shows and renames the open file's title, keeps the
 * free-floating and overlap layout switches and their popup tips in step with the editor, and
 * routes menu taps to two activity-scoped ViewModels. initPresenter fetches those ViewModels,
 * bindEvents observes them to refresh labels, night colours and image-extract visibility, and
 * onViewCreated wires clicks, switches and the keyboard detector. A rename goes from the title
 * field's editor action into renameFile's checks, then either straight into applyRename or through
 * a cloud-list reload whose result observer calls applyRename. applyRename does the storage and
 * cloud work on TaskExecutor, and onRenameSuccess brings the result back to the main thread.
 */
package app.editor.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.custom_view.SlideSwitchPro;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.livedata.LiveDataBus;
import app.analytics.Analytics;
import app.thread.TaskExecutor;
import app.icons.LayoutState;
import app.model.holder.FileEntryHolder;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.cloud.file.CloudFileResult;
import app.member.order.VipLimitChecker;
import app.ui.binding.PageMenuBinding;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ui.decor.KeyboardHeightDetector;
import account.password.ui.UserSession;
import app.editor.fragment.StyleViewModel;
import app.ai.route.ImageViewModel;
import app.publish.cloud.ExportSetDialog;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.MediaSaver;
import app.main.util.NetworkUtils;
import app.util.PrefsUtils;
import app.util.TextUtil;
import app.common.ToastUtils;

import java.util.List;
import java.util.function.Consumer;

/**
 * 页面菜单：标题重命名、布局开关及文件相关操作
 */
public class PageMenuFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * View binding inflated in onCreateView; every UI method here dereferences it without a null
     * check except the image-delete observer.
     */
    public PageMenuBinding binding;
    /**
     * Activity-scoped ViewModel that supplies title, night mode, encryption, layout mode, rename
     * transfer results and the cloud-list presenters.
     */
    public StyleViewModel editorViewModel;
    /**
     * Activity-scoped ViewModel for menu navigation; resetMenu is the usual end of a tap in
     * onClick.
     */
    public ImageViewModel menuViewModel;
    /**
     * Last cloud folder listing received by the list observer. It stays null until the first
     * result arrives, and renameFile uses that null to decide whether to reload before renaming.
     */
    public List<CloudMapFileVO> cloudFiles;
    /**
     * Pending rename target. It is set by renameFile once the typed name passes its checks and
     * cleared after applyRename runs, so it is non-null only while a rename waits for a list
     * result.
     */
    public CloudMapFileVO currentFile;
    /**
     * Created in onViewCreated but registered lazily, on the title field's first focus, and
     * unregistered when the keyboard closes or the view is destroyed.
     */
    public KeyboardHeightDetector keyboardDetector;
    /**
     * True while the last reported keyboard height was above zero; used to detect the
     * shown-to-hidden transition.
     */
    public boolean keyboardShown = false;
    /**
     * Guards against registering the detector twice, and tells onDestroyView whether an unregister
     * is owed.
     */
    private boolean keyboardRegistered = false;
    /**
     * Built once by initTipPopup and reused for both help icons; the text and the arrow position
     * are rewritten on each show.
     */
    public PopupWindow tipPopup;
    public ViewGroup tipView;

    /**
     * Arguments are an empty Bundle, so the fragment carries no state through recreation beyond
     * what its ViewModels hold.
     */
    public static PageMenuFragment newInstance() {
        Bundle args = new Bundle();
        PageMenuFragment fragment = new PageMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindEvents() {
        // All observers use the view lifecycle owner, so they stop with onDestroyView and are
        // added again when the view is recreated.
        LiveDataBus.get().with("bus_key_subscription_change").observe(getViewLifecycleOwner(), this::onSubscriptionChanged);
        LiveDataBus.get().with("bus_key_set_overlap", Boolean.class).observe(getViewLifecycleOwner(), this::onOverlapChanged);
        // After an image is deleted, the extract item is re-evaluated. This is posted to the
        // item's view so the image count is read on a later main-thread pass, and only while the
        // fragment is resumed and bound.
        LiveDataBus.get().with("bus_key_image_delete", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (isResumed() && binding != null) {
                    binding.imageExtractItem.post(new Runnable() {
                        @Override
                        public void run() {
                            updateImageExtractItem();
                        }
                    });
                }
            }
        });

        // A layout mode change can flip either switch, so both are re-read from the editor.
        editorViewModel.modeEvent().observe(getViewLifecycleOwner(), this::onLayoutModeChanged);
        editorViewModel.getOpacityLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // Opacity 0 shows the read-mode label; any other value shows the edit-only label.
                binding.readModeText.setText(value == 0 ? AppController.getLocalizedString(R.string.read_mode) : AppController.getLocalizedString(R.string.tip_edit_only_mode));
            }
        });

        editorViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyNightMode(aBoolean);
            }
        });
        editorViewModel.getEncryptLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // true means the document is encrypted, so the button offers decrypting; false
                // offers encrypting.
                binding.encryptText.setText(aBoolean ? AppController.getLocalizedString(R.string.tip_menu_decrypt) : AppController.getLocalizedString(R.string.tip_menu_encrypt));
            }
        });
        editorViewModel.getPageState().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String name) {
                binding.titleText.setText(name);
            }
        });

        // A menu event at position 0 re-checks the image-extract item. Any other position calls
        // switchTitleMode(-1), for which neither branch of that method runs, so the title views
        // are left as they are.
        menuViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent menuEvent) {
                // Events arriving while the fragment is not resumed are dropped rather than
                // queued.
                if (!isResumed()) return;
                if (menuEvent.getMenuPosition() != 0) {
                    switchTitleMode(-1);
                } else {
                    updateImageExtractItem();
                }
            }
        });
        // Result of the cloud move started by applyRename's transferFile call; success follows the
        // same path as a local-only rename.
        editorViewModel.getStyleController().getTransferResult().observe(getViewLifecycleOwner(), new Observer<FileEntryHolder>() {
            @Override
            public void onChanged(FileEntryHolder entryHolder) {
                //as a presenter, listen state of view model to update view
                if (entryHolder.isSuccess()) {
                    onRenameSuccess();
                } else {
                    ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_rename_fail), false);
                }
            }
        });
        // The editor's list of the open file's cloud folder: one presenter per cloud type, as
        // CloudSaveManager.updateLocalRecord picks them.
        Observer<CloudFileResult> fileListObserver = new Observer<CloudFileResult>() {
            @Override
            public void onChanged(CloudFileResult result) {
                // Each list result stores the files and runs applyRename with whatever text is in
                // the title field at that moment. The presenters also reload after each save, so
                // only once renameFile has set currentFile does a result go on to applyRename.
                cloudFiles = result.getItems();
                // With no pending rename, a result only refreshes cloudFiles. With one, the
                // pending rename runs against the fresh list and is then cleared, so a later
                // reload cannot repeat it.
                if (currentFile != null) {
                    applyRename();
                    currentFile = null;
                }
            }
        };
        // The same observer is attached to all three presenters, so whichever one reloads feeds
        // cloudFiles and any pending rename.
        editorViewModel.undoStack.getResults().observe(getViewLifecycleOwner(), fileListObserver);
        editorViewModel.redoStack.getResults().observe(getViewLifecycleOwner(), fileListObserver);
        editorViewModel.fontPicker.getResults().observe(getViewLifecycleOwner(), fileListObserver);
        editorViewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape selected) {
                // Nothing selected (null) shows the toggle-level entry and its divider; a selected
                // shape hides both.
                binding.tvToggleLevel.setVisibility(selected == null ? View.VISIBLE : View.GONE);
                binding.viewTogle.setVisibility(selected != null ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void onSubscriptionChanged(Object o) {
        updateSubscriptionViews();
    }

    private void onOverlapChanged(Boolean aBoolean) {
        refreshLayoutSwitches();
    }

    private void onLayoutModeChanged(Integer mode) {
        refreshLayoutSwitches();
    }

    @Override
    public void initPresenter() {
        // bindEvents dereferences these two fields, so they have to be set before it runs.
        editorViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        menuViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        // The binding is created here, so any method touching it is valid only between this call
        // and the view's destruction.
        binding = PageMenuBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toggle-level row is hidden whenever DeviceState reports isMindMasterGFlag.
        binding.llToggleLevel.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.GONE : View.VISIBLE);
        binding.renameButton.setOnClickListener(this);
        binding.constraintMenuEncrypt.setOnClickListener(this);
        binding.shareItem.setOnClickListener(this);
        binding.publishItem.setOnClickListener(this);
        binding.constraintMenuSearch.setOnClickListener(this);
        binding.constraintMenuPage.setOnClickListener(this);
        binding.constraintMenuReadMode.setOnClickListener(this);
        binding.constraintMenuHistory.setOnClickListener(this);
        binding.imageExtractItem.setOnClickListener(this);
        binding.constraintToUnlock.setOnClickListener(this);
        binding.overlapHelp.setOnClickListener(this);
        binding.freeFloatingHelp.setOnClickListener(this);
        binding.tvToggleLevel.setOnClickListener(this);

        // Each switch callback writes the setting to the current page's editor. Exceptions, for
        // example when no page is open, are swallowed, and because the tracking sits in finally
        // the event is still logged.
        binding.freeFloatingSwitch.setSlideListener(new SlideSwitchPro.SlideListener() {
            @Override
            public void open() {
                try {
                    PageManager.getCurrentPage().getEditor().setMapSetting(true);
                } catch (Exception ignored) {
                } finally {
                    Analytics.trackEventPair(getContext(), "S_FlexibleTopic", "S_FlexibleTopic", "open");
                }
            }

            @Override
            public void close() {
                try {
                    PageManager.getCurrentPage().getEditor().setMapSetting(false);
                } catch (Exception ignored) {
                } finally {
                    Analytics.trackEventPair(getContext(), "S_FlexibleTopic", "S_FlexibleTopic", "close");
                }
            }
        });

        // Same pattern as the free-floating switch, but it goes through the editor's
        // setLockedAsync; refreshLayoutSwitches reads the result back through isDocLocked.
        binding.overlapSwitch.setSlideListener(new SlideSwitchPro.SlideListener() {
            @Override
            public void open() {
                try {
                    PageManager.getCurrentPage().getEditor().setLockedAsync(true);
                } catch (Exception ignored) {
                } finally {
                    Analytics.trackEventPair(getContext(), "S_Overlap", "S_Overlap", "open");
                }
            }

            @Override
            public void close() {
                try {
                    PageManager.getCurrentPage().getEditor().setLockedAsync(false);
                } catch (Exception ignored) {
                } finally {
                    Analytics.trackEventPair(getContext(), "S_Overlap", "S_Overlap", "close");
                }
            }
        });

        binding.titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done, Go and Next IME actions, or a hardware Enter key-down, submit the
                // new title. The handler returns true to consume the action, even when it is
                // refused for lack of network.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (actionId == EditorInfo.IME_NULL && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //键盘enter事件
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        showToastMessage(getString(R.string.tip_please_try_again_at_network));
                        return true;
                    }
                    renameFile();
                    return true;
                }
                return false;
            }
        });
        binding.titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The first focus registers the keyboard detector; the height listener below
                // undoes this when the keyboard closes.
                if (hasFocus && !keyboardRegistered) {
                    keyboardDetector.register();
                    keyboardRegistered = true;
                }
            }
        });

        // Starts with the plain title showing. This runs before keyboardDetector exists, which is
        // fine because switchTitleMode(0) only hides the keyboard.
        closeTitleEdit();
        updateSubscriptionViews();
        // The detector is built after the focus listener is set, but the listener reads the field
        // only on focus, which cannot happen before the view is shown.
        keyboardDetector = new KeyboardHeightDetector(view, requireActivity());
        keyboardDetector.setListener(new KeyboardHeightDetector.KeyboardHeightListener() {
            @Override
            public void onHeightChanged(int height) {
                // Example: heights 0 then 300 set keyboardShown true; a following 0 clears focus,
                // unregisters the detector and returns to the plain title. The line below then
                // keeps keyboardShown false.
                if (keyboardShown && height == 0) {
                    binding.titleEdit.clearFocus();
                    keyboardDetector.unregister();
                    keyboardRegistered = false;
                    closeTitleEdit();
                    keyboardShown = false;
                }
                keyboardShown = height > 0;
            }
        });
        // Initial state of items that otherwise change only through bus or ViewModel events.
        updateImageExtractItem();
        updateCloudFileViews();

        initTipPopup();
    }

    //同步自由布局、主题重叠开关状态
    public final void refreshLayoutSwitches() {
        // Free-floating mirrors the editor's isDocumentDirty and overlap mirrors isDocLocked. With
        // no current page the exception is swallowed and the switches keep their last state.
        try {
            binding.freeFloatingSwitch.setState(PageManager.getCurrentPage().getEditor().isDocumentDirty());
            binding.overlapSwitch.setState(PageManager.getCurrentPage().getEditor().isDocLocked());
        } catch (Exception ignored) {
        }
    }

    public final void initTipPopup() {
        // Lazy, one-time setup; later calls return at once, so the same popup and tipView survive
        // repeated calls.
        if (tipPopup == null) {
            tipPopup = new PopupWindow();
            tipPopup.setTouchable(true);
            tipPopup.setOutsideTouchable(true);
            Drawable dw = ContextCompat.getDrawable(getContext(), R.drawable.alpha_none);
            tipPopup.setBackgroundDrawable(dw);
            tipView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.popup_menu_tip, null, false);
            tipPopup.setContentView(tipView);
            tipPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            tipPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Any touch delivered to the popup deselects both help icons and dismisses it.
            // Returning false lets the touch continue to its normal target.
            tipPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    binding.overlapHelp.setSelected(false);
                    binding.freeFloatingHelp.setSelected(false);
                    tipPopup.dismiss();
                    return false;
                }
            });
            // The tip's content box can change size when its text changes; onTipLayoutChange then
            // repositions it and shows the popup again.
            tipView.findViewById(R.id.ll_tip_content).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    onTipLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }
            });
        }
    }

    /**
     * With no open page the item keeps its current visibility.
     */
    public final void updateImageExtractItem() {
        BackgroundController subject = PageManager.getCurrentPage();
        if (subject == null) return;
        DiagramPage imageShape = subject.getEditor().getCurrentPage();
        // The extract entry appears only when the editor's current page holds at least one image.
        // The VIP badge on it is shown only to users without a subscription.
        if (imageShape != null && imageShape.getImageCount() > 0) {
            binding.imageExtractItem.setVisibility(View.VISIBLE);
            if (VipLimitChecker.hasSubscription()) {
                binding.ivDownloadImgagsVip.setVisibility(View.GONE);
            }else {
                binding.ivDownloadImgagsVip.setVisibility(View.VISIBLE);
            }
        } else {
            binding.imageExtractItem.setVisibility(View.GONE);
        }

    }

    public final void onRenameSuccess() {
        // Posted to the title view because applyRename calls this from a TaskExecutor thread, and
        // toasts and view changes must run on the main thread.
        binding.titleText.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_rename_success), false);
                switchTitleMode(0);
            }
        });
    }

    /**
     * 编辑框显示时退出编辑
     */
    public final void closeTitleEdit() {
        // If the edit field is already hidden nothing happens, so the keyboard is not touched.
        if (binding.titleEdit.getVisibility() == View.GONE) return;
        switchTitleMode(0);
    }

    /**
     * 执行编辑
     *
     * @param position 1 显示编辑输入框 0是显示默认标题
     */
    public final void switchTitleMode(int position) {
        // 0 shows the plain title and 1 shows the edit field; both refill the title, the edit text
        // and the page state from the file's current display name. -1 skips the views and the
        // keyboard.
        if (position > -1) {
            binding.titleText.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
            binding.titleEdit.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            binding.renameButton.setEnabled(position == 0);

            // Without an open page it returns before the focus and keyboard steps, so the field
            // can become visible without the keyboard opening.
            BackgroundController subject = PageManager.getCurrentPage();
            if (subject == null) return;
            editorViewModel.getPageState().updateName(subject.getFile().getFileDisplayName());
            binding.titleText.setText(subject.getFile().getFileDisplayName());
            binding.titleEdit.setText(subject.getFile().getFileDisplayName());
        }
        // Selecting all the text lets the first keystroke replace the whole old name.
        if (position == 1) {
            binding.titleEdit.selectAll();
            binding.titleEdit.setFocusable(true);
            binding.titleEdit.requestFocus();
            showKeyboard();
        } else if (position == 0) {
            hideKeyboard();
        }
    }

    /**
     * 切换夜间模式UI
     *
     * @param isNight
     */
    public final void applyNightMode(boolean isNight) {
        // Title text switches between white and black; the rename icon between white and grey.
        int fontColor1 = isNight ? R.color.fill_color_ffffff : R.color.fill_color_000000;
        binding.titleText.setTextColor(getColorById(fontColor1));
        binding.titleEdit.setTextColor(getColorById(fontColor1));
        binding.renameButton.setColorFilter(getColorById(isNight ? R.color.fill_color_ffffff : R.color.fill_color_909090));

        // Three shared styling rules, applied below to the menu's labels, icon tints and icon
        // backgrounds in both menu sections.
        Consumer<TextView> nightFontColor = (v) -> {
            v.setTextColor(getColorById(isNight ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        };
        Consumer<ImageView> nightImageColor = (v) -> {
            v.setColorFilter(getColorById(isNight ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        };
        Consumer<View> nightBackground = (v) -> {
            v.setBackgroundResource(isNight ? R.drawable.bg_mind_menu_dark : R.drawable.bg_show_menu);
        };
        ///////////////////////////// 中间菜单
        nightBackground.accept(binding.ivMenuShare);
        nightBackground.accept(binding.encryptIcon);
        nightBackground.accept(binding.ivMenuPublish);
        nightFontColor.accept(binding.encryptText);
        nightFontColor.accept(binding.tvMenuShare);
        nightFontColor.accept(binding.tvMenuPublish);
        nightImageColor.accept(binding.encryptIcon);
        nightImageColor.accept(binding.ivMenuShare);
        nightImageColor.accept(binding.ivMenuPublish);

        ///////////////////////////// 底部菜单
        nightImageColor.accept(binding.imageExtractIcon);
        nightBackground.accept(binding.imageExtractItem);
        nightFontColor.accept(binding.imageExtractText);
        nightBackground.accept(binding.ivMenuSearch);
        nightBackground.accept(binding.ivMenuPage);
        nightBackground.accept(binding.readModeIcon);
        nightBackground.accept(binding.ivMenuHistory);
        nightImageColor.accept(binding.ivMenuSearch);
        nightImageColor.accept(binding.ivMenuPage);
        nightImageColor.accept(binding.readModeIcon);
        nightImageColor.accept(binding.ivMenuHistory);
        nightFontColor.accept(binding.tvMenuSearch);
        nightFontColor.accept(binding.tvMenuPage);
        nightFontColor.accept(binding.readModeText);
        nightFontColor.accept(binding.tvMenuHistory);
        nightFontColor.accept(binding.freeFloatingLabel);
        nightFontColor.accept(binding.overlapLabel);
        nightFontColor.accept(binding.tvHistoryToUnlock);

        // The three dividers use a translucent white in night mode and a translucent black
        // otherwise.
        binding.viewLine.setBackgroundColor(Color.parseColor(isNight ? "#14ffffff" : "#19000000"));
        binding.viewTogle.setBackgroundColor(Color.parseColor(isNight ? "#14ffffff" : "#19000000"));
        binding.viewFloating.setBackgroundColor(Color.parseColor(isNight ? "#14ffffff" : "#19000000"));
        binding.freeFloatingSwitch.setDark(isNight);
        binding.overlapSwitch.setDark(isNight);
    }

    @Override
    public void hideKeyboard() {
        // Without a window token (view not attached) there is nothing to hide from, so the call is
        // skipped.
        if (getContext() != null && binding.titleEdit.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(binding.titleEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 后台刷新云端文件列表中的当前文件
     */
    public final void refreshCloudFileAsync() {
        // Runs refreshCloudFile off the main thread. The rename then resumes in the list observer
        // in bindEvents, not here.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                refreshCloudFile();
            }
        });
    }

    /**
     * 校验输入的名称后执行重命名
     */
    public final void renameFile() {
        // Leaves silently if the fragment is detached, no page is open, or the field has no text
        // object.
        BackgroundController subject = PageManager.getCurrentPage();
        if (getActivity() == null || subject == null || subject.getFile() == null
                || binding.titleEdit.getText() == null)
            return;
        // The field is set only once the name passes the checks below, right before applyRename
        // or the list reload can run.
        CloudMapFileVO currentFile = subject.getFile();
        String editFileName = binding.titleEdit.getText().toString();
        // Comparison is against the raw text, so an unchanged name only closes the menu; typing
        // the same name plus the file suffix gets past this and is stopped later by applyRename's
        // own compare.
        if (editFileName.equals(currentFile.getFileDisplayName())) {
            menuViewModel.resetMenu();
            return;
        }
        // The checks run in a fixed order and the first failure shows its toast and stops: blank,
        // only dots (non-folders), illegal characters, control characters, then length.
        if (TextUtil.isBlank(editFileName)) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_input_filename), false);
            return;
        }
        if (getContext() == null) return;

        if (!currentFile.isFolder() && TextUtil.isOnlyDots(editFileName)) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_cannot_name_dot), false);
            return;
        }
        if (TextUtil.containsIllegalFileChars(editFileName)) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(currentFile.isFolder() ? R.string.tip_file_no_has_especially : R.string.tip_folder_no_has_especially), false);
            return;
        }
        if (TextUtil.containsControlChars(editFileName)) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(currentFile.isFolder() ? R.string.tip_file_cannot_name_emoji : R.string.tip_folder_cannot_name_emoji), false);
            return;
        }
        // The limit counts UTF-16 chars of the raw input: 80 passes, 81 is rejected.
        if (editFileName.length() > 80) {
            //文件名过长
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_too_long_file_name), false);
            return;
        }
        //判断输入框格式
        if (currentFile.isFolder() && editFileName.endsWith(getString(R.string.emmx))) {
            //已经存在文件后缀
            int extIndex = editFileName.lastIndexOf(".");
            // Keeps the text before the last dot. If nothing is left the rename is refused;
            // otherwise the field is rewritten, and applyRename later reads that rewritten field.
            String name = editFileName.substring(0, extIndex);
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_file_name_no_null), false);
                return;
            }
            binding.titleEdit.setText(name);
        }

        // Stores the target for applyRename, which reads the field rather than a parameter.
        this.currentFile = currentFile;
        if (cloudFiles == null) {//文件列表尚未加载，先刷新，加载完成后再重命名
            refreshCloudFileAsync();
        } else {
            applyRename();
            this.currentFile = null;
        }

    }

    /**
     * Requires currentFile to be set; callers clear it right after this returns, so everything the
     * background task needs is copied into locals first.
     */
    public final void applyRename() {
        String modifyName = binding.titleEdit.getText().toString();
        // Old name and old cloud path are captured before the background task overwrites them on
        // the file object.
        final String finalName = currentFile.getFileDisplayName();
        final String newPath1 = currentFile.getFileCloudPath();
        final CloudMapFileVO file = currentFile;
        // Every trailing MapFileUtils.EMMX_SUFFIX is removed, so a name typed with the suffix once or
        // several times ends up bare before it is compared and rebuilt.
        while (modifyName.endsWith(MapFileUtils.EMMX_SUFFIX)) {
            int statId = modifyName.lastIndexOf(MapFileUtils.EMMX_SUFFIX);
            modifyName = modifyName.substring(0, statId);
        }
        //未修改名称或者后缀
        if (finalName.equals(modifyName)) {
            // Example: with display name "Plan", typing "Plan" followed by the suffix strips back
            // to "Plan" and returns here with no toast.
            return;
        }
        // The target path is the old parent directory plus the bare name plus MapFileUtils.EMMX_SUFFIX. A
        // clash is found by exact path match against the loaded cloud list, and null entries in
        // that list are skipped.
        final String newPath = MapFileUtils.getParentPath(currentFile.getFileCloudPath()) + modifyName + MapFileUtils.EMMX_SUFFIX;
        // With a null list, as after an offline reload, no clash check is made and the rename goes
        // ahead.
        if (cloudFiles != null) {
            for (int i = 0; i < cloudFiles.size(); i++) {
                if (cloudFiles.get(i) == null) continue;
                if (cloudFiles.get(i).getFileCloudPath().equals(newPath)) {
                    //重名提示
                    ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_exist_same_file), false);
                    return;
                }
            }
        }
        // Final copy, so the runnable can use the stripped name.
        final String newName = modifyName;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //先更新新的路径和名称
                file.setFileCloudPath(newPath);
                // The file object and the current page's file both get the new path and name, and
                // the page is marked modified, before any storage or network step.
                file.setFileDisplayName(newName);
                file.setShouldRename(false);// 设置非草稿
                if (PageManager.getCurrentPage() != null) {
                    PageManager.getCurrentPage().setModified(true);
                    PageManager.getCurrentPage().getFile().setShouldRename(false);
                    PageManager.getCurrentPage().getFile().setFileCloudPath(newPath);
                    PageManager.getCurrentPage().getFile().setFileDisplayName(newName);
                }
                // Online, the record is written to the DAO that matches its cloud type, type 2 or
                // any other value. Offline, only the in-memory objects change, yet success is
                // still reported.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (file.getCloudType() == 2) {
                        DatabaseManager.getCloudMapDao().update(file);
                    } else {
                        DatabaseManager.getMapFileDao().update(file);
                    }

                    //云端文件，同步重命名
                    if (!TextUtils.isEmpty(file.getFileCloudId())) {
                        // Both paths are formatted for the file's cloud type. The move's outcome
                        // returns through the transfer-result observer, which shows success or the
                        // failure toast.
                        String oldPath = MapFileUtils.formatPath(newPath1, file.getCloudType());
                        String newCloudPath = MapFileUtils.formatPath(newPath, file.getCloudType());
                        editorViewModel.getStyleController().transferFile(UserSession.getInstance().getUserId(), oldPath, newCloudPath,
                                file.fileId, file);
                    } else {
                        // Files without a cloud id need no server move, so success is reported at
                        // once.
                        onRenameSuccess();
                    }
                } else {
                    //无网络，仅更新本地
                    onRenameSuccess();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregisters only if the focus listener registered it, keeping register and unregister
        // calls paired.
        if (keyboardRegistered) {
            keyboardDetector.unregister();
            keyboardRegistered = false;
        }
        super.onDestroyView();
    }

    //显示键盘
    public void showKeyboard() {
        // No-op when detached; the request uses flag 0 and targets the title field.
        if (getContext() == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(binding.titleEdit, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Branches that return skip the resetMenu at the end, so the menu stays open: rename,
        // page, the two help icons, toggle level, and image extract when the upgrade check fails.
        if (v.getId() == binding.renameButton.getId()) {//重命名
            switchTitleMode(1);
            return;
        } else if (v.getId() == binding.constraintMenuEncrypt.getId()) {
            // Encryption is requested by posting true on the view model's flag flow; the dialog is
            // handled by whatever observes it.
            editorViewModel.getFlagFlow().setValue(Boolean.TRUE);
        } else if (v.getId() == binding.shareItem.getId()) {
            //分享
            ExportSetDialog.showExportSetDialog(getActivity());
            Analytics.trackEvent("MindMaster_App_Share_Entry", "edit_pop_up_click_share", "file_more");

        } else if (v.getId() == binding.publishItem.getId()) {
            //发布
            Analytics.trackEventNameOnly("app_publish");
            editorViewModel.getEnabledLive().setValue(Boolean.TRUE);
        } else if (v.getId() == binding.constraintMenuPage.getId()) {
            menuViewModel.navigateTo(5);
            return;
        } else if (v.getId() == binding.constraintMenuSearch.getId()) {
            Analytics.trackEventNameValue(requireContext(), AnalyticsReporter.MORE, AnalyticsReporter.SEARCH);
            // Search clears the shape style through the view model after logging the search event.
            editorViewModel.clearShapeStyle();
        } else if (v.getId() == binding.constraintMenuReadMode.getId()) {
            // Passes 1 (read mode) while the view state is idle (edit mode) and 0 otherwise.
            editorViewModel.applyLayoutState(LayoutState.isViewStateIdle() ? 1 : 0);
        } else if (v.getId() == binding.constraintMenuHistory.getId()) {
            BackgroundController subject = PageManager.getCurrentPage();
            if (subject != null && subject.getFile() != null) {
                editorViewModel.getTextLive().setValue(subject.getFile().getFileCloudPath());
            }
        } else if (v.getId() == binding.imageExtractItem.getId()) {
            // 图片提取
            if (!VipLimitChecker.checkAndShowUpgrade(18, getChildFragmentManager())) {
                // When the upgrade check returns false the tap ends here without closing the menu.
                return;
            }
            try {
                // Saves each image of the current page to the gallery using its path resolved
                // against the page. The first exception stops the loop and shows the failure
                // toast; images saved before it stay saved.
                for (ImageShape imageShape : PageManager.getCurrentPage().getEditor().getCurrentPage().getImageShapes()) {
                    MediaSaver.saveImageToGallery(AppController.getAppContext(), imageShape.getResolvedPath(PageManager.getCurrentPage()));
                }
                showToastMessage(getString(R.string.tip_download_image_success));
            } catch (Exception exception) {
                showToastMessage(getString(R.string.tip_download_image_fail));
            }
        } else if (v.getId() == binding.constraintToUnlock.getId()) {
            AnalyticsReporter.sendBuyNowExpose("App-【更多页面】立即订阅，尊享专业版功能");
            popupHelper.startFeatureLimitActivity(requireContext(), "", "App-【更多页面】立即订阅，尊享专业版功能", "");
        } else if (v.getId() == binding.overlapHelp.getId()) {
            toggleTip(v);
            return;
        } else if (v.getId() == binding.freeFloatingHelp.getId()) {
            toggleTip(v);
            return;
        } else if (v.getId() == binding.renameButton.getId()) {
            menuViewModel.navigateTo(17);
        }
        else if (v.getId() == binding.tvToggleLevel.getId()) {
            // Tablets navigate to another menu, phones just close it; both then post true on
            // selectEvent.
            if (DeviceState.getInstance().isTablet()) {
                menuViewModel.navigateTo(24);
            } else {
                menuViewModel.resetMenu();
            }
            menuViewModel.selectEvent.setValue(Boolean.TRUE);
            return;
        }

        // Shared exit for branches that did not return: closes the menu after the action.
        menuViewModel.resetMenu();
    }

    /**
     * Which help icon the open tip belongs to; onTipLayoutChange uses it to re-anchor the popup.
     */
    public boolean showOverlapTip = false;

    public final void toggleTip(View v) {
        // Tapping one help icon deselects the other, so at most one is selected and the one popup
        // serves both.
        showOverlapTip = v.getId() == binding.overlapHelp.getId();
        v.setSelected(!v.isSelected());
        if (v.isSelected()) {
            if (showOverlapTip) {
                binding.freeFloatingHelp.setSelected(false);
            } else {
                binding.overlapHelp.setSelected(false);
            }
            //增加自由布局、主题重叠提示
            // 算出它在窗口中的 x, y 坐标，并存放在数组 location 中
            int[] location = new int[2];
            // The icon's window x drives where the tip's arrow sits.
            v.getLocationInWindow(location);
            ((TextView) tipView.findViewById(R.id.tv_tip_content_1)).setText(
                    showOverlapTip ? R.string.tip_topic_overlap :
                            DeviceState.getInstance().isTablet() ? R.string.tip_topic_free_floating_hd : R.string.tip_topic_free_floating_phone);
            View triangle = tipView.findViewById(R.id.iv_content_triangle);
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) triangle.getLayoutParams();
            // Arrow left margin is the icon's x plus half of width_size_default_32 minus
            // width_size_default_6. Example: x 500, those dimensions 64 and 12 px give 500 + 32 -
            // 12 = 520.
            layoutParams.setMargins(location[0] +
                            getResources().getDimensionPixelSize(R.dimen.width_size_default_32) / 2 - getResources().getDimensionPixelSize(R.dimen.width_size_default_6),
                    0, 0, getResources().getDimensionPixelSize(R.dimen.width_size_default_22));
            triangle.setLayoutParams(layoutParams);
            AppLogger.logError("DOKIT", "PageMenuFragment 显示菜单提示，三角偏移=" + layoutParams.leftMargin);
            // The vertical offset lifts the popup above the anchor. On the first show
            // tipView.getHeight() can still be 0, and the later layout change then shows it again
            // with the measured height.
            tipPopup.showAsDropDown(v,0,-getResources().getDimensionPixelSize(R.dimen.width_size_default_10) - tipView.getHeight());
        } else {
            tipPopup.dismiss();
        }
    }

    public final void updateSubscriptionViews() {
        // Missing preference counts as 0, i.e. not subscribed.
        int state = (Integer) PrefsUtils.getDefaultValue(AppController.getAppContext(), "subscription", 0);
        //未订阅
        boolean supportState = state == 0;
        // At 0 the unlock row and the encrypt VIP badge both show; a positive value hides both.
        binding.constraintToUnlock.setVisibility(supportState ? View.VISIBLE : View.GONE);
        binding.ivMenuEncryptVip.setVisibility(state > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Only hides: for cloud type 2 the history and share entries go away and are never shown again
     * by this method.
     */
    public final void updateCloudFileViews() {
        BackgroundController subject = PageManager.getCurrentPage();
        if (subject == null || subject.getFile() == null) return;
        // Skips when no page or file is open.
        if (subject.getFile().getCloudType() == 2) {
            binding.constraintMenuHistory.setVisibility(View.GONE);
            binding.shareItem.setVisibility(View.GONE);
        }
    }

    public final void onTipLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Acts only when the content box's width or height changed, so relayouts that keep the
        // size do not reposition it or show the popup again.
        if (bottom - top != oldBottom - oldTop || right - left != oldRight - oldLeft) {
            //布局尺寸改变了
            View triangle = tipView.findViewById(R.id.iv_content_triangle);
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) triangle.getLayoutParams();
            ConstraintLayout.LayoutParams parent = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            // Distance from the content box's left edge to the arrow. Below width_size_default_40
            // the box gets a right margin that pushes it left.
            int interval = layoutParams.leftMargin - left;
            int miniWidth = getResources().getDimensionPixelSize(R.dimen.width_size_default_40);
            if (interval < miniWidth) {
                // rightMargin = minimum minus interval. Example: arrow margin 100, left 80,
                // minimum 40 gives interval 20 and rightMargin 80 - 100 + 40 = 20.
                parent.rightMargin = left - layoutParams.leftMargin + getResources().getDimensionPixelSize(R.dimen.width_size_default_40);
            } else if (interval > miniWidth + parent.rightMargin) {
                parent.rightMargin = 0;
            } else {
                //正常显示布局
                parent.rightMargin = 0;
            }
            // The new params are applied on a post, outside this layout callback.
            v.postDelayed(() -> v.setLayoutParams(parent), 1);
            AppLogger.logError("DOKIT", "PageMenuFragment 显示菜单提示，内容框右侧偏移=" + parent.rightMargin);
            tipPopup.dismiss();
            // Dismissing and showing again anchors the popup on the help icon in showOverlapTip,
            // now using the box's measured height for the upward offset.
            tipPopup.showAsDropDown(showOverlapTip ? binding.overlapHelp : binding.freeFloatingHelp, 0,
                    -getResources().getDimensionPixelSize(R.dimen.width_size_default_10) - tipView.getHeight());
        }
    }

    /**
     * Runs on a background thread. The editor's presenter for the file's server type reloads the
     * folder that holds the current file (its parent, read from the DAO of that type). That list
     * update is what leads back to applyRename.
     */
    private void refreshCloudFile() {
        //更新云端项目列表对应项目对象
        editorViewModel.getStyleManager().updateLocalRecord(PageManager.getCurrentPage());
    }
}
