/*
 * Plain record of an int id and no plus a name and pid string. It holds no logic.
 */
package com.weather.Whole.model;

public class LinkCityData {

	//公有成员..........................................................................................
	public int         id       = 0;
	public int         no       = 0;
	public String      name     = null;
	public String      pid      = null;
	
}
