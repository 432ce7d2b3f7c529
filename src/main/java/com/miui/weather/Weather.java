/*
 * Calls ToolUtils.startServiceUpdate with the application and true as soon as the app process is
 * created.
 */
package com.miui.weather;

import android.app.Application;
import android.util.Log;

import com.weather.Whole.tools.ToolUtils;

public class Weather extends Application{

    private static final String LOGTAG = Weather.class.getName();
    
    public void onCreate(){
        super.onCreate();
        Log.w(LOGTAG, "Weahter oncreate");
        ToolUtils.startServiceUpdate(this,true);
    }
	
}
