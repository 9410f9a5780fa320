/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves:
 * the result of a failed connection, with the intent that lets the user sign in.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

	/** The intent that starts the sign-in screen */
	private PendingIntent mResolution;

	public ConnectionResult(PendingIntent resolution) {
		mResolution = resolution;
	}

	public PendingIntent getResolution() {
		return mResolution;
	}
}
