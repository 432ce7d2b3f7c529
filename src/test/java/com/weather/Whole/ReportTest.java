/*
 * Opens ActivityReport with the extras of a weather tip (source 3, city name and id, title and
 * text) and works its dialog window, which is found among the window manager shadow's views by its
 * head view. One test checks the texts shown, then Enter opening the city on ActivityWeatherCycle,
 * then OK starting an SMS send of "title,text" and finishing the report. The other checks that
 * Back cancels a notification posted with id 3.
 */
package com.weather.Whole;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.weather.Whole.tools.ToolsDB;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTest {
	private static final String TITLE = "广州今日有大雨", TEXT = "有大雨，出门请带伞，路面湿滑请慢行。";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private ActivityReport open() {
		Intent tip = new Intent(app, ActivityReport.class).putExtra("intent_key_activity_src", 3)
				.putExtra("intent_key_city_name", "广州").putExtra("intent_key_city_id", "101280101")
				.putExtra("intent_key_activity_param_1", TITLE).putExtra("intent_key_activity_param_2", TEXT);
		// setup takes the activity through create, start and resume, so its dialog window exists
		// when open returns.
		return Robolectric.buildActivity(ActivityReport.class, tip).setup().get();
	}

	private static View dialog(ActivityReport report) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(report.getWindowManager())).getViews()) {
			if (v.findViewById(R.id.window_report_head) != null) {
				return v;
			}
		}
		return null;
	}

	@Test // the report shows the tip; Enter opens its city on the main screen; OK hands "title,text" to the SMS app
	public void reportShowsTipOpensCityAndSharesBySms() throws Exception {
		ToolsDB db = WidgetTest.db(app);
		// Shanghai is linked first, so the title check shows that the main screen opened the
		// report's city and not simply the first link.
		db.insertLinkCity("上海", "101020100");
		db.insertLinkCity("广州", "101280101");
		db.close();
		ActivityReport report = open();
		View root = dialog(report);
		// texts returns the dialog's texts in view order: header, title, text, then the two bar
		// labels.
		assertEquals(Arrays.asList(app.getString(R.string.tip_weather), TITLE, TEXT, app.getString(R.string.menu_sms), app.getString(R.string.menu_cycle)), texts(root));
		root.findViewById(R.id.window_report_layout_bar_enter).performClick();
		ActivityWeatherCycle cycle = startNext();
		waitFor(() -> WidgetTest.text(cycle.getWindow().getDecorView(), R.id.act_weather_cycle_title).equals("广州"));
		// The dialog is still in use after Enter, because OK is clicked on the same root view.
		root.findViewById(R.id.window_report_layout_bar_ok).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		assertEquals(TITLE + "," + TEXT, sms.getStringExtra("sms_body"));
		assertTrue(report.isFinishing());
	}

	@Test // Back closes the report and cancels the tip's notification
	public void backCancelsTipNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification with id 3 is posted before the report opens; after Back the manager must
		// hold none.
		manager.notify(3, new Notification());
		ActivityReport report = open();
		dialog(report).findViewById(R.id.window_report_layout_bar_Back).performClick();
		assertEquals(0, shadowOf(manager).size());
		assertTrue(report.isFinishing());
	}
}
