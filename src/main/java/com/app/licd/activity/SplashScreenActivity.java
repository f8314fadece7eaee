/*
 * The activity first checks the active network. If it is up, HomeAsyncTask downloads the comic
 * feed and the news feed off the main thread, and onPostExecute fills the news pager and then
 * calls showStoredComics. With no network it shows a toast and calls showStoredComics at once, on
 * whatever the database already holds. On a phone showStoredComics does nothing, and the archive
 * and favourites buttons open ArchiveActivity instead. On a tablet the fragments call back through
 * the three listener interfaces: picking a comic moves the comic pager, setCurrentComicPage ticks
 * the year and month, and picking a year or month scrolls the archive list. shownYear is the state
 * these paths share, and it tells setChangeInTheArchiveList whether the year has changed.
 */
package com.app.licd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.app.licd.R;
import com.app.licd.adapters.CustomComicViewPagerAdapter;
import com.app.licd.adapters.CustomViewPagerAdapter;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.fragments.ArchiveListFragment;
import com.app.licd.fragments.ArchiveMonthListFragment;
import com.app.licd.fragments.ArchiveYearListFragment;
import com.app.licd.fragments.StoryArcsFragment;
import com.app.licd.networkutils.ImageDownloader;
import com.app.licd.utils.AnimationUtilities;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The launcher and home screen. It loads the comic feed into the database and the news into the
 * news pager. On a tablet it also shows the comic pager beside a panel holding the archive,
 * favourites or story arcs, with the year and month lists, and keeps them in step.
 */
