package com.rampo.updatechecker;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Stand-in for the UpdateChecker library, which no registry serves. It reaches no app store: the
 * store knows no version, so every check answers up to date, unless a test's own call to
 * setStoreVersion gives the store a newer version than the installed one.
 */
public class UpdateChecker {

	private static Activity activity;
	private static UpdateCheckerResult result;
	private static Store store = Store.GOOGLE_PLAY;
	private static String storeVersion;

	public UpdateChecker(Activity activity, UpdateCheckerResult result) {
		UpdateChecker.activity = activity;
		UpdateChecker.result = result;
	}

	public static void setStore(Store store) {
		// Stored but never read by start, while the library checks the store chosen here.
		UpdateChecker.store = store;
	}

	/**
	 * The version the store offers; null means it offers none.
	 */
	public static void setStoreVersion(String version) {
		storeVersion = version;
	}

	/**
	 * Compares the store's version with the installed one and tells the result.
	 */
	public static void start() {
		String installed;
		try {
			installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Answers synchronously; the library checks the store in the background.
		if (storeVersion != null && isNewer(storeVersion, installed)) {
			result.foundUpdateAndShowIt(storeVersion);
		} else {
			result.upToDate(installed);
		}
	}

	/**
	 * Compares dotted versions part by part as numbers, so 2.1.10 is newer than 2.1.9.
	 */
	private static boolean isNewer(String candidate, String installed) {
		String[] a = candidate.split("\\.");
		String[] b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
