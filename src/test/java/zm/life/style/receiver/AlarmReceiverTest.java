/*
 * Sends two broadcasts to AlarmReceiver with distinct actions and notifyID extras. It checks that
 * each posts its own notification with the drink-reminder title and text, and that tapping
 * notification 4 opens DrinkplanActivity.
 */
package zm.life.style.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zm.life.style.AppTestBase;
import zm.life.style.ui.DrinkplanActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest extends AppTestBase {

	@Test
	public void alarmPostsTheReminderThatOpensTheReminderList() {
		Context app = RuntimeEnvironment.getApplication();
		// The notifyID becomes the notification id, so ids 2 and 4 give two notifications and id 4
		// can be looked up below.
		for (int id : new int[] {2, 4}) {
			app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("NOTIFICATION" + id).putExtra("notifyID", id));
		}
		// Broadcasts are delivered on the main looper; idling it runs onReceive for both.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(manager).size());
		Notification n = shadowOf(manager).getNotification(4);
		assertEquals("饮水提醒", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("亲~又到了饮水时间，不要忘记饮水~", n.extras.getString(Notification.EXTRA_TEXT));
		// Reads the intent that was wrapped into the notification's PendingIntent.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DrinkplanActivity.class.getName(), tap.getComponent().getClassName());
	}
}
