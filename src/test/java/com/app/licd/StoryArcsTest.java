/*
 * Tests the archive's arcs list. Before each test the site and the home are started,
 * Site.openArchive opens the archive, and openArcs taps the hidden Arcs image. The wait ends once
 * the archive layout's first child is a ListView other than the pinned archive list. Rows are read
 * through the adapter, and a tap is checked through the intent the archive starts. Other tests
 * cover going offline, a feed with no arcs and an unchanged first arc date.
 */
package com.app.licd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.licd.activity.ArchiveActivity;
import com.app.licd.activity.ComicScreenActivity;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.extras.LeastICouldDoPreferences;
import com.app.licd.networkutils.ImageDownloader;
import com.app.licd.widgets.PinnedHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The story arcs, from the Arcs button of the archive. */
@RunWith(RobolectricTestRunner.class)
public class StoryArcsTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void storeFeed() throws Exception {
		Site.start();
		Site.startHome();
	}

	/** Opens the archive, taps Arcs and waits for the arcs list. */
	private ListView openArcs(ArchiveActivity archive) throws Exception {
		archive.findViewById(R.id.archive_list_hidden_image_arcs).performClick();
		Site.waitUntil(() -> arcsList(archive) != null);
		return arcsList(archive);
	}

	private static ListView arcsList(ArchiveActivity archive) {
		ViewGroup layout = (ViewGroup) archive.findViewById(R.id.archive_rel_layout);
		// The pinned list is the archive itself, so any other first child is taken as the arcs
		// list. An empty layout gives null, which openArcs treats as not ready.
		boolean arcs = layout.getChildCount() > 0 && !(layout.getChildAt(0) instanceof PinnedHeaderListView);
		return arcs ? (ListView) layout.getChildAt(0) : null;
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.archive_title_hidden)).getText()
				.toString();
	}

	@Test
	public void arcsAreListedAndOpenTheReaderAtTheirFirstComic() throws Exception {
		ArchiveActivity archive = Site.openArchive("archive");
		ListView list = openArcs(archive);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("The Move", title(list, 0));
		assertEquals("The Party", title(list, 1));

		// The Party starts on 2013-12-09, the comic with index 4
		list.performItemClick(null, 1, 0);
		// The startFrom extra defaults to -1 when absent, so a missing extra cannot pass as index
		// 4.
		Intent reader = shadowOf(archive).getNextStartedActivity();
		assertEquals(ComicScreenActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(4, reader.getIntExtra("startFrom", -1));
	}

	@Test
	public void offlineTheStoredArcsAreListed() throws Exception {
		// The first opening runs online so the arcs get stored. Only then is the network cut and
		// the archive opened again, which must toast and still list both arcs.
		openArcs(Site.openArchive("archive"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListView list = openArcs(Site.openArchive("archive"));
		assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void anArcsFeedWithNoArcsStoresNone() throws Exception {
		// The site server looks for a file named by path plus query, so this URL reaches its own
		// feed file.
		new ImageDownloader().downloadArchiveData(app, "http://www.webcomic.example/arcs-feed/?limit=0");
		assertEquals(0, new EventsDatabaseHelper(app).getArchiveData().getCount());
	}

	@Test
	public void storedArcsAreKeptWhileTheFirstArcDateIsUnchanged() throws Exception {
		// With the stored last date already equal to the feed's first arc date, nothing is
		// downloaded into an empty table. The list is therefore empty, yet archiveImageDates still
		// holds 20140106.
		LeastICouldDoPreferences.setHiddenArchiveLastDate(app, "20140106");
		assertEquals(0, openArcs(Site.openArchive("archive")).getAdapter().getCount());
		assertEquals("20140106", ImageDownloader.archiveImageDates.get(0));
	}
}
