/*
 * Tests the periodic widget update: the minute alarm scheduled at app start, which cities the
 * alarm fetches again, and which broadcasts restart the alarm. The alarm is watched through
 * Robolectric's ShadowAlarmManager, and the database is seeded with WidgetTest's helpers before
 * the alarm fires.
 */
package com.weather.Whole;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.weather.Whole.service.ServiceUpdateWeather;
import com.weather.Whole.tools.ToolsDB;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundUpdateTest extends AppTest {
	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test // the app's start schedules the minute alarm to ServiceUpdateWeather; its first run finds no widget and cancels it
	public void appStartSchedulesAlarmThatStopsWithoutWidgets() {
		// The alarm already exists before any looper run, having been set while the application
		// started.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60000, alarm.getIntervalMs());
		assertEquals(ServiceUpdateWeather.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		ShadowLooper.idleMainLooper();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test // the alarm refetches a widget city stored over 30 minutes ago and keeps a fresher one
	public void alarmRefetchesOnlyStaleWidgetCities() {
		ToolsDB db = WidgetTest.db(app);
		long now = System.currentTimeMillis();
		// Each city gets a widget row and a type-0 weather row; only the weather rows' ages
		// differ.
		db.insertWidget(1, 0, 0L, "101020100");
		db.insertWidget(2, 1, 0L, "101280101");
		// 10 minutes old is inside the 30-minute window and 31 minutes is outside, so only the
		// second city should be fetched again.
		db.insertWeather(now - 10 * 60000, "101020100", 0, "old");
		db.insertWeather(now - 31 * 60000, "101280101", 0, "old");
		db.close();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// The fetch is asynchronous, so the test waits for the stale city's text to change; after
		// that, the fresh city's text must still be the seeded one.
		waitFor(() -> !"old".equals(WidgetTest.weather(app, "101280101").info));
		assertEquals("old", WidgetTest.weather(app, "101020100").info);
	}

	@Test // with widgets, a time change or a connectivity broadcast that reports a network restarts the alarm
	public void timeAndNetworkChangesRestartAlarm() {
		// Lets the start-up run cancel the alarm first, so the checks below start with no alarm.
		ShadowLooper.idleMainLooper();
		ToolsDB db = WidgetTest.db(app);
		db.insertWidget(1, 0, 0L, "101020100");
		db.close();
		// Without EXTRA_NO_CONNECTIVITY set to false the broadcast does not count as a network, so
		// the alarm stays off.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNull(alarms.peekNextScheduledAlarm());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		ShadowLooper.idleMainLooper();
		// getNextScheduledAlarm removes the alarm it returns, so the time-change check below
		// passes only if that broadcast schedules it again.
		assertNotNull(alarms.getNextScheduledAlarm());
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		ShadowLooper.idleMainLooper();
		assertNotNull(alarms.getNextScheduledAlarm());
	}
}
