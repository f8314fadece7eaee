/*
 * Shows a list of story arcs. When a network is up, a background task downloads the arcs feed and
 * stores it through EventsDatabaseHelper, and the list is then built from the database. When
 * offline, the list is built at once from what is already stored and a toast is shown. Tapping a
 * row maps it to a comic position through two database lookups, then either passes that position
 * to the tablet listener or opens ComicScreenActivity. The fragment registers itself with its
 * ImageDownloader as the listener for connection failures, which it shows as a dialog.
 */
package com.app.licd.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.licd.R;
import com.app.licd.activity.ArchiveActivity;
import com.app.licd.activity.ComicScreenActivity;
import com.app.licd.adapters.CustomArchiveHiddenAdapter;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.networkutils.ImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.IOException;

public class StoryArcsFragment extends Fragment implements AdapterView.OnItemClickListener,
		ImageDownloader.OnConnectionUnsuccessfullListener {

	ImageDownloader imageDownloader = new ImageDownloader();
	ListView hiddenList;
	RelativeLayout archiveListLayout;
	RelativeLayout archivePinnedListLoadingPanel;
	ArcsDownloadTask arcsDownloadTask;
	EventsDatabaseHelper mDatabaseHelper;
	/**
	 * Set through setOnItemClickForTabletListener. On tablets it must be set before any row is
	 * tapped, because onItemClick calls it without a null check.
	 */
	OnItemClickForTabletListener mListener;

	public interface OnItemClickForTabletListener {
		void showUpdatedDataForComicPager(int position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.archive_pinned_list_layout, null);

		mDatabaseHelper = new EventsDatabaseHelper(getActivity());
		archiveListLayout = (RelativeLayout) view
				.findViewById(R.id.archive_rel_layout);
		archivePinnedListLoadingPanel = (RelativeLayout) view
				.findViewById(R.id.archive_pinned_list_loading_panel);
		// Registered before the download starts, so the downloader already holds this fragment
		// when the task runs.
		imageDownloader.setOnConnectionUnsuccessfullListener(this);
		String url = "http://www.webcomic.example/arcs-feed/?limit=8000";
		startDownloadingDataFromInternet(url);
		return view;
	}

	public void setOnItemClickForTabletListener(
			OnItemClickForTabletListener listener) {
		mListener = listener;
	}

	private void startDownloadingDataFromInternet(String url) {
		ConnectivityManager mngr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = mngr.getActiveNetworkInfo();

		arcsDownloadTask = new ArcsDownloadTask();
		// Online, the list is built later in onPostExecute. Offline, it is built now from the rows
		// stored by an earlier download.
		if (networkInfo != null && networkInfo.isAvailable()) {
			arcsDownloadTask.execute(url);
		} else {
			setListContentsForHiddenArchiveListView();
			Toast.makeText(getActivity().getApplicationContext(),
					"Network not available", Toast.LENGTH_LONG).show();
		}
	}

	private void setListContentsForHiddenArchiveListView() {
		archivePinnedListLoadingPanel.setVisibility(View.GONE);
		archiveListLayout.setVisibility(View.VISIBLE);
		// A fresh ListView is created and added to archiveListLayout on each call. Its click
		// listener is attached only when the cursor is non-null.
		hiddenList = new ListView(getActivity());
		Cursor cursor = mDatabaseHelper.getArchiveData();
		if (cursor != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			CustomArchiveHiddenAdapter mArchiveAdapter = new CustomArchiveHiddenAdapter(
					getActivity(), cursor);
			// The library flags are pauseOnScroll false and pauseOnFling true, so images keep
			// loading during a slow scroll and pause only while flinging.
			PauseOnScrollListener listener = new PauseOnScrollListener(
					ImageLoader.getInstance(), false, true);
			hiddenList.setOnScrollListener(listener);
			hiddenList.setAdapter(mArchiveAdapter);
			archiveListLayout.addView(hiddenList, lp);
			// On phones the host must be an ArchiveActivity, or this cast throws.
			if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
				((ArchiveActivity) getActivity()).setClickableButton(true,
						false);
			}
			hiddenList.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		boolean tabletSize = getActivity().getResources().getBoolean(
				R.bool.isTablet);
		String[] from = { "Start_Date" };
		// Archive rows are looked up by a one-based key, so list position 0 becomes "1". The
		// Start_Date of that row selects the _id of the row with that date. Subtracting one gives
		// the zero-based pager index, for example _id 42 gives 41.
		String positionForItem = position + 1 + "";
		String date = mDatabaseHelper.getDateFromArchiveData(from,
				positionForItem);
		String[] idColumn = { "_id" };
		int actualPosition = mDatabaseHelper.getPostionFromDate(idColumn,
				date) - 1;
		if (tabletSize) {
			mListener.showUpdatedDataForComicPager(actualPosition);
		} else {
			Intent intent = new Intent(getActivity(), ComicScreenActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("startFrom", actualPosition);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.info_slide_right_in,
					R.anim.home_screen_slide_left_out);

		}

	}

	public class ArcsDownloadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		int[] dimens = new int[2];

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Any IOException is dropped here, so onPostExecute still builds the list from
				// whatever the database holds.
				imageDownloader.downloadArchiveData(getActivity(), params[0]);
			} catch (IOException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the views can be touched here.
			setListContentsForHiddenArchiveListView();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// startDownloadingDataFromInternet always assigns arcsDownloadTask. After cancel, AsyncTask
		// calls onCancelled instead of onPostExecute, so no list is built into the destroyed view.
		arcsDownloadTask.cancel(true);
	}

	@Override
	public void showNetworkError() {
		new AlertDialog.Builder(getActivity())
				.setTitle("Help Me, Al Gore!")
				.setMessage(
						"You are currently offline so you cannot see the latest news."
								+ "Where are you that you are not connected")
				.setPositiveButton("Gondor?",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();

	}
}
