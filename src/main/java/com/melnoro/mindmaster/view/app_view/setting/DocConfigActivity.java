/*
 * Document settings screen: it loads stored values into switches, a timeline width field and three
 * drop-down choice popups, and writes each change straight back to DocSettings or PrefsUtils.
 * Popup choices go through CountViewModel: a click sets the first, second or third count, and the
 * observers added in initData persist that count and relabel the matching row. onCreate reads
 * viewModel, so initData must have created it before onCreate's last three calls. The timeline
 * width is capped at largeLimit while typing and checked against smallLimit on back, which is the
 * only place it is saved. onResume re-reads the notification permission.
 */
package com.melnoro.mindmaster.view.app_view.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.mindmap.layout.DocSettings;
import app.ui.binding.ApplyThemeBinding;
import app.ui.binding.DocConfigBinding;
import app.ui.binding.LayoutNewPageApplyThemeBinding;
import app.analytics3.AppController;
import app.ui.dialog.PasswordDialog;
import app.account3.CountViewModel;
import app.util.PrefsUtils;
import app.util.TextUtil;

/**
 * Implements OnClickListener itself, so the four row layouts registered in onCreate share one
 * onClick that dispatches by view id.
 */
public class DocConfigActivity extends EDBaseActivity implements View.OnClickListener {

    public DocConfigBinding binding;
    public CountViewModel viewModel;
    public ApplyThemeBinding layoutPopupBinding;
    public PopupWindow layoutPopup;
    /**
     * Tracks whether layoutPopup is open so onClick can toggle it; only the popup's dismiss
     * listener clears it, and that listener also runs on outside-touch dismissal.
     */
    public boolean layoutPopupShowing = false;
    public LayoutNewPageApplyThemeBinding themePopupBinding;
    public PopupWindow themePopup;
    /**
     * Same toggle flag for themePopup; cleared by its item clicks, by onClick and by its dismiss
     * listener.
     */
    public boolean themePopupShowing = false;
    public LayoutNewPageApplyThemeBinding audioPopupBinding;
    public PopupWindow audioPopup;
    public boolean audioPopupShowing = false;

