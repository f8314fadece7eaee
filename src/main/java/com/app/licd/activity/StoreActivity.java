/*
 * Hosts the phone store screen: it sets up BaseActivity's in-app purchase support, registers
 * itself for value picks and places a StoreItemListFragment in the layout. Buy choices come back
 * from the fragment through onUpgardeOptionSelected and go to BaseActivity's
 * onUpgradeAppButtonClicked. purchaseFinishedrefreshItemList goes the other way and tells the
 * fragment to refresh its list. The back arrow and the back key leave with a slide transition.
 */
package com.app.licd.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.licd.R;
import com.app.licd.fragments.StoreItemListFragment;

public class StoreActivity extends BaseActivity implements View.OnTouchListener, BaseActivity.OnValuePickerListener, StoreItemListFragment.OnItemBuyOptionFromAdapterListener{

	StoreItemListFragment fragment;
	/**
	 * Static, so every instance and any other class share it; onValuePick overwrites it with the
	 * latest button flag.
	 */
	public static boolean isBtnClicked = false;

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
		setContentView(R.layout.store_layout);

		setUpInapp();

		setOnValuePickListener(this);

		Typeface typeface = Typeface.createFromAsset(getAssets(),"TwinMarker.ttf");
		TextView redHeadStore = (TextView)findViewById(R.id.red_head_store);
		redHeadStore.setTypeface(typeface);
		ImageView storeBack = (ImageView)findViewById(R.id.store_back);
		storeBack.setOnTouchListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// A recreated screen keeps the list that its saved state restored.
		fragment = (StoreItemListFragment) fragmentManager.findFragmentById(R.id.store_pinned_list);
		if (fragment == null) {
			fragment = new StoreItemListFragment();
			fragmentTransaction.add(R.id.store_pinned_list, fragment);
		}
		// Set on both paths because a fragment restored from saved state is a new object that does
		// not keep this listener.
		fragment.setOnItemBuyOptionFromAdapterListener(this);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.store_back:
			onBackPressed();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.home_screen_slide_left_in, R.anim.info_slide_right_out);
	}

	public void updateStoreDatabaseForPurchasedItem(int id) {

	}

	@Override
	public void onUpgardeOptionSelected(int value) {
		onUpgradeAppButtonClicked(value);
	}

	@Override
	public void onValuePick(String value, boolean isBtn, int id) {
		StoreActivity.isBtnClicked = isBtn;
	}

	@Override
	public void purchaseFinishedrefreshItemList() {
		// fragment is assigned in onCreate, so this forwarding needs onCreate to have run first.
		fragment.purchaseFinishedrefreshItemList();
	}
}
