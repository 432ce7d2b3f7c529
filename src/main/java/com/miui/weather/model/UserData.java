package com.miui.weather.model;

// 用户数据
public class UserData
{
	// 用户编号
	public String id = null;
	// 用户名
	public String name = null;
	// 手机号
	public String phone = null;
	// 城市
	public String pid = null;
	// 标志
	public String flag = null;
}
