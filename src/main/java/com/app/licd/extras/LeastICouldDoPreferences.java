package com.app.licd.extras;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: premium state, the latest strip loaded, the last download's status
 * and the first date of the stored story arcs.
 */
public class LeastICouldDoPreferences {

	private static final String PREFERENCES = "licd_preferences";
	private static final String PREMIUM = "premium_ship";
	private static final String LATEST_STRIP = "latest_strip_id";
	private static final String HIDDEN_ARCHIVE_LAST_DATE = "hidden_archive_last_date";
	/** Keys of the download status, in the order getDownloadedStatus returns them. */
	private static final String[] DOWNLOAD = { "download_status", "download_url", "download_title", "download_extension" };

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void setPremiumShip(Context context, boolean isPremium) {
		get(context).edit().putBoolean(PREMIUM, isPremium).commit();
	}

	public static boolean getPrimiumShip(Context context) {
		return get(context).getBoolean(PREMIUM, false);
	}

	/** The default is no id that a feed gives, so the first feed is always stored. */
	public static void setLatestStripId(Context context, String latestStripId) {
		get(context).edit().putString(LATEST_STRIP, latestStripId).commit();
	}

	public static String getLatestStripId(Context context) {
		return get(context).getString(LATEST_STRIP, "No Entries");
	}

	/** extras holds the url, title and extension of the file, in that order. */
	public static void setDownloadedStatus(Context context, String status, String[] extras) {
		SharedPreferences.Editor editor = get(context).edit().putString(DOWNLOAD[0], status);
		for (int i = 0; i < extras.length; i++) {
			editor.putString(DOWNLOAD[i + 1], extras[i]);
		}
		editor.commit();
	}

	/** Returns {status, url, title, extension}, each "" when nothing was saved. */
	public static String[] getDownloadedStatus(Context context) {
		String[] status = new String[DOWNLOAD.length];
		for (int i = 0; i < DOWNLOAD.length; i++) {
			status[i] = get(context).getString(DOWNLOAD[i], "");
		}
		return status;
	}

	public static void setHiddenArchiveLastDate(Context context, String date) {
		get(context).edit().putString(HIDDEN_ARCHIVE_LAST_DATE, date).commit();
	}

	public static String getHiddenArchiveLastDate(Context context) {
		return get(context).getString(HIDDEN_ARCHIVE_LAST_DATE, "");
	}
}
