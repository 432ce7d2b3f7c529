package com.miui.weather.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.mapabc.mapapi.LocationManagerProxy;

import java.util.List;

class GaodeGetLocation implements LocationListener {
    private GaodeGetLocationListener mListener;
    private String key = "YOUR_MAPABC_API_KEY";

	private LocationManagerProxy mLocationManager = null;

	public GaodeGetLocation() {
	}

	public boolean start(Context mContext, GaodeGetLocationListener listener) {
		boolean ret = false;
		mListener = listener;

		// Creates the proxy object for invoking location provider services.
		mLocationManager = new LocationManagerProxy(mContext, key);
		// Only enabled providers are listed.
		List<String> providers = mLocationManager.getProviders(true);
		for (String provider : providers)
		{
			// only the "AutonaviCellLocationProvider" and "network" providers are used
			if ("AutonaviCellLocationProvider".equals(provider) || "network".equals(provider))
			{
				// registers the listener for location updates with a minimum
                // time interval of 1ms and a minimum distance of 0.1
                ret = true;
				mLocationManager.requestLocationUpdates(provider,
						1, 0.1f, this);
			}
		}

        return ret;
    }

    public void stop() {

        // removes specified listener
        if (mLocationManager != null) {

            // removes the listener set by parameter
            mLocationManager.removeUpdates(this);

            mLocationManager = null;
        }

        // The listener is cleared so late callbacks are dropped by the null check in
        // onLocationChanged.
        mListener = null;

    }

    /**
     * When location is changed, this function will be called the location also
     * includes some additional info
     */

    @Override
    public void onLocationChanged(Location location) {
        if (mListener != null) {
            mListener.onGetGaodeLocation(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

	/**
	 * This is called for every location update until stop().
	 */
	public interface GaodeGetLocationListener {
		public void onGetGaodeLocation(Location location);
	}

}
