// Stand-in for Google Play services, written for this project: the real library is not served
// here and connects only through Play services on a device. Only the members the app calls.
package com.google.android.gms.common.api;

/** What every call's outcome carries: its status. */
public interface Result {
	Status getStatus();
}
