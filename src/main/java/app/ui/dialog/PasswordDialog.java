/*
 * Builds one dialog fragment that serves several variants, chosen by an integer type in its
 * arguments: confirm or cancel tips, a prompt with a no-tip checkbox, opening a map file with its
 * password, encrypting, decrypting or re-keying a file, checking the saved phone number, and
 * entering a folder name. Callers create it with newInstance, fill texts, the file and listeners
 * through the setters, then call show. onViewCreated copies those texts into one shared layout,
 * updateVisibility turns on the parts the variant uses, and applyTheme gives variants 2, 6 and 7 a
 * light or dark look. Confirm and cancel clicks branch on the variant: password work goes through
 * MapFileUtils, changed files are saved to the database on a pool thread, and results go back
 * through the nested listener interfaces. Each call to dismiss also notifies the dismiss listener,
 * and the soft keyboard is hidden on pause, on cancel and on a touch outside the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.mindmap.layout.PageManager;
import app.file2.util.MapFileUtils;
import app.editor.fragment.StyleViewModel;
import app.util.TextUtil;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.executor.ThreadPools;
import app.livedata.LiveDataBus;
import app.file2.DatabaseManager;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.common.ToastUtils;

/**
 * Acts as its own click listener for every button, icon and the checkbox row, and onClick tells
 * them apart by view id.
 */
public class PasswordDialog extends BaseDialogFragment implements View.OnClickListener {
    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView contentView;
    public TextView updatePwdView;
    public LinearLayout noTipLayout;
    public AppCompatImageView askIcon;
    public TextView askText;

    /**
     * Views for the encrypt and update-password area (variants 6 and 7) and the phone field of
     * variant 8.
     */
    public ConstraintLayout encryptLayout;
    public EditText pwdEdit;
    public AppCompatImageView hidePwdIcon;
    public EditText pwdAgainEdit;
    public AppCompatImageView hidePwdAgainIcon;
    public EditText verifyPhoneEdit;
    public TextView cancelView;
    public TextView confirmView;
    public View verticalGuide;
    public View horizontalGuide;

    /**
     * Shared with the host activity, and created only for variants 6 and 7 when the host is
     * ShowContainerActivity; otherwise it stays null and no theme observer is added.
     */
    public StyleViewModel viewModel;
    public ConstraintLayout openWithPwdLayout;
    public EditText openWithPwdEdit;
    public AppCompatImageView openWithPwdIcon;
    public ConstraintLayout newFolderLayout;
    public EditText newFolderEdit;

    public AppCompatImageView newFolderIcon;
    public EditText oldPwdEdit;
    public AppCompatImageView oldPwdIcon;

    /**
     * These texts reach the views once, through populateViews in onViewCreated, so the setters
     * must run before the view is created for them to show.
     */
    public CharSequence title = "";
    public CharSequence content = "";
    public CharSequence cancelText = "";
    public CharSequence confirmText = "";
    public CharSequence hint = "";

    /**
     * Set only by the update-password link, it moves variant 7 from decrypt mode to update mode,
     * and nothing in this class sets it back.
     */
    public boolean updatingPassword;
    /**
     * Each of these four flags mirrors whether its field shows dots, and onClick flips it together
     * with the icon and the transformation.
     */
    public boolean pwdHidden = true;
    public boolean pwdAgainHidden = true;
    public boolean oldPwdHidden = true;
    public boolean openPwdHidden = true;
    /**
     * Read only for variants 0 to 3; with false, the dialog stays open after the confirm listener
     * runs.
     */
    public boolean dismissOnConfirm = true;
    /**
     * Checkbox state for variant 4, toggled by clicks on the row and handed to ResultListener on
     * both confirm and cancel.
     */
    public boolean noTipChecked;

    public MapFile file;
    /**
     * Listener slots, each filled by its setter; all are optional and are null-checked before use.
     */
    public OnConfirmListener confirmListener;
    public OnCancelListener cancelListener;
    public DismissListener dismissListener;
    public ResultListener resultListener;
    public EncryptListener encryptListener;
    public PasswordListener passwordListener;
    public OnEncryptPasswordListener decryptListener;
    // Variant from the "type" argument: 4 no-tip checkbox, 5 open with password, 6 encrypt,
    // 7 decrypt or update password, 8 verify phone, 9 folder name
    public int dialogType = 0;
    /**
     * true selects the dark look in applyTheme; it is set from outside before the view exists, or
     * later by the view model observer.
     */
    public boolean encryptEnabledFlag = false;

