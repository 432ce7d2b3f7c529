// Stand-in for the map SDK's LocationManagerProxy (no registry serves it): hands on to android.location.LocationManager.
package com.mapabc.mapapi;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * Stand-in for the map SDK's com.mapabc.mapapi.LocationManagerProxy, which no package registry
 * serves. It holds only the members that GaodeGetLocation calls and hands each one on to the
 * platform's android.location.LocationManager; the API key is accepted and not used.
 */
public class LocationManagerProxy {

	private LocationManager manager;

	public LocationManagerProxy(Context context, String key) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public List<String> getProviders(boolean enabledOnly) {
		return manager.getProviders(enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		manager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}
}
