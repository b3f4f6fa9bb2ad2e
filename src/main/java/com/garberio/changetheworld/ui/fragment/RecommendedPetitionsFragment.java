package com.garberio.changetheworld.ui.fragment;

import com.garberio.changetheworld.config.Config;

/**
 * Fragment used to show recommended petitions
 */
public class RecommendedPetitionsFragment extends PetitonsListFragment {

	/**
	 * Lists RECOMMENDED rows. The ordinal also offsets this fragment's loader id.
	 */
	@Override
	protected Config.TYPES getPetitionType() {
		return Config.TYPES.RECOMMENDED;
	}
}
