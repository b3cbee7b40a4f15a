/*
 * Edits three PDF-export preferences: which pages to export, how to size them, and whether the
 * choice is remembered. Each option row opens a popup list below its value label, built on first
 * use. Choosing an item updates the label, writes 0 or 1 under export_pdf_page or export_pdf_size,
 * and closes the popup. The remember switch writes 1 or 0 under export_pdf_rember as it toggles.
 * One onClick serves the back icon, both rows and all four popup items by comparing view ids. On
 * start, the stored values are read back and applied through the same setters.
 */
package com.melnoro.mindmaster.view.app_view.show_file.export;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ScreenUtils;
import app.analytics3.AppController;
import app.util.PrefsUtils;

public class ExportPdfSettingActivity extends EDBaseActivity implements View.OnClickListener {

    public AppCompatImageView backButton;
    public LinearLayout pageLayout, sizeLayout;
    public TextView pageValueText, sizeValueText;
    public SlideSwitch rememberSwitch;

    /**
     * These stay null until their row is first tapped.
     */
    public PopupWindow pageMenu, sizeMenu;
    /**
     * The item views exist only once the matching popup is built.
     */
    public TextView allPageText, currentPageText, autoSizeText, fixSizeText;

    public boolean pageMenuShowing, sizeMenuShowing;

    /**
     * Builds the page popup once; later calls stop at the null check, so the popup and its item
     * views are reused. A background drawable is set together with outside touch, because older
     * PopupWindow versions dismiss on an outside tap only when a background is present.
     */
    public final void initPageMenu() {
        if (pageMenu != null) return;

        pageMenu = new PopupWindow();
        pageMenu.setTouchable(true);
        pageMenu.setOutsideTouchable(true);
        Drawable drawable = getResources().getDrawable(R.drawable.alpha_none);
        pageMenu.setBackgroundDrawable(drawable);
        // The interceptor returns false, so every touch goes on to the popup's normal handling.
        pageMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.layout_export_pdf_page, null);
        allPageText = view.findViewById(R.id.tv_export_pdf_all_page);
        currentPageText = view.findViewById(R.id.tv_export_pdf_current_page);

        // The items route to this activity's onClick, which maps them to page options 0 and 1.
        allPageText.setOnClickListener(this);
        currentPageText.setOnClickListener(this);

        pageMenu.setContentView(view);

        pageMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is a fixed 100 dp in pixels; at density 3.0 that is 300 px, and the width
        // wraps the content.
        pageMenu.setHeight((int)(100 * ScreenUtils.getDensity()));
    }

    /**
     * Same lazy, one-time build as the page popup, for the two size items.
     */
    public final void initSizeMenu() {
        if (sizeMenu != null) return;

        sizeMenu = new PopupWindow();
        sizeMenu.setTouchable(true);
        sizeMenu.setOutsideTouchable(true);
        Drawable drawable = getResources().getDrawable(R.drawable.alpha_none);
        sizeMenu.setBackgroundDrawable(drawable);
        sizeMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.layout_export_pdf_size, null);
        autoSizeText = view.findViewById(R.id.tv_export_pdf_auto_size);
        fixSizeText = view.findViewById(R.id.tv_export_pdf_fix_size);

        autoSizeText.setOnClickListener(this);
        fixSizeText.setOnClickListener(this);

        sizeMenu.setContentView(view);

        sizeMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        sizeMenu.setHeight((int)(100 * ScreenUtils.getDensity()));
    }

    /**
     * The stored flag sets the starting state: 1 shows the switch on and any other value shows it
     * off. Reads use this activity as context and writes use the application object, both in
     * default preferences.
     */
    public final void initRememberSwitch() {
        int isRemember = (int) PrefsUtils.getDefaultValue(this, "export_pdf_rember", 0);
        rememberSwitch.setState(isRemember == 1);
        rememberSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDefaultValue(AppController.getApplication().getApplication(), "export_pdf_rember", 1);
            }

            @Override
            public void close() {
                PrefsUtils.putDefaultValue(AppController.getApplication().getApplication(), "export_pdf_rember", 0);
            }
        });
    }

    /**
     * A value other than 0 or 1 leaves the label and preference untouched but still closes the
     * popup. From onCreate the popup is still null, so only the label and the write happen.
     */
    public final void setPageOption(int which) {
        if (which == 0) {
            pageValueText.setText(getString(R.string.tip_export_pdf_all_page));
            PrefsUtils.putDefaultValue(this, "export_pdf_page", 0);
        } else if (which == 1) {
            pageValueText.setText(getString(R.string.tip_export_pdf_current_page));
            PrefsUtils.putDefaultValue(this, "export_pdf_page", 1);
        }
        if (pageMenu != null) {
            pageMenu.dismiss();
        }
    }

    /**
     * Mirrors setPageOption for export_pdf_size, where 0 is auto size and 1 is fixed size.
     */
    public final void setSizeOption(int which) {
        if (which == 0) {
            sizeValueText.setText(getString(R.string.tip_export_pdf_auto_size));
            PrefsUtils.putDefaultValue(this, "export_pdf_size", 0);
        } else if (which == 1) {
            sizeValueText.setText(getString(R.string.tip_export_pdf_fix_size));
            PrefsUtils.putDefaultValue(this, "export_pdf_size", 1);
        }

        if (sizeMenu != null) {
            sizeMenu.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_pdf);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);

        backButton = findViewById(R.id.iv_set_back);
        pageLayout = findViewById(R.id.ll_export_pdf_page);
        sizeLayout = findViewById(R.id.ll_export_pdf_size);
        pageValueText = findViewById(R.id.tv_export_pdf_page);
        sizeValueText = findViewById(R.id.tv_export_pdf_size);
        rememberSwitch = findViewById(R.id.switch_export_pdf);

        pageLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        initRememberSwitch();

        // Stored choices default to 0 when absent and pass through the setters, which write the
        // same value back. For example, a stored 1 shows the current-page label and stores 1
        // again. These calls must follow the view lookups because the setters write into the value
        // labels.
        setPageOption((int) PrefsUtils.getDefaultValue(AppController.getApplication().getApplication(), "export_pdf_page", 0));
        setSizeOption((int) PrefsUtils.getDefaultValue(AppController.getApplication().getApplication(), "export_pdf_size", 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Ids are checked in order; each row branch first builds its popup so that isShowing can
        // be read.
        if (v.getId() == backButton.getId()) {
            finish();
        } else if (v.getId() == pageLayout.getId()) {
            initPageMenu();
            // Tapping the row while its popup is open closes the popup.
            if (pageMenu.isShowing()) {
                pageMenuShowing = false;
                pageMenu.dismiss();
            } else {
                pageMenuShowing = true;
                // The popup is anchored below the value label with no offset.
                pageMenu.showAsDropDown(pageValueText, 0, 0, Gravity.BOTTOM);
            }
        } else if (v.getId() == sizeLayout.getId()) {
            initSizeMenu();
            if (sizeMenu.isShowing()) {
                sizeMenuShowing = false;
                sizeMenu.dismiss();
            } else {
                sizeMenuShowing = true;
                sizeMenu.showAsDropDown(sizeValueText, 0, 0, Gravity.BOTTOM);
            }
        } else if (allPageText != null && v.getId() == allPageText.getId()) {
            setPageOption(0);
        } else if (currentPageText != null && v.getId() == currentPageText.getId()) {
            setPageOption(1);
        } else if (v.getId() == autoSizeText.getId()) {
            setSizeOption(0);
        } else if (v.getId() == fixSizeText.getId()) {
            setSizeOption(1);
        }
        // Every click is reported to analytics after its branch runs.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
