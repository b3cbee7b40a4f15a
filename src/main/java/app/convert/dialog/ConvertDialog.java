/*
 * Shows a progress dialog while a cloud map file is requested through CloudFileLoader and then
 * turned into a new local map. onCreate builds a TransferListener that only turns callbacks into
 * numbered messages for ProgressHandler. The handler holds the dialog weakly and calls back into
 * it to move the bar or show the retry buttons. The first request starts in onViewCreated, so
 * setFilePath and setFileType must be called before the view is created, and the retry button
 * repeats the same request. When the local result arrives, convertInBackground builds the map on a
 * pool thread and then dismisses the dialog.
 */
package app.convert.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.account2.CloudFileLoader;
import app.account2.CloudLoaderBase;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.cloud.file.MapImporter;
import app.executor.ThreadPools;
import app.http.TransferListener;
import app.util.ScreenUtils;
import account.password.ui.UserSession;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *     desc   : 格式转换dialog
 * </pre>
 */

public class ConvertDialog extends BaseDialogFragment {

    public TextView tipView, cancelView, againView, convertTipView;
    public ProgressBar progressBar;

    public String filePath;
    public int fileType;
    public CloudLoaderBase converter;
    public TransferListener progressListener;
    public ProgressHandler progressHandler;
    
    public int mapType;
    public int screenHeight;

  public ConvertDialog(int type) {
    mapType = type;
  }

