/*
 * Tests of the Settings screen and of the drawer entries outside the petition lists: Feedback,
 * Update and the rate prompt. openSettings taps drawer position 4 and builds SettingsActivity from
 * the recorded request. It hands that request back through a one-element array, so a test can
 * later return the settings result to the main screen. preference finds entries by key in the
 * fragment placed in android.R.id.content.
 */
package com.garberio.changetheworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.garberio.changetheworld.ui.activity.AuthorActivity;
import com.garberio.changetheworld.ui.activity.PrincipalActivity;
import com.garberio.changetheworld.ui.activity.SettingsActivity;
import com.rampo.updatechecker.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndDrawerTest {

	private static ListView drawer(PrincipalActivity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	private static void clickDrawer(PrincipalActivity activity, int position) {
		drawer(activity).performItemClick(null, position, position);
	}

	/**
	 * Opens Settings from the drawer, as a tap does.
	 */
	private static SettingsActivity openSettings(PrincipalActivity principal, ShadowActivity.IntentForResult[] request) {
		clickDrawer(principal, 4);
		request[0] = shadowOf(principal).getNextStartedActivityForResult();
		// Settings is started for a result with RESULT_PREF, which the language test relies on.
		assertEquals(PrincipalActivity.RESULT_PREF, request[0].requestCode);
		return Robolectric.buildActivity(SettingsActivity.class, request[0].intent).setup().get();
	}

	private static Preference preference(SettingsActivity settings, String key) {
		// findPreference gives null for an unknown key, so a wrong key surfaces as a
		// NullPointerException in the caller.
		return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
	}

	/**
	 * The mail that a feedback entry starts, from inside the chooser.
	 */
	private static Intent feedbackMail(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail itself travels inside the chooser under EXTRA_INTENT, with a mailto address as
		// its data.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:changetheworld@garberio.example"), mail.getData());
		return mail;
	}

	@Test
	public void settingsShowsItsEntriesAndOpensAuthor() throws Exception {
		Host.startSite();
		PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		SettingsActivity settings = openSettings(principal, new ShadowActivity.IntentForResult[1]);

		ListPreference lang = (ListPreference) preference(settings, "key_lang");
		assertEquals(Arrays.asList("en", "es"), Arrays.asList(lang.getEntryValues()));
		// The version, commit and build time appear as summaries of their entries.
		assertEquals("2.1.8.0", preference(settings, "key_version").getSummary());
		assertEquals("8bb755a", preference(settings, "key_git").getSummary());
		assertEquals("21/04/2014 - 20:37:15Z", preference(settings, "key_date").getSummary());
		Preference author = preference(settings, "key_auth");
		// The click listener is called directly, as a tap on the entry would call it.
		author.getOnPreferenceClickListener().onPreferenceClick(author);
		assertEquals(AuthorActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherLanguageShowsItsListsOnReturn() throws Exception {
		Host.startSite();
		ActivityController<PrincipalActivity> controller = Robolectric.buildActivity(PrincipalActivity.class).setup();
		PrincipalActivity principal = controller.get();
		// The first load is awaited so the language change replaces a list that is already shown.
		Host.waitFor(() -> PetitionListsTest.titles(PetitionListsTest.grid(principal)).size() == 2);
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		SettingsActivity settings = openSettings(principal, request);
		// The main screen is paused and stopped, as when Settings covers it.
		controller.pause().stop();

		ListPreference lang = (ListPreference) preference(settings, "key_lang");
		// This mirrors a ListPreference: the change listener is asked first, and the value is
		// stored only when the listener accepts it.
		if (lang.getOnPreferenceChangeListener().onPreferenceChange(lang, "es")) {
			lang.setValue("es");
		}
		settings.finish();
		// Android delivers the result after onStart and before onResume, so the same order is kept
		// here.
		controller.restart().start();
		shadowOf(principal).receiveResult(request[0].intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		controller.resume();

		// In Spanish the Recommended list holds a single petition.
		Host.waitFor(() -> PetitionListsTest.titles(PetitionListsTest.grid(principal))
				.equals(Collections.singletonList("Salvemos el parque del río")));
	}

	@Test
	public void feedbackFromDrawerAndSettingsStartsAMail() throws Exception {
		Host.startSite();
		PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		// Position 5 is Feedback; the mail text tells which screen sent it.
		clickDrawer(principal, 5);
		assertEquals("Feedback from principal activity", feedbackMail(principal).getStringExtra(Intent.EXTRA_TEXT));

		SettingsActivity settings = openSettings(principal, new ShadowActivity.IntentForResult[1]);
		Preference feedback = preference(settings, "key_feedback");
		feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
		assertEquals("Feedback from settings", feedbackMail(settings).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void firstStartDefinesTheLanguageOnce() throws Exception {
		Host.startSite();
		// Nothing has run yet, so checkLangSelected answers true until the first setup.
		assertTrue(AppUtils.checkLangSelected(RuntimeEnvironment.getApplication()));

		Robolectric.buildActivity(PrincipalActivity.class).setup();

		assertFalse(AppUtils.checkLangSelected(RuntimeEnvironment.getApplication()));
		assertEquals("en", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("key_lang", null));
		assertFalse(AppUtils.checkFirstTime(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void newerStoreVersionAddsTheUpdateEntry() throws Exception {
		Host.startSite();
		// The store version is set before setup because the check runs while the activity starts,
		// and it is cleared in finally so later tests see none.
		UpdateChecker.setStoreVersion("2.1.10.0");
		PrincipalActivity principal;
		try {
			principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		} finally {
			UpdateChecker.setStoreVersion(null);
		}

		assertEquals("Update", PrincipalActivityTest.drawerEntries(principal).get(6));
		clickDrawer(principal, 6);
		Intent market = shadowOf(principal).getNextStartedActivity();
		// The entry opens the store page for the app's package.
		assertEquals(Uri.parse("market://details?id=com.garberio.changetheworld"), market.getData());
	}

	@Test
	public void ratePromptShowsFromTheSecondLaunch() throws Exception {
		Host.startSite();
		ActivityController<PrincipalActivity> controller = Robolectric.buildActivity(PrincipalActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A full stop and restart of the same activity is what makes the prompt appear here.
		controller.pause().stop().restart().start().resume();

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("Rate this app?", shadowOf(prompt).getMessage().toString());
	}
}
