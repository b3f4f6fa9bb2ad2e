package com.google.android.gms.identity.intents.model;

import java.io.Serializable;

/**
 * Plain stand-in for Google Play Services' user address: the fields that the signing form reads.
 */
public class UserAddress implements Serializable {

	private final String name;
	private final String address1;
	private final String locality;
	private final String postalCode;
	private final String phoneNumber;
	private final String emailAddress;

	/**
	 * The library's class is Parcelable and not caller-built; this one is Serializable with a
	 * public constructor.
	 */
	public UserAddress(String name, String address1, String locality, String postalCode, String phoneNumber, String emailAddress) {
		this.name = name;
		this.address1 = address1;
		this.locality = locality;
		this.postalCode = postalCode;
		this.phoneNumber = phoneNumber;
		this.emailAddress = emailAddress;
	}

	public String getName() {
		return name;
	}

	public String getAddress1() {
		return address1;
	}

	public String getLocality() {
		return locality;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
}
