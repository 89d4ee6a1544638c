// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The outcome of a call. The stand-in does the work when the call is made (on the caller's
 * thread), so await() returns at once; a callback is delivered on the main looper, as Play
 * services delivers it.
 */
public class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
