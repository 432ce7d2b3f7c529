/*
 * Holds the region, city and district names, each in short and long form, from one map-API
 * geocoding result, plus the chosen formatted address and the raw JSON. The match methods test
 * whether either form contains a given text. The valid checks test that at least one form of a
 * level is non-empty.
 */
package com.weather.Whole.tools;

import android.text.TextUtils;

class AddressComponentInfo {
	/**
	 * Fields start as empty strings so contains and isEmpty see text unless a caller assigns null.
	 */
	public String administrative_area_level_1_short = "";
	public String administrative_area_level_1_long = "";
	public String locality_short = "";
	public String locality_long = "";
	public String sublocality_short = "";
	public String sublocality_long = "";
	public String formatted_address = "";
	public String rawJson = "";

	public boolean match_administrative_area_level_1(String check) {
		// A substring test, so a short query matches a longer stored name; an empty query matches
		// every value.
		if (administrative_area_level_1_short.contains(check))
			return true;
		if (administrative_area_level_1_long.contains(check))
			return true;

		return false;
	}

	public boolean match_locality(String check) {
		if (locality_short.contains(check))
			return true;
		if (locality_long.contains(check))
			return true;

		return false;
	}

	public boolean match_sublocality(String check) {
		if (sublocality_short.contains(check))
			return true;
		if (sublocality_long.contains(check))
			return true;

		return false;
	}

	/**
	 * GeocodeLocation prefers the first result for which all three levels pass.
	 */
	public boolean isAllAddressComponentsValid() {
		return isAdminAreaValid() && isLocalityValid() && isSubLocalityValid();
	}

	public boolean isAdminAreaValid() {
		return !TextUtils.isEmpty(administrative_area_level_1_short) || !TextUtils.isEmpty(administrative_area_level_1_long);
	}

	public boolean isLocalityValid() {
		return !TextUtils.isEmpty(locality_short) || !TextUtils.isEmpty(locality_long);
	}

	public boolean isSubLocalityValid() {
		return !TextUtils.isEmpty(sublocality_short) || !TextUtils.isEmpty(sublocality_long);
	}
}
