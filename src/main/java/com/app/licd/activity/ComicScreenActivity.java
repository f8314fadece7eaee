/*
 * The reader is built once, in onCreate. It queries every comic row, hands that one cursor to the
 * pager adapter, and keeps the cursor so it can find the _id of the page on screen.
 * getComicOnScreen maps pager page p to cursor row p - 1. The favourite star reads and writes
 * Is_Favourite through the database helper, one row at a time. The star is refreshed after the
 * pager is first positioned, after every page change and after each toggle.
 */
package com.app.licd.activity;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.app.licd.R;
import com.app.licd.adapters.CustomComicViewPagerAdapter;
import com.app.licd.database.EventsDatabaseHelper;

/**
 * The comic reader: a pager over the stored comics, newest first, opened at the comic whose
 * 0-based index is the "startFrom" extra. Page 0 of the pager is blank, so comic i is page i + 1.
 * The star marks or unmarks the comic on screen as a favourite.
 */
public class ComicScreenActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * _id is read by name in getComicOnScreen, so it must stay in this projection or
	 * getColumnIndex finds no column.
	 */
	String[] HOMEFROM = { "Image_Uri", "Image_Date", "_id" };
	/**
	 * This ordering decides which comic a startFrom index and a page number point at.
	 */
	String ORDERBY = "Image_Date DESC ";
	EventsDatabaseHelper mDatabaseHelper;
	Cursor cursor;
	ViewPager comicPager;
	ImageView favourite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tablets may rotate freely while phones stay portrait, and the same flag is passed to the
		// pager adapter.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.comic_screen_layout);

		mDatabaseHelper = new EventsDatabaseHelper(this);
		cursor = mDatabaseHelper.getEvents(HOMEFROM, ORDERBY);

		findViewById(R.id.comic_back).setOnClickListener(this);
		favourite = (ImageView) findViewById(R.id.comic_favourite);
		favourite.setOnClickListener(this);

		comicPager = (ViewPager) findViewById(R.id.comic_pager);
		comicPager.setAdapter(new CustomComicViewPagerAdapter(this, getSupportFragmentManager(), cursor,
				getWindowManager().getDefaultDisplay().getWidth(), isTablet));
		comicPager.setOnPageChangeListener(this);
		// The +1 skips the blank page. For example, startFrom 3 opens page 4, which
		// getComicOnScreen reads from cursor row 3. With no extra the pager opens at page 1, the
		// newest comic.
		comicPager.setCurrentItem(getIntent().getIntExtra("startFrom", 0) + 1);
		// The star for the opening page is set directly here rather than left to the page-change
		// callback.
		setFavouriteImage();
	}

	/** The _id of the comic on screen, null on the blank page. */
	private String getComicOnScreen() {
		// A page past the last cursor row also yields null, because moveToPosition then returns
		// false.
		if (comicPager.getCurrentItem() == 0 || !cursor.moveToPosition(comicPager.getCurrentItem() - 1)) {
			return null;
		}
		// The int id is turned into a String for use as a selection argument.
		return cursor.getInt(cursor.getColumnIndex("_id")) + "";
	}

	private int getFavouriteValue(String selectionId) {
		String[] From = { "Is_Favourite" };
		Cursor particularCursor = mDatabaseHelper.getParticularEvent(From, selectionId);
		// A missing row reads as 0, which counts as not a favourite. The local cursor is closed
		// before returning.
		int isFavourite = particularCursor.moveToFirst() ? particularCursor.getInt(0) : 0;
		particularCursor.close();
		return isFavourite;
	}

	private void setFavouriteImage() {
		String selectionId = getComicOnScreen();
		// INVISIBLE hides the star but keeps its space in the layout.
		favourite.setVisibility(selectionId == null ? View.INVISIBLE : View.VISIBLE);
		if (selectionId != null) {
			favourite.setImageResource(getFavouriteValue(selectionId) == 1 ? R.drawable.main_fav_icon_on
					: R.drawable.main_fav_icon_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comic_back:
			onBackPressed();
			break;

		case R.id.comic_favourite:
			String selectionId = getComicOnScreen();
			if (selectionId != null) {
				// The value flips from 1 to 0, and any other stored value becomes 1. The star is
				// then redrawn from the value read back from the database.
				mDatabaseHelper.updateFavouriteId(getFavouriteValue(selectionId) == 1 ? 0 : 1, selectionId);
				setFavouriteImage();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		setFavouriteImage();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The custom slide runs after the activity finishes.
		overridePendingTransition(R.anim.home_screen_slide_left_in, R.anim.info_slide_right_out);
	}
}
