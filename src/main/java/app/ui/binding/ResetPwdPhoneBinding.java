/*
 * Binds a layout whose root is a ConstraintLayout, keeping the root and nine child views, three of
 * them RectEditText inputs, in public final fields. inflate builds the tree detached, adds it to
 * the parent only on request, and then calls bind. bind casts the root first, then looks up nine
 * ids in order and throws a NullPointerException that names the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;

public final class ResetPwdPhoneBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintToNext;

    public final RectEditText etCode;

    public final RectEditText etPassword;

    public final RectEditText etPasswordAgain;

    public final ProgressBar progressBarLogin;

    public final TextView tvNext;

    public final TextView tvSendCode;

    public final TextView tvSendTitle;

    public final TextView tvSwitchToLogin;

    /**
     * rootLayout is accepted but never stored. bind passes the same object as both rootView and
     * rootLayout, so rootView is the only reference kept.
     */
    public ResetPwdPhoneBinding(ConstraintLayout rootView, ConstraintLayout rootLayout,
            ConstraintLayout constraintToNext, RectEditText etCode,
            RectEditText etPassword, RectEditText etPasswordAgain,
            ProgressBar progressBarLogin, TextView tvNext,
            TextView tvSendCode, TextView tvSendTitle,
            TextView tvSwitchToLogin) {
        this.rootView = rootView;
        this.constraintToNext = constraintToNext;
        this.etCode = etCode;
        this.etPassword = etPassword;
        this.etPasswordAgain = etPasswordAgain;
        this.progressBarLogin = progressBarLogin;
        this.tvNext = tvNext;
        this.tvSendCode = tvSendCode;
        this.tvSendTitle = tvSendTitle;
        this.tvSwitchToLogin = tvSwitchToLogin;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws before bind is
     * reached.
     */
    public static ResetPwdPhoneBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_reset_pwd_phone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ResetPwdPhoneBinding bind(View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // The cast comes before any lookup. A root of another type therefore throws
            // ClassCastException immediately, even if views are also missing, unlike the popup
            // binding, which casts last.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
            id = R.id.constraint_to_next;
            ConstraintLayout constraintToNext = rootView.findViewById(R.id.constraint_to_next);
            if (constraintToNext == null) {
                break missingId;
            }

            id = R.id.et_code;
            RectEditText etCode = rootView.findViewById(R.id.et_code);
            if (etCode == null) {
                break missingId;
            }

            id = R.id.et_password;
            RectEditText etPassword = rootView.findViewById(R.id.et_password);
            if (etPassword == null) {
                break missingId;
            }

            id = R.id.et_password_again;
            RectEditText etPasswordAgain = rootView.findViewById(R.id.et_password_again);
            if (etPasswordAgain == null) {
                break missingId;
            }

            id = R.id.progressBar_login;
            ProgressBar progressBarLogin = rootView.findViewById(R.id.progressBar_login);
            if (progressBarLogin == null) {
                break missingId;
            }

            id = R.id.tv_next;
            TextView tvNext = rootView.findViewById(R.id.tv_next);
            if (tvNext == null) {
                break missingId;
            }

            id = R.id.tv_send_code;
            TextView tvSendCode = rootView.findViewById(R.id.tv_send_code);
            if (tvSendCode == null) {
                break missingId;
            }

            id = R.id.tv_send_title;
            TextView tvSendTitle = rootView.findViewById(R.id.tv_send_title);
            if (tvSendTitle == null) {
                break missingId;
            }

            id = R.id.tv_switch_to_login;
            TextView tvSwitchToLogin = rootView.findViewById(R.id.tv_switch_to_login);
            if (tvSwitchToLogin == null) {
                break missingId;
            }

            // The same cast root fills both leading parameters.
            return new ResetPwdPhoneBinding(rootLayout, rootLayout, constraintToNext, etCode,
                    etPassword, etPasswordAgain, progressBarLogin, tvNext, tvSendCode, tvSendTitle,
                    tvSwitchToLogin);
        }
        // The message carries the resource name of the first failing id, for example one ending in
        // id/et_code.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
