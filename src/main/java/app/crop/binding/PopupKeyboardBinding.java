/*
 * Wraps the popup_keyboard_height layout, whose root is itself the content view: inflate builds it
 * unattached, adds it to the parent when asked, then bind casts the same root into both fields.
 */
package app.crop.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

import java.util.Objects;

public final class PopupKeyboardBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout content;

    public PopupKeyboardBinding(
            ConstraintLayout rootView,
            ConstraintLayout content
    ) {
        this.rootView = rootView;
        this.content = content;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupKeyboardBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.popup_keyboard_height, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return PopupKeyboardBinding.bind(root);
    }

    @NonNull
    public static PopupKeyboardBinding bind(@NonNull View rootView) {
        // A null root fails here with the message rootView; no child lookup follows, so the only
        // other failure is a root that is not a ConstraintLayout.
        Objects.requireNonNull(rootView, "rootView");

        ConstraintLayout content = (ConstraintLayout) rootView;

        return new PopupKeyboardBinding((ConstraintLayout) rootView, content);
    }
}
