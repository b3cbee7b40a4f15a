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

import app.file2.EventBus;
import app.analytics.Analytics;
import app.main.base.thread.BackgroundExecutor;
import app.icons.LayoutState;
import app.model.holder.FileEntryHolder;
import app.main.core.model.Document;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.ImageShape;
import app.main.core.model.Sheet;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.cloud.file.CloudFileConverter;
import app.cloud.file.CloudFileResult;
import app.cloud.file.rename.CloudFileViewModel;
import app.member.order.VipLimitChecker;
import app.ui.binding.PageMenuBinding;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.main.mind.ui.base.BaseFragment;
import app.ui.decor.KeyboardHeightDetector;
import account.password.ui.UserSession;
import app.main.mind.ui.page.editor.EditorViewModel;
import app.ai.route.MenuViewModel;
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
public class PageMenuFragment extends BaseFragment implements View.OnClickListener {
    public PageMenuBinding binding;
    public CloudFileViewModel cloudFileViewModel;//云端项目文件列表的ViewModel
    public EditorViewModel editorViewModel;
    public MenuViewModel menuViewModel;
    /**
     * Null until the first list result arrives; renameFile uses that to decide whether to reload.
     */
    public List<CloudMapFileVO> cloudFiles;
    public CloudMapFileVO currentFile;
    public KeyboardHeightDetector keyboardDetector;
    public boolean keyboardShown = false;
    public PopupWindow tipPopup;
    public ViewGroup tipView;

    public static PageMenuFragment newInstance() {
        Bundle args = new Bundle();
        PageMenuFragment fragment = new PageMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initObservers() {
        EventBus.get().with("bus_key_subscription_change").observe(getViewLifecycleOwner(), this::onSubscriptionChanged);
        EventBus.get().withType("bus_key_set_overlap", Boolean.class).observe(getViewLifecycleOwner(), this::onOverlapChanged);
        EventBus.get().withType("bus_key_image_delete", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The refresh is posted, so it runs after the current message on the view's
                // thread, and only while the fragment is resumed.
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

        editorViewModel.getLayoutMode().observe(getViewLifecycleOwner(), this::onLayoutModeChanged);
        editorViewModel.getReadMode().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // Read mode 0 shows the read-mode label; any other value shows the edit-only
                // label.
                binding.readModeText.setText(value == 0 ? AppController.getLocalizedString(R.string.read_mode) : AppController.getLocalizedString(R.string.tip_edit_only_mode));
            }
        });

