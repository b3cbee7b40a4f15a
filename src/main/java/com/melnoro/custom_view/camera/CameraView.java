/*
 * Runs the back camera's preview in a TextureView child that fills the frame. The preview needs
 * both an open camera and an available surface, and whichever is ready second calls startPreview:
 * start() once the camera opens, or onSurfaceTextureAvailable once the surface exists. The started
 * flag blocks a double open or close, and capturing blocks overlapping shots; stop() clears both
 * before it releases the camera. Registered callbacks hear of each open, each close and each
 * captured JPEG.
 */
package com.melnoro.custom_view.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview of the scan screens on the back camera. start() opens the camera and shows the
 * preview, stop() releases it; takePicture() delivers the JPEG bytes to the callbacks. Flash modes:
 * 0 off, 1 on, 2 torch, 3 auto.
 */
public class CameraView extends FrameLayout {

    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;

    /**
     * Every method has an empty body, so a subclass overrides only the events it needs.
     */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    /**
     * Callbacks are told in the order they were added; a callback must not add or remove callbacks
     * while it is being called, or the for-each loop over this list throws
     * ConcurrentModificationException.
     */
    public final List<Callback> callbacks = new ArrayList<>();
    public final TextureView textureView;
    public Camera camera;
    /**
     * Holds one of the FLASH_ constants, even while no camera is open, so start() can apply it
     * later.
     */
    public int flash = FLASH_OFF;
    public boolean started;
    /**
     * True from takePicture until its JPEG arrives; while it is set, takePicture is ignored.
     */
    public boolean capturing;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Covers the case where start() ran before the surface existed; startPreview does
                // nothing while the camera is closed.
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Stops the preview but leaves the camera open; returning true lets the
                // TextureView release the SurfaceTexture itself.
                if (camera != null) camera.stopPreview();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height that is not fixed follows the 4:3 preview in portrait.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Integer math multiplies first, then truncates: a width of 1080 gives a height of
            // 1440, and 100 gives 133.
            int height = MeasureSpec.getSize(widthMeasureSpec) * 4 / 3;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void start() {
        // A second start() while the camera is open does nothing.
        if (started) return;
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if there is none; a RuntimeException means it cannot be opened. Either way started
            // stays false, so start() can be tried again.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) return;
        started = true;
        // Applies the stored flash mode now that a camera exists; a setFlash call made before
        // start() only stored it.
        applyFlash();
        startPreview();
        // Callbacks are told only after a successful open.
        for (Callback callback : callbacks) callback.onCameraOpened(this);
    }

    public void stop() {
        // Does nothing before start() or on a second call; while started is true, camera is
        // non-null.
        if (!started) return;
        started = false;
        // Cleared here so takePicture works after a restart even if the last shot's JPEG never
        // arrived.
        capturing = false;
        camera.stopPreview();
        camera.release();
        camera = null;
        for (Callback callback : callbacks) callback.onCameraClosed(this);
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    public void startPreview() {
        // Returns early until both the camera and the surface exist; the one that becomes ready
        // last calls this again.
        if (camera == null || !textureView.isAvailable()) return;
        try {
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads the mounting angle of camera id 0.
        Camera.getCameraInfo(0, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        // Adding 360 keeps the result non-negative: a sensor at 90 gives 90 in portrait and 0 at
        // ROTATION_90, and at ROTATION_270 it gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        // Stored even without a camera; applyFlash then returns early and start() applies it
        // later.
        this.flash = flash;
        applyFlash();
    }

    public void applyFlash() {
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        // Any value other than ON, TORCH or AUTO selects off.
        String mode = flash == FLASH_ON ? Camera.Parameters.FLASH_MODE_ON
                : flash == FLASH_TORCH ? Camera.Parameters.FLASH_MODE_TORCH
                : flash == FLASH_AUTO ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF;
        // A mode the camera does not support, or a null list, leaves the parameters untouched,
        // while the flash field keeps the requested value.
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    public void takePicture() {
        // Ignored without a camera or while a shot is still pending.
        if (camera == null || capturing) return;
        capturing = true;
        // The shutter and raw callbacks are null, so only the JPEG callback runs.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // Cleared before the callbacks run, so a callback can take the next picture at
                // once.
                capturing = false;
                for (Callback callback : callbacks) callback.onPictureTaken(CameraView.this, data);
                // The camera stops its preview to take a picture, so the preview is restarted here
                // unless stop() released the camera in the meantime.
                if (camera != null) camera.startPreview();
            }
        });
    }
}
