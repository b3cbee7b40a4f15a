/*
 * Shows text recognized from the image file named in the launching intent in an editable field,
 * and keeps a per-type recognition quota in preferences. onCreate reads the two remaining counts.
 * It then either shows the limit dialog when the count for the requested type is zero, or calls
 * requestRecognition. requestRecognition shows the progress overlay, hands a callback to
 * OcrRecognizer, decrements and persists the quota, and reports both counts to the presenter. The
 * callback hides the overlay and then fills the text field or shows the error dialog. The Done
 * menu item posts the edited text and finish signals on LiveDataBus keys before closing, while the
 * check button and toolbar back arrow toggle the image card.
 */
package com.melnoro.mindmaster.view.ocr;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import lib.common.data.model.ErrorResult;
import lib.common.data.model.FailedResult;
import lib.common.data.model.SuccessResult;
import lib.common.data.model.ImageInfo;
import lib.common.data.model.UserInfo;
import lib.common.app.presenter.OcrLimitPresenter;
import lib.common.app.presenter.OcrLimitPresenterImpl;
import lib.common.app.presenter.OcrLimitView;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import lib.common.app.ui.base.EventTracker;
import lib.common.app.ui.style.tint.TintUtil;
import app.livedata.LiveDataBus;
import lib.common.app.ui.widget.RecognizeErrorDialog;
import app.ai.recognition.OcrRecognizer;
import lib.common.app.ui.widget.RecognizeLimitDialog;
import lib.core.log.LogUtil;
import app.util.PrefsUtils;