        editorViewModel.getNightMode().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyNightMode(aBoolean);
            }
        });
        editorViewModel.getEncrypted().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                binding.encryptText.setText(aBoolean ? AppController.getLocalizedString(R.string.tip_menu_decrypt) : AppController.getLocalizedString(R.string.tip_menu_encrypt));
            }
        });
        editorViewModel.getTitleState().getTitle().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String name) {
                binding.titleText.setText(name);
            }
        });

        menuViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<MenuViewModel.MenuEvent>() {
            @Override
            public void onChanged(MenuViewModel.MenuEvent menuEvent) {
                // Events are ignored while not resumed. Page 0 refreshes the image item; other
                // pages pass -1, which leaves the title mode as it is.
                if (!isResumed()) return;
                if (menuEvent.getMenuPosition() != 0) {
                    switchTitleMode(-1);
                } else {
                    updateImageExtractItem();
                }
            }
        });
        editorViewModel.getFileRepository().getRenameState().getResult().observe(getViewLifecycleOwner(), new Observer<FileEntryHolder>() {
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
        cloudFileViewModel.getRepository().getFileList().observe(getViewLifecycleOwner(), new Observer<CloudFileResult>() {
            @Override
            public void onChanged(CloudFileResult result) {
                // Each list result stores the files and runs applyRename with whatever text is in
                // the title field at that moment.
                cloudFiles = result.getFiles();
                applyRename();
            }
        });
        editorViewModel.getSelectionCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer selectCount) {
                // The select button and its divider show only when nothing is selected.
                binding.selectButton.setVisibility(selectCount == 0 ? View.VISIBLE : View.GONE);
                binding.selectDivider.setVisibility(selectCount != 0 ? View.GONE : View.VISIBLE);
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
    public void initViewModels() {
        editorViewModel = new ViewModelProvider(requireActivity()).get(EditorViewModel.class);
        menuViewModel = new ViewModelProvider(requireActivity()).get(MenuViewModel.class);
        cloudFileViewModel = new ViewModelProvider(requireActivity()).get(CloudFileViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        binding = PageMenuBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden when the device state reports restricted.
        binding.restrictedItem.setVisibility(DeviceState.getInstance().isRestricted() ? View.GONE : View.VISIBLE);
        binding.renameButton.setOnClickListener(this);
        binding.openFilesItem.setOnClickListener(this);
        binding.shareItem.setOnClickListener(this);
        binding.publishItem.setOnClickListener(this);
        binding.pageActionItem.setOnClickListener(this);
        binding.submenuItem.setOnClickListener(this);
        binding.layoutStateItem.setOnClickListener(this);
        binding.filePathItem.setOnClickListener(this);
        binding.imageExtractItem.setOnClickListener(this);
        binding.subscribeItem.setOnClickListener(this);
        binding.overlapHelp.setOnClickListener(this);
        binding.freeFloatingHelp.setOnClickListener(this);
        binding.selectButton.setOnClickListener(this);

        binding.freeFloatingSwitch.setSlideListener(new SlideSwitchPro.SlideListener() {
            @Override
            public void open() {
                // Any failure, for example with no current document, is ignored, and the switch
                // keeps its new state. The analytics event in finally is sent even then.
                try {
                    PageManager.getCurrentPage().getEditor().setFreeFloating(true);
                } catch (Exception ignored) {
                } finally {
                    Analytics.trackValue(getContext(), "S_FlexibleTopic", "S_FlexibleTopic", "open");
                }
            }

            @Override
            public void close() {
                try {
                    PageManager.getCurrentPage().getEditor().setFreeFloating(false);
                } catch (Exception ignored) {
                } finally {
                    Analytics.trackValue(getContext(), "S_FlexibleTopic", "S_FlexibleTopic", "close");
                }
            }
        });

        binding.overlapSwitch.setSlideListener(new SlideSwitchPro.SlideListener() {
            @Override
            public void open() {
                try {
                    PageManager.getCurrentPage().getEditor().setOverlap(true);
                } catch (Exception ignored) {
                } finally {
                    Analytics.trackValue(getContext(), "S_Overlap", "S_Overlap", "open");
                }
            }

            @Override
            public void close() {
                try {
                    PageManager.getCurrentPage().getEditor().setOverlap(false);
                } catch (Exception ignored) {
                } finally {
                    Analytics.trackValue(getContext(), "S_Overlap", "S_Overlap", "close");
                }
            }
        });

        binding.titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboard action keys are handled, as well as a hardware Enter, which
                // arrives as IME_NULL with a key-down event. Returning true consumes the action
                // even when offline, so the edit field stays open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (actionId == EditorInfo.IME_NULL && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //键盘enter事件
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        showToast(getString(R.string.tip_please_try_again_at_network));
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
                if (hasFocus) {
                    keyboardDetector.register();
                }
            }
        });

        // Starts in plain title mode. The detector is created after this; it is needed only once
        // the edit field gains focus.
        closeTitleEdit();
        updateSubscriptionViews();
        keyboardDetector = new KeyboardHeightDetector(view, requireActivity());
        keyboardDetector.setListener(new KeyboardHeightDetector.KeyboardHeightListener() {
            @Override
            public void onHeightChanged(int height) {
                // Going from a shown keyboard to height 0 ends title editing. The detector is
                // unregistered again; it is registered only while the edit field gains focus.
                if (keyboardShown && height == 0) {
                    binding.titleEdit.clearFocus();
                    keyboardDetector.unregister();
                    closeTitleEdit();
                    keyboardShown = false;
                }
                // This updates on every callback, so only a shown-to-hidden change closes editing.
                keyboardShown = height > 0;
            }
        });
        updateImageExtractItem();
        updateCloudFileViews();

        initTipPopup();
    }

    //同步自由布局、主题重叠开关状态
    public final void refreshLayoutSwitches() {
        // If the document or editor cannot be read, both switches keep their current states.
        try {
            binding.freeFloatingSwitch.setState(PageManager.getCurrentPage().getEditor().isFreeFloating());
            binding.overlapSwitch.setState(PageManager.getCurrentPage().getEditor().isOverlap());
        } catch (Exception ignored) {
        }
    }

    public final void initTipPopup() {
        // The popup and its content view are built once and then reused.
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

            // Any touch on the popup clears both help buttons and dismisses it. Returning false
            // lets the touch continue to be dispatched.
            tipPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    binding.overlapHelp.setSelected(false);
                    binding.freeFloatingHelp.setSelected(false);
                    tipPopup.dismiss();
                    return false;
                }
            });
            tipView.findViewById(R.id.ll_tip_content).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    onTipLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }
            });
        }
    }

    public final void updateImageExtractItem() {
        Document subject = PageManager.getCurrentPage();
        if (subject == null) return;
        Sheet imageShape = subject.getEditor().getSheet();
        // The extract item shows only when the sheet holds at least one image. The VIP badge shows
        // for non-VIP users.
        if (imageShape != null && imageShape.getImageCount() > 0) {
            binding.imageExtractItem.setVisibility(View.VISIBLE);
            if (VipLimitChecker.isVip()) {
                binding.vipBadge.setVisibility(View.GONE);
            }else {
                binding.vipBadge.setVisibility(View.VISIBLE);
            }
        } else {
            binding.imageExtractItem.setVisibility(View.GONE);
        }

    }

    public final void onRenameSuccess() {
        // This may be called from the background rename task, so the toast and the view changes
        // are posted to the title view's UI thread.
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
        if (binding.titleEdit.getVisibility() == View.GONE) return;
        switchTitleMode(0);
    }

    /**
     * 执行编辑
     *
     * @param position 1 显示编辑输入框 0是显示默认标题
     */
    public final void switchTitleMode(int position) {
        // A negative position changes nothing, neither the views nor the keyboard.
        if (position > -1) {
            binding.titleText.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
            binding.titleEdit.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            binding.renameButton.setEnabled(position == 0);

            // With no current document, the views are switched but the text stays as it is and the
            // keyboard is not touched. Otherwise the title and edit text are reset from the file
            // name, which discards unsaved edit text.
            Document subject = PageManager.getCurrentPage();
            if (subject == null) return;
            editorViewModel.getTitleState().setTitle(subject.getFile().getName());
            binding.titleText.setText(subject.getFile().getName());
            binding.titleEdit.setText(subject.getFile().getName());
        }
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
        int fontColor1 = isNight ? R.color.fill_color_ffffff : R.color.fill_color_000000;
        binding.titleText.setTextColor(getColorCompat(fontColor1));
        binding.titleEdit.setTextColor(getColorCompat(fontColor1));
        binding.renameButton.setColorFilter(getColorCompat(isNight ? R.color.fill_color_ffffff : R.color.fill_color_909090));

        Consumer<TextView> nightFontColor = (v) -> {
            v.setTextColor(getColorCompat(isNight ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        };
        Consumer<ImageView> nightImageColor = (v) -> {
            v.setColorFilter(getColorCompat(isNight ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        };
        Consumer<View> nightBackground = (v) -> {
            v.setBackgroundResource(isNight ? R.drawable.bg_mind_menu_dark : R.drawable.bg_show_menu);
        };
        ///////////////////////////// 中间菜单
        nightBackground.accept(binding.middleMenuIcon);
        nightBackground.accept(binding.encryptIcon);
        nightBackground.accept(binding.endMenuIcon);
        nightFontColor.accept(binding.encryptText);
        nightFontColor.accept(binding.middleMenuText);
        nightFontColor.accept(binding.endMenuText);
        nightImageColor.accept(binding.encryptIcon);
        nightImageColor.accept(binding.middleMenuIcon);
        nightImageColor.accept(binding.endMenuIcon);

        ///////////////////////////// 底部菜单
        nightImageColor.accept(binding.imageExtractIcon);
        nightBackground.accept(binding.imageExtractItem);
        nightFontColor.accept(binding.imageExtractText);
        nightBackground.accept(binding.firstBottomIcon);
        nightBackground.accept(binding.secondBottomIcon);
        nightBackground.accept(binding.readModeIcon);
        nightBackground.accept(binding.lastBottomIcon);
        nightImageColor.accept(binding.firstBottomIcon);
        nightImageColor.accept(binding.secondBottomIcon);
        nightImageColor.accept(binding.readModeIcon);
        nightImageColor.accept(binding.lastBottomIcon);
        nightFontColor.accept(binding.firstBottomText);
        nightFontColor.accept(binding.secondBottomText);
        nightFontColor.accept(binding.readModeText);
        nightFontColor.accept(binding.lastBottomText);
        nightFontColor.accept(binding.freeFloatingLabel);
        nightFontColor.accept(binding.overlapLabel);
        nightFontColor.accept(binding.layoutLabel);

        // 8-digit colors are ARGB: a faint white divider at night and a faint black one by day.
        binding.titleDivider.setBackgroundColor(Color.parseColor(isNight ? "#14ffffff" : "#19000000"));
        binding.selectDivider.setBackgroundColor(Color.parseColor(isNight ? "#14ffffff" : "#19000000"));
        binding.switchDivider.setBackgroundColor(Color.parseColor(isNight ? "#14ffffff" : "#19000000"));
        binding.freeFloatingSwitch.setDark(isNight);
        binding.overlapSwitch.setDark(isNight);
    }

    @Override
    public void hideKeyboard() {
        // Without a window token the view is detached and there is nothing to hide from.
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
        BackgroundExecutor.execute(new Runnable() {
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
        Document subject = PageManager.getCurrentPage();
        if (getActivity() == null || subject == null || subject.getFile() == null
                || binding.titleEdit.getText() == null)
            return;
        // applyRename and refreshCloudFile read this field, so it is set before either can run.
        currentFile = subject.getFile();
        String editFileName = binding.titleEdit.getText().toString();
        // An unchanged name is not an error. The menu is simply closed.
        if (editFileName.equals(currentFile.getName())) {
            menuViewModel.closeMenu();
            return;
        }
        if (TextUtil.isBlank(editFileName)) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_input_filename), false);
            return;
        }
        if (getContext() == null) return;

        // Names made only of dots are rejected for folders only. Files skip this check.
        if (!currentFile.isFile() && TextUtil.isOnlyDots(editFileName)) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_cannot_name_dot), false);
            return;
        }
        if (TextUtil.containsIllegalFileChars(editFileName)) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(currentFile.isFile() ? R.string.tip_file_no_has_especially : R.string.tip_folder_no_has_especially), false);
            return;
        }
        if (TextUtil.containsControlChars(editFileName)) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(currentFile.isFile() ? R.string.tip_file_cannot_name_emoji : R.string.tip_folder_cannot_name_emoji), false);
            return;
        }
        // The limit is 80 UTF-16 chars, counted after the blank and character checks.
        if (editFileName.length() > 80) {
            //文件名过长
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_too_long_file_name), false);
            return;
        }
        //判断输入框格式
        if (currentFile.isFile() && editFileName.endsWith(getString(R.string.emmx))) {
            //已经存在文件后缀
            int extIndex = editFileName.lastIndexOf(".");
            String name = editFileName.substring(0, extIndex);
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_file_name_no_null), false);
                return;
            }
            binding.titleEdit.setText(name);
        }

        // The duplicate-name check needs the cloud list. When it is not loaded yet,
        // refreshCloudFileAsync reloads it, and the list observer then calls applyRename.
        if (cloudFiles == null) {//文件列表尚未加载，先刷新，加载完成后再重命名
            refreshCloudFileAsync();
        } else {
            applyRename();
        }

    }

    public final void applyRename() {
        String modifyName = binding.titleEdit.getText().toString();
        // Name and path are read now, before the background task in this method rewrites them on
        // currentFile.
        final String finalName = currentFile.getName();
        final String newPath1 = currentFile.getPath();
        // Every trailing MapFileUtils.MAPX is removed, so a name typed with the suffix once or
        // several times ends up bare before it is compared and rebuilt.
        while (modifyName.endsWith(MapFileUtils.MAPX)) {
            int statId = modifyName.lastIndexOf(MapFileUtils.MAPX);
            modifyName = modifyName.substring(0, statId);
        }
        //未修改名称或者后缀
        if (finalName.equals(modifyName)) {
            return;
        }
        // The target path is the old parent directory plus the bare name plus MapFileUtils.MAPX. A
        // clash is found by exact path match against the loaded cloud list, and null entries in
        // that list are skipped.
        final String newPath = MapFileUtils.getParentDir(currentFile.getPath()) + modifyName + MapFileUtils.MAPX;
        if (cloudFiles != null) {
            for (int i = 0; i < cloudFiles.size(); i++) {
                if (cloudFiles.get(i) == null) continue;
                if (cloudFiles.get(i).getPath().equals(newPath)) {
                    //重名提示
                    ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_exist_same_file), false);
                    return;
                }
            }
        }
        final String newName = modifyName;
        // Both currentFile and the current document's file get the new path and name, and both are
        // marked as no longer drafts.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //先更新新的路径和名称
                currentFile.setPath(newPath);
                currentFile.setName(newName);
                currentFile.setDraft(false);// 设置非草稿
                if (PageManager.getCurrentPage() != null) {
                    PageManager.getCurrentPage().setModified(true);
                    PageManager.getCurrentPage().getFile().setDraft(false);
                    PageManager.getCurrentPage().getFile().setPath(newPath);
                    PageManager.getCurrentPage().getFile().setName(newName);
                }
                // Only with a network is the record written to a DAO, chosen by server type 2.
                // Offline, only the in-memory file objects change before success is reported.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (currentFile.getServerType() == 2) {
                        DatabaseManager.getCloudMapDao().update(currentFile);
                    } else {
                        DatabaseManager.getMapFileDao().update(currentFile);
                    }

                    //云端文件，同步重命名
                    if (!TextUtils.isEmpty(currentFile.getCloudId())) {
                        // The old cloud path comes from newPath1, captured before this task ran,
                        // because setPath above has already replaced the path on currentFile.
                        String oldPath = MapFileUtils.resolvePath(newPath1, currentFile.getServerType());
                        String newCloudPath = MapFileUtils.resolvePath(newPath, currentFile.getServerType());
                        editorViewModel.getFileRepository().renameCloudFile(UserSession.getInstance().getUserId(), oldPath, newCloudPath,
                                currentFile.fileId, currentFile);
                    } else {
                        onRenameSuccess();
                    }
                } else {
                    //无网络，仅更新本地
                    onRenameSuccess();
                }
            }
        });
    }

    //显示键盘
    public void showKeyboard() {
        if (getContext() == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(binding.titleEdit, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Branches that return leave the menu open. All other branches fall through to closeMenu
        // at the end.
        if (v.getId() == binding.renameButton.getId()) {//重命名
            switchTitleMode(1);
            return;
        } else if (v.getId() == binding.openFilesItem.getId()) {
            editorViewModel.getOpenFilesEvent().setValue(Boolean.TRUE);
        } else if (v.getId() == binding.shareItem.getId()) {
            //分享
            ExportSetDialog.show(getActivity());
            Analytics.trackEvent("MindMaster_App_Share_Entry", "edit_pop_up_click_share", "file_more");

        } else if (v.getId() == binding.publishItem.getId()) {
            //发布
            AnalyticsReporter.reportEvent("app_publish");
            editorViewModel.getPublishEvent().setValue(Boolean.TRUE);
        } else if (v.getId() == binding.submenuItem.getId()) {
            menuViewModel.openMenu(5);
            return;
        } else if (v.getId() == binding.pageActionItem.getId()) {
            Analytics.trackClick(requireContext(), AnalyticsReporter.EVENT_PAGE, AnalyticsReporter.EVENT_ACTION);
            editorViewModel.performPageAction();
        } else if (v.getId() == binding.layoutStateItem.getId()) {
            // Passes 1 when LayoutState is enabled and 0 otherwise.
            editorViewModel.applyLayoutState(LayoutState.isEnabled() ? 1 : 0);
        } else if (v.getId() == binding.filePathItem.getId()) {
            Document subject = PageManager.getCurrentPage();
            if (subject != null && subject.getFile() != null) {
                editorViewModel.getFilePathEvent().setValue(subject.getFile().getPath());
            }
        } else if (v.getId() == binding.imageExtractItem.getId()) {
            // 图片提取
            if (!VipLimitChecker.checkLimit(18, getChildFragmentManager())) {
                return;
            }
            try {
                for (ImageShape imageShape : PageManager.getCurrentPage().getEditor().getSheet().getImageShapes()) {
                    MediaSaver.saveImage(AppController.getAppContext(), imageShape.getImage());
                }
                showToast(getString(R.string.tip_download_image_success));
            } catch (Exception exception) {
                showToast(getString(R.string.tip_download_image_fail));
            }
        } else if (v.getId() == binding.subscribeItem.getId()) {
            AnalyticsReporter.reportSubscribeEntry("App-【更多页面】立即订阅，尊享专业版功能");
            SubscribePopup.show(requireContext(), "", "App-【更多页面】立即订阅，尊享专业版功能", "");
        } else if (v.getId() == binding.overlapHelp.getId()) {
            toggleTip(v);
            return;
        } else if (v.getId() == binding.freeFloatingHelp.getId()) {
            toggleTip(v);
            return;
        } else if (v.getId() == binding.renameButton.getId()) {
            menuViewModel.openMenu(17);
        }
        else if (v.getId() == binding.selectButton.getId()) {
            // On tablets the menu switches to another page, on phones it closes. The select event
            // is sent in both cases.
            if (DeviceState.getInstance().isTablet()) {
                menuViewModel.openMenu(24);
            } else {
                menuViewModel.closeMenu();
            }
            menuViewModel.selectEvent.setValue(Boolean.TRUE);
            return;
        }

        menuViewModel.closeMenu();
    }

    /**
     * Records which help button the popup belongs to, so onTipLayoutChange can show it again under
     * the same anchor.
     */
    public boolean showOverlapTip = false;

    public final void toggleTip(View v) {
        // Opening one help tip deselects the other help button. Tapping the selected one again
        // closes the popup.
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
            v.getLocationInWindow(location);
            ((TextView) tipView.findViewById(R.id.tv_tip_content_1)).setText(
                    showOverlapTip ? R.string.tip_topic_overlap :
                            DeviceState.getInstance().isTablet() ? R.string.tip_topic_free_floating_hd : R.string.tip_topic_free_floating_phone);
            View triangle = tipView.findViewById(R.id.iv_content_triangle);
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) triangle.getLayoutParams();
            // The triangle's left margin is the anchor's window x plus half of one size minus
            // another. For example, x 100 with sizes 64 and 12 px gives 100 + 32 − 12 = 120.
            layoutParams.setMargins(location[0] +
                            getResources().getDimensionPixelSize(R.dimen.width_size_default_32) / 2 - getResources().getDimensionPixelSize(R.dimen.width_size_default_6),
                    0, 0, getResources().getDimensionPixelSize(R.dimen.width_size_default_22));
            triangle.setLayoutParams(layoutParams);
            AppLogger.logError("DOKIT", "PageMenuFragment 显示菜单提示，三角偏移=" + layoutParams.leftMargin);
            // The negative y offset lifts the popup above the anchor by its content height plus a
            // gap. Before the first layout that height is 0, and onTipLayoutChange shows it again
            // once the size is known.
            tipPopup.showAsDropDown(v,0,-getResources().getDimensionPixelSize(R.dimen.width_size_default_10) - tipView.getHeight());
        } else {
            tipPopup.dismiss();
        }
    }

    public final void updateSubscriptionViews() {
        // A stored value of 0 shows the subscribe item. The banner hides only for values above 0,
        // so a negative value shows the banner without the item.
        int state = (Integer) PrefsUtils.getDefaultValue(AppController.getAppContext(), "subscription", 0);
        //未订阅
        boolean supportState = state == 0;
        binding.subscribeItem.setVisibility(supportState ? View.VISIBLE : View.GONE);
        binding.subscribeBanner.setVisibility(state > 0 ? View.GONE : View.VISIBLE);
    }

    public final void updateCloudFileViews() {
        Document subject = PageManager.getCurrentPage();
        if (subject == null || subject.getFile() == null) return;
        // Server type 2 hides the path and share items. Other types leave them as they were.
        if (subject.getFile().getServerType() == 2) {
            binding.filePathItem.setVisibility(View.GONE);
            binding.shareItem.setVisibility(View.GONE);
        }
    }

    /**
     * Only a change in size matters. A plain move with the same width and height is ignored.
     */
    public final void onTipLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top != oldBottom - oldTop || right - left != oldRight - oldLeft) {
            //布局尺寸改变了
            View triangle = tipView.findViewById(R.id.iv_content_triangle);
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) triangle.getLayoutParams();
            ConstraintLayout.LayoutParams parent = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            // When the triangle sits closer than the minimum width to the content's left edge, the
            // content gets a right margin so the gap grows. For example, with triangle margin 120,
            // left 100 and minimum 80, the interval is 20 and rightMargin = 100 − 120 + 80 = 60.
            // In all other cases rightMargin is 0.
            int interval = layoutParams.leftMargin - left;
            int miniWidth = getResources().getDimensionPixelSize(R.dimen.width_size_default_40);
            if (interval < miniWidth) {
                parent.rightMargin = left - layoutParams.leftMargin + getResources().getDimensionPixelSize(R.dimen.width_size_default_40);
            } else if (interval > miniWidth + parent.rightMargin) {
                parent.rightMargin = 0;
            } else {
                //正常显示布局
                parent.rightMargin = 0;
            }
            // The new params are applied after the current layout callback instead of from inside
            // it.
            v.postDelayed(() -> v.setLayoutParams(parent), 1);
            AppLogger.logError("DOKIT", "PageMenuFragment 显示菜单提示，内容框右侧偏移=" + parent.rightMargin);
            // The popup is shown again so that its vertical offset uses the new content height.
            tipPopup.dismiss();
            tipPopup.showAsDropDown(showOverlapTip ? binding.overlapHelp : binding.freeFloatingHelp, 0,
                    -getResources().getDimensionPixelSize(R.dimen.width_size_default_10) - tipView.getHeight());
        }
    }

    /**
     * Runs on a background thread. It loads the current file by its key from the DAO that matches
     * its server type, then pushes it into the project list. That list update is what leads back
     * to applyRename.
     */
    private void refreshCloudFile() {
        CloudMapFileVO cloudMapFile = CloudFileConverter.convert(currentFile.getServerType() == 2
                ? DatabaseManager.getCloudMapDao().find(currentFile.getFileKey())
                : DatabaseManager.getMapFileDao().find(currentFile.getFileKey()));
        //更新云端项目列表对应项目对象
        cloudFileViewModel.notifyProjectChange(cloudMapFile, true);
    }
}
