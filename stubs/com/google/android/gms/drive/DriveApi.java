// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {

	public static class MetadataBufferResult implements Result {
		private final Status status;
		private final MetadataBuffer buffer;

		MetadataBufferResult(Status status, MetadataBuffer buffer) {
			this.status = status;
			this.buffer = buffer;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public MetadataBuffer getMetadataBuffer() {
			return buffer;
		}
	}

	public static class DriveContentsResult implements Result {
		private final Status status;
		private final DriveContents contents;

		DriveContentsResult(Status status, DriveContents contents) {
			this.status = status;
			this.contents = contents;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public DriveContents getDriveContents() {
			return contents;
		}
	}

	public DriveFolder getAppFolder(GoogleApiClient client) {
		return new DriveFolder();
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(id);
	}

	/** Empty contents to be written and then given to DriveFolder.createFile. */
	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
		return new PendingResult<DriveContentsResult>(
				new DriveContentsResult(new Status(Status.SUCCESS), new DriveContents(null)));
	}

	/** The local folder is the server itself: a sync only checks that it can be read. */
	public PendingResult<Status> requestSync(GoogleApiClient client) {
		return new PendingResult<Status>(new Status(client.getAppFolderDir().isDirectory()
				&& client.getAppFolderDir().canRead() ? Status.SUCCESS : Status.ERROR));
	}
}
