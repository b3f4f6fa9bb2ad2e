/*
 * Tests of signing a petition, from the page's Sign item through the form to the site. Every test
 * opens the form for the bike-lanes petition through openForm, which also keeps its page in the
 * page field. fill writes the required fields, and signatureCount asks the site directly for the
 * petition's count, so results are checked on the site as well as in the app.
 */
package com.garberio.changetheworld;

import android.animation.AnimationHandler;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.garberio.changetheworld.model.cursor.PetitionCursor;
import com.garberio.changetheworld.service.SignPetitionService;
import com.garberio.changetheworld.ui.activity.PetitionActivity;
import com.garberio.changetheworld.ui.activity.SignPetitionActivity;
import com.google.android.gms.identity.intents.Address;
import com.google.android.gms.identity.intents.model.UserAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import harvest.HarvestPetition;
import harvest.Harvester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignPetitionTest {

	private static final String TITLE = "More bike lanes downtown";
	/**
	 * SITE points at the API entry for petition 102, the id that the refused test looks up in the
	 * provider.
	 */
	private static final String SITE = "http://localhost:8093/api/petitions/102";

	/**
	 * Set by openForm so the signing test can check the page's menu after the form closes.
	 */
	private PetitionActivity page;

	/**
	 * Opens the signing form from the petition page's Sign item.
	 */
	private SignPetitionActivity openForm() throws Exception {
		page = PetitionPageTest.openFromGrid(TITLE);
		// clickMenuItem runs the activity's menu handling; the form is then built from the
		// recorded intent.
		shadowOf(page).clickMenuItem(R.id.menu_sign);
		Intent intent = shadowOf(page).getNextStartedActivity();
		SignPetitionActivity form = Robolectric.buildActivity(SignPetitionActivity.class, intent).setup().get();
		Host.waitFor(() -> PetitionPageTest.text(form, R.id.tvPetitionName).equals(TITLE));
		return form;
	}

	/**
	 * The mail is kept apart so each test chooses it: empty to fail validation, or new for each
	 * run.
	 */
	private static void fill(SignPetitionActivity form, String mail) {
		int[] ids = {R.id.editFirstName, R.id.editAddress, R.id.editCity, R.id.editPostalCode, R.id.editPhone, R.id.editReason};
		for (int id : ids) {
			((EditText) form.findViewById(id)).setText("Some text");
		}
		((EditText) form.findViewById(R.id.editMail)).setText(mail);
	}

	private static int signatureCount() throws Exception {
		// Reads signature_count from the JSON that a GET to SITE returns.
		return new JSONObject(new Harvester(new HarvestPetition(SITE)).executeGetRequest().getResponse()).getInt("signature_count");
	}

	@Test
	public void formShowsTitleAndLegalLink() throws Exception {
		SignPetitionActivity form = openForm();

		assertEquals(1, ((TextView) form.findViewById(R.id.textLegal)).getUrls().length);
	}

	@Test
	public void emptyFieldShakesAndNothingIsSent() throws Exception {
		SignPetitionActivity form = openForm();
		fill(form, "");

		// Counting from the animations already running isolates the shake that the click starts.
		int running = AnimationHandler.getAnimationCount();
		shadowOf(form).clickMenuItem(R.id.action_confirm_sign);

		// One field shakes: the first empty one.
		assertEquals(running + 1, AnimationHandler.getAnimationCount());
		Intent started;
		// Drains every started service and checks that none is SignPetitionService, so nothing was
		// sent.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertNotEquals(SignPetitionService.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void signatureReachesTheSiteAndClosesTheForm() throws Exception {
		SignPetitionActivity form = openForm();
		int before = signatureCount();
		// nanoTime makes the mail new on every run, since the site refuses a repeated mail, as the
		// refused test shows.
		fill(form, "reader" + System.nanoTime() + "@example.com");

		shadowOf(form).clickMenuItem(R.id.action_confirm_sign);
		Host.waitFor(form::isFinishing);

		// Exactly one more signature, read back from the site.
		assertEquals(before + 1, signatureCount());
		// The page hides its Sign item once the petition is signed.
		Host.waitFor(() -> !shadowOf(page).getOptionsMenu().findItem(R.id.menu_sign).isVisible());
	}

	@Test
	public void refusedSignatureLeavesThePetitionUnsigned() throws Exception {
		SignPetitionActivity form = openForm();
		String mail = "twice" + System.nanoTime() + "@example.com";
		// Signing first with the same mail, straight to the site, makes the form's attempt a
		// repeat.
		assertTrue(new Harvester(new HarvestPetition(SITE + "/signatures", new JSONObject().put("first_name", "A")
				.put("email", mail).toString(), "application/json")).executePostRequest().isSuccess());
		int before = signatureCount();
		fill(form, mail);

		shadowOf(form).clickMenuItem(R.id.action_confirm_sign);
		// The wait ends when no started service remains queued.
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);

		assertEquals(before, signatureCount());
		// The stored row for petition 102 must stay unsigned, and the form stays open for another
		// try.
		Cursor stored = form.getContentResolver().query(PetitionCursor.CONTENT_URI, null, PetitionCursor.PETITION_ID + "=?",
				new String[]{"102"}, null);
		assertTrue(stored.moveToFirst());
		assertFalse(new PetitionCursor().readCursor(stored).isSigned());
		assertFalse(form.isFinishing());
	}

	@Test
	public void locatedAddressFillsTheForm() throws Exception {
		SignPetitionActivity form = openForm();
		// The static address feeds Address's picker; finally clears it so other tests get a
		// cancelled picker.
		Address.setUserAddress(new UserAddress("Ana Lopez", "1 Main St", "Springfield", "12345", "555-0100", "ana@example.com"));
		try {
			shadowOf(form).clickMenuItem(R.id.action_locate_addr);
			ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
			// create alone runs the picker's onCreate, which sets its result and finishes;
			// receiveResult then hands that result to the form.
			ShadowActivity picker = shadowOf(Robolectric.buildActivity(Address.PickerActivity.class, request.intent).create().get());
			shadowOf(form).receiveResult(request.intent, picker.getResultCode(), picker.getResultIntent());
		} finally {
			Address.setUserAddress(null);
		}

		assertEquals("Ana Lopez", PetitionPageTest.text(form, R.id.editFirstName));
		assertEquals("1 Main St", PetitionPageTest.text(form, R.id.editAddress));
		assertEquals("Springfield", PetitionPageTest.text(form, R.id.editCity));
		assertEquals("12345", PetitionPageTest.text(form, R.id.editPostalCode));
		assertEquals("555-0100", PetitionPageTest.text(form, R.id.editPhone));
		assertEquals("ana@example.com", PetitionPageTest.text(form, R.id.editMail));
	}
}
