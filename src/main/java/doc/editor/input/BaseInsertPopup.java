/*
 * Shows a small floating popup whose click adds a calendar reminder for a shape's text. The first
 * show builds and places the popup; later calls only move and resize it. A click reaches
 * onInsertClick, which posts on the event bus when calendar access is missing, or else closes the
 * popup and opens the reminder date picker with the text of the shape from getMenuItem, which
 * subclasses supply.
 */
package doc.editor.input;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melnoro.edbean.R;

import app.livedata.LiveDataBus;
import app.editor.control.CalendarReminder;
import app.editor.control.TextPopupWindow;
import app.mindmap.layout.DiagramShape;
import app.common.ToastUtils;
import app.util.DensityUtils;

public abstract class BaseInsertPopup implements InsertPopup {

    /**
     * Null whenever no popup is shown; isShowing reports exactly this, and dismiss resets it so
     * the next show builds a fresh window.
     */
    public TextPopupWindow popup;

    @Override
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
        popup = null;
    }

    @Override
    public void show(Context context, View parent, int x, int y) {
        if (popup == null) {
            popup = new TextPopupWindow(context, parent.getParent());
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
            popup.setClickListener(new TextPopupWindow.ClickListener() {
                @Override
                public void onClick() {
                    onInsertClick(context);
                }
            });
        } else {
            // Later calls move the existing window and fix its size at 110 by 22 dp; the first
            // call's click listener stays.
            popup.update(x, y,
                    DensityUtils.dpToPx(context, 110.0F), DensityUtils.dpToPx(context, 22.0F));
        }
    }

    @Override
    public boolean isShowing() {
        return popup != null;
    }


    @Override
    public void onInsertClick(Context context) {
        if (!hasCalendarPermission(context)) {
            // notify listeners that the calendar permissions are missing
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_insert_other", Integer.class)
                    .post(14);
        } else {
            insertCalendarEvent(context);
        }
    }

    public boolean hasCalendarPermission(Context context) {
        // Both permissions must be granted; the loop checks every entry without stopping early, so
        // one denial makes the result false.
        String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        boolean granted = true;
        for (String permission : permissions) {
            boolean result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                granted = false;
            }
        }

        return granted;
    }

    public void insertCalendarEvent(Context context) {
        dismiss();
        DiagramShape menuItem = getMenuItem();
        if (menuItem == null) {
            return;
        }

        String value = menuItem.ensureTextHolder().getTextModel().concatText();
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(context, context.getString(R.string.tip_add_calendar_not_txt), false);
            return;
        }
        CalendarReminder.pickReminderDate(context, value);
    }
}
