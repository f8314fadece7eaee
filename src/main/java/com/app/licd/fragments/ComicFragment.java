/*
 * Shows one comic page image fetched by URL through Universal Image Loader, with a loading panel
 * until it arrives, and opens a dialog with the same image when the page is tapped. newInstance
 * puts the URL in the arguments bundle and keeps the width and application context in static
 * fields shared by all instances. onCreate reads the URL back, and onCreateView measures the
 * display before starting the load. In both load callbacks, the width-to-height test decides
 * whether a page is rescaled to the screen and made tappable, or stretched to the view and left
 * untappable. onDestroyView drops both images.
 */
package com.app.licd.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.app.licd.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ComicFragment extends Fragment {
	
	/**
	 * Empty until onCreate copies "urlImage" from the arguments; the page load and the dialog load
	 * both read it.
	 */
	String url = new String();
	/**
	 * Static, so every page shares it: newInstance sets it, then each onCreateView overwrites it
	 * with the current display width, and the latest value wins.
	 */
	static int mScreenWidth;
	/**
	 * Set only by getScreenWidth; it gives the side of the square dialog image in landscape.
	 */
	int mScreenHeight;
	ImageView comicPage;
	static Context mContext;
	ImageView imgView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needs creation through newInstance: without arguments getArguments() returns null and
		// this line throws.
		url = getArguments().getString("urlImage");
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * The width passed here lasts only until onCreateView remeasures it from the display.
	 */
	public static ComicFragment newInstance(String imageUrl,Context context,int width,boolean isTablet)
	{
		ComicFragment f = new ComicFragment();
		// Only the application context is kept, so no closed screen is held by this static field.
		mContext = context.getApplicationContext();
		mScreenWidth = width;
		Bundle args = new Bundle();
	    args.putString("urlImage", imageUrl);
	    f.setArguments(args);
	    return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Measured before the load starts, so the callbacks scale to the current display size.
		getScreenWidth();
		View view = inflater.inflate(R.layout.tab_comic_layout, null);
		final RelativeLayout  loadingPanel = (RelativeLayout) view.findViewById(R.id.tab_comic_loading_panel);
		// The panel shows and the page stays hidden until onLoadingComplete swaps them; on failure
		// or cancel nothing changes, so the panel stays up.
		loadingPanel.setVisibility(View.VISIBLE);
		comicPage = (ImageView)view.findViewById(R.id.comic_page);
		comicPage.setVisibility(View.GONE);
		ImageLoader imageloader = ImageLoader.getInstance();
		
		   imageloader.displayImage(url, comicPage, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				loadingPanel.setVisibility(View.GONE);
				comicPage.setVisibility(View.VISIBLE);
				if(loadedImage != null)
				{
					// Pages narrower than twice their height are rescaled, e.g. 800x600 (800 <
					// 1200); a 2000x600 spread goes to the stretched branch.
					if(loadedImage.getWidth()<loadedImage.getHeight()*2)
					{
						
						Bitmap scaledBitmap;
						// The view's own resources: a page left before its image came has no activity.
						if (comicPage.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
						{
							// Portrait keeps the source height and stretches the width to the
							// screen, e.g. 800x1200 on a 720-wide screen becomes 720x1200.
							scaledBitmap = Bitmap.createScaledBitmap(loadedImage, mScreenWidth, loadedImage.getHeight(), false);
						}
						else
						{
							// Landscape makes a square the width of the screen, e.g. 1280x1280 on
							// a 1280-wide display, whatever the source ratio.
							scaledBitmap = Bitmap.createScaledBitmap(loadedImage, mScreenWidth, mScreenWidth, false);
						}
						// MATRIX draws the bitmap unscaled from the top-left, so the size chosen
						// above is the size shown.
						comicPage.setScaleType(ScaleType.MATRIX);
						comicPage.setImageBitmap(scaledBitmap);
						// Only the scaled copy is shown from here on, so the loader's bitmap is
						// freed.
						loadedImage.recycle();
						comicPage.setClickable(true);
					}
					else
					{
						comicPage.setScaleType(ScaleType.FIT_XY);
						comicPage.setImageBitmap(loadedImage);
						// Wide pages take no taps, so the dialog opens only for rescaled pages.
						comicPage.setClickable(false);
					}				}
			
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});	
				
		comicPage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImageDialog();
			
			}
		});
		
		return view;
	}
	
	private void getScreenWidth() {
		mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight= getActivity().getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * Builds a new dialog on each tap and reloads the URL into it; the dialog is shown only from
	 * onLoadingComplete for pages narrower than twice their height, so a failed or wide load never
	 * shows it.
	 */
	private void showImageDialog()
	{
		final Dialog dialog = new Dialog(getActivity());
		View comicBigView = getActivity().getLayoutInflater().inflate(R.layout.tab_big_image, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(comicBigView); 
		imgView = (ImageView)comicBigView.findViewById(R.id.focused_dialog_image);
		
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.displayImage(url, imgView, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(loadedImage != null)
				{
					if(loadedImage.getWidth()<loadedImage.getHeight()*2)
					{
						if (imgView.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
						{
							// Landscape uses a square the height of the screen so it fits
							// vertically, e.g. 720x720 on a 1280x720 display; portrait uses the
							// width instead.
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadedImage, mScreenHeight, mScreenHeight, false);
							imgView.setImageBitmap(scaledBitmap);
							dialog.show();
						}
						else
						{
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadedImage, mScreenWidth, mScreenWidth, false);
							imgView.setImageBitmap(scaledBitmap);
							dialog.show();
						}
					}
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
	}
	/**
	 * Clears both images so the views keep no bitmaps; imgView stays null until a dialog has been
	 * opened once.
	 */
	@Override
	public void onDestroyView() {
		comicPage.setImageDrawable(null);
		if(imgView != null)
		{
			imgView.setImageDrawable(null);
		}
		super.onDestroyView();
	}

}
