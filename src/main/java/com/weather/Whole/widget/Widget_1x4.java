/*
 * Provider for the widget_1x4 layout, stored with type 0. It shows date, city, temperature and
 * weather text over a background chosen from the weather description and the night id, and its
 * taps either change the city or open the cycle activity.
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

public class Widget_1x4 extends WeatherWidgetParent{

	@Override
	protected void paint(Context context, WeatherData data, RemoteViews rv, String pid) {
		// Without stored weather, only the default background and the stored city name are set.
		if(null == data){
			rv.setImageViewResource(R.id.widget_1x4_bg, R.drawable.a4_00);
			paintCityName(context, rv, R.id.widget_1x4_2, pid);
		} else {
			ModelWeather objWeather = ModelWeather.load(context, data.info);
			// When load returns null, nothing is set, so the widget shows whatever the layout
			// defines.
			if(objWeather != null) {
				String rc = objWeather.getRc();
		    	String rl = objWeather.getRl();
		    	
	    	    rv.setTextViewText(R.id.widget_1x4_1, objWeather.getDate());
			    rv.setTextViewText(R.id.widget_1x4_2, objWeather.getCity());
			    rv.setTextViewText(R.id.widget_1x4_3, objWeather.getTemp());
			    String weather = objWeather.getWeather();
			    rv.setTextViewText(R.id.widget_1x4_4, weather);
			    
			    int imgID = ToolUtils.getWeatherImageIndex(context, weather);
	    		// A negative night id selects a day picture, found by mapping imgID through
	    		// Config.N_ARRAY_WEATHER_IMAGE; otherwise the night id itself is the offset into
	    		// the night series.
	    		int imgNightID = ToolUtils.getWeatherNightImageResID(rc, rl, imgID, false);
	    		// background drawables are addressed as offsets from the first resource id of each series
	    		if(imgNightID < 0){
	    			rv.setImageViewResource(R.id.widget_1x4_bg, 2130837554 + Config.N_ARRAY_WEATHER_IMAGE[imgID]);
	    		} else {
	    			rv.setImageViewResource(R.id.widget_1x4_bg, 2130837590 + imgNightID);
	    		}
			}
		}
	}

	@Override
	protected void listener(Context context, RemoteViews rv, int wid) {
		Intent changeIntent = new Intent(context, Widget_1x4.class);
        changeIntent.setAction("com.weather.Whole.changewidget");
		changeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
		// Using wid as the request code keeps one PendingIntent per widget; with a shared code,
		// FLAG_UPDATE_CURRENT would overwrite the extra and every widget's tap would carry the
		// last widget id.
		PendingIntent pendingChangeIntent = PendingIntent.getBroadcast(context, wid, changeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_1x4_left_1, pendingChangeIntent);
		
		Intent cycleIntent = createCycleIntent(context, wid);
		// The cycle intent is keyed by wid for the same reason, and both remaining tap areas share
		// it.
		PendingIntent pendingCycleIntent = PendingIntent.getActivity(context, wid, cycleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_1x4_left_2, pendingCycleIntent);
		rv.setOnClickPendingIntent(R.id.widget_1x4_left_3, pendingCycleIntent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_1x4;
	}

	@Override
	protected int getWidgetType() {
		return 0;
	}

}
