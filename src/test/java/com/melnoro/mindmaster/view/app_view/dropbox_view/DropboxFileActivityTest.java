package com.melnoro.mindmaster.view.app_view.dropbox_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.dropbox.core.android.AuthActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.cloud.dropbox.home.ApiClientHolder;
import app.util.DeviceState;
import app.file2.DatabaseManager;

/** Job 21: the Dropbox page sends a user not signed in to Dropbox sign-in, and lists files with the token sign-in returns. */
@RunWith(RobolectricTestRunner.class)
public class DropboxFileActivityTest {
    @Before
    public void setFlavour() {
        DeviceState.getInstance().isMindMasterG = true;
        AuthActivity.result = null;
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

    @Test
    public void tokenFromSignInListsFiles() {
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "sl.token").putExtra("UID", "dbid:1");

        DropboxFileActivity activity = Robolectric.buildActivity(DropboxFileActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("sl.token", ApiClientHolder.appId);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheetBehavior.getState());
    }
}
