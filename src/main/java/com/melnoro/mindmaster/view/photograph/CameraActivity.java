/*
 * Runs a camera screen that takes a photo or imports one from the gallery, lets the user crop it,
 * and hands the cropped PNG on either to the OCR result screen or back to the caller as a result
 * path. Three containers share the screen: resetToCamera shows the camera, and showCaptureControls
 * shows the crop view. Camera captures and gallery picks are both written over the single output
 * file created by getOutputUri in onCreate, and the crop view then reloads that file. Each crop is
 * saved asynchronously to a new timestamped PNG, and onCropImageComplete routes it according to
 * the intent's type. Saving is gated by canCapture, which comes from the AI dot balance delivered
 * through the view model.
 */
package com.melnoro.mindmaster.view.photograph;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.custom_view.camera.CameraView;
import com.melnoro.custom_view.cropper.CropImageOptions;
import com.melnoro.custom_view.cropper.CropImageView;
import com.melnoro.mindmaster.view.app_view.ocr.OcrResultActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.WheelView;
import com.melnoro.mindmasterg.R;

import app.executor.ThreadPools;
import app.member.order.VipLimitChecker;
import app.ui.binding.OcrCameraBinding;
import app.ui.background.config.BackgroundDefaults;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import ai.chat.ui.AiChatViewModel;
import app.member.api.AiDotFetcher;
import app.ui.decor.PopupHelper;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;
import app.livedata.LiveDataBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CameraActivity extends EDBaseActivity implements View.OnClickListener, EDPermissionChecker.PermissionResultListener, CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    public OcrCameraBinding binding;
    public CropImageOptions cropOptions;
    /**
     * Path of the shared capture file, set by getOutputUri; camera and gallery images are written
     * here before cropping.
     */
    public String outputPath;
    /**
     * Read from the intent extra "type" (0 when absent); comparing it with
     * BackgroundDefaults.defaultColumns decides between opening OCR and returning a result.
     */
    public int type;
    /**
     * Created on first use by getBackgroundHandler and quit in onDestroy.
     */
    public Handler backgroundHandler;

    /**
     * Stops a second language popup from opening while one is shown; the popup's dismiss listener
     * clears it.
     */
    public boolean popupShowing = false;

    public AiChatViewModel viewModel;


    /**
     * Stays false until the view model delivers a balance result, so saving needs the upgrade
     * check until then.
     */
    public boolean canCapture;

    /**
     * Last wheel position the user settled on, passed to OCR as the recognition language.
     */
    public int languageIndex = 0;


    @Override
    public void onClick(@NonNull View view) {
        if (view.getId() == binding.takePictureContainer.ocrLanguageLayout.getId()) {
            if (!popupShowing) {
                showLanguagePopup();
            }
        } else if (view.getId() == binding.cropContainer.rotateButton.getId()) {
            binding.cropContainer.cropView.rotateImage(-cropOptions.rotationDegrees);
        } else if (view.getId() == binding.confirmResultContainer.cancelButton.getId()) {
            binding.confirmResultContainer.displayImage.setImageBitmap(null);
            resetToCamera();
        } else if (view.getId() == binding.takePictureContainer.galleryButton.getId()) {
            // A false return means permissions are still being requested; onPermissionsResult
            // launches the picker once all are granted.
            if (!permissionChecker.requestPermissions(this, "permission_album", EDPermissionChecker.getPickPhotoPermissions())) {
                return;
            }
            launchAlbumPicker();
        } else if (view.getId() == binding.takePictureContainer.lightButton.getId()) {
            // Flash toggles between 0 and 2: from 0 it becomes 2, and from any other value it goes
            // back to 0. The icon treats 2 as on.
            if (binding.takePictureContainer.cameraView.getFlash() == 0) {
                binding.takePictureContainer.cameraView.setFlash(2);
            } else {
                binding.takePictureContainer.cameraView.setFlash(0);
            }
            updateFlashIcon();
        } else if (view.getId() == binding.cropContainer.cancelButton.getId()) {
            binding.cropContainer.cropView.clearImage();
            resetToCamera();
        } else if (view.getId() == binding.cropContainer.confirmButton.getId()) {
            saveCroppedImage();
        } else if (view.getId() == binding.takePictureContainer.takePhotoButton.getId()) {
            // If permissions are still pending, onPermissionsResult only starts the camera, so the
            // user has to tap again to take the photo.
            if (!permissionChecker.requestPermissions(this, "permission_camera", EDPermissionChecker.getCameraPermission())) {
                return;
            }
            // The captured bytes arrive in cameraCallback.onPictureTaken.
            binding.takePictureContainer.cameraView.takePicture();
        } else if (view.getId() == binding.cropContainer.aiHelpImage.getId()) {
            showTipBubble();
        } else if (view.getId() == binding.cropContainer.dotTip.viewMask.getId()) {
            binding.cropContainer.dotTip.viewMask.setVisibility(View.GONE);
        } else if (view.getId() == binding.cropContainer.moreDotText.getId() || view.getId() == binding.cropContainer.moreDotImage.getId()) {
            AnalyticsReporter.sendBuyNowExpose("App-【高级功能】OCR跳转");
            commonHelper.startFeatureLimitActivity(view.getContext(), "", "App-【高级功能】OCR跳转", "");
        }

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            type = getIntent().getIntExtra("type", 0);
        }
        binding = OcrCameraBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());

        binding.takePictureContainer.lightButton.setOnClickListener(this);
        binding.takePictureContainer.galleryButton.setOnClickListener(this);
        // The gallery button is hidden when the app cannot pick images.
        binding.takePictureContainer.galleryButton.setVisibility(AppController.canPickImage() ? View.VISIBLE : View.GONE);
        binding.takePictureContainer.takePhotoButton.setOnClickListener(this);
        binding.confirmResultContainer.confirmButton.setOnClickListener(this);
        binding.confirmResultContainer.cancelButton.setOnClickListener(this);
        binding.cropContainer.rotateButton.setOnClickListener(this);
        binding.cropContainer.confirmButton.setOnClickListener(this);
        binding.cropContainer.cancelButton.setOnClickListener(this);
        binding.cropContainer.aiHelpImage.setOnClickListener(this);
        binding.cropContainer.dotTip.viewMask.setOnClickListener(this);
        binding.cropContainer.moreDotText.setOnClickListener(this);
        binding.cropContainer.moreDotImage.setOnClickListener(this);

        binding.takePictureContainer.ocrLanguageLayout.setOnClickListener(this);
        binding.takePictureContainer.cameraView.addCallback(cameraCallback);

        cropOptions = new CropImageOptions();
        // PNG output also makes getOutputUri choose ".png". PNG is lossless, so Bitmap compression
        // ignores the quality of 90, and RequestSizeOptions.NONE keeps the crop at its natural
        // size.
        cropOptions.outputCompressFormat = Bitmap.CompressFormat.PNG;
        cropOptions.borderCornerColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
        cropOptions.guidelinesColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
        cropOptions.borderLineColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
        cropOptions.autoZoomEnabled = true;
        cropOptions.outputCompressQuality = 90;

        cropOptions.outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;


        // Must follow the format setting, since the file extension is derived from it; outputUri
        // is still null here, so the capture file is created now.
        cropOptions.outputUri = getOutputUri();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundHandler != null) {
            // quitSafely still handles messages that are already due, so a write that is already
            // queued can finish; the field is cleared so a later call would start a new thread.
            backgroundHandler.getLooper().quitSafely();
            backgroundHandler = null;
        }
    }

    @Override
    public void initLayout() {
        // Another screen closes this one by posting "CameraActivity" on this channel; other values
        // are ignored.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_camera_finish", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String type) {
                if (type.equals("CameraActivity")) {
                    finish();
                }
            }
        });

    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(CameraActivity.this).get(AiChatViewModel.class);
        viewModel.feedbackHelper.result.observe(this, new Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(@Nullable AiDotFetcher.AiDotResult result) {
                // Capturing is allowed with a subscription or a balance of at least 50. For
                // example, a balance of 49 without a subscription leaves it false, and saving then
                // depends on the upgrade check. The balance text is updated and the AI help icon
                // is shown.
                canCapture = VipLimitChecker.hasSubscription() || result.getBalance() >= 50;
                binding.cropContainer.dotText.setText(getString(R.string.tip_remaining_dot) + result.getBalance());
                binding.cropContainer.aiHelpImage.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera starts here only if the permissions are already held; otherwise
        // onPermissionsResult starts it. This runs on every resume, so the camera restarts after
        // onStop stopped it.
        if (permissionChecker.requestPermissions(this, "permission_camera", permissionChecker.getCameraAndStoragePermissions())) {
            binding.takePictureContainer.cameraView.start();
        }
        // For the OCR type, the point dialog is shown on every resume.
        if (type == BackgroundDefaults.defaultColumns) {
            viewModel.showPointDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Crop listeners are set here and cleared in onStop, so crop callbacks only reach the
        // activity while it is started.
        binding.cropContainer.cropView.setOnSetImageUriCompleteListener(this);
        binding.cropContainer.cropView.setOnCropImageCompleteListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        binding.takePictureContainer.cameraView.stop();
        binding.cropContainer.cropView.setOnSetImageUriCompleteListener(null);
        binding.cropContainer.cropView.setOnCropImageCompleteListener(null);
    }

    /**
     * Creates a single HandlerThread named "background" on first call and returns the same handler
     * afterwards.
     */
    public final Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    /**
     * Reuses the cached URI unless it is null or Uri.EMPTY. Otherwise it builds the path from the
     * output dir, the current millis and an extension from the format (PNG gives ".png", JPEG
     * ".jpg", anything else ".webp"); at millis 123 with PNG that is dir + "123.png". It then
     * creates the file and caches the URI in cropOptions.
     */
    public Uri getOutputUri() {
        Uri outputUri = cropOptions.outputUri;
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            String ext = cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png"
                    : cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
            outputPath = FileUtils.getOutputDir() + System.currentTimeMillis() + ext;
            try {
                File file = new File(outputPath);
                // A failed createNewFile is only logged; the URI is still built and cached.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // From API 24 (N) the URI comes from FileUtils.getUriForFile; older releases use a
            // plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outputUri = FileUtils.getUriForFile(this, new File(outputPath));
            } else {
                outputUri = Uri.fromFile(new File(outputPath));
            }
            cropOptions.outputUri = outputUri;
        }
        return outputUri;
    }


    /**
     * Ignores rapid repeat taps, options that ask for no output image, and users who lack the
     * balance and do not pass the upgrade check.
     */
    public final void saveCroppedImage() {
        if (TimeUtils.isFastClick()) {
            return;
        }

        if (cropOptions.noOutputImage == true) {
            return;
        }

        if (!canCapture && !VipLimitChecker.checkAndShowUpgrade(12, getSupportFragmentManager())) {
            return;
        }


        // Each save goes to a new timestamped file separate from the shared capture file, so the
        // next photo cannot overwrite a saved crop; the local variable shadows the field.
        String outputPath = FileUtils.getOutputDir() + System.currentTimeMillis() + ".png";
        Uri outputUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileUtils.getUriForFile(this, new File(outputPath));
        } else {
            outputUri = Uri.fromFile(new File(outputPath));
        }
        // The crop is written in the background, and the result arrives in onCropImageComplete.
        binding.cropContainer.cropView.saveCroppedImageAsync(outputUri, cropOptions.outputCompressFormat, cropOptions.outputCompressQuality, cropOptions.outputRequestWidth, cropOptions.outputRequestHeight, cropOptions.outputRequestSizeOptions);
    }

    @Override
    public void onCropImageComplete(@NonNull CropImageView view, @NonNull CropImageView.CropResult result) {
        // Shows the cropped bitmap in the confirm container, then passes its URI on.
        binding.confirmResultContainer.displayImage.setImageBitmap(result.getBitmap());
        handleImageResult(result.getUri());
        updateFlashIcon();
    }

    public final void handleImageResult(Uri uri) {
        // Runs on the thread pool. For the OCR type it opens OcrResultActivity with the file path,
        // the "ocr" recognition type and the chosen language, and this screen stays open.
        // Otherwise it returns the path with result code 1 and finishes.
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                if (type == BackgroundDefaults.defaultColumns) {
                    Intent intent = new Intent(CameraActivity.this, OcrResultActivity.class);
                    intent.putExtra("key_recognize_type", "ocr");
                    intent.putExtra("outputFilePath", FileUtils.getPathFromUri(CameraActivity.this, uri, false));
                    intent.putExtra("key_recognize_language", languageIndex);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("path", FileUtils.getPathFromUri(CameraActivity.this, uri, false));
                    setResult(1, intent);
                    finish();
                }
            }
        });

    }

    @Override
    public void onSetImageUriComplete(@NonNull CropImageView view, @Nullable Uri uri, @Nullable Exception error) {
        // On success, the configured initial crop window and rotation are applied (an
        // initialRotation of -1 or less means none); on failure the screen returns to the camera.
        if (error == null) {
            if (cropOptions.initialCropWindowRectangle != null) {
                binding.cropContainer.cropView.setCropRect(cropOptions.initialCropWindowRectangle);
            }
            if (cropOptions.initialRotation > -1) {
                binding.cropContainer.cropView.setRotatedDegrees(cropOptions.initialRotation);
            }
        } else {
            resetToCamera();
        }
    }

    /**
     * Registered in onCreate; only picture delivery does any work.
     */
    public CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {

        }

        @Override
        public void onCameraClosed(CameraView cameraView) {

        }

        @Override
        public void onPictureTaken(final CameraView cameraView, final byte[] data) {
            // The photo is written on the background thread, then shown for cropping
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream os = null;
                    try {
                        // The stream overwrites the shared capture file. The crop view reloads
                        // afterwards only if the write succeeded.
                        os = new FileOutputStream(outputPath);
                        os.write(data);
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure the error text is shown as a toast on the UI thread, and the
                        // method returns before the crop view reloads.
                        final String message = e.toString();
                        CameraActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShortToast(message);
                            }
                        });
                        return;
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Back on the UI thread, the crop view reloads the capture file and is shown.
                    CameraActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetCropImage();
                        }
                    });

                }
            });

        }
    };

    public class PickImageContract extends ActivityResultContract<Uri, Uri> {
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
            }
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            // No intent, for example when the picker is cancelled, yields null, and the launcher
            // callback skips null.
            if (intent == null) {
                return null;
            }
            return intent.getData();
        }
    }

    public final void launchAlbumPicker() {
        try {
            pickImageLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            showShortToast(getString(R.string.tip_photo_not_use));
        }
    }


    @Override
    public void onPermissionsResult(String requestCode, boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
        // Partial grants are ignored; the request codes match the strings used when the
        // permissions were requested.
        if (!allGranted) {
            return;
        }
        if (requestCode.equals("permission_album")) {
            launchAlbumPicker();
        } else if (requestCode.equals("permission_camera")) {
            binding.takePictureContainer.cameraView.start();
        }
    }

    /**
     * Registered during field initialization, because registerForActivityResult must be called
     * before the activity reaches STARTED.
     */
    public ActivityResultLauncher<Uri> pickImageLauncher = registerForActivityResult(new PickImageContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {
            if (result != null) {
                // Copy the picked image over the crop output file
                FileUtils.copyFile(FileUtils.getPathFromUri(CameraActivity.this, result, false), outputPath);
                // getOutputUri returns the cached URI, so the crop view reloads the file that was
                // just overwritten.
                binding.cropContainer.cropView.setImageUriAsync(getOutputUri());
                showCaptureControls();
            }
        }
    });

    public final void showTipBubble() {
        // The bubble stays INVISIBLE while it is positioned and is shown only after later posted
        // layout passes have measured it.
        binding.cropContainer.dotTip.slDotTip.setVisibility(View.INVISIBLE);
        binding.cropContainer.dotTip.ivArrow.setImageResource(R.drawable.vector_rectangle_bottom);
        binding.cropContainer.dotTip.viewMask.setVisibility(View.VISIBLE);
        binding.cropContainer.dotTip.viewBottomCover.setVisibility(View.VISIBLE);

        binding.cropContainer.dotTip.viewBottomCover.post(new Runnable() {
            @Override
            public void run() {
                // anchorX is the horizontal center of the help icon: with dotLayout left 100, icon
                // left 20 and width 40 it is 140. anchorY adds the status bar height to the tops
                // of the enclosing layouts.
                int anchorX = (int) (binding.cropContainer.dotLayout.getLeft() + binding.cropContainer.aiHelpImage.getLeft() + binding.cropContainer.aiHelpImage.getMeasuredWidth() * 0.5f);
                int anchorY = ScreenUtils.getStatusBarHeight(CameraActivity.this) + binding.cropContainer.takeLayout.getTop() + binding.cropContainer.dotLayout.getTop();
                ConstraintLayout.LayoutParams arrowParams = (ConstraintLayout.LayoutParams) binding.cropContainer.dotTip.ivArrow.getLayoutParams();

                arrowParams.leftMargin = (int) (anchorX - binding.cropContainer.dotTip.ivArrow.getMeasuredWidth() * 0.5f);
                arrowParams.topMargin = anchorY - (int) AppController.getDimensionPx(R.dimen.width_size_default_24);

                // The bubble is 82% of the screen width, capped by the 272 dimension; on a 1080px
                // screen 82% is 885, so the dimension applies whenever it is smaller.
                int bubbleWidth = (int) Math.min(ScreenUtils.getScreenWidth(CameraActivity.this) * 0.82f, AppController.getDimensionPx(R.dimen.width_size_default_272));
                ConstraintLayout.LayoutParams tipLayoutParams = (ConstraintLayout.LayoutParams) binding.cropContainer.dotTip.slDotTip.getLayoutParams();
                tipLayoutParams.width = bubbleWidth;
                tipLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                binding.cropContainer.dotTip.slDotTip.setLayoutParams(tipLayoutParams);

                // Position the bubble above the anchor once its height is measured
                binding.cropContainer.dotTip.slDotTip.post(new Runnable() {
                    @Override
                    public void run() {
                        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) binding.cropContainer.dotTip.slDotTip.getLayoutParams();
                        // The bubble starts 60% of its width left of the anchor, clamped at 0.
                        // With anchorX 140 and width 600 that gives -220, so it becomes 0. It sits
                        // above the anchor by its measured height plus a small gap.
                        contentParams.leftMargin = (int) (Math.max(anchorX - bubbleWidth * 0.6f, 0));
                        contentParams.topMargin = anchorY - binding.cropContainer.dotTip.slDotTip.getMeasuredHeight() - (int) AppController.getDimensionPx(R.dimen.width_size_default_8);;
                        binding.cropContainer.dotTip.slDotTip.setLayoutParams(contentParams);
                        binding.cropContainer.dotTip.slDotTip.post(new Runnable() {
                            @Override
                            public void run() {
                                showTipContent();
                            }

                            private void showTipContent() {
                                binding.cropContainer.dotTip.slDotTip.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Shows only the crop container and refreshes the flash icon.
     */
    public final void showCaptureControls() {
        updateFlashIcon();
        binding.takePictureContainer.getRoot().setVisibility(View.GONE);
        binding.cropContainer.getRootView().setVisibility(View.VISIBLE);
        binding.confirmResultContainer.getRoot().setVisibility(View.GONE);
    }

    public final void showLanguagePopup() {
        // Set before the popup is built; the dismiss listener resets it.
        popupShowing = true;
        Drawable background = new ColorDrawable(Color.BLACK);
        // The translucent black background uses alpha 200 of 255.
        background.setAlpha(200);
        PopupHelper.Builder builder = new PopupHelper.Builder(this);
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setLayoutRes(R.layout.layout_popupwindow_ocr_recog);
        builder.setFocusable(true);
        builder.setOutsideTouchable(true);
        builder.setIgnoreCheekPress(true);
        builder.setBackground(background);
        builder.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
            }
        });
        PopupHelper popup = builder.build();
        popup.showAsDropDown(binding.takePictureContainer.ocrRecognizeLayout, 0, 0, Gravity.START);

        //init wheel.
        WheelView wheel = popup.getContentView().findViewById(R.id.ocr_recognize_popup_wheel);
        List<String> languages = Arrays.asList(getResources().getStringArray(R.array.language));
        wheel.setItems(languages);
        wheel.setCenterMarkEnable(false);
        wheel.setSmallMarkEnable(false);
        wheel.setCenterTextSize(20);
        wheel.setNormalTextSize(15);
        wheel.setTopSpace(5);
        wheel.setIntervalFactor(1.0f);
        wheel.setCursorEnable(false);
        // The wheel opens at the previously chosen language.
        wheel.setmCenterIndex(languageIndex);
        wheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView wheel, int pos) {
                // The label follows the wheel while it moves, but languageIndex only changes once
                // an item is selected.
                binding.takePictureContainer.ocrLanguageText.setText(languages.get(pos));
            }

            @Override
            public void onWheelItemSelected(WheelView wheel, int pos) {
                languageIndex = pos;
            }
        });

    }

    /**
     * Restarts the camera and shows only the take-picture container; used after cancel buttons and
     * failed image loads.
     */
    public final void resetToCamera() {
        binding.takePictureContainer.cameraView.start();
        updateFlashIcon();
        binding.takePictureContainer.getRoot().setVisibility(View.VISIBLE);
        binding.confirmResultContainer.getRoot().setVisibility(View.GONE);
        binding.cropContainer.getRootView().setVisibility(View.GONE);
    }

    public final void updateFlashIcon() {
        if (binding.takePictureContainer.cameraView.getFlash() == 2) {
            binding.takePictureContainer.lightButton.setImageResource(R.drawable.vector_crop_light_open);
        } else {
            binding.takePictureContainer.lightButton.setImageResource(R.drawable.vector_crop_light);
        }
    }

    /**
     * Reloads the shared capture file into the crop view and switches to the crop container.
     */
    public final void resetCropImage() {
        binding.cropContainer.cropView.setImageUriAsync(getOutputUri());
        showCaptureControls();
    }
}
