/*
 * Gives the update services a static step that downloads one petition's JSON and writes it into
 * the table through the ContentResolver. It looks the row up by petition id, list type and
 * language, updates it when found and inserts one otherwise, so repeated downloads don't add
 * duplicate rows. Being static, it is also called from GetIdTask, outside any service.
 */
package com.garberio.changetheworld.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garberio.changetheworld.R;
import com.garberio.changetheworld.config.Config;
import com.garberio.changetheworld.model.cursor.PetitionCursor;

import org.json.JSONObject;

import harvest.HarvestPetition;
import harvest.HarvestResult;
import harvest.Harvester;

/**
 * Base of the services that bring petitions from the site into the petitions table.
 */
public abstract class BaseUpdatePetitionService extends IntentService {

	public BaseUpdatePetitionService(String name) {
		super(name);
	}

	/**
	 * Fetches one petition's details from the site and stores them under the given type and
	 * language. A petition already stored under both is updated, keeping whether it was signed.
	 *
	 * @return the item Uri of the stored row
	 * @throws Exception when the site does not answer with the petition
	 */
	public static Uri downloadFromId(String id, String langPath, Config.TYPES type, Context context) throws Exception {
		// Uri.encode escapes the id so that it stays a single path segment.
		String url = context.getString(R.string.base_url) + "/api/petitions/" + Uri.encode(id);
		HarvestResult result = new Harvester(new HarvestPetition(url)).executeGetRequest();
		// Status 0 here means there was no answer at all, which is what Harvester returns on a
		// network error.
		if (!result.isSuccess()) {
			throw new Exception("Petition " + id + " not found: " + result.getStatusCode());
		}
		JSONObject json = new JSONObject(result.getResponse());

		ContentValues values = new ContentValues();
		values.put(PetitionCursor.PETITION_ID, id);
		values.put(PetitionCursor.TYPE, type.ordinal());
		values.put(PetitionCursor.LANGUAGE_CODE, langPath);
		values.put(PetitionCursor.UPDATED, System.currentTimeMillis());
		values.put(PetitionCursor.TITLE, text(json, "title"));
		values.put(PetitionCursor.URL, text(json, "url"));
		values.put(PetitionCursor.OVERVIEW, text(json, "overview"));
		values.put(PetitionCursor.CREATOR_NAME, text(json, "creator_name"));
		values.put(PetitionCursor.ORGANIZATION_NAME, text(json, "organization_name"));
		values.put(PetitionCursor.IMAGE_URL, text(json, "image_url"));
		// optInt falls back to 0 when the count is missing or is not a number.
		values.put(PetitionCursor.SIGNATURE_COUNT, json.optInt("signature_count"));
		// A missing goal is stored as -1, which Petition.getPercentage reads as no goal.
		values.put(PetitionCursor.GOAL, json.optInt("goal", -1));

		ContentResolver resolver = context.getContentResolver();
		String where = PetitionCursor.PETITION_ID + "=? AND " + PetitionCursor.TYPE + "=? AND " + PetitionCursor.LANGUAGE_CODE + "=?";
		String[] args = {id, String.valueOf(type.ordinal()), langPath};
		Cursor stored = resolver.query(PetitionCursor.CONTENT_URI, new String[]{PetitionCursor._ID}, where, args, null);
		try {
			if (stored != null && stored.moveToFirst()) {
				Uri itemUri = ContentUris.withAppendedId(PetitionCursor.CONTENT_ITEM_URI, stored.getLong(0));
				// SIGNED is not among the values, so an existing row keeps it. The item address
				// limits the update to that one row.
				resolver.update(itemUri, values, null, null);
				return itemUri;
			}
		} finally {
			if (stored != null) {
				stored.close();
			}
		}
		return resolver.insert(PetitionCursor.CONTENT_URI, values);
	}

	/**
	 * The field's text, or null when the site leaves it out or sends null.
	 */
	private static String text(JSONObject json, String field) throws Exception {
		// isNull is true both for a missing key and for a JSON null, so neither becomes the text
		// "null".
		return json.isNull(field) ? null : json.getString(field);
	}
}
