/*
 * Holds one petition, read from a table row or filled in from the site, and works out its progress
 * toward the goal. Only getPercentage computes anything; the rest are plain accessors named after
 * the site's fields.
 */
package com.garberio.changetheworld.model.bean;

/**
 * A petition as the site describes it, with whether it was signed from this app.
 */
public class Petition {

	private String id;
	private String url;
	private String title;
	private String overview;
	private String creator_name;
	private String organization_name;
	private int signature_count;
	/**
	 * Stored as -1 when the site sends no goal, and getPercentage treats that like 0, as no goal.
	 */
	private int goal;
	private String image_url;
	private boolean signed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOverview() {
		return overview;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public String getCreator_name() {
		return creator_name;
	}

	public void setCreator_name(String creator_name) {
		this.creator_name = creator_name;
	}

	public String getOrganization_name() {
		return organization_name;
	}

	public void setOrganization_name(String organization_name) {
		this.organization_name = organization_name;
	}

	public int getSignature_count() {
		return signature_count;
	}

	public void setSignature_count(int signature_count) {
		this.signature_count = signature_count;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	/**
	 * Signatures as a whole percentage of the goal, for example 250 of 1000 gives 25. A petition
	 * without a goal gives 0.
	 */
	public int getPercentage() {
		// The long product avoids int overflow: 30,000,000 signatures times 100 is 3,000,000,000,
		// which is past the int range. The result is not capped, so 1500 of 1000 gives 150.
		return goal > 0 ? (int) ((long) signature_count * 100 / goal) : 0;
	}
}
