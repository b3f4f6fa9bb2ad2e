package com.garberio.changetheworld.ui.fragment;

import com.garberio.changetheworld.config.Config;

/**
 * Fragment used to show favorites petitions
 */
public class FavoritesPetitionsFragment extends PetitonsListFragment {

	/**
	 * Lists FAVORITE rows. The ordinal also offsets this fragment's loader id.
	 */
	@Override
	protected Config.TYPES getPetitionType() {
		return Config.TYPES.FAVORITE;
	}
}
