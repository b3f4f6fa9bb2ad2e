/*
 * Shows the app settings screen from an XML preference resource and wires up its entries during
 * onCreate. A change to the language list is written straight into the default shared preferences.
 * The author entry opens AuthorActivity. The feedback entry hands a FeedbackException to a
 * listener, which the host must set through setPreferenceFragmentListener before the tap, or the
 * tap does nothing. The git, build and version entries only get fixed summary text.
 */
package com.garberio.changetheworld.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.garberio.changetheworld.R;
import com.garberio.changetheworld.model.exceptions.FeedbackException;
import com.garberio.changetheworld.ui.activity.AuthorActivity;

public class AppPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	private static final String KEY_AUTH = "key_auth";
	private static final String KEY_GIT = "key_git";
	private static final String KEY_BUILD_DATE = "key_date";
	private static final String KEY_SYNC = "key_sync";
	private static final CharSequence KEY_VERSION = "key_version";
	private static final String KEY_LANG = "key_lang";
	private static final String KEY_LANG_POS = "key_lang_pos";
	private static final String KEY_FEEDBACK = "key_feedback";
	/**
	 * Stays null until the host calls setPreferenceFragmentListener, and feedback clicks are
	 * dropped while it is null.
	 */
	private PreferenceFragmentListener preferenceFragmentListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_app);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Every findPreference result is null-checked, so a key that is missing from the XML just
		// leaves that entry unwired.
		ListPreference langPref = (ListPreference) findPreference(KEY_LANG);
		if (langPref != null) {
            // The default is the integer stored under KEY_LANG_POS, or 0 when nothing is stored
            // there.
            langPref.setDefaultValue(prefs.getInt(KEY_LANG_POS, 0));
            langPref.setOnPreferenceChangeListener(this);
        }

		Preference preference = findPreference(KEY_AUTH);
		if (preference != null) {
			preference.setOnPreferenceClickListener(this);
		}

		Preference gitPreference = findPreference(KEY_GIT);
		Preference versionPreference = findPreference(KEY_VERSION);
		Preference feedbackPreference = findPreference(KEY_FEEDBACK);
		Preference datePreference = findPreference(KEY_BUILD_DATE);
		if (gitPreference != null) {
			gitPreference.setSummary(prefSummary("8bb755a"));
		}
		if (datePreference != null) {
			datePreference.setSummary(prefSummary("21/04/2014 - 20:37:15Z"));
		}

		Preference syncPreference = findPreference(KEY_SYNC);
		if (syncPreference != null) {
			syncPreference.setOnPreferenceClickListener(this);
		}

		if(versionPreference!= null) {
			versionPreference.setSummary("2.1.8.0");
		}

		if(feedbackPreference != null) {
			feedbackPreference.setOnPreferenceClickListener(this);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Keys are compared ignoring case, and the method returns true for every click.
		if (preference != null && preference.getKey() != null) {
			if (KEY_AUTH.equalsIgnoreCase(preference.getKey())) {
				Intent openAuth = new Intent(getActivity(), AuthorActivity.class);
				startActivity(openAuth);
			} else if (KEY_FEEDBACK.equalsIgnoreCase(preference.getKey())) {
				if(preferenceFragmentListener != null) {
					// An anonymous FeedbackException carries a fixed message that names the
					// settings screen as the source.
					preferenceFragmentListener.onFeedback(new FeedbackException() {
						@Override
						public String getExceptionMessage() {
							return "Feedback from settings";
						}
					});
				}
			}
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object o) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The new value is stored as a string under the preference's own key. For the language
		// list that key is key_lang, which PetitonsListFragment reads to filter petitions. commit
		// writes synchronously before the change is accepted by returning true.
		String langPath = String.valueOf(o);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(preference.getKey(), langPath);
        editor.commit();

		return true;
	}

	private String prefSummary(String value) {
		// Null or empty values show as "Not set", and any other value is shown unchanged.
		return value == null || value.equals("") ? "Not set" : value;
	}

	public void setPreferenceFragmentListener(PreferenceFragmentListener preferenceFragmentListener) {
		this.preferenceFragmentListener = preferenceFragmentListener;
	}

	/**
	 * Implemented by the host to receive feedback requests raised from the settings screen.
	 */
	public interface PreferenceFragmentListener {
		public void onFeedback(FeedbackException feedbackException);
	}
}
