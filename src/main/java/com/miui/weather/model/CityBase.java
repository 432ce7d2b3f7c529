package com.miui.weather.model;

// 城市基本信息
public class CityBase
{
	// 城市名
	public String name = null;
	// 城市编号
	public String pid = null;
}
