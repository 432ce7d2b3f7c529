/*
 * Tests the daily weather tips that are posted as notifications when the user unlocks the device.
 * It sets the clock through WidgetTest.atHour, switches reporting on from the main screen, and
 * edits the cached forecast so both tip rules fire. It then checks the time gate, the once-a-day
 * limit, the notification texts and the intent a tip opens.
 */
package com.weather.Whole;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.weather.Whole.tools.ToolsDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DailyTipTest extends AppTest {
	/**
	 * The default zone at construction is put back in tearDown, so zone changes made during a test
	 * do not reach later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts at noon, after the 05:00 gate.
		WidgetTest.atHour(12);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test // with the report switch on, the first USER_PRESENT after 05:00 posts the city's tips once a day; a tip opens the friend panel
	public void reportSwitchPostsTipsOnceADay() throws Exception {
		ToolsDB db = WidgetTest.db(app);
		db.insertLinkCity("上海", "101020100");
		ActivityWeatherCycle cycle = Robolectric.buildActivity(ActivityWeatherCycle.class).setup().get();
		// Waits until the first page's adapter exists before pressing the switch.
		waitFor(() -> cycle.getAdapter(0) != null);
		cycle.findViewById(R.id.act_weather_friend_switch).performClick();
		// Edits the cached type-0 row of 101010100 in place.
		JSONObject info = new JSONObject(db.getWeather("101010100", 0).info);
		for (int i = 1; i <= 2; i++) {
			// Days 1 and 2 get a 25 to 10 degree range and heavy rain; 25 - 10 = 15 gives the
			// temperature-difference title checked below.
			info.getJSONObject("weatherinfo").put("temp" + i, "25℃~10℃").put("weather" + i, "大雨");
		}
		db.updateWeather(System.currentTimeMillis(), "101010100", 0, info.toString());
		db.close();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager nm = shadowOf(manager);
		// At 03:00, before the 05:00 gate, an unlock posts nothing.
		WidgetTest.atHour(3);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertEquals(0, nm.size());
		WidgetTest.atHour(12);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		// At noon both tips are posted, the temperature difference first and the rain second.
		assertEquals(2, nm.size());
		assertEquals("北京今日温差15℃", shadowOf(nm.getNotification(0)).getContentTitle());
		assertEquals(app.getString(R.string.tip_weather_info_content_1), shadowOf(nm.getNotification(0)).getContentText());
		Notification rain = nm.getNotification(1);
		assertEquals("北京今日有大雨", shadowOf(rain).getContentTitle());
		assertEquals(app.getResources().getStringArray(R.array.weather_image_tips)[8], shadowOf(rain).getContentText());
		Intent open = shadowOf(rain.contentIntent).getSavedIntent();
		assertEquals(ActivityWeatherCycle.class.getName(), open.getComponent().getClassName());
		assertEquals("ServiceReportWeather", open.getStringExtra("intent_key_activity_src"));
		assertEquals("101010100", open.getStringExtra("intent_key_city_id"));
		// Clearing first makes the count below show whether a second post happened on the same
		// day.
		manager.cancelAll();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertEquals(0, nm.size());
		ActivityWeatherCycle opened = Robolectric.buildActivity(ActivityWeatherCycle.class, open).setup().get();
		// Runs the looper one second ahead, so the opened screen's delayed work has happened
		// before the check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(opened.isCloseFriend());
	}
}
