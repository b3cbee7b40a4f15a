/*
 * Gives typed references to the views of a screen that shows a file in a web view under a header
 * with a back icon and a title text. inflate creates the layout and passes its root to bind. bind
 * checks each child in turn, then casts the root and builds the binding. If a child is missing, it
 * throws with that child's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.MyWebView;
import com.melnoro.mindmasterg.R;

public final class ShowWebFileBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ConstraintLayout aboutLayout;

    @NonNull
    public final AppCompatImageView backButton;

    @NonNull
    public final TextView aboutText;

    @NonNull
    public final MyWebView webView;

    public ShowWebFileBinding(
        @NonNull LinearLayout rootView,
        @NonNull ConstraintLayout aboutLayout,
        @NonNull AppCompatImageView backButton,
        @NonNull TextView aboutText,
        @NonNull MyWebView webView
    ) {
        this.rootView = rootView;
        this.aboutLayout = aboutLayout;
        this.backButton = backButton;
        this.aboutText = aboutText;
        this.webView = webView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShowWebFileBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root is neither attached nor given layout parameters
        // from a container; the caller must place it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShowWebFileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that LayoutInflater returns the layout root rather than the
        // parent. A non-null parent still supplies layout parameters.
        View root = inflater.inflate(R.layout.activity_show_web_file, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShowWebFileBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // On the first absent view, break skips the return and leads to the throw, with id naming
        // that view. Later ids are not checked.
        missingId: {
            id = R.id.constraint_about;
            ConstraintLayout aboutLayout = (ConstraintLayout) rootView.findViewById(id);
            if (aboutLayout == null) {
                break missingId;
            }

            id = R.id.iv_about_back;
            AppCompatImageView backButton = (AppCompatImageView) rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.tv_about_txt;
            TextView aboutText = (TextView) rootView.findViewById(id);
            if (aboutText == null) {
                break missingId;
            }

            id = R.id.webview_about;
            // The view under webview_about must be a MyWebView. A plain WebView would fail this
            // cast.
            MyWebView webView = (MyWebView) rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            // The root cast runs only after all four children are found, so a root that is not a
            // LinearLayout throws ClassCastException only in that case.
            return new ShowWebFileBinding((LinearLayout) rootView, aboutLayout, backButton,
                    aboutText, webView);
        }
        // The message carries the full resource name, for example one ending in id/tv_about_txt
        // when that text view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
