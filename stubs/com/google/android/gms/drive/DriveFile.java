// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DriveFile {

	public static final int MODE_READ_ONLY = 268435456;

	private final DriveId id;

	DriveFile(DriveId id) {
		this.id = id;
	}

	public DriveId getDriveId() {
		return id;
	}

	/** Opens the file for reading; a missing file gives a failed status. */
	public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object progressListener) {
		try {
			FileInputStream in = new FileInputStream(new File(client.getAppFolderDir(), id.resourceId));
			return new PendingResult<DriveApi.DriveContentsResult>(
					new DriveApi.DriveContentsResult(new Status(Status.SUCCESS), new DriveContents(in)));
		} catch (FileNotFoundException e) {
			return new PendingResult<DriveApi.DriveContentsResult>(
					new DriveApi.DriveContentsResult(new Status(Status.ERROR), null));
		}
	}

	/** Removes the file and its metadata; a file that is not there gives a failed status. */
	public PendingResult<Status> delete(GoogleApiClient client) {
		File file = new File(client.getAppFolderDir(), id.resourceId);
		boolean deleted = file.isFile() && file.delete();
		new File(client.getAppFolderDir(), id.resourceId + DriveFolder.METADATA_SUFFIX).delete();
		return new PendingResult<Status>(new Status(deleted ? Status.SUCCESS : Status.ERROR));
	}
}
