/*
 * Gives typed access to the fragment_quick_login views: a CustomCheckBox, a RectEditText for phone
 * entry and several text views. inflate creates the tree without attaching it, adds it to the
 * parent when asked, and hands the root to bind. bind resolves seven children in a fixed order and
 * casts the root to ConstraintLayout. If a child is absent, it throws a NullPointerException
 * naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;

public final class QuickLoginBinding {
    public final ConstraintLayout rootView;

    public final CustomCheckBox checkboxAuth;

    public final RectEditText etLoginPhone;

    public final TextView tvAuth;

    public final TextView tvErrorPhone;

    public final TextView tvGetCode;

    public final TextView tvSwitchToOneKey;

    public final TextView tvSwitchToPwd;

    public QuickLoginBinding(ConstraintLayout rootView,
            CustomCheckBox checkboxAuth, ConstraintLayout root,
            RectEditText etLoginPhone, TextView tvAuth,
            TextView tvErrorPhone, TextView tvGetCode,
            TextView tvSwitchToOneKey, TextView tvSwitchToPwd) {
        this.rootView = rootView;
        this.checkboxAuth = checkboxAuth;
        this.etLoginPhone = etLoginPhone;
        this.tvAuth = tvAuth;
        this.tvErrorPhone = tvErrorPhone;
        this.tvGetCode = tvGetCode;
        this.tvSwitchToOneKey = tvSwitchToOneKey;
        this.tvSwitchToPwd = tvSwitchToPwd;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static QuickLoginBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_quick_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findViewById searches rootView and all its descendants. A view with the right id but a class
     * other than the declared type raises a ClassCastException at that assignment instead of the
     * missing-id error.
     */
    public static QuickLoginBinding bind(View rootView) {
        // Updated before each lookup, so that after a break it names the view that was missing.
        int id;
        missingId: {
            id = R.id.checkbox_auth;
            CustomCheckBox checkboxAuth = rootView.findViewById(id);
            if (checkboxAuth == null) {
                break missingId;
            }

            // The cast sits between the first and second lookups: a root of another type fails
            // here once checkbox_auth is found, before the remaining ids are checked.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.et_login_phone;
            RectEditText etLoginPhone = rootView.findViewById(id);
            if (etLoginPhone == null) {
                break missingId;
            }

            id = R.id.tv_auth;
            TextView tvAuth = rootView.findViewById(id);
            if (tvAuth == null) {
                break missingId;
            }

            id = R.id.tv_error_phone;
            TextView tvErrorPhone = rootView.findViewById(id);
            if (tvErrorPhone == null) {
                break missingId;
            }

            id = R.id.tv_get_code;
            TextView tvGetCode = rootView.findViewById(id);
            if (tvGetCode == null) {
                break missingId;
            }

            id = R.id.tv_switch_to_one_key;
            TextView tvSwitchToOneKey = rootView.findViewById(id);
            if (tvSwitchToOneKey == null) {
                break missingId;
            }

            id = R.id.tv_switch_to_pwd;
            TextView tvSwitchToPwd = rootView.findViewById(id);
            if (tvSwitchToPwd == null) {
                break missingId;
            }

            // The same cast root fills both ConstraintLayout arguments.
            return new QuickLoginBinding(root, checkboxAuth, root,
                    etLoginPhone, tvAuth, tvErrorPhone, tvGetCode, tvSwitchToOneKey,
                    tvSwitchToPwd);
        }
        // Reachable only through a break; getResourceName renders the id as package:type/entry and
        // throws Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
