/*
 * Keeps two first-run facts in the app's default SharedPreferences and builds the GET that asks
 * the site for a listing as JSON. Both checks read the same preferences through getPreferences.
 * checkFirstTime also writes, so how often and when it is called matters, while checkLangSelected
 * only reads.
 */
package com.garberio.changetheworld;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Helpers for the first start and for the site's requests.
 */
public class AppUtils {

	private static final String KEY_LANG = "key_lang";
	private static final String KEY_FIRST_TIME = "IS_FIRST_TIME";

	/**
	 * True while no language has been stored under key_lang yet, so one must be defined.
	 */
	public static boolean checkLangSelected(Context context) {
		return !getPreferences(context).contains(KEY_LANG);
	}

	/**
	 * True only on the first start of the app. That start is stored, so later calls give false.
	 */
	public static boolean checkFirstTime(Context context) {
		SharedPreferences preferences = getPreferences(context);
		boolean firstTime = preferences.getBoolean(KEY_FIRST_TIME, true);
		if (firstTime) {
			// commit writes at once, so a second call right after already reads false.
			preferences.edit().putBoolean(KEY_FIRST_TIME, false).commit();
		}
		return firstTime;
	}

	/**
	 * A GET of a listing as the site's own page asks for it: with the session cookie and as an
	 * XMLHttpRequest, so the site answers with JSON instead of the page.
	 */
	public static HttpGet prepareHttpGetChange(String baseUrl, String changeUrl, String cookie) {
		// The two parts are joined as given, with no slash added between them.
		HttpGet httpGet = new HttpGet(baseUrl + changeUrl);
		httpGet.setHeader("Cookie", cookie);
		httpGet.setHeader("X-Requested-With", "XMLHttpRequest");
		httpGet.setHeader("Accept", "application/json");
		return httpGet;
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
