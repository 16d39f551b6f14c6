/*
 * Posts the app's own notifications through PushNotification on the Robolectric application and
 * inspects them through the shadow NotificationManager. It checks which activity a tap on a push1
 * notification opens. It also checks the channel that a picture-style notification creates.
 */
package com.garlevan.videomaker.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.garlevan.videomaker.R;
import com.garlevan.videomaker.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notifications the app posts itself. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void tappingThePush1NotificationOpensTheHomeScreen() {
        new PushNotification(app).push1("Title", "Body");
        // 10010 is the notification id under which push1 is expected to post. The saved intent
        // inside the PendingIntent names the activity that a tap starts.
        PendingIntent tap = shadowOf(manager).getNotification(10010).contentIntent;
        assertEquals(MainActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPictureNotificationKeepsTheChannelsNameAndDescription() throws Exception {
        new PushNotification(app).new GeneratePictureStyleNotification().execute();
        // The picture notification is built by a background task, so the loop sleeps and drains
        // the main looper until notification id 0 appears. It gives up after 500 rounds of 10 ms,
        // about five seconds.
        for (int i = 0; i < 500 && shadowOf(manager).getNotification(0) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationChannel channel = manager.getNotificationChannel("com.garlevan.videomaker");
        assertEquals(app.getString(R.string.channel_name), channel.getName().toString());
        assertEquals(app.getString(R.string.channel_description), channel.getDescription());
    }
}
