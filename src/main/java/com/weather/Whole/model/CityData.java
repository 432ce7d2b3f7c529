/*
 * City record that adds pinyin, root and parent, plus coordinates kept as strings.
 * ModelCityBrown.load trims and parses p_x and p_y into floats.
 */
package com.weather.Whole.model;

public class CityData extends CityBase {

    //公有成员..........................................................................................
	public String          pinyin        = null;
	public String          p_x           = null;
	public String          p_y           = null;
	public String          root          = null;
	public String          parent        = null;

}
