/*
 * Runs the polling service's jobs end to end against a GameServer on a fresh temp folder per test.
 * reply() writes the file the server will answer with and must come before the poll that reads it;
 * start() writes INIT, asks the plug-in to start the service and lets Host run it; poll() fires
 * the repeating alarm. server.requests records every request line, so tests count and inspect the
 * calls made.
 */
package net.ixrilia.angryheroes.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.ixrilia.angryheroes.Host;
import net.ixrilia.angryheroes.plugin.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import server.GameServer;

/** The jobs of the polling service, run as the game runs them against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
	/**
	 * Init reply: hs h1 becomes GameService.SESSION_HS, and with quest_timer 30 the alarm interval
	 * after start is 35000 ms.
	 */
	private static final String INIT = "{\"type\":\"init\",\"vars\":{\"init\":{\"hs\":\"h1\","
			+ "\"current_user\":{\"user\":{\"quest_timer\":30}}}}}";
	/**
	 * One kind 1 event named Rogue, posted as "Rogue attacked you" under notification id 1.
	 */
	private static final String EVENT = "{\"current_user\":{\"user\":{}},"
			+ "\"last_events\":[{\"event\":{\"kind\":1,\"name\":\"Rogue\"}}]}";

	private final Application app = RuntimeEnvironment.getApplication();
	private Path folder;
	private GameServer server;
	private ActivityController<GameActivity> game;

	@Before
	public void setUp() throws Exception {
		folder = Files.createTempDirectory("server");
		server = new GameServer(folder);
		Host.install();
		game = Robolectric.buildActivity(GameActivity.class).setup();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void reply(String file, String json) throws Exception {
		Files.write(folder.resolve(file), json.getBytes(StandardCharsets.UTF_8));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void start() throws Exception {
		reply("init.json", INIT);
		// The email and password hold +, @ and &, so the init query shows them URL-encoded as %2B,
		// %40 and %26.
		GameNotification.startService(server.url(), "dev", true, "me+1@x.org", "p&w");
		Host.runStartedServices();
	}

	/** The repeating alarm goes off. */
	private void poll() throws Exception {
		Host.fire(alarm().operation);
	}

	private String lastRequest() {
		return server.requests.get(server.requests.size() - 1);
	}

	@Test
	public void startServiceInitsTheSessionAndArmsTheAlarmFromTheTimers() throws Exception {
		start();

		assertEquals(List.of("GET /init/?device_ID=dev&type=mail&mail=me%2B1%40x.org&password=p%26w"), server.requests);
		assertEquals("h1", GameService.SESSION_HS);
		assertEquals(35000, alarm().interval);
	}

	@Test
	public void pollSendsTheSessionOrTheGamesHashAndPostsTheEvent() throws Exception {
		start();
		reply("blank.json", EVENT);
		poll();
		String blank = server.url() + "blank/";
		// cw is GetHash of the blank URL with the packet counter; the first poll uses 1, and after
		// setPacketInc(7) the next uses 8.
		assertEquals("GET /blank/?hs=h1&cw=" + new GameService().GetHash(blank, 1), lastRequest());
		// Pins GetHash's output for a fixed input, so a change to the hashing fails here.
		assertEquals("8a8bb7cd343aa2ad99b7d762030857a2", new GameService().GetHash("a", 1));
		assertEquals("Rogue attacked you",
				notifications().getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		GameNotification.setSessionHS("g1");
		GameNotification.setPacketInc(7);
		poll();
		assertEquals("GET /blank/?hs=g1&cw=" + new GameService().GetHash(blank, 8), lastRequest());
	}

	@Test
	public void aReplyThatIsNoJsonObjectIsIgnored() throws Exception {
		start();
		// A body that is no JSON object posts nothing and leaves the interval at
		// GameService.INTERVAL.
		reply("blank.json", "<html>Service unavailable</html>");
		poll();
		assertTrue(lastRequest().startsWith("GET /blank/"));
		assertEquals(0, notifications().size());
		assertEquals(GameService.INTERVAL, alarm().interval);
	}

	@Test
	public void refusedInitResetsTheSessionOrWithErrorIdTurnsTheServiceOff() throws Exception {
		// errorID 1 leaves the session inactive, so the next poll sends init again; errorID 11015
		// on that init turns isEnableService off, after which a poll sends nothing and no alarm
		// remains.
		reply("init.json", "{\"vars\":{\"errorID\":1}}");
		GameNotification.startService(server.url(), "dev", true, "me@x.org", "pw");
		Host.runStartedServices();
		assertFalse(GameService.SESSION_IS_ACTIVE);

		reply("init.json", "{\"vars\":{\"errorID\":11015}}");
		poll();
		assertEquals(2, server.requests.size());
		assertTrue(lastRequest().startsWith("GET /init/"));
		assertFalse(app.getSharedPreferences("NotificationPrefs", 0).getBoolean("isEnableService", true));

		poll();
		assertEquals(2, server.requests.size());
		assertNull(alarm());
	}

	@Test
	public void tappingANotificationHandsItToTheGame() throws Exception {
		start();
		reply("blank.json", EVENT);
		poll();
		// The second event reuses notification id 1, so only Kim's is left to tap;
		// getActiveNotification gives kind^event JSON once, then an empty string.
		reply("blank.json", EVENT.replace("Rogue", "Kim"));
		poll();
		Host.fire(notifications().getNotification(1).contentIntent);

		assertEquals(0, notifications().size());
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		assertEquals("ServerHandler.SetIncrement(-1)", unity.get(unity.size() - 1).msg);
		Intent reopen = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("reopen", reopen.getStringExtra("reopen"));
		assertEquals("1^{\"kind\":1,\"name\":\"Kim\"}", GameNotification.getActiveNotification());
		assertEquals("", GameNotification.getActiveNotification());

		// With the activity destroyed, the tap launches GameActivity without the reopen extra.
		game.destroy();
		poll();
		Host.fire(notifications().getNotification(1).contentIntent);
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
		assertNull(launch.getStringExtra("reopen"));
	}

	@Test
	public void stopServiceCancelsTheAlarm() throws Exception {
		start();
		// The stop is only recorded until runStartedServices destroys the service; after that no
		// alarm remains.
		GameNotification.stopService();
		Host.runStartedServices();
		assertNull(alarm());
	}

	@Test
	public void resetStartInitFlagPollsWithTheGamesHashInsteadOfInit() throws Exception {
		GameNotification.setSessionHS("g1");
		reply("blank.json", EVENT);
		GameNotification.startService(server.url(), "dev", true, "me@x.org", "pw");
		// Called after startService but before the service runs, it makes the first request a
		// blank poll with the game's hash g1 instead of init.
		GameNotification.ResetStartInitFlag();
		Host.runStartedServices();
		assertEquals(1, server.requests.size());
		assertTrue(lastRequest().startsWith("GET /blank/?hs=g1&"));
	}
}
