/*
 * Sends one HTTP POST with a text body and returns the whole response as a string, or null on any
 * failure, so callers test for null rather than catch.
 */
package com.weather.Whole.tools;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP POST that returns the response body as text.
 */
public class HttpPostUtil {

    private final static String TAG = "HttpPostUtil";

    /**
     * Sends body as UTF-8 and reads the response as UTF-8. Any failure, an error status included,
     * is logged and gives null.
     */
    public static String getHttpPostAsString(String url, String body) {

        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 20 s per read; a stalled server ends in the catch with null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            OutputStream requestStream = conn.getOutputStream();
            try {
                // A null body throws here and also ends in null.
                requestStream.write(body.getBytes("UTF-8"));
            } finally {
                requestStream.close();
            }

            // getInputStream throws for error statuses, which lands in the catch, so only
            // successful responses return text.
            InputStream responseStream = conn.getInputStream();
            try {
                InputStreamReader reader = new InputStreamReader(responseStream, "UTF-8");
                StringBuilder sbResponse = new StringBuilder(1024);
                char[] buffer = new char[1024];
                int count;
                // Reads 1024 chars at a time until the end of the stream; an empty body gives the
                // empty string, not null.
                while ((count = reader.read(buffer)) != -1) {
                    sbResponse.append(buffer, 0, count);
                }
                return sbResponse.toString();
            } finally {
                responseStream.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getHttpPostAsString() catches exception: " + e.toString());
            return null;
        } finally {
            // Runs after both the return and the catch, so the connection is dropped on every
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
