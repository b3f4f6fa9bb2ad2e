/*
 * Builds an IntentFilter for one action, made by joining an action and a petition type with a dot.
 */
package com.garberio.changetheworld.broadcasts;

import android.content.IntentFilter;

/**
 * Matches the broadcasts of one petition type, for example "ACTION_UPDATED.POPULAR".
 */
public class PetitionIntentFilter extends IntentFilter {

	public PetitionIntentFilter(String action, String type) {
		super(action + "." + type);
	}
}
