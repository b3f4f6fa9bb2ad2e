/*
 * Holds the petition list kinds, whose order is saved in the database, so reordering changes the
 * meaning of stored rows.
 */
package com.garberio.changetheworld.config;

/**
 * Values shared by the whole app.
 */
public class Config {

	/**
	 * Kind of petition list. The ordinal is stored in the TYPE column and offsets the loader id.
	 */
	public enum TYPES {
		MOST_RECENT, POPULAR, RECOMMENDED, FAVORITE
	}
}
