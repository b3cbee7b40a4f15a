/*
 * Shows a PDF file named by an intent extra and lets the user crop a snapshot of the current view
 * into a temporary PNG. cropState tracks the mode: 0 for browsing, 1 for cropping. The first crop
 * press saves the rendered page and loads it into the crop view; the second saves the cropped area
 * and offers OCR or sending the image back over LiveDataBus. canCrop, set from the AI dot result
 * observed in initData, gates the crop button and the member banner. onCreate binds and configures
 * the views, checks the path, loads the PDF and finally registers the finish channel in
 * initLayout.
 */
package com.melnoro.mindmaster.view.app_view.show_file.pdf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmaster.view.app_view.ocr.OcrResultActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.simplecropview.CropImageView;
import com.melnoro.mindmasterg.R;
import com.melnoro.pdf_view.PDFView;
import com.melnoro.pdf_view.listener.OnDrawListener;
import com.melnoro.pdf_view.listener.OnPageChangeListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import ai.chat.ui.AiChatViewModel;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.editor.insert.EditorViewModel;
import app.editor.insert.InsertDialog;
import app.livedata.LiveDataBus;
import app.member.api.AiDotFetcher;
import app.member.order.VipLimitChecker;
import app.ui.binding.ShowPdfBinding;
import app.ui.decor.cropview.LoadRequest;
import app.ui.decor.cropview.callback.LoadCallback;
import app.util.BitmapUtils;
import app.util.FileUtils;

import java.io.File;

public class ShowPdfActivity extends EDBaseActivity implements View.OnClickListener {
    public ShowPdfBinding binding;
    /**
     * 0 while browsing the PDF, 1 after a snapshot has loaded into the crop view.
     */
    public int cropState;
    /**
     * Stays false until the first AI dot result arrives, so early crop presses go through the
     * upgrade check.
     */
    public boolean canCrop;
    public AiChatViewModel pdfViewModel;

