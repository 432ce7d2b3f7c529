/*
 * Looks up the device location on a dedicated handler thread by trying sources in turn, and passes
 * the first result, or null on failure, to the subclass's handleLocation. With the network
 * provider enabled, GaodeGetLocation starts first. After GOOGLE_TIMEOUT, or at once if that
 * provider is off, a blocking GoogleGetLocation lookup runs, and if that finds nothing
 * SDKGetLocation listens until TIME_OUT. Every result goes through handleLocationResult, which
 * calls stop() first, and mStopped is checked between steps.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class GetLocationBase extends Handler implements
        GaodeGetLocation.GaodeGetLocationListener, SDKGetLocation.SDKGetLocationListener {
    protected Context mContext = null;
    private HandlerThread mThread = null;
    private AtomicBoolean mStopped = new AtomicBoolean(false);
    private GaodeGetLocation mGaode = new GaodeGetLocation();
    private SDKGetLocation mSDKGetLocation = new SDKGetLocation();

    /**
     * The thread must already be started, since the handler runs on its looper and every message
     * here is handled on that thread.
     */
    protected GetLocationBase(Context context, HandlerThread thread) {
        super(thread.getLooper());
        mThread = thread;
        mContext = context;
        mThread.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Quitting the looper discards queued messages, so pending timeouts never fire after a stop.
     */
    public void stop() {
        mStopped.set(true);

        if (mGaode != null) {
            mGaode.stop();
        }

        if (mSDKGetLocation != null) {
            mSDKGetLocation.stop();
        }

        if (mThread != null) {
            mThread.quit();
        }
    }

    private void handleLocationResult(Location location) {
        Log.d(TAG, "handleLocationResult() - location: "
                + (location == null ? "null" : location.toString()));
        // Stopping first shuts down the sources and the handler thread before the caller is
        // notified.
        stop();
        handleLocation(location);// it notify to user caller
    }

    private boolean isStopeed() {
        return mStopped.get();
    }

    public void onGetGaodeLocation(Location location) {
        Log.d(TAG,
                "get location from Gaode: "
                        + (location == null ? "null" : "ok"));
        handleLocationResult(location);
    }

    public void onGetSDKLocation(Location location) {
        Log.d(TAG,
                "get location from Android provider: "
                        + (location == null ? "null" : "ok"));
        handleLocationResult(location);
    }

    /**
     * Only queues MSG_START; the lookup itself then runs on the handler thread.
     */
    protected void startGetLocation() {
        sendEmptyMessage(MSG_START);
    }

    /**
     * Supplies the HTTP poster that GoogleGetLocation sends its requests through.
     */
    protected abstract GeocodeLocationHelperInterface getHelper();

    /**
     * Gets the final location; null means every source failed or timed out.
     */
    protected abstract void handleLocation(Location location);

    private final static String TAG = "GetLocationBase";
    private final static int MSG_START = 1;
    private final static int MSG_SDK_TIMEOUT = 2;
    private final static int MSG_GOOGLE_TIMEOUT = 3;

    /** 长时间无法获取到地址，主动通知给观察者，结果为null */
    private final static int TIME_OUT = 20 * 1000;
    private final static int GOOGLE_TIMEOUT = 20 * 1000;

    /** 消息处理，结果为null表示异常 */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_START) {// 开始请求位置信息
            Log.d(TAG, "handle message: start to get location");
            if (isStopeed()) {
                return;
            }

            // If the network provider is disabled, the lookup goes straight on to the Android
            // providers, bounded by TIME_OUT.
            if (LocationUtil.isNetworkProviderEnabled(mContext)) {
                mGaode.start(mContext, this);
                // A GaodeGetLocation callback within these 20 s calls stop() and quits the looper,
                // so this message is then never handled.
                sendEmptyMessageDelayed(MSG_GOOGLE_TIMEOUT, GOOGLE_TIMEOUT); // 启动超时
            } else {
                sendEmptyMessage(MSG_GOOGLE_TIMEOUT);
            }
            return;
        }

        if (msg.what == MSG_SDK_TIMEOUT) {// 请求超时，主动上报，结果为null
            Log.d(TAG, "can not get location due to time out; notify caller");
            handleLocationResult(null);
            return;
        }

        if (msg.what == MSG_GOOGLE_TIMEOUT) {// 请求超时，启动google获取定位信息
            if (LocationUtil.isNetworkProviderEnabled(mContext)) {
                GoogleGetLocation google = new GoogleGetLocation(mContext);
                // Blocks this thread while the helper makes its network requests; stop() is public
                // and may run meanwhile, hence the checks below.
                Location location = google.getLocation(getHelper());
                if (isStopeed()) {
                    return;
                }
                if (location != null) {
                    Log.d(TAG, "get location from google");
                    handleLocationResult(location);
                    return;
                } else if (isStopeed()) {
                    return;
                }
            }
            // Reached when the network provider is off or the lookup found nothing; a null result
            // is reported after 20 s if no SDK fix arrives first.
            mSDKGetLocation.start(mContext, this);
            sendEmptyMessageDelayed(MSG_SDK_TIMEOUT, TIME_OUT); // 启动超时
        }
    }
}
