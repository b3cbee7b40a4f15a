/*
 * Shows the global document settings screen and writes each choice to stored preferences as soon
 * as it changes. onCreate binds the views and loads stored values into the timeline field, the
 * four switches, the language label and the two popup-backed pickers, then attaches the timeline
 * input limiter. Both pickers share one onClick dispatcher: tapping a row toggles its lazily built
 * PopupWindow, and tapping an option calls applyThemeMode or applyNewPageTheme, which store the
 * value, relabel the row and close the popup. Back key and title bar both go through saveTimeline,
 * which checks the lower bound and finishes only on success; a non-empty language-change broadcast
 * also finishes the screen.
 */
package com.melnoro.mindmaster.global.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.Observer;

import app.mindmap.layout.DocSettings;
import app.ui.decor.TitleBar;
import app.util.TextUtil;
import app.util.AppLogger;
import app.util.PrefsUtils;
import app.livedata.LiveDataBus;
import app.download.Language;
import app.analytics3.AppController;
import app.sector.geom.ScreenScale;

/**
 * 全局设置页面
 */
public class DocConfigActivity extends EDBaseActivity implements View.OnClickListener {
    /**
     * Request code used when onClick launches ChoiceLanguageActivity.
     */
    public static int REQUEST_CHOICE_LANGUAGE = 1;
    /**
     * Result code set by saveTimeline once a valid width has been stored.
     */
    public static int RESULT_SAVED = 2;

    public TitleBar titleBar;

    //编辑管理
    public LinearLayout applyThemeLayout;
    /**
     * Label inside applyThemeLayout that shows the current apply-theme mode and serves as the
     * popup's anchor.
     */
    public TextView themeCoverText;
    /**
     * Built once by ensureApplyPopup; applyCoverView, applyKeepView and applyAskView live in its
     * content and are null until then.
     */
    public PopupWindow applyThemePopup;
    public TextView applyCoverView;
    public TextView applyKeepView;
    public TextView applyAskView;
    /**
     * Set when the row click opens applyThemePopup; cleared by applyThemeMode and by the popup's
     * dismiss listener.
     */
    public boolean applyPopupShowing;
    /**
     * Holds the timeline width as text; limitTimelineInput caps it from above and saveTimeline
     * checks it from below.
     */
    public AppCompatEditText timelineEdit;

    public SlideSwitch compressPictureSwitch;

    public SlideSwitch intoDarkSwitch;
    public SlideSwitch editModeSwitch;
    public SlideSwitch followStyleSwitch;

    //语言
    public LinearLayout languageLayout;
    public TextView languageText;

    public LinearLayout newPageThemeLayout;
    public TextView newPageThemeText;
    /**
     * Built once by ensureNewPagePopup, which also creates applyCurrPageView and applyDefaultView.
     */
    public PopupWindow newPagePopup;
    /**
     * Plays the same role for newPagePopup that applyPopupShowing plays for applyThemePopup.
     */
    public boolean newPagePopupShowing;
    public TextView applyCurrPageView;
    public TextView applyDefaultView;

