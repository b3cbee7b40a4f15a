package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;

/**
 * Holds the views of the fragment_bind_mobile layout. All eight lookups in bind() must succeed
 * before any instance is created.
 */
public final class BindMobileBinding {
    /**
     * Arguments must follow the order used at the end of bind(). Four of them are TextViews, so a
     * swap compiles but binds the wrong text. constraintLogin is accepted here but not kept in a
     * field.
     */
    public BindMobileBinding(ConstraintLayout rootView, ConstraintLayout constraintBindMobile, ConstraintLayout constraintLogin, RectEditText etCode,
        RectEditText etLoginAccount, ProgressBar progressBarLogin, TextView tvBindMobile, TextView tvBindReason, TextView tvErrorAccount, TextView tvSendCode) {
        this.rootView = rootView;
        this.constraintBindMobile = constraintBindMobile;
        this.etCode = etCode;
        this.etLoginAccount = etLoginAccount;
        this.progressBarLogin = progressBarLogin;
        this.tvBindMobile = tvBindMobile;
        this.tvBindReason = tvBindReason;
        this.tvErrorAccount = tvErrorAccount;
        this.tvSendCode = tvSendCode;
    }

    /**
     * parent must be non-null when attachToParent is true. The root is inflated unattached so that
     * bind() receives the layout root and not parent.
     */
    public static BindMobileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_bind_mobile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * id tracks the current lookup, so the exception names the first missing view in the order
     * constraint_bind_mobile, et_code, et_login_account, progressBar_login, tv_bind_mobile,
     * tv_bind_reason, tv_error_account, tv_send_code.
     */
    public static BindMobileBinding bind(View rootView) {
        int id = R.id.constraint_bind_mobile;
        ConstraintLayout constraintBindMobile = (ConstraintLayout) rootView.findViewById(R.id.constraint_bind_mobile);
        if (constraintBindMobile != null) {
            // constraintLogin is the root view cast, not a lookup, so it adds no failure case. A
            // root that is not a ConstraintLayout throws ClassCastException at this point, before
            // any later lookup runs.
            ConstraintLayout constraintLogin = (ConstraintLayout) rootView;
            id = R.id.et_code;
            RectEditText etCode = (RectEditText) rootView.findViewById(R.id.et_code);
            if (etCode != null) {
                id = R.id.et_login_account;
                RectEditText etLoginAccount = (RectEditText) rootView.findViewById(R.id.et_login_account);
                if (etLoginAccount != null) {
                    id = R.id.progressBar_login;
                    ProgressBar progressBarLogin = (ProgressBar) rootView.findViewById(R.id.progressBar_login);
                    if (progressBarLogin != null) {
                        id = R.id.tv_bind_mobile;
                        TextView tvBindMobile = (TextView) rootView.findViewById(R.id.tv_bind_mobile);
                        if (tvBindMobile != null) {
                            id = R.id.tv_bind_reason;
                            TextView tvBindReason = (TextView) rootView.findViewById(R.id.tv_bind_reason);
                            if (tvBindReason != null) {
                                id = R.id.tv_error_account;
                                TextView tvErrorAccount = (TextView) rootView.findViewById(R.id.tv_error_account);
                                if (tvErrorAccount != null) {
                                    id = R.id.tv_send_code;
                                    TextView tvSendCode = (TextView) rootView.findViewById(R.id.tv_send_code);
                                    if (tvSendCode != null) {
                                        return new BindMobileBinding((ConstraintLayout) rootView, constraintBindMobile, constraintLogin, etCode, etLoginAccount,
                                            progressBarLogin, tvBindMobile, tvBindReason, tvErrorAccount, tvSendCode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Thrown on purpose when a lookup returns null. The message ends in a name such as
        // ":id/et_code".
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintBindMobile;

    public final RectEditText etCode;

    public final RectEditText etLoginAccount;

    public final ProgressBar progressBarLogin;

    public final TextView tvBindMobile;

    public final TextView tvBindReason;

    public final TextView tvErrorAccount;

    public final TextView tvSendCode;
}
