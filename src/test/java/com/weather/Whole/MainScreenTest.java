/*
 * Tests the main weather screen with two linked cities. Before each test the archive setting is
 * fixed and both cities are inserted through one ToolsDB, which stays open for the test and is
 * closed after it. Helpers launch the screen, idle the main looper, read private fields by
 * reflection, read TextView text and store cached forecasts. Tests that store a cache before
 * launching make the screen start from stored rows. The server-down test stops the shared server
 * and restarts it in finally, so later tests can still fetch.
 */
package com.weather.Whole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.Whole.ani.Rotate3dAnimation;
import com.weather.Whole.model.ModelWeather;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.view.ViewGallery;
import com.weather.Whole.view.ViewPageBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen from the launcher with 北京 and 上海 linked. View Animations (the detail flip,
 * the friend panel) need no drawing here: Robolectric's ShadowView steps a started Animation on
 * Choreographer callbacks, and with the Choreographer unpaused (its default) idling the main
 * looper runs those frames and advances the clock with them, so one idle ends a whole flip.
 */
public class MainScreenTest extends AppTest {
	/**
	 * Ids of the two linked cities; insertion order puts BJ on page 0 and SH on page 1.
	 */
	static final String BJ = "101010100", SH = "101020100";
	Application app;
	/**
	 * Opened in linkCities and closed in restore; tests read and write it while the activity runs.
	 */
	ToolsDB db;

	@Before
	public void linkCities() {
		app = RuntimeEnvironment.getApplication();
		// setArchiveData(2, false) is applied before any launch, so every test starts with the
		// same stored setting.
		ToolsArchive.getIntance(app).setArchiveData(2, false);
		db = new ToolsDB();
		db.openDB(app);
		db.insertLinkCity("北京", BJ);
		db.insertLinkCity("上海", SH);
	}

	@After
	public void restore() {
		db.close();
	}

	ActivityWeatherCycle launch() {
		// Builds ActivityWeatherCycle directly but with the package's launch intent, so the action
		// and categories match a launcher start.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(ActivityWeatherCycle.class, launch).setup().get();
	}

	static void idle(long ms) {
		// Advances the main looper by ms of simulated time, running posted frames and delayed
		// messages that fall due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Object field(Object o, String name) throws Exception {
		// Given a Class, the static field is read with f.get(null); given an instance, that
		// object's field is read. Only fields declared on that exact class are found.
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A fresh cached forecast for pid dated daysAgo back, shaped as NetRuning stores it (temp n = "n℃~0℃"). */
	void cache(String pid, String city, int daysAgo, String pubtime, String sktime) throws Exception {
		Calendar c = Calendar.getInstance();
		// Moves the date back daysAgo days: 0 gives today's date_y, and 2 dates the forecast two
		// days back.
		c.add(Calendar.DAY_OF_YEAR, -daysAgo);
		JSONObject w = new JSONObject().put("city", city).put("cityid", pid).put("pubtime", pubtime).put("sktime", sktime)
				.put("sktq", "3").put("date_y", new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime()));
		// Day i gets temp "i℃~0℃", so the maximum identifies the day: day 4 reads 4℃~0℃.
		for (int i = 1; i <= 6; i++) {
			w.put("temp" + i, i + "℃~0℃").put("weather" + i, "晴").put("wind" + i, "微风");
		}
		// The row's stored time is always now, so only date_y makes the cached data old.
		db.insertWeather(System.currentTimeMillis(), pid, 0, new JSONObject().put("weatherinfo", w).toString());
	}

