/*
 * Opens the region map from the Guangzhou city page and checks that ActivityWeatherRange builds
 * one LinearLayout per city in the region, each tagged with its pid and holding an icon, a name
 * and a temperature that match LaunchTest.forecast. Every test goes through openMap, which starts
 * from LaunchTest.openCity, and through checkMap, which waits for the last item's temperature
 * before it reads anything. The other tests switch region through DialogRange after adding a link
 * in ToolsDB, or follow a tapped city to ActivityWeatherCycle and back.
 */
package com.weather.Whole;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.view.DialogRange;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RangeMapTest extends AppTest {
	private static final String GUANGZHOU = "101280101";
	/**
	 * Expected pids per region: the first is the city that titles the map, while the rest are
	 * compared only as a set, so their order here does not matter.
	 */
	private static final String[] GUANGDONG = {GUANGZHOU, "101280102", "101280103", "101280601", "101280201"};
	private static final String[] BEIJING = {"101010100", "101010200", "101010300", "101010900"};

	/** The position button on a city page opens its region's map with each city's weather. */
	@Test
	public void positionButtonOpensRegionMap() throws Exception {
		openMap();
	}

	/** Picking another linked city in the DialogRange (shown again after a hide) redraws the map for that city's region. */
	@Test
	public void dialogSwitchesRegion() throws Exception {
		ActivityWeatherRange range = openMap();
		// The link is written before the city button is pressed, so the dialog's list includes it
		// as its last row.
		ToolsDB db = new ToolsDB();
		db.openDB(range);
		db.insertLinkCity(LaunchTest.forecast(BEIJING[0]).getString("city"), BEIJING[0]);
		db.close();
		range.findViewById(R.id.act_weather_range_city).performClick();
		DialogRange dialog = (DialogRange) MainScreenTest.field(range, "objDialog");
		// Hiding and then showing again with an explicit size makes sure the list is still there
		// after a re-show.
		dialog.hide();
		dialog.show(0, 0, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 1f);
		ListView list = dialogList(range);
		int row = list.getAdapter().getCount() - 1;
		assertEquals(BEIJING[0], ((LinkCityData) list.getAdapter().getItem(row)).pid);
		// getView builds a new row outside the ListView and its layout is clicked directly, so the
		// pick goes through the adapter row's own listener.
		list.getAdapter().getView(row, null, list).findViewById(R.id.listitem_range_city_layout).performClick();
		// After a pick the dialog's window is gone, so no window holds the list any more.
		assertNull(dialogList(range));
		checkMap(range, BEIJING);
	}

	/** A city tapped on the map opens on the main screen, and Back there returns to the map. */
	@Test
	public void cityOpensMainAndBackReturns() throws Exception {
		ActivityWeatherRange range = openMap();
		// Map items carry their pid as a tag, so findViewWithTag finds a city's item without
		// knowing its position.
		range.findViewById(R.id.act_weather_range_map).findViewWithTag(GUANGZHOU).performClick();
		ActivityWeatherCycle main = startNext();
		// Waits for the current page's adapter before the title and the screen texts are read.
		waitFor(() -> main.getAdapter(LaunchTest.page(main)) != null);
		JSONObject w = LaunchTest.forecast(GUANGZHOU);
		assertEquals(w.getString("city"), ((TextView) main.findViewById(R.id.act_weather_cycle_title)).getText().toString());
		assertTrue(texts(main.getWindow().getDecorView()).contains(w.getString("temp1")));
		main.onBackPressed();
		// Back on the main screen starts a new map activity, which must show Guangzhou's region
		// again.
		checkMap(startNext(), GUANGDONG);
	}

	private static ActivityWeatherRange openMap() throws Exception {
		ActivityWeatherCycle main = LaunchTest.openCity("guangzhou");
		main.findViewById(R.id.act_weather_cycle_position).performClick();
		ActivityWeatherRange range = startNext();
		checkMap(range, GUANGDONG);
		return range;
	}

	/** The map's title is the chosen city (pids[0]); each city in its region shows its name, temperature and weather from the stand-in. */
	private static void checkMap(ActivityWeatherRange range, String[] pids) throws Exception {
		ViewGroup map = (ViewGroup) range.findViewById(R.id.act_weather_range_map);
		// Items can exist before their weather is filled in, so the wait also needs the last
		// item's temperature text to be non-empty; the child count alone is not enough.
		waitFor(() -> map.getChildCount() == pids.length && ((TextView) item(map, pids.length - 1).getChildAt(2)).length() > 0);
		assertEquals(LaunchTest.forecast(pids[0]).getString("city"),
				((TextView) range.findViewById(R.id.act_weather_range_title)).getText().toString());
		HashSet<Object> tags = new HashSet<Object>();
		for (int i = 0; i < pids.length; i++) {
			LinearLayout item = item(map, i);
			tags.add(item.getTag());
			// Each item is checked against the forecast for its own tag, so the result does not
			// depend on the order of the items.
			JSONObject w = LaunchTest.forecast((String) item.getTag());
			assertEquals(w.getString("weather1"), item.getChildAt(0).getContentDescription().toString());
			assertEquals(w.getString("city"), ((TextView) item.getChildAt(1)).getText().toString());
			assertEquals(w.getString("temp1"), ((TextView) item.getChildAt(2)).getText().toString());
		}
		// Set equality catches both missing and extra pids, and a duplicated tag shrinks the set,
		// so that fails too.
		assertEquals(new HashSet<Object>(Arrays.asList((Object[]) pids)), tags);
	}

	private static LinearLayout item(ViewGroup map, int i) {
		return (LinearLayout) map.getChildAt(i);
	}

	/** The DialogRange's list among the windows the activity's window manager holds, or null. */
	private static ListView dialogList(ActivityWeatherRange range) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(range.getSystemService(Context.WINDOW_SERVICE))).getViews();
		for (View v : views) {
			if (v.findViewById(R.id.window_range_list) != null) {
				return (ListView) v.findViewById(R.id.window_range_list);
			}
		}
		return null;
	}
}
