/*
 * Drives the city finder through Robolectric. Small helpers read the names in the finder's grid,
 * click an entry by name and read the linked cities back from the database. The tests use them to
 * check hot cities, keyword search, drill-down, the intent sent on a pick, widget binding and the
 * level computed from a city id. The finder is reached two ways: from a launcher start with no
 * city linked, taken with the inherited startNext, or built directly with a widget id extra. links
 * opens and closes its own ToolsDB on each call, so it sees whatever the finder has stored by
 * then.
 */
package com.weather.Whole;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.weather.Whole.model.CityBase;
import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.service.ServiceUpdateWeather;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.widget.Widget_1x4;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindCityTest extends AppTest {

	/**
	 * Casts each adapter item to CityBase and collects its name in adapter order, so list equality
	 * checks both the content and the order of the grid.
	 */
	static List<String> grid(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.act_find_city_grid);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((CityBase) grid.getAdapter().getItem(i)).name);
		}
		return out;
	}

	/**
	 * The position is looked up by name in the grid's current contents, so callers must only pick
	 * a name the grid shows at that moment.
	 */
	static void pick(Activity a, String name) {
		GridView grid = (GridView) a.findViewById(R.id.act_find_city_grid);
		int i = grid(a).indexOf(name);
		grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
	}

	/**
	 * The tests treat the result of getLinkCity(null) as the full set of linked cities; the
	 * database is closed before the list is returned.
	 */
	static ArrayList<LinkCityData> links() {
		ToolsDB db = new ToolsDB();
		db.openDB(RuntimeEnvironment.getApplication());
		ArrayList<LinkCityData> ret = db.getLinkCity(null);
		db.close();
		return ret;
	}

	/** First start: hot cities, search by pinyin and name, drill down by level, pick links once and opens the city. */
	@Test
	public void findAndPickCity() throws Exception {
		// The app starts from its launch intent with nothing linked, and the finder it opens is
		// then taken with startNext.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(ActivityWeatherCycle.class, launch).setup();
		ActivityFindCity find = startNext();
		// With an empty key the grid holds the hot cities, laid out in four columns.
		assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "南京", "苏州"), grid(find));
		assertEquals(4, ((GridView) find.findViewById(R.id.act_find_city_grid)).getNumColumns());

		EditText key = (EditText) find.findViewById(R.id.act_find_city_key);
		// The pinyin key narrows the grid to one match, while a province name lists that
		// province's cities and the grid drops to a single column.
		key.setText("su");
		assertEquals(Arrays.asList("苏州"), grid(find));
		key.setText("广东");
		assertEquals(Arrays.asList("广州", "番禺", "从化", "深圳", "韶关"), grid(find));
		waitFor(() -> true);
		assertEquals(1, ((GridView) find.findViewById(R.id.act_find_city_grid)).getNumColumns());

		// The key is cleared first so 北京 is back among the hot cities and can be picked; picking
		// it drills down to its districts.
		key.setText("");
		pick(find, "北京");
		assertEquals(Arrays.asList("北京", "海淀", "朝阳", "丰台"), grid(find));
		key.setText("");
		// Picking a prefecture city writes its name into the key and lists it together with its
		// counties.
		pick(find, "广州");
		assertEquals("广州", key.getText().toString());
		assertEquals(Arrays.asList("广州", "番禺", "从化"), grid(find));

		// Picking a county opens the main screen with name, id and source extras. Picking the same
		// county again must not add a second link, so exactly one link remains.
		pick(find, "番禺");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityWeatherCycle.class.getName(), next.getComponent().getClassName());
		assertEquals("番禺", next.getStringExtra("intent_key_city_name"));
		assertEquals("101280102", next.getStringExtra("intent_key_city_id"));
		assertEquals("ActivityFindCity", next.getStringExtra("intent_key_activity_src"));
		pick(find, "番禺");
		assertEquals(1, links().size());
		assertEquals("101280102", links().get(0).pid);
	}

	/** Started for a widget, the pick binds the widget and starts the update instead of opening the city. */
	@Test
	public void pickForWidget() {
		Application app = RuntimeEnvironment.getApplication();
		// Creates a 1x4 widget in the shadow widget manager, then clears broadcasts so only those
		// caused by the pick are scanned below.
		int wid = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_1x4.class, R.layout.widget_1x4);
		shadowOf(app).clearBroadcastIntents();
		Intent intent = new Intent(app, ActivityFindCity.class).putExtra("intent_key_widget_id", wid);
		ActivityFindCity find = Robolectric.buildActivity(ActivityFindCity.class, intent).setup().get();
		((EditText) find.findViewById(R.id.act_find_city_key)).setText("haidian");
		pick(find, "海淀");
		ToolsDB db = new ToolsDB();
		db.openDB(app);
		// The pick stores the city under the widget id and starts no activity; one of the recorded
		// broadcasts must target ServiceUpdateWeather.
		assertEquals("101010200", db.getWidget(wid).get(0).pid);
		db.close();
		assertNull(shadowOf(app).getNextStartedActivity());
		boolean update = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			update |= new ComponentName(app, ServiceUpdateWeather.class).equals(sent.getComponent());
		}
		assertTrue(update);
	}

	/** City level from the id: 0 municipality, 1 its district, 2/3 prefecture city, 4 county, 5 malformed. */
	@Test
	public void cityLevel() {
		assertEquals(0, ToolUtils.getCityLevel("101010100"));
		assertEquals(1, ToolUtils.getCityLevel("101010200"));
		assertEquals(2, ToolUtils.getCityLevel("101280101"));
		assertEquals(3, ToolUtils.getCityLevel("101280601"));
		assertEquals(4, ToolUtils.getCityLevel("101280102"));
		// Both bad inputs, a too-short id and null, return the malformed level rather than
		// throwing.
		assertEquals(5, ToolUtils.getCityLevel("1012801"));
		assertEquals(5, ToolUtils.getCityLevel(null));
	}
}
