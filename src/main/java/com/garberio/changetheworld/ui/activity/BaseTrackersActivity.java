/*
 * Gives every screen a GoogleApiClient built on demand and a way to open a mail app with text
 * taken from a FeedbackException.
 */
package com.garberio.changetheworld.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.garberio.changetheworld.R;
import com.garberio.changetheworld.model.exceptions.FeedbackException;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of the app's screens: it holds the Google API client and sends feedback mails.
 */
public class BaseTrackersActivity extends FragmentActivity {

	private GoogleApiClient googleApiClient;

	/**
	 * The client is built on first use.
	 */
	public GoogleApiClient getGoogleApiClient() {
		// Built once per activity on the first call and reused after that. The builder adds no
		// APIs here.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this).build();
		}
		return googleApiClient;
	}

	/**
	 * Starts a mail to the app's address that carries the exception's message.
	 */
	public void sendFeedback(FeedbackException feedbackException) {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.mimail)));
		mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.feedback));
		mail.putExtra(Intent.EXTRA_TEXT, feedbackException.getExceptionMessage());
		// ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail, and the
		// user picks one each time.
		startActivity(Intent.createChooser(mail, getString(R.string.feedback)));
	}
}