  @Override
  public int getDialogWidth() {
    // Width is 80% of the screen height, capped at 1000: a height of 1920 gives 1536 and so 1000,
    // while a height of 1000 gives 800.
    return Math.min(1000, (int) (this.screenHeight * 0.8F));
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_convert_mind;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Read here so that getDialogWidth has the value before the window is sized.
    this.screenHeight = ScreenUtils.getScreenHeight(context);
  }

  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    // The handler is created in onCreate, so it runs on that thread's looper; the listener below
    // only sends messages and leaves all view changes to the handler.
    this.progressHandler = new ProgressHandler(this);
    this.converter = new CloudFileLoader();
    this.progressListener = new TransferListener() {
      @Override
      public void onStart() {
        Message localMessage = progressHandler.obtainMessage();
        localMessage.what = 0;
        progressHandler.sendMessage(localMessage);
      }

      @Override
      public void onProgress(long current, long total, boolean fromLocal, String errorMsg) {
        Message localMessage = progressHandler.obtainMessage();
        if (fromLocal) {
          localMessage.what = 2;
        } else {
          // Remote progress fills the first 40 points of the 100-point bar: current 50 of total
          // 200 gives 40*50/200 = 10, and the int cast truncates any fraction.
          localMessage.arg1 = (int) (40.0F * current / total);
          localMessage.what = 1;
        }
        progressHandler.sendMessage(localMessage);
      }

      @Override
      public void onResult(long current, long total, boolean fromLocal, String filePath, int fileType) {
        Message localMessage = progressHandler.obtainMessage();
        if (fromLocal) {
          // A local result carries what handler case 4 needs for convertInBackground: the path in
          // obj and the dialog's mapType in arg1, with the file type set in arg2 below for both
          // branches.
          localMessage.what = 4;
          localMessage.arg1 = mapType;
          localMessage.obj = filePath;
        } else {
          // A non-positive total reports 1, which the handler shows as 41, instead of dividing by
          // it.
          if (total <= 0L) {
            localMessage.arg1 = 1;
          } else {
            // This phase covers the remaining 60 points, which the handler adds on top of 40: 100
            // of 200 gives 30, shown as 70.
            localMessage.arg1 = (int) (60.0F * current / total);
          }
          localMessage.what = 3;
        }
        localMessage.arg2 = fileType;
        progressHandler.sendMessage(localMessage);
      }
    };
  }

  @Override
  public void onDismiss(DialogInterface paramDialogInterface) {
    super.onDismiss(paramDialogInterface);
  }

  @Override
  public void onStart() {
    super.onStart();
      applyDialogWindowStyle();
  }

  @Override
  public void onViewCreated(View paramView, Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);
    LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_convert_mind);
    convertTipView = rootView.findViewById(R.id.tv_convert_tip);
    cancelView = rootView.findViewById(R.id.tv_load_cancel);
    againView = rootView.findViewById(R.id.tv_load_again);
    progressBar = rootView.findViewById(R.id.progressBar_convert_mind);
    tipView = rootView.findViewById(R.id.tv_convert_mind);
    tipView.setText(getString(R.string.tip_convert_now));
    progressBar.setMax(100);
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

      }
    });
    againView.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View view) {
        // Retry restores the progress layout that showRetryState hid and reissues the request with
        // the current user id, token, path and type.
        cancelView.setVisibility(View.GONE);
        againView.setVisibility(View.GONE);
        convertTipView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);

        converter.requestDownload(UserSession.getInstance().getUserId(),
                UserSession.getInstance().getToken(), filePath, fileType, progressListener);

        SensorsDataAutoTrackHelper.trackViewOnClick(view);

      }
    });
    // The first request starts as soon as the views exist and reads filePath and fileType here, so
    // both setters must run before this point.
    this.converter.requestDownload(UserSession.getInstance().getUserId(),
        UserSession.getInstance().getToken(), filePath, fileType, progressListener);
  }

  public final void applyDialogWindowStyle() {
    // Skips styling when no dialog or window is available.
    if ((this.getDialog() == null) || (this.getDialog().getWindow() == null)) {
      return;
    }
      Window window = this.getDialog().getWindow();
      // The transparent background lets the layout's own background show, and outside touches
      // don't cancel the dialog.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      this.getDialog().setCanceledOnTouchOutside(false);
      window.setWindowAnimations(R.style.DialogOutAndInStyle);

  }

  public final void convertInBackground(String mappath, int libid, int tempid) {

    // The analytics suffix comes from the filePath field, not from mappath, and is captured before
    // the task is submitted.
    final String fileName = filePath;
    ThreadPools.submit(new Runnable() {
      public void run() {
          try {
              // Maps .mmap to manager and .mm to freemind and passes any other suffix, dot
              // included, unchanged; a name without a dot makes substring(-1) throw, and the catch
              // then skips only the event, not the import.
              String suffix = fileName.substring(fileName.lastIndexOf("."));
              if (".mmap".equals(suffix)) {
                  suffix = "manager";
              } else if (".mm".equals(suffix)) {
                  suffix = "freemind";
              }
              Analytics.trackEventPairNoContext("S_Import", "S_Import_Success", suffix);

          } catch (Exception e) {

          }
        // A null result skips publishing, but the dialog is still dismissed below.
        CloudMapFileVO localRecentMapVO = MapImporter.createEmmxMapFile(mappath, libid, tempid);
        if (localRecentMapVO != null) {
          localRecentMapVO.setOpenType(CloudMapFileVO.STATE_SYNCING);
          MapImporter.publishImportedMap(localRecentMapVO);
        }
        // Dismissal is passed to postSafe instead of being called directly from the pool thread.
        ConvertDialog.this.postSafe(new Runnable() {
          public void run() {
            dismiss();
          }
        });
      }
    });
  }

  public final void showRetryState() {
    // Updates are dropped unless the fragment is resumed, so messages arriving after it is paused
    // or dismissed don't touch the views.
    if (!this.isResumed()) {
      return;
    }
    this.progressBar.setProgress(0);
    this.cancelView.setVisibility(View.VISIBLE);
    this.againView.setVisibility(View.VISIBLE);
    this.convertTipView.setVisibility(View.VISIBLE);
    this.progressBar.setVisibility(View.GONE);
    this.tipView.setVisibility(View.GONE);
  }

  public final void updateProgress(int paramInt, String paramString) {
    if (!this.isResumed()) {
      return;
    }
    this.progressBar.setProgress(paramInt);
    this.tipView.setText(paramString);
  }


  // setter methods
  public void setFilePath(String mapPath) {
    this.filePath = mapPath;
  }

  public void setFileType(int fileType) {
    this.fileType = fileType;
  }

  /**
   * Holds the dialog through a WeakReference so that pending messages don't keep a dismissed
   * dialog in memory.
   */
  public static class ProgressHandler extends Handler {

    public WeakReference<ConvertDialog> dialogRef;

    public ProgressHandler(ConvertDialog paramConvertDialog) {
      dialogRef = new WeakReference<>(paramConvertDialog);
    }

    @Override
    public void dispatchMessage(Message paramMessage) {
      // The default dispatch runs first; handleMessage is not overridden, so the switch below does
      // all the work. Codes: 0 shows the retry state, 1 shows remote progress 0..40, 2 fixes the
      // bar at 40, 3 adds the result part to 40, and 4 completes at 100 and starts the conversion.
      super.dispatchMessage(paramMessage);
      switch (paramMessage.what) {
        // The listener's onStart sends code 0, so a start callback switches the dialog to the
        // retry layout.
        case 0:
          dialogRef.get().showRetryState();
          break;
        case 1:
          dialogRef.get()
              .updateProgress(paramMessage.arg1,
                  AppController.getLocalizedString(R.string.tip_convert_now));
          break;
        case 2:
          dialogRef.get()
              .updateProgress(40,
                  AppController.getLocalizedString(R.string.tip_convert_now));
          break;
        case 3:
          dialogRef.get()
              .updateProgress(
                  40 + Math.max(paramMessage.arg1, 0),
                  AppController.getLocalizedString(R.string.tip_convert_now));
          break;
        case 4:
            String str = AppController.getLocalizedString(R.string.tip_convert_success);
            dialogRef.get().updateProgress(100, str);
            // obj becomes mappath, arg2 (the file type) becomes libid, and arg1 (mapType) becomes
            // tempid.
            dialogRef.get().convertInBackground((String) paramMessage.obj, paramMessage.arg2, paramMessage.arg1);

      }
    }
  }
}
