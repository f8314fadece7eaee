package org.brickred.socialauth.android;

/** Stand-in for a sign-in error. */
public class SocialAuthError extends Exception {

	public SocialAuthError(String message) {
		super(message);
	}
}
