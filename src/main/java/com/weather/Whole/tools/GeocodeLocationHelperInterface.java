/*
 * Callbacks GeocodeLocation uses: downloads, then handleAddress for a platform result or
 * handleMapAPIResult for a parsed map-API result.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.location.Address;

interface GeocodeLocationHelperInterface {
	public void handleAddress(Context context, Address address);
	public void handleMapAPIResult(Context context, AddressComponentInfo info);
	public String downloadHttpPostAsString(String url, String params);
	public String downloadMapAPI(Context context, String url);
}