	@Test
	public void citiesLoadPageByPage() throws Exception {
		ActivityWeatherCycle a = launch();
		// Waiting for page 1's adapter means both cities have loaded, so SH must have a stored
		// row.
		waitFor(() -> a.getAdapter(1) != null);
		assertEquals("北京", text(a, R.id.act_weather_cycle_title));
		assertTrue(text(a, R.id.act_weather_cycle_time).matches("\\d+月\\d+日 \\d\\d:\\d\\d 更新"));
		assertNotNull(db.getWeather(SH, 0));
		ViewGallery gallery = a.findViewById(R.id.act_weather_cycle_gallery);
		assertEquals(2, gallery.getCount());
		// Selecting page 1 and idling lets the selection update the title, page bar and
		// foreground.
		gallery.setSelection(1);
		idle(100);
		ModelWeather sh = a.getAdapter(1).getData();
		assertEquals("上海", text(a, R.id.act_weather_cycle_title));
		assertEquals(1, ((ViewPageBar) a.findViewById(R.id.act_weather_cycle_page_bar)).getIndex());
		assertTrue(texts(gallery.getSelectedView()).contains(sh.getTemp(1)));
		// The weather's image index picks the expected style from N_ARRAY_WEATHER_ANI_STYLE, which
		// is compared with the foreground's private nStyle field.
		int kind = ToolUtils.getWeatherImageIndex(a, sh.getWeather());
		assertEquals(Config.N_ARRAY_WEATHER_ANI_STYLE[kind], field(a.findViewById(R.id.act_weather_cycle_fg), "nStyle"));
	}

