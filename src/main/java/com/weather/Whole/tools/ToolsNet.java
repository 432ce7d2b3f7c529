/*
 * Fetches text over HTTP. getText is the public entry point and retries downloadXml up to tryNum
 * times until it gets a non-empty body. downloadXml can append a key parameter built by
 * encryptURL, opens the connection through getHttpUrlConnection, and reads the whole UTF-8
 * response line by line. isCmwap checks whether the active network's extra info ends in "wap".
 * When it does, getHttpUrlConnection sends the request to a fixed gateway address built by
 * getCMWapUrl and puts the real host in an X-Online-Host header.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ToolsNet {

    private final static String TAG = "ToolsNet";

    /**
     * Throws IllegalArgumentException for a null context or url, and I/O errors propagate to the
     * caller. The finally block still closes the stream and disconnects whatever connection was
     * opened.
     */
    private static String downloadXml(Context context, String url, boolean needEncrypt) throws IOException {

        if (null == context) {
            throw new IllegalArgumentException("context");
        }

        if (null == url) {
            throw new IllegalArgumentException("url");
        }

        InputStream responseStream = null;

        HttpURLConnection conn = null;

        String actualUrl = needEncrypt ? encryptURL(url) : url;

        URL encryptedUrl = new URL(actualUrl);

        try {
            // setFollowRedirects is static, so this turns on redirect following for every
            // HttpURLConnection created afterwards in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);

            conn = getHttpUrlConnection(context, encryptedUrl);

            // Timeouts are in milliseconds: 15 s to connect and 20 s between reads. A timeout
            // surfaces as an IOException.
            conn.setConnectTimeout(15000);

            conn.setReadTimeout(20000);

            responseStream = conn.getInputStream();

            //read response
            StringBuilder sbReponse = new StringBuilder(1024);

            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));

            String line;
            // readLine drops the original line terminators, so each line gets a CRLF added back; a
            // body "a\nb" comes back as "a\r\nb\r\n".
            while ((line = reader.readLine()) != null) {
                sbReponse.append(line);
                sbReponse.append("\r\n");
            }

            String responseXml = sbReponse.toString();

            // An empty body is only logged and still returned, and getText counts it as a failed
            // attempt and tries again.
            if (responseXml.length() == 0) {
                Log.e(TAG, "downloadXml(): return empty result");
            }

            return responseXml;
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
     * Returns null for a null or empty url. Otherwise it appends "&key=" plus MD5.MD5_32 of the
     * url joined to a fixed suffix. The separator is always "&", so the url is expected to carry a
     * query string already.
     */
    private static String encryptURL(String strUrl)
    {
        String strTemp;
        String strSignedUrl = null;

        if(TextUtils.isEmpty(strUrl))
        {
            return strSignedUrl;
        }
        else
        {
            strTemp = String.format("%sYOUR_URL_SIGN_KEY", strUrl);
            strSignedUrl = String.format("%s&key=%s", strUrl, MD5.MD5_32(strTemp));

            return strSignedUrl;
        }
    }

    private static HttpURLConnection getHttpUrlConnection(Context context, URL url) throws IOException {

        HttpURLConnection conn;

        // On a network whose extra info does not end in "wap", the URL is opened directly.
        if (!isCmwap(context)) {
            conn = (HttpURLConnection)url.openConnection();
        } else {
            String host = url.getHost();
            String cmwapUrl = getCMWapUrl(url);
            URL gatewayUrl = new URL(cmwapUrl);

            conn = (HttpURLConnection) gatewayUrl.openConnection();
            // The gateway URL no longer names the real host, so the host travels in this header
            // instead.
            conn.addRequestProperty("X-Online-Host", host);
        }

        return conn;
    }

    /**
     * Convert to url, for China mobile wap gateway:
     * the host of the original url is replaced by the gateway address 10.0.0.172,
     * path and query are kept.
     *
     * After get connection, caller should add
     * conn.addRequestProperty("X-Online-Host", host) for it.
     */
    private static String getCMWapUrl(URL oriUrl){
        StringBuilder gatewayBuilder = new StringBuilder();

        gatewayBuilder.append(oriUrl.getProtocol()).append("://").
                append("10.0.0.172").
                append(oriUrl.getPath());			

        if (!TextUtils.isEmpty(oriUrl.getQuery())) {
            gatewayBuilder.append("?").append(oriUrl.getQuery());
        }

        return gatewayBuilder.toString();
    }

    /**
     * Returns false when there is no connectivity service, no active network, or extra info
     * shorter than three characters.
     */
    private static boolean isCmwap(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null == cm){
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (null == info) { // no network are avaliable
            return false;
        }

        String extraInfo = info.getExtraInfo();

        if(!TextUtils.isEmpty(extraInfo) && extraInfo.length()>=3) {
            // The match is case-insensitive on the last three characters, so extra info "abcWAP"
            // gives true and "abcnet" gives false.
            return extraInfo.regionMatches(true, extraInfo.length()-3,  "wap", 0, 3);
        }

        return false;
    }

    /**
     * Returns null for a null url or a tryNum of 0 or less. Otherwise it keeps the value from the
     * last attempt that did not throw, and stops at the first non-empty one. Exceptions are logged
     * and count as failed attempts, so if every attempt throws the result is null.
     */
    public static final String getText(Context context, String url,
                                       int tryNum, boolean needEncrypt){
        if(url != null){
            String ret = null;
            for(int i=0; i<tryNum; i++){
                if (i > 0) {
                    Log.d(TAG, "getText() retries for " + i + " time(s)");
                }
                try{
                    ret = downloadXml(context, url, needEncrypt);
                    if(!TextUtils.isEmpty(ret)){
                        break;
                    }
                }catch(Exception e){
                    Log.e(TAG, "getText() catches exception: " + e.toString());
                }
            }
            return ret;
        }else{
            return null;
        }
    }
}
