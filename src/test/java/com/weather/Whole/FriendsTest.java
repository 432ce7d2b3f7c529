/*
 * Tests sending a weather text to friends by SMS. A provider registered under the contacts
 * authority answers picker results, and helpers build row views straight from a ListView adapter.
 * The first test walks from the main screen's friend panel into ActivityLove and checks its
 * message list and the final SENDTO intent. The provider has to be registered before any pick
 * result is delivered, because the app queries it with the returned data URI. The second test
 * stores a forecast in ToolsDB and builds ActivityLove directly, with the city id and a contact
 * passed as extras.
 */
package com.weather.Whole;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.Whole.tools.ToolsDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTest {

	/** The host's contacts provider: one phone row per id. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row holds an id, a display name and a phone number; query matches the id against
		 * the last path segment of the picked data URI.
		 */
		static final String[][] ROWS = {{"1", "张三", "13800000001"}, {"2", "李四", "13900000002"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection and selection are ignored and the cursor always has the two columns
			// display_name and data1; an id that matches no row yields an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] {"display_name", "data1"});
			for (String[] r : ROWS) {
				if (r[0].equals(uri.getLastPathSegment())) {
					c.addRow(new Object[] {r[1], r[2]});
				}
			}
			return c;
		}

		/**
		 * The provider is read-only: every write operation returns null or zero.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static View row(ListView list, int i) {
		// Builds a fresh row view with no convert view, so rows can be inspected even when the
		// ListView has not laid them out.
		return list.getAdapter().getView(i, null, list);
	}

	/** The texts of list rows carrying the given TextView id. */
	static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = (TextView) row(list, i).findViewById(id);
			// Rows whose layout lacks the id are skipped, so the result has one entry per row of
			// that kind.
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** Picks contact id through the host's picker: checks the app asked for a phone and hands back the row. */
	static void pickContact(Activity a, String id) {
		// The click that opens the picker must come before this call. The intent is taken from the
		// application's started-activity queue, and the result is delivered to activity a with a
		// data URI ending in id, so Contacts.query returns that row.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("vnd.android.cursor.dir/phone_v2", pick.getType());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/" + id)));
	}

	/** From the friend panel: the friend's SMS screen lists messages, adds a recipient by the picker and sends. */
	@Test
	public void sendWeatherToFriends() throws Exception {
		// Registered before anything is picked, so the returned content URIs resolve.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		final ActivityWeatherCycle main = SetCityTest.linkCities("beijing");
		// Waits until page 0 has its adapter, that is, until the linked city's forecast is loaded.
		waitFor(() -> main.getAdapter(0) != null);
		ListView friends = (ListView) main.findViewById(R.id.act_weather_friend_list);
		// The last friend row starts the picker. Once contact 1 comes back it fills row 0, whose
		// SMS button opens ActivityLove.
		row(friends, friends.getAdapter().getCount() - 1).performClick();
		pickContact(main, "1");
		row(friends, 0).findViewById(R.id.listitem_friend_o_sms).performClick();

		ActivityLove love = startNext();
		ListView list = (ListView) love.findViewById(R.id.act_love_item);
		assertEquals(Arrays.asList("张三"), column(list, R.id.listitem_love_user_name));
		List<String> sms = column(list, R.id.listitem_love_sms_txt);
		// The first message starts with today's text for the city, and the last equals the text
		// shown in the main screen's friend SMS field.
		assertTrue(sms.get(0), sms.get(0).startsWith("今天北京"));
		assertEquals(((TextView) main.findViewById(R.id.act_weather_friend_fase_sms)).getText().toString(),
				sms.get(sms.size() - 1));

		// Row positions are derived from the number of recipient rows. With one recipient the add
		// row is at 1 + 1 = 2; after the second is added, the first message row is at 2 + 3 = 5.
		int add = column(list, R.id.listitem_love_user_name).size() + 1;
		row(list, add).performClick();
		pickContact(love, "2");
		assertEquals(Arrays.asList("张三", "李四"), column(list, R.id.listitem_love_user_name));

		int first = column(list, R.id.listitem_love_user_name).size() + 3;
		row(list, first).performClick();
		// Clicking a message shows it, alone, in the preview column.
		assertEquals(Arrays.asList(sms.get(0)), column(list, R.id.listitem_love_view_txt));

		// Confirming sends one SENDTO intent. Its sms: address joins both numbers with ';' and its
		// sms_body is the message chosen above.
		love.findViewById(R.id.act_love_layout_bar_ok).performClick();
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("sms", send.getData().getScheme());
		assertEquals("13800000001;13900000002", send.getData().getSchemeSpecificPart());
		assertEquals(sms.get(0), send.getStringExtra("sms_body"));
	}

	/** The message list for a weather and temperature follows N_ARRAY_FRIEND_SMS_ITEM_RULE, then the weather's own text. */
	@Test
	public void smsItemRules() {
		Calendar today = Calendar.getInstance();
		// date_y is built for today in the app's 年月日 format, so the stored forecast is read as
		// today's.
		String date = String.format("%d年%02d月%02d日", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH));
		ToolsDB db = new ToolsDB();
		db.openDB(RuntimeEnvironment.getApplication());
		// Snow together with a 38 to -5 range is chosen so that several of the rule table's addons
		// apply at once.
		db.insertWeather(System.currentTimeMillis(), "101010100", 0, "{\"weatherinfo\":{\"city\":\"北京\",\"cityid\":\"101010100\","
				+ "\"date_y\":\"" + date + "\",\"weather1\":\"大雪\",\"temp1\":\"38℃~-5℃\"}}");
		db.close();
		// ActivityLove takes the city id in the source extra and the contact's name and number in
		// the two param extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLove.class)
				.putExtra("intent_key_activity_src", "101010100")
				.putExtra("intent_key_activity_param_1", "张三").putExtra("intent_key_activity_param_2", "13800000001");
		Activity love = Robolectric.buildActivity(ActivityLove.class, intent).setup().get();

		// The addon and content indices are fixed by the rule table for this weather and
		// temperature, so changing either string array or the table changes this expected list.
		String[] addons = love.getResources().getStringArray(R.array.weather_sms_addons);
		List<String> expected = new ArrayList<String>();
		expected.add("今天北京大雪，气温38℃~-5℃。");
		for (int i : new int[] {1, 5, 6, 7, 8}) {
			expected.add(addons[i]);
		}
		expected.add("今天北京有大雪，尽量减少外出。");
		for (int i : new int[] {10, 17, 18, 19, 20, 21, 22, 23}) {
			expected.add(addons[i]);
		}
		expected.add(love.getResources().getStringArray(R.array.weather_sms_content)[14]);
		assertEquals(expected, column((ListView) love.findViewById(R.id.act_love_item), R.id.listitem_love_sms_txt));
	}
}
