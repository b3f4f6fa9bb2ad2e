package com.google.android.gms.identity.intents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.identity.intents.model.UserAddress;

/**
 * Plain stand-in for Google Play Services' address picker, a sign-in service that is not rebuilt
 * here. It knows no account: it hands back only the address that the run or a test gave to
 * setUserAddress, as the result of the screen that requestUserAddress starts.
 */
public class Address {

	public static final String EXTRA_ADDRESS = "com.google.android.gms.identity.intents.EXTRA_ADDRESS";

	private static UserAddress userAddress;

	public static void setUserAddress(UserAddress address) {
		userAddress = address;
	}

	/**
	 * Starts the picker for a result with requestCode on the client's screen.
	 */
	public static void requestUserAddress(GoogleApiClient client, UserAddressRequest request, int requestCode) {
		// The request argument is ignored, while the library applies its allowed-country rules to
		// the offered addresses.
		Activity activity = client.getActivity();
		activity.startActivityForResult(new Intent(activity, PickerActivity.class), requestCode);
	}

	/**
	 * Answers at once with the given address, or cancelled when there is none.
	 */
	public static class PickerActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (userAddress != null) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_ADDRESS, userAddress));
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
