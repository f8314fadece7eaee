package org.brickred.socialauth.android;

/** Stand-in for the listener of a sign-in service call. */
public interface SocialAuthListener<T> {

	void onExecute(String provider, T t);

	void onError(SocialAuthError e);
}
