/*
 * Drives NetRuning through a main-looper Handler and checks the messages it posts: the sequence of
 * what codes, the PID echoed in the data bundle, and a RESULT that parses into ModelWeather or a
 * JSON array matching LaunchTest.forecast. run keeps copies of every message and returns only
 * after one with what 1001 or 1003 arrives, so each test asserts on a finished run.
 */
package com.weather.Whole;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weather.Whole.model.ModelWeather;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetRuningTest extends AppTest {

	/** One pid: 1000, then a 1002 RESULT that ModelWeather reads as the stand-in's city, then 1001. */
	@Test
	public void forecastOfOneCity() throws Exception {
		List<Message> got = run("101280601");
		assertEquals(Arrays.asList(1000, 1002, 1001), whats(got));
		assertEquals("101280601", got.get(1).getData().getString("PID"));
		// RESULT goes to ModelWeather.load unchanged, so a single pid must yield text that loads
		// as one city's model.
		ModelWeather model = ModelWeather.load(RuntimeEnvironment.getApplication(), got.get(1).getData().getString("RESULT"));
		JSONObject w = LaunchTest.forecast("101280601");
		assertEquals(w.getString("city"), model.getCity());
		assertEquals("101280601", model.getCityId());
		assertEquals(w.getString("temp1"), model.getTemp());
	}

	/** A pid list gets the range array; an unknown pid sends it city by city (null in its slot); all unknown fails. */
	@Test
	public void rangeListAndFallback() throws Exception {
		String[] pids = {"101010100", "101020100"};
		// Message index 1 is the one after the first; its range array holds one object per pid, in
		// the order the pids were given.
		JSONArray range = new JSONArray(run(pids[0] + "," + pids[1]).get(1).getData().getString("RESULT"));
		assertEquals(2, range.length());
		for (int i = 0; i < pids.length; i++) {
			JSONObject w = LaunchTest.forecast(pids[i]);
			for (String key : new String[] {"cityid", "temp1", "weather1"}) {
				assertEquals(w.getString(key), range.getJSONObject(i).getString(key));
			}
		}
		// An unknown pid sits between two known ones; PID echoes the whole comma list, and RESULT
		// keeps three slots with JSON null in the unknown one's place.
		Message fallback = run(pids[0] + ",999999999," + pids[1]).get(1);
		assertEquals(pids[0] + ",999999999," + pids[1], fallback.getData().getString("PID"));
		range = new JSONArray(fallback.getData().getString("RESULT"));
		assertEquals(3, range.length());
		assertTrue(range.isNull(1));
		assertEquals(pids[1], range.getJSONObject(2).getString("cityid"));
		// With no known pid the run goes from 1000 straight to 1003 with no RESULT message, which
		// is why run's wait accepts 1003 as well as 1001.
		List<Message> failed = run("999999998,999999999");
		assertEquals(Arrays.asList(1000, 1003), whats(failed));
		assertEquals("999999998,999999999", failed.get(1).getData().getString("PID"));
	}

	/** Runs NetRuning for param and returns its messages once it has ended. */
	private static List<Message> run(String param) {
		Application app = RuntimeEnvironment.getApplication();
		List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message because the looper recycles msg after
				// handleMessage returns; storing msg itself would leave its fields cleared.
				got.add(Message.obtain(msg));
			}
		};
		new NetRuning(app, handler, param);
		// Only the newest message is tested, so any earlier what codes are left for the caller to
		// check.
		waitFor(() -> !got.isEmpty() && (got.get(got.size() - 1).what == 1001 || got.get(got.size() - 1).what == 1003));
		return got;
	}

	/**
	 * Maps messages to their what codes so a whole sequence can be compared in one assertEquals.
	 */
	private static List<Integer> whats(List<Message> got) {
		List<Integer> ret = new ArrayList<Integer>();
		for (Message m : got) {
			ret.add(m.what);
		}
		return ret;
	}
}
