// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.common.api;

public class Status implements Result {

	public static final int SUCCESS = 0;
	public static final int ERROR = 13;

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
