/*
 * Application subclass that logs creation and calls ToolUtils.startServiceUpdate(this, true) each
 * time the process starts.
 */
package com.weather.Whole;

import android.app.Application;
import android.util.Log;

import com.weather.Whole.tools.ToolUtils;

public class Weather extends Application {
    private final static String LOGTAG = Weather.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(LOGTAG, "Weahter oncreate");
        ToolUtils.startServiceUpdate(this, true);
    }
}
