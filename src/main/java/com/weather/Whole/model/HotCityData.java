/*
 * Adds no fields and holds only the name and pid inherited from CityBase.
 */
package com.weather.Whole.model;

public class HotCityData extends CityBase {

}
