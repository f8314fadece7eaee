package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the social sign-in adapter; no service is reached. authorize completes at once,
 * and a status update is answered with HTTP 200.
 */
public class SocialAuthAdapter {

	public enum Provider {
		TWITTER;

		public String toString() {
			return name().toLowerCase();
		}
	}

	private final DialogListener listener;
	private Provider provider;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	public void authorize(Context context, Provider provider) {
		this.provider = provider;
		listener.onComplete(new Bundle());
	}

	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareAll) {
		listener.onExecute(String.valueOf(provider), 200);
	}
}
