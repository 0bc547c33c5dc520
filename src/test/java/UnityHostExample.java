/*
 * Drives one pass of the plug-in under Robolectric against a GameServer that serves files from a
 * folder, printing what each step produced instead of asserting it. Host.install runs first so the
 * plug-in's async work lands on Host's executor, and the GameActivity is built before any plug-in
 * call. Service starts, alarm firings and notification taps are only recorded by Robolectric, so
 * each is handed to Host to run to its end.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsavel.unity.FacebookMediator;

import java.nio.file.Paths;

import net.ixrilia.angryheroes.Host;
import net.ixrilia.angryheroes.notifications.GameNotification;
import net.ixrilia.angryheroes.plugin.CustomWebView;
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
		// When server.dir is unset the folder is stubs/server, relative to the working directory;
		// the server is stopped at the end.
		GameServer server = new GameServer(Paths.get(System.getProperty("server.dir", "stubs/server")));
		Host.install();
		Application app = RuntimeEnvironment.getApplication();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		GameNotification.startService(server.url(), "device-1", true, "player@example.com", "secret");
		Host.runStartedServices();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// peekNextScheduledAlarm gives null when no alarm is set, so this line fails with a
		// NullPointerException if the init did not arm one.
		System.out.println("alarm interval after init: " + alarms.peekNextScheduledAlarm().interval + " ms");

		Host.fire(alarms.peekNextScheduledAlarm().operation);
		System.out.println("alarm interval after poll: " + alarms.peekNextScheduledAlarm().interval + " ms");
		// Each posted notification is tapped through its contentIntent; getActiveNotification
		// afterwards shows what the tap handed to the game.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			Host.fire(n.contentIntent);
		}
		System.out.println("getActiveNotification: " + GameNotification.getActiveNotification());

		FacebookMediator facebook = new FacebookMediator();
		facebook.initialize("1234");
		facebook.setResultDelegate("FacebookHandler", "OnResult");
		facebook.setAccessToken("token-1");
		// An expiry one hour (3600000 ms) ahead keeps the stub's session valid, so authorize
		// completes; after logout clears the token the same call is cancelled.
		facebook.setAccessExpires(System.currentTimeMillis() + 3600000);
		facebook.authorize(0, new String[] {"email"});
		System.out.println("facebook authorize: " + facebook.getResult());
		facebook.request("me/friends", new String[] {"fields", "name", "limit", "10"}, "GET");
		System.out.println("facebook request: " + facebook.getResult());
		facebook.dialog("feed", new String[] {"link", server.url()});
		System.out.println("facebook dialog: " + facebook.getResult());
		facebook.logout();
		facebook.authorize(0, new String[] {"email"});
		System.out.println("facebook authorize after logout: " + facebook.getResult());

		CustomWebView web = new CustomWebView(game, server.url() + "blank/", new WebViewClient());
		web.show();
		System.out.println("web dialog showing: " + web.isShowing() + ", loaded " + loadedUrl(web.getWindow().getDecorView()));

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("UnitySendMessage: " + item.msg);
		}
		server.stop();
	}

	/**
	 * Depth-first: the first WebView found gives its last loaded URL; null when the tree holds no
	 * WebView.
	 */
	private static String loadedUrl(View view) {
		if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String url = loadedUrl(((ViewGroup) view).getChildAt(i));
			if (url != null) return url;
		}
		return null;
	}
}
