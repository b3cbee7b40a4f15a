/*
 * Builds a settings page for document defaults and fills it from stored preferences in setupViews.
 * Plain on/off switches write their preference straight away. The four dropdown popups push their
 * choice into CountViewModel, and the observers registered in initPresenter save each value and
 * relabel its row. Picking a language goes through AccountInfoViewModel, and its result recreates
 * the activity. Each popup has a shown flag that onClick reads to toggle and its dismiss listener
 * clears. The timeline width is capped while typing and checked against its floor and saved in
 * onStop.
 */
package app.account3;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.setting.SetCommunityLayoutActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.ApplyThemeBinding;
import app.ui.binding.ChoiceLangBinding;
import app.ui.binding.FragmentSetUniversalBinding;
import app.ui.binding.LayoutNewPageApplyThemeBinding;
import app.util.TimeUtils;
import app.util.TextUtil;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.TokenUtils;
import app.download.Language;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.mindmap.layout.DocSettings;
import app.account.dialog.AccountInfoViewModel;
import app.agreement.LangUpdater.LangResult;
import account.password.ui.UserSession;
import app.ui.dialog.PasswordDialog;

import java.util.Locale;

/**
 * Settings screen for document defaults, language, notifications and the timeline width.
 * initPresenter must run before onCreateView, because viewModel is only assigned there and
 * setupViews uses it.
 */
