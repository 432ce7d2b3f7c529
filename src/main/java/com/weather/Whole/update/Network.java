package com.weather.Whole.update;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helpers of the version checker: the version and message files as text, and the APK into a
 * stream.
 */
public class Network {

	private final static String TAG = "common/Network";

	/**
	 * Plain GET of the whole body, read as UTF-8 and returned unchanged. Any failure, an error
	 * status included, reaches the caller as IOException.
	 */
	public static String downloadXml(Context context, URL url) throws IOException {
		
		HttpURLConnection conn = null;
		InputStream responseStream = null;
		
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			
			responseStream = conn.getInputStream();
			
			InputStreamReader reader = new InputStreamReader(responseStream, "UTF-8");
			StringBuilder sbResponse = new StringBuilder(1024);
			char[] buffer = new char[1024];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				sbResponse.append(buffer, 0, count);
			}
			
			return sbResponse.toString();
		} finally {
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads url into output on a background thread and closes output in every case. The
	 * handler is then called on the UI thread, with false when any step failed.
	 */
	public static void beginDownloadFile(final String url, final OutputStream output,
			final PostDownloadHandler handler) {
		
		new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				return downloadFile(url, output);
			}
			
			@Override
			protected void onPostExecute(Boolean success) {
				handler.OnPostDownload(success);
			}
		}.execute();
	}

	private static boolean downloadFile(String url, OutputStream output) {
		
		HttpURLConnection conn = null;
		InputStream responseStream = null;
		boolean success = false;
		
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			
			responseStream = conn.getInputStream();
			
			byte[] buffer = new byte[4096];
			int count;
			while ((count = responseStream.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.flush();
			
			success = true;
		} catch (IOException e) {
			Log.e(TAG, "error in downloading " + url, e);
		} finally {
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			try {
				output.close();
			} catch (IOException e) {
				// The file may be incomplete, so the download counts as failed.
				Log.e(TAG, "error in closing the output", e);
				success = false;
			}
		}
		
		return success;
	}

	public interface PostDownloadHandler {
		void OnPostDownload(boolean success);
	}
}
