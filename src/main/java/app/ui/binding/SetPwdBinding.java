/*
 * Wraps the views of the fragment_set_pwd layout in one object of typed final fields. inflate
 * creates the views from the resource, optionally attaches them to a parent, and passes the root
 * to bind. bind casts the root up front, then checks nine child IDs in order and throws with the
 * name of the first missing one.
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

public final class SetPwdBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintToNext;

    public final ProgressBar progressBar;

    public final RectEditText accountInput;

    public final RectEditText codeInput;

    public final RectEditText passwordInput;

    public final TextView errorPhoneText;

    public final TextView nextText;

    public final TextView sendCodeText;

    public final TextView titleText;

    /**
     * bind passes the same root object as both rootView and rootContent. The three RectEditText
     * arguments share a type, so bind's call must keep them in exactly this order: codeInput, then
     * passwordInput, then accountInput.
     */
    public SetPwdBinding(ConstraintLayout rootView, ConstraintLayout rootContent,
            ConstraintLayout constraintToNext, RectEditText codeInput,
            RectEditText passwordInput, RectEditText accountInput, ProgressBar progressBar,
            TextView errorPhoneText, TextView nextText, TextView sendCodeText,
            TextView titleText) {
        this.rootView = rootView;
        this.constraintToNext = constraintToNext;
        this.codeInput = codeInput;
        this.passwordInput = passwordInput;
        this.accountInput = accountInput;
        this.progressBar = progressBar;
        this.errorPhoneText = errorPhoneText;
        this.nextText = nextText;
        this.sendCodeText = sendCodeText;
        this.titleText = titleText;
    }

    public static SetPwdBinding bind(View rootView) {
        // Holds the latest looked-up ID. It is assigned before the first check, so it is always
        // set when the error path reads it.
        int id;
        // Cast before any lookup, so a root that is not a ConstraintLayout throws
        // ClassCastException even if every child exists.
        ConstraintLayout rootContent = (ConstraintLayout) rootView;
        id = R.id.constraint_to_next;
        ConstraintLayout constraintToNext = rootView.findViewById(id);
        if (constraintToNext != null) {
            id = R.id.et_code;
            RectEditText codeInput = rootView.findViewById(id);
            if (codeInput != null) {
                id = R.id.et_password;
                RectEditText passwordInput = rootView.findViewById(id);
                if (passwordInput != null) {
                    id = R.id.et_reset_account;
                    RectEditText accountInput = rootView.findViewById(id);
                    if (accountInput != null) {
                        id = R.id.progressBar_login;
                        ProgressBar progressBar = rootView.findViewById(id);
                        if (progressBar != null) {
                            id = R.id.tv_error_phone;
                            TextView errorPhoneText = rootView.findViewById(id);
                            if (errorPhoneText != null) {
                                id = R.id.tv_next;
                                TextView nextText = rootView.findViewById(id);
                                if (nextText != null) {
                                    id = R.id.tv_send_code;
                                    TextView sendCodeText = rootView.findViewById(id);
                                    if (sendCodeText != null) {
                                        id = R.id.tv_title;
                                        TextView titleText = rootView.findViewById(id);
                                        if (titleText != null) {
                                            // Reached only when all nine lookups succeed.
                                            return new SetPwdBinding(rootContent, rootContent,
                                                    constraintToNext, codeInput, passwordInput,
                                                    accountInput, progressBar, errorPhoneText,
                                                    nextText, sendCodeText,
                                                    titleText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each failed check falls through to here. For example, a layout lacking tv_send_code
        // leaves id at R.id.tv_send_code, so the message names it and tv_title is never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static SetPwdBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching, so the layout root itself reaches bind and its cast.
        View root = inflater.inflate(R.layout.fragment_set_pwd, parent, false);
        // parent must be non-null when this is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
