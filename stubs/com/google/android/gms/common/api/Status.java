/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves:
 * the status of a finished call.
 */
package com.google.android.gms.common.api;

public class Status {

	private int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
