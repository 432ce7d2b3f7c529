/*
 * Fetches update files over HTTP. downloadXml reads a small file into memory synchronously, and
 * beginDownloadFile streams a larger one into a caller's stream on an AsyncTask and reports back
 * through PostDownloadHandler. Both go through copy, which owns the connection and the response
 * stream but never closes the output.
 */
package com.weather.Whole.update;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
		// Buffers the whole body in memory, starting at 1 KB and growing as needed.
		ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
		copy(url, output);
		// Bytes are decoded only after the full read, so a multi-byte character split across reads
		// stays intact.
		return output.toString("UTF-8");
	}

	/**
	 * Downloads url into output on a background thread and closes output in every case. The
	 * handler is then called on the UI thread, with false when any step failed.
	 */
	public static void beginDownloadFile(final String url, final OutputStream output,
			final PostDownloadHandler handler) {
		
		// The task holds output and handler until it ends; the caller must not write to or close
		// output in the meantime.
		new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success = false;
				try {
					copy(new URL(url), output);
					// Reached only when every byte was written and flushed.
					success = true;
				} catch (IOException e) {
					Log.e(TAG, "error in downloading " + url, e);
				}
				try {
					output.close();
				} catch (IOException e) {
					// The file may be incomplete, so the download counts as failed.
					Log.e(TAG, "error in closing the output", e);
					success = false;
				}
				return success;
			}
			
			@Override
			protected void onPostExecute(Boolean success) {
				// Runs on the UI thread, so the handler may touch views.
				handler.OnPostDownload(success);
			}
		}.execute();
	}

	/**
	 * Always disconnects and closes the response stream, even when reading throws; output is
	 * flushed but left open for the caller.
	 */
	private static void copy(URL url, OutputStream output) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			InputStream responseStream = conn.getInputStream();
			try {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = responseStream.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
				output.flush();
			} finally {
				responseStream.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public interface PostDownloadHandler {
		void OnPostDownload(boolean success);
	}
}
