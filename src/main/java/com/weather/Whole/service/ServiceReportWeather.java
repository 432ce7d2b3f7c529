/*
 * Posts at most one batch of weather notifications per day when its broadcast arrives at or after
 * 5:00. check gates on archive slot 4 and overwrites it with today's day of month before any
 * notification is built. operate then walks the friend rows with flag=1 and loads each one's
 * stored weather. Two rules may then notify for that friend: a temperature spread of 10 or more,
 * and a weather type that has a non-empty tip. Each friend owns two notification ids, so cities
 * and rules don't replace one another.
 */
package com.weather.Whole.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weather.Whole.ActivityWeatherCycle;
import com.weather.Whole.R;
import com.weather.Whole.model.ModelWeather;
import com.weather.Whole.model.UserData;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;

import java.util.ArrayList;
import java.util.Calendar;

public class ServiceReportWeather extends BroadcastReceiver {

	/**
	 * Reassigned on every broadcast so gotoDist posts through the current context.
	 */
	private NotificationManager objNotifyManager = null;
	
	public void onReceive(Context context, Intent intent){
		objNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		boolean flag = check(context, intent);
		if(flag){
			operate(context);
		}
	}
	
	private boolean check(Context context, Intent intent){
		ToolsArchive config = ToolsArchive.getIntance(context);
		// Slot 4 holds the day of month on which the last reminder batch ran.
		int nTipTime = (Integer) config.getArchiveData(4);
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		
		if(nTipTime==day){
			return false;
		}else{
			// Before 5:00 the slot is left untouched, so a later broadcast that same day can still
			// fire.
			if(hour<5){
				return false;
			}
			//标注一天内只提醒一次
			config.setArchiveData(4, day);
			config.save(context);
			
			return true;
		}
	}
	
	private void operate(Context context){
		ToolsDB db = new ToolsDB();
		
		try{
			db.openDB(context);
			// The where clause is passed to ToolsDB as-is; a null list ends the run with nothing
			// posted.
			ArrayList<UserData> listFriend = db.getFriend("flag=1");
			if(listFriend==null){ return; }
			int numFriend = listFriend.size();
			for(int i=0; i<numFriend; i++){
				String pid = listFriend.get(i).pid;
				WeatherData weather = db.getWeather(pid, 0);
				if(weather==null){ continue; }
				ModelWeather objWeather = ModelWeather.load(context, weather.info);
				if(objWeather==null){ continue; }
				// Example: the friend at index 2 uses id 4 for the temperature rule and 5 for the
				// bad-weather rule. The id is also the PendingIntent request code.
				operateTemp10(context, pid, objWeather, i*2+0);
				operateBadWeather(context, pid, objWeather, i*2+1);
			}
		}finally{
			// In finally so the database is closed on the early return and on any exception.
			db.close();
		}
	}
	
	private void operateTemp10(Context context, String pid, ModelWeather objWeather, int id){
		int[] temp = ToolUtils.getIntegerTemp(objWeather.getTemp());
		// Example: temperatures 28 and 16 give a spread of 12, which is at least 10, so a notice
		// is posted with 12 in its title.
		if(Math.abs(temp[0]-temp[1])>=10){
			String strCityName = objWeather.getCity();
			String title = context.getResources().getString(R.string.tip_weather_info_title_1, strCityName, Math.abs(temp[0]-temp[1]));
			String content = context.getResources().getString(R.string.tip_weather_info_content_1);
			gotoDist(context, title, content, strCityName, pid, id);
		}
	}
	
	private void operateBadWeather(Context context, String pid, ModelWeather objWeather, int id){
		String weather = objWeather.getWeather();
		int index = ToolUtils.getWeatherImageIndex(context, weather);
		String[] strWeatherTips = context.getResources().getStringArray(R.array.weather_image_tips);
		// The tips and names arrays share the weather image index; an empty tip marks a weather
		// type that is not reported.
		if(TextUtils.isEmpty(strWeatherTips[index])){ return; }
		String strCityName = objWeather.getCity();
		
		String[] strWeatherName = context.getResources().getStringArray(R.array.weather_image);
		String title = context.getResources().getString(R.string.tip_weather_info_title_2, strCityName, strWeatherName[index]);
		String content = strWeatherTips[index];
		
		gotoDist(context, title, content, strCityName, pid, id);
	}
	
	private void gotoDist(Context context, String title, String content, String cityName, String pid, int id){
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeatherCycle.class);
		intent.putExtra("intent_key_activity_src", "ServiceReportWeather");
		intent.putExtra("intent_key_city_name", cityName);
		intent.putExtra("intent_key_city_id", pid);
		
		// FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code, so a
		// tap opens this city's extras.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_report;
		notification.tickerText = context.getResources().getString(R.string.tip_weather);
		notification.when = System.currentTimeMillis();
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, content, pi);
		objNotifyManager.notify(id, notification);
	}
	
}