    @Override
    public void initLayout() {
        // The observer is tied to this activity's lifecycle, so it stops when the screen is
        // destroyed; any non-empty value closes the page.
        LiveDataBus.getInstance().with("bus_key_change_language", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                AppLogger.logInfo("mainrecreate", "\u8bbe\u7f6e\u9875BUS_KEY_CHANGE_LANGUAGE recreate");
                DocConfigActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so the back key leaves only through saveTimeline's finish; an
        // invalid value keeps the user here with the field reset.
        saveTimeline();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatches on view id across the page rows and the popup options. The option views
        // already exist here because onCreate builds both popups before any click can arrive.
        if (v.getId() == languageLayout.getId()) {
            startActivityForResult(new Intent(this, ChoiceLanguageActivity.class), REQUEST_CHOICE_LANGUAGE);
        } else if (v.getId() == applyCoverView.getId()) {
            applyThemeMode(0);
        } else if (v.getId() == applyKeepView.getId()) {
            applyThemeMode(1);
        } else if (v.getId() == applyAskView.getId()) {
            applyThemeMode(2);
        } else if (v.getId() == applyThemeLayout.getId()) {
            ensureApplyPopup();
            // The flag flips on each row tap. When it was set, the tap only clears it; otherwise
            // the popup opens under the label, lifted 60 dp (for example -180 px at density 3).
            if (applyPopupShowing) {
                applyPopupShowing = false;
            } else {
                applyPopupShowing = true;
                applyThemePopup.showAsDropDown(themeCoverText, 0,
                        -(int) (ScreenScale.getDensity() * 60), Gravity.BOTTOM);
            }

        } else if (v.getId() == newPageThemeLayout.getId()) {
            ensureNewPagePopup();
            // Same toggle as the apply-theme row, using newPagePopup and its flag.
            if (newPagePopupShowing) {
                newPagePopupShowing = false;
            } else {
                newPagePopupShowing = true;
                newPagePopup.showAsDropDown(newPageThemeText, 0,
                        -(int) (ScreenScale.getDensity() * 60), Gravity.BOTTOM);
            }

        } else if (v.getId() == applyCurrPageView.getId()) {
            applyNewPageTheme(0);
        } else if (v.getId() == applyDefaultView.getId()) {
            applyNewPageTheme(1);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_config_global);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), false);

        titleBar = new TitleBar(findViewById(R.id.cl_titlebar));
        applyThemeLayout = findViewById(R.id.ll_apply_theme);
        themeCoverText = findViewById(R.id.tv_theme_cover);
        timelineEdit = findViewById(R.id.et_timeline_edit);

        compressPictureSwitch = findViewById(R.id.switch_compress_picture);
        intoDarkSwitch = findViewById(R.id.switch_into_dark);
        editModeSwitch = findViewById(R.id.switch_edit_mode);
        followStyleSwitch = findViewById(R.id.switch_follow_style);

        languageLayout = findViewById(R.id.ll_language);
        languageText = findViewById(R.id.tv_language);

        applyThemeLayout.setOnClickListener(this);
        titleBar.setBackClickListener(v -> onTitleBarClick(v));
        languageLayout.setOnClickListener(this);

        newPageThemeLayout = findViewById(R.id.ll_new_page_theme);
        newPageThemeText = findViewById(R.id.tv_new_page_theme);
        newPageThemeLayout.setOnClickListener(this);

        titleBar.setTitleRes(R.string.settings);
        // The stored width is written before limitTimelineInput attaches its watcher, so this
        // first value is not checked against the upper limit.
        timelineEdit.setText(String.valueOf(DocSettings.getInstance().getTimelineWidth()));

