/*
 * Pairs a long updateTime with an info string and holds no logic.
 */
package com.weather.Whole.model;

public class WeatherData {

	//公有成员..........................................................................................
	public long            updateTime    = 0L;
	public String          info          = null;
    
}
