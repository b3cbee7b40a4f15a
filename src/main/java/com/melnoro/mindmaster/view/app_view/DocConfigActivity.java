/*
 * Settings screen for documents: picture compression, dark mode, undo timeline length, how themes
 * apply to existing and new pages, language and cache clearing. One onClick dispatches every tap
 * by comparing view ids, including taps on option rows inside two lazily built popups. Most values
 * go to the DocSettings singleton or to shared preferences as soon as they change. The timeline is
 * different: it is checked and saved only when the user leaves through back or the back icon.
 * onCreate must build both popups before any click arrives, because onClick reads the ids of their
 * option views.
 */
package com.melnoro.mindmaster.view.app_view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.mindmap.layout.DocSettings;
import app.core.doc.model.display.DisplayUtil;
import app.core.util.CacheUtils;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.TextUtil;
import app.core.util.thread.ThreadPool;

import com.melnoro.edbean.data.EDUser;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;

import java.io.File;

public class DocConfigActivity extends EDBaseActivity implements View.OnClickListener {
    public LinearLayout applyThemeLayout;
    public TextView themeCoverText;
    public SlideSwitch compressSwitch;
    public SlideSwitch darkSwitch;
    public AppCompatEditText timelineEdit;

    public ImageView backView;
    public TextView titleView;
    public LinearLayout clearCacheLayout;
    public TextView cacheSizeText;

    /**
     * Request code for the language screen; onActivityResult does not check it.
     */
    public static int REQUEST_LANGUAGE = 1;
    /**
     * Result code set only when the timeline is saved and the screen closes.
     */
    public static int RESULT_CHANGED = 2;

    public LinearLayout languageLayout;
    public TextView languageText;

    public TextView coverView;
    public TextView keepView;
    public TextView askView;

    public LinearLayout newPageThemeLayout;
    public TextView newPageThemeText;

    public PopupWindow newPagePopup;
    /**
     * True while the new-page popup is on screen. onClick toggles it, and both the dismiss
     * listener and setNewPageTheme clear it.
     */
    public boolean newPageShowing;
    public TextView newPageCurrView;
    public TextView newPageDefaultView;


