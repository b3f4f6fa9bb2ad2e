/*
 * Main screen. It shows a navigation drawer of petition lists plus settings and feedback entries,
 * and swaps the chosen list fragment into content_frame. onStart rebuilds the drawer and the
 * fragments on every start, shows fragment 0, then starts the rating prompt and the update check.
 * The check's callbacks append an UPDATE entry to the drawer. setDrawer must run before
 * setFragments, because setFragment uses the adapter it creates. A drawer position is used
 * directly as an index into fragments. When Settings returns RESULT_OK, the visible fragment is
 * asked for new data.
 */
package com.garberio.changetheworld.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garberio.changetheworld.AppUtils;
import com.garberio.changetheworld.R;
import com.garberio.changetheworld.model.exceptions.PrincipalActivityFeedbackException;
import com.garberio.changetheworld.ui.adapter.NavigationAdapter;
import com.garberio.changetheworld.ui.adapter.NavigationObject;
import com.garberio.changetheworld.ui.adapter.NavigationTypes;
import com.garberio.changetheworld.ui.fragment.FavoritesPetitionsFragment;
import com.garberio.changetheworld.ui.fragment.PetitonsListFragment;
import com.garberio.changetheworld.ui.fragment.PopularPetitionsFragment;
import com.garberio.changetheworld.ui.fragment.RecentPetitionsFragment;
import com.garberio.changetheworld.ui.fragment.RecommendedPetitionsFragment;
import com.rampo.updatechecker.Store;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import fr.nicolaspomepuy.discreetapprate.AppRate;

import java.util.ArrayList;
import java.util.List;

