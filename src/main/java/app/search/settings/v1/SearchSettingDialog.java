/*
 * Shows a dialog with two search options, case sensitivity and including hidden content, each kept
 * in default preferences as 0 or 1 under its own key. When the view is created it applies dark
 * mode styling, then reads both values and attaches switch listeners. A listener writes a new
 * value back and sets the static changed flag only when the value really changes. On dismiss a set
 * flag is cleared and reported to the registered ChangeListener. The hidden-content row follows
 * the page value of the activity-scoped StyleViewModel and is shown only when that value is 0.
 */
package app.search.settings.v1;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

public class SearchSettingDialog extends BaseDialogFragment {

    public LinearLayout searchLayout;
    public LinearLayout hiddenSearchLayout;
    public TextView caseSensitiveText;
    public TextView includeHideText;

    public SlideSwitch caseSensitiveSwitch ;
    public SlideSwitch includeHideSwitch ;

    /**
     * Last known preference values, 0 or 1; the listeners compare against them so only real
     * changes are written and flagged.
     */
    public int caseSensitiveState ;
    public int includeHideState ;

    public StyleViewModel viewModel;

    /**
     * Screen width captured in onAttach; it stays 0 until then, so getDialogWidth would return 0
     * if called earlier.
     */
    public int dialogWidthBase;

    public SearchSettingDialog.ChangeListener changeListener;

    // Set when a search option changes; reported to the listener on dismiss
    public static boolean changed;

    /**
     * Uses 80% of the screen width, capped at 800 on tablets only: a phone width of 1080 gives
     * 864, while a tablet width of 2000 gives min(800, 1600) = 800.
     */
    @Override
    public int getDialogWidth() {
        if (ScreenUtils.isTablet(AppController.getApplication())) {
            return Math.min(800, (int)(dialogWidthBase * 0.8f));
        }
        return (int)(dialogWidthBase * 0.8f);
    }


    /**
     * Needs viewModel from initArguments and an existing view, since it observes with the view
     * lifecycle owner; page 0 shows the hidden-content row and any other page hides it.
     */
    @Override
    public void initListeners() {
        viewModel.getPageLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                hiddenSearchLayout.setVisibility(integer == 0 ?View.VISIBLE:View.GONE);
            }
        });
    }

    @Override
    public void initArguments() {
        // Scoped to the activity, so this dialog shares one StyleViewModel instance with the other
        // fragments of that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogWidthBase = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public int getLayoutId() {
        return com.melnoro.mindmasterg.R.layout.dialog_search_setting;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is cleared only when a listener is set, so without one it stays true for a
        // later dismiss, including one by another instance, because the field is static.
        if (changed) {
            if (changeListener != null) {
                changed = false;
                changeListener.onChanged();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on each start, after the dialog and its window have been created.
        applyWindowStyle();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        searchLayout = rootView.findViewById(com.melnoro.mindmasterg.R.id.ll_search);
        hiddenSearchLayout = rootView.findViewById(com.melnoro.mindmasterg.R.id.ll_search_hidden);
        caseSensitiveText = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_search_case_sensitive);
        includeHideText = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_search_include_hide);
        caseSensitiveSwitch = rootView.findViewById(com.melnoro.mindmasterg.R.id.switch_case_sensitive);
        includeHideSwitch = rootView.findViewById(com.melnoro.mindmasterg.R.id.switch_include_hide_content);


        // Colours are set only when dark mode is enabled; otherwise the layout keeps its own
        // styling. setDark receives whether dark mode is active, and the branch picks matching
        // backgrounds and text colours.
        if (ThemeColors.isDarkModeEnabled()) {
            caseSensitiveSwitch.setDark(ThemeColors.isDarkModeActive());
            includeHideSwitch.setDark(ThemeColors.isDarkModeActive());
            if (ThemeColors.isDarkModeActive()) {
                searchLayout.setBackgroundResource(com.melnoro.mindmasterg.R.drawable.dialog_bg_dark);
                caseSensitiveText.setTextColor(ThemeColors.colorSilver);
                includeHideText.setTextColor(ThemeColors.colorSilver);
            } else {
                searchLayout.setBackgroundResource(com.melnoro.mindmasterg.R.drawable.dialog_bg);
                caseSensitiveText.setTextColor(ThemeColors.colorDark);
                includeHideText.setTextColor(ThemeColors.colorDark);
            }

        }
        // Runs after the view lookups above, since setupSwitches uses both switch fields.
        setupSwitches();
    }


    public final void applyWindowStyle() {
        // Returns early when there is no dialog or no window, so the call does nothing in that
        // case.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        // A transparent window background leaves the layout's own background drawable as the
        // visible dialog shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setWindowAnimations(com.melnoro.mindmasterg.R.style.DialogOutAndInStyle);
    }

    public final void setupSwitches() {
        // Missing keys default to 0, meaning off; only a stored 1 turns a switch on.
        caseSensitiveState = (int) PrefsUtils.getDefaultValue(AppController.getApplication(),"content_case_sensitive",0);
        includeHideState = (int) PrefsUtils.getDefaultValue(AppController.getApplication(),"content_include_hide",0);

        // States are applied before the listeners are attached, so restoring them cannot reach the
        // listeners below.
        caseSensitiveSwitch.setState(caseSensitiveState == 1);
        includeHideSwitch.setState(includeHideState == 1);

        caseSensitiveSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // Guarded by the cached state, so a repeated open callback neither rewrites the
                // preference nor sets changed.
                if (caseSensitiveState != 1) {
                    changed = true;
                    caseSensitiveState = 1;
                    PrefsUtils.putDefaultValue(AppController.getApplication(),"content_case_sensitive",1);
                }
            }

            @Override
            public void close() {
                if (caseSensitiveState != 0) {
                    changed = true;
                    caseSensitiveState = 0;
                    PrefsUtils.putDefaultValue(getContext(),"content_case_sensitive",0);
                }
            }
        });

        // Same pattern for hidden content: it writes and flags only when the cached value differs.
        includeHideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (includeHideState != 1) {
                    changed = true;
                    includeHideState = 1;
                    PrefsUtils.putDefaultValue(getContext(),"content_include_hide",1);
                }
            }

            @Override
            public void close() {
                if (includeHideState != 0) {
                    changed = true;
                    includeHideState = 0;
                    PrefsUtils.putDefaultValue(getContext(),"content_include_hide",0);
                }
            }
        });
    }

    /**
     * Receives the onChanged call that onDismiss makes after an option changed.
     */
    public void setChangeListener(SearchSettingDialog.ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface ChangeListener {
        void onChanged();
    }
}
