/*
 * Checks how SectionedBaseAdapter maps flat rows to sections, using a small adapter whose headers
 * and items carry their own labels, and how PinnedHeaderListView uses that mapping. In the list
 * test the adapter is placed in a 300x400 frame with 50-pixel headers and 100-pixel items, so rows
 * sit at known offsets. Taps on rows are reported as either an item or a section click, and a
 * touch at the top of the list after scrolling reaches the pinned header.
 */
package com.app.licd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.licd.adapters.SectionedBaseAdapter;
import com.app.licd.widgets.PinnedHeaderListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How sections map to flat rows, and what the pinned header list does with them. */
@RunWith(RobolectricTestRunner.class)
public class SectionedListTest {

	/** Sections of the given sizes; headers read "S<section>", items "<section>.<position>". */
	static class Sections extends SectionedBaseAdapter {
		final int[] counts;
		/**
		 * Counts touches received by any header view this adapter built.
		 */
		int headerTouches;

		Sections(int... counts) {
			this.counts = counts;
		}

		public Object getItem(int section, int position) {
			return section + "." + position;
		}

		public long getItemId(int section, int position) {
			return 0;
		}

		public int getSectionCount() {
			return counts.length;
		}

		public int getCountForSection(int section) {
			return counts[section];
		}

		public View getItemView(int section, int position, View convertView, ViewGroup parent) {
			// A new view is built for every call and convertView is ignored, so each row has the
			// label and height set here.
			TextView view = new TextView(parent.getContext());
			view.setText(section + "." + position);
			view.setHeight(100);
			return view;
		}

		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText("S" + section);
			view.setHeight(50);
			// The count is positive once incremented, so the listener returns true and the header
			// consumes the touch.
			view.setOnTouchListener((v, event) -> ++headerTouches > 0);
			return view;
		}
	}

	@Test
	public void flatRowsAreEachSectionsHeaderThenItsItems() {
		// Three headers plus 2 + 0 + 3 items make 8 rows; the empty section 1 still gets its
		// header, at row 3.
		Sections sections = new Sections(2, 0, 3);
		assertEquals(8, sections.getCount());
		int[] section = { 0, 0, 0, 1, 2, 2, 2, 2 };
		// A position of -1 marks a header row; headers are view type 0 and items type 1.
		int[] position = { -1, 0, 1, -1, -1, 0, 1, 2 };
		for (int row = 0; row < 8; row++) {
			assertEquals(section[row], sections.getSectionForPosition(row));
			assertEquals(position[row], sections.getPositionInSectionForPosition(row));
			assertEquals(position[row] == -1 ? 0 : 1, sections.getItemViewType(row));
		}
		// Row 6 is section 2's second item, so the item is "2.1".
		assertEquals("2.1", sections.getItem(6));
	}

	@Test
	public void theListPinsTheCurrentHeaderAndTellsTapsBySection() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		PinnedHeaderListView list = new PinnedHeaderListView(activity);
		Sections sections = new Sections(3, 3, 3);
		list.setAdapter(sections);
		frame.addView(list, new FrameLayout.LayoutParams(300, 400));
		final String[] tapped = new String[1];
		list.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
				tapped[0] = (parent == list) + " item " + section + "." + position;
			}

			public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
				tapped[0] = (parent == list) + " section " + section;
			}
		});
		// Measured and laid out by hand at 300x400 so that row positions are fixed before the
		// taps.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 400);

		// With sections of 3, 3 and 3, row 4 is section 1's header, rows 5 to 7 are its items and
		// row 8 is section 2's header.
		list.performItemClick(null, 6, 0);
		assertEquals("true item 1.1", tapped[0]);
		list.performItemClick(null, 8, 0);
		assertEquals("true section 2", tapped[0]);

		// scrolled into section 1, a touch at the top reaches section 1's pinned header
		list.setSelectionFromTop(5, -20);
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 400);
		// y = 10 falls inside the 50-pixel pinned header, so the header receives the touch.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(1, sections.headerTouches);
		// y = 200 is in item 1.2 (rows 5 to 7 span -20 to 280), below the pinned header, so the
		// header count stays at 1.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		assertEquals(1, sections.headerTouches);
	}
}
