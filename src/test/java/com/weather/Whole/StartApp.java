/*
 * Launches whatever activity the manifest names as launcher; if that activity finishes at once, it
 * picks a city on the find screen. It then waits for the main screen's first page adapter, prints
 * every text on the screen and saves a PNG of the window. Native graphics mode lets the decor view
 * draw real pixels into the bitmap.
 */
package com.weather.Whole;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: launches the manifest's launcher activity against the stand-in server,
 * picks the city named by -Dcity (pinyin, default beijing) when no city is linked yet, prints
 * the texts on the screen and writes target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// A launcher activity that is already finishing after setup has handed off to the find
		// screen.
		if (activity.isFinishing()) {
			ActivityFindCity find = startNext();
			((EditText) find.findViewById(R.id.act_find_city_key)).setText(System.getProperty("city", "beijing"));
			GridView grid = (GridView) find.findViewById(R.id.act_find_city_grid);
			// performItemClick with a null view picks the first match for the key.
			grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
			activity = startNext();
		}
		final TextView title = (TextView) activity.findViewById(R.id.act_weather_cycle_title);
		// The title's context is cast to ActivityWeatherCycle, so the wait works only when the
		// screen reached here is that class.
		waitFor(() -> ((ActivityWeatherCycle) title.getContext()).getAdapter(0) != null);
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if the target folder does not exist,
		// FileOutputStream throws.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
