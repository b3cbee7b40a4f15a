package com.melnoro.mindmaster.view.app_view.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util.DeviceState;
import app.analytics3.AppController;
import app.util.ScreenUtils;

/** The about page shows the version, and its privacy link opens the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Before
    public void setFlavour() {
        DeviceState.getInstance().isMindMasterG = false;
    }

    @Test
    public void showsVersionAndOpensPrivacyPolicyInWebPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V" + ScreenUtils.getVersionName(about), about.binding.tvVersionName.getText().toString());

        about.binding.tvPrivacyPolicy.performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        String privacyUrl = AppController.getLocalizedString(R.string.cn_privacy_url);
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith(privacyUrl));
        assertFalse(web.isFinishing());
        assertEquals(View.VISIBLE, web.findViewById(R.id.cl_titlebar).getVisibility());
    }
}
