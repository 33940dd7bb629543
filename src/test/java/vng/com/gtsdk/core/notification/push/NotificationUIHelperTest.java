/*
 * Posts notifications through NotificationUIHelper under Robolectric, then reads the shadow
 * NotificationManager to see what was posted. One test shows a fully set notification and a plain
 * one, and expects each to get its own channel numbered in posting order, a default id of 100, a
 * fallback small icon and the big-text style. The other expects an empty or "null" message to post
 * nothing.
 */
package vng.com.gtsdk.core.notification.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import vng.com.gtsdk.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationUIHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives every test a new application, so this shadow's count starts at zero in
     * each test.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void eachNotificationGetsANewChannelAndItsStyle() throws Exception {
        // The drawable's bytes are copied into a cache file so that the large icon can be passed
        // as a file Uri.
        File icon = new File(app.getCacheDir(), "large.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.gt_ic_vng); FileOutputStream out = new FileOutputStream(icon)) {
            in.transferTo(out);
        }
        new NotificationUIHelper("Gift", "Your daily gift is ready").setBigTextStyle(true).setLargeIcon(Uri.fromFile(icon))
                .setSmallIcon("no_such_icon").show(app);
        new NotificationUIHelper("Gift", "Second").setNotificationId(7).show(app);

        assertEquals(2, notifications.size());
        // 100 is the id the helper is expected to use when setNotificationId is not called.
        Notification first = notifications.getNotification(100);
        assertEquals("gtsdk_channel_1", first.getChannelId());
        assertEquals("gtsdk_channel_2", notifications.getNotification(7).getChannelId());
        // "no_such_icon" names no resource, so the SDK's own icon is expected in its place.
        assertEquals(R.drawable.gt_ic_vng, first.getSmallIcon().getResId());
        assertEquals("Your daily gift is ready", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(first.getLargeIcon());
        assertTrue(shadowOf(first.contentIntent).isActivityIntent());
    }

    @Test
    public void anEmptyOrNullMessageShowsNothing() {
        new NotificationUIHelper("Gift", "").show(app);
        // This is the four-letter string "null", not a null reference; it is expected to be
        // dropped like an empty message.
        new NotificationUIHelper("Gift", "null").show(app);
        assertEquals(0, notifications.size());
    }
}
