/*
 * Robolectric tests drive the 1x4 and 2x4 widget providers through the shadow AppWidgetManager.
 * Each test seeds linked cities into ToolsDB or settings into ToolsArchive, creates a widget, and
 * reads its rendered view back, comparing the shown text and drawable resource names with what the
 * database holds. setUp pins the default time zone so that the local clock reads 10 in every test,
 * and tearDown restores the zone captured when the test object was built. The helpers open a fresh
 * ToolsDB on each call and close it, so each read sees whatever the widget code has written by
 * then.
 */
package com.weather.Whole;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.Whole.model.ModelWeather;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.widget.Widget_1x4;
import com.weather.Whole.widget.Widget_2x4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {
	/**
	 * Read when JUnit builds the instance, which it does anew for each test, so this holds the
	 * default zone from before setUp changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;
	private AppWidgetManager wm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wm = AppWidgetManager.getInstance(app);
		atHour(10);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Sets the default time zone so that the local clock shows the given hour now. */
	static void atHour(int hour) {
		// The hours between the UTC clock and the wanted local hour. For example, UTC 03 with hour
		// 10 gives 7, so GMT+7; UTC 23 with hour 10 gives -13, which is wrapped to +11. %+d always
		// prints the sign, which the GMT custom-zone form needs.
		int off = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", off < -12 ? off + 24 : off)));
	}

	static ToolsDB db(Context context) {
		ToolsDB db = new ToolsDB();
		db.openDB(context);
		return db;
	}

	/**
	 * Null until a forecast row for pid exists, which is why the tests poll it with waitFor. The
	 * finally closes the connection even if the read throws.
	 */
	static WeatherData weather(Context context, String pid) {
		ToolsDB db = db(context);
		try {
			return db.getWeather(pid, 0);
		} finally {
			db.close();
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Maps the ImageView's drawable back to the resource it was loaded from and returns that
	 * resource's entry name, so assertions compare names such as a4_00 rather than generated ids.
	 */
	private String image(View root, int id) {
		return app.getResources().getResourceEntryName(shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Arguments come as name, pid pairs in link order; an odd count throws on the missing pid.
	 */
	private void link(String... namePids) {
		ToolsDB db = db(app);
		for (int i = 0; i < namePids.length; i += 2) {
			db.insertLinkCity(namePids[i], namePids[i + 1]);
		}
		db.close();
	}

	/**
	 * The pid stored for the widget, which is how a test sees the city the widget switched to.
	 */
	private String widgetPid(int id) {
		ToolsDB db = db(app);
		try {
			return db.getWidget(id).get(0).pid;
		} finally {
			db.close();
		}
	}

	@Test // a new 1x4 widget shows the first linked city; the alarm's update stores its forecast and redraws it
	public void widget1x4ShowsFirstLinkedCityAndAlarmRedrawsIt() {
		link("上海", "101020100", "广州", "101280101");
		// Creating the widget runs the provider's update, so the first linked city, 上海, is on
		// screen at once, before any forecast exists.
		int id = shadowOf(wm).createWidget(Widget_1x4.class, R.layout.widget_1x4);
		View v = shadowOf(wm).getViewFor(id);
		assertEquals("上海", text(v, R.id.widget_1x4_2));
		// With no forecast drawn yet, the background is expected to be exactly a4_00; after the
		// alarm, only the a4_ prefix is checked.
		assertEquals("a4_00", image(v, R.id.widget_1x4_bg));
		// Waits for the forecast fetched on creation to be stored, then fires the alarm the
		// provider scheduled.
		waitFor(() -> weather(app, "101020100") != null);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		waitFor(() -> text(v, R.id.widget_1x4_3).length() > 0);
		// The expected text comes from the stored forecast as parsed by ModelWeather rather than
		// from fixed values, so the test holds whatever the server answered.
		ModelWeather w = ModelWeather.load(app, weather(app, "101020100").info);
		assertEquals(w.getTemp(), text(v, R.id.widget_1x4_3));
		assertEquals(w.getWeather(), text(v, R.id.widget_1x4_4));
		assertEquals("上海", text(v, R.id.widget_1x4_2));
		assertTrue(image(v, R.id.widget_1x4_bg).startsWith("a4_"));
	}

	@Test // the 2x4 widget shows the clock; its city button cycles linked cities then the GPS city; a tap opens that city
	public void widget2x4SwitchesCityAndOpensIt() throws Exception {
		link("上海", "101020100", "广州", "101280101");
		// Reading the clock on both sides of createWidget lets the check pass when the minute
		// changes during creation.
		Calendar before = Calendar.getInstance();
		int id = shadowOf(wm).createWidget(Widget_2x4.class, R.layout.widget_2x4);
		Calendar after = Calendar.getInstance();
		View v = shadowOf(wm).getViewFor(id);
		String clock = "";
		for (int digit : new int[] {R.id.widget_2x4_time_1, R.id.widget_2x4_time_2, R.id.widget_2x4_time_3, R.id.widget_2x4_time_4}) {
			// Each digit view's drawable is named clock_digit_N, and the four N values join into
			// HHMM. For example, 09:05 gives 0905, matching %tH%<tM, where %< reuses the same
			// Calendar.
			clock += image(v, digit).replace("clock_digit_", "");
		}
		assertTrue(clock, clock.equals(String.format("%tH%<tM", before)) || clock.equals(String.format("%tH%<tM", after)));
		assertEquals("上海", text(v, R.id.widget_2x4_position));
		v.findViewById(R.id.widget_2x4_down_1).performClick();
		waitFor(() -> text(v, R.id.widget_2x4_position).equals("广州"));
		assertEquals("101280101", widgetPid(id));
		v.findViewById(R.id.widget_2x4_down_2).performClick();
		ActivityWeatherCycle cycle = startNext();
		waitFor(() -> text(cycle.getWindow().getDecorView(), R.id.act_weather_cycle_title).equals("广州"));
		v.findViewById(R.id.widget_2x4_down_1).performClick();
		// After the last linked city the cycle reaches 北京, then wraps back to the first linked
		// city.
		waitFor(() -> text(v, R.id.widget_2x4_position).equals("北京"));
		v.findViewById(R.id.widget_2x4_down_1).performClick();
		waitFor(() -> text(v, R.id.widget_2x4_position).equals("上海"));
	}

	@Test // two widgets redrawn together: one whose stored forecast does not load shows none of the other's
	public void widgetsDrawnTogetherKeepTheirOwnData() {
		link("上海", "101020100");
		int first = shadowOf(wm).createWidget(Widget_1x4.class, R.layout.widget_1x4);
		waitFor(() -> weather(app, "101020100") != null);
		int second = shadowOf(wm).createWidget(Widget_1x4.class, R.layout.widget_1x4);
		ToolsDB db = db(app);
		// Stores a forecast row whose info is {} for a second pid and points the second widget at
		// it, so its stored forecast does not load.
		db.insertWeather(System.currentTimeMillis(), "101280101", 0, "{}");
		db.updateWidget(second, "101280101");
		db.close();
		// The broadcast goes straight to a new provider instance. The asserts follow without
		// waitFor, so both widgets are expected to be redrawn within onReceive.
		new Widget_1x4().onReceive(app, new Intent("com.weather.Whole.updatewidget"));
		assertTrue(text(shadowOf(wm).getViewFor(first), R.id.widget_1x4_3).length() > 0);
		// The view must be empty rather than show the first widget's temperature, so data from the
		// widget drawn before does not carry over.
		assertEquals("", text(shadowOf(wm).getViewFor(second), R.id.widget_1x4_3));
	}

	@Test // with no linked city a new widget takes the GPS city, or Beijing when GPS is off
	public void widgetWithoutLinkedCityTakesGpsCity() {
		ToolsArchive archive = ToolsArchive.getIntance(app);
		// Archive slot 0 is given a pid while no city is linked; the new widget is expected to
		// show that city.
		archive.setArchiveData(0, "101280101");
		int gps = shadowOf(wm).createWidget(Widget_1x4.class, R.layout.widget_1x4);
		assertEquals("广州", text(shadowOf(wm).getViewFor(gps), R.id.widget_1x4_2));
		// After slot 2 is set false, a new widget is expected to show 北京 instead.
		archive.setArchiveData(2, false);
		int none = shadowOf(wm).createWidget(Widget_2x4.class, R.layout.widget_2x4);
		assertEquals("北京", text(shadowOf(wm).getViewFor(none), R.id.widget_2x4_position));
	}
}
