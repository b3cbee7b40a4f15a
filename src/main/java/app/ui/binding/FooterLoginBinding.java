/*
 * Wraps the list_footer_to_login layout, whose ConstraintLayout root holds one required TextView,
 * tv_footer_login. inflate creates the tree detached, attaches it when asked, and passes the root
 * to bind, which either resolves the text view or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class FooterLoginBinding {
    public final ConstraintLayout rootView;

    public final TextView tvFooterLogin;

    public FooterLoginBinding(ConstraintLayout rootView, ConstraintLayout root,
            TextView tvFooterLogin) {
        this.rootView = rootView;
        this.tvFooterLogin = tvFooterLogin;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FooterLoginBinding bind(View rootView) {
        // The root is cast before the lookup, so a root of another type fails with a
        // ClassCastException before the missing-id check is reached.
        ConstraintLayout root = (ConstraintLayout) rootView;
        TextView tvFooterLogin = rootView.findViewById(R.id.tv_footer_login);
        if (tvFooterLogin == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tv_footer_login)));
        }
        return new FooterLoginBinding((ConstraintLayout) rootView, root, tvFooterLogin);
    }

    public static FooterLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the inflated root, not the parent, reaches bind; addView
        // below does the attaching and needs a non-null parent.
        View root = inflater.inflate(R.layout.list_footer_to_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
