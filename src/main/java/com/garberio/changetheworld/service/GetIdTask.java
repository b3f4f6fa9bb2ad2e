/*
 * Turns a shared petition link into a stored favorite in two requests on the background thread,
 * then reports on the main thread. super.doInBackground sends the id request built in the
 * constructor. The download and store follow on the same thread, and onPostExecute picks the
 * callback from whether itemUri was set.
 */
package com.garberio.changetheworld.service;

import android.content.Context;
import android.net.Uri;

import com.garberio.changetheworld.R;
import com.garberio.changetheworld.config.Config;

import org.json.JSONObject;

import harvest.AsyncHarvester;
import harvest.HarvestPetition;
import harvest.HarvestResult;

/**
 * Asks the site for the id of a petition link, then stores that petition as a FAVORITE in the
 * link's language. The listener gets the stored row's item Uri, or an error.
 */
public class GetIdTask extends AsyncHarvester {

	public interface GetIdTaskListener {
		void onGetId(Uri data);

		void onError();
	}

	private final Context context;
	private final String lang;
	private final GetIdTaskListener listener;
	private Uri itemUri;

	public GetIdTask(Context context, Uri link, String lang, GetIdTaskListener listener) {
		super(new HarvestPetition(context.getString(R.string.base_url) + "/api/petitions/get_id?petition_url=" + Uri.encode(link.toString())));
		// Keeps the application context, so the task holds no reference to the calling screen.
		this.context = context.getApplicationContext();
		this.lang = lang;
		this.listener = listener;
	}

	@Override
	protected HarvestResult doInBackground(Void... params) {
		HarvestResult result = super.doInBackground(params);
		try {
			if (result != null && result.isSuccess()) {
				String id = new JSONObject(result.getResponse()).getString("petition_id");
				itemUri = BaseUpdatePetitionService.downloadFromId(id, lang, Config.TYPES.FAVORITE, context);
			}
		} catch (Exception e) {
			// Any failure, from the JSON parse to the download, leaves itemUri null, and
			// onPostExecute reports that as an error.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(HarvestResult result) {
		if (itemUri != null) {
			listener.onGetId(itemUri);
		} else {
			listener.onError();
		}
	}
}
