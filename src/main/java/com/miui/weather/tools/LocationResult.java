/*
 * Plain holder pairing cityName with cityPID; both start null.
 */
package com.miui.weather.tools;

class LocationResult {
	public String cityName = null;
	public String cityPID = null;

	LocationResult() {
	}
}
