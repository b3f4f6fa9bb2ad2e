package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for Google Play Services' client, a sign-in service that is not rebuilt here. It
 * only remembers the screen it was built for, so Address can answer to it.
 */
public class GoogleApiClient {

	private final Activity activity;

	private GoogleApiClient(Activity activity) {
		this.activity = activity;
	}

	/**
	 * There is no service to connect to.
	 */
	public void connect() {
	}

	public Activity getActivity() {
		return activity;
	}

	public static class Builder {
		private final Activity activity;

		public Builder(Context context) {
			// A non-Activity context throws here; the library's Builder accepts any Context.
			this.activity = (Activity) context;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(activity);
		}
	}
}
