/*
 * Works the city management screen ActivitySetCity the way a user would. linkCities seeds links
 * through the launcher and the find screen; rows reads the titles of the list's built rows, where
 * row 0 is the GPS row, and stored reads link names from the database in order. touch, rowY and
 * drag send MotionEvents to a row's drag handle, so reordering goes through the list's own drag
 * handling. The tests compare stored order and shown rows after drags, a delete, add, Back, and a
 * simulated network location.
 */
package com.weather.Whole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.widget.Widget_1x4;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetCityTest extends AppTest {

	/** Links each city by pinyin through the find screen, as the first start and "add" do; returns the last main screen. */
	static ActivityWeatherCycle linkCities(String... pinyin) throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Launching with no links yet leads to the find screen, which startNext then picks up.
		Robolectric.buildActivity(ActivityWeatherCycle.class, launch).setup();
		ActivityFindCity find = startNext();
		for (String key : pinyin) {
			((EditText) find.findViewById(R.id.act_find_city_key)).setText(key);
			// Each pinyin replaces the search key and picks the first match in the grid, so the
			// order of the arguments becomes the stored link order.
			FindCityTest.pick(find, FindCityTest.grid(find).get(0));
		}
		return startNext();
	}

	static List<String> rows(Activity set) {
		waitFor(() -> true);
		ListView list = (ListView) set.findViewById(R.id.act_set_city_define);
		List<String> out = new ArrayList<String>();
		// Only row views the ListView has already built are read, so rows off screen are missed;
		// row 0 is the GPS row, not a link.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.listitem_link_city_key)).getText().toString());
		}
		return out;
	}

	static List<String> stored() {
		List<String> out = new ArrayList<String>();
		for (LinkCityData c : FindCityTest.links()) {
			out.add(c.name);
		}
		return out;
	}

	static void touch(View v, int action, int rawY) {
		long t = SystemClock.uptimeMillis();
		// x is 1 and y is the given screen y; because the event is dispatched straight to the view
		// with no offset, its raw y is that same value.
		MotionEvent e = MotionEvent.obtain(t, t, action, 1, rawY, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Screen y of the middle of list row i. */
	static int rowY(Activity set, int i) {
		View row = ((ListView) set.findViewById(R.id.act_set_city_define)).getChildAt(i);
		int[] pos = new int[2];
		row.getLocationInWindow(pos);
		// The top of the row in the window plus half its height; for example, a row at 200 that is
		// 80 high gives 240.
		return pos[1] + row.getHeight() / 2;
	}

	/** Drags list row `from` by its handle and lets go over row `to` (-1: below the last row). */
	static void drag(Activity set, int from, int to) {
		ListView list = (ListView) set.findViewById(R.id.act_set_city_define);
		View handle = list.getChildAt(from).findViewById(R.id.listitem_link_city_drog);
		touch(handle, MotionEvent.ACTION_DOWN, rowY(set, from));
		waitFor(() -> true);
		int last = list.getChildCount() - 1;
		// For -1 the target is one row height below the middle of the last built row, which is
		// past the end of the list.
		int y = to < 0 ? rowY(set, last) + list.getChildAt(last).getHeight() : rowY(set, to);
		touch(handle, MotionEvent.ACTION_MOVE, y);
		// The up event lands at the same y as the move, which makes that y the drop point.
		touch(handle, MotionEvent.ACTION_UP, y);
	}

	/** Manage cities from the main screen: GPS row and links, drag to reorder (stored), delete, add, Back. */
	@Test
	public void manageCities() throws Exception {
		ActivityWeatherCycle main = linkCities("beijing", "shanghai", "guangzhou");
		main.findViewById(R.id.act_weather_cycle_add).performClick();
		ActivitySetCity set = startNext();
		assertEquals(Arrays.asList(set.getString(R.string.act_set_city_find_side_on), "北京", "上海", "广州"), rows(set));

		// Row 3 is 广州 and row 1 is 北京, since row 0 is the GPS row, so dropping over 北京 moves 广州 to
		// the front.
		drag(set, 3, 1);
		assertEquals(Arrays.asList("广州", "北京", "上海"), stored());
		assertEquals(Arrays.asList(set.getString(R.string.act_set_city_find_side_on), "广州", "北京", "上海"), rows(set));

		((ListView) set.findViewById(R.id.act_set_city_define)).getChildAt(3)
				.findViewById(R.id.listitem_link_city_del).performClick();
		// The delete click's confirmation is the newest window, so it is taken from the end of the
		// window list.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(set.getWindowManager())).getViews();
		View dialog = windows.get(windows.size() - 1);
		assertEquals("确定删除城市“上海”吗？", ((TextView) dialog.findViewById(R.id.window_delete_content)).getText().toString());
		dialog.findViewById(R.id.window_delete_layout_bar_ok).performClick();
		assertEquals(Arrays.asList("广州", "北京"), stored());
		// Three rows remain: the GPS row plus two links.
		assertEquals(3, rows(set).size());

		set.findViewById(R.id.act_set_city_new).performClick();
		assertEquals(ActivityFindCity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		set.onBackPressed();
		// Back starts the main screen with the first stored link, now 广州, as its city.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityWeatherCycle.class.getName(), back.getComponent().getClassName());
		assertEquals("101280101", back.getStringExtra("intent_key_city_id"));
		assertEquals("广州", back.getStringExtra("intent_key_city_name"));
	}

	/** Link order after a drag: let go below the last row the city goes last; over the GPS row it goes back. */
	@Test
	public void linkOrderAfterDrag() throws Exception {
		linkCities("beijing", "shanghai", "guangzhou");
		// Built directly instead of from the main screen, because the links are already in the
		// database.
		ActivitySetCity set = Robolectric.buildActivity(ActivitySetCity.class).setup().get();
		// Row 1, 北京, dropped below the last row moves to the end: stored order becomes 上海, 广州, 北京.
		drag(set, 1, -1);
		assertEquals(Arrays.asList("上海", "广州", "北京"), stored());
		// Row 2, now 广州, dropped over the GPS row leaves the stored order unchanged.
		drag(set, 2, 0);
		assertEquals(Arrays.asList("上海", "广州", "北京"), stored());
		assertEquals(Arrays.asList("上海", "广州", "北京"), rows(set).subList(1, 4));
	}

	/** A list longer than the screen: the dragged city still lands where it is let go. */
	@Test
	public void dragInLongList() throws Exception {
		ToolsDB db = new ToolsDB();
		db.openDB(RuntimeEnvironment.getApplication());
		String[] pids = {"101010100", "101020100", "101280101", "101280601", "101190101", "101190401",
				"101190201", "101280201", "101010200", "101010300", "101020200", "101020300", "101190402"};
		for (String pid : pids) {
			// The name comes from getCityByPID's first match, so every pid here must be found in
			// the city table.
			db.insertLinkCity(db.getCityByPID(pid).get(0).name, pid);
		}
		db.close();
		ActivitySetCity set = Robolectric.buildActivity(ActivitySetCity.class).setup().get();
		ListView list = (ListView) set.findViewById(R.id.act_set_city_define);
		waitFor(() -> list.getChildCount() > 0);
		// The list must build fewer row views than it has items; otherwise this test would not
		// cover a long list.
		assertTrue(list.getChildCount() < list.getCount());
		List<String> before = stored();
		drag(set, 3, 1);
		// Row 3 is stored index 2 because of the GPS row, and dropping it over row 1 moves it to
		// the front.
		before.add(0, before.remove(2));
		assertEquals(before, stored());
	}

	/** Locate me: with network location off, switching the GPS city on asks; "allow" opens the host's settings; back with it on, a host location becomes the GPS city and the widget follows it. */
	@Test
	public void locateMe() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Network location is turned off before anything starts, so switching on the GPS city has
		// to ask.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The widget exists before the city is linked, so the test can check at the end that it
		// follows the located city.
		int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_1x4.class, R.layout.widget_1x4);
		ActivityWeatherCycle main = linkCities("shanghai");
		main.findViewById(R.id.act_weather_cycle_add).performClick();
		ActivityController<ActivitySetCity> controller =
				Robolectric.buildActivity(ActivitySetCity.class, shadowOf(app).getNextStartedActivity()).setup();
		ActivitySetCity set = controller.get();
		// An alert is already showing when the screen opens; its negative button dismisses it
		// before the GPS switch is tried.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);

		((ListView) set.findViewById(R.id.act_set_city_define)).getChildAt(0)
				.findViewById(R.id.listitem_link_city_gps).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(set.getString(R.string.alert_provider_title), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Pausing and resuming acts as the return from the settings screen with the provider now
		// on, and row 0 then shows the find-side label.
		controller.pause().resume();
		assertEquals(set.getString(R.string.act_set_city_find_side), rows(set).get(0));

		// The location is sent only after the screen has registered for network updates, because
		// simulateLocation reaches only listeners that are already registered.
		waitFor(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.959);
		here.setLongitude(116.298);
		shadowOf(lm).simulateLocation(here);
		// These coordinates must resolve to 海淀 with pid 101010200, and both archive slot 0 and the
		// widget's stored city must take that pid.
		waitFor(() -> "海淀".equals(rows(set).get(0)));
		assertEquals("101010200", ToolsArchive.getIntance(app).getArchiveData(0));
		ToolsDB db = new ToolsDB();
		db.openDB(app);
		assertEquals("101010200", db.getWidget(widget).get(0).pid);
		db.close();
	}
}
