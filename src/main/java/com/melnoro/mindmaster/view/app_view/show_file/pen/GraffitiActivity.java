/*
 * Hosts a single-page handwriting canvas that can reopen an earlier drawing and, on exit, stores
 * it beside the current mind map file. The canvas engine calls back into an anonymous listener.
 * Once the engine is initialised, the listener loads the file passed as the "data_path" extra.
 * After loading, and after each stroke step, it refreshes the undo, redo and save buttons. Back,
 * the back button and save all end in exitEditor, which either returns at once or hands off to
 * saveDrawingAsync. That method writes the drawing data on the UI thread, renders a cropped
 * thumbnail on a pool thread, then returns to the UI thread to insert the pair into the editor and
 * finish with the "graffiti_result" extra.
 */
package com.melnoro.mindmaster.view.app_view.show_file.pen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;
import com.huawei.stylus.penengine.view.HwHandWritingView;
import com.huawei.stylus.penengine.view.IPaintViewListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.executor.ThreadPools;
import app.file2.util.MapFileUtils;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.analytics3.AppController;
import app.util.BitmapUtils;
import app.util.TimeUtils;

import java.io.File;

public class GraffitiActivity extends EDBaseActivity {

    public ImageView backView;
    public ImageView saveView;
    public ImageView redoView;
    public ImageView undoView;
    public HwHandWritingView handWriteView;
    public FrameLayout loadingFrame;
    public ProgressBar loadingProgress;
    /**
     * Outcome of the last handWriteView.save call; stays false until saveDrawingTo runs. It
     * decides whether the image is inserted and is sent back as the "graffiti_result" extra.
     */
    public boolean saved;

    /**
     * Static accessors used by the anonymous listener in onCreate to reach the views of the
     * enclosing activity.
     */
    public static HwHandWritingView getHandWriteView(GraffitiActivity activity) {
        return activity.handWriteView;
    }

    public static ImageView getSaveView(GraffitiActivity activity) {
        return activity.saveView;
    }

    public static ImageView getUndoView(GraffitiActivity activity) {
        return activity.undoView;
    }

    public static ImageView getRedoView(GraffitiActivity activity) {
        return activity.redoView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graffiti);
        setStatusBar(AppController.getColorCompat(R.color.fill_color_ffffff), true);

        backView = findViewById(R.id.iv_back);
        saveView = findViewById(R.id.iv_save);
        redoView = findViewById(R.id.iv_redo);
        undoView = findViewById(R.id.iv_undo);
        handWriteView = findViewById(R.id.view_hand_write);
        loadingFrame = findViewById(R.id.frame_loading);
        loadingProgress = findViewById(R.id.progress_loading);

        // Gives the loading spinner one tint in every state, since all four colours passed are the
        // same.
        int color = AppController.getColorCompat(R.color.fill_color_default);
        loadingProgress.setIndeterminateTintList(ColorPalette.createColorStateList(color, color, color, color));

        backView.setOnClickListener(this::onBackClick);
        saveView.setOnClickListener(this::onSaveClick);
        redoView.setOnClickListener(this::onRedoClick);
        undoView.setOnClickListener(this::onUndoClick);