public class DocSettingsFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Assigned in onCreateView; every init method, observer and listener reads it, so none of them
     * may run before the view is inflated.
     */
    public FragmentSetUniversalBinding binding;
    public PopupWindow languagePopup;
    /**
     * Each shown flag tracks whether its popup is on screen. onClick reads it to decide between
     * show and dismiss, and the popup's dismiss listener sets it back to false, so a tap outside
     * the popup also keeps it in step.
     */
    public boolean languagePopupShown = false;
    public PopupWindow alignPopup;
    public boolean alignPopupShown = false;
    public PopupWindow newPageThemePopup;
    public boolean newPageThemePopupShown = false;
    public PopupWindow audioPopup;
    public boolean audioPopupShown = false;
    /**
     * Holds the three dropdown choices as integers: first is the apply-theme mode (0, 1 or 2),
     * second is the new-audio mode (0 or 1) and third is the new-page-theme mode (0 or 1).
     */
    public CountViewModel viewModel;
    /**
     * Used by LanguageAdapter to request a language change; initPresenter observes its langResult.
     */
    public AccountInfoViewModel languageViewModel;

    /**
     * Sets the context locale only when TimeUtils reports that the app's language code is not
     * already applied, so a matching locale is left as it is.
     */
    public final void applyLocale(Context context) {
        Locale currentLocale = AppController.getApplication().getLocale();
        String languageCode = AppController.getApplication().getLanguageCode();
        
        if (!TimeUtils.isLocaleApplied(context, languageCode, currentLocale)) {
            Locale systemLocale = Language.fromCode(languageCode).getLocale();
            TimeUtils.setLocale(context, systemLocale);
        }
    }

    /**
     * Returns false and saves nothing when the value is below DocSettings.smallLimit; the upper
     * bound is enforced separately by the watcher from addWidthWatcher.
     */
    public final boolean saveTimelineWidth() {
        String editString = null;
        if (binding.etTimelineEdit.getText() != null) {
            editString = binding.etTimelineEdit.getText().toString();
        }
        // A null Editable is treated like empty text, so the steps below always get a string.
        if (editString == null) {
            editString = "";
        }
        // Strips thousands separators, so "1,200" is parsed as 1200.
        editString = editString.replaceAll(",", "");
        if (TextUtils.isEmpty(editString)) {
            // Empty text is parsed as 0, which fails the floor check below whenever smallLimit is
            // above 0.
            editString = "0";
        }
        int timeline = TextUtil.parseIntSafe(editString);
        if (timeline < DocSettings.smallLimit) {
            showToastMessage("时间线回转宽度不能小于" + DocSettings.smallLimit);
            // Puts the floor back into the field, so the next save sees a value that passes.
            binding.etTimelineEdit.setText(String.valueOf(DocSettings.smallLimit));
            return false;
        }
        DocSettings.getInstance().setTimelineWidth(requireContext(), timeline);
        return true;
    }

    /**
     * Builds the popup once; later calls keep the existing window and its listeners.
     */
    public final void initLanguagePopup() {
        if (languagePopup != null) return;

        // The row is passed as parent only for layout params; false keeps the popup content
        // unattached, as PopupWindow requires.
        ChoiceLangBinding languagePopupBinding = ChoiceLangBinding.inflate(LayoutInflater.from(requireContext()), binding.languageLayout, false);
        languagePopupBinding.languageList.setLayoutManager(new LinearLayoutManager(getContext()));
        languagePopupBinding.languageList.setAdapter(new LanguageAdapter());

        languagePopup = new PopupWindow(languagePopupBinding.getRoot(), WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        languagePopup.setTouchable(true);
        // Focusable and outside-touchable, together with the background drawable set below, let a
        // tap outside close the popup, which fires the dismiss listener.
        languagePopup.setFocusable(true);
        languagePopup.setOutsideTouchable(true);
        Drawable transparentDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.alpha_none);
        languagePopup.setBackgroundDrawable(transparentDrawable);
        // Returning false passes every touch on to the popup's own handling.
        languagePopup.setTouchInterceptor((view, motionEvent) -> false);
        languagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                languagePopupShown = false;
            }
        });
    }

    /**
     * Reuses the two-row new-page-theme layout and relabels the rows for audio: the first row sets
     * the second count to 0 and the second row sets it to 1.
     */
    public final void initAudioPopup() {
        if (audioPopup != null) return;

        LayoutNewPageApplyThemeBinding audioPopupBinding = LayoutNewPageApplyThemeBinding.inflate(getLayoutInflater(), binding.newAudioLayout, false);
        audioPopupBinding.currentPageText.setText(R.string.tip_doc_create_audio_new);
        audioPopupBinding.defaultThemeText.setText(R.string.tip_doc_create_audio_append);
        audioPopupBinding.currentPageText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The observer on this value in initPresenter saves it under "doc_new_audio" and
                // updates tvNewAudio.
                viewModel.setSecondCount(0);
                audioPopup.dismiss();
                audioPopupShown = false;
            }
        });
        audioPopupBinding.defaultThemeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewModel.setSecondCount(1);
                audioPopup.dismiss();
                audioPopupShown = false;
            }
        });
        audioPopup = new PopupWindow(audioPopupBinding.getRoot(), WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        audioPopup.setTouchable(true);
        audioPopup.setFocusable(true);
        audioPopup.setOutsideTouchable(true);
        Drawable transparentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.alpha_none);
        audioPopup.setBackgroundDrawable(transparentDrawable);
        audioPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        audioPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                audioPopupShown = false;
            }
        });
    }

    /**
     * Two rows map to third count 0 (current page) and 1 (default), which the observer in
     * initPresenter saves under "doc_new_page_apply_theme".
     */
    public final void initNewPageThemePopup() {
        if (newPageThemePopup != null) return;

        LayoutNewPageApplyThemeBinding newPageThemePopupBinding = LayoutNewPageApplyThemeBinding.inflate(LayoutInflater.from(requireContext()), binding.newPageThemeLayout, false);
        newPageThemePopupBinding.currentPageText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewModel.setThirdCount(0);
                newPageThemePopup.dismiss();
                newPageThemePopupShown = false;
            }
        });
        newPageThemePopupBinding.defaultThemeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewModel.setThirdCount(1);
                newPageThemePopup.dismiss();
                newPageThemePopupShown = false;
            }
        });
        newPageThemePopup = new PopupWindow(newPageThemePopupBinding.getRoot(), WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newPageThemePopup.setTouchable(true);
        newPageThemePopup.setFocusable(true);
        newPageThemePopup.setOutsideTouchable(true);
        Drawable transparentDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.alpha_none);
        newPageThemePopup.setBackgroundDrawable(transparentDrawable);
        newPageThemePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        newPageThemePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                newPageThemePopupShown = false;
            }
        });
    }

    /**
     * Called from onResume, so the switch shows the real permission state after the user returns
     * from system settings. The description row is shown only while notifications are off.
     */
    public final void initNotificationSwitch() {
        boolean isNotificationEnabled = EDPermissionChecker.checkNotificationPermission(getContext());
        binding.tvNotifyDesc.setVisibility(isNotificationEnabled ? View.GONE : View.VISIBLE);
        binding.notifySwitch.setStateOnly(isNotificationEnabled);
        binding.notifySwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // The app cannot grant the permission itself, so turning the switch on opens the
                // app's system settings.
                EDPermissionChecker.openAppSettings(getContext());
            }

            @Override
            public void close() {
                // Turning the switch off asks for confirmation first; only a confirm sends the
                // user to settings.
                PasswordDialog tipDialog = PasswordDialog.newInstance(2);
                tipDialog.setTitleText(AppController.getLocalizedString(R.string.tip_notify_close));
                tipDialog.setConfirmText(AppController.getLocalizedString(R.string.tip_determine));
                tipDialog.setCancelText(AppController.getLocalizedString(R.string.tip_cancel));
                tipDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        tipDialog.cancelAndDismiss();
                        EDPermissionChecker.openAppSettings(getContext());
                    }
                });
                tipDialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        // On cancel the permission is unchanged, so the switch is put back on.
                        binding.notifySwitch.setStateOnly(true);
                    }
                });
                tipDialog.show(getActivity().getSupportFragmentManager(), "tipDetermineFragment");
            }
        });
    }

    /**
     * Three rows map to first count 0 (cover), 1 (keep) and 2 (ask). Row clicks only dismiss; the
     * dismiss listener clears alignPopupShown.
     */
    public final void initAlignPopup() {
        if (alignPopup != null) return;

        ApplyThemeBinding alignPopupBinding = ApplyThemeBinding.inflate(LayoutInflater.from(requireContext()), binding.applyThemeLayout, false);
        alignPopupBinding.coverText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewModel.setFirstCount(0);
                alignPopup.dismiss();
            }
        });
        alignPopupBinding.keepText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewModel.setFirstCount(1);
                alignPopup.dismiss();
            }
        });
        alignPopupBinding.askText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewModel.setFirstCount(2);
                alignPopup.dismiss();
            }
        });
        alignPopup = new PopupWindow(alignPopupBinding.getRoot(), WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alignPopup.setTouchable(true);
        alignPopup.setFocusable(true);
        alignPopup.setOutsideTouchable(true);
        Drawable transparentDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.alpha_none);
        alignPopup.setBackgroundDrawable(transparentDrawable);
        alignPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        alignPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                alignPopupShown = false;
            }
        });
    }

    /**
     * Order matters. The stored timeline width is written before addWidthWatcher, so the initial
     * value does not go through the cap check. The popups are built before the counts are set, and
     * setting each count triggers its observer, which writes the same value back and sets the row
     * label.
     */
    public void setupViews() {
        binding.tvLanguage.setText(Language.getDisplayNameByCode(AppController.getApplication().getLanguageCode()));

        // The language row and its divider appear only when isMindMasterGFlag is true; the
        // version, recommend, notify and community rows below are shown only when it is false.
        binding.languageLayout.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        binding.view1.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        binding.languageLayout.setOnClickListener(this);
        binding.applyThemeLayout.setOnClickListener(this);
        binding.newPageThemeLayout.setOnClickListener(this);
        binding.communityTypeLayout.setOnClickListener(this);
        binding.newAudioLayout.setOnClickListener(this);

        binding.autoCreateVersionLayout.setVisibility(!DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        binding.recommendLayout.setVisibility(!DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        binding.notifyLayout.setVisibility(!DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        binding.versionView.setVisibility(!DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        binding.recommendView.setVisibility(!DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        binding.notifyView.setVisibility(!DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        binding.communityView.setVisibility(!DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        binding.createVersionView.setVisibility(!DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);

        // Timeline width
        binding.etTimelineEdit.setText(String.valueOf(DocSettings.getInstance().getTimelineWidth()));

        initSwitches();

        addWidthWatcher(DocSettings.smallLimit, DocSettings.largeLimit);

        initLanguagePopup();
        initAlignPopup();
        initNewPageThemePopup();
        initAudioPopup();
        // The apply-theme mode comes from DocSettings, and the other two come from document
        // preferences with a default of 0.
        viewModel.setFirstCount(DocSettings.getInstance().getApplyThemeCover());
        viewModel.setThirdCount((Integer) PrefsUtils.getDocumentValue(requireContext(), "doc_new_page_apply_theme", 0));
        viewModel.setSecondCount((Integer) PrefsUtils.getDocumentValue(getContext(), "doc_new_audio", 0));
    }

    /**
     * Each switch is first set from its stored value, then given a listener that writes 1 on open
     * and 0 on close. The exception is close_recommend_community, which is stored inverted. Some
     * settings use document preferences and others use the default preference store.
     */
    public final void initSwitches() {
        // Compress image
        boolean compressPicture = DocSettings.getInstance().getCompressPicture(requireContext()) == 1;
        binding.compressPictureSwitch.setStateOnly(compressPicture);
        binding.compressPictureSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                DocSettings.getInstance().setCompressPicture(requireContext(), 1);
            }

            @Override
            public void close() {
                DocSettings.getInstance().setCompressPicture(requireContext(), 0);
            }
        });

        // Into dark
        boolean intoDark = (int) PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_into_dark", 1) == 1;
        binding.intoDarkSwitch.setStateOnly(intoDark);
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

        // Edit mode
        boolean editModeDefault = (int) PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_edit_mode_default", 0) == 1;
        binding.editModeSwitch.setStateOnly(editModeDefault);
        binding.editModeSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_edit_mode_default", 1);
                // Turning default edit mode on also resets show_to_editmode_tip to 0.
                PrefsUtils.putDocumentValue(AppController.getApplication(), "show_to_editmode_tip", 0);
            }

            @Override
            public void close() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_edit_mode_default", 0);
            }
        });

        // Automatic version creation
        boolean autoCreateVersion = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "auto_create_version", 1) == 1;
        binding.autoCreateVersionSwitch.setStateOnly(autoCreateVersion);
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

        // Community recommendation
        boolean closeRecommendCommunity = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "close_recommend_community", 0) == 0;
        binding.recommendSwitch.setStateOnly(closeRecommendCommunity);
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

        // Style follow
        boolean openStyleFollow = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "open_style_follow", 1) == 1;
        binding.styleFollowSwitch.setStateOnly(openStyleFollow);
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
     * Caps the value while the user types. Empty text, or a limit of -1, skips the check.
     * Non-numeric text leaves width at 0, which passes here and is caught by the floor check in
     * saveTimelineWidth.
     */
    public final void addWidthWatcher(int smallLimit, int largeLimit) {
        binding.etTimelineEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) || smallLimit == -1 || largeLimit == -1) {
                    return;
                }
                int width = 0;
                try {
                    if (TextUtil.isNumeric(s.toString())) {
                        width = TextUtil.parseIntSafe(s.toString());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // With largeLimit 500, typing 650 shows the toast and replaces the text with 500.
                // setText fires this watcher again, but 500 is not greater than 500, so the second
                // pass stops.
                if (width > largeLimit) {
                    showToastMessage("时间线回转宽度不能超过" + largeLimit);
                    binding.etTimelineEdit.setText(String.valueOf(largeLimit));
                    Editable text = binding.etTimelineEdit.getText();
                    if (text != null) {
                        // setText moves the caret to the start, so it is put back at the end of
                        // the text.
                        Selection.setSelection(text, text.length());
                    }
                }
            }
        });
    }

    /**
     * Both view models are scoped to this fragment and observed with the fragment as lifecycle
     * owner. Their observers write into binding, so values delivered after onCreateView find the
     * views ready.
     */
    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(this).get(CountViewModel.class);
        languageViewModel = new ViewModelProvider(this).get(AccountInfoViewModel.class);

        viewModel.getFirstCount().observe(this, new androidx.lifecycle.Observer<Integer>() {
            public void onChanged(Integer count) {
                // Saves the value before relabeling; a value other than 0, 1 or 2 is still saved,
                // but the label stays unchanged.
                DocSettings.getInstance().setApplyThemeCover(requireContext(), count);
                if (count == 0) {
                    binding.tvThemeCover.setText(AppController.getLocalizedString(R.string.tip_doc_arra_apply_theme_cover));
                } else if (count == 1) {
                    binding.tvThemeCover.setText(AppController.getLocalizedString(R.string.tip_doc_arra_apply_theme_keep));
                } else if (count == 2) {
                    binding.tvThemeCover.setText(AppController.getLocalizedString(R.string.tip_doc_arra_apply_theme_ask));
                }
            }
        });
        viewModel.getThirdCount().observe(this, new androidx.lifecycle.Observer<Integer>() {
            public void onChanged(Integer count) {
                // Saved under the same key that setupViews reads back with a default of 0.
                PrefsUtils.putDocumentValue(requireContext(), "doc_new_page_apply_theme", count);
                if (count == 0) {
                    binding.tvNewPageTheme.setText(AppController.getLocalizedString(R.string.tip_doc_arra_new_page_apply_theme_curr_page));
                } else if (count == 1) {
                    binding.tvNewPageTheme.setText(AppController.getLocalizedString(R.string.tip_doc_arra_new_page_apply_theme_default));
                }
            }
        });
        viewModel.getSecondCount().observe(this, new androidx.lifecycle.Observer<Integer>() {
            public void onChanged(Integer count) {
                PrefsUtils.putDocumentValue(getContext(), "doc_new_audio", count);
                if (count == 0) {
                    binding.tvNewAudio.setText(AppController.getLocalizedString(R.string.tip_doc_create_audio_new));
                } else if (count == 1) {
                    binding.tvNewAudio.setText(AppController.getLocalizedString(R.string.tip_doc_create_audio_append));
                }
            }
        });

        languageViewModel.avatarRepo.langResult.observe(this, new androidx.lifecycle.Observer<LangResult>() {
            @Override
            public void onChanged(LangResult langResult) {
                // Marks that the language needs updating. Without network the chosen language is
                // also stored locally and on the session's user info. The activity is then
                // recreated so the screen is rebuilt with the new language.
                PrefsUtils.putDefaultValue(AppController.getApplication(), "should_update_lang", 1);
                if (!TokenUtils.isNetworkAvailable(getActivity())) {
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "lang", langResult.getLang());
                    UserSession.getInstance().getUserInfo().setNameKey(langResult.getLang());
                }
                getActivity().recreate();
            }
        });
    }

    /**
     * The language and align popups rely on their dismiss listeners to clear the shown flag, while
     * the new-page-theme and audio branches also clear it directly before dismissing. The
     * community row opens SetCommunityLayoutActivity.
     */
    public void onClick(View view) {
        if (view.getId() == binding.languageLayout.getId()) {
            if (languagePopupShown) {
                languagePopup.dismiss();
            } else {
                languagePopupShown = true;
                // The flag is set before showing, and Gravity.END aligns the popup to the end edge
                // of its anchor row.
                languagePopup.showAsDropDown(binding.languageLayout, 0, 0, Gravity.END);
            }
        } else if (view.getId() == binding.applyThemeLayout.getId()) {
            if (alignPopupShown) {
                alignPopup.dismiss();
            } else {
                alignPopupShown = true;
                alignPopup.showAsDropDown(binding.applyThemeLayout, 0, 0, Gravity.END);
            }
        } else if (view.getId() == binding.newPageThemeLayout.getId()) {
            if (newPageThemePopupShown) {
                newPageThemePopupShown = false;
                newPageThemePopup.dismiss();
            } else {
                newPageThemePopupShown = true;
                newPageThemePopup.showAsDropDown(binding.newPageThemeLayout, 0, 0, Gravity.END);
            }
        } else if (view.getId() == binding.newAudioLayout.getId()) {
            if (audioPopupShown) {
                audioPopupShown = false;
                audioPopup.dismiss();
            } else {
                audioPopupShown = true;
                audioPopup.showAsDropDown(binding.newAudioLayout, 0, 0, Gravity.END);
            }
        } else if (view.getId() == binding.communityTypeLayout.getId()) {
            startActivity(new Intent(requireActivity(), SetCommunityLayoutActivity.class));
        }
    }

    /**
     * A configuration change can bring a different locale, so the app's chosen language is applied
     * again when it no longer matches.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale(getContext());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSetUniversalBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    /**
     * Refreshed on every resume because the permission can change in system settings while this
     * screen is in the background.
     */
    public void onResume() {
        super.onResume();
        initNotificationSwitch();
    }

    /**
     * Saves the typed width when the screen stops; below the floor the field is reset and nothing
     * is stored.
     */
    public void onStop() {
        super.onStop();
        saveTimelineWidth();
    }

    /**
     * Lists a fixed set of eight language codes, highlights the current one and starts a language
     * change when another one is tapped.
     */
    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        /**
         * Starts as the app's current language code and changes on tap, before any result from the
         * view model arrives.
         */
        public String selectedLanguage = AppController.getApplication().getLanguageCode();

        public String[] languageCodes = new String[]{
                Language.CN.getCode(),
                Language.DE.getCode(),
                Language.EN.getCode(),
                Language.ES.getCode(),
                Language.IT.getCode(),
                Language.JP.getCode(),
                Language.KR.getCode(),
                Language.PT.getCode()
        };

        @Override
        public int getItemCount() {
            return languageCodes.length;
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            holder.label.setText(Language.fromCode(languageCodes[position]).getDisplayName());

            // The selected language gets the grey fill and every other row gets the white fill.
            if (selectedLanguage.equals(languageCodes[position])) {
                holder.label.setBackgroundColor(holder.itemView.getResources().getColor(R.color.fill_color_dcdcdc));
            } else {
                holder.label.setBackgroundColor(holder.itemView.getResources().getColor(R.color.fill_color_ffffff));
            }

            holder.label.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Ignores rapid repeat taps, so only one change request is sent per burst.
                    if (TimeUtils.isFastClick()) {
                        return;
                    }
                    // Reads the holder's position at click time rather than the bound position,
                    // and tapping the already selected language does nothing.
                    if (selectedLanguage.equals(languageCodes[holder.getLayoutPosition()])) {
                        return;
                    }
                    selectedLanguage = languageCodes[holder.getLayoutPosition()];
                    // The outcome arrives through langResult, observed in initPresenter, which
                    // recreates the activity.
                    languageViewModel.queryBindState(selectedLanguage);
                    languagePopup.dismiss();
                }
            });
        }

        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tv_lang_item);
            }
        }
    }
}
