/*
 * Binds a layout whose root is a ConstraintLayout and keeps six child views: three RectEditText
 * inputs, a progress bar, a text view and a container. inflate creates the tree detached, adds it
 * to the parent only on request, and calls bind. bind casts the root, checks six ids in order and
 * throws a NullPointerException naming the first one that is absent.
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

public final class UpdatePwdBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintToNext;

    public final RectEditText etOldPassword;

    public final RectEditText etPassword;

    public final RectEditText etPasswordAgain;

    public final ProgressBar progressBarLogin;

    public final TextView tvNext;

    /**
     * As in ResetPwdPhoneBinding, rootLayout is taken but not stored. bind supplies the same
     * object for it and for rootView.
     */
    public UpdatePwdBinding(ConstraintLayout rootView, ConstraintLayout rootLayout,
            ConstraintLayout constraintToNext, RectEditText etOldPassword,
            RectEditText etPassword, RectEditText etPasswordAgain,
            ProgressBar progressBarLogin, TextView tvNext) {
        this.rootView = rootView;
        this.constraintToNext = constraintToNext;
        this.etOldPassword = etOldPassword;
        this.etPassword = etPassword;
        this.etPasswordAgain = etPasswordAgain;
        this.progressBarLogin = progressBarLogin;
        this.tvNext = tvNext;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static UpdatePwdBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // parent may be null only when attachToParent is false, because the addView call below
        // dereferences it.
        View root = inflater.inflate(R.layout.fragment_update_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static UpdatePwdBinding bind(View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // Casting before the lookups means a non-ConstraintLayout root fails with
            // ClassCastException ahead of any missing-view report.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
            id = R.id.constraint_to_next;
            ConstraintLayout constraintToNext = rootView.findViewById(R.id.constraint_to_next);
            if (constraintToNext == null) {
                break missingId;
            }

            // Apart from et_old_password, the ids checked here match those in
            // ResetPwdPhoneBinding. Each binding resolves them only within the tree it is given.
            id = R.id.et_old_password;
            RectEditText etOldPassword = rootView.findViewById(R.id.et_old_password);
            if (etOldPassword == null) {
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

            // The root fills both leading parameters.
            return new UpdatePwdBinding(rootLayout, rootLayout, constraintToNext, etOldPassword,
                    etPassword, etPasswordAgain, progressBarLogin, tvNext);
        }
        // For example, a layout without et_old_password fails here with a message ending in
        // id/et_old_password.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
