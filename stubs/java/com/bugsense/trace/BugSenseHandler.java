package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/** Stand-in for the crash reporter: it only logs that a session started. */
public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
		Log.d("BugSenseHandler", "session started");
	}
}
