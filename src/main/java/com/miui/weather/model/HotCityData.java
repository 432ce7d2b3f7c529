package com.miui.weather.model;

// 热门城市
public class HotCityData extends CityBase
{
}
