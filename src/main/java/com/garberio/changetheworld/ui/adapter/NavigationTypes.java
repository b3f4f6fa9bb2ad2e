/*
 * Kinds of navigation entry; NavigationAdapter styles PETITIONS and UPDATE specially.
 */
package com.garberio.changetheworld.ui.adapter;

public enum NavigationTypes {
	PETITIONS, SETTINGS, HELP, UPDATE, FEEDBACK
}