public class PrincipalActivity extends BaseTrackersActivity implements PetitonsListFragment.PetitionsListListener, AdapterView.OnItemClickListener,
																	   UpdateCheckerResult {
	/**
	 * Defaults to true, so the drawer opens by itself only until the flag is written false.
	 */
	private static final String FIRST_DRAWER_TIME = "IS_FIRST_NAV_DRAWER_TIME";
	/**
	 * Request code for the settings screen, matched in onActivityResult.
	 */
	public static final int RESULT_PREF = 1548;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mListDrawer;
	private NavigationAdapter mNavigatonAdapter;
	private ArrayList<NavigationObject> objects;

	/**
	 * Order is Recommended, Popular, Recent, Favorites, and drawer positions index into it
	 * directly.
	 */
	private List<PetitonsListFragment> fragments;

	/**
	 * Records which fragment onActivityResult asks for new data.
	 */
	private int currentFragmentPosition;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_principal);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs on every return to the foreground, so new adapter and fragment instances
		// are made each time and the view goes back to position 0.
		setDrawer();

		setFragments();

		updateAndRate();

		checkFirstTime();

		// When AppUtils.checkLangSelected returns true, the stored language is reset to the first
		// code.
		if (AppUtils.checkLangSelected(this)) {
			defineLanguage();
		}
	}

	/**
	 * The update checker reports back through this activity's UpdateCheckerResult methods.
	 */
	private void updateAndRate() {
		AppRate.initExceptionHandler(this);

		AppRate.with(this)
				.initialLaunchCount(2)
				.checkAndShow();

		new UpdateChecker(this, this);
		UpdateChecker.setStore(Store.GOOGLE_PLAY);
		UpdateChecker.start();
	}

	/**
	 * Method where the language should be defined
	 */
	private void defineLanguage() {
		// Stores the code and its position 0 together so the two preferences agree; commit writes
		// synchronously.
		SharedPreferences preferences = getDefaultSharedPreferences();
		String lang = getResources().getStringArray(R.array.languages_codes)[0];
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("key_lang", lang);
		editor.putInt("key_lang_pos", 0);
		editor.commit();
	}

	/**
	 * Set fragments to the drawer
	 */
	private void setFragments() {
		fragments = new ArrayList<PetitonsListFragment>();

		fragments.add(new RecommendedPetitionsFragment());
		fragments.add(new PopularPetitionsFragment());
		fragments.add(new RecentPetitionsFragment());

		fragments.add(new FavoritesPetitionsFragment());

		if(fragments != null) {
			for(PetitonsListFragment fragment : fragments) {
				fragment.setPetitionsListListener(this);
			}
		}

		// Every start shows position 0, the Recommended list.
		setFragment(0);
	}

	/**
	 * Visualize the specified fragment in the content
	 * @param position Position of the fragment in the fragments array
	 */
	private void setFragment(int position) {
		// The position must be within fragments' range, or get throws.
		mNavigatonAdapter.setPositionSelected(position);
		currentFragmentPosition = position;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, fragments.get(position));
		ft.commit();
	}

	/**
	 * Method to set utilities for the drawer
	 */
	private void setDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mListDrawer = (ListView) findViewById(R.id.listView);

		// Entries from drawerItems come first, with Settings and Feedback appended after them.
		// Positions 0–3 line up with fragments only if drawerItems lists the four lists in the
		// same order.
		String[] data = getResources().getStringArray(R.array.drawerItems);

		objects = new ArrayList<>();

		for (String s : data) {
			objects.add(new NavigationObject(s));
		}

		objects.add(new NavigationObject(getString(R.string.title_activity_settings), NavigationTypes.SETTINGS));
		objects.add(new NavigationObject(getString(R.string.feedback), NavigationTypes.FEEDBACK));

		mNavigatonAdapter = new NavigationAdapter(this, objects);
		mListDrawer.setAdapter(mNavigatonAdapter);
		mListDrawer.setOnItemClickListener(this);

		SharedPreferences mPrefs = getDefaultSharedPreferences();

		// Without a drawer_layout view no toggle is created, so mDrawerToggle stays null and later
		// null checks on it skip drawer calls.
		if(mDrawerLayout != null) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayUseLogoEnabled(false);
			}

			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_navigation_drawer, 0, 0)
					{

						/** Called when a drawer has settled in a completely closed state. */
						public void onDrawerClosed(View view) {
							super.onDrawerClosed(view);
							supportInvalidateOptionsMenu();
						}

						/** Called when a drawer has settled in a completely open state. */
						public void onDrawerOpened(View drawerView) {
							super.onDrawerOpened(drawerView);
							supportInvalidateOptionsMenu();
						}
					};
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// The flag is written false right after the drawer opens, so the drawer opens on its
			// own only on the first run.
			if (mPrefs.getBoolean(FIRST_DRAWER_TIME, true)) {
				mDrawerLayout.openDrawer(Gravity.START);

				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean(FIRST_DRAWER_TIME, false);
				editor.commit();
			}
		}
	}

	private SharedPreferences getDefaultSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Check if is the first time the app is open
	 */
	private void checkFirstTime() {
		AppUtils.checkFirstTime(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.principal_activity, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// The toggle's return value is ignored, and the method returns true for every item.
		if (mDrawerToggle != null) {
			if (mDrawerToggle.onOptionsItemSelected(item)) {
			}
		}
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			// Matches the drawer indicator to the drawer's restored open or closed state.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void OnPetitionSelected(Uri uriPetition) {
		Intent intent = new Intent(this, PetitionActivity.class);
		intent.setData(uriPetition);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == RESULT_PREF) {
			if(resultCode == RESULT_OK) {
				// The visible list reloads only when Settings returns RESULT_OK. The result arrives
				// after onStart, so the fragment that onStart committed is attached first.
				getSupportFragmentManager().executePendingTransactions();
				fragments.get(currentFragmentPosition).requestNewData();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		// The type is looked up in objects by the clicked position.
		NavigationTypes type = objects.get(i).getType();

		// HELP starts nothing, but the drawer is still closed below.
		if (type != NavigationTypes.HELP) {
			if (type == NavigationTypes.FEEDBACK) {
				sendFeedback(new PrincipalActivityFeedbackException());
			} else if (type == NavigationTypes.SETTINGS) {
				Intent settings = new Intent(this, SettingsActivity.class);
				startActivityForResult(settings, RESULT_PREF);
			} else if(type == NavigationTypes.UPDATE) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				startActivity(goToMarket);
			} else {
				// Any other type, including the plain entries built from drawerItems, treats the
				// drawer position as the fragment index.
				setFragment(i);
			}
		}

		// mDrawerToggle is only created when mDrawerLayout exists, so this check also keeps
		// closeDrawers off a null layout.
		if (mDrawerToggle != null) {
			mDrawerLayout.closeDrawers();
		}
	}

	@Override
	public void foundUpdateAndShowIt(String version) {
		Log.i("GARBERIO-CHECK", "foundUpdateAndShowIt: " + version);
		// Both update callbacks append an Update entry after Settings and Feedback, and
		// onItemClick opens the store page for it.
		mNavigatonAdapter.add(new NavigationObject(getString(R.string.update), NavigationTypes.UPDATE));
		mNavigatonAdapter.notifyDataSetChanged();
	}

	@Override
	public void foundUpdateAndDontShowIt(String version) {
		Log.i("GARBERIO-CHECK", "foundUpdateAndDontShowIt: " + version);
		mNavigatonAdapter.add(new NavigationObject(getString(R.string.update), NavigationTypes.UPDATE));
		mNavigatonAdapter.notifyDataSetChanged();
	}

	@Override
	public void upToDate(String version) {
		// Nothing is changed when the app is current; the result is only logged.
		Log.i("GARBERIO-CHECK", "upToDate: " + version);
	}
}
