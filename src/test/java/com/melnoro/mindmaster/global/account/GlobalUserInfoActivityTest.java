/*
 * Tests the Global profile screen against a local server rule: renaming the nickname through an
 * input dialog, picking a country on a wheel with raw touch events, and choosing and cropping a
 * gallery photo as the avatar. Each test signs a user in, opens the activity, then waits for the
 * expected request or view change. Robolectric shadows stand in for other apps: started intents
 * are read and answered with receiveResult, and posted main-thread work is run with
 * idleMainLooper.
 */
package com.melnoro.mindmaster.global.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.nio.file.Files;

import app.account.ui.CountryPickerDialog;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.model.holder.TaggedState;
import app.ui.dialog.TipInputDialog;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.PrefsUtils;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;

/** My profile (Global): the user renames themselves; the server stores it and the page shows it. */
@RunWith(RobolectricTestRunner.class)
public class GlobalUserInfoActivityTest {
    /**
     * User id 42 appears in each request path the tests wait for.
     */
    private static final String USER = "{\"user_id\":42,\"token\":\"tok42\",\"email\":\"ann@example.com\",\"nick_name\":\"Ann\"}";
    @Rule
    public final LocalServer server = new LocalServer().reply("", "{\"status\":\"success\",\"data\":" + USER + "}")
            .reply("PUT", "{\"status\":\"success\",\"data\":" + USER.replace("Ann", "Bea") + "}");

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server.start();
        server.signIn(USER, 2);
        // Each test gets new app folders, but FileProvider keeps the folders it first read in a static
        // cache (a device has one set for good): start it afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it is opened with setAccessible and read with
        // a null receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void nicknameIsSavedAndShown() throws Exception {
        GlobalUserInfoActivity activity = Robolectric.buildActivity(GlobalUserInfoActivity.class).setup().get();
        // Runs posted main-thread work so the profile rows hold the signed-in user's data before
        // the first assertion.
        ShadowLooper.idleMainLooper();
        assertEquals("Ann", activity.nicknameText.getText().toString());

        activity.nicknameRow.performClick();
        ShadowLooper.idleMainLooper();
        TipInputDialog dialog = (TipInputDialog) activity.getSupportFragmentManager().findFragmentByTag("ModifyNicknameDialog");
        assertNotNull(dialog);
        dialog.inputView.setText("Bea");
        dialog.confirmView.performClick();
        // The reply is handled off the test thread, so the test polls; contentEquals compares the
        // CharSequence without copying it.
        LocalServer.waitUntil(() -> "Bea".contentEquals(activity.nicknameText.getText()));
        assertTrue(server.paths.toString(), server.got("PUT /api/user/42?name=Bea&"));
        assertEquals("Bea", activity.nicknameText.getText().toString());
    }

    /** A finger on Country opens the country wheel inside the window; turned one row up to United States, Determine picks it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void countryIsPickedOnTheWheel() throws Exception {
        GlobalUserInfoActivity activity = Robolectric.buildActivity(GlobalUserInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A touch sequence is sent to the row rather than a click, so its touch handling is what
        // opens the picker.
        EditorSession.touch(activity.countryRow);
        ShadowLooper.idleMainLooper();
        CountryPickerDialog picker = (CountryPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("PickAreaDialog");
        View wheel = picker.binding.pickArea, window = wheel.getRootView();
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        // The wheel must lie wholly inside the window, or the drag below would land outside it.
        assertTrue("wheel at y " + at[1], at[1] >= 0 && at[1] + wheel.getHeight() <= window.getHeight());

        // The finger drags the middle row (China) one row up and rests before it lifts.
        float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f, row = wheel.getHeight() / 5f;
        // All events share one down time, with event times 300 ms apart; the second MOVE repeats
        // the first position so the finger rests before lifting. A row is a fifth of the wheel's
        // height: on a 300-pixel wheel the drag moves 60 pixels up.
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, x, y - row, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_MOVE, x, y - row, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, x, y - row, 0));
        picker.binding.determineText.getLocationInWindow(at);
        // The Determine button is checked to lie inside the window too, since it is touched next.
        assertTrue("Determine at y " + at[1], at[1] >= 0 && at[1] + picker.binding.determineText.getHeight() <= window.getHeight());
        EditorSession.touch(picker.binding.determineText);

        // The country goes out URL-encoded, with the space as %20.
        LocalServer.waitUntil(() -> server.got("PUT /api/user/42?country=United%20States&"));
        assertEquals("United States", activity.countryText.getText().toString());
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PickAreaDialog"));
    }

    /** The user sets a gallery photo as the avatar, then goes to the gallery again: the photo stays in the gallery. */
    @Test
    public void galleryPhotoStaysWhenTheAvatarIsChangedAgain() throws Exception {
        // Three bytes are enough here because only the file's survival is checked.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        GlobalUserInfoActivity activity = Robolectric.buildActivity(GlobalUserInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.headImage.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Answers the started pick intent with RESULT_OK and the photo's file URI, as a gallery
        // app would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
        // The crop screen opened; the user leaves it and picks again.
        assertEquals("com.android.camera.action.CROP", shadowOf(activity).getNextStartedActivity().getAction());

        activity.headImage.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
        // The crop step must leave the picked source file in place.
        assertTrue(photo.exists());
    }

    /** The user crops a gallery photo as the avatar: it is uploaded and kept as the user's avatar file. */
    @Test
    public void croppedAvatarIsUploadedAndKept() throws Exception {
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "face.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 20 by 20 PNG is written, unlike the three-byte file in the previous test, so
            // the image can be decoded.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The account has a user name, so the avatar is also copied when the crop is taken.
        PrefsUtils.putDefaultValue(AppController.getApplication(), "username", "ann");
        GlobalUserInfoActivity activity = Robolectric.buildActivity(GlobalUserInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.headImage.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
        // The crop screen returns with the picture cropped.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());

        // Waits until the avatar upload request for user 42 has reached the server.
        server.waitFor("POST /api/user/avatar/42");
        SingleEventLiveData<TaggedState> result = activity.userInfoViewModel.phoneBindRepo.avatarResult;
        // Waits until the upload result is set and its pending flag is cleared, so the activity
        // has handled it before the file is checked.
        LocalServer.waitUntil(() -> result.getValue() != null && !result.pending.get());
        File avatar = new File(AppController.getApplication().getAvatarPath());
        assertTrue(avatar.getPath(), avatar.exists());
        // Byte equality shows the kept avatar file is the picked photo's content unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(avatar.toPath())));
    }
}
