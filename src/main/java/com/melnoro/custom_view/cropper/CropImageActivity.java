/*
 * Loads the source Uri and the CropImageOptions from the intent bundle, hands the options to the
 * CropImageView and starts loading the image. When loading ends, it applies the initial rotation
 * and crop window from the options. The buttons cancel, turn the image by the options' step, or
 * start an asynchronous save. The save's completion always attaches an ActivityResult and sets
 * RESULT_CANCELED when the write reported an error.
 */
package com.melnoro.custom_view.cropper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.crop.binding.CropActivityBinding;

import java.io.File;

/**
 * The crop screen. The intent carries CROP_IMAGE_EXTRA_BUNDLE holding the source Uri and the
 * CropImageOptions. Confirm writes the crop to options.outputUri (a cache file when it is empty)
 * and finishes with RESULT_OK and a CropImage.ActivityResult under CROP_IMAGE_EXTRA_RESULT; cancel,
 * a failed load or a failed write finish with RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener,
        CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    public CropActivityBinding binding;
    public CropImageOptions options;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CropActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        // Unparcelling a custom Parcelable from a bundle needs a class loader that knows it, so
        // this must run before the getParcelable calls.
        bundle.setClassLoader(CropImageOptions.class.getClassLoader());
        Uri source = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        // The options are set before the load begins, so showRotated sees fixAspectRatio when it
        // builds the first window.
        binding.cropImageView.setOptions(options);
        binding.cropImageView.setOnSetImageUriCompleteListener(this);
        binding.cropImageView.setOnCropImageCompleteListener(this);
        binding.cancelButton.setOnClickListener(this);
        binding.confirmButton.setOnClickListener(this);
        binding.rotateButton.setOnClickListener(this);
        // Loading starts last, after both listeners are in place, so its completion is heard.
        binding.cropImageView.setImageUriAsync(source);
    }

    @Override
    public void onClick(View view) {
        if (view == binding.cancelButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (view == binding.rotateButton) {
            // The step is negated, so with the default of 90 each press turns the image 90 degrees
            // counter-clockwise.
            binding.cropImageView.rotateImage(-options.rotationDegrees);
        } else if (view == binding.confirmButton) {
            Uri outputUri = options.outputUri;
            // Uri.EMPTY is the default in CropImageOptions, so an unset option writes to a cache
            // file named from the time and the lower-case format name, such as
            // "cropped_<millis>.jpeg" for JPEG.
            if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
                outputUri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + "." + options.outputCompressFormat.name().toLowerCase()));
            }
            // The screen stays open until the save reports back in onCropImageComplete.
            binding.cropImageView.saveCroppedImageAsync(outputUri, options.outputCompressFormat, options.outputCompressQuality,
                    options.outputRequestWidth, options.outputRequestHeight, options.outputRequestSizeOptions);
        }
    }

    @Override
    public void onSetImageUriComplete(@NonNull CropImageView view, @Nullable Uri uri, @Nullable Exception error) {
        // A failed load ends the screen with no result data.
        if (error != null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The default of -1 keeps the loaded rotation; setRotatedDegrees turns by the difference
        // from the current angle.
        if (options.initialRotation > -1) {
            view.setRotatedDegrees(options.initialRotation);
        }
        // Comes after the rotation, because rotating resets the window to the whole image.
        if (options.initialCropWindowRectangle != null) {
            view.setCropRect(options.initialCropWindowRectangle);
        }
    }

    @Override
    public void onCropImageComplete(@NonNull CropImageView view, @NonNull CropImageView.CropResult result) {
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(result.getUri()));
        // RESULT_OK only without an error; the Uri is attached either way.
        setResult(result.getError() == null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
