/*
 * Robolectric tests of the profile page against a LocalServer rule. The rule answers the sign-in
 * user for general requests and the same user renamed for PUT. Its anonymous subclass records each
 * PUT's request line and body into put. One test goes from Settings to the profile, edits the
 * nickname through the dialog, and checks both the request and the shown text. The other picks the
 * camera from the avatar menu, cancels it, and checks that nothing else starts.
 */
package com.melnoro.mindmaster.view.app_view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melnoro.mindmaster.view.app_view.setting.SettingActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.editdialog.EditInfoDialog;
import app.net.LocalServer;
import app.util.DeviceState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** My profile (CN): from Settings the user renames themselves; the server stores it and the page shows it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoBasicActivityTest {
    /**
     * Reused for sign-in and both canned replies; the PUT reply swaps the nickname with
     * String.replace on this same text.
     */
    private static final String USER = "{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\",\"nick_name\":\"Ann\"}";
    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            // Only PUT lines are kept, stored as the line, a space and the UTF-8 body, which the
            // assertions match with startsWith and contains.
            if (line.startsWith("PUT")) put = line + " " + request.getBody().readUtf8();
            return super.answer(request, line);
        }
    }.reply("", "{\"status\":\"success\",\"data\":" + USER + "}").reply("PUT", "{\"status\":\"success\",\"data\":" + USER.replace("Ann", "Bea") + "}");
    /** The profile update the server got: "PUT path body". */
    private volatile String put = "";

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // Starts the server and signs in before any activity is built, so the pages load this
        // user.
        server.signIn(USER, 2);
    }

    @Test
    public void nicknameIsSavedAndShown() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Lets the settings page's posted work run before its account row is clicked.
        ShadowLooper.idleMainLooper();
        settings.binding.setAccountMessageText.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        UserInfoBasicActivity activity = Robolectric.buildActivity(UserInfoBasicActivity.class, next).setup().get();
        // The nickname comes from the server asynchronously, so the test waits until the text view
        // shows it.
        LocalServer.waitUntil(() -> "Ann".contentEquals(activity.binding.baseNicknameText.getText()));
        assertEquals("Ann", activity.binding.baseNicknameText.getText().toString());

        // The nickname row is tapped where it is drawn.
        EditorSession.touch(activity.binding.baseNicknameLayout);
        // Idling lets the dialog's fragment transaction commit, so findFragmentByTag can see it.
        ShadowLooper.idleMainLooper();
        EditInfoDialog dialog = (EditInfoDialog) activity.getSupportFragmentManager().findFragmentByTag("updateUserInfoDialog");
        assertNotNull(dialog);
        dialog.inputField.setText("Bea");
        dialog.confirmButton.performClick();
        // Waiting on the shown text covers the whole round trip: the PUT, its reply with the new
        // name, and the page updating.
        LocalServer.waitUntil(() -> "Bea".contentEquals(activity.binding.baseNicknameText.getText()));

        // The list of requested paths is the failure message, so a missing or wrong PUT shows what
        // was sent instead. 42 is the user_id in USER.
        assertTrue(server.paths.toString(), put.startsWith("PUT /api/user/42 "));
        assertTrue(put, put.contains("\"name\":\"Bea\""));
        assertEquals("Bea", activity.binding.baseNicknameText.getText().toString());
    }

    /** The user taps the avatar, takes the camera and cancels it without a photo: no crop screen opens. */
    @Test
    public void cancellingTheCameraOpensNoCropScreen() throws Exception {
        // Granted up front, so choosing the camera starts capture instead of a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UserInfoBasicActivity activity = Robolectric.buildActivity(UserInfoBasicActivity.class).setup().get();
        // The avatar shows the single letter A once the profile has loaded.
        LocalServer.waitUntil(() -> activity.binding.mineAvatarText.getVisibility() == View.VISIBLE && "A".contentEquals(activity.binding.mineAvatarText.getText()));
        EditorSession.touch(activity.binding.mineAvatarText);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // RESULT_CANCELED with no data is the user backing out of the camera.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A photo would go to the crop screen 100 ms after the camera returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Nothing was started within the second the looper ran past the cancel, so no crop screen
        // followed it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
