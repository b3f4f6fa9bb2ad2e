/*
 * Holds one immutable drawer entry: a label and its NavigationTypes kind.
 */
package com.garberio.changetheworld.ui.adapter;

/**
 * One drawer entry: the text shown and its kind.
 */
public class NavigationObject {

	private final String name;
	private final NavigationTypes type;

	/**
	 * An entry that shows a petition list.
	 */
	public NavigationObject(String name) {
		this(name, NavigationTypes.PETITIONS);
	}

	/**
	 * Neither argument is checked for null.
	 */
	public NavigationObject(String name, NavigationTypes type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public NavigationTypes getType() {
		return type;
	}
}
