/*
 * Wraps a MapABC LocationManagerProxy and forwards each location update to one listener. start
 * builds the proxy with the key field and subscribes this object to each enabled provider named
 * "AutonaviCellLocationProvider" or "network". stop unsubscribes and drops the listener, so
 * callbacks that come later are ignored.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.mapabc.mapapi.LocationManagerProxy;

import java.util.List;

class GaodeGetLocation implements LocationListener {
	private String key = "YOUR_MAPABC_API_KEY";
	public interface GaodeGetLocationListener{
		void onGetGaodeLocation(Location location);
	}
	
	private LocationManagerProxy mLocationManager = null;
	private GaodeGetLocationListener mListener;
	
	public GaodeGetLocation(){
		
	}
	
	public boolean start(Context context, GaodeGetLocationListener listener){
		boolean ret = true;
		mListener = listener;
		String provider = null;
		mLocationManager = new LocationManagerProxy(context, key);
		// Only enabled providers are listed; if neither name is among them, no updates are
		// requested.
		List<String> providers = mLocationManager.getProviders(true);
		for(String s : providers){
			if("AutonaviCellLocationProvider".equals(s) || "network".equals(s)){
				ret = true;
				provider = s;
				// The time and distance thresholds are tiny, so updates arrive about as often as
				// the provider produces them.
				mLocationManager.requestLocationUpdates(provider, 1, 0.1f, this);
			} else {
				continue;
			}
		}
		
		return ret;
	}
	
	public void stop(){
		if(mLocationManager!=null){
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
		mListener = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The listener is null after stop, so a late callback is dropped.
		if (mListener != null)
			mListener.onGetGaodeLocation(location);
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
}
