package com.miui.weather.model;

// 城市数据
public class CityData extends CityBase
{
	// 父级ID
	public String parent = null;
	// 根级ID
	public String root = null;
	// 城市对应的拼音
	public String pinyin = null;
	// 城市的横向位置
	public String p_x = null;
	// 城市的纵向位置
	public String p_y = null;
}
