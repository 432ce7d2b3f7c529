/*
 * Turns a latitude and longitude into an address and hands it to a helper. geocode first asks the
 * platform Geocoder for one address. Only when that yields nothing does it download the map API's
 * JSON through the helper, parse it into an AddressComponentInfo and pass that on. The helper both
 * downloads and receives results, so all methods here are static and keep no state. If both paths
 * fail, the helper is not called.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GeocodeLocation {

	public static void geocode(Context context, GeocodeLocationHelperInterface helper, double latitude, double longitude) {
		Address address = getAddress(context, latitude, longitude);

		// getAddress returns null both on an IOException and on an empty result list.
		if (address == null) {
			AddressComponentInfo info = getMapAPIResult(context, helper, latitude, longitude);
			if (info != null) {
				helper.handleMapAPIResult(context, info);
			}
		} else {
			helper.handleAddress(context, address);
		}
	}

	private static Address getAddress(Context context, double latitude, double longitude) {
		Address ret = null;
		
		Log.d("GeocodeLocation", "GeoCoder.getFromLocation() starts: " + latitude + ", " + longitude);

		// The default locale makes the returned names follow the device language, which the
		// helper's database lookup then sees.
		Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> list = geoCoder.getFromLocation(latitude, longitude, 1);
			Log.d("GeocodeLocation", "getFromLocation(" + latitude + ", " + longitude + "): " + (list == null ? 0 : list.size()) + " location(s) found.");
			if (list != null && list.size() > 0) {
				ret = list.get(0);
			}
		} catch (IOException e) {
			Log.d("GeocodeLocation", "GeoCoder.getFromLocation() returns exception: " + e.toString());
		}

		return ret;
	}
	
	private static AddressComponentInfo getMapAPIResult(Context context, GeocodeLocationHelperInterface helper, double latitude, double longitude) {
		Log.d("GeocodeLocation", "sending request to http://maps.google.com/maps/api/geocode/");
		
		// Form URL
		String strURL = String.format(Locale.US, "http://maps.google.com/maps/api/geocode/json?sensor=true&language=zh&latlng=%f,%f", latitude, longitude);

		String jsonText = helper.downloadMapAPI(context, strURL);
		Log.d("GeocodeLocation", "http://maps.google.com/maps/api/geocode/ returns: " + (TextUtils.isEmpty(jsonText) ? "empty result" : "good result"));
		// An empty or null download parses to null, so geocode skips the helper.
		return parseJson(jsonText);
	}

	private static AddressComponentInfo parseAddressComponent(JSONArray addressComponents) {
		AddressComponentInfo ret = new AddressComponentInfo();

		try {
			for (int indexAddress = 0; indexAddress < addressComponents.length(); ++ indexAddress) {
				JSONObject addressComponent = (JSONObject) addressComponents.opt(indexAddress);
				String short_name = addressComponent.getString("short_name");
				String long_name = addressComponent.getString("long_name");
				// types is read as the JSON text of the array, so the checks below look for quoted
				// names. The quotes keep "locality" from matching inside "sublocality", which is
				// also tested first.
				String types = addressComponent.getString("types");

				// A later component of the same type overwrites an earlier one.
				if (types.contains("\"sublocality\"")) {
					ret.sublocality_short = short_name;
					ret.sublocality_long = long_name;
				} else if (types.contains("\"locality\"")) {
					ret.locality_short = short_name;
					ret.locality_long = long_name;
				} else if (types.contains("\"administrative_area_level_1\"")) {
					ret.administrative_area_level_1_short = short_name;
					ret.administrative_area_level_1_long = long_name;
				}
			}
		} catch (JSONException e) {
			// A malformed component ends parsing but keeps the levels already filled.
			e.printStackTrace();
		}

		return ret;
	}
	
	private static AddressComponentInfo parseJson(String jsonText) {
		if (TextUtils.isEmpty(jsonText))
			return null;

		String formatted_address = "";
		ArrayList<AddressComponentInfo> infoArray = new ArrayList<AddressComponentInfo>();

		try {
			JSONObject jsonObj = new JSONObject(jsonText);
			JSONArray results = jsonObj.getJSONArray("results");

			for (int indexResult = 0; indexResult < results.length(); ++ indexResult) {
				JSONObject oneResult = (JSONObject) results.opt(indexResult);
				for (Iterator<String> itOneResult = oneResult.keys(); itOneResult.hasNext(); ) {
					String key = itOneResult.next();

					// Each result with address_components adds one AddressComponentInfo, in result
					// order.
					if (key.equalsIgnoreCase("address_components")) {
						JSONArray addressComponents = oneResult.getJSONArray(key);
						AddressComponentInfo info = parseAddressComponent(addressComponents);
						infoArray.add(info);
					}

					if (key.equalsIgnoreCase("formatted_address")) {
						String addr = oneResult.getString("formatted_address");
						if (!TextUtils.isEmpty(addr)) {
							// Keeps the longest formatted address across all results; for example,
							// a full street address wins over a bare country name.
							if (addr.length() > formatted_address.length()) {
								formatted_address = addr;
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			// On a JSON error, the results parsed before it are still used.
			e.printStackTrace();
		}

		AddressComponentInfo ret = null;

		// Takes the first result with all three levels valid; if none qualify, the loop ends
		// holding the last entry.
		for (Iterator<AddressComponentInfo> iter = infoArray.iterator(); iter.hasNext(); ) {
			ret = iter.next();
			if (ret.isAllAddressComponentsValid()) {
				break;
			}
		}

		if (ret == null) {
			if (infoArray.size() > 0) {
				ret = infoArray.get(0);
			}
		}
		
		if (ret != null) {
			// The formatted address may come from a different result than the chosen components.
			ret.formatted_address = formatted_address;
			ret.rawJson = jsonText;
		}

		return ret;
	}

}
