/*
 * Test harness whose static executor and running service are shared by every call in a test, so
 * install must reset them first. fire sends an intent, settle runs the queued work, and
 * runStartedServices applies recorded stops and then starts, settling after each start.
 */
package net.ixrilia.angryheroes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import net.ixrilia.angryheroes.notifications.GameService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays Android's part where Robolectric only records: it stops and starts the service as the
 * plug-in asked and runs the plug-in's async work to its end.
 */
public final class Host {
	/**
	 * Holds AsyncTask work until runAll, so nothing runs behind the test's back.
	 */
	private static final PausedExecutorService TASKS = new PausedExecutorService();
	private static ServiceController<GameService> running;

	/** Once a test, before the plug-in's first AsyncTask. */
	public static void install() {
		ShadowPausedAsyncTask.overrideExecutor(TASKS);
		running = null;
	}

	/** Runs the background work and the main looper until neither has anything left. */
	public static void settle() {
		// Repeats because looper callbacks can queue background work and finished tasks post back
		// to the looper; it ends once a runAll ran nothing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (TASKS.runAll() > 0);
	}

	/**
	 * As Android does: a stop destroys the running GameService; a start creates one where none runs,
	 * then hands it the intent.
	 */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStoppedService() != null) {
			if (running != null) running.destroy();
			running = null;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (running == null) running = Robolectric.buildService(GameService.class, intent).create();
			// Every start uses flags 0 and startId 1.
			running.withIntent(intent).startCommand(0, 1);
			settle();
		}
	}

	/** An alarm going off or a tap on a notification: Android sends the intent and does what follows. */
	public static void fire(PendingIntent operation) throws PendingIntent.CanceledException {
		operation.send();
		settle();
		runStartedServices();
	}
}
