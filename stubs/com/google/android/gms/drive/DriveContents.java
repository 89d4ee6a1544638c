// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The bytes of a file: new contents collect what is written until DriveFolder.createFile commits
 * them; opened contents read the file.
 */
public class DriveContents {

	private final InputStream in;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	DriveContents(InputStream in) {
		this.in = in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public InputStream getInputStream() {
		return in;
	}
}
