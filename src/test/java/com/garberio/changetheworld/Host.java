/*
 * Drives work that Robolectric leaves queued: services the app started, main-thread tasks and the
 * passing of time, and it also starts and stops PetitionSite. waitFor combines these in one loop,
 * so callers use it instead of calling runServices or the looper themselves.
 */
package com.garberio.changetheworld;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import site.PetitionSite;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app beyond Robolectric's own part: it runs the services that the app
 * starts, and lets time pass until something shows. It also starts the site stand-in.
 */
public class Host {

	/**
	 * Static, so one site serves every test in the JVM until stopSite is called.
	 */
	private static PetitionSite site;

	/**
	 * Starts the site stand-in unless it runs already.
	 */
	public static void startSite() throws Exception {
		if (site == null) {
			site = PetitionSite.start();
		}
	}

	/**
	 * Takes the site down, as when it can't be reached.
	 */
	public static void stopSite() {
		site.stop();
		site = null;
	}

	/**
	 * Runs each service that the app started, as Android would, until none is left.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		Intent intent;
		// Started services queue up in the shadow application. A service that starts another adds
		// to the queue, and the loop picks that one up as well.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
			// Each service runs to completion on this thread: create, one handleIntent, then
			// destroy.
			Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
		}
	}

	/**
	 * Runs the services and the main thread until the condition holds, for 20 seconds at most.
	 */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			runServices();
			// Moves the main looper's clock forward by 100 ms and runs whatever falls due, such as
			// delayed posts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			// The real-time pause lets background threads make progress between rounds.
			Thread.sleep(20);
		}
		throw new AssertionError("Timed out");
	}
}
