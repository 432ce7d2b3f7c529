/*
 * Holds the name and pid fields that the city record types extend.
 */
package com.weather.Whole.model;

public class CityBase {

	//公有成员..........................................................................................
	public String          name          = null;
    public String          pid           = null;
    
}
