/*
 * Robolectric tests of the single petition page and the large image view. openFromGrid follows the
 * path a user takes: it loads the Recommended grid, taps a title, catches the started intent and
 * builds PetitionActivity from it, waiting until the title shows. The tests then read views
 * through text. The restriction test must set its Bundle before openFromGrid builds the page.
 */
package com.garberio.changetheworld;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garberio.changetheworld.model.cursor.PetitionCursor;
import com.garberio.changetheworld.ui.activity.ImageActivity;
import com.garberio.changetheworld.ui.activity.PetitionActivity;
import com.garberio.changetheworld.ui.activity.PrincipalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PetitionPageTest {

	/**
	 * Opens the petition with the given title from the Recommended grid, as a tap does.
	 */
	static PetitionActivity openFromGrid(String title) throws Exception {
		Host.startSite();
		PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		GridView grid = (GridView) principal.findViewById(R.id.gridView);
		Host.waitFor(() -> PetitionListsTest.titles(grid).contains(title));
		// The index in the sorted titles serves as the grid position, which holds while the grid
		// lists its petitions alphabetically.
		int position = PetitionListsTest.titles(grid).indexOf(title);
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));

		// Robolectric records the started activity instead of showing it, so the page is built by
		// hand from that intent.
		Intent intent = shadowOf(principal).getNextStartedActivity();
		assertEquals(PetitionActivity.class.getName(), intent.getComponent().getClassName());
		PetitionActivity page = Robolectric.buildActivity(PetitionActivity.class, intent).setup().get();
		// The null check comes first because text would throw a NullPointerException while the
		// title view is absent.
		Host.waitFor(() -> page.findViewById(R.id.textTitle) != null && text(page, R.id.textTitle).equals(title));
		return page;
	}

	@Test
	public void tappedPetitionShowsItsPage() throws Exception {
		PetitionActivity page = openFromGrid("Save the River Park");

		assertEquals("Ana Lopez", text(page, R.id.textAutor));
		// 250 votes of a 1,000 goal give 250 / 1000 = 25%, so the label and the bar's progress
		// both read 25.
		assertEquals("250 votes", text(page, R.id.textProgress));
		assertEquals("1,000 goal", text(page, R.id.textProgressMax));
		assertEquals("25%", text(page, R.id.textPercentage));
		assertEquals(25, ((ProgressBar) page.findViewById(R.id.progressBar)).getProgress());
		TextView description = (TextView) page.findViewById(R.id.textDescription);
		assertTrue(description.getText().toString().startsWith("Keep the park by the river open to everyone."));
		// One URL span means the description's link became clickable.
		assertEquals(1, description.getUrls().length);
		// The image is awaited separately from the text.
		Host.waitFor(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null);
		Menu menu = shadowOf(page).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_sign).isVisible());
	}

	@Test
	public void administratorRestrictionHidesSign() throws Exception {
		Bundle restrictions = new Bundle();
		restrictions.putBoolean("allow_sign", false);
		shadowOf((UserManager) RuntimeEnvironment.getApplication().getSystemService(Context.USER_SERVICE))
				.setApplicationRestrictions(RuntimeEnvironment.getApplication().getPackageName(), restrictions);
		PetitionActivity page = openFromGrid("Save the River Park");

		assertFalse(shadowOf(page).getOptionsMenu().findItem(R.id.menu_sign).isVisible());
	}

	@Test
	public void organizationStandsForAMissingCreator() throws Exception {
		PetitionActivity page = openFromGrid("More bike lanes downtown");

		assertEquals("Cyclists United", text(page, R.id.textAutor));
	}

	@Test
	public void tappedImageOpensLarge() throws Exception {
		PetitionActivity page = openFromGrid("Save the River Park");
		page.findViewById(R.id.image).performClick();

		Intent intent = shadowOf(page).getNextStartedActivity();
		// The intent carries the petition's image address as its data, which ImageActivity then
		// loads.
		assertEquals(Uri.parse("http://localhost:8093/images/101.png"), intent.getData());
		ImageActivity imageActivity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		ImageView image = (ImageView) imageActivity.findViewById(R.id.image);
		Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// Checking width and height confirms that a decoded bitmap of the expected size arrived.
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

		// A petition without an image: the tap leaves the page as it is.
		Host.waitFor(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null);
		ContentValues values = new ContentValues();
		values.putNull(PetitionCursor.IMAGE_URL);
		// With no selection the update clears the image address of every stored petition; the page
		// is expected to redraw from the provider.
		page.getContentResolver().update(PetitionCursor.CONTENT_URI, values, null, null);
		Host.waitFor(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() == null);
		page.findViewById(R.id.image).performClick();
		// Null means the tap started no activity.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
