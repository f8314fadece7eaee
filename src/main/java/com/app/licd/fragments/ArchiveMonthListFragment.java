/*
 * Lists the months of one year for the archive and reports a chosen month to the host. onCreate
 * reads the "year" argument and filters the trimmed dates into two-digit months, which
 * onCreateView hands to TabCustomArchiveMonthListAdapter. setCurrentMonth later changes the year
 * and refreshes that same adapter, so it needs onCreateView to have run first.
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
import com.app.licd.adapters.TabCustomArchiveMonthListAdapter;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.widgets.PinnedHeaderListView;

import java.util.ArrayList;

public class ArchiveMonthListFragment extends Fragment {

	EventsDatabaseHelper mDatabaseHelper;
	ArchiveYearListFragment.OnParticularYearSelectedListener mListener;
	String ORDERBY = "Image_Date DESC ";
	ArrayList<String> months;
	String[] FROM = { "Image_Trimmed_Date" };
	public TabCustomArchiveMonthListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDatabaseHelper = new EventsDatabaseHelper(getActivity());
		currentYear = getArguments().getString("year");
		getMonthsAccordingToYear();
	}

	public void setOnParticularYearSelectedListener(
			ArchiveYearListFragment.OnParticularYearSelectedListener listener) {
		mListener = listener;

	}

	/**
	 * Keeps, in Image_Date descending order, each trimmed date that contains currentYear anywhere,
	 * and stores characters 5 and 6, the month in a date shaped YYYY-MM.
	 */
	private void getMonthsAccordingToYear() {
		months = new ArrayList<String>();
		Cursor cursor = mDatabaseHelper.getDistinctRows(FROM, ORDERBY);
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(
						cursor.getColumnIndex("Image_Trimmed_Date"))
						.contains(currentYear))
					months.add(cursor
							.getString(
									cursor.getColumnIndex("Image_Trimmed_Date"))
							.substring(5, 7));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	String currentYear = new String();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.year_list_layout, null);
		LinearLayout yearLinLayout = (LinearLayout) view
				.findViewById(R.id.year_list_lin_layout);
		PinnedHeaderListView listView = new PinnedHeaderListView(getActivity());
		mAdapter = new TabCustomArchiveMonthListAdapter(getActivity(), months);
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
				int requestCode;
				// requestCode is 1 when the clicked row lies above the currently ticked row, and 0
				// otherwise.
				if (mAdapter.currentlyTickedPosition > position)
					requestCode = 1;
				else
					requestCode = 0;

				// Only the selection is stored here; the host learns of the change through
				// setChangeInTheArchiveList.
				mAdapter.currentSelection = months.get(position);
				mListener.setChangeInTheArchiveList(requestCode);

			}
		});
		return view;
	}

	/**
	 * The month list is reloaded for the new year before the adapter receives it.
	 */
	public void setCurrentMonth(String year, String month) {
		currentYear = year;
		mAdapter.currentSelection = month;
		getMonthsAccordingToYear();
		mAdapter.updateListMonths(months);
		mAdapter.notifyDataSetChanged();

	}

}
