package com.miui.weather.model;

// 天气数据
public class WeatherData
{
	// 更新时间
	public long updateTime;
	// 天气信息
	public String info = null;
}
