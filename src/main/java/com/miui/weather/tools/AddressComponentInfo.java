package com.miui.weather.tools;

import android.text.TextUtils;

/**
 * Holds the short and long names of three address levels parsed from a geocoding JSON result, plus
 * the formatted address and raw text. The match methods test substring containment in either name,
 * and the valid methods test that either name is non-empty.
 */
class AddressComponentInfo {
    /**
     * Every field starts as an empty string, so the match and valid methods see null only if a
     * caller assigns one.
     */
    public String administrative_area_level_1_short = "";
    public String administrative_area_level_1_long = "";
    public String locality_short = "";
    public String locality_long = "";
    public String sublocality_short = "";
    public String sublocality_long = "";

    public String formatted_address = "";

    public String rawJson = "";

    public boolean match_administrative_area_level_1(String value) {
        // Containment allows partial names: a long name "Beijing Shi" matches "Beijing", and an
        // empty value matches any field.
        return administrative_area_level_1_short.contains(value) || administrative_area_level_1_long.contains(value);
    }

    public boolean match_locality(String value) {
        return locality_short.contains(value) || locality_long.contains(value);
    }

    public boolean match_sublocality(String value) {
        return sublocality_short.contains(value) || sublocality_long.contains(value);
    }

    /**
     * Requires each of the three levels to have at least one non-empty name; parseJson uses this
     * to choose among results.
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
