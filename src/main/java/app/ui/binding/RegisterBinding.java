/*
 * Wraps the views of the fragment_register layout in final fields so callers reach the checkbox,
 * the three RectEditText inputs, the progress bar and the text views directly. inflate creates the
 * tree from that layout and passes it to bind. bind looks each child up by ID in a fixed order and
 * either returns a new binding or throws, naming the first ID it did not find. Once built, a
 * binding holds references into that one tree and never re-queries it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;

public final class RegisterBinding {
    /**
     * Root of the inflated tree, produced by casting the view passed to bind; getRoot returns this
     * same object.
     */
    public final ConstraintLayout rootView;

    public final CustomCheckBox checkboxAuth;

    public final ConstraintLayout constraintToRegis;

    public final RectEditText etCode;

    public final RectEditText etLoginAccount;

    public final RectEditText etLoginPassword;

    public final ProgressBar progressBarLogin;

    public final TextView tvAuth;

    public final TextView tvErrorAccount;

    public final TextView tvErrorPasswd;

    public final TextView tvRegist;

    public final TextView tvSendCode;

    public final TextView tvSwitchToLogin;

    /**
     * Arguments must follow this order exactly: six are TextView, three RectEditText and three
     * ConstraintLayout, so a transposed pair compiles and quietly binds the wrong view. Change
     * this signature and the call at the end of bind together.
     */
    public RegisterBinding(ConstraintLayout rootView,
            CustomCheckBox checkboxAuth, ConstraintLayout constraintLayoutRoot,
            ConstraintLayout constraintToRegis, RectEditText etCode,
            RectEditText etLoginAccount, RectEditText etLoginPassword,
            ProgressBar progressBarLogin, TextView tvAuth,
            TextView tvErrorAccount, TextView tvErrorPasswd,
            TextView tvRegist, TextView tvSendCode,
            TextView tvSwitchToLogin) {
        this.rootView = rootView;
        this.checkboxAuth = checkboxAuth;
        this.constraintToRegis = constraintToRegis;
        this.etCode = etCode;
        this.etLoginAccount = etLoginAccount;
        this.etLoginPassword = etLoginPassword;
        this.progressBarLogin = progressBarLogin;
        this.tvAuth = tvAuth;
        this.tvErrorAccount = tvErrorAccount;
        this.tvErrorPasswd = tvErrorPasswd;
        this.tvRegist = tvRegist;
        this.tvSendCode = tvSendCode;
        this.tvSwitchToLogin = tvSwitchToLogin;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating with attachToRoot false makes LayoutInflater return the layout root itself instead
     * of parent, which is what bind needs; attachment is then done here by hand. Passing
     * attachToParent true with a null parent throws from addView.
     */
    public static RegisterBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_register, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RegisterBinding bind(View rootView) {
        // Looks up every required child view; the first one missing is reported by its ID.
        int id;
        missingId: {
            // id is assigned before every lookup so that on a break it names the view that was not
            // found. The first failing lookup wins even if later IDs are missing too.
            id = R.id.checkbox_auth;
            CustomCheckBox checkboxAuth = (CustomCheckBox) rootView.findViewById(id);
            if (checkboxAuth == null) {
                break missingId;
            }

            // This cast runs after only the checkbox lookup. A root that is not a ConstraintLayout
            // therefore fails here with ClassCastException before the remaining IDs are checked,
            // rather than with the missing-ID message.
            ConstraintLayout constraintLayoutRoot = (ConstraintLayout) rootView;

            id = R.id.constraint_to_regis;
            ConstraintLayout constraintToRegis = (ConstraintLayout) rootView.findViewById(id);
            if (constraintToRegis == null) {
                break missingId;
            }

            // The cast applies to whatever findViewById returns. A view that has this ID but
            // another type throws ClassCastException and never reaches the null check.
            id = R.id.et_code;
            RectEditText etCode = (RectEditText) rootView.findViewById(id);
            if (etCode == null) {
                break missingId;
            }

            id = R.id.et_login_account;
            RectEditText etLoginAccount = (RectEditText) rootView.findViewById(id);
            if (etLoginAccount == null) {
                break missingId;
            }

            id = R.id.et_login_password;
            RectEditText etLoginPassword = (RectEditText) rootView.findViewById(id);
            if (etLoginPassword == null) {
                break missingId;
            }

            id = R.id.progressBar_login;
            ProgressBar progressBarLogin = (ProgressBar) rootView.findViewById(id);
            if (progressBarLogin == null) {
                break missingId;
            }

            id = R.id.tv_auth;
            TextView tvAuth = (TextView) rootView.findViewById(id);
            if (tvAuth == null) {
                break missingId;
            }

            id = R.id.tv_error_account;
            TextView tvErrorAccount = (TextView) rootView.findViewById(id);
            if (tvErrorAccount == null) {
                break missingId;
            }

            id = R.id.tv_error_passwd;
            TextView tvErrorPasswd = (TextView) rootView.findViewById(id);
            if (tvErrorPasswd == null) {
                break missingId;
            }

            id = R.id.tv_regist;
            TextView tvRegist = (TextView) rootView.findViewById(id);
            if (tvRegist == null) {
                break missingId;
            }

            id = R.id.tv_send_code;
            TextView tvSendCode = (TextView) rootView.findViewById(id);
            if (tvSendCode == null) {
                break missingId;
            }

            id = R.id.tv_switch_to_login;
            TextView tvSwitchToLogin = (TextView) rootView.findViewById(id);
            if (tvSwitchToLogin == null) {
                break missingId;
            }

            return new RegisterBinding((ConstraintLayout) rootView, checkboxAuth,
                    constraintLayoutRoot, constraintToRegis, etCode, etLoginAccount, etLoginPassword,
                    progressBarLogin, tvAuth, tvErrorAccount, tvErrorPasswd, tvRegist, tvSendCode,
                    tvSwitchToLogin);
        }
        // Trace: if only tv_send_code is absent, the ten earlier lookups succeed, id is left at
        // R.id.tv_send_code, and the text ends with "<package>:id/tv_send_code". The failure
        // surfaces as a NullPointerException, so a caller that wants to handle it must catch that
        // type.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
