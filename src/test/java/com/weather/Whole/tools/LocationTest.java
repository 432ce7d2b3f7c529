/*
 * Robolectric tests for turning a position into a city. GeocodeLocation fills a
 * GeocodeLocationHelper with a name and pid from a lat/lng, and falls back to a web geocoder when
 * the platform one answers null. GetLocation reports a lookup to a Handler as message 2000, then
 * 2002 carrying NAME and PID, then 2001. The location tests drive GetLocation either with a
 * simulated network fix or, with the provider off, by advancing the main looper past its timeout.
 */
package com.weather.Whole.tools;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weather.Whole.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTest {

	/**
	 * The result is read right after geocode returns, so the lookup is expected to finish within
	 * the call.
	 */
	static String[] geocode(double lat, double lng) {
		GeocodeLocationHelper helper = new GeocodeLocationHelper();
		GeocodeLocation.geocode(RuntimeEnvironment.getApplication(), helper, lat, lng);
		return new String[] {helper.getResult().cityName, helper.getResult().cityPID};
	}

	/** A platform geocoder that finds nothing and answers null, as one without a backend does. */
	@Implements(Geocoder.class)
	public static class NullGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return null;
		}
	}

	/** A lat/lng goes through the geocoder to the city row: the district when there is one, else the city itself. */
	@Test
	public void geocodeToCity() {
		// The first point is expected to resolve to a district row, and the second to a city row
		// with no district.
		assertEquals(Arrays.asList("海淀", "101010200"), Arrays.asList(geocode(39.959, 116.298)));
		assertEquals(Arrays.asList("广州", "101280101"), Arrays.asList(geocode(23.129, 113.264)));
	}

	/** A null answer from the platform geocoder goes on to the web geocoder. */
	@Test
	@Config(shadows = NullGeocoder.class)
	public void nullGeocoderFallsBackToWeb() {
		// The web path must give the same row as the platform geocoder gives for this point.
		assertEquals(Arrays.asList("海淀", "101010200"), Arrays.asList(geocode(39.959, 116.298)));
	}

	/** Starts GetLocation; the caller's messages land in what, their data in city. */
	static void start(List<Integer> what, Bundle city) {
		// Messages are delivered on the main looper in posting order. putAll merges each message's
		// data into city, so a key put by any message stays.
		GetLocation.start(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what.add(msg.what);
				city.putAll(msg.getData());
			}
		});
	}

	/** A location the host reports on the network provider comes back through GetLocation as 2000, 2002 with NAME/PID, 2001. */
	@Test
	public void locationToCity() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final List<Integer> what = new ArrayList<Integer>();
		final Bundle city = new Bundle();
		start(what, city);
		// A fix simulated before GetLocation has registered its listener would reach no one, so
		// the test waits for the registration first.
		waitFor(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.654);
		here.setLongitude(120.752);
		shadowOf(lm).simulateLocation(here);
		// All three messages must arrive before the order and the city data are checked.
		waitFor(() -> what.size() == 3);
		assertEquals(Arrays.asList(2000, 2002, 2001), what);
		assertEquals("常熟", city.getString("NAME"));
		assertEquals("101190402", city.getString("PID"));
	}

	/** With network location off, the lookup still ends: after its timeout, 2002 without a city, then 2001. */
	@Test
	public void noNetworkProviderEndsWithoutCity() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		final List<Integer> what = new ArrayList<Integer>();
		final Bundle city = new Bundle();
		start(what, city);
		waitFor(() -> {
			// Each poll moves the main looper's clock on by one second and runs whatever became
			// due, so GetLocation's timeout passes without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return what.size() == 3;
		});
		assertEquals(Arrays.asList(2000, 2002, 2001), what);
		// No message carried a city, so NAME was never put.
		assertNull(city.getString("NAME"));
	}
}
