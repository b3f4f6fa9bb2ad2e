package com.garberio.changetheworld.ui.fragment;

import com.garberio.changetheworld.config.Config;

/**
 * Fragment used to show recent petitions
 */
public class RecentPetitionsFragment extends PetitonsListFragment {
	/**
	 * Lists MOST_RECENT rows. The ordinal also offsets this fragment's loader id.
	 */
	@Override
	protected Config.TYPES getPetitionType() {
		return Config.TYPES.MOST_RECENT;
	}
}
