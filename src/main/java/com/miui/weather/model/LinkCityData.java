package com.miui.weather.model;

// 区域与城市联系
public class LinkCityData
{
	// 记录Id
	public int id;
	// 区域Id
	public int no;
	// 城市编号
	public String pid = null;
	// 城市名
	public String name = null;
}
