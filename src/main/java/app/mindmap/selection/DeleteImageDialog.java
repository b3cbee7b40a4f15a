/*
 * Image preview dialog that, while LayoutState reports an idle view state, adds a Delete text
 * button beside the preview's close and download controls. Tapping the button calls the registered
 * OnDeleteListener, dismisses the dialog and reports the click to Sensors analytics. The dialog is
 * shown full screen under a white status bar with dark icons.
 */
package app.mindmap.selection;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.icons.LayoutState;
import app.editor.fragment.ImagePreviewDialog;
import app.theme.ThemeColors;
import app.analytics3.AppController;

public class DeleteImageDialog extends ImagePreviewDialog {
  /**
   * Starts as a no-op, so the click handler can call onDelete even when setDeleteListener was
   * never called.
   */
  public OnDeleteListener deleteListener = new OnDeleteListener() {
    @Override
    public void onDelete() {
    }
  };

  /**
   * The click listener reads the listener through this at click time, so a listener set after
   * setupLayout still receives the call.
   */
  public static OnDeleteListener getDeleteListener(DeleteImageDialog deleteImageDialog) {
    return deleteImageDialog.deleteListener;
  }

  public void setDeleteListener(OnDeleteListener onDeleteListener) {
    this.deleteListener = onDeleteListener;
  }

  
@Override 
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run in onCreate, before the dialog is built, for the style to apply; this theme keeps
    // the status bar visible.
    setStyle(STYLE_NORMAL, R.style.DialogFullScreen_with_statusBar);
  }

  
@Override 
public void onStart() {
    super.onStart();
    // The window exists only once the dialog is built, hence onStart. The status bar color needs
    // API 21 and light status bar icons need API 23.
    if (getDialog() != null && getDialog().getWindow() != null && Build.VERSION.SDK_INT >= 21) {
      getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      if (Build.VERSION.SDK_INT >= 23) {
        // Dark status bar icons keep them readable on the white bar set below.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      }
      getDialog().getWindow().setStatusBarColor(Color.WHITE);
    }
  }

  @Override
  public void setupLayout(ConstraintLayout constraintLayout) {
    androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
    constraintSet.clone(constraintLayout);
    // Outside the idle state no button is added, and the cloned constraints are applied back
    // unchanged.
    if (LayoutState.isViewStateIdle()) {
      TextView textView = new TextView(constraintLayout.getContext());
      constraintLayout.addView(textView);
      // The id must be set before the connect calls below, which refer to it.
      textView.setId(R.id.tv_delete_image);
      textView.setText(R.string.delete);
      // Light text in dark mode, dark text otherwise.
      textView.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
      textView.setGravity(Gravity.CENTER);
      textView.setPadding(20, 0, 20, 0);
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
          // Notifies the listener first, then dismisses, then reports the click for analytics.
          DeleteImageDialog.getDeleteListener(DeleteImageDialog.this).onDelete();
          DeleteImageDialog.this.dismiss();
          SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
      });
      // ConstraintSet sides: 3 is TOP, 4 is BOTTOM, 6 is START and 7 is END. The button aligns
      // vertically with the close icon, and its end meets the start of the download button.
      constraintSet.connect(R.id.tv_delete_image, 3, R.id.iv_close_show_img, 3);
      constraintSet.connect(R.id.tv_delete_image, 4, R.id.iv_close_show_img, 4);
      constraintSet.connect(R.id.tv_delete_image, 7, R.id.tv_show_img_download, 6);
      // Width -2 is WRAP_CONTENT. Height 0 is MATCH_CONSTRAINT, so the button spans the close icon
      // from top to bottom.
      constraintSet.constrainWidth(R.id.tv_delete_image, -2);
      constraintSet.constrainHeight(R.id.tv_delete_image, 0);
    }
    constraintSet.applyTo(constraintLayout);
  }

  
/**
 * Runs on the delete tap, before the dialog is dismissed.
 */
public interface OnDeleteListener {
    void onDelete();
  }

}
