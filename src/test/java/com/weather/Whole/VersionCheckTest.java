/*
 * Checks WeatherVersionChecker against the server's version file, which is set through
 * server.setAppVersion. A higher number makes the main screen offer an upgrade, the app's own
 * number does not, and text that will not parse counts as no new version. startMain links one city
 * and launches the main screen, whose init runs the check. The download test counts HTTPS requests
 * to show that yes fetches the file exactly once.
 */
package com.weather.Whole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.update.WeatherVersionChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionCheckTest extends AppTest {

	/** A newer version offers the upgrade; "yes" downloads the file, which is unsigned, so the failure toast shows. */
	@Test
	public void mainScreenOffersUpgrade() throws Exception {
		server.setAppVersion(2);
		Activity main = startMain();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getText(R.string.app_upgradeTitle), shadowOf(dialog).getTitle());
		assertEquals(main.getText(R.string.app_upgradeDetail), shadowOf(dialog).getMessage());
		// The request count taken before the click lets the test show that exactly one more HTTPS
		// request follows yes.
		int tls = server.httpsRequests();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String failed = main.getString(R.string.app_upgradeFailed);
		waitFor(() -> ShadowToast.showedToast(failed));
		assertEquals(tls + 1, server.httpsRequests());
		// The file saved under the package's name in the app's files directory must hold exactly
		// what the server returns for the APK.
		assertEquals(LaunchTest.fetch("https://updates.example/weather/Weather.apk"), new String(Files.readAllBytes(
				main.getFileStreamPath(main.getPackageName() + ".apk").toPath()), StandardCharsets.UTF_8));
		// Drains every started intent: after the failure, no ACTION_VIEW may have been started.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
		}
	}

	/** The app's own version on the server: the check ends with no dialog. */
	@Test
	public void noOfferAtAppVersion() throws Exception {
		server.setAppVersion(1);
		startMain();
		// execute uses AsyncTask's default serial executor, so this empty task finishes only after
		// tasks queued before it have run.
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Higher, equal and unparsable version files, and "no" on the offer. */
	@Test
	public void versionRules() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WeatherVersionChecker checker = new WeatherVersionChecker(app);
		// Each round primes the checker with 2 first, so a result left from the previous round
		// cannot pass. Then 1, "x" and a lone quote must each be read (checkNewVersion true) and
		// still report no new version.
		for (String appVer : new String[] {"1", "x", "\""}) {
			server.setAppVersion(2);
			assertTrue(checker.checkNewVersion(app));
			assertTrue(checker.hasNewAppVersion(app));
			server.setAppVersion(appVer);
			assertTrue(appVer, checker.checkNewVersion(app));
			assertFalse(appVer, checker.hasNewAppVersion(app));
		}
		server.setAppVersion(2);
		checker.checkNewVersion(app);
		// startUpgrade shows the offer on a new activity; pressing no must clear the new-version
		// state, which the wait then checks.
		checker.startUpgrade(Robolectric.buildActivity(Activity.class).setup().get());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !checker.hasNewAppVersion(app));
	}

	/** A linked city, then the launcher: the main screen's init starts the check. */
	static ActivityWeatherCycle startMain() {
		Application app = RuntimeEnvironment.getApplication();
		ToolsDB db = new ToolsDB();
		db.openDB(app);
		db.insertLinkCity("北京", "101010100");
		db.close();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(ActivityWeatherCycle.class, launch).setup().get();
	}
}
