/*
 * Checks the help screen opened from the main screen's options menu. Its gallery has one page per
 * entry of weather_image. Selecting a page sets the title, the page bar index and the foreground
 * view's animation style from Config. The class runs in native graphics mode so the captured
 * foreground frame holds real pixels for the bitmap comparison. The test keeps the activity
 * controller so that pausing can be checked to stop the animation.
 */
package com.weather.Whole;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;

import com.weather.Whole.view.ViewGallery;
import com.weather.Whole.view.ViewPageBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help screen, opened from the main screen's "about" menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest extends AppTest {

	@Test
	public void pagesFollowWeatherKindsWithTheirAnimation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VersionCheckTest.startMain().onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 8));
		// The intent the menu started is replayed into a controller kept by the test, so the
		// activity can be paused later.
		ActivityController<ActivityAbout> controller = Robolectric.buildActivity(ActivityAbout.class, shadowOf(app).getNextStartedActivity()).setup();
		ActivityAbout about = controller.get();
		String[] kinds = about.getResources().getStringArray(R.array.weather_image);
		ViewGallery gallery = about.findViewById(R.id.act_help_gallery);
		View fg = about.findViewById(R.id.act_help_fg);
		assertEquals(kinds.length, gallery.getCount());
		assertEquals(kinds[0], MainScreenTest.text(about, R.id.act_help_title));
		// Visits page 4 and then page 0. Idling 2000 ms after each selection lets the change
		// settle before the title, index and style are read.
		for (int page : new int[] {4, 0}) {
			gallery.setSelection(page);
			MainScreenTest.idle(2000);
			assertEquals(kinds[page], MainScreenTest.text(about, R.id.act_help_title));
			assertEquals(page, ((ViewPageBar) about.findViewById(R.id.act_help_page_bar)).getIndex());
			assertEquals(Config.N_ARRAY_WEATHER_ANI_STYLE[page], MainScreenTest.field(fg, "nStyle"));
		}
		// Back on page 0, a captured frame equals an empty ARGB bitmap of the same size, so that
		// page's style draws nothing.
		assertTrue(OverlayTest.frame(fg).sameAs(Bitmap.createBitmap(fg.getWidth(), fg.getHeight(), Bitmap.Config.ARGB_8888)));
		gallery.setSelection(4);
		MainScreenTest.idle(2000);
		// Page 4's style keeps animating until the activity is paused.
		assertTrue(OverlayTest.animating(fg));
		controller.pause();
		assertFalse(OverlayTest.animating(fg));
	}
}
