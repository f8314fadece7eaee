/*
 * Shows a single-section list of two-digit month codes under the header "Month", displaying each
 * code as its English month name and ticking the selected one. The constructor and
 * updateListMonths both reverse the caller's list in place before copying it, so the caller also
 * sees the new order. currentSelection holds the ticked code; while it is empty, the first drawn
 * row sets it to the last entry of the reversed list.
 */
package com.app.licd.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.licd.R;
import com.app.licd.widgets.TextViewLight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

//This class is used to display archived months
public class TabCustomArchiveMonthListAdapter extends SectionedBaseAdapter {

    Context mContext;

    //to keep on track of currently ticked month
    public String currentSelection = new String();
    /**
     * Set in getItemView whenever a ticked row is drawn, so it follows drawing rather than clicks.
     */
    public int currentlyTickedPosition = 0;
    ArrayList<String> monthValues;

    /**
     * Codes outside "01" to "12" find no name, and their row text is set to null.
     */
    HashMap<String,String> months = new HashMap<String,String>();

    public TabCustomArchiveMonthListAdapter(Context context,ArrayList<String> monthValues){
        mContext = context;
        // Reverses the caller's own list, not just this adapter's copy.
        Collections.reverse(monthValues);
        this.monthValues = new ArrayList<String>(monthValues);
        // Must run before any row is drawn, since getItemView looks names up in months.
        addContentsToHashMap();
    }

    private void addContentsToHashMap(){
        months.put("01","January");
        months.put("02","February");
        months.put("03","March");
        months.put("04","April");
        months.put("05","May");
        months.put("06","June");
        months.put("07","July");
        months.put("08","August");
        months.put("09","September");
        months.put("10","October");
        months.put("11","November");
        months.put("12","December");
    }

    @Override
    public Object getItem(int section, int position) {
        // section is ignored because there is only one section.
        return monthValues.get(position);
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
        return monthValues.size();
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tab_year_list_item, null);
        }

        ImageView tickedImage = (ImageView)convertView.findViewById(R.id.currently_chosen_year_month);

        // With input ["01","02","03"], the reversed list is ["03","02","01"], so "01" becomes the
        // selection and position 2 is ticked; this branch reads the last entry, so the list must
        // not be empty.
        if(currentSelection.isEmpty())
        {
            currentSelection = monthValues.get(monthValues.size()-1);
            if(position == monthValues.size()-1)
            {
                tickedImage.setVisibility(View.VISIBLE);
                currentlyTickedPosition = position;
            }
            else
                tickedImage.setVisibility(View.INVISIBLE);
        }
        else if(currentSelection.equalsIgnoreCase(monthValues.get(position)))
        {
            tickedImage.setVisibility(View.VISIBLE);
            currentlyTickedPosition = position;
        }
        else
            tickedImage.setVisibility(View.INVISIBLE);

        TextViewLight yearText = (TextViewLight)convertView.findViewById(R.id.year_month_text);
        // Shows the month name, so "03" appears as March.
        yearText.setText(months.get(monthValues.get(position)));
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.tab_year_list_item2, null);
        }
        TextViewLight yearText = (TextViewLight)convertView.findViewById(R.id.year_month_text2);
        yearText.setText("Month");
        yearText.setTextColor(Color.WHITE);
        return convertView;
    }

    //This is for every update of the adapter
    public void updateListMonths(ArrayList<String> monthValues){
        Collections.reverse(monthValues);
        this.monthValues = new ArrayList<String>(monthValues);
    }
}
