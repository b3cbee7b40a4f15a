/*
 * Starts PushMsgActivity with an intent whose data is a deep-link URI, then checks which activity
 * it started next, with which fragment, and that it finished itself.
 */
package com.melnoro.mindmaster.view.app_view.tencent_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.melnoro.mindmaster.view.base.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.analytics3.AppController;
import app.coupon.CardCouponFragment;
import app.util.DeviceState;

/** Push (CN): tapping a notification opens PushMsgActivity with the payload link, which opens the page the link names and closes. */
@RunWith(RobolectricTestRunner.class)
public class PushMsgActivityTest {

    @Before
    public void setUp() {
        // DeviceState is a shared singleton, so the flavour flag is set before each test rather
        // than left to whatever an earlier test set.
        DeviceState.getInstance().isMindMasterG = false;
    }

    @Test
    public void aNotificationTapOpensThePageInItsPayload() {
        Intent click = new Intent(AppController.getApplication(), PushMsgActivity.class)
                .setData(Uri.parse("myapp://mindmaster.app/discount"));
        // setup runs create through resume, so routing done in those callbacks has already
        // happened when get returns.
        PushMsgActivity activity = Robolectric.buildActivity(PushMsgActivity.class, click).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        // The fragment travels as a Class object in a Serializable extra under the key fragment,
        // so it is compared to the class itself.
        assertEquals(CardCouponFragment.class, next.getSerializableExtra("fragment"));
        assertTrue(activity.isFinishing());
    }
}
