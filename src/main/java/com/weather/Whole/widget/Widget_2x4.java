/*
 * Provider for the widget_2x4 layout, stored with type 1. It draws a four-digit clock from image
 * drawables and the same weather texts and background as the 1x4 widget. It turns the text dark on
 * three of the mapped day pictures. The top tap areas open the system alarm clock and calendar,
 * and the bottom ones change the city or open the cycle activity.
 */
package com.weather.Whole.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.weather.Whole.Config;
import com.weather.Whole.R;
import com.weather.Whole.model.ModelWeather;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.tools.ToolUtils;

public class Widget_2x4 extends WeatherWidgetParent{

	@Override
	protected void paint(Context context, WeatherData data, RemoteViews rv, String pid) {
		
		// clock digits are drawables addressed as offsets from the digit-0 resource id
		int[] clock = ToolUtils.getTimeFormat(context);
		// The digits are set before the data check, so the clock shows even when no weather is
		// stored; the first four entries of clock are drawn left to right.
		rv.setImageViewResource(R.id.widget_2x4_time_1, 2130837620 + clock[0]);
		rv.setImageViewResource(R.id.widget_2x4_time_2, 2130837620 + clock[1]);
		rv.setImageViewResource(R.id.widget_2x4_time_3, 2130837620 + clock[2]);
		rv.setImageViewResource(R.id.widget_2x4_time_4, 2130837620 + clock[3]);
		if(null == data){
			rv.setImageViewResource(R.id.widget_2x4_bg, R.drawable.a3_00);
			paintCityName(context, rv, R.id.widget_2x4_position, pid);
		} else {
			ModelWeather objWeather = ModelWeather.load(context, data.info);
			if(objWeather != null) {
				String rc = objWeather.getRc();
			    String rl = objWeather.getRl();
			    
				rv.setTextViewText(R.id.widget_2x4_data, objWeather.getDate());
			    rv.setTextViewText(R.id.widget_2x4_position, objWeather.getCity());
			    rv.setTextViewText(R.id.widget_2x4_temp, objWeather.getTemp());
			    String weather = objWeather.getWeather();
			    rv.setTextViewText(R.id.widget_2x4_env, weather);
			    
			    int imgID = ToolUtils.getWeatherImageIndex(context, weather);
		    	int imgNightID = ToolUtils.getWeatherNightImageResID(rc, rl, imgID, false);
		    	
		    	// Light text is the default on every repaint. City and weather use alpha 0xa0,
		    	// while date and temperature are opaque.
		    	rv.setTextColor(R.id.widget_2x4_position, 0xa0ffffff);
			    rv.setTextColor(R.id.widget_2x4_data, 0xffffffff);
			    rv.setTextColor(R.id.widget_2x4_env, 0xa0ffffff);
			    rv.setTextColor(R.id.widget_2x4_temp, 0xffffffff);
		    	
			    if(imgNightID < 0) {
			    	int i = Config.N_ARRAY_WEATHER_IMAGE[imgID];
			    	// Only mapped day pictures 11, 13 and 14 switch the text to black, keeping the
			    	// same alpha pattern as the light colours.
			    	if(i == 11 || i == 13 || i == 14){
			    		rv.setTextColor(R.id.widget_2x4_position, 0xa0000000);
			    		rv.setTextColor(R.id.widget_2x4_data, 0xff000000);
			    		rv.setTextColor(R.id.widget_2x4_env, 0xa0000000);
			    		rv.setTextColor(R.id.widget_2x4_temp, 0xff000000);
			    	}
			    	rv.setImageViewResource(R.id.widget_2x4_bg, 2130837535 + Config.N_ARRAY_WEATHER_IMAGE[imgID]);
			        
			    } else {
			    	// Night pictures always keep the light text set above.
			    	rv.setImageViewResource(R.id.widget_2x4_bg, 2130837588 + imgNightID);
			    }
			}
		    
		}
	}

	@Override
	protected void listener(Context context, RemoteViews rv, int wid) {
		Intent alarmIntent = new Intent("android.intent.action.MAIN");
    	alarmIntent.setClassName("com.android.deskclock", "com.android.deskclock.AlarmClock");
    	// These intents carry no widget-specific extras, so request code 0 and no flags let every
    	// widget share the same PendingIntent.
    	PendingIntent pendingAlarmIntent = PendingIntent.getActivity(context, 0, alarmIntent, 0);
    	rv.setOnClickPendingIntent(R.id.widget_2x4_up_1, pendingAlarmIntent);
    	
    	Intent calendarIntent = new Intent("android.intent.action.MAIN");
    	calendarIntent.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
    	PendingIntent pendingCalendarIntent = PendingIntent.getActivity(context, 0, calendarIntent, 0);
    	rv.setOnClickPendingIntent(R.id.widget_2x4_up_2, pendingCalendarIntent);
    	
		Intent changeIntent = new Intent(context, Widget_2x4.class);
		changeIntent.setAction("com.weather.Whole.changewidget");
		changeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
		// As in the change intent of the 1x4 widget, the request code wid keeps each widget's id
		// extra separate under FLAG_UPDATE_CURRENT.
		PendingIntent pendingChangeIntent = PendingIntent.getBroadcast(context, wid, changeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_2x4_down_1, pendingChangeIntent);
		
		Intent cycleIntent = createCycleIntent(context, wid);
		// The cycle intent is keyed per widget as well, and the two lower right tap areas share
		// it.
		PendingIntent pendingCycleIntent = PendingIntent.getActivity(context, wid, cycleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_2x4_down_2, pendingCycleIntent);
		rv.setOnClickPendingIntent(R.id.widget_2x4_down_3, pendingCycleIntent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_2x4;
	}

	@Override
	protected int getWidgetType() {
		return 1;
	}

}
