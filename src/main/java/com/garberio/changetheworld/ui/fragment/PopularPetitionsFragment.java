package com.garberio.changetheworld.ui.fragment;

import com.garberio.changetheworld.config.Config;

/**
 * Fragment used to show popular petitions
 */
public class PopularPetitionsFragment extends PetitonsListFragment {

	/**
	 * Lists POPULAR rows. The ordinal also offsets this fragment's loader id.
	 */
	@Override
	protected Config.TYPES getPetitionType() {
		return Config.TYPES.POPULAR;
	}
}
