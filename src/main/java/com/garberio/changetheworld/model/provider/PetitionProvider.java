/*
 * Serves the petitions table through a ContentResolver, with one list address and one numeric item
 * address. Queries and updates turn the address into a WHERE clause through where() and
 * whereArgs(), which must stay in step. Every write signals CONTENT_URI and every cursor listens
 * on it, so any open list or item reloads after any change.
 */
package com.garberio.changetheworld.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.garberio.changetheworld.model.cursor.PetitionCursor;

/**
 * Stores the petitions of every list in one SQLite table. PetitionCursor.CONTENT_URI is the whole
 * table and PetitionCursor.CONTENT_ITEM_URI plus an _id one row.
 */
public class PetitionProvider extends ContentProvider {

	private static final int PETITIONS = 1;
	private static final int PETITION = 2;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(PetitionCursor.AUTHORITY, "petitions", PETITIONS);
		// # matches digits only, so an item address with a non-numeric end is unknown and where()
		// rejects it.
		URI_MATCHER.addURI(PetitionCursor.AUTHORITY, "petition/#", PETITION);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(PetitionCursor.TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Every cursor watches the whole-table address, so a change to one row also refreshes open
		// lists.
		cursor.setNotificationUri(getContext().getContentResolver(), PetitionCursor.CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The address is not checked, so every insert lands in the table. SQLiteDatabase.insert
		// returns -1 on failure, and that -1 becomes the last segment of the returned Uri.
		long id = helper.getWritableDatabase().insert(PetitionCursor.TABLE, null, values);
		notifyChange();
		return ContentUris.withAppendedId(PetitionCursor.CONTENT_ITEM_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(PetitionCursor.TABLE, values, where(uri, selection),
				whereArgs(uri, selectionArgs));
		// The change is signalled even when no row matched.
		notifyChange();
		return count;
	}

	/**
	 * Nothing deletes petitions.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Petitions are not deleted");
	}

	/**
	 * No caller asks for the type of these addresses.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Narrows the selection to the row's _id for an item address.
	 */
	private String where(Uri uri, String selection) {
		switch (URI_MATCHER.match(uri)) {
			case PETITIONS:
				return selection;
			case PETITION:
				// concatenateWhere gives "_id=?" alone when the selection is empty, and "(_id=?)
				// AND (selection)" otherwise.
				return DatabaseUtils.concatenateWhere(PetitionCursor._ID + "=?", selection);
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	/**
	 * Puts an item address's _id before the selection's own values, as where() puts its test.
	 */
	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != PETITION) {
			return selectionArgs;
		}
		String[] id = {uri.getLastPathSegment()};
		// Example: .../petition/7 with selection args {"2"} gives {"7", "2"}, which matches
		// "(_id=?) AND (TYPE=?)". With null args the result is just {"7"}.
		return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(PetitionCursor.CONTENT_URI, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "petitions.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// PETITION_ID, TYPE and LANGUAGE_CODE are required. SIGNED defaults to 0, so an insert
			// that leaves it out counts as unsigned.
			db.execSQL("CREATE TABLE " + PetitionCursor.TABLE + " ("
					+ PetitionCursor._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ PetitionCursor.PETITION_ID + " TEXT NOT NULL, "
					+ PetitionCursor.TYPE + " INTEGER NOT NULL, "
					+ PetitionCursor.LANGUAGE_CODE + " TEXT NOT NULL, "
					+ PetitionCursor.UPDATED + " INTEGER, "
					+ PetitionCursor.TITLE + " TEXT, "
					+ PetitionCursor.URL + " TEXT, "
					+ PetitionCursor.OVERVIEW + " TEXT, "
					+ PetitionCursor.CREATOR_NAME + " TEXT, "
					+ PetitionCursor.ORGANIZATION_NAME + " TEXT, "
					+ PetitionCursor.SIGNATURE_COUNT + " INTEGER, "
					+ PetitionCursor.GOAL + " INTEGER, "
					+ PetitionCursor.IMAGE_URL + " TEXT, "
					+ PetitionCursor.SIGNED + " INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