        handWriteView.setMaxPages(1);
        handWriteView.setPaintViewListener(new IPaintViewListener() {
            @Override
            public void onLoaded() {
                // After a load the save button is enabled only if the engine reports changes, and
                // tinted black when enabled or grey when disabled.
                getSaveView(GraffitiActivity.this).setEnabled(getHandWriteView(GraffitiActivity.this).isChanged());
                getSaveView(GraffitiActivity.this).setColorFilter(AppController
                        .getColorCompat(getSaveView(GraffitiActivity.this).isEnabled()
                                ? R.color.fill_color_000000 : R.color.fill_color_8d8d8d));
            }

            @Override
            public void onEngineInit() {
                // Loading waits for engine initialisation; a missing intent, an empty path or a
                // path to a file that does not exist leaves the canvas blank.
                Intent intent = getIntent();
                if (intent != null) {
                    String filePath = intent.getStringExtra("data_path");
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        getHandWriteView(GraffitiActivity.this).load(filePath);
                    }
                }
            }

            @Override
            public void onStepChanged(int step) {
                // Runs after every step; INVISIBLE rather than GONE keeps the space of the undo
                // and redo buttons reserved in the layout.
                getUndoView(GraffitiActivity.this).setVisibility(
                        getHandWriteView(GraffitiActivity.this).canUndo() ? View.VISIBLE : View.INVISIBLE);
                getRedoView(GraffitiActivity.this).setVisibility(
                        getHandWriteView(GraffitiActivity.this).canRedo() ? View.VISIBLE : View.INVISIBLE);
                // Same enable-and-tint rule as onLoaded, so save follows the changed state after
                // each stroke, undo or redo.
                getSaveView(GraffitiActivity.this).setEnabled(getHandWriteView(GraffitiActivity.this).isChanged());
                getSaveView(GraffitiActivity.this).setColorFilter(AppController
                        .getColorCompat(getSaveView(GraffitiActivity.this).isEnabled()
                                ? R.color.fill_color_000000 : R.color.fill_color_8d8d8d));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A press is ignored whenever TimeUtils.isFastClick(1000) returns true; otherwise the
        // editor exits through the same path as the toolbar buttons.
        if (!TimeUtils.isFastClick(1000)) {
            exitEditor();
        }
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        if (!TimeUtils.isFastClick(1000)) {
            exitEditor();
        }
        // Reports the click to the analytics helper whether or not the exit went ahead.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onSaveClick(View view) {
        if (!TimeUtils.isFastClick(1000)) {
            // Save takes the same route as back: exitEditor stores the drawing only when the
            // canvas has changes, so pressing either one keeps pending edits.
            exitEditor();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onUndoClick(View view) {
        // The canUndo check keeps a click from reaching the engine when there is nothing to undo;
        // the button's visibility is updated separately by onStepChanged.
        if (handWriteView.canUndo()) {
            handWriteView.undo();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onRedoClick(View view) {
        if (handWriteView.canRedo()) {
            handWriteView.redo();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void showLoading() {
        loadingFrame.setVisibility(View.VISIBLE);
    }

    public final void exitEditor() {
        // The loading overlay goes up first and stays until finish, covering the canvas while a
        // save runs.
        showLoading();
        // With changes, finishing is left to saveDrawingAsync. Without them the activity returns
        // at once, and saved is still false here unless saveDrawingTo has already run.
        if (handWriteView.isChanged()) {
            saveDrawingAsync();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("graffiti_result", saved);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void saveDrawingAsync() {
        // Saving needs the current page with an editor and a cloud file. If any is missing, or the
        // media folder cannot be created, the activity finishes without calling setResult, so the
        // caller receives the default RESULT_CANCELED.
        final BackgroundController page = PageManager.getCurrentPage();
        if (page == null || page.getEditor() == null || page.getCloudFile() == null) {
            finish();
            return;
        }
        String dataDir = MapFileUtils.getFileDir(page.getCloudFile()) + "/media/";
        File dataDirFile = new File(dataDir);
        if (!dataDirFile.exists() && !dataDirFile.mkdirs()) {
            finish();
            return;
        }
        // One timestamp names both files so the drawing data and its thumbnail form a pair:
        // media/<millis>.txt, and media/<millis> followed by the R.string.png resource.
        long timestamp = System.currentTimeMillis();
        String thumbnailPath = dataDir + timestamp + AppController.getLocalizedString(R.string.png);
        String dataPath = dataDir + timestamp + ".txt";
        // The drawing data is written synchronously on the UI thread, which sets saved before the
        // background task reads it.
        saveDrawingTo(dataPath);
        // Only the thumbnail rendering runs on the pool thread; inserting into the editor,
        // setResult and finish are posted back to the UI thread.
        ThreadPools.getFixedPool().submit(() -> {
            saveThumbnail(thumbnailPath);
            runOnUiThread(() -> {
                if (saved) {
                    // The image is inserted only when the data file was saved, and it receives
                    // both the thumbnail path and the data path.
                    page.getEditor().insertImage(thumbnailPath, dataPath);
                }
                Intent intent = new Intent();
                intent.putExtra("graffiti_result", saved);
                setResult(RESULT_OK, intent);
                finish();
            });
        });
    }

    public final boolean saveDrawingTo(String dataPath) {
        saved = handWriteView.save(dataPath);
        return saved;
    }

    public final void saveThumbnail(String thumbnailPath) {
        // An empty content range, with zero or negative width or height, writes no thumbnail file.
        Rect drawRect = handWriteView.getContentRange();
        if (drawRect.width() <= 0 || drawRect.height() <= 0) {
            return;
        }

        // Pads 100 px above the content, clamped at 0, and 100 px below, with no horizontal
        // padding: a content top of 250 gives 150, a top of 40 gives 0. The bitmap is allocated at
        // this padded size and the engine draws into it.
        int top = drawRect.top > 100 ? drawRect.top - 100 : 0;
        RectF clipRect = new RectF(drawRect.left, top, drawRect.right, drawRect.bottom + 100);
        Bitmap bitmap = Bitmap.createBitmap((int) clipRect.width(), (int) clipRect.height(), Bitmap.Config.ARGB_8888);
        handWriteView.getThumbnail(bitmap, clipRect);

        // Step inwards from both sides until a column with drawn pixels is found, then crop to it
        int interval = 10;
        // x1 and x2 are bitmap columns that close in 10 px at a time, and each side stops moving
        // once a sampled pixel in its column is non-zero.
        int x2 = bitmap.getWidth() - 1;
        int x1 = 0;
        boolean containsLeft = false;
        boolean containsRight = false;
        while (x1 < x2) {
            int y2 = bitmap.getHeight() - 1;
            // Rows are sampled in pairs, one from the top and one from the bottom, moving inwards
            // 10 px each, so each column is checked on a grid of every tenth row rather than pixel
            // by pixel.
            for (int y1 = 0; y1 < y2; y1 += interval, y2 -= interval) {
                if (!containsLeft) {
                    containsLeft = bitmap.getPixel(x1, y1) != 0 || bitmap.getPixel(x1, y2) != 0;
                }
                if (!containsRight) {
                    containsRight = bitmap.getPixel(x2, y1) != 0 || bitmap.getPixel(x2, y2) != 0;
                }
                if (containsLeft && containsRight) {
                    break;
                }
            }
            if (!containsLeft) {
                x1 += interval;
            }
            if (!containsRight) {
                x2 -= interval;
            }
            // Until both sides have found a non-zero pixel the loop keeps going; if the columns
            // meet first, the bitmap is saved uncropped.
            if (!containsLeft || !containsRight) {
                continue;
            }
            clipRect.left = x1;
            clipRect.right = x2;
            // Adds a 50 px margin on the left, clamped at 0, and on the right only if it fits.
            // With width 1000, x1 120 and x2 700: cropLeft 70, width 630, room 930, so 680. With
            // x1 30 and x2 950: cropLeft 0, width 950, room 1000, and 1000 is not below 1000, so
            // width stays 950 without the margin.
            int cropLeft = Math.max(0, x1 - 50);
            clipRect.left = cropLeft;
            int clipWidth = (int) clipRect.width();
            int maxClipWidth = bitmap.getWidth() - cropLeft;
            if (clipWidth + 50 < maxClipWidth) {
                clipWidth += 50;
            } else if (clipWidth >= maxClipWidth) {
                clipWidth = maxClipWidth;
            }
            // Only the width is cropped; the padded height is kept.
            bitmap = Bitmap.createBitmap(bitmap, cropLeft, 0, clipWidth, bitmap.getHeight());
            break;
        }
        BitmapUtils.saveBitmap(bitmap, thumbnailPath, 100);
        BitmapUtils.recycle(bitmap);
    }
}
