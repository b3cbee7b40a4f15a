/*
 * Shows the text recognized from an image whose path comes in the intent extra "outputFilePath",
 * and lets the user proofread and edit it. onCreate builds the views and, when the recognize type
 * is "pdf" or "ocr", shows the progress overlay and asks RecognizeViewModel to recognize the
 * image. initData observes the recognizer's results: it hides the progress, then fills the text
 * field or turns the error into a toast or an upgrade dialog. The finish button posts the edited
 * text and two close signals over LiveDataBus, then closes the screen.
 */
package com.melnoro.mindmaster.view.app_view.ocr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.ai.recognition.OcrRecognizer;
import app.ai.recognition.RecognizeViewModel;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.crop.model.FormulaRenderer;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.ui.binding.OcrResultBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OcrResultActivity extends EDBaseActivity implements View.OnClickListener {

    public RecognizeViewModel viewModel;
    public OcrResultBinding binding;
    /**
     * Set from the intent in onCreate for the image view; recognize reads the extra again rather
     * than this field.
     */
    public String outputFilePath;
    /**
     * Only "pdf" and "ocr" start recognition; null or any other value leaves the screen with no
     * request sent.
     */
    public String recognizeType;

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(RecognizeViewModel.class);

        // Bound to this activity's lifecycle, so results are delivered only while it is started
        // and the observer is dropped on destroy.
        viewModel.ocrRecognizer.getResults().observe(this, new Observer<OcrRecognizer.OcrResult>() {
            @Override
            public void onChanged(OcrRecognizer.OcrResult data) {
                // Runs for every result, success or failure, so the overlay never outlives a
                // delivered result.
                hideProgress();
                String errorMsg = data.getMessage();
                if (data.isSuccess()) {
                    // A successful call with zero lines only shows a toast and leaves the text
                    // field unchanged.
                    if (data.lines.size() == 0) {
                        showToast(getString(R.string.tip_no_recognize_content));
                    } else {
                        // Every line gets a trailing newline, e.g. lines ["a", "b"] give "a\nb\n".
                        String content = "";
                        for (String line : data.lines) {
                            content += line + "\n";
                        }
                        binding.ocrResultText.setText(content);
                    }
                } else {
                    // A failure with an empty message is ignored silently.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        // Two known messages are mapped: "ocr resp error" to a server-busy toast
                        // and "free_times_over_error" to the upgrade flow; any other message is
                        // shown as is.
                        if ("ocr resp error".equals(errorMsg)) {
                            showToast(getString(R.string.tip_the_server_is_busy_try_again));
                        } else if ("free_times_over_error".equals(errorMsg)) {
                            showUpgradeDialog();
                        } else {
                            showToast(errorMsg);
                        }
                    }
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Enters proofreading mode, showing the source image card, hiding the check button and
        // changing the title.
        if (v.getId() == binding.btnOcrCheck.getId()) {
            binding.ocrResultImageCard.setVisibility(View.VISIBLE);
            binding.btnOcrCheck.setVisibility(View.GONE);
            binding.ocrResultToolbarTitle.setText(getResources().getString(R.string.ocr_recognize_exit_proofread));
        } else if (v.getId() == binding.ivBack.getId()) {
            // While proofreading, back only restores the plain result view; a second back closes
            // the screen.
            if (binding.ocrResultImageCard.getVisibility() == View.VISIBLE) {
                binding.ocrResultImageCard.setVisibility(View.GONE);
                binding.btnOcrCheck.setVisibility(View.VISIBLE);
                binding.ocrResultToolbarTitle.setText(getResources().getString(R.string.ocr_recognize_result));
            } else {
                finish();
            }
        } else if (v.getId() == binding.ivFinish.getId()) {
            // Takes the whole field, including user edits, as a single list element.
            List<String> result = new ArrayList<>();
            result.add(binding.ocrResultText.getText().toString());
            // The result is posted first, then close signals naming the camera and PDF screens,
            // then this screen finishes.
            LiveDataBus.getInstance().getChannel("bus_key_ocr_recognize_result").post(result);
            LiveDataBus.getInstance().getChannel("bus_key_camera_finish").post("CameraActivity");
            LiveDataBus.getInstance().getChannel("bus_key_pdf_finish").post("ShowPdfActivity");
            finish();
        }
        // Tracking runs after every branch, including clicks on views that match none.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OcrResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Starts in result-only mode; the check button reveals the image.
        binding.ocrResultImageCard.setVisibility(View.GONE);
        outputFilePath = getIntent().getStringExtra("outputFilePath");

        binding.ocrResultImage.setImage(FormulaRenderer.fromPath(outputFilePath));
        binding.btnOcrCheck.setOnClickListener(this);
        binding.ivBack.setOnClickListener(this);
        binding.ivFinish.setOnClickListener(this);

        recognizeType = getIntent().getStringExtra("key_recognize_type");
        if (recognizeType != null) {
            if ("pdf".equals(recognizeType)) {
                recognize("pdf");
            } else if ("ocr".equals(recognizeType)) {
                recognize("ocr");
            }
        }
    }

    /**
     * Both types lead to the same recognizeImage call; when the path is empty or the file is
     * missing, no request is sent.
     */
    public final void recognize(String type) {
        showProgress();
        String outputFilePath = getIntent().getStringExtra("outputFilePath");
        if (!TextUtils.isEmpty(outputFilePath) && new File(outputFilePath).exists()) {
            viewModel.recognizeImage(outputFilePath);
        }
    }

    /**
     * Visibility is checked first so repeated calls leave the layout alone.
     */
    public final void hideProgress() {
        if (binding.ocrProgressBarLayout.getVisibility() == View.VISIBLE) {
            binding.ocrProgressBarLayout.setVisibility(View.GONE);
        }
    }

    public final void showProgress() {
        if (binding.ocrProgressBarLayout.getVisibility() != View.VISIBLE) {
            binding.ocrProgressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * VipLimitChecker is given 12 and the fragment manager; only when it returns false is a
     * buy-limit event with the OCR-limit value logged.
     */
    public final void showUpgradeDialog() {
        boolean success = VipLimitChecker.checkAndShowUpgrade(12, getSupportFragmentManager());
        if (!success) {
            Analytics.trackEventNameValue(AppController.getAppContext(),
                    AnalyticsReporter.BUY_LIMIT,
                    AnalyticsReporter.OCR_LIMIT);
        }
    }
}
