// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

	/** A dialog telling the user which error stopped the connection. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode
						+ ": the Drive app folder cannot be used.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
