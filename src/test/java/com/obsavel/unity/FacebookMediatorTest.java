/*
 * Checks how FacebookMediator reports each Facebook call to the game's scripts, using the stub
 * Facebook, which completes only with a valid session. setUp builds a GameActivity, which sets
 * UnityPlayer.currentActivity, before creating the mediator and naming FacebookHandler.OnResult as
 * where results go; sent() then reads that delivery back from the Unity log.
 */
package com.obsavel.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.ixrilia.angryheroes.plugin.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Facebook calls that the game's scripts make, each result read where the game gets it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookMediatorTest {
	private FacebookMediator facebook;

	@Before
	public void setUp() {
		Robolectric.buildActivity(GameActivity.class).setup();
		facebook = new FacebookMediator();
		facebook.initialize("1234");
		facebook.setResultDelegate("FacebookHandler", "OnResult");
	}

	/** What the game's scripts received last. */
	private String sent() {
		// Throws IndexOutOfBoundsException when nothing has been sent yet; every test sends before
		// calling it.
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		return unity.get(unity.size() - 1).msg;
	}

	private void signIn(long expires) {
		facebook.setAccessToken("token-1");
		facebook.setAccessExpires(expires);
	}

	@Test
	public void authorizeCompletesOnlyWithAValidSession() {
		facebook.authorize(0, new String[] {"email"});
		assertEquals("FacebookHandler.OnResult(cancelled)", sent());

		// A token whose expiry is one second past counts as no session in the stub, so authorize
		// is cancelled just as with no token at all.
		signIn(System.currentTimeMillis() - 1000);
		assertFalse(facebook.isSessionValid());
		facebook.authorize(0, new String[] {"email"});
		assertEquals("FacebookHandler.OnResult(cancelled)", sent());

		signIn(System.currentTimeMillis() + 60000);
		facebook.authorize(0, new String[] {"email"});
		assertEquals("FacebookHandler.OnResult(completed)", sent());
		assertTrue(facebook.isCompleted());
		assertEquals("completed", facebook.getResult());
	}

	@Test
	public void requestSendsTheGraphReplyOrError() throws Exception {
		// With no session the stub's request throws FacebookError, which reaches the game as the
		// word error.
		facebook.request("me/friends", new String[] {"fields", "name"}, "GET");
		assertEquals("FacebookHandler.OnResult(error)", sent());

		// An expiry of 0 never lapses in the stub, so the session stays valid.
		signIn(0);
		// The trailing "limit" has no value and is dropped, so params holds only fields and has
		// length 1.
		facebook.request("me/friends", new String[] {"fields", "name", "limit"}, "GET");
		JSONObject reply = new JSONObject(facebook.getResult());
		assertEquals("me/friends", reply.getString("path"));
		assertEquals("name", reply.getJSONObject("params").getString("fields"));
		assertEquals(1, reply.getJSONObject("params").length());
		assertEquals("FacebookHandler.OnResult(" + facebook.getResult() + ")", sent());
	}

	@Test
	public void dialogCompletesOnlyWithAValidSession() {
		facebook.dialog("feed", new String[] {"link", "http://127.0.0.1/"});
		assertEquals("FacebookHandler.OnResult(cancelled)", sent());
		signIn(0);
		facebook.dialog("feed", new String[] {"link", "http://127.0.0.1/"});
		assertEquals("FacebookHandler.OnResult(completed)", sent());
	}

	@Test
	public void logoutEndsTheSession() {
		signIn(0);
		assertTrue(facebook.isSessionValid());
		assertEquals("token-1", facebook.getAccessToken());
		facebook.logout();
		assertFalse(facebook.isSessionValid());
		assertNull(facebook.getAccessToken());
		assertEquals(0, facebook.getAccessExpires());
	}
}
