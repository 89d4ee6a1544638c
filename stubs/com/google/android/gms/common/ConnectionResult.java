// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/** Why a GoogleApiClient could not connect; this stand-in never offers a resolution. */
public class ConnectionResult {

	/** The error code the stand-in reports when the Drive app folder cannot be used. */
	public static final int INTERNAL_ERROR = 8;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution())
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
