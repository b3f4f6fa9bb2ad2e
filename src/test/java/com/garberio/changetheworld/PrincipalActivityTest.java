/*
 * Checks the first start of the main screen: the action bar is shown, the drawer is open at the
 * start edge, and its six fixed entries appear in order. drawerEntries is shared with
 * SettingsAndDrawerTest.
 */
package com.garberio.changetheworld;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.garberio.changetheworld.ui.activity.PrincipalActivity;
import com.garberio.changetheworld.ui.adapter.NavigationObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

	@Test
	public void firstStartOpensTheDrawerWithEveryEntry() throws Exception {
		Host.startSite();
		PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();

		assertTrue(activity.getActionBar().isShowing());
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
		assertEquals(Arrays.asList("Recommended", "Popular", "Recent", "Favorites", "Settings", "Feedback"),
				drawerEntries(activity));
	}

	static List<String> drawerEntries(PrincipalActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		List<String> names = new ArrayList<>();
		// Names come from the adapter items, not the views, so every entry counts; their order
		// gives the positions that other tests click.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((NavigationObject) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
