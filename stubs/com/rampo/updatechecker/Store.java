package com.rampo.updatechecker;

/**
 * Stand-in for the UpdateChecker library, which no registry serves: the stores it can ask.
 */
public enum Store {
	/**
	 * The library also lists AMAZON.
	 */
	GOOGLE_PLAY
}
