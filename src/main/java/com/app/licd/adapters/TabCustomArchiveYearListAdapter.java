/*
 * Shows the Image_Trimmed_Year column of a cursor as a single-section list headed "Year", with the
 * last cursor row first, and ticks the row whose year matches currentSelection. getItem and
 * getItemView both move the one shared cursor to the reversed row before reading from it. While
 * currentSelection is empty, the first drawn row sets it to the year in cursor row 0, which is at
 * the last list position.
 */
package com.app.licd.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.licd.R;
import com.app.licd.widgets.TextViewLight;

public class TabCustomArchiveYearListAdapter extends SectionedBaseAdapter {

    /**
     * Compared case-insensitively with each row's year; public so callers can change which year is
     * ticked.
     */
    public String currentSelection = new String();
    Cursor cursor;
    Context mContext;

    public TabCustomArchiveYearListAdapter(Context context, Cursor cursor) {
        mContext = context;
        this.cursor = cursor;
    }

    @Override
    public Object getItem(int section, int position) {
        // The same reversed row that getItemView shows at this position.
        cursor.moveToPosition(cursor.getCount() - 1 - position);
        return cursor.getString(cursor.getColumnIndex("Image_Trimmed_Year"));
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        return cursor.getCount();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // With 5 rows, position 0 reads cursor row 4 and position 4 reads row 0.
        cursor.moveToPosition(cursor.getCount() - 1 - position);
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tab_year_list_item, null);
        }

        ImageView tickedImage = (ImageView) convertView.findViewById(R.id.currently_chosen_year_month);

        if (currentSelection.isEmpty()) {
            // Reading row 0 moves the shared cursor, which is why it is moved back before this
            // row's own year is read.
            cursor.moveToPosition(0);
            currentSelection = cursor.getString(cursor.getColumnIndex("Image_Trimmed_Year"));
            // return to this row's entry before its text is read
            cursor.moveToPosition(cursor.getCount() - 1 - position);
            // Cursor row 0 sits at list position count - 1, so that is the row ticked for the
            // default selection.
            if (position == cursor.getCount() - 1)
                tickedImage.setVisibility(View.VISIBLE);
            else
                tickedImage.setVisibility(View.INVISIBLE);
        } else {
            if (currentSelection.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("Image_Trimmed_Year"))))
                tickedImage.setVisibility(View.VISIBLE);
            else
                tickedImage.setVisibility(View.INVISIBLE);
        }

        TextViewLight yearText = (TextViewLight) convertView.findViewById(R.id.year_month_text);
        yearText.setText(cursor.getString(cursor.getColumnIndex("Image_Trimmed_Year")));
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Unlike getItemView, this inflates a fresh header on every call and ignores convertView.
        convertView = mInflater
                .inflate(R.layout.tab_year_list_item2, null);
        TextViewLight yearText = (TextViewLight) convertView.findViewById(R.id.year_month_text2);
        yearText.setText("Year");
        yearText.setTextColor(Color.WHITE);
        return convertView;
    }
}
