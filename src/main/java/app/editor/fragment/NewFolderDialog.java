/*
 * Runs a small dialog for entering a page or folder name, used both to create and to rename.
 * newInstance stores the initial text and a flag in the arguments; onCreate reads them back, keeps
 * the initial text as originalName and picks the title. The fragment supplies its own
 * TouchDismissDialog, built in onAttach, which focuses the text field and opens the keyboard when
 * shown and hides the keyboard on cancel or an outside tap. Save hands the typed name and
 * originalName to NewFolderListener. Hosted by ShowContainerActivity, it follows that activity's
 * StyleViewModel to switch between light and dark colors.
 */
package app.editor.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.util.ScreenUtils;

public class NewFolderDialog extends BaseDialogFragment implements DialogInterface.OnDismissListener {
    /**
     * A flag of 2 selects the create-page title; any other value selects the rename title.
     */
    public static NewFolderDialog newInstance(String text, int flag) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putInt("flag", flag);

        NewFolderDialog dialog = new NewFolderDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public ClearEditText nameEdit;
    public TextView cancelView;
    public TextView saveView;
    public TextView titleView;
    public String initialText;
    /**
     * Kept apart from the edited text so onConfirm receives both the new name and the name the
     * dialog started with.
     */
    public String originalName;
    public NewFolderListener listener;
    public int screenWidth;
    public Dialog dialog;
    public String titleText;
    public ConstraintLayout contentLayout;
    public View horizontalGuide;
    public View verticalGuide;

    /**
     * Last theme applied; it starts as light, so a first emission of false changes nothing.
     */
    public boolean darkMode = false;
    public StyleViewModel viewModel;

    public void setListener(NewFolderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_create_newfolder;
    }

    @Override
    public int getDialogWidth() {
        // 80 percent of screenWidth, capped at 700 on large screens: 1080 gives 864 on a phone,
        // while 1600 on a large screen gives min(700, 1280) = 700. screenWidth is only set in
        // onAttach.
        return ScreenUtils.isLargeScreen(AppController.getApplication()) ? Math.min(700, (int) (screenWidth * 0.8f)) : (int) (screenWidth * 0.8f);
    }