import com.melnoro.mindmaster.view.app_view.UnlockActivity;
import com.melnoro.mindmaster.view.ocr.SDK.CropView;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OcrResultActivity extends EDBaseActivity implements View.OnClickListener, OcrLimitView {

    public Toolbar toolbar;
    public TextView toolbarTitle;
    public MenuInflater menuInflater;
    public String filePath;
    public EditText resultText;
    public CropView cropView;
    public Button checkButton;
    public CardView imageCard;
    public ConstraintLayout rootLayout;
    public ProgressBar progressBar;
    public FrameLayout progressLayout;
    /**
     * Remaining OCR uses, read from the ocr_recog_limit preference (default 5) and decremented
     * together with that preference in requestRecognition; pdfRemaining does the same for
     * pdf_recog_limit.
     */
    public int ocrRemaining;
    public int pdfRemaining;

    /**
     * Taken from the key_recognize_type extra; only "pdf" and "ocr" lead to a recognition, and any
     * other value, including null, leaves the result field empty.
     */
    public String recognizeType;
    public RecognizeLimitDialog limitDialog;
    public RecognizeErrorDialog errorDialog;
    public OcrLimitPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_result);
        setupToolbar();
        initProgressBar();
        resultText = (EditText) findViewById(R.id.ocr_result_text);
        cropView = (CropView) findViewById(R.id.ocr_result_image);
        checkButton = (Button) findViewById(R.id.btn_ocr_check);
        imageCard = (CardView) findViewById(R.id.ocr_result_image_card);
        rootLayout = (ConstraintLayout) findViewById(R.id.ocr_result_layout);
        imageCard.setVisibility(View.GONE);
        filePath = getIntent().getStringExtra("outputFilePath");
        cropView.setFilePath(filePath);
        checkButton.setOnClickListener(this);
        // Dialogs and the presenter must exist before the quota branch below, because that branch
        // may show limitDialog or reach presenter through requestRecognition.
        setupDialogs();
        setupTipDialog();
        ocrRemaining = (int) PrefsUtils.getDefaultValue(this, "ocr_recog_limit", 5);
        pdfRemaining = (int) PrefsUtils.getDefaultValue(this, "pdf_recog_limit", 5);
        recognizeType = getIntent().getStringExtra("key_recognize_type");
        if (recognizeType == null) return;
        // For pdf, only an exact zero shows the limit dialog; any other value requests
        // recognition, though requestRecognition decrements only a positive count.
        if ("pdf".equals(recognizeType)) {
            if (pdfRemaining == 0) showLimitDialog();
            else requestRecognition("pdf");
        } else if ("ocr".equals(recognizeType)) {
            // With the default of 5, requestRecognition lowers ocrRemaining to 4 before the
            // snackbar is built, so the snackbar reports 4. A negative count skips both the
            // snackbar and the decrement.
            if (ocrRemaining > 0) {
                requestRecognition("ocr");
                showRecognizeLimitSnackbar();
            } else if (ocrRemaining == 0) showLimitDialog();
            else requestRecognition("ocr");
        }
    }

    /**
     * Every exit from the limit dialog (close, confirm, back key) posts the camera and pdf finish
     * signals so those screens close too, then finishes this activity; confirm also opens
     * UnlockActivity. Keys other than back return false, so the dialog handles them as usual.
     */
    public final void setupDialogs() {
        limitDialog = new RecognizeLimitDialog();
        presenter = new OcrLimitPresenterImpl(this);
        limitDialog.setOnCloseClickListener((View.OnClickListener) v -> {
            LiveDataBus.getInstance().with("bus_key_camera_finish").post("OcrCameraActivity");
            LiveDataBus.getInstance().with("bus_key_pdf_finish").post("ShowPdfActivity");
            finish();
        });
        limitDialog.setOnConfirmClickListener((View.OnClickListener) v -> {
            LiveDataBus.getInstance().with("bus_key_camera_finish").post("OcrCameraActivity");
            LiveDataBus.getInstance().with("bus_key_pdf_finish").post("ShowPdfActivity");
            finish();
            startActivity(new Intent(this, UnlockActivity.class));
        });
        limitDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                LiveDataBus.getInstance().with("bus_key_camera_finish").post("OcrCameraActivity");
                LiveDataBus.getInstance().with("bus_key_pdf_finish").post("ShowPdfActivity");
                finish();
                return true;
            }
            return false;
        });
        limitDialog.setTitleText(getResources().getString(R.string.tip_recognize_limit));
        limitDialog.setContentText(getResources().getString(R.string.tip_recognize_to_subscription));
    }

    public final void setupTipDialog() {
        errorDialog = new RecognizeErrorDialog();
        // Closing the error dialog closes the whole screen, since no result is left to edit.
        errorDialog.setOnCloseClickListener((View.OnClickListener) v -> finish());
    }

    public final void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.ocr_progress_bar);
        progressLayout = (FrameLayout) findViewById(R.id.ocr_progress_bar_layout);
        // The same color is passed for all four states so the spinner keeps one tint;
        // setIndeterminateTintList is only called on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressBar.setIndeterminateTintList(TintUtil.createColorStateList(getResources().getColor(R.color.fill_color_default), getResources().getColor(R.color.fill_color_default), getResources().getColor(R.color.fill_color_default), getResources().getColor(R.color.fill_color_default)));
    }

    public final void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ocr_result_toolbar);
        toolbarTitle = (TextView) findViewById(R.id.ocr_result_toolbar_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.icon_back);
        // The back arrow first closes the image card if it is open, restoring the check button and
        // the result title; the activity finishes only when the card is already hidden.
        toolbar.setNavigationOnClickListener(v -> {
            if (imageCard.getVisibility() == View.VISIBLE) {
                imageCard.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getResources().getString(R.string.ocr_recognize_result));
            } else {
                finish();
            }
        });
    }

    /**
     * If the path is empty or the file is missing, only the progress overlay is shown: no
     * recognition runs, no quota is spent and the presenter is not called.
     */
    public final void requestRecognition(String type) {
        showProgress();
        getIntent().getIntExtra("key_recognize_language", 0);
        String filePath = getIntent().getStringExtra("outputFilePath");
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            OcrRecognizer.recognize(this, filePath, new OcrRecognizer.Callback() {
                @Override
                public void onResult(String recognitionResults) {
                    hideProgress();
                    // An empty result shows the toast but still sets the text, leaving the field
                    // empty.
                    if (TextUtils.isEmpty(recognitionResults))
                        showEmptyToast();
                    resultText.setText(recognitionResults);
                }

                @Override
                public void onError(String errorCode) {
                    hideProgress();
                    // Characters 1 through 6 of the code are parsed as the number, so "E216202abc"
                    // gives 216202. Codes not listed keep whatever content text the error dialog
                    // already had.
                    int errorCodeInt = Integer.valueOf(errorCode.substring(1, 7));
                    LogUtil.log(errorCode + " ");
                    switch (errorCodeInt) {
                        case 216202:
                            errorDialog.setContentText(getResources().getString(R.string.tip_error_picture_size));
                            break;
                        case 283504:
                            errorDialog.setContentText(getResources().getString(R.string.tip_error_network));
                            break;
                    }
                    showErrorDialog();
                }
            });
            // Use up one recognition from the remaining quota of this type
            if (type.equals("pdf") && pdfRemaining > 0)
                PrefsUtils.putDefaultValue(this, "pdf_recog_limit", --pdfRemaining);
            else if (type.equals("ocr") && ocrRemaining > 0)
                PrefsUtils.putDefaultValue(this, "ocr_recog_limit", --ocrRemaining);
            else return;
            // Reached only after one count was decremented; passes both current counts and the
            // user id to the presenter.
            presenter.updateRecognizeLimit(AppController.getApplication().getUserId(), pdfRemaining, ocrRemaining);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_ocr_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edited text, not the raw recognition result, is posted as a single-element list. The
        // two finish signals then close the camera and pdf screens. Every item is reported as
        // handled by returning true.
        if (item.getItemId() == R.id.ocr_result_menu_done) {
            List<String> result = new ArrayList<>();
            result.add(resultText.getText().toString());
            LiveDataBus.getInstance().with("bus_key_ocr_recognize_result").post(result);
            LiveDataBus.getInstance().with("bus_key_camera_finish").post("OcrCameraActivity");
            LiveDataBus.getInstance().with("bus_key_pdf_finish").post("ShowPdfActivity");
            finish();
        }
        return true;
    }

    public final void showErrorDialog() {
        errorDialog.show(getSupportFragmentManager(), "error");
    }

    public final void showLimitDialog() {
        limitDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Opens the image card for proofreading and hides the check button; the toolbar back arrow
        // reverses both.
        if (view.getId() == R.id.btn_ocr_check) {
            imageCard.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.GONE);
            toolbarTitle.setText(getResources().getString(R.string.ocr_recognize_exit_proofread));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed only while attached and showing, so a dialog that was never shown
        // is left alone.
        if (limitDialog != null && limitDialog.getDialog() != null && limitDialog.getDialog().isShowing())
            limitDialog.dismiss();
        if (errorDialog != null && errorDialog.getDialog() != null && errorDialog.getDialog().isShowing())
            errorDialog.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out any showing dialog after a configuration change; this relies on onCreate
        // having already created both dialogs.
        if (limitDialog.getDialog() != null && limitDialog.getDialog().isShowing())
            limitDialog.refreshLayout();
        if (errorDialog.getDialog() != null && errorDialog.getDialog().isShowing())
            errorDialog.refreshLayout();
    }

    public final void showProgress() {
        // The visibility checks make repeated show or hide calls harmless, because the overlay
        // only changes when its state differs.
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void hideProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    public final void showEmptyToast() {
        Toast toast = Toast.makeText(this, "\u672a\u8bc6\u522b\u4efb\u4f55\u5185\u5bb9", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public final void showRecognizeLimitSnackbar() {
        EventTracker.track(this, EventTracker.OCR_LIMIT_TIP);
        // The count is chosen by recognizeType. This method is only called from the ocr branch
        // after requestRecognition, so it shows the already decremented ocr count.
        String tipText = getResources().getString(R.string.tip_recognize_count_limit_1) + (recognizeType.equals("pdf") ? pdfRemaining : ocrRemaining) + getResources().getString(R.string.tip_recognize_count_limit_2);
        Snackbar snackbar = Snackbar.make(rootLayout, tipText, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        // Unlike the limit dialog's confirm button, this action opens UnlockActivity without
        // finishing the current screen, after tracking the unlock event.
        snackbar.setAction(R.string.tip_to_unload_number, v -> {
            EventTracker.track(OcrResultActivity.this, EventTracker.OCR_LIMIT_UNLOCK);
            launchActivity(OcrResultActivity.this, UnlockActivity.class, null);
        });
        snackbar.show();
    }

    @Override
    public void onImageInfo(ImageInfo imageInfo) {

    }

    @Override
    public void onUserInfo(UserInfo userInfo) {

    }

    @Override
    public void onSuccess(SuccessResult success) {

    }

    @Override
    public void onFailed(FailedResult failed) {

    }

    @Override
    public void onError(ErrorResult failed) {

    }
}
