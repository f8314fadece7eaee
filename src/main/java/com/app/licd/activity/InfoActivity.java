/*
 * Shows the app's info screen: a header in a custom font, a paged set of info fragments with a
 * circle indicator, and a web view that showWebView brings up over them. Back, from the hardware
 * key or the on-screen arrow, first hides a showing web view and restores the info header text.
 * Only when the web view is not shown does the activity close, with a slide transition. The header
 * slides in once, after the info section's first layout pass.
 */
package com.app.licd.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.licd.R;
import com.app.licd.adapters.InfoViewPagerAdapter;
import com.app.licd.utils.AnimationUtilities;
import com.viewpagerindicator.CirclePageIndicator;

public class InfoActivity extends FragmentActivity implements View.OnTouchListener{

	ViewPager infoPager;
	CirclePageIndicator infoScreenIndicator;
	ImageView infoBack;
	TextView redHeadInfo;
	int headerAnimationCount = 0;
	WebView infoWebPage;
	String content = "http://info.example/mobile-apps/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView below, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		// Tablets follow the device rotation; phones are locked to portrait.
		if (tabletSize) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.info_layout);
		infoBack = (ImageView)findViewById(R.id.info_back);
		infoBack.setOnTouchListener(this);

		redHeadInfo = (TextView)findViewById(R.id.red_head_info);
		Typeface typeface = Typeface.createFromAsset(getAssets(),"TwinMarker.ttf");
		redHeadInfo.setTypeface(typeface);

		infoScreenIndicator = (CirclePageIndicator)findViewById(R.id.titles_info);
		infoPager = (ViewPager)findViewById(R.id.pager_info);

		infoWebPage = (WebView)findViewById(R.id.feedback_content);
		// A plain WebViewClient keeps link navigation inside this web view instead of handing it
		// to a browser.
		infoWebPage.setWebViewClient(new WebViewClient());
		infoWebPage.getSettings().setAllowFileAccess(true);
		// The page loads only here; showWebView just changes visibility and header text, so it
		// shows whatever this load produced.
		infoWebPage.loadUrl(content);

		InfoViewPagerAdapter mAdapter = new InfoViewPagerAdapter(this,getSupportFragmentManager());
		infoPager.setAdapter(mAdapter);
		// The indicator reads page count and position from the pager, so the adapter has to be set
		// on the pager first.
		infoScreenIndicator.setViewPager(infoPager);

		View infoSection = findViewById(R.id.info_section);
		// This listener is never removed and fires on every layout pass, so headerAnimationCount
		// is what limits the animation to one run.
		infoSection.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Play the header animation only on the first layout pass
				if(headerAnimationCount == 0){
					showRedHeadAnimation();
					headerAnimationCount++;
				}
			}
		});
	}

	private void showRedHeadAnimation(){
		redHeadInfo.setVisibility(View.VISIBLE);
		redHeadInfo.startAnimation(AnimationUtilities.redBarSlideIn(InfoActivity.this));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.info_back:
			onBackPressed();
			break;

		default:
			break;
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		// Close the feedback page first if it is showing
		if(infoWebPage.isShown()){
			infoWebPage.setVisibility(View.GONE);
			redHeadInfo.setText(getResources().getString(R.string.app_info));
		}else{
			super.onBackPressed();
			// Must follow super.onBackPressed, which finishes the activity, so the close uses
			// these animations.
			overridePendingTransition(R.anim.home_screen_slide_left_in, R.anim.info_slide_right_out);
		}
	}

	public void showWebView() {
		infoWebPage.setVisibility(View.VISIBLE);
		redHeadInfo.setText(getResources().getString(R.string.red_head_feedback));
	}
}
