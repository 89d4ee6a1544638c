// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.drive;

public class Metadata {

	private final DriveId id;

	Metadata(DriveId id) {
		this.id = id;
	}

	public DriveId getDriveId() {
		return id;
	}
}
