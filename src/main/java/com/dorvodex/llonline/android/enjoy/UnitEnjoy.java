/*
 * Plain data holder for an organisation's name, site URL, region name and postal address. All four
 * fields are public and each has a plain getter and setter, so callers can use either the fields
 * or the accessors.
 */
package com.dorvodex.llonline.android.enjoy;

public class UnitEnjoy {

	public String orgName;
	public String siteUrl;
	public String regionName;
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

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getPostAddress() {
		return postAddress;
	}

	public void setPostAddress(String postAddress) {
		this.postAddress = postAddress;
	}

}
