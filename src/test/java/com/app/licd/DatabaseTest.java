/*
 * Exercises EventsDatabaseHelper directly, adding comics through a helper that derives each
 * comic's month and year from its yyyy/MM/dd date. The tests check that ids start again from 1
 * after the comics table is rebuilt, and that an unknown date yields -1. They also check that
 * favourite flags narrow the month, item and year queries, and that archive arc rows likewise
 * start again from id 1 after they are deleted.
 */
package com.app.licd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.app.licd.database.EventsDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database rules that the archive, favourites and arcs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	EventsDatabaseHelper database = new EventsDatabaseHelper(RuntimeEnvironment.getApplication());
	String[] ID = { "_id" };
	String[] MONTH = { "Image_Trimmed_Date" };

	private void addComic(String date) {
		database.addEvent(date.substring(0, 7).replace('/', '-'), date, "http://x/" + date, 0, date.substring(0, 4));
	}

	@Test
	public void comicIdsRestartAfterARebuildAndAnUnknownDateIsMinusOne() {
		addComic("2014/02/03");
		addComic("2014/01/20");
		// The two comics added before the rebuild are gone, and the next insert gets id 1 again.
		database.deleteTable();
		addComic("2014/01/06");
		addComic("2013/12/23");
		assertEquals(1, database.getPostionFromDate(ID, "2014/01/06"));
		assertEquals(2, database.getPostionFromDate(ID, "2013/12/23"));
		// 2014/02/03 was deleted with the table, so its lookup gives -1.
		assertEquals(-1, database.getPostionFromDate(ID, "2014/02/03"));
	}

	@Test
	public void favouritesAreFilteredByMonth() {
		for (String date : new String[] { "2014/02/03", "2014/01/20", "2014/01/06", "2013/12/23" }) {
			addComic(date);
		}
		assertEquals(1, database.updateFavouriteId(1, "2"));
		assertEquals(1, database.updateFavouriteId(1, "4"));
		// The count returned is the number of rows changed; there is no comic with id 9, so none
		// are.
		assertEquals(0, database.updateFavouriteId(1, "9"));

		Cursor months = database.getDistinctRows(MONTH, "Image_Date DESC ");
		// Sorted by Image_Date descending, the distinct months are 2014-02, 2014-01 and 2013-12.
		assertEquals(3, months.getCount());
		months.moveToFirst();
		assertEquals("2014-02", months.getString(0));
		Cursor favouriteMonths = database.getDistinctRowsForFavorites(MONTH, "Image_Date DESC ", "1");
		// Only ids 2 (2014/01/20) and 4 (2013/12/23) are flagged, so just 2014-01 and 2013-12 are
		// left, with 2013-12 last.
		assertEquals(2, favouriteMonths.getCount());
		favouriteMonths.moveToLast();
		assertEquals("2013-12", favouriteMonths.getString(0));
		assertEquals(2, database.getEventForSectionItemCount(MONTH, "2014-01").getCount());
		// 2014-01 holds two comics, but only id 2 is flagged.
		assertEquals(1, database.getEventForSectionItemCountForFavorites(MONTH, "2014-01", "1").getCount());
		assertEquals(2, database.getEventsForFavourites(ID, null, "1").getCount());
		// The four dates span two years, 2014 and 2013.
		assertEquals(2, database.getDistinctYears(new String[] { "Image_Trimmed_Year" }, null).getCount());
	}

	@Test
	public void arcIdsRestartAfterARebuild() {
		database.addArchiveEvents("http://x/a.png", "2014/01/06", "A");
		// Clears arc A, so arc B added next takes id 1 and there is no id 2.
		database.deleteHiddenArchiveData();
		database.addArchiveEvents("http://x/b.png", "2013/12/09", "B");
		assertEquals("2013/12/09", database.getDateFromArchiveData(new String[] { "Start_Date" }, "1"));
		assertNull(database.getDateFromArchiveData(new String[] { "Start_Date" }, "2"));
	}
}
