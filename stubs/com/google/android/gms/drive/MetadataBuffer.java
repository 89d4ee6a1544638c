// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

/** The files a listing found; close() releases them. */
public class MetadataBuffer {

	private final List<Metadata> items;

	MetadataBuffer(List<Metadata> items) {
		this.items = new ArrayList<Metadata>(items);
	}

	public int getCount() {
		return items.size();
	}

	public Metadata get(int index) {
		return items.get(index);
	}

	public void close() {
		items.clear();
	}
}
