/*
 * Holds the update-state enum sent with list broadcasts, whose constant order fixes which int
 * means which state.
 */
package com.garberio.changetheworld.broadcasts;

/**
 * Values carried by the app's broadcasts.
 */
public class IntentExtras {

	/**
	 * State of a list update. It travels as its ordinal in the "RESULT" extra.
	 */
	public enum RESULTS {
		STARTED, FINISHED, FAIL
	}
}
