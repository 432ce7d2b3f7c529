/*
 * Starts the app as the launcher would and checks that the city chosen on first start shows its
 * forecast. openCity builds whichever activity the manifest names as launcher and expects it to
 * finish. It then types the pinyin into the finder, clicks grid position 0 and waits for the
 * current page to get an adapter. forecast and fetch read the same JSON the app downloads, so
 * expected values come from the server's data and not from constants.
 */
package com.weather.Whole;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.weather.Whole.view.ViewPageBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

	/** First start from the launcher asks for a city; the picked one shows with the stand-in's forecast. */
	@Test
	public void launcherShowsPickedCity() throws Exception {
		ActivityWeatherCycle main = openCity("shanghai");
		JSONObject w = forecast("101020100");
		// The title must equal the forecast's city field, and some text anywhere in the window
		// must equal temp1.
		assertEquals(w.getString("city"), ((TextView) main.findViewById(R.id.act_weather_cycle_title)).getText().toString());
		assertTrue(texts(main.getWindow().getDecorView()).contains(w.getString("temp1")));
	}

	/** Starts the manifest's launcher, picks the first city found for pinyin and waits for its page. */
	static ActivityWeatherCycle openCity(String pinyin) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is resolved from the intent at run time; asSubclass fails with
		// ClassCastException if it is not an Activity.
		Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		// With no city linked, the launcher activity finishes and the finder is the next started
		// activity.
		assertTrue(first.isFinishing());
		ActivityFindCity find = startNext();
		((EditText) find.findViewById(R.id.act_find_city_key)).setText(pinyin);
		GridView grid = (GridView) find.findViewById(R.id.act_find_city_grid);
		// Position 0 is the first match for the pinyin.
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		ActivityWeatherCycle main = startNext();
		// Waits on the page the page bar marks as current rather than on a fixed index.
		waitFor(() -> main.getAdapter(page(main)) != null);
		return main;
	}

	static int page(ActivityWeatherCycle main) {
		return ((ViewPageBar) main.findViewById(R.id.act_weather_cycle_page_bar)).getIndex();
	}

	/** The stand-in's own forecast (weatherinfo) for pid. */
	static JSONObject forecast(String pid) throws Exception {
		// Only the weatherinfo object is returned, keyed the way the app reads it.
		return new JSONObject(fetch("http://m.weather.com.cn/data/" + pid + ".html")).getJSONObject("weatherinfo");
	}

	static String fetch(String url) throws IOException {
		// try-with-resources closes the stream; the whole body is decoded as UTF-8, which the
		// Chinese field values need.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
