/*
 * Runs a location lookup as a chain of steps on a HandlerThread's looper: message 1 starts
 * GaodeGetLocation, message 3 tries GoogleGetLocation and then SDKGetLocation, and message 2 ends
 * the wait with a null result. Each source reports back through onGetGaodeLocation or
 * onGetSDKLocation, and every result, null included, goes through handleLocationResult, which
 * calls stop() before passing the location to the subclass's handleLocation. The shared mStopped
 * flag is checked between steps so nothing new starts once a result has arrived.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import com.weather.Whole.tools.LocationUtil;

abstract class GetLocationBase extends Handler implements
		GaodeGetLocation.GaodeGetLocationListener, SDKGetLocation.SDKGetLocationListener {
	protected Context mContext = null;
	private HandlerThread mThread = null;
	private AtomicBoolean mStopped = new AtomicBoolean(false);
	private GaodeGetLocation mGaode = new GaodeGetLocation();
	private SDKGetLocation mSDKGetLocation = new SDKGetLocation();

	protected abstract void handleLocation(Location location);

	protected abstract GeocodeLocationHelperInterface getHelper();

	protected GetLocationBase(Context context, HandlerThread thread) {
		// The thread must already be started, since its looper is taken here.
		super(thread.getLooper());
		this.mThread = thread;
		this.mContext = context;
		this.mThread.setPriority(Thread.MIN_PRIORITY);
	}

	public void stop() {
		this.mStopped.set(true);
		if (this.mGaode != null) {
			this.mGaode.stop();
		}
		if (this.mSDKGetLocation != null) {
			this.mSDKGetLocation.stop();
		}
		if (this.mThread != null) {
			this.mThread.quit();
		}
	}

	private void handleLocationResult(Location location) {
		Log.d("GetLocationBase", "handleLocationResult() - location: "
				+ (location == null ? "null" : location.toString()));
		// Stopping first quits the looper, which drops any pending step-3 or timeout message, so a
		// later timeout cannot report a second, null result.
		stop();
		handleLocation(location);
	}

	private boolean isStopeed() {
		return this.mStopped.get();
	}

	public void onGetGaodeLocation(Location location) {
		Log.d("GetLocationBase", "get location from Gaode: "
				+ (location == null ? "null" : "ok"));
		handleLocationResult(location);
	}

	public void onGetSDKLocation(Location location) {
		Log.d("GetLocationBase", "get location from Android provider: "
				+ (location == null ? "null" : "ok"));
		handleLocationResult(location);
	}

	protected void startGetLocation() {
		sendEmptyMessage(1);
	}

	// 1: start with Gaode, 2: overall timeout, 3: fall back to Google, then the Android providers
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Log.d("GetLocationBase", "handle message: start to get location");
			// When the network provider is off, step 3 runs at once and goes on to the Android
			// providers.
			if (!isStopeed() && LocationUtil.isNetworkProviderEnabled(this.mContext)) {
				this.mGaode.start(this.mContext, this);
				// If Gaode has not answered within 20 s, step 3 runs; a result before then quits
				// the thread and drops this message.
				sendEmptyMessageDelayed(3, 20000);
			} else if (!isStopeed()) {
				sendEmptyMessage(3);
			}
		} else if (msg.what == 2) {
			Log.d("GetLocationBase",
					"can not get location due to time out; notify caller");
			handleLocationResult(null);
		} else if (msg.what == 3) {
			if (LocationUtil.isNetworkProviderEnabled(this.mContext)) {
				GoogleGetLocation google = new GoogleGetLocation(this.mContext);
				Location gLoc = google.getLocation(getHelper());
				// getLocation returns only after its HTTP requests, and a result that arrived
				// meanwhile has already stopped the chain.
				if (isStopeed()) {
					return;
				}
				if (gLoc != null) {
					Log.d("GetLocationBase", "get location from google");
					handleLocationResult(gLoc);
					return;
				} else if (isStopeed()) {
					return;
				}
			}
			this.mSDKGetLocation.start(this.mContext, this);
			// Final wait: no answer within 20 s reports null, so the worst case is about 40 s plus
			// the HTTP time.
			sendEmptyMessageDelayed(2, 20000);
		}
	}
}
