// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.drive;

/** Entry point of the Drive API; the app folder lives in a local folder (see GoogleApiClient). */
public class Drive {

	public static final Object API = new Object();
	public static final String SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";
	public static final String SCOPE_APPFOLDER = "https://www.googleapis.com/auth/drive.appdata";
	public static final DriveApi DriveApi = new DriveApi();
}
