/*
 * Hosts a PetitionFragment full screen and hands it the item Uri under the "URI" argument.
 */
package com.garberio.changetheworld.ui.activity;

import android.os.Bundle;

import com.garberio.changetheworld.ui.fragment.PetitionFragment;

/**
 * Shows PetitionFragment for the petition item Uri given as the intent's data.
 */
public class PetitionActivity extends BaseTrackersActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding one again
		// would stack a second copy.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putParcelable("URI", getIntent().getData());
			PetitionFragment fragment = new PetitionFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
