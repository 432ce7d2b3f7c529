/*
 * Base class for the app's Robolectric tests. Before the first test of a class it starts a local
 * weather server on a free port, routes all of the JVM's HTTP and HTTPS traffic through it as a
 * proxy, and makes HTTPS trust that server's certificate. The helpers let tests run the main
 * looper until a condition holds, start the activity the app asked for last, and read the visible
 * texts of a view tree.
 */
package com.weather.Whole;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.weather.Whole.tools.ToolsArchive;

import weatherstub.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in weather server and points the JVM's HTTP and HTTPS proxies at it. */
@RunWith(RobolectricTestRunner.class)
// The JDK's own TLS: with Conscrypt first among the providers, the JDK's TLS setup fails on its EC
// curves.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
	/**
	 * Static, so one server outlives each test and is shared by every test in a subclass.
	 */
	protected static WeatherServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through port() and
		// connectPort().
		server = WeatherServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		// HTTPS is proxied through a separate port from the one plain HTTP uses.
		System.setProperty("https.proxyPort", String.valueOf(server.connectPort()));
		// https connections trust the stand-in's certificate; the host name is still checked.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(server.keyStore())) {
			keys.load(in, WeatherServer.STORE_PASSWORD.toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusts only the certificates in that store, replacing the default trust anchors for
		// HttpsURLConnection.
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// Only connections opened after this use the new factory, so it must run before any test
		// makes a request.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** ToolsArchive keeps the settings in a static that outlives a test: reload this test's fresh ones. */
	@Before
	public void freshArchive() {
		// JUnit runs this before the subclasses' own @Before methods.
		ToolsArchive.getIntance(RuntimeEnvironment.getApplication()).load(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round runs everything queued on the main looper, so posted work such as a
			// background task's result runs before the condition is checked.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				// The short pause lets background threads make progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the app asked for last, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext() throws Exception {
		// Takes and removes the next started intent; if the app started none, the next line fails
		// with NullPointerException.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, like a real launch.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts of the shown TextViews under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// isShown is false when any ancestor is hidden, so whole hidden subtrees are skipped.
		if (!v.isShown()) {
			return;
		}
		// TextViews with empty text are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
