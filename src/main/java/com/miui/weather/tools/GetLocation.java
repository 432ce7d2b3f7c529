/*
 * Listens for location changes on its own HandlerThread and reports the resolved city to the
 * caller's Handler. start creates and starts the thread, the constructor starts listening and
 * posts 2000, and each handleLocation call geocodes the fix synchronously through its
 * GeocodeLocationHelper, then posts 2002 with NAME and PID, followed by 2001.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class GetLocation extends GetLocationBase {
    private GeocodeLocationHelper   mHelper;
    private Handler                 mCallerHandler;

    private GetLocation(Context context, HandlerThread thread, Handler callerHandler) {
        super(context, thread);
        
        // Both fields are assigned before startGetLocation, which posts through mCallerHandler.
        mHelper = new GeocodeLocationHelper();
        this.mCallerHandler = callerHandler;
        startGetLocation();
    }
    
    public static GetLocation start(Context context, Handler callerHandler) {

        // starts a new thread to listen to location changes
        HandlerThread thread = new HandlerThread("handler thread to listen to location change");
        thread.start();
        
        return new GetLocation(context, thread, callerHandler);
    }
    
    @Override
    protected GeocodeLocationHelperInterface getHelper() {
        return mHelper;
    }
    
    @Override
    protected void startGetLocation() {
        super.startGetLocation();
        
        // sends a message out
        mCallerHandler.sendMessage(mCallerHandler.obtainMessage(2000));
    }

    @Override
    protected void handleLocation(Location location) {
        if (location == null) {
            Log.d("GetLocationBase", "handleLocation(): location is null");
        }

        LocationResult ret = null;
        
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // geocode runs on the calling thread and can wait on the network; when it finds
            // nothing, getResult still returns whatever an earlier call stored, or null on the
            // first call.
            GeocodeLocation.geocode(mContext, mHelper, latitude, longitude);
            
            ret = mHelper.getResult();
        }
        
        Bundle info = new Bundle();
        Message msg;
        
        msg = mCallerHandler.obtainMessage(2002);
        
        // Both keys are sent even when null, and the receiving side in ServiceUpdateWeather
        // ignores empty values.
        info.putString("NAME", ret == null ? null : ret.cityName);
        info.putString("PID", ret == null ? null : ret.cityPID);
        msg.setData(info);
        mCallerHandler.sendMessage(msg);
        
        // sends a message out
        mCallerHandler.sendMessage(mCallerHandler.obtainMessage(2001));
        
        Log.d("GetLocationBase", "handleLocation() returns " + (ret == null ? "null" : ret.cityName));
    }
}
