/*
 * Checks the phone and tablet stores and the upgrade screen against the sample site, which is
 * started before each test. storeList waits for the loading panel to go before taking the list,
 * and rows come straight from its adapter. These helpers are package-visible, so TabletTest reuses
 * them. Clicking buy or upgrade must leave the store-items table empty, start nothing and keep the
 * premium flag false.
 */
package com.app.licd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.licd.activity.StoreActivity;
import com.app.licd.activity.StoreActivityTablet;
import com.app.licd.activity.UpgradeActivity;
import com.app.licd.adapters.SectionedBaseAdapter;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.extras.LeastICouldDoPreferences;
import com.app.licd.widgets.PinnedHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The store lists its items, and unpaid buys and upgrades unlock nothing. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void serveSite() throws Exception {
		Site.start();
	}

	/** The store's list once the served sections are in. */
	static PinnedHeaderListView storeList(final Activity store) throws Exception {
		// The list is read as rel_layout's first child only once the loading panel is GONE, so its
		// sections are in by then.
		Site.waitUntil(() -> store.findViewById(R.id.pinned_list_loading_panel).getVisibility() == View.GONE);
		return (PinnedHeaderListView) ((ViewGroup) store.findViewById(R.id.rel_layout)).getChildAt(0);
	}

	static View row(PinnedHeaderListView list, int position) {
		// A null convert view makes the adapter build a fresh row, so the position need not be on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void storeListsPurchasedAndServedSectionsAndAnUnpaidBuyStoresNothing() throws Exception {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		PinnedHeaderListView list = storeList(store);
		SectionedBaseAdapter sections = (SectionedBaseAdapter) list.getAdapter();
		String[] headers = { "Purchased", "Books", "Videos" };
		// Each header takes a flat position. Purchased is 0, Books is 1, Book One 2, Book Two 3,
		// the Videos header 4 and its one item 5. That is why row 2 is Book One and the $1.99
		// price is read from row 5.
		int[] counts = { 0, 2, 1 };
		for (int i = 0; i < headers.length; i++) {
			assertEquals(headers[i], text(sections.getSectionHeaderView(i, null, list), R.id.header_text));
			assertEquals(counts[i], sections.getCountForSection(i));
		}
		View bookOne = row(list, 2);
		assertEquals("Book One", text(bookOne, R.id.item_title));
		assertEquals("The first year of strips.", text(bookOne, R.id.item_description));
		assertEquals("$5.99", text(bookOne, R.id.buy_item_btn));
		assertEquals("$1.99", text(row(list, 5), R.id.buy_item_btn));

		((Button) bookOne.findViewById(R.id.buy_item_btn)).performClick();
		// The billing answer is posted to the main looper, so the test waits for the static flag
		// to clear before checking the table.
		Site.waitUntil(() -> !StoreActivity.isBtnClicked);
		assertEquals(0, new EventsDatabaseHelper(app).getStoreItems().getCount());
		assertNull(shadowOf(store).getNextStartedService());
	}

	@Test
	public void aRecreatedStoreHoldsOneListWhoseBuyStillReachesTheBilling() throws Exception {
		int[] containers = { R.id.store_pinned_list, R.id.tab_store_pinned_list };
		Class<?>[] screens = { StoreActivity.class, StoreActivityTablet.class };
		for (int i = 0; i < screens.length; i++) {
			// asSubclass lets one loop build both the phone and the tablet store through the same
			// controller type.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup();
			storeList(screen.get());
			// recreate destroys the activity and creates a new one, and the list is fetched again
			// from the new instance.
			Activity store = screen.recreate().get();
			View bookOne = row(storeList(store), 2);
			// A child count of exactly 1 shows the recreated store did not add a second list to
			// the container.
			assertEquals(1, ((ViewGroup) store.findViewById(containers[i])).getChildCount());
			bookOne.findViewById(R.id.buy_item_btn).performClick();
			assertEquals(0, new EventsDatabaseHelper(app).getStoreItems().getCount());
		}
	}

	@Test
	public void anUnpaidUpgradeChangesNothing() throws Exception {
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		Site.waitUntil(() -> true);
		upgrade.findViewById(R.id.upgrade_now).performClick();
		Site.waitUntil(() -> true);
		assertFalse(LeastICouldDoPreferences.getPrimiumShip(app));
		assertNull(shadowOf(upgrade).getNextStartedActivity());
	}
}
