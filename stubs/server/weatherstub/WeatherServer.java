/*
 * Stand-in for the outside servers the weather app talks to: the forecast and current-conditions
 * feeds, the fallback and range-list feeds, the version file and APK download, and the Google
 * geocode API. JDK only. The app reaches it through the JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests are routed by host and path.
 * https URLs come through https.proxyHost=127.0.0.1, https.proxyPort=<connect port>: a CONNECT
 * there is piped to an in-process HTTPS server with the same answers. Its self-signed certificate
 * for updates.example is made at start by the JDK's keytool in a temp folder; keyStore() and
 * STORE_PASSWORD let a client trust it.
 * Every answer is computed from the city table (stubs/server/cities.tsv, or the file named by
 * -Dweatherstub.cities) and today's date; an unknown pid, host or path answers 404.
 *
 * Start: java stubs/server/weatherstub/WeatherServer.java [port [appVer]]   (port 0 = a free one)
 * Chinese text is written as unicode escapes, so the single-file launch works whatever the
 * platform encoding.
 * From Java: WeatherServer s = WeatherServer.start(0); s.port(); s.setAppVersion(3); s.stop();
 * s.connectPort(); s.keyStore(); s.httpsRequests() (requests answered over TLS so far)
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeatherServer {

	// Feed weather names; the index is the feed's image code (img1..img12).
	private static final String[] WEATHER = {"\u6674", "\u591a\u4e91", "\u9634", "\u9635\u96e8", "\u96f7\u9635\u96e8", "\u96f7\u9635\u96e8\u4f34\u6709\u51b0\u96f9", "\u96e8\u5939\u96ea", "\u5c0f\u96e8", "\u4e2d\u96e8", "\u5927\u96e8",
			"\u66b4\u96e8", "\u5927\u66b4\u96e8", "\u7279\u5927\u66b4\u96e8", "\u9635\u96ea", "\u5c0f\u96ea", "\u4e2d\u96ea", "\u5927\u96ea", "\u66b4\u96ea", "\u96fe"};
	// Codes a day is drawn from (sunny weighs most); rain turns into snow when the day's mean is <= 1.
	private static final int[] SKY = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 4, 7, 8, 9};
	private static final String[] DIRECTION = {"\u5317\u98ce", "\u4e1c\u5317\u98ce", "\u4e1c\u98ce", "\u4e1c\u5357\u98ce", "\u5357\u98ce", "\u897f\u5357\u98ce", "\u897f\u98ce", "\u897f\u5317\u98ce"};
	private static final String[] FORCE = {"\u5c0f\u4e8e3\u7ea7", "3-4\u7ea7", "4-5\u7ea7", "5-6\u7ea7"};
	private static final String[] WEEK = {"\u661f\u671f\u65e5", "\u661f\u671f\u4e00", "\u661f\u671f\u4e8c", "\u661f\u671f\u4e09", "\u661f\u671f\u56db", "\u661f\u671f\u4e94", "\u661f\u671f\u516d"};
	private static final List<String> MUNICIPALITY = Arrays.asList("\u5317\u4eac", "\u4e0a\u6d77", "\u5929\u6d25", "\u91cd\u5e86");

	/** Password of the generated PKCS12 key store and of its key. */
	public static final String STORE_PASSWORD = "weatherstub";

	private final HttpServer server;
	private volatile String appVersion;
	private final AtomicInteger httpsRequests = new AtomicInteger();
	private HttpsServer https;
	private ServerSocket connect;
	private Path keyStore;

	private WeatherServer(HttpServer server, String appVersion) {
		this.server = server;
		this.appVersion = appVersion;
	}

	/** Starts on 127.0.0.1:port (0 picks a free port), serving appVer 2. */
	public static WeatherServer start(int port) throws IOException {
		return start(port, 2);
	}

	public static WeatherServer start(int port, int appVersion) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		WeatherServer ret = new WeatherServer(server, String.valueOf(appVersion));
		server.createContext("/", ret::handle);
		server.start();
		try {
			ret.keyStore = makeKeyStore();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(ret.keyStore)) {
				keys.load(in, STORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, STORE_PASSWORD.toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			ret.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			ret.https.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		ret.https.createContext("/", ex -> {
			ret.httpsRequests.incrementAndGet();
			ret.handle(ex);
		});
		ret.https.start();
		ret.connect = new ServerSocket(0, 50, ret.https.getAddress().getAddress());
		Thread accept = new Thread(ret::acceptConnects, "weatherstub-connect");
		accept.setDaemon(true);
		accept.start();
		return ret;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The port that takes CONNECT (https.proxyPort). */
	public int connectPort() {
		return connect.getLocalPort();
	}

	/** The PKCS12 key store (password STORE_PASSWORD) that holds the HTTPS server's certificate. */
	public Path keyStore() {
		return keyStore;
	}

	/** Requests answered through the CONNECT port so far. */
	public int httpsRequests() {
		return httpsRequests.get();
	}

	/** The appVer that android.xml announces from now on. */
	public void setAppVersion(int appVersion) {
		setAppVersion(String.valueOf(appVersion));
	}

	/** The appVer attribute's text as is (e.g. "x" makes the file unparsable). */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void stop() {
		server.stop(0);
		https.stop(0);
		try {
			connect.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int version = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("weatherstub.appVer", 2);
		WeatherServer s = start(port, version);
		System.out.println("WeatherServer port " + s.port() + " connect port " + s.connectPort() + " appVer " + version);
	}

	/** A self-signed key and certificate for the hosts called over https, made by the JDK's keytool. */
	private static Path makeKeyStore() throws IOException {
		Path dir = Files.createTempDirectory("weatherstub");
		Path ret = dir.resolve("stub.p12");
		dir.toFile().deleteOnExit();
		ret.toFile().deleteOnExit();
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keystore", ret.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-alias", "weatherstub",
				"-keyalg", "RSA", "-validity", "30", "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed with exit code " + p.exitValue());
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return ret;
	}

	/** Answers each CONNECT with 200 and pipes the connection to the HTTPS server. */
	private void acceptConnects() {
		while (!connect.isClosed()) {
			try {
				Socket client = connect.accept();
				new Thread(() -> tunnel(client)).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void tunnel(Socket client) {
		try (Socket c = client; Socket target = new Socket(https.getAddress().getAddress(), https.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			// The request head ends with an empty line; the target host is always this server.
			for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) != -1;) {
				last = last << 8 | b;
			}
			c.getOutputStream().write(utf8("HTTP/1.1 200 Connection established\r\n\r\n"));
			Thread up = new Thread(() -> pipe(in, target));
			up.start();
			pipe(target.getInputStream(), c);
			up.join();
		} catch (IOException | InterruptedException e) {
			// the tunnel ends with either side
		}
	}

	private static void pipe(InputStream in, Socket out) {
		try {
			in.transferTo(out.getOutputStream());
			out.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
	}

	//---------------------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		host = host.replaceFirst(":\\d+$", "");
		String path = uri.getPath();
		String query = uri.getQuery() == null ? "" : uri.getQuery();
		String type = "application/json; charset=utf-8";
		byte[] body = null;
		try {
			Map<String, Map<String, String>> cities = loadCities();
			LocalDate today = LocalDate.now();
			LocalTime now = LocalTime.now();
			if (host.equals("m.weather.com.cn") && path.matches("/data/[^/]+\\.html")) {
				Map<String, String> c = cities.get(path.substring(6, path.length() - 5));
				if (c != null) {
					body = utf8(json(wrap(forecast(c, today, now))));
				}
			} else if (host.equals("www.weather.com.cn") && path.matches("/data/sk/[^/]+\\.html")) {
				Map<String, String> c = cities.get(path.substring(9, path.length() - 5));
				if (c != null) {
					body = utf8(json(wrap(current(c, today, now))));
				}
			} else if (host.equals("weather.api.miui.com") && path.equals("/weather.api.php")) {
				// Unknown pids are left out, so the array is shorter than the pid list and the app's
				// count check sends it to the per-city fallback.
				List<Object> list = new ArrayList<Object>();
				for (String pid : param(query, "city", "").split(",")) {
					Map<String, String> c = cities.get(pid);
					if (c != null) {
						Map<String, Object> f = forecast(c, today, now);
						Map<String, Object> one = new LinkedHashMap<String, Object>();
						one.put("cityid", f.get("cityid"));
						one.put("temp1", f.get("temp1"));
						one.put("weather1", f.get("weather1"));
						list.add(one);
					}
				}
				body = utf8(json(list));
			} else if (host.equals("weather.api.miui.com") && path.matches("/[^/]+\\.json")) {
				Map<String, String> c = cities.get(path.substring(1, path.length() - 5));
				if (c != null) {
					body = utf8(json(wrap(merged(c, today, now))));
				}
			} else if (host.equals("updates.example") && path.equals("/weather/android.xml")) {
				type = "text/xml; charset=utf-8";
				body = utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<version appVer=\"" + appVersion + "\"/>\n");
			} else if (host.equals("updates.example") && path.equals("/weather/Weather.apk")) {
				type = "application/vnd.android.package-archive";
				body = utf8("stand-in download for appVer " + appVersion + " (not a signed APK)\n");
			} else if (host.equals("maps.google.com") && path.equals("/maps/api/geocode/json")) {
				String[] ll = param(query, "latlng", "").split(",");
				if (ll.length == 4) {
					// %f in a comma-decimal locale writes "39,904000,116,407000".
					ll = new String[] {ll[0] + "." + ll[1], ll[2] + "." + ll[3]};
				}
				if (ll.length == 2) {
					body = utf8(json(geocode(cities, Double.parseDouble(ll[0]), Double.parseDouble(ll[1]))));
				}
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", utf8(e.toString()));
			return;
		}
		if (body == null) {
			send(ex, 404, "text/plain; charset=utf-8", utf8("not found\n"));
		} else {
			send(ex, 200, type, body);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Rows by posID, each a map from the header's column names to the row's values. */
	private static Map<String, Map<String, String>> loadCities() throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("weatherstub.cities", "stubs/server/cities.tsv")),
				StandardCharsets.UTF_8);
		String[] names = lines.get(0).replaceFirst("^#\\s*", "").split("\t");
		Map<String, Map<String, String>> ret = new LinkedHashMap<String, Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] values = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < names.length && i < values.length; i++) {
				row.put(names[i].trim(), values[i].trim());
			}
			ret.put(row.get("posID"), row);
		}
		return ret;
	}

	//---------------------------------------------------------------------------------------------

	/** One day of one city: {high, low, day code, night code, wind direction, wind force}. */
	private static int[] day(Map<String, String> c, LocalDate date) {
		// Seeded from the pid's hash and the epoch day, so one city and date always give the same
		// numbers across requests and restarts. A live feed, by contrast, changes its values as
		// new observations arrive.
		SplittableRandom r = new SplittableRandom(c.get("posID").hashCode() * 1000003L + date.toEpochDay());
		double lat = Double.parseDouble(c.get("lat"));
		// s runs from -1 in mid January to 1 in mid July; highs fall with latitude, faster in winter.
		double s = -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0);
		double summer = 33 - 0.12 * (lat - 23), winter = 18 - 0.95 * (lat - 23);
		int high = (int) Math.round((summer * (1 + s) + winter * (1 - s)) / 2) + r.nextInt(7) - 3;
		int low = high - 4 - r.nextInt(11);
		int dayCode = sky(SKY[r.nextInt(SKY.length)], high, low);
		int nightCode = r.nextInt(3) == 0 ? sky(SKY[r.nextInt(SKY.length)], high, low) : dayCode;
		int force = r.nextInt(2) == 0 ? 0 : 1 + r.nextInt(3);
		return new int[] {high, low, dayCode, nightCode, r.nextInt(DIRECTION.length), force};
	}

	private static int sky(int code, int high, int low) {
		if (high + low <= 2) {
			// rain falls as snow: showers, thunder showers, light, moderate, heavy rain become snow
			// showers, sleet, light, moderate, heavy snow
			return code == 3 ? 13 : code == 4 ? 6 : code == 7 ? 14 : code == 8 ? 15 : code == 9 ? 16 : code;
		}
		return code == 4 && high < 15 ? 7 : code;
	}

	private static boolean wet(int code) {
		return code >= 3 && code != 18;
	}

	private static String weather(int[] d) {
		return d[2] == d[3] ? WEATHER[d[2]] : WEATHER[d[2]] + "\u8f6c" + WEATHER[d[3]];
	}

	/** The forecast feed's weatherinfo for six days from today. */
	private static Map<String, Object> forecast(Map<String, String> c, LocalDate today, LocalTime now) {
		int[][] days = new int[6][];
		for (int i = 0; i < 6; i++) {
			days[i] = day(c, today.plusDays(i));
		}
		Map<String, Object> w = new LinkedHashMap<String, Object>();
		w.put("city", c.get("name"));
		w.put("city_en", c.get("pinyin"));
		w.put("date_y", String.format("%d\u5e74%02d\u6708%02d\u65e5", today.getYear(), today.getMonthValue(), today.getDayOfMonth()));
		w.put("week", WEEK[today.getDayOfWeek().getValue() % 7]);
		w.put("fchh", now.getHour() >= 18 ? "18" : now.getHour() >= 11 ? "11" : "08");
		w.put("cityid", c.get("posID"));
		for (int i = 0; i < 6; i++) {
			w.put("temp" + (i + 1), days[i][0] + "\u2103~" + days[i][1] + "\u2103");
		}
		for (int i = 0; i < 6; i++) {
			w.put("weather" + (i + 1), weather(days[i]));
		}
		for (int i = 0; i < 6; i++) {
			w.put("img" + (2 * i + 1), String.valueOf(days[i][2]));
			w.put("img" + (2 * i + 2), days[i][2] == days[i][3] ? "99" : String.valueOf(days[i][3]));
		}
		w.put("img_single", String.valueOf(days[0][2]));
		for (int i = 0; i < 6; i++) {
			w.put("img_title" + (2 * i + 1), WEATHER[days[i][2]]);
			w.put("img_title" + (2 * i + 2), WEATHER[days[i][3]]);
		}
		w.put("img_title_single", WEATHER[days[0][2]]);
		for (int i = 0; i < 6; i++) {
			w.put("wind" + (i + 1), days[i][5] == 0 ? "\u5fae\u98ce" : DIRECTION[days[i][4]] + FORCE[days[i][5]]);
		}
		for (int i = 0; i < 6; i++) {
			w.put("fl" + (i + 1), FORCE[days[i][5]]);
		}
		w.put("fx1", days[0][5] == 0 ? "\u65e0\u6301\u7eed\u98ce\u5411" : DIRECTION[days[0][4]]);
		w.put("fx2", days[0][5] == 0 ? "\u65e0\u6301\u7eed\u98ce\u5411" : DIRECTION[days[0][4]]);

		// Living indexes for today, from the high and the day's weather.
		int high = days[0][0], code = days[0][2];
		boolean wet = wet(code), wetSoon = wet || wet(days[0][3]) || wet(days[1][2]);
		w.put("index", high >= 35 ? "\u708e\u70ed" : high >= 28 ? "\u70ed" : high >= 23 ? "\u8212\u9002" : high >= 18 ? "\u8f83\u8212\u9002"
				: high >= 10 ? "\u8f83\u51b7" : high >= 0 ? "\u51b7" : "\u5bd2\u51b7");
		w.put("index_uv", wet ? "\u6700\u5f31" : code == 2 ? "\u5f31" : code == 1 || high < 20 ? "\u4e2d\u7b49" : high >= 32 ? "\u5f88\u5f3a" : "\u5f3a");
		w.put("index_xc", wetSoon ? "\u4e0d\u5b9c" : code == 2 ? "\u8f83\u9002\u5b9c" : "\u9002\u5b9c");
		w.put("index_tr", wet ? (code >= 8 && code != 13 && code != 14 ? "\u4e0d\u5b9c" : "\u4e00\u822c") : high >= 35 || high <= 0 ? "\u4e00\u822c" : "\u9002\u5b9c");
		w.put("index_co", high >= 18 && high <= 26 ? "\u8212\u9002" : high >= 10 && high <= 30 ? "\u8f83\u8212\u9002" : high >= 0 && high <= 34 ? "\u8f83\u4e0d\u8212\u9002" : "\u5f88\u4e0d\u8212\u9002");
		w.put("index_cl", wet ? "\u4e0d\u5b9c" : days[0][1] < 0 ? "\u8f83\u4e0d\u5b9c" : code == 2 ? "\u8f83\u9002\u5b9c" : "\u9002\u5b9c");
		w.put("index_ls", wet ? "\u4e0d\u5b9c" : code == 2 ? "\u4e0d\u592a\u9002\u5b9c" : code == 1 ? "\u57fa\u672c\u9002\u5b9c" : "\u9002\u5b9c");
		w.put("index_ag", wet ? "\u6781\u4e0d\u6613\u53d1" : code == 0 && high >= 15 && high <= 30 ? "\u8f83\u6613\u53d1" : "\u4e0d\u6613\u53d1");

		// Sunrise and sunset (Beijing time) for today and tomorrow.
		String[] sun = sun(c, today), sun2 = sun(c, today.plusDays(1));
		w.put("jrrc", sun[0]);
		w.put("jrrl", sun[1]);
		w.put("mrrc", sun2[0]);
		w.put("mrrl", sun2[1]);
		return w;
	}

	/** The current-conditions feed's weatherinfo; the temperature follows the day's curve. */
	private static Map<String, Object> current(Map<String, String> c, LocalDate today, LocalTime now) {
		int[] d = day(c, today);
		double h = now.getHour() + now.getMinute() / 60.0;
		// The current temperature follows this curve rather than a measurement as in the live
		// feed. It is the low until 05:00, rises to the high at 12:00 (sin of pi/2 = 1), and falls
		// back to the low at 19:00. For example, at 08:30 f = sin(pi*3.5/14) ≈ 0.71, so a day of
		// 10 to 20 shows 17.
		double f = h > 5 && h < 19 ? Math.sin(Math.PI * (h - 5) / 14) : 0;
		Map<String, Object> w = new LinkedHashMap<String, Object>();
		w.put("city", c.get("name"));
		w.put("cityid", c.get("posID"));
		w.put("temp", String.valueOf(Math.round(d[1] + (d[0] - d[1]) * f)));
		w.put("WD", DIRECTION[d[4]]);
		w.put("WS", (d[5] + 2) + "\u7ea7");
		w.put("WSE", String.valueOf(d[5] + 2));
		w.put("SD", (wet(d[2]) ? 85 : 40 + Math.floorMod(d[1] * 7, 30)) + "%");
		w.put("time", String.format("%02d:%02d", now.getHour(), now.getMinute()));
		return w;
	}

	/** The fallback feed: the forecast merged with the current conditions, as the app merges them. */
	private static Map<String, Object> merged(Map<String, String> c, LocalDate today, LocalTime now) {
		Map<String, Object> w = forecast(c, today, now);
		Map<String, Object> sk = current(c, today, now);
		String[][] names = {{"index_tr", "index_ls", "index_co", "index_uv", "index_xc", "index", "index_cl", "index_ag"},
				{"\u65c5\u6e38\u6307\u6570", "\u667e\u6652\u6307\u6570", "\u8212\u9002\u5ea6\u6307\u6570", "\u7d2b\u5916\u7ebf\u6307\u6570", "\u6d17\u8f66\u6307\u6570", "\u7a7f\u8863\u6307\u6570", "\u6668\u7ec3\u6307\u6570", "\u606f\u65af\u654f\u8fc7\u654f\u6c14\u8c61\u6307\u6570"}};
		for (int i = 0; i < names[0].length; i++) {
			w.put(names[1][i], w.get(names[0][i]));
		}
		w.put("sktq", sk.get("temp"));
		w.put("fx", sk.get("WD"));
		w.put("fl", sk.get("WS"));
		w.put("sktime", sk.get("time"));
		w.put("pubtime", String.valueOf(w.get("date_y")).replaceAll("[^0-9]", "-") + " " + w.get("fchh") + ":00");
		return w;
	}

	private static String[] sun(Map<String, String> c, LocalDate date) {
		double lat = Math.toRadians(Double.parseDouble(c.get("lat")));
		double lng = Double.parseDouble(c.get("lng"));
		int n = date.getDayOfYear();
		double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + n) / 365.0);
		double b = 2 * Math.PI * (n - 81) / 364.0;
		double eot = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
		double noon = 12 * 60 + (120 - lng) * 4 - eot;
		double half = Math.toDegrees(Math.acos(-Math.tan(lat) * Math.tan(decl))) * 4;
		return new String[] {hm(noon - half), hm(noon + half)};
	}

	private static String hm(double minutes) {
		int m = (int) Math.round(minutes);
		return String.format("%02d:%02d", m / 60, m % 60);
	}

	//---------------------------------------------------------------------------------------------

	/** Google-geocode-shaped answer for the table row nearest to lat/lng. */
	private static Map<String, Object> geocode(Map<String, Map<String, String>> cities, double lat, double lng) {
		// Unlike Google's reverse geocoding, which resolves the address at the point and usually
		// returns several results, this returns at most one: the table row with the smallest
		// squared distance, with longitude scaled by cos(lat), however far away that row is.
		// ZERO_RESULTS comes only from an empty table.
		Map<String, String> best = null;
		double bestDist = Double.MAX_VALUE;
		for (Map<String, String> c : cities.values()) {
			double dLat = Double.parseDouble(c.get("lat")) - lat;
			double dLng = (Double.parseDouble(c.get("lng")) - lng) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLng * dLng < bestDist) {
				bestDist = dLat * dLat + dLng * dLng;
				best = c;
			}
		}
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		List<Object> results = new ArrayList<Object>();
		ret.put("status", best == null ? "ZERO_RESULTS" : "OK");
		ret.put("results", results);
		if (best == null) {
			return ret;
		}
		String name = best.get("name"), parent = best.get("parent"), root = best.get("root");
		String rootLong = root + (MUNICIPALITY.contains(root) ? "\u5e02" : "\u7701");
		String address = "\u4e2d\u56fd" + rootLong + (parent.equals(root) ? "" : parent + "\u5e02");
		List<Object> parts = new ArrayList<Object>();
		if (!name.equals(parent)) {
			parts.add(component(name + "\u533a", name, "political", "sublocality", "sublocality_level_1"));
			address += name + "\u533a";
		}
		parts.add(component(parent + "\u5e02", parent, "locality", "political"));
		parts.add(component(rootLong, root, "administrative_area_level_1", "political"));
		parts.add(component("\u4e2d\u56fd", "CN", "country", "political"));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("address_components", parts);
		result.put("formatted_address", address);
		results.add(result);
		return ret;
	}

	private static Map<String, Object> component(String longName, String shortName, String... types) {
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		ret.put("long_name", longName);
		ret.put("short_name", shortName);
		ret.put("types", Arrays.asList((Object[]) types));
		return ret;
	}

	//---------------------------------------------------------------------------------------------

	private static Map<String, Object> wrap(Map<String, Object> info) {
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		ret.put("weatherinfo", info);
		return ret;
	}

	private static String param(String query, String name, String def) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return def;
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Maps, lists and strings as JSON; anything else is written as its string. */
	private static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof List) {
			for (Object item : (List<?>) o) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(item));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char ch : String.valueOf(o).toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
