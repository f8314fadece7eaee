/*
 * Runs the home screen and the feed download against the served site, then checks what reached the
 * database and the screen. The @Before only starts the server, so each test triggers its own
 * fetch, either through Site.startHome, which waits until the news pager has an adapter, or by
 * calling ImageDownloader directly. The tests cover a feed whose dates are written another way,
 * the six comics of the free feed against the nine of premium, and that a second start keeps the
 * stored rows and their favourite flags. They also check that being offline shows a toast and
 * fetches nothing.
 */
package com.app.licd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.licd.activity.ArchiveActivity;
import com.app.licd.activity.InfoActivity;
import com.app.licd.activity.SplashScreenActivity;
import com.app.licd.activity.StoreActivity;
import com.app.licd.activity.UpgradeActivity;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.extras.LeastICouldDoPreferences;
import com.app.licd.networkutils.ImageDownloader;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home stores the feed, shows the news and opens the other screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void serveSite() throws Exception {
		Site.start();
	}

	private int storedComics() {
		// With no projection and no selection this counts every stored comic.
		Cursor cursor = new EventsDatabaseHelper(app).getEvents(null, null);
		return cursor.getCount();
	}

	@Test
	public void aFeedDateInAnotherFormStillStoresEveryComic() throws Exception {
		// The download runs on the test thread, so its rows are in place when the call returns.
		new ImageDownloader().downloadUri("http://www.webcomic.example/feed?date=written-out", new ArrayList<String>(), app);
		assertEquals(2, storedComics());
		Cursor second = new EventsDatabaseHelper(app).getParticularEvent(new String[] { "Image_Date" }, "2");
		second.moveToFirst();
		// Although the feed writes its dates another way, the second comic is stored as
		// "2014/01/20".
		assertEquals("2014/01/20", second.getString(0));
	}

	@Test
	public void homeStoresFeedShowsNewsAndOpensScreens() throws Exception {
		SplashScreenActivity home = Site.startHome();

		// Id 1 holds the newest comic, and its month is derived as "2014-02".
		Cursor newest = new EventsDatabaseHelper(app).getParticularEvent(new String[] { "Image_Date", "Image_Trimmed_Date" }, "1");
		newest.moveToFirst();
		assertEquals("2014/02/03", newest.getString(0));
		assertEquals("2014-02", newest.getString(1));
		assertEquals(6, storedComics());
		assertEquals(2, ((ViewPager) home.findViewById(R.id.news_pager)).getAdapter().getCount());
		assertEquals("Welcome", ((TextView) home.findViewById(R.id.news_title)).getText().toString());

		home.findViewById(R.id.hide_news).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.news_section).getVisibility());

		// buttons and screens are parallel arrays: button i must open screens[i], and the first
		// two differ only in their From_Action extra.
		int[] buttons = { R.id.home_archive, R.id.home_favourites, R.id.home_store, R.id.home_info, R.id.home_upgrade };
		Class<?>[] screens = { ArchiveActivity.class, ArchiveActivity.class, StoreActivity.class, InfoActivity.class,
				UpgradeActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Each call takes the intent off the queue, so every pass sees only the intent its own
			// click started.
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (i < 2) {
				assertEquals(i == 0 ? "archive" : "favourites", intent.getStringExtra("From_Action"));
			}
		}
	}

	@Test
	public void premiumLoadsTheFullFeed() throws Exception {
		// The premium flag is set before the home starts, so its fetch loads the full feed of nine
		// comics.
		LeastICouldDoPreferences.setPremiumShip(app, true);
		Site.startHome();
		assertEquals(9, storedComics());
	}

	@Test
	public void unchangedLatestStripKeepsTheStoredComics() throws Exception {
		Site.startHome();
		new EventsDatabaseHelper(app).updateFavouriteId(1, "2");
		// A second start leaves the favourite flag set on id 2, so the stored rows were kept
		// rather than rebuilt.
		Site.startHome();
		Cursor favourites = new EventsDatabaseHelper(app).getEventsForFavourites(null, null, "1");
		assertEquals(1, favourites.getCount());
	}

	@Test
	public void offlineSaysSoAndFetchesNothing() throws Exception {
		// A null active network is how the device reports being offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashScreenActivity home = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// With a condition that is already true, this only idles the main looper once, letting
		// posted work such as the toast run.
		Site.waitUntil(() -> true);
		assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
		// No news was fetched, so the pager never got an adapter.
		assertNull(((ViewPager) home.findViewById(R.id.news_pager)).getAdapter());
		assertEquals(0, storedComics());
	}
}
