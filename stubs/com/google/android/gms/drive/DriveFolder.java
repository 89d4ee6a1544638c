// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app folder. Each file is kept under its id, the time of its creation in milliseconds (so
 * listing by name gives the order of creation), with its title and MIME type beside it in
 * "<id>.properties".
 */
public class DriveFolder {

	static final String METADATA_SUFFIX = ".properties";

	public static class DriveFileResult implements Result {
		private final Status status;
		private final DriveFile file;

		DriveFileResult(Status status, DriveFile file) {
			this.status = status;
			this.file = file;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public DriveFile getDriveFile() {
			return file;
		}
	}

	DriveFolder() {
	}

	public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
		String[] names = client.getAppFolderDir().list();
		List<Metadata> children = new ArrayList<Metadata>();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				if (!name.endsWith(METADATA_SUFFIX))
					children.add(new Metadata(new DriveId(name)));
			}
		}
		return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(
				new Status(names != null ? Status.SUCCESS : Status.ERROR), new MetadataBuffer(children)));
	}

	/** Commits the contents written so far as a new file of this folder. */
	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
			DriveContents contents) {
		File dir = client.getAppFolderDir();
		File file = null;
		try {
			file = newFile(dir);
			write(new File(dir, file.getName() + METADATA_SUFFIX), ("title=" + nonNull(changeSet.title)
					+ "\nmimeType=" + nonNull(changeSet.mimeType) + "\n").getBytes("UTF-8"));
			write(file, contents.out.toByteArray());
			return new PendingResult<DriveFileResult>(
					new DriveFileResult(new Status(Status.SUCCESS), new DriveFile(new DriveId(file.getName()))));
		} catch (IOException e) {
			if (file != null) {
				file.delete();
				new File(dir, file.getName() + METADATA_SUFFIX).delete();
			}
			return new PendingResult<DriveFileResult>(new DriveFileResult(new Status(Status.ERROR), null));
		}
	}

	/** Takes the next free id from the current time, so two files never share one. */
	private static synchronized File newFile(File dir) throws IOException {
		long id = System.currentTimeMillis();
		while (!new File(dir, Long.toString(id)).createNewFile())
			id++;
		return new File(dir, Long.toString(id));
	}

	private static String nonNull(String value) {
		return value != null ? value : "";
	}

	private static void write(File file, byte[] bytes) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
