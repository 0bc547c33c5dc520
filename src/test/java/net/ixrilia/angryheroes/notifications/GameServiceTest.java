package net.ixrilia.angryheroes.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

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
import org.robolectric.shadows.ShadowAlarmManager;

import server.GameServer;

/** The jobs of the polling service, run as the game runs them against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
	private Path folder;
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		folder = Files.createTempDirectory("server");
		server = new GameServer(folder);
		Host.install();
		Robolectric.buildActivity(GameActivity.class).setup();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void reply(String file, String json) throws Exception {
		Files.write(folder.resolve(file), json.getBytes(StandardCharsets.UTF_8));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
	}

	@Test
	public void startServiceInitsTheSessionAndArmsTheAlarmFromTheTimers() throws Exception {
		reply("init.json", "{\"type\":\"init\",\"vars\":{\"init\":{\"hs\":\"h1\","
				+ "\"current_user\":{\"user\":{\"quest_timer\":30}}}}}");
		GameNotification.startService(server.url(), "dev", true, "me@x.org", "pw");
		Host.runStartedServices();

		assertEquals(List.of("GET /init/?device_ID=dev&type=mail&mail=me@x.org&password=pw"), server.requests);
		assertEquals("h1", GameService.SESSION_HS);
		assertEquals(35000, alarm().interval);
	}
}
