package com.melnoro.mindmaster.view.app_view.dropbox_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.util.DeviceState;
import app.file2.DatabaseManager;

/** Job 21: opening the Dropbox page while not signed in to Dropbox sends the user to Dropbox sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DropboxFileActivityTest {
    @Before
    public void setFlavour() {
        DeviceState.getInstance().isMindMasterG = true;
    }

    @Test
    public void notSignedInOpensDropboxSignIn() {
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        DropboxFileActivity activity = Robolectric.buildActivity(DropboxFileActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }
}
