/*
 * Implements the geocoding callbacks: it resolves an address to a stored city through ToolsDB and
 * keeps it as a LocationResult for getResult. Downloads go through HttpPostUtil and ToolsNet. Each
 * handle call replaces the previous result, and getResult returns null before any call.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.location.Address;

import com.weather.Whole.model.CityData;

class GeocodeLocationHelper implements GeocodeLocationHelperInterface {
	public GeocodeLocationHelper() {

	}

	private LocationResult mLocationResult = null;

	@Override
	public String downloadHttpPostAsString(String url, String params) {
		return HttpPostUtil.getHttpPostAsString(url, params);
	}
	
	@Override
	public String downloadMapAPI(Context context, String url) {
		return ToolsNet.getText(context, url, 1, false);
	}

	@Override
	public void handleAddress(Context context, Address address) {
		// Each handle call opens its own database and closes it right after the city lookup.
		ToolsDB db = new ToolsDB();
		db.openDB(context);
		CityData city = db.getCityID(address);
		db.close();

		mLocationResult = Convert2LocationResult(city);
	}

	@Override
	public void handleMapAPIResult(Context context, AddressComponentInfo info) {
		ToolsDB db = new ToolsDB();
		db.openDB(context);
		CityData city = db.getCityIDByAddressComponent(info);
		db.close();

		mLocationResult = Convert2LocationResult(city);
	}

	public LocationResult getResult() {
		return mLocationResult;
	}

	private LocationResult Convert2LocationResult(CityData city) {
		LocationResult ret = new LocationResult();

		// With no matching city the result is still non-null, with its name and pid left unset,
		// and that is what GetLocation forwards.
		if (city != null) {
			ret.cityName = city.name;
			ret.cityPID = city.pid;
		}

		return ret;
	}
}
