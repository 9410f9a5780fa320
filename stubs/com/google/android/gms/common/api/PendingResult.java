/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves:
 * a call's result, delivered on the main thread as the real client delivers it.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

	private R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
