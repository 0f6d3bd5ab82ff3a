/*
 * Plain data holder for an organisation's name, site URL and postal address. The fields are
 * public, so the getters and setters are not the only way to read or change them.
 */
package com.dorvodex.llonline.android.enjoy;

public class MechanismEnjoy {

	public String orgName;
	public String siteUrl;
	public String postAddress;

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getPostAddress() {
		return postAddress;
	}

	public void setPostAddress(String postAddress) {
		this.postAddress = postAddress;
	}

}
