/*
 * Walks InfoActivity's four-page pager to the last page, opens the feedback view from there, and
 * checks that back first closes the feedback view and restores the "Info" header, and only then
 * finishes the activity.
 */
package com.app.licd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.licd.activity.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The info pages, the feedback page, and back. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoPagesThroughToFeedbackAndBack() throws Exception {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ViewPager pager = (ViewPager) info.findViewById(R.id.pager_info);
		assertEquals(4, pager.getAdapter().getCount());
		View webPage = info.findViewById(R.id.feedback_content);
		TextView header = (TextView) info.findViewById(R.id.red_head_info);
		assertEquals(View.GONE, webPage.getVisibility());

		pager.setCurrentItem(3);
		// Idling once lets the pager create page 3's fragment, so its view can be found by tag.
		Site.waitUntil(() -> true);
		View lastPage = info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_info + ":3")
				.getView();
		lastPage.findViewById(R.id.feedback_button).performClick();
		assertEquals(View.VISIBLE, webPage.getVisibility());
		assertEquals("Feedback", header.getText().toString());

		// While feedback is showing, back hides it instead of finishing.
		info.onBackPressed();
		assertEquals(View.GONE, webPage.getVisibility());
		assertEquals("Info", header.getText().toString());
		info.onBackPressed();
		assertTrue(info.isFinishing());
	}
}
