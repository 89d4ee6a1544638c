// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.drive;

/** Names a file of the app folder; its text form is "DriveId:" and the file's name. */
public class DriveId {

	private static final String PREFIX = "DriveId:";

	final String resourceId;

	DriveId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String encodeToString() {
		return PREFIX + resourceId;
	}

	@Override
	public String toString() {
		return encodeToString();
	}

	public static DriveId decodeFromString(String s) {
		if (s == null || !s.startsWith(PREFIX) || s.length() == PREFIX.length())
			throw new IllegalArgumentException("Invalid DriveId: " + s);
		return new DriveId(s.substring(PREFIX.length()));
	}
}
