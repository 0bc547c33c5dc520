/*
 * Exercises the plug-in's static entry points: the boot and install-referrer receivers and the
 * device queries the game's scripts call. broadcast() idles the main looper after sending, so the
 * receivers have run before anything is asserted. Static plug-in state such as
 * GameService.SESSION_IS_ACTIVE and GameNotification's activity keeps its value across tests, so
 * each test sets what it relies on.
 */
package net.ixrilia.angryheroes.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;

import net.ixrilia.angryheroes.plugin.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The receivers and the device queries that the game's scripts call. */
@RunWith(RobolectricTestRunner.class)
public class GameNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsTheServiceOnlyWhenEnabledAndNoSessionIsActive() {
		GameService.SESSION_IS_ACTIVE = false;
		// No isEnableService preference is stored yet, so boot starts nothing.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());

		app.getSharedPreferences("NotificationPrefs", 0).edit().putBoolean("isEnableService", true).commit();
		// Enabled but with a session active still starts nothing; only enabled and inactive starts
		// GameService.
		GameService.SESSION_IS_ACTIVE = true;
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());

		GameService.SESSION_IS_ACTIVE = false;
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(GameService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theInstallReferrerIsKeptForTheGameAndItsFileCleared() throws Exception {
		// Right after install: the game has not run, so the plug-in has no activity yet.
		Field activity = GameNotification.class.getDeclaredField("_activity");
		activity.setAccessible(true);
		activity.set(null, null);
		UnityPlayer.currentActivity = null;
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));

		// The referral is read only once an activity exists, showing the receiver kept it without
		// one.
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals("utm_source=friend", GameNotification.getReferral());

		File ref = new File(Environment.getExternalStorageDirectory(), "agref.txt");
		ref.getParentFile().mkdirs();
		// createNewFile returns true only if agref.txt did not exist, so the file clearReferral
		// deletes is the one made here.
		assertTrue(ref.createNewFile());
		GameNotification.clearReferral();
		assertFalse(ref.exists());
	}

	@Test
	public void deviceQueriesAnswerFromThePackageManager() {
		Activity game = Robolectric.buildActivity(GameActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite/5"))).setup().get();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Two resolvers for a text/html send give getMailClients 2; one for an smsto: view gives
		// checkSMSEnable 1.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), new ResolveInfo());
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), new ResolveInfo());
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:xxxxxxxxxxxxxxxxxxxxxxxxxxx")),
				new ResolveInfo());

		assertEquals(2, GameNotification.getMailClients());
		assertEquals(1, GameNotification.checkSMSEnable());
		// getStartIntent answers with the data URI the activity was launched with.
		assertEquals("game://invite/5", GameNotification.getStartIntent());
		assertFalse(GameNotification.isExternal());
		// Setting FLAG_EXTERNAL_STORAGE on the package's application info turns isExternal true.
		pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		assertTrue(GameNotification.isExternal());

		GameNotification.sendEmail("Invite", "<b>Join me</b>");
		// sendEmail starts a chooser from the game activity, with the mail intent carrying subject
		// and HTML text inside EXTRA_INTENT.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Invite", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("<b>Join me</b>", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void isInstalledFromMarketOnlyForThePlayStore() {
		Robolectric.buildActivity(GameActivity.class).setup();
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		assertTrue(GameNotification.isInstalledFromMarket());
		// Any installer other than com.android.vending gives false.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.sideloader");
		assertFalse(GameNotification.isInstalledFromMarket());
	}
}
