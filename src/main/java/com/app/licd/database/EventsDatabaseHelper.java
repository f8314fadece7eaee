/*
 * One SQLite database of three tables sits behind plain query, insert and update methods. Each
 * method reaches it through getReadableDatabase or getWritableDatabase. Most query methods return
 * an open cursor that the caller must close, while getPostionFromDate and getDateFromArchiveData
 * read a single value and close their own cursors. Comic rows are looked up by _id, filtered by
 * Image_Trimmed_Date for a month and by Is_Favourite for favourites, and grouped by the requested
 * columns for distinct lists. Store rows are matched by url or by title rather than by id.
 */
package com.app.licd.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * The app's database: the comics of the feed (events), the story arcs (archive) and the items
 * bought in the store (store). Row ids are plain rowids, so a table that is emptied numbers its
 * rows from 1 again.
 */
public class EventsDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "events.db";
	/**
	 * Raising this runs onUpgrade, which drops every table with its data, favourites and store
	 * status included.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String EVENTS = "events";
	private static final String ARCHIVE = "archive";
	private static final String STORE = "store";

	public EventsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Is_Favourite holds 0 or 1. Queries pass it as the string "1", which SQLite's integer
		// affinity on this column compares as the number 1.
		db.execSQL("CREATE TABLE " + EVENTS + " (_id INTEGER PRIMARY KEY, Image_Uri TEXT, Image_Date TEXT, "
				+ "Image_Trimmed_Date TEXT, Is_Favourite INTEGER, Image_Trimmed_Year TEXT)");
		db.execSQL("CREATE TABLE " + ARCHIVE + " (_id INTEGER PRIMARY KEY, Archive_Thumbnail TEXT, Start_Date TEXT, "
				+ "Archive_Title TEXT)");
		db.execSQL("CREATE TABLE " + STORE + " (_id INTEGER PRIMARY KEY, Store_Item_Id TEXT, Store_Item_Description TEXT, "
				+ "Store_Item_Title TEXT, Store_Item_Thumbnail TEXT, Store_Item_Status TEXT, Store_Item_Url TEXT, "
				+ "Store_Item_Download_Type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is carried over. The tables are rebuilt empty by onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + EVENTS);
		db.execSQL("DROP TABLE IF EXISTS " + ARCHIVE);
		db.execSQL("DROP TABLE IF EXISTS " + STORE);
		onCreate(db);
	}

	// events ------------------------------------------------------------------//

	/** date is "yyyy/MM/dd", trimmedDate "yyyy-MM" and year "yyyy". */
	public void addEvent(String trimmedDate, String date, String uri, int isFavourite, String year) {
		// Each call inserts a new row with no duplicate check, so the same date added twice gives
		// two comics.
		ContentValues values = new ContentValues();
		values.put("Image_Trimmed_Date", trimmedDate);
		values.put("Image_Date", date);
		values.put("Image_Uri", uri);
		values.put("Is_Favourite", isFavourite);
		values.put("Image_Trimmed_Year", year);
		getWritableDatabase().insert(EVENTS, null, values);
	}

	public void deleteTable() {
		// Every comic row goes, favourite marks included.
		getWritableDatabase().delete(EVENTS, null, null);
	}

	public Cursor getEvents(String[] columns, String orderBy) {
		// A null selection returns every row.
		return getReadableDatabase().query(EVENTS, columns, null, null, null, null, orderBy);
	}

	/** One row for each distinct value of the columns. */
	public Cursor getDistinctRows(String[] columns, String orderBy) {
		// The grouping is the requested columns themselves. For example, {"Image_Trimmed_Year"}
		// gives GROUP BY Image_Trimmed_Year, so there is one row per year.
		return getReadableDatabase().query(EVENTS, columns, null, null, groupOf(columns), null, orderBy);
	}

	public Cursor getDistinctRowsForFavorites(String[] columns, String orderBy, String isFavourite) {
		// This is the same grouping restricted to rows with the given favourite value, so only
		// months or years that hold favourites appear.
		return getReadableDatabase().query(EVENTS, columns, "Is_Favourite = ?", new String[] { isFavourite },
				groupOf(columns), null, orderBy);
	}

	/** The comics of one month, trimmedDate being "yyyy-MM". */
	public Cursor getEventForSectionItemCount(String[] columns, String trimmedDate) {
		// No ordering is given, so rows come back in SQLite's own order.
		return getReadableDatabase().query(EVENTS, columns, "Image_Trimmed_Date = ?", new String[] { trimmedDate },
				null, null, null);
	}

	public Cursor getEventForSectionItemCountForFavorites(String[] columns, String trimmedDate, String isFavourite) {
		return getReadableDatabase().query(EVENTS, columns, "Image_Trimmed_Date = ? AND Is_Favourite = ?",
				new String[] { trimmedDate, isFavourite }, null, null, null);
	}

	public Cursor getEventsForFavourites(String[] columns, String orderBy, String isFavourite) {
		return getReadableDatabase().query(EVENTS, columns, "Is_Favourite = ?", new String[] { isFavourite }, null,
				null, orderBy);
	}

	public Cursor getDistinctYears(String[] columns, String orderBy) {
		// The caller picks the year column, so this is getDistinctRows under another name.
		return getDistinctRows(columns, orderBy);
	}

	public Cursor getParticularEvent(String[] columns, String id) {
		return getReadableDatabase().query(EVENTS, columns, "_id = ?", new String[] { id }, null, null, null);
	}

	/** Returns the number of rows changed. */
	public int updateFavouriteId(int isFavourite, String id) {
		ContentValues values = new ContentValues();
		values.put("Is_Favourite", isFavourite);
		// This returns 0 when no row has that id.
		return getWritableDatabase().update(EVENTS, values, "_id = ?", new String[] { id });
	}

	/** The _id of the comic of that "yyyy/MM/dd" date, -1 when there is none. */
	public int getPostionFromDate(String[] columns, String date) {
		// Ordering by _id makes the lowest id win when several rows share a date. columns must
		// include _id, which is read by name.
		Cursor cursor = getReadableDatabase().query(EVENTS, columns, "Image_Date = ?", new String[] { date }, null,
				null, "_id");
		try {
			return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("_id")) : -1;
		} finally {
			cursor.close();
		}
	}

	// story arcs --------------------------------------------------------------//

	/** date is "yyyy/MM/dd". */
	public void addArchiveEvents(String thumbnailUri, String date, String title) {
		ContentValues values = new ContentValues();
		values.put("Archive_Thumbnail", thumbnailUri);
		values.put("Start_Date", date);
		values.put("Archive_Title", title);
		getWritableDatabase().insert(ARCHIVE, null, values);
	}

	public void deleteHiddenArchiveData() {
		getWritableDatabase().delete(ARCHIVE, null, null);
	}

	public Cursor getArchiveData() {
		// A null column list returns every column, and ordering by _id keeps insertion order.
		return getReadableDatabase().query(ARCHIVE, null, null, null, null, null, "_id");
	}

	/** The start date of the arc with that _id, null when there is none. */
	public String getDateFromArchiveData(String[] columns, String id) {
		// columns must include Start_Date, which is read by name.
		Cursor cursor = getReadableDatabase().query(ARCHIVE, columns, "_id = ?", new String[] { id }, null, null,
				null);
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("Start_Date")) : null;
		} finally {
			cursor.close();
		}
	}

	// store -------------------------------------------------------------------//

	public Cursor getStoreItems() {
		return getReadableDatabase().query(STORE, null, null, null, null, null, "_id");
	}

	/** type is "1" for a book (pdf) and "2" for a video (mp4). */
	public void addStoreItems(String id, String description, String title, String thumbnail, String status,
			String url, String type) {
		ContentValues values = new ContentValues();
		values.put("Store_Item_Id", id);
		values.put("Store_Item_Description", description);
		values.put("Store_Item_Title", title);
		values.put("Store_Item_Thumbnail", thumbnail);
		values.put("Store_Item_Status", status);
		values.put("Store_Item_Url", url);
		values.put("Store_Item_Download_Type", type);
		getWritableDatabase().insert(STORE, null, values);
	}

	public Cursor getItemType(String url) {
		// Only the type column is returned, and one row comes back for each store item with that
		// url.
		return getReadableDatabase().query(STORE, new String[] { "Store_Item_Download_Type" }, "Store_Item_Url = ?",
				new String[] { url }, null, null, null);
	}

	public int updateStoreItemDownloadStatus(String status, String title) {
		ContentValues values = new ContentValues();
		values.put("Store_Item_Status", status);
		// Every row with that title is updated, and the count of changed rows is returned.
		return getWritableDatabase().update(STORE, values, "Store_Item_Title = ?", new String[] { title });
	}

	private static String groupOf(String[] columns) {
		// For example, {"a", "b"} becomes "a, b", which is used as a GROUP BY clause.
		return TextUtils.join(", ", columns);
	}
}
