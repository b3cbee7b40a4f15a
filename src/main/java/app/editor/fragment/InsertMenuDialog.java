package app.editor.fragment;

import android.app.AlertDialog;
import android.content.Context;

import com.melnoro.mindmasterg.R;

/**
 * The canvas's insert menu: summary, relationship, callout, boundary, to-do and calendar. The
 * listener gets the picked item's insert type, the code the editor handles on bus_key_insert_other
 * (0 summary, 1 relationship, 2 callout, 3 boundary, 13 to-do, 14 calendar).
 */
public class InsertMenuDialog {
    public static final int[] TYPES = {0, 1, 2, 3, 13, 14};
    public static final int[] TITLES = {R.string.tip_summary, R.string.tip_relation, R.string.callout,
            R.string.tip_boundary, R.string.bubble_apply_todo, R.string.bubble_apply_calendar};

    public final Context context;
    public OnItemSelectedListener listener;

    public InsertMenuDialog(Context context) {
        this.context = context;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            items[i] = context.getString(TITLES[i]);
        }
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> {
                    if (listener != null) {
                        listener.onItemSelected(TYPES[which]);
                    }
                })
                .show();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int type);
    }
}