    /**
     * The variant travels in the arguments bundle, so it comes back when the system recreates the
     * fragment, and onCreate reads it from there.
     */
    public static PasswordDialog newInstance(int which) {
        Bundle args = new Bundle();
        PasswordDialog fragment = new PasswordDialog();
        args.putInt("type", which);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, as after a direct constructor call, the variant stays 0.
        if (getArguments() != null) {
            dialogType = getArguments().getInt("type", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inner dialog class is used so that a touch outside the dialog can reach hideKeyboard
        // of this fragment.
        return new TouchDismissDialog(getContext());
    }

    @Override
    public void initListeners() {
        // This observes only when initArguments has already created the view model; the observer
        // is tied to the view lifecycle, so it stops when the view is destroyed.
        if (viewModel != null && (dialogType == 6 || dialogType == 7)) {
            viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean encrypt) {
                    // The theme is applied again only on a real change: with the flag false, a
                    // value of true switches to the dark look once, and a repeated true does
                    // nothing.
                    if (encryptEnabledFlag != encrypt) {
                        applyTheme(encrypt);
                    }
                    encryptEnabledFlag = encrypt;
                }

            });
        }
    }

    @Override
    public void initArguments() {
        if (dialogType == 6 || dialogType == 7) {
            // Only a ShowContainerActivity host shares its StyleViewModel; with any other host the
            // dialog keeps the theme given by encryptEnabledFlag.
            if (requireActivity() instanceof ShowContainerActivity) {
                viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached because getDialogWidth reads it; until onAttach runs, it holds 0.
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    public int screenWidth;
    @Override
    public int getDialogWidth() {
        // The width is 82% of the screen, capped at 800 px on tablets: a 1080 px phone gives (int)
        // 885.6 = 885, and a 1200 px tablet gives min(800, 984) = 800.
        return ScreenUtils.isTablet(AppController.getApplication()) ? Math.min(800, (int)(screenWidth * 0.82f)) : (int) (screenWidth * 0.82f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_determine;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is inflated by the base class from getLayoutId, and every variant uses this
        // same layout.
        rootLayout = (LinearLayout) rootView.findViewById(R.id.layout_determine_root);

        titleView = rootView.findViewById(R.id.tv_title_msg);
        contentView = rootView.findViewById(R.id.tv_content_msg);
        updatePwdView = rootView.findViewById(R.id.tv_to_update_pwd);
        noTipLayout = rootView.findViewById(R.id.ll_check_no_tip);
        askIcon = rootView.findViewById(R.id.iv_ask);
        askText = rootView.findViewById(R.id.tv_ask);

        encryptLayout = rootView.findViewById(R.id.constraint_encrypt_file);
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        hidePwdIcon = rootView.findViewById(R.id.iv_hide_pwd);
        pwdAgainEdit = rootView.findViewById(R.id.et_pwd_again);
        hidePwdAgainIcon = rootView.findViewById(R.id.iv_hide_pwd_again);
        verifyPhoneEdit = rootView.findViewById(R.id.et_verify_phone);

        cancelView = rootView.findViewById(R.id.tv_cancel);
        verticalGuide = rootView.findViewById(R.id.view_vertical_guide);
        horizontalGuide = rootView.findViewById(R.id.view_horizontal_guide);
        confirmView = rootView.findViewById(R.id.tv_confirm);

        openWithPwdLayout = rootView.findViewById(R.id.constraint_open_with_pwd);
        openWithPwdEdit = rootView.findViewById(R.id.et_open_with_pwd);
        openWithPwdIcon = rootView.findViewById(R.id.iv_open_with_pwd);

        newFolderLayout = rootView.findViewById(R.id.constraint_new_folder);
        newFolderEdit = rootView.findViewById(R.id.et_new_folder);
        newFolderIcon = rootView.findViewById(R.id.iv_new_folder);

        oldPwdEdit = rootView.findViewById(R.id.et_pwd_old);
        oldPwdIcon = rootView.findViewById(R.id.iv_hide_pwd_old);

        // These nine clicks all come back to onClick in this class.
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        updatePwdView.setOnClickListener(this);
        noTipLayout.setOnClickListener(this);
        hidePwdIcon.setOnClickListener(this);
        hidePwdAgainIcon.setOnClickListener(this);
        openWithPwdIcon.setOnClickListener(this);
        newFolderIcon.setOnClickListener(this);
        oldPwdIcon.setOnClickListener(this);

        // The four password fields get the same input filter from TextUtil; the phone and folder
        // fields do not.
        TextUtil.applyNoChineseFilter(pwdEdit);
        TextUtil.applyNoChineseFilter(pwdAgainEdit);
        TextUtil.applyNoChineseFilter(oldPwdEdit);
        TextUtil.applyNoChineseFilter(openWithPwdEdit);

        // The fields start masked, matching the true defaults of the hidden flags, so the first
        // tap on an icon reveals the text.
        pwdEdit.setTransformationMethod(new PasswordTransformationMethod());
        pwdAgainEdit.setTransformationMethod(new PasswordTransformationMethod());
        oldPwdEdit.setTransformationMethod(new PasswordTransformationMethod());
        openWithPwdEdit.setTransformationMethod(new PasswordTransformationMethod());

        // The order matters. populateViews first sets the title and the visibility of the content.
        // updateVisibility may then override both: variant 7 replaces the title, and several
        // variants force the content visible. Only after that is the theme applied.
        populateViews();
        updateVisibility();
        applyTheme(encryptEnabledFlag);
    }

    /**
     * Only variants 2, 6 and 7 follow the theme; the others keep the layout's colors. true gives
     * the dark drawables and opaque white text, and false gives the light drawables and the gray
     * or black resource colors.
     */
    public final void applyTheme(boolean encrypt) {
        if (dialogType == 2 || dialogType == 6 || dialogType == 7) {
            rootLayout.setBackgroundResource(encrypt ? R.drawable.dialog_dark_12 : R.drawable.dialog_bg);
            contentView.setTextColor(encrypt ? 0xFFFFFFFF : AppController.getColorCompat(R.color.fill_color_a1a1a1));
            titleView.setTextColor(encrypt ? 0xFFFFFFFF : AppController.getColorCompat(R.color.fill_color_000000));
            cancelView.setTextColor(encrypt ? 0xFFFFFFFF : AppController.getColorCompat(R.color.fill_color_333333));
            oldPwdEdit.setBackgroundResource(encrypt ? R.drawable.selector_focus_edittext_dark : R.drawable.selector_focus_edittext);
            pwdEdit.setBackgroundResource(encrypt ? R.drawable.selector_focus_edittext_dark : R.drawable.selector_focus_edittext);
            pwdAgainEdit.setBackgroundResource(encrypt ? R.drawable.selector_focus_edittext_dark : R.drawable.selector_focus_edittext);
            oldPwdEdit.setTextColor(encrypt ? 0xFFFFFFFF : AppController.getColorCompat(R.color.fill_color_303030));
            pwdEdit.setTextColor(encrypt ? 0xFFFFFFFF : AppController.getColorCompat(R.color.fill_color_303030));
            pwdAgainEdit.setTextColor(encrypt ? 0xFFFFFFFF : AppController.getColorCompat(R.color.fill_color_303030));
            // Both guide lines take the same color.
            int guideColor = AppController.getColorCompat(encrypt ? R.color.fill_color_2b2b2b : R.color.fill_color_f1f1f1);
            horizontalGuide.setBackgroundColor(guideColor);
            verticalGuide.setBackgroundColor(guideColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen hides any soft keyboard still raised by one of the inputs.
        hideKeyboard();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, when the dialog window already exists; the transparent window leaves
        // only rootLayout's own background visible.
        clearWindowBackground();
    }

    public void hideKeyboard() {
        // Later checks win, so if two fields ever report focus, the one lower in this list is
        // used; with no field focused, the method does nothing.
        View focusEdit = null;

        if (oldPwdEdit.isFocused()) focusEdit = oldPwdEdit;
        if (pwdEdit.isFocused()) focusEdit = pwdEdit;
        if (pwdAgainEdit.isFocused()) focusEdit = pwdAgainEdit;
        if (verifyPhoneEdit.isFocused()) focusEdit = verifyPhoneEdit;
        if (openWithPwdEdit.isFocused()) focusEdit = openWithPwdEdit;
        if (newFolderEdit.isFocused()) focusEdit = newFolderEdit;

        if (getContext() != null && focusEdit != null) {
            // A detached view has no window token, and hideSoftInputFromWindow needs one.
            if (focusEdit.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focusEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Not static, so it can call hideKeyboard on the enclosing fragment.
     * setCanceledOnTouchOutside(false) runs last, so a touch outside does not cancel the dialog,
     * and onTouchEvent only closes the keyboard.
     */
    public class TouchDismissDialog extends Dialog {
        public TouchDismissDialog(Context context) {
            super(context);
            setCanceledOnTouchOutside(true);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCanceledOnTouchOutside(false);
        }

        /**
         * Event coordinates are relative to the dialog window, and the scaled slop widens the
         * window bounds on every side: with a slop of 16 and a 900 px wide decor, x = -20 or 920
         * counts as outside, while x = -10 or 910 does not.
         */
        public final boolean isTouchOutside(Context context, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();
            return (x < -slop) || (y < -slop)
                    || (x > (decorView.getWidth() + slop))
                    || (y > (decorView.getHeight() + slop));
        }

        public boolean shouldDismissOnTouch(Context context, MotionEvent event) {
            // Only ACTION_DOWN counts; peekDecorView returns null, without creating a decor, when
            // the window has none yet.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && isTouchOutside(context, event)
                    && getWindow().peekDecorView() != null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The keyboard is hidden before the default handling, which leaves the dialog showing
            // because canceling on an outside touch is turned off.
            if (isShowing() && shouldDismissOnTouch(getContext(), event)) {
                hideKeyboard();
            }
            return super.onTouchEvent(event);
        }
    }

    public final void clearWindowBackground() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public boolean isFileMissing() {
        return file == null;
    }

    /**
     * Variant 5: compares the typed text with the password MapFileUtils reports for file. On a
     * match, the listener receives that stored password and the dialog closes; otherwise a toast
     * appears and the dialog stays open for another try.
     */
    public final void verifyOpenPassword() {
        if (openWithPwdEdit.getText() == null) return;

        hideKeyboard();
        String pwd = openWithPwdEdit.getText().toString();
        // Blank input is refused with a toast before any comparison.
        if (TextUtil.isBlank(pwd)) {
            ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_password_confirm), false);
        } else {
            String filePassword = MapFileUtils.getPassword(file);
            if (pwd.equals(filePassword)) {
                if (decryptListener != null) {
                    decryptListener.onEncryptPassword(filePassword);
                }
                dismiss();
            } else {
                ToastUtils.showToast(getContext(), getString(R.string.tip_decrypt_fail), false);
            }
        }
    }

    /**
     * Routes the confirm button by variant. Only variants 0 to 3 honor dismissOnConfirm, and 4
     * always closes. Variants 5 to 8 close when their check passes, and 6 and 7 also close when no
     * file is set. Variant 9 never closes itself.
     */
    public final void onConfirm() {
        switch (dialogType) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }

                if (dismissOnConfirm) {
                    dismiss();
                }
                break;
            case 4:
                if (resultListener != null) {
                    resultListener.onConfirmResult(noTipChecked);
                }
                dismiss();
                break;
            case 5:
                verifyOpenPassword();
                break;
            case 6:
                handleEncrypt();
                break;
            case 7:
                handleDecrypt();
                break;
            case 8:
                // The typed number must pass the phone format check and must equal the value saved
                // under the "mobile" preference; the listener runs only on a match.
                String storedMobile = (String) PrefsUtils.getDefaultValue(getContext(), "mobile", "");
                String verifyPhone = verifyPhoneEdit.getText().toString();
                if (TextUtil.isValidPhone(verifyPhone) && verifyPhone.equals(storedMobile)) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                    dismiss();
                } else {
                    ToastUtils.showToast(getContext(), getString(R.string.tip_verify_fail), false);
                }
                break;
            case 9:
                // The folder field text is passed on exactly as typed, with no trimming or checks,
                // and the dialog stays open.
                if (passwordListener != null) {
                    passwordListener.onPasswordEntered(newFolderEdit.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Variant 4 reports the checkbox state instead of a plain cancel, while variant 9 and unknown
     * variants notify no one. Every path hides the keyboard first and ends in dismiss.
     */
    public final void onCancel() {
        hideKeyboard();
        switch (dialogType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
                if (cancelListener != null) {
                    cancelListener.cancel();
                }
                break;
            case 4:
                if (resultListener != null) {
                    resultListener.onCancelResult(noTipChecked);
                }
                break;
            default:
                break;
        }

        dismiss();
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Null or empty input becomes an empty string, as in the other text setters, so populateViews
     * never sets null on a view.
     */
    public void setCancelText(CharSequence text) {
        cancelText = TextUtils.isEmpty(text) ? "" : text;
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setContent(CharSequence content) {
        this.content = TextUtils.isEmpty(content) ? "" : content;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Only stores the flag; applyTheme reads it in onViewCreated, so calling this while the dialog
     * is shown does not change the theme.
     */
    public void setEncryptEnabled(boolean encryptEnabled) {
        this.encryptEnabledFlag = encryptEnabled;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == confirmView.getId()) {
            onConfirm();
        } else if (v.getId() == cancelView.getId()) {
            onCancel();
        } else if (v.getId() == noTipLayout.getId()) {
            // Flips the variant 4 checkbox and its icon; the value is read only when the dialog is
            // confirmed or cancelled.
            noTipChecked = !noTipChecked;
            askIcon.setImageResource(noTipChecked ? R.drawable.vector_checkbox_select : R.drawable.vector_checkbox_normal);
        } else if (v.getId() == newFolderIcon.getId()) {
            newFolderEdit.setText("");
        } else if (v.getId() == updatePwdView.getId()) {
            // Switches variant 7 into update mode, after which updateVisibility shows the
            // old-password row and replaces the title.
            updatingPassword = true;
            updateVisibility();
            //进入输入密码界面，弹出软键盘
            oldPwdEdit.requestFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(oldPwdEdit, InputMethodManager.SHOW_IMPLICIT);
        } else if (v.getId() == hidePwdIcon.getId()) {
            pwdHidden = !pwdHidden;
            hidePwdIcon.setImageResource(pwdHidden ? R.drawable.vector_hide_pwd : R.drawable.vector_show_pwd);
            // The caret end is saved and put back so that toggling keeps the cursor in place; a
            // new PasswordTransformationMethod masks the text, and the shared
            // HideReturnsTransformationMethod shows it plainly.
            int selectEnd = pwdEdit.getSelectionEnd();
            pwdEdit.setTransformationMethod(pwdHidden ? new PasswordTransformationMethod() : HideReturnsTransformationMethod.getInstance());
            pwdEdit.setSelection(selectEnd);
        } else if (v.getId() == hidePwdAgainIcon.getId()) {
            pwdAgainHidden = !pwdAgainHidden;
            hidePwdAgainIcon.setImageResource(pwdAgainHidden ? R.drawable.vector_hide_pwd : R.drawable.vector_show_pwd);
            int selectEnd = pwdAgainEdit.getSelectionEnd();
            pwdAgainEdit.setTransformationMethod(pwdAgainHidden ? new PasswordTransformationMethod() : HideReturnsTransformationMethod.getInstance());
            pwdAgainEdit.setSelection(selectEnd);
        } else if (v.getId() == oldPwdIcon.getId()) {
            oldPwdHidden = !oldPwdHidden;
            oldPwdIcon.setImageResource(oldPwdHidden ? R.drawable.vector_hide_pwd : R.drawable.vector_show_pwd);
            int selectEnd = oldPwdEdit.getSelectionEnd();
            oldPwdEdit.setTransformationMethod(oldPwdHidden ? new PasswordTransformationMethod() : HideReturnsTransformationMethod.getInstance());
            oldPwdEdit.setSelection(selectEnd);
        } else if (v.getId() == openWithPwdIcon.getId()) {
            openPwdHidden = !openPwdHidden;
            openWithPwdIcon.setImageResource(openPwdHidden ? R.drawable.vector_hide_pwd : R.drawable.vector_show_pwd);
            int selectEnd = openWithPwdEdit.getSelectionEnd();
            openWithPwdEdit.setTransformationMethod(openPwdHidden ? new PasswordTransformationMethod() : HideReturnsTransformationMethod.getInstance());
            openWithPwdEdit.setSelection(selectEnd);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Copies the stored texts into the views. The content view gets LinkMovementMethod so link
     * spans in it respond to taps, and it is hidden when the content is empty.
     */
    public final void populateViews() {
        titleView.setText(title);
        contentView.setText(content);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
        // An empty hint keeps whatever hint the layout gives the folder field.
        if (!TextUtils.isEmpty(hint)) {
            newFolderEdit.setHint(hint);
        }
        // Focus the input field of this variant and show the keyboard after a short delay
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after setup, and getContext is checked because the fragment may be
                // detached by then. Variant 7 is not in this list; in update mode it gets focus
                // from the update link in onClick.
                if (getContext() != null && (dialogType == 9 || dialogType == 8 || dialogType == 6 || dialogType == 5)) {
                    // pwdEdit is only the starting value, since each of the four allowed variants
                    // picks its own field below.
                    android.widget.EditText edit = pwdEdit;
                    switch (dialogType) {
                        case 5: edit = openWithPwdEdit; break;
                        case 6: edit = pwdEdit; break;
                        case 8: edit = verifyPhoneEdit; break;
                        case 9: edit = newFolderEdit; break;
                    }

                    edit.setFocusable(true);
                    edit.setFocusableInTouchMode(true);
                    edit.requestFocus();
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    public void setDecryptListener(OnEncryptPasswordListener decryptListener) {
        this.decryptListener = decryptListener;
    }

    /**
     * Turns on the controls each variant uses. Variant 7 runs through here from onViewCreated and
     * again from the update link, and each run rebuilds its rows and title from updatingPassword.
     */
    public final void updateVisibility() {
        switch (dialogType) {
            case 0:
                break;
            case 1:
                contentView.setVisibility(View.VISIBLE);
                break;
            case 2:
                cancelView.setVisibility(View.VISIBLE);
                verticalGuide.setVisibility(View.VISIBLE);
                break;
            case 3:
                cancelView.setVisibility(View.VISIBLE);
                verticalGuide.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                break;
            case 4:
                cancelView.setVisibility(View.VISIBLE);
                verticalGuide.setVisibility(View.VISIBLE);
                noTipLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                cancelView.setVisibility(View.VISIBLE);
                verticalGuide.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                openWithPwdLayout.setVisibility(View.VISIBLE);
                break;
            case 6:
                cancelView.setVisibility(View.VISIBLE);
                verticalGuide.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                encryptLayout.setVisibility(View.VISIBLE);
                // Encrypting needs no old password, so that row is hidden inside the shared
                // encrypt area.
                oldPwdEdit.setVisibility(View.GONE);
                oldPwdIcon.setVisibility(View.GONE);
                break;
            case 7:
                cancelView.setVisibility(View.VISIBLE);
                verticalGuide.setVisibility(View.VISIBLE);

                if (updatingPassword) {
                    // 当前为更新界面
                    contentView.setVisibility(View.GONE);
                    updatePwdView.setVisibility(View.GONE);
                    encryptLayout.setVisibility(View.VISIBLE);
                    oldPwdEdit.setVisibility(View.VISIBLE);
                    oldPwdIcon.setVisibility(View.VISIBLE);
                    // The title field itself is overwritten, so for variant 7 a value from
                    // setTitleText does not survive.
                    title = getString(R.string.update_pwd);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    updatePwdView.setVisibility(View.VISIBLE);
                    encryptLayout.setVisibility(View.GONE);
                    title = getString(R.string.tip_decrypt_file);
                }
                titleView.setText(title);
                break;
            case 8:
                cancelView.setVisibility(View.VISIBLE);
                verticalGuide.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                verifyPhoneEdit.setVisibility(View.VISIBLE);
                break;
            case 9:
                cancelView.setVisibility(View.VISIBLE);
                verticalGuide.setVisibility(View.VISIBLE);
                newFolderLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setTitleText(CharSequence title) {
        this.title = TextUtils.isEmpty(title) ? "" : title;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Every dismiss made through this method, including those in the confirm and cancel paths,
     * notifies the dismiss listener after super.dismiss returns.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    public void setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
    }

    /**
     * Variant 7: with no file, it just closes. In update mode it checks the three fields and
     * re-keys the file; otherwise it decrypts the file using the password MapFileUtils reads from
     * it.
     */
    public final void handleDecrypt() {
        if (file == null) {
            dismiss();
            return;
        }

        if (updatingPassword) {
            //更新密码的弹窗
            String oldPwd = oldPwdEdit.getText().toString();
            String newPassword = pwdEdit.getText().toString();
            String confirmPwd = pwdAgainEdit.getText().toString();
            hideKeyboard();
            // Checks run in this order and stop at the first failure, each with its own toast: old
            // password blank, new password blank, new length outside 4 to 16, confirm blank,
            // confirm different. For example, old "1234" with new "abc" fails on length before the
            // confirm field is read.
            if (TextUtil.isBlank(oldPwd)) {
                ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_password_confirm), false);
            } else if (TextUtil.isBlank(newPassword)) {
                //密码为空
                ToastUtils.showToast(getContext(), getString(R.string.tip_input_pwd), false);
            } else if (newPassword.length() < 4 || newPassword.length() > 16) {
                ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_pw_size), false);
            } else if (TextUtil.isBlank(confirmPwd)) {
                ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_password_confirm_again), false);
            } else if (!confirmPwd.equals(newPassword)) {
                //两次输入的密码不一致
                ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_pw_diff), false);
            } else {
                boolean ok = false;
                // Only an encrypted file is changed; for a file that is not encrypted, ok stays
                // false, so no toast is shown and the dialog stays open.
                if (MapFileUtils.isEncrypted(file)) {
                    ok = MapFileUtils.decryptFile(file, oldPwd);
                    if (ok) {
                        //根据原来的密码作为解密，进行新密码加密前的解密操作
                        ok = MapFileUtils.encryptFile(file, newPassword);
                        if (!ok) {
                            MapFileUtils.encryptFile(file, oldPwd);
                            ToastUtils.showToast(getContext(), getString(R.string.update_pwd_fail), false);
                        }
                    } else {
                        ToastUtils.showToast(getContext(), getString(R.string.tip_decrypt_old_pwd_error), false);
                    }
                    if (ok) {
                        //如果密码加密成功
                        if (PageManager.getCurrentPage() != null) {
                            PageManager.getCurrentPage().setErrorMode(true);
                        }
                        // The database write runs on a pool thread, while the toast and dismiss
                        // happen right away on the calling thread.
                        ThreadPools.submit(new Runnable() {
                            @Override
                            public void run() {
                                DatabaseManager.getMapFileDao().saveFile(file);
                            }
                        });
                        ToastUtils.showToast(getContext(), getString(R.string.tip_update_pwd_success), false);
                    }
                }
                if (ok) {
                    dismiss();
                }
            }
        } else {
            // This branch reads no typed input. The password comes from file and must be non-blank
            // and 4 to 16 characters long before decryptFile is tried; a 3- or 17-character value
            // stops here with the size toast.
            String decryptPassword = MapFileUtils.getPassword(file);
            hideKeyboard();
            if (TextUtil.isBlank(decryptPassword)) {
                ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_password_confirm), false);
                return;
            } else if (decryptPassword.length() < 4 || decryptPassword.length() > 16) {
                ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_pw_size), false);
                return;
            }
            boolean isDecrypt = MapFileUtils.decryptFile(file, decryptPassword);
            if (isDecrypt) {
                //如果密码解密成功
                if (decryptListener != null) {
                    decryptListener.onDecryptSuccess();
                }

                if (PageManager.getCurrentPage() != null) {
                    PageManager.getCurrentPage().setErrorMode(true);
                }
                ThreadPools.submit(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getMapFileDao().saveFile(file);
                    }
                });
                ToastUtils.showToast(getContext(), getString(R.string.tip_decrypt_success), false);
                dismiss();
            } else {
                ToastUtils.showToast(getContext(), getString(R.string.tip_decrypt_fail), false);
            }
        }
    }

    /**
     * Closes without calling any cancel or result listener, unlike onCancel; the dismiss listener
     * still runs.
     */
    public void cancelAndDismiss() {
        hideKeyboard();
        dismiss();
    }

    /**
     * Variant 6: checks both fields, then encrypts the file, or decrypts it with the typed
     * password when it is already encrypted. Only a successful change saves, notifies and closes;
     * if the MapFileUtils call fails, the dialog stays open with no toast.
     */
    public final void handleEncrypt() {
        if (file == null) {
            dismiss();
            return;
        }

        String password = pwdEdit.getText().toString();
        String confirmPwd = pwdAgainEdit.getText().toString();
        hideKeyboard();
        // Unlike the update path, the length check comes last: "ab" typed twice passes the blank
        // and match checks and then fails on size.
        if (TextUtil.isBlank(password)) {
            //密码为空
            ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_password_confirm), false);
        } else if (TextUtil.isBlank(confirmPwd)) {
            //密码为空
            ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_password_confirm_again), false);
        } else if (!confirmPwd.equals(password)) {
            //两次密钥不一致
            ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_pw_diff), false);
        } else if (password.length() < 4 || password.length() > 16) {
            //加密密码需输入4至16位字符
            ToastUtils.showToast(getContext(), getString(R.string.tip_encrypt_pw_size), false);
        } else {
            String tipMessage;
            boolean ok;
            // Final so the background task below can read it.
            final boolean decrypting = MapFileUtils.isEncrypted(file);
            if (decrypting) {
                //若文件已加密，则将该文件解密
                ok = MapFileUtils.decryptFile(file, password);
                tipMessage = getString(R.string.tip_decrypt_success);
            } else {
                ok = MapFileUtils.encryptFile(file, password);
                tipMessage = getString(R.string.tip_encrypt_success);
            }
            if (ok) {
                if (PageManager.getCurrentPage() != null) {
                    PageManager.getCurrentPage().setErrorMode(true);
                }
                ThreadPools.getFixedPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The encrypt mark is set on the pool thread just before saving, and only
                        // when this run encrypted; a decrypt does not touch it here.
                        if (!decrypting) file.setEncrypt(1);
                        DatabaseManager.getMapFileDao().saveFile(file);
                    }
                });
                ToastUtils.showToast(getContext(), tipMessage, false);

                if (encryptListener != null) {
                    encryptListener.onEncrypted();
                }

                // Posts TRUE on the app-wide bus channel for file encryption changes, so its
                // observers are told after each successful change.
                LiveDataBus.getInstance().getChannel("bus_key_doc_file_encrypt_change").post(Boolean.TRUE);
                dismiss();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String ignored) {
        try {
            // Remove this fragment before showing it again
            FragmentTransaction tx = manager.beginTransaction();
            tx.remove(this);
            tx.commit();
            super.show(manager, ignored);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm callback for variants 0 to 3 and for a passed phone check in variant 8.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Cancel callback for every variant except 4 and 9.
     */
    public interface OnCancelListener {
        void cancel();
    }

    /**
     * Called after each dismiss of this dialog.
     */
    public interface DismissListener {
        void dismiss();
    }

    /**
     * Variant 4 callbacks; both receive the checkbox state at the moment of the click.
     */
    public interface ResultListener {
        void onCancelResult(boolean noTipChecked);
        void onConfirmResult(boolean noTipChecked);
    }

    /**
     * Read by variants 5, 6 and 7; variants 6 and 7 just close when it is null.
     */
    public void setFile(MapFile file) {
        this.file = file;
    }

    public void setPasswordListener(PasswordListener listener) {
        passwordListener = listener;
    }

    public void setEncryptListener(EncryptListener encryptListener) {
        this.encryptListener = encryptListener;
    }

    public void setConfirmText(CharSequence confirmText) {
        this.confirmText = TextUtils.isEmpty(confirmText) ? "" : confirmText;
    }

    /**
     * onEncryptPassword receives the stored password after a successful open in variant 5, and
     * onDecryptSuccess fires after a successful decrypt in variant 7.
     */
    public interface OnEncryptPasswordListener {
        void onEncryptPassword(String password);
        void onDecryptSuccess();
    }
    /**
     * Fired after a successful encrypt or decrypt in variant 6.
     */
    public interface EncryptListener {
        void onEncrypted();
    }
    /**
     * Receives the folder field text in variant 9; the dialog does not close itself there.
     */
    public interface PasswordListener {
        void onPasswordEntered(String password);
    }

    /**
     * true makes this a plain tip with the confirm button alone (variant 0: title, the content when
     * set, confirm); false keeps the variant given to newInstance. Call it before show, like
     * newInstance, whose arguments hold the variant.
     */
    public void setSingleButton(boolean singleButton) {
        // Writes into the arguments created by newInstance, which onCreate reads, so the change
        // reaches dialogType only if it is made before onCreate runs.
        if (singleButton) {
            getArguments().putInt("type", 0);
        }
    }
}
