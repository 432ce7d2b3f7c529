/*
 * Starts ServicePlayFgAnimate with on and off commands and checks, through Robolectric's window
 * manager shadow, that it adds exactly one ViewWeatherFg window that animates only while on.
 * Native graphics mode lets frame draw real pixels, so animating can compare two bitmaps taken
 * half a second of looper time apart. Destroying the service must remove the window.
 */
package com.weather.Whole;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.weather.Whole.service.ServicePlayFgAnimate;
import com.weather.Whole.view.ViewWeatherFg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ServicePlayFgAnimate's overlay, started with the extras it reads ("on"/"off" and a weather index), gone when the service ends. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest extends AppTest {

	/**
	 * Draws the view at its current size into a new ARGB bitmap; a view that has not been laid out
	 * has zero width or height, and Bitmap.createBitmap rejects that.
	 */
	static Bitmap frame(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** True when the view's drawing changes while the looper runs on. */
	static boolean animating(View v) {
		Bitmap before = frame(v);
		MainScreenTest.idle(500);
		return !before.sameAs(frame(v));
	}

	static Intent command(String type) {
		// Every command carries both extras; the weather index stays 4 in all of them.
		return new Intent(RuntimeEnvironment.getApplication(), ServicePlayFgAnimate.class)
				.putExtra("intent_key_activity_param_1", type).putExtra("intent_key_activity_param_2", 4);
	}

	static List<View> overlays() {
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		List<View> out = new ArrayList<View>();
		// getViews lists every window added through this window manager, so the overlay is picked
		// out by its type.
		for (View v : wm.getViews()) {
			if (v instanceof ViewWeatherFg) {
				out.add(v);
			}
		}
		return out;
	}

	@Test
	public void onShowsOneAnimatedOverlayAndOffStopsIt() {
		ServiceController<ServicePlayFgAnimate> service = Robolectric.buildService(ServicePlayFgAnimate.class, command("on")).create().startCommand(0, 1);
		assertEquals(1, overlays().size());
		View overlay = overlays().get(0);
		// Lets the looper run two seconds before the first frame comparison.
		MainScreenTest.idle(2000);
		assertTrue(animating(overlay));
		service.withIntent(command("off")).startCommand(0, 2);
		assertFalse(animating(overlay));
		// A second on must reuse the overlay: the count stays one, and the view held from the
		// first on animates again.
		service.withIntent(command("on")).startCommand(0, 3);
		assertEquals(1, overlays().size());
		assertTrue(animating(overlay));
		service.destroy();
		assertEquals(0, overlays().size());
	}
}
