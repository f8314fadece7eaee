package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

/** Stand-in for the install tracker: it only logs what it is told. */
public class MobileAppTracker {

	public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
	}

	public void trackInstall() {
		Log.d("MobileAppTracker", "install");
	}

	public void trackAction(String action, double revenue, String currency) {
		Log.d("MobileAppTracker", action + " " + revenue + " " + currency);
	}
}
