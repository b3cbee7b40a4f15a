/*
 * Gives typed, final references to the views of the fragment_bind_mobile layout, so callers need
 * no findViewById calls of their own. inflate builds the hierarchy and hands its root to bind.
 * bind looks up eight required children in alphabetical order of id name and throws as soon as one
 * is absent. The finished object exposes the root ConstraintLayout and those eight children as
 * public fields.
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

public final class BindMobileBinding {
    /**
     * Stores the views exactly as given, with no null or type checks, so only objects built by
     * bind are sure to have non-null fields. constraintLogin is accepted but not kept.
     */
    public BindMobileBinding(ConstraintLayout rootView, ConstraintLayout bindMobileLayout, ConstraintLayout constraintLogin, RectEditText codeEditText,
        RectEditText accountEditText, ProgressBar progressBar, TextView tvBindMobile, TextView tvBindReason, TextView tvErrorAccount, TextView sendCodeText) {
        this.rootView = rootView;
        this.bindMobileLayout = bindMobileLayout;
        this.codeEditText = codeEditText;
        this.accountEditText = accountEditText;
        this.progressBar = progressBar;
        this.tvBindMobile = tvBindMobile;
        this.tvBindReason = tvBindReason;
        this.tvErrorAccount = tvErrorAccount;
        this.sendCodeText = sendCodeText;
    }

    public static BindMobileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view the layout's root, which bind
        // needs, while a non-null parent still supplies its layout params. Attaching is left to
        // addView, which throws NullPointerException when attachToParent is true and parent is
        // null.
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
     * The local id always holds the lookup in progress, so the exception names the first missing
     * view in this order. For example, a layout lacking only tv_error_account passes six checks,
     * leaves id at R.id.tv_error_account and throws with that name.
     */
    public static BindMobileBinding bind(View rootView) {
        int id = R.id.constraint_bind_mobile;
        ConstraintLayout bindMobileLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_bind_mobile);
        if (bindMobileLayout != null) {
            // This is the root itself, cast only after constraint_bind_mobile is found. A root
            // that is not a ConstraintLayout fails here with ClassCastException rather than the
            // missing-view message.
            ConstraintLayout constraintLogin = (ConstraintLayout) rootView;
            id = R.id.et_code;
            RectEditText codeEditText = (RectEditText) rootView.findViewById(R.id.et_code);
            if (codeEditText != null) {
                id = R.id.et_login_account;
                RectEditText accountEditText = (RectEditText) rootView.findViewById(R.id.et_login_account);
                if (accountEditText != null) {
                    id = R.id.progressBar_login;
                    ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_login);
                    if (progressBar != null) {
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
                                    TextView sendCodeText = (TextView) rootView.findViewById(R.id.tv_send_code);
                                    if (sendCodeText != null) {
                                        return new BindMobileBinding((ConstraintLayout) rootView, bindMobileLayout, constraintLogin, codeEditText, accountEditText,
                                            progressBar, tvBindMobile, tvBindReason, tvErrorAccount, sendCodeText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the remembered id into a name of the form package:id/entry for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public final ConstraintLayout rootView;

    public final ConstraintLayout bindMobileLayout;

    public final RectEditText codeEditText;

    public final RectEditText accountEditText;

    public final ProgressBar progressBar;

    public final TextView tvBindMobile;

    public final TextView tvBindReason;

    public final TextView tvErrorAccount;

    public final TextView sendCodeText;
}
