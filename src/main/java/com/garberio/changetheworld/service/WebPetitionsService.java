/*
 * Builds the petition lists for the language stored in preferences by scraping the site's listing
 * endpoints and passing each petition id it finds to downloadFromId. onHandleIntent sets langPath,
 * builds the base URL and gets one cookie. It then calls getPetitions once for the requested list
 * type, or three times when no type is given. getPetitions fetches the listing through getData
 * with that cookie, reads the JSON "html" field with Jsoup and collects the data-id of every
 * li.petition. Around each list it sends local broadcasts: STARTED first, then FINISHED, or FAIL
 * if any step throws.
 */
package com.garberio.changetheworld.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garberio.changetheworld.AppUtils;
import com.garberio.changetheworld.R;
import com.garberio.changetheworld.broadcasts.IntentExtras;
import com.garberio.changetheworld.config.Config;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebPetitionsService extends BaseUpdatePetitionService {

	@Override
	protected void onHandleIntent(Intent intent) {

		// For any language other than "en" the code is appended as a path segment, so "es" turns
		// BASE_URL into BASE_URL + "/es".
		String BASE_URL = getResources().getString(R.string.base_url);

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Falls back to the first entry of languages_codes when "key_lang" is unset; stored in a
		// field because getPetitions reads it for every id.
		langPath = mPrefs.getString("key_lang", getResources().getStringArray(R.array.languages_codes)[0]);

		if (!langPath.equals("en")) {
			BASE_URL = BASE_URL + "/" + langPath;
		}

		// This value is only used for the cookie request; every branch below overwrites it before
		// fetching.
		String urlChange = "/peticiones?view=today&page=1&hash=today&hash_prefix=today&first_request=true&list_type=default";


		// One cookie serves all list requests in this call; when none is found it is "" and the
		// requests still go out.
		String cookie = getCookie(BASE_URL, urlChange);

		try {

			// With EXTRA_TYPE only that list is refreshed; without extras all three are refreshed
			// in the order most recent, popular, recommended.
			if (intent.getExtras() != null && intent.getExtras().containsKey(WebPetitionsService.EXTRA_TYPE)) {
				String type = intent.getExtras().getString(WebPetitionsService.EXTRA_TYPE, null);
				// An unknown name makes valueOf throw, and a null extra makes it throw
				// NullPointerException; the outer catch only prints it, so no broadcast is sent. A
				// constant other than the three checked fetches nothing.
				Config.TYPES configType = Config.TYPES.valueOf(type);

				if (configType == Config.TYPES.MOST_RECENT) {
					urlChange = "/peticiones?view=most-recent&page=1&hash=most-recent&hash_prefix=most-recent&first_request=true&list_type=default";
					getPetitions(BASE_URL, urlChange, cookie, Config.TYPES.MOST_RECENT);
				} else if (configType == Config.TYPES.POPULAR) {
					urlChange = "/peticiones?view=today&page=1&hash=today&hash_prefix=today&first_request=true&list_type=default";
					getPetitions(BASE_URL, urlChange, cookie, Config.TYPES.POPULAR);
				} else if (configType == Config.TYPES.RECOMMENDED) {
					urlChange = "/peticiones?view=recommended&hash=featured&hash_prefix=&first_request=true&list_type=default";
					getPetitions(BASE_URL, urlChange, cookie, Config.TYPES.RECOMMENDED);
				}
			}
			else {
				urlChange = "/peticiones?view=most-recent&page=1&hash=most-recent&hash_prefix=most-recent&first_request=true&list_type=default";
				getPetitions(BASE_URL, urlChange, cookie, Config.TYPES.MOST_RECENT);
				urlChange = "/peticiones?view=today&page=1&hash=today&hash_prefix=today&first_request=true&list_type=default";
				getPetitions(BASE_URL, urlChange, cookie, Config.TYPES.POPULAR);
				urlChange = "/peticiones?view=recommended&hash=featured&hash_prefix=&first_request=true&list_type=default";
				getPetitions(BASE_URL, urlChange, cookie, Config.TYPES.RECOMMENDED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * The action is "ACTION_UPDATED." plus the type name, such as "ACTION_UPDATED.POPULAR". The
	 * result travels as an ordinal, so receivers depend on the declaration order of RESULTS.
	 */
	private void sendBroadCast(IntentExtras.RESULTS result, String type) {
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);

		Intent intent = new Intent("ACTION_UPDATED." + type);
		intent.putExtra("RESULT", result.ordinal());
		broadcaster.sendBroadcast(intent);
	}

	public void getPetitions(String BASE_URL, String urlChange, String cookie, Config.TYPES petitionType) {
		try {
			sendBroadCast(IntentExtras.RESULTS.STARTED, String.valueOf(petitionType));
			// getData returns "" on a network error, so the JSONObject constructor throws and the
			// FAIL broadcast follows.
			String sData = getData(BASE_URL, urlChange, cookie);
			JSONObject jsonObject = new JSONObject(sData);

			// getString throws when "html" is missing, which also ends in FAIL.
			String htmlStuff = jsonObject.getString("html");

			Document root = Jsoup.parse(htmlStuff);

			List<String> ids = new ArrayList<String>();

			Elements content = root.select("li.petition");
			for (Element element : content) {
				// Jsoup's attr returns "" for a missing attribute, so an li without data-id adds
				// an empty id.
				String id = element.attr("data-id");
				ids.add(id);
			}

			// Ids are handled last to first, so the petition at the bottom of the page is passed
			// first.
			for (int i = ids.size() - 1; i >= 0; i--) {
				String id = ids.get(i);
				downloadFromId(id, langPath, petitionType, this);
			}
			sendBroadCast(IntentExtras.RESULTS.FINISHED, String.valueOf(petitionType));
		} catch (Exception e) {
			e.printStackTrace();
			sendBroadCast(IntentExtras.RESULTS.FAIL, String.valueOf(petitionType));
		}
	}

	/**
	 * The value of this extra must be the name of a Config.TYPES constant.
	 */
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	private String langPath;

	public WebPetitionsService() {
		super("WebPetitionsService");
	}


	/**
	 * Requests the listing page with a fresh client and searches its body for a setCookie call,
	 * returning "name=value". When the call is absent or anything throws it returns "". The
	 * connection manager is shut down in every case.
	 */
	private String getCookie(String baseUrl, String changeUrl) {
		HttpGet httpGet = new HttpGet(baseUrl + changeUrl);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse getResponse = httpClient.execute(httpGet);

			InputStream inputStream = getResponse.getEntity().getContent();

			String responseString = readStream(inputStream);

			String[] cookie = extractCookie(responseString);
			if (cookie != null) {
				return cookie[0] + "=" + cookie[1];
			}
		} catch (Exception e) {
			Log.i("WEB-TAG", e.toString());
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return "";
	}

	/**
	 * The request comes from AppUtils.prepareHttpGetChange with the cookie. Returns the body, or
	 * "" if the request or the read fails.
	 */
	private String getData(String baseUrl, String changeUrl, String cookie) {

		HttpClient httpClient = new DefaultHttpClient();

		String sData = "";
		try {
			HttpResponse getResponse = httpClient.execute(AppUtils.prepareHttpGetChange(baseUrl, changeUrl, cookie));

			InputStream inputStream = getResponse.getEntity().getContent();

			sData = readStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return sData;
	}

	private String readStream(InputStream is) throws Exception {
		StringWriter writer = new StringWriter();
		// The body is always decoded as UTF-8, whatever charset the response declares.
		IOUtils.copy(is, writer, "UTF-8");
		return writer.toString();
	}

	/**
	 * Trace for "setCookie('sid', 'abc', 7);": name = text between "('" and the first "'," =
	 * "sid". The rest becomes " 'abc', 7);" and value = text between its first "'" and "'," =
	 * "abc". Returns null when the marker is absent. A value not followed by "'," makes substring
	 * throw, and getCookie then returns "".
	 */
	private String[] extractCookie(String responseString) {

		String[] cookie = null;
		String stringToFound = "setCookie('";
		int cookieLocationStart = responseString.indexOf(stringToFound);

		if (cookieLocationStart != -1) {
			String aux = responseString.substring(cookieLocationStart);

			String stringToFoundEnd = ");";
			int cookieLocationEnd = aux.indexOf(stringToFoundEnd);
			// The +2 keeps the closing ");" inside aux.
			aux = aux.substring(0, cookieLocationEnd + 2);

			cookie = new String[2];
			stringToFound = "('";
			cookieLocationStart = aux.indexOf(stringToFound);

			stringToFound = "',";
			cookieLocationEnd = aux.indexOf(stringToFound);
			cookie[0] = aux.substring(cookieLocationStart + 2, cookieLocationEnd);


			// Cuts off the name and its separator, so the next searches find the value's quotes.
			aux = aux.substring(cookieLocationEnd + 2);
			stringToFound = "'";
			cookieLocationStart = aux.indexOf(stringToFound);

			stringToFound = "',";
			cookieLocationEnd = aux.indexOf(stringToFound);
			cookie[1] = aux.substring(cookieLocationStart+ 1, cookieLocationEnd);
		}
		return cookie;
	}
}
