/*
 * Converts raw data into small records. One load turns CityData rows into CityInfo with float
 * coordinates. The other parses a JSON array of objects into WeatherInfo, taking cityid, temp1 and
 * weather1 and rewriting the temperature unit.
 */
package com.weather.Whole.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:解析JSON数据
 */
public class ModelCityBrown {
	
	/**
	 * 去除不必要的数据
	 */
	public ArrayList<CityInfo> load(ArrayList<CityData> cursor){
		ArrayList<CityInfo> list = new ArrayList<CityInfo>();
		CityData c = null;
		int nums = cursor.size();
		for(int i=0; i<nums; i++){
			c = cursor.get(i);
			CityInfo info = new CityInfo();
			info.name = c.name;
			info.pid = c.pid;
			// Coordinates are trimmed before parsing. A null or non-numeric p_x or p_y throws an
			// uncaught exception, which aborts the whole conversion.
			info.x = Float.parseFloat(c.p_x.trim());
			info.y = Float.parseFloat(c.p_y.trim());
			list.add(info);
		}
		return list;
	}
	
	/**
	 * 解析JSON数据
	 */
	public ArrayList<WeatherInfo> load(String text){
		if(TextUtils.isEmpty(text)){
			// Empty or null text gives null, not an empty list.
			return null;
		}
		//数据集合
		ArrayList<WeatherInfo> list = null;
		try {
			list = new ArrayList<WeatherInfo>();
			JSONArray weatherInfos = new JSONArray(text);
			JSONObject objCur = null;
			WeatherInfo info = null;
			int nums = weatherInfos.length();
			for(int i=0; i<nums; i++){
				objCur = weatherInfos.getJSONObject(i);
				info = new WeatherInfo();
				info.pid = objCur.getString("cityid");
				info.temp = objCur.getString("temp1");
				//温度定为摄氏度
				int index = info.temp.indexOf('~');
				if(index>0){
					char oldChar = info.temp.charAt(index-1);
					info.temp = info.temp.replace(oldChar, ModelWeather.TEMP_UNIT);
				}
				info.weather = objCur.getString("weather1");
				list.add(info);
			}
		} catch (JSONException e) {
			// On a JSON error, the list already built is still returned, holding the items parsed
			// before the failure.
			e.printStackTrace();
		}
		return list;
	}
	
	public static class CityInfo {
		
		public String name;
		public String pid;
		public float x;
		public float y;
		
	}
	
	public static class WeatherInfo {
		
		public String pid = null;
		public String temp = null;
		public String weather = null;
		
	}
}
