/*
 * Shows either an archive or a favourites list of comics, chosen by the "From_Action" intent
 * extra. For the archive, the user can flip between a comics list and a story-arcs list. onCreate
 * reads the extra, sets up the header and buttons, and starts with the list fragment; the two tab
 * buttons then swap fragments in the archive_list container. The list fragment reports back
 * through the OnTabArchiveItemClickListener callbacks, for example to show the no-favourites
 * image, and can toggle the tab buttons through setClickableButton.
 */
package com.app.licd.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.licd.R;
import com.app.licd.fragments.ArchiveListFragment;
import com.app.licd.fragments.StoryArcsFragment;

public class ArchiveActivity extends FragmentActivity implements
		View.OnClickListener, ArchiveListFragment.OnTabArchiveItemClickListener {

	ImageView archiveBack, noFavImage;
	public Button comicsButton, arcsButton;
	FrameLayout archiveRelLayout;
	String fromAction;
	StoryArcsFragment storyArcsFragment;
	ArchiveListFragment archiveFragment;
	TextView redHeadArchive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView below, because a window feature can't be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tablets may rotate freely; phones are held in portrait.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The launching intent must carry extras with From_Action; without them bundle or
		// fromAction is null and the calls below throw.
		Bundle bundle = getIntent().getExtras();
		fromAction = bundle.getString("From_Action");
		setContentView(R.layout.archive_layout);

		comicsButton = (Button) findViewById(R.id.archive_list_hidden_image_comics);
		comicsButton.setOnClickListener(this);
		// The comics list is shown first, so its button starts disabled while the arcs button is
		// enabled.
		comicsButton.setClickable(false);

		arcsButton = (Button) findViewById(R.id.archive_list_hidden_image_arcs);
		arcsButton.setOnClickListener(this);
		arcsButton.setClickable(true);

		archiveBack = (ImageView) findViewById(R.id.archive_back);
		archiveBack.setOnClickListener(this);

		archiveRelLayout = (FrameLayout) findViewById(R.id.archive_list);
		
		noFavImage = (ImageView) findViewById(R.id.no_fav_img);
		
		redHeadArchive = (TextView) findViewById(R.id.red_head_archive);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "TwinMarker.ttf");
		redHeadArchive.setTypeface(typeface);
		
		// The favourites view has no arcs tab, so both tab buttons are removed; the compare
		// ignores case, so "Favourites" also matches.
		if (fromAction.equalsIgnoreCase("favourites")) {
			comicsButton.setVisibility(View.GONE);
			arcsButton.setVisibility(View.GONE);
		}

		setTextForRedHead();
		
		setFragmentForArchiveListToShow();

	}

	private void setTextForRedHead() {
		if (fromAction.equalsIgnoreCase("favourites")) {
			redHeadArchive.setText("Favourites");
		} else 
			redHeadArchive.setText("Archive");
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with the two slide animations.
		overridePendingTransition(R.anim.home_screen_slide_left_in,
				R.anim.info_slide_right_out);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.archive_back:
			// The back image behaves exactly like the system back key, including its animation.
			onBackPressed();
			break;

		case R.id.archive_list_hidden_image_comics:
			// The two buttons trade backgrounds to show which tab is selected before the fragment
			// is swapped.
			arcsButton.setBackgroundResource(R.drawable.bg_left_flip);
			comicsButton.setBackgroundResource(R.drawable.bg_right_flip);
			setFragmentForArchiveListToShow();
			break;

		case R.id.archive_list_hidden_image_arcs:
			arcsButton.setBackgroundResource(R.drawable.bg_right_button_archive);
			comicsButton.setBackgroundResource(R.drawable.bg_left_button_archive);
			setFragmentForStoryArcsToShow();
			break;

		default:
			break;
		}
	}

	public void setFragmentForArchiveListToShow() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// A new fragment is built on every call and replaces whatever the container holds, so list
		// state is not kept between tab switches; it gets this activity as its listener and the
		// same from_action value.
		archiveFragment = new ArchiveListFragment();
		archiveFragment.setOnTabArchiveItemClickListener(this);
		
		Bundle args = new Bundle();
		args.putString("from_action", fromAction);
		archiveFragment.setArguments(args);
		
		fragmentTransaction.replace(R.id.archive_list, archiveFragment);

		fragmentTransaction.commit();
	}

	public void setFragmentForStoryArcsToShow() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		storyArcsFragment = new StoryArcsFragment();

		fragmentTransaction.replace(R.id.archive_list, storyArcsFragment);

		fragmentTransaction.commit();

	}

	/**
	 * The page callbacks take no action in this activity.
	 */
	@Override
	public void setCurrentComicPage(int position) {
		
	}
	
	@Override
	public void updateOnlyComicPager(int position) {
		
	}

	@Override
	public void setImageForNoFavourites() {
		// Hides the list container and shows the placeholder image in its place; nothing in this
		// activity shows the list again.
		archiveRelLayout.setVisibility(View.GONE);
		noFavImage.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Lets fragments enable or disable each tab button independently of the backgrounds set in
	 * onClick.
	 */
	public void setClickableButton(boolean comicsClickable, boolean arcsClickable) {
		comicsButton.setClickable(comicsClickable);
		arcsButton.setClickable(arcsClickable);
	}

}
