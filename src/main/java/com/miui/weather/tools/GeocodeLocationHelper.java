/*
 * Implements the geocoding callbacks: downloads go through HttpPostUtil and ToolsNet, and both
 * result handlers look up a city in ToolsDB and keep it as a LocationResult that getResult returns
 * until the next handler call replaces it.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.location.Address;

import com.miui.weather.model.CityData;
import com.weather.Whole.tools.HttpPostUtil;

class GeocodeLocationHelper implements GeocodeLocationHelperInterface {
	private LocationResult mLocationResult = null;
	
	@Override
	public String downloadHttpPostAsString(String url, String data) {
		return HttpPostUtil.getHttpPostAsString(url, data);
	}

	@Override
	public String downloadMapAPI(Context context, String url) {
		return ToolsNet.getText(context, url, 1, false);
	}

	@Override
	public void handleAddress(Context context, Address address) {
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

	/**
	 * A null city still yields a LocationResult object, only without cityName and cityPID
	 * assigned, so getResult is non-null after any handler call.
	 */
	private LocationResult Convert2LocationResult(CityData city) {
		LocationResult ret = new LocationResult();
		if (city != null) {
			ret.cityName = city.name;
			ret.cityPID = city.pid;
		}
		
		return ret;
	}

}
