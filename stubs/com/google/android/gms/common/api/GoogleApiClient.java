/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves; a sign-in
 * service is not rebuilt. The client connects when an account is signed in (People.signIn), and
 * otherwise fails with a resolution that starts a sign-in screen. Both are delivered on the main thread.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

public class GoogleApiClient {

	/** The action of the sign-in screen that a failed connection resolves with */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	private Context mContext;
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private boolean mConnected;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context) {
			mClient.mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		public Builder addApi(Object api, Object options) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (Plus.PeopleApi.getCurrentPerson(GoogleApiClient.this) != null) {
					mConnected = true;
					mCallbacks.onConnected(null);
				} else {
					Intent signIn = new Intent(ACTION_SIGN_IN);
					mFailedListener.onConnectionFailed(new ConnectionResult(
							PendingIntent.getActivity(mContext, 0, signIn, 0)));
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