    @Override
    public void initListeners() {
        // viewModel stays null unless the activity is ShowContainerActivity, so other hosts get no
        // theme switching.
        if (viewModel == null) return;
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean selected) {
                // Repaints only on a change: emissions true, true, false apply dark once and then
                // light once.
                if (darkMode != selected) {
                    applyDarkTheme(selected);
                }
                darkMode = selected;
            }
        });
    }

    @Override
    public void initArguments() {
        if (requireActivity() instanceof ShowContainerActivity) {
            viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // A fresh dialog on each attach; onCreateDialog returns this instance instead of building
        // one, and the fragment lifecycle runs onAttach before it.
        dialog = new TouchDismissDialog(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, com.melnoro.mindmasterg.R.style.Theme_AppCompat_Light_Dialog);
        if (getArguments() != null) {
            initialText = getArguments().getString("text");
            originalName = initialText;
            // A missing flag reads as 0 from the Bundle and so selects the rename title.
            titleText = getArguments().getInt("flag") == 2 ? AppController.getLocalizedString(R.string.tip_create_page) : AppController.getLocalizedString(R.string.tip_rename);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told after the base handling, whatever closed the dialog.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentLayout = rootView.findViewById(R.id.constraint_create_root);
        nameEdit = rootView.findViewById(R.id.et_newfolder);
        titleView = rootView.findViewById(R.id.tv_title);
        cancelView = rootView.findViewById(R.id.tv_newfolder_cancel);
        saveView = rootView.findViewById(R.id.tv_newfolder_save);
        horizontalGuide = rootView.findViewById(R.id.view_horizontal_guide);
        verticalGuide = rootView.findViewById(R.id.view_vertical_guide);

        nameEdit.setHint(getString(R.string.tip_page_new_name));
        // Null or empty text leaves the field blank so the hint shows.
        if (!TextUtils.isEmpty(initialText)) {
            nameEdit.setText(initialText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }


        saveView.setOnClickListener(v -> {
            hideSoftInput();
            // The keyboard is hidden first; the name is delivered only when a listener is set and
            // the field has text.
            if (null != listener && null != nameEdit.getText()) {
                listener.onConfirm(nameEdit.getText().toString(), originalName);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        cancelView.setOnClickListener(v -> {
            hideSoftInput();
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Removes this instance in its own transaction before showing; any exception is
            // printed and not rethrown, so the dialog simply does not appear.
            ft.remove(this);
            ft.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyDarkTheme(boolean dark) {
        // Needs contentLayout, titleView, cancelView, nameEdit and both guides to have been looked
        // up in onViewCreated. Dark mode uses white text and a filled field, light mode the
        // default text color and a transparent fill; saveView keeps its color either way.
        contentLayout.setBackgroundResource(dark ? R.drawable.dialog_dark_12 : R.drawable.dialog_bg);

        @ColorInt int textColor = AppController.getColorCompat(R.color.text_color_default);
        @ColorInt int color = dark ? Color.WHITE : textColor;

        titleView.setTextColor(color);
        cancelView.setTextColor(color);
        nameEdit.setTextColor(color);
        nameEdit.setBackgroundFillColor(dark ? AppController.getColorCompat(R.color.fill_color_444444) : Color.TRANSPARENT);
        int guideColor = AppController.getColorCompat(dark ? R.color.fill_color_2b2b2b : R.color.fill_color_f1f1f1);
        horizontalGuide.setBackgroundColor(guideColor);
        verticalGuide.setBackgroundColor(guideColor);
    }

    public interface NewFolderListener {
        void onConfirm(String name, String originalName);

        void onDismiss();
    }

    public class TouchDismissDialog extends Dialog {
        public TouchDismissDialog(@NonNull Context context) {
            super(context);
            // Outside touches cancel the dialog; onTouchEvent below hides the keyboard before the
            // base class handles that touch.
            setCanceledOnTouchOutside(true);
            Window window = getWindow();
            window.getAttributes().windowAnimations = R.style.dialogAnim;
            // A transparent window background leaves only the layout's own background visible, the
            // drawable that applyDarkTheme swaps.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (nameEdit != null) {
                        // Posting defers focus and the keyboard until the field is attached to the
                        // shown window; selectAll lets the first keystroke replace the initial
                        // name.
                        nameEdit.post(new Runnable() {
                            public void run() {
                                nameEdit.setFocusable(true);
                                nameEdit.setFocusableInTouchMode(true);
                                nameEdit.requestFocus();
                                nameEdit.selectAll();
                                //唤起软键盘
                                InputMethodManager imm = (InputMethodManager)
                                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Coordinates are relative to the window, with a slop margin: with slop 16 and a decor
         * width of 800, x of -10 or 810 counts as inside, while -20 or 820 counts as outside.
         */
        public final boolean isOutsideTouch(Context context, MotionEvent event) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            final View decor = getWindow().getDecorView();
            return (x < -slop) || (y < -slop)
                    || (x > (decor.getWidth() + slop))
                    || (y > (decor.getHeight() + slop));
        }

        public final boolean isOutsideTap(Context context, MotionEvent event) {
            // Only the first touch of a gesture counts, and only once the decor view exists.
            return event.getAction() == MotionEvent.ACTION_DOWN &&
                    isOutsideTouch(context, event)
                    && getWindow().peekDecorView() != null;
        }

        @Override
        public void cancel() {
            // Back presses and outside-touch cancels both pass through here, so the keyboard
            // closes before the dialog goes.
            hideSoftInput();
            super.cancel();
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {
            if (isShowing() && isOutsideTap(getContext(), event)) {
                hideSoftInput();
            }
            return super.onTouchEvent(event);
        }
    }

    public final void hideSoftInput() {
        // Returns quietly when detached or before nameEdit is bound, so early or late calls do
        // nothing.
        if (getContext() == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (nameEdit == null || imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
