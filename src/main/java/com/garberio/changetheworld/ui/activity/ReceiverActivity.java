/*
 * Handles ACTION_VIEW links to change.org hosts. It matches the link's path against patterns on
 * three hosts. For paths that begin with a language segment, it starts GetIdTask with that
 * segment. On success onGetId opens PetitionActivity with the URI the task returns and finishes.
 * Other links and task errors are only logged.
 */
package com.garberio.changetheworld.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;

import com.garberio.changetheworld.config.Dog;
import com.garberio.changetheworld.service.GetIdTask;

public class ReceiverActivity extends Activity implements GetIdTask.GetIdTaskListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getIntent().getAction() != null) {
			if(getIntent().getAction().equals(Intent.ACTION_VIEW)) {

				Uri data = getIntent().getData();

				if(data != null) {

					Dog.i("URI_REC", data.toString());

					// A URI with no path gets an empty segment appended before matching.
					if(data.getPath() == null || data.getPath().equals("")) {
						data = Uri.withAppendedPath(data, "");
					}

					if(data != null) {

						final String API_AUTHORITY = "api.change.org";
						final String AUTHORITY = "change.org";
						final String WWW_AUTHORITY = "www.change.org";

						// Codes are 0–6 for the api host, 10–16 for the bare host and 20–26 for
						// www; the last digit gives the path shape. Exact segments are added
						// before "*", so "/petitions/x" matches 22 rather than 25.
						UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

						mUriMatcher.addURI(API_AUTHORITY, "", 0);

						mUriMatcher.addURI(API_AUTHORITY, "petitions", 1);
						mUriMatcher.addURI(API_AUTHORITY, "petitions/*", 2);
						mUriMatcher.addURI(API_AUTHORITY, "*", 3);
						mUriMatcher.addURI(API_AUTHORITY, "*/petitions", 4);
						mUriMatcher.addURI(API_AUTHORITY, "*/petitions/*", 5);
						mUriMatcher.addURI(API_AUTHORITY, "*/peticiones/*", 6);

						mUriMatcher.addURI(AUTHORITY, "", 10);

						mUriMatcher.addURI(AUTHORITY, "petitions", 11);
						mUriMatcher.addURI(AUTHORITY, "petitions/*", 12);
						mUriMatcher.addURI(AUTHORITY, "*", 13);
						mUriMatcher.addURI(AUTHORITY, "*/petitions", 14);
						mUriMatcher.addURI(AUTHORITY, "*/petitions/*", 15);
						mUriMatcher.addURI(AUTHORITY, "*/peticiones/*", 16);

						mUriMatcher.addURI(WWW_AUTHORITY, "", 20);

						mUriMatcher.addURI(WWW_AUTHORITY, "petitions", 21);
						mUriMatcher.addURI(WWW_AUTHORITY, "petitions/*", 22);
						mUriMatcher.addURI(WWW_AUTHORITY, "*", 23);
						mUriMatcher.addURI(WWW_AUTHORITY, "*/petitions", 24);
						mUriMatcher.addURI(WWW_AUTHORITY, "*/petitions/*", 25);
						mUriMatcher.addURI(WWW_AUTHORITY, "*/peticiones/*", 26);


						switch (mUriMatcher.match(data)) {
							case 4:
							case 14:
							case 24:
								// Segment 0 = Lang
								if(data.getPathSegments() != null) {
									String lang = data.getPathSegments().get(0);
									getId(data, lang);
								}

								break;

							case 5:
							case 15:
							case 25:
								if(data.getPathSegments() != null) {
									String lang = data.getPathSegments().get(0);
									getId(data, lang);
								}
								break;

							case 6:
							case 16:
							case 26:
								if(data.getPathSegments() != null) {
									String lang = data.getPathSegments().get(0);
									getId(data, lang);
								}
								break;

							default:
								// Unhandled links are only logged, and the activity is not
								// finished here.
								Dog.i("URI_REC", "Matched: " + mUriMatcher.match(data));
								break;
						}
					}
				}
			}
		}
	}

	private void getId(Uri data, String lang) {
		// This activity is both the task's context and its listener, so the result comes back
		// through onGetId or onError.
		new GetIdTask(this, data, lang, this).execute();
	}


	@Override
	public void onGetId(Uri data) {
		Intent activityIntent = new Intent(this, PetitionActivity.class);
		activityIntent.setData(data);
		startActivity(activityIntent);
		// Finishing takes this screen off the back stack once the petition is open.
		finish();
	}

	@Override
	public void onError() {
		// On error the failure is only logged and the activity stays open.
		Dog.i("GET_ID", "Error");
	}
}
