/*
 * Plain holder for a city name and a cityPID, both null until set.
 */
package com.weather.Whole.tools;

class LocationResult {
    public String cityName = null;
    public String cityPID = null;
}
