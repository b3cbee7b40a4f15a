/*
 * Adds a Delete text button to the image preview dialog. The button sits next to the preview's
 * close and download controls. Tapping it calls the registered DeleteCallback and then dismisses
 * the dialog. The dialog uses a full-screen style. On API 21 and later it gets a white status bar,
 * with dark status bar icons from API 23.
 */
package app.mindmap.topic.select;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.editor.fragment.ImagePreviewDialog;

public class DeleteImageDialog extends ImagePreviewDialog {

    /**
     * Notified once for each tap on the Delete button, before the dialog is dismissed.
     */
    public interface DeleteCallback {
        void onDelete();
    }

    /**
     * Starts as a no-op, so a tap is harmless even if setListener was never called.
     */
    public DeleteCallback listener;

    public DeleteImageDialog() {
        super();
        this.listener = new DeleteCallback() {
            @Override
            public void onDelete() {
            }
        };
    }

    public void setListener(DeleteCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place when the dialog is built.
        this.setStyle(STYLE_NORMAL, R.style.DialogFullScreen_with_statusBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog or window there is nothing to style, so the window keeps its defaults.
        if (this.getDialog() == null) {
            return;
        }

        if (this.getDialog().getWindow() == null) {
            return;
        }

        // Status bar colouring needs API 21. The light-status-bar flag needs API 23.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getDialog().getWindow();
            // Let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= 23) {
                // Dark status bar icons on the white status bar
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // White matches the dark icons set above.
            window.setStatusBarColor(Color.WHITE);
        }
    }

    @Override
    public void setupLayout(ConstraintLayout layout) {
        // Cloning the layout's current constraints keeps the preview views' existing constraints
        // when applyTo runs.
        androidx.constraintlayout.widget.ConstraintSet constraints = new androidx.constraintlayout.widget.ConstraintSet();
        constraints.clone(layout);
        TextView deleteView = new TextView(layout.getContext());
        layout.addView(deleteView);
        // This id must match the one used by the connect calls below. Otherwise the constraints
        // would not attach to this view.
        deleteView.setId(R.id.tv_delete_image);
        deleteView.setText(R.string.delete);
        deleteView.setTextColor(AppController.getColorCompat(R.color.fill_color_000000));
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setPadding(20, 0, 20, 0);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                DeleteImageDialog.this.listener.onDelete();
                DeleteImageDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // TOP to TOP and BOTTOM to BOTTOM of the close icon, so the label lines up vertically with
        // it.
        constraints.connect(R.id.tv_delete_image, 3, R.id.iv_close_show_img, 3);
        constraints.connect(R.id.tv_delete_image, 4, R.id.iv_close_show_img, 4);
        // END is tied to the download view's START, so the label sits just before the download
        // button.
        constraints.connect(R.id.tv_delete_image, 7, R.id.tv_show_img_download, 6);
        // The width wraps the text (-2 is WRAP_CONTENT). A height of 0 (MATCH_CONSTRAINT)
        // stretches it between the close icon's top and bottom.
        constraints.constrainWidth(R.id.tv_delete_image, -2);
        constraints.constrainHeight(R.id.tv_delete_image, 0);
        constraints.applyTo(layout);
    }
}
