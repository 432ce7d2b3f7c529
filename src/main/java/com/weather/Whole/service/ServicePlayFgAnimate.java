/*
 * Shows or hides a full-screen overlay that plays a weather animation over other windows, driven
 * by start commands. onCreate builds the window layout once. Each onStart attaches the view on
 * first use, then reads a command and an animation index from the intent. onDestroy hides the view
 * and detaches it.
 */
package com.weather.Whole.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;

import com.weather.Whole.Config;
import com.weather.Whole.view.ViewWeatherFg;

public class ServicePlayFgAnimate extends Service {

	private WindowManager objWM;
	private WindowManager.LayoutParams lpWM;
	private ViewWeatherFg view;
	
    public IBinder onBind(Intent intent) {
        return null;
    }
    
	public void onCreate(){
        super.onCreate();
        
		objWM = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		lpWM = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
		lpWM.height = WindowManager.LayoutParams.MATCH_PARENT;
		lpWM.width = WindowManager.LayoutParams.MATCH_PARENT;
	}
	
	public void onStart(Intent intent, int startId){
		String type = intent.getStringExtra("intent_key_activity_param_1");
		// Index into the paired Config style and particle arrays; it is 0 when the extra is
		// absent.
		int aniId = intent.getIntExtra("intent_key_activity_param_2", 0);
		
		// The view is attached only once, so repeated starts reuse it instead of stacking
		// overlays.
		if(view==null){
			view = new ViewWeatherFg(getApplicationContext());
			objWM.addView(view, lpWM);
		}
		
		// "on" applies the style and particle for aniId before showing; "off" only hides and
		// leaves the view attached; any other command changes nothing.
		if(type.equals("on")){
			view.setWeatherType(Config.N_ARRAY_WEATHER_ANI_STYLE[aniId], Config.N_ARRAY_WEATHER_ANI_PARTICE[aniId]);
			view.show();
		}else if(type.equals("off")){
			view.hide();
		}
	}
	
	public void onDestroy(){
		super.onDestroy();
		if(view!=null){
			view.hide();
			objWM.removeView(view);
		}
	}
}
