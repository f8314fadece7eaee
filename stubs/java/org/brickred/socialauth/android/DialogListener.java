package org.brickred.socialauth.android;

import android.os.Bundle;

/** Stand-in for the sign-in dialog's listener. */
public interface DialogListener {

	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
