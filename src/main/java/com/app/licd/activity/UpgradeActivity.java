/*
 * Shows the upgrade screen with a styled header, an upgrade button and a back arrow. Tapping
 * upgrade calls BaseActivity's onUpgradeAppButtonClicked unless isClicked is set. isClicked
 * changes only through onValuePick, the value-pick listener this activity registers after
 * setUpInapp.
 */
package com.app.licd.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.licd.R;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener, BaseActivity.OnValuePickerListener{

	ImageView upgradeButton;
	/**
	 * Mirrors the isBtn flag from the latest onValuePick; it starts false, so the first tap always
	 * goes through.
	 */
	boolean isClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.buy_screen_layout);

		TextView redHeadUpgradeScreen = (TextView)findViewById(R.id.red_head_upgrade_screen);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "TwinMarker.ttf");
		redHeadUpgradeScreen.setTypeface(typeface);
		redHeadUpgradeScreen.setText("Go Big Or Go Home");

		upgradeButton = (ImageView)findViewById(R.id.upgrade_now);
		upgradeButton.setOnClickListener(this);

		ImageView upgradeBack = (ImageView)findViewById(R.id.upgrade_screen_back);
		upgradeBack.setOnClickListener(this);
		setUpInapp();

		setOnValuePickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgrade_screen_back:
			onBackPressed();
			break;
		case R.id.upgrade_now:
			// Ignore taps while a purchase flow is already in progress
			if(!isClicked){
				onUpgradeAppButtonClicked(10);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed finishes the activity, so the exit uses these slide
		// animations.
		overridePendingTransition(R.anim.home_screen_slide_left_in,R.anim.info_slide_right_out);
	}

	@Override
	public void onValuePick(String value, boolean isBtn, int id) {
		this.isClicked = isBtn;
	}
}
