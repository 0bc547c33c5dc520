/*
 * Feeds server states straight to NotificationParser and reads the one notification it may post,
 * always under id 1. The parser keeps what it saw between calls: an init parse (withInit true)
 * records a baseline and posts nothing, and later states are judged against it, so the order of
 * calls in each test matters.
 */
package net.ixrilia.angryheroes.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The rules by which a server state becomes a notification and the next poll interval. */
@RunWith(RobolectricTestRunner.class)
public class NotificationParserTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Parses a state whose current_user.user is the given fields, and returns what it posted. */
	private String parse(String user, String rest, boolean withInit) {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// All notifications are cancelled just before this, so anything read back was posted by
		// this parse.
		NotificationParser.ParseNotification("{\"current_user\":{\"user\":{" + user + "}}" + rest + "}", app, withInit);
		if (notifications.size() == 0) return null;
		return notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void aStatThatReachesItsMaxAfterBeingBelowNotifiesOnce() {
		// Fights already at max in the init post nothing; they must drop below (3) and return to
		// 10 to post once, and life follows the same rule.
		assertEquals(null, parse("\"fights\":10,\"max_fights\":10,\"life\":1,\"max_life\":50", "", true));
		assertEquals(null, parse("\"fights\":3,\"max_fights\":10,\"life\":1,\"max_life\":50", "", false));
		assertEquals("Your fights are restored", parse("\"fights\":10,\"max_fights\":10,\"life\":1,\"max_life\":50", "", false));
		assertEquals("Your life is restored", parse("\"fights\":10,\"max_fights\":10,\"life\":50,\"max_life\":50", "", false));
		assertEquals(null, parse("\"fights\":10,\"max_fights\":10,\"life\":50,\"max_life\":50", "", false));
	}

	@Test
	public void initTakesTheMessageCountAsItsBaseline() {
		// The init count 5 is the baseline: 4 posts nothing, 6 posts, and 6 again posts nothing as
		// the baseline has moved to 6.
		assertEquals(null, parse("\"new_message_count\":5", "", true));
		assertEquals(null, parse("\"new_message_count\":4", "", false));
		assertEquals("You have new messages", parse("\"new_message_count\":6", "", false));
		assertEquals(null, parse("\"new_message_count\":6", "", false));
	}

	@Test
	public void theWheelIsReadyOnceItsCooldownHasPassed() {
		long before = System.currentTimeMillis();
		// With last play 500 and server time 1000, nextWheel is stored as the current time plus
		// 85900000 ms; the bounds allow for the clock moving during the call.
		assertEquals(null, parse("\"wheel_last_play_time\":500", ",\"time\":1000", true));
		long next = NotificationParser.GetLongValue("nextWheel", 0L);
		assertTrue(next >= before + 85900000L && next <= System.currentTimeMillis() + 85900000L);
		assertEquals(null, parse("", "", false));

		// A nextWheel already past posts the wheel once; the repeat posts nothing.
		NotificationParser.SetLongValue("nextWheel", before - 1);
		assertEquals("The fortune wheel is ready", parse("", "", false));
		assertEquals(null, parse("", "", false));

		// With time 86500 the init posts nothing, and neither does the parse after it.
		assertEquals(null, parse("\"wheel_last_play_time\":500", ",\"time\":86500", true));
		assertEquals(null, parse("", "", false));
	}

	@Test
	public void anEventComesFirstAndTheScanStopsAtTheFirstPosted() {
		parse("\"fights\":1,\"max_fights\":10,\"life\":1,\"max_life\":50", "", true);
		// The kind 7 event in last_events posts nothing, so the scan reaches init_events and posts
		// Ann, read from user_name; Bob and the restored stats are skipped.
		assertEquals("Ann attacked you", parse("\"fights\":10,\"max_fights\":10,\"life\":50,\"max_life\":50",
				",\"last_events\":[{\"event\":{\"kind\":7,\"name\":\"Kim\"}}],\"init_events\":["
						+ "{\"event\":{\"kind\":1,\"user_name\":\"Ann\"}},{\"event\":{\"kind\":1,\"name\":\"Bob\"}}]", false));

		parse("\"fights\":1,\"max_fights\":10,\"life\":1,\"max_life\":50,\"new_message_count\":0", "", true);
		// With no event, restored fights win over a new message.
		assertEquals("Your fights are restored",
				parse("\"fights\":10,\"max_fights\":10,\"life\":50,\"max_life\":50,\"new_message_count\":1", "", false));
	}

	@Test
	public void eachShorterTimerReplacesTheIntervalWithAMargin() {
		// With no timers the interval stays GameService.INTERVAL.
		assertEquals(GameService.INTERVAL, NotificationParser.ParseNotification("{}", app, false));
		assertEquals(GameService.INTERVAL, NotificationParser.ParseNotification("{\"current_user\":{\"user\":{}}}", app, false));
		// The shortest timer, quest_timer 30, sets the interval at 37000 ms.
		assertEquals(37000, NotificationParser.ParseNotification("{\"current_user\":{\"user\":{\"guard_timer\":120,"
				+ "\"quest_timer\":30,\"shrooms_cave_timer\":32,\"fight_timer\":400}}}", app, false));
	}
}
