/*
 * Names the petitions table, its columns and its content addresses, which the provider, the
 * services and the screens share, and turns the current cursor row into a Petition. These
 * constants must match the CREATE TABLE in PetitionProvider, because both build their SQL from
 * them. readCursor does not move the cursor, so the caller positions it before each call.
 */
package com.garberio.changetheworld.model.cursor;

import android.database.Cursor;
import android.net.Uri;

import com.garberio.changetheworld.model.bean.Petition;

/**
 * Columns and addresses of the petitions table, and the reading of one row into a Petition.
 */
public class PetitionCursor {

	public static final String AUTHORITY = "com.garberio.changetheworld.provider";
	/**
	 * Every row. Each cursor of the provider is told about changes through this address.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/petitions");
	/**
	 * One row, with its _id appended.
	 */
	public static final Uri CONTENT_ITEM_URI = Uri.parse("content://" + AUTHORITY + "/petition");

	public static final String TABLE = "petitions";
	public static final String _ID = "_id";
	public static final String PETITION_ID = "PETITION_ID";
	/**
	 * The ordinal of Config.TYPES, so one petition can have one row for each type and language.
	 */
	public static final String TYPE = "TYPE";
	public static final String LANGUAGE_CODE = "language_code";
	/**
	 * Milliseconds from System.currentTimeMillis at the last download.
	 */
	public static final String UPDATED = "UPDATED";
	public static final String TITLE = "TITLE";
	public static final String URL = "URL";
	public static final String OVERVIEW = "OVERVIEW";
	public static final String CREATOR_NAME = "CREATOR_NAME";
	public static final String ORGANIZATION_NAME = "ORGANIZATION_NAME";
	public static final String SIGNATURE_COUNT = "SIGNATURE_COUNT";
	public static final String GOAL = "GOAL";
	public static final String IMAGE_URL = "IMAGE_URL";
	/**
	 * 1 once signed through this app, otherwise the table default of 0.
	 */
	public static final String SIGNED = "SIGNED";

	/**
	 * Reads the row the cursor stands on.
	 */
	public Petition readCursor(Cursor cursor) {
		Petition petition = new Petition();
		// getColumnIndexOrThrow throws IllegalArgumentException when the query left a column out,
		// so the projection must hold all ten columns read here.
		petition.setId(cursor.getString(cursor.getColumnIndexOrThrow(PETITION_ID)));
		petition.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(URL)));
		petition.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
		petition.setOverview(cursor.getString(cursor.getColumnIndexOrThrow(OVERVIEW)));
		petition.setCreator_name(cursor.getString(cursor.getColumnIndexOrThrow(CREATOR_NAME)));
		petition.setOrganization_name(cursor.getString(cursor.getColumnIndexOrThrow(ORGANIZATION_NAME)));
		petition.setSignature_count(cursor.getInt(cursor.getColumnIndexOrThrow(SIGNATURE_COUNT)));
		petition.setGoal(cursor.getInt(cursor.getColumnIndexOrThrow(GOAL)));
		petition.setImage_url(cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_URL)));
		petition.setSigned(cursor.getInt(cursor.getColumnIndexOrThrow(SIGNED)) == 1);
		return petition;
	}
}
