package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.util.DeviceState;
import app.file2.util.MapFileUtils;

/** Job 19: the password prompt that encrypts a map (type 6) and that opens an encrypted one (type 5). */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {
    private FragmentActivity activity;
    private MapFile file;

    @Before
    public void setUp() {
        DeviceState.getInstance().isMindMasterG = false;
        activity = Robolectric.setupActivity(FragmentActivity.class);
        file = new MapFile();
        file.setFileCloudPath("/1/folder/plan.emmx");
        file.setFileDisplayName("plan.emmx");
        new File(MapFileUtils.getFileDir(file), "encryptedPassword/encryptedPassword").delete();
    }

    private PasswordDialog show(int type) {
        PasswordDialog dialog = PasswordDialog.newInstance3(type);
        dialog.setTitleText(activity.getString(R.string.tip_encrypt_file));
        dialog.setConfirmText(activity.getString(R.string.confirm));
        dialog.setCancelText(activity.getString(R.string.cancel));
        dialog.setFile(file);
        dialog.show(activity.getSupportFragmentManager(), "tipDetermineFragment");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void encryptsThenOpensOnlyWithTheRightPassword() {
        PasswordDialog encrypt = show(6);
        assertEquals(View.VISIBLE, encrypt.encryptLayout.getVisibility());
        assertEquals(activity.getString(R.string.tip_encrypt_file), encrypt.titleView.getText().toString());
        encrypt.pwdEdit.setText("abcd1");
        encrypt.pwdAgainEdit.setText("abcd2");
        encrypt.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.tip_encrypt_pw_diff), ShadowToast.getTextOfLatestToast());
        assertFalse(MapFileUtils.isEncrypted(file));

        encrypt.pwdAgainEdit.setText("abcd1");
        encrypt.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MapFileUtils.isEncrypted(file));
        assertEquals("abcd1", MapFileUtils.getPassword(file));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment"));

        final String[] opened = new String[1];
        PasswordDialog open = show(5);
        open.setDecryptListener(new PasswordDialog.OnEncryptPasswordListener() {
            @Override
            public void onEncryptPassword(String password) {
                opened[0] = password;
            }

            @Override
            public void onDecryptSuccess() {
            }
        });
        assertEquals(View.VISIBLE, open.openWithPwdLayout.getVisibility());
        open.openWithPwdEdit.setText("ABCD1");
        open.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.tip_decrypt_fail), ShadowToast.getTextOfLatestToast());
        assertNull(opened[0]);

        open.openWithPwdEdit.setText("abcd1");
        open.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("abcd1", opened[0]);
    }
}
