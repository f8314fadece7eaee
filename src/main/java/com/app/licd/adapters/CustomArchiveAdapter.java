/*
 * Feeds a sectioned list of archive images, one section per date, from a cursor whose rows run
 * section after section. A section and an in-section position map to a cursor row by adding the
 * counts of the earlier sections. Each row loads its image by URI through the shared ImageLoader;
 * on tablets it also highlights the row at currentItem and offers favourite toggling and tweet
 * sharing. Section headers carry jump buttons that report their targets through
 * OnSelectedItemClickListener, which must be set before any of them is touched. setCursor swaps
 * all four data sources together.
 */
package com.app.licd.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.licd.R;
import com.app.licd.database.EventsDatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class CustomArchiveAdapter extends SectionedBaseAdapter {

	Context context;
	/**
	 * Flat row index, as from getActualPosition, of the item highlighted on tablets; it is set
	 * from outside.
	 */
	public int currentItem = 0;

	boolean isTablet;
	/**
	 * Holds the favourite value last written by a click, 1 or 0.
	 */
	int isFavouriteSelected;

	Cursor cursor;
	OnSelectedItemClickListener mListener;
	/**
	 * Item count per section, in the same order as sectionDates; getCountForSection reads it
	 * directly.
	 */
	ArrayList<Integer> sectionItemCount = new ArrayList<Integer>();
	ArrayList<String> sectionDates;
	ArrayList<String> imageDateOfPublish = new ArrayList<String>();
	EventsDatabaseHelper mDatabaseHelper;
	String fromAction = new String();

	public CustomArchiveAdapter(Context context, ArrayList<String> sectionDates, 
			ArrayList<Integer> sectionItemCount,ArrayList<String> imageDate, 
			Cursor cursor){
		this.context=  context;
		this.imageDateOfPublish = imageDate;
		this.sectionDates = sectionDates;
		this.sectionItemCount = sectionItemCount;
		isTablet = context.getResources().getBoolean(R.bool.isTablet);
		mDatabaseHelper = new EventsDatabaseHelper(context);
		this.cursor = cursor;
	}

	/**
	 * setListPosition's second argument is 0 when the first is a flat row index and 1 when it is a
	 * section index.
	 */
	public static interface OnSelectedItemClickListener {
		public void onItemRemovedFromFavourite(int position);
		public void setListPosition(int position , int from);
		public void setItemForTweet(String item);
	}

	public void setOnSelectedItemClickListener(OnSelectedItemClickListener listener) {
		mListener = listener;
	}

	private void requestingImageDownloading(final String imageUriDownload,
			String imageDateDownload, int requestId,
			final ImageView comicRead) {
		ImageLoader.getInstance().displayImage(imageUriDownload, comicRead, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Wide strips are stretched to fit, others keep the matrix scale
				if(loadedImage.getWidth() < loadedImage.getHeight() * 2){
					comicRead.setScaleType(ImageView.ScaleType.MATRIX);
				} else {
					comicRead.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				// Only apply the bitmap if the view has not been recycled for another image
				if( comicRead.getTag().toString().equalsIgnoreCase(imageUri)){
					comicRead.setImageBitmap(loadedImage);
				}
			}
		});
	}

	@Override
	public Object getItem(int section, int position) {
		return imageDateOfPublish.get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return sectionDates.size();
	}

	@Override
	public int getCountForSection(int section) {
		return sectionItemCount.get(section);
	}

	/**
	 * Adds the counts of all earlier sections to the in-section position; with counts 3, 5 and 2,
	 * section 2 position 1 maps to 1 + 3 + 5 = 9.
	 */
	public int getActualPosition(int section, int position) {
		int actualPosition = position;
		for (int i = 0; i < section; i++) {
			actualPosition += getCountForSection(i);
		}
		return actualPosition;
	}

	/**
	 * Sums every section count except the last, which gives the flat index of the last section's
	 * first item; counts 3, 5 and 2 give 8, and a single section gives 0.
	 */
	private int getLastPosition(){
		int lastPosition = 0;
		for(int i = 0; i<getSectionCount()-1; i++){
			lastPosition+=getCountForSection(i);
		}
		System.out.println(lastPosition);
		return lastPosition;
	}

	@Override
	public View getItemView(final int section, final int position, View convertView,
			ViewGroup parent) {
		LayoutInflater mInflater = ( LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewholder = new ViewHolder();
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.archive_list_item, null);
		}
		viewholder.imageView = (ImageView)convertView.findViewById(R.id.archive_item);
		// Clearing the tag first means a load still running for this recycled view's old URI fails
		// the tag check and does not paint over it.
		viewholder.imageView.setTag("");
		viewholder.imageView.setImageResource(R.drawable.white_background);

		if(isTablet){
			ImageView currentlyChosen = (ImageView)convertView.findViewById(R.id.currently_chosen);
			LinearLayout topFadeScreen = (LinearLayout)convertView.findViewById(R.id.tab_archive_item_top_screen);
			// The row at currentItem shows the chosen marker without the fade overlay; every other
			// row is faded.
			if(currentItem == getActualPosition(section, position)){
				currentlyChosen.setVisibility(View.VISIBLE);
				topFadeScreen.setVisibility(View.GONE);
			} else {
				currentlyChosen.setVisibility(View.INVISIBLE);
				topFadeScreen.setVisibility(View.VISIBLE);
			}
			final String[] From = {"Is_Favourite"};
			final ImageView favourites = (ImageView)convertView.findViewById(R.id.tab_archive_favourite);
			setFavouriteImage(favourites , section , position);
			// section and position are captured as finals, so the handlers look up the same row
			// when tapped later, after the shared cursor may have moved.
			favourites.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggle the favourite flag of this item in the database
					cursor.moveToFirst();
					// Re-positions the shared cursor at click time because binding other rows
					// moves it.
					cursor.moveToPosition(getActualPosition(section, position));
					String selectionId = cursor.getInt(cursor.getColumnIndex("_id"))+"";
					Cursor particularCursor = mDatabaseHelper.getParticularEvent(From, selectionId);
					// An Is_Favourite value other than 0 or 1, or no matching event, leaves the
					// flag and the icon unchanged.
					if(particularCursor.moveToFirst()){
						if(particularCursor.getInt(particularCursor.getColumnIndex("Is_Favourite")) == 0){
							isFavouriteSelected = 1;
							mDatabaseHelper.updateFavouriteId(isFavouriteSelected, selectionId);
							favourites.setImageResource(R.drawable.main_fav_icon_on);
						} else if(particularCursor.getInt(particularCursor.getColumnIndex("Is_Favourite")) == 1){
							isFavouriteSelected = 0;
							int result = mDatabaseHelper.updateFavouriteId(isFavouriteSelected, selectionId);
							System.out.println("No Of ROWS AFFECTED ::  "+result);
							favourites.setImageResource(R.drawable.main_fav_icon_off);
							// Only removals are reported to the listener, with the flat row index;
							// adding a favourite notifies nobody.
							mListener.onItemRemovedFromFavourite(getActualPosition(section, position));
						}
					}
					particularCursor.close();
				}
			});

			ImageView shareTwitter = (ImageView)convertView.findViewById(R.id.tab_archive_tweet);
			shareTwitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-positions first so the tweet gets this row's URI, not whichever row the
					// cursor was left on.
					cursor.moveToPosition(getActualPosition(section, position));
					mListener.setItemForTweet
					(cursor.getString(cursor.getColumnIndex("Image_Uri")));
				}
			});
		}

		// A position past the cursor's end skips loading and leaves the placeholder with an empty
		// tag.
		if(cursor.moveToPosition(getActualPosition(section, position))){
			System.out.println("Archive URI :: "+cursor.getString(cursor.getColumnIndex("Image_Uri")));
			System.out.println("Archive DATE :: "+cursor.getString(cursor.getColumnIndex("Image_Date")));
			viewholder.imageView.setTag(cursor.getString(cursor.getColumnIndex("Image_Uri")));
			requestingImageDownloading
			(cursor.getString(cursor.getColumnIndex("Image_Uri")), 
					cursor.getString(cursor.getColumnIndex("Image_Date")),1,
					viewholder.imageView);
		}
		return convertView;
	}

	private void setFavouriteImage(ImageView favourites, int section, int position){
		String[] From = {"Is_Favourite"};
		// Reads the row's _id from the shared cursor, then queries that event's current flag, so
		// the icon reflects the database rather than a cached value.
		this.cursor.moveToFirst();
		this.cursor.moveToPosition(getActualPosition(section, position));
		String selectionId = this.cursor.getInt(this.cursor.getColumnIndex("_id"))+"";
		Cursor cursor = mDatabaseHelper.getParticularEvent(From, selectionId);
		if(cursor.moveToFirst()){
			if(cursor.getInt(cursor.getColumnIndex("Is_Favourite")) == 0){
				favourites.setImageResource(R.drawable.main_fav_icon_off);
			} else if(cursor.getInt(cursor.getColumnIndex("Is_Favourite")) == 1){
				favourites.setImageResource(R.drawable.main_fav_icon_on);
			}
		}
		cursor.close();
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = ( LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.archive_header_layout, null);
		}
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),"TwinMarker.ttf");
		TextView txt = (TextView)convertView.findViewById(R.id.archive_section_header_date);
		txt.setTypeface(typeface);
		// sectionDates supplies the header text and, by its size, the section count.
		txt.setText(sectionDates.get(section));

		ImageView toBottom = (ImageView)convertView.findViewById(R.id.to_bottom);
		toBottom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getLastPosition();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Jumps to the count reported by the base adapter, flagged 0 as a flat row
					// position.
					mListener.setListPosition(getCount(), 0);
				}
				// Returning true consumes every touch on the button, including the move and up
				// events that are otherwise ignored.
				return true;
			}
		});

		ImageView toTop = (ImageView)convertView.findViewById(R.id.to_top);
		toTop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mListener.setListPosition(0, 0);
				}
				return true;
			}
		});

		ImageView toNextMonth = (ImageView)convertView.findViewById(R.id.to_next_month);
		toNextMonth.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// No bounds check here; on the last section this sends an index equal to the
					// section count, so the listener has to handle it.
					mListener.setListPosition(section + 1 , 1);
				}
				return true;
			}
		});

		ImageView toPreviousMonth = (ImageView)convertView.findViewById(R.id.to_previous_month);
		toPreviousMonth.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// On the first section this sends -1.
					mListener.setListPosition(section - 1 , 1);
				}
				return true;
			}
		});
		return convertView;
	}

	public void setCursor(Cursor cursor, ArrayList<String> sectionDates, 
			ArrayList<Integer> sectionItemCount, ArrayList<String> imageDateOfPublish){
		// Replaces all four sources together so counts, dates and rows stay aligned; nothing here
		// notifies the list, so callers must trigger the refresh.
		this.cursor = cursor;
		this.imageDateOfPublish = imageDateOfPublish;
		this.sectionDates = sectionDates;
		this.sectionItemCount = sectionItemCount;
	}

	private class ViewHolder {
		ImageView imageView;
	}
}
