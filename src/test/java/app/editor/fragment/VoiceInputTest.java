/*
 * A Robolectric test that presses and releases the map editor's voice button for a user without
 * membership. It then checks that the recording panel stays hidden, that a MemberPrivilegeDialog
 * is among the map's child fragments, and that no request path contains "speech".
 */
package app.editor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.member.center.MemberPrivilegeDialog;

/**
 * Job 35: voice input is a member feature (VipLimitChecker type 27). A free user who presses the
 * voice button gets the upgrade dialog; no recording panel opens and no speech is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest extends EditorTestBase {
    @Test
    public void freeUserPressingVoiceGetsTheUpgrade() throws Exception {
        MindMapFragment map = EditorSession.openMap();
        // Granting microphone access means a missing permission can't be why the panel stays
        // closed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // ACTION_DOWN and then ACTION_UP 800 ms later make a press-and-hold. The looper is idled
        // after each event so posted handlers run.
        long now = SystemClock.uptimeMillis();
        map.binding.ivAddVoice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        map.binding.ivAddVoice.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, map.binding.constraintRecord.getVisibility());
        boolean upsell = false;
        // The upgrade dialog is found by scanning the map's child fragments by type.
        for (Fragment f : map.getChildFragmentManager().getFragments()) upsell |= f instanceof MemberPrivilegeDialog;
        assertTrue(upsell);
        assertTrue(server.paths.toString(), server.paths.stream().noneMatch(p -> p.contains("speech")));
    }
}
