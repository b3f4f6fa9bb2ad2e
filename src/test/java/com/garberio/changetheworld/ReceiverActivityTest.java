/*
 * Tests how petition links from outside the app are handled. open checks that Android resolves a
 * browsable view of the link to ReceiverActivity and builds that activity with it. A known link
 * leads to the petition page and to the Favorites list; an unknown one leads to an error log and
 * no new screen.
 */
package com.garberio.changetheworld;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.garberio.changetheworld.ui.activity.PetitionActivity;
import com.garberio.changetheworld.ui.activity.PrincipalActivity;
import com.garberio.changetheworld.ui.activity.ReceiverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverActivityTest {

	/**
	 * Opens the link in the activity that Android chooses for it.
	 */
	private static ReceiverActivity open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		// resolveActivity goes by the manifest's intent filters, so this fails if the link's
		// scheme, host or path stops matching.
		assertEquals(ReceiverActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		return Robolectric.buildActivity(ReceiverActivity.class, view).setup().get();
	}

	@Test
	public void knownLinkOpensItsPetitionAndShowsUnderFavorites() throws Exception {
		Host.startSite();
		ReceiverActivity receiver = open("https://www.change.org/en/petitions/library-sundays");
		// The started intent is read only after the receiver is finishing.
		Host.waitFor(receiver::isFinishing);

		Intent intent = shadowOf(receiver).getNextStartedActivity();
		assertEquals(PetitionActivity.class.getName(), intent.getComponent().getClassName());
		PetitionActivity page = Robolectric.buildActivity(PetitionActivity.class, intent).setup().get();
		Host.waitFor(() -> PetitionPageTest.text(page, R.id.textTitle).equals("Open the library on Sundays"));

		PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		((ListView) principal.findViewById(R.id.listView)).performItemClick(null, 3, 3);
		Host.waitFor(() -> PetitionListsTest.titles(PetitionListsTest.grid(principal))
				.equals(Collections.singletonList("Open the library on Sundays")));
	}

	@Test
	public void unknownLinkEndsInError() throws Exception {
		Host.startSite();
		ReceiverActivity receiver = open("https://change.org/es/peticiones/no-such-petition");
		// A single GET_ID log entry marks the end of the lookup, and its message must be Error.
		Host.waitFor(() -> ShadowLog.getLogsForTag("GET_ID").size() == 1);

		assertEquals("Error", ShadowLog.getLogsForTag("GET_ID").get(0).msg);
		assertNull(shadowOf(receiver).getNextStartedActivity());
	}
}
