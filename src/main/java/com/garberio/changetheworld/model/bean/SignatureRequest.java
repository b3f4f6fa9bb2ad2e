/*
 * Carries one person's signing details from the form to SignPetitionService and turns them into
 * the JSON body the site receives. The petition id stays out of that body, because the service
 * puts it in the request path. Setters fill the fields one by one, and toJSONObject reads them all
 * at the end.
 */
package com.garberio.changetheworld.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A signature from the signing form. It travels to SignPetitionService as an Intent extra.
 */
public class SignatureRequest implements Serializable {

	private String petitionId;
	private String petitionUrl;
	private String first_name;
	private String mail;
	private String address;
	private String postalCode;
	private String phone;
	private String city;
	private String reason;
	/**
	 * False unless setHidden is called.
	 */
	private boolean hidden;

	public String getPetitionId() {
		return petitionId;
	}

	public void setPetitionId(String petitionId) {
		this.petitionId = petitionId;
	}

	public void setPetitionUrl(String petitionUrl) {
		this.petitionUrl = petitionUrl;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * The signature as the site receives it.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		// JSONObject.put with a null value removes the key, so a field left unset is left out of
		// the body rather than sent as null.
		json.put("petition_url", petitionUrl);
		json.put("first_name", first_name);
		json.put("email", mail);
		json.put("address", address);
		json.put("postal_code", postalCode);
		json.put("phone", phone);
		json.put("city", city);
		json.put("reason", reason);
		json.put("hidden", hidden);
		return json;
	}
}
