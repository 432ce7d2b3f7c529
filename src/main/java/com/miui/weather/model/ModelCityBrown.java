/*
 * Turns raw city records and a weather JSON array into small value objects for display. The first
 * load copies name and pid and parses the p_x and p_y strings to floats, so a null or non-numeric
 * coordinate throws. The second load reads cityid, temp1 and weather1 from each array element and
 * normalises the temperature unit.
 */
package com.miui.weather.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelCityBrown
{
	public ModelCityBrown()
	{
	}

	/**
	 * 加载数据
	 * 
	 * @param objArray
	 *            CityData数组
	 * @return CityInfo数据
	 */
	public ArrayList<CityInfo> load(ArrayList<CityData> objArray)
	{
		ArrayList<CityInfo> objRet = new ArrayList<CityInfo>();
		int nNums = objArray.size();
		for (int i = 0; i < nNums; i++)
		{
			CityData objCur = objArray.get(i);
			CityInfo objRetCur = new CityInfo();
			objRetCur.name = objCur.name;
			objRetCur.pid = objCur.pid;
			objRetCur.x = Float.parseFloat(objCur.p_x.trim());
			objRetCur.y = Float.parseFloat(objCur.p_y.trim());
			objRet.add(objRetCur);
		}
		return objRet;

	}

	/**
	 * 加载天气数据
	 * 
	 * @param strText
	 *            Json结构文本数据
	 * @return 天气信息
	 */
	public ArrayList<WeatherInfo> load(String strText)
	{
		ArrayList<WeatherInfo> objRet = null;

		// 检测字符是否为空
		if (TextUtils.isEmpty(strText))
			objRet = null;
		else
		{
			JSONArray objArray = null;
			JSONObject objCur = null;
			try
			{
				// The list is created before parsing, so a JSON error returns whatever was added
				// so far, possibly empty, while empty input returns null.
				objRet = new ArrayList<WeatherInfo>();

				objArray = new JSONArray(strText);
				int nNums = objArray.length();
				for (int i = 0; i < nNums; i++)
				{
					objCur = objArray.getJSONObject(i);

					WeatherInfo objInfo = new WeatherInfo(); 

					objInfo.pid = objCur.getString("cityid");
					objInfo.temp = objCur.getString("temp1");
					// 修正温度单位
					int nIndex = objInfo.temp.indexOf('~');
					// The character just before '~' is taken as the unit and every occurrence of
					// it is replaced by TEMP_UNIT, so "5C~10C" becomes "5℃~10℃".
					if (nIndex > 0)
					{
						char chUnit = objInfo.temp.charAt(nIndex - 1);
						objInfo.temp = objInfo.temp.replace(chUnit,
								ModelWeather.TEMP_UNIT);
					}
					objInfo.weather = objCur.getString("weather1");
					objRet.add(objInfo);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return objRet;
	}

	/** 城市信息 */
	public static class CityInfo
	{
		public String name;
		public String pid;
		public float x;
		public float y;
	}

	/** 天气信息 */
	public static class WeatherInfo
	{
		public String pid = null;
		public String temp = null;
		public String weather = null;
	}
}