    public PopupWindow applyThemePopup;
    public boolean applyThemeShowing;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AppController.getApplication().isLanguageChanged()) {
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        saveTimeline();
    }

    /**
     * Reads the field, treats empty or non-numeric text as 0 and refuses values below
     * DocSettings.minTimeline. On refusal it shows a tip, writes the minimum into the field and
     * returns false with the screen still open. For example, with a minimum of 10 and input "3",
     * the field becomes "10" and the user must leave again. Values above the maximum have already
     * been clamped by the watcher from addTimelineWatcher.
     */
    public final boolean saveTimeline() {
        String timeline = timelineEdit.getText().toString();
        int minUndoNumber = DocSettings.minTimeline;
        int val;
        try {
            val = Integer.parseInt(TextUtils.isEmpty(timeline) ? "0" : timeline);
        } catch (NumberFormatException e) {
            val = 0;
        }
        if (val < minUndoNumber) {
            String strVal = String.valueOf(minUndoNumber);
            String template = getString(R.string.tip_doc_timeline_min_value);
            showTip(String.format(template, strVal));
            timelineEdit.setText(strVal);
            return false;
        }
        // Parses the field text again here instead of reusing val.
        DocSettings.getInstance().setTimeline(Integer.parseInt(timelineEdit.getText().toString()));
        setResult(RESULT_CHANGED);
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every branch compares ids, so the popup option views compared further down must already
        // exist; onCreate builds both popups for that reason.
        if (v.getId() == backView.getId()) {
            saveTimeline();
        } else if (v.getId() == clearCacheLayout.getId()) {
            // Both folders are removed synchronously on the UI thread before the label is reset.
            // Only the image cache clearing goes to the thread pool.
            FileUtils.deleteFile(new File(FileUtils.getDocCachePath(AppController.getApplication().getAppContext(), AppController.getApplication().getUserId())));
            FileUtils.deleteFile(new File(FileUtils.getTempPath(AppController.getApplication().getAppContext())));
            if (cacheSizeText != null) {
                // Shown as zero at once, without waiting for the background work.
                cacheSizeText.setText("0B");
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    CacheUtils.clearDiskCache(DocConfigActivity.this.getApplication().getApplicationContext());
                    CacheUtils.clearMemoryCache(DocConfigActivity.this.getApplication().getApplicationContext());
                }
            };
            ThreadPool.getInstance().submit(runnable);
        } else if (v.getId() == languageLayout.getId()) {
            Intent intent = new Intent(this, ChoiceLanguageActivity.class);
            startActivityForResult(intent, REQUEST_LANGUAGE);
        } else if (v.getId() == coverView.getId() || v.getId() == keepView.getId() || v.getId() == askView.getId()) {
            int applyThemeMode;
            if (v.getId() == coverView.getId()) {
                applyThemeMode = DocSettings.ApplyThemeType.eAT_Cover.ordinal();
            } else if (v.getId() == keepView.getId()) {
                applyThemeMode = DocSettings.ApplyThemeType.eAT_Keep.ordinal();
            } else {
                applyThemeMode = DocSettings.ApplyThemeType.eAT_Ask.ordinal();
            }
            applyThemeMode(applyThemeMode);
        } else if (v.getId() == applyThemeLayout.getId()) {
            // The flag is cleared whenever the popup is dismissed; a tap on the row while it shows
            // is taken by the popup as an outside touch and closes it.
            initApplyThemePopup();
            if (applyThemeShowing) {
                applyThemeShowing = false;
                return;
            }
            applyThemeShowing = true;
            // Drops down under the label showing the current choice, with no offset.
            applyThemePopup.showAsDropDown(themeCoverText, 0, 0, Gravity.BOTTOM);
        } else if (v.getId() == newPageThemeLayout.getId()) {
            // Uses the same toggle as the theme-apply popup, with newPageShowing as its flag.
            initNewPagePopup();
            if (newPageShowing) {
                newPageShowing = false;
                return;
            }
            newPageShowing = true;
            newPagePopup.showAsDropDown(newPageThemeText, 0, 0, Gravity.BOTTOM);
        } else if (v.getId() == newPageCurrView.getId()) {
            // 0 means the current page's theme and 1 the default theme, the same values read back
            // in onCreate.
            setNewPageTheme(0);
        } else if (v.getId() == newPageDefaultView.getId()) {
            setNewPageTheme(1);
        }
    }

    /**
     * Builds the popup once; later calls return at once. Because it is focusable and takes outside
     * touches, a tap outside closes it, and the dismiss listener then clears newPageShowing.
     */
    public final void initNewPagePopup() {
        if (newPagePopup != null) {
            return;
        }
        newPagePopup = new PopupWindow();
        newPagePopup.setTouchable(true);
        newPagePopup.setOutsideTouchable(true);
        newPagePopup.setFocusable(true);
        newPagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                newPageShowing = false;
            }
        });
        Drawable drawable = this.getResources().getDrawable(R.drawable.alpha_none);
        newPagePopup.setBackgroundDrawable(drawable);

        // Returning false lets every touch go on to the popup's normal handling.
        newPagePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        View navMenuView = LayoutInflater.from(this).inflate(R.layout.layout_new_page_apply_theme, null);
        newPageCurrView = (TextView) navMenuView.findViewById(R.id.tv_apply_theme_curr_page);
        newPageDefaultView = (TextView) navMenuView.findViewById(R.id.tv_apply_theme_default);

        newPageCurrView.setVisibility(View.VISIBLE);
        newPageDefaultView.setVisibility(View.VISIBLE);

        // The options share the activity's onClick, which tells them apart by id.
        newPageCurrView.setOnClickListener(this);
        newPageDefaultView.setOnClickListener(this);

        newPagePopup.setContentView(navMenuView);
        newPagePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 100 dp converted to pixels, e.g. 200 px at density 2.0, which leaves room for the two
        // options.
        newPagePopup.setHeight((int) (100 * DisplayUtil.getDensity()));
    }

    /**
     * Follows the same pattern as initNewPagePopup, with three options and the applyThemeShowing
     * flag.
     */
    public final void initApplyThemePopup() {
        if (applyThemePopup != null) {
            return;
        }
        applyThemePopup = new PopupWindow();
        applyThemePopup.setTouchable(true);
        applyThemePopup.setOutsideTouchable(true);
        applyThemePopup.setFocusable(true);
        applyThemePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                applyThemeShowing = false;
            }
        });
        Drawable drawable = this.getResources().getDrawable(R.drawable.alpha_none);
        applyThemePopup.setBackgroundDrawable(drawable);

        applyThemePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        View navMenuView = LayoutInflater.from(this).inflate(R.layout.layout_apply_theme, null);
        coverView = (TextView) navMenuView.findViewById(R.id.tv_apply_theme_cover);
        keepView = (TextView) navMenuView.findViewById(R.id.tv_apply_theme_keep);
        askView = (TextView) navMenuView.findViewById(R.id.tv_apply_theme_ask);
        coverView.setOnClickListener(this);
        keepView.setOnClickListener(this);
        askView.setOnClickListener(this);

        applyThemePopup.setContentView(navMenuView);
        applyThemePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 150 dp for three rows, e.g. 450 px at density 3.0.
        applyThemePopup.setHeight((int) (150 * DisplayUtil.getDensity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_config);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        titleView = (TextView) findViewById(R.id.tv_set_title);
        backView = (ImageView) findViewById(R.id.iv_set_back);
        applyThemeLayout = (LinearLayout) findViewById(R.id.ll_apply_theme);
        themeCoverText = (TextView) findViewById(R.id.tv_theme_cover);
        compressSwitch = (SlideSwitch) findViewById(R.id.switch_compress_picture);
        timelineEdit = (AppCompatEditText) findViewById(R.id.et_timeline_edit);
        darkSwitch = (SlideSwitch) findViewById(R.id.switch_into_dark);
        clearCacheLayout = (LinearLayout) findViewById(R.id.ll_set_account_clear_cache);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);

        languageLayout = (LinearLayout) findViewById(R.id.ll_language);
        languageText = (TextView) findViewById(R.id.tv_language);

        applyThemeLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);

        newPageThemeLayout = (LinearLayout) findViewById(R.id.ll_new_page_theme);
        newPageThemeText = (TextView) findViewById(R.id.tv_new_page_theme);
        newPageThemeLayout.setOnClickListener(this);

        // The first label shows only the size of the current user's document cache, formatted by
        // FileUtils.
        String cacheSize = FileUtils.formatFileSize(FileUtils.getFileSize(new File(FileUtils.getDocCachePath(AppController.getApplication().getAppContext(), AppController.getApplication().getUserId()))));
        cacheSizeText.setText(cacheSize);
        // Fills the field before the watcher is attached, so the stored value is not clamped or
        // warned about here.
        timelineEdit.setText(String.valueOf(DocSettings.getInstance().getTimeline()));

        // Order matters: the popups are built before applyThemeMode and setNewPageTheme run, so
        // those calls set their labels and have a popup to dismiss. Both calls also write the
        // stored values back unchanged.
        initSwitches();
        addTimelineWatcher(DocSettings.minTimeline, DocSettings.maxTimeline);
        updateLanguageText();
        initApplyThemePopup();
        initNewPagePopup();

        applyThemeMode(DocSettings.getInstance().getApplyThemeMode());
        // Defaults to 0, the current page's theme, when nothing is stored.
        int newPageApplyTheme = (int) PrefsUtils.getDefaultValue(this, "doc_new_page_apply_theme", 0);
        setNewPageTheme(newPageApplyTheme);
    }

    public final void initSwitches() {
        // Compression is kept in DocSettings as 1 for on and 0 for off; any other stored value
        // shows the switch as off.
        int val = DocSettings.getInstance().getCompressPicture();
        compressSwitch.setState(val == 1);
        compressSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                DocSettings.getInstance().setCompressPicture(1);
            }

            @Override
            public void close() {
                DocSettings.getInstance().setCompressPicture(0);
            }
        });

        String dayNight = "doc_into_dark";
        // Dark mode is kept in shared preferences under its own key and defaults to on (1) when
        // unset.
        int dayNmValue = (int) PrefsUtils.getDefaultValue(AppController.getApplication().getAppContext(), dayNight, 1);
        darkSwitch.setState(dayNmValue == 1);
        darkSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), dayNight, 1);
            }

            @Override
            public void close() {
                PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), dayNight, 0);
            }
        });
    }

    /**
     * Clamps the field to max as the user types; a min or max of -1 turns the check off. The lower
     * bound is not enforced here but in saveTimeline.
     */
    public void addTimelineWatcher(final int min, final int max) {
        timelineEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !s.equals("") && min != -1 && max != -1) {
                    int val;
                    try {
                        // Text that TextUtil does not accept as a number counts as 0, which never
                        // exceeds max.
                        val = TextUtil.isNumber(s.toString()) ? Integer.parseInt(s.toString()) : 0;
                    } catch (NumberFormatException e) {
                        val = 0;
                    }
                    // Rewriting the text fires this watcher again, but the new value equals max,
                    // so it stops after one round. For example, with max 100, typing "150" becomes
                    // "100" with a single tip.
                    if (val > max) {
                        String strVal = String.valueOf(max);
                        String template = getString(R.string.tip_doc_timeline_max_value);
                        showTip(String.format(template, strVal));
                        timelineEdit.setText(strVal);
                        Editable editable = timelineEdit.getText();
                        // Puts the cursor after the last digit so further typing appends.
                        if (editable instanceof Spannable) {
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Persists the mode first, then labels it. A mode that matches no ApplyThemeType option is
     * still stored but leaves the label as it was. Dismissing the popup and clearing the flag
     * closes any open menu after a choice.
     */
    public final void applyThemeMode(int mode) {
        DocSettings.getInstance().setApplyThemeMode(mode);
        if (mode == DocSettings.ApplyThemeType.eAT_Cover.ordinal()) {
            themeCoverText.setText(getString(R.string.tip_doc_arra_apply_theme_cover));
        } else if (mode == DocSettings.ApplyThemeType.eAT_Keep.ordinal()) {
            themeCoverText.setText(getString(R.string.tip_doc_arra_apply_theme_keep));
        } else if (mode == DocSettings.ApplyThemeType.eAT_Ask.ordinal()) {
            themeCoverText.setText(getString(R.string.tip_doc_arra_apply_theme_ask));
        }
        if (applyThemePopup != null) {
            applyThemePopup.dismiss();
        }
        applyThemeShowing = false;
    }

    public final void updateLanguageText() {
        // Maps the app's current language code to an EDUser.Language entry and shows that entry's
        // description.
        EDUser.Language type = EDUser.Language.getType(AppController.getApplication().getLanguage());
        String descrition = type.getDestrition();
        if (languageText != null) {
            languageText.setText(descrition);
        }
    }

    /**
     * 0 current page theme, 1 default theme
     *
     * @param theme the option to store and show
     */
    public final void setNewPageTheme(int theme) {
        // Uses the same key that onCreate reads. Values other than 0 and 1 are stored but change
        // no label.
        String key = "doc_new_page_apply_theme";
        PrefsUtils.putDefaultValue(DocConfigActivity.this, key, theme);
        if (theme == 0) {
            newPageThemeText.setText(getString(R.string.tip_doc_arra_new_page_apply_theme_curr_page));
        } else if (theme == 1) {
            newPageThemeText.setText(getString(R.string.tip_doc_arra_new_page_apply_theme_default));
        }
        if (newPagePopup != null) {
            newPagePopup.dismiss();
        }
        newPageShowing = false;
    }
}
