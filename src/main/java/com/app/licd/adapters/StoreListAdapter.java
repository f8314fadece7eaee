/*
 * Displays store items in a sectioned list where header names the sections and noOfItems gives how
 * many items each holds. The item lists for images, titles, descriptions, ids and costs are flat
 * and share one index, which is computed from section and row. Each row shows a thumbnail loaded
 * from its items entry, a title, a description and a buy button labelled with the cost, and the
 * first section hides that button. A tap on buy reports the flat index to the listener set through
 * setOnItemBuyoptionSelectedListener, so that listener must be registered before any button can be
 * tapped.
 */
package com.app.licd.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.licd.R;
import com.app.licd.activity.StoreActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/*This adapter is used to display section view */
public class StoreListAdapter extends SectionedBaseAdapter {


    /**
     * noOfItems.get(i) is the row count for section i; the sum over all sections must not exceed
     * the length of the flat lists.
     */
    ArrayList<Integer> noOfItems = new ArrayList<>();
    /**
     * One counter shared by every buy button, not kept per row.
     */
    int count = 0;
    ArrayList<String> header = new ArrayList<>();
    ArrayList<String> items = new ArrayList<>();

    Context context;
    ArrayList<String> itemTitle = new ArrayList<>();
    ArrayList<String> itemDescription = new ArrayList<>();
    ArrayList<String> itemId = new ArrayList<>();
    ArrayList<String> itemCost = new ArrayList<>();
    OnItemBuyOptionSelectedListener mListener;


    //This constructor is used to initialize arraylists
    public StoreListAdapter(Context context, ArrayList<String> header, ArrayList<String> items, ArrayList<Integer> noOfItems, ArrayList<String> itemTitle, ArrayList<String> itemDescription, ArrayList<String> itemId, ArrayList<String> itemCost) {
        this.context = context;
        this.header = header;
        this.items = items;
        this.noOfItems = noOfItems;
        this.itemDescription = itemDescription;
        this.itemTitle = itemTitle;
        this.itemId = itemId;
        this.itemCost = itemCost;
    }


    public void setOnItemBuyoptionSelectedListener(OnItemBuyOptionSelectedListener listener) {
        this.mListener = listener;
    }

    @Override
    public Object getItem(int section, int position) {
        return items.get(getActualPosition(section, position));
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0.
        return 0;
    }


    /**
     * Adds the sizes of all earlier sections to the row index; with noOfItems [2, 3], section 1
     * row 1 maps to flat index 3.
     */
    public int getActualPosition(int section, int position) {
        int actualPosition = position;
        for (int i = 0; i < section; i++)
            actualPosition += getCountForSection(i);
        return actualPosition;
    }

    @Override
    public int getSectionCount() {
        return header.size();  //num sections
    }

    @Override
    public int getCountForSection(int section) {
        return noOfItems.get(section);
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.store_pinned_list_header_items, null);
        }
        ImageView storeThumbnail = (ImageView) convertView.findViewById(R.id.list_item);
        // Reset to a placeholder first so a recycled view does not keep showing the previous row's
        // picture while the new one loads.
        storeThumbnail.setImageResource(R.drawable.white_background);

        TextView itemTitle = (TextView) convertView.findViewById(R.id.item_title);
        itemTitle.setTextAppearance(context, R.style.boldText);
        itemTitle.setText(this.itemTitle.get(getActualPosition(section, position)));

        TextView itemDesc = (TextView) convertView.findViewById(R.id.item_description);
        itemDesc.setText(itemDescription.get(getActualPosition(section, position)));

        final Button buybtn = (Button) convertView.findViewById(R.id.buy_item_btn);
        buybtn.setText(itemCost.get(getActualPosition(section, position)));

        if (section == 0)
            buybtn.setVisibility(View.GONE);
        else
            buybtn.setVisibility(View.VISIBLE);
        buybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When StoreActivity.isBtnClicked is false, count is reset and then raised to 1,
                // so the listener fires; when it is true, the button is disabled and count only
                // grows, so the listener fires only if count was still 0.
                if (StoreActivity.isBtnClicked)
                    buybtn.setEnabled(false);
                else {
                    buybtn.setEnabled(true);
                    count = 0;
                }
                ++count;
                if (count == 1)
                    mListener.onItemBuyOptionSelected(getActualPosition(section, position));
            }
        });
        setImage(storeThumbnail, items.get(getActualPosition(section, position)));
        return convertView;
    }

    //To set the bitmap
    private void setImage(ImageView itemThumbnail, String url) {
        // displayImage loads the image into the view asynchronously; the completion callback adds
        // nothing beyond the library's own display.
        ImageLoader.getInstance().displayImage(url, itemThumbnail, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });
    }


    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled header views are reused and only their text is reset.
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.store_pinned_list_header_view, null);
        }
        TextView txt = (TextView) convertView.findViewById(R.id.header_text);
        txt.setTextAppearance(context, R.style.boldText);

        txt.setText(header.get(section));
        return convertView;
    }


    /**
     * Receives the flat index of the item whose buy button was tapped, as computed by
     * getActualPosition.
     */
    public interface OnItemBuyOptionSelectedListener {
        void onItemBuyOptionSelected(int i);
    }
}
