// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;

/**
 * Connects to the Drive app folder, which this stand-in keeps as files in a local folder: the
 * system property "walletplus.drive.dir" names it, by default "drive-appfolder" in java.io.tmpdir.
 */
public class GoogleApiClient {

	public static final String FOLDER_PROPERTY = "walletplus.drive.dir";

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
		}

		/** Drive is the only API this stand-in serves. */
		public Builder addApi(Object api) {
			return this;
		}

		/** The local folder grants every scope. */
		public Builder addScope(String scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks, failedListener);
		}
	}

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/** The local folder that holds the Drive app folder's files. */
	public File getAppFolderDir() {
		return new File(System.getProperty(FOLDER_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "drive-appfolder").getPath()));
	}

	/** Reports onConnected, or onConnectionFailed when the folder cannot be created or written. */
	public void connect() {
		File dir = getAppFolderDir();
		dir.mkdirs();
		final boolean usable = dir.isDirectory() && dir.canWrite();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (usable) {
					if (callbacks != null)
						callbacks.onConnected(null);
				} else if (failedListener != null) {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null));
				}
			}
		});
	}

	/** A connection result not yet delivered is dropped. */
	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
	}
}
