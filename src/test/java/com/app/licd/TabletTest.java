/*
 * Runs the tablet home at sw600dp, 960 by 600 dp, with native graphics. Before each test the site
 * and the home are started, and the home and its comic pager are kept in fields. A list is found
 * by searching a frame's views for the first shown ListView, which copes with the frame switching
 * between the pinned archive, arcs and favourites. The tests check that the pager, the archive and
 * the year and month lists stay in step. They also check that the header buttons open the tablet
 * store, info and upgrade screens, and that a row's star and tweet update favourites and post the
 * comic's URL.
 */
package com.app.licd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.app.licd.activity.InfoActivity;
import com.app.licd.activity.SplashScreenActivity;
import com.app.licd.activity.StoreActivityTablet;
import com.app.licd.activity.UpgradeActivity;
import com.app.licd.adapters.TabCustomArchiveMonthListAdapter;
import com.app.licd.adapters.TabCustomArchiveYearListAdapter;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.widgets.PinnedHeaderListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tablet home, and its archive rows' star and tweet. Real bitmaps, so a pager page that
 * shows a comic again fails as on a device if it is handed one that ComicFragment has recycled.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp")
public class TabletTest {

	Context app = RuntimeEnvironment.getApplication();
	SplashScreenActivity home;
	ViewPager comics;

	@Before
	public void startHome() throws Exception {
		Site.start();
		home = Site.startHome();
		comics = (ViewPager) home.findViewById(R.id.home_comic_pager);
	}

	/** The list that a frame of the home holds, once it is there. */
	private ListView listIn(final int frame) throws Exception {
		// Waits until the frame holds a shown ListView, then looks it up again, since the
		// condition's result is not kept.
		Site.waitUntil(() -> list(frame) != null);
		return list(frame);
	}

	private ListView list(int frame) {
		return findList((ViewGroup) home.findViewById(frame));
	}

