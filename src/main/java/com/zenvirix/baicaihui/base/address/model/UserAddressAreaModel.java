/*
 * Holds one region from the region list request. Every value, the id and the child count included,
 * is a string.
 */
package com.zenvirix.baicaihui.base.address.model;

/**
 * A province, city or district. child_count "0" marks a region without sub-regions.
 */
public class UserAddressAreaModel {
	private String region_id;
	private String region_name;
	/**
	 * Kept as text, so anything counting sub-regions has to parse it.
	 */
	private String child_count;

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getChild_count() {
		return child_count;
	}

	public void setChild_count(String child_count) {
		this.child_count = child_count;
	}
}
