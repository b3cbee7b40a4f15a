/*
 * Shows a PDF whose file path arrives in the launching intent. The user can snapshot the rendered
 * page, crop a region of it, and then either send the crop to OCR or post it on the event bus as a
 * picture for another screen. A PDF recognition quota is read from preferences on every resume. A
 * positive count shows a snackbar with the remaining uses, while exactly zero opens a limit dialog
 * whose three exits all close this screen and the camera screen through event-bus messages. The
 * crop buttons and the back button behave differently depending on cropState.
 */
package com.melnoro.mindmaster.view.app_view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.model.event.LimitEvent;
import shared.core.model.pay.LoginEvent;
import app.core.model.event.PurchaseEvent;
import app.core.model.event.RecognizeEvent;
import app.core.model.event.UserEvent;
import app.core.ui.presenter.PresenterView;
import app.core.ui.presenter.UserPresenter;
import app.core.ui.presenter.UserPresenterImpl;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.core.ui.common.base.TrackHelper;
import app.core.ui.common.widget.crop.ImageRequest;
import app.core.ui.common.widget.crop.callback.ImageLoadCallback;
import app.account2.state.EventBus;
import app.core.ui.common.dialog.LimitDialog;
import app.core.util.BitmapUtil;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.core.pdf.listener.PageChangeListener;
import app.core.pdf.listener.PageDrawListener;

import com.melnoro.mindmaster.view.custom_view.simplecropview.CropImageView;
import com.melnoro.mindmaster.view.app_view.ocr.OcrResultActivity;
import com.melnoro.mindmasterg.R;
import com.melnoro.pdf_view.PDFView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

/**
 * @Description 观看pdf
 */
public class ShowPdfActivity extends EDBaseActivity implements View.OnClickListener, PresenterView {
    public PDFView pdfView;
    public ImageView backButton;
    public TextView titleView;

    /**
     * Re-read from "ocr_recog_limit" on every resume, with a default of 5. It is never decremented
     * here; it is only passed along with the PDF count when limits are reported.
     */
    public int ocrRecognizeLimit;
    /**
     * Remaining PDF recognitions, re-read from "pdf_recog_limit" on every resume with a default of
     * 5. It is decremented and written back each time a crop is inserted as a picture.
     */
    public int pdfRecognizeLimit;

