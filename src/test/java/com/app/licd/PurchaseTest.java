/*
 * Covers paid purchases in the store and upgrade screens, and DownloadService. IabHelper.payFor
 * records a purchase before the screen that asks for it opens, and Site.start resets IabHelper so
 * purchases don't carry over between tests. A bought book moves its store row to "requested",
 * starts the service with its title and extension, and once the service has run is saved under
 * mydownload1 with status "completed" and opens through a chooser. The other tests check that a
 * title leading out of the download folder is refused, that each purchased row opens its own file,
 * and that an upgrade sets premium and restarts the home with the full feed.
 */
package com.app.licd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.app.licd.activity.SplashScreenActivity;
import com.app.licd.activity.StoreActivity;
import com.app.licd.activity.UpgradeActivity;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.extras.LeastICouldDoPreferences;
import com.app.licd.services.DownloadService;
import com.app.licd.utils.IabHelper;
import com.app.licd.widgets.PinnedHeaderListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Paid purchases, as only a test's own call to the billing stand-in makes them. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void serveSite() throws Exception {
		Site.start();
	}

	private String storeStatus() {
		Cursor items = new EventsDatabaseHelper(app).getStoreItems();
		// Reads the status of the first store row, or null when the store table is empty.
		return items.moveToFirst() ? items.getString(items.getColumnIndex("Store_Item_Status")) : null;
	}

	@Test
	public void aPaidBookIsStoredDownloadedAndOpened() throws Exception {
		// The purchase is recorded before the store opens, so the store finds it when it queries.
		IabHelper.payFor("com.app.licd.book1");
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		StoreTest.row(StoreTest.storeList(store), 2).findViewById(R.id.buy_item_btn).performClick();
		// Peeking leaves the service intent queued, so it can be taken at 439.
		Site.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals("requested", storeStatus());
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("Book One", download.getStringExtra("item_title"));
		assertEquals("pdf", download.getStringExtra("extension"));

		// tapped while downloading, the purchased row says so
		PinnedHeaderListView list = StoreTest.storeList(store);
		assertEquals("Book One", StoreTest.text(StoreTest.row(list, 1), R.id.item_title));
		// While the status is still "requested", the purchased row answers a tap with a toast
		// instead of opening anything.
		list.performItemClick(null, 1, 0);
		assertEquals("Downlaoding... Please Wait", ShadowToast.getTextOfLatestToast());

		// Runs the service by hand with flags 0 and start id 1, since the started-service intent
		// alone does nothing here.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// The file lands at <external storage>/mydownload1/<item_title>.<extension>.
		final File book = new File(Environment.getExternalStorageDirectory(), "mydownload1/Book One.pdf");
		Site.waitUntil(() -> "completed".equals(storeStatus()));
		assertEquals("Downloading Completed", LeastICouldDoPreferences.getDownloadedStatus(app)[0]);
		// A saved PDF begins with the "%PDF" header.
		assertTrue(new String(Files.readAllBytes(book.toPath())).startsWith("%PDF"));

		// with an app for PDFs the row opens the book through a chooser
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "application/pdf");
		// Registering a match for this exact view intent makes the package manager report an app
		// that can open it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
		list.performItemClick(null, 1, 0);
		Intent chooser = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the view intent in EXTRA_INTENT, whose data is the saved file.
		assertEquals(Uri.fromFile(book), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
	}

	@Test
	public void aTitleLeavingTheDownloadFolderIsRefused() throws Exception {
		Intent download = new Intent(app, DownloadService.class).putExtra("url_to_download",
				"http://internal.store.example/files/book1.pdf").putExtra("item_title", "../escaped").putExtra("extension", "pdf");
		// The title "../escaped" would put the file one folder up, outside mydownload1.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// the failure is saved and the wake lock let go
		Site.waitUntil(() -> LeastICouldDoPreferences.getDownloadedStatus(app)[0].equals("Downloading Failed")
				&& !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "escaped.pdf").exists());
	}

	@Test
	public void eachPurchasedRowOpensItsOwnFileAsItsType() throws Exception {
		EventsDatabaseHelper items = new EventsDatabaseHelper(app);
		String files = "http://internal.store.example/files/", products = "http://internal.store.example/products/";
		items.addStoreItems("1", "", "Book One", products + "book1.jpg", "completed", files + "book1.pdf", "1");
		items.addStoreItems("0", "", "Video One", products + "video1.jpg", "completed", files + "video1.mp4", "2");
		// The saved download status points at the book, so the video row below has to open its own
		// file rather than the last download.
		LeastICouldDoPreferences.setDownloadedStatus(app, "Downloading Completed", new String[] { files + "book1.pdf", "Book One", "pdf" });
		Uri video = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mydownload1/Video One.mp4"));
		// a player that takes video/mp4 files
		IntentFilter player = new IntentFilter(Intent.ACTION_VIEW, "video/mp4");
		// Without the file scheme the filter would not match the file: Uri of the video.
		player.addDataScheme("file");
		ComponentName playerName = new ComponentName("player.example", "player.example.Play");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(playerName);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(playerName, player);
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// Row 2 is the video's row; its chooser must carry the video's own path.
		StoreTest.storeList(store).performItemClick(null, 2, 0);
		Intent chooser = shadowOf(store).getNextStartedActivity();
		assertEquals(video, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
	}

	@Test
	public void aPaidUpgradeRestartsTheHomeWithTheFullFeed() throws Exception {
		// The home runs first on the free feed, so reaching nine comics at the end shows the
		// reload.
		Site.startHome();
		IabHelper.payFor("com.app.licd.fullversion");
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		// Idles once so the upgrade screen can finish its setup before the tap.
		Site.waitUntil(() -> true);
		upgrade.findViewById(R.id.upgrade_now).performClick();
		Site.waitUntil(() -> shadowOf(upgrade).peekNextStartedActivity() != null);

		assertEquals("Thank you for upgrading to premium!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Account Fully Upgraded", ShadowToast.getTextOfLatestToast());
		assertTrue(LeastICouldDoPreferences.getPrimiumShip(app));
		Intent home = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP brings the home back in place of the screens above it rather than stacking a
		// new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Starting the home from the intent the upgrade sent makes it fetch the premium feed of
		// nine comics.
		Robolectric.buildActivity(SplashScreenActivity.class, home).setup();
		Site.waitUntil(() -> new EventsDatabaseHelper(app).getEvents(null, null).getCount() == 9);
	}
}