        bindSwitches();
        limitTimelineInput(DocSettings.smallLimit, DocSettings.largeLimit);
        showLanguageName();
        // Both popups are built before applyThemeMode and applyNewPageTheme run, so their dismiss
        // calls and the option views that onClick compares are ready.
        ensureApplyPopup();
        ensureNewPagePopup();
        // Re-applies the stored mode; this writes the same value back and sets the matching label.
        applyThemeMode(DocSettings.getInstance().getApplyThemeCover());
        // Reads the new-page choice from document preferences, defaulting to 0, and applies it in
        // the same way.
        applyNewPageTheme((int) PrefsUtils.getDocumentValue(this,
                "doc_new_page_apply_theme",
                0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes focus from the timeline field on each return, so the keyboard is hidden when the
        // page comes back.
        timelineEdit.clearFocus();
        hideKeyboard();
    }

    @SensorsDataInstrumented
    private void onTitleBarClick(View v) {
        saveTimeline();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Empty text counts as "0" and unparsable text as 0, so both fail the lower bound. On failure
     * it shows the minimum tip, puts smallLimit in the field and returns false without finishing;
     * for example, with smallLimit 10, input 5 becomes 10 and the user stays. On success it stores
     * the field's value, sets RESULT_SAVED and finishes.
     */
    public final boolean saveTimeline() {
        String value = timelineEdit.getText().toString();
        int result;
        try {
            result = Integer.parseInt(TextUtils.isEmpty(value) ? "0" : value);
        } catch (NumberFormatException e) {
            result = 0;
        }
        if (result < DocSettings.smallLimit) {
            showToast(AppController.getLocalizedString(R.string.tip_doc_timeline_min_value, "" + DocSettings.smallLimit));
            timelineEdit.setText(String.valueOf(DocSettings.smallLimit));
            return false;
        }
        DocSettings.getInstance().setTimelineWidth(this, Integer.parseInt(timelineEdit.getText().toString()));
        setResult(RESULT_SAVED);
        finish();
        return true;
    }

    /**
     * 限制时间大小,防止输入非法字符
     */
    public void limitTimelineInput(int smallLimit, int largeLimit) {
        timelineEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null || editable.equals("") || smallLimit == -1 || largeLimit == -1)
                    return;
                int has;
                try {
                    // Non-numeric text counts as 0 here, so it is not treated as over the limit.
                    has = TextUtil.isNumeric(editable.toString()) ? Integer.parseInt(editable.toString()) : 0;
                } catch (NumberFormatException e) {
                    has = 0;
                }
                if (has > largeLimit) {
                    showToast(AppController.getLocalizedString(R.string.tip_doc_timeline_max_value, "" + largeLimit));
                    // setText calls this watcher again with largeLimit itself, which is not above
                    // the limit, so the correction runs once. For example, with largeLimit 500,
                    // typing 5000 shows the tip and leaves 500.
                    timelineEdit.setText(String.valueOf(largeLimit));
                    Editable ableText = timelineEdit.getText();
                    // Places the cursor after the last character of the replaced text.
                    if (ableText instanceof Spannable) {
                        Selection.setSelection(ableText, ableText.length());
                    }
                    return;
                }
            }
        });
    }

    /**
     * 绑定switch监听
     */
    public final void bindSwitches() {
        int compressPicture = DocSettings.getInstance().getCompressPicture(this);
        compressPictureSwitch.setState(compressPicture == 1);
        compressPictureSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                DocSettings.getInstance().setCompressPicture(DocConfigActivity.this, 1);
            }

            @Override
            public void close() {
                DocSettings.getInstance().setCompressPicture(DocConfigActivity.this, 0);
            }
        });
        int intoDark = (int) PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_into_dark", 1);
        intoDarkSwitch.setState(intoDark == 1);
        intoDarkSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_into_dark", 1);
            }

            @Override
            public void close() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_into_dark", 0);
            }
        });

        int editDefault = (int) PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_edit_mode_default", 0);
        editModeSwitch.setState(editDefault == 1);
        editModeSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_edit_mode_default", 1);
                // Turning on default edit mode also resets show_to_editmode_tip to 0.
                PrefsUtils.putDocumentValue(AppController.getApplication(), "show_to_editmode_tip", 0);
            }

            @Override
            public void close() {
                PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_edit_mode_default", 0);
            }
        });

        int openStyleFollow = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "open_style_follow", 1);
        followStyleSwitch.setState(openStyleFollow == 1);
        followStyleSwitch.setSlideListener(new SlideSwitch.SlideListener() {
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
     * Dismiss-listener target for applyThemePopup, so a popup closed by an outside tap also clears
     * its flag.
     */
    private void markApplyPopupClosed() {
        applyPopupShowing = false;
    }

    /**
     * Dismiss-listener target for newPagePopup, with the same purpose.
     */
    private void markNewPagePopupClosed() {
        newPagePopupShowing = false;
    }

    /**
     * The mode is stored before it is checked, so a value outside 0 to 2 is still saved but leaves
     * the label as it was. The method then closes the popup and clears its flag; dismiss does
     * nothing on a popup that is not showing.
     */
    public final void applyThemeMode(int mode) {
        DocSettings.getInstance().setApplyThemeCover(this, mode);
        switch (mode) {
            case 0:
                themeCoverText.setText(getString(R.string.tip_doc_arra_apply_theme_cover));
                break;
            case 1:
                themeCoverText.setText(getString(R.string.tip_doc_arra_apply_theme_keep));
                break;
            case 2:
                themeCoverText.setText(getString(R.string.tip_doc_arra_apply_theme_ask));
                break;
            default:
        }
        if (applyThemePopup != null) {
            applyThemePopup.dismiss();
        }
        applyPopupShowing = false;
    }

    /**
     * Same pattern for the new-page choice: any flag is stored, but only 0 and 1 change the label.
     */
    public final void applyNewPageTheme(int flag) {
        PrefsUtils.putDocumentValue(this, "doc_new_page_apply_theme", flag);
        switch (flag) {
            case 0:
                newPageThemeText.setText(getString(R.string.tip_doc_arra_new_page_apply_theme_curr_page));
                break;
            case 1:
                newPageThemeText.setText(getString(R.string.tip_doc_arra_new_page_apply_theme_default));
                break;
            default:
        }
        if (newPagePopup != null) {
            newPagePopup.dismiss();
        }
        newPagePopupShowing = false;
    }

    /**
     * Looks up the current app language code through Language and shows its display name; the
     * label update is skipped when languageText is null.
     */
    public final void showLanguageName() {
        String languageCode = AppController.getApplication().getLanguageCode();
        String languageName = Language.fromCode(languageCode).getDisplayName();
        if (languageText != null) {
            languageText.setText(languageName);
        }
    }

    /**
     * Returns at once after the first build, so repeated calls are harmless. Outside touches plus
     * a background drawable let a tap outside dismiss the popup, which runs markApplyPopupClosed;
     * the touch interceptor returns false and so takes no touches.
     */
    public final void ensureApplyPopup() {
        if (applyThemePopup != null) return;

        applyThemePopup = new PopupWindow();
        applyThemePopup.setTouchable(true);
        applyThemePopup.setOutsideTouchable(true);

        Drawable background = getResources().getDrawable(R.drawable.alpha_none);
        applyThemePopup.setBackgroundDrawable(background);
        applyThemePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        applyThemePopup.setOnDismissListener(this::markApplyPopupClosed);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_apply_theme_global, null);
        applyCoverView = view.findViewById(R.id.tv_apply_theme_cover);
        applyKeepView = view.findViewById(R.id.tv_apply_theme_keep);
        applyAskView = view.findViewById(R.id.tv_apply_theme_ask);

        // Option taps come back to this activity's onClick, which maps them to modes 0, 1 and 2.
        applyCoverView.setOnClickListener(this);
        applyKeepView.setOnClickListener(this);
        applyAskView.setOnClickListener(this);

        applyThemePopup.setContentView(view);
        applyThemePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is fixed at 270 dp (810 px at density 3) and the width wraps the content.
        applyThemePopup.setHeight((int) (270 * ScreenScale.getDensity()));
    }

    /**
     * Built the same way as ensureApplyPopup, but for the two new-page options and with a 220 dp
     * height.
     */
    public final void ensureNewPagePopup() {
        if (newPagePopup != null) return;

        newPagePopup = new PopupWindow();
        newPagePopup.setTouchable(true);
        newPagePopup.setOutsideTouchable(true);

        Drawable background = getResources().getDrawable(R.drawable.alpha_none);
        newPagePopup.setBackgroundDrawable(background);
        newPagePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        newPagePopup.setOnDismissListener(this::markNewPagePopupClosed);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_new_page_apply_theme_global, null);
        applyCurrPageView = view.findViewById(R.id.tv_apply_theme_curr_page);
        applyDefaultView = view.findViewById(R.id.tv_apply_theme_default);

        // Both options are forced visible, whatever visibility the inflated layout gives them.
        applyCurrPageView.setVisibility(View.VISIBLE);
        applyDefaultView.setVisibility(View.VISIBLE);

        applyCurrPageView.setOnClickListener(this);
        applyDefaultView.setOnClickListener(this);

        newPagePopup.setContentView(view);
        newPagePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        newPagePopup.setHeight((int) (220 * ScreenScale.getDensity()));
    }
}
