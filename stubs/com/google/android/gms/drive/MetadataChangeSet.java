// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.drive;

/** The title and MIME type a new file gets. */
public class MetadataChangeSet {

	final String title;
	final String mimeType;

	MetadataChangeSet(String title, String mimeType) {
		this.title = title;
		this.mimeType = mimeType;
	}

	public static class Builder {
		private String title;
		private String mimeType;

		public Builder setMimeType(String mimeType) {
			this.mimeType = mimeType;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(title, mimeType);
		}
	}
}
