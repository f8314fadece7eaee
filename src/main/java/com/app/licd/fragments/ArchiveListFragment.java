/*
 * Shows the stored comic images as a pinned-header list grouped by trimmed date. When the
 * "from_action" argument is "favourites", only favourites under selectionId are shown.
 * onCreateView calls onDownloadingUriComplete, which collects the section dates and per-section
 * counts, then calls setAdapterForArchive, which opens the row cursor, builds CustomArchiveAdapter
 * and wires clicks and scrolling. On tablets, clicks and scrolling drive the host's comic pager
 * through OnTabArchiveItemClickListener; on phones a click opens ComicScreenActivity, and
 * onActivityResult reloads the cursor afterwards. getActualPosition converts between section
 * positions, flat cursor indexes and list rows, and a Twitter post flow runs from setItemForTweet
 * through authorization to a status dialog.
 */
package com.app.licd.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.licd.R;
import com.app.licd.activity.ArchiveActivity;
import com.app.licd.activity.ComicScreenActivity;
import com.app.licd.adapters.CustomArchiveAdapter;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.widgets.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class ArchiveListFragment extends Fragment implements
		CustomArchiveAdapter.OnSelectedItemClickListener,
		AbsListView.OnScrollListener {

	PinnedHeaderListView.OnHeaderViewCreateListener headerViewCreateListener;
	PinnedHeaderListView listView;
	RelativeLayout archiveListLayout;
	/**
	 * Section of the first visible row at the last section change in onScroll; comparing it with
	 * the current section decides which page the pager is set to.
	 */
	int previousSection = 0;
	ImageView archiveBack;

	/**
	 * Columns read from each row cursor: the image URI, the full date used to look up the page
	 * position, and the row id.
	 */
	String[] HOMEFROM = { "Image_Uri", "Image_Date", "_id" };
	String ORDERBY = "Image_Date DESC ";
	EventsDatabaseHelper mDatabaseHelper;
	ArrayList<String> sectionDates;
	ArrayList<Integer> sectionItemCount = new ArrayList<Integer>();

	ArrayList<String> imageDates;
	CustomArchiveAdapter mAdapter;
	RelativeLayout archivePinnedListLoadingPanel;
	OnTabArchiveItemClickListener archiveItemListener;
	TextView redHeadArchive;
	Cursor cursor;
	/**
	 * Set once from the "from_action" argument in onCreate; "favourites", in any letter case,
	 * switches every query to its favourites variant.
	 */
	String fromAction = new String();
	/**
	 * Passed as the selection to every favourites query.
	 */
	String selectionId = "1";
	/**
	 * Set by setPositionAccordingToYearMonth and cleared at the next upward section change in
	 * onScroll, so a jump to a chosen month lands on its own page rather than the one before it.
	 */
	boolean isParticularItemSelected = false;
	SocialAuthAdapter socialAuthAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment needs an arguments bundle with "from_action" set, since later code calls
		// equalsIgnoreCase on this value.
		fromAction = getArguments().getString("from_action");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.archive_pinned_list_layout, null);
		archiveListLayout = (RelativeLayout) view
				.findViewById(R.id.archive_rel_layout);

		archivePinnedListLoadingPanel = (RelativeLayout) view
				.findViewById(R.id.archive_pinned_list_loading_panel);
		socialAuthAdapter = new SocialAuthAdapter(new ResponseListener());
		mDatabaseHelper = new EventsDatabaseHelper(getActivity());
		// The list is built in code and only added to archiveListLayout once the adapter is ready,
		// in setAdapterForArchive.
		listView = new PinnedHeaderListView(getActivity());
		// Request 0 loads the sections and builds the adapter at once; for favourites,
		// archiveItemListener must already be set, because an empty result calls it.
		onDownloadingUriComplete(0);
		return view;
	}

	public void setOnTabArchiveItemClickListener(
			OnTabArchiveItemClickListener listener) {
		archiveItemListener = listener;
	}

	/**
	 * Rebuilds sectionDates and sectionItemCount from the database: one query yields the trimmed
	 * dates in Image_Date descending order, then one query per date gives that section's size.
	 * Only requestFrom 0 or 5 goes on to rebuild the adapter; 1, used by onActivityResult,
	 * refreshes just the two lists.
	 */
	private void onDownloadingUriComplete(int requestFrom) {
		String[] FROM = { "Image_Trimmed_Date" };
		Cursor cursor;
		if (fromAction.equalsIgnoreCase("favourites")) {
			cursor = mDatabaseHelper.getDistinctRowsForFavorites(FROM, ORDERBY,
					selectionId);
			// An empty favourites result still goes on to build an empty list, after the host is
			// told to show its no-favourites image.
			if (cursor.getCount() == 0) {
				archiveItemListener.setImageForNoFavourites();
			}
			System.out.println(cursor.getCount());
		} else {
			cursor = mDatabaseHelper.getDistinctRows(FROM, ORDERBY);
		}
		sectionDates = new ArrayList<String>();

		if (cursor.moveToFirst()) {
			do {
				sectionDates.add(cursor.getString(cursor
						.getColumnIndex("Image_Trimmed_Date")));

			} while (cursor.moveToNext());

		}
		cursor.close();
		sectionItemCount = new ArrayList<Integer>();
		// Each count is the row count of a query for that one date, so for dates A and B with 3
		// and 2 images, sectionItemCount holds [3, 2] in the same order as sectionDates.
		for (int i = 0; i < sectionDates.size(); i++) {
			if (fromAction.equalsIgnoreCase("favourites")) {
				Cursor cursorSectionItemCount = mDatabaseHelper
						.getEventForSectionItemCountForFavorites(FROM,
								sectionDates.get(i), selectionId);
				sectionItemCount.add(cursorSectionItemCount.getCount());
				cursorSectionItemCount.close();
			} else {
				Cursor cursorSectionItemCount = mDatabaseHelper
						.getEventForSectionItemCount(FROM, sectionDates.get(i));
				sectionItemCount.add(cursorSectionItemCount.getCount());
				cursorSectionItemCount.close();
			}
		}
		if (requestFrom == 0 || requestFrom == 5) {
			setAdapterForArchive();
		}
	}

	/**
	 * Opens the row cursor the adapter reads, ordered by Image_Date descending like the sections,
	 * and shows the list in place of the loading panel. The cursor stays open in the cursor field
	 * because clicks and onScroll move it to read dates.
	 */
	private void setAdapterForArchive() {

		// The earlier cursor goes with the adapter that this one replaces.
		if (cursor != null) {
			cursor.close();
		}
		if (fromAction.equalsIgnoreCase("favourites")) {
			cursor = mDatabaseHelper.getEventsForFavourites(HOMEFROM, ORDERBY,
					selectionId);

		} else {
			cursor = mDatabaseHelper.getEvents(HOMEFROM, ORDERBY);
		}

		mAdapter = new CustomArchiveAdapter(getActivity(), sectionDates,
				sectionItemCount, imageDates, cursor);
		mAdapter.setOnSelectedItemClickListener(this);
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true);
		listView.setOnScrollListener(listener);
		listView.setAdapter(mAdapter);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The same listView is added on every rebuild, so a caller that rebuilds must first remove
		// it, as onItemRemovedFromFavourite does; Android refuses to add a view that already has a
		// parent.
		archiveListLayout.addView(listView, lp);
		// On phones the host is cast to ArchiveActivity to set its buttons; on tablets that cast
		// is never made.
		if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
			((ArchiveActivity) getActivity()).setClickableButton(false, true);
		}
		archivePinnedListLoadingPanel.setVisibility(View.GONE);
		archiveListLayout.setVisibility(View.VISIBLE);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {

				// Tablet: highlight the row, read its Image_Date and turn it into a page position
				// by date. The pager gets the position and the position minus one, and nothing
				// happens when the lookup returns -1.
				if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
					// Request code 0 gives a flat cursor index: with sections of 3 and 2 rows,
					// section 1 position 1 becomes 3 + 1 = 4.
					mAdapter.currentItem = getActualPosition(section, position,
							0);
					mAdapter.notifyDataSetChanged();
					cursor.moveToPosition(mAdapter.currentItem);
					String date = cursor.getString(cursor
							.getColumnIndex("Image_Date"));
					String[] idColumn = { "_id" };
					int actualPosition = mDatabaseHelper.getPostionFromDate(
							idColumn, date);
					if (actualPosition != -1) {
						archiveItemListener.setCurrentComicPage(actualPosition);
						archiveItemListener
								.updateOnlyComicPager(actualPosition - 1);
					}

				} else {
					// Phone: open the comic screen with type 3 and a start page; the request code
					// tells onActivityResult which cursor to reload.
					Intent comicBookIntent = new Intent(getActivity(),
							ComicScreenActivity.class);
					if (fromAction.equalsIgnoreCase("favourites")) {
						cursor.moveToPosition(getActualPosition(section, position, 0));
						String date = cursor.getString(cursor
								.getColumnIndex("Image_Date"));
						String[] idColumn = { "_id" };
						// The start page is one less than the lookup result, so the screen opens
						// only when the lookup did not return 0.
						int actualPosition = mDatabaseHelper.getPostionFromDate(
								idColumn, date) - 1;
						comicBookIntent.putExtra("type", 3);
						comicBookIntent
								.putExtra("startFrom", actualPosition);
						if (actualPosition != -1) {
							startActivityForResult(comicBookIntent, 1);
							getActivity()
									.overridePendingTransition(
											R.anim.info_slide_right_in,
											R.anim.home_screen_slide_left_out);
						}
					} else {
						// In the full archive the start page is the flat cursor index itself, with
						// no date lookup.
						if (adapterView.equals(listView)) {
							comicBookIntent.putExtra("type", 3);
							comicBookIntent
									.putExtra(
											"startFrom",
											getActualPosition(section, position,
													0));
							startActivityForResult(comicBookIntent, 2);
							getActivity()
									.overridePendingTransition(
											R.anim.info_slide_right_in,
											R.anim.home_screen_slide_left_out);
						}
					}
				}
			}
		});

	}

	@Override
	public void setListPosition(final int position, final int requestId) {
		// Defers the selection to a later turn of the calling thread's message queue, after work
		// already queued there.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// requestId 1 treats position as a section index and selects that section's header
				// row; any other value is used as a list row as given.
				if (requestId == 1) {
					listView.setSelection(getActualPosition(position, 0, 1));

				} else {
					listView.setSelection(position);

				}
				listView.invalidate();
			}

		});

	}

	/**
	 * Sums the sizes of all sections before section and adds position, giving a flat cursor index
	 * for requestCode 0. requestCode 1 also adds one header row per earlier section, giving a list
	 * row: with sizes [3, 2, 4], section 2 position 0 gives 5, or 7 with headers. A section of -1
	 * skips the loop, so with requestCode 1 the result is position - 1.
	 */
	public int getActualPosition(int section, int position, int requestCode) {
		int actualPosition = position;
		for (int i = 0; i < section; i++) {
			actualPosition += mAdapter.getCountForSection(i);
		}
		if (requestCode == 1) {
			actualPosition += section;
		}
		return actualPosition;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 returns from the favourites comic screen, so the sections are recounted
		// without a new adapter before the favourites cursor is reopened and handed over with the
		// new lists.
		if (requestCode == 1) {
			onDownloadingUriComplete(1);
			cursor.close();
			cursor = mDatabaseHelper.getEventsForFavourites(HOMEFROM, ORDERBY,
					selectionId);
			mAdapter.setCursor(cursor, sectionDates, sectionItemCount,
					imageDates);
			mAdapter.notifyDataSetInvalidated();

		} else if (requestCode == 2) {
			// Request 2 returns from the full archive; only the cursor is reopened, and the
			// section lists are reused as they stand.
			cursor.close();
			cursor = mDatabaseHelper.getEvents(HOMEFROM, ORDERBY);
			mAdapter.setCursor(cursor, sectionDates, sectionItemCount,
					imageDates);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Runs only on tablets, and only when the first visible row differs from the last pass, or
		// on the first pass, while lastFirstVisiblePosition is still -1.
		if (getActivity().getResources().getBoolean(R.bool.isTablet)
				&& (lastFirstVisiblePosition != firstVisibleItem || lastFirstVisiblePosition == -1)) {
			lastFirstVisiblePosition = firstVisibleItem;
			int section = mAdapter.getSectionForPosition(firstVisibleItem);

			if (cursor.moveToFirst()) {
				int actualPosition;
				// Subtracting the section index from the list row gives the cursor row whose
				// Image_Date is looked up.
				cursor.moveToPosition(firstVisibleItem - section);
				String date = cursor.getString(cursor
						.getColumnIndex("Image_Date"));
				String[] idColumn = { "_id" };
				actualPosition = mDatabaseHelper.getPostionFromDate(idColumn,
						date);

				// On a section change the pager's current page is set. Moving to an earlier
				// section uses one page back, unless the move came from a month jump, which uses
				// the page itself and clears the flag. Moving to a later section uses the page
				// itself. Every pass then refreshes the pager with the page minus one.
				if (previousSection != section) {
					if (previousSection > section) {
						if (isParticularItemSelected) {
							isParticularItemSelected = false;
							archiveItemListener
									.setCurrentComicPage(actualPosition);
						} else
							archiveItemListener
									.setCurrentComicPage(actualPosition - 1);
					} else
						archiveItemListener.setCurrentComicPage(actualPosition);
					previousSection = section;
					System.out.print("section" + section);
					archiveItemListener.updateOnlyComicPager(actualPosition - 1);
				} else {
					archiveItemListener.updateOnlyComicPager(actualPosition - 1);
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Holds -1 until the first onScroll pass, which forces that pass to run.
	 */
	int lastFirstVisiblePosition = -1;

	/**
	 * Host callbacks: updateOnlyComicPager and setCurrentComicPage receive positions derived from
	 * getPostionFromDate, and setImageForNoFavourites fires when the favourites query returns no
	 * rows.
	 */
	public interface OnTabArchiveItemClickListener {
		void updateOnlyComicPager(int position);

		void setImageForNoFavourites();

		void setCurrentComicPage(int position);
	}

	/**
	 * Jumps the list to the header of the section whose trimmed date equals currentYear + "-" +
	 * currentMonth, ignoring case, and marks the jump so onScroll keeps the chosen page.
	 */
	public void setPositionAccordingToYearMonth(String currentYear,
			String currentMonth, int requestCode) {
		isParticularItemSelected = true;
		String selectedDate = currentYear + "-" + currentMonth;
		if (requestCode == 0) {
			setListPosition(
					getActualPosition(getPositionAccordingToDate(selectedDate),
							0, 1), 0);
		} else {
			setListPosition(
					getActualPosition(getPositionAccordingToDate(selectedDate),
							0, 1), 0);
		}

	}

	/**
	 * Linear search over sectionDates that returns the first index whose date matches ignoring
	 * case, or -1 when none does.
	 */
	public int getPositionAccordingToDate(String selectedDate) {
		int i = 0;
		for (String date : sectionDates) {
			if (date.equalsIgnoreCase(selectedDate)) {
				return i;
			} else
				i++;
		}
		return -1;
	}

	@Override
	public void onItemRemovedFromFavourite(final int id) {
		// Only the favourites list reacts to a removal.
		if (fromAction.equalsIgnoreCase("favourites")) {

			// id is a flat cursor index; the list's row adds one header for its section and each
			// earlier one, and the child index counts from the first visible row.
			int section = 0;
			while (getActualPosition(section + 1, 0, 0) <= id) section++;
			// With sections of 3 and 2 rows, id 4 lies in section 1 (3 <= 4 < 5), so it is list
			// row 4 + 1 + 1 = 6, and the child index is 6 minus the first visible row.
			collapse(listView.getChildAt(id + section + 1 - listView.getFirstVisiblePosition()), 500, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the row has shrunk, the list is detached and rebuilt from fresh
					// queries; detaching first lets setAdapterForArchive add it back to the
					// layout.
					archiveListLayout.removeView(listView);
					onDownloadingUriComplete(0);

				}
			});
		}
	}

	/**
	 * Shrinks v from its measured height to nothing over duration milliseconds on a decelerate
	 * curve, then sets it GONE. At interpolated time 0.25, a 200-pixel row is 200 - 50 = 150
	 * pixels high. v needs layout params, since their height is written on each frame; listener,
	 * when given, receives the animation callbacks.
	 */
	public static void collapse(final View v, int duration,
			Animation.AnimationListener listener) {
		final int initialHeight = v.getMeasuredHeight();

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		animation.setInterpolator(v.getContext(),
				android.R.anim.decelerate_interpolator);
		animation.setDuration(duration);
		v.startAnimation(animation);
	}

	// Dialog to show post status
	private void showEditTextDialog() {
		// Shows a title-less dialog whose text field starts as presentUrl, with the soft keyboard
		// kept hidden; the button posts through the authorized adapter and closes the dialog.
		final Dialog dialog = new Dialog(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.twitter_post_layout, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(alertView);
		dialog.show();
		final EditText twitterPost = (EditText) alertView
				.findViewById(R.id.twitter_status);

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		twitterPost.setText(presentUrl);
		// Adding click listener on button
		Button postStatus = (Button) alertView.findViewById(R.id.post_status);

		// The typeface is loaded from the TwinMarker.ttf asset each time the dialog opens.
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"TwinMarker.ttf");
		postStatus.setTypeface(typeface);
		postStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the field's text, which starts as presentUrl.
				socialAuthAdapter.updateStatus(twitterPost.getText().toString(),
						new MessageListener(), false);
				dialog.cancel();
			}
		});
	}

	/**
	 * Statuses 200, 201 and 204 count as posted; any other status shows the failure toast with the
	 * provider name appended. Errors are ignored.
	 */
	private final class MessageListener implements SocialAuthListener<Integer> {
		@Override
		public void onExecute(String provider, Integer status) {
			if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED
					|| status == HttpURLConnection.HTTP_NO_CONTENT)
				Toast.makeText(getActivity().getApplicationContext(),
						"Message posted on" + provider, Toast.LENGTH_LONG)
						.show();
			else
				Toast.makeText(getActivity().getApplicationContext(),
						"Message not posted" + provider, Toast.LENGTH_LONG)
						.show();
		}

		@Override
		public void onError(SocialAuthError e) {
		}
	}

	// Handles the result of the authorization dialog
	private final class ResponseListener implements DialogListener {
		/**
		 * Authorization succeeded, so the post dialog opens; the other outcomes are only logged.
		 */
		@Override
		public void onComplete(Bundle values) {
			Log.d("Custom-UI", "Successful");
			showEditTextDialog();

		}

		@Override
		public void onBack() {
			Log.d("Custom-UI", "Dialog Closed by pressing Back Key");
		}

		@Override
		public void onCancel() {
			Log.d("Custom-UI", "Cancelled");
		}

		@Override
		public void onError(SocialAuthError error) {
			Log.d("Custom-UI", "Error");
			error.printStackTrace();
		}
	}

	/**
	 * Set by setItemForTweet before authorization starts, and read when the post dialog opens.
	 */
	String presentUrl = new String();

	@Override
	public void setItemForTweet(String url) {
		// Starts the tweet flow: authorize opens Twitter sign-in, and ResponseListener.onComplete
		// then shows the post dialog prefilled with url.
		presentUrl = url;
		socialAuthAdapter.authorize(getActivity(),
				SocialAuthAdapter.Provider.TWITTER);

	}
}
