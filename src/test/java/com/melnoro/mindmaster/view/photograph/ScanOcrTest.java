package com.melnoro.mindmaster.view.photograph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.melnoro.custom_view.camera.CameraView;
import com.melnoro.custom_view.cropper.CropImageActivity;
import com.melnoro.mindmaster.view.app_view.ocr.OcrResultActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import app.member.center.MemberPrivilegeDialog;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.ui.background.config.BackgroundDefaults;
import app.util.DeviceState;
import app.util.TimeUtils;

/**
 * Job 34: Insert "Scan OCR" opens the camera in OCR mode; the user takes a photo, keeps the crop, and
 * the recognised text comes back from the server and goes into the map as a subtopic. A free user
 * with 50 AI points or more may scan (CameraActivity's own rule). Without a camera the panel picks a
 * gallery photo and crops it instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanOcrTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("POST /api/user/1/aiocr", "{\"code\":0,\"status\":\"success\",\"data\":{\"words_result\":"
                        + "[{\"words\":\"Buy milk\"},{\"words\":\"Call Anna\"}]}}")
                .start();
        server.signIn(1, "token-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Each test gets new app folders, but FileProvider keeps the folders it first read in a static
        // cache (a device has one set for good): start it afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        EditorSession.close();
    }

    @Test
    public void scannedTextBecomesASubtopic() throws Exception {
        server.reply("GET /api/user/1/points", "{\"code\":0,\"status\":\"success\",\"data\":{\"balance\":60,\"total\":100}}");
        TabletShowMindFileActivity editor = EditorSession.open();
        DiagramPage page = EditorSession.page();

        // The user keeps the crop; the scan screen opens on the cropped picture.
        CameraActivity camera = photographAndKeepTheCrop(editor);
        EditorSession.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent result = shadowOf(camera).getNextStartedActivity();
        assertEquals(OcrResultActivity.class.getName(), result.getComponent().getClassName());

        ActivityController<OcrResultActivity> scan = Robolectric.buildActivity(OcrResultActivity.class, result).setup();
        EditorSession.waitFor(() -> scan.get().binding.ocrResultText.getText().length() > 0);
        assertEquals("Buy milk\nCall Anna\n", scan.get().binding.ocrResultText.getText().toString());

        scan.get().binding.ivFinish.performClick();
        EditorSession.waitFor(() -> EditorSession.topicCount(page) == 2);
        assertTrue(scan.get().isFinishing());
        assertTrue(camera.isFinishing());
        Topic added = EditorSession.other(page);
        // the topic holds the text as lines (paragraphs); concatText joins them
        assertEquals("Buy milkCall Anna", added.ensureTextHolder().getTextModel().concatText());
    }

    @Test
    public void withFewPointsAFreeUserGetsTheUpgrade() throws Exception {
        server.reply("GET /api/user/1/points", "{\"code\":0,\"status\":\"success\",\"data\":{\"balance\":49,\"total\":100}}");
        TabletShowMindFileActivity editor = EditorSession.open();

        CameraActivity camera = photographAndKeepTheCrop(editor);

        assertNotNull(camera.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MemberPrivilegeDialog).findFirst().orElse(null));
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(server.got("POST /api/user/1/aiocr"));
    }

    /**
     * Without a camera, "Scan OCR" picks a photo from the gallery and crops it; the scan screen opens on
     * the cropped file.
     */
    @Test
    public void withoutACameraTheCroppedGalleryPhotoIsScanned() throws Exception {
        TabletShowMindFileActivity editor = EditorSession.open();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.gallery";
        picker.activityInfo.name = "Gallery";
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(gallery, picker);

        EditorSession.insert(EditorSession.map(editor), R.string.tip_scan_ocr);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(editor.getFilesDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        EditorSession.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);

        Intent cropRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup();
        EditorSession.waitFor(() -> crop.get().binding.cropImageView.bitmap != null);
        crop.get().binding.confirmButton.performClick();
        EditorSession.waitFor(() -> crop.get().isFinishing());
        shadowOf(editor).receiveResult(cropRequest, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        EditorSession.waitFor(() -> true);

        Intent scan = shadowOf(editor).getNextStartedActivity();
        while (scan != null && !OcrResultActivity.class.getName().equals(scan.getComponent().getClassName())) {
            scan = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull(scan);
        assertTrue(scan.getStringExtra("outputFilePath"), new File(scan.getStringExtra("outputFilePath")).isFile());
    }

    /**
     * On the first launch the camera screen asks for the camera; once the user grants it the preview
     * starts, and no image picker opens.
     */
    @Test
    public void grantingTheCameraOnFirstLaunchStartsThePreview() throws Exception {
        server.reply("GET /api/user/1/points", "{\"code\":0,\"status\":\"success\",\"data\":{\"balance\":60,\"total\":100}}");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        TabletShowMindFileActivity editor = EditorSession.open();
        Intent open = new Intent(editor, CameraActivity.class).putExtra("type", BackgroundDefaults.defaultColumns);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        assertNotNull(asked);
        assertFalse(camera.binding.takePictureContainer.cameraView.started);
        // the system's permission prompt
        shadowOf(camera).getNextStartedActivityForResult();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        EditorSession.waitFor(() -> camera.binding.takePictureContainer.cameraView.started
                || shadowOf(camera).peekNextStartedActivityForResult() != null);

        assertNull(shadowOf(camera).getNextStartedActivityForResult());
        assertTrue(camera.binding.takePictureContainer.cameraView.started);
    }

    private static Bitmap white() {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        return photo;
    }

    /**
     * Opens the camera screen as the Insert panel opens it for "Scan OCR", waits for the user's points,
     * lets the camera deliver a photo and taps "confirm" on its crop.
     */
    private static CameraActivity photographAndKeepTheCrop(TabletShowMindFileActivity editor) throws Exception {
        Intent open = new Intent(editor, CameraActivity.class).putExtra("type", BackgroundDefaults.defaultColumns);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        EditorSession.waitFor(() -> camera.binding.cropContainer.dotText.getText().length() > 0);

        // The camera device delivers the photo it took.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        white().compress(Bitmap.CompressFormat.PNG, 100, bytes);
        CameraView view = camera.binding.takePictureContainer.cameraView;
        for (CameraView.Callback callback : view.callbacks) callback.onPictureTaken(view, bytes.toByteArray());
        EditorSession.waitFor(() -> camera.binding.cropContainer.cropView.bitmap != null);

        TimeUtils.lastClickTimes.clear();
        camera.binding.cropContainer.confirmButton.performClick();
        EditorSession.waitFor(() -> true);
        return camera;
    }
}
