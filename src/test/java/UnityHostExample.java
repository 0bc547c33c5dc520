import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.nio.file.Paths;

import net.ixrilia.angryheroes.Host;
import net.ixrilia.angryheroes.notifications.GameNotification;
import net.ixrilia.angryheroes.plugin.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

/**
 * The start: plays the Unity game's part against the stand-in server in -Dserver.dir
 * (stubs/server by default). Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		GameServer server = new GameServer(Paths.get(System.getProperty("server.dir", "stubs/server")));
		Host.install();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(GameActivity.class).setup();

		GameNotification.startService(server.url(), "device-1", true, "player@example.com", "secret");
		Host.runStartedServices();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		System.out.println("alarm interval after init: " + alarms.peekNextScheduledAlarm().interval + " ms");

		alarms.peekNextScheduledAlarm().operation.send();
		Host.settle();
		Host.runStartedServices();
		System.out.println("alarm interval after poll: " + alarms.peekNextScheduledAlarm().interval + " ms");
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			n.contentIntent.send();
			Host.settle();
			Host.runStartedServices();
		}
		System.out.println("getActiveNotification: " + GameNotification.getActiveNotification());

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("UnitySendMessage: " + item.msg);
		}
		server.stop();
	}
}
