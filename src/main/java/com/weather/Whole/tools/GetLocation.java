/*
 * Runs a location lookup on its own HandlerThread and reports the city to the caller's Handler.
 * start launches the thread and builds the object. The constructor begins the lookup through
 * GetLocationBase and sends message 2000. handleLocation geocodes through GeocodeLocationHelper,
 * sends 2002 with NAME and PID, then sends 2001.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class GetLocation extends GetLocationBase {
	private Handler mCallerHandler = null;
	private GeocodeLocationHelper mHelper = new GeocodeLocationHelper();
	
	private GetLocation(Context context, HandlerThread thread, Handler callerHandler) {
		super(context, thread);
		// Must be set before startGetLocation, which sends its first message through this handler.
		mCallerHandler = callerHandler;
		startGetLocation();
	}

	public static GetLocation start(Context context, Handler callerHandler) {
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
		mCallerHandler.sendMessage(mCallerHandler.obtainMessage(2000));
	}

	@Override
	protected void handleLocation(Location location) {
		// A null location still reaches the caller, as a 2002 message with null name and pid,
		// which ServiceUpdateWeather ignores.
		if (location == null) {
			Log.d("GetLocationBase", "handleLocation(): location is null");
		}

		LocationResult result = null;
		if (location != null) {

			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			
			GeocodeLocation.geocode(mContext, mHelper, latitude, longitude);
			// geocode runs synchronously, so the helper holds whatever its last handle call stored
			// by the time this reads it.
			result = mHelper.getResult();
		}
		
		Bundle info = new Bundle();
		Message msg = mCallerHandler.obtainMessage(2002);
		info.putString("NAME", result == null ? null : result.cityName);
		info.putString("PID", result == null ? null : result.cityPID);
		msg.setData(info);
		mCallerHandler.sendMessage(msg);
		
		// 2001 is queued after 2002 on the same handler, so the caller receives the data message
		// first.
		mCallerHandler.sendMessage(mCallerHandler.obtainMessage(2001));
		Log.d("GetLocationBase", "handleLocation() returns " + (result == null ? "null" : result.cityName));
	}
}