	@Test
	public void refreshButtonAndMenuReloadFetchAgain() {
		ActivityWeatherCycle a = launch();
		waitFor(() -> a.getAdapter(1) != null);
		// Pass 0 uses the refresh button and pass 1 the menu item. Each pass idles 60 s first,
		// then waits for a later stored update time and for the refresh button to be visible
		// again.
		for (int i = 0; i < 2; i++) {
			idle(60000);
			long before = db.getWeather(BJ, 0).updateTime;
			if (i == 0) {
				a.findViewById(R.id.act_weather_cycle_refresh).performClick();
			} else {
				a.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 4));
			}
			waitFor(() -> db.getWeather(BJ, 0).updateTime > before && a.findViewById(R.id.act_weather_cycle_refresh).getVisibility() == View.VISIBLE);
			assertTrue(text(a, R.id.act_weather_cycle_time).endsWith(" 更新"));
		}
	}

	@Test
	public void detailOpensAndClosesByMenuAndTap() {
		ActivityWeatherCycle a = launch();
		waitFor(() -> a.getAdapter(1) != null);
		View cycle = a.findViewById(R.id.act_weather_cycle_layout_main), detail = a.findViewById(R.id.act_weather_main_layout_main);
		// The menu starts a Rotate3dAnimation on the cycle layout; the detail stays GONE until
		// idling runs the flip.
		a.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		assertTrue(cycle.getAnimation() instanceof Rotate3dAnimation);
		assertEquals(View.GONE, detail.getVisibility());
		idle(100);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals(View.GONE, cycle.getVisibility());
		assertEquals("北京", text(a, R.id.act_weather_main_title));
		ListView list = a.findViewById(R.id.act_weather_main_other);
		// Current data gives eight detail rows: row 0 shows the wind force, and tapping row 1's
		// icon shows the UV tip.
		assertEquals(8, list.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.act_weather_main_other_empty).getVisibility());
		assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("风力", a.getAdapter(0).getData().getValue("fl"))));
		View uv = list.getChildAt(1);
		uv.findViewById(R.id.listitem_weather_main_icon).performClick();
		String tip = ((TextView) uv.findViewById(R.id.listitem_weather_main_content)).getText().toString();
		assertTrue(tip.startsWith("紫外线辐射" + a.getAdapter(0).getData().getValue("紫外线指数")));
		// The detail closes when tapped, reopens from a click on the selected gallery item, and
		// closes again through Menu.FIRST.
		detail.performClick();
		idle(1000);
		assertEquals(View.VISIBLE, cycle.getVisibility());
		ViewGallery gallery = a.findViewById(R.id.act_weather_cycle_gallery);
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		idle(1000);
		assertEquals(View.VISIBLE, detail.getVisibility());
		a.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
		idle(1000);
		assertEquals(View.VISIBLE, cycle.getVisibility());
		assertEquals(View.GONE, detail.getVisibility());
	}

	@Test
	public void detailShowsEmptyViewForOldDataUntilRefreshed() throws Exception {
		// The forecast is dated 2 days back but its row time is fresh. The page still loads, yet
		// the detail list is empty behind its empty view, and clicking that view refetches until
		// eight rows appear.
		cache(BJ, "北京", 2, "2020-01-02 08:00", "09:00");
		ActivityWeatherCycle a = launch();
		assertNotNull(a.getAdapter(0));
		a.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		idle(1000);
		View empty = a.findViewById(R.id.act_weather_main_other_empty);
		ListView list = a.findViewById(R.id.act_weather_main_other);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.performClick();
		waitFor(() -> list.getCount() == 8);
		assertEquals(View.GONE, empty.getVisibility());
	}

	/** A cached copy younger than 30 minutes is shown as it is and keeps its stored time. */
	@Test
	public void cachedCopyKeepsItsTime() throws Exception {
		cache(BJ, "北京", 0, "2020-01-02 08:00", "09:00");
		// Backdates the row by 20 minutes. The launch must leave updateTime unchanged, showing the
		// copy was used as stored.
		long stored = System.currentTimeMillis() - 20 * 60 * 1000;
		db.updateWeather(stored, BJ, 0, db.getWeather(BJ, 0).info);
		ActivityWeatherCycle a = launch();
		assertNotNull(a.getAdapter(0));
		assertEquals(stored, db.getWeather(BJ, 0).updateTime);
	}

	@Test
	public void serverDownKeepsCachedCopyAndToastsNoNetwork() throws Exception {
		ActivityWeatherCycle a = launch();
		waitFor(() -> a.getAdapter(1) != null);
		// With the server stopped, refresh shows the no-network toast while page 0 keeps its data,
		// and a second launch still shows the cached city.
		server.stop();
		try {
			ShadowToast.reset();
			a.findViewById(R.id.act_weather_cycle_refresh).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(app.getString(R.string.app_nohave_net), ShadowToast.getTextOfLatestToast());
			assertEquals("北京", a.getAdapter(0).getData().getCity());
			ActivityWeatherCycle again = launch();
			assertNotNull(again.getAdapter(0));
			assertEquals("北京", text(again, R.id.act_weather_cycle_title));
		} finally {
			// startServer in finally brings the shared server back even when an assertion fails.
			startServer();
		}
	}

	@Test
	public void smsMenuHandsForecastTextToSmsApp() {
		ActivityWeatherCycle a = launch();
		waitFor(() -> a.getAdapter(1) != null);
		ModelWeather bj = a.getAdapter(0).getData();
		a.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 7));
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		// In the cycle view the body lists three days, each as "date, weather, temp; ". Once the
		// detail is open, the single-day template is used instead.
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			days.append(bj.getDate(i) + ", " + bj.getWeather(i) + ", " + bj.getTemp(i) + "; ");
		}
		assertEquals(a.getString(R.string.send_weather_sms_cycle, "北京", days.toString()), sms.getStringExtra("sms_body"));
		a.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		idle(1000);
		a.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 7));
		assertEquals(a.getString(R.string.send_weather_sms_main, "北京", bj.getDate(), bj.getWeather(), bj.getTemp(), bj.getWind()),
				shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
	}

	@Test
	public void sendContentDaysFollowDataAge() throws Exception {
		// Data 0, 3 and 6 days old. Today's data sends three days. For data 3 days old, today is
		// temp4, so two days (temp4 and temp5) are sent and temp3 is not. For 6 days old nothing
		// is left, so getSendContent returns null and shows the error toast.
		db.insertLinkCity("广州", "101280101");
		cache(BJ, "北京", 0, "2020-01-02 08:00", "09:00");
		cache(SH, "上海", 3, "2020-01-02 08:00", "09:00");
		cache("101280101", "广州", 6, "2020-01-02 08:00", "09:00");
		ActivityWeatherCycle a = launch();
		// split with limit -1 keeps the empty tail, so length - 1 counts the "; " separators, one
		// per day.
		assertEquals(3, a.getSendContent(0).split("; ", -1).length - 1);
		String old = a.getSendContent(1);
		assertEquals(2, old.split("; ", -1).length - 1);
		assertTrue(old.contains("4℃~0℃") && !old.contains("3℃~0℃"));
		ShadowToast.reset();
		assertNull(a.getSendContent(2));
		assertEquals(app.getString(R.string.send_weather_sms_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateTimeTakesTodayWhenLiveTimeIsBeforePublishTime() throws Exception {
		db.insertLinkCity("广州", "101280101");
		// BJ's live time 07:05 is before its 18:00 publish time, so the label uses today's date.
		// SH's 09:30 is after 08:00 and keeps the publish date 1月2日. 广州's pubtime has no clock
		// part, so its label is empty.
		cache(BJ, "北京", 0, "2020-01-02 18:00", "07:05");
		cache(SH, "上海", 0, "2020-01-02 08:00", "09:30");
		cache("101280101", "广州", 0, "2020-01-02", "09:30");
		ActivityWeatherCycle a = launch();
		ViewGallery gallery = a.findViewById(R.id.act_weather_cycle_gallery);
		assertEquals(new SimpleDateFormat("M月d日").format(new Date(System.currentTimeMillis())) + " 07:05 更新", text(a, R.id.act_weather_cycle_time));
		gallery.setSelection(1);
		idle(100);
		assertEquals("1月2日 09:30 更新", text(a, R.id.act_weather_cycle_time));
		gallery.setSelection(2);
		idle(100);
		assertEquals("", text(a, R.id.act_weather_cycle_time));
	}

	@Test
	public void friendPanelOpensByMenuAndClosesByTap() throws Exception {
		ActivityWeatherCycle a = launch();
		waitFor(() -> a.getAdapter(1) != null);
		FrameLayout panel = a.findViewById(R.id.act_weather_friend_layout_main);
		// The menu raises the panel to N_FRIEND_LAYOUT_UP, read by reflection; opening the detail
		// while the panel is up leaves the detail GONE.
		a.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 5));
		idle(1000);
		assertEquals(field(ActivityWeatherCycle.class, "N_FRIEND_LAYOUT_UP"), ((FrameLayout.LayoutParams) panel.getLayoutParams()).topMargin);
		a.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		idle(1000);
		assertEquals(View.GONE, a.findViewById(R.id.act_weather_main_layout_main).getVisibility());
		View bar = a.findViewById(R.id.act_weather_cycle_time);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same instant on the time bar form a tap, which lowers the panel
		// to N_FRIEND_LAYOUT_DOWN and marks it closed.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(1000);
		assertEquals(field(ActivityWeatherCycle.class, "N_FRIEND_LAYOUT_DOWN"), ((FrameLayout.LayoutParams) panel.getLayoutParams()).topMargin);
		assertTrue(a.isCloseFriend());
	}

	@Test
	public void friendPanelReportSwitchAddCallDelete() {
		// Registered before launch so the picked contacts URI resolves to Contacts below.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityWeatherCycle a = launch();
		waitFor(() -> a.getAdapter(1) != null);
		a.openFriend();
		idle(1000);
		View report = a.findViewById(R.id.act_weather_friend_switch);
		// The report switch adds a flag=1 friend row for BJ, and the list then shows a single row.
		report.performClick();
		assertEquals(1, db.getFriend("_posID=" + BJ + " AND flag=1").size());
		ListView list = a.findViewById(R.id.act_weather_friend_list);
		assertEquals(1, list.getCount());
		// Row 0 starts a picker for a result. The returned row adds a contact, and that contact's
		// call button dials the number Contacts returns.
		list.getChildAt(0).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
		idle(100);
		assertEquals(2, list.getCount());
		assertTrue(texts(list.getChildAt(0)).contains("张三"));
		list.getChildAt(0).findViewById(R.id.listitem_friend_o_call).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000000", call.getDataString());
		// A long press followed by the positive button deletes the flag=0 friend, after which
		// getFriend returns null for it. A second switch click removes the flag=1 row.
		AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
		longClick.onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(1, list.getCount());
		assertNull(db.getFriend("_posID=" + BJ + " AND flag=0"));
		report.performClick();
		assertNull(db.getFriend("_posID=" + BJ + " AND flag=1"));
	}

	/** The host's contacts provider: answers the picked data row with a name and a number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns the same single row with DISPLAY_NAME and Phone.NUMBER, whatever
			// URI was picked.
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
			c.addRow(new Object[] {"张三", "13800000000"});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
