/*
 * Hosts the preference screen and passes its feedback request on to the base class's mail helper.
 */
package com.garberio.changetheworld.ui.activity;

import android.os.Bundle;

import com.garberio.changetheworld.model.exceptions.FeedbackException;
import com.garberio.changetheworld.ui.fragment.AppPreferenceFragment;

/**
 * Shows AppPreferenceFragment. It answers RESULT_OK so that the list shown on return is fetched
 * again with the settings chosen here.
 */
public class SettingsActivity extends BaseTrackersActivity implements AppPreferenceFragment.PreferenceFragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so leaving at once with back still returns RESULT_OK.
		setResult(RESULT_OK);

		AppPreferenceFragment fragment = new AppPreferenceFragment();
		// Set on every create, because a new fragment replaces any restored one.
		fragment.setPreferenceFragmentListener(this);
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public void onFeedback(FeedbackException feedbackException) {
		sendFeedback(feedbackException);
	}
}
