/*
 * Tablet variant of the store, shown in a popup dialog layout with a close cross instead of a back
 * arrow and with no orientation lock. It sets up in-app purchase support, attaches or reuses the
 * StoreItemListFragment, and forwards buy choices to BaseActivity's onUpgradeAppButtonClicked.
 * Finished purchases are passed back to the fragment for a refresh. Value picks and touches are
 * received but ignored.
 */
package com.app.licd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.app.licd.R;
import com.app.licd.fragments.StoreItemListFragment;

public class StoreActivityTablet extends BaseActivity implements View.OnTouchListener, BaseActivity.OnValuePickerListener, View.OnClickListener, StoreItemListFragment.OnItemBuyOptionFromAdapterListener{

	StoreItemListFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_popup_dialog_layout);
		
		setUpInapp();
		
		setOnValuePickListener(this);
		
		ImageView blueCross = (ImageView)findViewById(R.id.tab_store_blue_cross);
		blueCross.setOnClickListener(this);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// A recreated screen keeps the list that its saved state restored.
		fragment = (StoreItemListFragment) fragmentManager.findFragmentById(R.id.tab_store_pinned_list);
		if (fragment == null) {
			fragment = new StoreItemListFragment();
			fragmentTransaction.add(R.id.tab_store_pinned_list, fragment);
		}
		// Reattached on both paths, since a fragment restored from saved state does not carry this
		// listener.
		fragment.setOnItemBuyOptionFromAdapterListener(this);
		fragmentTransaction.commit();
	}

	public void updateStoreDatabaseForPurchasedItem(int id) {
		
	}

	@Override
	public void onUpgardeOptionSelected(int value) {
		onUpgradeAppButtonClicked(value);
	}

	@Override
	public void onValuePick(String value, boolean isBtn, int id) {
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_store_blue_cross:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Unlike the phone store, no custom exit transition is applied here.
		super.onBackPressed();
	}

	@Override
	public void purchaseFinishedrefreshItemList() {
		fragment.purchaseFinishedrefreshItemList();
	}

}
