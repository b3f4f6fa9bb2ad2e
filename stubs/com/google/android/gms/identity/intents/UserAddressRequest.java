package com.google.android.gms.identity.intents;

/**
 * Plain stand-in for Google Play Services' address request; it asks for nothing in particular.
 */
public class UserAddressRequest {

	private UserAddressRequest() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Builder lacks the library's allowed-country options.
	 */
	public static class Builder {
		public UserAddressRequest build() {
			return new UserAddressRequest();
		}
	}
}