    @Override
    public void initLayout() {
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_pdf_finish", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Only the exact string "ShowPdfActivity" closes this screen; other values on the
                // shared channel are ignored.
                if (s.equals("ShowPdfActivity")) {
                    finish();
                }
            }
        });
    }

    @Override
    public void initData() {
        EditorViewModel editorViewModel = new ViewModelProvider(this).get(EditorViewModel.class);
        pdfViewModel = new ViewModelProvider(this).get(AiChatViewModel.class);

        pdfViewModel.feedbackHelper.result.observe(this, new Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(AiDotFetcher.AiDotResult aiDotResult) {
                // Without a subscription, a balance of 49 disables cropping and 50 enables it.
                if (VipLimitChecker.hasSubscription() || aiDotResult.getBalance() >= 50)
                    canCrop = true;
                else
                    canCrop = false;

                // The member banner shows exactly when cropping is not allowed.
                binding.constraintMember.setVisibility(canCrop ? View.GONE : View.VISIBLE);
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == binding.ivCropBack.getId()) {
            // Back leaves crop mode first and only finishes when already browsing.
            if (cropState == 0) {
                finish();
            } else {
                cropState = 0;
                binding.ivShowCropView.setImageResource(R.drawable.icon_crop_black);
                binding.cropImageView.setVisibility(View.GONE);
            }
        } else if (v.getId() == binding.ivShowCropView.getId()) {
            // When cropping is not allowed, checkAndShowUpgrade(11, ...) decides; a false result
            // ends the click here, after tracking it.
            if (!canCrop && !VipLimitChecker.checkAndShowUpgrade(11, getSupportFragmentManager())){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (cropState == 0) {
                // The current time in ms keeps successive snapshot files apart.
                String fileUri = FileUtils.getTempDir() + System.currentTimeMillis() + getResources().getString(R.string.png);
                Bitmap bitmap = binding.pdfview.getBitmap();
                BitmapUtils.saveBitmap(bitmap, fileUri, 100);
                // Recycled only after saving; the crop view loads the image from the file, not
                // from this bitmap.
                bitmap.recycle();

                LoadRequest loadRequest = binding.cropImageView.load(Uri.parse(fileUri));
                // This load starts the frame at 0.4 scale, while initCropView sets 1.0 on the view
                // itself.
                loadRequest.initialFrameScale(0.4f);
                loadRequest.execute(new LoadCallback() {
                    @Override
                    public void onSuccess() {
                        // Crop mode is entered only on a successful load; on error cropState stays
                        // 0 and the crop views stay hidden.
                        cropState = 1;
                        binding.ivShowCropView.setImageResource(R.drawable.vector_tick_green);
                        binding.cropImageView.setVisibility(View.VISIBLE);
                        binding.ivCloseCrop.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
            } else {
                String fileUri = FileUtils.getTempDir() + System.currentTimeMillis() + getResources().getString(R.string.png);

                // Second press: the selected crop area is saved as a new temp PNG.
                Bitmap bitmap = binding.cropImageView.getCroppedBitmap();
                BitmapUtils.saveBitmap(bitmap, fileUri, 100);

                // A failed save leaves no file, so the options dialog is skipped.
                if (TextUtils.isEmpty(fileUri) || !new File(fileUri).exists()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                showOptionsDialog(fileUri);
            }
        }else if(v.getId() == binding.ivCloseCrop.getId()){
            // Close cancels crop mode without finishing, unlike back in browsing mode.
            cropState = 0;
            binding.ivShowCropView.setImageResource(R.drawable.icon_crop_black);
            binding.cropImageView.setVisibility(View.GONE);
            binding.ivCloseCrop.setVisibility(View.GONE);
        }else if(v.getId() == binding.tvMoreDot.getId() || v.getId() == binding.ivMoreDot.getId()){
            // The same label is reported as an exposure and passed to the feature limit screen.
            AnalyticsReporter.sendBuyNowExpose("App-【高级功能】PDF跳转");
            commonHelper.startFeatureLimitActivity(v.getContext(), "", "App-【高级功能】PDF跳转", "");
        }
        // Each path reaches exactly one trackViewOnClick call, since the early returns make their
        // own.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ShowPdfBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initCropView();

        Intent intent = getIntent();
        // A null intent finishes before initLayout, so no finish observer is registered.
        if(intent == null){
            finish();
            return;
        }

        final String pdfStringPath = intent.getStringExtra(getString(R.string.pdf_uri_str));
        // An empty path finishes but does not return, so initLayout below still runs.
        if(TextUtils.isEmpty(pdfStringPath)){
            finish();
        }else {
            if(TextUtils.isEmpty(pdfStringPath)){
                finish();
                return;
            }
            final File file = new File(pdfStringPath);
            // A path that does not exist finishes and returns, skipping the loader and initLayout.
            if(!file.exists()){
                finish();
                return;
            }

            PDFView.Configurator configurator = binding.pdfview.fromFile(file);
            configurator.enableSwipe( true);
            configurator.onDraw(new OnDrawListener() {
                @Override
                public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                }
            });
            configurator.onPageChange(new OnPageChangeListener() {
                @Override
                public void onPageChanged(int page, int pageCount) {
                    // Title example: report.pdf on page 2 of 10 shows report.pdf(2/10), as
                    // File.separator is / on Android.
                    StringBuilder stringBuilder = new StringBuilder(file.getName()).append("(").append(page).append(File.separator).append(pageCount).append(")");
                    binding.tvCropTitle.setText(stringBuilder.toString());
                }
            });
            configurator.load();
        }

        initLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first start.
        pdfViewModel.showPointDialog();
    }

    public final void showOptionsDialog(String filePath) {
        InsertDialog insertDialog = new InsertDialog();
        insertDialog.setListener(new InsertDialog.Listener() {
            @Override
            public void onItemSelected(int type) {
                // Option 0 opens OCR on the cropped file; option 1 hands the path to listeners on
                // bus_key_image_from_pdf and closes this screen; other values do nothing.
                switch (type){
                    case 0:{
                        Intent intent = new Intent(ShowPdfActivity.this, OcrResultActivity.class);
                        intent.putExtra("key_recognize_type", "pdf");
                        intent.putExtra("outputFilePath", filePath);
                        startActivity(intent);
                        break;
                    }
                    case 1:{
                        LiveDataBus.getInstance().getChannel("bus_key_image_from_pdf")
                                .post(filePath);
                        finish();
                        break;
                    }
                }
            }
        });
        insertDialog.show(getSupportFragmentManager(), "pdfOptionsDialog");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initCropView() {
        // All five clickable views share onClick, which branches on the view id.
        binding.ivCropBack.setOnClickListener(this);
        binding.ivShowCropView.setOnClickListener(this);
        binding.ivCloseCrop.setOnClickListener(this);

        binding.ivMoreDot.setOnClickListener(this);
        binding.tvMoreDot.setOnClickListener(this);

        // Hidden until a snapshot loads after a crop button press.
        binding.cropImageView.setVisibility(View.GONE);
        binding.cropImageView.setCompressFormat(Bitmap.CompressFormat.PNG);
        binding.cropImageView.setCropMode(CropImageView.CropMode.FREE);
        binding.cropImageView.setInitialFrameScale(1.f);
        binding.cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        binding.cropImageView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
        binding.cropImageView.setAnimationEnabled(true);
        // The crop frame cannot shrink below 30 dp.
        binding.cropImageView.setMinFrameSizeInDp(30);
        binding.cropImageView.setFrameColor(AppController.getColorCompat(R.color.fill_color_default));
        binding.cropImageView.setGuideColor(AppController.getColorCompat(R.color.fill_color_default));
        binding.cropImageView.setOverlayColor(AppController.getColorCompat(R.color.alpha80));
        binding.cropImageView.setHandleColor(AppController.getColorCompat(R.color.fill_color_default));
        binding.cropImageView.setPadding(0,0,0,0);
        // A transparent colour, so the PDF stays visible behind the crop overlay.
        binding.cropImageView.setBackgroundColor(Color.TRANSPARENT);
    }
}