    /**
     * Routes a view click through onBackPressed, so the timeline width check also applies to this
     * exit path.
     */
    public void backPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The width is validated and saved first. If it is below the lower limit, the activity
        // stays open with the field reset.
        boolean needOnBack = checkAndSaveTimelineWidth();
        if (needOnBack) {
            super.onBackPressed();
        }
    }

    /**
     * Runs on every onResume, so the switch and hint follow permission changes made in system
     * settings.
     */
    public final void refreshPermissionSwitch() {
        boolean hasPermission = EDPermissionChecker.checkNotificationPermission(this);
        // The description hint shows only while notifications are not permitted.
        binding.notifyDescText.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
        binding.notifySwitch.setStateOnly(hasPermission);
        binding.notifySwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // The permission is not granted here. The user is sent to system app settings, and
                // the new state is read back on return through onResume.
                EDPermissionChecker.openAppSettings(DocConfigActivity.this);
            }

            @Override
            public void close() {
                // Turning off asks first. Confirming opens app settings, which is where the
                // permission itself would be revoked.
                PasswordDialog dialog = PasswordDialog.newInstance(2);
                dialog.setTitleText(getString(R.string.tip_notify_close));
                dialog.setConfirmText(getString(R.string.tip_determine));
                dialog.setCancelText(getString(R.string.tip_cancel));
                dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.cancelAndDismiss();
                        EDPermissionChecker.openAppSettings(DocConfigActivity.this);
                    }
                });
                dialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        // Cancelling puts the switch back on, because the permission was not
                        // changed.
                        binding.notifySwitch.setStateOnly(true);
                    }
                });
                dialog.show(getSupportFragmentManager(), "tipDetermineFragment");
            }
        });
    }

    /**
     * Builds the new-page theme popup once; the null check turns repeat calls into no-ops. Its two
     * items set the third count to 0 or 1, and initData observes that count and stores it under
     * doc_new_page_apply_theme.
     */
    public final void initThemePopup() {
        if (themePopup != null) {
            return;
        }

        themePopupBinding = LayoutNewPageApplyThemeBinding
                .inflate(getLayoutInflater(), binding.newPageThemeLayout, false);

        themePopupBinding.currentPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                viewModel.setThirdCount(0);
                themePopup.dismiss();
                themePopupShowing = false;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        themePopupBinding.defaultThemeText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                viewModel.setThirdCount(1);
                themePopup.dismiss();
                themePopupShowing = false;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        themePopup = new PopupWindow(themePopupBinding.getRoot(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        themePopup.setTouchable(true);
        // Focusable together with outside-touchable means a tap outside the popup, or the back
        // key, closes it, and that fires the dismiss listener below.
        themePopup.setFocusable(true);
        themePopup.setOutsideTouchable(true);

        // A background drawable is set because PopupWindow on older platform versions only
        // dismisses on an outside touch when it has one.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.alpha_none);
        themePopup.setBackgroundDrawable(drawable);
        // Returning false lets every touch continue to the popup's normal handling.
        themePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        themePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                themePopupShowing = false;
            }
        });
    }

    /**
     * Builds the apply-theme popup once. Its three items set the first count to 0, 1 or 2,
     * matching the three labels in initData's first-count observer. Unlike the other two popups,
     * its clicks leave layoutPopupShowing to the dismiss listener.
     */
    public final void initLayoutPopup() {
        if (layoutPopup != null) {
            return;
        }

        layoutPopupBinding = ApplyThemeBinding
                .inflate(getLayoutInflater(), binding.applyThemeLayout, false);

        layoutPopupBinding.coverText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                viewModel.setFirstCount(0);
                layoutPopup.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        layoutPopupBinding.keepText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                viewModel.setFirstCount(1);
                layoutPopup.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        layoutPopupBinding.askText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                viewModel.setFirstCount(2);
                layoutPopup.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        layoutPopup = new PopupWindow(layoutPopupBinding.getRoot(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutPopup.setTouchable(true);
        layoutPopup.setFocusable(true);
        layoutPopup.setOutsideTouchable(true);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.alpha_none);
        layoutPopup.setBackgroundDrawable(drawable);
        layoutPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        layoutPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutPopupShowing = false;
            }
        });
    }

    /**
     * Reuses the new-page theme layout for the audio choice and relabels its two items. Choices 0
     * and 1 go to the second count, which initData stores under doc_new_audio.
     */
    public final void initAudioPopup() {
        if (audioPopup != null) {
            return;
        }

        audioPopupBinding = LayoutNewPageApplyThemeBinding
                .inflate(getLayoutInflater(), binding.newAudioLayout, false);

        // These item labels are the same strings initData's second-count observer puts on
        // newAudioText for 0 and 1.
        audioPopupBinding.currentPageText.setText(R.string.tip_doc_create_audio_new);

        audioPopupBinding.defaultThemeText.setText(R.string.tip_doc_create_audio_append);

        audioPopupBinding.currentPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                viewModel.setSecondCount(0);
                audioPopup.dismiss();
                audioPopupShowing = false;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        audioPopupBinding.defaultThemeText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                viewModel.setSecondCount(1);
                audioPopup.dismiss();
                audioPopupShowing = false;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        audioPopup = new PopupWindow(audioPopupBinding.getRoot(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        audioPopup.setTouchable(true);
        audioPopup.setFocusable(true);
        audioPopup.setOutsideTouchable(true);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.alpha_none);
        audioPopup.setBackgroundDrawable(drawable);
        audioPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        audioPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                audioPopupShowing = false;
            }
        });
    }

    /**
     * Returns whether leaving is allowed. Empty text becomes "0", so with a positive smallLimit an
     * empty field is rejected. For example, with smallLimit 10 and text "7", it shows a toast
     * naming the limit, rewrites the field to "10" and returns false.
     */
    public final boolean checkAndSaveTimelineWidth() {
        String timelineStr = (binding.timelineEdit.getText() != null)?binding.timelineEdit.getText().toString():"";
        String str = TextUtils.isEmpty(timelineStr)?"0":timelineStr;
        int number = TextUtil.parseIntSafe(str);
        if (number < DocSettings.smallLimit) {
            showToast("时间线回转宽度不能小于" + DocSettings.smallLimit);
            binding.timelineEdit.setText(String.valueOf(DocSettings.smallLimit));
            return false;
        }
        // When the check passes, the width is saved, re-parsed from the field's current text.
        DocSettings.getInstance().setTimelineWidth(this, TextUtil.parseIntSafe(binding.timelineEdit.getText().toString()));
        return true;
    }

    /**
     * Each switch starts from a stored 0/1 flag, writes 1 on open and 0 on close. Compress picture
     * goes through DocSettings, the next three through PrefsUtils document values, and the last
     * three through its default values.
     */
    public final void initSwitches(){
        int compressPictrue = DocSettings.getInstance().getCompressPicture(this);
        binding.compressPictureSwitch.setState(compressPictrue == 1);
        binding.compressPictureSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                DocSettings.getInstance().setCompressPicture(DocConfigActivity.this, 1);
            }

            @Override
            public void close() {
                DocSettings.getInstance().setCompressPicture(DocConfigActivity.this, 0);
            }
        });

        // The third argument is the value used when nothing is stored yet; here it is 1, so the
        // switch starts on.
        int into_dark = (int)PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_into_dark", 1);
        binding.intoDarkSwitch.setState(into_dark == 1);
        binding.intoDarkSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_into_dark", 1);
            }

            @Override
            public void close() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_into_dark", 0);
            }
        });

        int edit_mode = (int)PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_edit_mode_default", 0);
        binding.editModeSwitch.setState(edit_mode == 1);
        binding.editModeSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_edit_mode_default", 1);
                // Enabling default edit mode also resets show_to_editmode_tip to 0.
                PrefsUtils.putDocumentValue(AppController.getApplication(), "show_to_editmode_tip", 0);
            }

            @Override
            public void close() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_edit_mode_default", 0);
            }
        });

        int double_click_float_topic = (int)PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_double_click_gen_float_topic", 1);
        binding.doubleClickFloatTopicSwitch.setState(double_click_float_topic == 1);
        binding.doubleClickFloatTopicSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_double_click_gen_float_topic", 1);
            }

            @Override
            public void close() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_double_click_gen_float_topic", 0);
            }
        });

        int auto_create_version = (int)PrefsUtils.getDefaultValue(AppController.getApplication(), "auto_create_version", 1);
        binding.autoCreateVersionSwitch.setState(auto_create_version == 1);
        binding.autoCreateVersionSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDefaultValue(AppController.getApplication(), "auto_create_version", 1);
            }

            @Override
            public void close() {
                PrefsUtils.putDefaultValue(AppController.getApplication(), "auto_create_version", 0);
            }
        });

        int close_recommend = (int)PrefsUtils.getDefaultValue(AppController.getApplication(), "close_recommend_community", 0);
        // The flag is inverted: the switch is on while close_recommend_community is 0, and opening
        // it stores 0.
        binding.recommendSwitch.setState(close_recommend == 0);
        binding.recommendSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDefaultValue(AppController.getApplication(), "close_recommend_community", 0);
            }

            @Override
            public void close() {
                PrefsUtils.putDefaultValue(AppController.getApplication(), "close_recommend_community", 1);
            }
        });

        int style_follow = (int)PrefsUtils.getDefaultValue(AppController.getApplication(), "open_style_follow", 1);
        binding.styleFollowSwitch.setState(style_follow == 1);
        binding.styleFollowSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDefaultValue(AppController.getApplication(), "open_style_follow", 1);
            }

            @Override
            public void close() {
                PrefsUtils.putDefaultValue(AppController.getApplication(), "open_style_follow", 0);
            }
        });
    }

    /**
     * Only the upper limit is enforced while typing. The lower limit waits for
     * checkAndSaveTimelineWidth, so short partial entries are not rejected mid-typing.
     */
    public final void initTimelineWidthWatcher(final int smallLimit, final int largeLimit) {
        binding.timelineEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A limit of -1 turns the check off, and empty text is skipped.
                if (!TextUtils.isEmpty(s) && smallLimit != -1 && largeLimit != -1) {
                    int number = 0;
                    try {
                        // Non-numeric text leaves number at 0, so it passes the upper check for
                        // any non-negative largeLimit.
                        if (TextUtil.isNumeric(s.toString())) {
                            number = TextUtil.parseIntSafe(s.toString());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (number > largeLimit) {
                        showToast("时间线回转宽度不能超过" + largeLimit);
                        // setText re-enters this watcher, but the new text equals largeLimit and
                        // so is not above it, which ends the recursion. For example, with
                        // largeLimit 500, typing "600" becomes "500".
                        binding.timelineEdit.setText(String.valueOf(largeLimit));
                        Editable editable = binding.timelineEdit.getText();
                        if (editable != null) {
                            // Moves the cursor to the end of the replaced text so typing continues
                            // from there.
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(AppController.getColorCompat(R.color.fill_color_ffffff), true);
        binding = DocConfigBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.applyThemeLayout.setOnClickListener(this);
        binding.newPageThemeLayout.setOnClickListener(this);
        binding.communityTypeLayout.setOnClickListener(this);
        binding.newAudioLayout.setOnClickListener(this);

        final int smallLimit = DocSettings.smallLimit;
        final int largeLimit = DocSettings.largeLimit;

        // The field is filled before initTimelineWidthWatcher adds the watcher, so the stored
        // width is not run through the upper-limit check.
        binding.timelineEdit.setText(String.valueOf(DocSettings.getInstance().getTimelineWidth()));

        initSwitches();
        initTimelineWidthWatcher(smallLimit, largeLimit);

        //1 初始化三个弹窗
        initLayoutPopup();
        initThemePopup();
        initAudioPopup();

        //2 获取数据，刷新UI
        viewModel.setFirstCount(DocSettings.getInstance().getApplyThemeCover());
        viewModel.setThirdCount((int)PrefsUtils.getDocumentValue(this, "doc_new_page_apply_theme", 0));
        viewModel.setSecondCount((int)PrefsUtils.getDocumentValue(this, "doc_new_audio", 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on each resume so a permission change made in system settings shows on
        // return.
        refreshPermissionSwitch();
    }

    @Override
    public void initData() {
        // Scoped to this activity. Each observer below both persists its count and updates its row
        // label, so a choice is saved as soon as it is made.
        viewModel = new ViewModelProvider(this).get(CountViewModel.class);
        // The first count is tied to DocSettings' apply-theme cover. Values other than 0, 1 or 2
        // are stored but leave the label unchanged.
        viewModel.getFirstCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                //修改持久化设置
                DocSettings.getInstance().setApplyThemeCover(DocConfigActivity.this, count);

                //修改UI
                if (count == 0) {
                    binding.themeCoverText.setText(getString(R.string.tip_doc_arra_apply_theme_cover));
                } else if (count == 1) {
                    binding.themeCoverText.setText(getString(R.string.tip_doc_arra_apply_theme_keep));
                } else if (count == 2) {
                    binding.themeCoverText.setText(getString(R.string.tip_doc_arra_apply_theme_ask));
                }
            }
        });

        // The third count maps to the new-page theme row. Any value other than 0 or 1 is stored
        // but changes no label.
        viewModel.getThirdCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                PrefsUtils.putDocumentValue(DocConfigActivity.this, "doc_new_page_apply_theme", count);

                //修改UI
                if (count == 0) {
                    binding.newPageThemeText.setText(getString(R.string.tip_doc_arra_new_page_apply_theme_curr_page));
                } else if (count == 1) {
                    binding.newPageThemeText.setText(getString(R.string.tip_doc_arra_new_page_apply_theme_default));
                }
            }
        });

        // The second count maps to the new-audio row, with the same 0/1 labelling rule.
        viewModel.getSecondCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                PrefsUtils.putDocumentValue(DocConfigActivity.this, "doc_new_audio", count);

                //修改UI
                if (count == 0) {
                    binding.newAudioText.setText(getString(R.string.tip_doc_create_audio_new));
                } else if (count == 1) {
                    binding.newAudioText.setText(getString(R.string.tip_doc_create_audio_append));
                }
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Each popup toggles: tapping its row while it is open dismisses it; otherwise it opens
        // below the row's value text.
        if (v.getId() == binding.applyThemeLayout.getId()) {
            if (layoutPopupShowing) {
                // The flag is cleared by layoutPopup's dismiss listener rather than here.
                layoutPopup.dismiss();
            } else {
                layoutPopupShowing = true;
                layoutPopup.showAsDropDown(binding.themeCoverText, 0, 0, Gravity.BOTTOM);
            }
        } else if (v.getId() == binding.newPageThemeLayout.getId()) {
            if (themePopupShowing) {
                themePopupShowing = false;
                themePopup.dismiss();
            } else {
                themePopupShowing = true;
                themePopup.showAsDropDown(binding.newPageThemeText, 0, 0, Gravity.BOTTOM);
            }
        } else if (v.getId() == binding.newAudioLayout.getId()) {
            if (audioPopupShowing) {
                audioPopupShowing = false;
                audioPopup.dismiss();
            } else {
                audioPopupShowing = true;
                audioPopup.showAsDropDown(binding.newAudioText, 0, 0, Gravity.BOTTOM);
            }
        } else if (v.getId() == binding.communityTypeLayout.getId()) {
            // The community layout row opens a separate screen with no extras.
            startActivityWithExtras(this, SetCommunityLayoutActivity.class, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
