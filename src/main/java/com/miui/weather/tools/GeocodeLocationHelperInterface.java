/*
 * Callbacks GeocodeLocation uses to download its requests and to deliver either a platform Address
 * or a parsed web result.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.location.Address;

interface GeocodeLocationHelperInterface {
	public String downloadHttpPostAsString(String url, String data);
	public String downloadMapAPI(Context context, String url);
	public void handleAddress(Context context, Address address);
	public void handleMapAPIResult(Context context, AddressComponentInfo info);
}
