/*
 * Asks the platform LocationManager for updates from every enabled provider except passive and
 * GPS, and passes each update to a single listener until stop() removes the registration and drops
 * the listener.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

class SDKGetLocation implements LocationListener {
	private SDKGetLocationListener mListener;
	private LocationManager mLocationManager = null;

	public interface SDKGetLocationListener {
		void onGetSDKLocation(Location location);
	}

	public void onLocationChanged(Location location) {
		if (this.mListener != null) {
			this.mListener.onGetSDKLocation(location);
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Providers disabled at this moment are skipped and not watched later, so with none enabled no
	 * callback comes and the caller's timeout must end the wait. The return value is always true.
	 */
	public boolean start(Context context, SDKGetLocationListener listener) {
		boolean success = true;
		this.mListener = listener;
		this.mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providerList = this.mLocationManager.getAllProviders();
		providerList.remove(LocationManager.PASSIVE_PROVIDER);
		providerList.remove(LocationManager.GPS_PROVIDER);
		Iterator<String> it = providerList.iterator();
		while (it.hasNext()) {
			String provider = it.next();
			if (this.mLocationManager.isProviderEnabled(provider)) {
				Log.d("SDKGetLocation",
						"requestLocationUpdates() start with provider: "
								+ provider);
				// Zero time and distance ask for every fix; GetLocationBase stops after the first.
				this.mLocationManager.requestLocationUpdates(provider, 0,
						0.0f, this);
			}
		}
		return success;
	}

	public void stop() {
		if (this.mLocationManager != null) {
			this.mLocationManager.removeUpdates(this);
			this.mLocationManager = null;
		}
		// With the listener cleared, a callback arriving after stop is dropped by the null check
		// in onLocationChanged.
		this.mListener = null;
	}
}
