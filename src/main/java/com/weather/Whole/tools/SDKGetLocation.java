/*
 * Requests updates from every enabled Android location provider except the passive and GPS ones,
 * and forwards each fix to one listener. start registers this object. stop unregisters it and
 * drops the listener, so fixes that arrive after a stop are ignored.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

class SDKGetLocation implements LocationListener {

    public static interface SDKGetLocationListener {
        public void onGetSDKLocation(Location location);
    }
    
    private LocationManager mLocationManager = null;
    private SDKGetLocationListener mListener;
    /**
     * Always returns true. A provider that is disabled at start time is never registered, even if
     * it is enabled later. With minimums of 0 ms and 0 m, every update is passed on.
     */
    public boolean start(Context context, SDKGetLocationListener listener) {
        boolean result = true;
        
        mListener = listener;
        mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getAllProviders();
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        providers.remove(LocationManager.GPS_PROVIDER);
        for (Iterator<String> iterProvider = providers.iterator(); iterProvider
                .hasNext();) {
            String provider = iterProvider.next();
            boolean isEnable = mLocationManager.isProviderEnabled(provider);
            if (isEnable) {
                Log.d(TAG, "requestLocationUpdates() start with provider: "+provider);
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        }
        return result;
    }

    public void stop() {
        if (mLocationManager != null) {
            // Calling stop before start, or twice, does nothing, because mLocationManager is null
            // in both cases.
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }
        mListener = null;
    }

    public void onLocationChanged(Location location) {//当接收到成功的信息后，会在这个回调方法输出定位信息,若超过一定时间没有被调用，则表示无效
        if (mListener != null) {
            mListener.onGetSDKLocation(location);
        }
    }
    
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    private final static String TAG = "SDKGetLocation";
}