public class SplashScreenActivity extends FragmentActivity implements View.OnClickListener,
		ArchiveListFragment.OnTabArchiveItemClickListener, ArchiveYearListFragment.OnParticularYearSelectedListener,
		StoryArcsFragment.OnItemClickForTabletListener {

	/**
	 * This is passed as params[0] of the task and the news address as params[1], so the order
	 * given to execute matters.
	 */
	public static final String FEED_URL = "http://www.webcomic.example/feed";
	public static final String NEWS_URL = "http://www.webcomic.example/news-feed";

	String[] HOMEFROM = { "Image_Uri", "Image_Date", "_id" };
	String ORDERBY = "Image_Date DESC ";
	/**
	 * Read once in onCreate. On a phone comicPager, yearFragment and monthFragment are never
	 * created.
	 */
	boolean isTablet;
	View newsSection;
	ViewPager newsPager, comicPager;
	ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * These four lists are filled by downloadNewsData in doInBackground and read only in
	 * onPostExecute, which AsyncTask runs after doInBackground returns.
	 */
	ArrayList<String> newsContent = new ArrayList<String>();
	ArrayList<String> newsTitle = new ArrayList<String>();
	ArrayList<String> newsDate = new ArrayList<String>();
	ArrayList<String> avatars = new ArrayList<String>();
	EventsDatabaseHelper mDatabaseHelper;
	ArchiveListFragment archiveFragment;
	ArchiveYearListFragment yearFragment;
	ArchiveMonthListFragment monthFragment;
	/** The year whose months the month list shows. */
	String shownYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.home_layout);
		mDatabaseHelper = new EventsDatabaseHelper(this);

		newsSection = findViewById(R.id.news_section);
		newsPager = (ViewPager) findViewById(R.id.news_pager);
		// A layout may leave out any of these buttons. findViewById then returns null and that
		// button is skipped.
		int[] buttons = { R.id.home_archive, R.id.home_favourites, R.id.home_store, R.id.home_info,
				R.id.home_upgrade, R.id.home_arcs };
		for (int button : buttons) {
			View view = findViewById(button);
			if (view != null)
				view.setOnClickListener(this);
		}

		ConnectivityManager mngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = mngr.getActiveNetworkInfo();
		// A network that is present but not available counts as offline.
		if (networkInfo != null && networkInfo.isAvailable()) {
			// The argument order must match params[0] and params[1] in doInBackground.
			new HomeAsyncTask().execute(FEED_URL, NEWS_URL);
		} else {
			Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
			showStoredComics();
		}
	}

	public class HomeAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Each download has its own try block, so an IOException in the comic feed does not
			// stop the news download. onPostExecute runs either way, with whatever the lists hold.
			try {
				imageDownloader.downloadUri(params[0], new ArrayList<String>(), SplashScreenActivity.this);
			} catch (IOException e) {
			}
			try {
				imageDownloader.downloadNewsData(params[1], SplashScreenActivity.this, newsContent, newsTitle,
						newsDate, avatars);
			} catch (IOException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is built on the main thread, once the news lists are complete.
			newsPager.setAdapter(new CustomViewPagerAdapter(getSupportFragmentManager(), newsTitle, newsDate,
					newsContent, isTablet));
			// On a tablet, the comic pager is therefore built from the database only after both
			// downloads have returned.
			showStoredComics();
		}
	}

	/** On a tablet: the comic pager, the archive panel and the year and month lists. */
	private void showStoredComics() {
		// Phones have no comic pager or panel, so nothing below applies to them.
		if (!isTablet)
			return;
		comicPager = (ViewPager) findViewById(R.id.home_comic_pager);
		// Each call opens a fresh cursor and hands it to the adapter, so it is not closed here.
		comicPager.setAdapter(new CustomComicViewPagerAdapter(this, getSupportFragmentManager(),
				mDatabaseHelper.getEvents(HOMEFROM, ORDERBY), getWindowManager().getDefaultDisplay().getWidth(), isTablet));
		// Page 1 is the newest comic, one past the blank page 0.
		comicPager.setCurrentItem(1);
		showPanel("archive");
		String[] FROM = { "Image_Trimmed_Year" };
		// The first row of this cursor becomes the year whose months are listed first.
		Cursor years = mDatabaseHelper.getDistinctYears(FROM, ORDERBY);
		// With no stored comics the year and month lists are not added, and yearFragment keeps its
		// earlier value, which is null on a first run.
		if (years.moveToFirst()) {
			shownYear = years.getString(0);
			yearFragment = new ArchiveYearListFragment();
			yearFragment.setOnParticularYearSelectedListener(this);
			monthFragment = new ArchiveMonthListFragment();
			Bundle args = new Bundle();
			args.putString("year", shownYear);
			monthFragment.setArguments(args);
			// The month list reports to the same listener as the year list, because
			// setChangeInTheArchiveList reads both selections.
			monthFragment.setOnParticularYearSelectedListener(this);
			// Both lists are replaced in one transaction.
			getSupportFragmentManager().beginTransaction().replace(R.id.home_year_list, yearFragment)
					.replace(R.id.home_month_list, monthFragment).commit();
		}
		years.close();
	}

	/** Puts the archive, the favourites or the story arcs into the tablet panel. */
	private void showPanel(String fromAction) {
		findViewById(R.id.home_panel).setVisibility(View.VISIBLE);
		// This hides the no-favourites image that setImageForNoFavourites may have shown earlier.
		findViewById(R.id.no_fav_img).setVisibility(View.GONE);
		Fragment fragment;
		// Only "arcs" shows the story arcs. Any other value, "archive" or "favourites", becomes
		// the archive list's from_action argument.
		if (fromAction.equals("arcs")) {
			StoryArcsFragment storyArcsFragment = new StoryArcsFragment();
			storyArcsFragment.setOnItemClickForTabletListener(this);
			// A null archiveFragment makes setChangeInTheArchiveList skip scrolling while the arcs
			// are shown.
			archiveFragment = null;
			fragment = storyArcsFragment;
		} else {
			archiveFragment = new ArchiveListFragment();
			archiveFragment.setOnTabArchiveItemClickListener(this);
			Bundle args = new Bundle();
			args.putString("from_action", fromAction);
			archiveFragment.setArguments(args);
			fragment = archiveFragment;
		}
		// replace removes whichever panel fragment was there before.
		getSupportFragmentManager().beginTransaction().replace(R.id.home_panel, fragment).commit();
	}

	public void showNewsHideAnimation() {
		newsSection.startAnimation(AnimationUtilities.newsAnimRightOut(this));
		newsSection.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.home_archive:
		case R.id.home_favourites:
			String fromAction = v.getId() == R.id.home_archive ? "archive" : "favourites";
			// A tablet fills the side panel and returns early, so no activity or transition is
			// started.
			if (isTablet) {
				showPanel(fromAction);
				return;
			}
			intent = new Intent(this, ArchiveActivity.class);
			intent.putExtra("From_Action", fromAction);
			break;

		case R.id.home_arcs:
			// The arcs button goes to the panel on every device and starts no activity.
			showPanel("arcs");
			return;

		case R.id.home_store:
			// The store screen differs between tablet and phone.
			intent = new Intent(this, isTablet ? StoreActivityTablet.class : StoreActivity.class);
			break;

		case R.id.home_info:
			intent = new Intent(this, InfoActivity.class);
			break;

		case R.id.home_upgrade:
			intent = new Intent(this, UpgradeActivity.class);
			break;

		default:
			// An unknown id returns before an intent is needed.
			return;
		}
		// Every case that builds an intent ends here, with the same slide-in transition.
		startActivity(intent);
		overridePendingTransition(R.anim.info_slide_right_in, R.anim.home_screen_slide_left_out);
	}

	/** position is a 0-based comic index; the pager's page 0 is blank. */
	@Override
	public void updateOnlyComicPager(int position) {
		// For example, comic index 0 goes to page 1.
		comicPager.setCurrentItem(position + 1);
	}

	@Override
	public void showUpdatedDataForComicPager(int position) {
		updateOnlyComicPager(position);
	}

	/** Ticks the year and month of the comic with that _id in their lists. */
	@Override
	public void setCurrentComicPage(int position) {
		String[] FROM = { "Image_Trimmed_Date" };
		// position is used here as an _id, not as a pager index. For example, a row whose trimmed
		// date is "2012-07" gives shownYear "2012" and month "07".
		Cursor cursor = mDatabaseHelper.getParticularEvent(FROM, position + "");
		// This is skipped when no row has that _id, or when the year list was never created
		// because no comics were stored.
		if (cursor.moveToFirst() && yearFragment != null) {
			String trimmedDate = cursor.getString(0);
			// shownYear is updated so that a later setChangeInTheArchiveList treats this year as
			// already shown.
			shownYear = trimmedDate.substring(0, 4);
			yearFragment.setCurrentYear(shownYear);
			monthFragment.setCurrentMonth(shownYear, trimmedDate.substring(5, 7));
		}
		cursor.close();
	}

	@Override
	public void setImageForNoFavourites() {
		findViewById(R.id.home_panel).setVisibility(View.GONE);
		findViewById(R.id.no_fav_img).setVisibility(View.VISIBLE);
	}

	/**
	 * A year or a month was picked. A new year shows its months with the newest ticked; the
	 * archive then scrolls to the picked month.
	 */
	@Override
	public void setChangeInTheArchiveList(int requestCode) {
		// Both fragments must exist here, which showStoredComics only ensures when at least one
		// year was stored.
		String year = yearFragment.mAdapter.currentSelection;
		String month = monthFragment.mAdapter.currentSelection;
		// Only a change of year recomputes the month. Picking a month in the same year keeps the
		// picked month.
		if (!year.equals(shownYear)) {
			shownYear = year;
			String[] FROM = { "Image_Trimmed_Date" };
			// The first trimmed date in this order that starts with the year gives the month. With
			// rows "2012-01", "2011-12", "2011-11" in that order and year "2011", the month
			// becomes "12".
			Cursor cursor = mDatabaseHelper.getDistinctRows(FROM, ORDERBY);
			while (cursor.moveToNext()) {
				// If no row matches, month keeps the month list's previous selection.
				if (cursor.getString(0).startsWith(year)) {
					month = cursor.getString(0).substring(5, 7);
					break;
				}
			}
			cursor.close();
			monthFragment.setCurrentMonth(year, month);
		}
		// This is null while the story arcs fill the panel, so no archive scrolling happens then.
		if (archiveFragment != null) {
			archiveFragment.setPositionAccordingToYearMonth(year, month, requestCode);
		}
	}
}
