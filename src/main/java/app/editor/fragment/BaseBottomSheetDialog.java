/*
 * An abstract base for bottom-sheet dialog fragments that sizes the sheet and keeps its look in
 * step with a StyleViewModel shared across the activity. initData must run before initView,
 * because initView observes the view model's opacity and visibility values and passes them to the
 * updateVisibility and applyTheme hooks. onCreateView inflates the subclass layout and calls
 * initMenu, and onStart sizes the sheet, routes dismissal and opens it fully expanded.
 */
package app.editor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.analytics3.BaseFragment;
import app.theme.ThemeColors;
import app.util.ScreenUtils;

public abstract class BaseBottomSheetDialog extends BaseFragment implements DialogInterface.OnDismissListener {
    /**
     * Scoped to the activity, so every sheet in the same activity shares the same opacity and
     * visibility state.
     */
    public StyleViewModel viewModel;
    public BottomSheetBehavior<View> sheetBehavior;

    /**
     * True uses the full screen height; false uses 68% of it.
     */
    public boolean fullHeight = false;
    public boolean nightMode;
    public int screenHeight;
    public DialogInterface.OnDismissListener dismissListener;
    public boolean expanded;
    public View contentView;

    @Override
    public void initView() {
        viewModel.getOpacityLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer opacity) {
                // An opacity of 0 means expanded; any other value means collapsed.
                expanded = (opacity == 0);
                updateVisibility(expanded);
            }
        });
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // When dark mode is disabled the change is ignored, so nightMode keeps its last
                // value and no theme is applied.
                if (!ThemeColors.isDarkModeEnabled()) {
                    return;
                }
                nightMode = aBoolean;
                applyTheme(nightMode);
            }
        });
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    /**
     * Needs contentView, so it only works after onCreateView. screenHeight comes from onAttach, so
     * 2000px gives 1360px, or 2000px when fullHeight is true.
     */
    public final void updateSheetHeight() {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fullHeight ? screenHeight : (int) (screenHeight * 0.68f));
        } else {
            layoutParams.height = fullHeight ? screenHeight : (int) (screenHeight * 0.68f);
        }
        contentView.setLayoutParams(layoutParams);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenHeight = ScreenUtils.getScreenHeight(context);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSheetHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 0 is not a valid layout resource, so a subclass that returns it fails at once.
        if (getLayoutId() == 0) {
            throw new IllegalArgumentException("layout id is 0");
        }
        contentView = inflater.inflate(getLayoutId(), container, false);
        initMenu(inflater, container);
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateSheetHeight();
        if (getDialog() != null) {
            // Routes the dialog's dismissal to this fragment, which passes it on to
            // dismissListener.
            getDialog().setOnDismissListener(this);
        }
        // The parent of contentView is the sheet container whose behavior is controlled.
        // skipCollapsed lets a downward drag hide the sheet instead of stopping at a peek height.
        sheetBehavior = BottomSheetBehavior.from((View) (contentView.getParent()));
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetBehavior.setSkipCollapsed(true);
    }

    public abstract void initMenu(LayoutInflater layoutInflater, ViewGroup container);

    public abstract int getLayoutId();

    public abstract void applyTheme(boolean darkModeEnabled);

    public abstract void updateVisibility(boolean expanded);

    @Override
    public void show(FragmentManager manager, String tag) {
        // Removes any earlier instance of this fragment before showing it again. An exception,
        // such as committing after state is saved, is printed and the sheet is not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this);
            ft.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


}