    //截图裁切
    public CropImageView cropImageView;
    /**
     * 0 means only the page is shown, and 1 means the crop overlay holds a page snapshot. It
     * becomes 1 only after that snapshot has loaded successfully.
     */
    public int cropState = 0;
    public ImageView cropToggleButton;
    public ImageView closeCropButton;
    public UserPresenter presenter;
    public ConstraintLayout rootLayout;
    /**
     * Built by setupLimitDialog at the end of onCreate. onResume and onConfigurationChanged use it
     * without a null check.
     */
    public LimitDialog limitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pdf);
        bindViews();
        // A missing intent, an empty or absent path extra (keyed by a string resource), or a file
        // that does not exist each closes the screen before anything is loaded.
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        String pdfPath = intent.getStringExtra(getString(R.string.pdf_uri_str));
        if (pdfPath != null && !TextUtils.isEmpty(pdfPath)) {
            final File file = new File(pdfPath);
            if (!file.exists()) {
                finish();
                return;
            }
            // Swiping between pages is enabled, and the draw listener is an empty no-op.
            PDFView.Configurator configurator = pdfView.fromFile(file);
            configurator.enableSwipe(true);
            configurator.setOnDrawListener(new PageDrawListener() {
                @Override
                public void onDraw(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                }
            });
            // Each page change rewrites the title as the file name plus "(page/pageCount)" using
            // File.separator, which is "/" on Android. For example, values 3 and 10 give
            // "notes.pdf(3/10)".
            configurator.setOnPageChangeListener(new PageChangeListener() {
                @Override
                public void onPageChanged(int page, int pageCount) {
                    StringBuilder stringBuilder = new StringBuilder(file.getName());
                    stringBuilder.append("(").append(page).append(File.separator).append(pageCount).append(")");
                    titleView.setText(stringBuilder.toString());
                }
            });
            // All listeners are attached to the configurator before load() starts rendering.
            configurator.load();
        } else {
            finish();
        }
        // Lets a "bus_key_pdf_finish" message carrying this screen's name close it, including the
        // message the limit dialog posts itself.
        registerFinishReceiver();
        // The presenter is used only to report updated limits after a crop is inserted as a
        // picture.
        presenter = new UserPresenterImpl(this);
        setupLimitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses only when the fragment's dialog exists and is showing; otherwise nothing is
        // done.
        if (limitDialog != null && limitDialog.getDialog() != null
                && limitDialog.getDialog().isShowing()) {
            limitDialog.dismiss();
        }
    }

    /**
     * Close, unlock and the back key each post the same two finish messages, so the camera screen
     * and this screen's own observer finish too, and then finish directly. Unlock also starts
     * UnlockActivity; finish() only schedules destruction, so the startActivity call that follows
     * still runs.
     */
    public final void setupLimitDialog() {
        limitDialog = new LimitDialog();
        limitDialog.setOnCloseListener(view ->
        {
            EventBus.getDefault().with("bus_key_camera_finish").post("OcrCameraActivity");
            EventBus.getDefault().with("bus_key_pdf_finish").post("ShowPdfActivity");
            finish();
        });
        limitDialog.setOnUnlockListener(view -> {
            EventBus.getDefault().with("bus_key_camera_finish").post("OcrCameraActivity");
            EventBus.getDefault().with("bus_key_pdf_finish").post("ShowPdfActivity");
            finish();
            startActivity(new Intent(this, UnlockActivity.class));
        });
        // Only the back key is consumed. Other keys return false and are handled by the dialog as
        // usual.
        limitDialog.setOnBackKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                EventBus.getDefault().with("bus_key_camera_finish").post("OcrCameraActivity");
                EventBus.getDefault().with("bus_key_pdf_finish").post("ShowPdfActivity");
                finish();
                return true;
            }
            return false;
        });
        limitDialog.setTitle(getResources().getString(R.string.tip_recognize_limit));
        limitDialog.setSubtitle(getResources().getString(R.string.tip_recognize_to_subscription));
    }


    @Override
    public void onClick(View v) {
        // Back leaves the screen only outside crop mode. While cropping, it just exits crop mode,
        // hiding the overlay and restoring the crop icon.
        if (v.getId() == backButton.getId()) {
            if (cropState == 0) {
                finish();
            } else {
                cropState = 0;
                cropToggleButton.setImageResource(R.drawable.icon_crop_black);
                cropImageView.setVisibility(View.GONE);
            }

        } else if (v.getId() == cropToggleButton.getId()) {
            if (null == pdfView) {
                return;
            }
            // First tap: the rendered page is saved as a PNG in the user folder, named with the
            // current time in milliseconds plus the png suffix resource. The bitmap is recycled
            // right after saving, because the crop view reloads the image from that file at scale
            // 0.4.
            if (cropState == 0) {
                String filePath = FileUtils.getUserDir(AppController.getApplication().getUserFolder()) + System.currentTimeMillis() + getResources().getString(R.string.png);
                Bitmap bitmap = pdfView.getBitmap();
                BitmapUtil.saveBitmap(bitmap, filePath, 100);
                bitmap.recycle();
                ImageRequest imageRequest = cropImageView.loadImage(Uri.parse(filePath));
                imageRequest.setScale(0.4f);
                imageRequest.setCallback(new ImageLoadCallback() {
                    // On a load failure only the stack trace is printed. cropState stays 0, so the
                    // next tap takes a fresh snapshot.
                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onSuccess() {
                        cropState = 1;
                        cropToggleButton.setImageResource(R.drawable.icon_check_black);
                        cropImageView.setVisibility(View.VISIBLE);
                        closeCropButton.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Second tap, with cropState at 1: the cropped region goes to a new timestamped
                // PNG, and the insert options appear only if that file now exists.
                String filePath = FileUtils.getUserDir(AppController.getApplication().getUserFolder()) + System.currentTimeMillis() + getResources().getString(R.string.png);
                BitmapUtil.saveBitmap(cropImageView.getCroppedBitmap(), filePath, 100);
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    showInsertOptionsDialog(filePath);
                }
            }
        } else if (v.getId() == closeCropButton.getId()) {
            // Fully resets crop mode, hiding both the overlay and this close button.
            cropState = 0;
            cropToggleButton.setImageResource(R.drawable.icon_crop_black);
            cropImageView.setVisibility(View.GONE);
            closeCropButton.setVisibility(View.GONE);
        }
    }


    /**
     * Item 0 opens OcrResultActivity with type "pdf" and the file path, and leaves this screen
     * open. Item 1 posts the path on "bus_key_image_from_pdf", charges the quota, and then closes
     * this screen.
     */
    public final void showInsertOptionsDialog(final String outputFilePath) {
        final String[] items = {getString(R.string.tip_crop_insert_text), getString(R.string.tip_crop_insert_pic)};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);

        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        Intent intent = new Intent(ShowPdfActivity.this, OcrResultActivity.class);
                        intent.putExtra("key_recognize_type", "pdf");
                        intent.putExtra("outputFilePath", outputFilePath);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        EventBus.getDefault().with("bus_key_image_from_pdf").post(outputFilePath);
                        // The count is only lowered while positive, so it never goes below zero
                        // here. Going from 1 to 0 saves 0, and the next resume of this screen then
                        // shows the limit dialog. Both counts are reported for the current user.
                        if (pdfRecognizeLimit > 0) {
                            pdfRecognizeLimit -= 1;
                            PrefsUtils.putDefaultValue(ShowPdfActivity.this, "pdf_recog_limit", pdfRecognizeLimit);
                            presenter.updateLimits(AppController.getApplication().getUserId(), pdfRecognizeLimit, ocrRecognizeLimit);
                        }
                        finish();
                        break;
                    }
                }
            }
        });
        listDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading on every resume means values written to preferences by other screens take effect
        // on return. A positive PDF count shows the snackbar, exactly zero shows the limit dialog,
        // and a negative stored value shows neither.
        pdfRecognizeLimit = (int) PrefsUtils.getDefaultValue(this, "pdf_recog_limit", 5);
        ocrRecognizeLimit = (int) PrefsUtils.getDefaultValue(this, "ocr_recog_limit", 5);
        if (pdfRecognizeLimit > 0) {
            showRemainingCountSnackbar(pdfRecognizeLimit);
        } else if (pdfRecognizeLimit == 0) {
            showLimitDialog();
        }
    }

    public final void showLimitDialog() {
        limitDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Wires the three buttons to this listener and configures the crop view. It starts hidden,
     * crops freely with handles always shown and guides hidden, starts the frame over the whole
     * image, enforces a minimum frame of 30dp, and outputs PNG.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void bindViews() {
        backButton = findViewById(R.id.iv_crop_back);
        titleView = findViewById(R.id.tv_crop_title);
        cropToggleButton = findViewById(R.id.iv_show_crop_view);
        closeCropButton = findViewById(R.id.iv_close_crop);
        rootLayout = findViewById(R.id.show_pdf_layout);
        backButton.setOnClickListener(this);
        cropToggleButton.setOnClickListener(this);
        closeCropButton.setOnClickListener(this);
        pdfView = findViewById(R.id.pdfview);
        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setVisibility(View.GONE);
        cropImageView.setCompressFormat(Bitmap.CompressFormat.PNG);
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        cropImageView.setInitialFrameScale(1f);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
        cropImageView.setAnimationEnabled(true);
        cropImageView.setMinFrameSizeInDp(30);
        cropImageView.setFrameColor(getResources().getColor(R.color.fill_color_default));
        cropImageView.setGuideColor(getResources().getColor(R.color.fill_color_default));
        cropImageView.setOverlayColor(getResources().getColor(R.color.alpha80));
        cropImageView.setHandleColor(getResources().getColor(R.color.fill_color_default));
        cropImageView.setPadding(0, 0, 0, 0);
        cropImageView.setBackgroundColor(Color.TRANSPARENT);
    }

    public final void registerFinishReceiver() {
        // Observed with this activity as the owner. Only the payload "ShowPdfActivity" finishes
        // the screen; other strings on the same key are ignored.
        EventBus.getDefault().withType("bus_key_pdf_finish", String.class).observe(this, n -> {
            if (n.equals("ShowPdfActivity")) {
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The limit dialog re-lays itself out only while it is visible.
        if (limitDialog.getDialog() != null && limitDialog.getDialog().isShowing()) {
            limitDialog.updateLayout();
        }
    }

    //提示余下次数
    public final void showRemainingCountSnackbar(int count) {
        TrackHelper.track(this, TrackHelper.EVENT_SHOW_LIMIT);
        String prefix = getResources().getString(R.string.tip_recognize_count_limit_1);
        String suffix = getResources().getString(R.string.tip_recognize_count_limit_2);
        String str = prefix + count + suffix;
        Snackbar snackbar = Snackbar.make(rootLayout, str, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, v -> {
            TrackHelper.track(this, TrackHelper.EVENT_UNLOCK_CLICK);
            openActivity(this, UnlockActivity.class, null);
        });
        snackbar.show();
    }

    /**
     * The presenter callbacks are left empty, so the outcome of updateLimits is not handled by
     * this screen.
     */
    @Override
    public void onRecognizeEvent(RecognizeEvent event) {

    }

    @Override
    public void onUserEvent(UserEvent event) {

    }

    @Override
    public void onLoginEvent(LoginEvent event) {

    }

    @Override
    public void onPurchaseEvent(PurchaseEvent event) {

    }

    @Override
    public void onLimitEvent(LimitEvent event) {

    }
}
