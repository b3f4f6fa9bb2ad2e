/*
 * Base class for the petition grid screens, where each subclass supplies the petition type. The
 * fragment queries the content provider for that type in the chosen language and shows the rows in
 * a swipe-to-refresh grid. When the result is empty or the user pulls to refresh, it asks
 * WebPetitionsService for fresh data. The spinner follows local update broadcasts, which are
 * received only between onStart and onStop. Item taps are turned into item URIs and passed to a
 * listener that the host sets.
 */
package com.garberio.changetheworld.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garberio.changetheworld.R;
import com.garberio.changetheworld.broadcasts.IntentExtras;
import com.garberio.changetheworld.broadcasts.PetitionIntentFilter;
import com.garberio.changetheworld.config.Config;
import com.garberio.changetheworld.model.cursor.PetitionCursor;
import com.garberio.changetheworld.service.WebPetitionsService;
import com.garberio.changetheworld.ui.adapter.PetitionsAdapter;

public abstract class PetitonsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Base loader id, to which each type adds its ordinal so every type gets its own loader id.
	 */
	public static final int DATA_LOADER = 123;

	private CursorAdapter adapter;
	private PetitionsListListener petitionsListListener;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.ly_petitions_list, null);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set up the pull-to-refresh view
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(R.color.base, R.color.base_dark, R.color.base, R.color.base_dark);

		GridView gridView = (GridView) view.findViewById(R.id.gridView);

		// The adapter starts with no cursor, and onLoadFinished swaps one in.
		adapter = new PetitionsAdapter(getActivity(), null);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The filter is built from the update action and this fragment's type name.
		IntentFilter filter = new PetitionIntentFilter("ACTION_UPDATED", String.valueOf(getPetitionType()));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdate, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdate);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {

		// Shows the spinner while the query runs. showRefresh does nothing when the view does not
		// exist yet.
		showRefresh();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The language comes from the key_lang setting written by the settings screen, or the
		// first language code in resources when it is unset. Slashes are stripped before matching.
		String langPath = prefs.getString("key_lang", getResources().getStringArray(R.array.languages_codes)[0]);

		// Example: type ordinal 1 with a stored "/es/" gives TYPE=1 AND language_code LIKE '%es%'.
		String where = "TYPE=" + getPetitionType().ordinal() + " AND language_code LIKE '%" + langPath.replace("/", "") + "%'";

		String sortOrder = "UPDATED ASC";

		CursorLoader loader = new CursorLoader(getActivity(), PetitionCursor.CONTENT_URI, null, where, null, sortOrder);

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);

		// A cursor with no rows starts a fetch from the web service, while a null cursor does not.
		if (data != null && !data.moveToFirst()) {
			requestNewData();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (petitionsListListener != null) {
			// The adapter row id becomes the item URI, so id 42 is appended to CONTENT_ITEM_URI.
			Uri itemSelected = ContentUris.withAppendedId(PetitionCursor.CONTENT_ITEM_URI, id);
			petitionsListListener.OnPetitionSelected(itemSelected);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs a fresh query each time the fragment attaches. This happens before the view exists,
		// so the showRefresh in onCreateLoader finds no layout yet.
		getLoaderManager().restartLoader(DATA_LOADER + getPetitionType().ordinal(), null, this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Uses the same type-specific id, so only this type's loader is destroyed.
		getLoaderManager().destroyLoader(DATA_LOADER + getPetitionType().ordinal());
	}

	public void setPetitionsListListener(PetitionsListListener petitionsListListener) {
		this.petitionsListListener = petitionsListListener;
	}

	public interface PetitionsListListener {
		public void OnPetitionSelected(Uri itemUri);
	}

	private BroadcastReceiver mUpdate = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() != null) {
				// A missing RESULT extra counts as FINISHED and hides the spinner, and any other
				// value is ignored.
				int result = intent.getIntExtra("RESULT", IntentExtras.RESULTS.FINISHED.ordinal());
				if (result == IntentExtras.RESULTS.STARTED.ordinal()) {
					showRefresh();
				} else {
					if (result == IntentExtras.RESULTS.FINISHED.ordinal()) {
						hideRefresh();
					}
				}

			}
		}
	};

	protected abstract Config.TYPES getPetitionType();

	public void requestNewData() {
		showRefresh();

		Config.TYPES type = getPetitionType();

		if (type != null) {
			Intent intent = new Intent(getActivity(), WebPetitionsService.class);
			// The type is sent as its name string under EXTRA_TYPE.
			intent.putExtra(WebPetitionsService.EXTRA_TYPE, type.toString());
			getActivity().startService(intent);
		}
	}

	@Override
	public void onRefresh() {
		requestNewData();
	}

	private void showRefresh() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(true);
			// Pulling is disabled while refreshing, so a swipe cannot start a second fetch.
			// hideRefresh turns it back on.
			mSwipeRefreshLayout.setEnabled(false);
		}

	}

	private void hideRefresh() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
	}
}
