/*
 * Drives the archive, reader and favourites screens against the served site and the comics it
 * stores. Before each test the server is started and the home screen is run until its news shows,
 * so the database already holds the feed that the archive groups into months. The tests check the
 * month sizes and the header's jump buttons, that a tapped row starts the reader with that comic's
 * index, and that the reader opens on the matching pager page and toggles a favourite in the
 * database. They also check that a reader destroyed before its image arrives causes no failure,
 * and that the favourites list reloads when the reader returns.
 */
package com.app.licd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.licd.activity.ArchiveActivity;
import com.app.licd.activity.ComicScreenActivity;
import com.app.licd.adapters.SectionedBaseAdapter;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.widgets.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The archive by month, the reader and the favourites, with real bitmaps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

	/**
	 * Read-back helpers are opened on this context to see the favourite flags that the screens
	 * write.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void storeFeed() throws Exception {
		Site.start();
		// startHome only returns once the news pager has an adapter, so the comics are stored
		// before any test opens the archive; start must run first so the server is up.
		Site.startHome();
	}

	/**
	 * The list is found as the first child of the layout rather than by its own id, so putting
	 * another view first there would break this cast.
	 */
	private static PinnedHeaderListView listOf(Activity screen) {
		return (PinnedHeaderListView) ((ViewGroup) screen.findViewById(R.id.archive_rel_layout)).getChildAt(0);
	}

	/**
	 * Sends a lone ACTION_DOWN at the view's origin with no matching up event; the waits after
	 * each touch show that the header buttons act on that down event.
	 */
	private static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void archiveListsMonthsJumpsAndOpensTheReader() throws Exception {
		// a user's taps put the screen in touch mode
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ArchiveActivity archive = Site.openArchive("archive");
		PinnedHeaderListView list = listOf(archive);
		SectionedBaseAdapter months = (SectionedBaseAdapter) list.getAdapter();
		// Comics per month, newest month first: 6 comics in 4 sections, so the flat list has 6 + 4
		// headers = 10 rows.
		int[] counts = { 1, 2, 2, 1 };
		for (int section = 0; section < counts.length; section++) {
			assertEquals(counts[section], months.getCountForSection(section));
		}
		// This is flat row 2, not section 2: row 0 is the first header, row 1 its one comic, and
		// row 2 is the second month's header.
		View header = months.getView(2, null, list);
		assertEquals("2014-01", ((TextView) header.findViewById(R.id.archive_section_header_date)).getText().toString());

		// The buttons act for the month this header view was built for, not the month on screen.
		// From 2014-01 (rows 2 to 4), next lands on row 5 and previous on row 0, even though the
		// list has already scrolled.
		touch(header.findViewById(R.id.to_next_month));
		Site.waitUntil(() -> list.getFirstVisiblePosition() == 5);
		touch(header.findViewById(R.id.to_previous_month));
		Site.waitUntil(() -> list.getFirstVisiblePosition() == 0);
		touch(header.findViewById(R.id.to_bottom));
		// With 10 rows, the bottom means row 9 is visible.
		Site.waitUntil(() -> list.getLastVisiblePosition() == months.getCount() - 1);
		touch(header.findViewById(R.id.to_top));
		Site.waitUntil(() -> list.getFirstVisiblePosition() == 0);

		// row 4 is the second comic of 2014-01, the comic with index 2
		list.performItemClick(null, 4, 0);
		// Taking the intent also removes it, so later checks see only newer starts.
		Intent reader = shadowOf(archive).getNextStartedActivity();
		assertEquals(ComicScreenActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(2, reader.getIntExtra("startFrom", -1));
	}

	@Test
	public void readerOpensAtTheComicShowsItBigAndStarsIt() throws Exception {
		ComicScreenActivity reader = Robolectric.buildActivity(ComicScreenActivity.class,
				new Intent().putExtra("type", 3).putExtra("startFrom", 2)).setup().get();
		ViewPager pager = (ViewPager) reader.findViewById(R.id.comic_pager);
		// With startFrom 2 the pager opens on page 3, one past the index it was given.
		assertEquals(3, pager.getCurrentItem());
		// FragmentPagerAdapter tags each page's fragment as "android:switcher:<pager
		// id>:<position>", which is how page 3's view is found here.
		View page = reader.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.comic_pager + ":3")
				.getView();
		View comic = page.findViewById(R.id.comic_page);
		// The image is loaded off the main thread, so the page only shows it after the looper has
		// run.
		Site.waitUntil(() -> comic.getVisibility() == View.VISIBLE);
		// the comic is tall (60x40), so the page recycled the bitmap it was handed: the big image needs its own
		comic.performClick();
		Site.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog big = ShadowDialog.getLatestDialog();
		assertNotNull(big.findViewById(R.id.focused_dialog_image));

		reader.findViewById(R.id.comic_favourite).performClick();
		// Asks only for rows whose favourite flag is "1", reading back their Image_Date.
		Cursor favourites = new EventsDatabaseHelper(app).getEventsForFavourites(new String[] { "Image_Date" }, null, "1");
		favourites.moveToFirst();
		assertEquals("2014/01/06", favourites.getString(0));
		assertEquals(1, favourites.getCount());
		reader.findViewById(R.id.comic_favourite).performClick();
		// A second tap clears the flag that the first tap set, leaving no favourites.
		assertEquals(0, new EventsDatabaseHelper(app).getEventsForFavourites(null, null, "1").getCount());
	}

	@Test
	public void aReaderLeftBeforeItsComicsCameClosesQuietly() throws Exception {
		// With the loader paused, the page's image request is held back until after the screen is
		// gone.
		ImageLoader.getInstance().pause();
		ActivityController<ComicScreenActivity> reader = Robolectric.buildActivity(ComicScreenActivity.class,
				new Intent().putExtra("type", 3).putExtra("startFrom", 2)).setup();
		ImageView comic = (ImageView) reader.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.comic_pager + ":3").getView().findViewById(R.id.comic_page);
		// Runs the whole teardown while the image is still pending.
		reader.pause().stop().destroy();
		// Resuming lets the held request finish; the test passes if the late image reaches the
		// detached view without an exception.
		ImageLoader.getInstance().resume();
		// the image comes after the screen has gone
		Site.waitUntil(() -> comic.getDrawable() != null);
	}

	@Test
	public void favouritesListMarkedComicsOpenThemAndReloadOnReturn() throws Exception {
		EventsDatabaseHelper database = new EventsDatabaseHelper(app);
		database.updateFavouriteId(1, "1");
		// Marks comics with ids 1 and 5 as favourites; they fall in two different months.
		database.updateFavouriteId(1, "5");
		ArchiveActivity favourites = Site.openArchive("favourites");
		SectionedBaseAdapter months = (SectionedBaseAdapter) listOf(favourites).getAdapter();
		assertEquals(2, months.getSectionCount());

		// row 3 is the only favourite of 2013-12, the comic with index 4
		listOf(favourites).performItemClick(null, 3, 0);
		// Unlike the archive, the favourites list starts the reader for a result, so the reload
		// can happen when it returns.
		Intent reader = shadowOf(favourites).getNextStartedActivityForResult().intent;
		assertEquals(4, reader.getIntExtra("startFrom", -1));

		database.updateFavouriteId(0, "1");
		database.updateFavouriteId(0, "5");
		// Both flags were cleared first, so on RESULT_OK the reloaded list is empty: the
		// empty-state image shows and the list is hidden.
		shadowOf(favourites).receiveResult(reader, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_fav_img).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.archive_list).getVisibility());
	}
}
