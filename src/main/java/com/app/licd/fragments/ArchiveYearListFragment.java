/*
 * Lists the archive's years and reports a chosen year to the host. onCreate opens the year cursor,
 * and onCreateView shows it through TabCustomArchiveYearListAdapter. A click stores the picked
 * year as the adapter's selection, then calls setChangeInTheArchiveList with 0.
 */
package com.app.licd.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.app.licd.R;
import com.app.licd.adapters.TabCustomArchiveYearListAdapter;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.widgets.PinnedHeaderListView;

public class ArchiveYearListFragment extends Fragment {

	EventsDatabaseHelper mDatabaseHelper;
	Cursor archiveDatesCursor;
	public TabCustomArchiveYearListAdapter mAdapter;
	OnParticularYearSelectedListener mListener;
	PinnedHeaderListView listView;
	String ORDERBY = "Image_Date DESC ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] FROM = { "Image_Trimmed_Year" };
		mDatabaseHelper = new EventsDatabaseHelper(getActivity());
		// The cursor stays open until onDestroy, because the adapter reads it and item clicks
		// reposition it.
		archiveDatesCursor = mDatabaseHelper.getDistinctYears(FROM, ORDERBY);
	}

	public void setOnParticularYearSelectedListener(
			OnParticularYearSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.year_list_layout, null);
		LinearLayout yearLinLayout = (LinearLayout) view
				.findViewById(R.id.year_list_lin_layout);
		listView = new PinnedHeaderListView(getActivity());
		mAdapter = new TabCustomArchiveYearListAdapter(getActivity(),
				archiveDatesCursor);
		listView.setAdapter(mAdapter);
		yearLinLayout.addView(listView);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
				// The list shows the cursor rows in reverse, so row position maps to count - 1 -
				// position: with 4 years, position 0 reads cursor row 3.
				archiveDatesCursor.moveToPosition(archiveDatesCursor
						.getCount() - 1 - position);
				mAdapter.currentSelection = archiveDatesCursor
						.getString(archiveDatesCursor
								.getColumnIndex("Image_Trimmed_Year"));
				mListener.setChangeInTheArchiveList(0);
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		archiveDatesCursor.close();
	}

	/**
	 * Moves the highlight to year without a new query; mAdapter exists only after onCreateView.
	 */
	public void setCurrentYear(String year) {
		mAdapter.currentSelection = year;
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Single callback the year and month lists use to tell the host their selection changed; the
	 * month list passes 1 when the click is above the ticked row, and the year list always passes
	 * 0.
	 */
	public interface OnParticularYearSelectedListener {
		void setChangeInTheArchiveList(int requestCode);
	}
}
