/*
 * Record of an int wid and type, a long time and a pid string, which default to zero and null.
 */
package com.weather.Whole.model;

public class WidgetData {

    //公有成员..........................................................................................
	public int             wid           = 0;
	public int             type          = 0;
	public long            time          = 0;
	public String          pid           = null;
    
}
