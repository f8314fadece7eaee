/*
 * Opens every screen from the intent the app would send it and checks that its window is shown,
 * first with the default configuration and again with the sw600dp qualifier, where the app's
 * isTablet resource is true. The home runs first and waits until its news has loaded, so the feed
 * that the other screens read is already stored.
 */
package com.app.licd;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.licd.activity.ArchiveActivity;
import com.app.licd.activity.ComicScreenActivity;
import com.app.licd.activity.InfoActivity;
import com.app.licd.activity.SplashScreenActivity;
import com.app.licd.activity.StoreActivity;
import com.app.licd.activity.StoreActivityTablet;
import com.app.licd.activity.UpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every screen opens from the intent the app sends it, with all its resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void serveSite() throws Exception {
		Site.start();
	}

	/**
	 * Entry i belongs to SCREENS[i], so both arrays must keep the same order; a fresh set of
	 * intents is built on each call.
	 */
	private static Intent[] intents() {
		Intent[] intents = { new Intent(), new Intent().putExtra("From_Action", "archive"),
				new Intent().putExtra("From_Action", "favourites"), new Intent().putExtra("type", 3).putExtra("startFrom", 2),
				new Intent(), new Intent(), new Intent(), new Intent() };
		return intents;
	}

	/**
	 * ArchiveActivity appears twice, once for "archive" and once for "favourites", and the reader
	 * gets type 3 and startFrom 2.
	 */
	private static final Class<?>[] SCREENS = { SplashScreenActivity.class, ArchiveActivity.class, ArchiveActivity.class,
			ComicScreenActivity.class, StoreActivity.class, StoreActivityTablet.class, UpgradeActivity.class,
			InfoActivity.class };

	@SuppressWarnings("unchecked")
	private void openEveryScreen() throws Exception {
		// the home stores the feed that the other screens show
		final SplashScreenActivity home = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Waiting for a visible news pager with an adapter ensures the feed is stored before the
		// other screens open.
		Site.waitUntil(() -> home.findViewById(R.id.news_pager).getVisibility() == View.VISIBLE
				&& ((android.support.v4.view.ViewPager) home.findViewById(R.id.news_pager)).getAdapter() != null);
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = Robolectric.buildActivity((Class<Activity>) SCREENS[i], intents()[i]).setup().get();
			// Idles once so the work each screen posts during setup runs before the check.
			Site.waitUntil(() -> true);
			// The message is the screen's simple name, so a failure names the screen that didn't
			// show.
			assertTrue(SCREENS[i].getSimpleName(), screen.getWindow().getDecorView().isShown());
		}
	}

	@Test
	public void phoneScreensOpen() throws Exception {
		openEveryScreen();
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletScreensOpen() throws Exception {
		// Confirms that the sw600dp qualifier makes isTablet true, so the tablet layouts are the
		// ones opened.
		assertTrue(RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.isTablet));
		openEveryScreen();
	}
}
