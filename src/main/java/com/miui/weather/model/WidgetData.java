package com.miui.weather.model;

/**
 * A plain holder with no checks, so fields stay 0 or null until set.
 */
public class WidgetData
{
	// 上次更新时间
	public long time = 0;
	// 城市编号
	public String pid = null;
	// Widget Id
	public int wid = 0;
	// Widget 类型
	public int type = 0;
}
