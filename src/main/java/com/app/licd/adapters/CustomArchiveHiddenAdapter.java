/*
 * Backs a plain list of archive entries straight from a cursor, one row per cursor row, each with
 * a thumbnail loaded by URI and a title. getView moves the cursor to the requested row before
 * reading its Archive_Thumbnail and Archive_Title columns. After a bind, the cursor stays on the
 * last row drawn.
 */
package com.app.licd.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.licd.R;
import com.app.licd.widgets.TextViewLight;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class CustomArchiveHiddenAdapter extends BaseAdapter {

	Cursor cursor;
	Context context;

	public CustomArchiveHiddenAdapter(Context context, Cursor cursor){
		this.cursor = cursor;
		this.context = context;
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns whether the move succeeded as a Boolean, not row data, and leaves the cursor on
		// that row.
		return (cursor.moveToPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView  = inflater.inflate(R.layout.hidden_archive_list_item, null);
		}
		cursor.moveToPosition(position);
		final ImageView thumbImage = (ImageView)convertView.findViewById(R.id.thumbnail);
		// Resetting to the placeholder keeps a recycled row from showing the previous row's
		// thumbnail while the new one loads.
		thumbImage.setImageResource(R.drawable.white_background);
		String imageUriThumb = cursor.getString(cursor.getColumnIndex("Archive_Thumbnail"));
		setImageForTheThumbnail(imageUriThumb, thumbImage);
		TextViewLight title = (TextViewLight)convertView.findViewById(R.id.archive_title_hidden);
		title.setText(cursor.getString(cursor.getColumnIndex("Archive_Title")));
		return convertView;
	}

	private void setImageForTheThumbnail(final String imageUriDownload,final ImageView thumbImage) {
		// The image loader puts the bitmap into thumbImage itself; the completion callback adds no
		// work.
		ImageLoader.getInstance().displayImage(imageUriDownload, thumbImage, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
			}
		});
	}
}
