/*
 * Shows a dialog with a title, content, a hint and confirm and cancel buttons. Its texts and
 * listeners are set through public fields and setters before it is shown, and refreshViews copies
 * them into a view binding while the view is created. onClick sends each button to
 * onConfirmClicked or onCancelClicked, which call the matching listener and then may dismiss. The
 * overridden dismiss also notifies dismissCallback. The window is a TouchDismissDialog with no
 * title, and onStart makes its background transparent.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;

import app.ui.binding.PermissionDialogBinding;
import app.analytics3.BaseDialogFragment2;
import app.util.ScreenUtils;

public class MessageDialog extends BaseDialogFragment2 implements View.OnClickListener {

    public PermissionDialogBinding binding;
    /**
     * The texts start as empty strings, and the setters turn null or empty input into an empty
     * string. content and hintText have no setter and are assigned to the fields directly.
     */
    public CharSequence title = "", content = "", hintText = "";
    public CharSequence cancelText = "", confirmText = "";
    public ConfirmListener confirmListener;
    public CancelListener cancelListener;
    public DismissListener dismissCallback;
    /**
     * When false, confirm leaves the dialog open and the caller has to dismiss it; cancel
     * dismisses either way.
     */
    public boolean autoDismiss = true;

    public static MessageDialog newInstance() {
        Bundle args = new Bundle();
        MessageDialog fragment = new MessageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * dismissCallback runs after super.dismiss() on every call of this method; cancel always
     * calls it, confirm only while autoDismiss is set.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissCallback != null) {
            dismissCallback.dismiss();
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void cancel();
    }

    public interface DismissListener {
        void dismiss();
    }

    /**
     * Plain Dialog used as the fragment's window, with helpers that detect a press outside its
     * content.
     */
    public class TouchDismissDialog extends Dialog {
        public TouchDismissDialog(@NonNull Context context) {
            super(context);
            setCanceledOnTouchOutside(true);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // This later call overrides the true set above, so a touch outside does not cancel
            // this dialog.
            setCanceledOnTouchOutside(false);
        }

        // True when the touch lies outside the decor view, allowing for the window touch slop
        public final boolean isTouchOutside(Context context, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();
            // For example, with a slop of 16 and a decor view 600 wide, x = -20 and x = 620 count
            // as outside, while x = -10 and x = 610 do not.
            return (x < -slop) || (y < -slop)
                    || (x > (decorView.getWidth() + slop))
                    || (y > (decorView.getHeight() + slop));
        }

        /**
         * Returns true only for an ACTION_DOWN outside the decor view, and only once a decor view
         * exists; any other action returns false.
         */
        public boolean handleTouchOutside(Context context, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN && isTouchOutside(context, event)) {
                if (getWindow().peekDecorView() != null) {
                    return true;
                }
            } else {
                return false;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isShowing()) {
                handleTouchOutside(getContext(), event);
            }
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ScreenUtils.getScreenWidth(context);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The two buttons are told apart by their ids in the binding, so one handler serves both;
        // any other view passed here is only reported to the tracking helper.
        if (v.getId() == binding.confirmText.getId()) {
            onConfirmClicked();
        } else if (v.getId() == binding.cancelText.getId()) {
            onCancelClicked();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Returning the custom dialog makes its no-title and touch settings apply to this
        // fragment's window.
        return new TouchDismissDialog(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is inflated without attaching it to the container. refreshViews runs right
        // after, so texts set before this point appear; later setter calls only change fields
        // until refreshViews runs again.
        binding = PermissionDialogBinding.inflate(inflater, container, false);
        binding.cancelText.setOnClickListener(this);
        binding.confirmText.setOnClickListener(this);
        refreshViews();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTransparentBackground();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public final void setTransparentBackground() {
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public final void onConfirmClicked() {
        // With autoDismiss off the dialog stays open, so each further tap on confirm calls the
        // listener again.
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
        if (autoDismiss) {
            dismiss();
        }
    }

    public final void onCancelClicked() {
        if (cancelListener != null) {
            cancelListener.cancel();
        }
        dismiss();
    }

    public void setTitle(CharSequence title) {
        this.title = TextUtils.isEmpty(title) ? "" : title;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = TextUtils.isEmpty(cancelText) ? "" : cancelText;
    }

    public void setConfirmText(CharSequence confirmText) {
        this.confirmText = TextUtils.isEmpty(confirmText) ? "" : confirmText;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Exceptions from the removal commit or from super.show are caught and printed, and the
        // dialog then stays hidden.
        try {
            // Remove this fragment if it is already added before showing it again
            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            super.show(fm, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs binding, which onCreateView sets. Each call rewrites every text, so it can be run
     * again after the fields change.
     */
    public final void refreshViews() {
        binding.titleMsgText.setText(title);
        binding.contentMsgText.setText(content);
        binding.contentMsgText.setMovementMethod(LinkMovementMethod.getInstance());
        // Empty content or an empty hint collapses its view, while the title and the button texts
        // are set even when they are empty.
        if (TextUtils.isEmpty(content)) {
            binding.contentMsgText.setVisibility(View.GONE);
        } else {
            binding.contentMsgText.setVisibility(View.VISIBLE);
        }
        binding.contentMsg2Text.setText(hintText);
        binding.contentMsg2Text.setVisibility(TextUtils.isEmpty(hintText) ? View.GONE : View.VISIBLE);

        binding.confirmText.setText(confirmText);
        binding.cancelText.setText(cancelText);
    }
}