	/**
	 * Tests each child before its subtree, so an outer shown ListView wins over one nested inside
	 * it. A hidden ListView is searched like any other group. null means none is shown below.
	 */
	private static ListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView && child.isShown()) {
				return (ListView) child;
			}
			ListView inside = child instanceof ViewGroup ? findList((ViewGroup) child) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	private String year() throws Exception {
		// currentSelection is the adapter's own record of the highlighted year. The month reads it
		// the same way.
		return ((TabCustomArchiveYearListAdapter) listIn(R.id.home_year_list).getAdapter()).currentSelection;
	}

	private String month() throws Exception {
		return ((TabCustomArchiveMonthListAdapter) listIn(R.id.home_month_list).getAdapter()).currentSelection;
	}

	private View row(ListView list, int position) {
		// setSelection scrolls the row into view, and idling the main looper lets layout run. The
		// child index is the position minus the first visible one, so position 4 with row 2 first
		// visible is child 2.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void theTabletHomeShowsComicsBesideTheArchiveAndOpensScreens() throws Exception {
		assertEquals(View.GONE, home.findViewById(R.id.hide_news).getVisibility());
		assertEquals(7, comics.getAdapter().getCount());
		assertEquals(1, comics.getCurrentItem());
		assertTrue(listIn(R.id.home_panel) instanceof PinnedHeaderListView);
		assertEquals(3, listIn(R.id.home_year_list).getAdapter().getCount());
		assertEquals(3, listIn(R.id.home_month_list).getAdapter().getCount());

		int[] buttons = { R.id.home_store, R.id.home_info, R.id.home_upgrade };
		Class<?>[] screens = { StoreActivityTablet.class, InfoActivity.class, UpgradeActivity.class };
		// Each click is followed by taking the next started activity, so each assertion sees only
		// the screen its own button opened.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void comicsArcsYearsAndMonthsKeepThePagerAndListsInStep() throws Exception {
		ListView archive = listIn(R.id.home_panel);
		// row 4 is the comic with index 2, of January 2014
		archive.performItemClick(null, 4, 0);
		// Comic index 2 shows as pager item 3. The pager runs one ahead of the comic index, as
		// with index 4 at item 5 below.
		assertEquals(3, comics.getCurrentItem());
		assertEquals("2014", year());
		assertEquals("01", month());

		// scrolled to December 2013, the pager and the lists follow
		archive.setSelection(5);
		// Pager item 4 is comic index 3, the first one the scroll to row 5 brings to the top.
		Site.waitUntil(() -> comics.getCurrentItem() == 4);
		assertEquals("2013", year());
		assertEquals("12", month());

		// the oldest year, then its oldest month
		assertEquals("2013", listIn(R.id.home_year_list).getItemAtPosition(1));
		archive.setSelection(0);
		// Clicking 2013 must bring the archive back to row 5, where the earlier scroll found
		// December 2013, and select month 12.
		listIn(R.id.home_year_list).performItemClick(null, 1, 0);
		Site.waitUntil(() -> archive.getFirstVisiblePosition() == 5);
		assertEquals("12", month());
		assertEquals(3, listIn(R.id.home_month_list).getAdapter().getCount());
		listIn(R.id.home_month_list).performItemClick(null, 1, 0);
		// The wait holds whenever row 8 lies between the first and last visible rows, so any
		// scroll that brings it on screen passes.
		Site.waitUntil(() -> archive.getLastVisiblePosition() >= 8 && archive.getFirstVisiblePosition() <= 8);
		assertEquals("11", month());

		home.findViewById(R.id.home_arcs).performClick();
		// The arcs list replaces the pinned archive in the same frame, so the wait is for a list
		// there that is not pinned.
		Site.waitUntil(() -> list(R.id.home_panel) != null && !(list(R.id.home_panel) instanceof PinnedHeaderListView));
		// The Party starts on the comic with index 4
		list(R.id.home_panel).performItemClick(null, 1, 0);
		assertEquals(5, comics.getCurrentItem());
	}

	@Test
	public void theStarMarksFavouritesAndARemovedOneCollapses() throws Exception {
		// Starring archive row 1 must leave exactly one row in the favourites query for "1".
		row(listIn(R.id.home_panel), 1).findViewById(R.id.tab_archive_favourite).performClick();
		assertEquals(1, new EventsDatabaseHelper(app).getEventsForFavourites(null, null, "1").getCount());

		home.findViewById(R.id.home_favourites).performClick();
		// The favourites view reuses the home panel frame, so the wait is on the list's count
		// rather than on a list appearing.
		Site.waitUntil(() -> listIn(R.id.home_panel).getAdapter().getCount() == 2);
		View favourite = row(listIn(R.id.home_panel), 1);
		favourite.findViewById(R.id.tab_archive_favourite).performClick();
		assertEquals(0, new EventsDatabaseHelper(app).getEventsForFavourites(null, null, "1").getCount());
		// Advancing the main looper 600 ms lets work posted with a delay by the unstar click run.
		// After that, the empty image shows and the removed row is GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Site.waitUntil(() -> home.findViewById(R.id.no_fav_img).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, favourite.getVisibility());
	}

	@Test
	public void aTweetPostsTheComicsUrl() throws Exception {
		// Row 4 is comic index 2, the same row the pager test clicks, and its image URL fills the
		// tweet text.
		row(listIn(R.id.home_panel), 4).findViewById(R.id.tab_archive_tweet).performClick();
		Dialog post = ShadowDialog.getLatestDialog();
		assertEquals("http://www.webcomic.example/comics/2014-01-06.png",
				((EditText) post.findViewById(R.id.twitter_status)).getText().toString());
		post.findViewById(R.id.post_status).performClick();
		// The social adapter in use answers updateStatus at once with 200, so the toast can be
		// checked right after the click.
		assertEquals("Message posted ontwitter", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTabletStoreListsItsItemsAndClosesWithItsCross() throws Exception {
		StoreActivityTablet store = Robolectric.buildActivity(StoreActivityTablet.class).setup().get();
		assertEquals("Book One", StoreTest.text(StoreTest.row(StoreTest.storeList(store), 2), R.id.item_title));
		store.findViewById(R.id.tab_store_blue_cross).performClick();
		// isFinishing turns true as soon as finish is called, before the activity is destroyed.
		assertTrue(store.isFinishing());
	}
}
