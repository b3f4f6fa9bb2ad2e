/*
 * Robolectric tests of the main screen's petition grid and its refresh broadcasts. Each test
 * starts the site through Host, builds PrincipalActivity and waits on the grid's child views
 * before asserting. The helpers grid and titles read the grid afresh on every call and sort the
 * titles, so assertions ignore row order. The other test classes reuse both helpers.
 */
package com.garberio.changetheworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.graphics.Typeface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garberio.changetheworld.broadcasts.IntentExtras;
import com.garberio.changetheworld.broadcasts.PetitionIntentFilter;
import com.garberio.changetheworld.config.Config;
import com.garberio.changetheworld.service.WebPetitionsService;
import com.garberio.changetheworld.ui.activity.PrincipalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PetitionListsTest {

	@Test
	public void recommendedListFillsOnStart() throws Exception {
		Host.startSite();
		PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);

		Host.waitFor(() -> titles(grid).size() == 2);

		// titles sorts, so this expected list is alphabetical rather than in the grid's order.
		assertEquals(Arrays.asList("More bike lanes downtown", "Save the River Park"), titles(grid));
		List<String> percentages = new ArrayList<>();
		// Percentages are read in grid order while titles were sorted, so they are checked as a
		// set rather than paired by index.
		for (int i = 0; i < 2; i++) {
			percentages.add(((TextView) grid.getChildAt(i).findViewById(R.id.textPercentage)).getText().toString());
		}
		assertTrue(percentages.containsAll(Arrays.asList("25%", "84%")));
		assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
	}

	@Test
	public void drawerChoosesPopularAndRecentLists() throws Exception {
		Host.startSite();
		PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(R.id.listView);

		// Drawer position 1 is Popular, in the entry order PrincipalActivityTest asserts.
		drawer.performItemClick(null, 1, 1);
		Host.waitFor(() -> titles(grid(activity)).size() == 3);
		assertEquals(Arrays.asList("Clean beaches for all", "More bike lanes downtown", "Save the River Park"), titles(grid(activity)));
		// getView with a null convertView builds the row anew, so this reads the adapter's styling
		// of the selected entry.
		assertEquals(Typeface.BOLD, ((TextView) drawer.getAdapter().getView(1, null, drawer)).getTypeface().getStyle());

		drawer.performItemClick(null, 2, 2);
		// Popular and Recent both hold three petitions, so the wait also needs the title only
		// Recent has; the count alone already holds on Popular.
		Host.waitFor(() -> titles(grid(activity)).size() == 3 && titles(grid(activity)).contains("Open the library on Sundays"));
		assertEquals(Arrays.asList("More bike lanes downtown", "Open the library on Sundays", "Save the River Park"), titles(grid(activity)));
	}

	@Test
	public void refreshBroadcastsStartedThenFinishedOrFail() throws Exception {
		Host.startSite();
		List<Integer> results = new ArrayList<>();
		// Collects each Recommended update's RESULT extra, or -1 when the extra is absent.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getIntExtra("RESULT", -1));
			}
		}, new PetitionIntentFilter("ACTION_UPDATED", Config.TYPES.RECOMMENDED.toString()));
		ActivityController<PrincipalActivity> controller = Robolectric.buildActivity(PrincipalActivity.class).setup();
		PrincipalActivity activity = controller.get();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
		// Waiting for the first load to finish keeps its own broadcasts out of the failure check
		// below.
		Host.waitFor(() -> titles(grid(activity)).size() == 2 && !swipe.isRefreshing());

		Host.stopSite();
		try {
			results.clear();
			// handleIntent runs the service's work in the test while the site is down; the type is
			// the enum constant's name.
			Robolectric.buildIntentService(WebPetitionsService.class, new Intent()
					.putExtra(WebPetitionsService.EXTRA_TYPE, "RECOMMENDED")).create().handleIntent();
			Host.waitFor(() -> results.size() == 2);
			// The receiver stores ordinals, so STARTED then FAIL are compared as ordinals, and the
			// failed refresh must keep the two rows already shown.
			assertEquals(Arrays.asList(IntentExtras.RESULTS.STARTED.ordinal(), IntentExtras.RESULTS.FAIL.ordinal()), results);
			assertEquals(2, titles(grid(activity)).size());
		} finally {
			Host.startSite();
		}

		// A dialog over the list pauses it without stopping it.
		controller.pause().resume();
		results.clear();
		// The indicator is set by hand, as a swipe would, before onRefresh is called on the
		// fragment in content_frame, which implements the listener.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
		assertTrue(swipe.isRefreshing());
		Host.waitFor(() -> !swipe.isRefreshing());
		assertEquals(Arrays.asList(IntentExtras.RESULTS.STARTED.ordinal(), IntentExtras.RESULTS.FINISHED.ordinal()), results);
	}

	static GridView grid(PrincipalActivity activity) {
		return (GridView) activity.findViewById(R.id.gridView);
	}

	/**
	 * The titles that the grid shows, in alphabetical order.
	 */
	static List<String> titles(GridView grid) {
		// Only laid-out children count, through getChildCount, so rows outside the visible area
		// would be missed.
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.textTitle)).getText().toString());
		}
		Collections.sort(titles);
		return titles;
	}
}
