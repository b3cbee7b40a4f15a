/*
 * Binds the bubble_intro_todo layout to typed fields, so callers reach its root LinearLayout and
 * its calendar TextView without repeated lookups. inflate builds the view tree and hands it to
 * bind, which checks that the required child exists before it constructs the holder.
 */
package app.menu.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;

/**
 * 气泡提示 添加日历提示View Binding类
 * 支持findViewById方式绑定
 */
public final class BubbleIntroTodoBinding {
    public final LinearLayout rootView;

    public final TextView addCalendarText;

    public BubbleIntroTodoBinding(LinearLayout rootView,
            TextView addCalendarText) {
        this.rootView = rootView;
        this.addCalendarText = addCalendarText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static BubbleIntroTodoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToParent false and added by hand afterwards, so the
        // returned binding wraps the layout's own root and not the parent, while the parent still
        // supplies layout params; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.bubble_intro_todo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BubbleIntroTodoBinding bind(View rootView) {
        TextView addCalendarText = rootView.findViewById(R.id.tv_add_calendar);
        if (addCalendarText == null) {
            String missingId = rootView.getResources().getResourceName(R.id.tv_add_calendar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new BubbleIntroTodoBinding((LinearLayout) rootView,
                addCalendarText);
    }
}
