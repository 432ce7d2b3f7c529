/*
 * Checks resource ids two ways: drawable ids computed from fixed base numbers plus the Config
 * offset tables must resolve to drawables, and every R.layout field must inflate, with the two
 * widget layouts also applied as RemoteViews. The activities come from Robolectric.buildActivity,
 * so lookups and inflation use the app's resources and an activity context.
 */
package com.weather.Whole;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ResourcesTest extends AppTest {

	/** Every drawable id the code computes (base id + Config offset, clock digits, friend icons) is a drawable. */
	@Test
	public void computedDrawableIdsAreDrawables() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < Config.N_ARRAY_WEATHER_IMAGE.length; i++) {
			// The loop runs over N_ARRAY_WEATHER_IMAGE's length, so every table indexed here must
			// be at least that long.
			ids.add(2130837504 + Config.N_ARRAY_WEATHER_IMAGE_A0[i]);
			ids.add(2130837554 + Config.N_ARRAY_WEATHER_IMAGE[i]);
			ids.add(2130837535 + Config.N_ARRAY_WEATHER_IMAGE[i]);
			// Negative night offsets are skipped and add no id.
			if (Config.N_ARRAY_WEATHER_IMAGE_NIGHT_A0[i] >= 0) {
				ids.add(2130837585 + Config.N_ARRAY_WEATHER_IMAGE_NIGHT_A0[i]);
			}
			if (Config.N_ARRAY_WEATHER_IMAGE_NIGHT[i] >= 0) {
				ids.add(2130837590 + Config.N_ARRAY_WEATHER_IMAGE_NIGHT[i]);
				ids.add(2130837588 + Config.N_ARRAY_WEATHER_IMAGE_NIGHT[i]);
			}
			int n = Config.N_ARRAY_FRIEND_WEATHER_ICON[i];
			// Negative n counts up from the night background and other values up from the day
			// background; for example, n = -2 gives i_bottom_night_bg + 2.
			ids.add(n < 0 ? R.drawable.i_bottom_night_bg - n : R.drawable.i_bottom_day_bg + n);
		}
		for (int digit = 0; digit < 10; digit++) {
			ids.add(2130837620 + digit);
		}
		Resources res = Robolectric.buildActivity(Activity.class).get().getResources();
		for (int id : ids) {
			// The hex id is the failure message, so a bad entry can be traced in R.
			assertEquals(Integer.toHexString(id), "drawable", res.getResourceTypeName(id));
			assertNotNull(res.getResourceEntryName(id), res.getDrawable(id, null));
		}
	}

	/** Every layout (screens, dialogs, list rows) inflates; the widget layouts also apply as RemoteViews. */
	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Reflection over R.layout covers every layout with no hand-kept list; each one inflates
		// against a throwaway FrameLayout parent without being attached to it.
		for (Field f : R.layout.class.getFields()) {
			assertNotNull(f.getName(), inflater.inflate(f.getInt(null), new FrameLayout(activity), false));
		}
		for (int id : new int[] {R.layout.widget_1x4, R.layout.widget_2x4}) {
			// apply goes through RemoteViews' own inflation, which plain inflation does not test.
			assertNotNull(new RemoteViews(activity.getPackageName(), id).apply(activity, new FrameLayout(activity)));
		}
	}
}
