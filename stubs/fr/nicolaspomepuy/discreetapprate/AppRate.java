package fr.nicolaspomepuy.discreetapprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the DiscreetAppRate library, which no registry serves. It counts the launches and,
 * from the count given to initialLaunchCount on, shows a plain prompt to rate the app.
 */
public class AppRate {

	private static final String PREFS = "app_rate_stand_in";
	private static final String KEY_COUNT = "launch_count";

	private final Activity activity;
	private int initialLaunchCount;

	private AppRate(Activity activity) {
		this.activity = activity;
	}

	public static AppRate with(Activity activity) {
		return new AppRate(activity);
	}

	/**
	 * Installs a handler for uncaught exceptions that logs them and hands them on to the handler
	 * that was there before.
	 */
	public static void initExceptionHandler(Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				Log.e("AppRate", "Uncaught exception", throwable);
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}

	public AppRate initialLaunchCount(int initialLaunchCount) {
		this.initialLaunchCount = initialLaunchCount;
		return this;
	}

	/**
	 * Counts this launch and shows the prompt once the count reaches initialLaunchCount.
	 */
	public void checkAndShow() {
		SharedPreferences preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int count = preferences.getInt(KEY_COUNT, 0) + 1;
		preferences.edit().putInt(KEY_COUNT, count).commit();
		if (count >= initialLaunchCount) {
			// This stub shows a modal AlertDialog on every launch from that count on, while
			// DiscreetAppRate shows a small bar at the bottom of the activity.
			new AlertDialog.Builder(activity)
					.setMessage("Rate this app?")
					.setPositiveButton("Rate", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName()))))
					.setNegativeButton("Later", null)
					.show();
		}
	}
}
